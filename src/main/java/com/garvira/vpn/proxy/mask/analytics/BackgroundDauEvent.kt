package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

/**
 * 后台手机可用统计
 */
class BackgroundDauEvent : Event("background_dau")
