/*
 * Holds int constants for named string entries, most sharing the failed_dialog prefix; the private
 * constructor keeps the class from being instantiated.
 */
package com.garvira.android.utils;

public final class R$string {
    public static final int failed_dialog_change_protocols = 2131820800;

    public static final int failed_dialog_change_server = 2131820801;

    public static final int failed_dialog_content = 2131820802;

    public static final int failed_dialog_retry = 2131820803;

    public static final int failed_dialog_title = 2131820804;

    public static final int out_tip = 2131820973;

    public static final int support_email = 2131821193;

    private R$string() {
    }
}
