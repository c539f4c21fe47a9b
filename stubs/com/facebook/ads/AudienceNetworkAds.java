// Stand-in for Facebook Audience Network (not served): SDK start-up; nothing to initialise.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    public static void initialize(Context context) {}
}
