/*
 * Sorts purchased items into books, courses and podcasts by their type fields (type, product_type
 * and post_type), which the site fills with words such as "book", "course" and "podcast". An item
 * that names no course or podcast counts as a book when a field names a book or it has a file.
 */
package com.qualavo.app

object ContentTypeFilter {

    private fun typeWords(item: ContentItem): List<String> =
        listOfNotNull(item.type, item.productType, item.postType).map { it.lowercase() }

    private fun isPodcast(item: ContentItem) = typeWords(item).any { it.contains("podcast") }

    private fun isCourse(item: ContentItem) = !isPodcast(item) && typeWords(item).any { it.contains("course") }

    private fun isBook(item: ContentItem) = !isPodcast(item) && !isCourse(item) &&
        (typeWords(item).any { it.contains("book") } || !item.file.isNullOrBlank())

    fun onlyBooks(items: List<ContentItem>): List<ContentItem> = items.filter { isBook(it) }

    fun onlyCourses(items: List<ContentItem>): List<ContentItem> = items.filter { isCourse(it) }

    fun onlyPodcasts(items: List<ContentItem>): List<ContentItem> = items.filter { isPodcast(it) }
}
