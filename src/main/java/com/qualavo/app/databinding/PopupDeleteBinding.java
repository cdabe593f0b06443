/*
 * Wraps the popup_delete layout, whose root is itself the single TextView, so bind needs no child
 * lookups.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualavo.app.R;

public final class PopupDeleteBinding {
    private final TextView rootView;
    public final TextView deleteText;

    private PopupDeleteBinding(TextView rootView, TextView deleteText) {
        this.rootView = rootView;
        this.deleteText = deleteText;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public TextView getRoot_2() {
        return rootView;
    }

    public static PopupDeleteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PopupDeleteBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                             boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_delete, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * An explicit null check replaces the child lookups that the other bindings perform. A root
     * that is not a TextView throws ClassCastException at the cast.
     */
    public static PopupDeleteBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        TextView deleteText = (TextView) rootView;
        // The same view is passed twice, so rootView and deleteText always refer to one object.
        return new PopupDeleteBinding(deleteText, deleteText);
    }
}
