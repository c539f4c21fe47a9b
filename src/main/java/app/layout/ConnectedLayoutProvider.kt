package app.layout

import ad.loader.BaseAdStyle
import com.lanvarix.R

class ConnectedLayoutProvider : BaseAdStyle() {

    /**
     * Style 0 selects the native layout, 1 and 2 share the alternate layout; any other style
     * returns -1 instead of a layout id.
     */
    override fun resolveStyle(style: Int): Int {
        return when (style) {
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
