/*
 * Drives the sign-in screen, which offers two ways to get an auth token: a username/password form
 * and an SMS one-time code form, switched by two tabs. onCreate skips the screen and opens
 * MainActivity if TokenManager already holds a token; otherwise it binds the views and wires
 * listeners through the setup methods. Each network action first checks connectivity, then sends
 * an asynchronous Retrofit call, and on success stores the token and display name through
 * TokenManager before opening MainActivity with a cleared back stack. The OTP flow has a required
 * order: requestOtpCode reveals the code field and starts a 60-second resend lock, and
 * verifyOtpCode then sends the mobile number with the code.
 */
package com.qualavo.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    lateinit var usernameEdit: EditText
    lateinit var passwordEdit: EditText
    lateinit var loginBtn: Button

    private lateinit var loginTabLayout: TabLayout
    private lateinit var llPasswordLogin: LinearLayout
    private lateinit var llOtpLogin: LinearLayout

    private lateinit var mobileEdit: EditText
    private lateinit var btnRequestOtp: Button
    private lateinit var llOtpCodeContainer: LinearLayout
    private lateinit var otpCodeEdit: EditText
    private lateinit var txtTimer: TextView
    private lateinit var btnVerifyOtp: Button

    /**
     * Mobile number of the last OTP request that passed validation; verifyOtpCode falls back to it
     * when the mobile field has been emptied.
     */
    private var lastRequestedMobile: String = ""
    /**
     * Holds the running resend timer so a new request can cancel the old one and onDestroy can
     * stop it.
     */
    private var countDownTimer: CountDownTimer? = null

    fun isLoggedIn(): Boolean {
        return !TokenManager(this).getToken().isNullOrEmpty()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a null token skips the form here; any stored value, even an empty one, counts as
        // signed in.
        val tokenManager = TokenManager(this)
        if (tokenManager.getToken() != null) {
            // finish() plus return keeps this activity out of the back stack and avoids inflating
            // a layout that would never be shown.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_login)
        // Every lateinit view is bound before any setup method runs, because the listeners read
        // these fields; if a view is missing, onCreate returns early and no listener is attached.
        llPasswordLogin = findViewById<LinearLayout>(R.id.llPasswordLogin) ?: return
        llOtpLogin = findViewById<LinearLayout>(R.id.llOtpLogin) ?: return
        loginTabLayout = findViewById<com.google.android.material.tabs.TabLayout>(R.id.loginTabLayout) ?: return
        usernameEdit = findViewById<EditText>(R.id.usernameEdit) ?: return
        passwordEdit = findViewById<EditText>(R.id.passwordEdit) ?: return
        loginBtn = findViewById<Button>(R.id.loginBtn) ?: return

        val showPassBtn = findViewById<ImageView>(R.id.showPassBtn) ?: return

        mobileEdit = findViewById<EditText>(R.id.mobileEdit) ?: return
        btnRequestOtp = findViewById<Button>(R.id.btnRequestOtp) ?: return
        llOtpCodeContainer = findViewById<LinearLayout>(R.id.llOtpCodeContainer) ?: return
        otpCodeEdit = findViewById<EditText>(R.id.otpCodeEdit) ?: return
        txtTimer = findViewById<TextView>(R.id.txtTimer) ?: return
        btnVerifyOtp = findViewById<Button>(R.id.btnVerifyOtp) ?: return

        setupTabs()
        setupPasswordLogin(showPassBtn)
        setupOtpLogin()
        setupRegisterAndForgot()
    }

    fun handlePasswordLoginClick(view: View) {
        loginUser()
    }

    fun openRegisterPage(view: View) {
        val url = "https://portal.example/sigin/?redirect_to=https%3A%2F%2Fportal.example%2Fmy-account%2F#"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun handleRequestOtpClick(view: View) {
        requestOtpCode()
    }

    fun handleVerifyOtpClick(view: View) {
        verifyOtpCode()
    }

    /**
     * isPasswordVisible starts false, so the first click switches to the visible-password input
     * type and shows the close icon, then flips the flag to true; the next click reverses both.
     */
    fun togglePasswordVisibility(isPasswordVisible: Ref.BooleanRef, showPassBtn: ImageView, view: View) {
        if (isPasswordVisible.element) {
            passwordEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            showPassBtn.setImageResource(android.R.drawable.ic_menu_view)
        } else {
            passwordEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            showPassBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        }
        isPasswordVisible.element = !isPasswordVisible.element
        // Changing inputType can move the cursor, so it is put back after the last character.
        passwordEdit.setSelection(passwordEdit.text.length)
    }

    fun openForgotPasswordPage(view: View) {
        val url = "https://portal.example/sigin/?redirect_to=https%3A%2F%2Fportal.example%2Fmy-account%2F"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Requires an active network that reports the internet capability; a null network or null
     * capabilities counts as offline.
     */
    private fun isInternetAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun loginUser() {
        if (!isInternetAvailable()) {
            Toast.makeText(this, "به اینترنت وصل نیستید", Toast.LENGTH_LONG).show()
            return
        }

        val rawUsername = usernameEdit.text.toString().trim()
        // The same normalisation used for the OTP mobile number is applied to the username before
        // the empty check.
        val username = PhoneNumberUtils.normalize(rawUsername)
        val password = passwordEdit.text.toString().trim()

        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "لطفاً نام کاربری و رمز عبور را وارد کنید", Toast.LENGTH_SHORT).show()
            return
        }

        val request = LoginRequest(username, password)

        RetrofitClient.getInstance(this).login(request).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                // The callback can arrive after the user has left, so no UI is touched once the
                // activity is finishing.
                if (isFinishing) return

                // An HTTP error status is always shown as wrong credentials; a success status with
                // no body or an empty token gets the separate data-error message.
                if (response.isSuccessful) {
                    val loginResponse = response.body()
                    val token = loginResponse?.token
                    if (!token.isNullOrEmpty()) {
                        val tokenManager = TokenManager(this@LoginActivity)
                        tokenManager.saveToken(token)

                        // Falls back to a fixed placeholder name when the server sends no display
                        // name.
                        val displayName = loginResponse?.user_display_name ?: "کاربر"
                        tokenManager.saveUsername(displayName)

                        val intent = Intent(this@LoginActivity, MainActivity::class.java)
                        intent.putExtra("OPEN_PROFILE", true)
                        // NEW_TASK with CLEAR_TASK removes this login screen from the stack, so
                        // Back from MainActivity does not return here.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        Toast.makeText(this@LoginActivity, "خطا در دریافت اطلاعات کاربر", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this@LoginActivity, "رمز یا نام کاربری اشتباه است", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                if (!isFinishing) {
                    Toast.makeText(this@LoginActivity, "خطای اتصال به سرور", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Prefers the JSON "message" field, then "code", otherwise the default; for example
     * {"code":"expired"} yields "expired", while a non-JSON or blank body yields defaultMessage.
     */
    private fun parseErrorMessage(errorBody: String?, defaultMessage: String): String {
        if (errorBody.isNullOrBlank()) return defaultMessage
        return try {
            val jsonObj = JSONObject(errorBody)
            if (jsonObj.has("message") && !jsonObj.isNull("message")) {
                jsonObj.getString("message")
            } else if (jsonObj.has("code") && !jsonObj.isNull("code")) {
                jsonObj.getString("code")
            } else {
                defaultMessage
            }
        } catch (_: Exception) {
            defaultMessage
        }
    }

    private fun requestOtpCode() {
        if (!isInternetAvailable()) {
            Toast.makeText(this, "به اینترنت وصل نیستید", Toast.LENGTH_LONG).show()
            return
        }

        val rawMobile = mobileEdit.text.toString().trim()
        val mobile = PhoneNumberUtils.normalize(rawMobile)

        if (!PhoneNumberUtils.isValidMobile(mobile)) {
            Toast.makeText(this, "لطفاً شماره موبایل معتبر (مثلاً 09121234567) را وارد کنید", Toast.LENGTH_LONG).show()
            return
        }

        // Stored before the call is sent, so verification can reuse it even if the request later
        // fails.
        lastRequestedMobile = mobile
        // Disabled at once to block duplicate requests while the call is in flight; every failure
        // path below re-enables it, and on success the countdown keeps it disabled.
        btnRequestOtp.isEnabled = false

        val request = OtpRequest(mobile)

        RetrofitClient.getInstance(this).requestOtp(request).enqueue(object : Callback<OtpRequestResponse> {
            override fun onResponse(call: Call<OtpRequestResponse>, response: Response<OtpRequestResponse>) {
                if (isFinishing) return

                val otpResponse = response.body()
                // Success needs a 2xx status, a parsed body and its own success flag; otherwise
                // the error body is parsed for a server message.
                if (response.isSuccessful && otpResponse != null && otpResponse.success) {
                    val message = otpResponse.message ?: "کد تایید ارسال شد."
                    Toast.makeText(this@LoginActivity, message, Toast.LENGTH_SHORT).show()

                    llOtpCodeContainer.visibility = View.VISIBLE
                    startCountDownTimer()
                } else {
                    btnRequestOtp.isEnabled = true
                    // errorBody().string() reads the body stream, so it is read once here and
                    // passed on as a String.
                    val errorBody = response.errorBody()?.string()
                    val cleanError = parseErrorMessage(errorBody, "خطا در ارسال کد تایید")
                    Toast.makeText(this@LoginActivity, cleanError, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<OtpRequestResponse>, t: Throwable) {
                if (!isFinishing) {
                    btnRequestOtp.isEnabled = true
                    Toast.makeText(this@LoginActivity, "خطای اتصال به سرور", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun setupOtpLogin() {
        btnRequestOtp.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: View) {
                handleRequestOtpClick(v)
            }
        })
        btnVerifyOtp.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: View) {
                handleVerifyOtpClick(v)
            }
        })
    }

    private fun setupPasswordLogin(showPassBtn: ImageView) {
        loginBtn.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: View) {
                handlePasswordLoginClick(v)
            }
        })

        // A mutable boolean box captured by the click listener, so the visibility state lasts
        // between clicks without a field.
        val isPasswordVisible = Ref.BooleanRef()
        showPassBtn.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: View) {
                togglePasswordVisibility(isPasswordVisible, showPassBtn, v)
            }
        })
    }

    private fun setupRegisterAndForgot() {
        val forgotBtn = findViewById<TextView>(R.id.forgotPasswordText) ?: return
        forgotBtn.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: View) {
                openForgotPasswordPage(v)
            }
        })

        val registerText = findViewById<TextView>(R.id.registerText) ?: return
        val text = "تاکنون عضو این وب سایت نبودید؟ ثبت نام"
        val spannable = SpannableString(text)
        // The range 0 to 38 is the full length of the text above; if the text changes, this end
        // index must change too or setSpan will throw.
        spannable.setSpan(
            ForegroundColorSpan(android.graphics.Color.BLACK),
            0,
            38,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The sign-up words alone get blue and underline, from their start index to the end of the
        // string; if they are not found, only the black span applies.
        val registerStart = text.indexOf("ثبت نام")
        if (registerStart != -1) {
            spannable.setSpan(
                ForegroundColorSpan(android.graphics.Color.parseColor("#007BFF")),
                registerStart,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                UnderlineSpan(),
                registerStart,
                text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        registerText.setText(spannable)
        // The whole TextView is clickable, not only the underlined words.
        registerText.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: View) {
                openRegisterPage(v)
            }
        })
    }

    private fun setupTabs() {
        // The first added tab becomes selected, but the listener is only attached afterwards, so
        // the initial OTP/password panel visibility comes from the layout rather than from
        // onTabSelected.
        val tab1 = loginTabLayout.newTab()
        tab1.setText("ورود با کد پیامکی")
        loginTabLayout.addTab(tab1)

        val tab2 = loginTabLayout.newTab()
        tab2.setText("ورود با رمز عبور")
        loginTabLayout.addTab(tab2)

        loginTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tab 0 shows the SMS code login, any other tab the password login
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 0) {
                    llOtpLogin.visibility = View.VISIBLE
                    llPasswordLogin.visibility = View.GONE
                } else {
                    llOtpLogin.visibility = View.GONE
                    llPasswordLogin.visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    private fun startCountDownTimer() {
        // Cancelling first means a repeated request restarts the countdown instead of running two
        // timers that both update txtTimer.
        countDownTimer?.cancel()
        btnRequestOtp.isEnabled = false

        // 60 seconds with one-second ticks; integer division turns, for example, 59,987 ms
        // remaining into 59 on the label.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                txtTimer.text = "ارسال مجدد کد تا $seconds ثانیه دیگر"
            }

            // Only when the timer finishes are resending and the button enabled again, with the
            // button text changed to the resend label.
            override fun onFinish() {
                txtTimer.text = ""
                btnRequestOtp.isEnabled = true
                btnRequestOtp.text = "ارسال مجدد کد"
            }
        }.start()
    }

    private fun verifyOtpCode() {
        if (!isInternetAvailable()) {
            Toast.makeText(this, "به اینترنت وصل نیستید", Toast.LENGTH_LONG).show()
            return
        }

        // A non-empty mobile field wins; if it has been cleared, the number from the last OTP
        // request is used instead.
        val mobile = mobileEdit.text.toString().trim().let {
            if (it.isNotEmpty()) PhoneNumberUtils.normalize(it) else lastRequestedMobile
        }

        // The entered code has its digits converted to English digits, like the mobile number,
        // before it is checked and sent.
        val otpCode = PhoneNumberUtils.convertDigitsToEnglish(otpCodeEdit.text.toString().trim())

        // The empty check covers the case where the field was cleared and no request ever stored a
        // number.
        if (mobile.isEmpty() || !PhoneNumberUtils.isValidMobile(mobile)) {
            Toast.makeText(this, "لطفاً شماره موبایل معتبر را وارد کنید", Toast.LENGTH_SHORT).show()
            return
        }

        if (otpCode.isEmpty()) {
            Toast.makeText(this, "لطفاً کد تایید را وارد کنید", Toast.LENGTH_SHORT).show()
            return
        }

        // Stays disabled while the call is in flight and is re-enabled on every path except the
        // successful one, which leaves the screen.
        btnVerifyOtp.isEnabled = false
        val request = OtpVerifyRequest(mobile, otpCode)

        RetrofitClient.getInstance(this).verifyOtp(request).enqueue(object : Callback<OtpVerifyResponse> {
            override fun onResponse(call: Call<OtpVerifyResponse>, response: Response<OtpVerifyResponse>) {
                if (isFinishing) return

                val verifyResponse = response.body()
                if (response.isSuccessful && verifyResponse != null && verifyResponse.success) {
                    val token = verifyResponse.token
                    // The mobile number becomes the saved display name when the server sends none.
                    val displayName = verifyResponse.userDisplay ?: mobile

                    if (!token.isNullOrEmpty()) {
                        val tokenManager = TokenManager(this@LoginActivity)
                        tokenManager.saveToken(token)
                        tokenManager.saveUsername(displayName)

                        Toast.makeText(this@LoginActivity, "ورود با موفقیت انجام شد", Toast.LENGTH_SHORT).show()

                        val intent = Intent(this@LoginActivity, MainActivity::class.java)
                        intent.putExtra("OPEN_PROFILE", true)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        finish()
                    } else {
                        btnVerifyOtp.isEnabled = true
                        Toast.makeText(this@LoginActivity, "خطا در دریافت توکن احراز هویت", Toast.LENGTH_LONG).show()
                    }
                } else {
                    btnVerifyOtp.isEnabled = true
                    val errorBody = response.errorBody()?.string()
                    // The default text is shown unless the error body has a JSON message or code.
                    val cleanError = parseErrorMessage(errorBody, "کد تایید نادرست یا منقضی شده است")
                    Toast.makeText(this@LoginActivity, cleanError, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<OtpVerifyResponse>, t: Throwable) {
                if (!isFinishing) {
                    btnVerifyOtp.isEnabled = true
                    Toast.makeText(this@LoginActivity, "خطای اتصال به سرور", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks from updating txtTimer and btnRequestOtp after the activity is gone.
        countDownTimer?.cancel()
    }
}
