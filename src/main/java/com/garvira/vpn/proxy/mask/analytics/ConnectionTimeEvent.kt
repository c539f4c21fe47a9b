package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

/**
 * 链接时间统计
 */
class ConnectionTimeEvent : Event("con_time")
