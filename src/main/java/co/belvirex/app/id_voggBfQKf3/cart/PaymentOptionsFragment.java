/*
 * Reads payment options cached as a JSON string in preferences, filters them and lists them in a
 * bottom sheet; tapping one opens single-page checkout and closes the sheet. onCreateView copies
 * the launch arguments into fields and prepares the list. It fills paymentOptions through
 * loadPaymentOptions before attaching the inner adapter, which reads that field directly.
 * activity, prefs, dataManager and showToast are inherited from BaseBottomSheetFragment.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.SinglePageCheckoutActivity;
import co.belvirex.app.id_voggBfQKf3.binding.PaymentOptionsBinding;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;

public class PaymentOptionsFragment extends BaseBottomSheetFragment {
    private ArrayList<PaymentOptionsModel> paymentOptions;
    private String checkSum = "Chck-Sum";
    private ProgressDialog progressDialog;
    /**
     * Order total from the payment_amount argument; it stays 0 when absent and is passed on to
     * checkout.
     */
    float paymentAmount = 0;
    private HashMap<String, String> hooks;
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Stays the empty string when the login-state argument is absent, and is forwarded to checkout
     * as it is.
     */
    private String userLoggedInState = "";
    private AppActionListener host;
    private PaymentOptionsBinding binding;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_payment_options_dialog, container, false);

        final Bundle extras = getArguments();
        if (extras != null) {

            String tagPaymentAmount = "payment_amount";
            if (extras.containsKey(tagPaymentAmount)) {
                paymentAmount = extras.getFloat(tagPaymentAmount, 0);
            }

            if (extras.containsKey("hooks"))
                hooks = (HashMap<String, String>) extras.getSerializable("hooks");

            if (extras.containsKey(getString(R.string.integrations))) {
                integrations = (ArrayList<IntegrationsModel>) extras.getSerializable(getString(R.string.integrations));
            }

            if (extras.containsKey(getString(R.string.is_user_loged_in))) {
                userLoggedInState = extras.getString(getString(R.string.is_user_loged_in));
            }
        }

        binding.paymentOptionsItemRecyclerview.setLayoutManager(new PALinearLayoutManager(activity));
        binding.paymentOptionsItemRecyclerview.setHasFixedSize(true);

        // The host activity must implement AppActionListener, otherwise this cast throws.
        host = (AppActionListener) activity;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // Loaded before the adapter is attached. The adapter has no list of its own and reads this
        // field for every count and bind.
        paymentOptions = loadPaymentOptions();
        PaymentOptionsFragmentAdapter paymentOptionsAdapter = new PaymentOptionsFragmentAdapter();
        binding.paymentOptionsItemRecyclerview.setAdapter(paymentOptionsAdapter);

        return binding.getRoot();
    }

    /**
     * Parses the cached array entry by entry. Each entry needs string id and status fields, and
     * its name is taken from Label. Any exception stops parsing and returns the options gathered
     * so far. Example:
     * [{"id":"cod","status":"Active","Label":"Cash"},{"id":"x","status":"off","Label":"Y"}] yields
     * a single option named Cash.
     */
    private ArrayList<PaymentOptionsModel> loadPaymentOptions() {
        ArrayList<PaymentOptionsModel> paymentOptions = new ArrayList<>();

        try {
            // A missing or empty preference yields an empty list, so the sheet shows no rows.
            String storedOptions = prefs.getString(getString(R.string.tag_payment_options), "");
            if (!TextUtils.isEmpty(storedOptions)) {
                JSONArray jArr = new JSONArray(storedOptions);
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jsonObject = jArr.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String status = jsonObject.getString("status");
                    String android_pay_key = "";
                    // An entry carrying android_pay_key is kept only when the class name of the
                    // app's launch activity contains PreviewMainActivity; otherwise it is skipped.
                    if (jsonObject.has("android_pay_key")) {
                        android_pay_key = jsonObject.getString("android_pay_key");
                        PackageManager pm = activity.getPackageManager();
                        String pkgName = pm.getLaunchIntentForPackage(activity.getPackageName()).
                                getComponent().getClassName();
                        if (!pkgName.contains("PreviewMainActivity"))
                            continue;
                    }
                    // The id matching the apple_pay string resource is always dropped, whatever
                    // its status.
                    if (id.equalsIgnoreCase(getString(R.string.apple_pay)))
                        continue;

                    // Only a status of active (in any case) is added; the android_pay_key value,
                    // or an empty string, becomes the model's label.
                    if (status.equalsIgnoreCase("active")) {
                        PaymentOptionsModel paymentModel = new PaymentOptionsModel();
                        paymentModel.setName(jsonObject.getString("Label"));
                        paymentModel.setId(id);
                        paymentModel.setLabel(android_pay_key);
                        paymentOptions.add(paymentModel);
                    }
                }
            }
        } catch (Exception e) {
        }

        return paymentOptions;
    }

    /**
     * Reads the outer paymentOptions field rather than holding its own list. Every row uses view
     * type 1, and the position is used as the item id.
     */
    private class PaymentOptionsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public PaymentOptionsFragmentAdapter() {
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
            if (paymentOptions != null && paymentOptions.size() > 0)
                return paymentOptions.size();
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

                    try {
                        PaymentOptionViewHolder itemHolder = (PaymentOptionViewHolder) holder;
                        final PaymentOptionsModel model = paymentOptions.get(position);
                        itemHolder.titleView.setText(model.getName());

                        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When offline, a tap only shows a toast.
                                if (dataManager.isOnline()) {
                                    try {
                                        // The credit_card flag is true when the option id matches
                                        // credit_card, ignoring case.
                                        boolean isCreditCard = model.getId().equalsIgnoreCase("credit_card");
                                        Intent intent = new Intent(activity, SinglePageCheckoutActivity.class);
                                        intent.putExtra("payment_amount", paymentAmount);
                                        // Hooks are forwarded only when the map contains a key
                                        // named hooks.
                                        if (hooks != null && hooks.containsKey("hooks")) {
                                            intent.putExtra("hooks", hooks);
                                        }

                                        if (integrations != null && integrations.size() > 0)
                                            intent.putExtra(getString(R.string.integrations), integrations);
                                        intent.putExtra("credit_card", isCreditCard);
                                        intent.putExtra(getString(R.string.is_user_loged_in), userLoggedInState);
                                        intent.putExtra("payment_option_selected", model);
                                        // Started without a request code, so no result comes back
                                        // here; the sheet is closed right after launch.
                                        startActivity(intent);
                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        getDialog().dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToast(getResources().getString(R.string.check_internet));
                                }
                            }

                        });
                    } catch (Exception ex) {
                    }

                    break;

            }
        }

        /**
         * Looks up both row views, although this adapter only sets the title.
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

    }

}
