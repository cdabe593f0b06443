/*
 * Checks LoginActivity as the launcher screen. It shows two tabs that switch between the OTP and
 * password panels, the eye button toggles whether the password is visible, and the forgot-password
 * and register links open the browser. A stored token makes LoginActivity finish at once and start
 * MainActivity.
 */
package com.qualavo.app

import android.text.InputType
import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityStartTest : AppTestBase() {

    @Test
    fun launcherShowsTwoTabsAndFields() {
        // The manifest's launch intent must name LoginActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.loginTabLayout)
        assertEquals(2, tabs.tabCount)
        // The OTP panel is shown first and the password panel hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llOtpLogin).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llPasswordLogin).visibility)
        tabs.getTabAt(1)!!.select()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llPasswordLogin).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llOtpLogin).visibility)

        val password = activity.findViewById<EditText>(R.id.passwordEdit)
        val eye = activity.findViewById<View>(R.id.showPassBtn)
        eye.performClick()
        // The first tap makes the password visible and the second hides it again.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        eye.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)
        activity.findViewById<View>(R.id.forgotPasswordText).performClick()
        // The URL ends with an encoded my-account/ path; the register link differs only by a
        // trailing '#'.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("my-account%2F"))
        activity.findViewById<View>(R.id.registerText).performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("my-account%2F#"))
    }

    @Test
    fun storedTokenGoesStraightToMain() {
        TokenManager(app).saveToken("stored")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With a saved token, LoginActivity is already finishing when setup returns.
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
