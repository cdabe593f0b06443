/*
 * Holds typed references to the views of the fragment_mybooks layout so callers can reach them
 * without looking them up again. Either inflate builds the view tree and hands it to bind, or a
 * caller passes an existing tree straight to bind. bind looks up each required child in turn and
 * calls the private constructor only when all eight are present. The resulting object keeps the
 * root private and exposes the children as public final fields, so every reference stays fixed for
 * the life of the binding.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualavo.app.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentMybooksBinding {
    private final ConstraintLayout rootView;
    public final Button btnGoLogin;
    public final ImageButton btnRefresh;
    public final RelativeLayout header;
    public final ImageView imgLogo;
    public final LinearLayout loginRequiredLayout;
    public final ProgressBar progressRefresh;
    public final RecyclerView recyclerMyBooks;
    public final TextView txtLoginRequired;

    private FragmentMybooksBinding(ConstraintLayout rootView, Button btnGoLogin,
                                   ImageButton btnRefresh, RelativeLayout header, ImageView imgLogo,
                                   LinearLayout loginRequiredLayout, ProgressBar progressRefresh,
                                   RecyclerView recyclerMyBooks, TextView txtLoginRequired) {
        this.rootView = rootView;
        this.btnGoLogin = btnGoLogin;
        this.btnRefresh = btnRefresh;
        this.header = header;
        this.imgLogo = imgLogo;
        this.loginRequiredLayout = loginRequiredLayout;
        this.progressRefresh = progressRefresh;
        this.recyclerMyBooks = recyclerMyBooks;
        this.txtLoginRequired = txtLoginRequired;
    }

    /**
     * Returns the same ConstraintLayout as getRoot_2, only widened to View.
     */
    public View getRoot() {
        return getRoot_2();
    }

    public ConstraintLayout getRoot_2() {
        return rootView;
    }

    /**
     * Passes no parent and no attachment, so the root gets no layout parameters from a container
     * and is not added to one.
     */
    public static FragmentMybooksBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentMybooksBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        // Inflating with attach set to false and then adding the view by hand lets parent supply
        // layout parameters while bind still receives the layout's own root rather than the
        // parent. When attachToParent is true, parent must not be null, or addView throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.fragment_mybooks, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentMybooksBinding bind(View rootView) {
        // id always holds the last identifier tried, so after a break it names exactly the child
        // that was missing.
        int id;
        missingId: {
            id = R.id.btnGoLogin;
            // A null result from ViewBindings.findChildViewById counts as the child being absent and ends the labeled
            // block.
            Button btnGoLogin = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnGoLogin == null) {
                break missingId;
            }

            id = R.id.btnRefresh;
            ImageButton btnRefresh = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnRefresh == null) {
                break missingId;
            }

            id = R.id.header;
            RelativeLayout header = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.imgLogo;
            ImageView imgLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgLogo == null) {
                break missingId;
            }

            id = R.id.loginRequiredLayout;
            LinearLayout loginRequiredLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (loginRequiredLayout == null) {
                break missingId;
            }

            id = R.id.progressRefresh;
            ProgressBar progressRefresh = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressRefresh == null) {
                break missingId;
            }

            id = R.id.recyclerMyBooks;
            RecyclerView recyclerMyBooks = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerMyBooks == null) {
                break missingId;
            }

            id = R.id.txtLoginRequired;
            TextView txtLoginRequired = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtLoginRequired == null) {
                break missingId;
            }

            // Reached only when all eight lookups succeeded. The cast assumes the root of the tree
            // is a ConstraintLayout and throws ClassCastException otherwise.
            return new FragmentMybooksBinding((ConstraintLayout) rootView, btnGoLogin, btnRefresh,
                    header, imgLogo, loginRequiredLayout, progressRefresh, recyclerMyBooks,
                    txtLoginRequired);
        }
        // Example: if btnGoLogin and btnRefresh exist but header does not, id was last set to
        // R.id.header, so the message carries that entry's resource name. Failure is reported as
        // a NullPointerException, never as a null return.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
