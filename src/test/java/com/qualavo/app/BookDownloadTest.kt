/*
 * Drives the My Books list of a signed-in MainActivity against the local site started by signIn:
 * tapping a row downloads that book, and the tests then read back the encrypted file, the page
 * count saved in "pdf_progress" and the repository's row. Setup builds the activity and waits for
 * three rows. row() lays the list out by hand so its children exist to be clicked. widths()
 * decrypts a stored book through CryptoManager and lists each page's media-box width, which
 * identifies pages and so shows their order.
 */
package com.qualavo.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tom_roush.pdfbox.pdmodel.PDDocument
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BookDownloadTest : AppTestBase() {
    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun openMyBooks() {
        // Signing in first means MainActivity starts with a saved token; without one the list
        // shows the login prompt instead (see MyBooksTest.guestSeesLoginPrompt).
        signIn()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        list = main.findViewById(R.id.recyclerMyBooks)
        waitFor { (list.adapter?.itemCount ?: 0) == 3 }
    }

    /** Rows run 103, 102, 101 (newest id first). */
    private fun row(index: Int): View {
        // Robolectric runs no layout pass by itself, so the list is measured and laid out in a
        // 1000×3000 box to create its row views; without this, getChildAt returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return list.getChildAt(index)
    }

    /**
     * Takes one snapshot of the stored books; first { } throws NoSuchElementException if the id is
     * not stored.
     */
    private fun stored(id: Int) = runBlocking { BooksRepository(app).getBooksFlow().first() }.first { it.id == id }

    @Test
    fun downloadReversesPagesAndEncrypts() {
        row(2).performClick()
        // A second tap on the same row before the download finishes must only give the toast
        // checked on the next line.
        row(2).performClick()
        assertEquals("دانلود در حال انجام است", ShadowToast.getTextOfLatestToast())
        waitFor(30) { ShadowToast.getTextOfLatestToast() == "دانلود با موفقیت انجام شد" }
        // Page widths stand for the pages, so this checks the order in which the download wrote
        // them.
        assertEquals(listOf(303, 302, 301), widths(101))
        assertEquals(3, app.getSharedPreferences("pdf_progress", Context.MODE_PRIVATE).getInt("book_101_total_pages", 0))
        // Neither cache working copy may be left behind after a successful download.
        assertFalse(File(app.cacheDir, "temp_101.pdf").exists() || File(app.cacheDir, "reverse_101.pdf").exists())
        // The database flag is polled rather than asserted at once.
        waitFor { stored(101).isDownloaded }

        // A one-page book is copied as it is.
        row(0).performClick()
        waitFor(30) { stored(103).isDownloaded }
        assertEquals(listOf(301), widths(103))
        assertEquals(1, app.getSharedPreferences("pdf_progress", Context.MODE_PRIVATE).getInt("book_103_total_pages", 0))
    }

    @Test
    fun cancelledDownloadLeavesTheNextOneAlone() {
        row(2).performClick()
        // Cancels the progress dialog; idling the main looper runs the work the cancel posted
        // before the next tap.
        ShadowDialog.getLatestDialog().cancel()
        ShadowLooper.idleMainLooper()
        row(0).performClick()
        waitFor(30) { stored(103).isDownloaded }
        // The cancelled one says nothing: the only toast is the second download's success.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("دانلود با موفقیت انجام شد", ShadowToast.getTextOfLatestToast())
    }

    /**
     * PDDocument.load reads the whole decrypting stream, and use closes the document once the
     * widths are read.
     */
    private fun widths(id: Int) = File(app.getExternalFilesDir(null), "book_$id.enc").let { encrypted ->
        PDDocument.load(CryptoManager.getDecryptingStream(app, encrypted)).use { doc -> doc.pages.map { it.mediaBox.width.toInt() } }
    }

    @Test
    fun webPageInsteadOfBookIsRefused() {
        // Row 1 is book 102, whose download must be refused with no encrypted file written.
        row(1).performClick()
        waitFor(30) { ShadowToast.getTextOfLatestToast() == "سرور به جای فایل کتاب، صفحه وب برگرداند" }
        assertFalse(File(app.getExternalFilesDir(null), "book_102.enc").exists())
    }

    @Test
    fun deleteOnlyAfterConfirmation() {
        // Writing the file directly gives the delete something to remove without running a
        // download.
        val file = File(app.getExternalFilesDir(null), "book_103.enc").apply { writeText("encrypted") }
        row(0).findViewById<View>(R.id.btnDelete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Declining comes first: the file must survive the negative button.
        ShadowLooper.idleMainLooper()
        assertTrue(file.exists())
        row(0).findViewById<View>(R.id.btnDelete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(file.exists())
        assertEquals("فایل حذف شد", ShadowToast.getTextOfLatestToast())
        // After the file is deleted, the stored row must also stop counting as downloaded.
        waitFor { !stored(103).isDownloaded }
    }
}
