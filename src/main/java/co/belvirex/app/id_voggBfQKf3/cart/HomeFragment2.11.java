package co.belvirex.app.id_voggBfQKf3.cart;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.helper.ImageHelper;
import com.brimevia.autoscrollviewpager.view.AutoScrollViewPager;
import java.util.ArrayList;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.LayoutModel;

public class HomeFragment2 extends BaseUpdateFragment {

    private boolean isGridMode;
    boolean isRefreshing = false;
    public boolean isLoaded = false;

    public ArrayList<LayoutModel> layoutModels;

    public boolean isPaused2 = false;

    private ProgressDialog progressDialog = null;
    private int collectionHeight= 0;
    private int screenWidth;
    private AppActionListener dataHelper;

    private final Messenger messenger = new Messenger(new MessageHandler());

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The message codes 9, 10, 55 and 59 are sent through this Messenger, and each code
            // goes to its own handler. Any other code is passed on to Handler's default handling.
            switch (msg.what) {
                case 9:
                    handleWishlistMessage(msg);
                    break;
                case 10:
                    handleProductListResponse(msg);
                    break;
                case 55:
                    handleActionMessage(msg);
                    break;
                case 59:
                    handleSectionProductsResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Several view types share one layout and holder. Any type with no case here returns
            // null, so each value from getItemViewType must have a case.
            switch (viewType) {
                case 0:
                    // A null parent means the inflated view has no layout params from the
                    // RecyclerView until it is attached.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);

                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner_circle, null);
                    return new CollectionViewHolder(view);

                case 2:
                case 12:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_banner, null);
                    return new BannerViewHolder(view);

                case 3:
                case 8:
                case 4:
                case 19:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    return new CollectionProductViewHolder(view);
                case 5:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_staggred_view_horizontal_main, null);
                    return new StaggeredViewHolder(view);
                case 6:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 7:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 9:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new EmptyViewHolder(view);
                case 10:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 11:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 13:
                case 14:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 16:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
                case 18:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(view);
            }
            return null;
        }

        // Maps the section type of each home layout entry to its view type
        @Override
        public int getItemViewType(int position) {
            // Any type string that is not listed falls through and returns 0, which gives it the
            // square promo banner layout.
            LayoutModel layoutModel = layoutModels.get(position);
            switch (layoutModel.getType()){
                case "banner":
                    return 2;
                case "promo":

                    // The layout ids "1" and "square" give the square promo layout, and every
                    // other id gives the circle layout. This needs a non-null layout id.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")){
                        return 0;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")){
                        return 0;
                    } else {
                        return 1;
                    }
                case "productcollection":
                    return 3;
                case "products":
                    return 4;
                case "staggered":
                    return 5;
                case "announcement_promo":
                    return 6;
                case "animated_promo":
                    return 7;
                case "limespot":
                    return 8;
                case "HOME_DUMMY_SEARCH_BAR":
                    return 9;
                case "dynamic_shelf":
                    return 10;
                case "webview":
                    return 11;
                case "banner_dynamic_shelf":
                    return 12;
                case "tab_banner":
                    return 13;
                case "card_banner":
                    return  14;
                case "banner_grid":
                    return 16;
                case "data_source_api":
                    return 18;
                case "nosto":
                    return 19;
            }
            return 0;
        }

        /**
         * This counter is declared but never read or changed in the adapter code shown.
         */
        private int extraCount=0;

        public class BannerViewHolder extends RecyclerView.ViewHolder{

            AutoScrollViewPager pager;
            View rootView;
            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;

            public BannerViewHolder(View itemView) {
                super(itemView);

                rootView = itemView;
                pager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
                bannerLayout =  (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
            }

        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder{

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }

        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout bannerLayout;
            LinearLayout indicatorLayout;
            LinearLayout collectionsLayout;
            TextView viewAllText;
            RelativeLayout viewAllLayout;

            public CollectionViewHolder(View itemView) {
                super(itemView);


                collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
                viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
                viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
                bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
            }
        }

        public class StaggeredViewHolder extends RecyclerView.ViewHolder{

            LinearLayout horizontalLayout;

            public StaggeredViewHolder(View itemView) {
                super(itemView);
                horizontalLayout = (LinearLayout) itemView.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }

        }

    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Bitmap placeholderBitmap = null;
        private Bitmap likedIcon = null;
        private LayoutModel layout;
        private String displayType = "1";
        private boolean showOriginalPrice = true;
        private String textAlignment = "center";

        public class ProductViewHolder extends RecyclerView.ViewHolder{

            View itemView;
            TextView discountedPriceText;
            TextView productNameText;
            TextView mrpText;
            ImageView productImage;
            ImageView removeIcon;
            TextView outOfStockText;
            LinearLayout actionLayout;

            TextView reviewText;
            TextView discountPercentText;

            RatingBar reviewRatingBar;
            Button addToCartButton;
            LinearLayout actionTopLeftLayout;
            LinearLayout actionTopRightLayout;
            LinearLayout actionBottomLeftLayout;
            LinearLayout actionBottomRightLayout;
            ImageView videoPlayIcon;

            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;

            ImageView promoBannerImage;
            ImageView shopTheLookImage;
            TextView shopTheLookButton;

            LinearLayout reviewRatingLayout;
            LinearLayout additionalLabelLayout;

            int adapterPosition;

            LinearLayout gridItemLayout;

            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitleText;

            DotProgressBar promoBannerProgressBar;
            DotProgressBar shopTheLookProgressBar;
            DotProgressBar imageProgressBar;

            DotProgressBar stickerProgressBar;

            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.itemView = itemView;
                // Every lookup in this constructor depends on the fields layout, displayType and
                // textAlignment, so those must be set before any holder is created.
                imageProgressBar = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);

                discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                reviewRatingLayout = (LinearLayout) itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = (LinearLayout) itemView.findViewById(R.id.layout_addtional_lable);

                // The "1" and the three horizontal layout ids share the grid item views; any other
                // layout id uses the product list item ids in the else branch, where
                // gridItemLayout and the promo and shop-the-look views stay null.
                if(layout.getLayout_id().equalsIgnoreCase("1") || layout.getLayout_id().equals("horizontal_scroll") ||
                        layout.getLayout_id().equals("horizontal_grid") || layout.getLayout_id().equals("horizontal_carousel")){
                    productNameText = (TextView) itemView.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                    removeIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);
                    gridItemLayout =  (LinearLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);

                    // The inner check on "1" is always true here, because the outer condition
                    // already requires it. The corner action layouts are bound again at 360 for
                    // every grid layout when displayType is "2".
                    if(displayType.equals("2") && layout.getLayout_id().equalsIgnoreCase("1")){
                        actionTopLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        actionTopRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        actionBottomLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        actionBottomRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);

                        if(layout.getLayout_id().equalsIgnoreCase("1")){
                            CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins((int)activity.getResources().getDimension(R.dimen.top_margin_1),(int)activity.getResources().getDimension(R.dimen.top_margin_1),(int)activity.getResources().getDimension(R.dimen.top_margin_1),(int)activity.getResources().getDimension(R.dimen.top_margin_1));
                            cardView.setLayoutParams(layoutParams);
                        }
                        FlowLayout priceLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout_price);
                        // Any alignment other than "center" aligns the title, the price rows and
                        // the extra labels to the start edge.
                        if(!textAlignment.equals("center")){
                            LinearLayout titleLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout innerPriceLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_price);;
                            titleLayout.setGravity(Gravity.START);
                            innerPriceLayout.setGravity(Gravity.START);
                            innerPriceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            priceLayout.setGravity(Gravity.START);

                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(layoutParams);

                            if(additionalLabelLayout !=null){
                                LinearLayout.LayoutParams labelParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(labelParams);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            priceLayout.setGravity(Gravity.CENTER);
                        }
                        reviewRatingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                    promoBannerLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);

                    promoBannerImage = (ImageView) itemView.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) itemView.findViewById(R.id.imageview_product_shop_the_look);

                    shopTheLookButton =  (TextView) itemView.findViewById(R.id.btn_shopthelook);

                    promoBannerProgressBar = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgressBar = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

                    if(displayType.equals("2")){
                        actionTopLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        actionTopRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        actionBottomLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        actionBottomRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                    }

                    // -1 in height or width means "not given". In that case the size set in the
                    // layout file is kept for these views.
                    if(height!=-1){
                        // The promo banner image and its layout get an extra top_margin_50 of
                        // height on top of the given height, while the shop-the-look views get the
                        // given height only.
                        promoBannerImage.getLayoutParams().height = height + (int)getResources().getDimension(R.dimen.top_margin_50);
                        promoBannerLayout.getLayoutParams().height = height + (int)getResources().getDimension(R.dimen.top_margin_50);
                        shopTheLookProgressBar.getLayoutParams().height = height;
                        shopTheLookImage.getLayoutParams().height = height;
                    }

                    if (width!=-1){
                        promoBannerImage.getLayoutParams().width = width;
                        promoBannerLayout.getLayoutParams().width = width;
                        shopTheLookLayout.getLayoutParams().width = width;
                    }
                } else{
                    productNameText = (TextView) itemView.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                    removeIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                }

                stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
                stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitleText = (TextView) itemView.findViewById(R.id.txt_sticker_title);
                stickerProgressBar = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);

                outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);

                actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);

                reviewRatingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = (TextView) itemView.findViewById(R.id.product_review_TextView);
                videoPlayIcon = (ImageView) itemView.findViewById(R.id.imageView_video_play);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);

                // Without an explicit width the image is as wide as the screen. The catch covers
                // the list layout, where productImage can be null, so a missing view does not stop
                // the rest of the constructor.
                try {
                    if(width!=-1){
                        // When width is given, height is applied as is, even when height is -1.
                        productImage.getLayoutParams().width = width;
                        productImage.getLayoutParams().height = height;
                    } else {
                        productImage.getLayoutParams().width = screenWidth;
                    }
                } catch (Exception e){
                    e.getMessage();
                }

                // Only "horizontal_scroll", "1", "horizontal_carousel" and "horizontal_grid" reach
                // gridItemLayout here, and all of them took the grid branch above, so
                // gridItemLayout is set whenever it is used below.
                if(layout.getLayout_id().equals("horizontal_scroll")){
                    // MATCH_PARENT height makes every cell in the horizontal row as tall as the
                    // row itself.
                    FrameLayout.LayoutParams layoutParamsHorizontalGrid = new FrameLayout.LayoutParams(width+1, FrameLayout.LayoutParams.MATCH_PARENT);
                    gridItemLayout.setLayoutParams(layoutParamsHorizontalGrid);
                    // Remember the measured item height so the "view more" cell can match it
                    gridItemLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {

                                    // The listener removes itself on the first call, so
                                    // collectionHeight is written once per holder and not on every
                                    // later layout pass.
                                    gridItemLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    int w,h;
                                    w = gridItemLayout.getMeasuredWidth();
                                    h =  gridItemLayout.getMeasuredHeight();
                                    // This is the only place the measured item height is stored.
                                    // ViewMoreViewHolder reads it to size its cell, so a view-more
                                    // cell made before the first layout pass falls back to the
                                    // height it was given.
                                    collectionHeight = h;
                                }
                            });
                    if(displayType.equals("2")){
                        productNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                        mrpText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                        discountedPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                        // This assumes additionalLabelLayout exists in the inflated item and that
                        // each of its children contains txt_discount_message. Otherwise the loop
                        // throws.
                        int count = additionalLabelLayout.getChildCount();

                        for(int i=0;i<count;i++){
                            View v = additionalLabelLayout.getChildAt(i);
                            TextView txt = (TextView) v.findViewById(R.id.txt_discount_message);
                            txt.setLines(3);
                            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }
                }else if(layout.getLayout_id().equalsIgnoreCase("1")){
                    if(displayType.equals("2")){
                        FrameLayout.LayoutParams layoutParams = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        gridItemLayout.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        gridItemLayout.setLayoutParams(layoutParams);
                    }
                } else if(layout.getLayout_id().equals("horizontal_carousel") || layout.getLayout_id().equals("horizontal_grid")){

                    // Labels get a fixed height only when the session enables them, so carousel
                    // and grid cells keep the same height whether or not a product has labels.
                    if (sessionManager.showAdditionalLabels() && additionalLabelLayout!=null)
                        additionalLabelLayout.getLayoutParams().height = (int)getResources().getDimension(R.dimen.top_margin_26);

                    if (reviewRatingLayout != null)
                        reviewRatingLayout.getLayoutParams().height = (int)getResources().getDimension(R.dimen.top_margin_20);

                    FrameLayout.LayoutParams layoutParamsHorizontalGrid = new FrameLayout.LayoutParams(width + 1, FrameLayout.LayoutParams.MATCH_PARENT);
                    gridItemLayout.setLayoutParams(layoutParamsHorizontalGrid);

                    if(displayType.equals("2")){
                        productNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                        mrpText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                        discountedPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                        int count = additionalLabelLayout.getChildCount();

                        for(int i=0;i<count;i++){
                            View v = additionalLabelLayout.getChildAt(i);
                            TextView txt = (TextView) v.findViewById(R.id.txt_discount_message);
                            txt.setLines(3);
                            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                        }
                    }

                    // The shop-the-look button is optional in these layouts, so it is null-checked
                    // and any error from resizing its text is ignored.
                    try{
                        if(shopTheLookButton!=null)
                            shopTheLookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                    }catch (Exception e){

                    }

                }

                // This call comes last so that productImage is already bound and sized when the
                // progress indicator is attached to it.
                ImageHelper.instance.showProgressBar(activity, productImage, imageProgressBar);
            }

        }

        public class ViewMoreViewHolder extends RecyclerView.ViewHolder{

            RelativeLayout gridItemLayout;
            TextView viewMoreText;
            ImageView arrowImage;

            public ViewMoreViewHolder(View itemView, int width, int height) {
                super(itemView);

                // The arrow is tinted in the register button colour, so it follows the app theme
                // colour rather than the drawable's own colour.
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(activity.getApplicationContext(), R.color.register_button_color));
                gridItemLayout = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                viewMoreText = (TextView) itemView.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_text);

                // collectionHeight stays 0 until a "horizontal_scroll" product item has gone
                // through layout, so until then the height passed in is used. The first value that
                // is 1 or more is kept and never replaced here.
                if(collectionHeight < 1){
                    collectionHeight = height;
                }

                // Width plus one matches the product cells built with width + 1, so this cell
                // lines up with them. For example, width 300 gives 301 pixels for both kinds of
                // cell.
                FrameLayout.LayoutParams layoutParamsHorizontalGrid = new FrameLayout.LayoutParams(width + 1, collectionHeight);
                gridItemLayout.setLayoutParams(layoutParamsHorizontalGrid);
            }


        }

    }
}
