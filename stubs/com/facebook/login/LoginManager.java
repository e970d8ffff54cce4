// Stands in for com.facebook.login.LoginManager (Facebook Android SDK): the SDK is not initialised
// (no Facebook app is reachable), so a login is refused: the callback registered last gets an error
// on the main thread, and logging out has nothing to clear.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callbackManager is ignored, and only the newest callback is kept on the shared instance;
     * the SDK registers the callback with that manager, which delivers login results from
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        if (target == null) return;
        FacebookException refusal = new FacebookException("Facebook login is not available: the Facebook SDK is not initialized");
        new Handler(Looper.getMainLooper()).post(() -> target.onError(refusal));
    }

    public void logOut() {
    }
}
