package com.garvira.vpn.proxy.mask.utils

import android.content.Context

/**
 * Screen metrics read once at start (BaseApplication calls init) for dp conversion and sizing.
 */
object DensityUtils {
    /**
     * Stays 1 until init, so dp then equals px.
     */
    private var density = 1f

    var screenWidth: Int = 0
        private set

    @JvmStatic
    fun init(context: Context) {
        val metrics = context.resources.displayMetrics
        density = metrics.density
        screenWidth = metrics.widthPixels
    }

    /**
     * Rounds to nearest: density 2.625, 10 dp gives 26 px.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * density + 0.5f).toInt()
}
