/*
 * Re-exports the app's prefKeyPrefix string resource id under this package.
 */
package ecommerce.privaza.shopify;

/**
 * Keys stored as string resources; every field points at the app resource of the same name.
 */
public final class StringKeys {

    public static final int prefKeyPrefix = co.belvirex.app.store.R.string.prefKeyPrefix;
}
