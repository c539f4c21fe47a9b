/*
 * Extension properties and functions on AppPrefs that keep server-config state: a stored country
 * string, a region choice read through AppPrefs.currentRegionKey, and two timestamps for each
 * config level. The valid and last-update times use keys built from the level number, so each
 * level keeps its own pair, and reads give 0 when nothing was stored.
 */
package com.valdetor.lib.config

import android.text.TextUtils
import com.valdetor.lib.utils.AppPrefs

var AppPrefs.serverConfigInfoCountry: String?
    get() = getString("server_config_info_country", null)
    set(value) {
        // empty values never overwrite a stored country
        if (!TextUtils.isEmpty(value)) {
            putString("server_config_info_country", value)
        }
    }

fun AppPrefs.setServerConfigValidTime(time: Long, configLevel: Int) {
    // For configLevel 2 the key is last_valid_2. Locale.US keeps the digit formatting the same
    // whatever the device locale is, so writes and reads always build matching keys.
    val key = java.lang.String.format(java.util.Locale.US, "last_valid_%d", configLevel)
    putLong(key, time)
}

val AppPrefs.crChooseCountry: String?
    get() = getString(AppPrefs.currentRegionKey, null)

fun AppPrefs.setServerConfigLastUpdateTime(time: Long, configLevel: Int) {
    val key = java.lang.String.format(java.util.Locale.US, "last_update_%d", configLevel)
    putLong(key, time)
}

fun AppPrefs.getServerConfigValidTime(configLevel: Int): Long {
    val key = java.lang.String.format(java.util.Locale.US, "last_valid_%d", configLevel)
    return getLong(key, 0)
}

fun AppPrefs.getServerConfigLastUpdateTime(configLevel: Int): Long {
    val key = java.lang.String.format(java.util.Locale.US, "last_update_%d", configLevel)
    return getLong(key, 0)
}
