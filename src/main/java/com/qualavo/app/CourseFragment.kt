/*
 * The Courses tab: BaseContentFragment fed with the shared view model's course state and list.
 */
package com.qualavo.app

class CourseFragment : BaseContentFragment() {
    override val contentType = ContentType.COURSE
    override val uiStateFlow get() = viewModel.coursesUiState
    override val itemsFlow get() = viewModel.courses

    override fun bindContent(items: List<ContentItem>) {
        recyclerView.adapter = ContentAdapter(requireContext(), items, true, FragmentItemCallback(this, 0))
    }

    companion object {
        @JvmStatic
        fun onItemClick(fragment: CourseFragment, item: ContentItem): Any = fragment.openProduct(item.pageUrl())
    }
}
