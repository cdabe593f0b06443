/*
 * Holds the user's purchased courses and podcasts for the UI, each with two flows: a plain list
 * that mirrors the local database and a UI state that moves through Initial, Loading, Success and
 * Error. On creation it starts one collector per content type on the repository's database flows,
 * then starts a network load for each type. Each load fetches all purchased items on the IO
 * dispatcher, keeps only its own type and saves non-empty results to the database. The database
 * collectors, not the loaders, publish Success for saved data. Cached items take priority: Loading
 * and Error are shown only while the cached list for that type is empty.
 */
package com.qualavo.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ============================================================
 * ContentViewModel — ViewModel رابط برای مدیریت وضعیت دوره‌ها و پادکست‌ها
 * ============================================================
 *
 * این ViewModel با استفاده از StateFlow، PurchasedContentFetcher را صدا زده و داده‌ها را
 * در ContentRepository ذخیره کرده و به UI عرضه می‌کند.
 */
class ContentViewModel(application: Application) : AndroidViewModel(application) {

    /** کانتکست اپلیکیشن برای شبکه و دیتابیس */
    private val context = application.applicationContext
    
    /** مخزن داده — دسترسی به دیتابیس */
    private val repository = ContentRepository(context)

    // ── State برای فهرست دوره‌ها (Course) ───────────────────────
    /** جریان داخلی وضعیت بارگذاری دوره‌ها */
    private val _coursesUiState = MutableStateFlow<ContentUiState>(ContentUiState.Initial)
    val coursesUiState: StateFlow<ContentUiState> = _coursesUiState.asStateFlow()

    // ── State برای فهرست پادکست‌ها (Podcast) ─────────────────────
    /** جریان داخلی وضعیت بارگذاری پادکست‌ها */
    private val _podcastsUiState = MutableStateFlow<ContentUiState>(ContentUiState.Initial)
    val podcastsUiState: StateFlow<ContentUiState> = _podcastsUiState.asStateFlow()

    // ── لیست‌های داده شده از دیتابیس (ریکت به تغییرات دیتابیس) ─────────
    private val _courses = MutableStateFlow<List<ContentItem>>(emptyList())
    /**
     * Always equals the latest database emission, including empty lists, whereas coursesUiState
     * ignores empty emissions.
     */
    val courses: StateFlow<List<ContentItem>> = _courses.asStateFlow()

    private val _podcasts = MutableStateFlow<List<ContentItem>>(emptyList())
    val podcasts: StateFlow<List<ContentItem>> = _podcasts.asStateFlow()

    /**
     * The collectors are started before the loads. Each load call does its own full fetch, so
     * creating this object fetches purchased content twice.
     */
    init {
        // مشاهده تغییرات دیتابیس
        observeDatabase()
        // بارگذاری اولیه داده‌ها
        loadCourses()
        loadPodcasts()
    }

    /**
     * مشاهده تغییرات دیتابیس
     */
    private fun observeDatabase() {
        viewModelScope.launch {
            repository.getContentsFlow("course").collect { list ->
                _courses.value = list
                // An empty emission does not change the state, so with an empty database the state
                // stays Loading until the loader sets Success(empty) or Error.
                if (list.isNotEmpty()) {
                    _coursesUiState.value = ContentUiState.Success(list)
                }
            }
        }
        viewModelScope.launch {
            repository.getContentsFlow("podcast").collect { list ->
                _podcasts.value = list
                if (list.isNotEmpty()) {
                    _podcastsUiState.value = ContentUiState.Success(list)
                }
            }
        }
    }

    /**
     * پاکسازی داده‌های فعلی کش شده
     */
    fun clearContent() {
        viewModelScope.launch {
            repository.clearAllData()
            // Only the lists are reset. The UI states keep their last value, so a previous Success
            // still holds the old items.
            _courses.value = emptyList()
            _podcasts.value = emptyList()
        }
    }

    /**
     * بارگذاری دوره‌های خریداری شده کاربر و ذخیره در کش
     */
    fun loadCourses() {
        // With cached items the state is left as it is, so the UI keeps showing the cache while
        // the refresh runs.
        if (_courses.value.isEmpty()) {
            _coursesUiState.value = ContentUiState.Loading
        }
        viewModelScope.launch {
            try {
                val apiService = RetrofitClient.getInstance(context)
                // The fetch returns both content types. The filter on the next line decides which
                // items this loader keeps.
                val allItems = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    PurchasedContentFetcher.fetchEverything(apiService)
                }
                val courseItems = ContentTypeFilter.onlyCourses(allItems)

                // Non-empty results are only saved here. Success reaches the UI through the
                // collector in observeDatabase. An empty result never overwrites the cache: if the
                // server returns 0 courses and 3 are cached, all 3 stay visible.
                if (courseItems.isNotEmpty()) {
                    // ذخیره در دیتابیس
                    repository.saveContentsToDb(courseItems, "course")
                } else if (_courses.value.isEmpty()) {
                    _coursesUiState.value = ContentUiState.Success(emptyList())
                }
            } catch (e: Exception) {
                // فقط در صورت خالی بودن کش، وضعیت خطا را نمایش بده
                if (_courses.value.isEmpty()) {
                    // Any exception, network or database, ends up here. When items are cached the
                    // failure changes nothing the UI can see.
                    _coursesUiState.value = ContentUiState.Error("خطا در دریافت کلاس‌ها")
                }
            }
        }
    }

    /**
     * بارگذاری پادکست‌های خریداری شده و ذخیره در کش
     */
    fun loadPodcasts() {
        // Works the same way as loadCourses, but for the podcast type and its own flows.
        if (_podcasts.value.isEmpty()) {
            _podcastsUiState.value = ContentUiState.Loading
        }
        viewModelScope.launch {
            try {
                val apiService = RetrofitClient.getInstance(context)
                val allItems = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    PurchasedContentFetcher.fetchEverything(apiService)
                }
                val podcastItems = ContentTypeFilter.onlyPodcasts(allItems)

                if (podcastItems.isNotEmpty()) {
                    // ذخیره در دیتابیس
                    repository.saveContentsToDb(podcastItems, "podcast")
                } else if (_podcasts.value.isEmpty()) {
                    _podcastsUiState.value = ContentUiState.Success(emptyList())
                }
            } catch (e: Exception) {
                // فقط در صورت خالی بودن کش، وضعیت خطا را نمایش بده
                if (_podcasts.value.isEmpty()) {
                    _podcastsUiState.value = ContentUiState.Error("خطا در دریافت پادکست‌ها")
                }
            }
        }
    }
}
