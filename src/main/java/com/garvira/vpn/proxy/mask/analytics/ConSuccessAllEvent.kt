/*
 * A con_success_all event with no parameters; report passes straight through to Event.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

/**
 * 国家连接总成功统计 con_success_all    连接成功
 */
class ConSuccessAllEvent : Event("con_success_all") {
    override fun report(): Boolean {
        return super.report()
    }
}
