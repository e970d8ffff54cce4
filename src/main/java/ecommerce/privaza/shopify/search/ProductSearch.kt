/*
 * Runs a paged keyword search over GET and converts the reply into a ConfigModel holding products,
 * categories and a JSON status object. search fills in page 1 when none is given and builds the
 * query. On subscription it executes the request and passes the body to parseResponse.
 * parseResponse reads the result count, parses categories through parseCategories and each item
 * through parseProduct. It then records whether the request succeeded, whether the last page was
 * reached and which page to request next. The page field is shared: search may set it and
 * parseResponse advances it after a page of results.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.google.gson.Gson
import ecommerce.privaza.shopify.AppResources
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.image.ProductMapper
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.CrashReportTask
import privaza.android.baselib.analytics.Logger
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.Variant
import java.util.ArrayList

class ProductSearch(
    private var context: Context,
    private val urlStr: String,
    private val keyword: String,
    private var page: String?,
    private val enabled: Boolean,
    private val withCategories: Boolean
) {
    private val utility: Utility = Utility.getInstance(context)

    fun search(): Observable<ConfigModel> {
        if (TextUtils.isEmpty(page))
            page = "1"
        // The keyword is URL encoded before it is appended, so reserved characters in it stay
        // part of the search term.
        val url =
            if (withCategories)
                "$urlStr&page_num=$page&with_categories=1&q=${Uri.encode(keyword)}"
            else "$urlStr&page_num=$page&q=${Uri.encode(keyword)}"
        Logger.debug("Customer URL", url)
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        return Observable.create { subscriber ->
            try {
                val response = client.newCall(request).execute()
                var success = false
                if (response.isSuccessful) {
                    val configModel = parseResponse(response.body!!.string())
                    if (configModel != null  && !subscriber.isDisposed) {
                        subscriber.onNext(configModel)
                        subscriber.onComplete()
                        success = true
                    }
                }
                // Also hit when parseResponse returns null, as for an empty body or any exception
                // it caught.
                if (!success && !subscriber.isDisposed) subscriber.onError(Throwable(""))
            } catch (e: Exception) {
                if (!subscriber.isDisposed) subscriber.onError(e)
            }
        }
    }

    fun parseResponse(dataResponse: String): ConfigModel? {
        var totalItems: Int
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val configModel = ConfigModel()
                val rootResponse = JSONObject(dataResponse)
                val searchObject = JSONObject()
                // When total_results is missing or 0 but items is non-empty, the item count stands
                // in: total_results 0 with 5 items gives totalItems 5.
                totalItems = rootResponse.optInt("total_results", 0)
                val itemsArray = rootResponse.optJSONArray("items")
                if (totalItems == 0 && itemsArray != null && itemsArray.length() > 0)
                    totalItems = itemsArray.length()
                searchObject.put(context.getString(AppResources.StringKeys.search_keyword), keyword)
                var categoryCount = 0
                if (rootResponse.has("categories")) {
                    val categoryArray = rootResponse.getJSONArray("categories")
                    if (categoryArray.length() > 0) {
                        categoryCount = categoryArray.length()
                        val categoryModelList = parseCategories(categoryArray)
                        configModel.object3 = categoryModelList
                    }
                }
                // Either a positive item count or at least one category leads into this branch.
                if (totalItems > 0 || categoryCount > 0) {
                    val productModels = ArrayList<ProductModel>()
                    val productArray = itemsArray
                    if (productArray!!.length() > 0) {
                        var i = 0
                        while (i < productArray.length()) {
                            val jo = productArray.getJSONObject(i)
                            // parseProduct returns null for an item missing a required field, so
                            // such items are dropped and productModels can hold fewer entries than
                            // totalItems.
                            val m = parseProduct(jo)
                            if (m != null)
                                productModels.add(m)
                            i++
                        }
                    }
                    searchObject.put("REQUEST_STATUS", true)
                    searchObject.put("totalItems", totalItems)
                    configModel.object1 = productModels
                    // products_end is decided from the raw total_results, not totalItems. A zero
                    // or absent total, or an empty items array, marks the end; otherwise more
                    // pages may follow.
                    if (rootResponse.optInt("total_results", 0) == 0)
                        searchObject.put("products_end", true)
                    else if (itemsArray != null && itemsArray.length() == 0)
                        searchObject.put("products_end", true)
                    else
                        searchObject.put("products_end", false)
                } else {
                    // No items and no categories: on a page after the first this is just the end
                    // of the results and still counts as a successful request, while on page 1 it
                    // reports failure. Either way no TAG is set and no product list is attached.
                    if (!TextUtils.isEmpty(page) && !page.equals("1")) {
                        searchObject.put("products_end", true)
                        searchObject.put("REQUEST_STATUS", true)
                    } else
                        searchObject.put("REQUEST_STATUS", false)
                    configModel.object2 = searchObject
                    return configModel
                }
                // The page is advanced, stored back in the field and sent as TAG so the caller
                // knows what to request next: page "2" gives TAG "3". A page that isn't a number
                // makes toInt throw, and the whole response is reported and dropped.
                if (!TextUtils.isEmpty(page)) {
                    var p = page!!.toInt()
                    p++
                    page = p.toString()
                }
                searchObject.put("TAG", page)
                configModel.object2 = searchObject
                return configModel
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReportTask(
                context, e, AppConfig.clientInfo.app_id,
                "", javaClass.simpleName
            ).execute()

        }
        return null
    }

    /**
     * Builds categories from each entry's "l" as the name and "id" as the id. If an entry lacks
     * either, parsing stops there and the categories read so far are returned.
     */
    private fun parseCategories(categoryArray: JSONArray): List<CategoryModel> {
        val categoryModelList = ArrayList<CategoryModel>()
        try {
            if (categoryArray.length() > 0) {
                for (i in 0 until categoryArray.length()) {
                    val categoryModel = CategoryModel()
                    val jsonObject = categoryArray.getJSONObject(i)
                    categoryModel.category_name = jsonObject.getString("l")
                    categoryModel.category_id = jsonObject.getString("id")
                    categoryModelList.add(categoryModel)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return categoryModelList
    }

    /**
     * Maps one search hit into a ProductModel with a single default variant built from the hit's
     * price fields. A missing required key ("p", "s", "l", "u", "id") or a non-numeric price
     * throws and yields null.
     */
    private fun parseProduct(jsonObject: JSONObject): ProductModel? {
        try {
            val productModel = ProductModel()
            val productMapper = ProductMapper(context)
            val gson = Gson()

            val variantList = ArrayList<Variant>()
            val defaultVariant = Variant()
            /* set price and price compare */
            val price = jsonObject.getDouble("p").toFloat()
            var priceCompare = 0f
            if (jsonObject.has("p_c")) {
                val p_c = jsonObject.getString("p_c")
                if (!TextUtils.isEmpty(p_c))
                    priceCompare = p_c.toFloat()
            }
            // A compare price below 1, including the 0 default, falls back to p_min_c when that
            // field exists.
            if (priceCompare < 1 && jsonObject.has("p_min_c")) {
                val p_min_c = jsonObject.getString("p_min_c")
                if (!TextUtils.isEmpty(p_min_c))
                    priceCompare = p_min_c.toFloat()
            }

            var variantId =  jsonObject.getString("s")
            // The segment right after the first "::" is kept: "x::123" gives "123".
            if (variantId.contains("::"))
                variantId = variantId.split("::")[1]
            defaultVariant.variants_Id = variantId
            defaultVariant.position = 0
            defaultVariant.original_price = priceCompare
            defaultVariant.price = price
            /* setting discount for product if it has */
            if (priceCompare != 0f)
                // Discount as a percentage of the compare price: compare 50 and price 40 give (50
                // − 40) × 100 / 50 = 20. A zero compare price leaves the discount unset, which
                // avoids a division by zero.
                defaultVariant.total_discount = (priceCompare - price) * 100 / priceCompare
            defaultVariant.quantity = 0
            variantList.add(defaultVariant)

            if (!jsonObject.isNull("t2")) {
                val src = jsonObject.getString("t2")
                if (!TextUtils.isEmpty(src)) {
                    val imageList = ArrayList<ImageInfo>()
                    val imageInfo = ImageInfo()
                    imageInfo.src = src
                    imageInfo.setOriginalSrc(src)
                    imageList.add(imageInfo)
                    productModel.setImageInfoList(imageList)
                }
            }

            // The image from t2 also becomes the main image when none is set yet.
            if (productModel.getImageInfo() == null && productModel.getImageInfoList() != null && productModel.getImageInfoList().size > 0)
                productModel.setImageInfo(productModel.getImageInfoList().get(0))

            productModel.title = jsonObject.getString("l")
            var productHandle = jsonObject.getString("u")
            if (!TextUtils.isEmpty(productHandle)) {
                // A path such as "/products/shirt" splits into "", "products" and "shirt", so
                // index 2 is the handle. Shorter paths keep the raw value, and that raw value
                // still goes into productURL.
                val pArray = productHandle.split("/")
                if (pArray.size > 2) {
                    productHandle = pArray[2]
                    productModel.productHandle = productHandle
                }
            }
            productModel.product_id = jsonObject.getString("id")
            productModel.productURL = "https://" + utility.shop_url + "/products/" + productHandle
            productModel.variantList = variantList
            productModel.setIsOutOfStock(false)
            productModel.published_at = "Integration"
            productModel.jsonObject = gson.toJson(productModel)
            return productModel
        } catch (e: Exception) {
            return null
        }

    }

    companion object {

        private val TAG = ProductSearch::class.java.simpleName
    }
}
