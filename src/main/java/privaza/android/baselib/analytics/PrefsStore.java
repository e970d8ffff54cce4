/*
 * Wraps Android SharedPreferences to read and write single typed values, each call opening the
 * named file in private mode. One lazily created instance remembers the application context of the
 * latest call. That lets the context-free getLong read the package-named file later; until some
 * call has supplied a context, it returns the default. Writes use apply(), so they are queued
 * rather than written before returning.
 */
package privaza.android.baselib.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in a named SharedPreferences file.
 */
public class PrefsStore {

    private static PrefsStore instance;

    public static PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    /** The application context of the last call that gave one, for the calls that give none. */
    private Context appContext;

    private SharedPreferences prefs(Context context, String name) {
        // Every access overwrites the remembered context, so the latest caller's application
        // context wins; taking the application context avoids keeping an Activity alive.
        appContext = context.getApplicationContext();
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public String getString(Context context, String name, String key, String defaultValue) {
        return prefs(context, name).getString(key, defaultValue);
    }

    public void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public int getInt(Context context, String name, String key, int defaultValue) {
        return prefs(context, name).getInt(key, defaultValue);
    }

    public void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String name, String key, long defaultValue) {
        return prefs(context, name).getLong(key, defaultValue);
    }

    /** A value of the app's own preferences file (named after the package). */
    public long getLong(String key, long defaultValue) {
        if (appContext == null) {
            return defaultValue;
        }
        // Opens the file named after the package, which is separate from files other calls open
        // under different names.
        return prefs(appContext, appContext.getPackageName()).getLong(key, defaultValue);
    }

    public boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return prefs(context, name).getBoolean(key, defaultValue);
    }
}
