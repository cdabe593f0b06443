/*
 * Maps exceptions to short Persian messages for users, logs them, and checks connectivity.
 * showErrorToast runs handleError and displays its result, while logError and isInternetAvailable
 * work on their own.
 */
package com.qualavo.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import android.widget.Toast
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ErrorHandler {
    private const val TAG = "ErrorHandler"

    fun handleError(context: Context?, throwable: Throwable): String {
        // The full stack trace is logged before mapping, so every handled error is recorded even
        // though only a short message is returned.
        Log.e(TAG, "Error occurred: ${throwable.localizedMessage}", throwable)

        // Branch order matters: UnknownHostException and SocketTimeoutException are IOException
        // subclasses and must come first, or they would get the generic server message.
        val errorMessage =
            when (throwable) {
                is UnknownHostException -> "به اینترنت متصل نیستید"
                is SocketTimeoutException -> "زمان درخواست به پایان رسید"
                is IOException -> "خطا در ارتباط با سرور"
                is HttpException -> {
                    // HTTP status code of the failed response
                    when (throwable.code()) {
                        // Status codes other than 401, 403, 404 and 500 fall through to the
                        // generic server-data message.
                        401 -> "لطفاً دوباره وارد حساب کاربری خود شوید"
                        403 -> "دسترسی به این بخش امکان‌پذیر نیست"
                        404 -> "اطلاعات مورد نظر یافت نشد"
                        500 -> "خطای داخلی سرور رخ داده است"
                        else -> "خطا در دریافت اطلاعات از سرور"
                    }
                }
                is IllegalStateException -> throwable.message ?: "خطای داخلی برنامه"
                else -> throwable.localizedMessage ?: "خطای ناشناخته رخ داده است"
            }

        return errorMessage
    }

    fun isInternetAvailable(context: Context?): Boolean {
        if (context == null) return false

        // A null context, a missing service, no active network or unknown capabilities all yield
        // false.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun logError(
        tag: String,
        message: String,
        throwable: Throwable? = null
    ) {
        // The Log.e overload is chosen by whether a throwable is given, so a stack trace is logged
        // only when one exists.
        if (throwable != null) {
            Log.e(tag, message, throwable)
        } else {
            Log.e(tag, message)
        }
    }

    fun showErrorToast(
        context: Context?,
        throwable: Throwable
    ) {
        if (context == null) return

        // handleError logs before the toast is built, so each displayed error is also in the log.
        val message = handleError(context, throwable)
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
