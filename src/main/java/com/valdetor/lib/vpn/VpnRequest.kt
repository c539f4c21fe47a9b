/*
 * Base request that carries a payload. kind is not stored, so connect chooses a path only by
 * subclass.
 */
package com.valdetor.lib.vpn

open class VpnRequest<out T>(
    kind: Int,
    val config: T
)
