/*
 * A TextView that holds a mutable canSkip flag and registers a do-nothing click listener at
 * construction, so taps on it are consumed and do nothing.
 */
package com.garvira.vpn.proxy.mask.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class AdSkipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {
    var canSkip = false

    init {
        setOnClickListener { }
    }

    fun setEnableClickListener(listener: View.OnClickListener?) {
    }
}
