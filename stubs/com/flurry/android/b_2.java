// Stand-in for the Flurry analytics agent (not served), under the obfuscated names the code calls
// (they cannot be mapped to the public API): a builder that only holds its flags; nothing is sent.
package com.flurry.android;

import android.content.Context;

public final class b_2 {
    private b_2() {}

    public static void a(Context context) {}

    public static final class a_2 {
        private boolean flagA, flagB, flagC, flagD;
        private int intA;
        private f_2 optionB;
        private String apiKey;

        public a_2 a(boolean v) { flagA = v; return this; }
        public a_2 b(boolean v) { flagB = v; return this; }
        public a_2 c(boolean v) { flagC = v; return this; }
        public a_2 d(boolean v) { flagD = v; return this; }
        public a_2 a(int v) { intA = v; return this; }
        public a_2 b(f_2 v) { optionB = v; return this; }
        public void a(Context context, String apiKey) { this.apiKey = apiKey; }
    }
}
