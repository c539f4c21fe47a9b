/*
 * Single callback that hands a view a nullable list of RegionEntry items.
 */
package com.garvira.vpn.proxy.mask.main.presenter

import com.valdetor.lib.server.RegionEntry

interface ServerListView {
    fun onItemsLoaded(items:ArrayList<RegionEntry>?)
}
