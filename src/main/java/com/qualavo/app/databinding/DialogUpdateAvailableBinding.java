/*
 * Binds the dialog_update_available layout: a LinearLayout root with two buttons and three text
 * views for title, version badge and changelog. bind resolves the five IDs in declaration order
 * and constructs the instance only if none is null. inflate builds the hierarchy and then passes
 * its root to bind.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualavo.app.R;

import androidx.viewbinding.ViewBindings;

public final class DialogUpdateAvailableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLater;

  @NonNull
  public final Button btnUpdateNow;

  @NonNull
  public final TextView txtChangelog;

  @NonNull
  public final TextView txtUpdateTitle;

  @NonNull
  public final TextView txtVersionBadge;

  /**
   * Stores the references without checks; validation happens entirely in bind.
   */
  private DialogUpdateAvailableBinding(@NonNull LinearLayout rootView, @NonNull Button btnLater,
      @NonNull Button btnUpdateNow, @NonNull TextView txtChangelog, @NonNull TextView txtUpdateTitle,
      @NonNull TextView txtVersionBadge) {
    this.rootView = rootView;
    this.btnLater = btnLater;
    this.btnUpdateNow = btnUpdateNow;
    this.txtChangelog = txtChangelog;
    this.txtUpdateTitle = txtUpdateTitle;
    this.txtVersionBadge = txtVersionBadge;
  }

  /**
   * Returns the root typed as LinearLayout rather than plain View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateAvailableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateAvailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams here; attaching is left to the addView call below
    // so that bind receives the layout root.
    View root = inflater.inflate(R.layout.dialog_update_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateAvailableBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup. For example, if btnLater and btnUpdateNow resolve but
    // txtChangelog does not, id holds R.id.txtChangelog when the break occurs.
    missingId: {
      id = R.id.btnLater;
      Button btnLater = ViewBindings.findChildViewById(rootView, id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.btnUpdateNow;
      Button btnUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateNow == null) {
        break missingId;
      }

      id = R.id.txtChangelog;
      TextView txtChangelog = ViewBindings.findChildViewById(rootView, id);
      if (txtChangelog == null) {
        break missingId;
      }

      id = R.id.txtUpdateTitle;
      TextView txtUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtUpdateTitle == null) {
        break missingId;
      }

      id = R.id.txtVersionBadge;
      TextView txtVersionBadge = ViewBindings.findChildViewById(rootView, id);
      if (txtVersionBadge == null) {
        break missingId;
      }

      // Parameter order must follow the constructor, since several TextView arguments could be
      // swapped without a compile error.
      return new DialogUpdateAvailableBinding((LinearLayout) rootView, btnLater, btnUpdateNow,
          txtChangelog, txtUpdateTitle, txtVersionBadge);
    }
    // Reached only after a break; the resource name of the failing ID goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
