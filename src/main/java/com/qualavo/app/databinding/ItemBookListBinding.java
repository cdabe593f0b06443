/*
 * Gives typed access to the cover image and the price and title text of the item_book_list layout,
 * under a LinearLayout root. inflate creates the tree and forwards it to bind. bind checks the
 * three children and either builds the binding or throws, naming the missing one.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavo.app.R;

import androidx.viewbinding.ViewBindings;

public final class ItemBookListBinding {
    private final LinearLayout rootView;
    /**
     * These fields are read from identifiers ending in 2, which are distinct from the plain
     * bookCover, bookPrice and bookTitle that ItemBookBinding and ItemContentBinding look up.
     */
    public final ImageView bookCover2;
    public final TextView bookPrice2;
    public final TextView bookTitle2;

    private ItemBookListBinding(LinearLayout rootView, ImageView bookCover2, TextView bookPrice2,
                                TextView bookTitle2) {
        this.rootView = rootView;
        this.bookCover2 = bookCover2;
        this.bookPrice2 = bookPrice2;
        this.bookTitle2 = bookTitle2;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return rootView;
    }

    public static ItemBookListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemBookListBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                              boolean attachToParent) {
        // Attachment, when requested, happens after inflation through addView, so bind always
        // receives the layout's own root.
        View root = inflater.inflate(R.layout.item_book_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemBookListBinding bind(View rootView) {
        int id;
        // If bookPrice2 is missing, id was last set to R.id.bookPrice2 before the break, so the
        // message names that child even though bookCover2 was found.
        missingId: {
            id = R.id.bookCover2;
            ImageView bookCover2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (bookCover2 == null) {
                break missingId;
            }

            id = R.id.bookPrice2;
            TextView bookPrice2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (bookPrice2 == null) {
                break missingId;
            }

            id = R.id.bookTitle2;
            TextView bookTitle2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (bookTitle2 == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new ItemBookListBinding((LinearLayout) rootView, bookCover2, bookPrice2,
                    bookTitle2);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
