/*
 * Starts a VPN to one server from an Activity, or shows a tips dialog when the region check says
 * no proxy is used. connect() returns true only when VPN permission is already granted and
 * VpnManager.connect has been called. Every other path returns false, including thrown exceptions,
 * which are logged.
 */
package com.garvira.vpn.proxy.mask

import android.app.Activity
import android.net.VpnService
import com.valdetor.lib.VpnManager
import com.valdetor.lib.server.ServerProfile
import com.garvira.commonlibrary.util.Logger
import com.garvira.vpn.proxy.mask.activities.VpnMainActivity
import com.garvira.vpn.proxy.mask.region.RegionUtils
import com.garvira.vpn.proxy.mask.utils.AppConfig

class VpnConnector(
    private val context: Activity,
    private val server: ServerProfile
) {

    private fun startVpn() {
        VpnManager.connect(context, server, null, null, AppConfig.isProxySelf())
    }

    fun connect(): Boolean {
        try {
            if (RegionUtils.shouldUseProxy()) {
                val intent = VpnService.prepare(context)
                if (intent != null) {
                    // Request code 70 identifies the consent result. The VPN is not started on
                    // this path, so it returns false.
                    context.startActivityForResult(intent, 70)
                } else {
                    startVpn()
                    return true
                }
            } else {
                // Assumes the host is VpnMainActivity; any other Activity throws
                // ClassCastException, which the catch below logs.
                val vpnActivity = context as VpnMainActivity
                if (!vpnActivity.isFinishing && !vpnActivity.isDestroyed) {
                    vpnActivity.getConnectTipsDialog().show()
                }
            }
        } catch (e: Exception) {
            Logger.debug("connect failed : ${e.message}")
        }

        return false
    }
}
