/*
 * List view whose measured width is the full display width and whose height fits at most three
 * rows, each as tall as the sum of two dimension resources.
 */
package com.garvira.vpn.proxy.mask.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ListView;

import com.garvira.vpn.proxy.mask.R;

public class DialogUninstallListView extends ListView {
    public DialogUninstallListView(Context context) {
        super(context);
    }

    public DialogUninstallListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogUninstallListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an adapter the row count is unknown, so the size from ListView's own measure is
        // kept.
        if (getAdapter() == null) {
            return;
        }
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        Resources resources = getContext().getResources();
        int height = (int)( resources.getDimension(R.dimen.dialog_uninstall_item_text_v_padding) +
                resources.getDimension(R.dimen.y230)) ;
        int count = this.getAdapter().getCount();

        // Rows past three are reached by scrolling, e.g. five items measure 3 rows high, and an
        // empty adapter measures 0 high.
        if (count > 3) {
            setMeasuredDimension(width, 3 * height);
        } else  {
            setMeasuredDimension(width, count * height);
        }
    }
}
