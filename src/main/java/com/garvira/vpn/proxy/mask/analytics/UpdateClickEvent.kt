/*
 * The update_click event. withDialogType labels the dialog mandatory or no_mandatory, and labels
 * the user vip or not_vip from FeatureFlags.FEATURE_LIVE_ENABLED. It stores both, plus a
 * comma-joined mix with country and device details.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.vpn.proxy.mask.flags.FeatureFlags

/**
 * 更新提示框的点击 update_click
 */
class UpdateClickEvent : AnalyticsEvent("update_click") {

    fun withDialogType(isForce: Boolean): UpdateClickEvent {
        // 弹窗类型设置
        val dialogType: String = when {
            isForce == true -> "mandatory"
            else -> "no_mandatory"
        }
        // 是否是VIP用户
        val isVip: String = when {
            FeatureFlags.FEATURE_LIVE_ENABLED -> "vip"
            else -> "not_vip"
        }
        // 国家信息设置 是否是强制更新，是否是vip用户
        addParam("dialog_type", dialogType)
        addParam("user_type", isVip)
        // 数据全部聚合到一个里面
        val paramValue = country + "," +
                dialogType + "," +
                isVip + "," +
                DeviceInfo.model + "," +
                DeviceInfo.versionCode + "," +
                DeviceInfo.sdkVersion;
        // Example mix: a forced dialog for a non-VIP user gives
        // <country>,mandatory,not_vip,<model>,<versionCode>,<sdkVersion>.
        addParam("mix", paramValue)

        return this
    }
}
