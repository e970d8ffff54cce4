// Stands in for com.google.firebase.auth.UserInfo (Firebase Auth): one provider's view of a user.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
