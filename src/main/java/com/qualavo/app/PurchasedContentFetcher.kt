/*
 * Downloads a user's purchased books, podcasts and courses from paged endpoints and merges them
 * into one list. fetchAll walks one endpoint page by page, blocking on each execute.
 * fetchEverything runs three such walks concurrently and wraps each in runCatching, so one failing
 * endpoint does not cancel the others.
 */
package com.qualavo.app

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import retrofit2.Call

object PurchasedContentFetcher {
    private const val PER_PAGE = 100
    /**
     * With 100 items per page, paging stops after 50 pages, so each endpoint yields at most 5,000
     * items.
     */
    private const val MAX_PAGES = 50

    /**
     * Requests pages one after another until a page comes back empty or short.
     * A failure on the first page is thrown; a failure on a later page ends paging.
     */
    fun <T> fetchAll(callFactory: (page: Int, perPage: Int) -> Call<List<T>>): List<T> {
        val all = ArrayList<T>()
        for (page in 1..MAX_PAGES) {
            val response = callFactory(page, PER_PAGE).execute()
            if (!response.isSuccessful) {
                if (page == 1) {
                    throw Exception("خطا در دریافت اطلاعات از سرور: " + response.code())
                }
                break
            }
            val items = response.body() ?: emptyList()
            if (items.isEmpty()) break
            all.addAll(items)
            // A short page, for example one with 37 items, must be the last, so no extra request
            // is made.
            if (items.size < PER_PAGE) break
        }
        // LinkedHashSet drops items that are equal by equals while keeping the order in which they
        // were first seen.
        return LinkedHashSet(all).toList()
    }

    /**
     * Fetches books, podcasts, and courses in parallel and merges results
     * skipping duplicates by ID. If at least one endpoint succeeds, the
     * available data is returned.
     */
    suspend fun fetchEverything(api: ApiService): List<ContentItem> = coroutineScope {
        val booksDeferred = async {
            runCatching {
                // The endpoint takes perPage before page, so the lambda swaps the argument order.
                fetchAll { page, perPage -> requestMyBooks(api, page, perPage) }.map { it.toContentItem() }
            }
        }
        val podcastsDeferred = async {
            runCatching { fetchAll { page, perPage -> requestMyPodcasts(api, page, perPage) } }
        }
        val coursesDeferred = async {
            runCatching { fetchAll { page, perPage -> requestMyCourses(api, page, perPage) } }
        }

        val books = booksDeferred.await()
        val podcasts = podcastsDeferred.await()
        val courses = coursesDeferred.await()

        // An error is thrown only when all three endpoints fail; otherwise whatever succeeded is
        // returned.
        if (books.isFailure && podcasts.isFailure && courses.isFailure) {
            throw books.exceptionOrNull()
                ?: podcasts.exceptionOrNull()
                ?: Exception("خطا در دریافت اطلاعات از سرور")
        }

        val all = ArrayList<ContentItem>()
        books.getOrNull()?.let { all.addAll(it) }
        podcasts.getOrNull()?.let { all.addAll(it) }
        courses.getOrNull()?.let { all.addAll(it) }
        // distinctBy keeps the first item for each ID, so a book wins over a podcast or course
        // with the same ID.
        all.distinctBy { it.id }
    }

    @JvmStatic
    fun requestMyBooks(api: ApiService, page: Int, perPage: Int) = api.getMyBooks(perPage, page)

    @JvmStatic
    fun requestMyCourses(api: ApiService, page: Int, perPage: Int) = api.getMyCourses(perPage, page)

    @JvmStatic
    fun requestMyPodcasts(api: ApiService, page: Int, perPage: Int) = api.getMyPodcasts(perPage, page)
}
