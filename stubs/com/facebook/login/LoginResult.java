// Stands in for com.facebook.login.LoginResult (Facebook Android SDK): the token a Facebook login
// grants. No login succeeds here, so none is ever made.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    private LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
