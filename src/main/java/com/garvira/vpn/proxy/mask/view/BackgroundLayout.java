/*
 * Relative layout that, once inflated, builds a BackgroundTheme from its context and hands it an
 * empty listener; layout and drawing are left to RelativeLayout.
 */
package com.garvira.vpn.proxy.mask.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BackgroundLayout extends RelativeLayout {
    private BackgroundTheme theme;

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The theme is created here, after inflation, so it stays null after either constructor
        // until inflation finishes.
        this.theme = new BackgroundTheme(getContext());
        this.theme.setListener(new BackgroundTheme.ThemeListener() {

        });
    }

    public BackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
