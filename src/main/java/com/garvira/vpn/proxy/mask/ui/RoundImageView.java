/*
 * Image view that clips its drawing to a rectangle with rounded top corners and square bottom
 * corners.
 */
package com.garvira.vpn.proxy.mask.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Four x,y radius pairs for top-left, top-right, bottom-right and bottom-left: the top corners
     * get a 20 px radius and the bottom ones 0.
     */
    private float[] cornerRadii = {20, 20, 20, 20, 0, 0, 0, 0};

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rectF, cornerRadii, Path.Direction.CW);
        // The clip is set before super.onDraw so the image itself is cut to the shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
