package com.valdetor.lib.vpn.config

/**
 * An IPv4 address with the prefix length of its dotted mask; a mask that is not a run of ones
 * (a point-to-point peer address) gives /32.
 */
class Subnet(val ip: String, mask: String) {
    var prefixLength: Int = prefixOf(ipToLong(mask))

    fun asLong(): Long = ipToLong(ip)

    override fun toString(): String = "$ip/$prefixLength"

    companion object {
        fun ipToLong(ip: String): Long =
            ip.split(".").fold(0L) { acc, part -> (acc shl 8) + part.toLong() }

        private fun prefixOf(mask: Long): Int {
            val hostBits = mask.inv() and 0xFFFFFFFFL
            return if (hostBits and (hostBits + 1) == 0L) 32 - java.lang.Long.bitCount(hostBits) else 32
        }
    }
}
