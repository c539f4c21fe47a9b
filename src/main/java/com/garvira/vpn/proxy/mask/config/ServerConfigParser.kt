/*
 * Converts config JSON into a ServerConfigEntry with Gson and accepts the entry only when it has a
 * normal or VIP region entry.
 */
package com.garvira.vpn.proxy.mask.config

import android.text.TextUtils
import com.garvira.commonlibrary.util.Logger
import com.google.gson.Gson
import com.valdetor.lib.entry.ServerConfigEntry
import org.json.JSONObject

object ServerConfigParser {

    private var TAG = "ServerConfigParser"

    @JvmStatic
    fun parseEntry(jsonObject: JSONObject): ServerConfigEntry? {
        val content = jsonObject.toString()
        if (TextUtils.isEmpty(content)) {
            return null
        }

        try {
            Logger.debug(TAG, "parseServerConfigEntryJsonObject() called with: jsonObject = [$jsonObject]")
            // Any exception from Gson or from the validity check is logged and turned into null.
            val sev = Gson().fromJson(jsonObject.toString(), ServerConfigEntry::class.java)

            return if (isValid(sev)) sev else null
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(TAG, "parseServerConfigEntryJsonObject failed ${e.message}")
        }
        return null
    }

    fun isValid(entry: ServerConfigEntry): Boolean {
        // An entry whose region entries are both empty is rejected, and OnlineConfigFetcher
        // applies this check again after parsing.
        return entry.normalRegionEntry.isNotEmpty()
                || entry.vipRegionEntry.isNotEmpty()
    }
}
