// Stands in for com.facebook.login.LoginManager (Facebook Android SDK): Facebook login never takes
// place here, so logging out has nothing to clear.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
