/*
 * Keeps the signed-in user's purchased books by mirroring the repository's book flow into a list
 * state and deriving a screen state from it. Loading fetches all purchased content, keeps only
 * books, marks each as downloaded when a matching local file exists, and saves the result. Stored
 * books that are not empty always win over a network error.
 */
package com.qualavo.app

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ✅ ViewModel هوشمند MyBooks:
 *
 * اگه داده از Room/Memory داری → Success باشه
 * ❌ فقط وقتی هیچ داده‌ای نداری خطای Network نشون بده
 */
class MyBooksViewModel(application: Application) : AndroidViewModel(application) {

    private val context = application.applicationContext
    private val repository = BooksRepository(context)
    private val tokenManager = TokenManager(context)

    private val _uiState = MutableStateFlow<MyBooksUiState>(MyBooksUiState.Initial)
    val uiState = _uiState.asStateFlow()

    private val _books = MutableStateFlow<List<Book>>(emptyList())
    val books = _books.asStateFlow()

    /**
     * Launched before the first load so that loadMyBooks' empty checks can see books the flow
     * delivers.
     */
    init {
        observeDatabase()
        loadMyBooks()
    }

    /**
     * Used only to choose the error text; a missing manager, network or capabilities object yields
     * false.
     */
    private fun isInternetAvailable(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun observeDatabase() {
        viewModelScope.launch {
            repository.getBooksFlow().collect { bookList ->
                _books.value = bookList
                // An empty emission leaves the current state untouched, so a Loading, Error or
                // NotLoggedIn state is not replaced by an empty success.
                if (bookList.isNotEmpty()) {
                    // فقط وقتی داده هست state رو Success بده
                    _uiState.value = MyBooksUiState.Success(bookList)
                }
            }
        }
    }

    fun clearBooks() {
        viewModelScope.launch {
            repository.clearAllData()
            _books.value = emptyList()
        }
    }

    fun deleteBook(id: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // For id 42 this is book_42.enc in the app's external files directory; if that
                // directory is null, only the stored status changes.
                val file = context.getExternalFilesDir(null)?.resolve("book_$id.enc")
                file?.delete()
                repository.updateBookDownloadStatus(id, false)
            }
        }
    }

    fun isBookDownloaded(id: Int): Boolean {
        val file = context.getExternalFilesDir(null)?.resolve("book_$id.enc")
        return file != null && file.exists()
    }

    fun isLoggedIn(): Boolean {
        val token = tokenManager.getToken()
        return !token.isNullOrEmpty()
    }

    /**
     * ✅ منطق loadMyBooks:
     * - اول چک کن لاگین هست یا نه
     * - اگه داده داریم (Room): دیگه هیچوقت Error نده مگه داده خالی شه
     * - فقط وقتی داده خالی داریم → Error
     */
    fun loadMyBooks() {
        if (!isLoggedIn()) {
            _uiState.value = MyBooksUiState.NotLoggedIn
            return
        }

        // فقط وقتی داده‌ای نداریم Loading نشون بده
        if (_books.value.isEmpty()) {
            // When stored books are already shown, the refresh runs without a Loading state so the
            // list stays on screen.
            _uiState.value = MyBooksUiState.Loading
        }

        viewModelScope.launch {
            try {
                val apiService = RetrofitClient.getInstance(context)

                // ── واکشی همه محصولات ──
                val allProducts = withContext(Dispatchers.IO) {
                    // Any exception from the fetch, the mapping or the saving goes to the catch
                    // block below.
                    PurchasedContentFetcher.fetchEverything(apiService)
                }

                // فقط کتاب‌ها
                val filteredBooks = ContentTypeFilter.onlyBooks(allProducts)

                val bookList = filteredBooks.map { prod ->
                    Book(
                        id = prod.id,
                        title = prod.title,
                        cover = prod.imageUrl(),
                        file = prod.file
                    ).apply {
                        // Decided by the local file check, so the value reflects files on this
                        // device rather than the server response.
                        this.isDownloaded = isBookDownloaded(prod.id)
                    }
                }

                // An empty result skips saving, so previously stored books stay as they are after
                // a fetch that returned no books.
                if (bookList.isNotEmpty()) {
                    repository.saveBooksToDb(bookList)
                }

                // ✅ State فعلی رو نگه دار — از داده‌های Flow استفاده کن نه bookList محلی
                // چون حتی اگه bookList خالی بود، data قبلی در Room هست
                _uiState.value = MyBooksUiState.Success(_books.value)

            } catch (e: Exception) {
                // ✅ فقط وقتی هیچ data نداشتیم → خطا نشون بده
                if (_books.value.isEmpty()) {
                    // Reached only when nothing is stored; the connectivity check picks between
                    // the offline message and the general fetch error.
                    _uiState.value = MyBooksUiState.Error(
                        if (!isInternetAvailable()) "به اینترنت متصل نیستید"
                        else "خطا در دریافت کتاب‌ها"
                    )
                } else {
                    // اگه data داریم Success با همون داده‌ها بده
                    _uiState.value = MyBooksUiState.Success(_books.value)
                }
            }
        }
    }

    fun updateDownloadStatus(id: Int, isDownloaded: Boolean) {
        viewModelScope.launch {
            repository.updateBookDownloadStatus(id, isDownloaded)
        }
    }
}
