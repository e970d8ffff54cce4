// Stands in for io.intercom.android.sdk.Intercom (Intercom support chat SDK). The Intercom workspace
// can't be reached from here: users are remembered locally, logins report failure, and the chat
// launcher is never shown.
package io.intercom.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static Intercom client;

    private Registration user;
    private Visibility launcherVisibility = Visibility.GONE;
    private int bottomPadding;

    public enum Visibility {
        GONE, VISIBLE
    }

    private Intercom() {
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) {
            client = new Intercom();
        }
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        }
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
    }

    public void registerUnidentifiedUser() {
        user = null;
    }

    /**
     * Always posts onFailure (code 0) to the main thread and never onSuccess, where the SDK logs
     * the user in with the workspace.
     */
    public void loginIdentifiedUser(Registration registration, IntercomStatusCallback callback) {
        fail(callback);
    }

    public void loginUnidentifiedUser(IntercomStatusCallback callback) {
        fail(callback);
    }

    public void logout() {
        user = null;
    }

    /**
     * Only remembered; no launcher is ever drawn, unlike the SDK.
     */
    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /** Push messages never arrive here, so there is none to show. */
    public void handlePushMessage() {
    }

    private static void fail(IntercomStatusCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new IntercomError(0, "Intercom is not available")));
        }
    }
}
