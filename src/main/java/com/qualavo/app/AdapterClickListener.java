/*
 * Click listener shared by BookAdapter and ContentAdapter, with kind picking the target. Kind 0
 * forwards a book to handleDeleteClick, 1 to handleItemClick, and any other value goes to
 * ContentAdapter.handleItemClick.
 */
package com.qualavo.app;

public final class AdapterClickListener implements android.view.View.OnClickListener {

    public final Object owner;
    public final Object item;
    public final int kind;

    public AdapterClickListener(Object owner, int kind, Object item) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: {
                Book book = (Book) item;
                BookAdapter.handleDeleteClick((BookAdapter) owner, book, v);
                return;
            }
            case 1: {
                Book book = (Book) item;
                BookAdapter.handleItemClick((BookAdapter) owner, book, v);
                return;
            }
            // Here the roles are reversed: owner must be the ContentItem and item the
            // ContentAdapter, or the casts throw ClassCastException.
            default:
                ContentAdapter.handleItemClick((ContentItem) owner, (ContentAdapter) item, v);
                return;
        }
    }
}
