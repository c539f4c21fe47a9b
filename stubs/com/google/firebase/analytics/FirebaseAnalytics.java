// Stand-in for Firebase Analytics (not served): nothing is sent anywhere; logged events and user
// properties are kept in memory so tests can read them (getLoggedEvents, getUserProperties, reset).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Event> events = new ArrayList<>();
    private static final Map<String, String> userProperties = new LinkedHashMap<>();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void logEvent(String name, Bundle params) {
        synchronized (events) { events.add(new Event(name, params == null ? null : new Bundle(params))); }
    }

    public void setUserProperty(String name, String value) {
        synchronized (userProperties) { userProperties.put(name, value); }
    }

    /** Events logged so far, oldest first (a copy). */
    public static List<Event> getLoggedEvents() {
        synchronized (events) { return new ArrayList<>(events); }
    }

    /** User properties set so far (a copy). */
    public static Map<String, String> getUserProperties() {
        synchronized (userProperties) { return new LinkedHashMap<>(userProperties); }
    }

    /** Forgets the recorded events and user properties. */
    public static void reset() {
        synchronized (events) { events.clear(); }
        synchronized (userProperties) { userProperties.clear(); }
    }

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override public String toString() { return name + " " + params; }
    }
}
