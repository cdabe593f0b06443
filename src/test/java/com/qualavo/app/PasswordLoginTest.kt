/*
 * Signs in with a username and password through LoginActivity, and checks what a 401 from the API
 * does to the stored session. The wrong and right attempts run on one activity, so a failed
 * attempt must leave the screen usable for the next one.
 */
package com.qualavo.app

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordLoginTest : AppTestBase() {
    @Before
    fun site() = startSite()

    @Test
    fun passwordSignInStoresTokenAndOpensProfile() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.usernameEdit.setText("reader")
        login.passwordEdit.setText("wrong-password")
        login.loginBtn.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("رمز یا نام کاربری اشتباه است", ShadowToast.getTextOfLatestToast())

        login.passwordEdit.setText("secret123")
        login.loginBtn.performClick()
        waitFor { login.isFinishing }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // OPEN_PROFILE makes MainActivity open on the profile, where the stored display name is
        // read back below.
        assertTrue(next.getBooleanExtra("OPEN_PROFILE", false))
        assertEquals("سارا احمدی", TokenManager(app).username)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals("سارا احمدی", main.findViewById<TextView>(R.id.txtUsername).text.toString())
    }

    @Test
    fun unauthorizedAnswerSignsOut() {
        // The server has never issued this token, so it answers 401. By the time execute returns,
        // the client has cleared the stored token and started LoginActivity on its own.
        TokenManager(app).saveToken("expired-token")
        val response = RetrofitClient.getInstance(app).getMyBooks().execute()
        assertEquals(401, response.code())
        assertNull(TokenManager(app).token)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
