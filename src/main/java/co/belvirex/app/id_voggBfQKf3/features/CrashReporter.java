/*
 * Writes log messages to Firebase Crashlytics; log simply forwards to logToCrashlytics, so both
 * record the same entry.
 */
package co.belvirex.app.id_voggBfQKf3.features;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {

    public static void logToCrashlytics(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void log(String message) {
        logToCrashlytics(message);
    }
}
