package com.garvira.vpn.proxy.mask.flags.ui

/**
 * Server-config preparation callbacks of the main screen.
 */
interface PrepareView {
    /**
     * No arguments: implementations read any state they need themselves.
     */
    fun onPreparing()
    fun onPrepared()
    fun onRetryRequested()
}
