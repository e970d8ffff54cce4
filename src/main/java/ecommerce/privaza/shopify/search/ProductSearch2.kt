/*
 * Builds GET URLs for a product search service from an IntegrationsModel url template, runs them
 * with OkHttp inside an RxJava Observable, and turns the JSON reply into a ConfigModel.
 * searchProducts and searchByCategory first copy their arguments into instance fields, then return
 * an Observable that sends the request on subscription and hands the body to parseResponse.
 * parseResponse fans out to parseProduct, parsePagination, parseFacets and parseSortItems. Those
 * parsers read keyword, showOutOfStock, mContext and integrationsModel as they stand when the
 * Observable runs, so a later search call on the shared instance from getInstance replaces them.
 * buildFilterQuery turns the user's selected FilterModel values back into the filter string the
 * search methods append.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import io.reactivex.Observable
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.image.ProductMapper
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.CrashReportTask
import privaza.android.baselib.analytics.Logger
import privaza.android.baselib.analytics.PlobalFunctions
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.SortItems
import privaza.android.baselib.model.Variant

/**
 * Each search call overwrites this per-search state, and the parsing helpers read it afterwards.
 */
class ProductSearch2 {

    private var mContext: Context? = null
    private var integrationsModel: IntegrationsModel? = null
    /**
     * Null marks a category browse, not a keyword search; parseFacet relies on that to drop the
     * collection facet.
     */
    private var keyword: String? = null
    /**
     * Kept as a string and pasted into the URL as is; empty input becomes "1".
     */
    private var pageNo: String? = null
    private var searchTag: String? = null
    private var filterQuery: String? = null
    private var sortOrder: String? = null
    private var siteId = ""
    /**
     * Read by parseProduct to decide whether products flagged ss_available "0" are dropped.
     */
    private var showOutOfStock: Boolean = true
    private val resultsPerPage = 10
    /**
     * Assigned in parseFilterValues just before its first use there.
     */
    lateinit var plobalFunctions: PlobalFunctions

    /**
     * Example: template "search.json", siteId "abc", keyword "red shoes", empty pageNo and empty
     * filter give
     * "search.json?q=red+shoes&page=1&resultsPerPage=10&resultsFormat=native&siteId=abc". Nothing
     * is sent until the returned Observable is subscribed.
     */
    fun searchProducts(context: Context?,
                       integrationsModel: IntegrationsModel,
                       keyword: String, pageNo: String,
                       filter: String,
                       showOutOfStock:Boolean,
                       searchTag:String?): Observable<ConfigModel> {

        this.mContext = context
        this.integrationsModel = integrationsModel
        this.keyword = keyword
        this.pageNo = pageNo
        this.searchTag = searchTag
        this.filterQuery= filter
        this.siteId = integrationsModel.siteId
        this.showOutOfStock = showOutOfStock

        if (TextUtils.isEmpty(this.pageNo)) {
            this.pageNo = "1"
        }

        var searchURL = this.integrationsModel!!.url

        // Keyword search and searchByCategory both substitute the [siteId] placeholder.
        searchURL = searchURL.replace("[siteId]", siteId)

        // A template that already has a query string gets "&", otherwise "?" starts one.
        if(searchURL.contains("?")){
            // The keyword is URL-encoded, so reserved characters in it stay part of the search term.
            searchURL = searchURL + "&q=" + URLEncoder.encode(keyword, "utf-8") + "&page=" + this.pageNo + "&resultsPerPage=" + resultsPerPage
        }else{
            searchURL = searchURL + "?q=" + URLEncoder.encode(keyword, "utf-8") + "&page=" + this.pageNo + "&resultsPerPage=" + resultsPerPage
        }

        // The filter string is appended raw, so its values must already be encoded, as
        // buildFilterQuery does for non-price values.
        if(filter.isNotEmpty()){
            searchURL += "&" + filter
        }

        // This is a substring test over the whole URL, so "resultsFormat" anywhere, in the
        // template or the filter, suppresses the default.
        if(!searchURL.contains("resultsFormat")){
            searchURL += "&resultsFormat=native"
        }

        // A template holding "siteId=[siteId]" already contains "siteId" after substitution, so
        // the parameter is not added a second time.
        if(!searchURL.contains("siteId")){
            searchURL += "&siteId=" + siteId
        }


        Logger.debug("Customer URL",searchURL)

        val client = OkHttpClient()

        val request = Request.Builder().url(searchURL).get().build()

        // The call runs synchronously inside the emitter, on whatever scheduler subscribes, and
        // each new subscription repeats the request. A subscriber sees either one onNext or one
        // onError; this code issues no onComplete.
        return Observable.create(
                { emitter ->

                    try {
                        val response = client.newCall(request).execute()

                        var isSucceeded = response.isSuccessful

                        if (isSucceeded) {

                            // A null body throws here and reaches the catch below as an onError.
                            val responseData = response.body!!.string()

                            val configModel = parseResponse(responseData)

                            // parseResponse returns null for an empty body or any parse failure,
                            // and that is treated like an HTTP failure.
                            when {
                                configModel != null -> if (!emitter.isDisposed) {
                                    emitter.onNext(configModel)
                                }
                                else -> isSucceeded = false
                            }

                        }


                        // HTTP errors and unparseable replies both end as an error with an empty
                        // message, so callers cannot tell them apart by message.
                        if (!isSucceeded) {
                            if (!emitter.isDisposed)
                                emitter.onError(Throwable(""))
                        }

                    } catch (e: Exception) {
                        if (!emitter.isDisposed) {
                            emitter.onError(e)
                        }
                    }

                })


    }

    /**
     * Same request and emit flow as searchProducts, but it filters by collection id and can add a
     * sort. Example: category_id "42", page "2", sortOrder "PRICE-ASC" and a template with "?"
     * append
     * "&bgfilter.collection_id=42&page=2&resultsPerPage=10&sort.ss_price=asc&resultsFormat=native",
     * then "&siteId=…" if absent.
     */
    fun searchByCategory(context: Context?,
                         integrationsModel: IntegrationsModel,
                         categoryModel: CategoryModel,
                         pageNo: String,
                         filterQuery: String,
                         sortOrder: String,
                         showOutOfStock: Boolean,
                         searchTag: String?): Observable<ConfigModel> {

        this.mContext = context
        this.integrationsModel = integrationsModel
        this.searchTag = searchTag
        this.siteId = integrationsModel.siteId
        this.pageNo= pageNo
        // Clearing keyword switches parseFacet and parsePagination into category behaviour for
        // this response.
        this.keyword = null
        this.filterQuery = filterQuery
        this.sortOrder = sortOrder
        this.showOutOfStock = showOutOfStock

        if (TextUtils.isEmpty(pageNo)) {
            this.pageNo= "1"
        }

        var searchURL = this.integrationsModel!!.url

        searchURL = searchURL.replace("[siteId]", siteId)

        if(searchURL.contains("?")){
            // The category id goes in without URL encoding, unlike the keyword in searchProducts.
            searchURL = searchURL + "&bgfilter.collection_id=" + categoryModel.category_id + "&page=" + this.pageNo + "&resultsPerPage=" + resultsPerPage
        }else{
            searchURL = searchURL + "?bgfilter.collection_id=" + categoryModel.category_id + "&page=" + this.pageNo + "&resultsPerPage=" + resultsPerPage
        }

        if(!filterQuery.isEmpty()){
            searchURL = searchURL + "&" + filterQuery
        }

        // sortOrder is non-null, so only an empty string skips sorting; any other unmatched text
        // gets the default sort from getSortParam.
        if(!sortOrder.isNullOrEmpty()){
            searchURL += getSortParam(sortOrder)
        }

        if(!searchURL.contains("resultsFormat")){
            searchURL += "&resultsFormat=native"
        }

        if(!searchURL.contains("siteId")){
            searchURL += "&siteId=" + siteId
        }

        Logger.debug("Customer URL", searchURL)

        val client = OkHttpClient()

        val request = Request.Builder().url(searchURL).get().build()

        return Observable.create { emitter ->

            try {
                val response = client.newCall(request).execute()

                var isSucceeded = response.isSuccessful

                if (isSucceeded) {
                    val responseData = response.body!!.string()

                    val configModel = parseResponse(responseData)

                    when {
                        configModel != null -> if (!emitter.isDisposed) {
                            emitter.onNext(configModel)
                        }
                        else -> isSucceeded = false
                    }
                }

                if (!isSucceeded) {
                    if (!emitter.isDisposed)
                        emitter.onError(Throwable(""))
                }

            } catch (e: Exception) {
                if (!emitter.isDisposed)
                    emitter.onError(e)
            }
        }
    }

    /**
     * Requires a "results" array; pagination, facets and sorting are optional. Products go into
     * object1, pagination JSON into object2 and facets into object5. Any exception is reported
     * through CrashReportTask and yields null, as does an empty or null string.
     */
    fun parseResponse(jsonString: String?): ConfigModel? {

        val configModel = ConfigModel()

        try {

            if (!TextUtils.isEmpty(jsonString)) {

                val resultsObject = JSONObject(jsonString)

                val hitsArray = resultsObject.getJSONArray("results")

                // With zero results, object1 stays unset rather than holding an empty list.
                if (hitsArray.length() > 0) {

                    val productModelArrays = ArrayList<ProductModel>()

                    for (i in 0 until hitsArray.length()) {

                        val `object` = hitsArray.getJSONObject(i)

                        // Products rejected by parseProduct are skipped, so the list can be
                        // shorter than the results array.
                        val mProductModel = parseProduct(mContext, `object`)

                        if (mProductModel != null) {
                            productModelArrays.add(mProductModel)
                        }
                    }

                    configModel.object1 = productModelArrays
                }


                if (resultsObject.has("pagination")) {

                    val paginationObj = resultsObject.getJSONObject("pagination")

                    val paginationJson = parsePagination(paginationObj)

                    configModel.object2 = paginationJson
                }


                if (resultsObject.has("facets")) {

                    // Facets are parsed only when the integration enables filters; otherwise
                    // object5 stays unset even if the reply has them.
                    if (integrationsModel?.isFilterEnabled == true) {
                        val facetsArray = resultsObject.getJSONArray("facets")
                        val filterModelArrays = parseFacets(facetsArray)

                        configModel.object5 = filterModelArrays
                    }

                }


                if (resultsObject.has("sorting")) {

                    val sortingObject = resultsObject.getJSONObject("sorting")

                    if (sortingObject.has("options")) {

                        val options = sortingObject.getJSONArray("options")

                        // The sort options reach callers through the SharedPreferences write
                        // inside parseSortItems, not through configModel.
                        parseSortItems(options)
                    }

                }


                Logger.debug("SearchSprintResult", resultsObject.toString())

                return configModel

            }

        } catch (e: Exception) {
            e.printStackTrace()
            CrashReportTask(mContext, e, AppConfig.clientInfo.app_id, "", javaClass.simpleName).execute()
        }

        return null
    }

    /**
     * Produces the paging state callers use for the next request: totalItems, REQUEST_STATUS,
     * products_end and TAG, which is the next page to ask for. Example: currentPage 2 of
     * totalPages 5 gives products_end false and TAG 3. Page 5 of 5 gives true and TAG 5. A missing
     * field throws JSONException, which is caught, and the partly filled object is returned.
     */
    private fun parsePagination(paginationObj: JSONObject): JSONObject {

        val json = JSONObject()

        try {

            // mContext must be non-null. A null context throws NullPointerException, which is not
            // caught here and makes parseResponse return null. With keyword null in category mode,
            // org.json's put leaves this key absent.
            json.put(mContext!!.getString(AppResources.StringKeys.search_keyword), keyword)

            val productsCount = paginationObj.getInt("totalResults")
            val productsoffset = paginationObj.getInt("begin")

            json.put("totalItems", productsCount)

            // A begin offset past the total, e.g. begin 30 with totalResults 25, marks the request
            // as failed and omits products_end and TAG.
            if(productsoffset <= productsCount){

                json.put("REQUEST_STATUS", true)

                var currentPageNumber = paginationObj.getInt("currentPage")

                val totalPageNumber = paginationObj.getInt("totalPages")

                val endOfProducts = currentPageNumber >= totalPageNumber

                json.put("products_end", endOfProducts)

                if(!endOfProducts)
                    currentPageNumber = currentPageNumber + 1

                json.put("TAG", currentPageNumber)

            }else{
                json.put("REQUEST_STATUS", false)
                return json
            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json
    }

    /**
     * One malformed facet throws and makes parseResponse discard the whole response, products
     * included.
     */
    @Throws(JSONException::class)
    private fun parseFacets(facetsArray: JSONArray): ArrayList<FilterModel> {

        val filterModelArrays = ArrayList<FilterModel>()

        if (facetsArray.length() > 0) {

            for (i in 0 until facetsArray.length()) {

                val `object` = facetsArray.getJSONObject(i)

                val mFilterModel = parseFacet(`object`)

                if (mFilterModel != null) {
                    filterModelArrays.add(mFilterModel)
                }

            }
        }

        return filterModelArrays
    }


    /**
     * Every facet is typed "select" and starts with an empty selection, which buildFilterQuery
     * later reads. The field, label and values keys are required.
     */
    @Throws(JSONException::class)
    private fun parseFacet(`object`: JSONObject): FilterModel? {

        val filterModel = FilterModel()

        filterModel.id = `object`.getString("field")
        filterModel.name = `object`.getString("label")
        filterModel.values = parseFilterValues(`object`.getJSONArray("values"))
        filterModel.selectedValues = ArrayList()
        filterModel.type = "select"

        // Collection facets are dropped when browsing a category rather than searching
        if (keyword == null && filterModel.id == "collection_name")
            return null

        return filterModel
    }


    /**
     * Range entries use "*" for an open end. Example: low "*" with high "50" gives "Less than "
     * plus the formatted 50. Low "20" with high "*" gives "More than" plus the formatted 20. Both
     * set gives "20 to 50" in formatted prices. For ranges, value keeps the server label and the
     * display label is rebuilt.
     */
    @Throws(JSONException::class)
    private fun parseFilterValues(valueArray: JSONArray): ArrayList<FilterValueModel> {

        val lisfOfFilterValueModel = ArrayList<FilterValueModel>()


        // Must run before the loop, because formatPriceForType uses this lateinit field.
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext)

        if (valueArray.length() > 0) {
            for (i in 0 until valueArray.length()) {

                val `object` = valueArray.getJSONObject(i)

                val mFilterValueModel = FilterValueModel()

                val inputType = `object`.getString("type")
                mFilterValueModel.input_type = inputType

                if (inputType.equals("range", ignoreCase = true)) {

                    mFilterValueModel.range_low = `object`.getString("low")
                    mFilterValueModel.range_high = `object`.getString("high")
                    mFilterValueModel.value = `object`.getString("label")

                    val lter = if (mFilterValueModel.range_low == "*")
                        null
                    else
                        plobalFunctions.formatPriceForType(mFilterValueModel.range_low, "product.price")

                    val gter = if (mFilterValueModel.range_high == "*")
                        null
                    else
                        plobalFunctions.formatPriceForType(mFilterValueModel.range_high, "product.price")

                    if (lter == null || lter.isEmpty()) {
                        mFilterValueModel.label = "Less than " + gter
                    } else if (gter == null || gter.isEmpty()) {
                        mFilterValueModel.label = "More than $lter"
                    } else {
                        mFilterValueModel.label = "$lter to $gter"
                    }
                } else {
                    mFilterValueModel.value = `object`.getString("value")
                    mFilterValueModel.label = `object`.getString("label")
                }

                // Every value comes back enabled; the response data is not checked for this.
                mFilterValueModel.setIs_enabled(true)

                lisfOfFilterValueModel.add(mFilterValueModel)

            }
        }

        return lisfOfFilterValueModel

    }

    /**
     * Joins each selected value as "filter.<id>=<value>" with "&". Example: color "Dark Red" plus
     * an ss_price range 20 to 50 gives
     * "filter.color=Dark+Red&filter.ss_price.low=20&filter.ss_price.high=50". Order follows the
     * list, and a null or empty list gives "".
     */
    fun buildFilterQuery(filterList: ArrayList<FilterModel>?): String{
        val algoliaFilterString = StringBuilder()
        if (filterList != null && filterList.size > 0) {
            for (filterModel in filterList) {

                if(filterModel.selectedValues.size>0){

                    val selectedFilterValues = filterModel.selectedValues

                    for(filterValueModel in selectedFilterValues){
                        // Price bounds go in unencoded. A "*" open end from parseFilterValues is
                        // non-null, so it is sent as "*".
                        if(filterModel.id.equals("ss_price", ignoreCase = true)){
                            if(filterValueModel.range_low != null){

                                algoliaFilterString.append("filter." + filterModel.id + ".low" + "=" + filterValueModel.range_low)
                                algoliaFilterString.append("&")
                            }

                            if(filterValueModel.range_high != null){

                                algoliaFilterString.append("filter." + filterModel.id + ".high" + "=" + filterValueModel.range_high)
                                algoliaFilterString.append("&")
                            }

                        }else{

                            // An encoding failure skips only this value; the rest of the query is
                            // still built.
                            try {
                                algoliaFilterString.append("filter." + filterModel.id + "="+ URLEncoder.encode(filterValueModel.value, "utf-8"))
                                algoliaFilterString.append("&")
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }

                        }
                    }

                }

            }

            // Drop the trailing "&"
            if(algoliaFilterString.isNotEmpty()){
                // When nothing was selected the builder is still empty, so nothing is deleted.
                algoliaFilterString.deleteCharAt(algoliaFilterString.length - 1)
            }
        } else {
            algoliaFilterString.append("")
        }

        Logger.debugLegacy(TAG, "getAlgoliaFilters string >>> $algoliaFilterString")
        return  algoliaFilterString.toString()

    }

    /**
     * Returns null when name, uid or price is missing, price is empty, any numeric field fails to
     * parse, or the product is marked unavailable while showOutOfStock is false. Every failure is
     * caught here, so one bad entry never fails the whole response.
     */
    private fun parseProduct(mContext: Context?, mObject: JSONObject): ProductModel? {

        try {
            val productModel = ProductModel()

            val gson = Gson()

            val productMapper = ProductMapper(mContext)

            if (!mObject.isNull("imageUrl")) {
                var imageURL = mObject.getString("imageUrl")

                if (!TextUtils.isEmpty(imageURL)) {
                    val imageInfo = ImageInfo()
                    // Strip a size suffix such as "_100x" before the extension
                    var char_x = imageURL[imageURL.indexOf(".") - 1]
                    if(char_x.toString() == "x"){
                        var t = imageURL.indexOf("_")
                        var c = imageURL.indexOf(".")
                        imageURL = imageURL.removeRange(t,c).toString()
                    }
                    imageInfo.setSrc(productMapper.sizeImageUrl(mContext, imageURL))
                    // The original source keeps the unmodified value, while src gets the stripped
                    // and resized one.
                    imageInfo.setOriginalSrc(mObject.getString("imageUrl"))
                    productModel.setImageInfo(imageInfo)
                }

            }

            if (mObject.has("handle")) {
                productModel.productHandle = mObject.getString("handle")
            }


            productModel.title = mObject.getString("name")

            productModel.product_id = mObject.getString("uid")

            // An absent or null ss_available counts as available. Any value other than "1" marks
            // the product out of stock.
            var isAvailable = "1"
            if (mObject.has("ss_available") && !mObject.isNull("ss_available"))
                isAvailable = mObject.getString("ss_available")
            if (isAvailable == "1")
                productModel.isOutOfStock = false
            else {
                productModel.isOutOfStock = true
            }


            // Tags are joined with a trailing comma, e.g. ["a","b"] becomes "a,b,". A missing
            // ss_tags throws only inside this block, so the product is still parsed.
            try {
                val jsonArray = mObject.getJSONArray("ss_tags")
                if(jsonArray.length()>0){
                    val tagString = StringBuilder()
                    for(i in 0 until jsonArray.length()){
                        tagString.append(jsonArray.get(i))
                        tagString.append(",")
                    }
                    productModel.tags = tagString.toString()
                }
            }catch (e:Exception){
                e.printStackTrace()
            }

            val variantRealmList = ArrayList<Variant>()

            // A missing price throws and drops the product. An empty price skips this block and
            // returns null.
            if (!TextUtils.isEmpty(mObject.getString("price"))) {

                val variantsModel = Variant()

                val price = mObject.getString("price").toFloat()
                // A missing or null msrp falls back to the price. A non-numeric msrp throws here.
                // The outer catch then drops the whole product.
                val strikePrice = if (!mObject.isNull("msrp")) mObject.getString("msrp").toFloat() else price

                variantsModel.price = price
                variantsModel.original_price = strikePrice

                var discount = 0f
                // Discount is a percentage of msrp: msrp 50 and price 40 give (50 - 40) * 100 / 50
                // = 20. An msrp of 0 leaves total_discount unset, and an msrp below price gives a
                // negative value.
                if (strikePrice != 0f) {
                    discount = strikePrice - price
                    discount = discount * 100 / strikePrice

                    variantsModel.total_discount = discount
                }


                if (mObject.has("ss_inventory_count")) {
                    // The count must be an integer string, otherwise the product is dropped.
                    variantsModel.quantity = mObject.getString("ss_inventory_count").toInt()
                }


                variantRealmList.add(variantsModel)

                // Zero stock flags the product out of stock but does not drop it; only
                // ss_available "0" decides dropping below.
                if(variantsModel.quantity == 0){
                    productModel.isOutOfStock = true
                }

                productModel.variantList = variantRealmList

                // The snapshot is taken after variantList and the stock flag are set, so it
                // includes them. Later changes to productModel are not reflected in it.
                productModel.jsonObject = gson.toJson(productModel)

                if (isAvailable == "0" && !showOutOfStock)
                    return null
                else
                    return productModel

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    // Unknown sort orders fall back to newest first
    private fun getSortParam(sort: String): String {
        // Matching is exact and case-sensitive, so "price-asc" gets the default.
        when (sort) {
            "TITLE-DESC" -> {
                return "&sort.title=desc"
            }
            "PRICE-DESC" -> {
                return "&sort.ss_price=desc"
            }
            "CREATED-DESC" -> {
                return "&sort.ss_days_since_published=desc"
            }
            "TITLE-ASC" -> {
                return "&sort.title=asc"
            }
            "PRICE-ASC" -> {
                return "&sort.ss_price=asc"
            }
            "CREATED-ASC" -> {
                return "&sort.ss_days_since_published=asc"
            }
        }

        return "&sort.ss_days_since_published=desc"

    }


    /**
     * Reads field, label and optional direction, then stores the list's toString() under "sorting"
     * in the preferences file named after the package. If a JSONException interrupts the loop, the
     * items read so far are returned and nothing is written. A null context skips the write.
     */
    private fun parseSortItems(array: JSONArray): ArrayList<SortItems> {

        val items = ArrayList<SortItems>()

        var prefs: SharedPreferences? = null
        if (mContext != null) {
            prefs = mContext!!.getSharedPreferences(mContext!!.packageName, Context.MODE_PRIVATE)
        }

        try {

            if (array.length() > 0) {

                for (i in 0 until array.length()) {

                    val `object` = array.getJSONObject(i)

                    val sortItems = SortItems()

                    val id = `object`.getString("field")
                    val name = `object`.getString("label")
                    if (`object`.has("direction"))
                        sortItems.sort_by = `object`.getString("direction")

                    sortItems.id = id
                    sortItems.name = name
                    items.add(sortItems)
                }

            }

            // apply() writes asynchronously. Each response with sorting options overwrites the
            // previous value.
            prefs?.edit()?.putString("sorting", items.toString())?.apply()

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return items
    }

    /**
     * Holds the shared instance. Because every search call overwrites its fields, callers sharing
     * it get the parsing state of the latest call.
     */
    companion object {

        private var instance: ProductSearch2? = null
        private val TAG = ProductSearch2::class.java.simpleName

        /**
         * Synchronized so concurrent first calls create only one instance. The return type is
         * nullable, but the value is always set before it returns.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): ProductSearch2? {
            if (instance == null) {
                instance = ProductSearch2()
            }
            return instance
        }
    }

}
