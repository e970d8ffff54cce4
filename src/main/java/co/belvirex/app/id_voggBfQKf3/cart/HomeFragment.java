/*
 * Builds the store home screen: a two-column product grid whose header holds a banner slider and a
 * column of collection images, and whose footer shows paging progress or end messages. Data
 * arrives asynchronously. sendRequest posts numbered requests through the hosting BaseActivity,
 * with this fragment's Messenger as the reply target, and MessageHandler routes each reply by the
 * same number to a handle method. Product pages, banners and a featured flag are cached as JSON in
 * preferences. The cache is shown first; a fresh reply that differs raises a new-updates text
 * instead of replacing the screen until the user taps it. State lives in static lists here and
 * static AppSession flags, so it outlives a single view.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import co.belvirex.app.id_voggBfQKf3.vision.barcode.BarcodeCaptureActivity;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.image.ProductMapper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * A simple fragment which has viewpager to display the banners provides search and contains list of products .
 */

public class HomeFragment extends BaseUpdateFragment {

    /**
     * Static, so loaded products survive view recreation and new fragment instances; onCreateView
     * only allocates the list when it is null. The grid adapter reads this list directly, and
     * adapter position equals list index + 1 because the header always occupies position 0.
     */
    public static ArrayList<ProductModel> productList;
    /**
     * Holds the TAG of the last product reply and is sent back as TAG with the next product
     * request. The retry button is the exception: it sends an empty TAG with SIZE 0.
     */
    public static String productTag = "";
    /**
     * Custom banners fill the collection image column and smart banners fill the slider. Each list
     * is refilled from its stored JSON or from AppSession, and it is emptied whenever its display
     * method is asked to hide it or finds it empty.
     */
    public static ArrayList<BannerModel> customBanners, smartBanners;
    /**
     * hasProductsLoaded turns true at the first non-empty product reply. cachedJsonStored is
     * cleared when the cache is drawn and set once the first fresh page has been compared with,
     * and written over, the cached JSON, so only that first page is ever compared.
     */
    public static boolean hasProductsLoaded, cachedJsonStored;
    private AppHelper featureHelper;
    private ProductMapper productParser;
    private AppSession homeCache;
    private TextView newUpdatesText;
    private PAEventLogger eventLogger8;
    private RelativeLayout popularProductsView;
    private TextView popularProductsTitle;
    private RecyclerView productGrid;
    private GridLayoutManager gridLayoutManager;
    private ProductGridAdapter productAdapter;
    private TextView endOfListText;
    private DotProgressBar footerProgress;
    private RelativeLayout searchLayout;
    private Button retryButton;
    private View errorScreen;
    private TextView errorDescription;
    /**
     * Product list index of the item whose wishlist icon was tapped last; -1 until a tap. The
     * wishlist reply redraws adapter position selectedPosition + 1.
     */
    private int selectedPosition = -1;
    /**
     * Keeps the offline toast to one per approach to the end of the grid; it is reset whenever the
     * user scrolls away from the end.
     */
    boolean loadError = false;
    /**
     * True while the grid shows products read from the cached JSON. It makes the next product
     * request use SIZE 0, so the first fresh page lines up with the cached page for the JSON
     * comparison.
     */
    private boolean cachedDisplayed = false;
    /**
     * Set right after the first top-banner request in onCreateView and cleared by the collection
     * image reply. While it is set, sendRequest drops further code 2 requests.
     */
    private boolean requestInFlight = false;
    private ProgressDialog progressDialog = null;
    /**
     * Passed to the variant chooser. It is read from Utility near the end of onCreateView, so it
     * keeps its default true when onCreateView returns early for pending updates.
     */
    private boolean showOutOfStock = true;

    private AppActionListener homeCallback;
    private Utility utility;
    private ImageConfigModel imageConfig;
    /**
     * Width in pixels for product images in the square and vertical layouts: 240 unless the image
     * config gives a positive half_width_px.
     */
    private int halfWidthPx;

    /**
     * Shown while full product details are fetched before the variant chooser opens;
     * progressDialog covers cart requests instead.
     */
    private AlertDialog loadingDialog;

    /*
    Slider Images
     */
    private ViewPager bannerPager;
    private CirclePageIndicator pageIndicator;
    private BannerPagerAdapter bannerAdapter;
    /*
    Collection Images
     */
    private LinearLayout collectionsLayout;

    private DotProgressBar progressBar;
    private View noMoreProductDivider;

    /**
     * Only re-sends the home screen analytics event through setupToolbar; nothing about updates is
     * checked here.
     */
    public void checkForUpdate() {
        setupToolbar();
    }

    /**
     * Builds a JSON event holding the home feature name and the screens action, plus a platform
     * macro, and hands both to sessionManager.sendAnalytics. Any exception becomes a crash report
     * instead of propagating to the caller.
     */
    private void setupToolbar() {
        try {
            JSONObject jsonObject = new JSONObject();
            String featureName = getString(R.string.tag_analytics_home);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), featureName);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroList = new HashMap<>();
            macroList.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            sessionManager.sendAnalytics(macroList, jsonObject);
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires every view, restores static state, then takes one of two paths. If an AppSession
     * update flag is pending, it only redraws what is in memory and returns. Otherwise it shows
     * the cache, applies the current footer and error state and, when online, requests top banners
     * and the next product page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CrashReporter.logToCrashlytics("HomPg-onCreateView");
        this.getArguments();
        // Inflated without a parent, so the layout root's params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.home_screen_page, null);
        // The static lists are kept from an earlier view when present; only the first creation
        // allocates them, which lets later code call size() without null checks.
        if (productList == null) {
            productList = new ArrayList<>();
        }
        if (customBanners == null) {
            customBanners = new ArrayList<>();
        }

        if (smartBanners == null) {
            smartBanners = new ArrayList<>();
        }

        newUpdatesText = (TextView) view.findViewById(R.id.home_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        eventLogger8 = PAEventLogger.getInstance(activity);
        // Created once per fragment instance and kept across view recreation.
        if (loadingDialog == null) {
            loadingDialog = StoreHelper.instance.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
        }
        // Footer parts are looked up here because the footer is handed to the adapter, while the
        // paging code toggles its progress bar, end text and divider.
        View footer = inflater.inflate(R.layout.home_page_footer, productGrid, false);
        footerProgress = (DotProgressBar) footer.findViewById(R.id.home_screen_collections_popular_product_progress);
        endOfListText = (TextView) footer.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        noMoreProductDivider = footer.findViewById(R.id.no_more_product_divider);

        progressBar = (DotProgressBar) view.findViewById(R.id.home_screen_progressBar);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        homeCallback = (AppActionListener) activity;
        productGrid = (RecyclerView) view.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // Two columns; the header and footer span both through the SpanSizeLookup set below.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        productGrid.setLayoutManager(gridLayoutManager);
        productGrid.setHasFixedSize(true);
        productParser = new ProductMapper(activity);
        // Default image width, kept when there is no image config or it gives 0 or less. The
        // config object itself is kept for onCreateViewHolder.
        halfWidthPx = 240;
        if (AppConfig.clientInfo.getImageConfigModel() != null) {
            imageConfig = AppConfig.clientInfo.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                halfWidthPx = imageConfig.getHalf_width_px();
            }
        }
        // The top search bar is shown only when the client's menu type equals "7". With any other
        // value the bar stays as laid out and gets no click listener.
        if (!TextUtils.isEmpty(AppConfig.clientInfo.getMenu_type())) {
            if (AppConfig.clientInfo.getMenu_type().equalsIgnoreCase("7")) {
                searchLayout = (RelativeLayout) view.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
                searchLayout.setVisibility(View.VISIBLE);
                searchLayout.setBackgroundColor(sessionManager.getPrimaryColor());
                searchLayout.bringToFront();
                ImageView imageView = (ImageView) view.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
                // The icon switches to a barcode scanner when scanning is enabled in preferences;
                // openSearch repeats that check when the bar is tapped.
                if (prefs.getBoolean(getString(R.string.barcode_scanner), false)) {
                    imageView.setImageResource(R.drawable.ic_home_screen_barcode_scanner);
                }
                imageView.setColorFilter(getResources().getColor(R.color.button_search_back));
                searchLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearch();
                    }
                });
            }
        }

        productGrid
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Paging trigger that compares an adapter position with the list size.
                        // With 20 products, a last visible position of 16 gives 19 < 20 and
                        // nothing loads; at 17, 20 is not less than 20 and the next page is
                        // requested. An empty list always takes the first branch, so scrolling
                        // never starts the first page.
                        if (productList.isEmpty() || gridLayoutManager.findLastVisibleItemPosition() + 3 < productList.size()) {
                            // Away from the end only footer messages change, and the offline toast
                            // is allowed to show again on the next approach.
                            loadError = false;
                            if (!dataManager.isConnected()) {
                                footerProgress.setVisibility(View.GONE);
                                // The end-error text is set only while the footer text is hidden,
                                // so a message already shown is not replaced on every scroll
                                // event.
                                if (endOfListText.getVisibility() == View.GONE) {
                                    showFooterText(R.string.popular_product_end_error);
                                }
                            } else if (AppSession.promoApplied) {
                                showFooterText(R.string.product_list_end);
                            }
                        } else {
                            try {
                                // checkoutStarted is set by callProductList before each product
                                // request and cleared when its reply arrives, so overlapping page
                                // requests are blocked. promoApplied holds the reply's
                                // products_end value, so nothing is requested after the last page.
                                if (!AppSession.checkoutStarted) {
                                    if (!AppSession.promoApplied) {
                                        if (dataManager.isConnected()) {
                                            callProductList();
                                        } else {
                                            footerProgress
                                                    .setVisibility(View.GONE);
                                            // loadError limits the connection toast to once per
                                            // approach to the end.
                                            if (!loadError) {
                                                showCustomToast(getString(R.string.check_internet));
                                                loadError = true;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
                            }
                        }
                    }
                });
        // The header layout carries the slider, collection column and popular-products title, all
        // found through the adapter's headerView below; the adapter constructor throws if the
        // header is null.
        productAdapter = new ProductGridAdapter(inflater.inflate(R.layout.home_page_header, productGrid, false), footer, activity, true);
        productGrid.setAdapter(productAdapter);
        popularProductsTitle = (TextView) productAdapter.headerView.findViewById(R.id.home_screen_collections_popular_product_textview);
        bannerPager = (ViewPager) productAdapter.headerView.findViewById(R.id.pager);
        bannerPager.setVisibility(View.GONE);
        collectionsLayout = (LinearLayout) productAdapter.headerView.findViewById(R.id.home_screen_collections_LinearLayout);
        collectionsLayout.setVisibility(View.GONE);
        popularProductsView = (RelativeLayout) productAdapter.headerView.findViewById(R.id.home_screen_popularproducts_view);
        bannerAdapter = new BannerPagerAdapter(getActivity());
        featureHelper = AppHelper.getInstance();
        homeCache = AppSession.getInstance(activity);
        pageIndicator = (CirclePageIndicator) productAdapter.headerView.findViewById(R.id.indicator);
        pageIndicator.setVisibility(View.GONE);
        // Header and footer take both spans so they stretch across the grid; each product takes
        // one of the two columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return productAdapter.isHeader(position) || productAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        pageIndicator.setSnap(true);
        pageIndicator.setFillColor(sessionManager.getPrimaryColor());
        // The indicator radius comes from a dimension resource and is applied in pixels.
        pageIndicator.setRadius(getResources().getDimension(R.dimen.top_margin_4));

        errorScreen = view.findViewById(R.id.error_HomeScreen);
        retryButton = (Button) view.findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) view.findViewById(R.id.error_screen_description);
        // Requests 11 and 38, logged as page info and page more, are sent on every view creation,
        // before any connectivity check.
        sendRequest(11, null);
        sendRequest(38, null);
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CrashReporter.logToCrashlytics("HomPg-mBtnRetry-setOnClickListener");
                // Retry refetches from scratch when online. It requests top banners, which
                // sendRequest skips while requestInFlight is set, then the first product page with
                // an empty TAG and SIZE 0. Offline it only refreshes the error message.
                if (dataManager.isConnected()) {
                    showProgressIfEmpty();
                    errorScreen.setVisibility(View.GONE);
                    sendRequest(2, null);
                    // AppSession.setCartSyncing(false) is called before the product request is
                    // sent.
                    homeCache.setCartSyncing(false);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", "");
                    bundle.putInt("SIZE", 0);
                    sendRequest(18, bundle);
                } else {
                    errorScreen.setVisibility(View.VISIBLE);
                    errorDescription.setText(getResources().getString(R.string.check_internet));
                }
                v.startAnimation(fadeAnimation);
            }
        });

        // Products kept in the static list from an earlier view mean the popular-products title
        // can be refreshed at once, using the featured flag saved with the cached JSON.
        if (productList != null && productList.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(getString(R.string.get_featured_title), readBoolean(getString(R.string.home_product_cached_list_is_featured), false));
            sendRequest(29, bundle);
        }

        // A pending flag means a fresh reply already differs from what is shown, so only the
        // in-memory lists and the new-updates text are drawn. The return skips the cache load, the
        // network requests, the out-of-stock setting and the screen tracking below.
        if (isNewUpdatesAvailable()) {
            newUpdatesText.setVisibility(View.VISIBLE);
            displaySmartBanners(true);
            displayCustomBanners(true);
            productAdapter.notifyDataSetChanged();
            productGrid.setVisibility(View.VISIBLE);
            return view;
        } else {
            // Order matters: the cache fills the empty lists first, and displayCurrentState then
            // sets the footer, error screen and banners from the restored data.
            displayCachedResponse();
            displayCurrentState();
            if (dataManager.isConnected()) {
                sendRequest(2, null);
                // Set after this sendRequest(2) so this one request goes out, and later code 2
                // requests are dropped until the collection image reply clears the flag.
                requestInFlight = true;
                callProductList();
            }
        }
        utility = Utility.getInstance(activity);
        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
        sessionManager.trackScreen(getString(R.string.tag_analytics_home), getActivity());
        return view;
    }

    /**
     * True when any product, slider or collection change is waiting for the user to tap the
     * new-updates text. The flags are static on AppSession and are cleared in
     * newUpdatesClickListener.
     */
    private boolean isNewUpdatesAvailable() {
        CrashReporter.logToCrashlytics("HomPg-isNewUpdatesAvailable");
        return (AppSession.syncing || AppSession.refreshing || AppSession.offlineMode || AppSession.loggingEnabled);
    }

    /**
     * Shows the given string resource in the footer together with its divider.
     */
    private void showFooterText(int resourceID) {
        endOfListText.setText(resourceID);
        endOfListText.setVisibility(View.VISIBLE);
        noMoreProductDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the session flags to a fresh view. At the end of the product list the error screen
     * is checked; while a product request is in progress the spinner may show. The footer text is
     * set only when no request is in progress.
     */
    private void displayCurrentState() {
        Logger.debug("HomPg-", "displayCurrentState");
        CrashReporter.logToCrashlytics("HomPg-displayTextOnFooter");
        if (AppSession.promoApplied) {
            showErrorScreenIfRequired();
        } else if (AppSession.checkoutStarted) {
            showProgressIfEmpty();
        }
        Logger.debug("HomPg-", "displayAppropriateTextOnFooter");
        if (!AppSession.checkoutStarted) {
            displayAppropriateTextOnFooter();
        }

        // The grid is redrawn only when products exist. Banners are redrawn in every case, which
        // also clears the stored JSON of any banner list that is empty.
        if (productList != null && productList.size() > 0) {
            productAdapter.notifyDataSetChanged();
            productGrid.setVisibility(View.VISIBLE);
        }
        displayCustomBanners(true);
        displaySmartBanners(true);
    }

    /**
     * Restores only the lists that are empty, so lists already in memory are never replaced by
     * stored data.
     */
    private void displayCachedResponse() {
        CrashReporter.logToCrashlytics("HomPg-displayCachedResponse");
        Logger.debug("HomPg-", "displayCachedResponse");
        // Cached products go through displayProducts, which appends them and asks for the title
        // config. The flags set just before make the next fresh reply start at SIZE 0 and be
        // compared with this cache.
        if (productList.size() == 0) {
            String cachedJson = readString(getString(R.string.home_product_cached_list_json), "");
            if (!TextUtils.isEmpty(cachedJson)) {
                productList.clear();
                cachedJsonStored = false;
                cachedDisplayed = true;
                ArrayList<ProductModel> cachedProducts = productParser.parseProducts(cachedJson, getString(R.string.source_screen_home));
                // Cleared so the cached list does not count as the end of the products, and paging
                // continues.
                AppSession.promoApplied = false;
                displayProducts(true, cachedProducts, "", "");
            }
        }
        // Stored slider JSON takes priority; without it the AppSession slider list is filtered
        // down to banners that have an image.
        if (smartBanners.size() == 0) {
            String cachedCollection = readString(getString(R.string.smart_banner_response), "");
            if (!TextUtils.isEmpty(cachedCollection)) {
                smartBanners = productParser.parseBanners(cachedCollection);
            } else {
                ArrayList<BannerModel> banners = homeCache.getSliderBanners();
                smartBanners = filterBannersWithImage(banners);
            }
            if (smartBanners.size() > 0) {
                displaySmartBanners(true);
            }
        }
        // Stored collection JSON is drawn here. The AppSession fallback is only assigned, and
        // displayCurrentState draws it afterwards.
        if (customBanners.size() == 0) {
            String cachedBanner = readString(getString(R.string.custom_banner_response), "");
            if (!TextUtils.isEmpty(cachedBanner)) {
                customBanners = productParser.parseBanners(cachedBanner);
                displayCustomBanners(true);
            } else {
                ArrayList<BannerModel> banners = homeCache.getHomeBanners();
                customBanners = filterBannersWithImage(banners);
            }
        }
    }

    /**
     * Requests the next product page (code 18), except when offline, when a request is already in
     * progress, when updates are pending or when the last page has been reached. The in-progress
     * flag it sets is cleared by handleProductListResponse.
     */
    private void callProductList() {
        try {
            CrashReporter.logToCrashlytics("HomPg-callProductList");
            if (!dataManager.isConnected()) {
                showErrorScreenIfRequired();
                return;
            }
            // While product updates are pending, the footer says new updates are available instead
            // of loading more.
            if (AppSession.checkoutStarted || AppSession.refreshing || AppSession.syncing || AppSession.promoApplied) {
                if (AppSession.syncing || AppSession.refreshing) {
                    endOfListText.setText(getString(R.string.msg_new_updates_available));
                    footerProgress.setVisibility(View.GONE);
                    endOfListText.setVisibility(View.VISIBLE);
                }
            } else {
                // Marks the product request as in progress before sending, so scroll events cannot
                // issue a second one.
                AppSession.checkoutStarted = true;

                try {
                    Bundle requestBundle = new Bundle();
                    requestBundle.putString("TAG", productTag);

                    // SIZE travels with TAG. It is 0 while the list is empty, holds cached items
                    // or has no TAG yet; otherwise it is the current list size. For example, 40
                    // fresh products with a known TAG send SIZE 40.
                    if (productList != null && productList.size() > 0) {
                        footerProgress.setVisibility(View.VISIBLE);
                        if (cachedDisplayed) {
                            requestBundle.putInt("SIZE", 0);
                        } else if (!TextUtils.isEmpty(productTag)) {
                            requestBundle.putInt("SIZE", productList.size());
                        } else {
                            requestBundle.putInt("SIZE", 0);
                        }
                    } else {
                        requestBundle.putInt("SIZE", 0);
                    }
                    // When non-empty, the current list also goes into the request under the list
                    // key.
                    if (productList != null && productList.size() > 0) {
                        requestBundle.putSerializable(
                                getString(R.string.list), productList);
                    }
                    Logger.debug("HomPg-", "Get Products : " + productTag);
                    sendRequest(18, requestBundle);
                    // The footer text is hidden, and the main spinner shows only if nothing at all
                    // is on screen yet.
                    hideTextInFooter();
                    showProgressIfEmpty();
                } catch (Exception e) {
                    new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    private void hideTextInFooter() {
        CrashReporter.logToCrashlytics("HomPg-hideTextInFooter");
        endOfListText.setVisibility(View.GONE);
        noMoreProductDivider.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Footer rules by state. Products shown and end reached: the end text shows with its current
     * wording. Products shown and online: it hides. Products shown and offline: the end-error text
     * shows. No products: end reached shows the text, offline shows the internet-unavailable text,
     * and otherwise nothing changes.
     */
    private void displayAppropriateTextOnFooter() {
        CrashReporter.logToCrashlytics("HomPg-displayAppropriateTextOnFooter");
        if (productList != null && productList.size() > 0) {
            if (AppSession.promoApplied) {
                endOfListText.setVisibility(View.VISIBLE);
                noMoreProductDivider.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            } else if (dataManager.isConnected()) {
                endOfListText.setVisibility(View.GONE);
                noMoreProductDivider.setVisibility(View.GONE);
            } else {
                endOfListText.setText(getString(R.string.popular_product_end_error));
                endOfListText.setVisibility(View.VISIBLE);
                noMoreProductDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (AppSession.promoApplied) {
                endOfListText.setVisibility(View.VISIBLE);
                noMoreProductDivider.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            } else if (!dataManager.isConnected()) {
                endOfListText.setText(getString(R.string.internet_unavailble));
                endOfListText.setVisibility(View.VISIBLE);
                noMoreProductDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The shared banner adapter and the indicator are bound to the pager again each time, which
     * makes them reread smartBanners.
     */
    private void showBannerViews() {
        productGrid.setVisibility(View.VISIBLE);
        bannerPager.setVisibility(View.VISIBLE);
        bannerPager.setAdapter(bannerAdapter);
        pageIndicator.setVisibility(View.VISIBLE);
        pageIndicator.setViewPager(bannerPager);
    }

    /**
     * Rebuilds the collection column from scratch, one fixed-height row per banner with a
     * non-empty image source. Banners without an image are skipped, but every added row keeps its
     * index k in the given list as its tag, so the click listener can look it up in customBanners.
     */
    private void displayCollectionImages(
            ArrayList<BannerModel> bannerModels) {
        getResources().getColor(R.color.home_green_color);
        getResources().getColor(R.color.home_blue_color);
        getResources().getColor(R.color.home_red_color);
        getResources().getColor(R.color.home_yellow_color);
        if (bannerModels != null && bannerModels.size() > 0) {
            collectionsLayout.setVisibility(View.VISIBLE);
            productGrid.setVisibility(View.VISIBLE);
            collectionsLayout.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Images are requested at full screen width and the item height dimension, then
            // center-cropped.
            int intentScreenWidth = getResources().getDisplayMetrics().widthPixels;

            final Picasso picasso = ImageLoader.getPicasso(getContext());
            for (int k = 0; k < bannerModels.size(); k++) {
                final ImageInfo imageInfo = bannerModels.get(k).getImageInfo();
                if (imageInfo != null) {
                    final String imageUrl = imageInfo.getSrc();
                    if (!TextUtils.isEmpty(imageUrl)) {

                        View inflateView = layoutInflater.inflate(R.layout.home_page_collection_image_layout, null);
                        final ImageView imageView = (ImageView) inflateView.findViewById(R.id.popular_offer_1);
                        RelativeLayout relativeLayout = (RelativeLayout) inflateView.findViewById(R.id.home_page_collection_image_layout);
                        RelativeLayout.LayoutParams luckRelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                (int) getResources().getDimension(R.dimen.home_page_item_height));
                        relativeLayout.setLayoutParams(luckRelParams);
                        int collectionImageViewStrata = k;
                        inflateView.setTag(collectionImageViewStrata);

                        final int finalScreenWidth = intentScreenWidth;

                        picasso.load(imageUrl).resize(intentScreenWidth, (int) getResources().getDimension(R.dimen.home_page_item_height)).centerCrop().into(imageView, new Callback() {

                            @Override
                            public void onSuccess() {

                            }

                            // A failed first load is retried once, while the fragment is still
                            // attached, without resize and scaled by ResizeTransformation instead;
                            // a second failure shows the no-image drawable.
                            @Override
                            public void onError() {
                                if (isAdded())
                                    picasso.load(imageUrl).transform(new ResizeTransformation(activity, finalScreenWidth, (int) getResources().getDimension(R.dimen.home_page_item_height))).into(imageView, new Callback() {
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
                        inflateView.setOnClickListener(bannerClickListener);
                        collectionsLayout.addView(inflateView);
                    }
                }
            }

        } else {
            collectionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a product thumbnail as a square whose side is the item height dimension, with the same
     * two-step retry as the banners. The progress bar hides on every outcome, and null image info
     * shows the placeholder at once.
     */
    private void loadBannerImage(final Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            int size = (int) activity.getResources().getDimension(R.dimen.home_page_item_height);
            picasso.load(imageInfo.getSrc()).resize(size, size).transform(new ResizeTransformation(activity, size, size)).centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        picasso.load(imageInfo.getSrc()).transform(new ResizeTransformation(activity, size, size)).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                            }
                        });
                    }
                }
            });
        } else {
            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only logs the request code; results, including those from the login screen opened with 201,
     * change nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logToCrashlytics("HomPg-onActivityResult-requestCode" + requestCode);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Handles the wishlist reply (code 10). On success it shows a toast chosen by the returned ID
     * and redraws the tapped row.
     */
    private void handleWishlistResponse(Message message) {
        try {
            Bundle responceBundle = message.getData();
            if (responceBundle.getBoolean("REQUEST_STATUS")) {
                if (productAdapter != null) {

                    final int item_id = responceBundle.getInt("ID");
                    // -1 means the product was not found in the wish list
                    if (item_id != -1) {
                        showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                    } else {
                        showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                    }

                    // The header is at position 0, so the product at list index selectedPosition
                    // sits at adapter position selectedPosition + 1.
                    if (productAdapter.getItemViewType(0) == ProductGridAdapter.TYPE_HEADER) {
                        productAdapter.notifyItemChanged(selectedPosition + 1);
                    } else {
                        productAdapter.isHeader(selectedPosition);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(activity, e, ClientCredentials.appId,
                    ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the title config reply (code 29). The config string is parsed as JSON; its message
     * entry becomes the popular-products title, and an empty message hides that section. A missing
     * key throws and is sent as a crash report.
     */
    private void handleConfigResponse(Message message) {
        try {
            if (isAdded()) {
                Bundle responsBundle = message.getData();
                if (responsBundle.getBoolean("REQUEST_STATUS")) {
                    String config = responsBundle.getString(getString(R.string.config));
                    JSONObject jsonObject = new JSONObject(config);
                    String stringMessage = jsonObject.getString(getString(R.string.message));
                    if (TextUtils.isEmpty(stringMessage)) {
                        popularProductsView.setVisibility(View.GONE);
                    } else {
                        popularProductsView.setVisibility(View.VISIBLE);
                        popularProductsTitle.setText(stringMessage);
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Returns the slider to the page the indicator last recorded and rebinds every grid row, so
     * cart quantities and wishlist icons changed on other screens are drawn again.
     */
    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.logToCrashlytics("HomPg-onResume");

        bannerPager.setCurrentItem(pageIndicator.mCurrentPage);

        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a product page reply (code 18). The first non-empty page is compared as JSON with
     * the cached page. A match moves on to the next page without redrawing; a difference raises
     * the new-updates text and leaves the old list on screen; with no previous cache the page is
     * simply shown. Later pages are appended directly.
     */
    private void handleProductListResponse(Message message) {
        try {
            // The in-progress flag is cleared first, so paging can resume even if the steps below
            // fail.
            AppSession.checkoutStarted = false;
            Bundle responceBundle = message.getData();
            boolean isSuccess = responceBundle.getBoolean("REQUEST_STATUS");
            Logger.debug("HomPg-", "_handleProductListResponse Page/Product_ID : " + productTag + "\n Status :" + isSuccess);
            if (isSuccess) {
                // The list arrives as parcelables in the reply bundle; a null list is logged and
                // then handled like an empty page.
                ArrayList<ProductModel> listFromResult = responceBundle.getParcelableArrayList(getString(R.string.product_list));
                if (listFromResult != null) {
                    Logger.debug("HomPg-", "List Size : " + listFromResult.size());
                } else {
                    Logger.debug("HomPg-", "List Not Received");
                }
                boolean isFeaturedProduct;
                if (responceBundle.containsKey("is_featured_product"))
                    isFeaturedProduct = responceBundle.getBoolean("is_featured_product");
                else
                    isFeaturedProduct = false;

                Logger.debug("HomPg-", "Is featured products : " + isFeaturedProduct);
                // The products_end value is stored on AppSession and stops further paging
                // everywhere in this class.
                AppSession.promoApplied = responceBundle.getBoolean("products_end");
                Logger.debug("HomPg-", "is_products_ends : " + AppSession.promoApplied);
                String productId = responceBundle.getString("TAG");
                if (!hasProductsLoaded) {
                    if (listFromResult != null && listFromResult.size() > 0) {
                        cachedDisplayed = false;
                        hasProductsLoaded = true;
                    }
                }
                String status = "";
                // Only the first non-empty page after the cache was shown is compared;
                // cachedJsonStored stays true afterwards, so later pages skip this block.
                if (hasProductsLoaded) {
                    if (!cachedJsonStored) {
                        Logger.debug("HomPg-", "Storing product json");
                        cachedJsonStored = true;
                        String cachedJson = readString(getString(R.string.home_product_cached_list_json), "");
                        // The new page overwrites the cache before the comparison, so a later tap
                        // on the new-updates text loads exactly this page.
                        String newJson = gson.toJson(listFromResult);
                        saveString(getString(R.string.home_product_cached_list_json), newJson);
                        boolean cachedStatus = readBoolean(getString(R.string.home_product_cached_list_is_featured), false);
                        saveBoolean(getString(R.string.home_product_cached_list_is_featured), isFeaturedProduct);

                        if (!TextUtils.isEmpty(cachedJson)) {
                            productTag = responceBundle.getString("TAG");
                            // Identical JSON means the cached items on screen already equal page
                            // one, so the next page is requested and this page is not added a
                            // second time.
                            if (cachedJson.equalsIgnoreCase(newJson)) {
                                AppSession.syncing = false;
                                callProductList();
                                Logger.debug("HomPg-", "Already added calling next page");
                                return;
                            } else {
                                // refreshing is set only when the featured flag changed as well;
                                // in either case syncing makes the tap on the new-updates text
                                // reload from the cache.
                                AppSession.refreshing = cachedStatus != isFeaturedProduct;
                                AppSession.syncing = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                Logger.debug("HomPg-", "Some thing is changed in json");
                                return;
                            }
                        } else {
                            Logger.debug("HomPg-", "This is first time");
                        }
                    }
                }
                // The last page arrived before any products were stored. With nothing cached the
                // error screen is checked; otherwise the cache is emptied and the user is asked to
                // refresh, which then shows an empty list.
                if (cachedJsonStored == false && AppSession.promoApplied) {
                    String cachedJson = readString(
                            getString(R.string.home_product_cached_list_json), "");
                    if (TextUtils.isEmpty(cachedJson)) {
                        showErrorScreenIfRequired();
                    } else {
                        saveString(
                                getString(R.string.home_product_cached_list_json), "");
                        AppSession.syncing = true;
                        newUpdatesText.setVisibility(View.VISIBLE);
                        Logger.debug("HomPg-", "Some thing is changed in json");
                        return;
                    }
                }
                if (responceBundle.containsKey(getString(R.string.status))) {
                    status = responceBundle.getString(getString(R.string.status));
                }
                // Reached for the first page when there was no earlier cache, for every later page
                // and for empty pages.
                displayProducts(isSuccess, listFromResult, status, productId);
            } else {
                // A failed reply shows the error screen only when nothing at all is on screen.
                showErrorScreenIfRequired();
            }
            // Hides the spinner only if some list has data; the early returns above skip this
            // step.
            hideProgressIfData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws a product reply. A non-empty list is appended and the title config is requested again.
     * An empty list either closes the list or asks for the next page. A failure shows the
     * end-error footer, except that status no_api_call with nothing shown leaves the footer text
     * hidden.
     */
    private void displayProducts(boolean isSuccess, ArrayList<ProductModel> listFromResult, String status, String productId) {
        try {
            Logger.debug("HomPg-", "Displaying products");
            if (isAdded()) {
                if (isSuccess) {
                    // An empty productId keeps the TAG already stored.
                    if (!TextUtils.isEmpty(productId)) {
                        productTag = productId;
                    }
                    if (listFromResult != null && listFromResult.size() > 0) {
                        footerProgress.setVisibility(View.GONE);
                        errorScreen.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(getString(R.string.get_featured_title), readBoolean(getString(R.string.home_product_cached_list_is_featured), false));
                        sendRequest(29, bundle);
                        productList.addAll(listFromResult);
                        productAdapter.notifyDataSetChanged();
                        productGrid.setVisibility(View.VISIBLE);
                        popularProductsTitle.setVisibility(View.VISIBLE);
                    } else {
                        // An empty page with nothing shown asks for the next page unless it was
                        // the last, so a run of empty pages keeps requesting until products arrive
                        // or products_end is set.
                        if (productList == null || productList.size() == 0) {
                            productAdapter.notifyDataSetChanged();
                            if (AppSession.promoApplied) {
                                endOfListText.setVisibility(View.GONE);
                                popularProductsView.setVisibility(View.GONE);
                                popularProductsTitle.setVisibility(View.GONE);
                            } else {
                                productGrid.setVisibility(View.VISIBLE);
                                popularProductsView.setVisibility(View.VISIBLE);
                                popularProductsTitle.setVisibility(View.VISIBLE);
                                callProductList();
                            }
                        } else {
                            if (AppSession.promoApplied) {
                                endOfListText.setVisibility(View.VISIBLE);
                                noMoreProductDivider.setVisibility(View.VISIBLE);
                                endOfListText.setText(getString(R.string.product_list_end));
                                footerProgress.setVisibility(View.GONE);
                            } else {
                                callProductList();
                            }
                        }
                    }
                } else {
                    if (productList == null || productList.size() == 0) {
                        popularProductsView.setVisibility(View.GONE);
                        popularProductsTitle.setVisibility(View.GONE);
                        noMoreProductDivider.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.GONE);
                        if (status.equalsIgnoreCase("no_api_call")) {
                            endOfListText.setVisibility(View.GONE);
                        } else {
                            endOfListText.setText(getString(R.string.popular_product_end_error));
                            endOfListText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        endOfListText.setText(getString(R.string.popular_product_end_error));
                        endOfListText.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the top banner reply (code 2), reading the banners from AppSession rather than from
     * the message. The filtered list is saved as JSON. A difference from the previous JSON sets
     * offlineMode and shows the new-updates text without redrawing; an identical list replaces the
     * in-memory list; a first list is copied in. SHOW, true when absent, decides whether the
     * slider is drawn.
     */
    void handleSmartCollectionResponse(Message message) {
        hideProgressIfData();
        Logger.debug("HomPg-", "_handleSmartCollectionResponse");
        boolean isSuccess;
        boolean showBanner;
        Bundle bundle = message.getData();
        isSuccess = bundle.getBoolean("REQUEST_STATUS");
        if (bundle.containsKey("SHOW")) {
            showBanner = bundle.getBoolean("SHOW");
        } else
            showBanner = true;
        try {
            if (isAdded()) {
                // Replies that arrive while offline are ignored entirely, so the current slider
                // stays.
                if (dataManager.isConnected()) {
                    if (isSuccess) {
                        ArrayList<BannerModel> receivedCollections = homeCache.getSliderBanners();
                        receivedCollections = filterBannersWithImage(receivedCollections);
                        String cachedCollection = readString(getString(R.string.smart_banner_response), "");
                        if (receivedCollections.size() > 0) {
                            String receivedJson = gson.toJson(receivedCollections);
                            saveString(getString(R.string.smart_banner_response), receivedJson);
                            if (!TextUtils.isEmpty(cachedCollection)) {
                                // The new JSON was saved just above, so the tap on the new-updates
                                // text loads it.
                                if (!cachedCollection.equals(receivedJson)) {
                                    AppSession.offlineMode = true;
                                    newUpdatesText.setVisibility(View.VISIBLE);
                                    Logger.debug("HomPg-", "Smart collections new updates available");
                                    return;
                                } else {
                                    AppSession.offlineMode = false;
                                    smartBanners.clear();
                                    smartBanners.addAll(receivedCollections);
                                    Logger.debug("HomPg-", "Smart collections received are same");
                                }
                            } else {
                                if (!readString("is_first_launch", "is_first_launch").equals("is_first_launch")
                                        && !TextUtils.isEmpty(cachedCollection)) {
                                    AppSession.offlineMode = true;
                                    newUpdatesText.setVisibility(View.VISIBLE);
                                    Logger.debug("HomPg-", "Smart collections new updates available");
                                    return;
                                }
                                Logger.debug("HomPg-", "Smart collections received first time");
                                smartBanners.clear();
                                smartBanners.addAll(receivedCollections);
                            }
                        } else {
                            // The reply had no banners with images. If some were stored, the store
                            // is emptied and the next tap removes the slider.
                            Logger.debug("HomPg-", "Smart collections list size 0");
                            if (!TextUtils.isEmpty(cachedCollection)) {
                                Logger.debug("HomPg-", "Smart collections all hided");
                                saveString(getString(R.string.smart_banner_response), "");
                                AppSession.offlineMode = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } else {
                        // A failed reply while banners are in memory clears the stored JSON and
                        // asks the user to refresh, and that refresh hides the slider.
                        if (smartBanners.size() > 0) {
                            Logger.debug("HomPg-", "Smart collections all hided");
                            saveString(getString(R.string.smart_banner_response), "");
                            AppSession.offlineMode = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    displaySmartBanners(showBanner);
                    hideProgressIfData();
                }
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId,
                    ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows the slider when asked and banners exist. Otherwise it hides the slider and empties it
     * everywhere: the in-memory list, the AppSession copy and the stored JSON. So a call with true
     * on an empty list also wipes the stored slider.
     */
    private void displaySmartBanners(boolean showBanner) {
        if (showBanner) {
            if (smartBanners.size() > 0) {
                showBannerViews();
            } else {
                showBanner = false;
            }
        }
        if (!showBanner) {
            pageIndicator.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
            smartBanners.clear();
            bannerAdapter.notifyDataSetChanged();
            homeCache.setSliderBanners(smartBanners);
            saveString(getString(R.string.smart_banner_response), "");
        }
    }

    /**
     * Keeps banners whose image info exists and whose source is neither empty nor the text "null",
     * in their original order. For example, a list holding a normal image, a null image info and a
     * source of "null" yields one banner.
     */
    private ArrayList<BannerModel> filterBannersWithImage(ArrayList<BannerModel> bannerModels) {
        ArrayList<BannerModel> filteredData = new ArrayList<>();
        for (int k = 0; k < bannerModels.size(); k++) {
            BannerModel bannerModel = bannerModels.get(k);
            ImageInfo imageInfo = bannerModel.getImageInfo();
            if (imageInfo != null) {
                String imageUrl = imageInfo.getSrc();
                if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase("null")) {
                    filteredData.add(bannerModel);
                }
            }
        }
        return filteredData;
    }

    /**
     * Handles cart replies (code 9) for add-to-cart, quantity update and delete. Each success
     * refreshes the toolbar through the host activity and redraws the row given by
     * product_position, which every sender sets to list index + 1.
     */
    private void handleCartResponse(Message message) {
        try {
            if (progressDialog != null || progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Bundle bundle = message.getData();
            boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
            String tag;
            // A reply without TAG stops right after the dialog is dismissed.
            if (!bundle.containsKey("TAG"))
                return;
            tag = bundle.getString("TAG");
            if (tag.equalsIgnoreCase(getString(R.string.add))) {
                if (isSuccess) {
                    try {
                        homeCallback.setupToolbar();
                        productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                    } catch (Exception e) {
                    }
                }
                // An add reply may carry its own message under the add key; it is shown as a toast
                // whether or not the add succeeded.
                if (bundle.containsKey(getString(R.string.add))) {
                    showCustomToast(bundle.getString(getString(R.string.add)));
                }
                if (bundle.containsKey("REQUEST_STATUS")) {
                    bundle.getBoolean("REQUEST_STATUS");
                }
            } else if (tag.equalsIgnoreCase(getString(R.string.tag_update))) {
                if (isSuccess) {
                    homeCallback.setupToolbar();
                    productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                }
            } else if (tag.equalsIgnoreCase(getString(R.string.delete))) {
                if (isSuccess) {
                    homeCallback.setupToolbar();
                    productAdapter.notifyItemChanged(bundle.getInt("product_position"));
                }
            }
        } catch (Exception e) {
            new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the collection image reply (code 3) like the slider reply, with loggingEnabled as
     * its pending flag and custom_banner_response as its store. It also clears requestInFlight, so
     * a new top banner request can go out. A first list is shown only while the is_first_launch
     * entry is absent or holds its own name; any other stored value raises the new-updates text
     * instead.
     */
    private void handleCustomCollectionResponse(Message message) {
        try {
            hideProgressIfData();
            requestInFlight = false;
            Logger.debug("HomPg-", "_handleCustomCollectionResponse");
            if (isAdded()) {
                if (dataManager.isConnected()) {
                    boolean isSuccess;
                    boolean show;
                    Bundle bundle = message.getData();
                    isSuccess = bundle.getBoolean("REQUEST_STATUS");
                    show = bundle.containsKey("SHOW") ? bundle.getBoolean("SHOW") : true;
                    if (isSuccess) {
                        ArrayList<BannerModel> receivedCollections = homeCache.getHomeBanners();
                        receivedCollections = filterBannersWithImage(receivedCollections);
                        String cachedCollection = readString(getString(R.string.custom_banner_response), "");
                        if (receivedCollections.size() > 0) {
                            String receivedJson = gson.toJson(receivedCollections);
                            saveString(getString(R.string.custom_banner_response), receivedJson);
                            if (!TextUtils.isEmpty(cachedCollection)) {
                                if (!cachedCollection.equals(receivedJson)) {
                                    AppSession.loggingEnabled = true;
                                    newUpdatesText.setVisibility(View.VISIBLE);
                                    Logger.debug("HomPg-", "Custom collections new updates available");
                                    return;
                                } else {
                                    AppSession.loggingEnabled = false;
                                    customBanners.clear();
                                    customBanners.addAll(receivedCollections);
                                    Logger.debug("HomPg-", "Custom collections received are same");
                                }
                            } else {
                                if (!readString("is_first_launch", "is_first_launch").equals("is_first_launch")) {
                                    AppSession.loggingEnabled = true;
                                    newUpdatesText.setVisibility(View.VISIBLE);
                                    Logger.debug("HomPg-", "Custom collections new updates available");
                                    return;
                                } else {
                                    Logger.debug("HomPg-", "Custom collections received first time");
                                    customBanners.clear();
                                    customBanners.addAll(receivedCollections);
                                }
                            }
                        } else {
                            Logger.debug("HomPg-", "Custom collections list size 0");
                            if (!TextUtils.isEmpty(cachedCollection)) {
                                Logger.debug("HomPg-", "Custom collections all hided");
                                saveString(getString(R.string.custom_banner_response), "");
                                AppSession.loggingEnabled = true;
                                newUpdatesText.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } else {
                        if (customBanners.size() > 0) {
                            Logger.debug("HomPg-", "Custom collections all hided");
                            saveString(getString(R.string.custom_banner_response), "");
                            AppSession.loggingEnabled = true;
                            newUpdatesText.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    displayCustomBanners(show);
                    hideProgressIfData();
                }
            }
        } catch (Exception e) {
            new CrashReportTask(getActivity(), e, ClientCredentials.appId,
                    ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Collection column counterpart of displaySmartBanners. Hiding, or an empty list, clears the
     * in-memory list, the AppSession copy and the stored JSON.
     */
    private void displayCustomBanners(boolean showBanner) {
        if (showBanner) {
            if (customBanners.size() > 0) {
                displayCollectionImages(customBanners);
            } else {
                showBanner = false;
            }
        }
        if (!showBanner) {
            collectionsLayout.setVisibility(View.GONE);
            collectionsLayout.removeAllViews();
            customBanners.clear();
            homeCache.setHomeBanners(customBanners);
            saveString(getString(R.string.custom_banner_response), "");
        }
    }

    /**
     * The full-screen spinner appears only when sliders, collections and products are all empty,
     * so it never covers content already on screen.
     */
    private void showProgressIfEmpty() {
        if (smartBanners == null || smartBanners.size() == 0) {
            if (customBanners == null || customBanners.size() == 0) {
                if (productList == null || productList.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides the spinner as soon as any of the three lists has data; when all are empty the spinner
     * is left as it is.
     */
    private void hideProgressIfData() {
        if ((smartBanners != null && smartBanners.size() > 0) ||
                (customBanners != null && customBanners.size() > 0) ||
                (productList != null && productList.size() > 0)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a request to the host activity, with this fragment's Messenger as the reply target;
     * replies come back through MessageHandler under the same number. Code 2 is dropped while
     * requestInFlight is set, and nothing is sent when no activity is attached. The label chain
     * only feeds the debug log.
     */
    public void sendRequest(int msgID, Bundle bundle) {
        if (msgID == 2 && requestInFlight) {
            return;
        }
        String sentMessage;

        if (msgID == 11) {
            sentMessage = "sendRequest : " + "MORE_PAGE_INFO_REQUEST";
        } else if (msgID == 38) {
            sentMessage = "sendRequest : " + "MORE_PAGE_MORE_REQUEST";
        } else if (msgID == 29) {
            sentMessage = "sendRequest : " + "PRODUCT_TITLE_REQUEST";
        } else if (msgID == 2) {
            sentMessage = "sendRequest : " + "TOP_BANNER_DATA";
        } else if (msgID == 10) {
            sentMessage = "sendRequest : " + "WISHLIST_REQUEST";
        } else if (msgID == 18) {
            sentMessage = "sendRequest : " + "HOME_FEATURED_PRODUCT_REQUEST";
        } else {
            sentMessage = "sendRequest : " + "NOT FOUND";
        }
        Logger.debug("HomPg-", sentMessage);
        if (getActivity() != null)
            ((BaseActivity) getActivity()).sendMessageTo(msgID, bundle, messenger);
    }

    /**
     * Shows the full-screen error only when the slider, collection and product lists all count as
     * empty. Online, it shows the generic error and writes the is_first_launch marker that the
     * collection handlers read; offline, it asks the user to check the connection. Otherwise the
     * grid is shown and the error hidden.
     */
    private void showErrorScreenIfRequired() {
        CrashReporter.logToCrashlytics("HomPg-showErrorScreenIfRequired");
        if ((smartBanners == null || smartBanners.size() == 0) && (customBanners == null || customBanners.size() == 0 && !requestInFlight) && (productList == null || productList.size() == 0)) {
            if (!dataManager.isConnected()) {
                errorDescription.setText(getString(R.string.check_internet));
            } else {
                errorDescription.setText(getString(R.string.error_msg));
                saveString("is_first_launch", "is_first_launch");
            }
            errorScreen.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            productGrid.setVisibility(View.GONE);
        } else {
            errorScreen.setVisibility(View.GONE);
            productGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies every pending change the user was told about. Products are rebuilt from the cached
     * JSON, and sliders and collections from their stored JSON. Each flag is then cleared, and the
     * error screen is checked again because a list may now be empty.
     */
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashReporter.logToCrashlytics("HomPg-new_updates_available_click");
            newUpdatesText.setVisibility(View.GONE);
            if (AppSession.syncing || AppSession.refreshing) {
                String cachedJson = readString(getString(R.string.home_product_cached_list_json), "");
                ArrayList<ProductModel> cachedProducts = null;
                if (!TextUtils.isEmpty(cachedJson)) {
                    cachedProducts = productParser.parseProducts(cachedJson, getString(R.string.source_screen_home));
                }
                AppSession.promoApplied = false;
                // The list is cleared before displayProducts, so the cached page replaces what is
                // shown rather than extending it. A null or empty cache also hides the
                // popular-products section and the footer text.
                productList.clear();
                displayProducts(true, cachedProducts, "", productTag);
                if (productList.size() == 0) {
                    popularProductsView.setVisibility(View.GONE);
                    endOfListText.setVisibility(View.GONE);
                }
                AppSession.syncing = false;
                AppSession.refreshing = false;
            }
            // The slider is rebuilt from the stored JSON, which the reply handler already
            // overwrote; an empty store leaves the list empty, and displaySmartBanners then hides
            // the slider.
            if (AppSession.offlineMode) {
                String cachedCollection = readString(getString(R.string.smart_banner_response), "");
                if (!TextUtils.isEmpty(cachedCollection)) {
                    ArrayList<BannerModel> slides = productParser.parseBanners(cachedCollection);
                    smartBanners.clear();
                    smartBanners.addAll(slides);
                } else {
                    smartBanners.clear();
                }
                displaySmartBanners(true);
                AppSession.offlineMode = false;
            }
            // Same rebuild for the collection column from its stored JSON.
            if (AppSession.loggingEnabled) {
                String cachedCollection = readString(getString(R.string.custom_banner_response), "");
                if (!TextUtils.isEmpty(cachedCollection)) {
                    ArrayList<BannerModel> slides = productParser.parseBanners(cachedCollection);
                    customBanners.clear();
                    customBanners.addAll(slides);
                } else {
                    customBanners.clear();
                }
                displayCustomBanners(true);
                AppSession.loggingEnabled = false;
            }
            showErrorScreenIfRequired();
        }
    };

    /**
     * Opens what a collection image stands for, found in customBanners by the row's tag index.
     * Category and sub-category banners open the product list with their id, name and category
     * model. A product banner opens its details, a web-view banner with a usable URL opens the
     * container, and all-products opens the product list. Other types do nothing.
     */
    private final View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashReporter.logToCrashlytics("HomPg-imageClickListener");
            // The tag is the row's index in customBanners, set in displayCollectionImages.
            int position = Integer.parseInt(v.getTag().toString());
            if (position != -1) {
                if (customBanners != null) {
                    BannerModel bannerModel = customBanners.get(position);
                    if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                        Intent productIntent = new Intent(v.getContext(), ProductActivity.class);
                        productIntent.putExtra("ID", customBanners.get(position).getBanner_id());
                        productIntent.putExtra(getString(R.string.title), customBanners.get(position).getBanner_name());
                        productIntent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                        startActivity(productIntent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))) {
                        Intent productIntent = new Intent(v.getContext(), ProductActivity.class);
                        productIntent.putExtra("ID", customBanners.get(position).getBanner_id());
                        productIntent.putExtra(getString(R.string.title), customBanners.get(position).getBanner_name());
                        productIntent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                        startActivity(productIntent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                        try {
                            Intent intent = new Intent(activity, ProductDetailsActivity.class);
                            ProductModel productModel = featureHelper.bannerToProduct(bannerModel);
                            intent.putExtra("TAG", productModel);
                            intent.putExtra("ID", 0);
                            startActivity(intent);
                        } catch (Exception e) {
                            new CrashReportTask(activity, e, ClientCredentials.appId,
                                    ClientCredentials.apiKey, this.getClass()
                                    .getSimpleName()).execute();
                        }
                    } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                        try {
                            // A URL that is empty or the text "null" opens nothing. Otherwise the
                            // container receives a JSON description with the banner name (a single
                            // space when empty), container id "4", app details and the URL inside
                            // elements_json.
                            if (!TextUtils.isEmpty(bannerModel.getBanner_url()) && !bannerModel.getBanner_url().equalsIgnoreCase("null")) {
                                JSONObject feature_details = new JSONObject();
                                if (!TextUtils.isEmpty(bannerModel.getBanner_name()))
                                    feature_details.put("feature_name", bannerModel.getBanner_name());
                                else
                                    feature_details.put("feature_name", " ");
                                feature_details.put("container_id", "4");
                                feature_details.put("app_details", featureHelper.buildAppDetails(activity));
                                JSONObject elements_json = new JSONObject();
                                elements_json.put("webview_url", bannerModel.getBanner_url());
                                feature_details.put("elements_json", elements_json);
                                Intent intent = new Intent(activity, MainActivityContainer.class);
                                intent.putExtra("feature_details", feature_details.toString());
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            new CrashReportTask(getActivity(), e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName()).execute();
                        }
                    } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                        Intent productIntent = new Intent(activity, ProductActivity.class);
                        productIntent.putExtra("ID", bannerModel.getBanner_id());
                        productIntent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                        productIntent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                        startActivity(productIntent);
                    }
                }
            }

        }
    };

    /**
     * Opens the barcode scanner when scanning is enabled and the stored camera permission flag
     * allows it; otherwise opens the search container. A stored flag is first brought in line with
     * the actual CAMERA permission, and when no flag is stored the default true sends the user to
     * the scanner.
     */
    private void openSearch() {
        boolean isBarcodeEnabled = prefs.getBoolean(getString(R.string.barcode_scanner), false);
        prefs.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");
        if (isBarcodeEnabled) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (prefs.contains(getString(R.string.has_camera_permission))) {
                // Flag false but permission now granted stores true; flag true but permission
                // denied stores false. Any other combination keeps the stored value.
                if (!prefs.getBoolean(getString(R.string.has_camera_permission), true) && permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    saveBoolean(getString(R.string.has_camera_permission), true);
                } else if (prefs.getBoolean(getString(R.string.has_camera_permission), true) && permissionCheck == PackageManager.PERMISSION_DENIED) {
                    saveBoolean(getString(R.string.has_camera_permission), false);
                }
            }
            if (prefs.getBoolean(getString(R.string.has_camera_permission), true)) {
                Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                startActivity(intent);
            } else {
                try {
                    // The container receives a JSON description naming the search container and
                    // the search feature; a failure while building it is swallowed and nothing
                    // opens.
                    JSONObject feature_details = new JSONObject();
                    feature_details.put("container_id", "CONTAINER_SEARCH");
                    feature_details.put("feature_name", getString(R.string.search));
                    Intent intent = new Intent(activity,
                            MainActivityContainer.class);
                    intent.putExtra("feature_details", feature_details.toString());
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {

                }
            }
        } else {
            try {
                JSONObject feature_details = new JSONObject();
                feature_details.put("container_id", "CONTAINER_SEARCH");
                feature_details.put("feature_name", getString(R.string.search));
                Intent intent = new Intent(activity, MainActivityContainer.class);
                intent.putExtra("feature_details", feature_details.toString());
                startActivity(intent);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {

            }
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * Adapter for the grid. Position 0 is the fixed header view, positions 1 to n show
     * HomeFragment.productList, and position n + 1 is the footer; with no products the footer sits
     * at 1. It reads the outer list and flags live, so calling notifyDataSetChanged after changing
     * productList is enough to redraw.
     */
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type ids; handleWishlistResponse compares the type of position 0 with TYPE_HEADER.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_FOOTER = 2;
        private static final int TYPE_ITEM = 1;
        private final int headerCount = 1;
        private final int footerCount = 1;
        private final Context context;
        private final View headerView;
        private final View footerView;
        private Picasso picasso;
        /**
         * Wishlist icons are decoded once per adapter, and the filled one is tinted through
         * PlobalFunctions.tintBitmap.
         */
        private Bitmap unlikeBitmap = null, likeBitmap = null;
        /**
         * JSON array that describes which action buttons each product row shows; it is read once
         * from preferences when the adapter is built.
         */
        private String productActionsJson;

        private AddToCartClickListener addToCartClickListener = null;
        private WishListClickListener wishListClickListener = null;
        private ShareClickListener shareClickListener = null;

        /**
         * When false, holders look up none of their child views; this class passes true.
         */
        private boolean bindViews = true;


        public ProductGridAdapter(View header, View footer, Context context, boolean bindViews) {
            this.context = context;
            if (header == null) {
                throw new IllegalArgumentException("header may not be null");
            }
            this.headerView = header;
            this.footerView = footer;
            this.bindViews = bindViews;
            picasso = ImageLoader.getPicasso(context);
            unlikeBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_home_header_wish_icon);
            likeBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_home_header_wish_icon_filled);
            likeBitmap = PlobalFunctions.tintBitmap(likeBitmap);

            wishListClickListener = new WishListClickListener();
            addToCartClickListener = new AddToCartClickListener(true);
            shareClickListener = new ShareClickListener();
            productActionsJson = prefs.getString(getString(R.string.product_actions_home), "");
        }

        /**
         * With 10 products the footer is at position 11 (1 header + 10 items); with none it sits
         * at 1, directly after the header.
         */
        public boolean isFooter(int position) {
            if (productList != null && productList.size() > 0)
                return position == productList.size() + 1 ? true : false;
            else
                return position == 1 ? true : false;
        }

        public boolean isHeader(int position) {
            return position == 0;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? TYPE_HEADER : ((isFooter(position)) ? TYPE_FOOTER : TYPE_ITEM);
        }

        /**
         * Product rows use the square or vertical image layout from the image config with explicit
         * image sizes; any other type, or a missing config, uses the default layout and its own
         * sizes, signalled by -1. Vertical example with halfWidthPx 240 and an 8 px item margin:
         * 360 minus 20 gives 340. Square gives 240 minus 20, which is 220.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_HEADER: {
                    return new HeaderViewHolder(headerView);
                }
                case TYPE_FOOTER: {
                    return new FooterViewHolder(footerView);
                }
                case TYPE_ITEM: {
                    int imageviewWidth = -1, imageViewHeight = -1;
                    View view = null;
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "square":
                                imageviewWidth = halfWidthPx;
                                imageViewHeight = imageviewWidth - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                view = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.product_grid_item_1, null);
                                break;
                            case "vertical":
                                imageviewWidth = halfWidthPx;
                                imageViewHeight = ((int) (halfWidthPx * 1.5)) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                view = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.product_grid_item_1, null);
                                break;
                            default:
                                view = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.product_grid_item, null);
                                break;
                        }
                    } else {
                        view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.product_grid_item, null);
                    }
                    return new ProductViewHolder(view, imageviewWidth, imageViewHeight);
                }
            }
            // Reached only for an unknown view type.
            return null;
        }

        /**
         * Binds product rows only, because the header and footer views are fixed. Adapter position
         * p shows productList[p - 1], and that index is the tag every action view carries, so
         * click listeners read the product straight from the list.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder.getItemViewType() == TYPE_ITEM) {
                final int index = position - 1;
                ProductViewHolder holder = (ProductViewHolder) viewHolder;
                ProductModel productModel = productList.get(index);
                // Out-of-stock items are dimmed to half opacity and show the label. Holders are
                // reused, so the in-stock branch must reset both.
                if (productModel.isOutOfStock()) {
                    holder.productImage.setAlpha(0.5f);
                    holder.outOfStockText.setVisibility(View.VISIBLE);
                } else {
                    holder.productImage.setAlpha(1.0f);
                    holder.outOfStockText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(productModel.getTitle())) {
                    holder.titleText.setText(Html.fromHtml(productModel.getTitle()));
                } else {
                    holder.titleText.setText("");
                }
                holder.wishIcon.bringToFront();
                loadBannerImage(picasso, holder.productImage, holder.imageProgress, productModel.getImageInfo());
                try {
                    // Actions are rebuilt on every bind because a recycled holder still carries
                    // the previous product's views.
                    holder.actionLayout.removeAllViews();
                    if (!TextUtils.isEmpty(productActionsJson)) {

                        JSONArray jsonArray = new JSONArray(productActionsJson);
                        LayoutInflater inflater = HomeFragment.this.getLayoutInflater();
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            boolean show = false;
                            String actiontype = jsonObject.getString("type");
                            String layoutId = jsonObject.getString("layout_id");
                            // Layout "1" adds one icon per recognised type: wishlist, share or add
                            // to cart. Entries of an unknown type are inflated but not added. Any
                            // other layout id clears the row and puts a quantity stepper in its
                            // place.
                            if (layoutId.equals("1")) {

                                final View view = inflater.inflate(R.layout.product_action_item, null);
                                final ImageView imageView = (ImageView) view.findViewById(R.id.product_action_item_imgView);

                                if (actiontype.equals(getString(R.string.product_action_fav))) {
                                    imageView.setTag("unlike");

                                    show = true;
                                    // When the wishlist needs login, the icon reflects wishlist
                                    // membership only for a logged-in customer who is online.
                                    // Otherwise a tap opens login with request code 201 or, when
                                    // offline, shows a toast.
                                    if (AppConfig.ApiSettings.wishlistRequiresLogin) {
                                        if (dataManager.isConnected()) {
                                            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                Bitmap bitmapToSet;
                                                // indexInWishList returns -1 when the product is
                                                // absent. The tag "like" or "unlike" is what
                                                // onWishListClick later reads to decide which way to
                                                // toggle.
                                                if (homeCache.indexInWishList(productModel) != -1) {
                                                    bitmapToSet = likeBitmap;
                                                    imageView.setTag("like");
                                                } else {
                                                    bitmapToSet = unlikeBitmap;
                                                    imageView.setTag("unlike");
                                                }
                                                if (bitmapToSet != null)
                                                    imageView.setImageBitmap(bitmapToSet);
                                                else {
                                                    imageView.setImageResource(R.drawable.ic_wishlist_unfilled);
                                                    imageView.setTag("unlike");
                                                }
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        onWishListClick(index, imageView);
                                                    }
                                                });
                                            } else {
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(activity,
                                                                LoginActivity.class);
                                                        intent.putExtra("is_guest_login", false);
                                                        intent.putExtra("isFromPlaceOrder", true);
                                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                                                        startActivityForResult(intent, 201);
                                                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                    }
                                                });
                                            }
                                        } else {
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    HomeFragment.this.showCustomToast(HomeFragment.this.getString(R.string.internet_unavailble));
                                                }
                                            });
                                        }
                                    } else {
                                        Bitmap bitmapToSet;
                                        if (homeCache.indexInWishList(productModel) != -1) {
                                            bitmapToSet = likeBitmap;
                                            imageView.setTag("like");
                                        } else {
                                            bitmapToSet = unlikeBitmap;
                                            imageView.setTag("unlike");
                                        }
                                        if (bitmapToSet != null)
                                            imageView.setImageBitmap(bitmapToSet);
                                        else {
                                            imageView.setImageResource(R.drawable.ic_wishlist_unfilled);
                                            imageView.setTag("unlike");
                                        }
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                onWishListClick(index, imageView);
                                            }
                                        });
                                    }
                                } else if (actiontype.equals(getString(R.string.product_action_share))) {
                                    imageView.setImageResource(com.mikelau.croperino.R.drawable.share);
                                    view.setOnClickListener(shareClickListener);
                                    show = true;
                                } else if (actiontype.equals(getString(R.string.product_action_addtocart))) {
                                    imageView.setImageResource(R.drawable.ic_addtocart);
                                    view.setOnClickListener(addToCartClickListener);
                                    show = true;
                                }
                                // The last configured entry hides its trailing divider.
                                if (jsonArray.length() - 1 == k) {
                                    TextView textView = (TextView) view.findViewById(R.id.product_action_item_divider);
                                    textView.setVisibility(View.GONE);
                                }
                                view.setTag(index);
                                if (show)
                                    holder.actionLayout.addView(view);
                            } else {
                                holder.actionLayout.removeAllViews();
                                // The stepper shows the cart quantity AppSession reports for this
                                // product. Its plus button uses AddToCartClickListener(false),
                                // which always adds one unit directly.
                                int quantity = homeCache.getCartQuantity(productModel, 0);
                                final View view = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                ImageView increaseQuantity = (ImageView) view.findViewById(R.id.product_item_addtocart_plus);
                                ImageView decreaseQuantity = (ImageView) view.findViewById(R.id.product_item_addtocart_minus);
                                final TextView quantityTextView = (TextView) view.findViewById(R.id.product_item_addtocart_total_quantity);
                                increaseQuantity.setTag(index);
                                decreaseQuantity.setTag(index);
                                quantityTextView.setText(String.valueOf(quantity));
                                increaseQuantity.setOnClickListener(new AddToCartClickListener(false));
                                // An empty listener makes the action row clickable, so taps
                                // between the stepper buttons are handled by the row itself.
                                holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                                decreaseQuantity.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CrashReporter.logToCrashlytics("HomPg-product_action_LinearLayout-removeCartLayout");
                                        try {
                                            // Decrement from a shown quantity q: when q - 1 > 0,
                                            // an update is sent with ID q - 1; when it reaches 0,
                                            // a delete is sent carrying the current cart quantity.
                                            // For example "3" becomes an update to 2, "1" becomes
                                            // a delete, and "0" does nothing.
                                            if (!quantityTextView.getText().toString().equals("0")) {
                                                final Integer productIndex = (Integer) v.getTag();
                                                if (productIndex != null) {
                                                    if (dataManager.isConnected()) {
                                                        int intentQuantity = Integer.parseInt(quantityTextView.getText().toString()) - 1;
                                                        if (productList != null && productList.size() > 0) {
                                                            final ProductModel product = HomeFragment.productList.get(productIndex);
                                                            progressDialog.setMessage(getResources()
                                                                    .getString(R.string.please_wait));
                                                            progressDialog.show();
                                                            ShoppingCartItem cartItem = new ShoppingCartItem();
                                                            cartItem.setProduct(product);
                                                            cartItem.setQuantity(intentQuantity);
                                                            cartItem.setVariantIndex(0);
                                                            cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                                            Bundle requestBundle = new Bundle();
                                                            if (intentQuantity > 0) {
                                                                requestBundle.putString("TAG", getString(R.string.tag_update));
                                                                requestBundle.putInt("ID", intentQuantity);
                                                            } else {
                                                                requestBundle.putString("TAG", getString(R.string.delete));
                                                                cartItem.setQuantity(homeCache.getCartQuantity(product, 0));
                                                            }
                                                            requestBundle
                                                                    .putString(getString(R.string.tag_analytics_feature_name),
                                                                            getString(R.string.tag_analytics_home));
                                                            requestBundle.putParcelable(
                                                                    getString(R.string.cart_item), cartItem);
                                                            // product_position is the adapter position, so
                                                            // handleCartResponse can redraw this row.
                                                            requestBundle.putInt("product_position", productIndex + 1);
                                                            sendRequest(9, requestBundle);
                                                        }
                                                    } else {
                                                        HomeFragment.this.showCustomToast(getResources()
                                                                .getString(R.string.internet_unavailble));
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                holder.actionLayout.addView(view);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Strike-through is applied on every bind. The MRP text stays visible only when an
                // original price exists and the discount is positive.
                holder.priceMrpText.setPaintFlags(holder.priceMrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                try {
                    // Prices, stickers and the discount come from the first variant only; a
                    // product without variants keeps whatever the recycled holder showed before.
                    if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                        Variant variant = productModel.getVariantList().get(0);
                        applyProductStickers(holder.stickerLayout, holder.stickerImage, holder.stickerTitle, variant, productModel, holder.productImage, holder.stickerProgress);
                        float original_price = variant.getOriginal_price();
                        float selling_price = variant.getPrice();
                        if (original_price > 0) {
                            holder.priceMrpText.setVisibility(View.VISIBLE);
                            holder.priceMrpText.setText(sessionManager.formatPriceForType(
                                    String.valueOf(original_price), "product.compare_at_price"));
                        } else {
                            holder.priceMrpText.setVisibility(View.GONE);
                        }
                        holder.discountedPriceText.setText(sessionManager.formatPriceForType(String.valueOf(selling_price), "product.price"));
                        float total_discount = variant.getTotal_discount();
                        if (total_discount > 0) {
                            String tempDiscountedPrice = sessionManager.formatDiscount(String.valueOf(total_discount));
                            holder.discountPercentText.setVisibility(View.VISIBLE);
                            // The discount percentage, as a whole number, is inserted into the
                            // "percentage off" string.
                            holder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), tempDiscountedPrice));
                        } else {
                            holder.priceMrpText.setVisibility(View.GONE);
                            // INVISIBLE keeps the discount's space, so rows stay aligned; GONE
                            // would collapse it.
                            holder.discountPercentText.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    new CrashReportTask(activity, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
                // A tap opens the product details, with a scale-up animation starting from the
                // tapped row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashReporter.logToCrashlytics("HomPg-gridItemHolder-setOnClickListener-id-" + productModel.getProduct_id());
                        Intent intent = new Intent(context,
                                ProductDetailsActivity.class);
                        intent.putExtra("TAG", productModel);
                        intent.putExtra("ID", 0);
                        Bundle bundle = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(),
                                v.getHeight()).toBundle();
                        context.startActivity(intent, bundle);
                    }
                });
                // The holder remembers its list index and is also stored as the row view's tag.
                holder.position = index;
                holder.itemView.setTag(holder);
            }
        }

        /**
         * The header and footer always count, so the grid has at least 2 items even when there are
         * no products.
         */
        @Override
        public int getItemCount() {
            if (productList != null && productList.size() > 0)
                return productList.size() + headerCount + footerCount;
            else
                return headerCount + footerCount;
        }

        /**
         * Toggles the wishlist state for list index v. It sends a code 10 request with the
         * product, the feature name and, when the product has an option named Color, the first
         * variant's value at that option's index. The icon and toast switch at once from the tag,
         * before the reply arrives. If login is required and the user is logged out, login opens
         * instead; offline only a toast shows.
         */
        public void onWishListClick(int v, ImageView imageView) {
            // Saved so that handleWishlistResponse can redraw this row.
            selectedPosition = v;
            final ProductModel productModel = productList.get(selectedPosition);
            CrashReporter.logToCrashlytics("HomPg-product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
            if (AppConfig.ApiSettings.wishlistRequiresLogin) {
                if (dataManager.isConnected()) {
                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putParcelable(getString(R.string.wish_list), productModel);
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        // Example: with options Size and Color, the first variant's second option
                        // value goes under Color. The loop stops at the first match, ignoring
                        // case.
                        for (int iterator1 = 0; iterator1 < productModel.getOptionList().size(); iterator1++) {
                            ProductOptions options = productModel.getOptionList().get(iterator1);
                            if (options.getName().equalsIgnoreCase("Color")) {
                                String color = productModel.getVariantList().get(0).getOptionList().get(iterator1).getName();
                                if (!TextUtils.isEmpty(color))
                                    bundle.putString("Color", color);
                                break;
                            }
                        }
                        sendRequest(10, bundle);
                        if (imageView.getTag().toString().equalsIgnoreCase("unlike")) {
                            imageView.setTag("like");
                            Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.ic_home_header_wish_icon_filled);
                            imageView.setImageBitmap(PlobalFunctions.tintBitmap(originalBitmap));
                            showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home_header_wish_icon));
                            imageView.setTag("unlike");
                            showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                        }
                    } else {
                        Intent intent = new Intent(activity,
                                LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showCustomToast(getString(R.string.internet_unavailble));
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putParcelable(getString(R.string.wish_list), productModel);
                bundle.putString(getString(R.string.tag_analytics_feature_name),
                        getString(R.string.tag_analytics_home));
                for (int iterator1 = 0; iterator1 < productModel.getOptionList().size(); iterator1++) {
                    ProductOptions options = productModel.getOptionList().get(iterator1);
                    if (options.getName().equalsIgnoreCase("Color")) {
                        String color = productModel.getVariantList().get(0).getOptionList().get(iterator1).getName();
                        if (!TextUtils.isEmpty(color))
                            bundle.putString("Color", color);
                        break;
                    }
                }
                bundle.putString("id", productModel.getVariantList().get(0).getVariants_Id());
                sendRequest(10, bundle);
                if (imageView.getTag().toString().equalsIgnoreCase("unlike")) {
                    imageView.setTag("like");
                    Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_home_header_wish_icon_filled);
                    imageView.setImageBitmap(PlobalFunctions.tintBitmap(originalBitmap));
                    showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                } else {
                    imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_home_header_wish_icon));
                    imageView.setTag("unlike");
                    showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                }
            }
        }

        /**
         * Holds one product row's views. An image width of -1 keeps the layout's own image size;
         * any other value sets both the image width and height.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            int position;
            TextView titleText, priceMrpText, discountPercentText, discountedPriceText, outOfStockText;
            ImageView productImage, wishIcon, shareIcon;
            LinearLayout additionalLabelLayout;
            LinearLayout actionLayout, stickerLayout;
            DotProgressBar stickerProgress;
            DotProgressBar imageProgress;
            ImageView stickerImage;
            TextView stickerTitle;

            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.itemView = itemView;
                if (bindViews) {
                    imageProgress = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                    titleText = (TextView) itemView.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                    wishIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);
                    outOfStockText = (TextView) itemView.findViewById(R.id.out_of_stock);
                    actionLayout = (LinearLayout) itemView.findViewById(R.id.product_action_linearLayout);
                    shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                    discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                    priceMrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                    discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                    additionalLabelLayout = (LinearLayout) itemView.findViewById(R.id.layout_addtional_lable);
                    if (width != -1) {
                        productImage.getLayoutParams().width = width;
                        productImage.getLayoutParams().height = height;
                    }
                    stickerLayout = (LinearLayout) itemView.findViewById(R.id.layout_sticker);
                    stickerImage = (ImageView) itemView.findViewById(R.id.pdp_image_sticker);
                    stickerTitle = (TextView) itemView.findViewById(R.id.txt_sticker_title);
                    stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                    // StoreHelper.showProgressBar receives the image and its progress bar when the
                    // holder is built.
                    StoreHelper.instance.showProgressBar(activity, productImage, imageProgress);
                }
            }
        }

        /**
         * Wishlist handler that takes the product index from the clicked view's tag and sends the
         * same code 10 request as onWishListClick, but leaves the icon unchanged.
         */
        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) v.getTag();
                ProductModel productModel = productList.get(selectedPosition);
                CrashReporter.logToCrashlytics("HomPg-product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
                if (!AppConfig.ApiSettings.wishlistRequiresLogin) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list), productModel);
                    bundle.putString(
                            getString(R.string.tag_analytics_feature_name),
                            getString(R.string.tag_analytics_home));
                    for (int iterator1 = 0; iterator1 < productModel.getOptionList().size(); iterator1++) {
                        ProductOptions options = productModel.getOptionList().get(iterator1);
                        if (options.getName().equalsIgnoreCase("Color")) {
                            String color = productModel.getVariantList().get(0).getOptionList().get(iterator1).getName();
                            if (!TextUtils.isEmpty(color))
                                bundle.putString("Color", color);
                            break;
                        }
                    }
                    bundle.putString("id", productModel.getVariantList().get(0).getVariants_Id());
                    sendRequest(10, bundle);
                } else if (dataManager.isConnected()) {
                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putParcelable(getString(R.string.wish_list), productModel);
                        bundle.putString(
                                getString(R.string.tag_analytics_feature_name),
                                getString(R.string.tag_analytics_home));
                        for (int iterator1 = 0; iterator1 < productModel.getOptionList().size(); iterator1++) {
                            ProductOptions options = productModel.getOptionList().get(iterator1);
                            if (options.getName().equalsIgnoreCase("Color")) {
                                String color = productModel.getVariantList().get(0).getOptionList().get(iterator1).getName();
                                if (!TextUtils.isEmpty(color))
                                    bundle.putString("Color", color);
                                break;
                            }
                        }
                        bundle.putString("id", productModel.getVariantList().get(0).getVariants_Id());
                        sendRequest(10, bundle);
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showCustomToast(getString(R.string.internet_unavailble));
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Adds a product from the grid. When the first variant's option summary contains the
         * default title string, or on any tap while useOptionSummary is false, one unit of the
         * first variant is added directly with a code 9 request. Other products need a variant
         * choice: incomplete details are fetched first, then VariantsChooserDialog builds the cart
         * item, which is sent the same way.
         */
        private class AddToCartClickListener implements View.OnClickListener {

            boolean useOptionSummary;

            public AddToCartClickListener(boolean useOptionSummary) {
                this.useOptionSummary = useOptionSummary;
            }

            @Override
            public void onClick(View v) {
                // The tag holds the product's list index; a view without a tag does nothing.
                final Integer productIndex = (Integer) v.getTag();
                if (productIndex != null) {
                    if (dataManager.isConnected()) {
                        if (productList != null && productList.size() > 0) {
                            final ProductModel productModel = HomeFragment.productList.get(productIndex);
                            CrashReporter.logToCrashlytics("HomPg-product_action_LinearLayout-AddToCartClickListener-id-" + productModel.getProduct_id());
                            String optionSummary = "";
                            if (productModel.getVariantList() != null
                                    && productModel.getVariantList().size() > 0) {
                                final Variant variant = productModel.getVariantList().get(0);

                                ArrayList<ProductOptions> productOptions = productModel
                                        .getOptionList();
                                ArrayList<ProductOptions> variantOptions = variant
                                        .getOptionList();
                                if (variantOptions != null && productOptions != null && variantOptions.size() > 0 && productOptions.size() > 0) {
                                    // Pairs product option i with variant option i by position, so
                                    // a variant with Size M and Color Red gives "\nSize : M\nColor
                                    // : Red". The product must list at least as many options as
                                    // the variant.
                                    for (int iterator1 = 0; iterator1 < variantOptions
                                            .size(); iterator1++) {
                                        ProductOptions options1 = productOptions
                                                .get(iterator1);
                                        ProductOptions options2 = variantOptions
                                                .get(iterator1);
                                        optionSummary = optionSummary
                                                + "\n" + options1.getName()
                                                + " : " + options2.getName();

                                    }
                                }
                            }
                            // The stepper's plus forces the direct-add path by replacing the
                            // summary with the default title string.
                            if (!useOptionSummary)
                                optionSummary = getResources().getString(R.string.default_title_value);
                            if (optionSummary
                                    .contains(getResources()
                                            .getString(R.string.default_title_value))) {
                                progressDialog.setMessage(getResources()
                                        .getString(R.string.please_wait));
                                progressDialog.show();
                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                cartItem.setProduct(productModel);
                                // Direct adds always use quantity 1 and variant index 0.
                                cartItem.setQuantity(1);
                                cartItem.setVariantIndex(0);
                                cartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                Bundle requestBundle = new Bundle();
                                requestBundle.putString("TAG", getString(R.string.add));
                                requestBundle
                                        .putString(
                                                getString(R.string.tag_analytics_feature_name),
                                                getString(R.string.tag_analytics_home));
                                requestBundle.putParcelable(
                                        getString(R.string.cart_item), cartItem);
                                // Adapter position of the row, used for the redraw in
                                // handleCartResponse.
                                requestBundle.putInt("product_position", productIndex + 1);
                                sendRequest(9, requestBundle);
                            } else {
                                if (!productModel.isAllDetailsAvailable()) {
                                    // loadingDialog covers the fetch; both fetch callbacks dismiss
                                    // it.
                                    loadingDialog.show();
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = null;
                                    featureHelper.fetchProduct(activity, productModel, configModel, getString(R.string.tag_analytics_home), new TaskCallback() {
                                        @Override
                                        public void onTaskCompleted(Object task) {

                                            if (loadingDialog != null || loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }

                                            // The fetched product, marked complete, replaces the
                                            // grid entry at the same index only when it has
                                            // options; without options nothing further happens.
                                            if (task != null && task instanceof ProductModel) {
                                                ProductModel product = (ProductModel) task;
                                                product.setIsAllDetailsAvailable(true);
                                                if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                                    productList.remove(productModel);
                                                    productList.add(productIndex, product);
                                                } else {
                                                    return;
                                                }

                                                if (loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                final ArrayList<ProductOptions> options = product.getOptionList();
                                                if (options != null && options.size() > 0)
                                                    new VariantsChooserDialog(activity, getString(R.string.tag_analytics_home), showOutOfStock, product, productIndex, productIndex + 1, new TaskCallback() {
                                                        @Override
                                                        public void onTaskCompleted(Object task) {
                                                            if (task != null && task instanceof ShoppingCartItem) {
                                                                ShoppingCartItem item2 = (ShoppingCartItem) task;
                                                                Bundle requestBundle = new Bundle();
                                                                requestBundle.putString("TAG", getString(R.string.add));
                                                                requestBundle
                                                                        .putString(
                                                                                getString(R.string.tag_analytics_feature_name),
                                                                                getString(R.string.tag_analytics_home));
                                                                requestBundle.putParcelable(
                                                                        getString(R.string.cart_item), item2);
                                                                requestBundle.putInt("product_position", productIndex + 1);
                                                                sendRequest(9, requestBundle);
                                                            }
                                                        }

                                                        @Override
                                                        public void onTaskFailed(Object errorMsg) {

                                                        }
                                                    }).show();
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object errorMsg) {

                                            if (loadingDialog != null || loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                                } else {
                                    productModel.setIsAllDetailsAvailable(true);
                                }
                                // Opens the chooser with the product as it stands in the list once
                                // its details are marked complete.
                                if (productModel != null && productModel.isAllDetailsAvailable()) {

                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    final ArrayList<ProductOptions> options = productModel.getOptionList();
                                    if (options != null && options.size() > 0)
                                        new VariantsChooserDialog(activity, getString(R.string.tag_analytics_home), showOutOfStock, productModel, productIndex, productIndex + 1, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object task) {
                                                if (task != null && task instanceof ShoppingCartItem) {
                                                    ShoppingCartItem item = (ShoppingCartItem) task;
                                                    Bundle requestBundle = new Bundle();
                                                    requestBundle.putString("TAG", getString(R.string.add));
                                                    requestBundle
                                                            .putString(
                                                                    getString(R.string.tag_analytics_feature_name),
                                                                    getString(R.string.tag_analytics_home));
                                                    requestBundle.putParcelable(
                                                            getString(R.string.cart_item), item);
                                                    requestBundle.putInt("product_position", productIndex + 1);
                                                    sendRequest(9, requestBundle);
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object errorMsg) {

                                            }
                                        }).show();
                                }
                            }
                        }
                    } else {
                        showCustomToast(getResources()
                                .getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        /**
         * Shares the product at the tagged list index through StoreHelper; any exception, such as
         * an index past the list, becomes a crash report.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    int index = (Integer) v.getTag();
                    final ProductModel productModel = HomeFragment.productList.get(index);
                    CrashReporter.logToCrashlytics("HomPg-product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    StoreHelper.instance.shareProduct(activity, productModel, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new CrashReportTask(activity, e, ClientCredentials.appId,
                            ClientCredentials.apiKey, this.getClass()
                            .getSimpleName()).execute();
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }


    /**
     * Pager adapter over smartBanners, where each page is a full-width image that opens the
     * banner's target when tapped. Its count follows the live list, which is why showBannerViews
     * sets the adapter again after the list changes.
     */
    public class BannerPagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;
        private Picasso picasso;

        public BannerPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            picasso = ImageLoader.getPicasso(context);
        }

        @Override
        public int getCount() {
            return smartBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key, because instantiateItem returns the view it adds.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.home_pager_item, container,
                    false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.pager_item_imageView);
            final DotProgressBar progressBar = (DotProgressBar) itemView.findViewById(R.id.pager_item_progressBar);
            // Images load at screen width and item height, with one retry through
            // ResizeTransformation while attached and the no-image drawable after that. An empty
            // source shows the drawable at once, while null image info leaves the page blank with
            // its progress bar.
            final ImageInfo imageInfo = smartBanners.get(position).getImageInfo();
            if (imageInfo != null) {
                if (isAdded()) {
                    final String imageUrl = imageInfo.getSrc();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        int screenWidth = getResources().getDisplayMetrics().widthPixels;

                        final int finalScreenWidth = screenWidth;
                        final ImageView finalImageView = imageView;
                        picasso.load(imageUrl).resize(screenWidth, (int) getResources().getDimension(R.dimen.home_page_item_height)).centerCrop().into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                if (isAdded())
                                    picasso.load(imageUrl).transform(new ResizeTransformation(context, finalScreenWidth, (int) getResources().getDimension(R.dimen.home_page_item_height))).into(finalImageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            progressBar.setVisibility(View.GONE);
                                            finalImageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                        }
                                    });
                            }
                        });
                    } else {
                        imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                    }
                }
            }
            // The page index is kept as the image tag and read back on tap to find the banner.
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    if (index != -1) {
                        if (smartBanners != null) {

                            // Dispatches by banner type like the collection rows do, but without
                            // the slide transition.
                            final BannerModel bannerModel = smartBanners.get(index);
                            CrashReporter.logToCrashlytics("HomPg-ViewPagerAdapter-imageView-setOnClickListener-id-" + bannerModel.getBanner_id());
                            String typeOfBanner = bannerModel.getType_of_banner();

                            if (bannerModel.getType_of_banner()
                                    .equalsIgnoreCase(getString(R.string.category))) {
                                Intent productIntent = new Intent(v.getContext(), ProductActivity.class);
                                productIntent.putExtra("ID", bannerModel.getBanner_id());
                                productIntent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                                productIntent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                                startActivity(productIntent);
                            } else if (bannerModel.getType_of_banner()
                                    .equalsIgnoreCase(getString(R.string.sub_categories))) {
                                Intent productIntent = new Intent(v.getContext(), ProductActivity.class);
                                productIntent.putExtra("ID", bannerModel.getBanner_id());
                                productIntent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                                productIntent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                                startActivity(productIntent);
                            } else if (bannerModel.getType_of_banner()
                                    .equalsIgnoreCase(getString(R.string.product))) {
                                try {
                                    Intent intent = new Intent(activity,
                                            ProductDetailsActivity.class);
                                    ProductModel productModel = featureHelper
                                            .bannerToProduct(bannerModel);
                                    intent.putExtra("TAG", productModel);
                                    intent.putExtra("ID", 0);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    new CrashReportTask(activity, e,
                                            ClientCredentials.appId,
                                            ClientCredentials.apiKey, this
                                            .getClass().getSimpleName())
                                            .execute();
                                }

                            } else if (bannerModel.getType_of_banner()
                                    .equalsIgnoreCase(getString(R.string.webview))) {
                                try {
                                    if (!TextUtils.isEmpty(bannerModel
                                            .getBanner_url())
                                            && !bannerModel.getBanner_url()
                                            .equalsIgnoreCase("null")) {
                                        JSONObject feature_details = new JSONObject();
                                        if (!TextUtils.isEmpty(bannerModel
                                                .getBanner_name()))
                                            feature_details.put("feature_name",
                                                    bannerModel.getBanner_name());
                                        else
                                            feature_details.put("feature_name",
                                                    " ");
                                        // Web-view banners pass container id "4", the banner name
                                        // (a single space when empty), app details and the URL
                                        // inside elements_json.
                                        feature_details.put("container_id", "4");
                                        feature_details.put(
                                                "app_details",
                                                featureHelper
                                                        .buildAppDetails(activity));
                                        JSONObject elements_json = new JSONObject();
                                        elements_json.put("webview_url",
                                                bannerModel.getBanner_url());
                                        feature_details.put("elements_json",
                                                elements_json);
                                        Intent intent = new Intent(activity,
                                                MainActivityContainer.class);
                                        intent.putExtra("feature_details",
                                                feature_details.toString());
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    new CrashReportTask(getActivity(), e,
                                            ClientCredentials.appId,
                                            ClientCredentials.apiKey, this
                                            .getClass().getSimpleName())
                                            .execute();
                                }

                            } else if (bannerModel.getType_of_banner()
                                    .equalsIgnoreCase(getString(R.string.all_products))) {
                                Intent productIntent = new Intent(v.getContext(), ProductActivity.class);
                                productIntent.putExtra("ID", bannerModel.getBanner_id());
                                productIntent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                                productIntent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                                startActivity(productIntent);
                            }

                        }
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed when the pager discards them, matching the addView in
            // instantiateItem.
            container.removeView((View) object);
        }
    }


    // Response codes are the request codes passed to sendRequest
    private class MessageHandler extends Handler {
        /**
         * Created without a Looper, so it runs on the looper of the thread that constructs the
         * fragment; replies from sendMessageTo arrive with what set to the request code.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Top banner reply.
                case 2: {
                    handleSmartCollectionResponse(msg);
                    break;
                }
                // Collection image reply; this is also the reply that clears requestInFlight.
                case 3: {
                    handleCustomCollectionResponse(msg);
                    break;
                }
                // Cart add, update and delete replies.
                case 9: {
                    handleCartResponse(msg);
                    break;
                }
                case 10: {
                    handleWishlistResponse(msg);
                    break;
                }
                // Product page reply.
                case 18: {
                    handleProductListResponse(msg);
                    break;
                }
                // Popular-products title config reply.
                case 29: {
                    handleConfigResponse(msg);
                    break;
                }
                // Any other code gets Handler's default handling.
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    /**
     * Serialises product and banner lists into the JSON that is stored in preferences and compared
     * with fresh replies.
     */
    private Gson gson = new Gson();
    /**
     * Reply address sent with every request; its handler dispatches each reply by code.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Shows at most one sticker over a product image, driven by the JSON array in the
     * product_image_sticker preference. Entries are tried in order. A matching entry shows the
     * sticker layout, loads an image sticker from its url, aligns it by position, sizes it by
     * image_layout and returns. A non-matching entry hides the layout before the next one is
     * tried, and any error leaves the sticker as it is.
     */
    public void applyProductStickers(LinearLayout stickerLayout, ImageView stickerImage, TextView stickerTitle, Variant variant, ProductModel productmodel, ImageView imageView, final DotProgressBar dotProgressBar) {
        try {
            String config = prefs.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(config)) {
                JSONArray jsonArray = new JSONArray(config);
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                    boolean show = false;
                    if (jsonObject.has("show"))
                        show = jsonObject.getBoolean("show");
                    else
                        continue;
                    if (show) {
                        JSONArray conditions;
                        if (!jsonObject.isNull("conditions"))
                            conditions = jsonObject.getJSONArray("conditions");
                        else
                            continue;
                        // An entry is used only with a non-empty conditions array and a variant;
                        // AppHelper.matchesConditions receives the variant as object1 and the
                        // product as object2. Otherwise the entry is skipped and the layout keeps
                        // its previous visibility.
                        if (conditions.length() > 0 && variant != null) {
                            AppHelper appHelper = new AppHelper();
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = variant;
                            configModel.object2 = productmodel;
                            boolean conditionsReceived = appHelper.matchesConditions(conditions, configModel);
                            if (conditionsReceived) {
                                stickerLayout.setVisibility(View.VISIBLE);
                                stickerTitle.setVisibility(View.GONE);
                                stickerLayout.bringToFront();
                                String sticker_type = "";
                                if (jsonObject.has("type")) {
                                    sticker_type = jsonObject.getString("type");
                                    if (!TextUtils.isEmpty(sticker_type) && sticker_type.equalsIgnoreCase("image")) {
                                        // The sticker image stays as it is until the load
                                        // succeeds, with a progress bar showing meanwhile.
                                        String url = jsonObject.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            dotProgressBar.setVisibility(View.VISIBLE);
                                            ImageLoader.getPicasso(activity).load(url).into(stickerImage, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    stickerImage.setVisibility(View.VISIBLE);
                                                    dotProgressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    dotProgressBar.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                }

                                if (jsonObject.has("position")) {
                                    String position = jsonObject.getString("position");
                                    StoreHelper.instance.alignStickerToProduct(stickerLayout, position, imageView);
                                }

                                // Stops after the first matching sticker unless its image layout fails
                                try {
                                    if (!jsonObject.has("image_layout")) {
                                        return;
                                    }
                                    JSONObject imageLayoutJSon = jsonObject.getJSONObject("image_layout");
                                    // Both multipliers scale the product image's layout width.
                                    // With a width of 240, width_multiplier 0.25 gives 60 px and
                                    // height_multiplier 0.2 gives 48 px.
                                    double multiplier_width_height = imageView.getLayoutParams().width;
                                    if (imageLayoutJSon.has("width_multiplier"))
                                        stickerImage.getLayoutParams().width = (int) (multiplier_width_height * imageLayoutJSon.getDouble("width_multiplier"));
                                    if (imageLayoutJSon.has("height_multiplier"))
                                        stickerImage.getLayoutParams().height = (int) (multiplier_width_height * imageLayoutJSon.getDouble("height_multiplier"));
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                stickerLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        continue;
                    }

                }
            }
        } catch (Exception e) {

        }

    }
}
