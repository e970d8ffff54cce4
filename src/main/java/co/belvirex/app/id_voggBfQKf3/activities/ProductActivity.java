/*
 * Shows a paged product listing for one category. It reads page settings from preferences and
 * config streams, fetches products through the chosen filter or collection backend, and appends
 * them to a grid RecyclerView that can also hold a category header, a promo banner and full-width
 * rows. Requests for products, sort options, defaults, cart and wishlist changes go out through
 * sendMessage, and MessageHandler receives the replies and dispatches them on message.what.
 * loadProducts and loadProducts2 start a page; showProducts or handleProductResponse append it and
 * call updateListVisibility. The shared products list, the cursor in tag, productsEnd and
 * isLoading link these steps, and the scroll listener asks for the next page near the end of the
 * list.
 */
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

import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.callback.ScrollListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.callback.MessageSender;
import android.view.ViewGroup;
import com.squareup.picasso.Picasso;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import co.belvirex.app.id_voggBfQKf3.activities.NetworkUtils;
import org.json.JSONArray;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import ecommerce.privaza.shopify.cart3.ProductFilterRequest;
import ecommerce.privaza.shopify.catalog.FilterLoader;
import ecommerce.privaza.shopify.search.BoostCommerceSearch;
import ecommerce.privaza.shopify.search.ProductSearch2;
import ecommerce.privaza.shopify.config.query.QueryStringBuilder;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.account.CollectionFetcher;
import ecommerce.privaza.shopify.account.CollectionProductsQuery;
import ecommerce.privaza.shopify.account.CollectionSortedQuery;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks.QuadResponseCallback;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks.ResponseCallback;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONException;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import ecommerce.privaza.shopify.algolia.AlgoliaSearchManager;
import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.callback.BundleListener;
import privaza.android.baselib.callback.CartUpdateListener;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.Variant;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import co.belvirex.app.id_voggBfQKf3.cart.VariantChooserFragment;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ProductOptions;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Window;
import android.widget.EditText;
import privaza.android.baselib.analytics.Logger;
import android.view.Gravity;
import android.widget.RatingBar;
import androidx.cardview.widget.CardView;
import privaza.android.baselib.analytics.AppConfig.ApiSettings;
import privaza.android.baselib.customView.FlowLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Listing screen that also takes cart updates and deferred bundles through the CartUpdateListener
 * and BundleListener callbacks, routing both to handleRequestResult. It reaches its request
 * channel through sendMessage from MessageSender.
 */
public class ProductActivity extends BaseActivity implements MessageSender, BundleListener, CartUpdateListener {

    /**
     * Set true in onCreate and again when the refresh broadcast is handled, and set false in
     * onDestroy.
     */
    public static boolean isActive;
    /**
     * The ProductActivity that last ran onCreate or handled the refresh broadcast. It is returned
     * by both getInstance and openSearch and is null until the first onCreate.
     */
    public static ProductActivity instance;

    /**
     * Returns the static instance as it stands, which is null before any screen has been created.
     */
    public static ProductActivity getInstance() {
        return instance;
    }

    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the main
     * thread's looper and every reply handler can touch views directly.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Each reply code is routed to one handler. Codes not listed fall through to
            // Handler.handleMessage, whose default does nothing with the message.
            switch (message.what) {
                case 59:
                    handleProductResponse(message);
                    break;

                // Code 10 is also the code used to send wishlist requests from the cards and after
                // login, so its reply rebinds the row recorded in clickedPosition.
                case 10:
                    handleItemChanged(message);
                    break;

                // Code 9 carries the add, update and delete requests built by the add-to-cart
                // button, the quantity stepper and the quantity dialog. Its reply refreshes the
                // cart badge and the list.
                case 9:
                    handleCartResponse(message);
                    break;

                // Code 12 is sent with an empty bundle to ask for the sort options. On success,
                // its reply starts the first product load as well.
                case 12:
                    handleSortResponse(message);
                    break;

                // Code 34 is sent with TAG set to the product string. Its reply sets filterEnabled
                // and showDefaultVariantOnly.
                case 34:
                    handleDefaultsResponse(message);
                    break;

                // Code 33 replies carry the filter list that the filter screen later receives.
                case 33:
                    handleFilterResponse(message);
                    break;

                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * The system layout inflater. It inflates the shared footer view and the content of the sort
     * bottom sheet.
     */
    private LayoutInflater inflater;

    /**
     * Full-screen loader. It shows while the first page loads and is hidden at the start of both
     * response paths.
     */
    private DotProgressBar progressBar;

    /**
     * Holds the product list. Its layout params get a top or bottom margin so the sort and filter
     * bar does not cover the first or last row.
     */
    private LinearLayout listContainer;

    /**
     * Null until the first non-empty page arrives. refreshProductList then creates it once and
     * afterwards only notifies it, so header and banner counts are fixed at that moment.
     */
    private ProductAdapter productAdapter = null;

    /**
     * Every product loaded so far, in display order. Pages are appended, and resetProductList
     * clears the list before a new sort, filter or category, so positions in it are product
     * indexes without header or banner rows.
     */
    private ArrayList<ProductModel> products = null;
    /**
     * Maps adapter positions of promo banner rows to their config JSON. loadPageConfig stores at
     * most one entry: at 0, or at 1 when the header row holds position 0.
     */
    private HashMap<Integer, JSONObject> collectionsByPosition;

    /**
     * Taken from the product config stream or the defaults reply. When false, updateListVisibility
     * hides the filter button and its divider.
     */
    private boolean filterEnabled;
    private boolean isSortEnabled;

    /**
     * Keeps the scroll listener from starting a second page request while one is in flight.
     * loadProducts sets it, and the product response paths clear it.
     */
    private boolean isLoading = false;
    /**
     * True once a response reports that no further pages exist. The scroll listener then stops
     * requesting, and empty results turn into the end message or the empty screen.
     */
    private boolean productsEnd = false;

    /**
     * Loader inside the shared footer row. It shows only while a page after the first is loading.
     */
    private DotProgressBar bottomLoader;
    /**
     * Text inside the footer row. It shows either the end-of-list message or the paging error,
     * depending on which path set it.
     */
    private TextView endMessage;

    /**
     * Id of the category being listed. It comes from the intent or the header selection, and a
     * handle lookup can replace it with the id the backend reports.
     */
    private String categoryId = "";
    /**
     * Sort key sent to the backend. An empty value asks for the backend default, and repeating the
     * same choice in a sort dialog resets it to empty.
     */
    private String sortBy = "";

    /**
     * Reply address passed with every sendMessage, so all answers come back to MessageHandler on
     * the main thread.
     */
    private Messenger messenger9;
    /**
     * Sibling categories for the horizontal header. The header appears only when the intent
     * supplies more than one.
     */
    private ArrayList<CategoryModel> categories = new ArrayList<>();

    private AppSession appSession;
    private String title;
    private CategoryModel category;
    private ImageView filterIcon;
    private ImageView headerIconRight;
    private boolean isPageReady;
    Utility utility;

    /**
     * The list itself. Its adapter is attached lazily, after the first products arrive.
     */
    private RecyclerView productRecyclerView;
    /**
     * Two-column grid manager attached in onCreate. Its span lookup gives header, footer, banner
     * and interval rows both columns.
     */
    private PAGridLayoutManager gridLayoutManager;
    /**
     * One-column manager that the scroll listener reads from when isGridView is false.
     */
    private PAGridLayoutManager gridLayoutManager2;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryLayout;
    private LinearLayout bottomSortView;
    private LinearLayout topLayout;
    private RelativeLayout buttonsLayout;
    /**
     * Grid image width in pixels: 240 unless the image config supplies a positive half width. The
     * adapter declares its own columnCount of 1, so card code refers to this one through
     * ProductActivity.this.
     */
    private int columnCount;
    /**
     * Read from a preference under the listing's analytics prefix. It swaps grid, image and header
     * backgrounds for their transparent colour resources.
     */
    private boolean isTransparentBackground = false;
    private View buttonsDivider;
    /**
     * Screen width from appConfig. Full-width rows size and crop their images to a square of this
     * width.
     */
    private int displayWidth;
    /**
     * Badge TextView inside the cart menu action view. It stays null until onPrepareOptionsMenu
     * has run.
     */
    private TextView cartCountText;
    /**
     * Read from a preference in onCreate. When true, each page from the two search backends also
     * has its variant prices fetched through loadMoreProducts.
     */
    private boolean collectProducts;
    /**
     * Search or filter integration that the listing config stream emits as object1. Its type
     * decides how loadProducts2 builds the filter query and which backend it calls.
     */
    private IntegrationsModel integration;
    /**
     * Metafield values returned with the latest collection load. addBannerView passes them to the
     * shelf image it builds.
     */
    private ArrayList<MetaFieldModel> metaFields;
    /**
     * Metafields to fetch for each product. The list merges the reviews config and the promo
     * banner's api config and is passed through removeDuplicateMetafields after each merge.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * Reviews config from the product config stream. When set, each card gets ratings, and its
     * wish icon is tagged with the product id.
     */
    private JSONObject listConfigJson;
    /**
     * App-level integration that the listing config stream emits as object2. When no filter is
     * applied, its type picks the collection loader.
     */
    private IntegrationsModel appIntegrations;
    private ImageConfigModel imageConfig;
    /**
     * Set only for listings opened with the special source tag. It supplies the id and extra
     * details sent with product and activity requests.
     */
    private LayoutModel layoutModel;
    /**
     * Filter models. They come from the filter screen result, or from a filter reply while no
     * filter is applied, and are sent back to the filter screen on the next open.
     */
    private ArrayList<FilterModel> filters;
    /**
     * The sort bottom sheet currently built, kept so a SortAdapter row can dismiss it after a
     * choice.
     */
    private BottomSheetDialog bottomSheet;

    // error screen
    private RelativeLayout errorScreenLayout;

    private TextView errorMessageTitle, errorMessageDesc;

    private Button errorRetryButton;

    private AlertDialog loadingDialog;

    /**
     * Inflated once in onCreate and handed to ProductAdapter, which returns this same view for the
     * single footer row.
     */
    private View footerView;

    /**
     * footerLayout2 is the sort button container and footerLayout is the filter button container,
     * as wired in onCreate.
     */
    private LinearLayout footerLayout2 = null;
    private LinearLayout footerLayout = null;

    /**
     * headerTextView is the sort label and subtitleTextView is the filter label; the indicator
     * methods restyle them.
     */
    TextView headerTextView = null, subtitleTextView = null;

    /**
     * filterClickListener holds a SortClickListener and sortClickListener holds a
     * FilterClickListener, so read these by their types rather than their field names.
     */
    SortClickListener filterClickListener = null;
    AlertDialog alertDialog = null;
    FilterClickListener sortClickListener = null;

    private LinearLayout bottomBar;

    /**
     * Index into sortItems of the chosen option, or -1 when none is chosen. The same value is the
     * checked item in the sort alert dialog and marks the row in SortAdapter.
     */
    private int selectedSortIndex = -1;
    private ArrayList<SortItems> sortItems = null;
    /**
     * Chooses grid or list item layouts and sizes in the adapter, and which layout manager the
     * scroll listener asks.
     */
    private boolean isGridView = true;

    private String pageSubtitle = "";
    /**
     * isFilterApplied drives the filter button highlight. filtersApplied decides whether
     * loadProducts2 sends filters and which empty message appears; a response bundle can overwrite
     * filtersApplied.
     */
    private boolean isFilterApplied = false;
    private boolean filtersApplied = false;
    /**
     * Product index of the last wishlist icon tap. handleItemChanged converts it into an adapter
     * position when the reply arrives.
     */
    private int clickedPosition = -1;
    private int itemOffset = 0;
    private boolean enableAnimation = true;
    private boolean showOutOfStock = true;
    /**
     * Limits the offline toast during paging to one, until a scroll away from the end of the list
     * resets the flag.
     */
    boolean errorShown = false;
    /**
     * Moment of the last onResume while the personalizer is enabled. onPause measures the time
     * spent on the screen from it.
     */
    private long lastRequestTime = 0L;

    /**
     * Card layout id from the grid config. The value "2" selects the second card layout, with
     * corner slots for actions and discount badges; other values use the first card layout.
     */
    private String layoutType = "1";
    /**
     * Read from the grid.after setting. -1 means no interval rows; otherwise every (adInterval +
     * 1)th row gets a full-width card.
     */
    private int adInterval = -1;

    private boolean showPrice = true;
    private boolean showDiscount = true;
    private boolean showCompareAtPrice = true;

    /**
     * Header index of the current category, found by id in startLiveStreamTimer and used to scroll
     * the header to it.
     */
    private int selectedCategoryPosition = 0;
    private boolean isCategoryChanged = false;

    /**
     * true when the horizontal category list is shown
     */
    private boolean hasHeader;

    /**
     * Bar style from the layout_id preference. "version_1" colours active sort and filter labels,
     * "version_2" makes them bold, and requestLogout sizes the bar for "version_1".
     */
    private String layoutId = "version_1";

    /**
     * Structured filters built for the shopify_filters integration type. loadProducts2 resets the
     * list on every call before rebuilding it.
     */
    private ArrayList<Storefront.ProductFilter> productFilters = null;

    // integration tag the products come from, e.g. "LIMESPOT"
    private String analyticsSource = "";
    /**
     * Source page passed in the intent. Cart and activity requests send it, or the category
     * analytics string when it is empty.
     */
    String sourcePage = "";

    /**
     * Unregisters the receiver that onCreate registered. The two calls must stay paired, or the
     * receiver keeps running after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Builds views, the grid, scroll paging and listeners, then loads page settings. The first
     * product request is not sent here but from onServiceConnected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        CrashReporter.logToCrashlytics("PLPg-onCreate");
        products = new ArrayList<>();
        title = getTitle().toString();

        appSession = AppSession.getInstance(this);

        // Default grid image width in pixels. The configured half width replaces it below when
        // that value is positive.
        columnCount = 240;

        // Loading dialog
        if (loadingDialog == null) {
            loadingDialog = StoreHelper.INSTANCE.createProgressDialog(
                    this,
                    getString(R.string.please_wait),
                    getLayoutInflater()
            );
        }
        instance = this;
        isActive = true;

        ImageConfigModel imageConfig = AppConfig.clientInfo.getImageConfigModel();
        if (imageConfig != null) {
            this.imageConfig = AppConfig.clientInfo.getImageConfigModel();
            if (this.imageConfig.getHalf_width_px() > 0) {
                columnCount = this.imageConfig.getHalf_width_px();
            }
        }
        // Grid images are loaded with this value for both width and height, so with no image
        // config they are 240 by 240 crops.
        gridImageSize = columnCount;

        Intent intent = getIntent();
        // The intent can carry sibling categories for the horizontal header. Without them,
        // categories stays the empty list set at declaration.
        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }

        // The key is the listing analytics string plus "is_transparent_bg", so the setting is
        // stored per screen type.
        isTransparentBackground = prefs.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);

        displayWidth = appConfig.getDisplayWidth();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once, with attachToRoot false, and ProductAdapter hands out this
        // single view for every footer row.
        footerView = inflater.inflate(R.layout.home_page_footer, productRecyclerView, false);
        bottomLoader = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        endMessage = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

        categoryRecyclerView = findViewById(R.id.recyclerview_category_list);
        categoryLayout = findViewById(R.id.relative_layout_category_list);
        // Keeps the category header drawn above the list, which scrolls beneath it.
        categoryLayout.bringToFront();
        // Only more than one sibling category shows the header. hasHeader must be set here, before
        // loadPageConfig, because the promo row is placed at position 1 when the header takes 0.
        if (null != categories && categories.size() > 1) {
            categoryLayout.setVisibility(View.VISIBLE);
            hasHeader = true;
            startLiveStreamTimer();
        }

        productRecyclerView = findViewById(R.id.product_recyclerview);
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        // Header and footer rows span the whole grid. Product and banner rows ask getSpanSize,
        // which applies the adInterval rule and the banner rule.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (!productAdapter.isFooterPosition(position) && !productAdapter.isHeaderPosition(position)) {
                    return ProductActivity.this.getSpanSize(position);
                } else {
                    return gridLayoutManager.getSpanCount();
                }
            }
        });
        // Second manager for list view. Only the scroll listener reads from it here.
        gridLayoutManager2 = new PAGridLayoutManager(this, 1);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        // Row changes never alter the RecyclerView's own size, which lets it skip a full layout
        // pass on each update.
        productRecyclerView.setHasFixedSize(true);

        utility = Utility.getInstance(getApplicationContext());

        RelativeLayout rlLoaderContainer = footerView.findViewById(R.id.rlLoaderContainer);
        // With transparent backgrounds, the footer loader area and the header switch to the
        // listing colour resources.
        if (isTransparentBackground) {
            rlLoaderContainer.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }
        // Capitalize in the text transform setting turns on all caps for the footer message.
        if (!TextUtils.isEmpty(appConfig.getTextTransform()))
            if (appConfig.getTextTransform().equalsIgnoreCase("capitalize"))
                endMessage.setAllCaps(true);

        // to receive init update broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("init_update_broadcast"));

        // RecyclerViewUtils' listener receives the category header view together with this paging
        // callback.
        productRecyclerView.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryLayout, new ScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int firstVisibleItem, int visibleItemCount) {
                // The last visible row is read from whichever manager matches the view mode, so
                // paging works in grid and in list view.
                int lastVisibleItemPosition;
                if (isGridView) {
                    lastVisibleItemPosition = (gridLayoutManager.findLastVisibleItemPosition());
                } else {
                    lastVisibleItemPosition = (gridLayoutManager2.findLastVisibleItemPosition());
                }
                // load the next page when close to the end of the list
                if (lastVisibleItemPosition + 3 >= products.size()) {
                    try {
                        // isLoading and productsEnd stop repeated requests while a page is in
                        // flight or after the last page has arrived.
                        if (!isLoading) {
                            if (!productsEnd) {
                                // A shown end or error message is hidden before the next attempt,
                                // so the footer does not show stale text under the loader.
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
                                    // When offline, the footer shows the paging error and the
                                    // toast appears once, until a scroll away from the end resets
                                    // errorShown.
                                    bottomLoader.setVisibility(View.GONE);
                                    endMessage.setText(R.string.popular_product_end_error);
                                    endMessage.setVisibility(View.VISIBLE);
                                    if (!errorShown) {
                                        showToast(getString(R.string.check_internet));
                                        errorShown = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Errors raised while paging are reported with the app credentials and the
                        // class name, and the list stays as it was.
                        new CrashReportTask(ProductActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                    }
                } else {
                    // Scrolling away from the end hides the footer loader and allows the offline
                    // toast to appear again.
                    errorShown = false;
                    bottomLoader.setVisibility(View.GONE);
                }
            }
        }));

        progressBar = findViewById(R.id.product_image_progressBar);
        // Built once. Every request carries this messenger, so replies always reach the same
        // MessageHandler.
        messenger9 = new Messenger(new MessageHandler());
        // Starts empty, so updateListVisibility and SortClickListener see no options until the
        // sort reply fills the list.
        sortItems = new ArrayList<>();

        footerLayout2 = findViewById(R.id.linear_layout_sort);
        footerLayout = findViewById(R.id.linear_layout_filter);

        headerTextView = findViewById(R.id.textView_sort);
        subtitleTextView = findViewById(R.id.textView_filter);

        filterIcon = findViewById(R.id.imageview_filter_img);
        headerIconRight = findViewById(R.id.imageview_sort_img);

        // sort
        filterClickListener = new SortClickListener();
        // The sort container and the sort label share one listener, so tapping either opens the
        // same sort UI.
        footerLayout2.setOnClickListener(filterClickListener);
        headerTextView.setOnClickListener(filterClickListener);

        // filter
        sortClickListener = new FilterClickListener();
        // The filter container and the filter label share one FilterClickListener.
        footerLayout.setOnClickListener(sortClickListener);
        subtitleTextView.setOnClickListener(sortClickListener);

        appHelper = AppHelper.getInstance();

        errorScreenLayout = findViewById(R.id.error_screen_view);
        errorMessageTitle = findViewById(R.id.error_screen_title);
        errorMessageDesc = findViewById(R.id.error_screen_description);
        errorRetryButton = findViewById(R.id.error_screen_retry_btn);
        contentLayout = findViewById(R.id.contentLayout);
        emptyTitleView = findViewById(R.id.titleText);
        emptyMessageView = findViewById(R.id.messageText);
        // retryButton resolves to the same view as errorRetryButton. The empty and error paths
        // hide it through this field.
        retryButton = findViewById(R.id.error_screen_retry_btn);

        bottomSortView = findViewById(R.id.line_layout_transparent);
        topLayout = findViewById(R.id.line_layout_top);

        listContainer = findViewById(R.id.layout_products);
        bottomBar = findViewById(R.id.bottomLayout);
        buttonsLayout = findViewById(R.id.linear_layout_buttons);
        buttonsDivider = findViewById(R.id.linear_layout_buttons_divider);
        // Read from a preference keyed by the tag_shopify_currency string. When true,
        // collectProducts adds the variant-price fetch to each search backend page.
        collectProducts = prefs.getBoolean(getString(R.string.tag_shopify_currency), false);

        // retry button click listener
        errorRetryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashReporter.logToCrashlytics("PLPg-error_screen_retry_btn");
                errorScreenLayout.setVisibility(View.GONE);
                productRecyclerView.setVisibility(View.INVISIBLE);

                // When offline, the loader is hidden and the error text is shown again instead of
                // sending a request.
                if (connectivity.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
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
        // The layout id must be read before requestLogout, which sizes the bar only for
        // "version_1".
        layoutId = prefs.getString("layout_id", defaultId);

        // loadPageConfig reads adInterval, the promo row and metafields before any products exist,
        // so the adapter built with the first page sees them.
        loadPageConfig();
        // requestLogout applies the bar height and its top or bottom placement from the layout id
        // and the position preference.
        requestLogout();
        // Brought to the front again after setup, so the category list stays above the product
        // rows.
        categoryRecyclerView.bringToFront();
    }

    /**
     * Re-reads the image, layout and display settings of the page.
     */
    private void openLiveStreamList() {
        // Runs from the refresh broadcast. It marks this screen as the live instance again and
        // re-reads image and layout settings. Item sizes apply to view holders created after this
        // call.
        instance = this;
        isActive = true;
        ImageConfigModel imageConfig = AppConfig.clientInfo.getImageConfigModel();
        if (imageConfig != null) {
            this.imageConfig = AppConfig.clientInfo.getImageConfigModel();
            if (this.imageConfig.getHalf_width_px() > 0) {
                columnCount = this.imageConfig.getHalf_width_px();
            }
        }
        // Re-evaluates bar visibility for the current list. It runs before layoutId is re-read
        // below, so requestLogout inside it uses the layout id read earlier.
        updateListVisibility();
        String defaultId = "version_1";
        layoutId = prefs.getString("layout_id", defaultId);

        isTransparentBackground = prefs.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        // The out-of-stock setting is re-read from Utility under the listing key.
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));

    }

    /**
     * Sets up the horizontal category list and scrolls it to the selected category.
     */
    private void startLiveStreamTimer() {
        // This vertical manager is replaced a few lines below by the horizontal one, which is the
        // one in effect.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(layoutManager);

        // The id is read from the intent here because the header is built in onCreate, before
        // onServiceConnected reads categoryId again.
        Intent categoryIntent = getIntent();
        if (categoryIntent.hasExtra("ID")) {
            categoryId = categoryIntent.getStringExtra("ID");
        }
        // The adapter receives the current category id and the background flag. The click callback
        // below switches the listing to the tapped category.
        CategoryScrollAdapter adapter = new CategoryScrollAdapter(this, categories, categoryId, new ItemClickListener() {
            @Override
            public void onClicked(View view, int position) {
                String catId = categories.get(position).getCategory_id();
                // only update content if the category is different
                boolean shouldChangeCategory = !(!TextUtils.isEmpty(categoryId) && categoryId.equals(catId));
                if (shouldChangeCategory) {
                    // Switching category drops filters, sort and loaded products so that the new
                    // category starts from its first page with default sorting.
                    category = categories.get(position);
                    setStyledTitle(Html.fromHtml(category.getCategory_name()));
                    categoryId = categories.get(position).getCategory_id();
                    isCategoryChanged = false;
                    if (filters != null)
                        filters.clear();
                    filtersApplied = false;
                    sortBy = "";
                    selectedSortIndex = -1;

                    updateFilterIndicator();

                    updateSortIndicator();

                    // With no adapter, no page has been shown yet, so nothing needs clearing
                    // before the load.
                    if (productAdapter != null)
                        resetProductList();

                    // When offline, the category and title have already changed, but no request is
                    // sent; the error text tells the user why.
                    if (connectivity.isConnected()) {
                        endMessage.setVisibility(View.GONE);
                        errorScreenLayout.setVisibility(View.GONE);
                        loadProducts();
                        categoryRecyclerView.scrollToPosition(position);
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

        // Matching ignores case, and the last match wins. With no match, the index keeps its
        // previous value, which is 0 at first.
        for (int i1 = 0; i1 < categories.size(); i1++) {
            if (categoryId.equalsIgnoreCase(categories.get(i1).getCategory_id())) {
                selectedCategoryPosition = i1;
            }
        }
        // Scrolls the header so that the selected category is visible when the screen opens.
        categoryRecyclerView.scrollToPosition(selectedCategoryPosition);
    }


    /**
     * Get span size in layout according to the position in the product list.
     *
     * @param position
     * @return
     */
    private int getSpanSize(int position) {
        // -1 means no interval rows, so only banner rows take both columns.
        if (adInterval == -1) {
            return getBaseSpan(position);
        }
        // pos numbers the rows after the header from 1. With a header the first product sits at
        // position 1, without one at 0, and both cases give pos 1.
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
        // Keys are adapter positions, the same numbering the span lookup receives. A banner row
        // therefore always fills the width.
        if (collectionsByPosition != null) {
            if (collectionsByPosition.containsKey(index)) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Runs whenever the menu is prepared. It shows search and cart, hides the grid/list toggle,
     * captures the cart badge and sets the click handler that opens the cart.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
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
        // The badge exists only from this point on, so the count is filled in here for the first
        // time.
        stopLiveStreamTimer();
        cartCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logToCrashlytics("PLPg-cart_custom_menu_textView-setOnClickListener");
                    // open the cart screen
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", appConfig.getFeatureName(getString(R.string.config_shop_cart)));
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
        // Before the menu is prepared, the badge is null and nothing happens. onPrepareOptionsMenu
        // calls this method again once the badge exists.
        if (null != cartCountText) {
            ArrayList<ShoppingCartItem> skuList = getSimpleCartItems();

            if (null != skuList && skuList.size() > 0) {
                // The count is the number of cart lines, not the sum of their quantities. Two
                // lines holding 3 units and 1 unit show 2.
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
    public AppHelper appHelper;
    private RelativeLayout contentLayout;
    /**
     * Logged with each load and cleared on reset. Paging itself advances through tag.
     */
    private String pageNumber = "";
    private boolean showItemCount = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashReporter.logToCrashlytics("PLPg-onActivityResult-requestCode-" + requestCode);

        if (requestCode == 101) {
            if (data != null) {
                // The filter screen may return a changed sort order along with the filters. The
                // order takes effect with the reload below.
                if (data.hasExtra("sort_order"))
                    sortBy = data.getStringExtra("sort_order");

                if (data.hasExtra(getString(R.string.list))) {
                    filters = data.getParcelableArrayListExtra(getString(R.string.list));
                    // A filter counts as applied when any entry has at least one selected value.
                    // Two filters with counts 0 and 2 give true.
                    if (filters != null && filters.size() > 0) {
                        boolean b = false;
                        for (int i1 = 0; i1 < filters.size(); i1++) {
                            if (filters.get(i1).getValues_selected_count() > 0) {
                                b = true;
                                break;
                            }
                        }
                        isFilterApplied = b;
                    } else {
                        isFilterApplied = false;
                    }
                    // loadProducts2 checks filtersApplied, so it must be set before the reload
                    // below.
                    filtersApplied = isFilterApplied;

                    // reset products model and reload
                    resetProductList();
                    loadProducts();
                    bottomLoader.setVisibility(View.GONE);
                    // Hides any empty or error message left from the previous filter set while the
                    // new results load.
                    contentLayout.setVisibility(View.GONE);
                    endMessage.setVisibility(View.GONE);

                    updateFilterIndicator();
                } else if (filters == null || filters.size() == 0) {
                    isFilterApplied = false;
                    updateFilterIndicator();
                }
            }
        }

        // After login, code 10 with TAG list is sent. Its reply goes to handleItemChanged, which
        // rebinds the last clicked row.
        if (requestCode == 201) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.list));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendMessage(10, bundle);
        }
    }


    /**
     * Marks the sort button active when selectedSortIndex is not -1: by colour for layout
     * version_1 and by bold text for version_2. Other layout ids leave the styling unchanged, and
     * errors are reported through CrashReportTask.
     */
    private void updateSortIndicator() {
        try {
            if (!TextUtils.isEmpty(layoutId)) {
                if (layoutId.equalsIgnoreCase("version_1")) {
                    if (selectedSortIndex != -1) {
                        headerTextView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        headerIconRight.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        headerTextView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        headerIconRight.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutId.equalsIgnoreCase("version_2")) {
                    if (selectedSortIndex != -1) {
                        headerTextView.setTypeface(AppConfig.customTypeface, Typeface.BOLD);
                    } else {
                        headerTextView.setTypeface(AppConfig.customTypeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Marks the filter button active from isFilterApplied, with colour for version_1 and bold text
     * for version_2. showProducts calls it after every page so the highlight follows the latest
     * flag.
     */
    private void updateFilterIndicator() {
        try {
            if (!TextUtils.isEmpty(layoutId)) {
                if (layoutId.equalsIgnoreCase("version_1")) {
                    if (isFilterApplied) {
                        subtitleTextView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        subtitleTextView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }

                if (layoutId.equalsIgnoreCase("version_2")) {
                    if (isFilterApplied) {
                        subtitleTextView.setTypeface(AppConfig.customTypeface, Typeface.BOLD);
                    } else {
                        subtitleTextView.setTypeface(AppConfig.customTypeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rebinding every row re-reads cart quantities and wishlist state from appSession each time
     * the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();

        CrashReporter.logToCrashlytics("PLPg-onResume");
        // The visit timer starts on each resume while the personalizer is enabled; onPause reads
        // it.
        if (AppConfig.PersonalizerSettings.personalizerEnabled) {
            lastRequestTime = System.currentTimeMillis();
        }

        // A screen-view event is sent on every resume, not only on the first one.
        trackProductListingScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (AppConfig.PersonalizerSettings.personalizerEnabled) {
            long diff = System.currentTimeMillis() - lastRequestTime;
            // elapsed seconds, taken within the current minute
            long secondDiff = ((diff / 1000) % 60);
            // Only visits over 5 seconds are reported. A stay of 12 seconds sends "12", and 3
            // seconds sends nothing.
            if (secondDiff > 5) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);

                bundle.putString("CollectionTimeSpend", String.valueOf(secondDiff));
                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);

                // The extra details go along as SOURCE only for layouts of the matching
                // personalizer type that have details.
                if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                    if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                        bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }

                bundle.putString("ACTIVTY_LOG", "CollectionTimeSpend");

                // The log is sent with code 59, and any reply with that code is routed to
                // handleProductResponse.
                sendMessage(59, bundle);
            }
        }
    }

    /**
     * Sends one screen-view event with the feature name, action and platform macro. Errors are
     * reported with the app id from clientInfo and an empty key.
     */
    private void trackProductListingScreen() {
        try {
            final JSONObject attributes = new JSONObject();
            String val = getString(R.string.tag_analytics_productlisting);

            attributes.put(getString(R.string.tag_analytics_feature_name), val);
            attributes.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            final HashMap<String, Object> macroProp = new HashMap<>();
            macroProp.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.trackScreen(macroProp, attributes);

        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    AppConfig.clientInfo.getApp_id(),
                    "",
                    getClass().getSimpleName()).execute();
        }
    }


    /**
     * Shows the sort options as a single-choice alert dialog with the current choice checked. A
     * pick reloads the list from its first page, and the dialog closes after any tap.
     */
    private void showSortDialog() {
        ArrayList<String> valueList = new ArrayList<>();
        for (int i = 0; i < sortItems.size(); i++) {
            valueList.add((sortItems.get(i)).getName());
        }
        final CharSequence[] items = valueList.toArray(new CharSequence[valueList.size()]);
        final AlertDialog.Builder builder;
        // On LOLLIPOP and later the Material light alert theme is used; older versions get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ProductActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(ProductActivity.this);
        }
        builder.setTitle(getString(R.string.sort));
        // A selectedSortIndex of -1 leaves no item checked when the dialog opens.
        builder.setSingleChoiceItems(items, selectedSortIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemPosition) {
                CrashReporter.logToCrashlytics("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-" + itemPosition);
                if (connectivity.isConnected()) {
                    String selectedSortValue = "";
                    // The previous item's id is compared with the new item's sort_by. When they
                    // match, sorting is turned off: sortBy becomes empty and the index returns to
                    // -1.
                    if (selectedSortIndex != -1) {
                        selectedSortValue = sortItems.get(selectedSortIndex).getId().toString();
                        selectedSortIndex = itemPosition;
                    } else {
                        selectedSortIndex = itemPosition;
                    }

                    sortBy = sortItems.get(selectedSortIndex).getSort_by();
                    if (!TextUtils.isEmpty(selectedSortValue) && selectedSortValue.equalsIgnoreCase(sortBy)) {
                        sortBy = "";
                        selectedSortIndex = -1;
                    }

                    // The list is hidden and the full-screen loader shown, because the reload
                    // starts from an empty list.
                    progressBar.setVisibility(View.VISIBLE);
                    productRecyclerView.setVisibility(View.GONE);
                    bottomLoader.setVisibility(View.GONE);

                    resetProductList();
                    loadProducts();
                    if (!TextUtils.isEmpty(sortBy)) {
                        // The toast names the chosen option only when a sort is active after the
                        // toggle.
                        showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                    }
                    // The event carries the tapped name even when the tap turned sorting off.
                    trackSortSelection(items[itemPosition].toString());
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
                // The dialog closes and the indicator updates on every tap, including offline taps
                // that changed nothing.
                alertDialog.dismiss();
                updateSortIndicator();
            }
        });
        alertDialog = builder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        alertDialog.show();
    }

    /**
     * Stops scrolling, cancels pending requests held in disposables, empties products and clears
     * the cursor, so the next loadProducts starts from page one. Errors here are ignored.
     */
    private void resetProductList() {
        try {
            if (productRecyclerView != null) {
                // Stopping a fling first keeps the list from scrolling over rows that are about to
                // be removed.
                productRecyclerView.stopScroll();
            }

            // clear() disposes every held subscription, including the product config stream that
            // loadPageConfig added if it is still open, and keeps the container usable.
            disposables.clear();
            products.clear();
            pageNumber = "";
            // An empty cursor makes loadProducts2 request the first page.
            tag = "";

            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
        } catch (Exception inner) {
            // do nothing
        }
    }

    /**
     * Sends a sort event that carries the chosen option's display name, with the send_nothing
     * macro set to "1" and the platform macros.
     */
    private void trackSortSelection(String sortName) {
        // Tracking Sort Selection
        try {
            JSONObject attributes = new JSONObject();
            attributes.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            attributes.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));

            final HashMap<String, Object> macroProp = new HashMap<>();
            macroProp.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macroProp.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macroProp.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            macroProp.put(getString(R.string.tag_analytics_macro_sorting_option), sortName);
            AnalyticsTracker.trackEvent(macroProp, attributes);
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * A search intent delivered to the running screen replaces the list with the products it
     * carries.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CrashReporter.logToCrashlytics("PLPg-onNewIntent");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        }
    }

    /**
     * Shows search results carried in the intent instead of loading them from a backend. With no
     * products, the screen closes with the back animation.
     */
    private void handleSearchIntent(Intent intent) {
        try {

            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));

            }
            setToolbarTitle(title);

            // products is replaced rather than appended. The adapter reads this field directly, so
            // it sees the new list on the next notify.
            products = intent.getExtras().getParcelableArrayList(getResources().getString(R.string.product_list));
            if (products != null && products.size() > 0) {
                // Creates the adapter if none exists yet; otherwise only notifies it of the new
                // contents.
                refreshProductList(false);

                // refresh list
                if (products.size() > 0) {
                    // The item count appears as the toolbar subtitle only when showItemCount is
                    // set.
                    if (showItemCount)
                        toolbar.setSubtitle(products.size() + " items");
                    productAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

            } else {
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Starting point of the first load. A search intent shows its products directly; otherwise the
     * category, title and source are read from the intent and the first requests are sent.
     */
    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {
        Intent intent = getIntent();

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {

            categoryId = intent.getStringExtra("ID");

            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = intent.getParcelableExtra(getString(R.string.categorymodel));

                // A category with an id has its handle cleared, so loadProducts2 loads it by id
                // rather than by handle.
                if (!TextUtils.isEmpty(category.getCategory_id())) {
                    category.setHandle("");
                }
            }

            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));

            }

            if (intent.hasExtra("SOURCE PAGE"))
                sourcePage = intent.getStringExtra("SOURCE PAGE");


            // The title can contain HTML and is rendered with Html.fromHtml; an empty title clears
            // the toolbar title.
            if (!TextUtils.isEmpty(title) ) {
                setStyledTitle(Html.fromHtml(title));
            } else {
                setTitle("");
            }



            if (intent.hasExtra("TAG"))
                analyticsSource = intent.getStringExtra("TAG");
            // The loader shows until the first reply is handled by handleProductResponse or
            // showProducts.
            progressBar.setVisibility(View.VISIBLE);

            // A listing with the special source tag carries its own LayoutModel and asks for
            // products directly with code 59. Any other listing asks for defaults with code 34,
            // reloads page config, then asks for sort options with code 12, whose reply starts the
            // product load.
            if (analyticsSource.equals("LIMESPOT")) {
                layoutModel = intent.getParcelableExtra("LIMESPOT");
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                    bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                bundle.putString("ID", layoutModel.getId());
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                sendMessage(59, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.product));
                sendMessage(34, bundle);
                //Page Config
                loadPageConfig();

                Bundle bundle1 = new Bundle();
                sendMessage(12, bundle1);
            }

            // With the personalizer enabled, a view log is sent for this category with its source
            // page and, for matching layouts, the extra details.
            if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);
                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);
                if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                    if (!TextUtils.isEmpty(layoutModel.getExtra_details()))
                        bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }
                bundle.putString("ACTIVTY_LOG", "CollectionView");
                sendMessage(59, bundle);
            }


        }
        // The screen is tracked once per service connection, with the listing analytics tag.
        AnalyticsTracker.trackScreen(getString(R.string.tag_analytics_plp), this);
    }

    /**
     * Starts the next page when online: it sets isLoading and hands off to loadProducts2. When
     * offline, it shows a toast and clears the loading state so a later scroll can retry.
     */
    private void loadProducts() {
        try {
            if (connectivity.isConnected()) {
                CrashReporter.logToCrashlytics("PLPg-callProductList-popular_products_page_number-" + pageNumber);
                isLoading = true;

                // The full-screen loader shows only when nothing is listed yet; later pages use
                // the footer loader.
                if (products == null || products.size() <= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                loadProducts2();

            } else {
                showToast(getString(R.string.check_internet));

                isLoading = false;
                bottomLoader.setVisibility(View.GONE);
                endMessage.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Every request leaves through the inherited sendMessageTo with messenger9 as its reply
     * address, so all answers arrive in MessageHandler.
     */
    @Override
    public void sendMessage(int id, Bundle bundle) {
        sendMessageTo(id, bundle, messenger9);
    }


    /**
     * Cart replies go straight to handleRequestResult. Exceptions are dropped here, and
     * handleRequestResult reports its own failures.
     */
    private void handleCartResponse(Message message) {
        try {
            handleRequestResult(message.getData());
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * A variant chosen in the variant chooser went into the cart: handled as the cart's add reply
     * (cart count, list, message).
     */
    @Override
    public void onCartUpdate(Bundle bundle) {
        handleRequestResult(bundle);
    }

    /**
     * Applies a cart reply. For add, update and delete, a successful status refreshes the badge
     * and, when a product position was sent, rebinds the whole list. Add shows its message on any
     * status, update only on failure, and delete none.
     */
    private void handleRequestResult(Bundle bundle) {
        try {
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");
                // product_position is a product index. It is shifted by one for the header, then
                // by one more if the result is a banner key: index 0 with a header becomes 1, and
                // with a banner at 1 it becomes 2. Only the comparison with -1 matters, since the
                // whole list is rebound.
                int position = -1;
                if (bundle.containsKey("product_position")) {
                    position = bundle.getInt("product_position");
                    if (hasHeader)
                        position = position + 1;
                    if (collectionsByPosition != null && collectionsByPosition.size() > 0) {
                        if (collectionsByPosition.containsKey(position))
                            position = position + 1;
                    }

                }

                // Tags are compared without regard to case against the same string resources the
                // senders used for TAG.
                if (tag.equalsIgnoreCase(getString(R.string.add))) {
                    if (requestStatus) {
                        stopLiveStreamTimer();
                        if (position != -1) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                    if (bundle.containsKey(getString(R.string.add)))
                        showToast(bundle.getString(getString(R.string.add)));
                    if (bundle.containsKey("REQUEST_STATUS")) {
                        bundle.getBoolean("REQUEST_STATUS");
                    }

                } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (requestStatus) {
                        stopLiveStreamTimer();
                        if (position != -1) {
                            productAdapter.notifyDataSetChanged();
                        }

                    } else if (bundle.containsKey(getString(R.string.tag_update))) {
                        showToast(bundle.getString(getString(R.string.tag_update)));
                    }

                } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                    if (requestStatus) {
                        stopLiveStreamTimer();
                        if (position != -1) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(ProductActivity.this,
                    e,
                    ClientCredentials.appId,
                    ClientCredentials.apiKey,
                    getClass().getSimpleName()).execute();
        }
    }
    private TextView emptyTitleView;
    private TextView emptyMessageView;
    private Button retryButton;
    private int gridImageSize;
    private String requestTag = "";
    private boolean showDefaultVariantOnly;
    private boolean showVideo;


    /**
     * Handles the wishlist reply. On success, it rebinds only the row that was last tapped.
     */
    private void handleItemChanged(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                // Adapter position is shifted by the header and the promo row
                int pos = clickedPosition;
                // Each adjustment adds one: clickedPosition 4 with a header and a promo row
                // becomes adapter position 6.
                if (hasHeader) {
                    pos++;
                }
                if (collectionsByPosition != null && collectionsByPosition.size() > 0) {
                    pos++;
                }
                productAdapter.notifyItemChanged(pos);
            }
        } catch (Exception ex) {
            CrashReportTask crashReportTask = new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute(new String[0]);
        }
    }

    /**
     * On success, stores the sort options, preselects the one matching the category's sort order
     * and starts the first product load. On failure, the sort button is hidden.
     */
    private void handleSortResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                sortItems = (ArrayList<SortItems>) bundle.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                // category must already be set from the intent, since both this line and
                // getSortLabel read it.
                sortBy = getSortLabel(category.getSortOrder());
                if (!TextUtils.isEmpty(sortBy)) {
                    // An option is preselected only when its sort_by equals the label exactly.
                    // With no match, selectedSortIndex keeps its value.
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
                // Loading starts only when no request is in flight and the network is available.
                // Otherwise the loader hides and the connection error shows.
                if (!isLoading && NetworkUtils.isNetworkAvailable()) {
                    loadProducts();
                    isLoading = true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                updateSortIndicator();
            } else {
                footerLayout2.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            CrashReportTask crashReportTask = new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute(new String[0]);
        }
    }

    /**
     * Maps a category sort order to a string resource by substring. Checks run in order, so
     * "created-desc" is tested before the broader "created", and "price-descending" maps to
     * price_desc. An unknown or empty order returns the category's raw value.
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
        return category.getSortOrder();
    }

    /**
     * Decides whether the sort and filter bar shows. With products, it shows when sort options
     * exist online or the filter button is enabled online. A short final page hides it, and an
     * applied filter always shows it so the filter can still be changed.
     */
    private void updateListVisibility() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These params drop the margin kept for the bar, so the list uses the full height whenever
        // the bar is hidden.
        params.bottomMargin = 0;
        boolean isVisible = false;

        if (products != null && products.size() > 0) {
            // With 4 products, productsEnd true and no filter applied, the bar stays hidden
            // because there is little to sort or filter.
            if (productsEnd && products.size() < 6 && !filtersApplied) {
                isVisible = false;
            } else {
                if (sortItems.size() > 0 && NetworkUtils.isNetworkAvailable()) {
                    footerLayout2.setVisibility(View.VISIBLE);
                    isVisible = true;
                } else {
                    footerLayout2.setVisibility(View.GONE);
                }
                // A listing with the special source tag, or a disabled filter, hides the filter
                // button and its divider, and the list loses its bar margin.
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
                // setupToolbar picks the top or bottom bar container, and requestLogout re-applies
                // its size and margins.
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

        // An applied filter keeps the bar visible even when the filtered result is empty, so the
        // filter can be changed or cleared.
        if (filtersApplied) {
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            setupToolbar();
        }
    }

    /**
     * Filter reply with TAG list. It stores the filters only while none are applied, so a
     * selection made on the filter screen is not overwritten. An empty list hides the filter
     * button.
     */
    private void handleFilterResponse(Message msg) {
        try {
            CrashReporter.logToCrashlytics("PLPg-_handleFilterResponse");
            Bundle bundle = msg.getData();
            String tag = bundle.getString("TAG");
            if (tag.equalsIgnoreCase(getString(R.string.list))) {
                if (!filtersApplied) {
                    filters = bundle.getParcelableArrayList(getString(R.string.list));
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

    /**
     * Defaults reply. filterEnabled and showDefaultVariantOnly change only when the request
     * succeeded.
     */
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

    /**
     * Handles pages that arrive as Messenger replies. Its branches mirror showProducts, which
     * handles pages from the direct backend calls, so change the two together.
     */
    private void handleProductResponse(Message msg) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            // When the reply has no out-of-stock flag, true is used, and the value overwrites the
            // stored setting.
            showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
            // The loading flag and footer loader are cleared before any branch runs, so every
            // reply frees the scroll listener to request again.
            isLoading = false;
            bottomLoader.setVisibility(View.GONE);
            if (requestStatus) {

                ArrayList<ProductModel> items = bundle.getParcelableArrayList(getResources().getString(R.string.product_list));
                productsEnd = bundle.getBoolean("products_end");
                // The reply's TAG is kept in requestTag; the paging cursor in tag is not changed
                // by this path.
                requestTag = bundle.getString("TAG");

                if (bundle.containsKey(getString(R.string.title))) {
                    title = bundle.getString(getString(R.string.title));
                    if (!TextUtils.isEmpty(title)) {
                        setStyledTitle(Html.fromHtml(title));
                    }
                }

                if (items != null && items.size() > 0) {
                    contentLayout.setVisibility(View.GONE);

                    // New items are appended after the existing ones, keeping earlier product
                    // indexes stable for views that have already been bound.
                    products.addAll(items);
                    refreshProductList(false);

                    if (productsEnd) {
                        endMessage.setVisibility(View.VISIBLE);
                        endMessage.setText(getString(R.string.product_list_end));
                    }

                } else {
                    // An empty page is handled according to what is already listed. With products
                    // shown, either the end message appears or the next page is requested at once.
                    // With nothing shown and the end reached, the empty message names the filter
                    // or the category; otherwise another page is requested.
                    if (products != null && products.size() >= 1) {
                        if (productsEnd) {
                            endMessage.setVisibility(View.VISIBLE);
                            endMessage.setText(getString(R.string.product_list_end));
                        } else {
                            loadProducts();
                            bottomLoader.setVisibility(View.VISIBLE);
                        }

                    } else {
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
                // A failure changes the screen only when it carries a message. With products
                // listed, the footer shows the paging error; otherwise an empty message appears
                // when filtering, else the error screen.
                if (bundle.containsKey(getString(R.string.message))) {
                    String message = bundle.getString(getString(R.string.message));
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

            // A filter flag in the reply overrides filtersApplied and refreshes the highlight to
            // match.
            if (bundle.containsKey(getString(R.string.filter))) {
                filtersApplied = bundle.getBoolean(getString(R.string.filter));
                updateFilterIndicator();
            }

        } catch (Exception ex) {
            CrashReportTask crashReportTask = new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute(new String[0]);
        }

        // Runs after the try block, so the bar state is refreshed even when handling the reply
        // throws.
        updateListVisibility();
    }

    /**
     * Creates and attaches the adapter on the first non-empty list, or when rowChanged is true;
     * otherwise it only notifies the existing one. Callers here always pass false. An empty list
     * hides the RecyclerView.
     */
    private void refreshProductList(boolean rowChanged) {
        CrashReporter.logToCrashlytics("PLPg-invalidateProductList");
        if (products != null && products.size() > 0) {
            if (productAdapter == null || rowChanged) {
                // The adapter reads headerCount and extraItemCount once in its constructor, so
                // they reflect hasHeader and the promo config at this moment.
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
            productRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message area with only the message line. Unlike showErrorMessage, it leaves the
     * sort and filter bar as it is.
     */
    private void showEmptyMessage(String message) {
        contentLayout.setVisibility(View.VISIBLE);
        emptyTitleView.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessageView.setText(message);
            // Capitalize in the text case setting makes the message all caps, matching the rest of
            // the screen.
            if (!TextUtils.isEmpty(appConfig.getTextCase())) {
                if (appConfig.getTextCase().equalsIgnoreCase("capitalize")) {
                    emptyMessageView.setAllCaps(true);
                }
            }
        }
    }

    /**
     * Shows the message area and also hides the sort and filter bar, since there is nothing listed
     * to sort or filter.
     */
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

    /**
     * Loads a grid image as a center-cropped square of gridImageSize. If that fails, it retries
     * without the resize and crop, and if that fails too it shows the no-image icon.
     * keepBackground true keeps the view's background; false sets a grey or transparent one.
     */
    private void loadProductImage(Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo, final boolean keepBackground) {

        if (imageInfo != null) {
            // Width and height are both gridImageSize, so grid cells get square crops: 240 by 240
            // with no image config.
            final int gridWidth = gridImageSize;
            final int gridHeight = gridImageSize;
            picasso.load(imageInfo.getSrc()).resize(gridWidth, gridHeight).transform(new ResizeTransformation(this, gridWidth, gridHeight)).centerCrop().into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError() {
                    // Retry without resizing
                    picasso.load(imageInfo.getSrc()).transform(new ResizeTransformation(ProductActivity.this, gridWidth, gridHeight)).into(imageView, new com.squareup.picasso.Callback() {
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
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                        }
                    });

                }
            });

        } else {
            // Without image info, no request is made: the placeholder icon and background are set
            // at once and the loader hides.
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

    /**
     * Full-width variant used for type 3 rows. It asks ImageQueryGenerator for a URL sized to
     * displayWidth from the original source, crops to a square of displayWidth, and falls back to
     * the plain src if that fails.
     */
    private void loadOriginalImage(Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo, final boolean keepBackground) {

        // This path needs the original source. Without it, the placeholder is shown even when a
        // plain src exists.
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getOriginalSrc())) {
            final int gridWidth = displayWidth;
            final int gridHeight = displayWidth;
            // The URL is generated for the target width so the downloaded image matches the size
            // it is cropped to.
            String imageUrl = ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(), imageInfo.getOriginalSrc(), gridWidth);
            picasso.load(imageUrl).resize(gridWidth, gridHeight).transform(new ResizeTransformation(this, gridWidth, gridHeight)).centerCrop().into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // Retry with the plain source
                    picasso.load(imageInfo.getSrc()).transform(new ResizeTransformation(ProductActivity.this, gridWidth, gridHeight)).into(imageView, new com.squareup.picasso.Callback() {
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

    /**
     * Reads the product-page subscription JSON from preferences. Returns true only when it parses
     * and has show set to true; empty or unparsable values give false.
     */
    private boolean isSubscriptionEnabled() {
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

    /**
     * Reads page settings. The grid interval, promo row and metafields are read from preferences
     * at once; product config and integrations arrive later from two streams. A load started
     * before the streams emit uses the older values.
     */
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
                        adInterval = gridJson.getInt("after");
                    }
                }
            } catch (Exception e) {
            }
        }

        // Load product config
        GetConfigHandler configHandler = new GetConfigHandler(getApplicationContext(), getString(R.string.product), new JSONObject());
        io.reactivex.disposables.Disposable disposable = configHandler.sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {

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
                        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
                        if (config.object1 != null) {
                            try {
                                JSONObject obj = ((JSONObject) config.object1);
                                // Both keys must be present. A missing key throws, and the reviews
                                // step below is skipped for this config.
                                filterEnabled = obj.getBoolean(getString(R.string.filter));
                                showDefaultVariantOnly = obj.getBoolean("show_default_variant_only");
                                if(!obj.isNull("reviews")) {
                                    listConfigJson = obj.getJSONObject("reviews");
                                }
                                // listConfigJson keeps any earlier value, and identifiers
                                // accumulate across reloads; removeDuplicateMetafields keeps
                                // repeated reloads from growing the list with copies.
                                if(listConfigJson!=null) {
                                    ArrayList<JSONObject> identifiersJSon = new ArrayList<>();
                                    identifiersJSon.add(listConfigJson);
                                    if(metafieldIdentifiers==null){
                                        metafieldIdentifiers = new ArrayList<>();
                                    }
                                    metafieldIdentifiers.addAll(StoreHelper.INSTANCE.parseMetafieldIdentifiers(identifiersJSon));
                                    metafieldIdentifiers = StoreHelper.INSTANCE.removeDuplicateMetafields(metafieldIdentifiers);
                                }
                            } catch (Exception e) {
                            }

                        }
                    }
                });
        disposables.add(disposable);

        // Only the first entry of the promo data is used. When it has show set to true, it becomes
        // the banner row, and its api config adds metafield identifiers.
        String promo = prefs.getString(getString(R.string.tag_analytics_plp) + "promo", "");
        if (!TextUtils.isEmpty(promo)) {
            try {
                JSONObject promoJson = new JSONObject(promo);
                if (promoJson.has("data")) {
                    JSONArray dataListJson = promoJson.getJSONArray("data");
                    JSONObject dataObj = dataListJson.getJSONObject(0);
                    if (dataObj.getBoolean("show")) {
                        // The map is replaced, not merged. A promo whose show is false leaves any
                        // earlier map in place.
                        collectionsByPosition = new HashMap<>();
                        int position = 0;
                        // hasHeader decides the slot: position 1 when the header row occupies 0,
                        // otherwise position 0.
                        if (hasHeader) {
                            position = 1;
                        }
                        collectionsByPosition.put(position, dataObj);
                        if(metafieldIdentifiers==null){
                            metafieldIdentifiers = new ArrayList<>();
                        }
                        ArrayList<JSONObject> identifiersJSon = new ArrayList<>();
                        identifiersJSon.add(dataObj.getJSONObject("api"));
                        metafieldIdentifiers.addAll(StoreHelper.INSTANCE.parseMetafieldIdentifiers(identifiersJSon));
                        metafieldIdentifiers = StoreHelper.INSTANCE.removeDuplicateMetafields(metafieldIdentifiers);
                    }
                }
            } catch (Exception ex) {
            }
        }

        // Load integration configs
        GetConfigHandlerNew.INSTANCE
                .getPLPConfig(getApplicationContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object obj) {
                        handleIntegrations((ConfigModel) obj);
                    }


                    @Override
                    public void onError(Throwable e) {
                    }

                    // object1 becomes integration, which filter building uses, and object2 becomes
                    // appIntegrations, which collection loading uses. Values of other types are
                    // ignored.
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
    private boolean hasError;
    private String searchQuery = "";
    private LinearLayout linearLayout = null;
    TextView primaryText = null;
    TextView secondaryText = null;
    ActionClickListener clickListener = null;

    // Builds the filter query for the active search integration, then loads the products of the current category.
    private void loadProducts2() {

        // The fields are copied into locals at the start, which fixes the id, sort, cursor and
        // integration sent with this request. The category object itself is shared and can still
        // be updated by callbacks.
        String categoryId = this.categoryId;
        String sort = this.sortBy == null ? "" : this.sortBy;
        IntegrationsModel integration=this.integration;
        // tag is the cursor from the previous response. An empty tag asks for the first page.
        String query = this.tag;
        CategoryModel category = this.category;
        String productFilter = "";
        // A fresh list is made on every call, so structured filters from an earlier load never
        // carry over.
        productFilters = new ArrayList<>();
        if (filtersApplied && filters != null) {
            // With no integration, or either of the two types named here, StoreHelper builds a
            // string filter query. Other types use their own builders, and shopify_filters fills
            // productFilters instead of a string.
            if (integration==null || (integration.getType().equalsIgnoreCase("instantsearchplus")||integration.getType().equalsIgnoreCase("searchtap"))) {
                productFilter = StoreHelper.INSTANCE.buildFilterQuery(this.filters);
            } else {
                String type = integration.getType();
                switch (type) {
                    case "shopify_filters":
                        FilterLoader shopifyFilters = new FilterLoader();
                        productFilters = shopifyFilters.buildProductFilters(filters);
                        break;
                    case "boost_commerce":
                        productFilter = BoostCommerceSearch.getSharedInstance().buildFilterQuery(filters);
                        break;
                    case "searchspring":
                        productFilter = ProductSearch2.getInstance().buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        productFilter = QueryStringBuilder.INSTANCE.buildFilterQuery(filters);
                        break;
                    case "algolia":
                        productFilter = StoreHelper.INSTANCE.buildFilterQuery(this.filters);
                        break;
                }
            }
        }
        // A non-empty string filter goes to a search backend. Otherwise the structured filters, or
        // the plain collection loaders below, are used.
        if (!TextUtils.isEmpty(productFilter)) {
            try {
                // Types other than the three excluded here go to the switch, whose two cases call
                // their own search APIs. Integrations excluded here, or none at all, go through
                // ProductFilterRequest.
                if (integration != null && !integration.getType().equals("algolia") && !integration.getType().equals("instantsearchplus")&&!integration.getType().equals("searchtap")) {
                    String type = integration.getType();
                    switch (type) {
                        case "searchspring":
                            ProductSearch2.getInstance()
                                    .searchByCategory(getApplicationContext(), integration, category, query, productFilter, sort, showOutOfStock,getApplicationContext().getString(R.string.source_screen_plp)
                                    ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(Object o) {
                                    onConfigLoaded((ConfigModel) o);

                                }


                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }

                                public void onConfigLoaded(ConfigModel response) {

                                    // object1 is the page of products and object2 a JSON status.
                                    // Metafields are fetched when identifiers exist, or a full
                                    // refresh runs when appConfig is enabled. Variant prices are
                                    // fetched when collectProducts is set.
                                    if (response.object1 != null) {

                                        try {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) response.object1;
                                            JSONObject jsonObject = new JSONObject();
                                            // The next cursor is "1" unless the status JSON
                                            // carries a TAG.
                                            String tag = "1";
                                            if (response.object2 != null) {
                                                jsonObject = (JSONObject) response.object2;
                                                if (jsonObject != null && jsonObject.length() > 0 && jsonObject.getBoolean("REQUEST_STATUS")) {
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)
                                                        refreshProducts(products);
                                                    else if (appConfig.isEnabled())
                                                        replaceProducts(products);
                                                    if (collectProducts) {
                                                        loadMoreProducts(products);
                                                    }
                                                    if (jsonObject.has("products_end")) {
                                                        productsEnd = jsonObject.getBoolean("products_end");
                                                    }
                                                    if (jsonObject.has("TAG"))
                                                        tag = jsonObject.getString("TAG");
                                                }
                                            }
                                            // Only a non-empty page reaches showProducts, which
                                            // appends it and stores the end flag and cursor.
                                            if (products != null && products.size() > 0) {
                                                showProducts(true, "", products, productsEnd, tag);
                                            }
                                        } catch (JSONException e) {
                                            // A malformed status JSON is handled like a failed
                                            // search: showProducts gets the no-products message.
                                            e.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            });
                            break;
                        case "boost_commerce":
                            BoostCommerceSearch.getSharedInstance()
                                    .searchCollection(getApplicationContext(), integration, category, query, productFilter, sort, showOutOfStock,getApplicationContext().getString(R.string.source_screen_plp)
                                    ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(Object o) {
                                    onConfigLoaded((ConfigModel) o);

                                }


                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }

                                public void onConfigLoaded(ConfigModel response) {

                                    if (response.object1 != null) {

                                        try {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) response.object1;
                                            JSONObject jsonObject = new JSONObject();
                                            String tag = "1";
                                            if (response.object2 != null) {
                                                jsonObject = (JSONObject) response.object2;
                                                if (jsonObject != null && jsonObject.length() > 0 && jsonObject.getBoolean("REQUEST_STATUS")) {
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)
                                                        refreshProducts(products);
                                                    else if (appConfig.isEnabled())
                                                        replaceProducts(products);
                                                    if (collectProducts) {
                                                        loadMoreProducts(products);
                                                    }
                                                    if (jsonObject.has("products_end")) {
                                                        productsEnd = jsonObject.getBoolean("products_end");
                                                    }
                                                    if (jsonObject.has("TAG"))
                                                        tag = jsonObject.getString("TAG");
                                                }
                                            }
                                            if (products != null && products.size() > 0) {
                                                showProducts(true, "", products, productsEnd, tag);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            });
                            break;
                    }
                } else {
                    // The collection condition is appended using a field name stored in
                    // preferences. With field F and category id 42 the query becomes "<filter> AND
                    // (F ==42)".
                    String collectionStore = prefs.getString(getString(R.string.filters_collection_key), "");
                    if (integration == null) {
                        productFilter = productFilter + " AND (" + collectionStore + " ==" + category.getCategory_id() + ")";
                    } else if (!integration.getType().equals("searchtap")) {
                        productFilter = productFilter + " AND (" + collectionStore + " ==" + category.getCategory_id() + ")";
                    }
                    // App details are round-tripped through toString into a new JSONObject, so the
                    // request gets its own object.
                    String appInfo = appHelper.buildAppDetails(this).toString();
                    JSONObject params = new JSONObject(appInfo);
                    String source_screen = getString(R.string.source_screen_plp);
                    ProductFilterRequest filterRequest = new ProductFilterRequest(getApplicationContext(), params, source_screen, query, sort, productFilter, category, integration);
                    filterRequest.loadProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(Object o) {
                            onBundleLoaded((Bundle) o);

                        }


                        @Override
                        public void onError(Throwable e) {
                            try {
                                showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        // On success, metafields are fetched in the background while the page is
                        // shown at once, using products_end and TAG from the bundle. A failed
                        // status shows the no-products message.
                        public void onBundleLoaded(Bundle response) {
                            try {
                                if (response.getBoolean("REQUEST_STATUS")) {
                                    ArrayList<ProductModel> products = response.getParcelableArrayList(getResources().getString(R.string.product_list));
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)
                                        refreshProducts(products);
                                    showProducts(true, "", products,response.getBoolean("products_end"),response.getString("TAG"));
                                } else {
                                    showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Structured filters are sent only when the integration type is shopify_filters,
            // through CollectionSortedQuery together with the category's tags.
            if (productFilters != null && productFilters.size() > 0) {

                if(integration!=null && integration.getType().equalsIgnoreCase("shopify_filters")) {

                    ConfigModel configModel = new ConfigModel();
                    configModel.object1 = metafieldIdentifiers;
                    // metafieldIdentifiers travel in configModel.object1, so the query can fetch
                    // those metafields along with the products.
                    CollectionSortedQuery collectionSortedQuery = new CollectionSortedQuery(ClientFactory.create(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasError);
                    collectionSortedQuery.fetchCollectionWithFilters(productFilters, categoryId, configModel, query, sort, category.getTagsForCategory(), new QuadResponseCallback() {
                        @Override
                        public void onResponse(Object o, Object o2, Object o3, Object o4) {
                            onProductsLoaded((ArrayList<ProductModel>) o, (String) o2, (Boolean) o3, (ConfigModel) o4);
                        }

                        // The third callback value is negated before it reaches showProducts'
                        // productsEnd parameter: false from the query makes showProducts treat the
                        // list as ended.
                        public void onProductsLoaded(ArrayList<ProductModel> list, String tag, Boolean productsEnd, ConfigModel result) {
                            try {
                                boolean hasMoreProducts = !productsEnd;

                                String title = "";
                                boolean shouldRefresh = true;
                                // A blank screen title is replaced by the collection title from
                                // object2, which is also passed on so that showProducts displays
                                // it.
                                if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                    if (result.object2 != null) {
                                        ProductActivity.this.title = String.valueOf(result.object2);
                                        title = ProductActivity.this.title;
                                    }
                                }
                                // object1 is the id the reply belongs to. A reply for a different
                                // category than the current one is dropped, which guards against a
                                // late reply arriving after the user switched categories.
                                if (result.object1 != null && !String.valueOf(result.object1).equals(ProductActivity.this.categoryId))
                                    shouldRefresh = false;
                                // The handle from object4 is kept only when the category has none
                                // yet.
                                if (result != null && result.object4 != null && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                    String handle = String.valueOf(result.object4);
                                    ProductActivity.this.category.setHandle(handle);
                                }
                                if (result.object3 != null)
                                    metaFields = (ArrayList<MetaFieldModel>) result.object3;
                                else
                                    metaFields = null;

                                if (shouldRefresh) {

                                    showProducts(true, title, list, hasMoreProducts, tag);
                                }

                            } catch (Exception ne) {
                                try {
                                    ne.printStackTrace();
                                } catch (Exception exe) {
                                    exe.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                            } catch (Exception exe) {
                                exe.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                // A category with a handle but no id is loaded by handle, and all others by id.
                // appIntegrations picks the loader on both paths.
                String currentIntegration = "";
                if (appIntegrations != null) {
                    currentIntegration = appIntegrations.getType();
                }
                ConfigModel configModel = new ConfigModel();
                configModel.object1 = metafieldIdentifiers;
                if (category != null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                    switch (currentIntegration) {
                        case "algolia":
                            if (TextUtils.isEmpty(category.getCategory_id())) {
                                // The category has no id on this path, so the collection is first
                                // fetched by handle to obtain its handle and metafields; then
                                // loadCategoryProducts runs the search query.
                                CollectionFetcher collectionByHandle = new CollectionFetcher(ClientFactory.create(), SDKUtility.graphClient(), getApplicationContext());
                                collectionByHandle.fetchCollectionByHandle(category.getHandle(), configModel, new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object object) {
                                        onConfigLoaded((ConfigModel) object);
                                    }

                                    // A failed lookup leaves the loaders as they are and isLoading
                                    // set, since nothing calls showProducts on this path.
                                    @Override
                                    public void onError(Throwable throwable) {
                                    }


                                    public void onConfigLoaded(ConfigModel result) {
                                        try {
                                            if (result.object4 != null) {
                                                String handle = String.valueOf(result.object4);
                                                category.setHandle(handle);
                                            }
                                            if (result.object3 != null)
                                                metaFields = (ArrayList<MetaFieldModel>) result.object3;
                                            else
                                                metaFields = null;
                                            loadCategoryProducts(category, query);
                                        } catch (Exception ne) {
                                        }
                                    }
                                });
                            } else {
                                loadCategoryProducts(category, query);
                            }
                            break;

                        default:

                            // Loads the collection by handle. The id it reports in object1 becomes
                            // categoryId and the category's id, so later pages use the id path.
                            CollectionProductsQuery collectionProductsQuery = new CollectionProductsQuery(ClientFactory.create(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasError);
                            collectionProductsQuery.fetchCollectionProducts(category.getHandle(), configModel, query, new QuadResponseCallback() {
                                @Override
                                public void onResponse(Object o, Object o2, Object o3, Object o4) {
                                    onProductsLoaded((ArrayList<ProductModel>) o, (String) o2, (Boolean) o3, (ConfigModel) o4);
                                }

                                public void onProductsLoaded(ArrayList<ProductModel> list, String tag, Boolean productsEnd, ConfigModel result) {
                                    try {
                                        boolean hasMoreProducts = !productsEnd;

                                        if (result.object1 != null) {
                                            ProductActivity.this.categoryId = String.valueOf(result.object1);
                                            category.setCategory_id(ProductActivity.this.categoryId);
                                        }
                                        if (result.object3 != null)
                                            metaFields = (ArrayList<MetaFieldModel>) result.object3;
                                        else
                                            metaFields = null;

                                        // The collection title in object2 is shown as the screen
                                        // title; String.valueOf turns a null into "null".
                                        showProducts(true, String.valueOf(result.object2), list, hasMoreProducts, tag);
                                    } catch (Exception ne) {
                                        ne.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                    } catch (Exception ne) {
                                        ne.printStackTrace();
                                    }
                                }
                            });
                    }
                } else {
                    switch (currentIntegration) {
                        case "algolia":
                            // Without a handle, the collection is fetched by id first to get one.
                            // With a handle, the search query runs directly.
                            if (TextUtils.isEmpty(category.getHandle())) {
                                CollectionFetcher fetcher = new CollectionFetcher(ClientFactory.create(), SDKUtility.graphClient(), getApplicationContext());
                                fetcher.fetchCollection(categoryId, configModel, new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object object) {
                                        onConfigLoaded((ConfigModel) object);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {

                                    }


                                    public void onConfigLoaded(ConfigModel result) {
                                        try {
                                            if (result.object4 != null) {
                                                String handle = String.valueOf(result.object4);
                                                category.setHandle(handle);
                                            }
                                            if (result.object3 != null)
                                                metaFields = (ArrayList<MetaFieldModel>) result.object3;
                                            else
                                                metaFields = null;
                                            loadCategoryProducts(category, query);
                                        } catch (Exception ne) {
                                        }
                                    }
                                });
                            } else {
                                loadCategoryProducts(category, query);
                            }
                            break;

                        default:

                            CollectionSortedQuery collectionSortedQuery = new CollectionSortedQuery(ClientFactory.create(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasError);
                            // Default collection load by id, with the category tags, the next page's
                            // cursor and sort order applied.
                            collectionSortedQuery.fetchCollectionWithTags(categoryId, configModel, query, sort, category.getTagsForCategory(), new QuadResponseCallback() {
                                @Override
                                public void onResponse(Object o, Object o2, Object o3, Object o4) {
                                    onProductsLoaded((ArrayList<ProductModel>) o, (String) o2, (Boolean) o3, (ConfigModel) o4);
                                }

                                // Same handling as the filtered query above: a blank title is
                                // filled, replies for another category are dropped, and the third
                                // value reaches showProducts negated.
                                public void onProductsLoaded(ArrayList<ProductModel> list, String tag, Boolean productsEnd, ConfigModel result) {
                                    try {
                                        boolean hasMoreProducts = !productsEnd;
                                        String title = "";
                                        boolean shouldRefresh = true;
                                        if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                            if (result.object2 != null) {
                                                ProductActivity.this.title = String.valueOf(result.object2);
                                                title = ProductActivity.this.title;
                                            }
                                        }
                                        if (result.object1 != null && !String.valueOf(result.object1).equals(ProductActivity.this.categoryId))
                                            shouldRefresh = false;

                                        if (result != null && result.object4 != null && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                            String handle = String.valueOf(result.object4);
                                            ProductActivity.this.category.setHandle(handle);
                                        }
                                        if (result.object3 != null)
                                            metaFields = (ArrayList<MetaFieldModel>) result.object3;
                                        else
                                            metaFields = null;

                                        if (shouldRefresh)
                                            showProducts(true, title, list, hasMoreProducts, tag);

                                    } catch (Exception ne) {
                                        try {
                                            ne.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                    } catch (Exception ne) {
                                        ne.printStackTrace();
                                    }
                                }
                            });
                    }
                }
            }
        }
    }
    private String tag = "";
    TextView firstLabel = null;
    TextView secondLabel = null;

    /**
     * Runs the search-manager query for a category by id and handle with the current sortBy, the
     * app integration and cursor s. Its Disposable joins disposables in onSubscribe.
     */
    private void loadCategoryProducts(final CategoryModel categoryModel, String s) {
        AlgoliaSearchManager.getInstance().getCollectionProducts(getApplicationContext(), categoryModel.getCategory_id(),
                categoryModel.getHandle(), sortBy, appIntegrations, s, getString(R.string.source_screen_search),
                6).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
            @Override
            public void onNext(Object o) {
                handleResponse((ConfigModel) o);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposables.add(d);
            }

            public void handleResponse(ConfigModel response) {
                try {
                    JSONObject jsonObject = null;
                    if (response.object2 != null)
                        jsonObject = (JSONObject) response.object2;

                    // On success, the end flag and next cursor are read from the status JSON.
                    // Metafields are fetched in parallel and rebind the list when done, while
                    // showProducts shows the page at once with the current title.
                    if (jsonObject != null && jsonObject.length() > 0) {
                        boolean success = jsonObject.getBoolean("REQUEST_STATUS");

                        if (jsonObject.has(getString(R.string.keywords))) {
                            jsonObject.getString(getString(R.string.keywords));
                        }
                        if (success) {

                            if (jsonObject.has("products_end")) {
                                productsEnd = jsonObject.getBoolean("products_end");
                            }

                            ArrayList<ProductModel> products = null;
                            if (response.object1 != null) {
                                products = (ArrayList<ProductModel>) response.object1;
                            }

                            String tag = "";
                            if (jsonObject.has("TAG")) {
                                tag = jsonObject.getString("TAG");
                            }

                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                appHelper.fetchMetafields(getApplicationContext(), products, disposables,
                                        hasError, false, metafieldIdentifiers, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object o) {
                                                if (productAdapter != null) {
                                                    productAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object o) {

                                            }
                                        });
                            }

                            showProducts(true, title, products, productsEnd, tag);
                        }
                    }
                } catch (Exception ignore) {

                }
            }
        });
    }

    /**
     * Common end point of the direct backend loads. It clears isLoading, stores the end flag and
     * cursor, appends the page, and chooses between the list, end message, empty message, error,
     * or an immediate next request. A non-empty message on success becomes the title.
     */
    private void showProducts(boolean success, String message, ArrayList<ProductModel> products, boolean productsEnd, String tag) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            isLoading = false;
            bottomLoader.setVisibility(View.GONE);
            if (success) {
                // The cursor is stored only on success, so a failed page is retried with the same
                // cursor.
                this.productsEnd = productsEnd;
                this.tag = tag;
                if (!TextUtils.isEmpty(message)) {
                    setStyledTitle(Html.fromHtml(message));
                }

                if (products != null && products.size() > 0) {
                    contentLayout.setVisibility(View.GONE);
                    // New products are appended after the existing ones, so indexes already bound
                    // to views stay valid.
                    this.products.addAll(products);

                    refreshProductList(false);
                    if (productsEnd) {
                        endMessage.setVisibility(View.VISIBLE);
                        endMessage.setText(getString(R.string.product_list_end));
                    }
                } else {
                    if (this.products != null && this.products.size() >= 1) {
                        if (productsEnd) {
                            endMessage.setVisibility(View.VISIBLE);
                            endMessage.setText(getString(R.string.product_list_end));
                        } else {
                            // An empty page that is not the last triggers the next request right
                            // away, so runs of empty pages are passed over without the user
                            // scrolling.
                            loadProducts();
                            bottomLoader.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (productsEnd) {
                            String msg;
                            if (filtersApplied) {
                                msg = getString(R.string.no_prod_for_filter);
                            } else {
                                msg = getString(R.string.no_prod_for_category);
                            }
                            showEmptyMessage(msg);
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
                // A failure after products are listed only shows the paging error in the footer.
                // With nothing listed, the empty screen appears when filtering and the error
                // screen otherwise.
                if (this.products != null && this.products.size() >= 1) {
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
            // The filter highlight follows isFilterApplied after every response.
            updateFilterIndicator();
        } catch (Exception ex) {
            CrashReportTask crashReportTask = new CrashReportTask(this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName());
            crashReportTask.execute();
        }
        // Runs after the try block, so the bar updates even when appending throws.
        updateListVisibility();

    }

    /**
     * Reads sticker rules from the product_image_sticker preference. Each rule with show true and
     * at least one condition is matched against the variant and product. A match shows the sticker
     * layer, loads any image sticker, aligns it and, with image_layout, sizes it and stops; a
     * later non-matching rule hides the layer again.
     */
    public void applyProductStickers(LinearLayout maskLayout, ImageView imageSticker, TextView textSticker, Variant selectedVariant, ProductModel product,
                                     ImageView imageViewProduct, DotProgressBar bottomLoader) {
        try {
            String stickerConfig = PreferenceUtils.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickerConfig)) {
                JSONArray jsonArrayProductStickers = new JSONArray(stickerConfig);
                for (int i = 0; i < jsonArrayProductStickers.length(); i++) {
                    JSONObject jsonObjectProductSticker = jsonArrayProductStickers.getJSONObject(i);
                    if (jsonObjectProductSticker.has("show") && jsonObjectProductSticker.getBoolean("show")
                            && !jsonObjectProductSticker.isNull("conditions")) {

                        JSONArray conditions = jsonObjectProductSticker.getJSONArray("conditions");
                        if (conditions.length() > 0) {
                            // A null variant falls back to the first variant. An empty variant
                            // list throws, and the outer catch swallows it.
                            if (selectedVariant == null) {
                                selectedVariant = product.getVariantList().get(0);
                            }

                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = selectedVariant;
                            configModel.object2 = product;

                            boolean match = appHelper.matchesConditions(conditions, configModel);
                            if (match) {
                                maskLayout.setVisibility(View.VISIBLE);
                                textSticker.setVisibility(View.GONE);
                                maskLayout.bringToFront();

                                if (jsonObjectProductSticker.has("type")) {
                                    String stickerType = jsonObjectProductSticker.getString("type");
                                    // Only image stickers load a picture. The text sticker view is
                                    // hidden for every match.
                                    if (!TextUtils.isEmpty(stickerType) && stickerType.equalsIgnoreCase("image")) {
                                        String image = jsonObjectProductSticker.getString("url");
                                        if (!TextUtils.isEmpty(image)) {
                                            bottomLoader.setVisibility(View.VISIBLE);
                                            ImageLoader.with(this.getApplicationContext())
                                                    .load(image)
                                                    .into(imageSticker, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            imageSticker.setVisibility(View.VISIBLE);
                                                            bottomLoader.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            bottomLoader.setVisibility(View.GONE);
                                                        }
                                                    });

                                        }
                                    }
                                }
                                if (jsonObjectProductSticker.has("position")) {
                                    String alignment = jsonObjectProductSticker.getString("position");
                                    StoreHelper.INSTANCE.alignStickerToProduct(maskLayout, alignment, imageViewProduct);
                                }
                                try {
                                    if (jsonObjectProductSticker.has("image_layout")) {
                                        JSONObject imageData = jsonObjectProductSticker.getJSONObject("image_layout");
                                        // Both multipliers scale the product image's width. A
                                        // width of 300 with 0.25 and 0.2 gives a sticker of 75 by
                                        // 60.
                                        double imageWidth = imageViewProduct.getLayoutParams().width;
                                        int newWidth = 0;
                                        int newheight = 0;
                                        if (imageData.has("width_multiplier")) {
                                            newWidth = (int) (imageWidth * imageData.getDouble("width_multiplier"));
                                            imageSticker.getLayoutParams().width = newWidth;
                                        }
                                        if (imageData.has("height_multiplier")) {
                                            newheight = (int) (imageWidth * imageData.getDouble("height_multiplier"));
                                            imageSticker.getLayoutParams().height = newheight;
                                        }
                                        // the first sticker with a sized image is the one shown
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                maskLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Lists sort option names in the bottom sheet. A tap uses the shared selectedSortIndex and
     * reloads the list the same way showSortDialog does.
     */
    private class SortAdapter extends RecyclerView.Adapter {

        private ArrayList<String> names;

        public SortAdapter(ArrayList<String> names) {
            this.names = names;
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            SortViewHolder sortViewHolder = inflateSortItem(viewGroup, i);
            return sortViewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindSortItem((SortViewHolder) viewHolder, i);
        }

        public SortViewHolder inflateSortItem(ViewGroup viewGroup, int i) {
            // Inflated without a parent, so the row keeps its own layout without parent params.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_text, null);
            SortViewHolder viewHolder = new SortViewHolder(itemView);
            return viewHolder;
        }

        public void bindSortItem(final SortViewHolder viewHolder, final int i) {
            viewHolder.itemText.setText(names.get(i));
            // Only the row at selectedSortIndex shows the check icon, tinted with the selected
            // colour.
            if (selectedSortIndex != -1 && selectedSortIndex == i) {
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
                viewHolder.selectedIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            }
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (connectivity.isConnected()) {
                            String id = "";
                            // Tapping the current option again turns sorting off: the old item's
                            // id matches the new item's sort_by, so sortBy is cleared and the
                            // index returns to -1.
                            if (selectedSortIndex != -1) {
                                id = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = i;
                            } else {
                                selectedSortIndex = i;
                            }
                            sortBy = sortItems.get(selectedSortIndex).getSort_by();
                            if (!TextUtils.isEmpty(id)) {
                                if (id.equalsIgnoreCase(sortBy)) {
                                    sortBy = "";
                                    selectedSortIndex = -1;
                                }
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            productRecyclerView.setVisibility(View.GONE);
                            bottomLoader.setVisibility(View.GONE);

                            // Clearing first makes the reload replace the list from the first page
                            // with the new order.
                            resetProductList();
                            loadProducts();
                            if (!TextUtils.isEmpty(sortBy)) {
                                showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                            }
                            trackSortSelection(names.get(i).toString());
                            // The sheet closes only after an online choice; when offline it stays
                            // open with a toast.
                            if (bottomSheet != null && bottomSheet.isShowing()) {
                                bottomSheet.dismiss();
                            }
                        } else {
                            showToast(getString(R.string.internet_unavailble));
                        }

                        updateSortIndicator();
                    } catch (Exception e) {
                    }
                }
            });
        }

        public class SortViewHolder extends RecyclerView.ViewHolder {

            TextView itemText;
            ConstraintLayout itemLayout;
            ImageView selectedIcon;

            public SortViewHolder(View itemView) {
                super(itemView);
                itemLayout = (ConstraintLayout) itemView.findViewById(R.id.sort_list_item_main);
                itemText = itemView.findViewById(R.id.txtListItem);
                selectedIcon = (ImageView) itemView.findViewById(R.id.imgview_selected);
            }
        }
    }

    /**
     * Sizes and places the sort and filter bar. For layout version_1, it uses the top_margin_45
     * height, a thin grey divider and white buttons. Then, from the position preference, it pins
     * the bar to the top or bottom and gives the list a matching margin; other position values
     * leave placement unchanged.
     */
    public void requestLogout() {
        // Bar height defaults to top_margin_60 for other layout ids; top_margin_1 is the divider
        // width.
        int margin = (int) getResources().getDimension(R.dimen.top_margin_60);
        int width = (int) getResources().getDimension(R.dimen.top_margin_1);

        if (!TextUtils.isEmpty(layoutId) && layoutId.equalsIgnoreCase("version_1")) {
            margin = (int) getResources().getDimension(R.dimen.top_margin_45);
            filterIcon.setVisibility(View.VISIBLE);
            headerIconRight.setVisibility(View.VISIBLE);
            buttonsLayout.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = buttonsDivider.getLayoutParams();
            params.width = width;
            params.height = margin;
            buttonsDivider.setLayoutParams(params);
            buttonsLayout.getLayoutParams().height = margin;
            RelativeLayout.LayoutParams bottomBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bottomBarParams.height = margin;
            bottomBar.setLayoutParams(bottomBarParams);
            buttonsDivider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            footerLayout2.setBackgroundColor(getResources().getColor(R.color.white));
            footerLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        String position = PreferenceUtils.getString("position", "bottom");
        switch (position) {
            // With the bar at the top, the list gets a top margin, and the message area is placed
            // below the bar so it is not covered.
            case "top":
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomBar.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParamsList = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsList.topMargin = margin;
                listContainer.setLayoutParams(layoutParamsList);

                RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                contentParams.addRule(RelativeLayout.BELOW, R.id.bottomLayout);
                contentLayout.setLayoutParams(contentParams);
                break;
            // With the bar at the bottom, the list gets a bottom margin so the last row stays
            // above the bar.
            case "bottom":
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                layoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBar.setLayoutParams(layoutParams2);

                RelativeLayout.LayoutParams layoutParamsList2 = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsList2.bottomMargin = margin;
                listContainer.setLayoutParams(layoutParamsList2);
                break;
        }
    }

    /**
     * Shows the bottom or top bar container according to the position preference. Other values
     * change nothing.
     */
    public void setupToolbar() {
        String position = PreferenceUtils.getString("position", "bottom");

        switch (position) {
            case "bottom":
                bottomSortView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                break;
            case "top":
                topLayout.setVisibility(View.VISIBLE);
                bottomSortView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Replaces the banner row's content with one shelf image built from the promo config and the
     * current metaFields.
     */
    private void addBannerView(LinearLayout linearLayout, JSONObject shelfObject) {
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.removeAllViews();
        linearLayout.addView(appHelper.createShelfImage(this, shelfObject, metaFields));
    }

    /**
     * Deferred bundles are handled like cart replies.
     */
    @Override
    public void onBundleReceived(Bundle deferrredData) {
        handleRequestResult(deferrredData);
    }

    /**
     * Returns the same static instance as getInstance.
     */
    public static ProductActivity openSearch() {
        return instance;
    }


    /**
     * Fetches metafields for a page in the background with the flag false and rebinds the list
     * when done. Failures are ignored.
     */
    public void refreshProducts(ArrayList<ProductModel> products) {
        appHelper.fetchMetafields(getApplicationContext(), products, disposables, hasError, false,
                metafieldIdentifiers, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object o) {

            }
        });
    }

    /**
     * Fetches variant prices for a page in the background and rebinds the list when done. Failures
     * are ignored.
     */
    private void loadMoreProducts(ArrayList<ProductModel> products) {
        appHelper.fetchVariantPrices(this, products, "", disposables, true,
                true, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object o) {
                        if (productAdapter != null) {
                            productAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onTaskFailed(Object o) {
                    }
                });
    }

    /**
     * Same as refreshProducts but passes true as the fifth argument to fetchMetafields.
     */
    public void replaceProducts(ArrayList<ProductModel> products) {
        appHelper.fetchMetafields(getApplicationContext(), products, disposables, hasError, true,
                metafieldIdentifiers, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object o) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object o) {

            }
        });
    }
    private Messenger messenger;
    private LinearLayout containerLayout = null;
    TextView subHeaderTextView = null;
    private String collectionId = "";
    private String collectionTitle = "";

    /**
     * Handles add-to-cart taps on product cards, where the view's tag holds the product index.
     * addAsUpdate true is the shared card button; false is the stepper's plus, which carries the
     * current cart quantity.
     */
    class AddToCartClickListener implements View.OnClickListener {
        /** The activity the listener belongs to, for the add-to-cart callbacks. */
        final ProductActivity activity = ProductActivity.this;
        private int quantity;
        boolean addAsUpdate;

        public AddToCartClickListener(boolean addAsUpdate2) {
            this.addAsUpdate = addAsUpdate2;
        }

        /**
         * Set when a stepper is bound, to that row's current cart quantity, so that plus can send
         * the next quantity.
         */
        public void setQuantity(int q) {
            this.quantity = q;
        }

        @Override
        public void onClick(View v) {
            boolean showVariantOptions;
            String selectedOptions;
            // Views without an Integer tag are ignored.
            final Integer position = (Integer) v.getTag();
            if (position != null) {
                if (!ProductActivity.this.connectivity.isConnected()) {
                    ProductActivity productActivity = ProductActivity.this;
                    productActivity.showToast(productActivity.getResources().getString(co.belvirex.app.store.R.string.internet_unavailble));
                } else if (ProductActivity.this.products != null && ProductActivity.this.products.size() > 0) {
                    final ProductModel product = (ProductModel) ProductActivity.this.products.get(position.intValue());
                    CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                    String selectedOptions2 = "";
                    // Builds a newline-separated list of option names and values from the first
                    // variant: options Size and Color with values M and Red give "\nSize :
                    // M\nColor : Red".
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        Variant variant = product.getVariantList().get(0);
                        ArrayList<ProductOptions> optionList = product.getOptionList();
                        ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                        if (!(variantOptions == null || optionList == null || variantOptions.size() <= 0 || optionList.size() <= 0)) {
                            for (int i = 0; i < variantOptions.size(); i++) {
                                selectedOptions2 = selectedOptions2 + "\n" + optionList.get(i).getName() + " : " + variantOptions.get(i).getName();
                            }
                        }
                    }
                    // For the stepper, selectedOptions becomes the default title string. That
                    // fails the chooser check below and sends the product straight to the cart.
                    if (!this.addAsUpdate) {
                        selectedOptions = ProductActivity.this.getResources().getString(co.belvirex.app.store.R.string.default_title_value);
                    } else {
                        selectedOptions = selectedOptions2;
                    }
                    // Decides from the listing settings whether the variant chooser is shown or the product is added directly
                    if (AppConfig.appSettings != null) {
                        try {
                            // hide_single_variant shows the chooser only with two or more
                            // variants, and hide never shows it. hide_listed_options shows it
                            // unless every product option is named in option_list. Any other
                            // value, a missing key or a parse error shows it.
                            String option = AppConfig.appSettings.getString("variant_options_display_type");
                            switch (option) {
                                case "hide_single_variant":
                                    showVariantOptions = product.getVariantList() != null && product.getVariantList().size() >= 2;
                                    break;
                                case "hide":
                                    showVariantOptions = false;
                                    break;
                                case "hide_listed_options":
                                    if (AppConfig.appSettings.isNull("option_list")) {
                                        showVariantOptions = true;
                                    } else {
                                        JSONArray optionListArray = AppConfig.appSettings.getJSONArray("option_list");
                                        if (optionListArray.length() > 0) {
                                            ArrayList<ProductOptions> productOptions = product.getOptionList();
                                            // With option_list ["Size"] and options Size and
                                            // Color, Color is not listed, so the chooser shows.
                                            boolean allOptionsListed = true;
                                            if (productOptions != null && productOptions.size() > 0) {
                                                for (int i2 = 0; i2 < productOptions.size() && allOptionsListed; i2++) {
                                                    boolean listed = false;
                                                    for (int j = 0; j < optionListArray.length(); j++) {
                                                        if (optionListArray.getString(j).equals(productOptions.get(i2).getName())) {
                                                            listed = true;
                                                            break;
                                                        }
                                                    }
                                                    allOptionsListed = listed;
                                                }
                                            }
                                            showVariantOptions = !allOptionsListed;
                                        } else {
                                            showVariantOptions = true;
                                        }
                                    }
                                    break;
                                default:
                                    showVariantOptions = true;
                                    break;
                            }
                        } catch (Exception e) {
                            showVariantOptions = true;
                        }
                    } else {
                        showVariantOptions = true;
                    }
                    // The chooser opens only when the options text lacks the default title and the
                    // settings allow it. Out-of-stock products get a toast instead.
                    if (!selectedOptions.contains(ProductActivity.this.getResources().getString(co.belvirex.app.store.R.string.default_title_value)) && showVariantOptions) {
                        if (product.isOutOfStock) {
                            ProductActivity.this.showToast(ProductActivity.this.getString(co.belvirex.app.store.R.string.no_quantity));
                        } else if (!product.isAllDetailsAvailable()) {
                            ProductActivity.this.loadingDialog.show();
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = ProductActivity.this.metafieldIdentifiers;
                            ProductActivity.this.appHelper.fetchProduct(ProductActivity.this.getApplicationContext(), product, configModel, ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_plp), new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object object) {
                                    if (ProductActivity.this.loadingDialog != null || ProductActivity.this.loadingDialog.isShowing()) {
                                        ProductActivity.this.loadingDialog.dismiss();
                                    }
                                    if (object != null && (object instanceof ProductModel)) {
                                        ProductModel productModel = (ProductModel) object;
                                        productModel.setIsAllDetailsAvailable(true);
                                        if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                            // Removing and then inserting at the same index keeps
                                            // the list order, so the row's tag still points at
                                            // this product.
                                            ProductActivity.this.products.remove(product);
                                            ProductActivity.this.products.add(position.intValue(), productModel);
                                            VariantChooserFragment fragment = new VariantChooserFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("SOURCE PAGE", ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_plp));
                                            bundle.putParcelable("TAG", productModel);
                                            bundle.putBoolean(ProductActivity.this.getString(co.belvirex.app.store.R.string.json_key_show_out_of_stock_products), ProductActivity.this.showOutOfStock);
                                            fragment.setArguments(bundle);
                                            fragment.show(ProductActivity.this.getSupportFragmentManager(), fragment.getTag());
                                        }
                                    }
                                }

                                @Override
                                public void onTaskFailed(Object object) {
                                    if (ProductActivity.this.loadingDialog != null || ProductActivity.this.loadingDialog.isShowing()) {
                                        ProductActivity.this.loadingDialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            // A product with details already present is marked complete so the
                            // check below opens the chooser at once.
                            product.setIsAllDetailsAvailable(true);
                        }
                        // A product still being fetched is not yet complete, so the chooser opens
                        // only from the fetch callback and never twice.
                        if (product != null && product.isAllDetailsAvailable() && product.getOptionList() != null && product.getOptionList().size() > 0) {
                            VariantChooserFragment fragment = new VariantChooserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(ProductActivity.this.getString(co.belvirex.app.store.R.string.json_key_show_out_of_stock_products), ProductActivity.this.showOutOfStock);
                            bundle.putParcelable("TAG", product);
                            bundle.putString("SOURCE PAGE", ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_plp));
                            fragment.setArguments(bundle);
                            fragment.show(ProductActivity.this.getSupportFragmentManager(), fragment.getTag());
                        }
                    } else if (!ProductActivity.this.isSubscriptionEnabled() || product.getVariantList().size() != 1 || product.isOutOfStock || product.getVariantList().get(0).getVariantSubscriptionPlanModel() == null) {
                        // A direct add always uses the first variant with quantity 1 and no
                        // selling plan.
                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                        shoppingCartItem.setProduct(product);
                        shoppingCartItem.setSelling_plan_id("");
                        shoppingCartItem.setAvailableForSale(true);
                        shoppingCartItem.setQuantity(1);
                        shoppingCartItem.setVariantIndex(0);
                        shoppingCartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("TAG", ProductActivity.this.getString(co.belvirex.app.store.R.string.add));
                        // The stepper's plus sends an update whose ID is one more than the current
                        // quantity: with 2 in the cart it sends ID 3, and with 0 it sends an add.
                        if (!this.addAsUpdate && this.quantity > 0) {
                            shoppingCartItem.setQuantity(this.quantity);
                            bundle2.putString("TAG", ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_update));
                            bundle2.putInt("ID", this.quantity + 1);
                        }
                        bundle2.putString(ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_feature_name), ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_productlisting));
                        bundle2.putParcelable(ProductActivity.this.getString(co.belvirex.app.store.R.string.cart_item), shoppingCartItem);
                        if (TextUtils.isEmpty(ProductActivity.this.sourcePage)) {
                            bundle2.putString("SOURCE PAGE", ProductActivity.this.getString(co.belvirex.app.store.R.string.tag_analytics_category));
                        } else {
                            bundle2.putString("SOURCE PAGE", ProductActivity.this.sourcePage);
                        }
                        if (!(ProductActivity.this.layoutModel == null || !ProductActivity.this.layoutModel.getType().equals("limespot") || TextUtils.isEmpty(ProductActivity.this.layoutModel.getExtra_details()))) {
                            bundle2.putString("SOURCE", String.valueOf(ProductActivity.this.layoutModel.getExtra_details()));
                        }
                        // The product index travels with the request, so handleRequestResult knows
                        // a row changed.
                        bundle2.putInt("product_position", position.intValue());
                        ProductActivity.this.sendMessage(9, bundle2);
                    } else {
                        VariantChooserFragment fragment2 = new VariantChooserFragment();
                        Bundle bundle3 = new Bundle();
                        bundle3.putParcelable("TAG", product);
                        bundle3.putBoolean(ProductActivity.this.getString(co.belvirex.app.store.R.string.json_key_show_out_of_stock_products), ProductActivity.this.showOutOfStock);
                        fragment2.setArguments(bundle3);
                        fragment2.show(ProductActivity.this.getSupportFragmentManager(), fragment2.getTag());
                    }
                }
            }
        }

        /** One add to cart of this listener: the listener and the list position it was made for. */
        class AddToCartTask {
            final AddToCartClickListener listener = AddToCartClickListener.this;
            int position;
        }
    }

    /**
     * Adapter over the activity's products, plus extra rows: an optional header at position 0,
     * banner rows at collectionsByPosition keys, the products, then one footer. View types are
     * worked out from position, and adInterval marks the full-width product rows.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    // The tag holds the product index set when the action view was bound.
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

        public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
            public PlaceholderViewHolder(View view) {
                super(view);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View view) {
                // The header spacer takes the full width (-1) and the top_margin_60 height,
                // leaving room for the category list drawn above it.
                super(view);
                ((RelativeLayout) view.findViewById(co.belvirex.app.store.R.id.home_dummy_layout)).setLayoutParams(new RelativeLayout.LayoutParams(-1, (int) ProductActivity.this.getResources().getDimension(co.belvirex.app.store.R.dimen.top_margin_60)));
            }
        }

        private final Context context;
        private final View rootView;
        private Picasso imageLoader;
        /**
         * Shadows the activity's columnCount. Image sizing code refers to
         * ProductActivity.this.columnCount.
         */
        private final int columnCount = 1;
        /**
         * headerCount and extraItemCount are fixed at construction, so a later change to hasHeader
         * or the promo map takes effect only with a new adapter.
         */
        private int headerCount = 0;
        private int extraItemCount = 0;
        private Bitmap placeholderBitmap = null;
        private Bitmap likedBitmap = null;
        private AddToCartClickListener addToCartListener = null;
        private WishListClickListener shareListener = null;
        private ShareClickListener shareClickListener = null;
        private String alignment = "center";

        public ProductAdapter(View root, Context context2) {
            this.context = context2;
            this.rootView = root;
            this.imageLoader = ImageLoader.create(context2);
            // Both bitmaps come from fixed resource ids. The second is tinted and shown for
            // wishlisted products, and the first for the rest.
            this.placeholderBitmap = BitmapFactory.decodeResource(context2.getResources(), 2131231191);
            this.likedBitmap = BitmapFactory.decodeResource(context2.getResources(), 2131231192);
            this.likedBitmap = PlobalFunctions.tintBitmap(this.likedBitmap);
            this.shareListener = new WishListClickListener();
            // One listener with addAsUpdate true serves every card's add-to-cart button and icon;
            // it finds the product from the tapped view's tag.
            this.addToCartListener = new AddToCartClickListener(true);
            this.shareClickListener = new ShareClickListener();
            this.actionsJson = ProductActivity.this.prefs.getString(ProductActivity.this.getString(co.belvirex.app.store.R.string.product_actions_plp), "");
            // Grid config values override activity fields: layoutType, alignment, and the show
            // flags for discount, compare price and price. Missing or null keys keep the defaults.
            if (AppConfig.productListingConfig != null) {
                if (!(AppConfig.productListingConfig.gridConfigJsonObject == null || AppConfig.productListingConfig.gridConfigJsonObject.isNull("layout_id"))) {
                    try {
                        ProductActivity.this.layoutType = AppConfig.productListingConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }
                if (!(AppConfig.productListingConfig.gridConfigJsonObject == null || AppConfig.productListingConfig.gridConfigJsonObject.isNull("content_alignment"))) {
                    try {
                        this.alignment = AppConfig.productListingConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception e2) {
                    }
                }
                if (!(AppConfig.productListingConfig.percentageConfigJsonObject == null || AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show"))) {
                    try {
                        ProductActivity.this.showDiscount = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e3) {
                    }
                }
                if (!(AppConfig.productListingConfig.originalPriceConfigJsonObject == null || AppConfig.productListingConfig.originalPriceConfigJsonObject.isNull("show"))) {
                    try {
                        ProductActivity.this.showCompareAtPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e4) {
                    }
                }
                if (!(AppConfig.productListingConfig.priceConfigJsonObject == null || AppConfig.productListingConfig.priceConfigJsonObject.isNull("show"))) {
                    try {
                        ProductActivity.this.showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e5) {
                    }
                }
            }
            if (ProductActivity.this.hasHeader) {
                this.headerCount = 1;
            }
            if (ProductActivity.this.collectionsByPosition != null && ProductActivity.this.collectionsByPosition.size() > 0) {
                this.extraItemCount = ProductActivity.this.collectionsByPosition.size();
            }
        }

        /**
         * Only position 0 is the header, and only when hasHeader is set.
         */
        public boolean isHeaderPosition(int position) {
            return ProductActivity.this.hasHeader && position == 0;
        }

        /**
         * With no products, the only row, position 0, is the footer. Otherwise the footer follows
         * products, header and banners: 10 products, a header and one banner put it at 12.
         */
        public boolean isFooterPosition(int position) {
            if (ProductActivity.this.products == null || ProductActivity.this.products.size() <= 0) {
                return position == 0;
            }
            if (position == ProductActivity.this.products.size() + this.headerCount + this.extraItemCount) {
                return true;
            }
            return false;
        }

        /**
         * Checks run in a fixed order: header type 0, footer type 2, interval product type 3, then
         * banner type 4 or product type 1 from getExtraViewType.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            }
            if (isFooterPosition(position)) {
                return 2;
            }
            if (ProductActivity.this.adInterval == -1) {
                return getExtraViewType(position);
            }
            // Uses the same numbering as getSpanSize. With no header, no banners and adInterval 2,
            // positions 2, 5 and 8 give p values 3, 6 and 9, and so type 3.
            int p = position + 1;
            if (ProductActivity.this.hasHeader) {
                p--;
            }
            if (ProductActivity.this.collectionsByPosition != null && ProductActivity.this.collectionsByPosition.size() > 0 && !ProductActivity.this.collectionsByPosition.containsKey(Integer.valueOf(position))) {
                p -= this.extraItemCount;
            }
            if (p % (ProductActivity.this.adInterval + 1) == 0) {
                return 3;
            }
            return getExtraViewType(position);
        }

        /**
         * Banner positions come from collectionsByPosition keys. Every other row is a normal
         * product card.
         */
        private int getExtraViewType(int position) {
            if (ProductActivity.this.collectionsByPosition == null || !ProductActivity.this.collectionsByPosition.containsKey(Integer.valueOf(position))) {
                return 1;
            }
            return 4;
        }

        private int gridColumnCount;

        public class CollectionsViewHolder extends RecyclerView.ViewHolder {

            public CollectionsViewHolder(View v) {
                super(v);
                collectionsLayout = v.findViewById(R.id.home_screen_collections_LinearLayout);
            }
            LinearLayout collectionsLayout;
        }

        // View types: 0 search spacer, 1 product card, 2 placeholder, 3 full-width product card, 4 promo banner
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View singleSelectionRowView;

            // Type 2 returns the shared footer view. Types 1 and 3 choose a card layout and image
            // size from the view mode and image config, and type 4 inflates a banner.
            switch (viewType) {

                case 2:
                    // There is only one footer row, so the single footer view made in onCreate
                    // serves it.
                    return new ProductAdapter.PlaceholderViewHolder(rootView);
                case 4:
                    singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new ProductAdapter.CollectionsViewHolder(singleSelectionRowView);
                case 1:
                case 3:

                    int imageWidthPx;
                    int imageHeightPx;

                    if (isGridView) {


                        if (imageConfig != null) {

                            String imageViewType = imageConfig.getImage_view_type();


                            switch (imageViewType) {

                                // Vertical images: full-width rows are displayWidth wide and 1.5
                                // times as tall. Grid cells are columnCount wide, with height 1.5
                                // times that minus 2.5 item margins: 240 and a margin of 8 give
                                // 360 - 20 = 340.
                                case "vertical":
                                    if (viewType == 3) {
                                        imageWidthPx = displayWidth;
                                        imageHeightPx = (int) (displayWidth * 1.5);
                                    } else {
                                        imageWidthPx = ProductActivity.this.columnCount;
                                        imageHeightPx = (int) (ProductActivity.this.columnCount * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }


                                    if (layoutType.equals("2")) {
                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }

                                    break;
                                // Square images: a grid cell of 240 with a margin of 8 is 240 wide
                                // and 220 tall. Full-width rows are displayWidth square.
                                case "square":
                                    if (viewType == 3) {
                                        imageWidthPx = displayWidth;
                                        imageHeightPx = displayWidth;
                                    } else {
                                        imageWidthPx = ProductActivity.this.columnCount;
                                        imageHeightPx = ProductActivity.this.columnCount - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    }

                                    if (layoutType.equals("2")) {

                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }

                                    break;
                                // With -1 for both sizes the layout keeps its own sizes, and the
                                // view holder only sets the image width to columnCount.
                                default:
                                    if (layoutType.equals("2")) {
                                        imageWidthPx = ProductActivity.this.columnCount;
                                        imageHeightPx = (int) (getResources().getDimension(R.dimen.item_grid_original_height));
                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                        imageHeightPx = -1;
                                        imageWidthPx = -1;
                                    }

                                    break;

                            } //end of switch case for image view type


                        } else {

                            if (layoutType.equals("2")) {
                                imageWidthPx = ProductActivity.this.columnCount;
                                imageHeightPx = (int) (getResources().getDimension(R.dimen.item_grid_original_height));
                                singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                            } else {
                                singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                imageHeightPx = -1;
                                imageWidthPx = -1;
                            }


                        }


                    } else {

                        // List rows use the product_listitem_width dimension for width, with a 1.5
                        // ratio for vertical images and a square for square images.
                        if (imageConfig != null) {

                            String imageViewType = imageConfig.getImage_view_type();

                            switch (imageViewType) {

                                case "vertical":

                                    imageWidthPx = (int) (getResources().getDimension(R.dimen.product_listitem_width));
                                    singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    imageHeightPx = (int) (imageWidthPx * 1.5);

                                    break;
                                case "square":
                                    imageWidthPx = (int) (getResources().getDimension(R.dimen.product_listitem_width));
                                    imageHeightPx = imageWidthPx;
                                    singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);

                                    break;
                                default:
                                    singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    imageHeightPx = -1;
                                    imageWidthPx = -1;
                                    break;

                            } //end of switch case for image view type

                        } else {
                            singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                            imageHeightPx = -1;
                            imageWidthPx = -1;
                        }


                    } //end of list view - image sizing



                    return new ProductViewHolder(singleSelectionRowView, imageWidthPx, imageHeightPx);

                case 0:
                    // Type 0 is the header spacer that holds space under the category list.
                    singleSelectionRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new ProductAdapter.DummyViewHolder(singleSelectionRowView);

            }

            return null;
        }
        private int footerCount;
        private String actionsJson;

        /**
         * Binds product rows of types 1 and 3 and banner rows of type 4. Header and footer rows
         * need no binding.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            int holderViewType = holder1.getItemViewType();
            switch (holderViewType) {
                case 1:
                case 3:
                    // Adapter positions include any leading rows, so the product index is the
                    // position minus extraItemCount promo rows, minus headerCount more. For
                    // example, with extraItemCount 1, headerCount 1 and position 5, the index is
                    // 5 - 1 - 1 = 3.
                    int realPosition = position;
                    if (extraItemCount > 0) {
                        realPosition = realPosition - extraItemCount;
                    }
                    realPosition = realPosition - headerCount;
                    // Only product cards are bound here. Other holders that reach this branch are
                    // skipped.
                    if (holder1 instanceof ProductViewHolder) {
                        ProductViewHolder holder = (ProductViewHolder) holder1;

                        final ProductModel product = products.get(realPosition);
                        boolean isPromoBanner = true;
                        Logger.debug("Product list size..", String.valueOf(products.size()));
                        // In grid view, parsePromoConfig decides the card. object1 set without
                        // object4 shows a promo banner in place of the product, object4
                        // "shop_the_look" shows the shop-the-look card, and anything else shows
                        // the normal card.
                        if (isGridView) {
                            ConfigModel model = appHelper.parsePromoConfig(ProductActivity.this, product);

                            if (model.object1 != null) {
                                if (model.object4 == null) {
                                    holder.gridItemLayout.setVisibility(View.GONE);
                                    holder.shopTheLookLayout.setVisibility(View.GONE);
                                    holder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    appHelper.bindProductImage(ProductActivity.this, model, product, holder.promoBannerLayout, holder.promoBannerImage, holder.promoBannerProgress, ProductActivity.this.columnCount, imageLoader);
                                } else if (model.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                    holder.gridItemLayout.setVisibility(View.GONE);
                                    holder.promoBannerLayout.setVisibility(View.GONE);
                                    holder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                    if (holder.shopTheLookButton != null) {
                                        holder.shopTheLookButton.setVisibility(View.VISIBLE);
                                    }
                                    appHelper.bindProductCard(ProductActivity.this, model, product, holder.shopTheLookLayout, holder.shopTheLookImage, holder.shopTheLookProgress, ProductActivity.this.columnCount, imageLoader);
                                } else {
                                    isPromoBanner = false;
                                }
                            } else {
                                isPromoBanner = false;
                            }
                        } else {
                            isPromoBanner = false;
                        }

                        // Recycled holders may have shown a promo, so the normal card layout is
                        // made visible and the promo layouts hidden again.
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
                            appHelper.addDiscountLabel(ProductActivity.this, getString(R.string.tag_analytics_plp), holder.additionalLabelLayout, null, product, layoutType, alignment);
                            // Out-of-stock cards are dimmed to half opacity. In grid view the
                            // label is INVISIBLE rather than GONE, so cards keep equal heights.
                            if (product.isOutOfStock()) {
                                holder.productImage.setAlpha(0.5f);
                                holder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                holder.productImage.setAlpha(1f);
                                if (isGridView) {
                                    holder.outOfStockText.setVisibility(View.INVISIBLE);
                                } else {
                                    holder.outOfStockText.setVisibility(View.GONE);
                                }
                            }

                            if (!TextUtils.isEmpty(appConfig.getTextTransform())
                                    && appConfig.getTextTransform().equalsIgnoreCase("capitalize")) {
                                holder.outOfStockText.setAllCaps(true);
                            }

                            if (!TextUtils.isEmpty(product.getTitle())) {
                                holder.titleText.setText(Html.fromHtml(product.getTitle()));
                            } else {
                                holder.titleText.setText("");
                            }

                            if (holder.stickerLayout != null) {
                                holder.stickerLayout.bringToFront();
                            }

                            // Ratings are applied only with a reviews config. The wish icon is
                            // tagged with the product id for that call.
                            if (listConfigJson != null) {
                                try {
                                    ImageView favImageView = holder.wishIcon;
                                    favImageView.setTag(product.getProduct_id());
                                    ConfigModel model = new ConfigModel();
                                    model.object3 = favImageView;
                                    model.object4 = holder.ratingBar;

                                    appHelper.applyRatings(getApplicationContext(), product, listConfigJson, model);
                                } catch (Exception ex) {
                                }
                            }

                            appConfig.setTitleStyle(product, holder.titleText);

                            int productPosition = realPosition;

                            // Full-width rows load the original image at screen width; other rows
                            // load the grid-sized image.
                            if (holder1.getItemViewType() != 3) {
                                loadProductImage(imageLoader, holder.productImage, holder.imageProgress, product.getImageInfo(), isGridView);
                            } else {
                                loadOriginalImage(imageLoader, holder.productImage, holder.imageProgress, product.getImageInfo(), isGridView);
                            }

                            // OR-ing the strike-through flag is idempotent, so rebinding a
                            // recycled view does not change it.
                            holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            try {
                                // Corner slots exist only in layout 2 cards. They are emptied on
                                // every bind because recycled holders keep the views added for an
                                // earlier product.
                                if (holder.bottomLeftLayout != null) {
                                    holder.bottomLeftLayout.removeAllViews();
                                    holder.bottomRightLayout.removeAllViews();
                                    holder.topRightLayout.removeAllViews();
                                    holder.topLeftLayout.removeAllViews();
                                }

                                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                    Variant variant = product.getVariantList().get(0);
                                    // Prices, stickers and discounts are all taken from the first
                                    // variant.
                                    float newPriceAvailable = variant.getPrice();

                                    if (variant != null) {
                                        applyProductStickers(holder.stickerLayout, holder.stickerImage,
                                                holder.stickerTitle, variant,
                                                product, holder.productImage,
                                                holder.stickerProgress);
                                    }

                                    if (showPrice) {
                                        appHelper.applyDiscountPriceColor(ProductActivity.this, holder.discountedPriceText, variant, product);
                                        holder.discountedPriceText.setText(appConfig.formatPrice(String.valueOf(newPriceAvailable), "product.price"));
                                    } else {
                                        holder.discountedPriceText.setVisibility(View.GONE);
                                    }

                                    // A positive total discount shows the compare-at price when
                                    // that is enabled and above zero, plus a percentage badge or
                                    // text.
                                    float discount = variant.getTotal_discount();
                                    if (discount > 0) {
                                        String layout_type = layoutType;
                                        float mrpPriceAvailable = variant.getOriginal_price();
                                        if (showCompareAtPrice && mrpPriceAvailable > 0) {
                                            holder.mrpText.setVisibility(View.VISIBLE);
                                            holder.mrpText.setText(appConfig.formatPrice(String.valueOf(mrpPriceAvailable), "product.compare_at_price"));
                                        } else {
                                            holder.mrpText.setVisibility(View.GONE);
                                        }

                                        if (!isGridView) {
                                            layout_type = "1";
                                        }

                                        // The corner badge is used only in grid layout 2 when
                                        // discount_percentage has a position. Cards with their own
                                        // percent TextView show the value there, and hiding the
                                        // discount shows neither.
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
                                        // Without a discount the percent text is INVISIBLE rather
                                        // than GONE, so the card's layout does not shift between
                                        // products.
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
                                    // actionsJson is a JSON array of action configs. displayAction
                                    // 1, for layout 2 in grid view, puts icon actions in the
                                    // corner slots; 0 adds them to actionLayout.
                                    int displayAction = 0;
                                    if (layoutType.equals("2") && isGridView) {
                                        displayAction = 1;
                                    }
                                    JSONArray actionArray = new JSONArray(actionsJson);
                                    LayoutInflater actionInflater = getLayoutInflater();
                                    View actionView;

                                    int finalPosition = realPosition;
                                    for (int actionItem = 0; actionItem < actionArray.length(); actionItem++) {
                                        boolean isAction = false;
                                        JSONObject action = actionArray.getJSONObject(actionItem);
                                        String type = action.getString("type");
                                        String layoutId = action.getString("layout_id");

                                        // An action whose layout_id is not "1" replaces everything
                                        // in actionLayout with an add-to-cart control: a quantity
                                        // stepper for layout_id "2", a themed button otherwise.
                                        // continue then skips the icon code below.
                                        if (!layoutId.equals("1")) {
                                            holder.actionLayout.setVisibility(View.VISIBLE);
                                            holder.actionLayout.removeAllViews();
                                            holder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                                            if (layoutId.equals("2")) {
                                                // Current cart quantity of this product, shown in
                                                // the stepper and used as the base for plus, minus
                                                // and the quantity dialog.
                                                int quantityCart = appSession.getCartQuantity(product, 0);
                                                actionView = actionInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);

                                                if (!isGridView) {
                                                    actionView = actionInflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                }

                                                ImageView listPlusBtn = (ImageView) actionView.findViewById(R.id.product_item_addtocart_plus);
                                                ImageView listMinusBtn = (ImageView) actionView.findViewById(R.id.product_item_addtocart_minus);
                                                TextView quantityTextView = (TextView) actionView.findViewById(R.id.product_item_addtocart_total_quantity);
                                                listPlusBtn.setTag(finalPosition);
                                                listMinusBtn.setTag(finalPosition);
                                                quantityTextView.setText(String.valueOf(quantityCart));

                                                // A new listener per bind carries this row's
                                                // quantity. Its plus sends an update to the quantity
                                                // plus one, or an add when the quantity is 0.
                                                AddToCartClickListener addToCartClickListener = new AddToCartClickListener(false);
                                                listPlusBtn.setOnClickListener(addToCartClickListener);
                                                addToCartClickListener.setQuantity(quantityCart);

                                                // The empty click listener makes the action area
                                                // consume taps, so they do not reach the card and
                                                // open the product page.
                                                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                    }
                                                });

                                                final Integer itemIndex = finalPosition;
                                                // Tapping the quantity opens a dialog prefilled with
                                                // it. Submitting sends an add, update or delete
                                                // depending on the entry and whether the item is in
                                                // the cart.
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
                                                                    if (TextUtils.isEmpty(text.getText().toString())) {
                                                                        showToast(getString(R.string.cart_edit_quantity_empty));
                                                                    } else if (itemIndex == null) {
                                                                        return;
                                                                    } else {
                                                                        if (connectivity.isConnected()) {
                                                                            int updatedQntt;
                                                                            try {
                                                                                updatedQntt = Integer.parseInt(text.getText().toString());
                                                                            } catch (NumberFormatException ex) {
                                                                                // A number too large for an int is refused as an empty entry is. The dialog stays open.
                                                                                showToast(getString(R.string.cart_edit_quantity_empty));
                                                                                return;
                                                                            }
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
                                                                                // getCartItemIndex returns -1 when the lookup does
                                                                                // not find the item. A positive entry is then sent
                                                                                // as an add, or as an update from quantityCart when
                                                                                // that is already above 0.
                                                                                int addIndex = appSession.getCartItemIndex(selectedItem);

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
                                                                                    sendMessage(9, extra2);
                                                                                } else {
                                                                                    if (updatedQntt > 0) {
                                                                                        selectedItem.setQuantity(quantityCart);
                                                                                        extra2.putString("TAG", getString(R.string.tag_update));
                                                                                        extra2.putInt("ID", updatedQntt);
                                                                                    } else {
                                                                                        extra2.putString("TAG", getString(R.string.delete));
                                                                                        selectedItem.setQuantity(appSession.getCartQuantity(product1, 0));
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
                                                                                    // Only this branch asks for order details to be sent
                                                                                    // with the request.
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

                                                // Minus does nothing while the shown quantity is
                                                // "0". Otherwise it sends an update to one less, or
                                                // a delete when that reaches 0: a shown 1 sends
                                                // delete, a shown 3 sends an update with ID 2.
                                                listMinusBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-removeCartLayout");
                                                        try {

                                                            if (!quantityTextView.getText().toString().equals("0")) {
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
                                                // Theme colours go through Color.parseColor. A bad
                                                // value throws, and the catch below abandons the
                                                // remaining actions for this card.
                                                actionView = actionInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                if (action.has("theme")) {
                                                    JSONObject themeJsonObject = action.getJSONObject("theme");
                                                    RelativeLayout relativeLayout = (RelativeLayout) actionView.findViewById(R.id.product_item_main_relative_layout);
                                                    TextView textView = (TextView) actionView.findViewById(R.id.product_item_addtocart_textView);
                                                    relativeLayout.setBackgroundColor(Color.parseColor(themeJsonObject.getString("bg_color")));
                                                    textView.setTextColor(Color.parseColor(themeJsonObject.getString("title_color")));
                                                }
                                                actionView.setTag(finalPosition);
                                                actionView.setOnClickListener(addToCartListener);
                                                holder.actionLayout.addView(actionView);
                                            }

                                            continue;
                                        } else {
                                            // Icon actions use the compact layout, or its second
                                            // form when corner placement is in effect.
                                            actionView = actionInflater.inflate(R.layout.product_action_item, null);
                                            if (displayAction == 1) {
                                                actionView = actionInflater.inflate(R.layout.product_action_item_2, null);
                                            }
                                        }

                                        ImageView imgView = (ImageView) actionView.findViewById(R.id.product_action_item_imgView);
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
                                            // With API token mode, the wishlist is checked by
                                            // product and first variant id only for a logged-in
                                            // customer. Otherwise the local wishlist is used. -1
                                            // means not listed.
                                            int foundIndex = -1;

                                            boolean apiToken = AppConfig.ApiSettings.apiToken;
                                            if (apiToken) {
                                                boolean isUserLoggedIn = Utility.getInstance(getApplicationContext()).IsUserLoggedIn();
                                                if (isUserLoggedIn) {
                                                    if (SDKUtility.getCustomer() != null) {
                                                        foundIndex = appSession.findWishlistIndex(product, product.getVariantList().get(0).getVariants_Id());
                                                    }
                                                }
                                            } else {
                                                foundIndex = appSession.findLocalWishlistIndex(product);
                                            }

                                            Bitmap bitmap;
                                            if (foundIndex != -1) {
                                                bitmap = likedBitmap;
                                                imgView.setTag("like");
                                            } else {
                                                bitmap = placeholderBitmap;
                                                imgView.setTag("unlike");
                                            }

                                            // If a bitmap failed to decode, the drawable icon is
                                            // used and shown as not listed.
                                            if (bitmap != null) {
                                                imgView.setImageBitmap(bitmap);
                                            } else {
                                                imgView.setImageResource(R.drawable.ic_wishlist);
                                                imgView.setTag("unlike");
                                            }

                                            final int itemIndex = finalPosition;

                                            // The tap records clickedPosition so that the wishlist
                                            // reply rebinds this row.
                                            actionView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    clickedPosition = itemIndex;
                                                    ProductModel productItem = ProductActivity.this.products.get(itemIndex);
                                                    onWishListClick(productItem, imgView);
                                                }
                                            });
                                        } else if (type.equals(getString(R.string.product_action_share))) {
                                            imgView.setImageResource(com.mikelau.croperino.R.drawable.share);
                                            isAction = true;
                                            actionView.setOnClickListener(shareClickListener);
                                        } else if (type.equals(getString(R.string.product_action_addtocart))) {
                                            imgView.setImageResource(R.drawable.plus);
                                            isAction = true;
                                            actionView.setOnClickListener(addToCartListener);
                                        }

                                        // The last action in the array hides its divider so no
                                        // line trails after it.
                                        if (actionArray.length() - 1 == actionItem) {
                                            TextView divider1 = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                            divider1.setVisibility(View.GONE);
                                        }
                                        // Every action view carries the product index as its tag,
                                        // which the shared listeners read to find the product.
                                        actionView.setTag(finalPosition);
                                        if (isAction) {
                                            if (displayAction == 0) {
                                                holder.actionLayout.addView(actionView);
                                            } else {
                                                TextView divider1 = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                                divider1.setVisibility(View.GONE);
                                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size), (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                params.setMargins((int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3), (int) getResources().getDimension(R.dimen.top_margin_3));

                                                imgView.setLayoutParams(params);
                                                // The position string maps to the same corner slots
                                                // as discount badges: bottom-left, bottom-right,
                                                // top-left or top-right. Unknown values place
                                                // nothing.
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
                            // Tapping the card opens product details with the product, its first
                            // variant id ("0" if it has none) and a scale-up animation from the
                            // card.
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

                                    Bundle bndlanimation =
                                            ActivityOptions.makeScaleUpAnimation(v, 0, 0,
                                                    v.getWidth(), v.getHeight()).toBundle();
                                    context.startActivity(i, bndlanimation);
                                }
                            });

                            // The holder stores its product index and is set as the item view's
                            // tag.
                            holder.position = productPosition;
                            holder.itemView.setTag(holder);
                        }
                    }
                    break;
                case 4:
                    CollectionsViewHolder holder2 = (CollectionsViewHolder) holder1;
                    // The adapter position is used directly as the key, matching how
                    // loadPageConfig stored it.
                    addBannerView(holder2.collectionsLayout, collectionsByPosition.get(position));
                    break;
            }
        }

        private String getVariantId(ProductModel productModel) {
            String variant_id = "0";
            if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0)
                variant_id = productModel.getVariantList().get(0).getVariants_Id();
            return variant_id;
        }

        /**
         * Products plus the footer, the header and banner rows: 10 products with a header and one
         * banner give 13. With no products only the footer row is counted.
         */
        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0){
                return products.size() + 1 + headerCount + extraItemCount;
            }

            return 1;
        }

        /**
         * Toggles a card's wishlist state. In API token mode it needs a logged-in customer, sends
         * code 10 with the first variant id, and flips the icon and toast at once; without a
         * customer it opens login with request 201. Otherwise the toast follows the local list and
         * code 10 is sent without a variant.
         */
        public void onWishListClick(ProductModel productModel, final ImageView imageView) {
            String prodId = productModel.getProduct_id();
            CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-WishListClickListener-id-"+prodId);

            if(ApiSettings.apiToken){
                if (connectivity.isConnected()) {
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

                        sendMessage(10, bundle);

                        // The icon's "like"/"unlike" tag tracks its state between taps, so each
                        // tap flips it and picks the matching toast.
                        if (imageView.getTag().toString().equalsIgnoreCase("unlike")) {
                            imageView.setTag("like");
                            // Uses the same two resource ids as the adapter's bitmaps, with the
                            // liked one tinted.
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), 2131231192);
                            imageView.setImageBitmap(appConfig.tintBitmap(bitmap));
                            showToast(ProductActivity.this.getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), 2131231191));
                            imageView.setTag("unlike");
                            showToast(ProductActivity.this.getResources().getString(R.string.remove_from_wishlist));

                        }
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
                    showToast(ProductActivity.this.getString(R.string.internet_unavailble));
                }
            }else{
                int wishPos = appSession.indexInWishList(productModel);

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

        /**
         * Like onWishListClick but takes the product index from the view's tag and sends no
         * variant id. It records clickedPosition for the reply.
         */
        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                clickedPosition = (int) v.getTag();
                ProductModel productModel = products.get(clickedPosition);
                String prodId = productModel.getProduct_id();
                CrashReporter.logToCrashlytics("PLPg-product_action_LinearLayout-WishListClickListener-id-"+prodId);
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

        /**
         * Looks up card views for the grid or list layout and applies the size chosen in
         * onCreateViewHolder. Views that exist only in grid cards stay null in list view.
         */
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
                    // In grid view, a given width sizes the banner and shop-the-look images. With
                    // -1, the product and shop-the-look images take columnCount instead.
                    if(width != -1 ){
                        promoBannerImage.getLayoutParams().width = width;
                        shopTheLookImage.getLayoutParams().width = width;
                    } else {
                        productImage.getLayoutParams().width = ProductActivity.this.columnCount;
                        shopTheLookImage.getLayoutParams().width = ProductActivity.this.columnCount;
                    }
                    // Banner heights add the top_margin_60 dimension to the image height: 340 plus
                    // a 60-pixel dimension gives 400.
                    if(height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerProgress.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                    }
                    // Only layout 2 cards have corner slots, so these stay null for other layouts,
                    // and binding checks them before use.
                    if(layoutType.equals("2")) {
                        topLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightLayout = (LinearLayout) itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout flowLayout = (FlowLayout) itemView.findViewById(R.id.flow_layout_price);
                        // Any alignment other than "center" left-aligns the title, price row and
                        // labels.
                        if (!alignment.equals("center")) {
                            LinearLayout linearLayoutTitle = (LinearLayout) itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout linearLayoutPrice = (LinearLayout) itemView.findViewById(R.id.linear_layout_price);
                            linearLayoutTitle.setGravity(Gravity.START);
                            linearLayoutPrice.setGravity(Gravity.START);
                            linearLayoutPrice.setOrientation(LinearLayout.HORIZONTAL);
                            flowLayout.setGravity(Gravity.START);
                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(layoutParams);
                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(params);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }

                        } else {
                            flowLayout.setGravity(Gravity.CENTER);
                        }
                        CardView cardView = (CardView) itemView.findViewById(R.id.product_grid_item_cardview);
                        cardView.setBackgroundColor(getResources().getColor(isTransparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));
                        gridItemLayout.setBackgroundColor(getResources().getColor(isTransparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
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
                // A given width also sets the product image to width by height. The -1 case keeps
                // the layout's height.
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

                StoreHelper.INSTANCE.showProgressBar(context,productImage,imageProgress);

            }
        }
    }

    private AppSession baseHelper;
    private String sortKey = "";
    TextView titleTextView = null;

	/**
	 * Opens the filter screen: FilterActivity2 when filter_version is "filter_v1.0",
	 * FilterActivity3 otherwise. It passes the current filters, integration, category and sort,
	 * and the result returns to onActivityResult as request 101.
	 */
	private class FilterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			CrashReporter.logToCrashlytics("PLPg-FilterOnClickListener-onClick");
			if (connectivity.isConnected()) {
				try {
					// A null list becomes an empty one so the filter screen always receives a list
					// extra.
					if (filters == null) {
						filters = new ArrayList<FilterModel>();
					}

					try {
						String filterVersion = prefs.getString("filter_version", "");

						Intent intent;

						if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.0")) {
							intent = new Intent(view.getContext(), FilterActivity2.class);
						} else {
							intent = new Intent(view.getContext(), FilterActivity3.class);
						}

						intent.putExtra(getString(R.string.list), filters);
						if (integration != null) {
							intent.putExtra(getString(R.string.integrations), integration);
						}

						intent.putExtra(getString(R.string.categorymodel), category);
						intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
						if (!TextUtils.isEmpty(sortBy)) {
							intent.putExtra("sort_order", sortBy);
						}
						startActivityForResult(intent, 101);
						overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
					} catch (Exception e) {
						new CrashReportTask(ProductActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey,
								this.getClass().getSimpleName()).execute();
					}

				} catch (Exception e) {
					new CrashReportTask(ProductActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey,
							this.getClass().getSimpleName()).execute();
				}
			} else {
				showToast(getString(R.string.internet_unavailble));
			}
		}
	}

	/**
	 * Opens sorting only when options and products both exist: an alert dialog when
	 * sorting_layout_id is version_1, otherwise a bottom sheet listing the options through
	 * SortAdapter.
	 */
	private class SortClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			CrashReporter.logToCrashlytics("PLPg-SortOnClickListener-onClick");
			if (sortItems.size() > 0) {
				if ((products != null) && (products.size() > 0)) {

					String sortingVersion = prefs.getString("sorting_layout_id", "");
					if (!TextUtils.isEmpty(sortingVersion) && sortingVersion.equalsIgnoreCase("version_1")) {
						showSortDialog();
					} else {
						bottomSheet = new BottomSheetDialog(ProductActivity.this);

						bottomSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

						// Inflated without a parent, because the sheet gives the view its own
						// container.
						View dialogView = inflater.inflate(R.layout.item_recyclerview_view, null);
						RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.option_listview);

						bottomSheet.setContentView(dialogView);
						bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialog) {
								// Open the sheet fully expanded
								BottomSheetDialog d = (BottomSheetDialog) dialog;
								View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
								BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
							}
						});

						ArrayList<String> listStrings = new ArrayList<>();
						for (int index = 0; index < sortItems.size(); index++)
							listStrings.add(sortItems.get(index).getName());
						rv.setLayoutManager(new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.VERTICAL, false));
						rv.setHasFixedSize(true);
						// A new SortAdapter per opening builds its rows from the current
						// selectedSortIndex.
						rv.setAdapter(new SortAdapter(listStrings));

						bottomSheet.show();

					}

				}
			}

		}
	}
}
