/*
 * Tracks whether the app is in the background, through a lazily created singleton. onAppBackground
 * and onAppForeground flip a flag kept in the companion object, so isInBackground() reads it
 * without an instance. Moving to the background also resets backgroundCount to 0.
 */
package com.garvira.vpn.proxy.mask

import com.garvira.commonlibrary.util.Logger

class BackHandler private constructor() {
    private var listeners = mutableListOf<BackgroundListener>(DefaultBackgroundListener())

    fun onAppBackground() {
        Logger.debugTagged("BackHandler", "app to background" )
        inBackground = true
        backgroundCount = 0
    }

    /**
     * Back in front: later disconnects are no longer taken as happening in the background.
     */
    fun onAppForeground() {
        Logger.debugTagged("BackHandler", "app to foreground" )
        inBackground = false
    }

    companion object {
        var backgroundCount: Int = 0
        private var inBackground: Boolean = false

        val INSTANCE: BackHandler by lazy(BackHandlerFactory)

        fun isInBackground(): Boolean {
            return inBackground
        }
    }

    private object BackHandlerFactory : () -> BackHandler {
        override fun invoke(): BackHandler = BackHandler()
    }
}
