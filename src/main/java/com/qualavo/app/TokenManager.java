/*
 * Keeps the auth token and username in encrypted shared preferences protected by an AES-256-GCM
 * master key. On construction it moves any values found in the older plain "auth_prefs" file into
 * that store. RetrofitClient reads the token for each request and clears it on a 401. Writes use
 * commit, so the value is stored before the method returns.
 */
package com.qualavo.app;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

/**
 * مدیریت توکن کاربر با ذخیره‌سازی رمزنگاری شده.
 */
public final class TokenManager {

    public static final Companion Companion = new Companion(null);
    private static final String LEGACY_PREFS_NAME = "auth_prefs";
    private static final String USER_TOKEN = "user_token";
    private static final String USERNAME = "username";
    private final Context appContext;
    private final SharedPreferences prefs;

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

    }

    public TokenManager(Context context) throws java.security.GeneralSecurityException, java.io.IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        this.appContext = context.getApplicationContext();
        // Every instance opens the same "auth_prefs_encrypted" file, so separate TokenManager
        // objects see the same values.
        this.prefs = EncryptedSharedPreferences.create(
                this.appContext,
                "auth_prefs_encrypted",
                new MasterKey.Builder(this.appContext)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
        // Must run after prefs is assigned, because the migration writes through saveToken and
        // saveUsername.
        migrateLegacyPrefsIfNeeded();
    }

    /** انتقال داده از auth_prefs قدیمی (پاک پس از مهاجرت). */
    private final void migrateLegacyPrefsIfNeeded() {
        SharedPreferences legacy = this.appContext.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE);
        String legacyToken = legacy.getString(USER_TOKEN, null);
        // With no legacy token nothing is migrated and the legacy file is left as it is, even if
        // it holds a username.
        if (legacyToken == null || legacyToken.length() == 0) return;
        saveToken(legacyToken);
        String legacyUsername = legacy.getString(USERNAME, null);
        if (legacyUsername != null && legacyUsername.length() != 0) {
            saveUsername(legacyUsername);
        }
        // Clearing after copying makes the migration happen once: later constructions find no
        // legacy token and return early.
        legacy.edit().clear().apply();
    }

    /** پاک کردن توکن و نام کاربر */
    public final void clearToken() {
        // Removes both keys in one commit, so getUsername falls back to the guest label
        // afterwards.
        prefs.edit().remove(USER_TOKEN).remove(USERNAME).commit();
    }

    /** دریافت توکن */
    public final String getToken() {
        return prefs.getString(USER_TOKEN, null);
    }

    /** گرفتن نام کاربر */
    public final String getUsername() {
        String guest = appContext.getString(R.string.profile_guest_user);
        // A missing key yields the localized guest label, and the null check below makes sure the
        // method never returns null.
        String name = prefs.getString(USERNAME, guest);
        return name == null ? guest : name;
    }

    /** ذخیره توکن (commit برای اطمینان از نوشتن sync) */
    public final void saveToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        prefs.edit().putString(USER_TOKEN, token).commit();
    }

    /** ذخیره نام کاربر */
    public final void saveUsername(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        prefs.edit().putString(USERNAME, name).commit();
    }
}
