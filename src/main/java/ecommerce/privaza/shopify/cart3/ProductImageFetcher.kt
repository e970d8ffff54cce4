/*
 * Downloads a product's images from the store's admin REST API and groups them by variant id, so
 * each variant gets its own image list. fetchImages prepares a Basic-authenticated GET. On
 * subscription, runImagesRequest first runs applyAutomatorConfig, which may veto the request and
 * sets showcasePosition and skipCount. parseImages then groups the images, and
 * applyShowcasePosition merges the showcase group into every variant group. That order matters,
 * because parsing reads the state the config step writes.
 */
package ecommerce.privaza.shopify.cart3

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import ecommerce.plobalapps.shopify.common.Utility
import ecommerce.privaza.shopify.image.ProductMapper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import java.io.IOException
import java.util.concurrent.TimeUnit

class ProductImageFetcher constructor(
    private var context: Context,
    private val produtcModel: ProductModel,
    private val variantImageAutomator: JSONObject
) {
    private val utility: Utility = Utility.getInstance(context)
    /**
     * Defaults used when the config omits them: showcase images go after each variant's own
     * images, and none are skipped.
     */
    private var showcasePosition: String = "at_end"
    private var skipCount: Int = 0

    fun fetchImages(): Observable<HashMap<String, ArrayList<ImageInfo>>> {
        val URL = "https://" + AppConfig.clientInfo.myshopify_domain + "/admin/api/2022-10/products/<product_id>/images.json";
        var finalUrl = URL
        if (URL.contains("<product_id>")) {
            // The placeholder is swapped for produtcModel.product_id to form this product's images
            // endpoint.
            finalUrl = URL.replace("<product_id>", produtcModel.product_id)
        }
        val okHttpClient = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .authenticator(BasicAuthenticator()).build()
        val requestBuilder = Request.Builder().url(finalUrl)
        val apiKey: String? = utility.app_api_key
        val token: String? = utility.app_token
        val data = "$apiKey:$token".toByteArray(Charsets.UTF_8)
        val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
        requestBuilder.addHeader("Authorization", "Basic $base64").get()
        val request: Request = requestBuilder.build()
        // Each subscription reruns the config step and the request, and execute blocks, so
        // subscribe off the main thread.
        return Observable.create { subscriber ->
            runImagesRequest(okHttpClient, request, subscriber)
        }
    }

    /**
     * Returns false to skip the request. With include_selected, the product's tags must contain
     * via_enabled; with exclude_selected, they must not contain via_disabled; any other value
     * allows every product. Tags are matched as substrings of one string, so a tag like
     * via_enabled_x also passes. Any JSON error is swallowed and true is returned, keeping any
     * fields already set.
     */
    private fun applyAutomatorConfig(): Boolean {
        try {
            if (!variantImageAutomator.isNull("variant_image_automator_config")) {
                val config = variantImageAutomator.getJSONObject("variant_image_automator_config")
                if (!config.isNull("limit_on_product")) {
                    val limitOnProduct = config.getString("limit_on_product")
                    if (limitOnProduct == "include_selected") {
                        if (TextUtils.isEmpty(produtcModel.tags)) {
                            return false
                        } else {
                            if (!produtcModel.tags.contains("via_enabled")) {
                                return false
                            }
                        }
                    } else if (limitOnProduct == "exclude_selected") {
                        if (!TextUtils.isEmpty(produtcModel.tags)) {
                            if (produtcModel.tags.contains("via_disabled")) {
                                return false
                            }
                        }
                    }
                }
                if (!config.isNull("showcase_image_position")) {
                    val position = config.getString("showcase_image_position")
                    showcasePosition = position
                }
                if (!config.isNull("showcase_images_to_skip")) {
                    val skip = config.getInt("showcase_images_to_skip")
                    skipCount = skip
                }
            }
        } catch (exception: java.lang.Exception) {

        }
        return true
    }

    /**
     * Returns null when the body is empty, has no images key, has an empty images array, yields no
     * groups or fails to parse; runImagesRequest treats null as an error.
     */
    fun parseImages(dataResponse: String): HashMap<String, ArrayList<ImageInfo>>? {
        var images: HashMap<String, ArrayList<ImageInfo>>? = null
        try {
            if (!TextUtils.isEmpty(dataResponse)) {
                val jsonObject = JSONObject(dataResponse)
                val sortedImages = HashMap<String, ArrayList<ImageInfo>>()
                if (!jsonObject.isNull("images")) {
                    val imagesArray = jsonObject.getJSONArray("images")
                    val productMapper = ProductMapper(context)
                    if (imagesArray.length() > 0) {
                        // an image without variant ids keeps the tag of the image before it
                        var tag = "showcase"
                        val tagIds = arrayListOf<String>()
                        // Example: images A (no variant ids), B (ids 11 and 22) and C (no ids or
                        // an empty array) give showcase=[A], 11=[B,C] and 22=[B,C], because C
                        // inherits B's tag.
                        for (i in 0 until imagesArray.length()) {
                            val imageJsonObject = imagesArray.getJSONObject(i)
                            if (!imageJsonObject.isNull("variant_ids")) {
                                val variant_ids = imageJsonObject.getJSONArray("variant_ids")
                                val countTags = variant_ids.length()
                                if (countTags > 0) {
                                    tag = ""
                                    for (j in 0 until countTags) {
                                        tag += variant_ids.getString(j)
                                        if (j != countTags - 1) {
                                            tag += ","
                                        }
                                    }
                                }
                            }
                            // Each image is parsed once per tag and added to every group. An image
                            // that parses to null still creates its group, with an empty list.
                            val variantTags = tag.split(",")
                            var tagsCount = variantTags.size
                            for (k in 0 until tagsCount) {
                                if (sortedImages.containsKey(variantTags[k])) {
                                    val imageList = sortedImages[variantTags[k]]!!
                                    val image = productMapper.parseImageSized(imageJsonObject)
                                    if (image != null) {
                                        imageList.add(image)
                                    }
                                } else {
                                    val imageList = arrayListOf<ImageInfo>()
                                    val image = productMapper.parseImageSized(imageJsonObject)
                                    if (image != null) {
                                        imageList.add(image)
                                    }
                                    sortedImages[variantTags[k]] = imageList
                                }
                            }
                        }
                    }
                    if(sortedImages.size > 0){
                        if(!TextUtils.isEmpty(showcasePosition)){
                            images = applyShowcasePosition(sortedImages)
                        }
                        else{
                            images = sortedImages
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return images
    }

    /**
     * Removes up to skipCount images from the front of the showcase list in place. The remainder
     * is added to every other group, appended for at_end and inserted at the front for any other
     * position. The showcase group stays in the map, and all groups share the same ImageInfo
     * objects. Example: skipCount 1 and showcase [A,X] leave [X], so 11=[B] becomes [B,X] at_end
     * or [X,B] otherwise.
     */
    fun applyShowcasePosition(sortedImages: HashMap<String, ArrayList<ImageInfo>>): HashMap<String, ArrayList<ImageInfo>>? {
        if(sortedImages.containsKey("showcase")){
            var showcaseImages: ArrayList<ImageInfo>? = sortedImages.get("showcase")
            if(showcaseImages != null && showcaseImages.size > 0){
                if(skipCount > 0){
                    var i = 0
                    while (showcaseImages.size > 0){
                        showcaseImages.removeAt(0)
                        i++
                        if(i >= skipCount)
                            break
                    }
                }
                for ((k, v) in sortedImages) {
                    if(k != "showcase"){
                        if(showcasePosition == "at_end"){
                            v?.addAll(showcaseImages!!)
                        }
                        else{
                            v?.addAll(0, showcaseImages!!)
                        }
                    }
                }

            }
        }
        return sortedImages
    }

    /**
     * On a 401, retries once with the api key and token. If the request already carried that
     * credential, null makes OkHttp return the 401, which ends in onError.
     */
    inner class BasicAuthenticator : Authenticator {
        @Throws(IOException::class)
        override fun authenticate(route: Route?, response: Response): Request? {
            val data = (utility.app_api_key + ":" + utility.app_token).toByteArray(
                Charsets.UTF_8
            )
            val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
            val credential = "Basic $base64"
            return if (credential == response.request.header("Authorization")) {
                null
            } else response.request.newBuilder()
                .header("Authorization", credential).build()
        }
    }

    /**
     * A veto from applyAutomatorConfig, a non-2xx status or a null parse result all end the stream
     * with onError, and exceptions from the call go to onError as well.
     */
    private fun runImagesRequest(client: OkHttpClient, request: Request, subscriber: ObservableEmitter<HashMap<String, ArrayList<ImageInfo>>>){

        try {
            var succeeded = false
            val canApplyConfig = applyAutomatorConfig()
            if (canApplyConfig) {
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    succeeded = true
                    val dataResponse = response.body!!.string()
                    val images = parseImages(dataResponse)
                    if (images != null) {
                        // emit the images, then complete
                        subscriber.onNext(images)
                        subscriber.onComplete()
                    }
                    else{
                        succeeded = false
                    }
                }
            }

            if (!succeeded) {
                subscriber.onError(Throwable(""))
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            subscriber.onError(exception)
        }
    }

    companion object {
        private const val TAG = "ShopHandler"
    }

}
