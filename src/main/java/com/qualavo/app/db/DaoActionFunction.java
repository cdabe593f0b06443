/*
 * Runs a fixed DAO action chosen by kind on the SQLiteConnection it is invoked with: 0 reads all
 * books, 1 deletes all books, and 2 deletes all contents.
 */
package com.qualavo.app.db;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class DaoActionFunction implements Function1 {
    public final int kind;

    public DaoActionFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return BookDao_Impl.getAllBooksQuery((SQLiteConnection) obj);
            case 1:
                return BookDao_Impl.deleteAllBooksTransaction((SQLiteConnection) obj);
            default:
                return ContentDao_Impl.deleteAllContentsTransaction((SQLiteConnection) obj);
        }
    }
}
