/*
 * Routes a view click to one of two BaseContentFragment handlers chosen by kind. Kind 0 calls
 * onRetryClicked and any other value calls onLoginClicked, passing the fragment and the clicked
 * view.
 */
package com.qualavo.app;

public final class ContentFragmentClickListener implements android.view.View.OnClickListener {

    public final BaseContentFragment fragment;
    public final int kind;

    public ContentFragmentClickListener(BaseContentFragment baseContentFragment, int k) {
        this.kind = k;
        this.fragment = baseContentFragment;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                fragment.onRetryClicked(v);
                return;
            default:
                fragment.onLoginClicked(v);
                return;
        }
    }
}
