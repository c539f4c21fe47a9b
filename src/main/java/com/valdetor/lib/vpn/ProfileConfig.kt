/*
 * Pairs a strongSwan VpnProfile with optional allowed apps and a flag used for reconnect.
 */
package com.valdetor.lib.vpn

import org.strongswan.android.data.VpnProfile

class ProfileConfig(
    val allowedApps: List<String>?,
    val config: VpnProfile,
    val enabled: Boolean
)
