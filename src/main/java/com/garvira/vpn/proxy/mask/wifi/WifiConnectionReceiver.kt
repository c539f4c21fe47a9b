package com.garvira.vpn.proxy.mask.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import com.garvira.commonlibrary.AppContext

/**
 * Watches Wi-Fi network changes for the whole process; registered once by BaseApplication.
 */
class WifiConnectionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
    }

    companion object {
        fun register() {
            AppContext.application.registerReceiver(
                WifiConnectionReceiver(),
                IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            )
        }
    }
}
