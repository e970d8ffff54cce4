/*
 * Compile-time feature switches that turn app sections and behaviours on or off, such as account,
 * tracking, checkout, filtering and address editing. All are booleans fixed at build time.
 */
package ecommerce.privaza.shopify.common;

/**
 * Configuration for app
 */
public interface Config {

    public final static boolean is_myaccount_avail = true;
    public final static boolean is_discount_coupon_available = false;

    public final static boolean productlist_title = true;
    public final static boolean shipping_charge = true;

    public final static boolean is_track_order_webview = true;
    public final static boolean is_myaccount_webview = true;
    public final static boolean track_order = true;
    public final static boolean is_more_section = true;

    /**
     * Though written without static and final, an interface field is implicitly public static
     * final, so this is a constant like the others.
     */
    public boolean is_pagination = true;

    public final static boolean is_login_btn_req = true;

    public final static boolean is_checkout_webview = false;
    public final static boolean is_filter_available = true;
    public final static boolean is_contact_us = true;
    public final static boolean my_address_remove_avail = true;
    public final static boolean my_address_edit_avail = true;


    public final static boolean is_dependant_product_options = true;


    public final static boolean checkout_backpress = true;


}
