/*
 * Writes report events and messages to logcat under the ReportAgent tag, only when the app carries
 * the debuggable flag.
 */
package com.garvira.commonlibrary.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class ReportLogger {
    private static final String REPORT_LOG_TAG = "ReportAgent";
    private Context context;

    public ReportLogger(Context context) {
        this.context = context;
    }

    public void logEvent(String eventName, String params) {
        if (isDebugBuild()) {
            Log.i(REPORT_LOG_TAG, "event : " + eventName + "   ;params :" + params);
        }
    }

    public void logMessage(String msg) {
        if (isDebugBuild()) {
            Log.i(REPORT_LOG_TAG, msg);
        }
    }

    private boolean isDebugBuild() {
        // Checked on every call rather than cached, by reading the flags from the context's
        // ApplicationInfo.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
