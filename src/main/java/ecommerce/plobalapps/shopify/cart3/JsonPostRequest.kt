package ecommerce.plobalapps.shopify.cart3

import android.content.Context
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig

/**
 * Posts the payload wrapped under "json_data" and emits the raw response body as a string.
 */
class JsonPostRequest(private val context: Context, private val payload: JSONObject, private val url: String) {

    fun execute2(): Observable<String> {

        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

        var jsonObject = JSONObject()

        try {
            // put with a non-null key is not expected to throw, so the catch is effectively never
            // taken.
            jsonObject.put("json_data", payload)
        } catch (e: Exception) {

        }

        //request post method using okhttp
        val rb = Request.Builder()
        // Every request carries the shop domain header read from AppConfig when execute2() runs.
        val request = rb.addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain)
                .url(url).method("POST", RequestBody.create(JSON, jsonObject.toString()))



        // A new client with two-minute timeouts is built per call.
        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES) // write timeout
                .readTimeout(2, TimeUnit.MINUTES)
                .build()




        return Observable.create({ emitter ->

            try {
                // execute() blocks, so subscribe on a background scheduler.
                val response = client.newCall(request.build()).execute()

                var status = false
                if (response.isSuccessful) {
                    val dataResponse = response.body!!.string()
                    if (response != null) {
                        status = true
                        emitter.onNext(dataResponse)
                        // Completes right after the single value.
                        emitter.onComplete()
                    }
                }

                if (!status) {
                    // A non-2xx status becomes an error with an empty message.
                    emitter.onError(Throwable(""))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        })

    }

}
