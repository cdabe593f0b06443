/*
 * Tests the My Books list and the fetching code behind it. The screen tests use the local site
 * through signIn or startSite. fetchingRules drives PurchasedContentFetcher with Retrofit mock
 * Calls and an ApiService built as a Proxy, so paging, duplicates and failures can be set up call
 * by call. contentTypeRules checks how ContentTypeFilter sorts items into books, courses and
 * podcasts.
 */
package com.qualavo.app

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import retrofit2.Call
import retrofit2.Response
import retrofit2.mock.Calls
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class MyBooksTest : AppTestBase() {

    @Test
    fun purchasedBooksAreListedAndStored() {
        signIn()
        // An encrypted file already on disk makes book 103 count as downloaded, as the stored rows
        // below show.
        File(app.getExternalFilesDir(null), "book_103.enc").writeText("x")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerMyBooks)
        waitFor { (list.adapter?.itemCount ?: 0) == 3 }
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        // Titles are read in row order, newest id first (103, 102, 101).
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.bookTitle).text.toString() }
        assertEquals(listOf("پنج فصل", "نسخه‌ای که گم شد", "باغ‌های سه‌گانه"), titles)
        val stored = runBlocking { BooksRepository(app).getBooksFlow().first() }
        assertEquals(listOf(103 to true, 102 to false, 101 to false), stored.map { it.id to it.isDownloaded })
        // The cover is stored as a full link, not the path the site returned.
        assertEquals("https://books.example/covers/101.png", stored.last().cover)
    }

    @Test
    fun logoReplyAfterLeavingIsIgnored() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Counts the site log's browser-login entries before the tap; split gives one more piece
        // than there are entries.
        val asked = serverLog.readText().split("browser-login").size
        controller.get().findViewById<View>(R.id.imgLogo).performClick()
        // The activity is destroyed before the browser-login reply can arrive.
        controller.pause().stop().destroy()
        waitFor { serverLog.readText().split("browser-login").size > asked }
        // About a second of looper runs lets the late reply be handled; the destroyed activity
        // must start nothing.
        repeat(50) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun guestSeesLoginPrompt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.findViewById<View>(R.id.loginRequiredLayout).visibility == View.VISIBLE }
        main.findViewById<Button>(R.id.btnGoLogin).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedFetchWithNothingStoredIsAnError() {
        startSite()
        // A token the site does not accept, with nothing stored locally, must end in the error
        // state.
        TokenManager(app).saveToken("not-a-session")
        val model = MyBooksViewModel(app)
        waitFor { model.uiState.value is MyBooksUiState.Error }
        assertEquals("خطا در دریافت کتاب‌ها", (model.uiState.value as MyBooksUiState.Error).message)
    }

    /**
     * Each id becomes a ContentItem with every other field left at its default.
     */
    private fun page(vararg ids: Int): Call<List<ContentItem>> = Calls.response(ids.map { ContentItem(id = it) })

    /**
     * An HTTP 500 with an empty body.
     */
    private fun failed(): Call<List<ContentItem>> = Calls.response(Response.error(500, "".toResponseBody()))

    @Test
    fun fetchingRules() {
        // A failure on the very first page throws instead of returning nothing.
        assertThrows(Exception::class.java) { PurchasedContentFetcher.fetchAll { _, _ -> failed() } }
        val full = IntArray(100) { it + 1 }
        val pagesAsked = mutableListOf<Int>()
        // A full page of 100 asks for the next one, and page 2 has only 2 items, so paging stops
        // there. Id 5 repeats, so 100 + 2 gives 101 items.
        val two = PurchasedContentFetcher.fetchAll { page, perPage ->
            pagesAsked += page
            assertEquals(100, perPage)
            if (page == 1) page(*full) else if (page == 2) page(5, 101) else failed()
        }
        assertEquals(listOf(1, 2), pagesAsked)
        assertEquals(101, two.size)
        // A failure on a later page keeps the 100 items already fetched instead of throwing.
        val stopped = PurchasedContentFetcher.fetchAll { page, _ -> if (page == 1) page(*full) else failed() }
        assertEquals(100, stopped.size)

        // Book 7 and course 7 merge into one item that keeps the book's title "b", course 8 gets
        // an empty title, and the failed podcasts call is skipped.
        val merged = runBlocking {
            PurchasedContentFetcher.fetchEverything(api(books = { Calls.response(listOf(MyBook(id = 7, title = "b"))) },
                courses = { page(7, 8) }, podcasts = { failed() }))
        }
        assertEquals(listOf(7 to "b", 8 to ""), merged.map { it.id to it.title })
        // A failed books call makes fetchEverything throw, even though courses and podcasts also
        // fail.
        assertThrows(Exception::class.java) {
            runBlocking { PurchasedContentFetcher.fetchEverything(api({ Calls.response(Response.error(500, "".toResponseBody())) }, { failed() }, { failed() })) }
        }
    }

    private fun api(books: () -> Call<List<MyBook>>, courses: () -> Call<List<ContentItem>>,
                    podcasts: () -> Call<List<ContentItem>>): ApiService =
        Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, method, _ ->
            when (method.name) {
                "getMyBooks" -> books()
                "getMyCourses" -> courses()
                else -> podcasts()
            }
        } as ApiService

    @Test
    fun contentTypeRules() {
        // Items 2 and 3 count as books through "ebook" and a file, and item 4 matches no tab. Item
        // 6 has both course and podcast words, and podcast wins. Item 7 has a file but is still a
        // podcast, and case is ignored.
        val items = listOf(
            ContentItem(id = 1, type = "book"), ContentItem(id = 2, productType = "ebook"),
            ContentItem(id = 3, type = "product", file = "a.pdf"), ContentItem(id = 4, type = "product"),
            ContentItem(id = 5, productType = "course"), ContentItem(id = 6, type = "Course", postType = "podcast"),
            ContentItem(id = 7, postType = "PODCAST", file = "b.mp3"))
        assertEquals(listOf(1, 2, 3), ContentTypeFilter.onlyBooks(items).map { it.id })
        assertEquals(listOf(5), ContentTypeFilter.onlyCourses(items).map { it.id })
        assertEquals(listOf(6, 7), ContentTypeFilter.onlyPodcasts(items).map { it.id })
    }
}
