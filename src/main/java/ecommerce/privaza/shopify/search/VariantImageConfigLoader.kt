/*
 * Fetches a remote config with a plain GET to the "url" found in infoJson and caches the raw JSON
 * in the app's SharedPreferences under "variant_image_automator_config". fetchConfig only builds
 * the request, and performRequest runs it on subscription. It passes the body to parseConfig,
 * which checks "is_enabled". If enabled, one empty ConfigModel is emitted, then completion; any
 * other outcome ends in onError. Unlike SwatchKingConfigLoader, a disabled response leaves the
 * stored config untouched. Errors also use onError rather than tryOnError.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.CrashReportTask
import privaza.android.baselib.model.ConfigModel

class VariantImageConfigLoader(context: Context, infoJSONObject: JSONObject) {
    private val infoJson: JSONObject
    private val utility: Utility

    private var context: Context? = null

    init {
        this.context = context
        this.infoJson = infoJSONObject
        this.utility = Utility.getInstance(context)
    }

    @Throws(JSONException::class)
    fun fetchConfig(): Observable<ConfigModel> {
        val url: String

        // With no "url" key, the request is built from an empty string.
        if (infoJson.has("url")) {
            url = infoJson.getString("url")
        } else {
            url = ""
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()
        val request = Request.Builder().url(url).get().build()
        val loader = this
        return Observable.create { subscriber -> performRequest(client, request, loader, subscriber) }
    }

    /**
     * The returned ConfigModel is empty and only signals "enabled". getBoolean throws when
     * "is_enabled" is missing or not a boolean, which leads to a crash report and a null result.
     */
    fun parseConfig(dataResponse: String): ConfigModel? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val configModel = ConfigModel()
                val jsonObject = JSONObject(dataResponse)
                val enable = jsonObject.getBoolean("is_enabled")
                if (enable) {
                    saveConfig(dataResponse)
                    return configModel
                } else {
                    // A config saved earlier stays in preferences even though the feature is now
                    // off.
                    return null
                }
            } else {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReportTask(
                context!!, e, AppConfig.clientInfo.app_id, "", javaClass.simpleName
            ).execute()
            return null
        }

    }

    /**
     * save the config in local
     */
    private fun saveConfig(configData: String) {
        try {
            // This is the package-named preferences file, the same one SwatchKingConfigLoader
            // uses, under a different key.
            val share = context!!.getSharedPreferences(context!!.getPackageName(), Context.MODE_PRIVATE)
            val edit = share.edit()
            edit.putString("variant_image_automator_config", configData)
            // Any failure to write is swallowed, so the caller still receives a ConfigModel.
            edit.commit()
        } catch (e: Exception) {

        }

    }

    companion object {

        private val TAG = VariantImageConfigLoader::class.java.simpleName

        private fun performRequest(
            client: OkHttpClient,
            request: Request,
            loader: VariantImageConfigLoader,
            subscriber: ObservableEmitter<ConfigModel>
        ) {
            try {
                val response = client.newCall(request).execute()
                var isSuccess = response.isSuccessful

                if (isSuccess) {
                    val body = response.body!!
                    val dataResponse = body.string()

                    val searchConfigModel = loader.parseConfig(dataResponse)
                    if (searchConfigModel != null) {
                        subscriber.onNext(searchConfigModel)
                        // Exactly one value is emitted, then the stream completes.
                        subscriber.onComplete()
                    } else {
                        isSuccess = false
                    }
                }
                if (!isSuccess) {
                    // If the subscriber has already disposed, onError hands the error to the
                    // RxJava global error handler instead of dropping it.
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }

        }
    }
}
