/*
 * Stores books through the app database's DAO, keeps an encrypted preferences file holding the
 * my_books key, and wipes an older unencrypted cache on construction. Writes go in through the
 * DAO; readers observe them through getBooksFlow, which converts each entity to Book.
 */
package com.qualavo.app

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.qualavo.app.db.AppDatabase
import com.qualavo.app.db.BookDao
import com.qualavo.app.db.BookEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class BooksRepository(private val context: Context) {

    private val database = AppDatabase.Companion.getDatabase(context)
    private val bookDao: BookDao = database.bookDao()

    // Legacy unencrypted cache: cleared whenever it still holds a book list.
    private fun migrateLegacyCache() {
        val legacy = context.getSharedPreferences("books_cache", Context.MODE_PRIVATE)
        // When my_books is absent, the legacy file is left as is and no edit is made.
        if (legacy.getString("my_books", null) != null) {
            legacy.edit().clear().apply()
        }
    }

    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "books_cache_encrypted",
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Runs after the property initializers above, so the database and encrypted preferences
     * already exist.
     */
    init {
        migrateLegacyCache()
    }

    /**
     * Clears the stored books from the database and the encrypted cache.
     */
    suspend fun clearAllData() {
        bookDao.deleteAll()
        prefs.edit().remove("my_books").apply()
    }

    fun getBooksFlow(): Flow<List<Book>> = bookDao.getAllBooks().map { list ->
        list.map { it.toBook() }
    }

    suspend fun saveBooksToDb(books: List<Book>) {
        // Each Book is copied field by field, isDownloaded included, so books whose flags default
        // to false are written as false.
        bookDao.insertBooks(
            books.map { BookEntity(it.id, it.title, it.cover, it.file, it.isDownloaded) }
        )
    }

    suspend fun updateBookDownloadStatus(bookId: Int, isDownloaded: Boolean) {
        bookDao.updateDownloadStatus(bookId, isDownloaded)
    }
}
