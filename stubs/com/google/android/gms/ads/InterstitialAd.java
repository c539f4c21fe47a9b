// Stand-in for Google Mobile Ads (not served): full-screen ad. A load answers on the main looper
// (onAdLoaded for a non-empty unit id, else onAdFailedToLoad(3)); show() opens a placeholder
// dialog with a close button when the context is an Activity (onAdOpened, then onAdClosed on
// dismiss), otherwise it only reports opened and closed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Button;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) { this.context = context; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // An unset unit id reports no fill here; the real SDK throws IllegalStateException if
            // loadAd comes before setAdUnitId.
            loaded = !TextUtils.isEmpty(adUnitId);
            if (listener == null) return;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AdListener l = listener;
        if (context instanceof Activity) {
            Dialog dialog = new Dialog(context);
            dialog.setTitle("Ad " + adUnitId);
            Button close = new Button(context);
            close.setText("Close");
            close.setOnClickListener(v -> dialog.dismiss());
            dialog.setContentView(close);
            dialog.setOnDismissListener(d -> { if (l != null) l.onAdClosed(); });
            dialog.show();
            if (l != null) l.onAdOpened();
        } else if (l != null) {
            l.onAdOpened();
            l.onAdClosed();
        }
    }
}
