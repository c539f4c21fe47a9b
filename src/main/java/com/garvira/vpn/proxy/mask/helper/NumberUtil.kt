/*
 * Converts milliseconds to seconds, rounded half up to the given number of decimal places.
 */
package com.garvira.vpn.proxy.mask.helper

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

fun roundSeconds(elapsedMs: Long, decimals: Int = 1): Float {

    val pattern = "#." + "#".repeat(decimals)
    // Locale.US keeps the decimal separator a dot so toFloat can parse it; for example, 1250 ms
    // becomes 1.3.
    val formatter = DecimalFormat(pattern, DecimalFormatSymbols(Locale.US))
    formatter.roundingMode = RoundingMode.HALF_UP

    val seconds = elapsedMs / 1000.0f
    val formatted = formatter.format(seconds)
    return formatted.toFloat()
}
