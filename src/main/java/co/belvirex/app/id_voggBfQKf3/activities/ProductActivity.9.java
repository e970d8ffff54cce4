package co.belvirex.app.id_voggBfQKf3.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import privaza.android.baselib.analytics.BaseHelper;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.ApiSettings;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.listeners.ActivityListener;
import privaza.android.baselib.model.ProductModel;

public class ProductActivity extends BaseActivity implements ActivityListener {

    private BaseHelper baseHelper;
    public AppHelper appHelper;
    private int columnCount;
    private DotProgressBar progressBar;
    TextView titleTextView = null;
    TextView subtitleTextView = null;
    FilterClickListener filterClickListener = null;
    AlertDialog alertDialog = null;
    ProductActivity.SortClickListener sortClickListener = null;
    private ArrayList<ProductModel> products = null;
    private boolean isGridView = true;
    private String sortKey = "";
    private boolean isTransparentBackground = false;
    private int clickedPosition = -1;
    private String layoutType = "1";

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int columnCount;
        private int headerCount = 0;
        private int extraItemCount = 0;
        private final Context context;
        private String alignment;


        public ProductAdapter(Context context,int columnCount){
            this.columnCount = columnCount;
            this.context = context;
        }

        private String getVariantId(ProductModel productModel) {
            // The result is "0" when the product has no variants, or when the variant list is
            // null. Otherwise it is the first variant's id.
            String variant_id = "0";
            if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0)
                variant_id = productModel.getVariantList().get(0).getVariants_Id();
            return variant_id;
        }

        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0){
                // When there is at least one product, the count is the products plus one extra row
                // plus headerCount and extraItemCount, so three products with no headers give 4
                // rows. Changing the extra row means changing every position mapping that depends
                // on it.
                return products.size() + 1 + headerCount + extraItemCount;
            }

            // With a null or empty list, the adapter still reports a single row, so the list is
            // never zero-length.
            return 1;
        }

        public void onWishListClick(ProductModel productModel, final ImageView imageView) {
            String prodId = productModel.getProduct_id();
            CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-WishListClickListener-id-"+prodId);

            // Only when ApiSettings.apiToken is set does adding to the wishlist need a network
            // connection and a logged-in customer. Without it, the request goes straight to
            // sendMessage.
            if(ApiSettings.apiToken){
                if (connectivity.isConnected()) {
                    // Both checks must pass: the user must be logged in and SDKUtility must hold a
                    // customer. If either fails, the login screen opens instead of the wishlist
                    // request.
                    if (Utility.getInstance(context).IsUserLoggedIn()
                            && SDKUtility.getCustomer() != null) {

                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putParcelable(getString(R.string.wish_list),
                                productModel);
                        bundle.putString("VARIANT"
                                , productModel.getVariantList().get(0).getVariants_Id());
                        bundle.putString(getString(R.string.tag_analytics_feature_name),
                                getString(R.string.tag_analytics_productlisting));

                        // Message code 10 carries the wishlist bundle. The "TAG" entry is always
                        // the "add" string, whether the item is being added or removed.
                        sendMessage(10, bundle);

                        // The image view's tag holds the displayed state as "like" or "unlike", so
                        // it must be set before this click. The tag, the icon and the toast all
                        // flip together here, before any reply to the request arrives.
                        if (imageView.getTag().toString().equalsIgnoreCase("unlike")) {
                            imageView.setTag("like");
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), 2131231192);
                            // Only the "like" icon is tinted through appConfig. The "unlike" icon
                            // is shown as decoded.
                            imageView.setImageBitmap(appConfig.tintBitmap(bitmap));
                            showToast(ProductActivity.this.getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), 2131231191));
                            imageView.setTag("unlike");
                            showToast(ProductActivity.this.getResources().getString(R.string.remove_from_wishlist));

                        }
                    } else {
                        // The login screen is opened as a non-guest login with the request code
                        // 201. This request code is what lets the result be matched when it comes
                        // back.
                        Intent i = new Intent(ProductActivity.this, LoginActivity.class);
                        i.putExtra("is_guest_login", false);
                        i.putExtra("isFromPlaceOrder", true);
                        i.putExtra(getString(R.string.tag_analytics_macro_source_screen)
                                , getString(R.string.tag_analytics_productlisting));
                        // The same request code 201 is used by WishListClickListener, so both
                        // login paths return through one result branch.
                        startActivityForResult(i, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showToast(ProductActivity.this.getString(R.string.internet_unavailble));
                }
            }else{
                // In this branch the toast direction comes from the current wishlist index: -1
                // means not yet in the list, so the message is "adding". The same add message is
                // sent either way.
                int wishPos = baseHelper.indexInWishList(productModel);

                if (wishPos != -1) {
                    showToast(ProductActivity.this.getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showToast(ProductActivity.this.getResources().getString(R.string.adding_to_wishlist));
                }

                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putParcelable(getString(R.string.wish_list),
                        productModel);
                bundle.putString(getString(R.string.tag_analytics_feature_name),
                        getString(R.string.tag_analytics_productlisting));
                sendMessage(10, bundle);
            }

        }

        private class ShareClickListener implements View.OnClickListener{

            @Override
            public void onClick(View v) {

                try {
                    // The view's tag must hold the adapter position as an Integer. Any failure in
                    // the cast, the lookup or the share itself is reported through CrashReportTask
                    // instead of being thrown.
                    int p = (int) v.getTag();
                    ProductModel mProduct = products.get(p);
                    CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-ShareProductClickListener-id-"
                            +mProduct.getProduct_id());
                    StoreHelper.INSTANCE.shareProduct(ProductActivity.this, mProduct, getString(R.string.tag_analytics_productlisting));
                }catch (Exception e){
                    new CrashReportTask(ProductActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute().execute();
                }

            }
        }

        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // clickedPosition is kept at the activity level so that later wishlist handling
                // can find which row was tapped. Unlike the share listener, a bad tag here is not
                // caught.
                clickedPosition = (int) v.getTag();
                ProductModel productModel = products.get(clickedPosition);
                String prodId = productModel.getProduct_id();
                CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-WishListClickListener-id-"+prodId);
                // This follows the same rules as onWishListClick, but it sends no "VARIANT" entry
                // and does not change the icon or its tag. The icon is left as it is until the
                // list is updated.
                if(ApiSettings.apiToken){
                    if (connectivity.isConnected()) {
                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putParcelable(getString(R.string.wish_list),
                                    productModel);
                            bundle.putString(getString(R.string.tag_analytics_feature_name),
                                    getString(R.string.tag_analytics_productlisting));
                            sendMessage(10, bundle);
                        } else {
                            Intent i = new Intent(ProductActivity.this, LoginActivity.class);
                            i.putExtra("is_guest_login", false);
                            i.putExtra("isFromPlaceOrder", true);
                            i.putExtra(getString(R.string.tag_analytics_macro_source_screen)
                                    , getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(i, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showToast(getString(R.string.internet_unavailble));
                    }
                }
                else{
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list),
                            productModel);
                    bundle.putString(getString(R.string.tag_analytics_feature_name),
                            getString(R.string.tag_analytics_productlisting));
                    sendMessage(10, bundle);
                }
            }
        }

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsLayout;
            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

            public PlaceholderViewHolder(View v) {
                super(v);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout dummyLayout = (RelativeLayout) itemView.findViewById(R.id.home_dummy_layout);
                // The dummy row's height is forced to the top_margin_60 dimension, whatever height
                // the layout file declares.
                dummyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , (int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {

            LinearLayout gridItemLayout;
            LinearLayout actionLayout;
            LinearLayout topLeftLayout;
            LinearLayout topRightLayout;
            LinearLayout bottomLeftLayout;
            LinearLayout bottomRightLayout;
            LinearLayout ratingLayout;
            TextView titleText;
            TextView discountedPriceText;
            TextView mrpText;
            TextView discountPercentText;
            TextView shopTheLookButton;
            TextView reviewText;
            TextView outOfStockText;
            ImageView productImage;
            ImageView shopTheLookImage;
            ImageView promoBannerImage;
            ImageView wishIcon;
            ImageView shareIcon;
            ImageView videoPlayImage;
            RatingBar ratingBar;
            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            Button addToCartButton;
            DotProgressBar imageProgress;
            DotProgressBar shopTheLookProgress;
            DotProgressBar promoBannerProgress;

            LinearLayout stickerLayout;
            TextView stickerTitle;

            ImageView stickerImage;
            DotProgressBar stickerProgress;

            LinearLayout additionalLabelLayout;

            int position;
            View itemView;


            public ProductViewHolder(View itemView,int width,int height) {
                super(itemView);
                this.itemView = itemView;
                discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                ratingLayout = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = (LinearLayout) itemView.findViewById(R.id.layout_addtional_lable);

                // Grid and list rows use different view ids, so the fields filled here depend on
                // isGridView at the time the holder is created. Fields for the other mode stay
                // null.
                if(isGridView) {
                    promoBannerProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    promoBannerLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    shopTheLookImage = (ImageView) itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerImage = (ImageView) itemView.findViewById(R.id.imageview_product_promo_banner);
                    if(isTransparentBackground) {
                        shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    shopTheLookButton = (TextView) itemView.findViewById(R.id.btn_shopthelook);
                    gridItemLayout = (LinearLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    titleText = (TextView) itemView.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                    if(isTransparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    wishIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);
                    // A width of -1 means no fixed width was given. In that case the product and
                    // shop-the-look images take the activity's columnCount as their width.
                    if(width != -1 ){
                        promoBannerImage.getLayoutParams().width = width;
                        shopTheLookImage.getLayoutParams().width = width;
                    } else {
                        productImage.getLayoutParams().width = ProductActivity.this.columnCount;
                        shopTheLookImage.getLayoutParams().width = ProductActivity.this.columnCount;
                    }
                    // Promo-banner views are top_margin_60 taller than the given height. For
                    // example, with a height of 300 and a dimension of 60, they become 360.
                    if(height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerProgress.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                    }
                    // Layout type "2" lays out the action corners, sets the alignment and styles
                    // the card. Any other layout type keeps the styling from the layout file.
                    if(layoutType.equals("2")) {
                        topLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout flowLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout_price);
                        // Any alignment other than "center" left-aligns the title, the price, the
                        // flow layout and the extra labels, and puts the price row in horizontal
                        // order.
                        if (!alignment.equals("center")) {
                            LinearLayout linearLayoutTitle = (LinearLayout) itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout linearLayoutPrice = (LinearLayout) itemView.findViewById(R.id.linear_layout_price);
                            linearLayoutTitle.setGravity(Gravity.START);
                            linearLayoutPrice.setGravity(Gravity.START);
                            linearLayoutPrice.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(Gravity.START);
                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(layoutParams);
                            // The extra-label layout is optional in the row layout, so it is only
                            // resized when it is present.
                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(params);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }

                        } else {
                            flowLayout.setGravity(Gravity.CENTER);
                        }
                        CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                        // The card and the grid item share one background choice, either
                        // transparent or the normal grid color, taken from
                        // isTransparentBackground.
                        cardView.setBackgroundColor(getResources().getColor(isTransparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));
                        gridItemLayout.setBackgroundColor(getResources().getColor(isTransparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The card gets an equal top_margin_1 margin on all four sides.
                        params.setMargins((int)getResources().getDimension(R.dimen.top_margin_1),(int)getResources().getDimension(R.dimen.top_margin_1)
                                ,(int)getResources().getDimension(R.dimen.top_margin_1),(int)getResources().getDimension(R.dimen.top_margin_1));
                        cardView.setLayoutParams(params);
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                } else {
                    titleText = (TextView) itemView.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                    if(isTransparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    wishIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                    addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                }

                stickerLayout = (LinearLayout)itemView.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = (TextView) itemView.findViewById(R.id.txt_sticker_title);
                // When a width is given, it sets both the width and the height of the product
                // image. For grid rows, this overrides any width set earlier in this constructor.
                if(width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }
                imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = (TextView) itemView.findViewById(R.id.product_review_TextView);
                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                videoPlayImage = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);

                // The image progress indicator must be found before this call, so the order of the
                // lookups above matters.
                StoreHelper.INSTANCE.showProgressBar(context,productImage,imageProgress);

            }
        }

    }

    private class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // These are the message codes handled by this activity. Any unknown code falls through
            // to the default Handler behavior.
            switch (msg.what) {

                case 9:
                    handleProductResponse(msg);
                    break;
                // Message code 10 here is the reply handled as a filter response. The same number
                // is also what the adapter sends for wishlist requests.
                case 10:
                    handleFilterResponse(msg);
                    break;
                case 12:
                    handleDefaultsResponse(msg);
                    break;
                case 33:
                    handleSortResponse(msg);
                    break;
                case 34:
                    handleLogoutResponse(msg);
                    break;
                case 59:
                    handleItemChanged(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
