// Stand-in for Firebase Analytics (not served): nothing is sent anywhere; logged events are kept in
// memory so tests can read them (getLoggedEvents, reset); user properties are dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Event> events = new ArrayList<>();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void logEvent(String name, Bundle params) {
        // Kept as a copy, so later puts into the caller's Bundle leave the record as logged.
        synchronized (events) { events.add(new Event(name, params == null ? null : new Bundle(params))); }
    }

    public void setUserProperty(String name, String value) {}

    /** Events logged so far, oldest first (a copy). */
    public static List<Event> getLoggedEvents() {
        synchronized (events) { return new ArrayList<>(events); }
    }

    /** Forgets the recorded events. */
    public static void reset() {
        synchronized (events) { events.clear(); }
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
