/*
 * Pairs a ConnectionProfile with optional names and an enabled flag.
 */
package com.valdetor.lib.vpn

import com.valdetor.lib.vpn.ss.profile.ConnectionProfile

class ConnectionConfig(
    val names: List<String>?,
    val config: ConnectionProfile,
    val enabled: Boolean
)
