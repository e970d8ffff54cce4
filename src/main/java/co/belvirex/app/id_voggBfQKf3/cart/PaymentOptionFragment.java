/*
 * Shows the checkout payment options as a tappable list and sends the chosen option to its payment
 * flow. onCreateView reads the launch arguments, builds the list with loadPaymentOptions from a
 * JSON array kept in preferences, and binds it through the inner adapter, whose row clicks come
 * back to the fragment. A credit-card choice opens a dialog fragment that later receives the
 * billing address through setBillingAddress. A web choice starts a container activity with request
 * code 301, and onActivityResult turns its result into the completion page or a checkout reload.
 * The selected option and the buy-now flag are kept in fields so that these later steps reuse
 * them.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.binding.FragmentPaymentOptionsBinding;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import ecommerce.privaza.shopify.cart3.CheckoutLoader;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.CheckoutModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.PaymentOptionsModel;

public class PaymentOptionFragment extends BaseUpdateFragment {

    /**
     * Prefix joined to every crash-log breadcrumb this fragment writes.
     */
    private String logTag = "Chck-Sum";
    private AppActionListener listener;
    /**
     * Filled once in onCreateView. The adapter reads it by position, so list rows and click
     * positions index the same entries.
     */
    private ArrayList<PaymentOptionsModel> paymentOptions;
    private FragmentPaymentOptionsBinding binding;
    /**
     * Set on each row click and read again in onActivityResult when the web checkout returns
     * without an order id.
     */
    private PaymentOptionsModel selectedOption;
    /**
     * Stays 0.0 unless the arguments carry payment_amount, and is only passed to payment-mode
     * analytics.
     */
    private float paymentAmount;
    /**
     * Buy-now flag from the arguments, forwarded to each next step: the card dialog, the web
     * checkout intent and the completion page bundle.
     */
    private boolean fromBuyNow = false;
    private SDKUtility sdkUtility;
    private PAEventLogger eventLogger;
    /**
     * Kept after the card dialog is shown so that setBillingAddress can forward an address to it;
     * null until a card option is tapped.
     */
    private CreditCardPaymentFragment creditCardFragment;
    /**
     * Forwarded to the card dialog only when it is non-empty.
     */
    private String guestEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_payment_options_checkout, container, false);
        View view = binding.getRoot();
        // Fixed size tells the RecyclerView that adapter changes never change its own size, so it
        // can skip re-measuring itself.
        binding.recyclerView.setLayoutManager(new PALinearLayoutManager(activity));
        binding.recyclerView.setHasFixedSize(true);
        // The host activity must implement AppActionListener; otherwise this cast throws
        // ClassCastException and no view is created.
        listener = (AppActionListener) activity;
        sdkUtility = SDKUtility.getInstance(activity);
        eventLogger = PAEventLogger.getInstance(activity.getApplicationContext());
        // Since arguments may or may not be available...
        Bundle bundle = getArguments();
        // Each value is read only when its key is present, so missing keys keep the field defaults
        // of false, 0.0 and null.
        if (bundle != null) {
            if (bundle.containsKey(getString(R.string.tag_is_from_buy_now))) {
                fromBuyNow = bundle.getBoolean(getString(R.string.tag_is_from_buy_now));
            }
            if(bundle.containsKey("payment_amount")){
                paymentAmount = bundle.getFloat("payment_amount", 0.0f);
            }
            if (bundle.containsKey(getString(R.string.guest_email))) {
                guestEmail = bundle.getString(getString(R.string.guest_email));
            }
        }
        // Without a current checkout no adapter is set and the list stays empty. The click handler
        // also reads the checkout token, so it relies on this check.
        if (sdkUtility.getCheckoutNew() != null) {
            paymentOptions = loadPaymentOptions();
            PaymentOptionsAdapter moreListAdapter = new PaymentOptionsAdapter(new ItemClickListener() {
                @Override
                public void onClicked(View v, int position) {
                    // Offline taps only show a toast; nothing is selected or tracked.
                    if (dataManager.isConnected()) {
                        // Any exception thrown inside this block is caught and dropped, so a
                        // failure after tracking leaves the screen as it was.
                        try {
                            // The position is the one captured at bind time, so it indexes
                            // paymentOptions as it was when the adapter was built.
                            selectedOption = paymentOptions.get(position);
                            // Copies the buy-now flag into a shared static in the base library
                            // before tracking.
                            privaza.android.baselib.analytics.AppConfig.isConfigured = fromBuyNow;
                            sessionManager.trackPaymentOption(sdkUtility.getCheckoutNew().token, selectedOption);
                            CrashReporter.logToCrashlytics(logTag + "pay_now_button-setOnClickListener" + "-id-" + selectedOption.getId());
                            eventLogger.sendPaymentModeAnalytics(activity.getApplicationContext(), selectedOption, paymentAmount);
                            // Option ids are compared case-insensitively against string resources.
                            // An id that matches none of the branches is tracked and logged but
                            // opens nothing.
                            if (selectedOption.getId().equalsIgnoreCase(getString(R.string.credit_card))) {
                                // Each tap builds a new dialog and replaces the stored reference,
                                // so only the latest dialog receives billing addresses.
                                creditCardFragment = new CreditCardPaymentFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable(getString(R.string.tag_payment_model), selectedOption);
                                if(!TextUtils.isEmpty(guestEmail)) {
                                    bundle.putString(getString(R.string.guest_email), guestEmail);
                                }
                                bundle.putBoolean(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                                creditCardFragment.setArguments(bundle);
                                // Shown as a dialog on the activity's fragment manager, tagged
                                // with the new fragment's own tag, which is null until the
                                // fragment is added.
                                creditCardFragment.show(activity.getSupportFragmentManager(), creditCardFragment.getTag());

                            } else if (selectedOption.getId().equalsIgnoreCase(getString(R.string.others_web))) {
                                launchWebCheckout(selectedOption);
                            } else if (selectedOption.getId().equalsIgnoreCase(getString(R.string.android_pay))) {
                                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                                String activityName = intent.getComponent().getClassName();
                                if(activityName.contains("PreviewMainActivity")) {
                                    String androidPayError = getString(R.string.msg_android_pay_info);
                                }
                            }
                        } catch (Exception e) {
                        }

                    } else {
                        showCustomToast(getResources().getString(R.string.check_internet));
                    }
                }
            });
            binding.recyclerView.setAdapter(moreListAdapter);
        }
        // Screen tracking runs whether or not a checkout exists.
        sessionManager.trackScreen(getString(R.string.tag_analytics_payment_option), getActivity());
        return view;
    }

    /**
     * Opens the container activity on its checkout feature with request code 301, the code that
     * onActivityResult matches. The JSON in feature_details names the feature by the checkout
     * title resource and container id "1". The intent carries the chosen option, the buy-now flag,
     * an orderId of "0" and a payment amount of 0, not the paymentAmount field.
     */
    private void launchWebCheckout(PaymentOptionsModel paymentOptionsModel) {
        // Any exception while building or starting the intent is dropped, so the tap then has no
        // visible effect.
        try {
            CrashReporter.logToCrashlytics(logTag + "callWebCheckOut");
            JSONObject object = new JSONObject();
            object.put("feature_name", getString(R.string.title_checkout));
            object.put("container_id", "1");
            Intent intent = new Intent(activity, MainActivityContainer.class);
            intent.putExtra("feature_details", object.toString());
            intent.putExtra("payment_amount", 0);
            intent.putExtra(getString(R.string.tag_payment_model), paymentOptionsModel);
            // This "0" matches the value that onActivityResult treats as no order.
            intent.putExtra("orderId", "0");
            intent.putExtra(getString(R.string.tag_is_from_buy_now), fromBuyNow);
            // The result comes back to this fragment's onActivityResult because the fragment, not
            // the activity, starts the activity.
            startActivityForResult(intent, 301);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
        }
    }


    /**
     * Binds paymentOptions to rows of more_list_item. It holds no list of its own and reads the
     * fragment's field each time.
     */
    private class PaymentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ItemClickListener clickListener;

        PaymentOptionsAdapter(ItemClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // getItemViewType always returns 1, so this case always runs; any other type would
            // return a null holder.
            int type = viewType;
            View v = null;
            RecyclerView.ViewHolder vh = null;
            switch (type) {
                case 1:
                    // Inflated with a null parent, so the row does not take layout params from the
                    // RecyclerView.
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_list_item, null);
                    vh = new PaymentOptionViewHolder(v);
                    break;
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Each row shows the option name in the checkout section color and forwards clicks,
            // with the bound position, to the listener given in onCreateView. Exceptions during
            // binding are dropped, which leaves that row unfilled.
            if (holder.getItemViewType() == 1) {
                try {
                    PaymentOptionViewHolder itemHolder = (PaymentOptionViewHolder) holder;
                    PaymentOptionsModel paymentOption = paymentOptions.get(position);
                    itemHolder.nameText.setText(paymentOption.getName());
                    itemHolder.nameText.setTextColor(getResources().getColor(R.color.checkout_section_text_color));
                    itemHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onClicked(v, position);
                        }
                    });
                } catch (Exception e) {

                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            // A null list and an empty list both give 0 rows.
            return (paymentOptions != null && paymentOptions.size() > 0) ? paymentOptions.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they stay stable only while the list is unchanged.
            return position;
        }

        public class PaymentOptionViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            RelativeLayout container;

            public PaymentOptionViewHolder(View itemView) {
                super(itemView);

                // Both views come from more_list_item. The row container, not the text, receives
                // the click listener.
                nameText = (TextView) itemView.findViewById(R.id.more_list_item_TextView);
                container = (RelativeLayout) itemView.findViewById(R.id.more_list_item_RelativeLayout);
            }
        }
    }

    /**
     * Builds the visible options from the JSON array stored in prefs under tag_payment_options,
     * and returns an empty list when nothing is stored. An option is added when its status is
     * "active" in any case and its conditions pass. Any exception outside the conditions block,
     * such as a missing "id", "status" or "Label", ends the loop and returns the options gathered
     * so far.
     */
    private ArrayList<PaymentOptionsModel> loadPaymentOptions() {
        ArrayList<PaymentOptionsModel> payOptions = new ArrayList<>();
        try {
            String paymentOptions = prefs.getString(getString(R.string.tag_payment_options), "");
            if (TextUtils.isEmpty(paymentOptions)) return payOptions;
            JSONArray optionsArray = new JSONArray(paymentOptions);
            for (int i = 0; i < optionsArray.length(); i++) {
                JSONObject json_option = optionsArray.getJSONObject(i);
                String optionId = json_option.getString("id");
                String status = json_option.getString("status");
                String label = "";
                // Options that carry android_pay_key are kept only when the app's launch activity
                // class name contains PreviewMainActivity. The key becomes the option's label.
                if (json_option.has("android_pay_key")) {
                    label = json_option.getString("android_pay_key");
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                    String activityName = intent.getComponent().getClassName();
                    if(!activityName.contains("PreviewMainActivity")){
                        continue;
                    }
                }
                // Options whose id matches the apple_pay resource are never shown.
                if (optionId.equalsIgnoreCase(getString(R.string.apple_pay))) continue;
                boolean isValidConditionForShowing = true;
                // Each entry of conditions must pass, and an entry passes when its customer part
                // or its order part does. An absent, null or empty conditions array leaves the
                // option shown.
                if (!json_option.isNull("conditions")) {
                    // conditions that cannot be evaluated leave the option shown
                    try {
                        JSONArray conditionArray = json_option.getJSONArray("conditions");
                        if (conditionArray.length() > 0) {
                            // One flag per condition, all starting false, so a condition with
                            // neither part set counts as failed.
                            ArrayList<Boolean> conditionResults  = new ArrayList<>(Arrays.asList(new Boolean[conditionArray.length()]));
                            Collections.fill(conditionResults, false);
                            for (int j = 0; j < conditionArray.length(); j++) {
                                JSONObject condition = conditionArray.getJSONObject(j);
                                boolean custConditionSatisfied = false, orderCondtitionSatisfied = false;
                                // The customer part passes when any comma-separated tag in it
                                // appears among the signed-in customer's tags. The split drops
                                // spaces around commas, and matching is case-sensitive. Example:
                                // "vip , wholesale" gives [vip, wholesale] and passes for a
                                // customer tagged wholesale. No customer, null tags or an empty
                                // tag list fail this part.
                                if(!condition.isNull("customer")) {
                                    if (SDKUtility.getCustomer() != null) {
                                        JSONObject customer = condition.getJSONObject("customer");
                                        if (!customer.isNull("tags")) {
                                            String tagsFromCondition = customer.getString("tags");
                                            List<String> tags = Arrays.asList(tagsFromCondition.split("\\s*,\\s*"));
                                            List<String> customerTags = SDKUtility.getCustomer().tags;

                                            boolean isContains = false;
                                            if(customerTags != null && customerTags.size() > 0) {
                                                for (int k = 0; k < tags.size(); k++) {
                                                    String conditionTag = tags.get(k);
                                                    if (customerTags.contains(conditionTag)) {
                                                        isContains = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (isContains) {
                                                custConditionSatisfied = true;
                                            }
                                        }
                                    }
                                }
                                // The order part compares the cart with the rule's value, reading
                                // lt, gt, lte and gte as the cart measured against the value.
                                // Example: item {condition "lt", value 3} with 2 line items gives
                                // 3 > 2, so it passes.
                                if(!condition.isNull("order") && sdkUtility.getCheckoutNew()!=null){
                                    CheckoutModel cartDetails = sdkUtility.getCheckoutNew();
                                    JSONObject order = condition.getJSONObject("order");
                                    if(!order.isNull("item") && !order.getJSONObject("item").isNull("condition") && !order.getJSONObject("item").isNull("value")){
                                        JSONObject itemCondition = order.getJSONObject("item");

                                        // The value may be a JSON integer or a numeric string.
                                        // Other types count as 0, and a non-numeric string throws
                                        // into the catch below.
                                        Object object = itemCondition.get("value");
                                        int itemCount = 0;
                                        if(object instanceof Integer){
                                            itemCount = ((Integer)object).intValue();
                                        }else if(object instanceof String){
                                            itemCount = Integer.parseInt((String)object);
                                        }

                                        // A condition name not listed here leaves the item rule
                                        // unsatisfied.
                                        switch (itemCondition.getString("condition")){
                                            case "eq":
                                                orderCondtitionSatisfied = (itemCount == cartDetails.lineItems
                                                .size())?true:false;
                                                break;
                                            case "lt":
                                                orderCondtitionSatisfied = (itemCount > cartDetails.lineItems
                                                .size())?true:false;
                                                break;
                                            case "gt":
                                                orderCondtitionSatisfied = (itemCount < cartDetails.lineItems
                                                .size())?true:false;
                                                break;
                                            case "lte":
                                                orderCondtitionSatisfied = (itemCount >= cartDetails.lineItems
                                                .size())?true:false;
                                                break;
                                            case "gte":
                                                orderCondtitionSatisfied = (itemCount <= cartDetails.lineItems
                                                .size())?true:false;
                                                break;

                                        }
                                    }
                                    // The amount rule is checked only when the item rule did not
                                    // pass, so either rule passing satisfies the order part.
                                    // Example: {condition "gte", value "50"} with a checkout total
                                    // of "72.5" gives 50 <= 72.5, so it passes.
                                    if(!order.isNull("amount") && !orderCondtitionSatisfied){
                                        JSONObject amount = order.getJSONObject("amount");
                                        if(!amount.isNull("condition") && !amount.isNull("value")){
                                            Object object = amount.get("value");
                                            // The checkout total is a string parsed as a double; a
                                            // non-numeric total throws into the catch below.
                                            double amountCount = Double.parseDouble(cartDetails.total);
                                            double itemCondi = 0.0;
                                            // The amount may be any JSON number, integral or
                                            // fractional, or a numeric string. Other types leave
                                            // the threshold at 0.0.
                                            if(object instanceof Number){
                                                itemCondi = ((Number)object).doubleValue();
                                            }else if(object instanceof String){
                                                itemCondi = Double.parseDouble((String)object);
                                            }

                                            switch (amount.getString("condition")){
                                                case "eq":
                                                    // eq compares the two doubles exactly, with no
                                                    // tolerance.
                                                    orderCondtitionSatisfied = (itemCondi == amountCount)?true:false;
                                                    break;
                                                case "lt":
                                                    orderCondtitionSatisfied = (itemCondi > amountCount)?true:false;
                                                    break;
                                                case "gt":
                                                    orderCondtitionSatisfied = (itemCondi < amountCount)?true:false;
                                                    break;
                                                case "lte":
                                                    orderCondtitionSatisfied = (itemCondi >= amountCount)?true:false;
                                                    break;
                                                case "gte":
                                                    orderCondtitionSatisfied = (itemCondi <= amountCount)?true:false;
                                                    break;
                                            }
                                        }
                                    }
                                }

                                // Either part passing marks this condition as met.
                                if(custConditionSatisfied || orderCondtitionSatisfied){
                                    conditionResults.set(j, true);
                                }
                            }
                            // A single unmet condition hides the option.
                            for(int j=0;j<conditionResults.size();j++){
                                if(!conditionResults.get(j)){
                                    isValidConditionForShowing = false;
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Options are added in array order. A missing "Label" throws here and ends the
                // whole loop.
                if (status.equalsIgnoreCase("active") && isValidConditionForShowing) {
                    PaymentOptionsModel option = new PaymentOptionsModel();
                    option.setName(json_option.getString("Label"));
                    option.setId(optionId);
                    option.setLabel(label);
                    payOptions.add(option);
                }
            }
        } catch (Exception e) {
        }
        return payOptions;
    }

    /**
     * Handles only request 301 from launchWebCheckout, and only while online; a null result intent
     * does nothing. A returned orderId other than empty or "0" goes straight to the completion
     * page with the returned option and order id. Otherwise the checkout is reloaded first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashReporter.logToCrashlytics(logTag + "onActivityResult");
        if (requestCode == 301) {
            if (dataManager.isConnected()) {
                String orderId = "";
                if (data != null) {
                    if (data.hasExtra("orderId")) {
                        orderId = data.getStringExtra("orderId");
                    }
                    // "0" is the value launchWebCheckout sends, so it counts as no order.
                    if (!TextUtils.isEmpty(orderId) && !orderId.equals("0")) {
                        Bundle bundle = new Bundle();
                        if (data.hasExtra(getString(R.string.tag_payment_model))) {
                            PaymentOptionsModel paymentModel = data.getExtras().getParcelable(getString(R.string.tag_payment_model));
                            bundle.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                        }
                        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                        bundle.putString("orderId", data.getStringExtra("orderId"));
                        listener.onActionWithExtras("checkout_complete_page", bundle);
                    } else {
                        // The progress bar stays visible until the loader calls back.
                        binding.progressBar.setVisibility(View.VISIBLE);
                        // Both callbacks do the same work. They hide the progress bar, open the
                        // completion page with the last selected option when the result carries a
                        // url extra, and then refresh the toolbar, so a failed reload still
                        // continues the flow.
                        CheckoutLoader checkoutLoader = new CheckoutLoader(-1, null, activity.getApplicationContext(), null, false, "", new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                binding.progressBar.setVisibility(View.GONE);
                                if (data != null) {
                                    if (data.hasExtra("url")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable(getString(R.string.tag_payment_model), selectedOption);
                                        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                                        listener.onActionWithExtras("checkout_complete_page", bundle);
                                    }
                                }
                                if (listener != null) {
                                    listener.setupToolbar();
                                }
                            }

                            @Override
                            public void onTaskFailed(Object result) {
                                binding.progressBar.setVisibility(View.GONE);
                                if (data != null) {
                                    if (data.hasExtra("url")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable(getString(R.string.tag_payment_model), selectedOption);
                                        bundle.putBoolean(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                                        listener.onActionWithExtras("checkout_complete_page", bundle);
                                    }
                                }
                                if (listener != null) {
                                    listener.setupToolbar();
                                }

                            }
                        });

                        checkoutLoader.load();
                    }

                }

            }

        }
    }

    /**
     * Forwards the address to the card dialog opened by the last card tap; before any such tap it
     * does nothing.
     */
    public void setBillingAddress(AddressModel billingAddress) {
        if(creditCardFragment!=null){
            creditCardFragment.setBillingAddress(billingAddress);
        }
    }
}
