/*
 * Clips a TextView, background included, to a rounded rectangle with 50-pixel corner radii, and
 * keeps the clip path in step with the view's size.
 */
package com.garvira.vpn.proxy.mask.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.TextView

/**
 *  圆角TextView
 */
@SuppressLint("AppCompatCustomView")
class RoundTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {

    /**
     * Built from the size at first access. onSizeChanged rebuilds this same Path, so draw clips to
     * the current bounds.
     */
    private val roundPath by lazy {
        val path = Path()
        path.reset()
        path.addRoundRect(0F, 0F, width.toFloat(), height.toFloat(), 50F, 50F, Path.Direction.CW)
        return@lazy path
    }

    override fun draw(canvas: Canvas?) {
        // Clipping before super.draw makes both the background and the text fall inside the
        // rounded shape.
        canvas?.run {
            clipPath(roundPath)
        }
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        roundPath.reset()
        roundPath.addRoundRect(0F, 0F, w.toFloat(), h.toFloat(), 50F, 50F, Path.Direction.CW)
    }
}
