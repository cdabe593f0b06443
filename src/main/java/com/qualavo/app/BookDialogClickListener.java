/*
 * Dialog button listener that passes its stored callback and book, plus the dialog and button
 * index, to BookAdapter.confirmDelete. The deletion logic lives there, not in the dialog.
 */
package com.qualavo.app;

import kotlin.jvm.functions.Function1;

public final class BookDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final Function1 callback;
    public final Book book;

    public BookDialogClickListener(Book book, Function1 callback) {
        this.callback = callback;
        this.book = book;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int which) {
        BookAdapter.confirmDelete(callback, book, dialogInterface, which);
    }
}
