/*
 * Lets one object act as both the page-change listener and the error listener for the PDF view,
 * forwarding each event to a static handler on PdfReaderActivity. The stored activity must be a
 * PdfReaderActivity, since both callbacks cast it.
 */
package com.qualavo.app;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import appcompat.CompatActivity;
import viewer.ViewerListener;

public final class PdfReaderListener implements OnPageChangeListener, OnErrorListener, ViewerListener {
    public final CompatActivity activity;

    public PdfReaderListener(CompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable error) {
        PdfReaderActivity.onRenderError((PdfReaderActivity) activity, error);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        PdfReaderActivity.onPageChanged((PdfReaderActivity) activity, page, pageCount);
    }
}
