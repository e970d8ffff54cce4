/*
 * Wraps the PlobalFunctions singleton, reached through the application instance, for session
 * reset, config reset, loading saved features and feature lookups. shouldShowSplash alone reads a
 * static flag that only says whether the configuration is already loaded.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.Activity;

import co.belvirex.app.store.MyApplication;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;

/**
 * Static entry to the app's saved configuration (PlobalFunctions) for screens opened from a
 * notification before the app has run its start-up.
 */
public class FeatureUtils {

    private static PlobalFunctions functions() {
        return PlobalFunctions.getInstance(MyApplication.getInstance());
    }

    public static void clearUserSession() {
        functions().clearSession();
    }

    public static void resetAppConfig() {
        functions().resetConfig();
    }

    /** Loads the features of the saved init reply into the app's configuration. */
    public static void persistFeatures() {
        functions().initialize();
    }

    public static String getFeatureJson(String appFeatureId) {
        return functions().getFeatureJson(appFeatureId);
    }

    /**
     * Returns the feature's title as PlobalFunctions resolves it from the id; the text is not
     * reformatted here.
     */
    public static String formatFeatureName(String featureId) {
        return functions().getFeatureTitle(featureId);
    }

    /** The splash runs first while the app's configuration has not been loaded. */
    public static boolean shouldShowSplash(Activity activity) {
        // The activity is not used; the answer comes only from the static flag.
        return !AppConfig.isConfiguredFlag;
    }
}
