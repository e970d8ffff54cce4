// Stands in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging):
// the service push messages and new tokens are delivered to; with no push here, neither comes.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
