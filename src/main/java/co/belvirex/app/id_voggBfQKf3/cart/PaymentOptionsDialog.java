/*
 * Shows the stored payment options in a bottom sheet and turns a tap on one of them into the
 * matching checkout flow. onCreateView copies the launch arguments into fields, fetches the option
 * list from the shared data manager and hands it to the inner adapter. The adapter's click handler
 * starts web checkout, sends the user to login first, or opens the single-page checkout. Results
 * come back through onActivityResult under request codes 201 (login), 300 (single-page checkout)
 * and 301 (web checkout container). The fields read at creation are reused to build each follow-up
 * intent, and selectedPaymentOption carries the tapped option across the login round trip.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MyApplication;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckoutActivity;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ecommerce.privaza.shopify.cart3.CheckoutTask2;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.network.ConnectivityChecker;

public class PaymentOptionsDialog extends BottomSheetDialogFragment {
    /**
     * Launch arguments are copied from getArguments(). Each stays null when its key is absent, and
     * the click and result handlers forward them only when they are non-null and non-empty.
     */
    private ArrayList<IntegrationsModel> integrations;
    private ConnectivityChecker connectivity;
    /**
     * Set by casting the host activity in onCreateView, so a host that does not implement
     * CartCallbacks makes that cast throw ClassCastException.
     */
    private CartCallbacks callback;
    private HashMap<String, String> orderAttributes;
    /**
     * True when the sheet was opened from a buy-now flow. It decides whether follow-up screens are
     * started by the host activity or by this fragment, and it enables the initiated-checkout log.
     */
    private boolean isFromBuyNow;
    /**
     * Order total from the payment_amount float argument. It stays 0 when the argument is absent
     * and is forwarded to each checkout screen.
     */
    float paymentAmount = 0;
    private String sourceScreen;
    /**
     * The option tapped last, kept so that a login result under request 201 can resume web
     * checkout with it.
     */
    private PaymentOptionsModel selectedPaymentOption;
    private HashMap<String, String> hooks;
    private PlobalFunctions dataManager;
    private FragmentActivity activity;
    /**
     * Raw login-state string from the arguments, passed unchanged to the single-page checkout.
     */
    private String loggedInState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_options_dialog, container, false);

        // Must be set before the adapter or the result handlers run, since they use it to build
        // intents and load images.
        activity = getActivity();
        callback = (CartCallbacks) activity;

        final Dialog dialog = getDialog();

        // Relies on the fragment being shown as a dialog, because getDialog() returns null
        // otherwise.
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

        // The expansion is applied in the show listener, once the dialog is on screen. State 3 is
        // BottomSheetBehavior's expanded state, so the sheet opens at full height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                BottomSheetDialog d = (BottomSheetDialog) dialog;

                View bottomSheet = d
                        .findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(3);
            }
        });

        // Every argument is optional, and a missing key leaves the field at its default (null,
        // false or 0).
        final Bundle extras = getArguments();
        if (extras != null) {

            if (extras.containsKey("source_screen"))
                sourceScreen = extras.getString("source_screen");
            if (extras.containsKey(getString(R.string.is_user_loged_in)))
                loggedInState = extras.getString(getString(R.string.is_user_loged_in));

            String tagPaymentAmount = "payment_amount";
            if (extras.containsKey(tagPaymentAmount)) {
                paymentAmount = extras.getFloat(tagPaymentAmount);
            }

            if (extras.containsKey(getString(R.string.is_user_loged_in)))
                loggedInState = extras.getString(getString(R.string.is_user_loged_in));

            if (extras.containsKey(getString(R.string.tag_is_from_buy_now)))
                isFromBuyNow = extras.getBoolean(getString(R.string.tag_is_from_buy_now));

            if (extras.containsKey("order_attributes"))
                orderAttributes = (HashMap<String, String>) extras.getSerializable("order_attributes");

            if (extras.containsKey("hooks"))
                hooks = (HashMap<String, String>) extras.getSerializable("hooks");

            if (extras.containsKey(getString(R.string.integrations))) {
                integrations = (ArrayList<IntegrationsModel>) extras.getSerializable(getString(R.string.integrations));
            }
        }

        // Both helpers are obtained as shared instances tied to the application context rather
        // than to this fragment.
        connectivity = ConnectivityChecker.getInstance(activity.getApplicationContext());
        dataManager = PlobalFunctions.getInstance(activity.getApplicationContext());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.payment_options_item_recyclerview);
        // If fetching the options throws or returns an empty list, no adapter is attached and the
        // sheet shows no rows.
        try {
            ArrayList<PaymentOptionsModel> paymentOptions = dataManager.getPaymentOptions();
            if (paymentOptions.size() > 0) {

                PALinearLayoutManager recyclerLayoutManager = new PALinearLayoutManager(activity);
                recyclerView.setLayoutManager(recyclerLayoutManager);
                recyclerView.setHasFixedSize(true);

                // The adapter stores a reference to this list, not a copy.
                PaymentOptionsAdapter adapter = new PaymentOptionsAdapter(paymentOptions);
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
        }

        dataManager.trackScreen(getString(R.string.tag_analytics_payment_option), getActivity());
        return view;
    }

    /**
     * Binds PaymentOptionsModel entries to a single row layout. Every row uses view type 1, so
     * onCreateViewHolder only handles that case, and getItemId simply returns the position.
     */
    public class PaymentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<PaymentOptionsModel> items;

        /**
         * Holds the title and image views of one row so that binding does not repeat the lookups.
         */
        public class PaymentOptionViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            ImageView imageView;

            public PaymentOptionViewHolder(View v) {
                super(v);

                titleView = (TextView) v.findViewById(R.id.payment_list_item_TextView);
                imageView = (ImageView) v.findViewById(R.id.payment_option_list_item_image);
            }

        }

        public PaymentOptionsAdapter(ArrayList<PaymentOptionsModel> items) {
            this.items = items;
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
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView draws nothing instead of failing.
            if (items != null && items.size() > 0)
                return items.size();
            else
                return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {

                case 1:
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.payment_option_list_item, null);
                    return new PaymentOptionViewHolder(itemView);

            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            switch (holder.getItemViewType()) {

                case 1:

                    // Any failure while binding is swallowed, which can leave the row partly bound
                    // and without a click listener.
                    try {
                        PaymentOptionViewHolder itemHolder = (PaymentOptionViewHolder) holder;
                        final PaymentOptionsModel model = items.get(position);
                        itemHolder.titleView.setText(model.getName());

                        // Image loading is skipped when the option has no URL.
                        if (model.getImage_url() != null)
                            StoreHelper.instance.loadProductImage(activity, itemHolder.imageView, model.getImage_url());

                        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When offline, a tap only shows a toast; nothing is recorded or
                                // started.
                                if (connectivity.isOnline()) {
                                    try {
                                        // Recorded before branching so that a later login result
                                        // under 201 can resume with this option.
                                        selectedPaymentOption = model;
                                        trackPaymentMode(model);
                                        // An option whose id is shop_pay (in any case) leads to
                                        // web checkout or login; every other id leads to
                                        // single-page checkout.
                                        if (model.getId().equalsIgnoreCase("shop_pay")) {
                                            Utility utility = Utility.getInstance(activity);
                                            String customerAccount = (AppConfig.clientInfo.getCustomer_account());
                                            // isGuest is true only when the client's
                                            // customer-account setting equals the optional string
                                            // resource. It is sent to the login screen both as the
                                            // guest flag and as the shop-pay checkout flag.
                                            boolean isGuest = (!TextUtils.isEmpty(customerAccount) && customerAccount.equals(getString(R.string.optional)));
                                            // Web checkout starts directly when a logged-in
                                            // customer exists, or when customer accounts are
                                            // disabled. A null customerAccount counts as not
                                            // disabled.
                                            if ((utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) || (getString(R.string.disabled).equals(customerAccount))) {
                                                startWebCheckout(model);
                                            } else {
                                                // The login screen is opened only when checkOtpLogin
                                                // returns false; otherwise this branch starts
                                                // nothing itself.
                                                if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                                                    Intent intent = new Intent(activity, LoginActivity.class);
                                                    intent.putExtra("isFromPlaceOrder", true);
                                                    intent.putExtra("payment_amount", paymentAmount);
                                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                                                    intent.putExtra("is_guest_login", isGuest);
                                                    intent.putExtra(getString(R.string.tag_is_shop_pay_checkout), isGuest);
                                                    // In buy-now mode the host activity starts login, so
                                                    // the result reaches the activity's
                                                    // onActivityResult, not this fragment's. In cart
                                                    // mode, request 201 comes back here and resumes web
                                                    // checkout.
                                                    if (isFromBuyNow) {
                                                        activity.startActivityForResult(intent, 201);
                                                    } else {
                                                        startActivityForResult(intent, 201);
                                                    }
                                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                }
                                            }
                                        } else {
                                            // Single-page checkout receives the amount, the chosen
                                            // model and whichever optional arguments were
                                            // supplied.
                                            Intent intent = new Intent(activity, SinglePageCheckoutActivity.class);
                                            intent.putExtra("payment_amount", paymentAmount);
                                            intent.putExtra("payment_option_selected", model);
                                            // Hooks are forwarded only when they contain the
                                            // setCheckoutBehaviourWithAddress key; any other hook
                                            // map is left out.
                                            if (hooks != null && hooks.containsKey("setCheckoutBehaviourWithAddress")) {
                                                intent.putExtra("hooks", hooks);
                                            }
                                            if (integrations != null && integrations.size() > 0)
                                                intent.putExtra(getString(R.string.integrations), integrations);
                                            if (orderAttributes != null && orderAttributes.size() != 0)
                                                intent.putExtra("order_attributes", orderAttributes);
                                            intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                                            intent.putExtra(getString(R.string.is_user_loged_in), loggedInState);
                                            // Started from the fragment, so result 300 arrives in
                                            // this class's onActivityResult.
                                            startActivityForResult(intent, 300);

                                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                            // The sheet is hidden right after launching for
                                            // result 300 and dismissed when that result arrives.
                                            getDialog().hide();
                                        }
                                        // Runs after either branch. Example: a paymentAmount of
                                        // 19.6 is logged as 20, together with the quantity of the
                                        // pending cart item.
                                        if (isFromBuyNow) {
                                            ShoppingCartItem shoppingCartItem = AppSession.getInstance(activity).getPendingCartItem();
                                            dataManager.logInitiatedCheckout(activity, Math.round(paymentAmount), shoppingCartItem.getQuantity(), 1);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any failure while starting a checkout closes the sheet.
                                        getDialog().dismiss();
                                    }
                                } else {
                                    // getOwner() reaches the enclosing dialog fragment to resolve
                                    // the message text.
                                    showToast(getOwner().getResources().getString(R.string.check_internet));
                                }
                            }

                        });
                    } catch (Exception ex) {
                    }

                    break;

            }
        }

        private void showToast(String message) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT)
                    .show();
        }

        /**
         * Returns the enclosing fragment instance so the adapter can use that fragment's
         * resources.
         */
        final PaymentOptionsDialog getOwner() {
            return PaymentOptionsDialog.this;
        }
    }

    /**
     * Apart from dismissing the sheet for request 300, a null result intent is ignored for every
     * request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            try {
                switch (requestCode) {

                    // Login result: web checkout resumes only when the login extra equals 10 and
                    // an option was tapped earlier. Any other value leaves the sheet open.
                    case 201:
                        if (data != null) {
                            int aCase = data.getIntExtra("login", 0);
                            if (aCase == 10) {
                                if (selectedPaymentOption != null) {
                                    startWebCheckout(selectedPaymentOption);
                                }
                            }
                        }
                        break;
                    // A checkout-failure extra is passed to the host through CartCallbacks with an
                    // empty value. The sheet is closed after the switch, outside the null check.
                    case 300:
                        if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                            callback.onValueChanged(getString(R.string.tag_checkout_failure), "");
                        }
                        break;

                    // Result from the web-checkout container. An orderId extra opens the one-page
                    // checkout in webview mode, and the sheet is closed whether or not an order id
                    // came back.
                    case 301:
                        if (data != null) {
                            if (data.hasExtra("orderId")) {
                                Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
                                intent.putExtra("payment_amount", paymentAmount);
                                if (integrations != null && integrations.size() > 0)
                                    intent.putExtra(getString(R.string.integrations), integrations);
                                if (orderAttributes != null && orderAttributes.size() != 0)
                                    intent.putExtra("order_attributes", orderAttributes);
                                // The payment model, order id and buy-now flag go into a nested
                                // Bundle under EXTRA, while the amount, integrations and
                                // attributes are top-level extras.
                                Bundle extras = new Bundle();
                                if (data.hasExtra(getString(R.string.tag_payment_model))) {
                                    PaymentOptionsModel paymentModel = data.getParcelableExtra(getString(R.string.tag_payment_model));
                                    extras.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                                } else {
                                    PaymentOptionsModel paymentModel = new PaymentOptionsModel();
                                    paymentModel.setName("Other");
                                    paymentModel.setId("other");
                                    extras.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                                }
                                extras.putString("orderId", data.getStringExtra("orderId"));
                                extras.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                                intent.putExtra(getString(R.string.type), "checkout_type_webview");
                                intent.putExtra("EXTRA", extras);
                                startActivity(intent);
                            }
                            getDialog().dismiss();
                        }
                        break;
                }

            } catch (Exception e) {
            }
        }
        if (requestCode == 300) {
            getDialog().dismiss();
        }

    }

    /**
     * Creates a checkout through CheckoutTask2 from the stored integrations and order attributes.
     * On success it opens the container activity on the checkout feature under request 301. A
     * failure callback or a thrown exception changes nothing on screen and shows nothing to the
     * user.
     */
    private void startWebCheckout(final PaymentOptionsModel model) {
        try {
            CrashReporter.logToCrashlytics("callWebCheckOut");
            final CheckoutTask2 mCheckoutTask = new CheckoutTask2(-1, null, activity.getApplicationContext(), integrations, orderAttributes, "", new TaskCallback() {
                @Override
                public void onTaskCompleted(Object response) {
                    try {
                        // feature_details is a JSON string that names the checkout feature with
                        // container id 1. Here the amount is an int 0 and the order id is the
                        // string "0".
                        JSONObject payload = new JSONObject();
                        payload.put("feature_name", getString(R.string.title_checkout));
                        payload.put("container_id", "1");
                        Intent intent = new Intent(activity, MainActivityContainer.class);
                        intent.putExtra("feature_details", payload.toString());
                        intent.putExtra("payment_amount", 0);
                        intent.putExtra(getString(R.string.tag_payment_model), model);
                        intent.putExtra("orderId", "0");
                        intent.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                        // Same routing as for login: in buy-now mode result 301 goes to the host
                        // activity, otherwise it comes back to this fragment.
                        if (isFromBuyNow) {
                            activity.startActivityForResult(intent, 301);
                        } else {
                            startActivityForResult(intent, 301);
                        }
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onTaskFailed(Object errorMsg) {

                }
            });

            mCheckoutTask.createCheckout();
        } catch (Exception e) {
        }
    }

    /**
     * Builds an ordered payload of TYPE, value and currency and sends it as the Payment Mode
     * event. Currency.getInstance throws for a null or unknown code; that is caught and the event
     * is dropped. String.valueOf on a Currency gives its ISO code, for example USD.
     */
    public void trackPaymentMode(PaymentOptionsModel model) {
        try {
            LinkedHashMap payload = new LinkedHashMap();

            payload.put("TYPE", model.getName());
            payload.put("value", paymentAmount);

            Currency currency = Currency.getInstance(AppConfig.clientInfo.getCurrency());

            payload.put("currency", String.valueOf(currency));
            dataManager.trackEvent("Payment Mode", payload);
        } catch (Exception e) {
        }
    }
}
