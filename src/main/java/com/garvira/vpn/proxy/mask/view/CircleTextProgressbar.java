/*
 * Text view drawn as a filled circle with an outline, the text centred inside, and a round-capped
 * arc whose sweep is progress out of 100. start() resets progress to the start value of the
 * current ProgressType. It then posts a ticker that steps progress by one every timeMillis / 100
 * ms and reports each step to the listener along with its stored index, until progress leaves the
 * range 0 to 100. onMeasure makes the view square so the arc stays circular.
 */
package com.garvira.vpn.proxy.mask.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircleTextProgressbar extends AppCompatTextView {
    final Rect drawingRect = new Rect();
    private int inCircleColor;
    private ColorStateList inCircleColorList = ColorStateList.valueOf(0);
    private Paint circlePaint = new Paint();
    private RectF progressRect = new RectF();
    private ProgressListener progressListener;
    private ProgressType progressType = ProgressType.COUNT_BACK;
    private int outLineColor = Color.BLACK;
    private int outLineWidth = 2;
    private int progress = 100;
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 8;
    private long timeMillis = 3000;
    private int progressIndex = 0;

    /**
     * A self-reposting step; its direction and pace are read on every run, so setters take effect
     * on the next step.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first means repeated start() calls collapse into a single
            // chain of ticks.
            CircleTextProgressbar.this.removeCallbacks(this);
            switch (CircleTextProgressbar.this.progressType) {
                case COUNT:
                    CircleTextProgressbar.this.progress++;
                    break;
                case COUNT_BACK:
                    CircleTextProgressbar.this.progress--;
                    break;
                default:
                    break;
            }

            // Steps past either end are pulled back, e.g. COUNT_BACK going from 0 to -1 stores 0.
            // The ticker then stops without notifying or redrawing, so the listener's last value
            // is the endpoint.
            if (CircleTextProgressbar.this.progress < 0 || CircleTextProgressbar.this.progress > 100) {
                CircleTextProgressbar.this.progress = clampProgress(CircleTextProgressbar.this.progress);
                // stop ticking once progress leaves the valid range
                return;
            }

            if (CircleTextProgressbar.this.progressListener != null) {
                CircleTextProgressbar.this.progressListener.onProgress(CircleTextProgressbar.this.progressIndex, CircleTextProgressbar.this.progress);
            }
            CircleTextProgressbar.this.invalidate();

            // The delay is one hundredth of timeMillis, e.g. 3000 ms gives 30 ms, so a full
            // 100-step run lasts about timeMillis; below 100 ms the integer delay becomes 0.
            CircleTextProgressbar.this.postDelayed(this, CircleTextProgressbar.this.timeMillis / 100);
        }
    };

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        circlePaint.setAntiAlias(true);
        inCircleColorList = ColorStateList.valueOf(0);
        // Starts with colour 0 for every drawable state until setInCircleColor is called.
        inCircleColor = inCircleColorList.getColorForState(getDrawableState(), 0);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws only when the new drawable state picks a different in-circle colour from the
        // list.
        updateInCircleColor();
    }

    private int clampProgress(int progress) {
        if (progress > 100) {
            return 100;
        } else if (progress < 0) {
            return 0;
        }
        return progress;
    }

    /**
     * COUNT starts from 0 and rises; COUNT_BACK starts from 100 and falls.
     */
    private void resetProgress() {
        switch (progressType) {
            case COUNT:
                progress = 0;
                break;
            case COUNT_BACK:
                progress = 100;
                break;
            default:
                break;
        }
    }

    private void updateInCircleColor() {
        int color = inCircleColorList.getColorForState(getDrawableState(), 0);
        if (inCircleColor != color) {
            inCircleColor = color;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }


    public ProgressType getProgressType() {
        return progressType;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the TextView's own text drawing is replaced by the
        // centred drawText below.
        getDrawingRect(drawingRect);
        // The radius base is half the shorter side, so both circles fit inside a non-square rect.
        int halfSize = drawingRect.height() > drawingRect.width() ? drawingRect.width() / 2 : drawingRect.height() / 2;
        // draw circle
        int inCircleColor = inCircleColorList.getColorForState(getDrawableState(), 0);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(inCircleColor);
        // The fill ends at the outline stroke's inner edge, which is halfSize minus outLineWidth.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), halfSize - this.outLineWidth, circlePaint);

        //draw outline circle
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(this.outLineWidth);
        circlePaint.setColor(this.outLineColor);
        // The stroke is centred on this radius, so its outer edge meets halfSize; with the default
        // width 2 the radius is halfSize - 1.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), ((float)halfSize  - (outLineWidth / 2)), circlePaint);

        // draw text
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so this puts the text's vertical middle on centerY, e.g. ascent -30
        // and descent 8 give a baseline 11 px below centre.
        float textY = drawingRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(getText().toString(), drawingRect.centerX(), textY, textPaint);

        // draw progressbar
        circlePaint.setColor(this.progressColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth((float) progressLineWidth);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        // The arc is inset by half the two widths combined, 5 px with the defaults 8 and 2;
        // integer division drops any odd half pixel.
        int halfStroke = (progressLineWidth + outLineWidth) / 2;
        progressRect.set((float) (drawingRect.left + halfStroke), (float) (drawingRect.top + halfStroke), (float) (drawingRect.right - halfStroke), (float) (drawingRect.bottom - halfStroke));
        // The math is in integers, e.g. progress 33 gives 11880 / 100 = 118 degrees, drawn
        // clockwise from the top.
        canvas.drawArc(progressRect, -90, this.progress * 360 / 100, false, circlePaint);

    }

    @Override
    protected void onMeasure(int measureSpecWidth, int measureSpecHeight) {
        super.onMeasure(measureSpecWidth, measureSpecHeight);
        // Padding grows with both stroke widths and is 40 px with the defaults, so a 100 by 60
        // text measure becomes 140 by 140.
        int padding = (this.outLineWidth + this.progressLineWidth) * 4;
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int newWidth = width > height ? width : height;
        setMeasuredDimension(newWidth + padding, newWidth + padding);
    }

    public void setInCircleColor(int color) {
        // One colour is used for every drawable state, so later state changes no longer alter it.
        inCircleColorList = ColorStateList.valueOf(color);
        invalidate();
    }

    public void setOutLineColor(int color) {
        this.outLineColor = color;
        invalidate();
    }
    public void setOutLineWidth(int width) {
        this.outLineWidth = width;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = clampProgress(progress);
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        this.progressLineWidth = width;
        invalidate();
    }

    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
        // This applies even during a run, and a running ticker then continues from that value in
        // the new direction.
        resetProgress();
        invalidate();
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
        invalidate();
    }

    /**
     * Restarts the arc from its start point and posts the ticker, which steps it over timeMillis.
     */
    public void start() {
        resetProgress();
        post(ticker);
    }

    public void setProgressListener(int progressIndex, ProgressListener progressListener) {
        this.progressIndex = progressIndex;
        this.progressListener = progressListener;
    }

    public enum ProgressType {
        COUNT,
        COUNT_BACK
    }

    public interface ProgressListener {
        void onProgress(int progressIndex, int progress);
    }

}
