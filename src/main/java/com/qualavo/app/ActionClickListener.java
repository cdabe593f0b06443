/*
 * Click listener that carries three untyped references and casts them according to kind before
 * calling a handler. Kind 0 goes to LoginActivity.togglePasswordVisibility, 1 to
 * ProfileFragment.onThemeClicked and 2 to ProfileFragment.onVersionClicked. Any other value goes
 * to UpdateManager.onUpdateNowClick.
 */
package com.qualavo.app;

public final class ActionClickListener implements android.view.View.OnClickListener {

    public final Object owner;
    public final Object arg1;
    public final Object arg2;
    public final int kind;

    /**
     * Arguments arrive as owner, arg1, arg2 and then kind, and their runtime types must suit that
     * kind. For example, kind 2 needs a ProfileFragment, a String and a TextView. A mismatch shows
     * up as ClassCastException only when the view is clicked.
     */
    public ActionClickListener(Object owner, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0: {
                kotlin.jvm.internal.Ref.BooleanRef visibilityRef = (kotlin.jvm.internal.Ref.BooleanRef) owner;
                LoginActivity loginActivity = (LoginActivity) arg1;
                android.widget.ImageView imageView = (android.widget.ImageView) arg2;
                loginActivity.togglePasswordVisibility(visibilityRef, imageView, v);
                return;
            }
            case 1: {
                ProfileFragment profileFragment = (ProfileFragment) owner;
                android.content.SharedPreferences prefs = (android.content.SharedPreferences) arg1;
                android.widget.TextView tv = (android.widget.TextView) arg2;
                profileFragment.onThemeClicked(prefs, tv, v);
                return;
            }
            case 2: {
                ProfileFragment pf = (ProfileFragment) owner;
                String actualVersion = (String) arg1;
                android.widget.TextView tv = (android.widget.TextView) arg2;
                pf.onVersionClicked(actualVersion, tv, v);
                return;
            }
            // Every kind outside 0 to 2 lands here, so owner must then be the dialog, arg1 an
            // Activity and arg2 an UpdateInfo.
            default: {
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) owner;
                android.app.Activity activity = (android.app.Activity) arg1;
                UpdateInfo updateInfo = (UpdateInfo) arg2;
                UpdateManager.onUpdateNowClick(dialog, activity, updateInfo, v);
                return;
            }
        }
    }
}
