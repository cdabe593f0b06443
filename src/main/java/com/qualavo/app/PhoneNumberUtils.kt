/*
 * Normalises what the user types on the sign-in screen: Persian and Arabic digits become English
 * ones, and a mobile number written with +98 or 0098 is brought to its 09… form. Any other text,
 * such as a username, passes through with only its digits converted.
 */
package com.qualavo.app

object PhoneNumberUtils {
    private const val PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹"
    private const val ARABIC_DIGITS = "٠١٢٣٤٥٦٧٨٩"
    private val MOBILE = Regex("^09\\d{9}$")

    fun convertDigitsToEnglish(input: String): String = input.map { c ->
        val persian = PERSIAN_DIGITS.indexOf(c)
        val arabic = ARABIC_DIGITS.indexOf(c)
        when {
            persian >= 0 -> '0' + persian
            arabic >= 0 -> '0' + arabic
            else -> c
        }
    }.joinToString("")

    fun normalize(input: String): String {
        val english = convertDigitsToEnglish(input.trim())
        val compact = english.replace(" ", "").replace("-", "")
        val local = when {
            compact.startsWith("+98") -> "0" + compact.removePrefix("+98")
            compact.startsWith("0098") -> "0" + compact.removePrefix("0098")
            else -> return english
        }
        return if (isValidMobile(local)) local else english
    }

    fun isValidMobile(mobile: String): Boolean = MOBILE.matches(mobile)
}
