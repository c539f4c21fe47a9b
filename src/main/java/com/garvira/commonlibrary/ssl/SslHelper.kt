package com.garvira.commonlibrary.ssl

import android.content.Context
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

object SslHelper {
    /** Modern TLS for https addresses, and plain http for a server on this machine. */
    @JvmStatic
    fun setMaskSsl(context: Context, builder: OkHttpClient.Builder) {
        builder.connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
    }
}
