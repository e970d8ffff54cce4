package ecommerce.plobalapps.shopify.cart3

import android.content.Context
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.ClientCredentials

/**
 * GET with API credentials and version headers, emitting the body text.
 */
class StringGetRequest(private var url: String, private val context: Context) {

    /**
     * Identity hook; returns the body unchanged.
     */
    fun parseResponse(response: String): String {
        return response
    }

    fun fetchString(): Observable<String> {

        // A new client with one-minute timeouts is built per call.
        val client = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES) // write timeout
                .readTimeout(1, TimeUnit.MINUTES) // read timeout
                .build()

        // Header values are read when fetchString() runs, not at construction.
        val request = Request.Builder()
                .url(url).get()
                .addHeader("content-type", "application/json")
                .addHeader("api-key", ClientCredentials.api_key)
                .addHeader("app-id", ClientCredentials.app_id)
                .addHeader("x-plobal-shop-url", AppConfig.clientBasicInfo.myshopify_domain)
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "121")
                .build()


        return Observable.create({ emitter ->
            try {

                // Blocking call; subscribe off the main thread.
                val response = client.newCall(request).execute()

                var status = false

                if (response.isSuccessful) {

                    val dataResponse = response.body!!.string()

                    val parsedCountries = parseResponse(dataResponse)

                    // parseResponse never returns null, so every 2xx body is emitted.
                    if (parsedCountries != null) {
                        status = true
                        emitter.onNext(parsedCountries)
                    }
                }

                if (!status) {
                    // A non-2xx status is reported as an error with an empty message.
                    emitter.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        })

    }

}
