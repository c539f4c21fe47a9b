// Stand-in for a Flurry analytics option type (not served), under the obfuscated name the code
// uses; only the constant it passes.
package com.flurry.android;

public enum f_2 { d }
