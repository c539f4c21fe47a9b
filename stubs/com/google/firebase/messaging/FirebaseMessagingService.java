// Stand-in for Firebase Cloud Messaging (not served): the service base class; no messages or
// tokens arrive by themselves, the callbacks are only called by whoever drives the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override public IBinder onBind(Intent intent) { return null; }
}
