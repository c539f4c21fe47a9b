/*
 * Notification-click event built by chaining calls. withVia stores the source number as text, and
 * withClearProcess and withClickProcess both write the process key.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event

/**
 * 用于记录用户点击通知的事件
 * 和过程
 *
 */
class ClickNotificationEvent : Event("click_notification") {

    // 通知是从哪里来的，（上一个页面是哪里来的）
    fun withVia(notificationVia: Int): ClickNotificationEvent {
        addParam("via", notificationVia.toString())
        return this
    }

    // 点击了通知 清除动作
    fun withClearProcess(): ClickNotificationEvent {
        addParam("process", "clear")
        return this
    }

    // 点击了通知 点击动作
    fun withClickProcess(): ClickNotificationEvent {
        addParam("process", "click")
        return this
    }
}
