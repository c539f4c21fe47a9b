package com.valdetor.lib.vpn

/**
 * Kind 1 marks a named connection profile request.
 */
class ConnectionConfigRequest(
    config: ConnectionConfig
) : Request2<ConnectionConfig>(1, config)
