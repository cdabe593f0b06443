/*
 * Applies one stored argument to the value it is invoked with, selected by kind. Kinds 0 and 1
 * pass a type string and a SQLiteConnection to the content delete and query bridges. Kind 2 and
 * the default treat the argument as a String and a collection respectively.
 */
package com.qualavo.app.db;

import androidx.sqlite.SQLiteConnection;

import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class ContentTypeFunction implements Function1 {
    public final int kind;
    public final Object argument;

    public ContentTypeFunction(Object argument, int kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return ContentDao_Impl.deleteContentsByTypeTransaction((String) this.argument, (SQLiteConnection) obj);
            case 1:
                return ContentDao_Impl.getContentsByTypeQuery((String) this.argument, (SQLiteConnection) obj);
            case 2:
                {
                    // Non-blank lines get the prefix; blank lines become the longer of line and prefix.
                    String curr = (String) obj;
                    boolean blank = StringsKt.isBlank(curr);
                    String acc = (String) this.argument;
                    if (blank) {
                        // For example, a blank line of length 2 with a prefix of length 4 returns
                        // the prefix. With a prefix of length 1, the line is returned unchanged.
                        if (curr.length() < acc.length()) {
                            curr = acc;
                        }
                    } else {
                        curr = acc.concat(curr);
                    }
                    return curr;
                }
            default:
                // Compares by identity, not equals, so an equal but different collection is
                // printed normally. String.valueOf turns null into "null".
                return obj == (AbstractCollection) this.argument ? "(this Collection)" : String.valueOf(obj);
        }
    }
}
