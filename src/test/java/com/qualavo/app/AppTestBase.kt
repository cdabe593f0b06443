package com.qualavo.app

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import com.qualavo.app.db.AppDatabase
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.BookstoreServer
import stubs.DeviceStandIns
import java.io.File

/** Puts each test on a fresh app: device stand-ins installed, online, the app's singletons reset. */
abstract class AppTestBase {
    lateinit var app: Application

    @Before
    fun setUpApp() {
        app = RuntimeEnvironment.getApplication()
        DeviceStandIns.install(app)
        resetStatic(RetrofitClient::class.java, "retrofitInstance")
        resetStatic(AppDatabase::class.java, "INSTANCE")
        // The factory keeps the first Application it saw; a phone has only one, each test its own.
        resetStatic(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance")
        resetStatic(UpdateManager::class.java, "isUpdateDialogShown", false)
        resetStatic(UpdateManager::class.java, "downloadId", -1L)
        resetStatic(UpdateManager::class.java, "pendingApkFile")
    }

    /** Signs in as the replacement's user "reader" the way LoginActivity does and keeps the token. */
    fun signIn() {
        startSite()
        val reply = RetrofitClient.getInstance(app).login(LoginRequest("reader", "secret123")).execute().body()!!
        TokenManager(app).saveToken(reply.token)
        TokenManager(app).saveUsername(reply.user_display_name)
    }

    private fun resetStatic(owner: Class<*>, name: String, value: Any? = null) =
        owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    /** Runs the main looper until [done] holds, letting background threads (network, IO) finish. */
    fun waitFor(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    companion object {
        private val base = File(System.getProperty("user.dir"))
        val serverLog = File(base, "target/stub-server.log")

        /** Starts the site replacement (stubs/) in its own process unless it already listens. */
        fun startSite() = BookstoreServer.ensureRunning(base, serverLog)

        /** The last code the replacement "sent" to [mobile], read from its log. */
        fun lastOtp(mobile: String): String =
            Regex("OTP $mobile (\\d{6})").findAll(serverLog.readText()).last().groupValues[1]
    }
}
