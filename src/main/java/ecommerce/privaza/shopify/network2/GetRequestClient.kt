package ecommerce.privaza.shopify.network2

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import privaza.android.baselib.analytics.ClientCredentials

/**
 * Sends a GET with the client credential headers and emits the raw body text; timeouts are one
 * minute, half those of the POST client.
 */
class GetRequestClient(private val url:String, private val context: Context) {

    fun get2(): Observable<String> {
        val client = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build();

        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("content-type", "application/json")
            .addHeader("api-key", ClientCredentials.api_key)
            .addHeader("app-id", ClientCredentials.app_id).build();
        val getRequestClient = this
        // The request is built once, so each subscription sends the same URL and headers.
        return Observable.create { subscriber -> performRequest(client, request, getRequestClient, subscriber) }
    }

    private companion object {

        private fun performRequest(
            client: OkHttpClient,
            request: Request,
            getRequestClient: GetRequestClient,
            subscriber: ObservableEmitter<String>
        ) {
            try {
                val response = client.newCall(request).execute()
                var isSuccess = response.isSuccessful
                if (isSuccess) {
                    val body: ResponseBody = response.body!!
                    val dataResponse = body.string()

                    val configModel = getRequestClient.parseResponse(dataResponse)
                    if (configModel != null) {
                        // Only a value is emitted; completion is never signalled on success.
                        subscriber.onNext(configModel)
                    } else {
                        isSuccess = false
                    }
                }
                if (!isSuccess) {
                    // A non-2xx status gives an error with an empty message and the status code is
                    // lost.
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
    }

    /**
     * Passes the text through unchanged, so the null branch in performRequest never runs.
     */
    fun parseResponse(dataResponse: String): String? {
        return dataResponse
    }

}
