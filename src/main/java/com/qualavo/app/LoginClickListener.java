/*
 * Click listener for LoginActivity buttons, with kind choosing the action. Kind 0 requests an OTP,
 * 1 verifies it, 2 logs in with a password, 3 opens registration, and any other value opens the
 * forgot-password page. Each handler receives the activity and the clicked view.
 */
package com.qualavo.app;

public final class LoginClickListener implements android.view.View.OnClickListener {

    public final LoginActivity activity;
    public final int kind;

    public LoginClickListener(LoginActivity loginActivity, int kind) {
        this.kind = kind;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                activity.handleRequestOtpClick(v);
                return;
            case 1:
                activity.handleVerifyOtpClick(v);
                return;
            case 2:
                activity.handlePasswordLoginClick(v);
                return;
            case 3:
                activity.openRegisterPage(v);
                return;
            default:
                activity.openForgotPasswordPage(v);
                return;
        }
    }
}
