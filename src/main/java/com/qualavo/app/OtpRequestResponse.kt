/*
 * Reply body of an OTP request: the success flag and an optional message to show.
 */
package com.qualavo.app

data class OtpRequestResponse(
    val success: Boolean,
    val message: String?
)
