/*
 * Stores the ad id JSON, ad click and show counts, and the last native ad load time in the private
 * SharedPreferences file cache_config. Each typed accessor pairs a fixed key with one of the
 * generic helpers at the end, and those helpers reopen the same file on every call.
 */
package app.prefs

import android.content.Context

object AdCache {

    fun setAdId(context: Context, adIdJson: String) {
        putString(context, "config_ad_id", adIdJson)
    }

    fun getAdId(context: Context): String {
        return getString(context, "config_ad_id")
    }

    fun setAdClickCount(context: Context, count: Int) {
        putInt(context, "config_ad_click_count", count)
    }

    fun getAdClickCount(context: Context): Int {
        // Returns -1 when the value was never set, unlike the active counts below, which default
        // to 0, so callers can tell a missing configuration from a zero count.
        return getInt(context, "config_ad_click_count", -1)
    }

    fun setAdShowCount(context: Context, count: Int) {
        putInt(context, "config_ad_show_count", count)
    }

    fun getAdShowCount(context: Context): Int {
        return getInt(context, "config_ad_show_count", -1)
    }

    fun setActiveAdClickCount(context: Context, count: Int) {
        putInt(context, "active_ad_click_count", count)
    }

    fun getActiveAdClickCount(context: Context): Int {
        // With the default of 0, an active count can be incremented straight from its stored value
        // before any write.
        return getInt(context, "active_ad_click_count", 0)

    }

    fun setActiveAdShowCount(context: Context, count: Int) {
        putInt(context, "active_ad_show_count", count)
    }

    fun getActiveAdShowCount(context: Context): Int {
        return getInt(context, "active_ad_show_count", 0)
    }

    fun setLastNativeAdLoadTime(context: Context, time: Long) {
        putLong(context, "last_native_ad_load_time", time)
    }

    fun getLastNativeAdLoadTime(context: Context): Long {
        // Reads 0 until the first setLastNativeAdLoadTime call, so elapsed-time checks against it
        // treat the first load as long overdue.
        return getLong(context, "last_native_ad_load_time")
    }

    fun putInt(context: Context, key: String, value: Int) {
        // apply() commits to disk in the background, while the new value is visible at once to
        // reads through the same preferences file.
        context.getSharedPreferences("cache_config", Context.MODE_PRIVATE)
            .edit().putInt(key, value).apply()
    }

    fun getInt(context: Context, key: String, defValue: Int): Int {
        return context.getSharedPreferences("cache_config", Context.MODE_PRIVATE).getInt(key, defValue)
    }

    fun putLong(context: Context, key: String, value: Long) {
        context.getSharedPreferences("cache_config", Context.MODE_PRIVATE)
            .edit().putLong(key, value).apply()
    }

    fun getLong(context: Context, key: String): Long {
        return context.getSharedPreferences("cache_config", Context.MODE_PRIVATE).getLong(key, 0L)
    }

    fun putString(context: Context, key: String, value: String) {
        context.getSharedPreferences("cache_config", Context.MODE_PRIVATE)
            .edit().putString(key, value).apply()
    }

    fun getString(context: Context, key: String): String {
        // A missing key returns the empty default, so getAdId gives an empty string before setAdId
        // has run.
        return context.getSharedPreferences("cache_config", Context.MODE_PRIVATE).getString(key, "")!!
    }

}
