/*
 * Checks the reader for encrypted books. A file written with CryptoManager.encrypt is opened by
 * PdfReaderActivity, which numbers pages from the right in Persian digits and keeps the last PDF
 * page index in the pdf_progress preferences under book_<id>_last_page. It also deletes its
 * decrypted cache copy when destroyed. The second test covers the two cases where the activity
 * closes at once.
 */
package com.qualavo.app

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.SamplePdf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PdfReaderTest : AppTestBase() {

    @Test
    fun readsDecryptedCopyNumbersPagesRightToLeftAndCleansUp() {
        File(app.getExternalFilesDir(null), "book_101.enc").outputStream().use { out ->
            CryptoManager.encrypt(app, SamplePdf.make(4).inputStream(), out)
        }
        val progress = app.getSharedPreferences("pdf_progress", Context.MODE_PRIVATE)
        // Index 9 lies beyond a 4-page book. The reader falls back to index 3, the last PDF page,
        // which reads as page 1, and writes 3 back.
        progress.edit().putInt("book_101_last_page", 9).commit()
        val controller = Robolectric.buildActivity(PdfReaderActivity::class.java,
            Intent(app, PdfReaderActivity::class.java).putExtra("book_id", 101)).setup()
        val reader = controller.get()
        val label = reader.findViewById<TextView>(R.id.pageText)
        val seek = reader.findViewById<SeekBar>(R.id.pageProgress)
        waitFor { label.text.isNotEmpty() }
        // The seek bar max is the page count minus one, here 4 - 1 = 3.
        assertEquals(3, seek.max)
        assertEquals("صفحه ۱ از ۴", label.text.toString())
        assertEquals(0, seek.progress)
        assertEquals(3, progress.getInt("book_101_last_page", -1))

        // PDF index 1 is reading page 4 - 1 = 3. The seek bar shows 2, so the bar counts reading
        // pages from 0.
        reader.findViewById<PDFView>(R.id.pdfView).jumpTo(1)
        waitFor { label.text.toString() == "صفحه ۳ از ۴" }
        assertEquals(2, seek.progress)
        assertEquals("۳", reader.findViewById<TextView>(R.id.currentPageText).text.toString())

        val listener = shadowOf(seek).onSeekBarChangeListener
        // Dragging to 1 relabels the page to 2 at once, but the position is saved only on release,
        // as PDF index 4 - 2 = 2.
        listener.onProgressChanged(seek, 1, true)
        assertEquals("صفحه ۲ از ۴", label.text.toString())
        listener.onStopTrackingTouch(seek)
        waitFor { progress.getInt("book_101_last_page", -1) == 2 }
        assertEquals("صفحه ۲ از ۴", label.text.toString())

        val bar = reader.findViewById<View>(R.id.pageInfoLayout)
        // A tap on the PDF view hides the page bar.
        reader.findViewById<PDFView>(R.id.pdfView).performClick()
        assertEquals(View.GONE, bar.visibility)

        // The decrypted copy exists only while the reader lives, and is removed by the time
        // destroy returns.
        val copy = File(app.cacheDir, "temp_reading_101.pdf")
        assertTrue(copy.exists())
        controller.pause().stop().destroy()
        assertFalse(copy.exists())
    }

    @Test
    fun missingIdOrFileCloses() {
        // A missing book_id extra and an id with no stored file each toast and finish during
        // setup.
        val noId = Robolectric.buildActivity(PdfReaderActivity::class.java).setup().get()
        assertEquals("شناسه کتاب نامعتبر است", ShadowToast.getTextOfLatestToast())
        assertTrue(noId.isFinishing)
        val noFile = Robolectric.buildActivity(PdfReaderActivity::class.java,
            Intent(app, PdfReaderActivity::class.java).putExtra("book_id", 55)).setup().get()
        assertEquals("فایل کتاب یافت نشد", ShadowToast.getTextOfLatestToast())
        assertTrue(noFile.isFinishing)
    }
}
