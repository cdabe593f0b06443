/*
 * Holds typed references to the eleven required children of the fragment_profile layout, whose
 * root is a ScrollView. inflate builds the tree from that layout and hands it to bind. bind checks
 * every required child in a fixed order and builds the binding only once all are found; otherwise
 * it throws, naming the first absent one. Callers then read the public final fields, which never
 * change after construction, and reach the root through getRoot or getRoot_2.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualavo.app.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentProfileBinding {
    private final ScrollView rootView;
    /**
     * The field keeps the layout's identifier spelling, capital letter included, because bind
     * reads it from R.id.Itemversion.
     */
    public final LinearLayout Itemversion;
    /**
     * Typed as TextView although named like a button. bind casts the found view to TextView, so
     * any layout element that extends TextView fits here.
     */
    public final TextView btnLogin;
    public final LinearLayout itemAbout;
    public final LinearLayout itemLogout;
    public final LinearLayout itemTheme;
    public final ImageView profileImage;
    public final TextView txtLogoutLabel;
    public final TextView txtThemeStatus;
    public final TextView txtUpdateSubtext;
    public final TextView txtUsername;
    public final TextView txtVersion;

    private FragmentProfileBinding(ScrollView rootView, LinearLayout Itemversion, TextView btnLogin,
                                   LinearLayout itemAbout, LinearLayout itemLogout,
                                   LinearLayout itemTheme, ImageView profileImage,
                                   TextView txtLogoutLabel, TextView txtThemeStatus,
                                   TextView txtUpdateSubtext, TextView txtUsername,
                                   TextView txtVersion) {
        this.rootView = rootView;
        this.Itemversion = Itemversion;
        this.btnLogin = btnLogin;
        this.itemAbout = itemAbout;
        this.itemLogout = itemLogout;
        this.itemTheme = itemTheme;
        this.profileImage = profileImage;
        this.txtLogoutLabel = txtLogoutLabel;
        this.txtThemeStatus = txtThemeStatus;
        this.txtUpdateSubtext = txtUpdateSubtext;
        this.txtUsername = txtUsername;
        this.txtVersion = txtVersion;
    }

    /**
     * Returns the same ScrollView as getRoot_2, only widened to View.
     */
    public View getRoot() {
        return getRoot_2();
    }

    public ScrollView getRoot_2() {
        return rootView;
    }

    /**
     * Passes no parent and no attachment, so the view gets no layout parameters from a container.
     */
    public static FragmentProfileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentProfileBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                 boolean attachToParent) {
        // parent, when given, only shapes layout parameters here. Attaching is done by hand
        // afterward so that bind always receives the layout's root. Passing attachToParent as true
        // with a null parent ends in NullPointerException at addView.
        View root = inflater.inflate(R.layout.fragment_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentProfileBinding bind(View rootView) {
        // Tracks the identifier currently being looked up, so after any break the error message
        // names the one that failed rather than an earlier or later child.
        int id;
        missingId: {
            // Lookups run in this order, so if two children are missing, only the first in this
            // sequence is reported.
            id = R.id.Itemversion;
            LinearLayout Itemversion = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (Itemversion == null) {
                break missingId;
            }

            id = R.id.btnLogin;
            TextView btnLogin = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnLogin == null) {
                break missingId;
            }

            id = R.id.itemAbout;
            LinearLayout itemAbout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemAbout == null) {
                break missingId;
            }

            id = R.id.itemLogout;
            LinearLayout itemLogout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemLogout == null) {
                break missingId;
            }

            id = R.id.itemTheme;
            LinearLayout itemTheme = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (itemTheme == null) {
                break missingId;
            }

            id = R.id.profileImage;
            ImageView profileImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (profileImage == null) {
                break missingId;
            }

            id = R.id.txtLogoutLabel;
            TextView txtLogoutLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtLogoutLabel == null) {
                break missingId;
            }

            id = R.id.txtThemeStatus;
            TextView txtThemeStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtThemeStatus == null) {
                break missingId;
            }

            id = R.id.txtUpdateSubtext;
            TextView txtUpdateSubtext = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtUpdateSubtext == null) {
                break missingId;
            }

            id = R.id.txtUsername;
            TextView txtUsername = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtUsername == null) {
                break missingId;
            }

            id = R.id.txtVersion;
            TextView txtVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtVersion == null) {
                break missingId;
            }

            // The root is cast to ScrollView, so a tree whose root is another type throws
            // ClassCastException here even when all children exist.
            return new FragmentProfileBinding((ScrollView) rootView, Itemversion, btnLogin, itemAbout,
                    itemLogout, itemTheme, profileImage, txtLogoutLabel, txtThemeStatus,
                    txtUpdateSubtext, txtUsername, txtVersion);
        }
        // For example, with txtVersion absent and everything else present, id still equals
        // R.id.txtVersion, and the thrown message is the fixed prefix followed by that resource
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
