package com.valdetor.lib.vpn.ss.vpn

/**
 * Why a VPN start failed; value is the number carried in broadcasts.
 */
enum class ErrorCode(val value: Int) {
    /**
     * Receivers see value, not the ordinal, so keep the numbers stable.
     */
    UNEXPECTED(0),
    VPN_START_FAILURE(1)
}
