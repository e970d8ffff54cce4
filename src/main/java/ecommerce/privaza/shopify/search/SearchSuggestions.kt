/*
 * Fetches keyword suggestions for a search term over GET and returns them in a ConfigModel.
 * fetchSuggestions defaults the page to 1 and encodes the keyword into the query. Once subscribed,
 * it runs the blocking call and passes the body to parseSuggestions, which collects the "label" of
 * every entry in the "items" array. A non-2xx status, an empty body or a parse failure ends in
 * onError.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import ecommerce.privaza.shopify.AppResources
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.CrashReportTask
import privaza.android.baselib.analytics.Logger
import privaza.android.baselib.model.ConfigModel
import java.net.URLEncoder
import java.util.ArrayList

class SearchSuggestions(
    private var context: Context, private val geturl: String, private val keyword: String,
    private var page: String?, private val enabled: Boolean
) {
    fun fetchSuggestions(): Observable<ConfigModel> {
        if (TextUtils.isEmpty(page))
            page = "1"
        // The keyword is URL-encoded; the page goes into the query as is.
        val url = "$geturl&q=${URLEncoder.encode(keyword, "UTF-8")}&page_num=$page"
        Logger.debug("Customer URL", url)
        val client = OkHttpClient()
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        return Observable.create { subscriber ->
            try {
                val response = client.newCall(request).execute()
                var success = false
                if (response.isSuccessful) {
                    val configModel = parseSuggestions(response.body!!.string())
                    if (configModel != null  && !subscriber.isDisposed) {
                        subscriber.onNext(configModel)
                        subscriber.onComplete()
                        success = true
                    }
                }
                // An empty body makes parseSuggestions return null, which ends here as an error
                // with an empty message.
                if (!success && !subscriber.isDisposed) subscriber.onError(Throwable(""))
            } catch (e: Exception) {
                if (!subscriber.isDisposed) subscriber.onError(e)
            }
        }
    }

    /**
     * Returns a model even when no labels were found. object4 is set only when at least one label
     * exists, so callers must expect it to be unset.
     */
    fun parseSuggestions(dataResponse: String): ConfigModel? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val configModel = ConfigModel()
                val rootResponse = JSONObject(dataResponse)
                val searchObject = JSONObject()
                searchObject.put(context.getString(AppResources.StringKeys.search_keyword), keyword)
                val keywordList = ArrayList<String>()
                // A missing "items" array, or an entry without "label", throws here and is handled
                // by filing a crash report and returning null.
                val itemsArray = rootResponse.getJSONArray("items")
                if (itemsArray.length() > 0) {
                    var i = 0
                    while (i < itemsArray.length()) {
                        val jo = itemsArray.getJSONObject(i)
                        keywordList.add(jo.getString("label"))
                        i++
                    }
                }
                if (keywordList.size > 0)
                    configModel.object4 = keywordList
                return configModel
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReportTask(
                context, e, AppConfig.clientInfo.app_id,
                "", javaClass.simpleName
            ).execute()
            return null
        }

    }
}
