/*
 * Runs the launch screen. It gets a push token, applies the client configuration cached in the app
 * preferences, asks for fresh configuration, and then opens a main menu, a login screen, a web
 * onboarding screen or a maintenance notice. Control starts in onCreate and onServiceConnected:
 * stopLiveStreamTimer applies the cached JSON and calls startInitFlow, which sends a LOGOUT
 * message. SplashHandler passes a LOGOUT message that carries REQUEST_STATUS and RESPONSE to
 * handleLogoutResponse and then processResponse. processResponse writes the client JSON under the
 * review_client_details key, and startLiveStreamTimer reads that entry back to choose between
 * maintenance and navigation. The navigationStarted flag is shared by processResponse,
 * startInitFlow and onFallbackTimeout.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.belvirex.app.store.MainMenuTypeSeven;
import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import co.belvirex.app.id_voggBfQKf3.services.RegisterDeviceTask;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.recommendation.UserAuthenticator;
import ecommerce.plobalapps.shopify.services.webview.WebContentLoader;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Keeps screen state in instance fields shared by the callbacks below. appPrefs (the package-named
 * preferences) holds first_launch, modified_date and the cached client details. prefs, inherited
 * from the base class, holds the checkout keys, the onboarding flag and the personalizer expiry.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Request code for the login screen started in openLiveStreamList; onActivityResult acts only
     * on results that carry this code.
     */
    private static final int REQ_LOGIN = 201;
    /**
     * Wraps a SplashHandler and is passed with every sendMessage call, so messages routed to it
     * are dispatched by their what code.
     */
    private Messenger messenger;
    private AppHelper appDataManager;
    private SharedPreferences appPrefs;
    private SharedPreferences.Editor appPrefsEditor;
    /**
     * Starts as "1" and is overwritten by theme_json.show_logo_on_splash in applyAppConfig, where
     * "1" shows the logo and any other value hides it.
     */
    private String showLogoFlag = "1";
    private ImageView logoImage;
    private DotProgressBar progressBar;

    /**
     * Set to true in startInitFlow when the customer account settings are non-empty. Nothing shown
     * here sets it back to false.
     */
    private boolean hasCustomerAccount = false;

    private Button retryButton;
    private TextView errorDescription, expireText;
    private RelativeLayout splashLayout;
    private ImageView splashImage;

    public static boolean isRunning = false;

    /**
     * Marks that startInitFlow has already run from the retry button or from stopLiveStreamTimer.
     * stopLiveStreamTimer checks it so repeated service connections do not start the flow again.
     */
    private boolean initialized = false;

    private View errorSplashView;
    private View errorView;
    /**
     * Push token read by requestLogout and by resetPaymentFlag's background thread. It is seeded
     * from the stored token in onCreate and replaced in onTokenReceived.
     */
    private String token;

    private String logTag = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        MainMenuTypeThree.isOnMainScreen = true;

        appDataManager = AppHelper.getInstance();

        appPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        appPrefsEditor = appPrefs.edit();

        // The no-argument Handler binds to the looper of the thread that creates it, so
        // SplashHandler.handleMessage runs on the main thread and may touch views.
        messenger = new Messenger(new SplashHandler());
        // Any failure while initializing the configuration is ignored, so the splash screen still
        // lays out and can fall back to cached data or the error view.
        try {
            appConfig.initialize();
        } catch (Exception e) {
        }

        // The static instance and isRunning let other screens reach this activity while it is
        // alive; getInstance returns this instance.
        instance = this;

        isRunning = true;

        // Only when an API version label is configured are live main menu instances finished.
        // startLiveStreamTimer later opens a new menu, and this keeps an earlier menu from staying
        // under it. Each finish is wrapped separately, so a failure with one menu type does not
        // skip the other.
        if (!TextUtils.isEmpty(AppConfig.apiVersionLabel)) {
            // close main menu if it is active
            try {
                if (MainMenuTypeThree.isMainMenuAlive && MainMenuTypeThree.getInstance() != null) {
                    MainMenuTypeThree.getInstance().finish();
                }
            } catch (Exception e) {
            }

            try {
                if (MainMenuTypeSeven.isActive && MainMenuTypeSeven.getInstance() != null) {
                    MainMenuTypeSeven.getInstance().finish();
                }
            } catch (Exception e) {

            }
        }

        splashImage = findViewById(R.id.splash_image);
        splashLayout = findViewById(R.id.layout_splash);

        // projectNumber starts empty, so the check always loads the stored push token. On a first
        // run that token can itself be empty, which is what makes openSearch request a new one.
        String projectNumber = "";
        if (TextUtils.isEmpty(projectNumber)) {
            projectNumber = appConfig.getPushToken();
        }
        token = projectNumber;
        // Has to run after token is assigned, because openSearch asks Firebase for an instance id
        // only when token is still empty.
        openSearch();
        Logger.debug("RegisterActivity", "GCM RegId: " + token);

        logoImage = findViewById(R.id.imageView);

        errorSplashView = findViewById(R.id.error_Splash);
        retryButton = findViewById(R.id.error_screen_retry_btn);
        errorDescription = findViewById(R.id.error_screen_description);
        progressBar = findViewById(R.id.splash_progressBar);
        errorView = findViewById(R.id.rlErrorView);
        expireText = (TextView) findViewById(R.id.ui_expire_textView);

        progressBar.setVisibility(View.GONE);

        // Retry hides the error panel and reruns startInitFlow, but only when a base URL is
        // configured. Setting initialized stops a later onServiceConnected from starting the flow
        // a second time.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(fadeAnimation);

                errorSplashView.setVisibility(View.GONE);

                if (!TextUtils
                        .isEmpty(appConfig.getBaseUrl(getApplicationContext()))) {
                    startInitFlow();
                    onRetry();
                    initialized = true;
                }

            }
        });


        // get the time at which app is  Launched  first time
        long time = appPrefs.getLong("first_launch", -1);
        if (time == -1) {

            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            appPrefsEditor.putLong("first_launch",
                    TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis()));
            // commit writes synchronously, so the value is on disk before the rest of onCreate
            // continues.
            appPrefsEditor.commit();

        }

        //Facebook deeplinking
        try {
            // A failure while starting the deferred app link fetch is reported through
            // CrashReportTask rather than aborting startup.
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(
                                AppLinkData appLinkData) {

                        }
                    });
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Does nothing unless Google Play services reports SUCCESS. With an empty token it enables
     * Firebase auto-init and registers onTokenReceived for the asynchronous instance-id result. In
     * both cases it then calls requestLogout with the token as it stands. An exception while
     * requesting the instance id is swallowed.
     */
    private void openSearch() {

        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            if (TextUtils.isEmpty(token)) {
                token = appConfig.getPushToken();
                try {
                    // Auto-init is enabled before the instance id is requested, so messaging can
                    // produce a token for this install.
                    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> onTokenReceived(instanceIdResult));

                } catch (Exception e) {

                }
            }
            requestLogout();

        }
    }

    /**
     * Runs when the instance-id request succeeds. It pushes the new token to CleverTap, sends it
     * to Intercom on a background thread through resetPaymentFlag, creates notification channels,
     * stores it with setPushToken for later launches, and then repeats the requestLogout
     * registration with the new value.
     */
    private void onTokenReceived(InstanceIdResult instanceIdResult){
        token = instanceIdResult.getToken();
        Logger.error("Token",""+token);
        AppSession.getCleverTap(this).pushFcmRegistrationId(token, true);
        resetPaymentFlag();
        StoreHelper.instance.createNotificationChannels(this);
        appConfig.setPushToken(token);
        requestLogout();
    }

    /**
     * Registers the current token with CleverTap and creates notification channels. It does
     * nothing when the token is empty, and only prints a stack trace on failure, so it can be
     * called before and after a token arrives.
     */
    public void requestLogout() {

        try {
            if (!TextUtils.isEmpty(token)) {
                AppSession.getCleverTap(this).pushFcmRegistrationId(token, true);
                StoreHelper.instance.createNotificationChannels(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the error panel: it sets the message, shows the panel, and hides the logo and
     * progress bar. View failures are reported instead of thrown.
     */
    private void showError(String message) {
        try {
            errorDescription.setText(message);
            errorSplashView.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // toolbar comes from the base activity and is hidden on every start, so the splash layout
        // has no action bar.
        toolbar.setVisibility(View.GONE);
    }


    /**
     * Set to true just before automatic navigation. processResponse and onFallbackTimeout check
     * it, so a late configuration reply or a CURRENCY_REQ message does not open the main menu
     * again.
     */
    private boolean navigationStarted = false;

    /**
     * Delegates to the base class with this screen's messenger, so the message is tied to
     * SplashHandler.
     */
    @Override
    public void sendMessage(int what, Bundle data) {
        sendMessageTo(what, data, messenger);
    }


    /**
     * Handles a LOGOUT message. On REQUEST_STATUS true it processes RESPONSE as fresh data and
     * then applies account and personalizer rules. On false it processes RESPONSE as non-fresh,
     * which falls back to the cache when RESPONSE is empty.
     */
    private void handleLogoutResponse(Message msg) {
        Bundle data = msg.getData();
        if (data.getBoolean("REQUEST_STATUS")) {
            try {
                processResponse(data.getString("RESPONSE"), true);
                String accountType = AppConfig.clientInfo.getCustomer_account();
                // An empty customer-account setting sends a RESET message. Otherwise the setting
                // is compared with the disabled string.
                if (TextUtils.isEmpty(accountType)) {
                    sendMessage(SplashHandler.RESET, data);
                } else {
                    accountType = AppConfig.clientInfo.getCustomer_account();
                    // When customer accounts are disabled, the local login is cleared, the saved
                    // checkout_id and checkout_type are removed, and the SDK checkout and customer
                    // are cleared, so no signed-in state survives.
                    if (accountType.equals(getString(R.string.disabled))) {
                        Utility utility = Utility.getInstance(this.getApplicationContext());
                        utility.logoutLocally();
                        SDKUtility sdkUtility = SDKUtility.getInstance(this.getApplicationContext());
                        prefsEditor = prefs.edit();
                        prefsEditor.remove("checkout_id");
                        prefsEditor.remove("checkout_type");
                        prefsEditor.commit();
                        sdkUtility.clearCheckOut();
                        sdkUtility.clearCustomer();
                    }
                }

                if (AppConfig.personalizerSettings.personalizerEnabled) {
                    // The personalizer is re-authenticated unless a client id exists and the
                    // stored expiry (milliseconds, default 0) is still in the future. For example,
                    // an expiry of 2000 read at time 1000 skips the fetch; with no stored expiry,
                    // 0 is never in the future, so it fetches.
                    boolean fetchFlag = true;
                    long currentTimestamp = System.currentTimeMillis();
                    long time = prefs.getLong("LIMESPOTEXPIRE_DATE", 0);
                    if (!TextUtils.isEmpty(AppConfig.personalizerSettings.clientId) &&
                            currentTimestamp < time) {
                        fetchFlag = false;
                    }
                    if (fetchFlag && !AppConfig.personalizerSettings.trackingEnabled) {
                        // trackingEnabled works as an in-flight flag. It is set before subscribing
                        // and cleared in onNext or onError, so a second response does not start a
                        // second authentication while one is pending.
                        AppConfig.personalizerSettings.trackingEnabled = true;
                        UserAuthenticator userAuthenticator = new UserAuthenticator(getApplicationContext());
                        // Authentication runs on a new thread and results are delivered on the
                        // main thread. onNext sends a local broadcast so listeners can make their
                        // personalizer API calls.
                        userAuthenticator.authenticate().observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .subscribe(new Observer<Bundle>() {

                                    @Override
                                    public void onNext(Bundle bundle) {
                                        AppConfig.personalizerSettings.trackingEnabled = false;
                                        Intent intent = new Intent("limespot_apicall_broadcast");
                                        LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(intent);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        AppConfig.personalizerSettings.trackingEnabled = false;
                                    }

                                    @Override
                                    public void onComplete() {}

                                    @Override
                                    public void onSubscribe(Disposable disposable) {}
                                });
                    }
                }
            } catch (Exception e) {
                new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        } else {
            processResponse(data.getString("RESPONSE"), false);
        }
    }

    /**
     * Parses a client-config JSON with integer error and status fields. status says whether the
     * response is fresh from the network (true) or cached or failed (false). It may cache and
     * apply the config, register the device, start navigation, enter maintenance or show an error.
     * Any parse failure goes to CrashReportTask and stops the method.
     */
    private void processResponse(String response, boolean status) {
        try {
            // An empty response is retried once with the cached client details, passed as
            // non-fresh. The cached string is non-empty, so the recursion ends. With no cache the
            // base-URL failure message is shown.
            if (TextUtils.isEmpty(response)) {
                String offlineClientDetails = appPrefs.getString(getResources().getString(R.string.review_client_details), "");
                if (!TextUtils.isEmpty(offlineClientDetails)) {
                    //prepare client info
                    processResponse(offlineClientDetails, false);
                } else {
                    showError(getResources().getString(R.string.base_url_failure));
                }
                return;
            }

            JSONObject jsonObject = new JSONObject(response);
            // getInt and getString throw when the keys are missing, so malformed JSON ends in the
            // crash report before any state changes.
            int errorCode = jsonObject.getInt("error");
            String message = jsonObject.getString("message");
            int statusCode = jsonObject.getInt("status");
            boolean apiAlreadyCalled = false;

            if (jsonObject.has("mac_id")) {
                appConfig.setMacId(jsonObject.getString("mac_id"));
            }

            // This local token shadows the field and comes from the stored push token. The device
            // is registered only once both the token and the mac_id are known and the config says
            // it is not yet registered.
            String token = appConfig.getPushToken();
            String macId = appConfig.getMacId();
            //Register device
            if (!appConfig.isDeviceRegistered() && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(macId)) {
                new RegisterDeviceTask(getApplicationContext(), token, macId).execute();
            }

            // Success is status 200 with error 0. apiAlreadyCalled records whether the config
            // should be applied now.
            if (statusCode == 200 && errorCode == 0) {
                if (status) {
                    JSONObject obj = jsonObject.getJSONObject("app");

                    if (obj.has("modified_date")) {
                        String receivedDate = obj.getString("modified_date");
                        String previousDate = appPrefs.getString("modified_date", "");
                        // A fresh response whose modified_date matches the stored one is neither
                        // re-cached nor re-applied, and apiAlreadyCalled stays false. A changed or
                        // missing date caches the raw JSON and broadcasts init and home update
                        // events.
                        if (!receivedDate.equals(previousDate)) {
                            //save client details to shared preferences
                            appPrefsEditor.putString(getResources().getString(R.string.review_client_details), response);
                            appPrefsEditor.putString("modified_date", receivedDate);
                            appPrefsEditor.commit();
                            apiAlreadyCalled = true;

                            Intent initChange = new Intent("init_update_broadcast");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(initChange);
                            Intent homeChange = new Intent("home_init_update_broadcast");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(homeChange);
                        }
                    } else {
                        appPrefsEditor.putString(getString(R.string.review_client_details), response);
                        appPrefsEditor.commit();
                        apiAlreadyCalled = true;

                        Intent initChange = new Intent("init_update_broadcast");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(initChange);
                        Intent homeChange = new Intent("home_init_update_broadcast");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(homeChange);
                    }
                } else {
                    // A non-fresh response, taken from the cache or from a failed request, is
                    // applied without touching the cache.
                    apiAlreadyCalled = true;
                }

                if (apiAlreadyCalled) {
                    applyAppConfig(response);
                }


                // Before the first navigation, a selected currency whose rate is 0 defers through
                // a CURRENCY_REQ message; otherwise navigation starts at once. After navigation
                // has started, the CURRENCY_REQ sent below reaches onFallbackTimeout, which only
                // navigates while navigationStarted is false.
                if (!navigationStarted) {
                    boolean isCurrencyRequestNeeded = false;
                    if (AppConfig.clientInfo.getSelectedCurrency() != null && AppConfig.clientInfo.getSelectedCurrency().getRate() == 0) {
                        isCurrencyRequestNeeded = true;
                    }

                    if (isCurrencyRequestNeeded) {
                        sendMessage(SplashHandler.CURRENCY_REQ, new Bundle());
                    } else {
                        navigationStarted = true;
                        openLiveStreamList();
                    }
                } else {
                    sendMessage(SplashHandler.CURRENCY_REQ, new Bundle());
                }
            } else if (statusCode == 404 && errorCode == 1) {
                AppConfig.clientInfo.setPlatform("");
                progressBar.setVisibility(View.GONE);
                appPrefsEditor.putString(getString(R.string.review_client_details), response);
                appPrefsEditor.commit();
            }

            // Status 200 with error 1 caches the response, and startLiveStreamTimer reads that
            // cached entry and broadcasts force_maintenance instead of navigating.
            if (statusCode == 200 && errorCode == 1) {
                //save client details to shared preferences
                appPrefsEditor.putString(getString(R.string.review_client_details), response);
                appPrefsEditor.commit();
                startLiveStreamTimer();


            } else {
                // An error is shown only when both fields are off: status 500 with error 0 shows
                // nothing, while status 404 with error 1 shows the message.
                if (statusCode != 200 && errorCode != 0) {
                    showError(message);
                }
            }


        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Applies a client-config JSON. It resets the configuration, sets the platform and saves the
     * ecommerce block when dependency_json exists, sets the logo visibility from theme_json, and
     * broadcasts content-update events. An empty string leaves the configuration untouched.
     */
    private void applyAppConfig(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                appConfig.resetConfig();
                JSONObject jsonObject = new JSONObject(response);
                JSONObject obj2 = jsonObject.getJSONObject("app");
                if (obj2.has("dependency_json")) {
                    JSONObject dependencyJson = obj2.getJSONObject("dependency_json");
                    JSONObject ecommJson = dependencyJson.getJSONObject("ecomm");

                    String platform = ecommJson.getString("platform");
                    AppConfig.clientInfo.setPlatform(platform);

                    // navigationStarted is handed to saveEcomm, so the save can tell whether the
                    // app has already moved past the splash.
                    appDataManager.saveEcomm(getApplicationContext(), ecommJson, navigationStarted);
                }

                // theme_json is required. If it is missing, the exception skips the logo update
                // and all five broadcasts, and it is reported.
                JSONObject theme_json = obj2.getJSONObject("theme_json");

                if (theme_json.has("show_logo_on_splash")) {
                    showLogoFlag = theme_json.getString("show_logo_on_splash");
                    if (showLogoFlag.equals("1")) {
                        logoImage.setVisibility(View.VISIBLE);
                    } else {
                        logoImage.setVisibility(View.GONE);
                    }
                }

                // These local broadcasts tell the product, profile, cart, more and category
                // screens to refresh their content.
                Intent pdpChange = new Intent("pdp_update_broadcast");
                LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(pdpChange);
                Intent profileChange = new Intent("profile_page_content_update_broadcast");
                LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(profileChange);
                Intent cartChange = new Intent("cart_content_update_broadcast");
                LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(cartChange);
                Intent moreChange = new Intent("more_page_content_update_broadcast");
                LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(moreChange);
                Intent categoryBroadcast = new Intent("category_change_content_update_broadcast");
                LocalBroadcastManager.getInstance(SplashActivity.this).sendBroadcast(categoryBroadcast);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    private void openLiveStreamList() {
        // Both menu requests carry a null bundle. SplashHandler has no case for either code, so if
        // they reach it they go to the default Handler processing.
        sendMessage(SplashHandler.MENU_ITEM_REQ, null);
        sendMessage(SplashHandler.TAB_MENU_ITEM_REQ, null);

        boolean isLocked = false;
        boolean isRedirected = false;
        // Only the first configured integration is checked. loginscreen locks the app for
        // logged-out users, and webview may show an onboarding page.
        if (AppConfig.integrations.size() > 0) {
            IntegrationsModel integrations = AppConfig.integrations.get(0);
            if (integrations.getId().equals("loginscreen")) {
                boolean isLoggedIn = Utility.getInstance(this).IsUserLoggedIn();
                isLocked = !isLoggedIn;
            } else if (integrations.getId().equals("webview")) {
                try {
                    JSONObject integrationDetails = (JSONObject) integrations.getDetailsObject();
                    if (!integrationDetails.isNull("script")) {
                        JSONObject programinfo = integrationDetails.getJSONObject("script");
                        String isFlag = prefs.getString("show_onbording", "");
                        String urlString = "";
                        if (programinfo.has("url")) {
                            urlString = programinfo.getString("url");
                        }
                        String intervalValue = "";
                        if (integrationDetails.has("display")) {
                            intervalValue = integrationDetails.getString("display");
                        }
                        boolean isToShow = false;
                        // "every_launch" always shows the page. "first_launch" shows it only while
                        // show_onbording is empty, and it becomes non-empty once the page is
                        // shown. Any other display value shows nothing, and navigation continues
                        // normally.
                        if (!TextUtils.isEmpty(intervalValue) && intervalValue.equalsIgnoreCase("every_launch")) {
                            isToShow = true;
                        } else if (!TextUtils.isEmpty(intervalValue) && intervalValue.equalsIgnoreCase("first_launch")) {
                            isToShow = (TextUtils.isEmpty(isFlag)) ? true : false;
                        }

                        if (isToShow) {
                            // the main menu is opened from here, not after the integrations check
                            isRedirected = true;
                            try {
                                // isMaintenance is set before the web page loads.
                                AppConfig.isMaintenance = true;
                                // Without a URL or a connection, the main menu opens directly.
                                if (!TextUtils.isEmpty(urlString) && connectivity.isConnected()) {

                                    final String urlValue = urlString;
                                    final String displayValue = intervalValue;

                                    WebContentLoader getLiveChatUrl = new
                                            WebContentLoader(urlString);
                                    getLiveChatUrl.load().observeOn(AndroidSchedulers.mainThread())
                                            .subscribeOn(Schedulers.newThread())
                                            .subscribe(new io.reactivex.observers.DisposableObserver<String>() {
                                        @Override
                                        public void onNext(String response) {
                                            // startLiveStreamTimer runs first, so the main menu is
                                            // started and this activity finished before the web
                                            // container is launched. The container therefore opens
                                            // after the menu.
                                            startLiveStreamTimer();
                                            if (!TextUtils.isEmpty(response)) {
                                                try {
                                                    if (!TextUtils.isEmpty(urlValue)) {

                                                        JSONObject featureDetails = new JSONObject();
                                                        featureDetails.put("feature_name", " ");
                                                        // The container receives the feature JSON with
                                                        // container_id "4", the app details and the URL
                                                        // under elements_json.webview_url, plus the raw
                                                        // loaded response.
                                                        featureDetails.put("container_id", "4");
                                                        featureDetails.put("app_details", appDataManager.buildAppDetails(SplashActivity.this));
                                                        JSONObject elementsJson = new JSONObject();
                                                        elementsJson.put("webview_url", urlValue);
                                                        featureDetails.put("elements_json", elementsJson);
                                                        Intent intent1 = new Intent(SplashActivity.this, MainActivityContainer.class);
                                                        intent1.putExtra("feature_details", featureDetails.toString());
                                                        intent1.putExtra("SOURCE PAGE", "Splash Screen");
                                                        intent1.putExtra("response_data", response);
                                                        startActivity(intent1);
                                                    }

                                                    // Storing the display value makes show_onbording
                                                    // non-empty, so a "first_launch" page is not shown
                                                    // on later launches.
                                                    SharedPreferences.Editor edit = prefs.edit();
                                                    edit.putString("show_onbording", displayValue);
                                                    edit.commit();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            startLiveStreamTimer();
                                        }

                                        @Override
                                        public void onComplete() {}

                                    });
                                } else {
                                    startLiveStreamTimer();
                                }
                            } catch (Exception e) {
                            }
                        }

                    }
                } catch (Exception e) {

                }
            }
        }

        // A locked app asks for login unless checkOtpLogin handles it, in which case nothing is
        // launched here. The app neither locked nor redirected goes straight to the main menu.
        if (isLocked) {

            if (!MyApplication.getInstance().checkOtpLogin(this)) {

                Intent loginIintent = new Intent(this, LoginActivity.class);
                loginIintent.putExtra(getString(R.string.tag_analytics_macro_source_screen), "Splash Screen");
                loginIintent.putExtra("is_guest_login", false);
                startActivityForResult(loginIintent, REQ_LOGIN);
            }
        } else if(!isRedirected){
            startLiveStreamTimer();
        }
    }

    /**
     * Ends the splash. When the cached config signals maintenance it only broadcasts; otherwise it
     * builds the main menu intent, forwards deep-link extras, registers the Intercom user, starts
     * the menu and finishes this activity.
     */
    private void startLiveStreamTimer() {
        SharedPreferences preferences = appPrefs;
        String details = preferences.getString(getResources().getString(R.string.review_client_details), "");
        if (!TextUtils.isEmpty(details)) {
            try {
                JSONObject jsonObject = new JSONObject(details);
                int error = jsonObject.getInt("error");
                int status = jsonObject.getInt("status");
                // Status 404 or 200 combined with error 1 means maintenance. The message goes out
                // in force_maintenance_broadcast, and the method returns without starting any
                // screen. Unparseable cache is printed and ignored.
                if ((status == 404 || status == 200) && error == 1) {
                    String errorDetails = jsonObject.getString("message");
                    Intent intent = new Intent("force_maintenance_broadcast");
                    intent.putExtra("extra_details", errorDetails);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Menu type "7", compared case-insensitively, selects MainMenuTypeSeven. Any other or
        // empty value keeps MainMenuTypeThree.
        Intent intent1 = new Intent(SplashActivity.this, MainMenuTypeThree.class);
        if (!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type()) && AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7")) {
            intent1 = new Intent(SplashActivity.this, MainMenuTypeSeven.class);
        }
        // The default feature_json comes from the configured start feature. A non-empty
        // feature_json extra on the launching intent replaces it below.
        intent1.putExtra("feature_json",appConfig.getFeatureJson(AppConfig.clientInfo.getStart_feature()));

        Intent intent = this.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                intent1.setData(uri);
            }

            try {
                String url = "";
                // A target URL inside al_applink_data takes priority over a plain target_url
                // extra. An empty result is not forwarded.
                if (intent.hasExtra("al_applink_data")) {
                    Bundle bundle = intent.getBundleExtra("al_applink_data");
                    if (bundle.containsKey("target_url")) {
                        url = bundle.getString("target_url");
                    }
                } else if (intent.hasExtra("target_url")) {
                    url = intent.getStringExtra("target_url");
                }

                if (intent.hasExtra("feature_json")) {
                    String extraJson = intent.getStringExtra("feature_json");
                    if (!TextUtils.isEmpty(extraJson)) {
                        intent1.putExtra("feature_json", extraJson);
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    intent1.putExtra("target_url", url);
                }

                // The live-streaming flag and stream id are copied only when present, so the menu
                // can tell missing from false.
                if (intent.hasExtra("live_streaming_redirect")) {
                    intent1.putExtra("live_streaming_redirect", intent.getBooleanExtra("live_streaming_redirect", false));
                }
                if (intent.hasExtra("stream_id")) {
                    intent1.putExtra("stream_id", intent.getStringExtra("stream_id"));
                }
            } catch (Exception e) {
                new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        }
        buildAnalyticsBundles();
        startActivity(intent1);
        // The fade transition is set right after finish, so the swap to the menu uses it instead
        // of the default animation.
        finish();
        this.overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
    }


    private void onRetry() {
    }

    private void handleReset(Message msg) {
    }

    /**
     * Handles CURRENCY_REQ by opening the next screen only if no navigation has started yet, so
     * only the first of repeated requests navigates.
     */
    private void onFallbackTimeout(Message msg) {
        try {
            if (!navigationStarted) {
                navigationStarted = true;
                openLiveStreamList();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches LOGOUT, CURRENCY_REQ and RESET to their handlers. Other codes go to the default
     * Handler processing.
     */
    private class SplashHandler extends Handler {

        public static final int RESET = 42;
        public static final int MENU_ITEM_REQ = 14;
        public static final int TAB_MENU_ITEM_REQ = 61;
        public static final int LOGOUT = 1;
        public static final int CURRENCY_REQ = 60;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGOUT:
                    handleLogoutResponse(msg);
                    break;
                case CURRENCY_REQ:
                    onFallbackTimeout(msg);
                    break;

                case RESET:
                    handleReset(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Registers the current user with Intercom and sends the push token to it.
     */
    private void buildAnalyticsBundles() {
        try {
            Utility utility = Utility.getInstance(this);
            String identity = utility.getKeyValuePair("ID");

            // Without a stored ID the user is registered with Intercom as unidentified; otherwise
            // the ID and stored email are used.
            if (TextUtils.isEmpty(identity)) {
                Intercom.client().registerUnidentifiedUser();
            } else {
                String email = utility.getKeyValuePair("EMAIL");
                Intercom.client().registerIdentifiedUser(
                        Registration.create().withUserId(identity)
                                .withEmail(email));
            }
            Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
            // The launcher is raised by the top_margin_50 dimension, converted to pixels and
            // truncated to an int.
            Intercom.client().setBottomPadding((int) getResources().getDimension(R.dimen.top_margin_50));
            resetPaymentFlag();
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends the current token to Intercom on a new thread so the network call stays off the main
     * thread. Failures are only printed.
     */
    private void resetPaymentFlag() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    new IntercomPushClient().sendTokenToIntercom(getApplication(), token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    /**
     * When the base activity's service connection is reported, the cached config is applied and
     * the init flow may start.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        stopLiveStreamTimer();
    }

    /**
     * Applies the cached client details first, so the logo setting and platform are in place
     * before any network reply. startInitFlow then runs only on the first call that finds a base
     * URL.
     */
    private void stopLiveStreamTimer() {
        SharedPreferences preferences = appPrefs;
        String details = preferences.getString(getResources().getString(R.string.review_client_details), "");

        applyAppConfig(details);

        if (!initialized) {
            if (!TextUtils.isEmpty(appConfig
                    .getBaseUrl(this.getApplicationContext()))) {
                startInitFlow();
                onRetry();
                initialized = true;
            }
        }
    }


    /**
     * Online, it requests fresh config with a LOGOUT message carrying the app details. When
     * products are already cached and customer accounts are configured, it also navigates without
     * waiting, unless a zero-rate currency defers through CURRENCY_REQ. Offline, it navigates with
     * cached products or shows the no-internet error.
     */
    private void startInitFlow() {
        boolean productLoaded = appDataManager.hasEcomData(this.getApplicationContext());
        String customerAccount = Utility.getInstance(this).getCustomerAccountSettings();
        if (!TextUtils.isEmpty(customerAccount)) {
            hasCustomerAccount = true;
        }

        boolean hasConnection = this.connectivity.isConnected();
        if (hasConnection) {
            Bundle basicDataBundle = new Bundle();
            basicDataBundle.putString("app_details", appDataManager.buildAppDetails(this.getApplicationContext()).toString());
            sendMessage(SplashHandler.LOGOUT, basicDataBundle);

            if (productLoaded && hasCustomerAccount) {

                boolean isCurrencyRequestNeeded = false;
                if (AppConfig.clientInfo.getSelectedCurrency() != null && AppConfig.clientInfo.getSelectedCurrency().getRate() == 0) {
                    isCurrencyRequestNeeded = true;
                }

                if (isCurrencyRequestNeeded) {
                    sendMessage(SplashHandler.CURRENCY_REQ, new Bundle());
                } else {
                    navigationStarted = true;
                    openLiveStreamList();
                }

            }
        } else {
            // This offline path sets navigationStarted and navigates without checking it first.
            if (productLoaded) {
                navigationStarted = true;
                openLiveStreamList();
            } else {
                errorDescription.setText(getResources().getString(R.string.check_internet));
                errorSplashView.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_LOGIN) {
            if (data != null) {
                int value = data.getIntExtra("login", 0);
                // A login extra of 10 reruns openLiveStreamList, which checks the login state
                // again. Any other value, or no result data, finishes and exits the process.
                if (value == 10) {
                    openLiveStreamList();
                } else {
                    finish();
                    System.exit(0);
                }
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    /**
     * Set in onCreate and returned by getInstance.
     */
    public static SplashActivity instance = null;

    public static SplashActivity getInstance() {
        return instance;
    }

}
