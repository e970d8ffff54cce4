/*
 * Fetches a remote config with a plain GET to the "url" found in infoJson and caches the raw JSON
 * in the app's SharedPreferences under "variant_swatch_king_config". fetchConfig only builds the
 * request. performRequest runs it when the Observable is subscribed and passes the body to
 * parseConfig. When the response has "enable" true, the config is saved and an empty ConfigModel
 * is emitted, followed by completion. When it is false, the stored config is removed and the
 * stream fails through tryOnError. A bad status, an empty body or a parse error also goes through
 * tryOnError.
 */
package ecommerce.privaza.shopify.search

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.CrashReportTask
import privaza.android.baselib.analytics.Logger
import privaza.android.baselib.model.ConfigModel

class SwatchKingConfigLoader(context: Context, infoJSONObject: JSONObject) {
    private val infoJson: JSONObject
    private val utility: Utility

    /**
     * This is set in init, and every later use unwraps it with !!.
     */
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
        Logger.debug("Customer URL",url)
        val jsonObject = JSONObject()
        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
        // Any exception while filling these fields is silently swallowed.
        try {
            jsonObject.put("myshopify_domain", AppConfig.clientInfo.myshopify_domain)
            if (infoJson.has("token")) {
                jsonObject.put("token", infoJson.getString("token"))
            }
        } catch (e: Exception) {

        }

        val client = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()
        // This GET has no credential headers and no body.
        val request = Request.Builder().url(url).get().build()
        val loader = this
        return Observable.create { subscriber -> performRequest(client, request, loader, subscriber) }
    }

    /**
     * The returned ConfigModel is empty. It only signals "enabled", while the raw JSON saved to
     * preferences is the real config. getBoolean throws when "enable" is missing or not a boolean,
     * which sends control to the catch.
     */
    fun parseConfig(dataResponse: String): ConfigModel? {
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val configModel = ConfigModel()
                val jsonObject = JSONObject(dataResponse)
                val enable = jsonObject.getBoolean("enable")
                if (enable) {
                    saveConfig(dataResponse)
                    return configModel
                } else {
                    // disabled: drop any previously stored config
                    val share = context!!.getSharedPreferences(context!!.getPackageName(), Context.MODE_PRIVATE)
                    val edit = share.edit()
                    edit.remove("variant_swatch_king_config")
                    // commit() writes to storage synchronously before null is returned.
                    edit.commit()
                    return null
                }
            } else {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Parse and storage failures are reported through CrashReportTask and then come out as
            // null, which performRequest treats as failure.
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
            // This is the preferences file named after the app package, so it is the same file
            // VariantImageConfigLoader writes, under a different key.
            val share = context!!.getSharedPreferences(context!!.getPackageName(), Context.MODE_PRIVATE)
            val edit = share.edit()
            edit.putString("variant_swatch_king_config", configData)
            edit.commit()
        } catch (e: Exception) {

        }

    }

    companion object {

        private val TAG = SwatchKingConfigLoader::class.java.simpleName

        private fun performRequest(
            client: OkHttpClient,
            request: Request,
            loader: SwatchKingConfigLoader,
            subscriber: ObservableEmitter<ConfigModel>
        ) {
            try {
                val response = client.newCall(request).execute()
                var isSuccess = response.isSuccessful

                if (isSuccess) {
                    val body = response.body!!
                    val dataResponse = body.string()

                    // parseConfig runs on the subscribing thread, so the preference write or
                    // removal happens before anything is emitted.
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
                    // tryOnError drops the error if the subscriber has already disposed, instead
                    // of routing it to the RxJava global error handler.
                    subscriber.tryOnError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.tryOnError(e)
            }

        }
    }
}
