// Stand-in for Google Mobile Ads (not served): an ad request carries no targeting here.
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code the stand-in reports when it has no ad for a unit id. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
