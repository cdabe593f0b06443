/*
 * Click listener whose owner type depends on kind. Kind 0 expects a PdfReaderActivity and calls
 * togglePageInfo. Any other value expects a CompatDialog and forwards to
 * UpdateManager.onLaterClick. A wrong owner type fails with ClassCastException at click time.
 */
package com.qualavo.app;

public final class PdfClickListener implements android.view.View.OnClickListener {

    public final Object owner;
    public final int kind;

    public PdfClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: {
                PdfReaderActivity pdfReaderActivity = (PdfReaderActivity) owner;
                pdfReaderActivity.togglePageInfo(v);
                return;
            }
            default: {
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) owner;
                UpdateManager.onLaterClick(dialog, v);
                return;
            }
        }
    }
}
