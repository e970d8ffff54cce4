package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import ecommerce.privaza.shopify.cart3.recommendations.RelatedProducts;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

public class HomeFragment2 extends BaseUpdateFragment {

    boolean isRefreshing = false;
    private String analyticsPrefix = "HomPgNew-";

    public boolean isLoaded = false;
    public boolean isUpdated = false;
    private int currentPosition = 0;
    private ProgressDialog progressDialog = null;
    int pageIndex = 0;
    private final Messenger messenger = new Messenger(new MessageHandler());

    private Picasso picasso;

    private boolean isGridMode;

    private AlertDialog alertDialog;
    private AppHelper appUtils;

    private LinkedHashMap<String, HomeAdapter.CollectionProductViewHolder> cachedViews;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;


    /**
     * Messages are routed by what code: 9 goes to the wishlist handler, 10 to the product list, 55
     * to actions and 59 to section products. Other codes go to the default handler.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9: {
                    handleWishlistMessage(msg);
                    break;
                }

                case 10: {
                    handleProductListResponse(msg);
                    break;
                }
                case 55: {
                    handleActionMessage(msg);
                    break;
                }

                case 59: {
                    handleSectionProductsResponse(msg);
                    break;
                }

                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void loadSectionProducts(final LayoutModel row, final HomeAdapter.CollectionProductViewHolder holder) {
        try {
            if (networkHelper.isOnline()) {
                // A null or empty id is passed on as an empty string, so the request never
                // receives null for the collection.
                String mCollectionId = TextUtils.isEmpty(row.getId()) ? "" : row.getId();

                RelatedProducts relatedProducts = new RelatedProducts(
                        activity,
                        new Bundle(),
                        mCollectionId,
                        "",
                        row.getExtra_details(),
                        String.valueOf(row.getLimit())
                );

                relatedProducts.fetchRelated()
                        .subscribeOn(Schedulers.io())
                        // handle result on the main thread (for UI updates)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onNext(Object o) {
                                // The related-products stream emits an untyped object, and it is
                                // cast to a product list here. A different payload throws inside
                                // handleProducts and is caught there.
                                handleProducts((ArrayList<ProductModel>) o);
                            }

                            public void handleProducts(ArrayList<ProductModel> models) {
                                try {
                                    if (models.size() > 0) {
                                        CrashReporter.logToCrashlytics(analyticsPrefix + "_handleProductResponse");

                                        row.setProductModel(models);
                                        // The limit is reset to the number of products actually
                                        // returned. A request for 10 that yields 4 leaves the row
                                        // with limit 4, and later loads use that value.
                                        row.setLimit(models.size());
                                        holder.adapter.setProducts(row);
                                        holder.adapter.notifyDataSetChanged();

                                        if (row.getProductModel() != null && row.getProductModel().size() > 0) {
                                            holder.progressBar.setVisibility(View.GONE);
                                            boolean fetchPrices = true;
                                            // Metafield identifiers take priority: when any are
                                            // configured, the metafield fetch runs and the
                                            // price-only fetch below is skipped, because
                                            // fetchPrices is cleared here.
                                            if ((metafieldIdentifiers != null) && (metafieldIdentifiers.size() > 0)) {
                                                fetchPrices = false;
                                                appUtils.fetchMetafields(activity.getApplicationContext(), models, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object o) {
                                                        if (holder.adapter != null) {
                                                            holder.adapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object o) {
                                                    }
                                                });
                                            }

                                            // The price fetch runs only when no metafield
                                            // identifiers are configured and a customer is logged
                                            // in; a guest with no identifiers gets neither fetch.
                                            if (fetchPrices && sessionManager.isLoggedIn()) {
                                                appUtils.fetchMetafields(activity.getApplicationContext(), models, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                    @Override
                                                    public void onTaskCompleted(Object o) {
                                                        if (holder.adapter != null) {
                                                            holder.adapter.notifyDataSetChanged();
                                                        }
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object o) {
                                                        dismissDialogs();
                                                    }
                                                });
                                            }

                                            // In grid mode the same models also go through
                                            // loadProducts with the section's adapter. This
                                            // happens whichever metafield or price path ran above.
                                            if (isGridMode) {
                                                loadProducts(models, holder.adapter, true, null, null);
                                            }
                                        } else {
                                            // When a section resolves to nothing, the cursor moves
                                            // past it only if this row is the one it currently
                                            // points at. A row that fails out of turn leaves
                                            // currentPosition unchanged.
                                            if (row.getPosition() == currentPosition) {
                                                currentPosition++;
                                            }
                                            holder.contentLayout.setVisibility(View.GONE);
                                        }
                                        // Only the request-sent flag is cleared on success. The
                                        // API flag stays set so the row is not fetched again,
                                        // while the empty, error and offline paths clear both
                                        // flags so the row can retry.
                                        row.setIs_request_sent(false);
                                    } else {
                                        // An empty result clears both request flags, so a later
                                        // pass may fetch this row again, and the row is hidden.
                                        row.setIs_request_sent(false);
                                        row.setIs_api_request_sent(false);
                                        if (row.getPosition() == currentPosition) {
                                            currentPosition++;
                                        }
                                        holder.contentLayout.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    // Any exception while applying the result, such as a failed
                                    // cast of the emitted object, is treated like an empty result:
                                    // the flags reset, the cursor may advance and the section is
                                    // hidden.
                                    row.setIs_request_sent(false);
                                    row.setIs_api_request_sent(false);
                                    if (row.getPosition() == currentPosition) {
                                        currentPosition++;
                                    }
                                    holder.contentLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors are applied only while the fragment is still attached,
                                // because the holder's views may no longer be on screen. When it
                                // is detached, the row keeps its sent flags.
                                if (isAdded()) {
                                    row.setIs_request_sent(false);
                                    row.setIs_api_request_sent(false);
                                    if (row.getPosition() == currentPosition) {
                                        currentPosition++;
                                    }
                                    holder.contentLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                            }
                        });
            } else {
                // Offline rows are hidden right away without a request, and both flags are cleared
                // so the next pass can try again once the device is connected.
                row.setIs_request_sent(false);
                row.setIs_api_request_sent(false);
                if (row.getPosition() == currentPosition) {
                    currentPosition++;
                }
                holder.contentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Either dialog may be null or already hidden, and both cases are skipped so this can be
     * called from any callback.
     */
    final void dismissDialogs() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void loadBannerImage(final String banner_url, final ImageView banner_image, final DotProgressBar loading, final int width, final int height) {
        // The first attempt scales only by height, since a width of 0 keeps the aspect ratio. If
        // that load fails and the fragment is still attached, it retries once with
        // ResizeTransformation at the exact slot size and falls back to the placeholder image on
        // the second failure.
        picasso.load(banner_url)
                .resize(0, height)
                .into(banner_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        loading.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            picasso.load(banner_url)
                                    .transform(new ResizeTransformation(activity, width, height))
                                    .into(banner_image, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            loading.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                            loading.setVisibility(View.INVISIBLE);
                                            // On either outcome the dot progress bar is hidden so
                                            // the slot never keeps spinning.
                                            banner_image.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                        }
                                    });
                        }
                    }
                });
    }

    public void checkForUpdate() {
        try {
            // Every cached section adapter is redrawn before the arrangement is cached, so the
            // cache reflects the refreshed rows. This throws if cachedViews is null; the exception
            // is reported rather than propagated.
            for (Map.Entry<String, HomeAdapter.CollectionProductViewHolder> entry : cachedViews.entrySet()) {
                HomeAdapter.CollectionProductViewHolder holder = entry.getValue();
                holder.adapter.notifyDataSetChanged();
            }

            cacheArrangementIfComplete(true);

        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }

    }


    /**
     * Draws size dots and colours the one at index toDraw in the theme colour, with the rest grey.
     * A toDraw outside 0 to size-1 leaves every dot grey, and size 0 clears the indicator.
     */
    public void drawPageIndicator(LinearLayout pagerIndicatorLayout, int size, int toDraw) {
        // Old dots are removed first so repeated calls while paging don't stack indicators.
        pagerIndicatorLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(activity.getApplicationContext());
            LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams((int) activity.getResources()
                    .getDimension(R.dimen.banner_circular_indicator), (int) activity.getResources().getDimension(R.dimen.banner_circular_indicator));
            // This margin is in raw pixels, not dp, so the gap between dots varies with screen
            // density.
            mParam.leftMargin = 12;

            imageView.setLayoutParams(mParam);
            if (i == toDraw) {
                int colorPrimary = sessionManager.getThemeColor();
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(colorPrimary);
                shape.setShape(GradientDrawable.OVAL);
                imageView.setBackground(shape);
            } else {
                int colorPrimary = Color.parseColor("#FFBBBBBB");
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(colorPrimary);
                shape.setShape(GradientDrawable.OVAL);
                imageView.setBackground(shape);
            }
            pagerIndicatorLayout.addView(imageView);
        }
    }

    private void buildStaggeredLayout(HomeAdapter.StaggeredViewHolder holder, LayoutModel layoutModel) {
        try {

            // Widths come from the full system display, not the fragment's container, so the
            // columns assume the layout spans the whole screen width.
            int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

            ArrayList<LayoutModel> bannerModels = layoutModel.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            // Two columns share the row. Each vertical column has weight 1 and is half the display
            // wide, for example 540 px on a 1080 px screen.
            holder.horizontalLayout.setWeightSum(2);
            for (int pos = 0; pos < bannerModels.size(); pos++) {
                ArrayList<BannerModel> sta_grd_medium = bannerModels.get(pos).getList();
                LinearLayout verticalLayout = (LinearLayout) activity.
                        getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                // The column height is half the width plus a dimension adjustment, matching the
                // height of a "full" tile so every column is the same height.
                LinearLayout.LayoutParams verticalLayoutLayoutParma = new LinearLayout.LayoutParams(
                        (displayWidth / 2),
                        (int) (displayWidth / 2 + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));

                verticalLayoutLayoutParma.weight = 1;
                verticalLayout.setLayoutParams(verticalLayoutLayoutParma);
                int s = sta_grd_medium.size();
                for (int i = 0; i < s; i++) {

                    BannerModel banner = sta_grd_medium.get(i);

                    // A banner whose view type is null throws here, and the whole section is
                    // abandoned through the catch below.
                    String viewType = banner.getView_type();
                    // Tile sizes on a 1080 px screen: "full" is 540 by 540 plus the adjustment,
                    // "horizantal_large" is 540 by 270, "normal" is 270 by 270 and
                    // "vertical_large" is 270 by 540. The "horizantal" spelling must match the
                    // server value exactly, apart from case, and a type matching none of these
                    // adds nothing.
                    if (viewType.equalsIgnoreCase("full")) {
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);


                        int width = displayWidth / 2;
                        int height = (int) (displayWidth / 2 + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                        relativeLayoutParams.width = width;
                        relativeLayoutParams.height = height;

                        View normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                        image.setLayoutParams(relativeLayoutParams);
                        setBannerClickListener(image, banner, i);
                        StoreHelper.Companion.showProgressBar(activity, image, loading);
                        loadBannerImage(banner.getBanner_url(), image, loading, width, height);

                        verticalLayout.addView(normalView);
                    } else if (viewType.equalsIgnoreCase("horizantal_large")) {

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);


                        int width = displayWidth / 2;
                        int height = (int) ((displayWidth) / 4);
                        relativeLayoutParams.width = width;
                        relativeLayoutParams.height = height;

                        View normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                        image.setLayoutParams(relativeLayoutParams);
                        setBannerClickListener(image, banner, i);
                        StoreHelper.Companion.showProgressBar(activity, image, loading);
                        loadBannerImage(banner.getBanner_url(), image, loading, width, height);

                        verticalLayout.addView(normalView);

                    } else if (viewType.equalsIgnoreCase("normal")) {
                        LinearLayout horizatalLayout = (LinearLayout) activity.
                                getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        horizatalLayout.setWeightSum(2);

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = displayWidth / 4;
                        int height = (int) ((displayWidth) / 4);


                        relativeLayoutParams.width = width;
                        relativeLayoutParams.height = height;

                        View normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                        image.setLayoutParams(relativeLayoutParams);
                        LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        p11.weight = 1;
                        normalView.setLayoutParams(p11);
                        setBannerClickListener(image, banner, i);
                        StoreHelper.Companion.showProgressBar(activity, image, loading);
                        loadBannerImage(banner.getBanner_url(), image, loading, width, height);

                        horizatalLayout.addView(normalView);

                        // pair this banner with the next one when it is also "normal"
                        if (i + 1 < s) {
                            BannerModel nextBannerModel = sta_grd_medium.get(i + 1);
                            if (nextBannerModel.getView_type().equalsIgnoreCase("normal")) {
                                relativeLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                                width = (displayWidth) / 4;
                                height = (displayWidth) / 4;
                                relativeLayoutParams.width = width;
                                relativeLayoutParams.height = height;
                                normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                                loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                                image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                                image.setLayoutParams(relativeLayoutParams);
                                p11 = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                p11.weight = 1;
                                normalView.setLayoutParams(p11);
                                // The partner tile's click listener receives index i, the same as
                                // the first tile, not i+1, because i is incremented only
                                // afterwards.
                                setBannerClickListener(image, nextBannerModel, i);
                                StoreHelper.Companion.showProgressBar(activity, image, loading);
                                loadBannerImage(nextBannerModel.getBanner_url(), image, loading, width, height);

                                horizatalLayout.addView(normalView);
                                i++;
                            }
                        }

                        verticalLayout.addView(horizatalLayout);
                    } else if (viewType.equalsIgnoreCase("vertical_large")) {
                        LinearLayout horizatalLayout = (LinearLayout) activity.
                                getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        int width = displayWidth / 4;
                        int height = (int) ((displayWidth) / 2);
                        relativeLayoutParams.width = width;
                        relativeLayoutParams.height = height;

                        View normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        DotProgressBar loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                        image.setLayoutParams(relativeLayoutParams);
                        setBannerClickListener(image, banner, i);
                        StoreHelper.Companion.showProgressBar(activity, image, loading);
                        loadBannerImage(banner.getBanner_url(), image, loading, width, height);

                        horizatalLayout.addView(normalView);

                        // pair this banner with the next one when it is also "vertical_large"
                        if (i + 1 < s) {
                            BannerModel nextBannerModel = sta_grd_medium.get(i + 1);
                            if (nextBannerModel.getView_type().equalsIgnoreCase("vertical_large")) {
                                relativeLayoutParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);


                                width = (displayWidth) / 4;
                                height = (displayWidth) / 2;
                                relativeLayoutParams.width = width;
                                relativeLayoutParams.height = height;
                                normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                                loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                                image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                                image.setLayoutParams(relativeLayoutParams);
                                setBannerClickListener(image, nextBannerModel, i);
                                StoreHelper.Companion.showProgressBar(activity, image, loading);
                                loadBannerImage(nextBannerModel.getBanner_url(), image, loading, width, height);
                                horizatalLayout.addView(normalView);
                                i++;
                            }
                        }

                        verticalLayout.addView(horizatalLayout);
                    }
                }
                holder.horizontalLayout.addView(verticalLayout);
            }

        } catch (Exception e) {

            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    private void buildGridLayout(HomeAdapter.StaggeredViewHolder holder, LayoutModel layoutModel) {
        try {

            int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

            ArrayList<LayoutModel> bannerModels = layoutModel.getLayoutModels();
            holder.horizontalLayout.removeAllViews();
            holder.horizontalLayout.setWeightSum(2);
            for (int pos = 0; pos < bannerModels.size(); pos++) {
                ArrayList<BannerModel> sta_grd_medium = bannerModels.get(pos).getList();
                LinearLayout verticalLayout = (LinearLayout) activity.
                        getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);

                // Each grid column is sized to fit its list: a quarter of the width per banner
                // plus the adjustment. On a 1080 px screen with 3 banners that is 270 times 3, or
                // 810 px plus the adjustment.
                LinearLayout.LayoutParams verticalLayoutLayoutParma = new LinearLayout.LayoutParams(
                        (displayWidth / 2),
                        (int) ((float) (displayWidth / 4) * sta_grd_medium.size() + getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full)));

                verticalLayoutLayoutParma.weight = 1;
                verticalLayout.setLayoutParams(verticalLayoutLayoutParma);
                int s = sta_grd_medium.size();
                for (int i = 0; i < s; i++) {

                    BannerModel banner = sta_grd_medium.get(i);

                    banner.getView_type();

                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);


                    // Every grid banner is half the display wide and a quarter high, whatever its
                    // view type, so types are not distinguished in grid layout.
                    int width = displayWidth / 2;
                    int height = (int) ((displayWidth) / 4);
                    relativeLayoutParams.width = width;
                    relativeLayoutParams.height = height;

                    View normalView = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                    DotProgressBar loading = (DotProgressBar) normalView.findViewById(R.id.home_staggered_normal_ProgressBar);
                    ImageView image = (ImageView) normalView.findViewById(R.id.home_staggered_normal_ImageView);
                    image.setLayoutParams(relativeLayoutParams);
                    setBannerClickListener(image, banner, i);
                    StoreHelper.Companion.showProgressBar(activity, image, loading);
                    loadBannerImage(banner.getBanner_url(), image, loading, width, height);

                    verticalLayout.addView(normalView);
                }
                holder.horizontalLayout.addView(verticalLayout);
            }

        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

}
