/*
 * Shows the signed-in user's library in a one-column grid driven by MyBooksViewModel's uiState
 * flow, and shows a login prompt instead when TokenManager holds no token. Tapping a book opens
 * its stored encrypted copy in PdfReaderActivity, or downloads it first. A download resolves a URL
 * from the server or from book.file, streams the bytes to a cache file, checks their size and page
 * count, reverses the page order with PDFBox, encrypts the result into external storage and
 * reports it to the view model. isDownloading, progressDialog and downloadJob describe the one
 * running download, and resetDownloadState clears them on every exit path. The file name
 * book_<id>.enc must match in handleBookClick, downloadBook, deleteBook and openEncryptedPdf.
 */
package com.qualavo.app

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.io.MemoryUsageSetting
import com.tom_roush.pdfbox.pdmodel.PDDocument
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean

class MyBooksFragment : Fragment(R.layout.fragment_mybooks) {

    private val viewModel: MyBooksViewModel by viewModels()
    /**
     * Set to true before the dialog appears and cleared only in resetDownloadState, so a second
     * tap during a download gets a toast instead of a second job.
     */
    private val isDownloading = AtomicBoolean(false)
    /**
     * Both refer to the current download; the dialog's cancel listener uses downloadJob to stop
     * it.
     */
    private var progressDialog: ProgressDialog? = null
    private var downloadJob: Job? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var loginRequiredLayout: LinearLayout
    /**
     * Nullable, so every use below goes through a safe call.
     */
    private var refreshButton: ImageButton? = null
    private lateinit var progressRefresh: ProgressBar

    private lateinit var tokenManager: TokenManager

    /**
     * Any non-null, non-empty stored token counts as logged in; the token is not checked against
     * the server here.
     */
    private fun isLoggedIn(): Boolean {
        val token = tokenManager.getToken()
        return !token.isNullOrEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // PDFBox must be initialised before reversePdf calls PDDocument.load; this runs each time
        // the view is created.
        PDFBoxResourceLoader.init(requireContext())

        recyclerView = view.findViewById(R.id.recyclerMyBooks)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 1)

        loginRequiredLayout = view.findViewById(R.id.loginRequiredLayout)
        refreshButton = view.findViewById(R.id.btnRefresh)
        progressRefresh = view.findViewById<ProgressBar>(R.id.progressRefresh) ?: return

        // مقداردهی اولیه TokenManager
        tokenManager = TokenManager(requireContext())

        // Logo and Refresh Actions
        val imgLogo = view.findViewById<ImageView>(R.id.imgLogo)
        imgLogo.setOnClickListener { onLogoClicked(it) }

        // Without a token, refresh switches straight to the guest layout and never asks the view
        // model to load.
        refreshButton?.setOnClickListener { onRefreshClicked(it) }

        view.findViewById<Button>(R.id.btnGoLogin)?.setOnClickListener { onLoginButtonClicked(it) }

        observeViewModel()

        // Initial load
        if (isLoggedIn() && viewModel.books.value.isEmpty()) {
            viewModel.loadMyBooks()
        }
    }

    fun onLogoClicked(view: View) = openWebsite()

    fun onRefreshClicked(view: View) {
        if (!isLoggedIn()) {
            showGuestLibraryState()
            return
        }
        viewModel.loadMyBooks()
    }

    fun onLoginButtonClicked(view: View) = startActivity(Intent(requireContext(), LoginActivity::class.java))

    fun onBookOpenClicked(book: Book): Any = handleBookClick(book)

    fun onBookDeleteClicked(book: Book): Any = deleteBook(book.id)

    private fun observeViewModel() {
        // Collection runs in the view's lifecycle scope and pauses below STARTED through
        // flowWithLifecycle, so view fields are never touched after onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect { state ->
                when (state) {
                    is MyBooksUiState.Initial -> {}
                    is MyBooksUiState.Loading -> {
                        progressRefresh.visibility = View.VISIBLE
                        refreshButton?.isEnabled = false
                    }
                    is MyBooksUiState.Success -> {
                        progressRefresh.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        loginRequiredLayout.visibility = View.GONE
                        refreshButton?.isEnabled = true
                        // A new adapter is built on every Success, so the grid always matches
                        // state.books; open goes to handleBookClick and delete to deleteBook.
                        recyclerView.adapter = BookAdapter(
                            requireContext(),
                            state.books,
                            true,
                            MyBooksBookCallback(this@MyBooksFragment, 0),
                            MyBooksBookCallback(this@MyBooksFragment, 1)
                        )
                    }
                    is MyBooksUiState.Error -> {
                        progressRefresh.visibility = View.GONE
                        refreshButton?.isEnabled = true
                        // The toast appears only when nothing is loaded, so a failed refresh
                        // leaves the existing list on screen without an error message.
                        if (viewModel.books.value.isEmpty()) {
                            ErrorHandler.showErrorToast(requireContext(), Exception(state.message))
                        }
                    }
                    is MyBooksUiState.NotLoggedIn -> showGuestLibraryState()
                }
            }
        }
    }

    fun showGuestLibraryState() {
        progressRefresh.visibility = View.GONE
        recyclerView.visibility = View.GONE
        loginRequiredLayout.visibility = View.VISIBLE
        refreshButton?.isEnabled = true
    }

    /**
     * The logged-in branch changes only visibility; the progress bar and refresh button keep their
     * state.
     */
    fun showLoginState(loggedIn: Boolean) {
        if (loggedIn) {
            recyclerView.visibility = View.VISIBLE
            loginRequiredLayout.visibility = View.GONE
        } else {
            showGuestLibraryState()
        }
    }

    private fun handleBookClick(book: Book) {
        // Whether the encrypted file exists decides between opening and downloading.
        val localFile = File(requireContext().getExternalFilesDir(null), "book_${book.id}.enc")
        if (localFile.exists()) {
            openEncryptedPdf(book)
        } else {
            downloadBook(book)
        }
    }

    private fun downloadBook(book: Book) {
        if (isDownloading.get()) {
            Toast.makeText(requireContext(), "دانلود در حال انجام است", Toast.LENGTH_SHORT).show()
            return
        }
        isDownloading.set(true)

        progressDialog = ProgressDialog(requireContext()).apply {
            setMessage("در حال آماده‌سازی دانلود...")
            setCancelable(true)
            setOnCancelListener {
                downloadJob?.cancel()
                resetDownloadState()
            }
            show()
        }

        // The application context and Retrofit instance are taken once, so the IO work below does
        // not call requireContext.
        val appContext = requireContext().applicationContext
        val api = RetrofitClient.getInstance(appContext)

        downloadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // 1. Get the actual download URL from the server
                val urlResponse = withContext(Dispatchers.IO) {
                    // A thrown request error becomes null, so the book.file fallback below still
                    // gets a chance.
                    try { api.downloadBook(book.id).execute() } catch (e: Exception) { null }
                }

                var downloadUrl: String? = null
                if (urlResponse?.isSuccessful == true) {
                    downloadUrl = urlResponse.body()?.takeIf { it.isNotBlank() }
                        ?.trim()?.removePrefix("\"")?.removeSuffix("\"")?.removePrefix("'")?.removeSuffix("'")
                        ?.replace("\\/", "/")?.trim()
                }

                // Fallback to book.file if server response fails
                if (downloadUrl.isNullOrEmpty() && !book.file.isNullOrEmpty()) {
                    // book.file gets the same cleanup; a relative path is joined to the site's
                    // base address with exactly one slash, so both "/files/a.pdf" and
                    // "files/a.pdf" end in "/files/a.pdf".
                    val raw = book.file.trim().removePrefix("\"").removeSuffix("\"").removePrefix("'").removeSuffix("'")
                        .replace("\\/", "/").trim()
                    downloadUrl = if (raw.startsWith("http://") || raw.startsWith("https://")) raw
                    else "https://books.example/".removeSuffix("/") + "/" + raw.removePrefix("/")
                }

                if (downloadUrl.isNullOrEmpty()) {
                    throw Exception("لینک دانلود معتبر برای این کتاب یافت نشد")
                }

                if (downloadUrl.startsWith("http://")) {
                    downloadUrl = downloadUrl.replaceFirst("http://", "https://")
                }

                // 2. Download the file stream using the dedicated method
                withContext(Dispatchers.Main) {
                    progressDialog?.setMessage("در حال دریافت کتاب...")
                }
                // execute() blocks, which is why both network calls run on Dispatchers.IO.
                val response = withContext(Dispatchers.IO) {
                    api.downloadFileFromUrl(downloadUrl!!).execute()
                }

                // The fragment may have been detached during the request; leaving here keeps
                // requireContext from being called without a context.
                if (!isAdded) {
                    resetDownloadState()
                    return@launch
                }

                if (response.isSuccessful && response.body() != null) {
                    // An HTML or JSON content type means the server sent a page or an error
                    // instead of the book; a missing header is accepted.
                    val contentType = response.headers()["Content-Type"] ?: ""
                    if (contentType.contains("text/html", ignoreCase = true) || contentType.contains("application/json", ignoreCase = true)) {
                        throw Exception("سرور به جای فایل کتاب، صفحه وب برگرداند")
                    }

                    withContext(Dispatchers.IO) {
                        val cacheDir = appContext.cacheDir
                        val externalDir = appContext.getExternalFilesDir(null)
                            ?: throw Exception("مسیر ذخیره کتاب در دسترس نیست")
                        // The plain copies live in the cache directory; only the encrypted copy
                        // goes to the external files directory, under the name handleBookClick
                        // checks.
                        val tempFile = File(cacheDir, "temp_${book.id}.pdf")
                        val reverseFile = File(cacheDir, "reverse_${book.id}.pdf")
                        val encryptedFile = File(externalDir, "book_${book.id}.enc")

                        tempFile.outputStream().use { output ->
                            response.body()!!.byteStream().use { input ->
                                val buffer = ByteArray(Config.PDF_BUFFER_SIZE)
                                var bytesRead: Int
                                while (input.read(buffer).also { bytesRead = it } != -1) {
                                    output.write(buffer, 0, bytesRead)
                                }
                                output.flush()
                            }
                        }

                        // Anything under 1024 bytes is rejected before PDF parsing is tried.
                        if (tempFile.length() < 1024) {
                            tempFile.delete()
                            throw Exception("فایل دانلود شده ناقص یا نامعتبر است")
                        }

                        // PdfRenderer serves as the validity check: any failure to open gives 0,
                        // which rejects the file. Renderer and descriptor are closed before the
                        // count is returned, and the descriptor also when the renderer throws.
                        val numPages = try {
                            val pfd = ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY)
                            val renderer = try { PdfRenderer(pfd) } catch (e: Exception) { pfd.close(); throw e }
                            val count = renderer.pageCount
                            renderer.close(); pfd.close()
                            count
                        } catch (e: Exception) { 0 }

                        if (numPages == 0) {
                            tempFile.delete()
                            throw Exception("فایل دریافت شده یک فایل PDF معتبر نیست")
                        }

                        val reversedPages = reversePdf(tempFile, reverseFile)
                        // reversePdf returns 0 only when it could not produce a usable copy; then
                        // the PdfRenderer count is stored, e.g. 0 from reversePdf and 120 here
                        // stores 120.
                        val finalTotalPages = if (reversedPages > 0) reversedPages else numPages

                        val prefs = appContext.getSharedPreferences("pdf_progress", Context.MODE_PRIVATE)
                        // The page total is stored under book_<id>_total_pages in the pdf_progress
                        // preferences.
                        prefs.edit().putInt("book_${book.id}_total_pages", finalTotalPages).apply()

                        // Encrypt the reversed copy if it was produced, otherwise the original
                        val fileToEncrypt = if (reverseFile.exists() && reverseFile.length() > 0) reverseFile else tempFile

                        // Both streams are closed by use whether or not CryptoManager.encrypt
                        // throws; a partly written encrypted file is then removed, so a later tap
                        // downloads the book again instead of opening it.
                        try {
                            FileOutputStream(encryptedFile).use { output ->
                                FileInputStream(fileToEncrypt).use { input ->
                                    CryptoManager.encrypt(appContext, input, output)
                                }
                            }
                        } catch (e: Exception) { encryptedFile.delete(); throw e }
                        // On a normal finish only the encrypted file remains on disk.
                        tempFile.delete()
                        reverseFile.delete()
                    }

                    // A second check, because the IO block can take long enough for the fragment
                    // to be detached.
                    if (!isAdded) {
                        resetDownloadState()
                        return@launch
                    }

                    resetDownloadState()
                    Toast.makeText(requireContext(), "دانلود با موفقیت انجام شد", Toast.LENGTH_SHORT).show()
                    // Tells the view model that this book now has a local copy.
                    viewModel.updateDownloadStatus(book.id, true)
                } else {
                    val code = response.code()
                    // A 404 gets its own message; any other failure code is included in a generic
                    // one.
                    if (code == 404) throw Exception("فایل کتاب روی سرور یافت نشد (خطای 404)")
                    throw Exception("خطا در دریافت فایل از سرور ($code)")
                }

            } catch (e: Exception) {
                // A cancelled job leaves at once: its dialog and flag were reset by the cancel, and
                // may already belong to a newer download.
                if (e is CancellationException) throw e
                // Every other failure ends here, including the validation exceptions thrown above;
                // their message becomes the toast, with a generic text when the message is null.
                Log.e("DownloadBook", "Download error: ${e.message}", e)
                if (!isAdded) {
                    resetDownloadState()
                    return@launch
                }
                resetDownloadState()
                Toast.makeText(requireContext(), e.message ?: "خطای ناشناخته در دانلود", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Writes inputFile's pages in reverse order to outputFile and returns the page count, or 0
     * when no usable copy was made. With 3 pages, indices 2, 1, 0 are imported in that order.
     * setupTempFileOnly keeps PDFBox's buffers in temp files instead of the heap.
     */
    private fun reversePdf(inputFile: File, outputFile: File): Int {
        var originalCount = 0
        try {
            val memSetting = MemoryUsageSetting.setupTempFileOnly()
            PDDocument.load(inputFile, memSetting).use { document ->
                originalCount = document.numberOfPages
                // Returning inside use still closes the document.
                if (originalCount <= 0) return 0

                if (originalCount == 1) {
                    // A single page needs no reordering, so a plain copy is enough.
                    inputFile.copyTo(outputFile)
                    return originalCount
                }

                try {
                    PDDocument(memSetting).use { outputDocument ->
                        for (i in originalCount - 1 downTo 0) {
                            // Imported pages come from the source document, which stays open until
                            // save because save runs inside the outer use.
                            outputDocument.importPage(document.getPage(i))
                        }
                        outputDocument.save(outputFile)
                    }
                } catch (e: Exception) {
                    Log.e("ReversePDF", "Error reversing PDF with PDFBox, fallback to original: ${e.message}")
                    // If reversing fails, the copy is left in original order (over any partly saved
                    // file) but the page count is still returned, so downloadBook continues.
                    inputFile.copyTo(outputFile, overwrite = true)
                }
            }
        } catch (e: Exception) {
            Log.e("ReversePDF", "Error loading PDF with PDFBox: ${e.message}")
            // If PDFBox fails, the original is copied and originalCount is returned;
            // if originalCount is still 0, it is taken from PdfRenderer
            try {
                inputFile.copyTo(outputFile, overwrite = true)
                if (originalCount == 0) {
                    val pfd = ParcelFileDescriptor.open(inputFile, ParcelFileDescriptor.MODE_READ_ONLY)
                    val renderer = PdfRenderer(pfd)
                    originalCount = renderer.pageCount
                    renderer.close(); pfd.close()
                }
            } catch (e2: Exception) {
                Log.e("ReversePDF", "Fallback copy failed: ${e2.message}")
                // Returning 0 makes downloadBook store PdfRenderer's count and encrypt tempFile
                // whenever outputFile is missing or empty.
                return 0
            }
        }
        return originalCount
    }

    /**
     * Removes only the local encrypted copy; when no file exists nothing happens and no toast is
     * shown.
     */
    fun deleteBook(bookId: Int) {
        val dir = requireContext().getExternalFilesDir(null) ?: run {
            Toast.makeText(requireContext(), "خطا در دسترسی به حافظه", Toast.LENGTH_SHORT).show()
            return
        }
        val file = File(dir, "book_$bookId.enc")
        if (file.exists()) {
            if (file.delete()) {
                Toast.makeText(requireContext(), "فایل حذف شد", Toast.LENGTH_SHORT).show()
                // The status changes only after a successful delete.
                viewModel.updateDownloadStatus(bookId, false)
            } else {
                Toast.makeText(requireContext(), "حذف فایل ناموفق بود", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openEncryptedPdf(book: Book) {
        val dir = requireContext().getExternalFilesDir(null) ?: run {
            Toast.makeText(requireContext(), "خطا در دسترسی به حافظه", Toast.LENGTH_SHORT).show()
            return
        }
        val encFile = File(dir, "book_${book.id}.enc")
        if (!encFile.exists()) {
            Toast.makeText(requireContext(), "فایل کتاب موجود نیست", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // Only the book id is passed, under the book_id extra.
            val intent = Intent(requireContext(), PdfReaderActivity::class.java).apply {
                putExtra("book_id", book.id)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "خطا در بازکردن فایل", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks the server through browserLogin for a URL to open and shows it with ACTION_VIEW. A
     * failed or empty response is ignored; only a failed call shows a toast.
     */
    private fun openWebsite() {
        val api = RetrofitClient.getInstance(requireContext())
        api.browserLogin(BrowserLoginRequest("https://books.example/")).enqueue(object : retrofit2.Callback<BrowserLoginResponse> {
            override fun onResponse(call: retrofit2.Call<BrowserLoginResponse>, response: retrofit2.Response<BrowserLoginResponse>) {
                // The reply may come after the fragment has left its activity.
                if (!isAdded) return
                if (response.isSuccessful) {
                    response.body()?.url?.takeIf { it.isNotEmpty() }
                        ?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                }
            }
            override fun onFailure(call: retrofit2.Call<BrowserLoginResponse>, t: Throwable) {
                if (!isAdded) return
                Toast.makeText(requireContext(), "خطا در ورود به سایت", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Called on every exit of the download coroutine and by the dialog's cancel listener, so the
     * flag never stays set after a finished download.
     */
    private fun resetDownloadState() {
        progressDialog?.dismiss()
        isDownloading.set(false)
    }

    override fun onDestroyView() {
        // The dialog is dismissed and the job cancelled before the view goes away, so neither
        // outlives it.
        progressDialog?.dismiss()
        downloadJob?.cancel()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again through a hide/show transaction, the same rule as in
        // onViewCreated applies: load only if logged in and nothing is held yet.
        if (!hidden && isLoggedIn() && viewModel.books.value.isEmpty()) {
            viewModel.loadMyBooks()
        }
    }
}
