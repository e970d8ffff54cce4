/*
 * Static helpers that reach the PlobalFunctions singleton through the application instance, so
 * callers need no Context of their own; the methods that take an Activity build the singleton from
 * that activity instead. Event calls forward to trackEvents or logEvent unchanged, and the rest
 * format prices and labels or check form input.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

import co.belvirex.app.store.MyApplication;

import privaza.android.baselib.analytics.PlobalFunctions;

/**
 * Static entry to the app's analytics (PlobalFunctions) and to the form checks the screens share.
 */
public class AnalyticsTracker {

    /**
     * Looked up on every call rather than cached, so each helper gets whatever instance
     * getInstance returns for the application at that moment.
     */
    private static PlobalFunctions functions() {
        return PlobalFunctions.getInstance(MyApplication.getInstance());
    }

    /**
     * Hands the properties and attributes to trackEvents unchanged; the trackEvent overload with
     * the same parameters does exactly the same.
     */
    public static void trackScreen(HashMap<String, Object> macroProperties, JSONObject attributes) {
        functions().trackEvents(macroProperties, attributes);
    }

    public static void trackEvent(HashMap<String, Object> macroProperties, JSONObject attributes) {
        functions().trackEvents(macroProperties, attributes);
    }

    /**
     * Records the screen name as an event with an empty, insertion-ordered property map.
     */
    public static void trackScreen(String screenName, Activity activity) {
        PlobalFunctions.getInstance(activity).trackEvent(screenName, new LinkedHashMap<String, String>());
    }

    public static void trackEvent(String eventName, double value, Bundle parameters) {
        functions().logEvent(eventName, value, parameters);
    }

    /**
     * An analytics event under eventName carrying its category, action and label, with a value.
     */
    public static void trackEvent(String category, String action, String label, long value, String eventName) {
        Bundle parameters = new Bundle();
        parameters.putString("category", category);
        parameters.putString("action", action);
        parameters.putString("label", label);
        functions().logEvent(eventName, value, parameters);
    }

    /**
     * Logs a purchase event whose value is amount and whose only parameter is the item count taken
     * from quantity.
     */
    public static void trackPurchase(Activity activity, int amount, int quantity, int orders) {
        Bundle parameters = new Bundle();
        parameters.putInt("fb_num_items", quantity);
        PlobalFunctions.getInstance(activity).logEvent("fb_mobile_purchase", amount, parameters);
    }

    /**
     * The type key picks the format, as ProductDetailsActivity does with "product.price" and
     * "product.compare_at_price".
     */
    public static String formatPrice(String price, String type) {
        return functions().formatPriceForType(price, type);
    }

    public static Spanned formatLabel(String label) {
        return Html.fromHtml(label);
    }

    /**
     * Null or empty input fails before the platform email pattern is tried; the same holds for
     * isValidMobile with the phone pattern.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && Patterns.PHONE.matcher(mobile).matches();
    }
}
