/*
 * Holds int constants for named view ids such as title, content and retry; the private constructor
 * blocks instantiation.
 */
package com.garvira.android.utils;

public final class R$id {
    public static final int tv_change_protocols = 2131362392;

    public static final int tv_change_server = 2131362393;

    public static final int tv_content = 2131362397;

    public static final int tv_retry = 2131362425;

    public static final int tv_title = 2131362434;

    private R$id() {
    }
}
