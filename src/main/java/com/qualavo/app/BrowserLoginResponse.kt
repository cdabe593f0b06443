/*
 * Reply body holding the one url string from browser login.
 */
package com.qualavo.app

data class BrowserLoginResponse(val url: String)
