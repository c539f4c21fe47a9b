/*
 * Card that can show a title or a block of text, inflated from view_main_card_text into itself;
 * setText switches it to showing only the title.
 */
package com.garvira.vpn.proxy.mask.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garvira.vpn.proxy.mask.R;

public class MainCardTextView extends RelativeLayout {
    private Context context;

    private TextView titleView;
    private LinearLayout textContainer;

    public MainCardTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainCardTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.view_main_card_text, this);
        titleView = findViewById(R.id.tv_main_card_title);
        TextView tv1 = findViewById(R.id.tv_main_card_text_1);
        TextView tv2 = findViewById(R.id.tv_main_card_text_2);
        textContainer = findViewById(R.id.ll_main_card_text_container);
    }

    /**
     * Hides the whole text container and shows the title with the given string; nothing in this
     * class makes the container visible again, so the view stays title-only afterwards.
     */
    public void setText(String text) {
        textContainer.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        titleView.setText(text);
    }

}
