package com.garvira.commonlibrary.util

/**
 * Stands where the app reads its hidden constants. Every argument in the code is blank, and this
 * decodes nothing: it returns what it is given.
 */
object PayloadDecoder {
    @JvmStatic
    fun decodePayload(payload: String): String = payload

    /**
     * Same as decodePayload: the argument comes back unchanged.
     */
    @JvmStatic
    fun getRealData(payload: String): String = payload
}
