// Stand-in for Google Mobile Ads (not served): the native ad's root layout. setNativeAd registers
// the asset views set before it, so a click on one of them reports onAdClicked.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView, bodyView, callToActionView, iconView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public MediaView getMediaView() { return mediaView; }
    public void setMediaView(MediaView v) { mediaView = v; }
    public View getHeadlineView() { return headlineView; }
    public void setHeadlineView(View v) { headlineView = v; }
    public View getBodyView() { return bodyView; }
    public void setBodyView(View v) { bodyView = v; }
    public View getCallToActionView() { return callToActionView; }
    public void setCallToActionView(View v) { callToActionView = v; }
    public View getIconView() { return iconView; }
    public void setIconView(View v) { iconView = v; }

    public UnifiedNativeAd getNativeAd() { return nativeAd; }

    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
        for (View v : new View[] {mediaView, headlineView, bodyView, callToActionView, iconView}) {
            if (v != null) v.setOnClickListener(ad == null ? null : c -> ad.click());
        }
    }
}
