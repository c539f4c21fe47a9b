/*
 * Counts VPN connections and measures the time elapsed since the install time that AppConfig
 * holds.
 */
package com.garvira.vpn.proxy.mask.cache

import com.garvira.vpn.proxy.mask.utils.AppConfig
import java.util.concurrent.TimeUnit

class AgeTracker {
    companion object {
        fun refresh() {
            AppConfig.incrementVpnConnectedTimes()
        }

        fun elapsedSince(timeUnit: TimeUnit = TimeUnit.DAYS): Long {
            val installDuration = System.currentTimeMillis() - AppConfig.getAppInstallTime()
            // Integer division truncates, so 36 hours in DAYS gives 1.
            return installDuration / timeUnit.toMillis(1)
        }
    }
}
