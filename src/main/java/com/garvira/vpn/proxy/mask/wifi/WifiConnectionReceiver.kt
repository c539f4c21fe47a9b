package com.garvira.vpn.proxy.mask.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.garvira.commonlibrary.AppContext
import com.garvira.vpn.proxy.mask.utils.WifiSecurityUtils

/**
 * Watches Wi-Fi network changes for the whole process; registered once by BaseApplication.
 * Each connection is handed to NotificationSettings with the network's security type and whether
 * notifications are allowed.
 */
class WifiConnectionReceiver : BroadcastReceiver() {

    /**
     * Only a connected state goes on; broadcasts without network info, or for connecting or
     * disconnecting, stop here.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
        if (networkInfo == null || !networkInfo.isConnected) {
            return
        }
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Missing connection info, or no saved configuration for the network, ends here with
        // nothing reported.
        val wifiInfo = wifiManager.connectionInfo ?: return
        // The security type comes from the saved configuration of the connected network.
        val config = wifiManager.configuredNetworks?.firstOrNull { it.networkId == wifiInfo.networkId } ?: return
        // Passed on as 1 or 0, not as a Boolean.
        val enabled = if (NotificationSettings.isNotificationAllowed()) 1 else 0
        NotificationSettings.handleWifiInfo(wifiInfo, enabled, WifiSecurityUtils.getSecurityType(config))
    }

    companion object {
        /**
         * Each call registers another receiver, so two calls would report every change twice.
         */
        fun register() {
            AppContext.application.registerReceiver(
                WifiConnectionReceiver(),
                IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            )
        }
    }
}
