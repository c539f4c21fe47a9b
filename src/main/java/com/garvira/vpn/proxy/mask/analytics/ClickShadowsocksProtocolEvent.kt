package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

/**
 * 点击 shadowsocks 协议事件
 */
class ClickShadowsocksProtocolEvent : Event("click_shadowsocks_protocol")
