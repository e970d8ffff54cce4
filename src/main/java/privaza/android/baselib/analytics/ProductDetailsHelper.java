/*
 * Holds one lazily created ProductDetailsHelper; every getInstance call after the first returns
 * that same object.
 */
package privaza.android.baselib.analytics;

/**
 * Shared helper of the product details screens.
 */
public class ProductDetailsHelper {

    private static ProductDetailsHelper instance;

    public static ProductDetailsHelper getInstance() {
        if (instance == null) {
            instance = new ProductDetailsHelper();
        }
        return instance;
    }
}
