// Stand-in for Facebook Audience Network (not served): the native ad's icon area, an empty view.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
    public AdIconView(Context context, AttributeSet attrs) { super(context, attrs); }
}
