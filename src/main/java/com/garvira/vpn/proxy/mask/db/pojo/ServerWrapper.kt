package com.garvira.vpn.proxy.mask.db.pojo

import com.google.gson.Gson
import com.valdetor.lib.server.RegionEntry

class ServerWrapper(
    flagOne: Boolean,
    flagTwo: Boolean,
    timestamp: Long,
    active: Boolean,
    val region: RegionEntry
) {

    /**
     * The setter ignores the new value, so isEnabled always keeps the value passed as active.
     */
    var isEnabled: Boolean = active
        set(newState) {}

    /**
     * Serializes only region; the constructor flags and timestamp are not fields.
     */
    override fun toString(): String = Gson().toJson(region)
}
