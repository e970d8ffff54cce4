// Stands in for com.facebook.CallbackManager (Facebook Android SDK): passes activity results on to
// Facebook's login callbacks.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        /** No Facebook activity ever answers here, so there is no result to hand on. */
        public static CallbackManager create() {
            // Also calls no registered callback, unlike the SDK's manager, which hands Facebook's
            // results to the callbacks and returns true when one of them handled the request.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
