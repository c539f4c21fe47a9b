/*
 * Empty marker interface with no members, so implementing it adds nothing.
 */
package com.garvira.vpn.proxy.mask.cache

interface StateMarker
