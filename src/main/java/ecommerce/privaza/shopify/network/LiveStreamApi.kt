package ecommerce.privaza.shopify.network

import privaza.android.baselib.analytics.Logger

object LiveStreamApi {
    private val TAG = LiveStreamApi::class.java.simpleName

    private val BASE_URL = "https://backend.example/api/apps/v1.1/"

    fun createTokenUrl(shop:String,user:String):String{
        // Query values are inserted as given, without URL encoding, so shop and user must already
        // be safe to place in a query string.
        val url = BASE_URL + "liveStreaming/createToken?shop=$shop&user=$user"
        Logger.debug(TAG, "api url >> $url")
        return url
    }

    fun getChatUrl(app_key:String,streamId:String):String{
        // streamId is sent as the event_id query parameter; neither value is URL encoded.
        val url = BASE_URL + "liveStreaming/getChat?app_key=$app_key&event_id=$streamId"
        Logger.debug(TAG, "api url >> $url")
        return url
    }

    /**
     * The chat content goes in the POST body, so this URL takes no parameters.
     */
    fun saveChatUrl():String{
        val url = BASE_URL + "liveStreaming/saveChat"
        Logger.debug(TAG, "api url >> $url")
        return url
    }

}
