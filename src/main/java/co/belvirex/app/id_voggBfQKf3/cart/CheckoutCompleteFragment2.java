/*
 * Shows the screen that follows a checkout as a two-row list: the first row reports payment
 * success or failure, and the second holds product recommendation carousels. onCreateView picks
 * the data source. With no "orderId" argument, a CheckoutLoader reports the checkout outcome;
 * otherwise an OrderFetcher loads the placed order. A success sends analytics, clears the stored
 * payment model, runs a SessionClearer and then requests the "checkout_complete_page" config,
 * whose reply sets the banner flag, integrations and review metafields before showContent builds
 * the adapter. The fields paymentSuccess, showBanner, integrations, orderNumber and productReviews
 * are written by these callbacks and read when the adapter binds, and the back key is swallowed
 * while checkoutResumed is false.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MainMenuTypeSeven;
import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.TrackOrderActivity;
import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter;
import co.belvirex.app.id_voggBfQKf3.binding.CheckoutCompleteBinding;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.AppPreferences;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.cart3.CheckoutLoader;
import ecommerce.privaza.shopify.recommendation.RecommendationFetcher;
import ecommerce.privaza.shopify.cart3.recommendations.RelatedProducts;
import ecommerce.privaza.shopify.account.OrderFetcher;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.model.LineItem;
import ecommerce.plobalapps.shopify.session.SessionClearer;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The members activity, prefs and sessionManager are used here without being declared, so they
 * come from BaseUpdateFragment; checkForUpdate exposes whether loading the result failed.
 */
public class CheckoutCompleteFragment2 extends BaseUpdateFragment {
    /**
     * Prefix for this screen's crash-log and debug messages, e.g. "SuccessFailPg-title_thank_you"
     * when the checkout title matches the thank-you text.
     */
    private String logTag = "SuccessFailPg-";
    private String orderId;
    private View headerView = null;
    /**
     * Row count of the adapter: position 0 is the outcome header and position 1 the integrations
     * row, as getViewType maps them; nothing here changes it.
     */
    private int itemCount = 2;
    private String guestEmail;
    /**
     * Starts true, so a checkout reply with no title, or a title matching neither resource string,
     * counts as success; the adapter copies the value when showContent creates it.
     */
    private boolean paymentSuccess = true;
    /**
     * Set from the page config; when false, the adapter hides the track-order button and gives the
     * OK button a top margin instead.
     */
    private boolean showBanner = false;
    /**
     * Recommendation sources from the page config, bound in the second row as one carousel per
     * supported type.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Set only by the load-failure callbacks and returned by checkForUpdate.
     */
    private boolean paymentFailed;
    /**
     * Read from the "payment_amount" argument and sent as text with failure analytics; it stays 0
     * when the argument is absent.
     */
    private float paymentAmount;
    /**
     * Passed to SessionClearer so session clearing can tell a buy-now checkout from a cart
     * checkout.
     */
    private boolean fromBuyNow = false;
    /**
     * Taken from the fragment arguments; loadPaymentModel later overwrites its name and id from
     * preferences and returns this same object.
     */
    private PaymentOptionsModel paymentModel;
    private PAEventLogger eventLogger7;
    /**
     * Order number shown on the success header, filled from the checkout reply's order id or from
     * the fetched order.
     */
    private String orderNumber;
    /**
     * The host activity seen through AppActionListener; the payment-failure button reports through
     * it.
     */
    private AppActionListener eventTracker;
    private PrefsStore appConfig;
    private AppHelper recommendationLoader;
    /**
     * Metafield identifiers parsed from the "reviews" config; when non-empty, carousels load
     * review metafields for their products.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> productReviews;
    /**
     * Raw "reviews" config object, handed to each ProductGridAdapter.
     */
    private JSONObject reviews;
    /**
     * Preference flag read once in onCreateView; when true, each carousel also fetches variant
     * prices after its products arrive.
     */
    private boolean shopifyCurrency;
    private CheckoutCompleteBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment returns the root and the framework
        // attaches it to the container.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_complete_checkout, container, false);

        binding.recyclerView.setLayoutManager(new PALinearLayoutManager(activity));
        binding.recyclerView.setHasFixedSize(true);
        // Java throws ClassCastException here if the host activity does not implement
        // AppActionListener.
        eventTracker = (AppActionListener) activity;

        // Each argument is read only when its key is present, so missing keys leave the field
        // defaults: null strings, false flags and a zero amount.
        Bundle bundle = getArguments();
        // Obtained with the application context so the analytics logger does not hold the
        // activity.
        eventLogger7 = PAEventLogger.getInstance(activity.getApplicationContext());
        if (bundle != null) {
            if (bundle.containsKey(getString(R.string.tag_is_from_buy_now))) {
                fromBuyNow = bundle.getBoolean(getString(R.string.tag_is_from_buy_now));
            }
            if (bundle.containsKey(getString(R.string.guest_email))) {
                guestEmail = bundle.getString(getString(R.string.guest_email));
            }
            // Unlike the other keys, "orderId" is a literal; its presence decides which loading
            // path runs below.
            if (bundle.containsKey("orderId")) {
                orderId = bundle.getString("orderId");
            }
            if (bundle.containsKey("payment_amount")) {
                paymentAmount = bundle.getFloat("payment_amount", 0);
            }
            // The try guards the debug log, which dereferences the parcelled model; an exception
            // there is dropped and paymentModel keeps whatever was read.
            try {
                if (bundle != null && bundle.containsKey(getString(R.string.tag_payment_model))) {
                    paymentModel = bundle.getParcelable(getString(R.string.tag_payment_model));
                    Logger.debug(logTag, "Mode " + paymentModel.getName());
                } else {
                    Logger.debug(logTag, "Mode Not Received");
                }
            } catch (Exception e) {

            }
        }

        // Shared helper used later by the carousels to fetch metafields and variant prices.
        recommendationLoader = AppHelper.getInstance();
        appConfig = PrefsStore.getInstance();

        headerView = inflater.inflate(R.layout.complete_checkout_header, binding.recyclerView, false);
        // Read once here; the carousel callbacks consult the stored value later.
        shopifyCurrency = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);

        // An empty or null orderId means no order was handed over, so the outcome is read from the
        // checkout; otherwise the order is fetched by id and treated as paid.
        if (TextUtils.isEmpty(orderId)) {
            // The loader reports through this TaskCallback, and load() at the end of this branch
            // starts it.
            CheckoutLoader loader = new CheckoutLoader(-1, null, activity.getApplicationContext(), new JSONObject(), true, "", new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    // Non-JSON or null results skip all of this handling; only the
                    // failure-analytics check after the block still runs.
                    if (result != null && result instanceof JSONObject) {
                        try {
                            JSONObject response = (JSONObject) result;
                            // Matching uses contains on resource strings. A title containing the
                            // thank-you text marks success, one containing the failure tag marks
                            // failure, and any other title leaves paymentSuccess as it was.
                            if (response.has(getString(R.string.title))) {
                                String title = response.getString(getString(R.string.title));
                                if (title.contains(getString(R.string.title_thank_you))) {
                                    CrashReporter.logToCrashlytics(logTag + "title_thank_you");
                                    paymentSuccess = true;
                                } else if (title.contains(getString(R.string.tag_payment_failure))) {
                                    CrashReporter.logToCrashlytics(logTag + "title_payment_failure");
                                    paymentSuccess = false;
                                }
                            } else {
                                paymentSuccess = true;
                            }
                            // Only a successful payment records the order number, sends success
                            // analytics and clears the session.
                            if (paymentSuccess) {
                                if (response.has(getString(R.string.order_id))) {
                                    orderNumber = response.getString(getString(R.string.order_id));
                                }
                                // The local name hides the field, but loadPaymentModel updates and
                                // returns the field's object, so both refer to the same model.
                                PaymentOptionsModel paymentModel = loadPaymentModel();
                                if (paymentModel != null) {
                                    Log.d("##_task_completed", paymentModel.getName() + "," + paymentModel.getId());
                                }
                                // Two success events share the same reply, payment model and a
                                // freshly built product map, differing only in their action
                                // string.
                                eventLogger7.sendPaymentSuccessAnalytics(activity.getApplicationContext(), response, paymentModel, getString(R.string.action_payment_success), buildCheckoutProducts());
                                eventLogger7.sendPaymentSuccessAnalytics(activity.getApplicationContext(), response, paymentModel, getString(R.string.payment_success_order_id), buildCheckoutProducts());

                                // Blanks the stored payment-model JSON after loadPaymentModel has
                                // read it, so a later checkout starts without it.
                                setupToolbar();
                                SessionClearer clearer = new SessionClearer(activity.getApplicationContext(), fromBuyNow);

                                // logout() is subscribed on an io thread and its result delivered
                                // on the main thread, where the cart and discount are touched.
                                clearer.logout().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver<Object>() {
                                    @Override
                                    public void onNext(Object configModel) {
                                        handleConfig((ConfigModel) configModel);
                                    }

                                    public void handleConfig(ConfigModel config) {
                                        // The cart model and local discount are cleared only when
                                        // the session holds no cart items; a non-empty cart is
                                        // left alone.
                                        ArrayList<ShoppingCartItem> items = AppSession.getInstance(activity).getCartItems();
                                        if (items == null || items.size() == 0) {
                                            Cart.clear();
                                            SDKUtility.getInstance(activity).setLocalDiscount(null);
                                        }
                                    }

                                    // Completion and errors are ignored, so the screen does not
                                    // wait on the session stream.
                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }
                                });
                            }

                            // Called whether or not the title marked success, so the page config
                            // and then the adapter load for both outcomes.
                            loadCompletePageConfig();
                        } catch (Exception e) {

                        }
                    }

                    // This sits outside the JSON check, so it fires for any result while
                    // paymentSuccess is false.
                    if (!paymentSuccess) {
                        eventLogger7.sendPaymentFailAnalytics(activity.getApplicationContext(), String.valueOf(paymentAmount), paymentModel);
                    }
                }

                @Override
                public void onTaskFailed(Object result) {
                    // Only a JSON failure payload switches the screen to the failure header; other
                    // results leave the screen unchanged.
                    if (result != null && result instanceof JSONObject) {

                        // Set before showContent because the new adapter copies paymentSuccess
                        // when it is constructed.
                        paymentSuccess = false;
                        // Shows the list at once instead of waiting for the page config, which
                        // this path does not request.
                        showContent();

                        paymentFailed = true;
                        eventLogger7.sendPaymentFailAnalytics(activity.getApplicationContext(), String.valueOf(paymentAmount), paymentModel);
                    }
                }
            });
            loader.load();
        } else {
            // Fetch path used when an order id came in the arguments; the reply is cast to an
            // order model before handling.
            OrderFetcher fetcher = new OrderFetcher(ClientFactory.getClient(), SDKUtility.graphClient(), activity, getString(R.string.tag_analytics_checkout));
            fetcher.fetchOrderById(orderId, new ServiceCallbacks.ResponseCallback() {
                @Override
                public void onResponse(Object order) {
                    handleOrder((CustomerModel.OrderModel) order);
                }

                public void handleOrder(CustomerModel.OrderModel order) {
                    try {
                        paymentSuccess = true;
                        // Builds a reply with the keys the checkout loader supplies (order id,
                        // cart amount, message and title), so the success analytics receive one
                        // shape from both paths.
                        JSONObject response = new JSONObject();
                        orderNumber = String.valueOf(order.orderNumber);
                        response.put(getString(R.string.order_id), order.orderNumber);
                        // Example: a total price of 49.90 is stored as the float 49.9.
                        response.put(getString(R.string.tag_analytics_macro_cart_amount), order.getTotalPrice().floatValue());
                        response.put(getString(R.string.message), getString(R.string.payment_success));
                        response.put(getString(R.string.title), getString(R.string.title_thank_you));

                        // Same payment-model overlay as the checkout path, read before
                        // setupToolbar blanks the preference.
                        PaymentOptionsModel paymentModel = loadPaymentModel();
                        if (paymentModel != null) {
                            Log.d("##_fetch_order", paymentModel.getName() + "," + paymentModel.getId());
                        }
                        eventLogger7.sendPaymentSuccessAnalytics(activity.getApplicationContext(), response, paymentModel, getString(R.string.action_payment_success), buildCheckoutProducts());
                        eventLogger7.sendPaymentSuccessAnalytics(activity.getApplicationContext(), response, paymentModel, getString(R.string.payment_success_order_id), buildCheckoutProducts());

                        setupToolbar();
                        SessionClearer clearer = new SessionClearer(activity.getApplicationContext(), fromBuyNow);

                        // Same session clearing as the checkout path: logout runs on io, and the
                        // cart and discount are cleared on the main thread only if no cart items
                        // remain.
                        clearer.logout().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver<Object>() {
                            @Override
                            public void onNext(Object configModel) {
                                handleConfig((ConfigModel) configModel);
                            }

                            public void handleConfig(ConfigModel config) {
                                ArrayList<ShoppingCartItem> items = AppSession.getInstance(activity).getCartItems();
                                if (items == null || items.size() == 0) {
                                    Cart.clear();
                                    SDKUtility.getInstance(activity).setLocalDiscount(null);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });


                        // Requests the page config, whose reply or error calls showContent.
                        loadCompletePageConfig();
                    } catch (Exception e) {

                    }

                }

                // Flags paymentFailed for checkForUpdate and sends failure analytics with the
                // argument amount; any exception while showing content or logging is dropped.
                @Override
                public void onError(Throwable e) {
                    try {
                        showContent();

                        paymentFailed = true;
                        eventLogger7.sendPaymentFailAnalytics(activity.getApplicationContext(), String.valueOf(paymentAmount), paymentModel);
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        return binding.getRoot();
    }

    /**
     * Only blanks the "checkout_payment_model" preference; both callers run it after
     * loadPaymentModel so the stored name and id are used first.
     */
    private void setupToolbar() {
        prefs.edit().putString("checkout_payment_model", "").apply();
    }

    /**
     * Overlays name and id from the "checkout_payment_model" JSON preference onto paymentModel.
     * For example, {"name":"Card","id":"7"} sets name "Card" and id "7". An empty preference
     * returns the field unchanged, and any exception stops the overlay at that point.
     */
    private PaymentOptionsModel loadPaymentModel() {
        String model = prefs.getString("checkout_payment_model", "");
        if (!TextUtils.isEmpty(model)) {
            try {
                JSONObject modelJson = new JSONObject(model);
                if (modelJson.has("name")) {
                    paymentModel.setName(modelJson.getString("name"));
                }
                if (modelJson.has("id")) {
                    paymentModel.setId(modelJson.getString("id"));
                }
            } catch (Exception e) {

            }
        }
        return paymentModel;
    }

    /**
     * Requests the "checkout_complete_page" config. On the main thread, the reply's object1 is
     * read as the banner flag, object2 as the integration list and object3 as a JSON object that
     * may hold "reviews".
     */
    private void loadCompletePageConfig() {
        GetConfigHandler handler = new GetConfigHandler(activity.getApplicationContext(), "checkout_complete_page", new JSONObject());
        handler.sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver<Object>() {
            @Override
            public void onNext(Object configObject) {
                handleResponse((ConfigModel) configObject);
            }

            public void handleResponse(ConfigModel config) {
                if (config.object1 != null) {
                    // Unboxed from the config object; a null object1 leaves the earlier showBanner
                    // value.
                    showBanner = (boolean) config.object1;
                }

                if (config.object2 != null) {
                    integrations = (ArrayList<IntegrationsModel>) config.object2;
                }

                // The adapter is built only once the config supplies a banner flag or
                // integrations; the error path builds it too, so the header still appears.
                if (config.object1 != null || config.object2 != null) {
                    showContent();
                }

                JSONObject paymentSuccessConfig;
                // A missing or non-JSON object3 throws here and is ignored, leaving reviews and
                // productReviews as they were.
                try {
                    paymentSuccessConfig = (JSONObject) config.object3;
                    if (!paymentSuccessConfig.isNull("reviews")) {
                        reviews = paymentSuccessConfig.getJSONObject("reviews");
                        if (reviews != null) {
                            // The reviews object is wrapped in a one-element list because
                            // parseMetafieldIdentifiers takes a list.
                            ArrayList<JSONObject> metafieldObjects = new ArrayList<>();
                            metafieldObjects.add(reviews);
                            // Set after showContent, so carousels read it only when their
                            // asynchronous product callbacks run.
                            productReviews = StoreHelper.INSTANCE.parseMetafieldIdentifiers(metafieldObjects);
                        }
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onError(Throwable e) {
                showContent();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Swaps the transparent overlay for the list and installs a new adapter that captures the
     * current paymentSuccess; repeated calls each replace the adapter.
     */
    private void showContent() {
        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.transparentView.setVisibility(View.GONE);
        binding.recyclerView.setAdapter(new CompleteCheckoutAdapter(paymentSuccess));
    }

    /**
     * True after a checkout or order load failed; nothing in this class resets it.
     */
    public boolean checkForUpdate() {
        return paymentFailed;
    }

    /**
     * Builds the analytics product map from the SDK's current checkout. Keys are line-item indexes
     * 0..n-1 in checkout order, and values are bundles of ids, title, price, variant and quantity.
     * Returns null when there is no checkout or no line items, or when any item throws, e.g. on a
     * null productId.
     */
    private LinkedHashMap<Integer, Bundle> buildCheckoutProducts() {
        try {
            SDKUtility utility = SDKUtility.getInstance(activity.getApplicationContext());
            LinkedHashMap<Integer, Bundle> productsBundleMap = new LinkedHashMap<>();

            if (utility.getCheckoutNew() != null && utility.getCheckoutNew().lineItems.size() > 0) {
                List<LineItem> checkoutItems = utility.getCheckoutNew().lineItems;

                for (int itemCounter = 0; itemCounter < checkoutItems.size(); itemCounter++) {
                    LineItem item = checkoutItems.get(itemCounter);

                    Bundle itemBundle = new Bundle();
                    String productId = item.productId;
                    if (productId.contains("gid://shopify/Product/")) {
                        productId = productId.replace("gid://shopify/Product/", "");
                    }
                    itemBundle.putString(getString(R.string.tag_analytics_macro_product_id), productId);
                    itemBundle.putString(getString(R.string.tag_analytics_macro_product_title), item.title);
                    // The price number is narrowed to a float, so large or precise values can lose
                    // digits.
                    itemBundle.putFloat(getString(R.string.tag_analytics_macro_product_price), item.price.floatValue());

                    String variantId = item.variantId;
                    if (variantId.contains("gid://shopify/ProductVariant/")) {
                        variantId = variantId.replace("gid://shopify/ProductVariant/", "");
                    }
                    itemBundle.putString(getString(R.string.tag_analytics_macro_variant_id), variantId);
                    itemBundle.putString(getString(R.string.tag_analytics_macro_variant_name), item.variantTitle);
                    // Quantity is sent as text with ".0" appended, so 3 becomes "3.0".
                    itemBundle.putString(getString(R.string.tag_analytics_macro_quantity), item.quantity + ".0");

                    // LinkedHashMap keeps insertion order, so consumers iterate items in checkout
                    // order.
                    productsBundleMap.put(itemCounter, itemBundle);
                }

                return productsBundleMap;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume until the success header has been bound and set
        // checkoutResumed.
        disableBackNavigation();
    }

    /**
     * Set when the success header binds and cleared by the payment-failure button; while false,
     * onResume blocks back navigation.
     */
    private boolean checkoutResumed = false;

    /**
     * Removes the toolbar's navigation icon and makes the root view focusable and focused so its
     * key listener receives the back key. Skipped once checkoutResumed is true.
     */
    private void disableBackNavigation() {
        try {
            if (!checkoutResumed) {
                ((Toolbar) activity.findViewById(R.id.toolbar)).setNavigationIcon(null);

                // Focus in touch mode is needed because a view's OnKeyListener only receives key
                // events while it holds focus.
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                // Swallow the back key so the user cannot return into the checkout
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Returning true only for the back key's ACTION_DOWN consumes the press;
                        // its ACTION_UP and all other keys return false and pass on.
                        return event.getAction() == KeyEvent.ACTION_DOWN &&
                                keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, such as a missing toolbar or a null root view, is reported with this
            // class's simple name instead of crashing.
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    // Position 1 holds the integrations, every other position the header
    private int getViewType(int position) {
        // Any position other than 1 maps to the header type, so extra rows would repeat the
        // header.
        switch (position) {
            case 1:
                return 2;
        }

        return 1;
    }

    /**
     * Two-row adapter: the header row shows the outcome captured at construction, and the second
     * row builds recommendation carousels from integrations.
     */
    private class CompleteCheckoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Copied at construction, so later changes to paymentSuccess take effect only through a
         * new adapter from showContent.
         */
        private boolean showPaymentSuccess;

        public CompleteCheckoutAdapter(boolean showPaymentSuccess) {
            this.showPaymentSuccess = showPaymentSuccess;
        }

        @Override
        public int getItemViewType(int position) {
            // Delegates to the outer mapping so the row types stay in step with itemCount.
            return getViewType(position);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Rows are inflated with a null parent, so the layout params on each row XML's root
            // element are not applied.
            switch (viewType) {
                case 1:
                    View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.complete_checkout_header, null);
                    return new ThankYouViewHolder(headerView);

                case 2:
                    View integrationsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.complete_checkout_integrations, null);
                    return new IntegrationsViewHolder(integrationsView);
            }

            // Reached only for a type getViewType does not produce.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Switches on the holder's type rather than the position; the two agree through
            // getViewType.
            switch (holder.getItemViewType()) {
                case 1:
                    ThankYouViewHolder thankYouViewHolder = (ThankYouViewHolder) holder;
                    // OK finishes this activity and those below it with the same affinity, opens
                    // the main menu screen chosen by menu type "7" versus any other value, and
                    // clears AppConfig.isUpdating.
                    thankYouViewHolder.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashReporter.logToCrashlytics(logTag + "ok_button-setOnClickListener");
                            activity.finishAffinity();
                            // An empty menu type skips the comparison and falls to the default
                            // menu screen.
                            if (!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type()) && AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7")) {
                                startActivity(new Intent(activity, MainMenuTypeSeven.class));
                            } else {
                                startActivity(new Intent(activity, MainMenuTypeThree.class));
                            }
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            AppConfig.isUpdating = false;
                        }
                    });
                    // Success layout: thank-you title, success message, optional order number, OK
                    // button and thank-you image. It also sets checkoutResumed, so later resumes
                    // stop blocking back.
                    if (showPaymentSuccess) {
                        thankYouViewHolder.orderPlacedText.setText(PlobalFunctions.fromHtml(getString(R.string.title_thank_you)));

                        checkoutResumed = true;
                        String message = getString(R.string.payment_success);
                        if (showBanner) {
                            thankYouViewHolder.trackOrderButton.setVisibility(View.VISIBLE);
                        } else {
                            thankYouViewHolder.trackOrderButton.setVisibility(View.GONE);
                            // Without the banner, the OK button gets fresh wrap-content params
                            // with a 50-pixel top margin, replacing those from the layout.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 50, 0, 0);
                            thankYouViewHolder.okButton.setLayoutParams(params);
                        }
                        thankYouViewHolder.orderNumberText.setText(PlobalFunctions.fromHtml(message));
                        // The order-number line appears only when orderNumber was set; the number
                        // is formatted into the my-orders template string.
                        if (!TextUtils.isEmpty(orderNumber)) {
                            thankYouViewHolder.productOrderNumberText.setVisibility(View.VISIBLE);
                            String productOrderNumber = String.format(getString(R.string.myorders_tab_order_no), orderNumber);
                            thankYouViewHolder.productOrderNumberText.setText(PlobalFunctions.fromHtml(productOrderNumber));
                        }
                        thankYouViewHolder.okButton.setVisibility(View.VISIBLE);
                        thankYouViewHolder.bannerImage.setImageResource(R.drawable.ic_thankyou);
                        thankYouViewHolder.orderNumberText.setVisibility(View.VISIBLE);

                    } else {
                        // Failure layout: failure title and message, the failure button shown, and
                        // the track-order and OK buttons hidden.
                        thankYouViewHolder.orderPlacedText.setText(PlobalFunctions.fromHtml(getString(R.string.title_payment_fail)));
                        thankYouViewHolder.orderNumberText.setText(PlobalFunctions.fromHtml(getString(R.string.payment_fail)));
                        thankYouViewHolder.paymentFailureButton.setVisibility(View.VISIBLE);
                        thankYouViewHolder.trackOrderButton.setVisibility(View.GONE);
                        thankYouViewHolder.okButton.setVisibility(View.GONE);
                        thankYouViewHolder.bannerImage.setImageResource(R.drawable.failed_payment);
                        thankYouViewHolder.orderNumberText.setVisibility(View.VISIBLE);
                    }

                    // Set on each bind, though the button is shown only in the failure layout. It
                    // reports "checkout_payment_failed" to the host and clears checkoutResumed so
                    // back is blocked again on the next resume.
                    thankYouViewHolder.paymentFailureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            eventTracker.loadLogo("checkout_payment_failed", "");
                            checkoutResumed = false;
                            AppConfig.isUpdating = false;
                        }
                    });


                    // Picks the orders screen from preferences. Values "1" and "2" open
                    // MainActivityContainer with a my-orders feature JSON, and anything else opens
                    // TrackOrderActivity.
                    thankYouViewHolder.trackOrderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before navigating, whereas the OK and failure buttons clear it.
                            AppConfig.isUpdating = true;
                            Intent intent;
                            try {

                                // Both preference keys are the my-orders source-screen tag plus a
                                // suffix, and both default to "0".
                                String layoutId = prefs.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                                String fallbackLayoutId = prefs.getString(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");
                                // A stored "2" is kept as is; any other value, including the
                                // default "0", goes through pickLayoutId with the fallback.
                                if (!layoutId.equals("2")) {
                                    layoutId = StoreHelper.INSTANCE.pickLayoutId(layoutId, fallbackLayoutId);
                                }

                                if (layoutId.equals("1")) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("feature_name", getString(R.string.my_orders));
                                    jsonObject.put("container_id", "CONTAINER_MY_ORDERS");
                                    // The container receives its target as a JSON string under
                                    // "feature_details".
                                    intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", jsonObject.toString());
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (layoutId.equals("2")) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("feature_name", getString(R.string.my_orders));
                                    jsonObject.put("container_id", "CONTAINER_MY_ORDERS");
                                    // Only this branch adds layout_id, re-read from preferences
                                    // instead of the local variable.
                                    jsonObject.put("layout_id", prefs.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0"));
                                    intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", jsonObject.toString());
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else {
                                    intent = new Intent(activity, TrackOrderActivity.class);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });

                    break;

                case 2:
                    IntegrationsViewHolder integrationsViewHolder = (IntegrationsViewHolder) holder;
                    // A null or empty list leaves the row as inflated, with no carousels.
                    if (integrations != null && integrations.size() > 0) {
                        // Clearing first keeps a rebind from stacking duplicate carousels.
                        integrationsViewHolder.integrationsContainer.removeAllViews();

                        try {
                            for (int i = 0; i < integrations.size(); i++) {
                                final IntegrationsModel integration = integrations.get(i);
                                View view = null;
                                // Each matched type inflates its own carousel; types matched by
                                // neither case leave view null and add nothing.
                                switch (integration.getType()) {

                                    case "nosto":

                                        // The first case loads related products through
                                        // RelatedProducts, built from the integration's extra
                                        // details and value, subscribing on io and observing on
                                        // the main thread.
                                        view = getLayoutInflater().inflate(R.layout.horizontal_scroll_products_view, null);
                                        TextView labelTextView = view.findViewById(R.id.horizontal_scroll_products_textView);
                                        labelTextView.setText(integration.getLabel());
                                        final RelativeLayout progressbarLayout = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        RelativeLayout headerLayout = view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                                        final RecyclerView recyclerView = view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                        // Horizontal, non-reversed layout so products scroll
                                        // sideways in one strip.
                                        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                                        recyclerView.setHasFixedSize(true);

                                        final RelativeLayout relativeLayout = view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                        ImageView imageView = view.findViewById(R.id.horizontal_scroll_products_imageView);
                                        // Sets the header icon's visibility and alignment from the
                                        // app's payment-success theme.
                                        applyBannerStyle(imageView, headerLayout);

                                        RelatedProducts relatedProductsLoader = new RelatedProducts(activity, new Bundle(), "", "", integration.getExtra_details(), integration.getValue());
                                        // Kept so the error callback can remove this carousel
                                        // without looking it up on the integration.
                                        final View finalView = view;
                                        relatedProductsLoader.fetchRelated().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
                                            @Override
                                            public void onNext(Object o) {
                                                handleProducts((ArrayList<ProductModel>) o);
                                            }

                                            public void handleProducts(final ArrayList<ProductModel> products) {
                                                // This is the view stored through setDetailsObject
                                                // below the switch; the result arrives through
                                                // observeOn on the main thread, after this loop has
                                                // stored it.
                                                View viewToUpdate = (View) integration.getDetailsObject();
                                                progressbarLayout.setVisibility(View.GONE);

                                                // A null or empty product list removes the carousel
                                                // instead of leaving an empty strip.
                                                if (products != null && products.size() > 0) {
                                                    relativeLayout.setVisibility(View.VISIBLE);

                                                    final ProductGridAdapter productsAdapter = new ProductGridAdapter(activity, products, integration.getType(), getString(R.string.tag_analytics_pdp), reviews, false);
                                                    recyclerView.setAdapter(productsAdapter);

                                                    // Metafields load at most once. With review
                                                    // identifiers, review metafields are fetched;
                                                    // without them, a fetch with the multi-currency flag
                                                    // runs only when the session enables multi-currency.
                                                    boolean loadMetafields = false;
                                                    if (productReviews != null && productReviews.size() > 0) {
                                                        loadMetafields = true;
                                                        recommendationLoader.fetchMetafields(activity.getApplicationContext(), products, null, true, false, productReviews, new TaskCallback() {
                                                            @Override
                                                            public void onTaskCompleted(Object result) {
                                                                if (productsAdapter != null) {
                                                                    productsAdapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object result) {
                                                            }
                                                        });
                                                    }

                                                    if (!loadMetafields) {
                                                        if (sessionManager.isMultiCurrencyEnabled()) {
                                                            recommendationLoader.fetchMetafields(activity.getApplicationContext(), products, null, true, true, productReviews, new TaskCallback() {
                                                                @Override
                                                                public void onTaskCompleted(Object result) {
                                                                    if (productsAdapter != null) {
                                                                        productsAdapter.notifyDataSetChanged();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onTaskFailed(Object result) {

                                                                }
                                                            });
                                                        }
                                                    }

                                                    // Variant prices are fetched separately from
                                                    // metafields when the store-currency flag is set;
                                                    // each completion refreshes the adapter.
                                                    if (shopifyCurrency) {
                                                        recommendationLoader.fetchVariantPrices(activity.getApplicationContext(), products, "", null, true, true, new TaskCallback() {
                                                            @Override
                                                            public void onTaskCompleted(Object result) {
                                                                if (productsAdapter != null) {
                                                                    productsAdapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object result) {

                                                            }
                                                        });
                                                    }
                                                } else {
                                                    integrationsViewHolder.integrationsContainer.removeView(viewToUpdate);
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // On error the spinner hides and the carousel is
                                                // removed, so failed sources leave no gap.
                                                progressbarLayout.setVisibility(View.GONE);
                                                integrationsViewHolder.integrationsContainer.removeView(finalView);
                                            }

                                            @Override
                                            public void onComplete() {

                                            }

                                            @Override
                                            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                            }
                                        });

                                        break;

                                    case "YouMayLike":

                                        // The second case, "YouMayLike", uses the same carousel
                                        // layout but a different loader.
                                        view = getLayoutInflater().inflate(R.layout.horizontal_scroll_products_view, null);
                                        TextView textView = view.findViewById(R.id.horizontal_scroll_products_textView);
                                        textView.setText(integration.getLabel());
                                        final RelativeLayout loaderLayout = view.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        RelativeLayout nHeaderLayout = view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                                        final RecyclerView nRecyclerView = view.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                        nRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                                        nRecyclerView.setHasFixedSize(true);

                                        final RelativeLayout nRelativeLayout = view.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                        ImageView nImageView = view.findViewById(R.id.horizontal_scroll_products_imageView);
                                        applyBannerStyle(nImageView, nHeaderLayout);

                                        // Bundle handed to RecommendationFetcher: a tag, the type,
                                        // the whole integration and the checkout source screen.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("TAG", "LIMESPOT");
                                        bundle.putString(getString(R.string.type), integration.getType());
                                        bundle.putSerializable(getResources().getString(R.string.integrations), integration);
                                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_checkout));

                                        RecommendationFetcher recommendationFetcher = new RecommendationFetcher(activity.getApplicationContext(), bundle, integration.getType());
                                        // The fetch is subscribed on a new thread and observed on
                                        // the main thread; it emits a Bundle whose list key holds
                                        // the products.
                                        recommendationFetcher.fetch().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                                            @Override
                                            public void onNext(Object o) {
                                                handleBundle((Bundle) o);
                                            }

                                            public void handleBundle(Bundle bundleObject) {
                                                try {
                                                    View viewToUpdate = (View) integration.getDetailsObject();
                                                    loaderLayout.setVisibility(View.GONE);
                                                    // There is no empty check here, so the strip is made
                                                    // visible whatever the list holds.
                                                    final ArrayList<ProductModel> productModels = bundleObject.getParcelableArrayList(getString(R.string.list));
                                                    nRelativeLayout.setVisibility(View.VISIBLE);

                                                    // This adapter gets the application context and the
                                                    // checkout source tag, while the first case passes
                                                    // the activity and the product-page tag.
                                                    final ProductGridAdapter productsAdapter = new ProductGridAdapter(activity.getApplicationContext(), productModels, integration.getType(), getString(R.string.tag_analytics_checkout), reviews, false);
                                                    nRecyclerView.setAdapter(productsAdapter);

                                                    // Review metafields load only when identifiers
                                                    // exist; this case has no multi-currency fallback.
                                                    if (productReviews != null && productReviews.size() > 0) {
                                                        recommendationLoader.fetchMetafields(activity.getApplicationContext(), productModels, null, true, false, productReviews, new TaskCallback() {
                                                            @Override
                                                            public void onTaskCompleted(Object result) {
                                                                if (productsAdapter != null) {
                                                                    productsAdapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object result) {

                                                            }
                                                        });
                                                    }

                                                    if (shopifyCurrency) {
                                                        recommendationLoader.fetchVariantPrices(activity.getApplicationContext(), productModels, "", null, true, true, new TaskCallback() {
                                                            @Override
                                                            public void onTaskCompleted(Object result) {
                                                                if (productsAdapter != null) {
                                                                    productsAdapter.notifyDataSetChanged();
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object result) {

                                                            }
                                                        });
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            // Errors remove the carousel through the view stored
                                            // on the integration; a failure to remove is printed.
                                            @Override
                                            public void onError(Throwable e) {
                                                try {
                                                    View viewToRemove = (View) integration.getDetailsObject();
                                                    integrationsViewHolder.integrationsContainer.removeView(viewToRemove);
                                                } catch (Exception e_) {
                                                    e_.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onComplete() {

                                            }

                                            @Override
                                            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                            }
                                        });

                                }
                                // Storing the view on the integration lets the async callbacks
                                // find and remove it on empty results or errors.
                                if (view != null) {
                                    integration.setDetailsObject(view);
                                    integrationsViewHolder.integrationsContainer.addView(view);
                                }
                            }
                        } catch (Exception ex) {
                            // An exception ends the loop; carousels added before it stay in the
                            // container.
                            ex.getMessage();
                        }
                    }
                    break;
            }
        }

        /**
         * Reads theme.section_header from the "payment_success" app value. For example,
         * {"theme":{"section_header":{"position":"right","icon":{"show":true}}}} shows the icon
         * and aligns the header to END.
         */
        private void applyBannerStyle(ImageView imageView, RelativeLayout relativeLayout) {
            String position = "";
            boolean showIcon = false;

            // An empty or malformed value makes the JSONObject constructor throw JSONException,
            // leaving position empty and showIcon false.
            try {
                String checkoutComplete = AppPreferences.Companion.getInstance(getActivity()).getAppValue("payment_success", "");
                JSONObject jsonObject = new JSONObject(checkoutComplete);

                if (jsonObject.has("theme")) {
                    JSONObject theme = jsonObject.getJSONObject("theme");
                    assert theme != null;

                    if (theme.has("section_header")) {
                        JSONObject sectionHeader = theme.getJSONObject("section_header");
                        assert sectionHeader != null;

                        if (sectionHeader.has("position")) {
                            position = sectionHeader.getString("position");
                        }

                        if (sectionHeader.has("icon")) {
                            JSONObject icon = sectionHeader.getJSONObject("icon");
                            assert icon != null;

                            if (icon.has("show")) {
                                showIcon = icon.getBoolean("show");
                            }
                        }
                    }
                }
            } catch (JSONException ignored) {

            }

            // The icon stays hidden unless the config sets show to true.
            if (showIcon) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            // "center" centres the header, "end" and "right" align it to END, and any other
            // non-empty value aligns it to START; an empty position keeps the gravity from the
            // layout.
            if (!TextUtils.isEmpty(position)) {
                switch (position) {
                    case "center":
                        relativeLayout.setGravity(Gravity.CENTER);
                        break;
                    case "end":
                    case "right":
                        relativeLayout.setGravity(Gravity.END);
                        break;
                    default:
                        relativeLayout.setGravity(Gravity.START);
                        break;
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, giving 0 for the header and 1 for the integrations
            // row.
            return position;
        }

        /**
         * ViewHolder class
         */
        public class ThankYouViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout okButton;
            android.widget.Button paymentFailureButton, trackOrderButton;
            ImageView bannerImage;
            TextView orderPlacedText, orderNumberText, productOrderNumberText;

            /**
             * Looks up each header control once; the casts throw if the layout's views have other
             * types.
             */
            public ThankYouViewHolder(View view) {
                super(view);
                okButton = (RelativeLayout) view.findViewById(R.id.ok_button);
                trackOrderButton = (android.widget.Button) view.findViewById(R.id.thank_you_order_trackorder_button);
                paymentFailureButton = (android.widget.Button) view.findViewById(R.id.button_payment_failure);
                bannerImage = (ImageView) view.findViewById(R.id.thank_you_banner_imageview);
                orderPlacedText = (TextView) view.findViewById(R.id.thank_you_order_placed_textview);
                orderNumberText = (TextView) view.findViewById(R.id.thank_you_order_number_textview);
                productOrderNumberText = (TextView) view.findViewById(R.id.tvThankYouProductOrderNumber);
            }
        }

        public class IntegrationsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout integrationsContainer;

            public IntegrationsViewHolder(View view) {
                super(view);
                // The LinearLayout that receives one carousel view per bound integration.
                integrationsContainer = view.findViewById(R.id.complete_checkout_integrations);
            }
        }

    }
}
