package ecommerce.plobalapps.shopify.cart3

import android.content.Context
import android.text.TextUtils
import io.a.d_2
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

    fun post(): d_2<JSONObject> {

        // Unlike the V2/V3 variants, the media type has no charset parameter.
        val JSON = "application/json".toMediaTypeOrNull()

        //request post method using okhttp
        val rb = Request.Builder()
        val request = rb.addHeader("x-plobal-shop-url", AppConfig.clientInfo.myshopify_domain)
                .addHeader("Content-Type", "application/json")
                .url(url).method("POST", RequestBody.create(JSON, payload.toString()))



        // A new client with two-minute timeouts is built per call.
        val client = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES) // write timeout
                .readTimeout(2, TimeUnit.MINUTES)
                .build()




        return d_2.a({ emitter ->

            try {
                val response = client.newCall(request.build()).execute()

                var status = false
                if (response.isSuccessful) {
                    val dataResponse = response.body!!.string()
                    // An empty or non-object body parses to null and is reported as an error.
                    val responseData = parseJson(dataResponse)
                    if (responseData != null) {
                        status = true
                        emitter.a(responseData)
                        // Completes right after the single value.
                        emitter.a()
                    }
                }

                if (!status) {
                    emitter.a(Throwable(""))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                emitter.a(e)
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
