/*
 * Runs the shipping step of checkout: it shows the chosen delivery address, submits it to the
 * checkout, loads and applies a shipping rate, and then opens either the summary page or an
 * external flow. Control runs from onCreateView, which finds an address by guest email or from the
 * logged-in customer, to updateAddressView, then loadCheckoutState (CheckoutSubmitter), then
 * either selectShippingRate directly or loadShippingRates first, and finally a ShippingChargeTask
 * that applies the rate. All of these read and write the checkout held by
 * sdkUtility.getCheckoutNew() and the shared shippingConfirmed flag. The confirm button works only
 * once that flag is true, and every rate change clears it again. A
 * "setCheckoutBehaviourWithAddress" hook skips rate handling and hands the cart to
 * MainActivityContainer.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.binding.AddressShippingBinding;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.CheckoutModel.DiscountAllocation;
import ecommerce.privaza.shopify.service.model.CheckoutModel.ShippingAddress;
import ecommerce.privaza.shopify.service.model.CheckoutModel.ShippingLine;
import ecommerce.privaza.shopify.cart3.AddressTask;
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitter;
import ecommerce.plobalapps.shopify.cart3.ShippingChargeTask;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Uses activity, prefs, dataManager, sessionManager and showCustomToast from BaseUpdateFragment.
 * The host activity must implement AppActionListener, because onCreateView casts it to that type.
 */
public class ShippingAddressCheckoutFragment extends BaseUpdateFragment {
    private AddressShippingBinding binding;

    private RelativeLayout selectedRateContainer;
    private TextView selectedAddressText, selectedNameText;
    private HashMap<String, String> orderAttributes;
    /**
     * Read from the arguments and stays 0 when the key is absent. It is passed only to the address
     * and shipping analytics calls.
     */
    private float paymentAmount;
    private LinearLayout emptyView;
    private ShippingRatesAdapter ratesAdapter;

    /**
     * Set from the checkout's requiresShipping flag after each submission. When it is false, the
     * rate UI stays hidden and checkout is allowed at once.
     */
    private boolean hasShippingRates;
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Set by setRefreshPending. The first of two places consumes it: onResume reloads the rates,
     * or a successful rate change asks the navigator to refresh the summary details. Both clear
     * the flag.
     */
    private boolean refreshPending;
    private PAEventLogger eventLogger;
    private ImageView addressEditImage;
    private RelativeLayout shippingRateLayout;
    private ImageView shippingEditImage;
    private DotProgressBar rateProgressBar;
    private RecyclerView shippingRatesList;
    private TextView selectedRateText, selectedRateValueText;
    /**
     * Holds the single header row that HeaderAdapter shows. Every address and rate widget of the
     * screen is looked up inside it.
     */
    private View headerView = null;
    private AppActionListener navigator;
    /**
     * Becomes true only after a rate is applied, when the checkout needs no shipping, or on the
     * hook path. validateShippingAddress returns false while it is false, so the summary page
     * cannot open with a rate change still pending.
     */
    private boolean shippingConfirmed;
    private LinearLayout noAddressLayout;
    /**
     * Starts as an empty map, so the containsKey checks work even when no "hooks" argument is
     * passed.
     */
    private HashMap<String, String> hooks;
    private SDKUtility sdkUtility;
    /**
     * A null value means there is no address. updateAddressView then shows the add-address prompt
     * and disables the confirm button.
     */
    private AddressModel selectedAddress;
    private String guestEmail;
    private PrefsStore prefsStore;
    /**
     * Chooses formatShopifyPrice over formatPrice for every shipping price shown on this screen.
     */
    boolean shopifyCurrency;
    /**
     * When true, the hook path sends only the session's pending cart item instead of the whole
     * shopping cart.
     */
    private boolean fromBuyNow = false;

    public ShippingAddressCheckoutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The outer RecyclerView holds only the header row that HeaderAdapter supplies.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_address_shipping_checkout, container, false);
        binding.recyclerView.setLayoutManager(new PALinearLayoutManager(activity));
        binding.recyclerView.setHasFixedSize(true);
        // Throws ClassCastException if the host activity does not implement AppActionListener.
        navigator = (AppActionListener) activity;

        Bundle bundle = getArguments();
        eventLogger = PAEventLogger.getInstance(activity.getApplicationContext());
        // This default stays in place unless the arguments carry a "hooks" map.
        hooks = new HashMap<String, String>();
        if (bundle != null) {
            if (bundle.containsKey(getString(R.string.guest_email)))
                guestEmail = bundle.getString(getString(R.string.guest_email));
            if (bundle.containsKey("hooks"))
                hooks = (HashMap<String, String>) bundle.getSerializable("hooks");
            if (bundle.containsKey("order_attributes"))
                orderAttributes = (HashMap<String, String>) bundle.getSerializable("order_attributes");
            if (bundle.containsKey("payment_amount"))
                paymentAmount = bundle.getFloat("payment_amount", 0);
            if (bundle.containsKey(getString(R.string.integrations))) {
                integrations = (ArrayList<IntegrationsModel>) bundle.getSerializable(getString(R.string.integrations));
            }
            if (bundle.containsKey(getString(R.string.tag_is_from_buy_now))) {
                fromBuyNow = bundle.getBoolean(getString(R.string.tag_is_from_buy_now));
            }
        }

        sdkUtility = SDKUtility.getInstance(activity.getApplicationContext());
        // Read once here. updateAddressView reads the same preference again directly.
        shopifyCurrency = prefs.getBoolean(activity.getString(R.string.tag_shopify_currency), false);
        prefsStore = PrefsStore.getInstance();

        // Inflated with the RecyclerView as parent only to get layout params, and not attached.
        // HeaderAdapter hands this same view to the list as its only row.
        headerView = inflater.inflate(R.layout.address_shipping_checkout_header, binding.recyclerView, false);

        selectedAddressText = (TextView) headerView.findViewById(R.id.address_shipping_selected_address_textview);
        selectedNameText = (TextView) headerView.findViewById(R.id.address_shipping_selected_address_textview_name);
        selectedRateText = (TextView) headerView.findViewById(R.id.address_shipping_selected_rate_textview);
        selectedRateValueText = headerView.findViewById(R.id.address_shipping_selected_rate_value_textview);
        selectedRateContainer = headerView.findViewById(R.id.address_shipping_selected_rate_relativeLayout);
        addressEditImage = (ImageView) headerView.findViewById(R.id.address_shipping_selected_address_edit_imageView);
        rateProgressBar = (DotProgressBar) headerView.findViewById(R.id.address_shipping_selected_rate_progressBar);
        shippingRatesList = (RecyclerView) headerView.findViewById(R.id.shipping_rates_list_recylerView);
        shippingRateLayout = (RelativeLayout) headerView.findViewById(R.id.layout_shipping_rate);
        emptyView = (LinearLayout) headerView.findViewById(R.id.view_empty);
        emptyView.setOnClickListener(null);
        shippingEditImage = (ImageView) headerView.findViewById(R.id.address_shipping_selected_rate_edit_imageView);
        noAddressLayout = (LinearLayout) headerView.findViewById(R.id.address_shipping_address_not_available_relativeLayout);

        // Offline, only a toast is shown. Online, the hook path builds a request for
        // MainActivityContainer, and every other case goes to the summary page after validation.
        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataManager.isConnected()) {
                    if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                        try {
                            // The hook value must be a JSON object string. A parse failure drops
                            // into the outer catch, and nothing opens.
                            String INTERNAL_URL = hooks.get("setCheckoutBehaviourWithAddress");
                            JSONObject elements_json = new JSONObject(INTERNAL_URL);
                            AppHelper appHelper = AppHelper.getInstance();

                            JSONObject appParamsObject = appHelper.buildRequestParams(activity.getApplicationContext(), selectedAddress, guestEmail);

                            // Request parameters built from the selected address and guest email
                            // are copied in, replacing any hook key with the same name. A key that
                            // fails to copy is skipped.
                            Iterator<String> keys = appParamsObject.keys();
                            while (keys.hasNext()) {
                                try {
                                    String key = keys.next();
                                    elements_json.put(key, appParamsObject.get(key));
                                } catch (Exception e) {
                                }
                            }
                            AppSession session = AppSession.getInstance(activity.getApplicationContext());
                            ArrayList<ShoppingCartItem> shopping_cart = new ArrayList<ShoppingCartItem>();
                            // Buy-now sends a one-item list holding only the pending item, so the
                            // regular cart is left out.
                            if (fromBuyNow) {
                                shopping_cart.add(session.getPendingCartItem());
                            } else {
                                shopping_cart = session.getShoppingCart();
                            }

                            try {
                                // If any of these puts fails, the remaining fields are left out,
                                // but the intent is still sent.
                                elements_json.put("screen", "checkout");
                                elements_json.put("event", "onload");
                                elements_json.put("cart", appHelper.buildCartJson(activity.getApplicationContext(), shopping_cart, integrations));
                            } catch (Exception e) {

                            }

                            // Wraps elements_json together with the feature name, a container id
                            // and app details. The wrapper is passed as a string extra.
                            AppHelper appHelper2 = new AppHelper();
                            JSONObject feature_object = new JSONObject();
                            feature_object.put("feature_name", getString(R.string.title_checkout));
                            feature_object.put("container_id", "4");
                            feature_object.put("app_details", appHelper2.buildAppDetails(activity));
                            JSONObject navigation_json = new JSONObject();
                            feature_object.put("elements_json", elements_json);
                            Intent intent = new Intent(activity, MainActivityContainer.class);
                            intent.putExtra("feature_details", feature_object.toString());
                            // Request code 401 must match the check in onActivityResult, which
                            // sends the user to the completion page when an order id comes back.
                            startActivityForResult(intent, 401);

                        } catch (Exception e) {
                        }
                    } else {
                        // Without the hook, the summary page opens only when a rate has been
                        // applied and every required address field is filled.
                        if (validateShippingAddress())
                            navigator.onActionWithExtras("checkout_summary_page", new Bundle());
                    }

                } else {
                    showCustomToast(getString(R.string.check_internet));
                }
            }
        });

        // Opens a bottom sheet listing the checkout's current rates. Its adapter is in non-list
        // mode, so tapping a row only moves the check mark, and nothing is applied until the
        // sheet's confirm button is pressed.
        shippingEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final View containerView = inflater.inflate(R.layout.fragment_shipping_rates_checkout, binding.recyclerView, false);
                final RecyclerView shippingRatesList = (RecyclerView) containerView.findViewById(R.id.shipping_rates_list_recylerView);
                final TextView confirmButton = (TextView) containerView.findViewById(R.id.shipping_rates_list_confirm_button);
                shippingRatesList.setLayoutManager(new PALinearLayoutManager(activity));
                shippingRatesList.setHasFixedSize(true);

                final List<ShippingLine> rates = sdkUtility.getCheckoutNew().shippingRates.rates;
                final ShippingRatesAdapter adapter = new ShippingRatesAdapter(rates, sdkUtility.getCheckoutNew().selectedShippingLine, false);
                shippingRatesList.setAdapter(adapter);
                shippingRatesList.setVisibility(View.VISIBLE);

                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
                bottomSheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
                bottomSheetDialog.setContentView(containerView);

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dataManager.isConnected()) {
                            shippingConfirmed = false;
                            // Compares the picked rate with the checkout's applied line by id. A
                            // different rate starts a new apply and shows the spinner. The same
                            // rate makes no network call and just marks shipping confirmed again.
                            if (!adapter.selectedRate.id.equals(sdkUtility.getCheckoutNew().selectedShippingLine.id)) {
                                rateProgressBar.setVisibility(View.VISIBLE);
                                selectedRateText.setVisibility(View.GONE);
                                selectedRateValueText.setVisibility(View.GONE);
                                selectShippingRate(adapter.selectedRate);
                            } else {
                                shippingConfirmed = true;
                            }

                            bottomSheetDialog.dismiss();
                        } else {
                            showCustomToast(getString(R.string.check_internet));
                        }
                    }
                });
                bottomSheetDialog.show();
                // Forces the sheet to open fully expanded, so the whole rate list shows without
                // dragging.
                BottomSheetBehavior<View> mBehavior = BottomSheetBehavior.from((View) bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Guest path: lists the addresses saved for the guest email and takes the first one.
        // updateAddressView runs even when the list is empty, so the add-address prompt appears. A
        // failed task leaves the header untouched.
        if (!TextUtils.isEmpty(guestEmail)) {
            AddressModel addressModel = new AddressModel();
            addressModel.setEmail(guestEmail);
            new AddressTask(-1, null, activity.getApplicationContext(), addressModel, getString(R.string.list), new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    if (result != null) {
                        ArrayList<AddressModel> addressArray = (ArrayList<AddressModel>) result;
                        if (addressArray != null && addressArray.size() > 0) {
                            selectedAddress = addressArray.get(0);
                        }
                    }

                    updateAddressView();
                }

                @Override
                public void onTaskFailed(Object o) {

                }
            }).execute();
        } else {
            // Logged-in path: uses the customer's default address. With no customer,
            // updateAddressView never runs here, so the header keeps its inflated state.
            if (SDKUtility.getCustomer() != null) {
                selectedAddress = SDKUtility.getCustomer().defaultAddress;
                updateAddressView();
            }
        }

        addressEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkForUpdate();
            }
        });

        binding.recyclerView.setAdapter(new HeaderAdapter());

        return binding.getRoot();
    }

    /**
     * Opens the address list dialog, passing the guest email and the current address when there
     * are any, so the dialog can mark the current choice.
     */
    public void checkForUpdate() {
        CheckoutAddressListFragment addressListFragment = new CheckoutAddressListFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(guestEmail))
            bundle.putString(getString(R.string.guest_email), guestEmail);
        if (selectedAddress != null)
            bundle.putParcelable(getString(R.string.selected_address), selectedAddress);

        addressListFragment.setArguments(bundle);
        addressListFragment.show(activity.getSupportFragmentManager(), addressListFragment.getTag());
    }

    // show the address on the UI Screen
    private void showAddress(AddressModel addressModel) {
        String address = "";
        if (!TextUtils.isEmpty(addressModel.getCompany()))
            address += addressModel.getCompany();
        // The string is empty here unless a company was added, so the line break appears only
        // after a company.
        if (!TextUtils.isEmpty(address))
            address += "\n";
        address += addressModel.getAddress1();
        if (!TextUtils.isEmpty(addressModel.getAddress2()))
            address += ", " + addressModel.getAddress2();
        address += ", ";
        if (!TextUtils.isEmpty(addressModel.getState()))
            address += addressModel.getCity() + ", " + addressModel.getState();
        else
            address += addressModel.getCity();
        if (!TextUtils.isEmpty(addressModel.getPincode()))
            address += " - " + addressModel.getPincode();
        address += ", " + addressModel.getCountry();
        if (!TextUtils.isEmpty(addressModel.getMobile()))
            address += "\n" + addressModel.getMobile();
        selectedAddressText.setText(address);
        selectedNameText.setText(addressModel.getFirst_name() + " " + addressModel.getLast_name());
    }

    // load the rates from the shopify checkout obj and shopify rate api
    private void loadCheckoutState() {
        if (hooks.containsKey("setCheckoutBehaviourWithAddress")) {
            shippingConfirmed = true;
            setCheckoutEnabled(true);
            selectedRateContainer.setVisibility(View.GONE);
        } else {
            // The submitter is given the guest email for guests, and the login label string for
            // signed-in users.
            String source = getString(R.string.login);
            if (!TextUtils.isEmpty(guestEmail))
                source = guestEmail;
            rateProgressBar.setVisibility(View.VISIBLE);
            selectedRateText.setVisibility(View.GONE);
            selectedRateValueText.setVisibility(View.GONE);
            shippingEditImage.setVisibility(View.GONE);
            // Cleared before submitting, so confirm validation fails until a rate is applied again
            // for the new address.
            shippingConfirmed = false;

            CheckoutSubmitter checkoutSubmitter = new CheckoutSubmitter(-1, null, activity.getApplicationContext(), selectedAddress, source, integrations, orderAttributes, "", "", new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    hasShippingRates = sdkUtility.getCheckoutNew().requiresShipping;
                    if (hasShippingRates) {
                        selectedRateContainer.setVisibility(View.VISIBLE);

                        boolean available = sdkUtility.getCheckoutNew().shippingRates.available;
                        List<ShippingLine> rates = sdkUtility.getCheckoutNew().shippingRates.rates;
                        // Rates that already came back with the checkout are used directly. If
                        // they are missing, unavailable or empty, they are fetched with
                        // loadShippingRates.
                        if (available && rates != null && rates.size() > 0) {
                            ShippingLine selectedRate = findSelectedRate(rates);
                            selectShippingRate(selectedRate);
                        } else {
                            loadShippingRates();
                        }
                    } else {
                        // No shipping is needed, so the toolbar is set up again, the rate row is
                        // hidden and checkout is allowed right away.
                        navigator.setupToolbar();
                        selectedRateContainer.setVisibility(View.GONE);
                        shippingConfirmed = true;
                        setCheckoutEnabled(true);
                    }
                }

                @Override
                public void onTaskFailed(Object result) {
                    shippingConfirmed = false;
                    rateProgressBar.setVisibility(View.GONE);
                    selectedRateContainer.setVisibility(View.GONE);
                    // Offline, it shows the retry alert. Online, it shows the failure text as a
                    // toast only when that text is not empty.
                    if (!dataManager.isConnected()) {
                        showAlert(getString(R.string.check_internet));
                    } else if (result != null && !TextUtils.isEmpty(result.toString())) {
                        showCustomToast(result.toString());
                    }
                }
            });

            checkoutSubmitter.submitCheckout();
        }
    }

    /**
     * Asks for the rate list for the checkout's order details. A non-empty list leads to
     * selectShippingRate with the best match. An empty or null list, or a failed task, shows the
     * "no shipping to this address" message, and shippingConfirmed stays false.
     */
    private void loadShippingRates() {
        if (dataManager.isConnected()) {
            Bundle bundle = sdkUtility.getOrderDetailsFromCheckOut();
            new ShippingChargeTask(-1, null, activity.getApplicationContext(),
                    getString(R.string.list), bundle, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    boolean status = false;
                    if (result != null) {
                        List<ShippingLine> shippingLineArrayList = (List<ShippingLine>) result;
                        if (shippingLineArrayList.size() > 0) {
                            status = true;
                            ShippingLine selectedRate = findSelectedRate(shippingLineArrayList);
                            selectShippingRate(selectedRate);
                        }
                    }
                    if (!status) {
                        rateProgressBar.setVisibility(View.GONE);
                        selectedRateText.setVisibility(View.VISIBLE);
                        shippingEditImage.setVisibility(View.GONE);
                        selectedRateText.setText(getString(R.string.msg_dont_offer_shipping_to_selected_address));
                    }
                }

                @Override
                public void onTaskFailed(Object object) {
                    shippingConfirmed = false;
                    rateProgressBar.setVisibility(View.GONE);
                    selectedRateText.setVisibility(View.VISIBLE);
                    shippingEditImage.setVisibility(View.GONE);
                    selectedRateText.setText(getString(R.string.msg_dont_offer_shipping_to_selected_address));
                    // The alert appears only when the failure happened offline. Its OK button runs
                    // the whole address and rate chain again.
                    if (!dataManager.isConnected()) {
                        showAlert(getString(R.string.check_internet));
                    }
                }
            }).execute();
        } else {
            // The request is never started while offline. The flag is cleared so the confirm
            // button cannot proceed without a rate.
            shippingConfirmed = false;
            showAlert(getString(R.string.check_internet));
        }
    }

    // shows an alert; OK reloads the address and rates when connected
    private void showAlert(final String result) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(getString(R.string.dialog_update_cart_alert));
            dialog.setCancelable(false);
            dialog.setMessage(result);
            dialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dataManager.isConnected()) {
                        updateAddressView();
                        dialog.dismiss();
                    } else {
                        showAlert(getString(R.string.check_internet));
                    }
                }
            });
            dialog.create().show();
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Applies the given rate to the checkout. When the "shipping_view_type" preference is anything
     * but "popup" (case ignored), the inline list appears at once with this rate checked, and
     * emptyView shows until the task ends. In "popup" mode, only the summary row with title and
     * price is filled, and only after the rate has been applied.
     */
    private void selectShippingRate(final ShippingLine shippingRate) {
        final String viewType = prefs.getString("shipping_view_type", "");
        if (TextUtils.isEmpty(viewType) || !viewType.equalsIgnoreCase("popup")) {
            selectedRateValueText.setVisibility(View.GONE);
            selectedRateText.setVisibility(View.GONE);
            shippingEditImage.setVisibility(View.GONE);
            shippingRatesList.setLayoutManager(new PALinearLayoutManager(activity));
            shippingRatesList.setHasFixedSize(true);

            // The inline list always shows the checkout's stored rates, not the list that the
            // caller searched.
            final List<ShippingLine> rates = sdkUtility.getCheckoutNew().shippingRates.rates;
            ratesAdapter = new ShippingRatesAdapter(rates, shippingRate, true);
            shippingRatesList.setAdapter(ratesAdapter);
            shippingRatesList.setVisibility(View.VISIBLE);
            rateProgressBar.setVisibility(View.GONE);
            shippingRateLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }

        new ShippingChargeTask(-1, null, activity.getApplicationContext(),
                getString(R.string.set_shipping_charge), shippingRate, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                // The rate is now on the checkout, so confirm validation can pass. A pending
                // refresh is handed to the navigator here, and cleared so onResume does not also
                // reload.
                shippingConfirmed = true;
                if (refreshPending) {
                    navigator.loadLogo("checkout_summary_update_deatails", "");
                    refreshPending = false;
                }

                eventLogger.sendSelectedShippingAnalytics(activity.getApplicationContext(), shippingRate, paymentAmount);

                rateProgressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(viewType) && viewType.equalsIgnoreCase("popup")) {
                    try {
                        shippingRateLayout.setVisibility(View.GONE);
                        selectedRateContainer.setVisibility(View.VISIBLE);
                        shippingEditImage.setVisibility(View.VISIBLE);
                        selectedRateText.setVisibility(View.VISIBLE);
                        selectedRateText.setText(shippingRate.title);
                        selectedRateValueText.setVisibility(View.VISIBLE);
                        // compareTo ignores scale, so a price of 0.00 still counts as zero and
                        // shows the green "free" label.
                        if (shippingRate.price.compareTo(new BigDecimal(0)) == 0) {
                            selectedRateValueText.setTextColor(ContextCompat.getColor(activity, R.color.green));
                            selectedRateValueText.setText(getString(R.string.label_free));
                        } else {
                            selectedRateValueText.setTextColor(ContextCompat.getColor(activity, R.color.address_shipping_selected_value_text_color));
                            List<DiscountAllocation> discountList = sdkUtility.getCheckoutNew().discountAllocations;
                            if (discountList != null && discountList.size() > 0) {
                                // Only the first discount allocation is subtracted. For example,
                                // price 5.00 with amount "7.50" gives -2.5, which shows as free,
                                // while price 10.00 with amount "2.5" gives 7.5, which is
                                // formatted as a price.
                                float updatedShipping = shippingRate.price.floatValue() - Float.parseFloat(discountList.get(0).amount);
                                if (updatedShipping <= 0.0) {
                                    selectedRateValueText.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    selectedRateValueText.setText(getString(R.string.label_free));
                                } else {
                                    if (shopifyCurrency)
                                        selectedRateValueText.setText(sessionManager.formatShopifyPrice(String.valueOf(updatedShipping), "display_price_type_shipping_rate"));
                                    else
                                        selectedRateValueText.setText(sessionManager.formatPrice(String.valueOf(updatedShipping), "display_price_type_shipping_rate"));
                                }
                            } else {
                                if (shopifyCurrency)
                                    selectedRateValueText.setText(sessionManager.formatShopifyPrice(String.valueOf(shippingRate.price), "display_price_type_shipping_rate"));
                                else
                                    selectedRateValueText.setText(sessionManager.formatPrice(String.valueOf(shippingRate.price), "display_price_type_shipping_rate"));
                            }
                        }

                    } catch (Exception e) {

                    }
                } else if (ratesAdapter != null) {
                    ratesAdapter.notifyDataSetChanged();
                }
                navigator.setupToolbar();
                setCheckoutEnabled(true);
            }

            @Override
            public void onTaskFailed(Object object) {
                shippingRateLayout.setVisibility(View.GONE);
                rateProgressBar.setVisibility(View.GONE);
                selectedRateText.setVisibility(View.VISIBLE);
            }
        }).execute();
    }

    // reload the shipping rates the next time the fragment resumes
    public void setRefreshPending() {
        refreshPending = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshPending) {
            refreshPending = false;
            rateProgressBar.setVisibility(View.VISIBLE);
            selectedRateText.setVisibility(View.GONE);
            selectedRateValueText.setVisibility(View.GONE);
            shippingConfirmed = false;
            loadShippingRates();
        }
    }

    /**
     * Replaces the address and reruns the whole chain, including a new checkout submission and
     * rate lookup.
     */
    public void onAddressSelected(AddressModel addressModel) {
        this.selectedAddress = addressModel;
        updateAddressView();
    }

    /**
     * With an address, it logs analytics, shows the address, updates the shipping currency
     * settings, then resubmits the checkout. Without one, it hides the address and rate rows,
     * disables confirm, and offers the add-address form.
     */
    private void updateAddressView() {
        if (selectedAddress != null) {
            eventLogger.sendSelectAddressAnalytics(activity.getApplicationContext(), selectedAddress, paymentAmount);
            showAddress(selectedAddress);
            String currency_code_list = prefs.getString(getString(R.string.tag_shopify_country_list), null);
            // Runs only when the currency preference is on and a country list is stored. The list
            // is a JSON object keyed by country, each key holding an array.
            if ((prefs.getBoolean(getString(R.string.tag_shopify_currency), false)) && currency_code_list != null) {
                try {
                    JSONObject jsonObject = new JSONObject(currency_code_list);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray jsonValue = jsonObject.getJSONArray(key);
                        // Only the first key equal to the address's country is used. Elements 0,
                        // 2, 3 and 4 of its array feed the shipping country code, currency code,
                        // currency symbol and decimal setting. A JSON error is only logged, and
                        // the checkout still loads.
                        if (key.equals(selectedAddress.getCountry())) {
                            // storing data for shipping country and currency
                            AppConfig.clientInfo.setShippingCurrency(Html.fromHtml(sessionManager.getCurrencyHtml(jsonValue.getString(3))).toString());
                            AppConfig.clientInfo.setShippingCountryCode(jsonValue.getString(0));
                            AppConfig.clientInfo.setShippingCurrencyCode(jsonValue.getString(2));
                            AppConfig.clientInfo.setShippingCurrencyDecimal(jsonValue.getString(4));
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Starts the checkout submission. The layout changes below happen at once, before the
            // submission returns.
            loadCheckoutState();

            shippingRateLayout.setVisibility(View.GONE);
            addressEditImage.setVisibility(View.VISIBLE);
            noAddressLayout.setVisibility(View.GONE);
            selectedAddressText.setVisibility(View.VISIBLE);
            selectedNameText.setVisibility(View.VISIBLE);
        } else {
            selectedRateContainer.setVisibility(View.GONE);
            setCheckoutEnabled(false);
            selectedAddressText.setVisibility(View.GONE);
            selectedNameText.setVisibility(View.GONE);
            addressEditImage.setVisibility(View.GONE);
            // The click listener is set again on each call with no address. It opens the address
            // form, tagged with this screen as its source and carrying the guest email when there
            // is one.
            RelativeLayout addAddressView = headerView.findViewById(R.id.address_shipping_address_not_available_add_address_view);
            addAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddressFormFragment addressFormFragment = new AddressFormFragment();
                    Bundle bundle = new Bundle();

                    if (!TextUtils.isEmpty(guestEmail))
                        bundle.putString(getString(R.string.guest_email), guestEmail);
                    bundle.putString("source_screen", "checkout_shipping_page");
                    addressFormFragment.setArguments(bundle);
                    addressFormFragment.show(activity.getSupportFragmentManager(), addressFormFragment.getTag());
                }
            });
            noAddressLayout.setVisibility(View.VISIBLE);
        }


    }

    private void setCheckoutEnabled(boolean enabled) {
        binding.confirmButton.setEnabled(enabled);
    }

    //finding the selected or default rate from the rates list
    private ShippingLine findSelectedRate(List<ShippingLine> rates) {
        CheckoutModel checkoutModel = sdkUtility.getCheckoutNew();

        if (checkoutModel.selectedShippingLine != null) {
            for (int i = 0; i < rates.size(); i++) {
                if (rates.get(i).id.equalsIgnoreCase(checkoutModel.selectedShippingLine.id)) {
                    return rates.get(i);
                }
            }
        }

        String title = prefsStore.getString(activity.getApplicationContext(), activity.getPackageName(), getString(R.string.tag_default_shipping), "");
        if (!TextUtils.isEmpty(title)) {
            try {
                // Titles are split on commas but not trimmed, and the titles are searched in their
                // own order. For example, "Express,Standard" against rates [Standard, Express]
                // picks Express, while "Express, Standard" would compare " Standard" with its
                // leading space.
                String[] titleArray = title.split(",");
                for (int j = 0; j < titleArray.length; j++) {
                    String tt = titleArray[j];
                    for (int i = 0; i < rates.size(); i++) {
                        if (rates.get(i).title.equalsIgnoreCase(tt)) {
                            return rates.get(i);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return rates.get(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 401 && intent != null && intent.hasExtra("orderId")) {
            Bundle bundle = new Bundle();
            if (intent.hasExtra(getString(R.string.tag_payment_model))) {
                PaymentOptionsModel paymentModel = intent.getExtras().getParcelable(getString(R.string.tag_payment_model));
                bundle.putParcelable(getString(R.string.tag_payment_model), paymentModel);
            }

            bundle.putBoolean(getString(R.string.tag_is_from_buy_now), fromBuyNow);
            bundle.putString("orderId", intent.getStringExtra("orderId"));
            navigator.onActionWithExtras("checkout_complete_page", bundle);
        }
    }

    // checks the checkout's shipping address against the required fields of the address form
    private boolean validateShippingAddress() {
        boolean isValid = shippingConfirmed;
        if (shippingConfirmed) {
            ShippingAddress address = sdkUtility.getCheckoutNew().shippingAddress;
            if (address != null) {
                SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                String addresses = sharedPreferences.getString(getString(R.string.tag_user_addresses), "");
                try {
                    // A stored form that cannot be parsed, or that has no "form" array, lands in
                    // the catch and fails validation without a toast.
                    JSONObject jsonObject = new JSONObject(addresses);
                    JSONArray form = jsonObject.getJSONArray("form");
                    for (int i = 0; i < form.length(); i++) {
                        JSONObject object = form.getJSONObject(i);
                        String type = object.getString("id");
                        boolean required = false;
                        if (object.has("required"))
                            required = object.getBoolean("required");
                        if (required) {
                            // Form ids not listed here are ignored, even when they are marked
                            // required.
                            switch (type) {
                                case "first_name":
                                    if (TextUtils.isEmpty(address.firstName))
                                        isValid = false;
                                    break;
                                case "last_name":
                                    if (TextUtils.isEmpty(address.lastName))
                                        isValid = false;
                                    break;
                                case "company":
                                    if (TextUtils.isEmpty(address.company))
                                        isValid = false;
                                    break;
                                case "contact_number":
                                    if (TextUtils.isEmpty(address.contactNumber))
                                        isValid = false;
                                    break;
                                case "address1":
                                    if (TextUtils.isEmpty(address.address1))
                                        isValid = false;
                                    break;
                                case "address2":
                                    if (TextUtils.isEmpty(address.address2))
                                        isValid = false;
                                    break;
                                case "country":
                                    if (TextUtils.isEmpty(address.country))
                                        isValid = false;
                                    break;
                                case "state":
                                    if (TextUtils.isEmpty(address.state))
                                        isValid = false;
                                    break;
                                case "city":
                                    if (TextUtils.isEmpty(address.city))
                                        isValid = false;
                                    break;
                                case "zipcode":
                                    if (TextUtils.isEmpty(address.zipcode))
                                        isValid = false;
                                    break;
                            }
                        }
                        // In this branch, isValid can only turn false through the required-field
                        // check just above, so the toast always names the field that failed.
                        if (!isValid) {
                            String label = object.getString("label");
                            showCustomToast(label + " " + getString(R.string.address_checkout_validation));
                            break;
                        }
                    }
                } catch (Exception e) {
                    isValid = false;
                }
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Always reports exactly one row of type 1. That row is the fragment's prebuilt headerView, so
     * the address and rate views scroll as a single item.
     */
    private class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int headerViewType = 1;
        private View headerView;

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
            }

            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    // Uses the fragment's existing header instead of inflating a new one, so the
                    // widgets found in onCreateView stay the ones on screen.
                    headerView = ShippingAddressCheckoutFragment.this.headerView;
                    return new HeaderViewHolder(headerView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case headerViewType:
                    break;
            }

        }

        public boolean isHeaderPosition(int position) {
            return position == 0;
        }

        @Override
        public int getItemCount() {
            return 1; // total number of items in a list
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * With listLayout set to true, it is the inline list in the header, and tapping a row applies
     * the rate at once. With it false, it is the bottom-sheet list, where a tap only moves the
     * check mark and the sheet's confirm button applies the choice.
     */
    private class ShippingRatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int selectedIndex = 0;
        private List<ShippingLine> rates;
        private ShippingLine selectedRate;
        private boolean useListLayout;

        ShippingRatesAdapter(List<ShippingLine> list, ShippingLine shippingLine, boolean listLayout) {
            this.rates = list;
            this.selectedRate = shippingLine;
            this.useListLayout = listLayout;
        }

        @Override
        public int getItemCount() {
            // A null or empty rate list gives zero rows.
            return ((this.rates != null) && (this.rates.size() > 0)) ? this.rates.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 1:
                    // Chooses the list-style row layout for the inline header list, and the plain
                    // row layout for the bottom sheet.
                    view = useListLayout ?
                            LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shipping_charge_item_list, null)
                            : LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shipping_charge_item, null);
                    return new ShippingRateViewHolder(view);

            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = holder.getItemViewType();
            switch (viewType) {
                case 1:
                    try {
                        ShippingRateViewHolder rowHolder = (ShippingRateViewHolder) holder;
                        final ShippingLine rate = rates.get(position);

                        // The check mark follows selectedRate by id. Taps change selectedRate, so
                        // the bottom sheet can move the mark before anything is applied.
                        if (selectedRate.id.equals(rate.id)) {
                            rowHolder.checkIcon.setImageResource(R.drawable.check_single);
                            rowHolder.checkIcon.setColorFilter(ContextCompat.getColor(activity, R.color.toolbar_background_color));
                        } else {
                            rowHolder.checkIcon.setImageResource(R.drawable.circle_with_border_drawable);
                            rowHolder.checkIcon.setColorFilter(ContextCompat.getColor(activity, R.color.grid_background_color));
                        }
                        rowHolder.titleText.setVisibility(View.VISIBLE);
                        rowHolder.titleText.setText(rate.title);
                        if (rate.price.compareTo(new BigDecimal(0)) == 0) {
                            rowHolder.valueText.setTextColor(ContextCompat.getColor(activity, R.color.green));
                            rowHolder.valueText.setText(getString(R.string.label_free));
                        } else {
                            rowHolder.valueText.setTextColor(ContextCompat.getColor(activity, R.color.shipping_charge_rate_color));

                            // The discounted price shows only on the selected row, in list mode,
                            // after the rate has been applied. Every other row shows its base
                            // price.
                            if (selectedRate.id.equals(rate.id) && shippingConfirmed && useListLayout) {
                                List<DiscountAllocation> discountList = sdkUtility.getCheckoutNew().discountAllocations;
                                if (discountList != null && discountList.size() > 0) {
                                    float updatedShipping = rate.price.floatValue() - Float.parseFloat(discountList.get(0).amount);
                                    if (updatedShipping <= 0.0) {
                                        rowHolder.valueText.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                        rowHolder.valueText.setText(getString(R.string.label_free));
                                    } else {
                                        if (shopifyCurrency)
                                            rowHolder.valueText.setText(sessionManager.formatShopifyPrice(String.valueOf(updatedShipping), "display_price_type_shipping_rate"));
                                        else
                                            rowHolder.valueText.setText(sessionManager.formatPrice(String.valueOf(updatedShipping), "display_price_type_shipping_rate"));
                                    }
                                } else {
                                    if (shopifyCurrency)
                                        rowHolder.valueText.setText(sessionManager.formatShopifyPrice(String.valueOf(rate.price), "display_price_type_shipping_rate"));
                                    else
                                        rowHolder.valueText.setText(sessionManager.formatPrice(String.valueOf(rate.price), "display_price_type_shipping_rate"));
                                }
                            } else {
                                if (shopifyCurrency)
                                    rowHolder.valueText.setText(sessionManager.formatShopifyPrice(String.valueOf(rate.price), "display_price_type_shipping_rate"));
                                else
                                    rowHolder.valueText.setText(sessionManager.formatPrice(String.valueOf(rate.price), "display_price_type_shipping_rate"));
                            }
                        }

                        // In list mode, the top row hides its border.
                        if (useListLayout) {
                            if (position == 0)
                                rowHolder.borderView.setVisibility(View.GONE);
                        }
                        rowHolder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectedIndex = position;
                                selectedRate = rate;
                                if (useListLayout) {
                                    if (dataManager.isConnected()) {
                                        shippingConfirmed = false;
                                        // A tap on the rate already applied to the checkout only
                                        // marks shipping confirmed again, with no network call.
                                        // Any other rate is applied through selectShippingRate,
                                        // with emptyView shown until it finishes.
                                        if (!rate.id.equals(sdkUtility.getCheckoutNew().selectedShippingLine.id)) {
                                            selectedRateText.setVisibility(View.GONE);
                                            selectedRateValueText.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.VISIBLE);
                                            selectShippingRate(selectedRate);
                                        } else {
                                            shippingConfirmed = true;
                                        }

                                    } else {
                                        showCustomToast(getString(R.string.check_internet));
                                    }
                                } else
                                    notifyDataSetChanged();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }

        }

        /**
         * Holds the row's tap target, border, title, price and check icon. The ids must exist in
         * both row layouts, because either layout may be inflated.
         */
        public class ShippingRateViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            TextView titleText, valueText;
            ImageView checkIcon;
            View borderView;

            public ShippingRateViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.shipping_charge_relativeLayout);
                borderView = itemView.findViewById(R.id.shipping_charge_border_view);
                titleText = itemView.findViewById(R.id.textview_shipping_charge_title);
                valueText = itemView.findViewById(R.id.textview_shipping_charge_value);
                checkIcon = itemView.findViewById(R.id.selected_paymentmode_imageview);
            }
        }
    }

}
