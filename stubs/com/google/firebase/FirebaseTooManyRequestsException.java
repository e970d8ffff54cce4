// Stands in for com.google.firebase.FirebaseTooManyRequestsException (Firebase common).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
