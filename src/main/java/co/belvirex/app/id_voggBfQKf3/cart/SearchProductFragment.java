package co.belvirex.app.id_voggBfQKf3.cart;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.FilterActivity3;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import co.belvirex.app.id_voggBfQKf3.features.network.NetworkChangeListener;
import co.belvirex.app.id_voggBfQKf3.features.network.NetworkMonitor;
import co.belvirex.app.id_voggBfQKf3.vision.barcode.BarcodeCaptureActivity;

import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.algolia.AlgoliaSearchManager;
import ecommerce.plobalapps.shopify.checkout.ConfigProductList;
import ecommerce.privaza.shopify.cart3.search.SearchConfigLoader;
import ecommerce.plobalapps.shopify.modules.liquid.ShopifyListingFetcher;
import ecommerce.privaza.shopify.network2.GetRequestClient;
import ecommerce.privaza.shopify.search.BoostCommerceSearch;
import ecommerce.privaza.shopify.search.ProductSearch;
import ecommerce.privaza.shopify.search.ProductSearch2;
import ecommerce.privaza.shopify.search.SearchConfigFetcher;
import ecommerce.privaza.shopify.search.SearchSuggestions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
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
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;

/**
 * As a NetworkChangeListener the fragment retries the custom filter fetch once the connection
 * returns, through onNetworkChanged after NetworkMonitor starts watching in onCreateView. The
 * AppActionListener callbacks near the end are left empty.
 */
public class SearchProductFragment extends BaseUpdateFragment implements NetworkChangeListener, AppActionListener {


    // to know whether product videos are enabled or not
    private boolean showVideo;
    /**
     * Preferences file named after the package. The screen reads currency, barcode scanner, camera
     * permission, search layout, sticker, product action and subscription settings from it.
     */
    protected SharedPreferences prefs3;
    /**
     * searchProgress shows while the first page of a query is loading. footerProgress sits in the
     * list footer and shows while the scroll listener is asking for a further page.
     */
    private DotProgressBar searchProgress,footerProgress;
    private FrameLayout categoryContainer;
    /**
     * filterEnabled comes from the search settings in fetchConfig and lets the sort/filter icon
     * appear next to results. showOutOfStock is read once from Utility and passed to the requests
     * that accept it and to the variant chooser.
     */
    private  boolean filterEnabled,showOutOfStock=true;
    /**
     * A non-null searchIntegration picks the request path in searchWithIntegration by its type,
     * and null sends the query to the Shopify Storefront. filterIntegration is taken from the
     * config only while filtering is enabled, and is handed to the filter screen.
     */
    private IntegrationsModel searchIntegration,filterIntegration;
    private PAEventLogger eventLogger3;
    private PAGridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Limits the offline toast raised while scrolling at the end of the list to one. It is cleared
     * as soon as the last visible row falls back below the product count, so the next visit to the
     * end can show it again.
     */
    boolean errorShown = false;
    private  ImageView sortIcon;
    /**
     * Filter facets. handleSearchResults replaces them from a response's object5 while no filter
     * is applied, and onActivityResult replaces them with the selection returned by the filter
     * screen.
     */
    private  ArrayList<FilterModel> filters;
    /**
     * Collects the request subscriptions added in onSubscribe and is passed to the metafield
     * fetches; clearRequests disposes its contents so an answer to an earlier query or page is not
     * delivered. The Storefront and liquid observers, the config fetch and the facet fetch are not
     * added, so clearing does not stop them.
     */
    private CompositeDisposable disposables;
    private boolean allowBinding = true;
    private boolean fromKeyword = false;
    /**
     * Optional image configuration from the client info. When present, a positive half_width_px
     * replaces the default grid width, and its image view type chooses the item layout and image
     * size in onCreateViewHolder.
     */
    private ImageConfigModel imageConfig;

    private RelativeLayout headerLayout;
    private EditText searchEditText;
    private TextView searchTitleView;

    /**
     * The same AppHelper singleton that productViewHelper gets. This reference is used for promo
     * and shop-the-look binding, product config parsing and the variant price fetch.
     */
    public AppHelper productRenderer;
    private int selectedIndex = -1,halfWidthPx;
    /**
     * Non-cancellable wait dialog shown while a cart add, update or delete is sent to the
     * activity; handleCartResponse dismisses it when the reply arrives.
     */
    ProgressDialog progressDialog = null;

    /**
     * AppSession instance that answers wishlist membership, cart quantities and cart item lookups,
     * and reports whether the cart has finished loading.
     */
    private AppSession wishlistManager;

    /**
     * Results list. Its layout manager, header rows and scroll paging depend on searchLayoutId.
     */
    private RecyclerView productList;
    /**
     * Adapters for the keyword and category lists nested in the two header rows; a new one is
     * built each time suggestions arrive.
     */
    private SuggestionAdapter keywordAdapter, categoryAdapter;

    /**
     * Products of the current query, appended page by page in handleSearchResults and emptied by
     * clearProducts whenever the text or filters change. Click listeners find a product here by
     * the index stored in the clicked view's tag.
     */
    private ArrayList<ProductModel> products;
    private ProductListAdapter productAdapter;

    /**
     * Main-thread handler used to debounce typing: the text watcher removes and re-posts
     * searchRunnable on it.
     */
    private Handler handler = null;
    private ImageView backArrow,searchIcon,closeIcon;
    /**
     * Reviews settings from the config's object4. When set, bound items get ratings applied, and
     * the metafield identifiers requested with products are derived from it.
     */
    private JSONObject reviews;
    // metafield identifiers needed to fetch product metafields from Shopify
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafields;
 private View footerView,categoryHeaderView,keywordHeaderView,productHeaderView;
    String logTag = "SrhPg-";
    /**
     * Suggestions from the latest first-page response, shown in the keyword and category header
     * lists.
     */
    private ArrayList<String> keywordList;
    private TextView endText,keywordTitleView,categoryTitleView,productTitleView;
    private ArrayList<CategoryModel> categoryList;
    /**
     * Posted 600 ms after the last keystroke; created in onCreateView.
     */
    private Runnable searchRunnable = null;
    /**
     * Shown while a query is running or has found nothing; hidden when the categories are on
     * screen, and in the list layout once results arrive.
     */
    private RelativeLayout noRecentSearchLayout;
    private RecyclerView keywordRecycler, categoryRecycler;
    /**
     * Set from a response's products_end flag. While true the scroll listener stops asking for
     * pages and the footer can show the end text.
     */
    private boolean productsEnd = false;
    private RelativeLayout searchLayout;
    /**
     * True from the moment a page request starts until its response or error has been handled. The
     * scroll listener starts nothing while it is set, so one page is fetched at a time.
     */
    private boolean loadingMore = false;
    /**
     * Paging cursor from the last accepted response, sent as requestFrom with the next request.
     * Empty means a first page, and only first pages fetch keyword and category suggestions.
     */
    private String requestTag = "";
    // number of header rows shown above the first product
    private int headerCount = 3;
    private boolean showCurrency;

    /**
     * Becomes true once custom filter facets have been fetched, so later network changes do not
     * fetch them again.
     */
    private boolean filtersLoaded = false;
    private View rootView = null;
    /**
     * Grid price display switches from the product listing config; each stays true unless the
     * config sets show to false.
     */
    private boolean showPrice = true,showOriginalPrice = true,showPercentage= true;

    /**
     * layoutId "2" picks the alternative grid item with four corner slots for action icons and the
     * discount label. A contentAlignment other than "center" left-aligns title, price and labels
     * in that item.
     */
    private String layoutId = "1", contentAlignment = "center";

    /**
     * Wait dialog built once through StoreHelper and dismissed when the full product fetched for a
     * quick add arrives or fails.
     */
    private AlertDialog loadingDialog ;

    /**
     * Search layout setting. "search_v1.1" in any case gives a single-column list with keyword,
     * category and product header rows; anything else, empty included, gives the two-column grid
     * without headers.
     */
    private String searchLayoutId="";

    /**
     * Set from the is_deeplink argument. While true, dragging the list does not hide the keyboard,
     * and fetchConfig may search deepLinkKey at once.
     */
    private boolean isDeepLink = false;
    /**
     * Search text passed with a deep link. It is cleared on every text change, so a later config
     * reload does not search it again.
     */
    private String deepLinkKey = "";
    /**
     * Kept so onDestroy can reset the shared manager after a search of that type has used it.
     */
    private AlgoliaSearchManager algoliaRequest = null;
    /**
     * These two hold shared search instances, fetched again on each search of their type.
     */
    private ProductSearch2 searchSpringRequest = null;
    private BoostCommerceSearch boostRequest = null;
    /**
     * Reply address sent with each message to the host activity; SearchResultHandler receives what
     * comes back on it.
     */
    private Messenger messenger;
    /**
     * Sort options delivered by the activity; handleSortResponse records which one matches
     * sortOrder.
     */
    private ArrayList<SortItems> sortItems=null;
    private int sortSelectedIndex=-1;
    /**
     * Sort chosen in the filter screen; empty means none. It is sent back to the filter screen and
     * passed with the query on the sort-aware request path.
     */
    private String sortOrder="";
    /**
     * showDefaultVariantOnly comes from the search settings and goes to the Storefront and
     * metafield fetches. filtersApplied is true while the filter screen's selection has a chosen
     * value, which protects that selection from being cleared or overwritten by response facets.
     * loadingProducts is true while a metafield fetch runs.
     */
    private boolean showDefaultVariantOnly, filtersApplied, loadingProducts,loadingBoostProducts;
    private AppHelper productViewHelper;
    /**
     * Set to "shopify" once a Storefront search has run.
     */
    private String sourceType="";

    /**
     * Builds the whole screen in one pass: reads arguments and preferences, wires the search box,
     * header icons and results list, then registers the refresh receiver, starts fetchConfig and
     * begins network monitoring. The three header views are inflated here once and reused by the
     * adapter as its fixed header rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the same view is kept in rootView and returned at the end.
        rootView  = inflater.inflate(R.layout.fragment_search_new_product, null);
            CrashReporter.logToCrashlytics(logTag + "onCreate");
            categoryContainer = rootView.findViewById(R.id.load_category_fragment);
            productRenderer = AppHelper.getInstance();
            // Arguments are read here for the deep-link flag and key, and again further down for
            // the main container flag.
            Bundle bData = getArguments();
            productViewHelper = AppHelper.getInstance();
            if (bData.containsKey("is_deeplink")) {
                isDeepLink = bData.getBoolean("is_deeplink");
            }
            if (isDeepLink) {
                if (bData.containsKey("search_key")) {
                    deepLinkKey = bData.getString("search_key");
                }
            }
            // Currency display is read once per view creation, so a setting changed later takes
            // effect only after the view is built again.
            prefs3 = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            showCurrency = prefs3.getBoolean(getString(R.string.tag_shopify_currency), false);
            products = new ArrayList<>();
            keywordList = new ArrayList<>();
            categoryList = new ArrayList<>();
            // Grid image width defaults to 240 px and is replaced by a positive half_width_px from
            // the image configuration; 0 or a negative value keeps 240.
            halfWidthPx = 240;
            disposables = new CompositeDisposable();
            if (AppConfig.clientInfo.getImageConfigModel() != null) {
                imageConfig = AppConfig.clientInfo.getImageConfigModel();
                if (imageConfig.getHalf_width_px() > 0) {
                    halfWidthPx = imageConfig.getHalf_width_px();
                }
            }
            eventLogger3 = PAEventLogger.getInstance(activity.getApplicationContext());
            // Whether search results should include out-of-stock products, judged by Utility from
            // the search-screen setting.
            showOutOfStock = Utility.getInstance(activity.getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_search));

            // Built only when missing, so a re-created view reuses the dialog of the same fragment
            // instance.
            if (loadingDialog == null) {
                loadingDialog = StoreHelper.instance.createProgressDialog(activity, getString(R.string.please_wait), getLayoutInflater());
            }
            searchTitleView = rootView.findViewById(R.id.search_top_title_TextView);
            // The layout key joins the integrations string, the search string and "layout_id". An
            // absent key gives an empty id and so the grid.
            searchLayoutId = prefs3.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");
            sortItems = new ArrayList<>();
            wishlistManager = AppSession.getInstance(activity);
            productViewHelper = AppHelper.getInstance();
            // The Handler is created here on the main thread, so the activity's replies are
            // handled on the main thread.
            messenger = new Messenger(new SearchResultHandler());
            productViewHelper = AppHelper.getInstance();
            backArrow = rootView.findViewById(R.id.search_product_backarrow_imageview);
            backArrow.setColorFilter(sessionManager.getHeaderIconColor());
            backArrow.setVisibility(View.GONE);
            // Header rows are inflated once and reused: the adapter wraps these same views in its
            // header holders. The keyword and category headers share one layout, each with a title
            // and a nested list.
            keywordHeaderView = inflater.inflate(R.layout.list_item_search, productList, false);
            keywordTitleView = keywordHeaderView.findViewById(R.id.search_top_title);
            keywordRecycler = keywordHeaderView.findViewById(R.id.search_listview);
            categoryHeaderView = inflater.inflate(R.layout.list_item_search, productList, false);
            categoryTitleView = categoryHeaderView.findViewById(R.id.search_top_title);
            categoryRecycler = categoryHeaderView.findViewById(R.id.search_listview);
            noRecentSearchLayout = rootView.findViewById(R.id.search_product_no_recent_search_relativelayout);
            productHeaderView = inflater.inflate(R.layout.list_item_title_product, productList, false);
            productTitleView = productHeaderView.findViewById(R.id.search_top_title);
            // runs the search once typing has paused
            searchRunnable = new Runnable() {
                @Override
                public void run() {
                    // A fresh query starts with filtersApplied false, which makes the filter-aware
                    // integrations clear earlier selections and lets response facets replace
                    // filters. Pending requests are dropped before the new one so an older reply
                    // cannot land.
                    filtersApplied = false;
                    updateSortIcon();
                    clearRequests();
                    performSearch();
                }
            };
            // The permission link appears only when barcode scanning is on and the last camera
            // request was refused; the stored flag defaults to granted. Request code 2 ties the
            // answer back to onRequestPermissionsResult.
            if (prefs3.getBoolean(getString(R.string.barcode_scanner), false)) {
                if (!prefs3.getBoolean(getString(R.string.has_camera_permission), true)) {
                    RelativeLayout sarchPermissionLayout = rootView.findViewById(R.id.search_enable_permission_relativeLayout);
                    sarchPermissionLayout.setVisibility(View.VISIBLE);
                    TextView btnPermission = rootView.findViewById(R.id.search_enable_permission_clickhere_TextView);
                    btnPermission.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] permissionString = {Manifest.permission.CAMERA};
                            requestPermissions(permissionString, 2);
                        }
                    });
                }
            }
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back finishes the host activity with a slide transition.
                    activity.finish();
                    activity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                }
            });
            searchIcon = rootView.findViewById(R.id.search_product_searchicon_imageview);
            searchIcon.setColorFilter(getResources().getColor(R.color.black));
            closeIcon = rootView.findViewById(R.id.search_product_closeicon_imageview);
            closeIcon.setColorFilter(getResources().getColor(R.color.black));
            headerLayout = rootView.findViewById(R.id.search_product_header);
            sortIcon = rootView.findViewById(R.id.textView_sort);
            searchLayout = rootView.findViewById(R.id.search_layoutView);

            headerLayout.setBackgroundColor(sessionManager.getHeaderBgColor());
            // Opens the filter screen with the current facets, the filter integration, the query
            // and the sort; request code 101 brings its choice back to onActivityResult.
            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null list becomes empty before being passed, so the filter screen always
                    // receives a list.
                    if (filters == null) {
                        filters = new ArrayList<>();
                    }
                    try {
                        prefs3.getString("filter_version", "");
                        Intent intent = new Intent(activity, FilterActivity3.class);
                        intent.putExtra(getString(R.string.list), filters);
                        if (filterIntegration != null) {
                            intent.putExtra(getString(R.string.integrations), filterIntegration);
                        }
                        // The query goes under both the keywords and search extras.
                        intent.putExtra(getString(R.string.keywords), searchEditText.getText().toString());
                        intent.putExtra(getString(R.string.search), searchEditText.getText().toString());
                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_search));
                        // The sort extra is left out when no sort is chosen; on return,
                        // onActivityResult treats a missing sort as clearing it.
                        if (!TextUtils.isEmpty(sortOrder)) {
                            intent.putExtra("sort_order", sortOrder);
                        }
                        startActivityForResult(intent, 101);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Pending requests are disposed first so nothing lands after the reset. Setting the
            // text to empty then runs the text watcher's empty branch, which shows the category
            // container and, with filtering on, resets filters and sort.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearRequests();
                    searchEditText.setText("");
                    closeIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    keywordTitleView.setVisibility(View.GONE);
                    categoryTitleView.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.GONE);
                    keywordRecycler.setVisibility(View.GONE);
                    sortIcon.setVisibility(View.GONE);
                }
            });
            // Created once here; the add-to-cart and minus actions show it and handleCartResponse
            // dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            searchEditText = rootView.findViewById(R.id.search_product_search_edittext);
            searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEditText.setCursorVisible(true);
                }
            });
            // Also used by the editor action and the scroll listener to hide the keyboard.
            final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            handler = new Handler();
            // Drives the search: empty text returns to the category view, and any other text
            // clears results and schedules a debounced search.
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Dropping the adapters makes showProductList attach a new product adapter for
                    // the new text; suggestion adapters are rebuilt when suggestions arrive.
                    productAdapter = null;
                    keywordAdapter = null;
                    categoryAdapter = null;
                    categoryContainer.setVisibility(View.INVISIBLE);
                    // The empty branch runs when the box holds no text. An insertion (count > 0)
                    // always leaves text behind, so only deletions can reach it.
                    if (!((count > 0) || charSequence.length() > 0)) {
                        if (searchProgress.getVisibility() == View.VISIBLE) {
                            searchProgress.setVisibility(View.GONE);
                        }
                        closeIcon.setVisibility(View.GONE);
                        // Filter and sort state is reset only when the config enables filtering;
                        // the icon is then recoloured and hidden.
                        if (filterEnabled) {
                            if (filters != null) {
                                filters.clear();
                            }
                            filtersApplied = false;
                            sortOrder = "";
                            updateSortIcon();
                            sortIcon.setVisibility(View.GONE);
                        }
                        searchIcon.setVisibility(View.VISIBLE);
                        noRecentSearchLayout.setVisibility(View.GONE);
                        searchTitleView.setText(getResources().getString(R.string.select_from_category));
                        // Clearing deepLinkKey makes a later fetchConfig, such as one from the
                        // refresh broadcast, load the category layout instead of searching the old
                        // key.
                        deepLinkKey = "";
                        productList.setVisibility(View.GONE);
                        categoryContainer.setVisibility(View.VISIBLE);
                        // The list layout gets its three header rows back for the next query.
                        if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                            headerCount = 3;
                        }
                    }
                    else {
                        // clearProducts also empties requestTag, so the coming request asks for
                        // the first page.
                        clearProducts();
                        closeIcon.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.VISIBLE);
                        sortIcon.setVisibility(View.GONE);
                        noRecentSearchLayout.setVisibility(View.VISIBLE);
                        searchTitleView.setText(getString(R.string.search_product_searching_product_message)+" \""+searchEditText.getText().toString().trim()+"\"");

                        // Debounce: each keystroke cancels the pending search and posts it again
                        // 600 ms later. Typing three characters 200 ms apart therefore runs one
                        // search, 600 ms after the third character.
                        handler.removeCallbacks(searchRunnable);

                        searchProgress.setVisibility(View.VISIBLE);
                        // Reset here together with deepLinkKey, so neither a cursor nor a
                        // deep-link key survives an edit.
                        requestTag = "";
                        deepLinkKey = "";
                        // Attaches the fresh adapter now; the list itself stays hidden until
                        // results arrive and handleSearchResults shows it.
                        showProductList();
                        handler.postDelayed(searchRunnable, 600);
                        productList.setVisibility(View.GONE);
                        categoryContainer.setVisibility(View.INVISIBLE);
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {   }
            });
            // The search key starts no request, since the debounced search is already queued. It
            // shows existing results, or the categories for empty text, and hides the keyboard.
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (searchEditText.getText().length() != 0) {
                            if (products != null && products.size() > 0) {
                                showProductList();
                            }
                        }else{
                            categoryContainer.setVisibility(View.VISIBLE);
                        }
                        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Returning true consumes the search action; other actions fall through to
                        // the default handling.
                        handled = true;
                    }
                    return handled;
                }
            });
            // Footer row holding the paging spinner and the end or error text; one view serves the
            // adapter's footer holder.
            footerView = inflater.inflate(R.layout.home_page_footer, productList, false);
            footerProgress = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
            endText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

            productList = rootView.findViewById(R.id.search_product_productlist_listview);
            // The list layout uses a plain vertical manager and keeps its header rows; any other
            // layout id gets a two-column grid.
            if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                linearLayoutManager = new LinearLayoutManager(activity);
                productList.setLayoutManager(linearLayoutManager);
            }else {
                // No header rows in the grid, so adapter positions equal product indexes.
                headerCount = 0;
                gridLayoutManager = new PAGridLayoutManager(activity, 2);
                // The footer spans both columns and every product takes one. With 5 products the
                // footer sits at position 5 and fills a row of its own.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (productAdapter != null && productAdapter.isFooter(position)) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
                productList.setLayoutManager(gridLayoutManager);
                //Check if grid configuration is available - set layout id and content alignment
                if (AppConfig.productListingConfig != null) {
                    // Each setting is parsed separately, and a parse failure keeps that setting's
                    // default, so one malformed value does not affect the others.
                    if (AppConfig.productListingConfig.gridConfigJsonObject != null && !AppConfig.productListingConfig.gridConfigJsonObject.isNull("layout_id")) {
                        try {
                            layoutId = AppConfig.productListingConfig.gridConfigJsonObject.getString("layout_id");
                        } catch (Exception ignored) {
                        }
                    }
                    if (AppConfig.productListingConfig.gridConfigJsonObject != null && !AppConfig.productListingConfig.gridConfigJsonObject.isNull("content_alignment")) {
                        try {
                            contentAlignment = AppConfig.productListingConfig.gridConfigJsonObject.getString("content_alignment");
                        } catch (Exception ignored) {
                        }
                    }
                    if (AppConfig.productListingConfig.percentageConfigJsonObject != null && !AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")) {
                        try {
                            showPercentage = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                        } catch (Exception ignored) {
                        }
                    }
                    if (AppConfig.productListingConfig.originalPriceConfigJsonObject != null && !AppConfig.productListingConfig.originalPriceConfigJsonObject.isNull("show")) {
                        try {
                            showOriginalPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                        } catch (Exception ignored) {
                        }
                    }
                    if (AppConfig.productListingConfig.priceConfigJsonObject != null && !AppConfig.productListingConfig.priceConfigJsonObject.isNull("show")) {
                        try {
                            showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // The nested suggestion lists change size with their content, so they are not marked
            // fixed-size.
            keywordRecycler.setHasFixedSize(false);
            keywordRecycler.setLayoutManager(new LinearLayoutManager(activity));
            categoryRecycler.setHasFixedSize(false);
            categoryRecycler.setLayoutManager(new LinearLayoutManager(activity));
            // The results list is marked fixed-size: adapter changes do not resize the
            // RecyclerView itself.
            productList.setHasFixedSize(true);
            // Looked up after the text watcher that uses it is attached; the watcher only runs on
            // later edits, by which time this is set.
            searchProgress = rootView.findViewById(R.id.search_product_progressbar);
            // addOnScrollListener attaches the scroll listener.
            productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Starting a drag hides the keyboard so more results are visible, except on a
                    // deep-link search.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (!isDeepLink) {
                            if (inputMethodManager.isAcceptingText()) {
                                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Paging trigger: the last visible position plus headerCount is compared with
                    // the product count. In the grid with 20 products a request starts once
                    // position 20, the footer, is visible; in the list layout with 3 headers it
                    // starts once position 17 is visible.
                    int lastVisibleItemPosition = 0;
                    if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")){
                        lastVisibleItemPosition = ((LinearLayoutManager) productList.getLayoutManager()).findLastVisibleItemPosition();
                    }else {
                        lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                    }
                    lastVisibleItemPosition = lastVisibleItemPosition+headerCount;
                    if (lastVisibleItemPosition >= products.size()) {

                        try {
                            // A page is requested only while more pages exist and no request is in
                            // flight; performSearch sets loadingMore and the response handling
                            // clears it.
                            if (!productsEnd) {
                                if (!loadingMore) {
                                    if (endText.getVisibility() == View.VISIBLE) {
                                        endText.setVisibility(View.GONE);
                                    }
                                    if (dataManager.isNetworkAvailable()) {
                                        footerProgress.setVisibility(View.VISIBLE);
                                        if (endText.getVisibility() == View.VISIBLE) {
                                            endText.setVisibility(View.GONE);
                                        }
                                        // Pending requests are dropped, then performSearch sends
                                        // requestTag as the cursor for the next page.
                                        clearRequests();
                                        performSearch();
                                    }  else {
                                        // Offline at the end of the list: the footer shows the
                                        // error text, and the toast fires once until the user
                                        // scrolls away from the end.
                                        if (endText.getVisibility() == View.GONE) {
                                            endText.setText(R.string.popular_product_end_error);
                                            endText.setVisibility(View.VISIBLE);
                                        }
                                        if (!errorShown) {
                                            showCustomToast(getString(R.string.check_internet));
                                            footerProgress.setVisibility(View.GONE);
                                            errorShown = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Away from the end, the toast may fire again on the next visit and the
                        // footer spinner is hidden.
                        errorShown = false;
                        footerProgress.setVisibility(View.GONE);
                    }
                }
            });
            // The back arrow shows only when the fragment sits in the main activity container.
            if (bData != null) {
                if (bData.containsKey("is_MainActivityContainer") && bData.getBoolean("is_MainActivityContainer")) {
                    backArrow.setVisibility(View.VISIBLE);
                    backArrow.setColorFilter(sessionManager.getHeaderIconColor());
                }
            }
            // The receiver reloads the search config whenever an "init_update_broadcast" is sent
            // while this view stands; onDestroyView unregisters it.
            LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, new IntentFilter("init_update_broadcast"));
            // The video flag is read and the config fetched only after the views exist, because
            // the config callback writes to the search box and the category container.
            readShowVideo();
            fetchConfig();
            sessionManager.trackScreen(getString(R.string.tag_analytics_search), getActivity());
            Bundle bundle = new Bundle();
            // Code 12 goes to the activity with an empty bundle; messages with code 12 that come
            // back are read by handleSortResponse to fill sortItems.
            sendToActivity(12, bundle);
            // Connection changes are reported to onNetworkChanged.
            NetworkMonitor.instance.startMonitoring(getActivity(),this);
        return rootView;
    }

    /**
     * Fills the category container shown while the search box is empty. The layout id comes from
     * the feature JSON stored under appFeatureId, else from a fallback feature, else stays at its
     * default; it picks one of three category fragments, and a non-empty appFeatureId is also
     * passed to the first two.
     */
    private void loadLayout(String appFeatureId) {
        // Emptying the box runs the text watcher's empty branch before the fragment is added.
        searchEditText.setText("");
        categoryContainer.setVisibility(View.VISIBLE);
        JSONObject jsonObject = null;
        // Default layout id, kept when neither feature JSON supplies layout_id.
        String layoutId = "28";
        try {
            String response = "";
            if (!TextUtils.isEmpty(appFeatureId)) {
                try {
                    response = sessionManager.getFeatureJson(appFeatureId);

                    if (!TextUtils.isEmpty(appFeatureId)) {
                        jsonObject = new JSONObject(response);
                    }
                } catch (Exception ignored) {
                }
            }
            // When no feature JSON was parsed for the given id, the fallback feature's settings
            // are used instead.
            if (jsonObject == null) {
                jsonObject = sessionManager.getFeatureById("25");
            }
            // A null fallback throws here and is caught, which leaves the default id.
            if (!jsonObject.isNull("layout_id")) {
                layoutId = jsonObject.getString("layout_id");
            }
        } catch (Exception ignored) {
        }
        // On the support FragmentManager, beginTransaction starts a transaction. add(...)
        // adds a fragment and commit() commits.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Layout ids are compared with string resources: one id gives CategoryFragment, three
        // others give CategoryFragment2, and anything else gives CategoriesFragment.
        if (layoutId.equals(getString(R.string.layout_id_category_4))) {
            CategoryFragment categoryFragment = new CategoryFragment();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", appFeatureId);
                categoryFragment.setArguments(bundle);
            }
            transaction.add(R.id.load_category_fragment,categoryFragment,"");
        }
        else if (layoutId.equals(getString(R.string.layout_id_category_2)) || layoutId.equals(getString(R.string.layout_id_category_3)) ||
                layoutId.equals(getString(R.string.layout_id_category_5))) {
            CategoryFragment2 categoryFragment2 = new CategoryFragment2();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", appFeatureId);
                categoryFragment2.setArguments(bundle);
            }
            transaction.add(R.id.load_category_fragment,categoryFragment2,"");
        } else {
            transaction.add(R.id.load_category_fragment,new CategoriesFragment(),"");
        }
        // Each call adds another fragment to the container; fragments added by earlier calls are
        // not removed here.
        transaction.commit();
    }


    /**
     * The home button finishes the activity; the item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Redraws bound items on return, since cart quantities and wishlist hearts are read from
     * wishlistManager while binding, then sends the screen analytics event.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        checkForUpdate();
    }

    /**
     * Sends a screen-view analytics event: the body names this page and the screens action, and
     * the macro map carries the platform value. Failures are ignored.
     */
    private void checkForUpdate() {
        try {
            JSONObject jsonObject = new JSONObject();
            String pageName = getString(R.string.tag_analytics_search);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), pageName);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macrosMap = new HashMap<>();
            macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            sessionManager.sendAnalytics(macrosMap, jsonObject);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Forwards a numbered request to the host activity, with messenger as the reply address.
     * Nothing is sent while detached; the host must be a BaseActivity, or the cast throws.
     */
    public void sendToActivity(int what, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessageTo(what, bundle, messenger);
        }
    }

    /**
     * Code 9 replies carry the cart result in their data bundle.
     */
    private void handleResponse(Message response) {
        try {
            Bundle bundle = response.getData();
            handleCartResponse(bundle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reply to code 4. It hides the first-page spinner and, while the cart is still unloaded,
     * reacts only to a failed status: online it shows the spinner again and asks the activity with
     * code 39, offline it shows the unavailable message in the title.
     */
    private void handleNetworkResult(Message response) {
        searchProgress.setVisibility(View.GONE);
        try {
            Bundle bundle = response.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (!wishlistManager.getCartLoaded()) {
                if (status) {

                } else {
                    if (dataManager.isNetworkAvailable()) {
                        searchProgress.setVisibility(View.VISIBLE);
                        sendToActivity(39, null);
                    }else{
                        searchTitleView.setText(getString(R.string.internet_unavailble));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Finishes a cart action sent with code 9. The wait dialog is dismissed and, for a successful
     * add, update or delete, the list is redrawn so steppers show the new cart state; an add reply
     * may carry a message, shown as a toast.
     */
    public void handleCartResponse(Bundle bundle) {
        try {
            if (progressDialog != null || progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            // The TAG values match those that the add-to-cart, quantity dialog and minus actions
            // put in their bundles.
            if (bundle.containsKey("TAG")) {
                String requestType = bundle.getString("TAG");
                if (requestType.equalsIgnoreCase(getString(R.string.add))) {
                    if (status) {
                        productAdapter.notifyDataSetChanged();
                    }
                    if (bundle.containsKey(getString(R.string.add))) {
                        showCustomToast(bundle.getString(getString(R.string.add)));
                    }
                    if (bundle.containsKey("REQUEST_STATUS")) {
                        bundle.getBoolean("REQUEST_STATUS");
                    }
                } else if (requestType.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (status) {
                        productAdapter.notifyDataSetChanged();
                    }
                } else if (requestType.equalsIgnoreCase(getString(R.string.delete))) {
                    if (status) {
                        productAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception ex) {
            (new CrashReportTask(activity, ex, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName())).execute();
        }
    }

    /**
     * Reply to code 10, which the wishlist action sends; a successful status redraws the list so
     * hearts reflect the change.
     */
    private void handleProductUpdate(Message response) {
        try {
            Bundle bundle = response.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                productAdapter.notifyDataSetChanged();
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Routes replies from the activity by message code: 9 cart results, 4 cart-load status, 12
     * sort options and 10 wishlist updates. Other codes go to the default handling.
     */
    private class SearchResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    handleResponse(msg);
                    break;
                case 4:
                    try {
                        handleNetworkResult(msg);
                    } catch (Exception ignored) {
                    }
                    break;
                case 12:
                    handleSortResponse(msg);
                    break;
                case 10:
                    handleProductUpdate(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * The receiver registered with the view in onCreateView goes with it.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    /**
     * The integration manager is a shared instance, so its state is reset here rather than carried
     * into another screen.
     */
    @Override
    public void onDestroy() {
        Logger.debug(logTag, "ON DESTROY VIEW 1");
        if (algoliaRequest != null) {
            Logger.debug(logTag, "ON DESTROY VIEW 2");
            algoliaRequest.reset();
        }
        super.onDestroy();
    }

    /**
     * Reloads the search config when the update broadcast arrives; the result may replace the
     * integration and add a category fragment again.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchConfig();
        }
    };


    /**
     * Starts one request for the current text through searchWithIntegration, with requestTag as
     * the cursor. Offline, it shows a toast and resets the loading state instead. Callers clear
     * pending requests first.
     */
    private void performSearch() {
        try {
            // The list layout restores three header rows before each request, since the suggestion
            // handlers lower headerCount when a response has no products.
            if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                headerCount = 3;
            }

            if (dataManager.isNetworkAvailable()){
                // Empty text sends nothing and leaves loadingMore as it was.
                if (searchEditText.getText().toString().length() != 0) {
                    // The first-page spinner shows only when nothing is listed yet; a further page
                    // relies on the footer spinner.
                    if (products != null && products.size() > 0) {
                        searchProgress.setVisibility(View.GONE);
                    } else {
                        searchProgress.setVisibility(View.VISIBLE);
                    }
                    CrashReporter.logToCrashlytics(logTag+getResources().getString(R.string.keywords)+"-"+searchEditText.getText().toString());
                    // loadingMore is set after the call, but responses are delivered on the main
                    // thread after this method returns, so handleSearchResults cannot clear it
                    // before it is set.
                    searchWithIntegration();
                        loadingMore = true;
                }
            }
            else{
                // Offline: loading flags and footer are reset so scrolling can try again later,
                // the sort icon is hidden, and the title says either to pick a category or to
                // check the connection.
                showCustomToast(getString(R.string.check_internet));
                loadingMore = false;
                footerProgress.setVisibility(View.GONE);
                endText.setVisibility(View.GONE);
                sortIcon.setVisibility(View.GONE);
                if (searchEditText.getText().toString().length() == 0) {
                    searchTitleView.setText(getString(R.string.select_from_category));
                } else {
                    searchTitleView.setText(getString(R.string.check_internet));
                }
                searchProgress.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Loads the search config and applies it in onResult: the integration, filter settings and
     * metafield identifiers are stored, then the screen either runs the deep-link search or loads
     * the category layout. Errors leave the previous settings in place, and this subscription is
     * not added to disposables.
     */
    private void fetchConfig() {
        new GetConfigHandler(activity, activity.getString(R.string.search),new JSONObject()).
                sendRequest().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver() {
            @Override
            public void onNext(Object o) {
                  onResult((ConfigModel) o);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }

            // The model's slots: object1 the search integration, object2 the settings JSON,
            // object3 the filter integration, object4 the JSON that may hold the reviews settings.
            public void onResult(ConfigModel model) {
                try {
                  String id="";
                    // A null integration drops one stored by an earlier load; checkCustomFilter
                    // then finds none and fetches nothing.
                    if(model.object1 !=null){
                        searchIntegration = (IntegrationsModel) model.object1;
                        // A new integration may carry a facet URL, which checkCustomFilter
                        // fetches.
                        checkCustomFilter();
                    }
                    else{
                        if(searchIntegration !=null) {
                            searchIntegration = null;
                            checkCustomFilter();
                        }
                    }
                    // The settings give app_feature_id for the category layout,
                    // show_default_variant_only and the filter flag; absent keys keep the current
                    // values.
                    if(model.object2 !=null && model.object2 instanceof JSONObject){
                        JSONObject jsonObject = (JSONObject) model.object2;
                        if(jsonObject.has("app_feature_id")) {
                            id = jsonObject.getString("app_feature_id");
                        }
                        if(jsonObject.has("show_default_variant_only")) {
                            showDefaultVariantOnly = jsonObject.getBoolean("show_default_variant_only");
                        }
                        if(jsonObject.has(getString(R.string.filter))){
                            filterEnabled = jsonObject.getBoolean(getString(R.string.filter));
                        }
                        // filterEnabled keeps its last value when the filter key is absent; the
                        // filter integration is taken only while filtering is enabled.
                        if(filterEnabled){
                            if(model.object3 !=null && model.object3 instanceof IntegrationsModel){
                                filterIntegration = (IntegrationsModel) model.object3;
                            }
                        }
                    }
                    // A deep link with a key fills the box and searches at once. Setting the text
                    // also runs the text watcher, which clears deepLinkKey and queues the
                    // debounced search.
                    if (isDeepLink) {
                        if (!TextUtils.isEmpty(deepLinkKey)) {
                            searchEditText.setText(deepLinkKey);
                            performSearch();
                        } else {
                            loadLayout(id);
                        }
                    } else {
                        loadLayout(id);
                    }
                    // The metafield identifiers are derived from the reviews settings and asked
                    // for by later product fetches. They are assigned after a deep-link search
                    // starts, but result callbacks run on the main thread after this method
                    // returns, so they see the identifiers.
                    if (model.object4 != null) {
                        JSONObject jsonObject = (JSONObject) model.object4;
                        if (!jsonObject.isNull("reviews")) {
                            reviews = jsonObject.getJSONObject("reviews");
                        }
                        if(reviews !=null) {
                            ArrayList<JSONObject> reviewConfigs = new ArrayList<>();
                            reviewConfigs.add(reviews);
                            metafields = StoreHelper.instance.parseMetafieldIdentifiers(reviewConfigs);
                        }
                    }
                } catch (Exception ignored) {
                }
			}
            });
    }

    /**
     * Loads a product image with Picasso as a square at the item-height dimension, centre-cropped.
     * On failure it retries once without resize or crop, and a second failure shows the no-image
     * drawable; a missing image info shows that drawable at once.
     */
    private void loadImage(final Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, ImageInfo imageInfo) {
        if (imageInfo != null) {
            // Both sides use one dimension, so the first attempt requests a square image.
            int imageSize = (int) (getResources().getDimension(R.dimen.home_page_item_height));
            // On Picasso, the calls here resize to imageSize and apply the
            // transformation. centerCrop() is a further option set before into().
            picasso.load(imageInfo.getSrc()).resize(imageSize, imageSize).transform(new ResizeTransformation(activity, imageSize, imageSize)).centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    // The retry keeps the transformation but drops the resize and the centre crop.
                    picasso.load(imageInfo.getSrc()).transform(new ResizeTransformation(activity, imageSize, imageSize)).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                        }
                    });

                }
            });
        } else {
            imageView.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Attaches a product adapter if none exists, else redraws the current one, then swaps the
     * category container for the list.
     */
    private void showProductList() {
        if (productAdapter == null) {
            productAdapter = new ProductListAdapter(footerView, activity);
            productList.setAdapter(productAdapter);
        } else {
            productAdapter.notifyDataSetChanged();
        }
        productList.setVisibility(View.VISIBLE);
        categoryContainer.setVisibility(View.INVISIBLE);
    }


    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only code 2, from the camera permission link, is handled here; other codes go to the
        // superclass.
        if (requestCode != 2) {
            Logger.verbose(logTag, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Granted: the flag is stored, the host activity finishes, and the scanner opens with
        // auto-focus on and flash off.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(activity, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            saveBoolean(getString(R.string.has_camera_permission), true);
            activity.finish();
            startActivity(intent);
            return;
        }
        // Denied or interrupted: the result is logged, and an empty results array, which an
        // interrupted request gives, is printed as "(empty)".
        Logger.error(logTag, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // Tapping OK on the dialog stores the refusal, which makes the permission link appear the
        // next time the view is built.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                saveBoolean(getString(R.string.has_camera_permission), false);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.app_name))
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton("Ok", listener)
                .show();
    }

    /**
     * Video flag from preferences, defaulting to off.
     */
    private void readShowVideo() {
        showVideo = prefs3.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * Sends one request for the box text and the requestTag cursor along the path chosen by the
     * integration type, or to the Shopify Storefront when no integration is set. Product responses
     * on each path end in handleSearchResults and most request errors in showNoResults; some paths
     * also fill the keyword and category headers on first pages.
     */
    private void searchWithIntegration(){
       // Text and cursor are captured now; the callbacks compare each reply's keywords with the
       // box text, so a reply to outdated text adds nothing.
       String text = searchEditText.getText().toString();
       String requestFrom = requestTag;
        if(searchIntegration !=null){
            switch (searchIntegration.getType()){
                case "instantsearchplus":
                    // This type reads its settings from the integration's details JSON; without
                    // details nothing is requested.
                    if(searchIntegration.getDetailsObject()!=null){
                       try {
                           String data = String.valueOf(searchIntegration.getDetailsObject());
                           JSONObject jsonObject = new JSONObject(data);
                           // Enabled settings list their sections in showing_sections, each with a
                           // type, an enabled flag and a URL; the sections run in array order.
                           if(jsonObject.has("enabled") && jsonObject.getBoolean("enabled")){
                                   if(jsonObject.has("showing_sections")){
                                       JSONArray jsonArray = jsonObject.getJSONArray("showing_sections");
                                       // The products section reads showCategories when it starts,
                                       // so category suggestions are requested only when the
                                       // categories section comes earlier in the array and this is
                                       // a first page.
                                       boolean showCategories = false;
                                       for(int jsonIndex=0; jsonIndex<jsonArray.length(); jsonIndex++){
                                           if(jsonArray.getJSONObject(jsonIndex).getBoolean("enabled")){
                                               String type = jsonArray.getJSONObject(jsonIndex).getString("type");
                                               String keywordUrl = jsonArray.getJSONObject(jsonIndex).getString("url");
                                               switch (type){
                                                   // Keyword suggestions are requested only for a first
                                                   // page, from the section's own URL.
                                                   case "keywords":
                                                       //show keywords
                                                       if(TextUtils.isEmpty(requestFrom)){
                                                           new SearchSuggestions(activity, keywordUrl,text,
                                                                   requestFrom, showOutOfStock).fetchSuggestions().observeOn(AndroidSchedulers.mainThread())
                                                                   .subscribeOn(Schedulers.io())
                                                                   .subscribeWith(new Observer() {
                                                                       @Override
                                                                       public void onSubscribe(Disposable d) {
                                                                           disposables.add(d);
                                                                       }

                                                                       @Override
                                                                       public void onNext(Object o) {
                                                                           onResult((ConfigModel) o);
                                                                       }

                                                                       @Override
                                                                       public void onError(Throwable e) {
                                                                           try {
                                                                               if (jsonArray.length() == 0) {
                                                                                   JSONObject jsonObject = new JSONObject();
                                                                                   jsonObject.put(getString(R.string.keywords), text);
                                                                                   jsonObject.put(getString(R.string.status), "no_api_call");
                                                                                   showNoResults(jsonObject);
                                                                               }
                                                                           } catch (Exception ignored) {
                                                                           }
                                                                       }

                                                                       @Override
                                                                       public void onComplete() {

                                                                       }

                                                                       public void onResult(ConfigModel model) {
                                                                           try {
                                                                               // object4 carries the keyword list; without it the
                                                                               // keyword header is hidden.
                                                                               if (model.object4 != null) {
                                                                                   showKeywordSuggestions(model, searchIntegration.getType());
                                                                               } else {
                                                                                   searchProgress.setVisibility(View.GONE);
                                                                                   keywordTitleView.setVisibility(View.GONE);
                                                                                   keywordRecycler.setVisibility(View.GONE);
                                                                               }
                                                                           } catch (Exception ex) {
                                                                               searchProgress.setVisibility(View.GONE);
                                                                           }
                                                                       }
                                                                   });
                                                       }
                                                       break;
                                                   // Categories are not fetched by a request of their
                                                   // own; the flag asks the products request to include
                                                   // them.
                                                   case "categories":
                                                       if(TextUtils.isEmpty(requestFrom)){
                                                           showCategories = true;
                                                       }
                                                       break;
                                                   case "products":
                                                       // Product search against the section URL, with the
                                                       // cursor, the out-of-stock setting and the category
                                                       // flag.
                                                       new ProductSearch(activity, keywordUrl, text,
                                                               requestFrom, showOutOfStock,showCategories).search().observeOn(AndroidSchedulers.mainThread())
                                                               .subscribeOn(Schedulers.io())
                                                               .subscribeWith(new Observer() {
                                                                   @Override
                                                                   public void onSubscribe(Disposable d) {
                                                                       disposables.add(d);
                                                                   }

                                                                   @Override
                                                                   public void onNext(Object o) {
                                                                       onResult((ConfigModel) o);
                                                                   }

                                                                   @Override
                                                                   public void onError(Throwable e) {
                                                                       try {
                                                                           JSONObject jsonObject = new JSONObject();
                                                                           jsonObject.put(getString(R.string.keywords), text);
                                                                           jsonObject.put(getString(R.string.status), "no_api_call");
                                                                           showNoResults(jsonObject);
                                                                       } catch (Exception ignored) {
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void onComplete() {

                                                                   }

                                                                   public void onResult(ConfigModel model) {
                                                                       try {
                                                                           // Enrichment runs before handleSearchResults on the
                                                                           // same list: metafields when identifiers exist, then
                                                                           // the option fetch when the session asks for variant
                                                                           // prices, then the price fetch when currency display
                                                                           // is on. Each redraws the list when it completes, if
                                                                           // an adapter is attached.
                                                                           if (metafields != null && metafields.size() > 0) {
                                                                               if (model.object1 != null) {
                                                                                   ArrayList<ProductModel> collectionProducts = (ArrayList<ProductModel>) model.object1;
                                                                                   enrichProducts(collectionProducts);
                                                                               }
                                                                           }
                                                                           if (sessionManager.shouldFetchVariantPrices()) {
                                                                               ArrayList<ProductModel> products = (ArrayList<ProductModel>) model.object1;
                                                                               enrichProductsWithOptions(products);
                                                                           }
                                                                           if (showCurrency) {
                                                                               ArrayList<ProductModel> finalProducts = (ArrayList<ProductModel>) model.object1;
                                                                               enrichProductsWithMetadata(finalProducts);
                                                                           }
                                                                           handleSearchResults(model);
                                                                           // Category suggestions come from object3 and are
                                                                           // shown only for a first page.
                                                                           if (TextUtils.isEmpty(requestFrom)) {
                                                                               showCategorySuggestions(model);
                                                                           }
                                                                       } catch (Exception ex) {
                                                                           ex.printStackTrace();
                                                                       }
                                                                   }
                                                               });
                                                       break;
                                               }
                                           }
                                       }
                                   }
                           } else {
                               // without enabled sections, search through the integration's own URL
                               new ProductSearch(activity, searchIntegration.getUrl(), text,
                                       requestFrom, showOutOfStock, false).search().observeOn(AndroidSchedulers.mainThread())
                                       .subscribeOn(Schedulers.io())
                                       .subscribeWith(new Observer() {
                                           @Override
                                           public void onSubscribe(Disposable d) {
                                               disposables.add(d);
                                           }

                                           @Override
                                           public void onNext(Object o) {
                                               onResult((ConfigModel) o);
                                           }

                                           @Override
                                           public void onError(Throwable e) {
                                               try {
                                                   JSONObject jsonObject = new JSONObject();
                                                   jsonObject.put(getString(R.string.keywords), text);
                                                   jsonObject.put(getString(R.string.status), "no_api_call");
                                                   showNoResults(jsonObject);
                                               } catch (Exception ignored) {
                                               }
                                           }

                                           @Override
                                           public void onComplete() {

                                           }

                                           public void onResult(ConfigModel model) {
                                               try {
                                                   // This path hands the reply straight to
                                                   // handleSearchResults, with no enrichment and no
                                                   // suggestions.
                                                   handleSearchResults(model);
                                               } catch (Exception ex) {
                                                   ex.printStackTrace();
                                               }
                                           }
                                       });
                           }
                       } catch (Exception ignored){}
                    }
                    break;
                case "searchspring":
                    // Uses the shared request instance. Unless the filter screen applied a
                    // selection, stored facets are cleared so the filter string carries no earlier
                    // choice.
                    searchSpringRequest = ProductSearch2.getInstance();
                    if(!filtersApplied) {
                        if (filters != null) {
                            filters.clear();
                        }
                    }
                    // The filter query string is built by the request instance from whatever
                    // facets remain.
                    String filterString = searchSpringRequest.buildFilterQuery(filters);
                    // On these streams, the calls observe on the main thread, subscribe
                    // on a background scheduler, and subscribe the observer.
                    searchSpringRequest.searchProducts(getContext(), searchIntegration, text,
                            requestFrom, filterString, showOutOfStock, getString(R.string.source_screen_search)).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }
                        @Override
                        public void onNext(Object o) {
                            onResult((ConfigModel) o);
                        }
                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(getString(R.string.keywords), text);
                                jsonObject.put(getString(R.string.status), "no_api_call");
                                showNoResults(jsonObject);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void onResult(ConfigModel model) {
                            // Same enrichment order as the sectioned path, then
                            // handleSearchResults; this path shows no suggestions.
                            Logger.debug("SearchSpring", model + "...");
                            if (metafields != null && metafields.size() > 0) {
                                if (model.object1 != null) {
                                    ArrayList<ProductModel> closetproducts = (ArrayList<ProductModel>) model.object1;
                                    enrichProducts(closetproducts);
                                }
                            }
                            if (sessionManager.shouldFetchVariantPrices()) {
                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) model.object1;
                                enrichProductsWithOptions(products);
                            }
                            if (showCurrency) {
                                ArrayList<ProductModel> finalProducts = (ArrayList<ProductModel>) model.object1;
                                enrichProductsWithMetadata(finalProducts);
                            }

                            handleSearchResults(model);
                        }
                    });
                    break;
                case "boost_commerce":
                    // The same clearing and filter-string rule applies here, with this type's own
                    // shared instance.
                    boostRequest = BoostCommerceSearch.getSharedInstance();
                    if(!filtersApplied) {
                        if (filters != null) {
                            filters.clear();
                        }
                    }
                    String filters_String = boostRequest.buildFilterQuery(filters);
                    boostRequest.searchProducts(getContext(), searchIntegration, text,
                            requestFrom, filters_String, showOutOfStock, getString(R.string.source_screen_search)).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }
                        @Override
                        public void onNext(Object o) {
                            onResult((ConfigModel) o);
                        }
                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(getString(R.string.keywords), text);
                                jsonObject.put(getString(R.string.status), "no_api_call");
                                showNoResults(jsonObject);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                        public void onResult(ConfigModel model) {
                            Logger.debug("BoostCommerce", model + "...");
                            if (metafields != null && metafields.size() > 0) {
                                if (model.object1 != null) {
                                    ArrayList<ProductModel> boostProducts = (ArrayList<ProductModel>) model.object1;
                                    enrichProducts(boostProducts);
                                }
                            }
                            if (sessionManager.shouldFetchVariantPrices()) {
                                ArrayList<ProductModel> products = (ArrayList<ProductModel>) model.object1;
                                enrichProductsWithOptions(products);
                            }
                            if (showCurrency) {
                                ArrayList<ProductModel> finalProducts = (ArrayList<ProductModel>) model.object1;
                                enrichProductsWithMetadata(finalProducts);
                            }
                            handleSearchResults(model);
                        }
                    });
                    break;
                case "searchanise":
                    // This path sends the chosen sortOrder with the query and, on first pages,
                    // fills both suggestion headers from the same reply after handling its
                    // products.
                    SearchConfigFetcher searchaniseRequest = new SearchConfigFetcher(activity, searchIntegration, text,
                            requestFrom, sortOrder, getString(R.string.source_screen_search));
                    searchaniseRequest.fetch("").
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }
                        @Override
                        public void onNext(Object o) {
                            onResult((ConfigModel) o);
                        }
                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(getString(R.string.keywords), text);
                                jsonObject.put(getString(R.string.status), "no_api_call");
                                showNoResults(jsonObject);
                            } catch (Exception ignored) {
                            }
                        }
                        @Override
                        public void onComplete() {

                        }

                        public void onResult(ConfigModel model) {
                            try {
                                if (metafields != null && metafields.size() > 0) {
                                    if (model.object1 != null) {
                                        ArrayList<ProductModel> boostProducts = (ArrayList<ProductModel>) model.object1;
                                        enrichProducts(boostProducts);
                                    }
                                }
                                if (sessionManager.shouldFetchVariantPrices()) {
                                    ArrayList<ProductModel> products = (ArrayList<ProductModel>) model.object1;
                                    enrichProductsWithOptions(products);
                                }
                                if (showCurrency) {
                                    ArrayList<ProductModel> finalProducts = (ArrayList<ProductModel>) model.object1;
                                    enrichProductsWithMetadata(finalProducts);
                                }
                                handleSearchResults(model);
                                if (TextUtils.isEmpty(requestFrom)) {
                                    showKeywordSuggestions(model,searchIntegration.getType());
                                }
                                if (TextUtils.isEmpty(requestFrom)) {
                                    showCategorySuggestions(model);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    break;
                case "klevu":
                    // Sends text and cursor only. After the usual enrichment, a first-page reply
                    // also fills both suggestion headers; an exception while handling it is shown
                    // as no results for this text.
                    SearchConfigLoader klevuRequest = new SearchConfigLoader(activity, searchIntegration, text,
                            requestFrom, getString(R.string.source_screen_search));
                    klevuRequest.load().
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }
                        @Override
                        public void onNext(Object o) {
                            onResult((ConfigModel) o);
                        }
                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(getString(R.string.keywords), text);
                                jsonObject.put(getString(R.string.status), "no_api_call");
                                showNoResults(jsonObject);
                            } catch (Exception ex){}
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void onResult(ConfigModel model) {
                            try {
                                if (metafields != null && metafields.size() > 0) {
                                    if (model.object1 != null) {
                                        ArrayList<ProductModel> boostProducts = (ArrayList<ProductModel>) model.object1;
                                        enrichProducts(boostProducts);
                                    }
                                }
                                if (sessionManager.shouldFetchVariantPrices()) {
                                    ArrayList<ProductModel> products = (ArrayList<ProductModel>) model.object1;
                                    enrichProductsWithOptions(products);
                                }
                                if (showCurrency) {
                                    ArrayList<ProductModel> finalProducts = (ArrayList<ProductModel>) model.object1;
                                    enrichProductsWithMetadata(finalProducts);
                                }
                                handleSearchResults(model);
                                if (TextUtils.isEmpty(requestFrom)) {
                                    showKeywordSuggestions(model,searchIntegration.getType());
                                }
                                if (TextUtils.isEmpty(requestFrom)) {
                                    showCategorySuggestions(model);
                                }
                            } catch (Exception ex) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(getString(R.string.keywords), text);
                                    jsonObject.put(getString(R.string.status), "no_api_call");
                                    showNoResults(jsonObject);
                                } catch (Exception ignored){}
                            }
                        }
                    });
                    break;
                case "shopify_liquid":
                    // Fetches through the liquid listing source with the out-of-stock setting. Its
                    // observer is not added to disposables, so clearRequests does not cancel it,
                    // and only metafields are fetched before handling.
                    ShopifyListingFetcher shopifyProductFetcher = new ShopifyListingFetcher(activity, searchIntegration, text,
                            requestFrom,logTag,showOutOfStock);
                    shopifyProductFetcher.fetch().
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            onResult((ConfigModel) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(getString(R.string.keywords), text);
                                jsonObject.put(getString(R.string.status), "no_api_call");
                                showNoResults(jsonObject);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void onResult(ConfigModel model) {
                            try {
                                if (metafields != null && metafields.size() > 0) {
                                    if (model.object1 != null) {
                                        ArrayList<ProductModel> boostProducts = (ArrayList<ProductModel>) model.object1;
                                        enrichProducts(boostProducts);
                                    }
                                }
                                handleSearchResults(model);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    break;
                case "algolia":
                    // Selected facets are turned into a filter expression before the request; the
                    // manager is kept in algoliaRequest so onDestroy can reset it.
                    String algoliaFilters = buildAlgoliaFilters();
                    algoliaRequest = AlgoliaSearchManager.getInstance();
                    algoliaRequest.getSuggestions(activity,text,searchIntegration,
                            requestFrom,getString(R.string.source_screen_search), algoliaFilters).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribeOn(Schedulers.io()).subscribeWith(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }
                        @Override
                        public void onNext(Object o) {
                            onResult((ConfigModel) o);
                        }
                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(getString(R.string.keywords), text);
                                jsonObject.put(getString(R.string.status), "no_api_call");
                                showNoResults(jsonObject);
                            } catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void onResult(ConfigModel model) {
                            try {
                                if (metafields != null && metafields.size() > 0) {
                                    if (model.object1 != null) {
                                        ArrayList<ProductModel> finalProducts = (ArrayList<ProductModel>) model.object1;
                                        enrichProducts(finalProducts);
                                    }
                                }
                                // Only metafields are fetched before handling; first pages then
                                // get category suggestions.
                                handleSearchResults(model);
                                if (TextUtils.isEmpty(requestFrom)) {
                                    showCategorySuggestions(model);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    break;
                // An unrecognised type starts no request.
                default:
                    break;
            }
        } else {
            if(!TextUtils.isEmpty(sortOrder)){
            }
            // No integration: products come from the Shopify Storefront, and sourceType records
            // that.
            sourceType = "shopify";
            // object1 passes the metafield identifiers to the Storefront fetch.
            ConfigModel model = new ConfigModel();
            model.object1 = metafields;
            ConfigProductList shopifyRequests = new ConfigProductList(SDKUtility.graphClient(), activity.getApplicationContext(),showDefaultVariantOnly);
            // The Single is turned into an Observable; this observer is not added to disposables,
            // so clearRequests does not cancel it.
            shopifyRequests.fetchConfigProducts(text, model, requestFrom)
                    .toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver() {

                @Override
                public void onNext(Object o) {
                    onResult((ConfigModel) o);
                }

                // Rewrites the Storefront reply into the shape handleSearchResults reads: object2
                // becomes a JSON with the keywords, products_end, the cursor as TAG and a true
                // status, while object3 and object4 are emptied so no suggestions appear. object1
                // keeps the products.
                public void onResult(ConfigModel model) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        String cursor = (String) model.object3;
                        Boolean hasNextPage = (Boolean) model.object2;
                        jsonObject.put(getString(R.string.keywords), text);
                        // products_end is the negation of hasNextPage: a reply with hasNextPage
                        // false marks the last page and stops scroll paging.
                        if (!hasNextPage) {
                            jsonObject.put("products_end", true);
                        } else {
                            jsonObject.put("products_end", false);
                        }
                        jsonObject.put("TAG", cursor);
                        jsonObject.put("REQUEST_STATUS", true);
                        model.object2 = jsonObject;
                        model.object3 = null;
                        model.object4 = null;
                        handleSearchResults(model);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(getString(R.string.keywords), text);
                        jsonObject.put(getString(R.string.status), "no_api_call");
                        showNoResults(jsonObject);
                        // fromKeyword goes back to false after a failed Storefront search.
                        fromKeyword = false;
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onComplete() {
                }

            });
        }
    }

    /**
     * Fills the keyword header from object4 in the list layout; the grid shows no suggestions.
     * When the list has entries but the reply has no products, headerCount drops by one, not below
     * zero, for every type but the sectioned one, whose suggestions come from their own request.
     */
    private void showKeywordSuggestions(ConfigModel model,String integrationType) {
        // The first-page spinner is hidden whatever the outcome.
        searchProgress.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            if (model.object4 != null) {
                keywordList = (ArrayList<String>) model.object4;
                if (keywordList.size() > 0) {
                    if (model.object1 == null && !integrationType.equals("instantsearchplus")) {
                        productList.setVisibility(View.VISIBLE);
                        if(headerCount >0) {
                            headerCount = headerCount - 1;
                        }
                    }
                    productList.setVisibility(View.VISIBLE);
                    keywordTitleView.setVisibility(View.VISIBLE);
                    keywordRecycler.setVisibility(View.VISIBLE);
                    keywordTitleView.setText(getString(R.string.product_keyword));
                    keywordAdapter = new SuggestionAdapter(activity, keywordList, "keywords", null);
                    keywordRecycler.setAdapter(keywordAdapter);
                } else {
                    keywordTitleView.setVisibility(View.GONE);
                    keywordRecycler.setVisibility(View.GONE);
                }
            } else {
                keywordTitleView.setVisibility(View.GONE);
                keywordRecycler.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Fills the category header from object3 in the list layout, with the same headerCount drop
     * when a reply has categories but no products. Taps on its rows open the category's product
     * listing.
     */
    private void showCategorySuggestions(ConfigModel model) {
        searchProgress.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
            if (model.object3 != null) {
                categoryList = (ArrayList<CategoryModel>) model.object3;
                if (categoryList.size() > 0) {
                    if (model.object1 == null) {
                        productList.setVisibility(View.VISIBLE);
                        if(headerCount >0) {
                            headerCount = headerCount - 1;
                        }
                    }
                    categoryTitleView.setVisibility(View.VISIBLE);
                    categoryRecycler.setVisibility(View.VISIBLE);
                    categoryTitleView.setText(getString(R.string.product_category));
                    categoryAdapter = new SuggestionAdapter(activity, null, "categories", categoryList);
                    categoryRecycler.setAdapter(categoryAdapter);
                } else {
                    categoryTitleView.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.GONE);
                }
            } else {
                categoryRecycler.setVisibility(View.GONE);
                categoryTitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Central handler for a product reply. object2 must be a JSON with REQUEST_STATUS and may
     * carry keywords, products_end and the TAG cursor; object1 holds the page's products, object3
     * categories and object5 facets. A reply whose keywords differ from the box text adds no
     * products and leaves the cursor and loading flags alone; any exception ends handling at the
     * catch.
     */
    private void handleSearchResults(ConfigModel model){
        try {
            searchProgress.setVisibility(View.GONE);
            ArrayList<ProductModel> temp;
            JSONObject data = new JSONObject();
            // A reply without object2 is treated as empty and shown as no results.
            if(model.object2 !=null){
                data = (JSONObject) model.object2;
            }
            if (data != null && data.length() > 0) {
                // A missing REQUEST_STATUS throws and is caught at the end, so nothing is shown.
                boolean status = data.getBoolean("REQUEST_STATUS");
                String keywords = "";
                if(data.has(getString(R.string.keywords))) {
                    keywords = data.getString(getString(R.string.keywords));
                }
                if (status) {
                    footerProgress.setVisibility(View.GONE);
                    productList.setVisibility(View.VISIBLE);
                    // products_end is read before the keyword check, so every successful reply
                    // updates the end flag.
                    if(data.has("products_end")) {
                        productsEnd = data.getBoolean("products_end");
                    }
                    temp = null;
                    if(model.object1 !=null){
                        temp = (ArrayList<ProductModel>) model.object1;
                        productTitleView.setText(getString(R.string.suggested_products));
                        productTitleView.setVisibility(View.VISIBLE);
                    }
                    // The cursor is stored only from a response to the current text. A stale
                    // response leaves requestTag alone.
                    if(data.has("TAG") && keywords.equalsIgnoreCase(searchEditText.getText().toString())) {
                        requestTag = data.getString("TAG");
                    }
                    // Only a reply to the current text goes on. It clears loadingMore unless a
                    // metafield fetch is still running, in which case that fetch clears it when it
                    // completes.
                    if (keywords.equalsIgnoreCase(searchEditText.getText().toString())) {
                        footerProgress.setVisibility(View.GONE);
                        if (!loadingProducts) {
                            loadingMore = false;
                        }
                        searchProgress.setVisibility(View.GONE);
                        // A page with products: they are appended, the sort/filter icon shows when
                        // filtering is enabled, the cursor is stored and, on the last page, the
                        // end text appears.
                        if(temp!=null && temp.size()>0){
                            if(filterEnabled) {
                                sortIcon.setVisibility(View.VISIBLE);
                            }
                            // A reply with products must carry TAG; getString throws otherwise and
                            // handling stops at the catch.
                            requestTag = data.getString("TAG");
                            try {
                                // The search analytics event is sent only when a cursor came back.
                                if (!TextUtils.isEmpty(requestTag)) {
                                    eventLogger3.sendSearchAnalytics(activity.getApplicationContext(), searchEditText.getText().toString());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The title is the search-result label followed by the query in quotes
                            // with a leading space; for keywords "shoes " it ends in " shoes" in
                            // quotes.
                            searchTitleView.setText(String.format("%s \"%s\"", getString(R.string.search_result), " " + keywords.trim()));
                            searchTitleView.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                noRecentSearchLayout.setVisibility(View.GONE);
                            }
                            products.addAll(temp);

                            if (productsEnd) {
                                productList.setVisibility(View.VISIBLE);
                                endText.setVisibility(View.VISIBLE);
                                endText.setText(getString(R.string.product_list_end));
                            }
                            showProductList();
                            if(products.size() ==0 ){
                                productTitleView.setVisibility(View.GONE);
                            }
                        }
                        else if(model.object3 ==null){
                            // No products and no categories. With nothing listed yet, the last
                            // page means no results; otherwise the next page is requested at once,
                            // since one page can be empty while later ones are not.
                            if (products.size() < 1) {
                                if(productsEnd){
                                    productList.setVisibility(View.GONE);
                                    if(!filtersApplied) {
                                        sortIcon.setVisibility(View.GONE);
                                    }
                                    endText.setVisibility(View.GONE);
                                    searchTitleView.setText(getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                    searchTitleView.setVisibility(View.VISIBLE);
                                } else {
                                    productList.setVisibility(View.VISIBLE);
                                    endText.setVisibility(View.GONE);
                                    clearRequests();
                                    performSearch();
                                }
                                // The search analytics event is sent for an empty first result
                                // too.
                                eventLogger3.sendSearchAnalytics(activity.getApplicationContext(), searchEditText.getText().toString());
                            } else {
                                // With products already listed, the last page shows the end text;
                                // otherwise the footer spinner stays while the next page is
                                // fetched.
                                if(productsEnd){
                                    productList.setVisibility(View.VISIBLE);
                                    endText.setVisibility(View.VISIBLE);
                                    endText.setText(getString(R.string.product_list_end));
                                    showProductList();
                                }
                                else{
                                    footerProgress.setVisibility(View.VISIBLE);
                                    clearRequests();
                                    performSearch();
                                }
                            }
                        }
                        else{
                            // Categories but no products: the list layout keeps one header row so
                            // the category suggestions stay visible, and with nothing listed the
                            // title reports no results.
                            if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                headerCount = 1;
                            }
                            if (products.size() < 1) {
                                searchTitleView.setText(getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                searchTitleView.setVisibility(View.VISIBLE);
                                endText.setVisibility(View.GONE);
                            }
                            productList.setVisibility(View.VISIBLE);
                            showProductList();
                        }
                    }
                }
                else {
                    try {
                        // A failed status hides the list and the product title, then reports no
                        // results for the reply's keywords.
                        productList.setVisibility(View.GONE);
                        productTitleView.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(getString(R.string.keywords), keywords);
                        jsonObject.put(getString(R.string.status), "no_api_call");
                        showNoResults(jsonObject);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // An empty data object reports no results for the trimmed box text.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(getString(R.string.keywords), searchEditText.getText().toString().trim());
                    jsonObject.put(getString(R.string.status), "no_api_call");
                    showNoResults(jsonObject);
                } catch (Exception ignored) {
                }
            }
            // Response facets replace filters only while the user has applied none, so a selection
            // from the filter screen survives later pages; non-empty facets reveal the sort/filter
            // icon.
            if(model.object5 !=null && !filtersApplied){
                filters = (ArrayList<FilterModel>) model.object5;
                if(filters !=null && filters.size()>0){
                    sortIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the no-result state for a reply, but only when its keywords still equal the box text.
     * It also clears loadingMore and the footer so scrolling can try again; when the category
     * container is visible the title asks to pick a category instead.
     */
    private void showNoResults(JSONObject jsonObject){
        try {
            String product = jsonObject.getString(getString(R.string.keywords));
            if (product.equalsIgnoreCase(searchEditText.getText().toString())) {
                if(searchProgress.getVisibility() ==View.VISIBLE){
                    searchProgress.setVisibility(View.GONE);
                }
                noRecentSearchLayout.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                endText.setVisibility(View.GONE);
                searchTitleView.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEditText.getText().toString().trim()));
                footerProgress.setVisibility(View.GONE);
                loadingMore = false;
                if(categoryContainer.getVisibility()==View.VISIBLE){
                    noRecentSearchLayout.setVisibility(View.GONE);
                    searchTitleView.setText(getString(R.string.select_from_category));
                } else{
                    // Products from earlier pages keep the result title; only an empty list gets
                    // the no-result text.
                    if(products.size() ==0){
                        searchTitleView.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEditText.getText().toString().trim()));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes every subscription in disposables and keeps the container usable for the next
     * request; callbacks of those requests are not delivered.
     */
    private void  clearRequests(){
        disposables.clear();
    }

    /**
     * Empties the results and the cursor, so the next request asks for the first page. The adapter
     * is not notified here; callers show or rebuild the list afterwards.
     */
    private void  clearProducts(){
        products.clear();
        requestTag = "";
    }

    /**
     * Holders for the single keyword, category and product header views; they only wrap views that
     * onCreateView already built.
     */
    public class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {
        public CategoryHeaderViewHolder(View v) {
            super(v);
        }
    }

    public class KeywordHeaderViewHolder extends RecyclerView.ViewHolder {
        public KeywordHeaderViewHolder(View v) {
            super(v);
        }
    }

    public class ProductHeaderViewHolder extends RecyclerView.ViewHolder {
        public ProductHeaderViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Reads the subscription setting stored under the tag_analytics_pdp string plus
     * "subscription"; missing or unparsable JSON, or one without show, counts as disabled.
     */
    private boolean isSubscriptionEnabled(){
        String data = prefs3.getString(getString(R.string.tag_analytics_pdp)+"subscription", "");
        if(!TextUtils.isEmpty(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.has("show")){
                    return jsonObject.getBoolean("show");
                }
            } catch (Exception ignored){}
        }
        return false;
    }

    /**
     * Click handler for add-to-cart buttons and icons and for the stepper's plus icon; the clicked
     * view's tag is the product index. Buttons and icons use quickAdd true, while the plus icon
     * uses false and carries the current cart quantity in position.
     */
    class AddToCartClickListener implements View.OnClickListener {
        /**
         * Current cart quantity set by the stepper; stays 0 for buttons and icons.
         */
        private int position;
        boolean quickAdd;

        public AddToCartClickListener(boolean quickAdd) {
            this.quickAdd = quickAdd;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final Integer index = (Integer) v.getTag();
            if (index != null) {
                if (dataManager.isNetworkAvailable()) {
                    if (products != null && products.size() > 0) {

                        // The tag index points into products; it was set while binding.
                        final ProductModel product = products.get(index);
                        CrashReporter.logToCrashlytics(logTag + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                        String variantTitle = "";
                        // Builds a title from the first variant's option values paired with the
                        // product's option names: names Size and Color with values M and Red give
                        // a line break, "Size : M", a line break and "Color : Red".
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant variant = product.getVariantList().get(0);
                            ArrayList<ProductOptions> productOptions = product.getOptionList();
                            ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                            if (variantOptions != null && productOptions != null && variantOptions.size() > 0 && productOptions.size() > 0) {
                                for (int i = 0; i < variantOptions.size(); i++) {
                                    variantTitle = variantTitle + "\n" + productOptions.get(i).getName() + " : " + variantOptions.get(i).getName();
                                }
                            }
                        }

                        // The plus icon replaces the title with the default-title string, so it
                        // always skips the fetch-and-choose branch below.
                        variantTitle = quickAdd ? variantTitle : getResources().getString(R.string.default_title_value);
                        // A quick add whose built title lacks the default-title string goes
                        // through the product fetch below: an out-of-stock product gets a toast
                        // instead.
                        if (!variantTitle.contains(getResources().getString(R.string.default_title_value))) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (product.isOutOfStock) {
                                showCustomToast(getString(R.string.no_quantity));
                            } else {
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = metafields;
                                // The fetch receives the metafield identifiers in object1, and its
                                // answer decides whether the chooser opens.
                                productViewHelper.fetchProduct(activity.getApplicationContext(), product, configModel,
                                        getString(R.string.tag_analytics_plp), new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object response) {
                                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                if(response !=null && response instanceof ProductModel) {
                                                    ProductModel newproduct  = (ProductModel) response;
                                                    newproduct.setIsAllDetailsAvailable(true);
                                                    // Only a fetched product with options opens the
                                                    // chooser; it replaces the listed one at the same
                                                    // index so later taps use the complete data.
                                                    if(newproduct.getOptionList() !=null && newproduct.getOptionList().size()>0) {
                                                        products.remove(product);
                                                        products.add(index, newproduct);
                                                        VariantChooserFragment bottomSheetDialog = new VariantChooserFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                        bundle.putParcelable("TAG", newproduct);
                                                        bundle.putString("SOURCE PAGE",getString(R.string.tag_analytics_search));
                                                        bottomSheetDialog.setArguments(bundle);
                                                        bottomSheetDialog.show(activity.getSupportFragmentManager(), bottomSheetDialog.getTag());
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object response) {
                                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                            }
                                        });
                            }
                        }
                        else if(isSubscriptionEnabled() && (product.getVariantList().size()==1)
                                && !product.isOutOfStock
                                && product.getVariantList().get(0).getVariantSubscriptionPlanModel()!=null) {
                            // With subscriptions enabled, a single in-stock variant that has a
                            // subscription plan opens the chooser so a plan can be picked.
                            VariantChooserFragment subSheet = new VariantChooserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("TAG", product);
                            bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                            subSheet.setArguments(bundle);
                            subSheet.show(getActivity().getSupportFragmentManager(), subSheet.getTag());
                        } else {
                            // Direct add of the first variant at quantity 1, sent as an add.
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            final ShoppingCartItem cartItem = new ShoppingCartItem();
                                cartItem.setAvailableForSale(true);
                            cartItem.setProduct(product);
                            cartItem.setQuantity(1);
                            cartItem.setVariantIndex(0);
                            cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            // From the plus icon with a positive cart quantity, the bundle becomes
                            // an update: with 2 in the cart the item carries quantity 2 and ID 3.
                            if (position > 0 && !quickAdd) {
                                cartItem.setQuantity(position);
                                bundle.putString("TAG", getString(R.string.tag_update));
                                bundle.putInt("ID", position + 1);
                            }
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                            bundle.putInt("product_position", index);
                            // Code 9 sends the cart change to the activity; handleCartResponse
                            // gets the reply.
                            sendToActivity(9, bundle);
                        }
                    }

                } else {
                    showCustomToast(getResources().getString(R.string.internet_unavailble));
                }

            }
        }
    }

    /**
     * Stores the sort options sent back under code 12 and, when a sort is already chosen, records
     * the index of the option whose sort_by equals it; options without sort_by are skipped. A
     * failed status hides the sort/filter icon.
     */
    private void handleSortResponse(Message message){
        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if(status) {
                sortItems = (ArrayList<SortItems>) bundle.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                if(!TextUtils.isEmpty(sortOrder)){
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems sortItem = sortItems.get(i);
                        if(TextUtils.isEmpty(sortItem.getSort_by())){
                            continue;
                        }
                        if (sortOrder.equals(sortItem.getSort_by())) {
                            // The index is kept only when the option also has a sort order; the
                            // loop stops at the first sort_by match either way.
                            if(!TextUtils.isEmpty(sortItem.getSort_by()) && !TextUtils.isEmpty(sortItem.getSort_order())) {
                                sortSelectedIndex = i;
                            }
                            break;
                        }
                    }
                }
            }
            else{
                sortIcon.setVisibility(View.GONE);
            }
        } catch (Exception ex){}
    }



    /**
     * Applies the filter screen's result (code 101). A returned facet list restarts the search
     * from the first page; without a list, the search restarts only when an earlier sort was
     * removed, and a new sort without a list is kept for the next request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashReporter.logToCrashlytics(logTag + "onActivityResult-requestCode-" + requestCode);
        if(requestCode == 101){
            if(data !=null){
                // true when a previously applied sort was removed
                boolean sortCleared;
                // A returned sort replaces the current one; no sort extra clears it, and counts as
                // a change only when one was set.
                if(data.hasExtra("sort_order")){
                    sortOrder = data.getStringExtra("sort_order");
                    sortCleared = false;
                }
                else{
                    sortCleared = !TextUtils.isEmpty(sortOrder);
                    sortOrder = "";
                }
                if (data.hasExtra(getString(R.string.list))){
                    // filtersApplied becomes true when any facet has a selected value; an empty or
                    // null list clears it. Two facets with 0 and 2 selected values count as
                    // applied.
                    filters = data.getParcelableArrayListExtra(getString(R.string.list));
                    if(filters !=null && filters.size()>0){
                        filtersApplied = false;
                        for (FilterModel model : filters) {
                            if (model.getValues_selected_count()>0){
                                filtersApplied = true;
                                break;
                            }
                        }
                    }
                    else{
                        filtersApplied = false;
                    }
                    // Restart: products and cursor are cleared and pending requests dropped before
                    // the new search, so it asks for page one under the new filters and sort.
                    searchProgress.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.GONE);
                    categoryContainer.setVisibility(View.INVISIBLE);
                    clearProducts();
                    clearRequests();
                    performSearch();
                    endText.setVisibility(View.GONE);
                    updateSortIcon();
                }
                else{
                    // Without a list, the applied state falls back to false only when no facets
                    // are kept.
                    if((filters ==null || filters.size()==0)){
                        filtersApplied = false;
                        updateSortIcon();
                    }
                    if(sortCleared){
                        searchProgress.setVisibility(View.VISIBLE);
                        productList.setVisibility(View.GONE);
                        categoryContainer.setVisibility(View.INVISIBLE);
                        clearProducts();
                        clearRequests();
                        performSearch();
                        endText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Colours the sort/filter icon with the selected colour while a sort or an applied filter is
     * active, else with the header icon colour.
     */
    private void updateSortIcon(){
        try {
            if(!TextUtils.isEmpty(sortOrder) || filtersApplied) {
                // ContextCompat.getColor here resolves the colour resource.
                sortIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.sort_filter_selected_text_color));
            }
            else{
                sortIcon.setColorFilter(sessionManager.getHeaderIconColor());
            }
        } catch (Exception ex){
        }
    }

    /**
     * Shows a product image sticker from the JSON array stored under product_image_sticker.
     * Configs are tried in order; the first that is shown, has conditions and matches the variant
     * and product through matchesConditions is displayed, placed and sized, and ends the method. A
     * config that does not match hides the sticker and the next is tried.
     */
    public void showStickers(LinearLayout stickerLayout,ImageView stickerImageView,TextView stickerTextView,
                             Variant variant, ProductModel product,ImageView productImageView,
                             DotProgressBar progressBar) {
        try {
            String selectedSticker = prefs3.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(selectedSticker)) {
                JSONArray arrayConfig = new JSONArray(selectedSticker);
                for (int configIndex = 0; configIndex < arrayConfig.length(); configIndex++) {
                    JSONObject jsonObject = arrayConfig.getJSONObject(configIndex);
                    if (jsonObject.has("show")) {
                        if (jsonObject.getBoolean("show")) {
                            if (!jsonObject.isNull("conditions")) {
                                JSONArray configJsonArray = jsonObject.getJSONArray("conditions");
                                if (configJsonArray.length() > 0) {
                                    // A null variant skips the config and leaves the sticker's
                                    // visibility as it was.
                                    if (variant != null) {
                                        ConfigModel model = new ConfigModel();
                                        model.object1 = variant;
                                        model.object2 = product;
                                        boolean showButton = productViewHelper.matchesConditions(configJsonArray, model);
                                        if (showButton) {
                                            stickerLayout.setVisibility(View.VISIBLE);
                                            // The text title stays hidden; only image stickers are
                                            // loaded.
                                            stickerTextView.setVisibility(View.GONE);
                                            stickerLayout.bringToFront();
                                            if (jsonObject.has("type")) {
                                                String type = jsonObject.getString("type");
                                                if (!TextUtils.isEmpty(type)) {
                                                    if (type.equalsIgnoreCase("image")) {
                                                        String imageUrl = jsonObject.getString("url");
                                                        if (!TextUtils.isEmpty(imageUrl)) {
                                                            progressBar.setVisibility(View.VISIBLE);
                                                            // The image sticker shows once loaded; a failed load
                                                            // hides only the progress bar.
                                                            ImageLoader.getInstance(activity).load(imageUrl)
                                                                    .into(stickerImageView, new Callback() {
                                                                        @Override
                                                                        public void onSuccess() {
                                                                            stickerImageView.setVisibility(View.VISIBLE);
                                                                            progressBar.setVisibility(View.GONE);
                                                                        }

                                                                        @Override
                                                                        public void onError() {
                                                                            progressBar.setVisibility(View.GONE);
                                                                        }
                                                                    });
                                                        }
                                                    }
                                                }
                                            }

                                            if (jsonObject.has("position")) {
                                                try {
                                                    String position = jsonObject.getString("position");
                                                    // The position string is applied relative to the
                                                    // product image; a failure leaves the layout's own
                                                    // placement.
                                                    StoreHelper.instance.alignStickerToProduct(stickerLayout, position, productImageView);
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            try {
                                                if (jsonObject.has("image_layout")) {
                                                    JSONObject imageLayoutJsonObject = jsonObject.getJSONObject("image_layout");
                                                    // Both multipliers scale the product image's layout
                                                    // width: with 300 px, width_multiplier 0.25 gives a
                                                    // 75 px sticker and height_multiplier 0.2 gives 60
                                                    // px. That width is a pixel size only when it was
                                                    // set explicitly.
                                                    double originalWidth = productImageView.getLayoutParams().width;

                                                    if (imageLayoutJsonObject.has("width_multiplier")) {
                                                        double widthMultiplier = imageLayoutJsonObject.getDouble("width_multiplier");
                                                        int newWidth = (int) (widthMultiplier * originalWidth);
                                                        stickerImageView.getLayoutParams().width = newWidth;
                                                    }
                                                    if (imageLayoutJsonObject.has("height_multiplier")) {
                                                        double heightMultiplier = imageLayoutJsonObject.getDouble("height_multiplier");
                                                        int newHeight = (int) (originalWidth * heightMultiplier);
                                                        stickerImageView.getLayoutParams().height = newHeight;
                                                    }
                                                }
                                            } catch (Exception error) {
                                                Logger.error("error", error.getMessage());
                                            }
                                            // Returning here keeps a later config from hiding or
                                            // replacing the matched sticker.
                                            return;
                                        } else {
                                            stickerLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Fetches metafields for a page of products with the stored identifiers, passing disposables
     * along. While it runs, loadingProducts keeps handleSearchResults from clearing loadingMore;
     * completion clears both and redraws the list.
     */
    public void enrichProducts(ArrayList<ProductModel> collectionProducts) {
        loadingProducts = true;
        productViewHelper.fetchMetafields(activity.getApplicationContext(), collectionProducts, disposables, showDefaultVariantOnly,false,metafields, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                if (productAdapter != null) productAdapter.notifyDataSetChanged();
                loadingProducts = false;
                loadingMore = false;
            }

            @Override
            public void onTaskFailed(Object response) {

            }
        });
    }

    /**
     * The same metafield fetch with its option flag on, used when the session asks for variant
     * prices; completion redraws the list and clears loadingBoostProducts.
     */
    public void enrichProductsWithOptions(ArrayList<ProductModel> collectionProducts) {
        loadingBoostProducts = true;
        productViewHelper.fetchMetafields(activity.getApplicationContext(), collectionProducts,
                disposables, showDefaultVariantOnly,true,metafields, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                if (productAdapter != null)
                    productAdapter.notifyDataSetChanged();
                loadingBoostProducts = false;
                loadingBoostProducts = false;
            }

            @Override
            public void onTaskFailed(Object response) {

            }
        });
    }

    /**
     * Fetches variant prices for a page when currency display is on and redraws the list when
     * done; a failure leaves the list as it is.
     */
    private void enrichProductsWithMetadata(ArrayList<ProductModel> list) {
        productRenderer.fetchVariantPrices(activity.getApplicationContext(), list,
                "", null,
                true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                if (productAdapter != null)
                    productAdapter.notifyDataSetChanged();
            }
            @Override
            public void onTaskFailed(Object response) {

            }
        });
    }

    /**
     * Adapter for the search results: optional header rows, product items and a footer row.
     */
    public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private final int defaultSpan = 1;
        private final View footerView;
        private Picasso picasso;
        /**
         * Heart bitmaps are decoded once per adapter; the selected one is tinted.
         */
        private Bitmap unselectedHeart = null;
        private Bitmap selectedHeart = null;
        /**
         * Product action config, read once per adapter; since each text change builds a new
         * adapter, a changed setting shows on the next query.
         */
        private String actionsJson;


        /**
         * Picasso comes from ImageLoader for this context; the same instance loads every product
         * image bound by this adapter.
         */
        public ProductListAdapter(View footerView, Context context) {
            this.context = context;
            this.footerView = footerView;
            this.picasso = ImageLoader.getInstance(context);
            unselectedHeart = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_heart_unselected);
            selectedHeart = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_heart_selected);
            selectedHeart = PlobalFunctions.tintBitmap(selectedHeart);
            actionsJson = prefs3.getString(getString(R.string.product_actions_search), "");
        }

        /**
         * With products the footer is the last position, product count plus headerCount: 10
         * products and 3 headers put it at 13. With none it is position 0.
         */
        public boolean isFooter(int position) {
            return !(products != null && products.size() > 0)
                    ? (position == 0)
                    : (position == (products.size() + headerCount));
        }

        /**
         * Types: 1 keyword header, 2 category header and 3 product header (list layout only, at
         * positions 0, 1 and 2), 5 footer, 4 product.
         */
        @Override
        public int getItemViewType(int position) {
            if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                if (isKeywordHeader(position)) {
                    return 1;
                } else if (isCategoryHeader(position)) {
                    return 2;
                } else if (isProductHeader(position)) {
                    return 3;
                }
            }
            if (isFooter(position)) {
                return 5;
            } else{
                return 4;
            }
        }

        /**
         * Builds holders by type; product items are chosen by search layout, layoutId and image
         * configuration, with image sizes passed to the holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    // Header and footer holders wrap the single views inflated in onCreateView.
                    return new KeywordHeaderViewHolder(keywordHeaderView);
                case 2:
                    return new CategoryHeaderViewHolder(categoryHeaderView);
                case 3:
                    return new ProductHeaderViewHolder(productHeaderView);
                case 4:
                    View view;
                    // -1 keeps the item layout's own image size.
                    int width =-1;
                    int height=-1;
                    if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                        // List layout: without an image config, or with an unknown view type, the
                        // plain list item; square and vertical both give a square image at
                        // product_listitem_width.
                        if (imageConfig == null) {
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                        }
                        else {
                            switch (imageConfig.getImage_view_type()){
                                case "square":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = width;
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                    break;
                                case "vertical":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = (int) (width * 1);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                    break;
                                default:
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null, false);
                            }
                        }
                    }
                    else {
                        // Grid: layoutId "2" always uses its own item; otherwise a known image
                        // view type picks the sized item.
                        if (imageConfig == null) {
                            view = layoutId.equals("2") ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null) : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                        }
                        else {
                            switch (imageConfig.getImage_view_type()){
                                case "square":
                                    // Square grid image: width halfWidthPx and height smaller by
                                    // 2.5 item margins, so 240 px with an 8 px margin gives 240 by
                                    // 220.
                                    width = halfWidthPx;
                                    height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    view = layoutId.equals("2") ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null) : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    break;
                                case "vertical":
                                    width = halfWidthPx;
                                    // Vertical grid image is 1.5 times as tall before the margin
                                    // cut: 240 px wide gives 360, then 340 with an 8 px margin.
                                    int firstHeight = (int) (halfWidthPx * 1.5);
                                    height = firstHeight - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    view = layoutId.equals("2") ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null) : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    break;
                                default:
                                    view = layoutId.equals("2") ? LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null) : LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            }
                        }
                    }
                    return new ProductViewHolder(view, width,height);
                case 5:
                    return new FooterViewHolder(footerView);
            }
            return null;
        }

        /**
         * Header checks use fixed positions and are consulted only in the list layout.
         */
        public boolean isKeywordHeader(int position) {
            return position == 0;
        }
        public boolean isCategoryHeader(int position) {
            return position == 1;
        }

        public boolean isProductHeader(int position) {
            return position == 2;
        }

        /**
         * Binds product rows only; headers and footer keep their content. In order it picks promo
         * content, resets the card parts, then binds stock state, title, ratings, labels, image,
         * prices and stickers, the action views and the item click.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 4:
                    try {
                        if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")){
                            // In the list layout headerCount is subtracted to turn the adapter
                            // position into a product index: position 5 with 3 headers shows
                            // product 2.
                            position = position - headerCount;
                        }
                        if(!allowBinding) {
                            break;
                        }
                        final ProductViewHolder listItemholder = (ProductViewHolder) holder;
                        final ProductModel product = products.get(position);
                        boolean promo = true;
                        // Promo and shop-the-look content is considered only for a non-empty
                        // search layout other than the list layout.
                        if(TextUtils.isEmpty(searchLayoutId) || searchLayoutId.equalsIgnoreCase("search_v1.1")){
                            promo = false;
                        }
                        if (promo) {
                            ConfigModel configPresent = productRenderer.parseProductConfig(activity, product);
                            if (configPresent.object1 != null) {
                                // A configured item with no kind in object4 is a promo banner, and
                                // "shop_the_look" gives the look card; either fills its own part
                                // and ends binding, while any other kind falls through to the
                                // regular card.
                                if (configPresent.object4 == null) {
                                    listItemholder.gridItemLayout.setVisibility(View.GONE);
                                    listItemholder.shopTheLookLayout.setVisibility(View.GONE);
                                    listItemholder.promoBannerLayout.setVisibility(View.VISIBLE);
                                    if(listItemholder.shopTheLookButton !=null) {
                                        listItemholder.shopTheLookButton.setVisibility(View.GONE);
                                    }
                                    productRenderer.bindProductImage(activity,configPresent, product, listItemholder.promoBannerLayout,
                                            listItemholder.promoBannerImage, listItemholder.promoBannerProgress,
                                            halfWidthPx,picasso);
                                    break;
                                } else {
                                    if (configPresent.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        listItemholder.gridItemLayout.setVisibility(View.GONE);
                                        listItemholder.promoBannerLayout.setVisibility(View.GONE);
                                        listItemholder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                        if(listItemholder.shopTheLookButton !=null) {
                                            listItemholder.shopTheLookButton.setVisibility(View.VISIBLE);
                                        }
                                        productRenderer.bindProductCard(activity,configPresent,product,
                                                listItemholder.shopTheLookLayout,listItemholder.shopTheLookImage,
                                                listItemholder.shopTheLookProgress,halfWidthPx,picasso);
                                        break;
                                    }
                                }
                            }
                        }
                        // Back to a regular card: the grid part shows and the promo parts hide,
                        // since a recycled holder may last have shown a promo. The list item has
                        // none of these grid views, and the catch lets binding go on.
                        try {
                            if(listItemholder.shopTheLookButton !=null) {
                                listItemholder.shopTheLookButton.setVisibility(View.VISIBLE);
                            }
                            listItemholder.gridItemLayout.setVisibility(View.VISIBLE);
                            listItemholder.shopTheLookLayout.setVisibility(View.GONE);
                            listItemholder.promoBannerLayout.setVisibility(View.GONE);
                        } catch (Exception ignored){
                        }
                        // Out-of-stock items get a half-transparent image and their label; others
                        // are reset, as the holder may be recycled.
                        if(product.isOutOfStock()){
                            listItemholder.productImage.setAlpha((float) 0.5);
                            listItemholder.outOfStockText.setVisibility(View.VISIBLE);
                        } else{
                            listItemholder.productImage.setAlpha((float) 1);
                            listItemholder.outOfStockText.setVisibility(View.GONE);
                        }

                        // Titles are rendered as HTML; an empty title clears text left by a
                        // recycled holder.
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            listItemholder.titleText.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            listItemholder.titleText.setText("");
                        }
                        sessionManager.applyTitleStyle(product, listItemholder.titleText);
                        // Ratings are bound only with a reviews config; the product id goes into
                        // the rating text's tag before they are applied.
                        if (reviews != null) {
                            try {
                                listItemholder.reviewText.setTag(product.getProduct_id());
                                ConfigModel configModel1 = new ConfigModel();
                                configModel1.object3 = listItemholder.reviewText;
                                configModel1.object4 = listItemholder.ratingBar;
                                productViewHelper.applyRatings(activity.getApplicationContext(),
                                        product, reviews, configModel1);
                            } catch (Exception ignored) {
                            }
                        }
                        // Discount labels are added through productViewHelper with the search page
                        // tag, the grid layout id and the alignment.
                        productViewHelper.addDiscountLabel(context,
                                getString(R.string.tag_analytics_search), listItemholder.additionalLabelLayout, null, product, layoutId, contentAlignment);
                        loadImage(picasso, listItemholder.productImage, listItemholder.imageProgress, product.getImageInfo());
                        // The compare-at price is struck through.
                        listItemholder.mrpText.setPaintFlags(listItemholder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        // a failure while binding prices skips the action buttons but still binds the item click
                        boolean showActions = true;
                        try {
                            // Corner slots exist only in layout "2" items; they are emptied
                            // because a recycled holder still holds the previous product's actions
                            // and discount label.
                            if(listItemholder.bottomLeftActions !=null) {
                                listItemholder.topLeftActions.removeAllViews();
                                listItemholder.topRightActions.removeAllViews();
                                listItemholder.bottomLeftActions.removeAllViews();
                                listItemholder.bottomRightActions.removeAllViews();
                            }
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                // Prices, stickers and discounts all use the first variant; a
                                // product without variants gets none of them.
                                final Variant variant = product.getVariantList().get(0);
                                try {
                                    showStickers(listItemholder.stickerLayout,listItemholder.stickerImage,
                                            listItemholder.stickerTitle,variant,product,
                                            listItemholder.productImage,listItemholder.stickerProgress);
                                } catch (Exception ignored) {
                                }
                                float price = variant.getPrice();
                                // The list layout always sets the price text; the grid sets it
                                // only with showPrice on, and hides it otherwise.
                                if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                    listItemholder.discountedPriceText.setText(sessionManager.formatAmount(String.valueOf(price), "product.price"));
                                }
                                else if(showPrice){
                                    if (!TextUtils.isEmpty(sourceType)) {
                                        if (sourceType.equals("shopify")) {
                                        }
                                    }
                                    listItemholder.discountedPriceText.setText(sessionManager.formatAmount(String.valueOf(price), "product.price"));
                                }
                                else{
                                    listItemholder.discountedPriceText.setVisibility(View.GONE);
                                }
                                // A total discount above 0 turns on discount display.
                                float discp = variant.getTotal_discount();

                                // if discount price > 0 set the price text - original price and discounted price
                                if (discp > 0) {
                                    // Read fresh on every discounted bind.
                                    if (AppConfig.productListingConfig != null && AppConfig.productListingConfig.percentageConfigJsonObject != null && !AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")) {
                                        try {
                                            showPercentage = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    if (!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                        listItemholder.discountedPriceText.setText(sessionManager.formatAmount(String.valueOf(price), "product.price"));
                                    }
                                    else if (showPrice){
                                        listItemholder.discountedPriceText.setText(sessionManager.formatAmount(String.valueOf(price), "product.price"));
                                    }
                                    else{
                                        listItemholder.discountedPriceText.setVisibility(View.GONE);
                                    }
                                    // List layout with percentages on: discount colour, percentage
                                    // text and, when the original price is positive, the struck
                                    // compare-at price.
                                    if (showPercentage && !TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                                        productViewHelper.applyDiscountPriceColor(activity, listItemholder.discountedPriceText, variant, product);

                                        String disc = sessionManager.formatDiscount(String.valueOf(discp));
                                        listItemholder.discountPercentText.setVisibility(View.VISIBLE);
                                        listItemholder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), disc));
                                        float originalPrice = variant.getOriginal_price();
                                        if (originalPrice > 0) {
                                            productViewHelper.applyDiscountPriceColor(activity, listItemholder.discountedPriceText, variant, product);
                                            listItemholder.mrpText.setVisibility(View.VISIBLE);
                                            listItemholder.mrpText.setText(sessionManager.formatAmount(String.valueOf(originalPrice), "product.compare_at_price"));
                                        } else {
                                            listItemholder.mrpText.setVisibility(View.GONE);
                                        }
                                    }
                                    else {
                                        // Grid: the percentage text sits in the item when the
                                        // layout is not "2" and the item has that view.
                                        if (showPercentage && !layoutId.equals("2") && listItemholder.discountPercentText !=null){
                                            String disc = sessionManager.formatDiscount(String.valueOf(discp));
                                            listItemholder.discountPercentText.setVisibility(View.VISIBLE);
                                            listItemholder.discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), disc));
                                        }
                                        else if (layoutId.equals("2") && showPercentage && AppConfig.productListingConfig.gridConfigJsonObject.has("discount_percentage")) {
                                            // Layout "2": the percentage becomes its own label,
                                            // placed in the corner slot named by the grid config's
                                            // discount_percentage position; an unknown position
                                            // places nothing.
                                            JSONObject discountOnImageObject =
                                                    AppConfig.productListingConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                            if (discountOnImageObject.has("position")) {
                                                LayoutInflater inflater =
                                                        LayoutInflater.from(context);
                                                View v = inflater.inflate(R.layout.discount_textview, null);
                                                TextView discountTextField =
                                                        v.findViewById(R.id.txt_discount_percent);
                                                String disc = sessionManager.formatDiscount(String.valueOf(discp));
                                                discountTextField.setText(String.format(context.getString(R.string.msg_percentage_off), disc));
                                                int topLeftInt = 0, topRightInt = 0,
                                                        bottomLeftInt = 0, bottomRightInt = 0;
                                                String discountPosition = discountOnImageObject.getString("position");
                                                switch (discountPosition) {
                                                    case "top-left":
                                                        topLeftInt = 1;
                                                        break;
                                                    case "top-right":
                                                        topRightInt = 1;
                                                        break;
                                                    case "bottom-left":
                                                        bottomLeftInt = 1;
                                                        break;
                                                    case "bottom-right":
                                                        bottomRightInt = 1;
                                                }
                                                if (topLeftInt == 1) {
                                                    if (listItemholder.topLeftActions != null) {
                                                        listItemholder.topLeftActions.addView(v);
                                                    }
                                                } else if (topRightInt == 1) {
                                                    if (listItemholder.topRightActions != null) {
                                                        listItemholder.topRightActions.addView(v);
                                                    }
                                                } else if (bottomLeftInt == 1) {
                                                    if (listItemholder.bottomLeftActions != null) {
                                                        listItemholder.bottomLeftActions.addView(v);
                                                    }
                                                } else if (bottomRightInt == 1) {
                                                    if (listItemholder.bottomRightActions != null) {
                                                        listItemholder.bottomRightActions.addView(v);
                                                    }
                                                }
                                            }
                                        }

                                        float originalPrice = variant.getOriginal_price();
                                        // The original price shows only when enabled and positive.
                                        if (showOriginalPrice && originalPrice > 0) {
                                            productViewHelper.applyDiscountPriceColor(activity, listItemholder.discountedPriceText, variant, product);
                                            listItemholder.mrpText.setVisibility(View.VISIBLE);
                                            listItemholder.mrpText.setText(sessionManager.formatAmount(String.valueOf(originalPrice), "product.compare_at_price"));
                                        } else {
                                            listItemholder.mrpText.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                else {
                                    // No discount: the compare-at price is hidden and the
                                    // percentage made invisible, so its space stays.
                                    listItemholder.mrpText.setVisibility(View.GONE);
                                    if(listItemholder.discountPercentText!=null){
                                        listItemholder.discountPercentText.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            showActions = false;
                        }
                        // Action views are built only for the grid, and not when binding the
                        // prices threw.
                        if(showActions && (TextUtils.isEmpty(searchLayoutId) || !searchLayoutId.equalsIgnoreCase("search_v1.1"))) {
                               try {
                                   // replace the previously added action views
                                   listItemholder.actionLayout.removeAllViews();
                                   if (!TextUtils.isEmpty(actionsJson)) {
                                       // layoutFlag marks the layout "2" item, where icon actions
                                       // go into corners at a small size.
                                       boolean layoutFlag = layoutId.equals("2");
                                       JSONArray actionArray = new JSONArray(actionsJson);
                                       LayoutInflater inflater = getLayoutInflater();
                                       for (int actionIndex = 0; actionIndex < actionArray.length(); actionIndex++) {
                                           JSONObject actionObject = actionArray.getJSONObject(actionIndex);
                                           String actionType = actionObject.getString("type");
                                           String layout_id = actionObject.getString("layout_id");
                                           View v;
                                           boolean showActionImage = false;
                                           // layout_id "1" actions are icons: favourite, share and
                                           // add-to-cart. Views of other action types are not
                                           // added.
                                           if (layout_id.equals("1")) {
                                               v = inflater.inflate(R.layout.product_action_item, null);
                                               if (layoutFlag) {
                                                   v = inflater.inflate(R.layout.product_action_item_2, null);
                                               }
                                               ImageView actionItemImage = v.findViewById(R.id.product_action_item_imgView);

                                               if (actionType.equals(getString(R.string.product_action_fav))) {
                                                   // The heart reflects wishlist membership at bind
                                                   // time; -1 means not in the wishlist.
                                                   int index = wishlistManager.indexInWishList(product);
                                                   Bitmap image = index != -1 ? selectedHeart : unselectedHeart;
                                                   if (image != null) {
                                                       actionItemImage.setImageBitmap(image);
                                                   } else {
                                                       actionItemImage.setImageResource(2131230987);
                                                   }

                                                   v.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View wishView) {
                                                           // With the apiToken setting on, a logged-in customer
                                                           // is needed: signed in, the toast uses the bind-time
                                                           // index and code 10 is sent; otherwise the login
                                                           // screen opens. Without the setting, code 10 is sent
                                                           // at once with a toast based on the current
                                                           // wishlist.
                                                           if (AppConfig.ApiSettings.apiToken) {
                                                               if (dataManager.isNetworkAvailable()) {
                                                                   // if user is logged in
                                                                   if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                                       if (index != -1) {
                                                                           showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                                                                       } else {
                                                                           showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                                                                       }
                                                                       Bundle bundle = new Bundle();
                                                                       bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                                       // The bundle carries the add tag, the product and,
                                                                       // when present, its first variant id.
                                                                       bundle.putString("TAG", getString(R.string.add));
                                                                       bundle.putParcelable(getString(R.string.wish_list), product);
                                                                       try {
                                                                           if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                               bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                                                                           }
                                                                       } catch (Exception ignored) {
                                                                       }
                                                                       sendToActivity(10, bundle);
                                                                   } else {
                                                                       //open the login activity
                                                                       Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                                       intent.putExtra("is_guest_login", false);
                                                                       intent.putExtra("isFromPlaceOrder", true);
                                                                       intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_pdp));
                                                                       // Login opens with request code 900, which
                                                                       // onActivityResult here does not act on.
                                                                       startActivityForResult(intent, 900);
                                                                       getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                   }
                                                               } else {
                                                                   showCustomToast(getString(R.string.internet_unavailble));
                                                               }
                                                           } else {
                                                               CrashReporter.logToCrashlytics(logTag + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                                                               int currentIndex = wishlistManager.indexInWishList(product);
                                                               if (currentIndex != -1) {
                                                                   showCustomToast(getResources().getString(R.string.remove_from_wishlist));
                                                               } else {
                                                                   showCustomToast(getResources().getString(R.string.adding_to_wishlist));
                                                               }
                                                               Bundle bundle = new Bundle();
                                                               bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                               bundle.putString("TAG", getString(R.string.add));
                                                               bundle.putParcelable(getString(R.string.wish_list), product);
                                                               try {
                                                                   if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                       bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                                                                   }
                                                               } catch (Exception ignored) {
                                                               }
                                                               sendToActivity(10, bundle);
                                                           }
                                                       }
                                                   });
                                                   showActionImage = true;
                                               } else if (actionType.equals(getString(R.string.product_action_share))) {
                                                   // Share: builds a plain-text message and opens the
                                                   // system chooser, then logs share analytics.
                                                   actionItemImage.setImageResource(com.mikelau.croperino.R.drawable.share);
                                                   v.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(final View id) {

                                                           CrashReporter.logToCrashlytics(logTag + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                                                           // A selected-language title is used when
                                                           // multi-language is on and one exists.
                                                           String title = product.getTitle();
                                                           if (sessionManager.isMultiLanguageEnabled() && !TextUtils.isEmpty(product.product_selected_lang_title)) {
                                                               title = product.product_selected_lang_title;
                                                           }
                                                           Spanned htmlTitle;
                                                           if (!TextUtils.isEmpty(title)) {
                                                               htmlTitle = Html.fromHtml(title);
                                                           } else {
                                                               htmlTitle = Html.fromHtml(" ");
                                                           }
                                                           String shareBody = "";
                                                           // Share text is the formatted message with app name
                                                           // and title, four line breaks, then a link built
                                                           // from host, product path and product id when deep
                                                           // linking is enabled, else the product URL.
                                                           if (AppConfig.clientInfo != null) {
                                                               if (AppConfig.clientInfo.is_deep_linking_enable()) {
                                                                   shareBody = String.format(getString(R.string.product_share_message1) + "",
                                                                           getString(R.string.app_name), htmlTitle) + getString(R.string.nextline) + getString(R.string.nextline)
                                                                           + getString(R.string.nextline) + getString(R.string.nextline)
                                                                           + getString(R.string.deep_link_host) + getString(R.string.deep_link_product_suburl) + product.getProduct_id();
                                                               } else {
                                                                   shareBody = String.format(getString(R.string.product_share_message1) + "",
                                                                           getString(R.string.app_name), htmlTitle) + getString(R.string.nextline) + getString(R.string.nextline)
                                                                           + getString(R.string.nextline) + getString(R.string.nextline)
                                                                           + product.getProductURL();
                                                               }
                                                           } else {
                                                               shareBody = String.format(getString(R.string.product_share_message1) + "",
                                                                       getString(R.string.app_name), htmlTitle) + getString(R.string.nextline) + getString(R.string.nextline)
                                                                       + getString(R.string.nextline) + getString(R.string.nextline)
                                                                       + product.getProductURL();
                                                           }
                                                           Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                           sharingIntent.setType("text/plain");
                                                           sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                                           startActivity(
                                                                   Intent.createChooser(sharingIntent, "Sharing " + htmlTitle + " via " +
                                                                           getString(R.string.app_name)));
                                                           eventLogger3.logProductShareAnalytics(activity, product, getString(R.string.tag_analytics_search));
                                                       }
                                                   });
                                                   showActionImage = true;
                                               } else if (actionType.equals(getString(R.string.product_action_addtocart))) {
                                                   // The add-to-cart icon adds through the quick-add
                                                   // path.
                                                   actionItemImage.setImageResource(R.drawable.ic_add_to_cart);
                                                   v.setOnClickListener(new AddToCartClickListener(true));
                                                   showActionImage = true;
                                               }
                                               // The last action's divider is hidden so no line
                                               // trails the row.
                                               if ((actionArray.length() - 1) == actionIndex) {
                                                   final TextView actionDivider = v.findViewById(R.id.product_action_item_divider);
                                                   actionDivider.setVisibility(View.GONE);
                                               }
                                               // The product index travels in the tag for the click
                                               // handlers.
                                               v.setTag(position);
                                               if (showActionImage) {
                                                   // Layout "2": divider hidden, icon shrunk with small
                                                   // margins, and the view put in the corner named by
                                                   // position; without a position the icon is not
                                                   // added.
                                                   if (layoutFlag) {
                                                       final TextView actionDivider = v.findViewById(R.id.product_action_item_divider);
                                                       actionDivider.setVisibility(View.GONE);
                                                       RelativeLayout.LayoutParams layoutParams =
                                                               new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.wish_icon_small_size),
                                                                       (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                                       layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_3),
                                                               (int) getResources().getDimension(R.dimen.top_margin_3),
                                                               (int) getResources().getDimension(R.dimen.top_margin_3),
                                                               (int) getResources().getDimension(R.dimen.top_margin_3));

                                                       actionItemImage.setLayoutParams(layoutParams);

                                                       if (actionObject.has("position")) {
                                                           String actionPosition = actionObject.getString("position");
                                                           int topLeftInt = 0, topRightInt = 0, bottomLeftInt = 0, bottomRightInt = 0;
                                                           switch (actionPosition) {
                                                               case "top-left":
                                                                   topLeftInt = 1;
                                                                   break;
                                                               case "top-right":
                                                                   topRightInt = 1;
                                                                   break;
                                                               case "bottom-left":
                                                                   bottomLeftInt = 1;
                                                                   break;
                                                               case "bottom-right":
                                                                   bottomRightInt = 1;
                                                           }
                                                           if (topLeftInt == 1) {
                                                               if (listItemholder.topLeftActions != null) {
                                                                   listItemholder.topLeftActions.addView(v);
                                                               }
                                                           } else if (topRightInt == 1) {
                                                               if (listItemholder.topRightActions != null) {
                                                                   listItemholder.topRightActions.addView(v);
                                                               }
                                                           } else if (bottomLeftInt == 1) {
                                                               if (listItemholder.bottomLeftActions != null) {
                                                                   listItemholder.bottomLeftActions.addView(v);
                                                               }
                                                           } else if (bottomRightInt == 1) {
                                                               if (listItemholder.bottomRightActions != null) {
                                                                   listItemholder.bottomRightActions.addView(v);
                                                               }
                                                           }
                                                       }

                                                   } else {
                                                       // Other grids add the icons in order to the action
                                                       // row.
                                                       listItemholder.actionLayout.addView(v);
                                                   }
                                               }
                                           } else {
                                               // A non-"1" action clears the row, icons added for
                                               // earlier actions included, and forces left-to-right
                                               // layout.
                                               listItemholder.actionLayout.removeAllViews();
                                               listItemholder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                               // layout_id "2" gives a quantity stepper for the
                                               // first variant's cart quantity; any other gives an
                                               // add-to-cart button.
                                               if (layout_id.equals("2")) {
                                                   // Cart quantity for variant index 0, captured at
                                                   // bind time; the dialog and the plus listener use
                                                   // this value.
                                                   final int quantity = wishlistManager.getCartQuantity(product, 0);
                                                   View quantityLayout = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                   ImageView plusIcon = quantityLayout.findViewById(R.id.product_item_addtocart_plus);
                                                   ImageView minusIcon = quantityLayout.findViewById(R.id.product_item_addtocart_minus);
                                                   final TextView quantityTextView = quantityLayout.findViewById(R.id.product_item_addtocart_total_quantity);
                                                   plusIcon.setTag(position);
                                                   minusIcon.setTag(position);
                                                   quantityTextView.setText(String.valueOf(quantity));
                                                   AddToCartClickListener clickListener = new AddToCartClickListener(false);
                                                   plusIcon.setOnClickListener(clickListener);
                                                   // The plus listener carries the current quantity, so
                                                   // a tap with 2 in the cart sends an update to 3.
                                                   clickListener.setPosition(quantity);
                                                   final Integer quantityIndex = position;

                                                   // open quantity dialog box on click of number present in the layout
                                                   quantityTextView.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           try {
                                                               // Tapping the count opens a dialog prefilled with
                                                               // the shown quantity.
                                                               Dialog dialog = new Dialog(context);
                                                               dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                               dialog.setContentView(R.layout.dialog_edit_qty);
                                                               dialog.setCancelable(true);
                                                               final EditText editText = dialog.findViewById(R.id.editText_qty);
                                                               final TextView submitButton = dialog.findViewById(R.id.qty_dialog_button_submit);
                                                               dialog.show();
                                                               editText.setText(quantityTextView.getText().toString());
                                                               submitButton.setOnClickListener(new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       // Empty input keeps the dialog open with a toast.
                                                                       if (!TextUtils.isEmpty(editText.getText().toString())) {
                                                                           if (quantityIndex != null) {
                                                                               // if internet is available then perform the action of add to cart
                                                                               if (dataManager.isNetworkAvailable()) {
                                                                                   int editCurrentQty;
                                                                                   try {
                                                                                       editCurrentQty = Integer.parseInt(editText.getText().toString());
                                                                                   } catch (NumberFormatException ex) {
                                                                                       // A number too large for an int is refused as an empty entry is. The dialog stays open.
                                                                                       showCustomToast(getString(R.string.cart_edit_quantity_empty));
                                                                                       return;
                                                                                   }
                                                                                   dialog.dismiss();
                                                                                   if (products != null && products.size() > 0) {
                                                                                       final ProductModel currentProduct = products.get(quantityIndex);
                                                                                       ShoppingCartItem currentCartItem = new ShoppingCartItem();
                                                                                       currentCartItem.setProduct(currentProduct);
                                                                                       currentCartItem.setQuantity(editCurrentQty);
                                                                                       currentCartItem.setAvailableForSale(true);
                                                                                       currentCartItem.setSelling_plan_id("");
                                                                                       currentCartItem.setVariantIndex(0);
                                                                                       currentCartItem.setVariant_id(currentProduct.getVariantList().get(0).getVariants_Id());
                                                                                       Bundle bundle = new Bundle();
                                                                                       // Not in the cart: an add with the entered quantity,
                                                                                       // or, when the bound quantity is above 0, an update
                                                                                       // with the entry as ID.
                                                                                       if (wishlistManager.indexOfCartItem(currentCartItem) == -1) {
                                                                                           if (quantity > 0) {
                                                                                               currentCartItem.setQuantity(quantity);
                                                                                               bundle.putString("TAG", getString(R.string.tag_update));
                                                                                               bundle.putInt("ID", editCurrentQty);
                                                                                           } else {
                                                                                               bundle.putString("TAG", getString(R.string.add));
                                                                                           }
                                                                                           bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                                           bundle.putParcelable(getString(R.string.cart_item), currentCartItem);
                                                                                           bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                           bundle.putInt("product_position", quantityIndex);
                                                                                           sendToActivity(9, bundle);
                                                                                       } else {
                                                                                           // Already in the cart: a positive entry updates to
                                                                                           // that value, and 0 sends a delete for the current
                                                                                           // cart quantity; ID holds the entry in both cases.
                                                                                           if (editCurrentQty > 0) {
                                                                                               currentCartItem.setQuantity(quantity);
                                                                                               bundle.putString("TAG", getString(R.string.tag_update));
                                                                                               bundle.putInt("ID", editCurrentQty);
                                                                                           } else {
                                                                                               bundle.putString("TAG", getString(R.string.delete));
                                                                                               currentCartItem.setQuantity(wishlistManager.getCartQuantity(currentProduct, 0));
                                                                                           }
                                                                                           bundle.putInt("ID", editCurrentQty);
                                                                                           bundle.putBoolean("send_order_details", true);
                                                                                           bundle.putInt("product_position", quantityIndex);
                                                                                           bundle.putParcelable(getString(R.string.cart_item), currentCartItem);
                                                                                           sendToActivity(9, bundle);
                                                                                       }
                                                                                   }
                                                                               } else {
                                                                                   showCustomToast(getResources().getString(R.string.internet_unavailble));
                                                                               }
                                                                           }
                                                                       } else {
                                                                           showCustomToast(getString(R.string.cart_edit_quantity_empty));
                                                                       }
                                                                   }
                                                               });
                                                           } catch (Exception ex) {
                                                               ex.getMessage();
                                                           }
                                                       }
                                                   });
                                                   // on click of '-' icon, it reduces the quantity or removes the item from the cart
                                                   minusIcon.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           try {
                                                               CrashReporter.logToCrashlytics(logTag + "product_action_LinearLayout-removeCartLayout");
                                                               // A shown count of 0 does nothing.
                                                               if (!quantityTextView.getText().toString().equals("0")) {
                                                                   Integer currentIndex = (Integer) view.getTag();
                                                                   if (currentIndex != null) {
                                                                       // if the internet is available, show the progress message and send the update to the activity
                                                                       if (dataManager.isNetworkAvailable()) {
                                                                           int currentQty = Integer.parseInt(quantityTextView.getText().toString());
                                                                           // The shown count drops by one: 3 becomes an update
                                                                           // to 2, and 1 becomes a delete of the whole cart
                                                                           // quantity.
                                                                           int newQty = currentQty - 1;
                                                                           if (products != null && products.size() > 0) {
                                                                               final ProductModel currentProduct = products.get(currentIndex);
                                                                               progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                               progressDialog.show();
                                                                               ShoppingCartItem selectedProductItem = new ShoppingCartItem();
                                                                               selectedProductItem.setProduct(currentProduct);
                                                                               selectedProductItem.setQuantity(currentQty);
                                                                               selectedProductItem.setAvailableForSale(true);
                                                                               selectedProductItem.setSelling_plan_id("");
                                                                               selectedProductItem.setVariantIndex(0);
                                                                               selectedProductItem.setVariant_id(currentProduct.getVariantList().get(0).getVariants_Id());
                                                                               Bundle bundle = new Bundle();
                                                                               if (newQty > 0) {
                                                                                   bundle.putString("TAG", getString(R.string.tag_update));
                                                                                   bundle.putInt("ID", newQty);
                                                                               } else {
                                                                                   bundle.putString("TAG", getString(R.string.delete));
                                                                                   selectedProductItem.setQuantity(wishlistManager.getCartQuantity(currentProduct, 0));
                                                                               }
                                                                               bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                                               bundle.putParcelable(getString(R.string.cart_item), selectedProductItem);
                                                                               bundle.putInt("product_position", currentIndex);
                                                                               sendToActivity(9, bundle);
                                                                           }
                                                                       } else {
                                                                           showCustomToast(getResources().getString(R.string.internet_unavailble));
                                                                       }
                                                                   }
                                                               }
                                                           } catch (Exception ignored) {
                                                           }
                                                       }
                                                   });
                                                   listItemholder.actionLayout.addView(quantityLayout);
                                               } else {
                                                   // Button action with optional theme colours for
                                                   // background and title; a malformed colour throws,
                                                   // and the catch below ends adding the remaining
                                                   // actions.
                                                   JSONObject btnViewProperties;
                                                   View buttonView = inflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                   if (actionObject.has("theme")) {
                                                       btnViewProperties = actionObject.getJSONObject("theme");
                                                       RelativeLayout r = buttonView.findViewById(R.id.product_item_main_relative_layout);
                                                       TextView btnTextView = buttonView.findViewById(R.id.product_item_addtocart_textView);
                                                       r.setBackgroundColor(Color.parseColor(btnViewProperties.getString("bg_color")));
                                                       btnTextView.setTextColor(Color.parseColor(btnViewProperties.getString("title_color")));
                                                   }
                                                   buttonView.setTag(position);
                                                   // The button adds through the quick-add path.
                                                   buttonView.setOnClickListener(new AddToCartClickListener(true));
                                                   listItemholder.actionLayout.addView(buttonView);
                                               }
                                           }
                                       }
                                   }
                               } catch (Exception ex) {
                                   try {
                                       ex.printStackTrace();
                                   } catch (Exception ignored) {
                                   }
                               }
                        }
                        // Tapping the item opens product details with the product and its first
                        // variant id, scaling up from the tapped view.
                        listItemholder.itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashReporter.logToCrashlytics(logTag + "listItemHolder-setOnClickListener-id-" + product.getProduct_id());
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                intent.putExtra("TAG", product);
                                intent.putExtra("ID", product.getVariantList().get(0).getVariants_Id());
                                Bundle bundle = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
                                context.startActivity(intent, bundle);
                            }
                        });
                        // The holder records its product index and is set as the item's tag.
                        listItemholder.position = position;
                        listItemholder.itemLayout.setTag(listItemholder);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Products plus headers plus the footer: 10 products and 3 headers give 14 rows, and an
         * empty grid gives the footer alone.
         */
        @Override
        public int getItemCount() {
            return (products != null && products.size() > 0) ? products.size() + 1 +  headerCount : headerCount + 1;
        }

        /**
         * Holds the views of one product item; fields left null are ones the chosen item layout
         * does not use.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {

            View itemLayout;
            TextView titleText, mrpText, discountedPriceText;
            LinearLayout ratingBarLayout,additionalLabelLayout;
            ImageView productImage,imageViewVideo,shareIcon,stickerImage;
            TextView outOfStockText,discountPercentText,stickerTitle;
            DotProgressBar imageProgress,stickerProgress;
            LinearLayout actionLayout, stickerLayout;
            int position;
            TextView reviewText;
            RatingBar ratingBar;
            RelativeLayout shopTheLookLayout,promoBannerLayout;
            LinearLayout gridItemLayout,topLeftActions,topRightActions,bottomLeftActions,bottomRightActions;
            ImageView promoBannerImage,shopTheLookImage;
            DotProgressBar promoBannerProgress,shopTheLookProgress;
            Button addToCartButton;
            TextView shopTheLookButton;

            /**
             * Finds views for the list or grid item; list items hide their own add-to-cart button.
             * A width and height of -1 keep the layout's image size.
             */
            public ProductViewHolder(View itemView, int width, int height) {

                super(itemView);
                itemLayout = itemView;
                discountedPriceText = itemView.findViewById(R.id.txt_price_discounted);
                mrpText = itemView.findViewById(R.id.txt_price_mrp);
                ratingBarLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);
                if(!TextUtils.isEmpty(searchLayoutId) && searchLayoutId.equalsIgnoreCase("search_v1.1")) {
                    addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                    addToCartButton.setVisibility(View.GONE);
                    titleText = itemView.findViewById(R.id.txtView_product_name);
                    productImage = itemView.findViewById(R.id.imgView_product_image);
                } else{
                    titleText = itemView.findViewById(R.id.txt_product_title);
                    productImage = itemView.findViewById(R.id.imageview_product);
                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);
                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerProgress = itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    gridItemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    // Layout "2" items: corner slots are found, content alignment is applied to
                    // title, price and labels, and the card gets equal margins on all sides.
                    if (layoutId.equals("2")) {
                        topLeftActions = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        topRightActions = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        bottomLeftActions = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        bottomRightActions = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        FlowLayout priceLayout = itemView.findViewById(R.id.flow_layout_price);
                        if (!contentAlignment.equals("center")) {
                            LinearLayout updatedLayout = itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout updatedPriceLayout = itemView.findViewById(R.id.linear_layout_price);
                            updatedLayout.setGravity(Gravity.START);
                            updatedPriceLayout.setGravity(Gravity.START);
                            updatedPriceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            priceLayout.setGravity(Gravity.START);
                            FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(layoutParams);
                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(layoutParams2);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            priceLayout.setGravity(Gravity.CENTER);
                        }
                        CardView cardView = itemView.findViewById(R.id.product_grid_item_cardview);
                        RelativeLayout.LayoutParams cardLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        cardLayoutParam.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));
                        cardView.setLayoutParams(cardLayoutParam);
                        ratingBarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    // Grid with a set height: the look image and its progress take that height,
                    // and the promo banner image and layout get fixed extra dimensions added to
                    // it.
                    if (height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        promoBannerImage.getLayoutParams().height =
                                (int) getResources().getDimension(R.dimen.top_margin_80) + height;

                        promoBannerLayout.getLayoutParams().height =
                                (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                    }
                }
                // A set width sizes the product image to both values.
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }
                imageProgress = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                outOfStockText = itemView.findViewById(R.id.out_of_stock);
                actionLayout  = itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = itemView.findViewById(R.id.imageview_share_icon);
                imageViewVideo = itemView.findViewById(R.id.imageView_video_play);
                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);
                // StoreHelper pairs the product image with its progress bar.
                StoreHelper.instance.showProgressBar(activity, productImage, imageProgress);
                stickerLayout = itemView.findViewById(R.id.layout_sticker);
                stickerImage =  itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = itemView.findViewById(R.id.txt_sticker_title);
                stickerProgress = (DotProgressBar) itemView.findViewById(R.id.progressbar_pdp_image_sticker);
                reviewText = itemView.findViewById(R.id.product_review_TextView);
                ratingBar = itemView.findViewById(R.id.product_review_ratingbar);
            }

        }


        /**
         * Wraps the single footer view built in onCreateView.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * Adapter for either nested suggestion list: type "keywords" uses the string list, any other
     * type the category list.
     */
    public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

        private LayoutInflater inflater;
        private List<String> keywordItems;
        private List<CategoryModel> categoryItems;
        private String type  ="";

        SuggestionAdapter(Context context, List<String> keywordItems, String type, List<CategoryModel> categoryItems) {
            inflater = LayoutInflater.from(context);
            this.keywordItems = keywordItems;
            this.type = type;
            this.categoryItems = categoryItems;
        }

        @Override
        public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Keyword and category rows use different item layouts.
            if(type.equals("keywords")) {
                View view = inflater.inflate(R.layout.list_item_keyword, parent, false);
                return new SuggestionViewHolder(view);
            }
            View view = inflater.inflate(R.layout.list_item_category, parent, false);
            return new SuggestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SuggestionViewHolder holder, final int position) {
            if(type.equals("keywords")) {
                final String keyword = keywordItems.get(position);
                // Keywords are rendered as HTML.
                holder.titleText.setText(Html.fromHtml(keyword));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping the current query does nothing. Otherwise the box takes the
                            // keyword, which runs the text watcher and clears earlier products and
                            // the cursor; online, the search then starts at once with the cursor
                            // at the end of the text.
                            if (!searchEditText.getText().toString().equalsIgnoreCase(keyword)) {
                                searchEditText.setText(keyword);
                                CrashReporter.logToCrashlytics(logTag + "Keyword-setOnClickListener" + keyword);
                                if (dataManager.isNetworkAvailable()) {
                                    searchEditText.setSelection(searchEditText.getText().length());
                                    clearRequests();
                                    fromKeyword = true;
                                    performSearch();
                                } else {
                                    showCustomToast(getString(R.string.check_internet));
                                }
                            }
                        } catch (Exception ignored) {
                            fromKeyword = false;
                        }
                    }
                });
            }
            else{
                final CategoryModel category = categoryItems.get(position);
                holder.titleText.setText(category.getCategory_name());
                holder.arrowIcon.setVisibility(View.VISIBLE);
                // Every category row but the last shows a divider.
                if ((categoryItems.size() - 1) > position) {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Category taps send category analytics, then open the product listing
                        // with the category's id, name and model.
                        if (dataManager.isNetworkAvailable()) {
                            CrashReporter.logToCrashlytics(logTag + "Category-setOnClickListener" + category.getCategory_name());
                            eventLogger3.sendCategoryAnalytics(activity.getApplicationContext(), category, null);
                            Intent intent = new Intent(activity.getApplicationContext(), ProductActivity.class);
                            intent.putExtra("ID", category.getCategory_id());
                            intent.putExtra(getString(R.string.title), category.getCategory_name());
                            intent.putExtra(getString(R.string.categorymodel), category);
                            startActivity(intent);
                        } else {
                            showCustomToast(getString(R.string.check_internet));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Row count follows the list that matches the type.
            if(type.equals("keywords")) {
                return keywordItems.size();
            }
            return categoryItems.size();
        }



        public class SuggestionViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView arrowIcon;
            View divider;

            SuggestionViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.txtListItem);
                arrowIcon = itemView.findViewById(R.id.ic_arrow);
                divider = itemView.findViewById(R.id.list_divder);
            }
        }

    }


    /**
     * AppActionListener callbacks; this screen leaves them all empty.
     */
    @Override
    public void onConfigAction(String action, String value, ConfigModel model) {

    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void loadLogo(String url, String title) {

    }

    @Override
    public void onActionWithExtras(String action, Bundle extras) {

    }

    @Override
    public void openSearch() {

    }


    /**
     * When the connection returns and facets were not yet fetched, the custom filter fetch is
     * tried again.
     */
    @Override
    public void onNetworkChanged(boolean isNetworkAvailable) {
        if(isNetworkAvailable){
            if(!filtersLoaded){
                checkCustomFilter();
            }
        }
    }

    /**
     * Turns selected facet values into a filter expression: values of one facet are joined with OR
     * and wrapped in parentheses, and facets are joined with AND. Color with red and blue plus a
     * price of "10,50" gives ("color":"red" OR "color":"blue") AND price:10 TO 50; with nothing
     * selected the result is empty.
     */
    private String buildAlgoliaFilters(){
        StringBuilder stringBuilder = new StringBuilder();
        if(filters !=null && filters.size()>0) {
            for (FilterModel model : filters) {
                if (model.getSelectedValues().size() > 0) {
                    String currentValue = "";
                    for (FilterValueModel valueModel : model.getSelectedValues()) {
                        String filterValue ="";
                        if("price".equalsIgnoreCase(model.getName())){
                            filterValue = valueModel.getValue();
                            // Price values are split at the last comma into lower and upper
                            // bounds, unquoted.
                            int pos = filterValue.lastIndexOf(",");
                            filterValue = model.getName()+":"+filterValue.substring(0,pos) +" TO "+filterValue.substring(pos+1,filterValue.length());
                        }else {
                            filterValue = "\"" + model.getName() + "\"" + ":" + "\"" + valueModel.getValue() + "\"";
                        }
                        if(TextUtils.isEmpty(currentValue)){
                            currentValue = filterValue;
                        } else {
                            currentValue = currentValue + " OR "+filterValue;
                        }
                    }
                    // A single value stays unwrapped.
                    if(currentValue.contains("OR")) {
                        currentValue = "(" + currentValue + ")";
                    }
                    if(TextUtils.isEmpty(stringBuilder)) {
                        stringBuilder.append(currentValue);
                    }
                    else{
                        stringBuilder.append(" AND ").append(currentValue);
                    }
                }
            }
        }
        Logger.verbose(logTag, "getAlgoliaFilters string >>> " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Reads the filters object from the integration details; unless enabled is false, its
     * filtered_facets_url is fetched. Details that are not a JSON object, or lack a filters
     * object, do nothing.
     */
    private void checkCustomFilter(){
        try {
            if (searchIntegration != null) {
                if (searchIntegration.getDetailsObject() instanceof JSONObject) {
                    JSONObject apiObject = (JSONObject) searchIntegration.getDetailsObject();
                    if (apiObject != null) {
                        JSONObject jsonObject = apiObject.optJSONObject("filters");
                        if (jsonObject != null) {
                            boolean isEnabled = jsonObject.optBoolean("enabled", true);
                            if (isEnabled) {
                                fetchFilteredFacets(jsonObject.optString("filtered_facets_url", ""));
                            } else {
                                Logger.verbose(logTag, "checkCustomFilter: is disabled");
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored){}
    }

    /**
     * Fetches the custom facets on a new thread and hands the parsed JSON to the shared search
     * manager. An empty URL or response does nothing, and errors are only printed, so
     * onNetworkChanged can try again; the subscription is not kept in disposables.
     */
    private void fetchFilteredFacets(String filtersUrl) {
        if (!TextUtils.isEmpty(filtersUrl)) {
            GetRequestClient getRequestClient = new GetRequestClient(filtersUrl, getActivity());
            getRequestClient.get2().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).
                    subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            onResult((String) o);
                        }

                        public void onResult(String responseString) {
                            Logger.verbose(logTag, "onNext: response >> " + responseString);
                            if (!TextUtils.isEmpty(responseString)) {
                                try {
                                    // filtersLoaded is set before parsing, so an unparsable
                                    // response is not fetched again either.
                                    filtersLoaded = true;
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    AlgoliaSearchManager.getInstance().setCustomFilters(jsonObject);
                                } catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
