package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.store.view.ErrorSpan;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.shopify.buy3.Storefront;
import ecommerce.privaza.shopify.account.ProductByIdQuery;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.cart3.TagCheckoutTask;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.SharedState;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import android.os.Message;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.service.model.Cart;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.json.JSONArray;
import org.json.JSONException;
import privaza.android.baselib.analytics.PrefsStore;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import co.belvirex.app.store.MyApplication;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import privaza.android.baselib.model.ObserverModel;
import android.webkit.WebSettings;
import co.belvirex.app.id_voggBfQKf3.features.TipManager;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.AddressModel;
import ecommerce.privaza.shopify.recommendation.UserAuthenticator;
import ecommerce.privaza.shopify.cart3.recommendations.RelatedProducts;
import ecommerce.plobalapps.shopify.cart3.hooks.ActionRequest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import co.belvirex.app.id_voggBfQKf3.features.CheckoutUpdater;
import ecommerce.privaza.shopify.cart3.CheckoutTask2;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import co.belvirex.app.id_voggBfQKf3.activities.GuestLoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckout2Activity;
import android.app.Activity;
import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import ecommerce.privaza.shopify.cart3.CheckoutLoader;
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitter;
import ecommerce.privaza.shopify.service.model.CartDiscount;
import android.util.Log;
import android.webkit.ValueCallback;
import android.os.Handler;
import android.view.Window;
import co.belvirex.app.id_voggBfQKf3.helper.CartHelper;
import com.google.gson.Gson;
import ecommerce.privaza.shopify.cart3.DiscountHandler;
import ecommerce.privaza.shopify.cart3.DiscountTask;
import ecommerce.privaza.shopify.image.ProductMapper;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductOptions;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.browser.customtabs.CustomTabsIntent;
import co.belvirex.app.id_voggBfQKf3.features.JsBridge;
import ecommerce.privaza.shopify.products.fetch.VariantFetcher;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import privaza.android.baselib.ImageLoader;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import java.net.URLDecoder;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.model.CartLineDetailsModel;
import android.os.SystemClock;

// Shopping cart screen.
public class CartFragment extends BaseUpdateFragment implements CartCallbacks {

    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the row's adapter position; a view with no tag or a negative tag opens no
            // dialog, so rows that are not cart items can share this listener.
            Integer pos = (Integer) v.getTag();
            if (pos != null && pos >= 0) {
                new CartItemDialog(CartFragment.this, pos).show();
            }
        }
    }

    private static boolean sIsFirstLaunch = true;
    private static Bundle recyclerState;
    private boolean fromPlaceOrder;
    private Messenger messenger;
    private AppSession cartController;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private LinearLayout orderDetailsContainer;
    private RelativeLayout favoriteLayout;
    private AppActionListener host;
    private Context attachedContext;
    private boolean cartChanged;
    private ArrayList<IntegrationsModel> integrationsList;
    private ArrayList<String> integrationIds;
    private boolean isMainActivityContainer;
    private AppHelper cartDataBuilder;
    private String accessToken;
    private String cartToken;
    private Utility utility;
    private HashMap<String, String> errorMessages;
    private HashMap<String, String> extraCartData;
    private boolean fragmentVisible;
    private Dialog offersDialog;
    private JSONObject cartConfig;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private boolean currencyChanged;
    private PlobalFunctions plobalFunctions;
    private RelativeLayout loadingLayout;
    private Bundle savedState;
    private LinearLayout integrationsContainer;
    private LinearLayout footerIntegrationLayout;
    private LinearLayout aboveTotalContainer;
    private LinearLayout belowTotalContainer;
    private LinearLayout aboveLineItemIntegrationLayout;
    private ImageConfigModel imageConfig;
    private ArrayList<IntegrationsModel> topIntegrations;
    private ArrayList<IntegrationsModel> middleIntegrations;
    private ArrayList<IntegrationsModel> footerIntegrations;
    private TextView integrationDetailsText;
    private String checkoutUrl;
    private String cartType;
    private RelativeLayout couponCodeLayout;
    private RelativeLayout giftCardLayout;
    private RelativeLayout appliedCouponLayout;
    private TextView couponCodeText;
    private TextView appliedCouponCodeText;
    private TextView couponAppliedText;
    private TextView couponInfoText;
    private ImageView couponSelectIcon;
    private HashMap<String, String> checkoutHooks;
    private HashMap<String, Boolean> completionStatus;
    private HashMap<String, String> lineItemMessages;
    private Button checkoutButton;
    SDKUtility sdkUtility;
    private int editingPosition = -1;
    private int itemCount = 0;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private ItemClickListener clickListener = null;
    private ClickHandler cartClickListener = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View rootView = null;
    private View summaryView = null;
    private View footerView = null;
    private View borderView = null;
    private LayoutInflater inflater = null;
    private final int maxItems = 10;
    private final int maxLines = 2;
    float subtotal = 0.0f;
    float paymentAmount = 0.0f;
    float touchSlop = 0.0f;
    private DotProgressBar progressBar = null;
    private String cartValidState = "";
    private boolean cartRequestPending = false;
    private final String recyclerStateKey = "recycler_state";
    private boolean isLoginInProgress = false;
    private boolean isRefreshing = false;
    private boolean showPrice = true;
    private boolean showCompareAtPrice = true;
    private boolean showPercentOff = true;
    SharedState sharedState = SharedState.getInstance();
    private boolean checkoutStarted = false;
    TextView messageView = null;
    boolean isVisibleToUser = false;
    boolean isScrolledToFooter = false;
    private String cartId = "";
    private boolean isItemAdded = false;

    /**
     * Registered on the local broadcast manager for "init_update_broadcast"; it reloads the cart
     * and then rereads the price flags, so display settings changed elsewhere take effect on the
     * next update.
     */
    BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadCartData();
            refreshPriceVisibility();
        }
    };

    /**
     * Opens the favourites feature in a new MainActivityContainer and passes the current payment
     * amount along with it.
     */
    View.OnClickListener onFavouriteClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                CrashReporter.logToCrashlytics("CarPg-add_more_faviourite_listener-OnClickListener");
                JSONObject featureJson = new JSONObject();
                featureJson.put("feature_name", getString(R.string.label_favorite));
                // The feature JSON is what the container reads to choose the screen; container_id
                // and the favourite flag must match what it expects.
                featureJson.put("container_id", "6");
                featureJson.put("favourite", true);
                Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("payment_amount", paymentAmount);
                intent.putExtra("feature_details", featureJson.toString());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception ex) {
                // Any failure here, including a null activity after detach, is reported instead of
                // crashing the tap handler.
                new CrashReportTask(getActivity(), ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute(new String[0]);
            }
        }
    };

    private BroadcastReceiver apiCallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            renderIntegrations();
        }
    };

    private boolean hasLimitedStock = false;

    long lastUpdateTime = 0;

    private BroadcastReceiver cartEmptyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Context broadcasts can arrive after the fragment is detached; isAdded() keeps the
            // empty view and adapter from being touched then.
            if (isAdded()) {
                showEmptyCartView();
                try {
                    // The empty view is shown before the list is cleared, so the screen switches
                    // even if cartItems is still null and clear() throws into the catch below.
                    cartItems.clear();
                    if (cartAdapter != null)
                        cartAdapter.notifyDataSetChanged();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
    };

    public CartFragment() {
        cartRequestPending = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CrashReporter.logToCrashlytics("CarPg-onCreateView");
        host = (AppActionListener) getActivity();
        plobalFunctions = PlobalFunctions.getInstance(getActivity());
        Bundle arguments = getArguments();

        // Defaults to the primary cart when the caller gives no "typeOfCart"; getArguments() is
        // dereferenced without a check, so this fragment must always be created with arguments.
        cartType = "primary";
        if (arguments.containsKey("typeOfCart"))
            cartType = arguments.getString("typeOfCart");

        Logger.log("oCreate", "onFragmentVisisble...." + cartType + "..." + fragmentVisible);

        errorMessages = new HashMap<>();

        // editingPosition stays at -1 unless the caller passes a page position.
        if (arguments.containsKey("page_position"))
            editingPosition = arguments.getInt("page_position");

        Bundle args = getArguments();
        if (args != null && args.containsKey("is_MainActivityContainer")) {
            isMainActivityContainer = args.getBoolean("is_MainActivityContainer", false);
        }

        this.inflater = inflater;
        // Inflated with a null parent, so layout params from the root tag of the layout are not
        // applied; the fragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.shopping_cart_page_36, null);
        utility = Utility.getInstance(context.getApplicationContext());
        cartDataBuilder = AppHelper.getInstance();
        cartRecyclerView = (RecyclerView) rootView.findViewById(R.id.layout_shopping_cart_items);
        checkoutButton = (Button) rootView.findViewById(R.id.btn_place_order);

        cartRecyclerView.setLayoutManager(new PAGridLayoutManager(context, 1));
        // The summary and integrations views are inflated against the RecyclerView without
        // attaching, so they get the list's layout params and can later be added as adapter rows.
        summaryView = inflater.inflate(R.layout.shopping_cart_footer_36, cartRecyclerView, false);
        footerView = inflater.inflate(R.layout.shopping_cart_integrations_36, cartRecyclerView, false);
        integrationsList = new ArrayList<>();
        couponCodeLayout = (RelativeLayout) summaryView.findViewById(R.id.layout_coupon_code);
        appliedCouponLayout = (RelativeLayout) summaryView.findViewById(R.id.shopping_cart_applied_coupon_view);
        couponCodeText = (TextView) summaryView.findViewById(R.id.txtview_couponcode);
        appliedCouponCodeText = (TextView) summaryView.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
        couponAppliedText = (TextView) summaryView.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        couponInfoText = (TextView) summaryView.findViewById(R.id.shopping_cart_applied_final_checkout_status_tv);
        couponSelectIcon = (ImageView) summaryView.findViewById(R.id.img_coupon_select);
        couponSelectIcon.setColorFilter(ContextCompat.getColor(context, R.color.light_gray_text_color));
        extraCartData = new HashMap<>();
        giftCardLayout = (RelativeLayout) summaryView.findViewById(R.id.layout_gift_card);
        sdkUtility = SDKUtility.getInstance(context.getApplicationContext());

        currencyChanged = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);

        couponCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon entry only opens while no coupon is applied; once applied, removal
                // goes through the select icon and its warning instead.
                if (appliedCouponLayout.getVisibility() == View.GONE)
                    showApplyCouponDialog();
            }
        });

        giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics("CarPg-layout_gift_card-setOnClickListener");
                showGiftCouponDialog();
            }
        });

        couponSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveCouponWarning(getString(R.string.msg_are_you_sure_coupon));
            }
        });
        favoriteLayout = (RelativeLayout) summaryView.findViewById(R.id.shopping_cart_faviorite_view);
        orderDetailsContainer = (LinearLayout) summaryView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

        footerIntegrationLayout=(LinearLayout)summaryView.findViewById(R.id.shopping_cart_footer_integration_linearlayout);


        favoriteLayout.setOnClickListener(onFavouriteClicked);
        integrationsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cart_integration_linearlayout);
        integrationDetailsText = (TextView) footerView.findViewById(R.id.shopping_cart_integration_details_textview);
        aboveTotalContainer = (LinearLayout) rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout);
        borderView = rootView.findViewById(R.id.shopping_cart_top_integration_linearlayout_border_view);

        aboveLineItemIntegrationLayout = (LinearLayout) rootView.findViewById(R.id.shopping_cart_above_lineitem_integration_linearlayout);
        belowTotalContainer = (LinearLayout) summaryView.findViewById(R.id.shopping_cart_middle_integration_linearlayout);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.cart_progressBar);
        // Brought to front so the dot progress bar draws over the list and the loading overlay.
        progressBar.bringToFront();
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);
        // Swallows taps while the overlay is shown
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        completionStatus = new HashMap<>();
        checkoutHooks = new HashMap<>();
        lineItemMessages = new HashMap<>();

        // Sync values are loaded before the session, messenger and listeners are created, and
        // before the cart is first loaded below.
        loadSyncValue();
        cartController = AppSession.getInstance(context);
        messenger = new Messenger(new CartMessageHandler());

        orderDetailsItems = new ArrayList<>();
        clickListener = new ItemClickListener();
        cartClickListener = new ClickHandler();

        try {
            // Compared by simple class name, so only a host activity named exactly
            // MainActivityContainer (any case) registers this fragment and sets up the toolbar.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).registerFragment(this);
                setupToolbar();
            }
        } catch (Exception exp) {
            new CrashReportTask(context, exp, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute(new String[0]);
        }
        if (AppConfig.clientInfo.getImageConfigModel() != null)
            imageConfig = AppConfig.clientInfo.getImageConfigModel();

        // Two receivers are registered here: integration API results come through
        // LocalBroadcastManager, while the empty-cart broadcast is a context-wide broadcast; each
        // must be unregistered the same way it was registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(apiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));
        context.registerReceiver(cartEmptyReceiver, new IntentFilter("cart_empty_broadcast"));

        // When a product id is passed, the cart is loaded only after that variant has been fetched
        // and added; otherwise it is loaded straight away.
        if (getArguments().containsKey("product_id"))
            loadProductForVariant(getArguments().getString("product_id"), getArguments().getString("variant_id"));
        else
            loadCartData();

        if (AppConfig.productListingConfig != null) {
            // Each price flag keeps its default of true unless the config has a non-null "show"
            // value; a value that is not a boolean is ignored.
            if (AppConfig.productListingConfig.percentageConfigJsonObject != null && !AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")) {
                try {
                    showPercentOff = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            }

            if (AppConfig.productListingConfig.originalPriceConfigJsonObject != null && !AppConfig.productListingConfig.originalPriceConfigJsonObject.isNull("show")) {
                try {
                    showCompareAtPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            }

            if (AppConfig.productListingConfig.priceConfigJsonObject != null && !AppConfig.productListingConfig.priceConfigJsonObject.isNull("show")) {
                try {
                    showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            }
        }
        sessionManager.logScreenView(getString(R.string.tag_analytics_cart), getActivity());
        // The update receiver is registered last, so a broadcast cannot trigger a reload before
        // the views and data above exist.
        LocalBroadcastManager.getInstance(context).registerReceiver(cartUpdateReceiver, new IntentFilter("init_update_broadcast"));
        return rootView;

    }

    private void loadProductForVariant(String productId, final String variantId) {
        ConfigModel model = new ConfigModel();
        // model.object1 is cleared before the fetch; -1 is passed through to fetchProductById
        // unchanged.
        model.object1 = null;
        new ProductByIdQuery(ClientFactory.getInstance(), SDKUtility.graphClient(),
                getActivity(), getString(R.string.tag_analytics_pdp))
                .fetchProductById(productId, model, -1, new ServiceCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                // The response is cast straight to ProductModel; fetch errors are dropped, so on
                // error the loading overlay stays as it is and nothing is added.
                onProductLoaded((ProductModel) o);
            }

            public void onProductLoaded(ProductModel product) {
                loadingLayout.setVisibility(View.GONE);
                addVariantToCart(variantId, product);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void addVariantToCart(String variantId, ProductModel product) {
        // If the variant id matches none of the product's variants, getVariantByVariantId is
        // expected to return null, and variant.getPosition() would then throw.
        Variant variant = Utility.getInstance(getActivity()).getVariantByVariantId(variantId, product.getVariantList());
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        // A product opened this way is always added once, with quantity 1, marked available and
        // with no selling plan.
        item.setQuantity(1);
        item.setVariantIndex(variant.getPosition());
        item.setVariant_id(variantId);
        item.setAvailableForSale(true);
        item.setSelling_plan_id("");
        // Subscription status is passed as the strings "1" and "0", not as a boolean.
        if (product.isSubscriptionOnly()) {
            item.setSubscriptionOnly("1");
        } else {
            item.setSubscriptionOnly("0");
        }
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
        bundle.putParcelable(getString(R.string.cart_item), item);
        isItemAdded = false;
        // Screen 9 receives the item under the cart_item key along with an add tag; the cart is
        // reloaded right after the request is made so the list can show the new line.
        openScreen(9, bundle);
        loadCartData();
    }

    /**
     * Refreshes the show price visibility preference
     */
    private void refreshPriceVisibility() {
        try {
            // Unlike onCreateView this has no null or "show" checks; any missing config throws, is
            // logged, and leaves the flags that were not yet set unchanged.
            showCompareAtPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
            showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGiftCouponDialog() {
        CrashReporter.logToCrashlytics("CarPg-showGiftCouponDialog");
        offersDialog = new BottomSheetDialog(getActivity());
        offersDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        offersDialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout progressObject = (RelativeLayout) offersDialog.findViewById(R.id.dialog_progressbar_view);
        TextView offerTitle = (TextView) offersDialog.findViewById(R.id.offers_new_title_textView);
        offerTitle.setText(getString(R.string.msg_offer_title_gift));
        final EditText offerInput = (EditText) offersDialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout offerLayout = (TextInputLayout) offersDialog.findViewById(R.id.offer_TextInputLayout);
        offerLayout.setHint(getString(R.string.add_gift_card_code));
        final TextView proceedButton = (TextView) offersDialog.findViewById(R.id.btn_offer);
        proceedButton.setText(getString(R.string.offer_button_gift));
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics("CarPg-showGiftCouponDialog-tv_proceed_button");
                String offerCode = offerInput.getText().toString().trim();
                // The code is trimmed first, so input made only of spaces counts as empty and is
                // rejected before the network check.
                if (offerCode.isEmpty()) {
                    offerLayout.setErrorEnabled(true);
                    SpannableString s = new SpannableString(getString(R.string.offer_empty_gift));
                    s.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerLayout.setError(s);
                } else if (!dataManager.isNetworkAvailable()) {
                    offerLayout.setErrorEnabled(true);
                    SpannableString s = new SpannableString(getString(R.string.internet_unavailble));
                    s.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerLayout.setError(s);
                } else {
                    offerLayout.setErrorEnabled(false);
                    offerLayout.setError("");
                    // While the request runs, the progress bar replaces the button and the input
                    // is disabled; the failure path reverses all three, but on success the dialog
                    // is simply dismissed.
                    progressObject.setVisibility(View.VISIBLE);
                    proceedButton.setVisibility(View.GONE);
                    offerInput.setEnabled(false);
                    Bundle data = new Bundle();
                    // "TAG" is stored with putSerializable while the code uses putString;
                    // TagCheckoutTask reads both from this bundle.
                    data.putSerializable("TAG", getString(R.string.tag_apply));
                    data.putString(getString(R.string.tag_code), offerCode);
                    final TagCheckoutTask checkoutTask = new TagCheckoutTask(-1, null, getActivity().getApplicationContext(), data, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object object) {
                            AppConfig.recentSearches.add(offerCode);
                            // The order details are redrawn before the dialog closes, so the
                            // applied gift card shows right away.
                            displayOrderDetails();
                            if (offersDialog != null)
                                offersDialog.dismiss();
                        }

                        @Override
                        public void onTaskFailed(Object object) {
                            // A failure with a non-empty message keeps the dialog open and shows
                            // that message; an empty message just closes the dialog.
                            if (!TextUtils.isEmpty(object.toString())) {

                                String message = object.toString();
                                if (!TextUtils.isEmpty(message)) {
                                    SpannableString s = new SpannableString(message);
                                    s.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    offerLayout.setError(s);
                                    offerLayout.setErrorEnabled(true);
                                }
                            } else {
                                if (offersDialog != null)
                                    offersDialog.dismiss();
                            }
                            progressObject.setVisibility(View.GONE);
                            proceedButton.setVisibility(View.VISIBLE);
                            offerInput.setEnabled(true);
                        }
                    });
                    checkoutTask.start();
                }
            }
        });
        // Each call creates a new dialog and replaces offersDialog, so the callbacks above always
        // dismiss the most recent one.
        offersDialog.show();
    }
    private boolean isLoadingIntegrations;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> integrations2;
    private ArrayList<IntegrationsModel> aboveLineItemIntegrations;
    private ArrayList<String> cartWarnings;
    private JSONObject cartJson;

    private void loadCartData() {
        Logger.error("CardRelatedData", "CardRelatedData ");
        new GetConfigHandler(activity, getString(R.string.cart), new JSONObject())
                .sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver<ConfigModel>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ConfigModel data) {
                        handleConfig(data);
                    }

                    public void handleConfig(ConfigModel data) {
                        // The config arrives asynchronously on the main thread and may land after
                        // the fragment is detached. getString and the view lookups below need an
                        // attached fragment, so the whole handler is skipped then.
                        if (!isAdded()) {
                            return;
                        }
                        updateCartView();

                        /**
                         * where objec3 is discount object received from config screen
                         */
                        JSONObject discountObject = new JSONObject();
                        try {
                            if (data.object3 != null) {
                                discountObject = (JSONObject) data.object3;
                                Logger.verbose("CardRelatedData", "CardRelatedData " + discountObject);
                                // isVisible is reused here as the gift card flag and couponEnabled
                                // holds the coupon flag. They default to hidden and shown, so a discount
                                // object without the coupon key still shows the coupon row.
                                isVisible = false;
                                boolean couponEnabled = true;
                                try {
                                    if (discountObject.has(getString(R.string.has_discount_coupon))) {
                                        couponEnabled = discountObject.getBoolean(getString(R.string.has_discount_coupon));
                                    }
                                    if (discountObject.has(getString(R.string.has_gift_card))) {
                                        isVisible = discountObject.getBoolean(getString(R.string.has_gift_card));
                                    }
                                } catch (Exception ex) {
                                }
                                // The discount block is shown only when at least one of coupon or
                                // gift card is enabled. When both are off, it keeps its current
                                // visibility.
                                if (couponEnabled || isVisible) {
                                    RelativeLayout discountLayout = summaryView.findViewById(R.id.summary_discount_relativeLayout);
                                    messageView = summaryView.findViewById(R.id.offers_divider);
                                    discountLayout.setVisibility(View.VISIBLE);
                                    updateDiscountView();
                                    if (isVisible) {
                                        giftCardLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        giftCardLayout.setVisibility(View.GONE);
                                        // The divider separates the two rows, so it is hidden as
                                        // soon as either row is hidden.
                                        messageView.setVisibility(View.GONE);
                                    }

                                    if (couponEnabled) {
                                        couponCodeLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        couponCodeLayout.setVisibility(View.GONE);
                                        messageView.setVisibility(View.GONE);
                                    }

                                }
                                if (discountObject.has("restricted_action_ids")) {
                                    // The value is a string that itself holds a JSON array, so it
                                    // is parsed a second time. A string that is not an array
                                    // throws into the outer catch, which skips the reviews step
                                    // below.
                                    String discountValue = discountObject.getString("restricted_action_ids");
                                    JSONArray discount_values = new JSONArray(discountValue);
                                    // cartWarnings is replaced only by a non-empty array. An empty
                                    // array keeps the earlier list.
                                    if (discount_values.length() > 0) {
                                        cartWarnings = new ArrayList<>();
                                        for (int i = 0; i < discount_values.length(); i++) {
                                            cartWarnings.add(discount_values.getString(i));
                                        }
                                    }
                                }
                                // isNull is true both for a missing key and for JSON null. A value
                                // that is not an object makes getJSONObject throw, and the outer
                                // catch swallows it.
                                if (!discountObject.isNull("reviews")) {
                                    cartJson = discountObject.getJSONObject("reviews");
                                    if (cartJson != null) {
                                        ArrayList<JSONObject> reviewTags = new ArrayList<>();
                                        reviewTags.add(cartJson);
                                        // The reviews object is wrapped in a one-element list for
                                        // the parser. The resulting identifiers later decide which
                                        // fetch runs for the integration products.
                                        metafieldIdentifiers = StoreHelper.INSTANCE.parseMetafieldIdentifiers(reviewTags);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        if (data.object2 != null) {
                            integrations = (ArrayList<IntegrationsModel>) data.object2;
                            if (integrations != null && integrations.size() > 0) {
                                // When object3 was null, discountObject is still the empty object,
                                // so the title is never set and the title text keeps its earlier
                                // state.
                                if (discountObject.has(getString(R.string.title))) {
                                    try {
                                        integrationDetailsText.setText(discountObject.getString(getString(R.string.title)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    integrationDetailsText.setVisibility(View.VISIBLE);
                                }
                                integrationsContainer.setVisibility(View.VISIBLE);
                                populateFormIntegrations();

                            } else {
                                integrationsContainer.setVisibility(View.GONE);
                            }
                        }
                        if (data.object1 != null) {
                            integrations2 = (ArrayList<IntegrationsModel>) data.object1;
                            if (integrations2 != null && integrations2.size() > 0) {
                                footerIntegrationLayout.setVisibility(View.VISIBLE);
                            } else {
                                footerIntegrationLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // When object1 is absent, an earlier footer list is emptied and its
                            // layout hidden. If no list was ever set, nothing changes.
                            if (integrations2 != null) {
                                integrations2.clear();
                                footerIntegrationLayout.setVisibility(View.GONE);
                            }
                        }
                        if (data.object4 != null) {
                            aboveLineItemIntegrations = (ArrayList<IntegrationsModel>) data.object4;
                            if (aboveLineItemIntegrations != null && aboveLineItemIntegrations.size() > 0) {
                                aboveTotalContainer.setVisibility(View.VISIBLE);
                            } else {
                                aboveTotalContainer.setVisibility(View.GONE);
                            }
                        } else {
                            // Same rule as the footer: a missing object4 clears and hides an
                            // earlier above-total list only.
                            if (aboveLineItemIntegrations != null) {
                                aboveLineItemIntegrations.clear();
                                aboveTotalContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    private void updateCartView() {
        // checkForUpdate always returns a new list, so cartItems is never null after this call.
        // The clear in the empty branch is therefore reached.
        cartItems = checkForUpdate();
        if (cartItems != null && cartItems.size() > 0) {
            // A fresh adapter is created on every refresh. Scroll state is restored only after it
            // is attached, so the layout manager has items to position.
            cartAdapter = new CartAdapter();
            cartRecyclerView.setAdapter(cartAdapter);
            cartRecyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            restoreScrollState();

        } else {
            showEmptyCartView();

            // An empty cart with an existing checkout still gets applyCartDiscount(true) before
            // the list is cleared.
            if (Cart.getInstance() != null && Cart.getInstance().checkoutUrl != null) {
                applyCartDiscount(true);
            }

            try {
                cartItems.clear();
                if (cartAdapter != null) {
                    cartAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the cart items whose product has no product type.
     */
    public ArrayList<ShoppingCartItem> checkForUpdate() {
        ArrayList<ShoppingCartItem> itemlist = cartController.getShoppingCart();
        ArrayList<ShoppingCartItem> itemlistf=new ArrayList<>();
        for (int i=0;i<itemlist.size();i++){
            // Only items whose product type is null are kept. For example, three items where one
            // has a type give a list of two. A null item or a null product throws.
            if (itemlist.get(i).getProduct().getProduct_type()==null){
                itemlistf.add(itemlist.get(i));
            }
        }
        return itemlistf;
    }

    /**
     * Tracks the cart screen view
     */
    public void setupToolbar() {
        trackCartScreen();
    }

    private void openProductList() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.list));
        openScreen(27, bundle);
    }

    private void trackCartScreen() {
        try {
            JSONObject action = new JSONObject();
            action.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_cart));
            action.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            sessionManager.trackAnalytics(macros, action);
        } catch (Exception ex) {
            new CrashReportTask(getActivity(), ex,
                    AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CrashReporter.logToCrashlytics("CarPg-onPause");
        saveScrollState();
        fragmentVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.logToCrashlytics("CarPg-onResume");
        // A pending request to open the cart is consumed here, so it does not fire again.
        if (MainMenuTypeThree.hasPendingFeature && MainMenuTypeThree.pendingFeature.equalsIgnoreCase(getActivity().getResources()
                .getString(R.string.config_shop_cart))) {
            MainMenuTypeThree.pendingFeature = "";
        }
        isLoadingIntegrations = false;
        Logger.error("onResume", "onFragmentVisisble...1." + cartType + "..." + fragmentVisible);
        cartRequestPending = false;
        // cartType must be set before onResume, or equals throws. Only the "primary" cart
        // refreshes on resume.
        if (cartType.equals("primary")) {
            // reload the cart when the selected currency differs from the one saved earlier
            if (currencyChanged && !prefs.getString(getContext()
                    .getString(R.string.tag_earlier_selected_currency), "")
                    .equalsIgnoreCase(AppConfig.clientInfo.getSelectedCurrency().getCurrency_code())) {
                refreshCart(true);
            } else {
                refreshCart(false);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getResources().getString(R.string.cart_order_details));
        // Order details are requested through action 34 on every resume, whatever the cart type.
        openScreen(34, bundle);
    }

    private void displayOrderDetails() {
        CrashReporter.logToCrashlytics("CarPg-displayOrderDetails");
        // With no order detail rows, the total, price summary and checkout button are left as they
        // were.
        if (orderDetailsItems == null || orderDetailsItems.size() == 0) return;
        orderDetailsContainer = summaryView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        orderDetailsContainer.removeAllViews();
        // paymentAmount is rebuilt from zero on every call, so repeated calls do not accumulate.
        // Rows marked add are summed and the others subtracted. For example, subtotal 50 added,
        // discount 10 subtracted and shipping 5 added give 45.
        paymentAmount = 0;
        for (int i = 0; i < orderDetailsItems.size(); i++) {
            OrderDetailsItemModel item = orderDetailsItems.get(i);
            View orderDetailsLayout = inflater.inflate(R.layout.order_details_item, null);
            TextView orderDetailsItemName = orderDetailsLayout.findViewById(R.id.order_details_item_name_textview);
            TextView orderDetailsItemValue = orderDetailsLayout.findViewById(R.id.order_details_item_value_textview);
            String itemName = item.getName();
            float itemValue = item.getAmount();
            orderDetailsItemName.setText(itemName);
            /**
             * Condition to handle free shipping*/
            if (itemName.equalsIgnoreCase(getString(R.string.shipping_charges)) && itemValue == 0) {
                orderDetailsItemValue.setText(getString(R.string.label_free));
                orderDetailsItemValue.setTextColor(getResources().getColor(R.color.green));
            } else {
                // With remote config loaded, every row uses the "cart.subtotal" format key,
                // discount or not. Otherwise the plain amount formatter is used.
                if (AppConfig.RemoteConfig.loaded) {
                    if (itemName.equals(getString(R.string.discount))) {
                        orderDetailsItemValue.setText(sessionManager.formatPrice(String.valueOf(item.getAmount()), "cart.subtotal"));
                    } else {
                        orderDetailsItemValue.setText(sessionManager.formatPrice(String.valueOf(item.getAmount()), "cart.subtotal"));
                    }
                } else {
                    orderDetailsItemValue.setText(sessionManager.formatAmount(String.valueOf(item.getAmount())));
                }

            }

            if (item.isAdd()) {
                paymentAmount += item.getAmount();
            } else {
                paymentAmount -= item.getAmount();
            }

            orderDetailsContainer.addView(orderDetailsLayout);
        }
        ((TextView) summaryView.findViewById(R.id.txt_edit_total_value)).setText(sessionManager.formatPrice(String.valueOf(paymentAmount), "cart.total"));
        updatePriceSummary();
    }

    /**
     * true when an item in the cart has a selling plan
     */
    private boolean hasSubscriptionItems;
    PrefsStore loader = PrefsStore.getInstance();

    private void updatePriceSummary() {
        // The flag is reset before the scan, so removing the last subscription item lets the gift
        // card show again.
        hasSubscriptionItems = false;

        TextView txtview_item_count = rootView.findViewById(R.id.txtview_item_count),
                txtview_total = rootView.findViewById(R.id.txtview_total);
        int item_count = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            // The count sums quantities, not rows. For example, rows with quantity 3 and 1 show 4
            // items.
            item_count = item_count + cartItems.get(i).getQuantity();
            if (cartItems.get(i).getSelling_plan_id() != null
                    && !cartItems.get(i).getSelling_plan_id().isEmpty()) {
                hasSubscriptionItems = true;

            }
        }
        // Subscription items always hide the gift card and divider. Without them, the gift card
        // comes back only when the config enabled it. Otherwise its current visibility is kept.
        if (hasSubscriptionItems) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.GONE);
            }
            if (messageView != null) {
                messageView.setVisibility(View.GONE);
            }
        } else {
            if (isVisible) {
                if (giftCardLayout != null) {
                    giftCardLayout.setVisibility(View.VISIBLE);
                }
                if (messageView != null) {
                    messageView.setVisibility(View.VISIBLE);
                }
            }
        }

        txtview_item_count.setText(String.format(activity.getString(R.string.msg_items_count), String.valueOf(item_count)));
        txtview_total.setText(String.format(activity.getString(R.string.msg_total_tems_count), sessionManager.formatPrice(String.valueOf(paymentAmount), "cart.total")));
        // Checkout is wired and the order bar, price details and list are shown here, while the
        // empty-cart view is hidden. This step runs only through displayOrderDetails.
        checkoutButton.setOnClickListener(cartClickListener);
        checkoutButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.solid_style_background_color));
        rootView.findViewById(R.id.layout_item_rupees).setVisibility(View.VISIBLE);
        cartRecyclerView.setVisibility(View.VISIBLE);
        summaryView.findViewById(R.id.layout_price_details).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_place_order).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout).setVisibility(View.GONE);
    }

    /**
     * Method to pass features
     */
    public void openScreen(final int actionId, final Bundle bundle) {
        // When the fragment has no activity, the request is silently dropped.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessageTo(actionId, bundle, messenger);
        }
    }

    /**
     * function to handle the wishlist result message
     */
    private void handleWishlistMessage(Message data) {
        try {
            Bundle apibundle = data.getData();

            boolean requestStatus = apibundle.getBoolean("REQUEST_STATUS");

            if (requestStatus) {
                int id = apibundle.getInt("ID");
                // An ID other than -1 shows the remove message, and -1 shows the adding message.
                // Nothing is shown when the request failed.
                if (id != -1) {
                    showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                }
            }
        } catch (Exception ex) {
            new CrashReportTask(activity, ex,
                    ClientCredentials.appId, ClientCredentials.apiKey,
                    host.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Method to handle integration details coming from backend
     */
    private void handleIntegrationMessage(Message result) {
        try {
            Bundle apibundle = result.getData();
            boolean requestStatus = apibundle.getBoolean("REQUEST_STATUS");
            /**
             * Check if message carries an integration type
             */
            if (apibundle.containsKey(getString(R.string.type))) {
                String type = apibundle.getString(getString(R.string.type));
                // A null type makes the switch throw, and the empty catch below swallows it, as it
                // does any other failure in this handler.
                switch (type) {
                    /**
                     * Checking if the type is either Upsell, or Crosssell or Bought together or Related
                     */
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                        /**
                         * If message is related to integration details
                         */

                        IntegrationsModel object = (IntegrationsModel) apibundle.getSerializable(getString(R.string.integrations));
                        // The details object is the section view the request was made for. Its
                        // spinner is hidden for both success and failure.
                        View parentView = (View) object.getDetailsObject();
                        RelativeLayout progressRelativeLayout = parentView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                        progressRelativeLayout.setVisibility(View.GONE);
                        if (requestStatus) {
                            ArrayList<ProductModel> productModels = apibundle
                                    .getParcelableArrayList(
                                            getString(R.string.list));
                            RelativeLayout layout_recyclerviewDiscount
                                    = parentView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                            layout_recyclerviewDiscount.setVisibility(View.VISIBLE);
                            RecyclerView recyclerview_discount = parentView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            LinearLayoutManager mLayoutManager
                                    = new LinearLayoutManager(activity,
                                    LinearLayoutManager.HORIZONTAL, false);
                            recyclerview_discount.setLayoutManager(mLayoutManager);
                            recyclerview_discount.setHasFixedSize(true);
                            ProductGridAdapter productGridAdapter = new ProductGridAdapter(activity.getApplicationContext(), productModels, type, getString(R.string.tag_analytics_cart), cartJson, false);
                            boolean loadCurrentCurrency = true;
                            recyclerview_discount.setAdapter(productGridAdapter);
                            // The metafield fetch and the multi-currency fetch are exclusive. When
                            // metafield identifiers exist, only the first runs, and it sets
                            // loadCurrentCurrency to false. Either way the adapter is refreshed
                            // only on success.
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                cartDataBuilder.fetchMetafields(activity.getApplicationContext(), productModels, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object responseObject) {
                                        if (productGridAdapter != null) {
                                            productGridAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object responseObject) {

                                    }
                                });
                                loadCurrentCurrency = false;
                            }
                            if (loadCurrentCurrency && sessionManager.isMultiCurrencyEnabled()) {
                                cartDataBuilder.fetchMetafields(activity.getApplicationContext(), productModels, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object responseObject) {
                                        if (productGridAdapter != null) {
                                            productGridAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object responseObject) {

                                    }
                                });
                            }
                            // After a currency change the products are also reloaded, so their
                            // prices follow the new currency.
                            if (currencyChanged) {
                                loadProducts(productModels, productGridAdapter);
                            }
                        } else {
                            // A failed product section is removed from the footer layout.
                            footerIntegrationLayout.removeView(parentView);
                        }
                        break;
                    case "local_delivery":
                        if (requestStatus) {
                            populateFormIntegrations();
                        } else {
                            // A failed local delivery request is retried only when online.
                            // Offline, the bundle's message under the check-internet key is shown
                            // instead.
                            if (dataManager.isOnline()) {
                                populateFormIntegrations();
                            } else {
                                showCustomToast(
                                        apibundle.getString(
                                                getString(R.string.check_internet)));
                            }
                        }

                        break;
                    default:
                        break;

                }

            } else if (apibundle.containsKey(getString(R.string.message))) {
                showCustomToast(apibundle.getString(getString(R.string.message)));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores the saved scroll position of the cart list
     */
    private void restoreScrollState() {
        if (recyclerState != null) {
            // recyclerState is static, so the saved position survives recreation of the fragment
            // and is shared by every instance in the process.
            Parcelable parcelable = recyclerState.getParcelable("recycler_state");
            cartRecyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
        }
    }

    private void saveScrollState() {
        // A new bundle is written on every pause, so only the latest position is kept. The list
        // must have a layout manager by then.
        recyclerState = new Bundle();
        Parcelable parcelable = cartRecyclerView.getLayoutManager().onSaveInstanceState();
        recyclerState.putParcelable("recycler_state", parcelable);
    }
    boolean isVisible;
    private HashMap<String, String> orderAttributes = new HashMap<>();
    private AppActionListener appActionListener;



    private void handleCouponMessage(Message msg) {
        try {
            if(isAdded()){

                Bundle b = msg.getData();
                boolean requestStatus = b.getBoolean("REQUEST_STATUS");
                b.getBoolean("remove_coupon_code");
                if (b.containsKey("TAG")) {
                    String tag = b.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);

                        if (!requestStatus){
                            showCustomToast(b.getString(getString(R.string.message)));
                        }

                    } else if (tag.equalsIgnoreCase(getString(R.string.tag_details))) {

                    }
                }
            }else {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
            ensureSavedState();
        } catch (Exception e) {
            CrashReportTask task = new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            task.execute();
        }
    }



    // --------------> Login<--------------
    private void handleLoginMessage(Message msg) {
        try {
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");

            if (b.containsKey("TAG")) {
                String tag = b.getString("TAG");

                if (tag.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {

                    if (b.getBoolean(getString(R.string.is_user_loged_in))) {
                        boolean isConnected = dataManager.isNetworkAvailable();
                        if (isConnected) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            showCustomToast(getString(R.string.check_internet));
                        }

                    } else {

                        if (!MyApplication.getInstance().checkOtpLogin(requireActivity())){
                            Intent in = new Intent(activity, LoginActivity.class);
                            in.putExtra("payment_amount", paymentAmount);
                            in.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                            startActivityForResult(in, 303);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }

                    }
                }
            }
        } catch (Exception e) {
            CrashReportTask task = new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            task.execute();
        }
    }

    private void handleOrderDetailsMessage(Message msg) {

        if(isAdded()){

            try {
                Bundle b = msg.getData();
                boolean status = b.getBoolean("REQUEST_STATUS");

                cartRecyclerView.setVisibility(View.VISIBLE);

                if (status) {
                    if (b.containsKey(getString(R.string.cart_order_details))) {
                        status = b.getBoolean(getString(R.string.cart_order_details));
                        openProductList();
                    }
                }
            } catch (Exception e) {
                CrashReportTask task = new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
                task.execute();
            }
    }
    }



    // ----------------> Forms<---------------

    public void populateFormIntegrations() {
        integrationsContainer.removeAllViews();

        try {
            for (int i = 0; i < integrations.size(); i++) {
                final IntegrationsModel integration = integrations.get(i);

                View view = null;

                switch (integration.getType()) {
                    case "local_delivery":
                        view = buildLocalDeliveryView(integration);
                        break;

                    case "text":
                        TextView textView = new TextView(activity);
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lparams.setMargins((int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10), (int) getResources().getDimension(R.dimen.top_margin_10));
                        textView.setLayoutParams(lparams);
                        textView.setText(Html.fromHtml(integration.getLabel()));
                        int maxLine = (Integer) integration.getDetailsObject();
                        if (maxLine > 0){
                            applyExpandableText(textView,maxLine,getString(R.string.view_more),integration.getLabel(),maxLine);
                        }

                        view = textView;
                        break;

                    case "checkbox": {
                        view = inflater.inflate(R.layout.ui_checkbox, null);
                        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.ui_checkbox);
                        final TextView checkboxTextView = (TextView) view.findViewById(R.id.ui_checkbox_textView);
                        RelativeLayout layoutRelative = (RelativeLayout) view.findViewById(R.id.ui_checkbox_relative);

                        checkboxTextView.setText(Html.fromHtml(integration.getLabel()));
                        checkboxTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        if (!TextUtils.isEmpty(integration.getValue())) {
                            checkBox.setChecked(true);
                        }
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    if (!TextUtils.isEmpty(integration.getDefault_values())) {
                                        integration.setValue(integration.getDefault_values());
                                        orderAttributes.put(integration.getId(), integration.getDefault_values());
                                    } else {
                                        if (orderAttributes.containsKey(integration.getId())) {
                                            orderAttributes.remove(integration.getId());
                                        }
                                        integration.setValue("DO_NOT_TRACK");
                                    }
                                } else {
                                    if (orderAttributes.containsKey(integration.getId()))
                                        orderAttributes.remove(integration.getId());

                                    integration.setValue("");
                                }
                            }
                        });
                        checkboxTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean b = !checkBox.isChecked();
                                checkBox.setChecked(b);
                            }
                        });
                    }
                    break;

                    case "note": {
                        view = inflater.inflate(R.layout.ui_material_midtext, null);

                        TextInputLayout textInputLayout = view.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        final EditText text = (EditText) view.findViewById(R.id.ui_Material_midText_EditText);

                        text.setHint(integration.getLabel());
                        text.setText(integration.getValue());

                        text.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                if (!TextUtils.isEmpty(textInputLayout.getError())){
                                    textInputLayout.setErrorEnabled(false);
                                    textInputLayout.setError(null);
                                }
                                integration.setValue(charSequence.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        text.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {


                                if (text.hasFocus()) {
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                                        v.getParent().requestDisallowInterceptTouchEvent(false);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });

                        break;
                    }
                    default:
                        break;
                }

                if (view != null) {
                    view.setTag(integration);
                    integrationsContainer.addView(view);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }



    public void populateWebviewIntegrations() {

        try {
            if (fragmentVisible) return;
            if (aboveLineItemIntegrations == null || aboveLineItemIntegrations.size() <= 0) return;

            View view;

            belowTotalContainer.removeAllViews();
            aboveTotalContainer.removeAllViews();
            aboveLineItemIntegrationLayout.removeAllViews();
            fragmentVisible = true;

            for (int i = 0; i < aboveLineItemIntegrations.size(); i++) {
                final IntegrationsModel integration = aboveLineItemIntegrations.get(i);
                view =null;

                switch (integration.getType()) {

                    case "webview":
                        view = inflater.inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
                        final WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
                        progressBar.setVisibility(View.GONE);
                        webView.setWebViewClient(new WebViewClient());
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setDomStorageEnabled(true);

                        webView.addJavascriptInterface(new CartWebBridge(getContext()),"AndroidBridge");
                        String version = !TextUtils.isEmpty(integration.getVersion())?integration.getVersion():"";
                        String data="";
                        if (!TextUtils.isEmpty(integration.getIntegration_id())){
                            String ids = integration.getIntegration_id();
                            // cached page content, keyed by integration id and version
                            data = prefs.getString("cart_webviews"+ids+version,"");
                        }



                        if (TextUtils.isEmpty(data)) {
                            webView.loadUrl(integration.getValue());
                        } else {
                            webView.loadDataWithBaseURL(integration.getValue(), data, "text/html; charset=UTF-8", null, null);
                        }
                        ArrayList<ObserverModel> observerModelArrayList = integration.getObserverModelArrayList();
                        new JSONObject();

                        integration.setDetailsObject(view);

                        if (observerModelArrayList !=null && observerModelArrayList.size()>0){
                            if (!integrationsList.contains(integration)) {
                                integrationsList.add(integration);
                            }
                        }
                        if (cartWarnings!=null && cartWarnings.size()>0){
                            if(!TextUtils.isEmpty(integration.getIntegration_id()) && cartWarnings.contains(integration.getIntegration_id())){
                                checkoutButton.setVisibility(View.GONE);
                                completionStatus.put(integration.getIntegration_id(),false);
                            }
                        }
                        webView.setWebViewClient(new WebViewClient(){
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return false;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                webView.setVisibility(View.VISIBLE);
                                dispatchEvent("onload");
                                if (cartWarnings!=null && cartWarnings.size()>0) {
                                    if(!TextUtils.isEmpty(integration.getIntegration_id()) && cartWarnings.contains(integration.getIntegration_id())){
                                        completionStatus.put(integration.getIntegration_id(),true);
                                        updateLoadingState();
                                    }
                                }

                            }
                        });

                        webView.setWebChromeClient(new WebChromeClient());

                        break;
                }


                if (view != null) {
                    if (integration.getPosition().equalsIgnoreCase("above_total_view")) {
                        view.setTag(integration);
                        aboveTotalContainer.setVisibility(View.VISIBLE);
                        aboveTotalContainer.addView(view);
                    }else if(integration.getPosition().equalsIgnoreCase("above_line_items")){
                        view.setTag(integration);

                        aboveLineItemIntegrationLayout.setVisibility(View.VISIBLE);
                        aboveLineItemIntegrationLayout.addView(view);
                    }else {
                        view.setTag(integration);
                        belowTotalContainer.setVisibility(View.VISIBLE);
                        belowTotalContainer.addView(view);
                    }

                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }


    private void loadProducts(ArrayList<ProductModel> arrayList, ProductGridAdapter productGridAdapter) {


        cartDataBuilder.fetchVariantPrices(activity.getApplicationContext(), arrayList, "", null, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if (productGridAdapter != null) {
                    productGridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object result) {

            }
        });
    }
    private TipManager tipManager;

    PrefsStore prefsStore;
    private boolean addedFromScript;

    // Builds footer integration views from cart integrations and stored data.
    public void renderIntegrations() {
        footerIntegrationLayout.removeAllViews();
        String productcSV = "";
        if (cartItems != null && cartItems.size() > 0) {
            for (int i = 0; i < cartItems.size(); i++) {
                if (!TextUtils.isEmpty(productcSV)) {
                    productcSV = productcSV + ",";
                }
                productcSV = productcSV + cartItems.get(i).getProduct().getProduct_id();
            }
        }
        if (!TextUtils.isEmpty(productcSV)) {
            int index = 0;
            try {
                for (index = 0; index < integrations2.size(); index++) {
                    IntegrationsModel integrationsModel = integrations2.get(index);
                    String type = integrationsModel.getType();
                    View vg = null;
                    switch (type) {
                        case "hooks":
                            sendIntegrationEvent(integrationsModel);
                            break;
                        case "webview":
                            vg = inflater.inflate(R.layout.webview_integrations, null);
                            DotProgressBar progressBar = vg.findViewById(R.id.webview_1_progressBar);
                            WebView webview = vg.findViewById(R.id.webview_1_webview);
                            progressBar.setVisibility(View.GONE);
                            webview.setVisibility(View.VISIBLE);
                            webview.setWebViewClient(new WebViewClient());
                            WebSettings websettings = webview.getSettings();
                            websettings.setJavaScriptEnabled(true);
                            websettings.setDomStorageEnabled(true);
                            CartWebBridge appObj = new CartWebBridge(getContext());
                            webview.addJavascriptInterface(appObj, "AndroidBridge");
                            ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                            webview.loadUrl(integrationsModel.getValue());
                            integrationsModel.setDetailsObject(vg);
                            if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                if (!integrationsList.contains(integrationsModel)) {
                                    integrationsList.add(integrationsModel);
                                }
                            }
                            if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                if (cartWarnings.contains(integrationsModel.getIntegration_id())) {
                                    checkoutButton.setVisibility(View.GONE);
                                    completionStatus.put(integrationsModel.getIntegration_id(), false);
                                }
                            }
                            webview.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    dispatchEvent("onload");
                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (cartWarnings.contains(integrationsModel.getIntegration_id())) {
                                            completionStatus.put(integrationsModel.getIntegration_id(), true);
                                            updateLoadingState();
                                        }
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                                }
                            });

                            break;
                        case "nosto":
                            vg = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView label = vg.findViewById(R.id.horizontal_scroll_products_textView);
                            label.setText(integrationsModel.getLabel());
                            RelativeLayout nostoHeaderRelativeLayout = (RelativeLayout) vg.findViewById(R.id.horizontal_scroll_products_header_relativeLayout);
                            ImageView nostoProductView = vg.findViewById(R.id.horizontal_scroll_products_imageView);
                            integrationsModel.setDetailsObject(vg);
                            String productId = "";
                            if (cartItems.size() > 0) {
                                productId = cartItems.get(0).getProduct().getProduct_id();
                            }
                            RelatedProducts pf = new RelatedProducts(activity.getApplicationContext(), new Bundle(), "", productId, integrationsModel.getExtra_details(), integrationsModel.getValue());
                            View rootView = vg;
                            String itemType = type;
                            pf.fetchRelated().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                                @Override
                                public void onError(Throwable e) {
                                    if (isAdded()) {
                                        RelativeLayout progressBarRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        progressBarRelativeLayout.setVisibility(View.GONE);
                                        footerIntegrationLayout.removeView(rootView);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object t) {

                                    onProducts((ArrayList<ProductModel>) t);
                                }

                                public void onProducts(ArrayList<ProductModel> productArrayList) {
                                    if (isAdded()) {
                                        View rootView = (View) integrationsModel.getDetailsObject();
                                        RelativeLayout progressBarRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                                        progressBarRelativeLayout.setVisibility(View.GONE);
                                        if (productArrayList != null && productArrayList.size() > 0) {
                                            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                                            relativeLayout.setVisibility(View.VISIBLE);
                                            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.setHasFixedSize(true);
                                            ProductGridAdapter productAdapter = new ProductGridAdapter(activity.getApplicationContext(), productArrayList, itemType, getString(R.string.tag_analytics_pdp), cartJson, false);
                                            recyclerView.setAdapter(productAdapter);
                                            boolean shouldHandleProductLoad = true;
                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                shouldHandleProductLoad = false;
                                                cartDataBuilder.fetchMetafields(activity.getApplicationContext(), productArrayList, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object value) {
                                                        if (productAdapter != null) {
                                                            productAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object value) {

                                                    }
                                                });
                                            }
                                            if (shouldHandleProductLoad && sessionManager.shouldLoadProductData()) {
                                                cartDataBuilder.fetchMetafields(activity.getApplicationContext(), productArrayList, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object value) {
                                                        if (productAdapter != null) {
                                                            productAdapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object value) {

                                                    }
                                                });
                                            }
                                            if (currencyChanged) {
                                                loadProducts(productArrayList, productAdapter);
                                            }
                                        } else {
                                            progressBarRelativeLayout.setVisibility(View.GONE);
                                            footerIntegrationLayout.removeView(rootView);
                                        }
                                    }
                                }
                            });
                            break;
                        case "Upsell":
                        case "CrossSell":
                        case "BoughtTogether":
                        case "Related":
                            vg = inflater.inflate(R.layout.horizontal_scroll_products_view, null);
                            TextView textView = vg.findViewById(R.id.horizontal_scroll_products_textView);
                            textView.setText(integrationsModel.getLabel());
                            if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                                boolean shouldCheckForCampaignsOnLimespot = true;
                                long currentTime = System.currentTimeMillis();
                                long expireTime = prefs.getLong("LIMESPOTEXPIRE_DATE", 0);
                                if (!TextUtils.isEmpty(AppConfig.PersonalizerSettings.clientId)) {
                                    if (currentTime < expireTime) {
                                        shouldCheckForCampaignsOnLimespot = false;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("TAG", "LIMESPOT");
                                        bundle.putString(getString(R.string.type), integrationsModel.getType());
                                        bundle.putString("ID", productcSV);
                                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_cart));
                                        bundle.putSerializable(getResources().getString(R.string.integrations), integrationsModel);
                                        integrationsModel.setDetailsObject(vg);
                                        openScreen(59, bundle);
                                    }
                                }

                                if (shouldCheckForCampaignsOnLimespot) {
                                    if (!AppConfig.PersonalizerSettings.trackingEnabled) {
                                        AppConfig.PersonalizerSettings.trackingEnabled = true;
                                        UserAuthenticator userAuthenticator = new UserAuthenticator(getContext());
                                        userAuthenticator.authenticate()
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.newThread())
                                                .subscribe(new Observer() {
                                                    @Override
                                                    public void onNext(Object t) {
                                                        onLimespotResult((Bundle) t);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        AppConfig.PersonalizerSettings.trackingEnabled = false;
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }

                                                    @Override
                                                    public void onSubscribe(Disposable d) {

                                                    }

                                                    public void onLimespotResult(Bundle intent) {
                                                        AppConfig.PersonalizerSettings.trackingEnabled = false;
                                                        Intent intent2 = new Intent("limespot_apicall_broadcast");
                                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent2);
                                                    }
                                                });
                                    }
                                }
                            }

                            break;
                    }

                    if (vg != null) {
                        vg.setTag(integrationsModel);

                        footerIntegrationLayout.addView(vg);
                    }
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }

    // Posts the cart to an integration hook and stores the checkout behaviour it returns.
    private void sendIntegrationEvent(IntegrationsModel integrationsModel) {
        try {
            JSONObject json = cartDataBuilder.buildRequestParams(activity.getApplicationContext(), (AddressModel) null);
            try {
                json.put("screen", "cart");
                json.put("event", integrationsModel.getEvent());
                json.put("is_webview", addedFromScript);
                json.put("cart", cartDataBuilder.buildCartJson(activity.getApplicationContext(), cartItems, integrations, orderAttributes));
            } catch (Exception ex) {
            }
            if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                if (cartWarnings.contains(integrationsModel.getIntegration_id())) {
                    checkoutButton.setVisibility(View.GONE);
                    completionStatus.put(integrationsModel.getIntegration_id(), false);
                }
            }
            if (!TextUtils.isEmpty(integrationsModel.getEvent())) {
                if (integrationsModel.getEvent().equalsIgnoreCase("onload") && integrationsModel.getId().equals("POST")) {
                    new ActionRequest(integrationsModel.getValue(), json).execute()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onError(Throwable e) {
                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (cartWarnings.contains(integrationsModel.getIntegration_id()) && !integrationsModel.isRequired()) {
                                            checkoutButton.setVisibility(View.VISIBLE);
                                        } else if (!dataManager.isConnected()) {
                                            showMessage(getString(R.string.check_internet));
                                        }
                                    }
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                        integrationsList.remove(integrationsModel);
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object t) {
                                    handleResponse((JSONObject) t);
                                }

                                public void handleResponse(JSONObject obj) {
                                    boolean hasHooks = false;
                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                                        if (cartWarnings.contains(integrationsModel.getIntegration_id())) {
                                            completionStatus.put(integrationsModel.getIntegration_id(), true);
                                            updateLoadingState();
                                        }
                                    }
                                    try {
                                        JSONArray jsonArray = obj.getJSONArray("actions");
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            JSONObject actionObj = jsonArray.getJSONObject(0);
                                            String key = actionObj.getString("call");
                                            if (key.equalsIgnoreCase("setCheckoutBehaviourWithAddress")) {
                                                JSONObject params = actionObj.getJSONObject("params");
                                                String url = params.getString("url");
                                                if (params != null && !TextUtils.isEmpty(url)) {
                                                    hasHooks = true;
                                                    checkoutHooks.put(key, params.toString());
                                                    ArrayList<ObserverModel> observerModelArrayList = integrationsModel.getObserverModelArrayList();
                                                    if (observerModelArrayList != null && observerModelArrayList.size() > 0) {
                                                        integrationsList.add(integrationsModel);
                                                    }
                                                }
                                            }
                                        }
                                        if (!hasHooks) {
                                            if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                checkoutHooks.remove("setCheckoutBehaviourWithAddress");
                                                integrationsList.remove(integrationsModel);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (Exception ex) {

        }
    }
    private Bundle savedBundle;
    private boolean isInForeground;
    BroadcastReceiver broadcastReceiver;
    private View buildLocalDeliveryView(IntegrationsModel integrationsModel) {
        View view = inflater.inflate(R.layout.cart_local_delivery,null);
        CartLocalDeliveryModel details = ((CartLocalDeliveryModel) integrationsModel.getDetailsObject());
        final EditText ui_date_btn = view.findViewById(R.id.ui_datepicker_btn);
        final EditText ui_time_btn = view.findViewById(R.id.ui_timepicker_btn);
        TextInputLayout ui_date_text_input = view.findViewById(R.id.ui_datepicker_textinput);
        TextInputLayout ui_time_text_input = view.findViewById(R.id.ui_timePicker_textinput);
        DotProgressBar ui_time_progress_bar = view.findViewById(R.id.ui_timepicker_btn_progress);
        final String  displayDate = details.getSelected_display_date();
        if (!TextUtils.isEmpty(displayDate)) {
            ui_date_btn.setText(displayDate);
        }
        ui_date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // A stored "yyyy/M/d" date opens the picker on that day. If it is not three
                // numbers or will not parse, the picker opens on today.
                if(!TextUtils.isEmpty(displayDate)) {
                    try {
                        String[] dateArray = displayDate.split("/");
                        if (dateArray.length == 3) {
                            year  = Integer.parseInt(dateArray[0]);
                            // The stored month counts from 1 but Calendar counts from 0, so
                            // "2024/3/5" opens on month index 2.
                            month = (Integer.parseInt(dateArray[1]) - 1);
                            day   = Integer.parseInt(dateArray[2]);
                        }
                    } catch (Exception ex) {

                    }
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedyear, int selectedmonth,int selectedday) {

                        Calendar cal = new GregorianCalendar(new Locale("en"));
                        cal.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
                        final String month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(cal.getTime()).toString();

                        // The display date uses a 1-based month with no zero padding, for example
                        // "2024/3/5". This is the same format the opening click parses back.
                        final String displayIntegrationDate = selectedyear +"/"+(selectedmonth + 1) + "/" + selectedday;
                        // Picking the date that is already stored changes nothing. The chosen time
                        // slot and order attribute are then kept.
                        if(TextUtils.isEmpty(details.getSelected_display_date()) || !(details.getSelected_display_date().equals(displayIntegrationDate))) {
                            // Builds a text such as "Tue Mar 5 2024 " with a trailing space. The
                            // chosen time is later appended after it with " between ".
                            String formatted_date = new SimpleDateFormat("EEE", Locale.ENGLISH).format(cal.getTime()) + " " + month + " " + selectedday + " " + selectedyear + " ";
                            ui_date_btn.setText(displayIntegrationDate);
                            details.setSelected_date(formatted_date);
                            details.setSelected_display_date(displayIntegrationDate);
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG",getString(R.string.cart));
                            bundle.putString(getString(R.string.type),"local_delivery");
                            bundle.putSerializable("local_delivery",integrationsModel);
                            // Screen 59 gets the delivery integration, which presumably fetches
                            // time slots for the new date. Until then the time field stays
                            // disabled and shows the progress bar.
                            openScreen(59, bundle);
                            ui_time_progress_bar.setVisibility(View.VISIBLE);
                            ui_time_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            ui_time_btn.setText(getString(R.string.select_time_text));
                            ui_time_btn.setEnabled(false);
                            // A new date makes the old time slot invalid. The time, the order
                            // attribute and the integration value are cleared so a stale slot is
                            // never submitted.
                            details.setSelected_time("");
                            if(orderAttributes.containsKey(integrationsModel.getId())) {
                                orderAttributes.remove(integrationsModel.getId());
                            }
                            integrationsModel.setValue("");
                            ArrayList<String> timeList = details.getTimeListArrayList();
                            // The same list object is captured by the time click handler, so
                            // clearing it here also empties what that dialog offers.
                            if (timeList!=null && timeList.size() >0) {
                                timeList.clear();
                            }

                        }
                    }
                }, year, month, day);
                // The minimum date sits one second before now, so today can still be picked while
                // past days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000); //  1000 = 1sec
                datePickerDialog.show();
            }
        });

        if(!TextUtils.isEmpty(details.getSelected_time())){
            ui_time_btn.setText(details.getSelected_time());
        }

        // This reference is shared with the date handler above and read again each time the time
        // button is clicked.
        final ArrayList<String> timeList = details.getTimeListArrayList();

        if(timeList!=null && timeList.size()>0) {
            ui_time_btn.setEnabled(true);
        }
        else{
            ui_time_btn.setEnabled(false);
        }

        ui_time_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index of -1 opens the single-choice list with no row selected. That happens
                // when no time is stored or the stored time is no longer offered.
                int index = -1;
                if (!TextUtils.isEmpty(details.getSelected_time())) {
                    for (int i = 0; i < timeList.size(); i++) {
                        if (details.getSelected_time().equals(timeList.get(i))) {
                            index = i;
                            break;
                        }
                    }
                }
                CharSequence[] cs = timeList.toArray(new CharSequence[timeList.size()]);

                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setSingleChoiceItems(cs, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The slot text is changed from "to" to "and", so "9 to 11" becomes "9 and
                        // 11". Together with the stored date this reads "... between 9 and 11".
                        // Because of this change the stored time never matches the raw list entry
                        // when the dialog reopens.
                        final String time = timeList.get(which).replace("to", "and");

                        if (TextUtils.isEmpty(details.getSelected_time()) || !(time.equals(details.getSelected_time()))) {
                            ui_time_btn.setText(time);
                            details.setSelected_time(time);
                            integrationsModel.setValue(details.getSelected_date() + " between " + time);
                            // The order attribute is keyed by the integration id and holds the
                            // same text as the integration value.
                            orderAttributes.put(integrationsModel.getId(), details.getSelected_date() + " between " + time);
                            // A set time clears any earlier validation error on the time field and
                            // resets its text colour to black.
                            if(!TextUtils.isEmpty(ui_time_text_input.getError())) {
                                ui_time_text_input.setErrorEnabled(false);
                                ui_time_text_input.setError(null);
                                ui_time_btn.setTextColor(ContextCompat.getColor(activity, R.color.black));
                            }
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        return view;
    }
    /**
     * Shortens the text to linedShow lines and adds an action link. A linedShow of 0 keeps one
     * line. A linedShow of -1 shows the full text plus the action.
     */
    public void applyExpandableText(final TextView textView, final int linedShow, final String actionText, final String showingText,final int collapsedView){
        // The first call stores the untruncated text in the tag, and later calls leave that tag as
        // it is.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself on the first layout pass, so the truncation runs
                // once for each call and does not loop when setText causes a new layout.
                obs.removeGlobalOnLayoutListener(this);
                if (linedShow == 0) {
                    String text ="";
                    int lineEnd = textView.getLayout().getLineEnd(0);
                    // Cuts the text so that the action label fits at the end of the line. This
                    // assumes the line is longer than the label, otherwise the end index comes out
                    // negative.
                    text = textView.getText().subSequence(0, lineEnd - actionText.length()+1) + " " +actionText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, linedShow, actionText,
                                    showingText,collapsedView), TextView.BufferType.SPANNABLE);
                }else if (linedShow > 0 && textView.getLineCount() > linedShow) {
                    String text ="";
                    int lineEnd = textView.getLayout().getLineEnd(linedShow-1);
                    text = textView.getText().subSequence(0, lineEnd - actionText.length()+1) + " " +actionText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                    addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, linedShow, actionText,
                            showingText,collapsedView), TextView.BufferType.SPANNABLE);
                } else if (linedShow > 0 && textView.getLineCount() <= linedShow) {
                    textView.setText(showingText);
                } else {
                    String text = showingText + " " + actionText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    textView.setText(
                            addViewMoreSpan(Html.fromHtml(textView.getText().toString()), textView, linedShow, actionText,
                                    showingText,collapsedView), TextView.BufferType.SPANNABLE);
                }
            }
        });
    }
    /**
     * Makes the first place where toDisplay appears clickable. If the label is not in the text,
     * the text is returned without a link.
     */
    private SpannableStringBuilder addViewMoreSpan(Spanned spanString, final TextView tv, final int dataLength,
                                                   String toDisplay, final String originalText,final int collapsedView) {
        final String showingText = spanString.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanString);
        if (!showingText.contains(toDisplay)) {
            return ssb;
        }
        ssb.setSpan(new ClickableSpan() {
                        @Override public void onClick(View tv1) {
                            tv.setLayoutParams(tv.getLayoutParams());
                            tv.invalidate();
                            // A click toggles the state. An expanded view (-1) collapses back to
                            // collapsedView lines, and a collapsed view expands with a "view less"
                            // link.
                            if (dataLength != -1) {
                                applyExpandableText(tv, -1, getString(R.string.view_less), originalText,collapsedView);
                            } else {
                                applyExpandableText(tv, collapsedView, getString(R.string.view_more), originalText,collapsedView);
                            }
                        }
                    }, showingText.indexOf(toDisplay), showingText.indexOf(toDisplay) + toDisplay.length(),
                0);
        return ssb;
    }
    private void refreshCartAdapter(Bundle b)
    {
        CrashReporter.logToCrashlytics("CarPg-handleProductOutOfStock");
        try {
            // The adapter is only rebuilt for a successful response tagged as a list response. The
            // state is saved first so that fromPlaceOrder is kept across recreation.
            if (b.getBoolean("REQUEST_STATUS") && b.containsKey("TAG")) {
                if (b.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
                    fromPlaceOrder = true;
                    saveCartState();
                    cartAdapter = new CartAdapter(fromPlaceOrder);
                    cartRecyclerView.setAdapter(cartAdapter);
                }
            }
        }catch (Exception ex){
            new CrashReportTask(getActivity(),ex, ClientCredentials.appId, ClientCredentials.apiKey,getClass().getSimpleName()).execute();
        }
    }


    private void onCartValidated(Message msg)
    {
        try {
            SharedPreferences sharedPreferencesForCart =  activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            boolean isWebCheckout = sharedPreferencesForCart.getBoolean(getActivity().getString(R.string.tag_isWebCheckout),false);
            // On web checkout the validation message is never read. The flow goes either to login,
            // when an account is required and nobody is signed in, or straight to starting
            // checkout.
            if(isWebCheckout)
            {
                if((utility.getCustomerAccountSettings() != null) &&
                        utility.getCustomerAccountSettings().equalsIgnoreCase(activity.getString(R.string.required))
                        && (SDKUtility.getCustomer()==null)) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra("payment_amount", paymentAmount);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", checkoutHooks);
                    }
                    if(orderAttributes.size() != 0) {
                        intent.putExtra("order_attributes",orderAttributes);
                    }
                    if(integrations!=null && integrations.size()>0) {
                        intent.putExtra(getString(R.string.integrations),integrations);
                    }
                    intent.putExtra("is_guest_login", false);
                    // Request code 304 marks a return from the login that web checkout requires.
                    startActivityForResult(intent, 304);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    return;
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                    cartId = sdkUtility.getCart().checkoutUrl;
                    startCheckout();
                    return;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            Bundle b = msg.getData();
            final boolean requestStatus = b.getBoolean("REQUEST_STATUS");
            // The message needs a "TAG" entry, since a missing one fails here and ends up in the
            // crash report below.
            if (b.getString("TAG").equalsIgnoreCase(getString(R.string.validate))) {
                if (requestStatus) {
                    cartValidState = b.getString(getString(R.string.cartValid));

                    if (cartValidState.equalsIgnoreCase("true")) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);

                        // A cart without subscription items leaves cartId empty and opens screen
                        // 16. Subscription carts keep the cart URL and go through checkout or
                        // login.
                        if (!hasSubscriptionItems) {
                            cartId = "";
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            openScreen(16, bundle);
                            return;
                        } else {
                            cartId = sdkUtility.getCart().checkoutUrl;
                            if (utility.IsUserLoggedIn() && (SDKUtility.getCustomer()!=null)) {
                                checkout(true);
                                return;
                            } else {
                                // Login opens only when the OTP login check returns false.
                                // Otherwise nothing more is done here.
                                if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                        intent.putExtra("hooks", checkoutHooks);
                                    }
                                    if(orderAttributes.size() != 0) {
                                        intent.putExtra("order_attributes",orderAttributes);
                                    }
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    intent.putExtra(getString(R.string.tag_is_subscription_checkout), true);
                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                    // Request code 201 marks a return from the subscription
                                    // checkout login.
                                    startActivityForResult(intent, 201);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            }
                        }
                    } else {
                        if (b.containsKey(getString(R.string.message))) {
                            showRetryPopup(b.getString(getString(R.string.message)));
                        }
                        return;
                    }
                } else {
                    // A failed validation while integrations are still loading refreshes the
                    // screen instead of showing the retry popup.
                    if (!isLoadingIntegrations) {
                        if (b.containsKey(getString(R.string.message))) {
                            showRetryPopup(b.getString(getString(R.string.message)));
                        }
                    } else {
                        onFragmentVisible(true);
                    }
                }
            }
        }catch (Exception ex){
            new CrashReportTask(getActivity(),ex, ClientCredentials.appId, ClientCredentials.apiKey,getClass().getSimpleName()).execute();
        }
    }
    private void startCheckout(){
        // The checkout is prefilled only for a signed-in customer with a default address or an
        // existing checkout. All other cases go through submitOrder(false).
        if(SDKUtility.getCustomer()!=null && (SDKUtility.getCustomer().defaultAddress != null || sdkUtility.getCheckoutNew()!=null)){
            // Subscription carts drop any existing checkout and go straight to checkout, skipping
            // both the updater and createCheckout.
            if(hasSubscriptionItems) {
                if(sdkUtility.getCheckoutNew()!=null) {
                    sdkUtility.clearCheckOut();
                }
                checkout(false);
                return;
            }
            CheckoutUpdater checkoutUpdater = new CheckoutUpdater();
            checkoutUpdater.start(sdkUtility, activity, integrations, orderAttributes
                    , SDKUtility.getCustomer().defaultAddress, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object result) {
                            checkout(false);
                        }

                        @Override
                        public void onTaskFailed(Object object) {
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            submitOrder(true);
                        } // end of on task failed
                    });
        }
        else {
            if(hasSubscriptionItems) {
                if(sdkUtility.getCheckoutNew()!=null) {
                    sdkUtility.clearCheckOut();
                }
                checkout(false);
                return;
            }
            submitOrder(false);
        }
    }
    private void submitOrder(boolean activateCartId){
        CheckoutTask2 checkoutTask = new CheckoutTask2(-1, null, activity.getApplicationContext(), integrations,
                orderAttributes,"", new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                checkout(false);
            }
            @Override
            public void onTaskFailed(Object object) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                showMessage(object.toString());
            }
        });
        checkoutTask.createCheckout();
    }
    private void openPaymentPage(boolean isWebCheckout){
        try {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
            paymentOptionsModel.setName("Other");
            paymentOptionsModel.setId("other");
            // The "Other" payment option is saved only for native checkout, keyed by the current
            // checkout id.
            if(!isWebCheckout && (sdkUtility.getCheckoutNew()!=null)) {
                AppConfig.isConfigured = false;
                sessionManager.savePaymentOption(sdkUtility.getCheckoutNew().checkoutId,paymentOptionsModel);
            }
            JSONObject featureObject = new JSONObject();
            featureObject.put("feature_name", getString(R.string.title_checkout));
            featureObject.put("container_id", "1");
            JSONObject customobject = new JSONObject();
            customobject.put("webview_url", sdkUtility.getCart().checkoutUrl);
            // The cart URL is only passed to the container for web or subscription checkout.
            if(isWebCheckout || hasSubscriptionItems) {
                featureObject.put("elements_json", customobject);
            }
            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
            intent.putExtra("feature_details", featureObject.toString());
            intent.putExtra("payment_amount", paymentAmount);
            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_payment_model),paymentOptionsModel);
            intent.putExtra(getString(R.string.tag_is_from_buy_now), false);
            // Request code 301 marks a return from the payment page.
            startActivityForResult(intent,301);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            saveCartState();
            // This makes sure a bundle exists even after a failure inside saveCartState.
            ensureSavedState();
        }catch (Exception ex){
            new CrashReportTask(getActivity(),ex, ClientCredentials.appId, ClientCredentials.apiKey,getClass().getSimpleName()).execute();
        }
    }
    private void saveCartState() {
        if (savedBundle == null) {
            savedBundle = new Bundle();
        }
        savedBundle.putBoolean("isFromPlaceOrder", fromPlaceOrder);
        savedBundle.putSerializable("Synclist", cartItems);
    }
    private void ensureSavedState() {
        try {
            if (savedBundle==null)
                savedBundle = new Bundle();
        }catch (Exception ex){
            new CrashReportTask(getActivity(),ex, ClientCredentials.appId,
                    ClientCredentials.apiKey,getClass().getSimpleName()).execute();
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null value here, on first creation, is turned into a new bundle the next time the
        // state is saved.
        savedBundle = savedInstanceState;
    }
    @Override
    public void onStop() {
        super.onStop();
        isInForeground = false;
    }
    private boolean hasOutOfStockItems()
    {
        try {
            CrashReporter.logToCrashlytics("CarPg-checkForOutOfStockItems");
            hasLimitedStock = false;
            // Returns true at the first item that cannot be bought. hasLimitedStock only records,
            // without stopping, that some quantity is above the stock.
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem originalItem = cartItems.get(i);
                Variant variant = utility.getVariantByVariantId(originalItem.getVariant_id(), originalItem.getProduct().getVariantList());
                if (!originalItem.isAvailableForSale()) {
                    return true;
                }
                // An available quantity of -1 means the stock is not tracked, so those items are
                // never marked as limited.
                if(( originalItem.getAvailQuantity() != -1) && originalItem.getAvailQuantity() < originalItem.getQuantity()
                        && !hasLimitedStock) {
                    hasLimitedStock = true;
                }
                // The rules run in order, and each later one overrides the earlier ones. A known
                // positive stock clears the flag, a stock of 0 sets it, and a subscription-only
                // item with no selling plan is always out of stock.
                boolean outOfStock = !(originalItem.getAvailQuantity() == -1);
                if(!variant.isQuantityCheck()){
                    outOfStock = false;
                }
                // While the screen is in the foreground, any variant that has quantity checking
                // counts as out of stock at this step.
                if(isInForeground){
                    if(variant.isQuantityCheck()){
                        outOfStock = true;
                    }
                }
                if (originalItem.getAvailQuantity() == 0)
                    outOfStock = true;
                else if (originalItem.getAvailQuantity() > 0)
                    outOfStock = false;

                // a subscription-only item without a selling plan counts as unavailable
                if (TextUtils.isEmpty(originalItem.getSelling_plan_id()) && originalItem.getSubscriptionOnly().equals("1")) {
                    outOfStock = true;
                }

                if (outOfStock)
                    return true;
            }
        }catch (Exception ex) {
            new CrashReportTask(getActivity(), ex, ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
        return false;
    }
  private boolean itemsEditable;
  private int selectedPosition = -1;
  private int cartItemCount = 0;
  private ItemClickListener itemClickListener = null;
  float subtotalAmount;
  float discountAmount;
  TextView titleTextView;
  boolean viewCreated;
  boolean dataLoaded;

  /** Handles the result of cart messages (add, update, delete, list and add all). */
  private void handleCartMessage(Message msg) {
    try {
      // getString and getResources need an attached fragment. When it is detached, the handler
      // only clears the pending flag and hides the loader so a later request can still go out.
      if (isAdded()) {
        Bundle b_s = msg.getData();
        boolean status = b_s.getBoolean("REQUEST_STATUS");

        if (b_s.containsKey("TAG")) {
          String tag = b_s.getString("TAG");
          if (tag.equalsIgnoreCase(getString(R.string.add))) {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (status) {
              this.updateCartView();
              openProductList();
              updateDiscountView();
              // A reply without "FROM" counts as a user action. Only "FROM_CODE" suppresses the
              // cart_update event, which keeps changes made by code from being reported as user
              // edits.
              String from = "FROM_USER_ACTION";
              if (b_s.containsKey("FROM"))
                from = b_s.getString("FROM");

              if (!from.equals("FROM_CODE")) {
                dispatchEvent("cart_update");
              }

              // The "added" and "no quantity" messages appear only when the screen was opened with
              // a product_id argument. Plain cart refreshes stay silent.
              if (getArguments() != null && getArguments().containsKey("product_id")) {
                showMessage(getString(R.string.added_to_your_bag));
              }
            } else {
              if (getArguments() != null && getArguments().containsKey("product_id")) {
                showMessage(getString(R.string.no_quantity));
              }
            }
          } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (status) {

              // This branch needs cartItems to be non-null. Unlike the delete branch, it does not
              // check for null.
              if(cartItems.size()==0){
                showEmptyCartView();
              }else {
                this.updateCartView();
              }

              if (b_s.containsKey(getString(R.string.tag_update))) {
                String msg2 = getResources().getString(R.string.product_update_to_cart);
                String from = "FROM_USER_ACTION";
                if (b_s.containsKey("FROM"))
                  from = b_s.getString("FROM");

                if (!from.equals("FROM_CODE")) {
                  dispatchEvent("cart_update");
                }
                // The counter is never reset in this class, so the update message shows only after
                // the first successful update that carries the update key. Later updates are
                // silent.
                cartItemCount++;
                if (cartItemCount == 1)
                  showMessage(msg2);
              }
              openProductList();
              try {
                // Bundle.getBoolean without a default returns false when the key is absent, so
                // discount UI is refreshed only on an explicit request.
                if (b_s.getBoolean("update_cart_discount_ui")) {
                  updateDiscountView();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }

            } else {
              if (b_s.containsKey(getString(R.string.tag_update))) {
                showMessage(b_s.getString(getString(R.string.tag_update)));
              }
            }
          } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
            if (status) {
              if (cartItems != null && cartItems.size() == 0) {
                // The adapter is handed the empty list before the empty view is shown, so no stale
                // rows stay bound.
                cartAdapter.setItems(cartItems, itemsEditable);
                showEmptyCartView();
              } else {
                this.updateCartView();
              }
              openProductList();
              try {
                if (b_s.getBoolean("update_cart_discount_ui", false)) {
                  updateDiscountView();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              if (b_s.containsKey(getString(R.string.delete))) {
                showMessage(b_s.getString(getString(R.string.delete)));
              }
              // Deletes always dispatch cart_update, whatever "FROM" holds. The local broadcast
              // lets other screens react, and the toolbar is rebuilt so its cart state matches.
              dispatchEvent("cart_update");
              Intent intent = new Intent("cart_update_broadcast");
              LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
              host.setupToolbar();
            } else {
              if (b_s.containsKey(getString(R.string.delete))) {
                showMessage(b_s.getString(getString(R.string.delete)));
              }
            }
            // The loader is hidden after a delete on both success and failure.
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            openProductList();
          } else if (tag.equalsIgnoreCase(getString(R.string.list))) {
            // Only a list reply, or a reply arriving while detached, clears the pending flag.
            // Until then onFragmentVisible sends no new list request.
            cartRequestPending = false;
            // On the "zepo" platform the adapter is not rebuilt from this reply.
            if (!AppConfig.clientInfo.getPlatform().equalsIgnoreCase("zepo")) {
              refreshCartAdapter(b_s);
            }
            openProductList();
            try {
              if (b_s.getBoolean("update_cart_discount_ui")) {
                // refreshCartState runs only when a cart object exists, even if the discount UI
                // update was requested.
                if (Cart.getInstance()!=null)
                refreshCartState();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            // With items present, the loader is kept while there are cart warnings to show. With
            // no items, it is always hidden.
            if (cartItems != null && cartItems.size() > 0) {
              // The loader stays while there are cart warnings to show
              if (cartWarnings == null || cartWarnings.size() <= 0) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
              }
            } else {
              progressBar.setVisibility(View.GONE);
              loadingLayout.setVisibility(View.GONE);
            }
          } else if (tag.equalsIgnoreCase(getString(R.string.add_all))) {
            // An add-all reply without its own key leaves the loader visible.
            if (b_s.containsKey(getString(R.string.add_all))) {
              progressBar.setVisibility(View.GONE);
              loadingLayout.setVisibility(View.GONE);
              if (status) {
                if (b_s.containsKey(getString(R.string.cart_item))) {
                  // This branch also needs cartItems to be non-null.
                  if (cartItems.size() == 0) {
                    cartAdapter.setItems(cartItems, itemsEditable);
                  } else {
                    updateDiscountView();
                    updateCartView();
                  }
                }
                openProductList();
              }
            }
          }
        }else {
          // A reply without a TAG only hides the loader.
          progressBar.setVisibility(View.GONE);
          loadingLayout.setVisibility(View.GONE);
        }
      }else {
        cartRequestPending = false;
        progressBar.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
      }
      // This block runs after every reply, including when the fragment is detached. Footer
      // integrations are shown but never hidden here.
      if (integrations2!= null && integrations2.size() >0){
        footerIntegrationLayout.setVisibility(View.VISIBLE);
        renderIntegrations();
      }

      // The above-total container is hidden whenever the integration list is null or empty.
      if (aboveLineItemIntegrations!= null && aboveLineItemIntegrations.size() >0){
        aboveTotalContainer.setVisibility(View.VISIBLE);
        populateWebviewIntegrations();
      }else {
        aboveTotalContainer.setVisibility(View.GONE);
      }

    } catch (Exception e) {
      // Any failure is reported to the crash task and swallowed.
      new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName())
          .execute();
    }
  }

  /** Stores the order details delivered with the cart list and refreshes the cart view. */
  private void handleOrderDetailsMessage2(Message msg) {
    // Stores order details delivered with the cart list. Only a successful list reply replaces
    // orderDetailsItems; other replies leave the previous value in place.
    try {
      if (isAdded()) {
        Bundle b_r = msg.getData();
        // getString("TAG") must not be null when the status is true.
        if (b_r.getBoolean("REQUEST_STATUS")
            && b_r.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
          orderDetailsItems = b_r.getParcelableArrayList(getResources().getString(R.string.list));
          try {
            updateCartView();
          } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey,
                getClass().getSimpleName()).execute();
          }
        }
      }
    } catch (Exception e) {
      new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName())
          .execute();
    }
  }

  /**
   * Requests a fresh cart list when the fragment becomes visible. At most one list request is in
   * flight: the pending flag is set here and cleared by the list reply or by a reply while
   * detached. A visibility change during a refresh does nothing.
   */
  /**
   * Asks for the cart list again; updateDiscountUi makes the reply re-check the applied discount
   * (after a currency change).
   */
  private void refreshCart(boolean updateDiscountUi) {
    Bundle b_op = new Bundle();
    b_op.putBoolean("update_cart_discount_ui", updateDiscountUi);
    b_op.putString("TAG", getString(R.string.list));
    if (!TextUtils.isEmpty(cartToken))
      b_op.putString("sync", cartToken);
    openScreen(9, b_op);
  }

  private void showMessage(String message) {
    showCustomToast(message);
  }

  public void onFragmentVisible(boolean visible){
    Logger.error("OnResume","onFragmentVisisble..."+cartType+"....."+visible);
    if(visible && !isRefreshing){
      if(MainMenuTypeThree.hasMenuPosition){
        MainMenuTypeThree.hasMenuPosition = false;
      }
      if(!cartRequestPending){
        Logger.debug("CarPg-", "Cart Request Sent");
        cartRequestPending=true;
        // The list is hidden and an opaque loader covers the page until the reply arrives.
        cartRecyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.cart_page_main_background_color));
        Bundle b_op = new Bundle();
        // This request asks for order details but no discount UI update, so its reply skips
        // refreshCartState.
        b_op.putBoolean("send_order_details", true);
        b_op.putBoolean("update_cart_discount_ui", false);
        b_op.putString("TAG", getString(R.string.list));
        // The sync token is sent only when one is stored; an empty token is left out.
        if (!TextUtils.isEmpty(cartToken))
          b_op.putString("sync", cartToken);
        // The flag is reset for each new list request.
        addedFromScript = false;
        openScreen(9, b_op);
      }else{
        Logger.debug("CarPg-", "Cart Request Ignored");
      }
    }
  }

  /**
   * On success, opens checkout with a fixed "Other" payment option and order id "0". The result
   * comes back under request code 301. On failure, a retry popup appears only when the reply
   * carries a message.
   */
  private void handleCheckoutMessage(Message msgObj2) {
    try {
      if (isAdded()) {
        Bundle b_r = msgObj2.getData();
        boolean status = b_r.getBoolean("REQUEST_STATUS");

        // The loader is hidden before branching, so it never stays up after a checkout reply.
        loadingLayout.setVisibility(View.GONE);
        if (status) {
          try {
            PaymentOptionsModel selectedModel = new PaymentOptionsModel();
            selectedModel.setName("Other");
            selectedModel.setId("other");

            JSONObject jObject =  new JSONObject();
            jObject.put("feature_name", getString(R.string.title_checkout));
            jObject.put("container_id", "1");

            Intent checkoutIntent = new Intent(getActivity().getApplicationContext(),
                MainActivityContainer.class);
            checkoutIntent.putExtra("feature_details", jObject.toString());
            // paymentAmount is whatever the last cart update stored; it is not recomputed here.
            checkoutIntent.putExtra("payment_amount", paymentAmount);
            checkoutIntent.putExtra("orderId", "0");
            checkoutIntent.putExtra(getString(R.string.tag_payment_model), selectedModel);
            checkoutIntent.putExtra(getString(R.string.tag_is_from_buy_now), false);
            startActivityForResult(checkoutIntent, 301);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);


          } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
          }
        } else {
          if (b_r.containsKey(getString(R.string.message))) {
            showRetryPopup(b_r.getString(getString(R.string.message)));
          }
        }
      }
    } catch (Exception e) {
      new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
    }
  }

  /**
   * Routes the user after the login and view-type reply. A signed-in user goes to single-page
   * checkout (300). A signed-out user goes to login (201) unless OTP login takes over. Any tag
   * other than required or optional goes to guest login (203). The request codes tell
   * onActivityResult which path returned.
   */
  private void handleLoginMessage2(Message msg) {
    try {
      if (isAdded()) {
        Bundle b_r = msg.getData();
        boolean status = b_r.getBoolean("REQUEST_STATUS");
        loadingLayout.setVisibility(View.GONE);

        if (status) {
          // getString("ID") must not be null on a successful reply.
          if (b_r.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
            if (b_r.getBoolean(getString(R.string.get_view_type))) {
              if (b_r.containsKey("TAG")) {
                String tag = b_r.getString("TAG");
                // An access token of "version_1" skips all login routing and opens checkout
                // directly with the tag.
                if(!TextUtils.isEmpty(ClientCredentials.accessToken) &&
                    ClientCredentials.accessToken.equalsIgnoreCase("version_1")){
                  openCheckout(tag);
                  return;
                }
                // With "required" or "optional", checkout needs a login. Any other tag is treated
                // as guest checkout.
                if (tag.equalsIgnoreCase(getString(R.string.required))
                    || tag.equalsIgnoreCase(getString(R.string.optional))) {

                  if(b_r.getBoolean(getString(R.string.is_user_loged_in))) {
                    Intent intent = new Intent(activity, SinglePageCheckout2Activity.class);
                    intent.putExtra("payment_amount", paymentAmount);

                    // checkoutHooks must be non-null on every path that reads it. The hooks are
                    // forwarded only when they include the address behaviour key.
                    if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                      intent.putExtra("hooks", checkoutHooks);
                    }

                    if (integrations != null && integrations.size() > 0)
                      intent.putExtra(getString(R.string.integrations), integrations);

                    if (orderDetailsItems != null && orderDetailsItems.size()>0) {
                      intent.putExtra(getString(R.string.order_details), orderDetailsItems);
                    }
                    if (orderAttributes != null && orderAttributes.size() != 0) {
                      intent.putExtra("order_attributes", orderAttributes);
                    }
                    startActivityForResult(intent, 300);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                  } else {
                    // checkOtpLogin returning true means it handled the login itself, so no
                    // LoginActivity is started.
                    if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                      Intent intent = new Intent(activity, LoginActivity.class);
                      intent.putExtra("isFromPlaceOrder", true);
                      intent.putExtra("payment_amount", paymentAmount);
                      intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                          getString(R.string.tag_source_screen_place_order));
                      if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", checkoutHooks);
                      }
                      if (this.orderAttributes.size() != 0) {
                        intent.putExtra("order_attributes", orderAttributes);
                      }
                      if (integrations != null && integrations.size() > 0)
                        intent.putExtra(getString(R.string.integrations), integrations);
                      // Only the "optional" tag lets the login screen offer guest checkout.
                      if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                        intent.putExtra("is_guest_login", true);
                      } else {
                        intent.putExtra("is_guest_login", false);
                      }
                      startActivityForResult(intent, 201);
                      getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                  }
                } else {
                  Intent intent = new Intent(activity, GuestLoginActivity.class);
                  intent.putExtra("isFromPlaceOrder", true);
                  intent.putExtra("payment_amount", paymentAmount);
                  intent.putExtra("is_guest_login", true);
                  if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                    intent.putExtra("hooks", checkoutHooks);
                  }
                  if(integrations!= null && integrations.size() >0)
                    intent.putExtra(getString(R.string.integrations), integrations);

                  startActivityForResult(intent, 203);
                  getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
              }
            } else {
              try {
                // Without the native-login preference (false by default), checkout opens in the
                // webview screen whether or not the user is signed in.
                if (prefs.getBoolean(getString(R.string.tag_isNativeLogin), false)) {
                  if (b_r.containsKey("TAG")) {
                    String tag = b_r.getString("TAG");

                    if (tag.equalsIgnoreCase(getString(R.string.required))
                        || tag.equalsIgnoreCase(getString(R.string.optional))) {
                      if(b_r.getBoolean(getString(R.string.is_user_loged_in))){
                        Bundle bundle = new Bundle();
                        if(integrations!= null && integrations.size() >0)
                          bundle.putSerializable(getString(R.string.integrations), integrations);
                        if(orderAttributes.size()!=0) {
                          bundle.putSerializable("order_attributes",orderAttributes);
                        }
                        bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                        // Signed-in users on the native-login path still check out through the
                        // webview screen.
                        this.openScreen(43,bundle);
                      }else {
                        if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                          Intent intent = new Intent(activity, LoginActivity.class);
                          intent.putExtra("isFromPlaceOrder", true);
                          intent.putExtra("payment_amount", paymentAmount);
                          intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                              getString(R.string.tag_source_screen_place_order));
                          if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                            intent.putExtra("hooks", checkoutHooks);
                          }
                          if (this.orderAttributes.size() != 0) {
                            intent.putExtra("order_attributes", orderAttributes);
                          }
                          if (integrations != null && integrations.size() > 0)
                            intent.putExtra(getString(R.string.integrations), integrations);
                          if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                            intent.putExtra("is_guest_login", true);
                          } else {
                            intent.putExtra("is_guest_login", false);
                          }
                          startActivityForResult(intent, 201);
                          getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                      }
                    } else {
                      Intent intent = new Intent(activity, GuestLoginActivity.class);
                      intent.putExtra("isFromPlaceOrder", true);
                      intent.putExtra("payment_amount", paymentAmount);
                      intent.putExtra("is_guest_login", true);
                      if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress")) {
                        intent.putExtra("hooks", checkoutHooks);
                      }
                      if(integrations!= null && integrations.size() >0)
                        intent.putExtra(getString(R.string.integrations), integrations);

                      startActivityForResult(intent, 203);
                      getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                  }
                } else {
                  Bundle bundle = new Bundle();
                  if(integrations!= null && integrations.size() >0)
                    bundle.putSerializable(getString(R.string.integrations), integrations);

                  if(orderAttributes.size()!=0) {
                    bundle.putSerializable("order_attributes",orderAttributes);
                  }
                  bundle.putSerializable("TAG", getResources().getString(R.string.webview));
                  this.openScreen(43,bundle);
                }
              } catch (Exception e) {
                // Failures in this block are handed to the crash task and do not reach the outer
                // catch.
                new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey,
                    getClass().getSimpleName());
              }
            }
          }
        } else {
          // On a failed reply, a dialog is shown when the device is online; otherwise an
          // internet-check message is shown.
          if (dataManager.isOnline()) {
            showAccountDetailFailedDialog();
          } else {
            showMessage(getString(R.string.check_internet));
          }
        }
      }
    } catch (Exception e) {
      new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
    }
  }
    private boolean cartInvalid;
    private int selectedItemPosition = -1;
    private boolean checkoutPending;
    TextView cartTitleText;
    boolean isCartLoaded;
    long lastClickTime;

    /**
     * Builds a summary of the cart items and reports the cart totals.
     */
    private void trackCartItems() {
        String itemsSummary = "";
        int totalQuantity = 0;
        // The summary joins one segment per item, for example
        // "pId_7_p_<price>_q_2_pId_9_p_<price>_q_1". Only the first segment has no leading
        // underscore.
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem item = cartItems.get(i);
            String productId = item.getProduct().getProduct_id();
            Variant variant = utility.getVariantByVariantId(item.getVariant_id(),
                    item.getProduct().getVariantList());
            float price = variant.getPrice();
            // A price of zero or below falls back to the variant's original price.
            if (price <= 0.0) {
                price = variant.getOriginal_price();
            }
            String formattedPrice = plobalFunctions.formatPrice("" + price);
            int quantity = item.getQuantity();
            // The total counts units, while cartItems.size() counts lines. For example, 2 lines
            // with quantities 2 and 3 give 5 units.
            totalQuantity += quantity;
            if (i == 0) {
                itemsSummary = "pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            } else {
                itemsSummary = itemsSummary + "_pId_" + productId + "_p_" + formattedPrice + "_q_" + quantity;
            }
        }
        TextUtils.isEmpty(itemsSummary);
        // The payment amount is rounded to a whole number, for example 19.5 becomes 20 and 19.49
        // becomes 19.
        plobalFunctions.trackCartViewed(activity, Math.round(paymentAmount), totalQuantity, cartItems.size());
    }

    /**
     * Tells the user that the customer account details could not be loaded and offers a retry.
     */
    private void showAccountDetailFailedDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("ID", getString(R.string.get_view_type));
                            openScreen(16, bundle);
                            loadingLayout.setVisibility(View.VISIBLE);
                            // Colour 0 is fully transparent, so the screen stays visible behind
                            // the loading layer.
                            loadingLayout.setBackgroundColor(0);
                        } catch (Exception e) {
                            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }
                    }
                }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose retry
        // or close.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any exception in result handling is reported and swallowed, so the fragment stays alive.
        try {
            CrashReporter.logToCrashlytics("CarPg-onActivityResult-requestCode" + requestCode);
            switch (requestCode) {
                case 201:
                    if (data != null) {
                        // Checkout continues only when the "login" extra equals 10. A missing
                        // extra defaults to 0 and falls through to the cart-validity check.
                        if (data.getIntExtra("login", 0) == 10) {
                            // If a checkout is already pending, a second login result starts
                            // nothing.
                            if (!checkoutPending) {
                                if (dataManager.isNetworkAvailable()) {
                                    // With a known cart id the checkout starts at once. Otherwise
                                    // screen 16 is opened behind a transparent loading layer.
                                    if (!TextUtils.isEmpty(cartId)) {
                                        checkout(true);
                                    } else {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(0);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("ID", getString(R.string.get_view_type));
                                        openScreen(16, bundle);
                                    }
                                } else {
                                    showCustomToast(getString(R.string.check_internet));
                                }
                            }
                        } else if (data.hasExtra(getString(R.string.cartValid)) && (cartValidState = data.getStringExtra(getString(R.string.cartValid))).equalsIgnoreCase("false")) {
                            ArrayList<ShoppingCartItem> validateList = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));

                            // A null or empty list leaves cartInvalid and the adapter unchanged,
                            // so the screen keeps its current items.
                            if (validateList != null && validateList.size() > 0) {
                                cartInvalid = true;
                                if (cartAdapter != null) {
                                    cartAdapter.setItems(validateList, fromPlaceOrder);
                                    updatePriceSummary();
                                } else {
                                    // The new adapter gets only the fromPlaceOrder flag, not
                                    // validateList. setItems is not called on this path.
                                    cartAdapter = new CartAdapter(fromPlaceOrder);
                                    cartRecyclerView.setAdapter(cartAdapter);
                                }
                            }
                        }
                    }
                    break;

                case 300:
                    // This is the same handling as the invalid-cart branch of 201, for results
                    // that come back from the web checkout started below with request code 300.
                    if (data != null && data.hasExtra(getString(R.string.cartValid)) && (cartValidState = data.getStringExtra(getString(R.string.cartValid))).equalsIgnoreCase("false")) {
                        ArrayList<ShoppingCartItem> validateList = data.getExtras().getParcelableArrayList(getString(R.string.validate_list));


                        if (validateList != null && validateList.size() > 0) {
                            cartInvalid = true;
                            if (cartAdapter != null) {
                                cartAdapter.setItems(validateList, fromPlaceOrder);
                                updatePriceSummary();
                            } else {
                                cartAdapter = new CartAdapter(fromPlaceOrder);
                                cartRecyclerView.setAdapter(cartAdapter);
                            }

                        }
                    }

                    break;

                case 301:
                    if (data != null) {
                        String orderId = "";
                        if (data.hasExtra("orderId")) {
                            orderId = data.getStringExtra("orderId");
                        }

                        // An order id of "0" is handled the same as a missing or empty one.
                        if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
                            Bundle bundle = new Bundle();
                            if (data.hasExtra(getString(R.string.tag_payment_model))) {
                                PaymentOptionsModel paymentOptionsModel = data.getExtras().getParcelable(getString(R.string.tag_payment_model));

                                bundle.putParcelable(getString(R.string.tag_payment_model), paymentOptionsModel);
                            } else {
                                // If no payment model is returned, a placeholder "Other" / "other"
                                // model is passed on, so the checkout screen always receives one.
                                PaymentOptionsModel pModel = new PaymentOptionsModel();
                                pModel.setName("Other");
                                pModel.setId("other");
                                bundle.putParcelable(getString(R.string.tag_payment_model), pModel);
                            }
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                            bundle.putString("orderId", orderId);
                            Intent intent = new Intent(activity.getApplicationContext(), OnePageCheckoutActivity.class);
                            intent.putExtra("payment_amount", paymentAmount);
                            if (integrations != null && integrations.size() > 0) {
                                intent.putExtra(getString(R.string.integrations), integrations);
                            }
                            intent.putExtra(getString(R.string.type), "checkout_type_webview");
                            intent.putExtra("EXTRA", bundle);

                            // This is started without a result, unlike the url branch below, so
                            // nothing comes back to this method from it.
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        } else if (data.hasExtra("url")) {
                            Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                            intent.putExtra("payment_amount", paymentAmount);
                            if (integrations != null && integrations.size() > 0) {
                                intent.putExtra(getString(R.string.integrations), integrations);
                            }
                            // Order attributes are added only when there is at least one.
                            if (orderAttributes != null && orderAttributes.size() != 0) {
                                intent.putExtra("order_attributes", orderAttributes);
                            }
                            Bundle bundle = new Bundle();
                            PaymentOptionsModel pModel = new PaymentOptionsModel();
                            pModel.setName("Other");
                            pModel.setId("other");
                            bundle.putParcelable(getString(R.string.tag_payment_model), pModel);
                            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
                            intent.putExtra(getString(R.string.type), "checkout_type_webview");
                            intent.putExtra("EXTRA", bundle);
                            // The result returns as request code 300 and is checked for an invalid
                            // cart above.
                            startActivityForResult(intent, 300);
                        } else {
                            if (!hasSubscriptionItems) {
                                // Coming back from the previous menu with an existing checkout
                                // resubmits that checkout. Both callbacks are empty, so the screen
                                // does not react to the outcome.
                                if(data.getBooleanExtra("isFromPreviousMenu", false) && sdkUtility.getCheckoutNew() != null){
                                    CheckoutSubmitter checkoutSubmitter =
                                            new CheckoutSubmitter(-1,
                                                    null, activity,
                                                    SDKUtility.getCustomer().defaultAddress, "",
                                                    integrations, orderAttributes, sdkUtility.getCheckoutNew().id,
                                                    "Y", new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(Object output) {

                                                }

                                                @Override
                                                public void onTaskFailed(Object error) {

                                                }
                                            });
                                    checkoutSubmitter.submitCheckout();
                                }
                                else{
                                    // Otherwise the checkout is reloaded, and the discount is
                                    // reconciled once loading completes.
                                    new CheckoutLoader(-1, null, activity.getApplicationContext(), null, false, "" , new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object output) {
                                            // The loading layer is shown before the discount is
                                            // reconciled. It is hidden at the end only when update
                                            // is true.
                                            progressBar.setVisibility(View.VISIBLE);
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            loadingLayout.setBackgroundColor(0);

                                            boolean update = false;
                                            Boolean applyDiscount = true;
                                            CartDiscount cartDiscount = sdkUtility.getLocalDiscount();
                                            if (cartDiscount != null) { //apply local discountValue here
                                                Logger.error("Checkoutcart...2", sdkUtility.getLocalDiscount().code + "...." + sdkUtility.getLocalDiscount().applied);

                                                // The spinner is hidden here only if the local
                                                // discount is not applied, or the cart already has
                                                // the same discount code applied (case-insensitive).
                                                // In every other case the loading layer is still
                                                // visible when this callback returns.
                                                if (!sdkUtility.getLocalDiscount().applied || (Cart.getDiscount() != null && Cart.getDiscount().applied && Cart.getDiscount().code.equalsIgnoreCase(sdkUtility.getLocalDiscount().code))) {
                                                    update = true; // dismiss progress
                                                }

                                                // An unapplied local discount replaces whatever the
                                                // cart holds. Clearing first means applyCartDiscount
                                                // starts from a cart with no discount.
                                                if (!sdkUtility.getLocalDiscount().applied) {
                                                    Cart.clearDiscount();
                                                    applyCartDiscount(applyDiscount);
                                                }
                                            } else if (Cart.getDiscount() == null || !Cart.getDiscount().code.isEmpty()) { //clear the discountValue and make a new call
                                                Cart.clearDiscount();
                                                applyCartDiscount(applyDiscount);
                                            }
                                            if (update) {
                                                progressBar.setVisibility(View.GONE);
                                                loadingLayout.setVisibility(View.GONE);
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object error) {
                                            // On failure both the spinner and the layer are
                                            // hidden, and no discount is touched.
                                            Logger.error("Checkoutcart...fail", error.toString());
                                            progressBar.setVisibility(View.GONE);
                                            loadingLayout.setVisibility(View.GONE);
                                        }
                                    }).load();
                                }

                            } else {
                                // Carts with subscription items only log here; no checkout is
                                // submitted or reloaded.
                                if (Cart.getDiscount() != null) {
                                    CartDiscount cd = Cart.getDiscount();
                                    Logger.error("Discount", "discount");
                                }
                            }
                        }

                    }
                    break;
                case 304:
                    // Anything other than RESULT_OK leaves the screen as it is.
                    if (resultCode == Activity.RESULT_OK) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(0);
                        // cartId is refreshed from the current cart before the checkout starts, so
                        // the checkout uses the latest cart.
                        cartId = sdkUtility.getCart().id;
                        startCheckout();
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }


    /**
     * Shows a validation message with a single OK button. It cannot be cancelled by back or an
     * outside tap.
     */
    private void showValidationPopup(String popupMessage) {
        try {
            CrashReporter.logToCrashlytics("CarPg-showValidationFailedPopup");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(popupMessage);

            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows a cart validation failure with a retry button that validates the cart again.
     */
    private void showRetryPopup(String popupMessage) {
        try {

            CrashReporter.logToCrashlytics("CarPg-showValidationFailedPopup");

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(popupMessage);

            builder.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (dataManager.isNetworkAvailable()) {

                        // Without integrations, the retry goes straight to validation. With
                        // integrations, it goes ahead only when they validate.
                        boolean isContinue = true;
                        if (integrations != null && integrations.size() > 0) {
                             isContinue = validateIntegrations();
                            if (!isContinue) {
                                cartRecyclerView.smoothScrollToPosition(cartItems.size() + 1);


                            }
                        }

                        if(isContinue) {

                            isLoadingIntegrations = true;

                            try {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);
                                loadingLayout.setBackgroundColor(0);


                                // The integration event is tagged as a place-order click, so the
                                // result of that event decides whether the cart is validated.
                                JSONObject data = new JSONObject();
                                data.put("type", "place_order");
                                runIntegrationEvent("cta_click", data, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object o) {
                                        isLoadingIntegrations = false;
                                        // A ShoppingCartItem result is validated as the invalid
                                        // item. A null or other non-JSON result is validated with
                                        // no item. A JSONObject result does neither.
                                        if (o != null && o instanceof ShoppingCartItem) {
                                            ShoppingCartItem invalidItem = (ShoppingCartItem) o;
                                            trackCartItems();
                                            validateCartItem(invalidItem);

                                        } else if (o == null || !(o instanceof JSONObject)) {
                                            trackCartItems();
                                            validateCartItem((ShoppingCartItem) null);

                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object o) {

                                        loadingLayout.setVisibility(View.GONE);
                                        // A failure reopens this same popup, so the user can keep
                                        // retrying until they cancel.
                                        showRetryPopup(getString(R.string.cart_valiaton_failed));

                                    }
                                });

                            } catch (Exception ignored) {

                            }
                        }
                    } else {
                        showCustomToast(getString(R.string.internet_unavailble));

                    }

                    // The dialog is dismissed whatever the network state or outcome.
                    dialog.dismiss();
                }
            });

            // A no-internet message gets a plain OK button. Any other message gets a cancel button
            // that re-applies the discount.
            if (!popupMessage.equalsIgnoreCase(getString(R.string.internet_unavailble))) {
                builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling clears the pending-request flag first, so the discount
                        // request that follows is not treated as pending.
                        cartRequestPending = false;
                        applyCartDiscount(true);
                        dialog.dismiss();
                    }
                });
            } else {

                builder.setNegativeButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

            }

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Displays empty cart view
     */
    void showEmptyCartView() {
        // Errors while building the empty view are dropped, and the screen stays as it was.
        try {
            RelativeLayout itemRupees = rootView.findViewById(R.id.layout_item_rupees);
            itemRupees.setVisibility(View.GONE);
            if (cartRecyclerView != null)
                cartRecyclerView = rootView.findViewById(R.id.layout_shopping_cart_items);
            cartRecyclerView.setVisibility(View.GONE);
            RelativeLayout priceDetails = summaryView.findViewById(R.id.layout_price_details);
            priceDetails.setVisibility(View.GONE);
            rootView.findViewById(R.id.shopping_cart_border_view).setVisibility(View.GONE);
            if(aboveTotalContainer!= null) {
                aboveTotalContainer.setVisibility(View.GONE);
            }

            RelativeLayout placeOrderLayout = rootView.findViewById(R.id.layout_place_order);
            placeOrderLayout.setVisibility(View.GONE);

            RelativeLayout emptyCartLayout = rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout);
            emptyCartLayout.setVisibility(View.VISIBLE);

            ImageView errorImage = rootView.findViewById(R.id.error_screen_purpose_image);
            Button continueShoppingButton = rootView.findViewById(R.id.error_screen_retry_btn);
            ViewGroup.LayoutParams layoutParams = continueShoppingButton.getLayoutParams();
            // The button width is set from a dimension resource so the empty-cart button has a
            // fixed size.
            layoutParams.width = (int) getResources().getDimension(R.dimen.home_page_item_height);
            continueShoppingButton.setText(getString(R.string.continue_shopping));
            TextView errorText = rootView.findViewById(R.id.error_screen_description);
            errorImage.setColorFilter(ContextCompat.getColor(activity, R.color.error_screen_image_color));
            errorImage.setImageResource(2131231246);
            errorText.setText(getString(R.string.shopping_cart_is_empty));
            continueShoppingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CrashReporter.logToCrashlytics("CarPg-shopNowButton-setOnClickListener");
                        // Switching on a null cartType throws, and the exception is caught and
                        // reported below.
                        switch (cartType) {
                            // A secondary cart is its own activity, so finishing it returns to the
                            // previous screen.
                            case "secondary":
                                activity.finish();
                                activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                                break;
                            case "drawer":
                                // Outside the main container the listener switches to home. Inside
                                // it, the activity is finished.
                                if (!isMainActivityContainer) {
                                    host.loadLogo(activity.getString(R.string.config_shop_home), cartType);
                                } else {
                                    activity.finish();
                                }
                                break;
                            default:
                                // Any other cart type asks the listener to change to the home tab.
                                if (!isMainActivityContainer) {
                                    host.loadLogo(activity.getString(R.string.config_shop_home), "change_tab_to_home");
                                } else {
                                    activity.finish();
                                }
                                break;
                        }
                    } catch (Exception e) {
                        new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getContext().getClass().getSimpleName()).execute();
                    }
                }

            });
        } catch (Exception e) {
        }
    }
    private ArrayList<IntegrationsModel> cartIntegrations;
    float x1;
    float x2;
    float y1;
    View.OnClickListener viewClickListener;

    /**
     * Removing the item from shopping cart.
     */
    public void deleteCartItem(int position, TextView viewUseLimit) {

        try {
            ShoppingCartItem item = cartItems.get(position);
            progressBar.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
            Bundle args = new Bundle();
            args.putBoolean("send_order_details", true);
            args.putString("TAG", getString(R.string.delete));
            // A visible use-limit view marks the item as out of stock for the delete request.
            if (viewUseLimit.getVisibility() == View.VISIBLE)
                args.putString(getString(R.string.outOfStock), getString(R.string.outOfStock));
            args.putParcelable(getString(R.string.cart_item), item);
            args.putString("source_screen", getString(R.string.cart));
            // Cart changes from user actions reset addedFromScript, which is later reported to
            // scripts as "is_webview".
            addedFromScript = false;
            openScreen(9, args);
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Walks every integration view in container order and marks each required one that has an
     * empty value. The loop does not stop at the first failure, so every invalid field gets its
     * error shown. Each child view's tag must hold its IntegrationsModel.
     */
    private boolean validateIntegrations() {
        boolean isValid = true;
        for (int i = 0; i < integrationsContainer.getChildCount(); i++) {
            View childView = integrationsContainer.getChildAt(i);
            IntegrationsModel integrationsModel = (IntegrationsModel) childView.getTag();
            if (integrationsModel.isRequired() && TextUtils.isEmpty(integrationsModel.getValue())) {
                switch (integrationsModel.getType()) {

                    case "note": {
                        TextInputLayout input_layout = childView.findViewById(R.id.ui_Material_midText_TextInputLayout);
                        input_layout.setErrorEnabled(true);
                        // The error text is blank spaces, not empty, so the layout still draws its
                        // error state without showing a message.
                        input_layout.setError("  ");
                        isValid = false;
                    }
                    break;
                    case "local_delivery": {
                        CartLocalDeliveryModel model = (CartLocalDeliveryModel) integrationsModel.getDetailsObject();
                        if (TextUtils.isEmpty(model.getSelected_display_date())) {
                            EditText datePickerButton = (EditText) childView.findViewById(R.id.ui_datepicker_btn);
                            TextInputLayout input_layout_datepicker_btn = (TextInputLayout) childView.findViewById(R.id.ui_datepicker_textinput);
                            input_layout_datepicker_btn.setErrorEnabled(true);
                            input_layout_datepicker_btn.setError("  ");
                            datePickerButton.setTextColor(Color.RED);
                        }
                        if (TextUtils.isEmpty(model.getSelected_time())) {
                            EditText datePickerButton = (EditText) childView.findViewById(R.id.ui_timepicker_btn);
                            TextInputLayout timePickerTextInput = (TextInputLayout) childView.findViewById(R.id.ui_timePicker_textinput);
                            timePickerTextInput.setErrorEnabled(true);
                            timePickerTextInput.setError("  ");
                            datePickerButton.setTextColor(Color.RED);
                        }
                        // A required local delivery with an empty value fails even when both date
                        // and time are set; only the red marking depends on which one is missing.
                        isValid = false;
                    }
                    break;
                    case "checkbox": {
                        // A required checkbox that is unchecked always fails, and a message is
                        // shown only when one is configured.
                        isValid = false;
                        if (!TextUtils.isEmpty(integrationsModel.getError_message())) {
                            showMessage(integrationsModel.getError_message());
                        }
                    }
                    break;


                }

            }
        }
        return isValid;
    }

    private void validateCartItem(ShoppingCartItem item) {
        Bundle args = new Bundle();
        args.putString("TAG", getString(R.string.validate));
        args.putBoolean("send_order_details", true);
        // The sync token is sent only when loadSyncValue found a non-empty stored value.
        if (!TextUtils.isEmpty(cartToken))
            args.putString("sync", cartToken);
        if (item != null)
            args.putParcelable("extra_details", item);
        openScreen(31, args);
    }

    /**
     * Update the selected quantity of cart item.
     */
    public void updateCartItem(int position, int qty, String optionName) {
        ShoppingCartItem item = cartItems.get(position);
        progressBar.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
        Bundle args = new Bundle();
        args.putString("TAG", getString(R.string.tag_update));
        args.putInt("ID", qty);
        args.putString("FROM", optionName);
        args.putBoolean("send_order_details", true);
        args.putParcelable(getString(R.string.cart_item), item);
        args.putString("source_screen", getString(R.string.cart));
        addedFromScript = false;
        openScreen(9, args);
    }

    /**
     * delete all cart items
     */
    private void clearCart() {

        Bundle args = new Bundle();
        args.putString("TAG", getString(R.string.clear_list));
        args.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        addedFromScript = false;
        openScreen(9, args);
    }

    /**
     * Called to load the sync value.
     *
     */
    private void loadSyncValue() {
        String sync = prefs.getString("sync", "");
        // An empty stored sync value leaves any earlier cartToken unchanged.
        if (!TextUtils.isEmpty(sync)) {

            cartToken = sync;
        }
    }

    private void updateDiscountView() {
        if (!isVisible())
            return;
        // AppConfig.appVersion holds the discount code in this screen. It is seeded from the
        // applied Cart code when it is empty.
        if (AppConfig.appVersion.isEmpty() && Cart.getDiscount() != null && ((Cart.getDiscount().applied))) {
            AppConfig.appVersion = Cart.getDiscount().code;
        }
        if (!TextUtils.isEmpty(AppConfig.appVersion)) {
            // The coupon previously shown as applied is no longer applied and no local discount
            // exists, so the user is told it lapsed and the discount is reapplied without
            // confirmation.
            if (appliedCouponLayout.getVisibility() == View.VISIBLE && sdkUtility.getLocalDiscount() == null && Cart.getDiscount() != null && !(Cart.getDiscount().applied)) {
                couponCodeText.setVisibility(View.VISIBLE);
                appliedCouponLayout.setVisibility(View.GONE);
                couponSelectIcon.setVisibility(View.GONE);
                showMessage(getResources().getString(R.string.discount_no_longer_available));
                applyCartDiscount(false);
            } else if (Cart.getDiscount() != null && ((Cart.getDiscount().applied))) {
                couponCodeText.setVisibility(View.GONE);
                appliedCouponLayout.setVisibility(View.VISIBLE);
                couponSelectIcon.setVisibility(View.VISIBLE);
                String discountCode = AppConfig.appVersion;
                String mobileDiscount = prefs.getString(getString(R.string.tag_mobile_discount), "");
                // A stored mobile discount tag is removed from the code shown to the user, for
                // example "SAVE10" plus the tag displays as "SAVE10".
                if (!TextUtils.isEmpty(mobileDiscount) && discountCode.contains(mobileDiscount)) {
                    discountCode = discountCode.replace(mobileDiscount, "");
                }
                Spanned html = Html.fromHtml("<font color=\"#0099cc\">" + discountCode + "</font> " + getString(R.string.msg_discount_applied) + "</font>");
                appliedCouponCodeText.setText(html);
                String value = sessionManager.formatPrice(Cart.getDiscount().amount);
                // The message resource takes a format argument only when it contains '%';
                // otherwise the price is appended after a space.
                if (activity.getString(R.string.msg_coupon_code_applied_message).contains(String.valueOf('%'))) {
                    couponAppliedText.setText(activity.getString(R.string.msg_coupon_code_applied_message, value));
                } else {
                    couponAppliedText.setText(activity.getString(R.string.msg_coupon_code_applied_message) + " " + value);
                }
                couponAppliedText.setVisibility(View.VISIBLE);


                // The info text replaces the amount line when the Cart asks for it.
                if (Cart.getDiscount().shippingDiscount) {
                    couponInfoText.setVisibility(View.VISIBLE);
                    couponAppliedText.setVisibility(View.GONE);
                } else {
                    couponInfoText.setVisibility(View.GONE);
                }
            }
        } else {
            if ((Cart.getDiscount() == null || Cart.getDiscount().code.isEmpty())) {
                couponCodeText.setVisibility(View.VISIBLE);
                appliedCouponLayout.setVisibility(View.GONE);
                couponSelectIcon.setVisibility(View.GONE);
            }
            // No code is held locally, but the SDK cart still reports its first discount as
            // applied, so it is reapplied to resync.
            if (sdkUtility.getCart() != null && sdkUtility.getCart().discounts.size() > 0 && sdkUtility.getCart().discounts.get(0).applicable)
                applyCartDiscount(false);
        }
    }

    private void showApplyCouponDialog() {
        CrashReporter.logToCrashlytics("CarPg-showApplyCouponDialog");

        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        RelativeLayout progressLayout = dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar sheetProgressBar = dialog.findViewById(R.id.progressbar);
        TextView title = dialog.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.offer_title_coupon));

        final EditText couponInput = dialog.findViewById(R.id.editTxt_offer);
        if (!TextUtils.isEmpty(AppConfig.appVersion)) {
            couponInput.setText(AppConfig.appVersion);
            couponInput.setSelection(couponInput.getText().length());  // set cursor at final
        }
        final TextInputLayout couponInputLayout = dialog.findViewById(R.id.offer_TextInputLayout);
        couponInputLayout.setHint(getString(R.string.offer_hint_coupon));
        final TextView applyButton = dialog.findViewById(R.id.btn_offer);
        applyButton.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        applyButton.setAllCaps(true);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logToCrashlytics("CarPg-showApplyCouponDialog-tv_proceed_button");

                    // Validation order is empty code first, then network. Only when both pass are
                    // the input and button locked while applyCouponWithSheet runs, which is then
                    // responsible for unlocking them.
                    final String couponCode = couponInput.getText().toString();
                    if (couponCode.isEmpty()) {
                        couponInputLayout.setErrorEnabled(true);
                        Spannable span = new SpannableString(getString(R.string.offer_empty_coupon));
                        span.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponInputLayout.setError(span);
                    } else if (!dataManager.isNetworkAvailable()) {
                        couponInputLayout.setErrorEnabled(true);
                        Spannable span = new SpannableString(getString(R.string.internet_unavailble));
                        span.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        couponInputLayout.setError(span);
                    } else {
                        couponInputLayout.setError("");
                        couponInputLayout.setErrorEnabled(false);
                        sheetProgressBar.setVisibility(View.VISIBLE);
                        applyButton.setVisibility(View.INVISIBLE);
                        couponInput.setEnabled(false);
                        applyCouponWithSheet(couponCode, dialog, couponInputLayout, sheetProgressBar, applyButton, couponInput);
                    }

                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }
        });
        dialog.show();

    }

    private void showRemoveCouponWarning(String warningMessage) {
        try {
            CrashReporter.logToCrashlytics("CarPg-showRemoveCouponWarningPopup");

            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(warningMessage)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // Confirming removal clears the searching flag before the discount
                                // is reapplied.
                                AppConfig.isSearching = false;
                                applyCartDiscount(true);
                            } catch (Exception e) {

                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }).show();
        } catch (Exception e) {

        }
    }

    private void dispatchEvent(String event) {
        runIntegrationEvent(event, null, null);
    }

    /**
     * Fires event on every observer of every integration whose "on" matches, so one event can run
     * several scripts. Only the "webview" type is handled. When a script is started, taskCallback
     * is completed from that script's result, so with several matches it may be called more than
     * once. When nothing matches, it is completed once with null at the end.
     */
    private void runIntegrationEvent(String event, Object data, TaskCallback taskCallback) {
        String eventName = event;
        boolean isEventFired = false;
        if (integrationsList.size() > 0) {
            for (int j = 0; j < integrationsList.size(); j++) {
                IntegrationsModel webViewModel = integrationsList.get(j);
                ArrayList<ObserverModel> windowModelArrayList = webViewModel.getObserverModelArrayList();
                for (int i = 0; i < windowModelArrayList.size(); i++) {
                    ObserverModel model = windowModelArrayList.get(i);

                    if (eventName.equals(model.on)) {
                        WebView mWebView = null;
                        isEventFired = true;
                        if (webViewModel.getDetailsObject() instanceof View) {
                            View privazaWebViewLayout = (View) webViewModel.getDetailsObject();
                            mWebView = privazaWebViewLayout.findViewById(R.id.webview_1_webview);
                        }
                        switch (webViewModel.getType()) {

                            case "webview":

                                try {
                                    /**
                                     * Handling enabling/disabling checkout button for showing errors from webview
                                     */
                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(webViewModel.getIntegration_id()) && cartWarnings.contains(webViewModel.getIntegration_id())) {
                                        // If this integration is listed in cartWarnings, checkout
                                        // stays hidden and the integration is marked incomplete
                                        // until its script responds.
                                        checkoutButton.setVisibility(View.GONE);
                                        completionStatus.put(webViewModel.getIntegration_id(), false);
                                    }
                                    /**
                                     * if the eventName is equal to the specified event name add the JSON data to the method specified in the webViews javascript "action" object
                                     */
                                    AppHelper helper = AppHelper.getInstance();
                                    JSONObject json = new JSONObject();
                                    JSONObject jsonDataObject = helper.buildRequestParams(activity.getApplicationContext(), null);
                                    jsonDataObject.put("screen", "cart");
                                    jsonDataObject.put("is_webview", addedFromScript);
                                    jsonDataObject.put("event", webViewModel.getEvent());
                                    // The cart payload is built from the controller's current
                                    // items, cart integrations and order attributes, so its
                                    // content depends on when the event fires.
                                    jsonDataObject.put("cart", helper.buildCartJson(activity.getApplicationContext(), cartController.getCartItems(), cartIntegrations, orderAttributes));

                                    json.put("json_data", jsonDataObject);
                                    String dataString = json.toString();

                                    if (!TextUtils.isEmpty(dataString)) {
                                        String webviewModelAction = model.action;
                                        if (webviewModelAction.contains("jsonData")) {
                                            // The bridge call for a "jsonData" action shows the
                                            // transparent loading overlay. Only handleResult hides
                                            // it again, and only while the fragment is still
                                            // added.
                                            progressBar.setVisibility(View.VISIBLE);
                                            loadingLayout.setVisibility(View.VISIBLE);
                                            loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                            // The "jsonData" placeholder in the action text is
                                            // replaced with the whole serialized payload, and any
                                            // "javascript:" prefix is stripped because
                                            // evaluateJavascript takes bare script. A null
                                            // mWebView would throw here, and the catch below would
                                            // swallow it, so the callback would never run for this
                                            // integration.
                                            mWebView.evaluateJavascript(webviewModelAction.replace("jsonData", dataString).replace("javascript:", ""), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String s) {
                                                    // The result can come back after the fragment is
                                                    // detached. The early return skips both the view
                                                    // updates and the taskCallback, so a caller waiting
                                                    // on it gets no call in that case.
                                                    if (!isAdded())
                                                        return;
                                                    progressBar.setVisibility(View.GONE);
                                                    loadingLayout.setVisibility(View.GONE);

                                                    // An integration named in cartWarnings is marked
                                                    // complete only once its script has answered.
                                                    // updateLoadingState then re-evaluates the state
                                                    // using completionStatus.
                                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(webViewModel.getIntegration_id()) && cartWarnings.contains(webViewModel.getIntegration_id())) {
                                                        completionStatus.put(webViewModel.getIntegration_id(), true);
                                                        updateLoadingState();
                                                    }
                                                    // set when the page asks to wait for the bridge; the callback then already got the result
                                                    boolean isAlreadyAdded = false;
                                                    if (!TextUtils.isEmpty(s)) {
                                                        JSONObject json1 = null;
                                                        try {
                                                            json1 = new JSONObject(s);
                                                            // A "wait_for_bridge" reply keeps the loading
                                                            // overlay up and passes the parsed reply to
                                                            // taskCallback at once. isAlreadyAdded then stops
                                                            // the later null completion, so the callback fires
                                                            // exactly once either way.
                                                            if (!json1.isNull("type") && json1.getString("type").equals("wait_for_bridge")) {
                                                                progressBar.setVisibility(View.VISIBLE);
                                                                loadingLayout.setVisibility(View.VISIBLE);
                                                                loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                                                isAlreadyAdded = true;
                                                                if (taskCallback != null)
                                                                    taskCallback.onTaskCompleted(json1);
                                                            } else {
                                                                isAlreadyAdded = false;
                                                            }
                                                            if (isAlreadyAdded == false) {
                                                                // Any other JSON reply is treated as a cart from the
                                                                // page and replaces the current cart. A reply that
                                                                // is not valid JSON is dropped silently by the empty
                                                                // catch.
                                                                addItemsFromJson(json1);
                                                            }

                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                    // The null completion is reached when the reply is
                                                    // empty, is not a wait request, or failed to parse.
                                                    if (!isAlreadyAdded) {
                                                        if (taskCallback != null)
                                                            taskCallback.onTaskCompleted(null);
                                                    }
                                                }
                                            });
                                        } else if (webviewModelAction.contains("all_data")) {
                                            // The "all_data" variant shows no loading overlay and
                                            // ignores the script's return value. It only restores
                                            // the checkout button that was hidden for a warned
                                            // integration, then completes the callback with null.
                                            mWebView.evaluateJavascript(webviewModelAction.replace("all_data", dataString).replace("javascript:", ""), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    handleResult(s);
                                                }

                                                public void handleResult(String s) {
                                                    if (cartWarnings != null && cartWarnings.size() > 0 && !TextUtils.isEmpty(webViewModel.getIntegration_id()) && cartWarnings.contains(webViewModel.getIntegration_id())) {
                                                        checkoutButton.setVisibility(View.VISIBLE);
                                                    }
                                                    if (taskCallback != null)
                                                        taskCallback.onTaskCompleted(null);
                                                }
                                            });
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }

            }
        }
        // This guarantees that a caller waiting on an event nobody observes still gets a single
        // null completion.
        if (!isEventFired && taskCallback != null)
            taskCallback.onTaskCompleted(null);
    }


    /**
     * Expects {"json_data":{"cart":{"items":[...]}}}. When "items" is present the cart is cleared
     * first, even if the array is empty or no entry parses, and only items that parse to non-null
     * are re-added in one "add all" request. A missing "cart" or "items" leaves the cart
     * untouched. Any exception, including one from clearCart or openScreen, is swallowed.
     */
    public void addItemsFromJson(JSONObject json) {
        try {
            ArrayList<ShoppingCartItem> itemsList = new ArrayList<>();
            if (json.has("json_data")) {
                JSONObject jsonData = json.getJSONObject("json_data");
                if (jsonData.has("cart")) {
                    JSONObject cartObject = jsonData.getJSONObject("cart");
                    if (cartObject.has("items")) {
                        JSONArray items = cartObject.getJSONArray("items");
                        // The clear request is sent before parsing, so a parse failure further on
                        // leaves the cart emptied.
                        clearCart();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject jsonObject = items.getJSONObject(i);
                            ShoppingCartItem item = parseCartItem(jsonObject);
                            if (item != null)
                                itemsList.add(item);
                        }
                    }

                }
                if (itemsList.size() > 0) {
                    Bundle args = new Bundle();
                    args.putString("TAG", getString(R.string.add_all));
                    args.putString("source_screen", getString(R.string.cart));
                    args.putParcelableArrayList(getString(R.string.cart_item), itemsList);
                    addedFromScript = false;
                    openScreen(9, args);
                }
            }
        } catch (Exception e) {

        }
    }

    private CartHelper cartHelper;

    View.OnClickListener favoriteClickListener;
    private CartAdapter cartItemsAdapter = null;
    private RecyclerView recyclerView = null;

    @Override
    public void onValueChanged(String event, Object obj) {

    }

    /**
     * Shows a URL in a dialog WebView with JavaScript and DOM storage turned on. The page can call
     * back into the app through the "AndroidBridge" object.
     */
    private void showWebView(String url) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView mWebView = dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressBar = dialog.findViewById(R.id.webview_1_progressBar);

        progressBar.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.addJavascriptInterface(new CartWebBridge(activity, dialog), "AndroidBridge");

        dialog.show();
    }

    /**
     * Hides the loading indicators. The checkout button is shown only when every tracked
     * completion flag is true. A single false hides it, and a null or empty status map leaves the
     * button visibility unchanged.
     */
    public void updateLoadingState() {
        if (completionStatus != null && completionStatus.size() > 0) {
            boolean isCompleted = true;
            for (Map.Entry<String, Boolean> entry : completionStatus.entrySet()) {
                if (!entry.getValue()) {
                    isCompleted = false;
                    break;
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            if (isCompleted) {
                checkoutButton.setVisibility(View.VISIBLE);
            } else {
                checkoutButton.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins all pending error messages with HTML line breaks and shows them in a popup. Returns
     * false when any non-empty message exists, and true otherwise, including when the map is
     * empty.
     */
    private boolean validateErrors() {
        if (errorMessages.size() > 0) {
            Iterator iterator = errorMessages.keySet().iterator();
            ArrayList<String> errorMSgs = new ArrayList<>();
            String errorMsg = "";
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (!TextUtils.isEmpty(errorMsg)) {
                    errorMsg += "<br/>";
                }
                errorMsg += errorMessages.get(key);
            }

            if (!TextUtils.isEmpty(errorMsg)) {

                showValidationPopup(errorMsg);
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the payment options dialog. Order attributes, hooks and integrations are put in the
     * bundle only when present, so the dialog has to treat those keys as optional.
     */
    public void openCheckout(String isUserLoggedIn) {

        PaymentOptionsDialog paymentOptionsDialog = new PaymentOptionsDialog();
        Bundle bundle = new Bundle();
        if (orderAttributes.size() != 0) {
            bundle.putSerializable("order_attributes", orderAttributes);
        }
        bundle.putString("source_screen", getString(R.string.tag_analytics_cart));
        // Hooks are passed only when the address checkout behaviour hook is set.
        if (checkoutHooks.containsKey("setCheckoutBehaviourWithAddress"))
            bundle.putSerializable("hooks", checkoutHooks);
        if (integrations != null && integrations.size() > 0)
            bundle.putSerializable(getString(R.string.integrations), integrations);
        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        bundle.putFloat("payment_amount", paymentAmount);
        bundle.putString(getString(R.string.is_user_loged_in), isUserLoggedIn);
        paymentOptionsDialog.setArguments(bundle);

        paymentOptionsDialog.show(activity.getSupportFragmentManager(), paymentOptionsDialog.getTag());

    }

    /**
     * Re-applies the discount for the stored cart id with an empty code. When a removal is
     * requested, the guest flag is cleared first and the call waits 500 ms.
     */
    private void applyCartDiscount(Boolean needToRemoveDiscount) {

        int delay = 0;
        if (needToRemoveDiscount) {
            AppConfig.isGuestUser = false;
            delay = 500;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires after a delay, so it checks isAdded before it touches the
                // activity or the attached context, which is null once the fragment is detached.
                if (isAdded()) {
                    String cartID = loader.getString(activity.getApplicationContext(), activity.getApplicationContext().getPackageName(), activity.getApplicationContext().getResources().getString(R.string.cart_id), "");

                    // With no stored cart id, nothing is applied and the loading views are left as
                    // they are.
                    if (cartID != null && !cartID.isEmpty()) {
                        Bundle args = new Bundle();
                        args.putSerializable("TAG", attachedContext.getString(R.string.tag_apply));
                        args.putString(attachedContext.getString(R.string.tag_code), "");
                        args.putBoolean(attachedContext.getString(R.string.need_to_remove_discount), needToRemoveDiscount);
                        DiscountHandler discountHandler = new DiscountHandler(-1, null, activity.getApplicationContext(), args, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                Logger.debug("AppliedCouponCode.R", Cart.getInstance() + "..." + sdkUtility.getLocalDiscount());

                                openProductList();
                                updateDiscountView();
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                                AppConfig.isGuestUser = false;
                            }

                            @Override
                            public void onTaskFailed(Object result) {
                                progressBar.setVisibility(View.GONE);
                                loadingLayout.setVisibility(View.GONE);
                            }

                        });

                        discountHandler.applyDiscount();
                    }

                }
            }
        }, delay);

    }

    /**
     * Applies a coupon code. Without a sheet, this is a background re-apply started from
     * refreshCartState, and it waits 3000 ms. The view arguments may be null, and each one is
     * checked before it is used on failure.
     */
    private void applyCouponWithSheet(String couponCode, BottomSheetDialog couponSheet, TextInputLayout couponInput,
                                      DotProgressBar couponProgressBar, TextView messageText, EditText couponEditText) {
        int delay = 0;
        if (couponSheet == null) {
            delay = 3000;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {

                    Bundle args = new Bundle();
                    args.putSerializable("TAG", attachedContext.getString(R.string.tag_apply));
                    args.putString(attachedContext.getString(R.string.tag_code), couponCode);

                    DiscountHandler discountHandler = new DiscountHandler(-1, null, activity.getApplicationContext(), args, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object result) {

                            // The task result is a String stored in AppConfig.appVersion. A
                            // non-empty result is what dismisses the coupon sheet.
                            AppConfig.appVersion = (String) result;
                            Logger.debug("Resume.DiscountApplied2", AppConfig.appVersion);
                            if (couponSheet != null && !AppConfig.appVersion.isEmpty()) {
                                couponSheet.dismiss();
                            }
                            updateDiscountView();
                            openProductList();
                            // After a successful apply, the local discount is cleared, so
                            // refreshCartState will not re-apply the same code.
                            sdkUtility.setLocalDiscount(null);
                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onTaskFailed(Object result) {
                            SpannableString s = new SpannableString(getString(R.string.msg_apply_coupon_failure));
                            s.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (couponInput != null) {
                                couponInput.setError(s);
                                couponInput.setErrorEnabled(true);
                            }

                            if (couponProgressBar != null) {
                                couponProgressBar.setVisibility(View.GONE);
                            }

                            if (messageText != null) {
                                messageText.setVisibility(View.VISIBLE);
                            }

                            if (couponEditText != null) {
                                couponEditText.setEnabled(true);
                            }

                            progressBar.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                        }

                    });

                    discountHandler.applyDiscount();
                }
            }
        }, delay);

    }

    /**
     * Reconciles the local discount with the cart's discount. A code that matches is refreshed
     * only when the currency has changed since the earlier selection. A code that differs or was
     * not applied is re-applied. Guest users without an applied local discount get a removal pass
     * instead.
     */
    private void refreshCartState() {
        if (sdkUtility.getCart() != null) {
            if (sdkUtility.getLocalDiscount() != null) {
                if (sdkUtility.getLocalDiscount().applied) {
                    // The comparison is case-insensitive, and discountCode on the cart must be
                    // non-null for it.
                    if (Cart.getInstance() != null && Cart.getInstance().isDiscountApplied && Cart.getInstance().discountCode.equalsIgnoreCase(sdkUtility.getLocalDiscount().code)) {
                        if (currencyChanged) {
                            if (!prefs.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppConfig.clientInfo.getSelectedCurrency().getCurrency_code())) {
                                updateDiscountView();
                            }
                        }

                    } else {
                        applyCouponWithSheet(sdkUtility.getLocalDiscount().code, null, null, null, null, null);
                    }
                } else {
                    if (AppConfig.isGuestUser) {
                        applyCartDiscount(true);
                    }
                }
            } else {
                if (AppConfig.isGuestUser) {
                    applyCartDiscount(true);
                } else {
                    updateDiscountView();
                }

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receivers registered in onCreateView are unregistered here, each the same way it
        // was registered, so they stop receiving once the fragment is destroyed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(apiCallReceiver);
        context.unregisterReceiver(cartEmptyReceiver);
    }

    /**
     * Subscription items clear the existing checkout first. When the cart carries a discount code,
     * it is submitted again before the payment page opens.
     */
    private void checkout(boolean isReOrder) {
        if (hasSubscriptionItems) {
            sdkUtility.clearCheckOut();
        }
       String couponCode = "";
        if (Cart.getInstance() != null) {
            couponCode = Cart.getInstance().discountCode;
        }
        // This line requires discountCode to be non-null whenever a Cart instance exists.
        if (!couponCode.isEmpty()) {
            submitCoupon(couponCode, isReOrder, true);
        } else {
            openPaymentPage(isReOrder);
        }
    }

    /**
     * Applies a coupon and then opens the payment page whether the apply succeeds or fails, as
     * long as openMessage is true.
     */
    private void submitCoupon(String couponCode, boolean isReorder, boolean openMessage) {

        Bundle param = new Bundle();
        param.putSerializable("TAG", getString(R.string.tag_apply));
        param.putString(getString(R.string.tag_code), couponCode);
        DiscountTask discountTask = new DiscountTask(-1, null, activity.getApplicationContext(), param, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object object) {
                if (openMessage) {
                    openPaymentPage(isReorder);
                }
            }

            @Override
            public void onTaskFailed(Object object) {
                if (openMessage) {
                    openPaymentPage(isReorder);
                }
            }
        });
        discountTask.execute();

    }

    /**
     * Builds a ShoppingCartItem from one stored cart JSON entry. Any exception, such as a missing
     * "variantList" or a price string that does not parse as a float, is caught and logged, and
     * the item built so far is still returned, so callers can receive a partly filled item.
     */
    public ShoppingCartItem parseCartItem(JSONObject obItem) {
        ShoppingCartItem cartItem = new ShoppingCartItem();
        ProductModel productModel = new ProductModel();
        try {
            String product_type = "";
            if (obItem.has("type")) {
                product_type = obItem.getString("type");
            }
            Gson gson = new Gson();
            // An empty or missing "type" marks a full product entry carrying variants, images and
            // options. Any non-empty type takes the short path further down, which keeps only ids,
            // quantity and a single variant.
            if (TextUtils.isEmpty(product_type)) {
                ArrayList<ProductOptions> optionList = new ArrayList<ProductOptions>();

                if (obItem.has("optionList")) {
                    JSONArray optionArray = obItem.getJSONArray("optionList");
                    for (int l = 0; l < optionArray.length(); l++) {
                        JSONObject obString = optionArray.getJSONObject(l);
                        ProductOptions optionModel = new ProductOptions();
                        if (obString.has("position"))
                            optionModel.setPosition(obString.getInt("position"));
                        if (obString.has("name"))
                            optionModel.setName(obString.getString("name"));
                        optionList.add(optionModel);

                    }
                }

                // To add variant details
                JSONArray variantArray = obItem.getJSONArray("variantList");
                ArrayList<Variant> varList = new ArrayList<Variant>();
                for (int vLen = 0; vLen < variantArray.length(); vLen++) {
                    JSONObject obVariant = variantArray.getJSONObject(vLen);
                    Variant v = new Variant();

                    if (obVariant.has("title")) {
                        v.setTitle(obVariant.getString("title"));
                    }
                    if (obVariant.has("variants_Id")) {
                        v.setVariants_Id(obVariant.getString("variants_Id"));
                    }
                    if (obVariant.has("price")) {
                        // Prices are stored as strings and parsed here. A value like "12.50"
                        // becomes 12.5f, while a non-numeric string throws and ends parsing of
                        // this item.
                        v.setPrice(Float.parseFloat(obVariant.getString("price")));
                    }

                    if (obVariant.has("original_price")) {
                        v.setOriginal_price(Float.parseFloat(obVariant.getString("original_price")));
                    }
                    if (obVariant.has("discounted_price")) {
                        // The "discounted_price" key is stored as the variant's total discount,
                        // not as a price.
                        v.setTotal_discount(Float.parseFloat(obVariant.getString("discounted_price")));
                    }

                    // isNull is true both for an absent key and for JSON null, so either case
                    // skips the variant option list.
                    if (!obVariant.isNull("optionList")) {
                        ArrayList<ProductOptions> varOptionList = new ArrayList<ProductOptions>();
                        JSONArray varOptionArray = obVariant.getJSONArray("optionList");
                        for (int j = 0; j < varOptionArray.length(); j++) {
                            ProductOptions option = new ProductOptions();
                            JSONObject ob = varOptionArray.getJSONObject(j);
                            if (ob.has("position")) {
                                option.setPosition(ob.getInt("position"));
                            } else {
                                option.setPosition(0);
                            }
                            // Within a variant option, "name" is required. An option without it
                            // throws and ends parsing of the whole item.
                            option.setName(ob.getString("name"));
                            varOptionList.add(option);
                        }
                        v.setOptionList(varOptionList);
                    }

                    if (!obVariant.isNull("imageInfoArray")) {
                        JSONArray imageInfoArray = obVariant.getJSONArray("imageInfoArray");
                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
                        for (int i = 0; i < imageInfoArray.length(); i++) {
                            JSONObject obj = imageInfoArray.getJSONObject(i);
                            ImageInfo imageInfo = new ImageInfo();

                            if (obj.has("src")) {
                                imageInfo.setSrc(obj.getString("src"));
                            }

                            if (obj.has("image_id")) {
                                imageInfo.setImageId(obj.getString("image_id"));
                            }

                            imageInfoArrayList.add(imageInfo);

                        }
                        v.setImageInfoArrayList(imageInfoArrayList);
                    }

                    // Every parsed variant starts with its quantity check cleared.
                    v.setQuantityCheck(false);
                    varList.add(v);
                }

                if (obItem.has("excludeProperties")) {
                    productModel.setExcludeProperties(obItem.getString("excludeProperties"));
                }

                // LinkedHashMap keeps the custom properties in the iteration order of the JSON
                // keys.
                LinkedHashMap<String, String> customProperties = new LinkedHashMap<>();
                if (obItem.has("properties")) {
                    JSONObject object= obItem.getJSONObject("properties");
                    Iterator iterator=object.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        customProperties.put(key,object.getString(key));
                    }
                }

                ImageInfo imageInfo = new ImageInfo();
                ArrayList<ImageInfo> imageInfoList = new ArrayList<>();

                // "imageInfoList" takes precedence over "imageInfoArray". The second is read only
                // when the first is absent, and it carries only src and image id.
                if (obItem.has("imageInfoList")) {
                    JSONArray imageInfoListArray = obItem.getJSONArray("imageInfoList");
                    for (int i = 0; i < imageInfoListArray.length(); i++) {
                        JSONObject obj = imageInfoListArray.getJSONObject(i);
                        ImageInfo imageInfo2 = new ImageInfo();

                        if (obj.has("created_at")) {
                            imageInfo2.setCreated_at(obj.getString("created_at"));
                        }

                        if (obj.has("updated_at")) {
                            imageInfo2.setUpdated_at(obj.getString("updated_at"));
                        }
                        if (obj.has("originalSrc")) {
                            imageInfo2.setOriginalSrc(obj.getString("originalSrc"));
                        }
                        if (obj.has("src")) {
                            imageInfo2.setSrc(obj.getString("src"));
                        }
                        if (obj.has("videoUrl")) {
                            imageInfo2.setVideoUrl(obj.getString("videoUrl"));
                        }

                        if (obj.has("id")) {
                            imageInfo2.setId(obj.getString("id"));
                        }

                        if (obj.has("imageId")) {
                            imageInfo2.setImageId(obj.getString("imageId"));
                        }

                        imageInfoList.add(imageInfo2);
                    }
                } else if (obItem.has("imageInfoArray")) {
                    JSONArray imageInfoArray = obItem.getJSONArray("imageInfoArray");
                    for (int i = 0; i < imageInfoArray.length(); i++) {
                        JSONObject obj = imageInfoArray.getJSONObject(i);
                        ImageInfo imageInfo2 = new ImageInfo();

                        if (obj.has("src")) {
                            imageInfo2.setSrc(obj.getString("src"));
                        }
                        if (obj.has("image_id")) {
                            imageInfo2.setImageId(obj.getString("image_id"));
                        }
                        imageInfoList.add(imageInfo2);
                    }

                }

                if (obItem.has("imageInfo")) {
                    JSONObject obj = obItem.getJSONObject("imageInfo");

                    if (obj.has("created_at")) {
                        imageInfo.setCreated_at(obj.getString("created_at"));
                    }

                    if (obj.has("updated_at")) {
                        imageInfo.setUpdated_at(obj.getString("updated_at"));
                    }
                    if (obj.has("originalSrc")) {
                        imageInfo.setOriginalSrc(obj.getString("originalSrc"));
                    }
                    if (obj.has("src")) {
                        imageInfo.setSrc(obj.getString("src"));
                    }
                    if (obj.has("videoUrl")) {
                        imageInfo.setVideoUrl(obj.getString("videoUrl"));
                    }

                    if (obj.has("id")) {
                        imageInfo.setId(obj.getString("id"));
                    }

                    if (obj.has("imageId")) {
                        imageInfo.setImageId(obj.getString("imageId"));
                    }
                }


                if (obItem.has("title")) {
                    productModel.setTitle(obItem.getString("title"));
                }
                if (obItem.has("id")) {
                    productModel.setProduct_id(obItem.getString("id"));
                }
                if (obItem.has("vendor")) {
                    productModel.setVendor(obItem.getString("vendor"));
                }
                if (obItem.has("description")) {
                    productModel.setDescription(obItem.getString("description"));
                }
                if (obItem.has("created_at")) {
                    productModel.setCreated_at(obItem.getString("created_at"));
                }
                if (obItem.has("updated_at")) {
                    productModel.setUpdated_at(obItem.getString("updated_at"));
                }
                if (obItem.has("published_at")) {
                    productModel.setPublished_at(obItem.getString("published_at"));
                }
                if (obItem.has("tags")) {
                    productModel.setTags(obItem.getString("tags"));
                }

                if (obItem.has("productHandle")) {
                    productModel.setProductHandle(obItem.getString("productHandle"));
                }
                if (obItem.has("tags")) {
                    productModel.setTags(obItem.getString("tags"));
                }

                if (obItem.has("productURL")) {
                    productModel.setProductURL(obItem.getString("productURL"));
                }
                productModel.setVariantList(varList);
                productModel.setImageInfo(imageInfo);
                productModel.setImageInfoList(imageInfoList);
                productModel.setOptionList(optionList);
                // The product is serialised after all its lists are set, so the stored JSON
                // matches the model's final state. The short path below stores the raw entry JSON
                // instead.
                productModel.setJsonObject(gson.toJson(productModel));
                cartItem.setProduct(productModel);


                if (obItem.has("selected_variant_id")) {
                    cartItem.setVariant_id(obItem.getString("selected_variant_id"));
                }

                if (obItem.has("quantity")) {
                    cartItem.setQuantity(obItem.getInt("quantity"));
                }
                if (obItem.has("available_quantity")) {
                    cartItem.setAvailQuantity(obItem.getInt("available_quantity"));
                } else {
                    // -1 stands for an unknown available quantity when the key is absent.
                    cartItem.setAvailQuantity(-1);
                }

                if (obItem.has("selling_plan_id")) {
                    cartItem.setSelling_plan_id(obItem.getString("selling_plan_id"));
                } else {
                    cartItem.setSelling_plan_id("");
                }

                if (obItem.has("selling_plan_name")) {
                    cartItem.setSelling_plan_name(obItem.getString("selling_plan_name"));
                } else {
                    cartItem.setSelling_plan_name("");
                }

                if (obItem.has("subscription_string")) {
                    cartItem.setSubscriptionString(obItem.getString("subscription_string"));
                } else {
                    cartItem.setSubscriptionString("");
                }

                if (obItem.has("subscription_only")) {
                    cartItem.setSubscriptionOnly(obItem.getString("subscription_only"));
                } else {
                    // Without the key, the item is treated as not subscription-only and gets "0".
                    cartItem.setSubscriptionOnly("0");
                }
                cartItem.setIsOutOfStock(false);


                cartItem.setCustomAttributes(customProperties);
            } else {
                if (obItem.has("product_id")) {
                    productModel.setProduct_id(obItem.getString("product_id"));
                }
                if (obItem.has("type")) {
                    productModel.setProduct_type(obItem.getString("type"));
                }

                if (obItem.has("quantity")) {
                    cartItem.setQuantity(obItem.getInt("quantity"));
                }
                if (obItem.has("variant_id")) {
                    String variantId = obItem.getString("variant_id");
                    cartItem.setVariant_id(variantId);

                    ArrayList<Variant> variantList = new ArrayList<>();
                    Variant variant = new Variant();
                    variant.setVariants_Id(variantId);

                    if (obItem.has("price")) {
                        variant.setPrice(Float.parseFloat(obItem.getString("price")));
                    }

                    variantList.add(variant);
                    productModel.setVariantList(variantList);
                }
                // For typed entries, the raw input JSON is kept as the product JSON rather than a
                // Gson dump of the model.
                productModel.setJsonObject(obItem.toString());
                cartItem.setProduct(productModel);
                cartItem.setIsOutOfStock(false);
            }

            if (obItem.has("cart_line_item_id")) {
                cartItem.setCartLineItemId(obItem.getString("cart_line_item_id"));
            }


            if (obItem.has("is_available_for_sale")) {
                cartItem.setAvailableForSale(obItem.getBoolean("is_available_for_sale"));
            } else {
                // Items default to available for sale when the flag is absent.
                cartItem.setAvailableForSale(true);
            }

            if (obItem.has("cart_line_detail_model")) {
                ProductMapper mapper = new ProductMapper(activity.getApplicationContext());
                // The cart line details are stored as a JSON string and parsed again as an array
                // here.
                cartItem.setCartLineDetailsModel(mapper.parseCartLines(new JSONArray(obItem.getString("cart_line_detail_model"))));
            }

            if (obItem.has("has_discount_allocation")) {
                cartItem.setHas_discount_allocation(obItem.getInt("has_discount_allocation"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return cartItem;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so delayed runnables must check isAdded before they use the attached
        // context.
        this.attachedContext = null;
    }
    private String extraMessage, extraMessageColor;
    float cartSubtotal;
    float cartDiscount;
    float cartTotal;
    boolean isCartUpdating;

    // Methods called from the JavaScript of the cart's web views.
    public class CartWebBridge extends JsBridge {

        private Context context;
        private Dialog dialog;


        public CartWebBridge(Context activity) {
            super(activity);
            this.context = activity;
        }

        public CartWebBridge(Context activity, Dialog dialog) {
            super(activity);
            this.dialog = dialog;
            this.context = activity;
        }

        @android.webkit.JavascriptInterface
        public void validateData(String dataObject)
                throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {

            try {
                JSONObject jsonObject = new JSONObject(dataObject);
                if (jsonObject.has("valid")) {
                    boolean isValid = jsonObject.getBoolean("valid");
                    String idString = jsonObject.getString("id");
                    if (isValid) {
                        if (errorMessages.size() > 0) {
                            if (errorMessages.containsKey(idString)) {
                                errorMessages.remove(idString);
                            }
                        }
                    } else {
                        if (jsonObject.has("message")) {
                            String message = jsonObject.getString("message");
                            errorMessages.put(idString, message);
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }


        @android.webkit.JavascriptInterface
        public void setMessage(final String dataObject)
                throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                final JSONObject jsonObject = new JSONObject(dataObject);
                String type = jsonObject.getString("type");
                String message = jsonObject.getString("message");

                if (message == null) {
                    message = "";
                }

                if (type.equals("line_item")) {
                    final String lineItemId = jsonObject.getString("line_item_id");
                    if (!TextUtils.isEmpty(lineItemId)) {
                        final String message_temp = message;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int i = 0; i < cartItems.size(); i++) {
                                            ShoppingCartItem item = cartItems.get(i);
                                            if (item.getLine_item_unique_id().equals(lineItemId)) {
                                                JSONObject obj = new JSONObject();
                                                obj.put("message", message_temp);
                                                if (!jsonObject.isNull("color")) {
                                                    String color = jsonObject.getString("color");
                                                    if (!TextUtils.isEmpty(color)) {
                                                        obj.put("color", color);
                                                    }
                                                }
                                                lineItemMessages.put(item.getVariant_id(), obj.toString());
                                                cartAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                } else {
                    if (type.equals("cart")) {
                        String position = jsonObject.getString("position");
                        switch (position) {
                            case "top":
                                final String topMessage = message;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            RelativeLayout relativeLayout = rootView.findViewById(R.id.shopping_cart_extra_message);
                                            TextView messageView = rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                                            if (!TextUtils.isEmpty(topMessage)) {
                                                if (!jsonObject.isNull("color")) {
                                                    String color = jsonObject.getString("color");
                                                    if (!TextUtils.isEmpty(color)) {
                                                        messageView.setTextColor(Color.parseColor(color));
                                                    }
                                                }
                                                relativeLayout.setVisibility(View.VISIBLE);
                                                messageView.setText(topMessage);
                                            } else {
                                                relativeLayout.setVisibility(View.GONE);

                                            }
                                        } catch (Exception ignored) {

                                        }
                                    }
                                });


                                break;
                            case "bottom":
                                if (!TextUtils.isEmpty(message)) {
                                    if (!jsonObject.isNull("color")) {
                                        String color = jsonObject.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            extraMessageColor = color;
                                        }
                                    }
                                    extraMessage = message;
                                } else {
                                    extraMessage = "";

                                }
                                break;
                        }

                    }

                }
            } catch (Exception ignored) {

            }

        }

        @android.webkit.JavascriptInterface
        public void setQuantity(final String dataObject)
                throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {

                JSONObject jsonObject = new JSONObject(dataObject);
                if (jsonObject.has("quantity")) {
                    String selectedQuantity = jsonObject.getString("quantity");
                    final String lineItemId = jsonObject.getString("line_item_id");

                    if (!TextUtils.isEmpty(selectedQuantity) && !TextUtils.isEmpty(lineItemId)) {
                        final int quantity = Integer.parseInt(selectedQuantity);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {
                                        for (int i = 0; i < cartItems.size(); i++) {
                                            ShoppingCartItem item = cartItems.get(i);
                                            if (item.getLine_item_unique_id().equals(lineItemId)) {
                                                updateCartItem(i, quantity, "FROM_CODE");
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
        }


        @android.webkit.JavascriptInterface
        public void ctaClick(final String dataObject)
                throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {

                final JSONObject jsonObject = new JSONObject(dataObject);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(dataObject)) {
                            try {
                                if (!jsonObject.isNull("cta_type")) {

                                    if (jsonObject.getString("cta_type").equals("place_order")) {
                                        if (!jsonObject.isNull("type")) {

                                            if (jsonObject.getString("type").equals("add_extra_product")) {
                                                String variantId = "";
                                                String productId = "";
                                                if (!jsonObject.isNull("variant_id")) {
                                                    variantId = jsonObject.getString("variant_id");
                                                }
                                                if (!jsonObject.isNull("product_id")) {
                                                    productId = jsonObject.getString("product_id");
                                                }
                                                if (!TextUtils.isEmpty(variantId)) {
                                                    ShoppingCartItem item = new ShoppingCartItem();
                                                    item.setVariant_id(variantId);

                                                    ProductModel productModel = new ProductModel();
                                                    productModel.setProduct_id(productId);
                                                    int quantity = 1;

                                                    if (!jsonObject.isNull("quantity")) {
                                                        quantity = jsonObject.getInt("quantity");
                                                    }
                                                    item.setProduct(productModel);
                                                    item.setQuantity(quantity);
                                                    trackCartItems();
                                                    validateCartItem(item);
                                                } else {
                                                    trackCartItems();
                                                    validateCartItem(null);
                                                }
                                            } else {
                                                trackCartItems();
                                                validateCartItem(null);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
            } catch (Exception e) {

            }
        }


        @android.webkit.JavascriptInterface
        public void addOrderAttributeProperty(final String dataObject) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {

                JSONObject object = new JSONObject(dataObject);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        String value = object.getString(key);
                        orderAttributes.put(key, value);
                    } catch (Exception ignored) {

                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent("cart_update");
                    }
                });
            } catch (Exception ignored) {

            }
        }

        @android.webkit.JavascriptInterface
        public void removeOrderAttributeProperty(String property) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            if (orderAttributes.containsKey(property)) {
                orderAttributes.remove(property);
                if (orderAttributes.size() == 0) {
                    orderAttributes = new HashMap<>();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatchEvent("cart_update");
                    }
                });
            }
        }

        @android.webkit.JavascriptInterface
        public void openURLNew(String dataObject) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(dataObject);
                String linkType = "";
                String url = "";
                if (jsonObject.has("type")) {
                    linkType = jsonObject.getString("type");
                }
                if (jsonObject.has("url")) {
                    url = jsonObject.getString("url");
                }
                if (!TextUtils.isEmpty(url)) {
                    switch (linkType) {
                        case "in_app":
                            final AppHelper appHelper = new AppHelper();
                            JSONObject params = new JSONObject();
                            try {
                                String titleValue = "";
                                if (!jsonObject.isNull("title")) {
                                    titleValue = jsonObject.getString("title");
                                }
                                if (!TextUtils.isEmpty(titleValue)) {
                                    params.put("feature_name", titleValue);
                                } else {
                                    params.put("feature_name","");
                                }
                                params.put("container_id", "4");
                                params.put("app_details", appHelper.getAppDetails(activity));

                                JSONObject elementJson = new JSONObject();
                                elementJson.put("webview_url", url);
                                params.put("elements_json", elementJson);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", params.toString());
                                startActivity(intent);
                            } catch (JSONException jExc) {
                                jExc.printStackTrace();
                            }
                            break;
                        case "browser":
                            Uri target = Uri.parse(url);
                            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(sessionManager.getThemeColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back));
                            builder.enableUrlBarHiding();
                            final CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(activity, target);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        case "dialog":
                            final String dialogUrl = url;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWebView(dialogUrl);
                                }
                            });
                            break;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @android.webkit.JavascriptInterface
        public void redirectTo(String dataObject) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                String screenToOpen = "";
                JSONObject dataJson = new JSONObject(dataObject);
                if (dataJson.has("app_feature_id")) {
                    screenToOpen = dataJson.getString("app_feature_id");
                }
                switch (screenToOpen) {
                    case "previousmenu":
                        if (dialog != null) {
                            dialog.dismiss();
                        } else {
                            activity.finish();
                        }
                        break;

                }


            } catch (Exception ignored) {

            }
        }


        @android.webkit.JavascriptInterface
        public void addToCart(String dataObject) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                Logger.debug("CarPg-","addtocart....."+dataObject);

                JSONObject dataJson = new JSONObject(dataObject);
                if (!dataJson.isNull("variant_id")) {
                    String variantId = dataJson.getString("variant_id");
                    int requestedQuantity = 1;
                    String productType = "";
                    if (!dataJson.isNull("quantity")) {
                        requestedQuantity = dataJson.getInt("quantity");
                    }
                    if (!dataJson.isNull("product_type")) {
                        productType = dataJson.getString("product_type");
                    }
                    final LinkedHashMap<String, String> attributeMap = new LinkedHashMap<>();
                    if (!dataJson.isNull("attributes")) {
                        JSONObject attributeJson = dataJson.getJSONObject("attributes");
                        Iterator<String> keys = attributeJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {

                                String value = attributeJson.getString(key);
                                attributeMap.put(key, value);
                            } catch (Exception ignored) {

                            }
                        }
                    }
                    final String productType2 = productType;
                    final int quantityToOrder = requestedQuantity;

                    final VariantFetcher variantFetcher = new VariantFetcher(SDKUtility.graphClient(), activity.getApplicationContext());
                    variantFetcher.fetchVariants(variantId).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<ProductModel>>() {

                        @Override
                        public void onNext(ArrayList<ProductModel> productModels) {
                            addProducts(productModels);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        public void addProducts(ArrayList<ProductModel> productModelList) {
                            try {

                                final Gson gson = new Gson();
                                ProductModel productModel = null;
                                for (int i = 0; i < productModelList.size(); i++) {
                                    try {
                                        progressBar.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                        productModel = productModelList.get(i);
                                        if (!TextUtils.isEmpty(productType2)) {
                                            productModel.setProduct_type(productType2);
                                        }
                                        productModel.setJsonObject(gson.toJson(productModel));

                                        final ShoppingCartItem cartItem = new ShoppingCartItem();
                                        cartItem.setProduct(productModel);
                                        cartItem.setQuantity(quantityToOrder);
                                        cartItem.setSelling_plan_id("");
                                        cartItem.setSelling_plan_name("");
                                        cartItem.setAvailQuantity(-1);
                                        cartItem.setVariantIndex(0);
                                        cartItem.setAvailableForSale(true);
                                        cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                        if (attributeMap.size() > 0) {
                                            cartItem.setCustomAttributes(attributeMap);
                                        }
                                        final Bundle bundle = new Bundle();

                                        // -1 means the item is not in the cart yet
                                        int oldQuantity = cartController.getQuantityInCart(cartItem);


                                        if (oldQuantity == -1) {
                                            bundle.putString("TAG", getString(R.string.add));
                                        } else {
                                            bundle.putString("TAG", getString(R.string.tag_update));
                                        }
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                                        bundle.putBoolean("IS_FROM_SCRIPT", true);
                                        bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                        addedFromScript = true;
                                        openScreen(9, bundle);
                                    } catch (Exception ignored) {

                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                        }
                    });
                }


            } catch (Exception e) {

            }
        }

        @android.webkit.JavascriptInterface
        public void removeFromCart(String dataObject) throws NoSuchFieldException, IllegalArgumentException,
                IllegalAccessException {
            try {
                Logger.debug("CarPg-","addtocartRemove....."+dataObject);

                JSONObject dataJson = new JSONObject(dataObject);
                if (!dataJson.isNull("variant_id")) {
                    String variantId = dataJson.getString("variant_id");
                    final LinkedHashMap<String, String> attributeMap = new LinkedHashMap<>();
                    if (!dataJson.isNull("attributes")) {
                        JSONObject attributeJson = dataJson.getJSONObject("attributes");
                        Iterator<String> keys = attributeJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {

                                String value = attributeJson.getString(key);
                                attributeMap.put(key, value);
                            } catch (Exception ignored) {

                            }
                        }
                    }

                    final ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(context);
                    final ShoppingCartItem cartItem = databaseHelper.findCartItemByAttributes(variantId, attributeMap);
                    if (cartItem != null) {
                        com.clevertap.android.sdk.Utils.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     progressBar.setVisibility(View.VISIBLE);
                                     loadingLayout.setVisibility(View.VISIBLE);
                                     loadingLayout.setBackgroundColor(Color.TRANSPARENT);
                                     final Bundle bundle = new Bundle();
                                     bundle.putBoolean("send_order_details", true);
                                     bundle.putString("TAG", activity.getString(R.string.delete));
                                     bundle.putParcelable(activity.getString(R.string.cart_item), cartItem);
                                     bundle.putString("source_screen", activity.getString(R.string.cart));
                                     openScreen(9, bundle);
                                 }
                             }

                        );
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    float downX;
    float downY;

    public class CartItemDialog extends Dialog {
        CartFragment parentFragment;
        int cartItemIndex = 0;
        EditText quantityInput = null;

        public CartItemDialog(CartFragment fragment, int itemIndex) {
            super(getActivity());
            parentFragment = fragment;
            cartItemIndex = itemIndex;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature has to be requested before setContentView. Android rejects
            // window features once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            populate();

        }

        Variant selectedVariant = null;

        private void populate() {

            try {

                // cartItemIndex comes from the row tag set by ItemClickListener, so it indexes
                // cartItems as it was when the row was bound.
                ShoppingCartItem cartItem = cartItems.get(cartItemIndex);


                ProductModel product = cartItem.getProduct();
                TextView textView = (TextView) findViewById(R.id.txt_product_title);
                //setting Product title
                if (!TextUtils.isEmpty(product.getTitle())) {
                    textView.setText(Html.fromHtml(product.getTitle()));
                } else {
                    textView.setText("");
                }

                //displaying variant options
                ArrayList<Variant> variants = product.getVariantList();

                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    // The first variant is the default. A later variant whose id matches the cart
                    // item's variant id (ignoring case) replaces it, and the last match wins.
                    selectedVariant = product.getVariantList().get(0);
                    for (int i = 0; i < variants.size(); i++) {

                        // Variants or cart items with an empty id can never match, so they are
                        // skipped and the default stays.
                        if (TextUtils.isEmpty(variants.get(i).getVariants_Id()) || TextUtils.isEmpty(cartItem.getVariant_id())) {
                            continue;
                        }
                        String selectedVariant_Id = variants.get(i).getVariants_Id();

                        if (cartItem.getVariant_id().equalsIgnoreCase(selectedVariant_Id)) {
                            selectedVariant = variants.get(i);
                        }
                    }
                }


                // Without an option list or a selected variant, the whole product info block is
                // hidden instead of only the option line.
                if (product.getOptionList() != null && selectedVariant != null) {
                    TextView option1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView option2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView option3 = (TextView) findViewById(R.id.txt_product_variant_option_3);

                    String variant_names = "";
                    ArrayList<ProductOptions> options = selectedVariant.getOptionList();
                    for (int i = 0; i < options.size(); i++) {
                        if (options.get(i).getName() != null && !TextUtils.isEmpty(options.get(i).getName())) {

                            String name = options.get(i).getName();

                            // Options whose name contains the default title string are left out of
                            // the joined text.
                            if (name.contains(getResources().getString(R.string.default_title_value))) {
                                continue;
                            }

                            variant_names += Html.fromHtml(name);

                            // The " / " separator goes only after options that are not at the last
                            // index. For example, "Red" and "Large" become "Red / Large".
                            if (i < options.size() - 1) {
                                variant_names += " / ";
                            }
                        }
                    }

                    //just need to check if any of the options are present.
                    if (!TextUtils.isEmpty(variant_names)) {
                        option1.setVisibility(View.VISIBLE);
                        option1.setText(variant_names);
                    } else {
                        option1.setVisibility(View.GONE);
                    }

                } else {
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(cartItemIndex).getQuantity()));
                // This puts the cursor after the current quantity, so typing appends to the
                // number.
                quantityInput.setSelection(quantityInput.getText().length());

                Button btn_done = (Button) findViewById(R.id.btn_add_edited_item);
                btn_done.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            // The text is parsed as an int; a number too large for an int is refused as
                            // an empty entry is, and the dialog stays open.
                            int quantity;
                            try {
                                quantity = Integer.parseInt(quantityInput.getText().toString());
                            } catch (NumberFormatException ex) {
                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                return;
                            }

                            CrashReporter.logToCrashlytics("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);


                            // Zero or negative quantities are rejected with a message and the
                            // dialog stays open. The same quantity closes the dialog without an
                            // update.
                            if (quantity < 1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            } else if (quantity != (cartItems.get(cartItemIndex).getQuantity())) {
                                // cartItemCount is reset before updateCartItem runs.
                                cartItemCount = 0;
                                parentFragment.updateCartItem(cartItemIndex, quantity, "FROM_USER_ACTION");
                                dismiss();
                            } else {
                                dismiss();
                            }
                        } else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }

                    }
                });
                Button btn_cancel = (Button) findViewById(R.id.btn_cancel_edit_item);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            catch (Exception ex){
                // Any failure while filling the dialog is reported instead of crashing, and the
                // dialog may then show partly filled.
                new CrashReportTask(getActivity(), ex,
                        ClientCredentials.appId,
                        ClientCredentials.apiKey,
                        this.getClass().getSimpleName())
                        .execute();

            }
        }

        ;
    }

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Picasso imageLoader;
        private int extraRowCount = 2;

        CartAdapter() {
            imageLoader = ImageLoader.get(getContext());
        }

        public CartAdapter(boolean fromPlaceOrder) {
            this();
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
        }

        public void setItems(ArrayList<ShoppingCartItem> items, boolean fromPlaceOrder) {
            cartItems = items;
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
            notifyDataSetChanged();
        }

        // After the products come the summary row, the footer and, when set, the extra message row
        @Override
        public int getItemViewType(int position) {
            int positionCount = 0;
            if (cartItems != null) {
                positionCount = cartItems.size() + extraRowCount;
            }

            if (TextUtils.isEmpty(extraMessage)) {
                if (position == positionCount - 1) {
                    return 3;
                } else if (position == positionCount - 2) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                if (position == positionCount - 1) {
                    return 4;
                } else if (position == positionCount - 2) {
                    return 3;
                } else if (position == positionCount - 3) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            // A null or empty cart gives zero rows, so the summary and footer rows are not shown
            // either.
            if (cartItems != null && cartItems.size() > 0) {
                if (TextUtils.isEmpty(extraMessage)) {
                    // One more row is added when extraMessage is not empty, for the message row.
                    extraRowCount = 2;
                } else {
                    extraRowCount = 3;
                }

                count = cartItems.size() + extraRowCount;
            }

            return count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // The argument is the view type returned by getItemViewType, not an adapter position.
            switch (position) {
                //Product Cell (case 1)
                case 1:
                    // A value of -1 in both widths means no size was set. This happens when there
                    // is no image config or the view type is neither "square" nor "vertical".
                    int minWidth = -1;
                    int maxwidth = -1;
                    if (imageConfig != null) {

                        switch (imageConfig.getImage_view_type()) {

                            case "square":
                                minWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                maxwidth = minWidth;
                                break;

                            case "vertical":
                                minWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                // Vertical images are 1.5 times as tall as the base width. For
                                // example, a 200 px width gives a maximum of 300 px.
                                maxwidth = (int) (minWidth * 1.5);
                                break;
                        }
                    }
                    View productItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_cart_item_36, null);
                    return new CartItemViewHolder(productItemView, minWidth, maxwidth);
                //  summaryView  (case 2)
                case 2:
                    // The same summaryView instance backs every holder of this type, so only one
                    // summary row can be attached at a time.
                    return new FavoriteHeaderViewHolder(summaryView);
                //  footerView  (case 3)
                case 3:
                    // The footer also reuses the single footerView instance held by the fragment.
                    return new PlaceholderViewHolder(footerView);
                case 4:
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                    return new ExtraMessageViewHolder(view);
            }

            // Unknown view types return null, which RecyclerView does not accept.
            return null;
        }


        /**
         * order summary row with the favorite button
         */
        public class FavoriteHeaderViewHolder extends RecyclerView.ViewHolder {
            public FavoriteHeaderViewHolder(View itemView) {
                super(itemView);
                // Building this holder also sets the fragment's favoriteLayout and
                // orderDetailsContainer fields and attaches favoriteClickListener.
                favoriteLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setOnClickListener(favoriteClickListener);
                orderDetailsContainer = (LinearLayout) itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            public PlaceholderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView messageView;

            public ExtraMessageViewHolder(View itemView) {
                super(itemView);
                messageView = (TextView) itemView.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            boolean shouldShowDeleteButton;
            switch (holder.getItemViewType()) {
                case 1: // cart item
                    try {
                        boolean showSubscriptions;
                        CartItemViewHolder cartItemViewHolder = (CartItemViewHolder) holder;
                        ShoppingCartItem cartItem = cartItems.get(position);
                        // The subscription setting is read from prefs under the PDP analytics tag
                        // plus "subscription", and is expected to be a JSON object.
                        String analyticsPdpSubscriptionData = prefs.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                        if (!TextUtils.isEmpty(analyticsPdpSubscriptionData)) {
                            try {
                                JSONObject analyticsPdpSubscriptionObject = new JSONObject(analyticsPdpSubscriptionData);
                                showSubscriptions = analyticsPdpSubscriptionObject.has("show") ? analyticsPdpSubscriptionObject.getBoolean("show") : false;
                            } catch (Exception e) {
                                showSubscriptions = false;
                            }
                        } else {
                            showSubscriptions = false;
                        }
                        // The subscription line is shown when the stored PDP subscription setting
                        // has "show" true, or when the item has no selling plan. A plan item with
                        // subscriptions hidden gets no subscription line. Missing or unparseable
                        // settings count as hidden.
                        if (showSubscriptions || TextUtils.isEmpty(cartItem.getSelling_plan_id())) {
                            if (!TextUtils.isEmpty(cartItem.getSubscriptionString())) {
                                String currencySymbol;
                                String price;
                                cartItemViewHolder.tvSubscriptionString.setVisibility(0);
                                // -16777216 is opaque black.
                                cartItemViewHolder.tvSubscriptionString.setTextColor(-16777216);
                                String sbscription = cartItem.getSubscriptionString();
                                JSONObject subscriptionStringObject = new JSONObject(sbscription);
                                String plan = subscriptionStringObject.getString("planName");
                                String price2 = subscriptionStringObject.getString("price");
                                subscriptionStringObject.getString("currencyStr");
                                String discountStr = subscriptionStringObject.getString("discountStr");
                                String previewPlan = cartItem.getSelling_plan_name();
                                // Strips the dollar sign and "USD" so the amount can be
                                // reformatted. A value still containing "%" is kept as a
                                // percentage; anything else goes through formatPrice. For example,
                                // "$5" becomes "5" and is then formatted as a price.
                                discountStr = discountStr.replace("$", "").replace("USD", "");
                                String subs_type = prefs.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
                                boolean isNativePlan = true;
                                if (subs_type.equalsIgnoreCase("recharge")) {
                                    isNativePlan = false;
                                } else if (!subs_type.equalsIgnoreCase("native")) {
                                    isNativePlan = false;
                                }
                                // The preview plan name is blanked when it equals the plan name,
                                // so it is not printed twice. It is also blanked for any
                                // subscription type other than "native", which includes "recharge"
                                // and any unknown value.
                                if (plan.equalsIgnoreCase(previewPlan) || !isNativePlan) {
                                    previewPlan = "";
                                }
                                if (!discountStr.contains("%")) {
                                    discountStr = plobalFunctions.formatPrice(String.valueOf(discountStr), "product.price");
                                }
                                // A plan price of "0" means none was supplied. The price of the
                                // item's variant at getVariantIndex is used instead. That index
                                // must be within the product's variant list, or the outer catch
                                // swallows the error and the row is left half bound.
                                if (price2.equalsIgnoreCase("0")) {
                                    price2 = String.valueOf(cartItem.getProduct().getVariantList().get(cartItem.getVariantIndex()).getPrice());
                                }
                                price = plobalFunctions.formatPrice(price2, "product.price");
                                // A zero discount, either "0%" or "$0" after formatting, omits the
                                // "(… Off)" part. For example, plan "Monthly", no preview plan and
                                // price "$10.00" gives "Monthly  :  $10.00".
                                if (discountStr.equalsIgnoreCase("0%") || discountStr.equalsIgnoreCase("$0")) {
                                    currencySymbol = plan + " " + previewPlan + " :  " + price;
                                } else {
                                    currencySymbol = plan + " " + previewPlan + " (" + discountStr + " Off) : " + price;
                                }
                                cartItemViewHolder.tvSubscriptionString.setText(Html.fromHtml(currencySymbol));
                            } else {
                                cartItemViewHolder.tvSubscriptionString.setText("");
                                cartItemViewHolder.tvSubscriptionString.setVisibility(8);
                            }
                        } else {
                            cartItemViewHolder.tvSubscriptionString.setVisibility(8);
                            cartItemViewHolder.tvSubscriptionString.setText("");
                        }
                        int i;
                        String variantId = cartItem.getVariant_id();
                        ProductModel product = cartItem.getProduct();
                        String imageId = "";
                        ImageInfo image = null;
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                ArrayList<Variant> variantArrayList = product.getVariantList();
                                for (i = 0; i < variantArrayList.size(); i++) {
                                    // A variant contributes its image only when both ids are
                                    // non-empty, match ignoring case, and the variant has at least
                                    // one image. The loop does not break, so if several variants
                                    // match, the last one wins.
                                    if (!(TextUtils.isEmpty(variantArrayList.get(i).getVariants_Id()) || TextUtils.isEmpty(variantId) || !variantId.equalsIgnoreCase(variantArrayList.get(i).getVariants_Id()) || variantArrayList.get(i).getImageInfoArrayList() == null || variantArrayList.get(i).getImageInfoArrayList().size() <= 0)) {
                                        ArrayList<ImageInfo> imageInfoArrayList = variantArrayList.get(i).getImageInfoArrayList();
                                        if (imageInfoArrayList.size() > 0) {
                                            imageId = imageInfoArrayList.get(0).getImageId();
                                            image = imageInfoArrayList.get(0);
                                        }
                                    }
                                }
                            }
                            applyHideQuantityRules(product, cartItemViewHolder);
                            ImageInfo info = null;
                            // With no variant image id, the first product image is used. Otherwise
                            // the product image with the same id is chosen, compared ignoring
                            // case. If nothing matches, info stays null and the file-name fallback
                            // below runs.
                            if (TextUtils.isEmpty(imageId)) {
                                info = (ImageInfo) product.getImageInfoList().get(0);
                            } else {
                                ArrayList<ImageInfo> imageInfoArrayList2 = product.getImageInfoList();
                                for (i = 0; i < imageInfoArrayList2.size(); i++) {
                                    String image_info_id = imageInfoArrayList2.get(i).getImageId();
                                    if (!(TextUtils.isEmpty(image_info_id) || TextUtils.isEmpty(imageId) || !image_info_id.equalsIgnoreCase(imageId))) {
                                        info = (ImageInfo) product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            }
                            if (info == null && image != null) {
                                // fall back to a product image whose file name matches the variant image
                                try {
                                    String src = image.getSrc();
                                    ArrayList<ImageInfo> imageInfos = product.getImageInfoList();
                                    String src_last_path = Uri.parse(src).getLastPathSegment();
                                    if (!TextUtils.isEmpty(src_last_path)) {
                                        for (i = 0; i < imageInfos.size(); i++) {
                                            // Only product images whose type is null are
                                            // candidates. Comparison is on the last path segment
                                            // of each URL, ignoring case, so query strings and
                                            // hosts do not affect the match.
                                            if (((ImageInfo) imageInfos.get(i)).getType() == null && src_last_path.equalsIgnoreCase(Uri.parse(((ImageInfo) imageInfos.get(i)).getSrc()).getLastPathSegment())) {
                                                info = (ImageInfo) imageInfos.get(i);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (info == null || TextUtils.isEmpty(info.getSrc())) {
                                cartItemViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                cartItemViewHolder.productImageProgress.setVisibility(8);
                                cartItemViewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                            } else {
                                try {
                                    String src = info.getSrc();
                                    int screen_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    int screen_height = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    if (!TextUtils.isEmpty(src)) {
                                        RequestCreator picassoCreator = imageLoader.load(src).resize(screen_width, screen_height);
                                        // The image is loaded at the list-item dimensions. If that
                                        // fails, a second load without resize() is tried. If both
                                        // fail, the gray background and no-image drawable are
                                        // shown. The isAdded() checks keep callbacks from touching
                                        // resources after the fragment is detached.
                                        RequestCreator imageRequestCreator = picassoCreator.transform(new ResizeTransformation(activity, screen_width, screen_height)).centerCrop();
                                        imageRequestCreator.into(cartItemViewHolder.productImage, new PicassoImageLoadedCallback(cartItemViewHolder.productImageProgress) {
                                            @Override
                                            public void onSuccess() {
                                                if (isAdded() && progressBar != null) {
                                                    progressBar.setVisibility(8);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                if (isAdded()) {
                                                    if (progressBar != null) {
                                                        progressBar.setVisibility(8);
                                                    }
                                                    // retry without resizing
                                                    imageLoader.load(src).transform(new ResizeTransformation(activity, screen_width, screen_height)).into(cartItemViewHolder.productImage, new PicassoImageLoadedCallback(cartItemViewHolder.productImageProgress) {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            if (isAdded()) {
                                                                cartItemViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                cartItemViewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute(new String[0]);
                                }
                            }
                        } else {
                            cartItemViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            cartItemViewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                            cartItemViewHolder.productImageProgress.setVisibility(8);
                        }
                        Variant movieNight = null;
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            ArrayList<Variant> variantArrayList3 = product.getVariantList();
                            for (i = 0; i < variantArrayList3.size(); i++) {
                                if (!(TextUtils.isEmpty(variantArrayList3.get(i).getVariants_Id()) || TextUtils.isEmpty(variantId) || !variantId.equalsIgnoreCase(variantArrayList3.get(i).getVariants_Id()))) {
                                    movieNight = variantArrayList3.get(i);
                                }
                            }
                        }
                        String title = "";
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            title = product.getTitle();
                            cartItemViewHolder.productName.setText(Html.fromHtml(title));
                        } else {
                            cartItemViewHolder.productName.setText(title);
                        }
                        plobalFunctions.setVariantDetails(product, cartItemViewHolder.productName, movieNight, cartItemViewHolder.variantOption1Text);
                        // an available quantity of -1 means the stock is not known
                        if (cartItem.getAvailQuantity() == -1) {
                            shouldShowDeleteButton = false;
                            fromPlaceOrder = false;
                        } else {
                            shouldShowDeleteButton = true;
                        }
                        final ShoppingCartItem shoppingCartItem = cartItem;
                        // The three branches set the quantity label and availability line in this
                        // order of priority: not for sale or no matching variant, then out of
                        // stock (0), then limited stock. Paint flag 16 is strike-through. It is
                        // set on the first two, and cleared with & -17 in the last branch.
                        if (!cartItem.isAvailableForSale() || movieNight == null) {
                            cartItemViewHolder.quantityValueText.setText(String.format(getString(R.string.msg_quantity), new Object[]{String.valueOf(cartItem.getQuantity())}));
                            cartItemViewHolder.quantityValueText.setPaintFlags(cartItemViewHolder.originalPriceText.getPaintFlags() | 16);
                            cartItemViewHolder.availabilityText.setVisibility(0);
                            cartItemViewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            cartItemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        } else if (shouldShowDeleteButton) {
                            if (cartItem.getAvailQuantity() == 0) {
                                cartItemViewHolder.quantityValueText.setText(String.format(getString(R.string.msg_quantity), new Object[]{String.valueOf(cartItem.getQuantity())}));
                                cartItemViewHolder.quantityValueText.setPaintFlags(cartItemViewHolder.originalPriceText.getPaintFlags() | 16);
                                cartItemViewHolder.availabilityText.setVisibility(0);
                                cartItemViewHolder.availabilityText.setText(R.string.outOfStock);
                                // Marks the item as out of stock on the model itself, so this flag
                                // persists beyond this view.
                                cartItem.setIsOutOfStock(true);
                                cartItemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else {
                                cartItemViewHolder.quantityValueText.setText(String.format(activity.getString(R.string.msg_quantity), new Object[]{String.valueOf(cartItem.getQuantity())}));
                                cartItemViewHolder.quantityValueText.setPaintFlags(cartItemViewHolder.originalPriceText.getPaintFlags() | 16);
                                cartItemViewHolder.availabilityText.setVisibility(0);
                                cartItemViewHolder.availabilityText.setText(String.format(activity.getString(R.string.msg_only_product_available), new Object[]{Integer.valueOf(cartItem.getAvailQuantity())}));
                                cartItemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.orange_color));
                            }
                        } else {
                            cartItemViewHolder.quantityValueText.setText(String.format(getString(R.string.msg_quantity), new Object[]{String.valueOf(cartItem.getQuantity())}));
                            cartItemViewHolder.availabilityText.setVisibility(8);
                            cartItemViewHolder.quantityValueText.setPaintFlags(cartItemViewHolder.quantityValueText.getPaintFlags() & -17);
                        }
                        // Sold-out and unavailable items replace the quantity controls with remove
                        // and move-to-wishlist actions. Both actions remove the cart line first.
                        // The wishlist screen is opened only if the product is not already in the
                        // wishlist.
                        if (cartItem.getAvailQuantity() == 0 || !cartItem.isAvailableForSale()) {
                            cartItemViewHolder.soldOutLayout.setVisibility(0);
                            cartItemViewHolder.addToCartLayout.setVisibility(8);
                            cartItemViewHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dataManager.isNetworkAvailable()) {
                                        deleteCartItem(position, cartItemViewHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                            cartItemViewHolder.soldOutFavoriteText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dataManager.isNetworkAvailable()) {
                                        deleteCartItem(position, cartItemViewHolder.availabilityText);
                                        String str = "";
                                        try {
                                            // The wishlist entry uses the product's first variant
                                            // id, not the variant in the cart. An empty or missing
                                            // id leaves selectedVariantId as "" and omits the
                                            // VARIANT extra.
                                            if (!TextUtils.isEmpty(((Variant) shoppingCartItem.getProduct().getVariantList().get(0)).getVariants_Id())) {
                                                str = ((Variant) shoppingCartItem.getProduct().getVariantList().get(0)).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        shoppingCartItem.getProduct().selectedVariantId = str;
                                        if (cartController.indexInWishList(shoppingCartItem.getProduct()) == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(str)) {
                                                    bundle.putString("VARIANT", str);
                                                }
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());
                                            openScreen(10, bundle);
                                            return;
                                        }
                                        return;
                                    }
                                    showMessage(getString(R.string.internet_unavailble));
                                }
                            });
                        } else {
                            cartItemViewHolder.soldOutLayout.setVisibility(8);
                            cartItemViewHolder.quantityInput.setText(PlobalFunctions.fromHtml(String.valueOf(cartItem.getQuantity())));
                            cartItemViewHolder.quantityInput.setSelection(cartItemViewHolder.quantityInput.getText().length());
                            cartItemViewHolder.quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the IME "done" action (6) is handled. Other actions
                                    // fall through to the default handling.
                                    if (actionId != 6) {
                                        return false;
                                    }
                                    if (dataManager.isNetworkAvailable()) {
                                        int qTy;
                                        if (TextUtils.isEmpty(cartItemViewHolder.quantityInput.getText().toString())) {
                                            showMessage(getString(R.string.cart_edit_quantity_empty));
                                        } else {
                                            // A quantity below 1 deletes the line. An unchanged
                                            // quantity sends no update. A number too large for an
                                            // int is refused as an empty entry is.
                                            try {
                                                qTy = Integer.parseInt(cartItemViewHolder.quantityInput.getText().toString());
                                            } catch (NumberFormatException ex) {
                                                showMessage(getString(R.string.cart_edit_quantity_empty));
                                                return true;
                                            }
                                            CrashReporter.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + qTy);
                                            if (qTy < 1) {
                                                deleteCartItem(position, cartItemViewHolder.availabilityText);
                                            } else if (qTy != cartItems.get(position).getQuantity()) {
                                                updateCartItem(position, qTy, "FROM_USER_ACTION");
                                            }
                                            ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                    return true;
                                }
                            });
                            cartItemViewHolder.quantityPlusButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    increaseQuantity(cartItemViewHolder, position, v);
                                }
                            });
                            cartItemViewHolder.quantityMinusButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    decreaseQuantity(cartItemViewHolder, position, v);
                                }
                            });
                        }
                        String variant_json = "";
                        // This runs after the stock branch and can override it. A
                        // subscription-only item with no selling plan is shown as unavailable. A
                        // plan item whose subscriptions are hidden is shown as unavailable as
                        // well.
                        if (TextUtils.isEmpty(cartItem.getSelling_plan_id()) || showSubscriptions) {
                            // getSubscriptionOnly() must be non-null here, because equals is
                            // called on it directly.
                            if (TextUtils.isEmpty(cartItem.getSelling_plan_id()) && cartItem.getSubscriptionOnly().equals("1")) {
                                cartItemViewHolder.availabilityText.setVisibility(0);
                                cartItemViewHolder.availabilityText.setText(R.string.product_not_available_onstore_subscription_only);
                                cartItemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                cartItemViewHolder.soldOutLayout.setVisibility(0);
                                cartItemViewHolder.addToCartLayout.setVisibility(8);
                                cartItemViewHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dataManager.isNetworkAvailable()) {
                                            deleteCartItem(position, cartItemViewHolder.availabilityText);
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }
                                    }
                                });
                                cartItemViewHolder.soldOutFavoriteText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dataManager.isNetworkAvailable()) {
                                            deleteCartItem(position, cartItemViewHolder.availabilityText);
                                            if (cartController.indexInWishList(shoppingCartItem.getProduct()) == -1) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.add));
                                                bundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());
                                                openScreen(10, bundle);
                                                return;
                                            }
                                            return;
                                        }
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                });
                            }
                        } else {
                            cartItemViewHolder.availabilityText.setVisibility(0);
                            cartItemViewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            cartItemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            cartItemViewHolder.soldOutLayout.setVisibility(0);
                            cartItemViewHolder.addToCartLayout.setVisibility(8);
                            cartItemViewHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dataManager.isNetworkAvailable()) {
                                        deleteCartItem(position, cartItemViewHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                            cartItemViewHolder.soldOutFavoriteText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dataManager.isNetworkAvailable()) {
                                        deleteCartItem(position, cartItemViewHolder.availabilityText);
                                        String variant_id = "";
                                        try {
                                            if (!TextUtils.isEmpty(((Variant) shoppingCartItem.getProduct().getVariantList().get(0)).getVariants_Id())) {
                                                variant_id = ((Variant) shoppingCartItem.getProduct().getVariantList().get(0)).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        shoppingCartItem.getProduct().selectedVariantId = variant_id;
                                        if (cartController.indexInWishList(shoppingCartItem.getProduct()) == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(variant_id)) {
                                                    bundle.putString("VARIANT", variant_id);
                                                }
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());
                                            openScreen(10, bundle);
                                            return;
                                        }
                                        return;
                                    }
                                    showMessage(getString(R.string.internet_unavailble));
                                }
                            });
                        }
                        if (movieNight != null) {
                            ArrayList<ProductOptions> options = movieNight.getOptionList();
                            String variantWithOptions = "";
                            if (options != null) {
                                for (i = 0; i < options.size(); i++) {
                                    String option_name = ((ProductOptions) options.get(i)).getName();
                                    // Options whose name contains the default-title value are
                                    // skipped. The " / " separator depends on the index, not on
                                    // what was appended, so a skipped last option can leave a
                                    // trailing separator.
                                    if (!option_name.contains(getResources().getString(R.string.default_title_value))) {
                                        variantWithOptions = variantWithOptions + option_name;
                                        if (i < options.size() - 1) {
                                            variantWithOptions = variantWithOptions + " / ";
                                        }
                                    }
                                }
                            }
                            if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                                HashMap<String, String> attrMap = cartItem.getCustomAttributes();
                                ArrayList<String> hideFromDisplayList = new ArrayList();
                                // "hide_from_display" holds a JSON array of attribute keys to
                                // omit. That key itself and "pa_linked_products" are never shown.
                                // A malformed array throws to the outer catch and aborts the rest
                                // of the binding.
                                if (attrMap.containsKey("hide_from_display")) {
                                    JSONArray messageJson = new JSONArray((String) attrMap.get("hide_from_display"));
                                    i = 0;
                                    while (i < messageJson.length()) {
                                        hideFromDisplayList.add(messageJson.getString(i));
                                        i++;
                                    }
                                }
                                Iterator it = attrMap.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry pair = (Map.Entry) it.next();
                                    String attrKey = (String) pair.getKey();
                                    if (!(attrKey.equals("pa_linked_products") || attrKey.equals("hide_from_display") || hideFromDisplayList.contains(attrKey))) {
                                        // Each remaining attribute is shown as a bold black key
                                        // line followed by its value. For example, "Engraving" →
                                        // "Hi" gives "Engraving : " on one line and "Hi" on the
                                        // next. HashMap order means attribute order is not stable.
                                        variant_json = variant_json + "<font color='#000000'><strong>" + attrKey + " : </strong></font><br/>" + ((String) pair.getValue()) + "<br/>";
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(variantWithOptions) && TextUtils.isEmpty(variant_json)) {
                                cartItemViewHolder.variantOption1Text.setVisibility(8);
                            } else {
                                cartItemViewHolder.variantOption1Text.setVisibility(0);
                                cartItemViewHolder.variantOption1Text.setText(Html.fromHtml(variantWithOptions + "<br/>" + variant_json));
                            }
                            // Line item messages are keyed by variant id and hold JSON with
                            // optional "message" and "color" fields. A bad color or JSON is
                            // ignored and leaves the previous visibility in place.
                            if (!(TextUtils.isEmpty(cartItem.getVariant_id()) || !lineItemMessages.containsKey(cartItem.getVariant_id()))) {
                                try {
                                    String line_item_message = (String) lineItemMessages.get(cartItem.getVariant_id());
                                    JSONObject messageObject = new JSONObject(line_item_message);
                                    if (!messageObject.isNull("message")) {
                                        String note = messageObject.getString("message");
                                        if (!messageObject.isNull("color")) {
                                            cartItemViewHolder.variantOption2Text.setTextColor(Color.parseColor(messageObject.getString("color")));
                                        }
                                        cartItemViewHolder.variantOption2Text.setVisibility(0);
                                        cartItemViewHolder.variantOption2Text.setText(Html.fromHtml(note));
                                    } else {
                                        cartItemViewHolder.variantOption2Text.setVisibility(8);
                                    }
                                } catch (Exception e2) {
                                }
                            } else {
                                cartItemViewHolder.variantOption2Text.setVisibility(8);
                            }
                            float priceAmt = 0.0f;
                            float salePriceAmt = 0.0f;
                            priceAmt = movieNight.getOriginal_price();
                            salePriceAmt = movieNight.getPrice();
                            if (cartItem.getCartLineDetailsModel() != null && cartItem.getCartLineDetailsModel().size() > 0) {
                                String lineItemLabelStr = "";
                                for (i = 0; i < cartItem.getCartLineDetailsModel().size(); i++) {
                                    CartLineDetailsModel lineModel = (CartLineDetailsModel) cartItem.getCartLineDetailsModel().get(i);
                                    cartItemViewHolder.discountLabelText.setVisibility(0);
                                    // The discount titles are URL-decoded, and each discount is
                                    // shown as "title (-amount)", one per line. The label is made
                                    // visible only when at least one line-level discount exists,
                                    // and it is never hidden here otherwise.
                                    lineItemLabelStr = lineItemLabelStr + URLDecoder.decode(lineModel.getDiscountTile()) + " (-" + plobalFunctions.formatPrice(String.valueOf(lineModel.getDiscountedAmount()), "product.compare_at_price") + ")";
                                    if (i < cartItem.getCartLineDetailsModel().size() - 1) {
                                        lineItemLabelStr = lineItemLabelStr + "\n";
                                    }
                                }
                                cartItemViewHolder.discountLabelText.setText(lineItemLabelStr);
                                cartItemViewHolder.discountLabelText.setTextColor(getResources().getColor(R.color.dark_green));
                            }
                            if (showCompareAtPrice && priceAmt > 0.0f) {
                                cartItemViewHolder.originalPriceText.setVisibility(0);
                                cartItemViewHolder.originalPriceText.setText(plobalFunctions.formatPrice(String.valueOf(priceAmt), "product.compare_at_price"));
                            } else {
                                cartItemViewHolder.originalPriceText.setVisibility(8);
                            }
                            cartItemViewHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(salePriceAmt), "product.price"));
                            float diffAmount = 0.0f;
                            // A discount is shown only when the variant has a non-zero original
                            // price and a positive total discount. With no discount, both the
                            // compare-at price and the percentage are hidden, even if
                            // showCompareAtPrice is set.
                            diffAmount = priceAmt != 0.0f ? movieNight.getTotal_discount() : 0.0f;
                            if (diffAmount > 0.0f) {
                                if (showPercentOff) {
                                    String formattedPrice = plobalFunctions.formatPercentage(String.valueOf(diffAmount));
                                    cartItemViewHolder.discountPercentText.setVisibility(0);
                                    cartItemViewHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), formattedPrice));
                                } else {
                                    cartItemViewHolder.discountPercentText.setVisibility(8);
                                }
                            } else {
                                cartItemViewHolder.originalPriceText.setVisibility(8);
                                cartItemViewHolder.discountPercentText.setVisibility(8);
                            }
                            cartItemViewHolder.originalPriceText.setPaintFlags(cartItemViewHolder.originalPriceText.getPaintFlags() | 16);
                            if (movieNight.isShippingRequires()) {
                                cartItemViewHolder.shippingChargesLayout.setVisibility(0);
                                // A shipping charge of zero or less, on a variant that requires
                                // shipping, shows the "shipping applicable" text instead of an
                                // amount.
                                if (movieNight.getShippingCharges() > 0.0d) {
                                    cartItemViewHolder.shippingChargesValue.setText(plobalFunctions.formatPrice(String.valueOf(movieNight.getShippingCharges()), "display_price_type_shipping_rate"));
                                } else {
                                    cartItemViewHolder.shippingChargesValue.setText(getResources().getString(R.string.shipping_applicable));
                                }
                            } else {
                                cartItemViewHolder.shippingChargesLayout.setVisibility(8);
                            }
                        } else {
                            cartItemViewHolder.shippingChargesLayout.setVisibility(8);
                        }
                        final ProductModel productModel = product;
                        cartItemViewHolder.userImageContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashReporter.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + productModel.getProduct_id());
                                Intent productDet = new Intent(getActivity(), ProductDetailsActivity.class);
                                // The details screen receives a new ProductModel carrying only the
                                // id and title, plus the cart variant id under "ID".
                                ProductModel productModel = new ProductModel();
                                productModel.setProduct_id(product.getProduct_id());
                                productModel.setTitle(product.getTitle());
                                productDet.putExtra("TAG", productModel);
                                productDet.putExtra("ID", shoppingCartItem.getVariant_id());
                                startActivity(productDet);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e3) {
                        // Any failure while binding a cart row is reported, and the row is left as
                        // far as it got.
                        new CrashReportTask(getActivity(), e3, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute(new String[0]);
                    }
                    break;
                case 2: // order details
                    displayOrderDetails();
                    break;
                case 4: // extra message
                    ExtraMessageViewHolder extraMessageViewHolder = (ExtraMessageViewHolder)holder;
                    // The text color comes from accessToken, parsed as a color string. An
                    // unparseable value keeps the current color.
                    if (!TextUtils.isEmpty(extraMessage)) {
                        if (!TextUtils.isEmpty(accessToken)) {
                            try {
                                extraMessageViewHolder.messageView.setTextColor(Color.parseColor(accessToken));
                            } catch (Exception ignored) { }
                        }
                        extraMessageViewHolder.messageView.setText(extraMessage);
                    } else {
                        extraMessageViewHolder.messageView.setText("");
                    }
                    break;

                default:
            }
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so an id follows the row slot rather than the cart item when
            // items move or are removed.
            return position;
        }

        private void increaseQuantity(CartItemViewHolder holder, int position, View view) {
            // The running count is reset before any network or input check, so it is cleared even
            // when the tap ends in an error message.
            cartItemCount = 0;
            if (dataManager.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(holder.quantityInput.getText().toString())){

                    // A number too large for an int is refused as an empty entry is.
                    int newQuantity;
                    try {
                        newQuantity = Integer.parseInt(holder.quantityInput.getText().toString()) + 1;
                    } catch (NumberFormatException ex) {
                        showMessage(getString(R.string.cart_edit_quantity_empty));
                        return;
                    }
                    CrashReporter.logToCrashlytics("CarPg-plus_ImageView-setOnClickListener-quantity-"+newQuantity);

                    // An update is only sent when the new quantity differs from the stored one, so
                    // a field already one ahead of the cart does not trigger a second request.
                    if (newQuantity != cartItems.get(position).getQuantity()) {
                        updateCartItem(position, newQuantity, "FROM_USER_ACTION");
                    }
                } else {
                    showMessage(getString(R.string.cart_edit_quantity_empty));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        private void decreaseQuantity(CartItemViewHolder holder, int position, View view) {
            cartItemCount = 0;
            if (dataManager.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(holder.quantityInput.getText().toString())) {
                    int quantity;
                    try {
                        quantity = Integer.parseInt(holder.quantityInput.getText().toString());
                    } catch (NumberFormatException ex) {
                        showMessage(getString(R.string.cart_edit_quantity_empty));
                        return;
                    }

                    CrashReporter.logToCrashlytics("CarPg-minus_ImageView-setOnClickListener-quantity-"+quantity);
                    int newQuantity = quantity - 1;
                    // Going below one removes the item from the cart
                    if (newQuantity < 1) {
                        deleteCartItem(position, holder.availabilityText);
                    } else if (newQuantity != cartItems.get(position).getQuantity()) {
                        updateCartItem(position, newQuantity, "FROM_USER_ACTION");
                    }
                } else {
                    showMessage(getString(R.string.cart_edit_quantity_empty));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Applies the stored hide rules to one cart row: the quantity selector is hidden only when
         * the flag is true, the conditions array is present and non-empty, the product is non-null
         * and the product matches the conditions. Any JSON or lookup error leaves the row as it
         * was.
         */
        private void applyHideQuantityRules(ProductModel prod, CartItemViewHolder cvh){
            try {
                String item = prefs.getString("hide_lineitem_cta", "");
                if (!TextUtils.isEmpty(item)) {

                    JSONObject jsonObject = new JSONObject(item);
                    if (jsonObject.has("hide_quantity_selector")) {
                        if (jsonObject.getBoolean("hide_quantity_selector")) {
                            if (!jsonObject.isNull("conditions")) {
                                JSONArray conditions = jsonObject.getJSONArray("conditions");

                                if (conditions.length() > 0) {
                                    if (prod != null) {
                                        ConfigModel config = new ConfigModel();
                                        config.object2 = prod;
                                        if (cartDataBuilder.matchesConditions(conditions, config)) {
                                            cvh.addToCartLayout.setVisibility(View.GONE);
                                            if (jsonObject.has("hide_pdp_action") && jsonObject.getBoolean("hide_pdp_action")) {
                                                // The image container is only disabled on a match,
                                                // and nothing here enables it again, so a recycled
                                                // row keeps it disabled.
                                                cvh.userImageContainer.setEnabled(false);
                                            }
                                        } else {
                                            // When the product does not match, the selector is
                                            // shown again, which resets rows recycled from a
                                            // hidden state.
                                            cvh.addToCartLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        public class CartItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout userImageContainer,shippingChargesLayout;
            ImageView productImage;
            DotProgressBar productImageProgress;
            TextView productName,discountLabelText;
            TextView shippingChargesValue, tvSubscriptionString;
            EditText quantityInput;
            RelativeLayout soldOutLayout;
            ImageView quantityMinusButton,quantityPlusButton;
            RelativeLayout addToCartLayout;
            TextView soldOutFavoriteText,soldOutRemoveText,variantOption1Text,variantOption2Text,variantOption3Text,quantityValueText;
            TextView discountedPriceText, originalPriceText,discountPercentText,availabilityText;

            public CartItemViewHolder(View itemView, int defaultImageWidth, int defaultImageHeight) {
                super(itemView);

                userImageContainer = itemView.findViewById(R.id.layout_user_image);
                shippingChargesLayout = itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                productName = (TextView) itemView.findViewById(R.id.txtview_product_name);

                tvSubscriptionString = itemView.findViewById(R.id.tvSubscriptionString);
                productImageProgress = (DotProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
                shippingChargesValue = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                quantityInput = (EditText) itemView.findViewById(R.id.product_item_addtocart_total_quantity);
                soldOutLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                addToCartLayout = (RelativeLayout) itemView.findViewById(R.id.product_item_addtocart_RelativeLayout);
                quantityMinusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_minus);
                quantityPlusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_plus);
                soldOutFavoriteText = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                soldOutRemoveText = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);
                variantOption1Text = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2Text = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3Text = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityValueText = (TextView) itemView.findViewById(R.id.txt_item_qty_value);
                discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                originalPriceText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                availabilityText = (TextView) itemView.findViewById(R.id.item_availability_textview);
                discountLabelText = (TextView) itemView.findViewById(R.id.item_discount_lable_textview);

                // A width of -1 means keep the layout's own size; the height is applied only
                // together with a width.
                if (defaultImageWidth != -1) {
                    productImage.getLayoutParams().width = defaultImageWidth;
                    productImage.getLayoutParams().height = defaultImageHeight;
                }

                StoreHelper.INSTANCE.showProgressBar(activity, productImage, productImageProgress);
            }
        }


    }
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {


            CrashReporter.logToCrashlytics("CarPg-PlaceOrderClickListener-onClick");

            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastUpdateTime < 1000L) {
                return;
            }

            // The timestamp is taken before the network and validation checks, so a tap that fails
            // those checks still blocks the next second of taps.
            lastUpdateTime = SystemClock.elapsedRealtime();

            // Check against network
            if( dataManager.isNetworkAvailable() ) {
                if (validateErrors()) {



                    boolean outOfStockItemsAvailable = hasOutOfStockItems();

                    // Limited stock is checked before out-of-stock items, and both paths show the
                    // same validation popup; the order only matters if either branch changes.
                    if(hasLimitedStock){
                        showValidationPopup(getString(R.string.cart_fail_validation_message));
                    }else if(!outOfStockItemsAvailable){
                        boolean isValid = true;
                        if( null != integrations ) {
                            if( integrations.size() > 0 ) {
                                isValid = validateIntegrations();
                                if (!isValid) {
                                    // The argument is the cart item count plus one, which is the
                                    // adapter position just past the last cart item.
                                    cartRecyclerView.smoothScrollToPosition(cartItems.size() + 1);
                                }
                            }
                        }

                        if(isValid) {
                            try {


                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);

                                loadingLayout.setBackgroundColor(Color.TRANSPARENT);

                                JSONObject event = new JSONObject();
                                event.put("type", "place_order");

                                // The progress bar and loading layout stay visible until the
                                // callback resolves; only the failure path hides the loading
                                // layout here.
                                runIntegrationEvent("cta_click", event, new TaskCallback() {

                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        // A null result and any result that is neither a cart item
                                        // nor a JSON object both lead to tracking and validating
                                        // the whole cart; a JSON object result does nothing and
                                        // leaves the loading layout showing.
                                        if (null != object) {
                                            if (object instanceof ShoppingCartItem) {
                                                ShoppingCartItem shoppingCartItem = (ShoppingCartItem) object;
                                                trackCartItems();
                                                validateCartItem(shoppingCartItem);

                                            } else if (!(object instanceof JSONObject)) {
                                                trackCartItems();
                                                validateCartItem(null);
                                            }
                                        } else {

                                            trackCartItems();
                                            validateCartItem(null);
                                        }

                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                        loadingLayout.setVisibility(View.GONE);
                                        showRetryPopup(getString(R.string.cart_valiaton_failed));
                                    }
                                });
                            } catch (Exception ex) {
                            }
                        }
                    }else{
                        showValidationPopup(getString(R.string.cart_fail_validation_message));
                    }
                }
            } else {
                showRetryPopup(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Dispatches background results by message code; codes that are not listed are ignored.
     */
    private class CartMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 8:
                    handleLoginMessage(msg);
                    break;

                case 9:
                    // The scroll state is saved before the cart and order details are rebuilt, so
                    // the list position can be kept across the refresh.
                    saveScrollState();
                    handleCartMessage(msg);
                    break;

                case 10:
                    handleWishlistMessage(msg);
                    break;

                case 16:
                    handleLoginMessage2(msg);
                    break;

                case 27:
                    saveScrollState();
                    handleOrderDetailsMessage2(msg);
                    break;

                case 31:
                    onCartValidated(msg);
                    break;

                case 34:
                    handleOrderDetailsMessage(msg);
                    break;

                case 35:
                    handleCouponMessage(msg);
                    // Restoring the scroll position after the coupon result is applied keeps the
                    // list where it was before the rebuild.
                    restoreScrollState();
                    break;

                case 43:
                    handleCheckoutMessage(msg);
                    break;

                case 59:
                    handleIntegrationMessage(msg);
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Asks for the cart again (the menu does so when its drawers close).
     */
    public void refresh(boolean updateDiscountUi) {
        refreshCart(updateDiscountUi);
    }
}
