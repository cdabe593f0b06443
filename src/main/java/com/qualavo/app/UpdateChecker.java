/*
 * Checks on a new background thread whether the server offers a newer build, then delivers the
 * result on the main thread. The worker builds its own HTTP client with 15-second timeouts and
 * sends an uncached GET. It parses the JSON body and compares its versionCode with the installed
 * one from getCurrentVersionCode. The callback is always called once, with either an UpdateInfo or
 * null. Every failure, from an HTTP error to bad JSON, is logged and becomes null.
 */
package com.qualavo.app;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import kotlin.text.StringsKt;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * بررسی به‌روزرسانی اپلیکیشن در پس‌زمینه.
 */
public final class UpdateChecker {
    public static final UpdateChecker INSTANCE = new UpdateChecker();

    private static final String TAG = "UpdateChecker";

    private UpdateChecker() {
    }

    /**
     * بررسی در ترد پس‌زمینه؛ نتیجه روی ترد UI.
     */
    public static final void check(final Context context, final Function1<? super UpdateInfo, Unit> callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callback, "callback");

        // The worker thread holds only the application context, so the calling activity is not
        // kept alive while the request runs.
        Context appContext = context.getApplicationContext();
        // Posting through a main-looper handler lets the callback touch views directly.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(() -> {
            UpdateInfo result = null;
            try {
                // A separate client for each check; it has none of RetrofitClient's interceptors,
                // so no token header is sent.
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.connectTimeout(Config.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                clientBuilder.readTimeout(15L, TimeUnit.SECONDS);
                OkHttpClient client = clientBuilder.build();

                Request.Builder requestBuilder = new Request.Builder().url(UpdateConfig.UPDATE_JSON_URL);
                requestBuilder.get();
                requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);

                Request jsonRequest = requestBuilder.build();
                Call call = client.newCall(jsonRequest);
                // execute blocks the current thread, which is why the check runs on a worker
                // thread.
                Response response = call.execute();

                if (!response.isSuccessful()) {
                    Log.e(TAG, "HTTP response failed: " + response.code());
                    response.close();
                } else {
                    ResponseBody responseBody = response.body();
                    String body = responseBody != null ? responseBody.string() : null;
                    if (body == null || StringsKt.isBlank(body)) {
                        Log.e(TAG, "Empty body string from update URL");
                    } else {
                        JSONObject json = new JSONObject(body);
                        // getLong throws when versionCode is missing or not a number; that lands
                        // in the catch and gives null. The other fields fall back to defaults.
                        long versionCode = json.getLong("versionCode");
                        String versionName = json.optString("versionName", "");
                        String apkUrl = json.optString("apkUrl", "");
                        boolean forceUpdate = json.optBoolean("forceUpdate", false);
                        String changelog = json.optString("changelog", "");

                        long currentVersionCode = INSTANCE.getCurrentVersionCode(appContext);
                        Log.d(TAG, "Server versionCode: " + versionCode + ", Current versionCode: " + currentVersionCode);

                        // An update is offered only when the server version is strictly newer and
                        // apkUrl is not blank. For example, server 42 against installed 41 gives
                        // an UpdateInfo, while 41 against 41, or an empty apkUrl, gives null.
                        if (versionCode > currentVersionCode && !StringsKt.isBlank(apkUrl)) {
                            result = new UpdateInfo(versionCode, versionName, apkUrl, forceUpdate, changelog);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error checking update", e);
            }

            // A final copy so the posted lambda can capture the result.
            final UpdateInfo finalResult = result;

            mainHandler.post(() -> {
                callback.invoke(finalResult);
            });
        }).start();
    }

    /** محاسبه versionCode فعلی (برای API 28+ استفاده از longVersionCode) */
    public final long getCurrentVersionCode(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            }
            return packageInfo.versionCode;
        } catch (Exception unused) {
            return 0L;
        }
    }

    /**
     * Returns an empty string both when the lookup throws and when versionName is null.
     */
    public static final String getCurrentVersionName(Context context) {
        String versionName;
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception unused) {
            versionName = "";
        }
        return versionName == null ? "" : versionName;
    }
}
