// Stand-in for Google Mobile Ads (not served): SDK start-up; nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {}
}
