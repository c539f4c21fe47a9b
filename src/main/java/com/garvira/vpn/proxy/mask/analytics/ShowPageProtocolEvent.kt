package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

/**
 * 显示协议选择页面事件
 */
class ShowPageProtocolEvent : Event("show_page_protocol")
