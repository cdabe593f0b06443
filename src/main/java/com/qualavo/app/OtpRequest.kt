/*
 * Request body whose single field Gson serializes under the name mobile.
 */
package com.qualavo.app

import com.google.gson.annotations.SerializedName

data class OtpRequest(
    @SerializedName("mobile")
    val mobile: String
)
