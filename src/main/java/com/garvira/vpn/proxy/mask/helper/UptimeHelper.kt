/*
 * Reads two values: milliseconds elapsed since TimeStore.startTime on the
 * SystemClock.elapsedRealtime clock, and crChooseCountry from AppPrefs, which may be null.
 */
package com.garvira.vpn.proxy.mask.helper

import android.os.SystemClock
import com.valdetor.lib.config.crChooseCountry
import com.valdetor.lib.utils.AppPrefs
import com.garvira.commonlibrary.AppContext.application
import com.garvira.vpn.proxy.mask.widget.TimeStore

object UptimeHelper {

    fun getUptime(): Long = SystemClock.elapsedRealtime() - TimeStore.startTime

    val chosenCountry: String?
        get() {
            val appPrefs = AppPrefs.getInstance(application)
            return appPrefs.crChooseCountry
        }

}
