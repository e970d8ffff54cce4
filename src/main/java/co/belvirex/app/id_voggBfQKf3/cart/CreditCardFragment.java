/*
 * Shows the current checkout's shipping rates in a bottom sheet and lets the user pick one. A
 * changed choice is reported to the host activity through CartCallbacks.onValueChanged under the
 * key "selected_shipping_rate". onCreateView expands the sheet when it is shown and fills the list
 * at once if rates already exist. After a fixed 3000 ms delay it rebuilds the adapter from the
 * checkout and reveals the list and the confirm button. The inner adapter holds the chosen rate,
 * and the confirm button sends that rate only when it differs from the checkout's current shipping
 * line, then closes the sheet.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.CheckoutModel;

import java.math.BigDecimal;
import java.util.List;

import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;

public class CreditCardFragment extends BaseBottomSheetFragment {

    private FragmentActivity hostActivity;
    private LayoutInflater inflater;
    /**
     * The host activity is cast to CartCallbacks in onCreateView; a host that does not implement
     * it throws ClassCastException there.
     */
    private CartCallbacks cartCallbacks;
    private SDKUtility sdkUtility;
    /**
     * Shared by the initial load, the delayed block and the confirm button; the delayed block
     * always replaces whatever adapter is current.
     */
    private ShippingRatesAdapter adapter;


    /**
     * Screen that opened this fragment
     **/
    private String sourceScreen;

    private String logTag = "AdLPg-";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_shipping_rates_checkout, container, false);


        hostActivity = getActivity();
        cartCallbacks = (CartCallbacks) hostActivity;
        sdkUtility = SDKUtility.getInstance(hostActivity);

        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);


        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // design_bottom_sheet is the Material dialog's sheet container; setting it to
                // expanded when the dialog is shown opens the list at full height instead of
                // collapsed.
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet));
                behavior.setState( BottomSheetBehavior.STATE_EXPANDED);
            }
        });


       Bundle arguments = getArguments();

        // sourceScreen stays null unless the caller set "source_screen".
        if (arguments != null && arguments.containsKey("source_screen"))
            sourceScreen = arguments.getString("source_screen");

        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.shipping_rates_list_recylerView);
        final TextView confirmButton = (TextView) rootView.findViewById(R.id.shipping_rates_list_confirm_button);
        final DotProgressBar progressBar = (DotProgressBar) rootView.findViewById(R.id.shipping_rates_list_progressbar);


        recyclerView.setLayoutManager(new PALinearLayoutManager(hostActivity));
        recyclerView.setHasFixedSize(true);


        // These rates are read once at creation; the delayed block reads them again from the
        // checkout.
        List<CheckoutModel.ShippingLine> rateList = sdkUtility.getCheckoutNew().shippingRates.items;

        // The Handler posts to the looper of the thread running onCreateView, which is the main
        // thread, so the block may touch views. After 3000 ms it installs a fresh adapter whose
        // selection starts from the checkout's current shipping line, shows the list and button,
        // and hides the progress dots.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                List<CheckoutModel.ShippingLine> rateList = sdkUtility.getCheckoutNew().shippingRates.items;

                adapter = new ShippingRatesAdapter(rateList, sdkUtility.getCheckoutNew().shippingLine, false);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

            }
        }, 3000);

        // An adapter is set here only when rates exist at creation time. Otherwise the delayed
        // block sets it before showing the button.
        if (rateList.size() > 0) {

            // The delayed block has not run yet at this point, so this creates the only adapter
            // until it does.
            if (adapter == null) {
                adapter = new ShippingRatesAdapter(rateList, sdkUtility.getCheckoutNew().shippingLine, false);
                recyclerView.setAdapter(adapter);
            }
        }


            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Offline, the sheet stays open and shows a toast. Online, it always
                        // closes, and the rate is sent only if one is selected and either the
                        // checkout has no shipping line or the ids differ. For example, confirming
                        // the rate that is already applied just closes the sheet.
                        if (dataManager.isConnected()) {
                            if (adapter.selectedRate != null && (sdkUtility.getCheckoutNew().shippingLine == null || !adapter.selectedRate.id.equals(sdkUtility.getCheckoutNew().shippingLine.id)))
                                cartCallbacks.onValueChanged("selected_shipping_rate", adapter.selectedRate);
                            getDialog().dismiss();
                        } else {
                            showToast(getString(R.string.check_internet));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        // The screen view is tracked under the shipping analytics tag on each view creation.
        sessionManager.trackScreen(getString(R.string.tag_analytics_shipping), getActivity());


        return rootView;
    }


    /**
     * Adapter to load shipping rates
     */
    private class ShippingRatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int selectedPosition = 0;
        private List<CheckoutModel.ShippingLine> rates;
        /**
         * Starts as the checkout's shipping line and changes on each row tap; rows compare their
         * id against it to decide whether to draw the check mark.
         */
        private CheckoutModel.ShippingLine selectedRate;
        private boolean selectImmediately; // when true, a click applies the rate at once

        /**
         * Both constructions in this fragment pass false, so here rows use the plain item layout
         * and a tap only moves the check mark until the confirm button is pressed.
         */
        ShippingRatesAdapter(List<CheckoutModel.ShippingLine> rates, CheckoutModel.ShippingLine sourceLine, boolean onClickExit) {
            this.rates = rates;
            this.selectedRate = sourceLine;
            this.selectImmediately = onClickExit;
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields zero rows.
            if (rates != null && rates.size() > 0)
                return rates.size();
            else return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;

            // getItemViewType always returns 1, so the default branch, which would return null, is
            // not reached.
            switch (viewType) {

                case 1:
                    View itemView;
                    if (selectImmediately) {
                        // Immediate mode uses the list-style row layout and the other mode uses
                        // the item layout; both are inflated without a parent.
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shipping_charge_item_list, null);
                    } else
                        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shipping_charge_item, null);

                    viewHolder = new ShippingRateViewHolder(itemView);
                    break;

                default:
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            int type = holder.getItemViewType();

            if (type == 1) {
                // Any failure while binding a row, such as a null price, is
                // logged, and the row is left partly bound.
                try {
                    final ShippingRateViewHolder shippingRateViewHolder = (ShippingRateViewHolder) holder;
                    final CheckoutModel.ShippingLine rate = rates.get(position);
                    // selectedRate starts as the checkout's shipping line and may be null.
                    if (selectedRate != null && selectedRate.id.equals(rate.id)) {
                        shippingRateViewHolder.selectedImage.setImageResource(R.drawable.ic_check_circle);
                        shippingRateViewHolder.selectedImage.setColorFilter(ContextCompat.getColor(hostActivity, R.color.toolbar_background_color));
                    } else {
                        shippingRateViewHolder.selectedImage.setImageResource(R.drawable.circle_with_border_drawable);
                        shippingRateViewHolder.selectedImage.setColorFilter(ContextCompat.getColor(hostActivity, R.color.grid_background_color));
                    }


                    shippingRateViewHolder.titleText.setVisibility(View.VISIBLE);
                    shippingRateViewHolder.titleText.setText(rate.title);

                    // compareTo ignores scale, so a price of 0.00 or 0 compares as 0 and shows the
                    // green free label. A price of 4.99 compares as 1 and goes to the formatted
                    // branch.
                    if ((rate.price.compareTo(new BigDecimal(0.00))) == 0) {
                        shippingRateViewHolder.valueText.setTextColor(ContextCompat.getColor(hostActivity, R.color.green));
                        shippingRateViewHolder.valueText.setText(getString(R.string.label_free));

                    } else {
                        // The tag_shopify_currency preference, default false, chooses between the
                        // two session formatters; each receives the price as its BigDecimal
                        // string, such as "4.99".
                        if (prefs.getBoolean(CreditCardFragment.this.getString(R.string.tag_shopify_currency), false))
                            shippingRateViewHolder.valueText.setText(sessionManager.formatShopifyCurrency(String.valueOf(rate.price)));
                        else
                            shippingRateViewHolder.valueText.setText(sessionManager.formatCurrency(String.valueOf(rate.price)));
                        shippingRateViewHolder.valueText.setTextColor(ContextCompat.getColor(hostActivity, R.color.black));
                    }
                    // In immediate mode the first row's border is hidden.
                    if (selectImmediately && position == 0) {
                        shippingRateViewHolder.borderView.setVisibility(View.GONE);
                    }
                    shippingRateViewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // position and rate are captured at bind time; each rebind attaches a
                            // new listener with the current values.
                            selectedPosition = position;
                            selectedRate = rate;

                            if (selectImmediately) {
                                if (dataManager.isConnected()) {
                                    // Tapping the rate that is already applied does nothing: there
                                    // is no refresh and no callback.
                                    if (!rate.id.equals(sdkUtility.getCheckoutNew().shippingLine.id)) {
                                        notifyDataSetChanged();
                                        cartCallbacks.onValueChanged("selected_shipping_rate", selectedRate);
                                    }
                                } else {
                                    showToast(getString(R.string.check_internet));
                                }
                            } else {
                                // In deferred mode the tap only redraws so the check mark moves;
                                // the confirm button sends the choice later.
                                notifyDataSetChanged();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }


        //View holder for shipping rate
        public class ShippingRateViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout container;
            View borderView;
            TextView titleText;
            TextView valueText;
            ImageView selectedImage;

            public ShippingRateViewHolder(View view) {
                super(view);

                // The five views are looked up once per holder, so both row layouts are expected
                // to contain these ids.
                container = (RelativeLayout) view.findViewById(R.id.shipping_charge_relativeLayout);
                borderView = view.findViewById(R.id.shipping_charge_border_view);
                titleText = (TextView) view
                        .findViewById(R.id.textview_shipping_charge_title);
                valueText = (TextView) view
                        .findViewById(R.id.textview_shipping_charge_value);
                selectedImage = (ImageView) view.findViewById(R.id.selected_paymentmode_imageview);


            }
        }
    }


}
