/*
 * Stores Wi-Fi notification preferences in AppConfig under fixed string keys: a global allow flag,
 * a per-SSID "base shown" flag and a per-type show counter. handleWifiInfo ties them together by
 * bumping the counter for a type and, when enabled is nonzero, flagging the connection's SSID.
 */
package com.garvira.vpn.proxy.mask.wifi

import android.net.wifi.WifiInfo
import com.garvira.commonlibrary.Just
import com.garvira.commonlibrary.Nothing
import com.garvira.vpn.proxy.mask.utils.AppConfig

object NotificationSettings {
    /**
     * The SSID is appended directly to the key prefix, so each network gets its own flag.
     */
    private fun markBaseShown(ssid: String){
        AppConfig.getInstance().putBooleanValue("wifi_show_base"+ssid, true)
    }

    fun isNotificationAllowed(): Boolean{
        // Defaults to true, so notifications count as allowed until setNotificationAllowed stores
        // false.
        return AppConfig.getInstance().getBooleanValue("wifi_notification_allow", true)!!
    }

    fun setNotificationAllowed(allowed: Boolean){
        AppConfig.getInstance().putBooleanValue("wifi_notification_allow", allowed)
    }

    fun isBaseShown(ssid: String): Boolean{
        return AppConfig.getInstance().getBooleanValue("wifi_show_base"+ssid, false)!!
    }

    fun getShowTimes(type: Int): Int{
        return AppConfig.getInstance().getIntValue("wifi_notification_show_times"+type, 0)
    }

    private fun incrementShowTimes(type: Int, times: Int){
        AppConfig.getInstance().putIntValue("wifi_notification_show_times"+type, times + 1)
    }

    /**
     * The counter is raised before enabled is checked, so every call counts, even disabled ones.
     * With the default times, a stored count of 2 becomes 3.
     */
    fun handleWifiInfo(wifiInfo: WifiInfo, enabled: Int, type: Int, times: Int = getShowTimes(type)){
        incrementShowTimes(type, times)
        when {
            enabled == 0 -> Nothing
            else -> {
                markBaseShown(wifiInfo.ssid)
                Just(Unit)
            }
        }
    }

}
