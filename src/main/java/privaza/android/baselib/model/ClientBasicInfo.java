/*
 * Holds store and app settings: shipping and store currency details, the selected currency and
 * language, theme models, image configuration, and a set of feature flags and identifiers. It is a
 * plain mutable holder with no parceling, no validation and no links between fields. Every setter
 * stores the value it is given, and the matching getter returns it. Three shipping fields are
 * public, so code may read or write them directly without the accessors.
 */
package privaza.android.baselib.model;

import android.util.Log;

/**
 * Implements neither Parcelable nor Serializable, so it cannot be put into an Intent extra as is.
 */
public class ClientBasicInfo {
    public String shippingCountryCode;
    /**
     * Starts as an empty string, so getShippingCurrency returns "" rather than null until set;
     * passing null to the setter makes it return null.
     */
    private String shippingCurrency = "";
    /**
     * Has a setter but no getter, so readers use this public field directly.
     */
    public String shippingCurrencyCode;
    /**
     * The decimal setting is kept as text, not as a number.
     */
    public String shippingCurrencyDecimal;
    /**
     * currency_format starts null, unlike currency_separator_format below, which starts as an
     * empty string.
     */
    private String currency_format;
    private String currency_separator_format = "";
    /**
     * The setters for selectedCurrency and selectedLanguage keep the reference they are given, so
     * later changes to that CurrencyModel or LanguageModel object show here too.
     */
    private CurrencyModel selectedCurrency;
    private LanguageModel selectedLanguage;
    /**
     * myshopify_domain starts empty, so a null check alone does not tell whether it was set.
     */
    private String myshopify_domain = "";
    private String name;
    private String app_id;
    private String client_id;
    private String currency;
    private boolean is_myaccount_webview;
    private boolean is_preview_app;
    private boolean is_deep_linking_enable;
    private String android_pay_key;

    public String getShippingCurrencyDecimal() {
        return shippingCurrencyDecimal;
    }

    public void setShippingCurrencyDecimal(String shippingCurrencyDecimal) {
        this.shippingCurrencyDecimal = shippingCurrencyDecimal;
    }

    public void setShippingCurrencyCode(String shippingCurrencyCode) {
        this.shippingCurrencyCode = shippingCurrencyCode;
    }

    private boolean is_dependant_product_options;

    private String app_key;
    private String platform;
    /**
     * These five strings, like the other strings without an initializer, are null until their
     * setter runs.
     */
    private String splash_path, ga_trackingId, start_feature, logo_path, customer_account;
    private String menu_type;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    /**
     * The two store formats are stored separately; setting one never changes the other.
     */
    private String store_currency_format, store_currency_original_format;

    public String getMyshopify_domain() {
        return myshopify_domain;
    }

    public void setMyshopify_domain(String myshopify_domain) {
        this.myshopify_domain = myshopify_domain;
    }

    /**
     * The setter comes before its field; Java allows members in any order, so this does not affect
     * behaviour.
     */
    public void setIntercom_user_id(String intercom_user_id) {
        this.intercom_user_id = intercom_user_id;
    }

    private String intercom_user_id;
    private boolean is_free_trial_expired;

    public String getIntercom_user_id() {
        return intercom_user_id;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String email;

    /**
     * These boolean getters reuse the field's name with no get or is prefix, so
     * is_free_trial_expired is both a field and a method; all such flags default to false.
     */
    public boolean is_free_trial_expired() {
        return is_free_trial_expired;
    }

    public void setIs_free_trial_expired(boolean is_free_trial_expired) {
        this.is_free_trial_expired = is_free_trial_expired;
    }

    public boolean is_preview_app() {
        return is_preview_app;
    }

    public void setIs_preview_app(boolean is_preview_app) {
        this.is_preview_app = is_preview_app;
    }

    public String getCurrency_separator_format() {
        return currency_separator_format;
    }

    public void setCurrency_separator_format(String currency_separator_format) {
        this.currency_separator_format = currency_separator_format;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        // Log.d rejects a null message, so the value is logged through String.valueOf.
        Log.d("currencyClient", String.valueOf(currency_format));
        this.currency_format = currency_format;
    }

    public String getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(String menu_type) {
        this.menu_type = menu_type;
    }

    /**
     * headerThemeModel and menuThemeModel are separate references; setting one leaves the other
     * null unless it is set as well.
     */
    private ThemeModel headerThemeModel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getSplash_path() {
        return splash_path;
    }

    public void setSplash_path(String splash_path) {
        this.splash_path = splash_path;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getGa_trackingId() {
        return ga_trackingId;
    }

    public void setGa_trackingId(String ga_trackingId) {
        this.ga_trackingId = ga_trackingId;
    }

    public String getStart_feature() {
        return start_feature;
    }

    public void setStart_feature(String start_feature) {
        this.start_feature = start_feature;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean is_myaccount_webview() {
        return is_myaccount_webview;
    }

    public void setIs_myaccount_webview(boolean is_myaccount_webview) {
        this.is_myaccount_webview = is_myaccount_webview;
    }

    public boolean is_dependant_product_options() {
        return is_dependant_product_options;
    }

    public void setIs_dependant_product_options(boolean is_dependant_product_options) {
        this.is_dependant_product_options = is_dependant_product_options;
    }

    public ThemeModel getHeaderThemeModel() {
        return headerThemeModel;
    }

    public void setHeaderThemeModel(ThemeModel headerThemeModel) {
        this.headerThemeModel = headerThemeModel;
    }

    public boolean is_deep_linking_enable() {
        return is_deep_linking_enable;
    }

    public void setIs_deep_linking_enable(boolean is_deep_linking_enable) {
        this.is_deep_linking_enable = is_deep_linking_enable;
    }

    public String getAndroid_pay_key() {
        return android_pay_key;
    }

    public void setAndroid_pay_key(String android_pay_key) {
        this.android_pay_key = android_pay_key;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getShippingCurrency() {
        return shippingCurrency;
    }

    public void setShippingCurrency(String shippingCurrency) {
        this.shippingCurrency = shippingCurrency;
    }

    public String getShippingCountryCode() {
        return shippingCountryCode;
    }

    public void setShippingCountryCode(String shippingCountryCode) {
        this.shippingCountryCode = shippingCountryCode;
    }

    /**
     * imageConfigModel has no initializer and stays null until setImageConfigModel is called.
     */
    private ImageConfigModel imageConfigModel;

    public ImageConfigModel getImageConfigModel() {
        return imageConfigModel;
    }

    public void setImageConfigModel(ImageConfigModel imageConfigModel) {
        this.imageConfigModel = imageConfigModel;
    }

    public CurrencyModel getSelectedCurrency() {
        return selectedCurrency;
    }

    public void setSelectedCurrency(CurrencyModel selectedCurrency) {
        this.selectedCurrency = selectedCurrency;
    }

    public String getStore_currency_format() {
        return store_currency_format;
    }

    public void setStore_currency_format(String store_currency_format) {
        this.store_currency_format = store_currency_format;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    private ThemeModel menuThemeModel;

    public ThemeModel getMenuThemeModel() {
        return menuThemeModel;
    }

    public void setMenuThemeModel(ThemeModel menuThemeModel) {
        this.menuThemeModel = menuThemeModel;
    }

    public LanguageModel getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(LanguageModel selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public String getCustomer_account() {
        return customer_account;
    }

    public void setCustomer_account(String customer_account) {
        this.customer_account = customer_account;
    }

    /**
     * Returns whatever was last passed to the setter; no code here derives it from
     * store_currency_format.
     */
    public String getStore_currency_original_format() {
        return store_currency_original_format;
    }

    public void setStore_currency_original_format(String store_currency_original_format) {
        this.store_currency_original_format = store_currency_original_format;
    }
}
