/*
 * The req_cloud_config event. withResponse records the code, the content and the error (no_er when
 * absent), plus a comma-joined mix cut to at most 99 characters.
 */
package com.garvira.vpn.proxy.mask.analytics

import com.garvira.commonlibrary.util.DeviceInfo

/**
 * 远程相关
 */
class ReqCloudConfigEvent : AnalyticsEvent("req_cloud_config") {

    fun withResponse(code: Int, content: String, error: String?): ReqCloudConfigEvent {
        // 远程响应的code
        addParam("rsp_code", code.toString())
        // 远程响应的内容
        addParam("rsp_content", content);
        // 错误信息
        if (error.isNullOrEmpty()) {
            addParam("rsp_err", "no_er");
        } else {
            addParam("rsp_err", error);
        }

        // A null error is joined as the text null, even though rsp_err says no_er.
        var paramValue = country + "," +
                code + ",," +
                error + "," +
                DeviceInfo.model + "," +
                DeviceInfo.versionCode + "," +
                DeviceInfo.sdkVersion;

        // 最多保留前99个字符
        if (paramValue.length >= 100) {
            // A mix of 100 or more characters keeps only its first 99; for example, a
            // 130-character mix becomes 99 characters.
            paramValue = paramValue.substring(0, 99)
        }

        addParam("mix", paramValue)

        return this;
    }
}
