package co.belvirex.app.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.belvirex.app.id_voggBfQKf3.adapters.DrawerBadgeAdapter;
import co.belvirex.app.id_voggBfQKf3.activities.BaseActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LiveStreamingListActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginActivity;
import co.belvirex.app.id_voggBfQKf3.activities.LoginRegisterActivity;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SplashActivity;
import co.belvirex.app.id_voggBfQKf3.activities.TrackOrderActivity;
import co.belvirex.app.id_voggBfQKf3.features.AppActionListener;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import co.belvirex.app.id_voggBfQKf3.cart.CartFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CartFragment3;
import co.belvirex.app.id_voggBfQKf3.cart.CategoriesFragment;
import co.belvirex.app.id_voggBfQKf3.cart.CategoryFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.HomeFragment;
import co.belvirex.app.id_voggBfQKf3.cart.HomeFragment2;
import co.belvirex.app.store.fragments.ProductListFragment;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment2;
import co.belvirex.app.id_voggBfQKf3.cart.ProfileFragment3;
import co.belvirex.app.id_voggBfQKf3.cart.SearchProductFragment;
import co.belvirex.app.id_voggBfQKf3.cart.WishlistFragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.cart3.JsonObjectPostRequest;

import io.reactivex.Observer;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.LogoutTask;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.CartCallbacks;
import privaza.android.baselib.callback.CartUpdateListener;
import privaza.android.baselib.callback.CartReferralListener;
import privaza.android.baselib.callback.FeatureActionListener;
import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.model.UserBasicInfo;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MainMenuTypeSeven extends BaseActivity implements View.OnClickListener, AppActionListener, CartReferralListener, CartCallbacks, FeatureActionListener, CartUpdateListener
{

    /**
     * Set to true at the end of onCreate's try block and back to false in onDestroy; nothing
     * inside this class reads it.
     */
    public static boolean isActive;
    /**
     * Assigned in onCreate and handed out by getInstance; onDestroy clears the flag above but
     * leaves this reference in place.
     */
    public static MainMenuTypeSeven instance;
    /**
     * Stays null until setupDrawer runs from onServiceConnected, and setupDrawer opens its first
     * feature before creating the adapter, which is why every use of it is guarded with a null
     * check.
     */
    private DrawerBadgeAdapter drawerAdapter;
    /**
     * Session singleton that holds the cart-updated and wishlist-updated flags; this screen
     * consumes them, either in onResume or when the left drawer opens, and resets them to false.
     */
    private AppSession appSession;
    /**
     * Fragment hosted in the right drawer, created in setupCartDrawer; onDrawerStateChanged asks
     * it to refresh, and it stays null when no cart feature is configured.
     */
    private Fragment cartFragment;
    private TextView headerTitleTextView;
    private TextView cartBadgeTextView;
    /**
     * Toolbar cart button that opens the right drawer on click; updateCartVisibility hides it
     * while the cart feature itself fills the main frame.
     */
    private View cartMenuLayout;
    /**
     * The fragment most recently built by openFeature, or the one exposed again by a back press;
     * onFragmentBundle and onCartUpdate dispatch to it.
     */
    private Fragment currentFragment;
    /**
     * Assigned only inside updateHeaderTitle, which setupViews calls before returning, so it is
     * already set by the time the header click listener reads it.
     */
    private Utility utility;
    /**
     * it is an instance of the fragment management system.
     */
    protected FragmentManager fragmentManager;
    protected SharedPreferences.Editor prefsEditor;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RelativeLayout leftDrawerLayout;
    private RelativeLayout rightDrawerLayout;
    private RecyclerView menuRecyclerView;
    /**
     * Menu features from appConfig. An index j into this array is both the drawer row and the
     * "menu_position" value written into a feature's JSON before it is opened, so the two must
     * keep the same order.
     */
    private JSONArray menuFeatures;
    private AppHelper appHelper;
    /**
     * Created in setupViews and cleared in setupDrawer; nothing in this class adds to it.
     */
    private ArrayList<View> menuViews;
    /**
     * The app_feature_id of the feature in the main frame, empty until the first openFeature call.
     * Each route compares against it, opening the requested feature only when the ids differ and
     * otherwise just closing the drawers.
     */
    private String currentAppFeatureId = "";
    private int[] viewLocation = new int[2];
    private String appId = "";
    private String apiKey = "";
    private int lastPosition = 0;
    /**
     * Drawer row to highlight when the adapter is built: the "menu_position" taken from a
     * redirect's feature_json, or 0 when no redirect is present.
     */
    private int menuPosition = 0;
    /**
     * True when the current selection came from an intent's feature_json; drawer and header taps
     * set it back to false.
     */
    private boolean isFromRedirect = false;
    /**
     * Handles "user_update_broadcast" by rewriting the drawer header with the signed-in customer's
     * name, or with the guest label.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateHeaderTitle();
        }
    };
    /**
     * Handles "cart_update_broadcast". It sets the session's cart flag before redrawing the badge,
     * so the next onResume or left-drawer opening also redraws the drawer list and refreshes the
     * stacked fragments.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Raising the shared flag here is what makes onResume later call checkForUpdate on
            // cart, home, category and wishlist fragments.
            appSession.setCartUpdated(true);
            updateCartBadge();
        }
    };
    /**
     * Handles "pull_notifications_update_broadcast" by redrawing the drawer rows, which carry the
     * badges; a signed-out user gets no redraw.
     */
    private BroadcastReceiver notificationsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (AppConfig.isLoggedIn) {
                if (drawerAdapter != null)
                    drawerAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * This is the BroadcastReceiver for receiving Deferred Deep link
     */
    private BroadcastReceiver deferredDeepLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A deferred link only counts when the intent carries a "data" extra; an intent
            // without it is dropped.
            if (intent != null) {
                if (intent.hasExtra("data")) {
                    // The extra has to be a serialised Map with String keys and values. The cast
                    // sits outside handleDeepLinkMap's try block, so an extra of any other class
                    // throws out of onReceive.
                    Map<String, String> deepLinkMap = (Map<String, String>) intent.getSerializableExtra("data");
                    handleDeepLinkMap(deepLinkMap);
                }
            }
        }
    };

    /**
     * Builds the views and the drawer toggle, registers four local receivers, and publishes the
     * static instance; the menu itself is not loaded until onServiceConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter animation for this activity's own arrival.
        overridePendingTransition(R.anim.top_bottom_in, R.anim.top_bottom_out);
        setContentView(R.layout.main_menu_type_7);
        try {
            appHelper = AppHelper.getInstance();
            appId = appHelper.getAppId();
            apiKey = appHelper.getApiKey();
            appSession = AppSession.getInstance(this);
            // prefs is inherited from BaseActivity; handleReferralResponse takes a fresh editor
            // before writing, so it does not depend on this one.
            prefsEditor = prefs.edit();
            // setupViews has to run first because setupDrawerToggle passes drawerLayout to the
            // toggle; reversed, the toggle would receive a null layout.
            setupViews();
            setupDrawerToggle();
            // Each registration here is matched by an unregisterReceiver call in onDestroy; adding
            // a receiver means adding both calls.
            LocalBroadcastManager.getInstance(this).registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationsUpdateReceiver, new IntentFilter("pull_notifications_update_broadcast"));
            /*broadcast to receive deferred deep link*/
            LocalBroadcastManager.getInstance(this).registerReceiver(deferredDeepLinkReceiver, new IntentFilter("deferred_deep_link"));
            // From here on, prefs points at the private preferences file named after the package,
            // which the header listener and handleReferralResponse read and write.
            prefs = getSharedPreferences(
                    getPackageName(), Context.MODE_PRIVATE);

            // Reached only when every setup step above succeeded, so a failed setup leaves
            // isActive false.
            instance = this;
            isActive = true;

        } catch (Exception e) {
            // Any setup failure is reported and swallowed, and the activity stays on screen with
            // whatever views were bound before the failure.
            new CrashReportTask(this, e, appId, apiKey, "").execute();
            e.printStackTrace();
        }

        // Runs outside the try block, so the notification permission is requested even when setup
        // failed.
        PlobalFunctions.requestNotificationPermission(this, this);

    }

    /**
     * Handles a new intent delivered to this running instance: an optional feature_json redirect
     * first, then deep-link checks 100 ms later.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {

            try {
                // feature_json is a feature's JSON as text and must contain app_feature_id; an
                // optional menu_position selects the matching drawer row.
                if (intent.hasExtra("feature_json")) {
                    Bundle extras = intent.getExtras();
                    String feature_json = extras.getString("feature_json");
                    JSONObject feature_details = new JSONObject(feature_json);
                    String feature_app_id = feature_details.getString("app_feature_id");
                    // The drawer highlight changes only when the requested feature differs from
                    // the one on screen, while openFeature below runs either way, so a redirect to
                    // the shown feature builds and pushes it again.
                    if (!currentAppFeatureId.equals(feature_app_id)) {
                        /**
                         * set this value to select position in drawer adapter on redirect
                         */
                        if (drawerAdapter != null) {
                            // Without menu_position the highlight stays where it was, even though
                            // a different feature opens.
                            if (feature_details.has("menu_position")) {
                                int drawer_position = feature_details.getInt("menu_position");
                                menuPosition = drawer_position;
                                isFromRedirect = true;
                                drawerAdapter.setSelectedPosition(drawer_position);
                            }
                        }
                    }

                    // Malformed JSON or a missing key throws into the empty catch below, and the
                    // intent is then handled only as a deep link.
                    openFeature(feature_details);
                }
            } catch (Exception e) {
            }

            /**
             * Checks if this is a deep link or a notification
             */
            try {
                // Posting the deep-link work 100 ms later on the main looper lets the feature
                // transaction committed above happen first, so a screen opened by the link lands
                // on top of it.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Covers intent extras and intent data, such as push-notification
                                // targets and stored referrer URLs.
                                handleIntentDeepLink(intent);

                                // Runs after the intent check, so an intent carrying both kinds of
                                // link can open two screens.
                                resolveDynamicLink(intent);
                            }
                        },
                        100);
            } catch (Exception e) {
                new CrashReportTask(this, e, appId, apiKey, "").execute();
            }

        }


    }

    /**
     * Hides the live-stream button on every resume, and refreshes the drawer and the stacked
     * fragments only when another screen raised the cart or wishlist flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            hideLiveStreamButton();
            // Both flags are cleared before the fragments are told, so a failure partway through
            // does not repeat the refresh on the next resume.
            if (appSession.isCartUpdated() || appSession.isWishListUpdated()) {
                if (drawerAdapter != null)
                    drawerAdapter.notifyDataSetChanged();
                appSession.setCartUpdated(false);
                appSession.setWishListUpdated(false);
                // fragmentManager is first assigned in showFeatureFragment; before any feature has
                // been shown this block is skipped.
                if (!TextUtils.isEmpty(currentAppFeatureId) && fragmentManager != null) {

                    if (menuFeatures != null && menuFeatures.length() > 0) {
                        for (int i = 0; i < menuFeatures.length(); i++) {
                            JSONObject feature = menuFeatures.getJSONObject(i);
                            String target_page_id = feature.getString("app_feature_id");

                            // The tag is the app_feature_id that showFeatureFragment used when it
                            // added the fragment, so only menu features already in the frame are
                            // found.
                            Fragment target_fragment = fragmentManager.findFragmentByTag(target_page_id);
                            if (target_fragment != null) {
                                // Only the first matching instanceof branch runs, so this order
                                // decides which refresh method a fragment gets when it matches
                                // more than one type.
                                if (target_fragment instanceof CartFragment3)
                                    ((CartFragment3) target_fragment).checkForUpdate();
                                else if (target_fragment instanceof CartFragment)
                                    ((CartFragment) target_fragment).setupToolbar();
                                else if (target_fragment instanceof HomeFragment)
                                    ((HomeFragment) target_fragment).checkForUpdate();
                                else if (target_fragment instanceof HomeFragment2)
                                    ((HomeFragment2) target_fragment).checkForUpdate();
                                else if (target_fragment instanceof CategoriesFragment)
                                    ((CategoriesFragment) target_fragment).checkForUpdate();
                                else if (target_fragment instanceof CategoryFragment2)
                                    ((CategoryFragment2) target_fragment).checkForUpdate();
                                else if (target_fragment instanceof ProfileFragment3)
                                    ((ProfileFragment3) target_fragment).sendMoreScreenEvent();
                                else if (target_fragment instanceof WishlistFragment)
                                    ((WishlistFragment) target_fragment).checkForUpdate();
                            }
                        }
                    }
                }
            }


        } catch (Exception e1) {
        }
    }

    /**
     * Recounting on every start keeps the badge right after the cart changed on another screen
     * while this one was stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        /*get and update badge count*/
        updateCartBadge();
    }

    /**
     * Binds the drawer views, applies the menu theme colours, wires the header tap, fills the
     * header name and widens the left drawer's swipe edge.
     */
    private void setupViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.main_menu_7_drawer_layout);
        leftDrawerLayout = (RelativeLayout) findViewById(R.id.main_menu_7_drawer_relativeLayout);
        rightDrawerLayout = (RelativeLayout) findViewById(R.id.main_menu_7_drawer_right_relativeLayout);
        menuRecyclerView = (RecyclerView) findViewById(R.id.menu_layout_7_ListView);
        cartMenuLayout = findViewById(R.id.main_menu_7_cart_relativeLayout);
        cartMenuLayout.setOnClickListener(this);
        cartBadgeTextView = (TextView) findViewById(R.id.main_menu_7_cart_count_textView);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuViews = new ArrayList<>();
        RelativeLayout headerTitle = (RelativeLayout) findViewById(R.id.drawer_7_header_title_LinearLayout);
        headerTitleTextView = (TextView) findViewById(R.id.drawer_7_header_title_textView);
        // The right drawer, which holds the cart, takes the width that appConfig computes; the
        // left drawer keeps the width from the layout.
        rightDrawerLayout.getLayoutParams().width = appConfig.getDrawerWidth();

        // A colour string that Color.parseColor rejects throws into the empty catch, and the views
        // keep their layout colours from that point on.
        if (AppConfig.clientInfo.getMenuThemeModel() != null) {
            try {
                ThemeModel theme = AppConfig.clientInfo.getMenuThemeModel();
                if (!TextUtils.isEmpty(theme.getBg_color())) {
                    leftDrawerLayout.setBackgroundColor(Color.parseColor(theme.getBg_color()));
                }
                if (!TextUtils.isEmpty(theme.getText_color())) {
                    int textColor = Color.parseColor(theme.getText_color());
                    ImageView drivrt_header_group_imageView = (ImageView) findViewById(R.id.drawer_7_header_group_imageView);
                    View drivrt_header_divider = findViewById(R.id.drawer_7_header_divider);
                    drivrt_header_divider.setBackgroundColor(textColor);
                    // The divider uses the text colour at 30 per cent opacity.
                    drivrt_header_divider.setAlpha(0.30f);
                    drivrt_header_group_imageView.setColorFilter(textColor);
                    // Image alpha runs from 0 to 255, so 128 draws the icon at about half opacity.
                    drivrt_header_group_imageView.setImageAlpha(128);
                    headerTitleTextView.setTextColor(textColor);
                }
            } catch (Exception ex) {
            }
        }

        // A header tap opens the profile feature from the menu. When the native profile is
        // enabled, a signed-out user is sent to login with request code 201 instead, and the
        // result comes back in onActivityResult.
        headerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean is_native_profile = false;

                // The native-profile switch is read from the package-named preferences; when the
                // key is absent it is false.
                is_native_profile = prefs.getBoolean(getString(R.string.tag_isNativeMyProfile), false);

                if (is_native_profile) {

                    // An empty customer-account setting, or one equal to the "disabled" string
                    // resource, turns the native profile off whatever the stored flag says.
                    String customerAccountType = utility.getCustomerAccountSettings();
                    if (TextUtils.isEmpty(customerAccountType) || customerAccountType.equalsIgnoreCase(getString(R.string.disabled))) {
                        is_native_profile = false;
                    }
                }

                // Only the native-profile path checks whether the user is signed in; the
                // non-native branch below opens the profile feature for guests too.
                if (is_native_profile) {
                    if (utility.IsUserLoggedIn()) {
                        try {

                            if (menuFeatures != null && menuFeatures.length() > 0) {
                                // Looks for the first menu entry whose feature_id equals the
                                // profile config id; when the menu has no such entry, the tap does
                                // nothing.
                                for (int j = 0; j < menuFeatures.length(); j++) {
                                    JSONObject feature = menuFeatures.getJSONObject(j);
                                    String feature_id = feature.getString("feature_id");
                                    if (feature_id.equals(getString(R.string.config_shop_profile))) {

                                        // If the profile feature is already on screen, the tap
                                        // only closes the drawer.
                                        if (!currentAppFeatureId.equals(feature.getString("app_feature_id"))) {
                                            int drawer_position = j;
                                            if (drawerAdapter != null)
                                                drawerAdapter.setSelectedPosition(drawer_position);

                                            isFromRedirect = false;
                                            if (menuFeatures != null && menuFeatures.length() > j) {
                                                // menu_position is written into the menu array's own
                                                // JSON object, and showFeatureFragment copies it
                                                // into the fragment arguments, which lets
                                                // onBackPressed restore the drawer highlight later.
                                                feature.put("menu_position", j);
                                                openFeature(feature);
                                            }

                                        } else {
                                            // onLayoutRefresh(false) closes whichever drawer is
                                            // open.
                                            onLayoutRefresh(false);
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // The standard login screen starts only when checkOtpLogin returns false
                        // for this activity.
                        if (!MyApplication.getInstance().checkOtpLogin(MainMenuTypeSeven.this)) {
                            Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_source_screen_more));
                            // Request code 201 marks a login started from here; onActivityResult
                            // keeps that code away from the base class.
                            startActivityForResult(intent, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                } else {

                    // Same search as the native branch, with no sign-in check.
                    try {

                        if (menuFeatures != null && menuFeatures.length() > 0) {
                            for (int j = 0; j < menuFeatures.length(); j++) {
                                JSONObject feature = menuFeatures.getJSONObject(j);
                                String feature_id = feature.getString("feature_id");
                                if (feature_id.equals(getString(R.string.config_shop_profile))) {

                                    if (!currentAppFeatureId.equals(feature.getString("app_feature_id"))) {
                                        int drawer_position = j;
                                        if (drawerAdapter != null)
                                            drawerAdapter.setSelectedPosition(drawer_position);

                                        isFromRedirect = false;
                                        if (menuFeatures != null && menuFeatures.length() > j) {
                                            feature.put("menu_position", j);
                                            openFeature(feature);
                                        }

                                    } else {
                                        onLayoutRefresh(false);
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }


            }
        });
        // The floating action button from the layout is hidden permanently on this screen.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        // Besides writing the header text, this call assigns the utility field that the header
        // click listener reads.
        updateHeaderTitle();

        // widen the swipe area that opens the left drawer
        try {
            // Reflection reaches DrawerLayout's private left drag helper and its private edge
            // size. If the support library renames either field, the exception is reported below
            // and the default edge stays.
            Field leftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField.get(drawerLayout);
            // mEdgeSize is the width, in pixels, of the strip along the left edge where a swipe
            // starts opening the drawer.
            Field edgeSizeField = leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            int edgeSize = edgeSizeField.getInt(leftDragger);
            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            // The strip is made four times wider; for example an edge of 20 px becomes 80 px.
            edgeSizeField.setInt(leftDragger, edgeSize * 4);
        } catch (Exception e) {
            // A reflection failure only loses the wider edge; the drawer itself still works.
            new CrashReportTask(this, e, appId, apiKey, "").execute();
        }

    }

    /**
     * adds the cart fragment to the right drawer
     */
    private void setupCartDrawer() {
        // Looks the cart up by its config feature id; when no cart feature is configured, the
        // right drawer stays empty and cartFragment stays null.
        JSONObject featur_details = appConfig.getFeatureById(getString(R.string.config_shop_cart));
        if (featur_details != null) {
            // Built by the same factory as the main-frame features, but it gets different
            // arguments below.
            cartFragment = appHelper.createFeatureFragment(MainMenuTypeSeven.this, featur_details);

            Bundle bundle = new Bundle();
            bundle.putString("app_details", appHelper.getAppDetails(this).toString());
            bundle.putString("feature_details", featur_details.toString());
            bundle.putInt("page_position", 0);
            // "drawer" tells the cart fragment it is inside the side panel, where
            // showFeatureFragment passes "primary" for a cart in the main frame.
            bundle.putString("typeOfCart", "drawer");
            cartFragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // It is tagged with the config id, not an app_feature_id, and is never pushed onto
            // AppConfig.fragmentStack, so back presses and the stack bookkeeping never remove it.
            transaction.add(R.id.main_menu_7_right_frame_container, cartFragment, getString(R.string.config_shop_cart));
            // The right drawer's transaction is committed separately from the main-frame
            // transactions.
            transaction.commit();
        }
    }

    /**
     * it is used to setup the drawer menu and open the first feature.
     */
    private void setupDrawer() {
        // Builds the menu from appConfig, opens the first feature or the one the launching intent
        // names, attaches the drawer adapter, and fills the cart drawer.
        try {
            // Loaded only here, so menuFeatures is null until the service connects, which the null
            // checks throughout the class allow for.
            menuFeatures = appConfig.getMenuFeatures();


            Intent intent = getIntent();
            JSONObject feature_details = null;
            if (intent != null) {
                // A feature_json extra on the launching intent replaces the first menu feature as
                // the opening screen.
                if (intent.hasExtra("feature_json")) {
                    Bundle extras = intent.getExtras();
                    String featureJson = extras.getString("feature_json");
                    if (!TextUtils.isEmpty(featureJson)) {
                        feature_details = new JSONObject(featureJson);
                        // With no menu_position the highlight stays on row 0 even though another
                        // feature opens.
                        if (feature_details.has("menu_position")) {
                            menuPosition = feature_details.getInt("menu_position");
                            isFromRedirect = true;

                        }
                    }
                }

                /**
                 * Checks if this is a deep link or a notification
                 */
                Handler handler = new Handler(Looper.getMainLooper());
                // Same 100 ms delay as onNewIntent, so the opening feature is committed before any
                // deep-linked screen starts on top of it.
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                handleIntentDeepLink(intent);

                                // getIntent() returns the same launching intent captured above, so
                                // both checks see one intent.
                                resolveDynamicLink(getIntent());
                            }
                        },
                        100);
            }

            // Without a redirect the first menu entry opens. An empty menu makes getJSONObject(0)
            // throw, and the catch below skips the adapter and the cart drawer.
            if (feature_details == null) {
                feature_details = menuFeatures.getJSONObject(0);
                feature_details.put("menu_position", 0);
            }

            // Called before the adapter exists, so openFeature's callers that highlight rows see a
            // null adapter during this first open.
            openFeature(feature_details);


            // menuPosition seeds the highlighted row: 0, or the redirect's menu_position.
            drawerAdapter = new DrawerBadgeAdapter(this, menuFeatures,
                    appConfig.getThemeColor(),
                    menuPosition,
                    new ItemClickListener() {
                        @Override
                        public void onClicked(View view, int position) {
                            // A negative position, which a RecyclerView hands out for an item that
                            // is no longer bound, is ignored.
                            if (position >= 0) {
                                try {

                                    JSONObject feature = menuFeatures.getJSONObject(position);
                                    String feature_id = feature.getString("feature_id");

                                    // The menu row whose feature_id matches the login config id
                                    // does not open a fragment; it shows the logout dialog, or the
                                    // login screen for guests.
                                    if (!feature_id.equals(getResources().getString(R.string.config_login))) {
                                        // Tapping the row already on screen just closes the
                                        // drawer.
                                        if (!currentAppFeatureId.equals(feature.getString("app_feature_id"))) {
                                            int drawer_position = position;
                                            if (drawerAdapter != null)
                                                drawerAdapter.setSelectedPosition(drawer_position);

                                            isFromRedirect = false;
                                            if (menuFeatures != null && menuFeatures.length() > position) {
                                                // Writes the row into the feature's JSON so that
                                                // onBackPressed can restore this highlight later.
                                                feature.put("menu_position", position);
                                                openFeature(feature);
                                            }

                                        } else {
                                            onLayoutRefresh(false);
                                        }
                                    } else {
                                        // Calls showLogoutDialog, which first checks whether the
                                        // user is signed in.
                                        showLogoutDialog();
                                    }


                                } catch (Exception e) {
                                    // Only the failing tap is reported; the adapter stays usable.
                                    new CrashReportTask(MainMenuTypeSeven.this, e, appId, apiKey, "").execute();
                                }
                            }
                        }
                    });
            // The adapter is attached after the first feature opened, which is why openFeature's
            // callers null-check drawerAdapter.
            menuRecyclerView.setAdapter(drawerAdapter);
            menuViews.clear();

            // The cart drawer is added last, and only when everything above succeeded.
            setupCartDrawer();

        } catch (Exception e) {
            new CrashReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * Links the toolbar's hamburger icon to the drawers, refreshes the cart fragment as a drawer
     * starts to settle, consumes the badge flags when the left drawer opens, and hides the
     * keyboard.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int status) {
                // STATE_SETTLING while neither drawer is yet marked open means a drawer is on its
                // way open after a drag or a call, so the cart reloads before it is seen. This
                // fires for the left drawer too.
                if (status == DrawerLayout.STATE_SETTLING) {
                    if (!drawerLayout.isDrawerOpen(GravityCompat.END))
                        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                            // CartFragment3 is tested first, so a fragment of that type never
                            // reaches the CartFragment branch.
                            if (cartFragment instanceof CartFragment3) {
                                ((CartFragment3) cartFragment).requestCartRefresh();
                            } else if (cartFragment instanceof CartFragment) {
                                ((CartFragment) cartFragment).refresh(true);
                            }
                        }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();


                // Only the left drawer shows badges. onResume clears the same two flags, so
                // whichever runs first does the redraw and the other finds nothing to do.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    if (appSession.isCartUpdated()) {
                        appSession.setCartUpdated(false);
                        if (drawerAdapter != null) {
                            drawerAdapter.notifyDataSetChanged();
                        }
                    }
                    if (appSession.isWishListUpdated()) {
                        appSession.setWishListUpdated(false);
                        if (drawerAdapter != null) {
                            drawerAdapter.notifyDataSetChanged();
                        }
                    }
                }
                boolean fromRedirect = isFromRedirect;

                /**
                 * this will hide the keyboard on drawer opening
                 */
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard when a drawer opens, so it does not sit over the drawer;
                // when no view has focus there is nothing to hide.
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // The toggle has to be registered as a drawer listener, or none of the callbacks above
        // would fire.
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * it is used to show the desired fragment on the activity.
     *
     * @param fragment the fragment of the feature to show
     */
    public void showFeatureFragment(Fragment fragment, JSONObject feature) {
        // Passes the feature to the fragment through arguments, removes any stacked copy of the
        // same app_feature_id, pauses and hides the previous top, then adds, pushes and commits.
        // For example, with the stack [A, B], showing A again gives [B, A].
        try {
            if (fragment != null) {

                String feature_id = feature.getString("feature_id");
                String feature_name = feature.getString("feature_name");
                String app_feature_id = feature.getString("app_feature_id");
                // The feature name is stored in appConfig before the fragment starts, so the new
                // fragment can read it.
                appConfig.setCurrentFeatureName(feature_name);

                Bundle bundle = new Bundle();
                bundle.putString("app_details", appHelper.getAppDetails(this).toString());
                bundle.putString("feature_details", feature.toString());
                bundle.putString("app_feature_id", app_feature_id);
                bundle.putInt("page_position", 0);

                // Only a cart shown in the main frame gets typeOfCart "primary"; other features
                // get no such key.
                if (feature_id.equals(getString(R.string.config_shop_cart))) {
                    bundle.putString("typeOfCart", "primary");
                }

                // The first call to this method is what assigns fragmentManager, which onResume,
                // onValueChanged and onBackPressed later use.
                fragmentManager = getSupportFragmentManager();

                fragment.setArguments(bundle);
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The stack is static and shared, so it outlives this instance until onDestroy
                // clears it.
                if (AppConfig.fragmentStack.size() > 0) {
                    for (int i = 0; i < AppConfig.fragmentStack.size(); i++) {
                        Bundle bundle1 = AppConfig.fragmentStack.get(i).getArguments();
                        String featureDetails = bundle1.getString("feature_details");
                        JSONObject objFeature = new JSONObject(featureDetails);
                        String featureId = objFeature.getString("app_feature_id");

                        // Matching is case-insensitive on app_feature_id, so a feature sits in the
                        // stack at most once and reopening it moves it to the top.
                        if (app_feature_id.equalsIgnoreCase(featureId)) {
                            Fragment fragment1 = AppConfig.fragmentStack.get(i);
                            transaction.remove(fragment1);
                            AppConfig.fragmentStack.remove(i);

                        }
                    }
                    // The previous top is hidden rather than removed, which keeps its state;
                    // onPause is called by hand because hide() alone leaves the fragment resumed.
                    // onBackPressed undoes this with show() and onResume().
                    if (AppConfig.fragmentStack.size() > 0) {
                        AppConfig.fragmentStack.lastElement().onPause();
                        transaction.hide(AppConfig.fragmentStack.lastElement());
                    }
                }

                // The app_feature_id tag is what onResume and onValueChanged use with
                // findFragmentByTag.
                transaction.add(R.id.main_menu_7_frame_container, fragment, app_feature_id);
                // The push happens before commit, so the stack already holds the fragment while
                // the transaction is still pending.
                AppConfig.fragmentStack.push(fragment);

                transaction.commit();

                // Title, cart visibility and drawer closing follow the commit, so a failure before
                // them skips all three and is reported below.
                setToolbarTitle(feature.getString("feature_name"));
                updateCartVisibility(feature_id);
                onLayoutRefresh(false);
            } else {
                Logger.debug("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e) {
            Logger.debug("", e.getLocalizedMessage());
            new CrashReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * true opens the left menu. false closes at most one drawer, the left one first; the cart
     * drawer is closed only when the left one is not open.
     */
    @Override
    public void onLayoutRefresh(boolean isLeftPane) {
        // Callers outside this class use true to open the menu.
        if (isLeftPane) {
            drawerLayout.openDrawer(leftDrawerLayout);
        } else {
            // GravityCompat.START and END follow the layout direction, so in right-to-left layouts
            // the two drawers trade sides.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(leftDrawerLayout);
            } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(rightDrawerLayout);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Order of precedence: close an open drawer, otherwise leave the activity when the stack has
     * one fragment or none, otherwise pop the top fragment and restore the toolbar, cart button
     * and highlight for the one beneath.
     */
    @Override
    public void onBackPressed() {

        // Gravity.LEFT is absolute, unlike the END check below.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            onLayoutRefresh(false);

        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            onLayoutRefresh(false);
        } else if (AppConfig.fragmentStack.size() < 1) {
            super.onBackPressed();
        } else if (AppConfig.fragmentStack.size() == 1) {
            try {
                Fragment fragment = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1);
                Bundle bundle = fragment.getArguments();

                JSONObject feature;
                feature = new JSONObject(bundle.getString("feature_details"));
                String feature_id = feature.getString("feature_id");

                // The JSON parsing above runs first, so broken arguments only report a crash and
                // leave the activity open.
                super.onBackPressed();

            } catch (Exception ex) {
                new CrashReportTask(this, ex, appId, apiKey, "").execute();
            }

        } else {
            // For example, with the stack [Home, Cart] a back press removes Cart, shows Home,
            // makes the cart button visible and unlocks the right drawer again.
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // onPause is called by hand to mirror the manual pause in showFeatureFragment.
                AppConfig.fragmentStack.lastElement().onPause();
                Fragment fragment1 = AppConfig.fragmentStack.pop();
                transaction.remove(fragment1);
                // The fragment now on top gets onResume from here, and show() undoes the hide()
                // applied when it was covered.
                AppConfig.fragmentStack.lastElement().onResume();
                transaction.show(AppConfig.fragmentStack.lastElement());
                transaction.commit();
                // currentFragment now points at the revealed fragment, so onFragmentBundle and
                // onCartUpdate reach it.
                currentFragment = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1);
                Bundle bundle1 = currentFragment.getArguments();

                JSONObject feature = new JSONObject(bundle1.getString("feature_details"));
                String feature_id = feature.getString("feature_id");
                String feature_label = feature.getString("feature_name");

                updateCartVisibility(feature_id);
                // Features opened from a redirect without menu_position keep the previous
                // highlight.
                if (feature.has("menu_position"))
                    if (drawerAdapter != null)
                        drawerAdapter.setSelectedPosition(feature.getInt("menu_position"));
                // Without this reset, opening the revealed feature again from the drawer would be
                // treated as already on screen and would only close the drawer.
                currentAppFeatureId = feature.getString("app_feature_id");
                setToolbarTitle(feature_label);

            } catch (Exception ex) {
                new CrashReportTask(this, ex, appId, apiKey, "").execute();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing the support library's saved fragment state stops FragmentManager from
        // recreating fragments after process death; the stack is rebuilt from setupDrawer instead.
        outState.remove("android:support:fragments");
    }

    /**
     * it is used to open the feature on the screen.
     */
    public void openFeature(JSONObject feature_details) {
        // Turns a feature's JSON into a fragment through AppHelper's factory and shows it; a null
        // fragment leaves the screen unchanged.
        try {
            String fragment_tag = feature_details.getString("feature_id");

            // The id is recorded before the fragment is created, so it changes even when creation
            // fails or returns null.
            currentAppFeatureId = feature_details.getString("app_feature_id");
            // The activity is passed as context; which fragment class comes back depends on the
            // feature's JSON.
            currentFragment = appHelper.createFeatureFragment(MainMenuTypeSeven.this, feature_details);
            if (currentFragment != null) {
                showFeatureFragment(currentFragment, feature_details);
            }
        } catch (Exception ex) {
            new CrashReportTask(this, ex, appId, apiKey, "").execute();
        }
    }

    /**
     * Redraws the drawer rows and closes both drawers; it does not clear any session state itself.
     */
    public void requestLogout() {
        refreshDrawerAdapter();
        try {
            drawerLayout.closeDrawers();
        } catch (Exception e1) {
            e1.printStackTrace();
            new CrashReportTask(this, e1, appId, apiKey, "").execute();
        }

    }

    private void refreshDrawerAdapter() {
        /*update adapter*/
        if (drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static stack is cleared before the new instance's setupDrawer pushes anything, so
        // fragments from this instance are not left behind.
        AppConfig.fragmentStack.clear();
        isActive = false;
        // These four calls match the registrations in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationsUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deferredDeepLinkReceiver);
    }

    private void showLogoutDialog() {

        try {

            // The user counts as signed in only when both UserBasicInfo values are non-empty;
            // otherwise the drawer row acts as a login button.
            if (!TextUtils.isEmpty(UserBasicInfo.getFbUserName()) && !TextUtils.isEmpty(UserBasicInfo.getPlobalUserId())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuTypeSeven.this);
                builder.setMessage("Do you want to Logout?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Logout runs as an asynchronous task with the application context, so it
                        // continues even if this activity is closed.
                        LogoutTask task = new LogoutTask(getApplicationContext(), ClientCredentials.appId, ClientCredentials.apiKey);
                        task.execute();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog alertDialog = builder.create();

                alertDialog.show();
            } else {
                // The login screen here receives the credentials as extras and is started without
                // a request code, so no result returns to onActivityResult.
                if (!MyApplication.getInstance().checkOtpLogin(MainMenuTypeSeven.this)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("app_id", ClientCredentials.appId);
                    intent.putExtra("api_key", ClientCredentials.apiKey);
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(this, e, appId, apiKey, "").execute();

        }

    }


    /**
     * Opens the menu feature whose config feature_id matches, then closes the drawer when target
     * is "drawer". The lookup uses feature_id, while onConfigAction matches on app_feature_id.
     */
    @Override
    public void loadLogo(String featureId, String target) {
        try {

            // An id unknown to appConfig skips the lookup but still reaches the target switch
            // below.
            if (!TextUtils.isEmpty(featureId) && appConfig.getFeatureById(featureId) != null) {
                if (menuFeatures != null && menuFeatures.length() > 0) {
                    for (int j = 0; j < menuFeatures.length(); j++) {
                        JSONObject feature = menuFeatures.getJSONObject(j);
                        String feature_id = feature.getString("feature_id");
                        if (featureId.equals(feature_id)) {

                            // The same feature already on screen only closes the drawer.
                            if (!currentAppFeatureId.equals(feature.getString("app_feature_id"))) {
                                int drawer_position = j;
                                if (drawerAdapter != null)
                                    drawerAdapter.setSelectedPosition(drawer_position);


                                if (menuFeatures != null && menuFeatures.length() > j) {
                                    feature.put("menu_position", j);
                                    openFeature(feature);
                                }

                            } else {
                                onLayoutRefresh(false);
                            }
                            break;
                        }
                    }
                }

            }

            // A null target makes the String switch throw NullPointerException, which the empty
            // catch swallows after any feature has opened.
            switch (target) {
                case "drawer":
                    onLayoutRefresh(false);
                    break;
            }


        } catch (Exception e) {

        }
    }

    /**
     * Same flow as loadLogo, except that featureId is compared with each menu entry's
     * app_feature_id.
     */
    @Override
    public void onConfigAction(String featureId, String target, ConfigModel configModel) {
        try {
            // An app_feature_id that appConfig does not know skips straight to the target switch.
            if (!TextUtils.isEmpty(featureId) && appConfig.getFeatureByAppFeatureId(featureId) != null) {
                if (menuFeatures != null && menuFeatures.length() > 0) {
                    for (int j = 0; j < menuFeatures.length(); j++) {
                        JSONObject feature = menuFeatures.getJSONObject(j);
                        String feature_id = feature.getString("app_feature_id");
                        if (featureId.equals(feature_id)) {

                            if (!currentAppFeatureId.equals(feature.getString("app_feature_id"))) {
                                int drawer_position = j;
                                if (drawerAdapter != null)
                                    drawerAdapter.setSelectedPosition(drawer_position);


                                if (menuFeatures != null && menuFeatures.length() > j) {
                                    feature.put("menu_position", j);
                                    openFeature(feature);
                                }

                            } else {
                                onLayoutRefresh(false);
                            }
                            break;
                        }
                    }
                }

            }

            // Any value other than "drawer" leaves the drawers as they are; showFeatureFragment
            // has already closed them when a feature opened.
            switch (target) {
                case "drawer":
                    onLayoutRefresh(false);
                    break;
            }


        } catch (Exception e) {

        }
    }

    /**
     * The menu is built only once the base activity's service is connected, so everything that
     * depends on menuFeatures or drawerAdapter waits for this callback.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // When the service reconnects, setupDrawer runs again, opening the first feature again and
        // replacing the adapter.
        setupDrawer();

        // When the client info has no currency yet, message code 14 is sent with no payload
        // through the base class's sendMessageTo.
        if (TextUtils.isEmpty(AppConfig.clientInfo.getCurrency()))
            sendMessageTo(14, null, null);
    }

    /**
     * it is used to handle deep linking from the intent. It opens the respective screens as per the type of the deep linking.
     */
    private void handleIntentDeepLink(Intent intent) {
        // Checks, in order: a target_url extra, a live-stream redirect flag, a pending URL in
        // AppConfig.apiVersionLabel or the intent's data, and finally the stored referrer URL. The
        // first two can return early or launch screens on their own.
        try {
            SharedPreferences sharedPref = getSharedPreferences(
                    getPackageName(), Context.MODE_PRIVATE);
            if (intent != null) {
                String target_url = "";
                // target_url is how push notifications and similar intents name their destination.
                if (intent.hasExtra("target_url")) {
                    target_url = intent.getStringExtra("target_url");
                }
                // The live-stream screen opens regardless of the target_url handling below, so
                // both can start.
                if (intent.hasExtra("live_streaming_redirect")) {
                    boolean isLiveRedirect = intent.getBooleanExtra("live_streaming_redirect", false);
                    if (isLiveRedirect) {
                        Intent i = new Intent(MainMenuTypeSeven.this, LiveStreamingListActivity.class);
                        i.putExtra("stream_id", intent.getStringExtra("stream_id"));
                        startActivity(i);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
                // A product URL returns right after starting the product screen, as does a
                // collection URL; any other target_url goes to handleDeepLink and then continues
                // to the checks below.
                if (!TextUtils.isEmpty(target_url)) {
                    Uri data = Uri.parse(target_url);
                    // getIdFromUrl pulls the value that follows the "products" path part; an empty
                    // result means this is not a product link.
                    String product_id = appConfig.getIdFromUrl(target_url, "products");
                    if (!TextUtils.isEmpty(product_id)) {
                        Intent productIntent = new Intent(this, ProductDetailsActivity.class);
                        ProductModel productModel = new ProductModel();
                        // On the shop's own domain the URL value is a handle; on any other host it
                        // is a product id.
                        if (appConfig.isShopDomain(this, data.getHost())) {
                            productModel.setProductHandle(product_id);
                        } else {
                            productModel.setProduct_id(product_id);
                        }
                        productIntent.putExtra("TAG", productModel);
                        productIntent.putExtra("ID", 0);
                        startActivity(productIntent);
                        return;
                    }
                    // Same pattern for collections, with an optional "title" query parameter used
                    // as the screen title.
                    String collectionId = appConfig.getIdFromUrl(target_url, "collections");
                    if (!TextUtils.isEmpty(collectionId)) {
                        Intent collectionIntent = new Intent(this, ProductActivity.class);
                        CategoryModel categoryModel = new CategoryModel();
                        if (appConfig.isShopDomain(this, data.getHost())) {
                            categoryModel.setHandle(collectionId);
                        } else {
                            categoryModel.setCategory_id(collectionId);
                        }
                        collectionIntent.putExtra(getString(R.string.categorymodel), categoryModel);
                        // The title only sets the screen heading; the lookup uses the handle or id
                        // set above.
                        String title = appConfig.getQueryParam(target_url, "title");
                        if (!TextUtils.isEmpty(title)) {
                            collectionIntent.putExtra(getString(R.string.title), title);
                        }
                        collectionIntent.putExtra("ID", categoryModel.getCategory_id());
                        startActivity(collectionIntent);
                        return;
                    }
                    // The raw target_url goes along so that handleDeepLink can open it in a custom
                    // tab when the URL has no path.
                    if (data != null)
                        handleDeepLink(data, target_url);
                }

                // The second source of a link: a URL parked in AppConfig.apiVersionLabel wins over
                // the intent's own data.
                Uri data = null;
                // The stored URL is emptied as soon as it is read, so it is handled once.
                if (!TextUtils.isEmpty(AppConfig.apiVersionLabel)) {
                    data = Uri.parse(AppConfig.apiVersionLabel);
                    AppConfig.apiVersionLabel = "";
                } else
                    data = intent.getData();

                try {
                    // A splash screen still running is finished, so back from the linked screen
                    // does not return to it.
                    if (SplashActivity.isRunning) {
                        Activity activity = SplashActivity.getInstance();
                        if (activity != null)
                            activity.finish();
                    }
                } catch (Exception e) {
                }

                // fall back to the stored referrer url
                if (data == null) {
                    // The last fallback is the referrer URL kept in preferences; it is cleared
                    // right after reading, so an install referrer opens its screen only once.
                    String deepLinkReferrerUrl = sharedPref.getString(getString(R.string.deeplink_referrer_url), "");
                    Logger.debug("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - " + deepLinkReferrerUrl);
                    if (!TextUtils.isEmpty(deepLinkReferrerUrl)) {
                        data = Uri.parse(deepLinkReferrerUrl);
                        // commit() writes synchronously, so the URL is gone before handleDeepLink
                        // runs.
                        sharedPref.edit().putString(getString(R.string.deeplink_referrer_url), "").commit();
                    }
                }

                // handleDeepLink ignores a null Uri, so an intent without any link ends here.
                handleDeepLink(data, "");
            }
        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Copies each query parameter into a JSON object, keeping only the first value of a repeated
     * name. For example, "?a=1&a=2&b=x" gives {"a":"1","b":"x"}. An opaque URI such as mailto:
     * makes getQueryParameterNames throw UnsupportedOperationException.
     */
    public JSONObject uriToJson(Uri uri) {

        JSONObject jsonObject = new JSONObject();

        // A URL with no query string gives an empty object, never null.
        for (String queryKey : uri.getQueryParameterNames()) {

            // getQueryParameter decodes percent escapes and plus signs in the value.
            String queryValue = uri.getQueryParameter(queryKey);

            try {
                jsonObject.put(queryKey, queryValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return jsonObject;
    }

    /**
     * it is used to receive the result of the activity started.
     *
     * @param requestCode it is the request code used for identifying the activity caller
     * @param resultCode  it is the result code returned from the activity called.
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A finished registration (request 202 with register == 10) refreshes the header and,
        // outside preview apps, registers the stored user ID and EMAIL with Intercom.
        if (requestCode == 202 && intent != null && intent.getIntExtra("register", 0) == 10) {
            updateHeaderTitle();
            // Preview apps skip the Intercom registration.
            if (!AppConfig.clientInfo.is_preview_app()) {
                Utility userUtility = Utility.getInstance(this);
                String userId = userUtility.getKeyValuePair("ID");
                if (!TextUtils.isEmpty(userId)) {
                    Intercom.client().registerIdentifiedUser(
                            Registration.create().withUserId(userId).withEmail(userUtility.getKeyValuePair("EMAIL")));
                }
            }
        }

        // Login results (201) are handled entirely here and never reach the base class; every
        // other code, 202 included, is passed on.
        if (requestCode != 201) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else {
            // Only a login flag of 10 updates the name; a cancelled login leaves the header as it
            // was.
            if (intent != null) {
                int loginFlag = intent.getIntExtra("login", 0);
                if (loginFlag == 10) {
                    updateHeaderTitle();
                }
            }
        }
    }

    /**
     * This will update the header title with the user name.
     */
    private void updateHeaderTitle() {
        // Refreshing the Utility reference here is also how the utility field gets assigned.
        utility = Utility.getInstance(this);
        // Both checks must pass: a signed-in flag alone, without a customer object from
        // SDKUtility, still shows the guest title.
        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            headerTitleTextView.setText(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
        } else {
            headerTitleTextView.setText(getString(R.string.guest_title));
        }

    }

    /**
     * This will show the number of cart items on the cart badge.
     */
    private void updateCartBadge() {
        // The badge counts cart line entries, not quantities; for example three different products
        // give "3" and an empty cart gives blank text.
        ArrayList<ShoppingCartItem> cartItems = getSimpleCartItems();
        // Zero clears the text rather than showing "0".
        if (cartItems.size() > 0) {
            cartBadgeTextView.setText(String.valueOf(cartItems.size()));
        } else {
            cartBadgeTextView.setText("");
        }
    }

    /**
     * This will handle the visibility of cart. On the cart feature the cart button is hidden and the right drawer is locked.
     *
     * @param feature_id
     */
    private void updateCartVisibility(String feature_id) {

        // With the cart in the main frame, its toolbar button is hidden and the right drawer is
        // locked closed, so no second cart can be swiped open; every other feature reverses both.
        if (feature_id.equals(getString(R.string.config_shop_cart))) {
            cartMenuLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerLayout);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawerLayout);
            cartMenuLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Routes profile events from fragments: refreshes the shown profile fragment, or sends the
     * local address broadcasts.
     */
    @Override
    public void onValueChanged(String eventName, Object object) {
        try {

            // An unknown event name does nothing. A null name, a fragment of an unexpected class
            // or a null fragmentManager throws into the empty catch.
            switch (eventName) {
                // Both plain profile events go to ProfileFragment2 and both "_35" events go to
                // ProfileFragment; the fragment is found by the profile feature's app_feature_id
                // tag.
                case "user_profile_page":
                    JSONObject feature = appConfig.getFeatureById(getResources().getString(R.string.config_shop_profile));
                    if (feature != null) {
                        String target_page_id = feature.getString("app_feature_id");
                        // If the tagged fragment belongs to another profile class, the cast throws
                        // and the event is dropped.
                        ProfileFragment2 fragment = (ProfileFragment2) fragmentManager.findFragmentByTag(target_page_id);
                        if (fragment != null) {
                            fragment.refreshProfile();
                        }
                    }
                    break;
                // The "_35" events ask ProfileFragment to check login status instead of
                // refreshing.
                case "user_profile_page_35":
                    JSONObject feature_details = appConfig.getFeatureById(getResources().getString(R.string.config_shop_profile));
                    if (feature_details != null) {
                        String target_page_id = feature_details.getString("app_feature_id");
                        ProfileFragment fragment = (ProfileFragment) fragmentManager.findFragmentByTag(target_page_id);
                        if (fragment != null) {
                            fragment.requestLoginStatus();
                        }
                    }
                    break;
                // Address screens listening for "address_broadcast" are told to reload.
                case "account":
                    Intent intent = new Intent("address_broadcast");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                case "user_profile_page_update_address":
                    JSONObject featureDetail = appConfig.getFeatureById(getResources().getString(R.string.config_shop_profile));
                    if (featureDetail != null) {
                        String target_page_id = featureDetail.getString("app_feature_id");
                        ProfileFragment2 fragment = (ProfileFragment2) fragmentManager.findFragmentByTag(target_page_id);
                        if (fragment != null) {
                            fragment.refreshProfile();
                        }
                    }
                    break;

                case "user_profile_page_update_address_35":
                    JSONObject profileFeaturesObject = appConfig.getFeatureById(getResources().getString(R.string.config_shop_profile));
                    if (profileFeaturesObject != null) {
                        String target_page_id = profileFeaturesObject.getString("app_feature_id");
                        ProfileFragment fragment = (ProfileFragment) fragmentManager.findFragmentByTag(target_page_id);
                        if (fragment != null) {
                            fragment.requestLoginStatus();
                        }
                    }
                    break;

                // Two broadcasts go out in order, the address reload first and then
                // "show_address_lits", so a listener reacting to the second one sees fresh data.
                case "show_address_list":
                    /*User clicked on address on profile page for showing address list*/
                    Intent showAddressListIntent = new Intent("address_broadcast");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(showAddressListIntent);
                    Intent showAddressListBroadCast = new Intent("show_address_lits");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(showAddressListBroadCast);
                    break;

            }
        } catch (Exception e) {
        }


    }


    @Override
    public void hideFloatingWidget() {
        // Delegates to the base class's closeFloatingWidget.
        closeFloatingWidget();
    }

    @Override
    protected void hideLiveStreamButton() {
        // onResume calls this every time, so the live-stream button never stays visible on this
        // screen.
        closeLiveStreamButton();
    }

    /**
     * This will fetch the referral data
     *
     * @param path          this keeps the path of the url
     * @param queryObjects  the query parameters of the url
     * @param collectionsId this is the collections title
     */
    private void handleReferralFetch(String path, JSONObject queryObjects, String collectionsId) {
        // Asks a server endpoint, with the store's domain in the query, to resolve a link that has
        // no recognised path type. The request body carries the path, the query parameters and,
        // for a signed-in customer, their details; the answer goes to handleReferralResponse on
        // the main thread.
        try {
            final JSONObject requestObject = new JSONObject();

            /*User's info*/
            if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                // Guests send no "data" key; signed-in customers send AppHelper's request
                // parameters built without an address.
                requestObject.put("data", AppHelper.getInstance().buildRequestParams(getApplicationContext(), (AddressModel) null));
            }

            requestObject.put("path", path);

            requestObject.put("query", queryObjects);


            // The store's domain is passed as a query parameter so the server can look up that
            // store's links.
            String api = "https://scripts.shopapp.example/AppScripts/deeplink?store=" + AppConfig.clientInfo.getMyshopify_domain();

            // The POST is sent only when the subscribe call below runs.
            JsonObjectPostRequest requestObservable = new JsonObjectPostRequest(getApplicationContext(), requestObject, api);

            // The request runs on a new thread and the result comes back on the main thread, which
            // the UI work in handleReferralResponse needs.
            requestObservable.post()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(Object object) {
                            // Only onNext acts; network errors and completion are ignored, so a
                            // failed lookup leaves the user on the current screen.
                            handleReferralResponse((JSONObject) object, collectionsId);
                        }

                        @Override
                        public void onComplete() {

                        }

                        // Errors are dropped without a report.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This will store the Referral data and take necessary actions.
     *
     * @param result        this will contain the JSONObject containing the Referral ID.
     * @param collectionsId this is the collections title
     */
    private void handleReferralResponse(JSONObject result, String collectionsId) {
        // Reads link_type as the action and id as its data, stores any referral data with a
        // timestamp, then carries out the action; a null result does nothing.
        if (result != null) {
            try {
                String action = "";
                String data = "";
                // A missing link_type leaves the action empty, and the referral data is still
                // saved but no screen opens.
                if (result.has("link_type")) {
                    action = result.getString("link_type");
                }
                if (result.has("id")) {
                    data = result.getString("id");
                }

                // The "data" array is stored as text under "referral_data"; it must be a JSON
                // array, or getJSONArray throws and nothing further happens.
                if (result.has("data")) {
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("referral_data",
                            result.getJSONArray("data").toString()).commit();
                    // getTimeInMillis counts from the epoch whatever the calendar's time zone, so
                    // the GMT zone does not change the value.
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    // The time is stored in whole seconds; for example 5,250 ms becomes 5.
                    long currentTime = calendar.getTimeInMillis() / 1000;
                    prefsEditor.putLong("referral_time", currentTime).commit();
                }
                // The collection title from the original link's query travels along for the
                // "collections" action.
                if (!TextUtils.isEmpty(action)) {
                    handleReferralAction(MainMenuTypeSeven.this, action, data, collectionsId);
                }
            } catch (Exception e) {

            }

        }
    }


    /**
     * This is the common method which will handle all the action related tasks by Referral Links
     *
     * @param context
     * @param action
     * @param data
     * @param collectionsId
     */
    private void handleReferralAction(Context context, String action, String data, String collectionsId) {

        // Maps a referral action to a screen: the web-view and external-web-view strings, then
        // feature_link, login, register, products and collections. The web-view check is a
        // separate if, followed by the chain for the rest, and every non-empty action, matched or
        // not, ends with the slide-in transition on the given context, which must be an Activity.
        if (!TextUtils.isEmpty(action)) {
            // The action names are compared case-insensitively.
            if (action.equalsIgnoreCase(this.getString(R.string.webview))) {
                try {
                    String name = "";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("feature_name", name);
                        // Container "4" renders the webview_url from elements_json, with an empty
                        // title.
                        jsonObject.put("container_id", "4");
                        jsonObject.put("app_details", appHelper.getAppDetails(MainMenuTypeSeven.this));
                        JSONObject elementjsonobject = new JSONObject();
                        elementjsonobject.put("webview_url", data);
                        jsonObject.put("elements_json", elementjsonobject);
                        Intent intent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
                        intent.putExtra("feature_details", jsonObject.toString());
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    new CrashReportTask(getApplicationContext(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }
            }

            // Opens the URL in a Chrome custom tab, tinted with the toolbar colour; empty data
            // opens nothing.
            if (action.equalsIgnoreCase(this.getString(R.string.external_webview))) {
                try {

                    if (!TextUtils.isEmpty(data)) {
                        PlobalFunctions functions = PlobalFunctions.getInstance(getApplicationContext());
                        // The URL goes through formatUrl before it is parsed.
                        Uri openUrl = Uri.parse(functions.formatUrl(data));
                        androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                        builder.setToolbarColor(functions.getToolbarColor());
                        builder.setShowTitle(true);
                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), 2131230825));
                        builder.enableUrlBarHiding();
                        androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(context, openUrl);
                    }

                } catch (Exception e) {
                    new CrashReportTask(getApplicationContext(), e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
                }

            } else if (action.equalsIgnoreCase("feature_link")) {

                // feature_link data is an app_feature_id. The feature opens without a drawer
                // highlight change, and an unknown id does nothing.
                JSONObject feature_details = appConfig.getFeatureByAppFeatureId(data);
                if (feature_details != null) {
                    openFeature(feature_details);
                }

            } else if (action.equalsIgnoreCase("login")) {
                // Request code 201 brings the result back to onActivityResult, which refreshes the
                // header name.
                if (!MyApplication.getInstance().checkOtpLogin(MainMenuTypeSeven.this)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("is_guest_login", false);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                            getString(R.string.tag_source_screen_more));
                    startActivityForResult(intent, 201);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }

            } else if (action.equalsIgnoreCase("register")) {

                // Request code 202 makes onActivityResult refresh the header and register the user
                // with Intercom.
                Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                startActivityForResult(intent, 202);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else if (action.equalsIgnoreCase("products")) {
                Intent intent = new Intent(this, ProductDetailsActivity.class);
                ProductModel model = new ProductModel();
                model.setProduct_id(data);
                intent.putExtra("TAG", model);
                intent.putExtra("ID", 0);
                startActivity(intent);
            } else if (action.equalsIgnoreCase("collections")) {
                Intent intent = new Intent(this, ProductActivity.class);
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setCategory_id(data);
                intent.putExtra(getString(R.string.categorymodel), categoryModel);
                if (!TextUtils.isEmpty(collectionsId)) {
                    intent.putExtra(getString(R.string.title), collectionsId);
                }
                intent.putExtra("ID", data);
                startActivity(intent);
            }

            ((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }

    }

    /**
     * this will handle deferred deep links
     *
     * @param deepLinkMap it contain the list of deeplink values.
     */
    private void handleDeepLinkMap(Map<String, String> deepLinkMap) {
        // Tries the keys in a fixed order: feature_link, then a non-empty webview, then
        // deep_link_value. An empty map does nothing, and a failure is swallowed.
        try {
            // A null map throws and is swallowed by the catch.
            if (deepLinkMap.size() > 0) {
                // A feature_link that is not in the menu does nothing.
                if (deepLinkMap.containsKey("feature_link")) {
                    String appFeatureId = deepLinkMap.get("feature_link");
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        if (menuFeatures != null && menuFeatures.length() > 0) {
                            for (int j = 0; j < menuFeatures.length(); j++) {
                                JSONObject feature = menuFeatures.getJSONObject(j);
                                String feature_app_id = feature.getString("app_feature_id");
                                if (appFeatureId.equals(feature_app_id)) {

                                    // The same feature already on screen only closes the drawer.
                                    if (!currentAppFeatureId.equals(feature.getString("app_feature_id"))) {
                                        int drawer_position = j;
                                        if (drawerAdapter != null)
                                            drawerAdapter.setSelectedPosition(drawer_position);

                                        // openFeature sets the same id again; it is set here
                                        // first, before the feature opens.
                                        currentAppFeatureId = appFeatureId;

                                        if (menuFeatures != null && menuFeatures.length() > j) {
                                            feature.put("menu_position", j);
                                            openFeature(feature);
                                        }

                                    } else {
                                        onLayoutRefresh(false);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (deepLinkMap.containsKey("webview") && !TextUtils.isEmpty(deepLinkMap.get("webview"))) {
                    // The blank feature_name leaves the container without a visible title.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("feature_name", " ");
                    jsonObject.put("container_id", "4");
                    jsonObject.put("is_deeplink", true);
                    JSONObject elementjsonobject = new JSONObject();
                    elementjsonobject.put("webview_url", deepLinkMap.get("webview"));
                    jsonObject.put("elements_json", elementjsonobject);
                    Intent intent = new Intent(this, MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);
                } else {
                    // A missing deep_link_value passes null, which handleDeepLinkValue ignores.
                    handleDeepLinkValue(deepLinkMap.get("deep_link_value"));
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * This method will handle the deeplink
     *
     * @param deepLinkValue the value of the deep link
     */
    private void handleDeepLinkValue(String deepLinkValue) {
        // Same product-then-collection order as handleIntentDeepLink, but the handle-or-id choice
        // is a plain substring test of the whole value against the shop-domain string resource,
        // not a host check.
        if (!TextUtils.isEmpty(deepLinkValue)) {
            String productId = appConfig.getIdFromUrl(deepLinkValue, "products");
            if (!TextUtils.isEmpty(productId)) {
                Intent intent = new Intent(this, ProductDetailsActivity.class);
                ProductModel productModel = new ProductModel();
                // For example, a value containing the shop-domain string followed by a products
                // segment and a handle sets the handle; any other host sets the product id.
                if (deepLinkValue.contains(getString(R.string.deep_link_shop_domain))) {
                    productModel.setProductHandle(productId);
                } else {
                    productModel.setProduct_id(productId);
                }
                intent.putExtra("TAG", productModel);
                intent.putExtra("ID", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }
            String collectionId = appConfig.getIdFromUrl(deepLinkValue, "collections");
            if (!TextUtils.isEmpty(collectionId)) {
                Intent intent = new Intent(this, ProductActivity.class);
                CategoryModel categoryModel = new CategoryModel();
                if (deepLinkValue.contains(getString(R.string.deep_link_shop_domain))) {
                    categoryModel.setHandle(collectionId);
                } else {
                    categoryModel.setCategory_id(collectionId);
                }
                intent.putExtra(getString(R.string.categorymodel), categoryModel);
                String title = appConfig.getQueryParam(deepLinkValue, "title");
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra(getString(R.string.title), title);
                }
                intent.putExtra("ID", categoryModel.getCategory_id());
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                return;
            }
            // Anything that is neither a product nor a collection goes through the path-segment
            // routing, with the raw value as the custom-tab fallback.
            Uri data = Uri.parse(deepLinkValue);
            if (data != null)
                handleDeepLink(data, deepLinkValue);
        }
    }

    /**
     * Asks Firebase Dynamic Links for a link in the intent and opens it once. Success with no
     * link, and failure, both do nothing.
     */
    private void resolveDynamicLink(Intent intent) {
        // Passing the activity scopes the listeners to it, so they are removed when the activity
        // stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {

                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        Uri deepLink = null;
                        // The callback receives null data when the intent carries no dynamic link.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if (deepLink != null) {

                            // AppConfig.lastScreen is written only when it is empty, so every
                            // later link is compared with the first one handled.
                            if (TextUtils.isEmpty(AppConfig.lastScreen)) {
                                AppConfig.lastScreen = deepLink.toString();
                                if (ProductActivity.isActive) {
                                    Activity activity = ProductActivity.getInstance();
                                    if (activity != null)
                                        activity.finish();
                                }
                                handleDeepLink(deepLink, "");
                            } else {
                                // The same link arriving again, compared case-insensitively, is
                                // ignored, so re-delivering an intent does not reopen the screen.
                                if (!AppConfig.lastScreen.equalsIgnoreCase(deepLink.toString())) {
                                    if (ProductActivity.isActive) {
                                        Activity activity = ProductActivity.getInstance();
                                        if (activity != null)
                                            activity.finish();
                                    }
                                    // A different link also closes an open product-details screen,
                                    // whereas the first link closes only the collection screen.
                                    if (ProductDetailsActivity.isActive) {
                                        Activity activity = ProductDetailsActivity.getInstance();
                                        if (activity != null)
                                            activity.finish();
                                    }

                                    handleDeepLink(deepLink, "");
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    // Failures are ignored, and the rest of the intent handling has already run.
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    /**
     * This method will handle the deeplink url
     *
     * @param data     the url of the deep link
     * @param deeplink the raw deep link, opened in a custom tab when the url has no path
     */
    private void handleDeepLink(Uri data, String deeplink) {

        // Routes a URL by its path segments: products and collections to their screens, then live,
        // policies, account, wishlist, search, orders and cart, and finally either the server
        // referral lookup for an unrecognised path or a custom tab when there is no path at all.
        if (data != null) {
            try {

                // The URL is routed by its path only while this flag stays true.
                boolean handleAsLink = true;
                if (!TextUtils.isEmpty(data.toString())) {
                    if (AppConfig.RestartState.restartPending) {
                        if (AppConfig.clientInfo.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.clientInfo.getSelectedLanguage().getCountry_code())) {
                            // language root urls open the profile feature
                            if (AppConfig.RestartState.restartPending && !TextUtils.isEmpty("")) {
                                Utility shopUtility = Utility.getInstance(this);
                                JSONObject matchedLanguage = null;
                                try {
                                    JSONObject supportedLanguagesObject = new JSONObject("");
                                    if (!supportedLanguagesObject.isNull("languages")) {
                                        JSONArray languages = supportedLanguagesObject.getJSONArray("languages");
                                        if (languages.length() > 0) {
                                            for (int i = 0; i < languages.length(); i++) {
                                                JSONObject language = languages.getJSONObject(i);
                                                if (language.has("value")) {
                                                    String countryCode = "https://" + shopUtility.getShop_url() + "/" + language.getString("value") + "/";
                                                    String countryCode2 = "https://" + shopUtility.getShop_url() + "/" + language.getString("value");
                                                    if (countryCode.equals(data.toString()) || countryCode2.equals(data.toString())) {
                                                        matchedLanguage = language;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                if (matchedLanguage != null) {
                                    try {
                                        JSONObject feature = appConfig.getFeatureById(getString(R.string.config_shop_profile));
                                        String target_page_id = feature.getString("app_feature_id");
                                        if (!TextUtils.isEmpty(target_page_id) && matchedLanguage != null && menuFeatures != null && menuFeatures.length() > 0) {
                                            for (int j = 0; j < menuFeatures.length(); j++) {
                                                JSONObject feature_details = menuFeatures.getJSONObject(j);
                                                String feature_id = feature_details.getString("app_feature_id");
                                                if (target_page_id.equals(feature_id)) {

                                                    if (!currentAppFeatureId.equals(feature_details.getString("app_feature_id"))) {
                                                        int drawer_position = j;
                                                        if (drawerAdapter != null)
                                                            drawerAdapter.setSelectedPosition(drawer_position);

                                                        currentAppFeatureId = target_page_id;

                                                        if (menuFeatures != null && menuFeatures.length() > j) {
                                                            feature_details.put("menu_position", j);
                                                            openFeature(feature_details);
                                                        }

                                                    } else {
                                                        onLayoutRefresh(false);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    handleAsLink = false;
                                }
                            }
                        }
                    }
                }

                // From here on the link is routed by its path.
                if (handleAsLink) {

                    SharedPreferences sharedPref = getSharedPreferences(
                            getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor;

                    Logger.debug("Deeplinking", "Deeplinking url = " + data.toString());


                    // A URL with only a host has no segments, and that case uses the custom-tab
                    // fallback at the end.
                    List<String> segments = data.getPathSegments();
                    String shareablelinkvalue = data.getLastPathSegment();
                    String currentPath = data.getPath();
                    String queryASaString = data.getQuery();
                    // The query parameters are collected for the referral lookup; the same object
                    // also stands as a non-null check in the account and cart branches.
                    JSONObject queryObjects = uriToJson(data);
                    String collectionsTitle = data.getQueryParameter("title");


                    if (segments != null) {

                        if (segments != null && segments.size() > 0) {
                            String targetBaseType = "";
                            String targetValue = "";

                            // Each segment that contains a known keyword becomes the base type and
                            // any other segment becomes the value, later ones overwriting earlier
                            // ones; a leading "home" segment is skipped. For example,
                            // /collections/summer/products/red-shirt ends with base "products" and
                            // value "red-shirt".
                            for (int i = 0; i < segments.size(); i++) {
                                // Only position 0 is skipped for "home"; a "home" segment
                                // elsewhere becomes the value.
                                if (!(i == 0 && segments.get(i).contains("home"))) {
                                    // These are substring tests, so a segment such as
                                    // "my-cart-items" counts as "cart" and "livestock" as "live".
                                    if (segments.get(i).contains("products") ||
                                            segments.get(i).contains("collections") ||
                                            segments.get(i).contains("pages") ||
                                            segments.get(i).contains("policies") ||
                                            segments.get(i).contains("account") ||
                                            segments.get(i).contains("cart") ||
                                            segments.get(i).contains("blogs") ||
                                            segments.get(i).contains("search") ||
                                            segments.get(i).contains("live") ||
                                            segments.get(i).contains("orders") ||
                                            segments.get(i).contains("wishlist")) {
                                        // The matched segment is stored whole, which is why later
                                        // tests also use contains().
                                        targetBaseType = segments.get(i);
                                    } else {
                                        targetValue = segments.get(i);
                                    }
                                }
                            }

                            // Both parts present, as in /products/abc, go here; a keyword with no
                            // value, as in /cart, takes the branch further down, and a value with
                            // no keyword goes to the referral lookup.
                            if (!TextUtils.isEmpty(targetBaseType) && !TextUtils.isEmpty(targetValue)) {
                                editor = sharedPref.edit();
                                // As elsewhere, the shop's own host means a handle and any other
                                // host means an id.
                                if (targetBaseType.contains("products")) {
                                    Intent intent = new Intent(MainMenuTypeSeven.this, ProductDetailsActivity.class);
                                    ProductModel productModel = new ProductModel();
                                    if (appConfig.isShopDomain(MainMenuTypeSeven.this, data.getHost())) {
                                        productModel.setProductHandle(targetValue);
                                    } else {
                                        productModel.setProduct_id(targetValue);
                                    }
                                    intent.putExtra("TAG", productModel);
                                    intent.putExtra("ID", 0);
                                    startActivity(intent);

                                    // A link that opened a product clears the stored referrer URL,
                                    // so the fallback in handleIntentDeepLink cannot open it
                                    // again.
                                    editor.putString(getString(R.string.deeplink_referrer_url), "");
                                    editor.commit();

                                } else if (targetBaseType.contains("collections")) {
                                    // A collection uses the link's "title" query parameter as the
                                    // screen heading when it has one.
                                    Intent intent = new Intent(MainMenuTypeSeven.this, ProductActivity.class);
                                    CategoryModel categoryModel = new CategoryModel();
                                    if (appConfig.isShopDomain(MainMenuTypeSeven.this, data.getHost())) {
                                        categoryModel.setHandle(targetValue);
                                    } else {
                                        categoryModel.setCategory_id(targetValue);
                                    }
                                    intent.putExtra(getString(R.string.categorymodel), categoryModel);
                                    if (!TextUtils.isEmpty(collectionsTitle)) {
                                        intent.putExtra(getString(R.string.title), collectionsTitle);
                                    }
                                    intent.putExtra("ID", targetValue);
                                    startActivity(intent);

                                    editor.putString(getString(R.string.deeplink_referrer_url), "");
                                    editor.commit();

                                } else if (!targetBaseType.contains("pages")
                                        && !targetBaseType.contains("blogs") && !targetBaseType.contains("orders")
                                        && !targetBaseType.contains("cart") && !targetBaseType.contains("search")) {
                                    // This branch covers live, policies, account and wishlist;
                                    // other base types with a value, such as "products-old", end
                                    // up doing nothing.
                                    if (!TextUtils.isEmpty(targetBaseType) && targetBaseType.contains("live")) {
                                        Intent i = new Intent(getApplicationContext(), LiveStreamingListActivity.class);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else if (targetBaseType.contains("policies")) {
                                        // Policy pages open in the in-app web view on the shop's
                                        // domain and in a custom tab on any other host.
                                        openDeepLinkPage(data);
                                    } else if (targetBaseType.contains("account")) {
                                        if (!TextUtils.isEmpty(targetValue)) {
                                            // account/login sends signed-in users to the profile
                                            // feature and others to login; account/register does
                                            // the same with the register screen. Any other account
                                            // value does nothing.
                                            if (targetValue.equalsIgnoreCase("login")) {
                                                // Signed in means both the Utility flag and a
                                                // customer object from SDKUtility.
                                                if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                    JSONObject feature = appConfig.getFeatureById(getString(R.string.config_shop_profile));
                                                    String target_page_id = feature.getString("app_feature_id");
                                                    if (!TextUtils.isEmpty(target_page_id) && queryObjects != null && menuFeatures != null && menuFeatures.length() > 0) {
                                                        for (int j = 0; j < menuFeatures.length(); j++) {
                                                            JSONObject feature_details = menuFeatures.getJSONObject(j);
                                                            String feature_id = feature_details.getString("app_feature_id");
                                                            if (target_page_id.equals(feature_id)) {

                                                                if (!currentAppFeatureId.equals(feature_details.getString("app_feature_id"))) {
                                                                    int drawer_position = j;
                                                                    if (drawerAdapter != null)
                                                                        drawerAdapter.setSelectedPosition(drawer_position);

                                                                    currentAppFeatureId = target_page_id;

                                                                    if (menuFeatures != null && menuFeatures.length() > j) {
                                                                        feature_details.put("menu_position", j);
                                                                        openFeature(feature_details);
                                                                    }

                                                                } else {
                                                                    onLayoutRefresh(false);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // This login screen starts without a request code,
                                                    // so the header is refreshed later by the
                                                    // user-update broadcast, not by onActivityResult.
                                                    if (!MyApplication.getInstance().checkOtpLogin(MainMenuTypeSeven.this)) {
                                                        Intent intent = new Intent(this, LoginActivity.class);
                                                        intent.putExtra("app_id", ClientCredentials.appId);
                                                        intent.putExtra("api_key", ClientCredentials.apiKey);
                                                        intent.putExtra("is_guest_login", false);
                                                        startActivity(intent);
                                                    }
                                                }


                                            } else if (targetValue.equalsIgnoreCase("register")) {
                                                // Same profile lookup as the login case above.
                                                if (Utility.getInstance(MainMenuTypeSeven.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                                    JSONObject feature = appConfig.getFeatureById(getString(R.string.config_shop_profile));
                                                    String target_page_id = feature.getString("app_feature_id");
                                                    if (!TextUtils.isEmpty(target_page_id) && queryObjects != null && menuFeatures != null && menuFeatures.length() > 0) {
                                                        for (int j = 0; j < menuFeatures.length(); j++) {
                                                            JSONObject feature_details = menuFeatures.getJSONObject(j);
                                                            String feature_id = feature_details.getString("app_feature_id");
                                                            if (target_page_id.equals(feature_id)) {

                                                                if (!currentAppFeatureId.equals(feature_details.getString("app_feature_id"))) {
                                                                    int drawer_position = j;
                                                                    if (drawerAdapter != null)
                                                                        drawerAdapter.setSelectedPosition(drawer_position);

                                                                    currentAppFeatureId = target_page_id;

                                                                    if (menuFeatures != null && menuFeatures.length() > j) {
                                                                        feature_details.put("menu_position", j);
                                                                        openFeature(feature_details);
                                                                    }

                                                                } else {
                                                                    onLayoutRefresh(false);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Guests get the combined login and register screen,
                                                    // without waiting for a result.
                                                    Intent intent = new Intent(this, LoginRegisterActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    } else if (!TextUtils.isEmpty(targetBaseType) && targetBaseType.contains("wishlist")) {
                                        // Chooses between the menu entry and a separate container
                                        // inside openWishlist.
                                        openWishlist();
                                    }
                                } else {
                                    // Pages, blogs, orders, cart and search links that carry a
                                    // value are told apart by the full path instead of the base
                                    // type, and anything unmatched opens as a page.
                                    if (!TextUtils.isEmpty(currentPath) && currentPath.contains("search")) {
                                        if (queryASaString != null) {
                                            // Every "q=" in the query is removed; for example
                                            // "q=red+shoes" becomes "red+shoes", and "q=a&sort=x"
                                            // becomes "a&sort=x".
                                            queryASaString = queryASaString.replaceAll("q=", "");
                                            shareablelinkvalue = queryASaString;
                                        }
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("feature_name", getString(R.string.tag_analytics_search));
                                        jsonObject.put("container_id", "CONTAINER_SEARCH");
                                        // The second feature_name replaces the analytics label put
                                        // two lines above, so the container receives the search
                                        // string resource.
                                        jsonObject.put("feature_name", getString(R.string.search));
                                        jsonObject.put("search_key", shareablelinkvalue);
                                        jsonObject.put("is_deeplink", true);

                                        Intent intent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
                                        intent.putExtra("feature_details", jsonObject.toString());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else if (!TextUtils.isEmpty(currentPath) && currentPath.contains("orders")) {
                                        // Signed-in users go to order tracking; guests get
                                        // StoreHelper's login preparation and then the login
                                        // screen.
                                        if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                            Intent orderIntent = new Intent(this, TrackOrderActivity.class);
                                            startActivity(orderIntent);
                                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                        } else {
                                            if (!MyApplication.getInstance().checkOtpLogin(this)) {
                                                StoreHelper.instance.prepareLogin(this);
                                                Intent intent = new Intent(this, LoginActivity.class);
                                                intent.putExtra("app_id", ClientCredentials.appId);
                                                intent.putExtra("api_key", ClientCredentials.apiKey);
                                                intent.putExtra("is_guest_login", false);
                                                startActivity(intent);
                                            }
                                        }
                                    } else if (!TextUtils.isEmpty(currentPath) && currentPath.contains("live")) {
                                        // Any path containing "live" opens the stream list; the
                                        // stream id is not taken from the link.
                                        Intent i = new Intent(getApplicationContext(), LiveStreamingListActivity.class);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else if (!TextUtils.isEmpty(currentPath) && currentPath.contains("wishlist")) {
                                        openWishlist();
                                    } else {
                                        // Pages, blogs and paths with cart but no other match open
                                        // through openDeepLinkPage.
                                        openDeepLinkPage(data);
                                    }
                                }
                            } else if (!TextUtils.isEmpty(targetBaseType)) {

                                // A keyword with no value, as in /wishlist, /cart, /account or
                                // /search?q=shoes, lands in this chain.
                                if (!TextUtils.isEmpty(targetBaseType) && targetBaseType.contains("wishlist")) {
                                    openWishlist();
                                } else if (targetBaseType.contains("cart")) {
                                    // /cart opens the menu's cart feature, or only closes the
                                    // drawer when the cart is already on screen; a cart missing
                                    // from the menu does nothing.
                                    JSONObject feature = appConfig.getFeatureById(getString(R.string.config_shop_cart));
                                    String target_page_id = feature.getString("app_feature_id");
                                    if (!TextUtils.isEmpty(target_page_id) && queryObjects != null && menuFeatures != null && menuFeatures.length() > 0) {
                                        for (int j = 0; j < menuFeatures.length(); j++) {
                                            JSONObject feature_details = menuFeatures.getJSONObject(j);
                                            String feature_id = feature_details.getString("app_feature_id");
                                            if (target_page_id.equals(feature_id)) {

                                                if (!currentAppFeatureId.equals(feature_details.getString("app_feature_id"))) {
                                                    int drawer_position = j;
                                                    if (drawerAdapter != null)
                                                        drawerAdapter.setSelectedPosition(drawer_position);

                                                    currentAppFeatureId = target_page_id;

                                                    if (menuFeatures != null && menuFeatures.length() > j) {
                                                        feature_details.put("menu_position", j);
                                                        openFeature(feature_details);
                                                    }

                                                } else {
                                                    onLayoutRefresh(false);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                } else if (targetBaseType.contains("account")) {
                                    // /account with no value opens the profile feature, for
                                    // signed-in users and guests alike.
                                    JSONObject feature = appConfig.getFeatureById(getString(R.string.config_shop_profile));
                                    String target_page_id = feature.getString("app_feature_id");
                                    if (!TextUtils.isEmpty(target_page_id) && queryObjects != null && menuFeatures != null && menuFeatures.length() > 0) {
                                        for (int j = 0; j < menuFeatures.length(); j++) {
                                            JSONObject feature_details = menuFeatures.getJSONObject(j);
                                            String feature_id = feature_details.getString("app_feature_id");
                                            if (target_page_id.equals(feature_id)) {

                                                if (!currentAppFeatureId.equals(feature_details.getString("app_feature_id"))) {
                                                    int drawer_position = j;
                                                    if (drawerAdapter != null)
                                                        drawerAdapter.setSelectedPosition(drawer_position);

                                                    currentAppFeatureId = target_page_id;

                                                    if (menuFeatures != null && menuFeatures.length() > j) {
                                                        feature_details.put("menu_position", j);
                                                        openFeature(feature_details);
                                                    }

                                                } else {
                                                    onLayoutRefresh(false);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(targetBaseType) && targetBaseType.equalsIgnoreCase("search") || targetBaseType.equalsIgnoreCase("search-results")) {
                                    // For /search?q=shoes the query becomes "shoes". Without a
                                    // query, a last segment other than "search" itself is used, so
                                    // /search-results gives "search-results" and /search gives a
                                    // null key.
                                    if (queryASaString != null) {
                                        queryASaString = queryASaString.replaceAll("q=", "");
                                    } else {
                                        // With no query string the last path segment stands in as
                                        // the search key.
                                        if (!shareablelinkvalue.equalsIgnoreCase("search")) {
                                            queryASaString = shareablelinkvalue;
                                        }
                                    }

                                    // Same container JSON as the path-based search above.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("feature_name", getString(R.string.tag_analytics_search));
                                    jsonObject.put("container_id", "CONTAINER_SEARCH");
                                    jsonObject.put("feature_name", getString(R.string.search));
                                    jsonObject.put("search_key", queryASaString);
                                    jsonObject.put("is_deeplink", true);

                                    Intent intent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
                                    intent.putExtra("feature_details", jsonObject.toString());
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                }
                            } else {
                                // A path whose segments match no keyword, such as /abc123?ref=x,
                                // becomes a server lookup with path "/abc123" and query
                                // {"ref":"x"}.
                                handleReferralFetch(currentPath, queryObjects, collectionsTitle);
                            }

                        } else {

                            // Handles a URL with a host but no path. Callers that pass an empty
                            // raw link, such as dynamic links and the stored-URL path, get nothing
                            // opened here.
                            if (!TextUtils.isEmpty(deeplink)) {
                                Uri openUrl = Uri.parse(deeplink);
                                androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                builder.setToolbarColor(appConfig.getThemeColor());
                                builder.setShowTitle(true);
                                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), 2131230825));
                                builder.enableUrlBarHiding();
                                androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                                customTabsIntent.launchUrl(MainMenuTypeSeven.this, openUrl);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens a deep linked page: shop pages in the app's web view container, other hosts in a custom tab
     *
     * @param data the url of the deep link
     */
    private void openDeepLinkPage(Uri data) throws Exception {
        // The choice rests on isShopDomain with the URL's host, so a link with a null host goes to
        // the custom-tab branch.
        if (appConfig.isShopDomain(MainMenuTypeSeven.this, data.getHost())) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feature_name", " ");
            jsonObject.put("container_id", "4");
            jsonObject.put("app_details", appHelper.getAppDetails(MainMenuTypeSeven.this));
            jsonObject.put("is_deeplink", true);
            JSONObject elementjsonobject = new JSONObject();
            elementjsonobject.put("webview_url", data.toString());
            jsonObject.put("elements_json", elementjsonobject);
            Intent intent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
            intent.putExtra("feature_details", jsonObject.toString());
            startActivity(intent);
        } else {
            // The custom tab is tinted with the app theme colour, shows the page title, and hides
            // its URL bar while scrolling.
            androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
            builder.setToolbarColor(appConfig.getThemeColor());
            builder.setShowTitle(true);
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), 2131230825));
            builder.enableUrlBarHiding();
            androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(MainMenuTypeSeven.this, data);
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * This will send the Bundle to the current fragment
     */
    @Override
    public void onFragmentBundle(Bundle bundle) {
        // Only the four listed fragment types take new arguments; any other type, or no current
        // fragment, ignores the bundle.
        Fragment fragment = currentFragment;
        if (fragment != null) {
            // The instanceof order matters only if one class extends another; the first match
            // wins.
            if (fragment instanceof ProductListFragment) {
                ((ProductListFragment) fragment).updateArguments(bundle);
            } else if (fragment instanceof HomeFragment2) {
                ((HomeFragment2) fragment).updateArguments(bundle);
            } else if (fragment instanceof WishlistFragment) {
                ((WishlistFragment) fragment).updateArguments(bundle);
            } else if (fragment instanceof ProfileFragment2) {
                ((ProfileFragment2) fragment).updateArguments(bundle);
            }
        }
    }

    /**
     * Returns the position of the feature in the menu.
     *
     * @param featureId the feature id to look up in the menu.
     * @return the position of the feature, or -1 when it is not in the menu.
     */
    public int findFeaturePosition(String featureId) {
        // Starts at -1 and keeps it when nothing matches or the lookup throws; a thrown exception
        // is also reported.
        int position = -1;
        try {
            // Reads appConfig's menu list directly instead of the menuFeatures field, so it also
            // works before setupDrawer has run.
            JSONArray featuresJsonArray = appConfig.getMenuFeatures();

            for (int i = 0; i < featuresJsonArray.length(); i++) {
                JSONObject json = featuresJsonArray.getJSONObject(i);
                // Entries without a feature_id are skipped.
                if (json.has("feature_id")) {
                    // The comparison ignores case and the first match wins; for example, a menu of
                    // ids [a, b, fav] searched for "FAV" returns 2.
                    if (featureId.equalsIgnoreCase(json.getString("feature_id"))) {
                        position = i;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            new CrashReportTask(this, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }
        // Callers compare the result with -1 to detect a feature that is not in the menu.
        return position;
    }

    /**
     * Opens the favourites feature from the menu, or in a separate container when it is not in the menu
     */
    public void openWishlist() {
        // Opens the wishlist from the drawer menu when it is a visible menu entry, otherwise as a
        // separate container screen. For example, with no favourites feature configured,
        // findFeaturePosition returns -1 and the container opens.
        try {
            String fav_name = "";
            String fav_id = "";
            JSONObject feature_details = appConfig.getFeatureById(getString(R.string.config_shop_fav));
            boolean openInContainer = false;
            if (feature_details != null) {
                fav_id = feature_details.getString("app_feature_id");

                if (feature_details.has("feature_name"))
                    fav_name = feature_details.getString("feature_name");
                // A feature marked hidden in appConfig always opens in the container, even when it
                // has a menu row.
                openInContainer = appConfig.isFeatureHidden(fav_id);
            }
            // When no name is configured, the container title falls back to the favourite label
            // resource.
            if (TextUtils.isEmpty(fav_name)) {
                fav_name = getString(R.string.label_favorite);
            }


            // When the feature is configured but has an empty app_feature_id, nothing opens on
            // this path.
            if (!openInContainer) {
                int favPosition = findFeaturePosition(getResources().getString(R.string.config_shop_fav));
                // findFeaturePosition matches on feature_id, while the loop below matches on
                // app_feature_id, so both ids must belong to the same menu entry.
                if (favPosition != -1) {
                    if (!TextUtils.isEmpty(fav_id) && feature_details != null) {
                        if (menuFeatures != null && menuFeatures.length() > 0) {
                            for (int j = 0; j < menuFeatures.length(); j++) {
                                JSONObject feature = menuFeatures.getJSONObject(j);
                                String feature_id = feature.getString("app_feature_id");
                                if (fav_id.equals(feature_id)) {

                                    if (!currentAppFeatureId.equals(feature.getString("app_feature_id"))) {
                                        int drawer_position = j;
                                        if (drawerAdapter != null)
                                            drawerAdapter.setSelectedPosition(drawer_position);


                                        currentAppFeatureId = fav_id;

                                        if (menuFeatures != null && menuFeatures.length() > j) {
                                            feature.put("menu_position", j);
                                            openFeature(feature);
                                        }

                                    } else {
                                        onLayoutRefresh(false);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // A wishlist that is not in the menu goes to the container instead.
                    openInContainer = true;

                }
            }

            // The container route starts a new activity on top of this screen instead of pushing
            // onto the fragment stack.
            if (openInContainer) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("feature_name", fav_name);
                // Container "6" with favourite set to true is how MainActivityContainer is asked
                // for the wishlist.
                jsonObject.put("container_id", "6");
                jsonObject.put("favourite", true);
                Intent intent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
                intent.putExtra("feature_details", jsonObject.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }


        } catch (Exception e) {

        }
    }

    /**
     * Returns whatever onCreate last stored, which can be null before any instance is created.
     */
    public static MainMenuTypeSeven getInstance() {
        return instance;
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void onActionWithExtras(String action, Bundle extras) {

    }

    /**
     * Nothing to set up here; the toolbar is handled by setToolbarTitle and the drawer toggle.
     */
    @Override
    public void setupToolbar() {

    }

    /**
     * Does nothing on this screen.
     */
    @Override
    public void openSearch() {
    }

    /**
     * A variant chosen in the variant chooser went into the cart: the badge counts it and the
     * feature shown takes the result as its own add reply.
     */
    @Override
    public void onCartUpdate(Bundle bundle) {
        // The badge is recounted for every fragment type; the result itself goes only to the three
        // types below.
        updateCartBadge();
        // With any other current fragment, only the badge changes.
        if (currentFragment instanceof WishlistFragment) {
            ((WishlistFragment) currentFragment).handleAddToCartResult(bundle);
        } else if (currentFragment instanceof SearchProductFragment) {
            ((SearchProductFragment) currentFragment).handleCartResponse(bundle);
        } else if (currentFragment instanceof HomeFragment2) {
            ((HomeFragment2) currentFragment).handleActionResult(bundle);
        }
    }

    /**
     * The toolbar's cart icon opens the cart in the right-hand drawer.
     */
    @Override
    public void onClick(View view) {
        // setupViews registers this listener only on the cart layout; clicks from any other view
        // are ignored.
        if (view.getId() == R.id.main_menu_7_cart_relativeLayout) {
            drawerLayout.openDrawer(rightDrawerLayout);
        }
    }
}
