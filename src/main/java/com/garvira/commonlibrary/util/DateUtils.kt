package com.garvira.commonlibrary.util

import java.util.concurrent.TimeUnit

/**
 * Truncates toward zero: 36 hours gives 1, minus 36 hours gives -1.
 */
object DateUtils {
    /** Whole days from [from] to [to], both in milliseconds. */
    @JvmStatic
    fun daysBetween(from: Long, to: Long): Int = TimeUnit.MILLISECONDS.toDays(to - from).toInt()
}
