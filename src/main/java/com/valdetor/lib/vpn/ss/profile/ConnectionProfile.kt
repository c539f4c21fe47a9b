package com.valdetor.lib.vpn.ss.profile

/**
 * A Shadowsocks server: address, cipher method and password, a display name, and for profiles
 * read from an ss:// URI the URI itself and its query parameters.
 */
data class ConnectionProfile(
    val host: String,
    val port: String,
    val method: String,
    val password: String,
    val name: String,
    val uri: String = "",
    val extras: Map<String, String> = emptyMap()
)
