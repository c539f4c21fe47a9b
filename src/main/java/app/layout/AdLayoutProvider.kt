package app.layout

import ad.loader.BaseAdStyle
import com.lanvarix.R

class AdLayoutProvider : BaseAdStyle() {
    /**
     * Platforms 1 and 2 map to the same layout; any platform outside 0..2 returns -1, which is not
     * a valid layout id.
     */
    override fun resolveStyle(platform: Int): Int {
        return when (platform) {
            0 -> {
                R.layout.ad_layout
            }

            1, 2 -> {
                R.layout.ad_layout_fb
            }

            else -> {
                -1
            }
        }
    }
}
