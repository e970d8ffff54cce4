/*
 * Sends JSON POST requests with OkHttp and returns each one as an RxJava Observable of the
 * response body string. postJson adds the app key, and for preview builds a stored preview code,
 * to the body. It then puts fixed and caller headers into one Request.Builder and wraps
 * executeRequest in Observable.create. executeRequest runs the call synchronously on the
 * subscribing thread. It emits the body only for a successful response whose body parses to a
 * non-empty JSON object, and otherwise signals onError.
 */
package ecommerce.privaza.shopify

import android.content.Context
import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.PlobalFunctions
import java.util.concurrent.TimeUnit

class ApiRequester(mContext: Context) {
    /**
     * Used to resolve the preview-code key string and to read it from the package-named
     * SharedPreferences.
     */
    private val context: Context = mContext
    private val plobalFunctions: PlobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext)

    /**
     * Builds a deferred POST; nothing is sent until the returned Observable is subscribed, and each
     * subscription runs the request again.
     */
    fun postJson(url: String, bodyParamJsonObject: JSONObject, headersParamJsonObject: JSONObject): Observable<String> {
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        var url = url
        try {
            // This writes into the caller's JSONObject itself, so an object reused across calls
            // already holds app_key, and put overwrites it.
            bodyParamJsonObject.put("app_key", AppConfig.clientInfo.getApp_key())
        } catch (e: Exception) {
        }

        // Preview builds send the stored preview code both in the url and in the body
        if (AppConfig.clientInfo.is_preview_app()) {
            val sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
            val code = sharedPreferences.getString(context.getString(AppResources.StringKeys.previewCodeKey), "")
            if (!TextUtils.isEmpty(code)) {
                // The code is appended as a query string, so url "base/cart" with code "ab12"
                // becomes "base/cart?code=ab12".
                url = "$url?code=$code"
                bodyParamJsonObject.put("code", code)
            }
        }
        // A new client with two-minute connect, write and read timeouts is built on every call to
        // postJson.
        val client = OkHttpClient.Builder()
                .connectTimeout((2 * 60).toLong(), TimeUnit.SECONDS)
                .writeTimeout((2 * 60).toLong(), TimeUnit.SECONDS)
                .readTimeout((2 * 60).toLong(), TimeUnit.SECONDS)
                .build()
        val requestBuilder = Request.Builder()
        requestBuilder.addHeader("Version-No", "1")
        requestBuilder.addHeader("Platform", "ANDROID")
        requestBuilder.addHeader("Code-Version", "121")
        requestBuilder.addHeader("Content-Type", "application/json")
        // addHeader appends rather than replaces, so a caller key such as Content-Type adds a
        // second value alongside the fixed one.
        if (headersParamJsonObject.length() > 0) {
            val iterator = headersParamJsonObject.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = headersParamJsonObject.getString(key)
                requestBuilder.addHeader(key, value)
            }
        }
        // The body is serialized now, so later changes to the JSONObject are not sent.
        val body = RequestBody.create(JSON, bodyParamJsonObject.toString())
        requestBuilder.url(url).method("POST", body)

        // The builder is built again on every subscription, so each resubscribe repeats the same
        // POST.
        return Observable.create({ subscriber -> executeRequest(client, requestBuilder, subscriber) })
    }

    private fun executeRequest(client: OkHttpClient, request: Request.Builder, subscriber: ObservableEmitter<String>) {
        try {
            val response = client.newCall(request.build()).execute()
            var success = response.isSuccessful
            if (success) {
                val body = response.body!!.string()
                // A body of {} has length 0 and fails. Text that is not a JSON object throws
                // JSONException into the catch below.
                if (JSONObject(body).length() > 0) {
                    success = true
                    subscriber.onNext(body)
                } else
                    success = false
            }

            // Closed on both paths before any error is emitted.
            response.close()
            if (!success)
                // A non-2xx status and an empty JSON object both reach onError here with a
                // Throwable whose message is empty.
                subscriber.onError(Throwable(""))
        } catch (e: Exception) {
            e.printStackTrace()
            // Network failures, timeouts, JSON parse errors and a null body from the !! assertion
            // are forwarded as the original exception.
            subscriber.onError(e)
        }
    }
}
