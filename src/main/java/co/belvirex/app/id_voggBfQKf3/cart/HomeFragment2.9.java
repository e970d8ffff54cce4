package co.belvirex.app.id_voggBfQKf3.cart;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class HomeFragment2 extends BaseUpdateFragment {

    private TextView errorDescriptionView;
    private HomeAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private Button actionButton;
    private int selectedIndex = -1;
    public ArrayList<LayoutModel> layoutModels;
    boolean isRefreshing=false;
    private AppActionListener dataHelper;
    private JSONObject productConfig;
    private boolean hasLoaded=false;
    private boolean isDataRequested = false;
    private com.f.b.t picasso;
    private boolean isGridMode;
    private ProgressDialog progressDialog = null;
    private AppHelper appUtils;
    private int screenWidth;
    public boolean isLoaded = false;
    public boolean shouldReload = false;
    int requestCount = 0;
    private AppSession cartManager;
    private Utility utility;

    private String analyticsPrefix = "HomPgNew-";
    private final Messenger messenger = new Messenger(new MessageHandler());


    /**************************************************Product Adapter******************************************************/

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Bitmap placeholderBitmap = null, likedIcon = null;
        private MessageHandler handler = null;
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareListener = null;
        private int extraItemCount = 0;
        private String actionsLabel;
        private ArrayList<ProductModel> products;
        private LayoutModel layout;
        private String displayType = "1", textAlignment = "center";
        private boolean showPrice = true,
                showOriginalPrice = true,
                showDiscount = true;

        /**
         * Binds one recycled row. View type 1 is a product card and view type 2 is the collection
         * "view more" tile. The whole body sits in one try, so any exception stops binding
         * part-way and leaves the row partly bound, possibly with state left over from its last
         * use.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            try {
                switch (holder.getItemViewType()) {
                    case 1:
                        // Stays true unless a promotion config takes over the card. Only a promo
                        // banner, or a "shop_the_look" promotion, skips the normal product binding
                        // below.
                        boolean isConfigure = true;
                        ProductViewHolder gridHolder = (ProductViewHolder) holder;
                        final ProductModel clickedProduct = products.get(position);
                        // Promotions are checked only for these horizontal layouts. Every other
                        // layout always shows the plain product card.
                        if (layout.getLayout_id().equalsIgnoreCase("1") || layout.getLayout_id().equals("horizontal_scroll") || layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel")) {
                            ConfigModel configModel = appUtils.getPromotionConfig(activity, clickedProduct);
                            if (configModel.object1 != null) {
                                isConfigure = false;

                                // A promotion with no object4 is drawn as a full-width banner in
                                // place of the card.
                                if (configModel.object4 == null) {

                                    gridHolder.gridItemLayout.setVisibility(View.GONE);
                                    gridHolder.promoBannerLayout.setVisibility(View.VISIBLE);

                                    appUtils.showPromoBanner(activity, configModel, clickedProduct, gridHolder.promoBannerLayout, gridHolder.promoBannerImage, gridHolder.promoBannerProgressBar, screenWidth, picasso);
                                } else {
                                    if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        gridHolder.gridItemLayout.setVisibility(View.GONE);
                                        gridHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        if(gridHolder.shopTheLookButton != null) gridHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                        gridHolder.shopTheLookProgressBar.setVisibility(View.VISIBLE);

                                        appUtils.showShopTheLook(activity, configModel, clickedProduct, gridHolder.shopTheLookLayout, gridHolder.shopTheLookImage, gridHolder.shopTheLookProgressBar, screenWidth, picasso);
                                    } else {
                                        // A promotion type other than "shop_the_look" falls back
                                        // to the normal card, so a new object4 value shows the
                                        // product rather than a blank row.
                                        isConfigure = true;
                                    }
                                }
                            }
                        }

                        // Holders are recycled, so a row that last showed a banner or a
                        // shop-the-look view must have those hidden and the card shown again. Any
                        // failure here is swallowed so the rest of the binding still runs.
                        if (isConfigure) {
                            try {
                                gridHolder.shopTheLookLayout.setVisibility(View.GONE);
                                gridHolder.promoBannerLayout.setVisibility(View.GONE);
                                gridHolder.gridItemLayout.setVisibility(View.VISIBLE);
                                if(gridHolder.shopTheLookButton != null) gridHolder.shopTheLookButton.setVisibility(View.GONE);
                            }catch (Exception ignored){}
                            if (gridHolder.addToCartButton != null) {
                                // The fixed add-to-cart button is always hidden. Cart actions are
                                // built from actionsLabel further down.
                                gridHolder.addToCartButton.setVisibility(View.GONE);
                            }

                            appUtils.addProductLabels(activity, getString(R.string.tag_analytics_home), gridHolder.additionalLabelLayout, null, clickedProduct, displayType, textAlignment);

                            // In the carousel with display type 2 the labels get less room, so
                            // each label is capped at 3 lines of 9sp text.
                            if(layout.getLayout_id().equals("horizontal_carousel") && displayType.equals("2")) {
                                int childCount = gridHolder.additionalLabelLayout.getChildCount();

                                for(int j = 0; j < childCount; j++) {
                                    View child = gridHolder.additionalLabelLayout.getChildAt(j);
                                    TextView view = child.findViewById(R.id.txt_discount_message);
                                    view.setLines(3);
                                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                                }
                            }
                            // Both branches set alpha and visibility because a recycled holder
                            // keeps whatever the previous product left. Setting only the
                            // out-of-stock case would fade in-stock items too.
                            if (clickedProduct.isOutOfStock()) {
                                gridHolder.productImage.setAlpha(0.5f);
                                gridHolder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                gridHolder.productImage.setAlpha(1.0f);
                                gridHolder.outOfStockText.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(clickedProduct.getTitle())) {
                                gridHolder.productNameText.setText(Html.fromHtml(clickedProduct.getTitle()));
                            } else {
                                gridHolder.productNameText.setText("");
                            }

                            // In grid mode the prices are filled through loadProducts, using a
                            // one-item list that holds just this product.
                            if (isGridMode) {
                                ArrayList<ProductModel> products1 = new ArrayList<>();
                                products1.add(clickedProduct);

                                loadProducts(products1, this, false, gridHolder.discountedPriceText, gridHolder.mrpText);
                            }

                            productUtils.applyTitleStyle(clickedProduct, gridHolder.productNameText);

                            if (productConfig != null) {
                                try {
                                    gridHolder.reviewText.setTag(clickedProduct.getProduct_id());
                                    ConfigModel config = new ConfigModel();
                                    config.object3 = gridHolder.reviewText;
                                    config.object4 = gridHolder.reviewRatingBar;
                                    appUtils.loadReviews(activity.getApplicationContext(), clickedProduct, productConfig, config);
                                }catch (Exception ignored){}
                            }

                            if(gridHolder.overlayLayout != null) gridHolder.overlayLayout.bringToFront();

                            loadImage(picasso, gridHolder.productImage, gridHolder.imageProgressBar, clickedProduct.getImageInfo(), layout.getLayout_id());
                            // The strike-through flag is OR'd in so the other paint flags on the
                            // text are kept.
                            gridHolder.mrpText.setPaintFlags(gridHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            // The corner containers are cleared before anything is added to them,
                            // so recycled rows do not pile up duplicate badges and icons. Only
                            // bottom-left is checked for null, and the other three are assumed to
                            // exist whenever it does.
                            if(gridHolder.actionBottomLeftLayout != null) {
                                gridHolder.actionBottomLeftLayout.removeAllViews();
                                gridHolder.actionBottomRightLayout.removeAllViews();
                                gridHolder.actionTopRightLayout.removeAllViews();
                                gridHolder.actionTopLeftLayout.removeAllViews();
                            }

                            try {
                                // Only the first variant drives the sticker, the prices and the
                                // discount. A product with no variants keeps whatever price text
                                // the holder already had.
                                if(clickedProduct.getVariantList() != null && clickedProduct.getVariantList().size() > 0) {
                                    final Variant variant = clickedProduct.getVariantList().get(0);
                                    try {
                                        showVariantSticker(gridHolder.stickerLayout, gridHolder.stickerImage, gridHolder.stickerTitleText, variant, clickedProduct, gridHolder.productImage, gridHolder.stickerProgressBar);
                                    } catch (Exception ignored) {
                                    }

                                    // A zero original price means there is no compare-at price, so
                                    // the struck-through price is hidden.
                                    float originalPrice = variant.getOriginal_price(), salePrice = variant.getPrice(), discountPercent = variant.getTotal_discount();

                                    if (showOriginalPrice && originalPrice > 0.0f) {
                                        gridHolder.mrpText.setVisibility(View.VISIBLE);
                                        gridHolder.mrpText.setText(productUtils.formatOriginalPrice(String.valueOf(originalPrice)));
                                    } else {
                                        gridHolder.mrpText.setVisibility(View.GONE);
                                    }

                                    if (showPrice) {
                                        appUtils.updatePriceStyle(activity, gridHolder.discountedPriceText, variant, clickedProduct);
                                        gridHolder.discountedPriceText.setText(productUtils.formatPrice(String.valueOf(salePrice), "product.price"));

                                    } else gridHolder.discountedPriceText.setVisibility(View.GONE);

                                    // In display types other than "2", the discount goes in the
                                    // inline percent text. When the discount is zero, the original
                                    // price is hidden and the percent text is made INVISIBLE,
                                    // which keeps its space so cards stay the same height.
                                    if (showDiscount && !displayType.equals("2") && gridHolder.discountPercentText != null) {
                                        if (discountPercent > 0.0f) {
                                            String discountPercentStr = productUtils.formatDiscount(String.valueOf(discountPercent));
                                            gridHolder.discountPercentText.setVisibility(View.VISIBLE);
                                            gridHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), discountPercentStr));
                                        } else {
                                            gridHolder.mrpText.setVisibility(View.GONE);
                                            gridHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                        }
                                    } else if (displayType.equals("2")) {
                                        if (discountPercent > 0.0f) {
                                            if (showDiscount) {
                                                if (AppConfig.productListingConfig.gridConfigJsonObject.has("discount_percentage")) {
                                                    try {
                                                        JSONObject obj = AppConfig.productListingConfig.gridConfigJsonObject.getJSONObject("discount_percentage");

                                                        if(obj.has("position")) {

                                                            View discView = activity.getLayoutInflater().inflate(R.layout.discount_textview, null);
                                                            TextView percent = discView.findViewById(R.id.txt_discount_percent);
                                                            String discountPercentStr = productUtils.formatDiscount(String.valueOf(discountPercent));

                                                            percent.setText(String.format(getString(R.string.msg_percentage_off), discountPercentStr));

                                                            String discountPosition = obj.getString("position");

                                                            switch (discountPosition) {
                                                                case "bottom-left":
                                                                    if (gridHolder.actionBottomLeftLayout != null)
                                                                        gridHolder.actionBottomLeftLayout.addView(discView);
                                                                    break;

                                                                case "bottom-right":
                                                                    if (gridHolder.actionBottomRightLayout != null)
                                                                        gridHolder.actionBottomRightLayout.addView(discView);
                                                                    break;

                                                                case "top-left":
                                                                    if (gridHolder.actionTopLeftLayout != null)
                                                                        gridHolder.actionTopLeftLayout.addView(discView);
                                                                    break;

                                                                case "top-right":
                                                                    if (gridHolder.actionTopRightLayout != null)
                                                                        gridHolder.actionTopRightLayout.addView(discView);
                                                                    break;
                                                            }
                                                        }
                                                    } catch (JSONException ignored) {}
                                                }
                                            }
                                        } else {
                                            // INVISIBLE keeps the space of the original price when
                                            // it is enabled, so rows with and without a discount
                                            // line up. GONE is used only when original prices are
                                            // turned off.
                                            if (showOriginalPrice) {
                                                gridHolder.mrpText.setVisibility(View.INVISIBLE);
                                            } else gridHolder.mrpText.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }

                            // actionsLabel is a JSON array of actions. Each action has a "type"
                            // and a "layout_id", and may have a "position" and a "theme". The
                            // action row is rebuilt on every bind so that a recycled holder never
                            // shows the actions of the previous product.
                            if (!TextUtils.isEmpty(actionsLabel)) {
                                try {
                                    gridHolder.actionLayout.removeAllViews();
                                    if (!TextUtils.isEmpty(actionsLabel)) {
                                        JSONArray actions = new JSONArray(actionsLabel);
                                        LayoutInflater inflater = activity.getLayoutInflater();
                                        boolean newActionLayout = false;
                                        // In display type "2" on the horizontal layouts, icon
                                        // actions are placed as small icons in card corners
                                        // instead of in the action row.
                                        if(displayType.equals("2") && (layout.getLayout_id().equals("1") || layout.getLayout_id().equals("horizontal_scroll") || layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel"))) {
                                            newActionLayout = true;
                                        }

                                        for (int i = 0; i < actions.length(); i++) {
                                            JSONObject childObj = actions.getJSONObject(i);
                                            String type = childObj.getString("type");
                                            String layout_id = childObj.getString("layout_id");
                                            // Layout id "1" is an icon action such as favorite,
                                            // share or add-to-cart. Any other layout id is a cart
                                            // control.
                                            if(layout_id.equals("1")) {

                                                View view = inflater.inflate(R.layout.product_action_item, null);
                                                if(newActionLayout) {
                                                    view = inflater.inflate(R.layout.product_action_item_2, null);
                                                }
                                                ImageView actionImgView = view.findViewById(R.id.product_action_item_imgView);
                                                boolean isValidType = false;
                                                if (type.equals(getString(R.string.product_action_fav))) {
                                                    // An index of -1 means the product is not
                                                    // wishlisted. With account wishlists it stays -1
                                                    // unless the user is logged in and a customer is
                                                    // loaded. The lookup uses the first variant's id.
                                                    int valid = -1;
                                                    if (AppConfig.WishlistSettings.isAccountWishlist) {
                                                        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                            valid = cartManager.getWishlistIndex(clickedProduct, clickedProduct.getVariantList().get(0).getVariants_Id());
                                                        } else {
                                                            valid = -1;
                                                        }
                                                    } else {
                                                        valid = cartManager.getLocalWishlistIndex(clickedProduct);
                                                    }

                                                    Bitmap imgBitmap;

                                                    if (valid != -1) {
                                                        imgBitmap = likedIcon;
                                                        actionImgView.setTag("like");
                                                    } else {
                                                        imgBitmap = placeholderBitmap;
                                                        actionImgView.setTag("unlike");
                                                    }

                                                    // If either bitmap is null, the default favorite
                                                    // icon is used and the item is tagged "unlike",
                                                    // whatever the wishlist state is.
                                                    if (imgBitmap != null) {
                                                        actionImgView.setImageBitmap(imgBitmap);
                                                    } else {
                                                        actionImgView.setImageResource(R.drawable.favorite_icon);
                                                        actionImgView.setTag("unlike");
                                                    }

                                                    view.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Passes both the item position and the section
                                                            // position, so the toggle can find the product
                                                            // inside this section.
                                                            ProductAdapter.this.toggleFavorite(position, ProductAdapter.this.layout.getPosition(), actionImgView);
                                                        }

                                                    });
                                                    isValidType = true;
                                                } else if (type.equals(getString(R.string.product_action_share))) {
                                                    actionImgView.setImageResource(com.mikelau.croperino.R.drawable.share);
                                                    view.setOnClickListener(shareListener);
                                                    isValidType = true;
                                                } else if (type.equals(getString(R.string.product_action_addtocart))) {
                                                    actionImgView.setImageResource(R.drawable.plus);
                                                    view.setOnClickListener(addToCartListener);
                                                    isValidType = true;
                                                }

                                                // The last action in the array hides its trailing
                                                // divider. This is counted over all entries, so a
                                                // last entry that is skipped leaves the visible last
                                                // icon's divider showing.
                                                if(actions.length() - 1 == i) {
                                                    TextView divider = view.findViewById(R.id.product_action_item_divider);
                                                    divider.setVisibility(View.GONE);
                                                }

                                                // The position stored as the tag is what
                                                // ShareClickListener and the shared add-to-cart
                                                // listener read to find the product.
                                                view.setTag(position);
                                                if(isValidType) {
                                                    if(!newActionLayout) {
                                                        gridHolder.actionLayout.addView(view);
                                                    } else {
                                                        TextView divider = view.findViewById(R.id.product_action_item_divider);
                                                        divider.setVisibility(View.GONE);

                                                        // Corner icons get a fixed small size and equal
                                                        // margins on all sides. An action without a
                                                        // "position" key is inflated but never added.
                                                        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams((int)activity.getResources().getDimension(R.dimen.wish_icon_small_size), (int)activity.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                        prms.setMargins((int)activity.getResources().getDimension(R.dimen.top_margin_3), (int)activity.getResources().getDimension(R.dimen.top_margin_3), (int)activity.getResources().getDimension(R.dimen.top_margin_3), (int)activity.getResources().getDimension(R.dimen.top_margin_3));
                                                        actionImgView.setLayoutParams(prms);

                                                        if(childObj.has("position")) {
                                                            String position1 = childObj.getString("position");

                                                            switch (position1) {
                                                                case "bottom-left":
                                                                    if (gridHolder.actionBottomLeftLayout != null)
                                                                        gridHolder.actionBottomLeftLayout.addView(view);
                                                                    break;

                                                                case "bottom-right":
                                                                    if (gridHolder.actionBottomRightLayout != null)
                                                                        gridHolder.actionBottomRightLayout.addView(view);
                                                                    break;

                                                                case "top-left":
                                                                    if (gridHolder.actionTopLeftLayout != null)
                                                                        gridHolder.actionTopLeftLayout.addView(view);
                                                                    break;

                                                                case "top-right":
                                                                    if (gridHolder.actionTopRightLayout != null)
                                                                        gridHolder.actionTopRightLayout.addView(view);
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else  {
                                                // This branch clears the action row each time it
                                                // runs. If several non-"1" actions are listed, only
                                                // the last one stays, and it also removes any icon
                                                // actions added before it.
                                                gridHolder.actionLayout.setVisibility(View.VISIBLE);
                                                gridHolder.actionLayout.removeAllViews();
                                                gridHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                                // Layout id "2" is a quantity stepper. The starting
                                                // quantity is the cart quantity for variant index 0.
                                                // That value is captured here and used by the dialog
                                                // handler below, so it can be stale by the time the
                                                // dialog is submitted.
                                                if(layout_id.equals("2")) {
                                                    int quantity = cartManager.getCartQuantity(clickedProduct, 0);
                                                    View layout = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);

                                                    if (this.layout.getLayout_id().equalsIgnoreCase("2")) {
                                                        layout = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                    }

                                                    ImageView plusBtn = layout.findViewById(R.id.product_item_addtocart_plus);
                                                    android.widget.ImageView minusBtn = layout.findViewById(R.id.product_item_addtocart_minus);
                                                    TextView quantityTxt = layout.findViewById(R.id.product_item_addtocart_total_quantity);

                                                    // For layouts other than "1" and "2", the quantity
                                                    // text gets a fixed width so the stepper keeps its
                                                    // size.
                                                    if(!this.layout.getLayout_id().equals("1") && !this.layout.getLayout_id().equals("2")) {
                                                        quantityTxt.getLayoutParams().width = (int)getResources().getDimension(R.dimen.top_margin_40);
                                                    }

                                                    // The minus button reads its tag to find the
                                                    // product, so the tag must be the adapter position.
                                                    plusBtn.setTag(position);
                                                    minusBtn.setTag(position);

                                                    quantityTxt.setText(String.valueOf(quantity));

                                                    AddToCartClickListener addListener = new AddToCartClickListener(this.layout, false);
                                                    plusBtn.setOnClickListener(addListener);
                                                    addListener.setQuantity(quantity);

                                                    // This empty listener makes the action row
                                                    // clickable. Taps on it are consumed there and do
                                                    // not open the product details through the card's
                                                    // click listener.
                                                    gridHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                        }
                                                    });

                                                    // Tapping the quantity opens a dialog for entering
                                                    // an exact quantity, prefilled with the number
                                                    // currently shown.
                                                    quantityTxt.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                Dialog qtyDialog = new Dialog(activity);
                                                                qtyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                qtyDialog.setContentView(R.layout.dialog_edit_qty);
                                                                qtyDialog.setCancelable(true);
                                                                final EditText editText = qtyDialog.findViewById(R.id.editText_qty);
                                                                TextView submitTxt = qtyDialog.findViewById(R.id.qty_dialog_button_submit);

                                                                editText.setText(quantityTxt.getText().toString());
                                                                submitTxt.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                                                                            Integer tag = position;
                                                                            if (tag != null) {
                                                                                if (networkHelper.isNetworkAvailable()) {
                                                                                    // The entered text is parsed as an int. The dialog
                                                                                    // is dismissed before the request is sent.
                                                                                    final int inputQuantity = Integer.parseInt(editText.getText().toString());
                                                                                    qtyDialog.dismiss();

                                                                                    if (products != null && products.size() > 0) {
                                                                                        ProductModel clicked = products.get(tag);
                                                                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                        cartItem.setProduct(clicked);
                                                                                        cartItem.setQuantity(inputQuantity);
                                                                                        cartItem.setVariantIndex(0);
                                                                                        cartItem.setVariant_id(clicked.getVariantList().get(0).getVariants_Id());
                                                                                        Bundle bundle = new Bundle();
                                                                                        int position;
                                                                                        // A product not yet in the cart with a positive
                                                                                        // input is sent as "add" when the bound quantity was
                                                                                        // 0, and as "update" otherwise. Everything else goes
                                                                                        // to the branch below, including a zero input. For
                                                                                        // example, bound at 2 with 5 typed, the request
                                                                                        // carries item quantity 2 and ID 5.
                                                                                        if ((position = cartManager.getCartItemIndex(cartItem)) == -1 && inputQuantity > 0) {
                                                                                            if (quantity > 0) {
                                                                                                cartItem.setQuantity(quantity);
                                                                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                                                                bundle.putInt("ID", inputQuantity);
                                                                                            } else {
                                                                                                bundle.putString("TAG", getString(R.string.add));
                                                                                            }
                                                                                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));

                                                                                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                            if (ProductAdapter.this.layout != null && ProductAdapter.this.layout.getType().equals("limespot") && !TextUtils.isEmpty(ProductAdapter.this.layout.getExtra_details())) {
                                                                                                bundle.putString("SOURCE", String.valueOf(ProductAdapter.this.layout.getExtra_details()));
                                                                                            }

                                                                                            bundle.putInt("adapter_position", ProductAdapter.this.layout.getPosition());
                                                                                            bundle.putInt("product_position", tag);
                                                                                            // Every cart change from this adapter goes out as
                                                                                            // request code 9. "ID" holds the new quantity, and
                                                                                            // the item quantity holds the previous one.
                                                                                            sendRequest3(9, bundle);
                                                                                        } else {
                                                                                            if (inputQuantity > 0) {
                                                                                                cartItem.setQuantity(quantity);
                                                                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                                                                bundle.putInt("ID", inputQuantity);
                                                                                            } else {
                                                                                                // An input of 0 deletes the line, and the item
                                                                                                // quantity is set to the current cart quantity so
                                                                                                // the whole amount is removed.
                                                                                                bundle.putString("TAG", getString(R.string.delete));
                                                                                                cartItem.setQuantity(cartManager.getCartQuantity(clicked, 0));
                                                                                            }

                                                                                            // "ID" is set again for both cases, so a delete also
                                                                                            // carries ID 0.
                                                                                            bundle.putInt("ID", inputQuantity);
                                                                                            bundle.putBoolean("send_order_details", true);

                                                                                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                            bundle.putInt("product_position", tag);
                                                                                            bundle.putInt("adapter_position", ProductAdapter.this.layout.getPosition());
                                                                                            sendRequest3(9, bundle);
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    showToast(getResources().getString(R.string.internet_unavailble));
                                                                                }
                                                                            }
                                                                        } else {
                                                                            showToast(getString(R.string.cart_edit_quantity_empty));
                                                                        }
                                                                    }
                                                                }) ;

                                                                qtyDialog.show();
                                                            } catch (Exception ignored){}
                                                        }
                                                    });

                                                    minusBtn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                CrashReporter.logToCrashlytics(analyticsPrefix + "product_action_LinearLayout-removeCartLayout");
                                                                // A displayed "0" means there is nothing to remove,
                                                                // so the tap does nothing.
                                                                if(!quantityTxt.getText().toString().equals("0")) {
                                                                    Integer tag = (Integer) v.getTag();
                                                                    if (tag != null) {
                                                                        if (networkHelper.isNetworkAvailable()) {
                                                                            // The new quantity is one below the displayed value,
                                                                            // while the cart item keeps the displayed value. For
                                                                            // example, 3 sends an update with ID 2, and 1 sends
                                                                            // a delete.
                                                                            int quantity = Integer.parseInt(quantityTxt.getText().toString());
                                                                            quantity--;

                                                                            if (products != null && products.size() > 0) {
                                                                                ProductModel clicked = products.get(tag);
                                                                                // The progress dialog is shown before the request.
                                                                                // The offline branch and the catch dismiss it;
                                                                                // otherwise it stays up until dismissed elsewhere.
                                                                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                                progressDialog.show();

                                                                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                cartItem.setProduct(clicked);
                                                                                cartItem.setSelling_plan_id("");
                                                                                cartItem.setAvailableForSale(true);
                                                                                cartItem.setQuantity(Integer.parseInt(quantityTxt.getText().toString()));
                                                                                cartItem.setVariantIndex(0);
                                                                                cartItem.setVariant_id(clicked.getVariantList().get(0).getVariants_Id());
                                                                                Bundle bundle = new Bundle();
                                                                                if (quantity > 0) {
                                                                                    bundle.putString("TAG", getString(R.string.tag_update));
                                                                                    bundle.putInt("ID", quantity);
                                                                                } else {
                                                                                    bundle.putString("TAG", getString(R.string.delete));
                                                                                }

                                                                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                                bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                                                bundle.putInt("adapter_position", ProductAdapter.this.layout.getPosition());
                                                                                bundle.putInt("product_position", tag);
                                                                                sendRequest3(9, bundle);
                                                                            }
                                                                        } else {
                                                                            dismissDialogs();
                                                                            showToast(getResources().getString(R.string.internet_unavailble));
                                                                        }
                                                                    }
                                                                }
                                                            }catch (Exception ignored){
                                                                dismissDialogs();
                                                            }
                                                        }
                                                    });

                                                    gridHolder.actionLayout.addView(layout);

                                                } else {
                                                    // Any other layout id is a plain add-to-cart button.
                                                    // An optional "theme" sets its background and title
                                                    // colors. Color.parseColor throws on a malformed
                                                    // color, and that is caught by the outer catch,
                                                    // which skips the remaining actions.
                                                    View addToCartButton = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);

                                                    if(childObj.has("theme")) {
                                                        JSONObject theme = childObj.getJSONObject("theme");

                                                        RelativeLayout parent = addToCartButton.findViewById(R.id.product_item_main_relative_layout);
                                                        TextView titleView = addToCartButton.findViewById(R.id.product_item_addtocart_textView);

                                                        parent.setBackgroundColor(Color.parseColor(theme.getString("bg_color")));
                                                        titleView.setTextColor(Color.parseColor(theme.getString("title_color")));
                                                    }

                                                    addToCartButton.setTag(position);
                                                    addToCartButton.setOnClickListener(addToCartListener);
                                                    gridHolder.actionLayout.addView(addToCartButton);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Opens the product details with a scale-up animation that starts from
                            // the tapped card's bounds. Limespot sections also pass their extra
                            // details and the source page.
                            gridHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashReporter.logToCrashlytics(analyticsPrefix + "gridItemHolder-setOnClickListener-id-" + clickedProduct.getProduct_id());
                                    Intent intent =  new Intent(activity.getApplicationContext(), ProductDetailsActivity.class);
                                    intent.putExtra("TAG", clickedProduct);
                                    if (ProductAdapter.this.layout.getType().equals("limespot")) {
                                        if (!TextUtils.isEmpty(ProductAdapter.this.layout.getExtra_details())) {
                                            intent.putExtra("TYPE", String.valueOf(ProductAdapter.this.layout.getExtra_details()));
                                        }
                                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    intent.putExtra("ID",0);

                                    int width=0,height=0;
                                    final ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, width, height, (v.getWidth()), (v.getHeight()));
                                    activity.startActivity(intent, options.toBundle());

                                }
                            });
                            // The holder stores its position and is set as the container's tag, so
                            // code reading the tag gets both.
                            gridHolder.itemPosition = position;
                            gridHolder.itemContainer.setTag(gridHolder);
                        }
                        break;

                    case 2:
                        CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
                        // The "view more" text is forced to all caps only when the configured text
                        // case is "capitalize".
                        if (!TextUtils.isEmpty(productUtils.getViewMoreTextCase()) && productUtils.getViewMoreTextCase().equalsIgnoreCase("capitalize")) {
                            collectionViewHolder.viewMoreText.setAllCaps(true);
                        }

                        collectionViewHolder.gridItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent categoryIntent = new Intent(activity, ProductActivity.class);
                                categoryIntent.putExtra(getString(R.string.categorymodel), layout.getCategoryModel());
                                categoryIntent.putExtra(getString(R.string.title), layout.getName());
                                categoryIntent.putExtra("ID", layout.getId());

                                // For limespot sections, a new LayoutModel carrying the section's
                                // fields is passed along, so the product list can reload the same
                                // recommendation set.
                                if (layout.getType().equals("limespot")) {
                                    categoryIntent.putExtra("TAG", "LIMESPOT");
                                    LayoutModel layoutModel = new LayoutModel();
                                    layoutModel.setLimit(layout.getLimit());
                                    layoutModel.setType(layout.getType());
                                    layoutModel.setOriginalLimit(layout.getOriginalLimit());
                                    layoutModel.setId(layout.getId());
                                    layoutModel.setLayout_id(layout.getLayout_id());
                                    layoutModel.setName(layout.getName());
                                    layoutModel.setExtra_details(layout.getExtra_details());
                                    layoutModel.setCategoryModel(layout.getCategoryModel());
                                    layoutModel.setPosition(layout.getPosition());
                                    layoutModel.setTimer(layout.getTimer());

                                    categoryIntent.putExtra("LIMESPOT", layoutModel);
                                    categoryIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                startActivity(categoryIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            }
                        });
                        break;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Finds the product from the position stored as the clicked view's tag. Any failure,
         * including a missing tag or a stale position, is sent through CrashReportTask instead of
         * crashing the app.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    int position = (int) v.getTag();
                    ProductModel clickedProduct = products.get(position);
                    CrashReporter.logToCrashlytics(analyticsPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" + clickedProduct.getProduct_id());
                    StoreHelper.instance.shareProduct(activity, clickedProduct, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new CrashReportTask(activity,
                            e,
                            ClientCredentials.appId,
                            ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
            }
        }
    }
}
