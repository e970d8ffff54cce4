package co.belvirex.app.id_voggBfQKf3.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.adapters.CategoryScrollAdapter;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppData;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.listeners.ActivityCallback;
import privaza.android.baselib.listeners.ItemClickListener;
import privaza.android.baselib.listeners.ScrollListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements ActivityCallback {

    public static boolean isActive;
    public static ProductActivity instance;

    /**
     * Routes replies by their what code: 9 product, 10 sort, 12 product list, 59 Limespot, 33
     * filter, 34 item changed. Any other code goes to the base Handler. The retry button sends
     * requests with codes 12 and 59, so these codes have to stay matched with the sending side.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleProductResponse(msg);
                    break;
                case 10:
                    handleSortResponse(msg);
                    break;
                case 12:
                    handleProductListResponse(msg);
                    break;
                case 59:
                    handleLimespotResponse(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleItemChanged(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private LayoutInflater inflater;

    private DotProgressBar progressBar;

    private LinearLayout listContainer;

    private ProductAdapter productAdapter = null;

    private ArrayList<ProductModel> products = null;
    private HashMap<Integer, JSONObject> collectionsByPosition;

    private boolean filterEnabled;
    private boolean isSortEnabled;

    private boolean isLoading = false;
    private boolean productsEnd = false;

    private DotProgressBar bottomLoader;
    private TextView endMessage;

    private String categoryId = "";
    private String sortBy = "";

    /**
     * Messenger wrapping MessageHandler. Replies for the codes listed in MessageHandler are
     * dispatched through it.
     */
    private Messenger messenger9;
    private ArrayList<CategoryModel> categories = new ArrayList<>();

    private AppSession appSession;
    private String title;
    private CategoryModel category;
    private ImageView filterIcon;
    private ImageView headerIconRight;
    private boolean isPageReady;
    Utility utility;

    private RecyclerView productRecyclerView;
    private PAGridLayoutManager gridLayoutManager;
    private PAGridLayoutManager gridLayoutManager2;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryLayout;
    private LinearLayout bottomSortView;
    private LinearLayout topLayout;
    private RelativeLayout buttonsLayout;
    private int columnCount;
    private boolean isTransparentBackground = false;
    private View buttonsDivider;
    private int displayWidth;
    private TextView cartCountText;
    private boolean collectProducts;
    private IntegrationsModel integration;
    private ArrayList<MetaFieldModel> metaFields;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private JSONObject listConfigJson;
    private IntegrationsModel appIntegrations;
    private ImageConfigModel imageConfig;
    private LayoutModel layoutModel;
    private ArrayList<FilterModel> filters;

    private com.google.android.material.bottomsheet.a_2 bottomSheet;

    // error screen
    private RelativeLayout errorScreenLayout;

    private TextView errorMessageTitle, errorMessageDesc;

    private Button errorRetryButton;

    private AlertDialog loadingDialog;

    private View footerView;

    private LinearLayout footerLayout2 = null;
    private LinearLayout footerLayout = null;

    TextView headerTextView = null, subtitleTextView = null;

    SortClickListener filterClickListener = null;
    AlertDialog alertDialog = null;
    FilterClickListener sortClickListener = null;

    private LinearLayout bottomBar;

    private int selectedSortIndex = -1;
    private ArrayList<SortItems> sortItems = null;
    private boolean isGridView = true;

    private String pageSubtitle = "";
    private boolean isFilterApplied = false;
    private boolean filtersApplied = false;
    private int clickedPosition = -1;
    private int itemOffset = 0;
    private boolean enableAnimation = true;
    private boolean showOutOfStock = true;
    boolean errorShown = false;
    private long lastRequestTime = 0L;

    private String layoutType = "1";
    private int adInterval = -1;

    private boolean showPrice = true;
    private boolean showDiscount = true;
    private boolean showCompareAtPrice = true;

    private int selectedCategoryPosition = 0;
    private boolean isCategoryChanged = false;

    /**
     * true when the horizontal category list is shown
     */
    private boolean hasHeader;

    public AppHelper appConfig4;

    private String layoutId = "version_1";

    private ArrayList<Storefront.ProductFilter> productFilters = null;

    // integration tag the products come from, e.g. "LIMESPOT"
    private String analyticsSource = "";
    String sourcePage = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag. The static instance still refers to this activity after it is
        // destroyed.
        isActive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        CrashReporter.logToCrashlytics("PLPg-onCreate");
        products = new ArrayList<>();
        title = getTitle().toString();

        appSession = AppSession.getInstance(this);

        // Default value. It is replaced only when the image config gives a half width above zero,
        // so a config of 0 or less keeps 240.
        columnCount = 240;

        // Loading dialog
        if (loadingDialog == null) {
            loadingDialog = StoreHelper.Companion.createProgressDialog(
                    this,
                    getString(R.string.please_wait),
                    getLayoutInflater()
            );
        }
        instance = this;
        isActive = true;

        ImageConfigModel imageConfig = AppData.settings.getImageConfigModel();
        if (imageConfig != null) {
            this.imageConfig = AppData.settings.getImageConfigModel();
            if (this.imageConfig.getHalf_width_px() > 0) {
                columnCount = this.imageConfig.getHalf_width_px();
            }
        }

        Intent intent = getIntent();
        // When the extra is present, this replaces the empty list set at the field. The extra's
        // value is used as it is.
        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }

        isTransparentBackground = prefs.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);

        displayWidth = appConfig.getDisplayWidth();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds the bottom loader and the end message. Both are toggled by the scroll
        // listener while pages load.
        footerView = inflater.inflate(R.layout.home_page_footer, productRecyclerView, false);
        bottomLoader = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        endMessage = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

        categoryRecyclerView = findViewById(R.id.recyclerview_category_list);
        categoryLayout = findViewById(R.id.relative_layout_category_list);
        categoryLayout.bringToFront();
        // The horizontal category strip only appears with two or more categories. A single
        // category leaves hasHeader false, which shifts the ad-row counting in getSpanSize by one.
        if (null != categories && categories.size() > 1) {
            categoryLayout.setVisibility(View.VISIBLE);
            hasHeader = true;
            startLiveStreamTimer();
        }

        productRecyclerView = findViewById(R.id.product_recyclerview);
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows span the whole grid width (getSpanCount, 2 here). Other
                // rows take their span from getSpanSize.
                if (!productAdapter.isFooterPosition(position) && !productAdapter.isHeaderPosition(position)) {
                    return ProductActivity.this.getSpanSize(position);
                } else {
                    return gridLayoutManager.getSpanCount();
                }
            }
        });
        // Single-column manager for the list view. The scroll listener reads from it when
        // isGridView is false.
        gridLayoutManager2 = new PAGridLayoutManager(this, 1);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setHasFixedSize(true);

        utility = Utility.getInstance(getApplicationContext());

        RelativeLayout rlLoaderContainer = footerView.findViewById(R.id.rlLoaderContainer);
        if (isTransparentBackground) {
            rlLoaderContainer.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }
        if (!TextUtils.isEmpty(appConfig.getTextTransform()))
            if (appConfig.getTextTransform().equalsIgnoreCase("capitalize"))
                endMessage.setAllCaps(true);

        // to receive init update broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("init_update_broadcast"));

        productRecyclerView.a(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryLayout, new ScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int firstVisibleItem, int visibleItemCount) {
                int lastVisibleItemPosition;
                if (isGridView) {
                    lastVisibleItemPosition = (gridLayoutManager.findLastVisibleItemPosition());
                } else {
                    lastVisibleItemPosition = (gridLayoutManager2.findLastVisibleItemPosition());
                }
                // load the next page when close to the end of the list
                if (lastVisibleItemPosition + 3 >= products.size()) {
                    try {
                        // isLoading and productsEnd stop duplicate requests while a page is in
                        // flight. They also stop requests once the last page has arrived.
                        if (!isLoading) {
                            if (!productsEnd) {
                                if (endMessage.getVisibility() == View.VISIBLE) {
                                    endMessage.setVisibility(View.GONE);
                                }
                                if (connectivity.isConnected()) {
                                    // add more data
                                    if (products.size() > 0)
                                        bottomLoader.setVisibility(View.VISIBLE);
                                    if (endMessage.getVisibility() == View.VISIBLE)
                                        endMessage.setVisibility(View.GONE);
                                    loadProducts();

                                } else {
                                    bottomLoader.setVisibility(View.GONE);
                                    endMessage.setText(R.string.popular_product_end_error);
                                    endMessage.setVisibility(View.VISIBLE);
                                    // The no-internet toast appears once per approach to the end
                                    // of the list. errorShown is cleared when the user scrolls
                                    // back above the threshold.
                                    if (!errorShown) {
                                        showToast(getString(R.string.check_internet));
                                        errorShown = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new CrashReportTask(ProductActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                    }
                } else {
                    // Scrolling away from the end re-arms the offline toast and hides the bottom
                    // loader.
                    errorShown = false;
                    bottomLoader.setVisibility(View.GONE);
                }
            }
        }));

        progressBar = findViewById(R.id.product_image_progressBar);
        messenger9 = new Messenger(new MessageHandler());
        sortItems = new ArrayList<>();

        footerLayout2 = findViewById(R.id.linear_layout_sort);
        footerLayout = findViewById(R.id.linear_layout_filter);

        headerTextView = findViewById(R.id.textView_sort);
        subtitleTextView = findViewById(R.id.textView_filter);

        filterIcon = findViewById(R.id.imageview_filter_img);
        headerIconRight = findViewById(R.id.imageview_sort_img);

        // sort
        filterClickListener = new SortClickListener();
        footerLayout2.setOnClickListener(filterClickListener);
        headerTextView.setOnClickListener(filterClickListener);

        // filter
        sortClickListener = new FilterClickListener();
        footerLayout.setOnClickListener(sortClickListener);
        subtitleTextView.setOnClickListener(sortClickListener);

        appConfig4 = AppHelper.getInstance();

        errorScreenLayout = findViewById(R.id.error_screen_view);
        errorMessageTitle = findViewById(R.id.error_screen_title);
        errorMessageDesc = findViewById(R.id.error_screen_description);
        errorRetryButton = findViewById(R.id.error_screen_retry_btn);

        bottomSortView = findViewById(R.id.line_layout_transparent);
        topLayout = findViewById(R.id.line_layout_top);

        listContainer = findViewById(R.id.layout_products);
        bottomBar = findViewById(R.id.bottomLayout);
        buttonsLayout = findViewById(R.id.linear_layout_buttons);
        buttonsDivider = findViewById(R.id.linear_layout_buttons_divider);
        // The preference read here is keyed by the currency tag string. The result is stored in
        // collectProducts.
        collectProducts = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);

        // retry button click listener
        errorRetryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics("PLPg-error_screen_retry_btn");
                errorScreenLayout.setVisibility(View.GONE);
                productRecyclerView.setVisibility(View.INVISIBLE);

                // When offline, the error message is shown again instead of a request being sent.
                if (connectivity.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // A retry repeats the same kind of request the page was loaded with. Limespot
                    // pages resend code 59 with the layout model's id and optional extra details.
                    // All other pages resend code 12 with an empty bundle. layoutModel must
                    // therefore be set before a Limespot retry.
                    if (analyticsSource.equals("LIMESPOT")) {
                        Bundle data = new Bundle();
                        data.putString("TAG", "LIMESPOT");
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            data.putString(getString(R.string.type), layoutModel.getExtra_details());
                        }
                        data.putString("ID", layoutModel.getId());
                        data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                        sendMessage(59, data);
                    } else {
                        Bundle data = new Bundle();
                        sendMessage(12, data);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }

                v.startAnimation(fadeAnimation);
            }
        });
        String defaultId = "version_1";
        // Falls back to "version_1" when no layout id has been stored.
        layoutId = prefs.getString("layout_id", defaultId);

        // loadPageConfig runs after all views and listeners above are bound. The same call is
        // repeated by refreshReceiver.
        loadPageConfig();
        requestLogout();
        categoryRecyclerView.bringToFront();
    }

    /**
     * Re-reads the image, layout and display settings of the page.
     */
    private void openLiveStreamList() {
        instance = this;
        isActive = true;
        ImageConfigModel imageConfig = AppData.settings.getImageConfigModel();
        if (imageConfig != null) {
            this.imageConfig = AppData.settings.getImageConfigModel();
            if (this.imageConfig.getHalf_width_px() > 0) {
                columnCount = this.imageConfig.getHalf_width_px();
            }
        }
        // Visibility is refreshed before the layout id and flags are re-read. Anything that
        // depends on the new values must run after this method.
        updateListVisibility();
        String defaultId = "version_1";
        layoutId = prefs.getString("layout_id", defaultId);

        isTransparentBackground = prefs.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));

    }

    /**
     * Sets up the horizontal category list and scrolls it to the selected category.
     */
    private void startLiveStreamTimer() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(layoutManager);

        Intent categoryIntent = getIntent();
        if (categoryIntent.hasExtra("ID")) {
            categoryId = categoryIntent.getStringExtra("ID");
        }
        CategoryScrollAdapter adapter = new CategoryScrollAdapter(this, categories, categoryId, new ItemClickListener() {
            @Override
            public void onClicked(View view, int position) {
                String catId = categories.get(position).getCategory_id();
                // only update content if the category is different
                boolean shouldChangeCategory = !(!TextUtils.isEmpty(categoryId) && categoryId.equals(catId));
                if (shouldChangeCategory) {
                    category = categories.get(position);
                    setStyledTitle(Html.fromHtml(category.getCategory_name()));
                    categoryId = categories.get(position).getCategory_id();
                    // Switching category clears the filters, the applied-filter flag and the sort
                    // choice. This way the new category starts unfiltered and in default order.
                    isCategoryChanged = false;
                    if (filters != null)
                        filters.clear();
                    filtersApplied = false;
                    sortBy = "";
                    selectedSortIndex = -1;

                    resetPaymentFlag();

                    buildAnalyticsBundles();

                    // The old list is cleared only once an adapter exists. On the first load there
                    // is nothing to reset.
                    if (productAdapter != null)
                        resetProductList();

                    // The selected chip scrolls into view only when a load actually starts.
                    // Offline taps change the title and state but show the error screen.
                    if (connectivity.isConnected()) {
                        endMessage.setVisibility(View.GONE);
                        errorScreenLayout.setVisibility(View.GONE);
                        loadProducts();
                        categoryRecyclerView.e(position);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        showErrorMessage(getString(R.string.check_internet));
                    }
                }
            }
        }, isTransparentBackground);
        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);
        categoryRecyclerView.setAdapter(adapter);

        // The last category whose id matches (ignoring case) wins. With no match, the position
        // stays at its current value, 0 by default.
        for (int i1 = 0; i1 < categories.size(); i1++) {
            if (categoryId.equalsIgnoreCase(categories.get(i1).getCategory_id())) {
                selectedCategoryPosition = i1;
            }
        }
        categoryRecyclerView.e(selectedCategoryPosition);
    }


    /**
     * Get span size in layout according to the position in the product list.
     *
     * @param position
     * @return
     */
    private int getSpanSize(int position) {
        if (adInterval == -1) {
            return getBaseSpan(position);
        }
        int pos = 0;
        if (hasHeader) {
            pos = position;
        } else {
            pos = position + 1;
        }
        // subtract the full width collection rows from the position
        int lastPosition = pos;
        if (collectionsByPosition != null && collectionsByPosition.size() > 0) {
            if (!collectionsByPosition.containsKey(position)) {
                lastPosition = pos - collectionsByPosition.size();
            }
        }
        // every (adInterval + 1)th row takes the full width
        if (lastPosition % (adInterval + 1) == 0) {
            return 2;
        } else {
            return getBaseSpan(position);
        }
    }

    /**
     * Full width span for collection rows, single span otherwise
     *
     * @param index
     * @return
     */
    private int getBaseSpan(int index) {
        if (collectionsByPosition != null) {
            if (collectionsByPosition.containsKey(index)) {
                return 2;
            }
        }
        return 1;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The grid/list toggle is hidden here, so isGridView keeps its current value from this
        // menu.
        MenuItem plpGrid = (MenuItem) menu.findItem(R.id.action_product_grid_list_view);
        MenuItem miCart = menu.findItem(R.id.action_cart);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // make visible the 'search' menu option
        searchItem.setVisible(true);
        plpGrid.setVisible(false);
        miCart.setVisible(true);
        // get the view of MenuItem
        View cartCountLayout = miCart.getActionView();
        cartCountText = (TextView) cartCountLayout.findViewById(R.id.cart_custom_menu_textView);
        // The cart count is refreshed each time the menu is prepared.
        stopLiveStreamTimer();
        cartCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logToCrashlytics("PLPg-cart_custom_menu_textView-setOnClickListener");
                    // open the cart screen
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", appConfig.getFeatureName(getString(R.string.config_shop_cart)));
                    // MainActivityContainer reads the cart feature name and container id "2" from
                    // this JSON extra.
                    featureDetails.put("container_id", "2");
                    Intent cartIntent = new Intent(getApplicationContext(), co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer.class);
                    cartIntent.putExtra("feature_details", featureDetails.toString());
                    startActivity(cartIntent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    new CrashReportTask(ProductActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
            }
        });
        return true;
    }

    /**
     * Shows the number of cart items on the cart icon.
     */
    private void stopLiveStreamTimer() {
        if (null != cartCountText) {
            ArrayList<ShoppingCartItem> skuList = getSimpleCartItems();

            if (null != skuList && skuList.size() > 0) {
                cartCountText.setText(String.format(getString(R.string.product_activity_cart_count), skuList.size()));
            } else {
                cartCountText.setText("");
            }
        }
    }

    /**
     * Reloads the page configuration when the init update broadcast arrives.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPageConfig();
            openLiveStreamList();
        }
    };
}
