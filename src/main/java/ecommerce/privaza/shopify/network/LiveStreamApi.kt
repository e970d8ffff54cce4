/*
 * Builds the live-stream endpoint URLs from a base that is read from a system property on every
 * access. A built-in default is used when the property is unset, and a trailing slash is added if
 * the base lacks one. Argument values are placed into the query as given.
 */
package ecommerce.privaza.shopify.network

import privaza.android.baselib.analytics.Logger
import privaza.android.baselib.analytics.PlobalFunctions

object LiveStreamApi {
    private val TAG = LiveStreamApi::class.java.simpleName

    // The app maker's API, where the setting PlobalFunctions.API_BASE_PROPERTY points it
    private val BASE_URL: String
        get() = System.getProperty(PlobalFunctions.API_BASE_PROPERTY, "https://backend.example/api/apps/v1.1/")!!.let { if (it.endsWith("/")) it else "$it/" }

    /**
     * The store's live streams, answered as {"livestreaming": [...]}.
     */
    fun getStreamsUrl(app_key: String): String {
        val url = BASE_URL + "liveStreaming/getStreams?app_key=$app_key"
        Logger.debug(TAG, "api url >> $url")
        return url
    }

    fun createTokenUrl(shop:String,user:String):String{
        val url = BASE_URL + "liveStreaming/createToken?shop=$shop&user=$user"
        Logger.debug(TAG, "api url >> $url")
        return url
    }

    fun getChatUrl(app_key:String,streamId:String):String{
        // The streamId argument is sent under the query name event_id.
        val url = BASE_URL + "liveStreaming/getChat?app_key=$app_key&event_id=$streamId"
        Logger.debug(TAG, "api url >> $url")
        return url
    }

    fun saveChatUrl():String{
        val url = BASE_URL + "liveStreaming/saveChat"
        Logger.debug(TAG, "api url >> $url")
        return url
    }

}
