/*
 * A con_failed_all event with no parameters; report passes straight through to Event.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

/**
 * 国家连接总失败统计 con_failed_all
 */
class ConFailedAllEvent : Event("con_failed_all") {
    override fun report(): Boolean {
        return super.report()
    }
}
