/*
 * Plain book record whose cover field reads from the JSON key image.
 */
package com.qualavo.app

import com.google.gson.annotations.SerializedName

data class Book(
    val id: Int,
    val title: String,
    @SerializedName("image") val cover: String,
    val file: String?,
    var isDownloaded: Boolean = false
)
