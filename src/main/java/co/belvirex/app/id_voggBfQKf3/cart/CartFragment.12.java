package co.belvirex.app.id_voggBfQKf3.cart;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.customView.PicassoImageLoadedCallback;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class CartFragment extends BaseUpdateFragment implements CartCallbacks {
    private ArrayList<ShoppingCartItem> cartItems = null;
    View.OnClickListener favoriteClickListener;
    private HashMap<String, String> lineItemMessages;
    private AppSession cartController;
    private boolean fromPlaceOrder;
    private String accessToken;
    private String extraMessage;
    private boolean showCompareAtPrice;
    private boolean showPercentOff;
    private ImageConfigModel imageConfig;
    float subtotal;
    float paymentAmount;
    TextView messageView;
    private int editingPosition = -1;
    float touchSlop;
    private AppActionListener actionListener;
    PrefsStore loader;
    boolean isVisible;
    boolean isRefreshing;
    long lastUpdateTime;
    BroadcastReceiver cartUpdateReceiver;

    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Integer position = (Integer) view.getTag();
            // A missing or negative tag is ignored, so views without a position tag do not open
            // the dialog.
            if (position != null && position.intValue() >= 0) {
                new CartItemDialog(CartFragment.this, position).show();
            }
        }
    }

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Picasso imageLoader;
        /**
         * Number of non-item rows the adapter adds around the cart items.
         */
        private int extraRowCount = 2;

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            public PlaceholderViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView messageView;

            public ExtraMessageViewHolder(View itemView) {
                super(itemView);
                this.messageView = (TextView)itemView.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        public class FavoriteHeaderViewHolder extends RecyclerView.ViewHolder {
            public FavoriteHeaderViewHolder(View itemview) {
                super(itemview);
                // Binding this header assigns the fragment-level favoriteLayout and
                // orderDetailsContainer, so the fragment refers to the most recently created
                // header.
                favoriteLayout = (RelativeLayout) itemview.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setOnClickListener(favoriteClickListener);
                orderDetailsContainer = (LinearLayout) itemview.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            boolean shouldShowDeleteButton;
            switch (holder.getItemViewType()) {
                case 1: // cart item
                    try {
                        boolean showSubscriptions;
                        CartItemViewHolder cartItemViewHolder = (CartItemViewHolder) holder;
                        ShoppingCartItem cartItem = (ShoppingCartItem) cartItems.get(position);
                        // The subscription setting is read from prefs under the PDP analytics tag
                        // plus "subscription", and is expected to be a JSON object.
                        String analyticsPdpSubscriptionData = prefs.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
                        if (!TextUtils.isEmpty(analyticsPdpSubscriptionData)) {
                            try {
                                JSONObject analyticsPdpSubscriptionObject = new JSONObject(analyticsPdpSubscriptionData);
                                showSubscriptions = analyticsPdpSubscriptionObject.has("show") ? analyticsPdpSubscriptionObject.getBoolean("show") : false;
                            } catch (Exception e) {
                                showSubscriptions = false;
                            }
                        } else {
                            showSubscriptions = false;
                        }
                        // The subscription line is shown when the stored PDP subscription setting
                        // has "show" true, or when the item has no selling plan. A plan item with
                        // subscriptions hidden gets no subscription line. Missing or unparseable
                        // settings count as hidden.
                        if (showSubscriptions || TextUtils.isEmpty(cartItem.getSelling_plan_id())) {
                            if (!TextUtils.isEmpty(cartItem.getSubscriptionString())) {
                                String currencySymbol;
                                String price;
                                cartItemViewHolder.subscriptionText.setVisibility(0);
                                // -16777216 is opaque black.
                                cartItemViewHolder.subscriptionText.setTextColor(-16777216);
                                String sbscription = cartItem.getSubscriptionString();
                                JSONObject subscriptionStringObject = new JSONObject(sbscription);
                                String plan = subscriptionStringObject.getString("planName");
                                String price2 = subscriptionStringObject.getString("price");
                                subscriptionStringObject.getString("currencyStr");
                                String discountStr = subscriptionStringObject.getString("discountStr");
                                String previewPlan = cartItem.getSelling_plan_name();
                                // Strips the dollar sign and "USD" so the amount can be
                                // reformatted. A value still containing "%" is kept as a
                                // percentage; anything else goes through formatPrice. For example,
                                // "$5" becomes "5" and is then formatted as a price.
                                discountStr = discountStr.replace("$", "").replace("USD", "");
                                String subs_type = prefs.getString(getString(R.string.tag_analytics_pdp) + "SubscriptionType", "native");
                                boolean isNativePlan = true;
                                if (subs_type.equalsIgnoreCase("recharge")) {
                                    isNativePlan = false;
                                } else if (!subs_type.equalsIgnoreCase("native")) {
                                    isNativePlan = false;
                                }
                                // The preview plan name is blanked when it equals the plan name,
                                // so it is not printed twice. It is also blanked for any
                                // subscription type other than "native", which includes "recharge"
                                // and any unknown value.
                                if (plan.equalsIgnoreCase(previewPlan) || !isNativePlan) {
                                    previewPlan = "";
                                }
                                if (!discountStr.contains("%")) {
                                    discountStr = plobalFunctions.formatPrice(String.valueOf(discountStr), "product.price");
                                }
                                // A plan price of "0" means none was supplied. The price of the
                                // item's variant at getVariantIndex is used instead. That index
                                // must be within the product's variant list, or the outer catch
                                // swallows the error and the row is left half bound.
                                if (price2.equalsIgnoreCase("0")) {
                                    price2 = String.valueOf(cartItem.getProduct().getVariantList().get(cartItem.getVariantIndex()).getPrice());
                                }
                                price = plobalFunctions.formatPrice(price2, "product.price");
                                // A zero discount, either "0%" or "$0" after formatting, omits the
                                // "(… Off)" part. For example, plan "Monthly", no preview plan and
                                // price "$10.00" gives "Monthly  :  $10.00".
                                if (discountStr.equalsIgnoreCase("0%") || discountStr.equalsIgnoreCase("$0")) {
                                    currencySymbol = plan + " " + previewPlan + " :  " + price;
                                } else {
                                    currencySymbol = plan + " " + previewPlan + " (" + discountStr + " Off) : " + price;
                                }
                                cartItemViewHolder.subscriptionText.setText(Html.fromHtml(currencySymbol));
                            } else {
                                cartItemViewHolder.subscriptionText.setText("");
                                cartItemViewHolder.subscriptionText.setVisibility(8);
                            }
                        } else {
                            cartItemViewHolder.subscriptionText.setVisibility(8);
                            cartItemViewHolder.subscriptionText.setText("");
                        }
                        int i;
                        String variantId = cartItem.getVariant_id();
                        ProductModel product = cartItem.getProduct();
                        String imageId = "";
                        ImageInfo image = null;
                        if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                ArrayList<Variant> variantArrayList = product.getVariantList();
                                for (i = 0; i < variantArrayList.size(); i++) {
                                    // A variant contributes its image only when both ids are
                                    // non-empty, match ignoring case, and the variant has at least
                                    // one image. The loop does not break, so if several variants
                                    // match, the last one wins.
                                    if (!(TextUtils.isEmpty(((Variant) variantArrayList.get(i)).getVariants_Id()) || TextUtils.isEmpty(variantId) || !variantId.equalsIgnoreCase(((Variant) variantArrayList.get(i)).getVariants_Id()) || ((Variant) variantArrayList.get(i)).getImageInfoArrayList() == null || ((Variant) variantArrayList.get(i)).getImageInfoArrayList().size() <= 0)) {
                                        ArrayList<ImageInfo> imageInfoArrayList = ((Variant) variantArrayList.get(i)).getImageInfoArrayList();
                                        if (imageInfoArrayList.size() > 0) {
                                            imageId = ((ImageInfo) imageInfoArrayList.get(0)).getImageId();
                                            image = (ImageInfo) imageInfoArrayList.get(0);
                                        }
                                    }
                                }
                            }
                            applyHideQuantityRules(product, cartItemViewHolder);
                            ImageInfo info = null;
                            // With no variant image id, the first product image is used. Otherwise
                            // the product image with the same id is chosen, compared ignoring
                            // case. If nothing matches, info stays null and the file-name fallback
                            // below runs.
                            if (TextUtils.isEmpty(imageId)) {
                                info = (ImageInfo) product.getImageInfoList().get(0);
                            } else {
                                ArrayList<ImageInfo> imageInfoArrayList2 = product.getImageInfoList();
                                for (i = 0; i < imageInfoArrayList2.size(); i++) {
                                    String image_info_id = ((ImageInfo) imageInfoArrayList2.get(i)).getImageId();
                                    if (!(TextUtils.isEmpty(image_info_id) || TextUtils.isEmpty(imageId) || !image_info_id.equalsIgnoreCase(imageId))) {
                                        info = (ImageInfo) product.getImageInfoList().get(i);
                                        break;
                                    }
                                }
                            }
                            if (info == null && image != null) {
                                // fall back to a product image whose file name matches the variant image
                                try {
                                    String src = image.getSrc();
                                    ArrayList<ImageInfo> imageInfos = product.getImageInfoList();
                                    String src_last_path = Uri.parse(src).getLastPathSegment();
                                    if (!TextUtils.isEmpty(src_last_path)) {
                                        for (i = 0; i < imageInfos.size(); i++) {
                                            // Only product images whose type is null are
                                            // candidates. Comparison is on the last path segment
                                            // of each URL, ignoring case, so query strings and
                                            // hosts do not affect the match.
                                            if (((ImageInfo) imageInfos.get(i)).getType() == null && src_last_path.equalsIgnoreCase(Uri.parse(((ImageInfo) imageInfos.get(i)).getSrc()).getLastPathSegment())) {
                                                info = (ImageInfo) imageInfos.get(i);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (info == null || TextUtils.isEmpty(info.getSrc())) {
                                cartItemViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                cartItemViewHolder.productImageProgress.setVisibility(8);
                                cartItemViewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                            } else {
                                try {
                                    String src = info.getSrc();
                                    int screen_width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    int screen_height = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    if (!TextUtils.isEmpty(src)) {
                                        RequestCreator picassoCreator = imageLoader.load(src).resize(screen_width, screen_height);
                                        // The image is loaded at the list-item dimensions. If that
                                        // fails, a second load without resize() is tried. If both
                                        // fail, the gray background and no-image drawable are
                                        // shown. The isAdded() checks keep callbacks from touching
                                        // resources after the fragment is detached.
                                        RequestCreator imageRequestCreator = picassoCreator.transform(new ResizeTransformation(activity, screen_width, screen_height)).c();
                                        imageRequestCreator.into(cartItemViewHolder.productImage, new PicassoImageLoadedCallback(cartItemViewHolder.productImageProgress) {
                                            @Override
                                            public void onSuccess() {
                                                if (isAdded() && progressBar != null) {
                                                    progressBar.setVisibility(8);
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                if (isAdded()) {
                                                    if (progressBar != null) {
                                                        progressBar.setVisibility(8);
                                                    }
                                                    // retry without resizing
                                                    imageLoader.load(src).transform(new ResizeTransformation(activity, screen_width, screen_height)).into(cartItemViewHolder.productImage, new PicassoImageLoadedCallback(cartItemViewHolder.productImageProgress) {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            if (isAdded()) {
                                                                cartItemViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                                cartItemViewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new CrashReportTask(getActivity(), e, ClientCredentials.CLIENT_ID, ClientCredentials.CLIENT_KEY, getClass().getSimpleName()).execute(new String[0]);
                                }
                            }
                        } else {
                            cartItemViewHolder.productImage.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                            cartItemViewHolder.productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                            cartItemViewHolder.productImageProgress.setVisibility(8);
                        }
                        Variant movieNight = null;
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            ArrayList<Variant> variantArrayList3 = product.getVariantList();
                            for (i = 0; i < variantArrayList3.size(); i++) {
                                if (!(TextUtils.isEmpty(((Variant) variantArrayList3.get(i)).getVariants_Id()) || TextUtils.isEmpty(variantId) || !variantId.equalsIgnoreCase(((Variant) variantArrayList3.get(i)).getVariants_Id()))) {
                                    movieNight = variantArrayList3.get(i);
                                }
                            }
                        }
                        String title = "";
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            title = product.getTitle();
                            cartItemViewHolder.productName.setText(Html.fromHtml(title));
                        } else {
                            cartItemViewHolder.productName.setText(title);
                        }
                        plobalFunctions.setVariantDetails(product, cartItemViewHolder.productName, movieNight, cartItemViewHolder.variantOption1Text);
                        // an available quantity of -1 means the stock is not known
                        if (cartItem.getAvailQuantity() == -1) {
                            shouldShowDeleteButton = false;
                            fromPlaceOrder = false;
                        } else {
                            shouldShowDeleteButton = true;
                        }
                        final ShoppingCartItem shoppingCartItem = cartItem;
                        // The three branches set the quantity label and availability line in this
                        // order of priority: not for sale or no matching variant, then out of
                        // stock (0), then limited stock. Paint flag 16 is strike-through. It is
                        // set on the first two, and cleared with & -17 in the last branch.
                        if (!cartItem.isAvailableForSale() || movieNight == null) {
                            cartItemViewHolder.quantityValueText.setText(String.format(getString(R.string.msg_quantity), new Object[]{String.valueOf(cartItem.getQuantity())}));
                            cartItemViewHolder.quantityValueText.setPaintFlags(cartItemViewHolder.originalPriceText.getPaintFlags() | 16);
                            cartItemViewHolder.availabilityText.setVisibility(0);
                            cartItemViewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            cartItemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        } else if (shouldShowDeleteButton) {
                            if (cartItem.getAvailQuantity() == 0) {
                                cartItemViewHolder.quantityValueText.setText(String.format(getString(R.string.msg_quantity), new Object[]{String.valueOf(cartItem.getQuantity())}));
                                cartItemViewHolder.quantityValueText.setPaintFlags(cartItemViewHolder.originalPriceText.getPaintFlags() | 16);
                                cartItemViewHolder.availabilityText.setVisibility(0);
                                cartItemViewHolder.availabilityText.setText(R.string.outOfStock);
                                // Marks the item as out of stock on the model itself, so this flag
                                // persists beyond this view.
                                cartItem.setIsOutOfStock(true);
                                cartItemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            } else {
                                cartItemViewHolder.quantityValueText.setText(String.format(activity.getString(R.string.msg_quantity), new Object[]{String.valueOf(cartItem.getQuantity())}));
                                cartItemViewHolder.quantityValueText.setPaintFlags(cartItemViewHolder.originalPriceText.getPaintFlags() | 16);
                                cartItemViewHolder.availabilityText.setVisibility(0);
                                cartItemViewHolder.availabilityText.setText(String.format(activity.getString(R.string.msg_only_product_available), new Object[]{Integer.valueOf(cartItem.getAvailQuantity())}));
                                cartItemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.orange_color));
                            }
                        } else {
                            cartItemViewHolder.quantityValueText.setText(String.format(getString(R.string.msg_quantity), new Object[]{String.valueOf(cartItem.getQuantity())}));
                            cartItemViewHolder.availabilityText.setVisibility(8);
                            cartItemViewHolder.quantityValueText.setPaintFlags(cartItemViewHolder.quantityValueText.getPaintFlags() & -17);
                        }
                        // Sold-out and unavailable items replace the quantity controls with remove
                        // and move-to-wishlist actions. Both actions remove the cart line first.
                        // The wishlist screen is opened only if the product is not already in the
                        // wishlist.
                        if (cartItem.getAvailQuantity() == 0 || !cartItem.isAvailableForSale()) {
                            cartItemViewHolder.soldOutLayout.setVisibility(0);
                            cartItemViewHolder.addToCartLayout.setVisibility(8);
                            cartItemViewHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dataManager.isNetworkAvailable()) {
                                        deleteCartItem(position, cartItemViewHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                            cartItemViewHolder.soldOutFavoriteText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dataManager.isNetworkAvailable()) {
                                        deleteCartItem(position, cartItemViewHolder.availabilityText);
                                        String str = "";
                                        try {
                                            // The wishlist entry uses the product's first variant
                                            // id, not the variant in the cart. An empty or missing
                                            // id leaves selectedVariantId as "" and omits the
                                            // VARIANT extra.
                                            if (!TextUtils.isEmpty(((Variant) shoppingCartItem.getProduct().getVariantList().get(0)).getVariants_Id())) {
                                                str = ((Variant) shoppingCartItem.getProduct().getVariantList().get(0)).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        shoppingCartItem.getProduct().selectedVariantId = str;
                                        if (cartController.indexInWishList(shoppingCartItem.getProduct()) == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(str)) {
                                                    bundle.putString("VARIANT", str);
                                                }
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());
                                            openScreen(10, bundle);
                                            return;
                                        }
                                        return;
                                    }
                                    showMessage(getString(R.string.internet_unavailble));
                                }
                            });
                        } else {
                            cartItemViewHolder.soldOutLayout.setVisibility(8);
                            cartItemViewHolder.quantityInput.setText(PlobalFunctions.fromHtml(String.valueOf(cartItem.getQuantity())));
                            cartItemViewHolder.quantityInput.setSelection(cartItemViewHolder.quantityInput.getText().length());
                            cartItemViewHolder.quantityInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // Only the IME "done" action (6) is handled. Other actions
                                    // fall through to the default handling.
                                    if (actionId != 6) {
                                        return false;
                                    }
                                    if (dataManager.isNetworkAvailable()) {
                                        int qTy;
                                        if (TextUtils.isEmpty(cartItemViewHolder.quantityInput.getText().toString())) {
                                            showMessage(getString(R.string.cart_edit_quantity_empty));
                                        } else {
                                            // A quantity below 1 deletes the line. An unchanged
                                            // quantity sends no update. parseInt throws on
                                            // non-numeric text, for example text that overflows
                                            // int, and the listener does not catch that.
                                            qTy = Integer.parseInt(cartItemViewHolder.quantityInput.getText().toString());
                                            CrashReporter.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + qTy);
                                            if (qTy < 1) {
                                                deleteCartItem(position, cartItemViewHolder.availabilityText);
                                            } else if (qTy != ((ShoppingCartItem) cartItems.get(position)).getQuantity()) {
                                                updateCartItem(position, qTy, "FROM_USER_ACTION");
                                            }
                                            ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                        }
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                    return true;
                                }
                            });
                            cartItemViewHolder.quantityPlusButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    increaseQuantity(cartItemViewHolder, position, v);
                                }
                            });
                            cartItemViewHolder.quantityMinusButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    decreaseQuantity(cartItemViewHolder, position, v);
                                }
                            });
                        }
                        String variant_json = "";
                        // This runs after the stock branch and can override it. A
                        // subscription-only item with no selling plan is shown as unavailable. A
                        // plan item whose subscriptions are hidden is shown as unavailable as
                        // well.
                        if (TextUtils.isEmpty(cartItem.getSelling_plan_id()) || showSubscriptions) {
                            // getSubscriptionOnly() must be non-null here, because equals is
                            // called on it directly.
                            if (TextUtils.isEmpty(cartItem.getSelling_plan_id()) && cartItem.getSubscriptionOnly().equals("1")) {
                                cartItemViewHolder.availabilityText.setVisibility(0);
                                cartItemViewHolder.availabilityText.setText(R.string.product_not_available_onstore_subscription_only);
                                cartItemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                                cartItemViewHolder.soldOutLayout.setVisibility(0);
                                cartItemViewHolder.addToCartLayout.setVisibility(8);
                                cartItemViewHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dataManager.isNetworkAvailable()) {
                                            deleteCartItem(position, cartItemViewHolder.availabilityText);
                                        } else {
                                            showMessage(getString(R.string.internet_unavailble));
                                        }
                                    }
                                });
                                cartItemViewHolder.soldOutFavoriteText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (dataManager.isNetworkAvailable()) {
                                            deleteCartItem(position, cartItemViewHolder.availabilityText);
                                            if (cartController.indexInWishList(shoppingCartItem.getProduct()) == -1) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.add));
                                                bundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());
                                                openScreen(10, bundle);
                                                return;
                                            }
                                            return;
                                        }
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                });
                            }
                        } else {
                            cartItemViewHolder.availabilityText.setVisibility(0);
                            cartItemViewHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            cartItemViewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                            cartItemViewHolder.soldOutLayout.setVisibility(0);
                            cartItemViewHolder.addToCartLayout.setVisibility(8);
                            cartItemViewHolder.soldOutRemoveText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dataManager.isNetworkAvailable()) {
                                        deleteCartItem(position, cartItemViewHolder.availabilityText);
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            });
                            cartItemViewHolder.soldOutFavoriteText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (dataManager.isNetworkAvailable()) {
                                        deleteCartItem(position, cartItemViewHolder.availabilityText);
                                        String variant_id = "";
                                        try {
                                            if (!TextUtils.isEmpty(((Variant) shoppingCartItem.getProduct().getVariantList().get(0)).getVariants_Id())) {
                                                variant_id = ((Variant) shoppingCartItem.getProduct().getVariantList().get(0)).getVariants_Id();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        shoppingCartItem.getProduct().selectedVariantId = variant_id;
                                        if (cartController.indexInWishList(shoppingCartItem.getProduct()) == -1) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("TAG", getString(R.string.add));
                                            try {
                                                if (!TextUtils.isEmpty(variant_id)) {
                                                    bundle.putString("VARIANT", variant_id);
                                                }
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }
                                            bundle.putParcelable(getString(R.string.wish_list), shoppingCartItem.getProduct());
                                            openScreen(10, bundle);
                                            return;
                                        }
                                        return;
                                    }
                                    showMessage(getString(R.string.internet_unavailble));
                                }
                            });
                        }
                        if (movieNight != null) {
                            ArrayList<ProductOptions> options = movieNight.getOptionList();
                            String variantWithOptions = "";
                            if (options != null) {
                                for (i = 0; i < options.size(); i++) {
                                    String option_name = ((ProductOptions) options.get(i)).getName();
                                    // Options whose name contains the default-title value are
                                    // skipped. The " / " separator depends on the index, not on
                                    // what was appended, so a skipped last option can leave a
                                    // trailing separator.
                                    if (!option_name.contains(getResources().getString(R.string.default_title_value))) {
                                        variantWithOptions = variantWithOptions + option_name;
                                        if (i < options.size() - 1) {
                                            variantWithOptions = variantWithOptions + " / ";
                                        }
                                    }
                                }
                            }
                            if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                                HashMap<String, String> attrMap = cartItem.getCustomAttributes();
                                ArrayList<String> hideFromDisplayList = new ArrayList();
                                // "hide_from_display" holds a JSON array of attribute keys to
                                // omit. That key itself and "pa_linked_products" are never shown.
                                // A malformed array throws to the outer catch and aborts the rest
                                // of the binding.
                                if (attrMap.containsKey("hide_from_display")) {
                                    JSONArray messageJson = new JSONArray((String) attrMap.get("hide_from_display"));
                                    i = 0;
                                    while (i < messageJson.length()) {
                                        hideFromDisplayList.add(messageJson.getString(i));
                                        i++;
                                    }
                                }
                                Iterator it = attrMap.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry pair = (Map.Entry) it.next();
                                    String attrKey = (String) pair.getKey();
                                    if (!(attrKey.equals("pa_linked_products") || attrKey.equals("hide_from_display") || hideFromDisplayList.contains(attrKey))) {
                                        // Each remaining attribute is shown as a bold black key
                                        // line followed by its value. For example, "Engraving" →
                                        // "Hi" gives "Engraving : " on one line and "Hi" on the
                                        // next. HashMap order means attribute order is not stable.
                                        variant_json = variant_json + "<font color='#000000'><strong>" + attrKey + " : </strong></font><br/>" + ((String) pair.getValue()) + "<br/>";
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(variantWithOptions) && TextUtils.isEmpty(variant_json)) {
                                cartItemViewHolder.variantOption1Text.setVisibility(8);
                            } else {
                                cartItemViewHolder.variantOption1Text.setVisibility(0);
                                cartItemViewHolder.variantOption1Text.setText(Html.fromHtml(variantWithOptions + "<br/>" + variant_json));
                            }
                            // Line item messages are keyed by variant id and hold JSON with
                            // optional "message" and "color" fields. A bad color or JSON is
                            // ignored and leaves the previous visibility in place.
                            if (!(TextUtils.isEmpty(cartItem.getVariant_id()) || !lineItemMessages.containsKey(cartItem.getVariant_id()))) {
                                try {
                                    String line_item_message = (String) lineItemMessages.get(cartItem.getVariant_id());
                                    JSONObject messageObject = new JSONObject(line_item_message);
                                    if (!messageObject.isNull("message")) {
                                        String note = messageObject.getString("message");
                                        if (!messageObject.isNull("color")) {
                                            cartItemViewHolder.variantOption2Text.setTextColor(Color.parseColor(messageObject.getString("color")));
                                        }
                                        cartItemViewHolder.variantOption2Text.setVisibility(0);
                                        cartItemViewHolder.variantOption2Text.setText(Html.fromHtml(note));
                                    } else {
                                        cartItemViewHolder.variantOption2Text.setVisibility(8);
                                    }
                                } catch (Exception e2) {
                                }
                            } else {
                                cartItemViewHolder.variantOption2Text.setVisibility(8);
                            }
                            float priceAmt = 0.0f;
                            float salePriceAmt = 0.0f;
                            priceAmt = movieNight.getOriginal_price();
                            salePriceAmt = movieNight.getPrice();
                            if (cartItem.getCartLineDetailsModel() != null && cartItem.getCartLineDetailsModel().size() > 0) {
                                String lineItemLabelStr = "";
                                for (i = 0; i < cartItem.getCartLineDetailsModel().size(); i++) {
                                    CartLineDetailsModel lineModel = (CartLineDetailsModel) cartItem.getCartLineDetailsModel().get(i);
                                    cartItemViewHolder.discountLabelText.setVisibility(0);
                                    // The discount titles are URL-decoded, and each discount is
                                    // shown as "title (-amount)", one per line. The label is made
                                    // visible only when at least one line-level discount exists,
                                    // and it is never hidden here otherwise.
                                    lineItemLabelStr = lineItemLabelStr + URLDecoder.decode(lineModel.getDiscountTile()) + " (-" + plobalFunctions.formatPrice(String.valueOf(lineModel.getDiscountedAmount()), "product.compare_at_price") + ")";
                                    if (i < cartItem.getCartLineDetailsModel().size() - 1) {
                                        lineItemLabelStr = lineItemLabelStr + "\n";
                                    }
                                }
                                cartItemViewHolder.discountLabelText.setText(lineItemLabelStr);
                                cartItemViewHolder.discountLabelText.setTextColor(getResources().getColor(R.color.dark_green));
                            }
                            if (showCompareAtPrice && priceAmt > 0.0f) {
                                cartItemViewHolder.originalPriceText.setVisibility(0);
                                cartItemViewHolder.originalPriceText.setText(plobalFunctions.formatPrice(String.valueOf(priceAmt), "product.compare_at_price"));
                            } else {
                                cartItemViewHolder.originalPriceText.setVisibility(8);
                            }
                            cartItemViewHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(salePriceAmt), "product.price"));
                            float diffAmount = 0.0f;
                            // A discount is shown only when the variant has a non-zero original
                            // price and a positive total discount. With no discount, both the
                            // compare-at price and the percentage are hidden, even if
                            // showCompareAtPrice is set.
                            diffAmount = priceAmt != 0.0f ? movieNight.getTotal_discount() : 0.0f;
                            if (diffAmount > 0.0f) {
                                if (showPercentOff) {
                                    String formattedPrice = plobalFunctions.formatPercentage(String.valueOf(diffAmount));
                                    cartItemViewHolder.discountPercentText.setVisibility(0);
                                    cartItemViewHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), formattedPrice));
                                } else {
                                    cartItemViewHolder.discountPercentText.setVisibility(8);
                                }
                            } else {
                                cartItemViewHolder.originalPriceText.setVisibility(8);
                                cartItemViewHolder.discountPercentText.setVisibility(8);
                            }
                            cartItemViewHolder.originalPriceText.setPaintFlags(cartItemViewHolder.originalPriceText.getPaintFlags() | 16);
                            if (movieNight.isShippingRequires()) {
                                cartItemViewHolder.shippingChargesLayout.setVisibility(0);
                                // A shipping charge of zero or less, on a variant that requires
                                // shipping, shows the "shipping applicable" text instead of an
                                // amount.
                                if (movieNight.getShippingCharges() > 0.0d) {
                                    cartItemViewHolder.shippingChargesValue.setText(plobalFunctions.formatPrice(String.valueOf(movieNight.getShippingCharges()), "display_price_type_shipping_rate"));
                                } else {
                                    cartItemViewHolder.shippingChargesValue.setText(getResources().getString(R.string.shipping_applicable));
                                }
                            } else {
                                cartItemViewHolder.shippingChargesLayout.setVisibility(8);
                            }
                        } else {
                            cartItemViewHolder.shippingChargesLayout.setVisibility(8);
                        }
                        final ProductModel productModel = product;
                        cartItemViewHolder.userImageContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashReporter.log("CarPg-cartViewHolder-mainRelativeLayout-setOnClickListener-id-" + productModel.getProduct_id());
                                Intent productDet = new Intent(getActivity(), ProductDetailsActivity.class);
                                // The details screen receives a new ProductModel carrying only the
                                // id and title, plus the cart variant id under "ID".
                                ProductModel productModel = new ProductModel();
                                productModel.setProduct_id(product.getProduct_id());
                                productModel.setTitle(product.getTitle());
                                productDet.putExtra("TAG", productModel);
                                productDet.putExtra("ID", shoppingCartItem.getVariant_id());
                                startActivity(productDet);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    } catch (Exception e3) {
                        // Any failure while binding a cart row is reported, and the row is left as
                        // far as it got.
                        new CrashReportTask(getActivity(), e3, ClientCredentials.CLIENT_ID, ClientCredentials.CLIENT_KEY, getClass().getSimpleName()).execute(new String[0]);
                    }
                    break;
                case 2: // order details
                    displayOrderDetails();
                    break;
                case 4: // extra message
                    ExtraMessageViewHolder extraMessageViewHolder = (ExtraMessageViewHolder)holder;
                    // The text color comes from accessToken, parsed as a color string. An
                    // unparseable value keeps the current color.
                    if (!TextUtils.isEmpty(extraMessage)) {
                        if (!TextUtils.isEmpty(accessToken)) {
                            try {
                                extraMessageViewHolder.messageView.setTextColor(Color.parseColor(accessToken));
                            } catch (Exception ignored) { }
                        }
                        extraMessageViewHolder.messageView.setText(extraMessage);
                    } else {
                        extraMessageViewHolder.messageView.setText("");
                    }
                    break;

                default:
            }
        }

    }
}
