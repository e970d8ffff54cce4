/*
 * Runs a one-screen checkout. It loads the shopper's address, submits it to the checkout through
 * SDK task classes, picks and applies a shipping rate, handles coupons and gift cards, and then
 * pays by card or opens a web checkout. Each background task reports through a TaskCallback whose
 * handlers update the data-bound layout and usually end in refreshOrderSummary, which redraws the
 * totals from the checkout held by SDKUtility. Until a shipping address exists, the screen is
 * dimmed and shows totals that calculateOrderDetails computes locally from the cart. Address, card
 * and shipping-rate results arrive through onActivityResult, onValueChanged or loadLogo, and each
 * is routed into the same refresh methods.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.binding.CheckoutBinding;
import co.belvirex.app.id_voggBfQKf3.cart.CheckoutAddressListFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CreditCardFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CreditCardPaymentFragment;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.store.view.ErrorSpan;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.privaza.shopify.cart3.AddressTask;
import ecommerce.privaza.shopify.cart3.CheckoutHandler;
import ecommerce.privaza.shopify.cart3.CheckoutLoader;
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitTask;
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitter;
import ecommerce.privaza.shopify.cart3.CheckoutTask;
import ecommerce.privaza.shopify.cart3.TagCheckoutTask;
import ecommerce.privaza.shopify.cart3.DiscountTask;
import ecommerce.plobalapps.shopify.cart3.ShippingChargeTask;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.CartDiscount;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.PaymentModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * The two interfaces give this activity onValueChanged and loadLogo. These accept shipping rates,
 * addresses and card details keyed by a type string and route them into the same flows that the
 * on-screen rows use. Inherited members such as appConfig, connectivity, prefs and eventLogger are
 * used throughout without being declared here.
 */
public class SinglePageCheckout2Activity extends BaseActivity implements AppActionListener, CartCallbacks {

    /**
     * Generated binding for activity_single_page_checkout_2. Every view access in the class goes
     * through it, so it must be assigned in onCreate before any listener or task callback can run.
     */
    private CheckoutBinding binding;

    private SDKUtility sdkUtility;

    /**
     * True when the screen was launched for a buy-now purchase. Cart calculations then use only
     * the session's pending cart item instead of the whole shopping cart, and the flag is
     * forwarded to the web checkout and 3-D Secure screens launched from here.
     */
    private boolean isFromBuyNow;
    /**
     * Amount read from the "payment_amount" extra, 0 when absent. It is only forwarded to later
     * checkout screens and analytics events and is never recalculated from the cart here.
     */
    private float paymentAmount;
    private ArrayList<PaymentOptionsModel> paymentOptions;
    /**
     * Payment option currently chosen, and the place-order handler branches on its id. onCreate
     * sets it from the configured default or the first option, and a tap in the payment sheet
     * replaces it.
     */
    private PaymentOptionsModel selectedPaymentOption;
    private PrefsStore prefsHelper;
    private AppSession cartHelper;
    private BottomSheetDialog paymentModeSheet;
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Optional map from the "hooks" extra. When it contains "setCheckoutBehaviourWithAddress",
     * that value is parsed as a JSON object and becomes the base of the request sent to
     * MainActivityContainer, replacing the normal CheckoutSubmitter address submission.
     */
    private HashMap<String, String> hooks;
    /**
     * Optional attributes from the "order_attributes" extra, passed unchanged to CheckoutSubmitter
     * together with the shipping address.
     */
    private HashMap<String, String> orderAttributes;
    /**
     * Address the checkout is built on. While it is null, stopLiveStreamTimer keeps the dependent
     * rows dimmed and disabled. It is set from loaded guest addresses, the customer's default
     * address, or results returned by the address screens.
     */
    private AddressModel shippingAddress;
    /**
     * Billing address used for card payments. It is reset to the shipping address whenever a new
     * shipping address arrives, and cleared when a payment option other than the card option is
     * chosen.
     */
    private AddressModel billingAddress;

    /**
     * Coupon code currently shown as applied, with any configured mobile-discount text removed for
     * display. While it is empty, the coupon row opens the apply dialog; refreshOrderSummary and
     * renderOrderDetails reset it from the summary rows.
     */
    private String appliedCoupon;
    /**
     * Card details as a JSON object delivered to loadLogo. startLiveStreamTimer reads the keys
     * "number", "firstName", "lastName", "expireMonth", "expireYear" and "verificationCode". While
     * it is null, place-order opens the card input sheet instead of paying.
     */
    private JSONObject cardData;
    /**
     * Coupon or gift-card bottom sheet that is open now. Task callbacks dismiss the sheet through
     * this field, so opening another sheet replaces the reference they will close.
     */
    private BottomSheetDialog offerSheet;
    /**
     * Guest shopper's email from the extras. A non-empty value switches address loading to an
     * AddressTask lookup by email and replaces the login string as the customer id sent with the
     * checkout.
     */
    private String guestEmail = "";
    private ArrayList<AddressModel> addresses;
    private boolean isGuestLogin = false;
    /**
     * Summary rows computed locally from the cart by calculateOrderDetails. renderOrderDetails
     * draws them before the checkout has an address.
     */
    private ArrayList<OrderDetailsItemModel> orderDetails;

    public Stack<androidx.fragment.app.Fragment> fragmentStack = new Stack<>();
    private String logTag = "SinglePageCheckout2Activity-";
    /**
     * Id of the payment option configured as default. onCreate matches it case-insensitively
     * against the ids in paymentOptions.
     */
    private String defaultPaymentId = "";
    /**
     * Copied from the checkout after each address submission. When it is false, the
     * shipping-method row is hidden and shippingAvailable is set true, so ordering can proceed
     * without a rate.
     */
    private boolean shippingRequired;
    /**
     * When true, onStart removes the toolbar's navigation icon and makes the logo invisible.
     */
    private boolean isToolbarHidden;
    /**
     * Gate for placing an order and for opening the rate picker. It becomes true only after a rate
     * has been found or the checkout needs no shipping. It becomes false when no rates are
     * offered, when fetching rates fails, or when the address is cleared.
     */
    private boolean shippingAvailable = false;
    /**
     * Debounce flag for the place-order and shipping-method rows. Each click on those rows posts a
     * Runnable that clears the flag 1500 ms later, so taps that follow a locking action within
     * that window are ignored.
     */
    private boolean clickLocked = false;
    /**
     * Set just before startLiveStreamTimer sends the payment request, and cleared in each branch
     * of its callbacks. The hook branch of the place-order handler skips starting another payment
     * while it is true.
     */
    private boolean paymentInProgress = false;

    /**
     * Non-cancelable dialog created once in onCreate and shown for the whole card payment request,
     * so the user cannot back out mid-request.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Request code for EditAddressActivity. onActivityResult reads the "address_type" and
     * "address" extras only for this code.
     */
    private final int addressRequestCode = 110;
    private final int secondaryRequestCode = 108;


    /**
     * Reads the launch extras, obtains the SDK singletons, starts address loading and wires every
     * row's click handler. The binding is created first because requestLoginDetails can reach view
     * updates synchronously for a logged-in customer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(SinglePageCheckout2Activity.this, R.layout.activity_single_page_checkout_2);

        Intent intent = getIntent();
        // intent.getExtras() may return null, in which case the guest flag and guest email keep
        // their defaults.
        Bundle extras = new Bundle();
        if (intent != null) {
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            paymentAmount = intent.getFloatExtra("payment_amount", 0);
            extras = intent.getExtras();
            if (extras != null) {
                isGuestLogin = extras.getBoolean(getString(R.string.is_guest_login), false);
                guestEmail = extras.getString(getString(R.string.guest_email), "");
            }

            // The serializable extras are cast without checks. A missing key leaves the matching
            // field null.
            if (intent.hasExtra("hooks")) {
                hooks = (HashMap<String, String>) intent.getSerializableExtra("hooks");
            }

            if (intent.hasExtra("order_attributes")) {
                orderAttributes = (HashMap<String, String>) intent.getSerializableExtra("order_attributes");
            }

            if (intent.hasExtra(getString(R.string.integrations))) {
                integrations = (ArrayList<IntegrationsModel>) intent.getSerializableExtra(getString(R.string.integrations));
            }

        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.payment_under_processing));
        progressDialog.setCancelable(false);

        // Singletons are fetched before requestLoginDetails, whose callbacks read the checkout
        // through sdkUtility.
        sdkUtility = SDKUtility.getInstance(getApplicationContext());
        prefsHelper = PrefsStore.getInstance();
        cartHelper = AppSession.getInstance(getApplicationContext());

        // Loads the starting address: asynchronously for a guest, or immediately from the
        // logged-in customer. Both paths end in stopLiveStreamTimer, which fills the address rows
        // and submits the checkout.
        requestLoginDetails();

        // The payment row opens the option list sheet; choosing an entry there updates
        // selectedPaymentOption and the row text.
        binding.paymentMethodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLiveStreamList();
            }
        });

        // Selection rule: the first option whose id equals the configured default ignoring case;
        // otherwise, or when no default is set, the first option. With options whose ids are A and
        // B and a default of "b", B is selected.
        defaultPaymentId = appConfig.getDefaultPaymentMethodId();
        paymentOptions = appConfig.getPaymentOptions();

        if (paymentOptions.size() > 0) {
            if (!TextUtils.isEmpty(defaultPaymentId)) {
                for (int i = 0; i < paymentOptions.size(); i++) {
                    if (paymentOptions.get(i).getId().equalsIgnoreCase(defaultPaymentId)) {
                        selectedPaymentOption = paymentOptions.get(i);
                        break;
                    }
                }
            } else if (selectedPaymentOption == null) {
                selectedPaymentOption = paymentOptions.get(0);
            }

            // Covers a configured default id that matches no option, so a non-empty list always
            // leaves an option selected.
            if (selectedPaymentOption == null) {
                selectedPaymentOption = paymentOptions.get(0);
            }
            updatePaymentMethodDisplay();
        }


        // With an address already known, the shipping row opens the saved-address sheet; without
        // one, it goes straight to EditAddressActivity to add an address. Both need a connection.
        binding.shippingAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectivity.isConnected()) {
                    if (shippingAddress != null) {
                        openAddressSheet("shipping_address");
                    } else {
                        openAddAddress("shipping_address");
                    }
                } else {
                    showMessage(getString(R.string.check_internet));
                }
            }
        });

        // The billing row always opens the address sheet, which for billing also receives the
        // shipping address as a temporary choice.
        binding.billingAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectivity.isConnected()) {
                    openAddressSheet("billing_address");
                } else {
                    showMessage(getString(R.string.check_internet));
                }
            }
        });

        // Shipping-method row: opens the rate picker through requestLogout only after a rate has
        // been applied. requestLogout sets the lock when the picker opens, and the Runnable posted
        // here clears it 1.5 s later.
        binding.shippingMethodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectivity.isConnected() == false) {
                    showMessage(getString(R.string.check_internet));
                    return;
                }

                if (clickLocked) {
                    return;
                }

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        clickLocked = false;
                    }
                }, 1500);
                if (shippingAvailable) {
                    requestLogout();
                }
            }
        });

        // Opens the apply dialog only while no coupon is applied; removing a coupon goes through
        // removeCouponButton.
        binding.couponCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(logTag + "layout_coupon_code-setOnClickListener");
                if (TextUtils.isEmpty(appliedCoupon)) {
                    if (connectivity.isConnected()) {
                        showApplyCouponDialog();
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
        });

        binding.giftCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(logTag + "layout_gift_card-setOnClickListener");
                if (connectivity.isConnected()) {
                    showGiftCardDialog();
                } else {
                    showMessage(getString(R.string.check_internet));
                }
            }
        });

        // The button's tag holds the full discount code stored during the summary refresh. It can
        // differ from appliedCoupon when a mobile-discount part was stripped for display. Without
        // a tag, appliedCoupon is used instead.
        binding.removeCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (connectivity.isConnected()) {
                    String coupon = appliedCoupon;
                    try {
                        if (v.getTag() != null) {
                            coupon = String.valueOf(v.getTag());
                        }
                    } catch (Exception e) {
                    }
                    confirmRemoveCoupon(coupon);
                } else {
                    showMessage(getString(R.string.check_internet));
                }
            }
        });

        // Place-order handler. It needs shippingAvailable, locks clicks for 1.5 s, and then either
        // hands the request to the hook container under request code 401 or pays with the selected
        // option. An option that is neither others_web nor credit_card leads to no action.
        binding.placeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLocked) {
                    return;
                }

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        clickLocked = false;
                    }
                }, 1500);

                if (shippingAvailable) {
                    clickLocked = true;
                    if (connectivity.isConnected()) {
                        binding.placeOrderButton.setTag("clicked");
                        if (hooks != null) {

                            // Hook path: the hook's JSON is the base object, and each field from
                            // AppHelper.buildRequestParams is copied over it key by key. A key
                            // that fails is skipped without aborting the rest.
                            if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                try {
                                    String json = hooks.get("setCheckoutBehaviourWithAddress");
                                    JSONObject requestParams = new JSONObject(json);
                                    AppHelper helper = AppHelper.getInstance();
                                    JSONObject itemParams = helper.buildRequestParams(getApplicationContext(), shippingAddress, guestEmail);

                                    Iterator<String> iterator = itemParams.keys();
                                    while (iterator.hasNext()) {
                                        try {
                                            String key = iterator.next();
                                            requestParams.put(key, itemParams.get(key));
                                        } catch (Exception e) {
                                        }
                                    }

                                    AppSession helper2 = AppSession.getInstance(getApplicationContext());
                                    ArrayList<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
                                    // Buy-now orders send only the pending item; normal orders
                                    // send the whole shopping cart.
                                    if (isFromBuyNow) {
                                        cartItems.add(helper2.getPendingCartItem());
                                    } else {
                                        cartItems = helper2.getShoppingCart();
                                    }

                                    // Adds the screen, event and cart JSON; a failure here still
                                    // launches the container with the address fields alone.
                                    try {
                                        requestParams.put("screen", "checkout");
                                        requestParams.put("event", "onload");
                                        requestParams.put("cart", helper.buildCartJson(getApplicationContext(), cartItems, integrations));
                                    } catch (Exception e) {
                                    }

                                    AppHelper appHelper = new AppHelper();
                                    JSONObject feature_details = new JSONObject();
                                    feature_details.put("feature_name", getString(R.string.title_checkout));
                                    feature_details.put("container_id", "4");
                                    feature_details.put("app_details", appHelper.buildAppDetails(getApplicationContext()));

                                    JSONObject elements = new JSONObject();
                                    feature_details.put("elements_json", requestParams);
                                    // MainActivityContainer receives everything in one JSON string
                                    // extra, "feature_details", with the merged request under
                                    // "elements_json".
                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", feature_details.toString());
                                    startActivityForResult(intent, 401);
                                } catch (Exception e) {
                                }
                            } else {
                                if (selectedPaymentOption == null) {
                                } else if (selectedPaymentOption.getId().equalsIgnoreCase(getString(R.string.others_web))) {
                                    openWebCheckout(selectedPaymentOption);
                                } else if (selectedPaymentOption.getId().equalsIgnoreCase(getString(R.string.credit_card))) {
                                    // Without saved card data, the card sheet opens in payment
                                    // mode. loadLogo then starts the payment when the sheet's JSON
                                    // carries placeOrderPayment true. The lock is kept so taps in
                                    // the next 1.5 s are ignored.
                                    if (cardData == null) {
                                        openCardInputSheet(true);
                                        clickLocked = true;
                                    } else if (!paymentInProgress) {
                                        startLiveStreamTimer();
                                    }
                                }
                            }
                        } else {
                            // Same choice as the hook-less branch above, but a saved card goes
                            // straight to payment here without consulting paymentInProgress.
                            if (selectedPaymentOption == null) {
                            } else if (selectedPaymentOption.getId().equalsIgnoreCase(getString(R.string.others_web))) {
                                openWebCheckout(selectedPaymentOption);
                            } else if (selectedPaymentOption.getId().equalsIgnoreCase(getString(R.string.credit_card))) {
                                if (cardData == null) {
                                    openCardInputSheet(true);
                                    clickLocked = true;
                                } else {
                                    startLiveStreamTimer();
                                }
                            }
                        }
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
        });
        binding.executePendingBindings();
    }

    /**
     * Launches MainActivityContainer with container id "1" and the chosen option under request
     * code 301. On return, onActivityResult reloads the checkout before redrawing anything. Any
     * exception while building the intent ends the click silently.
     */
    private void openWebCheckout(PaymentOptionsModel selectedPaymentOption) {
        try {
            CrashReporter.logToCrashlytics(logTag + "callWebCheckOut");
            JSONObject feature_details = new JSONObject();
            feature_details.put("feature_name", getString(R.string.title_checkout));
            feature_details.put("container_id", "1");
            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
            intent.putExtra("feature_details", feature_details.toString());
            intent.putExtra("payment_amount", 0);
            intent.putExtra(getString(R.string.tag_payment_model), selectedPaymentOption);

            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
            startActivityForResult(intent, 301);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same container and request code as web checkout, but places the payment's redirect
     * URL under elements_json.webview_url and adds a "TAG" bundle of type "3d-secure" that carries
     * the PaymentModel. The return therefore goes through the same 301 reload.
     */
    private void open3DSecureWebView(PaymentModel paymentModel) {
        try {
            CrashReporter.logToCrashlytics(logTag + "callWebCheckOut");
            JSONObject feature_details = new JSONObject();
            feature_details.put("feature_name", getString(R.string.title_checkout));
            feature_details.put("container_id", "1");
            Intent intent = new Intent(SinglePageCheckout2Activity.this, MainActivityContainer.class);

            JSONObject elements_json = new JSONObject();
            elements_json.put("webview_url", paymentModel.redirectUrl);
            feature_details.put("elements_json", elements_json);
            intent.putExtra("feature_details", feature_details.toString());
            intent.putExtra("payment_amount", 0);
            intent.putExtra(getString(R.string.tag_payment_model), selectedPaymentOption);

            Bundle extra = new Bundle();
            extra.putString("TYPE", "3d-secure");
            extra.putParcelable("extra_details",paymentModel);
            intent.putExtra("TAG", extra);

            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
            startActivityForResult(intent, 301);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
        }
    }

    /**
     * Handles two request codes. Address results update the addresses and rerun the address flow,
     * and 301 reloads the checkout after web or 3-D Secure screens. Other codes, including 401
     * from the hook container, only reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashReporter.logToCrashlytics(logTag + "onActivityResult");


        if (requestCode == addressRequestCode) {
            if (data == null) {
                return;
            }
            // A result without an address type is ignored.
            String addressType = data.getStringExtra("address_type");
            if (TextUtils.isEmpty(addressType)) {
                ;
            } else {
                // A billing result only redraws the billing row. A shipping result also resets
                // billing to that address and resubmits everything through stopLiveStreamTimer.
                if (addressType.equals("billing_address")) {
                    if (data != null) {
                        billingAddress = (AddressModel) data.getParcelableExtra("address");
                        showBillingAddress(billingAddress);
                    }
                } else if (addressType.equalsIgnoreCase("shipping_address")) {
                    if (data != null) {
                        shippingAddress = (AddressModel) data.getParcelableExtra("address");
                        billingAddress = shippingAddress;
                    } else {
                        shippingAddress = null;
                    }
                    stopLiveStreamTimer();
                }
            }
        } else if (requestCode == 301) {
            // Offline returns skip the reload and leave the previous checkout state on screen.
            if (connectivity.isConnected() == false) {
                return;
            }
            binding.progressLayout.setVisibility(View.VISIBLE);
            // Both outcomes of CheckoutLoader refresh the SDK singleton, clear
            // AppConfig.appVersion (where the summary refresh keeps the applied coupon code) and
            // redraw the summary. A "url" extra in the returned intent then opens
            // OnePageCheckoutActivity in webview mode.
            CheckoutLoader loader = new CheckoutLoader(-1, null, getApplicationContext(), null, false, "", new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    binding.progressLayout.setVisibility(View.GONE);
                    sdkUtility = SDKUtility.getInstance(getApplicationContext());
                    AppConfig.appVersion = "";
                    refreshOrderSummary();

                    if (data != null && data.hasExtra("url")) {
                        try {
                            Intent intent = new Intent(getApplicationContext(), OnePageCheckoutActivity.class);
                            intent.putExtra("payment_amount", paymentAmount);

                            if (integrations != null && integrations.size() > 0) {
                                intent.putExtra(getString(R.string.integrations), integrations);
                            }

                            // The success path passes a synthetic payment option named "Other"
                            // with id "other". The failure path below passes the user's selected
                            // option instead.
                            Bundle tagBundle = new Bundle();
                            PaymentOptionsModel model = new PaymentOptionsModel();
                            model.setName("Other");
                            model.setId("other");
                            tagBundle.putParcelable(getString(R.string.tag_payment_model), model);
                            tagBundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);

                            intent.putExtra(getString(R.string.type), "checkout_type_webview");
                            intent.putExtra("EXTRA", tagBundle);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onTaskFailed(Object obj) {
                    sdkUtility = SDKUtility.getInstance(getApplicationContext());
                    AppConfig.appVersion = "";
                    refreshOrderSummary();

                    binding.progressLayout.setVisibility(View.GONE);


                    if (data != null && data.hasExtra("url")) {
                        Bundle tagBundle = new Bundle();
                        tagBundle.putParcelable(getString(R.string.tag_payment_model), selectedPaymentOption);
                        tagBundle.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                        try {
                            Intent intent = new Intent(getApplicationContext(), OnePageCheckoutActivity.class);
                            intent.putExtra("payment_amount", paymentAmount);

                            if (integrations != null && integrations.size() > 0) {
                                intent.putExtra(getString(R.string.integrations), integrations);
                            }

                            intent.putExtra(getString(R.string.type), "checkout_type_webview");
                            intent.putExtra("EXTRA", tagBundle);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            loader.load();
        }
    }

    /**
     * Sets the styled checkout title each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setStyledTitle(Html.fromHtml(getString(R.string.title_checkout)));
        if (isToolbarHidden) {
            // Toolbar or logo views that are unavailable make these calls throw, which is caught
            // so onStart still completes.
            try {
                toolbar.setNavigationIcon(null);
                logoView.setImageResource(R.drawable.ic_app_logo_color);
                logoView.setVisibility(View.INVISIBLE);
            } catch (Exception ignored) {
                ignored.getLocalizedMessage();
            }
        }
    }

    /**
     * Opens CheckoutAddressListFragment for the given address type and preselects the current
     * address of that type. For billing it also passes the shipping address under
     * "selected_address_temp". Both types carry the source name "checkout_single_page_2".
     */
    public void openAddressSheet(String param) {
        CheckoutAddressListFragment checkoutAddressListFragment = new CheckoutAddressListFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(guestEmail)) {
            args.putString(getString(R.string.guest_email), guestEmail);
        }

        if (param.equals("billing_address")) {
            if (billingAddress != null) {
                args.putParcelable(getString(R.string.selected_address), billingAddress);
            }
            args.putParcelable("selected_address_temp", shippingAddress);
        } else {
            if (shippingAddress != null) {
                args.putParcelable(getString(R.string.selected_address), shippingAddress);
            }
        }

        args.putString("address_type", param);
        args.putString("source_screen", "checkout_single_page_2");
        checkoutAddressListFragment.setArguments(args);
        checkoutAddressListFragment.show(getSupportFragmentManager(), checkoutAddressListFragment.getTag());
    }


    /**
     * Opens CreditCardFragment as a sheet when the checkout already holds at least one shipping
     * line, and locks clicks while it appears. A "selected_shipping_rate" value arriving at
     * onValueChanged is then applied through applyShippingRate. A checkout without rates throws
     * inside the try and nothing opens.
     */
    public void requestLogout() {
        try {
            if (sdkUtility.getCheckoutNew() != null && sdkUtility.getCheckoutNew().shippingRates.lines.size() > 0) {
                List<CheckoutModel.ShippingLine> shippingLines = sdkUtility.getCheckoutNew().shippingRates.lines;

                if (shippingLines != null && shippingLines.size() > 0) {
                    clickLocked = true;
                    CreditCardFragment creditCardFragment = new CreditCardFragment();
                    Bundle args = new Bundle();
                    args.putString("source_screen", "checkout_single_page");
                    creditCardFragment.setArguments(args);
                    creditCardFragment.show(getSupportFragmentManager(), creditCardFragment.getTag());
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Central refresh after the shipping address changes. With an address, it logs analytics,
     * fills both address rows, submits the checkout through buildAnalyticsBundles and re-enables
     * the dependent rows. The shipping-method row is only re-enabled by applyShippingRate once a
     * rate is set.
     */
    private void stopLiveStreamTimer() {
        if (shippingAddress != null) {
            eventLogger.sendSelectAddressAnalytics(getApplicationContext(), shippingAddress, paymentAmount);
            showShippingAddress(shippingAddress);

            // Billing falls back to the shipping address for display when no separate billing
            // address is set.
            if (billingAddress == null) {
                showBillingAddress(shippingAddress);
            } else {
                showBillingAddress(billingAddress);
            }

            buildAnalyticsBundles();

            binding.paymentMethodLayout.setVisibility(View.VISIBLE);

            binding.billingAddressLayout.setAlpha(1.0f);
            binding.paymentMethodLayout.setAlpha(1.0f);
            binding.shippingMethodLayout.setAlpha(1.0f);
            binding.couponCodeLayout.setAlpha(1.0f);
            binding.giftCardLayout.setAlpha(1.0f);

            binding.billingAddressLayout.setEnabled(true);
            binding.paymentMethodLayout.setEnabled(true);
            binding.couponCodeLayout.setEnabled(true);
            binding.giftCardLayout.setEnabled(true);
            // The billing row is shown for any selected option other than others_web.
            if (selectedPaymentOption != null && !selectedPaymentOption.getId().equalsIgnoreCase(getString(R.string.others_web))) {
                binding.billingAddressLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Without an address: placeholders, no rate, and the dependent rows are dimmed to half
            // opacity and disabled, so coupons and gift cards cannot be applied yet.
            binding.progressLayout.setVisibility(View.GONE);
            binding.shippingAddressValueText.setText(getString(R.string.no_address_added));
            binding.billingAddressValueText.setText(getString(R.string.no_address_billing_added));
            binding.shippingRateValueText.setVisibility(View.VISIBLE);
            binding.shippingRateValueText.setText(getString(R.string.no_shipping_rate_available));
            binding.shippingRateProgress.setVisibility(View.GONE);
            shippingAvailable = false;

            binding.billingAddressLayout.setAlpha(0.5f);
            binding.paymentMethodLayout.setAlpha(0.5f);
            binding.shippingMethodLayout.setAlpha(0.5f);
            binding.couponCodeLayout.setAlpha(0.5f);
            binding.giftCardLayout.setAlpha(0.5f);

            binding.billingAddressLayout.setEnabled(false);
            binding.paymentMethodLayout.setEnabled(false);
            binding.shippingMethodLayout.setEnabled(false);
            binding.couponCodeLayout.setEnabled(false);
            binding.giftCardLayout.setEnabled(false);

            try {
                // Local totals need no network, so the summary still shows subtotal and discount
                // while the checkout has no address.
                orderDetails = calculateOrderDetails(isFromBuyNow, getApplicationContext());
                if (orderDetails != null && orderDetails.size() > 0) {
                    renderOrderDetails();
                }
            } catch (Exception ex) {
                new CrashReportTask(SinglePageCheckout2Activity.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Hides the grid/list toggle and search items only when both exist in the menu; returning true
     * keeps the menu displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null && menu.findItem(R.id.action_product_grid_list_view) != null && menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
            invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * Submits the shipping address to the checkout, unless the hook is configured, in which case
     * the hook container receives the address and cart instead. The customer id is the login
     * string for signed-in users and the guest email otherwise.
     */
    private void buildAnalyticsBundles() {
        if (hooks == null || !hooks.containsKey("setCheckoutBehaviourWithAddress")) {
            String customerId = getString(R.string.login);
            if (!TextUtils.isEmpty(guestEmail)) {
                customerId = guestEmail;
            }
            binding.progressLayout.setVisibility(View.VISIBLE);
            // CheckoutSubmitter leaves the updated checkout in SDKUtility, which the callback
            // reads. Rates already present on the checkout are applied directly through
            // selectShippingRate; otherwise resetPaymentFlag requests the rate list explicitly.
            CheckoutSubmitter handler = new CheckoutSubmitter(-1, null, getApplicationContext(), shippingAddress, customerId, integrations, orderAttributes, "", "", new TaskCallback() {
                @Override
                public void onTaskCompleted(Object obj) {

                    shippingRequired = sdkUtility.getCheckoutNew().requiresShipping;
                    if (shippingRequired) {
                        boolean isShippingAvailable = sdkUtility.getCheckoutNew().shippingRates.available;
                        List<CheckoutModel.ShippingLine> shippingLines = sdkUtility.getCheckoutNew().shippingRates.lines;
                        if (isShippingAvailable && shippingLines != null && shippingLines.size() > 0) {
                            applyShippingRate(selectShippingRate(shippingLines));
                            shippingAvailable = true;
                        } else {
                            resetPaymentFlag();
                        }
                    } else {
                        binding.progressLayout.setVisibility(View.GONE);
                        binding.shippingMethodLayout.setVisibility(View.GONE);
                        binding.shippingRateProgress.setVisibility(View.GONE);
                        shippingAvailable = true;
                    }

                    refreshOrderSummary();
                    // A non-string result is a map of problems found while applying the address.
                    // The discount entry shows as one dialog. Gift-card messages are joined by
                    // newlines, so ["expired", "used"] becomes "expired\nused". Each dialog's OK
                    // button resubmits the address.
                    if (obj != null && !(obj instanceof String)) {
                        try {
                            HashMap<String, Object> data = (HashMap<String, Object>) obj;
                            if (data != null) {
                                if (data.containsKey(getString(R.string.action_discount))) {
                                    showErrorDialog(data.get(getString(R.string.action_discount)).toString());
                                }

                                if (data.containsKey(getString(R.string.action_gift_card))) {
                                    ArrayList<String> errors = (ArrayList<String>) data.get(getString(R.string.action_gift_card));
                                    String msg = "";
                                    if (errors.size() > 0) {
                                        for (int i = 0; i < errors.size(); i++) {
                                            msg += errors.get(i);
                                            if (i != errors.size() - 1) {
                                                msg += "\n";
                                            }
                                        }
                                    }

                                    if (!TextUtils.isEmpty(msg)) {
                                        showErrorDialog(msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onTaskFailed(Object obj) {
                    binding.progressLayout.setVisibility(View.GONE);
                    if (connectivity.isConnected() == false) {
                        showErrorDialog(getString(R.string.check_internet));
                    } else if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                        showMessage(obj.toString());
                    }
                }
            });
            handler.start();

        } else {
            // Hook path, identical to the place-order hook branch: the hook JSON plus address
            // fields, screen, event and cart is sent to MainActivityContainer under request code
            // 401.
            try {
                String json = hooks.get("setCheckoutBehaviourWithAddress");
                JSONObject requestParams = new JSONObject(json);
                AppHelper helper = AppHelper.getInstance();
                JSONObject itemParams = helper.buildRequestParams(getApplicationContext(), shippingAddress, guestEmail);

                Iterator<String> iterator = itemParams.keys();
                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next();
                        requestParams.put(key, itemParams.get(key));
                    } catch (Exception e) {
                    }
                }

                AppSession helper2 = AppSession.getInstance(getApplicationContext());
                ArrayList<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
                if (isFromBuyNow) {
                    cartItems.add(helper2.getPendingCartItem());
                } else {
                    cartItems = helper2.getShoppingCart();
                }

                try {
                    requestParams.put("screen", "checkout");
                    requestParams.put("event", "onload");
                    requestParams.put("cart", helper.buildCartJson(getApplicationContext(), cartItems, integrations));
                } catch (Exception e) {
                }

                AppHelper appHelper = new AppHelper();
                JSONObject feature_details = new JSONObject();
                feature_details.put("feature_name", getString(R.string.title_checkout));
                feature_details.put("container_id", "4");
                feature_details.put("app_details", appHelper.buildAppDetails(getApplicationContext()));

                JSONObject elements = new JSONObject();
                feature_details.put("elements_json", requestParams);
                Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", feature_details.toString());
                startActivityForResult(intent, 401);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Picks a rate in priority order. First comes the line whose handle matches the checkout's
     * current line, ignoring case. Next comes the first line whose title matches one of the
     * comma-separated titles saved under tag_default_shipping, tried in saved order. Last is the
     * first line. Saved "Express,Standard" with lines [Standard, Express] picks Express. The list
     * must not be empty.
     */
    private CheckoutModel.ShippingLine selectShippingRate(List<CheckoutModel.ShippingLine> shippingLines) {
        CheckoutModel checkoutModel = sdkUtility.getCheckoutNew();
        CheckoutModel.ShippingLine shippingLine = null;

        if (checkoutModel.shippingLine != null) {
            for (int i = 0; i < shippingLines.size(); i++) {
                if (shippingLines.get(i).handle.equalsIgnoreCase(checkoutModel.shippingLine.handle)) {
                    shippingLine = shippingLines.get(i);
                    return shippingLine;
                }
            }
        }

        // The saved default titles are read from the app's own preference file.
        String code = prefsHelper.getString(getApplicationContext(), getPackageName(), getString(R.string.tag_default_shipping), "");
        if (!TextUtils.isEmpty(code)) {
            try {

                String[] shippingRates = code.split(",");
                for (int i = 0; i < shippingRates.length; i++) {
                    String defaultShippingRate = shippingRates[i];
                    for (int j = 0; j < shippingLines.size(); j++) {
                        if (shippingLines.get(j).title.equalsIgnoreCase(defaultShippingRate)) {
                            shippingLine = shippingLines.get(j);
                            return shippingLine;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        return shippingLines.get(0);
    }

    /**
     * Asks for the rate list for the current order details. A non-empty list applies the preferred
     * rate. A null result or an empty list shows the not-offered message, disables the row and
     * leaves shippingAvailable false.
     */
    private void resetPaymentFlag() {
        if (connectivity.isConnected()) {
            binding.progressLayout.setVisibility(View.VISIBLE);
            Bundle extra = sdkUtility.getOrderDetailsFromCheckOut();
            ShippingChargeTask shippingChargeTask = new ShippingChargeTask(-1, null, getApplicationContext(), getString(R.string.list), extra, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object obj) {
                    boolean status = false;
                    if (obj != null) {
                        binding.shippingRateProgress.setVisibility(View.GONE);
                        List<CheckoutModel.ShippingLine> shippingLines = (List<CheckoutModel.ShippingLine>) obj;
                        if (shippingLines.size() > 0) {
                            shippingAvailable = true;
                            status = true;
                            applyShippingRate(selectShippingRate(shippingLines));
                        }
                    }

                    // This branch covers both a null result and an empty list.
                    if (status == false) {
                        binding.shippingRateProgress.setVisibility(View.GONE);
                        binding.shippingRateValueText.setVisibility(View.VISIBLE);
                        binding.shippingRateValueText.setText(getString(R.string.msg_dont_offer_shipping_to_selected_address));
                        binding.shippingMethodLayout.setEnabled(false);
                        shippingAvailable = false;
                        binding.progressLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTaskFailed(Object obj) {
                    binding.progressLayout.setVisibility(View.GONE);
                    binding.shippingMethodLayout.setEnabled(false);
                    binding.shippingRateProgress.setVisibility(View.GONE);
                    binding.shippingRateValueText.setVisibility(View.VISIBLE);
                    shippingAvailable = false;
                    binding.shippingRateValueText.setText(getString(R.string.msg_dont_offer_shipping_to_selected_address));
                    if (connectivity.isConnected() == false) {
                        showErrorDialog(getString(R.string.check_internet));
                    }
                }
            });
            shippingChargeTask.start();

        } else {
            // Offline, no request is made and the blocking error dialog is shown instead.
            binding.progressLayout.setVisibility(View.GONE);
            showErrorDialog(getString(R.string.check_internet));
        }
    }

    /**
     * Opens EditAddressActivity to add an address. The result returns under addressRequestCode
     * with the address type passed here, so onActivityResult knows which row to update.
     */
    private void openAddAddress(String param) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(guestEmail)) {
            args.putString(getString(R.string.guest_email), guestEmail);
        }
        args.putString("source_screen", "checkout_single_page_2");
        if (!TextUtils.isEmpty(param)) {
            args.putString("address_type", param);
        }
        Intent intent = new Intent(getApplicationContext(), EditAddressActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, addressRequestCode);
    }

    /**
     * Non-cancelable dialog whose OK button retries. Offline, it reopens itself with the
     * connection message; online, it resubmits the address through stopLiveStreamTimer and then
     * dismisses. A failure while building the dialog is reported through CrashReportTask.
     */
    private void showErrorDialog(String msg) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(msg);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (connectivity.isConnected() == false) {
                        showErrorDialog(getString(R.string.check_internet));
                        return;
                    }
                    stopLiveStreamTimer();
                    dialog.dismiss();
                }
            });

            android.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            new CrashReportTask(getApplicationContext(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sets the chosen line on the checkout, then shows it. A zero price shows the free label in
     * green. Otherwise the first discount allocation is subtracted: price 10 with allocation "4"
     * shows the title plus " -" and the formatted 6.0, and price 5 with allocation "5" shows free.
     * Only the first allocation counts.
     */
    private void applyShippingRate(final CheckoutModel.ShippingLine shippingLine) {
        String viewType = prefs.getString("shipping_view_type", "");
        if (!TextUtils.isEmpty(viewType)) {
            boolean isPopup = viewType.equalsIgnoreCase("popup");
        }

        // The spinner replaces the rate text until the task reports back.
        binding.shippingRateProgress.setVisibility(View.VISIBLE);
        binding.shippingRateValueText.setVisibility(View.GONE);
        ShippingChargeTask chargeTask = new ShippingChargeTask(-1, null, getApplicationContext(), getString(R.string.set_shipping_charge), shippingLine, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object obj) {
                // The analytics event is logged before any view work, so it is sent even if
                // formatting below throws.
                eventLogger.sendSelectedShippingAnalytics(getApplicationContext(), shippingLine, paymentAmount);
                try {
                    binding.shippingMethodLayout.setEnabled(true);
                    binding.progressLayout.setVisibility(View.GONE);
                    binding.shippingRateValueText.setVisibility(View.VISIBLE);
                    binding.shippingRateProgress.setVisibility(View.GONE);

                    // compareTo ignores scale, so a price of 0.00 also counts as free.
                    if (shippingLine.price.compareTo(new BigDecimal(0.0)) == 0) {
                        binding.shippingRateValueText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                        binding.shippingRateValueText.setText(getString(R.string.label_free));
                    } else {
                        binding.shippingRateValueText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
                        List<CheckoutModel.DiscountAllocation> allocations = sdkUtility.getCheckoutNew().discountAllocations;
                        if (allocations != null && allocations.size() > 0) {
                            // The allocation amount is parsed as a float; a non-numeric value
                            // throws into the catch, which only restores the visibility state.
                            float disount_amount = shippingLine.price.floatValue() - Float.parseFloat(allocations.get(0).amount);
                            if (disount_amount <= 0) {
                                binding.shippingRateValueText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                                binding.shippingRateValueText.setText(getString(R.string.label_free));
                            } else {
                                binding.shippingRateValueText.setText(shippingLine.title + " -" + appConfig.formatPrice(String.valueOf(disount_amount)));
                            }
                        } else {
                            binding.shippingRateValueText.setText(shippingLine.title + " -" + appConfig.formatPrice(String.valueOf(shippingLine.price)));
                        }
                    }
                    refreshOrderSummary();
                } catch (Exception ex) {
                    binding.shippingRateValueText.setVisibility(View.VISIBLE);
                    binding.progressLayout.setVisibility(View.GONE);
                    binding.shippingRateProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTaskFailed(Object obj) {
                binding.shippingRateValueText.setVisibility(View.VISIBLE);
                binding.progressLayout.setVisibility(View.GONE);
                binding.shippingRateProgress.setVisibility(View.GONE);
            }
        });
        chargeTask.start();
    }

    /**
     * Builds a one-line shipping address. With first name F, last name L, no company, address1 A1,
     * city C, state S, pincode P, country N and mobile M, the result is "F L  ,A1, C, S - P, N
     * ,M". A null address leaves the row text unchanged.
     */
    private void showShippingAddress(AddressModel address) {
        if (address != null) {
            String name = "";

            if (!TextUtils.isEmpty(address.getFirst_name())) {
                name += address.getFirst_name();
            }

            if (!TextUtils.isEmpty(name)) {
                name += " ";
            }

            if (!TextUtils.isEmpty(address.getLast_name())) {
                name += address.getLast_name();
            }

            if (!TextUtils.isEmpty(name)) {
                name += " ";
            }

            if (!TextUtils.isEmpty(address.getCompany())) {
                name += address.getCompany();
            }

            if (!TextUtils.isEmpty(name)) {
                name += " ,";
            }

            // address1, city and country are appended without an empty check, so missing values
            // appear as the text null.
            name += address.getAddress1();

            if (!TextUtils.isEmpty(address.getAddress2())) {
                name += ", " + address.getAddress2();
            }

            name += ", ";

            if (!TextUtils.isEmpty(address.getState())) {
                name += address.getCity() + ", " + address.getState();
            } else {
                name += address.getCity();
            }

            if (!TextUtils.isEmpty(address.getPincode())) {
                name += " - " + address.getPincode();
            }

            name += ", " + address.getCountry();

            if (!TextUtils.isEmpty(address.getMobile())) {
                name += " ," + address.getMobile() + "";
            }
            binding.shippingAddressValueText.setText(name);
        }
    }

    /**
     * Same layout as the shipping row, but with a plain space after the name and no space before
     * the mobile number, giving "F L  A1, C, S - P, N,M" for the same inputs. A null address shows
     * the no-billing placeholder.
     */
    private void showBillingAddress(AddressModel address) {
        if (address != null) {
            String name = "";

            if (!TextUtils.isEmpty(address.getFirst_name())) {
                name += address.getFirst_name();
            }

            if (!TextUtils.isEmpty(name)) {
                name += " ";
            }

            if (!TextUtils.isEmpty(address.getLast_name())) {
                name += address.getLast_name();
            }

            if (!TextUtils.isEmpty(name)) {
                name += " ";
            }

            if (!TextUtils.isEmpty(address.getCompany())) {
                name += address.getCompany();
            }

            if (!TextUtils.isEmpty(name)) {
                name += " ";
            }

            name += address.getAddress1();

            if (!TextUtils.isEmpty(address.getAddress2())) {
                name += ", " + address.getAddress2();
            }

            name += ", ";

            if (!TextUtils.isEmpty(address.getState())) {
                name += address.getCity() + ", " + address.getState();
            } else {
                name += address.getCity();
            }

            if (!TextUtils.isEmpty(address.getPincode())) {
                name += " - " + address.getPincode();
            }

            name += ", " + address.getCountry();
            if (!TextUtils.isEmpty(address.getMobile())) {
                name += "," + address.getMobile();
            }

            binding.billingAddressValueText.setText(name);
        } else {
            binding.billingAddressValueText.setText(getString(R.string.no_address_billing_added));
        }
    }

    /**
     * Receives card details as JSON when the type is "credit_card_details" and shows the card
     * ending. If the JSON carries placeOrderPayment true and the card option is selected, payment
     * starts at once. Malformed JSON throws before assignment and keeps the previous card data.
     */
    @Override
    public void loadLogo(String type, String message) {
        if (type.equals("credit_card_details") && !TextUtils.isEmpty(message)) {

            try {
                cardData = new JSONObject(message);
                if (cardData != null && cardData.has("number")) {
                    binding.paymentMethodValueText.setText(getString(R.string.card_end) + " - " + lastFourDigits(cardData.getString("number")));
                }

                if (cardData.has("placeOrderPayment")) {
                    boolean status = cardData.getBoolean("placeOrderPayment");
                    if (status && selectedPaymentOption.getId().equalsIgnoreCase(getString(R.string.credit_card))) {
                        if (cardData == null) {
                            openCardInputSheet(true);
                            clickLocked = true;
                        } else {
                            startLiveStreamTimer();
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Returns the last four characters when the input is longer than four, otherwise the input
     * itself: "1234567890" gives "7890" and "123" gives "123".
     */
    public String lastFourDigits(String string) {
        return string.length() > 4 ? string.substring(string.length() - 4) : string;
    }

    /**
     * A shipping-rate value and an address value are checked independently. An address of either
     * type updates the matching field, and a null shipping address clears it and returns the
     * screen to its dimmed state.
     */
    @Override
    public void onValueChanged(String type, Object obj) {
        if (type.equals("selected_shipping_rate") && obj != null) {
            applyShippingRate((CheckoutModel.ShippingLine) obj);
        }

        if (type.equals("billing_address")) {
            if (obj != null) {
                billingAddress = (AddressModel) obj;
                showBillingAddress(billingAddress);
            }
        } else if (type.equalsIgnoreCase("shipping_address")) {
            if (obj != null) {
                shippingAddress = (AddressModel) obj;
                billingAddress = shippingAddress;
            } else {
                shippingAddress = null;
            }
            stopLiveStreamTimer();
        }
    }

    /**
     * Redraws the summary from the order-details bundle that SDKUtility derives from the current
     * checkout. The summary layout is made visible before the early return, so an empty list
     * leaves the previously drawn rows in place.
     */
    private void refreshOrderSummary() {
        if (binding.orderSummaryLayout.getVisibility() == View.GONE) {
            binding.orderSummaryLayout.setVisibility(View.VISIBLE);
        }
        Bundle bundle = sdkUtility.getOrderDetailsFromCheckOut();
        ArrayList<OrderDetailsItemModel> orderDetails = bundle.getParcelableArrayList(getResources().getString(R.string.key_order_details));
        List<CheckoutModel.DiscountAllocation> allocations = sdkUtility.getCheckoutNew().discountAllocations;
        String offerTitle = "";
        if (orderDetails == null || orderDetails.size() == 0) {
            return;
        }
        // Rows and gift-card chips are removed before rebuilding, so repeated refreshes do not
        // duplicate them.
        binding.orderDetailsContainer.removeAllViews();
        binding.giftCardsFlowLayout.removeAllViews();

        Gson gson = new Gson();
        float total = 0.0f;
        CartDiscount cartDiscount = null;
        boolean hasGift = false;
        for (int i = 0; i < orderDetails.size(); i++) {
            final OrderDetailsItemModel orderDetailsItemModel = orderDetails.get(i);
            View row = getLayoutInflater().inflate(R.layout.order_details_item, null);
            CheckoutModel.CreditCard creditCard = null;

            String name = null;
            // Row label: gift-card rows carry the card's JSON in their name and discount rows
            // carry the discount's JSON. Shipping rows and rows without an id use their own name.
            // Rows with any other id get a null label.
            if (orderDetailsItemModel.getId() != null) {
                if (orderDetailsItemModel.getId().equals(getString(R.string.tag_gift_card))) {
                    creditCard = gson.fromJson(orderDetailsItemModel.getName(), CheckoutModel.CreditCard.class);
                    name = getString(R.string.msg_offer_title_gift) + " : ****" + creditCard.lastCharacters;
                } else if (orderDetailsItemModel.getId().equals(getString(R.string.tag_discount_coupon))) {
                    cartDiscount = gson.fromJson(orderDetailsItemModel.getName(), CartDiscount.class);
                    name = getString(R.string.discount);
                } else if (orderDetailsItemModel.getId().equalsIgnoreCase(getString(R.string.tag_shipping_rate))) {
                    name = orderDetailsItemModel.getName();
                }
            } else {
                if (!TextUtils.isEmpty(offerTitle)) {

                } else {
                    name = orderDetailsItemModel.getName();
                }
            }

            TextView nameTv = row.findViewById(R.id.order_details_item_name_textview);
            TextView valueTv = row.findViewById(R.id.order_details_item_value_textview);
            // A "capitalize" text transform is rendered as all caps for both columns.
            if (!TextUtils.isEmpty(appConfig.getTextTransform()) && appConfig.getTextTransform().equalsIgnoreCase("capitalize")) {
                nameTv.setAllCaps(true);
                valueTv.setAllCaps(true);
            }

            float orderValue = orderDetailsItemModel.getAmount();
            nameTv.setText(name);

            if (orderDetailsItemModel.getId() != null) {

                if (orderDetailsItemModel.getId().equals(getString(R.string.tag_shipping_rate))) {
                    if (orderValue == 0.0f) {
                        valueTv.setText(getString(R.string.label_free));
                        valueTv.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        String value = appConfig.formatPrice(String.valueOf(orderDetailsItemModel.getAmount()));

                        // Rows that subtract from the total are prefixed with "- " and coloured
                        // green.
                        if (!orderDetailsItemModel.isAdd()) {
                            value = "- " + value;
                            valueTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                        }
                        valueTv.setText(value);
                    }
                } else {
                    String value = appConfig.formatPrice(String.valueOf(orderDetailsItemModel.getAmount()));
                    if (!orderDetailsItemModel.isAdd()) {
                        value = "- " + value;
                        valueTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                    }
                    valueTv.setText(value);
                }
            } else {
                String value = appConfig.formatPrice(String.valueOf(orderDetailsItemModel.getAmount()));

                if (!orderDetailsItemModel.isAdd()) {
                    value = "- " + value;
                    valueTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                }
                valueTv.setText(value);
            }

            // A shipping row under a discount allocation is shown and totalled as its amount minus
            // the first allocation, for example 10 − 3 = 7. This replaces the text set above, and
            // zero or less shows the free label.
            if (allocations != null && allocations.size() > 0 && orderDetailsItemModel.getId() != null && orderDetailsItemModel.getId().equals(getString(R.string.tag_shipping_rate))) {
                float disount_amount = orderDetailsItemModel.getAmount() - Float.parseFloat(allocations.get(0).amount);
                valueTv.setText(appConfig.formatPrice(String.valueOf(disount_amount)));
                if (disount_amount <= 0) {
                    valueTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                    valueTv.setText(getString(R.string.label_free));
                }

                if (orderDetailsItemModel.isAdd()) {
                    total += disount_amount;
                } else {
                    total -= disount_amount;
                }
            } else {
                // Running total: subtotal 50 added, discount 5 subtracted and shipping 7 added
                // give 52.
                if (orderDetailsItemModel.isAdd()) {
                    total += orderDetailsItemModel.getAmount();
                } else {
                    total -= orderDetailsItemModel.getAmount();
                }
            }

            // Each gift card gets a removable chip; the chip's listener sends the row's card JSON
            // to confirmRemoveGiftCard.
            if (creditCard != null) {
                binding.giftCardsFlowLayout.setVisibility(View.VISIBLE);
                hasGift = true;
                View giftItem = getLayoutInflater().inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                TextView giftName = giftItem.findViewById(R.id.payment_options_gift_name);
                ImageView removeIcon = giftItem.findViewById(R.id.payment_options_gift_remove_iv);
                removeIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.green));

                giftName.setText("****" + creditCard.lastCharacters);
                final RelativeLayout removeLayout = giftItem.findViewById(R.id.payment_options_gift_remove);

                removeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (connectivity.isConnected()) {
                            confirmRemoveGiftCard(orderDetailsItemModel.getName());
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    }
                });

                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                giftItem.setLayoutParams(layoutParams);
                binding.giftCardsFlowLayout.addView(giftItem);
            }

            // cartDiscount lives outside the loop. Once a discount row is seen, every later
            // iteration keeps the applied-coupon state, so the final state depends only on whether
            // some row was a discount. The full code is also stored in AppConfig.appVersion.
            if (cartDiscount != null) {
                binding.applyCouponLayout.setVisibility(View.GONE);
                binding.couponAppliedLayout.setVisibility(View.VISIBLE);
                binding.removeCouponButton.setVisibility(View.VISIBLE);
                appliedCoupon = cartDiscount.code;
                AppConfig.appVersion = cartDiscount.code;

                // The stored mobile-discount text is removed from the displayed code only. With
                // code "XSAVE10" and stored "X", "SAVE10" is shown, while the button tag keeps
                // "XSAVE10" for removal.
                String discount = prefs.getString(getString(R.string.tag_mobile_discount), "");
                if (!TextUtils.isEmpty(discount)) {
                    if (appliedCoupon.contains(discount)) {
                        appliedCoupon = appliedCoupon.replace(discount, "");
                    }
                }

                Spanned discountText = Html.fromHtml("<font color=\"#0099cc\">" + appliedCoupon + "</font> " + getString(R.string.msg_discount_applied) + "</font>");
                binding.couponAppliedText.setText(discountText);
                String discount_value = appConfig.formatPrice(cartDiscount.amount);
                binding.couponValueText.setText(getString(R.string.msg_coupon_code_applied_message) + " " + discount_value);

                binding.removeCouponButton.setTag(cartDiscount.code);
            } else {
                appliedCoupon = "";
                binding.applyCouponLayout.setVisibility(View.VISIBLE);
                binding.couponAppliedLayout.setVisibility(View.GONE);
                binding.removeCouponButton.setVisibility(View.GONE);
            }

            binding.orderDetailsContainer.addView(row);
        }
        // When a gift card is present, an extra chip is appended that opens the gift-card dialog
        // again, so more cards can be added.
        if (hasGift) {
            View v = getLayoutInflater().inflate(R.layout.payment_options_gift_card_add_sing, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiftCardDialog();
                }
            });

            int height = (int) getResources().getDimension(R.dimen.top_margin_26);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, height);
            layoutParams.rightMargin = 1;
            v.setLayoutParams(layoutParams);

            binding.giftCardsFlowLayout.addView(v);
        } else {
            binding.giftCardsFlowLayout.setVisibility(View.GONE);
        }
        // The total is formatted from the float sum computed above.
        binding.totalValueText.setText(appConfig.formatPrice(String.valueOf(total)));
    }

    /**
     * Asks for confirmation, then removes the gift card whose JSON, taken from the summary row's
     * name, is passed as fromJson. Success redraws the summary. A failure with a message shows it;
     * a failure without one only dismisses.
     */
    private void confirmRemoveGiftCard(final String fromJson) {
        try {
            new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_update_cart_alert)).setMessage(getString(R.string.msg_are_you_sure_gift)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Bundle args = new Bundle();
                        args.putSerializable("TAG", getString(R.string.remove));
                        args.putString(getString(R.string.tag_model_json), fromJson);
                        CheckoutSubmitTask task = new CheckoutSubmitTask(-1, null, getApplicationContext(), args, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object obj) {
                                refreshOrderSummary();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onTaskFailed(Object obj) {
                                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                                    String message = obj.toString();
                                    if (!TextUtils.isEmpty(message)) {
                                        showMessage(message);
                                    }
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });
                        task.start();
                    } catch (Exception e) {

                    }
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } catch (Exception ex) {

        }
    }

    /**
     * Non-cancelable notice that the shipping choice changed. OK re-reads the checkout's rates and
     * reapplies the preferred one, or fetches the list again through resetPaymentFlag when none
     * are offered.
     */
    private void showShippingUpdatedAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                boolean isShippingAvailable = sdkUtility.getCheckoutNew().shippingRates.available;
                List<CheckoutModel.ShippingLine> shippingLines = sdkUtility.getCheckoutNew().shippingRates.lines;
                if (isShippingAvailable && shippingLines != null && shippingLines.size() > 0) {
                    applyShippingRate(selectShippingRate(shippingLines));
                    shippingAvailable = true;
                } else {
                    resetPaymentFlag();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Bottom sheet for entering a gift card. Input is checked in order: empty code, then
     * connectivity, and only then is a TagCheckoutTask sent. The field and button are disabled
     * while it runs.
     */
    private void showGiftCardDialog() {
        CrashReporter.logToCrashlytics(logTag + "showGiftCouponDialog");

        offerSheet = new BottomSheetDialog(SinglePageCheckout2Activity.this);
        offerSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        offerSheet.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout progressLayout = offerSheet.findViewById(R.id.dialog_progressbar_view);

        TextView title = (TextView) offerSheet.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.msg_offer_title_gift));

        final EditText offerEditText = (EditText) offerSheet.findViewById(R.id.editTxt_offer);
        final TextInputLayout textInputLayout = (TextInputLayout) offerSheet.findViewById(R.id.offer_TextInputLayout);
        textInputLayout.setHint(getString(R.string.add_gift_card_code));

        final TextView applyOffer = (TextView) offerSheet.findViewById(R.id.btn_offer);
        applyOffer.setText(getString(R.string.offer_button_gift));
        applyOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(logTag + "showGiftCouponDialog-tv_proceed_button");
                final String giftCardNumber = offerEditText.getText().toString().trim();
                if (giftCardNumber.isEmpty()) {
                    textInputLayout.setErrorEnabled(true);
                    SpannableString errorMessage = new SpannableString(getString(R.string.offer_empty_gift));
                    errorMessage.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textInputLayout.setError(errorMessage);
                } else if (connectivity.isConnected() == false) {
                    textInputLayout.setErrorEnabled(true);
                    SpannableString errorMessage = new SpannableString(getString(R.string.internet_unavailble));
                    errorMessage.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textInputLayout.setError(errorMessage);
                } else {
                    textInputLayout.setErrorEnabled(false);
                    textInputLayout.setError("");
                    progressLayout.setVisibility(View.VISIBLE);
                    applyOffer.setVisibility(View.GONE);
                    offerEditText.setEnabled(false);
                    Bundle tag = new Bundle();
                    tag.putSerializable("TAG", getString(R.string.tag_apply));
                    tag.putString(getString(R.string.tag_code), giftCardNumber);

                    // Success redraws the summary and closes the sheet. A failure with a message
                    // shows it under the field and re-enables input. A failure without a message
                    // closes the sheet.
                    TagCheckoutTask task = new TagCheckoutTask(-1, null, getApplicationContext(), tag, new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object obj) {
                            refreshOrderSummary();
                            if (offerSheet != null) {
                                offerSheet.dismiss();
                            }
                        }

                        @Override
                        public void onTaskFailed(Object obj) {
                            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                                String message = obj.toString();
                                if (!TextUtils.isEmpty(message)) {
                                    if (textInputLayout != null) {
                                        SpannableString errorMessage = new SpannableString(message);
                                        errorMessage.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        textInputLayout.setError(errorMessage);
                                        textInputLayout.setErrorEnabled(true);
                                    }
                                }
                            } else {
                                if (offerSheet != null) {
                                    offerSheet.dismiss();
                                }
                            }
                            progressLayout.setVisibility(View.GONE);
                            applyOffer.setVisibility(View.VISIBLE);
                            offerEditText.setEnabled(true);
                        }
                    });
                    task.start();
                }
            }
        });
        offerSheet.show();
    }


    /**
     * Asks for confirmation and then removes the given discount code. Because removing a discount
     * can change the offered rates, a checkout that needs shipping re-lists its rates afterwards.
     */
    private void confirmRemoveCoupon(final String code) {
        try {
            CrashReporter.logToCrashlytics(logTag + "showRemoveCouponWarningPopup");
            new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_update_cart_alert)).setMessage(getString(R.string.msg_are_you_sure_coupon)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Bundle args = new Bundle();
                        args.putSerializable("TAG", getString(R.string.remove));
                        args.putString(getString(R.string.discount_code), code);

                        CheckoutTask task = new CheckoutTask(-1, null, getApplicationContext(), args, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object obj) {
                                appliedCoupon = "";
                                AppConfig.appVersion = "";
                                binding.applyCouponLayout.setVisibility(View.VISIBLE);
                                binding.couponAppliedLayout.setVisibility(View.GONE);
                                binding.removeCouponButton.setVisibility(View.GONE);
                                // The handle that was set before removal must appear unchanged,
                                // with a case-sensitive match, in the new rate list. Otherwise the
                                // shipping-updated alert lets the user reapply a rate.
                                CheckoutModel checkoutModel = sdkUtility.getCheckoutNew();
                                CheckoutModel.ShippingLine selectedShippingRate = checkoutModel.shippingLine;
                                if (checkoutModel.requiresShipping) {
                                    ShippingChargeTask chargeTask = new ShippingChargeTask(-1, null, getApplicationContext(), getString(R.string.list), args, new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object result) {
                                            boolean status = false;
                                            if (result != null) {
                                                List<CheckoutModel.ShippingLine> shippingLines = (List<CheckoutModel.ShippingLine>) result;
                                                if (shippingLines.size() > 0) {

                                                    for (int i = 0; i < shippingLines.size(); i++) {
                                                        if (selectedShippingRate != null && shippingLines.get(i).handle.equals(selectedShippingRate.handle)) {
                                                            status = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }

                                            if (status) {
                                                refreshOrderSummary();
                                            } else {
                                                showShippingUpdatedAlert(getString(R.string.shipping_updated_error));
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object error) {
                                            // If listing fails while a rate was set, the user is
                                            // alerted; with no earlier rate, the summary is simply
                                            // redrawn.
                                            if (selectedShippingRate != null && !TextUtils.isEmpty(selectedShippingRate.handle)) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                showShippingUpdatedAlert(getString(R.string.shipping_updated_error));
                                            } else {
                                                refreshOrderSummary();
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }
                                    });
                                    chargeTask.start();
                                } else {
                                    refreshOrderSummary();
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onTaskFailed(Object obj) {
                                // A failure with a message keeps the coupon state and shows the
                                // message; a failure without one only dismisses the dialog.
                                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                                    String message = obj.toString();
                                    if (!TextUtils.isEmpty(message)) {
                                        showMessage(message);
                                    }
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });
                        task.start();
                    } catch (Exception e) {

                    }
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } catch (Exception ex) {

        }
    }


    /**
     * Bottom sheet for entering a coupon, prefilled with the applied code when one exists.
     * Validation order is empty code, then connectivity, then a DiscountTask apply. The field and
     * button are disabled while it runs.
     */
    private void showApplyCouponDialog() {
        CrashReporter.logToCrashlytics(logTag + "showApplyCouponDialog");

        offerSheet = new BottomSheetDialog(SinglePageCheckout2Activity.this);
        offerSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        offerSheet.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout progressLayout = offerSheet.findViewById(R.id.dialog_progressbar_view);
        TextView title = (TextView) offerSheet.findViewById(R.id.offers_new_title_textView);
        title.setText(getString(R.string.offer_title_coupon));

        final EditText offerEditText = (EditText) offerSheet.findViewById(R.id.editTxt_offer);

        if (!TextUtils.isEmpty(appliedCoupon)) {
            offerEditText.setText(appliedCoupon);
            offerEditText.setSelection(offerEditText.getText().length());
        }

        final TextInputLayout textInputLayout = (TextInputLayout) offerSheet.findViewById(R.id.offer_TextInputLayout);
        textInputLayout.setHint(getString(R.string.offer_hint_coupon));

        final TextView applyCoupon = (TextView) offerSheet.findViewById(R.id.btn_offer);

        applyCoupon.setText(getString(R.string.shopping_cart_coupon_code_apply_coupon));
        applyCoupon.setAllCaps(true);
        applyCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logToCrashlytics(logTag + "showApplyCouponDialog-tv_proceed_button");
                    final String code = offerEditText.getText().toString().trim();
                    if (code.isEmpty()) {
                        textInputLayout.setErrorEnabled(true);
                        SpannableString errorMessage = new SpannableString(getString(R.string.offer_empty_coupon));
                        errorMessage.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(errorMessage);
                    } else if (connectivity.isConnected() == false) {
                        textInputLayout.setErrorEnabled(true);
                        SpannableString errorMessage = new SpannableString(getString(R.string.internet_unavailble));
                        errorMessage.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(errorMessage);
                    } else {
                        textInputLayout.setError("");
                        textInputLayout.setErrorEnabled(false);
                        progressLayout.setVisibility(View.VISIBLE);
                        applyCoupon.setVisibility(View.GONE);
                        offerEditText.setEnabled(false);

                        final Bundle tag = new Bundle();
                        tag.putSerializable("TAG", getString(R.string.tag_apply));
                        tag.putString(getString(R.string.tag_code), code);

                        DiscountTask task = new DiscountTask(-1, null, getApplicationContext(), tag, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object obj) {
                                // The code as typed is stored in AppConfig.appVersion before the
                                // summary refresh replaces it with the checkout's code.
                                AppConfig.appVersion = code;
                                CheckoutModel checkoutModel = sdkUtility.getCheckoutNew();
                                CheckoutModel.ShippingLine selectedShippingRate = checkoutModel.shippingLine;
                                if (checkoutModel.requiresShipping) {
                                    // When shipping is required, the rates are re-listed after the
                                    // discount. If the previously set handle is gone, the alert
                                    // combines the discount-applied text with the shipping-updated
                                    // message.
                                    ShippingChargeTask chargeTask = new ShippingChargeTask(-1, null, getApplicationContext(), getString(R.string.list), tag, new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object result) {
                                            boolean status = false;
                                            if (result != null) {
                                                List<CheckoutModel.ShippingLine> shippingLines = (List<CheckoutModel.ShippingLine>) result;

                                                if (shippingLines.size() > 0) {

                                                    for (int i = 0; i < shippingLines.size(); i++) {
                                                        if (selectedShippingRate != null && shippingLines.get(i).handle.equals(selectedShippingRate.handle)) {
                                                            status = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            if (offerSheet != null) {
                                                offerSheet.dismiss();
                                            }

                                            if (status) {
                                                refreshOrderSummary();
                                            } else {
                                                showShippingUpdatedAlert(getString(R.string.msg_discount_applied) + "\n" + getString(R.string.shipping_updated_error));
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object error) {
                                            if (selectedShippingRate != null && !TextUtils.isEmpty(selectedShippingRate.handle)) {
                                                if (offerSheet != null) {
                                                    offerSheet.dismiss();
                                                }
                                                showShippingUpdatedAlert(getString(R.string.msg_discount_applied) + "\n" + getString(R.string.shipping_updated_error));
                                            } else {
                                                refreshOrderSummary();
                                                if (offerSheet != null) {
                                                    offerSheet.dismiss();
                                                }
                                            }
                                        }
                                    });
                                    chargeTask.start();
                                } else {
                                    refreshOrderSummary();
                                    if (offerSheet != null) {
                                        offerSheet.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onTaskFailed(Object obj) {
                                // Server messages appear under the input field, and the sheet
                                // stays open for another attempt.
                                if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                                    String message = obj.toString();
                                    if (!TextUtils.isEmpty(message)) {
                                        if (textInputLayout != null) {
                                            SpannableString errorMessage = new SpannableString(message);
                                            errorMessage.setSpan(new ErrorSpan(AppConfig.customTypeface), 0, errorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            textInputLayout.setError(errorMessage);
                                            textInputLayout.setErrorEnabled(true);
                                        }
                                    }
                                } else {
                                    if (offerSheet != null) {
                                        offerSheet.dismiss();
                                    }
                                }
                                progressLayout.setVisibility(View.GONE);
                                applyCoupon.setVisibility(View.VISIBLE);
                                offerEditText.setEnabled(true);
                            }
                        });
                        task.start();
                    }


                } catch (Exception ex) {

                }
            }
        });
        offerSheet.show();
    }

    /**
     * These interface and base-class members have empty bodies on this screen.
     */
    @Override
    public void onConfigAction(String configIdString, String parentFeatureName, ConfigModel config) {

    }

    @Override
    public void onActionWithExtras(String message, Bundle bundle) {

    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void openSearch() {

    }

    /**
     * Shows the selected option's name. Only the "credit_card" id shows the billing row, resetting
     * billing to the shipping address; any other id hides the row and clears the billing address,
     * so card payment never reuses a stale one.
     */
    private void updatePaymentMethodDisplay() {
        if (selectedPaymentOption != null) {
            binding.paymentMethodValueText.setText(selectedPaymentOption.getName());
            if (!selectedPaymentOption.getId().equalsIgnoreCase("credit_card")) {
                binding.billingAddressLayout.setVisibility(View.GONE);
                billingAddress = null;
            } else {
                binding.billingAddressLayout.setVisibility(View.VISIBLE);
                billingAddress = shippingAddress;
                showBillingAddress(billingAddress);
            }
        }
    }

    /**
     * Shows the payment options in a bottom sheet. The sheet is forced into the expanded state
     * when shown, so the whole list is visible at once.
     */
    public void openLiveStreamList() {
        paymentModeSheet = new BottomSheetDialog(SinglePageCheckout2Activity.this);
        paymentModeSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        View view = getLayoutInflater().inflate(R.layout.item_recyclerview_view, null);
        RecyclerView orderStatusRecyclerView = view.findViewById(R.id.option_listview);
        TextView titleTextView = view.findViewById(R.id.title_textView);
        titleTextView.setText(getString(R.string.title_payment_mode));
        paymentModeSheet.setContentView(view);

        paymentModeSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        orderStatusRecyclerView.setLayoutManager(linearLayoutManager);
        orderStatusRecyclerView.setHasFixedSize(true);
        orderStatusRecyclerView.setAdapter(new PaymentOptionsAdapter());
        paymentModeSheet.show();
    }

    /**
     * Opens CreditCardPaymentFragment with the selected option. paymentCheckout is passed as
     * "paymentType": true from place-order and false when the card option is merely chosen.
     * Existing card data is passed along so the form can start filled in.
     */
    public void openCardInputSheet(boolean paymentCheckout) {
        CreditCardPaymentFragment paymentFragment = new CreditCardPaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable(getString(R.string.tag_payment_model), selectedPaymentOption);

        if (!TextUtils.isEmpty(guestEmail)) {
            args.putString(getString(R.string.guest_email), guestEmail);
        }
        args.putBoolean("single_page_checkout", true);
        args.putBoolean("paymentType", paymentCheckout);
        if (cardData != null && !TextUtils.isEmpty(cardData.toString())) {
            args.putString("card_data", cardData.toString());
        }
        paymentFragment.setArguments(args);
        paymentFragment.show(getSupportFragmentManager(), paymentFragment.getTag());
    }


    /**
     * Adapter over paymentOptions with a single row type; each row sets the selected option when
     * tapped.
     */
    private class PaymentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // A null or empty option list gives zero rows.
            return (paymentOptions != null && paymentOptions.size() > 0) ? paymentOptions.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only view type 1 is produced by getItemViewType, so the null return is never reached by
         * this adapter.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_list_item, null);
                    return new PaymentOptionViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            if (holder.getItemViewType() == 1) {
                try {
                    PaymentOptionViewHolder viewHolder = (PaymentOptionViewHolder) holder;
                    final PaymentOptionsModel option = paymentOptions.get(position);

                    viewHolder.titleView.setText(option.getName());

                    // Tapping an option stores its id under "default_payment_method" with commit,
                    // which writes synchronously, and closes the sheet. The card option then opens
                    // the card sheet; any other option drops saved card data and the billing
                    // address.
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPaymentOption = option;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("default_payment_method", option.getId());
                            editor.commit();
                            if (paymentModeSheet != null && paymentModeSheet.isShowing()) {
                                paymentModeSheet.dismiss();
                            }
                            updatePaymentMethodDisplay();

                            if (selectedPaymentOption.getId().equalsIgnoreCase("credit_card")) {
                                openCardInputSheet(false);
                            } else {
                                cardData = null;
                                billingAddress = null;
                            }
                        }
                    });
                } catch (Exception exc) {

                }
            }
        }

        public class PaymentOptionViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            RelativeLayout container;

            public PaymentOptionViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.more_list_item_TextView);
                container = view.findViewById(R.id.more_list_item_RelativeLayout);
            }
        }
    }

    /**
     * Copies the address fields into the checkout's address type; a null address gives null.
     */
    private CheckoutModel.ShippingAddress toCheckoutAddress(AddressModel address) {
        CheckoutModel.ShippingAddress checkoutAddress = null;
        if (address != null) {
            checkoutAddress = new CheckoutModel.ShippingAddress(address.getId(),
                    address.getAddress1(), address.getAddress2(),
                    address.getMobile(), address.getCompany(),
                    address.getFirst_name(), address.getLast_name(),
                    address.getPincode(), address.getCountry(),
                    address.getCity(), address.getState());
        }

        return checkoutAddress;
    }

    /**
     * Sends the card payment. The card is built from cardData's keys into
     * com.shopify.buy3.CreditCard and serialised with Gson. If cardData is null or a key read
     * throws, the catch leaves the JSON null and the request is still sent.
     */
    public void startLiveStreamTimer() {
        String requiredCardData = null;
        try {
            String number = cardData.has("number") ? cardData.getString("number") : null;
            String firstName = cardData.has("firstName") ? cardData.getString("firstName") : null;
            String lastName = cardData.has("lastName") ? cardData.getString("lastName") : null;

            String month = null, year = null;
            // The expiry is taken only when both month and year exist, so a half-filled expiry is
            // sent as null for both.
            if (cardData.has("expireMonth") && cardData.has("expireYear")) {
                month = cardData.getString("expireMonth");
                year = cardData.getString("expireYear");
            }
            String cvv = cardData.has("verificationCode") ? cardData.getString("verificationCode") : null;

            com.shopify.buy3.CreditCard creditCardRequest = new com.shopify.buy3.CreditCard(number, firstName, lastName,
                    month, year, cvv);
            requiredCardData = new Gson().toJson(creditCardRequest);
        } catch (Exception ex) {
        }

        progressDialog.show();
        Bundle options = new Bundle();

        options.putString("TAG", getString(R.string.add));
        options.putString(getString(R.string.tag_model_json), requiredCardData);
        SDKUtility sdkUtility = SDKUtility.getInstance(getApplicationContext());
        // Billing defaults to the checkout's own billing address and is replaced by the locally
        // chosen one when set.
        CheckoutModel.ShippingAddress ba = sdkUtility.getCheckoutNew().billingAddress;
        if (billingAddress != null) {
            ba = toCheckoutAddress(billingAddress);
        }
        paymentInProgress = true;
        // Success clears the flag, dismisses progress and opens OnePageCheckoutActivity in webview
        // mode with the synthetic "Other" option and buy-now false.
        CheckoutHandler paymentTask = new CheckoutHandler(-1, null, getApplicationContext(), options, ba, new TaskCallback() {

            @Override
            public void onTaskCompleted(Object obj) {
                try {
                    paymentInProgress = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent(getApplicationContext(), OnePageCheckoutActivity.class);
                    intent.putExtra("payment_amount", paymentAmount);

                    if (integrations != null && integrations.size() > 0) {
                        intent.putExtra(getString(R.string.integrations), integrations);
                    }

                    Bundle tag = new Bundle();
                    PaymentOptionsModel model = new PaymentOptionsModel();
                    model.setName("Other");
                    model.setId("other");
                    tag.putParcelable(getString(R.string.tag_payment_model), model);
                    tag.putBoolean(getString(R.string.tag_is_from_buy_now), false);

                    intent.putExtra(getString(R.string.type), "checkout_type_webview");
                    intent.putExtra("EXTRA", tag);
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onTaskFailed(Object obj) {
                // A PaymentModel in the failure path means the card needs 3-D Secure, so its
                // redirect opens through open3DSecureWebView.
                if (obj != null && obj instanceof PaymentModel) {
                    paymentInProgress = false;
                    progressDialog.dismiss();
                    open3DSecureWebView((PaymentModel) obj);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String message = "";
                    if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                        showAlertMessage(obj.toString());
                        message = obj.toString();
                    }

                    // Other failures show the message and log a "Credit Card Payment Failed" event
                    // whose attributes keep their insertion order.
                    LinkedHashMap<String, Object> checkoutAttributes = new LinkedHashMap<String, Object>();
                    checkoutAttributes.put("Message", message);
                    checkoutAttributes.put("Type", "Shopify Validation");
                    paymentInProgress = false;
                    appConfig.logEvent("Credit Card Payment Failed", checkoutAttributes);
                }
            }
        });
        paymentTask.start();
    }

    /**
     * Non-cancelable alert with a single OK button that only dismisses; failures while showing are
     * swallowed.
     */
    private void showAlertMessage(String message) {
        try {
            CrashReporter.logToCrashlytics(logTag + "showDialogWithMessage");
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_update_cart_alert));
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Chooses the starting shipping address. A guest gets the first address returned by an email
     * lookup, and an empty list clears both addresses. A signed-in customer gets their default
     * address. With neither, nothing runs and the screen stays as first drawn.
     */
    private void requestLoginDetails() {
        if (!TextUtils.isEmpty(guestEmail)) {
            AddressModel address = new AddressModel();
            address.setEmail(guestEmail);
            AddressTask task = new AddressTask(-1, null, getApplicationContext(), address, getString(R.string.list), new TaskCallback() {
                @Override
                public void onTaskCompleted(Object obj) {
                    // A null result keeps the current addresses but still reaches
                    // stopLiveStreamTimer below; a failed lookup does nothing.
                    if (obj != null) {
                        addresses = (ArrayList<AddressModel>) obj;
                        if (addresses != null && addresses.size() > 0) {
                            shippingAddress = addresses.get(0);
                        }

                        if (addresses.size() == 0) {
                            shippingAddress = null;
                            billingAddress = null;
                        }
                    }
                    stopLiveStreamTimer();
                }

                @Override
                public void onTaskFailed(Object obj) {

                }
            });
            task.start();
        } else if (SDKUtility.getCustomer() != null) {
            shippingAddress = SDKUtility.getCustomer().defaultAddress;
            stopLiveStreamTimer();
        }
    }

    /**
     * Draws the locally computed rows in the same layout as refreshOrderSummary, but with no
     * discount-allocation adjustment and without touching AppConfig.appVersion. A free shipping
     * row is not added to the total, which cannot change it because its amount is zero.
     */
    private void renderOrderDetails() {
        if (orderDetails == null || orderDetails.size() == 0) {
            return;
        }
        binding.orderSummaryLayout.setVisibility(View.VISIBLE);
        binding.orderDetailsContainer.removeAllViews();
        binding.giftCardsFlowLayout.removeAllViews();

        Gson gson = new Gson();
        String offerTitle = "";
        float total = 0.0f;
        CartDiscount cartDiscount = null;
        boolean hasGift = false;
        for (int i = 0; i < orderDetails.size(); i++) {
            final OrderDetailsItemModel orderDetailsItemModel = orderDetails.get(i);
            View row = getLayoutInflater().inflate(R.layout.order_details_item, null);
            CheckoutModel.CreditCard creditCard = null;

            String name = null;
            if (orderDetailsItemModel.getId() != null) {
                if (orderDetailsItemModel.getId().equals(getString(R.string.tag_gift_card))) {
                    creditCard = gson.fromJson(orderDetailsItemModel.getName(), CheckoutModel.CreditCard.class);
                    name = getString(R.string.msg_offer_title_gift) + " : ****" + creditCard.lastCharacters;
                } else if (orderDetailsItemModel.getId().equals(getString(R.string.tag_discount_coupon))) {
                    cartDiscount = gson.fromJson(orderDetailsItemModel.getName(), CartDiscount.class);
                    name = getString(R.string.discount);
                } else if (orderDetailsItemModel.getId().equalsIgnoreCase(getString(R.string.tag_shipping_rate))) {
                    name = orderDetailsItemModel.getName();
                }
            } else {
                if (!TextUtils.isEmpty(offerTitle)) {

                } else {
                    name = orderDetailsItemModel.getName();
                }
            }

            TextView nameTv = row.findViewById(R.id.order_details_item_name_textview);
            TextView valueTv = row.findViewById(R.id.order_details_item_value_textview);

            if (!TextUtils.isEmpty(appConfig.getTextTransform()) && appConfig.getTextTransform().equalsIgnoreCase("capitalize")) {
                nameTv.setAllCaps(true);
                valueTv.setAllCaps(true);
            }

            float orderValue = orderDetailsItemModel.getAmount();
            nameTv.setText(name);

            if (orderDetailsItemModel.getId() != null) {
                if (orderDetailsItemModel.getId().equals(getString(R.string.tag_shipping_rate))) {
                    if (orderValue == 0.0f) {
                        valueTv.setText(getString(R.string.label_free));
                        valueTv.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        String value = appConfig.formatPrice(String.valueOf(orderDetailsItemModel.getAmount()));

                        if (!orderDetailsItemModel.isAdd()) {
                            value = "- " + value;
                            valueTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                        }

                        // Unlike refreshOrderSummary, the total is accumulated inside each branch
                        // here rather than after it.
                        if (orderDetailsItemModel.isAdd()) {
                            total += orderDetailsItemModel.getAmount();
                        } else {
                            total -= orderDetailsItemModel.getAmount();
                        }
                        valueTv.setText(value);
                    }
                } else {
                    String value = appConfig.formatPrice(String.valueOf(orderDetailsItemModel.getAmount()));
                    if (!orderDetailsItemModel.isAdd()) {
                        value = "- " + value;
                        valueTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                    }

                    if (orderDetailsItemModel.isAdd()) {
                        total += orderDetailsItemModel.getAmount();
                    } else {
                        total -= orderDetailsItemModel.getAmount();
                    }
                    valueTv.setText(value);
                }
            } else {
                String value = appConfig.formatPrice(String.valueOf(orderDetailsItemModel.getAmount()));

                if (!orderDetailsItemModel.isAdd()) {
                    value = "- " + value;
                    valueTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
                }

                if (orderDetailsItemModel.isAdd()) {
                    total += orderDetailsItemModel.getAmount();
                } else {
                    total -= orderDetailsItemModel.getAmount();
                }
                valueTv.setText(value);
            }

            if (creditCard != null) {
                binding.giftCardsFlowLayout.setVisibility(View.VISIBLE);
                hasGift = true;
                View giftItem = getLayoutInflater().inflate(R.layout.payment_options_gift_card_item_flow_layout, null);
                TextView giftName = giftItem.findViewById(R.id.payment_options_gift_name);
                ImageView removeIcon = giftItem.findViewById(R.id.payment_options_gift_remove_iv);
                removeIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.green));

                giftName.setText("****" + creditCard.lastCharacters);
                final RelativeLayout removeLayout = giftItem.findViewById(R.id.payment_options_gift_remove);

                removeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (connectivity.isConnected()) {
                            confirmRemoveGiftCard(orderDetailsItemModel.getName());
                        } else {
                            showMessage(getString(R.string.check_internet));
                        }
                    }
                });

                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                giftItem.setLayoutParams(layoutParams);
                binding.giftCardsFlowLayout.addView(giftItem);
            }

            if (cartDiscount != null) {
                binding.applyCouponLayout.setVisibility(View.GONE);
                binding.couponAppliedLayout.setVisibility(View.VISIBLE);
                binding.removeCouponButton.setVisibility(View.VISIBLE);
                appliedCoupon = cartDiscount.code;

                String discount = prefs.getString(getString(R.string.tag_mobile_discount), "");
                if (!TextUtils.isEmpty(discount)) {
                    if (appliedCoupon.contains(discount)) {
                        appliedCoupon = appliedCoupon.replace(discount, "");
                    }
                }

                Spanned discountText = Html.fromHtml("<font color=\"#0099cc\">" + appliedCoupon + "</font> " + getString(R.string.msg_discount_applied) + "</font>");
                binding.couponAppliedText.setText(discountText);
                String discount_value = appConfig.formatPrice(cartDiscount.amount);
                binding.couponValueText.setText(getString(R.string.msg_coupon_code_applied_message) + " " + discount_value);
                binding.removeCouponButton.setTag(cartDiscount.code);
            } else {
                appliedCoupon = "";
                binding.applyCouponLayout.setVisibility(View.VISIBLE);
                binding.couponAppliedLayout.setVisibility(View.GONE);
                binding.removeCouponButton.setVisibility(View.GONE);
            }

            binding.orderDetailsContainer.addView(row);
        }

        if (hasGift) {
            View v = getLayoutInflater().inflate(R.layout.payment_options_gift_card_add_sing, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiftCardDialog();
                }
            });

            int height = (int) getResources().getDimension(R.dimen.top_margin_26);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, height);
            layoutParams.rightMargin = 1;
            v.setLayoutParams(layoutParams);

            binding.giftCardsFlowLayout.addView(v);
        } else {
            binding.giftCardsFlowLayout.setVisibility(View.GONE);
        }
        binding.totalValueText.setText(appConfig.formatPrice(String.valueOf(total)));
    }

    /**
     * Fetches the SDKUtility singleton again on every resume, so later checkout reads go through
     * the current instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sdkUtility = SDKUtility.getInstance(getApplicationContext());
    }

    /**
     * When the base activity's service connects, local totals are recomputed and drawn. Failures
     * are reported through CrashReportTask rather than thrown.
     */
    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        try {
            orderDetails = calculateOrderDetails(isFromBuyNow, getApplicationContext());
            if (orderDetails != null && orderDetails.size() > 0) {
                renderOrderDetails();
            }
        } catch (Exception ex) {
            new CrashReportTask(SinglePageCheckout2Activity.this, ex, ClientCredentials.appId,
                    ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }
    /**
     * Computes subtotal, optional hidden-product row and discount from the cart without the
     * server. mode true uses only the pending buy-now item. Rows come out in the order subtotal,
     * hidden price (only when above zero), discount. An empty cart gives two zero rows, and any
     * outer failure returns null after a crash report.
     */
    public ArrayList<OrderDetailsItemModel> calculateOrderDetails(boolean mode, Context context) {


        try {

            ArrayList<ShoppingCartItem> cart_list = new ArrayList<>();
            if (mode)
                cart_list.add(cartHelper.getPendingCartItem());
            else
                cart_list = cartHelper.getShoppingCart();
            ArrayList<OrderDetailsItemModel> orderDetailsList = new ArrayList<>();
            orderDetailsList.clear();
            float sum_of_original_prices = 0;
            float sum_of_actual_prices = 0;
            float discounted_amount = 0;
            float hidden_product_price = 0;
            OrderDetailsItemModel orderDetailsItem_subtotal = new OrderDetailsItemModel();
            OrderDetailsItemModel orderDetailsItem_discount = new OrderDetailsItemModel();
            orderDetailsItem_subtotal.setName(context.getString(R.string.sub_total_text));
            orderDetailsItem_discount.setName(context.getString(R.string.discount));
            orderDetailsItem_discount.setIsAdd(false);
            orderDetailsItem_subtotal.setIsAdd(true);

            if (cart_list != null && cart_list.size() > 0) {

                Utility mutility = Utility.getInstance(getApplicationContext());
                for (int i = 0; i < cart_list.size(); i++) {
                    boolean isCalculated = false;
                    try {
                        ShoppingCartItem cartItem = cart_list.get(i);

                        /* extracted product */
                        ProductModel currentProduct = cartItem.getProduct();

                        // A product with a non-null product type contributes only quantity ×
                        // hidden price and skips variant pricing; for example, quantity 3 with
                        // hidden price "2" adds 6.
                        if (currentProduct.getProduct_type() != null) {
                            String hidden_price = currentProduct.getHiddenProductPrice();
                            if (hidden_price != null && cartItem.getQuantity() > 0) {
                                if (!TextUtils.isEmpty(hidden_price)) {
                                    hidden_product_price += cartItem.getQuantity() * Float.parseFloat(currentProduct.getHiddenProductPrice());
                                }
                            }
                            isCalculated = true;
                        }
                        if (!isCalculated) {

                            /* Fetching the variant */
                            Variant current_variant = mutility.getVariantByVariantId(cartItem.getVariant_id(),
                                    cartItem.getProduct().getVariantList());

                            // Example: quantity 2 at variant price 8 with original price 10 gives
                            // actual 16 and original 20. Without a line-item discount, that adds 4
                            // to the discount.
                            float variant_price = current_variant.getPrice();

                            float actual_price_total = cartItem.getQuantity() * variant_price;
                            sum_of_actual_prices += actual_price_total;

                            float originalProductPrice = 0;
                            originalProductPrice = current_variant.getOriginal_price();

                            float original_price_total;
                            // The original price counts only when it is positive and above the
                            // variant price; otherwise the actual price stands in for it.
                            if (originalProductPrice > 0 && originalProductPrice > variant_price) {
                                original_price_total = originalProductPrice * cartItem.getQuantity();
                            } else {
                                original_price_total = variant_price * cartItem.getQuantity();
                            }
                            sum_of_original_prices += original_price_total;

                            LinkedHashMap<String, String> custom_attributes = cartItem.getCustomAttributes();
                            float line_item_discounted_amount = 0.0f;
                            LinkedHashMap<String, String> filtered_product_atrributes = new LinkedHashMap<>();

                            if (custom_attributes != null) {
                                boolean status = true;

                                // When the product names an excluded property, the attribute whose
                                // key equals it (ignoring case) is dropped before the checks
                                // below; otherwise the attributes are used unchanged.
                                if (currentProduct.getExcludeProperties() != null && !TextUtils.isEmpty(cartItem.getProduct().getExcludeProperties())) {
                                    for (Map.Entry<String, String> map_element : custom_attributes.entrySet()) {
                                        String key = map_element.getKey();
                                        String value = map_element.getValue();

                                        if (!cartItem.getProduct().getExcludeProperties().equalsIgnoreCase(key)) {
                                            filtered_product_atrributes.put(key, value);
                                        }
                                    }
                                } else {
                                    status = false;
                                }

                                if (status) {
                                    custom_attributes = filtered_product_atrributes;
                                }

                                try {

                                    // Linked products are a JSON array whose entries add price ×
                                    // qty to the hidden total, so
                                    // [{"product_id":"p","price":"2.5","qty":"2"}] adds 5. Entries
                                    // with an empty id or a null price are skipped.
                                    if (custom_attributes.containsKey("pa_linked_products")) {
                                        String value = custom_attributes.get("pa_linked_products");
                                        JSONArray array = new JSONArray(value);
                                        for (int j = 0; j < array.length(); j++) {
                                            JSONObject object = array.getJSONObject(j);
                                            if (!TextUtils.isEmpty(object.getString("product_id")) && !object.isNull("price")) {
                                                String price = object.getString("price");
                                                String qty = object.getString("qty");
                                                if (!TextUtils.isEmpty(price)) {
                                                    hidden_product_price += Float.parseFloat(price) * Float.parseFloat(qty);
                                                }
                                            }
                                        }
                                    }


                                    // The stored amount is per unit: "3" with quantity 2 gives 6,
                                    // which then replaces the compare-at difference of 4 from the
                                    // example above.
                                    if (custom_attributes.containsKey("line_item_discounted_amount")) {
                                        String line_item_discounted_amount_str = custom_attributes.get("line_item_discounted_amount");
                                        if (!TextUtils.isEmpty(line_item_discounted_amount_str)) {
                                            line_item_discounted_amount = cartItem.getQuantity() * Float.parseFloat(line_item_discounted_amount_str);
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            }

                            // a line item discount takes precedence over the compare-at price difference
                            if (line_item_discounted_amount > 0) {
                                discounted_amount += line_item_discounted_amount;
                            } else if (original_price_total > actual_price_total) {
                                discounted_amount += original_price_total - actual_price_total;
                            }
                        }
                    } catch (Exception e) {
                        // A failing item is reported and skipped, so the remaining items are still
                        // summed.
                        new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "",
                                getClass().getSimpleName()).execute();
                    }

                }
                // The subtotal is the larger of the original and actual sums, so compare-at
                // savings show up as the separate discount row.
                if (sum_of_original_prices > sum_of_actual_prices) {
                    orderDetailsItem_subtotal.setAmount(sum_of_original_prices);
                } else {
                    orderDetailsItem_subtotal.setAmount(sum_of_actual_prices);
                }
                orderDetailsItem_discount.setAmount(discounted_amount);
                orderDetailsList.add(orderDetailsItem_subtotal);
                if (hidden_product_price > 0) {
                    OrderDetailsItemModel orderDetailsItem_hidden_product_price = new OrderDetailsItemModel();
                    orderDetailsItem_hidden_product_price.setName(context.getString(R.string.total_price_cart_item));
                    orderDetailsItem_hidden_product_price.setIsAdd(true);
                    orderDetailsItem_hidden_product_price.setAmount(hidden_product_price);
                    orderDetailsList.add(orderDetailsItem_hidden_product_price);
                }
                orderDetailsList.add(orderDetailsItem_discount);



            } else {
                orderDetailsItem_subtotal.setAmount(0.0f);
                orderDetailsItem_discount.setAmount(0.0f);
                orderDetailsList.add(orderDetailsItem_subtotal);
                orderDetailsList.add(orderDetailsItem_discount);
            }
            return orderDetailsList;
        } catch (Exception e) {
            // Returns null after reporting; both callers check for null before rendering.
            new CrashReportTask(context, e,
                    AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            return null;
        }
    }
}
