package ecommerce.privaza.shopify.network2

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import privaza.android.baselib.analytics.ClientCredentials

/**
 * Posts the JSON object to the URL with the client credential headers and emits the raw response
 * text.
 */
class JsonPostClient(
    private val context: Context,
    private var url: String,
    private var jsonObject: JSONObject
) {

    fun post(): Observable<String> {
        val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull();
        // Headers read ClientCredentials when post() is called, so later changes to them are not
        // seen by this request.
        val requestBuilder = Request.Builder()
            .addHeader("content-type", "application/json")
            .addHeader("api-key", ClientCredentials.api_key)
            .addHeader("app-id", ClientCredentials.app_id)
        val body = RequestBody.create(
            jsonMediaType, jsonObject.toString()
        )
        requestBuilder
            .url(url)
            .method("POST", body)
        val client = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build();
        val jsonPostClient = this
        // Nothing is sent until subscription; each subscription executes the call again on the
        // subscribing thread.
        return Observable.create { subscriber -> performRequest(client, requestBuilder, jsonPostClient, subscriber) }
    }

    private companion object {

        private fun performRequest(
            client: OkHttpClient,
            request: Request.Builder,
            jsonPostClient: JsonPostClient,
            subscriber: ObservableEmitter<String>
        ) {
            try {
                // The builder is built per call, so repeated subscriptions each get a fresh
                // Request.
                val response = client.newCall(request.build()).execute()
                var isSuccess = response.isSuccessful
                if (isSuccess) {
                    val body: ResponseBody = response.body!!
                    val dataResponse = body.string()

                    val configModel = jsonPostClient.parseResponse(dataResponse)
                    if (configModel != null) {
                        // Emits the body but never calls completion, so subscribers waiting for
                        // completion wait forever.
                        subscriber.onNext(configModel)
                    } else {
                        isSuccess = false
                    }
                }
                if (!isSuccess) {
                    // A non-2xx status gives an error with an empty message; the status code and
                    // body are dropped.
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        }
    }

    /**
     * Returns the text unchanged, so it is never null and an empty body still counts as success.
     */
    fun parseResponse(dataResponse: String): String? {
        return dataResponse
    }

}
