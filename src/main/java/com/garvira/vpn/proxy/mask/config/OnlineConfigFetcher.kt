/*
 * Downloads a server config for one server type and parses it. When the result has at least one
 * region entry, it records the fetch time and lifetime, updates the stored country and the report
 * language, and writes the raw JSON to the local cache.
 */
package com.garvira.vpn.proxy.mask.config

import android.content.Context
import com.garvira.commonlibrary.util.Logger
import com.valdetor.lib.config.serverConfigInfoCountry
import com.valdetor.lib.config.setServerConfigLastUpdateTime
import com.valdetor.lib.config.setServerConfigValidTime
import com.valdetor.lib.entry.ServerConfigEntry
import com.valdetor.lib.utils.AppPrefs
import com.garvira.commonlibrary.report.ReportEvent
import com.garvira.vpn.proxy.mask.crypto.ServerApiManager
import org.json.JSONObject

class OnlineConfigFetcher(private val context: Context) {

    fun fetchConfig(serverType: Int): ServerConfigEntry? {
        var result: ServerConfigEntry? = null
        val configJson = requestConfig(serverType)
        if (configJson != null) {
            result = ServerConfigParser.parseEntry(configJson)
            // Only a valid entry updates prefs and the cache. A null or invalid response leaves
            // the earlier cached data and timestamps untouched and returns null.
            if (result != null && ServerConfigParser.isValid(result)) {
                // 设置缓存时间及有效期
                val prefs = AppPrefs.getInstance(context)
                prefs.setServerConfigLastUpdateTime(System.currentTimeMillis(), serverType)
                // The entry's age becomes the validity window, which
                // ServerConfigLoader.isLocalCacheValid multiplies by 1000 and compares in
                // milliseconds.
                prefs.setServerConfigValidTime(result.age, serverType)

                Logger.debug(
                    "OnlineConfigFetcher",
                    "fetchConfig() called $result"
                )
                Logger.debug(
                    "OnlineConfigFetcher",
                    "fetchConfig() called info ${result.info}"
                )

                Logger.debug(
                    "OnlineConfigFetcher",
                    "fetchConfig() called info ${result.info.country}"
                )

                // 设置地区信息
                val nation = result.info.country
                // An empty country leaves the previously stored country and report language in
                // place.
                if (nation.isNotEmpty()) {
                    prefs.serverConfigInfoCountry = nation
                    ReportEvent.customLanguage = nation
                }

                // 保存到本地缓存
                saveConfig(serverType, configJson)
            }
        }

        return result
    }

    fun requestConfig(serverType: Int): JSONObject? {
        // The server type is sent as the protocol parameter, as a decimal string.
        return ServerApiManager.requestServerData(context, 1, b_protocal = serverType.toString())
    }

    fun saveConfig(serverType: Int, serverJson: JSONObject) {
        // Writing through LocalConfigFetcher also deletes cache files that belong to other
        // versions.
        val localFetcher = LocalConfigFetcher(context)
        localFetcher.writeJson(serverType, serverJson)
    }

}
