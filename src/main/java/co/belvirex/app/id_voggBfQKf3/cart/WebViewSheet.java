/*
 * Shows integration content in a bottom-sheet WebView. The content is either HTML passed in the
 * "response" argument or a reply fetched by posting integration parameters to the "url" argument.
 * A fetched reply is loaded as HTML; for JSON replies, its "url" field is opened and kept in
 * pageUrl. Links stay in the WebView only when their host matches url or pageUrl; other links go
 * to an ACTION_VIEW intent. Pages can call AndroidBridge.openURLNew to open a link in a dialog
 * WebView, a custom tab, or the in-app container activity.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ecommerce.plobalapps.shopify.cart3.integration.IntegrationRequest;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WebViewSheet extends BottomSheetDialogFragment {
    private IntegrationsModel integration;
    private WebView webView;
    private DotProgressBar progressBar;
    /**
     * url is both the base URL for loaded HTML and the integration endpoint. Together with
     * pageUrl, it sets the hosts that isTrustedUrl accepts.
     */
    private String url, response;
    /**
     * Set only when a JSON reply supplies a page address.
     */
    private String pageUrl;
    private View rootView;
    protected PlobalFunctions sessionHelper;
    private FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        activity = getActivity();
        sessionHelper = PlobalFunctions.getInstance((Context) activity);

        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

        // Runs after the dialog is shown, when the design_bottom_sheet view exists, and sets its
        // behaviour state.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehaviour.setState(3);
            }
        });

        // Must run before the arguments are handled, because both loading paths use webView and
        // progressBar. activity is already set, so the bridge gets a context.
        setupWebView();

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("url")) {
                url = arguments.getString("url");
            }
            if (arguments.containsKey("response")) {
                response = arguments.getString("response");
            }
            if (arguments.containsKey("integrationsModel")) {
                integration = (IntegrationsModel) arguments.getSerializable("integrationsModel");
            }
            // Prefilled HTML takes priority; without it, the content is fetched. With no arguments
            // at all, nothing loads and the progress bar stays visible.
            if (!TextUtils.isEmpty(response)) {
                webView.loadDataWithBaseURL(url, response, "text/html; charset=UTF-8", null, null);
            } else {
                loadIntegrationData();
            }
        }

        return rootView;
    }

    /**
     * The request wraps the base params from buildRequestParams (with no address) under json_data,
     * adding the shop domain, integration label and id, and get_customer_details=1. A null
     * integration throws out of this method, because only JSONException is caught.
     */
    public void loadIntegrationData() {
        try {

            AppHelper appHelper = AppHelper.getInstance();

            JSONObject parameters = new JSONObject();
            JSONObject params = appHelper.buildRequestParams((Context) activity, (AddressModel) null);
            params.put("shop", (AppConfig.clientInfo.getMyshopify_domain()));
            params.put("integration", integration.getLabel());
            params.put("info", integration.getId());
            params.put("get_customer_details", 1);


            parameters.put("json_data", params);

            JSONObject headers = new JSONObject();
            try {
                // This fixed value is sent as the Version-No header string.
                long versionNo = 67L;
                headers.put("Version-No", (String.valueOf(versionNo)));
            } catch (Exception e) {

            }

            IntegrationRequest rxRequest =
                    new IntegrationRequest(url, parameters, headers);

            io.reactivex.observers.DisposableObserver<Object> myObserver = new io.reactivex.observers.DisposableObserver<Object>() {
                @Override
                public void onNext(Object value) {
                    String data = (String) value;
                    handleResponse(data);
                }

                @Override
                public void onError(Throwable e) {
                    // On error, the spinner is hidden and the WebView is shown, whatever it holds.
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete() {
                }

                private void handleResponse(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        String responseType = "html";
                        // The response type is read from the request params built above, not from
                        // the reply. When absent, it stays "html".
                        if (!params.isNull("response_type")) {
                            try {
                                responseType = params.getString("response_type");
                            } catch (Exception e) {
                                responseType = "html";
                            }
                        }
                        if (responseType.equals("json")) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                // A JSON reply without "url", or one that fails to parse, loads
                                // nothing and leaves the spinner showing.
                                if (obj.has("url")) {
                                    String url = obj.getString("url");
                                    pageUrl = url;
                                    webView.loadUrl(url);
                                    // The spinner stays on top until onPageFinished hides it.
                                    progressBar.bringToFront();
                                    webView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            webView.loadDataWithBaseURL(url, data, "text/html; charset=UTF-8", null, null);
                        }
                    }
                }
            };

            // The request runs on a new thread, and results arrive on the main thread because the
            // handlers touch views.
            rxRequest.execute()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribe(myObserver);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupWebView() {
        webView = rootView.findViewById(R.id.webview_1_webview);

        progressBar = rootView.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed so pages can call the bridge added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(true);
        }

        SheetJsBridge jsBridge = new SheetJsBridge(activity);
        // Every page loaded in this WebView can call window.AndroidBridge.
        webView.addJavascriptInterface(jsBridge, "AndroidBridge");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Each link is checked by leaveUntrusted, and the spinner hides when any page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return leaveUntrusted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean isTrustedUrl(String target) {
        String host = target == null ? null : Uri.parse(target).getHost();
        if (host == null) {
            return false;
        }
        return (url != null && host.equalsIgnoreCase(Uri.parse(url).getHost()))
                || (pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost()));
    }

    /**
     * Returning false lets the WebView load a trusted target. Other targets are sent to an
     * ACTION_VIEW intent, and returning true stops the in-WebView load even when no activity
     * handles the intent.
     */
    private boolean leaveUntrusted(String target) {
        if (isTrustedUrl(target)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Adds openURLNew to the base bridge. It uses the fragment's activity and sessionHelper, so it
     * must not be called before onCreateView sets them.
     */
    public class SheetJsBridge extends co.belvirex.app.id_voggBfQKf3.features.JsBridge {
        private Context context;

        public SheetJsBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void openURLNew(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject buttonObject = new JSONObject(json);
                String action = "";
                String url = "";
                if (buttonObject.has("type")) {
                    action = buttonObject.getString("type");
                }
                if (buttonObject.has("url")) {
                    url = buttonObject.getString("url");
                }
                if (!TextUtils.isEmpty(url)) {
                    switch (action) {
                        case "dialog":
                            final String dialogUrl = url;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showInDialog(dialogUrl);
                                }
                            });
                            break;
                        // Opens the link in a Custom Tab tinted with the header colour, then
                        // applies a slide transition.
                        case "browser":
                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(sessionHelper.getHeaderBgColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(WebViewSheet.this.getResources(), 2131230825));
                            builder.enableUrlBarHiding();
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(activity, uri);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        // Builds feature_details with feature_name (the title, or ""),
                        // container_id "4", app_details, and elements_json.webview_url, then
                        // starts MainActivityContainer with it. Unknown types fall to the empty
                        // default.
                        case "in_app":
                            AppHelper appHelper = new AppHelper();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                String titleName = "";
                                if (!buttonObject.isNull("title")) {
                                    titleName = buttonObject.getString("title");
                                }
                                if (!TextUtils.isEmpty(titleName)) {
                                    jsonObject.put("feature_name", titleName);
                                } else {
                                    jsonObject.put("feature_name", "");
                                }
                                jsonObject.put("container_id", "4");
                                jsonObject.put("app_details", appHelper.buildAppDetails(activity));

                                JSONObject elementObj = new JSONObject();
                                elementObj.put("webview_url", url);
                                jsonObject.put("elements_json", elementObj);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", jsonObject.toString());
                                WebViewSheet.this.startActivity(intent);
                                break;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens url in a plain full-width dialog WebView, with the progress bar hidden from the start.
     */
    private void showInDialog(String url) {
        try {
            Dialog viewDialog = new Dialog(getActivity());
            viewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            viewDialog.setContentView(R.layout.webview_integrations);
            viewDialog.setCancelable(true);
            WebView mWebView = viewDialog.findViewById(R.id.webview_1_webview);
            DotProgressBar loadingBar = (DotProgressBar) viewDialog.findViewById(R.id.webview_1_progressBar);
            loadingBar.setVisibility(View.GONE);

            mWebView.setVisibility(View.VISIBLE);

            // Trust is decided once, from the starting url, using this fragment's url and pageUrl.
            final boolean trusted = isTrustedUrl(url);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String target) {
                    // For a trusted starting url, each link goes through leaveUntrusted. For an
                    // untrusted one, the expression is false, so every link loads inside the
                    // dialog.
                    return trusted && leaveUntrusted(target);
                }
            });
            mWebView.loadUrl(url);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(viewDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            viewDialog.getWindow().setAttributes(layoutParams);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The bridge is attached only when the starting url is trusted.
            if (trusted) {
                SheetJsBridge jsBridge = new SheetJsBridge(getActivity());
                mWebView.addJavascriptInterface(jsBridge, "AndroidBridge");
            }
            viewDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
