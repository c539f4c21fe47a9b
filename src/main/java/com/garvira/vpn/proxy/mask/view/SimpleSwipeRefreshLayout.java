package com.garvira.vpn.proxy.mask.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout that decides whether its content can scroll up by
 * checking a given list view, if one was set.
 */
public class SimpleSwipeRefreshLayout extends SwipeRefreshLayout {
    private View scrollableView;

    public SimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // an AbsListView can scroll up unless its first item is fully shown at the top
        if (scrollableView != null && scrollableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) scrollableView;
            // An empty list counts as at the top, so pull-to-refresh is allowed.
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0 ||
                    absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        } else {
            // otherwise fall back to the default check
            return super.canChildScrollUp();
        }
    }

    /**
     * Only an AbsListView changes the check; any other view, or null, keeps the default.
     */
    public void setViewGroup(View viewGroup) {
        scrollableView = viewGroup;
    }
}
