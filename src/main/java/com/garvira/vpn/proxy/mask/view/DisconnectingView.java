/*
 * Full-size overlay that inflates a loading layout into itself at construction and takes every
 * touch, so views beneath it get no input while it is shown.
 */
package com.garvira.vpn.proxy.mask.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvira.vpn.proxy.mask.R;

public class DisconnectingView extends RelativeLayout {


    public DisconnectingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOverlayView();
    }

    public DisconnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOverlayView();
    }


    private void addOverlayView() {
        int viewLayoutId = R.layout.loading_layout;
        // Inflating with a null parent ignores the root's own layout params, so the MATCH_PARENT
        // params below set its size.
        View v = LayoutInflater.from(getContext()).inflate(viewLayoutId, null);
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(v, params);
    }

    public void setVisibilityListener(VisibilityListener listener) {

    }

    public interface VisibilityListener {

    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

}
