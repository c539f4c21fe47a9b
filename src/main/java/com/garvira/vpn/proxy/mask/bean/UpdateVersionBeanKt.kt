/*
 * Turns an UpdateVersionBean into JSON with Gson and stores it through
 * AppConfig.setUpdateVersionInfo. Any Exception is logged at debug level instead of being passed
 * on.
 */
package com.garvira.vpn.proxy.mask.bean

import com.google.gson.Gson
import com.garvira.commonlibrary.util.SecureLogger
import com.garvira.vpn.proxy.mask.utils.AppConfig

fun UpdateVersionBean.saveToLocal() {
    try {
        AppConfig.setUpdateVersionInfo(Gson().toJson(this))
    } catch (e: Exception) {
        SecureLogger.logDebug(e.message.toString())
    }
}
