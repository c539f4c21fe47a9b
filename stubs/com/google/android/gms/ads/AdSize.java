// Stand-in for Google Mobile Ads (not served): banner sizes; only the one the code uses.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {}
}
