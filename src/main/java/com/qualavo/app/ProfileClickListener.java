/*
 * Click listener for ProfileFragment items. Kind 0 forwards the click to onLoginClicked and any
 * other value to onAboutClicked, each with the fragment and the clicked view.
 */
package com.qualavo.app;

public final class ProfileClickListener implements android.view.View.OnClickListener {

    public final ProfileFragment fragment;
    public final int kind;

    public ProfileClickListener(ProfileFragment profileFragment, int kind) {
        this.kind = kind;
        this.fragment = profileFragment;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                fragment.onLoginClicked(v);
                return;
            default:
                fragment.onAboutClicked(v);
                return;
        }
    }
}
