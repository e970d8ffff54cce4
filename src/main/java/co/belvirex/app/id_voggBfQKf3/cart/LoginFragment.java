package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ForgotPasswordActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.view.ErrorSpan;

import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.shopify.cart3.JsonPostRequest;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.AddressModel;

/**
 * Login screen for the cart flow. Credentials and follow-up requests go through the host
 * BaseActivity, and replies come back on this fragment's own Messenger. The outcome is passed back
 * as a "login" extra: 10 means success and 2 means failure.
 */
public class LoginFragment extends BaseUpdateFragment {
    private String logTag = "LogPg-";
    private ProgressDialog progressDialog = null;
    private EditText usernameField;
    private EditText passwordField;
    private View rootView;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextView forgotPasswordView;
    private Messenger messenger;
    private AppActionListener actionListener;
    /**
     * These two values are the "login" extra codes read by the caller. Register and guest-login
     * results also use the literal 10, so changing this value breaks those callers.
     */
    private final int loginSuccessCode = 10;
    private final int loginFailureCode = 2;
    /**
     * Starts at 0 and becomes loginSuccessCode or loginFailureCode only after a reply with what 8.
     * The "list" branch reads it to pick which code goes back to the caller.
     */
    private int loginResult = 0;
    private String message = "";
    Utility utility;
    private boolean fromPlaceOrder = false;
    private boolean fromBuyNow = false;
    private String sourceScreen = "";
    private com.facebook.j callbackManager;
    private HashMap<String, String> hooks;
    private HashMap<String, String> orderAttributes;
    /**
     * Set by loadIntegrations from the last hook whose "call" is true. When it is non-empty, a
     * successful login sends the hook before doing any Intercom or analytics work.
     */
    private String hookUrl;
    private float paymentAmount;
    private ErrorSpan errorSpan;
    private AppHelper shopifyHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.logToCrashlytics(logTag + "onResume");
        checkForUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismiss the dialog before the window goes away so a dialog that is still showing is not
        // left attached to a dead activity.
        if (null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void checkForUpdate() {
        try {
            JSONObject featureData = new JSONObject();
            featureData.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_login));
            featureData.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macroMap = new HashMap<String, Object>();
            macroMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            sessionManager.trackScreenView(macroMap, featureData);

        } catch (Exception e) {
            // Analytics failure is reported and swallowed, so a bad key or a tracking error never
            // blocks the login screen from resuming.
            new CrashReportTask(getActivity(), e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        CrashReporter.logToCrashlytics(logTag + "onCreate");
        setupToolbar();
        // The host activity must implement AppActionListener. Any other host fails with a
        // ClassCastException here, in onCreateView.
        actionListener = (AppActionListener) activity;
        this.utility = Utility.getInstance(activity);

        final Intent intent = activity.getIntent();
        if (intent != null) {
            if (intent.hasExtra("isFromPlaceOrder")) {
                fromPlaceOrder = intent.getBooleanExtra("isFromPlaceOrder", false);
            }
            // This flag is read even when the extra is absent and defaults to false. It is read by
            // a resource key, unlike the literal "isFromPlaceOrder" key above it.
            fromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            if (intent.hasExtra("hooks"))
                hooks = (HashMap<String, String>) intent.getSerializableExtra("hooks");
            if (intent.hasExtra("order_attributes"))
                orderAttributes = (HashMap<String, String>) intent.getSerializableExtra("order_attributes");
            // The source screen is always set to the My Profile tag whenever an intent exists,
            // whatever the intent actually carries. Because of this, the "Splash Screen" check in
            // the hook response only passes if something else changes sourceScreen.
            sourceScreen = getString(R.string.tag_source_screen_my_profile);
            // Missing amount reads as 0. The value is forwarded unchanged to the register screen.
            paymentAmount = intent.getFloatExtra("payment_amount", 0);
        }
        // The Messenger must exist before any sendRequest call. Replies with what 8 and 9 are
        // routed through LoginHandler.
        messenger = new Messenger(new LoginHandler());
        progressDialog = new ProgressDialog(activity);
        // The dialog cannot be cancelled, so it stays up until a reply, an error path or onDestroy
        // dismisses it.
        progressDialog.setCancelable(false);
        errorSpan = new ErrorSpan(AppConfig.customTypeface);
        shopifyHelper = AppHelper.getInstance();

        Logger.debug("is_from_buy_now", this.getClass().getSimpleName() + " " + String.valueOf(fromBuyNow));

        return rootView;
    }

    /*find views and set listeners*/
    private void setupToolbar() {
        CrashReporter.logToCrashlytics(logTag + "initializeIDS");
        forgotPasswordView = (TextView) rootView.findViewById(R.id.txtView_forgot_password);
        usernameLayout = (TextInputLayout) rootView.findViewById(R.id.login_username_TextInputLayout);
        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.login_password_TextInputLayout);
        forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPassword();

            }
        });
        usernameField = (EditText) rootView.findViewById(R.id.editTxt_edit_username);

        passwordField = (EditText) rootView.findViewById(R.id.editTxt_password);
        // The password variation masks the input. Setting the input type can reset the text
        // appearance, so the style and hint colour are applied after it.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTextAppearance(activity, R.style.textStyle);
        passwordField.setHintTextColor(getResources().getColor(R.color.hint_color));
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                CrashReporter.logToCrashlytics(logTag + "et_password-setOnEditorActionListener");
                // Only the keyboard's Done action submits. Returning true consumes the event, and
                // every other action falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (dataManager.isNetworkAvailable()) {
                        attemptLogin();
                    } else {
                        showCustomToast(getResources().getString(R.string.check_internet));
                    }
                    return true;
                }
                return false;
            }

        });
        final TextView loginButton = (TextView) rootView.findViewById(R.id.btn_login);
        final TextView registerButton = (TextView) rootView.findViewById(R.id.btnRegister_ActivityLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(logTag + "btn_login-setOnClickListener");
                if (dataManager.isNetworkAvailable()) {
                    attemptLogin();
                } else {
                    showCustomToast(getResources().getString(R.string.check_internet));
                }
            }
        });
        // Guest login is allowed unless the launching intent explicitly says otherwise. The flag
        // is captured once here and forwarded to the register screen.
        final boolean isGuestLogin = activity.getIntent().getBooleanExtra("is_guest_login", true);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(logTag + "btnRegister-setOnClickListener");
                Intent intent = new Intent(activity, LoginRegisterActivity.class);
                intent.putExtra("payment_amount", paymentAmount);
                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), "new profile fragment");
                intent.putExtra("is_guest_login", isGuestLogin);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code 202 is matched in onActivityResult to pick up a successful
                // registration.
                startActivityForResult(intent, 202);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });
        // Integrations are read only after the views are set up, so hookUrl is known before any
        // login can be submitted.
        loadIntegrations();
    }

    private void attemptLogin() {
        CrashReporter.logToCrashlytics(logTag + "sendLoginRequest");
        String username = usernameField.getText().toString().trim();
        // The password is trimmed too, so leading or trailing spaces never reach the login
        // request.
        String password = passwordField.getText().toString().trim();
        if (username.isEmpty()) {
            usernameLayout.setErrorEnabled(true);
            // The error is cleared before the spanned message is set, so the new ErrorSpan styling
            // always replaces the previous error text.
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString error = new SpannableString(getString(R.string.please_enter_email));
            error.setSpan(errorSpan, 0, error.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameLayout.setError(error);
        } else if (!sessionManager.isValidEmail(username.toString())) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString error = new SpannableString(getString(R.string.please_enter_valid_email));
            error.setSpan(errorSpan, 0, error.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameLayout.setError(error);
        } else if (password.isEmpty() && password.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString error = new SpannableString(getString(R.string.please_enter_password));
            error.setSpan(errorSpan, 0, error.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(error);
        } else if (password.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString error = new SpannableString(getString(R.string.short_password_msg));
            error.setSpan(errorSpan, 0, error.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(error);
        } else {
            progressDialog.setTitle(getResources().getString(R.string.verify_login));
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
            // The previous server message is cleared so a stale failure text is not shown for this
            // attempt.
            message = "";
            Bundle bundle = new Bundle();
            bundle.putString("EMAIL", username);
            bundle.putString("PASSWORD", password);
            // Request 8 is the login call, and its reply arrives in LoginHandler as what 8. The
            // error flags are cleared only after sending, so they do not reflect the outcome.
            sendRequest(8, bundle);
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logToCrashlytics(logTag + "onActivityResult");
            if (requestCode == 202) {
                if (data != null) {
                    final int code = data.getIntExtra("register", 0);
                    // The literal 10 mirrors loginSuccessCode. Only a successful registration
                    // marks this activity's result as logged in.
                    if (code == 10) {
                        final Intent intent = new Intent();
                        intent.putExtra("login", 10);
                        activity.setResult(Activity.RESULT_OK, intent);
                        // Intercom registration is skipped in preview apps and whenever no
                        // customer ID is stored.
                        if (!AppConfig.clientInfo.is_preview_app()) {
                            // Intercom client login (Identified User)
                            String id = utility.getKeyValuePair("ID");
                            if (!TextUtils.isEmpty(id)) {
                                registerIntercomUser(id);
                            }
                        }
                    }
                }
            } else if (requestCode == 203) {
                if (data != null) {
                    if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                        Intent intent = new Intent();
                        // The cart-invalid flag and the validation list are copied only when
                        // cartValid is the string "false", compared case-insensitively. The
                        // checkout-failure flag is always set.
                        if (data.hasExtra(getString(R.string.cartValid)) && data.getStringExtra(getString(R.string.cartValid)).equalsIgnoreCase("false")) {
                            intent.putExtra(getString(R.string.cartValid), "false");
                            intent.putExtra(getString(R.string.validate_list), data.getParcelableArrayListExtra(getString(R.string.validate_list)));
                        }
                        intent.putExtra(getString(R.string.tag_checkout_failure), true);
                        activity.setResult(Activity.RESULT_OK, intent);
                    } else if (data.getIntExtra("guest_login", 0) == 10) {
                        final Intent intent = new Intent();
                        intent.putExtra("login", 10);
                        activity.setResult(Activity.RESULT_OK, intent);
                    }
                }
            } else if (com.facebook.q.a(requestCode)) {
                callbackManager.a(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.activity.getClass().getSimpleName()).execute();
        }
    }

    private void handleLoginResponse(Message msg) {
        try {

            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            // The server message is kept even on success. On failure it is shown as the toast
            // text.
            message = data.getString(getString(R.string.message));
            if (status) {
                loginResult = loginSuccessCode;
                if (progressDialog != null)
                    progressDialog.dismiss();

                // When a login hook is configured, Intercom registration and login tracking happen
                // only after the hook reply asks to open the app, not here.
                if (!TextUtils.isEmpty(hookUrl)) {
                    sendLoginHooks();
                } else {

                    if (!AppConfig.clientInfo.is_preview_app()) {
                        // Intercom client login (Identified User)
                        String id = utility.getKeyValuePair("ID");
                        if (!TextUtils.isEmpty(id)) {
                            registerIntercomUser(id);
                        }
                    }
                    trackLogin("Shopify");
                }

                /* Broadcast after successful login */
                Intent signUpIntent = new Intent("update_account");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(signUpIntent);

                Intent updateIntent = new Intent("user_update_broadcast");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(updateIntent);
            } else {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                loginResult = loginFailureCode;
                showCustomToast(message);
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.activity.getClass().getSimpleName()).execute();
        }
    }

    private void trackLogin(String loginType) {
        try {
            final Utility utility = Utility.getInstance(activity);

            JSONObject featureData = new JSONObject();
            featureData.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_login));
            featureData.put(getString(R.string.tag_analytics_action), getString(R.string.action_login));

            HashMap<String, Object> macroData = new HashMap<String, Object>();
            // Names are joined with a space. A missing part shows up as whatever getKeyValuePair
            // returns for it.
            macroData.put(getString(R.string.tag_analytics_macro_cust_name), utility.getKeyValuePair("FIRSTNAME") + " " + utility.getKeyValuePair("LASTNAME"));
            macroData.put(getString(R.string.tag_analytics_macro_cust_email), utility.getKeyValuePair("EMAIL"));
            macroData.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            macroData.put(getString(R.string.tag_analytics_macro_cust_id), utility.getKeyValuePair("ID"));
            macroData.put(getString(R.string.tag_analytics_macro_login_type), loginType);
            sessionManager.trackEvent(macroData, featureData);
            //Log AppEvent for Successful Login
            if (com.facebook.q.i()) {
                Bundle parameters = new Bundle();
                parameters.putString("Identity", utility.getKeyValuePair("ID"));
                // The value -1.0 is passed as the event's value argument. Only the Identity
                // parameter carries data for this event.
                sessionManager.logAppEvent("Login", -1.0, parameters);
            }

            if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                Bundle userBundle = new Bundle();
                userBundle.putString("TAG", "LIMESPOT");
                userBundle.putString(getString(R.string.type), "Users");
                // Request 59 is shared by several integrations, and the TAG in the bundle selects
                // which one runs. Both blocks may fire for a single login.
                sendRequest(59, userBundle);
            }

            if (AppConfig.KlaviyoSettings.enabled) {
                Bundle userBundle = new Bundle();
                userBundle.putString("TAG", "klaviyo");
                userBundle.putString(getString(R.string.type), "User Login");
                userBundle.putString(getString(R.string.param), "User Login");
                sendRequest(59, userBundle);
            }

        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    private void handleTaggedResponse(Message msg) {
        CrashReporter.logToCrashlytics(logTag + "_handleCartResponse");
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (data.containsKey("TAG")) {
                String tag = data.getString("TAG");
                // A "merge" reply is ignored on purpose. Only the "list" reply finishes the flow.
                if (tag.equalsIgnoreCase(getString(R.string.merge))) {

                } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
                    if (null != progressDialog)
                        progressDialog.cancel();
                    final Intent intent = new Intent();
                    // The result code reflects the last login reply. If no login reply arrived,
                    // this falls back to the failure code.
                    if (loginResult == loginSuccessCode) {
                        intent.putExtra("login", loginSuccessCode);
                    } else {
                        intent.putExtra("login", loginFailureCode);
                    }
                    activity.setResult(Activity.RESULT_OK, intent);
                }
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.activity.getClass().getSimpleName()).execute();
        }
    }

    public void sendRequest(int handlerConstant, Bundle data) {
        // Requests are dropped silently while the fragment is detached, and so are their replies.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).sendMessageTo(handlerConstant, data, messenger);
    }

    // goto on forgot password screen
    private void openForgotPassword() {
        CrashReporter.logToCrashlytics(logTag + "goToForgotPassword");
        Intent forgotPasswordActivityIntent = new Intent(activity, ForgotPasswordActivity.class);
        startActivity(forgotPasswordActivityIntent);
        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    // handles the replies sent to the messenger
    private class LoginHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            switch (msg.what) {
                case 8:
                    handleLoginResponse(msg);
                    break;
                case 9:
                    handleTaggedResponse(msg);
                    break;
            }
        }
    }

    private void loadIntegrations() {
        try {
            String div = getString(R.string.integrations) + getString(R.string.tag_analytics_login);

            String integrations = prefs.getString(div, "");
            // An empty or missing preference makes JSONObject throw. The empty catch then leaves
            // hookUrl null and no hook runs.
            JSONObject feature = new JSONObject(integrations);

            JSONObject scripts;
            if (!feature.isNull("scripts")) {
                scripts = feature.getJSONObject("scripts");
                if (!scripts.isNull("hooks")) {
                    if (scripts.getJSONArray("hooks").length() > 0) {
                        JSONArray hooks = scripts.getJSONArray("hooks");
                        for (int tagIndex = 0; tagIndex < hooks.length(); tagIndex++) {
                            JSONObject hookObject = hooks.getJSONObject(tagIndex);
                            // A missing "call" key throws and ends the whole scan. If several
                            // hooks are enabled, the last one wins.
                            if (hookObject.getBoolean("call")) {
                                hookUrl = hookObject.getString("link");
                            }
                        }
                    }
                }
            }
            if (!feature.isNull("social_login")) {
                JSONObject sl = feature.getJSONObject("social_login");
                if (!sl.isNull("arrangement")) {
                    if (sl.getJSONArray("arrangement").length() > 0) {
                        JSONArray sls = sl.getJSONArray("arrangement");
                        for (int slIndex = 0; slIndex < sls.length(); slIndex++) {
                            JSONObject slObject = sls.getJSONObject(slIndex);
                            if (slObject.getBoolean("show")) {
                                String type = slObject.getString("type");
                                switch (type) {
                                    // A Facebook entry is recognised but triggers nothing, so no
                                    // social login button is set up.
                                    case "Facebook":

                                        break;

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Open IntegrationsWebView Dialog
     */
    private void openWebDialog(String url) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        final WebView webview = (WebView) dialog.findViewById(R.id.webview_1_webview);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
        webview.setWebViewClient(new WebViewClient());
        // JavaScript is enabled after loadUrl is called. The page may start loading before that
        // setting applies.
        webview.loadUrl(url);
        webview.getSettings().setJavaScriptEnabled(true);
        dialog.show();
    }


    private void sendLoginHooks() {
        try {
            JSONObject data = new JSONObject();
            final Utility utility = Utility.getInstance(activity);

            // Customer fields are sent only for a logged-in user with a cached customer. Otherwise
            // an empty JSON object is posted.
            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                data.put("firstName", SDKUtility.getCustomer().firstName);
                data.put("lastName", SDKUtility.getCustomer().lastName);
                data.put("email", SDKUtility.getCustomer().email);
                data.put("screen", "login_register");
                data.put("event", "login");
                final JSONObject shopifyData = AppHelper.getInstance().buildRequestParams(activity, (AddressModel) null);
                if (shopifyData.has("customer_details")) {
                    data.put("shopify_data", shopifyData.getJSONObject("customer_details"));
                }
            }
            // The request runs off the main thread and its callbacks are delivered on the Android
            // main thread. The empty outer catch means a failure to build or start the request
            // leaves the progress dialog as it is.
            new JsonPostRequest(activity, data, hookUrl).execute2()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(Object s) {
                            handleResponse((String) s);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Bundle ga = new Bundle();
                            ga.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                            sendRequest(23, ga);
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            SDKUtility.getInstance(activity);
                            SDKUtility.setCustomer(null);
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleResponse(String result) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            try {
                                JSONObject action = new JSONObject(result);
                                if (action.has("actions")) {
                                    final JSONArray actionData = action.getJSONArray("actions");
                                    for (int i = 0; i < actionData.length(); i++) {
                                        // Actions are processed in order. The first "error" stops
                                        // processing and shows its text, so earlier actions have
                                        // already run while later ones never do.
                                        if (actionData.getJSONObject(i).has("error")) {
                                            Bundle ga = new Bundle();
                                            ga.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                            sendRequest(23, ga);
                                            showCustomToast(actionData.getJSONObject(i).getString("error"));
                                            return;
                                        }
                                        if (actionData.getJSONObject(i).has("open_app")) {
                                            // The value is read only to require that it is a
                                            // string. Its content is not used.
                                            actionData.getJSONObject(i).getString("open_app");
                                            // The logged-in result is set only when the screen was
                                            // opened from place order or from the splash screen.
                                            if (fromPlaceOrder || (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("Splash Screen"))) {
                                                Intent intent = new Intent();
                                                intent.putExtra("login", 10);
                                                activity.setResult(Activity.RESULT_OK, intent);
                                            }

                                            if (!AppConfig.clientInfo.is_preview_app()) {
                                                // Intercom client login (Identified User)
                                                String id = utility.getKeyValuePair("ID");
                                                if (!TextUtils.isEmpty(id)) {
                                                    registerIntercomUser(id);
                                                }
                                            }

                                            trackLogin("Shopify");

                                        }
                                        if (actionData.getJSONObject(i).has("open_browser")) {
                                            Uri web_page = Uri.parse(actionData.getJSONObject(i).getString("open_browser"));
                                            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                                            intentBuilder.setToolbarColor(sessionManager.getThemeColor());
                                            intentBuilder.setShowTitle(true);
                                            intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_button));
                                            intentBuilder.enableUrlBarHiding();
                                            intentBuilder.build().launchUrl(activity, web_page);
                                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        }
                                        if (actionData.getJSONObject(i).has("open_in_app")) {
                                            String deeplink = actionData.getJSONObject(i).getString("open_in_app");
                                            // A missing "title" throws, and the outer catch then
                                            // clears the customer as if the hook had failed.
                                            String title = actionData.getJSONObject(i).getString("title");
                                            AppHelper helper = new AppHelper();
                                            JSONObject featureData = new JSONObject();
                                            try {
                                                if (!TextUtils.isEmpty(title)) {
                                                    featureData.put("feature_name", title);
                                                } else {
                                                    featureData.put("feature_name", "");
                                                }
                                                // The container id "4" is passed unchanged to
                                                // MainActivityContainer, which reads it from
                                                // feature_details.
                                                featureData.put("container_id", "4");
                                                featureData.put("app_details", helper.getAppDetails(activity));
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("webview_url", deeplink);
                                                featureData.put("elements_json", jsonObject);
                                                final Intent deeplink_intent = new Intent(activity, MainActivityContainer.class);
                                                deeplink_intent.putExtra("feature_details", featureData.toString());
                                                startActivity(deeplink_intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (actionData.getJSONObject(i).has("open_dialog")) {
                                            final String dialog = actionData.getJSONObject(i).getString("open_dialog");
                                            // The dialog is posted to the UI thread so it is safe
                                            // to show from whichever thread delivers the response.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    openWebDialog(dialog);
                                                }
                                            });

                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Malformed hook JSON is handled like a hook failure: the cached
                                // customer is dropped, but no analytics request is sent.
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                SDKUtility.getInstance(activity);
                                SDKUtility.setCustomer(null);
                            }
                        }
                    });
        } catch (Exception e) {
        }
    }

    //Method to register intercom User
    private void registerIntercomUser(String id) {
        // The email comes from stored key values, not from the text field, so it is whatever the
        // login or registration saved.
        Registration registration = Registration.create().withUserId(id).withEmail(utility.getKeyValuePair("EMAIL"));
        // Intercom's success and failure callbacks are ignored, and login continues either way.
        Intercom.client().loginIdentifiedUser(registration, new IntercomStatusCallback() {
            @Override
            public void onFailure(IntercomError intercomError) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }
}
