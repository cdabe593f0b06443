/*
 * The Podcasts tab: BaseContentFragment fed with the shared view model's podcast state and list.
 */
package com.qualavo.app

class PodcastFragment : BaseContentFragment() {
    override val contentType = ContentType.PODCAST
    override val uiStateFlow get() = viewModel.podcastsUiState
    override val itemsFlow get() = viewModel.podcasts

    override fun bindContent(items: List<ContentItem>) {
        recyclerView.adapter = ContentAdapter(requireContext(), items, true, FragmentItemCallback(this, 1))
    }

    companion object {
        @JvmStatic
        fun onItemClick(fragment: PodcastFragment, item: ContentItem): Any = fragment.openProduct(item.pageUrl())
    }
}
