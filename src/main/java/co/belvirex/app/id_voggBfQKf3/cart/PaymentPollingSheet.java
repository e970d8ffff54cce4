/*
 * Non-cancelable bottom sheet that shows the outcome of a payment. onCreateView reads the order
 * status, order id and redirect URL from the arguments and hands them to an inner two-row adapter.
 * The first row holds the result banner, message and buttons; the second holds an integrations
 * layout that nothing binds. On success the row shows a thank-you message and, for a logged-in
 * customer, a track-order button that routes to the my-orders screen chosen from stored layout
 * ids. On failure it offers a retry button that opens the redirect URL in a container activity.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.TrackOrderActivity;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import org.json.JSONObject;

import privaza.android.baselib.customView.PALinearLayoutManager;

public class PaymentPollingSheet extends BottomSheetDialogFragment {
    private View rootView;
    private FragmentActivity hostActivity;
    private SharedPreferences prefs;
    /**
     * Stays false when the argument is absent, so a sheet opened without order_status shows the
     * failure row.
     */
    boolean orderSuccess;
    String orderId;
    String redirectUrl;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps cannot close the sheet, so the header row's buttons are
        // how it closes.
        setCancelable(false);

        rootView = inflater.inflate(R.layout.fragment_paymentpolling, container, false);
        hostActivity = getActivity();
        // Preferences file named after the package; openMyOrders reads the my-orders layout ids
        // from it.
        prefs = hostActivity.getSharedPreferences(hostActivity.getPackageName(), 0);
        Bundle bundle = getArguments();
        // Each key is optional; a missing key leaves orderSuccess false and orderId or redirectUrl
        // null.
        if (bundle != null) {
            if(bundle.containsKey("order_status")) {
                orderSuccess = bundle.getBoolean("order_status");
            }
            if(bundle.containsKey("order_id")) {
                orderId = bundle.getString("order_id");
            }
            if(bundle.containsKey("url")) {
                redirectUrl = bundle.getString("url");
            }
        }
        RecyclerView mRecyclerview = (RecyclerView) rootView.findViewById(R.id.thank_recyclerview);
        PALinearLayoutManager layoutManager = new PALinearLayoutManager(hostActivity);
        mRecyclerview.setLayoutManager(layoutManager);
        // The adapter keeps its own fields, set from these values at creation, so reassigning the
        // sheet's fields later does not change it.
        PaymentPollingAdapter adapter = new PaymentPollingAdapter(orderSuccess, orderId, redirectUrl);
        mRecyclerview.setAdapter(adapter);
        mRecyclerview.setHasFixedSize(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    private class PaymentPollingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private boolean isSuccess;
        private String orderId;
        private String redirectUrl;

        public PaymentPollingAdapter(boolean isPaymentSuccessOrder, String orderId, String redirectUrl) {
            this.isSuccess = isPaymentSuccessOrder;
            this.orderId = orderId;
            this.redirectUrl = redirectUrl;
        }

        @Override
        public int getItemViewType(int position) {
            // The position is mapped to a view type: position 0 gives 1 (the header) and position
            // 1 gives 2 (the integrations row), through mapViewType.
            return mapViewType(position);
        }

        @Override
        public int getItemCount() {
            // Always two rows: the header and the integrations row.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View v;
            // mapViewType produces only types 1 and 2, so for the two positions in use the null
            // holder is not returned.
            switch (viewType) {
                case 1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.complete_checkout_header, null);
                    vh = new ThankYouHolder(v);
                    break;
                case 2:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.complete_checkout_integrations, null);
                    vh = new CheckoutIntegrationsHolder(v);
                    break;
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Only the header type is bound; the integrations row keeps its inflated layout as is.
            switch (holder.getItemViewType()) {
                case 1: {
                    final ThankYouHolder thankYouHolder = (ThankYouHolder) holder;
                    // This listener is replaced by the one set after the branches, which does the
                    // same dismiss.
                    thankYouHolder.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(PaymentPollingSheet.this.getDialog() != null && PaymentPollingSheet.this.getDialog().isShowing()) {
                                PaymentPollingSheet.this.getDialog().dismiss();
                            }
                        }
                    });
                    if(this.isSuccess) {
                        thankYouHolder.orderPlacedText.setText(getString(R.string.title_thank_you));
                        String successMessage = getString(R.string.payment_success);
                        // With an order id such as "1001", the message becomes the success text, a
                        // newline, then the order-number string formatted with "1001"; an empty or
                        // null id leaves only the success text.
                        if(!TextUtils.isEmpty(orderId)) {
                            successMessage += "\n";
                            successMessage += String.format(getString(R.string.myorders_tab_order_no), orderId);
                        }

                        // Track order button only for a logged-in customer
                        if (Utility.getInstance(hostActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            thankYouHolder.trackOrderButton.setVisibility(View.VISIBLE);
                        } else {
                            thankYouHolder.trackOrderButton.setVisibility(View.GONE);
                        }

                        // Replaces the OK button's layout params with wrap-content size and a top
                        // margin of 50 pixels.
                        LinearLayout.LayoutParams okbuttonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        okbuttonParam.setMargins(0, 50, 0, 0);
                        thankYouHolder.okButton.setLayoutParams(okbuttonParam);

                        thankYouHolder.orderNumberText.setText(successMessage);
                        thankYouHolder.okButton.setVisibility(View.VISIBLE);

                        thankYouHolder.bannerImage.setImageResource(R.drawable.thankyou_image);
                        thankYouHolder.orderNumberText.setVisibility(View.VISIBLE);

                        // Wired regardless of visibility; when the button is gone it cannot be
                        // tapped.
                        thankYouHolder.trackOrderButton.setOnClickListener(v -> openMyOrders(v));
                    } else {
                        thankYouHolder.orderPlacedText.setText(getString(R.string.title_payment_fail));
                        thankYouHolder.orderNumberText.setText(getString(R.string.payment_fail));
                        thankYouHolder.paymentFailureButton.setVisibility(View.VISIBLE);
                        thankYouHolder.trackOrderButton.setVisibility(View.GONE);
                        // The OK button is hidden here, so on failure the retry button is the only
                        // visible action.
                        thankYouHolder.okButton.setVisibility(View.GONE);
                        thankYouHolder.bannerImage.setImageResource(R.drawable.failed_payment);
                        thankYouHolder.orderNumberText.setVisibility(View.VISIBLE);
                        thankYouHolder.paymentFailureButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Builds
                                    // {"container_id":"4","elements_json":{"webview_url":redirectUrl}}
                                    // as the feature_details extra; with a null redirectUrl,
                                    // JSONObject.put removes the webview_url key.
                                    JSONObject pay_upi = new JSONObject();
                                    pay_upi.put("container_id", "4");
                                    JSONObject elements_json = new JSONObject();
                                    elements_json.put("webview_url", redirectUrl);
                                    pay_upi.put("elements_json", elements_json);
                                    Intent intent = new Intent(hostActivity, MainActivityContainer.class);
                                    intent.putExtra("feature_details", pay_upi.toString());
                                    // Launched for a result with request code 7 before the sheet
                                    // is dismissed; if building or launching throws, the click
                                    // ends without dismissing.
                                    startActivityForResult(intent, 7);
                                    if(PaymentPollingSheet.this.getDialog() != null && PaymentPollingSheet.this.getDialog().isShowing()) {
                                        PaymentPollingSheet.this.getDialog().dismiss();
                                    }

                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    thankYouHolder.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(PaymentPollingSheet.this.getDialog() != null && PaymentPollingSheet.this.getDialog().isShowing()) {
                                PaymentPollingSheet.this.getDialog().dismiss();
                            }
                        }
                    });
                    break;
                }
            }
        }

        private void openMyOrders(View v) {
            // The sheet is dismissed before navigating, even when the lookup below throws.
            if(PaymentPollingSheet.this.getDialog() != null && PaymentPollingSheet.this.getDialog().isShowing()) {
                PaymentPollingSheet.this.getDialog().dismiss();
            }
            try {
                // Check layout id
                String layoutID = prefs.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                String fallbackLayoutID = prefs.getString(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");
                // A stored "2" is used as is; any other value goes through
                // StoreHelper.pickLayoutId along with the fallback id.
                if (!layoutID.equals("2")) {
                    layoutID = StoreHelper.INSTANCE.pickLayoutId(layoutID, fallbackLayoutID);
                }
                // Branch "1" opens the my-orders container, "2" does the same but also passes
                // layout_id, and any other value opens TrackOrderActivity. For example, a stored
                // "2" skips pickLayoutId and takes the second branch.
                if (layoutID.equals("1")) {
                    JSONObject pay_upi = new JSONObject();
                    pay_upi.put("feature_name", getString(R.string.my_orders));
                    pay_upi.put("container_id", "CONTAINER_MY_ORDERS");
                    Intent intent = new Intent(requireActivity(), MainActivityContainer.class);
                    intent.putExtra("feature_details", pay_upi.toString());
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (layoutID.equals("2")) {
                    JSONObject order = new JSONObject();
                    order.put("feature_name", getString(R.string.my_orders));
                    order.put("container_id", "CONTAINER_MY_ORDERS");
                    // Re-reads the stored value rather than using the picked one, so when
                    // pickLayoutId returned "2" from another stored value, that stored value is
                    // what gets passed.
                    order.put("layout_id", prefs.getString(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0"));
                    Intent intent = new Intent(requireActivity(), MainActivityContainer.class);
                    intent.putExtra("feature_details", order.toString());
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else {
                    Intent intent = new Intent(hostActivity, TrackOrderActivity.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // An error from building the JSON or starting the activity is printed, and no
                // screen is opened.
                e.printStackTrace();
            }
            // Runs after every branch, including after a caught exception.
            hostActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }

        public class CheckoutIntegrationsHolder extends RecyclerView.ViewHolder {
            LinearLayout integrationsLayout;

            public CheckoutIntegrationsHolder(View itemView) {
                super(itemView);
                integrationsLayout = (LinearLayout) itemView.findViewById(R.id.complete_checkout_integrations);
            }
        }

        /**
         * Header row: result banner, message and action buttons
         */
        public class ThankYouHolder extends RecyclerView.ViewHolder {
            RelativeLayout okButton;
            RelativeLayout layoutSpace;
            TextView okButtonText;
            Button trackOrderButton;
            Button paymentFailureButton;
            ImageView bannerImage;
            TextView orderPlacedText;
            TextView orderNumberText;

            public ThankYouHolder(View itemView) {
                super(itemView);
                okButton = (RelativeLayout) itemView.findViewById(R.id.ok_button);
                layoutSpace = (RelativeLayout) itemView.findViewById(R.id.layout_space);
                okButtonText = (TextView) itemView.findViewById(R.id.tv_ok_button);
                trackOrderButton = (Button) itemView.findViewById(R.id.thank_you_order_trackorder_button);
                paymentFailureButton = (Button) itemView.findViewById(R.id.button_payment_failure);
                bannerImage = (ImageView) itemView.findViewById(R.id.thank_you_banner_imageview);
                orderPlacedText = (TextView) itemView.findViewById(R.id.thank_you_order_placed_textview);
                orderNumberText = (TextView) itemView.findViewById(R.id.thank_you_order_number_textview);

                // Sets the spacer's height from the top_margin_20 dimension with wrap-content
                // width, replacing the params the layout gave it.
                RelativeLayout.LayoutParams layoutSpaceParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) PaymentPollingSheet.this.getResources().getDimension(R.dimen.top_margin_20));
                layoutSpace.setLayoutParams(layoutSpaceParam);
            }
        }
    }

    /**
     * Receives an adapter position despite the parameter name: 1 maps to type 2, and 0, 2 or any
     * other value maps to type 1.
     */
    private int mapViewType(int viewType) {
        switch (viewType) {
            case 1:
                return 2;
            case 2:
            default:
                return 1;
        }
    }
}
