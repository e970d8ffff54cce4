// Stands in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Play services auth). Play
// services are not on this host: the sign-in screen is Play services' own, and a result read back
// from it never carries an account, so Google sign-in never succeeds here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // Ignores data entirely, unlike the library, which reads the account or the failure status
        // back from the result intent.
        return new GoogleSignInResult(null, new Status("Google sign-in is not available"));
    }

    /** Nobody is signed in, so there is nothing to sign out. */
    public void signOut(GoogleApiClient client) {
    }
}
