/*
 * Holds int constants for named drawable entries; the private constructor blocks instantiation.
 */
package com.garvira.android.utils;

public final class R$drawable {
    public static final int failed_dialog_retry_bg = 2131230913;

    public static final int icon_loading = 2131231143;

    public static final int shape_failed_dialog_bg = 2131231209;

    private R$drawable() {
    }
}
