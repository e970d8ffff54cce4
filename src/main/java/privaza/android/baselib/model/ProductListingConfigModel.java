/*
 * Groups six public JSONObject settings for product listings: prices, original prices,
 * percentages, list and grid layouts, and drawer arrangements. It has no behavior of its own.
 */
package privaza.android.baselib.model;

import org.json.JSONObject;

public class ProductListingConfigModel {

    public JSONObject priceConfigJsonObject,
        originalPriceConfigJsonObject,
        percentageConfigJsonObject,
        listConfigJsonObject,
        gridConfigJsonObject,
        drawer_arrangements;

}
