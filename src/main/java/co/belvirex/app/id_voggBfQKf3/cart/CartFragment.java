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
import co.belvirex.app.id_voggBfQKf3.view.ErrorSpan;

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
import privaza.android.baselib.listener.CartCallbacks;
import privaza.android.baselib.listener.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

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
        // model.object1 is cleared before the fetch; -1 is passed through to fetchProduct
        // unchanged.
        model.object1 = null;
        new ProductByIdQuery(ClientFactory.getInstance(), SDKUtility.graphClient(),
                getActivity(), getString(R.string.tag_analytics_pdp))
                .fetchProduct(productId, model, -1, new ServiceCallbacks.ResponseCallback() {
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
}
