// Stands in for com.clevertap.android.sdk.CleverTapAPI (CleverTap analytics/push SDK). No CleverTap
// account is reachable from here: profile and event calls are dropped, the app inbox stays empty,
// and notification channels are created on the device as asked.
package com.clevertap.android.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.clevertap.android.sdk.inbox.CTInboxMessage;

import java.util.ArrayList;
import java.util.Map;

public class CleverTapAPI {
    private static CleverTapAPI defaultInstance;

    private CTInboxListener inboxListener;

    /**
     * One shared instance is returned on every call and the context is never read, whereas the
     * library builds its default instance from the account configured in the app's manifest.
     */
    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new CleverTapAPI();
        }
        return defaultInstance;
    }

    /**
     * The account and token are dropped, whereas the library keeps them for the default instance
     * it creates later.
     */
    public static void changeCredentials(String accountId, String token) {
    }

    public static void createNotificationChannel(Context context, String channelId, CharSequence channelName, String channelDescription, int importance, boolean showBadge) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            channel.setShowBadge(showBadge);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public void onUserLogin(Map<String, Object> profile) {
    }

    public void pushProfile(Map<String, Object> profile) {
    }

    public void pushFcmRegistrationId(String token, boolean register) {
    }

    public void pushNotificationViewedEvent(Bundle extras) {
    }

    public void pushNotificationClickedEvent(Bundle extras) {
    }

    public void setCTNotificationInboxListener(CTInboxListener listener) {
        inboxListener = listener;
    }

    /** The inbox is ready at once (and empty); the listener hears so. */
    public void initializeInbox() {
        if (inboxListener != null) {
            inboxListener.inboxDidInitialize();
        }
    }

    public ArrayList<CTInboxMessage> getAllInboxMessages() {
        return new ArrayList<>();
    }

    public int getInboxMessageCount() {
        return getAllInboxMessages().size();
    }

    public int getInboxMessageUnreadCount() {
        return getAllInboxMessages().size();
    }

    public void markReadInboxMessage(String messageId) {
    }

    /**
     * Opens nothing, whereas the library starts its inbox screen styled by styleConfig.
     */
    public void showAppInbox(CTInboxStyleConfig styleConfig) {
    }
}
