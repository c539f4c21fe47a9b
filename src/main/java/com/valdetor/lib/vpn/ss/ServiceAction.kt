/*
 * Each constant's value is the intent action string, and matches compares that value with a given
 * action, returning false for null.
 */
package com.valdetor.lib.vpn.ss

/**
 * Actions of the local status broadcasts.
 */
enum class ServiceAction(val value: String) {
    START("com.valdetor.lib.vpn.ss.START"),
    STOP("com.valdetor.lib.vpn.ss.STOP"),
    ON_STATUS_CHANGE("com.valdetor.lib.vpn.ss.ON_STATUS_CHANGE");

    fun matches(action: String?): Boolean = value == action
}
