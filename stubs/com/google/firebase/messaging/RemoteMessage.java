// Stand-in for Firebase Cloud Messaging (not served): a received message (sender and data).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null ? Collections.emptyMap() : data;
    }

    @Override public String toString() { return "RemoteMessage{from=" + from + ", data=" + data + "}"; }
}
