/*
 * Hosts the app's four main screens as fragments in one container and switches between them from
 * the bottom navigation bar by hiding and showing them, not recreating them. onCreate styles the
 * system bars, puts a crash logger in front of the existing uncaught-exception handler, adds every
 * fragment on a fresh start and records the visible one in activeFragment, which showFragment
 * reads and updates. The store item instead asks the server through RetrofitClient for a browser
 * login address and opens it externally, falling back to a fixed store address. Update checks run
 * at creation and on every resume.
 */
package com.qualavo.app

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView

    /**
     * New instances are created with every activity, but after recreation the fragment manager
     * holds the restored ones, so lookups by tag take priority over these properties.
     */
    val myBooksFragment = MyBooksFragment()
    val profileFragment = ProfileFragment()
    val podcastFragment = PodcastFragment()
    val courseFragment = CourseFragment()

    /**
     * Must name the fragment currently shown, because showFragment does nothing when asked for
     * this same fragment.
     */
    private var activeFragment: Fragment = myBooksFragment

    private fun myLog(text: String) {
        FileLogger.log(this, "APP_DEBUG", text)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Captured before the new handler is installed so the crash can still be passed on after
        // logging; reading it later would return the logging handler itself.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        WindowCompat.setDecorFitsSystemWindows(window, true)
        val color = getColor(R.color.background)
        window.statusBarColor = color
        window.navigationBarColor = color

        // Light system bar icons unless the device is in night mode
        val isLight = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) !=
                Configuration.UI_MODE_NIGHT_YES
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = isLight
            isAppearanceLightNavigationBars = isLight
        }

        // Log crashes to file, then hand them on to the previous handler
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            FileLogger.log(applicationContext, "CRASH", throwable.stackTraceToString())
            defaultHandler?.uncaughtException(thread, throwable)
        }

        setContentView(R.layout.activity_main)

        val rootScreenContainer = findViewById<View>(R.id.fragment_container)
        if (rootScreenContainer != null) {
            // Keep the container's content below the status bar
            ViewCompat.setOnApplyWindowInsetsListener(rootScreenContainer) { v, insets ->
                val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                v.setPadding(v.paddingLeft, statusBarHeight, v.paddingRight, v.paddingBottom)
                insets
            }
        }

        val openProfile = intent.getBooleanExtra("OPEN_PROFILE", false)

        // Fragments are only added on a fresh start; after recreation the manager restores them
        // itself, and adding again would put duplicates in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {

                add(R.id.fragment_container, myBooksFragment, "MYBOOKS")
                add(R.id.fragment_container, podcastFragment, "PODCAST")
                hide(podcastFragment)
                add(R.id.fragment_container, courseFragment, "COURSE")
                hide(courseFragment)
                // Profile is added last and exactly one of MyBooks or Profile is then hidden, so
                // one fragment stays visible: with OPEN_PROFILE true, Profile shows and MyBooks is
                // hidden.
                add(R.id.fragment_container, profileFragment, "PROFILE")

                if (openProfile) {
                    hide(myBooksFragment)
                    activeFragment = profileFragment
                } else {
                    hide(profileFragment)
                    activeFragment = myBooksFragment
                }

                commit()
            }
        } else {
            // After recreation the active fragment is the one the manager restored as shown, so
            // the last tab stays active, falling back to the property if none is shown.
            activeFragment = supportFragmentManager.fragments.firstOrNull { !it.isHidden } ?: myBooksFragment
        }

        // Without a navigation view in the layout, onCreate returns here and both the listener and
        // the update check are skipped.
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_navigation) ?: return

        // Set before the listener is attached, so this first selection does not call showFragment.
        bottomNav.selectedItemId = if (openProfile) R.id.nav_profile else R.id.nav_my_books
        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_my_books  -> showFragment("MYBOOKS", myBooksFragment)
                R.id.nav_profile   -> showFragment("PROFILE", profileFragment)
                R.id.nav_course   -> showFragment("COURSE", courseFragment)
                R.id.nav_podcast   -> showFragment("PODCAST", podcastFragment)
                // The store opens outside the app, so the item of the screen still shown stays
                // selected.
                R.id.nav_store     -> { openStore(); return@setOnItemSelectedListener false }
                else               -> return@setOnItemSelectedListener false
            }
            true
        }

        UpdateManager.checkAndPrompt(this, false)
    }

    override fun onResume() {
        super.onResume()
        UpdateManager.onResume(this)
    }

    private fun openStore() {
        val request = BrowserLoginRequest("https://store.example/")

        // Runs asynchronously; the callbacks arrive later, when the activity may already be
        // closing.
        RetrofitClient.getInstance(this).browserLogin(request).enqueue(object : Callback<BrowserLoginResponse> {
            override fun onResponse(call: Call<BrowserLoginResponse>, response: Response<BrowserLoginResponse>) {
                // Starting another activity from one that is finishing is skipped.
                if (isFinishing) {
                    return
                }

                if (response.isSuccessful) {
                    val body = response.body()

                    val urlToOpen = body?.url

                    // A missing body, a null address or an empty one all fall back to the fixed
                    // store address, as do error statuses and network failures below.
                    if (!urlToOpen.isNullOrEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen))
                        startActivity(intent)
                    } else {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/")))
                    }
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/")))
                }
            }

            override fun onFailure(call: Call<BrowserLoginResponse>, t: Throwable) {
                if (isFinishing) {
                    return
                }

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/")))
            }
        })
    }

    /**
     * replace swaps every fragment in the container for this one, unlike the hide and show used
     * elsewhere, and leaves activeFragment untouched; exceptions are only logged.
     */
    private fun replaceFragment(fragment: Fragment) {
        try {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, fragment)
                commit()
            }
        } catch (e: Exception) {
            myLog("خطای کرش در replace: ${e.message}")
        }
    }

    private fun showFragment(tag: String, fragment: Fragment) {
        // Prefers the instance the manager holds under this tag, since after recreation the
        // property instance may not be the one attached.
        val fragmentToShow = supportFragmentManager.findFragmentByTag(tag) ?: fragment

        if (fragmentToShow == activeFragment) return

        supportFragmentManager.beginTransaction().apply {
            // Hides every fragment the manager holds, not just the active one, so no two screens
            // stay visible together.
            supportFragmentManager.fragments.forEach { hide(it) }
            if (!fragmentToShow.isAdded) {
                add(R.id.fragment_container, fragmentToShow, tag)
            }
            show(fragmentToShow)
            commit()
        }

        // Updated at once even though commit applies the transaction later.
        activeFragment = fragmentToShow
    }
}
