/*
 * Posts a JSON payload to a product-list endpoint and maps the "products" array of the reply into
 * ProductModel objects. fetchProducts prepares the body, a header carrying the shop's domain and a
 * client with two-minute connect, write and read timeouts. The blocking call runs only when the
 * Observable is subscribed. A successful response is parsed by parseProducts, which hands each
 * entry to ProductMapper and emits the resulting list through onNext.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import ecommerce.privaza.shopify.image.ProductMapper
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.model.ProductModel
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ProductListRequest(private val mContext: Context, private val url: String, private val jsonObject: JSONObject) {
    fun fetchProducts(): Observable<ArrayList<ProductModel>> {
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val builder = Request.Builder()
        val body = jsonObject.toString().toRequestBody(JSON)
        // The header value is read when fetchProducts is called; the request itself is built and
        // sent only on subscription.
        builder.addHeader("x-plobal-shop-url", AppConfig.clientInfo.myshopify_domain)
        builder.url(url).method("POST", body)
        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()
        return Observable.create { subscriber ->
            try {
                val response = client.newCall(builder.build()).execute()
                var flag = false
                if (response.isSuccessful) {
                    flag = true
                    val productModelList = parseProducts(response.body!!.string())
                    if (productModelList != null)
                        subscriber.onNext(productModelList)
                    else
                        flag = false
                }
                // flag stays false for a non-2xx status or when parsing produced nothing, and the
                // subscriber then gets an error with an empty message.
                if (!flag) subscriber.onError(Throwable(""))
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }

    }

    fun parseProducts(response: String): ArrayList<ProductModel>? {
        try {
            val responseObject = JSONObject(response)
            if (!responseObject.isNull("products")) {
                val productArray = responseObject.getJSONArray("products")
                // A null, missing or empty "products" field falls through to the null return.
                if (productArray.length() > 0) {
                    val productMapper = ProductMapper(mContext)
                    var products: ArrayList<ProductModel> = ArrayList()
                    val size = productArray.length()
                    if (size > 0)
                        for (i in 0 until size) {
                            val obj = productArray.getJSONObject(i)
                            // Entries the mapper rejects come back null and are skipped, so the
                            // list may be shorter than the array; if none survive, null is
                            // returned.
                            val product = productMapper.parseProduct(obj, "", false)
                            if (product != null)
                                products.add(product)
                        }
                    if (products.size > 0)
                        return products
                }
            }
        } catch (e: Exception) {
            // Parse errors here are only printed, with no crash report filed.
            e.printStackTrace()
        }

        return null
    }
}
