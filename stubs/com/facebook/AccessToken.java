// Stands in for com.facebook.AccessToken (Facebook Android SDK): nobody logs in with Facebook here,
// so there is no current token.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        // Always null in this stub, unlike the SDK, which returns the token of the user who is
        // logged in.
        return null;
    }

    public String getToken() {
        return null;
    }
}
