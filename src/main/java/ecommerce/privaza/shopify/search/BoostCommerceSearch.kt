/*
 * Builds catalogue search and collection-browse GET requests for an external search endpoint, runs
 * each one when its RxJava Observable is subscribed, and turns the JSON reply into a ConfigModel.
 * searchProducts and searchCollection first store the request settings on the shared instance and
 * build the URL. They then snapshot those settings with copyRequestState and hand the snapshot to
 * executeProductSearch or executeCollectionSearch. Those functions call parseConfig on the
 * snapshot, which uses parseProduct, buildPaginationMeta and the filter parsers. The results go
 * into object1 (products), object2 (paging metadata) and object5 (filters). buildFilterQuery goes
 * the other way: it turns the filters a user selected back into the query fragment that is passed
 * in as filter.
 */
package ecommerce.privaza.shopify.search

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.image.ProductMapper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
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
import privaza.android.baselib.model.Variant

/**
 * Each instance holds the settings of one request; the shared instance is overwritten by every
 * search call, while parsing runs on per-request copies.
 */
class BoostCommerceSearch {
    companion object {
        /**
         * The shared instance keeps the last Context passed to a search method for as long as the
         * process holds this class.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: BoostCommerceSearch? = null
        private val TAG:String=BoostCommerceSearch::class.java.simpleName

        /**
         * Creates the instance lazily under the class lock, so two first calls cannot build two
         * instances. The field is only assigned here, so the shown code never returns null despite
         * the nullable type.
         */
        @JvmStatic
        @Synchronized
        fun getSharedInstance(): BoostCommerceSearch? {
            if (instance == null) {
                instance = BoostCommerceSearch()
            }
            return instance
        }

    }
    /**
     * Assigned in parseFilterByType just before parseRangeFilter reads it. Calling
     * parseRangeFilter any other way would throw because the lateinit is still unset.
     */
    lateinit var plobalFunctions: PlobalFunctions
    private var context: Context?=null
    private var integrationsModel: IntegrationsModel?=null
    /**
     * A null keyword marks a collection browse: parseFilter then drops collection filters, and the
     * paging metadata gets no keyword entry.
     */
    private var keyword: String?=null
    /**
     * Kept as text and parsed with toInt in buildPaginationMeta. A non-numeric page makes
     * parseConfig log a crash report and return null.
     */
    private var pageNo: String?=null
    private var sessionTag: String?=null
    private var filter: String?=null
    private var sortOrder: String?=null
    /**
     * When false, parseProduct returns null for unavailable products, so they are left out of
     * object1.
     */
    private var includeOutOfStock: Boolean = true

    /**
     * Sent as the limit parameter and also used to detect the last page. Example: with 10, a reply
     * of 10 products means more may follow, while 7 ends the list.
     */
    private var pageSize = 10

    /**
     * Stores the request state on the shared instance, because parseConfig later reads keyword,
     * pageNo and includeOutOfStock from these fields rather than from its arguments. Each new
     * search overwrites what an earlier one stored, so the request is parsed against a copy taken here.
     */
    fun searchProducts(context: Context?, integrationsModel: IntegrationsModel, keyword:String, pageNo:String, filter:String, includeOutOfStock:Boolean, sessionTag:String?):Observable<ConfigModel>{

        this.context = context
        this.integrationsModel = integrationsModel
        this.keyword = keyword
        this.pageNo = pageNo
        this.sessionTag = sessionTag
        this.filter = filter
        this.includeOutOfStock = includeOutOfStock
        // TextUtils.isEmpty covers the empty string here, so "" becomes page "1". The URL below
        // reads this.pageNo, so it gets the default.
        if(TextUtils.isEmpty(pageNo)){
            this.pageNo = "1"
        }

        // The search path is appended to the integration URL with no separator, and the shop
        // domain comes from the global client info.
        var url = this.integrationsModel!!.getUrl()
        // The keyword is URL-encoded as UTF-8, so "red shoe" becomes q=red+shoe. A non-empty
        // filter is appended as is after '&', because buildFilterQuery already encodes its values.
        url = if(filter.isEmpty()){
            url + "search?shop=${AppConfig.clientInfo.getMyshopify_domain()}&page=${this.pageNo}&limit=${pageSize}&build_filter_tree=true&q=${URLEncoder.encode(keyword, "utf-8")}"
        }else{
            url + "search?shop=${AppConfig.clientInfo.getMyshopify_domain()}&page=${this.pageNo}&limit=${pageSize}&build_filter_tree=true&q=${URLEncoder.encode(keyword, "utf-8")}&$filter"
        }
        Logger.debug("Customer URL", url)
        // Each call builds a fresh OkHttpClient; the request itself is built now but only sent
        // when the Observable is subscribed.
        val client = OkHttpClient()

        val requestBuilder = Request.Builder()
        val request = requestBuilder.url(url).get().build()
        // Observable.create defers the blocking HTTP call until subscription. The parser reads the
        // state copied for this request, not whatever the shared instance holds at that moment.
        val requestState = copyRequestState()
        // Observable.create gives a cold source: each new subscription sends the HTTP request
        // again and parses the reply again.
        val searchBoostCommerceProducts: Observable<ConfigModel> = Observable.create { subscriber ->
            executeProductSearch(client, request, requestState, subscriber)
        }

        return searchBoostCommerceProducts

    }

    /**
     * Same flow as searchProducts, but the results are scoped to one collection by its category
     * id, with optional sorting. The keyword is cleared, so parsing treats the reply as a browse.
     */
    fun searchCollection(context: Context?, integrationsModel: IntegrationsModel, categoryModel: CategoryModel, pageNo:String, filter:String, sortOrder:String, includeOutOfStock:Boolean, sessionTag:String?):Observable<ConfigModel>{
        this.context = context
        this.integrationsModel = integrationsModel
        this.sessionTag = sessionTag
        this.pageNo = pageNo
        this.keyword = null
        this.filter = filter
        this.sortOrder = sortOrder
        this.includeOutOfStock = includeOutOfStock
        if(TextUtils.isEmpty(pageNo)){
            this.pageNo = "1"
        }

        var url = this.integrationsModel!!.getUrl()
        // collection_scope carries the category id as returned by getCategory_id, without URL
        // encoding.
        url = if(filter.isEmpty()){
            url+ "search?shop=${AppConfig.clientInfo.getMyshopify_domain()}&page=${this@BoostCommerceSearch.pageNo}&limit=${pageSize}&build_filter_tree=true&collection_scope=${categoryModel.getCategory_id()}"
        }else{
            url + "search?shop=${AppConfig.clientInfo.getMyshopify_domain()}&page=${this@BoostCommerceSearch.pageNo}&limit=${pageSize}&build_filter_tree=true&collection_scope=${categoryModel.getCategory_id()}&$filter"
        }
        // toSortParam returns "" for codes it does not know, so an unknown sort order leaves the
        // URL unchanged.
        if(sortOrder.isNotEmpty()){
            url += toSortParam(sortOrder)
        }
        Logger.debug("Customer URL", url)
        val client = OkHttpClient()

        val requestBuilder = Request.Builder()
        val request = requestBuilder.url(url).get().build()
        val requestState = copyRequestState()
        val searchBoostCommerceProducts: Observable<ConfigModel> = Observable.create { subscriber ->
            executeCollectionSearch(client, request, requestState, subscriber)
        }

        return searchBoostCommerceProducts

    }


    /**
     * Returns a new instance with the same field values, so later calls that overwrite the shared
     * instance cannot change what this request parses. The context and integrationsModel
     * references are shared, not duplicated, and plobalFunctions is left unset for
     * parseFilterByType to assign.
     */
    private fun copyRequestState(): BoostCommerceSearch {
        val copy = BoostCommerceSearch()
        copy.context = context
        copy.integrationsModel = integrationsModel
        copy.keyword = keyword
        copy.pageNo = pageNo
        copy.sessionTag = sessionTag
        copy.filter = filter
        copy.sortOrder = sortOrder
        copy.includeOutOfStock = includeOutOfStock
        copy.pageSize = pageSize
        return copy
    }

    /**
     * Returns null for a null or empty body, or on any exception, after sending a crash report.
     * The reply must contain a "products" array, or the JSONException ends up here. If that array
     * is empty, the result is a ConfigModel with none of the objects set. Products, paging
     * metadata and optional filters are filled only when the array has entries.
     */
    fun parseConfig(response:String?):ConfigModel?{
        val configModel = ConfigModel()

        try {
            if (!TextUtils.isEmpty(response)) {
                val jsonObject = JSONObject(response)
                val jsonProductArray = jsonObject.getJSONArray("products")
                if(jsonProductArray.length()>0){
                    val productList:ArrayList<ProductModel> = ArrayList()
                    for (i in 0 until jsonProductArray.length()){
                        val jsonProduct = jsonProductArray.getJSONObject(i)
                        val productModel = parseProduct(jsonProduct)
                        if(productModel!=null){
                            productList.add(productModel)
                        }
                    }
                    configModel.object1 = productList

                    // Receives the raw array length rather than the kept count, so products
                    // dropped for being out of stock do not make a full page look like the last
                    // one.
                    configModel.object2 = buildPaginationMeta(jsonObject, jsonProductArray.length())

                    // Filters are parsed only when the integration has filtering enabled and the
                    // reply has filter.options.
                    if(jsonObject.has("filter") && integrationsModel!=null && integrationsModel!!.isFilterEnabled() && jsonObject.getJSONObject("filter").has("options")) {
                        val jsonArrayOptions = jsonObject.getJSONObject("filter").getJSONArray("options")
                        configModel.object5 = parseFilters(jsonArrayOptions)
                    }

                }

                Logger.debug("BoostCommerceResult", jsonObject.toString())
                return configModel
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"",BoostCommerceSearch::class.java.simpleName).execute()
        }
        return null
    }

    /**
     * Builds the paging object. Example: page "2" with 10 products gives products_end false and
     * TAG 3, and with 7 products it gives products_end true and TAG 2. More than pageSize products
     * sets REQUEST_STATUS false and adds no TAG. If total_product is missing, the JSONException is
     * caught and a partly filled object is returned.
     */
    private fun buildPaginationMeta(jsonObject: JSONObject, productCount:Int):JSONObject{
        val jsonObjectMeta = JSONObject()
        try {
            // Putting a null keyword (collection browse) removes the key from the JSONObject, so
            // only searches carry it. A null context throws here, and parseConfig's handler
            // catches it.
            jsonObjectMeta.put(context!!.getString(AppResources.StringKeys.KEYWORD), keyword)
            jsonObjectMeta.put("totalItems", jsonObject.getInt("total_product"))
            if(productCount<=pageSize) {
                jsonObjectMeta.put("REQUEST_STATUS", true)
                val pageNo = (if(this.pageNo == null) 1 else this.pageNo!!.toInt())
                val endOfList = productCount < this@BoostCommerceSearch.pageSize
                jsonObjectMeta.put("products_end", endOfList)
                // page to request next; stays on the current one once the last page is reached
                jsonObjectMeta.put("TAG", if (endOfList) pageNo else pageNo + 1)
            }else{
                jsonObjectMeta.put("REQUEST_STATUS", false)
            }
        }catch (e:JSONException){
            e.printStackTrace()
        }
        return jsonObjectMeta
    }

    /**
     * Maps one product object to a ProductModel with a single synthetic variant, or returns null
     * when it is unavailable and out-of-stock items are excluded.
     */
    private fun parseProduct(jsonObject: JSONObject):ProductModel?{
       val productModel = ProductModel()
        val productMapper = ProductMapper(context)
        val gson = Gson()
        // Read outside the try, so a product without "available" aborts parseConfig and the whole
        // page is discarded.
        val available = jsonObject.getBoolean("available")
        try {
            val jsonArrayTags = jsonObject.getJSONArray("tags")
            // Tags are joined with a trailing comma, so ["sale","new"] becomes "sale,new,". Any
            // error reading them is only printed, and the product keeps no tags.
            if(jsonArrayTags.length()>0){
                val tags= StringBuilder()
                for (i in 0 until jsonArrayTags.length()){
                    tags.append(jsonArrayTags.get(i))
                    tags.append(",")
                }
                productModel.setTags(tags.toString())
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }

        // Each image entry uses its src for both the display and original URLs; a missing src or
        // id throws up to parseConfig.
        if(!jsonObject.isNull("images_info")) {
            val jsonArrayImageInfo = jsonObject.getJSONArray("images_info")
            if (jsonArrayImageInfo.length() > 0) {
                val imageInfoList: ArrayList<ImageInfo> = ArrayList()
                for (i in 0 until jsonArrayImageInfo.length()) {
                    val imageInfo = ImageInfo()
                    imageInfo.setSrc(jsonArrayImageInfo.getJSONObject(i).getString("src"))
                    imageInfo.setOriginalSrc(jsonArrayImageInfo.getJSONObject(i).getString("src"))
                    imageInfo.setId(jsonArrayImageInfo.getJSONObject(i).getLong("id").toString())
                    imageInfoList.add(imageInfo)
                }
                productModel.setImageInfoList(imageInfoList)
            }
        }

        // The first image is the same object as the list entry, so resizing its URL through
        // ProductMapper also changes the first item of the image list.
        if(productModel.getImageInfoList()!=null && productModel.getImageInfoList().size>0){
            val imageInfo = productModel.getImageInfoList()[0] as ImageInfo
            imageInfo.setSrc(productMapper.sizeImageUrl(context, imageInfo.getSrc()))
            imageInfo.setOriginalSrc(imageInfo.getSrc())
            productModel.setImageInfo(imageInfo)
        }

        val variantList = ArrayList<Variant>()
        val variant = Variant()
        // The variant price is the product's lowest price. A compare-at price that is missing,
        // null or 0.0 leaves the original price and discount unset, and percent_sale_min is read
        // only when a compare-at price exists.
        val price:Float = jsonObject.getDouble("price_min").toFloat()
        val compare_at_price:Double = if(jsonObject.has("compare_at_price_min") && !jsonObject.isNull("compare_at_price_min")) jsonObject.getDouble("compare_at_price_min") else 0.0
        variant.setPrice(price)
        if(compare_at_price != 0.0){
            variant.setOriginal_price(compare_at_price.toFloat())
            if(jsonObject.has("percent_sale_min") && !jsonObject.isNull("percent_sale_min")) {
                val percent_sale_min = jsonObject.getDouble("percent_sale_min").toFloat()
                variant.setTotal_discount(percent_sale_min)
            }
        }
        variantList.add(variant)
        productModel.setVariantList(variantList)

        productModel.setTitle(jsonObject.getString("title"))
        productModel.setProduct_id(jsonObject.getLong("id").toString())
        productModel.setVariantList(variantList)
        productModel.isOutOfStock = !available
        // Marks the model as coming from this integration instead of a real publish date.
        productModel.setPublished_at("Integration")
        // Gson serialises the model after price, title, id and stock flag are set, so the stored
        // JSON includes them.
        productModel.setJsonObject(gson.toJson(productModel))

        // The model is fully built before this check, so excluded products still cost a full
        // parse.
        if(!available && !this.includeOutOfStock){
            return null
        }else {
            return productModel
        }
    }

    /**
     * Keeps the server's option order and skips options that the parsers turn into null.
     */
    private fun parseFilters(jsonArrayOptions:JSONArray):ArrayList<FilterModel>{
        val filtersList: ArrayList<FilterModel> = ArrayList()
        for (j in 0 until jsonArrayOptions.length()) {
            val jsonObjectFilter = jsonArrayOptions.getJSONObject(j)
            val filterBO = parseFilter(jsonObjectFilter)
            if (filterBO != null) {
                filtersList.add(filterBO)
            }
        }
        return filtersList
    }

    /**
     * Case-insensitively drops "collection" filters when keyword is null, so collection browse
     * results do not offer a collection filter; other types pass through from parseFilterByType.
     */
    private fun parseFilter(jsonObjectFilter: JSONObject):FilterModel?{
        val filterType = jsonObjectFilter.getString("filterType")
        val filterBO = parseFilterByType(jsonObjectFilter, filterType)
        if(keyword == null && jsonObjectFilter.getString("filterType").equals("collection", true)){
            return null
        }
        return filterBO
    }

    /**
     * Chooses the parser by type, and the order of checks matters. Price with displayType "list"
     * and any percent_sale option become bucket lists. review_ratings and multi_level_tag are
     * dropped. Any other displayType "range", including a price slider, becomes a single-value
     * slider. Everything else becomes a discrete option list. An option without "values" yields
     * null.
     */
    private fun parseFilterByType(jsonObjectFilter:JSONObject,  type:String):FilterModel?{
        var filterValueModelArrayList:ArrayList<FilterValueModel> = ArrayList()
        var filterModel: FilterModel = FilterModel()

        // Stores the helper on this instance before any path that reaches parseRangeFilter, which
        // formats prices through it.
        val ploblFun = PlobalFunctions.getInstance(context)
        this.plobalFunctions = ploblFun

        if(jsonObjectFilter.has("values")) {
            if (type.equals("price", true) && jsonObjectFilter.getString("displayType").equals("list")) {
                return parseRangeFilter(jsonObjectFilter, "price")
            } else if (type.equals("percent_sale", true)) {
                return parseRangeFilter(jsonObjectFilter, "percent")
            } else if (type == "review_ratings") {
                return null
            } else if (type == "multi_level_tag") {
                return null
            } else if (jsonObjectFilter.getString("displayType").equals("range")) {
                // For range display, "values" is an object holding min and max rather than an
                // array. A null min means there is nothing to slide over, so no filter is built.
                val jsonObject = jsonObjectFilter.getJSONObject("values")
                if(jsonObject.isNull("min")){
                    return null
                }
                val filterId = jsonObjectFilter.getString("filterOptionId")
                val filterName = jsonObjectFilter.getString("label")
                filterModel.setId(filterId)
                filterModel.setName(filterName)

                val boostCommerceFacetValueData: ArrayList<FilterValueModel>? = parseFacetStats(jsonObject)
                filterModel.setValues(boostCommerceFacetValueData)
                filterModel.setSelectedValues(ArrayList())
                filterModel.setType("slider")

            } else {
                // Discrete options: a value is kept only if doc_count is present and above zero,
                // and its label falls back to its key. If no value survives, the whole filter is
                // dropped.
                if (jsonObjectFilter.getJSONArray("values").length() <= 0) {
                    return null
                }
                val jsonArray = jsonObjectFilter.getJSONArray("values")

                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val filterValueModel = FilterValueModel()

                    filterValueModel.setValue(jsonObject.getString("key"))
                    if(jsonObject.has("label")) {
                        filterValueModel.setLabel(jsonObject.getString("label"))
                    }else{
                        filterValueModel.setLabel(jsonObject.getString("key"))
                    }
                    filterValueModel.setIs_enabled(true)

                    if(jsonObject.has("doc_count") && jsonObject.getInt("doc_count")>0){
                        filterValueModelArrayList.add(filterValueModel)
                    }
                }
                if(filterValueModelArrayList.size <= 0){
                    return null
                }

                filterModel.setId(jsonObjectFilter.getString("filterOptionId"))
                filterModel.setName(jsonObjectFilter.getString("label"))
                filterModel.setValues(filterValueModelArrayList)
                filterModel.setSelectedValues(ArrayList<FilterValueModel>())

                // The server's selectType is used when present, otherwise "select".
                if(jsonObjectFilter.has("selectType")){
                    filterModel.setType(jsonObjectFilter.getString("selectType"))
                }else{
                    filterModel.setType("select")
                }

                return filterModel
            }

            // Only the slider branch reaches this return; the discrete branch has already
            // returned.
            return filterModel
        }
        return null
    }

    /**
     * Turns bucketed values into labelled list items. Bounds are read with getInt, so a fractional
     * bound such as 10.5 becomes 10, and a missing bound is stored as "". Price bounds are
     * formatted through plobalFunctions, and percent bounds get a "%" suffix. Buckets without a
     * positive doc_count are skipped, and the filter is null if none remain.
     */
    private fun parseRangeFilter(jsonObjectFilter: JSONObject, type:String): FilterModel?{
        var filterValueModelArrayList:ArrayList<FilterValueModel> = ArrayList()
        var filterModel: FilterModel = FilterModel()
        val values = jsonObjectFilter.getJSONArray("values")
        for(i in 0 until values.length()){
            val jsonObject = values.getJSONObject(i)
            val filterValueModel = FilterValueModel()
            if(jsonObject.has("from")) {
                filterValueModel.setRange_low(jsonObject.getInt("from").toString())
            }else{
                filterValueModel.setRange_low("")
            }

            if(jsonObject.has("to")) {
                filterValueModel.setRange_high(jsonObject.getInt("to").toString())
            }else{
                filterValueModel.setRange_high("")
            }

            var fromVal: String? = null
            if (!filterValueModel.getRange_low().equals("")) {
                if (type.equals("price", true)) {
                    fromVal = this.plobalFunctions.formatPriceForType(filterValueModel.getRange_low(), "product.price")
                } else {
                    fromVal = filterValueModel.getRange_low() + "%"
                }
            }

            var toVal: String? = null
            if (!filterValueModel.getRange_high().equals("")) {
                if (type.equals("price", true))
                    toVal = this.plobalFunctions.formatPriceForType(filterValueModel.getRange_high(), "product.price")
                else
                    toVal = filterValueModel.getRange_high() + "%"
            }

            // An open lower bound gives "Under X", an open upper bound gives "Above X", and
            // otherwise the label is "X - Y". For example, from 20 to 40 as a percent gives "20% -
            // 40%".
            if (fromVal.isNullOrEmpty()) {
                filterValueModel.setLabel("Under " + toVal)
            } else if (toVal.isNullOrEmpty()) {
                filterValueModel.setLabel("Above " + fromVal)
            } else {
                filterValueModel.setLabel(fromVal + " - " + toVal)
            }

            filterValueModel.setValue(jsonObject.getString("key"))
            // The "list" display view, together with a non-null low bound, makes buildFilterQuery
            // send the bucket as low:high, for example [ ]=10:50, or [ ]=:10 for an open lower
            // bound.
            filterValueModel.setDisplay_view("list")

            if(jsonObject.has("doc_count") && jsonObject.getInt("doc_count")>0){
                filterValueModelArrayList.add(filterValueModel)
            }
        }
        if(filterValueModelArrayList.size > 0) {
            filterModel.setId(jsonObjectFilter.getString("filterOptionId"))
            filterModel.setName(jsonObjectFilter.getString("label"))
            filterModel.setValues(filterValueModelArrayList)
            filterModel.setSelectedValues(ArrayList<FilterValueModel>())

            if (jsonObjectFilter.has("selectType")) {
                filterModel.setType(jsonObjectFilter.getString("selectType"))
            } else {
                filterModel.setType("select")
            }

            return filterModel
        }else{
            return null
        }
    }

    /**
     * Builds the single slider value "min,max". min goes through optDouble, so 5 becomes "5.0",
     * while max is kept as text. Example: min 5 and max 120 give "5.0,120". A missing max yields
     * "5.0,", and any exception yields null.
     */
    private fun parseFacetStats(facetStat: JSONObject?): ArrayList<FilterValueModel>? {
        try {
            if (facetStat != null) {
                val min = facetStat.optDouble("min")
                val max = facetStat.optString("max")
                val from = min.toString()
                val to = max

                val values: ArrayList<FilterValueModel>? = buildRangeValues(from + "," + to, from + "," + to, -1)
                return values
            }
        }catch (ex:Exception){
            return null
        }
        Logger.debug("BoostCommerceFilterStatus", "FACET STATS NULL")
        return null
    }

    /**
     * Wraps one value in a list. The "range" display view is what buildFilterQuery checks to split
     * the value at its first comma.
     */
    private fun buildRangeValues(value: String, label: String, pos: Int): ArrayList<FilterValueModel> {
        val filterValueModel = FilterValueModel()
        filterValueModel.setValue(value)
        filterValueModel.setLabel(label)
        filterValueModel.setPosition(pos)
        filterValueModel.setRequired(false)
        filterValueModel.setDisplay_view("range")
        val list = ArrayList<FilterValueModel>()
        list.add(filterValueModel)
        return list
    }

    /**
     * Builds the query fragment appended after '&' by the search methods: one id[]=value pair per
     * selected value, joined with '&'. A null or empty selection gives "". Review ratings and list
     * buckets send low:high, and a slider value "5.0,120" sends id[]=5.0:120. A collection filter
     * becomes collection_scope=value, and stock status becomes true only for "in-stock". Any other
     * value is URL-encoded.
     */
    fun buildFilterQuery(selectedFilters: ArrayList<FilterModel>?):String{
        val filtersQueryBuilder = StringBuilder()
        if (selectedFilters != null && selectedFilters.size > 0) {
            for (filterModel in selectedFilters) {
                if (filterModel.getSelectedValues().size > 0) {
                    val selectedFilterValueList = filterModel.getSelectedValues()
                    for (filterValue in selectedFilterValueList) {
                        if (filterModel.getId().equals("pf_r_review_ratings", true)) {
                            val filterValueString = filterModel.getId() + "[]=" + filterValue.getRange_low() + ":" + filterValue.getRange_high()
                            filtersQueryBuilder.append(filterValueString)
                            filtersQueryBuilder.append("&")
                        }else if(filterValue.getDisplay_view() == "range"){
                            val value = filterValue.getValue()
                            var index = value.indexOf(",", 0, false)
                            val filterValueString = filterModel.getId() + "[]=" + value.substring(0, index) + ":" + value.substring(index+1, value.length)
                            filtersQueryBuilder.append(filterValueString)
                            filtersQueryBuilder.append("&")
                        }else if(filterValue.getDisplay_view() == "list" && filterValue.getRange_low()!=null){
                            val filterValueString = filterModel.getId() + "[]=" + filterValue.getRange_low() + ":" + filterValue.getRange_high()
                            filtersQueryBuilder.append(filterValueString)
                            filtersQueryBuilder.append("&")
                        }else {
                            try {
                                // If building or encoding one value throws, only that value is
                                // left out and the remaining values are still added.
                                val filterValueString = if(filterModel.getId().equals("pf_c_collection", true)) "collection_scope=" + URLEncoder.encode(filterValue.getValue(), "utf-8") else if(filterModel.getId() == "pf_st_stock_status"){
                                    if(filterValue.getValue() == "in-stock")
                                    (filterModel.getId() + "[]=" + true)
                                    else
                                        (filterModel.getId() + "[]=" + false)
                                } else filterModel.getId() + "[]=" + URLEncoder.encode(filterValue.getValue(), "utf-8")

                                filtersQueryBuilder.append(filterValueString)
                                filtersQueryBuilder.append("&")
                            }catch (ex:Exception){

                            }

                        }
                    }
                }
            }

            // Removes the '&' left after the last pair; the check keeps a selection that produced
            // no pairs from failing.
            if(filtersQueryBuilder.length>0) {
                filtersQueryBuilder.deleteCharAt(filtersQueryBuilder.length-1)
            }
        } else {
            filtersQueryBuilder.append("")
        }
        Log.d(TAG,"getBoostCommerceFilter string >>> $filtersQueryBuilder")

        return filtersQueryBuilder.toString()
    }

    /**
     * Maps the app's sort codes to the endpoint's sort parameter with exact, case-sensitive
     * matches. MANUAL-ASC maps to "manual" with no direction suffix, and any other code maps to
     * "".
     */
    private fun toSortParam(sort: String):String{
        if(sort== "TITLE-DESC"){
            return "&sort=title-descending"
        }else if(sort== "BEST_SELLING-DESC"){
            return "&sort=best-selling-descending"
        }else if(sort== "PRICE-DESC"){
            return "&sort=price-descending"
        }
        else if(sort== "MANUAL-ASC"){
            return "&sort=manual"
        }
        else if(sort== "CREATED-DESC"){
            return "&sort=created-descending"
        }
        else if(sort== "TITLE-ASC"){
            return "&sort=title-ascending"
        }
        else if(sort== "PRICE-ASC"){
            return "&sort=price-ascending"
        }
        else if(sort== "BEST_SELLING-ASC"){
            return "&sort=best-selling-ascending"
        }
        else if(sort== "CREATED-ASC"){
            return "&sort=created-ascending"
        }else{
            return ""
        }
    }
}



/**
 * Runs the blocking call on the subscribing thread and parses the reply with the per-request copy.
 * A successful parse is sent through onNext. A non-2xx status or a null parse result sends an
 * error with an empty message. Any exception, including a null body, is passed to onError. Each
 * emission first checks isDisposed, so nothing is sent after the subscriber has disposed.
 */
private fun executeProductSearch(client: OkHttpClient, request: Request, obj: BoostCommerceSearch, subscriber: ObservableEmitter<ConfigModel>) {
    var status:Boolean = false
    try {
        val response = client.newCall(request).execute()
        status = response.isSuccessful
        if (status) {
            val responseBody = response.body
            val config = obj.parseConfig(responseBody!!.string())

            if (config == null) {
                status = false
            } else if (!subscriber.isDisposed) {
                subscriber.onNext(config)
            }
        }

        if (!status && !subscriber.isDisposed) {
            subscriber.onError(Throwable(""))
        }
    } catch (e: Exception) {
        if (!subscriber.isDisposed) {
            subscriber.onError(e)
        }
    }
}

/**
 * Same sequence as executeProductSearch, used for collection requests: a blocking call, parsing on
 * the snapshot, onNext for a parsed result, and onError for HTTP failures, null results or
 * exceptions.
 */
private fun executeCollectionSearch(client: OkHttpClient, request: Request, obj: BoostCommerceSearch, subscriber: ObservableEmitter<ConfigModel>) {
    var status:Boolean = false
    try {
        val response = client.newCall(request).execute()
        status = response.isSuccessful
        if (status) {
            val responseBody = response.body
            val config = obj.parseConfig(responseBody!!.string())

            if (config == null) {
                status = false
            } else if (!subscriber.isDisposed) {
                subscriber.onNext(config)
            }
        }

        if (!status && !subscriber.isDisposed) {
            subscriber.onError(Throwable(""))
        }
    } catch (e: Exception) {
        if (!subscriber.isDisposed) {
            subscriber.onError(e)
        }
    }
}
