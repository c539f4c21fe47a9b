package com.valdetor.lib.vpn.ss

/**
 * Extra keys of the local status broadcasts.
 */
enum class ExtraKey(val value: String) {
    /**
     * The value, not the enum name, is the extra key sent.
     */
    CONNECTION_ID("connection_id"),
    ERROR_CODE("error_code"),
    PAYLOAD("payload")
}
