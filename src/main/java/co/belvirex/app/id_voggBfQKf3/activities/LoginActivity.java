/*
 * Runs the store's sign-in screen. Email and password login is sent to a bound service through
 * sendMessage, and the reply comes back to MessageHandler. Facebook, Google, phone-number and
 * embedded web integrations each work out a customer email first. They then log in either through
 * LoginTask and RegisterTask or through a signed token built by loginWithMultipass, which is
 * chosen whenever the "m-p-sct_ky" preference holds a non-empty value. Shared fields carry state
 * between these asynchronous steps: pendingCustomer, mobileNumber, email, progressDialog and
 * bottomSheetDialog are set by one callback and read or dismissed by another. Every successful
 * path finishes the screen, usually with a "login" extra equal to successCode, unless a configured
 * hookUrl first runs runPostLoginActions.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import co.belvirex.app.store.view.ErrorSpan;

import com.facebook.Profile;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.account.CustomerUpdater;
import ecommerce.plobalapps.shopify.cart3.JsonPostRequest;
import ecommerce.privaza.shopify.cart3.JsonPostRequest2;
import ecommerce.plobalapps.shopify.cart3.LoginTask;
import ecommerce.plobalapps.shopify.cart3.RegisterTask;
import ecommerce.privaza.shopify.cart3.SocialLoginRequest;
import ecommerce.plobalapps.shopify.cart3.StringGetRequest;
import ecommerce.plobalapps.shopify.cart3.TokenLoginTask;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;

import io.reactivex.Observer;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.ResponseModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements the connection-failure listener because enableAutoManage in onCreate registers this
 * activity as that listener for the Google client; the callback itself takes no action.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    private EditText usernameField, passwordField;
    private DotProgressBar progressBar;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextView loginButton;
    private TextView emailErrorText;
    private TextView forgotPasswordText;
    private TextView signupWithPhoneButton;
    /**
     * Filled from the service reply in handleLoginResponse and shown as a toast when the password
     * login fails; attemptLogin resets it to empty before each new request.
     */
    private String errorMessage = "";
    /**
     * Prefix for the crash-report breadcrumbs and debug log lines written by this screen, so
     * entries can be told apart from other screens.
     */
    private String logTag = "LogPg-";
    /**
     * Reply address sent with every sendMessage call; its Handler is built on the main thread in
     * onCreate, so service replies run where handleLoginResponse can touch views.
     */
    private Messenger messenger;
    /**
     * Values placed in the "login" result extra. Callers compare against 10 for success, and the
     * phone-verification screen's reply also uses 10 and 11 as its own outcome codes.
     */
    private final int successCode=10,failureCode=2;
    /**
     * Starts at 0 and becomes successCode or failureCode in handleLoginResponse.
     * handleCartResponse reads it, so a cart reply that arrives before any login reply, while it
     * is still 0, returns failureCode.
     */
    private int loginResult=0;
    private ErrorSpan errorSpan;
    /**
     * When true, a successful login returns RESULT_OK with login=10, and the flag is passed on to
     * the guest screen.
     */
    private boolean fromPlaceOrder = false;
    /**
     * Set from the isFromCheckout extra; a successful password login then returns plain RESULT_OK
     * and skips the phone update and the post-login hook.
     */
    boolean fromCheckout = false;
    /**
     * Popup window created by PopupChromeClient when an integration page opens a new window;
     * onCloseWindow destroys it and customerData closes its dialog after a login.
     */
    WebView popupWebView;
    AlertDialog popupDialog;
    /**
     * Forwarded to the register and guest screens and logged as the value of the Facebook login
     * event; 0 when the launch extra is absent.
     */
    private float paymentAmount;
    private LinearLayout integrationsContainer;
    /**
     * Passed unchanged to the guest screen when present.
     */
    private HashMap<String, String> hooks;
    /**
     * Set by loadLoginConfig from the stored hooks. When it is non-empty, successful logins call
     * runPostLoginActions and let that reply decide when the screen finishes.
     */
    private String hookUrl;
    /**
     * Integrations from the login config that showIntegrations turns into web views.
     * integrationModels, below, comes from the launching intent and is only forwarded to the guest
     * screen.
     */
    private ArrayList<IntegrationsModel> loginIntegrations;
    /**
     * Forwarded to the guest screen only when it holds at least one entry.
     */
    private HashMap<String, String> orderAttributes;
    /**
     * Name of the screen that opened login. "Splash Screen", my-orders and live-stream values make
     * a password login return login=10. "Splash Screen" also hides the toolbar navigation in
     * onStart.
     */
    private String sourceScreen = "";
    /**
     * Both default to true; loadLoginConfig may turn them off, and hiding the login details takes
     * precedence over the app-name flag.
     */
    private boolean showAppName = true,showLoginDetails = true;
    /**
     * When either checkout flag is set, the guest button returns login=10 at once instead of
     * opening the guest screen.
     */
    private boolean isSubscriptionCheckout = false;
    private boolean isShopPayCheckout = false;
    private boolean isFromBuyNow = false;
    /**
     * Fixed user-agent string applied to integration and popup web views.
     */
    private String userAgent = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";
    private AppHelper appHelper;

    private ArrayList<IntegrationsModel> integrationModels;
    private CallbackManager callbackManager;
    /**
     * Defaults to true when the launch extra is missing. False hides the guest button and its
     * spacer and is forwarded to the register screen.
     */
    private boolean isGuestLogin;
    private MaterialButton facebookButton;
    private MaterialButton googleButton;
    private GoogleApiClient googleApiClient;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Phone number from the phone-verification screen. It stays set after that flow, so a later
     * password login with the same email still saves the number in handleLoginResponse.
     */
    private String mobileNumber = "";
    /**
     * Email typed in the phone flow's bottom sheet, or the first email that resolveSocialEmail
     * could not resolve. handleLoginResponse compares it with the typed username before updating
     * the phone number.
     */
    private String email = "";
    /**
     * Created once and reused by Google sign-in, searchCustomer and requestSocialLogin; each
     * closes it when its reply or error arrives.
     */
    private AlertDialog progressDialog;
    /**
     * Customer being signed in through a social or phone path. Its password is filled from the
     * lookup reply, or from the typed password before an UPDATE request.
     */
    private CustomerModel pendingCustomer;
    /**
     * Profile sheet shown when the phone screen returns 11. Completion, failure and email-error
     * paths each dismiss it if it is still showing.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog;
    private TextView orText;

    /**
     * Runs on every return to the screen, so the screen-view analytics in setupToolbar fire each
     * time the screen is shown again, not only on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CrashReporter.logToCrashlytics(logTag + "onResume");
        setupToolbar();
    }

    /**
     * Only sends a screen-view analytics event with the login feature name, the screens action and
     * the platform property; any failure is passed to CrashReportTask rather than thrown.
     */
    private void setupToolbar() {
        try {
            JSONObject data = new JSONObject();
            data.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_login));
            data.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap properties = new HashMap();
            properties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            appConfig.trackScreenView(properties, data);
        } catch (Exception e) {
            new CrashReportTask(LoginActivity.this, e, AppConfig.clientInfo.getApp_id(),
                    "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Back is ignored while the dot progress bar shows. That is the span between attemptLogin
     * sending the request and handleLoginResponse hiding the bar, so the user cannot leave with a
     * password login pending.
     */
    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }

    }

    /**
     * initViews runs first so every view exists before the extras and sign-in clients are set up;
     * it also reads is_guest_login itself and starts loadLoginConfig. Click handlers read the
     * fields filled here only when pressed, so parsing extras afterwards is enough.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        CrashReporter.logToCrashlytics(logTag + "onCreate");
        initViews();
        Intent intent=getIntent();
        if(intent!=null){
            // Each flag is read only when present, so the field defaults declared above survive a
            // launch without it.
            if(intent.hasExtra("isFromCheckout")){
                fromCheckout = intent.getBooleanExtra("isFromCheckout",false);
            }

            if (intent.hasExtra(getString(R.string.tag_is_subscription_checkout))) {
                isSubscriptionCheckout = intent.getBooleanExtra(getString(R.string.tag_is_subscription_checkout),false);
            }
            // Read without a presence check; getBooleanExtra falls back to false, the same as the
            // field default.
            isShopPayCheckout = intent.getBooleanExtra(getString(R.string.tag_is_shop_pay_checkout), false);

            if(intent.hasExtra("isFromPlaceOrder")){
                fromPlaceOrder = intent.getBooleanExtra("isFromPlaceOrder",false);
            }

            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);

            // The serialized map and list are cast to their declared types; they are only handed
            // on to the guest screen.
            if(intent.hasExtra("hooks")){
                hooks = (HashMap<String, String>) intent.getSerializableExtra("hooks");
            }

            if(intent.hasExtra(getString(R.string.integrations))){
                integrationModels = (ArrayList<IntegrationsModel>) intent.getSerializableExtra(getString(R.string.integrations));
            }

            if(intent.hasExtra("order_attributes")){
                orderAttributes = (HashMap<String, String>) intent.getSerializableExtra("order_attributes");
            }

            if (intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
                sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
            }
            // Defaults to 0 when the caller sends no amount.
            paymentAmount = intent.getFloatExtra("payment_amount",0);
        }


        // The header's store name is replaced only when the client info has a non-empty name;
        // otherwise the layout's own text stays.
        if(!TextUtils.isEmpty(AppConfig.clientInfo.getName())){
            TextView storeNameTv = findViewById(R.id.TextView_app_name);
            storeNameTv.setText(AppConfig.clientInfo.getName());
        }

        // The Handler has no explicit Looper and is created on the main thread, so
        // MessageHandler's callbacks run on the UI thread.
        messenger = new Messenger(new MessageHandler());
        errorSpan = new ErrorSpan(AppConfig.customTypeface);
        appHelper = AppHelper.getInstance();
        appConfig.trackScreen(getString(R.string.tag_analytics_login), LoginActivity.this);

        // Asks for an ID token for the app's web client id, which authenticateWithGoogle turns
        // into a Firebase credential, and for the account email, used when Firebase reports none.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the Google client's connect and disconnect to this activity's
        // lifecycle and sends connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();

        // Handles only Firebase users with a Facebook provider entry. Google sign-ins are
        // completed directly in authenticateWithGoogle, so they are not processed twice here.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                try {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null && isFacebookUser(user)) {
                        Log.d(logTag, "onAuthStateChanged:signed_in:" + user.getUid());

                        // Get user details
                        String name = user.getDisplayName();
                        String firstName = "";
                        String lastName = "";
                        // Splits the display name on single spaces: "Ann Marie Lee" gives first
                        // name Ann and last name Marie. Further words are dropped, and a one-word
                        // name leaves the last name empty.
                        if (!TextUtils.isEmpty(name)) {
                            String[] chunks = name.split(" ");
                            firstName = chunks[0];
                            if (chunks.length > 1) {
                                lastName = chunks[1];
                            }
                        }
                        String id = user.getUid();
                        String email = user.getEmail();
                        if (!TextUtils.isEmpty(email)) {
                            // An empty stored value selects the LoginTask and RegisterTask route
                            // through loadCustomerThenLogin. Any non-empty value selects the token
                            // route in loginWithMultipass.
                            String pendingUserPassword = prefs.getString("m-p-sct_ky", "");
                            if (TextUtils.isEmpty(pendingUserPassword)) {
                                pendingCustomer = new CustomerModel(id, null, firstName, lastName, email, null, null, null, null);
                                loadCustomerThenLogin(pendingCustomer, "login_with_facebook", "");
                            } else {
                                JSONObject multipassData = new JSONObject();
                                multipassData.put("email", email);
                                multipassData.put("first_name", firstName);
                                multipassData.put("last_name", lastName);
                                loginWithMultipass(multipassData, false, "login_with_facebook");
                            }
                        } else {
                            // Without an email no customer can be matched, so an active Facebook
                            // session is logged out before the dialog; the next button press then
                            // starts a new Facebook login.
                            if (FacebookSdk.isInitialized()) {
                                if (Profile.getCurrentProfile() != null) {
                                    LoginManager.getInstance().logOut();
                                }
                            }

                            //If email is not found.
                            showConfirmDialog(getString(R.string.facebook_login_failed_email_not_found), false, null);
                        }
                    } else {
                        Log.d(logTag, "onAuthStateChanged:signed_out");
                    }

                } catch (Exception e) {
                }
            }
        };



        facebookButton = findViewById(R.id.btnFacebook);
        callbackManager = CallbackManager.Factory.create();
        // Facebook results come back through onActivityResult into callbackManager. A success is
        // exchanged for a Firebase sign-in whose user then reaches authListener, so this callback
        // reports only a failed exchange.
        LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                // the signed-in Firebase user reaches authListener
                firebaseAuth.signInWithCredential(com.google.firebase.auth.FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()))
                        .addOnCompleteListener(LoginActivity.this, task -> { if (!task.isSuccessful()) onSocialLoginFailed(); });
            }

            // A cancelled Facebook dialog leaves the screen unchanged and shows no message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(com.facebook.FacebookException error) {
                onSocialLoginFailed();
            }
        });
        // Asks for email and public profile permissions; authListener needs the email to find or
        // create the customer.
        facebookButton.setOnClickListener((view) -> LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile")));

        googleButton = findViewById(R.id.btnGoogle);
        // Each press of the Google button goes through startGoogleSignIn, which checks
        // connectivity before opening the account chooser.
        googleButton.setOnClickListener((view) -> onGoogleButtonClick(view));

        Logger.debug("is_from_buy_now", this.getClass().getSimpleName() + " " + isFromBuyNow);
    }

    private void onGoogleButtonClick(View view) {
        startGoogleSignIn();
    }

    /**
     * Scans every provider linked to the Firebase user and returns true at the first Facebook
     * provider id; a user with no provider entries gives false.
     */
    private boolean isFacebookUser(FirebaseUser user) {
        for (com.google.firebase.auth.UserInfo info : user.getProviderData()) {
            if (com.google.firebase.auth.FacebookAuthProvider.PROVIDER_ID.equals(info.getProviderId())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Looks up the form views, attaches every click and editor listener, and ends with
     * loadLoginConfig, which may hide parts of the layout found here.
     */
    private void initViews() {

        CrashReporter.logToCrashlytics(logTag + "initializeIDS");
        TextView guestButton, registerButton;
        guestButton = (TextView) findViewById(R.id.checkoutAsGuestButton);
        integrationsContainer = findViewById(R.id.layout_login_integration_linearlayout);
        forgotPasswordText = findViewById(R.id.txtView_forgot_password);
        usernameLayout = findViewById(R.id.login_username_TextInputLayout);
        passwordLayout = findViewById(R.id.login_password_TextInputLayout);
        // Keeps the existing paint flags and adds underlining to the forgot-password link.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openForgotPassword();
            }
        });

        emailErrorText = findViewById(R.id.email_error_message_textView);

        usernameField = (EditText) findViewById(R.id.editTxt_edit_username);
        passwordField = (EditText) findViewById(R.id.editTxt_password);
        // Masks the password characters while keeping a plain text class, so the keyboard offers
        // normal text input.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTextAppearance(this, R.style.textStyle);
        passwordField.setHintTextColor(getResources().getColor(R.color.hint_color));

        // The keyboard's Done action submits like the login button, after hiding the keyboard.
        // Other actions return false, so the system's default handling still applies.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CrashReporter.logToCrashlytics(logTag + "et_password-setOnEditorActionListener");
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) LoginActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN);
                    if (connectivity.isConnected()) {
                        attemptLogin();
                    } else {
                        showToast(getResources().getString(R.string.check_internet));
                    }
                    return true;
                }
                return false;
            }
        });
        loginButton = (TextView) findViewById(R.id.btn_login);
        progressBar = (DotProgressBar) findViewById(R.id.login_progressBar);
        orText = findViewById(R.id.txt_or);

        // Opens the phone-verification container with request code 1008. onActivityResult then
        // reads its "login" extra: 10 comes with user_data, 11 with mobile_number and id.
        signupWithPhoneButton = (TextView) findViewById(R.id.signup_with_phone_Button);
        signupWithPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("container_id", "phone_number_verification");
                    featureDetails.put("feature_name",getString(R.string.login));
                    Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetails.toString());
                    startActivityForResult(intent, 1008);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {

                }
            }
        });
        registerButton = (TextView) findViewById(R.id.btnRegister_ActivityLogin);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(logTag + "btn_login-setOnClickListener");
                if (connectivity.isConnected()) {
                    attemptLogin();
                } else
                    showToast(getResources().getString(R.string.check_internet));
            }
        });
        RelativeLayout login_header = (RelativeLayout) findViewById(R.id.login_header);
        prefs.getBoolean("user logo login", false);
        login_header.setVisibility(View.VISIBLE);
        Intent data = getIntent();
        // Read again from the launch intent here because initViews runs before onCreate parses the
        // other extras; a missing extra counts as allowing guest login.
        isGuestLogin = data.getBooleanExtra("is_guest_login", true);
        // Uses request code 202; onActivityResult finishes this screen with login=10 only when the
        // register screen returns register=10.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(logTag + "btnRegister-setOnClickListener");
                Intent registerIntent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                registerIntent.putExtra("payment_amount",paymentAmount);
                registerIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                registerIntent.putExtra("is_guest_login", isGuestLogin);
                registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(registerIntent, 202); //activity result call back comes to onActivityResult
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            }
        });
        // Hiding the spacer as well keeps an empty gap from being left where the guest button was.
        if (!isGuestLogin) {
            guestButton.setVisibility(View.GONE);
            findViewById(R.id.view_space).setVisibility(View.GONE);

        }
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(logTag + "checkoutAsGuestButton-setOnClickListener");
                // Subscription and shop-pay checkouts skip the guest form: the caller is told
                // login=10 and continues its own flow.
                if (isSubscriptionCheckout || isShopPayCheckout) {
                    Intent iGivePhone = new Intent();
                    iGivePhone.putExtra("login", successCode);
                    setResult(Activity.RESULT_OK, iGivePhone);
                    finish();
                } else {
                    Intent toGuest = new Intent(getApplicationContext(), GuestLoginActivity.class);
                    toGuest.putExtra("payment_amount", paymentAmount);
                    if (fromPlaceOrder) {
                        toGuest.putExtra("isFromPlaceOrder", true);
                    }
                    if (hooks != null) {
                        toGuest.putExtra("hooks", hooks);
                    }
                    if (integrationModels != null && integrationModels.size() > 0) {
                        toGuest.putExtra(getString(R.string.integrations), integrationModels);
                    }
                    if (orderAttributes != null && orderAttributes.size() != 0) {
                        toGuest.putExtra("order_attributes", orderAttributes);
                    }

                    toGuest.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    // Reads the subscription flag straight from the launch extras rather than from
                    // isSubscriptionCheckout.
                    toGuest.putExtra(getString(R.string.tag_is_subscription_checkout), getIntent().getExtras().getBoolean(getString(R.string.tag_is_subscription_checkout)));
                    toGuest.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Uses request code 203; the reply may carry a checkout failure or a
                    // guest_login success, both handled in onActivityResult.
                    startActivityForResult(toGuest, 203);
                }
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });

        // Runs after all views are bound because the config callback hides views and fills
        // integrationsContainer.
        loadLoginConfig();
    }

    /**
     * Checks the trimmed fields in order and shows only the first problem on its layout. When all
     * checks pass it sends message type 8 with EMAIL and PASSWORD, and the reply comes back
     * through MessageHandler to handleLoginResponse.
     */
    private void attemptLogin() {
        CrashReporter.logToCrashlytics(logTag + "sendLoginRequest");
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();

        if (username.isEmpty()) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            // The whole message is wrapped in errorSpan, so it is drawn with the custom typeface
            // set up in onCreate.
            SpannableString spannableString = new SpannableString(getString(R.string.please_enter_email));
            spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameLayout.setError(spannableString);
        } else if (!appConfig.isValidEmail(username.toString())) {
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError("");
            usernameLayout.requestFocus();
            SpannableString spannableString = new SpannableString(getString(R.string.please_enter_valid_email));
            spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameLayout.setError(spannableString);
        } else if (password.isEmpty() && password.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString spannableString = new SpannableString(getString(R.string.please_enter_password));
            spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(spannableString);
        } else if (password.length() < 5) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString spannableString = new SpannableString(getString(R.string.short_password_msg));
            spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(spannableString);
        } else {
            errorMessage = "";
            // The progress bar replaces the login button until handleLoginResponse restores both;
            // this also blocks onBackPressed in the meantime.
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);

            Bundle filter = new Bundle();
            filter.putString("EMAIL", username);
            filter.putString("PASSWORD", password);
            sendMessage(8, filter);
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Handles results by request code: 202 register, 203 guest, Facebook's own codes, 9001 Google
     * and 1008 phone verification. An exception in any branch is passed to CrashReportTask instead
     * of crashing the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logToCrashlytics(logTag + "onActivityResult");
            if (requestCode == 202) {
                if (data != null) {
                    int RegisterResult = data.getIntExtra("register", 0);
                    // Only register=10 finishes the screen. Any other value, or a null intent from
                    // a cancelled register screen, leaves the login form open.
                    if (RegisterResult == successCode) {
                        Intent iGivePhone = new Intent();
                        iGivePhone.putExtra("login", successCode);
                        setResult(Activity.RESULT_OK, iGivePhone);
                        appHelper.registerIntercomUser(LoginActivity.this);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } else if (requestCode == 203) {
                if (data != null) {
                    // A checkout failure from the guest screen is passed up with RESULT_OK. A
                    // cartValid of "false" also copies the invalid-item list, so this screen's
                    // caller receives the same details.
                    if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                        Intent iGivePhone = new Intent();
                        if (data.hasExtra(getString(R.string.cartValid))) {
                            if (data.getStringExtra(getString(R.string.cartValid)).equalsIgnoreCase("false")) {
                                iGivePhone.putExtra(getString(R.string.cartValid), "false");
                                ArrayList<Parcelable> invalidList = data.getParcelableArrayListExtra(getString(R.string.validate_list));
                                iGivePhone.putExtra(getString(R.string.validate_list), invalidList);
                            }
                        }
                        iGivePhone.putExtra(getString(R.string.tag_checkout_failure), true);
                        setResult(Activity.RESULT_OK, iGivePhone);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (data.getIntExtra("guest_login", 0) == successCode) {
                        Intent iGivePhone = new Intent();
                        iGivePhone.putExtra("login", successCode);
                        setResult(Activity.RESULT_OK, iGivePhone);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                // Hands the result to the Facebook SDK, which then calls the registered success,
                // cancel or error callback from onCreate.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

            // Checked outside the chain above. The progress dialog shown by startGoogleSignIn is
            // closed before the result is read, whatever the outcome.
            if (requestCode == 9001) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // Only a successful chooser result continues; a cancelled or failed one just
                // leaves the screen as it was.
                if (result.isSuccess()) {
                    if (connectivity.isConnected()) {
                        authenticateWithGoogle(result.getSignInAccount());
                    } else {
                        showToast(getString(R.string.check_internet));
                    }
                }
            }

            if (requestCode == 1008) {
                int result = data.getIntExtra("login", 0);
                // 10 means the phone was verified and user_data carries the customer JSON. A reply
                // without user_data, or without an email inside it, does nothing further.
                if (result == 10) {
                    String customerData = data.getStringExtra("user_data");
                    if (TextUtils.isEmpty(customerData)) {
                        return;
                    }
                    JSONObject userJson = new JSONObject(customerData);
                    if (userJson.has("email")) {
                        String email = userJson.getString("email");
                        // The work is posted to the UI thread because it may lead to dialogs and
                        // view changes through resolveSocialEmail or loginWithMultipass.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String firstname = "";
                                    String lastname = "";
                                    String id = "";

                                    if (userJson.has("first_name")) {
                                        firstname = userJson.getString("first_name");
                                    }

                                    if (userJson.has("last_name")) {
                                        lastname = userJson.getString("last_name");
                                    }
                                    if (userJson.has("id")){
                                        id = userJson.getString("id");
                                    }

                                    if (userJson.has("phone")) {
                                        // Kept in the field so that later token, phone-update and
                                        // password-login steps all use the same verified number.
                                        mobileNumber = userJson.getString("phone");
                                    }


                                    String pendingUserPassword = prefs.getString("m-p-sct_ky", "");
                                    if (TextUtils.isEmpty(pendingUserPassword)) {
                                        pendingCustomer = new CustomerModel(id, null, firstname, lastname, email, null, null, null, null);
                                        // With the LoginTask route, the email is looked up on the
                                        // backend by resolveSocialEmail. That call logs in with
                                        // the returned password, or otherwise asks the user to log
                                        // in by hand.
                                        resolveSocialEmail(email);
                                    } else {
                                        JSONObject multipassData = new JSONObject();
                                        multipassData.put("email", email);
                                        multipassData.put("first_name", firstname);
                                        multipassData.put("last_name", lastname);
                                        multipassData.put("phone_number", mobileNumber);

                                        loginWithMultipass(multipassData, true, "login_with_phone_number");
                                    }


                                } catch (Exception e) {
                                }
                            }
                        });

                    }

                } else if (result == 11) {
                    // 11 comes with only a phone number and id, so a bottom sheet collects first
                    // name, last name and email before the customer is looked up.
                    try {
                        String id = "";
                        if (data.hasExtra("mobile_number")) {
                            mobileNumber = data.getStringExtra("mobile_number");
                        }
                        if (data.hasExtra("id")) {
                            id = data.getStringExtra("id");
                        }
                        bottomSheetDialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this, R.style.SheetDialog);
                        Window window = bottomSheetDialog.getWindow();
                        window.setWindowAnimations(R.style.bottom_dialog_login_animation);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        bottomSheetDialog.setCancelable(false);

                        View view = layoutInflater.inflate(R.layout.add_profile_info, null);
                        TextView cancel = view.findViewById(R.id.btn_cancel);
                        TextView submit = view.findViewById(R.id.btn_login);
                        TextView cancelTextView = view.findViewById(R.id.cancel_action_button_textView);
                        EditText lastnameField = view.findViewById(R.id.editText_lastname);
                        EditText firstNameField = view.findViewById(R.id.editText_firstname);
                        EditText emailField = view.findViewById(R.id.editText_email);
                        TextInputLayout firstnameLayout = view.findViewById(R.id.firstname_TextInputLayout);
                        TextInputLayout lastnameLayout = view.findViewById(R.id.lastname_TextInputLayout);
                        TextInputLayout emailLayout = view.findViewById(R.id.email_TextInputLayout);

                        ImageView closeSheet = view.findViewById(R.id.iv_close);
                        // Hides any open keyboard from the login form before the sheet takes
                        // focus; a failure here is ignored because the sheet can still show.
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                            }
                        } catch (Exception ignore) {
                        }

                        bottomSheetDialog.setContentView(view);
                        // Resizes the sheet around the keyboard and asks for the keyboard to show,
                        // so the name fields are typed into at once.
                        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                com.google.android.material.bottomsheet.BottomSheetDialog d = (com.google.android.material.bottomsheet.BottomSheetDialog) dialog;

                                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                                // 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens at
                                // full height rather than at its peek height.
                                BottomSheetBehavior.from(bottomSheet).setState(3);

                            }
                        });


                        closeSheet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomSheetDialog.dismiss();
                            }
                        });
                        cancelTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomSheetDialog.dismiss();
                            }
                        });

                        // An effectively final copy of id, needed because the click listener below
                        // is an inner class capturing it.
                        String finalId = id;
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String firstName = firstNameField.getText().toString();
                                String lastName = lastnameField.getText().toString();
                                // Stored in the activity field, not a local, so
                                // handleLoginResponse and resolveSocialEmail can match it later.
                                email = emailField.getText().toString();
                                // The first-name and last-name checks stop at the first empty
                                // field. The email pattern check sits in the else branch, so it
                                // also runs, and can flag the email, when a name check has already
                                // failed.
                                boolean isValidData = true;
                                if (TextUtils.isEmpty(firstName)) {
                                    firstnameLayout.setError("");
                                    firstnameLayout.requestFocus();
                                    String error = getString(R.string.please_enter_firstname);
                                    SpannableString spannableString = new SpannableString(error);
                                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    firstnameLayout.setError(spannableString);
                                    firstnameLayout.setErrorEnabled(true);
                                    isValidData = false;
                                } else {
                                    firstnameLayout.setErrorEnabled(false);
                                }
                                if (isValidData && TextUtils.isEmpty(lastName)) {
                                    lastnameLayout.setError("");
                                    lastnameLayout.requestFocus();
                                    String error = getString(R.string.please_enter_lastname);
                                    SpannableString spannableString = new SpannableString(error);
                                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    lastnameLayout.setError(spannableString);
                                    lastnameLayout.setErrorEnabled(true);
                                    isValidData = false;
                                } else {
                                    lastnameLayout.setErrorEnabled(false);
                                }
                                if (isValidData && TextUtils.isEmpty(email)) {
                                    emailLayout.setError("");
                                    emailLayout.requestFocus();
                                    String error = getString(R.string.please_enter_email);
                                    SpannableString spannableString = new SpannableString(error);
                                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    emailLayout.setError(spannableString);
                                    emailLayout.setErrorEnabled(true);
                                    isValidData = false;
                                } else {
                                    if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                        showToast(getString(R.string.please_enter_valid_email));
                                        emailLayout.setError("");
                                        emailLayout.requestFocus();
                                        String error = getString(R.string.please_enter_email);
                                        SpannableString spannableString = new SpannableString(error);
                                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        emailLayout.setError(spannableString);
                                        emailLayout.setErrorEnabled(true);
                                        isValidData = false;
                                    } else {
                                        emailLayout.setErrorEnabled(false);
                                    }
                                }
                                if (isValidData) {
                                    if (connectivity.isConnected()) {
                                        // The sheet's values and the verified id become
                                        // pendingCustomer before the lookup, since the "create"
                                        // path passes it straight to loadCustomerThenLogin.
                                        pendingCustomer = new CustomerModel(finalId, null, firstName, lastName, email, null, null, null, null);
                                        searchCustomer(email, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object result) {
                                                try {
                                                    String output = (String) result;
                                                    String pendingUserPassword = prefs.getString("m-p-sct_ky", "");
                                                    // Only the literal "create" means no customer has
                                                    // this email, and that path goes through
                                                    // loadCustomerThenLogin. Any other reply means the
                                                    // customer exists, and resolveSocialEmail fetches
                                                    // its login details.
                                                    if (!TextUtils.isEmpty(output) && output.equals("create")) {
                                                        if (TextUtils.isEmpty(pendingUserPassword)) {
                                                            loadCustomerThenLogin(pendingCustomer, "login_with_phone_number", mobileNumber);
                                                        } else {
                                                            JSONObject multipassData = new JSONObject();
                                                            multipassData.put("email", email);
                                                            multipassData.put("first_name", firstName);
                                                            multipassData.put("last_name", lastName);
                                                            multipassData.put("phone_number", mobileNumber);

                                                            loginWithMultipass(multipassData, true, "login_with_phone_number");
                                                        }
                                                    } else {
                                                        if (TextUtils.isEmpty(pendingUserPassword)) {
                                                            resolveSocialEmail(email);
                                                        } else {
                                                            JSONObject multipassData = new JSONObject();
                                                            multipassData.put("email", email);
                                                            multipassData.put("first_name", firstName);
                                                            multipassData.put("last_name", lastName);
                                                            multipassData.put("phone_number", mobileNumber);

                                                            loginWithMultipass(multipassData, true, "login_with_phone_number");
                                                        }

                                                    }
                                                } catch (Exception e) {

                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object result) {


                                            }
                                        });
                                    } else {
                                        // Nothing is sent offline; the sheet stays open with the
                                        // typed values so the user can retry.
                                        showToast(getString(R.string.internet_unavailble));
                                    }

                                }

                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomSheetDialog.dismiss();
                            }
                        });

                        bottomSheetDialog.show();

                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(LoginActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Asks requestSocialLogin for the customer with this email. A reply {"error":0,"data":{...}}
     * that contains an email logs in with the decoded password. Other outcomes show
     * emailErrorText, copy the email into the username field and keep it in the email field for
     * handleLoginResponse.
     */
    public void resolveSocialEmail(String email) {
        requestSocialLogin(email, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                try {
                    String output = (String) result;
                    if (!TextUtils.isEmpty(output)) {
                        JSONObject dataObject = new JSONObject(output);
                        // The reply must carry error equal to 0; a missing key or any other number
                        // counts as not found. A reply with error 0 but no data or no email does
                        // nothing, apart from the dialog already closed by requestSocialLogin.
                        if (dataObject.has("error") && dataObject.getInt("error") == 0) {
                            if (dataObject.has("data")) {
                                JSONObject data = dataObject.getJSONObject("data");
                                if (data.has("email")) {
                                    String emailFound = data.getString("email");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String firstName = "";
                                                String lastName = "";
                                                String id = "";
                                                String pwd = "";
                                                if(data.has("first_name")){
                                                    firstName = data.getString("first_name");
                                                }
                                                if(data.has("last_name")){
                                                    lastName = data.getString("last_name");
                                                }
                                                if(data.has("id")){
                                                    id = data.getString("id");
                                                }
                                                if(data.has("password")){
                                                    pwd = data.getString("password");
                                                }
                                                pendingCustomer = new CustomerModel(id, null, firstName, lastName, emailFound, null, null, null, null);
                                                // The stored password arrives encoded and is run
                                                // through decodeBase64 before LoginTask uses it.
                                                pendingCustomer.password = decodeBase64(pwd);
                                                String pendingUserPassword = prefs.getString("m-p-sct_ky", "");

                                                if (TextUtils.isEmpty(pendingUserPassword)) {
                                                    // The verified mobileNumber is passed on, so
                                                    // completeLogin later saves it through
                                                    // trackLoginMethod.
                                                    registerOrLogin(pendingCustomer, "login_with_phone_number", mobileNumber);
                                                } else {
                                                    JSONObject multipassData = new JSONObject();
                                                    multipassData.put("email", emailFound);
                                                    multipassData.put("first_name", firstName);
                                                    multipassData.put("last_name", lastName);
                                                    multipassData.put("phone_number", mobileNumber);

                                                    loginWithMultipass(multipassData, true, "login_with_phone_number");
                                                }
                                            } catch (Exception e) {
                                                // Any failure while building the login falls back to
                                                // a manual login, with the email prefilled in the
                                                // form.
                                                showEmailError();
                                                usernameField.setText(emailFound);
                                                // Only the first unresolved email is kept, so a
                                                // later one never replaces the value
                                                // handleLoginResponse will compare against.
                                                if (TextUtils.isEmpty(LoginActivity.this.email)) {
                                                    LoginActivity.this.email = emailFound;
                                                }
                                            }
                                        }
                                    });

                                }
                            }


                        } else {
                            showEmailError();
                            usernameField.setText(email);
                            if (TextUtils.isEmpty(LoginActivity.this.email)) {
                                LoginActivity.this.email = email;
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }


            @Override
            public void onTaskFailed(Object result) {
                showEmailError();
                usernameField.setText(email);
                if (TextUtils.isEmpty(LoginActivity.this.email)) {
                    LoginActivity.this.email = email;
                }
            }
        });
    }

    /**
     * Reveals the email hint on the login form and closes the profile sheet so that form can be
     * seen; callers then fill the username field themselves.
     */
    private void showEmailError() {
        emailErrorText.setVisibility(View.VISIBLE);
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Handles message type 8. It reads REQUEST_STATUS and the message text, restores the login
     * button, and then either completes the login or shows the error as a toast.
     */
    private void handleLoginResponse(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            errorMessage = bundle.getString(getString(R.string.message));
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            if (status) {
                loginResult = successCode;
                // Checkout callers only need RESULT_OK; the phone update and the hook are skipped
                // on this path.
                if (fromCheckout) {
                    trackLoginEvent("Shopify");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // Failures while saving the phone number must not stop the login flow
                    try {
                        // Runs only when the phone flow left both email and mobileNumber set and
                        // the user has just logged in with that same email, ignoring case. The
                        // number is saved, and the typed password is put on pendingCustomer and
                        // sent in an UPDATE SocialLoginRequest.
                        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(mobileNumber) && usernameField.getText().toString().equalsIgnoreCase(email)) {
                            updateCustomerPhone(mobileNumber);
                            if (pendingCustomer != null) {
                                pendingCustomer.password = passwordField.getText().toString();
                                SocialLoginRequest socialLoginRequest = new SocialLoginRequest(getApplicationContext(), appHelper.buildAppDetails(getApplicationContext()), pendingCustomer, "UPDATE");
                                socialLoginRequest.login()
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                        .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                                            @Override
                                            public void onNext(Object o) {
                                                onCustomerUpdated((CustomerModel) o);
                                            }

                                            public void onCustomerUpdated(CustomerModel customer) {

                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }

                        }
                    } catch (Exception ignored) {
                    }
                    // A configured hook takes over from here, and its reply decides whether and
                    // when this screen finishes.
                    if (!TextUtils.isEmpty(hookUrl)) {
                        runPostLoginActions();
                    } else {
                        // Only place-order, splash, my-orders and live-stream callers get
                        // RESULT_OK with login=10 here. Other callers receive the activity's
                        // default result, RESULT_CANCELED, unless one was set earlier.
                        if (fromPlaceOrder) {
                            Intent data = new Intent();
                            data.putExtra("login", successCode);
                            setResult(Activity.RESULT_OK, data);
                        } else if (!TextUtils.isEmpty(sourceScreen) &&
                                (sourceScreen.equals("Splash Screen") || sourceScreen.equals(getString(R.string.tag_source_screen_my_orders))
                                        || sourceScreen.equals(getString(R.string.tag_source_screen_live_stream)))) {
                            Intent data = new Intent();
                            data.putExtra("login", successCode);
                            setResult(Activity.RESULT_OK, data);
                        }

                        appHelper.registerIntercomUser(LoginActivity.this);

                        trackLoginEvent("Shopify");
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } else {
                // Recorded so a later cart reply in handleCartResponse returns failureCode.
                loginResult = failureCode;
                showToast(errorMessage);
            }
        } catch (Exception e) {
            new CrashReportTask(LoginActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Keeps only the trailing part of str and Base64-decodes it. For an even length the loop cuts
     * once: 8 characters with midLength 4 leave the last 4. The bytes become a String in the
     * platform default charset, and an empty input gives an empty String.
     */
    private String decodeBase64(String str) {
        int length = str.length();
        int midLength = length / 2;

        while (str.length() > midLength) {
            str = str.substring(midLength);
        }


        byte[] bytes = new byte[0];
        try {
            bytes = android.util.Base64.decode(str.getBytes("UTF-8"), android.util.Base64.DEFAULT);
        } catch (UnsupportedEncodingException ignored) {
        }

        return new String(bytes);
    }

    /**
     * Sends one login analytics event labelled with loginTypeProp and the stored customer name,
     * email and id. When the Facebook SDK is initialised it also logs a "Login" event valued at
     * paymentAmount. It sends message type 59 once for each of the two AppConfig integration
     * settings that is enabled.
     */
    private void trackLoginEvent(String loginTypeProp) {
        try {
            Utility utility = Utility.getInstance(LoginActivity.this);
            JSONObject data = new JSONObject();
            data.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_login));
            data.put(getString(R.string.tag_analytics_action), getString(R.string.action_login));
            HashMap properties = new HashMap();
            // The customer name is stored first name, a space, then last name, read from Utility's
            // saved key-value pairs.
            properties.put(getString(R.string.tag_analytics_macro_cust_name), utility.getKeyValuePair("FIRSTNAME") + " " + utility.getKeyValuePair("LASTNAME"));
            properties.put(getString(R.string.tag_analytics_macro_cust_email), utility.getKeyValuePair("EMAIL"));
            properties.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            properties.put(getString(R.string.tag_analytics_macro_cust_id), utility.getKeyValuePair("ID"));
            properties.put(getString(R.string.tag_analytics_macro_login_type), loginTypeProp);
            appConfig.trackEvent(properties, data);

            if (FacebookSdk.isInitialized()) {
                Bundle bundleFB = new Bundle();
                bundleFB.putString("Identity", utility.getKeyValuePair("ID"));
                appConfig.logEvent("Login", paymentAmount, bundleFB);
            }

            if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                Bundle personalizerBundle = new Bundle();
                personalizerBundle.putString("TAG", "LIMESPOT");
                personalizerBundle.putString(getString(R.string.type), "Users");
                sendMessage(59, personalizerBundle);
            }

            if (AppConfig.KlaviyoSettings.enabled) {
                Bundle klaviyoBundle = new Bundle();
                klaviyoBundle.putString("TAG", "klaviyo");
                klaviyoBundle.putString(getString(R.string.type), "User Login");
                klaviyoBundle.putString(getString(R.string.param), "User Login");
                sendMessage(59, klaviyoBundle);
            }

        } catch (Exception e) {
            new CrashReportTask(LoginActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles message type 9. Only a reply whose TAG equals the list value, and not the merge
     * value, finishes the screen. It returns login=10 when the last password login succeeded and
     * login=2 otherwise; other tags are ignored.
     */
    private void handleCartResponse(Message message) {
        CrashReporter.logToCrashlytics(logTag + "_handleCartResponse");
        try {
            Bundle bundle = message.getData();
            bundle.getBoolean("REQUEST_STATUS");

            if (bundle.containsKey("TAG")) {
                String valu = bundle.getString("TAG");
                if (!valu.equalsIgnoreCase(getString(R.string.merge)) && valu.equalsIgnoreCase(getString(R.string.list))) {
                    Intent data = new Intent();

                    if (loginResult == successCode)
                        data.putExtra("login", successCode);
                    else
                        data.putExtra("login", failureCode);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }


        } catch (Exception e) {
            new CrashReportTask(LoginActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }


    }

    /**
     * Every message carries messenger, so the service's replies come back to MessageHandler.
     */
    @Override
    public void sendMessage(int type, Bundle bundle) {
        sendMessageTo(type, bundle, messenger);
    }

    /**
     * Runs once the service binding is ready; the title resource is parsed as HTML so its markup
     * is styled rather than shown as text.
     */
    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        Spanned title = Html.fromHtml(getString(R.string.title_login));
        setStyledTitle(title);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Routes service replies by their what field: 8 to handleLoginResponse, 9 to
     * handleCartResponse. Replies of other types are dropped.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 8) {
                handleLoginResponse(msg);
            } else if (msg.what == 9) {
                handleCartResponse(msg);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the removal in onStop, so Facebook sign-ins are handled only while the screen
        // is started.
        firebaseAuth.addAuthStateListener(authListener);
        if (!TextUtils.isEmpty(sourceScreen)) {
            // When opened from the splash screen there is nothing to go back to, so the navigation
            // icon and logo are hidden.
            switch (sourceScreen) {
                case "Splash Screen":
                    toolbar.setNavigationIcon(null);
                    logoView.setImageResource(R.drawable.ic_back);
                    logoView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes the listener attached in onStart, then signs out of Firebase, so no Firebase session
     * outlives the stopped screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (authListener != null) {
            firebaseAuth.removeAuthStateListener(authListener);
        }

        if (firebaseAuth != null) {
            com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        }
    }

    /**
     * Opened with plain startActivity; this screen expects no result from the forgot-password
     * flow.
     */
    private void openForgotPassword() {
        CrashReporter.logToCrashlytics(logTag + "goToForgotPassword");
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * Sends customerModel in a GET SocialLoginRequest on a new thread and hands the returned
     * customer, back on the main thread, to registerOrLogin. An error goes to onSocialLoginFailed;
     * a null customerModel sends nothing.
     */
    private void loadCustomerThenLogin(CustomerModel customerModel, String loginType, String phoneNumber) {

        if (customerModel != null) {
            SocialLoginRequest socialLoginRequest = new SocialLoginRequest(getApplicationContext(), appHelper.buildAppDetails(getApplicationContext()), customerModel, "GET");
            io.reactivex.disposables.Disposable d = socialLoginRequest.login()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            onCustomerLoaded((CustomerModel) o);
                        }

                        public void onCustomerLoaded(CustomerModel customer) {
                            registerOrLogin(customer, loginType, phoneNumber);
                        }

                        @Override
                        public void onError(Throwable e) {
                            onSocialLoginFailed();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Tries LoginTask with the customer's email and password first. UNIDENTIFIED_CUSTOMER leads to
     * RegisterTask with the same name, email and password, and a TAKEN reply from that leads to
     * updateCustomerPassword. INVALID shows the server's message, any other code goes to
     * onSocialLoginFailed, and a null failure result shows nothing.
     */
    private void registerOrLogin(CustomerModel customer, String loginType, String phoneNumber) {
        try {
            LoginTask task = new LoginTask(-1, null, getApplicationContext(), customer.email, customer.password, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {

                    completeLogin(loginType, phoneNumber);

                }

                @Override
                public void onTaskFailed(Object result) {

                    if (result != null) {
                        ResponseModel responseModel = (ResponseModel) result;
                        // The code is checked for null first, so a failure without a code goes to
                        // onSocialLoginFailed rather than throwing.
                        if (responseModel.getResponseCodeString() != null && responseModel.getResponseCodeString().equals("UNIDENTIFIED_CUSTOMER")) {
                            RegisterTask registerTask = new RegisterTask(-1, null, getApplicationContext(), null, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object o) {

                                    completeLogin(loginType, phoneNumber);
                                }

                                @Override
                                public void onTaskFailed(Object o) {

                                    if (o != null) {
                                        ResponseModel responseModel = (ResponseModel) o;
                                        if (responseModel.getResponseCodeString() != null && responseModel.getResponseCodeString().equals("TAKEN")) {
                                            updateCustomerPassword(customer, loginType, phoneNumber);
                                        } else if (responseModel.getResponseCodeString() != null && responseModel.getResponseCodeString().equals("INVALID")) {
                                            showConfirmDialog(responseModel.getResponse(), false, null);

                                        } else {
                                            onSocialLoginFailed();
                                        }

                                    }

                                }
                            });
                            // The empty last argument is passed on as given; the three callbacks
                            // above were already attached when RegisterTask was created.
                            registerTask.register(customer.firstName, customer.lastName, customer.email, customer.password, "");
                        } else {
                            onSocialLoginFailed();
                        }

                    }
                }
            });
            // Nothing runs until execute; an exception while building the task is swallowed, and
            // the screen then stays as it was.
            task.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the customer's password to pendingCustomer.password through the Storefront customer
     * update, using the access token SDKUtility currently holds. On success it logs in with that
     * password, then sends an UPDATE SocialLoginRequest, and only then calls completeLogin. Any
     * failure along this chain ends in onSocialLoginFailed.
     */
    private void updateCustomerPassword(CustomerModel pendingCustomer, String loginType, String phoneNumber) {
        Storefront.CustomerUpdateInput customerUpdateInput = new Storefront.CustomerUpdateInput();
        customerUpdateInput.setPassword(pendingCustomer.password);
        SDKUtility.getInstance(this);
        CustomerUpdater customerUpdater = new CustomerUpdater(ClientFactory.createRepository(), SDKUtility.graphClient());
        customerUpdater.updateCustomer(SDKUtility.getCustomerAccessToken().accessToken, customerUpdateInput, new ServiceCallbacks.SuccessCallback<Storefront.Customer>() {
            @Override
            public void onSuccess(Storefront.Customer customer) {

                // Logs in with the email the update returned and the password just set, so the
                // session reflects the new password.
                LoginTask loginTask = new LoginTask(-1, null, getApplicationContext(), customer.getEmail(), pendingCustomer.password, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object result) {

                        SocialLoginRequest socialLoginRequest = new SocialLoginRequest(getApplicationContext(), appHelper.buildAppDetails(getApplicationContext()), pendingCustomer, "UPDATE");
                        socialLoginRequest.login()
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                                    @Override
                                    public void onNext(Object o) {
                                        onCustomerUpdated((CustomerModel) o);
                                    }

                                    public void onCustomerUpdated(CustomerModel customer) {
                                        completeLogin(loginType, phoneNumber);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        onSocialLoginFailed();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }

                    @Override
                    public void onTaskFailed(Object result) {

                        onSocialLoginFailed();
                    }
                });
                loginTask.execute();
            }

            @Override
            public void onModelError(Throwable throwable, ResponseModel responseModel) {
                onSocialLoginFailed();
            }
        });
    }

    /**
     * Shared failure end for social and phone logins. It closes the profile sheet and shows a
     * connectivity toast when offline, or the failure dialog otherwise. It then logs out of an
     * active Facebook session so the next attempt begins a new one.
     */
    private void onSocialLoginFailed() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        if (!connectivity.isConnected()) {
            showToast(getString(R.string.check_internet));
        } else {
            showConfirmDialog(getString(R.string.facebook_login_failed), false, null);
        }
        if (FacebookSdk.isInitialized()) {
            if (Profile.getCurrentProfile() != null) {
                LoginManager.getInstance().logOut();
            }
        }
    }

    /**
     * The result is set first so it is already in place whether the screen finishes here or later
     * from runPostLoginActions.
     */
    private void completeLogin(String loginType, String phoneNumber) {
        Intent data = new Intent();
        data.putExtra("login", successCode);
        setResult(Activity.RESULT_OK, data);
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        trackLoginMethod(loginType, phoneNumber);
        if (!TextUtils.isEmpty(hookUrl)) {
            runPostLoginActions();
        } else {
            appHelper.registerIntercomUser(LoginActivity.this);
            finish();
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * Tags the customer with loginType, logs the event under a readable label and, for phone
     * logins, saves phoneNumber. An empty loginType is logged as "Shopify" with no tag; an unknown
     * non-empty type is tagged but logs no event.
     */
    private void trackLoginMethod(String loginType, String phoneNumber) {
        if (!TextUtils.isEmpty(loginType)) {
            addCustomerTag(loginType);
            switch (loginType) {
                case "login_with_facebook":
                    trackLoginEvent("Facebook");
                    break;

                case "login_with_google":
                    trackLoginEvent("Google");
                    break;

                case "login_with_phone_number":
                    trackLoginEvent("Mobile Number");
                    updateCustomerPhone(phoneNumber);
                    break;

            }
        } else {
            trackLoginEvent("Shopify");
        }
    }

    /**
     * Reads two sources. The login config observable runs on an io thread, and its object1 and
     * object2 flags and object3 integrations are applied on the main thread. A JSON string stored
     * in prefs under the integrations+login key is parsed at once for hooks. An empty or missing
     * string makes new JSONObject throw; the catch absorbs it and hookUrl stays null.
     */
    private void loadLoginConfig() {
        try {
            GetConfigHandlerNew.INSTANCE.getLoginConfig(getApplicationContext())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            applyLoginConfig((ConfigModel) o);
                        }

                        public void applyLoginConfig(ConfigModel configModel) {
                            try {
                                // The instanceof checks let a config without a Boolean in these
                                // slots keep the current defaults rather than fail the cast.
                                if (configModel.object1 != null && configModel.object1 instanceof Boolean) {
                                    showAppName = (Boolean) configModel.object1;
                                }
                                if (configModel.object2 != null && configModel.object2 instanceof Boolean) {
                                    showLoginDetails = (Boolean) configModel.object2;
                                }
                                // Hiding the login details hides both the form and the other login
                                // options. The app-name flag is then not applied, since the else
                                // branch is skipped.
                                if (!showLoginDetails) {
                                    ((LinearLayout) findViewById(R.id.layout_login_details)).setVisibility(View.GONE);
                                    ((LinearLayout) findViewById(R.id.layout_other_login_options)).setVisibility(View.GONE);
                                } else if (!showAppName) {
                                    ((TextView) findViewById(R.id.TextView_app_name)).setVisibility(View.GONE);
                                }
                                // object3 is cast to a list of IntegrationsModel; an empty list
                                // leaves integrationsContainer untouched.
                                if (configModel.object3 != null) {
                                    loginIntegrations = (ArrayList<IntegrationsModel>) configModel.object3;
                                    if (loginIntegrations != null && loginIntegrations.size() > 0) {
                                        showIntegrations();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });

            String config = prefs.getString(getString(R.string.integrations) + getString(R.string.tag_analytics_login), "");
            JSONObject configObject = new JSONObject(config);
            if (!configObject.isNull("scripts")) {
                JSONObject scripts = configObject.getJSONObject("scripts");
                if (!scripts.isNull("hooks") && scripts.getJSONArray("hooks").length() > 0) {
                    JSONArray hooksArray = scripts.getJSONArray("hooks");
                    // Each hook whose call flag is true overwrites hookUrl, so the last such
                    // hook's link wins. A hook without a call key makes getBoolean throw, which
                    // ends parsing at the catch.
                    for (int i = 0; i < hooksArray.length(); i++) {
                        JSONObject hook = hooksArray.getJSONObject(i);
                        if (hook.getBoolean("call")) {
                            hookUrl = hook.getString("link");
                        }
                    }
                }
            }
            if (!configObject.isNull("social_login")) {
                JSONObject socialLogin = configObject.getJSONObject("social_login");
                if (!socialLogin.isNull("arrangement") && socialLogin.getJSONArray("arrangement").length() > 0) {
                    JSONArray arrangement = socialLogin.getJSONArray("arrangement");
                    for (int i = 0; i < arrangement.length(); i++) {
                        JSONObject item = arrangement.getJSONObject(i);
                        if (item.getBoolean("show")) {
                            switch (item.getString("type")) {
                                case "Facebook":
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a Storefront customer update that sets only the phone, using the current customer
     * access token. An empty phoneNumber sends nothing. Success and error are both ignored, so a
     * failed update never interrupts the login.
     */
    private void updateCustomerPhone(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            Storefront.CustomerUpdateInput customerUpdateInput = new Storefront.CustomerUpdateInput();
            customerUpdateInput.setPhone(phoneNumber);
            SDKUtility.getInstance(this);
            CustomerUpdater customerUpdater = new CustomerUpdater(ClientFactory.createRepository(), SDKUtility.graphClient());
            customerUpdater.updateCustomer(SDKUtility.getCustomerAccessToken().accessToken, customerUpdateInput, new ServiceCallbacks.SuccessCallback<Storefront.Customer>() {
                @Override
                public void onSuccess(Storefront.Customer customer) {

                }

                @Override
                public void onModelError(Throwable throwable, ResponseModel responseModel) {

                }
            });

        }
    }

    /**
     * Acts only for a logged-in user whose customer SDKUtility holds. It appends tag to that
     * customer's tag list unless the list's text already contains it, then posts customer_id and
     * the joined tags. ["vip"] with "login_with_google" gives "vip, login_with_google". The
     * presence check is a substring test on the whole list's text.
     */
    private void addCustomerTag(String tag) {
        try {
            if (Utility.getInstance(LoginActivity.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                List<String> tags = SDKUtility.getCustomer().tags;
                boolean isTagExist = (!TextUtils.isEmpty(tags.toString()) && tags.toString().contains(tag));
                if (!isTagExist)
                    tags.add(tag);

                // List.toString gives "[a, b]"; removing both brackets leaves the
                // comma-and-space-separated form "a, b" that is posted.
                String updatedTags = tags.toString().replace("[", "").replace("]", "");


                JSONObject updateJsonObject = new JSONObject();
                updateJsonObject.put("customer_id", SDKUtility.getCustomer().customerId);
                updateJsonObject.put("tags", updatedTags);


                JsonPostRequest2 jsonPostRequest = new JsonPostRequest2(this, updateJsonObject, "https://scripts.vendor.example/scripts/customer-update");

                jsonPostRequest.post()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object result) {
                                handleTagResponse((String) result);
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            }

                            private void handleTagResponse(String result) {
                            }
                        });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows url in a cancelable dialog without a title. The plain WebViewClient keeps link taps
     * inside this WebView rather than handing them to another app.
     */
    private void showWebDialog(String url) {
        final Dialog dialog = new Dialog(LoginActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressBar = dialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        dialog.show();
    }

    /**
     * Posts the logged-in customer's names and email, screen "login_register", event "login" and
     * any customer_details from buildRequestParams to hookUrl. When no customer is logged in the
     * body is an empty object. The reply's actions array drives the next step.
     */
    private void runPostLoginActions() {
        try {
            JSONObject requestObject = new JSONObject();

            if (Utility.getInstance(LoginActivity.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                requestObject.put("firstName", SDKUtility.getCustomer().firstName);
                requestObject.put("lastName", SDKUtility.getCustomer().lastName);
                requestObject.put("email", SDKUtility.getCustomer().email);
                requestObject.put("screen", "login_register");
                requestObject.put("event", "login");

                JSONObject data = AppHelper.getInstance().buildRequestParams(getApplicationContext(), (AddressModel) null);
                if (data.has("customer_details")) {
                    requestObject.put("shopify_data", data.getJSONObject("customer_details"));

                }
            }


            JsonPostRequest jsonPostRequest = new JsonPostRequest(LoginActivity.this, requestObject, hookUrl);

            jsonPostRequest.execute2()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(Object result) {
                            handleActions((String) result);
                        }

                        @Override
                        public void onComplete() {

                        }

                        // A failed hook call sends message type 23 with the login screen as source
                        // and clears SDKUtility's customer.
                        @Override
                        public void onError(Throwable e) {

                            Bundle bundle = new Bundle();
                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));

                            sendMessage(23, bundle);
                            SDKUtility.getInstance(LoginActivity.this);
                            SDKUtility.setCustomer(null);
                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        }

                        // Walks the actions array in order. An error entry sends message 23,
                        // toasts its text and stops the walk. open_app, open_browser, open_in_app
                        // and open_dialog may appear together in one entry, and each present key
                        // is acted on. Only open_app finishes this screen.
                        private void handleActions(String result) {

                            try {

                                JSONObject jsonObject = new JSONObject(result);

                                if (jsonObject.has("actions")) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("actions");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        if (jsonArray.getJSONObject(i).has("error")) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));

                                            sendMessage(23, bundle);
                                            String message = jsonArray.getJSONObject(i).getString("error");
                                            showToast(message);
                                            break;

                                        }
                                        if (jsonArray.getJSONObject(i).has("open_app")) {

                                            jsonArray.getJSONObject(i).getString("open_app");

                                            // The open_app value itself is read and not used. Only
                                            // place-order and splash callers receive login=10
                                            // here, a smaller set than in handleLoginResponse.
                                            if (fromPlaceOrder) {
                                                Intent data = new Intent();
                                                data.putExtra("login", successCode);
                                                setResult(Activity.RESULT_OK, data);
                                            } else if (!TextUtils.isEmpty(sourceScreen) &&
                                                    sourceScreen.equals("Splash Screen")) {
                                                Intent data = new Intent();
                                                data.putExtra("login", successCode);
                                                setResult(Activity.RESULT_OK, data);
                                            }

                                            appHelper.registerIntercomUser(LoginActivity.this);

                                            trackLoginEvent("Shopify");
                                            finish();
                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                        }
                                        if (jsonArray.getJSONObject(i).has("open_browser")) {
                                            String link = jsonArray.getJSONObject(i).getString("open_browser");


                                            // The link opens in a Custom Tab styled with the app's
                                            // primary colour, a visible title, the back icon as
                                            // close button and a hiding URL bar.
                                            Uri myUri = Uri.parse(link);

                                            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                            builder.setToolbarColor(appConfig.getPrimaryColor());
                                            builder.setShowTitle(true);
                                            Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
                                            builder.setCloseButtonIcon(back);
                                            builder.enableUrlBarHiding();
                                            androidx.browser.customtabs.CustomTabsIntent an = builder.build();
                                            an.launchUrl(LoginActivity.this, myUri);
                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                        }
                                        if (jsonArray.getJSONObject(i).has("open_in_app")) {
                                            String myUrl = jsonArray.getJSONObject(i).getString("open_in_app");
                                            // title is read with getString, so an entry without it
                                            // throws. That exception skips the inner try and
                                            // reaches the outer catch, which clears the stored
                                            // customer.
                                            String title = jsonArray.getJSONObject(i).getString("title");
                                            AppHelper appHelper = new AppHelper();

                                            JSONObject jsonObject1 = new JSONObject();
                                            try {
                                                if (!TextUtils.isEmpty(title)) {
                                                    jsonObject1.put("feature_name", title);
                                                } else {
                                                    jsonObject1.put("feature_name", "");
                                                }
                                                // Container "4" with webview_url inside
                                                // elements_json opens the link inside the app's own
                                                // container screen.
                                                jsonObject1.put("container_id", "4");
                                                jsonObject1.put("app_details", appHelper.buildAppDetails(LoginActivity.this));

                                                JSONObject innerObject = new JSONObject();
                                                innerObject.put("webview_url", myUrl);
                                                jsonObject1.put("elements_json", innerObject);
                                                Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                                                intent.putExtra("feature_details", jsonObject1.toString());
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (jsonArray.getJSONObject(i).has("open_dialog")) {
                                            String myUrl = jsonArray.getJSONObject(i).getString("open_dialog");
                                            // Posted to the UI thread because the dialog must be
                                            // created there.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showWebDialog(myUrl);
                                                }
                                            });
                                        }
                                    }
                                }


                            } catch (Exception e) {
                                // Any parse or action failure clears SDKUtility's customer.
                                SDKUtility.getInstance(LoginActivity.this);
                                SDKUtility.setCustomer(null);
                            }

                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds integrationsContainer from loginIntegrations. Each "webview" entry gets a WebView
     * with the AndroidBridge object tied to its own URL's host, popup support and DOM storage. The
     * entry is added only when its position is "above_app_name"; other types and positions add
     * nothing.
     */
    public void showIntegrations() {
        integrationsContainer.removeAllViews();

        try {
            for (int i = 0; i < loginIntegrations.size(); i++) {
                View view = null;
                IntegrationsModel integrationsModel = loginIntegrations.get(i);
                switch (integrationsModel.getType()) {
                    case "webview":
                        view = getLayoutInflater().inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
                        // The bridge is tied to the host of this integration's URL, so
                        // customerData acts only while this view shows a page on that host.
                        webView.addJavascriptInterface(new LoginJsBridge(LoginActivity.this, webView, integrationsModel.getValue()), "AndroidBridge");
                        webView.setWebViewClient(new LoginWebViewClient());
                        webView.setWebChromeClient(new PopupChromeClient());
                        webView.getSettings().setUserAgentString(userAgent);
                        WebSettings webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webSettings.setSupportMultipleWindows(true);
                        webView.getSettings().setDomStorageEnabled(true);
                        String version = "";
                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            version = integrationsModel.getVersion();
                        }
                        String data = "";
                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            // Cached HTML is looked up under "cart_webviews" + integration id +
                            // version: id 42 with version "2" reads key cart_webviews422. With no
                            // id, or no cached value, the URL is fetched. Cached HTML is loaded
                            // with the integration URL as base so relative links resolve against
                            // it.
                            data = prefs.getString("cart_webviews" + integrationsModel.getIntegration_id() + version, "");
                        }

                        if (TextUtils.isEmpty(data)) {
                            webView.loadUrl(integrationsModel.getValue());
                        } else {
                            webView.loadDataWithBaseURL(integrationsModel.getValue(), data, "text/html; charset=UTF-8", null, null);
                        }
                        ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                        JSONObject userData = new JSONObject();
                        if (observerModelArrayList != null) {
                            int count = observerModelArrayList.size();

                        }

                        // The inflated view is stored on the model so the entry keeps a reference
                        // to the view built for it.
                        integrationsModel.setDetailsObject(view);
                        // This client replaces the LoginWebViewClient set above. Navigation
                        // therefore stays inside this WebView, and the spinner is hidden and the
                        // view shown when a page finishes.
                        webView.setWebViewClient(new WebViewClient() {

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return false;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                    default:
                        break;
                }


                if (view != null) {

                    // getPosition is compared ignoring case; only "above_app_name" places the view
                    // in the container and makes the container visible.
                    if (integrationsModel.getPosition().equalsIgnoreCase("above_app_name")) {
                        view.setTag(integrationsModel);
                        integrationsContainer.setVisibility(View.VISIBLE);
                        integrationsContainer.addView(view);
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Builds a signed login token from multipassData and logs in with TokenLoginTask. A created_at
     * timestamp is added in ISO form with a numeric zone offset, formatted in the English locale
     * so the digits stay ASCII whatever the device language.
     */
    public void loginWithMultipass(JSONObject multipassData, boolean isLoginWithPhoneNumber, String loginType) {
        try {
            multipassData.put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date()));
            String s = prefs.getString("m-p-sct_ky", "");
            // SHA-256 of the stored "m-p-sct_ky" value always yields 32 bytes; the first 16 become
            // the encryption key and the last 16 the signing key.
            byte[] secretbytes = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            secretbytes.toString().length();
            byte[] encryptionKey = Arrays.copyOfRange(secretbytes, 0, 16);
            byte[] signKey = Arrays.copyOfRange(secretbytes, 16, 32);
            byte[] ciphertext = appHelper.encryptPayload(multipassData, encryptionKey);
            byte[] signature = appHelper.hmacSha256(signKey, ciphertext);
            // The token is the ciphertext followed directly by its HMAC. An 48-byte ciphertext
            // with a 32-byte signature gives 80 bytes.
            byte[] result = new byte[ciphertext.length + signature.length];
            System.arraycopy(ciphertext, 0, result, 0, ciphertext.length);
            System.arraycopy(signature, 0, result, ciphertext.length, signature.length);
            // URL-safe Base64 with no padding or line breaks keeps the token in one line: those 80
            // bytes become 26 full groups plus one partial group, 104 + 3 = 107 characters.
            byte[] finalResult = Base64.encode(result, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

            String encode = new String(finalResult);
            TokenLoginTask tokenLoginTask = new TokenLoginTask(getApplicationContext(), encode, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    // Only place-order and splash callers get RESULT_OK with login=10 from this
                    // route.
                    if (fromPlaceOrder) {
                        Intent data = new Intent();
                        data.putExtra("login", successCode);
                        setResult(Activity.RESULT_OK, data);
                    } else if (!TextUtils.isEmpty(sourceScreen) &&
                            sourceScreen.equals("Splash Screen")) {
                        Intent data = new Intent();
                        data.putExtra("login", successCode);
                        setResult(Activity.RESULT_OK, data);
                    }
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                        bottomSheetDialog.dismiss();
                    }
                    appHelper.registerIntercomUser(LoginActivity.this);
                    try {
                        // phone_number is present only for the phone flows, so social logins skip
                        // the phone update.
                        if (multipassData.has("phone_number")) {
                            updateCustomerPhone(multipassData.getString("phone_number"));
                        }
                        if (!TextUtils.isEmpty(loginType)) {
                            addCustomerTag(loginType);
                            switch (loginType) {
                                case "login_with_facebook":
                                    trackLoginEvent("Facebook");
                                    break;

                                case "login_with_google":
                                    trackLoginEvent("Google");
                                    break;

                                case "login_with_phone_number":
                                    trackLoginEvent("Mobile Number");
                                    break;
                            }

                        } else {
                            trackLoginEvent("Shopify");
                        }


                    } catch (Exception e) {

                    }
                    // Phone logins open the edit-profile container with code 180 when StoreHelper
                    // reports no logged-in customer. This screen still finishes right after, so
                    // that result is not read here.
                    if (isLoginWithPhoneNumber) {
                        try {

                            if (!StoreHelper.INSTANCE.isCustomerLoggedIn(LoginActivity.this)) {
                                JSONObject featureDetails = new JSONObject();
                                featureDetails.put("feature_name", getString(R.string.edit_profile));
                                featureDetails.put("container_id", "edit_profile_info");
                                Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                                intent.putExtra("feature_details", featureDetails.toString());
                                startActivityForResult(intent, 180);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            }
                        } catch (Exception e) {

                        }
                    }
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                }

                @Override
                public void onTaskFailed(Object result) {
                    // Only INVALID_MULTIPASS_REQUEST shows the server's message; other failures,
                    // or a null result, leave the screen with no message.
                    if (result != null) {
                        ResponseModel responseModel = (ResponseModel) result;
                        if (!TextUtils.isEmpty(responseModel.getResponseCodeString()) && responseModel.getResponseCodeString().equalsIgnoreCase("INVALID_MULTIPASS_REQUEST")) {
                            showConfirmDialog(responseModel.getResponse(), false, null);
                        }
                    }
                }
            });
            tokenLoginTask.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Signs out of Firebase and of the Google client before opening the chooser, so the previous
     * account is not reused silently. The shared progress dialog stays up until onActivityResult
     * handles code 9001.
     */
    private void startGoogleSignIn() {
        if (connectivity.isConnected()) {
            if (progressDialog == null) {
                progressDialog = StoreHelper.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            firebaseAuth.signOut();
            com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient);
            startActivityForResult(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 9001);
        } else {
            showToast(getString(R.string.check_internet));
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase sign-in. The user's name and email then go
     * either to loadCustomerThenLogin or to loginWithMultipass, chosen the same way as in the
     * Facebook listener; a null user goes to onSocialLoginFailed.
     */
    private void authenticateWithGoogle(GoogleSignInAccount account) {
        try {
            com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(account.getIdToken(), null);
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                @Override
                public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                    try {
                        FirebaseUser user = task.getResult().getUser();
                        if (user != null) {
                            if (TextUtils.isEmpty(prefs.getString("m-p-sct_ky", ""))) {
                                String name = user.getDisplayName();
                                String firstName;
                                String lastName;
                                if (!TextUtils.isEmpty(name)) {
                                    String[] chunks = name.split(" ");
                                    firstName = chunks[0];
                                    lastName = chunks.length > 1 ? chunks[1] : "";
                                } else {
                                    firstName = "";
                                    lastName = "";
                                }
                                String id = user.getUid();
                                String userEmail = user.getEmail();
                                // Firebase's email is preferred; the Google account's email is
                                // used only when Firebase reports none.
                                String resolvedEmail = TextUtils.isEmpty(userEmail) ? account.getEmail() : userEmail;
                                pendingCustomer = new CustomerModel(id, null, firstName, lastName, resolvedEmail, null, null, null, null);
                                loadCustomerThenLogin(pendingCustomer, "login_with_google", "");
                            } else {
                                String userEmail = user.getEmail();
                                String resolvedEmail = TextUtils.isEmpty(userEmail) ? account.getEmail() : userEmail;
                                JSONObject multipassData = new JSONObject();
                                multipassData.put("email", resolvedEmail);
                                String name = user.getDisplayName();
                                if (!TextUtils.isEmpty(name)) {
                                    String[] chunks = name.split(" ");
                                    multipassData.put("first_name", chunks[0]);
                                    if (chunks.length > 1) {
                                        multipassData.put("last_name", chunks[1]);
                                    }
                                }
                                loginWithMultipass(multipassData, false, "login_with_google");
                            }
                        } else {
                            onSocialLoginFailed();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Posts {"query": query} to the customer-search script with the shared progress dialog shown.
     * The callback gets "exits" when appConfig.getCustomerData finds a customer in the reply,
     * "create" when it returns null, and onTaskFailed("") on a parse or network error.
     */
    private void searchCustomer(String query, TaskCallback callback) {
        try {
            if (progressDialog == null) {
                progressDialog = StoreHelper.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            JSONObject searchObject = new JSONObject();
            searchObject.put("query", query);
            new JsonPostRequest2(this, searchObject, "https://scripts.vendor.example/scripts/customer-search").post()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(Object result) {
                            handleSearchResponse((String) result);
                        }

                        public void handleSearchResponse(String result) {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (appConfig.getCustomerData(result) != null) {
                                    callback.onTaskCompleted("exits");
                                } else {
                                    callback.onTaskCompleted("create");
                                }
                            } catch (Exception e) {
                                callback.onTaskFailed("");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                callback.onTaskFailed("");
                            } catch (Exception ex) {
                                callback.onTaskFailed("");
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * GETs the backend's social-login endpoint with the app key, the encoded email and
     * check_and_return_user=1. Uri.encode escapes reserved characters, so "+" becomes %2B and "@"
     * becomes %40. The raw reply string is passed to callback.onTaskCompleted; errors call
     * onTaskFailed("").
     */
    private void requestSocialLogin(String email, TaskCallback callback) {
        try {
            if (progressDialog == null) {
                progressDialog = StoreHelper.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            String url = appConfig.getApiBaseUrl(this) + "social-login?app_key=" + AppConfig.clientInfo.getApp_key()
                    + "&email=" + Uri.encode(email) + "&check_and_return_user=1";
            new StringGetRequest(url, this).fetchString()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(Object result) {
                            handleSocialLoginResponse((String) result);
                        }

                        public void handleSocialLoginResponse(String result) {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                callback.onTaskCompleted(result);
                            } catch (Exception e) {
                                callback.onTaskFailed("");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                callback.onTaskFailed("");
                            } catch (Exception ex) {
                                callback.onTaskFailed("");
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        }
                    });
        } catch (Exception e) {
        }
    }


    /**
     * Lets integration pages open new windows by showing each one in a full-size WebView inside a
     * dialog, with the same settings as the page that opened it.
     */
    class PopupChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            // Each new window replaces the popupWebView and popupDialog fields, so only the latest
            // popup is tracked.
            popupWebView = new WebView(LoginActivity.this);
            popupWebView.setVerticalScrollBarEnabled(false);
            popupWebView.setHorizontalScrollBarEnabled(false);
            popupWebView.setWebViewClient(new LoginWebViewClient());
            popupWebView.getSettings().setSavePassword(false);
            popupWebView.getSettings().setUserAgentString(userAgent);
            WebSettings webSettings = popupWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setDomStorageEnabled(true);
            // The popup's bridge is tied to the opener page's host, so a popup that navigates to
            // another host cannot trigger customerData.
            LoginJsBridge javascriptInterface = new LoginJsBridge(LoginActivity.this, popupWebView, view.getUrl());
            popupWebView.addJavascriptInterface(javascriptInterface, "AndroidBridge");
            popupWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            popupDialog = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
            popupDialog.setTitle("");
            popupDialog.setView(popupWebView);
            popupDialog.show();
            // Clears the flags that keep the dialog window from taking focus and from showing the
            // soft keyboard, so the popup's text fields can be typed into.
            popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // The WebView API expects the new view in the transport object and the message sent
            // back; returning true tells it a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Each cleanup step has its own try, so a popup that is already destroyed or dismissed
         * does not stop the other step.
         */
        @Override
        public void onCloseWindow(WebView window) {
            Logger.debugLegacy("onCloseWindow", "called");
            try {
                popupWebView.destroy();
            } catch (Exception e) {
            }
            try {
                popupDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Object exposed to page JavaScript as AndroidBridge. customerData acts only while the bridged
     * WebView is showing a page on the host this instance was created for.
     */
    public class LoginJsBridge extends co.belvirex.app.id_voggBfQKf3.features.JsBridge {
        private Context context2;
        private WebView bridgedView;
        private String allowedHost;

        public LoginJsBridge(Context ctx) {
            super(ctx);
            this.context2 = ctx;

        }

        /**
         * allowedHost is only the host part of allowedUrl. A null URL leaves it null, which makes
         * isFromAllowedHost always return false.
         */
        LoginJsBridge(Context ctx, WebView bridgedView, String allowedUrl) {
            this(ctx);
            this.bridgedView = bridgedView;
            this.allowedHost = allowedUrl == null ? null : Uri.parse(allowedUrl).getHost();
        }

        /**
         * Compares the host of the page now loaded in bridgedView with allowedHost, ignoring case,
         * and returns false when either is unknown. It reads getUrl, so it is called inside
         * customerData's Runnable on the UI thread.
         */
        private boolean isFromAllowedHost() {
            if (bridgedView == null || TextUtils.isEmpty(allowedHost)) {
                return false;
            }
            String currentUrl = bridgedView.getUrl();
            String currentHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
            return currentHost != null && currentHost.equalsIgnoreCase(allowedHost);
        }

        /**
         * Expects JSON such as {"customer":{"email":...,"name":"Ann Lee"}}; the name splits into
         * first Ann and last Lee. Parsing runs on the bridge's calling thread. The host check, the
         * multipass login with an empty login type (logged as "Shopify") and closing the popup run
         * on the UI thread. Input without customer or email is ignored.
         */
        @JavascriptInterface
        public void customerData(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {


            try {

                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("customer")) {
                    JSONObject customer = jsonObject.getJSONObject("customer");
                    if (customer.has("email")) {
                        String email = customer.getString("email");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!isFromAllowedHost()) {
                                        return;
                                    }
                                    JSONObject multipassData = new JSONObject();
                                    multipassData.put("email", email);
                                    if (customer.has("name")) {
                                        String[] chunks = customer.getString("name").split(" ");
                                        multipassData.put("first_name", chunks[0]);
                                        if (chunks.length > 1) {
                                            multipassData.put("last_name", chunks[1]);
                                        }
                                    }
                                    loginWithMultipass(multipassData, false, "");
                                    if (popupDialog != null && popupDialog.isShowing()) {
                                        popupDialog.dismiss();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Every branch returns false, so each navigation stays inside the same WebView, including the
     * listed sign-in hosts and URLs without a host.
     */
    private class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host == null) {
                return false;
            }
            if (host.contains("m.facebook.com")
                    || host.contains("facebook.co") || host.contains("google.co")
                    || host.contains("www.facebook.com") || host.contains(".google.com")
                    || host.contains(".google")
                    || host.contains("accounts.google.com/signin/oauth/consent")
                    || host.contains("accounts.youtube.com") || host.contains("accounts.google.com")
                    || host.contains("accounts.google.co.in") || host.contains("www.accounts.google.com")
                    || host.contains("oauth.googleusercontent.com") || host.contains("content.googleapis.com")
                    || host.contains("ssl.gstatic.com"))
                return false;

            return false;

        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
            Logger.debugLegacy("onReceivedSslError", "onReceivedSslError");
        }
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

}
