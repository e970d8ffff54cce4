/*
 * Sends a JSON object as a POST body and emits the response body as a string through an RxJava
 * Observable. post wraps the object under json_data and adds fixed app headers plus an optional
 * language header. The blocking call in runPostRequest runs only when the Observable is
 * subscribed, once per subscription.
 */
package ecommerce.privaza.shopify.cart3

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.ClientCredentials
import java.util.concurrent.TimeUnit

class JsonPostRequest2 constructor(private val context: Context, private val jsonObject: JSONObject, private val url: String) {

    fun post(): Observable<String> {
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val dataRequest = JSONObject()
        // The caller's object is nested rather than sent as is, so the body reads {"json_data":
        // {...}}.
        try {
            dataRequest.put("json_data", jsonObject)
        } catch (ex: Exception) {
        }

        val requestBuilder = Request.Builder()
            .addHeader("x-plobal-shop-url", AppConfig.clientInfo.myshopify_domain)
            .addHeader("Version-No", "1")
            .addHeader("Platform", "ANDROID")
            .addHeader("Code-Version", "121")
            .addHeader("Content-Type", "application/json")
            .addHeader("app-id", ClientCredentials.appId)
        // App-Language is sent only while a restart is pending and a language is selected, using
        // that language's country_code.
        if (AppConfig.RestartState.restartPending) {
            if (AppConfig.clientInfo.selectedLanguage != null) {
                requestBuilder.addHeader("App-Language", AppConfig.clientInfo.selectedLanguage!!.country_code)
            }
        }
        val body: RequestBody = RequestBody.create(mediaType, dataRequest.toString())
        requestBuilder.url(url).method("POST", body)
        val okHttpClient = OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES).build()
        return Observable.create { subscriber ->
            runPostRequest(okHttpClient, requestBuilder, subscriber)
        }
    }


    companion object {
        /**
         * Emits the body and completes on a 2xx. A non-2xx status, or any exception such as a
         * timeout after the two-minute limits, ends the stream with onError instead. Since execute
         * blocks, subscribers must stay off the main thread.
         */
        private fun runPostRequest(client: OkHttpClient, request: Request.Builder, subscriber: ObservableEmitter<String>) {

            try {
                var succeeded = false
                val response = client.newCall(request.build()).execute()
                if (response.isSuccessful) {
                    succeeded = true
                    // emit the response body, then complete
                    subscriber.onNext(response.body!!.string())
                    subscriber.onComplete()
                }

                if (!succeeded) {
                    subscriber.onError(Throwable(""))
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                subscriber.onError(exception)
            }
        }
    }
}
