/*
 * Lets one object act as both the page-change listener and the error listener for the PDF view,
 * forwarding each event to a handler on PdfReaderActivity. The stored activity must be a
 * PdfReaderActivity, since both callbacks cast it.
 */
package com.qualavo.app;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import androidx.appcompat.app.AppCompatActivity;

public final class PdfReaderListener implements OnPageChangeListener, OnErrorListener {
    public final AppCompatActivity activity;

    public PdfReaderListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable error) {
        ((PdfReaderActivity) activity).onRenderError(error);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        ((PdfReaderActivity) activity).onPageChanged(page, pageCount);
    }
}
