/*
 * Declares no members, so implementing it adds no methods or obligations.
 */
package com.garvira.vpn.proxy.mask.main.presenter

interface VpnConnectCallback {
}
