/*
 * Selects its action by kind. For kinds 0 and 1, target is a DAO and argument is the entity list,
 * and invoke runs the matching insert on the connection it receives.
 */
package com.qualavo.app.db;

import androidx.sqlite.SQLiteConnection;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class InsertDispatchFunction implements Function1 {
    public final int kind;
    public final Object target;
    public final Object argument;

    public InsertDispatchFunction(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object obj) {
        // Target and argument are cast according to kind. A kind that does not match the objects
        // given to the constructor fails with ClassCastException when invoked.
        switch (kind) {
            case 0:
                {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    return BookDao_Impl.insertBooksTransaction((BookDao_Impl) target, (List) argument, connection);
                }
            default:
                {
                    SQLiteConnection connection = (SQLiteConnection) obj;
                    return ContentDao_Impl.insertContentsTransaction((ContentDao_Impl) target, (List) argument, connection);
                }
        }
    }
}
