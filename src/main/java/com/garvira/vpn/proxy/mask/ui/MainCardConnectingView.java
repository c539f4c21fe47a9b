/*
 * Connecting-state card that inflates view_main_card_connecting directly into itself, so the
 * layout's progress bar and tip text become its children; it exposes no methods of its own.
 */
package com.garvira.vpn.proxy.mask.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.garvira.vpn.proxy.mask.R;
import com.garvira.vpn.proxy.mask.view.EllipsizeEndTextView;

public class MainCardConnectingView extends LinearLayout {
    private Context context;

    public MainCardConnectingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainCardConnectingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated views at once, so no separate addView
        // call is needed.
        View view = View.inflate(context, R.layout.view_main_card_connecting, this);
        ProgressBar progressBar = findViewById(R.id.progress_main_card_connecting);
        EllipsizeEndTextView tvTip = findViewById(R.id.tv_main_card_connecting_tip);
    }
}
