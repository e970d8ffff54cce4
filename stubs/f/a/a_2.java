// Stands in for f.a.a_2, an unidentified logging library (obfuscated name, probably Timber) called
// once with an error and a message: written to logcat.
package f.a;

import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void a(Throwable t, String message) {
        Log.e("App", message, t);
    }
}
