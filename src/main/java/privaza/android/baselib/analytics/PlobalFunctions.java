/*
 * Serves as one process-wide helper, created by getInstance around the application context, that
 * reads the store setup from the app's SharedPreferences and prepares data for the screens. Most
 * configuration getters parse the saved init reply again through appJson on each call, so they
 * follow the latest saved reply. initialize copies client fields, themes, language and
 * integrations into AppConfig and must run before screens read AppConfig.clientInfo. Prices flow
 * from formatPrice through convertPrice and applyFormat, which fills the {{amount}} tokens of the
 * money format. Settings, push state and the analytics methods, which only call Logger, share the
 * same preferences file.
 */
package privaza.android.baselib.analytics;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import privaza.android.baselib.ResourceIds.StringIds;
import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.model.UserBasicInfo;
import privaza.android.baselib.model.Variant;

/**
 * The app's shared functions: the app maker's API address, the store configuration from the init
 * reply (client details, theme, features, payment options), price and text formatting, the device
 * and push registration values, and the analytics calls of the screens.
 *
 * <p>The init reply is the JSON that SplashActivity saves in the app's preferences under
 * {@code review_client_details}; its {@code app} object holds the client fields under the names of
 * {@link ClientBasicInfo}, {@code theme_json}, {@code features} and {@code integrations}.
 */
public class PlobalFunctions {

    /** JVM system property that points the app maker's API at another server. */
    public static final String API_BASE_PROPERTY = "plobal.api.base";
    /** The app maker's API as the app normally uses it. */
    private static final String DEFAULT_API_BASE = "https://backend.example/api/apps/v1.1/";

    /**
     * Matches a money-format token such as "{{ amount }}" or
     * "{{amount_no_decimals_with_comma_separator}}". Group 1 is the token name: "amount" followed
     * only by lowercase letters or underscores.
     */
    private static final Pattern AMOUNT_TOKEN = Pattern.compile("\\{\\{\\s*(amount[a-z_]*)\\s*\\}\\}");

    /**
     * The single instance, created lazily by getInstance. tintBitmap reads it statically and falls
     * back to black while it is still null.
     */
    private static PlobalFunctions instance;

    private final Context context;
    /**
     * Preferences file named after the package and private to the app. Every setting read or
     * written below lives here.
     */
    private final SharedPreferences prefs;
    /**
     * Measured once, when the instance is created, and read by the width helpers, getDrawerWidth
     * and computeRatioSize.
     */
    public int screenWidth;
    private String currentFeatureName = "";

    private PlobalFunctions(Context context) {
        // Keeps the application context, so this instance, which lives as long as the process,
        // holds no activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    public static PlobalFunctions getInstance(Context context) {
        // No locking: the first call creates the instance, and the context passed to later calls
        // is ignored.
        if (instance == null) {
            instance = new PlobalFunctions(context);
        }
        return instance;
    }

    public static PlobalFunctions getInstanceOfPlobalFunctions(Context context) {
        return getInstance(context);
    }

    // ---- the app maker's API -----------------------------------------------------------------

    /** Base URL of the app maker's API, ending in "/": the system property when set. */
    public String getApiBaseUrl(Context context) {
        String base = System.getProperty(API_BASE_PROPERTY, DEFAULT_API_BASE);
        // A base without a trailing slash gets one added, so callers can append relative paths
        // directly.
        return base.endsWith("/") ? base : base + "/";
    }

    public String getBaseUrl(Context context) {
        return getApiBaseUrl(context);
    }

    // ---- store configuration from the init reply ---------------------------------------------

    private JSONObject appJson() {
        try {
            // The key name comes from a string resource. A missing entry reads as "" and returns
            // null without parsing.
            String saved = prefs.getString(context.getString(StringIds.review_client_details), "");
            if (!TextUtils.isEmpty(saved)) {
                // Only the "app" object is used. A reply without it gives null, and unparsable
                // JSON is logged and also gives null.
                return new JSONObject(saved).optJSONObject("app");
            }
        } catch (Exception e) {
            Logger.error("PlobalFunctions", "init reply: " + e.getMessage());
        }
        return null;
    }

    private JSONObject themeJson() {
        JSONObject app = appJson();
        return app != null ? app.optJSONObject("theme_json") : null;
    }

    /** Loads the client details saved from the last init reply into AppConfig. */
    public void initialize() {
        // Without a saved reply nothing changes, so AppConfig keeps whatever it already held.
        JSONObject app = appJson();
        if (app == null) {
            return;
        }
        ClientBasicInfo info = AppConfig.clientInfo;
        // Fields are written in place into the shared AppConfig.clientInfo. Each optString or
        // optBoolean falls back to the current value, so a key missing from the reply keeps the
        // field as it was instead of clearing it.
        info.setApp_id(app.optString("app_id", info.getApp_id()));
        info.setApp_key(app.optString("app_key", info.getApp_key()));
        info.setClient_id(app.optString("client_id", info.getClient_id()));
        info.setName(app.optString("name", info.getName()));
        info.setMenu_type(app.optString("menu_type", info.getMenu_type()));
        info.setMyshopify_domain(app.optString("myshopify_domain", info.getMyshopify_domain()));
        info.setCurrency(app.optString("currency", info.getCurrency()));
        info.setCurrency_format(app.optString("currency_format", info.getCurrency_format()));
        info.setStore_currency_format(app.optString("store_currency_format", info.getStore_currency_format()));
        info.setStore_currency_original_format(app.optString("store_currency_original_format", info.getStore_currency_original_format()));
        info.setCustomer_account(app.optString("customer_account", info.getCustomer_account()));
        info.setSplash_path(app.optString("splash_path", info.getSplash_path()));
        info.setLogo_path(app.optString("logo_path", info.getLogo_path()));
        info.setStart_feature(app.optString("start_feature", info.getStart_feature()));
        info.setGa_trackingId(app.optString("ga_trackingId", info.getGa_trackingId()));
        info.setAndroid_pay_key(app.optString("android_pay_key", info.getAndroid_pay_key()));
        info.setEmail(app.optString("email", info.getEmail()));
        info.setIntercom_user_id(app.optString("intercom_user_id", info.getIntercom_user_id()));
        info.setIs_preview_app(app.optBoolean("is_preview_app", info.is_preview_app()));
        info.setIs_free_trial_expired(app.optBoolean("is_free_trial_expired", info.is_free_trial_expired()));
        info.setIs_myaccount_webview(app.optBoolean("is_myaccount_webview", info.is_myaccount_webview()));
        info.setIs_deep_linking_enable(app.optBoolean("is_deep_linking_enable", info.is_deep_linking_enable()));
        info.setIs_dependant_product_options(app.optBoolean("is_dependant_product_options", info.is_dependant_product_options()));
        // Header and menu themes are replaced only when theme_json exists. toThemeModel turns a
        // missing header or menu object into null.
        JSONObject theme = app.optJSONObject("theme_json");
        if (theme != null) {
            info.setHeaderThemeModel(toThemeModel(theme.optJSONObject("header")));
            info.setMenuThemeModel(toThemeModel(theme.optJSONObject("menu")));
        }
        // The language and currency the shopper chose in their lists win over the store's
        // default; the chosen language's locale applies to the screens from now on.
        LanguageModel chosenLanguage = savedLanguage();
        if (chosenLanguage != null) {
            info.setSelectedLanguage(chosenLanguage);
            // The saved country_code is used as the language of the Locale. For example, "fr"
            // makes French the locale LocaleHelper applies to screens created from now on.
            LocaleHelper.locale = new Locale(chosenLanguage.getCountry_code());
        }
        // A currency already selected, such as one resetConfig carried over, is not replaced by
        // the saved one.
        if (info.getSelectedCurrency() == null) {
            info.setSelectedCurrency(savedCurrency());
        }
        JSONObject language = app.optJSONObject("language");
        // The store's own language is used only when no choice exists. Running after the
        // saved-language step is what gives the shopper's choice priority.
        if (language != null && info.getSelectedLanguage() == null) {
            LanguageModel model = new LanguageModel();
            model.setName(language.optString("name"));
            model.setCountry_code(language.optString("country_code"));
            model.setLanguage_namespace(language.optString("language_namespace"));
            info.setSelectedLanguage(model);
        }
        JSONArray integrations = app.optJSONArray("integrations");
        if (integrations != null) {
            // The list is rebuilt only when the reply holds an integrations array; otherwise the
            // earlier entries stay. Entries that are not objects are skipped.
            AppConfig.integrations.clear();
            for (int i = 0; i < integrations.length(); i++) {
                JSONObject item = integrations.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                IntegrationsModel model = new IntegrationsModel();
                model.setId(item.optString("id"));
                model.setIntegration_id(item.optString("integration_id"));
                model.setType(item.optString("type"));
                model.setLabel(item.optString("label"));
                model.setValue(item.optString("value"));
                model.setUrl(item.optString("url"));
                model.setPosition(item.optString("position"));
                model.setVersion(item.optString("version"));
                model.setDetailsObject(item.optJSONObject("details"));
                AppConfig.integrations.add(model);
            }
        }
    }

    /** The language saved by the language list (its JSON form under "multi_language"), or null. */
    private LanguageModel savedLanguage() {
        try {
            // With nothing saved, the empty string fails to parse and the method returns null. Any
            // parsable object gives a model, even with empty fields.
            JSONObject saved = new JSONObject(prefs.getString("multi_language", ""));
            LanguageModel model = new LanguageModel();
            model.setName(saved.optString("name"));
            model.setCountry_code(saved.optString("country_code"));
            model.setLanguage_namespace(saved.optString("language_namespace"));
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The currency saved by the currency list (its text form under tag_selected_currency), or
     * null; its rate is fetched again at start.
     */
    private CurrencyModel savedCurrency() {
        try {
            // getString makes currency_code required: a saved object without it throws and yields
            // null, while the other fields are optional.
            JSONObject saved = new JSONObject(prefs.getString(context.getString(StringIds.tag_selected_currency), ""));
            CurrencyModel model = new CurrencyModel();
            model.setCurrency_code(saved.getString("currency_code"));
            model.setName(saved.optString("name"));
            model.setCurrency_format(saved.optString("currency_format"));
            model.setDecimal(saved.optString("decimal"));
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Forgets the loaded details and loads them again from the saved init reply; the shopper's
     * chosen currency and language are kept.
     */
    public void resetConfig() {
        // The old object is replaced, not cleared, so code still holding it keeps the old values.
        // Only the two choices are copied across before initialize refills the rest.
        ClientBasicInfo previous = AppConfig.clientInfo;
        AppConfig.clientInfo = new ClientBasicInfo();
        AppConfig.clientInfo.setSelectedCurrency(previous.getSelectedCurrency());
        AppConfig.clientInfo.setSelectedLanguage(previous.getSelectedLanguage());
        // Cleared here because initialize clears integrations only when the reply has an
        // integrations array.
        AppConfig.integrations.clear();
        initialize();
    }

    private ThemeModel toThemeModel(JSONObject json) {
        // A null theme object gives a null model. Missing colour keys become empty strings, which
        // parseColor turns into its fallback.
        if (json == null) {
            return null;
        }
        ThemeModel model = new ThemeModel();
        model.setBg_color(json.optString("bg_color"));
        model.setText_color(json.optString("text_color"));
        model.setIcon_color(json.optString("icon_color"));
        model.setSecondary_bg_color(json.optString("secondary_bg_color"));
        model.setSecondary_text_color(json.optString("secondary_text_color"));
        model.setShow_search_on_top(json.optBoolean("show_search_on_top"));
        return model;
    }

    /**
     * Null when no reply is saved or the reply has no features array, so callers must check before
     * iterating.
     */
    public JSONArray getAppFeatures() {
        JSONObject app = appJson();
        return app != null ? app.optJSONArray("features") : null;
    }

    /**
     * Linear scan that returns the first feature whose key equals value exactly, case included. A
     * null value or no features array gives null. Each call parses the saved reply again.
     */
    private JSONObject findFeature(String key, String value) {
        JSONArray features = getAppFeatures();
        if (features == null || value == null) {
            return null;
        }
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && value.equals(feature.optString(key))) {
                return feature;
            }
        }
        return null;
    }

    /** The first feature of the given type (feature_id), or null when the app has none. */
    public JSONObject getFeatureById(String featureId) {
        // Several features can share one feature_id; only the first in the reply's order is
        // returned.
        return findFeature("feature_id", featureId);
    }

    public boolean hasFeature(String featureId) {
        return getFeatureById(featureId) != null;
    }

    /** The feature with the given app_feature_id as JSON text, or "" when there is none. */
    public String getFeatureJson(String appFeatureId) {
        JSONObject feature = findFeature("app_feature_id", appFeatureId);
        return feature != null ? feature.toString() : "";
    }

    public String getElementData(String appFeatureId) {
        return getFeatureJson(appFeatureId);
    }

    public String getLinkedFeatureJson(String appFeatureId) {
        return getFeatureJson(appFeatureId);
    }

    /**
     * Presence alone counts: any listed feature with this app_feature_id counts as enabled.
     */
    public boolean isFeatureEnabled(String appFeatureId) {
        return findFeature("app_feature_id", appFeatureId) != null;
    }

    public String getFeatureName(String featureId) {
        JSONObject feature = getFeatureById(featureId);
        return feature != null ? feature.optString("feature_name", "") : "";
    }

    public String getFeatureTitle(String featureId) {
        return getFeatureName(featureId);
    }

    /** The feature with the given app_feature_id, or null. */
    public JSONObject getFeatureByAppFeatureId(String appFeatureId) {
        return findFeature("app_feature_id", appFeatureId);
    }

    public JSONObject getFeatureConfigById(String appFeatureId) {
        return getFeatureByAppFeatureId(appFeatureId);
    }

    public JSONObject getFeatureConfigJson(String featureId) {
        return getFeatureById(featureId);
    }

    public String getFeatureJsonById(String appFeatureId) {
        return getFeatureJson(appFeatureId);
    }

    /** The feature with the given app_feature_id, or an empty object when there is none. */
    public JSONObject getAppFeatureJson(String appFeatureId) {
        // Returns a new empty JSONObject instead of null, so opt calls on the result never need a
        // null check.
        JSONObject feature = getFeatureByAppFeatureId(appFeatureId);
        return feature != null ? feature : new JSONObject();
    }

    /** The feature a link names, as JSON text ("" when the app has no such feature). */
    public String resolveFeatureLink(String appFeatureId) {
        return getFeatureJson(appFeatureId);
    }

    /** True for a feature of the app's main menu. */
    public boolean isMainContainerFeature(String appFeatureId) {
        // For example, a feature present in the reply but named in hide_in_mainmenu_v2 gives false
        // here and true from isFeatureHidden.
        return isFeatureEnabled(appFeatureId) && !isHiddenInMainMenu(appFeatureId);
    }

    /** The features of the app's menu. */
    public JSONArray getMenuFeatures() {
        return getAppFeatures();
    }

    /** A feature left out of the main menu opens in a container screen. */
    public boolean isFeatureHidden(String appFeatureId) {
        return isHiddenInMainMenu(appFeatureId);
    }

    /** The name of the feature on screen now. */
    public void setCurrentFeatureName(String name) {
        currentFeatureName = name;
    }

    /** True for a feature listed in the hide_in_mainmenu_v2 setting. */
    public boolean isHiddenInMainMenu(String appFeatureId) {
        try {
            // The setting is a JSON object whose app_feature_ids array lists ids. A missing
            // setting parses as "{}" and hides nothing. Comparison is exact and case-sensitive,
            // and unparsable JSON is logged and hides nothing.
            JSONArray ids = new JSONObject(prefs.getString("hide_in_mainmenu_v2", "{}")).optJSONArray("app_feature_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (ids.optString(i).equals(appFeatureId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("PlobalFunctions", "hide_in_mainmenu_v2: " + e.getMessage());
        }
        return false;
    }

    /** The settings (layout_id, elements_json) of the first feature of the given type. */
    public JSONObject getFeatureConfig(String featureId) {
        return getFeatureById(featureId);
    }

    /** The features shown as tabs of the "more" page. */
    public JSONArray getTabs() {
        // Builds a new array in the reply's order, keeping only features whose show_in_tabs is
        // true. A missing flag counts as false.
        JSONArray tabs = new JSONArray();
        JSONArray features = getAppFeatures();
        if (features != null) {
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.optJSONObject(i);
                if (feature != null && feature.optBoolean("show_in_tabs")) {
                    tabs.put(feature);
                }
            }
        }
        return tabs;
    }

    public String getIconPath(JSONArray features, int position) {
        // Null features or an out-of-range position give "".
        JSONObject feature = features != null ? features.optJSONObject(position) : null;
        return feature != null ? feature.optString("icon_path", "") : "";
    }

    public String getIconUrl(JSONObject element) {
        // The element must not be null. A missing icon_path gives "".
        return element.optString("icon_path", "");
    }

    public ArrayList<PaymentOptionsModel> getPaymentOptions() {
        ArrayList<PaymentOptionsModel> options = new ArrayList<>();
        try {
            // The saved list defaults to "[]". An entry that is not an object throws, is logged
            // and ends the loop, so the options read before it are still returned.
            JSONArray array = new JSONArray(prefs.getString(context.getString(StringIds.paymentOptionsKey), "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PaymentOptionsModel model = new PaymentOptionsModel();
                model.setId(item.optString("id"));
                model.setName(item.optString("Label"));
                model.setLabel(item.optString("label"));
                // image_url stays null, not "", when absent, so callers can tell that there is no
                // image.
                model.setImage_url(item.optString("image_url", null));
                options.add(model);
            }
        } catch (Exception e) {
            Logger.error("PlobalFunctions", "payment options: " + e.getMessage());
        }
        return options;
    }

    /** True for a page handle listed in the "more" page's hide_pages setting. */
    public boolean isPageHidden(String handle) {
        // The setting is a comma-separated list stored under the moreShow string plus
        // "hide_pages". Items are trimmed and compared ignoring case, so "Shipping, Refund" hides
        // "refund".
        String hidden = prefs.getString(context.getString(StringIds.moreShow) + "hide_pages", "");
        for (String item : hidden.split(",")) {
            if (item.trim().equalsIgnoreCase(handle)) {
                return true;
            }
        }
        return false;
    }

    public boolean isHiddenPolicy(String handle) {
        return isPageHidden(handle);
    }

    /** The store's primary language code. */
    public String getPrimaryLocale() {
        JSONObject app = appJson();
        return app != null ? app.optString("primary_locale", "") : "";
    }

    public String getCountryCode() {
        return getPrimaryLocale();
    }

    /** True when the shopper chose a language other than the store's primary one. */
    public boolean isMultiLanguageEnabled() {
        LanguageModel language = AppConfig.clientInfo.getSelectedLanguage();
        // For example, primary "en" with chosen "fr" gives true. Chosen "EN" gives false, and no
        // chosen code gives false.
        return language != null && !TextUtils.isEmpty(language.getCountry_code())
                && !language.getCountry_code().equalsIgnoreCase(getPrimaryLocale());
    }

    public boolean shouldFetchProductTitles() {
        return isMultiLanguageEnabled();
    }

    /** True when product titles come from the store's translations. */
    public boolean isShopifySourceLanguage() {
        return isMultiLanguageEnabled();
    }

    public boolean isMultiCurrencyEnabled() {
        // The flag's key is a string resource, and the flag defaults to false.
        return prefs.getBoolean(context.getString(StringIds.multiCurrencyEnabled), false);
    }

    /** True when prices have to be fetched again in the chosen currency. */
    public boolean shouldFetchVariantPrices() {
        return isMultiCurrencyEnabled();
    }

    /** True when products have to be loaded again for the chosen language or currency. */
    public boolean shouldLoadProductData() {
        // Either condition forces a reload. For example, multi-currency on with the primary
        // language still gives true.
        return shouldFetchProductTitles() || shouldFetchVariantPrices();
    }

    public boolean isEnabled() {
        return shouldLoadProductData();
    }

    public boolean isLoggedIn() {
        return AppConfig.isLoggedIn;
    }

    /** Keeps the payment option chosen for a checkout. */
    public void savePaymentOption(String checkoutId, PaymentOptionsModel option) {
        // One entry per checkout id. A null option stores "" instead of removing the entry.
        prefs.edit().putString("payment_option_" + checkoutId, option != null ? option.getId() : "").apply();
    }

    public void saveCheckoutPayment(String checkoutId, PaymentOptionsModel option) {
        savePaymentOption(checkoutId, option);
    }

    public void trackPaymentOption(String checkoutId, PaymentOptionsModel option) {
        savePaymentOption(checkoutId, option);
    }

    /** The payment option the shopper picked last time. */
    public String getDefaultPaymentMethodId() {
        return prefs.getString("default_payment_method", "");
    }

    /** Keeps the price of the product last added to the wishlist. */
    public void setWishlistPrice(String price) {
        prefs.edit().putString("wishlist_price", price).apply();
    }

    /**
     * Takes the store's money formats and currency from the saved shop reply ({"shop": {...}}):
     * money_format becomes the store and client format, money_with_currency_format the original.
     */
    public void saveShopDetails(String shopResponse) {
        try {
            // getJSONObject makes the shop object required. Without it nothing changes and the
            // failure is logged.
            JSONObject shop = new JSONObject(shopResponse).getJSONObject("shop");
            ClientBasicInfo info = AppConfig.clientInfo;
            // HTML entities in the format are decoded and "{{ amount }}" tokens are tightened
            // before storing, so applyFormat's pattern finds them.
            String moneyFormat = formatCurrencyPlaceholder(Html.fromHtml(shop.optString("money_format")).toString().trim());
            info.setStore_currency_format(moneyFormat);
            info.setStore_currency_original_format(formatCurrencyPlaceholder(
                    Html.fromHtml(shop.optString("money_with_currency_format")).toString().trim()));
            // The client format, currency and domain are filled only while still empty, so values
            // from the init reply win over the shop reply.
            if (TextUtils.isEmpty(info.getCurrency_format())) {
                info.setCurrency_format(moneyFormat);
            }
            if (TextUtils.isEmpty(info.getCurrency())) {
                info.setCurrency(shop.optString("currency"));
            }
            if (TextUtils.isEmpty(info.getMyshopify_domain())) {
                info.setMyshopify_domain(shop.optString("myshopify_domain"));
            }
        } catch (Exception e) {
            Logger.error("PlobalFunctions", "shop details: " + e.getMessage());
        }
    }

    public boolean isFinancialStatusEnabled() {
        return prefs.getBoolean("order_financialStatus", false);
    }

    public boolean isFulfillmentStatusEnabled() {
        return prefs.getBoolean("order_fulfillmentStatus", false);
    }

    public boolean isFinancialStatusVisible() {
        return isFinancialStatusEnabled();
    }

    public boolean isFulfillmentStatusVisible() {
        return isFulfillmentStatusEnabled();
    }

    public boolean isOrderFinancialStatus() {
        return isFinancialStatusEnabled();
    }

    public boolean isOrderFulfillmentStatus() {
        return isFulfillmentStatusEnabled();
    }

    public boolean hasProductAdditionalLabel() {
        // True only once the remote config has loaded and its JSON has the key. The key's value is
        // not examined.
        return AppConfig.RemoteConfig.loaded && AppConfig.RemoteConfig.configJson != null
                && AppConfig.RemoteConfig.configJson.has("product.additional.label");
    }

    public boolean showAdditionalLabels() {
        return hasProductAdditionalLabel();
    }

    /** True when web checkout is set to finish on the payment-complete URL. */
    public boolean isLastView() {
        return prefs.getBoolean("webview_checkout_redirect_to_payment_complete_url_based", false);
    }

    // ---- theme and text style ----------------------------------------------------------------

    private static int parseColor(String value, int fallback) {
        try {
            if (!TextUtils.isEmpty(value)) {
                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
                // IllegalArgumentException on others, which selects the fallback. Null or empty
                // text also gives the fallback.
                return Color.parseColor(value.trim());
            }
        } catch (IllegalArgumentException ignored) {
        }
        return fallback;
    }

    private String themeValue(String key) {
        JSONObject theme = themeJson();
        return theme != null ? theme.optString(key, "") : "";
    }

    private ThemeModel header() {
        // When no header theme is loaded, a new ThemeModel is returned, so the colour getters
        // never meet null.
        ThemeModel header = AppConfig.clientInfo.getHeaderThemeModel();
        return header != null ? header : new ThemeModel();
    }

    public int getPrimaryColor() {
        // Read from theme_json of the saved reply on every call; black when missing or unparsable.
        return parseColor(themeValue("primary_color"), Color.BLACK);
    }

    public int getThemeColor() {
        return getPrimaryColor();
    }

    public int getHeaderBgColor() {
        return parseColor(header().getBg_color(), Color.WHITE);
    }

    public int getToolbarColor() {
        return getHeaderBgColor();
    }

    public int getHeaderIconColor() {
        return parseColor(header().getIcon_color(), Color.BLACK);
    }

    public int getThemeTextColor() {
        return parseColor(header().getText_color(), Color.BLACK);
    }

    private JSONObject featureTheme(String featureId) {
        // Tries the id as a feature_id first, then as an app_feature_id, so either kind of id
        // finds the feature's theme.
        JSONObject feature = getFeatureById(featureId);
        if (feature == null) {
            feature = findFeature("app_feature_id", featureId);
        }
        return feature != null ? feature.optJSONObject("theme") : null;
    }

    private int featureColor(String featureId, String key, int fallback) {
        JSONObject theme = featureTheme(featureId);
        // A feature theme takes over completely: if it exists but lacks the key, the fallback is
        // used, not the global value. Only features without a theme read theme_json.
        return parseColor(theme != null ? theme.optString(key) : themeValue(key), fallback);
    }

    public int getActiveColor2(String featureId) {
        // For example, with no theme anywhere the selected colour is the primary colour, while
        // getInactiveColor2 gives gray.
        return featureColor(featureId, "selected_color", getPrimaryColor());
    }

    public int getInactiveColor2(String featureId) {
        return featureColor(featureId, "color", Color.GRAY);
    }

    public int getBadgeBgColor2(String featureId) {
        return featureColor(featureId, "badge_bg_color", getPrimaryColor());
    }

    public int getBadgeColor(String featureId) {
        return getBadgeBgColor2(featureId);
    }

    public int getBadgeTextColor(String featureId) {
        return featureColor(featureId, "badge_text_color", Color.WHITE);
    }

    public int getFeatureTintColor(String featureId) {
        return getBadgeBgColor2(featureId);
    }

    public int getFeatureTextColor(String featureId) {
        return getBadgeTextColor(featureId);
    }

    /** Colours the opaque pixels of a bitmap with the app's primary colour. */
    public static Bitmap tintBitmap(Bitmap source) {
        // SRC_IN keeps the source's alpha and replaces its colour, so transparent pixels stay
        // transparent and the rest take the primary colour. The source bitmap itself is not
        // changed.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        int color = instance != null ? instance.getPrimaryColor() : Color.BLACK;
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** The global text style of the app ("capitalize" or empty). */
    public String getAppTextStyle() {
        // Empty when unset, which leaves all text as typed.
        return prefs.getString("apptextstyle", "");
    }

    public String getTextTransform() {
        return getAppTextStyle();
    }

    public String getCapitalization() {
        return getAppTextStyle();
    }

    public String getTextCase() {
        return getAppTextStyle();
    }

    public String getViewMoreTextCase() {
        return getAppTextStyle();
    }

    private boolean capitalized() {
        // Only the word "capitalize", in any letter case, turns upper-casing on. Any other stored
        // style leaves text as is.
        return "capitalize".equalsIgnoreCase(getAppTextStyle());
    }

    /** Input filter that upper-cases typed text when the app's text style is "capitalize". */
    public InputFilter capitalizeFilter() {
        // A filter returning null tells the framework to accept the typed text unchanged. The
        // choice is made when the filter is created, not on each keystroke.
        return capitalized() ? new InputFilter.AllCaps() : (source, start, end, dest, dstart, dend) -> null;
    }

    public void styleTitle(ProductModel product, TextView titleView) {
        applyTitleStyle(product, titleView);
    }

    /** Shows the product title in the chosen language and the app's text style. */
    public void applyTitleStyle(ProductModel product, TextView titleView) {
        String title = product.getTitle();
        // The translated title wins only while a non-primary language is chosen and the
        // translation is not empty. A null title becomes "", so setText never receives null.
        if (isMultiLanguageEnabled() && !TextUtils.isEmpty(product.product_selected_lang_title)) {
            title = product.product_selected_lang_title;
        }
        if (title == null) {
            title = "";
        }
        // Upper-casing uses the default locale, which LocaleHelper may have set to the chosen
        // language.
        titleView.setText(capitalized() ? title.toUpperCase(Locale.getDefault()) : title);
    }

    public void applyTitleStyle(ProductModel product, TextView titleView, TextView vendorView, TextView typeView) {
        applyTitleStyle(product, titleView);
        if (vendorView != null) {
            vendorView.setText(product.getVendor());
        }
        if (typeView != null) {
            typeView.setText(product.getProduct_type());
        }
    }

    public void applyProductLabels(ProductModel product, TextView titleView, TextView vendorView, TextView typeView) {
        applyTitleStyle(product, titleView, vendorView, typeView);
    }

    /** Shows the product title and, in the option view, the variant's title. */
    public void applyVariantText(ProductModel product, TextView titleView, Variant variant, TextView optionView) {
        applyTitleStyle(product, titleView);
        if (optionView != null && variant != null) {
            String variantTitle = variant.getTitle();
            // A null title or one equal to "Default Title", in any case, clears the option view.
            optionView.setText(variantTitle == null || "Default Title".equalsIgnoreCase(variantTitle) ? "" : variantTitle);
        }
    }

    public void setVariantDetails(ProductModel product, TextView titleView, Variant variant, TextView optionView) {
        applyVariantText(product, titleView, variant, optionView);
    }

    public String toTitleCase(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            // A character is upper-cased at the start of the text or after whitespace, and
            // lower-cased otherwise. For example, "hELLO wORLD" becomes "Hello World"; null or
            // empty text is returned as given.
            builder.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public String capitalizeWords(String text) {
        return toTitleCase(text);
    }

    public String capitalize(String text) {
        // Only the first character changes; for example, "mixed CASE" becomes "Mixed CASE".
        return TextUtils.isEmpty(text) ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public void setTitleStyle(ProductModel product, TextView titleView) {
        applyTitleStyle(product, titleView);
    }

    public void setProductTitle(ProductModel product, TextView titleView) {
        applyTitleStyle(product, titleView);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getDisplayWidth() {
        return screenWidth;
    }

    /** Width of a side drawer: the screen less 56dp, at most 320dp. */
    public int getDrawerWidth() {
        float density = context.getResources().getDisplayMetrics().density;
        // At 1080 px and density 3, 1080 − 168 = 912 is compared with 960, giving 912. At density
        // 2.625, the cap of 840 wins over 933.
        return Math.min(screenWidth - Math.round(56 * density), Math.round(320 * density));
    }

    /** Height for a width:height ratio such as "16:9" at the full screen width. */
    public int computeRatioSize(String ratio) {
        try {
            String[] parts = ratio.split(":");
            // The height is the width times the second number over the first. For example, "16:9"
            // at 1080 px gives round(1080 × 9 / 16) = 608. A null ratio, a missing part or an
            // unparsable number falls back to the full width.
            return Math.round(screenWidth * Float.parseFloat(parts[1]) / Float.parseFloat(parts[0]));
        } catch (Exception e) {
            return screenWidth;
        }
    }

    // ---- prices ------------------------------------------------------------------------------

    /** The money format with any "{{ amount }}" token written without spaces. */
    public String formatCurrencyPlaceholder(String format) {
        if (format == null) {
            return "";
        }
        // Each token is rewritten with its name alone, so "${{ amount }} USD" becomes "${{amount}}
        // USD". quoteReplacement stops "$" or "\" in the replacement being read as group
        // references; a null format gives "".
        Matcher matcher = AMOUNT_TOKEN.matcher(format);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(out, Matcher.quoteReplacement("{{" + matcher.group(1) + "}}"));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String number(double value, int decimals, boolean commaDecimal) {
        // Rounds half up through BigDecimal.valueOf, which starts from the double's shortest
        // decimal text, so 1234.565 with 2 decimals gives "1,234.57". Locale.US fixes "," as
        // grouping and "." as decimal mark.
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP);
        String text = String.format(Locale.US, "%,." + decimals + "f", rounded);
        if (commaDecimal) {
            // Swaps the two separators through a space, so "1,234.57" becomes "1.234,57".
            text = text.replace(",", " ").replace('.', ',').replace(" ", ".");
        }
        return text;
    }

    /** Writes an amount into a money format such as "${{amount}}". */
    private static String applyFormat(String format, double amount, int decimals) {
        if (TextUtils.isEmpty(format)) {
            // Without a format, the bare number is returned with "." decimals and "," grouping.
            return number(amount, decimals, false);
        }
        Matcher matcher = AMOUNT_TOKEN.matcher(format);
        StringBuffer out = new StringBuffer();
        boolean found = false;
        while (matcher.find()) {
            found = true;
            String token = matcher.group(1);
            String value;
            // The token name decides the style: a name containing "no_decimals" drops decimals,
            // and one containing "comma" swaps separators. For example,
            // "amount_with_comma_separator" for 1234.5 gives "1.234,50".
            if (token.contains("no_decimals")) {
                value = number(amount, 0, token.contains("comma"));
            } else {
                value = number(amount, decimals, token.contains("comma"));
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(out);
        // A format without any token gets the number appended, so "USD " becomes "USD 12.00". The
        // result goes through Html.fromHtml, which decodes entities and drops tags.
        String text = found ? out.toString() : format + number(amount, decimals, false);
        return Html.fromHtml(text).toString();
    }

    /** Converts a store price into the chosen currency. */
    public Double convertPrice(Double price, CurrencyModel currency) {
        // A zero rate is read as no conversion and leaves the price unchanged. For example, 10.0
        // at rate 0.8 gives 8.0.
        if (currency == null || currency.getRate() == 0) {
            return price;
        }
        return price * currency.getRate();
    }

    /** A store price in the chosen currency and its money format. */
    public String formatPrice(String price) {
        double amount;
        try {
            // Text that is not a number, such as "" or "Free", is returned untouched. Null also
            // throws here and comes back as null.
            amount = Double.parseDouble(price);
        } catch (Exception e) {
            return price;
        }
        CurrencyModel currency = AppConfig.clientInfo.getSelectedCurrency();
        String format = AppConfig.clientInfo.getCurrency_format();
        int decimals = 2;
        // Conversion, the currency's own format and its decimal count apply only when a currency
        // with a non-zero rate is selected. Otherwise the client format with two decimals is used.
        if (currency != null && currency.getRate() != 0) {
            amount = convertPrice(amount, currency);
            if (!TextUtils.isEmpty(currency.getCurrency_format())) {
                format = currency.getCurrency_format();
            }
            try {
                // A missing or non-numeric decimal keeps 2. For example, "10" at rate 1.5 with
                // format "${{amount}}" and decimal "2" gives "$15.00".
                decimals = Integer.parseInt(currency.getDecimal());
            } catch (Exception ignored) {
            }
        }
        return applyFormat(format, amount, decimals);
    }

    /** A price for one place of display (product.price, cart.subtotal, shipping rate, ...). */
    public String formatPrice(String price, String type) {
        return formatPriceForType(price, type);
    }

    public String formatPriceForType(String price, String type) {
        // The type does not change anything: every place of display gets the same formatting as
        // formatPrice.
        return formatPrice(price);
    }

    public String getMoneyFormat(String price) {
        return formatPrice(price);
    }

    public String formatOrderPrice(String price) {
        return formatPrice(price);
    }

    public String formatAmount(String price) {
        return formatPrice(price);
    }

    public String formatAmount(String price, String type) {
        return formatPriceForType(price, type);
    }

    public String formatDisplayPrice(String price) {
        return formatPrice(price);
    }

    public String formatOriginalPrice(String price) {
        return formatPrice(price);
    }

    public String formatShopifyPrice(String price, String type) {
        return formatPriceForType(price, type);
    }

    public String formatCurrency(String price) {
        return formatPrice(price);
    }

    public String formatShopifyCurrency(String price) {
        return formatPrice(price);
    }

    /** An amount in the given currency (an order's own currency), with that currency's sign. */
    public String formatCurrency(String currencyCode, String amount) {
        try {
            // Currency.getInstance takes an ISO 4217 code. An unknown or null code, or a
            // non-numeric amount, throws, and the fallback returns the code and amount as given,
            // e.g. "XYZ 12.5".
            java.util.Currency currency = java.util.Currency.getInstance(currencyCode);
            // getDefaultFractionDigits returns -1 for pseudo-currencies, so the floor of 0 keeps
            // number() valid. For example, JPY gives 0 digits and USD gives 2.
            int digits = Math.max(currency.getDefaultFractionDigits(), 0);
            // getSymbol follows the default locale, so the same code may show as "$" or as "US$".
            return currency.getSymbol() + number(Double.parseDouble(amount), digits, false);
        } catch (Exception e) {
            return (currencyCode == null ? "" : currencyCode + " ") + amount;
        }
    }

    public String formatStoredCurrencyPrice(String currencyCode, String amount) {
        return formatCurrency(currencyCode, amount);
    }

    /**
     * Fills a label template: the placeholder in it becomes the value written in the store's money
     * format.
     */
    public String applyPriceTemplate(String priceFormat, String template, String placeholder, int decimals, Double price, double value) {
        // The value is written plainly, with "." decimals, into the price format first. That money
        // text then replaces the same placeholder in the template, so format "${{amount}}",
        // template "Save {{amount}}", value 5 and 2 decimals give "Save $5.00".
        String money = priceFormat.replace(placeholder, number(value, decimals, false));
        return Html.fromHtml(template.replace(placeholder, money)).toString();
    }

    /** The currency sign of a shipping country as HTML text. */
    public String getCurrencyHtml(String symbol) {
        return symbol == null ? "" : symbol;
    }

    /** A discount as a whole percentage, for "%s% OFF" labels. */
    public String formatDiscount(String percent) {
        try {
            // Math.round rounds half up, so "33.5" gives "34" and "33.4" gives "33". Non-numeric
            // text is returned as given.
            return String.valueOf(Math.round(Double.parseDouble(percent)));
        } catch (Exception e) {
            return percent;
        }
    }

    public String formatDiscountPercent(String percent) {
        return formatDiscount(percent);
    }

    public String formatPercent(String percent) {
        return formatDiscount(percent);
    }

    public String formatPercentage(String percent) {
        return formatDiscount(percent);
    }

    // ---- text and URLs -----------------------------------------------------------------------

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY on API 24 and above parses like the older one-argument call,
            // so both branches give the same result.
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** The characters of a text as their decimal codes joined by "_". */
    public static String toCharCodes(String text) {
        // For example, "ab" gives "97_98". Each UTF-16 unit is written separately, so a character
        // outside the Basic Multilingual Plane gives two codes. The text must not be null.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) {
                builder.append('_');
            }
            builder.append((int) text.charAt(i));
        }
        return builder.toString();
    }

    public boolean isValidEmail(CharSequence email) {
        // Null or empty input is rejected before the platform's email pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isValidMobileNumber(String number) {
        // Patterns.PHONE is broad: it accepts digits with spaces, dashes, dots, parentheses and a
        // leading +.
        return !TextUtils.isEmpty(number) && Patterns.PHONE.matcher(number).matches();
    }

    /** Digits of any script (Arabic-Indic, ...) as Latin digits. */
    public String convertDigitsToLatin(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Character.digit maps any Unicode decimal digit to its value, such as Arabic-Indic
            // three to 3, which is then added to '0'. All other characters are copied as they are.
            builder.append(Character.isDigit(c) ? (char) ('0' + Character.digit(c, 10)) : c);
        }
        return builder.toString();
    }

    public String formatZip(String zip) {
        return convertDigitsToLatin(zip);
    }

    /** A card number with every character but the last four replaced by '*'. */
    public String maskAllButLast4(String number) {
        // Null or four characters or fewer come back unmasked. For example, "1234567890" gives
        // "******7890".
        if (number == null || number.length() <= 4) {
            return number;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < number.length() - 4; i++) {
            builder.append('*');
        }
        return builder.append(number.substring(number.length() - 4)).toString();
    }

    /** An address as a full URL: "//host" and bare hosts get https. */
    public String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.startsWith("//")) {
            return "https:" + trimmed;
        }
        if (!trimmed.contains("://") && !trimmed.startsWith("mailto:") && !trimmed.startsWith("tel:")) {
            return "https://" + trimmed;
        }
        return trimmed;
    }

    /** A store path ("/pages/about") as a URL on the store's domain. */
    public String resolveUrl(String url) {
        // A single leading "/" marks a store path and is joined to the store domain. A leading
        // "//" is left to formatUrl as scheme-relative.
        if (url != null && url.startsWith("/") && !url.startsWith("//")) {
            return "https://" + AppConfig.clientInfo.getMyshopify_domain() + url;
        }
        return formatUrl(url);
    }

    /** A store URL with the chosen language's locale parameter. */
    public String localizeUrl(String url) {
        LanguageModel language = AppConfig.clientInfo.getSelectedLanguage();
        String resolved = resolveUrl(url);
        if (language == null || TextUtils.isEmpty(language.getCountry_code())) {
            return resolved;
        }
        // appendQueryParameter adds locale after any existing query, so "?page=2" becomes
        // "?page=2&locale=fr". An existing locale parameter is not replaced.
        return Uri.parse(resolved).buildUpon().appendQueryParameter("locale", language.getCountry_code()).build().toString();
    }

    /** The handle or id that follows the given path segment ("products", "collections") of a URL. */
    public String getIdFromUrl(String url, String segment) {
        java.util.List<String> parts = Uri.parse(url).getPathSegments();
        int index = parts.indexOf(segment);
        // Path segments exclude the host. For example, "/collections/shoes/products/red-shirt"
        // with "products" gives "red-shirt"; a missing segment, or one at the end, gives "".
        return index >= 0 && index + 1 < parts.size() ? parts.get(index + 1) : "";
    }

    public String getQueryParam(String url, String key) {
        // Returns null, not "", when the key is absent.
        return Uri.parse(url).getQueryParameter(key);
    }

    /** True for a link to the store's own domain. */
    public boolean isShopDomain(Context context, String host) {
        // the shop's domain, which the app's links are declared for (the manifest's VIEW filter)
        if (this.context.getString(co.belvirex.app.store.R.string.deep_link_host).equalsIgnoreCase(host)) {
            return true;
        }
        // After the fixed deep-link host check, a null or empty host matches nothing further.
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // a domain may carry a port ("host:port"); a link's host never does
        if (host.equalsIgnoreCase(Uri.parse("https://" + AppConfig.clientInfo.getMyshopify_domain()).getHost())) {
            return true;
        }
        try {
            // The last check uses the shop's domain from the saved SHOP_RESPONSE. A missing reply
            // parses as "{}" and gives false.
            JSONObject shop = new JSONObject(prefs.getString("SHOP_RESPONSE", "{}")).optJSONObject("shop");
            return shop != null && host.equalsIgnoreCase(Uri.parse("https://" + shop.optString("domain")).getHost());
        } catch (Exception e) {
            return false;
        }
    }

    /** The first customer of a customer search reply, or null when none matched. */
    public JSONObject getCustomerData(String response) {
        try {
            JSONArray customers = new JSONObject(response).optJSONArray("customers");
            // Only the first match is returned. An empty list, a missing array or bad JSON gives
            // null, the last being logged.
            if (customers != null && customers.length() > 0) {
                return customers.getJSONObject(0);
            }
        } catch (Exception e) {
            Logger.error("PlobalFunctions", "customer search: " + e.getMessage());
        }
        return null;
    }

    // ---- device, push and session ------------------------------------------------------------

    public String getRegistrationId() {
        return prefs.getString("registration_id", "");
    }

    public void saveRegistrationId(String registrationId) {
        prefs.edit().putString("registration_id", registrationId).apply();
    }

    public String getPushToken() {
        return prefs.getString("push_token", "");
    }

    public void setPushToken(String token) {
        prefs.edit().putString("push_token", token).apply();
    }

    public String getMacId() {
        return prefs.getString("mac_id", "");
    }

    public void setMacId(String macId) {
        prefs.edit().putString("mac_id", macId).apply();
    }

    public boolean isDeviceRegistered() {
        return prefs.getBoolean("device_registered", false);
    }

    /** Records whether the device was registered with the app maker's API. */
    public void handlePermissionResult(boolean registered) {
        // Only stores the flag that isDeviceRegistered reads; no permission is touched.
        prefs.edit().putBoolean("device_registered", registered).apply();
    }

    /** Reads the push notification switch; with save true it first stores the given value. */
    public boolean booleanPreference(boolean save, boolean value) {
        if (save) {
            prefs.edit().putBoolean("push_notifications_enabled", value).apply();
        }
        // Notifications count as on until a value is saved, so booleanPreference(false, false)
        // only reads and returns true on a fresh install.
        return prefs.getBoolean("push_notifications_enabled", true);
    }

    public boolean notificationPreference(boolean save, boolean value) {
        return booleanPreference(save, value);
    }

    /** A new id for each notification shown. */
    public int getNotificationId() {
        // Counts up from 1 and persists across launches. apply() writes to disk later, but the
        // in-memory preferences already hold the new value, so quick successive calls still get
        // distinct ids.
        int id = prefs.getInt("notification_id", 0) + 1;
        prefs.edit().putInt("notification_id", id).apply();
        return id;
    }

    /** True when one of the app's activities is in the foreground. */
    public boolean isAppInFront(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null manager or process list counts as not in front. A match needs foreground
        // importance and a process named after the package.
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the notification permission (Android 13+) when it is not granted yet; a fragment
     * caller gets the result in its own onRequestPermissionsResult.
     */
    public static void requestNotificationPermission(Activity activity, Object caller) {
        // Below API 33, or once the permission is granted, nothing happens. The flag saved before
        // asking makes requestNotificationPermissionOrSettings send the user to settings on later
        // calls.
        if (Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
            getInstance(activity).prefs.edit().putBoolean("notification_permission_requested", true).apply();
            // A fragment receives the result for request code 1001 in its own callback. Any other
            // caller, null included, routes the result to the activity.
            if (caller instanceof Fragment) {
                ((Fragment) caller).requestPermissions(permissions, 1001);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, 1001);
            }
        }
    }

    /** Asks for the notification permission, or opens the app's notification settings once refused. */
    public static void requestNotificationPermissionOrSettings(Activity activity, Object caller) {
        // The system dialog appears only on a first ask with no rationale pending. If the
        // permission is granted, was asked before or the API is below 33, API 26 and above opens
        // the app's notification settings and older versions do nothing.
        if (Build.VERSION.SDK_INT >= 33
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)
                && !getInstance(activity).prefs.getBoolean("notification_permission_requested", false)) {
            requestNotificationPermission(activity, caller);
        } else if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        }
    }

    /** Opens the phone number sign-in screen: the container's phone_number_verification page, as LoginActivity opens it. */
    public static void startPhoneNumberVerification(Activity activity, Class<?> target, int requestCode, int enterAnim, int exitAnim, String title) {
        Intent intent = new Intent(activity, target);
        try {
            // feature_details is a JSON object with container_id "phone_number_verification" and
            // the title as feature_name, the same shape as a feature entry.
            intent.putExtra("feature_details", new JSONObject().put("container_id", "phone_number_verification").put("feature_name", title).toString());
        } catch (JSONException e) {
            Logger.error("PlobalFunctions", "phone verification: " + e.getMessage());
        }
        intent.putExtra("title", title);
        intent.putExtra("phone_login", true);
        activity.startActivityForResult(intent, requestCode);
        // overridePendingTransition has to follow the start call to apply to this transition.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /** Switches push and analytics to another store's CleverTap account. */
    public void initCleverTap(String accountId, String token) {
        CleverTapAPI.changeCredentials(accountId, token);
    }

    public String getAccessToken() {
        String token = UserBasicInfo.getPlobalAccessToken();
        // Null becomes "", so callers can put the token into strings or headers without a check.
        return token == null ? "" : token;
    }

    public void setCustomerId(String customerId) {
        UserBasicInfo.setPlobalUserId(customerId);
    }

    /** Keeps the customer's account id from the store. */
    public void saveBasicDetails(String customerAccountId) {
        prefs.edit().putString("customer_account_id", customerAccountId).apply();
        // The id is kept in both the preferences and UserBasicInfo. clearSession removes both.
        UserBasicInfo.setPlobalUserId(customerAccountId);
    }

    /** Forgets the signed-in user, for a store switch. */
    public void clearSession() {
        // Unlike LogoutTask, this keeps the social sign-in details and sends no broadcast.
        UserBasicInfo.setPlobalUserId(null);
        UserBasicInfo.setPlobalAccessToken(null);
        prefs.edit().remove("customer_account_id").apply();
    }

    // ---- analytics ---------------------------------------------------------------------------

    /** Sends the screen's analytics macros and custom events; here they go to the log. */
    public void trackEvents(HashMap macros, JSONObject customEvents) {
        // Every analytics method in this class ends in a Logger.debug call: here, or in
        // logScreenView, trackEvent, logEvent or logEventBundle.
        Logger.debug("Analytics", "events " + macros + " " + customEvents);
    }

    public void trackEventsWithBundles(HashMap<String, Object> macros, JSONObject customEvents, LinkedHashMap<Integer, Bundle> bundles) {
        Logger.debug("Analytics", "events " + macros + " " + customEvents + " " + bundles);
    }

    public void sendAnalytics(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void logAnalyticsEvent(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void logFeatureEvent(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void logScreenEvent(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void sendScreenEvent(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void trackScreen(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void trackScreenView(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void trackAnalytics(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void logScreenView(String screen, Activity activity) {
        // Screen names, including titles passed to setScreenTitle, only reach the log.
        Logger.debug("Analytics", "screen " + screen);
    }

    public void trackScreen(String screen, Activity activity) {
        logScreenView(screen, activity);
    }

    public void trackScreenView(String screen, Activity activity) {
        logScreenView(screen, activity);
    }

    public void logScreen(String screen, Activity activity) {
        logScreenView(screen, activity);
    }

    public void sendAnalytics(String screen, Activity activity) {
        logScreenView(screen, activity);
    }

    public void trackFeatureVisit(String screen, Activity activity) {
        logScreenView(screen, activity);
    }

    public void setSourceScreen(String screen, Activity activity) {
        logScreenView(screen, activity);
    }

    /** Shows the screen's title in the activity's action bar and records the screen. */
    public void setScreenTitle(String title, Activity activity) {
        // The window title and the log receive the same text.
        activity.setTitle(title);
        logScreenView(title, activity);
    }

    public void setTitle(String title, Activity activity) {
        setScreenTitle(title, activity);
    }

    public void sendScreenAnalytics(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void sendEventAnalytics(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void trackEvent(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    public void logEvent(HashMap<String, Object> macros, JSONObject customEvents) {
        trackEvents(macros, customEvents);
    }

    /** Records a named event with its properties; here it goes to the log. */
    public void trackEvent(String name, Map properties) {
        // Takes a raw Map, so any key and value types are accepted; their toString forms are
        // logged.
        Logger.debug("Analytics", name + " " + properties);
    }

    public void logEventMap(String name, Map<String, Object> properties) {
        trackEvent(name, properties);
    }

    public void logEvent(String name, Map<String, Object> properties) {
        trackEvent(name, properties);
    }

    public void recordEvent(String name, LinkedHashMap<String, Object> properties) {
        trackEvent(name, properties);
    }

    /** Records a named event with a value and parameters; here it goes to the log. */
    public void logEvent(String name, double value, Bundle parameters) {
        Logger.debug("Analytics", name + " " + value + " " + parameters);
    }

    public void trackEventWithValue(String name, double value, Bundle parameters) {
        logEvent(name, value, parameters);
    }

    public void logAppEvent(String name, double value, Bundle parameters) {
        logEvent(name, value, parameters);
    }

    public void logEventBundle(String name, Bundle parameters) {
        Logger.debug("Analytics", name + " " + parameters);
    }

    public void logBundleEvent(String name, Bundle parameters) {
        logEventBundle(name, parameters);
    }

    public void logEvent(String name, Bundle parameters) {
        logEventBundle(name, parameters);
    }

    public void trackEvent(String name, Bundle parameters) {
        logEventBundle(name, parameters);
    }

    /** Records the start of a checkout with its amount and item counts. */
    public void logInitiatedCheckout(Activity activity, long amount, int itemCount, int lineCount) {
        Bundle parameters = new Bundle();
        // The amount becomes the event's double value and the counts go in the Bundle. For
        // example, 2599 with 3 items on 2 lines logs "Initiated Checkout 2599.0" followed by the
        // bundle.
        parameters.putInt("num_items", itemCount);
        parameters.putInt("num_lines", lineCount);
        logEvent("Initiated Checkout", amount, parameters);
    }

    public void sendCheckoutEvent(Activity activity, long amount, int itemCount, int lineCount) {
        logInitiatedCheckout(activity, amount, itemCount, lineCount);
    }

    public void trackCartViewed(Activity activity, long amount, int itemCount, int lineCount) {
        logInitiatedCheckout(activity, amount, itemCount, lineCount);
    }

    public AppEventsLogger getEventLogger() {
        // A new AppEventsLogger on each call, bound to the application context.
        return AppEventsLogger.newLogger(context);
    }
}
