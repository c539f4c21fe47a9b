/*
 * A container that inflates layout_fastest_server into itself. Both constructors take attributes,
 * so it is created from XML or with an explicit AttributeSet.
 */
package com.garvira.vpn.proxy.mask.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.garvira.vpn.proxy.mask.R

class FastestServerView : RelativeLayout {
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.layout_fastest_server, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.layout_fastest_server, this)
    }
}
