// Stands in for com.google.firebase.installations.FirebaseInstallations (Firebase Installations).
// With no Firebase project here, no installation id is issued: getId() fails.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        return Tasks.forException(new IllegalStateException("Firebase is not configured: no installation id"));
    }
}
