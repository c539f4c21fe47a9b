/*
 * Invite card that inflates view_main_card_invite_vip without a parent and adds it as a full-size
 * child inset by a margin scaled to screen density.
 */
package com.garvira.vpn.proxy.mask.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.garvira.vpn.proxy.mask.R;

public class MainCardInviteVipView extends RelativeLayout {
    public MainCardInviteVipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainCardInviteVipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // With a null root the inflated element's own layout attributes are not applied; the
        // parameters passed to addView below decide its size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_main_card_invite_vip, null);

        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Integer arithmetic: 480 dpi gives 11 px and 320 dpi gives 3520 / 480 = 7 px after
        // truncation; the margin is applied left, top and right, and the bottom stays 0.
        int margin = getResources().getDisplayMetrics().densityDpi * 11 / 480;

        layoutParams.setMargins(margin, margin, margin, 0);

        addView(view, layoutParams);
    }

}
