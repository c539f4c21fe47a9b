/*
 * Maps a saved Wi-Fi configuration's key management to an integer security code and tests whether
 * a code means secured.
 */
package com.garvira.vpn.proxy.mask.utils

import android.net.wifi.WifiConfiguration

object WifiSecurityUtils {

    // 1 = PSK, 2 = EAP / 802.1X, 4 = WEP, 0 = open
    fun getSecurityType(config: WifiConfiguration): Int {
        val mgType = config.allowedKeyManagement
        // Checks run in order, so PSK wins over EAP, and WEP is reported only when neither is
        // allowed.
        return when (true) {
            mgType.get(WifiConfiguration.KeyMgmt.WPA_PSK) -> 1
            (mgType.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                    mgType.get(WifiConfiguration.KeyMgmt.IEEE8021X)) -> 2
            (config.wepKeys[0] != null) -> 4
            else -> 0
        }
    }

    fun isSecured(security: Int): Boolean {
        return security != 0
    }
}
