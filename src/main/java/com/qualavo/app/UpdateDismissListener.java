/*
 * Passes the dismissed dialog straight to UpdateManager.onUpdateDialogDismissed whenever the
 * dialog closes.
 */
package com.qualavo.app;

public final class UpdateDismissListener implements android.content.DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(android.content.DialogInterface dialogInterface) {
        UpdateManager.onUpdateDialogDismissed(dialogInterface);
    }
}
