/*
 * Wraps a ProfileConfig as request kind 2; connect sends it to CharonVpnService.
 */
package com.valdetor.lib.vpn

class ProfileConfigRequest(
    config: ProfileConfig
) : VpnRequest<ProfileConfig>(2, config)
