/*
 * Renders a list of ProductModel objects as grid cards in a RecyclerView. The constructor reads
 * the layout id and the price, original-price and percentage visibility flags from
 * AppConfig.productListingConfig, and the image view type from the client config.
 * onCreateViewHolder uses these to size the product image and choose between two card layouts.
 * onBindViewHolder asks AppHelper.parseProductConfig for a ConfigModel, and its fields decide
 * whether a row is a promo banner, a shop-the-look banner or a normal product card. A normal card
 * gets its title, ratings, image, sticker, prices and discount badge filled in, and a tap opens
 * ProductDetailsActivity. Every flag is set once in the constructor, and both the holder
 * constructor and the binding code read it afterwards.
 */
package co.belvirex.app.id_voggBfQKf3.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Has a single view type and holds the caller's list by reference, so any change to that list
 * appears only after the usual RecyclerView notify call. Bound holders read context, layoutId and
 * the show flags from the enclosing adapter instance.
 */
public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only this value. onCreateViewHolder returns null for any other type,
     * and onBindViewHolder leaves any other type unbound.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private final int viewMode = 0;
    private ArrayList<ProductModel> products;
    /**
     * Shared formatter for prices, discounts and title styling. It is also asked whether an
     * additional label row needs space.
     */
    private PlobalFunctions formatter;
    /**
     * Singleton helper that parses per-product config, applies ratings and discount price colours,
     * and adds discount labels.
     */
    private AppHelper productHelper;
    /**
     * Picasso instance used for banner images; loadImage and applyStickers fetch their own
     * instance through ImageLoader.getInstance.
     */
    private Picasso imageLoader;
    private Context context;
    /**
     * Pixel size read from item_grid_original_height. It is used as the card width, the product
     * image width and the square resize target in loadImage, and it is also the base for the image
     * height in onCreateViewHolder.
     */
    private int itemHeight;
    /**
     * Sent as the "TYPE" extra when a normal card is tapped, and only when it is not empty.
     */
    private String listType;
    /**
     * Sent as the "SOURCE PAGE" extra when a normal card is tapped, and only when it is not empty.
     */
    private String sourcePage;
    /**
     * Ratings are applied only when this is non-null, and the object is passed straight to
     * AppHelper.applyRatings.
     */
    private JSONObject config;
    private LayoutInflater inflater;
    /**
     * Stays null when the client info has no image config, and onCreateViewHolder then keeps the
     * "original" sizing.
     */
    private ImageConfigModel imageConfig;
    /**
     * "2" selects product_grid_item_2 with four corner action slots, smaller text and a
     * configurable corner discount badge. Any other value uses product_grid_card_item.
     */
    private String layoutId = "1";
    /**
     * Each of the three show flags defaults to true and is replaced only by a readable "show"
     * value in its productListingConfig object.
     */
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;
    /**
     * When true, the holder paints the product image, banner images, card, details container and
     * item layout with transparent colours.
     */
    private boolean transparentBackground = false;

    /**
     * Every setting is resolved here, before any holder is created, because the holder constructor
     * already depends on layoutId and transparentBackground.
     */
    public ProductGridAdapter(Context context, ArrayList<ProductModel> products, String listType, String sourcePage, JSONObject config, boolean transparentBackground) {
        this.context = context;
        this.products = products;
        // The singletons get the application context, so they do not hold a reference to an
        // Activity passed in as context.
        formatter = PlobalFunctions.getInstance(context.getApplicationContext());
        productHelper = AppHelper.getInstance();
        // getDimension returns pixels as a float, and the cast truncates, for example 412.5
        // becomes 412.
        itemHeight = (int) context.getResources().getDimension(R.dimen.item_grid_original_height);
        this.listType = listType;
        this.sourcePage = sourcePage;
        productHelper = AppHelper.getInstance();
        imageLoader = ImageLoader.getInstance(context.getApplicationContext());
        this.config = config;
        this.transparentBackground = transparentBackground;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // AppConfig.clientInfo is dereferenced without a check, so it must be set before the
        // adapter is built.
        if (AppConfig.clientInfo.getImageConfigModel() != null) {
            imageConfig = AppConfig.clientInfo.getImageConfigModel();
        }
        // Each block below reads one key only when its object and the key are present and
        // non-null. Any read failure is swallowed, so a value of the wrong type leaves the field
        // at its default.
        if (AppConfig.productListingConfig != null) {
            if (AppConfig.productListingConfig.gridConfigJsonObject != null) {
                // org.json getString turns a non-string value into text, so a numeric 2 becomes
                // "2". That lets it match the "2" comparisons used everywhere else.
                if (!AppConfig.productListingConfig.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        layoutId = AppConfig.productListingConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {

                    }
                }
            }
            if (AppConfig.productListingConfig.percentageConfigJsonObject != null) {
                if (!AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentage = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
            }
            if (AppConfig.productListingConfig.originalPriceConfigJsonObject != null) {
                if (!AppConfig.productListingConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
            }
            if (AppConfig.productListingConfig.priceConfigJsonObject != null) {
                if (!AppConfig.productListingConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                // The default "original" case keeps the height equal to itemHeight, which gives a
                // square image box as wide as the card.
                int param1 = itemHeight;
                String param2 = "original";
                if (imageConfig != null) {
                    switch (imageConfig.getImage_view_type()) {
                        // Square case: the height is itemHeight minus 2.5 item margins. For
                        // example, with itemHeight 400 px and item_margin 8 px, 8 × 2.5 = 20 and
                        // the height is 380.
                        case "square":
                            param2 = imageConfig.getImage_view_type();
                            param1 = (itemHeight - (int) ((context.getResources().getDimension(R.dimen.item_margin)) * 2.5));
                            break;
                        // Vertical case: the height is 1.5 × itemHeight minus 2.5 margins, each
                        // part truncated on its own. With 400 px and 8 px this gives 600 − 20 =
                        // 580.
                        case "vertical":
                            param2 = imageConfig.getImage_view_type();
                            param1 = (int) ((itemHeight * 1.5))
                                    - (int) ((context.getResources().getDimension(R.dimen.item_margin)) * 2.5);
                            break;
                        // Any other type keeps param2 as "original", so the holder paints the
                        // image background white.
                        default:

                            break;

                    }

                }
                Log.v("grid_layout_idIsthe", "" + layoutId);
                View view = null;
                // The view is inflated with a null parent, so the XML layout_* values of its root
                // are not applied. Binding later sets explicit params on itemLayout.
                if (layoutId.equals("2")) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                }
                // The holder gets itemHeight as the image width and param1 as the image height.
                viewHolder = new ProductViewHolder(view, itemHeight, param1, param2);
                break;


        }
        // Null is only possible for a view type other than VIEW_TYPE_ITEM, and getItemViewType
        // never produces one.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ITEM:
                final ProductViewHolder gridItemHolder = (ProductViewHolder) holder;
                final ProductModel product = products.get(position);
                Logger.log("Product list size..", String.valueOf(products.size()));

                //select layout based on object
                final ConfigModel configModel = productHelper.parseProductConfig(context, product);
                // Stays true when object1 is null or when object4 names anything other than
                // shop_the_look.
                boolean normalLayout = true;
                if (configModel.object1 != null) {
                    if (configModel.object4 == null) {

                        normalLayout = false;
                        gridItemHolder.itemLayout.setVisibility(View.GONE);
                        gridItemHolder.shopTheLookBanner.setVisibility(View.GONE);
                        gridItemHolder.promoBanner.setVisibility(View.VISIBLE);

                        gridItemHolder.promoBannerImage.invalidate();
                        ImageInfo pdp_sticer_info = null;
                        // object5, cast to int, picks one image from the product's image list when
                        // it is within range. For example, index 2 picks the third image of three,
                        // but with only two images it falls back to the main image below.
                        if (configModel.object5 != null
                                && product.getImageInfoList() != null
                                && product.getImageInfoList().size() > (int) configModel.object5) {

                            pdp_sticer_info = product.getImageInfoList().get((int) configModel.object5);
                        }
                        if (pdp_sticer_info == null) {
                            pdp_sticer_info = product.getImageInfo();
                        }
                        // The promo banner loads the original-size source, while shop-the-look
                        // uses getSrc. With no usable source, the no-image placeholder is shown
                        // and the spinner is hidden.
                        if (pdp_sticer_info != null && !TextUtils.isEmpty(pdp_sticer_info.getOriginalSrc())) {
                            // The spinner is hidden on both success and error, so it never stays
                            // visible after the load finishes.
                            imageLoader.load(pdp_sticer_info.getOriginalSrc()).into(gridItemHolder.promoBannerImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    gridItemHolder.promoProgress.setVisibility(View.GONE);
                                    gridItemHolder.promoBannerImage.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onError() {
                                    gridItemHolder.promoProgress.setVisibility(View.GONE);
                                    gridItemHolder.promoBannerImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);

                                }
                            });
                        } else {


                            gridItemHolder.promoBannerImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                            gridItemHolder.promoProgress.setVisibility(View.GONE);

                        }
                        // object2 is a target-type string matched by substring, and object3 is the
                        // target id, handle or URL. "Collection" is checked before "URL" and
                        // "Product", so a value containing several of these words takes the first
                        // match. Any exception is swallowed, so a bad target makes the tap do
                        // nothing.
                        gridItemHolder.promoBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (configModel.object2 != null && configModel.object3 != null) {
                                        // Opens ProductActivity for a category titled with this
                                        // row's product title.
                                        if (configModel.object2.toString().contains("Collection")) {
                                            CategoryModel mCategoryModel = new CategoryModel();
                                            mCategoryModel.setCategory_name(product.getTitle());
                                            // Only the exact value "CollectionHandle" sets a
                                            // handle. Any other Collection value treats object3 as
                                            // a category id.
                                            if (!configModel.object2.equals("CollectionHandle")) {
                                                mCategoryModel.setCategory_id(configModel.object3.toString());
                                            } else {
                                                mCategoryModel.setHandle(configModel.object3.toString());
                                            }
                                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when
                                            // context is not an Activity. Every launch in this
                                            // adapter sets it.
                                            Intent mIntent = new Intent(context, ProductActivity.class);
                                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // The "ID" extra carries the category id, which is
                                            // filled in only in the id branch above.
                                            mIntent.putExtra("ID", mCategoryModel.getCategory_id());
                                            mIntent.putExtra(context.getString(R.string.title), "");
                                            mIntent.putExtra(context.getString(R.string.categorymodel), mCategoryModel);
                                            context.startActivity(mIntent);
                                        } else if (configModel.object2.toString().contains("URL")) {
                                            // A URL target is wrapped as a feature_details JSON,
                                            // with a fixed container_id and object3 as
                                            // webview_url, and is passed as a string to
                                            // MainActivityContainer. A JSON error only prints a
                                            // stack trace.
                                            JSONObject feature_details = new JSONObject();
                                            try {
                                                feature_details.put("feature_name", "");
                                                feature_details.put("container_id", "4");
                                                JSONObject elements_json_object = new JSONObject();
                                                elements_json_object.put("webview_url", configModel.object3);
                                                feature_details.put("elements_json", elements_json_object);
                                                Intent mIntent = new Intent(context, MainActivityContainer.class);
                                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mIntent.putExtra("feature_details", feature_details.toString());
                                                context.startActivity(mIntent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (configModel.object2.toString().contains("Product")) {
                                            ProductModel productModel = new ProductModel();
                                            if (!configModel.object2.equals("ProductHandle")) {
                                                productModel.setProduct_id(configModel.object3.toString());
                                            } else {
                                                productModel.setProductHandle(configModel.object3.toString());
                                            }
                                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                                            intent.putExtra("TAG", productModel);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("SOURCE PAGE", context.getString(R.string.tag_analytics_productlisting));

                                            // The "ID" extra is the first variant id of the tapped
                                            // row's own product, not of the target product, and it
                                            // is "0" when that product has no variants.
                                            intent.putExtra("ID", getVariantId(product));
                                            context.startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else {

                        if (!configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                            normalLayout = true;
                        } else {
                            // Shop-the-look mode: hides the item layout and the promo banner, and
                            // shows this banner along with its label when the layout has one.
                            normalLayout = false;
                            gridItemHolder.itemLayout.setVisibility(View.GONE);
                            gridItemHolder.promoBanner.setVisibility(View.GONE);
                            gridItemHolder.shopTheLookBanner.setVisibility(View.VISIBLE);
                            if (gridItemHolder.shopTheLookLabel != null) {
                                gridItemHolder.shopTheLookLabel.setVisibility(View.VISIBLE);
                            }


                            // Uses the product's main image through getSrc, with the same
                            // placeholder and spinner handling as the promo banner.
                            ImageInfo pdp_sticer_info = product.getImageInfo();
                            if (pdp_sticer_info != null && !TextUtils.isEmpty(pdp_sticer_info.getSrc())) {
                                imageLoader.load(pdp_sticer_info.getSrc()).into(gridItemHolder.shopTheLookImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        gridItemHolder.shopTheLookProgress.setVisibility(View.GONE);
                                        gridItemHolder.shopTheLookImage.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError() {
                                        gridItemHolder.shopTheLookProgress.setVisibility(View.GONE);
                                        gridItemHolder.shopTheLookImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                    }
                                });
                            } else {

                                gridItemHolder.shopTheLookImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                gridItemHolder.shopTheLookProgress.setVisibility(View.GONE);

                            }
                            // The tap opens details for this row's own product, but only when
                            // object2 is non-null. Exceptions are swallowed.
                            gridItemHolder.shopTheLookBanner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (configModel.object2 != null) {
                                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                                            intent.putExtra("TAG", product);

                                            intent.putExtra("SOURCE PAGE", context.getString(R.string.tag_analytics_productlisting));

                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }

                    }
                }


                if (normalLayout) {

                    // Hides both banner containers and the shop-the-look label, because this
                    // holder may last have shown a banner row.
                    try {
                        if (gridItemHolder.shopTheLookLabel != null) {
                            gridItemHolder.shopTheLookLabel.setVisibility(View.GONE);
                        }
                        gridItemHolder.shopTheLookBanner.setVisibility(View.GONE);
                        gridItemHolder.promoBanner.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }

                    // Sets the card width to itemHeight pixels and wraps the height, replacing
                    // whatever the inflated XML had.
                    gridItemHolder.itemLayout.setLayoutParams(new FrameLayout.LayoutParams(itemHeight, ViewGroup.LayoutParams.WRAP_CONTENT));
                    gridItemHolder.itemLayout.setVisibility(View.VISIBLE);
                    if (gridItemHolder.actionButton != null) {
                        gridItemHolder.actionButton.setVisibility(View.GONE);
                    }
                    // Out-of-stock products get a half-transparent image and a visible label.
                    // In-stock products use INVISIBLE rather than GONE, so the label keeps its
                    // space and card heights stay equal.
                    if (product.isOutOfStock()) {
                        gridItemHolder.productImage.setAlpha(0.5f);
                        gridItemHolder.outOfStockLabel.setVisibility(View.VISIBLE);

                    } else {
                        gridItemHolder.productImage.setAlpha(1f);
                        gridItemHolder.outOfStockLabel.setVisibility(View.INVISIBLE);
                    }


                    // Html.fromHtml renders entities and tags in the title. An empty title clears
                    // any text left from an earlier binding.
                    if (!TextUtils.isEmpty(product.getTitle())) {
                        gridItemHolder.titleView.setText(Html.fromHtml(product.getTitle()));
                    } else {
                        gridItemHolder.titleView.setText("");
                    }

                    if (gridItemHolder.wishIcon != null) {
                        gridItemHolder.wishIcon.bringToFront();
                    }

                    // The review TextView is tagged with the product id, then the TextView and
                    // RatingBar are passed to applyRatings inside a ConfigModel as object3 and
                    // object4. Any failure is swallowed and leaves the rating views as they were.
                    if (config != null) {
                        try {
                            gridItemHolder.reviewText.setTag(product.getProduct_id());
                            ConfigModel obj = new ConfigModel();
                            obj.object3 = gridItemHolder.reviewText;
                            obj.object4 = gridItemHolder.ratingBar;

                            productHelper.applyRatings(context.getApplicationContext(), product, config, obj);

                        } catch (Exception e) {

                        }
                    }
                    ImageInfo imageInfo = product.getImageInfo();

                    // Runs after the title text is set, so the styling applies to this product's
                    // title.
                    formatter.styleTitle(product, gridItemHolder.titleView);

                    // Adds the discount label views into additionalLabelLayout, with the layout id
                    // passed through.
                    productHelper.addDiscountLabel(context, "Related_products", gridItemHolder.additionalLabelLayout, null, product, layoutId, "");
                    loadImage(gridItemHolder.productImage, gridItemHolder.imageProgress, imageInfo);


                    // ORs the strike-through flag into the existing paint flags. Repeated binds
                    // leave it unchanged.
                    gridItemHolder.originalPrice.setPaintFlags(gridItemHolder.originalPrice.getPaintFlags() | (Paint.STRIKE_THRU_TEXT_FLAG));
                    try {
                        // The corner slots exist only in layout "2", where they are all looked up
                        // together. Clearing them stops discount badges from earlier bindings
                        // piling up.
                        if (gridItemHolder.bottomLeftActions != null) {
                            gridItemHolder.bottomLeftActions.removeAllViews();
                            gridItemHolder.bottomRightActions.removeAllViews();
                            gridItemHolder.topRightActions.removeAllViews();
                            gridItemHolder.topLeftActions.removeAllViews();
                        }
                        // Only the first variant drives the sticker, price and discount. With no
                        // variants, all of these steps are skipped.
                        if (product.getVariantList() != null) {
                            if (product.getVariantList().size() > 0) {
                                Variant variant = product.getVariantList().get(0);
                                float totaldiscount = 0;
                                // Stickers are applied before prices, so a sticker failure, which
                                // applyStickers swallows itself, still lets the prices render.
                                applyStickers(gridItemHolder.stickerLayout, gridItemHolder.stickerImage, gridItemHolder.stickerTitle, variant, product, gridItemHolder.productImage, gridItemHolder.stickerProgress, context);
                                float price = variant.getPrice();
                                if (showPrice) {
                                    productHelper.applyDiscountPriceColor(context, gridItemHolder.discountedPrice, variant, product);


                                    // The float is turned into text before formatting, for example
                                    // 19.99f becomes "19.99", and "product.price" is passed as the
                                    // format key.
                                    String front = formatter.formatPrice(String.valueOf(price), "product.price");
                                    gridItemHolder.discountedPrice.setText(front);
                                } else {
                                    gridItemHolder.discountedPrice.setVisibility(View.GONE);
                                }

                                totaldiscount = variant.getTotal_discount();
                                // A discount of zero or less takes the else branch at the end,
                                // which hides the original price and makes the percentage view
                                // INVISIBLE.
                                if (totaldiscount > 0) {
                                    String finaldiscount = "";
                                    // Layouts other than "2" use the fixed percentage view. For
                                    // example, totaldiscount 25f becomes "25.0" before
                                    // formatDiscount, and the result fills the msg_percentage_off
                                    // format string.
                                    if (showPercentage && !layoutId.equals("2")) {
                                        if (gridItemHolder.discountPercent != null) {
                                            finaldiscount = formatter.formatDiscount(String.valueOf(totaldiscount));
                                            gridItemHolder.discountPercent.setVisibility(View.VISIBLE);
                                            gridItemHolder.discountPercent.setText(String.format(context.getString(R.string.msg_percentage_off), finaldiscount));

                                        }
                                    } else if (layoutId.equals("2")) {
                                        // gridConfigJsonObject is read here without a null check.
                                        // layoutId can only have become "2" when that object was
                                        // present at construction.
                                        if (showPercentage && AppConfig.productListingConfig.gridConfigJsonObject.has("discount_percentage")) {
                                            JSONObject json_obje = AppConfig.productListingConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                            if (json_obje.has("position")) {
                                                // A new badge view is inflated on each bind. The
                                                // corner slots were cleared above, so each card
                                                // shows at most one badge.
                                                View actionview = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                                TextView txt = (TextView) actionview.findViewById(R.id.txt_discount_percent);

                                                finaldiscount = formatter.formatDiscount(String.valueOf(totaldiscount));
                                                txt.setText(String.format(context.getString(R.string.msg_percentage_off), finaldiscount));
                                                String badgePosition = json_obje.getString("position");
                                                // place the discount badge in the configured corner of the card
                                                switch (badgePosition) {
                                                    case "bottom-left":
                                                        if (gridItemHolder.bottomLeftActions != null) {

                                                            gridItemHolder.bottomLeftActions.addView(actionview);
                                                        }
                                                        break;
                                                    case "bottom-right":
                                                        if (gridItemHolder.bottomRightActions != null) {
                                                            gridItemHolder.bottomRightActions.addView(actionview);
                                                        }
                                                        break;
                                                    case "top-left":

                                                        if (gridItemHolder.topLeftActions != null) {
                                                            gridItemHolder.topLeftActions.addView(actionview);
                                                        }
                                                        break;
                                                    case "top-right":
                                                        if (gridItemHolder.topRightActions != null) {

                                                            gridItemHolder.topRightActions.addView(actionview);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                    // The original price is shown only when its flag is on and the
                                    // value is positive, formatted with the
                                    // "product.compare_at_price" key. finaldiscount is reused to
                                    // hold the price text.
                                    float originalprice = variant.getOriginal_price();
                                    if (showOriginalPrice && originalprice > 0) {
                                        gridItemHolder.originalPrice.setVisibility(View.VISIBLE);
                                        finaldiscount = formatter.formatPrice(String.valueOf(originalprice), "product.compare_at_price");
                                        gridItemHolder.originalPrice.setText(finaldiscount);
                                    } else {
                                        gridItemHolder.originalPrice.setVisibility(View.GONE);
                                    }
                                } else {
                                    gridItemHolder.originalPrice.setVisibility(View.GONE);
                                    gridItemHolder.discountPercent.setVisibility(View.INVISIBLE);
                                }

                            }
                        }
                    } catch (Exception e) {

                    }

                    // The tap logs the product id to the crash reporter, then opens product
                    // details with the full ProductModel under "TAG" and an integer 0 under "ID".
                    gridItemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CrashReporter.logToCrashlytics("ProductListCardAdaptergridItemHolder-setOnClickListener-id-" + product.getProduct_id());
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("TAG", product);
                            if (!TextUtils.isEmpty(listType)) {
                                intent.putExtra("TYPE", listType);
                            }
                            if (!TextUtils.isEmpty(sourcePage)) {
                                intent.putExtra("SOURCE PAGE", sourcePage);
                            }
                            intent.putExtra("ID", 0);
                            context.startActivity(intent);
                        }
                    });
                    // The position is recorded at bind time, so it reflects the adapter position
                    // only as of the last bind.
                    gridItemHolder.position = position;
                    gridItemHolder.rootView.setTag(gridItemHolder);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        if (products != null && products.size() > 0) {
            count += products.size();
        }

        return count;
    }

    /**
     * Loads the product image at an itemHeight by itemHeight target, through ResizeTransformation
     * at the same size. Any earlier image is cleared first so a recycled view does not flash the
     * wrong product. A null imageInfo shows the placeholder and stops the spinner.
     */
    private void loadImage(final ImageView imageView, final DotProgressBar progressBar, ImageInfo imageInfo) {
        if (imageInfo != null) {
            imageView.setImageResource(0);
            // Despite its name, dp24 holds itemHeight. Resize, the transformation and centerCrop
            // all use it for both sides, so a 400 × 600 source scaled to a 400 px target comes out
            // 400 × 400 with the excess height trimmed.
            final int dp24 = itemHeight;
            ImageLoader.getInstance(context).load(imageInfo.getSrc())
                    .resize(
                            dp24, dp24)
                    .transform(new ResizeTransformation(context,
                            dp24, dp24))
                    .centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // On failure, the placeholder replaces the cleared image and the spinner
                    // stops.
                    imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads a JSON array of sticker rules from this package's shared preferences under
     * "product_image_sticker" and walks it in order. A rule counts only when "show" is true and
     * its non-empty conditions match the variant and product passed as object1 and object2. A
     * missing or empty preference leaves the sticker layout as it was.
     */
    public void applyStickers(final LinearLayout layout, final ImageView imageView, final TextView textView, final Variant variant, final ProductModel product, final ImageView mImage_product, final DotProgressBar progressBar, final Context context) {
        try {
            String response = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getString("product_image_sticker", "");
            // An empty or absent preference skips all sticker work. Any parsing error ends the
            // whole pass through the outer catch.
            if (!TextUtils.isEmpty(response)) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject stickerObj = array.getJSONObject(i);
                    if (stickerObj.has("show") && stickerObj.getBoolean("show") && !stickerObj.isNull("conditions")) {
                        JSONArray conditionArray = stickerObj.getJSONArray("conditions");
                        if (conditionArray.length() > 0) {
                            AppHelper appHelper = new AppHelper();
                            ConfigModel object = new ConfigModel();
                            object.object1 = variant;
                            object.object2 = product;
                            // A match shows the sticker layout above the image and hides the title
                            // text. A non-match hides the layout and moves on, so a later rule can
                            // still show it.
                            if (appHelper.matchesConditions(conditionArray, object)) {
                                layout.setVisibility(View.VISIBLE);
                                textView.setVisibility(View.GONE);
                                layout.bringToFront();
                                if (stickerObj.has("type")) {
                                    String type = stickerObj.getString("type");
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        // getString throws when "url" is missing, and the outer
                                        // catch then ends the pass for all remaining rules.
                                        String url = stickerObj.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            progressBar.setVisibility(View.VISIBLE);
                                            // The spinner is shown before the load and hidden on
                                            // both outcomes. The image is made visible only on
                                            // success.
                                            ImageLoader.getInstance(ProductGridAdapter.this.context).load(url).into(imageView, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    imageView.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                }


                                if (stickerObj.has("position")) {
                                    String position = stickerObj.getString("position");
                                    // The position string is handed as is to StoreHelper, which
                                    // aligns the layout against the product image.
                                    StoreHelper.instance.alignStickerToProduct(layout, position, mImage_product);
                                }

                                try {

                                    if (stickerObj.has("image_layout")) {

                                        JSONObject objLayout = stickerObj.getJSONObject("image_layout");


                                        // Both multipliers scale the product image's layout width,
                                        // which the holder set to itemHeight. For example, width
                                        // 400 with width_multiplier 0.25 gives 100, and
                                        // height_multiplier 0.2 gives 80.
                                        double Productwidth = mImage_product.getLayoutParams().width;

                                        if (objLayout.has("width_multiplier")) {
                                            double width = objLayout.getDouble("width_multiplier");
                                            int width_1 = (int) (Productwidth * width);
                                            imageView.getLayoutParams().width = width_1;

                                        }
                                        if (objLayout.has("height_multiplier")) {
                                            double height = objLayout.getDouble("height_multiplier");
                                            int height_2 = (int) (Productwidth * height);
                                            imageView.getLayoutParams().height = height_2;

                                        }
                                    }
                                    // stop at the first sticker that was applied
                                    break;
                                } catch (Exception e) {
                                    // Reached only when reading image_layout fails. The break
                                    // above is then skipped, and the loop goes on to the next
                                    // rule.
                                    e.printStackTrace();
                                }
                            } else {
                                layout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns "0" when the product has no variants, otherwise the first variant's id. It is used
     * only for the promo banner's product target.
     */
    private String getVariantId(ProductModel product) {
        String variantID = "0";
        if (product.getVariantList() != null) {
            if (product.getVariantList().size() > 0) {
                Variant variant = product.getVariantList().get(0);
                variantID = variant.getVariants_Id();
            }
        }
        return variantID;
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = 0;

        viewType = VIEW_TYPE_ITEM;

        return viewType;
    }

    /**
     * An inner class, so the constructor can read the adapter's context, formatter, layoutId and
     * transparentBackground. It looks up all views once and applies sizes that stay fixed for the
     * holder's lifetime.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        Button actionButton;
        LinearLayout actionLayout;
        TextView titleView;
        TextView discountedPrice;
        TextView originalPrice;
        ImageView productImage;
        DotProgressBar imageProgress;
        RelativeLayout promoBanner;
        RelativeLayout shopTheLookBanner;
        DotProgressBar promoProgress;
        DotProgressBar shopTheLookProgress;
        ImageView promoBannerImage;
        ImageView shopTheLookImage;
        TextView shopTheLookLabel;
        ImageView shareIcon;
        ImageView wishIcon;
        TextView discountPercent;
        TextView outOfStockLabel;
        View rootView;
        /**
         * Set in onBindViewHolder each time the holder is bound as a normal card.
         */
        int position;
        LinearLayout detailsContainer;
        LinearLayout itemLayout;
        LinearLayout additionalLabelLayout;
        LinearLayout ratingContainer;
        RatingBar ratingBar;
        TextView reviewText;
        /**
         * Looked up only in layout "2" and null otherwise. Binding checks bottomLeftActions to
         * tell which layout it has.
         */
        LinearLayout topLeftActions;
        LinearLayout topRightActions;
        LinearLayout bottomLeftActions;
        LinearLayout bottomRightActions;
        LinearLayout stickerLayout;
        ImageView stickerImage;
        TextView stickerTitle;
        DotProgressBar stickerProgress;

        /**
         * imageWidth is itemHeight, imageHeight is the height from onCreateViewHolder, and the
         * last argument is the image view type. A value of -1 for either size leaves the XML sizes
         * in place.
         */
        public ProductViewHolder(View itemView, int imageWidth, int imageHeight, String propeiteString) {
            super(itemView);
            rootView = itemView;
            ratingContainer = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
            shopTheLookLabel = (TextView) itemView.findViewById(R.id.btn_shopthelook);
            titleView = (TextView) itemView.findViewById(R.id.txt_product_title);
            productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
            // Set before the check below, so an "original" image ends up white even when
            // transparentBackground is true.
            if (transparentBackground) {
                productImage.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent));
            }

            wishIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);

            discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
            originalPrice = (TextView) itemView.findViewById(R.id.txt_price_mrp);
            discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);

            if (imageWidth != -1) {

                productImage.getLayoutParams().width = imageWidth;
                productImage.getLayoutParams().height = imageHeight;

            }

            if (propeiteString.equals("original")) {
                productImage.setBackgroundColor(Color.WHITE);
            }
            // Layout "2" only: finds the four corner slots and the details container, uses smaller
            // sp text sizes, and centres the rating row.
            if (layoutId.equals("2")) {

                topLeftActions = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                topRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                bottomLeftActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                bottomRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                bottomRightActions = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                detailsContainer = (LinearLayout) itemView.findViewById(R.id.llDetailsContainer);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                originalPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                discountedPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                if (transparentBackground) {
                    cardView.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent));
                    detailsContainer.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent));
                }
                ratingContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            if (ratingBar != null) {
                ratingBar.setVisibility(View.VISIBLE);
            }

            // Both banners are present in both layouts, because binding always sets their
            // visibility.
            promoBanner = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
            shopTheLookBanner = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
            promoBannerImage = (ImageView) itemView.findViewById(R.id.imageview_product_promo_banner);
            shopTheLookImage = (ImageView) itemView.findViewById(R.id.imageview_product_shop_the_look);
            promoProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
            shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

            if (transparentBackground) {
                shopTheLookImage.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent));
                promoBannerImage.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent));
            }

            // The promo banner, its image and its spinner are the image height plus top_margin_40.
            // For example, an imageHeight of 380 with a top_margin_40 of 40 px gives 420. The
            // shop-the-look banner adds top_margin_63, while its image and spinner stay at the
            // image height.
            if (imageHeight != -1) {
                promoProgress.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.top_margin_40) + imageHeight;
                promoBannerImage.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.top_margin_40) + imageHeight;
                promoBanner.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.top_margin_40) + imageHeight;

                shopTheLookProgress.getLayoutParams().height = imageHeight;

                shopTheLookImage.getLayoutParams().height = imageHeight;
                shopTheLookBanner.getLayoutParams().height = imageHeight + (int) context.getResources().getDimension(R.dimen.top_margin_63);
                // Shop-the-look banners get a rounded bordered background, but only when a height
                // was supplied.
                shopTheLookBanner.setBackground(ContextCompat.getDrawable(context, R.drawable.rectangle_1_border_corner_radius));
            }
            // Both banners match the card width so they line up with normal cards in the grid.
            if (imageWidth != -1) {
                promoBanner.getLayoutParams().width = imageWidth;
                shopTheLookBanner.getLayoutParams().width = imageWidth;
            }

            imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
            outOfStockLabel = (TextView) itemView.findViewById(R.id.out_of_stock);
            actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
            if (transparentBackground) {
                itemLayout.setBackgroundColor(Color.parseColor("#00000000"));
            }
            shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);

            discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
            originalPrice = (TextView) itemView.findViewById(R.id.txt_price_mrp);
            discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);
            stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
            stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
            stickerTitle = (TextView) itemView.findViewById(R.id.txt_sticker_title);
            stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);
            additionalLabelLayout = (LinearLayout) itemView.findViewById(R.id.layout_addtional_lable);
            // Starts the image spinner when the holder is created, before any load. loadImage
            // hides it when a load ends.
            StoreHelper.instance.showProgressBar(context, productImage, imageProgress);
            ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
            reviewText = (TextView) itemView.findViewById(R.id.product_review_TextView);


            // When products carry an additional label, every card reserves the same fixed row
            // height for it.
            if (formatter.hasProductAdditionalLabel()) {
                if (additionalLabelLayout != null) {
                    additionalLabelLayout.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.top_margin_26);
                }
            }
            if (ratingContainer != null) {
                // The rating row gets a fixed height on every card, whether or not ratings are
                // later applied.
                ratingContainer.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.top_margin_20);
            }

            try {
                if (shopTheLookLabel != null) {
                    // The shop-the-look label uses a fixed 9 sp size, and any failure here is
                    // ignored.
                    shopTheLookLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                }
            } catch (Exception e) {

            }
        }
    }

}
