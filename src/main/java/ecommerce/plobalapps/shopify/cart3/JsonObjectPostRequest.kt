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
 * Posts the payload as-is and emits the response parsed as a JSONObject.
 */
class JsonObjectPostRequest(private val context: Context, private val payload: JSONObject, private val url: String) {

    fun post(): Observable<JSONObject> {

        // Unlike the V2/V3 variants, the media type has no charset parameter.
        val JSON = "application/json".toMediaTypeOrNull()

        //request post method using okhttp
        val rb = Request.Builder()
        val request = rb.addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain)
                .addHeader("Content-Type", "application/json")
                .url(url).method("POST", RequestBody.create(JSON, payload.toString()))



        // A new client with two-minute timeouts is built per call.
        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES) // write timeout
                .readTimeout(2, TimeUnit.MINUTES)
                .build()




        return Observable.create({ emitter ->

            try {
                val response = client.newCall(request.build()).execute()

                var status = false
                if (response.isSuccessful) {
                    val dataResponse = response.body!!.string()
                    // An empty or non-object body parses to null and is reported as an error.
                    val responseData = parseJson(dataResponse)
                    if (responseData != null) {
                        status = true
                        emitter.onNext(responseData)
                        // Completes right after the single value.
                        emitter.onComplete()
                    }
                }

                if (!status) {
                    emitter.onError(Throwable(""))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        })

    }

    /**
     * Returns null for an empty string or invalid JSON, swallowing the parse exception.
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
