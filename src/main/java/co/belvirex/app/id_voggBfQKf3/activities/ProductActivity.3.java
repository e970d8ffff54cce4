package co.belvirex.app.id_voggBfQKf3.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.common.Utility;
import co.belvirex.app.id_voggBfQKf3.activities.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageTransformation;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callbacks.ScreenCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements ScreenCallback {

    private RecyclerView productRecyclerView;
    private LinearLayout bottomBar;
    public AppHelper appHelper;
    private DotProgressBar bottomLoader;
    private TextView endMessage;
    private LinearLayout footerLayout2 = null;
    private LinearLayout footerLayout = null;
    private LinearLayout listContainer;
    private TextView emptyTitleView;
    private TextView emptyMessageView;
    private RelativeLayout buttonsLayout;
    private Button retryButton;
    TextView headerTextView = null;
    TextView subtitleTextView = null;
    SortClickListener sortClickListener = null;
    FilterClickListener filterClickListener = null;
    AlertDialog alertDialog = null;
    private int selectedSortIndex = -1;

    private CategoryModel category;
    private ArrayList<FilterModel> filters;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductAdapter productAdapter = null;
    private int gridImageSize;
    private View footerView;
    private String title;
    private RelativeLayout contentLayout;
    private boolean hasHeader;
    private String requestTag = "";
    private boolean isLoading = false;
    private boolean productsEnd = false;
    private boolean filterEnabled;
    private String sortBy = "";
    private boolean showDefaultVariantOnly;
    private View buttonsDivider;
    private boolean showVideo;
    private boolean showOutOfStock = true;
    private HashMap<Integer, JSONObject> collectionsByPosition;
    private boolean isTransparentBackground = false;
    private boolean showItemCount = false;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private JSONObject listConfigJson;
    private IntegrationsModel integration;
    private DotProgressBar progressBar;
    private int displayWidth;
    private int clickedPosition = -1;
    private boolean filtersApplied = false;
    private String analyticsSource = "";
    private int adInterval = -1;
    private IntegrationsModel appIntegrations;
    Utility utility;


    private void handleItemChanged(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                // Adapter position is shifted by the header and the promo row
                int pos = clickedPosition;
                if (hasHeader) {
                    pos++;
                }
                if (collectionsByPosition != null && collectionsByPosition.size() > 0) {
                    // Each flag adds one row before the products. Example: clickedPosition 3 with
                    // a header and a promo row notifies adapter position 5.
                    pos++;
                }
                productAdapter.notifyItemChanged(pos);
            }
        } catch (Exception ex) {
            CrashReportTask crashReportTask = new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute(new String[0]);
        }
    }

    private void handleSortResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                sortItems = (ArrayList<SortItems>) bundle.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                sortBy = getSortLabel(category.getSortOrder());
                if (!TextUtils.isEmpty(sortBy)) {
                    // The loop finds the first sort item whose sort_by equals the resolved label.
                    // If none matches, selectedSortIndex keeps its previous value.
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems item = sortItems.get(i);
                        if (!TextUtils.isEmpty(item.getSort_by())) {
                            if (sortBy.equals(item.getSort_by())) {
                                selectedSortIndex = i;
                                break;
                            }
                        }
                    }
                }
                // Products are only requested after the sort options arrive, so the initial
                // selection is known first. isLoading stops a second request from being sent.
                if (!isLoading && NetworkUtils.isNetworkAvailable()) {
                    loadProducts();
                    isLoading = true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                buildAnalyticsBundles();
            } else {
                footerLayout2.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            CrashReportTask crashReportTask = new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute(new String[0]);
        }
    }

    /**
     * This maps a collection sort order to a display label by substring. Order matters:
     * "created-desc" must be tested before the bare "created" check, or descending would map to
     * ascending.
     */
    private String getSortLabel(String sortOrder) {
        CrashReporter.logToCrashlytics("PLPg-getSortOrder-sortOrder-"+sortOrder);
        if (!TextUtils.isEmpty(sortOrder)) {
            if (sortOrder.contains("price-desc")) {
                return getString(R.string.price_desc);
            } else if (sortOrder.contains("price-asc")) {
                return getString(R.string.price_asc);
            } else if (sortOrder.contains("alpha-desc")||sortOrder.contains("title-descending")) {
                return getString(R.string.title_desc);
            } else if (sortOrder.contains("alpha-asc")||sortOrder.contains("title-ascending")) {
                return getString(R.string.title_asc);
            } else if (sortOrder.contains("created-desc")) {
                return getString(R.string.created_desc);
            } else if (sortOrder.contains("created")) {
                return getString(R.string.created_asc);
            } else if (sortOrder.contains("manual")) {
                return getString(R.string.manual_asc);
            } else if (sortOrder.contains("best-selling")) {
                return getString(R.string.best_selling_desc);
            }
        }
        // An unmatched or empty order returns the raw sort order itself, which can be null.
        return category.getSortOrder();
    }

    private void updateListVisibility() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        boolean isVisible = false;

        if (products != null && products.size() > 0) {
            // When the final page holds fewer than 6 products and no filter is active, the
            // sort/filter bar stays hidden.
            if (productsEnd && products.size() < 6 && !filtersApplied) {
                isVisible = false;
            } else {
                // sortItems must be non-null here. It is only filled by handleSortResponse, so a
                // product response that arrives earlier throws a NullPointerException inside this
                // method.
                if (sortItems.size() > 0 && NetworkUtils.isNetworkAvailable()) {
                    footerLayout2.setVisibility(View.VISIBLE);
                    isVisible = true;
                } else {
                    footerLayout2.setVisibility(View.GONE);
                }
                // The filter button is always hidden for the LIMESPOT source or when filtering is
                // off. The sort button can still keep the bar visible.
                if (analyticsSource.equals("LIMESPOT") || !filterEnabled) {
                    buttonsDivider.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.GONE);
                    listContainer.setLayoutParams(params);
                } else {
                    buttonsDivider.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                    if (NetworkUtils.isNetworkAvailable()) {
                        isVisible = true;
                    }
                }
            }
            if (isVisible) {
                buttonsLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                setupToolbar();
                requestLogout();
            } else {
                buttonsLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                listContainer.setLayoutParams(params);
            }
        } else {
            buttonsLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            listContainer.setLayoutParams(params);
        }

        // An active filter always keeps the bar visible, even on an empty result, so the user can
        // change or clear the filter.
        if (filtersApplied) {
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            setupToolbar();
        }
    }

    private void handleFilterResponse(Message msg) {
        try {
            CrashReporter.logToCrashlytics("PLPg-_handleFilterResponse");
            Bundle bundle = msg.getData();
            String tag = bundle.getString("TAG");
            // The filter list is only replaced while no filter is applied, so an active selection
            // keeps the list it was built from.
            if (tag.equalsIgnoreCase(getString(R.string.list))) {
                if (!filtersApplied) {
                    filters = bundle.getParcelableArrayList(getString(R.string.list));
                    // A null list leaves the filter button as it is. Only an empty list hides it.
                    if (filters != null && filters.size() == 0) {
                        footerLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            CrashReportTask crashReportTask = new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute(new String[0]);
        }
    }

    private void handleDefaultsResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                filterEnabled = bundle.getBoolean(getString(R.string.filter));
                showDefaultVariantOnly = bundle.getBoolean("show_default_variant_only");
            }
        } catch (Exception ex) {
            CrashReportTask crashReportTask = new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute(new String[0]);
        }
    }

    private void handleProductResponse(Message msg) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            // This defaults to true when the key is absent, so the flag is re-read on every
            // product response.
            showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
            // isLoading is cleared before any branch runs, so the follow-up loadProducts calls
            // below can start a new page.
            isLoading = false;
            bottomLoader.setVisibility(View.GONE);
            if (requestStatus) {

                ArrayList<ProductModel> items = bundle.getParcelableArrayList(getResources().getString(R.string.product_list));
                productsEnd = bundle.getBoolean("products_end");
                requestTag = bundle.getString("TAG");

                if (bundle.containsKey(getString(R.string.title))) {
                    title = bundle.getString(getString(R.string.title));
                    if (!TextUtils.isEmpty(title)) {
                        setStyledTitle(Html.fromHtml(title));
                    }
                }

                // Non-empty pages are appended. products must already be non-null, because it is
                // never created in this method.
                if (items != null && items.size() > 0) {
                    contentLayout.setVisibility(View.GONE);

                    products.addAll(items);
                    refreshProductList(false);

                    if (productsEnd) {
                        endMessage.setVisibility(View.VISIBLE);
                        endMessage.setText(getString(R.string.product_list_end));
                    }

                } else {
                    // An empty page that is not the last one triggers another fetch straight away.
                    // If the source keeps returning empty pages that are not final, this keeps
                    // requesting.
                    if (products != null && products.size() >= 1) {
                        if (productsEnd) {
                            endMessage.setVisibility(View.VISIBLE);
                            endMessage.setText(getString(R.string.product_list_end));
                        } else {
                            loadProducts();
                            bottomLoader.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // The "no products" message names the filter when filters are applied, so
                        // the user knows clearing filters may help.
                        if (productsEnd) {
                            String message;
                            if (filtersApplied) {
                                message = getString(R.string.no_prod_for_filter);
                            } else {
                                message = getString(R.string.no_prod_for_category);
                            }
                            showEmptyMessage(message);
                            retryButton.setVisibility(View.GONE);
                            buttonsLayout.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            loadProducts();
                            bottomLoader.setVisibility(View.GONE);
                        }
                    }
                }

            } else {
                if (bundle.containsKey(getString(R.string.message))) {
                    String message = bundle.getString(getString(R.string.message));
                    // A failure after some products have loaded keeps the list visible and only
                    // shows an end-of-list error line.
                    if (products != null && products.size() >= 1) {
                        bottomLoader.setVisibility(View.GONE);
                        endMessage.setVisibility(View.VISIBLE);
                        endMessage.setText(R.string.popular_product_end_error);
                    } else {
                        if (filtersApplied) {
                            showEmptyMessage(message);
                        } else {
                            showErrorMessage(message);
                        }
                        retryButton.setVisibility(View.GONE);
                    }
                }
            }

            // filtersApplied is updated only after the response is shown. The empty and error
            // messages above therefore use the value from before this response.
            if (bundle.containsKey(getString(R.string.filter))) {
                filtersApplied = bundle.getBoolean(getString(R.string.filter));
                resetPaymentFlag();
            }

        } catch (Exception ex) {
            CrashReportTask crashReportTask = new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute(new String[0]);
        }

        // This runs even after an exception, so the bar state always matches the final list state.
        updateListVisibility();
    }

    private void refreshProductList(boolean rowChanged) {
        CrashReporter.logToCrashlytics("PLPg-invalidateProductList");
        if (products != null && products.size() > 0) {
            // Passing rowChanged=true, or having no adapter yet, rebuilds the adapter. Otherwise
            // the existing adapter is told that everything changed.
            if (productAdapter == null || rowChanged) {
                productAdapter = new ProductAdapter(footerView, this);
                productRecyclerView.setAdapter(productAdapter);
            } else {
                productAdapter.notifyDataSetChanged();
            }
            productRecyclerView.setVisibility(View.VISIBLE);
            if (showItemCount) {
                toolbar.setSubtitle(products.size()+" items");
            }
        } else {
            // An empty or null list hides the RecyclerView. The caller shows the empty or error
            // view.
            productRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike showErrorMessage, this leaves the sort/filter bar as it is, so filters can still be
     * changed.
     */
    private void showEmptyMessage(String message) {
        contentLayout.setVisibility(View.VISIBLE);
        emptyTitleView.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessageView.setText(message);
            if (!TextUtils.isEmpty(appConfig.getTextCase())) {
                // A text case of "capitalize" is shown as all caps. An empty message leaves the
                // previous text in place.
                if (appConfig.getTextCase().equalsIgnoreCase("capitalize")) {
                    emptyMessageView.setAllCaps(true);
                }
            }
        }
    }

    private void showErrorMessage(String message) {
        contentLayout.setVisibility(View.VISIBLE);
        emptyTitleView.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessageView.setText(message);
            if (!TextUtils.isEmpty(appConfig.getTextCase())) {
                if (appConfig.getTextCase().equalsIgnoreCase("capitalize")) {
                    emptyMessageView.setAllCaps(true);
                }
            }
        }
    }

    private void loadProductImage(t picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo, final boolean keepBackground) {

        if (imageInfo != null) {
            final int gridWidth = gridImageSize;
            final int gridHeight = gridImageSize;
            // The first attempt resizes to a square of gridImageSize on each side.
            picasso.a(imageInfo.getSrc()).a(gridWidth, gridHeight).a(new ImageTransformation(this, gridWidth, gridHeight)).c().a(imageView, new com.f.b.e_2() {
                @Override
                public void onSuccess() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError() {
                    // Retry without resizing
                    picasso.a(imageInfo.getSrc()).a(new ImageTransformation(ProductActivity.this, gridWidth, gridHeight)).a(imageView, new com.f.b.e_2() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // keepBackground keeps the cell's own background. Otherwise the
                            // background is transparent or gray, depending on
                            // isTransparentBackground.
                            if (!keepBackground) {
                                if (isTransparentBackground) {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                } else {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                            }
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                        }
                    });

                }
            });

        } else {
            if (!keepBackground) {
                if (isTransparentBackground) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }
            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void loadOriginalImage(t picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo, final boolean keepBackground) {

        // The first request asks the URL generator for a displayWidth-wide image from originalSrc.
        // The fallback uses the plain src. Here progressBar must not be null.
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getOriginalSrc())) {
            final int gridWidth = displayWidth;
            final int gridHeight = displayWidth;
            String imageUrl = ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(), imageInfo.getOriginalSrc(), gridWidth);
            picasso.a(imageUrl).a(gridWidth, gridHeight).a(new ImageTransformation(this, gridWidth, gridHeight)).c().a(imageView, new com.f.b.e_2() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // Retry with the plain source
                    picasso.a(imageInfo.getSrc()).a(new ImageTransformation(ProductActivity.this, gridWidth, gridHeight)).a(imageView, new com.f.b.e_2() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            if (!keepBackground) {
                                if (isTransparentBackground) {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                } else {
                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                        }
                    });

                }
            });

        } else {
            if (!keepBackground) {
                if (isTransparentBackground) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }
            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    private boolean isSubscriptionEnabled() {
        // The setting is read from stored prefs, not fetched. Missing, malformed or "show"-less
        // JSON all give false.
        String subscriptions = prefs.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if(!TextUtils.isEmpty(subscriptions)){
            try {
                JSONObject subscriptionJobj = new JSONObject(subscriptions);
                if(subscriptionJobj.has("show")){
                    return subscriptionJobj.getBoolean("show");
                }
            }catch (Exception e){

            }
        }
        return false;
    }

    private void loadPageConfig() {
        showVideo = prefs.getBoolean(getString(R.string.show_video), false);

        // Grid settings
        String settings = prefs.getString(getString(R.string.tag_analytics_plp) + "settings", "");
        if (!TextUtils.isEmpty(settings)) {
            try {
                JSONObject settingsJson = new JSONObject(settings);
                if (settingsJson.has("grid")) {
                    JSONObject gridJson = settingsJson.getJSONObject("grid");
                    if (gridJson.has("after")) {
                        // A missing or unparsable "after" leaves adInterval at -1.
                        adInterval = gridJson.getInt("after");
                    }
                }
            } catch (Exception e) {
            }
        }

        // Load product config
        GetConfigHandler configHandler = new GetConfigHandler(getApplicationContext(), getString(R.string.product), new JSONObject());
        // Work runs on a background scheduler and results come back on the main thread. The
        // subscription is added to disposables so it is released together with the activity.
        io.a.b.b_2 disposable = configHandler.sendRequest()
                .a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b())
                .c(new io.a.f.a_2() {

                    @Override
                    public void onNext(Object obj) {
                        handleConfig((ConfigModel) obj);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleConfig(ConfigModel config) {
                        // This runs on every config emission and overwrites showOutOfStock,
                        // including any value a product response set earlier.
                        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
                        if (config.object1 != null) {
                            try {
                                JSONObject obj = ((JSONObject) config.object1);
                                // filterEnabled and showDefaultVariantOnly can also be set by
                                // handleDefaultsResponse. Whichever arrives last wins.
                                filterEnabled = obj.getBoolean(getString(R.string.filter));
                                showDefaultVariantOnly = obj.getBoolean("show_default_variant_only");
                                if(!obj.isNull("reviews")) {
                                    listConfigJson = obj.getJSONObject("reviews");
                                }
                                // listConfigJson can also have been set by an earlier config
                                // emission, so its identifiers may be appended again. The
                                // removeDuplicateMetafields call keeps the list free of repeats.
                                if(listConfigJson!=null) {
                                    ArrayList<JSONObject> identifiersJSon = new ArrayList<>();
                                    identifiersJSon.add(listConfigJson);
                                    if(metafieldIdentifiers==null){
                                        metafieldIdentifiers = new ArrayList<>();
                                    }
                                    metafieldIdentifiers.addAll(StoreHelper.Companion.parseMetafieldIdentifiers(identifiersJSon));
                                    metafieldIdentifiers = StoreHelper.Companion.removeDuplicateMetafields(metafieldIdentifiers);
                                }
                            } catch (Exception e) {
                            }

                        }
                    }
                });
        disposables.a(disposable);

        String promo = prefs.getString(getString(R.string.tag_analytics_plp) + "promo", "");
        if (!TextUtils.isEmpty(promo)) {
            try {
                JSONObject promoJson = new JSONObject(promo);
                // Adding the promo's "api" identifiers alongside the review identifiers lets one
                // product request fetch both sets of metafields. Duplicates are removed after each
                // merge.
                if (promoJson.has("data")) {
                    JSONArray dataListJson = promoJson.getJSONArray("data");
                    // Only the first entry of "data" is read, and a JSON error here skips the
                    // promo without a message.
                    JSONObject dataObj = dataListJson.getJSONObject(0);
                    if (dataObj.getBoolean("show")) {
                        collectionsByPosition = new HashMap<>();
                        int position = 0;
                        if (hasHeader) {
                            // The promo row goes after the header when there is one, so its key is
                            // 1 rather than 0. handleItemChanged relies on this to count at most
                            // one promo row.
                            position = 1;
                        }
                        collectionsByPosition.put(position, dataObj);
                        if(metafieldIdentifiers==null){
                            metafieldIdentifiers = new ArrayList<>();
                        }
                        ArrayList<JSONObject> identifiersJSon = new ArrayList<>();
                        identifiersJSon.add(dataObj.getJSONObject("api"));
                        metafieldIdentifiers.addAll(StoreHelper.Companion.parseMetafieldIdentifiers(identifiersJSon));
                        metafieldIdentifiers = StoreHelper.Companion.removeDuplicateMetafields(metafieldIdentifiers);
                    }
                }
            } catch (Exception ex) {
            }
        }

        // Load integration configs
        GetConfigHandlerNew.INSTANCE
                .getPLPConfig(getApplicationContext())
                .a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b())
                .a(new io.a.f.a_2() {
                    @Override
                    public void onNext(Object obj) {
                        handleIntegrations((ConfigModel) obj);
                    }


                    @Override
                    public void onError(Throwable e) {
                    }

                    public void handleIntegrations(ConfigModel config) {
                        try {
                            if (config.object1 != null && config.object1 instanceof IntegrationsModel) {
                                integration = (IntegrationsModel) config.object1;
                            }
                            if (config.object2 != null && config.object2 instanceof IntegrationsModel) {
                                appIntegrations = (IntegrationsModel) config.object2;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Responses are routed by their numeric what code. Unknown codes go to the default
                // Handler behavior.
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

                case 10:
                    handleItemChanged(msg);
                    break;

                case 9:
                    handleLogoutResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

}
