/*
 * Callbacks through which the main screen hears of connection attempts, their timeouts and
 * failures, disconnection, and changes of the connected region and its details.
 */
package com.garvira.vpn.proxy.mask.flags.ui

import com.google.gson.internal.LinkedTreeMap
import com.valdetor.lib.server.RegionEntry

/**
 * Connection-state callbacks that VpnMainPresenter drives on the main screen.
 */
interface VpnStatusView {
    fun startConnectTimeout()
    fun cancelConnectTimeout()
    fun showVpnConfirmDialog()
    fun onDisconnectRequested()
    fun onDisconnected()
    fun onConnectFailed(errorCode: Int)
    fun onConnectedCountry(connected: Boolean, info: LinkedTreeMap<String, String>?)
    fun onVpnStatusChanged(region: RegionEntry, info: LinkedTreeMap<String, String>?)
}
