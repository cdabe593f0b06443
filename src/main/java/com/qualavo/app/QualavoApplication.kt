/*
 * The app's Application, named in the manifest. When the process starts, before any screen is
 * drawn, it applies the theme stored by the profile screen's picker ("dark_mode" in the
 * "app_settings" preferences), the same way the picker does.
 */
package com.qualavo.app

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate

class QualavoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val isDark = getSharedPreferences("app_settings", MODE_PRIVATE).getBoolean("dark_mode", false)
        AppCompatDelegate.setDefaultNightMode(
            if (isDark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
