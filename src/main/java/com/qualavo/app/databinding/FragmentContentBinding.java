/*
 * Binds the fragment_content layout: a ConstraintLayout root with a header RelativeLayout, a logo
 * image, a refresh ImageButton, a ProgressBar and a RecyclerView. A caller can inflate and bind in
 * one call or bind an existing root. In both cases all five IDs must be present, or an exception
 * names the first missing one.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.qualavo.app.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnRefresh;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ProgressBar progressRefresh;

  @NonNull
  public final RecyclerView recyclerContent;

  /**
   * Private and unchecked; bind is the only caller and has already ruled out nulls.
   */
  private FragmentContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnRefresh, @NonNull RelativeLayout header, @NonNull ImageView imgLogo,
      @NonNull ProgressBar progressRefresh, @NonNull RecyclerView recyclerContent) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.header = header;
    this.imgLogo = imgLogo;
    this.progressRefresh = progressRefresh;
    this.recyclerContent = recyclerContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_content, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order btnRefresh, header, imgLogo, progressRefresh, recyclerContent,
      // and that order decides which ID the exception reports when several are missing.
      id = R.id.btnRefresh;
      ImageButton btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.progressRefresh;
      ProgressBar progressRefresh = ViewBindings.findChildViewById(rootView, id);
      if (progressRefresh == null) {
        break missingId;
      }

      // recyclerContent is checked last, so it is reported only if the other four were present.
      id = R.id.recyclerContent;
      RecyclerView recyclerContent = ViewBindings.findChildViewById(rootView, id);
      if (recyclerContent == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout.
      return new FragmentContentBinding((ConstraintLayout) rootView, btnRefresh, header, imgLogo,
          progressRefresh, recyclerContent);
    }
    // getResourceName gives a readable name for the ID, and the NullPointerException then ends
    // bind without returning.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
