// Stands in for com.google.firebase.auth.FirebaseAuthSettings (Firebase Auth).
package com.google.firebase.auth;

public class FirebaseAuthSettings {
    private boolean appVerificationDisabledForTesting;

    public void setAppVerificationDisabledForTesting(boolean disabled) {
        // Stored but never read here.
        appVerificationDisabledForTesting = disabled;
    }
}
