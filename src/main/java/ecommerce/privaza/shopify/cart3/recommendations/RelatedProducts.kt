/*
 * Builds a GraphQL recommendation query for a product or a category, posts it, and turns the JSON
 * reply into a list of ProductModel objects. The constructor stores the query inputs. fetchRelated
 * picks one of three query templates from relatedType and categoryId, fills in their placeholders,
 * and returns an Observable that makes the blocking POST only when subscribed. On a successful
 * response, parseProducts walks data.recos.<relatedType>.primary. The Observable emits that list
 * once, or signals an error when the HTTP status fails, when parsing yields null or when the call
 * throws.
 */
package ecommerce.privaza.shopify.cart3.recommendations

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import ecommerce.privaza.shopify.R
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.image.ProductMapper

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.CrashReportTask
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.Variant

/**
 * mContext must be non-null when the object is built, because init dereferences it with !! to read
 * the resource strings.
 */
class RelatedProducts(private var mContext: Context?, private val bundle: Bundle, endpoint: String, product_id: String, related_type: String, limit: String) {

    private var sourceId: String? = null
    private val categoryId: String
    private val productId: String
    private val relatedType: String
    private val limit: String
    private val utility: Utility
    /**
     * Used in parseProducts to turn each returned image URL into a sized image URL.
     */
    private val imageResolver: ProductMapper

    init {
        this.categoryId = endpoint
        this.productId = product_id
        this.relatedType = related_type
        this.limit = limit
        // The bundle key is the value of the source_id string resource, so it follows that
        // resource.
        if (bundle.containsKey(mContext!!.getString(R.string.source_id))) {
            this.sourceId = bundle.getString(mContext!!.getString(R.string.source_id))
        } else {
            this.sourceId = ""
        }
        this.utility = Utility.getInstance(mContext)
        this.imageResolver = ProductMapper(mContext)
    }


    fun fetchRelated(): Observable<ArrayList<ProductModel>> {
        val MEDIA_TYPE_JSON_GRAPHQL = "application/graphql; charset=utf-8".toMediaTypeOrNull()

        // Each call builds its own client, with two-minute connect, write and read timeouts.
        val httpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        // The builder is left unfinished here. The URL and POST body are added after the query
        // text is chosen, and build() runs inside the subscription.
        val request = Request.Builder()
                .addHeader("Authorization", AppConfig.NostoSettings.TOKEN_PARAM)
                .addHeader("Content-Type", "application/graphql")
        var graphQl: String

        // This local shadows the field. An empty limit falls back to "10", so both templates
        // receive maxProducts: 10.
        val limit = if (!TextUtils.isEmpty(limit)) {
            limit
        } else {
            "10"
        }

        // Products viewed together with the given product; otherwise a top list / random query
        if (!TextUtils.isEmpty(relatedType) && relatedType != "toplist" && relatedType != "random") {
            // Used for any non-empty relatedType other than toplist or random. It asks for
            // products viewed together with productId.
            graphQl = ("{\n" +
                    "  recos (preview: true, image: VERSION_7_200_200) {\n" +
                    "    related(relationship: VIEWED_TOGETHER, productIds: [\n" +
                    "        \"product_id_replace\"  \n" +
                    "    ],\n" +
                    "    params: {\n" +
                    "      minProducts: 1\n" +
                    "      maxProducts: product_limit_replace\n" +
                    "    }) {\n" +
                    "      primary {\n" +
                    "        name \n" +
                    "        productId\n" +
                    "    price\n" +
                    "    listPrice\n" +
                    "     imageUrl\n" +
                    "     tags1\n" +
                    "      }\n" +
                    "    }\n" +
                    "  }\n" +
                    "}")
                    .replace("product_limit_replace", limit)
                    .replace("product_id_replace", productId)
        } else {

            // Restrict the query to a category when one is given
            if (!TextUtils.isEmpty(categoryId)) {
                // The category restriction goes into the include block. The limit and field-name
                // placeholders are still filled below.
                graphQl = ("{\n" +
                        " recos (preview: false, image: VERSION_7_200_200) {\n" +
                        "  random_toplist_replace(hours: 168, sort: BUYS, params: {\n" +
                        "   minProducts: 1\n" +
                        "   maxProducts: product_limit_replace\n" +
                        "   include: {categories :\"category_id_replace\"}\n" +
                        "  }) {\n" +
                        "   primary {\n" +
                        "    name \n" +
                        "    productId\n" +
                        "    price\n" +
                        "    listPrice\n" +
                        "     imageUrl\n" +
                        "   }\n" +
                        "  }\n" +
                        " }\n" +
                        "}").replace("category_id_replace", categoryId)
            } else {
                // Without a category there is no include block, and this template also requests
                // tags1.
                graphQl = "{\n" +
                        " recos (preview: false, image: VERSION_7_200_200) {\n" +
                        "  random_toplist_replace(hours: 168, sort: BUYS, params: {\n" +
                        "   minProducts: 1\n" +
                        "   maxProducts: product_limit_replace\n" +
                        "  }) {\n" +
                        "   primary {\n" +
                        "    name \n" +
                        "    productId\n" +
                        "    price\n" +
                        "    listPrice\n" +
                        "     imageUrl\n" +
                        "     tags1\n" +
                        "   }\n" +
                        "  }\n" +
                        " }\n" +
                        "}"
            }

            var updateRandom: String
            // For any value other than toplist, such as random, the hours and sort arguments are
            // removed.
            if (relatedType != "toplist") {
                // Drop the sort window and switch the query to preview mode
                updateRandom = graphQl.replace("hours: 168, sort: BUYS,", "")
                // In these templates the word false appears only in the preview flag, so this
                // replacement flips only preview to true.
                updateRandom = updateRandom.replace("false", "true")
            } else {
                updateRandom = graphQl
            }

            updateRandom = updateRandom.replace("product_limit_replace", limit)
            // The query field takes the relatedType text itself, for example random(params:
            // {...}). This is why parseProducts looks up data.recos under the relatedType key.
            updateRandom = updateRandom.replace("random_toplist_replace", relatedType)

            graphQl = updateRandom
        }

        val requestBody = RequestBody.create(MEDIA_TYPE_JSON_GRAPHQL, graphQl)
        request.url("https://api.nosto.com/v1/graphql")
                .method("POST", requestBody)


        // Nothing is sent until subscription. execute() blocks, so the subscriber must run on a
        // background scheduler, because Android forbids network calls on the main thread.
        return Observable.create(ObservableOnSubscribe<ArrayList<ProductModel>> { subscriber ->
            try {
                val response = httpClient.newCall(request.build()).execute()
                var status = response.isSuccessful
                if (status) {
                    val responseJSON = response.body!!.string()
                    val relatedProducts = parseProducts(responseJSON)
                    if (relatedProducts != null) {
                        subscriber.onNext(relatedProducts)
                    } else {
                        status = false
                    }
                }
                if (!status) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        })
    }


    /**
     * Returns null for an empty response or for any exception, such as a missing data key, after
     * sending a crash report. It returns an empty list when recos, the relatedType entry or
     * primary is absent. For example, {"data":{"recos":{"toplist":{"primary":[…]}}}} with
     * relatedType "toplist" yields one model per entry.
     */
    fun parseProducts(userResponse: String?): ArrayList<ProductModel>? {
        try {

            if (!TextUtils.isEmpty(userResponse)) {

                val jsonObject = JSONObject(userResponse)
                var arrayList = ArrayList<ProductModel>()
                val response = jsonObject.getJSONObject("data")
                if (response.has("recos")) {
                    val dataObject = response.getJSONObject("recos")
                    if (dataObject.has(relatedType)) {

                        val relatedObject = dataObject.getJSONObject(relatedType)
                        if (relatedObject.has("primary")) {
                            val productArray = relatedObject.getJSONArray("primary")
                            for (i in 0 until productArray.length()) {
                                val productObject = productArray.getJSONObject(i)
                                val productModel = ProductModel()

                                if (productObject.has("name")) {
                                    val name = productObject.getString("name")
                                    // Entries whose name contains "Mock Product" are skipped
                                    // entirely and never reach the list.
                                    if (name.contains("Mock Product")) {
                                        continue
                                    }
                                }

                                if (productObject.has("productId")) {
                                    productModel.setProduct_id(productObject.getString("productId"))
                                }

                                if (productObject.has("tags1")) {
                                    // The tag array is stored as its JSON text with quotes
                                    // removed, so ["a","b"] becomes [a,b].
                                    productModel.setTags(productObject.getJSONArray("tags1").toString().replace("\"", ""))
                                }

                                if (productObject.has("name")) {
                                    productModel.setTitle(productObject.getString("name"))
                                }

                                if (productObject.has("imageUrl")) {
                                    val imgData = ImageInfo()
                                    var url = productObject.getString("imageUrl")
                                    // This suffix is removed from the URL before sizeImageUrl
                                    // builds the final image address.
                                    url = url.replace("_200x200_crop_center", "")
                                    val relatedProductUrl = imageResolver.sizeImageUrl(mContext, url)
                                    imgData.setSrc(relatedProductUrl)
                                    productModel.setImageInfo(imgData)
                                }
                                // A single variant is created, and only when both prices are
                                // present. Otherwise the product gets no variant list.
                                if (productObject.has("price") && productObject.has("listPrice")) {
                                    val variant = Variant()
                                    var vList = ArrayList<Variant>()
                                    val listPrice = productObject.getDouble("listPrice").toFloat()
                                    val price = productObject.getDouble("price").toFloat()
                                    variant.setPrice(price)
                                    variant.setOriginal_price(listPrice)
                                    vList.add(variant)
                                    // Discount is a percentage of the list price. For example,
                                    // listPrice 50 and price 40 give (50-40)*100/50 = 20. A zero
                                    // list price skips this step to avoid dividing by zero.
                                    if (listPrice != 0f) {
                                        variant.setTotal_discount((listPrice - price) * 100 / listPrice)
                                    }

                                    productModel.setVariantList(vList)
                                }

                                arrayList.add(productModel)

                            }
                        }
                    }
                }
                return arrayList
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
            // The report is tagged with this class's simple name.
            CrashReportTask(mContext, exception, AppConfig.clientInfo.getApp_id(), "", javaClass.simpleName).execute()
        }

        return null
    }

    companion object {

        private val logTag = RelatedProducts::class.java.simpleName
    }

}
