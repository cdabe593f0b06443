/*
 * One-argument callback that casts its argument to ContentItem and returns the result of an
 * item-click handler. Kind 0 uses CourseFragment.onItemClick and every other kind uses
 * PodcastFragment.onItemClick.
 */
package com.qualavo.app;

import kotlin.jvm.functions.Function1;

public final class FragmentItemCallback implements Function1 {
    public final BaseContentFragment fragment;
    public final int kind;

    /**
     * The stored fragment must be a CourseFragment for kind 0 and a PodcastFragment otherwise, or
     * the cast in invoke fails.
     */
    public FragmentItemCallback(BaseContentFragment baseContentFragment, int kind) {
        this.kind = kind;
        this.fragment = baseContentFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                ContentItem contentItem = (ContentItem) obj;
                return CourseFragment.onItemClick((CourseFragment) fragment, contentItem);
            }
            default: {
                ContentItem contentItem = (ContentItem) obj;
                return PodcastFragment.onItemClick((PodcastFragment) fragment, contentItem);
            }
        }
    }
}
