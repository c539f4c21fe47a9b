/*
 * Builds discon_complete when the VPN finishes disconnecting. withDetails gathers the sender and
 * node countries, the rounded uptime, the peak receive speed, the session's received bytes, the
 * VIP flag, whether the app was in the background, and the protocol number. Each goes into its own
 * parameter, and all are then slash-joined with commonParams into mix. Call withDetails before
 * report, since report sends only what has already been added.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.AppContext
import com.garvira.vpn.proxy.mask.BackHandler
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.garvira.vpn.proxy.mask.flags.FeatureFlags
import com.garvira.vpn.proxy.mask.helper.roundSeconds
import com.garvira.vpn.proxy.mask.helper.UptimeHelper
import com.garvira.vpn.proxy.mask.utils.TrafficMonitor

class DisconnectCompleteEvent : AnalyticsEvent("discon_complete") {

    fun withDetails(): DisconnectCompleteEvent {
        // 国家数据获取
        val country = country;
        // 返回节点的国家码
        val nodeCountry: String = UptimeHelper.chosenCountry.let {
            // A null or empty node country becomes unkown.
            if (it.isNullOrEmpty()) "unkown" else it
        }
        // vpn连接时间
        val connectTime = roundSeconds(UptimeHelper.getUptime())
        // 网络速度
        val networkSpeed = TrafficMonitor.obtain().formatSpeed(null,
                TrafficMonitor.obtain().maxRxSpeed)
                .trim()
        // 运行时间内的流量
        val rxFlow = TrafficMonitor.obtain().formatBytes(AppContext.application,
                TrafficMonitor.obtain().getSessionRxBytes());
        // vip 是什么类型
        val vipType = when {
            FeatureFlags.FEATURE_LIVE_ENABLED -> "vip"
            else -> "not_vip"
        }
        // 连接断开的类型
        val connectionTypes = when {
            // Only a true result from isInBackground is labelled abnormal; any other result is
            // normal.
            BackHandler.isInBackground() == true -> "abnormal"
            else -> "normal"
        }
        // 协议分类
        val protocol = VpnProtocolPrefs.getProtocol().toString();

        // 直接往数据上报的类上写东西
        addParam("country1", country)
        addParam("country2", nodeCountry)
        // connecting_time here holds roundSeconds applied to the session uptime.
        addParam("connecting_time", connectTime.toString())
        // network_speed is the formatted maximum receive speed with surrounding spaces trimmed,
        // and rxFlow is the session's received bytes, formatted.
        addParam("network_speed", networkSpeed)
        addParam("rxFlow", rxFlow)
        // 信息获取完以后，所有的信息都添加进去
        addParam("discon_type", connectionTypes)
        addParam("user_type", vipType);
        addParam("protocol", protocol);

        addParam("mix", country + "/" +
                nodeCountry + "/" +
                networkSpeed + "/" +
                rxFlow + "/" +
                connectionTypes + "/" +
                vipType + "/" +
                protocol + "/" +
                connectTime + "/" +
                commonParams)
        // 返回出去
        return this;
    }

}
