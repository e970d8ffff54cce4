// Stands in for com.facebook.CallbackManager (Facebook Android SDK): passes activity results on to
// Facebook's login callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
