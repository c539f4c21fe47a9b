package app.layout

import ad.loader.BaseAdStyle
import com.lanvarix.R

class ConnectedLayoutProvider : BaseAdStyle() {

    /**
     * Platform 0 selects the AdMob layout, 1 and 2 share the Facebook layout; any other platform
     * returns -1 instead of a layout id.
     */
    override fun resolveStyle(platform: Int): Int {
        return when (platform) {
            0 -> {
                R.layout.layout_connected_native
            }

            1, 2 -> {
                R.layout.layout_connected_native_fb
            }

            else -> {
                -1
            }
        }
    }

}
