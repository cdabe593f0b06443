/*
 * Dialog button listener that holds no activity. Kind 0 forwards to
 * UpdateManager.onInstallPermissionCancelClick and any other value to onCancelRetryClick, passing
 * the dialog and the pressed button index.
 */
package com.qualavo.app;

public final class UpdateDialogListener implements android.content.DialogInterface.OnClickListener {

    public final int kind;

    public UpdateDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                UpdateManager.onInstallPermissionCancelClick(dialogInterface, which);
                return;
            default:
                UpdateManager.onCancelRetryClick(dialogInterface, which);
                return;
        }
    }
}
