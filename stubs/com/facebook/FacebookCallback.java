// Stands in for com.facebook.FacebookCallback (Facebook Android SDK): the outcome of a Facebook
// login, reported by LoginManager.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
