// Stands in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging). There
// is no Firebase project here, so no token is ever issued and no message arrives.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        // Only stored; nothing here reads it.
        autoInitEnabled = enable;
    }
}
