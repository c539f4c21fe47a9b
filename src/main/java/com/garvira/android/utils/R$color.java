/*
 * Holds int constants for named color entries; the private constructor keeps the class from being
 * instantiated.
 */
package com.garvira.android.utils;

public final class R$color {
    public static final int black = 2131099726;

    public static final int failed_dialog_content = 2131099829;

    public static final int failed_dialog_title = 2131099830;

    public static final int white = 2131100018;

    private R$color() {
    }
}
