// Stand-in for Facebook Audience Network (not served): full-screen ad. loadAd() answers on the
// main looper (onAdLoaded for a non-empty placement id, else onError with code 1001); show()
// opens a placeholder dialog with a close button when the context is an Activity
// (onInterstitialDisplayed, then onInterstitialDismissed on dismiss), otherwise it only reports
// displayed and dismissed.
package com.facebook.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded, destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            // Any non-empty placement id fills here at once; the real SDK asks the network and can
            // fail with other codes.
            loaded = !TextUtils.isEmpty(placementId);
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
        });
    }

    public boolean isAdLoaded() { return loaded; }

    public boolean isAdInvalidated() { return destroyed; }

    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        InterstitialAdListener l = listener;
        if (context instanceof Activity) {
            Dialog dialog = new Dialog(context);
            dialog.setTitle("Ad " + placementId);
            Button close = new Button(context);
            close.setText("Close");
            close.setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(close);
            dialog.setOnDismissListener(d -> { if (l != null) l.onInterstitialDismissed(this); });
            dialog.show();
            if (l != null) l.onInterstitialDisplayed(this);
        } else if (l != null) {
            l.onInterstitialDisplayed(this);
            l.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
