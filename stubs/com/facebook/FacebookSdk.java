// Stands in for com.facebook.FacebookSdk (Facebook Android SDK). The SDK is never initialised here
// (no Facebook app is reachable), so Facebook login and events stay off.
package com.facebook;

public final class FacebookSdk {
    /** First request code of the range Facebook's activities answer on. */
    private static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;
    private static final int MAX_REQUEST_CODE_RANGE = 100;

    private FacebookSdk() {
    }

    public static synchronized boolean isInitialized() {
        // Fixed false in this stub, unlike the SDK, which reports true once it has been
        // initialised.
        return false;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_REQUEST_CODE_OFFSET && requestCode < CALLBACK_REQUEST_CODE_OFFSET + MAX_REQUEST_CODE_RANGE;
    }
}
