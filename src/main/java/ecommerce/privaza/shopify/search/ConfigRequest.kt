/*
 * Fetches a configuration document with a GET request and turns it into a ConfigModel delivered
 * through an RxJava Observable. fetchConfig builds the request up front, but the blocking call
 * runs only when the Observable is subscribed, on the subscribing thread. The response body then
 * goes to parseConfig. A usable body yields one onNext followed by onComplete, while an HTTP
 * failure, an unusable body or an exception ends in onError.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.CrashReportTask
import privaza.android.baselib.analytics.Logger
import privaza.android.baselib.model.ConfigModel

class ConfigRequest(private var context: Context, private val geturl: String) {
    fun fetchConfig(): Observable<ConfigModel> {
        Logger.debug("Customer URL", geturl)
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(geturl)
            .get()
            .build()
        return Observable.create { subscriber ->
            try {
                val response = client.newCall(request).execute()
                var success = false
                if (response.isSuccessful) {
                    val configModel = parseConfig(response.body!!.string())
                    if (configModel != null  && !subscriber.isDisposed) {
                        subscriber.onNext(configModel)
                        subscriber.onComplete()
                        success = true
                    }
                }
                // Reached when the status was not 2xx or parseConfig returned null; both cases
                // produce an error with an empty message.
                if (!success && !subscriber.isDisposed) subscriber.onError(Throwable(""))
            } catch (e: Exception) {
                if (!subscriber.isDisposed) subscriber.onError(e)
            }
        }
    }

    fun parseConfig(dataResponse: String): ConfigModel? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val configModel = ConfigModel()
                val rootResponse = JSONObject(dataResponse)
                // Only a body whose "error" field is the integer 0 counts; a non-integer value
                // makes getInt throw, which lands in the crash report below.
                if (rootResponse.has("error") && rootResponse.getInt("error") == 0) {
                    var arrangementArray = JSONArray()
                    try {
                        arrangementArray = rootResponse.getJSONArray("arrangement")
                    } catch (e: Exception) {
                        // a missing arrangement leaves the array empty
                    }
                    // An absent or empty arrangement returns null without filing a crash report.
                    if (arrangementArray.length() > 0) {
                        configModel.object2 = arrangementArray
                        return configModel
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReportTask(
                context, e, AppConfig.clientInfo.app_id,
                "", javaClass.simpleName
            ).execute()
        }
        return null
    }
}
