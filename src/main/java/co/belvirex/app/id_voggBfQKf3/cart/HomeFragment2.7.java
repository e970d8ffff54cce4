package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.ProgressDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import ecommerce.plobalapps.shopify.cart3.UrlGetRequest;
import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;

import io.a.h_2;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.ILoader;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;

/**
 * Home screen fragment that builds its section list from the "home_page" config, swaps placeholder
 * sections for remotely fetched layouts and binds grid and card banner lists.
 */
public class HomeFragment2 extends BaseUpdateFragment {

    /**
     * Hands this fragment's handler to the data service so replies arrive on the thread that
     * created the fragment, which is the main thread when the fragment is built there.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    /**
     * Layouts from the config reply that are held back while "tap_to_refresh" is on and newer
     * updates exist; they are kept here instead of being shown.
     */
    private ArrayList<LayoutModel> pendingLayouts;

    // Routes replies from the data service to their handlers by message code.
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes 9, 10, 55 and 59 are the only replies handled here; any other code goes to the
            // base Handler, which does nothing with it.
            switch (msg.what) {

                case 9:
                    handleActionMessage(msg);
                    break;
                case 10:
                    handleProductListResponse(msg);
                    break;
                case 55:
                    handleSectionProductsResponse(msg);
                    break;

                case 59:
                    handleWishlistMessage(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    public ArrayList<LayoutModel> layoutModels;
    /**
     * When set by the config reply, isPaused2 means the server asked for tap-to-refresh, and
     * isLoaded means new updates are waiting and the badge must show.
     */
    boolean isRefreshing = false;
    public boolean isLoaded = false;
    public boolean isPaused2 = false;
    private HomeAdapter adapter;

    private ProgressDialog progressDialog = null;
    private AppActionListener dataHelper;
    private Utility utility;
    private TextView newUpdatesBadge;
    int pageIndex = 0;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private com.f.b.t picasso;
    private JSONObject productConfig;
    private boolean mFeatureNameShown;

    private AppHelper appUtils;
    private RelativeLayout searchBar;

    private com.brimevia.autoscrollviewpager.view.b_2.a_2 bannerClickListener = new com.brimevia.autoscrollviewpager.view.b_2.a_2() {

        @Override
        public void a(int position, BannerModel bannerModel) {
            handleBannerTap(getString(R.string.tag_type_banner), bannerModel, position);
        }
    };


    /**
     * Requests the "home_page" config and fills the screen from the first reply; every step runs
     * inside one catch, so a failure midway leaves later steps undone without any signal.
     */
    private void loadHomeConfig(JSONObject data) {
        io.a.f.a_2<ConfigModel> configModelRxObserver = new io.a.f.a_2<ConfigModel>() {
            @Override
            public void onNext(ConfigModel configModel) {
                try {
                    // The reply can arrive after the fragment is detached; touching views or
                    // getString then would fail, so the reply is dropped.
                    if (!isAdded()) return;
                    if (!mFeatureNameShown) {
                        // Feature "24" supplies the toolbar title; a missing "feature_name" throws
                        // and skips the rest of this reply.
                        JSONObject featureSelected = sessionManager.getFeatureById("24");
                        ((BaseActivity) activity).setToolbarTitle(featureSelected.getString("feature_name"));
                    }

                    // The search bar is shown after a 200 ms post so it is raised above views the
                    // list adds in the same pass.
                    if (AppConfig.clientInfo.getMenuThemeModel() != null && AppConfig.clientInfo.getMenuThemeModel().isShow_search_on_top())
                        searchBar.postDelayed(() -> showSearchBar(), 200);
                    else
                        searchBar.setVisibility(View.GONE);


                    JSONObject is_new_updates_available = null;
                    // object4 carries the update flags; isPaused2 keeps its previous value when
                    // "tap_to_refresh" is absent or null.
                    if (configModel.object4 != null && configModel.object4 instanceof JSONObject) {
                        is_new_updates_available = (JSONObject) configModel.object4;
                        if (!is_new_updates_available.isNull("tap_to_refresh"))
                            isPaused2 = is_new_updates_available.getBoolean("tap_to_refresh");
                    }
                    if (isPaused2) {

                        if (is_new_updates_available != null && !is_new_updates_available.isNull("is_new_updates_available")) {
                            // isLoaded changes only in tap-to-refresh mode; otherwise it keeps
                            // whatever value it already had.
                            isLoaded = is_new_updates_available.getBoolean("is_new_updates_available");

                            // Newer layouts are parked, not shown, so the visible screen stays put
                            // until the user asks to refresh.
                            if (isLoaded && configModel.object3 != null) {
                                pendingLayouts = (ArrayList<LayoutModel>) configModel.object3;

                            }
                        }

                        // Both branches show object1 the same way; only the tap-to-refresh branch
                        // also reads the update flags first.
                        if (configModel.object1 != null) {
                            ArrayList<LayoutModel> homeLayouts = (ArrayList<LayoutModel>) configModel.object1;
                            populateRecyclerView(homeLayouts);
                            cacheArrangementIfComplete(false);

                        }
                    } else {
                        if (configModel.object1 != null) {
                            ArrayList<LayoutModel> homeLayouts = (ArrayList<LayoutModel>) configModel.object1;
                            populateRecyclerView(homeLayouts);
                            cacheArrangementIfComplete(false);

                        }
                    }

                    if (configModel.object2 != null) {
                        try {
                            JSONObject productListInfo = (JSONObject) configModel.object2;

                            // A missing "reviews" entry keeps the productConfig from an earlier
                            // reply, so metafield identifiers are still rebuilt from that older
                            // value.
                            if (!productListInfo.isNull("reviews")) {
                                productConfig = productListInfo.getJSONObject("reviews");

                            }
                            if (productConfig != null) {
                                ArrayList<JSONObject> sectionsConfigs = new ArrayList<>();
                                sectionsConfigs.add(productConfig);
                                // The parser takes a list, so the single reviews config is wrapped
                                // in a one-element list.
                                metafieldIdentifiers = StoreHelper.instance.parseMetafieldIdentifiers(sectionsConfigs);

                            }

                        } catch (Exception e) {
                        }

                    }

                    // The badge is shown but never hidden here; a later reply with isLoaded false
                    // leaves it visible.
                    if (isLoaded) {
                        newUpdatesBadge.setVisibility(View.VISIBLE);
                        newUpdatesBadge.bringToFront();
                    }
                    // With no network, sections fed by "data_source_api" cannot load, so the list
                    // is rebuilt with null to drop or replace them.
                    if (hasApiLayouts()) {
                        populateRecyclerView(null);
                    }

                } catch (Exception e) {

                }
            }

            private void showSearchBar() {
                searchBar.setVisibility(View.VISIBLE);
                searchBar.setBackgroundColor(sessionManager.getHeaderBgColor());
                searchBar.bringToFront();
                searchBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSearch();
                    }
                });
            }


            @Override
            public void onError(Throwable e) {
                // On failure the search bar still shows when it is configured on top or the menu
                // type is "7", but no click listener is attached here.
                if ((AppConfig.clientInfo.getMenuThemeModel() != null && AppConfig.clientInfo.getMenuThemeModel().isShow_search_on_top()) ||
                        (!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type()) && AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7"))) {
                    searchBar.setVisibility(View.VISIBLE);
                    searchBar.setBackgroundColor(sessionManager.getHeaderBgColor());
                    searchBar.bringToFront();

                }

            }

            @Override
            public void onComplete() {

            }
        };
        // The config request is subscribed on one scheduler and observed on the other, so the
        // observer callbacks run on the main thread.
        new GetConfigHandler(activity.getApplicationContext(), "home_page", data).sendRequest()
                .a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b())
                .a(configModelRxObserver);
    }

    // Shows the first sticker whose conditions match the variant, then places and sizes it.
    public void showProductSticker(LinearLayout productStickerLayout, ImageView product_sticker_iv, TextView product_sticker_tv,
                                   Variant variant, ProductModel collectionModel, ImageView imageViewSmall, DotProgressBar dotProgressBar) {
        // Stickers come from the "product_image_sticker" JSON array in prefs; the first sticker
        // that is shown, has conditions and matches wins, and the loop stops there.
        JSONObject jsonObject_sticker = null;
        try {
            String _product_image_sticker = prefs.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(_product_image_sticker)) {
                JSONArray jsonArray_sticker = new JSONArray(_product_image_sticker);
                for (int i = 0; i < jsonArray_sticker.length(); i++) {
                    jsonObject_sticker = jsonArray_sticker.getJSONObject(i);
                    if (jsonObject_sticker.has("show") && jsonObject_sticker.getBoolean("show")) {
                        if (!jsonObject_sticker.isNull("conditions")) {
                            JSONArray conditions = jsonObject_sticker.getJSONArray("conditions");
                            if (conditions.length() > 0) {
                                // With a null variant no sticker can match, so the layout's
                                // visibility is left as it was.
                                if (variant != null) {
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = variant;
                                    configModel.object2 = collectionModel;
                                    // Conditions are checked against a ConfigModel holding the
                                    // variant in object1 and the product in object2.
                                    if (appUtils.matchesConditions(conditions, configModel)) {
                                        productStickerLayout.setVisibility(View.VISIBLE);
                                        // The text label is always hidden; only the image form of
                                        // a sticker is drawn.
                                        product_sticker_tv.setVisibility(View.GONE);
                                        productStickerLayout.bringToFront();
                                        if (jsonObject_sticker.has("type")) {
                                            String _type = jsonObject_sticker.getString("type");
                                            if (!TextUtils.isEmpty(_type) && _type.equalsIgnoreCase("image")) {
                                                String url = jsonObject_sticker.getString("url");
                                                if (!TextUtils.isEmpty(url)) {
                                                    dotProgressBar.setVisibility(View.VISIBLE);
                                                    ILoader.getInstance(activity).a(url).a(product_sticker_iv, new com.f.b.e_2() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // Image loads finish later, so each callback checks
                                                            // that the fragment is still attached before
                                                            // changing views.
                                                            if (!isAdded()) return;
                                                            product_sticker_iv.setVisibility(View.VISIBLE);
                                                            dotProgressBar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            if (!isAdded()) return;
                                                            dotProgressBar.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        if (jsonObject_sticker.has("position")) {
                                            try {
                                                String position = jsonObject_sticker.getString("position");
                                                // A bad "position" only skips alignment; the sticker
                                                // is still sized and shown.
                                                StoreHelper.instance.alignStickerToProduct(productStickerLayout, position, imageViewSmall);
                                            } catch (Exception ignored) {

                                            }
                                        }
                                        try {
                                            if (jsonObject_sticker.has("image_layout")) {
                                                JSONObject image_layout = jsonObject_sticker.getJSONObject("image_layout");
                                                // Sticker size scales the product image width read
                                                // from its layout params, not its measured size. For
                                                // example, a width of 300 with a multiplier of 0.25
                                                // gives 75.
                                                int productSize = imageViewSmall.getLayoutParams().width;
                                                int stickerSize = 0;
                                                if (image_layout.has("width_multiplier")) {
                                                    double image_width_mult = image_layout.getDouble("width_multiplier");
                                                    stickerSize = (int) (productSize * image_width_mult);

                                                    product_sticker_iv.getLayoutParams().width = (int) (stickerSize);

                                                }
                                                if (image_layout.has("height_multiplier")) {
                                                    double image_height_mult = image_layout.getDouble("height_multiplier");
                                                    // Height also scales from the product width, so
                                                    // equal multipliers give a square sticker.
                                                    stickerSize = (int) (productSize * image_height_mult);

                                                    product_sticker_iv.getLayoutParams().height = (int) (stickerSize);
                                                }
                                            }

                                        } catch (Exception e) {
                                            Logger.error("error", e.getMessage());
                                        }
                                        // The break stops at the first match so a later sticker
                                        // cannot overwrite it.
                                        break;
                                    } else {
                                        // A non-matching sticker hides the layout, but a later
                                        // sticker in the array can still show it again.
                                        productStickerLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a two-column grid of banners in the holder's container, or hides the container and
     * sends a crash report on any exception.
     */
    private void loadGridBanners(HomeAdapter.CollectionViewHolder pagerViewHolder, LayoutModel bannerHolder) {

        try {
            ArrayList<BannerModel> data = bannerHolder.getList();
            int limit = data.size();
            // The trimmed list only lowers limit, the count used to decide whether to show the
            // grid; GridBannerAdapter still binds every banner.
            if (limit > bannerHolder.getLimit()) {
                ArrayList<BannerModel> temp = new ArrayList<>();
                for (int i = 0; i < bannerHolder.getLimit(); i++) {
                    temp.add(data.get(i));
                }
                limit = temp.size();
            }

            // With no banners the container is left untouched, so any views already in it stay.
            if (limit > 0) {

                pagerViewHolder.collectionsLayout.removeAllViews();
                View collectionView = getLayoutInflater().inflate(R.layout.recyclerview, null);
                RecyclerView collectionRecyclerView = (RecyclerView) collectionView.findViewById(R.id.product_recyclerview);
                collectionRecyclerView.setLayoutManager(new PAGridLayoutManager(activity, 2));
                collectionRecyclerView.setHasFixedSize(true);
                GridBannerAdapter orderProductsAdapter = new GridBannerAdapter(bannerHolder);
                collectionRecyclerView.setAdapter(orderProductsAdapter);
                pagerViewHolder.collectionsLayout.addView(collectionView);
            }
        } catch (Exception e) {
            pagerViewHolder.collectionsLayout.setVisibility(View.GONE);
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    // Fetches the section's layout and puts it in place of the placeholder, or drops the placeholder.
    private void loadRemoteLayout(String collectionId, final int position, final HomeAdapter.CollectionViewHolder pagerViewHolder) {

        // Removal by index assumes the list has not moved between the request and the reply;
        // another removal in between shifts positions and drops the wrong section.
        if (!TextUtils.isEmpty(collectionId) && dataManager.isNetworkAvailable()) {
            pagerViewHolder.collectionsLayout.setVisibility(View.VISIBLE);
            h_2<String> layoutObserver = new h_2<String>() {

                @Override
                public void onNext(String s) {
                    handleLayoutJson(s);
                }

                private void handleLayoutJson(String json) {
                    // An empty reply string leaves the placeholder in place, and onError is not
                    // called for it.
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            pagerViewHolder.collectionsLayout.setVisibility(View.GONE);

                            JSONObject recentlyJsonObject = new JSONObject(json);

                            DynamicLayoutUtility layoutUtil = DynamicLayoutUtility.getInstance();
                            LayoutModel holder = new LayoutModel();
                            holder.setPosition(position);
                            LayoutModel recentlyModel = layoutUtil.getHomeLayoutModel(activity, holder, recentlyJsonObject, new ShopifyDatabaseHelper(activity.getApplicationContext()));

                            // Both menu-type branches insert the same model; the fetched model
                            // takes the placeholder's index.
                            if (recentlyModel != null) {
                                layoutModels.remove(position);
                                if (!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type()) && AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7"))
                                    layoutModels.add(position, recentlyModel);
                                else
                                    layoutModels.add(position, recentlyModel);

                            } else {
                                layoutModels.remove(position);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A reply that does not parse drops the placeholder rather than
                            // leaving an empty section.
                            layoutModels.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // After detach the list and adapter are left alone, because notifying a
                    // detached adapter is pointless.
                    if (!isAdded()) return;
                    try {
                        layoutModels.remove(position);
                        adapter.notifyDataSetChanged();
                        pagerViewHolder.collectionsLayout.setVisibility(View.GONE);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(io.a.b.b_2 disposable) {

                }
            };
            // The request is subscribed on the scheduler given to b and observed on the one given
            // to a, so the observer runs on the main thread.
            new UrlGetRequest().fetch(collectionId)
                    .b(io.a.i.a_2.b())
                    .a(io.a.a.b.a_2.a())
                    .a(layoutObserver);
        } else {
            try {
                layoutModels.remove(position);
                adapter.notifyDataSetChanged();
                pagerViewHolder.collectionsLayout.removeAllViews();
                pagerViewHolder.collectionsLayout.setVisibility(View.GONE);
            } catch (Exception e) {

            }

        }
    }

    /**
     * Returns true only when offline and at least one section is of type "data_source_api", since
     * those sections need a live request to show anything.
     */
    private boolean hasApiLayouts() {
        boolean hasApiLayouts = false;

        if (!dataManager.isNetworkAvailable() && layoutModels != null && layoutModels.size() > 0) {
            for (int i = 0; i < layoutModels.size(); i++) {
                // A section with a null type throws here, so every layout needs a type.
                if (layoutModels.get(i).getType().equalsIgnoreCase("data_source_api"))
                    return true;

            }
        }
        return hasApiLayouts;
    }

    /**
     * Refreshes variant prices for the products. With an adapter and notifyOnly it only redraws
     * the list; otherwise it writes the first variant of the first product into the two price
     * views.
     */
    private ArrayList<ProductModel> loadProducts(ArrayList<ProductModel> data,
                                                 ProductAdapter adapter,
                                                 boolean notifyOnly,
                                                 TextView price_tv,
                                                 TextView comparePrice_tv) {

        appUtils.fetchVariantPrices(activity.getApplicationContext(), data, "", null, true, true, new TaskCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onTaskCompleted(Object result) {

                if (adapter != null && notifyOnly)
                    adapter.notifyDataSetChanged();
                else {
                    // The else branch also runs when the adapter is null, and it needs a non-empty
                    // result whose first product has at least one variant.
                    ArrayList<ProductModel> productModels = (ArrayList<ProductModel>) result;
                    comparePrice_tv.setText(sessionManager.formatDisplayPrice(String.valueOf(productModels.get(0).getVariantList().get(0).getOriginal_price())));
                    price_tv.setText(sessionManager.formatDisplayPrice(String.valueOf(productModels.get(0).getVariantList().get(0).getPrice())));
                }
            }

            @Override
            public void onTaskFailed(Object errorMsgObject) {

            }
        });

        // The adapter's list is returned before the prices arrive, so callers see the old values
        // until the callback runs.
        return adapter != null ? adapter.products : null;

    }


    /**
     * Adapter for grid banners; it shows every banner in the layout model, not a trimmed list.
     */
    private class GridBannerAdapter extends RecyclerView.Adapter<GridBannerAdapter.GridBannerViewHolder> {
        private ArrayList<BannerModel> banners;
        private LayoutModel layoutModel;

        @Override
        public GridBannerAdapter.GridBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pager_grid_item, null);
            return new GridBannerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GridBannerAdapter.GridBannerViewHolder holder, int position) {
            final BannerModel bannerModel = banners.get(position);
            // A title is shown only if the layout enables titles and the banner has a name.
            if (layoutModel.isDisplay_title() && !TextUtils.isEmpty(bannerModel.getBanner_name())) {
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(bannerModel.getBanner_name());
            } else
                holder.textView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bannerModel.getBanner_url())) {
                picasso.a(bannerModel.getBanner_url()).a(holder.imageView, new com.f.b.e_2() {
                    @Override
                    public void onSuccess() {
                        // The success callback has no isAdded check, unlike onError, so it still
                        // changes views after detach.
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (!isAdded()) return;
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                    }
                });

            } else {
                holder.progressBar.setVisibility(View.GONE);

            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time; that holds only while the banner list
                    // does not change under the adapter.
                    handleBannerTap(getString(R.string.tag_grid_banner), bannerModel, position);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public GridBannerAdapter(LayoutModel layoutModel) {
            this.banners = layoutModel.getList();
            this.layoutModel = layoutModel;
        }

        @Override
        public int getItemCount() {
            return banners.size();
        }

        public class GridBannerViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView textView;
            private DotProgressBar progressBar;
            private RelativeLayout container;

            public GridBannerViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.pager_item_imageView);
                textView = (TextView) view.findViewById(R.id.pager_item_textView);
                progressBar = (DotProgressBar) view.findViewById(R.id.pager_item_progressBar);
                container = (RelativeLayout) view.findViewById(R.id.layout_item_progressBar);

                // Each cell is half the screen width on both sides, which suits the two-column
                // grid and keeps cells square.
                container.getLayoutParams().height = sessionManager.getScreenWidth() / 2;
                container.getLayoutParams().width = sessionManager.getScreenWidth() / 2;

                imageView.getLayoutParams().height = sessionManager.getScreenWidth() / 2;
                imageView.getLayoutParams().width = sessionManager.getScreenWidth() / 2;
            }
        }
    }

    /**
     * Adapter for card banners; each image is resized to the given width and height before it is
     * shown.
     */
    private class CardBannerAdapter extends RecyclerView.Adapter<CardBannerAdapter.CardBannerViewHolder> {
        private ArrayList<BannerModel> bannerArrayList;
        private String cornerStyle;
        int height, width;

        @Override
        public CardBannerAdapter.CardBannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_card_banner_image, null);
            return new CardBannerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CardBannerAdapter.CardBannerViewHolder holder, int position) {
            final BannerModel item = bannerArrayList.get(position);
            if (!TextUtils.isEmpty(item.getBanner_url())) {
                // Resizing to the cell size when loading avoids decoding full images, and both
                // width and height must be positive for the resize.
                picasso.a(item.getBanner_url()).a(width, height).a(holder.imageView, new com.f.b.e_2() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (!isAdded()) return;
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        holder.imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerTap(getString(R.string.tag_type_card_banner), item, position);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public CardBannerAdapter(ArrayList<BannerModel> cardBanners, String cornerStyle, int height, int width) {
            this.bannerArrayList = cardBanners;
            this.cornerStyle = cornerStyle;
            this.height = height;
            this.width = width;
        }

        @Override
        public int getItemCount() {
            return bannerArrayList.size();
        }

        public class CardBannerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            private DotProgressBar progressBar;
            private CardView cardView;

            public CardBannerViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imgView_selected_category);
                progressBar = (DotProgressBar) itemView.findViewById(R.id.products_progressbar);
                cardView = (CardView) itemView.findViewById(R.id.cardView_product);

                // The "rounded" style sets the card radius from top_margin_10 and gives the image
                // a matching rounded background; any other style leaves the defaults.
                if (!TextUtils.isEmpty(cornerStyle) && cornerStyle.equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(radius);
                    imageView.setBackground(shape);
                }

                // The progress bar takes the card width so it spans the image while loading.
                progressBar.getLayoutParams().width = width;
                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = height;
            }
        }
    }
}
