/*
 * Hosts the store's checkout web page in a WebView and ties it to the app's cart, customer and
 * analytics state. onCreateView builds optional query parameters from preferences and reads the
 * fragment arguments. It then either loads a configured URL directly or asks the host activity,
 * through a Messenger and message 16, for the checkout URL, callback URLs and config; replies come
 * back through CheckoutMessageHandler into handleServiceResponse. The WebViewClient watches each
 * page load with a 20-second timeout and an error view with retry. CheckoutJsBridge, exposed to
 * page script as AndroidBridge, reports email, analytics, cart edits, order success and
 * navigation, and the result always returns to the activity through setResult before it finishes.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppUtils;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.JsBridge;
import co.belvirex.app.store.view.ErrorSpan;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.service.model.BillingAddress;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartDiscount;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.model.LineItem;
import ecommerce.privaza.shopify.service.model.PaymentModel;
import ecommerce.plobalapps.shopify.checkout.CustomerDisassociate;
import ecommerce.plobalapps.shopify.checkout.EmailUpdate;
import ecommerce.plobalapps.shopify.checkout.LineItemsReplace;
import ecommerce.plobalapps.shopify.checkout.NodeCheckoutQuery;
import ecommerce.privaza.shopify.cart3.CheckoutStatusPoller;
import ecommerce.plobalapps.shopify.cart3.JsonObjectPostRequest;
import ecommerce.privaza.shopify.account.CustomerAssociateMutations;
import ecommerce.privaza.shopify.account.ShippingAddressMutations;
import ecommerce.privaza.shopify.products.fetch.VariantFetcher;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.privaza.shopify.service.query.CheckoutQueryFields2;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.ShopPayUriBuilder;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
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
import privaza.android.baselib.model.GiftCard;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WebCheckoutFragment extends BaseUpdateFragment implements View.OnClickListener {

    /**
     * Bottom sheet for entering a gift or discount code; showOffersDialog creates a new one each
     * time, and openDialogueGiftDiscount checks it to avoid stacking a second sheet over one
     * already showing.
     */
    BottomSheetDialog offersDialog;
    private View webViewLayout;
    private View errorView;
    private WebView webView;
    private DotProgressBar progressBar;
    /**
     * Substrings that mark a page as a payment callback; isCallbackUrl matches by contains.
     * setupUI starts it empty, and the activity's reply to the call_back request replaces the
     * whole list.
     */
    private ArrayList<String> callbackUrls;
    private JSONObject featureDetails;
    /**
     * Set from the config reply's checkout_backpress key; when false, updateBackNavigation removes
     * the toolbar navigation icon and swallows the hardware back key.
     */
    private boolean allowBackPress = true;
    /**
     * Cleared on the first connected onPageFinished that has paymentOptions, so the
     * on_web_page_load observer actions run once per fragment and not on every later navigation.
     */
    private boolean initialLoad = true;
    private boolean fromBuyNow = false;
    private Messenger messenger;
    /**
     * Both values come from the checkout config in setupToolbar and only take effect once that
     * asynchronous fetch has delivered; until then the loader is hidden by progress and the
     * threshold is 60.
     */
    private boolean hideLoaderOnWebview = true;
    /**
     * The WebChromeClient reveals the page when progress is strictly greater than this value, so
     * with 60 a report of 61 reveals it and a report of 60 does not.
     */
    private int progressThreshold = 60;
    private String paymentType;
    private float paymentAmount;
    /**
     * Passed back unchanged by finishWithResult; onCreateView replaces a missing or empty argument
     * with "0".
     */
    private String orderId;
    private String paymentId;
    /**
     * Created by checkForUpdate and cleared in onDestroy so the delayed connectivity check cannot
     * fire after the fragment is gone.
     */
    private Handler pollHandler;
    private Runnable pollRunnable;
    /**
     * Set by successV1 before it hands over to success; the delayed finish scheduled for a
     * callback URL checks it so the bridge's order result is not overwritten by a plain URL
     * result.
     */
    boolean paymentDone = false;
    /**
     * Last URL this fragment itself loaded; the retry button, the offline error views and the
     * after-login reload use it as the page to load again.
     */
    String currentUrl = "";
    /**
     * Holds "N/A" until the Firebase Installations id arrives; handleServiceResponse appends
     * whatever value it holds at that moment to the checkout URL.
     */
    private String userPseudoId = "N/A";
    private PaymentOptionsModel paymentOptions;
    private ArrayList<IntegrationsModel> integrations;
    private String pendingUrl;
    /**
     * Checkout URL that resolveAccountRedirect returns when the page navigates to the shop's
     * account page; it is only set on the POST branch of handleServiceResponse, and while null the
     * redirect check sees an empty value and does nothing.
     */
    private String accountRedirectUrl;
    /**
     * Last email the page reported for a guest, compared case-insensitively so a guest login is
     * tracked only when the email first appears or changes.
     */
    private String guestEmail = "";
    /**
     * Query string such as "a=1&b=x+y" built from preferences; stays null when nothing is enabled,
     * and both URL builders then leave the URL untouched.
     */
    private String checkoutParams;
    /**
     * Becomes true once the checkout has been associated with the signed-in customer's token; the
     * retry button uses it to choose between associating first and simply reloading with the token
     * header.
     */
    private boolean customerTokenApplied = false;
    SDKUtility sdkUtility;
    Utility utility;
    /**
     * True while the after-login association is running; onPageCommitVisible then leaves the
     * progress bar up and the WebView hidden so the page shown before the update does not flash.
     */
    boolean isRefreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The installation id is fetched asynchronously, and only a successful result replaces the
        // "N/A" default.
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(token -> setUserPseudoId(token));
        utility = Utility.getInstance(activity);
        CrashReporter.logToCrashlytics("OPayPg-onCreateView");
        trackScreenView();
        webViewLayout = inflater.inflate(R.layout.webview_1_layout, container, false);
        setHasOptionsMenu(true);
        sdkUtility = SDKUtility.getInstance(activity);
        // The Messenger wraps CheckoutMessageHandler and is sent as the reply address with every
        // request, so the activity's answers arrive on this fragment's handler.
        messenger = new Messenger(new CheckoutMessageHandler());
        // setupUI must run before the loading code below, because it looks up webView, progressBar
        // and errorView and installs the clients that react to the first load.
        setupUI();
        Bundle bundle = getArguments();

        /* ---------------- Checkout URL Params Builder---------------- */
        try {
            // The preference holds a JSON array of objects with key, value and enabled. For
            // [{"key":"a","value":"x y","enabled":true},{"key":"b","value":"1","enabled":false}]
            // the result is "a=x+y"; only values are URL-encoded and keys are used as written.
            // Entries without enabled are skipped, and a parse error ends the loop silently,
            // keeping whatever was built from the earlier entries.
            String checkoutUrlParams = prefs.getString("checkout_url_param", "");
            if (!TextUtils.isEmpty(checkoutUrlParams)) {
                JSONArray paramJsonArray = new JSONArray(checkoutUrlParams);
                for (int i = 0; i < paramJsonArray.length(); i++) {
                    JSONObject paramJsonObject = paramJsonArray.getJSONObject(i);
                    if (paramJsonObject.has("enabled") && paramJsonObject.getBoolean("enabled")) {
                        String key = paramJsonObject.getString("key");
                        String value = paramJsonObject.getString("value");
                        if (TextUtils.isEmpty(checkoutParams)) {
                            checkoutParams = key + "=" + URLEncoder.encode(value, "utf-8");
                        } else {
                            checkoutParams += ("&" + (key + "=" + URLEncoder.encode(value, "utf-8")));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }


        // The buy-now flag travels through every request and result so the caller can tell a
        // direct purchase from a cart checkout.
        if (bundle != null && bundle.containsKey(activity.getString(R.string.tag_is_from_buy_now))) {
            fromBuyNow = bundle.getBoolean(activity.getString(R.string.tag_is_from_buy_now), false);
        }
        Logger.debug("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(fromBuyNow));

        // paymentOptions may stay null here; onPageFinished and handleServiceResponse check for
        // null before using it, and success can later replace it.
        if (bundle != null && bundle.containsKey(activity.getString(R.string.tag_payment_model))) {
            paymentOptions = bundle
                    .getParcelable(activity.getString(R.string.tag_payment_model));

            Logger.debug("payment_model", "Mode " + paymentOptions.getName());
        } else {
            Logger.debug("payment_model", "Mode Not Received");
        }

        try {
            // Asks the activity for the config JSON; the reply sets allowBackPress.
            Bundle configBundle = new Bundle();
            configBundle.putString("ID", activity.getString(R.string.config));
            sendMessageToActivity(16, configBundle);

            String loadUrl;


            // With no arguments bundle this dereference throws, the catch below reports it, and no
            // page is loaded.
            String featureDetailString = bundle.getString("feature_details");
            if (bundle.containsKey("TYPE")) {
                paymentType = bundle.getString("TYPE");
            }
            paymentAmount = bundle.getFloat("payment_amount", 0);
            orderId = bundle.getString("orderId");
            if (TextUtils.isEmpty(orderId)) {
                orderId = "0";
            }
            // Starts the asynchronous checkout-config fetch; a page can finish loading before
            // integrations and the loader settings from that config are known.
            setupToolbar();


            // A webview_url inside elements_json means the page is loaded directly from the
            // feature details; without it the URL is requested from the activity instead.
            featureDetails = new JSONObject(featureDetailString);
            if (featureDetails.has("elements_json")) {
                JSONObject jsonObject = featureDetails.getJSONObject("elements_json");
                if (jsonObject.has("webview_url")) {
                    loadUrl = jsonObject.getString("webview_url");

                    /* ----------- Checkout URL otpional API Query Params----------*/
                    if (!TextUtils.isEmpty(checkoutParams)) {
                        // The separator depends on whether the URL already has a query: a URL
                        // ending "?y=1" gets "&a=1", and one without a query gets "?a=1".
                        if (loadUrl.contains("?")) {
                            loadUrl += "&" + checkoutParams;
                        } else {
                            loadUrl += "?" + checkoutParams;
                        }
                    }

                    // When the feature carries a param object, its entries are joined unencoded
                    // into a form body and sent by POST. For {"a":1,"b":"z"} the body is
                    // "a=1&b=z", in whatever order JSONObject returns the keys.
                    if (jsonObject.has(activity.getString(R.string.param))) {
                        String queryParam = jsonObject.getString(getString(R.string.param));
                        JSONObject jsonObjectParams = new JSONObject(queryParam);
                        Iterator<String> allKeys = jsonObjectParams.keys();
                        String bodyParam = "";
                        while (allKeys.hasNext()) {
                            String key = allKeys.next();
                            Object value = jsonObjectParams.get(key);
                            if (!TextUtils.isEmpty(bodyParam)) {
                                bodyParam = bodyParam + "&" + key + "=" + (value);
                            } else {
                                bodyParam = bodyParam + key + "=" + (value);
                            }
                        }
                        webView.postUrl(loadUrl, EncodingUtils.getBytes(bodyParam, "BASE64"));
                        currentUrl = loadUrl;
                    } else {

                        // Without params the page is fetched by GET, adding the customer access
                        // token header only when a customer is logged in and holds a non-empty
                        // token.
                        Utility utility = Utility.getInstance(activity.getApplicationContext());
                        Map<String, String> headers = new HashMap<>();
                        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null && !TextUtils.isEmpty(SDKUtility.getCustomer().accessToken.token)) {
                            headers.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().accessToken.token);
                        }
                        if (headers.size() > 0) {
                            webView.loadUrl(loadUrl, headers);
                            currentUrl = loadUrl;
                        } else {
                            webView.loadUrl(loadUrl);
                            currentUrl = loadUrl;
                        }
                    }
                } else {
                    // With elements_json but no webview_url, the activity is asked for the
                    // checkout URL, passing the buy-now flag so it can pick the matching checkout;
                    // the reply is handled in handleServiceResponse.
                    Bundle urlbundle = new Bundle();
                    urlbundle.putString("ID", activity.getString(R.string.get_url));
                    urlbundle.putBoolean(activity.getString(R.string.tag_is_from_buy_now), fromBuyNow);
                    sendMessageToActivity(16, urlbundle);
                }
            } else {
                // Same request as above for feature details that have no elements_json at all.
                Bundle urlbundle = new Bundle();
                urlbundle.putString("ID", activity.getString(R.string.get_url));
                urlbundle.putBoolean(activity.getString(R.string.tag_is_from_buy_now), fromBuyNow);
                sendMessageToActivity(16, urlbundle);
            }
            // Callback URLs are requested on every path, so isCallbackUrl works however the page
            // was loaded.
            Bundle calbackbundle = new Bundle();
            calbackbundle.putString("ID", activity.getString(R.string.call_back));
            sendMessageToActivity(16, calbackbundle);

            // A 3d-secure payment with extra_details starts status polling and shows the WebView
            // at once, with the progress bar raised above it.
            if (!TextUtils.isEmpty(paymentType)) {
                if (paymentType.equals("3d-secure")) {
                    if (bundle.containsKey("extra_details")) {
                        PaymentModel paymentModel = bundle.getParcelable("extra_details");
                        runThreeDSecure(paymentModel);
                        webView.setVisibility(View.VISIBLE);
                        progressBar.bringToFront();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in argument parsing or loading is reported through CrashReportTask and
            // leaves the fragment showing whatever was reached.
            CrashReportTask newCrashReportTask = new CrashReportTask(activity, e, ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName());
            newCrashReportTask.execute();
        }

        // Starts the delayed connectivity check even when loading failed above.
        checkForUpdate();
        return webViewLayout;
    }


    private void setUserPseudoId(String pseudoId) {
        this.userPseudoId = pseudoId;
    }

    private void setupToolbar() {
        // Fetches the checkout config on the io scheduler and handles it on the main thread, where
        // the loader fields it changes are read by the WebView callbacks. Errors and completion
        // are ignored, so a failed fetch leaves the defaults in place.
        GetConfigHandlerNew.INSTANCE.getCheckoutConfig(activity.getApplicationContext()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new Observer<ConfigModel>() {
            @Override
            public void onNext(@NonNull ConfigModel configModel) {
                handleConfig(configModel);
            }

            public void handleConfig(ConfigModel configModel) {
                if (configModel != null) {
                    if (configModel.object1 != null) {
                        // object1 is cast to a list of IntegrationsModel; only integrations with
                        // at least one observer are kept, and integrations stays null when none
                        // qualify.
                        ArrayList<IntegrationsModel> integrationsModelArrayList = (ArrayList<IntegrationsModel>) configModel.object1;
                        for (int i = 0; i < integrationsModelArrayList.size(); i++) {
                            IntegrationsModel integrationsModel = integrationsModelArrayList.get(i);
                            ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                if (integrations == null) {
                                    integrations = new ArrayList<>();
                                }
                                integrations.add(integrationsModel);
                            }
                        }
                    }


                    // object2 must be a JSONObject; each key is optional, and a bad value stops
                    // reading the rest without touching fields already set.
                    if (configModel.object2 != null && configModel.object2 instanceof JSONObject) {
                        try {
                            JSONObject configJson = ((JSONObject) configModel.object2);
                            if (configJson.has("hide_loader_on_webview")) {
                                hideLoaderOnWebview = configJson.getBoolean("hide_loader_on_webview");

                            }

                            if (configJson.has("estimated_progress")) {
                                progressThreshold = configJson.getInt("estimated_progress");
                            }


                        } catch (Exception e) {

                        }
                    }


                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {

            }
        });
    }


    /**
     * Sends one screen-view analytics event naming the web checkout screen and the platform;
     * failures are reported through CrashReportTask instead of interrupting view creation.
     */
    private void trackScreenView() {
        try {

            JSONObject eventJson = new JSONObject();
            String screenName = activity.getString(R.string.tag_analytics_webview_checkout);
            eventJson.put(activity.getString(R.string.tag_analytics_feature_name), screenName);
            eventJson.put(activity.getString(R.string.tag_analytics_action), activity.getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macroMap = new HashMap<>();
            macroMap.put(activity.getString(R.string.tag_analytics_macro_platform), activity
                    .getString(R.string.tag_analytics_macro_value_platform));
            sessionManager.trackScreen(macroMap, eventJson);
        } catch (Exception e) {
            CrashReportTask newCrashReportTask = new CrashReportTask(activity, e, AppConfig.clientInfo.getApp_id(), "", activity.getClass().getSimpleName());
            newCrashReportTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back-key blocking is reapplied on every resume because the key listener lives on the
        // fragment's current view and the config reply may have arrived before that view existed.
        updateBackNavigation();
        CrashReporter.logToCrashlytics("OPayPg-onResume");
    }

    /**
     * The host must be a BaseActivity for the cast to succeed; a null activity drops the request
     * silently. Replies come back through messenger with the same id.
     */
    public void sendMessageToActivity(int id, Bundle data) {
        if (activity != null) {
            ((BaseActivity) activity).sendMessageTo(id, data, messenger);
        }
    }

    /**
     * Handles message 23, which the logout bridge call sends: notifies listeners through the
     * user_update_broadcast intent and then removes the customer from the checkout via
     * refreshCheckout.
     */
    private void handleUserUpdate(Message message) {
        Intent userUpdateIntent = new Intent("user_update_broadcast");
        activity.sendBroadcast(userUpdateIntent);
        refreshCheckout();
    }

    /**
     * Ignores replies that arrive after the fragment is detached or with REQUEST_STATUS false. The
     * ID string chooses the branch: get_url loads the checkout, call_back stores the callback
     * list, and config reads the back-press setting.
     */
    private void handleServiceResponse(Message message) {
        try {
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                if (status) {
                    String tag = bundle.getString("ID");
                    if (tag.equalsIgnoreCase(activity.getString(R.string.get_url))) {
                        SDKUtility sdkUtility = SDKUtility.getInstance(activity);
                        Utility utility = Utility.getInstance(activity);
                        String url = bundle.getString("TAG");
                        // For Shop Pay the URL from the activity is replaced by one built from the
                        // current checkout, the SDK key and the local discount.
                        if (paymentOptions != null && paymentOptions.getId().equals("shop_pay")) {
                            url = ShopPayUriBuilder.buildShopPayURI(sdkUtility.getCheckoutNew(), utility.get_Sdk_api_key(), sdkUtility.getLocalDiscount()).toString();
                        }

                        /* ----------- Checkout URL otpional API Query Params----------*/
                        if (!TextUtils.isEmpty(checkoutParams)) {
                            if (url.contains("?")) {
                                url += "&" + checkoutParams;
                            } else {
                                url += "?" + checkoutParams;
                            }
                        }

                        /*----------- Checkout URL with User Pseudo ID----------*/

                        String urlWithUserId = url + "&user_pseudo_id=" + userPseudoId;

                        // When the reply carries params, they become an unencoded form body POSTed
                        // to the reply's URL, and urlWithUserId is kept as accountRedirectUrl so a
                        // later visit to the account page leads back to checkout.
                        if (bundle.containsKey(getString(R.string.param))) {
                            String queryParam = bundle.getString(activity.getString(R.string.param));
                            JSONObject jsonObjectParams = new JSONObject(queryParam);
                            Iterator<String> allKeys = jsonObjectParams.keys();
                            String bodyParam = "";
                            while (allKeys.hasNext()) {
                                String key = allKeys.next();
                                Object value = jsonObjectParams.get(key);
                                if (!TextUtils.isEmpty(bodyParam)) {
                                    bodyParam = bodyParam + "&" + key + "=" + (value);
                                } else {
                                    bodyParam = bodyParam + key + "=" + (value);
                                }
                            }
                            String orderUrl = bundle.getString("URL");
                            pendingUrl = orderUrl;
                            accountRedirectUrl = urlWithUserId;
                            webView.postUrl(orderUrl, EncodingUtils.getBytes(bodyParam, "BASE64"));
                        } else {

                            // Without params, urlWithUserId is loaded by GET with the customer
                            // token header when logged in, and recorded in currentUrl for retries.
                            Utility utility2 = Utility.getInstance(activity.getApplicationContext());
                            String orderUrl = utility2.getCustomerAccountSettings();
                            Map<String, String> headers = new HashMap<>();
                            if (utility2.IsUserLoggedIn() && SDKUtility.getCustomer() != null && !TextUtils.isEmpty(SDKUtility.getCustomer().accessToken.token)) {
                                headers.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().accessToken.token);
                            }
                            if (headers.size() > 0) {
                                webView.loadUrl(urlWithUserId, headers);
                                currentUrl = urlWithUserId;
                            } else {
                                webView.loadUrl(urlWithUserId);
                                currentUrl = urlWithUserId;
                            }
                        }
                    } else if (tag.equalsIgnoreCase(activity.getString(R.string.call_back))) {
                        // Replaces the empty list created in setupUI; until this arrives no URL
                        // counts as a callback.
                        callbackUrls = (ArrayList<String>) bundle.getSerializable(tag);
                    } else if (tag.equalsIgnoreCase(activity.getString(R.string.config))) {
                        // The config arrives as a JSON string; only checkout_backpress is read,
                        // and blocking is applied immediately.
                        String config = (String) bundle.getSerializable(tag);
                        JSONObject configObject = new JSONObject(config);
                        if (configObject.has("checkout_backpress")) {
                            allowBackPress = configObject.getBoolean("checkout_backpress");
                            updateBackNavigation();
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReportTask newCrashReportTask = new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            newCrashReportTask.execute();
        }
    }


    /**
     * Only acts when back press is disallowed: removes the toolbar navigation icon and consumes
     * KEYCODE_BACK on ACTION_DOWN through the view's key listener. The view must be focusable in
     * touch mode and focused to receive key events. Nothing is undone when allowBackPress is true,
     * and a missing view or toolbar throws into the crash report.
     */
    private void updateBackNavigation() {
        try {

            if (!allowBackPress) {
                Toolbar toolbar = activity.findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(null);
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

        } catch (Exception e) {
            CrashReportTask newCrashReportTask = new CrashReportTask(activity, e, ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName());
            newCrashReportTask.execute();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu,
            MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item so no menu actions show above the checkout page.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void setupUI() {

        CrashReporter.logToCrashlytics("OPayPg-setupUI");

        // An empty list instead of null lets isCallbackUrl run before the activity has replied.
        callbackUrls = new ArrayList<>();
        webView = (WebView) webViewLayout
                .findViewById(R.id.webview_1_webview);

        progressBar = (DotProgressBar) webViewLayout
                .findViewById(R.id.webview_1_progressBar);

        errorView = webViewLayout.findViewById(R.id.error_view);
        // JavaScript and DOM storage are required for the checkout pages, for the injected script
        // and for the AndroidBridge calls.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        if (TextUtils.isEmpty(paymentType) || !paymentType.equals("3d-secure")) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        // Registered as AndroidBridge, so page script calls window.AndroidBridge methods; the
        // WebView invokes them on its own background thread, not the UI thread.
        CheckoutJsBridge checkoutJsBridge = new WebCheckoutFragment.CheckoutJsBridge(activity);
        webView.addJavascriptInterface(checkoutJsBridge, "AndroidBridge");


        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(true);
        }
        // Appends the app's native user-agent marker to the default string so pages can tell they
        // run inside the app.
        String customUAString = webView.getSettings().getUserAgentString() + " " + activity.getString(R.string.native_useragent);
        webView.getSettings().setUserAgentString(customUAString);

        webView.setWebViewClient(new WebViewClient() {

            // lastUrl is the page most recently started; the timeout error and the HTTP error
            // check both use it. timeoutArmed is cleared once the page becomes visible or finishes
            // while online.
            String lastUrl = "";
            private boolean timeoutArmed = true;
            private final int timeoutMs = 20_000;
            private Handler timeoutHandler = new Handler(Looper.getMainLooper());

            // Each new page cancels the previous timer and posts a new 20,000 ms task; if neither
            // onPageCommitVisible nor a connected onPageFinished has cleared timeoutArmed by then,
            // the loader is hidden and a timeout error with lastUrl as the retry target is shown.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("webview", "onPageStarted");
                lastUrl = url;
                timeoutArmed = true;
                timeoutHandler.removeCallbacksAndMessages(null);
                errorView.setVisibility(View.GONE);

                // Shows the timeout error if the page has not become visible in time
                Runnable timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("webview", "timeout error executed with timeouterror::" + timeoutArmed);
                        if (timeoutArmed) {
                            progressBar.setVisibility(View.GONE);
                            showErrorView(activity.getString(R.string.time_out_error), lastUrl);
                        }
                    }

                };
                timeoutHandler.postDelayed(timeoutTask, timeoutMs);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Logs only when the resource is the page URL itself, keeping subresource loads
                // out of the log.
                if (url.equals(this.lastUrl)) {
                    Log.d("webview", "onLoadResource::" + url);
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Once detached, the WebView is left to load the URL itself, and none of the
                // handling below runs.
                if (!isAdded()) {
                    return false;
                }
                // Shop Pay URLs opened while an app restart is pending and a language with a
                // country code is selected are rewritten using that country code and loaded again.
                if (!TextUtils.isEmpty(url) && url.contains("shop.app/pay")
                        && AppConfig.RestartState.restartPending && AppConfig.clientInfo.getSelectedLanguage() != null
                        && !TextUtils.isEmpty(AppConfig.clientInfo.getSelectedLanguage().getCountry_code())) {
                    url = url.replace("locale=en", "local=" + AppConfig.clientInfo.getSelectedLanguage().getCountry_code());
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                }
                // resolveAccountRedirect returns a URL only for the shop's account page, sending
                // the WebView back to the stored checkout URL.
                String redirectUrl = resolveAccountRedirect(url);
                if (!TextUtils.isEmpty(redirectUrl)) {
                    webView.loadUrl(redirectUrl);
                }

                // Callback URLs finish the screen only when this is the last view in the session,
                // after a 3000 ms delay; if successV1 sets paymentDone during that delay, the
                // bridge's own finish is kept instead.
                if (isCallbackUrl(url) && sessionManager.isLastView()) {
                    CrashReporter.logToCrashlytics("OPayPg-shouldOverrideUrlLoading-isLastView-true");
                    String finalUrl = url;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!paymentDone) {
                                finishWithResult(finalUrl);
                            }
                        }
                    }, 3000);
                } else {
                    // Phone and mail links are handed to external apps and true is returned so the
                    // WebView does not navigate; with no app to handle them the tap is ignored.
                    if (url.startsWith("tel:")) {
                        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(dial);
                        } catch (ActivityNotFoundException e) {
                            // No app on the device can handle this link.
                        }
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        Intent emailIntent = new Intent(Intent.ACTION_VIEW);
                        emailIntent.setData(Uri.parse(url));
                        try {
                            startActivity(emailIntent);
                        } catch (ActivityNotFoundException e) {
                            // No app on the device can handle this link.
                        }
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        return true;
                    }

                }
                return false;
            }

            // While offline the page stays hidden and the error view from the error callbacks
            // stays in front. Online, the first load with paymentOptions runs the on_web_page_load
            // observer actions, which reveal the page from their script callback; every other load
            // reveals it immediately.
            @Override
            public void onPageFinished(WebView view, String url) {
                //Stop Loader

                if (dataManager.isConnected()) {
                    timeoutArmed = false;
                    if (paymentOptions != null && initialLoad) {
                        try {
                            initialLoad = false;
                            if (integrations != null && integrations.size() > 0) {
                                triggerObserverActions("on_web_page_load", null);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);


                    }
                } else {
                    webView.setVisibility(View.GONE);
                }

            }

            // Marking the page visible disarms the timeout. After 500 ms a script tag is added to
            // the head, its src taken from preferences; Shop Pay pages are skipped. While
            // isRefreshing is true, both the loader and the hidden WebView are left as they are.
            @Override
            public void onPageCommitVisible(final WebView view, final String url) {
                super.onPageCommitVisible(view, url);
                timeoutArmed = false;
                final String javascript = "javascript:" +
                        "(function() {" +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var script = document.createElement('script');" +
                        "script.type = 'text/javascript';" +
                        "script.src = '" + prefs.getString(activity.getString(R.string.tag_analytics_checkout) + "checkout_injected_js", "") + "';" +
                        "parent.appendChild(script)" +
                        "})()";

                if (!url.contains("shop.app/pay")) {
                    webView.postDelayed(() -> loadJavascript(view, javascript), 500);
                }

                if (!isRefreshing)
                    progressBar.setVisibility(View.GONE);
                if (dataManager.isConnected()) {
                    if (hideLoaderOnWebview) {
                        if (!isRefreshing)
                            webView.setVisibility(View.VISIBLE);
                    }
                }

            }

            // Runs the javascript: URL through loadUrl, which executes it in the current page
            // rather than navigating.
            private static void loadJavascript(WebView mWebView, String url) {
                mWebView.loadUrl(url);
            }

            // This older callback only acts on API 22 and below; newer releases use the
            // request-based override below, so each error is handled once.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Log.d("webview ErrorCode", "onReceivedError <M");
                    handleErrorCode(errorCode);
                }
            }


            // Called for subresources as well as pages; any error cancels the pending timeout
            // through handleErrorCode.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d("webview ErrorCode", "onReceivedError>=M");
                handleErrorCode(error.getErrorCode());
                super.onReceivedError(view, request, error);
            }

            // The base-URL failure view replaces the page only when the failing request is the
            // page itself, so a failing image or script does not hide a working checkout.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d("ErrorCode", errorResponse.getStatusCode() + "," + request.getUrl() + "," + errorResponse.getReasonPhrase());
                if (pollHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
                if (request.getUrl().toString().equals(lastUrl)) {
                    showErrorView(activity.getString(R.string.base_url_failure), lastUrl);
                }
            }

            // The dialog is shown only while attached. Both buttons call handler.cancel(); the
            // negative button and the back key also finish the activity. Any exception is
            // swallowed.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                try {

                    if (isAdded()) {
                        CrashReporter.logToCrashlytics("OPayPg-onReceivedSslError");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        builder.setMessage(activity.getString(R.string.ssl_error))
                                .setPositiveButton(activity.getString(R.string.proceed), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handler.cancel();
                                    }
                                })
                                .setNegativeButton(activity.getString(R.string.back_to_safety), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handler.cancel();
                                        activity.finish();
                                    }
                                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        handler.cancel();
                                        dialog.dismiss();
                                        activity.finish();
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });

                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                } catch (Exception e) {

                }

            }

            // Cancels the page timeout for every error, but shows the check-internet view only for
            // connect or host-lookup errors while the device is offline; other codes leave the
            // page as it is.
            private void handleErrorCode(int errorCode) {
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }

                if (errorCode == WebViewClient.ERROR_CONNECT ||
                        errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    if (!dataManager.isConnected()) {
                        showErrorView(activity.getString(R.string.check_internet), lastUrl);
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Reveals the page once progress passes progressThreshold, but only when online and
            // hideLoaderOnWebview is set; otherwise the page waits for onPageCommitVisible or
            // onPageFinished.
            public void onProgressChanged(WebView view, int progress) {
                if (dataManager.isConnected()) {
                    if (hideLoaderOnWebview) {
                        if (progress > progressThreshold) {
                            Log.d("webview", "onProgressChanged#" + progress);
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

    }

    /**
     * Shows the error text and arms the retry. While offline, a retry tap does nothing and the
     * error stays. Online, a customer whose token is not yet applied goes through
     * reloadWithCustomer, a customer with the token applied reloads url with the token header, and
     * a guest reloads url plainly; the loader then covers the page until the next load reveals it.
     */
    private void showErrorView(String error, final String url) {
        errorView.setVisibility(View.VISIBLE);
        TextView tvError = errorView.findViewById(R.id.tv_error_description);
        tvError.setText(error);
        errorView.findViewById(R.id.group_error_view).setVisibility(View.VISIBLE);
        final TextView tryAgain = errorView.findViewById(R.id.tv_try_again);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.stopLoading();
                Map<String, String> headers = new HashMap<>();
                if (dataManager.isConnected()) {
                    if (SDKUtility.getCustomer() != null) {
                        if (!customerTokenApplied) {
                            reloadWithCustomer();
                        } else {
                            headers.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().accessToken.token);
                            webView.loadUrl(url, headers);
                        }
                    } else {
                        webView.loadUrl(url);
                    }
                    progressBar.bringToFront();
                    progressBar.setVisibility(View.VISIBLE);
                    errorView.findViewById(R.id.group_error_view).setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Hides the page, associates the current checkout with the customer's access token, then loads
     * the checkout's webUrl with that token header and sets customerTokenApplied. Without a
     * customer it just reloads. A checkout from sdkUtility is required. On any mutation error the
     * page is shown again and reloaded.
     */
    private void reloadWithCustomer() {
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        if (SDKUtility.getCustomer() == null) {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.reload();
            return;
        }
        String checkoutId = sdkUtility.getCheckoutNew().id;
        new CustomerAssociateMutations(ClientFactory.getInstance(), SDKUtility.getNoCacheGraphClient()).associateCustomer(new com.shopify.graphql.support.ID(checkoutId), SDKUtility.getCustomer().accessToken.token, new ServiceCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleCheckout((CheckoutModel) response);
            }

            public void handleCheckout(CheckoutModel checkout) {
                sdkUtility.setCheckoutNew(checkout);
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Shopify-Customer-Access-Token", SDKUtility.getCustomer().accessToken.token);
                webView.loadUrl(checkout.webUrl, headers);
                customerTokenApplied = true;
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable error) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
                if (error != null) {
                    com.c.a.b.b.a_2.a("Error $", error.getMessage() + "");
                }
            }
        });
    }

    /**
     * For every observer whose on equals the signal, an action containing payment_option_details
     * has that text replaced by {"payment_mode":name}, loses its javascript: prefix and is
     * evaluated; the script result reveals the page. For example
     * "javascript:init(payment_option_details)" with mode cod runs init({"payment_mode":"cod"}).
     * noActionFound becomes true on any matching observer, and taskCallback runs only if it stays
     * false.
     */
    private void triggerObserverActions(String on, TaskCallback taskCallback) {
        boolean noActionFound = false;
        if (integrations != null && integrations.size() > 0) {
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel integrationsModel = integrations.get(i);
                ArrayList<ObserverModel> observerModels = integrationsModel.getObserverModelArrayList();
                for (int j = 0; j < observerModels.size(); j++) {
                    ObserverModel observerModel = observerModels.get(j);
                    String onSignal = on;
                    if (onSignal.equals(observerModel.on)) {
                        String action = observerModel.action;
                        if (action.contains("payment_option_details")) {
                            try {
                                JSONObject paymentJson = new JSONObject();
                                // Needs a non-null paymentOptions; onPageFinished only calls this
                                // when it has one, and any exception here is swallowed.
                                paymentJson.put("payment_mode", paymentOptions.getName());
                                action = action.replace("payment_option_details", String.valueOf(paymentJson));
                                action = action.replace("javascript:", "");
                                webView.evaluateJavascript(action, new ValueCallback() {
                                    @Override
                                    public void onReceiveValue(Object o) {
                                        handleScriptResult((String) o);
                                    }

                                    public void handleScriptResult(String response) {
                                        if (!TextUtils.isEmpty(response)) {

                                        }
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);

                                    }
                                });
                            } catch (Exception e) {

                            }
                        }
                        noActionFound = true;
                    }
                }
            }
        }
        if (!noActionFound) {
            if (taskCallback != null) {
                taskCallback.onTaskCompleted(null);
            }
        }
    }

    private String resolveAccountRedirect(String url) {
        Utility utility2 = Utility.getInstance(activity);
        String accountUrl = "https://" + utility2.getShop_url() + "/account/";
        String accountUrlWithoutSlash = "https://" + utility2.getShop_url() + "/account";


        String domainBasedAccountUrl = "https://" + utility2.getShopDomain() + "/account/";
        String domainBasedAccountUrlWithoutSlash = "https://" + utility2.getShopDomain() + "/account";

        if (url.equals(accountUrl) || url.equals(accountUrlWithoutSlash)) {
            return accountRedirectUrl;
        } else if (url.equals(domainBasedAccountUrl) || url.equals(domainBasedAccountUrlWithoutSlash)) {
            return accountRedirectUrl;
        } else {
            return "";
        }
    }

    /**
     * Substring match against each callback entry; an entry such as "thank_you" matches any URL
     * containing it, and an empty list matches nothing.
     */
    private boolean isCallbackUrl(String url) {
        boolean isCallback = false;
        for (int i = 0; i < callbackUrls.size(); i++) {
            if (url.contains(callbackUrls.get(i))) {
                isCallback = true;
                return true;
            }
        }
        return isCallback;
    }


    /**
     * Runs after logout: removes the customer from the current checkout on the io scheduler, then
     * saves the returned checkout id under checkout_id and replaces the cached checkout. A missing
     * checkout or empty id skips the call, and errors are only printed.
     */
    private void refreshCheckout() {
        if (sdkUtility.getCheckoutNew() == null || sdkUtility.getCheckoutNew().id.isEmpty()) {
            return;
        }


        CheckoutQueryFields query = new CheckoutQueryFields();
        CustomerDisassociate customerDisassociate = new CustomerDisassociate(SDKUtility.getNoCacheGraphClient());
        customerDisassociate.disassociateCustomer(sdkUtility.getCheckoutNew().id, query).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CheckoutModel>() {
            @Override
            public void onNext(@NonNull CheckoutModel checkoutModel) {
                handleCheckout(checkoutModel);
            }

            public void handleCheckout(CheckoutModel checkout) {
                if (checkout != null) {
                    SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor = pref.edit();
                    editor.putString("checkout_id", checkout.id);
                    editor.commit();
                    sdkUtility.setCheckoutNew(checkout);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {

            }
        });


    }

    /**
     * Called from the bridge thread with the email the page reported; the update runs on a new
     * thread and its result is stored like refreshCheckout's. A cached checkout must exist before
     * this is called.
     */
    private void updateCheckoutEmail(String email) {
        CheckoutQueryFields query = new CheckoutQueryFields();
        EmailUpdate emailUpdate = new EmailUpdate(SDKUtility.getNoCacheGraphClient());
        emailUpdate.updateEmail(sdkUtility.getCheckoutNew().id, email, query).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CheckoutModel>() {
            @Override
            public void onNext(@NonNull CheckoutModel checkoutModel) {
                handleCheckout(checkoutModel);
            }

            public void handleCheckout(CheckoutModel checkout) {
                if (checkout != null) {
                    SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor = pref.edit();
                    editor.putString("checkout_id", checkout.id);
                    editor.commit();
                    sdkUtility.setCheckoutNew(checkout);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                if (e != null) {
                    Log.e("Error", "" + e.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {

            }
        });


    }


    /**
     * Request code 100 ties the login result to onActivityResult; isFromCheckout and
     * is_guest_login tell the login screen where it was opened from.
     */
    private void openLoginScreen() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("app_id", ClientCredentials.appId);
        intent.putExtra("api_key", ClientCredentials.apiKey);
        intent.putExtra(activity.getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_web_checkout));
        intent.putExtra("isFromCheckout", true);
        intent.putExtra("is_guest_login", false);
        startActivityForResult(intent, 100);
    }

    /**
     * Sends a guest-login event carrying the email. The source screen is web checkout when that
     * preference is set, otherwise buy now when fromBuyNow, otherwise place order.
     */
    private void trackGuestLogin(String guestEmail) {
        try {
            Logger.debug("OPayPg-", "sendGuestLoginAnalytics: " + guestEmail);
            JSONObject eventJson = new JSONObject();
            eventJson.put(activity.getString(R.string.tag_analytics_feature_name), activity.getString
                    (R.string.tag_analytics_guest_login));
            eventJson.put(activity.getString(R.string.tag_analytics_action), activity.getString(R.string.action_guest_login));

            HashMap<String, Object> macroMap = new HashMap<>();
            macroMap.put(activity.getString(R.string.tag_analytics_macro_cust_email), guestEmail);

            SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            if (pref.getBoolean(activity.getString(R.string.tag_isWebCheckout), false)) {
                macroMap.put(activity.getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_web_checkout));
            } else if (fromBuyNow) {
                macroMap.put(activity.getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_buy_now));
            } else {
                macroMap.put(activity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
            }

            sessionManager.trackEvent(macroMap, eventJson);
        } catch (Exception e) {
            CrashReportTask newCrashReport = new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            newCrashReport.execute();
        }

    }

    /**
     * Polls the payment's status; success records the payment id and finishes with "Success",
     * failure finishes with "Fail". These words travel in the same url extra that callback URLs
     * use.
     */
    private void runThreeDSecure(PaymentModel paymentModel) {

        CheckoutStatusPoller checkoutStatusPoller = new CheckoutStatusPoller(activity, paymentModel.id, activity.getString(R.string.title_checkout),
                new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object response) {
                        paymentId = paymentModel.id;
                        finishWithResult("Success");
                    }

                    @Override
                    public void onTaskFailed(Object response) {
                        finishWithResult("Fail");
                    }
                });

        checkoutStatusPoller.poll();


    }

    /**
     * Returns RESULT_OK with the callback URL or status word, payment model, amount, order id,
     * payment id and buy-now flag, then finishes with the slide animation.
     */
    private void finishWithResult(String responseUrl) {
        Intent bundle = new Intent();
        bundle.putExtra(activity.getString(R.string.tag_is_from_buy_now), fromBuyNow);
        bundle.putExtra("url", responseUrl);
        bundle.putExtra(activity.getString(R.string.tag_payment_model), paymentOptions);
        bundle.putExtra("payment_amount", paymentAmount);
        bundle.putExtra("orderId", orderId);
        bundle.putExtra("payment_id", paymentId);


        activity.setResult(Activity.RESULT_OK, bundle);
        activity.finish();
        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * The check first runs 180 seconds after view creation. Offline, it shows a toast and
     * schedules itself again after another 180 seconds; online, it sends
     * payment_polling_broadcast_webview once and stops. The Handler uses the looper of the thread
     * that created it.
     */
    public void checkForUpdate() {
        try {
            pollHandler = new Handler();
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!dataManager.isConnected()) {
                        showCustomToast(activity.getString(R.string.check_internet));
                        pollHandler.postDelayed(pollRunnable, 180 * 1000);//Every 3 minutes.
                    } else {
                        Intent intent = new Intent("payment_polling_broadcast_webview");
                        activity.sendBroadcast(intent);
                        pollHandler.removeCallbacks(pollRunnable);
                    }
                }
            };
            pollHandler.postDelayed(pollRunnable, 180 * 1000);//Every 3 minutes.

        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removing the pending runnable stops the broadcast or toast from firing after the
            // fragment is destroyed.
            if (pollHandler != null && pollRunnable != null) {
                pollHandler.removeCallbacks(pollRunnable);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes from openLoginScreen; -1 is RESULT_OK and 0 is RESULT_CANCELED.
        if (requestCode == 100 && resultCode == -1) {
            String checkoutID = "";
            SharedPreferences userNewBasicDetails = activity.getSharedPreferences("user_new_basic_details", 0);

            // The login screen stores the customer token JSON under CUSTOMERNEWTOKEN; this code
            // relies on it being there after a successful login.
            String customerTokenJson = userNewBasicDetails.getString("CUSTOMERNEWTOKEN", "");
            CustomerModel.AccessTokenModel accessToken = new Gson().fromJson(customerTokenJson, CustomerModel.AccessTokenModel.class);
            // For a directly configured webview_url there is no checkout to associate, so the
            // current page is simply reloaded with the new token header.
            if (featureDetails.has("elements_json")) {
                try {
                    JSONObject jsonObject = featureDetails.getJSONObject("elements_json");
                    if (jsonObject.has("webview_url")) {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("X-Shopify-Customer-Access-Token", accessToken.token);
                        webView.loadUrl(currentUrl, headers);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Clearing cookies before association stops the previous guest session from carrying
            // over into the customer's checkout.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();

            if (sdkUtility.getCheckoutNew() != null) {
                checkoutID = SDKUtility.getInstance(activity).getCheckoutNew().id;
            }

            // With no checkout id there is nothing to associate, so the current URL is reloaded
            // with the token header.
            if (checkoutID.isEmpty()) {
                String customerAccountUrl = currentUrl;
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Shopify-Customer-Access-Token", accessToken.token);
                webView.loadUrl(customerAccountUrl, headers);
                return;
            } else {
                // isRefreshing keeps the page hidden through any commit-visible events until the
                // associated checkout is loaded.
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                isRefreshing = true;
            }
            if (dataManager.isConnected()) {
                errorView.setVisibility(View.GONE);
            }

            String finalCheckoutID = checkoutID;
            // Associates the checkout with the new token. If the customer has a default address,
            // the shipping address is set next, and that result becomes the loaded checkout;
            // without one, the associated checkout is loaded directly. In both cases the loader is
            // hidden 1500 ms later.
            new CustomerAssociateMutations(ClientFactory.getInstance(), SDKUtility.getNoCacheGraphClient()).associateCustomer(new com.shopify.graphql.support.ID(checkoutID), accessToken.token, new ServiceCallbacks.ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleCheckout((CheckoutModel) response);
                }

                public void handleCheckout(CheckoutModel checkout) {
                    if (SDKUtility.getCustomer() != null && SDKUtility.getCustomer().defaultAddress != null) {
                        customerTokenApplied = true;
                        new ShippingAddressMutations(ClientFactory.getInstance(), SDKUtility.getNoCacheGraphClient()).updateShippingAddress(new com.shopify.graphql.support.ID(finalCheckoutID), toMailingAddressInput(SDKUtility.getCustomer().defaultAddress), new ServiceCallbacks.ResponseCallback() {


                            @Override
                            public void onResponse(Object response) {
                                handleUpdatedCheckout((CheckoutModel) response);
                            }

                            public void handleUpdatedCheckout(CheckoutModel checkoutModel) {
                                isRefreshing = false;
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);

                                    }
                                }, 1500);
                                sdkUtility.setCheckoutNew(checkoutModel);
                                Map<String, String> headers = new HashMap<>();
                                headers.put("X-Shopify-Customer-Access-Token", accessToken.token);
                                webView.loadUrl(checkoutModel.webUrl, headers);
                            }

                            // If the shipping update fails while online, the association result is
                            // still used; offline, the page is hidden and the check-internet view
                            // offers a retry of currentUrl.
                            @Override
                            public void onError(Throwable error) {
                                if (dataManager.isConnected()) {
                                    progressBar.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                    isRefreshing = false;
                                    sdkUtility.setCheckoutNew(checkout);
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("X-Shopify-Customer-Access-Token", accessToken.token);
                                    webView.loadUrl(checkout.webUrl, headers);

                                } else {
                                    webView.setVisibility(View.GONE);
                                    showErrorView(activity.getString(R.string.check_internet), currentUrl);
                                }


                            }
                        });
                    } else {
                        isRefreshing = false;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);

                            }
                        }, 1500);
                        sdkUtility.setCheckoutNew(checkout);
                        Map<String, String> headers = new HashMap<>();
                        headers.put("X-Shopify-Customer-Access-Token", accessToken.token);
                        webView.loadUrl(checkout.webUrl, headers);
                    }
                }

                // If association fails, the current page is shown again when online; offline, the
                // check-internet view replaces it.
                @Override
                public void onError(Throwable error) {
                    if (dataManager.isConnected()) {

                        isRefreshing = false;
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        webView.setVisibility(View.GONE);
                        showErrorView(activity.getString(R.string.check_internet), currentUrl);
                    }
                    if (error != null) {
                        com.c.a.b.b.a_2.a("Error $", error.getMessage() + "");
                    }
                }
            });
        } else if (requestCode == 100 && resultCode == 0) {

            // When customer accounts are set to required, backing out of login closes the checkout
            // screen.
            if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required))) {
                activity.finish();
            }

        }
    }

    /**
     * Maps the saved address onto the Storefront input: mobile becomes phone, state becomes
     * province, and the pincode is passed through formatZip before becoming zip.
     */
    private Storefront.MailingAddressInput toMailingAddressInput(AddressModel address) {
        return new Storefront.MailingAddressInput().setAddress1(address.getAddress1()).setAddress2(address.getAddress2())
                .setCity(address.getCity()).setCompany(address.getCompany()).setCountry(address.getCountry())
                .setFirstName(address.getFirst_name()).setLastName(address.getLast_name()).setPhone(address.getMobile())
                .setProvince(address.getState()).setZip(sessionManager.formatZip(address.getPincode()));
    }


    /**
     * An inner class, so script calls can read and change the fragment's fields; every method runs
     * on the WebView's background thread, which is why UI work is posted to the UI thread.
     */
    public class CheckoutJsBridge extends JsBridge {
        private Context context;

        public CheckoutJsBridge(Context context) {
            super(context);
            this.context = context;
        }


        /**
         * The argument is used as the checkout email. For guests, a login event is tracked only
         * when the email is first seen or differs case-insensitively from the last one, while the
         * checkout email is updated on every call.
         */
        @JavascriptInterface
        public void emailUpdate(String currentCheckoutId) {
            if (SDKUtility.getCustomer() == null) {
                if (guestEmail.isEmpty()) {
                    guestEmail = currentCheckoutId;
                    trackGuestLogin(guestEmail);
                } else {
                    if (!guestEmail.equalsIgnoreCase(currentCheckoutId)) {
                        guestEmail = currentCheckoutId;
                        trackGuestLogin(guestEmail);
                    }
                }
            }
            updateCheckoutEmail(currentCheckoutId);
        }

        /**
         * Expects {"event_name":...,"event_body":{...}}. Body values go into eventMap unchanged
         * and into a Bundle with keys lowercased and spaces turned into underscores, so "Discount
         * Code" becomes discount_code. A failing entry is skipped.
         */
        @JavascriptInterface
        public void pushEvent(String eventDataString) {
            try {
                Logger.debugLegacy("##pushEvent", eventDataString);
                JSONObject eventObject = new JSONObject(eventDataString);
                String eventName = eventObject.getString("event_name");
                JSONObject eventBody = eventObject.getJSONObject("event_body");
                LinkedHashMap<String, Object> eventMap = new LinkedHashMap<String, Object>();
                Iterator<String> iterator = eventBody.keys();
                Bundle bundle = new Bundle();
                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next();
                        String value = eventBody.getString(key);
                        eventMap.put(key, value);
                        bundle.putString(key.toLowerCase().replace(" ", "_"), eventBody.getString(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Currency and Value are removed from the payment-mode event before recording.
                if (eventName.equalsIgnoreCase(activity.getString(R.string.ct_choose_payment_mode))) {
                    eventMap.remove("Currency");
                    eventMap.remove("Value");
                }

                // Gift card and discount events drop Source and go through trackCheckoutEvent,
                // which refreshes the checkout first so the recorded amounts match the server.
                if (eventName.equalsIgnoreCase(activity.getString(R.string.ct_gift_card)) || eventName.equalsIgnoreCase(activity.getString(R.string.ct_discount_coupon))) {
                    eventMap.remove("Source");

                    if (eventName.equalsIgnoreCase(activity.getString(R.string.ct_gift_card))) {
                        trackCheckoutEvent(eventName, bundle, eventMap);
                        return;
                    }

                    if (eventName.equalsIgnoreCase(activity.getString(R.string.ct_discount_coupon))) {
                        // An empty price becomes "0.0" before the cart discount is stored.
                        String price = bundle.getString("price").isEmpty() ? "0.0" : bundle.getString("price");
                        String discountCoupon = bundle.getString("discount_code");

                        Cart.setDiscount(new CartDiscount(price, true, discountCoupon));
                        trackCheckoutEvent(eventName, bundle, eventMap);
                        return;
                    }
                }

                // Other events are recorded only when they carry at least one field.
                if (eventMap.size() > 0) {
                    sessionManager.recordEvent(eventName, eventMap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Message 23 asks the activity to log out; its reply runs handleUserUpdate. When accounts
         * are required, the login screen opens right away.
         */
        @JavascriptInterface
        public void logout() {
            Bundle bundle = new Bundle();
            bundle.putString(activity.getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_web_checkout));
            sendMessageToActivity(23, bundle);

            if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required))) {
                openLoginScreen();
            }
        }

        /**
         * Reads app_feature_id: paymentCompleted finishes with "Success"; loginscreen opens login
         * when online or, offline, posts the error view to the UI thread after 200 ms;
         * previousmenu returns RESULT_OK with isFromPreviousMenu set. Missing or unknown ids do
         * nothing.
         */
        @JavascriptInterface
        public void redirectTo(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String app_feature_id = "";
                if (jsonObject.has("app_feature_id")) {
                    app_feature_id = jsonObject.getString("app_feature_id");
                }

                switch (app_feature_id) {
                    case "paymentCompleted":
                        finishWithResult("Success");
                        break;
                    case "loginscreen":
                        if (dataManager.isConnected()) {
                            openLoginScreen();
                        } else {
                            webView.postDelayed(CheckoutJsBridge.this::showNoInternetError, 200);
                        }

                        break;

                    case "previousmenu": {
                        Intent intent = activity.getIntent();
                        intent.putExtra("isFromPreviousMenu", true);
                        activity.setResult(-1, intent);
                        activity.finish();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        private void showNoInternetError() {

            webView.setVisibility(View.GONE);
            showErrorView(activity.getString(R.string.check_internet), currentUrl);

        }

        /**
         * Acts only when order_id or order_name is present. checkout_data details are copied into
         * SDKUtility for the confirmation screen: card digits, gift cards, billing and shipping
         * addresses (null clears them), totals, email, shipping rate and an applicable discount. A
         * JSON error still forwards the raw data to success.
         */
        @JavascriptInterface
        public void successV1(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject orderObject = new JSONObject(data);
                if (!orderObject.isNull("order_id") || !orderObject.isNull("order_name")) {
                    if (!orderObject.isNull("checkout_data")) {

                        JSONObject checkoutObject = orderObject.getJSONObject("checkout_data");
                        if (!checkoutObject.isNull("credit_card")) {
                            JSONObject cardJooObject = checkoutObject.getJSONObject("credit_card");
                            String cardEnd = cardJooObject.getString("last_digits");
                            sdkUtility.setCardEnd(cardEnd);
                        }
                        if (!checkoutObject.isNull("gift_cards")) {
                            JSONArray giftCardArray = checkoutObject.getJSONArray("gift_cards");
                            if (giftCardArray.length() > 0) {
                                List<GiftCard> giftCardList = new ArrayList<>();
                                for (int i = 0; i < giftCardArray.length(); i++) {
                                    JSONObject giftCardObject = giftCardArray.getJSONObject(i);
                                    // Gift card ids are read as numbers and stored as their
                                    // decimal string.
                                    String id = String.valueOf(giftCardObject.getLong("id"));
                                    GiftCard giftCard = new GiftCard(giftCardObject.getString("amount_used"), giftCardObject.getString("balance"), id, giftCardObject.getString("last_characters"));
                                    giftCardList.add(giftCard);
                                }
                                OrderConfirmationFragment.Companion.setGiftCards((ArrayList<GiftCard>) giftCardList);
                            }

                        }

                        if (!checkoutObject.isNull("billing_address")) {
                            JSONObject jsonObject = checkoutObject.getJSONObject("billing_address");
                            BillingAddress billingAddress = new BillingAddress(jsonObject.getString("id").toString(), jsonObject.getString("address1"), jsonObject.getString("address2"), jsonObject.getString("phone"), jsonObject.getString("company"), jsonObject.getString("first_name"), jsonObject.getString("last_name"), jsonObject.getString("zip"), jsonObject.getString("country"), jsonObject.getString("city"), jsonObject.getString("province"));
                            sdkUtility.setBillingAddress(billingAddress);
                        } else {
                            sdkUtility.setBillingAddress(null);
                        }

                        if (!checkoutObject.isNull("shipping_address")) {
                            JSONObject obj = checkoutObject.getJSONObject("shipping_address");
                            CheckoutModel.ShippingAddress address = new CheckoutModel.ShippingAddress(obj.getString("id").toString(), obj.getString("address1"), obj.getString("address2"), obj.getString("phone"), obj.getString("company"), obj.getString("first_name"), obj.getString("last_name"), obj.getString("zip"), obj.getString("country"), obj.getString("city"), obj.getString("province"));
                            sdkUtility.setShippingAddress(address);
                        } else {
                            sdkUtility.setShippingAddress(null);
                        }

                        if (!checkoutObject.isNull("subtotal_price")) {
                            sdkUtility.setSubtotalprice(checkoutObject.getString("subtotal_price"));
                        }

                        if (!checkoutObject.isNull("taxes_included")) {
                            sdkUtility.setTaxIncluded(checkoutObject.getBoolean("taxes_included"));
                        }

                        if (!checkoutObject.isNull("total_tax")) {
                            sdkUtility.setTotalTax(checkoutObject.getString("total_tax"));
                        }


                        if (!checkoutObject.isNull("email")) {
                            String guestEmail = checkoutObject.getString("email");
                            sdkUtility.setGuestEmail(guestEmail);
                        }

                        if (!checkoutObject.isNull("shipping_rate")) {
                            JSONObject obj = checkoutObject.getJSONObject("shipping_rate");
                            sdkUtility.setShippingRate(obj.getString("price"));
                            sdkUtility.setShippingMethod(obj.getString("title"));
                        } else {
                            sdkUtility.setShippingRate(null);
                            sdkUtility.setShippingMethod(null);
                        }

                        if (!checkoutObject.isNull("discount")) {
                            JSONObject discountObject = checkoutObject.getJSONObject("discount");
                            boolean applicable = discountObject.getBoolean("applicable");
                            if (applicable) {
                                CartDiscount discount = new CartDiscount(discountObject.getString("amount"), applicable, discountObject.getString("code"));
                                sdkUtility.setDiscounfFromWeb(discount);
                                sdkUtility.setLocalDiscount(discount);
                            }

                        }
                    }

                    // Set before success runs, so a pending callback-URL finish sees the order as
                    // handled.
                    paymentDone = true;
                    success(data);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                success(data);
            }

        }


        /**
         * A payment_mode replaces paymentOptions with a model whose id and name are that mode, and
         * saves {"name","id"} under checkout_payment_model. After 1000 ms the screen finishes with
         * order_id, or order_name when order_id is null; with neither, it stays open.
         */
        @JavascriptInterface
        public void success(String data) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject orderObject = new JSONObject(data);
                if (!orderObject.isNull("payment_mode")) {
                    String paymentmode = orderObject.getString("payment_mode");
                    paymentOptions = new PaymentOptionsModel();
                    paymentOptions.setId(paymentmode);
                    paymentOptions.setLabel("");
                    paymentOptions.setName(paymentmode);

                    {
                        JSONObject eventJson = new JSONObject();
                        eventJson.put("name", paymentOptions.getName());
                        eventJson.put("id", paymentOptions.getId());
                        prefsEditor.putString("checkout_payment_model", eventJson.toString()).apply();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject orderObject = new JSONObject(data);
                        String order_id = "";
                        if (!orderObject.isNull("order_id")) {
                            order_id = orderObject.getString("order_id");
                        } else if (!orderObject.isNull("order_name")) {
                            order_id = orderObject.getString("order_name");
                        }
                        if (!TextUtils.isEmpty(order_id)) {
                            Intent intent = new Intent();
                            intent.putExtra(activity.getString(R.string.tag_payment_model), paymentOptions);
                            intent.putExtra("orderId", order_id);
                            intent.putExtra(activity.getString(R.string.tag_is_from_buy_now), fromBuyNow);
                            activity.setResult(-1, intent);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        }
                    } catch (Exception e) {

                    }
                }
            }, 1000);

        }

        /**
         * Expects variant_id and an optional quantity, which defaults to 1. The fetch runs on io
         * and its result is handled on the UI thread. A line item whose id, with the
         * ProductVariant gid prefix removed, equals variant_id gets the quantity added: 1 plus 2
         * gives 3. Otherwise a new item is built from the first product's first variant.
         */
        @JavascriptInterface
        public void addToCart(String productInfo) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject orderObject = new JSONObject(productInfo);
                if (!orderObject.isNull("variant_id")) {
                    final String variantID = orderObject.getString("variant_id");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.bringToFront();
                            progressBar.setVisibility(View.VISIBLE);
                            final VariantFetcher variantFetcher = new VariantFetcher(SDKUtility.graphClient(), activity.getApplicationContext());
                            variantFetcher.fetchVariants(variantID).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<ProductModel>>() {

                                @Override
                                public void onNext(@NonNull ArrayList<ProductModel> productModelArrayList) {
                                    handleProducts(productModelArrayList);
                                }

                                public void handleProducts(ArrayList<ProductModel> productModels) {
                                    try {
                                        if (productModels != null && productModels.size() > 0) {
                                            int quantity;
                                            if (!orderObject.isNull("quantity")) {
                                                quantity = orderObject.getInt("quantity");
                                            } else {
                                                quantity = 1;
                                            }
                                            boolean isPresent = false;
                                            SDKUtility sdkUtility = SDKUtility.getInstance(activity);
                                            if (sdkUtility.getCheckoutNew() != null) {
                                                CheckoutModel checkoutObject = sdkUtility.getCheckoutNew();
                                                List<LineItem> lineitems = checkoutObject.lineItems;


                                                // Edits the cached checkout's line list in place
                                                // before the replace mutation, so the cache already
                                                // holds the new quantities while the request is
                                                // running.
                                                for (int i = 0; i < lineitems.size(); i++) {
                                                    LineItem lineItem = lineitems.get(i);
                                                    String variantId = lineItem.variantId;
                                                    if (variantId.contains("gid://shopify/ProductVariant/")) {
                                                        variantId = variantId.replace("gid://shopify/ProductVariant/", "");
                                                    }
                                                    if (variantID.equals(variantId)) {
                                                        isPresent = true;
                                                        lineItem.quantity += quantity;
                                                        break;
                                                    }
                                                }

                                                if (!isPresent) {
                                                    ProductModel productModel = productModels.get(0);
                                                    Variant variant = (Variant) productModel.getVariantList().get(0);
                                                    String variant_id = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantID).trim();

                                                    LineItem lineItem = new LineItem(variant_id, productModel.getProduct_id(), productModel.getTitle(), variant.getTitle(), quantity, null, new BigDecimal(variant.getPrice()), null, null);

                                                    lineitems.add(lineItem);

                                                }


                                                // Sends the whole edited list as the checkout's line
                                                // items; success caches the result and reloads the
                                                // page, and a null result or error hides the loader.
                                                LineItemsReplace lineItemsReplace = new LineItemsReplace(SDKUtility.graphClient());
                                                lineItemsReplace.replaceLineItems(lineitems, checkoutObject.id).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CheckoutModel>() {
                                                    @Override
                                                    public void onNext(@NonNull CheckoutModel checkoutModel) {
                                                        handleCheckout(checkoutModel);
                                                    }

                                                    public void handleCheckout(CheckoutModel checkoutModel) {
                                                        // refresh webview
                                                        if (checkoutModel != null) {
                                                            sdkUtility.setCheckoutNew(checkoutModel);
                                                            webView.reload();

                                                        } else
                                                            progressBar.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onError(@NonNull Throwable e) {

                                                        progressBar.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }

                                                    @Override
                                                    public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {

                                                    }
                                                });


                                            } else {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        } else {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        progressBar.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }

                                }


                                @Override
                                public void onError(@NonNull Throwable e) {
                                    try {
                                        progressBar.setVisibility(View.GONE);
                                    } catch (Exception e1) {

                                    }

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        /**
         * Removes only the first line item whose id, with the ProductVariant gid prefix removed,
         * equals variant_id; with no match, no request is sent. The list is edited on the bridge
         * thread, and the mutation and loader run on the UI thread.
         */
        @JavascriptInterface
        public void removeFromCart(String productInfo) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject orderObject = new JSONObject(productInfo);
                if (!orderObject.isNull("variant_id")) {
                    String variantID = orderObject.getString("variant_id");

                    SDKUtility sdkUtility = SDKUtility.getInstance(activity);
                    if (sdkUtility.getCheckoutNew() != null) {
                        int index = 0;
                        boolean isPresent = false;
                        CheckoutModel checkoutObject = sdkUtility.getCheckoutNew();
                        List<LineItem> lineitems = checkoutObject.lineItems;


                        for (int i = 0; i < lineitems.size(); i++) {
                            LineItem lineItem = lineitems.get(i);
                            String variantId = lineItem.variantId;
                            if (variantId.contains("gid://shopify/ProductVariant/")) {
                                variantId = variantId.replace("gid://shopify/ProductVariant/", "");
                            }
                            if (variantID.equals(variantId)) {
                                isPresent = true;
                                index = i;
                                break;
                            }
                        }

                        if (isPresent) {
                            lineitems.remove(index);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.bringToFront();
                                    progressBar.setVisibility(View.VISIBLE);
                                    LineItemsReplace lineItemsReplace = new LineItemsReplace(SDKUtility.graphClient());
                                    lineItemsReplace.replaceLineItems(lineitems, checkoutObject.id).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CheckoutModel>() {

                                        @Override
                                        public void onNext(@NonNull CheckoutModel checkoutModel) {
                                            handleCheckout(checkoutModel);
                                        }

                                        public void handleCheckout(CheckoutModel checkoutModel) {
                                            if (checkoutModel != null) {
                                                sdkUtility.setCheckoutNew(checkoutModel);
                                                webView.reload();
                                            } else
                                                progressBar.setVisibility(View.GONE);
                                        }


                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {

                                        }
                                    });
                                }
                            });
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Hides the keyboard and shows a new offers sheet unless one is already showing while the
         * fragment is attached; the argument is not read.
         */
        @JavascriptInterface
        public void openDialogueGiftDiscount(final String input) {
            com.clevertap.android.sdk.Utils.runOnUiThread(new Runnable() {
                public void run() {
                    AppUtils.hideKeyboard(getActivity(), webViewLayout);
                    if (offersDialog == null || !isAdded() || !offersDialog.isShowing()) {
                        showOffersDialog();
                        return;
                    }

                }
            });

        }


    }

    /**
     * Created with the default Handler constructor on the thread running onCreateView, so replies
     * are handled on that looper; 16 carries service responses and 23 user updates, and other
     * codes are ignored.
     */
    private class CheckoutMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    handleServiceResponse(msg);
                    break;
                case 23:
                    handleUserUpdate(msg);
                    break;
            }
        }
    }

    /**
     * Builds the gift and discount sheet. The progress bar looked up here belongs to the dialog
     * and hides the fragment's progressBar field within this method.
     */
    private void showOffersDialog() {
        offersDialog = new BottomSheetDialog(activity);
        Window window = offersDialog.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);

        offersDialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout progressView = (RelativeLayout) offersDialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar progressBar = (DotProgressBar) offersDialog.findViewById(R.id.progressbar);

        TextView offers_new_title_textView = offersDialog.findViewById(R.id.offers_new_title_textView);
        offers_new_title_textView.setText(getString(R.string.gift_and_discount_title));

        final EditText editTxt_offer = (EditText) offersDialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout offer_TextInputLayout = (TextInputLayout) offersDialog.findViewById(R.id.offer_TextInputLayout);
        offer_TextInputLayout.setHint(getString(R.string.discount_hint_coupon));
        final TextView btn_offer = (TextView) offersDialog.findViewById(R.id.btn_offer);
        btn_offer.setText(getString(R.string.shopping_cart_discount_code_apply));
        btn_offer.setAllCaps(true);
        btn_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The code is trimmed and lowercased; an empty code or an offline device shows
                    // an error on the field without sending anything.
                    String gc_code = editTxt_offer.getText().toString().trim().toLowerCase();
                    boolean isEmpty = gc_code.isEmpty();
                    if (isEmpty) {
                        offer_TextInputLayout.setErrorEnabled(true);
                        SpannableString error = new SpannableString(getString(R.string.discount_empty_coupon));
                        error.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, error.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offer_TextInputLayout.setError(error);
                    } else if (!dataManager.isConnected()) {
                        offer_TextInputLayout.setErrorEnabled(true);
                        SpannableString error = new SpannableString(getString(R.string.internet_unavailble));
                        error.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, error.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offer_TextInputLayout.setError(error);
                    } else {
                        offer_TextInputLayout.setError("");
                        offer_TextInputLayout.setErrorEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        btn_offer.setVisibility(View.INVISIBLE);
                        editTxt_offer.setEnabled(false);


                        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                        // Suffix from preferences added to codes entered in the app.
                        String mobileDisPre = preferences.getString(activity.getString(R.string.tag_mobile_discount), "");

                        boolean isWebCheckout = false;
                        if (featureDetails.has("elements_json")) {
                            JSONObject jsonObject = featureDetails.getJSONObject("elements_json");
                            if (jsonObject.has("webview_url")) {
                                isWebCheckout = true;
                            }
                        }

                        // The mobile discount suffix is appended only when this is not a web checkout
                        if (!gc_code.contains(mobileDisPre) && !isWebCheckout) {
                            gc_code = gc_code + mobileDisPre;
                        }
                        // With no suffix, the code goes straight to the page's applyDiscount
                        // function, JSON-quoted so quotes in the code cannot end the string
                        // literal.
                        if (mobileDisPre.isEmpty()) {
                            offersDialog.dismiss();
                            webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(gc_code) + ")");
                        } else {

                            // With a suffix, the suffixed code is validated first; if the request
                            // fails, the code without the suffix is applied.
                            String discount = gc_code.replace(mobileDisPre, "");
                            validateDiscountCode(gc_code, offersDialog, new checkoutErrorCallback() {
                                @Override
                                public void onError() {
                                    offersDialog.dismiss();
                                    webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(discount) + ")");
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }
        });
        offersDialog.show();
    }

    /**
     * POSTs {"json_data":{"discount_data":code}} for this store. The reply's
     * data.shop.priceRules.edges[].node.discountCodes.edges[].node.code values are compared
     * case-insensitively with the code. A match applies the code as given, suffix included; no
     * match applies it with the suffix removed. Only a request error calls the callback.
     */
    private void validateDiscountCode(String discount, BottomSheetDialog dialog, checkoutErrorCallback checkoutErrorCallback) {
        final JsonObjectPostRequest jsonObjectPostRequest;

        JSONObject request = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("discount_data", discount);
            request.put("json_data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://i-scripts.vendor.example/Scripts/read-discount?store=" + AppConfig.clientInfo.getMyshopify_domain();
        jsonObjectPostRequest = new JsonObjectPostRequest(requireActivity(),
                request, url);



        jsonObjectPostRequest.post().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {

            @Override
            public void onNext(Object o) {
                handleDiscountResponse((JSONObject)o);
            }

            public void handleDiscountResponse(JSONObject response) {
                Log.v("READ_DISCOUNT", "Response -> " + response);
                try {
                    JSONObject data = response.getJSONObject("data");
                    if (data.has("shop")) {
                        JSONObject shop = data.getJSONObject("shop");
                        if (shop.has("priceRules")) {
                            JSONObject priceRules = shop.getJSONObject("priceRules");
                            if (priceRules.has("edges")) {
                                JSONArray edgesArray = priceRules.getJSONArray("edges");

                                boolean noMatchFound = false;

                                for (int i = 0; i < edgesArray.length(); i++) {
                                    JSONObject priceRule = edgesArray.getJSONObject(i);
                                    if (priceRule.has("node")) {
                                        JSONObject node = priceRule.getJSONObject("node");
                                        if (node.has("target")) {
                                            String target = node.getString("target");
                                        }
                                        if (node.has("discountCodes")) {
                                            JSONObject discountCodesObject = node.getJSONObject("discountCodes");
                                            if (discountCodesObject.has("edges")) {
                                                JSONArray discountCodesArray = discountCodesObject.getJSONArray("edges");
                                                for (int j = 0; j < discountCodesArray.length(); j++) {
                                                    JSONObject discountCodeEdge = discountCodesArray.getJSONObject(j);
                                                    if (discountCodeEdge.has("node")) {
                                                        JSONObject discountCodeNode = discountCodeEdge.getJSONObject("node");
                                                        if (discountCodeNode.has("code")) {
                                                            String code = discountCodeNode.getString("code");
                                                            if (code.equalsIgnoreCase(discount)) {
                                                                noMatchFound = true;
                                                            }
                                                        }
                                                    }
                                                    // noMatchFound turns true when a code matches; the
                                                    // inner break stops the code scan and the outer
                                                    // check below stops the rule scan.
                                                    if (noMatchFound) {
                                                        dialog.dismiss();
                                                        webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(discount) + ")");
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (noMatchFound) {
                                        dialog.dismiss();
                                        webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(discount) + ")");
                                        break;
                                    }
                                }

                                // Reached only when no rule held a matching code; "save10_app"
                                // with suffix "_app" is then applied as "save10".
                                if (!noMatchFound) {
                                    dialog.dismiss();
                                    SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                                    String mobileDisPre = preferences.getString(activity.getString(R.string.tag_mobile_discount), "");
                                    String discountCode = discount;
                                    if (!TextUtils.isEmpty(discountCode)) {
                                        if (discountCode.contains(mobileDisPre)) {
                                            discountCode = discountCode.replace(mobileDisPre, "");
                                        }
                                    }
                                    webView.loadUrl("javascript:applyDiscount(" + JSONObject.quote(discountCode) + ")");
                                    return;

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                checkoutErrorCallback.onError();
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }
        });
    }

    /**
     * Re-queries the checkout by id, with CheckoutQueryFields2 when no shipping line is set, then
     * records the event with amounts from the refreshed checkout. If the query fails, the event is
     * recorded with the page's fields unchanged.
     */
    private void trackCheckoutEvent(String eventName, Bundle bundle, LinkedHashMap<String, Object> eventMap) {
        CheckoutModel checkoutModel = sdkUtility.getCheckoutNew();
        Storefront.CheckoutQueryDefinition defaultQuery = new CheckoutQueryFields();
        if (checkoutModel.shippingLine == null) {
            defaultQuery = new CheckoutQueryFields2();
        }

        NodeCheckoutQuery nodeCheckoutQuery = new NodeCheckoutQuery(SDKUtility.getNoCacheGraphClient());
        nodeCheckoutQuery.queryCheckout(checkoutModel.id, defaultQuery).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CheckoutModel>() {
            @Override
            public void onNext(@NonNull CheckoutModel checkoutModel) {
                handleCheckout(checkoutModel);
            }

            public void handleCheckout(CheckoutModel checkout) {
                sdkUtility.setCheckoutNew(checkout);
                Logger.debugLegacy("##_test", "Checkout Object updated.");
                CheckoutModel updatedCheckout = sdkUtility.getCheckoutNew();

                // Discount allocations are summed, so 5.00 and 2.50 give 7.5, which is written
                // into the cart discount as "7.5". A zero total leaves the stored amount
                // untouched.
                if (eventName.equals(activity.getString(R.string.ct_discount_coupon))) {
                    double discount = 0;
                    List<CheckoutModel.DiscountAllocation> discountAllocationList = updatedCheckout.discountAllocations;
                    for (int j = 0; j < discountAllocationList.size(); j++) {
                        double couponDiscount = Double.parseDouble(discountAllocationList.get(j).amount);
                        discount += couponDiscount;
                        Logger.debugLegacy("##cross_check_discount", discountAllocationList.get(j).code + ", discount:" + discountAllocationList.get(j).amount);

                    }


                    {
                        if (discount != 0)
                            Cart.getDiscount().amount = String.valueOf(discount);
                    }

                    if (eventMap.size() > 0) {
                        String discountPrice = "0";
                        if (Cart.getDiscount() != null) {
                            discountPrice = Cart.getDiscount().amount;
                        }
                        eventMap.put("Price", discountPrice);
                        sessionManager.recordEvent(eventName, eventMap);
                    }


                    // A Removed action clears the cart discount only after the event has been
                    // recorded with the final price.
                    if (bundle.get("action").equals("Removed")) {
                        Cart.setDiscount(null);
                    }
                }

                // Gift cards are matched by the last four characters of the entered code, so
                // "ABCD1234" matches a card whose lastCharacters is "1234"; the balance stays zero
                // when no applied card matches.
                if (eventName.equals(activity.getString(R.string.ct_gift_card))) {
                    String enteredCode = bundle.getString("gift_card_code");

                    BigDecimal giftcardBalance = BigDecimal.ZERO;


                    if (updatedCheckout.appliedGiftCards != null && updatedCheckout.appliedGiftCards.size() > 0) {
                        List<CheckoutModel.CreditCard> creditCards = updatedCheckout.appliedGiftCards;
                        for (int j = 0; j < updatedCheckout.appliedGiftCards.size(); j++) {
                            String enteredCode4Char = enteredCode.substring(enteredCode.length() - 4);
                            Logger.debugLegacy("##_coupon_4char_code_", enteredCode4Char);
                            if (enteredCode4Char.equals(updatedCheckout.appliedGiftCards.get(j).lastCharacters)) {
                                giftcardBalance = updatedCheckout.appliedGiftCards.get(j).balance;
                                Logger.debugLegacy("##_balance_" + enteredCode, giftcardBalance.toString());
                            }

                            Logger.debugLegacy("##cross_check_gift_card", creditCards.get(j).lastCharacters + ", Amt Used:" + creditCards.get(j).amountUsed + ", Balance:" + creditCards.get(j).balance);
                        }
                    }

                    if (eventMap.size() > 0) {
                        eventMap.put("Balance", giftcardBalance.toString());
                        sessionManager.recordEvent(eventName, eventMap);
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Logger.debugLegacy("##_test", e.getMessage());
                sessionManager.recordEvent(eventName, eventMap);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {

            }
        });


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called by validateDiscountCode only when the validation request fails, letting the dialog
     * fall back to applying the code without its suffix.
     */
    interface checkoutErrorCallback {
        public void onError();
    }
}
