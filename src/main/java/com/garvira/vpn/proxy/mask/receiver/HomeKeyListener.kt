/*
 * Callbacks HomeBtnReceiver invokes, one for each recognized dialog-close reason.
 */
package com.garvira.vpn.proxy.mask.receiver

interface HomeKeyListener {
    fun onAssist()
    fun onRecentApps()
    fun onHomeKey()
}
