// Stands in for io.intercom.android.sdk.push.IntercomPushClient (Intercom SDK): recognises Intercom's
// push payloads; with no push here, tokens are not sent anywhere and nothing is shown.
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

public class IntercomPushClient {

    public boolean isIntercomPush(Map<String, String> message) {
        return "intercom_sdk".equals(message.get("receiver"));
    }

    /**
     * Shows nothing, where the SDK posts a notification.
     */
    public void handlePush(Application application, Map<String, String> message) {
    }

    public void sendTokenToIntercom(Application application, String token) {
    }
}
