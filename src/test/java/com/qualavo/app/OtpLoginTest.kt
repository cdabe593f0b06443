/*
 * Checks sign-in by SMS code in two ways: the phone-number helpers on their own, and one
 * LoginActivity taken through a whole request-and-verify round. The round must run in this order
 * on one screen. The disabled request button and the running timer come from the earlier accepted
 * request, and the last step needs the countdown to have run out. Background calls are awaited
 * with waitFor, while the countdown moves only as the test idles the main looper.
 */
package com.qualavo.app

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OtpLoginTest : AppTestBase() {

    @Test
    fun phoneNumberRules() {
        // Persian digits here and Arabic-Indic digits below both come out as ASCII digits.
        assertEquals("09121234567", PhoneNumberUtils.normalize("۰۹۱۲۱۲۳۴۵۶۷"))
        assertEquals("09121234567", PhoneNumberUtils.normalize("٠٩١٢١٢٣٤٥٦٧"))
        // The +98 and 0098 country prefixes become a single leading 0, so +989121234567 gives
        // 09121234567.
        assertEquals("09121234567", PhoneNumberUtils.normalize("+989121234567"))
        assertEquals("09121234567", PhoneNumberUtils.normalize("00989121234567"))
        // Text that is not a number passes through, yet its Persian digits are still converted, so
        // user۱۲ gives user12.
        assertEquals("reader", PhoneNumberUtils.normalize("reader"))
        assertEquals("user12", PhoneNumberUtils.normalize("user۱۲"))
        // Only the 11-digit form starting with 09 is valid. Ten digits, a missing 0 or a +98
        // prefix all fail, so validation does not normalize on its own.
        assertTrue(PhoneNumberUtils.isValidMobile("09121234567"))
        assertFalse(PhoneNumberUtils.isValidMobile("0912123456"))
        assertFalse(PhoneNumberUtils.isValidMobile("9121234567"))
        assertFalse(PhoneNumberUtils.isValidMobile("+989121234567"))
        // Only digits change; letters, spaces and the dash stay as they are.
        assertEquals("code 123-x", PhoneNumberUtils.convertDigitsToEnglish("code ۱۲۳-x"))
    }

    @Test
    fun requestAndVerifySmsCode() {
        startSite()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val mobile = login.findViewById<EditText>(R.id.mobileEdit)
        val request = login.findViewById<Button>(R.id.btnRequestOtp)
        // Four digits fail validation, so this click ends at the toast.
        mobile.setText("0912")
        request.performClick()
        assertEquals("لطفاً شماره موبایل معتبر (مثلاً 09121234567) را وارد کنید", ShadowToast.getTextOfLatestToast())

        // Spaces and the +98 prefix are removed before validation, so this number is accepted and
        // the code box appears once the request returns.
        mobile.setText("+98 912 123 4567")
        request.performClick()
        val codeBox = login.findViewById<View>(R.id.llOtpCodeContainer)
        waitFor { codeBox.visibility == View.VISIBLE }
        // The request button stays disabled while the countdown runs, and after five seconds of
        // looper time the timer label shows the seconds left.
        assertFalse(request.isEnabled)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(login.findViewById<TextView>(R.id.txtTimer).text.contains("ثانیه"))

        val verify = login.findViewById<Button>(R.id.btnVerifyOtp)
        // An empty code field is rejected at once with a toast, with no wait needed.
        verify.performClick()
        assertEquals("لطفاً کد تایید را وارد کنید", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.otpCodeEdit).setText("000000x")
        verify.performClick()
        // The wait ends when verify is enabled again, which is when the rejection of the wrong
        // code has been shown.
        waitFor { verify.isEnabled }
        assertEquals("کد وارد شده صحیح نیست", ShadowToast.getTextOfLatestToast())

        // The mobile field is emptied, yet the right code still succeeds, so verification does not
        // read the field again.
        mobile.setText("")
        login.findViewById<EditText>(R.id.otpCodeEdit).setText(lastOtp("09121234567"))
        verify.performClick()
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("سارا احمدی", TokenManager(app).username)

        // Five plus sixty seconds of looper time outlasts the countdown, so the request button is
        // enabled again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertTrue(request.isEnabled)
    }
}
