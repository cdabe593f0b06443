/*
 * Holds constant values for the update server: the location of the JSON metadata, the server's
 * base location and the file name for the downloaded package.
 */
package com.qualavo.app;

/**
 * پیکربندی سرور به‌روزرسانی.
 */
public final class UpdateConfig {
    public static final UpdateConfig INSTANCE = new UpdateConfig();

    /** آدرس فایل JSON اطلاعات آپدیت */
    public static final String UPDATE_JSON_URL = "https://updates.example/updates/version.json";

    /** آدرس پایه سرور به‌روزرسانی */
    public static final String UPDATE_BASE_URL = "https://updates.example/updates/";

    /** نام فایل دانلودی */
    public static final String DOWNLOAD_FILE_NAME = "update.apk";

    private UpdateConfig() {
    }
}
