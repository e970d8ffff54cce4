// Stands in for com.facebook.Profile (Facebook Android SDK): nobody logs in with Facebook here, so
// there is no current profile.
package com.facebook;

public final class Profile {
    private Profile() {
    }

    public static Profile getCurrentProfile() {
        // Always null in this stub, unlike the SDK, which returns the profile of the user who is
        // logged in.
        return null;
    }
}
