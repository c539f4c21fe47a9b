// Stand-in for Facebook Audience Network (not served): a placeholder native ad whose texts come
// from its placement id. loadAd() answers on the main looper (onAdLoaded for a non-empty
// placement id, else onError with code 1001); a click on a view registered for interaction
// reports onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private final List<View> registered = new ArrayList<>();
    private boolean destroyed;

    public NativeAd(Context context, String placementId) { this.placementId = placementId; }

    public void setAdListener(NativeAdListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (TextUtils.isEmpty(placementId)) listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            else listener.onAdLoaded(this);
        });
    }

    public String getAdvertiserName() { return "Ad " + placementId; }

    public String getAdBodyText() { return "Placeholder ad for " + placementId; }

    public String getAdCallToAction() { return "Open"; }

    public boolean hasCallToAction() { return true; }

    /**
     * mediaView and iconView are ignored here; the real SDK fills them with the ad's media and
     * icon.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        unregisterView();
        registered.addAll(clickableViews);
        for (View v : registered) {
            v.setOnClickListener(c -> { if (listener != null) listener.onAdClicked(this); });
        }
    }

    public void unregisterView() {
        for (View v : registered) v.setOnClickListener(null);
        registered.clear();
    }

    public void destroy() {
        unregisterView();
        destroyed = true;
        listener = null;
    }
}
