/*
 * Runs a product search screen. Typing in the search box waits 600 ms after the last change, then
 * sends the query to the search backend named by the fetched integration config, or to
 * ConfigProductList while no integration has arrived. Replies go through handleSearchResponse,
 * which appends to the shared products list and shows it in one RecyclerView: headerCount header
 * rows (keyword suggestions, category suggestions, a title), then the products, then a footer.
 * Scrolling near the end asks for the next batch, passing searchTag, the TAG the last reply
 * returned. An empty query hides the results and shows a category fragment chosen from config in
 * onServiceConnected.
 */
package co.belvirex.app.id_voggBfQKf3.activities;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.cart.CategoriesFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CategoryFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CategoryFragment2;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import co.belvirex.app.id_voggBfQKf3.vision.barcode.BarcodeCaptureActivity;

import com.squareup.picasso.Picasso;

import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.cart3.search.SearchConfigLoader;
import ecommerce.plobalapps.shopify.modules.liquid.ShopifyListingFetcher;
import ecommerce.privaza.shopify.search.ProductSearch;
import ecommerce.privaza.shopify.search.SearchConfigFetcher;
import ecommerce.privaza.shopify.search.SearchSuggestions;
import ecommerce.plobalapps.shopify.checkout.ConfigProductList;

import io.reactivex.Observer;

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
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The AppActionListener callbacks at the bottom of the class have empty bodies. The search work
 * happens in the listeners attached in onCreate and in the Rx observers created by
 * resetPaymentFlag.
 */
public class SearchProductNewActivity extends BaseActivity implements AppActionListener {

    /**
     * Opened in onCreate under the package name. The screen reads several values from it: the
     * barcode scanner flag, the stored camera permission answer, the show_video flag and the
     * product_image_sticker JSON.
     */
    protected SharedPreferences preferences;
    /**
     * Keeps the offline toast from repeating while the user stays at the end of the list. The
     * scroll listener clears it once the last visible row moves back away from the end, so the
     * next offline attempt at the end shows the toast again.
     */
    boolean internetErrorShown = false;
    /**
     * Read once in onCreate and passed to ShopifyListingFetcher, SearchSuggestions and
     * ProductSearch, so those backends know whether to include out-of-stock items.
     */
    private boolean showOutOfStock = true;
    private EditText searchEditText;
    private TextView titleText;
    private int selectedIndex = -1;
    private Handler handler = null;
    private String logPrefix = "SrhPg-";
    private ProgressDialog progressDialog = null;
    private DotProgressBar loadingProgressBar;
    private DotProgressBar footerProgressBar;
    /**
     * Runs cancelPendingRequests, then openLiveStreamList. The TextWatcher removes it and posts it
     * again with a 600 ms delay on every keystroke, so only the last change in a quick burst
     * actually starts a search.
     */
    private Runnable searchRunnable = null;

    private ImageView backArrowImage;
    private ImageView searchIconImage;
    private ImageView closeIconImage;
    private boolean showVideo;

    private RecyclerView productsRecyclerView;
    private RecyclerView keywordsRecyclerView;
    private RecyclerView categoriesRecyclerView;
    private RelativeLayout noRecentSearchLayout;
    private FrameLayout categoryFragmentContainer;

    private View productTitleView;
    private View keywordsSectionView;
    private View categoriesSectionView;

    private TextView suggestedProductsTitle;
    private TextView keywordsTitleView;
    private TextView categoriesTitleView;

    /**
     * Replaced by the keyword list from a reply (config.object4) each time showKeywordSuggestions
     * finds one. The empty list created in onCreate is only a starting value.
     */
    private ArrayList<String> keywordSuggestions;
    private ArrayList<CategoryModel> categorySuggestions;
    private KeywordCategoryAdapter keywordsAdapter;
    private KeywordCategoryAdapter categoriesAdapter;
    /**
     * Copied from the reply's products_end flag. Once true, the scroll listener stops asking for
     * more, and handleSearchResponse shows the end-of-list text instead of chaining another
     * request.
     */
    private boolean productsEnd = false;
    /**
     * Collects every page of results for the current query. handleSearchResponse appends to it and
     * never removes items. It is cleared when the query text changes to something non-empty, so
     * results from two different queries never mix.
     */
    private ArrayList<ProductModel> products;
    /**
     * Set true by openLiveStreamList when it dispatches a request. A reply that matches the
     * current text, showNoResults, or the offline branch sets it back to false. While it is true,
     * the scroll listener will not start a second load.
     */
    private boolean isLoading = false;
    private AppSession sessionManager;
    /**
     * Empty on the first request of a query; afterwards it holds the TAG from the latest reply and
     * is passed as tag to the next fetch. Keyword and category suggestions are requested or shown
     * only while the tag captured for a request is empty, so they come from the first page alone.
     */
    private String searchTag = "";

    /**
     * Wraps ResponseHandler, so messages sent to this Messenger run in
     * ResponseHandler.handleMessage. sendMessage passes it to sendMessageTo.
     */
    private Messenger messenger11;
    private boolean showProducts = true;
    private AlertDialog waitDialog;
    private LinearLayoutManager productLayoutManager;
    /**
     * Number of adapter rows before the first product; product index = adapter position minus this
     * value. 3 means the keyword, category and title rows. A suggestion section shown on a reply
     * without products lowers it by one, a reply with categories but no products sets it to 1, and
     * a new search or an emptied box resets it to 3.
     */
    private int headerCount = 3;
    private View footerView;
    private TextView endOfListText;
    /**
     * Set to null by every text change, so the next stopLiveStreamTimer builds a fresh
     * ProductListAdapter and attaches it instead of only notifying the old one.
     */
    private ProductListAdapter productAdapter;
    /**
     * Stays 240 px unless the client image config supplies a positive half_width_px. For example,
     * a configured 300 replaces it, while 0 or a negative value leaves 240.
     */
    private int halfWidthPx;
    /**
     * showPrice, showOriginalPrice and showPercentage all start true. Each is overwritten by
     * ProductListAdapter's constructor when the matching productListingConfig object has a
     * non-null "show" key.
     */
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;
    /**
     * Null unless client info carries an ImageConfigModel. While it is null, product rows use the
     * default product_list_item layout and keep the image at its layout size.
     */
    private ImageConfigModel imageConfig;

    /**
     * Filled from object3 of the search config reply in startLiveStreamTimer and handed to
     * ConfigProductList in the fallback search path.
     */
    private boolean configFlag;
    private AppHelper conditionEvaluator;
    /**
     * Registered in onResume for "category_broadcast" and unregistered in onPause. Those two calls
     * must stay paired, because unregistering a receiver that is not registered throws.
     */
    private BaseActivity.LogoutReceiver categoryReceiver;
    /**
     * Filled from object1 of the search config reply. While it is null, resetPaymentFlag sends
     * every search through ConfigProductList.
     */
    private IntegrationsModel integrations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new_product);
        CrashReporter.logToCrashlytics(logPrefix + "onCreate");
        categoryFragmentContainer = findViewById(R.id.load_category_fragment);
        categoryReceiver = new BaseActivity.LogoutReceiver();
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        products = new ArrayList<>();
        keywordSuggestions = new ArrayList<>();
        categorySuggestions = new ArrayList<>();
        conditionEvaluator = AppHelper.getInstance();

        // Default value first, then the config override only when positive. Example: half_width_px
        // = 0 keeps 240; half_width_px = 320 gives 320.
        halfWidthPx = 240;
        if (AppConfig.clientInfo.getImageConfigModel() != null) {
            imageConfig = AppConfig.clientInfo.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0)
                halfWidthPx = imageConfig.getHalf_width_px();
        }

        // Whether out-of-stock products appear in search is decided once here, from the config key
        // named by a string resource. Changing it later has no effect until the screen is
        // recreated.
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_search));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleText = (TextView) findViewById(R.id.search_top_title_TextView);
        // The wait dialog is built once and kept. The null check stops a second dialog from being
        // created if this code runs again on the same instance.
        if (waitDialog == null) {
            waitDialog = StoreHelper.instance.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }

        sessionManager = AppSession.getInstance(this);
        // Handler() with no argument binds to the Looper of the thread running onCreate, the main
        // thread. Replies delivered through messenger11 therefore run on the UI thread and may
        // touch views directly.
        messenger11 = new Messenger(new ResponseHandler());

        //close search page
        backArrowImage = (ImageView) findViewById(R.id.search_product_backarrow_imageview);
        backArrowImage.setColorFilter(ContextCompat.getColor(this, R.color.button_search_back));

        // keyword and category suggestion sections
        keywordsSectionView = inflater.inflate(R.layout.list_item_search, productsRecyclerView, false);
        keywordsTitleView = (TextView) keywordsSectionView.findViewById(R.id.search_top_title);
        keywordsRecyclerView = (RecyclerView) keywordsSectionView.findViewById(R.id.search_listview);

        categoriesSectionView = inflater.inflate(R.layout.list_item_search, productsRecyclerView, false);
        categoriesTitleView = (TextView) categoriesSectionView.findViewById(R.id.search_top_title);
        categoriesRecyclerView = (RecyclerView) categoriesSectionView.findViewById(R.id.search_listview);

        noRecentSearchLayout = (RelativeLayout) findViewById(R.id.search_product_no_recent_search_relativelayout);

        // The title header row is inflated once as well. handleSearchResponse writes "suggested
        // products" into suggestedProductsTitle and hides it again when the list turns out empty.
        productTitleView = inflater.inflate(R.layout.list_item_title_product, productsRecyclerView, false);
        suggestedProductsTitle = (TextView) productTitleView.findViewById(R.id.search_top_title);

        // Cancelling first makes sure that a reply still on its way for an older query cannot land
        // after the new one starts, for subscriptions that registered themselves in disposables.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                cancelPendingRequests();
                openLiveStreamList();
            }
        };

        // The enable-permission strip appears only when the barcode scanner flag is on and an
        // earlier denial saved has_camera_permission as false; the default true keeps it hidden.
        // Its link requests CAMERA with request code 2, which onRequestPermissionsResult handles.
        if (preferences.getBoolean(getString(R.string.barcode_scanner), false)) {

            boolean hasCamrePermission = preferences.getBoolean(getString(R.string.has_camera_permission), true);
            if (!hasCamrePermission) {
                RelativeLayout permissionLayout = (RelativeLayout) findViewById(R.id.search_enable_permission_relativeLayout);
                permissionLayout.setVisibility(View.VISIBLE);
                TextView enableLocationTextView = (TextView) findViewById(R.id.search_enable_permission_clickhere_TextView);
                enableLocationTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] permissions = {
                                Manifest.permission.CAMERA};

                        ActivityCompat.requestPermissions(SearchProductNewActivity.this, permissions, 2);

                    }
                });
            }
        }
        // Closing uses the same reverse slide animation as onBackPressed, so leaving by the arrow
        // and by the system back key look the same.
        backArrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });

        //show search image icon
        searchIconImage = (ImageView) findViewById(R.id.search_product_searchicon_imageview);
        searchIconImage.setColorFilter(ContextCompat.getColor(this, R.color.button_search_back));

        //show close image icon when start text for search
        closeIconImage = (ImageView) findViewById(R.id.search_product_closeicon_imageview);
        closeIconImage.setColorFilter(ContextCompat.getColor(this, R.color.button_search_back));

        //click on close icon clears the query and hides the suggestion sections
        closeIconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPendingRequests();
                searchEditText.setText("");
                closeIconImage.setVisibility(View.GONE);
                searchIconImage.setVisibility(View.VISIBLE);
                categoriesTitleView.setVisibility(View.GONE);
                keywordsTitleView.setVisibility(View.GONE);
                categoriesRecyclerView.setVisibility(View.GONE);
                keywordsRecyclerView.setVisibility(View.GONE);
            }
        });

        // The non-cancellable progress dialog is created here; back presses cannot dismiss it
        // while it is shown.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        searchEditText = (EditText) findViewById(R.id.search_product_search_edittext);


        // A capitalize text style in the app config only turns on setAllCaps for the input. The
        // query text itself is sent exactly as typed.
        if (!TextUtils.isEmpty(appConfig.getAppTextStyle())) {
            if (appConfig.getAppTextStyle().equalsIgnoreCase("capitalize")) {
                searchEditText.setAllCaps(true);
            }
        }

        handler = new Handler();

        // Tapping the box makes the cursor visible again, for layouts that start with it hidden.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setCursorVisible(true);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
                // Dropping all three adapters here forces new ones on the next result.
                // stopLiveStreamTimer creates a ProductListAdapter when the field is null, and the
                // show*Suggestions methods create new KeywordCategoryAdapters.
                productAdapter = null;
                keywordsAdapter = null;
                categoriesAdapter = null;
                categoryFragmentContainer.setVisibility(View.INVISIBLE);
                // count > 0 covers insertions, and charSequence.length() > 0 covers deletions that
                // still leave text. Deleting the last character gives count 0 and length 0, which
                // takes the empty branch below.
                if (count > 0 || charSequence.length() > 0) {
                    products.clear();
                    closeIconImage.setVisibility(View.VISIBLE);
                    searchIconImage.setVisibility(View.GONE);
                    noRecentSearchLayout.setVisibility(View.VISIBLE);
                    // The title shows the trimmed query in quotes while the search is pending. A
                    // reply with products replaces it with "search result", and an empty reply
                    // with "no search result".
                    titleText.setText(getString(R.string.search_product_searching_product_message) + " \"" + searchEditText.getText().toString().trim() + "\"");
                    // Debounce: removing the pending runnable before posting a new one means
                    // typing "s", "sh", "sho" within 600 ms of each other starts a single search,
                    // for "sho", 600 ms after the last key.
                    handler.removeCallbacks(searchRunnable);
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    // Resetting the tag makes the coming request the first page of the new query,
                    // so suggestions are requested again and paging starts over.
                    searchTag = "";
                    // Because productAdapter was set to null above, this attaches a new adapter
                    // over the now empty products list. The following lines hide the list again
                    // until a reply arrives.
                    stopLiveStreamTimer();

                    handler.postDelayed(searchRunnable, 600);

                    productsRecyclerView.setVisibility(View.GONE);
                    categoryFragmentContainer.setVisibility(View.INVISIBLE);
                } else {
                    // With an empty query, results are hidden and the category fragment shown.
                    // headerCount returns to 3 so the next search starts with all three header
                    // rows.
                    if (loadingProgressBar.getVisibility() == View.VISIBLE)
                        loadingProgressBar.setVisibility(View.GONE);
                    closeIconImage.setVisibility(View.GONE);
                    searchIconImage.setVisibility(View.VISIBLE);
                    noRecentSearchLayout.setVisibility(View.GONE);
                    titleText.setText(getResources().getString(R.string.select_from_category));
                    productsRecyclerView.setVisibility(View.GONE);
                    categoryFragmentContainer.setVisibility(View.VISIBLE);
                    headerCount = 3;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        //click on enter button of keypad
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the keyboard's search action is handled. Any other action returns false so
                // the system handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // With text present, pressing search does not start a new request; the
                    // debounced runnable already does that. It only refreshes the adapter when
                    // products are already loaded. With no text it brings back the category
                    // fragment.
                    if (searchEditText.getText().length() != 0) {
                        if (products != null && products.size() > 0) {
                            stopLiveStreamTimer();
                        }
                    } else
                        categoryFragmentContainer.setVisibility(View.VISIBLE);
                    //hide keypad
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS closes the keyboard unless the user opened it explicitly,
                    // for example by a long press on menu.
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });

        // The footer holds the paging spinner and the end-of-list text. The same View is passed to
        // every ProductListAdapter created for this screen, and the scroll listener and
        // handleSearchResponse toggle its children directly.
        footerView = inflater.inflate(R.layout.home_page_footer, productsRecyclerView, false);
        footerProgressBar = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        endOfListText = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);


        productsRecyclerView = (RecyclerView) findViewById(R.id.search_product_productlist_listview);
        productLayoutManager = new LinearLayoutManager(this);
        productsRecyclerView.setLayoutManager(productLayoutManager);

        keywordsRecyclerView.setHasFixedSize(false);
        keywordsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        categoriesRecyclerView.setHasFixedSize(false);
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // setHasFixedSize(true) tells RecyclerView that adapter changes do not change the list's
        // own size, so it can skip a full layout pass on item changes.
        productsRecyclerView.setHasFixedSize(true);

        // The capitalize style also applies to the page title and the end-of-list text, matching
        // the input box set up earlier.
        if (!TextUtils.isEmpty(appConfig.getAppTextStyle())) {
            if (appConfig.getAppTextStyle().equalsIgnoreCase("capitalize")) {
                titleText.setAllCaps(true);
                endOfListText.setAllCaps(true);
            }
        }

        // loadingProgressBar is assigned after the TextWatcher that uses it is registered. That
        // watcher only runs once the user types, after onCreate has returned.
        loadingProgressBar = (DotProgressBar) findViewById(R.id.search_product_progressbar);

        productsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) productsRecyclerView.getLayoutManager();
                // Paging threshold: a load starts when the last visible position plus headerCount
                // reaches the number of loaded products. Example: 20 products, headerCount 3, last
                // visible position 17 → 17 + 3 = 20 ≥ 20, so the next page is requested.
                int pos = layoutManager.findLastVisibleItemPosition();

                if (pos + headerCount >= products.size()) {
                    try {
                        // productsEnd stops paging once the backend reported the end, and
                        // isLoading stops a second request while one is still out.
                        if (!productsEnd && !isLoading) {
                            if (endOfListText.getVisibility() == View.VISIBLE)
                                endOfListText.setVisibility(View.GONE);

                            if (connectivity.isConnected()) {
                                footerProgressBar.setVisibility(View.VISIBLE);
                                if (endOfListText.getVisibility() == View.VISIBLE)
                                    endOfListText.setVisibility(View.GONE);
                                // Any pending subscription kept in disposables is dropped before
                                // the next page request, so only one page fetch is in flight.
                                cancelPendingRequests();
                                openLiveStreamList();
                            } else {
                                // Offline at the end of the list: the footer shows the error text
                                // once. The toast is shown only the first time, until
                                // internetErrorShown is reset by scrolling back.
                                if (endOfListText.getVisibility() == View.GONE) {
                                    endOfListText.setText(R.string.popular_product_end_error);
                                    endOfListText.setVisibility(View.VISIBLE);
                                }

                                if (!internetErrorShown) {
                                    showToast(getString(R.string.check_internet));
                                    footerProgressBar.setVisibility(View.GONE);
                                    internetErrorShown = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure inside the paging logic is only reported through
                        // CrashReportTask. Scrolling keeps working, and the next scroll event
                        // tries again.
                        new CrashReportTask(SearchProductNewActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                    }
                } else {
                    // Away from the end, the toast guard resets and the footer spinner is hidden,
                    // even if a page load is still running.
                    internetErrorShown = false;
                    footerProgressBar.setVisibility(View.GONE);
                }
            }
        });

        // Reads the show_video flag that product rows check before looking for video tags.
        buildAnalyticsBundles();
    }


    /**
     * Adds the category fragment shown for an empty query. layout_id starts as "28". It is
     * replaced by the layout_id of the feature config for categoriesConfigId, or of feature config
     * "25" when that id is empty or its config cannot be parsed. category_4 gives
     * CategoryFragment; category_2, 3 and 5 give CategoryFragment2; anything else gives
     * CategoriesFragment. Any exception while reading config keeps the layout_id found so far.
     */
    private void loadCategoryFragment(String categoriesConfigId) {
        String layout_id = "28";
        JSONObject categoryObject = null;
        try {
            if (!TextUtils.isEmpty(categoriesConfigId)) {
                try {
                    // String.valueOf turns a null config into the text "null". new JSONObject
                    // rejects that text, the inner catch swallows the error, categoryObject stays
                    // null, and the "25" fallback below is used.
                    String categoryData = String.valueOf(appConfig.getFeatureConfig(categoriesConfigId));
                    if (!TextUtils.isEmpty(categoriesConfigId))
                        categoryObject = new JSONObject(categoryData);
                } catch (Exception e) {
                }
            }

            if (categoryObject == null) {
                categoryObject = appConfig.getFeatureConfigJson("25");
            }
            // A missing or JSON-null layout_id keeps the default "28". getString would otherwise
            // throw on a null value.
            if (!categoryObject.isNull("layout_id"))
                layout_id = categoryObject.getString("layout_id");
        } catch (Exception e) {

        }

        // add, not replace, is used on load_category_fragment, so each call puts one more fragment
        // into the container.
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        if (layout_id.equals(getString(R.string.layout_id_category_4))) {
            CategoryFragment categoryFragment = new CategoryFragment();
            // The config id is passed as the "app_feature_id" argument only when it is non-empty.
            // Without it, the fragment receives no arguments at all.
            if (!TextUtils.isEmpty(categoriesConfigId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", categoriesConfigId);
                categoryFragment.setArguments(bundle);
            }
            fragmentManager.add(R.id.load_category_fragment, categoryFragment, "");
        } else if (layout_id.equals(getString(R.string.layout_id_category_2)) || layout_id.equals(getString(R.string.layout_id_category_3)) || layout_id.equals(getString(R.string.layout_id_category_5))) {
            CategoryFragment2 categoryFragment2 = new CategoryFragment2();
            if (!TextUtils.isEmpty(categoriesConfigId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", categoriesConfigId);
                categoryFragment2.setArguments(bundle);
            }
            fragmentManager.add(R.id.load_category_fragment, categoryFragment2, "");

        } else {
            fragmentManager.add(R.id.load_category_fragment, new CategoriesFragment(), "");
        }
        fragmentManager.commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds visible rows on return, for example after a product details page, so price and
        // stock text are drawn again from the current product objects.
        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();
        // Sends the screen-view analytics event each time the page comes to the foreground, then
        // starts listening for "category_broadcast" until onPause.
        requestLogout();
        registerReceiver(categoryReceiver, new IntentFilter("category_broadcast"));
    }

    /**
     * Builds the screen analytics payload: feature name = the search tag string, action = the
     * screens tag, plus a platform macro. It passes both to appConfig.sendAnalytics. Any failure
     * is reported with the client app id and an empty key, and the page carries on.
     */
    private void requestLogout() {

        try {

            //Analytics json object
            JSONObject jsonObject = new JSONObject();
            String tagText = getString(R.string.tag_analytics_search);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), tagText);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            appConfig.sendAnalytics(macros, jsonObject);
        } catch (Exception e) {
            new CrashReportTask(SearchProductNewActivity.this, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The unregister matches the register in onResume. Both must stay in these two callbacks
        // to keep the calls balanced.
        unregisterReceiver(categoryReceiver);
    }

    @Override
    public void sendMessage(int messageId, Bundle data) {
        sendMessageTo(messageId, data, messenger11);
    }

    /**
     * Handles message 4. The loader is hidden first. It is shown again, and message 39 sent, only
     * when the cart is not loaded, the reply's REQUEST_STATUS is false and the device is online.
     * When offline, the title reports no internet instead.
     */
    private void handleLogoutResponse(Message msg) {
        loadingProgressBar.setVisibility(View.GONE);
        try {
            Bundle bundle = msg.getData();
            boolean request_status = bundle.getBoolean("REQUEST_STATUS");
            if (!sessionManager.getCartLoaded()) {
                if (!request_status) {
                    if (connectivity.isConnected()) {
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        sendMessage(39, null);

                    } else {
                        titleText.setText(getString(R.string.internet_unavailble));
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(SearchProductNewActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles only message 4; every other what value falls through to the default Handler
     * handling, which does nothing.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int response = msg.what;

            switch (response) {
                case 4:
                    try {
                        handleLogoutResponse(msg);
                    } catch (Exception e) {
                        new CrashReportTask(SearchProductNewActivity.this, e, ClientCredentials.appId, ClientCredentials.apiKey, SearchProductNewActivity.this.getClass().getSimpleName()).execute();
                    }

                    break;
                default:
                    super.handleMessage(msg);
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the same reverse slide animation as the back arrow after the default back
        // handling.
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Starts a search for the current query, or shows the offline state.
     */
    private void openLiveStreamList() {
        // headerCount returns to 3 for each request. When online with text, the full-page loader
        // shows only when nothing is loaded yet; later pages rely on the footer spinner the scroll
        // listener turned on. Online with an empty box, nothing is sent. Offline, all progress
        // indicators are hidden and the title depends on whether a query exists.
        try {
            headerCount = 3;
            if (connectivity.isConnected()) {
                if (searchEditText.getText().toString().length() != 0) {
                    if (products != null && products.size() > 0) {
                        loadingProgressBar.setVisibility(View.GONE);
                    } else {
                        loadingProgressBar.setVisibility(View.VISIBLE);
                    }
                    CrashReporter.logToCrashlytics(logPrefix + getResources().getString(R.string.keywords) + "-" + searchEditText.getText().toString());
                    // Dispatches the actual request. Every observer receives on the main thread
                    // via AndroidSchedulers.mainThread, which posts to the main looper, so no
                    // reply can arrive before isLoading is set on the next line.
                    resetPaymentFlag();
                    isLoading = true;
                }
            } else {
                showToast(getString(R.string.check_internet));
                isLoading = false;
                footerProgressBar.setVisibility(View.GONE);
                endOfListText.setVisibility(View.GONE);
                if (searchEditText.getText().toString().length() == 0) {
                    noRecentSearchLayout.setVisibility(View.GONE);
                    titleText.setText(getString(R.string.select_from_category));
                } else {
                    titleText.setText(getString(R.string.check_internet));
                }
                loadingProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            new CrashReportTask(SearchProductNewActivity.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // Fetches the search config once the service connection is up. Until that reply arrives,
        // integrations stays null and searches go through ConfigProductList.
        startLiveStreamTimer();
    }

    /**
     * Requests the config whose id is the "search" string resource. The subscription is not added
     * to disposables, so cancelPendingRequests leaves it running. An error is ignored, which
     * leaves integrations null and no category fragment added.
     */
    private void startLiveStreamTimer() {
        String configId = getString(R.string.search);
        new GetConfigHandler(this, configId, new JSONObject()).sendRequest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object configObject) {
                        ConfigModel configModel = (ConfigModel) configObject;
                        handleConfig(configModel);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleConfig(ConfigModel config) {
                        try {
                            String categoriesConfigId = "";
                            // object1 carries the search integration, object2 the id of the
                            // categories feature config, and object3 the flag for
                            // ConfigProductList. Each field is read only when present.
                            if (config.object1 != null) {
                                integrations = (IntegrationsModel) config.object1;
                            }
                            if (config.object2 != null)
                                categoriesConfigId = (String) config.object2;
                            if (config.object3 != null) {
                                configFlag = ((Boolean) config.object3);
                            }
                            // Reached even without object2; the id is then "", and
                            // loadCategoryFragment falls back to feature config "25". An exception
                            // thrown before this call skips adding the fragment.
                            loadCategoryFragment(categoriesConfigId);
                        } catch (Exception e) {
                        }
                    }
                });

    }

    /**
     * loadProductImage to load product image
     *
     * @param picasso      instance
     * @param productImage ImageView
     * @param progressBar  progress shown until the image is loaded
     * @param imageInfo    ImageInfo
     */
    private void loadProductImage(final Picasso picasso, final ImageView productImage, final DotProgressBar progressBar, final ImageInfo imageInfo) {
        // Loads a square image sized by the home_page_item_height dimension. The first try uses
        // resize, ResizeTransformation and centerCrop. On error it retries with only the
        // transformation. If that fails too, or there is no image info, it shows the no-image
        // drawable. The progress bar is hidden in every outcome.
        if (imageInfo != null) {
            final int imageViewSize = (int) getResources().getDimension(R.dimen.home_page_item_height);
            picasso.load(imageInfo.getSrc())
                    .resize(imageViewSize, imageViewSize)
                    .transform(new ResizeTransformation(this, imageViewSize, imageViewSize))
                    .centerCrop()
                    .into(productImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // The retry leaves out resize and centerCrop, so an image that failed
                            // under those steps is still attempted with ResizeTransformation
                            // alone.
                            picasso.load(imageInfo.getSrc())
                                    .transform(new ResizeTransformation(SearchProductNewActivity.this, imageViewSize, imageViewSize))
                                    .into(productImage, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            progressBar.setVisibility(View.GONE);
                                            productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
                                        }
                                    });
                        }
                    });
        } else {
            productImage.setImageResource(com.mikelau.croperino.R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Creates and attaches the product adapter when there is none, otherwise notifies it of data
     * changes. Either way it shows the product list and hides the category container.
     */
    private void stopLiveStreamTimer() {

        if (productAdapter == null) {
            productAdapter = new ProductListAdapter(footerView, SearchProductNewActivity.this);
            productsRecyclerView.setAdapter(productAdapter);
        } else {
            productAdapter.notifyDataSetChanged();
        }

        productsRecyclerView.setVisibility(View.VISIBLE);
        categoryFragmentContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 2 matches the CAMERA request made from the permission strip in onCreate.
        if (requestCode == 2) {
            // An empty result array, which Android returns when the request is interrupted, is
            // handled like a denial.
            if (grantResults.length == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Logger.error(logPrefix, "Permission not granted: results len = " + grantResults.length + " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Saving false when the user taps OK makes the next onCreate show the
                        // enable-permission strip again.
                        saveBoolean(getString(R.string.has_camera_permission), false);
                    }
                };


                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.app_name))
                        .setMessage(R.string.no_camera_permission)
                        .setPositiveButton("Ok", listener)
                        .show();
                return;
            }

            // When permission is granted, the flag is saved as true and the barcode scanner opens
            // with autofocus on and flash off. finish() is called first, so this search page
            // leaves the back stack and the scanner takes its place.
            Intent intent = new Intent(this, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            saveBoolean(getString(R.string.has_camera_permission), true);
            finish();
            startActivity(intent);

        } else {
            Logger.debugLegacy(logPrefix, "Got unexpected permission result: " + requestCode);
            // Other request codes go to the superclass, so its own permission handling still runs.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
    }

    private void buildAnalyticsBundles() {
        // Product rows look for video tags only when this is true, which saves the per-row tag
        // parsing otherwise.
        showVideo = preferences.getBoolean(getString(R.string.show_video), false);
    }

    /**
     * Sends the search for the current text. keywords and tag are captured once here, and every
     * reply and error reports these keywords. That lets handleSearchResponse and showNoResults
     * drop results that arrive after the user has typed something else.
     */
    private void resetPaymentFlag() {
        String keywords = searchEditText.getText().toString();
        String tag = searchTag;

        if (integrations != null) {
            // Chooses the request by integration type. A type matching none of the four cases
            // sends nothing.
            switch (integrations.getType()) {
                case "searchanise":
                    // A single SearchConfigFetcher reply carries products, keyword suggestions
                    // (object4) and category suggestions (object3). Suggestions are only shown on
                    // the first page, when tag is empty.
                    new SearchConfigFetcher(SearchProductNewActivity.this, integrations, keywords, tag, "", getString(R.string.source_screen_search)).fetch("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new Observer() {
                        public void handleConfig(ConfigModel config) {
                            try {
                                handleSearchResponse(config);
                                if (TextUtils.isEmpty(tag))
                                    showKeywordSuggestions(config);
                                if (TextUtils.isEmpty(tag))
                                    showCategorySuggestions(config);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(final Object configObject) {
                            ConfigModel config = (ConfigModel) configObject;
                            handleConfig(config);
                        }

                        @Override
                        public void onSubscribe(final io.reactivex.disposables.Disposable d) {
                            // Storing the Disposable lets cancelPendingRequests drop this request
                            // when a newer search starts.
                            disposables.add(d);
                        }

                        // On failure it builds a no-results payload with status "no_api_call".
                        // showNoResults ignores it if the box text has changed since this request.
                        @Override
                        public void onError(final Throwable error) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(getString(R.string.keywords), keywords);
                                jsonObject.put(getString(R.string.status), "no_api_call");
                                showNoResults(jsonObject);
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
                case "shopify_liquid":
                    // ShopifyListingFetcher replies carry products only, so no suggestion sections
                    // are filled. This DisposableObserver is not placed in disposables, so
                    // cancelPendingRequests does not stop it.
                    new ShopifyListingFetcher(this, integrations, keywords, tag, logPrefix, showOutOfStock).fetch().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                                @Override
                                public void onNext(Object configObject) {
                                    ConfigModel configModel = (ConfigModel) configObject;
                                    handleConfig(configModel);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put(getString(R.string.keywords), keywords);
                                        jsonObject.put(getString(R.string.status), "no_api_call");
                                        showNoResults(jsonObject);
                                    } catch (Exception ex) {

                                    }
                                }

                                @Override
                                public void onComplete() {
                                }

                                public void handleConfig(ConfigModel config) {
                                    try {
                                        handleSearchResponse(config);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                    );
                    break;
                case "instantsearchplus":
                    // The details object must be a JSONObject; any other type fails the cast and
                    // the catch below swallows it, so no request is sent. A null details object
                    // also sends nothing.
                    if (integrations.getDetailsObject() != null) {
                        try {
                            JSONObject config = (JSONObject) integrations.getDetailsObject();
                            // With enabled true, requests are built from the configured sections.
                            // When enabled is missing or false, a single ProductSearch without
                            // category search runs instead. When enabled is true but
                            // showing_sections is absent, nothing is sent.
                            if (config != null && config.has("enabled") && config.getBoolean("enabled")) {

                                ProductSearch productSearch;
                                if (config != null && config.has("showing_sections")) {
                                    JSONArray sections = config.getJSONArray("showing_sections");
                                    // set by a categories section, used by a products section after it
                                    boolean searchByCategory = false;
                                    // Sections run in array order. Example: [categories, products]
                                    // builds ProductSearch with searchByCategory true; [products,
                                    // categories] builds it with false, because the flag is read
                                    // when the products entry is reached. A section missing
                                    // enabled, type or url throws, ending the walk at that entry.
                                    for (int i = 0; i < sections.length(); i++) {
                                        if (sections.getJSONObject(i).getBoolean("enabled")) {

                                            String type = sections.getJSONObject(i).getString("type");
                                            String suggestionUrl = sections.getJSONObject(i).getString("url");
                                            switch (type) {
                                                case "keywords":
                                                    if (TextUtils.isEmpty(tag)) {
                                                        // Keyword suggestions come from the section's own
                                                        // url and are requested only on the first page of a
                                                        // query.
                                                        new SearchSuggestions(this, suggestionUrl, keywords, tag, showOutOfStock).fetchSuggestions().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new Observer() {
                                                            @Override
                                                            public void onNext(final Object configObject) {
                                                                ConfigModel configModel = (ConfigModel) configObject;
                                                                handleConfig(configModel);
                                                            }

                                                            @Override
                                                            public void onSubscribe(final io.reactivex.disposables.Disposable d) {
                                                                disposables.add(d);
                                                            }

                                                            @Override
                                                            public void onError(final Throwable error) {
                                                                try {
                                                                    if (sections.length() == 0) {


                                                                        JSONObject jsonObject = new JSONObject();
                                                                        jsonObject.put(getString(R.string.keywords), keywords);
                                                                        jsonObject.put(getString(R.string.status), "no_api_call");
                                                                        showNoResults(jsonObject);

                                                                    }
                                                                } catch (Exception ex) {

                                                                }
                                                            }

                                                            @Override
                                                            public void onComplete() {

                                                            }

                                                            // A reply with a keyword list shows it through
                                                            // showKeywordSuggestions. Without one, the loader
                                                            // and the keyword section are hidden. Errors while
                                                            // doing so hide only the loader.
                                                            public void handleConfig(ConfigModel config) {
                                                                try {

                                                                    if (config.object4 != null)
                                                                        showKeywordSuggestions(config);
                                                                    else {
                                                                        loadingProgressBar.setVisibility(View.GONE);
                                                                        keywordsTitleView.setVisibility(View.GONE);
                                                                        keywordsRecyclerView.setVisibility(View.GONE);
                                                                    }
                                                                } catch (Exception e) {
                                                                    loadingProgressBar.setVisibility(View.GONE);
                                                                }

                                                            }
                                                        });
                                                    }
                                                    break;
                                                case "categories":
                                                    if (TextUtils.isEmpty(tag))
                                                        searchByCategory = true;
                                                    break;
                                                case "products":
                                                    // Products are searched at the integration's url,
                                                    // not the section url. Category suggestions from
                                                    // that reply are shown only on the first page.
                                                    productSearch = new ProductSearch(this, integrations.getUrl(), keywords, tag, showOutOfStock, searchByCategory);
                                                    productSearch.search().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new Observer() {
                                                                                                                            public void handleConfig(ConfigModel config) {
                                                                                                                                try {
                                                                                                                                    handleSearchResponse(config);
                                                                                                                                    if (TextUtils.isEmpty(tag)) {
                                                                                                                                        showCategorySuggestions(config);
                                                                                                                                    }
                                                                                                                                } catch (Exception e) {
                                                                                                                                    e.printStackTrace();
                                                                                                                                }
                                                                                                                            }

                                                                                                                            @Override
                                                                                                                            public void onNext(final Object configObject) {
                                                                                                                                ConfigModel configModel = (ConfigModel) configObject;
                                                                                                                                handleConfig(configModel);
                                                                                                                            }

                                                                                                                            @Override
                                                                                                                            public void onSubscribe(final io.reactivex.disposables.Disposable d) {
                                                                                                                                disposables.add(d);
                                                                                                                            }

                                                                                                                            @Override
                                                                                                                            public void onError(final Throwable error) {
                                                                                                                                try {
                                                                                                                                    JSONObject jsonObject = new JSONObject();
                                                                                                                                    jsonObject.put(getString(R.string.keywords), keywords);
                                                                                                                                    jsonObject.put(getString(R.string.status), "no_api_call");
                                                                                                                                    showNoResults(jsonObject);
                                                                                                                                } catch (Exception ex) {

                                                                                                                                }
                                                                                                                            }

                                                                                                                            @Override
                                                                                                                            public void onComplete() {
                                                                                                                            }
                                                                                                                        }
                                                    );
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The fallback used when enabled is missing or false searches
                                // products only, with category search off, and shows no
                                // suggestions.
                                ProductSearch productSearch = new ProductSearch(this, integrations.getUrl(), keywords, tag, showOutOfStock, false);
                                productSearch.search().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new Observer() {
                                    @Override
                                    public void onNext(final Object configObject) {
                                        ConfigModel configModel = (ConfigModel) configObject;
                                        handleConfig(configModel);
                                    }

                                    @Override
                                    public void onSubscribe(final io.reactivex.disposables.Disposable d) {
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onError(final Throwable error) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put(getString(R.string.keywords), keywords);
                                            jsonObject.put(getString(R.string.status), "no_api_call");
                                            showNoResults(jsonObject);
                                        } catch (Exception ex) {

                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                    }

                                    public void handleConfig(ConfigModel config) {
                                        try {
                                            handleSearchResponse(config);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }


                        } catch (Exception e) {

                        }
                    }

                    break;
                case "klevu":
                    // Handled like the first case, except that an exception while applying the
                    // reply also shows the no-results state.
                    new SearchConfigLoader(SearchProductNewActivity.this, integrations, keywords, tag, getString(R.string.source_screen_search)).load().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new Observer() {
                        public void handleConfig(ConfigModel config) {
                            try {
                                handleSearchResponse(config);
                                if (TextUtils.isEmpty(tag))
                                    showKeywordSuggestions(config);
                                if (TextUtils.isEmpty(tag))
                                    showCategorySuggestions(config);
                            } catch (Exception e) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(getString(R.string.keywords), keywords);
                                    jsonObject.put(getString(R.string.status), "no_api_call");
                                    showNoResults(jsonObject);
                                } catch (Exception ex) {

                                }
                            }
                        }

                        @Override
                        public void onNext(final Object configObject) {
                            ConfigModel config = (ConfigModel) configObject;
                            handleConfig(config);
                        }

                        @Override
                        public void onSubscribe(final io.reactivex.disposables.Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onError(final Throwable error) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(getString(R.string.keywords), keywords);
                                jsonObject.put(getString(R.string.status), "no_api_call");
                                showNoResults(jsonObject);
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    break;
            }
        } else {
            // Used while no integration config is known. fetchConfigProducts gets the keywords,
            // null as its second argument, and the current tag. Its reply is reshaped below before
            // reaching handleSearchResponse.
            new ConfigProductList(SDKUtility.graphClient(), getApplicationContext(), configFlag).fetchConfigProducts(keywords, null, tag).toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                              @Override
                              public void onNext(Object configObject) {
                                  ConfigModel configModel = (ConfigModel) configObject;
                                  handleConfig(configModel);
                              }

                              @Override
                              public void onError(Throwable t) {
                                  try {
                                      JSONObject jsonObject = new JSONObject();
                                      jsonObject.put(getString(R.string.keywords), keywords);
                                      jsonObject.put(getString(R.string.status), "no_api_call");
                                      showNoResults(jsonObject);
                                  } catch (Exception ex) {

                                  }
                              }

                              @Override
                              public void onComplete() {
                              }

                              // Reshapes the reply into the JSON status handleSearchResponse
                              // expects. object2 is read as "more available": false becomes
                              // products_end true. Example: object2 = false, object3 = "abc" gives
                              // {keywords, products_end: true, TAG: "abc", REQUEST_STATUS: true}.
                              // A null object2 throws on unboxing and is only printed.
                              public void handleConfig(ConfigModel config) {
                                  try {
                                      JSONObject jsonObject = new JSONObject();
                                      String productEndsTag = (String) config.object3;
                                      Boolean productEndsBoolean = (Boolean) config.object2;
                                      jsonObject.put(getString(R.string.keywords), keywords);
                                      if (!productEndsBoolean) {
                                          jsonObject.put("products_end", true);
                                      } else {
                                          jsonObject.put("products_end", false);
                                      }
                                      jsonObject.put("TAG", productEndsTag);
                                      jsonObject.put("REQUEST_STATUS", true);

                                      config.object2 = jsonObject;
                                      // object3 held the tag string; clearing it and object4 keeps
                                      // handleSearchResponse from reading them as a category list.
                                      config.object3 = null;
                                      config.object4 = null;
                                      handleSearchResponse(config);
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }

                              }
                          }
                    );
        }

    }

    /**
     * Shows the keyword section when object4 holds a non-empty list, otherwise hides it. On a
     * reply without products (object1 null), headerCount drops by one. Example: keywords and
     * categories without products take it from 3 to 1.
     */
    private void showKeywordSuggestions(ConfigModel config) {
        loadingProgressBar.setVisibility(View.GONE);
        if (config.object4 != null) {
            keywordSuggestions = (ArrayList<String>) config.object4;
            if (keywordSuggestions.size() > 0) {
                if (config.object1 == null) {
                    productsRecyclerView.setVisibility(View.VISIBLE);
                    headerCount--;
                }
                productsRecyclerView.setVisibility(View.VISIBLE);
                keywordsTitleView.setVisibility(View.VISIBLE);
                keywordsRecyclerView.setVisibility(View.VISIBLE);
                keywordsTitleView.setText(getString(R.string.product_keyword));
                keywordsAdapter = new KeywordCategoryAdapter(SearchProductNewActivity.this, keywordSuggestions, "keywords", null);
                keywordsRecyclerView.setAdapter(keywordsAdapter);
            } else {
                keywordsTitleView.setVisibility(View.GONE);
                keywordsRecyclerView.setVisibility(View.GONE);
            }
        } else {
            keywordsTitleView.setVisibility(View.GONE);
            keywordsRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as showKeywordSuggestions, for the category list in object3. Rows use the
     * category layout and open ProductActivity when tapped.
     */
    private void showCategorySuggestions(ConfigModel config) {
        loadingProgressBar.setVisibility(View.GONE);
        if (config.object3 != null) {
            categorySuggestions = (ArrayList<CategoryModel>) config.object3;
            if (categorySuggestions.size() > 0) {
                if (config.object1 == null) {
                    productsRecyclerView.setVisibility(View.VISIBLE);
                    headerCount--;
                }
                categoriesTitleView.setVisibility(View.VISIBLE);
                categoriesRecyclerView.setVisibility(View.VISIBLE);
                categoriesTitleView.setText(getString(R.string.product_category));
                categoriesAdapter = new KeywordCategoryAdapter(SearchProductNewActivity.this, null, "categories", categorySuggestions);
                categoriesRecyclerView.setAdapter(categoriesAdapter);
            } else {
                categoriesTitleView.setVisibility(View.GONE);
                categoriesRecyclerView.setVisibility(View.GONE);
            }
        } else {
            categoriesRecyclerView.setVisibility(View.GONE);
            categoriesTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * handleSearchResponse gets called with the result of a product search
     *
     * @param config search result
     */
    private void handleSearchResponse(ConfigModel config) {

        // object2 must carry a JSON status with REQUEST_STATUS. A missing or empty object reports
        // no results for the current trimmed text. A missing REQUEST_STATUS throws into the outer
        // catch, which only prints, so the loader stays hidden and nothing else changes.
        try {
            loadingProgressBar.setVisibility(View.GONE);

            JSONObject jsonObject = new JSONObject();
            if (config.object2 != null)
                jsonObject = (JSONObject) config.object2;
            if (jsonObject != null && jsonObject.length() > 0) {

                boolean request_status = jsonObject.getBoolean("REQUEST_STATUS");
                String keywords = "";
                if (jsonObject.has(getString(R.string.keywords))) {
                    keywords = jsonObject.getString(getString(R.string.keywords));
                }

                if (request_status) {
                    footerProgressBar.setVisibility(View.GONE);
                    productsRecyclerView.setVisibility(View.VISIBLE);
                    ArrayList<ProductModel> products = null;
                    // productsEnd and searchTag are taken from the reply before the keyword check
                    // below, so they are updated even when the rest of the reply is then skipped.
                    if (jsonObject.has("products_end")) {
                        productsEnd = jsonObject.getBoolean("products_end");
                    }
                    if (config.object1 != null) {
                        products = (ArrayList<ProductModel>) config.object1;

                        suggestedProductsTitle.setText(getString(R.string.suggested_products));
                        suggestedProductsTitle.setVisibility(View.VISIBLE);
                    }
                    if (jsonObject.has("TAG")) {
                        searchTag = jsonObject.getString("TAG");
                    }
                    // Replies for an older query stop here. Example: a reply for "shoe" arriving
                    // after the box reads "shoes" returns without touching products or isLoading.
                    // The comparison ignores case but not surrounding spaces.
                    if (!keywords.equalsIgnoreCase(searchEditText.getText().toString()))
                        return;

                    footerProgressBar.setVisibility(View.GONE);
                    isLoading = false;
                    loadingProgressBar.setVisibility(View.GONE);

                    if (products != null && products.size() > 0) {
                        noRecentSearchLayout.setVisibility(View.GONE);
                        // TAG is read again with getString, which throws when the key is absent.
                        // That sends a products reply without TAG into the outer catch before
                        // anything is added.
                        searchTag = jsonObject.getString("TAG");
                        try {
                            // Search analytics are sent here only when the reply gave a non-empty
                            // tag.
                            if (!TextUtils.isEmpty(searchTag))
                                eventLogger.sendSearchAnalytics(getApplicationContext(), searchEditText.getText().toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        titleText.setText(String.format("%s \"%s\"", getString(R.string.search_result), keywords.trim()));
                        // New products are appended to the activity's list, not the local one.
                        // stopLiveStreamTimer then refreshes the adapter so the new rows appear
                        // under the header rows.
                        this.products.addAll(products);
                        if (productsEnd) {
                            productsRecyclerView.setVisibility(View.VISIBLE);
                            endOfListText.setVisibility(View.VISIBLE);
                            endOfListText.setText(getString(R.string.product_list_end));
                        }
                        stopLiveStreamTimer();
                        if (this.products.size() == 0)
                            suggestedProductsTitle.setVisibility(View.GONE);
                    } else {
                        if (config.object3 == null) {
                            // No products and no categories in this reply. If nothing has been
                            // loaded yet and the backend has not reached the end, the next page is
                            // requested at once with the new searchTag. Example: the first page
                            // comes back empty with products_end false and TAG "t2", so
                            // openLiveStreamList asks again with "t2".
                            if (this.products.size() < 1) {

                                if (productsEnd) {
                                    productsRecyclerView.setVisibility(View.GONE);
                                    endOfListText.setVisibility(View.GONE);
                                    titleText.setText(getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                    titleText.setVisibility(View.VISIBLE);
                                } else {
                                    productsRecyclerView.setVisibility(View.VISIBLE);
                                    endOfListText.setVisibility(View.GONE);
                                    cancelPendingRequests();
                                    openLiveStreamList();
                                }

                                eventLogger.sendSearchAnalytics(getApplicationContext(), searchEditText.getText().toString());
                            } else {
                                // Products already shown: either mark the end or chain the next
                                // request, with the footer spinner as the only progress indicator.
                                if (productsEnd) {
                                    productsRecyclerView.setVisibility(View.VISIBLE);
                                    endOfListText.setVisibility(View.VISIBLE);
                                    endOfListText.setText(getString(R.string.product_list_end));
                                    stopLiveStreamTimer();
                                } else {
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                    cancelPendingRequests();
                                    openLiveStreamList();
                                }
                            }
                        } else {
                            // A reply with categories but no products leaves one header row before
                            // the products.
                            headerCount = 1;
                            if (this.products.size() < 1) {
                                titleText.setText(getString(R.string.no_search_result) + " \"" + keywords + "\"");
                                titleText.setVisibility(View.VISIBLE);
                                endOfListText.setVisibility(View.GONE);
                            }
                            productsRecyclerView.setVisibility(View.VISIBLE);

                            stopLiveStreamTimer();
                        }
                    }

                } else {
                    try {
                        // A REQUEST_STATUS of false hides the list and its title, then reports no
                        // results for the reply's keywords. showNoResults applies that only if the
                        // text still matches.
                        productsRecyclerView.setVisibility(View.GONE);
                        suggestedProductsTitle.setVisibility(View.GONE);

                        JSONObject noResults = new JSONObject();
                        noResults.put(getString(R.string.keywords), keywords);
                        noResults.put(getString(R.string.status), "no_api_call");
                        showNoResults(noResults);
                    } catch (Exception ex) {

                    }
                }


            } else {
                try {
                    JSONObject noResults = new JSONObject();
                    noResults.put(getString(R.string.keywords), searchEditText.getText().toString().trim());
                    noResults.put(getString(R.string.status), "no_api_call");
                    showNoResults(noResults);
                } catch (Exception ex) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only when the payload's keywords match the box text ignoring case. Example: an error
     * for "tv" that arrives after the user typed "tvs" is ignored. When the category fragment is
     * visible, the category prompt replaces the no-results title.
     */
    private void showNoResults(JSONObject noResultsJson) {
        try {
            String nodata = noResultsJson.getString(getString(R.string.keywords));
            if (nodata.equalsIgnoreCase(searchEditText.getText().toString())) {

                if (loadingProgressBar.getVisibility() == View.VISIBLE)
                    loadingProgressBar.setVisibility(View.GONE);
                noRecentSearchLayout.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
                endOfListText.setVisibility(View.GONE);
                titleText.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEditText.getText().toString().trim()));
                footerProgressBar.setVisibility(View.GONE);
                isLoading = false;
                if (categoryFragmentContainer.getVisibility() == View.VISIBLE) {
                    noRecentSearchLayout.setVisibility(View.GONE);
                    titleText.setText(getString(R.string.select_from_category));
                } else {
                    // With products already on screen, the title is left as it was, so the earlier
                    // results still carry their heading.
                    if (products.size() == 0)
                        titleText.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchEditText.getText().toString().trim()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void cancelPendingRequests() {
        // Drops the subscriptions that registered themselves in disposables through onSubscribe.
        // Observers attached with subscribeWith of a DisposableObserver without adding themselves
        // are not reached.
        disposables.clear();

    }

    /**
     * Reads the sticker rules saved as a JSON array under product_image_sticker. For each rule
     * with show true and a non-empty conditions array, the conditions are tested against the
     * variant and product. A matching rule shows the sticker layout, may load an image, and sets
     * its position and size. Any JSON error is swallowed, and the row keeps whatever sticker state
     * it already had.
     */
    public void applyProductSticker(final LinearLayout stickerLayout, final ImageView pdpStickerImage, final TextView stickerTitle, final Variant variant, final ProductModel product, final ImageView productImage, final DotProgressBar progressBar) {

        try {
            String stickerConfig = preferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickerConfig)) {
                JSONArray stickerProducts = new JSONArray(stickerConfig);

                for (int i = 0; i < stickerProducts.length(); i++) {
                    JSONObject stickerProduct = stickerProducts.getJSONObject(i);
                    if (stickerProduct.has("show") && stickerProduct.getBoolean("show")) {
                        if (!stickerProduct.isNull("conditions")) {
                            JSONArray conditions = stickerProduct.getJSONArray("conditions");

                            if (conditions.length() > 0) {
                                // The condition check receives the variant as object1 and the
                                // product as object2, the same slots for every rule.
                                AppHelper helper = new AppHelper();

                                ConfigModel inputConfig = new ConfigModel();
                                inputConfig.object1 = variant;
                                inputConfig.object2 = product;

                                boolean shouldShow = helper.matchesConditions(conditions, inputConfig);


                                if (shouldShow) {
                                    stickerLayout.setVisibility(View.VISIBLE);
                                    stickerTitle.setVisibility(View.GONE);
                                    stickerLayout.bringToFront();

                                    if (stickerProduct.has("type")) {
                                        String type = stickerProduct.getString("type");
                                        if (!TextUtils.isEmpty(type)) {
                                            // Only the "image" type loads anything. The sticker's
                                            // progress bar shows during the load, and the image
                                            // becomes visible only on success.
                                            if (type.equalsIgnoreCase("image")) {
                                                String imageUrl = stickerProduct.getString("url");

                                                if (!TextUtils.isEmpty(imageUrl)) {
                                                    progressBar.setVisibility(View.VISIBLE);
                                                    ImageLoader.with(getApplicationContext()).load(imageUrl).into(pdpStickerImage, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            pdpStickerImage.setVisibility(View.VISIBLE);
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
                                    if (stickerProduct.has("position")) {
                                        String position = stickerProduct.getString("position");
                                        // Placement relative to the product image is delegated to
                                        // StoreHelper using the rule's position string.
                                        StoreHelper.instance.alignStickerToProduct(stickerLayout, position, productImage);
                                    }

                                    // the first sticker applied without errors ends the lookup
                                    try {
                                        if (stickerProduct.has("image_layout")) {
                                            JSONObject imageLayout = stickerProduct.getJSONObject("image_layout");
                                            // Both multipliers scale the product image's layout
                                            // width. Example: width 300 with width_multiplier 0.25
                                            // and height_multiplier 0.4 gives a 75 × 120 sticker.
                                            double imageWidth = productImage.getLayoutParams().width;

                                            if (imageLayout.has("width_multiplier")) {
                                                int width = (int) (imageWidth * imageLayout.getDouble("width_multiplier"));
                                                pdpStickerImage.getLayoutParams().width = width;
                                            }

                                            if (imageLayout.has("height_multiplier")) {
                                                int height = (int) (imageWidth * imageLayout.getDouble("height_multiplier"));
                                                pdpStickerImage.getLayoutParams().height = height;
                                            }
                                        }
                                        return;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }


                                } else {
                                    // A non-matching rule hides the layout. A later matching rule
                                    // in the array can still show it again.
                                    stickerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

        }

    }

    /**
     * One adapter serves both suggestion sections. sectionType "keywords" reads the string list;
     * any other value reads the category list. Callers pass null for the list a section does not
     * use.
     */
    public class KeywordCategoryAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private List<String> items;
        private List<CategoryModel> categories;
        private String sectionType = "";

        KeywordCategoryAdapter(Context context, List<String> items, String title, List<CategoryModel> categories) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.sectionType = title;
            this.categories = categories;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public KeywordCategoryViewHolder createItemView(ViewGroup parent, int viewType) {
            // Keywords use list_item_keyword rows, and every other section uses list_item_category
            // rows.
            if (sectionType.equals("keywords")) {
                View view = inflater.inflate(R.layout.list_item_keyword, parent, false);
                return new KeywordCategoryViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.list_item_category, parent, false);
                return new KeywordCategoryViewHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((KeywordCategoryViewHolder) holder, position);
        }

        public void bindItem(final KeywordCategoryViewHolder holder, final int position) {
            if (sectionType.equals("keywords")) {
                final String item = items.get(position);
                // The suggestion text goes through Html.fromHtml, so HTML markup in it is applied
                // rather than shown as text.
                holder.titleText.setText(Html.fromHtml(item));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping a keyword that differs from the box text (ignoring case)
                            // replaces the text and moves the cursor to the end. setText also
                            // fires the TextWatcher, which clears the results and schedules the
                            // debounced runnable. The direct call here starts the request
                            // immediately when online.
                            if (!searchEditText.getText().toString().equalsIgnoreCase(item)) {
                                searchEditText.setText(item);
                                CrashReporter.logToCrashlytics(logPrefix + "Keyword-setOnClickListener" + item);
                                if (connectivity.isConnected()) {
                                    searchEditText.setSelection(searchEditText.getText().length());
                                    cancelPendingRequests();
                                    openLiveStreamList();
                                } else {
                                    showToast(getString(R.string.check_internet));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                final CategoryModel category = categories.get(position);
                holder.titleText.setText(category.getCategory_name());
                holder.arrowIcon.setVisibility(View.VISIBLE);
                // A divider is shown below every row except the last. Example: with 3 categories,
                // rows 0 and 1 get one.
                if (categories.size() - 1 > position) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When online, a category tap sends category analytics and opens
                        // ProductActivity with the category id, name and model. When offline it
                        // only shows a toast.
                        if (connectivity.isConnected()) {
                            CrashReporter.logToCrashlytics(logPrefix + "Category-setOnClickListener" + category.getCategory_name());
                            eventLogger.sendCategoryAnalytics(getApplicationContext(), category, null);
                            Intent intent = new Intent(getApplicationContext(), ProductActivity.class);
                            intent.putExtra("ID", category.getCategory_id());
                            intent.putExtra(getString(R.string.title), category.getCategory_name());
                            intent.putExtra(getString(R.string.categorymodel), category);
                            startActivity(intent);
                        } else {
                            showToast(getString(R.string.check_internet));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The row count comes from the list that matches the section type.
            if (sectionType.equals("keywords")) {
                return items.size();
            }
            return categories.size();
        }

        public class KeywordCategoryViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView arrowIcon;
            View dividerView;

            /**
             * The arrow icon and divider are used only when binding category rows.
             */
            KeywordCategoryViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.txtListItem);
                arrowIcon = (ImageView) itemView.findViewById(R.id.ic_arrow);

                dividerView = itemView.findViewById(R.id.list_divder);
            }

        }

    }

    /**
     * ProductTitleViewHolder, CategoriesSectionViewHolder and KeywordsSectionViewHolder only wrap
     * the header views inflated in onCreate. They need no binding, because the activity writes to
     * those views directly.
     */
    public class ProductTitleViewHolder extends RecyclerView.ViewHolder {
        public ProductTitleViewHolder(View view) {
            super(view);
        }
    }

    public class CategoriesSectionViewHolder extends RecyclerView.ViewHolder {
        public CategoriesSectionViewHolder(View view) {
            super(view);
        }
    }

    public class KeywordsSectionViewHolder extends RecyclerView.ViewHolder {
        public KeywordsSectionViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Lays rows out as keywords (position 0), categories (1), title (2), then products starting at
     * headerCount, then the footer. The image loader, placeholder bitmaps and the price display
     * flags are set up once per adapter in its constructor.
     */
    public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final View footerView;
        private final int defaultViewType = 1;
        private final Context context;
        private Picasso picasso;
        private Bitmap placeholderBitmap = null;
        private Bitmap noImageBitmap = null;

        public ProductListAdapter(View view, Context context) {
            this.context = context;
            footerView = view;
            picasso = ImageLoader.with(context);
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_placeholder);
            noImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage);
            // The no-image bitmap is passed through the app's tint before it is stored.
            noImageBitmap = appConfig.tintBitmap(noImageBitmap);

            if (AppConfig.productListingConfig != null) {
                // A "show" key that is present but not a boolean makes getBoolean throw. The empty
                // catch then keeps the previous flag value.
                if (AppConfig.productListingConfig.percentageConfigJsonObject != null && !AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentage = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception ex) {
                    }
                }

                if (AppConfig.productListingConfig.originalPriceConfigJsonObject != null && !AppConfig.productListingConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception ex) {
                    }
                }

                if (AppConfig.productListingConfig.priceConfigJsonObject != null && !AppConfig.productListingConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception ex) {
                    }
                }
            }
        }

        /**
         * The footer sits after the header rows and the products. Example: 5 products with
         * headerCount 3 put it at position 8, the last of 9 rows. With no products, position 0 is
         * reported as the footer.
         */
        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
                if (position == products.size() + headerCount)
                    return true;
            } else {
                if (position == 0)
                    return true;
            }
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // The fixed header positions are tested before the footer, so positions 0–2 always get
            // view types 1–3.
            if (isKeywordsPosition(position))
                return 1;
            else if (isCategoriesPosition(position))
                return 2;
            else if (isProductTitlePosition(position))
                return 3;
            else if (isFooterPosition(position))
                return 5;
            else return 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder viewHolder = null;
            // Header and footer types return holders around the single views built in the
            // activity, rather than inflating new ones.
            switch (i) {
                case 1:
                    KeywordsSectionViewHolder keywordsSectionViewHolder = new KeywordsSectionViewHolder(keywordsSectionView);
                    viewHolder = keywordsSectionViewHolder;
                    return viewHolder;
                case 2:
                    CategoriesSectionViewHolder categoriesSectionViewHolder = new CategoriesSectionViewHolder(categoriesSectionView);
                    viewHolder = categoriesSectionViewHolder;
                    return viewHolder;
                case 3:
                    ProductTitleViewHolder containerViewHolder = new ProductTitleViewHolder(productTitleView);
                    viewHolder = containerViewHolder;
                    return viewHolder;
                case 4:
                    // MATCH_PARENT is used as the "leave the image size alone" value that
                    // ProductItemViewHolder checks.
                    int width = ViewGroup.LayoutParams.MATCH_PARENT;
                    int width2 = ViewGroup.LayoutParams.MATCH_PARENT;
                    View layout = null;
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            // "vertical" and "square" both use product_list_item_1, with the image
                            // width and height set to the product_listitem_width dimension. Any
                            // other type, or no image config, uses product_list_item.
                            case "vertical":
                                width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                width2 = width * 1;
                                layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                break;

                            case "square":
                                width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                width2 = width;
                                layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item_1, null, false);
                                break;

                            default:
                                layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null, false);
                                break;
                        }
                    } else {
                        layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_list_item, null, false);
                    }
                    ProductItemViewHolder viewHolder1 = new ProductItemViewHolder(layout, width, width2);
                    viewHolder = viewHolder1;
                    return viewHolder;
                case 5:
                    FooterViewHolder viewHolder2 = new FooterViewHolder(footerView);
                    viewHolder = viewHolder2;
                    return viewHolder;
                default:
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
            // Only product rows (type 4) are bound here. Headers and footer keep whatever the
            // activity last set on their views.
            if (recyclerHolder.getItemViewType() == 4) {
                try {
                    // Converts the adapter position to a products index. Example: position 5 with
                    // headerCount 3 binds products.get(2).
                    position = position - headerCount;
                    if (showProducts) {

                        final ProductItemViewHolder holder = (ProductItemViewHolder) recyclerHolder;
                        final ProductModel product = products.get(position);
                        // Out-of-stock items are shown at half opacity with the out-of-stock
                        // label. Both values are set on every bind, so recycled rows do not carry
                        // the previous item's state.
                        if (product.isOutOfStock()) {
                            holder.imageView.setAlpha(0.5F);
                            holder.outOfStockText.setVisibility(View.VISIBLE);
                        } else {
                            holder.imageView.setAlpha(1.0F);
                            holder.outOfStockText.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(appConfig.getAppTextStyle())) {
                            if (appConfig.getAppTextStyle().equalsIgnoreCase("capitalize")) {
                                holder.outOfStockText.setAllCaps(true);
                            }
                        }

                        if (!TextUtils.isEmpty(product.getTitle())) {
                            holder.nameText.setText(Html.fromHtml(product.getTitle()));
                        } else {
                            holder.nameText.setText("");
                        }
                        // appConfig.setProductTitle runs after the plain title is set and may
                        // change the text just written.
                        appConfig.setProductTitle(product, holder.nameText);

                        holder.removeImageView.bringToFront();
                        Boolean hasVideo = false;

                        // A tag counts as video when it contains "|", splits into exactly four
                        // parts, and the first part is "video" or "youtube". Example:
                        // "video|a|b|c" matches; "video|a|b" does not.
                        if (showVideo && !TextUtils.isEmpty(product.getTags())) {
                            try {
                                String[] productTags = product.getTags().split(",");
                                for (int j = 0; j < productTags.length; j++) {
                                    String item = productTags[j];
                                    if (item.contains("|")) {
                                        String[] keys = item.split("\\|");
                                        if (keys.length == 4) {
                                            String type = keys[0];
                                            if (type.equals("video") || type.equals("youtube")) {
                                                hasVideo = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                        if (hasVideo) {
                            holder.videoPlayIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.videoPlayIcon.setVisibility(View.GONE);
                        }

                        loadProductImage(picasso, holder.imageView, holder.imageProgressBar, product.getImageInfo());

                        // The strike-through flag is ORed into the existing paint flags, so other
                        // flags on the compare-at text stay as they are.
                        holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        try {
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                // Price, discount and sticker rules all come from the first
                                // variant only. A product with no variants skips this block,
                                // leaving those views as the recycled row had them.
                                Variant variant = product.getVariantList().get(0);
                                float sellingPrice = variant.getPrice();

                                applyProductSticker(holder.stickerLayout, holder.stickerImage, holder.stickerTitleText, variant, product, holder.imageView, holder.stickerProgressBar);

                                if (showPrice) {
                                    holder.discountedPriceText.setText(appConfig.formatPriceForType(String.valueOf(sellingPrice), "product.price"));
                                } else {
                                    holder.discountedPriceText.setVisibility(View.GONE);
                                }

                                float discountPercent = variant.getTotal_discount();
                                // With a discount above 0, the percentage shows if enabled, and
                                // the compare-at price shows when enabled and above 0. Without a
                                // discount the percentage is INVISIBLE, keeping its space, while
                                // the compare-at price is GONE.
                                if (discountPercent > 0) {
                                    if (showPercentage) {
                                        String percentText = appConfig.formatPrice(String.valueOf(discountPercent));
                                        holder.discountPercentText.setVisibility(View.VISIBLE);
                                        holder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), percentText));
                                    }

                                    float compareAt = variant.getOriginal_price();
                                    if (showOriginalPrice && compareAt > 0) {
                                        holder.mrpText.setVisibility(View.VISIBLE);
                                        holder.mrpText.setText(appConfig.formatPriceForType(String.valueOf(compareAt), "product.compare_at_price"));
                                    } else {
                                        holder.mrpText.setVisibility(View.GONE);
                                    }
                                } else {
                                    holder.mrpText.setVisibility(View.GONE);
                                    holder.discountPercentText.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception ex) {
                            new CrashReportTask(SearchProductNewActivity.this, ex, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                        }

                        // A tap opens ProductDetailsActivity with the product under "TAG" and ID
                        // 0, scaling up from the tapped row's bounds.
                        holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CrashReporter.logToCrashlytics(logPrefix + "listItemHolder-setOnClickListener" + "-id-" + product.getProduct_id());
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                intent.putExtra("TAG", product);
                                intent.putExtra("ID", 0);
                                Bundle bundle = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                                context.startActivity(intent, bundle);
                            }
                        });
                        // The holder stores the product index, not the adapter position, and is
                        // set as the row's tag.
                        holder.adapterPosition = position;
                        holder.itemRootView.setTag(holder);
                    }

                } catch (Exception ex) {
                }
            }
        }

        public boolean isKeywordsPosition(int position) {
            return position == 0;
        }

        public boolean isCategoriesPosition(int position) {
            return position == 1;
        }

        public boolean isProductTitlePosition(int position) {
            return position == 2;
        }

        @Override
        public int getItemCount() {
            // Item count is products plus header rows plus the footer. Example: 10 products with
            // headerCount 3 give 14; an empty list with headerCount 3 gives 4.
            if (products != null && products.size() > 0) {
                return products.size() + 1 + headerCount;
            } else {
                return headerCount + 1;
            }
        }

        public class ProductItemViewHolder extends RecyclerView.ViewHolder {
            View itemRootView;
            TextView nameText, outOfStockText;
            ImageView imageView, removeImageView, shareIcon, videoPlayIcon;
            TextView discountedPriceText, mrpText, discountPercentText;
            Button addToCartButton;
            int adapterPosition;
            DotProgressBar imageProgressBar;
            LinearLayout actionLayout;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitleText;
            DotProgressBar stickerProgressBar;

            /**
             * The add-to-cart button is always hidden on this page. The image is resized only when
             * a real width was passed instead of MATCH_PARENT.
             */
            public ProductItemViewHolder(View itemView, int width, int height) {
                super(itemView);
                itemRootView = itemView;
                nameText = (TextView) itemView.findViewById(R.id.txtView_product_name);
                imageView = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                removeImageView = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                addToCartButton.setVisibility(View.GONE);
                if (width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    imageView.getLayoutParams().width = width;
                    imageView.getLayoutParams().height = height;
                }

                imageProgressBar = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                outOfStockText = itemView.findViewById(R.id.out_of_stock);
                actionLayout = itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = itemView.findViewById(R.id.imageview_share_icon);
                videoPlayIcon = itemView.findViewById(R.id.imageView_video_play);
                discountedPriceText = itemView.findViewById(R.id.txt_price_discounted);
                mrpText = itemView.findViewById(R.id.txt_price_mrp);
                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);
                stickerLayout = itemView.findViewById(R.id.layout_sticker);
                stickerImage = itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitleText = itemView.findViewById(R.id.txt_sticker_title);
                stickerProgressBar = itemView.findViewById(R.id.progressbar_pdp_image_sticker);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Empty AppActionListener callback; this page takes no action for it, and the same holds for
     * the other empty callbacks below.
     */
    @Override
    public void onActionWithExtras(String action, Bundle savedInstanceState) {

    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void loadLogo(String image, String imageSize) {

    }

    @Override
    public void openSearch() {

    }

    @Override
    public void onConfigAction(String id, String appFeatureId, ConfigModel configModel) {

    }
}
