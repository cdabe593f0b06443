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
            case 2:
                return ContentDao_Impl.deleteAllContentsTransaction((SQLiteConnection) obj);
            default:
                {
                    O1.g_2 element = (O1.g_2) obj;
                    // Any other kind returns obj cast to h2.p when it is one, and null otherwise.
                    return element instanceof h2.p ? (h2.p) element : null;
                }
        }
    }
}
