/*
 * Image view sized from the display rather than from the parent's constraints: height is the
 * display height divided by 1.57 and width the display width divided by 1.24, truncated to whole
 * pixels.
 */
package com.garvira.vpn.proxy.mask.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

public class GuideImage extends ImageView {
    public GuideImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // For example, a display 1080 px wide and 1920 px tall gives a width of 870 and a height
        // of 1222.
        int height = (int) (wm.getDefaultDisplay().getHeight() / 1.57);
        int width = (int) (wm.getDefaultDisplay().getWidth() / 1.24);

        setMeasuredDimension(width, height);
    }
}
