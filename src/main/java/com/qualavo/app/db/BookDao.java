/*
 * Declares access to the books table. getAllBooks returns a Flow of the whole list; the other
 * three methods are Kotlin suspend functions that take a Continuation and return Object.
 */
package com.qualavo.app.db;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface BookDao {
    Flow<List<BookEntity>> getAllBooks();

    Object insertBooks(List<BookEntity> books, Continuation<? super Unit> continuation);

    Object updateDownloadStatus(int bookId, boolean isDownloaded, Continuation<? super Unit> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
