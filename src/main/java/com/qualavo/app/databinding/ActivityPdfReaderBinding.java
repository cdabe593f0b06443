/*
 * Binds the activity_pdf_reader layout: a ConstraintLayout root holding page text views, a loading
 * ProgressBar, a page SeekBar, a LinearLayout container and a PDFView. inflate creates the
 * hierarchy and hands its root to bind. bind resolves six IDs in turn and either returns a fully
 * populated instance or throws.
 */
package com.qualavo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.qualavo.app.R;
import com.github.barteksc.pdfviewer.PDFView;

import androidx.viewbinding.ViewBindings;

public final class ActivityPdfReaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView currentPageText;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final LinearLayout pageInfoLayout;

  @NonNull
  public final SeekBar pageProgress;

  @NonNull
  public final TextView pageText;

  @NonNull
  public final PDFView pdfView;

  /**
   * Private, so only bind calls it, and only after confirming every view exists; the public final
   * fields are therefore never null.
   */
  private ActivityPdfReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView currentPageText, @NonNull ProgressBar loadingProgressBar,
      @NonNull LinearLayout pageInfoLayout, @NonNull SeekBar pageProgress,
      @NonNull TextView pageText, @NonNull PDFView pdfView) {
    this.rootView = rootView;
    this.currentPageText = currentPageText;
    this.loadingProgressBar = loadingProgressBar;
    this.pageInfoLayout = pageInfoLayout;
    this.pageProgress = pageProgress;
    this.pageText = pageText;
    this.pdfView = pdfView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPdfReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pdf_reader, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfReaderBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that after a break it still names the view that failed.
    int id;
    missingId: {
      id = R.id.currentPageText;
      TextView currentPageText = ViewBindings.findChildViewById(rootView, id);
      if (currentPageText == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.pageInfoLayout;
      LinearLayout pageInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (pageInfoLayout == null) {
        break missingId;
      }

      // The SeekBar lookup is the fourth; it runs only if currentPageText, loadingProgressBar and
      // pageInfoLayout were all found.
      id = R.id.pageProgress;
      SeekBar pageProgress = ViewBindings.findChildViewById(rootView, id);
      if (pageProgress == null) {
        break missingId;
      }

      id = R.id.pageText;
      TextView pageText = ViewBindings.findChildViewById(rootView, id);
      if (pageText == null) {
        break missingId;
      }

      // pdfView comes last, so a layout lacking both pageText and pdfView reports pageText.
      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout assumes the caller passed this layout's root.
      return new ActivityPdfReaderBinding((ConstraintLayout) rootView, currentPageText,
          loadingProgressBar, pageInfoLayout, pageProgress, pageText, pdfView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
