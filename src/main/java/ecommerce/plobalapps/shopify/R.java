package ecommerce.plobalapps.shopify;

/**
 * Resource ids of the shopify library, taken from the app.
 * Every field points at the app resource of the same name.
 */
public final class R {

    /** String resources. */
    public static final class string {
        public static final int pref_cart_id = co.belvirex.app.store.R.string.pref_cart_id;
        public static final int pref_customer_logged_in = co.belvirex.app.store.R.string.pref_customer_logged_in;
        public static final int stored_id_key = co.belvirex.app.store.R.string.stored_id_key;
        public static final int tag_cart = co.belvirex.app.store.R.string.tag_cart;
    }
}
