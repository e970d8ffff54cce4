// Stands in for com.google.firebase.auth.AuthCredential (Firebase Auth): proof of identity from a
// sign-in provider.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
