/*
 * Runs ConfigProductList's product search for the keywords, starting at the cursor, after reading
 * the show_default_variant_only preference. The Single it returns becomes an Observable, and each
 * page is repacked into the search screen's result shape by toSearchResult.
 */
package ecommerce.plobalapps.shopify.modules.liquid;

import android.content.Context;

import ecommerce.plobalapps.shopify.checkout.ConfigProductList;
import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.SDKUtility;

import io.reactivex.Observable;

import org.json.JSONObject;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Search for the "shopify_liquid" integration: one page of the store's own product search, packed
 * the way the search screen reads results (object1 the products; object2 a JSON object with
 * REQUEST_STATUS, the keywords, products_end and the next-page cursor under "TAG").
 */
public class ShopifyListingFetcher {

    private final Context context;
    private final String keywords;
    private final String cursor;

    public ShopifyListingFetcher(Context context, IntegrationsModel integration, String keywords, String cursor,
                                 String logTag, boolean showOutOfStock) {
        this.context = context;
        this.keywords = keywords;
        this.cursor = cursor;
    }

    /**
     * cursor is the "TAG" of the previous page, empty for the first one. The store search applies
     * its own availability rules, so the integration, log tag and out-of-stock flag are not needed.
     */
    public Observable<ConfigModel> fetch() {
        // The preference is read on every fetch, so a changed setting applies to the next page. It
        // comes from the preferences file named after the package, and a missing key means default
        // variants only.
        boolean defaultVariantOnly = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("show_default_variant_only", true);
        return new ConfigProductList(SDKUtility.graphClient(), context, defaultVariantOnly)
                .fetchConfigProducts(keywords, new ConfigModel(), cursor)
                .toObservable()
                .map(this::toSearchResult);
    }

    private ConfigModel toSearchResult(ConfigModel page) throws Exception {
        JSONObject data = new JSONObject();
        data.put("REQUEST_STATUS", true);
        data.put(context.getString(AppResources.StringKeys.keywords), keywords);
        // The page's object2 is read as a "more pages" flag. products_end is true unless object2
        // is exactly Boolean.TRUE, so null or any other value ends paging.
        data.put("products_end", !Boolean.TRUE.equals(page.object2));
        // page.object3 is stored as TAG, which the caller passes back as cursor for the next
        // fetch.
        data.put("TAG", page.object3);
        ConfigModel result = new ConfigModel();
        // The products list is passed through as it is; only object1 and object2 are set on the
        // result.
        result.object1 = page.object1;
        result.object2 = data;
        return result;
    }
}
