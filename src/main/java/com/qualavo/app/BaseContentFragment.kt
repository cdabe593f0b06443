/*
 * Base fragment for a list screen that shows either courses or podcasts. Subclasses supply the
 * content type, the two state flows and the binding of items into the list. The ContentViewModel
 * is shared at activity level. A load is triggered when the view is created or the fragment is
 * shown again, but only if no items are cached, and the refresh button always forces one. UI state
 * changes drive the progress bar and the list. The logo and product links go through the
 * browser-login endpoint, and the URL it returns is opened with an ACTION_VIEW intent.
 */
package com.qualavo.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseContentFragment : Fragment(R.layout.fragment_content) {

    /**
     * Assigned in onViewCreated. startLoading and finishLoading throw if they run before then.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var progressRefresh: ProgressBar

    // ویو دکمه تازه‌سازی
    var refreshButton: ImageButton? = null

    /**
     * Activity-scoped, so every fragment of the host activity gets the same instance, and loaded
     * items survive fragment switches.
     */
    val viewModel: ContentViewModel by activityViewModels()

    /**
     * COURSE selects loadCourses; every other value falls through to loadPodcasts.
     */
    abstract val contentType: ContentType
    abstract val uiStateFlow: StateFlow<ContentUiState>
    abstract val itemsFlow: StateFlow<List<ContentItem>>
    abstract fun bindContent(items: List<ContentItem>)

    /**
     * Runs on show and hide transactions. It reloads only when the fragment becomes visible with
     * an empty list, so tab switches reuse cached items.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val current = itemsFlow.value
            if (current.isEmpty()) {
                if (contentType == ContentType.COURSE) {
                    viewModel.loadCourses()
                } else {
                    viewModel.loadPodcasts()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerContent)
        // A span count of 1 makes the grid a single-column list.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 1)
        refreshButton = view.findViewById(R.id.btnRefresh)
        progressRefresh = view.findViewById(R.id.progressRefresh)


        // تنظیم شنونده کلیک برای آیکون تازه‌سازی
        refreshButton?.setOnClickListener { onRetryClicked(it) }

        // هندل کردن کلیک برای لوگو
        view.findViewById<ImageView>(R.id.imgLogo).setOnClickListener { onLogoClicked(it) }

        // Collection starts before the initial load. Because StateFlow keeps its latest value, the
        // state set by that load still reaches the collector.
        observeViewModel()

        // لود کردن اولیه داده (فقط اگر لیست خالی باشد)
        val current = itemsFlow.value
        // A recreated view whose items are still held by the shared ViewModel skips the network
        // call.
        if (current.isEmpty()) {
            if (contentType == ContentType.COURSE) {
                viewModel.loadCourses()
            } else {
                viewModel.loadPodcasts()
            }
        }
    }

    fun onRetryClicked(view: View) {
        if (contentType == ContentType.COURSE) {
            viewModel.loadCourses()
        } else {
            viewModel.loadPodcasts()
        }
    }

    fun onLogoClicked(view: View) = openWebsite()

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it starts
            // again, re-delivering the current state. It ends together with the view lifecycle.
            uiStateFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect { state ->
                when (state) {

                    is ContentUiState.Initial -> {}

                    is ContentUiState.Loading -> {
                        startLoading()
                    }

                    is ContentUiState.Success -> {
                        finishLoading()
                        bindContent(state.items)
                    }

                    is ContentUiState.Error -> {
                        finishLoading()

                        // خطا فقط وقتی نمایش داده می‌شود که داده‌ای نداریم
                        if (itemsFlow.value.isEmpty()) {
                            ErrorHandler.showErrorToast(
                                requireContext(),
                                Exception(state.message)
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * A blank URL shows a toast and sends no request. Otherwise the URL is posted to
     * browser-login, and the URL in the response is opened.
     */
    fun openProduct(url: String) {
        if (url.isBlank()) {
            Toast.makeText(requireContext(), "لینک محصول موجود نیست", Toast.LENGTH_SHORT).show()
            return
        }

        RetrofitClient.getInstance(requireContext())
            .browserLogin(BrowserLoginRequest(url))
            .enqueue(object : Callback<BrowserLoginResponse> {

                override fun onResponse(
                    call: Call<BrowserLoginResponse>,
                    response: Response<BrowserLoginResponse>
                ) {
                    // The callback can arrive after the fragment is detached, when requireContext
                    // and startActivity would throw.
                    if (!isAdded) return

                    // A non-2xx response or an empty URL is ignored without feedback; only
                    // transport failures show a toast.
                    if (response.isSuccessful) {
                        val finalUrl = response.body()?.url
                        if (!finalUrl.isNullOrEmpty()) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl))
                            startActivity(intent)
                        }
                    }
                }

                override fun onFailure(
                    call: Call<BrowserLoginResponse>,
                    t: Throwable
                ) {
                    if (!isAdded) return

                    Toast.makeText(requireContext(), "خطا در ورود مرورگر", Toast.LENGTH_SHORT).show()
                }
            })
    }


    fun openWebsite() {
        // Follows the same flow as openProduct, but with a fixed shop URL.
        val loginRequest = BrowserLoginRequest("https://shop.example/")

        RetrofitClient.getInstance(requireContext())
            .browserLogin(loginRequest)
            .enqueue(object : Callback<BrowserLoginResponse> {

                override fun onResponse(call: Call<BrowserLoginResponse>, response: Response<BrowserLoginResponse>) {
                    if (!isAdded) return

                    if (response.isSuccessful) {
                        val redirectUrl = response.body()?.url
                        if (!redirectUrl.isNullOrEmpty()) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl))
                            startActivity(intent)
                        }
                    }
                }

                override fun onFailure(call: Call<BrowserLoginResponse>, t: Throwable) {
                    if (!isAdded) return

                    Toast.makeText(requireContext(), "خطا در ورود به سایت", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Using INVISIBLE keeps the list's layout space, and disabling refresh blocks repeated loads
     * while one is running.
     */
    fun startLoading() {
        progressRefresh.visibility = View.VISIBLE
        recyclerView.visibility = View.INVISIBLE
        refreshButton?.isEnabled = false
    }

    fun finishLoading() {
        progressRefresh.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        refreshButton?.isEnabled = true
    }


    /**
     * Only delegates to super. The observer coroutine is cancelled with the view lifecycle, so
     * nothing needs releasing here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
