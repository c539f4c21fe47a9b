package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.event.Event
import com.garvira.vpn.proxy.mask.flags.FeatureFlags

/**
 * 显示闪屏页面    show_page_splash
 */
class ShowPageSplashEvent : Event("show_page_splash") {
    fun withVip(): ShowPageSplashEvent {
        // Sends the flag's raw toString(), so the value is "true" or "false" rather than vip or
        // not_vip.
        addParam("isVip", FeatureFlags.FEATURE_LIVE_ENABLED.toString())
        return this
    }
}
