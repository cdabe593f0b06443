/*
 * Opens MainActivity on its profile and checks three rows: sign-out, theme and version. Sign-out
 * must clear the token and the stored book and content lists, then open the login screen on a
 * fresh task. The theme choice is written to app_settings, applied through AppCompatDelegate and
 * applied again by the application's onCreate. The version row shows the version name and reports
 * through UpdateManager. The night mode is a process-wide static value, so the theme test resets
 * it when it ends.
 */
package com.qualavo.app

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTestBase() {

    /**
     * The controller is returned, not the activity, so a test can recreate it before taking the
     * activity.
     */
    private fun openProfile() = Robolectric.buildActivity(MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("OPEN_PROFILE", true)).setup()

    @Test
    fun logoutClearsTokenAndStoredListsThenOpensLogin() {
        signIn()
        // Re-created, as after a theme pick or a rotation: the manager then holds restored fragments.
        val main = openProfile().recreate().get()
        val books = BooksRepository(app)
        // Waits until three books are stored locally, so the clear that follows has something to
        // remove.
        waitFor { runBlocking { books.getBooksFlow().first() }.size == 3 }
        main.findViewById<android.view.View>(R.id.itemLogout).performClick()
        waitFor { main.isFinishing }
        assertNull(TokenManager(app).token)
        assertTrue(runBlocking { books.getBooksFlow().first() }.isEmpty())
        assertTrue(runBlocking { ContentRepository(app).getContentsFlow("course").first() }.isEmpty())
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // NEW_TASK together with CLEAR_TASK starts login on a fresh task, so back cannot return to
        // the profile.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        // The header has already switched to the guest label on the finishing profile screen.
        assertEquals(app.getString(R.string.profile_guest_user), main.findViewById<TextView>(R.id.txtUsername).text.toString())
    }

    @Test
    fun themeChoiceIsSavedAppliedAndPreselected() {
        val main = openProfile().get()
        val status = main.findViewById<TextView>(R.id.txtThemeStatus)
        // With nothing stored, the status shows the light label and the dialog checks item 0.
        assertEquals("روشن", status.text.toString())
        main.findViewById<android.view.View>(R.id.itemTheme).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(0, dialog.listView.checkedItemPosition)
        // Picking item 1 saves dark_mode as true, sets the night mode to YES and updates the
        // status text.
        shadowOf(dialog.listView).performItemClick(1)
        assertTrue(app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("dark_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("تیره", main.findViewById<TextView>(R.id.txtThemeStatus).text.toString())

        main.findViewById<android.view.View>(R.id.itemTheme).performClick()
        // Reopening the dialog preselects the stored choice.
        assertEquals(1, (ShadowDialog.getLatestDialog() as AlertDialog).listView.checkedItemPosition)

        // The next start of the process applies the stored choice before the first screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Reset so that the dark mode set here does not leak into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun versionLineShowsManifestVersion() {
        val main = openProfile().get()
        // The version name 1.0 appears on the row, and after a tap also in the toast and the
        // subtext.
        assertEquals("1.0", main.findViewById<TextView>(R.id.txtVersion).text.toString())
        main.findViewById<android.view.View>(R.id.Itemversion).performClick()
        assertEquals("نسخه فعلی: 1.0", ShadowToast.getTextOfLatestToast())
        assertEquals("نسخه فعلی: 1.0", main.findViewById<TextView>(R.id.txtUpdateSubtext).text.toString())
        // A null second argument with true as the third ends in the up-to-date toast.
        UpdateManager.onUpdateCheckResult(main, null, true, null)
        assertEquals(app.getString(R.string.app_is_up_to_date), ShadowToast.getTextOfLatestToast())
    }
}
