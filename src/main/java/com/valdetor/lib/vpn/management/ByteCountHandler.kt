/*
 * Parses a byte-count argument of the form in,out into two long values split at its first comma.
 */
package com.valdetor.lib.vpn.management

class ByteCountHandler {

    fun handleByteCount(argument: String) {
        val comma = argument.indexOf(',')
        // Without a comma, indexOf gives -1 and substring throws.
        val inStr = argument.substring(0, comma)
        val `in` = inStr.toLong()
        val outStr = argument.substring(comma + 1)
        val out = outStr.toLong()
    }

    companion object
}
