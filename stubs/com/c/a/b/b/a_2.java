// Stands in for com.c.a.b.b.a_2, an unidentified logging library (obfuscated name) called with a tag
// and a message: written to logcat as an error.
package com.c.a.b.b;

import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void a(String tag, String message) {
        Log.e(tag, message);
    }
}
