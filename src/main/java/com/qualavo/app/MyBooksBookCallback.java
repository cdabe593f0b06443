/*
 * One-argument callback that casts its argument to Book and passes it, with the stored
 * MyBooksFragment, to a handler. Kind 0 goes to onBookOpenClicked and any other kind to
 * onBookDeleteClicked. invoke returns the handler's result unchanged.
 */
package com.qualavo.app;

import kotlin.jvm.functions.Function1;

public final class MyBooksBookCallback implements Function1 {

    public final MyBooksFragment fragment;
    public final int kind;

    public MyBooksBookCallback(MyBooksFragment myBooksFragment, int kind) {
        this.kind = kind;
        this.fragment = myBooksFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                Book book = (Book) obj;
                return fragment.onBookOpenClicked(book);
            }
            default: {
                Book book = (Book) obj;
                return fragment.onBookDeleteClicked(book);
            }
        }
    }
}
