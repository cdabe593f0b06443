/*
 * Dialog button listener that holds no activity. Kind 0 forwards to
 * UpdateManager.onInstallPermissionCancelClick and any other value to onCancelRetryClick, passing
 * the dialog and the pressed button index.
 */
package com.qualavo.app;

public final class UpdateDialogListener implements android.content.DialogInterface.OnClickListener {

    public final int kind;

    public UpdateDialogListener(int k) {
        this.kind = k;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                UpdateManager.onInstallPermissionCancelClick(dialogInterface, i);
                return;
            default:
                UpdateManager.onCancelRetryClick(dialogInterface, i);
                return;
        }
    }
}
