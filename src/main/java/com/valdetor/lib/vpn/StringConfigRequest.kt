/*
 * Wraps a StringConfig as request kind 0; connect sends it to ConnectionManager.
 */
package com.valdetor.lib.vpn

class StringConfigRequest(config: StringConfig) :
    VpnRequest<StringConfig>(0, config)
