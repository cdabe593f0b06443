package com.qualavo.app

import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityStartTest : AppTestBase() {
    @Test
    fun launcherShowsTwoTabsAndFields() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.loginTabLayout)
        assertEquals(2, tabs.tabCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llOtpLogin).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llPasswordLogin).visibility)
        tabs.getTabAt(1)!!.select()
        assertEquals(View.VISIBLE, activity.findViewById<EditText>(R.id.usernameEdit).let { (it.parent as View).visibility })
    }
}
