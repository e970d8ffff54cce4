/*
 * The page is filled twice when needed: once in onCreate from the intent's product, and again
 * after the fetch that runs once the service is bound. Service replies come back on the handler
 * below: request 9 is an add to cart, request 10 a wishlist toggle. The toolbar cart count is
 * refreshed through invalidateOptionsMenu after an add and on resume. The static instance and
 * isActive give other code access to the page.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belvirex.app.id_voggBfQKf3.cart.ProductReviewFragment;
import co.belvirex.app.id_voggBfQKf3.cart.VariantChooserFragment;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.store.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.callback.CartUpdateListener;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * The product page (activity_product_details). Callers pass the product under "TAG" (with "ID",
 * "variant_id" or "selected_variant" the chosen variant id, or 0), or only its id under
 * "product_id"; a product without all its details is fetched by id or handle once the service is
 * bound. It shows the product's images (a tap opens them full screen, a video plays full screen),
 * title, price as the lists format it, description, the wishlist heart (request 10) and, with the
 * store's reviews integration on, its reviews. "Add to cart" adds the only variant (request 9)
 * or opens the variant chooser at the chosen variant, which reports back through onCartUpdate.
 */
public class ProductDetailsActivity extends BaseActivity implements CartUpdateListener {

    /**
     * Set true in onCreate and false in onDestroy.
     */
    public static boolean isActive;
    /**
     * Holds the page whose onCreate ran last.
     */
    private static ProductDetailsActivity instance;

    private ProductModel product;
    /**
     * Stays empty when the intent carries no variant as a String, so variantIndex falls back to
     * the first variant.
     */
    private String variantId = "";
    private String sourcePage = "";
    private String reviewsType = "";
    private LinearLayout imagesLayout;
    private TextView titleText, priceText, comparePriceText, descriptionText;
    private ImageView wishlistIcon;
    private Button addToCartButton;

    /**
     * Runs on the main thread, since the Handler is created on it while the page is built.
     */
    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9) {
                onCartUpdate(msg.getData());
            } else if (msg.what == 10 && msg.getData().getBoolean("REQUEST_STATUS")) {
                // "ID" is the product's place in the wishlist before the request: -1 when it was added
                boolean added = msg.getData().getInt("ID", -1) == -1;
                showToast(getString(added ? R.string.adding_to_wishlist : R.string.remove_from_wishlist));
                showWishlistState();
            }
        }
    });

    public static ProductDetailsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isActive = true;
        setContentView(R.layout.activity_product_details);
        imagesLayout = findViewById(R.id.product_details_images_layout);
        titleText = findViewById(R.id.product_details_title_textView);
        priceText = findViewById(R.id.product_details_price_textView);
        comparePriceText = findViewById(R.id.product_details_compare_price_textView);
        // The compare-at price is drawn struck through.
        comparePriceText.setPaintFlags(comparePriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        descriptionText = findViewById(R.id.product_details_description_textView);
        wishlistIcon = findViewById(R.id.product_details_wishlist_imageView);
        addToCartButton = findViewById(R.id.product_details_addtocart_button);

        Intent intent = getIntent();
        product = intent.getParcelableExtra("TAG");
        // With only an id, the page starts from an empty model; onServiceConnected then finds its
        // details missing and fetches it.
        if (product == null) {
            product = new ProductModel();
            product.setProduct_id(intent.getStringExtra("product_id"));
        }
        // The first of these keys holding a String wins. For example, "ID" = "123" is used even
        // when "variant_id" is also present, while a key holding a non-String value is skipped.
        for (String key : new String[]{"ID", "variant_id", "selected_variant"}) {
            if (intent.getExtras() != null && intent.getExtras().get(key) instanceof String) {
                variantId = intent.getStringExtra(key);
                break;
            }
        }
        if (intent.hasExtra("SOURCE PAGE")) {
            sourcePage = intent.getStringExtra("SOURCE PAGE");
        }
        // Shows whatever the intent carried; a fetched product is shown again later.
        showProduct();
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
        // The heart gets its listener only when the store's favourites feature is configured.
        if (appConfig.getFeatureById(getString(R.string.config_shop_fav)) != null) {
            wishlistIcon.setVisibility(View.VISIBLE);
            wishlistIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleWishlist();
                }
            });
        }
        setupReviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wishlist may have changed on another screen, and invalidateOptionsMenu rebuilds the
        // cart count through onPrepareOptionsMenu.
        showWishlistState();
        invalidateOptionsMenu();
    }

    /**
     * The toolbar's cart with the number of items in it; a tap opens the cart.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        cartItem.setVisible(true);
        View cartView = cartItem.getActionView();
        int count = getSimpleCartItems().size();
        ((TextView) cartView.findViewById(R.id.cart_custom_menu_textView)).setText(count > 0 ? String.format(getString(R.string.product_activity_cart_count), count) : "");
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", appConfig.getFeatureName(getString(R.string.config_shop_cart)));
                    // Container "2" is the cart container that MainActivityContainer opens, named
                    // after the configured cart feature.
                    featureDetails.put("container_id", "2");
                    Intent cartIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    cartIntent.putExtra("feature_details", featureDetails.toString());
                    startActivity(cartIntent);
                } catch (Exception e) {
                }
            }
        });
        return true;
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        // A product that already has all its details needs no fetch; the button is enabled right
        // away.
        if (product.isAllDetailsAvailable()) {
            addToCartButton.setEnabled(true);
            return;
        }
        // On failure only a toast appears and the button is not enabled here.
        AppHelper.getInstance().fetchProduct(getApplicationContext(), product, new ConfigModel(), sourcePage, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if (result instanceof ProductModel) {
                    product = (ProductModel) result;
                    // The flag is set so a later reconnection does not fetch again.
                    product.setIsAllDetailsAvailable(true);
                    showProduct();
                    showWishlistState();
                    addToCartButton.setEnabled(true);
                }
            }

            @Override
            public void onTaskFailed(Object result) {
                showToast(getString(R.string.check_internet));
            }
        });
    }

    private void showProduct() {
        if (!TextUtils.isEmpty(product.getTitle())) {
            titleText.setText(Html.fromHtml(product.getTitle()));
            setTitle(Html.fromHtml(product.getTitle()));
        }
        // Without variants, the price fields keep what the layout shows.
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            Variant variant = product.getVariantList().get(variantIndex());
            priceText.setText(appConfig.formatPriceForType(String.valueOf(variant.getPrice()), "product.price"));
            // For example, price 20 with original price 25 shows 25 struck through next to 20;
            // with an original of 20 or less, the compare price is hidden.
            if (variant.getOriginal_price() > variant.getPrice()) {
                comparePriceText.setText(appConfig.formatPriceForType(String.valueOf(variant.getOriginal_price()), "product.compare_at_price"));
                comparePriceText.setVisibility(View.VISIBLE);
            } else {
                comparePriceText.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(product.getDescription())) {
            descriptionText.setText(Html.fromHtml(product.getDescription()));
        }
        showImages();
    }

    /**
     * One image per image or video medium; a tap opens the images full screen at that image, or
     * plays the video.
     */
    private void showImages() {
        ArrayList<ImageInfo> media = product.getImageInfoList();
        // A product with no media list but a single image is shown with that one image.
        if ((media == null || media.isEmpty()) && product.getImageInfo() != null) {
            media = new ArrayList<>();
            media.add(product.getImageInfo());
        }
        // With neither, the earlier views stay in place.
        if (media == null) return;
        imagesLayout.removeAllViews();
        final ArrayList<String> imageUrls = new ArrayList<>();
        for (final ImageInfo medium : media) {
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.product_details_image_item, imagesLayout, false);
            final String src = !TextUtils.isEmpty(medium.getOriginalSrc()) ? medium.getOriginalSrc() : medium.getSrc();
            if (!TextUtils.isEmpty(src)) {
                Picasso.with(this).load(src).into(imageView);
            }
            if ("video".equals(medium.getType())) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent video = new Intent(ProductDetailsActivity.this, FullScreenVideoActivity.class);
                        video.putExtra("url", medium.getVideoUrl());
                        startActivity(video);
                    }
                });
            } else if (!TextUtils.isEmpty(src)) {
                // Positions count only images, not videos: media [image, video, image] gives
                // positions 0 and 1. Every listener shares the same list, which is complete before
                // any tap.
                final int position = imageUrls.size();
                imageUrls.add(src);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent fullScreen = new Intent(ProductDetailsActivity.this, ProductFullScreenActivity.class);
                        fullScreen.putExtra("position", position);
                        fullScreen.putStringArrayListExtra("imageUrls", imageUrls);
                        // The zoom level is read from preferences when the image is tapped, with 0
                        // when unset.
                        fullScreen.putExtra("scalePer", prefs.getInt("image_zoom_in", 0));
                        startActivity(fullScreen);
                    }
                });
            }
            imagesLayout.addView(imageView);
        }
    }

    /**
     * Index of the variant the caller chose, else the first.
     */
    private int variantIndex() {
        // Callers must make sure the variant list is non-null and non-empty. An id that matches no
        // variant returns index 0.
        for (int i = 0; i < product.getVariantList().size(); i++) {
            if (product.getVariantList().get(i).getVariants_Id().equals(variantId)) {
                return i;
            }
        }
        return 0;
    }

    private void addToCart() {
        // Out of stock, or no variants at all, ends with a message and no request.
        if (product.getVariantList() == null || product.getVariantList().size() == 0 || product.isOutOfStock) {
            showToast(getString(R.string.no_quantity));
        } else if (product.getVariantList().size() > 1) {
            // With several variants, the chooser gets the product, the chosen id and the source
            // page under the keys this page reads, and it reports back through onCartUpdate.
            VariantChooserFragment fragment = new VariantChooserFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TAG", product);
            bundle.putString("ID", variantId);
            bundle.putString("SOURCE PAGE", sourcePage);
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), fragment.getTag());
        } else {
            int index = variantIndex();
            ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
            shoppingCartItem.setProduct(product);
            shoppingCartItem.setSelling_plan_id("");
            shoppingCartItem.setAvailableForSale(true);
            // A direct add is always one unit of the selected variant, with no selling plan.
            shoppingCartItem.setQuantity(1);
            shoppingCartItem.setVariantIndex(index);
            shoppingCartItem.setVariant_id(product.getVariantList().get(index).getVariants_Id());
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.add));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
            bundle.putString("SOURCE PAGE", sourcePage);
            // The reply comes back as request 9 on the handler above.
            sendMessageTo(9, bundle, messenger);
        }
    }

    /**
     * The cart's reply to an add, from the service or from the variant chooser.
     */
    @Override
    public void onCartUpdate(Bundle bundle) {
        showToast(getString(bundle.getBoolean("REQUEST_STATUS") ? R.string.added_to_your_bag : R.string.no_quantity));
        // Rebuilds the menu so the cart count reflects the add.
        invalidateOptionsMenu();
    }

    private void showWishlistState() {
        // -1 from the session means the product is not in the wishlist.
        boolean liked = AppSession.getInstance(this).indexInWishList(product) != -1;
        // The tag records the state as text beside the icon.
        wishlistIcon.setTag(liked ? "like" : "unlike");
        wishlistIcon.setImageResource(liked ? R.drawable.ic_home_header_wish_icon_filled : R.drawable.ic_home_header_wish_icon);
    }

    /**
     * The heart adds the product to the wishlist or takes it out (request 10 with TAG "add" toggles).
     */
    private void toggleWishlist() {
        // When the wishlist needs a login and there is no logged-in customer, the login screen
        // opens with request code 201 and no toggle is sent.
        if (AppConfig.ApiSettings.wishlistRequiresLogin && (!Utility.getInstance(this).IsUserLoggedIn() || SDKUtility.getCustomer() == null)) {
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("is_guest_login", false);
            startActivityForResult(login, 201);
            return;
        }
        // Products without variants are never sent.
        if (product.getVariantList() == null || product.getVariantList().isEmpty()) return;
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putParcelable(getString(R.string.wish_list), product);
        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_pdp));
        sendMessageTo(10, bundle, messenger);
    }

    /**
     * With the store's reviews integration on (its settings under the product prefix, "show" true),
     * the reviews entry opens the product's reviews and the write entry the reviews sheet.
     */
    private void setupReviews() {
        try {
            // With nothing saved, the default "{}" has no "show" key, so reviews stay hidden.
            // Malformed JSON also ends in the catch and keeps them hidden.
            JSONObject reviews = new JSONObject(prefs.getString(getString(R.string.productPrefix) + "reviews", "{}"));
            if (reviews.isNull("show") || !reviews.getBoolean("show")) return;
            // Kept in a field so both click handlers pass the same type.
            reviewsType = reviews.optString("type");
        } catch (Exception e) {
            return;
        }
        // Both entries stay as the layout has them until the settings say to show them.
        View reviewsEntry = findViewById(R.id.product_details_reviews_textView);
        reviewsEntry.setVisibility(View.VISIBLE);
        reviewsEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent reviews = new Intent(ProductDetailsActivity.this, ProductReviewActivity.class);
                reviews.putExtra("Product_id", product.getProduct_id());
                reviews.putExtra("type", reviewsType);
                startActivity(reviews);
            }
        });
        View writeEntry = findViewById(R.id.product_details_write_review_textView);
        writeEntry.setVisibility(View.VISIBLE);
        writeEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductReviewFragment sheet = new ProductReviewFragment();
                Bundle args = new Bundle();
                args.putString("Product_id", product.getProduct_id());
                args.putString("type", reviewsType);
                args.putParcelable("product", product);
                sheet.setArguments(args);
                sheet.show(getSupportFragmentManager(), sheet.getTag());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static instance is left pointing at this page; only the active flag is reset.
        isActive = false;
    }
}
