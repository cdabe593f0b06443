/*
 * Checks that the Courses and Podcasts tabs list the signed-in user's items, that tapping an item
 * opens its page in the browser with a login_as parameter, and how ContentItem builds image and
 * page links. tapFirstItem selects the tab, waits until the tab's list holds the expected count
 * and is shown, lays the list out so a row exists, clicks the first row and returns the data of
 * the ACTION_VIEW intent that was started.
 */
package com.qualavo.app

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentTabsTest : AppTestBase() {

    private fun tapFirstItem(main: MainActivity, tab: Int, fragment: Fragment, count: Int): String {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = tab
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerContent)
        // isShown is checked as well as the count, so the row is tapped only once the selected
        // tab's fragment is visible.
        waitFor { (list.adapter?.itemCount ?: 0) == count && list.isShown }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        // nextStartedActivity removes the intent it returns, so the second tab's call does not see
        // the first tab's intent.
        return shadowOf(main).nextStartedActivity.dataString!!
    }

    @Test
    fun coursesAndPodcastsAreListedAndOpenThroughBrowserLogin() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("https://books.example/course/reading/?login_as=reader",
            tapFirstItem(main, R.id.nav_course, main.courseFragment, 2))
        assertEquals("https://bookstore.example/podcast/reader/?login_as=reader",
            tapFirstItem(main, R.id.nav_podcast, main.podcastFragment, 1))
    }

    @Test
    fun contentLinkRules() {
        // image wins over cover, and a relative path is placed under the site base.
        assertEquals("https://books.example/covers/a.jpg", ContentItem(image = "covers/a.jpg", cover = "covers/b.jpg").imageUrl())
        // A blank image falls back to cover; the leading slash does not double the separator.
        assertEquals("https://books.example/covers/b.jpg", ContentItem(image = " ", cover = "/covers/b.jpg").imageUrl())
        // An http link comes back as https.
        assertEquals("https://cdn.example/c.jpg", ContentItem(image = "http://cdn.example/c.jpg").imageUrl())
        // With no usable image or cover, the result is empty.
        assertEquals("", ContentItem(image = "", cover = null).imageUrl())
        assertEquals("https://site.example/p", ContentItem(url = "https://site.example/p", link = "/l").pageUrl())
        // A blank url falls back to link before permalink.
        assertEquals("https://books.example/l", ContentItem(url = "", link = "/l", permalink = "p").pageUrl())
        assertEquals("https://site.example/perma", ContentItem(link = " ", permalink = "http://site.example/perma").pageUrl())
        // With no link fields at all, pageUrl returns an empty string.
        assertEquals("", ContentItem().pageUrl())
    }
}
