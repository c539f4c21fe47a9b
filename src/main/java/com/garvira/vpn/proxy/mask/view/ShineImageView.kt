/*
 * Draws an image with a highlight that sweeps left to right across it. run starts a value
 * animator, and each update invalidates the view. onDraw places the mask by the animation's
 * progress and then draws the source with DST_ATOP blending. stop, which also runs on detach,
 * removes any pending post of this Runnable from the main handler and cancels the sweep.
 */
package com.garvira.vpn.proxy.mask.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.garvira.commonlibrary.AppContext
import com.garvira.vpn.proxy.mask.R
import com.garvira.vpn.proxy.mask.utils.BitmapLoader
import com.garvira.vpn.proxy.mask.utils.DensityUtils

/**
 *  类描述：移动高光的ImageView。
 */
class ShineImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr), Runnable {

    private val paint = Paint()
    private val animator = ValueAnimator.ofFloat(-0.1f, 1F)
    private var sourceBitmap: Bitmap? = null
    private var maskBitmap: Bitmap? = null

    /**
     * Cached at 70dp wide and the view's height on first draw; later size changes do not reload
     * it.
     */
    private fun loadMaskBitmap(): Bitmap {
        if (maskBitmap == null) {
            maskBitmap = BitmapLoader.loadScaled(R.drawable.ic_shine_mask, DensityUtils.dpToPx(70f), height)
        }
        return maskBitmap!!
    }

    private fun loadSourceBitmap(): Bitmap {
        if (sourceBitmap == null) {
            sourceBitmap = BitmapLoader.loadScaled(R.drawable.ic_shine_source, width, height)
        }
        return sourceBitmap!!
    }

    init {
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
        // Each step of the sweep redraws the mask at its new place.
        animator.addUpdateListener { invalidate() }
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    fun stop() {
        AppContext.mainHandler.removeCallbacks(this)
        animator.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.run {
            val sourceBitmap = loadSourceBitmap()
            val maskBitmap = loadMaskBitmap()
            // x runs from minus the mask width, just off the left edge, to the view width, just
            // off the right. With width 300 and mask 100, fraction 0 gives -100, 0.5 gives 100 and
            // 1 gives 300.
            drawBitmap(maskBitmap, animator.animatedFraction * (width + maskBitmap.width) - maskBitmap.width, 0f, paint)
            drawBitmap(sourceBitmap, 0f, 0f, paint)
        }
    }

    override fun run() {
        animator.start()
    }
}
