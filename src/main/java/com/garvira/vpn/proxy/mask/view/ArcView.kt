/*
 * Masks this view's own rendering to a shape whose bottom edge is a quadratic curve. onMeasure
 * rebuilds the closed path from the measured size on every pass. draw renders the normal content
 * into an offscreen layer, then paints the path over it with DST_IN, so only pixels inside the
 * path stay.
 */
package com.garvira.vpn.proxy.mask.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import com.garvira.vpn.proxy.mask.R

class ArcView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val pathLazy = lazy {
        Path()
    }
    private val paintLazy = lazy {
        Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
            // DST_IN keeps existing layer pixels only where this paint is opaque, so the black
            // fill acts as a mask rather than visible ink.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
    }
    private val path get() = pathLazy.value
    private val paint get() = paintLazy.value
    private var arcHeight = 0f

    init {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.ArcView).apply {
                // Index 0 of the ArcView styleable; with no value the control point sits on the
                // bottom edge and the bottom stays straight.
                arcHeight = getDimension(0, 0f)
                recycle()
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // Without this layer, DST_IN would also erase whatever the parent drew beneath the view,
        // not just this view's content.
        val sc = canvas.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), null)
        super.draw(canvas)
        canvas.drawPath(path, paint)
        canvas.restoreToCount(sc)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        path.reset()
        path.moveTo(0f, 0f)
        path.lineTo(0f, measuredHeight.toFloat())
        // The control point is at mid-width, arcHeight above the bottom: with height 200 and
        // arcHeight 40 the curve's middle reaches y = (200 + 2·160 + 200) / 4 = 180, so the bottom
        // bows upward by half of arcHeight.
        path.quadTo(
            measuredWidth / 2f, measuredHeight - arcHeight,
            measuredWidth.toFloat(), measuredHeight.toFloat()
        )
        path.lineTo(measuredWidth.toFloat(), 0f)
        path.close()
    }
}
