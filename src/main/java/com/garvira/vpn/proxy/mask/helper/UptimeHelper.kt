package com.garvira.vpn.proxy.mask.helper

import android.os.SystemClock
import com.valdetor.lib.config.CountryResolver
import com.valdetor.lib.utils.GlobPre
import com.garvira.commonlibrary.AppContext.application
import com.garvira.vpn.proxy.mask.widget.TimeStore

object UptimeHelper {

    /**
     * Uses elapsedRealtime, which keeps counting through deep sleep; TimeStore.startTime must come
     * from the same clock.
     */
    fun getUptime(): Long = SystemClock.elapsedRealtime() - TimeStore.startTime

    val cachedData: String?
        get() {
            val appPrefs = GlobPre.getIns(application)
            return CountryResolver.resolve(appPrefs)
        }

}
