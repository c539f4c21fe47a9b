package com.garvira.vpn.proxy.mask.db.pojo

import com.google.gson.Gson
import com.valdetor.lib.server.RegionEntry

class ServerWrapper(
    isEnabled: Boolean,
    isSelected: Boolean,
    pingTime: Long,
    isAvailable: Boolean,
    val region: RegionEntry
) {

    /**
     * The setter ignores the new value, so isEnabled always keeps the value passed as isAvailable.
     */
    var isEnabled: Boolean = isAvailable
        set(newState) {}

    /**
     * Serializes only region; the other constructor flags and pingTime are not fields.
     */
    override fun toString(): String = Gson().toJson(region)
}
