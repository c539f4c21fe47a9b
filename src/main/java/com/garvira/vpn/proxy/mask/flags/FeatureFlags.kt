/*
 * Exposes one flag whose getter always returns false.
 */
package com.garvira.vpn.proxy.mask.flags

object FeatureFlags {
    val FEATURE_LIVE_ENABLED: Boolean
        get() = false
}
