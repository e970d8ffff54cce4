package co.belvirex.app.id_voggBfQKf3.cart;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.MainMenuTypeThree;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.adapters.ProductGridAdapter;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.service.model.Cart;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

// Cart screen: loads the cart items and their integration sections and shows the order summary.
public class CartFragment extends BaseUpdateFragment implements CartCallbacks {

    TextView messageView;
    boolean isVisible, isRefreshing;
    private boolean currencyChanged;
    private boolean isLoadingIntegrations;
    private AppSession cartController;
    private RelativeLayout couponCodeLayout, giftCardLayout;
    private ArrayList<OrderDetailsItemModel> orderDetailsItems;
    private LinearLayout orderDetailsContainer;
    private ArrayList<ShoppingCartItem> cartItems = null;
    float subtotal, paymentAmount;
    /**
     * Linearlayout for displaying the integration data
     */
    private LinearLayout integrationsContainer, footerIntegrationLayout, aboveTotalContainer;
    private ImageConfigModel imageConfig;
    private ArrayList<IntegrationsModel> integrations;
    private ArrayList<IntegrationsModel> integrations2;
    private ArrayList<IntegrationsModel> aboveLineItemIntegrations;
    private TextView integrationDetailsText;
    private boolean cartRequestPending;
    private String cartType;
    private AppHelper cartDataBuilder;
    private Button checkoutButton;
    private ArrayList<String> cartWarnings;
    private boolean fragmentVisible;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private static Bundle recyclerState;

    /**
     * adapter for the cart items
     */
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    private View rootView = null;
    private View summaryView = null;
    private LayoutInflater mInflater = null;
    private JSONObject cartJson;

    private void loadCartData() {
        Logger.error("CardRelatedData", "CardRelatedData ");
        new GetConfigHandler(activity, getString(R.string.cart), new JSONObject())
                .sendRequest().a(AndroidSchedulers.mainThread()).b(io.a.i.a_2.b())
                .a(new io.a.f.a_2<ConfigModel>() {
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
                                // isVisible and isRefreshing are reused here as the gift card and
                                // coupon flags. They default to hidden and shown, so a discount
                                // object without the coupon key still shows the coupon row.
                                isVisible = false;
                                isRefreshing = true;
                                try {
                                    if (discountObject.has(getString(R.string.has_discount_coupon))) {
                                        isRefreshing = discountObject.getBoolean(getString(R.string.has_discount_coupon));
                                    }
                                    if (discountObject.has(getString(R.string.has_gift_card))) {
                                        isVisible = discountObject.getBoolean(getString(R.string.has_gift_card));
                                    }
                                } catch (Exception ex) {
                                }
                                // The discount block is shown only when at least one of coupon or
                                // gift card is enabled. When both are off, it keeps its current
                                // visibility.
                                if (isRefreshing || isVisible) {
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

                                    if (isRefreshing) {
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
                                        metafieldIdentifiers = StoreHelper.Companion.parseMetafieldIdentifiers(reviewTags);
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
            if (Cart.getInstance() != null && Cart.getInstance().hasCheckout) {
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

    float touchSlop;
    /**
     * clickListener to handle the onClick() of the cartItem
     */
    private ItemClickListener clickListener = null;
    /**
     * clickListener to handle the onClick() of the Checkout Button
     */
    private ClickHandler cartClickListener = null;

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

    /**
     * clickListener to handle the onClick() on the cartItems
     */
    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            // The row position comes from the view tag. A missing or negative tag opens no dialog.
            if (position != null && position >= 0) {
                new CartItemDialog(CartFragment.this, position).show();
            }
        }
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
            View orderDetailsLayout = mInflater.inflate(R.layout.order_details_item, null);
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
     * Messenger passed to the activity with screen requests
     */
    private Messenger messenger;
    private AppActionListener actionListener;

    /**
     * true when an item in the cart has a selling plan
     */
    private boolean hasSubscriptionItems;
    PrefsStore loader;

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
                    actionListener.getClass().getSimpleName()).execute();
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

}
