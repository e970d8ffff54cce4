/*
 * Shows a checkout page in a WebView inside a bottom sheet, watches its navigation for callback
 * URLs that mark the end of checkout, then checks the order and shows a success or failure screen
 * with product recommendation rows. Setup asks the host activity, through message ID 16 and a
 * Messenger reply channel, for a config string, the checkout URL and the callback URL list. Those
 * replies land in handleResponse, which fills shared fields that the WebView client reads later.
 * When a callback URL is seen, verifyPaymentStatus loads the order, sets paymentSuccess and
 * orderId, sends analytics and calls showCheckoutResult. That method binds a two-row list built
 * from those fields and from the integrations list fetched by loadConfig.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ecommerce.privaza.shopify.cart3.CheckoutLoader;
import ecommerce.privaza.shopify.recommendation.RecommendationFetcher;
import ecommerce.privaza.shopify.cart3.recommendations.RelatedProducts;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.LineItem;
import ecommerce.plobalapps.shopify.session.SessionClearer;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class  CheckoutCompleteFragment extends BaseBottomSheetFragment {
    /**
     * Number of rows the result list shows; through viewTypeFor, position 0 becomes the thank-you
     * or failure row and position 1 the integrations row.
     */
    private int itemCount = 2;

    private View rootView;
    private RecyclerView checkoutRecyclerView;
    private NestedScrollView scrollView;

    private LayoutInflater layoutInflater;
    /**
     * Reply address passed with every request to the activity, so that answers come back to
     * MessageHandler.
     */
    private Messenger messenger;
    private WebView webView;
    private DotProgressBar progressBar;
    /**
     * tag is the page loaded in place of a store account URL and is set only by a get_url reply
     * that carries params; orderId is filled from a successful order and shown in the message;
     * verifyPaymentStatus queries only while sessionToken is empty; redirectUrl is the post target
     * from that same reply.
     */
    private String tag, orderId, sessionToken, redirectUrl;
    /**
     * Substrings that mark the end of checkout. setupUi starts this as an empty list and the
     * call_back reply replaces it, so until that reply arrives no URL counts as a callback.
     */
    private ArrayList<String> callbackUrls;
    /**
     * Filled by loadConfig and read each time the integrations row is bound; null or empty leaves
     * that row blank.
     */
    private ArrayList<IntegrationsModel> integrations;
    private JSONObject featureJson;
    private PaymentOptionsModel paymentOptions;
    /**
     * Read from the "payment_amount" argument (0 when absent) and sent as text with failure
     * analytics.
     */
    private float paymentAmount;
    private RelativeLayout checkoutCompleteLayout, checkoutLayout;
    /**
     * lastViewReached turns true once a callback URL is seen and keeps onPageFinished from showing
     * the WebView again; checkoutBackPress starts true and may be overwritten by the config reply;
     * paymentSuccess is set in verifyPaymentStatus and copied into each new result adapter.
     */
    private boolean lastViewReached,
            checkoutBackPress = true,
            isFromBuyNow = false,
            paymentSuccess = false,
            configFlag = false;
    /**
     * Inflated in setupUi against the result list without being attached to it.
     */
    private View headerView = null;


    /**
     * Assigned in onCreateView; carries both payment success and payment failure events.
     */
    private PAEventLogger eventLogger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requests the page config on an io thread and handles it on the main thread. object1, when
     * present, is cast to Boolean for configFlag and object2 to the integrations list; each field
     * stays unchanged when its object is null.
     */
    private void loadConfig() {
        new GetConfigHandler(activity.getApplicationContext(), "checkout_complete_page", new JSONObject()).sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        ConfigModel configModel = (ConfigModel) o;
                        if (configModel.object1 != null) {
                            configFlag = (Boolean) configModel.object1;
                        }
                        if (configModel.object2 != null) {
                            integrations = (ArrayList<IntegrationsModel>) configModel.object2;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed config request hides the WebView; webView is already set
                        // because setupUi runs before loadConfig in onCreateView.
                        webView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Must be assigned before setupUi, which uses it to inflate headerView.
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        eventLogger = PAEventLogger.getInstance(activity.getApplicationContext());
        // trackScreenView, called next, sends analytics through sessionManager, so it has to be
        // assigned first.
        sessionManager = PlobalFunctions.getInstance(activity.getApplicationContext());

        CrashReporter.logToCrashlytics("LSCHK-onCreateView");
        trackScreenView();
        // rootView must exist before setupUi looks up its views, and setupUi must run before the
        // argument handling below, which loads URLs into webView.
        rootView = inflater.inflate(R.layout.fragment_live_streaming_layout, container, false);
        setHasOptionsMenu(true);
        // Replies to requests sent with sendToActivity arrive here and are handled by
        // MessageHandler on the thread that created it, the UI thread.
        messenger = new Messenger(new MessageHandler());
        setupUi();
        loadConfig();

        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // Once the dialog shows, the scroll view, the checkout layout and the sheet's peek height
        // are all set to 80% of the screen height; for a 2000 px tall display that is (int)(2000 *
        // 0.8) = 1600 px. The behaviour is taken from checkoutLayout's parent, which has to be the
        // view carrying a BottomSheetBehavior.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
                scrollView.getLayoutParams().height = height;
                checkoutLayout.getLayoutParams().height = height;
                BottomSheetBehavior.from((View) checkoutLayout.getParent()).setPeekHeight(height);
            }
        });

        // Fetching arguments
        Bundle bundle = getArguments();
        // Defaults to false when the key is missing; the flag goes out with the get_url request
        // and to SessionClearer after a successful payment.
        if (bundle != null && bundle.containsKey(getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = bundle.getBoolean(getString(R.string.tag_is_from_buy_now), false);
        }
        Logger.debug("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));

        // paymentOptions stays null when absent and is passed unchanged to both success and
        // failure analytics.
        if (bundle != null && bundle.containsKey(getString(R.string.tag_payment_model))) {
            paymentOptions = bundle.getParcelable(getString(R.string.tag_payment_model));
            Logger.debug("payment_model", "Mode " + paymentOptions.getName());
        } else {
            Logger.debug("payment_model", "Mode Not Received");
        }
        try {
            // The config request goes out first and its reply may set checkoutBackPress. A null
            // bundle makes bundle.getString below throw, and the catch reports it after this
            // request has already been sent.
            Bundle fromComp = new Bundle();
            fromComp.putString("ID", getString(R.string.config));
            sendToActivity(16, fromComp);
            String feature_details = bundle.getString("feature_details");
            paymentAmount = bundle.getFloat("payment_amount", 0);
            // feature_details must be JSON text; a missing or malformed value throws and skips
            // both the URL request and the callback request.
            featureJson = new JSONObject(feature_details);
            if (featureJson.has("elements_json")) {
                JSONObject elementJson = featureJson.getJSONObject("elements_json");
                // When the feature names its own page, that page is opened directly: it is posted
                // when a param object exists and loaded with GET otherwise. If webview_url or
                // elements_json is missing, the URL is requested from the activity instead.
                if (elementJson.has("webview_url")) {
                    String webViewUrl = elementJson.getString("webview_url");
                    if (elementJson.has(getString(R.string.param))) {
                        String param = elementJson.getString(getString(R.string.param));
                        JSONObject paramsObject = new JSONObject(param);
                        Iterator<String> keys = paramsObject.keys();
                        String params = "";
                        // Flattens the param object into a query-style body joined with '&';
                        // {"a":1,"b":"x"} gives "a=1&b=x", with pair order following the JSON key
                        // iterator and values appended as they print.
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object value = paramsObject.get(key);
                            if (!TextUtils.isEmpty(params)) {
                                params = params + "&" + key + "=" + value;
                            } else {
                                params = params + key + "=" + value;
                            }
                        }
                        webView.postUrl(webViewUrl, EncodingUtils.getBytes(params, "BASE64"));
                    } else {
                        webView.loadUrl(webViewUrl);
                    }
                } else {
                    Bundle checkout = new Bundle();
                    checkout.putString("ID", getString(R.string.get_url));
                    checkout.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    sendToActivity(16, checkout);
                }
            } else {
                Bundle checkout = new Bundle();
                checkout.putString("ID", getString(R.string.get_url));
                checkout.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                sendToActivity(16, checkout);
            }
            // The callback list is requested last; until its reply arrives, isCallbackUrl matches
            // nothing.
            Bundle callback = new Bundle();
            callback.putString("ID", getString(R.string.call_back));
            sendToActivity(16, callback);
        } catch (Exception ex) {
            // Any failure above is reported and swallowed, so rootView is still returned and the
            // sheet still opens.
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sends one screen-view analytics event with the feature name and the platform macro; a
     * failure is reported rather than thrown, so view creation continues.
     */
    private void trackScreenView() {
        try {
            JSONObject analyticsObject = new JSONObject();
            String featureName = getString(R.string.tag_analytics_webview_checkout);
            analyticsObject.put(getString(R.string.tag_analytics_feature_name), featureName);
            analyticsObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> analytics = new HashMap<>();
            analytics.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            sessionManager.sendAnalytics(analytics, analyticsObject);
        } catch (Exception ex) {
            new CrashReportTask(activity, ex, AppConfig.clientInfo.getApp_id(), "", activity.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on each resume because it works on getView(), which exists only after
        // onCreateView; the config reply also calls it.
        configureBackPress();
        CrashReporter.logToCrashlytics("LSCHK-onResume");
    }

    /**
     * Requests are dropped silently while the fragment has no activity; otherwise activity must be
     * a BaseActivity, and the Messenger goes along so the reply reaches MessageHandler.
     */
    public void sendToActivity(int id, Bundle bundle) {
        if (activity != null) {
            ((BaseActivity) activity).sendMessageTo(id, bundle, messenger);
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 16 is handled; that case runs on into default, which just breaks.
            switch (msg.what) {
                case 16: {
                    handleResponse(msg);
                }
                default:
                    break;
            }

        }
    }

    /**
     * Ignores replies after the fragment is detached and replies whose REQUEST_STATUS is false;
     * otherwise it dispatches on the echoed ID. A get_url reply loads the page, a call_back reply
     * replaces callbackUrls, and a config reply may update checkoutBackPress. Errors are reported
     * and not rethrown.
     */
    private void handleResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle dataBundle = msg.getData();
                Boolean requestStatus = dataBundle.getBoolean("REQUEST_STATUS");
                if (requestStatus) {

                    String id = dataBundle.getString("ID");
                    if (id.equalsIgnoreCase(getString(R.string.get_url))) {

                        String response = dataBundle.getString("TAG");
                        // With params, the target comes from "URL" and is posted while TAG is kept
                        // in tag for the account redirect; without params, TAG itself is loaded as
                        // the URL and tag keeps its earlier value.
                        if (dataBundle.containsKey(getString(R.string.param))) {
                            String param = dataBundle.getString(getString(R.string.param));
                            JSONObject paramsObject = new JSONObject(param);
                            Iterator<String> keys = paramsObject.keys();
                            String params = "";
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object value = paramsObject.get(key);
                                if (!TextUtils.isEmpty(params)) {
                                    params = params + "&" + key + "=" + value;
                                } else {
                                    params = params + key + "=" + value;
                                }
                            }
                            redirectUrl = dataBundle.getString("URL");
                            tag = response;
                            webView.postUrl(redirectUrl, EncodingUtils.getBytes(params, "BASE64"));
                        } else {
                            webView.loadUrl(response);
                        }

                    } else if ((id.equalsIgnoreCase(getString(R.string.call_back)))) {
                        // Replaces the empty list created in setupUi; every later navigation is
                        // tested against it.
                        callbackUrls = (ArrayList<String>) dataBundle.getSerializable(id);

                    } else if ((id.equalsIgnoreCase(getString(R.string.config)))) {
                        String config = (String) dataBundle.getSerializable(id);
                        JSONObject jsonObject = new JSONObject(config);
                        if (jsonObject.has("checkout_backpress")) {
                            // The flag changes only when the key is present, and it then takes
                            // effect at once instead of waiting for the next onResume.
                            checkoutBackPress = jsonObject.getBoolean("checkout_backpress");
                            configureBackPress();
                        }
                    }
                }

            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Acts only when back navigation is disabled: it removes the toolbar's navigation icon and
     * focuses the root view so its key listener sees the back key. Only ACTION_DOWN of BACK is
     * consumed, and other keys pass through. Nothing here restores the icon or removes the
     * listener once they are set.
     */
    private void configureBackPress() {
        try {
            if (!checkoutBackPress) {
                Toolbar toolbar = activity.findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(null);
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        } else {
                            return false;
                        }

                    }
                });
            }
        } catch (Exception ex) {
            new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already placed in the menu, so none show while this fragment's menu
        // is in effect.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up views in rootView, so it must run after inflation. It also resets callbackUrls to
     * an empty list, giving isCallbackUrl something to iterate before the call_back reply arrives.
     */
    private void setupUi() {
        CrashReporter.logToCrashlytics("LSCHK-setupUI");
        callbackUrls = new ArrayList<>();
        webView = rootView.findViewById(R.id.webview_1_webview);
        progressBar = rootView.findViewById(R.id.webview_1_progressBar);
        checkoutCompleteLayout = rootView.findViewById(R.id.checkout_complete);
        checkoutRecyclerView = (RecyclerView) rootView.findViewById(R.id.checkout_complete_recyclerview);
        scrollView = rootView.findViewById(R.id.scrollbar);
        checkoutLayout = rootView.findViewById(R.id.layout_checkout);

        checkoutRecyclerView.setLayoutManager(new PALinearLayoutManager(activity));
        checkoutRecyclerView.setHasFixedSize(true);

        headerView = layoutInflater.inflate(R.layout.complete_checkout_header, checkoutRecyclerView, false);

        // JavaScript and DOM storage are on and caching is off, so each load goes to the network.
        // The user agent keeps the default string and appends the app's native marker after a
        // space.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(false);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(true);
        }
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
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

                // An account URL on either the shop URL or the shop domain, with or without a
                // trailing slash, is redirected to tag. A callback URL ends checkout: the WebView
                // is hidden, the result layout is shown, and payment status is checked. Only the
                // redirect returns true; otherwise the WebView loads the original URL.
                if (isAdded()) {
                    // Non-empty only for a store account URL while tag is non-empty; a match loads
                    // tag in place of the requested page.
                    String accountUrl = resolveAccountUrl(url);
                    if (!TextUtils.isEmpty(accountUrl)) {
                        webView.loadUrl(accountUrl);
                        return true;
                    }
                    // A callback URL is flagged but the method returns false, so the hidden
                    // WebView still loads it behind the result list.
                    if (isCallbackUrl(url)) {
                        CrashReporter.logToCrashlytics("LSCHK-shouldOverrideUrlLoading-isLastView-true");
                        lastViewReached = true;
                        webView.setVisibility(View.GONE);
                        checkoutCompleteLayout.setVisibility(View.VISIBLE);
                        verifyPaymentStatus();
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The progress bar hides when a page finishes. The WebView is shown again only
                // while checkout is not over, so a late page finish cannot cover the result list.
                progressBar.setVisibility(View.GONE);
                if (!lastViewReached) {
                    webView.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The load is cancelled before the dialog appears, so the page never continues
                // after a certificate error; each way out of the dialog finishes the host
                // activity.
                handler.cancel();
                try {
                    if (isAdded()) {
                        CrashReporter.logToCrashlytics("LSCHK-onReceivedSslError");
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                        builder.setMessage(getString(R.string.ssl_error))
                                .setNegativeButton(getResources().getString(R.string.back_to_safety), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Back on key release dismisses the dialog and finishes the
                                // activity; every other key event is passed on.
                                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    activity.finish();
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                } catch (Exception e) {

                }

            }

        });
    }


    private String resolveAccountUrl(String url) {
        Utility utility = Utility.getInstance(activity);
        String accountUrlWithSlash = "https://" + utility.getShop_url() + "/account/";
        String accountUrlWithoutSlash = "https://" + utility.getShop_url() + "/account";
        if (url.equals(accountUrlWithSlash) || url.equals(accountUrlWithoutSlash)) {
            return tag;
        } else {
            accountUrlWithSlash = "https://" + utility.getShopDomain() + "/account/";
            accountUrlWithoutSlash = "https://" + utility.getShopDomain() + "/account";
            if (url.equals(accountUrlWithSlash) || url.equals(accountUrlWithoutSlash)) {
                return tag;
            } else {
                return "";
            }
        }

    }

    /**
     * A substring test, so an entry matches anywhere in the URL, query included; the first match
     * ends the scan.
     */
    private boolean isCallbackUrl(String url) {
        for (int i = 0; i < callbackUrls.size(); i++) {
            if (url.contains(callbackUrls.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the order check only while sessionToken is empty; otherwise nothing is loaded and no
     * result is shown. The callback decides paymentSuccess from the order's title: a title
     * containing the thank-you text means success, one containing the failure tag means failure,
     * no title means success, and any other title keeps the earlier value, which is false unless
     * it was set before.
     */
    public void verifyPaymentStatus() {

        if (TextUtils.isEmpty(sessionToken)) {
            new CheckoutLoader(-1, null, activity.getApplicationContext(), new JSONObject(), true,
                    "", new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    if (result != null && result instanceof JSONObject) {
                        try {
                            JSONObject order = (JSONObject) result;
                            if (order.has(getString(R.string.title))) {
                                String title = order.getString(getString(R.string.title));
                                if (title.contains(getString(R.string.title_thank_you))) {
                                    CrashReporter.logToCrashlytics("LSCHK-title_thank_you");
                                    paymentSuccess = true;
                                } else if (title.contains(getString(R.string.tag_payment_failure))) {
                                    CrashReporter.logToCrashlytics("LSCHK-title_payment_failure");
                                    paymentSuccess = false;
                                }
                            } else {
                                paymentSuccess = true;
                            }
                            // On success the order id is stored for the result message and two
                            // success events go out, the first with the line-item bundles and the
                            // second with none. The session is then cleared in the background
                            // before the result list is shown.
                            if (paymentSuccess) {
                                if (order.has(getString(R.string.order_id))) {
                                    orderId = order.getString(getString(R.string.order_id));
                                }
                                eventLogger.sendPaymentSuccessAnalytics(activity.getApplicationContext(), order,
                                        paymentOptions, getString(R.string.action_payment_success), buildProductBundles());

                                eventLogger.sendPaymentSuccessAnalytics(activity.getApplicationContext(), order, paymentOptions,
                                        getString(R.string.payment_success_order_id), null);

                                // Emissions and errors from the session clear are ignored, and
                                // showCheckoutResult below does not wait for it.
                                new SessionClearer(activity.getApplicationContext(), isFromBuyNow).logout()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new io.reactivex.observers.DisposableObserver() {
                                            @Override
                                            public void onNext(Object o) {
                                                ConfigModel configModel = (ConfigModel) o;
                                            }

                                            @Override
                                            public void onComplete() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }
                                        });

                                showCheckoutResult();

                            } else {
                                showCheckoutResult();
                            }
                        } catch (Exception e) {
                        }

                    } else {
                        // A null or non-JSON result shows the result with paymentSuccess as it
                        // stands.
                        showCheckoutResult();
                    }

                    // Runs after every branch above, so any completed check that does not end in
                    // success also sends failure analytics.
                    if (!paymentSuccess) {
                        eventLogger.sendPaymentFailAnalytics(activity.getApplicationContext(), String.valueOf(paymentAmount), paymentOptions);
                    }
                }

                @Override
                public void onTaskFailed(Object result) {
                    // Failure analytics go out only when the failure carries a JSON object, but
                    // the result screen is shown either way, with paymentSuccess unchanged.
                    if (result != null && result instanceof JSONObject) {
                        eventLogger.sendPaymentFailAnalytics(activity.getApplicationContext(), String.valueOf(paymentAmount), paymentOptions);
                    }
                    showCheckoutResult();
                }


            }).load();
        }
    }

    /**
     * Builds one analytics bundle per checkout line item, keyed 0, 1, 2 and so on in line-item
     * order. Returns null when there is no checkout, when it has no line items, or when any item
     * fails to convert.
     */
    private LinkedHashMap<Integer, Bundle> buildProductBundles() {
        try {
            SDKUtility sdkUtility = SDKUtility.getInstance(activity.getApplicationContext());
            LinkedHashMap<Integer, Bundle> analyticsProductList = new LinkedHashMap<>();
            if (sdkUtility.getCheckoutNew() != null && sdkUtility.getCheckoutNew().lineItems.size() > 0) {
                List<LineItem> lineItems = sdkUtility.getCheckoutNew().lineItems;
                int i = 0;
                for (LineItem lineItem : lineItems) {
                    Bundle productBundle = new Bundle();
                    String productId = lineItem.productId;
                    // Strips the global id prefix so that only the part after it is sent, and ids
                    // without the prefix pass through unchanged; the variant id below gets the
                    // same treatment and reuses this variable.
                    if (productId.contains("gid://shopify/Product/")) {
                        productId = productId.replace("gid://shopify/Product/", "");
                    }
                    productBundle.putString(getString(R.string.tag_analytics_macro_product_id), productId);
                    productBundle.putString(getString(R.string.tag_analytics_macro_product_title), lineItem.title);
                    productBundle.putFloat(getString(R.string.tag_analytics_macro_product_price), lineItem.price.floatValue());
                    productId = lineItem.variantId;
                    if (productId.contains("gid://shopify/ProductVariant/")) {
                        productId = productId.replace("gid://shopify/ProductVariant/", "");
                    }
                    productBundle.putString(getString(R.string.tag_analytics_macro_variant_id), productId);
                    productBundle.putString(getString(R.string.tag_analytics_macro_variant_name), lineItem.variantTitle);
                    // Quantity is sent as text with ".0" appended, so 3 becomes "3.0".
                    productBundle.putString(getString(R.string.tag_analytics_macro_quantity), lineItem.quantity + ".0");
                    analyticsProductList.put(i, productBundle);
                    productBundle = null;
                    i++;
                }
                return analyticsProductList;
            }
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Swaps the WebView for the result list and gives the list a new adapter holding
     * paymentSuccess as it is at this call, so a later change to the field does not affect that
     * adapter. orderId, by contrast, is read when the header row binds.
     */
    public void showCheckoutResult() {
        checkoutRecyclerView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        CompleteCheckoutAdapter completeCheckoutAdapter = new CompleteCheckoutAdapter(paymentSuccess);
        checkoutRecyclerView.setAdapter(completeCheckoutAdapter);

        String action = getString(R.string.action_payment_success);
        if (!paymentSuccess) {
            action = getString(R.string.action_payment_fail);
        }

    }

    // Position 1 holds the integrations row; every other position is the thank-you header
    private int viewTypeFor(int position) {
        switch (position) {
            case 0:
                return 1;
            case 1:
                return 2;

        }
        return 1;
    }

    /**
     * Type 1 inflates the header layout and type 2 the integrations container; viewTypeFor returns
     * only these two values, so the null return in onCreateViewHolder is not reached.
     */
    private class CompleteCheckoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private boolean isSuccess;

        public CompleteCheckoutAdapter(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        @Override
        public int getItemViewType(int position) {
            return viewTypeFor(position);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            switch (viewType) {
                case 2:
                    // Inflated with a null parent, so the layout's root parameters are not
                    // resolved against the RecyclerView.
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.complete_checkout_integrations, null);
                    return new IntegrationsViewHolder(view);

                case 1:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.complete_checkout_header, null);
                    return new ThankYouViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 2: {
                    final IntegrationsViewHolder integrationsViewHolder = (IntegrationsViewHolder) holder;
                    // A null or empty integrations list leaves the container as it is; otherwise
                    // the container is cleared first so that rebinding does not stack duplicate
                    // rows.
                    if (integrations != null && integrations.size() > 0) {

                        integrationsViewHolder.integrationsContainer.removeAllViews();
                        try {
                            for (int i = 0; i < integrations.size(); i++) {
                                final IntegrationsModel integrationsModel = integrations.get(i);
                                View views = null;
                                // Only the two listed types produce a row; any other type leaves
                                // views null and adds nothing.
                                switch (integrationsModel.getType()) {
                                    case "nosto": {
                                        views = getLayoutInflater().inflate(R.layout.horizontal_scroll_products_view, null);
                                        TextView title = (TextView) views.findViewById(R.id.horizontal_scroll_products_textView);
                                        title.setText(integrationsModel.getLabel());
                                        final View itemView = views;

                                        // Fetches on an io thread and handles the result on the
                                        // main thread; onNext returns early once the fragment is
                                        // detached.
                                        new RelatedProducts(activity,
                                                new Bundle(), "", "", integrationsModel.getExtra_details(), integrationsModel.getValue())
                                                .fetchRelated()
                                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer() {
                                                    @Override
                                                    public void onNext(Object o) {
                                                        if (!isAdded()) {
                                                            return;
                                                        }
                                                        ArrayList<ProductModel> productModels = (ArrayList<ProductModel>) o;
                                                        // The row is read back through getDetailsObject,
                                                        // which is set just after this switch; because
                                                        // results are delivered later on the main thread,
                                                        // the row is already stored when onNext runs.
                                                        final View rootView = (View) integrationsModel.getDetailsObject();

                                                        ((RelativeLayout) rootView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                                        // A row with products gets a horizontal product
                                                        // list, and an empty or null result removes the row
                                                        // from the container.
                                                        if (productModels != null && productModels.size() > 0) {
                                                            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                            relativeLayout.setVisibility(View.VISIBLE);
                                                            RecyclerView recommendationsRecyclerView = (RecyclerView) rootView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                            recommendationsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                                                            recommendationsRecyclerView.setHasFixedSize(true);
                                                            ProductGridAdapter mAdapter = new ProductGridAdapter(activity, productModels, integrationsModel.getType(), getString(R.string.tag_analytics_pdp), null, false);
                                                            recommendationsRecyclerView.setAdapter(mAdapter);
                                                        } else {
                                                            integrationsViewHolder.integrationsContainer.removeView(rootView);
                                                        }

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        // On error the captured row is used directly: its
                                                        // spinner is hidden and the row is removed.
                                                        RelativeLayout progressRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                                        progressRelativeLayout.setVisibility(View.GONE);
                                                        integrationsViewHolder.integrationsContainer.removeView(itemView);
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }

                                                    @Override
                                                    public void onSubscribe(Disposable d) {

                                                    }
                                                });
                                        break;
                                    }
                                    case "YouMayLike": {
                                        views = getLayoutInflater().inflate(R.layout.horizontal_scroll_products_view, null);
                                        TextView title = (TextView) views.findViewById(R.id.horizontal_scroll_products_textView);
                                        title.setText(integrationsModel.getLabel());
                                        // The request bundle carries a fixed TAG value, the
                                        // integration type, the integration model itself and the
                                        // checkout screen as source.
                                        Bundle data = new Bundle();
                                        data.putString("TAG", "LIMESPOT");
                                        data.putString(getString(R.string.type), integrationsModel.getType());
                                        data.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                                        data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_checkout));
                                        // Unlike the first type, this one shows the list area even
                                        // for an empty result, and exceptions while binding are
                                        // swallowed.
                                        new RecommendationFetcher(activity.getApplicationContext(), data, integrationsModel.getType())
                                                .fetch()
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.newThread())
                                                .subscribe(new Observer() {
                                                    @Override
                                                    public void onNext(Object o) {
                                                        try {
                                                            Bundle bundle = (Bundle) o;
                                                            View rootView = (View) integrationsModel.getDetailsObject();
                                                            ((RelativeLayout) rootView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout)).setVisibility(View.GONE);
                                                            ArrayList<ProductModel> productModel = bundle.getParcelableArrayList(getString(R.string.list));
                                                            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                                            relativeLayout.setVisibility(View.VISIBLE);
                                                            RecyclerView recommendationsRecyclerView = (RecyclerView) rootView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                                            recommendationsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                                                            recommendationsRecyclerView.setHasFixedSize(true);
                                                            ProductGridAdapter mAdapter = new ProductGridAdapter(activity.getApplicationContext(), productModel, integrationsModel.getType(),
                                                                    getString(R.string.tag_analytics_checkout), null, false);
                                                            recommendationsRecyclerView.setAdapter(mAdapter);
                                                        } catch (Exception ex) {
                                                        }

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        try {
                                                            integrationsViewHolder.integrationsContainer.removeView((View) integrationsModel.getDetailsObject());
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }

                                                    @Override
                                                    public void onSubscribe(Disposable d) {

                                                    }
                                                });
                                        break;
                                    }
                                }
                                // Storing the row on the model before adding it is what lets the
                                // asynchronous callbacks find, fill or remove it.
                                if (views != null) {
                                    integrationsModel.setDetailsObject(views);
                                    integrationsViewHolder.integrationsContainer.addView(views);
                                }
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                        }

                    }
                    break;
                }

                case 1: {

                    // Both outcomes set the title, message and banner. Success hides the
                    // track-order button and shows OK with a 50 px top margin, while failure shows
                    // the failure button and hides OK. Each dismiss handler acts only while the
                    // dialog is showing.
                    ThankYouViewHolder thankYouViewHolder = (ThankYouViewHolder) holder;
                    thankYouViewHolder.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashReporter.logToCrashlytics("LSCHK-ok_button-setOnClickListener");
                            if (getDialog().isShowing()) {
                                dismiss();
                            }
                        }
                    });

                    if (isSuccess) {

                        thankYouViewHolder.titleText.setText(getString(R.string.title_thank_you));
                        String message = getString(R.string.payment_success);
                        // The order number goes on a second line only when orderId was stored; for
                        // orderId "1001" a newline is added, followed by myorders_tab_order_no
                        // formatted with "1001".
                        if (!TextUtils.isEmpty(orderId)) {
                            message += "\n";
                            message += String.format(getString(R.string.myorders_tab_order_no), orderId);
                        }
                        thankYouViewHolder.trackOrderButton.setVisibility(View.GONE);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 50, 0, 0);
                        thankYouViewHolder.okButton.setLayoutParams(lp);
                        thankYouViewHolder.messageText.setText(message);
                        thankYouViewHolder.okButton.setVisibility(View.VISIBLE);
                        thankYouViewHolder.okButtonText.setText(getString(R.string.live_streaming_button_text));
                        thankYouViewHolder.bannerImage.setImageResource(R.drawable.thankyou_image);
                        thankYouViewHolder.messageText.setVisibility(View.VISIBLE);

                    } else {
                        thankYouViewHolder.titleText.setText(getString(R.string.title_payment_fail));
                        thankYouViewHolder.messageText.setText(getString(R.string.payment_fail));
                        thankYouViewHolder.paymentFailureButton.setVisibility(View.VISIBLE);
                        thankYouViewHolder.paymentFailureButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getDialog().isShowing()) {
                                    dismiss();
                                }
                            }
                        });
                        thankYouViewHolder.trackOrderButton.setVisibility(View.GONE);
                        thankYouViewHolder.okButton.setVisibility(View.GONE);
                        thankYouViewHolder.bannerImage.setImageResource(R.drawable.failed_payment);
                        thankYouViewHolder.messageText.setVisibility(View.VISIBLE);
                    }
                    thankYouViewHolder.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getDialog().isShowing()) {
                                dismiss();
                            }
                        }
                    });
                }
                break;

            }
        }

        /**
         * Ids equal positions: 0 for the header row and 1 for the integrations row.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the header layout's views; okButton is a RelativeLayout acting as the button, with
         * okButtonText as its label.
         */
        public class ThankYouViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout okButton;
            TextView okButtonText;
            Button trackOrderButton, paymentFailureButton;
            ImageView bannerImage;
            TextView titleText;
            TextView messageText;

            public ThankYouViewHolder(View itemView) {
                super(itemView);
                okButton = itemView.findViewById(R.id.ok_button);
                okButtonText = itemView.findViewById(R.id.tv_ok_button);
                trackOrderButton = itemView.findViewById(R.id.thank_you_order_trackorder_button);
                paymentFailureButton = itemView.findViewById(R.id.button_payment_failure);
                bannerImage = itemView.findViewById(R.id.thank_you_banner_imageview);
                titleText = itemView.findViewById(R.id.thank_you_order_placed_textview);
                messageText = itemView.findViewById(R.id.thank_you_order_number_textview);
            }
        }

        public class IntegrationsViewHolder extends RecyclerView.ViewHolder {

            /**
             * Receives one horizontal product row per supported integration.
             */
            LinearLayout integrationsContainer;

            public IntegrationsViewHolder(View itemView) {
                super(itemView);
                integrationsContainer = (LinearLayout) itemView.findViewById(R.id.complete_checkout_integrations);
            }

        }


    }

}
