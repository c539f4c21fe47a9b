/*
 * Declares what the main screen reads and calls on its presenter. That covers three
 * connection-state flags, context attach and listener teardown, the connect steps, and callbacks
 * for success, failure with an integer reason, and disconnect.
 */
package com.garvira.vpn.proxy.mask.main.presenter

import android.content.Context

/**
 * What the main screen asks of its presenter.
 */
interface VpnMainContract {
    val isReconnectPendingState: Boolean
    val isConnectedState: Boolean
    val isConnectingState: Boolean
    fun attachContext(context: Context)
    fun unregisterListeners()
    fun showAdBeforeConnect()
    fun connectVpn()
    fun startVpnConnection()
    fun resetState()
    fun onReconnectRequest()
    fun onConnectSuccess()
    fun onConnectFailed(reason: Int)
    fun onVpnDisconnected()
}
