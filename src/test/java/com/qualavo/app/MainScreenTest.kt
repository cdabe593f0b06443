/*
 * Checks MainActivity's bottom navigation. Each tab leaves exactly one fragment unhidden, found by
 * its tag. The store item opens the store in the browser, with login_as when signed in and without
 * it otherwise. Recreating the activity keeps the selected tab. The crash handler the activity
 * installs writes a CRASH line to the log file and then passes the exception on.
 */
package com.qualavo.app

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTestBase() {

    /**
     * Tab fragments stay in the manager and are hidden rather than removed, so the tab on screen
     * is the only unhidden one.
     */
    private fun visibleTags(main: MainActivity) =
        main.supportFragmentManager.fragments.filter { !it.isHidden }.map { it.tag }

    @Test
    fun tabsShowOneScreenAndStoreOpensBrowserLogin() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The screen starts on My Books.
        assertEquals(listOf("MYBOOKS"), visibleTags(main))
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        for ((item, tag) in listOf(R.id.nav_course to "COURSE", R.id.nav_podcast to "PODCAST",
                R.id.nav_profile to "PROFILE", R.id.nav_my_books to "MYBOOKS")) {
            // The loop ends on My Books, which checks that returning to the first tab works too.
            nav.selectedItemId = item
            waitFor { visibleTags(main) == listOf(tag) }
        }

        nav.selectedItemId = R.id.nav_store
        waitFor { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("https://store.example/?login_as=reader", shadowOf(main).nextStartedActivity.dataString)

        // Re-created (e.g. rotated) on the Podcasts tab: that tab stays shown and active.
        nav.selectedItemId = R.id.nav_podcast
        waitFor { visibleTags(main) == listOf("PODCAST") }
        controller.recreate()
        val recreated = controller.get()
        // Four fragments after recreate means the restored ones were reused, not added again
        // beside new ones.
        assertEquals(4, recreated.supportFragmentManager.fragments.size)
        assertEquals(listOf("PODCAST"), visibleTags(recreated))
        val recreatedNav = recreated.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(R.id.nav_podcast, recreatedNav.selectedItemId)
        recreatedNav.selectedItemId = R.id.nav_my_books
        waitFor { visibleTags(recreated) == listOf("MYBOOKS") }
    }

    @Test
    fun storeFallsBackWithoutSignIn() {
        // The site is running but no one is signed in, so the store URL carries no login_as.
        startSite()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_store
        waitFor { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("https://store.example/", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun uncaughtCrashIsLoggedThenHandedOn() {
        var handedOn: Throwable? = null
        // Set before the activity is built, so the handler MainActivity installs receives crashes
        // after it and can pass them on to this one.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val crash = IllegalStateException("boom in reader")
        // Calls the installed default handler directly, so no thread has to crash.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        val log = File(app.filesDir, Config.LOG_FILE_NAME).readText()
        assertTrue(log.contains("[CRASH]") && log.contains("boom in reader"))
        // The same Throwable must reach the earlier handler.
        assertSame(crash, handedOn)
    }
}
