/*
 * Request body carrying a single product_url string for browser login.
 */
package com.qualavo.app

data class BrowserLoginRequest(val product_url: String)
