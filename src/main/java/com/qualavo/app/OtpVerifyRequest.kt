/*
 * Request body that sends the mobile number with the code it received.
 */
package com.qualavo.app

import com.google.gson.annotations.SerializedName

data class OtpVerifyRequest(
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName("code")
    val code: String
)
