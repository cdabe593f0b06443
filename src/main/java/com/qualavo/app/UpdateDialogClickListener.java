/*
 * Dialog button listener, holding an activity, that routes to UpdateManager by kind. Kind 0 goes
 * to onProgressCancelClick, 1 to onInstallSettingsClick and any other value to onRetryClick. The
 * activity, dialog and button index are passed through unchanged.
 */
package com.qualavo.app;

public final class UpdateDialogClickListener implements android.content.DialogInterface.OnClickListener {

    public final android.app.Activity activity;
    public final int kind;

    public UpdateDialogClickListener(android.app.Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                UpdateManager.onProgressCancelClick(activity, dialogInterface, which);
                return;
            case 1:
                UpdateManager.onInstallSettingsClick(activity, dialogInterface, which);
                return;
            default:
                UpdateManager.onRetryClick(activity, dialogInterface, which);
                return;
        }
    }
}
