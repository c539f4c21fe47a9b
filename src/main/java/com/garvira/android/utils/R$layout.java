/*
 * Holds a single int constant for a layout entry; not instantiable.
 */
package com.garvira.android.utils;

public final class R$layout {
    public static final int layout_failed_connected_dialog = 2131558505;

    private R$layout() {
    }
}
