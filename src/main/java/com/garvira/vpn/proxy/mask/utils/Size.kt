/*
 * Mutable float width and height pair, both starting at zero.
 */
package com.garvira.vpn.proxy.mask.utils

class Size {
    var width: Float = 0f
    var height: Float = 0f

    override fun toString(): String {
        return "Size(width=$width, height=$height)"
    }
}
