/*
 * Application subclass that, at process start, configures CleverTap and Intercom from stored
 * preferences with string-resource fallbacks. It also installs an uncaught-exception handler and
 * registers a crash report receiver. It exposes a static instance and an OTP login check:
 * launchOtpLoginIfNeeded reads two JSON settings from SharedPreferences. It starts phone-number
 * verification only when the facebook and google entries are both off and the OTP entries are on.
 * checkOtpLogin wraps it and records the result in otpFound.
 */
package co.belvirex.app.store;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;

import com.clevertap.android.sdk.ActivityLifecycleCallback;
import com.clevertap.android.sdk.CleverTapAPI;

import io.intercom.android.sdk.Intercom;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportReceiver;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.LocaleHelper;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.uncaughtexception.ExceptionCallbacks;
import privaza.android.uncaughtexception.ExceptionHandler;

public class MyApplication extends MultiDexApplication {

    /**
     * Set in onCreate; getInstance falls back to constructing one if asked earlier.
     */
    private static MyApplication instance = null;
    private static Context appContext;
    private String analyticsTag = "Analytics";

    /**
     * Last result of checkOtpLogin, reset to false at the start of each check.
     */
    boolean otpFound = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocaleLegacy(this, newConfig);
    }

    @Override
    public void onCreate() {
        // initCleverTap runs before super.onCreate, so CleverTap's lifecycle callbacks are
        // registered before the base application setup. The static fields are set only afterwards,
        // so getInstance called during these steps would construct a new object.
        initCleverTap();
        super.onCreate();
        initIntercom();
        appContext = this;
        instance = this;
        // an uncaught exception opens the crash screen, whose report goes to the crash reporting
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, ClientCredentials.appId));
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within this app, carrying
        // the action named by ExceptionCallbacks.actionName.
        ContextCompat.registerReceiver(this, new CrashReportReceiver(), new IntentFilter(ExceptionCallbacks.actionName), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initIntercom() {
        try {
            // Stored credentials win; otherwise the bundled string resources are used
            String appID = getIntercomAppId();
            String apiKey = getIntercomApiKey();
            // The getters return NOT PRESENT only when the key is absent, so a stored empty string
            // is passed to Intercom unchanged. Example: with no intercom_app_id key,
            // R.string.intercom_app_id is used.
            appID = appID.equals("NOT PRESENT") ? getString(R.string.intercom_app_id) : appID;
            apiKey = apiKey.equals("NOT PRESENT") ? getString(R.string.intercom_api_key) : apiKey;
            Intercom.initialize(this, apiKey, appID);
        } catch (Exception e) {
            // An Intercom setup failure is only printed, and startup continues without it.
            e.printStackTrace();
        }
    }

    private void initCleverTap() {

        String accountId = getCleverTapAccountId();
        String accessToken = getCleverTapToken();

        // An empty stored value, including the missing-key default, falls back to the bundled
        // resource.
        if(TextUtils.isEmpty(accountId)) {
            accountId = getString(R.string.clever_tap_account_id);
        }

        if(TextUtils.isEmpty(accessToken)) {
            accessToken = getString(R.string.clever_tap_token);
        }

        // If either value is still empty, CleverTap gets no credentials or lifecycle registration,
        // and no profile is pushed.
        if(TextUtils.isEmpty(accountId)) {
            return;
        }
        if(TextUtils.isEmpty(accessToken)) {
            return;
        }
        CleverTapAPI.changeCredentials(accountId, accessToken);

        Logger.debug(analyticsTag,"Clever Tap Initialized");
        Logger.debug(analyticsTag,"Account ID "+ getCleverTapAccountId());
        ActivityLifecycleCallback.register(this);
        // The instance comes from AppSession and receives a profile with two fixed properties
        // through onUserLogin, on every launch that passes the checks above.
        CleverTapAPI clevertapDefaultInstance = AppSession.getCleverTap(getApplicationContext());

        HashMap<String, Object> profileUpdate = new HashMap<>();

        profileUpdate.put("notification_actions", "enabled");

        profileUpdate.put("Code-Version", "121");
        Log.e("NOTIFY_ACTION", "Enabled");

        clevertapDefaultInstance.onUserLogin(profileUpdate);

    }

    /**
     * Returns an empty string when the preference is missing, which initCleverTap treats as
     * absent.
     */
    public String getCleverTapAccountId() {
        return getSharedPreferences("clever_tap", Context.MODE_PRIVATE)
                .getString("clever_tap_account_id", "");
    }

    public String getCleverTapToken() {
        return getSharedPreferences("clever_tap", Context.MODE_PRIVATE)
                .getString("clever_tap_access_token", "");
    }

    /**
     * Returns the sentinel NOT PRESENT when the key is missing; a key stored with an empty value
     * returns that empty value.
     */
    public String getIntercomAppId() {
        String appId = "NOT PRESENT";
        SharedPreferences intercomSharedPref = getSharedPreferences("intercom", Context.MODE_PRIVATE);
        if (intercomSharedPref.contains("intercom_app_id")) {
            appId = intercomSharedPref.getString("intercom_app_id", "");
        }
        return appId;
    }

    /**
     * Same sentinel rule as getIntercomAppId, applied to intercom_api_key.
     */
    public String getIntercomApiKey() {
        String apiKey = "NOT PRESENT";
        SharedPreferences intercomSharedPref = getSharedPreferences("intercom", Context.MODE_PRIVATE);
        if (intercomSharedPref.contains("intercom_api_key")) {
            apiKey = intercomSharedPref.getString("intercom_api_key", "");
        }
        return apiKey;
    }

    /**
     * Returns the instance recorded in onCreate. If called before then, it constructs a
     * MyApplication that the framework never set up and keeps it until onCreate overwrites it.
     */
    public static MyApplication getInstance() {
        if (null == instance) {
            instance = new MyApplication();
        }
        return instance;
    }

    /**
     * Resets otpFound, logs it, then stores and returns launchOtpLoginIfNeeded's answer. A true
     * result also means the verification screen was launched or attempted.
     */
    public boolean checkOtpLogin(Activity activity) {

        otpFound = false;
        Log.d("ISFOUND", "isOtp:FoundA--->" + otpFound);
        otpFound = launchOtpLoginIfNeeded(activity);

        return otpFound;
    }

    /**
     * Works in two phases. The first reads settings into a ConfigModel and returns false on any
     * parse failure; the second decides from them. The email flag comes from
     * hide_email_login_option in the JSON stored under config plus tag_analytics_login. The
     * provider list comes from social_login.arrangement stored under integrations plus
     * tag_analytics_login. Both live in the preferences file named after the package.
     */
    public boolean launchOtpLoginIfNeeded(Activity activity) {
        ConfigModel config;
        try{
            config = new ConfigModel();

            SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            String loginHide = preferences.getString(activity.getString(R.string.config)+activity.getString(R.string.tag_analytics_login), "");
            if (!TextUtils.isEmpty(loginHide)) {
                JSONObject config6 = new JSONObject(loginHide);

                // isNull is true for both a missing key and a JSON null, which leaves object6
                // null. getBoolean also accepts the strings "true" and "false".
                if(!config6.isNull("hide_email_login_option")){
                    config.object6 = config6.getBoolean("hide_email_login_option");
                }
            }
            String settingsString = preferences.getString(activity.getString(R.string.integrations)+activity.getString(R.string.tag_analytics_login), "");

            if (!TextUtils.isEmpty(settingsString)) {
                JSONObject object = new JSONObject(settingsString);

                if (object.has("social_login")) {

                    JSONObject parsing2 = object.getJSONObject("social_login");

                    if (parsing2.has("arrangement")) {
                        config.object4 = parsing2.getJSONArray("arrangement");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {

        boolean otpShown = false;

        // otpShown holds the hide_email_login_option value, or false when it was absent.
        if (config.object6 != null && config.object6 instanceof Boolean) {
            otpShown = (Boolean) config.object6;
        }



        if (config.object4 != null && config.object4 instanceof JSONArray) {

            JSONArray socialItems = (JSONArray) config.object4;

            // An empty or absent arrangement leads to the false return at the end.
            if (socialItems.length() > 0) {

                // Each flag starts true, so a provider missing from the arrangement counts as
                // shown and blocks the launch. Unknown types are ignored, and a repeated type
                // keeps its last value.
                boolean facebookShown = true;
                boolean googleShown = true;
                boolean otpLoginShown = true;

                for (int i = 0; i < socialItems.length(); i++) {
                    JSONObject socialItem = socialItems.getJSONObject(i);

                    if (socialItem != null && socialItem.has("type")) {
                        String type = socialItem.getString("type");
                        boolean show = socialItem.getBoolean("show");

                        if (!TextUtils.isEmpty(type)) {
                            switch (type) {
                                case "facebook":
                                    // A provider counts as shown only if the settings say so and
                                    // the matching AppConfig.LoginOptions flag is on.
                                    facebookShown = show && AppConfig.LoginOptions.facebook;
                                    break;
                                case "google":
                                    googleShown = show && AppConfig.LoginOptions.google;
                                    break;
                                case "otp_login":
                                    otpLoginShown = show && AppConfig.LoginOptions.otpLogin;
                                    break;
                            }
                        }
                    }
                }
                // Example: hide_email_login_option is true, and the arrangement has facebook show
                // false, google show false and otp_login show true. With LoginOptions.otpLogin on,
                // this launches verification and returns true. A google entry with show true gives
                // false instead.
                if(facebookShown == false && googleShown == false && otpShown == true && otpLoginShown == true ){

                    try {
                        Log.d("ISFOUND", "isOtp:FoundB--->" + true);

                        // Sets the global debug flag before the launch in debuggable builds.
                        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                            ClientCredentials.debugMode = true;
                        }
                        PlobalFunctions.startPhoneNumberVerification(activity, MainActivityContainer.class, 1008, R.anim.shopify_right_in,
                                R.anim.shopify_left_out, getString(R.string.otp_login));
                    } catch (Exception e) {
                        // a failed launch still counts as found
                    }
                   return true;
                }
            }
        }
        // Reached when the arrangement is empty or missing, or when the providers do not match the
        // OTP-only pattern above.
        return false;
        } catch (Exception e) {
            // Any JSON failure while scanning the arrangement, such as an entry without a show
            // field, counts as not found.
            return false;
        }
    }
}
