/*
 * Receives a VPN status value each time the state manager dispatches a change.
 */
package com.valdetor.lib.vpn.events

interface StatusObserver {
    fun onStatusChanged(status: Long)
}
