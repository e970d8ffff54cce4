// Stands in for com.google.firebase.auth.FirebaseUser (Firebase Auth): a signed-in user.
package com.google.firebase.auth;

import java.util.List;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract String getPhoneNumber();

    public abstract List<? extends UserInfo> getProviderData();
}
