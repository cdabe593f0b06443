package com.qualavo.app

/**
 * Carries the username and password pair submitted to log in.
 */
data class LoginRequest(
    val username: String,
    val password: String
)
