/*
 * On every report, the complete_connection event first adds the protocol name and the current
 * hour, so callers need no builder call.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event
import com.garvira.vpn.proxy.mask.config.VpnProtocolPrefs
import com.garvira.vpn.proxy.mask.utils.DeviceInfo

class CompleteConnectionEvent : Event("complete_connection") {

    /**
     * 用于当前是什么使用了什么协议 （都统计一下）
     */
    private fun addProtocolAndTime() {
        val protocol = VpnProtocolPrefs.getProtocol()
        var paramValue = ""
        // Protocol numbers map 1 to ikev2, 2 to shadowsocks and 3 to openvpn; any other value
        // leaves the_protocol as an empty string.
        when (protocol) {
            2 -> {
                paramValue = "shadowsocks"
            }
            1 -> {
                paramValue = "ikev2"
            }
            3 -> {
                paramValue = "openvpn"
            }
        }
        // 协议设置
        addParam("the_protocol", paramValue)
        // 时间点设置
        addParam("time", DeviceInfo.getCurrentHour())
    }

    override fun report(): Boolean {
        // 在事件上拼上  协议 + 时间的标签
        this.addProtocolAndTime()
        return super.report()
    }
}
