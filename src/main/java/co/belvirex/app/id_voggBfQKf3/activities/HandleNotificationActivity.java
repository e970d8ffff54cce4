/*
 * Runs when a notification is opened. It reads the payload in the "json" extra into fields,
 * reports the click, keeps the newest notification timestamp, and clears the user session or
 * resets app config when either is incomplete. It then starts exactly one destination and
 * finishes. If the launcher class name contains "PreviewMainActivity" it opens ReviewActivity. If
 * the first integration is "loginscreen" and the splash is due or the user is logged out, it opens
 * SplashActivity. Otherwise it opens SplashActivity when the app is unconfigured, or the menu
 * activity for the menu type. It forwards target_url, message, stream_id, live_streaming_redirect
 * and feature_json.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.Toast;

import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import ecommerce.plobalapps.shopify.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.AppBaseActivity;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.model.UserBasicInfo;

/**
 * This activity is loaded whenever a push notification is tapped. It restores the app state and
 * routes to the proper screen for the notification.
 */
public class HandleNotificationActivity extends AppBaseActivity {

    /**
     * The payload fields default to "", so keys missing from the JSON count as empty in the
     * TextUtils.isEmpty checks below.
     */
    String appFeatureId = "";
    String Title = "";
    String message = "";
    String triggerId = "";
    String featureId = "";

    /**
     * Maps a menu type string to the fully qualified name of a main menu activity.
     * registerMenuClasses fills it, and the Class.forName lookup below reads it.
     */
    private Map<String, String> menuClasses = new HashMap<>();
    private Messenger messenger;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        messenger = new Messenger(new MessageHandler());
        String stream_id = "";
        Intent main = getIntent();
        String json = main.getStringExtra("json");
        String target_url = "";
        if (main.hasExtra("target_url")) {
            target_url = main.getStringExtra("target_url");
        }
        if (main.hasExtra("extra_details")) {
            Bundle extraDetails = main.getBundleExtra("extra_details");
            // Passes the extra_details bundle to the analytics client from AppSession as a
            // notification-clicked event.
            AppSession.getCleverTap(this).pushNotificationClickedEvent(extraDetails);
        }
        // Defaults to false when the extra is absent. It is forwarded to every destination below.
        boolean isLiveStreamingRedirect = false;
        if (main.hasExtra("live_streaming_redirect")) {
            isLiveStreamingRedirect = main.getBooleanExtra("live_streaming_redirect", false);
        }
        if(main.hasExtra("ct_acct_id")){
            String ctAcctId = main.getStringExtra("ct_acct_id");
        }
        // The coupon toast runs before the payload is parsed and does not depend on which route is
        // taken.
        showCouponToast();

        // If the payload does not parse, the catch skips every key. Fields read before a failing
        // key keep their values, the rest stay "", and routing below still runs.
        try {
            JSONObject data = new JSONObject(json);
            if (data.has("app_feature_id")) {
                appFeatureId = data.getString("app_feature_id");
            }
            if (data.has("message")) {
                message = data.getString("message");
            }
            if (data.has("stream_id")) {
                stream_id = data.getString("stream_id");
            }
            if (data.has("trigger_id")) {
                triggerId = data.getString("trigger_id");
            }
            if (data.has("title")) {
                Title = data.getString("title");
            }
            if (data.has("feature_id")) {
                featureId = data.getString("feature_id");

            }
            // store campaign ID in config
            if (data.has("Campaign id")) {
                // The key contains a space. The value goes into the static AppConfig.campaignId.
                AppConfig.campaignId = data.getString("Campaign id");
            }
            if (data.has("notification_received_time")) {
                long lastVisitedNotificationId = data.getLong("notification_received_time");
                PrefsStore prefs = PrefsStore.getInstance();
                // Keeps only the largest timestamp seen, and -1 means none is stored yet. For
                // example, with 1000 stored, 900 leaves 1000 and 1200 replaces it. With nothing
                // stored, the first value is saved as is.
                long prevValue = prefs.getLong(this, this.getPackageName(), "last_visited_notification_id", -1);
                if (prevValue != -1) {
                    if (lastVisitedNotificationId > prevValue) {
                        prefs.putLong(this, this.getPackageName(), "last_visited_notification_id", lastVisitedNotificationId);
                    }
                } else {
                    prefs.putLong(this, this.getPackageName(), "last_visited_notification_id", lastVisitedNotificationId);
                }

            }
        } catch (Exception e) {
            new CrashReportTask(this.getApplicationContext(), e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
        if (TextUtils.isEmpty(Title) == false) {
            // A title is put in front of the message on its own line, so "Sale" and "Today" become
            // "Sale\nToday". This combined text is what the splash routes forward as "message".
            message = Title + "\n" + message;
        }

        AppHelper helper = AppHelper.getInstance();

        // Must run before the menu class lookup, which reads menuClasses.
        registerMenuClasses();

        try {
            // A missing user id or access token clears the whole user session.
            if (TextUtils.isEmpty(UserBasicInfo.getPlobalUserId()) || (TextUtils.isEmpty(UserBasicInfo
                    .getPlobalAccessToken()))) {
                FeatureUtils.clearUserSession();
            }

            // If any one of menu type, app id or app name is empty, the app config is reset.
            if (TextUtils.isEmpty(AppConfig.clientInfo
                    .getMenu_type()) || TextUtils.isEmpty(AppConfig.clientInfo.getApp_id()) || TextUtils
                    .isEmpty
                            (AppConfig.clientInfo.getName())) {
                FeatureUtils.resetAppConfig();
            }

            // Features are persisted and ecommerce state restored before any routing decision.
            FeatureUtils.persistFeatures();

            helper.restoreEcomm(this.getApplicationContext());
            // Takes the class name of this package's launcher activity to tell a preview build
            // from a normal one.
            String activityName = getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent()
                    .getClassName();
            if (activityName.contains("PreviewMainActivity")) {

                // CLEAR_TOP with SINGLE_TOP reuses an existing ReviewActivity and removes the
                // activities above it. NEW_TASK is added on top of these.
                Intent intent = new Intent(this, ReviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // On this route, feature_json and target_url are added only when appFeatureId
                // resolves to a non-empty feature. trigger_id is written into that feature JSON,
                // not sent as its own extra.
                if (TextUtils.isEmpty(appFeatureId) == false) {
                    String feature = FeatureUtils.getFeatureJson(appFeatureId);
                    if (TextUtils.isEmpty(feature) == false) {
                        JSONObject featuresJson = new JSONObject(feature);
                        if (TextUtils.isEmpty(triggerId) == false) {
                            featuresJson.put("trigger_id", triggerId);
                        }
                        if (TextUtils.isEmpty(target_url) == false) {
                            intent.putExtra("target_url", target_url);
                        }
                        intent.putExtra("feature_json", featuresJson.toString());
                    }
                }
                intent.putExtra("live_streaming_redirect", isLiveStreamingRedirect);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);

            } else {
                boolean isLoginActivity = false;
                // The login gate looks only at the first integration entry. An empty list or
                // another first id falls through to menu routing.
                if (AppConfig.integrations.size() > 0) {
                    if (AppConfig.integrations.get(0).getId().equals("loginscreen")) {

                        // When the splash is due, it takes over routing, and isLoginActivity =
                        // true skips the menu launch below.
                        if (FeatureUtils.shouldShowSplash(this)) {
                            Intent intent = new Intent(this, SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intent.putExtra("target_url", target_url);
                            intent.putExtra("message", message);
                            intent.putExtra("stream_id", stream_id);
                            intent.putExtra("live_streaming_redirect", isLiveStreamingRedirect);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                            isLoginActivity = true;
                        } else {
                            // When the splash is not due, a logged-out user is sent to
                            // SplashActivity, and a logged-in user falls through to menu routing.
                            isLoginActivity = !Utility.getInstance(this).IsUserLoggedIn();
                            if (isLoginActivity) {
                                Intent intent = new Intent(this, SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                intent.putExtra("target_url", target_url);
                                intent.putExtra("message", message);
                                intent.putExtra("stream_id", stream_id);
                                intent.putExtra("live_streaming_redirect", isLiveStreamingRedirect);
                                // finishAffinity finishes this activity and those below it in the
                                // task before the splash starts with request code 201.
                                finishAffinity();
                                startActivityForResult(intent, 201);
                            }
                        }
                    }
                }
                // Reached whenever no login redirect happened. With appFeatureId empty,
                // getFeatureJson is still called, and its result is checked for emptiness before
                // parsing.
                if (isLoginActivity == false) {
                    // A menu type with no entry, such as "8", gives a null name. Class.forName
                    // then throws, and the outer catch reports it before any navigation.
                    final Class<?> menuclass = Class.forName(menuClasses.get(AppConfig.clientInfo.getMenu_type()));

                    String feature = FeatureUtils.getFeatureJson(appFeatureId);
                    try {
                        // An app that is not yet configured goes through SplashActivity, which is
                        // given the same extras as the menu route.
                        if (!AppConfig.isConfiguredFlag) {

                            {
                                Intent intent = new Intent(this, SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("target_url", target_url);
                                intent.putExtra("message", message);
                                if (TextUtils.isEmpty(feature) == false) {
                                    // The feature string is parsed and serialized again. If it is
                                    // not valid JSON, this throws before startActivity, and the
                                    // inner catch reports it without navigating.
                                    JSONObject featuresJson = new JSONObject(feature);
                                    intent.putExtra("feature_json", featuresJson.toString());
                                }
                                intent.putExtra("stream_id", stream_id);
                                intent.putExtra("live_streaming_redirect", isLiveStreamingRedirect);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                                // Runs after this activity is told to finish, so a product or cart
                                // screen can open over the splash.
                                openProductOrCart();
                            }
                        } else {
                            // Opens the menu activity found in menuClasses. target_url is added
                            // only when non-empty, unlike on the splash route.
                            Intent intent = new Intent(this, menuclass);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (TextUtils.isEmpty(target_url) == false) {
                                intent.putExtra("target_url", target_url);
                            }

                            if (TextUtils.isEmpty(feature) == false) {
                                JSONObject featuresJson = new JSONObject(feature);
                                intent.putExtra("feature_json", featuresJson.toString());
                            }
                            intent.putExtra("stream_id", stream_id);
                            intent.putExtra("live_streaming_redirect", isLiveStreamingRedirect);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                            openProductOrCart();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new CrashReportTask(this.getApplicationContext(), e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(this.getApplicationContext(), e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Registers the main menu activity class name for each menu type.
     */
    public void registerMenuClasses() {
        // Keys "1" to "7" and "9" are registered, and "9" maps to the same class as "3". All
        // entries except "7" sit under the id_voggBfQKf3 package.
        menuClasses.put("1", "co.belvirex.app.id_voggBfQKf3.MainMenuTypeOne");
        menuClasses.put("2", "co.belvirex.app.id_voggBfQKf3.MainMenuTypeTwo");
        menuClasses.put("3", "co.belvirex.app.id_voggBfQKf3.MainMenuTypeThree");
        menuClasses.put("4", "co.belvirex.app.id_voggBfQKf3.MainMenuTypeFour");
        menuClasses.put("5", "co.belvirex.app.id_voggBfQKf3.MainMenuTypeFive");
        menuClasses.put("6", "co.belvirex.app.id_voggBfQKf3.MainMenuTypeSix");
        menuClasses.put("7", "co.belvirex.app.store.MainMenuTypeSeven");
        menuClasses.put("9", "co.belvirex.app.id_voggBfQKf3.MainMenuTypeThree");
    }

    /**
     * If the intent carries product and variant ids, opens the product when no variant is given,
     * otherwise opens the cart page.
     */
    private void openProductOrCart() {
        // Acts only when both extras are present. An empty or null variant_id opens
        // ProductDetailsActivity with the product id, and any other variant opens the cart
        // container.
        if (getIntent().hasExtra("product_id") && getIntent().hasExtra("variant_id")) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context
                    .NOTIFICATION_SERVICE);
            // Dismisses the notification with the "notification_id" extra, or id 0 when that extra
            // is absent.
            notificationManager.cancel(getIntent().getIntExtra("notification_id", 0));
            String productId = getIntent().getStringExtra("product_id");
            String variantId = getIntent().getStringExtra("variant_id");
            if (TextUtils.isEmpty(variantId)) {
                Intent intent = new Intent(this, ProductDetailsActivity.class);
                intent.putExtra("product_id", productId);
                startActivity(intent);
            } else {
                try {
                    JSONObject obj = new JSONObject();
                    // Builds the details that MainActivityContainer receives: the formatted cart
                    // feature name and container id "2", sent along with the product and variant
                    // ids.
                    obj.put("feature_name", FeatureUtils.formatFeatureName(this.getString(R.string
                            .config_shop_cart)));
                    obj.put("container_id", "2");
                    Intent intent = new Intent(this.getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", obj.toString());
                    intent.putExtra("product_id", productId);
                    intent.putExtra("variant_id", variantId);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                } catch (Exception ex) {
                    new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
            }
        }
    }

    /**
     * Dismisses the notification and shows the copied-to-clipboard toast when a coupon code was passed.
     */
    private void showCouponToast() {
        if (getIntent().hasExtra("coupon_code")) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context
                    .NOTIFICATION_SERVICE);
            // Dismisses the notification with the "notification_id" extra, or id 0 when absent,
            // before showing the toast.
            notificationManager.cancel(getIntent().getIntExtra("notification_id", 0));
            Toast.makeText(getApplicationContext(), getString(R.string.copy_clipboard), Toast.LENGTH_LONG).show();
        }
    }

    public void onBackPressed() {
        // Clears the static main-screen flag on MainMenuTypeThree before the default back
        // handling.
        MainMenuTypeThree.isOnMainScreen = false;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class MessageHandler extends Handler {

        public void handleMessage(Message msg) {
            int state = msg.what;
        }
    }
}
