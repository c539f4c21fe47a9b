/*
 * Payload posted on EventBus; connected is true when a network is available.
 */
package com.garvira.vpn.proxy.mask.receiver

class NetworkStateEvent(
    val connected: Boolean
)
