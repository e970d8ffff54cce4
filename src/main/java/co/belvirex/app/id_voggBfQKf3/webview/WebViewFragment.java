/*
 * Shows a configured web page in a WebView and lets that page drive native screens through links
 * and a JavaScript bridge. onCreateView reads the feature JSON from the arguments, applies
 * optional settings, sets up the WebView, then either renders HTML handed over from the splash
 * screen or loads the configured address. onResume may load again by GET, POST it through
 * submitRequest, or render a stored response through loadResponse. Link clicks are routed to
 * dialler, mail, product, collection or external apps, and the bridge can finish the host with an
 * order result or open login and register screens whose results trigger a fresh POST.
 */
package co.belvirex.app.id_voggBfQKf3.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.JsBridge;
import co.belvirex.app.id_voggBfQKf3.cart.BaseUpdateFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;

import ecommerce.plobalapps.shopify.cart3.integration.IntegrationRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WebViewFragment extends BaseUpdateFragment {
    private View rootView;
    private WebView webView;
    private DotProgressBar progressBar;
    private JSONObject featureJson, elementsJson, dataJson;
    private Context hostContext;
    AppActionListener listener;
    /**
     * url is the page address from elements_json and also the reference host that
     * shouldOverrideUrlLoading compares clicked links against; phoneNumber keeps the last tel:
     * link so it can be dialled once the call permission is granted.
     */
    private String phoneNumber, url = "";
    /**
     * Set before a fresh load so that the next onPageFinished clears WebView history and cache
     * once, then resets it.
     */
    boolean reloadOnLoad = false;
    /**
     * When showTitle is false, each finished page passes its title to listener.loadLogo; firstLoad
     * makes onResume load at least once even when reloading is turned off.
     */
    private boolean showTitle = true, firstLoad = true;
    /**
     * pageScript comes from settings.js and is evaluated after every finished page; a non-empty
     * responseData makes onResume skip its own load.
     */
    private String sourcePage = "", responseData = "", pageScript = "";
    /**
     * Stays false when elements_json has no settings block, but readSettings defaults it to true
     * when the block exists without a reload key; when true, every resume reloads.
     */
    private boolean reloadSetting = false;
    /**
     * Every address loaded or finished is appended here, so the list grows for the fragment's
     * lifetime.
     */
    private List<String> urlHistory = new ArrayList<>();

    /**
     * The order matters: elementsJson must be parsed before readSettings reads it, and initWebView
     * must run before any load because it looks up the WebView. Any exception, such as missing
     * feature_details, elements_json or a host that is not an AppActionListener, jumps to the
     * empty catch and skips the rest of the setup, but the root view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.webview_1_layout, container, false);
        setHasOptionsMenu(true);
        Bundle b = getArguments();
        try {
            String feature_details = b.getString("feature_details");
            if (b.containsKey("is_title")) showTitle = b.getBoolean("is_title");
            if (b.containsKey("SOURCE PAGE")) sourcePage = b.getString("SOURCE PAGE");
            if (b.containsKey("response_data")) responseData = b.getString("response_data");

            // activity is a field of the base fragment; a failed cast here ends setup before the
            // feature JSON is read.
            listener = (AppActionListener) activity;
            featureJson = new JSONObject(feature_details);
            elementsJson = featureJson.getJSONObject("elements_json");
            if (featureJson.has("data_json")) dataJson = featureJson.getJSONObject("data_json");

            readSettings();
            initWebView();

            // webview_url takes priority over url; with neither key, url stays empty and the back
            // key handler and analytics below are skipped.
            if (elementsJson.has("webview_url")) {
                url = elementsJson.getString("webview_url");
            } else if (elementsJson.has("url")) {
                url = elementsJson.getString("url");
            }
            webView.setVisibility(View.VISIBLE);
            // Splash path: the HTML fetched earlier is rendered with url as its base so relative
            // links and the host check resolve against that page. On the other path, onResume also
            // loads on first resume because firstLoad is still true and responseData is empty.
            if (!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen") && !TextUtils.isEmpty(responseData)) {
                urlHistory.add(url);
                webView.loadDataWithBaseURL(url, responseData, "text/html; charset=UTF-8", null, null);
            } else {
                webView.loadUrl(url);
            }

            if (!TextUtils.isEmpty(url)) {
                // Back presses walk the WebView history first; returning false once there is no
                // history lets the activity handle the key. Loads made with reloadOnLoad set clear
                // that history when they finish.
                webView.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (webView.canGoBack()) {
                                        webView.goBack();
                                        return true;
                                    }

                            }

                        }
                        return false;
                    }
                });

                trackScreen(getString(R.string.tag_analytics_webview));
                // get returns an Object, so equals only matches when screen_type is stored as the
                // string "full".
                if (elementsJson.has("screen_type") && elementsJson.get("screen_type").equals("full")) {
                    hideActionBar();
                }
            }
        } catch (Exception e) {
        }
        // Notification permission is requested unless the stored "Type" preference is "triggered";
        // a missing preference counts as "automatic" and so requests it.
        if (!setupToolbar()) {
            PlobalFunctions.requestNotificationPermission(activity, this);
        }
        return rootView;
    }

    /**
     * True only for a case-insensitive "triggered" value in prefs.
     */
    private boolean setupToolbar() {
        String type = prefs.getString("Type", "automatic");
        return type.equalsIgnoreCase("triggered");
    }

    /**
     * Sends one screen-view event made of the feature name, a screens action and a platform macro;
     * any failure, including missing string resources, is sent as a crash report instead of being
     * thrown.
     */
    private void trackScreen(String fragmentName) {
        try {
            JSONObject data = new JSONObject();
            data.put(getString(R.string.tag_analytics_feature_name), fragmentName);
            data.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macro = new HashMap();
            macro.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            sessionManager.trackEvent(macro, data);

        } catch (Exception e) {
            CrashReportTask cr = new CrashReportTask(getActivity(), e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            cr.execute();
        }

    }

    /**
     * Any failure, such as a host that is not a BaseActivity or one without an action bar, is
     * ignored and the bar stays visible.
     */
    private void hideActionBar() {
        try {
            ((BaseActivity) getActivity()).getSupportActionBar().hide();
        } catch (Exception e) {
            // do nothing
        }

    }

    /**
     * Loads only when an address exists and no splash HTML was supplied, and only on the first
     * resume or on every resume when reloading is enabled.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(responseData)) {
            if (firstLoad || reloadSetting) {
                try {
                    // request_method picks the loading path and defaults to GET; any other value
                    // loads nothing but still clears firstLoad.
                    String requestMethod = "GET";
                    if (elementsJson.has("request_method"))
                        requestMethod = elementsJson.getString("request_method");
                    // Set before dispatching so the finished page clears history and cache; the
                    // loyalty path resets it to false when it has HTML to show.
                    reloadOnLoad = true;
                    if (requestMethod.equals("GET")) {

                        if (!url.contains("http")) {
                            url = "http://" + url;
                        }
                        urlHistory.add(url);
                        webView.loadUrl(url);
                    } else if (requestMethod.equals("POST")) {
                        submitRequest(elementsJson);
                    } else if (requestMethod.equals("loyalty")) {
                        loadResponse(elementsJson);
                    }
                    // Reached only when dispatch did not throw, so a failed attempt is retried on
                    // the next resume.
                    firstLoad = false;
                } catch (Exception e) {

                }
            }

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Clears every inherited menu item; setHasOptionsMenu(true) in onCreateView is what makes this
     * callback run.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    /**
     * Looks up the WebView and progress bar from rootView, so it must run after inflation, then
     * enables JavaScript and DOM storage, registers the bridge and installs the link routing
     * client.
     */
    private void initWebView() {
        webView = rootView.findViewById(R.id.webview_1_webview);
        progressBar = rootView.findViewById(R.id.webview_1_progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.getSettings().setDisplayZoomControls(true);

        // Exposed to page scripts as window.AndroidBridge; only methods marked
        // @JavascriptInterface can be called from the page.
        WebViewBridge jsInterface = new WebViewBridge(getContext());
        webView.addJavascriptInterface(jsInterface, "AndroidBridge");
        // Third-party cookies are only switchable per WebView from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= 21)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.error("WebPg-", "shouldOverrideUrlLoading: url >>> " + url);
                Uri uri = Uri.parse(url);
                String path = getBasePath(uri);
                String host = uri.getHost();
                // True only when the link has a host that differs, ignoring case, from the host of
                // the fragment's url; links without a host count as inside.
                boolean outside = host != null && !host.equalsIgnoreCase(Uri.parse(WebViewFragment.this.url).getHost());

                // Kept in the field so onRequestPermissionsResult can dial it after a grant.
                if (url.startsWith("tel:")) {
                    phoneNumber = url;
                    callPhone(phoneNumber);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(uri);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // No app on the device can handle this link.
                    }
                    return true;

                } else if (path.endsWith("/collections/")) {
                    webView.stopLoading();
                    String lastPathSegment = uri.getLastPathSegment();
                    final Intent intent = new Intent(hostContext, ProductActivity.class);
                    CategoryModel categoryModel = new CategoryModel();
                    categoryModel.setHandle(lastPathSegment);
                    intent.putExtra(getString(R.string.categorymodel), categoryModel);
                    startActivity(intent);
                } else if (path.endsWith("/products/")) {
                    webView.stopLoading();
                    String lastPathSegment = uri.getLastPathSegment();
                    final Intent product_intent = new Intent(hostContext, ProductDetailsActivity.class);
                    ProductModel productModel = new ProductModel();
                    productModel.setProductHandle(lastPathSegment);
                    product_intent.putExtra("TAG", productModel);
                    startActivity(product_intent);
                } else if (outside) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No app on the device can handle this link.
                    }
                }
                return outside;
            }

            // Runs after every finished page: records it, reruns the settings script, clears
            // history and cache once if a fresh load asked for it, then swaps the progress bar for
            // the page.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Page loading finished
                urlHistory.add(url);
                if (!TextUtils.isEmpty(pageScript)) {
                    webView.evaluateJavascript(pageScript, null);
                }
                if (reloadOnLoad) {
                    webView.clearHistory();
                    webView.clearCache(true);
                    reloadOnLoad = false;
                }
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // With titles turned off, the page title is handed to the listener to show
                // instead.
                if (!showTitle) {
                    listener.loadLogo("", view.getTitle());
                }
            }
        });
    }

    /**
     * A malformed settings block is logged and leaves the defaults, an empty script and
     * reloadSetting false.
     */
    private void readSettings() {
        // read settings if any
        if (elementsJson.has("settings")) {
            try {
                JSONObject settings = elementsJson.getJSONObject("settings");
                pageScript = settings.optString("js", "");

                // Defaults to true when the settings block exists but has no reload key.
                reloadSetting = settings.optBoolean("reload", true);


                Logger.debugLegacy("WebPg-", "getCSSInfo: " + pageScript);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the path with its last segment removed, or an empty string for a null uri. For
     * "/search?q=x" the path is "/search", the last segment is "search" and the text after the
     * last slash is "search?q=x", which differs and starts with "search?", so "/search" is kept
     * whole. replace removes every occurrence of the segment, not only the final one.
     */
    private String getBasePath(Uri uri) {
        String path = "";
        if (uri != null) {
            path = uri.getPath();
            if (path == null) path = "";
            String lastPath = "";
            if (uri.getLastPathSegment() != null) {
                lastPath = uri.getLastPathSegment();
            }
            String str = uri.toString();
            String lastIndexPath = str.substring(str.lastIndexOf("/") + 1);
            if (lastPath != null) {
                Logger.error("WebPg-", "shouldOverrideUrlLoading: path >> " + path + " lastpath >> " + lastPath + " lastIndexPath >> " + lastIndexPath);
                if (lastIndexPath.equalsIgnoreCase(lastPath) || !lastIndexPath.toLowerCase().startsWith("search?")) {
                    path = path.replace(lastPath, "");
                }
            }
        }
        return path;
    }

    /**
     * Request code 1 ties the permission answer back to onRequestPermissionsResult; with the
     * permission already held, ACTION_CALL dials straight away.
     */
    private void callPhone(String phoneNumber) {
        // Check whether the permission is already granted or not.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNumber));
            try {
                startActivity(intentCall);
            } catch (ActivityNotFoundException e) {
                // No app on the device can handle this link.
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only a grant for code 1 retries the call with the stored number; a denial or
                // empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, do the phone call
                    callPhone(phoneNumber);

                }
            }
        }
    }

    /**
     * Target priority: a non-empty "url" in json, then "webview_url", then the fragment's url. If
     * "url" is empty or missing and "webview_url" is absent, getString throws and the catch ends
     * the call before any request is sent.
     */
    public void submitRequest(JSONObject json) {
        try {
            String submitUrl = url;
            if (json.has("url") && json.getString("url") != null && !json.getString("url").equals(""))
                submitUrl = json.getString("url");
            else if (json.getString("webview_url") != null && !json.getString("webview_url").equals(""))
                submitUrl = json.getString("webview_url");
            JSONObject request = new JSONObject();
            // Adds fulfilled_data into the caller's object, which is elementsJson when called from
            // onResume or onActivityResult, and the whole object is sent under json_data.
            if (dataJson != null) json.put("fulfilled_data", dataJson);
            request.put("json_data", json);
            JSONObject header = new JSONObject();
            try {

                long versionNumber = 67;
                header.put("Version-No", String.valueOf(versionNumber));
            } catch (Exception e) {
                // do nothing
            }
            String finalSubmitUrl = submitUrl;
            // The request runs on a new thread and its callbacks arrive on the main thread, where
            // touching the WebView is allowed.
            new IntegrationRequest(submitUrl, request, header).getObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new io.reactivex.observers.DisposableObserver<String>() {
                        @Override
                        public void onNext(String o) {
                            // api call success
                            handleResponse(o);
                        }

                        // response_type defaults to html. A json response is expected to carry a
                        // "url" to load; an html response is rendered with the submit address as
                        // base. An empty response leaves the views as they are.
                        public void handleResponse(String o) {
                            if (!TextUtils.isEmpty(o)) {
                                String respType = "html";
                                if (!json.isNull("response_type")) {
                                    try {
                                        respType = json.getString("response_type");
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }
                                if (respType.equals("json")) {
                                    try {
                                        JSONObject responseJson = new JSONObject(o);
                                        if (responseJson.has("url")) {
                                            String url = responseJson.getString("url");
                                            urlHistory.add(url);
                                            webView.loadUrl(url);
                                            progressBar.bringToFront();
                                            webView.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                } else {
                                    webView.loadDataWithBaseURL(finalSubmitUrl, o, "text/html; charset=UTF-8", null, null);
                                }

                            }
                        }

                        // Undoes the hiding done in onActivityResult so a failed request still
                        // shows the old page.
                        @Override
                        public void onError(Throwable e) {
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders the stored "response" HTML with "url" as its base. A missing "url" throws and is
     * logged; an empty response loads nothing. reloadOnLoad is cleared so this page keeps the
     * WebView history.
     */
    public void loadResponse(JSONObject json) {
        String response = "", urlRes = "";
        try {
            if (json.has("response")) {
                response = json.getString("response");
            }
            urlRes = json.getString("url");
            if (!TextUtils.isEmpty(response)) {
                reloadOnLoad = false;
                webView.loadDataWithBaseURL(urlRes, response, "text/html; charset=UTF-8", null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 201 and 202 match the login and register screens started from the bridge; only an
     * extra value of 10 counts as success. Any failure is sent as a crash report.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logToCrashlytics("WebPg-onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                case 201:
                    if (data != null && data.getIntExtra("login", 0) == 10) {
                        // Each parameter from buildRequestParams is copied into elementsJson,
                        // overwriting keys of the same name, so the repeated POST carries the
                        // logged-in details.
                        JSONObject messageParams = AppHelper.getInstance().buildRequestParams(activity, (AddressModel) null);
                        Iterator<?> keys = messageParams.keys();
                        while (keys.hasNext()) {
                            try {
                                String key = (String) keys.next();
                                Object value = messageParams.get(key);
                                elementsJson.put(key, value);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                        // The page is hidden behind the progress bar until the POST response
                        // finishes loading or fails.
                        progressBar.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        reloadOnLoad = true;
                        submitRequest(elementsJson);
                    }
                    break;
                // Registration follows the same path as login, keyed on the "register" extra.
                case 202:
                    if (data != null && data.getIntExtra("register", 0) == 10) {
                        JSONObject messageParams = AppHelper.getInstance().buildRequestParams(activity, (AddressModel) null);
                        Iterator<?> keys = messageParams.keys();
                        while (keys.hasNext()) {
                            try {
                                String key = (String) keys.next();
                                Object value = messageParams.get(key);
                                elementsJson.put(key, value);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        reloadOnLoad = true;
                        submitRequest(elementsJson);
                    }
                    break;
            }
        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(activity,
                    e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the intents used by the link routing in the WebView client.
        hostContext = context;

    }

    public boolean checkForUpdate() {
        return false;
    }

    /**
     * Methods called from page scripts; each takes a string, parses JSON where needed and ignores
     * input it cannot use.
     */
    public class WebViewBridge extends JsBridge {
        private Context bridgeContext;

        public WebViewBridge(Context context) {
            super(context);
            this.bridgeContext = context;
        }

        /**
         * After a 1000 ms delay, parses the order details; order_name wins over order_id and
         * payment_mode defaults to "Other" for the id, label and name. With an order id it returns
         * RESULT_OK with the model and id and finishes the host; without one nothing happens.
         */
        @JavascriptInterface
        public void success(String str) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // close with success, perform any action
            final String json = str;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(json);
                        String orderId = "";
                        if (!object.isNull("order_name")) {
                            orderId = object.getString("order_name");
                        } else if (!object.isNull("order_id")) {
                            orderId = object.getString("order_id");
                        }
                        if (!TextUtils.isEmpty(orderId)) {
                            Intent i = new Intent();
                            String lable = "Other";
                            if (!object.isNull("payment_mode")) {
                                lable = object.getString("payment_mode");
                            }
                            PaymentOptionsModel model = new PaymentOptionsModel();
                            model.setId(lable);
                            model.setLabel(lable);
                            model.setName(lable);
                            i.putExtra(getString(R.string.tag_payment_model), model);
                            i.putExtra("orderId", orderId);
                            activity.setResult(Activity.RESULT_OK, i);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }, 1000);
        }

        /**
         * app_feature_id picks the action; a missing key gives an empty id and unknown ids match
         * no case. Login opens only when OTP login is off, with request code 201; register uses
         * 202 and CLEAR_TOP; previousmenu clears the maintenance flag and finishes the host.
         */
        @JavascriptInterface
        public void redirectTo(String str) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                String appFeatureId = "";
                JSONObject messageParams = new JSONObject(str);
                if (messageParams.has("app_feature_id")) {
                    appFeatureId = messageParams.getString("app_feature_id");
                }
                switch (appFeatureId) {
                    case "loginscreen": {
                        boolean isOTPEnable = MyApplication.getInstance().checkOtpLogin(requireActivity());
                        if (!isOTPEnable) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                            startActivityForResult(intent, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;
                    }
                    case "registerscreen": {
                        Intent intent = new Intent(activity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    }
                    case "previousmenu": {
                        AppConfig.isMaintenance = false;
                        activity.finish();
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Offers the raw string as plain text through the system share chooser, titled with the
         * app name.
         */
        @Override
        @JavascriptInterface
        public void shareData(String str) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // open native share app dialog
            try {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, str);
                startActivity(Intent.createChooser(i, "Sharing via " + getString(R.string.app_name)));
            } catch (Exception e) {
            }
        }

        /**
         * Needs a non-empty url; an unknown or missing type does nothing.
         */
        @JavascriptInterface
        public void openURLNew(String str) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // open url in new screen
            try {
                JSONObject messageParams = new JSONObject(str);
                String type = "";
                if (messageParams.has("type")) type = messageParams.getString("type");
                String url = "";
                if (messageParams.has("url")) url = messageParams.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    switch (type) {
                        // Builds a new feature description with the same keys onCreateView reads,
                        // feature_name, elements_json and webview_url, and opens it in a new
                        // MainActivityContainer, where another instance of this fragment can load
                        // it.
                        case "in_app": // in app
                            // open in new screen
                            AppHelper helper = new AppHelper();
                            JSONObject featureJson = new JSONObject();
                            try {
                                String title = "";
                                if (!messageParams.isNull("title"))
                                    title = messageParams.getString("title");
                                if (!TextUtils.isEmpty(title)) {
                                    featureJson.put("feature_name", title);
                                } else {
                                    featureJson.put("feature_name", "");
                                }

                                featureJson.put("container_id", "4");
                                featureJson.put("app_details", helper.buildAppDetails(activity));
                                JSONObject elementJson = new JSONObject();
                                elementJson.put("webview_url", url);
                                featureJson.put("elements_json", elementJson);

                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", featureJson.toString());
                                startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Opens the link in a custom tab tinted with the session's toolbar colour,
                        // with a visible title and a URL bar that hides on scroll.
                        case "browser":// open in browser
                            Uri uriUrl = Uri.parse(url);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(sessionManager.getToolbarColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), 2131230825));
                            builder.enableUrlBarHiding();
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(activity, uriUrl);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
