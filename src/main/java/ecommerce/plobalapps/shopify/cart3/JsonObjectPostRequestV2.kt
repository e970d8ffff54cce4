package ecommerce.plobalapps.shopify.cart3

import android.content.Context
import android.text.TextUtils
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig

/**
 * Same as JsonObjectPostRequest, but the body uses a UTF-8 media type and no explicit Content-Type
 * header.
 */
class JsonObjectPostRequestV2(private val context: Context, private val payload: JSONObject, private val url: String) {

    fun post(): Observable<JSONObject> {

        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

        //request post method using okhttp
        val rb = Request.Builder()
        val request = rb.addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain)
                .url(url).method("POST", RequestBody.create(JSON, payload.toString()))



        // A new client with two-minute timeouts is built per call.
        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES) // write timeout
                .readTimeout(2, TimeUnit.MINUTES)
                .build()




        return Observable.create({ emitter ->

            try {
                // Blocking call; subscribe off the main thread.
                val response = client.newCall(request.build()).execute()

                var status = false
                if (response.isSuccessful) {
                    val dataResponse = response.body!!.string()
                    // A 2xx response with an empty or unparsable body still fails.
                    val responseData = parseJson(dataResponse)
                    if (responseData != null) {
                        status = true
                        emitter.onNext(responseData)
                        emitter.onComplete()
                    }
                }

                if (!status) {
                    // The error message is empty, so callers cannot tell a bad status from bad
                    // JSON.
                    emitter.onError(Throwable(""))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        })

    }

    /**
     * Returns null for an empty string or invalid JSON.
     */
    fun parseJson(dataResponse : String) : JSONObject?{

        try{
            if(!TextUtils.isEmpty(dataResponse))
                return JSONObject(dataResponse)
        }catch (e: Exception){

        }

        return null
    }

}
