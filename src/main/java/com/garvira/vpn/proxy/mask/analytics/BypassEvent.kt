/*
 * Builds the is_bypass event from a connectivity check result. It reads the sender country, the
 * chosen node country, the saved protocol number and the VIP flag, and writes each as its own
 * parameter. It then joins them with slashes, together with the caller's response and beforeIp and
 * commonParams, into mix.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.garvira.vpn.proxy.mask.flags.FeatureFlags
import com.garvira.vpn.proxy.mask.helper.UptimeHelper

class BypassEvent : AnalyticsEvent("is_bypass") {
    // 链路检测的结果，上报各项指标
    fun withResponseAndIp(response: String, beforeIp: String): BypassEvent {
        // 国家信息
        val country = country
        // 返回节点的国家码
        val afterIp: String = UptimeHelper.chosenCountry.let {
            // A null or empty chosen country is reported as unkown.
            if (it.isNullOrEmpty()) "unkown" else it
        }
        // 协议
        val protocol: String = VpnProtocolPrefs.getProtocol().toString();
        // 是否是VIP用户，有标识的是vip用户
        val isVip: String = when {
            FeatureFlags.FEATURE_LIVE_ENABLED -> "vip"
            else -> "not_vip"
        }

        // 适用的参数
        addParam("country1", country)
        addParam("before_ip", beforeIp)
        addParam("country2", afterIp)
        addParam("protocol", protocol)
        addParam("rs_code", response)
        addParam("user_type", isVip)
        // 把上面的信息都组织进来
        addParam("mix", country + "/" + beforeIp + "/" + afterIp + "/" + protocol + "/" + response + "/" + isVip + "/" + commonParams)

        return this;
    }
}
