/*
 * Stores a downloaded book as a Room row in books keyed by id; toBook copies the fields
 * back into a Book by position.
 */
package com.qualavo.app.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.qualavo.app.Book

@Entity(tableName = "books")
data class BookEntity(
    @PrimaryKey val id: Int,
    val title: String,
    val cover: String,
    val file: String?,
    val isDownloaded: Boolean = false
) {
    fun toBook() = Book(id, title, cover, file, isDownloaded)
}
