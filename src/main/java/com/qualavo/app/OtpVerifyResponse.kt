/*
 * Reply body of an OTP verification: the success flag, the auth token and the user's display name.
 */
package com.qualavo.app

import com.google.gson.annotations.SerializedName

data class OtpVerifyResponse(
    val success: Boolean,
    val token: String?,
    @SerializedName("user_display_name") val userDisplay: String?
)
