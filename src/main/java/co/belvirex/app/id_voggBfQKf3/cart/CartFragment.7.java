package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.OnePageCheckoutActivity;
import co.belvirex.app.id_voggBfQKf3.helpers.ActionListener;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import ecommerce.privaza.shopify.cart3.CheckoutLoader;
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitter;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartDiscount;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.listeners.UpdateListener;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.utils.SessionManager;

/**
 * Shopping cart screen: lists the cart items and starts the checkout.
 */
public class CartFragment extends BaseUpdateFragment implements UpdateListener {
    private boolean fromPlaceOrder;
    private ActionListener actionListener;
    private boolean cartInvalid;
    private boolean isMainActivityContainer;
    private Utility utility;
    private HashMap<String, String> orderAttributes;
    private RelativeLayout loadingLayout;
    private LinearLayout aboveTotalContainer;
    private ImageConfigModel imageConfig;
    private ArrayList<IntegrationsModel> integrations;
    private String cartType;
    SDKUtility sdkUtility;
    private int selectedItemPosition = -1;
    private int cartItemCount = 0;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View rootView = null;
    private View summaryView = null;
    float subtotalAmount;
    float paymentAmount;
    float discountAmount;
    private DotProgressBar progressBar;
    private String cartValidState;
    private boolean cartRequestPending;
    private boolean checkoutPending;
    private boolean isLoadingIntegrations;
    SessionManager sessionManager;
    private boolean hasSubscriptionItems;
    TextView cartTitleText;
    boolean isCartLoaded;
    private String cartId;
    long lastClickTime;

    /**
     * Opens the item dialog for the cart position stored in the clicked view's tag.
     */
    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag must hold an Integer position. A missing or negative tag opens no dialog.
            Integer position = (Integer) view.getTag();
            if (position != null && position.intValue() >= 0) {
                new CartItemDialog(CartFragment.this, position).show();
            }
        }
    }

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
            String formattedPrice = analyticsHelper.formatPrice("" + price);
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
        analyticsHelper.trackCartViewed(activity, Math.round(paymentAmount), totalQuantity, cartItems.size());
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
                                                    SDKUtility.getCustomer().accessToken, "",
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
                                    CartDiscount cd = Cart.discount;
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
                                cartRecyclerView.c(cartItems.size() + 1);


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
                                    actionListener.loadLogo(activity.getString(R.string.config_shop_home), cartType);
                                } else {
                                    activity.finish();
                                }
                                break;
                            default:
                                // Any other cart type asks the listener to change to the home tab.
                                if (!isMainActivityContainer) {
                                    actionListener.loadLogo(activity.getString(R.string.config_shop_home), "change_tab_to_home");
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
}
