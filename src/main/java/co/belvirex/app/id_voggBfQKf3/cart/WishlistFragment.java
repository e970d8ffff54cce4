/*
 * Shows the stored wishlist as a list beside a my-account tab, and lets each row be opened,
 * shared, removed or added to the cart. Requests go through the host BaseActivity with a
 * Messenger, and WishlistHandler routes the replies by what code: 9 for cart, 10 for wishlist, 15
 * for my-account. loadWishList and refreshWishList replace wishListItems from AppSession. The
 * adapter reads that list by row position, so each replacement is followed by a rebind. An
 * add-to-cart click stores its row in pendingPosition, which handleAddToCartResult uses for a
 * what-10 follow-up request.
 */
package co.belvirex.app.id_voggBfQKf3.cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SettingsActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.CrashReporter;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;

import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoader;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.CustomMarginDecorationList;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

public class WishlistFragment extends BaseUpdateFragment {
    /**
     * Shared by every instance. Each constructor call replaces it with a new empty list, so its
     * contents do not survive the creation of the next instance.
     */
    public static ArrayList<ProductModel> products;
    private RelativeLayout myAccountContainer;
    private RelativeLayout buttonsLayout;
    private DotProgressBar myAccountProgress;
    private WebView myAccountWebView;
    private ScrollView scrollView;
    private AppActionListener host;
    private PAEventLogger eventLogger2;
    private Messenger messenger;
    private TextView dividerText;
    /**
     * Source of the rows. loadWishList and refreshWishList both replace wishListItems with
     * getWishList() from this store instead of reading items out of reply bundles.
     */
    private AppSession wishListStore;

    private RelativeLayout emptyLayout;
    private boolean addToCartEnabled;
    private String featureId;

    private AppHelper productLoader;
    AlertDialog alertDialog;

    private ImageView errorImage;
    private View footerView;
    private DotProgressBar footerProgress;
    private TextView footerText;
    /**
     * Read only by the alternate row layout, where it swaps the product image for the action
     * layout. It is changed through setEditMode.
     */
    private boolean editMode;
    RelativeLayout loadingLayout;

    /**
     * Row index of the last addItemToCart request. handleWishListMessage uses it to tell the
     * adapter which row a delete reply removed.
     */
    private int selectedPosition;
    private String logPrefix = "FavPg-";
    int pagePosition = -1;
    private TextView favoriteTab = null;
    private TextView myAccountTab = null;
    private TextView errorDescription = null;
    private Button retryButton = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private boolean showOutOfStock = true;
    private LinearLayout myAccountMenu = null;

    /**
     * Rows shown by the adapter, indexed by adapter position. It is created empty in onCreateView
     * so that the size checks in onResume and setupToolbar work before the first load. Later it is
     * replaced whole rather than edited in place.
     */
    private ArrayList<WishListItem> wishListItems = null;
    private RemoveItemClickListener removeClickListener = null;
    private AddToCartClickListener addToCartListener = null;
    private WishlistAdapter adapter = null;
    private boolean showMyAccount = true;
    private View rootView = null;
    LayoutInflater layoutInflater = null;

    private String pageNumber = "";
    /**
     * Set true when a wishlist reply reports failure while the network is up, together with the
     * end-of-list footer text.
     */
    private boolean reachedEnd = false;
    int defaultTextColor = 0;
    /**
     * Row waiting for a follow-up after an add-to-cart reply, or -1 for none. It is set on each
     * add-to-cart click and cleared at the end of every handleAddToCartResult call.
     */
    private int pendingPosition = -1;
    private ProgressDialog progressDialog = null;
    private boolean myAccountSelected = false;
    private boolean loadingMore = false;
    /**
     * When true, the next non-delete wishlist reply clears it and performs a click on the
     * activity's view with id btn_add_to_cart.
     */
    private boolean pendingAddToCart = false;
    /**
     * When not -1, this queued row replaces the tapped row on the next add-to-cart click and is
     * then reset to -1.
     */
    private int queuedPosition = -1;
    /**
     * Price display switches, true by default. Each WishlistAdapter constructor may overwrite them
     * from the listing config before any row is bound.
     */
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;
    /**
     * Taken from the favourite argument. When true, the tabs, the divider and all my-account views
     * are hidden, so only the list remains.
     */
    private boolean favoritesOnly = false;
    private ArrayList<WishListItem> wishListBuffer = new ArrayList();
    /**
     * Compared with R.string.layout_id_wishlist_2 in onCreateView, onCreateViewHolder,
     * onBindViewHolder and the view holder. All of them must agree on whether the alternate row
     * layout is in use.
     */
    private String layoutId = "48";

    /**
     * Rereads the stored wishlist when a wishlist API response is announced locally. Unlike
     * loadWishList, it sends no network request and does not check login.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_on_wishlist_api_response")) {
                WishlistFragment.this.refreshWishList();
            }

        }
    };

    /**
     * Runs for each new instance and replaces the shared static products list.
     */
    public WishlistFragment() {
        products = new ArrayList();
    }

    /**
     * Order matters here. wishListItems and the Messenger must exist before sendRequest(15), so
     * that replies have a handler and size checks have a list. featureId must be read from the
     * arguments before applyFeatureConfig uses it. The arguments bundle is read for page_position
     * before any null check, so the fragment expects to be given arguments.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logToCrashlytics(this.logPrefix + "onCreateView");
        this.progressDialog = new ProgressDialog(this.getActivity());
        this.progressDialog.setCancelable(false);
        this.wishListItems = new ArrayList();
        // The Handler is created on the thread running onCreateView, so replies sent to this
        // Messenger are handled on that thread's Looper.
        this.messenger = new Messenger(new WishlistHandler());
        // Registered against the activity context and removed only in onDestroy, so it stays
        // registered across view destruction while the fragment instance lives.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.updateReceiver, new IntentFilter("update_on_wishlist_api_response"));
        this.pagePosition = this.getArguments().getInt("page_position");
        this.layoutInflater = inflater;
        this.host = (AppActionListener)this.activity;
        // Inflated without a parent, so no container's layout parameters are applied to the root.
        this.rootView = this.layoutInflater.inflate(R.layout.profile_page, (ViewGroup)null);
        this.wishListStore = AppSession.getInstance(this.activity);
        this.eventLogger2 = PAEventLogger.getInstance(this.activity);
        this.removeClickListener = new RemoveItemClickListener();
        this.addToCartListener = new AddToCartClickListener();
        this.scrollView = (ScrollView)this.rootView.findViewById(R.id.profile_page_scrollview);
        this.productLoader = AppHelper.getInstance();
        // Built once per fragment instance; a recreated view keeps the existing dialog.
        if (this.alertDialog == null) {
            this.alertDialog = StoreHelper.instance.createProgressDialog(this.activity, this.getString(R.string.please_wait), this.getLayoutInflater());
        }

        this.loadingLayout = (RelativeLayout)this.rootView.findViewById(R.id.product_details_transparent_view);
        this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.recyclelist_layout_favorite);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.addItemDecoration(new CustomMarginDecorationList(this.activity));
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        // Orientation 1 is vertical, matching the vertical LinearLayoutManager.
        recyclerView.addItemDecoration(new DividerItemDecoration(this.requireContext(),1));
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);
        // adapter is still null on first creation, so the list stays empty until loadWishList or
        // refreshWishList creates the WishlistAdapter.
        this.recyclerView.setAdapter(this.adapter);
        this.myAccountMenu = (LinearLayout)this.rootView.findViewById(R.id.layout_my_account);
        this.myAccountContainer = (RelativeLayout)this.rootView.findViewById(R.id.profile_page_my_account_RelativeLayout);
        this.buttonsLayout = (RelativeLayout)this.rootView.findViewById(R.id.layout_buttons);
        this.dividerText = (TextView)this.rootView.findViewById(R.id.txtView_divider);
        // Visibility 0 is VISIBLE and 8 is GONE throughout this class.
        this.recyclerView.setVisibility(0);
        this.emptyLayout = (RelativeLayout)this.rootView.findViewById(R.id.profile_page_fav_empty_RelativeLayout);
        this.favoriteTab = (TextView)this.rootView.findViewById(R.id.txtView_Favorite);
        // Captured before the favorites tab is recolored, so that either tab can later be reset to
        // the layout's original color.
        this.defaultTextColor = this.favoriteTab.getTextColors().getDefaultColor();
        this.favoriteTab.setTextColor(this.getResources().getColor(R.color.title_background_color));
        this.favoriteTab.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                CrashReporter.logToCrashlytics(WishlistFragment.this.logPrefix + "mTxtFavorite-setOnClickListener");
                WishlistFragment.this.myAccountSelected = false;
                WishlistFragment.this.setupToolbar();
            }
        });
        this.errorDescription = (TextView)this.rootView.findViewById(R.id.error_screen_description);
        this.retryButton = (Button)this.rootView.findViewById(R.id.error_screen_retry_btn_login);
        this.errorImage = (ImageView)this.rootView.findViewById(R.id.error_screen_purpose_image);
        this.myAccountTab = (TextView)this.rootView.findViewById(R.id.txtView_My_Account);
        // Inflated against the list only for its layout parameters. It is handed to
        // FooterViewHolder, and the reply handlers set its progress bar and end text.
        this.footerView = inflater.inflate(R.layout.home_page_footer, this.recyclerView, false);
        this.footerProgress = (DotProgressBar)this.footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        this.footerText = (TextView)this.footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        // Picking my-account hides the list and the empty panel so that only the account views
        // remain, and swaps the tab colors.
        this.myAccountTab.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                WishlistFragment.this.myAccountSelected = true;
                WishlistFragment.this.recyclerView.setVisibility(8);
                WishlistFragment.this.showMyAccountViews();
                WishlistFragment.this.emptyLayout.setVisibility(8);
                WishlistFragment.this.myAccountTab.setTextColor(WishlistFragment.this.getResources().getColor(R.color.title_background_color));
                WishlistFragment.this.favoriteTab.setTextColor(WishlistFragment.this.defaultTextColor);
            }
        });
        // The same is_myaccount_webview flag chooses between the WebView container and the native
        // menu in showMyAccountViews, hideMyAccountViews and handleMyAccountMessage.
        if (AppConfig.clientInfo.is_myaccount_webview()) {
            this.initMyAccountWebView();
        } else {
            this.setupMyAccountMenu();
        }

        // TextUtils.isEmpty is also true for null, so a null id becomes an empty string and the
        // later equals calls on layoutId need no null checks.
        if (TextUtils.isEmpty(this.layoutId)) {
            this.layoutId = "";
        }

        // Alternate layout: the list is pushed down by top_margin_4 and the wishlist container is
        // painted white.
        if (this.layoutId.equals(this.getString(R.string.layout_id_wishlist_2))) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.recyclerView.getLayoutParams();
            lp.setMargins(0, (int)this.getResources().getDimension(R.dimen.top_margin_4), 0, 0);
            this.recyclerView.setLayoutParams(lp);
            RelativeLayout wishListLayout = (RelativeLayout)this.rootView.findViewById(R.id.wishlist_main_RelativeLayout);
            wishListLayout.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.white));
        }

        // Registers with the host only when its simple class name is MainActivityContainer. Any
        // exception here, including a failed cast, goes to a CrashReportTask instead of stopping
        // view creation.
        try {
            if (this.getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer)this.getActivity()).registerFragment(this);
                this.checkForUpdate();
            }
        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(this.activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName());
            crashReportTask.execute(new String[0]);
        }

        // Must run before any row is bound, because onBindViewHolder reads addToCartEnabled.
        this.loadAddToCartConfig();
        // Asks for the my-account state. The reply arrives with what 15 and is handled by
        // handleMyAccountMessage.
        this.sendRequest(15, (Bundle)null);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing key leaves featureId null, and applyFeatureConfig then does nothing.
            this.featureId = bundle.containsKey("app_feature_id") ? bundle.getString("app_feature_id") : null;
            if (bundle.containsKey("favourite")) {
                this.favoritesOnly = bundle.getBoolean("favourite");
            }
        }

        this.applyFeatureConfig();
        // Hides the same views that a matching feature config hides in applyFeatureConfig.
        if (this.favoritesOnly) {
            this.myAccountTab.setVisibility(8);
            this.dividerText.setVisibility(8);
            this.favoriteTab.setVisibility(8);
            this.scrollView.setVisibility(8);
            this.myAccountMenu.setVisibility(8);
            this.myAccountContainer.setVisibility(8);
            this.buttonsLayout.setVisibility(8);
        }

        // Reports the favorites screen each time the view is created.
        this.sessionManager.trackScreen(this.getString(R.string.tag_analytics_favorite), this.getActivity());
        return this.rootView;
    }

    /**
     * Only logs the screen-view event. It is called when the fragment registers with
     * MainActivityContainer.
     */
    public void checkForUpdate() {
        this.logScreenEvent();
    }

    /**
     * Builds a properties object holding the feature name and the action, and a macros map holding
     * the platform, then passes both to sessionManager.logEvent. Errors are sent to a
     * CrashReportTask and not rethrown.
     */
    private void logScreenEvent() {
        try {
            JSONObject properties = new JSONObject();
            String screenName = this.getString(R.string.tag_analytics_favorite);
            properties.put(this.getString(R.string.tag_analytics_feature_name), screenName);
            properties.put(this.getString(R.string.tag_analytics_action), this.getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap();
            macros.put(this.getString(R.string.tag_analytics_macro_platform), this.getString(R.string.tag_analytics_macro_value_platform));
            this.sessionManager.logEvent(macros, properties);
        } catch (Exception e) {
            CrashReportTask reportTask = new CrashReportTask(this.getActivity(), e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            reportTask.execute(new String[0]);
        }

    }

    /**
     * Only a case-insensitive match of Favorite switches back to the list; any other tab name is
     * ignored.
     */
    public void selectTab(String tabName) {
        if (tabName.equalsIgnoreCase("Favorite")) {
            this.myAccountSelected = false;
            this.setupToolbar();
        }

    }

    /**
     * Shows either the WebView container or the native menu with its scroll view, whichever is
     * configured. hideMyAccountViews reverses the same choice.
     */
    private void showMyAccountViews() {
        if (AppConfig.clientInfo.is_myaccount_webview()) {
            this.myAccountContainer.setVisibility(0);
        } else {
            this.scrollView.setVisibility(0);
            this.myAccountMenu.setVisibility(0);
        }

    }

    private void hideMyAccountViews() {
        if (AppConfig.clientInfo.is_myaccount_webview()) {
            this.myAccountContainer.setVisibility(8);
        } else {
            this.myAccountMenu.setVisibility(8);
            this.scrollView.setVisibility(8);
        }

    }

    /**
     * Switches to the favorites tab: shows the list, hides the my-account views, rebinds the rows
     * and falls back to the empty screen when there are no items. It then colors the favorites tab
     * as selected and restores the account tab's default color.
     */
    public void setupToolbar() {
        this.recyclerView.setVisibility(0);
        this.hideMyAccountViews();
        // adapter is null until the first load, so the rebind is skipped then.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        if (this.wishListItems.size() == 0) {
            this.showEmptyState();
        }

        this.favoriteTab.setTextColor(this.getResources().getColor(R.color.title_background_color));
        this.myAccountTab.setTextColor(this.defaultTextColor);
    }

    /**
     * Prepares the WebView with JavaScript on and the native_useragent string appended to the
     * default user agent after a space. The progress bar stays up until a page finishes; the URL
     * itself is loaded later by handleMyAccountMessage.
     */
    private void initMyAccountWebView() {
        CrashReporter.logToCrashlytics(this.logPrefix + "initMyAccountWebView");
        this.myAccountProgress = (DotProgressBar)this.rootView.findViewById(R.id.profile_page_my_account_progressBar);
        this.myAccountWebView = (WebView)this.rootView.findViewById(R.id.profile_page_my_account_webview);
        this.myAccountWebView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = this.myAccountWebView.getSettings();
        String uA = webSettings.getUserAgentString();
        String userAgent = uA + " " + this.getString(R.string.native_useragent);
        this.myAccountWebView.getSettings().setUserAgentString(userAgent);
        // The WebView is shown only once a page has loaded, and the progress bar is removed at
        // that point.
        this.myAccountWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                WishlistFragment.this.myAccountProgress.setVisibility(8);
                WishlistFragment.this.myAccountWebView.setVisibility(0);
            }
        });
    }

    /**
     * Wires the native my-account rows. The settings row opens SettingsActivity using the
     * application context of the clicked view.
     */
    private void setupMyAccountMenu() {
        RelativeLayout layoutOrders = (RelativeLayout)this.rootView.findViewById(R.id.layout_my_orders);
        layoutOrders.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        RelativeLayout layoutAddresses = (RelativeLayout)this.rootView.findViewById(R.id.layout_my_addresses);
        layoutAddresses.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        RelativeLayout layoutSettings = (RelativeLayout)this.rootView.findViewById(R.id.layout_my_settings);
        layoutSettings.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext().getApplicationContext(), SettingsActivity.class);
                WishlistFragment.this.startActivity(intent);
            }
        });
    }

    /**
     * Loads only when no rows are held yet, so returning to a filled list just rebinds it. When
     * offline, the no-internet screen replaces the list even if rows are cached.
     */
    public void onResume() {
        super.onResume();
        CrashReporter.logToCrashlytics(this.logPrefix + "onResume");
        if (this.dataManager.isNetworkAvailable()) {
            // An already filled list is not reloaded on resume.
            if (this.wishListItems.size() == 0) {
                this.loadingLayout.setVisibility(0);
                this.loadWishList();
            }
        } else {
            this.loadingLayout.setVisibility(8);
            this.showNoInternet();
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * isAdded guards the screen change, because this runs from message replies that can arrive
     * after the fragment is detached. The retry button reloads only when online and logged in with
     * a customer. Without login it switches to the login screen, and offline it shows a toast.
     */
    void showNoInternet() {
        if (this.isAdded()) {
            this.recyclerView.setVisibility(8);
            this.loadingLayout.setVisibility(8);
            this.emptyLayout.setVisibility(0);
            this.errorDescription.setText(this.getString(R.string.internet_unavailble));
            this.errorImage.setImageDrawable(this.getResources().getDrawable(2131231245));
            this.retryButton.setBackground(this.getResources().getDrawable(R.drawable.rectangle_corner_radius_blue));
            this.retryButton.setText(this.getString(R.string.tryagain));
            this.retryButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (WishlistFragment.this.dataManager.isNetworkAvailable()) {
                        // Both conditions are required: the logged-in flag and a non-null
                        // customer.
                        if (Utility.getInstance(WishlistFragment.this.activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            WishlistFragment.this.loadWishList();
                        } else {
                            WishlistFragment.this.showLoginRequired();
                        }
                    } else {
                        WishlistFragment.this.showCustomToast(WishlistFragment.this.getString(R.string.internet_unavailble));
                    }

                }
            });
        }

    }

    /**
     * While the my-account tab is selected, the empty panel stays hidden so that it cannot cover
     * the account views. Otherwise it shows the empty-favorites message, hides the retry button
     * and broadcasts user_update_broadcast locally.
     */
    void showEmptyState() {
        if (this.isAdded()) {
            this.loadingLayout.setVisibility(8);
            this.recyclerView.setVisibility(8);
            this.errorImage.invalidate();
            this.errorImage.setImageDrawable(this.getResources().getDrawable(2131231398));
            if (this.myAccountSelected) {
                this.emptyLayout.setVisibility(8);
            } else {
                this.emptyLayout.setVisibility(0);
                this.errorDescription.setText(this.getString(R.string.empty_favorite_message));
                this.retryButton.setVisibility(8);
                // userUpdateReceiver reloads the list for any intent it receives.
                Intent intent = new Intent("user_update_broadcast");
                LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
            }
        }

    }

    /**
     * When online, the login button starts LoginActivity for request code 201 with guest login
     * off. onActivityResult reloads the list when that request returns with data.
     */
    void showLoginRequired() {
        if (this.isAdded()) {
            this.loadingLayout.setVisibility(8);
            this.recyclerView.setVisibility(8);
            this.emptyLayout.setVisibility(0);
            this.retryButton.invalidate();
            this.errorDescription.setText(this.getString(R.string.login_error_message_fav_list));
            this.errorImage.setImageDrawable(this.getResources().getDrawable(2131231398));
            this.retryButton.setText(this.getString(R.string.login));
            this.retryButton.setVisibility(0);
            this.retryButton.setBackground(this.getResources().getDrawable(R.drawable.green_rectangle_1_border_corner_radius));
            this.retryButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (WishlistFragment.this.dataManager.isNetworkAvailable()) {
                        Intent intent = new Intent(WishlistFragment.this.activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(WishlistFragment.this.getString(R.string.tag_analytics_macro_source_screen), WishlistFragment.this.getString(R.string.tag_analytics_favorite));
                        WishlistFragment.this.startActivityForResult(intent, 201);
                        WishlistFragment.this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        WishlistFragment.this.showCustomToast(WishlistFragment.this.getString(R.string.internet_unavailble));
                    }

                }
            });
        }

    }

    /**
     * Only request 201 with a non-null result intent triggers a reload and a
     * user_update_broadcast. The result code is not checked, and exceptions are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logToCrashlytics(this.logPrefix + "onActivityResult-requestCode" + requestCode);
            // 201 is the request code used by showLoginRequired.
            if (data != null && requestCode == 201) {
                this.loadWishList();
                Intent intent = new Intent("user_update_broadcast");
                LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
            }
        } catch (Exception e) {
        }

    }

    /**
     * With the apiToken setting on, this needs network and a logged-in customer. Offline it does
     * nothing, and without login it shows the login screen. Otherwise it shows the stored rows at
     * once and then requests page 0 from the server with what 10. With the setting off, it shows
     * only the stored rows.
     */
    void loadWishList() {
        if (((AppConfig.ApiSettings)null).apiToken) {
            if (this.dataManager.isNetworkAvailable()) {
                if (!Utility.getInstance(this.activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                    this.showLoginRequired();
                    return;
                }

                // The stored rows appear before the server reply, so the list is not blank while
                // waiting.
                this.wishListItems = this.wishListStore.getWishList();
                if (this.wishListItems != null && this.wishListItems.size() > 0) {
                    if (this.adapter == null) {
                        this.adapter = new WishlistAdapter(this.getActivity());
                        this.recyclerView.setAdapter(this.adapter);
                    } else {
                        this.adapter.notifyDataSetChanged();
                    }

                    this.recyclerView.setVisibility(0);
                    this.emptyLayout.setVisibility(8);
                } else {
                    this.showEmptyState();
                }

                // The overlay is hidden here and shown again below, so it stays visible until
                // handleWishListMessage hides it on reply.
                this.loadingLayout.setVisibility(8);
                this.loadingMore = true;
                Bundle bundle = new Bundle();
                bundle.putString("TAG", this.getString(R.string.list));
                // Each load restarts from page 0.
                this.pageNumber = "0";
                this.loadingLayout.setVisibility(0);
                bundle.putString("pageNumber", this.pageNumber);
                // The reply arrives as what 10 in handleWishListMessage, which clears loadingMore
                // and hides the overlay.
                this.sendRequest(10, bundle);
            }
        } else {
            this.wishListItems = this.wishListStore.getWishList();
            if (this.wishListItems != null && this.wishListItems.size() > 0) {
                if (this.adapter == null) {
                    this.adapter = new WishlistAdapter(this.getActivity());
                    this.recyclerView.setAdapter(this.adapter);
                } else {
                    this.adapter.notifyDataSetChanged();
                }

                this.recyclerView.setVisibility(0);
                this.emptyLayout.setVisibility(8);
            } else {
                this.showEmptyState();
            }

            this.loadingLayout.setVisibility(8);
        }

    }

    /**
     * Rereads the store. On the first call with items, it creates the adapter and brings the list
     * to the front; later calls rebuild the row views and rebind. With no items, or a null list,
     * it shows the empty screen.
     */
    private void refreshWishList() {
        this.wishListItems = this.wishListStore.getWishList();
        if (this.wishListItems != null && this.wishListItems.size() > 0) {
            if (this.adapter == null) {
                this.adapter = new WishlistAdapter(this.getActivity());
                this.recyclerView.setAdapter(this.adapter);
                this.recyclerView.setVisibility(0);
                this.emptyLayout.setVisibility(8);
                this.loadingLayout.setVisibility(8);
                this.recyclerView.bringToFront();
            } else {
                // Clearing the pool discards cached row views, so rows are created again instead
                // of being reused from before the reread.
                this.recyclerView.getRecycledViewPool().clear();
                this.adapter.notifyDataSetChanged();
            }
        } else {
            this.showEmptyState();
        }

    }

    /**
     * Sends a wishlist request (what 10, TAG add) for one row, carrying the product, its variant
     * id and the delete flags; the reply reaches handleWishListMessage. With the apiToken setting
     * on, it first requires network and a logged-in customer, and starts LoginActivity instead
     * when needed. Example: confirmRemove passes (row, false, false, true), giving
     * delete_after_message true, delete_after_addtocart false and send_remove_from_cart_analytics
     * true. handleAddToCartResult passes (row, true, true, false), giving delete_after_addtocart
     * true and that analytics flag false.
     */
    private void addItemToCart(int position, boolean buyNow, boolean deleteItem, boolean myAccount) {
        boolean isLoginRequired = ((AppConfig.ApiSettings)null).apiToken;
        boolean goingAhead = !isLoginRequired;
        if (isLoginRequired) {
            // Offline only shows a toast, because the login check needs the network first.
            if (!this.dataManager.isNetworkAvailable()) {
                this.showCustomToast(this.getString(R.string.internet_unavailble));
                goingAhead = false;
            } else if (!Utility.getInstance(this.activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                Intent intent = new Intent(this.activity, LoginActivity.class);
                intent.putExtra("is_guest_login", false);
                intent.putExtra("isFromPlaceOrder", true);
                intent.putExtra(this.getString(R.string.tag_analytics_macro_source_screen), this.getString(R.string.tag_analytics_favorite));
                // Started through the activity, so the login result is delivered to the activity's
                // onActivityResult.
                this.activity.startActivityForResult(intent, 201);
                this.activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                goingAhead = false;
            } else {
                goingAhead = true;
            }
        }

        if (goingAhead) {
            if (this.dataManager.isNetworkAvailable()) {
                this.alertDialog.show();
                // Remembered so that a delete reply can notify the adapter about this row.
                this.selectedPosition = position;
                WishListItem wishListItem = (WishListItem)this.wishListItems.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("TAG", this.getString(R.string.add));
                if (myAccount) {
                    bundle.putBoolean("delete_after_message", true);
                }

                bundle.putBoolean("delete_after_addtocart", deleteItem);
                // The whole product goes under the wish_list string key, and the variant id goes
                // under VARIANT.
                bundle.putParcelable(this.getString(R.string.wish_list), wishListItem.getProduct());
                bundle.putBoolean(this.getString(R.string.send_remove_from_cart_analytics), !buyNow);
                bundle.putString(this.getString(R.string.tag_analytics_feature_name), this.getString(R.string.tag_analytics_favorite));
                bundle.putString("VARIANT", wishListItem.getVariant_id());
                this.sendRequest(10, bundle);
            } else {
                this.showCustomToast(this.getString(R.string.internet_unavailble));
            }
        }

    }

    /**
     * Acts only on a successful reply while attached. With my-account shown, the WebView loads the
     * URL from the TAG extra, or the native menu stays hidden until its tab is picked. With
     * my-account hidden, every account view and the tab buttons are set GONE. The show flag
     * defaults to true when absent.
     */
    private void handleMyAccountMessage(Message msg) {
        try {
            if (this.isAdded()) {
                Bundle b = msg.getData();
                if (b.getBoolean("REQUEST_STATUS")) {
                    this.showMyAccount = b.getBoolean(this.getString(R.string.tag_my_account_show), true);
                    if (this.showMyAccount) {
                        this.buttonsLayout.setVisibility(0);
                        if (AppConfig.clientInfo.is_myaccount_webview()) {
                            // The URL comes from the reply's TAG extra.
                            String url = b.getString("TAG");
                            this.myAccountWebView.loadUrl(url);
                        } else {
                            this.myAccountMenu.setVisibility(8);
                            this.scrollView.setVisibility(8);
                        }
                    } else {
                        this.myAccountContainer.setVisibility(8);
                        this.myAccountMenu.setVisibility(8);
                        this.scrollView.setVisibility(8);
                        this.buttonsLayout.setVisibility(8);
                    }
                }
            }
        } catch (Exception e) {
            CrashReportTask reportTask = new CrashReportTask(this.activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName());
            reportTask.execute(new String[0]);
        }

    }

    /**
     * Handles every what-10 reply, covering list loads and delete or add requests. While attached,
     * a bundle holding a deleted key is treated as a delete reply, and any other bundle as a list
     * reply. The finally block always rereads the store and hides the overlay, including after the
     * early return when offline, so the rows follow the store whatever the reply said.
     */
    private void handleWishListMessage(Message msg) {
        try {
            if (this.loadingLayout.getVisibility() == 0) {
                this.loadingLayout.setVisibility(8);
            }

            // Offline replies switch to the no-internet screen before any reply data is read.
            if (!this.dataManager.isNetworkAvailable()) {
                this.showNoInternet();
                return;
            }

            this.recyclerView.setVisibility(0);
            this.emptyLayout.setVisibility(8);
            // Either dialog may have been raised by addItemToCart or by the add-to-cart click, so
            // both are closed.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            if (this.alertDialog != null && this.alertDialog.isShowing()) {
                this.alertDialog.dismiss();
            }

            this.loadingMore = false;
            this.progressDialog.dismiss();
            Bundle b = msg.getData();
            boolean deleteItemFlag = false;
            if (b != null && b.containsKey("deleted")) {
                deleteItemFlag = true;
                this.showCustomToast(this.getResources().getString(R.string.remove_from_wishlist));
            }

            // Delete reply path. On success, the out-of-stock switch is refreshed from the reply,
            // defaulting to true. Then either the empty screen is shown, or the removed row at
            // selectedPosition is announced before a full rebind.
            if (this.isAdded() && deleteItemFlag) {
                if (b.getBoolean("REQUEST_STATUS")) {
                    this.showOutOfStock = b.getBoolean(this.getString(R.string.json_key_show_out_of_stock_products), true);
                    if (this.wishListItems.size() == 0) {
                        this.showEmptyState();
                    } else {
                        this.adapter.notifyItemRemoved(this.selectedPosition);
                        this.adapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed reply sets the footer message: end of list when online, no internet
                    // otherwise.
                    this.footerProgress.setVisibility(8);
                    this.footerText.setVisibility(0);
                    if (this.dataManager.isNetworkAvailable()) {
                        this.footerText.setText(this.getString(R.string.product_list_end));
                        this.reachedEnd = true;
                    } else {
                        this.footerText.setText(this.getString(R.string.internet_unavailble));
                    }

                    if (this.wishListItems.size() == 0) {
                        this.showEmptyState();
                    }
                }
            } else {
                // List reply path. Here the out-of-stock switch changes only when the reply
                // carries that key.
                this.loadingMore = false;
                if (b.getBoolean("REQUEST_STATUS")) {
                    if (b.containsKey(this.getString(R.string.json_key_show_out_of_stock_products))) {
                        this.showOutOfStock = b.getBoolean(this.getString(R.string.json_key_show_out_of_stock_products), true);
                    }

                    // A non-empty products list triggers a reread of the store. An empty one
                    // changes nothing before the finally block, and a reply without the key just
                    // rebuilds the rows.
                    if (b.containsKey("products")) {
                        ArrayList<ProductModel> products = b.getParcelableArrayList("products");
                        if (products.size() > 0) {
                            this.refreshWishList();
                        }
                    } else {
                        this.recyclerView.getRecycledViewPool().clear();
                        this.adapter.notifyDataSetChanged();
                    }
                } else {
                    this.footerProgress.setVisibility(8);
                    this.footerText.setVisibility(0);
                    if (this.dataManager.isNetworkAvailable()) {
                        this.footerText.setText(this.getString(R.string.product_list_end));
                        this.reachedEnd = true;
                    } else {
                        this.footerText.setText(this.getString(R.string.internet_unavailble));
                    }

                    if (this.wishListItems.size() == 0) {
                        this.showEmptyState();
                    }
                }

                // A pending click is replayed once, after the list has been updated.
                if (this.pendingAddToCart) {
                    this.pendingAddToCart = false;
                    Button btn = (Button)this.getActivity().findViewById(R.id.btn_add_to_cart);
                    btn.performClick();
                }
            }
        } catch (Exception e) {
            CrashReportTask reportTask = new CrashReportTask(this.activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName());
            reportTask.execute(new String[0]);
        } finally {
            this.refreshWishList();
            this.loadingLayout.setVisibility(8);
        }

    }

    /**
     * Routes the request through the host BaseActivity and passes this fragment's Messenger as the
     * reply target, so results come back to WishlistHandler under the same what code. When
     * detached, getActivity is null and nothing is sent, so no reply arrives either.
     */
    public void sendRequest(int what, Bundle bundle) {
        if (this.getActivity() != null) {
            ((BaseActivity)this.getActivity()).sendMessageTo(what, bundle, this.messenger);
        }

    }

    /**
     * Unwraps a what-9 reply; any exception is dropped.
     */
    private void handleCartMessage(Message msg) {
        try {
            Bundle b = msg.getData();
            this.handleAddToCartResult(b);
        } catch (Exception e) {
        }

    }

    /**
     * Closes the progress dialog and calls the host's setupToolbar for every reply. For a
     * successful reply tagged add, it rebinds, shows the empty screen when no rows remain, and
     * follows up on pendingPosition. Example: tapping row 2 sets pendingPosition to 2 and sends
     * request 9. A successful reply then calls addItemToCart(2, true, true, false), which sends a
     * what-10 request with delete_after_addtocart true, and pendingPosition returns to -1.
     */
    public void handleAddToCartResult(Bundle b) {
        try {
            if (this.progressDialog != null || this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            boolean success = b.getBoolean("REQUEST_STATUS");
            // Called before the tag check, so it runs for failed and untagged replies too.
            this.host.setupToolbar();
            if (b.containsKey("TAG") && b.getString("TAG").equalsIgnoreCase(this.getString(R.string.add))) {
                if (success) {
                    this.adapter.notifyDataSetChanged();
                    if (this.wishListItems.size() == 0) {
                        this.showEmptyState();
                    }

                    if (this.pendingPosition != -1) {
                        this.addItemToCart(this.pendingPosition, true, true, false);
                        this.pendingPosition = -1;
                    }
                }

                // The reply may carry a message under the add key, which is shown as a toast
                // whether or not the request succeeded.
                if (b.containsKey(this.getString(R.string.add))) {
                    this.showCustomToast(b.getString(this.getString(R.string.add)));
                }

                if (b.containsKey("REQUEST_STATUS") && !b.getBoolean("REQUEST_STATUS")) {
                    this.pendingPosition = -1;
                }
            }

            // Cleared on every path, so a follow-up is attempted at most once per reply.
            this.pendingPosition = -1;
        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(this.activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName());
            crashReportTask.execute(new String[0]);
        }

    }

    /**
     * Asks before removing. Yes sends the row through addItemToCart with delete_after_message set,
     * and Cancel closes the dialog without a request. The row index is captured when the dialog is
     * built.
     */
    private void confirmRemove(final int position) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.getActivity());
        builder.setMessage(R.string.should_remove_item_fav).setPositiveButton(this.getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WishlistFragment.this.addItemToCart(position, false, false, true);
            }
        }).setNegativeButton(this.getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reloads the list for any intent it receives, without checking the action. onDestroyView
     * unregisters it.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            WishlistFragment.this.loadWishList();
        }
    };

    public void onDestroyView() {
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.userUpdateReceiver);
        super.onDestroyView();
    }

    /**
     * Releases the wishlist API reply receiver that onCreateView registered.
     */
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.updateReceiver);
        } catch (IllegalArgumentException e) {
            // The exception is printed and ignored, so super.onDestroy still runs.
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Returns the variant to add. When out-of-stock variants are shown, this is the first variant.
     * Otherwise it is the first variant without a quantity check or with stock. It returns null for
     * no variants, or when every variant is quantity-checked without stock and those are hidden.
     */
    private Variant getDisplayVariant(ProductModel product) {
        CrashReporter.logToCrashlytics(this.logPrefix + "hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            if (this.showOutOfStock) {
                return (Variant)product.getVariantList().get(0);
            } else {
                ArrayList<Variant> variants = product.getVariantList();

                for(int i = 0; i < variants.size(); ++i) {
                    Variant variant = (Variant)variants.get(i);
                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                        return variant;
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the variants a user can pick: the product's own list when out-of-stock variants are
     * shown, or null when the product has no variants. Otherwise it returns a new list of the
     * variants that are not quantity-checked or have a quantity of at least 1. Example: two
     * quantity-checked variants with quantities 0 and 4, plus one unchecked variant with 0, give a
     * list of the last two.
     */
    private ArrayList<Variant> getAvailableVariants(ProductModel product) {
        CrashReporter.logToCrashlytics(this.logPrefix + "hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            if (this.showOutOfStock) {
                return product.getVariantList();
            } else {
                ArrayList<Variant> variants = product.getVariantList();
                ArrayList<Variant> list = new ArrayList();

                for(int i = 0; i < variants.size(); ++i) {
                    Variant variant = (Variant)variants.get(i);
                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                        list.add(variant);
                    }
                }

                return list;
            }
        } else {
            return null;
        }
    }


    /**
     * Reads the add-to-cart switch from preferences under the key "account" plus the
     * product_action_addtocart string, defaulting to true when absent.
     */
    private void loadAddToCartConfig() {
        this.addToCartEnabled = this.prefs.getBoolean("account" + this.getString(R.string.product_action_addtocart), true);
    }

    /**
     * When the feature config for featureId names the shop-favorites feature, matched
     * case-insensitively, the tab strip and every my-account view are hidden. A missing id, a
     * missing config or any JSON error leaves the view unchanged.
     */
    private void applyFeatureConfig() {
        try {
            if (!TextUtils.isEmpty(this.featureId)) {
                JSONObject config = this.sessionManager.getFeatureConfig(this.featureId);
                if (config != null && config.has("feature_id") && config.getString("feature_id").equalsIgnoreCase(this.getString(R.string.config_shop_fav))) {
                    ((RelativeLayout)this.rootView.findViewById(R.id.layout_buttons)).setVisibility(8);
                    this.myAccountTab.setVisibility(8);
                    this.dividerText.setVisibility(8);
                    this.favoriteTab.setVisibility(8);
                    this.scrollView.setVisibility(8);
                    this.myAccountMenu.setVisibility(8);
                    this.myAccountContainer.setVisibility(8);
                    this.buttonsLayout.setVisibility(8);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Rebinds every row, so that the alternate layout switches between the product image and the
     * action layout. With no adapter yet, the value waits for the first bind.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Reads the row index that onBindViewHolder stored as the view's tag. A missing or negative
     * tag is ignored; otherwise the removal is confirmed first.
     */
    private class RemoveItemClickListener implements OnClickListener {
        private RemoveItemClickListener() {
        }

        public void onClick(View view) {
            Integer position = (Integer)view.getTag();
            CrashReporter.logToCrashlytics(WishlistFragment.this.logPrefix + "RemoveItemClickListener-onClick-position-" + position);
            if (position != null && position >= 0) {
                WishlistFragment.this.confirmRemove(position);
            }

        }
    }

    /**
     * Shares the product of the tagged row through StoreHelper with the my_profile analytics tag.
     * A missing tag or a bad index is caught and reported.
     */
    private class ShareProductClickListener implements OnClickListener {
        private ShareProductClickListener() {
        }

        public void onClick(View view) {
            try {
                Integer position = (Integer)view.getTag();
                WishListItem item = (WishListItem)WishlistFragment.this.wishListItems.get(position);
                ProductModel product = item.getProduct();
                CrashReporter.logToCrashlytics(WishlistFragment.this.logPrefix + "ShareProductClickListener-onClick-id-" + product.getProduct_id());
                StoreHelper.instance.shareProduct(WishlistFragment.this.activity, product, WishlistFragment.this.getString(R.string.tag_analytics_my_profile));
            } catch (Exception e) {
                CrashReportTask reportTask = new CrashReportTask(WishlistFragment.this.activity, e, ClientCredentials.appId, ClientCredentials.apiKey, this.getClass().getSimpleName());
                reportTask.execute(new String[0]);
            }

        }
    }

    /**
     * Decides how one row goes to the cart. It skips the chooser when the display-type setting
     * says so, or when the first variant's options include the default title string, and then
     * sends request 9 with a ShoppingCartItem. Otherwise it shows a VariantChooserFragment for the
     * product, fetching full details first when they are missing.
     */
    class AddToCartClickListener implements OnClickListener {
        final WishlistFragment wishlist = WishlistFragment.this;
        private AddToCartClickListener() {
        }

        public void onClick(View view) {
            if (WishlistFragment.this.dataManager.isNetworkAvailable()) {
                Integer position = (Integer)view.getTag();
                // Set before any other check, so that handleAddToCartResult can follow up on this
                // row.
                WishlistFragment.this.pendingPosition = position;
                if (WishlistFragment.this.queuedPosition != -1) {
                    position = WishlistFragment.this.queuedPosition;
                    WishlistFragment.this.pendingPosition = WishlistFragment.this.queuedPosition;
                    WishlistFragment.this.queuedPosition = -1;
                }

                if (position != null) {
                    // An index beyond the list does nothing.
                    if (WishlistFragment.this.wishListItems.size() > position) {
                        final ProductModel product = ((WishListItem)WishlistFragment.this.wishListItems.get(position)).getProduct();
                        boolean variantsListed = false;
                        boolean promptUser = true;
                        String product_variant_options = "";
                        CrashReporter.logToCrashlytics(WishlistFragment.this.logPrefix + "AddToCartClickListener-onClick-id-" + product.getProduct_id());
                        int i;
                        // Builds product option name and first-variant option value pairs, matched
                        // by index, only to test for the default title string below. Example:
                        // product options Size and Color with variant values M and Red give a
                        // newline before each of "Size : M" and "Color : Red".
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant firstVariant = (Variant)product.getVariantList().get(0);
                            ArrayList<ProductOptions> product_options = product.getOptionList();
                            ArrayList<ProductOptions> variant_options = firstVariant.getOptionList();
                            if (variant_options != null && product_options != null && variant_options.size() > 0 && product_options.size() > 0) {
                                for(i = 0; i < variant_options.size(); ++i) {
                                    product_variant_options = product_variant_options + "\n" + ((ProductOptions)product_options.get(i)).getName() + " : " + ((ProductOptions)variant_options.get(i)).getName();
                                }
                            }
                        }

                        // The configured display type decides whether the user has to pick a variant first
                        if (AppConfig.appSettings != null) {
                            try {
                                String displayType = AppConfig.appSettings.getString("variant_options_display_type");
                                // The setting is mapped by hash and then by exact match:
                                // hide_single_variant to 0, hide to 1 and hide_listed_options to
                                // 2. Any other value leaves -1, so no case below applies and
                                // promptUser stays true.
                                byte typeIndex = -1;
                                switch(displayType.hashCode()) {
                                    case -1645653319:
                                        if (displayType.equals("hide_listed_options")) {
                                            typeIndex = 2;
                                        }
                                        break;
                                    case -1346267093:
                                        if (displayType.equals("hide_single_variant")) {
                                            typeIndex = 0;
                                        }
                                        break;
                                    case 3202370:
                                        if (displayType.equals("hide")) {
                                            typeIndex = 1;
                                        }
                                }

                                switch(typeIndex) {
                                    case 0:
                                        ArrayList<Variant> list = WishlistFragment.this.getAvailableVariants(product);
                                        // The chooser is skipped when fewer than two variants can
                                        // be picked. For example, with 3 variants, 2 of them
                                        // quantity-checked without stock and showOutOfStock false,
                                        // the list has size 1, so the item goes straight to the
                                        // cart. A null list also skips the chooser.
                                        if (list == null || list.size() < 2) {
                                            promptUser = false;
                                        }
                                        break;
                                    // hide always adds directly.
                                    case 1:
                                        promptUser = false;
                                        break;
                                    case 2:
                                        // hide_listed_options adds directly only when every option
                                        // name of the product appears in option_list. Example: an
                                        // option_list of Size and Color with a product having Size
                                        // gives a direct add, while a product having Size and
                                        // Material prompts because Material is missing. A product
                                        // without options also adds directly, since variantsListed
                                        // was set true first. An empty or null option_list keeps
                                        // the prompt.
                                        if (!AppConfig.appSettings.isNull("option_list")) {
                                            JSONArray arr1 = AppConfig.appSettings.getJSONArray("option_list");
                                            if (arr1.length() > 0) {
                                                ArrayList<ProductOptions> arr2 = product.getOptionList();
                                                variantsListed = true;
                                                if (arr2 != null && arr2.size() > 0) {
                                                    for(int k = 0; k < arr2.size(); ++k) {
                                                        boolean found = false;

                                                        for(int l = 0; l < arr1.length(); ++l) {
                                                            String val = arr1.getString(l);
                                                            if (val.equals(((ProductOptions)arr2.get(k)).getName())) {
                                                                found = true;
                                                                break;
                                                            }
                                                        }

                                                        if (!found) {
                                                            variantsListed = false;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (variantsListed) {
                                                    promptUser = false;
                                                }
                                            }
                                        }
                                }
                            } catch (Exception e) {
                                // Any JSON error while reading the settings falls back to
                                // prompting.
                                promptUser = true;
                            }
                        } else {
                            promptUser = true;
                        }

                        // A default-title option value forces a direct add even when the settings
                        // ask to prompt.
                        if (!product_variant_options.contains(WishlistFragment.this.getResources().getString(R.string.default_title_value)) && promptUser) {
                            // Out-of-stock products show the no_quantity toast.
                            if (product.isOutOfStock) {
                                WishlistFragment.this.showCustomToast(WishlistFragment.this.getString(R.string.no_quantity));
                            } else if (!product.isAllDetailsAvailable()) {
                                WishlistFragment.this.alertDialog.show();
                                ConfigModel configModel = new ConfigModel();
                                final Integer finalPosition = position;
                                WishlistFragment.this.productLoader.fetchProduct(WishlistFragment.this.activity, product, configModel, WishlistFragment.this.getString(R.string.tag_analytics_favorite), new TaskCallback() {
                                    public void onTaskCompleted(Object data) {
                                        if (WishlistFragment.this.alertDialog != null || WishlistFragment.this.alertDialog.isShowing()) {
                                            WishlistFragment.this.alertDialog.dismiss();
                                        }

                                        // A null or non-product result only closes the dialog.
                                        if (data != null && data instanceof ProductModel) {
                                            ProductModel loadedProduct = (ProductModel)data;
                                            loadedProduct.setIsAllDetailsAvailable(true);
                                            loadedProduct.setIsAllDetailsAvailable(true);
                                            if (loadedProduct.getOptionList() != null && loadedProduct.getOptionList().size() > 0) {
                                                VariantChooserFragment variantFragment = new VariantChooserFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean(WishlistFragment.this.getString(R.string.json_key_show_out_of_stock_products), WishlistFragment.this.showOutOfStock);
                                                bundle.putParcelable("TAG", loadedProduct);
                                                bundle.putString("SOURCE PAGE", WishlistFragment.this.getString(R.string.tag_analytics_favorite));
                                                variantFragment.setArguments(bundle);
                                                // Shown through the activity's support fragment
                                                // manager.
                                                variantFragment.show(WishlistFragment.this.activity.getSupportFragmentManager(), variantFragment.getTag());
                                            }

                                            ((WishListItem)WishlistFragment.this.wishListItems.get(finalPosition)).setProduct(product);
                                        }

                                    }

                                    public void onTaskFailed(Object error) {
                                    }
                                });
                            } else {
                                product.setIsAllDetailsAvailable(true);
                            }

                            // With details already present, the chooser opens straight away for
                            // products that have options. For products without options nothing can
                            // be chosen, so the pending follow-up is cleared.
                            if (product != null && product.isAllDetailsAvailable()) {
                                if (WishlistFragment.this.progressDialog.isShowing()) {
                                    WishlistFragment.this.progressDialog.dismiss();
                                }

                                if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                    VariantChooserFragment variantFragment = new VariantChooserFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean(WishlistFragment.this.getString(R.string.json_key_show_out_of_stock_products), WishlistFragment.this.showOutOfStock);
                                    bundle.putParcelable("TAG", product);
                                    bundle.putString("SOURCE PAGE", WishlistFragment.this.getString(R.string.tag_analytics_favorite));
                                    variantFragment.setArguments(bundle);
                                    variantFragment.show(WishlistFragment.this.activity.getSupportFragmentManager(), variantFragment.getTag());
                                } else {
                                    WishlistFragment.this.pendingPosition = -1;
                                }
                            }
                        } else {
                            // Direct add: one unit, with variant index 0 and an empty selling plan
                            // id, is sent as request 9 under the cart_item key. The reply reaches
                            // handleAddToCartResult through handleCartMessage.
                            WishlistFragment.this.progressDialog.setMessage(WishlistFragment.this.getResources().getString(R.string.please_wait));
                            WishlistFragment.this.progressDialog.show();
                            ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                            shoppingCartItem.setProduct(product);
                            shoppingCartItem.setQuantity(1);
                            shoppingCartItem.setAvailableForSale(true);
                            shoppingCartItem.setSelling_plan_id("");
                            shoppingCartItem.setVariantIndex(0);
                            // The direct add uses the first variant when out-of-stock variants are
                            // shown. Otherwise it uses the first variant without a quantity check or
                            // with stock, and falls back to the first variant when none qualifies.
                            if (WishlistFragment.this.showOutOfStock) {
                                shoppingCartItem.setVariant_id(((Variant)product.getVariantList().get(0)).getVariants_Id());
                            } else {
                                Variant variant = WishlistFragment.this.getDisplayVariant(product);
                                if (variant != null) {
                                    shoppingCartItem.setVariant_id(variant.getVariants_Id());
                                } else {
                                    shoppingCartItem.setVariant_id(((Variant)product.getVariantList().get(0)).getVariants_Id());
                                }
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", WishlistFragment.this.getString(R.string.add));
                            bundle.putString(WishlistFragment.this.getString(R.string.tag_analytics_feature_name), WishlistFragment.this.getString(R.string.tag_analytics_favorite));
                            bundle.putParcelable(WishlistFragment.this.getString(R.string.cart_item), shoppingCartItem);
                            WishlistFragment.this.sendRequest(9, bundle);
                        }
                    }
                } else {
                    // A row view without a position tag clears the follow-up and shows the
                    // no-internet toast.
                    WishlistFragment.this.pendingPosition = -1;
                    WishlistFragment.this.showCustomToast(WishlistFragment.this.getResources().getString(R.string.internet_unavailble));
                }

            } else {
                WishlistFragment.this.showCustomToast(WishlistFragment.this.getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Routes replies by what code: 9 to the cart result, 10 to the wishlist result and 15 to the
     * my-account result. Other codes are ignored.
     */
    private class WishlistHandler extends Handler {
        private WishlistHandler() {
        }

        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 9:
                    WishlistFragment.this.handleCartMessage(msg);
                    break;
                case 10:
                    WishlistFragment.this.handleWishListMessage(msg);
                    break;
                case 15:
                    WishlistFragment.this.handleMyAccountMessage(msg);
            }

        }
    }

    /**
     * Reads rows straight from the fragment's wishListItems on every bind, so the fragment must
     * notify it after replacing or changing that list. The constructor also loads the price
     * display switches into fragment fields and creates its own add-to-cart and share listeners.
     */
    public class WishlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ImageConfigModel imageConfig;
        private AddToCartClickListener addToCartListener = null;
        private ShareProductClickListener shareListener = null;
        private com.squareup.picasso.Picasso imageLoader;

        private final Context context;

        public WishlistAdapter(Context context) {
            this.context = context;
            this.imageLoader = ImageLoader.getInstance(context);
            this.addToCartListener = new AddToCartClickListener();
            Logger.debug(WishlistFragment.this.logPrefix, "WishListRecyclerDataAdapter created in constructor");
            this.shareListener = new ShareProductClickListener();
            // Without an image config, the rows keep images with no fixed size.
            if (AppConfig.clientInfo.getImageConfigModel() != null) {
                this.imageConfig = AppConfig.clientInfo.getImageConfigModel();
            }

            // Each show switch changes only when its config object exists and holds a non-null
            // show value. A value that cannot be read as a boolean leaves the previous setting.
            if (AppConfig.productListingConfig != null) {
                if (AppConfig.productListingConfig.percentageConfigJsonObject != null && !AppConfig.productListingConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        WishlistFragment.this.showPercentage = AppConfig.productListingConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }

                if (AppConfig.productListingConfig.originalPriceConfigJsonObject != null && !AppConfig.productListingConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        WishlistFragment.this.showOriginalPrice = AppConfig.productListingConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }

                if (AppConfig.productListingConfig.priceConfigJsonObject != null && !AppConfig.productListingConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        WishlistFragment.this.showPrice = AppConfig.productListingConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
            }

        }

        /**
         * Every row reports type 1, so this builds an item holder. The alternate layout inflates
         * wishlist_item_48 without fixed image sizes. Otherwise the image config sizes the image:
         * square uses product_listitem_width for both sides, and vertical makes the height 1.5
         * times the width, so a 200-pixel width gives 300. Any other type leaves both sizes at -1.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch(viewType) {
                case 1:
                    WishlistItemViewHolder vh = null;
                    if (!TextUtils.isEmpty(WishlistFragment.this.layoutId) && WishlistFragment.this.layoutId.equals(WishlistFragment.this.getString(R.string.layout_id_wishlist_2))) {
                        LayoutInflater inflater = LayoutInflater.from(WishlistFragment.this.activity);
                        View view = inflater.inflate(R.layout.wishlist_item_48, (ViewGroup)null);
                        vh = new WishlistItemViewHolder(view, -1, -1);
                    } else {
                        int imageWidth = -1;
                        int imageHeight = -1;
                        if (this.imageConfig != null) {
                            String imageViewType = this.imageConfig.getImage_view_type();
                            switch(imageViewType) {
                                case "square":
                                    imageWidth = (int)WishlistFragment.this.activity.getResources().getDimension(R.dimen.product_listitem_width);
                                    imageHeight = imageWidth;
                                    break;
                                case "vertical":
                                    imageWidth = (int)WishlistFragment.this.activity.getResources().getDimension(R.dimen.product_listitem_width);
                                    imageHeight = (int)((double)imageWidth * 1.5D);
                            }
                        }

                        LayoutInflater inflater = LayoutInflater.from(WishlistFragment.this.activity);
                        View view = inflater.inflate(R.layout.wishlist_item, (ViewGroup)null);
                        vh = new WishlistItemViewHolder(view, imageWidth, imageHeight);
                    }

                    return vh;
                case 2:
                    return new WishlistAdapter.FooterViewHolder(WishlistFragment.this.footerView);
                default:
                    return null;
            }
        }

        /**
         * Binds one row in this order: image; title and labels; prices and discount from the
         * display variant; layout-specific remove and availability controls; variant option text;
         * then click handlers. Holders are reused across rows, so a view shown or hidden here
         * keeps that state until a later bind changes it.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch(holder.getItemViewType()) {
                case 1:
                    final WishlistItemViewHolder listItemHolder = (WishlistItemViewHolder)holder;
                    final ProductModel product = ((WishListItem)WishlistFragment.this.wishListItems.get(position)).getProduct();
                    boolean available_onStore = ((WishListItem)WishlistFragment.this.wishListItems.get(position)).isAvailable_onStore();
                    String variant_id = null;
                    ImageInfo imageInfo = null;

                    int i;
                    try {
                        // Picks the first image of the variant whose id matches the saved variant
                        // id. The loop does not stop at a match, so with repeated ids the last one
                        // wins. Errors such as a variant without images are printed and leave
                        // imageInfo null.
                        if (product.getVariantList().size() > 0) {
                            ArrayList<Variant> products = product.getVariantList();

                            for(i = 0; i < products.size(); ++i) {
                                if (((WishListItem)WishlistFragment.this.wishListItems.get(position)).getVariant_id().equalsIgnoreCase(((Variant)products.get(i)).getVariants_Id())) {
                                    imageInfo = (ImageInfo)((Variant)products.get(i)).getImageInfoArrayList().get(0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Falls back to the product image, and then to the first variant's image when
                    // that variant has exactly one.
                    if (imageInfo == null) {
                        imageInfo = product.getImageInfo();
                    }

                    try {
                        if (imageInfo == null && ((Variant)((WishListItem)WishlistFragment.this.wishListItems.get(position)).getProduct().getVariantList().get(0)).getImageInfoArrayList().size() == 1) {
                            imageInfo = (ImageInfo)((Variant)((WishListItem)WishlistFragment.this.wishListItems.get(position)).getProduct().getVariantList().get(0)).getImageInfoArrayList().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    listItemHolder.imageProgress.setVisibility(8);
                    if (imageInfo != null) {
                        StoreHelper.instance.loadImageOrGif(WishlistFragment.this.requireContext(), listItemHolder.productImage, imageInfo.getSrc());
                    } else {
                        // Clearing the image keeps a reused holder from showing the previous row's
                        // picture.
                        listItemHolder.productImage.setImageDrawable(null);
                    }
                    if (!TextUtils.isEmpty(product.getTitle())) {
                        listItemHolder.titleText.setText(Html.fromHtml(product.getTitle()));
                    } else {
                        listItemHolder.titleText.setText("");
                    }

                    // Labels are applied to the title view only; the other two label targets are
                    // passed as null.
                    WishlistFragment.this.sessionManager.applyProductLabels(product, listItemHolder.titleText, (TextView)null, (TextView)null);
                    float price;
                    float totalDiscount;
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        // When out-of-stock variants are hidden, prices come from the first
                        // available variant; otherwise from the first variant. Example:
                        // quantity-checked variants with quantities 0, 0 and 5 give index 2. When
                        // no variant qualifies, the index stays 0.
                        int index = 0;
                        if (!WishlistFragment.this.showOutOfStock) {
                            try {
                                for(i = 0; i < product.getVariantList().size(); ++i) {
                                    Variant variant = (Variant)product.getVariantList().get(i);
                                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                                        index = i;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                index = 0;
                            }
                        }

                        // The price, the compare-at price and the discount all come from this one
                        // variant.
                        Variant displayVariant = (Variant)product.getVariantList().get(index);
                        float oldMRPPrice = displayVariant.getOriginal_price();
                        price = displayVariant.getPrice();
                        if (WishlistFragment.this.showPrice) {
                            listItemHolder.discountedPriceText.setText(WishlistFragment.this.sessionManager.formatPrice(String.valueOf(price), "product.price"));
                        } else {
                            listItemHolder.discountedPriceText.setVisibility(8);
                        }

                        totalDiscount = displayVariant.getTotal_discount();
                        // The compare-at price appears only when enabled and above zero.
                        if (WishlistFragment.this.showOriginalPrice && oldMRPPrice > 0.0F) {
                            listItemHolder.originalPriceText.setVisibility(0);
                            listItemHolder.originalPriceText.setText(WishlistFragment.this.sessionManager.formatPrice(String.valueOf(oldMRPPrice), "product.compare_at_price"));
                        } else {
                            listItemHolder.originalPriceText.setVisibility(8);
                        }

                        // Without a discount, both the compare-at price and the percent badge are
                        // hidden, even if the compare-at price is above zero. With a discount and
                        // percentages enabled, the badge shows the formatted total_discount inside
                        // the msg_percentage_off text.
                        if (totalDiscount > 0.0F) {
                            if (WishlistFragment.this.showPercentage) {
                                String percentageText = WishlistFragment.this.sessionManager.formatPercentage(String.valueOf(totalDiscount));
                                listItemHolder.discountPercentText.setVisibility(0);
                                listItemHolder.discountPercentText.setText(String.format(WishlistFragment.this.getString(R.string.msg_percentage_off), percentageText));
                            }
                        } else {
                            listItemHolder.originalPriceText.setVisibility(8);
                            listItemHolder.discountPercentText.setVisibility(8);
                        }

                        if (WishlistFragment.this.layoutId.equals(WishlistFragment.this.getString(R.string.layout_id_wishlist_2))) {
                            listItemHolder.editIcon.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                }
                            });
                            // Edit mode swaps the product image for the action layout, in this
                            // layout only.
                            if (WishlistFragment.this.editMode) {
                                listItemHolder.productImage.setVisibility(8);
                                listItemHolder.actionLayout.setVisibility(0);
                            } else {
                                listItemHolder.productImage.setVisibility(0);
                                listItemHolder.actionLayout.setVisibility(8);
                            }

                            // The remove button carries the row index that RemoveItemClickListener
                            // reads.
                            listItemHolder.removeButton.setTag(position);
                            listItemHolder.removeButton.setOnClickListener(WishlistFragment.this.removeClickListener);
                            // Alternate layout: a product that is not on the store, or is out of
                            // stock, hides the button and shows an availability message. Otherwise
                            // the button appears only when add-to-cart is enabled.
                            if (available_onStore) {
                                if (product.isOutOfStock()) {
                                    listItemHolder.availabilityText.setText(R.string.outOfStock);
                                    listItemHolder.addToCartButton.setVisibility(8);
                                    listItemHolder.availabilityText.setVisibility(0);
                                } else {
                                    listItemHolder.availabilityText.setVisibility(8);
                                    if (WishlistFragment.this.addToCartEnabled) {
                                        listItemHolder.addToCartButton.setVisibility(0);
                                        listItemHolder.addToCartButton.setText(R.string.addToCart);
                                        listItemHolder.addToCartButton.setEnabled(true);
                                    } else {
                                        listItemHolder.addToCartButton.setVisibility(8);
                                    }
                                }
                            } else {
                                listItemHolder.addToCartButton.setVisibility(8);
                                listItemHolder.availabilityText.setVisibility(0);
                                listItemHolder.availabilityText.setText(R.string.product_not_available_onstore);
                            }
                        } else {
                            // Default layout: the add-to-cart button doubles as a status label,
                            // disabled and grayed with the out-of-stock or not-on-store text.
                            listItemHolder.removeImage.setColorFilter(WishlistFragment.this.getResources().getColor(R.color.img_remove_color));
                            listItemHolder.removeImage.setTag(position);
                            listItemHolder.removeImage.setOnClickListener(WishlistFragment.this.removeClickListener);
                            if (available_onStore) {
                                if (product.isOutOfStock()) {
                                    listItemHolder.addToCartButton.setVisibility(0);
                                    listItemHolder.addToCartButton.setText(R.string.outOfStock);
                                    listItemHolder.addToCartButton.setEnabled(false);
                                    listItemHolder.addToCartButton.setTextColor(WishlistFragment.this.getResources().getColor(R.color.tab_unselection_color));
                                } else if (WishlistFragment.this.addToCartEnabled) {
                                    listItemHolder.addToCartButton.setVisibility(0);
                                    listItemHolder.addToCartButton.setText(R.string.addToCart);
                                    listItemHolder.addToCartButton.setEnabled(true);
                                    listItemHolder.addToCartButton.setTextColor(WishlistFragment.this.getResources().getColor(R.color.border_style_text_color));
                                } else {
                                    listItemHolder.addToCartButton.setVisibility(8);
                                }
                            } else {
                                listItemHolder.addToCartButton.setVisibility(0);
                                listItemHolder.addToCartButton.setText(R.string.product_not_available_onstore);
                                listItemHolder.addToCartButton.setEnabled(false);
                                listItemHolder.addToCartButton.setTextColor(WishlistFragment.this.getResources().getColor(R.color.tab_unselection_color));
                            }
                        }

                        // Flag 16 is Paint.STRIKE_THRU_FLAG, which strikes through the compare-at
                        // price.
                        listItemHolder.originalPriceText.setPaintFlags(listItemHolder.originalPriceText.getPaintFlags() | 16);
                    }

                    String product_variant_options = "";
                    // Joins the option names of the saved variant with a slash between them,
                    // skipping names that contain the default title string. For options M and Red,
                    // the text is "M / Red". A row without a saved variant id hides the text.
                    variant_id = ((WishListItem)WishlistFragment.this.wishListItems.get(position)).getVariant_id();
                    if (!TextUtils.isEmpty(variant_id)) {
                        Variant variant = null;
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            ArrayList<Variant> productVariantList = product.getVariantList();

                            for(i = 0; i < productVariantList.size(); ++i) {
                                if (!TextUtils.isEmpty(((Variant)productVariantList.get(i)).getVariants_Id()) && !TextUtils.isEmpty(variant_id) && variant_id.equalsIgnoreCase(((Variant)productVariantList.get(i)).getVariants_Id())) {
                                    variant = (Variant)productVariantList.get(i);
                                }
                            }
                        }

                        if (variant != null) {
                            ArrayList<ProductOptions> variant_options = variant.getOptionList();
                            if (variant_options != null) {
                                for(int i1 = 0; i1 < variant_options.size(); ++i1) {
                                    String optionName = ((ProductOptions)variant_options.get(i1)).getName();
                                    if (!optionName.contains(WishlistFragment.this.getResources().getString(R.string.default_title_value))) {
                                        product_variant_options = product_variant_options + optionName;
                                        if (i1 < variant_options.size() - 1) {
                                            product_variant_options = product_variant_options + " / ";
                                        }
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(product_variant_options)) {
                                listItemHolder.variantOptionsText.setVisibility(0);
                                listItemHolder.variantOptionsText.setText(Html.fromHtml(product_variant_options));
                            } else {
                                listItemHolder.variantOptionsText.setVisibility(8);
                            }
                        }
                    } else {
                        listItemHolder.variantOptionsText.setVisibility(8);
                    }

                    // The tag carries the row index that AddToCartClickListener reads.
                    listItemHolder.addToCartButton.setTag(position);
                    listItemHolder.addToCartButton.setOnClickListener(this.addToCartListener);
                    listItemHolder.itemLayout.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // The item opens product details unless the button shows the
                            // not-on-store text, so that button text also acts as the availability
                            // flag for this click. The saved variant id is passed as
                            // selected_variant.
                            if (!listItemHolder.addToCartButton.getText().toString().equalsIgnoreCase(WishlistFragment.this.getString(R.string.product_not_available_onstore))) {
                                CrashReporter.logToCrashlytics(WishlistFragment.this.logPrefix + "listItemHolder-mainRelativeLayout-onClick-id-" + product.getProduct_id());
                                Intent intent = new Intent(WishlistAdapter.this.context, ProductDetailsActivity.class);
                                intent.putExtra("TAG", product);
                                intent.putExtra("SOURCE PAGE", "fav");
                                intent.putExtra("selected_variant", ((WishListItem)WishlistFragment.this.wishListItems.get(position)).getVariant_id());
                                intent.putExtra("ID", 0);
                                WishlistAdapter.this.context.startActivity(intent);
                                WishlistFragment.this.getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }

                        }
                    });
                    // The holder records its row and is attached to the item view as its tag.
                    listItemHolder.position = position;
                    listItemHolder.itemView.setTag(listItemHolder);
            }

        }

        /**
         * Zero for a null or empty list, so an adapter built before the first load shows nothing.
         */
        public int getItemCount() {
            return WishlistFragment.this.wishListItems != null && WishlistFragment.this.wishListItems.size() > 0 ? WishlistFragment.this.wishListItems.size() : 0;
        }

        /**
         * Every row is the item type, so onCreateViewHolder always takes the item branch.
         */
        public int getItemViewType(int position) {
            return 1;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Finds views by id for whichever row layout was inflated. The same remove id is a Button
         * in the alternate layout and an ImageView otherwise, so layoutId must match the choice
         * made in onCreateViewHolder. Fields for the other layout stay null and are touched only
         * in the matching bind branch.
         */
        public class WishlistItemViewHolder extends RecyclerView.ViewHolder {
            int position;
            View itemView;
            RelativeLayout itemLayout;
            DotProgressBar imageProgress;
            TextView discountedPriceText;
            TextView originalPriceText;
            TextView discountPercentText;
            Button addToCartButton;
            TextView variantOptionsText;
            ImageView productImage;
            TextView titleText;
            Button removeButton;
            ImageView editIcon;
            TextView availabilityText;
            RelativeLayout actionLayout;
            ImageView removeImage;

            public WishlistItemViewHolder(View itemView, int imageWidth, int imageHeight) {
                super(itemView);
                this.itemView = itemView;
                this.itemLayout = (RelativeLayout)itemView.findViewById(R.id.layout_favorite_item);
                this.imageProgress = (DotProgressBar)itemView.findViewById(R.id.product_grid_item_image_progressBar);
                this.discountedPriceText = (TextView)itemView.findViewById(R.id.txt_price_discounted);
                this.originalPriceText = (TextView)itemView.findViewById(R.id.txt_price_mrp);
                this.discountPercentText = (TextView)itemView.findViewById(R.id.txt_discount_percent);
                this.addToCartButton = (Button)itemView.findViewById(R.id.btn_add_to_cart);
                this.variantOptionsText = (TextView)itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
                this.productImage = (ImageView)itemView.findViewById(R.id.imgView_product_image);
                this.titleText = (TextView)itemView.findViewById(R.id.txtView_product_name);
                if (WishlistFragment.this.layoutId.equals(WishlistFragment.this.getString(R.string.layout_id_wishlist_2))) {
                    this.removeButton = (Button)itemView.findViewById(R.id.imgView_remove_product);
                    this.editIcon = (ImageView)itemView.findViewById(R.id.imageview_edit_icon);
                    this.availabilityText = (TextView)itemView.findViewById(R.id.item_availability_textview);
                    this.actionLayout = (RelativeLayout)itemView.findViewById(R.id.wishlist_item_48_action_RelativeLayout);
                } else {
                    this.removeImage = (ImageView)itemView.findViewById(R.id.imgView_remove_product);
                }

                // A width of -1 means no fixed size, and the grid background color is painted
                // behind the image instead.
                if (imageWidth != -1) {
                    this.productImage.getLayoutParams().width = imageWidth;
                    this.productImage.getLayoutParams().height = imageHeight;
                } else {
                    this.productImage.setBackgroundColor(WishlistFragment.this.getResources().getColor(R.color.grid_item_background_color));
                }

            }
        }
    }

    /**
     * Takes in a bundle the host forwards to the current feature.
     */
    public void updateArguments(Bundle bundle) {
        // Arguments are merged only when they already exist; otherwise the bundle is dropped. Keys
        // present in both take the new bundle's values.
        if (getArguments() != null) {
            getArguments().putAll(bundle);
        }
    }
}
