// Stands in for com.clevertap.android.sdk.Logger (CleverTap SDK): CleverTap's log, written to logcat.
package com.clevertap.android.sdk;

import android.util.Log;

public final class Logger {
    private static final String TAG = "CleverTap";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }
}
