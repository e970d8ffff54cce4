/*
 * Turns the user's chosen filter values and a sort key into query-string pieces that each start
 * with "&", so callers can append them to a URL. Each filter with at least one selected value
 * becomes one restrictBy[id] parameter whose values are joined by "|". Sort keys map to a fixed
 * sortBy/sortOrder pair.
 */
package ecommerce.privaza.shopify.config.query

import privaza.android.baselib.model.FilterModel

object QueryStringBuilder {

    fun buildFilterQuery(filterModelList: ArrayList<FilterModel>?): String {
        var filterQuery = ""
        if (filterModelList != null) {
            for (i in 0..filterModelList.size - 1) {
                val model = filterModelList[i];
                val values = model.selectedValues;
                // A filter with no selected values adds nothing. For example, id "color" with
                // values red and blue gives "&restrictBy[color]=red|blue".
                if (values.size > 0) {
                    filterQuery += "&restrictBy[" + model.id + "]=";
                }
                for (j in 0..values.size - 1) {
                    val value = values[j].value
                    filterQuery += value;
                    // The separator goes only between values, so there is never a trailing "|".
                    if (j != values.size - 1)
                        filterQuery = "$filterQuery|";
                }
            }
        }
        return filterQuery
    }

    /**
     * Any key not listed, including an empty string, falls back to created descending, the same as
     * "CREATED-DESC".
     */
    fun sortParam(sortOrder: String)= when (sortOrder) {
        "CREATED-DESC" -> "&sortBy=created&sortOrder=desc"
        "TITLE-DESC" -> "&sortBy=title&sortOrder=desc"
        "TITLE-ASC" -> "&sortBy=title&sortOrder=asc"
        "PRICE-ASC" -> "&sortBy=price&sortOrder=asc"
        "PRICE-DESC" -> "&sortBy=price&sortOrder=desc"
        "CREATED-ASC" -> "&sortBy=created&sortOrder=asc"
        "BEST_SELLING-DESC" -> "&sortBy=best-selling&sortOrder=desc"
        "MANUAL-ASC" -> "&sortBy=manual&sortOrder=asc"

        else -> "&sortBy=created&sortOrder=desc"
    }
}
