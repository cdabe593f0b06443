/*
 * Routes a view click to one of two BaseContentFragment handlers chosen by kind. Kind 0 calls
 * onRetryClicked and any other value calls onLogoClicked, passing the fragment and the clicked
 * view.
 */
package com.qualavo.app;

public final class ContentFragmentClickListener implements android.view.View.OnClickListener {

    public final BaseContentFragment fragment;
    public final int kind;

    public ContentFragmentClickListener(BaseContentFragment baseContentFragment, int kind) {
        this.kind = kind;
        this.fragment = baseContentFragment;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (kind) {
            case 0:
                fragment.onRetryClicked(v);
                return;
            default:
                fragment.onLogoClicked(v);
                return;
        }
    }
}
