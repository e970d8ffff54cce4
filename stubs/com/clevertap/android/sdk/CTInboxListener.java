// Stands in for com.clevertap.android.sdk.CTInboxListener (CleverTap SDK): hears when the app inbox
// is ready and when its messages change.
package com.clevertap.android.sdk;

public interface CTInboxListener {
    void inboxDidInitialize();

    void inboxMessagesDidUpdate();
}
