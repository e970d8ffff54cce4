/*
 * Keeps the store connection and feature configuration in Android shared preferences and answers
 * questions about them through a lazily created singleton. getInstance has to run first, because
 * it fixes the application context and the package-named preferences file that the preference
 * methods read through static fields. storeEcomm is the main write path. It copies the store
 * credentials, walks the settings object section by section into one editor, mirrors a few values
 * into static AppConfig fields, starts background fetches, commits, and then initializes the buy
 * client. A second file, named by USER_BASIC_DETAILS, holds the signed-in customer;
 * storeUserDetails and the key-value helpers write it and logoutLocally wipes it. The remaining
 * methods build request URLs, look up products and variants, and hash strings.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.catalog.MultiCurrencyPresenter;
import ecommerce.plobalapps.shopify.notification.api.NotificationApi;
import ecommerce.privaza.shopify.search.SwatchKingConfigLoader;
import ecommerce.privaza.shopify.search.VariantImageConfigLoader;
import ecommerce.privaza.shopify.wishlist.WishListRepository;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import ecommerce.privaza.shopify.image.ProductMapper;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Holds no per-instance data. Every method works on the static context and preferences fields, so
 * the one instance only gates access until getInstance has set those fields.
 */
public class Utility {
    /**
     * Log tag for the two debug lines written in storeRenewDays.
     */
    private static final String TAG = Utility.class.getSimpleName();

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private Utility() {

    }

    /**
     * Stays null until the first getInstance call, which also sets myContext and
     * sharedPreferences. Any instance method reached another way would find those static fields
     * unset.
     */
    private static Utility utility;
    /**
     * Names a preferences file separate from the package-named one. logoutLocally clears the whole
     * file, so keys written here through storeKeyValuePair or storeUserDetailsByKeyValuePair are
     * erased on logout as well.
     */
    public static final String USER_BASIC_DETAILS = "user_new_basic_details";
    public static final String ID = "ID";
    public static final String FIRSTNAME = "FIRSTNAME";
    public static final String LASTNAME = "LASTNAME";
    public static final String EMAIL = "EMAIL";
    /**
     * Key for the Gson JSON of the customer's access token. storeUserDetails serializes it
     * separately from the full customer object.
     */
    public static final String CUSTOMERTOKEN = "CUSTOMERNEWTOKEN";
    /**
     * Key for the Gson JSON of the whole CustomerModel. initializeCustomerObject parses it back to
     * restore the SDK customer when none is set.
     */
    public static final String CUSTOMEROBJECT = "CUSTOMERNEWOBJECT";
    /**
     * Key for half the access-token lifetime in whole days, kept as a decimal string that
     * storeRenewDays writes into the customer file.
     */
    public static final String RENEW_DAYS = "renew_days";

    /**
     * Application context captured on the first getInstance call. Taking getApplicationContext
     * means an Activity passed in is not held by this static field.
     */
    private static Context myContext;
    /**
     * The main preferences file, named after the app package and opened with mode 0 (private).
     * Credentials, shop URLs and every parsed setting from storeEcomm live here, apart from the
     * customer file.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Creates the instance and opens the preferences file only on the first call. Later calls
     * return the existing instance and ignore their context argument, so the first caller's
     * application context is the one used for the process lifetime.
     */
    public static Utility getInstance(Context context) {
        if (utility == null) {
            myContext = context.getApplicationContext();
            utility = new Utility();
            sharedPreferences = myContext.getSharedPreferences(myContext.getPackageName(), 0);

        }
        return utility;
    }

    /**
     * True only when the API key, the token and the shop URL are all non-empty. Each getter
     * returns "" for a missing key, so a fresh install reports false.
     */
    public boolean isEcomDataAvial() {
        return !TextUtils.isEmpty(getApp_api_key()) && !TextUtils.isEmpty(getApp_token()) && !TextUtils.isEmpty(getShop_url());
    }

    /**
     * Writes empty strings rather than removing the three keys, which is enough to make
     * isEcomDataAvial return false. commit writes synchronously before the method returns.
     */
    public void clearEcomData() {
        Editor prefsPrivateEditor = sharedPreferences.edit();
        prefsPrivateEditor.putString("app_api_key", "");
        prefsPrivateEditor.putString("app_token", "");
        prefsPrivateEditor.putString("shop_url", "");
        prefsPrivateEditor.commit();
    }

    public boolean isBannerPresent() {
        // Banner presence comes from AppSession, not from the settings stored by this class.
        AppSession appSession = AppSession.getInstance(myContext);
        ArrayList<BannerModel> horizontalBanners = new ArrayList<>();
        ArrayList<BannerModel> verticalBanners = new ArrayList<>();
        horizontalBanners = appSession.getHorizontalBanners();
        verticalBanners = appSession.getVerticalBanners();
        // True when either list holds at least one banner. The lists created just above are
        // replaced by AppSession's lists, so AppSession must return non-null lists for size() to
        // work.
        return (horizontalBanners.size() > 0 || verticalBanners.size() > 0);
    }

    /**
     * Writes the profile fields and the serialized customer into the customer file and commits
     * synchronously. customerModel must be non-null, because its accessToken field is read for the
     * token entry. IsUserLoggedIn later treats a non-empty ID entry as a signed-in user.
     */
    public void storeUserDetails(String id, Date tokenExpiryDate, String email, String firstName, String lastName, String password, CustomerModel customerModel) {
        SharedPreferences pref = myContext.getSharedPreferences(USER_BASIC_DETAILS, 0);
        Editor editor = pref.edit();
        editor.putString(ID, String.valueOf(id));
        editor.putString(EMAIL, email);
        editor.putString(FIRSTNAME, firstName);
        if (!TextUtils.isEmpty(password)) {
            Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        }
        editor.putString(LASTNAME, lastName);
        // The model and its token are serialized one after the other, so CUSTOMERTOKEN can be read
        // without parsing the whole customer JSON.
        Gson gson = new Gson();
        String customerJson = gson.toJson(customerModel);
        String accessJson = gson.toJson(customerModel.accessToken);
        editor.putString(CUSTOMEROBJECT, customerJson);
        editor.putString(CUSTOMERTOKEN,accessJson);
        editor.commit();
    }

    /**
     * Clears every key in the customer file, then resets the in-memory image paging. commit
     * finishes before the method returns, so IsUserLoggedIn reports false right after this call.
     */
    public void logoutLocally() {
        SharedPreferences preferences = myContext.getSharedPreferences(USER_BASIC_DETAILS, 0);
        Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        clearLocalImageData();
    }

    /**
     * Resets static AppConfig image state. The cached customer images are emptied and paging
     * restarts at page 1 with offset 0, so the next load starts from the beginning.
     */
    public void clearLocalImageData() {
        AppConfig.customerImages.clear();
        AppConfig.startPage = 1;
        AppConfig.offset = 0;
    }

    /**
     * Prefers the value already held in AppConfig.clientInfo. Only when that is empty does it read
     * the client_basic_details file, under a key taken from string resources. Returns "" when
     * neither source has a value.
     */
    public String getCustomerAccountSettings() {
        String accountSettings = "";
        if (TextUtils.isEmpty(AppConfig.clientInfo.getCustomer_account())) {
            SharedPreferences pref = myContext.getSharedPreferences("client_basic_details", 0);
            if (pref.contains(myContext.getString(AppResources.StringKeys.customerAccountKey))) {
                accountSettings = pref.getString(myContext.getString(AppResources.StringKeys.customerAccountKey), "");
            }
        } else {
            accountSettings = AppConfig.clientInfo.getCustomer_account();
        }

        return accountSettings;
    }

    /**
     * Writes one string into the customer file synchronously. Any exception is sent to
     * CrashReportTask instead of reaching the caller, so a failed write is silent to it. Same
     * effect as storeUserDetailsByKeyValuePair.
     */
    public void storeKeyValuePair(String key, String value) {
        try {
            SharedPreferences pref = myContext.getSharedPreferences(USER_BASIC_DETAILS, 0);
            Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            new CrashReportTask(myContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Returns "" for a missing key; the contains check and getString's default both give that. A
     * key stored with a non-string type would make getString throw, and nothing here catches that.
     */
    public String getKeyValuePair(String key) {
        String value = "";
        SharedPreferences pref = myContext.getSharedPreferences(USER_BASIC_DETAILS, 0);
        if (pref.contains(key)) {
            value = pref.getString(key, "");
        }
        return value;
    }

    /**
     * app_api_key, app_token, shop_name and shop_url are read with getString. A missing one throws
     * JSONException before any commit; the outer catch reports it and initializeBuyClient is
     * skipped. isFromCustomization matters only in the wishlist section, where true skips
     * restoring the customer and loading the wishlist.
     */
    public void storeEcomm(JSONObject jsonObject, boolean isFromCustomization) {
        try {
            // Every write in this method goes through this single editor. Nothing reaches disk
            // until a commit or apply on it, and each such call writes all edits queued so far,
            // not only the one on its own line.
            SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();

            prefsPrivateEditor.putString("app_api_key", jsonObject.getString("app_api_key"));
            prefsPrivateEditor.putString("app_token", jsonObject.getString("app_token"));
            // Both SDK values default to "" and are written on every call, so values from an older
            // payload are cleared when a newer one lacks them. Several native feature flags below
            // are forced to false unless both are non-empty.
            String ProxyApiKey = "", ProxyToken = "";
            if (jsonObject.has("sdk_app_id")) {
                ProxyApiKey = jsonObject.getString("sdk_app_id");
            }
            if (jsonObject.has("sdk_api_key")) {
                ProxyToken = jsonObject.getString("sdk_api_key");
            }
            prefsPrivateEditor.putString("sdk_app_id", ProxyApiKey);
            prefsPrivateEditor.putString("sdk_api_key", ProxyToken);
            prefsPrivateEditor.putString("shop_name", jsonObject.getString("shop_name"));
            prefsPrivateEditor.putString("shop_url", jsonObject.getString("shop_url"));
            // proxy_url is only put when present. When absent, the previously stored proxy URL
            // stays, and the proxy cases in getURL keep building on it.
            if (jsonObject.has("proxy_url")) {
                prefsPrivateEditor.putString("proxy_url", jsonObject.getString("proxy_url"));
            }

            // Reset banner and promo limits; home settings may set them below
            prefsPrivateEditor.putInt(myContext.getString(AppResources.StringKeys.bannerLimitKey), -1);
            prefsPrivateEditor.putInt(myContext.getString(AppResources.StringKeys.promoLimitKey), -1);

            // Starts the notification pull before any settings are parsed. It works on its own and
            // does not touch this editor.
            pullNotificationsRequest();

            // All parsing down to the commit below reads from settings. When settings is absent
            // the whole block is skipped and control goes straight to initializeBuyClient.
            if (jsonObject.has("settings")) {
                JSONObject settings = jsonObject.getJSONObject("settings");

                // An exception anywhere in this try ends parsing of all later sections. Typical
                // causes are a required field read with getBoolean or getString, or a value of the
                // wrong JSON type. The commit after the catch still runs, so sections handled
                // before the failure are saved; section order decides what survives a bad payload.
                try {
                    //SDK cache key
                    if (settings.has("sdk_cache")) {
                        // A missing sdk_cache object, or one without enabled, removes the flag.
                        // isSDKCacheEnable then falls back to false.
                        JSONObject sdk_cache = settings.getJSONObject("sdk_cache");
                        if (sdk_cache.has("enabled")) {
                            prefsPrivateEditor.putBoolean("sdk_cache", sdk_cache.getBoolean("enabled"));
                        } else
                            prefsPrivateEditor.remove("sdk_cache");
                    } else {
                        prefsPrivateEditor.remove("sdk_cache");
                    }

                    // Any of the three drawer entries enters this block. With none of them
                    // present, the stored arrangement is removed.
                    if (settings.has("drawer_v2") || settings.has("drawer_v3") || settings.has("drawer")) {
                        // The version stored by an earlier call picks the branch. v3 is used only
                        // when the stored version is drawer_v3 and settings has drawer_v3, and
                        // likewise for v2; otherwise a plain drawer entry is used. Example: stored
                        // "" with drawer_v3 and drawer present takes the plain branch and stores
                        // version "drawer". Stored "" with only drawer_v2 matches no branch and
                        // leaves drawer_arrangement as it was.
                        String drawerVersionPref = sharedPreferences.getString("drawer_version", "");
                        if (!TextUtils.isEmpty(drawerVersionPref) && drawerVersionPref.equalsIgnoreCase("drawer_v3") && settings.has("drawer_v3")) {
                            //Drawer v3 code start
                            JSONObject drawer = settings.getJSONObject("drawer_v3");
                            // The arrangement is kept only when the client's menu theme exists,
                            // enables the drawer, and the drawer object has an arrangement. The
                            // whole drawer JSON is stored, not just the arrangement, and the
                            // version written is the branch's own name.
                            if (AppConfig.clientInfo.getMenuThemeModel() != null && AppConfig.clientInfo.getMenuThemeModel().getDrawer()) {
                                if (drawer.has("arrangement")) {
                                    prefsPrivateEditor.putString("drawer_arrangement", drawer.toString());
                                    prefsPrivateEditor.putString("drawer_version", "drawer_v3");
                                } else {
                                    prefsPrivateEditor.remove("drawer_arrangement");
                                }
                            } else {
                                prefsPrivateEditor.remove("drawer_arrangement");
                            }
                        } else if (!TextUtils.isEmpty(drawerVersionPref) && drawerVersionPref.equalsIgnoreCase("drawer_v2") && settings.has("drawer_v2")) {
                            //Drawer v2 code start
                            JSONObject drawer = settings.getJSONObject("drawer_v2");
                            if (AppConfig.clientInfo.getMenuThemeModel() != null && AppConfig.clientInfo.getMenuThemeModel().getDrawer()) {
                                if (drawer.has("arrangement")) {
                                    prefsPrivateEditor.putString("drawer_arrangement", drawer.toString());
                                    prefsPrivateEditor.putString("drawer_version", "drawer_v2");
                                } else {
                                    prefsPrivateEditor.remove("drawer_arrangement");
                                }
                            } else {
                                prefsPrivateEditor.remove("drawer_arrangement");
                            }
                        } else if (settings.has("drawer")) {
                            //Drawer code start
                            JSONObject drawer = settings.getJSONObject("drawer");
                            if (AppConfig.clientInfo.getMenuThemeModel() != null && AppConfig.clientInfo.getMenuThemeModel().getDrawer()) {
                                if (drawer.has("arrangement")) {
                                    prefsPrivateEditor.putString("drawer_arrangement", drawer.toString());
                                    prefsPrivateEditor.putString("drawer_version", "drawer");
                                } else {
                                    prefsPrivateEditor.remove("drawer_arrangement");
                                }
                            } else {
                                prefsPrivateEditor.remove("drawer_arrangement");
                            }
                        }

                    } else {
                        prefsPrivateEditor.remove("drawer_arrangement");
                    }
                    //hide in main menu code start
                    if (settings.has("hide_in_mainmenu_v2")) {
                        // Stored as its full JSON only when it lists app_feature_ids. A missing
                        // entry or one without ids removes the key.
                        JSONObject menu = settings.getJSONObject("hide_in_mainmenu_v2");
                        if (menu.has("app_feature_ids")) {
                            prefsPrivateEditor.putString("hide_in_mainmenu_v2", menu.toString());
                        } else {
                            prefsPrivateEditor.remove("hide_in_mainmenu_v2");
                        }
                    } else {
                        prefsPrivateEditor.remove("hide_in_mainmenu_v2");
                    }
                    //hide in main menu code end

                    //Home code start
                    if (settings.has("home")) {

                        JSONObject home = settings.getJSONObject("home");
                        //Home banner key start
                        if (home.has("banner")) {
                            // show is required once banner is present; its absence throws and
                            // stops every later section. The optional limit is read with getInt
                            // and overwrites the reset value.
                            JSONObject homeBanner = home.getJSONObject("banner");
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.homeBannerShow), homeBanner.getBoolean("show"));

                            if (homeBanner.has("limit")) {
                                prefsPrivateEditor.putInt(myContext.getString(AppResources.StringKeys.bannerLimitKey), homeBanner.getInt("limit"));
                            }

                        }
                        //Home banner key end
                        //Home promo key start
                        if (home.has("promo")) {
                            // Same shape as the banner: show is required, and limit is optional
                            // and overwrites the promo limit reset above.
                            JSONObject promo = home.getJSONObject("promo");
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.homePromoShow), promo.getBoolean("show"));

                            if (promo.has("limit")) {
                                prefsPrivateEditor.putInt(myContext.getString(AppResources.StringKeys.promoLimitKey), promo.getInt("limit"));
                            }

                        }

                        //Home promo key end
                        //Home featured_products key start
                        if (home.has("featured_products")) {
                            // show and label are required. collection_id and sort_type are
                            // optional and are removed when missing, so a previously stored
                            // collection id or sort order does not remain.
                            JSONObject featuredProductsJSON = home.getJSONObject("featured_products");
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.featuredProductsShow), featuredProductsJSON.getBoolean("show"));
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.featuredProductsLabel), featuredProductsJSON.getString("label"));
                            if (featuredProductsJSON.has("collection_id")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.featuredCollectionId), featuredProductsJSON.getString("collection_id"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.featuredCollectionId));
                            }
                            if (featuredProductsJSON.has("sort_type")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.featuredSortType), featuredProductsJSON.getString("sort_type"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.featuredSortType));
                            }
                        }
                        //Home featured_products key end
                        //Home all_products key start
                        if (home.has("all_products")) {
                            // show and label are both required here, and nothing in this section
                            // removes them, so they keep earlier values when all_products is
                            // absent.
                            JSONObject allProductsJSON = home.getJSONObject("all_products");
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.allProductsShow), allProductsJSON.getBoolean("show"));
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.allProductsLabel), allProductsJSON.getString("label"));
                        }
                        //Home all_products key end
                        // Home enabled key start
                        if (home.has(myContext.getString(AppResources.StringKeys.enabledKey))) {
                            // Both the JSON field name and the preference key come from string
                            // resources. The home flag is written only when that resource-named
                            // field exists and is left unchanged otherwise.
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.homeEnabled), home.getBoolean(myContext.getString(AppResources.StringKeys.enabledKey)));
                        }
                        // Home enabled key end
                        // Home text key start
                        if (home.has(myContext.getString(AppResources.StringKeys.textKey))) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.textPrefKey), home.getString(myContext.getString(AppResources.StringKeys.textKey)));
                        }
                        // Home text key end
                    }
                    //Home code end
                    //Category code start
                    if (settings.has("category")) {

                        // Each of banner and collections writes its show flag only when present.
                        // Nothing here removes them, so an entry missing from the payload keeps
                        // its earlier value.
                        JSONObject category = settings.getJSONObject("category");
                        // category banner key start
                        if (category.has("banner")) {
                            JSONObject categoryBanner = category.getJSONObject("banner");
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.categoryBannerShow), categoryBanner.getBoolean("show"));
                        }
                        // category banner key end
                        // category collections key start
                        if (category.has("collections")) {
                            JSONObject categoryCollections = category.getJSONObject("collections");
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.categoryCollectionsShow), categoryCollections.getBoolean("show"));
                        }
                        // category collections key end
                    }
                    //Category code end
                    // account code start
                    if (settings.has("account")) {

                        JSONObject account = settings.getJSONObject("account");
                        // account my_account key start
                        if (account.has("my_account")) {
                            // my_account's show is required when the entry exists and is stored as
                            // a plain boolean. It is never removed here.
                            JSONObject accountFav = account.getJSONObject("my_account");
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.myAccountShow), accountFav.getBoolean("show"));
                        }
                        // account my_account key end
                        // account favourites key start
                        if (account.has("favourites")) {
                            // The stored value is the negation of hide_addtocart: true in the
                            // payload stores false. isNull treats a missing field and an explicit
                            // null alike and removes the key. favouritesEnabled is set true
                            // whenever favourites exists; this method never writes false to it.
                            JSONObject accountFav = account.getJSONObject("favourites");
                            if (!accountFav.isNull("hide_addtocart")) {
                                prefsPrivateEditor.putBoolean("account" + myContext.getString(AppResources.StringKeys.hideAddToCartSuffix), !accountFav.getBoolean("hide_addtocart"));
                            } else {
                                prefsPrivateEditor.remove("account" + myContext.getString(AppResources.StringKeys.hideAddToCartSuffix));
                            }
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.favouritesEnabled), true);
                            if (!accountFav.isNull("delete_after_addtocart")) {
                                prefsPrivateEditor.putBoolean("delete_after_addtocart", accountFav.getBoolean("delete_after_addtocart"));
                            } else {
                                prefsPrivateEditor.remove("delete_after_addtocart");
                            }
                        }
                        // account favourites key end

                        // native profile code start
                        if (account.has("is_native_my_profile") && !TextUtils.isEmpty(ProxyToken) && !TextUtils.isEmpty(ProxyApiKey)) {
                            // Needs the field and both SDK values; otherwise false is written.
                            // Both branches write, so the flag is set on every pass through
                            // account. Example: is_native_my_profile true with an empty
                            // sdk_api_key stores false.
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.nativeProfileEnabled), account.getBoolean("is_native_my_profile"));
                        } else {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.nativeProfileEnabled), false);
                        }
                        // native profile code end

                        // account enabled key start
                        if (account.has(myContext.getString(AppResources.StringKeys.enabledKey))) {
                            // Written only when the resource-named enabled field exists; otherwise
                            // the earlier account flag remains.
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.accountEnabled), account.getBoolean(myContext.getString(AppResources.StringKeys.enabledKey)));
                        }
                        // account enabled key end

                    }
                    // account code end

                    // my_orders code start
                    if (settings.has("my_orders")) {

                        // When my_orders is missing, the else branch at the end removes eight
                        // order keys. It does not remove the layout ids, order_details or the
                        // order-details integration keys, which keep their earlier values.
                        JSONObject orders = settings.getJSONObject("my_orders");
                        // orders layout_id key start
                        if (orders.has("layout_id")) {

                            // The layout id and fallback layout id are stored under the my-orders
                            // prefix plus their field name, and each is removed when missing.
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.myOrdersPrefix) + "layout_id", orders.getString("layout_id"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.myOrdersPrefix) + "layout_id");
                        }
                        // orders layout_id key end

                        // orders fallback_layout_id key start
                        if (orders.has("fallback_layout_id")) {

                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.myOrdersPrefix) + "fallback_layout_id", orders.getString("fallback_layout_id"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.myOrdersPrefix) + "fallback_layout_id");
                        }
                        // orders fallback_layout_id key end

                        // orders order_details key start
                        if (orders.has("order_details")) {
                            // An empty object removes the stored copy. A non-empty one with
                            // integrations is stored along with each integration string. A
                            // non-empty one without integrations leaves every related key
                            // untouched.
                            JSONObject orderDetails = orders.getJSONObject("order_details");
                            if (orderDetails.length() > 0) {
                                if (orderDetails.has("integrations")) {
                                    JSONObject orderIntegrations = orderDetails.getJSONObject("integrations");
                                    if (orderIntegrations.has("limespot")) {
                                        prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.orderDetailsPrefix) + "LIMESPOT", orderIntegrations.getString("limespot"));
                                    } else {
                                        prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.orderDetailsPrefix) + "LIMESPOT");
                                    }
                                    // Unlike its neighbours, this entry has no else branch. It is
                                    // only written, never removed here, so it keeps an old value
                                    // after the integration leaves the payload.
                                    if (orderIntegrations.has("shopify")) {
                                        prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.orderDetailsPrefix) + "shopify_recommendation", orderIntegrations.getString("shopify"));
                                    }
                                    if (orderIntegrations.has("nosto")) {
                                        prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.orderDetailsPrefix) + "nosto", orderIntegrations.getString("nosto"));
                                    } else {
                                        prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.orderDetailsPrefix) + "nosto");
                                    }

                                    prefsPrivateEditor.putString("order_details", orderDetails.toString());
                                }
                            } else {
                                prefsPrivateEditor.remove("order_details");
                            }
                        }
                        // orders order_details key end
                        // orders order_actions key start
                        if (orders.has("order_actions")) {
                            // The array is stored as JSON text only when it has elements. An empty
                            // array and a missing entry both remove the key, so readers never see
                            // "[]". fulfillment_actions below follows the same rule.
                            JSONArray orderActions = orders.getJSONArray("order_actions");
                            if (orderActions.length() > 0) {
                                prefsPrivateEditor.putString("order_actions", orderActions.toString());
                            } else {
                                prefsPrivateEditor.remove("order_actions");
                            }
                        } else {
                            prefsPrivateEditor.remove("order_actions");
                        }
                        // orders order_actions key end
                        // orders fulfillment_actions key start
                        if (orders.has("fulfillment_actions")) {
                            JSONArray fulfillmentActions = orders.getJSONArray("fulfillment_actions");
                            if (fulfillmentActions.length() > 0) {
                                prefsPrivateEditor.putString("fulfillment_actions", fulfillmentActions.toString());
                            } else {
                                prefsPrivateEditor.remove("fulfillment_actions");
                            }
                        } else {
                            prefsPrivateEditor.remove("fulfillment_actions");
                        }
                        // orders fulfillment_actions key end
                        // orders tracking key start
                        if (orders.has("tracking")) {
                            JSONObject tracking = orders.getJSONObject("tracking");
                            // enabled is required once tracking exists. false removes the stored
                            // object, so a stored tracking entry always has enabled true.
                            if (tracking.getBoolean("enabled")) {
                                prefsPrivateEditor.putString("tracking", tracking.toString());
                            } else {
                                prefsPrivateEditor.remove("tracking");
                            }
                        } else {
                            prefsPrivateEditor.remove("tracking");
                        }
                        // orders tracking key end
                        // orders order_tracking key start
                        if (orders.has("order_tracking")) {

                            // order_tracking is stored whole whenever present, with no enabled
                            // check, and removed when absent.
                            JSONObject orderTracking = orders.getJSONObject("order_tracking");
                            prefsPrivateEditor.putString("order_tracking", orderTracking.toString());

                        } else {
                            prefsPrivateEditor.remove("order_tracking");
                        }
                        // orders order_tracking key end
                        // orders financial_status key start
                        if (orders.has("financial_status")) {
                            JSONObject financialStatus = orders.getJSONObject("financial_status");
                            // Stored only when show is true, so a stored entry always holds true.
                            // show false or missing removes it, and readers then get their own
                            // default. fulfillment_status below works the same way.
                            if ((financialStatus.has("show")) && (financialStatus.getBoolean("show"))) {
                                prefsPrivateEditor.putBoolean("order_financialStatus", financialStatus.getBoolean("show"));
                            } else {
                                prefsPrivateEditor.remove("order_financialStatus");
                            }
                        } else {
                            prefsPrivateEditor.remove("order_financialStatus");
                        }
                        // orders financial_status key end
                        // orders fulfillment_status key start
                        if (orders.has("fulfillment_status")) {
                            JSONObject fulfillmentStatus = orders.getJSONObject("fulfillment_status");
                            if ((fulfillmentStatus.has("show")) && (fulfillmentStatus.getBoolean("show"))) {
                                prefsPrivateEditor.putBoolean("order_fulfillmentStatus", fulfillmentStatus.getBoolean("show"));
                            } else {
                                prefsPrivateEditor.remove("order_fulfillmentStatus");
                            }
                        } else {
                            prefsPrivateEditor.remove("order_fulfillmentStatus");
                        }
                        // orders fulfillment_status key end
                        // reorder code start
                        if (orders.has("reorder")) {
                            JSONObject reorder = orders.getJSONObject("reorder");
                            // enabled is required; a missing field throws and ends the remaining
                            // sections. Only an enabled reorder config is kept.
                            if (reorder.getBoolean("enabled")) {
                                prefsPrivateEditor.putString("reorder", reorder.toString());

                            } else {
                                prefsPrivateEditor.remove("reorder");
                            }
                        } else {
                            prefsPrivateEditor.remove("reorder");
                        }
                        // reorder code end
                        // cancelorder code start
                        if (orders.has("cancelorder")) {
                            JSONObject cancelorder = orders.getJSONObject("cancelorder");
                            // Only the presence of enabled is checked, not its value. {"enabled":
                            // false} is still stored in full, so readers must check the flag
                            // themselves.
                            if (cancelorder.has("enabled")) {

                                prefsPrivateEditor.putString("cancelorder", cancelorder.toString());

                            } else {
                                prefsPrivateEditor.remove("cancelorder");
                            }
                        } else {
                            prefsPrivateEditor.remove("cancelorder");
                        }
                        // cancelorder code end
                    } else {
                        prefsPrivateEditor.remove("fulfillment_actions");
                        prefsPrivateEditor.remove("order_actions");
                        prefsPrivateEditor.remove("tracking");
                        prefsPrivateEditor.remove("order_tracking");
                        prefsPrivateEditor.remove("cancelorder");
                        prefsPrivateEditor.remove("reorder");
                        prefsPrivateEditor.remove("order_fulfillmentStatus");
                        prefsPrivateEditor.remove("order_financialStatus");
                    }
                    // my_orders code end

                    // cart code start
                    if (settings.has("cart")) {
                        // When cart is missing, none of the cart keys is touched and all keep
                        // earlier values.
                        JSONObject cart = settings.getJSONObject("cart");

                        // cart sync key start
                        if (!cart.isNull("sync")) {

                            // getString returns JSON text whether sync is an object or a string
                            // holding JSON, and new JSONObject parses either form. enabled is then
                            // required, and only an enabled config is stored.
                            String sync = cart.getString("sync");
                            JSONObject syncJson = new JSONObject(sync);

                            if (syncJson.getBoolean("enabled")) {
                                prefsPrivateEditor.putString("sync", syncJson.toString());

                            } else {
                                prefsPrivateEditor.remove("sync");
                            }
                        } else {
                            prefsPrivateEditor.remove("sync");
                        }
                        // cart sync key end
                        // cart has_discounts_on_cart key start
                        if (!cart.isNull("has_discounts_on_cart")) {
                            // Both cart booleans use isNull, so an explicit null removes them just
                            // like a missing field.
                            prefsPrivateEditor.putBoolean("cart_pa_has_discounts", cart.getBoolean("has_discounts_on_cart"));
                        } else {
                            prefsPrivateEditor.remove("cart_pa_has_discounts");
                        }
                        // cart has_discounts_on_cart key end
                        // cart has_gift_cards key start
                        if (!cart.isNull("has_gift_cards")) {
                            prefsPrivateEditor.putBoolean("cart_pa_has_gift_cards", cart.getBoolean("has_gift_cards"));
                        } else {
                            prefsPrivateEditor.remove("cart_pa_has_gift_cards");
                        }
                        // cart has_gift_cards key end
                        // cart restricted_action_ids key start
                        if (cart.has("restricted_action_ids")) {
                            // Read as a string. An empty string counts as absent and removes the
                            // cart-prefixed key, the same as a missing field.
                            String restricted_action_ids = cart.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(restricted_action_ids)) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.cartPrefix) + "restricted_action_ids", restricted_action_ids);
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.cartPrefix) + "restricted_action_ids");
                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.cartPrefix) + "restricted_action_ids");
                        }
                        // cart restricted_action_ids key end

                        if (cart.has("hide_lineitem_cta")) {
                            // Stored as a raw string, with no parsing, whatever JSON type it has.
                            prefsPrivateEditor.putString("hide_lineitem_cta", cart.getString("hide_lineitem_cta"));
                        } else {
                            prefsPrivateEditor.remove("hide_lineitem_cta");
                        }
                    }
                    // cart code End

                    // overflow code start
                    if (settings.has("overflow")) {
                        // When overflow is missing, none of its keys is touched, including the
                        // native login flag.
                        JSONObject overflow = settings.getJSONObject("overflow");
                        // overflow contact_us key start
                        if (overflow.has("contact_us")) {
                            // label and show are required. The whole contact_us object is also
                            // stored under "contactUs" so readers can get the remaining fields.
                            JSONObject contactUs = overflow.getJSONObject("contact_us");
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.contactUsLabel), contactUs.getString("label"));
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.contactUsShow), contactUs.getBoolean("show"));
                            prefsPrivateEditor.putString("contactUs",contactUs.toString());
                        }

                        // overflow contact_us key end
                        // overflow show_love key start
                        if (overflow.has("show_love")) {
                            JSONObject showLove = overflow.getJSONObject("show_love");
                            // show_love's label and show are both required and are never removed
                            // here.
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.showLoveLabel), showLove.getString("label"));
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.showLoveShow), showLove.getBoolean("show"));
                        }
                        // overflow show_love key end
                        // overflow info key start
                        if (overflow.has("info")) {
                            JSONObject info = overflow.getJSONObject("info");
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.infoLabel), info.getString("label"));
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.infoShow), info.getBoolean("show"));
                            if (info.has("configuration")) {
                                // The configuration string is stored under the info show key plus
                                // "settings". Unlike hide_pages below, it is not removed when
                                // absent.
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.infoShow) + "settings", info.getString("configuration"));
                            }
                        }
                        // overflow info key end
                        // overflow more key start
                        if (overflow.has("more")) {
                            JSONObject more = overflow.getJSONObject("more");
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.moreLabel), more.getString("label"));
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.moreShow), more.getBoolean("show"));
                            // hide_pages is stored under the more show key plus "hide_pages" and
                            // removed when absent.
                            if (more.has("hide_pages")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.moreShow) + "hide_pages", more.getString("hide_pages"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.moreShow) + "hide_pages");
                            }
                        }
                        // overflow more key end
                        // more page configuration start
                        if (overflow.has("configuration")) {
                            JSONObject morPageConfiguration = overflow.getJSONObject("configuration");
                            // The overflow configuration object is stored whole and is not removed
                            // when absent.
                            prefsPrivateEditor.putString("more_page_configuration", morPageConfiguration.toString());
                        }
                        // more page configuration end
                        //webview_type  type start
                        if (overflow.has("webview_type")) {
                            // The webview type string is stored as-is and removed when absent.
                            String imageConfig = overflow.getString("webview_type");
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.webviewType), imageConfig);
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.webviewType));
                        }
                        //webview_type  type end

                        //is_native_login start
                        if (overflow.has("is_native_login") && !TextUtils.isEmpty(ProxyToken) && !TextUtils.isEmpty(ProxyApiKey)) {
                            // Same gate as the native profile flag: the field and both SDK values
                            // are needed, and false is written otherwise.
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.nativeLoginEnabled), overflow.getBoolean("is_native_login"));
                        } else {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.nativeLoginEnabled), false);
                        }
                        //is_native_login end


                    }
                    // overflow code end
                    // pdp code start
                    if (settings.has("pdp")) {
                        // When pdp is missing, none of the product keys is touched, including the
                        // native buy-now flag.
                        JSONObject pdp = settings.getJSONObject("pdp");
                        // pdp more_info start
                        if (pdp.has("more_info")) {
                            // more_info's show is required and is never removed here.
                            JSONObject moreInfo = pdp.getJSONObject("more_info");
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.moreInfoShow), moreInfo.getBoolean("show"));
                        }
                        // pdp more_info end
                        // pdp theme start
                        if (pdp.has("theme")) {
                            JSONObject theme = pdp.getJSONObject("theme");

                            if (theme.has("image_config")) {
                                JSONObject imageConfig = theme.getJSONObject("image_config");
                                // Catching JSONException here keeps a missing or non-integer zoom
                                // value from aborting the rest of the settings, unlike the other
                                // fields in this method.
                                try {
                                    prefsPrivateEditor.putInt("image_zoom_in", imageConfig.getInt("image_zoom_in"));
                                } catch (JSONException e) {
                                    //Will set default zoom value
                                    prefsPrivateEditor.putInt("image_zoom_in", 1);
                                }
                            }
                        }
                        // pdp theme end
                        // pdp cta_type start
                        if (pdp.has("cta_type")) {
                            JSONObject imageConfig = pdp.getJSONObject("cta_type");
                            prefsPrivateEditor.putString("cta_type", imageConfig.toString());
                        } else {
                            prefsPrivateEditor.remove("cta_type");
                        }
                        // pdp cta_type end
                        // pdp video_config start
                        if ((pdp.has("video_config"))) {
                            JSONObject videoConfig = pdp.getJSONObject("video_config");
                            // Stored as true only when auto_play is present and true. Every other
                            // case removes it, so readers see false by default.
                            if ((videoConfig.has("auto_play")) && (videoConfig.getBoolean("auto_play"))) {
                                prefsPrivateEditor.putBoolean("video_config", true);
                            } else {
                                prefsPrivateEditor.remove("video_config");
                            }
                        } else {
                            prefsPrivateEditor.remove("video_config");
                        }
                        // pdp video_config end
                        // pdp shipping_charges start
                        if ((pdp.has("shipping_charges"))) {
                            JSONObject shippingCharges = pdp.getJSONObject("shipping_charges");
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.shippingChargesShow), shippingCharges.getBoolean("show"));
                        }
                        // pdp shipping_charges end
                        // pdp size_chart start
                        if ((pdp.has("size_chart"))) {
                            JSONObject sizeChartJson = pdp.getJSONObject("size_chart");
                            // The whole size chart object is stored as JSON text and removed when
                            // absent.
                            prefsPrivateEditor.putString("appsizechart", sizeChartJson.toString());
                        } else {
                            prefsPrivateEditor.remove("appsizechart");
                        }
                        // pdp size_chart end
                        // is_native_buy_now start
                        if ((pdp.has("is_native_buy_now") && !TextUtils.isEmpty(ProxyToken) && !TextUtils.isEmpty(ProxyApiKey))) {
                            // Same gate as the other native flags: the field and both SDK values
                            // are needed, and false is written otherwise.
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.nativeBuyNowEnabled), pdp.getBoolean("is_native_buy_now"));
                        } else {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.nativeBuyNowEnabled), false);
                        }
                        // is_native_buy_now end

                        // pdp description start
                        if ((pdp.has("description"))) {
                            // The description object is stored whole and is not removed when
                            // absent.
                            JSONObject sizeChartJson = pdp.getJSONObject("description");
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.descriptionKey), sizeChartJson.toString());

                        }
                        // pdp description end
                        // pdp buy_now start
                        if (pdp.has("buy_now")) {
                            JSONObject buyNowShow = pdp.getJSONObject("buy_now");
                            // The flag is removed when buy_now lacks show. When buy_now itself is
                            // missing, the earlier value is left.
                            if (buyNowShow.has(("show"))) {
                                prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.buyNowShow), buyNowShow.getBoolean("show"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.buyNowShow));
                            }
                        }
                        // pdp buy_now end

                        // pdp restricted_action_ids start
                        if (pdp.has("restricted_action_ids")) {
                            String restricted_action_ids = pdp.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(restricted_action_ids)) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "restricted_action_ids", restricted_action_ids);
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "restricted_action_ids");
                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "restricted_action_ids");
                        }
                        // pdp restricted_action_ids end

                        // pdp confirmation_popup start
                        if (pdp.has("confirmation_popup")) {
                            // Any JSON type is stored as its string form under the product prefix,
                            // and the key is removed when absent.
                            String confirmation_popup = pdp.getString("confirmation_popup");
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "confirmation_popup", confirmation_popup);
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "confirmation_popup");
                        }
                        // pdp confirmation_popup end

                        // metafields code start
                        if (pdp.has("metafields")) {
                            JSONObject metafields = pdp.getJSONObject("metafields");
                            // product is required once metafields exists. The metafield
                            // identifiers are added only when present and are not removed if later
                            // missing while metafields remains.
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.productPrefix) + "metafields", metafields.getBoolean("product"));
                            if (metafields.has("metafield")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "metafieldIdentifiers", metafields.getString("metafield"));
                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "metafields");
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "metafieldIdentifiers");
                        }
                        // metafields code end
                        // pdp integrations start
                        if (pdp.has("integrations")) {
                            // Each named entry is stored as a raw string under the product prefix
                            // plus its name and removed when missing. When integrations itself is
                            // absent, all of them keep earlier values.
                            JSONObject integrations = pdp.getJSONObject("integrations");
                            if (integrations.has("subscription")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "subscription", integrations.getString("subscription"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "subscription");
                            }
                            if (integrations.has("nosto")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "nosto", integrations.getString("nosto"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "nosto");
                            }
                            if (integrations.has("limespot")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "LIMESPOT", integrations.getString("limespot"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "LIMESPOT");
                            }

                            if (integrations.has("scripts")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "scripts", integrations.getString("scripts"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "scripts");
                            }
                            if (integrations.has("size_chart")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "size_chart", integrations.getString("size_chart"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "size_chart");
                            }

                            if (integrations.has("below_description")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "below_description", integrations.getString("below_description"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "below_description");
                            }

                            if (integrations.has("below_images")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "below_images", integrations.getString("below_images"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "below_images");
                            }

                            if (integrations.has("below_options")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "below_options", integrations.getString("below_options"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "below_options");
                            }

                            if (integrations.has("below_image_gallery")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "below_image_gallery", integrations.getString("below_image_gallery"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "below_image_gallery");
                            }

                            if (integrations.has("quantity_selector")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "quantity_selector", integrations.getString("quantity_selector"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "quantity_selector");
                            }
                            if (integrations.has("reviews")) {
                                String reviewsString = integrations.getString("reviews");
                                // The string is parsed only to pick out base_url when show is
                                // true. That value goes under the key named by
                                // AppConfig.BaseUrls.baseUrl. Any parse or field error is
                                // swallowed, and the raw string is still stored just below.
                                try {
                                    JSONObject reviewsJson = new JSONObject(reviewsString);
                                    if (!reviewsJson.isNull("show") && reviewsJson.getBoolean("show")) {
                                        String baseUrl = reviewsJson.getString("base_url");
                                        prefsPrivateEditor.putString(AppConfig.BaseUrls.baseUrl, baseUrl);
                                    }
                                } catch (Exception ignored) {

                                }
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "reviews", reviewsString);
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "reviews");
                            }
                        }
                        // pdp integrations end

                        // image_config  key start
                        if (pdp.has("image_config")) {
                            JSONObject imageConfig = pdp.getJSONObject("image_config");
                            // Only the product sub-object is stored. An explicit null and a
                            // missing entry both remove the key.
                            if (!imageConfig.isNull("product")) {
                                JSONObject imageConfigProduct = imageConfig.getJSONObject("product");
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "image_config", imageConfigProduct.toString());
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "image_config");
                            }

                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "image_config");
                        }
                        // image_config  key end
                        //   Theme key start
                        if (pdp.has("theme")) {
                            JSONObject theme = pdp.getJSONObject("theme");
                            // The theme object already read for the zoom value is stored whole
                            // here when it has at least one field, and removed when empty.
                            if (theme != null && theme.length() > 0) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "theme", theme.toString());
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "theme");
                            }

                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "theme");
                        }
                        // Theme  key end
                        //page_indicator_color
                        if (!pdp.isNull("page_indicator_color")) {
                            // A null, missing or empty color string all remove the key, so only a
                            // non-empty color is stored.
                            String pageIndicatorColor = pdp.getString("page_indicator_color");
                            if (!TextUtils.isEmpty(pageIndicatorColor)) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.pageIndicatorColorKey), pageIndicatorColor);
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.pageIndicatorColorKey));
                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.pageIndicatorColorKey));
                        }

                        // pdp enabled key start
                        if (pdp.has(myContext.getString(AppResources.StringKeys.enabledKey))) {
                            // Written only when the resource-named enabled field exists.
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.productEnabled), pdp.getBoolean(myContext.getString(AppResources.StringKeys.enabledKey)));
                        }
                        // pdp enabled key end
                        // pdp related_products key start
                        if (pdp.has("related_products")) {
                            JSONObject relatedProducts = pdp.getJSONObject("related_products");
                            // related_products is stored whole and not removed when absent.
                            prefsPrivateEditor.putString("related_products", relatedProducts.toString());
                        }
                        // pdp related_products key end
                        // pdp promotional_banners code start
                        if (pdp.has("promotional_banners")) {
                            JSONObject promotionalBanners = pdp.getJSONObject("promotional_banners");
                            // show is required. Only a shown promo config is kept under the
                            // product prefix; hidden or missing removes it.
                            if (promotionalBanners.getBoolean("show")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "promo", promotionalBanners.toString());
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "promo");
                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "promo");
                        }
                        // pdp promotional_banners code end
                        // is_transparent_bg start
                        if (pdp.has("is_transparent_bg")) {
                            // is_transparent_bg is written when present and never removed here.
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.productPrefix) + "is_transparent_bg", pdp.getBoolean("is_transparent_bg"));
                        }
                        // is_transparent_bg   end
                    }

                    // pdp code End
                    // plp code start
                    if (settings.has("plp")) {
                        // When plp is missing, none of its keys is touched.
                        JSONObject plp = settings.getJSONObject("plp");
                        // plp sorting key start
                        if (plp.has("sorting")) {
                            // The chained commit writes every pending edit on this editor so far,
                            // not just sorting. A missing sorting entry stores "" rather than
                            // removing the key.
                            prefsPrivateEditor.putString("sorting", plp.getJSONArray("sorting").toString()).commit();
                        } else {
                            prefsPrivateEditor.putString("sorting", "").commit();
                        }

                        // plp sorting key end
                        // plp filters key start
                        if (plp.has("filters")) {
                            JSONObject filters = plp.getJSONObject("filters");
                            // The filters layout id is stored as filter_version, and
                            // dynamic_filters_exclude is stored as a raw string; each is removed
                            // when missing.
                            if (filters.has("layout_id")) {
                                prefsPrivateEditor.putString("filter_version", filters.getString("layout_id"));
                            } else {
                                prefsPrivateEditor.remove("filter_version");
                            }
                            if (filters.has("dynamic_filters_exclude")) {
                                String dynamic_filters_exclude = filters.getString("dynamic_filters_exclude");
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.dynamicFiltersExclude), dynamic_filters_exclude);
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.dynamicFiltersExclude));
                            }
                            // When show is missing, the show flag, collections_key and the filter
                            // integrations are neither written nor removed. When filters itself is
                            // missing, only the show flag is removed.
                            if (filters.has("show")) {
                                boolean show = filters.getBoolean("show");
                                prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.filtersShow), show);

                                if (filters.has("collections_key")) {
                                    String collectionsKey = filters.getString("collections_key");
                                    prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.collectionsKey), collectionsKey);
                                }

                                // plp filters integration key start
                                if (filters.has("integrations")) {
                                    JSONObject filterInteg = filters.getJSONObject("integrations");
                                    prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.integrationsPrefix) + myContext.getString(AppResources.StringKeys.integrationsKey), filterInteg.toString());
                                }
                                // plp filters integration key end
                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.filtersShow));
                        }
                        // plp filters key end

                        // plp promotional_banners code start
                        if (plp.has("promotional_banners")) {
                            JSONObject promotionalBanners = plp.getJSONObject("promotional_banners");
                            if (promotionalBanners.getBoolean("show")) {
                                // show is required. A shown promo config is stored under the
                                // listing prefix, and hidden or missing removes it.
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.plpPrefix) + "promo", promotionalBanners.toString());
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.plpPrefix) + "promo");
                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.plpPrefix) + "promo");
                        }
                        // plp promotional_banners code end
                        // plp enabled key start
                        if (plp.has(myContext.getString(AppResources.StringKeys.enabledKey))) {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.plpEnabled), plp.getBoolean(myContext.getString(AppResources.StringKeys.enabledKey)));
                        }
                        // plp enabled key end


                        // sorting_layout_id start
                        if (plp.has("sorting_layout_id")) {
                            // The layout id for sorting is stored as a plain string and removed
                            // when absent.
                            prefsPrivateEditor.putString("sorting_layout_id", plp.getString("sorting_layout_id"));
                        } else {
                            prefsPrivateEditor.remove("sorting_layout_id");
                        }
                        // sorting_layout_id end

                        // sort_filter start
                        if (plp.has("sort_filter")) {
                            // position and layout_id are stored under the bare keys "position" and
                            // "layout_id" in the main file. Nothing is removed when sort_filter
                            // itself is absent.
                            JSONObject sort_filter = plp.getJSONObject("sort_filter");
                            if (sort_filter != null) {
                                if (sort_filter.has("position")) {
                                    prefsPrivateEditor.putString("position", sort_filter.getString("position"));
                                } else {
                                    prefsPrivateEditor.remove("position");
                                }
                                if (sort_filter.has("layout_id")) {
                                    prefsPrivateEditor.putString("layout_id", sort_filter.getString("layout_id"));
                                } else {
                                    prefsPrivateEditor.remove("layout_id");
                                }
                            }
                        }
                        // sort_filter end


                        // plp text start
                        if (plp.has(myContext.getString(AppResources.StringKeys.textKey))) {
                            // The text is stored under the listing text key only when the
                            // resource-named field exists.
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.plpTextPrefKey), plp.getString(myContext.getString(AppResources.StringKeys.textKey)));
                        }
                        // plp text end

                        // plp settings key start
                        if (plp.has("settings")) {
                            // plp settings is stored as its string form under the listing prefix
                            // plus "settings".
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.plpPrefix) + "settings", plp.getString("settings"));
                        }
                        // plp settings key end
                        if (plp.has("settings")) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.plpPrefix) + "settings", plp.getString("settings"));
                        }
                        // is_transparent_bg start
                        if (plp.has("is_transparent_bg")) {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.plpPrefix) + "is_transparent_bg", plp.getBoolean("is_transparent_bg"));
                        }
                        // is_transparent_bg   end
                    }
                    // plp code end
                    // user addresses
                    if (!settings.isNull("user_addresses")) {
                        // isNull covers both missing and explicit null. The addresses object is
                        // stored whole and never removed here.
                        JSONObject user_addresses = settings.getJSONObject("user_addresses");
                        prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.userAddressesKey), user_addresses.toString());
                    }
                    // search code start
                    if (!settings.isNull("search")) {
                        // Unlike most sections, search is tested with isNull, so an explicit null
                        // is skipped like a missing one.
                        JSONObject search = settings.getJSONObject("search");
                        // search enabled key start
                        if (search.has(myContext.getString(AppResources.StringKeys.enabledKey))) {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.searchEnabled), search.getBoolean(myContext.getString(AppResources.StringKeys.enabledKey)));
                        }
                        // search enabled key end
                        // search text key start
                        if (search.has(myContext.getString(AppResources.StringKeys.textKey))) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.searchTextKey), search.getString(myContext.getString(AppResources.StringKeys.textKey)));
                        }
                        // search text key end
                        // search flag key start
                        if (search.has(myContext.getString(AppResources.StringKeys.searchFlagKey))) {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.searchFlagKey), search.getBoolean(myContext.getString(AppResources.StringKeys.searchFlagKey)));
                        }
                        // search flag key end
                        // search integrations key start
                        if (search.has(myContext.getString(AppResources.StringKeys.integrationsKey))) {
                            // The key is integrationsKey followed by searchPrefix, the reverse of
                            // the order used for the filter keys below. The layout id key appends
                            // "layout_id" to the same pair.
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.integrationsKey) + myContext.getString(AppResources.StringKeys.searchPrefix), search.getString(myContext.getString(AppResources.StringKeys.integrationsKey)));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.integrationsKey) + myContext.getString(AppResources.StringKeys.searchPrefix));
                        }
                        // search integrations key end

                        // search layout_id key start
                        if (search.has("layout_id")) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.integrationsKey) + myContext.getString(AppResources.StringKeys.searchPrefix) + "layout_id", search.getString("layout_id"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.integrationsKey) + myContext.getString(AppResources.StringKeys.searchPrefix) + "layout_id");
                        }
                        // search layout_id key end
                        // search display_feature key start
                        if (search.has("display_feature")) {
                            JSONObject display_feature = search.getJSONObject("display_feature");
                            // app_feature_id is required once display_feature exists. The value is
                            // stored under the search prefix and removed when display_feature is
                            // missing.
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.searchPrefix) + "app_feature_id", display_feature.getString("app_feature_id"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.searchPrefix) + "app_feature_id");
                        }
                        // search display_feature key end

                        // search filters key start
                        if (search.has("filters")) {
                            JSONObject filters = search.getJSONObject("filters");
                            // With show present, the search-prefixed show flag and, when given,
                            // the filter integrations are stored. Without show, both are removed;
                            // without filters, only the show flag is removed.
                            if (filters.has("show")) {
                                boolean show = filters.getBoolean("show");
                                prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.searchPrefix) + myContext.getString(AppResources.StringKeys.filtersShow), show);
                                // search filters integration key start
                                if (filters.has("integrations")) {
                                    JSONObject filterInteg = filters.getJSONObject("integrations");
                                    prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.searchPrefix) + myContext.getString(AppResources.StringKeys.integrationsPrefix) + myContext.getString(AppResources.StringKeys.integrationsKey), filterInteg.toString());
                                }
                                // search filters integration key end

                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.searchPrefix) + myContext.getString(AppResources.StringKeys.filtersShow));
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.searchPrefix) + myContext.getString(AppResources.StringKeys.integrationsPrefix) + myContext.getString(AppResources.StringKeys.integrationsKey));
                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.searchPrefix) + myContext.getString(AppResources.StringKeys.filtersShow));
                        }
                        // search filters key end
                        // search sorting
                        if (search.has("sorting")) {
                            // sorting is read as a string and stored under search_sort_search.
                            prefsPrivateEditor.putString("search_sort_search", search.getString("sorting"));
                        } else {
                            prefsPrivateEditor.remove("search_sort_search");
                        }


                    }
                    // search code end
                    // login_register code start
                    if (settings.has("login_register")) {

                        // When login_register is missing, none of its keys is touched, including
                        // the multipass entry and LoginOptions.
                        JSONObject loginRegister = settings.getJSONObject("login_register");
                        // login_register login key start
                        if (loginRegister.has("login")) {
                            JSONObject login = loginRegister.getJSONObject("login");
                            if (login.has("user_logo")) {
                                // The logo flags for login, register and guest login are stored
                                // under keys containing spaces. Each is removed when its object
                                // lacks user_logo.
                                prefsPrivateEditor.putBoolean("user logo login", login.getBoolean("user_logo"));
                            } else {
                                prefsPrivateEditor.remove("user logo login");
                            }
                        }
                        // login_register login key end
                        // login_register register key start
                        if (loginRegister.has("register")) {
                            JSONObject register = loginRegister.getJSONObject("register");
                            if (register.has("user_logo")) {
                                prefsPrivateEditor.putBoolean("user logo register", register.getBoolean("user_logo"));
                            } else {
                                prefsPrivateEditor.remove("user logo register");
                            }
                        }
                        // login_register register key end
                        // login_register guest_login key start
                        if (loginRegister.has("guest_login")) {
                            JSONObject guestLogin = loginRegister.getJSONObject("guest_login");
                            if (guestLogin.has("user_logo")) {
                                prefsPrivateEditor.putBoolean("user logo guest login", guestLogin.getBoolean("user_logo"));
                            } else {
                                prefsPrivateEditor.remove("user logo guest login");
                            }
                        }
                        // login_register guest_login key end
                        // login_register tos_url key start
                        if (loginRegister.has("tos_url")) {
                            // The terms and privacy URLs and the form config are stored as plain
                            // strings and each is removed when absent.
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.tosUrlKey), loginRegister.getString("tos_url"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.tosUrlKey));
                        }
                        // login_register tos_url key end
                        // login_register privacy_url key start
                        if (loginRegister.has("privacy_url")) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.privacyUrlKey), loginRegister.getString("privacy_url"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.privacyUrlKey));
                        }
                        // login_register privacy_url key end
                        // login_register form key start
                        if (loginRegister.has("form")) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.formKey), loginRegister.getString("form"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.formKey));
                        }
                        // login_register form key end
                        // login_register multipass key start
                        if (loginRegister.has("multipass")) {
                            JSONObject multipassJSON = loginRegister.getJSONObject("multipass");
                            // The secret is kept only when multipass is enabled and secret_key is
                            // non-null. Every other path, including a missing multipass object,
                            // removes the stored entry.
                            if(multipassJSON.has("enabled") && multipassJSON.getBoolean("enabled")) {
                                if (!multipassJSON.isNull("secret_key")) {
                                    prefsPrivateEditor.putString("m-p-sct_ky", multipassJSON.getString("secret_key"));
                                } else {
                                    prefsPrivateEditor.remove("m-p-sct_ky");
                                }
                            }
                            else{
                                prefsPrivateEditor.remove("m-p-sct_ky");
                            }
                        }
                        else{
                            prefsPrivateEditor.remove("m-p-sct_ky");
                        }
                        // login_register multipass key end
                        // login_register login config key start
                        if (loginRegister.has("login")) {
                            // login, register and guest_login are read again, this time as raw
                            // strings (JSON text for objects), and stored under the login-register
                            // prefix plus a suffix, beside the logo flags read above.
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.loginRegisterPrefix) + myContext.getString(AppResources.StringKeys.loginSuffix), loginRegister.getString("login"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.loginRegisterPrefix) + myContext.getString(AppResources.StringKeys.loginSuffix));
                        }
                        // login_register login config key end
                        // login_register register config key start
                        if (loginRegister.has("register")) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.loginRegisterPrefix) + myContext.getString(AppResources.StringKeys.registerSuffix), loginRegister.getString("register"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.loginRegisterPrefix) + myContext.getString(AppResources.StringKeys.registerSuffix));
                        }
                        // login_register register config key end
                        // login_register guest_login config key start
                        if (loginRegister.has("guest_login")) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.loginRegisterPrefix) + myContext.getString(AppResources.StringKeys.guestLoginSuffix), loginRegister.getString("guest_login"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.loginRegisterPrefix) + myContext.getString(AppResources.StringKeys.guestLoginSuffix));
                        }
                        // login_register guest_login config key end


                        // login_register integrations
                        if (loginRegister.has(myContext.getString(AppResources.StringKeys.integrationsKey))) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.integrationsKey) + myContext.getString(AppResources.StringKeys.loginSuffix), loginRegister.getString(myContext.getString(AppResources.StringKeys.integrationsKey)));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.integrationsKey) + myContext.getString(AppResources.StringKeys.loginSuffix));
                        }
                        // optJSONObject returns null when integrations is missing or not an
                        // object, so LoginOptions.read receives null in those cases.
                        AppConfig.LoginOptions.read(loginRegister.optJSONObject(myContext.getString(AppResources.StringKeys.integrationsKey)));
                        // login_register restricted_action_ids key start
                        if (loginRegister.has("restricted_action_ids")) {
                            // The restricted action ids for login are stored under the bare key
                            // restricted_action_ids, unlike the cart and product versions, which
                            // are prefixed. An empty string removes the key.
                            String restricted_action_ids = loginRegister.getString("restricted_action_ids");
                            if (!TextUtils.isEmpty(restricted_action_ids)) {
                                prefsPrivateEditor.putString("restricted_action_ids", restricted_action_ids);
                            } else {
                                prefsPrivateEditor.remove("restricted_action_ids");
                            }
                        } else {
                            prefsPrivateEditor.remove("restricted_action_ids");
                        }
                        // login_register restricted_action_ids key end
                    }
                    // login_register code end
                    // checkout code start

                    if (settings.has("checkout")) {

                        // When checkout is missing, none of its keys is touched, including the
                        // native checkout, web checkout and track-order flags.
                        JSONObject checkout = settings.getJSONObject("checkout");
                        // checkout payment_options key start
                        if (checkout.has("payment_options")) {
                            JSONArray payment_options = checkout.getJSONArray("payment_options");
                            // The payment options array is stored as JSON text and not removed
                            // when absent.
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.paymentOptionsKey), payment_options.toString());
                        }
                        // checkout payment_options key end
                        // checkout layout_id key start
                        if (checkout.has("layout_id")) {

                            // The layout id is assigned to the static
                            // ClientCredentials.accessToken in memory only and is not written to
                            // preferences.
                            ClientCredentials.accessToken = checkout.getString("layout_id");

                        }
                        // checkout layout_id key end
                        // checkout url_param key start
                        if (checkout.has("url_param")) {

                            // url_param must be a JSON array, otherwise the read throws. It is
                            // stored as JSON text and removed when absent.
                            prefsPrivateEditor.putString("checkout_url_param", checkout.getJSONArray("url_param").toString());
                        } else {
                            prefsPrivateEditor.remove("checkout_url_param");
                        }
                        // checkout url_param key end
                        // checkout webview_checkout_loader_config key start
                        if (checkout.has("webview_checkout_loader_config")) {

                            // The loader config string goes under the checkout prefix followed by
                            // the login-register prefix.
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.checkoutPrefix) + myContext.getString(AppResources.StringKeys.loginRegisterPrefix), checkout.getString("webview_checkout_loader_config"));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.checkoutPrefix) + myContext.getString(AppResources.StringKeys.loginRegisterPrefix));
                        }
                        // checkout webview_checkout_loader_config key end

                        // checkout nosto key start
                        if (checkout.has("integrations")) {
                            JSONObject nostoJSON = checkout.getJSONObject("integrations");
                            // The checkout-level integration entry is stored under the checkout
                            // prefix. The payment_success block below writes the same key, so when
                            // both are present the later one wins.
                            if (nostoJSON.has("nosto")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "nosto", nostoJSON.getString("nosto"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "nosto");
                            }
                        }
                        // checkout webview_checkout_redirect_to_payment_complete_url key start
                        if (checkout.has("webview_checkout_redirect_to_payment_complete_url_based")) {

                            // The redirect flag is a required boolean when present and is removed
                            // when absent.
                            prefsPrivateEditor.putBoolean("webview_checkout_redirect_to_payment_complete_url_based", checkout.getBoolean("webview_checkout_redirect_to_payment_complete_url_based"));
                        } else {
                            prefsPrivateEditor.remove("webview_checkout_redirect_to_payment_complete_url_based");
                        }
                        // checkout webview_checkout_redirect_to_payment_complete_url key end
                        // checkout has_discounts key start
                        if (!checkout.isNull("has_discounts")) {

                            // isNull treats null and missing alike and removes the discounts flag
                            // in both cases.
                            prefsPrivateEditor.putBoolean("plobal_has_discounts", checkout.getBoolean("has_discounts"));
                        } else {
                            prefsPrivateEditor.remove("plobal_has_discounts");
                        }
                        // checkout has_discounts key end
                        // checkout view_type key start
                        if (checkout.has("shipping") && !checkout.isNull("shipping")) {
                            // The shipping view type is stored when non-null and removed
                            // otherwise, including when shipping is missing.
                            JSONObject shipping = checkout.getJSONObject("shipping");
                            if (!shipping.isNull("view_type")) {

                                prefsPrivateEditor.putString("shipping_view_type", shipping.getString("view_type"));
                            } else {
                                prefsPrivateEditor.remove("shipping_view_type");
                            }
                        } else {
                            prefsPrivateEditor.remove("shipping_view_type");
                        }
                        // checkout view_type key end
                        // checkout  scripts key start
                        if (checkout.has("integrations")) {
                            JSONObject integrations = checkout.getJSONObject("integrations");
                            if (integrations.has("scripts")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "scripts", integrations.getString("scripts"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "scripts");
                            }
                        }
                        // checkout  scripts key end

                        // checkout  js key start
                        if (checkout.has("integrations")) {
                            JSONObject integrations = checkout.getJSONObject("integrations");
                            if (integrations.has("scripts")) {
                                // scripts must be a JSON object here, although it was read as a
                                // string just above. Only the first js element is examined. It is
                                // stored when that element has show true and a url. A missing
                                // scripts entry removes the key, while failing any inner check
                                // leaves the earlier value.
                                JSONObject scriptsJSON = integrations.getJSONObject("scripts");
                                if (scriptsJSON.has("js")) {
                                    JSONArray jsArray = scriptsJSON.getJSONArray("js");
                                    if (jsArray.length() > 0) {
                                        JSONObject jsonObject1 = jsArray.getJSONObject(0);
                                        if (jsonObject1.has("show") && jsonObject1.getBoolean("show")) {
                                            if (jsonObject1.has("url")) {
                                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "checkout_injected_js", jsonObject1.getString("url"));
                                            }
                                        }
                                    }
                                }
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "checkout_injected_js");
                            }
                        }
                        // checkout  js key end

                        // is_native_checkout start
                        if ((checkout.has("is_native_checkout") && !TextUtils.isEmpty(ProxyToken) && !TextUtils.isEmpty(ProxyApiKey))) {
                            // Same gate as the other native flags: the field and both SDK values
                            // are needed, and false is written otherwise.
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.nativeCheckoutEnabled), checkout.getBoolean("is_native_checkout"));
                        } else {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.nativeCheckoutEnabled), false);
                        }

                        // is_native_checkout end

                        // web_checkout version start
                        if ((checkout.has("web_checkout") && !TextUtils.isEmpty(ProxyToken) && !TextUtils.isEmpty(ProxyApiKey))) {
                            // layout_id is required, and for version_1 so is enabled. Example:
                            // layout_id "VERSION_1" with enabled true stores true, because the
                            // match ignores case; "version_2" stores false whatever enabled says.
                            String version = checkout.getJSONObject("web_checkout").getString("layout_id");
                            if (version.equalsIgnoreCase("version_1")) {
                                prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.webCheckoutEnabled), checkout.getJSONObject("web_checkout").getBoolean("enabled"));
                            } else {
                                prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.webCheckoutEnabled), false);
                            }
                        } else {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.webCheckoutEnabled), false);
                        }
                        // web_checkout version  end

                        // show_track_order start
                        if ((checkout.has("show_track_order") && !TextUtils.isEmpty(ProxyToken) && !TextUtils.isEmpty(ProxyApiKey))) {
                            // Same gate as the native flags: show_track_order needs both SDK
                            // values, or false is written.
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.showTrackOrderEnabled), checkout.getBoolean("show_track_order"));
                        } else {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.showTrackOrderEnabled), false);
                        }
                        // show_track_order end

                        if (!checkout.isNull(myContext.getString(AppResources.StringKeys.checkoutNoteKey))) {
                            // The checkout note is written only when non-null and never removed
                            // here. The coupon below is removed when absent.
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.checkoutNoteKey), checkout.getString(myContext.getString(AppResources.StringKeys.checkoutNoteKey)));
                        }
                        if (checkout.has(myContext.getString(AppResources.StringKeys.checkoutCouponKey))) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.checkoutCouponKey), checkout.getString(myContext.getString(AppResources.StringKeys.checkoutCouponKey)));
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.checkoutCouponKey));
                        }
                        //default shipping key start
                        if (checkout.has("shipping")) {
                            JSONObject shipping = checkout.getJSONObject("shipping");
                            // The default shipping selection is stored as a string, and removed
                            // when null or when shipping is missing.
                            if (!shipping.isNull("default_selected")) {
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.defaultShippingKey), shipping.getString("default_selected"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.defaultShippingKey));
                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.defaultShippingKey));
                        }
                        //payment success key start
                        if (checkout.has("payment_success")) {
                            // With integrations present, each entry is stored or removed under the
                            // checkout prefix, and the whole payment_success object is saved. The
                            // layout id is handled apart from that and works even without
                            // integrations.
                            JSONObject paymentSuccess = checkout.getJSONObject("payment_success");
                            if (paymentSuccess.has("integrations")) {

                                JSONObject orderIntegrations = paymentSuccess.getJSONObject("integrations");
                                if (orderIntegrations.has("limespot")) {
                                    prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "LIMESPOT", orderIntegrations.getString("limespot"));
                                } else {
                                    prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "LIMESPOT");
                                }
                                if (orderIntegrations.has("shopify")) {
                                    prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "shopify_recommendation", orderIntegrations.getString("shopify"));
                                } else {
                                    prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "shopify_recommendation");
                                }
                                if (orderIntegrations.has("nosto")) {
                                    prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "nosto", orderIntegrations.getString("nosto"));
                                } else {
                                    prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.checkoutPrefix) + "nosto");
                                }
                                prefsPrivateEditor.putString("payment_success", paymentSuccess.toString());
                            }
                            if (paymentSuccess.has("layout_id")) {
                                // Stored under "payment_successlayout_id", the section name joined
                                // to the field name.
                                prefsPrivateEditor.putString("payment_successlayout_id", paymentSuccess.getString("layout_id"));
                            } else {
                                prefsPrivateEditor.remove("payment_successlayout_id");
                            }
                        }
                        //payment success key end
                    }
                    // checkout code end
                    // currency code start
                    if (settings.has("currency")) {

                        // When currency is missing, the multi-currency flag is left as it was;
                        // inside, every path ends by writing that flag.
                        JSONObject currency = settings.getJSONObject("currency");
                        // currency multi_currency key start
                        if (currency.has("multi_currency")) {
                            JSONObject multiCurrency = currency.getJSONObject("multi_currency");
                            if (!multiCurrency.isNull("enabled")) {
                                // Example: enabled true with currencies [] sets enabled false, but
                                // internationalization true then forces it back to true. enabled
                                // true with currencies null keeps an empty array, leaves enabled
                                // true and does not touch the stored currency list.
                                boolean enabled = multiCurrency.getBoolean("enabled");
                                boolean internationalization = false;
                                if(!multiCurrency.isNull("internationalization")) {
                                    internationalization = multiCurrency.getBoolean("internationalization");
                                }
                                if (enabled) {
                                    JSONArray currencyArray = new JSONArray();
                                    if(!multiCurrency.isNull("currencies")) {
                                        currencyArray = multiCurrency.getJSONArray("currencies");
                                        if (currencyArray.length() > 0) {
                                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.currenciesKey), currencyArray.toString());
                                        } else {
                                            enabled = false;
                                        }
                                    }
                                    if(internationalization)
                                    {
                                        // The presenter gets the currency array text ("[]" when
                                        // none are listed) and default_currency, which is required
                                        // here and throws if missing, stopping the remaining
                                        // sections.
                                        MultiCurrencyPresenter multiCurrencyPresenter = new MultiCurrencyPresenter(currencyArray.toString(), myContext, multiCurrency.getString("default_currency"));
                                        multiCurrencyPresenter.loadCurrencies();
                                        enabled = true;
                                    }
                                    // The internationalization flag is written only when enabled
                                    // is true. When disabled, an older stored value remains.
                                    prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.multiCurrencyInternationalization), internationalization);
                                    // the conversion rates service CurrencyRateFetcher asks
                                    if (!multiCurrency.isNull("currency_values_url")) {
                                        prefsPrivateEditor.putString("CURRENCY_VALUES_URL", multiCurrency.getString("currency_values_url"));
                                    }
                                }
                                // Written after the adjustments above, so it reflects the
                                // empty-list and internationalization rules, not the raw payload
                                // value.
                                prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.multiCurrencyEnabled), enabled);
                            } else {
                                prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.multiCurrencyEnabled), false);
                            }
                        } else {
                            prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.multiCurrencyEnabled), false);
                        }
                    }
                    // currency code end
                    // language code start: the store's languages, listed as the currencies are
                    if (settings.has("language") && settings.getJSONObject("language").has("multi_language")) {
                        JSONObject multiLanguage = settings.getJSONObject("language").getJSONObject("multi_language");
                        // Enabled only when enabled is true and languages is non-null; languages
                        // must then be an array. When disabled, only the flag is set false and any
                        // stored language list stays.
                        boolean enabled = !multiLanguage.isNull("enabled") && multiLanguage.getBoolean("enabled") && !multiLanguage.isNull("languages");
                        if (enabled) {
                            prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.tag_multi_lang_list), multiLanguage.getJSONArray("languages").toString());
                        }
                        prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.tag_multi_lang), enabled);
                    } else {
                        prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.tag_multi_lang), false);
                    }
                    // language code end
                    // integrations code start
                    if (!settings.isNull("integrations")) {
                        // When integrations is missing or null, none of the integration keys or
                        // wishlist flags is touched.
                        JSONObject integrations = settings.getJSONObject("integrations");
                        if (!integrations.isNull("videoplayer")) {

                            JSONObject videoplayer = integrations.getJSONObject("videoplayer");
                            // enabled is required. The stored flag is true when enabled, and
                            // otherwise removed so readers get their default.
                            if (videoplayer.getBoolean("enabled")) {
                                prefsPrivateEditor.putBoolean(myContext.getString(AppResources.StringKeys.videoPlayerEnabled), videoplayer.getBoolean("enabled"));
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.videoPlayerEnabled));
                            }

                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.videoPlayerEnabled));
                        }

                        //js contents prefetch start
                        if (!integrations.isNull("scripts")) {

                            // When scripts is missing, both stored webview arrays are removed. The
                            // downloaded content kept by downloadContain under its own keys is
                            // left in place.
                            JSONObject scripts = integrations.getJSONObject("scripts");
                            if (!scripts.isNull("pdp_webviews")) {

                                JSONArray pdpArray = scripts.getJSONArray("pdp_webviews");
                                // Downloads are started before the array is saved. downloadContain
                                // uses the bare names "pdp_webviews" and "cart_webviews" as key
                                // prefixes, while the arrays go under the product and cart
                                // prefixes.
                                downloadContain("pdp_webviews", pdpArray);
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.productPrefix) + "stored_webiew", pdpArray.toString());
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "stored_webiew");
                            }

                            if (!scripts.isNull("cart_webviews")) {

                                JSONArray cartArray = scripts.getJSONArray("cart_webviews");
                                downloadContain("cart_webviews", cartArray);
                                prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.cartPrefix) + "cart_webviews", cartArray.toString());
                            } else {
                                prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.cartPrefix) + "cart_webviews");
                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.cartPrefix) + "cart_webviews");
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.productPrefix) + "stored_webiew");
                        }
                        //js contents prefetch end

                        //variant_image_automator start
                        if (!integrations.isNull("variant_image_automator")) {

                            JSONObject variant_image_automator = integrations.getJSONObject("variant_image_automator");
                            if (variant_image_automator.getBoolean("enabled")) {
                                // The fetch runs on the io scheduler and delivers to an observer
                                // that does nothing. The config JSON is stored at once, whatever
                                // the fetch later does.
                                VariantImageConfigLoader variantImageConfigLoader = new VariantImageConfigLoader(myContext, variant_image_automator);
                                variantImageConfigLoader.fetchConfig().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<ConfigModel>() {
                                    @Override
                                    public void onNext(ConfigModel configModel) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                                prefsPrivateEditor.putString("variant_image_automator", variant_image_automator.toString());
                            } else {
                                prefsPrivateEditor.remove("variant_image_automator");
                            }

                        } else {
                            prefsPrivateEditor.remove("variant_image_automator");
                        }
                        //variant_image_automator end
                        //variant_swatch_king start
                        if (!integrations.isNull("variant_swatch_king")) {

                            JSONObject variant_swatch_king = integrations.getJSONObject("variant_swatch_king");
                            if (variant_swatch_king.getBoolean("enabled")) {
                                // Works like the image automator: the fetch runs in the background
                                // and the config is stored right away, independent of its result.
                                SwatchKingConfigLoader swatchKingConfigLoader = new SwatchKingConfigLoader(myContext, variant_swatch_king);
                                swatchKingConfigLoader.fetchConfig().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<ConfigModel>() {
                                    @Override
                                    public void onNext(ConfigModel configModel) {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        prefsPrivateEditor.remove("variant_swatch_king");
                                        prefsPrivateEditor.remove("variant_swatch_king_config");
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                                prefsPrivateEditor.putString("variant_swatch_king", variant_swatch_king.toString());
                            } else {
                                prefsPrivateEditor.remove("variant_swatch_king");
                                prefsPrivateEditor.remove("variant_swatch_king_config");
                            }

                        } else {
                            prefsPrivateEditor.remove("variant_swatch_king");
                            prefsPrivateEditor.remove("variant_swatch_king_config");
                        }
                        //variant_swatch_king end
                        //livestreaming start
                        if (!integrations.isNull("livestreaming")) {

                            JSONObject livestreaming = integrations.getJSONObject("livestreaming");
                            // enabled is required. Disabling removes the flag but leaves the
                            // extra-details JSON from an earlier enabled payload.
                            if (livestreaming.getBoolean("enabled")) {
                                prefsPrivateEditor.putBoolean("livestreaming", livestreaming.getBoolean("enabled"));
                                prefsPrivateEditor.putString("livestreamingextra_details", livestreaming.toString());
                            } else {
                                prefsPrivateEditor.remove("livestreaming");
                            }
                        } else {
                            prefsPrivateEditor.remove("livestreaming");
                        }
                        //livestreaming end
                        //reviews
                        if (integrations.has("reviews")) {
                            String reviews = integrations.getString("reviews");
                            try {
                                // A parse or field error is swallowed and leaves the stored value
                                // unchanged. A show of true stores the raw string under the
                                // integrations key plus "reviews".
                                JSONObject reviewJson = new JSONObject(reviews);
                                if((!reviewJson.isNull("show")) && reviewJson.getBoolean("show")) {
                                    prefsPrivateEditor.putString(myContext.getString(AppResources.StringKeys.integrationsKey) + "reviews", reviews);
                                }
                                else{
                                    // The hidden case removes the "...reviews" key written above,
                                    // so a previously stored review config is cleared.
                                    prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.integrationsKey) + "reviews");
                                }
                            } catch (Exception ignored) {

                            }
                        } else {
                            prefsPrivateEditor.remove(myContext.getString(AppResources.StringKeys.integrationsKey) + "reviews");
                        }
                        //floating_widget start
                        if (!integrations.isNull("floating_widget")) {

                            JSONObject floating_widget = integrations.getJSONObject("floating_widget");
                            // show is required. A hidden widget writes false explicitly and drops
                            // the details, while a missing widget removes both keys.
                            if (floating_widget.getBoolean("show")) {
                                prefsPrivateEditor.putBoolean("floating_widget_enabled", floating_widget.getBoolean("show"));
                                prefsPrivateEditor.putString("floating_widget_enabledextra_details", floating_widget.toString());
                            } else {
                                prefsPrivateEditor.putBoolean("floating_widget_enabled", false);
                                prefsPrivateEditor.remove("floating_widget_enabledextra_details");
                            }
                        } else {
                            prefsPrivateEditor.remove("floating_widget_enabled");
                            prefsPrivateEditor.remove("floating_widget_enabledextra_details");
                        }
                        //floating_widget end
                        //wishlist start
                        if (!integrations.isNull("wishlist")) {

                            // Every branch of the wishlist section writes apiToken, so the flag
                            // always matches this payload.
                            JSONObject wishlist = integrations.getJSONObject("wishlist");
                            if (!wishlist.isNull("swym")) {
                                JSONObject swym = wishlist.getJSONObject("swym");
                                if (swym.getBoolean("enabled")) {
                                    // apply writes asynchronously, and with it goes every edit
                                    // queued on this editor so far.
                                    prefsPrivateEditor.putString("swym", swym.toString()).apply();
                                    // apiToken and apiPrefix are static AppConfig fields, set in
                                    // memory only, and are read later by code outside this class.
                                    AppConfig.ApiSettings.apiToken = true;
                                    AppConfig.ApiSettings.apiPrefix = "swym";
                                    // useSandbox changes only when swym_v3_enabled is present;
                                    // otherwise it keeps the value from an earlier call. That
                                    // value picks between loadWishlist and sync below.
                                    if (swym.has("swym_v3_enabled")) {
                                        AppConfig.ApiSettings.useSandbox = swym.optBoolean("swym_v3_enabled",false);
                                    }
                                    // The customer is restored from preferences before the
                                    // wishlist load or sync starts. Calls marked as coming from
                                    // customization skip both steps.
                                    if (!isFromCustomization) {
                                        initializeCustomerObject();
                                        if(AppConfig.ApiSettings.useSandbox){
                                            WishlistManager.INSTANCE.loadWishlist(myContext);
                                        }else {
                                            WishListRepository.INSTANCE.sync(myContext);
                                        }
                                    }
                                } else {
                                    // A disabled or missing wishlist entry clears the in-memory
                                    // flag and removes the stored config. It leaves apiPrefix and
                                    // useSandbox unchanged.
                                    AppConfig.ApiSettings.apiToken = false;
                                    prefsPrivateEditor.remove("swym").apply();
                                }
                            } else {
                                AppConfig.ApiSettings.apiToken = false;
                                prefsPrivateEditor.remove("swym").apply();
                            }
                        } else {
                            AppConfig.ApiSettings.apiToken = false;
                            prefsPrivateEditor.remove("swym").apply();
                        }
                        //wishlist end
                    }
                    // integrations  code end
                    // global code start
                    if (settings.has("global")) {
                        // When global is missing, its keys are left as they were and
                        // AppConfig.appSettings keeps its earlier object.
                        JSONObject global = settings.getJSONObject("global");
                        //promo_products
                        if (global.has("promo_products")) {
                            JSONObject promoProducts = global.getJSONObject("promo_products");
                            if (promoProducts.has("enabled") && promoProducts.getBoolean("enabled")) {
                                // Each put or remove in this block is committed at once, which
                                // also writes every edit queued before it.
                                prefsPrivateEditor.putString("promo_products", promoProducts.toString()).commit();
                            } else {
                                prefsPrivateEditor.remove("promo_products").commit();
                            }
                        } else {
                            prefsPrivateEditor.remove("promo_products").commit();
                        }
                        //shop_the_look
                        if (global.has("shop_the_look")) {
                            JSONObject shopTheLook = global.getJSONObject("shop_the_look");
                            if (shopTheLook.has("enabled") && shopTheLook.getBoolean("enabled")) {
                                prefsPrivateEditor.putString("shop_the_look", shopTheLook.toString()).commit();
                            } else {
                                prefsPrivateEditor.remove("shop_the_look").commit();
                            }
                        } else {
                            prefsPrivateEditor.remove("shop_the_look").commit();
                        }


                        if (global.has("showDefaultVariantOnly")) {
                            // The field's presence alone writes true; its value is ignored, and
                            // this method never removes or clears the flag.
                            prefsPrivateEditor.putBoolean("show_default_variant_only", true);
                        }
                        //textstyle key start
                        if (global.has("textstyle")) {

                            // The text style is stored as its string form and removed when absent.
                            prefsPrivateEditor.putString("apptextstyle", global.getString("textstyle"));
                        } else {
                            prefsPrivateEditor.remove("apptextstyle");
                        }
                        //textstyle key end

                        //variant_config  key start
                        if (global.has("variant_config")) {

                            String variantConfig = global.getString("variant_config");
                            if (!TextUtils.isEmpty(variantConfig)) {
                                // variant_config is a JSON string parsed here, and enabled is
                                // required. AppConfig.appSettings holds the parsed object in
                                // memory only and is set to null on every other path.
                                JSONObject jsonObject1 = new JSONObject(variantConfig);
                                if (jsonObject1.getBoolean("enabled")) {
                                    AppConfig.appSettings = jsonObject1;
                                } else {
                                    AppConfig.appSettings = null;
                                }
                            } else {
                                AppConfig.appSettings = null;
                            }


                        } else {
                            AppConfig.appSettings = null;
                        }
                        //variant_config  key end
                        if (global.has("product.image.sticker")) {
                            // The field name contains dots and is read as one literal key, not as
                            // a path, then stored under product_image_sticker.
                            prefsPrivateEditor.putString("product_image_sticker", global.getString("product.image.sticker"));
                        } else {
                            prefsPrivateEditor.remove("product_image_sticker");
                        }
                        // global integration key start
                        if (!global.isNull("product_listing")) {
                            // The listing integrations go under "global" plus the listing prefix
                            // plus the integrations key. When product_listing is null or missing,
                            // the stored value stays.
                            JSONObject product_listing = global.getJSONObject("product_listing");
                            if (product_listing.has("integrations")) {
                                JSONObject integrations = product_listing.getJSONObject("integrations");
                                prefsPrivateEditor.putString("global" + myContext.getString(AppResources.StringKeys.plpPrefix) + myContext.getString(AppResources.StringKeys.integrationsKey), integrations.toString());
                            } else {
                                prefsPrivateEditor.remove("global" + myContext.getString(AppResources.StringKeys.plpPrefix) + myContext.getString(AppResources.StringKeys.integrationsKey));
                            }
                        }
                        // global integration key end

                    }

                    // global code end
                } catch (Exception e) {
                    // Reports the failure without rethrowing, so the commit below still runs for
                    // the sections already parsed.
                    new CrashReportTask(myContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }
                // Runs whether parsing finished or stopped early, saving every edit made up to
                // that point.
                prefsPrivateEditor.commit();
            }

            // Runs after the settings commit, and is reached unless something outside the settings
            // try throws first.
            SDKUtility.getInstance(myContext).initializeBuyClient();
        } catch (Exception e) {
            // Catches failures in the required credential fields and anything else outside the
            // settings try. Nothing is committed on this path unless a commit ran earlier.
            new CrashReportTask(myContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

        }
    }

    /**
     * Restores the SDK customer from the stored Gson JSON, only when a user is signed in and the
     * SDK holds no customer yet. An empty stored string leaves the SDK customer null.
     */
    private void initializeCustomerObject() {
        if (IsUserLoggedIn()) {
            if (SDKUtility.getCustomer() == null) {
                String customerString = getUserDetailsByKey(CUSTOMEROBJECT);
                if (!TextUtils.isEmpty(customerString)) {
                    Gson gson = new Gson();
                    CustomerModel customerModel = gson.fromJson(customerString, CustomerModel.class);
                    SDKUtility.setCustomer(customerModel);
                }
            }
        }
    }


    /**
     * True only when the customer file has a non-empty ID. A missing key and an empty string both
     * count as signed out.
     */
    public boolean IsUserLoggedIn() {
        boolean isLoggedIn = false;

        SharedPreferences pref = myContext.getSharedPreferences(USER_BASIC_DETAILS, 0);
        if (pref.contains(ID)) {
            String id = pref.getString(ID, "");
            if (!TextUtils.isEmpty(id)) {
                isLoggedIn = true;
            }
        }
        return isLoggedIn;
    }

    /**
     * false when sdk_cache was never stored or was removed by storeEcomm.
     */
    public boolean isSDKCacheEnable() {
        return sharedPreferences.getBoolean("sdk_cache", false);
    }


    /**
     * Returns "" when the key has never been stored or was cleared by clearEcomData.
     */
    public String getApp_api_key() {
        return sharedPreferences.getString("app_api_key", "");
    }




    /**
     * The SDK values are written on every storeEcomm call, defaulting to "" when the payload lacks
     * them.
     */
    public String get_Sdk_api_key() {
        return sharedPreferences.getString("sdk_api_key", "");
    }
    public String get_Sdk_App_ID() {
        return sharedPreferences.getString("sdk_app_id", "");
    }




    public String getApp_token() {
        return sharedPreferences.getString("app_token", "");
    }

    /**
     * Returns "" when the key has never been stored; nothing in this class writes it.
     */
    public String getMobile_api_key() {
        return sharedPreferences.getString("mobile_api_key", "");
    }

    public String getMobile_channel_id() {
        return sharedPreferences.getString("mobile_channel_id", "");
    }

    public String getShop_name() {
        return sharedPreferences.getString("shop_name", "");
    }


    public String getShop_url() {
        return sharedPreferences.getString("shop_url", "");
    }

    /**
     * Returns "" when the key has never been stored; nothing in this class writes it.
     */
    public String getShopDomain() {
        return sharedPreferences.getString("shop_domain", "");
    }


    /**
     * Returns "" until a payload carrying proxy_url has been stored.
     */
    public String getProxy_url() {
        return sharedPreferences.getString("proxy_url", "");
    }

    public String getURL(int i) {

        String url = "/admin/api/2022-10/products.json";
        switch (i) {
            case 1: {
                url = "/admin/api/2022-10/smart_collections.json";
                break;
            }
            case 3: {
                // Ends with an empty collection_id value, so the caller appends the id. Cases 16
                // and 20 end the same way.
                url = "/admin/api/2022-10/products.json?collection_id=";
                break;
            }
            case 6: {
                url = "/admin/api/2022-10/custom_collections.json";
                break;
            }
            case 9: {
                url = "/admin/api/2022-10/shop.json";
                break;
            }
            case 10: {
                url = "/admin/api/2022-10/pages.json";
                break;
            }
            case 11:
            case 18: {
                // keeps the default products path
                break;
            }
            case 12: {
                url = "/admin/api/2022-10/policies.json";
                break;
            }
            case 15: {
                url = getProxy_url() + "?func=getNavigationLinks";
                break;
            }
            case 16: {
                url = getProxy_url() + "?func=getProductsListing&categories_url=";
                break;
            }
            case 19: {
                url = getProxy_url() + "?func=getHomePageResources";
                break;
            }
            case 20: {
                url = getProxy_url() + "?func=getPages&auth=";
                break;
            }
            case 21: {
                url = getProxy_url() + "?func=getPaginatedProductsByCollection&collection=featured_mobile_products";
                break;
            }
            case 22: {
                url = getProxy_url() + "?func=getCustomerAccountSetting";
                break;
            }
            case 23: {
                url = getProxy_url() + "?func=getNavigationLinks&app=preview";
                break;
            }
            case 24: {
                url = "/admin/api/2022-10/countries.json";
                break;
            }
            case 26: {
                url = "/admin/api/2022-10/checkouts/";
                break;
            }
            case 27: {
                // Cases 27 and 28 return early, using the domain from AppConfig.clientInfo instead
                // of shop_url. The angle-bracket placeholders remain literally in the returned
                // path.
                return "https://" + AppConfig.clientInfo.getMyshopify_domain() + "/admin/products/<product_id>/metafields.json";
            }
            case 28: {
                return "https://" + AppConfig.clientInfo.getMyshopify_domain() + "/admin/collections/<id>/metafields.json";
            }
            default:
                url = null;
                break;
        }

        // Joins the scheme, the stored shop host and the chosen path for every case that did not
        // return early.
        url = "https://" + getShop_url() + url;

        return url;
    }

    /**
     * Caches the raw countries response in the main file under a resource-named key and commits
     * synchronously.
     */
    public void setAllCountriesResponse(String stringResponse) {
        SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
        prefsPrivateEditor.putString(myContext.getResources().getString(AppResources.StringKeys.allCountriesKey), stringResponse);
        prefsPrivateEditor.commit();
    }

    /**
     * Returns "" until setAllCountriesResponse has stored a response.
     */
    public String getAllCountriesResponse() {
        return sharedPreferences.getString(myContext.getResources().getString(AppResources.StringKeys.allCountriesKey), "");
    }

    /**
     * Defaults to true for a missing key. A value stored under the tag with a non-boolean type
     * makes getBoolean throw, and the catch turns that into true as well.
     */
    public boolean showOutOfStockProducts(String tag) {
        try {
            return sharedPreferences.getBoolean(tag, true);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reads the customer file the same way as getKeyValuePair, returning "" for a missing key.
     */
    public String getUserDetailsByKey(String key) {
        String value = "";
        SharedPreferences pref = myContext.getSharedPreferences(USER_BASIC_DETAILS, 0);
        if (pref.contains(key)) {
            value = pref.getString(key, "");
        }
        return value;
    }
    /**
     * Writes to the customer file the same way as storeKeyValuePair, reporting failures through
     * CrashReportTask.
     */
    public void storeUserDetailsByKeyValuePair(String key, String value) {
        try {
            SharedPreferences pref = myContext.getSharedPreferences(USER_BASIC_DETAILS, 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            new CrashReportTask(myContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Stores half of the whole days from now until token expiry, using integer division. Example:
     * 13 days stores "6", and 1 day stores "0". A null token model or failure inside elapsedTime
     * is reported through CrashReportTask and nothing is stored.
     */
    public void storeRenewDays(CustomerModel.AccessTokenModel accessTokenModel) {
        try {
            int days = (int) ProductMapper.elapsedTime(Calendar.getInstance().getTime(), accessTokenModel.expiryDate, TimeUnit.DAYS);
            String dayStr = String.valueOf(days / 2);
            Logger.debug(TAG, "Token renewal days : " + days);
            Logger.debug(TAG, "Token renewal half days : " + dayStr);
            storeUserDetailsByKeyValuePair(RENEW_DAYS, dayStr);
        } catch (Exception e) {
            new CrashReportTask(myContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Returns products in the order of the comma-separated ids, taking the first product whose id
     * matches each one. Ids with no match are skipped, and a repeated id adds the same product
     * again. Ids are not trimmed: "5, 7" looks for " 7". Cost is ids times products.
     */
    public ArrayList<ProductModel> sortProductsByIds(String productIds, ArrayList<ProductModel> productModelServerClient) {
        ArrayList<ProductModel> productModelsFetched = new ArrayList<>();

        String[] ids = productIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < productModelServerClient.size(); j++) {
                if (productModelServerClient.get(j).getProduct_id().equals(ids[i])) {
                    productModelsFetched.add(productModelServerClient.get(j));
                    break;
                }
            }
        }
        return productModelsFetched;
    }

    /**
     * Returns the first variant whose id equals varaintId, ignoring case, or null when the list is
     * null or nothing matches. varaintId must be non-null because equalsIgnoreCase is called on
     * it.
     */
    public Variant getVariantByVariantId(String varaintId, ArrayList<Variant> productModel) {
        Variant variant = null;
        if (productModel != null) {
            for (int i = 0; i < productModel.size(); i++) {
                if (varaintId.equalsIgnoreCase(productModel.get(i).getVariants_Id())) {
                    variant = productModel.get(i);
                    break;
                }
            }
        }
        return variant;
    }

    /**
     * Downloads the content behind each shown entry's link once and stores it in shared preferences
     * under key + id + version. Entries with version "v0" are skipped; hidden entries are removed.
     */
    private void downloadContain(final String key, JSONArray jsonArray) {

        // A null or empty array does nothing. One editor is shared by the loop and by every
        // asynchronous callback, so each commit also writes whatever else is pending on it.
        if (jsonArray != null && jsonArray.length() > 0) {
            final Editor prefsPrivateEditor = sharedPreferences.edit();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element has its own try, so a malformed entry is skipped without stopping
                // the loop. Examples are an element that is not an object, or one missing show or
                // link.
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // version becomes "" when missing or null. A version equal to "v0", in any
                    // letter case, is skipped entirely: it is neither downloaded nor removed.
                    final String version = (!object.isNull("version") ? object.getString("version") : "");
                    if (!version.equalsIgnoreCase("v0")) {
                        if (object.getBoolean("show")) {
                            final String id = object.has("id") ? object.getString("id") : "";
                            // The cache key joins key, id and version with no separator. Example:
                            // "pdp_webviews", id "7", version "v2" give "pdp_webviews7v2". A new
                            // version therefore triggers a fresh download, while the old entry
                            // stays.
                            final String previousString = sharedPreferences.getString(key + id + version, "");
                            if (TextUtils.isEmpty(previousString)) {
                                String url = object.getString("link");
                                NotificationApi notificationApi = new NotificationApi(myContext.getApplicationContext(), url);
                                // In RxJava, subscribeOn acts upstream wherever it sits in the
                                // chain, so the fetch runs on io and onNext runs on the main
                                // thread. Each response is committed as it arrives; fetch errors
                                // are ignored, so the next call tries again.
                                notificationApi.fetchContent().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver<String>() {
                                    @Override
                                    public void onNext(String response) {
                                        try {
                                            prefsPrivateEditor.putString(key + id + version, response);
                                            prefsPrivateEditor.commit();
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                            }
                        } else {
                            // A hidden entry removes its cached content at once, using the same
                            // joined key as the download.
                            final String id = object.has("id") ? object.getString("id") : "";
                            prefsPrivateEditor.remove(key + id + version);
                            prefsPrivateEditor.commit();
                        }
                    }
                } catch (Exception e) {
                }
            }

        }

    }

    /**
     * When the feature with id "31" exists, it sets AppConfig.isLoggedIn true and starts a
     * background pull whose results are ignored; otherwise it sets the flag false. Any exception,
     * including one from the lookup, is swallowed and leaves the flag unchanged.
     */
    private void pullNotificationsRequest() {
        try {
            if (PlobalFunctions.getInstance(myContext).getFeatureById("31") != null) {
                AppConfig.isLoggedIn = true;
                NotificationApi notificationApi = new NotificationApi(myContext.getApplicationContext(), "");
                notificationApi.pullNotifications().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver<ConfigModel>() {
                    @Override
                    public void onNext(ConfigModel configModel) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                AppConfig.isLoggedIn = false;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset with SHA-256, which gives 32
     * bytes. These become 64 uppercase hex characters, and the Base64 of those ASCII characters,
     * with NO_WRAP, is 88 characters long. If SHA-256 is unavailable the input is returned
     * unchanged.
     */
    public String getSHA256_Base64(String stringBody) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(stringBody.getBytes());
            String normalString = bytesToHexUpperString(digest.digest());
            byte[] actualByte = normalString.getBytes();
            return android.util.Base64.encodeToString(actualByte, android.util.Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return stringBody;
        }


    }


    /**
     * Turns each byte into two hex digits, high nibble first, using a lowercase digit table, then
     * uppercases the whole string. Example: byte 0xAB gives v 171, 171 >>> 4 is 10 for 'a' and 171
     * & 0x0F is 11 for 'b', so "AB". Masking with 0xFF makes byte -1 come out as "FF".
     */
    public String bytesToHexUpperString(byte[] hashInBytes) {

        StringBuilder sb = new StringBuilder();
        sb.append("0123456789abcdef".toCharArray());
        char[] hexChars = new char[hashInBytes.length * 2];
        for (int j = 0; j < hashInBytes.length; j++) {
            int v = hashInBytes[j] & 0xFF;
            hexChars[j * 2] = sb.charAt(v >>> 4);
            hexChars[j * 2 + 1] = sb.charAt(v & 0x0F);
        }
        return new String(hexChars).toUpperCase();

    }
}
