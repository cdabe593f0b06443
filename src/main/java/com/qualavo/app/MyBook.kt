/*
 * Holds one of the user's items as parsed by Gson, with snake_case keys mapped to Kotlin names,
 * and converts it to ContentItem for shared display code.
 */
package com.qualavo.app

import com.google.gson.annotations.SerializedName

data class MyBook(
    val id: Int = 0,
    val title: String = "",
    val image: String = "",
    val file: String? = null,
    val type: String? = null,
    @SerializedName("product_type") val productType: String? = null,
    @SerializedName("post_type") val postType: String? = null,
    val url: String? = null,
    @SerializedName("link") val link: String? = null
) {
    /**
     * The address prefers url, then link, then an empty string; for example url null and link "a"
     * gives "a".
     */
    fun toContentItem() = ContentItem(
        id = id, title = title, image = image,
        url = url ?: link ?: "",
        type = type, productType = productType, postType = postType, file = file
    )
}
