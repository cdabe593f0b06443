/*
 * Click listener for MyBooksFragment views. Kind 0 forwards to onLogoClicked, 1 to
 * onRefreshClicked and any other value to onLoginButtonClicked, each with the fragment and the
 * clicked view.
 */
package com.qualavo.app;

public final class MyBooksClickListener implements android.view.View.OnClickListener {

    public final MyBooksFragment fragment;
    public final int kind;

    public MyBooksClickListener(MyBooksFragment myBooksFragment, int kind) {
        this.kind = kind;
        this.fragment = myBooksFragment;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                fragment.onLogoClicked(v);
                return;
            case 1:
                fragment.onRefreshClicked(v);
                return;
            default:
                fragment.onLoginButtonClicked(v);
                return;
        }
    }
}
