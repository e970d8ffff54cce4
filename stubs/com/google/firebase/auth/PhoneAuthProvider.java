// Stands in for com.google.firebase.auth.PhoneAuthProvider (Firebase Auth). No SMS can be sent from
// here: with no Firebase project the app can't be verified, so every verification reports Firebase's
// invalid app credential failure to its callbacks on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {
    private PhoneAuthProvider() {
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final FirebaseException failure = new FirebaseAuthInvalidCredentialsException("The phone verification request for " + options.phoneNumber + " contains an invalid application verifier");
        new Handler(Looper.getMainLooper()).post(() -> options.callbacks.onVerificationFailed(failure));
    }

    /**
     * Builds a credential without checking the code; nothing here verifies it.
     */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }
}
