package ecommerce.privaza.shopify;

/**
 * Resource ids of the shopify library, taken from the app.
 * Every field points at the app resource of the same name.
 */
public final class R {

    /** String resources. */
    public static final class string {
        public static final int HomeSettings = co.belvirex.app.store.R.string.HomeSettings;
        public static final int account_disabled = co.belvirex.app.store.R.string.account_disabled;
        public static final int accounts_password = co.belvirex.app.store.R.string.accounts_password;
        public static final int add_to_cart_key = co.belvirex.app.store.R.string.add_to_cart_key;
        public static final int cart_add_failed = co.belvirex.app.store.R.string.cart_add_failed;
        public static final int cart_item_key = co.belvirex.app.store.R.string.cart_item_key;
        public static final int category_type_custom = co.belvirex.app.store.R.string.category_type_custom;
        public static final int category_update_custom = co.belvirex.app.store.R.string.category_update_custom;
        public static final int checkoutTokenAnalytics = co.belvirex.app.store.R.string.checkoutTokenAnalytics;
        public static final int checkout_failure_message = co.belvirex.app.store.R.string.checkout_failure_message;
        public static final int clearProducts = co.belvirex.app.store.R.string.clearProducts;
        public static final int completeCheckoutTag = co.belvirex.app.store.R.string.completeCheckoutTag;
        public static final int completedKey = co.belvirex.app.store.R.string.completedKey;
        public static final int config_response = co.belvirex.app.store.R.string.config_response;
        public static final int connection_error = co.belvirex.app.store.R.string.connection_error;
        public static final int created = co.belvirex.app.store.R.string.created;
        public static final int credit_debit_card = co.belvirex.app.store.R.string.credit_debit_card;
        public static final int currency = co.belvirex.app.store.R.string.currency;
        public static final int currency_key = co.belvirex.app.store.R.string.currency_key;
        public static final int dS = co.belvirex.app.store.R.string.dS;
        public static final int default_sort = co.belvirex.app.store.R.string.default_sort;
        public static final int discount_code = co.belvirex.app.store.R.string.discount_code;
        public static final int discount_removed = co.belvirex.app.store.R.string.discount_removed;
        public static final int discountcode = co.belvirex.app.store.R.string.discountcode;
        public static final int downloaded_languages = co.belvirex.app.store.R.string.downloaded_languages;
        public static final int error_generic = co.belvirex.app.store.R.string.error_generic;
        public static final int error_no_internet = co.belvirex.app.store.R.string.error_no_internet;
        public static final int error_request_failed = co.belvirex.app.store.R.string.error_request_failed;
        public static final int error_server = co.belvirex.app.store.R.string.error_server;
        public static final int event_action = co.belvirex.app.store.R.string.event_action;
        public static final int event_category = co.belvirex.app.store.R.string.event_category;
        public static final int event_category_checkout = co.belvirex.app.store.R.string.event_category_checkout;
        public static final int event_discount_applied = co.belvirex.app.store.R.string.event_discount_applied;
        public static final int event_gift_card_applied = co.belvirex.app.store.R.string.event_gift_card_applied;
        public static final int event_orders = co.belvirex.app.store.R.string.event_orders;
        public static final int event_param_amount = co.belvirex.app.store.R.string.event_param_amount;
        public static final int event_param_category = co.belvirex.app.store.R.string.event_param_category;
        public static final int event_param_code = co.belvirex.app.store.R.string.event_param_code;
        public static final int event_param_expiry_month = co.belvirex.app.store.R.string.event_param_expiry_month;
        public static final int event_param_expiry_year = co.belvirex.app.store.R.string.event_param_expiry_year;
        public static final int event_param_last_digits = co.belvirex.app.store.R.string.event_param_last_digits;
        public static final int event_param_name = co.belvirex.app.store.R.string.event_param_name;
        public static final int event_param_source = co.belvirex.app.store.R.string.event_param_source;
        public static final int event_source_checkout = co.belvirex.app.store.R.string.event_source_checkout;
        public static final int failure_reason = co.belvirex.app.store.R.string.failure_reason;
        public static final int feature_id_configuration = co.belvirex.app.store.R.string.feature_id_configuration;
        public static final int guest_login_form_json = co.belvirex.app.store.R.string.guest_login_form_json;
        public static final int has_json_error = co.belvirex.app.store.R.string.has_json_error;
        public static final int homeProducts = co.belvirex.app.store.R.string.homeProducts;
        public static final int integrations = co.belvirex.app.store.R.string.integrations;
        public static final int integrations_prefix = co.belvirex.app.store.R.string.integrations_prefix;
        public static final int integrations_suffix = co.belvirex.app.store.R.string.integrations_suffix;
        public static final int internet_not_available = co.belvirex.app.store.R.string.internet_not_available;
        public static final int is_contact_us = co.belvirex.app.store.R.string.is_contact_us;
        public static final int is_show_your_love = co.belvirex.app.store.R.string.is_show_your_love;
        public static final int isAccList = co.belvirex.app.store.R.string.isAccList;
        public static final int iso_code = co.belvirex.app.store.R.string.iso_code;
        public static final int key_category_elements = co.belvirex.app.store.R.string.key_category_elements;
        public static final int key_category_enabled = co.belvirex.app.store.R.string.key_category_enabled;
        public static final int key_category_theme_config = co.belvirex.app.store.R.string.key_category_theme_config;
        public static final int key_code = co.belvirex.app.store.R.string.key_code;
        public static final int key_code_suffix = co.belvirex.app.store.R.string.key_code_suffix;
        public static final int key_contact_us_enabled = co.belvirex.app.store.R.string.key_contact_us_enabled;
        public static final int key_currency_from_config = co.belvirex.app.store.R.string.key_currency_from_config;
        public static final int key_data = co.belvirex.app.store.R.string.key_data;
        public static final int key_error_message = co.belvirex.app.store.R.string.key_error_message;
        public static final int key_force_logout = co.belvirex.app.store.R.string.key_force_logout;
        public static final int key_home_changed = co.belvirex.app.store.R.string.key_home_changed;
        public static final int key_home_products_data = co.belvirex.app.store.R.string.key_home_products_data;
        public static final int key_home_products_enabled = co.belvirex.app.store.R.string.key_home_products_enabled;
        public static final int key_integration_type = co.belvirex.app.store.R.string.key_integration_type;
        public static final int key_integrations_loading = co.belvirex.app.store.R.string.key_integrations_loading;
        public static final int key_integrations_name = co.belvirex.app.store.R.string.key_integrations_name;
        public static final int key_message = co.belvirex.app.store.R.string.key_message;
        public static final int key_my_account_enabled = co.belvirex.app.store.R.string.key_my_account_enabled;
        public static final int key_need_login = co.belvirex.app.store.R.string.key_need_login;
        public static final int key_need_redirection = co.belvirex.app.store.R.string.key_need_redirection;
        public static final int key_need_signup = co.belvirex.app.store.R.string.key_need_signup;
        public static final int key_pages_enabled = co.belvirex.app.store.R.string.key_pages_enabled;
        public static final int key_personalizer_integrations = co.belvirex.app.store.R.string.key_personalizer_integrations;
        public static final int key_policy_enabled = co.belvirex.app.store.R.string.key_policy_enabled;
        public static final int key_products = co.belvirex.app.store.R.string.key_products;
        public static final int key_response_source = co.belvirex.app.store.R.string.key_response_source;
        public static final int key_show_review = co.belvirex.app.store.R.string.key_show_review;
        public static final int key_show_variant = co.belvirex.app.store.R.string.key_show_variant;
        public static final int key_wishlist_enabled = co.belvirex.app.store.R.string.key_wishlist_enabled;
        public static final int language = co.belvirex.app.store.R.string.language;
        public static final int languages_list = co.belvirex.app.store.R.string.languages_list;
        public static final int life_of_catch = co.belvirex.app.store.R.string.life_of_catch;
        public static final int loaded_products_list = co.belvirex.app.store.R.string.loaded_products_list;
        public static final int more_page = co.belvirex.app.store.R.string.more_page;
        public static final int need_login = co.belvirex.app.store.R.string.need_login;
        public static final int need_redirection = co.belvirex.app.store.R.string.need_redirection;
        public static final int need_signup = co.belvirex.app.store.R.string.need_signup;
        public static final int no_internet_message = co.belvirex.app.store.R.string.no_internet_message;
        public static final int no_orders = co.belvirex.app.store.R.string.no_orders;
        public static final int order_history = co.belvirex.app.store.R.string.order_history;
        public static final int order_null = co.belvirex.app.store.R.string.order_null;
        public static final int orders = co.belvirex.app.store.R.string.orders;
        public static final int out_of_stock = co.belvirex.app.store.R.string.out_of_stock;
        public static final int payment = co.belvirex.app.store.R.string.payment;
        public static final int pref_feature_banners_enabled = co.belvirex.app.store.R.string.pref_feature_banners_enabled;
        public static final int pref_flipper_enabled = co.belvirex.app.store.R.string.pref_flipper_enabled;
        public static final int pref_register_extra_fields = co.belvirex.app.store.R.string.pref_register_extra_fields;
        public static final int prefsPrefix = co.belvirex.app.store.R.string.prefsPrefix;
        public static final int product_list = co.belvirex.app.store.R.string.product_list;
        public static final int products = co.belvirex.app.store.R.string.products;
        public static final int products_error = co.belvirex.app.store.R.string.products_error;
        public static final int products_key = co.belvirex.app.store.R.string.products_key;
        public static final int rate_type = co.belvirex.app.store.R.string.rate_type;
        public static final int reason = co.belvirex.app.store.R.string.reason;
        public static final int register_form_json = co.belvirex.app.store.R.string.register_form_json;
        public static final int restart_pending = co.belvirex.app.store.R.string.restart_pending;
        public static final int saved_name = co.belvirex.app.store.R.string.saved_name;
        public static final int show_add_to_cart = co.belvirex.app.store.R.string.show_add_to_cart;
        public static final int show_description = co.belvirex.app.store.R.string.show_description;
        public static final int show_language = co.belvirex.app.store.R.string.show_language;
        public static final int show_out_of_stock_products = co.belvirex.app.store.R.string.show_out_of_stock_products;
        public static final int show_review = co.belvirex.app.store.R.string.show_review;
        public static final int show_variant = co.belvirex.app.store.R.string.show_variant;
        public static final int sortBy = co.belvirex.app.store.R.string.sortBy;
        public static final int source = co.belvirex.app.store.R.string.source;
        public static final int source_id = co.belvirex.app.store.R.string.source_id;
        public static final int success = co.belvirex.app.store.R.string.success;
        public static final int support_liquid = co.belvirex.app.store.R.string.support_liquid;
        public static final int tag_account_config = co.belvirex.app.store.R.string.tag_account_config;
        public static final int tag_category_config = co.belvirex.app.store.R.string.tag_category_config;
        public static final int tag_checkout = co.belvirex.app.store.R.string.tag_checkout;
        public static final int tag_delivery_integrations = co.belvirex.app.store.R.string.tag_delivery_integrations;
        public static final int tag_guest_login = co.belvirex.app.store.R.string.tag_guest_login;
        public static final int tag_info_title = co.belvirex.app.store.R.string.tag_info_title;
        public static final int tag_init = co.belvirex.app.store.R.string.tag_init;
        public static final int tag_integrations_config = co.belvirex.app.store.R.string.tag_integrations_config;
        public static final int tag_more_title = co.belvirex.app.store.R.string.tag_more_title;
        public static final int tag_more_webview_type = co.belvirex.app.store.R.string.tag_more_webview_type;
        public static final int tag_multi_currency = co.belvirex.app.store.R.string.tag_multi_currency;
        public static final int tag_multi_currency_list = co.belvirex.app.store.R.string.tag_multi_currency_list;
        public static final int tag_multi_lang = co.belvirex.app.store.R.string.tag_multi_lang;
        public static final int tag_multi_lang_list = co.belvirex.app.store.R.string.tag_multi_lang_list;
        public static final int tag_personalizer_config = co.belvirex.app.store.R.string.tag_personalizer_config;
        public static final int tag_product_detail_config = co.belvirex.app.store.R.string.tag_product_detail_config;
        public static final int tag_redirection_config = co.belvirex.app.store.R.string.tag_redirection_config;
        public static final int tag_register = co.belvirex.app.store.R.string.tag_register;
        public static final int tag_search_config = co.belvirex.app.store.R.string.tag_search_config;
        public static final int tag_shopify_currency = co.belvirex.app.store.R.string.tag_shopify_currency;
        public static final int tag_show_love_title = co.belvirex.app.store.R.string.tag_show_love_title;
        public static final int tag_showContactUs_title = co.belvirex.app.store.R.string.tag_showContactUs_title;
        public static final int tag_variant_config = co.belvirex.app.store.R.string.tag_variant_config;
        public static final int type = co.belvirex.app.store.R.string.type;
    }

    /** Dimension resources. */
    public static final class dimen {
        public static final int product_image_size = co.belvirex.app.store.R.dimen.product_image_size;
        public static final int product_image_width = co.belvirex.app.store.R.dimen.product_image_width;
    }

    /** Keys stored as string resources. */
    public static final class StringKeys {
        public static final int discount = co.belvirex.app.store.R.string.discount;
        public static final int key_checkout_discount = co.belvirex.app.store.R.string.key_checkout_discount;
        public static final int key_discount = co.belvirex.app.store.R.string.key_discount;
        public static final int key_line_items = co.belvirex.app.store.R.string.key_line_items;
        public static final int key_note = co.belvirex.app.store.R.string.key_note;
        public static final int key_order_details = co.belvirex.app.store.R.string.key_order_details;
        public static final int key_payment = co.belvirex.app.store.R.string.key_payment;
        public static final int key_shipping = co.belvirex.app.store.R.string.key_shipping;
        public static final int key_total_quantity = co.belvirex.app.store.R.string.key_total_quantity;
        public static final int productsKey = co.belvirex.app.store.R.string.productsKey;
        public static final int shipping = co.belvirex.app.store.R.string.shipping;
        public static final int sortTypeA = co.belvirex.app.store.R.string.sortTypeA;
        public static final int sortTypeB = co.belvirex.app.store.R.string.sortTypeB;
        public static final int sortTypeC = co.belvirex.app.store.R.string.sortTypeC;
        public static final int sortTypeD = co.belvirex.app.store.R.string.sortTypeD;
        public static final int sortTypeE = co.belvirex.app.store.R.string.sortTypeE;
        public static final int sortTypeKey = co.belvirex.app.store.R.string.sortTypeKey;
        public static final int sortValueA = co.belvirex.app.store.R.string.sortValueA;
        public static final int sortValueB = co.belvirex.app.store.R.string.sortValueB;
        public static final int sortValueC = co.belvirex.app.store.R.string.sortValueC;
        public static final int sortValueD = co.belvirex.app.store.R.string.sortValueD;
        public static final int sortValueE = co.belvirex.app.store.R.string.sortValueE;
        public static final int subtotal = co.belvirex.app.store.R.string.subtotal;
        public static final int tax = co.belvirex.app.store.R.string.tax;
    }

    /** Dimension resources. */
    public static final class DimenIds {
        public static final int imageSize = co.belvirex.app.store.R.dimen.imageSize;
    }
}
