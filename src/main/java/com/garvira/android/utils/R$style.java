/*
 * Holds a single int constant for a dialog style entry; not instantiable.
 */
package com.garvira.android.utils;

public final class R$style {
    public static final int DialogStyle = 2131886294;

    private R$style() {
    }
}
