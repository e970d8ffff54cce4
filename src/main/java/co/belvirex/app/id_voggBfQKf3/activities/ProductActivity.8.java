package co.belvirex.app.id_voggBfQKf3.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.f.b.t;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.LocalDataHelper;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.OnItemActionListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;

/**
 * Product listing screen. It binds products in grid or list form, with promotions, stickers, price
 * and discount display, and per-item actions (wishlist, share, cart stepper) driven by JSON
 * config.
 */
public class ProductActivity extends BaseActivity implements OnItemActionListener {

    private LocalDataHelper baseHelper;
    public AppHelper appConfig4;
    private boolean hasHeader;
    private HashMap<Integer, JSONObject> collectionsByPosition;
    private JSONObject listConfigJson;
    private int columnCount;
    private LayoutModel layoutModel;
    private Messenger messenger9;
    private DotProgressBar progressBar;
    private LinearLayout footerLayout2 = null;
    private LinearLayout footerLayout = null;
    TextView headerTextView = null;
    TextView subtitleTextView = null;
    SortClickListener filterClickListener = null;
    AlertDialog alertDialog = null;
    ProductActivity.FilterClickListener sortClickListener = null;
    /**
     * Here -1 means no sort option is selected yet.
     */
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private boolean isGridView = true;
    private String sortKey = "";
    /**
     * Here -1 means no item has been tapped. It is set to the product index before a wishlist
     * toggle.
     */
    private int clickedPosition = -1;
    private String analyticsSource = "";
    String sourcePage = "";
    private String layoutType = "1";
    private boolean showPrice = true;
    private boolean showCompareAtPrice = true;
    private boolean showDiscount = true;
    /**
     * A refresh broadcast reloads the page config first and then opens the live stream list.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPageConfig();
            openLiveStreamList();
        }
    };

    /**
     * Replies are routed by message code to their handlers. Unknown codes go to the default
     * Handler behavior.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleLogoutResponse(msg);
                    break;
                case 10:
                    handleItemChanged(msg);
                    break;
                case 12:
                    handleSortResponse(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleDefaultsResponse(msg);
                    break;
                case 59:
                    handleProductResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Binds product rows, collection rows and spacer rows. Product rows are view types 1 and 3,
     * and collection rows are type 4. Other types get no binding here.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int columnCount;
        private int footerCount;
        private int headerCount;
        private Bitmap placeholderBitmap;
        private Bitmap likedBitmap;
        private AddToCartClickListener addToCartListener;
        private ShareClickListener shareClickListener;
        private String alignment;
        private final Context context;
        private final View rootView;
        private t imageLoader;
        private String actionsJson;

        /**
         * Shares the product whose index is stored in the clicked view's tag. Any failure,
         * including a missing or non-integer tag, is reported through CrashReportTask and not
         * thrown.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    int itemIndex = (int) v.getTag();
                    ProductModel product = products.get(itemIndex);
                    CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-ShareProductClickListener-" + "id-" + product.getProduct_id());
                    StoreHelper.instance.shareProduct(ProductActivity.this, product, getString(R.string.tag_analytics_productlisting));
                } catch (Exception ex) {
                    CrashReportTask crashReportTask = new CrashReportTask(
                            ProductActivity.this, ex,
                            ClientCredentials.appId,
                            ClientCredentials.apiKey,
                            getClass().getSimpleName());
                    crashReportTask.execute();
                }
            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;

            public CollectionsViewHolder(View v) {
                super(v);
                collectionsLayout = v.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        /**
         * A spacer row with full width and a fixed top_margin_60 height.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout dummylayout = view.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60));
                dummylayout.setLayoutParams(lp);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            int holderViewType = holder1.getItemViewType();
            switch (holderViewType) {
                case 1:
                case 3:
                    // Adapter positions include any leading rows, so the product index is the
                    // position minus one row when hasHeader is set, minus headerCount more. For
                    // example, with hasHeader true, headerCount 2 and position 5, the index is 5 -
                    // 1 - 2 = 2.
                    int realPosition = position;
                    if (hasHeader) {
                        realPosition = realPosition - 1;
                    }
                    realPosition = realPosition - headerCount;
                    if (holder1 instanceof ProductViewHolder) {
                        ProductViewHolder holder = (ProductViewHolder) holder1;

                        final ProductModel product = products.get(realPosition);
                        // This starts true and is cleared on every path that shows the regular
                        // product cell. Only grid view can show a promotion banner or a
                        // shop-the-look tile in place of the product.
                        boolean isPromoBanner = true;
                        Logger.debug("Product list size..", String.valueOf(products.size()));
                        if (isGridView) {
                            ConfigModel model = appConfig4.getPromotionConfig(ProductActivity.this, product);

                            // A promotion applies only when object1 is set. A null object4 means a
                            // plain banner, and "shop_the_look" means the look tile. Any other
                            // object4 value falls back to the normal product cell.
                            if (model.object1 != null) {
                                if (model.object4 == null) {
                                    holder.gridItemLayout.setVisibility(View.GONE);
                                    holder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    appConfig4.showPromoBanner(ProductActivity.this, model, product, holder.promoBannerLayout, holder.promoBannerImage, holder.promoBannerProgress, ProductActivity.this.columnCount, imageLoader);
                                } else if (model.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    holder.gridItemLayout.setVisibility(View.GONE);
                                    holder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                    if (holder.shopTheLookButton != null) {
                                        holder.shopTheLookButton.setVisibility(View.VISIBLE);
                                    }
                                    appConfig4.showShopTheLook(ProductActivity.this, model, product, holder.shopTheLookLayout, holder.shopTheLookImage, holder.shopTheLookProgress, ProductActivity.this.columnCount, imageLoader);
                                } else {
                                    isPromoBanner = false;
                                }
                            } else {
                                isPromoBanner = false;
                            }
                        } else {
                            isPromoBanner = false;
                        }

                        // Holders are recycled, so a row that showed a banner or look tile earlier
                        // must have those hidden and the product cell shown again. Without this,
                        // stale banners would cover products.
                        if (!isPromoBanner) {
                            try {
                                if (holder.shopTheLookButton != null) {
                                    holder.shopTheLookButton.setVisibility(View.GONE);
                                }
                                holder.promoBannerLayout.setVisibility(View.GONE);
                                holder.shopTheLookLayout.setVisibility(View.GONE);
                                holder.gridItemLayout.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                            }

                            if (holder.additionalLabelLayout != null) {
                                holder.additionalLabelLayout.setVisibility(View.GONE);
                            }
                            appConfig4.showProductLabels(ProductActivity.this, getString(R.string.tag_analytics_plp), holder.productLabelLayout, null, product, layoutType, alignment);
                            if (product.isOutOfStock()) {
                                holder.productImage.setAlpha(0.5f);
                                holder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                holder.productImage.setAlpha(1f);
                                // In grid view the out-of-stock label is made INVISIBLE so it
                                // keeps its space and cells in a row stay the same height. In list
                                // view it is made GONE so the row collapses.
                                if (isGridView) {
                                    holder.outOfStockText.setVisibility(View.INVISIBLE);
                                } else {
                                    holder.outOfStockText.setVisibility(View.GONE);
                                }
                            }

                            // All caps is only ever switched on here and never switched back off.
                            // A holder keeps it once the text transform is "capitalize".
                            if (!TextUtils.isEmpty(appConfig.getTextTransform())
                                    && appConfig.getTextTransform().equalsIgnoreCase("capitalize")) {
                                holder.outOfStockText.setAllCaps(true);
                            }

                            // Titles may hold HTML markup and are rendered through Html.fromHtml.
                            // An empty or null title clears the text so a recycled holder does not
                            // show the previous product's title.
                            if (!TextUtils.isEmpty(product.getTitle())) {
                                holder.titleText.setText(Html.fromHtml(product.getTitle()));
                            } else {
                                holder.titleText.setText("");
                            }

                            if (holder.stickerLayout != null) {
                                holder.stickerLayout.bringToFront();
                            }

                            // Wishlist icon and rating bar styling run only when a list config is
                            // present. The icon is tagged with the product id before
                            // applyListConfig receives it. Failures here are ignored so the rest
                            // of the cell still binds.
                            if (listConfigJson != null) {
                                try {
                                    ImageView favImageView = holder.wishIcon;
                                    favImageView.setTag(product.getProduct_id());
                                    ConfigModel model = new ConfigModel();
                                    model.object3 = favImageView;
                                    model.object4 = holder.ratingBar;

                                    appConfig4.applyListConfig(getApplicationContext(), product, listConfigJson, model);
                                } catch (Exception ex) {
                                }
                            }

                            appConfig.setTitleStyle(product, holder.titleText);

                            int productPosition = realPosition;

                            // View type 3 loads the original image. Every other product view type
                            // loads the listing-sized image.
                            if (holder1.getItemViewType() != 3) {
                                loadProductImage(imageLoader, holder.productImage, holder.imageProgress, product.getImageInfo(), isGridView);
                            } else {
                                loadOriginalImage(imageLoader, holder.productImage, holder.imageProgress, product.getImageInfo(), isGridView);
                            }

                            // The flag is ORed onto the existing paint flags, so the
                            // strike-through is added without dropping other flags. Repeated binds
                            // leave it set.
                            holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            try {
                                // The four corner containers are emptied before anything is added.
                                // Recycled holders would otherwise collect one more sticker,
                                // discount badge or action icon on every bind. Only
                                // bottomLeftLayout is null-checked, so the other three are
                                // expected to exist whenever it does.
                                if (holder.bottomLeftLayout != null) {
                                    holder.bottomLeftLayout.removeAllViews();
                                    holder.bottomRightLayout.removeAllViews();
                                    holder.topRightLayout.removeAllViews();
                                    holder.topLeftLayout.removeAllViews();
                                }

                                // Price, stickers and discount are read only from the first
                                // variant. A product with no variants skips this block and keeps
                                // whatever the recycled holder last showed.
                                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                    Variant variant = product.getVariantList().get(0);
                                    float newPriceAvailable = variant.getPrice();

                                    if (variant != null) {
                                        applyProductStickers(holder.stickerContainer, holder.stickerImage,
                                                holder.stickerTitle, variant,
                                                product, holder.productImage,
                                                holder.stickerProgress);
                                    }

                                    // With showPrice off, the price view is hidden. A recycled
                                    // holder is not made visible again here.
                                    if (showPrice) {
                                        appConfig4.applyPriceStyle(ProductActivity.this, holder.discountedPriceText, variant, product);
                                        holder.discountedPriceText.setText(appConfig.formatPrice(String.valueOf(newPriceAvailable), "product.price"));
                                    } else {
                                        holder.discountedPriceText.setVisibility(View.GONE);
                                    }

                                    float discount = variant.getTotal_discount();
                                    // Compare-at price and discount appear only when the first
                                    // variant has a positive total discount. Otherwise the
                                    // compare-at text is GONE and the percent label is INVISIBLE,
                                    // so the layout keeps its place.
                                    if (discount > 0) {
                                        String layout_type = layoutType;
                                        float mrpPriceAvailable = variant.getOriginal_price();
                                        // The compare-at price shows only when enabled and
                                        // positive. Otherwise it is hidden.
                                        if (showCompareAtPrice && mrpPriceAvailable > 0) {
                                            holder.mrpText.setVisibility(View.VISIBLE);
                                            holder.mrpText.setText(appConfig.formatPrice(String.valueOf(mrpPriceAvailable), "product.compare_at_price"));
                                        } else {
                                            holder.mrpText.setVisibility(View.GONE);
                                        }

                                        // List view always behaves as layout "1". Corner placement
                                        // of the discount badge is therefore only possible for
                                        // grid layout "2".
                                        if (!isGridView) {
                                            layout_type = "1";
                                        }

                                        // The inline percent label is used unless discounts are
                                        // hidden, the layout is "2", or the holder has no such
                                        // label. In those cases a badge is placed in a corner, but
                                        // only for grid layout "2" with showDiscount on and a
                                        // "discount_percentage" entry in the grid config.
                                        if (!showDiscount || layout_type.equals("2") || holder.discountPercentText == null) {
                                            if (isGridView && (layoutType.equals("2") && showDiscount) && AppConfig.productListingConfig.gridConfigJsonObject.has("discount_percentage")) {
                                                JSONObject discountConfig = AppConfig.productListingConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                if (discountConfig.has("position")) {
                                                    View discount_layout = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                                    TextView discountTextView = (TextView) discount_layout.findViewById(R.id.txt_discount_percent);
                                                    String percentage = appConfig.formatPercent(String.valueOf(discount));
                                                    discountTextView.setText(String.format(context.getString(R.string.msg_percentage_off), percentage));

                                                    // 0 bottom-left, 1 bottom-right, 2 top-left, 3 top-right
                                                    int discount_position = -1;
                                                    switch (discountConfig.getString("position")) {
                                                        case "top-left":
                                                            discount_position = 2;
                                                            break;
                                                        case "top-right":
                                                            discount_position = 3;
                                                            break;
                                                        case "bottom-left":
                                                            discount_position = 0;
                                                            break;
                                                        case "bottom-right":
                                                            discount_position = 1;
                                                            break;
                                                    }

                                                    switch (discount_position) {
                                                        case 0:
                                                            if (holder.bottomLeftLayout != null) {
                                                                holder.bottomLeftLayout.addView(discount_layout);
                                                            }
                                                            break;
                                                        case 1:
                                                            if (holder.bottomRightLayout != null) {
                                                                holder.bottomRightLayout.addView(discount_layout);
                                                            }
                                                            break;
                                                        case 2:
                                                            if (holder.topLeftLayout != null) {
                                                                holder.topLeftLayout.addView(discount_layout);
                                                            }
                                                            break;
                                                        case 3:
                                                            if (holder.topRightLayout != null) {
                                                                holder.topRightLayout.addView(discount_layout);
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                        } else {
                                            String percentage = appConfig.formatPercent(String.valueOf(discount));
                                            holder.discountPercentText.setVisibility(View.VISIBLE);
                                            holder.discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), percentage));
                                        }
                                    } else {
                                        holder.mrpText.setVisibility(View.GONE);

                                        if (holder.discountPercentText != null) {
                                            holder.discountPercentText.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                CrashReportTask crashReportTask = new CrashReportTask(
                                        ProductActivity.this, ex,
                                        ClientCredentials.appId,
                                        ClientCredentials.apiKey,
                                        getClass().getSimpleName());
                                crashReportTask.execute();
                            }

                            try {
                                holder.actionLayout.removeAllViews();
                                if (!TextUtils.isEmpty(actionsJson)) {
                                    // The value 1 means icons go into the corner containers, as in
                                    // grid layout "2". The value 0 means they go into the action
                                    // row.
                                    int displayAction = 0;
                                    if (layoutType.equals("2") && isGridView) {
                                        displayAction = 1;
                                    }
                                    JSONArray actionArray = new JSONArray(actionsJson);
                                    LayoutInflater actionInflater = getLayoutInflater();
                                    View actionView;

                                    // Listeners store this product index, not the adapter
                                    // position. Indexes are later looked up in products directly.
                                    int finalPosition = realPosition;
                                    for (int actionItem = 0; actionItem < actionArray.length(); actionItem++) {
                                        boolean isAction = false;
                                        JSONObject action = actionArray.getJSONObject(actionItem);
                                        String type = action.getString("type");
                                        String layoutId = action.getString("layout_id");

                                        // Any layout id other than "1" empties the action row on
                                        // each pass, so only the last such action in the array
                                        // stays visible. The continue skips the icon-action
                                        // handling below.
                                        if (!layoutId.equals("1")) {
                                            holder.actionLayout.setVisibility(View.VISIBLE);
                                            holder.actionLayout.removeAllViews();
                                            holder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                                            if (layoutId.equals("2")) {
                                                // The cart quantity is read once at bind time. The
                                                // dialog and the minus button below work from this
                                                // snapshot, or from the text shown, until the row is
                                                // bound again.
                                                int quantityCart = baseHelper.getCartQuantity(product, 0);
                                                actionView = actionInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);

                                                // The grid stepper layout is inflated first and then
                                                // replaced by the list layout when not in grid view.
                                                if (!isGridView) {
                                                    actionView = actionInflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                }

                                                ImageView listPlusBtn = (ImageView) actionView.findViewById(R.id.product_item_addtocart_plus);
                                                ImageView listMinusBtn = (ImageView) actionView.findViewById(R.id.product_item_addtocart_minus);
                                                TextView quantityTextView = (TextView) actionView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                listPlusBtn.setTag(finalPosition);
                                                listMinusBtn.setTag(finalPosition);
                                                quantityTextView.setText(String.valueOf(quantityCart));

                                                AddToCartClickListener addToCartClickListener = new AddToCartClickListener(false);
                                                listPlusBtn.setOnClickListener(addToCartClickListener);
                                                addToCartClickListener.setQuantity(quantityCart);

                                                // An empty listener makes the action row consume
                                                // taps. Taps between the plus and minus controls
                                                // then do not fall through to the item click that
                                                // opens product details.
                                                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                    }
                                                });

                                                final Integer itemIndex = finalPosition;
                                                // Tapping the quantity opens a dialog that starts
                                                // with the displayed quantity and lets the user type
                                                // a new one.
                                                quantityTextView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        try {
                                                            final Dialog dialog = new Dialog(context);
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            dialog.setContentView(R.layout.dialog_edit_qty);
                                                            dialog.setCancelable(true);

                                                            final EditText text = (EditText) dialog.findViewById(R.id.editText_qty);
                                                            final TextView submitbutton = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);
                                                            text.setText(quantityTextView.getText().toString());
                                                            submitbutton.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    // Empty input shows a toast and leaves the dialog
                                                                    // open. The dialog is dismissed only once a
                                                                    // connected submit parses a number.
                                                                    if (TextUtils.isEmpty(text.getText().toString())) {
                                                                        showToast(getString(R.string.cart_edit_quantity_empty));
                                                                    } else if (itemIndex == null) {
                                                                        return;
                                                                    } else {
                                                                        // Cart changes are sent only while connected.
                                                                        // Otherwise a toast is shown and nothing changes.
                                                                        if (connectivity.isConnected()) {
                                                                            int updatedQntt = Integer.parseInt(text.getText().toString());
                                                                            dialog.dismiss();
                                                                            if (products != null && products.size() > 0) {
                                                                                ProductModel product1 = products.get(itemIndex);
                                                                                ShoppingCartItem selectedItem = new ShoppingCartItem();
                                                                                selectedItem.setProduct(product1);
                                                                                selectedItem.setQuantity(updatedQntt);
                                                                                selectedItem.setAvailableForSale(true);
                                                                                selectedItem.setSelling_plan_id("");
                                                                                selectedItem.setVariantIndex(0);
                                                                                String variant_id = product1.getVariantList().get(0).getVariants_Id();

                                                                                selectedItem.setVariant_id(variant_id);
                                                                                Bundle extra2 = new Bundle();
                                                                                // A result of -1 from getCartItemIndex means this
                                                                                // product's first variant is not yet in the cart.
                                                                                int addIndex = baseHelper.getCartItemIndex(selectedItem);

                                                                                // Not in the cart with a positive quantity: this is
                                                                                // an update if the bound snapshot was positive, and
                                                                                // an add otherwise. Everything else, including zero
                                                                                // or negative input, goes to the update or delete
                                                                                // branch.
                                                                                if (addIndex == -1 && updatedQntt > 0) {
                                                                                    if (quantityCart > 0) {
                                                                                        selectedItem.setQuantity(quantityCart);
                                                                                        extra2.putString("TAG", getString(R.string.tag_update));
                                                                                        extra2.putInt("ID", updatedQntt);
                                                                                    } else {
                                                                                        extra2.putString("TAG", getString(R.string.add));
                                                                                    }

                                                                                    extra2.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                                    extra2.putParcelable(getString(R.string.cart_item), selectedItem);
                                                                                    // An empty sourcePage falls back to the category
                                                                                    // analytics tag.
                                                                                    if (TextUtils.isEmpty(sourcePage)) {
                                                                                        extra2.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                                                    } else {
                                                                                        extra2.putString("SOURCE PAGE", sourcePage);
                                                                                    }

                                                                                    // The extra "SOURCE" detail is attached only for
                                                                                    // limespot layouts that carry non-empty extra
                                                                                    // details.
                                                                                    if (layoutModel != null) {
                                                                                        if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                            extra2.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                        }
                                                                                    }
                                                                                    extra2.putInt("product_position", itemIndex);
                                                                                    // Cart requests always go out with message code 9,
                                                                                    // carrying the cart item, the tag that chooses add,
                                                                                    // update or delete, and the product index.
                                                                                    sendMessage(9, extra2);
                                                                                } else {
                                                                                    // A positive quantity updates the item. Zero or less
                                                                                    // deletes it, using the quantity currently stored
                                                                                    // for the product.
                                                                                    if (updatedQntt > 0) {
                                                                                        selectedItem.setQuantity(quantityCart);
                                                                                        extra2.putString("TAG", getString(R.string.tag_update));
                                                                                        extra2.putInt("ID", updatedQntt);
                                                                                    } else {
                                                                                        extra2.putString("TAG", getString(R.string.delete));
                                                                                        selectedItem.setQuantity(baseHelper.getCartQuantity(product1, 0));
                                                                                    }
                                                                                    if (TextUtils.isEmpty(sourcePage)) {
                                                                                        extra2.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                                                    } else {
                                                                                        extra2.putString("SOURCE PAGE", sourcePage);
                                                                                    }

                                                                                    if (layoutModel != null) {
                                                                                        if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                                                            extra2.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                                                        }
                                                                                    }
                                                                                    extra2.putInt("product_position", itemIndex);
                                                                                    extra2.putInt("ID", updatedQntt);
                                                                                    extra2.putBoolean("send_order_details", true);
                                                                                    extra2.putParcelable(getString(R.string.cart_item), selectedItem);
                                                                                    sendMessage(9, extra2);
                                                                                }
                                                                            }
                                                                        } else {
                                                                            showToast(getResources().getString(R.string.internet_unavailble));
                                                                        }
                                                                    }
                                                                }
                                                            });

                                                            dialog.show();
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                });

                                                listMinusBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-removeCartLayout");
                                                        try {

                                                            // Minus does nothing when the displayed quantity is
                                                            // "0", so the count never goes below zero from here.
                                                            if (!quantityTextView.getText().toString().equals("0")) {
                                                                // The button tag holds the product index set at bind
                                                                // time. A missing tag ends the click without action.
                                                                Integer itemIndexInteger = (Integer) v.getTag();
                                                                if (itemIndexInteger == null) {
                                                                    return;
                                                                } else {
                                                                    if (connectivity.isConnected()) {
                                                                        int quantity = Integer.parseInt(quantityTextView.getText().toString());
                                                                        quantity = quantity - 1;
                                                                        if (products != null && products.size() > 0) {
                                                                            ProductModel product1 = products.get(itemIndexInteger);
                                                                            ShoppingCartItem selectedItem = new ShoppingCartItem();
                                                                            selectedItem.setProduct(product1);
                                                                            selectedItem.setAvailableForSale(true);
                                                                            selectedItem.setSelling_plan_id("");
                                                                            selectedItem.setQuantity(Integer.parseInt(quantityTextView.getText().toString()));
                                                                            selectedItem.setVariantIndex(0);
                                                                            String variant_id = product1.getVariantList().get(0).getVariants_Id();

                                                                            selectedItem.setVariant_id(variant_id);

                                                                            Bundle extra2 = new Bundle();

                                                                            // One step down to zero turns into a delete request.
                                                                            // Above zero, it is an update to the new count.
                                                                            if (quantity > 0) {
                                                                                extra2.putString("TAG", getString(R.string.tag_update));
                                                                                extra2.putInt("ID", quantity);
                                                                            } else {
                                                                                extra2.putString("TAG", getString(R.string.delete));
                                                                            }

                                                                            extra2.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                            extra2.putParcelable(getString(R.string.cart_item), selectedItem);
                                                                            extra2.putInt("product_position", itemIndexInteger);
                                                                            sendMessage(9, extra2);
                                                                        }
                                                                    } else {
                                                                        showToast(getResources().getString(R.string.internet_unavailble));
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception ex) {
                                                        }
                                                    }
                                                });

                                                holder.actionLayout.addView(actionView);
                                            } else {
                                                // This is the add-to-cart button variant. Its
                                                // optional "theme" colors must be strings that
                                                // Color.parseColor accepts. A bad value throws, and
                                                // the catch below skips the rest of this row's
                                                // actions.
                                                actionView = actionInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                if (action.has("theme")) {
                                                    JSONObject themeJsonObject = action.getJSONObject("theme");
                                                    RelativeLayout relativeLayout = (RelativeLayout) actionView.findViewById(R.id.product_item_main_relative_layout);
                                                    TextView textView = (TextView) actionView.findViewById(R.id.product_item_addtocart_textView);
                                                    relativeLayout.setBackgroundColor(Color.parseColor(themeJsonObject.getString("bg_color")));
                                                    textView.setTextColor(Color.parseColor(themeJsonObject.getString("title_color")));
                                                }
                                                // The shared add-to-cart listener finds the product
                                                // through this integer tag.
                                                actionView.setTag(finalPosition);
                                                actionView.setOnClickListener(addToCartListener);
                                                holder.actionLayout.addView(actionView);
                                            }

                                            continue;
                                        } else {
                                            actionView = actionInflater.inflate(R.layout.product_action_item, null);
                                            if (displayAction == 1) {
                                                actionView = actionInflater.inflate(R.layout.product_action_item_2, null);
                                            }
                                        }

                                        ImageView imgView = (ImageView) actionView.findViewById(R.id.product_action_item_imgView);
                                        // Icon actions use the placeholder view. Favorite, share
                                        // and add-to-cart are matched by string resources. Unknown
                                        // types leave isAction false and are never added.
                                        if (type.equals(getString(R.string.product_action_fav))) {
                                            imgView.setTag("unlike");
                                            isAction = true;
                                            for (int j = 0; j < product.getOptionList().size(); j++) {
                                                ProductOptions option = product.getOptionList().get(j);
                                                if (option.getName().equalsIgnoreCase("Color")) {
                                                    Variant variant = product.getVariantList().get(0);
                                                    ProductOptions colorOption = variant.getOptionList().get(j);
                                                    colorOption.getName();
                                                    break;
                                                }
                                            }
                                            int foundIndex = -1;

                                            // With API tokens on, the wishlist is checked only for
                                            // a logged-in user with a loaded customer, against the
                                            // first variant. Otherwise the local wishlist is used.
                                            // An index of -1 shows the unliked state.
                                            boolean apiToken = AppConfig.ApiSettings.apiToken;
                                            if (apiToken) {
                                                boolean isUserLoggedIn = Utility.getInstance(getApplicationContext()).IsUserLoggedIn();
                                                if (isUserLoggedIn) {
                                                    if (SDKUtility.getCustomer() != null) {
                                                        foundIndex = baseHelper.findWishlistIndex(product, product.getVariantList().get(0).getVariants_Id());
                                                    }
                                                }
                                            } else {
                                                foundIndex = baseHelper.findLocalWishlistIndex(product);
                                            }

                                            Bitmap bitmap;
                                            if (foundIndex != -1) {
                                                bitmap = likedBitmap;
                                                // The "like" and "unlike" tags record the icon state
                                                // on the image view itself, for the wishlist click
                                                // that receives imgView.
                                                imgView.setTag("like");
                                            } else {
                                                bitmap = placeholderBitmap;
                                                imgView.setTag("unlike");
                                            }

                                            // If the chosen bitmap is not available, the default
                                            // wishlist drawable is shown and the state falls back
                                            // to "unlike".
                                            if (bitmap != null) {
                                                imgView.setImageBitmap(bitmap);
                                            } else {
                                                imgView.setImageResource(R.drawable.ic_wishlist);
                                                imgView.setTag("unlike");
                                            }

                                            final int itemIndex = finalPosition;

                                            actionView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The tapped index is kept in clickedPosition before
                                                    // the wishlist call, so the result can be matched
                                                    // back to this row.
                                                    clickedPosition = itemIndex;
                                                    ProductModel productItem = ProductActivity.this.products.get(itemIndex);
                                                    onWishListClick(productItem, imgView);
                                                }
                                            });
                                        } else if (type.equals(getString(R.string.product_action_share))) {
                                            imgView.setImageResource(com.mikelau.croperino.R.drawable.share);
                                            isAction = true;
                                            // ShareClickListener casts the view tag to int. The
                                            // tag is set to the product index a few lines below,
                                            // before the view can be clicked.
                                            actionView.setOnClickListener(shareClickListener);
                                        } else if (type.equals(getString(R.string.product_action_addtocart))) {
                                            imgView.setImageResource(R.drawable.plus);
                                            isAction = true;
                                            actionView.setOnClickListener(addToCartListener);
                                        }

                                        // The last action in the array hides its divider, so none
                                        // trails after the final icon.
                                        if (actionArray.length() - 1 == actionItem) {
                                            TextView divider1 = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                            divider1.setVisibility(View.GONE);
                                        }
                                        actionView.setTag(finalPosition);
                                        // In corner mode the divider is always hidden and the icon
                                        // is given a small fixed size with small margins. The icon
                                        // is placed only when the action has a known "position".
                                        // Otherwise it is dropped.
                                        if (isAction) {
                                            if (displayAction == 0) {
                                                holder.actionLayout.addView(actionView);
                                            } else {
                                                TextView divider1 = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                                divider1.setVisibility(View.GONE);
                                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                params.setMargins((int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3));

                                                imgView.setLayoutParams(params);
                                                if (action.has("position")) {
                                                    String position1 = action.getString("position");
                                                    int pos = -1;

                                                    switch (position1) {
                                                        case "top-left":
                                                            pos = 2;
                                                            break;
                                                        case "top-right":
                                                            pos = 3;
                                                            break;
                                                        case "bottom-left":
                                                            pos = 0;
                                                            break;
                                                        case "bottom-right":
                                                            pos = 1;
                                                            break;
                                                    }

                                                    switch (pos) {
                                                        case 0:
                                                            if (holder.bottomLeftLayout != null) {
                                                                holder.bottomLeftLayout.addView(actionView);
                                                            }
                                                            break;
                                                        case 1:
                                                            if (holder.bottomRightLayout != null) {
                                                                holder.bottomRightLayout.addView(actionView);
                                                            }
                                                            break;
                                                        case 2:
                                                            if (holder.topLeftLayout != null) {
                                                                holder.topLeftLayout.addView(actionView);
                                                            }
                                                            break;
                                                        case 3:
                                                            if (holder.topRightLayout != null) {
                                                                holder.topRightLayout.addView(actionView);
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // A tap on the row opens product details with the product, its variant
                            // id and the listing source. The limespot type extra is added only
                            // when analyticsSource is non-empty.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashReporter.logToCrashlytics("PLPg-gridItemHolder-setOnClickListener-id-" + product.getProduct_id());
                                    Intent i = new Intent(context, ProductDetailsActivity.class);

                                    i.putExtra("TAG", product);
                                    if (!TextUtils.isEmpty(analyticsSource)) {
                                        if (layoutModel != null) {
                                            if (layoutModel.getType().equals("limespot")
                                                    && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                i.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                            }
                                        }
                                    }

                                    i.putExtra("ID", getVariantId(product));
                                    i.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));

                                    // The details screen scales up from the tapped cell's bounds.
                                    Bundle bndlanimation =
                                            ActivityOptions.makeScaleUpAnimation(v, 0, 0,
                                                    v.getWidth(), v.getHeight()).toBundle();
                                    context.startActivity(i, bndlanimation);
                                }
                            });

                            // The product index and the holder are kept on the item view for code
                            // that reads them back from the view.
                            holder.position = productPosition;
                            holder.itemView.setTag(holder);
                        }
                    }
                    break;
                case 4:
                    CollectionsViewHolder holder2 = (CollectionsViewHolder) holder1;
                    // Collection rows are keyed by raw adapter position, not by product index. A
                    // position with no entry passes null to addBannerView.
                    addBannerView(holder2.collectionsLayout, collectionsByPosition.get(position));
                    break;
            }
        }
    }
}
