/*
 * Appends a time-stamped line with a tag to the log file named in Config.LOG_FILE_NAME, in the
 * app's files folder. A failed write is dropped, so logging never breaks the caller.
 */
package com.qualavo.app

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileLogger {
    fun log(context: Context, tag: String, text: String) {
        try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
            File(context.filesDir, Config.LOG_FILE_NAME).appendText("$time [$tag] $text\n")
        } catch (_: Exception) {
        }
    }
}
