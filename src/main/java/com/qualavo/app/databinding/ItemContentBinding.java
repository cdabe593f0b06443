/*
 * Gives typed access to the cover image, price and title of the item_content layout, under a
 * LinearLayout root. inflate creates the tree and forwards it to bind. bind confirms that all
 * three children exist before building the binding and throws for the first one that is absent.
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

public final class ItemContentBinding {
    private final LinearLayout rootView;
    /**
     * Uses the same identifiers as the first three fields of ItemBookBinding, but bind here looks
     * for no delete button.
     */
    public final ImageView bookCover;
    public final TextView bookPrice;
    public final TextView bookTitle;

    private ItemContentBinding(LinearLayout rootView, ImageView bookCover, TextView bookPrice,
                               TextView bookTitle) {
        this.rootView = rootView;
        this.bookCover = bookCover;
        this.bookPrice = bookPrice;
        this.bookTitle = bookTitle;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return rootView;
    }

    public static ItemContentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                             boolean attachToParent) {
        // parent, if given, only provides layout parameters during inflation. Adding to it happens
        // afterward and needs parent to be non-null.
        View root = inflater.inflate(R.layout.item_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemContentBinding bind(View rootView) {
        int id;
        // The lookups run in the order cover, price, title, and id records the current one so the
        // message after a break names it.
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

            // The root cast throws ClassCastException if the root of the tree is not a
            // LinearLayout.
            return new ItemContentBinding((LinearLayout) rootView, bookCover, bookPrice, bookTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
