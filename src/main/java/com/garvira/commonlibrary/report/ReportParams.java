/*
 * Collects an event's key/value pairs and sends them. send converts the map to a Bundle of strings
 * and logs it through ReportLogger in debug builds. It then hands the name and Bundle to
 * AnalyticsTracker and returns true.
 */
package com.garvira.commonlibrary.report;

import android.os.Bundle;

import com.garvira.commonlibrary.AppContext;
import com.garvira.commonlibrary.util.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class ReportParams {
    private Map<String, Object> params;
    private ReportLogger logger;

    ReportParams(ReportLogger logger) {
        this.params = new HashMap<>();
        this.logger = logger;
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public ReportParams put(String key, String value) {
        this.params.put(key, value);
        return this;
    }


    public boolean send(String eventName) {
        Bundle bundle = toBundle(this.params);
        logger.logMessage("send failed : facebook logger is null");
        logger.logEvent(eventName, params.toString());
        AnalyticsTracker.getInstance(AppContext.application).logEvent(eventName, bundle);
        return true;
    }

    private Bundle toBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value becomes a string by concatenation, so a null value becomes the text
            // "null".
            bundle.putString(entry.getKey(), entry.getValue() + "");
        }
        return bundle;
    }
}
