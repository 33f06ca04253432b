/*
 * Stand-in for Firebase Cloud Messaging's service base class. Google's push service, its tokens
 * and its messages can't be had here; the push host's part is played by calling onNewToken and
 * onMessageReceived on the app's service.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
