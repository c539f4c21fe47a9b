package com.garvira.vpn.proxy.mask.config

import com.valdetor.lib.utils.AppPrefs
import com.garvira.commonlibrary.AppContext
import com.garvira.vpn.proxy.mask.utils.AppConfig

object VpnProtocolPrefs {

    /**
     * Recommended mode, which is on by default, uses AppConfig.getAutoProtocol() and ignores the stored
     * choice. Otherwise the stored protocol is used, defaulting to 1.
     */
    fun getProtocol(): Int {
        return if (isRecommended()) {
            AppConfig.getAutoProtocol()
        } else {
            AppPrefs.getInstance(AppContext.application).getInt(
                "current_vpn_protocol",
                1
            )
        }
    }

    fun setRecommended(recommended: Boolean) {
        AppPrefs.getInstance(AppContext.application).putBoolean("is_recommend", recommended)
   }

    fun setProtocol(protocol: Int) {
        AppPrefs.getInstance(AppContext.application).putInt("current_vpn_protocol", protocol)
    }

    fun isRecommended(): Boolean {
        return AppPrefs.getInstance(AppContext.application).getBoolean("is_recommend", true)
    }
}
