// Stands in for com.clevertap.android.sdk.ActivityLifecycleCallback (CleverTap SDK): would track
// activity sessions for CleverTap; with no CleverTap account here it registers nothing.
package com.clevertap.android.sdk;

import android.app.Application;

public class ActivityLifecycleCallback {
    public static void register(Application application) {
    }
}
