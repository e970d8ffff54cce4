/*
 * Sends an HTTP DELETE that carries a JSON body and exposes the JSON reply as an RxJava
 * Observable. deleteItem builds the headers, the body and a client with two-minute timeouts up
 * front. The blocking call only runs once the Observable is subscribed, on the subscriber's
 * thread. parseResponse turns the reply text into a JSONObject, or null.
 */
package ecommerce.privaza.shopify.request

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.analytics.ClientCredentials
import java.util.concurrent.TimeUnit

class DeleteRequest(private val context: Context?, private var url: String, private var jsonBody: JSONObject, private val versionCode: String) {

    /**
     * The result emits one JSONObject for a 2xx reply whose body parses as a JSON object; every
     * other outcome ends in onError, and onComplete is never sent.
     */
    fun deleteItem(): Observable<JSONObject> {
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBuilder = Request.Builder()
            .addHeader("content-type", "application/json") // add request headers
            .addHeader("api-key", ClientCredentials.apiKey)
            .addHeader("app-id", ClientCredentials.appId)
            .addHeader("Category", "Shopify")
            .addHeader("Code-Version", "121")
            .addHeader("Platform", "ANDROID")
            .addHeader("Source", "LIVE")
            .addHeader("Version-No", versionCode)
        requestBuilder.url(url)
        val jsonBodyString = jsonBody.toString()
        val body = RequestBody.create(JSON, jsonBodyString);
        // method() is used here so that the DELETE can carry the JSON body.
        requestBuilder.method("DELETE", body);

        val timeOut: Long = 2
        val timeUnit = TimeUnit.MINUTES
        val httpClientFetch = OkHttpClient.Builder()
            .connectTimeout(timeOut, timeUnit)
            .writeTimeout(timeOut, timeUnit)
            .readTimeout(timeOut, timeUnit)
            .build()

        val responseObservable = Observable.create(ObservableOnSubscribe<JSONObject> { emitter ->
            try {
                // execute() blocks until the reply arrives or a two-minute timeout expires, so
                // subscribers should subscribe off the main thread.
                val response = httpClientFetch.newCall(requestBuilder.build()).execute()
                var resultStatus = response.isSuccessful
                if (resultStatus) {
                    //valid response
                    val body = response.body!!
                    val parseResponse = parseResponse(body.string())
                    if (parseResponse != null) {
                        emitter.onNext(parseResponse)
                    } else {
                        resultStatus = false
                    }
                }
                if (!resultStatus) {
                    // A non-2xx status and a body that parseResponse rejects both end here, with a
                    // Throwable that has an empty message.
                    val t = Throwable("")
                    emitter.onError(t)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }

        })
        return responseObservable

    }

    /**
     * Returns null instead of throwing when the text is not a JSON object, for example an empty
     * body or a bare array; deleteItem treats that null as a failure.
     */
    fun parseResponse(response: String): JSONObject? {
        try {
            return JSONObject(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null

    }
}
