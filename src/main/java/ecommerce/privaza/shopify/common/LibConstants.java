/*
 * Shared constants for bundle keys, request and response codes, API paths and message keys. The
 * request and response codes tell which kind of call a result belongs to. The URL paths are built
 * around one admin API version, and several end in a query parameter or hold a placeholder that
 * callers fill in. CartManager reads ADAPTER_POSITIOM and PRODUCT_POSITION to copy list positions
 * into its add-to-cart result.
 */
package ecommerce.privaza.shopify.common;

public class LibConstants {


    /**
     * This string key shares its name with RESPONSE_TYPE.PAGE_RESPONSE, but that one is an int
     * code; the two are not interchangeable.
     */
    public static final String PAGE_RESPONSE = "PAGE_RESPONSE";
    public static final String POLICIES_RESPONSE = "POLICIES_RESPONSE";
    public static final String RESPONSE = "RESPONSE";


    public static final String PRODUCT_POSITION = "product_position";

    /**
     * The literal is "adapter_position"; the constant name is spelt differently, and only the
     * literal matters to stored bundles.
     */
    public static final String ADAPTER_POSITIOM = "adapter_position";

    /**
     * Response codes paired with the request codes of the same kind; there is no response code 7.
     */
    public static class RESPONSE_TYPE {
        public static final int SMART_COLLECTION_RESPONSE = 1;
        public static final int SMART_COLLECTION_IMAGE_DOWNLOAD_RESPONSE = 2;
        public static final int PRODUCT_RESPONSE = 3;
        public static final int ORDER_RESPONSE = 4;
        public static final int TRANSACTION_RESPONSE = 5;
        public static final int CUSTOM_COLLECTION_RESPONSE = 6;
        public static final int LOGIN_RESPONSE = 8;
        public static final int SHOP_JSON_RESPONSE = 9;
        public static final int PAGE_RESPONSE = 10;
        public static final int ALL_PRODUCT_RESPONSE = 11;
        public static final int POLICIES_RESPONSE = 12;


    }

    /**
     * Codes 1 to 12 line up with RESPONSE_TYPE, so a response code equals its request code. The
     * later codes are listed out of numeric order, and a new code must not reuse a taken value
     * because handlers tell requests apart by number.
     */
    public static class REQUEST_TYPE {
        public static final int SMART_COLLECTION_REQUEST = 1;
        public static final int SMART_COLLECTION_IMAGE_DOWNLOAD_REQUEST = 2;
        public static final int PRODUCT_REQUEST = 3;
        public static final int ORDER_REQUEST = 4;
        public static final int CUSTOM_COLLECTION_REQUEST = 6;
        public static final int LOGIN_REQUEST = 8;
        public static final int SHOP_JSON_REQUEST = 9;
        public static final int PAGE_REQUEST = 10;
        public static final int ALL_PRODUCT_REQUEST = 11;
        public static final int POLICIES_REQUEST = 12;

        public static final int FEATURED_PRODUCTS = 21;
        public static final int CUSTOMER_ACCOUNT_SETTINGS = 22;
        public static final int PAGES_REQUEST = 20;
        public static final int HOME_PAGE_BANNERS_REQUEST = 19;
        public static final int CART_OUTOFSTOCK_REQUEST = 18;
        public static final int ALL_CATEGORY_REQUEST = 15;
        public static final int CATEGORY_SUBCATEGORY_PRODUCTS_REQUEST = 16;
        public static final int ALL_CATEGORY_PREVIEW_REQUEST = 23;
        public static final int GET_COUNTRY_LIST_REQUEST = 24;
        public static final int CONTACT_US_REQUEST = 25;
        public static final int CHECKOUT_ADMIN_REQUEST = 26;
        public static final int PRODUCT_METAFIELDS_ADMIN_REQUEST = 27;
        public static final int Collections_METAFIELDS_ADMIN_REQUEST = 28;


    }

    /**
     * Relative paths and query fragments to be joined to a base address by the caller.
     */
    public static class URL {
        /**
         * Every admin path below that concatenates this value changes with it. The metafields
         * paths do not contain it.
         */
        public final static String API_VERSION = "2022-10";

        public final static String GRAPH_QL = "/admin/api/"+API_VERSION+"/graphql.json";
        public final static String CHECKOUT_ADMIN_URL = "/admin/api/"+API_VERSION+"/checkouts/";
        public final static String COUNTRY_LIST_URL = "/admin/api/"+API_VERSION+"/countries.json";
        /**
         * The "?func=" entries are query strings rather than paths; this one ends in "auth=", so a
         * value must be appended after it.
         */
        public final static String PAGES_URL = "?func=getPages&auth=";
        public final static String SMART_COLLECTION_URL = "/admin/api/" + API_VERSION + "/smart_collections.json";
        public final static String CUSTOM_COLLECTION_URL = "/admin/api/" + API_VERSION + "/custom_collections.json";
        /**
         * Ends in "collection_id=", so the caller appends the collection id directly.
         */
        public final static String PRODUCT_URL = "/admin/api/" + API_VERSION + "/products.json?collection_id=";
        public final static String PRODUCT_ALL_URL = "/admin/api/" + API_VERSION + "/products.json";
        public final static String ORDER_URL = "/admin/api/" + API_VERSION + "/orders.json";
        /**
         * The three order paths use a "{order_id}" token, while the product paths use
         * "<product_id>" and the collection path "<id>"; callers must replace the exact token for
         * each.
         */
        public final static String ORDER_CANCEL_URL = "/admin/api/" + API_VERSION + "/orders/{order_id}/cancel.json";
        public final static String REFUND_CALCULATE = "/admin/api/" + API_VERSION + "/orders/{order_id}/refunds/calculate.json";
        public final static String REFUND_CREATE = "/admin/api/" + API_VERSION + "/orders/{order_id}/refunds.json";

        public final static String ORDER_BASE_URL = "/admin/api/" + API_VERSION + "/orders/";

        public final static String PAGE_URL = "/admin/api/" + API_VERSION + "/pages.json";
        public final static String POLICIES_URL = "/admin/api/" + API_VERSION + "/policies.json";


        public final static String ALL_CATEGORY_URL = "?func=getNavigationLinks";
        public final static String CATEGORY_SUBCATEGORY_PRODUCTS_URL = "?func=getProductsListing&categories_url=";
        public final static String FEATURED_PRODUCT_URL = "?func=getPaginatedProductsByCollection&collection=featured_mobile_products";
        public final static String HOME_PAGE_BANNERS_URL = "?func=getHomePageResources";
        public final static String CUSTOMER_ACCOUNT_SETTINGS_URL = "?func=getCustomerAccountSetting";
        public final static String ALL_CATEGORY_PREVIEW_URL = "?func=getNavigationLinks&app=preview";

        public final static String LOGIN_URL = "/account/";
        public final static String SHOP_JSON_URL = "/admin/api/" + API_VERSION + "/shop.json";

        public final static String SEARCH_CUSTOMER_DETAILS_URL = "/admin/api/" + API_VERSION + "/customers/search.json";

        /**
         * Ends in a search query prefix, so the card's trailing characters are appended directly.
         */
        public final static String gift_card = "/admin/api/" + API_VERSION + "/gift_cards/search.json?query=last_characters:";

        /**
         * Unlike the other admin paths, this one and COLLECTIONS_METAFIELDS carry no API version
         * segment.
         */
        public final static String PRODUCT_METAFIELDS = "/admin/products/<product_id>/metafields.json";
        public final static String PRODUCT_IMAGES_BY_ID = "/admin/api/" + API_VERSION + "/products/<product_id>/images.json";
        public final static String COLLECTIONS_METAFIELDS = "/admin/collections/<id>/metafields.json";


        //graphQl
        public final static String API_PRODUCT_VARIENT = "gid://shopify/ProductVariant/";

        public final static String API_COLLECTION_ID = "gid://shopify/Collection/";

        public final static String API_CUSTOMER_ID = "gid://shopify/Customer/";

        public final static String API_ORDER_ID = "gid://shopify/Order/";

        public final static String API_MAILING_ADDRESS = "gid://shopify/MailingAddress/";

        public final static String API_PRODUCT_ID = "gid://shopify/Product/";

        public final static String API_SELLING_PLAN_ID = "gid://shopify/SellingPlan/";



    }


    /**
     * String keys whose values mostly equal the constant names; renaming a constant keeps the
     * stored key, but editing a literal changes it for every reader.
     */
    public static class MESSAGES {
        public static final String IMG_URL = "IMG_URL";
        public static final String INDEX = "INDEX";
        public static final String VARIANT_INDEX = "VARIANT_INDEX";
        public static final String STATUS = "STATUS";
        public static final String PRODUCT = "PRODUCT";
        public static final String app_api_key = "app_api_key";
        public static final String sdk_api_key = "sdk_api_key";
        public static final String mobile_api_key = "mobile_api_key";
        public static final String app_token = "app_token";
        public static final String shop_url = "shop_url";
        public static final String shop_name = "shop_name";
        public static final String sdk_app_id = "sdk_app_id";
        public static final String mobile_channel_id = "mobile_channel_id";
        public static final String proxy_url = "proxy_url";


    }


}
