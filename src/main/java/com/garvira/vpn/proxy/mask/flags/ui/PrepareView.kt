package com.garvira.vpn.proxy.mask.flags.ui

/**
 * Server-config preparation callbacks of the main screen.
 */
interface PrepareView {
    fun onPreparing2()
    fun onPrepared2()
    fun onRetryRequested()
}
