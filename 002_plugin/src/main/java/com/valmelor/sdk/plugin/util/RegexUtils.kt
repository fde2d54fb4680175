package com.valmelor.sdk.plugin.util

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

object RegexUtils {

    private val ID_CARD_18 = Regex("[1-9]\\d{16}[\\dXx]")
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /**
     * An 18-character Chinese ID-card number: 17 digits and a digit or X, a real birth date
     * (yyyyMMdd at 7..14, not after today) and the ISO 7064 MOD 11-2 check code.
     */
    @JvmStatic
    fun isIDCard18(id: String): Boolean {
        if (!ID_CARD_18.matches(id)) return false

        val format = SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }
        val birth = format.parse(id.substring(6, 14), ParsePosition(0)) ?: return false
        if (birth.time > System.currentTimeMillis()) return false

        var sum = 0
        for (i in 0 until 17) {
            sum += (id[i] - '0') * WEIGHTS[i]
        }
        return CHECK_CODES[sum % 11] == id[17].uppercaseChar()
    }
}
