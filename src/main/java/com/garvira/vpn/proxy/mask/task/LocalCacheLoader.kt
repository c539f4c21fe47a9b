/*
 * Loads the cached region list as a Runnable: it reads JSON through
 * LocalConfigFetcher.getLocalPath, parses it with Gson into RegionEntry objects, and passes the
 * list to callback on whichever thread runs it.
 */
package com.garvira.vpn.proxy.mask.task

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valdetor.lib.server.RegionEntry
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.vpn.proxy.mask.config.LocalConfigFetcher
import java.lang.ref.WeakReference

class LocalCacheLoader(private val context: Context, private val callback: (result: ArrayList<RegionEntry>) -> Unit): Runnable {

    private val tag = "LocalCacheTask"
    private val contextRef = WeakReference<Context>(context)

    override fun run() {

        // Stays empty when the context is gone, the JSON is null or empty, or parsing fails.
        var defaultList = ArrayList<RegionEntry>()
        val ctx = contextRef.get()
        if (ctx != null) {
            try {
                val localJson = LocalConfigFetcher(ctx).getLocalPath()
                SecureLogger.logWithTag(tag, "loaded localCache: $localJson")
                localJson?.apply {
                    if (isNotEmpty()) {
                        defaultList = Gson().fromJson<ArrayList<RegionEntry>>(this, object : TypeToken<ArrayList<RegionEntry>>() {}.type)
                    }

                }
            } catch (e: Exception) {
                Log.e(tag, "Json Parse Exception", Throwable(e.message))
            }
        }

        // Also reached after a caught failure, so a failed load still calls back with the empty
        // list.
        callback.invoke(defaultList)
    }

}
