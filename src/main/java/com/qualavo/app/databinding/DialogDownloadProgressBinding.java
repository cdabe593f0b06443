/*
 * Binds the dialog_download_progress layout: a LinearLayout root with a ProgressBar and three text
 * views for percent, title and status subtitle. Instances come only from bind, which requires all
 * four IDs to resolve. inflate is a convenience that builds the layout first and then calls bind.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualavo.app.R;

import androidx.viewbinding.ViewBindings;

public final class DialogDownloadProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtProgressPercent;

  @NonNull
  public final TextView txtProgressTitle;

  @NonNull
  public final TextView txtStatusSubtitle;

  private DialogDownloadProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView txtProgressPercent,
      @NonNull TextView txtProgressTitle, @NonNull TextView txtStatusSubtitle) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.txtProgressPercent = txtProgressPercent;
    this.txtProgressTitle = txtProgressTitle;
    this.txtStatusSubtitle = txtStatusSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-generated LayoutParams until it is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate hands back the dialog root; attaching here would return
    // the parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.dialog_download_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ProgressBar is checked first; if it is missing, none of the text views are looked up.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txtProgressPercent;
      TextView txtProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (txtProgressPercent == null) {
        break missingId;
      }

      id = R.id.txtProgressTitle;
      TextView txtProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtProgressTitle == null) {
        break missingId;
      }

      // Last check: reaching the return below means all four lookups were non-null.
      id = R.id.txtStatusSubtitle;
      TextView txtStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusSubtitle == null) {
        break missingId;
      }

      // The LinearLayout cast assumes this layout's root type.
      return new DialogDownloadProgressBinding((LinearLayout) rootView, progressBar,
          txtProgressPercent, txtProgressTitle, txtStatusSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
