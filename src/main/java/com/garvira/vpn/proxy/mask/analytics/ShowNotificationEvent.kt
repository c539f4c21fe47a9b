/*
 * The show_notification event; withVia stores the notification source number as text under via and
 * returns the event for chaining.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

/**
 * 显示自定义通知
 *
 */
class ShowNotificationEvent : Event("show_notification") {

    // 通知是从哪里来的，（上一个页面是哪里来的）
    fun withVia(notificationVia: Int): ShowNotificationEvent {
        addParam("via", notificationVia.toString())
        return this
    }
}
