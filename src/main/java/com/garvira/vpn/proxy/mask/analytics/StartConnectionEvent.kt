/*
 * The start_connection event, filled by chained builder methods. Each method writes one string
 * parameter and returns the same event: the premium flag, destination ip, port, region and
 * country, and the source country. Methods that are not called add nothing.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

class StartConnectionEvent : Event("start_connection") {

    // 是否是VIP用户，有标识的是vip用户
    fun withPremium(isPremium: Boolean): StartConnectionEvent {
        addParam("is_premium", isPremium.toString())
        return this
    }

    // 设置目的ip
    fun withDesIp(ip: String): StartConnectionEvent {
        addParam("des_ip", ip)
        return this
    }

    // 目标服务器的端口号
    fun withDesPort(port: String): StartConnectionEvent {
        addParam("des_port", port)
        return this
    }

    // 设置目的地区
    fun withDesRegion(region: String): StartConnectionEvent {
        addParam("des_region", region)
        return this
    }

    // 源国家信息
    fun withSrcCountry(userCountry: String): StartConnectionEvent {
        // Stored under src_ip_country, though the argument is named userCountry.
        addParam("src_ip_country", userCountry)
        return this
    }

    // 目的国家信息
    fun withDesCountry(counrtyCode: String): StartConnectionEvent {
        addParam("des_country", counrtyCode)
        return this
    }
}
