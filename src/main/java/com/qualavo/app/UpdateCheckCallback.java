/*
 * One-argument callback that casts its argument to UpdateInfo, which may be null. It passes that
 * value, with the stored activity, manual flag and callback, to
 * UpdateManager.onUpdateCheckResult and returns its result.
 */
package com.qualavo.app;

import kotlin.jvm.functions.Function1;

public final class UpdateCheckCallback implements Function1 {

    public final Function1 callback;
    public final android.app.Activity activity;
    public final boolean manual;

    public UpdateCheckCallback(android.app.Activity activity, boolean manual, Function1 callback) {
        this.activity = activity;
        this.callback = callback;
        this.manual = manual;
    }

    @Override
    public final Object invoke(Object obj) {
        UpdateInfo updateInfo = (UpdateInfo) obj;
        UpdateManager.onUpdateCheckResult(activity, callback, manual, updateInfo);
        return kotlin.Unit.INSTANCE;
    }
}
