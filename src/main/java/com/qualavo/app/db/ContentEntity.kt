/*
 * Stores a downloaded content item as a Room row in contents keyed by id, and
 * toContentItem copies every column into a ContentItem by name. Only title and url must be
 * non-null; the other text columns may be missing.
 */
package com.qualavo.app.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.qualavo.app.ContentItem

@Entity(tableName = "contents")
data class ContentEntity(
    @PrimaryKey val id: Int,
    val title: String,
    val image: String?,
    val cover: String?,
    val url: String, 
    val link: String?,
    val permalink: String?,
    val type: String?,
    val productType: String?,
    val postType: String?,
    val file: String?
) {
    fun toContentItem() = ContentItem(
        id = id,
        title = title,
        image = image,
        cover = cover,
        url = url,
        link = link,
        permalink = permalink,
        type = type,
        productType = productType,
        postType = postType,
        file = file
    )
}
