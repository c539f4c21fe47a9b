/*
 * Base for events that need shared context: country is worked out again on each read, from the SIM
 * country, then Event.country1, then the device language. commonParams is built once, when the
 * companion initialises.
 */
package com.garvira.vpn.proxy.mask.analytics

import android.text.TextUtils
import com.garvira.commonlibrary.event.Event
import com.garvira.commonlibrary.util.DeviceInfo

/**
 * Parent class with common implementation for all of Configs Analytics events
 */
open class AnalyticsEvent(name: String) : Event(name) {

    companion object {
        // 公共参数：语言信息等设备信息
        val commonParams: String

        // 获取国家代码，本地SIM卡 or 网络 ip 等国家信息
        val country: String
            get() {
                // 首选simCountry
                if (!TextUtils.isEmpty(DeviceInfo.simCountry)) {
                    return DeviceInfo.simCountry
                }
                // 次选自定义的国家信息,即经过网络获取国家信息
                if (!TextUtils.isEmpty(Event.country1)) {
                    return Event.country1
                }
                // Example: with no SIM country, no country1 and language en, country reads
                // language:en.
                return "language:" + DeviceInfo.language
            }

        init {
            val deviceParams = DeviceInfo.model + "," + DeviceInfo.versionCode + "," + DeviceInfo.sdkVersion
            // Format: L=<locale>,<model>,<versionCode>,<sdkVersion>.
            commonParams = "L=" + DeviceInfo.locale + "," + deviceParams
        }
    }
}
