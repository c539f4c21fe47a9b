// Stand-in for Google Mobile Ads (not served): a placeholder native ad whose texts come from its
// unit id. Clicks on views registered through UnifiedNativeAdView.setNativeAd reach the loader's
// AdListener.onAdClicked.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {
    private final String unitId;
    private AdListener listener;

    public UnifiedNativeAd(String unitId, AdListener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    public String getHeadline() { return "Ad " + unitId; }

    public String getBody() { return "Placeholder ad for " + unitId; }

    public String getCallToAction() { return "Open"; }

    /**
     * A plain grey drawable, new on each call, in place of the advertiser's icon.
     */
    public NativeAd.Image getIcon() {
        return new NativeAd.Image() {
            @Override public Drawable getDrawable() { return new ColorDrawable(Color.LTGRAY); }
        };
    }

    public void destroy() { listener = null; }

    void click() { if (listener != null) listener.onAdClicked(); }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
