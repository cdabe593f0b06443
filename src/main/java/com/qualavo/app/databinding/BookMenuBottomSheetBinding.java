/*
 * Binds the book_menu_bottom_sheet layout, a LinearLayout root with a single delete-file text
 * view, and exposes that view as a field after bind confirms it exists.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualavo.app.R;

import androidx.viewbinding.ViewBindings;

public final class BookMenuBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actionDeleteFile;

  private BookMenuBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actionDeleteFile) {
    this.rootView = rootView;
    this.actionDeleteFile = actionDeleteFile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookMenuBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookMenuBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes the LayoutParams; the root is added to it separately if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.book_menu_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookMenuBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With one required ID, the labeled block either returns after this lookup or breaks with id
      // set to action_delete_file.
      id = R.id.action_delete_file;
      TextView actionDeleteFile = ViewBindings.findChildViewById(rootView, id);
      if (actionDeleteFile == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout, or the cast fails.
      return new BookMenuBottomSheetBinding((LinearLayout) rootView, actionDeleteFile);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps bind from returning an instance with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
