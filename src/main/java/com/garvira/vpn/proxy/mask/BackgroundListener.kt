/*
 * Marker interface with no members; BackHandler keeps a list of these.
 */
package com.garvira.vpn.proxy.mask

interface BackgroundListener {

}
