/*
 * Lists the two kinds of content, COURSE and PODCAST, and exposes them as a cached entries list.
 */
package com.qualavo.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ContentType {
    COURSE,
    PODCAST;

    private static final EnumEntries<ContentType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ContentType> getEntries() {
        return ENTRIES;
    }
}
