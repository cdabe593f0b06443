/*
 * Shows a stored, encrypted PDF book in right-to-left page order. onCreate reads the book id from
 * the intent and checks that the encrypted file exists. loadEncryptedPdf then decrypts it into the
 * cache on an IO coroutine and passes the copy to loadPdfFromFile on the main thread. Page changes
 * are saved to the "pdf_progress" preferences and shown on a seek bar whose progress is inverted,
 * and dragging that seek bar jumps the viewer. onDestroy saves the current page and deletes the
 * decrypted copy.
 */
package com.qualavo.app

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.github.barteksc.pdfviewer.PDFView
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PdfReaderActivity : AppCompatActivity() {

    private lateinit var pdfView: PDFView
    private lateinit var pageInfoLayout: View
    private lateinit var pageText: TextView
    private lateinit var pageProgress: SeekBar
    lateinit var loadingProgressBar: ProgressBar
    private lateinit var currentPageText: TextView

    private var bookId: Int = 0
    private var currentPage: Int = 0
    private var totalPages: Int = 0
    private var tempPdfFile: File? = null

    // تابع تبدیل اعداد انگلیسی به فارسی
    private fun toPersianNumber(input: String): String {
        // Indexed by digit value, so '7' becomes '۷'. Non-digit characters pass through unchanged.
        val persianDigits = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        return input.map {
            if (it.isDigit()) persianDigits[it.digitToInt()] else it
        }.joinToString("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the rendered pages out of screenshots and the recent-apps preview.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_pdf_reader)

        initViews()

        // 0 is both the default and the rejection marker, so an intent without "book_id" closes
        // the screen.
        bookId = intent.getIntExtra("book_id", 0)
        if (bookId == 0) {
            Toast.makeText(this, "شناسه کتاب نامعتبر است", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // The encrypted book is looked up by id in app-specific external storage.
        val encryptedFile = File(getExternalFilesDir(null), "book_$bookId.enc")
        if (!encryptedFile.exists()) {
            Toast.makeText(this, "فایل کتاب یافت نشد", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Listeners are attached before loading starts, so the first page-change callback already
        // finds the seek bar configured.
        setupListeners()
        setupSeekBar()
        loadEncryptedPdf(encryptedFile)
    }

    private fun initViews() {
        pdfView = findViewById(R.id.pdfView)
        pageInfoLayout = findViewById(R.id.pageInfoLayout)
        pageText = findViewById(R.id.pageText)
        pageProgress = findViewById(R.id.pageProgress)
        currentPageText = findViewById(R.id.currentPageText)
        loadingProgressBar = findViewById(R.id.loadingProgressBar)

        pageProgress.layoutDirection = View.LAYOUT_DIRECTION_RTL
        pageProgress.thumbOffset = 0
    }

    private fun loadEncryptedPdf(encryptedFile: File) {
        loadingProgressBar.visibility = View.VISIBLE

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The cache path is fixed per book, so reopening the same book overwrites its
                // earlier copy.
                val tempFileDecrypted = File(cacheDir, "temp_reading_$bookId.pdf")
                // Recorded before writing, so onDestroy also removes a partially written file when
                // decryption fails.
                tempPdfFile = tempFileDecrypted

                // Both streams are closed by use even if copyTo throws, and data is copied in 64
                // KiB chunks.
                CryptoManager.getDecryptingStream(applicationContext, encryptedFile).use { inputStream ->
                    FileOutputStream(tempFileDecrypted).use { fileOutputStream ->
                        inputStream.copyTo(fileOutputStream, bufferSize = 1024 * 64)
                        fileOutputStream.flush()
                    }
                }

                withContext(Dispatchers.Main) {
                    // The activity may have closed while decrypting, and then its views are left
                    // untouched.
                    if (!isFinishing && !isDestroyed) {
                        loadPdfFromFile(tempFileDecrypted)
                    }
                }
            } catch (e: Exception) {
                Log.e("PdfReader", "Error decrypting PDF", e)
                withContext(Dispatchers.Main) {
                    if (!isFinishing && !isDestroyed) {
                        loadingProgressBar.visibility = View.GONE
                        Toast.makeText(this@PdfReaderActivity, "خطا در رمزگشایی فایل کتاب", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }
        }
    }

    fun loadPdfFromFile(file: File) {
        val prefs = getSharedPreferences("pdf_progress", MODE_PRIVATE)
        // With no saved progress, reading starts at page index 0.
        val lastPage = prefs.getInt("book_${bookId}_last_page", 0)

        pdfView.fromFile(file)
            .defaultPage(lastPage)
            .swipeHorizontal(true)
            .pageSnap(true)
            .pageFling(true)
            .autoSpacing(true)
            .fitEachPage(false)
            .enableAnnotationRendering(false)
            .onLoad { pages ->
                loadingProgressBar.visibility = View.GONE
                // Seek bar range is 0 to pages-1, so 30 pages gives a max of 29.
                totalPages = pages
                pageProgress.max = if (pages > 0) pages - 1 else 0
                prefs.edit().putInt("book_${bookId}_total_pages", pages).apply()

                // Clamps a saved page that is beyond the end, so a saved 40 in a 30-page file
                // jumps to 29.
                val targetPage = lastPage.coerceAtMost(pages - 1)
                pdfView.jumpTo(targetPage, false)
            }
            .onPageChange { page, pageCount -> onPageChanged(page, pageCount) }
            .onError { error -> onRenderError(error) }
            .load()
    }

    fun onPageChanged(page: Int, pageCount: Int) {
        currentPage = page
        // Progress is written on every page change, and apply stores it asynchronously.
        saveLastPage()

        // Pages are numbered from the end to match the right-to-left swipe: with 30 pages,
        // index 0 shows 30 and index 29 shows 1.
        val displayPage = pageCount - page
        currentPageText.text = toPersianNumber(displayPage.toString())
        pageText.text = "صفحه ${toPersianNumber(displayPage.toString())} از ${toPersianNumber(pageCount.toString())}"

        if (pageCount > 1) {
            // Inverted progress: index 0 of 30 sets progress 29. A single-page book is
            // skipped because its max is 0.
            pageProgress.progress = pageCount - 1 - page
        }
    }

    fun onRenderError(error: Throwable) {
        loadingProgressBar.visibility = View.GONE
        Log.e("PdfReader", "Error rendering PDF pages", error)
        Toast.makeText(this, "خطا در نمایش صفحات PDF", Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun saveLastPage() {
        if (bookId == 0) return
        val prefs = getSharedPreferences("pdf_progress", MODE_PRIVATE)
        prefs.edit().putInt("book_${bookId}_last_page", currentPage).apply()
    }

    private fun setupListeners() {
        // A tap on the page toggles the page-info bar.
        pdfView.setOnClickListener { togglePageInfo(it) }
    }

    fun togglePageInfo(view: View) {
        pageInfoLayout.visibility =
            if (pageInfoLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    private fun setupSeekBar() {
        pageProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Kept between callbacks, so the jump on release uses the last dragged position.
            private var targetPage = 0

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser && totalPages > 0) {
                    // Reverses the mapping used in onPageChange: with 30 pages, progress 29 gives
                    // page index 0, labelled 30.
                    targetPage = totalPages - 1 - progress
                    val displayPage = progress + 1
                    pageText.text = "صفحه ${toPersianNumber(displayPage.toString())} از ${toPersianNumber(totalPages.toString())}"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The viewer moves only on release, so dragging updates just the label.
                pdfView.jumpTo(targetPage, true)
            }
        })
    }

    /**
     * Deletes the decrypted copy. Failures are logged and not rethrown, so destruction continues.
     */
    private fun cleanupTempFile() {
        try {
            tempPdfFile?.let { file ->
                if (file.exists()) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
            Log.e("PdfReader", "Error cleaning up temp file", e)
        }
    }

    override fun onDestroy() {
        // Saving runs first, and its bookId guard skips writing when the intent carried no valid
        // id.
        saveLastPage()
        cleanupTempFile()
        super.onDestroy()
    }
}
