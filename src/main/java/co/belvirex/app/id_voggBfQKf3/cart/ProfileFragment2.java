/*
 * Builds the customer profile screen: name and email, the default address, the latest order with
 * its line items, the first wish-list item, a push-notification switch and optional web
 * integrations. The fragment never fetches data itself. It posts coded requests through the host
 * BaseActivity with sendToActivity and passes its own Messenger, and ProfileMessageHandler routes
 * each reply, by the same code, to a handle method that switches between progress, content, empty
 * and error layouts. RxJava observers load remote configuration, set display and add-to-cart
 * flags, and then call refreshLayout. Two broadcast receivers, registered in onCreateView and
 * removed in onDestroy, react to logout and address changes.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SplashActivity;
import co.belvirex.app.id_voggBfQKf3.activities.TrackOrderActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.JsBridge;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.model.LineItem;
import ecommerce.plobalapps.shopify.cart3.integration.IntegrationRequest;

import io.reactivex.Observer;
import io.intercom.android.sdk.Intercom;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Uses activity, sessionManager, dataManager, fadeAnimation and showCustomToast without declaring
 * them, so they come from BaseUpdateFragment. Every method here assumes those are set before
 * onCreateView runs.
 */
public class ProfileFragment2 extends BaseUpdateFragment{

    /**
     * Layout inflated in onCreateView. Every findViewById in initViews goes through it, so it must
     * be assigned before initViews is called.
     */
    private View rootView = null;
    /**
     * Kept past onCreateView because checkForUpdate inflates integration rows long after the view
     * is built, whenever a customer or config reply arrives.
     */
    private LayoutInflater inflater = null;
    /**
     * Views of the single favourite card. showWishList fills them from the first wish-list entry,
     * not through the adapter.
     */
    private CheckBox notificationCheckBox;
    private ImageView productImage;
    private TextView productNameText;
    private TextView discountedPriceText;
    private TextView mrpText;
    private TextView discountPercentText;
    private Button addToCartButton;
    private ImageView removeProductIcon;
    private DotProgressBar productImageProgressBar;
    private WishListAdapter wishListAdapter = null;
    private LinearLayoutManager layoutManager = null;
    private RecyclerView wishListRecycler = null;
    private int pendingIndex = -1;
    private int itemIndex = 0;
    private RelativeLayout favoriteViewMoreLayout, favoriteItemLayout, loginLayout, emptyFavoriteLayout;
    private Button continueShoppingButton, addAddressButton, startShoppingButton, errorRetryButton;
    /**
     * Replaced from AppSession on every showWishList and sent back with wish-list requests. Index
     * 0 is the item on the card and the item that remove and add-to-cart act on.
     */
    private ArrayList<WishListItem> wishList = null;
    /**
     * One instance serves the card's remove icon and every adapter row. It ignores which view was
     * clicked.
     */
    private RemoveFavoriteClickListener removeListener = null;
    /**
     * Written by removeFromWishList with the index being removed.
     */
    private int selectedPosition;
    /**
     * Stays false until the account config carries the add-to-cart flag set to true. While false,
     * an in-stock favourite's button is hidden rather than enabled.
     */
    private boolean addToCartEnabled;
    private RelativeLayout customerProgressLayout, userInfoLayout, favoriteProgressLayout, orderProgressLayout, errorScreenLayout, myOrderCellLayout, emptyOrderLayout,
            trackOrderLayout, favoriteErrorLayout, otherDetailsLayout, orderViewMoreLayout, editAddressLayout, viewMoreAddressLayout, addressCellLayout, logoutLayout,
            transparentView, emptyAddressLayout, addressProgressLayout, orderErrorLayout, addressErrorLayout;
    private ScrollView scrollView;
    private TextView userNameText, userEmailText, errorDescriptionText, orderIdText, orderDateText, orderItemText, orderTotalText, nameText, addressText, cityText,
            companyText, pincodeText, stateText, countryText, mobileText, financialStatusText, fulfillmentStatusText, loginButtonText;
    private com.squareup.picasso.Picasso imageLoader;
    private AddToCartClickListener addToCartListener = null;
    /**
     * Defaults to true. Each successful favourites reply overwrites it, and it decides whether
     * variant selection skips variants with no stock.
     */
    private boolean showOutOfStock = true;
    private ProductModel selectedProduct = null;
    /**
     * Wraps ProfileMessageHandler and travels with every request, so each reply is posted back to
     * this fragment's handler.
     */
    private Messenger messenger;
    /**
     * Parsed from the last successful customer-details reply. The edit-address click reads its
     * defaultAddress, so the field stays null until such a reply arrives.
     */
    private CustomerModel customer;
    /**
     * First element of the most recent order list passed to showOrders. The track-order click
     * reads its URLs, id, name and total.
     */
    private CustomerModel.OrderModel latestOrder = null;
    private PAEventLogger eventLogger5;
    private LinearLayout orderListLayout, addressHeadingLayout, integrationsLayout;
    private AppHelper configHelper;
    /**
     * Set from login-status and logout replies. onResume reloads orders only when an earlier reply
     * left it true.
     */
    private boolean loggedIn = false;
    /**
     * True while a logout dialog is open. Session-expired replies to the address and order
     * requests check it, so they do not stack a second dialog.
     */
    private boolean logoutInProgress = false;
    private LogoutReceiver logoutReceiver;
    /**
     * Integration list from the account config. It stays null until that config arrives, and
     * refreshLayout hides the integrations area while it is null or empty.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Order-tracking settings from the my-order config. When it is null, track order opens the
     * customer URL in a custom tab.
     */
    private JSONObject trackingConfig;
    /**
     * AppSession instance. showWishList reads the stored wish list from it after each favourites
     * reply.
     */
    private AppSession dataStore;
    private AddressReceiver addressReceiver;
    /**
     * showPrice, showOriginalPrice and showPercentage each default to true. onCreateView
     * overwrites a flag only when the listing config has a non-null "show" key for it.
     */
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;
    private AppActionListener containerListener;
    /**
     * Read from the is_MainActivityContainer argument. The two shopping buttons use it to choose
     * between asking the host to switch to the home tab and finishing the activity.
     */
    private boolean isMainContainer;

    /**
     * Removes both receivers registered in onCreateView. The catch covers any exception from
     * unregisterReceiver, so super.onDestroy always runs.
     */
    @Override public void onDestroy() {
        try {
            activity.unregisterReceiver(logoutReceiver);
            activity.unregisterReceiver(addressReceiver);

        }
        catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Inflates the profile layout, runs initViews, then sets up the notification switch, tracking
     * config, receivers and price-display flags before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logToCrashlytics("ProPg-onCreateView");
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Picasso instance for this fragment's context, kept in imageLoader.
        imageLoader = ImageLoader.getInstance(getContext());
        // Must run before anything else below. It assigns every view field and creates the
        // Messenger, and it starts the account-config load whose callback calls refreshLayout.
        initViews();
        notificationCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_notification);
        RelativeLayout relative_notification = (RelativeLayout) rootView.findViewById(R.id.relative_notification);
        TextView text_seperator = (TextView) rootView.findViewById(R.id.textview_seperator);
        // Event logger taken for the current activity.
        eventLogger5 = PAEventLogger.getInstance(activity);
        // Preview builds hide the notification row together with its separator line.
        if (AppConfig.clientInfo.is_preview_app()) {
            relative_notification.setVisibility(View.GONE);
            text_seperator.setVisibility(View.GONE);
        }
        configHelper = AppHelper.getInstance();
        // When called with false as the first argument, notificationPreference serves here to read
        // the stored choice. The listener below calls it with true to store the new value.
        notificationCheckBox.setChecked(sessionManager.notificationPreference(false, false));
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sessionManager.notificationPreference(true, isChecked);
                // After the local preference is stored, the same value is pushed to the CleverTap
                // profile as the push opt-in.
                updateNotificationPreference(isChecked);
            }
        });

        // Loads on an IO thread and delivers on the main thread. Only trackingConfig is touched,
        // and errors are dropped, so a failed load leaves track order on the custom-tab path.
        GetConfigHandlerNew.INSTANCE.getMyOrderConfig(activity.getApplicationContext()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer() {
                    @Override public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override public void onNext(Object ob) {
                        handleConfig((ConfigModel) ob);
                    }

                    private void handleConfig(ConfigModel configModel) {
                        // The instanceof test already rejects null. An object1 of any other type
                        // leaves trackingConfig at its previous value.
                        if (configModel != null && configModel.object1 != null && configModel.object1 instanceof JSONObject) {
                            trackingConfig = (JSONObject) configModel.object1;
                        }
                    }

                    @Override public void onError(Throwable e) {

                    }

                    @Override public void onComplete() {

                    }
                });

        // The receivers listen on the activity for the fixed actions logout_broadcast and
        // address_broadcast. Both are removed again in onDestroy.
        logoutReceiver = new LogoutReceiver();
        activity.registerReceiver(logoutReceiver, new IntentFilter("logout_broadcast"));
        addressReceiver = new AddressReceiver();
        activity.registerReceiver(addressReceiver, new IntentFilter("address_broadcast"));
        // Each flag changes only when its config object exists and its "show" key is not null. If
        // getBoolean fails, for example on a non-boolean value, the default of true is kept.
        if (AppConfig.productListingConfig != null) {
            if (AppConfig.productListingConfig.percentageConfigJsonObject != null && !AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")) {
                try {
                    showPercentage = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                }
                catch (Exception e) {
                }
            }
            if (AppConfig.productListingConfig.originalPriceConfigJsonObject != null && !AppConfig.productListingConfig.originalPriceConfigJsonObject.isNull("show")) {
                try {
                    showOriginalPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                }
                catch (Exception e) {
                }
            }
            if (AppConfig.productListingConfig.priceConfigJsonObject != null && !AppConfig.productListingConfig.priceConfigJsonObject.isNull("show")) {
                try {
                    showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
                }
                catch (Exception e) {
                }
            }
        }
        // Records the profile screen view for analytics against the hosting activity.
        sessionManager.logScreenView(getString(R.string.tag_analytics_my_profile), getActivity());
        return rootView;
    }

    /**
     * Rebuilds the CleverTap profile from the stored customer and pushes it. Email and SMS opt-ins
     * are always sent as true and only MSG-push follows the switch. Any failure, such as no stored
     * customer, is sent to CrashReportTask instead of reaching the listener.
     */
    private void updateNotificationPreference(boolean isChecked) {
        try {
            com.clevertap.android.sdk.CleverTapAPI mCleverTapInstance = AppSession.getCleverTap(activity);
            SDKUtility utility = SDKUtility.getInstance(activity);
            CustomerModel customerModel = utility.getCustomer();
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            // Joins first and last name with a space. A missing part shows up as the text null in
            // the joined string.
            profileUpdate.put("Name", customerModel.firstName + " " + customerModel.lastName);
            profileUpdate.put("Email", customerModel.email);
            profileUpdate.put("Identity", customerModel.id);
            profileUpdate.put("MSG-email", true);
            profileUpdate.put("MSG-push", isChecked);
            profileUpdate.put("MSG-sms", true);
            mCleverTapInstance.pushProfile(profileUpdate);
            Logger.debug("ProPg-", "Analytics : Clevertap");
            // Logs every pushed key and value at debug level so the sent profile can be checked in
            // logs.
            Iterator iterator = profileUpdate.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();
                Logger.debug("ProPg-", pair.getKey().toString() + " : " + pair.getValue().toString());
            }
        }
        catch (Exception e) {
            // Sends the exception to the crash report task, with the context's class name as the
            // source.
            new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getContext()
                    .getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rebuilds the integrations area from scratch. For each integration of type webview it
     * inflates a WebView row, posts a request to the integration's URL and loads the returned HTML
     * into the row. It runs after account config, customer details, logout and a return from
     * request 301. If integrations is null, size() throws, the catch at the end takes it, and the
     * area stays empty.
     */
    public void checkForUpdate() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        integrationsLayout.removeAllViews();
        try {
            // Keeps the order of the configured list, so rows appear in that order.
            for (int i = 0; i < integrations.size(); i++) {
                View view = null;
                IntegrationsModel integration = integrations.get(i);
                // Only the webview type builds a view. Any other type leaves view null, and
                // nothing is added for it.
                switch (integration.getType()) {
                    case "webview":
                        view = inflater.inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                        // Adds 20 pixels of top padding to the whole container, and only when at
                        // least one webview row is built.
                        integrationsLayout.setPadding(0, 20, 0, 0);
                        final WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
                        webView.setWebViewClient(new WebViewClient());
                        webView.getSettings().setJavaScriptEnabled(true);
                        // Exposes WebAppBridge to page script as AndroidBridge, so integration
                        // HTML can call openURLNew, shareData and redirectTo.
                        webView.addJavascriptInterface(new WebAppBridge(getContext()), "AndroidBridge");
                        // setAcceptThirdPartyCookies exists from API 21, hence the version check
                        // before the call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                        }
                        webView.getSettings().setDomStorageEnabled(true);
                        AppHelper configHelper = AppHelper.getInstance();
                        JSONObject output = new JSONObject();
                        // Request body is the app's standard request params plus shop domain,
                        // integration label, integration id and get_customer_details set to 1, all
                        // nested under json_data.
                        JSONObject jsonObject = configHelper.buildRequestParams(activity, null);
                        jsonObject.put("shop", AppConfig.clientInfo.getMyshopify_domain());
                        jsonObject.put("integration", integration.getLabel());
                        jsonObject.put("info", integration.getId());
                        jsonObject.put("get_customer_details", 1);
                        output.put("json_data", jsonObject);
                        JSONObject header = new JSONObject();
                        try {
                            // Every integration request carries this fixed Version-No header.
                            header.put("Version-No", String.valueOf(67L));
                        }
                        catch (Exception e) {
                        }
                        // The request runs on a new thread and its result is handled on the main
                        // thread, because the observer changes views.
                        new IntegrationRequest(integration.getValue(), output, header).request().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                .subscribe(new io.reactivex.observers.DisposableObserver<String>() {
                                    @Override public void onNext(String response) {
                                        showIntegration(response);
                                    }

                                    private void showIntegration(String response) {
                                        // An empty response leaves the progress dots showing and
                                        // the WebView as laid out.
                                        if (!TextUtils.isEmpty(response)) {
                                            progressBar.setVisibility(View.GONE);
                                            webView.setVisibility(View.VISIBLE);
                                            // Uses the integration URL as base, so relative links
                                            // and assets in the returned HTML resolve against it.
                                            webView.loadDataWithBaseURL(integration.getValue(), response, "text/html; charset=UTF-8", null, null);
                                        }
                                    }

                                    // On failure the row collapses completely. Both the progress
                                    // dots and the WebView are hidden.
                                    @Override public void onError(Throwable t) {
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.GONE);
                                    }

                                    @Override public void onComplete() {

                                    }
                                });
                        break;
                    default:
                        break;
                }
                // The view is tagged with its integration model so the row can be traced back to
                // its configuration.
                if (view != null) {
                    view.setTag(integration);
                    // Only above_favorites is placed. A row with any other position is built and
                    // its request sent, but it is never attached.
                    switch (integration.getPosition()) {
                        case "above_favorites":
                            integrationsLayout.addView(view);
                            break;
                    }
                }
            }
        }
        catch (Exception e) {
            // Errors while building rows are discarded, so rows added before the failure stay and
            // later ones are skipped.
            e.getMessage();
        }
    }

    /**
     * Reads arguments, creates the Messenger, session and listeners, looks up every view and wires
     * the click handlers, then starts the account-config load last.
     */
    private void initViews() {
        CrashReporter.logToCrashlytics("ProPg-initComponents");

        Bundle arguments = getArguments();
        // Without the key, isMainContainer keeps its default of false.
        if (arguments != null && arguments.containsKey("is_MainActivityContainer")) {
            isMainContainer = arguments.getBoolean("is_MainActivityContainer", false);
        }
        // Throws ClassCastException if the host activity does not implement AppActionListener.
        // Several handlers call it later without a null check.
        containerListener = ((AppActionListener) activity);
        // Created here, before any sendToActivity, because every request passes this Messenger for
        // its reply.
        messenger = new Messenger(new ProfileMessageHandler());
        dataStore = AppSession.getInstance(activity);
        removeListener = new RemoveFavoriteClickListener();
        wishListAdapter = new WishListAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        transparentView = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);
        errorScreenLayout = (RelativeLayout) rootView.findViewById(R.id.error_screen_view);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        errorDescriptionText = (TextView) rootView.findViewById(R.id.error_screen_description);
        errorRetryButton = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        // Retry reruns refreshLayout, which checks the network again and either reloads all
        // sections or shows the error screen again.
        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CrashReporter.logToCrashlytics("ProPg-error_screen_retry_btn-setOnClickListener");
                refreshLayout();
                v.startAnimation(fadeAnimation);
            }
        });
        userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.relative_layout_userinfo);
        customerProgressLayout = (RelativeLayout) rootView.findViewById(R.id.layout_customer_progress_bar);
        userNameText = (TextView) rootView.findViewById(R.id.textview_user_name);
        userEmailText = (TextView) rootView.findViewById(R.id.textview_user_email);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.relative_myprofile_login);
        loginButtonText = (TextView) rootView.findViewById(R.id.btn_myprofile_login);
        loginButtonText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CrashReporter.logToCrashlytics("ProPg-btn_myprofile_login-setOnClickListener");
                // If checkOtpLogin returns true, it is left to handle login itself. Otherwise
                // LoginActivity opens with request code 201, and onActivityResult handles the
                // result.
                if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra(activity.getString(R.string.tag_analytics_macro_source_screen),
                            getString(R.string.tag_source_screen_my_profile));
                    intent.putExtra("is_guest_login", false);
                    startActivityForResult(intent, 201);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }

            }
        });
        favoriteItemLayout = (RelativeLayout) rootView.findViewById(R.id.layout_favorite_item);
        emptyFavoriteLayout = (RelativeLayout) rootView.findViewById(R.id.empty_fav_RelativeLayout);
        continueShoppingButton = (Button) rootView.findViewById(R.id.btn_continue_shopping);
        productImageProgressBar = (DotProgressBar) rootView.findViewById(R.id.product_grid_item_image_progressBar);
        productNameText = (TextView) rootView.findViewById(R.id.txtView_product_name);
        discountedPriceText = (TextView) rootView.findViewById(R.id.txt_price_discounted);
        mrpText = (TextView) rootView.findViewById(R.id.txt_price_mrp);
        discountPercentText = (TextView) rootView.findViewById(R.id.txt_discount_percent);
        favoriteViewMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_fav_view_more);
        productImage = (ImageView) rootView.findViewById(R.id.imgView_product_image);
        removeProductIcon = (ImageView) rootView.findViewById(R.id.imgView_remove_product);
        removeProductIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
        addToCartButton = (Button) rootView.findViewById(R.id.btn_add_to_cart);
        // addToCartListener is still null at this point, so the button has no handler until
        // showWishList assigns a new AddToCartClickListener.
        addToCartButton.setOnClickListener(addToCartListener);
        orderProgressLayout = (RelativeLayout) rootView.findViewById(R.id.layout_order_progress_bar);
        favoriteProgressLayout = (RelativeLayout) rootView.findViewById(R.id.layout_favorite_progress_bar);
        favoriteErrorLayout = (RelativeLayout) rootView.findViewById(R.id.layout_favorite_error);
        continueShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    CrashReporter.logToCrashlytics("ProPg-btn_continue_shopping-setOnClickListener");
                    // Outside a container, the host is asked to switch to the home tab. Inside
                    // MainActivityContainer the activity just finishes, which returns to the
                    // previous screen.
                    if (!isMainContainer) {
                        containerListener.loadLogo(activity.getString(R.string.config_shop_home), "change_tab_to_home");
                    }
                    else {
                        activity.finish();
                    }
                }
                catch (Exception e) {
                    new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getContext()
                            .getClass().getSimpleName()).execute();
                }
            }
        });
        favoriteViewMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    CrashReporter.logToCrashlytics("ProPg-relative_fav_view_more-setOnClickListener");

                    // MainActivityContainer reads feature_details and opens the favourites feature
                    // from feature_name, container_id "6" and favourite true.
                    JSONObject featureDetail = new JSONObject();
                    featureDetail.put("feature_name", activity.getString(R.string.label_favorite));
                    featureDetail.put("container_id", "6");
                    featureDetail.put("favourite", true);
                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetail.toString());
                    startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    // Besides launching the container, the host is also told to change its tab to
                    // favourites.
                    containerListener.loadLogo(getResources().getString(R.string.config_shop_profile), "change_tab_to_favourite");

                    logViewMoreAnalytics(activity.getString(R.string.tag_source_screen_favorites));
                }
                catch (Exception e) {
                    new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getContext()
                            .getClass().getSimpleName()).execute();
                }
            }
        });

        //Other Details layout

        otherDetailsLayout = (RelativeLayout) rootView.findViewById(R.id.relative_other_details);
        orderErrorLayout = (RelativeLayout) rootView.findViewById(R.id.relative_order_error);
        orderIdText = (TextView) rootView.findViewById(R.id.textview_orderId);
        orderDateText = (TextView) rootView.findViewById(R.id.textview_order_date);
        orderItemText = (TextView) rootView.findViewById(R.id.textview_order_item);
        orderTotalText = (TextView) rootView.findViewById(R.id.textview_order_total);
        financialStatusText = (TextView) rootView.findViewById(R.id.textView_financialStatus);
        fulfillmentStatusText = (TextView) rootView.findViewById(R.id.textView_fulfillmentStatus);
        orderListLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_order_list);
        trackOrderLayout = (RelativeLayout) rootView.findViewById(R.id.relative_order_track_order);
        orderViewMoreLayout = (RelativeLayout) rootView.findViewById(R.id.relative_order_view_more);
        myOrderCellLayout = (RelativeLayout) rootView.findViewById(R.id.relative_myorder_cell);
        emptyOrderLayout = (RelativeLayout) rootView.findViewById(R.id.empty_myorder_RelativeLayout);
        startShoppingButton = (Button) rootView.findViewById(R.id.btn_start_shopping);
        integrationsLayout = (LinearLayout) rootView.findViewById(R.id.profile_top_integrations);

        startShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    CrashReporter.logToCrashlytics("ProPg-btn_start_shopping-setOnClickListener");
                    if (!isMainContainer) {
                        containerListener.loadLogo(activity.getString(R.string.config_shop_home), "change_tab_to_home");
                    }
                    else {
                        activity.finish();
                    }
                }
                catch (Exception e) {
                    new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getContext()
                            .getClass().getSimpleName()).execute();
                }
            }
        });

        // The URL starts as the latest order's customerUrl. With a tracking config, tracking_type
        // picks the URL and it opens in a MainActivityContainer web feature. Without one, it opens
        // in a custom tab. latestOrder is set by showOrders before the order cell becomes visible.
        trackOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CrashReporter.logToCrashlytics("ProPg-relative_order_track_order-setOnClickListener");
                String url = latestOrder.customerUrl;
                // Only the no-config path below logs track-order analytics.
                if (trackingConfig != null) {
                    try {
                        String trackingType = trackingConfig.getString("tracking_type");
                        JSONObject elements = new JSONObject();
                        JSONObject jsonObject = new JSONObject();
                        // An unknown tracking_type matches no case and keeps customerUrl.
                        switch (trackingType) {
                            case "customerUrl":
                                url = latestOrder.customerUrl;
                                break;
                            case "customUrl":
                                if (!trackingConfig.isNull("script")) {
                                    JSONObject js_object = trackingConfig.getJSONObject("script");
                                    if (!js_object.isNull("url")) {
                                        url = js_object.getString("url");
                                        // Each placeholder is replaced by the matching order
                                        // value. For example, with order id 1001, a script URL
                                        // ending in "?id=REPLACE_ORDER_ID" becomes "?id=1001".
                                        // Templates without placeholders pass through unchanged.
                                        if (url.contains("REPLACE_STATUS_URL")) {
                                            url = url.replace("REPLACE_STATUS_URL", latestOrder.statusUrl);
                                        }
                                        if (url.contains("REPLACE_ORDER_ID")) {
                                            url = url.replace("REPLACE_ORDER_ID", String.valueOf(latestOrder.id));
                                        }
                                        if (url.contains("REPLACE_CUSTOMER_URL")) {
                                            url = url.replace("REPLACE_CUSTOMER_URL", latestOrder.customerUrl);
                                        }
                                        // An optional request_method from the script is passed
                                        // into elements_json next to webview_url.
                                        if (js_object.has("request_method")) {
                                            jsonObject.put("request_method", js_object.getString("request_method"));
                                        }
                                    }
                                }
                                break;
                            case "statusUrl":
                                url = latestOrder.statusUrl;
                                break;
                        }
                        // container_id "4", with webview_url inside elements_json, tells
                        // MainActivityContainer to show the URL. The order name becomes the
                        // feature title.
                        try {
                            elements.put("feature_name", latestOrder.name);
                            elements.put("container_id", "4");
                            jsonObject.put("webview_url", url);
                            elements.put("elements_json", jsonObject);
                            Intent intent = new Intent(activity, MainActivityContainer.class);
                            intent.putExtra("feature_details", elements.toString());
                            startActivity(intent);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    catch (Exception e) {
                    }
                }
                else {
                    // Custom tab uses the session theme colour, shows the page title and hides the
                    // URL bar on scroll.
                    Uri price_URL = Uri.parse(url);
                    androidx.browser.customtabs.CustomTabsIntent.Builder customTabsIntent = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                    customTabsIntent.setToolbarColor(sessionManager.getThemeColor());
                    customTabsIntent.setShowTitle(true);
                    customTabsIntent.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.shopify_back_arrow));
                    customTabsIntent.enableUrlBarHiding();
                    androidx.browser.customtabs.CustomTabsIntent builder = customTabsIntent.build();
                    builder.launchUrl(getActivity(), price_URL);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    // Perform analytics for My Profile => Track Order
                    logTrackOrderAnalytics(latestOrder);
                }
            }
        });

        // Opens the full order list in TrackOrderActivity and logs the view-more event for orders.
        orderViewMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CrashReporter.logToCrashlytics("ProPg-relative_order_view_more-setOnClickListener");
                Intent intent = new Intent(getActivity(), TrackOrderActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                // Perfrom analytics for my profile  => View More (Orders)
                logViewMoreAnalytics(activity.getString(R.string.tag_source_screen_orders));
            }
        });

        //address layout
        addressProgressLayout = (RelativeLayout) rootView.findViewById(R.id.layout_address_progress_bar);
        addressCellLayout = (RelativeLayout) rootView.findViewById(R.id.relative_address_cell);
        nameText = (TextView) rootView.findViewById(R.id.textview_name);
        addressText = (TextView) rootView.findViewById(R.id.textview_address);
        companyText = (TextView) rootView.findViewById(R.id.textview_company);
        cityText = (TextView) rootView.findViewById(R.id.textview_city);
        pincodeText = (TextView) rootView.findViewById(R.id.textview_pincode);
        stateText = (TextView) rootView.findViewById(R.id.textview_state);
        countryText = (TextView) rootView.findViewById(R.id.textview_country);
        mobileText = (TextView) rootView.findViewById(R.id.textview_mobile);
        addressHeadingLayout = (LinearLayout) rootView.findViewById(R.id.linear_address_heading);
        viewMoreAddressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_view_more_address);
        editAddressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_edit_address_view);
        addressErrorLayout = (RelativeLayout) rootView.findViewById(R.id.layout_address_error);
        emptyAddressLayout = (RelativeLayout) rootView.findViewById(R.id.empty_address_RelativeLayout);
        addAddressButton = (Button) rootView.findViewById(R.id.btn_add_address);
        // Opens AddressFormFragment in add mode, tagged with the profile source screen.
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CrashReporter.logToCrashlytics("ProPg-btn_add_address-setOnClickListener");
                AddressFormFragment addressFormFragment = new AddressFormFragment();
                Bundle bundle = new Bundle();
                bundle.putString("source_screen", "user_profile_page");
                bundle.putString("TAG", getString(R.string.add));
                addressFormFragment.setArguments(bundle);
                addressFormFragment.show(activity.getSupportFragmentManager(), addressFormFragment.getTag());
            }
        });
        editAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CrashReporter.logToCrashlytics("ProPg-relative_edit_address_view-setOnClickListener");
                // Does nothing until a customer-details reply has set customer with a default
                // address. That address is passed into the form in edit mode.
                if (customer.defaultAddress != null) {
                    AddressFormFragment addressFormFragment = new AddressFormFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("source_screen", "user_profile_page");
                    bundle.putString("TAG", getString(R.string.edit));
                    bundle.putParcelable(getString(R.string.address_model), customer.defaultAddress);
                    addressFormFragment.setArguments(bundle);
                    addressFormFragment.show(activity.getSupportFragmentManager(), addressFormFragment.getTag());
                }

            }
        });
        // Opens the address list sheet through setupToolbar.
        viewMoreAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CrashReporter.logToCrashlytics("ProPg-relative_view_more_address-setOnClickListener");
                setupToolbar();
            }
        });
        // The logout row opens a cancelable confirmation. Session-expired logouts elsewhere use a
        // non-cancelable one.
        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.relativelayout_logout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CrashReporter.logToCrashlytics("ProPg-relativelayout_logout-setOnClickListener");
                showLogoutDialog(getString(R.string.dialog_logout_message), true);
            }
        });

        // Runs last, so when its callback calls refreshLayout all the view fields above are
        // already assigned.
        loadAccountConfig();
    }

    /**
     * Shows CheckoutAddressListFragment as a dialog fragment with source_screen set to
     * user_profile_page.
     */
    public void setupToolbar() {
        CheckoutAddressListFragment editAddressSheet = new CheckoutAddressListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", "user_profile_page");
        editAddressSheet.setArguments(bundle);
        editAddressSheet.show(activity.getSupportFragmentManager(), editAddressSheet.getTag());
    }

    /**
     * Logs a view-more action for the profile feature, with the section passed in as the
     * source-screen macro.
     */
    private void logViewMoreAnalytics(String source_screen) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_view_more));

            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_source_screen), source_screen);

            sessionManager.logAnalyticsEvent(macros, jsonObject);
        }
        catch (Exception e) {
            new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Logs track order with the order name and total price as string macros. A null order ends in
     * the catch and is reported as a crash.
     */
    private void logTrackOrderAnalytics(CustomerModel.OrderModel latestOrder) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_track_order));

            HashMap<String, Object> macros = new HashMap<>();

            macros.put(getString(R.string.tag_analytics_macro_order_id), String.valueOf(latestOrder.name));
            macros.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(latestOrder.totalPrice));
            macros.put(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));

            sessionManager.logAnalyticsEvent(macros, jsonObject);
        }
        catch (Exception e) {
            new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles three request codes. 201 is login and 202 is register, both started here or by
     * WebAppBridge. 301 is the in-app integration screen opened by openURLNew.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logToCrashlytics("ProPg-onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                case 201:
                    // A login screen closed without result data triggers no refresh.
                    if (data == null)
                        return;
                    // Only a login extra of exactly 10 hides the login prompt and reloads every
                    // section.
                    if (data.getIntExtra("login", 0) == 10) {
                        loginLayout.setVisibility(View.GONE);
                        refreshLayout();
                    }
                    // If phone_number is true and the store still reports no logged-in customer,
                    // the edit-profile container opens. Exceptions there are dropped.
                    if (data.hasExtra("phone_number")) {
                        boolean isLoginRedirect = data.getBooleanExtra("phone_number", false);
                        try {
                            if (isLoginRedirect && !StoreHelper.instance.isCustomerLoggedIn(activity)) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("feature_name", getString(R.string.edit_profile));
                                jsonObject.put("container_id", "edit_profile_info");
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", jsonObject.toString());
                                startActivity(intent);
                                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                    break;
                // Register results follow the same rule as login: an extra of 10 hides the prompt
                // and refreshes.
                case 202:
                    if (data != null) {
                        if (data.getIntExtra("register", 0) == 10) {
                            loginLayout.setVisibility(View.GONE);
                            refreshLayout();
                        }
                    }
                    break;
                // Coming back from an in-app integration screen rebuilds the integration rows, so
                // they show any change made there.
                case 301:
                    checkForUpdate();
                    break;
            }
        }
        catch (Exception e) {
            new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Has an empty body, so calls to it change nothing on the screen.
     */
    public void onRefresh() {
    }

    /**
     * RecyclerView adapter that binds wish-list entries to the wishlist_item layout, reading from
     * the fragment's wishList field.
     */
    public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.WishListViewHolder> {

        private AddToCartClickListener addToCartListener = null;
        private FavoriteClickListener favoriteClickListener = null;
        private final Context context;
        private com.squareup.picasso.Picasso imageLoader;

        /**
         * Each adapter builds its own add-to-cart listener and image loader from the given
         * context.
         */
        public WishListAdapter(Context context) {
            this.context = context;
            imageLoader = ImageLoader.getInstance(context);
            addToCartListener = new AddToCartClickListener();
        }

        /**
         * Inflates with a null parent, so the row's layout params come from the RecyclerView's
         * defaults and not from the XML root.
         */
        @Override public WishListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.wishlist_item, null);
            WishListViewHolder viewHolder = new WishListViewHolder(view);
            return viewHolder;
        }

        /**
         * Returning the position makes every row its own view type, so holders are never reused
         * across positions.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final WishListViewHolder holder, final int position) {
            // Reads product and store availability straight from the shared wishList, so the list
            // must not shrink between getItemCount and binding.
            final ProductModel product = wishList.get(position).getProduct();
            boolean isAvailableOnStore = wishList.get(position).isAvailable_onStore();
            holder.removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
            StoreHelper.instance.loadImageOrGif(context, productImage, product.getImageInfo().getSrc());
            if (!TextUtils.isEmpty(product.getTitle())) {
                holder.productNameText.setText(Html.fromHtml(product.getTitle()));
            }
            else {
                holder.productNameText.setText("");
            }
            // Prices come from the first variant only. Without variants, price, discount and
            // button state are left as the layout has them.
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                Variant var = product.getVariantList().get(0);
                float mrpValue = var.getOriginal_price();
                float priceValue = var.getPrice();
                holder.discountedPriceText.setText(sessionManager.formatPrice(String.valueOf(priceValue), "product.price"));
                float discountValue = var.getTotal_discount();
                // The compare-at price is shown when above zero. A discount of zero or less then
                // hides it again and hides the percentage, so the struck price appears only
                // alongside a discount.
                if (mrpValue > 0) {
                    holder.mrpText.setVisibility(View.VISIBLE);
                    holder.mrpText.setText(sessionManager.formatPrice(String.valueOf(mrpValue), "product.compare_at_price"));
                }
                else {
                    holder.mrpText.setVisibility(View.GONE);
                }
                if (discountValue > 0) {
                    String offPercentText = sessionManager.formatDiscountPercent(String.valueOf(discountValue));
                    holder.discountPercentText.setVisibility(View.VISIBLE);
                    holder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), offPercentText));
                }
                else {
                    holder.mrpText.setVisibility(View.GONE);
                    holder.discountPercentText.setVisibility(View.GONE);
                }
                // Button states: not on store gives a disabled "not available" label. On store but
                // out of stock gives a disabled out-of-stock label. Otherwise the button is
                // enabled with add to cart.
                if (isAvailableOnStore) {
                    if (product.isOutOfStock()) {
                        holder.addToCartButton.setText(R.string.outOfStock);
                        holder.addToCartButton.setEnabled(false);
                        holder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                    }
                    else {
                        holder.addToCartButton.setText(R.string.addToCart);
                        holder.addToCartButton.setEnabled(true);
                        holder.addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));
                    }
                }
                else {
                    holder.addToCartButton.setText(R.string.product_not_available_onstore);
                    holder.addToCartButton.setEnabled(false);
                    holder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                }
                // Strike-through is added to the compare-at text every time it is bound.
                holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // The position tag is set, but removeListener does not read it.
            holder.removeIcon.setTag(position);

            holder.removeIcon.setOnClickListener(removeListener);

            holder.addToCartButton.setTag(position);
            holder.addToCartButton.setVisibility(View.VISIBLE);
            holder.actionContainer.setVisibility(View.GONE);
            holder.addToCartButton.setOnClickListener(addToCartListener);
            // Tapping the row opens product details, unless the button shows the not-available
            // text. That text doubles as the availability check.
            holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (!holder.addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))) {
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        intent.putExtra("TAG", product);
                        intent.putExtra("ID", 0);
                        context.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            });
            // The position and the holder tag let later code find a holder from its root view.
            holder.position = position;
            holder.rootView.setTag(holder);
        }

        /**
         * Returns zero for a null list as well as an empty one, so the adapter is usable before
         * the first reply.
         */
        @Override
        public int getItemCount() {
            if (wishList != null && wishList.size() > 0)
                return wishList.size();
            else
                return 0;
        }

        /**
         * Caches the row's views at creation, so binding does no lookups.
         */
        public class WishListViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            DotProgressBar progressBar;
            TextView discountedPriceText;
            TextView mrpText;
            TextView discountPercentText;
            Button addToCartButton;
            ImageView productImage;
            TextView productNameText;
            ImageView removeIcon;
            ImageView shareIcon;
            RelativeLayout actionLayout;
            RelativeLayout actionContainer;
            int position;

            public WishListViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                this.progressBar = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                this.discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                productNameText = (TextView) itemView.findViewById(R.id.txtView_product_name);
                removeIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                actionContainer = (RelativeLayout) itemView.findViewById(R.id.actionLayout);
                // Starts the image progress indicator as soon as the holder is created.
                StoreHelper.instance.showProgressBar(context, productImage, progressBar);
            }
        }
    }

    /**
     * Ignores the clicked view and always asks to remove index 0, the entry shown on the card.
     */
    private class RemoveFavoriteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            confirmRemoveFavorite(0);
        }
    }

    /**
     * Shares the product whose position is stored in the clicked view's tag, through StoreHelper
     * with the profile source name.
     */
    private class FavoriteClickListener implements View.OnClickListener {

        ProfileFragment2 fragment;

        @Override
        public void onClick(View v) {
            try {
                // A missing or non-Integer tag throws, and the catch sends it to the crash report
                // task.
                int position = (Integer) v.getTag();
                ProductModel product = fragment.wishList.get(position).getProduct();
                StoreHelper.instance.shareProduct(fragment.activity, product, fragment.getString(R.string.tag_analytics_my_profile));
            }
            catch (Exception e) {
                new privaza.android.baselib.analytics.CrashReportTask(fragment.activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                        getClass().getSimpleName()).execute();
            }

        }
    }

    /**
     * Works on the first wish-list entry. It decides between showing VariantChooserFragment and
     * adding the first suitable variant to the cart directly with request code 9.
     */
    class AddToCartClickListener implements View.OnClickListener {

        /**
         * Holds the enclosing fragment so nested classes can reach it.
         */
        final ProfileFragment2 profileFragment = ProfileFragment2.this;
        /** One add to cart from this listener, for the add-to-cart callbacks. */
        class AddToCartTask {
            /**
             * Gives an AddToCartTask a link back to the listener that created it.
             */
            final AddToCartClickListener clickListener = AddToCartClickListener.this;
        }
        /**
         * The private constructor means only code in this file creates these listeners:
         * showWishList and the adapter.
         */
        private AddToCartClickListener() {
        }

        @Override
        public void onClick(View v) {

            // Offline taps only show the no-internet toast.
            if (dataManager.isNetworkAvailable()) {
                Variant variant;
                // Whichever button was tapped, the product is always wishList entry 0.
                ProductModel product = wishList.get(0).getProduct();

                // Builds one line per variant option, as newline, option name, " : ", value. For
                // example, options [Size, Color] with variant values [M, Red] give "\nSize :
                // M\nColor : Red". The loop runs over the variant's options and reads the
                // product's options at the same index.
                String options = "";
                boolean enabled = true;
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    variant = product.getVariantList().get(0);

                    ArrayList<ProductOptions> optionsArray1 = product.getOptionList();
                    ArrayList<ProductOptions> optionsArray2 = variant.getOptionList();
                    // When either option list is missing or empty, options stays an empty string.
                    if (optionsArray2 != null && optionsArray1 != null && optionsArray2.size() > 0 && optionsArray1.size() > 0) {
                        for (int i = 0; i < optionsArray2.size(); i++) {
                            options += "\n" + optionsArray1.get(i).getName() + " : " + optionsArray2.get(i).getName();
                        }
                    }
                }

                // variant_options_display_type can switch off the chooser. hide always does.
                // hide_single_variant does when fewer than two variants remain available.
                // hide_listed_options does when every product option name appears in option_list.
                // A missing key throws into the empty catch, and enabled stays true.
                if (AppConfig.appSettings != null) {
                    try {
                        String my_prodict_option_type = AppConfig.appSettings.getString("variant_options_display_type");
                        switch (my_prodict_option_type) {
                            // availableVariants returns null with no variants, and the full list
                            // when out-of-stock items are shown. So two variants of zero stock
                            // still count as two unless showOutOfStock is false.
                            case "hide_single_variant":
                                ArrayList<Variant> availableVariant = availableVariants(product);
                                if (availableVariant == null || availableVariant.size() < 2) {
                                    enabled = false;
                                }
                                break;
                            // hide sends every tap down the direct add-to-cart path.
                            case "hide":
                                enabled = false;
                                break;
                            // Example: with option_list ["Size"], a product with options [Size]
                            // matches fully and the chooser is off. With [Size, Color], Color has
                            // no match, so the chooser stays on. A product with no options leaves
                            // jsonArrayState true and turns the chooser off.
                            case "hide_listed_options":
                                if (!AppConfig.appSettings.isNull("option_list")) {
                                    JSONArray jsonArray = AppConfig.appSettings.getJSONArray("option_list");
                                    if (jsonArray.length() > 0) {
                                        boolean jsonArrayState = true;
                                        ArrayList<ProductOptions> productOptions = product.getOptionList();
                                        if (productOptions != null && productOptions.size() > 0) {
                                            for (int i = 0; i < productOptions.size(); i++) {
                                                boolean matchFound = false;
                                                for (int j = 0; j < jsonArray.length(); j++) {
                                                    if (jsonArray.getString(j).equals(productOptions.get(i).getName())) {
                                                        matchFound = true;
                                                        break;
                                                    }
                                                }
                                                if (!matchFound) {
                                                    jsonArrayState = false;
                                                    break;
                                                }
                                            }
                                        }
                                        // Applies only when option_list has entries. An empty list
                                        // leaves enabled unchanged.
                                        enabled = !jsonArrayState;
                                    }
                                }
                                break;
                        }
                    }
                    catch (Exception e) {
                    }
                }

                // The chooser path needs options that do not contain the default-title text, with
                // the chooser still enabled. Everything else adds directly.
                if (!options.contains(getResources().getString(R.string.default_title_value)) && enabled) {
                    // Reads the isOutOfStock field, not the isOutOfStock() method that
                    // showWishList uses.
                    if (product.isOutOfStock) {
                        showCustomToast(getString(R.string.no_quantity));
                    }
                    else if (!product.isAllDetailsAvailable()) {
                        ConfigModel configModel = new ConfigModel();
                        configHelper.fetchProduct(activity, product, configModel, getString(R.string.tag_analytics_my_profile),
                                new TaskCallback() {
                                    @Override public void onTaskCompleted(Object object) {
                                        // The instanceof test rejects null and unexpected result
                                        // types, so those taps end silently.
                                        if (object != null && object instanceof ProductModel) {
                                            ProductModel product = (ProductModel) object;
                                            product.setIsAllDetailsAvailable(true);
                                            // Replacing the product in entry 0 means later taps
                                            // find isAllDetailsAvailable true and skip the fetch.
                                            wishList.get(0).setProduct(product);
                                            if (product.getOptionList() != null
                                                    && product.getOptionList().size() > 0) {
                                                if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                                    VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                    bundle.putParcelable("TAG", product);
                                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_my_profile));
                                                    variantChooserFragment.setArguments(bundle);
                                                    variantChooserFragment.show(activity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                                }
                                            }
                                        }
                                    }

                                    @Override public void onTaskFailed(Object object) {

                                    }
                                });
                    }
                    else{
                        // The product already has every detail, so the flag is set explicitly
                        // before the check below.
                        product.setIsAllDetailsAvailable(true);
                    }
                    // For a complete product with options, the chooser opens with the out-of-stock
                    // flag and the product. A product without options gets no further action in
                    // this branch.
                    if(product != null && product.isAllDetailsAvailable()){
                        if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                            VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                            bundle.putParcelable("TAG", product);
                            variantChooserFragment.setArguments(bundle);
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_my_profile));
                            variantChooserFragment.show(activity.getSupportFragmentManager(), variantChooserFragment.getTag());
                        }
                    }
                }
                else {
                    // Direct add: quantity 1, variant index 0 and marked available for sale. The
                    // variant id comes from the first variant, or from the first available one
                    // when out-of-stock variants are hidden.
                    ShoppingCartItem cartItem = new ShoppingCartItem();
                    cartItem.setProduct(product);
                    cartItem.setQuantity(1);
                    cartItem.setAvailableForSale(true);
                    cartItem.setVariantIndex(0);
                    // With out-of-stock variants shown, the first variant is used even if it has
                    // no stock.
                    if (showOutOfStock) {
                        cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                    }
                    else {
                        Variant firstAvailableVariant = firstAvailableVariant(product);
                        if (firstAvailableVariant != null)
                            cartItem.setVariant_id(firstAvailableVariant.getVariants_Id());
                        else
                            cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
                    bundle.putParcelable(getString(R.string.cart_item), cartItem);
                    // Code 9 goes through the host activity. Its reply reaches
                    // handleAddToCartResult, which removes the item from favourites on success.
                    sendToActivity(9, bundle);
                }
            }
            else {
                // Offline: only a toast, and no request is sent.
                showCustomToast(getResources().getString(R.string.internet_unavailble));
            }

        }
    }

    /**
     * Shows the logout confirmation. OK sends code 23 with the profile as source screen, and the
     * reply goes to handleLogoutMessage. When the first configured integration has id loginscreen
     * outside preview builds, the activity is also finished and SplashActivity is started.
     */
    private void showLogoutDialog(String message, boolean cancelable) {
        // Set before the dialog appears, so session-expired replies arriving meanwhile do not open
        // a second dialog.
        logoutInProgress = true;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(message);
        // Starts non-cancelable. Only the cancelable variant below turns back-press cancelling on
        // and adds a cancel button.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // If the fragment is no longer attached, OK does nothing and logoutInProgress
                // stays true.
                if (isAdded()) {
                    logoutInProgress = false;
                    CrashReporter.logToCrashlytics("ProPg-logout-setOnClickListener");
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                    sendToActivity(23, bundle);
                    dialog.dismiss();
                    // Checks only the first configured integration. An empty list keeps the user
                    // on this screen.
                    if (AppConfig.integrations.size() > 0) {
                        if (AppConfig.integrations.get(0).getId().equals("loginscreen") && !AppConfig.clientInfo.is_preview_app()) {
                            activity.finish();
                            Intent intent = new Intent(activity, SplashActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // The session-expired dialogs pass false here, which leaves OK as the only way to dismiss.
        if (cancelable) {
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    logoutInProgress = false;
                    dialog.dismiss();
                }
            });
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Handles the logout reply. The user-update broadcast goes out first, whatever the status. On
     * success the host toolbar is reset, and if the reply says logged out, the Intercom session is
     * cleared and the screen returns to its logged-out state.
     */
    private void handleLogoutMessage(Message msg) {
        try {
            // Sent before the status is read, so listeners refresh even when logout failed.
            Intent updateUserRather = new Intent("user_update_broadcast");
            activity.sendBroadcast(updateUserRather);
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            customerProgressLayout.setVisibility(View.GONE);
            // A failed status hides the customer progress and changes nothing else.
            if (status) {
                containerListener.setupToolbar();
                // a missing login flag counts as logged out
                boolean isLoggedIn = false;
                // The flag is stored in loggedIn only when the reply includes it.
                if (data.containsKey(getString(R.string.is_user_loged_in))) {
                    isLoggedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                    loggedIn = isLoggedIn;
                }
                if (!isLoggedIn) {
                    try {
                        // Preview builds skip Intercom. Otherwise the session is ended and an
                        // anonymous user is registered in its place.
                        if (!AppConfig.clientInfo.is_preview_app()) {
                            Intercom.client().logout();
                            Intercom.client().registerUnidentifiedUser();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        // In finally, so the logged-out layout is restored even if the Intercom
                        // calls throw.
                        loggedIn = false;
                        loginLayout.setVisibility(View.VISIBLE);
                        orderListLayout.removeAllViews();
                        otherDetailsLayout.setVisibility(View.GONE);
                        userInfoLayout.setVisibility(View.GONE);
                        // Integrations are rebuilt for the logged-out state.
                        checkForUpdate();
                    }
                }
                else {
                    loginLayout.setVisibility(View.GONE);
                }

            }
        }
        catch (Exception e) {
            // Crash reports are sent only while attached, because the report uses the activity.
            if (isAdded())
                new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                        getClass().getSimpleName()).execute();
        }
    }

    /**
     * Full reload. Online, it shows progress in the customer, address and favourites sections,
     * sends the login-status request (code 8) and the wish-list request (code 10), and rebuilds
     * the integrations when there are any. Offline, it swaps the scroll view for the error screen.
     */
    public void refreshLayout() {
        // The network check decides which of the two states is shown.
        if (dataManager.isNetworkAvailable()) {
            scrollView.setVisibility(View.VISIBLE);
            errorScreenLayout.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            customerProgressLayout.setVisibility(View.VISIBLE);
            myOrderCellLayout.setVisibility(View.GONE);

            addressCellLayout.setVisibility(View.GONE);
            addressProgressLayout.setVisibility(View.VISIBLE);
            emptyAddressLayout.setVisibility(View.GONE);
            // The TAG sent is the is_user_loged_in string, and handleLoginStatus acts only on
            // replies echoing that same TAG.
            bundle.putString("TAG", getString(R.string.is_user_loged_in));
            sendToActivity(8, bundle);
            Bundle bundleWish = new Bundle();
            favoriteProgressLayout.setVisibility(View.VISIBLE);
            favoriteItemLayout.setVisibility(View.GONE);
            emptyFavoriteLayout.setVisibility(View.GONE);
            emptyAddressLayout.setVisibility(View.GONE);
            bundleWish.putString("TAG", getString(R.string.list));
            // On the first refresh wishList can still be null, and the null is placed in the
            // bundle as is.
            bundleWish.putParcelableArrayList(getString(R.string.wish_list), wishList);
            sendToActivity(10, bundleWish);

            // Integrations are shown only once the account config has supplied a non-empty list.
            if (integrations != null && integrations.size() > 0) {
                try {
                    integrationsLayout.setVisibility(View.VISIBLE);
                    checkForUpdate();
                }
                catch (Exception e) {
                    e.getMessage();
                }
            }
            else {
                integrationsLayout.setVisibility(View.GONE);
            }
        }
        else {
            // Offline, the whole profile is replaced by the error screen, whose retry button calls
            // this method again.
            scrollView.setVisibility(View.GONE);
            errorScreenLayout.setVisibility(View.VISIBLE);
            errorDescriptionText.setText(getString(R.string.internet_unavailble));
        }
    }

    /**
     * Reloads address and favourites on every resume. Orders reload here only when an earlier
     * reply set loggedIn. On the first resume that falls to handleLoginStatus.
     */
    @Override
    public void onResume() {
        CrashReporter.logToCrashlytics("ProPg-onResume");
        // Runs before super.onResume, so the requests go out as soon as the fragment resumes.
        refreshProfile();
        // loggedIn is false on the first resume, so the first order load comes from the
        // login-status reply.
        if (loggedIn) {
            loadOrders();
        }
        super.onResume();
    }

    /**
     * Lighter reload than refreshLayout. It sends only customer details (code 49) and the wish
     * list (code 10), and leaves login status and integrations alone.
     */
    public void refreshProfile() {
        CrashReporter.logToCrashlytics("ProPg-sendUpdateAddressRequest");
        Bundle bundle = new Bundle();
        addressErrorLayout.setVisibility(View.GONE);
        addressProgressLayout.setVisibility(View.VISIBLE);
        addressCellLayout.setVisibility(View.GONE);
        emptyAddressLayout.setVisibility(View.GONE);
        bundle.putString("TAG", getString(R.string.customer_details));
        // The customer-details reply is routed to handleCustomerDetails.
        sendToActivity(49, bundle);
        Bundle bundleWish = new Bundle();
        favoriteProgressLayout.setVisibility(View.VISIBLE);
        favoriteItemLayout.setVisibility(View.GONE);
        emptyFavoriteLayout.setVisibility(View.GONE);
        emptyAddressLayout.setVisibility(View.GONE);
        bundleWish.putString("TAG", getString(R.string.list));
        bundleWish.putParcelableArrayList(getString(R.string.wish_list), wishList);
        // The wish-list reply goes to handleFavoritesResult, which updates showOutOfStock and
        // redraws the card.
        sendToActivity(10, bundleWish);
    }

    /**
     * Handles the customer-details reply. On success it parses the customer from JSON, fills the
     * name, email and default address, and rebuilds integrations. On failure it shows a
     * session-expired logout or the address error view.
     */
    private void handleCustomerDetails(Message msg) {
        // Address progress is hidden before the isAdded check, so a late reply still stops the
        // spinner.
        addressProgressLayout.setVisibility(View.GONE);
        Bundle data = msg.getData();
        boolean status = data.getBoolean("REQUEST_STATUS");
        // Replies for a detached fragment are otherwise ignored.
        if (isAdded()) {
            if (status) {
                if (data.containsKey("TAG")) {
                    userInfoLayout.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    String profileResultString = data.getString(getString(R.string.customer_details));
                    if (profileResultString != null) {
                        customerProgressLayout.setVisibility(View.GONE);
                        customer = gson.fromJson(profileResultString, CustomerModel.class);
                        // The name is the first name, the last name, or both joined with a space,
                        // depending on which are non-empty. With both empty, the previous text
                        // stays.
                        if (!TextUtils.isEmpty(customer.firstName)) {
                            userNameText.setText(customer.firstName);
                        }
                        if (!TextUtils.isEmpty(customer.lastName)) {
                            if (!TextUtils.isEmpty(customer.firstName)) {
                                userNameText.setText(customer.firstName + " " + customer.lastName);
                            }
                            else {
                                userNameText.setText(customer.lastName);
                            }
                        }
                        if (!TextUtils.isEmpty(customer.email)) {
                            // An email containing the shop domain has the domain and every "@"
                            // removed. For example, "user@" followed by the shop domain becomes
                            // "user".
                            String str = customer.email;
                            if (str.contains(AppConfig.clientInfo.getMyshopify_domain()))
                                str = str.replace(AppConfig.clientInfo.getMyshopify_domain(), "")
                                        .replace("@", "");
                            userEmailText.setText(str);
                        }
                        else {
                            userEmailText.setVisibility(View.GONE);
                        }

                        // With no default address, the empty-address state shows and the address
                        // cell stays hidden.
                        if (customer.defaultAddress != null) {
                            addressHeadingLayout.setVisibility(View.VISIBLE);
                            showAddress(customer.defaultAddress);
                        }
                        else {
                            addressErrorLayout.setVisibility(View.GONE);
                            addressCellLayout.setVisibility(View.GONE);
                            emptyAddressLayout.setVisibility(View.VISIBLE);
                        }
                        // Integrations are rebuilt once customer data is loaded, because their
                        // requests ask for customer details.
                        checkForUpdate();
                    }

                }
            }
            else {
                // On failure, an access-denied message opens the non-cancelable session-expired
                // logout unless one is already open. Any other non-empty message shows the address
                // error view. An empty message shows nothing beyond the hidden spinner.
                String message = data.getString(getString(R.string.message));
                addressErrorLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(message)) {
                    // Compared ignoring case with the access-denied string resource.
                    if (message.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                        if (!logoutInProgress)
                            showLogoutDialog(getString(R.string.session_expire), false);
                    }
                    else {
                        showErrorView(getString(R.string.address));
                    }
                }

            }
        }

    }

    /**
     * Handles the order-history reply. Success with a TAG and a non-null list goes to showOrders.
     * Failure opens the session-expired logout for access denied and the order error view for
     * everything else, including an empty message.
     */
    private void handleOrderHistory(Message msg) {
        try {
            orderProgressLayout.setVisibility(View.GONE);
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (isAdded()) {
                if (status) {
                    if (data.containsKey("TAG")) {
                        ArrayList<CustomerModel.OrderModel> orders;
                        // The list arrives as a Serializable extra under the order_history string
                        // key.
                        orders = (ArrayList<CustomerModel.OrderModel>) data
                                .getSerializable(getResources().getString(R.string.order_history));
                        if (orders != null) {
                            showOrders(orders);
                        }
                    }
                }
                else {
                    // Unlike the address handler, a missing message still shows the error view
                    // here.
                    String message = data.getString(getString(R.string.message));
                    if (!TextUtils.isEmpty(message)) {
                        if (message.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                            if (!logoutInProgress)
                                showLogoutDialog(getString(R.string.session_expire), false);
                        }
                        else {
                            showErrorView(getString(R.string.order_details));
                        }
                    }
                    else {
                        // Shows the error view when the failure reply carries no message at all.
                        showErrorView(getString(R.string.order_details));
                    }
                }
            }
        }
        catch (Exception e) {
            if (isAdded())
                new privaza.android.baselib.analytics.CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey,
                        getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows the first order in the list as the latest one: number, date, total, optional payment
     * and fulfilment status, and one inflated row per line item. An empty list shows the
     * empty-orders state.
     */
    private void showOrders(ArrayList<CustomerModel.OrderModel> orders) {
        try {
            if (orders.size() > 0) {
                myOrderCellLayout.setVisibility(View.VISIBLE);
                emptyOrderLayout.setVisibility(View.GONE);
                // The list is assumed to be newest first. Index 0 is what track order later uses.
                latestOrder = orders.get(0);
                // The order label is shown only for a positive order number, but the text shown is
                // the order name.
                if (latestOrder.orderNumber > 0) {
                    orderIdText.setText(String.format(getString(R.string.myorders_tab_order_no), latestOrder.name));
                }
                Date date = latestOrder.createdAt;
                // Formats as day, full month name and four-digit year, separated by hyphens, in
                // the device's default locale.
                String dateStr = new SimpleDateFormat("dd-MMMM-yyyy").format(date);
                orderDateText.setText(getString(R.string.ordered_on) + " " + dateStr);
                List<LineItem> items = latestOrder.lineItems;
                orderListLayout.removeAllViews();
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // compareTo ignores scale, so a total of 0.00 counts as zero and leaves the total
                // text as it was.
                if (latestOrder.totalPrice.compareTo(new BigDecimal(0)) != 0) {
                    orderTotalText.setText(getString(R.string.order_total) + " " + sessionManager.formatPrice(String.valueOf(latestOrder.totalPrice)));
                }
                // Each status row appears only when its session setting is enabled. A null status
                // makes the row visible with no text set.
                if (sessionManager.isFinancialStatusEnabled()) {
                    financialStatusText.setVisibility(View.VISIBLE);
                    if(latestOrder.getFinancialStatus() != null) {
                        // The status is lower-cased and word-capitalised, wrapped in bold black
                        // HTML, and then every underscore becomes a space. The replace runs on the
                        // whole string, label included.
                        String financialStatus = getString(R.string.payment_status)+" : <font color='#000000'><strong> "+sessionManager.capitalizeWords(latestOrder.getFinancialStatus().toLowerCase())+"</strong></font>";
                        financialStatus = financialStatus.replaceAll("_"," ");
                        financialStatusText.setText(Html.fromHtml(financialStatus));
                    }
                }
                if (sessionManager.isFulfillmentStatusEnabled()){
                    fulfillmentStatusText.setVisibility(View.VISIBLE);
                    if(latestOrder.getFulfillmentStatus() != null) {
                        String fulfillmentStatus = getString(R.string.fulfillment_status)+" : <font color='#000000'><strong> "+sessionManager.capitalizeWords(latestOrder.getFulfillmentStatus().toLowerCase())+"</strong></font>";
                        fulfillmentStatus = fulfillmentStatus.replaceAll("_"," ");
                        fulfillmentStatusText.setText(Html.fromHtml(fulfillmentStatus));
                    }
                }
                // A null or empty line-item list leaves orderListLayout empty after the clear
                // above.
                if (items != null && items.size() != 0) {
                    for (int index = 0; index < items.size(); index++) {
                        // The item-count text is set on every pass, always to the total number of
                        // line items.
                        orderItemText.setText(getString(R.string.item) + " " + items.size());
                        View view = mInflater.inflate(R.layout.order_item, null);
                        ImageView product = (ImageView) view.findViewById(R.id.imageView_product);
                        TextView productName = (TextView) view.findViewById(R.id.textview_product_name);
                        TextView variantText = (TextView) view.findViewById(R.id.textview_product_variant);
                        TextView quantityText = (TextView) view.findViewById(R.id.textview_quantity);
                        TextView orderPriceText = (TextView) view.findViewById(R.id.textView_product_price);
                        View productView = view.findViewById(R.id.view_order_item);

                        productName.setText(items.get(index).title);
                        if (!TextUtils.isEmpty(items.get(index).variantTitle)) {
                            variantText.setVisibility(View.VISIBLE);
                            variantText.setText(items.get(index).variantTitle);
                        }
                        else {
                            variantText.setVisibility(View.GONE);
                        }

                        quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(items.get(index).quantity)));
                        if (items.get(index).price.compareTo(new BigDecimal(0)) != 0) {
                            orderPriceText.setText(sessionManager.formatPrice(String.valueOf(items.get(index).price)));
                        }
                        // The divider shows below every row except the last.
                        if (index != items.size() - 1) {
                            productView.setVisibility(View.VISIBLE);
                        }
                        orderListLayout.addView(view);
                    }
                }
            }
            else {
                emptyOrderLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the login-status reply. If logged in, it shows the cached customer name and email
     * from shared preferences, loads orders and requests customer details. Otherwise it shows the
     * login prompt. It always sends the user-update broadcast first.
     */
    private void handleLoginStatus(Message msg) {
        try {
            Bundle data = msg.getData();
            data.getBoolean("REQUEST_STATUS");
            Intent updateUserRather = new Intent("user_update_broadcast");
            activity.sendBroadcast(updateUserRather);
            // Replies with another TAG, or none, change nothing except the broadcast above.
            if (data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                loggedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                if (loggedIn) {
                    customerProgressLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                    otherDetailsLayout.setVisibility(View.VISIBLE);
                    Utility.getInstance(getContext());
                    // The cached customer JSON is read from the user_new_basic_details preferences
                    // under CUSTOMERNEWOBJECT. With no cache, the name and email are filled later
                    // by the customer-details reply.
                    String userDetail = getActivity().getSharedPreferences("user_new_basic_details", 0)
                            .getString("CUSTOMERNEWOBJECT", "");
                    if (!TextUtils.isEmpty(userDetail)) {
                        CustomerModel customerModel = new Gson().fromJson(userDetail, CustomerModel.class);
                        if (!TextUtils.isEmpty(customerModel.firstName)) {
                            userNameText.setText(customerModel.firstName);
                        }
                        if (!TextUtils.isEmpty(customerModel.lastName)) {
                            if (!TextUtils.isEmpty(customerModel.firstName)) {
                                userNameText.setText(customerModel.firstName + " " + customerModel.lastName);
                            }
                            else {
                                userNameText.setText(customerModel.lastName);
                            }
                        }
                        if (!TextUtils.isEmpty(customerModel.email)) {
                            String str = customerModel.email;
                            if (str.contains(AppConfig.clientInfo.getMyshopify_domain()))
                                str = str.replace(AppConfig.clientInfo.getMyshopify_domain(), "")
                                        .replace("@", "");
                            userEmailText.setText(str);
                        }
                        else {
                            userEmailText.setVisibility(View.GONE);
                        }
                    }
                    // Orders (code 48) and then customer details (code 49) are requested, so each
                    // section fills in as its reply arrives.
                    loadOrders();
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.customer_details));
                    emptyAddressLayout.setVisibility(View.GONE);
                    sendToActivity(49, bundle);

                }
                else {
                    // Logged out: the login prompt shows, and the order and user-info sections are
                    // hidden.
                    customerProgressLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                    otherDetailsLayout.setVisibility(View.GONE);
                    userInfoLayout.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e) {
            // Even when this handler throws, orders are still requested before the crash is
            // reported.
            loadOrders();
            new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Fills the address cell from one AddressModel and hides every line whose field is empty. Both
     * the customer-details reply and AddressReceiver call it.
     */
    private void showAddress(AddressModel model) {
        addressCellLayout.setVisibility(View.VISIBLE);
        addressErrorLayout.setVisibility(View.GONE);
        // The name follows the same rule as the profile name: first, last, or both joined with a
        // space.
        if (!TextUtils.isEmpty(model.getFirst_name())) {
            nameText.setText(model.getFirst_name());
        }
        if (!TextUtils.isEmpty(model.getLast_name())) {
            if (!TextUtils.isEmpty(model.getFirst_name())) {
                nameText.setText(model.getFirst_name() + " " + model.getLast_name());
            }
            else {
                nameText.setText(model.getLast_name());
            }
        }
        // The name line is hidden only when both parts are empty.
        if (TextUtils.isEmpty(model.getFirst_name()) && TextUtils.isEmpty(model.getLast_name())) {
            nameText.setVisibility(View.GONE);
        }
        else {
            nameText.setVisibility(View.VISIBLE);
        }
        // Address lines are joined with ", " when the second line is present. Without a first
        // line, the whole address row is hidden, even if a second line exists.
        if (!TextUtils.isEmpty(model.getAddress1())) {
            String address = model.getAddress1();
            addressText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(model.getAddress2())) {
                address = address + ", " + model.getAddress2();
            }
            addressText.setText(address);
        }
        else {
            addressText.setVisibility(View.GONE);
        }
        // The pincode is appended to the city after a space, and only when a city exists.
        if (!TextUtils.isEmpty(model.getCity())) {
            cityText.setVisibility(View.VISIBLE);
            cityText.setText(model.getCity());
            if (!TextUtils.isEmpty(model.getPincode())) {
                cityText.setText(model.getCity() + " " + model.getPincode());
            }
        }
        else {
            cityText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.getCompany())) {
            companyText.setVisibility(View.VISIBLE);
            companyText.setText(model.getCompany());
        }
        else {
            companyText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.getState())) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(model.getState());
        }
        else {
            stateText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.getCountry())) {
            countryText.setVisibility(View.VISIBLE);
            countryText.setText(model.getCountry());
        }
        else {
            countryText.setVisibility(View.GONE);
        }
        // The mobile number follows the mobile label with two spaces.
        if (!TextUtils.isEmpty(model.getMobile())) {
            mobileText.setVisibility(View.VISIBLE);
            mobileText.setText(getString(R.string.mobile_collon) + "  " + model.getMobile());
        }
        else {
            mobileText.setVisibility(View.GONE);
        }
    }

    /**
     * The add-to-cart reply (code 9) is passed on to handleAddressResult with its data bundle.
     */
    private void handleAddToCartResult(Message msg) {
        try {
            Bundle data = msg.getData();
            handleAddressResult(data);
        }
        catch (Exception e) {
            new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * After an add-to-cart reply, it resets the host toolbar. On success with TAG equal to the add
     * string, it removes wish-list entry 0 as part of add to cart. It then toasts any message and
     * redraws the favourite card.
     */
    public void handleAddressResult(Bundle bundle) {
        try {
            // The toolbar is reset before the status check, so it happens on success and failure
            // alike.
            containerListener.setupToolbar();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                // A successful reply without a TAG makes equalsIgnoreCase throw on null, and the
                // catch reports it.
                if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {
                    removeFromWishList(0, true, true);
                }

            }
            // Any message under the add key is shown as a toast, whatever the status.
            if (bundle.containsKey(getString(R.string.add))) {
                String message = bundle.getString(getString(R.string.add));
                showCustomToast(message);
            }
            // The card is redrawn from stored data after every reply, so it reflects the removal
            // once the store updates.
            showWishList();

        }
        catch (Exception e) {
            new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }

    }

    /**
     * Handles the wish-list reply. On success it stores the reply's show-out-of-stock flag,
     * defaulting to true, and redraws the card from AppSession. On failure it shows the favourites
     * error view.
     */
    private void handleFavoritesResult(Message msg) {
        try {
            Bundle data = msg.getData();
            if (isAdded()) {
                boolean status = data.getBoolean("REQUEST_STATUS");
                if (status) {
                    // The flag is refreshed on every successful reply, so later variant choices
                    // follow the latest setting.
                    showOutOfStock = data.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                    showWishList();
                }
                else {
                    // Failed replies for a detached fragment are ignored, by the isAdded check
                    // above.
                    showErrorView(getString(R.string.favorite));
                }
            }
        }
        catch (Exception e) {
            new privaza.android.baselib.analytics.CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows the error layout for the favourites, order or address section. For the matching type
     * it inflates a new error_screen_myprofile view and adds it to the section's error container.
     * Its retry image re-sends that section's request when online.
     */
    private void showErrorView(String type) {
        CrashReporter.logToCrashlytics("ProPg-showFavErrorView");
        // The type is matched ignoring case against the string resources the callers pass.
        if (type.equalsIgnoreCase(getString(R.string.favorite))) {
            favoriteErrorLayout.setVisibility(View.VISIBLE);
            emptyFavoriteLayout.setVisibility(View.GONE);
            favoriteProgressLayout.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the error view takes default layout params from its
            // container when added.
            View layout1 = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retryImageView = (ImageView) layout1.findViewById(R.id.retry_imageview);
            retryImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (dataManager.isNetworkAvailable()) {
                        Bundle bundle = new Bundle();
                        favoriteErrorLayout.setVisibility(View.GONE);
                        favoriteProgressLayout.setVisibility(View.VISIBLE);
                        bundle.putString("TAG", getString(R.string.list));
                        bundle.putParcelableArrayList(getString(R.string.wish_list), wishList);
                        sendToActivity(10, bundle);
                    }
                    else {
                        showCustomToast(getString(R.string.internet_unavailble));
                    }
                }
            });
            // Favourites retry re-sends the wish-list request (code 10) with the current list.
            favoriteErrorLayout.addView(layout1);
        }
        // Orders retry calls loadOrders, which hides this error layout and shows the spinner.
        if (type.equalsIgnoreCase(getString(R.string.order_details))) {
            orderErrorLayout.setVisibility(View.VISIBLE);
            emptyOrderLayout.setVisibility(View.GONE);
            myOrderCellLayout.setVisibility(View.GONE);
            orderProgressLayout.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout1 = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retryImageView = (ImageView) layout1.findViewById(R.id.retry_imageview);
            retryImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (dataManager.isNetworkAvailable()) {
                        loadOrders();
                    }
                    else {
                        showCustomToast(getString(R.string.internet_unavailble));
                    }
                }
            });
            orderErrorLayout.addView(layout1);
        }
        // Address retry re-sends only the customer-details request (code 49).
        if (type.equalsIgnoreCase(getString(R.string.address))) {
            addressErrorLayout.setVisibility(View.VISIBLE);
            addressProgressLayout.setVisibility(View.GONE);
            addressCellLayout.setVisibility(View.GONE);
            emptyAddressLayout.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout1 = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retryImageView = (ImageView) layout1.findViewById(R.id.retry_imageview);
            retryImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (dataManager.isNetworkAvailable()) {
                        Bundle bundle = new Bundle();
                        emptyAddressLayout.setVisibility(View.GONE);
                        addressErrorLayout.setVisibility(View.GONE);
                        addressProgressLayout.setVisibility(View.VISIBLE);
                        addressCellLayout.setVisibility(View.GONE);
                        Bundle bundleWish = new Bundle();
                        bundleWish.putString("TAG", getString(R.string.customer_details));
                        sendToActivity(49, bundleWish);
                    }
                    else {
                        showCustomToast(getString(R.string.internet_unavailble));
                    }
                }
            });
            addressErrorLayout.addView(layout1);
        }
    }

    /**
     * Requests order history (code 48) with the order_list TAG. The reply goes to
     * handleOrderHistory.
     */
    private void loadOrders() {
        orderErrorLayout.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        orderProgressLayout.setVisibility(View.VISIBLE);
        myOrderCellLayout.setVisibility(View.GONE);
        bundle.putString("TAG", getString(R.string.order_list));
        // Hides the order error and the cell first, so only the spinner shows until the reply
        // arrives.
        sendToActivity(48, bundle);
    }

    /**
     * Redraws the favourite card from the wish list stored in AppSession: image sized by image
     * config, title, price for the first available variant, button state and click handlers. An
     * empty or missing list shows the empty-favourites state.
     */
    private void showWishList() {
        // Reloads the list on each call, so wishList always matches what AppSession holds at draw
        // time.
        wishList = dataStore.getWishList();
        favoriteProgressLayout.setVisibility(View.GONE);
        favoriteItemLayout.setVisibility(View.GONE);
        if (wishList != null && wishList.size() > 0) {
            favoriteItemLayout.setVisibility(View.VISIBLE);
            favoriteErrorLayout.setVisibility(View.GONE);
            emptyFavoriteLayout.setVisibility(View.GONE);
            final ProductModel product = wishList.get(0).getProduct();
            boolean isAvailableOnStore = wishList.get(0).isAvailable_onStore();
            // The first product image is used. A missing list, null entry or empty URL shows the
            // no-image drawable.
            if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                ImageInfo imgInfo = (ImageInfo) product.getImageInfoList().get(0);
                if (imgInfo != null) {
                    String imgURL = imgInfo.getSrc();
                    if (!TextUtils.isEmpty(imgURL)) {
                        // The default size comes from fav_item_width and product_listitem_height
                        // and is kept when no image config exists.
                        int width = (int) getResources().getDimension(R.dimen.fav_item_width);
                        int height = (int) getResources().getDimension(R.dimen.product_listitem_height);
                        if (AppConfig.clientInfo.getImageConfigModel() != null) {
                            ImageConfigModel imageConfigModel = AppConfig.clientInfo.getImageConfigModel();
                            if (imageConfigModel != null) {
                                String type = imageConfigModel.getImage_view_type();
                                // A null image_view_type throws here, and this method has no catch
                                // to absorb it.
                                switch (type) {
                                    case "square":
                                        width = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                        height = width;
                                        break;
                                    case "vertical":
                                        width = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                        // Vertical images are one and a half times as tall as
                                        // wide. For example, a width of 200 px gives a height of
                                        // 300 px.
                                        height = (int) (width * 1.5);
                                        break;
                                    // Other view types keep the default size, with a white
                                    // background behind the image.
                                    default:
                                        productImage.setBackgroundColor(Color.WHITE);
                                        break;
                                }
                                productImage.getLayoutParams().width = width;
                                productImage.getLayoutParams().height = height;
                            }
                            else {
                                productImage.setBackgroundColor(Color.WHITE);
                            }
                        }
                        // After a URL is found, the progress dots are hidden straight after the
                        // load is started.
                        StoreHelper.instance.loadImageOrGif(requireContext(), productImage, imgURL);
                        productImageProgressBar.setVisibility(View.GONE);
                    }
                    else {
                        productImageProgressBar.setVisibility(View.GONE);
                        productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                    }
                }
                else {
                    productImageProgressBar.setVisibility(View.GONE);
                    productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                }
            }
            else {
                productImageProgressBar.setVisibility(View.GONE);
                productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            }

            if (!TextUtils.isEmpty(product.getTitle())) {
                productNameText.setText(Html.fromHtml(product.getTitle()));
            }
            else {
                productNameText.setText("");
            }

            // Applies the session's title style to the product name text.
            sessionManager.applyTitleStyle(product, productNameText, null, null);

            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                // when out-of-stock products are hidden, show the first variant that can be bought
                int variantIndex = 0;
                // Without this loop, index 0 is used. A variant counts as available when it skips
                // quantity checks or holds at least 1. If none qualifies, index 0 stays.
                if (!showOutOfStock) {
                    try {
                        for (int index = 0; index < product.getVariantList().size(); index++) {
                            Variant variant = product.getVariantList().get(index);
                            // For example, quantities [0, 0, 3] with checks on all three give
                            // variantIndex 2.
                            if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                                variantIndex = index;
                                break;
                            }
                        }
                    }
                    catch (Exception e) {
                    }
                }
                // Price, compare-at price and discount all come from this one chosen variant.
                Variant productVariant = product.getVariantList().get(variantIndex);
                float mrpValue = productVariant.getOriginal_price();
                float priceValue = productVariant.getPrice();
                // A hidden price is set GONE and never made visible again in this method.
                if (showPrice) {
                    discountedPriceText.setText(sessionManager.formatPrice(String.valueOf(priceValue), "product.price"));
                }
                else
                    discountedPriceText.setVisibility(View.GONE);

                float discountValue = productVariant.getTotal_discount();

                // The compare-at price needs the showOriginalPrice flag and a value above zero.
                if (showOriginalPrice) {
                    if (mrpValue > 0) {
                        mrpText.setVisibility(View.VISIBLE);
                        mrpText.setText(sessionManager.formatPrice(String.valueOf(mrpValue), "product.compare_at_price"));
                    }
                    else
                        mrpText.setVisibility(View.GONE);
                }
                else {
                    mrpText.setVisibility(View.GONE);
                }

                // A positive discount with percentages turned off leaves the percentage view as it
                // was. A zero discount hides both the percentage and the compare-at price.
                if (discountValue > 0) {
                    if (showPercentage) {
                        String offPercentText = sessionManager.formatDiscountPercent(String.valueOf(discountValue));
                        discountPercentText.setVisibility(View.VISIBLE);
                        discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), offPercentText));
                    }
                }
                else {
                    mrpText.setVisibility(View.GONE);
                    discountPercentText.setVisibility(View.GONE);
                }
                // Button states: not on store gives a disabled "not available" label. Out of stock
                // gives a disabled out-of-stock label. In stock shows add to cart only when
                // addToCartEnabled is true, and hides the button otherwise.
                if (isAvailableOnStore) {
                    if (product.isOutOfStock()) {
                        addToCartButton.setVisibility(View.VISIBLE);
                        addToCartButton.setText(R.string.outOfStock);
                        addToCartButton.setEnabled(false);
                        addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                    }
                    else if (addToCartEnabled) {
                        addToCartButton.setVisibility(View.VISIBLE);
                        addToCartButton.setText(R.string.addToCart);
                        addToCartButton.setEnabled(true);
                        addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));
                    }
                    else {
                        // Hiding the button when add-to-cart is off means the not-available text
                        // check below still allows opening product details.
                        addToCartButton.setVisibility(View.GONE);
                    }
                }
                else {
                    addToCartButton.setVisibility(View.VISIBLE);
                    addToCartButton.setText(R.string.product_not_available_onstore);
                    addToCartButton.setEnabled(false);
                    addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                }
                // The strike-through is applied whenever variants exist, visible or not.
                mrpText.setPaintFlags(mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Reattached on each draw, together with a new add-to-cart listener, so the handlers
            // exist once a product is shown.
            removeProductIcon.setOnClickListener(removeListener);
            // Replaces the null listener set in initViews.
            addToCartListener = new AddToCartClickListener();
            addToCartButton.setOnClickListener(addToCartListener);

            // Tapping the card opens product details for this product with ID 0, unless the button
            // reads not available on store.
            favoriteItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))) {
                        CrashReporter.logToCrashlytics("ProPg-layout_favorite_item-setOnClickListener-id-" + product.getProduct_id());
                        Intent intent = new Intent(getContext(), ProductDetailsActivity.class);
                        intent.putExtra("TAG", product);
                        intent.putExtra("ID", 0);
                        getContext().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            });
        }
        else {
            emptyFavoriteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation. Yes removes the given position as a plain removal, and cancel does
     * nothing.
     */
    private void confirmRemoveFavorite(final int position) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.should_remove_item_fav).setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // false, false: not part of add to cart, so removal analytics are sent and the
                // removal toast shows.
                removeFromWishList(position, false, false);
            }
        }).setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create().show();

    }

    /**
     * Sends the removal of one wish-list entry as code 10 with TAG add. The flags say whether it
     * happens as part of add to cart and whether to delete after adding. The reply arrives in
     * handleFavoritesResult.
     */
    private void removeFromWishList(int position, boolean addToCart, boolean deleteAfterAddToCart) {
        // Reading wishList.get first means a bad position throws here before anything is sent.
        selectedPosition = position;
        WishListItem wishListItem = wishList.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        // The delete_after_addtocart extra carries whether to delete after add to cart.
        bundle.putBoolean("delete_after_addtocart", deleteAfterAddToCart);
        bundle.putParcelable(getString(R.string.wish_list), wishListItem.getProduct());
        // Removal analytics are requested only for a manual removal, not for one that follows an
        // add to cart.
        bundle.putBoolean(getString(R.string.send_remove_from_cart_analytics), !addToCart);
        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
        sendToActivity(10, bundle);
        // Only a manual removal shows the removed toast. After add to cart, the add reply's own
        // message is shown instead.
        if (!addToCart) {
            showCustomToast(getResources().getString(R.string.remove_from_wishlist));
        }

    }

    /**
     * Routes replies by their what code to the matching handler. The codes are the ones passed to
     * sendToActivity for each request, and unknown codes are ignored.
     */
    private class ProfileMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // 9 is add to cart, 10 the wish list, 49 customer details, 23 logout, 8 login status
            // and 48 order history, matching the requests sent above.
            switch (msg.what) {

                case 9:
                    handleAddToCartResult(msg);
                    break;
                case 10:
                    handleFavoritesResult(msg);
                    break;
                case 49:
                    handleCustomerDetails(msg);
                    break;
                case 23:
                    handleLogoutMessage(msg);
                    break;
                case 8:
                    handleLoginStatus(msg);
                    break;
                case 48:
                    handleOrderHistory(msg);
                    break;
            }

        }
    }

    /**
     * Every request goes through the host's sendMessageTo with this fragment's Messenger. The host
     * must be a BaseActivity, or the cast throws.
     */
    public void sendToActivity(int code, Bundle bundle) {
        // A detached fragment has no activity, so the request is dropped without a reply.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessageTo(code, bundle, messenger);
        }
    }

    /**
     * Shows integration HTML in a cancelable, untitled dialog that reuses the webview_integrations
     * layout. The progress dots are hidden straight away.
     */
    private void showWebDialog(String data1) {
        Dialog settingsDialog = new Dialog(activity);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.webview_integrations);
        settingsDialog.setCancelable(true);
        final WebView webView = (WebView) settingsDialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressBar = (DotProgressBar) settingsDialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        // A null base URL means relative links in the response have no base to resolve against.
        webView.loadDataWithBaseURL(null, data1, "text/html; charset=UTF-8", null, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebAppBridge(activity), "AndroidBridge");
        settingsDialog.show();
    }

    /**
     * Script bridge added as AndroidBridge to the integration WebViews. Its annotated methods let
     * page script open features, share text and start login or registration.
     */
    public class WebAppBridge extends JsBridge {
        private Context context;

        public WebAppBridge(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Takes a JSON string from page script. Type in_app opens a web feature container and
         * comes back through request 301. Any other type posts to the given URL and shows the
         * response in a dialog, but only if the URL passes the integration check. Parse errors are
         * printed and ignored.
         */
        @JavascriptInterface public void openURLNew(String jsonResponse) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            final JSONObject output1;
            try {
                output1 = new JSONObject(jsonResponse);
                String elementType = "";
                // A missing type counts as an empty string and goes to the request branch.
                if (output1.has("type")) {
                    elementType = output1.getString("type");
                }
                // For in_app, the page's JSON, with the app's request params merged in, becomes
                // elements_json for container "4".
                if (elementType.equals("in_app")) {
                    AppHelper configHelper = new AppHelper();
                    JSONObject jsonObject = new JSONObject();
                    // getString throws when title is missing, so an in_app payload without a title
                    // opens nothing.
                    String title = output1.getString("title");
                    if (!TextUtils.isEmpty(title)) {
                        jsonObject.put("feature_name", title);
                    }
                    else {
                        jsonObject.put("feature_name", "");
                    }
                    jsonObject.put("container_id", "4");
                    jsonObject.put("app_details", configHelper.buildAppDetails(activity));
                    JSONObject jsonObject1 = configHelper.buildRequestParams(activity, null);
                    // App request params overwrite any same-named keys the page sent. Keys that
                    // fail to copy are skipped one by one.
                    Iterator<String> iterator = jsonObject1.keys();
                    while (iterator.hasNext()) {
                        try {
                            String key = (String) iterator.next();
                            output1.put(key, jsonObject1.get(key));
                        }
                        catch (Exception e) {
                        }
                    }
                    jsonObject.put("elements_json", output1);
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    // Request code 301 makes onActivityResult rebuild the integrations when that
                    // screen closes.
                    startActivityForResult(intent, 301);
                }
                else {
                    try {
                        // A missing url throws into the inner catch and nothing happens.
                        String url = output1.getString("url");
                        // A URL that fails ProfileFragment.isIntegrationUrl against the configured
                        // integrations is ignored, with no request and no dialog.
                        if (!ProfileFragment.isIntegrationUrl(url, integrations)) {
                            return;
                        }
                        // The request params are merged into the page payload the same way as in
                        // the in_app branch, and it is sent with the same fixed Version-No header.
                        JSONObject jsonObject = AppHelper.getInstance().buildRequestParams(activity, null);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            try {
                                String key = (String) iterator.next();
                                output1.put(key, jsonObject.get(key));
                            }
                            catch (Exception e) {
                            }
                        }
                        JSONObject header = new JSONObject();
                        try {
                            header.put("Version-No", String.valueOf(67L));
                        }
                        catch (Exception e) {
                        }
                        // Runs on a new thread, with the result on the main thread. A non-empty
                        // response opens showWebDialog.
                        new IntegrationRequest(url, output1, header).request().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                .subscribe(new io.reactivex.observers.DisposableObserver<String>() {
                                    @Override public void onNext(String str) {
                                        showResponse(str);
                                    }

                                    private void showResponse(String response) {
                                        if (!TextUtils.isEmpty(response)) {
                                            showWebDialog(response);
                                        }
                                    }

                                    @Override public void onError(Throwable t) {
                                        // A failed request hides the whole integrations area, not
                                        // only the row that asked.
                                        integrationsLayout.setVisibility(View.GONE);
                                    }

                                    @Override public void onComplete() {

                                    }
                                });
                    }
                    catch (Exception e) {

                    }

                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Opens the system share chooser with the page's text as plain-text content. Its title
         * starts with "Sharing via" and the app name.
         */
        @Override @JavascriptInterface public void shareData(String data) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, data);
                // Failures, such as no app able to share, are dropped without telling the page.
                startActivity(Intent.createChooser(shareIntent, "Sharing via " + getString(R.string.app_name)));
            }
            catch (Exception e) {
            }
        }

        /**
         * Reads app_feature_id from the page's JSON. loginscreen starts login with request 201
         * unless the OTP check takes over. registerscreen starts LoginRegisterActivity with
         * request 202. Any other value, or bad JSON, does nothing.
         */
        @JavascriptInterface public void redirectTo(String jsonResponse) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                String feature = "";
                JSONObject output1 = new JSONObject(jsonResponse);
                if (output1.has("app_feature_id")) {
                    feature = output1.getString("app_feature_id");
                }
                // A missing app_feature_id leaves an empty string, which matches no case.
                switch (feature) {
                    case "loginscreen":
                        // Same login launch as the profile login button, so the result returns
                        // through the 201 branch of onActivityResult.
                        if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_source_screen_my_profile));
                            startActivityForResult(intent, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }

                        break;
                    case "registerscreen":

                        Intent intent = new Intent(activity, LoginRegisterActivity.class);
                        // CLEAR_TOP is set on the register intent before it starts with request
                        // code 202.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 202);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        break;
                }
            }
            catch (Exception e) {
            }

        }

    }

    /**
     * On address_broadcast, shows the first address stored in AppSession, or the empty-address
     * state when none are stored.
     */
    public class AddressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads from AppSession, not from the broadcast intent, so the intent's extras play no
            // part.
            List<AddressModel> addresses = AppSession.getInstance(activity).getAddresses();
            // The first stored address fills the cell with the same showAddress used for the
            // default address.
            if (addresses.size() > 0) {
                addressHeadingLayout.setVisibility(View.VISIBLE);
                addressCellLayout.setVisibility(View.VISIBLE);
                emptyAddressLayout.setVisibility(View.GONE);
                showAddress(addresses.get(0));
            }
            else {
                addressErrorLayout.setVisibility(View.GONE);
                addressCellLayout.setVisibility(View.GONE);
                emptyAddressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On logout_broadcast, switches the screen to its logged-out layout by showing the login
     * prompt and clearing the order rows.
     */
    public class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // loggedIn is left as it is. The next login-status or logout reply updates it.
            loginLayout.setVisibility(View.VISIBLE);
            orderListLayout.removeAllViews();
            otherDetailsLayout.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the account config and stores the add-to-cart flag and the integration list. It then
     * calls refreshLayout, which is the first full load after the view is built. A failed load
     * ends in an empty onError, so that first refreshLayout never happens from here.
     */
    private void loadAccountConfig() {
        // The request runs on an IO thread, and the result is handled on the main thread.
        new GetConfigHandler(activity.getApplicationContext(), "account", new JSONObject()).sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn
                (io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver<ConfigModel>() {
            @Override
            public void onNext(ConfigModel configModel) {
                handleConfig(configModel);
            }

            private void handleConfig(ConfigModel configModel) {
                try {
                    // Skips everything, including the refresh, once the fragment is detached.
                    if (isAdded()) {
                        // object2 holds the action settings as a JSONObject.
                        if (configModel.object2 != null) {
                            JSONObject jsonObject = (JSONObject) configModel.object2;
                            // A missing or null add-to-cart key leaves addToCartEnabled at false.
                            if (!jsonObject.isNull(getString(R.string.product_action_addtocart))) {
                                addToCartEnabled = jsonObject.getBoolean(getString(R.string.product_action_addtocart));
                            }
                        }
                        // object1 is cast to the integrations list without a type check. A wrong
                        // type fails later, inside checkForUpdate's catch.
                        if (configModel.object1 != null) {
                            integrations = (ArrayList<IntegrationsModel>) configModel.object1;
                        }
                        // Refreshes only after both fields are updated, so this refresh sees the
                        // new integrations and add-to-cart flag.
                        refreshLayout();
                    }

                }
                catch (Exception e) {
                }
            }

            // Errors are dropped, so the screen keeps whatever refreshLayout last drew.
            @Override public void onError(Throwable t) {
            }

            @Override public void onComplete() {
            }
        });
    }

    /**
     * Returns the first variant, or, when out-of-stock variants are hidden, the first that skips
     * quantity checks or has at least 1 in stock. Returns null when there are no variants or none
     * qualifies.
     */
    private Variant firstAvailableVariant(ProductModel product) {
        CrashReporter.logToCrashlytics("ProPg-hideOutOfStockProducts");
        // A product with no variant list returns null, and the direct-add path then falls back to
        // variant 0.
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            if (showOutOfStock) {
                return product.getVariantList().get(0);
            }
            else {
                ArrayList<Variant> variants = product.getVariantList();
                // For example, with checked quantities [0, 2, 5], the variant at index 1 is
                // returned.
                for (int index = 0; index < variants.size(); index++) {
                    Variant variant = variants.get(index);
                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                        return variant;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns every variant when out-of-stock variants are shown. Otherwise it returns a new list
     * of those that skip quantity checks or have stock. Returns null when the product has no
     * variants.
     */
    private ArrayList<Variant> availableVariants(ProductModel product) {
        CrashReporter.logToCrashlytics("ProPg-hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            if (showOutOfStock) {
                return product.getVariantList();
            }
            else {
                ArrayList<Variant> variants = product.getVariantList();
                ArrayList<Variant> availableVariants = new ArrayList<>();
                for (int index = 0; index < variants.size(); index++) {
                    Variant variant = variants.get(index);
                    // For example, checked quantities [0, 0, 4] give a one-element list, and
                    // hide_single_variant then turns the variant chooser off.
                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                        availableVariants.add(variant);
                    }
                }
                return availableVariants;
            }
        }
        return null;
    }

    /**
     * Takes in a bundle the host forwards to the current feature.
     */
    public void updateArguments(Bundle bundle) {
        // Merges the bundle into the existing arguments, with matching keys overwritten. If no
        // arguments were ever set, the bundle is dropped.
        if (getArguments() != null) {
            getArguments().putAll(bundle);
        }
    }
}
