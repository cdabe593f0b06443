package com.qualavo.app

/**
 * Holds the token and the user's email and name fields from a login response.
 */
data class LoginResponse(
    val token: String,
    val user_email: String,
    val user_nicename: String,
    val user_display_name: String
)
