package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

/**
 * 点击 openvpn 协议事件
 */
class ClickOpenvpnProtocolEvent : Event("click_openvpn_protocol")
