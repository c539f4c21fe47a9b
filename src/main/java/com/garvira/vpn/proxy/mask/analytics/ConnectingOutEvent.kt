/*
 * The connecting_out event. withConnectingTime records the timeout duration and the VIP flag, plus
 * a comma-joined mix of country, VIP flag, retry, duration and device details.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.vpn.proxy.mask.flags.FeatureFlags

/**
 * 连接超时
 */
class ConnectingOutEvent : AnalyticsEvent("connecting_out") {

    /**
     * Booleans and longs are joined as their text; for example, retry true and 4500 give
     * ...,true,4500,... in mix.
     */
    fun withConnectingTime(connectingTime: Long, retry: Boolean): ConnectingOutEvent {
        // 连接超时的时间
        addParam("connecting_time", connectingTime.toString())
        // 是否是VIP用户，有标识的是vip用户
        val isVip: String = when {
            FeatureFlags.FEATURE_LIVE_ENABLED -> "vip"
            else -> "not_vip"
        }
        // 是否是VIP用户
        addParam("user_type", isVip)
        // 连接超时的时间
        addParam("connecting_time", connectingTime.toString());
        // 所有参数
        addParam("mix", country + "," +
                isVip + "," +
                retry + "," + connectingTime + "," +
                DeviceInfo.model + "," +
                DeviceInfo.versionCode + "," +
                DeviceInfo.sdkVersion)
        return this;
    }
}
