/*
 * Checks whether a discount code exists in the store by querying the Shopify Admin GraphQL API for
 * price rules matching the code, then scanning the returned codes for an exact match.
 * queryDiscountCode builds the query and a blocking OkHttp POST authenticated with the app token
 * from Utility, and wraps it in an Observable that runs the call on subscription.
 * parseDiscountCode walks data.shop.priceRules.edges[].node.discountCodes.edges[].node.code and
 * turns the first exact match into a CartDiscount. A missing match, failed request or bad reply
 * all end as an error with an empty message.
 */
package ecommerce.privaza.shopify.remote.discount

import android.content.Context
import android.text.TextUtils
import ecommerce.privaza.shopify.service.model.CartDiscount
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import java.util.concurrent.TimeUnit

/**
 * discountCode is both the search text inside the query and the value each returned code is
 * compared against, case-sensitively.
 */
class PriceRulesHandler(private var context: Context,private val discountCode: String) {

    companion object {
        private const val TAG = "AdminGQLPriceRulesHandler"
    }

    private val utility: ecommerce.plobalapps.shopify.common.Utility = ecommerce.plobalapps.shopify.common.Utility.getInstance(context)


    fun queryDiscountCode(): io.reactivex.Observable<CartDiscount> {
        // The host comes from AppConfig.clientInfo.myshopify_domain, so this call goes straight to
        // the store's Admin endpoint instead of the app backend used elsewhere.
        val base_url = "https://" + AppConfig.clientInfo.myshopify_domain + "/admin/api/2022-10/graphql.json"
        val params = JSONObject()
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        try {
            // Escape the code so it stays inside the GraphQL string literal
            val escapedCode = discountCode.replace("\\", "\\\\").replace("\"", "\\\"")
            // At most 10 price rules and 10 codes per rule are requested. A matching code outside
            // those pages is never seen, so the Observable ends in an error.
            val query = "{ shop { name priceRules(first: 10, query: \"" + escapedCode + "\") { edges { node { discountCodes(first: 10) { edges { node { code id } cursor } } } cursor } } } }"

            params.put("query", query)
            // org.json removes a key when it is put with a null value, so variables and
            // operationName are left out of the body rather than sent as null.
            params.put("variables", null)
            params.put("operationName", null)
        } catch (ignored: Exception) {
        }
        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()

        val builder = Request.Builder()
        val app_token = utility.app_token
        builder.addHeader("X-Shopify-Access-Token", app_token).addHeader("Content-Type", "application/json")
        val body = RequestBody.create(JSON, params.toString())
        builder.url(base_url).method("POST", body)
        // execute blocks whichever thread subscribes. The emitter sends at most one CartDiscount
        // and never calls onComplete, so callers must react in onNext or onError.
        return io.reactivex.Observable.create(io.reactivex.ObservableOnSubscribe<CartDiscount> { subscribe ->
            try {
                val response = client.newCall(builder.build()).execute()
                if (response.isSuccessful) {
                    val dataResponse = response.body!!.string()
                    parseDiscountCode(dataResponse)?.run {
                        subscribe.onNext(this)
                    } ?: run {
                        subscribe.onError(Throwable(""))
                    }
                }else{
                    subscribe.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscribe.onError(e)
            }
        })
    }

    /**
     * Returns null on empty input, any absent level, no match or malformed JSON. Price rules are
     * visited in order, and each rule's codes in order. With codes SAVE10 then save10 under one
     * rule and discountCode save10, the first is skipped and the second is returned as
     * CartDiscount("0", true, "save10").
     */
    fun parseDiscountCode(dataResponse: String): CartDiscount? {
        try {
            if(!TextUtils.isEmpty(dataResponse)){
                val jsonDataObject = JSONObject(dataResponse)
                if(!jsonDataObject.isNull("data")) {
                    val jsonData = jsonDataObject.getJSONObject("data")
                    if(!jsonData.isNull("shop")){
                        val jsonShop = jsonData.getJSONObject("shop")
                        if(!jsonShop.isNull("priceRules")){
                            val jsonPriceRules = jsonShop.getJSONObject("priceRules")
                            if(!jsonPriceRules.isNull("edges")){
                                val jsonArrayEdges = jsonPriceRules.getJSONArray("edges")
                                if(jsonArrayEdges.length() > 0){
                                    for (index_priceRule in 0 until jsonArrayEdges.length()) {
                                        val jsonPriceRulesEdge = jsonArrayEdges.getJSONObject(index_priceRule)
                                        if(!jsonPriceRulesEdge.isNull("node")){
                                            val jsonEdgesNode = jsonPriceRulesEdge.getJSONObject("node")
                                            if(!jsonEdgesNode.isNull("discountCodes")){
                                                val jsonEdgesDiscountCodes = jsonEdgesNode.getJSONObject("discountCodes")
                                                if(!jsonEdgesDiscountCodes.isNull("edges")){
                                                    val jsonDiscountCodesEdges = jsonEdgesDiscountCodes.getJSONArray("edges")
                                                    if(jsonDiscountCodesEdges.length() > 0){
                                                        for (index_discount_code_edge in 0 until jsonDiscountCodesEdges.length()) {
                                                            val jsonDiscountCodesEdge = jsonDiscountCodesEdges.getJSONObject(index_discount_code_edge)
                                                            if(!jsonDiscountCodesEdge.isNull("node")) {
                                                                val jsonEdgesNode = jsonDiscountCodesEdge.getJSONObject("node")
                                                                if(!jsonEdgesNode.isNull("code")) {
                                                                    val code = jsonEdgesNode.getString("code")
                                                                    if(code == discountCode){
                                                                        return CartDiscount("0", true, code)
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (e: Exception){
            // Parse failures are printed and fall through to null, which queryDiscountCode turns
            // into an error with an empty message.
            e.printStackTrace()
        }
        return null
    }
}
