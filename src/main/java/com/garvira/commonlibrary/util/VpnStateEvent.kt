package com.garvira.commonlibrary.util

/** The EventBus message that carries a VPN state change. */
data class VpnStateEvent(val state: Long)
