/*
 * The req_server_config event. withResponse records the code, the raw content, the retry flag and
 * the error (no_er when null or empty). It then builds a comma-joined mix of country, VIP flag,
 * code, content, retry, error and device details, cut to 99 characters.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.util.DeviceInfo
import com.garvira.vpn.proxy.mask.flags.FeatureFlags

/**
 * 服务器请求数据统计
 */
class ReqServerConfigEvent : AnalyticsEvent("req_server_config") {

    fun withResponse(code: Int, content: String, retry: Boolean, error: String?): ReqServerConfigEvent {
        // 是否请求通了
        addParam("rsp_code", code.toString())
        // Only mix puts empty in place of an empty content; rsp_content keeps the raw value.
        var paramValue = content.let {
            if (it.isEmpty()) "empty" else it
        }
        // 服务器相应内容获取
        addParam("rsp_content", content)
        // 是否要重试
        addParam("rsp_retry", retry.toString());
        // user VIP 类型
        val isVip: String = when {
            FeatureFlags.FEATURE_LIVE_ENABLED -> "vip"
            else -> "not_vip"
        }
        // 错误信息
        if (error.isNullOrEmpty()) {
            addParam("rsp_err", "no_er");
        } else {
            addParam("rsp_err", error);
        }

        // 返回的值
        paramValue = country + "," +
                isVip + "," +
                code + "," +
                paramValue + "," +
                retry + "," +
                error + "," +
                DeviceInfo.model + "," + DeviceInfo.versionCode + "," + DeviceInfo.sdkVersion
        // 最多保留前99个字符
        if (paramValue.length >= 100) {
            // Long content easily reaches the limit, so the device fields at the end are the first
            // to be cut.
            paramValue = paramValue.substring(0, 99)
        }
        addParam("mix", paramValue)

        return this;
    }
}
