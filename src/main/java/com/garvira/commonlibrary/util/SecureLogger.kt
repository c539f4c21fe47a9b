/*
 * Logging entry points whose tagged methods do nothing. log and logDebug forward to them with the
 * tag "SecureLog", so no call produces any output.
 */
package com.garvira.commonlibrary.util

object SecureLogger {
    @JvmStatic
    fun log(msg: String) {
        logWithTag("SecureLog", msg)
    }

    @JvmStatic
    fun logDebug(msg: String) {
        logDebugWithTag("SecureLog", msg)
    }

    @JvmStatic
    fun logWithTag(tag: String, msg: String) {
        // Intentionally a no-op.
    }

    @JvmStatic
    fun logDebugWithTag(tag: String, msg: String) {
        // Intentionally a no-op.
    }
}
