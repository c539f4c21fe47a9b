/*
 * Image view that paints a ring drawable, stretched to its full size, through a fresh offscreen
 * bitmap on every draw, and turns raw touches into press, click and move-start callbacks on a
 * TouchListener. Touch state lives in downX, downY, moved and dragStarted, reset on each
 * ACTION_DOWN. Standard touch listeners are ignored, so setListener is the only way to receive
 * these events.
 */
package com.garvira.vpn.proxy.mask.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.garvira.vpn.proxy.mask.R;

public class MagicImageView extends ImageView {

    private int color;
    private Paint paint = null;
    /**
     * Offscreen bitmap sized to the view; onDraw recycles and recreates it every frame, so at most
     * one is held at a time.
     */
    private Bitmap cacheBitmap = null;
    private TouchListener listener = null;
    private Drawable drawable = null;
    private Bitmap shadowBitmap = null;
    private Bitmap highlightBitmap = null;
    /**
     * Scaled distance in pixels a finger must travel from the down point before the gesture counts
     * as a move.
     */
    private int touchSlop = 0;
    /**
     * Set once movement exceeds touchSlop; while true, ACTION_UP skips onClick.
     */
    private boolean moved = false;
    /**
     * Makes onMoveStart fire at most once per gesture.
     */
    private boolean dragStarted = false;
    private float downX = 0;
    private float downY = 0;

    public MagicImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs from the three-argument constructor, which the two-argument one reaches with defStyle
     * 0.
     */
    private void initialize(Context context) {
        color = context.getResources().getColor(R.color.magicBorder);
        context.getResources().getColor(R.color.magicHighlightBorder);
        context.getResources().getColor(R.color.magicShadowBorder);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        // loadDrawable returns null on failure, in which case onDraw draws nothing over the base
        // image.
        drawable = loadDrawable(R.mipmap.touch_ring);
        shadowBitmap = loadBitmap(R.mipmap.touch_ring);
        highlightBitmap = loadBitmap(R.mipmap.touch_ring);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The previous frame's bitmap is recycled before a new one is made so its memory is
        // released promptly.
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        cacheBitmap = createArgbBitmap();
        Canvas bitmapCanvas = new Canvas(cacheBitmap);
        // Adds anti-aliasing and bitmap filtering to everything drawn on the offscreen canvas.
        bitmapCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if(drawable != null) {
            // Bounds cover the whole view, so the ring is scaled to the view's current size.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(bitmapCanvas);
        }

        // Drawn after super.onDraw, so the ring appears on top of the image content.
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragStarted = false;
                moved = false;
                postInvalidate();
                if (listener != null) {
                    listener.onPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                postInvalidate();
                // Example with a slop of 8 px: a 5 px wobble still ends in onClick, while a 10 px
                // move fires onMoveStart and suppresses the click.
                if (listener != null && !moved) {
                    listener.onClick(this);
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis alone exceeding the slop marks the gesture as moved.
                if ((Math.abs(downX - ev.getX()) > touchSlop || Math.abs(downY - ev.getY()) > touchSlop)) {
                    moved = true;
                    if (!dragStarted) {
                        dragStarted = true;
                        postInvalidate();
                        if (listener != null) {
                            listener.onMoveStart();
                        }
                    }
                }
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Deliberately empty: attached touch listeners are dropped.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks in gesture order: onPress on down, onMoveStart once when the slop is first
     * exceeded, onClick on up only if no move happened.
     */
    public static interface TouchListener {
        void onPress();

        void onClick(View view);

        void onMoveStart();
    }

    public MagicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Catches any Throwable, out-of-memory included, and retries once; inSampleSize 2 halves each
     * dimension, a quarter of the pixels. A failure on the retry is not caught.
     */
    private Bitmap loadBitmap(int resourceId) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        } catch (Throwable e) {
            e.printStackTrace();
            // retry at half resolution
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, opts);
        }
        return bitmap;
    }

    private Drawable loadDrawable(int resourceId) {
        try {
            return getResources().getDrawable(resourceId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ARGB_8888 uses 4 bytes per pixel; on OutOfMemoryError it falls back to RGB_565 at 2 bytes
     * with no alpha, and on other exceptions, such as a zero width or height before layout, it
     * returns null.
     */
    public Bitmap createArgbBitmap() {
        try {
            return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            return createRgbBitmap();
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Any Throwable here ends in null.
     */
    private Bitmap createRgbBitmap() {
        try {
            return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

}
