/*
 * Holds a book id and a download flag until it is invoked with a SQLiteConnection, then runs the
 * update through BookDao_Impl. The constructor takes bookId first, but the bridge call passes
 * isDownloaded first.
 */
package com.qualavo.app.db;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class UpdateDownloadStatusFunction implements Function1 {
    public final boolean isDownloaded;
    public final int bookId;

    public UpdateDownloadStatusFunction(int bookId, boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
        this.bookId = bookId;
    }

    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        return BookDao_Impl.updateDownloadStatusTransaction(isDownloaded, bookId, connection);
    }
}
