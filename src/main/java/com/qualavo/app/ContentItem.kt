/*
 * Describes one content entry and resolves its image and page links to absolute HTTPS URLs. Both
 * resolvers pick the first non-blank candidate, prefix the site root to relative paths, then force
 * the scheme to HTTPS.
 */
package com.qualavo.app

import com.google.gson.annotations.SerializedName

data class ContentItem(
    val id: Int = 0,
    val title: String = "",
    @SerializedName("image") val image: String? = null,
    @SerializedName("cover") val cover: String? = null,
    val url: String = "",
    @SerializedName("link") val link: String? = null,
    @SerializedName("permalink") val permalink: String? = null,
    val type: String? = null,
    @SerializedName("product_type") val productType: String? = null,
    @SerializedName("post_type") val postType: String? = null,
    val file: String? = null
) {
    /**
     * Image wins over cover; if both are null or blank, the result is an empty string.
     */
    fun imageUrl(): String {
        // Relative paths are resolved against the site root; plain HTTP is upgraded to HTTPS.
        val raw = image?.takeIf { it.isNotBlank() } ?: cover?.takeIf { it.isNotBlank() } ?: return ""
        // Trimming both slashes joins root and path with exactly one, so covers/a.jpg and
        // /covers/a.jpg resolve alike.
        val absolute = if (raw.startsWith("http://") || raw.startsWith("https://")) raw
        else "${"https://books.example/".removeSuffix("/")}/${raw.removePrefix("/")}"
        return if (absolute.startsWith("http://")) absolute.replaceFirst("http://", "https://") else absolute
    }

    fun pageUrl(): String {
        // Same resolution as imageUrl, taking the first non-blank of url, link and permalink.
        val raw = url.takeIf { it.isNotBlank() } ?: link.takeIf { !it.isNullOrBlank() }
            ?: permalink?.takeIf { it.isNotBlank() } ?: return ""
        val absolute = if (raw.startsWith("http://") || raw.startsWith("https://")) raw
        else "${"https://books.example/".removeSuffix("/")}/${raw.removePrefix("/")}"
        return if (absolute.startsWith("http://")) absolute.replaceFirst("http://", "https://") else absolute
    }
}
