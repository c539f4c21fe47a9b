package com.garvira.commonlibrary.util

import android.content.Context
import com.garvira.commonlibrary.AppContext

/** Numbers kept across starts, in their own preferences file. */
object ValueStore {
    @JvmStatic
    fun put(key: String, value: Long) {
        // apply saves in the background; a read right after already sees the value.
        AppContext.application.getSharedPreferences("value_store", Context.MODE_PRIVATE).edit()
            .putLong(key, value).apply()
    }
}
