/*
 * Wraps a ConnectionConfig as request kind 1; connect sends it to StrongSwanVpnHandler.
 */
package com.valdetor.lib.vpn

class ConnectionConfigRequest(
    config: ConnectionConfig
) : VpnRequest<ConnectionConfig>(1, config)
