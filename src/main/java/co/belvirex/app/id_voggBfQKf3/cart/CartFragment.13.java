package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.BroadcastReceiver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import co.belvirex.app.shop.R;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

public class CartFragment extends BaseUpdateFragment implements CartCallbacks {

    float subtotal, paymentAmount, tipAmount;

    TextView messageView;
    private DotProgressBar progressBar;

    private LinearLayout orderDetailsContainer;
    private RelativeLayout favoriteLayout;

    private RelativeLayout loadingLayout;
    private int editingPosition = -1;

    private int cartItemCount = 0;
    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecyclerView = null;
    PrefsStore loader;

    View.OnClickListener favoriteClickListener;
    BroadcastReceiver cartUpdateReceiver;

    private AppActionListener appActionListener;
    private AppHelper cartDataBuilder;
    private ImageConfigModel imageConfig;

    // Configuration-related properties
    private ArrayList<IntegrationsModel> integrations;

    long lastUpdateTime;

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private com.f.b.t imageLoader;
        /**
         * Number of rows the adapter adds besides the cart items.
         */
        private int extraRowCount = 2;

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so an id follows the row slot rather than the cart item when
            // items move or are removed.
            return position;
        }

        private void increaseQuantity(CartItemViewHolder holder, int position, View view) {
            // The running count is reset before any network or input check, so it is cleared even
            // when the tap ends in an error message.
            cartItemCount = 0;
            if (dataManager.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(holder.quantityInput.getText().toString())){

                    // A non-numeric entry makes parseInt throw NumberFormatException; only an
                    // empty field is caught by the check above.
                    int newQuantity = Integer.parseInt(holder.quantityInput.getText().toString()) + 1;
                    CrashReporter.logToCrashlytics("CarPg-plus_ImageView-setOnClickListener-quantity-"+newQuantity);

                    // An update is only sent when the new quantity differs from the stored one, so
                    // a field already one ahead of the cart does not trigger a second request.
                    if (newQuantity != cartItems.get(position).getQuantity()) {
                        updateCartItem(position, newQuantity, "FROM_USER_ACTION");
                    }
                } else {
                    showMessage(getString(R.string.cart_edit_quantity_empty));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        private void decreaseQuantity(CartItemViewHolder holder, int position, View view) {
            cartItemCount = 0;
            if (dataManager.isNetworkAvailable()) {
                if (!TextUtils.isEmpty(holder.quantityInput.getText().toString())) {
                    int quantity = Integer.parseInt(holder.quantityInput.getText().toString());

                    CrashReporter.logToCrashlytics("CarPg-minus_ImageView-setOnClickListener-quantity-"+quantity);
                    int newQuantity = quantity - 1;
                    // Going below one removes the item from the cart
                    if (newQuantity < 1) {
                        deleteCartItem(position, holder.availabilityText);
                    } else if (newQuantity != cartItems.get(position).getQuantity()) {
                        updateCartItem(position, newQuantity, "FROM_USER_ACTION");
                    }
                } else {
                    showMessage(getString(R.string.cart_edit_quantity_empty));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

        /**
         * Applies the stored hide rules to one cart row: the quantity selector is hidden only when
         * the flag is true, the conditions array is present and non-empty, the product is non-null
         * and the product matches the conditions. Any JSON or lookup error leaves the row as it
         * was.
         */
        private void applyHideQuantityRules(ProductModel prod, CartItemViewHolder cvh){
            try {
                String item = prefs.getString("hide_lineitem_cta", "");
                if (!TextUtils.isEmpty(item)) {

                    JSONObject jsonObject = new JSONObject(item);
                    if (jsonObject.has("hide_quantity_selector")) {
                        if (jsonObject.getBoolean("hide_quantity_selector")) {
                            if (!jsonObject.isNull("conditions")) {
                                JSONArray conditions = jsonObject.getJSONArray("conditions");

                                if (conditions.length() > 0) {
                                    if (prod != null) {
                                        ConfigModel config = new ConfigModel();
                                        config.object2 = prod;
                                        if (cartDataBuilder.matchesConditions(conditions, config)) {
                                            cvh.addToCartLayout.setVisibility(View.GONE);
                                            if (jsonObject.has("hide_pdp_action") && jsonObject.getBoolean("hide_pdp_action")) {
                                                // The image container is only disabled on a match,
                                                // and nothing here enables it again, so a recycled
                                                // row keeps it disabled.
                                                cvh.userImageContainer.setEnabled(false);
                                            }
                                        } else {
                                            // When the product does not match, the selector is
                                            // shown again, which resets rows recycled from a
                                            // hidden state.
                                            cvh.addToCartLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }

        public class CartItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout userImageContainer,shippingChargesLayout;
            ImageView productImage;
            DotProgressBar productImageProgress;
            TextView productName,discountLabelText;
            TextView shippingChargesValue, tvSubscriptionString;
            EditText quantityInput;
            RelativeLayout soldOutLayout;
            ImageView quantityMinusButton,quantityPlusButton;
            RelativeLayout addToCartLayout;
            TextView soldOutFavoriteText,soldOutRemoveText,variantOption1Text,variantOption2Text,variantOption3Text,quantityValueText;
            TextView discountedPriceText, originalPriceText,discountPercentText,availabilityText;

            public CartItemViewHolder(View itemView, int defaultImageWidth, int defaultImageHeight) {
                super(itemView);

                userImageContainer = itemView.findViewById(R.id.layout_user_image);
                shippingChargesLayout = itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                productName = (TextView) itemView.findViewById(R.id.txtview_product_name);

                tvSubscriptionString = itemView.findViewById(R.id.tvSubscriptionString);
                productImageProgress = (DotProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
                shippingChargesValue = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
                quantityInput = (EditText) itemView.findViewById(R.id.product_item_addtocart_total_quantity);
                soldOutLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
                addToCartLayout = (RelativeLayout) itemView.findViewById(R.id.product_item_addtocart_RelativeLayout);
                quantityMinusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_minus);
                quantityPlusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_plus);
                soldOutFavoriteText = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
                soldOutRemoveText = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);
                variantOption1Text = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                variantOption2Text = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
                variantOption3Text = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
                quantityValueText = (TextView) itemView.findViewById(R.id.txt_item_qty_value);
                discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                originalPriceText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                availabilityText = (TextView) itemView.findViewById(R.id.item_availability_textview);
                discountLabelText = (TextView) itemView.findViewById(R.id.item_discount_lable_textview);

                // A width of -1 means keep the layout's own size; the height is applied only
                // together with a width.
                if (defaultImageWidth != -1) {
                    productImage.getLayoutParams().width = defaultImageWidth;
                    productImage.getLayoutParams().height = defaultImageHeight;
                }

                StoreHelper.Companion.showProgressBar(activity, productImage, productImageProgress);
            }
        }

        public class FavoriteHeaderViewHolder extends RecyclerView.ViewHolder {
            public FavoriteHeaderViewHolder(View itemView) {
                super(itemView);

                // These views are stored on the fragment, so each new header holder replaces the
                // fragment's references to the previous one.
                favoriteLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setOnClickListener(favoriteClickListener);
                orderDetailsContainer = (LinearLayout) itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView messageView;

            public ExtraMessageViewHolder(View itemView) {
                super(itemView);
                messageView = (TextView) itemView.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            public PlaceholderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The tag must hold a non-null, non-negative Integer position for the item dialog to
            // open; anything else is ignored, and a non-Integer tag throws ClassCastException.
            Integer cartItemPosition = (Integer) v.getTag();
            if( null != cartItemPosition ) {
                if( cartItemPosition >= 0 ) {
                    CartItemDialog cartItemDialog = new CartItemDialog(CartFragment.this, cartItemPosition);
                    cartItemDialog.show();
                }
            }

        }

    }
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {


            CrashReporter.logToCrashlytics("CarPg-PlaceOrderClickListener-onClick");

            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastUpdateTime < 1000L) {
                return;
            }

            // The timestamp is taken before the network and validation checks, so a tap that fails
            // those checks still blocks the next second of taps.
            lastUpdateTime = SystemClock.elapsedRealtime();

            // Check against network
            if( dataManager.isNetworkAvailable() ) {
                if (validateErrors()) {



                    boolean outOfStockItemsAvailable = hasOutOfStockItems();

                    // Limited stock is checked before out-of-stock items, and both paths show the
                    // same validation popup; the order only matters if either branch changes.
                    if(hasLimitedStock){
                        showValidationPopup(getString(R.string.cart_fail_validation_message));
                    }else if(!outOfStockItemsAvailable){
                        boolean isValid = true;
                        if( null != integrations ) {
                            if( integrations.size() > 0 ) {
                                isValid = validateIntegrations();
                                if (!isValid) {
                                    // The argument is the cart item count plus one, which is the
                                    // adapter position just past the last cart item.
                                    cartRecyclerView.c(cartItems.size() + 1);
                                }
                            }
                        }

                        if(isValid) {
                            try {


                                progressBar.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.VISIBLE);

                                loadingLayout.setBackgroundColor(Color.TRANSPARENT);

                                JSONObject event = new JSONObject();
                                event.put("type", "place_order");

                                // The progress bar and loading layout stay visible until the
                                // callback resolves; only the failure path hides the loading
                                // layout here.
                                runIntegrationEvent("cta_click", event, new TaskCallback() {

                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        // A null result and any result that is neither a cart item
                                        // nor a JSON object both lead to tracking and validating
                                        // the whole cart; a JSON object result does nothing and
                                        // leaves the loading layout showing.
                                        if (null != object) {
                                            if (object instanceof ShoppingCartItem) {
                                                ShoppingCartItem shoppingCartItem = (ShoppingCartItem) object;
                                                trackCartItems();
                                                validateCartItem(shoppingCartItem);

                                            } else if (!(object instanceof JSONObject)) {
                                                trackCartItems();
                                                validateCartItem(null);
                                            }
                                        } else {

                                            trackCartItems();
                                            validateCartItem(null);
                                        }

                                    }

                                    @Override
                                    public void onTaskFailed(Object object) {
                                        loadingLayout.setVisibility(View.GONE);
                                        showRetryPopup(getString(R.string.cart_valiaton_failed));
                                    }
                                });
                            } catch (Exception ex) {
                            }
                        }
                    }else{
                        showValidationPopup(getString(R.string.cart_fail_validation_message));
                    }
                }
            } else {
                showRetryPopup(getString(R.string.internet_unavailble));
            }
        }
    }

    boolean isVisible, isRefreshing;
    private boolean hasLimitedStock;

    /**
     * Dispatches background results by message code; codes that are not listed are ignored.
     */
    private class CartMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 8:
                    handleLoginMessage(msg);
                    break;

                case 9:
                    // The scroll state is saved before the cart and order details are rebuilt, so
                    // the list position can be kept across the refresh.
                    saveScrollState();
                    handleCartMessage(msg);
                    break;

                case 10:
                    handleWishlistMessage(msg);
                    break;

                case 16:
                    handleLoginMessage2(msg);
                    break;

                case 27:
                    saveScrollState();
                    handleOrderDetailsMessage2(msg);
                    break;

                case 31:
                    onCartValidated(msg);
                    break;

                case 34:
                    handleOrderDetailsMessage(msg);
                    break;

                case 35:
                    handleCouponMessage(msg);
                    // Restoring the scroll position after the coupon result is applied keeps the
                    // list where it was before the rebuild.
                    restoreScrollState();
                    break;

                case 43:
                    handleCheckoutMessage(msg);
                    break;

                case 59:
                    handleIntegrationMessage(msg);
                    break;

                default:
                    break;

            }
        }
    }



}
