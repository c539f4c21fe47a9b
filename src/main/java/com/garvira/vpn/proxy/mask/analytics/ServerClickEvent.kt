package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

/**
 * 服务点击统计      server_click
 */
class ServerClickEvent : Event("server_click")
