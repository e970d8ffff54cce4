/*
 * Shows the stored shopping cart as a list with an order-details footer, optional cart input
 * fields (notes, text blocks, checkboxes, local delivery date and time) and footer product
 * carousels, and runs the place-order flow. Requests go to the hosting BaseActivity through
 * sendRequest2 with a numeric action code and this fragment's Messenger; replies reach
 * CartHandler, which dispatches on msg.what to the handle methods, and these redraw from the cart
 * kept in AppSession. Placing an order first checks stock and required fields, then sends a
 * validate request, then a checkout view-type request, then opens login or checkout screens whose
 * results return through onActivityResult. The methods share cartItems, orderDetailsItems,
 * totalPrice, validationFailed, isFromPlaceOrder, requestInFlight and hooks, so changing one
 * handler affects the others.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.GuestLoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckout2Activity;
import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.cart3.hooks.ActionRequest;
import ecommerce.privaza.shopify.cart3.recommendations.RelatedProducts;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * Of the CartCallbacks methods, only onValueChanged appears here, and it does nothing; all cart
 * changes arrive as Messenger replies instead.
 */
public class CartFragment3 extends BaseUpdateFragment implements CartCallbacks {
    /**
     * Cast from the hosting activity in onCreateView; used by the empty-cart button (loadLogo) and
     * after a delete (setupToolbar).
     */
    private AppActionListener host = null;
    /**
     * Lines shown in the price footer. handleListResponse replaces this list, and each entry's
     * isAdd flag decides whether displayOrderDetails adds or subtracts its amount.
     */
    private ArrayList<OrderDetailsItemModel> orderDetailsItems = null;
    private Utility utility;
    /**
     * Set true in onActivityResult when a validation result returns failing items, and cleared in
     * onStop. While it is true, requestCartRefresh sends nothing and onBindViewHolder draws every
     * row as out of stock.
     */
    private boolean validationFailed;

    /**
     * Wraps CartHandler and goes with every request, so replies come back to that handler.
     */
    private Messenger messenger = null;
    private EditItemClickListener editItemListener = null;
    private PlaceOrderClickListener placeOrderListener = null;
    private CartAdapter cartAdapter = null;
    private LinearLayout footerOrderDetailsLayout;
    private AppSession cartDatabase;

    private RecyclerView cartRecycler = null;
    private View rootView = null, footerView = null, integrationsView = null;
    private LayoutInflater inflater = null;
    /**
     * Static, so the list scroll position saved in onPause or before a list reply outlives this
     * fragment instance and is restored by the next refreshCart.
     */
    private static Bundle savedRecyclerState = null;
    private final int pageSize = 10;
    private final int retryLimit = 2;
    float subtotal = 0;
    /**
     * Recomputed by displayOrderDetails from orderDetailsItems. Passed as payment_amount to the
     * login, checkout and favourites screens and rounded for the checkout analytics event.
     */
    float totalPrice = 0;
    float taxAmount = 0;
    private LinearLayout integrationsContainer, footerIntegrationsContainer;
    private RelativeLayout favoriteView, overlayView;
    private DotProgressBar progressBar = null;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private String cartType;
    private TextView integrationTitle;
    private boolean isInMainContainer;
    private ArrayList<IntegrationsModel> cartIntegrations, footerIntegrations;
    /**
     * Holds the string "true" or "false" taken from a validate reply or from a login or checkout
     * result intent.
     */
    private String cartValidity = "";
    /**
     * Guards requestCartRefresh against sending a second list request. It is set when the request
     * goes out and cleared in handleUpdateResponse on the list reply, or on any reply that arrives
     * while the fragment is detached.
     */
    private boolean requestInFlight = false;

    private static boolean isFirstLoad = true;
    /**
     * Out-of-stock mode. handleOutOfStock and the CartAdapter(boolean) constructor set it, any row
     * that binds as in stock clears it, and saveState stores it.
     */
    private boolean isFromPlaceOrder;
    private Bundle savedState;
    private int pagePosition = -1;
    private boolean showShopifyCurrency;
    /**
     * Sync token read from preferences in readSyncToken and attached as "sync" to list and
     * validate requests only when it is not empty.
     */
    private String syncToken;
    private final String stateKey = "recycler_state";
    private ImageConfigModel imageConfig;
    /**
     * Set when the retry popup resends validation and reset in onResume. If a validate reply then
     * fails, handleValidateResponse reloads the cart instead of showing the popup again.
     */
    private boolean retryRequested = false;
    /**
     * Maps a hook call name to its params JSON. Only setCheckoutBehaviourWithAddress is ever
     * stored, by the footer hooks integration, and it is forwarded to the checkout screens when
     * present.
     */
    private HashMap<String, String> hooks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logToCrashlytics("CarPg-onCreateView");
        host = (AppActionListener) getActivity();

        Bundle bundle = getArguments();
        // Defaults to "primary". The empty-cart button switches on this value: "drawer",
        // "secondary", or any other value.
        cartType = "primary";
        if (bundle.containsKey("typeOfCart")) {
            cartType = bundle.getString("typeOfCart");
        }

        // pagePosition keeps -1 unless the arguments carry page_position.
        if (bundle.containsKey("page_position")) {
            pagePosition = bundle.getInt("page_position");
        }

        Bundle arguments = getArguments();

        if ((arguments != null) && (arguments.containsKey("is_MainActivityContainer"))) {
            isInMainContainer = arguments.getBoolean("is_MainActivityContainer", false);
        }

        // Used by trackPlaceOrder and hasUnavailableItems to find a cart item's variant by id.
        utility = Utility.getInstance(activity.getApplicationContext());

        this.inflater = inflater;
        // The root is inflated without a parent. The footer and integrations views are inflated
        // against the recycler but not attached, so CartAdapter can give these single instances to
        // its two fixed trailing rows.
        rootView = inflater.inflate(R.layout.shopping_cart_page, null);
        hooks = new HashMap<String, String>();
        // Reads the sync token before any request is built, so the first list request from
        // onResume carries it.
        readSyncToken();

        // Starts the config fetch now. Its observer runs later on the main thread, after this
        // method has finished assigning cartRecycler and the footer views that handleConfig
        // touches.
        loadCartConfig();
        cartRecycler = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        // A grid with one span lays the rows out as a vertical list.
        cartRecycler.setLayoutManager(new GridLayoutManager(activity, 1));
        footerView = inflater.inflate(R.layout.shopping_cart_footer, cartRecycler, false);
        integrationsView = inflater.inflate(R.layout.shopping_cart_integrations, cartRecycler, false);
        favoriteView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_faviorite_view);
        footerOrderDetailsLayout = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        footerIntegrationsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cart_footer_integration_linearlayout);
        favoriteView.setOnClickListener(favoriteClickListener);
        integrationsContainer = (LinearLayout) integrationsView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationTitle = (TextView) integrationsView.findViewById(R.id.shopping_cart_integration_details_textview);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.cart_progressBar);
        // Keeps the dot progress bar drawn above the list and the overlay.
        progressBar.bringToFront();
        overlayView = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);
        // The click listener does nothing but consume taps, so views under the overlay cannot be
        // pressed while a request is running. Callers show the overlay with a transparent or a
        // white background.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // AppSession holds the stored cart that refreshCart reads after every reply.
        cartDatabase = AppSession.getInstance(activity);
        // CartHandler is created here on the main thread, so every reply is handled on that thread
        // and may touch views.
        messenger = new Messenger(new CartHandler());

        orderDetailsItems = new ArrayList<>();

        editItemListener = new EditItemClickListener();
        placeOrderListener = new PlaceOrderClickListener();

        // When this flag is true, carousels filled by the typeId 5 footer integration fetch fresh
        // variant prices through refreshProductPrices.
        showShopifyCurrency = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);
        try {
            // Registration and the first analytics call happen only when the host's simple class
            // name is MainActivityContainer. Any exception is reported and screen setup carries
            // on.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                MainActivityContainer tempActivity = (MainActivityContainer) getActivity();
                tempActivity.registerFragment(this);
                checkForUpdate();
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }

        // When set, imageConfig decides the item image size in onCreateViewHolder; when null, the
        // layout's own size is kept.
        if (AppConfig.clientInfo.getImageConfigModel() != null) {
            imageConfig = AppConfig.clientInfo.getImageConfigModel();
        }

        sessionManager.trackScreen(getString(R.string.tag_analytics_cart), getActivity());
        return rootView;
    }

    /**
     * Fetches the cart config on an io thread and handles it on the main thread. object2 holds the
     * input fields for the integrations row, object1 the footer carousels and hooks, and object3
     * an optional JSON with the title of the integrations row. onError does nothing, so the cart
     * still fills through the replies to onResume's requests.
     */
    private void loadCartConfig() {
        GetConfigHandler getMenuHandler = new GetConfigHandler(activity, getString(R.string.cart), new JSONObject());
        getMenuHandler.sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<Object>() {
            @Override
            public void onNext(Object configModel) {
                handleConfig((ConfigModel) configModel);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void handleConfig(ConfigModel configInfo) {
                // The reply can arrive after the fragment has been detached; views and getString
                // are used only while it is added.
                if (isAdded()) {
                    // Draws the stored cart before the integrations, so renderFooterIntegrations
                    // below can build product ids from cartItems.
                    refreshCart();
                    JSONObject localDeliveryJsonObject = new JSONObject();
                    if (configInfo.object3 != null) {
                        localDeliveryJsonObject = (JSONObject) configInfo.object3;
                    }
                    if (configInfo.object2 != null) {
                        ArrayList<IntegrationsModel> integrations = (ArrayList<IntegrationsModel>) configInfo.object2;
                        cartIntegrations = integrations;
                        if (cartIntegrations != null && cartIntegrations.size() > 0) {
                            // The title is shown only when the object3 JSON has the title key. A
                            // JSON error is printed and the fields are still built.
                            if (localDeliveryJsonObject.has(getString(R.string.title))) {
                                try {
                                    integrationTitle.setText(localDeliveryJsonObject.getString(getString(R.string.title)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                integrationTitle.setVisibility(View.VISIBLE);
                            }
                            integrationsContainer.setVisibility(View.VISIBLE);
                            setupToolbar();
                        } else {
                            integrationsContainer.setVisibility(View.GONE);
                        }
                    }

                    // Footer carousels render only when the config's list is non-empty; an empty
                    // list hides the container.
                    if (configInfo.object1 != null) {
                        footerIntegrations = (ArrayList<IntegrationsModel>) configInfo.object1;
                        if (footerIntegrations != null && footerIntegrations.size() > 0) {
                            footerIntegrationsContainer.setVisibility(View.VISIBLE);
                            renderFooterIntegrations();
                        } else {
                            footerIntegrationsContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Re-reads the cart from AppSession and attaches a new adapter each time, so every row is
     * rebound from the fresh list. It then redraws the price footer and restores the saved scroll.
     * A null or empty cart shows the empty state instead.
     */
    public void refreshCart() {
        cartItems = cartDatabase.getShoppingCart();
        if (cartItems != null && cartItems.size() > 0) {
            cartAdapter = new CartAdapter();
            cartRecycler.setAdapter(cartAdapter);
            cartRecycler.setVisibility(View.VISIBLE);
            displayOrderDetails();
            restoreRecyclerState();
        } else {
            showEmptyCart();
        }
    }

    /**
     * The only update step is the screen analytics event.
     */
    public void checkForUpdate() {
        sendScreenAnalytics();
    }


    /**
     * Sends a screen event carrying the cart feature name, the screens action and the platform
     * macro. Any failure is reported and otherwise ignored.
     */
    private void sendScreenAnalytics() {
        try {
            JSONObject object = new JSONObject();
            object.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_cart));
            object.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroPropertiesHashMap = new HashMap<>();
            macroPropertiesHashMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            sessionManager.sendScreenEvent(macroPropertiesHashMap, object);
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Opens MainActivityContainer on the favourites feature. It passes a feature_details JSON with
     * container_id "6" and favourite true, plus the current totalPrice as payment_amount.
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                CrashReporter.logToCrashlytics("CarPg-add_more_faviourite_listener-OnClickListener");
                JSONObject object = new JSONObject();
                object.put("feature_name", getString(R.string.label_favorite));
                object.put("container_id", "6");
                object.put("favourite", true);
                Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("payment_amount", totalPrice);
                intent.putExtra("feature_details", object.toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
                new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        CrashReporter.logToCrashlytics("CarPg-onPause");
        // Saving here lets the next refreshCart, on this or a new instance, return the list to the
        // same scroll position.
        saveRecyclerState();
    }

    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.logToCrashlytics("CarPg-onResume");
        // Clears the menu's pending selection when it points at the cart feature, so the menu does
        // not reopen the cart.
        if (MainMenuTypeThree.hasMenuPosition
                && MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))) {
            MainMenuTypeThree.selectedFeatureId = "";
        }
        // A fresh visit starts without the retry flag, so the first failed validation shows a
        // popup.
        retryRequested = false;
        // Sends the list update request (skipped while validationFailed is set or a request is in
        // flight), then asks for the order details, whose reply handleCartResponse handles.
        requestCartRefresh();
        Bundle data = new Bundle();
        data.putString("TAG", getResources().getString(R.string.cart_order_details));
        sendRequest2(34, data);
    }

    /**
     * Rebuilds the footer rows and the total from orderDetailsItems. For example, Subtotal 100
     * (add), Discount 10 (subtract) and Shipping 0 (add) give totalPrice 90, with the shipping row
     * showing the free label in green. An empty list shows the empty cart; a null list changes
     * nothing.
     */
    private void displayOrderDetails() {
        CrashReporter.logToCrashlytics("CarPg-displayOrderDetails");
        if (orderDetailsItems != null) {
            if (orderDetailsItems.size() == 0) {
                showEmptyCart();
            } else {
                footerOrderDetailsLayout = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
                // Removing the old rows first keeps repeated calls, from every bind of the footer
                // row and from list replies, from stacking duplicate rows.
                footerOrderDetailsLayout.removeAllViews();
                // totalPrice starts again from zero, so it always reflects only the current list.
                totalPrice = 0;
                for (int index = 0; index < orderDetailsItems.size(); index++) {
                    OrderDetailsItemModel itemModel = orderDetailsItems.get(index);
                    View orderItemView = inflater.inflate(R.layout.order_details_item, null);
                    TextView name = (TextView) orderItemView.findViewById(R.id.order_details_item_name_textview);
                    TextView value = (TextView) orderItemView.findViewById(R.id.order_details_item_value_textview);
                    String nameValue = itemModel.getName();
                    float valueValue = itemModel.getAmount();
                    name.setText(nameValue);
                    // The free label replaces the price only when the row name matches the
                    // shipping charges string, ignoring case, and the amount is exactly 0.
                    if (nameValue.equalsIgnoreCase(getString(R.string.shipping_charges)) && valueValue == 0) {
                        value.setText(getString(R.string.label_free));
                        value.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        value.setText(sessionManager.formatPrice(String.valueOf(itemModel.getAmount())));
                    }
                    if (itemModel.isAdd()) {
                        totalPrice = totalPrice + itemModel.getAmount();
                    } else {
                        totalPrice = totalPrice - itemModel.getAmount();
                    }
                    footerOrderDetailsLayout.addView(orderItemView);
                }
                TextView footerTotal = (TextView) footerView.findViewById(R.id.txt_edit_total_value);
                footerTotal.setText(sessionManager.formatPrice(String.valueOf(totalPrice)));
                // Switches the screen out of the empty state whenever at least one detail line
                // exists.
                showCartContent();
            }
        }
    }

    /**
     * Shows the item count, total, place-order bar and price footer, and hides the empty-state
     * layout, the reverse of showEmptyCart. The count is the sum of quantities, so items with
     * quantities 2 and 3 show 5. Needs cartItems to be non-null.
     */
    private void showCartContent() {

        TextView txtviewItemCount = (TextView) rootView.findViewById(R.id.txtview_item_count), txtviewTotal = (TextView) rootView.findViewById(R.id.txtview_total);
        int countValue = 0;
        for (int index = 0; index < cartItems.size(); index++) {
            ShoppingCartItem item = cartItems.get(index);
            countValue = countValue + item.getQuantity();
        }
        String itemCountString = String.format(activity.getString(R.string.msg_items_count), String.valueOf(countValue));
        txtviewItemCount.setText(itemCountString);
        String totalString = String.format(activity.getString(R.string.msg_total_tems_count), sessionManager.formatPrice(String.valueOf(totalPrice)));
        txtviewTotal.setText(totalString);

        Button placeOrderButton = (Button) rootView.findViewById(R.id.btn_place_order);
        // The click listener is attached on every call; the same PlaceOrderClickListener instance
        // is reused.
        placeOrderButton.setOnClickListener(placeOrderListener);

        RelativeLayout itemRupeesLayout = (RelativeLayout) rootView.findViewById(R.id.layout_item_rupees);
        itemRupeesLayout.setVisibility(View.VISIBLE);

        cartRecycler.setVisibility(View.VISIBLE);

        RelativeLayout priceDetailsLayout = (RelativeLayout) footerView.findViewById(R.id.layout_price_details);
        priceDetailsLayout.setVisibility(View.VISIBLE);

        RelativeLayout placeOrderLayout = (RelativeLayout) rootView.findViewById(R.id.layout_place_order);
        placeOrderLayout.setVisibility(View.VISIBLE);

        RelativeLayout emptyCartLayout = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
        emptyCartLayout.setVisibility(View.GONE);
    }

    /**
     * Forwards an action code and parameters to the hosting activity with this fragment's
     * Messenger for the reply. Does nothing while detached. The host must be a BaseActivity.
     */
    public void sendRequest2(int actionCode, Bundle data) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessageTo(actionCode, data, messenger);
        }
    }

    /**
     * Handles integration replies by type string. Upsell, CrossSell, BoughtTogether and Related
     * fill or remove a footer carousel. local_delivery rebuilds the input fields, or shows a toast
     * when offline. A reply with no type but a message shows that message. Every exception is
     * swallowed.
     */
    private void handleIntegrationResult(Message message) {
        try {
            Bundle result = message.getData();
            boolean requestStatus = result.getBoolean("REQUEST_STATUS");
            if (result.containsKey(getString(R.string.type))) {
                String string = result.getString(getString(R.string.type));
                int typeId = 0;
                /*  0 - Upsell
                    1 - CrossSell
                    2 - BoughtTogether
                    3 - Related
                    4 - local_delivery
                 */
                switch (string) {
                    case "Upsell":
                        typeId = 0;
                        break;
                    case "CrossSell":
                        typeId = 1;
                        break;
                    case "BoughtTogether":
                        typeId = 2;
                        break;
                    case "Related":
                        typeId = 3;
                        break;
                    case "local_delivery":
                        typeId = 4;
                        break;
                    default:
                        typeId = -1;
                }
                if ((typeId == 0) || (typeId == 1) || (typeId == 2) || (typeId == 3)) {
                    IntegrationsModel relatedProductsModel = (IntegrationsModel) result.getSerializable(getString(R.string.integrations));
                    // The carousel view was stored as the model's details object by
                    // renderFooterIntegrations before the request was sent; the spinner inside it
                    // is hidden whatever the outcome.
                    View outerObject = (View) relatedProductsModel.getDetailsObject();
                    RelativeLayout progressBarLayout = (RelativeLayout) outerObject.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                    progressBarLayout.setVisibility(View.GONE);
                    if (requestStatus) {
                        ArrayList<ProductModel> relatedProductsList = result.getParcelableArrayList(getString(R.string.list));
                        RelativeLayout productsContainerLayout = (RelativeLayout) outerObject.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                        productsContainerLayout.setVisibility(View.VISIBLE);
                        RecyclerView recyclerView = (RecyclerView) outerObject.findViewById(R.id.horizontal_scroll_products_recyclerView);
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                        recyclerView.setHasFixedSize(true);
                        // Products fill a horizontal list; the type string and the cart screen tag
                        // go to ProductGridAdapter.
                        ProductGridAdapter adapter = new ProductGridAdapter(activity.getApplicationContext(), relatedProductsList, string, getString(R.string.tag_analytics_cart), null, false);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // A failed carousel request removes that carousel from the footer.
                        footerIntegrationsContainer.removeView(outerObject);
                    }
                } else if (typeId == 4) {
                    if (requestStatus) {
                        // Rebuilding the fields makes the local delivery view read the model's
                        // time slots again, enabling the time picker when slots exist.
                        setupToolbar();
                    } else {
                        if (dataManager.isNetworkAvailable()) {
                            setupToolbar();
                        } else {
                            // The toast text comes from the reply bundle, under the check_internet
                            // key.
                            showCustomToast(result.getString(getString(R.string.check_internet)));
                        }
                    }
                }
            } else if (result.containsKey(getString(R.string.message))) {
                showCustomToast(result.getString(getString(R.string.message)));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onValueChanged(String topic, Object data) {

    }

    /**
     * Restores only when a state has been saved; the layout manager applies it on its next layout.
     */
    private void restoreRecyclerState() {
        if (savedRecyclerState != null) {
            Parcelable savedState = savedRecyclerState.getParcelable(stateKey);
            cartRecycler.getLayoutManager().onRestoreInstanceState(savedState);
        }
    }

    /**
     * Overwrites the static bundle with the current layout manager state each time.
     */
    private void saveRecyclerState() {
        savedRecyclerState = new Bundle();
        Parcelable listState = cartRecycler.getLayoutManager().onSaveInstanceState();
        savedRecyclerState.putParcelable(stateKey, listState);
    }

    /**
     * Routes replies by msg.what and ignores codes it does not list. Codes 9 and 27 save the
     * scroll before handling, because those handlers may call refreshCart, which attaches a new
     * adapter and restores the saved scroll.
     */
    private class CartHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    handleLoginResult(msg);
                    break;
                case 35:
                    handleCouponResponse(msg);
                    restoreRecyclerState();
                    break;
                case 9:
                    saveRecyclerState();
                    handleUpdateResponse(msg);
                    break;
                case 27:
                    saveRecyclerState();
                    handleListResponse(msg);
                    break;
                case 34:
                    handleCartResponse(msg);
                    break;
                case 16:
                    handleCheckoutResponse(msg);
                    break;
                case 31:
                    handleValidateResponse(msg);
                    break;
                case 43:
                    handlePaymentResponse(msg);
                    break;
                case 59:
                    handleIntegrationResult(msg);
                    break;
            }
        }
    }

    /**
     * On success, redraws the stored cart. When the reply carries the order details key, it also
     * requests the detail lines, which handleListResponse receives. The list is made visible even
     * when the request failed.
     */
    private void handleCartResponse(Message msg) {
        if (isAdded()) {
            try {
                Bundle result = msg.getData();
                boolean requestStatus = result.getBoolean("REQUEST_STATUS");
                cartRecycler.setVisibility(View.VISIBLE);
                if (requestStatus) {
                    refreshCart();
                    if (result.containsKey(getString(R.string.cart_order_details))) {
                        boolean isOrderDetail = result.getBoolean(getString(R.string.cart_order_details));
                        Bundle data = new Bundle();
                        data.putString("TAG", getResources().getString(R.string.list));
                        sendRequest2(27, data);
                    }
                }
            } catch (Exception e) {
                new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Rebuilds the integrations row from cartIntegrations each time it is called. Each entry's
     * type picks a note field, HTML text, local delivery pickers or a checkbox; unknown types add
     * nothing. Every added view is tagged with its model so validateRequiredIntegrations can read
     * it back. An exception stops the loop, leaving later entries unbuilt.
     */
    public void setupToolbar() {
        // Clearing first lets config, delivery replies and deletes call this repeatedly without
        // duplicating fields.
        integrationsContainer.removeAllViews();
        try {
            for (int index = 0; index < cartIntegrations.size(); index++) {
                int typeId = 0;
                /*
                    0 - note
                    1 - text
                    2 - local_delivery
                    3 - checkbox
                 */
                IntegrationsModel integrationsModel = cartIntegrations.get(index);
                View view = null;
                switch (integrationsModel.getType()) {
                    case "note":
                        typeId = 0;
                        break;
                    case "text":
                        typeId = 1;
                        break;
                    case "local_delivery":
                        typeId = 2;
                        break;
                    case "checkbox":
                        typeId = 3;
                        break;
                    default:
                        typeId = -1;
                }
                switch (typeId) {
                    case 0:
                        view = inflater.inflate(R.layout.ui_material_midtext, null);
                        EditText text = (EditText) view.findViewById(R.id.ui_Material_midText_EditText);
                        text.setHint(integrationsModel.getLabel());
                        // The note starts with the model's stored value, so rebuilding the row
                        // keeps what was typed.
                        text.setText(integrationsModel.getValue());
                        TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        text.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Typing clears any error that validation put on the layout, and
                                // every change is written to the model's value, the value that
                                // validation and checkout read.
                                CharSequence errorMessage = layout.getError();
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    layout.setErrorEnabled(false);
                                    layout.setError(null);
                                }
                                integrationsModel.setValue(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        // While the note has focus, the parent is told not to intercept touches,
                        // so a multi-line note scrolls itself instead of the cart list. A scroll
                        // action hands control back. Returning false lets the EditText still
                        // handle the touch.
                        text.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (text.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                        case MotionEvent.ACTION_SCROLL:
                                            v.getParent().requestDisallowInterceptTouchEvent(false);
                                            return true;
                                    }
                                }
                                return false;
                            }
                        });
                        break;

                    case 1:
                        TextView textView = new TextView(activity);
                        LinearLayout.LayoutParams textviewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textviewLayoutParams.setMargins(((int) getResources().getDimension(R.dimen.top_margin_10)),
                                ((int) getResources().getDimension(R.dimen.top_margin_10)),
                                ((int) getResources().getDimension(R.dimen.top_margin_10)),
                                ((int) getResources().getDimension(R.dimen.top_margin_10)));
                        textView.setLayoutParams(textviewLayoutParams);
                        textView.setText(Html.fromHtml(integrationsModel.getLabel()));
                        // For text entries the details object holds an Integer line limit. A limit
                        // above 0 collapses the text behind a view more link.
                        int maxLine = (Integer) integrationsModel.getDetailsObject();
                        if (maxLine > 0) {
                            applyViewMore(textView, maxLine, getString(R.string.view_more), integrationsModel.getLabel(), maxLine);
                        }
                        view = textView;

                        break;
                    case 2:
                        view = createLocalDeliveryView(integrationsModel);
                        break;
                    case 3:
                        view = inflater.inflate(R.layout.ui_checkbox, null);
                        CheckBox checkbox = (CheckBox) view.findViewById(R.id.ui_checkbox);
                        checkbox.setText(Html.fromHtml(integrationsModel.getLabel()));
                        // The link movement method makes links in the HTML label clickable, and
                        // setClickable keeps the box itself toggling.
                        checkbox.setMovementMethod(LinkMovementMethod.getInstance());
                        checkbox.setClickable(true);
                        // A box starts checked when its model already has a value. Checking stores
                        // default_values, or "DO_NOT_TRACK" when that is empty; unchecking stores
                        // an empty value, which fails validation when the field is required.
                        if (!TextUtils.isEmpty(integrationsModel.getValue())) {
                            checkbox.setChecked(true);
                        }
                        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    if (!TextUtils.isEmpty(integrationsModel.getDefault_values())) {
                                        integrationsModel.setValue(integrationsModel.getDefault_values());
                                    } else {
                                        integrationsModel.setValue("DO_NOT_TRACK");
                                    }
                                } else {
                                    integrationsModel.setValue("");
                                }
                            }
                        });

                        break;
                }
                if (view != null) {
                    // The tag is how validateRequiredIntegrations finds the model behind each
                    // child view.
                    view.setTag(integrationsModel);
                    integrationsContainer.addView(view);
                }
            }
        } catch (Exception e) {
            String message = e.getMessage();
        }
    }

    /**
     * Clears the footer carousels and builds them again for the current cart. Nothing is built
     * when the cart yields no product ids. Types 0 to 3 request products through code 59; type 4
     * posts the cart to a hook URL and stores a checkout hook; type 5 fetches related products for
     * the first cart item. Only types that create a view are added to the footer.
     */
    public void renderFooterIntegrations() {
        footerIntegrationsContainer.removeAllViews();
        String ids = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int index = 0; index < cartItems.size(); index++) {
                ShoppingCartItem item = cartItems.get(index);
                // A comma goes before every id but the first, so products 11, 12 and 13 give
                // "11,12,13". A product in the cart twice appears twice.
                if (!TextUtils.isEmpty(ids)) {
                    ids = ids + ",";
                }
                ids = ids + item.getProduct().getProduct_id();
            }
        }

        if (!TextUtils.isEmpty(ids)) {
            try {

                for (int index = 0; index < footerIntegrations.size(); index++) {
                    /*
                    0 - Upsell
                    1 - CrossSell
                    2 - BoughtTogether
                    3 - Related
                    4 - hooks
                    5 - nosto
                    */
                    int typeId = -1;
                    IntegrationsModel integrationsModel = footerIntegrations.get(index);
                    String type = integrationsModel.getType();
                    View view = null;
                    switch (type) {
                        case "Upsell":
                            typeId = 0;
                            break;
                        case "CrossSell":
                            typeId = 1;
                            break;
                        case "BoughtTogether":
                            typeId = 2;
                            break;
                        case "Related":
                            typeId = 3;
                            break;
                        case "hooks":
                            typeId = 4;
                            break;
                        case "nosto":
                            typeId = 5;
                            break;
                        default:
                            typeId = -1;
                    }
                    switch (typeId) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // The carousel view starts with its spinner. It is stored as the
                            // model's details object before the request is sent, so
                            // handleIntegrationResult can find it from the reply.
                            view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView textView = (TextView) view.findViewById(R.id.horizontal_scroll_products_textView);
                            textView.setText(integrationsModel.getLabel());
                            Bundle data = new Bundle();
                            data.putString("TAG", "LIMESPOT");
                            data.putString(getString(R.string.type), integrationsModel.getType());
                            data.putString("ID", ids);
                            data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                            data.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                            integrationsModel.setDetailsObject(view);
                            sendRequest2(59, data);
                            break;
                        case 4:
                            try {
                                AppHelper appHelper = AppHelper.getInstance();
                                // Builds base request params with no address, then adds screen,
                                // event and the cart JSON. A failure while adding them is ignored
                                // and the request still goes out with what was set.
                                JSONObject jsonObject = appHelper.buildRequestParams(activity.getApplicationContext(), (AddressModel) null);
                                try {
                                    jsonObject.put("screen", "cart");
                                    jsonObject.put("event", integrationsModel.getEvent());
                                    jsonObject.put("cart", appHelper.buildCartJson(activity.getApplicationContext(), cartItems, cartIntegrations));
                                } catch (Exception e) {

                                }
                                // The hook is called only when the event is "onload", ignoring
                                // case, and the id is exactly "POST". The model's value is the URL
                                // for ActionRequest.
                                if (!TextUtils.isEmpty(integrationsModel.getEvent()) && (integrationsModel.getEvent().equalsIgnoreCase("onload")) && (integrationsModel.getId().equals("POST"))) {
                                    ActionRequest request = new ActionRequest(integrationsModel.getValue(), jsonObject);
                                    // The subscription runs on the current thread (trampoline),
                                    // and results are delivered on the main thread, where hooks
                                    // and views may be changed.
                                    request.fetch().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.trampoline()).subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            JSONObject jsonObject = (JSONObject) o;
                                            handleActionResponse(jsonObject);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // On a failed hook call, any stored address hook is
                                            // dropped, so checkout does not receive one from an
                                            // earlier response.
                                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                hooks.remove("setCheckoutBehaviourWithAddress");
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }


                                        public void handleActionResponse(JSONObject jsonObject) {

                                            try {
                                                // Only the first action counts. It is stored under
                                                // its call name only when the call is
                                                // setCheckoutBehaviourWithAddress and its params
                                                // have a non-empty url. Otherwise any stored hook is
                                                // removed. A missing key throws, so the error is
                                                // printed and the stored hook stays as it was.
                                                JSONArray action = jsonObject.getJSONArray("actions");
                                                boolean isvalidationSuccess = false;
                                                if (action != null && action.length() > 0) {
                                                    JSONObject object = action.getJSONObject(0);
                                                    String call = object.getString("call");

                                                    if (call.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                        JSONObject params = object.getJSONObject("params");
                                                        String url = params.getString("url");
                                                        if (params != null && !TextUtils.isEmpty(url)) {
                                                            isvalidationSuccess = true;
                                                            hooks.put(call, params.toString());
                                                        }
                                                    }

                                                }

                                                if (!isvalidationSuccess && hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                    hooks.remove("setCheckoutBehaviourWithAddress");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                            break;
                        case 5:
                            view = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView nostrTextview = (TextView) view.findViewById(R.id.horizontal_scroll_products_textView);
                            nostrTextview.setText(integrationsModel.getLabel());

                            RelativeLayout horizontalScrollproductsHeaderRelativeLayout = (RelativeLayout) view.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            ImageView horizontalScrollproductsImageView = (ImageView) view.findViewById(R.id.horizontal_scroll_products_imageView);
                            integrationsModel.setDetailsObject(view);

                            String productId = "";
                            // Related products are fetched for the first cart item's product only;
                            // an empty cart sends an empty id.
                            if (cartItems.size() > 0) {
                                productId = cartItems.get(0).getProduct().getProduct_id();
                            }

                            RelatedProducts relatedProducts = new RelatedProducts(activity.getApplicationContext(), new Bundle(), "", productId, integrationsModel.getExtra_details(), integrationsModel.getValue());
                            // The anonymous observer needs an effectively final reference to
                            // remove the carousel on error.
                            View finalView = view;
                            relatedProducts.fetchRelated().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    bindRelatedProducts((ArrayList<ProductModel>) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On a failed fetch, the spinner is hidden and the carousel
                                    // removed, but only while the fragment is still added.
                                    if (isAdded()) {
                                        RelativeLayout progressBarLayout = (RelativeLayout) finalView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        progressBarLayout.setVisibility(View.GONE);
                                        footerIntegrationsContainer.removeView(finalView);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                public void bindRelatedProducts(ArrayList<ProductModel> relatedList) {
                                    if (isAdded()) {
                                        View relatedProducts = (View) integrationsModel.getDetailsObject();
                                        RelativeLayout progressBarLayout = (RelativeLayout) relatedProducts.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        progressBarLayout.setVisibility(View.GONE);
                                        // An empty or null result removes the carousel instead of
                                        // showing an empty strip.
                                        if (relatedList != null && relatedList.size() > 0) {
                                            RelativeLayout productsContainerLayout = (RelativeLayout) relatedProducts.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                            productsContainerLayout.setVisibility(View.VISIBLE);
                                            RecyclerView recyclerView = (RecyclerView) relatedProducts.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                            LinearLayoutManager llm = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                            recyclerView.setLayoutManager(llm);
                                            recyclerView.setHasFixedSize(true);
                                            ProductGridAdapter adapter = new ProductGridAdapter(activity.getApplicationContext(), relatedList, type, getString(R.string.tag_analytics_pdp), null, false);
                                            recyclerView.setAdapter(adapter);
                                            // Prices are refreshed only when showShopifyCurrency
                                            // is set; the adapter redraws once they arrive.
                                            if (showShopifyCurrency) {
                                                refreshProductPrices(relatedList, adapter);
                                            }
                                        } else {
                                            footerIntegrationsContainer.removeView(relatedProducts);
                                        }
                                    }
                                }
                            });
                            break;
                    }
                    // Views are appended in config order. The hooks type creates no view, so it
                    // adds nothing here.
                    if (view != null) {
                        integrationsModel.setDetailsObject(view);
                        view.setTag(integrationsModel);
                        footerIntegrationsContainer.addView(view);
                    }
                }
            } catch (Exception e) {
                String message = e.getMessage();
            }
        }
    }


    /**
     * Builds the local delivery row, with a date field and a time field backed by the
     * CartLocalDeliveryModel in the integration's details object. A new date clears the chosen
     * time and slots, then requests slots for that date; the reply rebuilds the row through
     * handleIntegrationResult. Choosing a slot writes "<date> between <slot>" into the integration
     * value.
     */
    private View createLocalDeliveryView(IntegrationsModel integrationsModel) {
        View calenderView = inflater.inflate(R.layout.cart_local_delivery, null);
        CartLocalDeliveryModel model = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
        EditText calenderPicker = (EditText) calenderView.findViewById(R.id.ui_datepicker_btn);
        EditText timePicker = (EditText) calenderView.findViewById(R.id.ui_timepicker_btn);
        TextInputLayout dateLyout = (TextInputLayout) calenderView.findViewById(R.id.ui_datepicker_textinput);
        TextInputLayout timeLayout = (TextInputLayout) calenderView.findViewById(R.id.ui_timePicker_textinput);
        ProgressBar pb = (ProgressBar) calenderView.findViewById(R.id.ui_timepicker_btn_progress);
        // Captured once, when the view is built; the picker reopens on this date until the row is
        // rebuilt.
        String displayDateForApp = model.getSelected_display_date();
        if (!TextUtils.isEmpty(displayDateForApp)) {
            calenderPicker.setText(displayDateForApp);
        }


        calenderPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // Reopens the picker on the saved date by splitting year/month/day. The month is
                // reduced by 1 because Calendar months start at 0. A malformed value is ignored
                // and today is used.
                if (!TextUtils.isEmpty(displayDateForApp)) {
                    try {
                        String arr[] = displayDateForApp.split("/");
                        if (arr.length == 3) {
                            year = Integer.parseInt(arr[0]);
                            month = Integer.parseInt(arr[1]) - 1;
                            day = Integer.parseInt(arr[2]);
                        }
                    } catch (Exception e) {

                    }
                }

                DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int yearOfMonth, int monthOfYear, int dayOfMonth) {
                        Calendar calendar = new GregorianCalendar(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        String monthString = DateFormat.format("MMM", calendar.getTime()).toString();
                        // The display date is year/month/day with a 1-based month and no zero
                        // padding, the same form the split above reads back.
                        String displayDate = yearOfMonth + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                        // Work happens only when the date differs from the stored one. The field
                        // text, the long date and the display date are then updated, slots are
                        // requested, and the old time, value and slot list are cleared with the
                        // time picker disabled, so a slot from the previous date cannot be kept.
                        if (TextUtils.isEmpty(model.getSelected_display_date()) || (!model.getSelected_display_date().equals(displayDate))) {
                            String weekDayString = DateFormat.format("EEE", calendar.getTime()).toString();
                            String date = weekDayString + " " + monthString + " " + dayOfMonth + " " + yearOfMonth + " ";
                            calenderPicker.setText(displayDate);
                            model.setSelected_date(date);
                            model.setSelected_display_date(displayDate);
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.cart));
                            data.putString(getString(R.string.type), "local_delivery");
                            data.putSerializable("local_delivery", integrationsModel);
                            sendRequest2(59, data);
                            pb.setVisibility(View.VISIBLE);
                            timePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            timePicker.setText(getString(R.string.select_time_text));
                            timePicker.setEnabled(false);
                            model.setSelected_time("");
                            integrationsModel.setValue("");
                            ArrayList<String> timeList = model.getTimeListArrayList();
                            if ((timeList != null) && (timeList.size() > 0)) {
                                timeList.clear();
                            }
                        }
                    }
                }, year, month, day);

                // The minimum is one second before now, so today stays selectable while earlier
                // days are not.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

        String selectedTime = model.getSelected_time();
        if (!TextUtils.isEmpty(selectedTime)) {
            timePicker.setText(selectedTime);
        }
        ArrayList<String> timeListArrayList = model.getTimeListArrayList();
        // The time picker is enabled only when the model already has slots for the chosen date.
        if ((timeListArrayList == null) || (timeListArrayList.size() == 0)) {
            timePicker.setEnabled(false);
        } else {
            timePicker.setEnabled(true);
        }
        timePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The stored time is matched against the slot list to pre-check its entry; -1
                // leaves no entry checked.
                int selectedTimeIndex = -1;
                if (!TextUtils.isEmpty(model.getSelected_time())) {
                    for (int index = 0; index < timeListArrayList.size(); index++) {
                        if ((model.getSelected_time()).equals(timeListArrayList.get(index))) {
                            selectedTimeIndex = index;
                            break;
                        }
                    }
                }
                CharSequence[] items = timeListArrayList.toArray(new CharSequence[timeListArrayList.size()]);
                AlertDialog.Builder builder = null;
                // On Lollipop and later, the dialog uses the light Material alert theme; older
                // versions use the default builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {

                    builder = new AlertDialog.Builder(activity);
                }
                builder.setSingleChoiceItems(items, selectedTimeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String time = timeListArrayList.get(which);
                        // Every "to" in the slot text becomes "and", so the value reads as "<date>
                        // between <start> and <end>".
                        time = time.replace("to", "and");
                        // Nothing changes when the same slot is picked again. Otherwise the field,
                        // the model time and the integration value are updated, and any error
                        // state from validation is cleared with the text colour reset to black.
                        if (TextUtils.isEmpty(model.getSelected_time()) || (!time.equals(model.getSelected_time()))) {
                            timePicker.setText(time);
                            model.setSelected_time(time);
                            integrationsModel.setValue(model.getSelected_date() + " between " + time);
                            CharSequence errorMessage = timeLayout.getError();
                            if (!TextUtils.isEmpty(errorMessage)) {
                                timeLayout.setErrorEnabled(false);
                                timeLayout.setError(null);
                                timePicker.setTextColor(ContextCompat.getColor(activity, R.color.black));
                            }
                        }

                        dialog.dismiss();

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        return calenderView;
    }

    /**
     * Collapses or expands a text view behind a clickable link once it has been laid out, because
     * the line count is only known then. maxLine 0 keeps the first line, a positive limit keeps
     * that many lines when the text is longer, and a negative value shows the full text with the
     * link appended.
     */
    public void applyViewMore(final TextView tv, final int maxLine, final String spannableText,
                              final String originalText, final int actualLimit) {
        // The tag keeps the text from the first call only; later calls leave it unchanged.
        if (tv.getTag() == null)
            tv.setTag(tv.getText());
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself first, so each call runs the layout check exactly
                // once.
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                String text;

                if (maxLine == 0) {
                    int lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - spannableText.length() + 1) + " " + spannableText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
                                    spannableText, originalText, actualLimit), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - spannableText.length() + 1) + " " + spannableText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
                                    spannableText, originalText, actualLimit), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() <= maxLine) {
                    // Text that already fits within the limit is shown whole, with no link.
                    text = originalText;
                    tv.setText(text);
                } else {
                    text = originalText + " " + spannableText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, maxLine,
                                    spannableText, originalText, actualLimit), TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * Makes the first occurrence of the link text clickable. A click expands the text (limit -1,
     * view less) when it is collapsed, or collapses it back to actualLimit. If the link text is
     * not found, the spannable is returned with no span.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned,
                                                                     final TextView tv, final int maxLine, final String spanableText,
                                                                     final String originalText, final int actualLimit) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
        final TextView textView = tv;

        if (str.contains(spanableText)) {

            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Setting the same layout params requests a new layout, so the listener added
                    // by the next applyViewMore call fires.
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.invalidate();
                    if (maxLine != -1) {
                        applyViewMore(textView, -1, getString(R.string.view_less), originalText, actualLimit);
                    } else {
                        applyViewMore(textView, actualLimit, getString(R.string.view_more), originalText, actualLimit);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;
    }

    /**
     * Builds a product summary of the form "pId_<id>_p_<price>_q_<qty>", with "_pId_..." joined
     * for each further item, sums the quantities, and sends the checkout event with the rounded
     * total. A variant price of 0 or less falls back to the original price. A totalPrice of 89.6
     * is sent as 90.
     */
    private void trackPlaceOrder() {
        String productSummary = "";
        int totalQuantity = 0;
        for (int index = 0; index < cartItems.size(); index++) {
            ShoppingCartItem item = cartItems.get(index);
            String productId = item.getProduct().getProduct_id();
            Variant variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
            float price = variant.getPrice();
            if (price <= 0.0) {
                price = variant.getOriginal_price();
            }
            String priceString = sessionManager.formatPrice("" + price);
            int quantity = item.getQuantity();
            totalQuantity += quantity;
            if (index == 0) {
                productSummary = "pId_" + productId + "_p_" + priceString + "_q_" + quantity;
            } else {
                productSummary = productSummary + "_pId_" + productId + "_p_" + priceString + "_q_" + quantity;
            }
        }
        TextUtils.isEmpty(productSummary);
        sendCheckoutAnalytics(Math.round(totalPrice), totalQuantity, cartItems.size());
    }

    private void sendCheckoutAnalytics(long totalAmount, int totalQuantity, int itemCount) {
        try {
            sessionManager.sendCheckoutEvent(activity, totalAmount, totalQuantity, itemCount);
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, activity.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Order of checks: network, then stock and availability, then required integration fields.
     * Only when all pass does it log the checkout, cover the screen with a transparent overlay and
     * send the validate request. Failing fields scroll to position cartItems.size() + 1, the last
     * adapter row, which holds the integrations.
     */
    class PlaceOrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CrashReporter.logToCrashlytics("CarPg-PlaceOrderClickListener-onClick");
            if (dataManager.isNetworkAvailable()) {
                if (!hasUnavailableItems()) {
                    boolean isValid = true;
                    if ((cartIntegrations != null) && (cartIntegrations.size() > 0)) {
                        isValid = validateRequiredIntegrations();
                        if (!isValid) {
                            cartRecycler.smoothScrollToPosition((cartItems.size()) + 1);
                        }
                    }
                    if (isValid) {
                        trackPlaceOrder();
                        progressBar.setVisibility(View.VISIBLE);
                        overlayView.setVisibility(View.VISIBLE);
                        overlayView.setBackgroundColor(Color.TRANSPARENT);
                        sendValidateRequest();
                    }

                } else {
                    showValidationError(getString(R.string.cart_fail_validation_message));
                }
            } else {
                showRetryPopup(getString(R.string.internet_unavailble));
            }
        }
    }


    /**
     * On a successful list reply, stores out-of-stock mode and the current cart in savedState,
     * then attaches an adapter built in that mode.
     */
    private void handleOutOfStock(Bundle data) {
        CrashReporter.logToCrashlytics("CarPg-handleProductOutOfStock");
        try {
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            if (requestStatus && data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                isFromPlaceOrder = true;
                saveState();
                cartAdapter = new CartAdapter(isFromPlaceOrder);
                cartRecycler.setAdapter(cartAdapter);
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    /**
     * Lays out one row per cart item followed by two fixed rows: the price footer (type 2) and the
     * integrations view (type 3). With 3 items the count is 5: positions 0 to 2 are items, 3 is
     * the footer and 4 is the integrations. An empty or null cart has no rows.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int headerCount = 2;
        private Picasso picasso;

        CartAdapter() {
            picasso = ImageLoader.getPicasso(getContext());
        }

        public CartAdapter(boolean outOfStock) {
            // This constructor also records the out-of-stock mode on the fragment.
            this();
            isFromPlaceOrder = outOfStock;
        }

        /**
         * Only sets the out-of-stock flag and redraws every row; rows are still read from
         * cartItems.
         */
        public void setItems(ArrayList<ShoppingCartItem> items, boolean isOutOfStock) {
            isFromPlaceOrder = isOutOfStock;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The last two positions are checked first, so every other position is an item row.
            final int fragmentCount = ((cartItems != null) ? (cartItems.size() + headerCount) : 0);
            if (position == fragmentCount - 1) {
                return 3;
            } else if (position == fragmentCount - 2) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            if ((cartItems != null) && (cartItems.size() > 0)) {
                return cartItems.size() + headerCount;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case 1:
                    // -1 keeps the layout's own image size. A "vertical" config makes the height
                    // 1.5 times the item width (100px wide gives 150px); "square" makes the height
                    // equal to the width.
                    int imageWidth = -1;
                    int imageHeight = -1;
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "vertical":
                                imageWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                imageHeight = (int) (imageWidth * 1.5);
                                break;
                            case "square":
                                imageWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                imageHeight = imageWidth;
                                break;
                        }
                    }
                    View shoppingCartItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item, null);
                    holder = new ItemViewHolder(shoppingCartItem, imageWidth, imageHeight);
                    break;
                case 2:
                    // Only one footer row and one integrations row exist, so the holders wrap the
                    // single views inflated in onCreateView.
                    holder = new FavoriteViewHolder(footerView);
                    break;
                case 3:
                    holder = new IntegrationsViewHolder(integrationsView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    try {
                        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                        // Item rows come first, so the adapter position is also the index into
                        // cartItems.
                        final ShoppingCartItem item = cartItems.get(position);
                        final String variantId = item.getVariant_id();
                        final ProductModel product = item.getProduct();
                        ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                        ImageInfo imageInfo = null;
                        // Image choice: take the first image id of the matching variant and find
                        // the product image with that id. With no variant image, the product's
                        // first image is used. If the id matches nothing, the last URL path
                        // segment of the variant image is compared with product images whose type
                        // is null. With still no match, the placeholder is shown on grey.
                        if ((imageInfoList != null) && (product.getImageInfoList().size() > 0)) {
                            String varientImageId = "";
                            ImageInfo variantImageInfo = null;
                            if (((product.getVariantList() != null) && (product.getVariantList().size() > 0))) {
                                ArrayList<Variant> varientList = product.getVariantList();
                                for (int index = 0; index < varientList.size(); index++) {
                                    if (!TextUtils.isEmpty(varientList.get(index).getVariants_Id()) && !TextUtils.isEmpty(variantId) && variantId.equalsIgnoreCase(varientList.get(index).getVariants_Id())) {
                                        if ((varientList.get(index).getImageInfoArrayList() != null) && (varientList.get(index).getImageInfoArrayList().size() > 0)) {
                                            ArrayList<ImageInfo> varientImages = varientList.get(index).getImageInfoArrayList();
                                            if (varientImages.size() > 0) {
                                                varientImageId = varientImages.get(0).getImageId();
                                                variantImageInfo = varientImages.get(0);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(varientImageId)) {
                                ArrayList<ImageInfo> productImages = product.getImageInfoList();
                                for (int index = 0; index < productImages.size(); index++) {
                                    String productImageId = productImages.get(index).getImageId();
                                    if (!TextUtils.isEmpty(productImageId) && (productImageId.equalsIgnoreCase(varientImageId))) {
                                        imageInfo = product.getImageInfoList().get(index);
                                        break;
                                    }
                                }
                            } else {
                                imageInfo = product.getImageInfoList().get(0);
                            }

                            if ((imageInfo == null) && (variantImageInfo != null)) {
                                try {
                                    String image_Url = variantImageInfo.getSrc();
                                    ArrayList<ImageInfo> productImages = product.getImageInfoList();
                                    Uri uri = Uri.parse(image_Url);
                                    String imageId = uri.getLastPathSegment();
                                    if (!TextUtils.isEmpty(imageId)) {
                                        for (int index = 0; index < productImages.size(); index++) {
                                            String productImageId = productImages.get(index).getType();
                                            Uri uri1 = Uri.parse(productImages.get(index).getSrc());
                                            String id1 = uri1.getLastPathSegment();
                                            if ((productImageId == null) && (imageId.equalsIgnoreCase(id1))) {
                                                imageInfo = productImages.get(index);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                            if ((imageInfo != null) && !TextUtils.isEmpty(imageInfo.getSrc())) {
                                try {
                                    String image_Url = imageInfo.getSrc();
                                    int mWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    int mHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    // The first load resizes and centre-crops. On error it retries
                                    // without resize or crop, and a second failure shows the
                                    // placeholder on grey. The fragment's progress bar is hidden
                                    // after either outcome of the first load.
                                    picasso.load(image_Url).resize(mWidth, ((int) getResources().getDimension(R.dimen.product_listitem_height))).transform(new ResizeTransformation(activity, mWidth, mHeight)).centerCrop().into(itemViewHolder.productImage, new PicassoImageLoadedCallback(itemViewHolder.imageProgress) {
                                        @Override
                                        public void onSuccess() {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            picasso.load(image_Url).transform(new ResizeTransformation(activity, mWidth, mHeight)).into(itemViewHolder.productImage, new PicassoImageLoadedCallback(itemViewHolder.imageProgress) {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onError() {
                                                    itemViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                    itemViewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                                }
                                            });
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                                }
                            } else {
                                itemViewHolder.imageProgress.setVisibility(View.GONE);
                                itemViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                itemViewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                            }
                        } else {
                            itemViewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                            itemViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            itemViewHolder.imageProgress.setVisibility(View.GONE);
                        }

                        Variant variant = null;
                        if (((product.getVariantList() != null) && (product.getVariantList().size() > 0))) {
                            ArrayList<Variant> varientList = product.getVariantList();
                            // Every variant with a matching id is checked, so the last match is
                            // used.
                            for (int i = 0; i < varientList.size(); i++) {
                                if (!TextUtils.isEmpty(varientList.get(i).getVariants_Id()) && !TextUtils.isEmpty(variantId) && variantId.equalsIgnoreCase(varientList.get(i).getVariants_Id())) {
                                    variant = varientList.get(i);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            itemViewHolder.productTitle.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            itemViewHolder.productTitle.setText("");
                        }

                        sessionManager.applyVariantText(product, itemViewHolder.productTitle, variant, itemViewHolder.variantOption1);

                        // A row is in stock only when its variant is found, its isQuantityCheck is
                        // false and no validation has failed. Any in-stock row clears
                        // isFromPlaceOrder.
                        boolean isInStock = ((variant != null) && !variant.isQuantityCheck()) && !validationFailed;
                        if (isInStock) {
                            isFromPlaceOrder = false;
                        }

                        // There are three row states. Available and in stock: plain quantity and
                        // edit enabled. Available but out of stock: struck quantity, the
                        // out-of-stock label, edit disabled, and the item marked out of stock.
                        // Unavailable or no variant: struck quantity, the not-available label and
                        // edit disabled.
                        if (item.isAvailableForSale() && (variant != null)) {
                            if (!isInStock) {
                                itemViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                itemViewHolder.quantityText.setPaintFlags(itemViewHolder.priceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                itemViewHolder.availabilityText.setVisibility(View.VISIBLE);
                                itemViewHolder.availabilityText.setText(R.string.outOfStock);
                                itemViewHolder.editIcon.setEnabled(false);
                                itemViewHolder.editIcon.setClickable(false);
                                itemViewHolder.editText.setEnabled(false);
                                itemViewHolder.editText.setClickable(false);
                                item.setIsOutOfStock(true);
                                itemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else {
                                itemViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                                itemViewHolder.availabilityText.setVisibility(View.GONE);
                                itemViewHolder.editIcon.setEnabled(true);
                                itemViewHolder.editIcon.setClickable(true);
                                itemViewHolder.editText.setEnabled(true);
                                itemViewHolder.editText.setClickable(true);
                                itemViewHolder.quantityText.setPaintFlags(itemViewHolder.quantityText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            }
                        } else {
                            itemViewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(item.getQuantity())));
                            itemViewHolder.quantityText.setPaintFlags(itemViewHolder.priceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            itemViewHolder.availabilityText.setVisibility(View.VISIBLE);
                            itemViewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            itemViewHolder.editIcon.setEnabled(false);
                            itemViewHolder.editIcon.setClickable(false);
                            itemViewHolder.editText.setEnabled(false);
                            itemViewHolder.editText.setClickable(false);
                            itemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }
                        if (variant != null) {
                            ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                            String variantOptionString = "";
                            // Option names are joined with " / ", skipping names that contain the
                            // default title value and using the translated name when there is one.
                            // For example, Red and Large give "Red / Large".
                            for (int index = 0; index < variantOptions.size(); index++) {
                                String name = variantOptions.get(index).getName();
                                if (!name.contains(getResources().getString(R.string.default_title_value))) {
                                    if (!TextUtils.isEmpty(variantOptions.get(index).getTranslated_name())){
                                        name = variantOptions.get(index).getTranslated_name();
                                    }
                                    variantOptionString = variantOptionString + name;
                                    if (index < variantOptions.size() - 1) {
                                        variantOptionString = variantOptionString + " / ";
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(variantOptionString)) {
                                itemViewHolder.variantOption1.setVisibility(View.VISIBLE);
                                itemViewHolder.variantOption1.setText(Html.fromHtml(variantOptionString));
                            } else {
                                itemViewHolder.variantOption1.setVisibility(View.GONE);
                            }
                            float originalPrice = variant.getOriginal_price();
                            float price = variant.getPrice();
                            float discountPercent = 0;
                            // The compare price is shown when it is above 0, but hidden again
                            // below when the variant's discount is not positive.
                            if (originalPrice > 0) {
                                itemViewHolder.priceOriginal.setVisibility(View.VISIBLE);
                                itemViewHolder.priceOriginal.setText(sessionManager.formatPriceForType(String.valueOf(originalPrice), "product.compare_at_price"));
                            } else {
                                itemViewHolder.priceOriginal.setVisibility(View.GONE);
                            }
                            itemViewHolder.priceDiscounted.setText(sessionManager.formatPriceForType(String.valueOf(price), "product.compare_at_price"));

                            // The discount is read only when there is a compare price; otherwise
                            // it stays 0 and no percentage is shown.
                            if (originalPrice != 0) {
                                discountPercent = variant.getTotal_discount();
                            }
                            if (discountPercent > 0) {
                                String discountPercentString = sessionManager.formatPercent(String.valueOf(discountPercent));
                                itemViewHolder.discountPercent.setVisibility(View.VISIBLE);
                                String message = String.format(getString(R.string.msg_percentage_off), discountPercentString);
                                itemViewHolder.discountPercent.setText(message);
                            } else {
                                itemViewHolder.priceOriginal.setVisibility(View.GONE);
                                itemViewHolder.discountPercent.setVisibility(View.GONE);
                            }
                            itemViewHolder.priceOriginal.setPaintFlags(itemViewHolder.priceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            // The shipping row appears only for variants that need shipping: a
                            // positive charge is formatted, and otherwise the shipping-applicable
                            // text is shown.
                            if (variant.isShippingRequires()) {
                                itemViewHolder.shippingLayout.setVisibility(View.VISIBLE);
                                if (variant.getShippingCharges() > 0) {
                                    itemViewHolder.shippingValue.setText(sessionManager.formatPriceForType(String.valueOf(variant.getShippingCharges()), "display_price_type_shipping_rate"));
                                } else {
                                    itemViewHolder.shippingValue.setText(getResources().getString(R.string.shipping_applicable));
                                }
                            } else {
                                itemViewHolder.shippingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            itemViewHolder.shippingLayout.setVisibility(View.GONE);
                        }

                        itemViewHolder.removeIcon.setTag(Integer.valueOf(position));
                        itemViewHolder.removeText.setTag(Integer.valueOf(position));

                        // The remove handlers use the bound position and pass the availability
                        // label, so removeItem can mark an out-of-stock delete.
                        itemViewHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeItem(position, itemViewHolder.availabilityText);
                            }
                        });

                        itemViewHolder.removeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeItem(position, itemViewHolder.availabilityText);
                            }
                        });


                        // The edit controls carry the position in their tag for
                        // EditItemClickListener.
                        itemViewHolder.editIcon.setTag(Integer.valueOf(position));
                        itemViewHolder.editText.setTag(Integer.valueOf(position));
                        itemViewHolder.editIcon.setOnClickListener(editItemListener);
                        itemViewHolder.editText.setOnClickListener(editItemListener);

                        // Opens product details with a minimal model (id and title) and the cart
                        // item's variant id.
                        itemViewHolder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashReporter.logToCrashlytics("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + product.getProduct_id());
                                Intent productDetailIntent = new Intent(getActivity(), ProductDetailsActivity.class);
                                ProductModel model = new ProductModel();
                                model.setProduct_id(product.getProduct_id());
                                model.setTitle(product.getTitle());
                                productDetailIntent.putExtra("TAG", model);
                                productDetailIntent.putExtra("ID", item.getVariant_id());
                                startActivity(productDetailIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e) {
                        new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                    }
                    break;

                case 2:
                    // Binding the footer row rebuilds the price rows and total whenever that row
                    // is bound.
                    displayOrderDetails();
                    break;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout userImageLayout;
            RelativeLayout shippingLayout;
            ImageView productImage;
            TextView productTitle;
            DotProgressBar imageProgress;
            TextView shippingValue;
            TextView variantOption1;
            TextView variantOption2;
            TextView variantOption3;
            TextView quantityText;
            TextView priceDiscounted;
            TextView priceOriginal;
            TextView discountPercent;
            ImageView removeIcon;
            TextView removeText;
            ImageView editIcon;
            TextView editText;
            TextView availabilityText;

            /**
             * The computed image size is applied only when onCreateViewHolder found an image
             * config; otherwise the image gets a white background.
             */
            public ItemViewHolder(View itemView, int imageWidth, int imageHeight) {
                super(itemView);
                userImageLayout = (RelativeLayout) itemView.findViewById(R.id.layout_user_image);
                shippingLayout = (RelativeLayout) itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                productTitle = (TextView) itemView.findViewById(R.id.txtview_product_name);
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
                shippingValue = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                variantOption1 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3 = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityText = (TextView) itemView.findViewById(R.id.txt_item_qty_value);
                priceDiscounted = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                priceOriginal = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                removeIcon = (ImageView) itemView.findViewById(R.id.img_remove_item);
                removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
                removeText = (TextView) itemView.findViewById(R.id.txt_remove_item);
                editIcon = (ImageView) itemView.findViewById(R.id.img_edit_item);
                editIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
                editText = (TextView) itemView.findViewById(R.id.txt_edit_item);
                availabilityText = (TextView) itemView.findViewById(R.id.item_availability_textview);
                if (imageWidth != -1) {
                    productImage.getLayoutParams().width = imageWidth;
                    productImage.getLayoutParams().height = imageHeight;
                } else {
                    productImage.setBackgroundColor(Color.WHITE);
                }
                StoreHelper.INSTANCE.showProgressBar(activity, productImage, imageProgress);
            }
        }

        /**
         * Points the fragment's favourites and order-details fields at the views inside the shared
         * footer and attaches the favourites click handler again.
         */
        public class FavoriteViewHolder extends RecyclerView.ViewHolder {
            public FavoriteViewHolder(View view) {
                super(view);
                favoriteView = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(favoriteClickListener);
                footerOrderDetailsLayout = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class IntegrationsViewHolder extends RecyclerView.ViewHolder {
            public IntegrationsViewHolder(View view) {
                super(view);

            }
        }

    }


    /**
     * A dialog that cannot be cancelled, with only an OK button, used when the cart has
     * unavailable or out-of-stock items.
     */
    private void showValidationError(String message) {
        try {
            CrashReporter.logToCrashlytics("CarPg-showValidationFailedPopup");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Validation failure popup. Retry checks the network and required fields again, sets
     * retryRequested and resends validation. For the internet-unavailable message the second
     * button only closes; for any other message it is cancel, which reloads the cart. The dialog
     * cannot be dismissed without a button.
     */
    private void showRetryPopup(String message) {
        try {
            CrashReporter.logToCrashlytics("CarPg-showValidationFailedPopup");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(getString(R.string.dialog_update_cart_alert));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dataManager.isNetworkAvailable()) {
                        boolean isValid = true;
                        if ((cartIntegrations != null) && (cartIntegrations.size() > 0)) {
                            isValid = validateRequiredIntegrations();
                            if (!isValid) {
                                cartRecycler.smoothScrollToPosition((cartItems.size()) + 1);
                            }
                        }
                        if (isValid) {
                            retryRequested = true;
                            sendValidateRequest();
                        }
                    } else {
                        showCustomToast(getString(R.string.internet_unavailble));
                    }
                    dialog.dismiss();
                }
            });

            if (!message.equalsIgnoreCase(getString(R.string.internet_unavailble))){
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCartRefresh();
                        dialog.dismiss();
                    }
                });
            } else {
                alertDialogBuilder.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    /**
     * Handles results of the screens this fragment opens. Request 201 (login): a login extra of 10
     * requests the checkout view type again, and a cart-valid "false" with items redraws the rows
     * as failed. Request 301 with a url opens the webview checkout as request 300. Request 300
     * handles the same cart-valid result. Exceptions are reported.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logToCrashlytics("CarPg-onActivityResult-requestCode" + requestCode);
            if (requestCode == 201) {
                if (data != null) {
                    int result = data.getIntExtra("login", 0);
                    if (result == 10) {
                        if (dataManager.isNetworkAvailable()) {
                            overlayView.setVisibility(View.VISIBLE);
                            overlayView.setBackgroundColor(Color.TRANSPARENT);
                            Bundle paramss = new Bundle();
                            paramss.putString("ID", getString(R.string.get_view_type));
                            sendRequest2(16, paramss);
                        } else {
                            showCustomToast(getString(R.string.check_internet));
                        }
                    } else if (data.hasExtra(getString(R.string.cartValid))) {
                        cartValidity = data.getStringExtra(getString(R.string.cartValid));
                        if (cartValidity.equalsIgnoreCase("false")) {
                            Bundle bundle = data.getExtras();
                            ArrayList<ShoppingCartItem> items = bundle.getParcelableArrayList(getString(R.string.validate_list));
                            if ((items != null) && (items.size() > 0)) {
                                // Setting the flag before redrawing makes every row bind as out of
                                // stock and stops requestCartRefresh until onStop.
                                validationFailed = true;
                                if (cartAdapter != null) {
                                    cartAdapter.setItems(items, isFromPlaceOrder);
                                    showCartContent();
                                } else {
                                    cartAdapter = new CartAdapter(isFromPlaceOrder);
                                    cartRecycler.setAdapter(cartAdapter);
                                }
                            }
                        }
                    }
                }
            } else if (requestCode == 301) {
                if ((data != null) && data.hasExtra("url")) {
                    Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                    // The webview checkout receives the total, any cart integrations and a payment
                    // model with id "other", and returns through request code 300.
                    intent.putExtra("payment_amount", (float) totalPrice);
                    if ((cartIntegrations != null) && (cartIntegrations.size() > 0)) {
                        intent.putExtra(getString(R.string.integrations), cartIntegrations);
                    }
                    Bundle extraBundle = new Bundle();
                    PaymentOptionsModel model = new PaymentOptionsModel();
                    model.setName("Other");
                    model.setId("other");
                    extraBundle.putParcelable(getString(R.string.tag_payment_model), model);
                    extraBundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                    intent.putExtra(getString(R.string.type), "checkout_type_webview");
                    intent.putExtra("EXTRA", extraBundle);
                    startActivityForResult(intent, 300);
                }
            } else if (requestCode == 300) {
                if ((data != null) && data.hasExtra(getString(R.string.cartValid))) {
                    cartValidity = data.getStringExtra(getString(R.string.cartValid));
                    if (cartValidity.equalsIgnoreCase("false")) {
                        Bundle bundle = data.getExtras();
                        ArrayList<ShoppingCartItem> items = bundle.getParcelableArrayList(getString(R.string.validate_list));
                        if ((items != null) && (items.size() > 0)) {
                            validationFailed = true;
                            if (cartAdapter != null) {
                                cartAdapter.setItems(items, isFromPlaceOrder);
                                showCartContent();
                            } else {
                                cartAdapter = new CartAdapter(isFromPlaceOrder);
                                cartRecycler.setAdapter(cartAdapter);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    /**
     * Dialog for changing one item's quantity. position indexes cartItems and host is the fragment
     * that sends the update.
     */
    public class EditItemDialog extends Dialog {
        int position = 0;
        EditText quantityInput = null;
        CartFragment3 host;
        Variant selectedVariant = null;

        public EditItemDialog(CartFragment3 host, int value) {
            super(getActivity());

            this.host = host;
            this.position = value;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            populateDialog();
        }


        private void populateDialog() {
            try {
                ShoppingCartItem shoppingCartItem = cartItems.get(position);
                ProductModel product = shoppingCartItem.getProduct();
                TextView title = (TextView) findViewById(R.id.txt_product_title);
                if (!TextUtils.isEmpty(product.getTitle())) {
                    title.setText(Html.fromHtml(product.getTitle()));
                } else {
                    title.setText("");
                }

                // The first variant is the default; a later variant whose id matches the item's
                // variant id replaces it, and the last match wins.
                if (((product.getVariantList() != null) && (product.getVariantList().size() > 0))) {
                    selectedVariant = product.getVariantList().get(0);
                    ArrayList<Variant> varientList = product.getVariantList();
                    for (int i = 0; i < varientList.size(); i++) {
                        if (!TextUtils.isEmpty(varientList.get(i).getVariants_Id()) && !TextUtils.isEmpty(shoppingCartItem.getVariant_id())) {
                            String variantId = shoppingCartItem.getVariant_id();
                            String varientProductId = varientList.get(i).getVariants_Id();
                            if (variantId.equalsIgnoreCase(varientProductId)) {
                                selectedVariant = varientList.get(i);
                            }
                        }
                    }
                }

                if ((product.getOptionList() != null) && (selectedVariant != null)) {
                    TextView option1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView option2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView option3 = (TextView) findViewById(R.id.txt_product_variant_option_3);
                    ArrayList<ProductOptions> options = selectedVariant.getOptionList();
                    String optionString = "";
                    for (int index = 0; index < options.size(); index++) {
                        if (options.get(index).getName() != null && !TextUtils.isEmpty(options.get(index).getName())) {
                            String name = options.get(index).getName();
                            if (!name.contains(getResources().getString(R.string.default_title_value))) {
                                // Appending the Html.fromHtml result to a String keeps only the
                                // plain text.
                                optionString += Html.fromHtml(name);
                                if (index < options.size() - 1) {
                                    optionString += " / ";
                                }
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(optionString)) {
                        option1.setVisibility(View.VISIBLE);
                        option1.setText(optionString);
                    } else {
                        option1.setVisibility(View.GONE);
                    }
                } else {
                    // Without options or a variant, the whole product info block is hidden.
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                ShoppingCartItem tempItem = cartItems.get(position);
                quantityInput.setText(String.valueOf(tempItem.getQuantity()));
                // Places the cursor after the current quantity so typing extends or replaces it
                // easily.
                quantityInput.setSelection(quantityInput.getText().length());
                Button editButton = (Button) findViewById(R.id.btn_add_edited_item);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            int quantity;
                            try {
                                quantity = Integer.parseInt(quantityInput.getText().toString());
                            } catch (NumberFormatException ex) {
                                // A number too large for an int is refused as an empty entry is. The dialog stays open.
                                showCustomToast(getString(R.string.cart_edit_quantity_empty));
                                return;
                            }
                            CrashReporter.logToCrashlytics("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);
                            // A quantity below 1 shows a toast and keeps the dialog open. The same
                            // quantity closes it without a request. Any other value sends an
                            // update and closes the dialog.
                            if (quantity < 1) {
                                showCustomToast(getString(R.string.cart_edit_quantity));
                            } else if (quantity != cartItems.get(EditItemDialog.this.position).getQuantity()) {
                                EditItemDialog.this.host.updateItemQuantity(EditItemDialog.this.position, quantity);
                                EditItemDialog.this.dismiss();

                            } else {
                                EditItemDialog.this.dismiss();
                            }
                        } else {
                            showCustomToast(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                Button cancelButton = (Button) findViewById(R.id.btn_cancel_edit_item);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditItemDialog.this.dismiss();

                    }
                });
            } catch (Exception e) {
                new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Handles Click events on Edit button on view
     */
    class EditItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views without a position tag are ignored.
            Integer index = (Integer) v.getTag();
            if (index != null && index >= 0) {
                new EditItemDialog(CartFragment3.this, index).show();
            }
        }
    }

    /**
     * Clears the item's selling plan and marks it available, then sends a delete through code 9
     * with the overlay shown. When the row's availability label is visible, the request also
     * carries the out-of-stock key. handleUpdateResponse handles the delete reply.
     */
    public void removeItem(int position, TextView outOfStockTextView) {
        try {
            ShoppingCartItem item = cartItems.get(position);
            item.setSelling_plan_id("");
            item.setAvailableForSale(true);
            progressBar.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            overlayView.setBackgroundColor(Color.TRANSPARENT);
            Bundle data = new Bundle();
            data.putBoolean("send_order_details", true);
            data.putString("TAG", getString(R.string.delete));
            if (outOfStockTextView.getVisibility() == View.VISIBLE) {
                data.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            }
            data.putParcelable(getString(R.string.cart_item), item);
            data.putString("source_screen", getString(R.string.cart));
            sendRequest2(9, data);
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Returns true at the first item that is not available for sale or whose variant has
     * isQuantityCheck set. Any exception is reported and also counts as true, which blocks placing
     * the order.
     */
    private boolean hasUnavailableItems() {
        try {
            CrashReporter.logToCrashlytics("CarPg-checkForOutOfStockItems");
            for (int index = 0; index < cartItems.size(); index++) {
                ShoppingCartItem tempItem = cartItems.get(index);
                // Looks up the item's variant by id. An item whose variant is not found throws,
                // and the catch then returns true.
                Variant updatedVariant = utility.getVariantByVariantId(tempItem.getVariant_id(), tempItem.getProduct().getVariantList());
                if (tempItem.isAvailableForSale()) {
                    // Check availability
                    boolean outOfStock = updatedVariant.isQuantityCheck();
                    if (validationFailed && updatedVariant.isQuantityCheck()) {
                        outOfStock = true;
                    }
                    if (outOfStock) {
                        return true;
                    }
                } else {
                    // Variant is no longer available
                    return true;
                }
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            return true;
        }
        return false;
    }

    /**
     * Walks the integration views and checks each required field with an empty value: a checkbox
     * shows its error message as a toast, a note marks its layout, and local delivery marks any
     * missing date or time in red. Each of these makes the result false, but the loop continues so
     * every error shows at once. Required fields of other types are skipped.
     */
    private boolean validateRequiredIntegrations() {
        boolean valid = true;
        for (int i = 0; i < integrationsContainer.getChildCount(); i++) {
            View child = integrationsContainer.getChildAt(i);
            IntegrationsModel model = (IntegrationsModel) child.getTag();
            if (model.isRequired() && TextUtils.isEmpty(model.getValue())) {
                String type = model.getType();
                switch (type) {
                    case "checkbox":
                        if (!TextUtils.isEmpty(model.getError_message())) {
                            showCustomToast(model.getError_message());
                        }
                        break;
                    case "note":
                        TextInputLayout error = (TextInputLayout) child.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        error.setErrorEnabled(true);
                        // A blank error text of two spaces turns on the layout's error state
                        // without a visible message.
                        error.setError("  ");
                        break;
                    case "local_delivery":
                        CartLocalDeliveryModel localDeliveryModel = (CartLocalDeliveryModel) model.getDetailsObject();
                        if (TextUtils.isEmpty(localDeliveryModel.getSelected_display_date())) {
                            EditText datePicker = (EditText) child.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout errorDate = (TextInputLayout) child.findViewById(R.id.ui_datepicker_textinput);
                            errorDate.setErrorEnabled(true);
                            errorDate.setError("  ");
                            datePicker.setTextColor(Color.RED);
                        }
                        if (TextUtils.isEmpty(localDeliveryModel.getSelected_time())) {
                            EditText timepicker = (EditText) child.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout errorTime = (TextInputLayout) child.findViewById(R.id.ui_timePicker_textinput);
                            errorTime.setErrorEnabled(true);
                            errorTime.setError("  ");
                            timepicker.setTextColor(Color.RED);
                        }
                        break;
                    default:
                        continue;
                }
                valid = false;
            }
        }
        return valid;
    }


    /**
     * Validation carries the send_order_details flag and the sync token when one is set;
     * handleValidateResponse handles the reply.
     */
    private void sendValidateRequest() {
        Bundle parameters = new Bundle();
        parameters.putString("TAG", getString(R.string.validate));
        parameters.putBoolean("send_order_details", true);
        if (!TextUtils.isEmpty(syncToken)) {
            parameters.putString("sync", syncToken);
        }
        sendRequest2(31, parameters);
    }

    /**
     * Sends an update for the item at this position, with the new quantity under "ID", while the
     * overlay blocks input.
     */
    public void updateItemQuantity(int position, int quantity) {
        ShoppingCartItem item = cartItems.get(position);
        progressBar.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.tag_update));
        data.putInt("ID", quantity);
        data.putBoolean("send_order_details", true);
        data.putParcelable(getString(R.string.cart_item), item);
        sendRequest2(9, data);
    }

    /**
     * An empty stored token leaves syncToken null, so no "sync" key is added to requests.
     */
    private void readSyncToken() {
        String token = prefs.getString("sync", "");
        if (!TextUtils.isEmpty(token)) {
            syncToken = token;
        }
    }


    /**
     * Reloads the cart unless validation has failed, which keeps failing items on screen. Only one
     * list request runs at a time. The list is hidden under a white overlay until the reply
     * arrives. Footer carousels are rebuilt from the cart currently held.
     */
    public void requestCartRefresh() {
        if (!validationFailed) {
            if (MainMenuTypeThree.hasMenuPosition) {
                MainMenuTypeThree.hasMenuPosition = false;
            }
            if (!requestInFlight) {
                Logger.debug("CarPg-", "Cart Request Sent");
                requestInFlight = true;
                cartRecycler.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                overlayView.setBackgroundColor(Color.WHITE);
                Bundle data = new Bundle();
                data.putBoolean("send_order_details", true);
                data.putString("TAG", getString(R.string.list));
                if (!TextUtils.isEmpty(syncToken)) {
                    data.putString("sync", syncToken);
                }
                sendRequest2(9, data);
                if ((footerIntegrations != null) && (footerIntegrations.size() > 0)) {
                    footerIntegrationsContainer.setVisibility(View.VISIBLE);
                    renderFooterIntegrations();
                }
            } else {
                Logger.debug("CarPg-", "Cart Request Ignored");
            }
        }
    }


    /**
     * When the user is logged in and online, it only shows the progress and overlay. When not
     * logged in, it stops if checkOtpLogin returns true; otherwise it opens LoginActivity with
     * request code 303, the total and the place-order source screen.
     */
    private void handleLoginResult(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            if (data.containsKey("TAG")) {
                String tag = data.getString("TAG");
                if (tag.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    if (data.getBoolean(getString(R.string.is_user_loged_in))) {
                        if (dataManager.isNetworkAvailable()) {
                            progressBar.setVisibility(View.VISIBLE);
                            overlayView.setVisibility(View.VISIBLE);
                            overlayView.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            showCustomToast(getString(R.string.check_internet));
                        }
                    } else {

                        if (MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                            return;
                        }
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("payment_amount", (float) totalPrice);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                        startActivityForResult(intent, 303);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    /**
     * For the coupon tag, hides the progress and overlay and shows the reply's message when the
     * request failed. A reply arriving while detached only hides them.
     */
    private void handleCouponResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle data = msg.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");
                boolean isRemove = data.getBoolean("remove_coupon_code");
                if (data.containsKey("TAG")) {
                    String tag = data.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        overlayView.setVisibility(View.GONE);
                        if (!requestStatus) {
                            showCustomToast(data.getString(getString(R.string.message)));
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.tag_details))) {

                    }
                }
            } else {
                progressBar.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
            }
            ensureSavedState();
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the progress first. A successful validate with cartValid "true" requests the checkout
     * view type through code 16; any other cartValid with a message shows the retry popup. A
     * failed request shows the popup the first time and reloads the cart after a retry has already
     * been made.
     */
    private void handleValidateResponse(Message msg) {
        try {
            progressBar.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            Bundle data = msg.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            String tag = data.getString("TAG");

            if (tag.equalsIgnoreCase(getString(R.string.validate))) {
                if (requestStatus) {
                    cartValidity = data.getString(getString(R.string.cartValid));
                    if (cartValidity.equalsIgnoreCase("true")) {
                        overlayView.setVisibility(View.VISIBLE);
                        overlayView.setBackgroundColor(Color.TRANSPARENT);
                        Bundle bundle = new Bundle();
                        bundle.putString("ID", getString(R.string.get_view_type));
                        sendRequest2(16, bundle);
                    } else if (data.containsKey(getString(R.string.message))) {
                        showRetryPopup(data.getString(getString(R.string.message)));
                    }
                } else {
                    if (!retryRequested){
                        if (data.containsKey(getString(R.string.message))) {
                            showRetryPopup(data.getString(getString(R.string.message)));
                        }
                    } else {
                        requestCartRefresh();
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * On success, opens MainActivityContainer on the checkout feature (container_id "1") with the
     * total, orderId "0" and a payment model with id "other", using request code 301, whose url
     * result then opens the webview checkout. On failure, shows the reply's message in the retry
     * popup.
     */
    private void handlePaymentResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle data = msg.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");
                overlayView.setVisibility(View.GONE);
                if (requestStatus) {
                    try {
                        PaymentOptionsModel model2 = new PaymentOptionsModel();
                        model2.setName("Other");
                        model2.setId("other");
                        JSONObject object = new JSONObject();
                        object.put("feature_name", getString(R.string.title_checkout));
                        object.put("container_id", "1");
                        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                        intent.putExtra("feature_details", object.toString());
                        intent.putExtra("payment_amount", (float) totalPrice);
                        intent.putExtra("orderId", "0");
                        intent.putExtra(getString(R.string.tag_payment_model), model2);
                        intent.putExtra(getString(R.string.tag_is_from_buy_now), false);
                        startActivityForResult(intent, 301);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
                    }
                } else if (data.containsKey(getString(R.string.message))) {
                    showRetryPopup(data.getString(getString(R.string.message)));

                }
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Routes checkout by the reply. Access token "version_1" shows the payment options dialog. A
     * required or optional login goes to SinglePageCheckout2Activity (300) when logged in, or to
     * LoginActivity (201), or stops when checkOtpLogin returns true. Any other login type goes to
     * GuestLoginActivity (203). A false view type requests the webview payment (43). A failure
     * shows a retry dialog online, or a toast offline.
     */
    private void handleCheckoutResponse(Message msg) {
        try {
            if (!isAdded()) {
                return;
            }
            Bundle data = msg.getData();
            boolean requestStatus = data.getBoolean("REQUEST_STATUS");
            Intent intent = null;
            overlayView.setVisibility(View.GONE);
            if (requestStatus) {
                String tag = data.getString("ID");
                if (tag.equalsIgnoreCase(getString(R.string.get_view_type))) {
                    boolean checkout_type = data.getBoolean(getString(R.string.get_view_type));
                    if (checkout_type) {
                        if (data.containsKey("TAG")) {
                            String login_type = data.getString("TAG");
                            String accessToken = ClientCredentials.accessToken;
                            if (!TextUtils.isEmpty(accessToken) && accessToken.equalsIgnoreCase("version_1")) {
                                showLoginDialog(login_type);
                            } else {
                                if (login_type.equalsIgnoreCase(getString(R.string.required)) || login_type.equalsIgnoreCase(getString(R.string.optional))) {
                                    boolean isUserLogedIn = data.getBoolean(getString(R.string.is_user_loged_in));
                                    if (isUserLogedIn) {
                                        intent = new Intent(activity, SinglePageCheckout2Activity.class);
                                        intent.putExtra("payment_amount", (float) totalPrice);
                                        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                            intent.putExtra("hooks", hooks);
                                        }
                                        if ((cartIntegrations != null) && (cartIntegrations.size() > 0)) {
                                            intent.putExtra(getString(R.string.integrations), cartIntegrations);
                                        }
                                        if ((orderDetailsItems != null) && (orderDetailsItems.size() > 0)) {
                                            intent.putExtra(getString(R.string.order_details), orderDetailsItems);
                                        }

                                        startActivityForResult(intent, 300);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        if (MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                                            return;
                                        }
                                        intent = new Intent(activity, LoginActivity.class);
                                        intent.putExtra("isFromPlaceOrder", true);
                                        intent.putExtra("payment_amount", (float) totalPrice);
                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));

                                        // Only the optional login type allows the guest path on
                                        // the login screen.
                                        if (login_type.equalsIgnoreCase(getString(R.string.optional))) {
                                            intent.putExtra("is_guest_login", true);
                                        } else {
                                            intent.putExtra("is_guest_login", false);
                                        }
                                        startActivityForResult(intent, 201);
                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                    }
                                } else {
                                    intent = new Intent(activity, GuestLoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra("payment_amount", (float) totalPrice);
                                    intent.putExtra("is_guest_login", true);
                                    if ((cartIntegrations != null) && (cartIntegrations.size() > 0)) {
                                        intent.putExtra(getString(R.string.integrations), cartIntegrations);
                                    }
                                    startActivityForResult(intent, 203);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        }
                    } else {
                        try {
                            Bundle params = new Bundle();
                            if ((cartIntegrations != null) && (cartIntegrations.size() > 0)) {
                                params.putSerializable(getString(R.string.integrations), cartIntegrations);
                            }
                            params.putSerializable("TAG", getResources().getString(R.string.webview));
                            sendRequest2(43, params);
                        } catch (Exception e) {
                            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
                        }
                    }
                }
            } else {
                if (dataManager.isNetworkAvailable()) {
                    showRetryDialog();
                } else {
                    showCustomToast(getString(R.string.check_internet));
                }
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * The try-again button resends the checkout view-type request with a transparent overlay;
     * close only dismisses. The dialog cannot be cancelled by tapping outside.
     */
    private void showRetryDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Bundle paramss = new Bundle();
                            paramss.putString("ID", getString(R.string.get_view_type));
                            sendRequest2(16, paramss);
                            overlayView.setVisibility(View.VISIBLE);
                            overlayView.setBackgroundColor(Color.TRANSPARENT);
                        } catch (Exception e) {
                            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Stores the detail lines from a successful list reply and draws them, or shows the empty cart
     * when there are none. It then redraws the stored cart, which runs displayOrderDetails again
     * when items exist.
     */
    private void handleListResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle data = msg.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");
                if (requestStatus && data.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    ArrayList<OrderDetailsItemModel> items = data.getParcelableArrayList(getResources()
                            .getString(R.string.list));
                    orderDetailsItems = items;
                    try {
                        if ((orderDetailsItems != null) && (orderDetailsItems.size() > 0)) {
                            displayOrderDetails();
                        } else {
                            showEmptyCart();
                        }
                        refreshCart();
                    } catch (Exception e) {
                        new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles replies to code 9 by tag. Update: redraws and shows a toast. Delete: redraws,
     * broadcasts "cart_update_broadcast", refreshes the host toolbar, rebuilds carousels and
     * requests detail lines. List: clears requestInFlight, applies out-of-stock mode except on the
     * platform checked there, and requests detail lines. A reply arriving while detached still
     * clears requestInFlight, so later refreshes are not blocked.
     */
    private void handleUpdateResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle data = msg.getData();
                boolean requestStatus = data.getBoolean("REQUEST_STATUS");
                if (data.containsKey("TAG")) {
                    String tag = data.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                        progressBar.setVisibility(View.GONE);
                        overlayView.setVisibility(View.GONE);
                        if (requestStatus) {
                            // The size check uses the list as last loaded; refreshCart then reads
                            // the updated cart from AppSession.
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                refreshCart();
                            }
                            if (data.containsKey(getString(R.string.tag_update))) {
                                showCustomToast(getResources().getString(R.string.product_update_to_cart));
                            }
                        } else {
                            if (data.containsKey(getString(R.string.tag_update))) {
                                showCustomToast(data.getString(getString(R.string.tag_update)));
                            }
                        }
                    } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                        if (requestStatus) {
                            // The service has taken the item out of the cart session this screen
                            // reads (source_screen cart).
                            if (cartItems.size() == 0) {
                                showEmptyCart();
                            } else {
                                refreshCart();
                            }
                            // The local broadcast lets other screens listening for
                            // "cart_update_broadcast" update their cart state.
                            Intent cartIntent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(cartIntent);
                            host.setupToolbar();
                        } else {
                            if (data.containsKey(getString(R.string.delete))) {
                                showCustomToast(data.getString(getString(R.string.delete)));
                            }
                        }
                        if ((footerIntegrations != null) && (footerIntegrations.size() > 0)) {
                            footerIntegrationsContainer.setVisibility(View.VISIBLE);
                            renderFooterIntegrations();
                        }
                        progressBar.setVisibility(View.GONE);
                        overlayView.setVisibility(View.GONE);
                        Bundle param = new Bundle();
                        param.putString("TAG", getResources().getString(R.string.list));
                        sendRequest2(27, param);
                    } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
                        // Clearing the flag here lets the next requestCartRefresh send again.
                        requestInFlight = false;
                        if (!AppConfig.clientInfo.getPlatform().equalsIgnoreCase("zepo")) {
                            handleOutOfStock(data);
                        }
                        Bundle param = new Bundle();
                        param.putString("TAG", getResources().getString(R.string.list));
                        sendRequest2(27, param);
                        progressBar.setVisibility(View.GONE);
                        overlayView.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    overlayView.setVisibility(View.GONE);
                }
            } else {
                requestInFlight = false;
                progressBar.setVisibility(View.GONE);
                overlayView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows message when shopping cart is empty
     */
    void showEmptyCart() {

        RelativeLayout item_rupees = (RelativeLayout) rootView.findViewById(R.id.layout_item_rupees);
        item_rupees.setVisibility(View.GONE);

        if (cartRecycler != null) {
            cartRecycler = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        }
        cartRecycler.setVisibility(View.GONE);

        RelativeLayout priceDetails = (RelativeLayout) footerView.findViewById(R.id.layout_price_details);
        priceDetails.setVisibility(View.GONE);

        RelativeLayout placeOrderEl = (RelativeLayout) rootView.findViewById(R.id.layout_place_order);
        placeOrderEl.setVisibility(View.GONE);

        RelativeLayout emptyCart = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
        emptyCart.setVisibility(View.VISIBLE);

        ImageView image = (ImageView) rootView.findViewById(R.id.error_screen_purpose_image);
        Button shopNowButton = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        shopNowButton.getLayoutParams().width = (int) getResources().getDimension(R.dimen.home_page_item_height);
        shopNowButton.setText(getString(R.string.continue_shopping));
        TextView description = (TextView) rootView.findViewById(R.id.error_screen_description);
        image.setColorFilter(ContextCompat.getColor(activity, R.color.error_screen_image_color));
        image.setImageResource(R.drawable.cart_empty);
        description.setText(getString(R.string.shopping_cart_is_empty));
        shopNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logToCrashlytics("CarPg-shopNowButton-setOnClickListener");
                    // "drawer" asks the host to load home with the cart type, "secondary" always
                    // finishes, and any other type asks for home with "change_tab_to_home"; inside
                    // MainActivityContainer, "drawer" and the default case finish instead.
                    switch (cartType) {
                        case "drawer":
                            if (!isInMainContainer) {
                                host.loadLogo(activity.getString(R.string.config_shop_home), cartType);
                            } else {
                                activity.finish();
                            }
                            break;
                        case "secondary":
                            activity.finish();
                            break;
                        default:
                            if (!isInMainContainer) {
                                host.loadLogo(activity.getString(R.string.config_shop_home), "change_tab_to_home");
                            } else {
                                activity.finish();
                            }
                    }
                } catch (Exception e) {
                    new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getContext().getClass().getSimpleName()).execute();
                }

            }
        });
    }

    /**
     * Creates savedState when needed and writes the out-of-stock flag and the current cart list
     * into it.
     */
    private void saveState() {
        if (savedState == null) {
            savedState = new Bundle();
        }
        savedState.putBoolean("isFromPlaceOrder", isFromPlaceOrder);
        savedState.putSerializable("Synclist", cartItems);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is null on a first launch; saveState and ensureSavedState create a
        // bundle when needed.
        savedState = savedInstanceState;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag lets the next onResume send a normal cart refresh.
        validationFailed = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            saveState();
            ensureSavedState();
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    private void ensureSavedState() {
        try {
            if (savedState == null) {
                savedState = new Bundle();
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows PaymentOptionsDialog with the source screen, stored hooks, cart integrations, total
     * and login type; buy-now is always false here.
     */
    public void showLoginDialog(final String tag) {
        // Create the fragment and show it as a dialog.
        PaymentOptionsDialog loginDialog = new PaymentOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", getString(R.string.tag_analytics_cart));
        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
            bundle.putSerializable("hooks", hooks);
        }
        if ((cartIntegrations != null) && (cartIntegrations.size() > 0)) {
            bundle.putSerializable(getString(R.string.integrations), cartIntegrations);
        }
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);

        bundle.putFloat("payment_amount", (float) totalPrice);
        bundle.putString(getString(R.string.is_user_loged_in), tag);
        loginDialog.setArguments(bundle);
        loginDialog.show(activity.getSupportFragmentManager(), loginDialog.getTag());
    }

    private void refreshProductPrices(ArrayList<ProductModel> updatedList, ProductGridAdapter adapter) {
        // Fetches variant prices for the carousel's products and redraws the adapter when they
        // arrive; a failure leaves the shown prices unchanged.
        AppHelper.getInstance().fetchVariantPrices(activity.getApplicationContext(), updatedList, "", null, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object error) {

            }
        });
    }
}
