/*
 * Pairs the region and the server profile picked in one click into a single value.
 */
package com.garvira.vpn.proxy.mask.bean

import com.valdetor.lib.server.RegionEntry
import com.valdetor.lib.server.ServerProfile

data class ItemClickEvent(
    val clickedRegion: RegionEntry,
    val clickedServer: ServerProfile
)
