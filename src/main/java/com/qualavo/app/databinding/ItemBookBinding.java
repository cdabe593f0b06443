/*
 * Gives typed access to the four children of the item_book layout, a cover image, price and title
 * text, and a delete button, under a LinearLayout root. inflate produces the tree and passes it to
 * bind. bind finds each child, throws if one is absent, and otherwise wraps all of them in one
 * binding whose fields never change.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavo.app.R;

import androidx.viewbinding.ViewBindings;

public final class ItemBookBinding {
    private final LinearLayout rootView;
    public final ImageView bookCover;
    public final TextView bookPrice;
    public final TextView bookTitle;
    public final ImageButton btnDelete;

    /**
     * Private, so bind is the only path that creates an instance, which guarantees every field is
     * non-null.
     */
    private ItemBookBinding(LinearLayout rootView, ImageView bookCover, TextView bookPrice,
                            TextView bookTitle, ImageButton btnDelete) {
        this.rootView = rootView;
        this.bookCover = bookCover;
        this.bookPrice = bookPrice;
        this.bookTitle = bookTitle;
        this.btnDelete = btnDelete;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return rootView;
    }

    public static ItemBookBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemBookBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                          boolean attachToParent) {
        // Never attaches during inflation. When attachToParent is true, the root is added to
        // parent afterward, and a null parent then throws NullPointerException.
        View root = inflater.inflate(R.layout.item_book, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemBookBinding bind(View rootView) {
        int id;
        // Checks run in the order cover, price, title, delete, and id always holds the one just
        // tried so the exception can name it.
        missingId: {
            id = R.id.bookCover;
            ImageView bookCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (bookCover == null) {
                break missingId;
            }

            id = R.id.bookPrice;
            TextView bookPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (bookPrice == null) {
                break missingId;
            }

            id = R.id.bookTitle;
            TextView bookTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (bookTitle == null) {
                break missingId;
            }

            id = R.id.btnDelete;
            ImageButton btnDelete = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            // Throws ClassCastException if the given root is not a LinearLayout.
            return new ItemBookBinding((LinearLayout) rootView, bookCover, bookPrice, bookTitle,
                    btnDelete);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
