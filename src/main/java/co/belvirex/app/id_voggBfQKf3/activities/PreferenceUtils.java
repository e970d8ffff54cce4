/*
 * Each read opens the package-named preferences file through the application instance, the same
 * file BaseActivity writes to, so values saved by screens can be read here.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.Context;
import android.content.SharedPreferences;

import co.belvirex.app.store.MyApplication;

/**
 * Reads the app's own preferences (the file named after the package) without a Context at hand.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs() {
        MyApplication app = MyApplication.getInstance();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }
}
