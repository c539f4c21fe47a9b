/*
 * Ring-shaped progress view drawn in onDraw. It draws a dashed full circle, then a gradient arc
 * that sweeps clockwise from 12 o'clock in proportion to progress over maxProgress, then a thin
 * inner circle, and a connect label at the centre. Sizes come from dimension resources in
 * initPaints, which both constructors call. setProgress redraws the view, while setMaxProgress
 * only stores the new limit until the next draw.
 */
package com.garvira.vpn.proxy.mask.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.garvira.vpn.proxy.mask.R;
import com.garvira.vpn.proxy.mask.base.BaseApplication;

public class CircleProgressView extends View {
    private Paint backgroundPaint;
    private Paint dashPaint;
    private float halfSize;
    private Paint progressPaint;
    private RectF arcRect;
    private RectF progressRect;
    private float progressStrokeWidth = 15;
    private float dashStrokeWidth = 15;
    private float textWidth;
    private float innerInset = 20f;
    private float progress = 30;
    private float maxProgress = 100;
    private Paint textPaint;
    private int[] gradientColors = new int[] { Color.parseColor("#FFFFFF"),
            Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF") ,Color.parseColor("#FFFFFF")};

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // Resource dimensions replace the field defaults, so the stroke widths and the inset are
        // in pixels for the current screen density.
        innerInset = getResources().getDimensionPixelSize(R.dimen.d_20);
        progressStrokeWidth = getResources().getDimensionPixelSize(R.dimen.d_35);
        dashStrokeWidth = getResources().getDimensionPixelSize(R.dimen.d_30);

        // The main circle
        backgroundPaint = new Paint();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#8AFFFFFF"));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.d_1));
        backgroundPaint.setStyle(Paint.Style.STROKE);


        // The outer circle with dashes
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(dashStrokeWidth); // Set the width of the dashes
        dashPaint.setColor(Color.parseColor("#8AFFFFFF")); // Set the color of the dashes
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 4 px are followed by gaps of 2 px around the whole ring.
        float[] intervals = new float[] {4.0f, 2.0f, 4.0f, 2.0f};
        dashPaint.setPathEffect(new DashPathEffect(intervals, 0));

        // The progressbar
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        float[] intervals2 = new float[] {2.0f, 0f, 2.0f, 0f};
        progressPaint.setPathEffect(new DashPathEffect(intervals2, 0));

        // The text
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_14));
        // The label width is measured once here and reused in onDraw to centre the label
        // horizontally.
        textWidth = textPaint.measureText(BaseApplication.getInstance().getString(R.string.connect));

    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public float getProgress() {
        return progress;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width is used, for both axes, so the rings fit a square view; the int division
        // drops a half pixel, e.g. width 301 gives 150.
        halfSize = getWidth() / 2;
        // Draw the outer circle with dashes
        arcRect = new RectF();
        // A stroke is centred on the arc's outline, so insetting by half the stroke width keeps
        // the thick stroke inside the view.
        float left = progressStrokeWidth / 2;
        float top = progressStrokeWidth / 2;
        float right = halfSize  + halfSize - progressStrokeWidth / 2;
        float bottom = halfSize+ halfSize - progressStrokeWidth / 2;
        arcRect.set(left, top, right, bottom);
        canvas.drawArc(arcRect, 0, 360, false, dashPaint);

        // Draw the progress arc
        progressRect = new RectF();
        // Colour stops sit at 15%, 30%, 45% and 100% of the sweep, and the gradient is centred on
        // the ring.
        SweepGradient progressGradient = new SweepGradient(halfSize, halfSize, gradientColors,  new float[]{0.15f, 0.3f, 0.45f, 1f});
        Matrix matrix = new Matrix();
        // A SweepGradient starts at 3 o'clock; rotating it by -90 degrees moves its start to 12
        // o'clock, where the progress arc begins.
        matrix.setRotate(-90, halfSize, halfSize);
        progressGradient.setLocalMatrix(matrix);
        progressPaint.setShader(progressGradient);

        float left1 = progressStrokeWidth / 2;
        float top1 = progressStrokeWidth / 2;
        float right1 = halfSize  + halfSize - progressStrokeWidth / 2;
        float bottom1 = halfSize+ halfSize - progressStrokeWidth / 2;
        progressRect.set(left1, top1, right1, bottom1);

        // The sweep is progress scaled to 360 degrees, e.g. 30 of 100 gives 108 degrees, starting
        // at -90 (the top) and running clockwise.
        canvas.drawArc(progressRect, -90, progress * 360 / maxProgress, false, progressPaint);

        // Draw the inner circle
        canvas.drawCircle(halfSize, halfSize, halfSize - innerInset, backgroundPaint);



        // Draw text
        matrix.setRotate(90, halfSize, halfSize);
        // The label's left edge sits half its width left of centre, and its baseline lies on the
        // centre line, so the glyphs sit just above the middle.
        canvas.drawText(BaseApplication.getInstance().getString(R.string.connect), halfSize - textWidth / 2 , halfSize , textPaint);


    }

    /**
     * There is no invalidate here, so the new limit shows on the next redraw, and the current
     * progress is not rechecked against it.
     */
    public void setMaxProgress(float progress) {
        maxProgress = progress;
    }

    public void setProgress(float progress) {
        // Values above maxProgress are ignored without a redraw; values below zero are accepted.
        if (progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
