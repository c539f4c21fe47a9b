/*
 * A FrameLayout whose own onTouchEvent returns true for every event, so touches that no child
 * consumes are claimed here instead of passing back up to the parent.
 */
package com.garvira.vpn.proxy.mask.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
