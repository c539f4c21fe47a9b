/*
 * Chooses between the local cache and a network fetch for a server type. The cache is used only
 * when its file exists and its saved timestamp is still within the validity window. Any null from
 * the cache path falls through to OnlineConfigFetcher.
 */
package com.garvira.vpn.proxy.mask.config

import android.content.Context
import com.garvira.commonlibrary.util.Logger
import com.valdetor.lib.config.getServerConfigLastUpdateTime
import com.valdetor.lib.config.getServerConfigValidTime
import com.valdetor.lib.entry.ServerConfigEntry
import com.valdetor.lib.utils.AppPrefs
import com.garvira.commonlibrary.util.SecureLogger

class ServerConfigLoader(private val context: Context) {

    private val localFetcher = LocalConfigFetcher(context)
    private val onlineFetcher = OnlineConfigFetcher(context)

    fun getServerConfig(serverType: Int, skipCheckLocal: Boolean): ServerConfigEntry? {
        // Building this log message calls both checks, so they run, and log, twice per call.
        SecureLogger.log(
            "getServerConfig: skipCheckLocal: $skipCheckLocal --isCacheConfigExist: ${hasCachedConfig(serverType)} " +
                    "--checkTimeValied: ${isLocalCacheValid(serverType)}"
        )

        val cachedEntry =
            if (!skipCheckLocal && hasCachedConfig(serverType) && isLocalCacheValid(serverType)) {
                localFetcher.readEntry(serverType)
            } else {
               null
            }

        return cachedEntry ?: onlineFetcher.fetchConfig(serverType)
    }


    fun hasCachedConfig(serverType: Int): Boolean = localFetcher.hasCacheFile(serverType)

    fun isLocalCacheValid(serverType: Int): Boolean {
        val prefs = AppPrefs.getInstance(context)
        val cachedTime = prefs.getServerConfigLastUpdateTime(serverType)
        // The validity value is in seconds. Saved at T with 3600, the window ends at T plus
        // 3,600,000 ms, and that end point counts as expired.
        val ttl = prefs.getServerConfigValidTime(serverType) * 1000

        // A saved time at or after the current time also counts as expired.
        return if (System.currentTimeMillis() <= cachedTime || System.currentTimeMillis() - cachedTime >= ttl) {
            Logger.debug(localFetcher.getTag(), "type = [$serverType] 本地缓存超时")
            false
        } else {
            Logger.debug(localFetcher.getTag(), "type = [$serverType] 本地缓存有效")
            true
        }
    }

}
