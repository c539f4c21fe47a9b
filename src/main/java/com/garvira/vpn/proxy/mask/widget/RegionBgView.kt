/*
 * Inflates the layout_region_bg layout as its own children. Both constructors take attributes, so
 * the view is made from XML or with an explicit AttributeSet.
 */
package com.garvira.vpn.proxy.mask.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.garvira.vpn.proxy.mask.R

/**
 * @description:背景View
 */
class RegionBgView : RelativeLayout {


    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.layout_region_bg, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.layout_region_bg, this)
    }
}
