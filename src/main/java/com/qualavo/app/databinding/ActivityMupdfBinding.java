/*
 * Gives typed access to the activity_mupdf layout: a FrameLayout root with a page text view and a
 * ViewPager2. bind fills the fields, and an instance comes either from inflate or from binding an
 * existing root.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.qualavo.app.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityMupdfBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView pageText;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityMupdfBinding(@NonNull FrameLayout rootView, @NonNull TextView pageText,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.pageText = pageText;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMupdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMupdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned View is the layout root; when a parent is
    // present and attachment is requested, the root is then added by hand.
    View root = inflater.inflate(R.layout.activity_mupdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMupdfBinding bind(@NonNull View rootView) {
    int id;
    // Both IDs must resolve; a null result for either skips the constructor.
    missingId: {
      id = R.id.pageText;
      TextView pageText = ViewBindings.findChildViewById(rootView, id);
      if (pageText == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so bind accepts only a root of that type.
      return new ActivityMupdfBinding((FrameLayout) rootView, pageText, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of whichever ID failed first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
