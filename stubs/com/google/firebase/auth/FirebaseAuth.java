// Stands in for com.google.firebase.auth.FirebaseAuth (Firebase Auth). There is no Firebase project
// behind this app here: sign-in fails, so nobody is ever signed in.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();
    private final List<AuthStateListener> listeners = new ArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Sign-in never succeeds, so there is no current user. */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    /** As Firebase does, a new listener hears the current state (nobody signed in) at once. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new FirebaseException("Firebase Auth is not available: " + credential.getProvider() + " sign-in failed"));
    }

    /**
     * Empty, and no listener hears of it; nobody is ever signed in here.
     */
    public void signOut() {
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }
}
