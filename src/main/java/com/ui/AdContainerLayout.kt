/*
 * Provides a FrameLayout that inflates its own ad layout and chooses which group a given ad type
 * should be added to.
 */
package com.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.ads.NativeAdLayout
import com.lanvarix.R

class AdContainerLayout : FrameLayout {

    private val nativeAdLayout: NativeAdLayout

    constructor(context: Context) : this(context, null)
    /**
     * Passes -1 as the default style to the three-argument constructor.
     */
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, -1)
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_ad_container, this)
        // The lookup only works after the inflate call above, because that call adds the layout's
        // views as children of this container.
        nativeAdLayout = findViewById(R.id.fb_native_ad_container)
    }

    // Ad types 1 and 2 go into the native ad layout, all others into this container
    fun getAdContainer(type: Int): ViewGroup = when(type){
        1, 2 -> nativeAdLayout
        else -> this
    }
}
