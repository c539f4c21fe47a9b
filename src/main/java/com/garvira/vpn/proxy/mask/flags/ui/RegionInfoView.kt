package com.garvira.vpn.proxy.mask.flags.ui

import com.garvira.vpn.proxy.mask.db.pojo.ServerWrapper

/**
 * Shows the current region in the server area of the main screen.
 */
interface RegionInfoView {
    /**
     * wrapper may be null, so implementations must handle no server.
     */
    fun updateServerInfo(vip: Boolean, wrapper: ServerWrapper?)
}
