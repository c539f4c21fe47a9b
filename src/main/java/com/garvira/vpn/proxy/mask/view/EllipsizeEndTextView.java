/*
 * Draws a single line of text followed by an animated run of dots. A posted runnable invalidates
 * the view once a second, and each onDraw shows the next dot frame and advances the index, so the
 * dots cycle while the view is attached and visible. onMeasure sizes the view to the text with the
 * longest frame plus a 10% margin. onDraw then places the text using the bounds found during
 * measuring.
 */
package com.garvira.vpn.proxy.mask.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.garvira.vpn.proxy.mask.R;
import com.garvira.commonlibrary.util.Logger;

public class EllipsizeEndTextView extends View {
    private  String[] dotFrames = {"  ", ".  ", ".. ", "..."};
    /**
     * Index 2 means the first draw after a restart shows two dots, then three, then none, then
     * one.
     */
    private int frameIndex = dotFrames.length - 2;
    private CharSequence text = "default";
    private int textColor = 0xffffffff;
    private float textSize = 28;
    private Rect textBounds = new Rect();
    private float widthScale = 1.1f;
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public EllipsizeEndTextView(Context context) {
        this(context, null);
    }

    public EllipsizeEndTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsizeEndTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyleAttr, 0);
        int n = a.getIndexCount();
        // Only attributes that have a value in the XML or style are returned, so unset ones keep
        // the field defaults.
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            Logger.log("EllipsizeEndTextView", "attr position: ", attr);
            // attribute indices: 0 = text, 1 = text color, 2 = text size
            switch (attr)
            {
                case 0:
                    text = a.getString(attr);
                    Logger.log("EllipsizeEndTextView", "string: ", text);
                    break;
                case 1:
                    textColor =  a.getColor(attr, 0xffffffff);
                    Logger.log("EllipsizeEndTextView", "color: ", textColor);
                    break;
                case 2:
                    textSize = a.getDimension(attr,24f);
                    Logger.log("EllipsizeEndTextView", "size: ", textSize);
                    break;
            }
        }
        // The array is recycled after all values are read, and the paint is built afterward so it
        // picks up the parsed colour and size.
        a.recycle();
        initPaint();
    }
    protected void initPaint() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
    }

    private void measureText() {
        // Measured with the three-dot frame, so the bounds cover the widest text onDraw produces;
        // the result stays in textBounds for onDraw.
        String maxText = String.valueOf(text) + dotFrames[dotFrames.length - 1];
        textPaint.getTextBounds(maxText, 0, maxText.length(), textBounds);
    }

    private Runnable animator = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // The runnable reposts itself every 1000 ms, so the cycle only stops through
            // removeCallbacks, as on detach and when hidden.
            postDelayed(animator, 1000);
        }
    };

    public void restartAnimation() {
        // Removing first prevents two chains from running at once and doubling the frame rate.
        removeCallbacks(animator);
        frameIndex = dotFrames.length - 2;
        post(animator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.log("EllipsizeEndTextView", "onAttachedToWindow: ");
        restartAnimation();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.log("EllipsizeEndTextView", "onDetachedFromWindow: ");
        removeCallbacks(animator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int frame = frameIndex % dotFrames.length;
        CharSequence showText = text + dotFrames[frame];
        Logger.log("EllipsizeEndTextView", "onDraw: " + showText);
        // textBounds.top is negative, so subtracting it lowers the baseline until the tallest
        // glyph's top sits near y 0.5.
        canvas.drawText(showText, 0, showText.length(), 0.5f, 0.5f - textBounds.top, textPaint);
        // Every draw advances the frame, including redraws the timer did not cause; wrapping at
        // 100, a multiple of 4, keeps the cycle unbroken.
        frameIndex++;
        if (frameIndex >= 100) frameIndex = 0;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // The bounds are refreshed before they are used for the text-based size.
        measureText();
        int width = measureDimension(wMode, wSize, true);
        int height = measureDimension(hMode, hSize, false);
        setMeasuredDimension(width, height);
    }

    private int measureDimension(int mode, int size, boolean isWidth) {
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                // UNSPECIFIED and AT_MOST both use the text bounds scaled by 1.1, e.g. text 200 px
                // wide measures 220; AT_MOST keeps it within the bound.
                size = isWidth ? (int)(textBounds.width() * widthScale) : (int)(textBounds.height() * widthScale);
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(size, isWidth ? (int)(textBounds.width() * widthScale) : (int)(textBounds.height() * widthScale));
                break;
            // EXACTLY keeps the parent's size, and an unknown mode gives 0.
            case MeasureSpec.EXACTLY:
                break;
            default:
                size = 0;
        }
        return size;
    }

    public void setText(CharSequence text) {
        this.text = text;
        // New text can change the measured size, so layout is requested, and the dots restart from
        // their first frame.
        requestLayout();
        restartAnimation();
    }

    public void setText(int resId) {
        text = getResources().getText(resId);
        requestLayout();
        restartAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // A hidden view stops posting; any other visibility value restarts the cycle.
        if (visibility == GONE || visibility == INVISIBLE) {
            removeCallbacks(animator);
        } else {
            restartAnimation();
        }
    }
}
