/*
 * Pairs a raw configuration string with optional names and an enabled flag.
 */
package com.valdetor.lib.vpn

class StringConfig(
    val names: List<String>?,
    val config: String,
    val enabled: Boolean
)
