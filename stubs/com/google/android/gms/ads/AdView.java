// Stand-in for Google Mobile Ads (not served): banner view. A load answers on the main looper
// by showing a placeholder text ("Ad " + unit id) when the unit id is non-empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) { super(context); }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    /**
     * Only stored here; the real banner takes its measured size from it.
     */
    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) return;
            TextView text = new TextView(getContext());
            text.setText("Ad " + adUnitId);
            text.setBackgroundColor(0xFFEEEEEE); // readable on any screen
            removeAllViews();
            addView(text);
        });
    }
}
