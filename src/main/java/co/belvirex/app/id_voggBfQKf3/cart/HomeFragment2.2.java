package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import co.belvirex.app.store.R;
import com.f.b.e_2;
import com.f.b.t;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ScaleTransformation;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

public class HomeFragment2 extends BaseUpdateFragment  {

    boolean isRefreshing = false;

    private int screenWidth;

    public ArrayList<LayoutModel> layoutModels;

    private final Messenger messenger = new Messenger(new MessageHandler());

    public boolean isPaused2 = false;

    public boolean isLoaded = false;

    int counter = 0;

    /**
     * Incoming messages are dispatched by their what code; unknown codes go to the default Handler
     * behaviour.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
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
                    break;
            }
        }
    }

    private ProgressDialog progressDialog = null;

    /**
     * Builds banner rows for a layout model, recursing into child models when present; only leaf
     * models produce image views.
     */
    private void addShelfImages(LinearLayout layout, final LayoutModel layoutModel, boolean isNested) {
        layout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int limit = 0;
        final t picassoInstance = ImageLoader.getInstance(getContext());
        if (layoutModel.getLayoutModels()!=null && layoutModel.getLayoutModels().size()>0){
            for (int i=0;i<layoutModel.getLayoutModels().size();i++)
            {
                LayoutModel layoutModel1 = (LayoutModel) layoutModel.getLayoutModels().get(i);
                // Children are added with isNested false, so each child gets its own horizontal
                // row appended to the same outer layout; the nested flag passed in is not
                // forwarded.
                addShelfImages(layout,layoutModel1, false);
            }
        }
        else{
             limit = screenWidth / 4;

            // With a positive limit the row height is a multiple of a quarter of the screen width:
            // e.g. screenWidth 1080 and limit 2 give 270 * 2 = 540 pixels; a limit of zero or less
            // keeps 270.
            if (layoutModel.getLimit() > 0) limit = limit *layoutModel.getLimit();
            LinearLayout nestedLinearLayout = new LinearLayout(activity);
            nestedLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            nestedLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            final ArrayList<BannerModel> bannerModelList = layoutModel.getList();
            if (bannerModelList != null && bannerModelList.size() > 0) {
                // The weight sum counts every banner, but banners with an empty URL add no view,
                // so the remaining ones leave unused space in the row.
                nestedLinearLayout.setWeightSum(bannerModelList.size());
                for (int i = 0; i < bannerModelList.size(); i++) {
                    final BannerModel bannerModel = bannerModelList.get(i);
                    // Copied into a final local so the error callback below can size its retry to
                    // the same height as the first load.
                    final int finalLimit = limit;
                    final String imageUrl = bannerModel.getBanner_url();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        View v = inflater.inflate(
                                R.layout.shelf_image_layout, null);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 1;
                        v.setLayoutParams(params);
                        final ImageView imageView = v
                                .findViewById(R.id.popular_offer_1);
                        // The tag holds the banner's index in the list, not its position among
                        // added views, because banners with empty URLs are skipped without
                        // changing i.
                        v.setTag(i);
                        imageView.getLayoutParams().height = limit;

                        // for GIF
                        if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                            com.bumptech.glide.b_2.a(this)
                                    .a(imageUrl)
                                    .c(30000)
                                    .b(com.mikelau.croperino.R.drawable.icon_product_no_image)
                                    .a(com.bumptech.glide.load.b.j.e)
                                    .a(imageView);
                        } else {
                            picassoInstance
                                    .a(imageUrl)
                                    .a(0, limit)
                                    .a(imageView,
                                            new e_2() {

                                                @Override
                                                public void onSuccess() {
                                                }

                                                @Override
                                                public void onError() {
                                                    // retry with a transformation sized to the screen
                                                    if (isAdded())
                                                        picassoInstance
                                                                .a(imageUrl)
                                                                .a(new ScaleTransformation(
                                                                        activity,
                                                                        displayWidth,
                                                                        finalLimit))
                                                                .a(imageView, new e_2() {
                                                                    @Override
                                                                    public void onSuccess() {

                                                                    }

                                                                    @Override
                                                                    public void onError() {
                                                                        // When both attempts fail the placeholder image is
                                                                        // shown instead of leaving the view empty.
                                                                        imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                                                    }
                                                                });

                                                }
                                            });
                        }

                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int tag = 0;
                                try {
                                    // If the tag cannot be parsed the tap is still reported, with
                                    // index 0.
                                    tag = Integer.parseInt(v.getTag().toString());
                                } catch (Exception e) {

                                }
                                handleBannerTap(getString(R.string.tag_type_promo), bannerModel, tag);
                            }
                        });

                        // When nested, banners go straight into the outer layout and the
                        // horizontal row built above is never attached.
                        if (isNested) {
                            layout.addView(v);
                        } else {
                            nestedLinearLayout.addView(v);
                        }
                    }
                }
                if (!isNested) layout.addView(nestedLinearLayout);
            } else {
                // An empty or missing banner list hides the whole layout, even if earlier calls
                // already added rows to it.
                layout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Builds up to limit collection banners in one layout, sizing each image by the layout id.
     */
    private void addCollectionImages(LinearLayout layout, LayoutModel layoutModel) {

        final ArrayList<BannerModel> bannerModelList = layoutModel.getList();
        if (bannerModelList != null && bannerModelList.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            // Views from a previous call are cleared so a refresh does not append duplicates.
            layout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final int displayWidth = getResources().getDisplayMetrics().widthPixels;
            final t picassoInstance = ImageLoader.getInstance(getContext());

            float weightSum = 0f;
            // Each banner gets a weight of 1/limit, e.g. limit 4 gives 0.25; with a limit of zero
            // or less the weight stays 0 and the loop below adds nothing.
            if(layoutModel.getLimit()>0) weightSum = 1.0f/layoutModel.getLimit();

            // At most limit banners are shown, and fewer when the list is shorter.
            for (int i = 0; i < layoutModel.getLimit() && i < bannerModelList.size(); i++) {

                final BannerModel bannerModel = bannerModelList.get(i);
                final String imageUrl = bannerModel.getBanner_url();
                if (!TextUtils.isEmpty(imageUrl)) {
                    View v;
                    // layout "2" shows circular images with a caption
                    if(layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        v = inflater.inflate(
                                R.layout.home_page_new_collection_image_layout_for_circle, null);
                        TextView textView = v.findViewById(R.id.home_page_collection_image_layout_textView);
                        // This repeats the outer check, so it always holds and the caption is
                        // always shown for layout "2".
                        if(layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            textView.setText(bannerModel.getBanner_name());
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        v = inflater.inflate(
                                R.layout.home_page_new_collection_image_layout, null);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = weightSum;
                    v.setLayoutParams(params);
                    final ImageView imageView = v
                            .findViewById(R.id.popular_offer_1);
                    v.setTag(i);
                    // The default height is the screen width less one margin; only layout "1"
                    // applies it, while "square" recomputes it below and other layouts keep the
                    // inflated height.
                    int height1 = screenWidth -
                            (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                    if(layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        imageView.getLayoutParams().height = height1;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        // For "square" the height is the display width less the margin on both
                        // sides, e.g. 1080 - (16 + 16) = 1048 pixels.
                        height1 =  displayWidth
                                - ((int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        imageView.getLayoutParams().height = height1;
                    }
                    // Whatever height was computed, even one not applied to the view, is reused to
                    // size the fallback load and the first request.
                    final int imgHeight = height1;
                    // for GIF
                    if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                        com.bumptech.glide.b_2.a(this)
                                .a(imageUrl)
                                .c(30000)
                                .b(com.mikelau.croperino.R.drawable.icon_product_no_image)
                                .a(com.bumptech.glide.load.b.j.e)
                                .a(imageView);
                    }else {
                        picassoInstance
                                .a(imageUrl)
                                .a(0, height1)
                                .a(imageView,
                                        new e_2() {
                                            @Override
                                            public void onSuccess() {
                                            }

                                            @Override
                                            public void onError() {
                                                // retry with a transformation sized to the screen
                                                if (isAdded())
                                                    picassoInstance
                                                            .a(imageUrl)
                                                            .a(new ScaleTransformation(
                                                                    activity,
                                                                    displayWidth,
                                                                    imgHeight))
                                                            .a(imageView, new e_2() {
                                                                @Override
                                                                public void onSuccess() {

                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                                                }
                                                            });

                                            }
                                        });
                    }

                    v.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int tag = 0;
                            try {
                                tag = Integer.parseInt(v.getTag().toString());
                            } catch (Exception e) {

                            }
                            handleBannerTap(getString(R.string.tag_type_promo),bannerModel,tag);
                        }
                    });

                    layout.addView(v);

                }
            }

        } else {
            layout.setVisibility(View.GONE);
        }
    }
}
