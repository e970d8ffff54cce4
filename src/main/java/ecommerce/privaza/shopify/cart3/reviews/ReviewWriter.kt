/*
 * Posts a new review as JSON to the review base URL stored in shared preferences. It then saves
 * the access token from the reply, which ReviewList later adds to its review requests.
 * submitReview copies the shop domain and the model's fields into a JSON object and prepares the
 * POST before returning. The returned Observable executes the request only when subscribed. It
 * emits true after a successful response that contains access_token; a missing token, a failed
 * status or a thrown exception all end in onError.
 */
package ecommerce.privaza.shopify.cart3.reviews

import android.content.Context

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.model.integrations.ReviewWriteModel

class ReviewWriter(reviewWriteModel: ReviewWriteModel, context: Context, type: String) {

    private val reviewWriteModel: ReviewWriteModel
    private val context: Context
    private val integration: String

    init {
        this.reviewWriteModel = reviewWriteModel
        this.context = context
        this.integration = type
    }


    fun submitReview(): Observable<Boolean> {
        val jsonObject = JSONObject()
        val preferences = context.getSharedPreferences(context.packageName, 0)

        // A missing stored value becomes an empty string.
        val baseUrl = preferences.getString(AppConfig.ReviewSettings.BASE_URL_KEY, "") ?: ""

        val MEDIA_TYPE_JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

        val request = Request.Builder()
                .addHeader("x-plobal-shop-url", AppConfig.clientInfo.getMyshopify_domain())
                .addHeader("x-plobal-integration", integration)

        try {

            jsonObject.put("domain", AppConfig.clientInfo.getMyshopify_domain())
            jsonObject.put("sku", reviewWriteModel.getSku())
            jsonObject.put("product_title", reviewWriteModel.getProduct_title())
            jsonObject.put("product_description", reviewWriteModel.getProduct_description())
            jsonObject.put("product_url", reviewWriteModel.getProduct_url())
            jsonObject.put("product_image_url", reviewWriteModel.getProduct_image_url())
            jsonObject.put("email", reviewWriteModel.getEmail())
            jsonObject.put("display_name", reviewWriteModel.getDisplay_name())
            jsonObject.put("review_content", reviewWriteModel.getReview_content())
            jsonObject.put("review_title", reviewWriteModel.getReview_title())
            // The score is sent as an integer.
            jsonObject.put("review_score", reviewWriteModel.getReview_score().toInt())

        } catch (e: Exception) {
        }


        val body = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString())

        // OkHttp's url() throws for a value that is not a valid http or https URL. That happens
        // when submitReview is called, before any Observable exists.
        request.url(baseUrl)
                .method("POST", body)

        val httpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()


        return Observable.create(ObservableOnSubscribe<Boolean> { subscriber ->
            try {
                val response = httpClient.newCall(request.build()).execute()
                var status = response.isSuccessful
                if (status) {
                    val getResponse = response.body!!.string()
                    // getString throws when access_token is missing, so a success response without
                    // a token ends in onError and nothing is saved.
                    val access_token = JSONObject(getResponse).getString("access_token")
                    if (access_token != null) {
                        // commit() writes synchronously, which keeps the token readable by
                        // ReviewList as soon as this emission follows.
                        preferences.edit().putString("access_token", access_token).commit()
                    }
                    val result = boxResult(status)
                    if (result != null) {
                        subscriber.onNext(result)
                    } else {
                        status = false
                    }
                }
                if (!status)
                    subscriber.onError(Throwable(""))
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        })
    }

    /**
     * Returns its argument, so a successful response always leads to emitting true.
     */
    fun boxResult(unboxed: Boolean): Boolean? {
        try {
            return unboxed
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }


}
