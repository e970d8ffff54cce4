/*
 * Fetches one page of product reviews from a base URL kept in shared preferences and maps the JSON
 * into a DataPassingModel. fetchReviews adds the page, page size, product id and stored access
 * token as query parameters, and sends shop and integration headers. The returned Observable makes
 * the blocking GET only when subscribed. It reads the totals from response.bottomline and the
 * review list from response.reviews, then records either the next page number or an end marker.
 * The access token is the one ReviewWriter saves after a successful submission.
 */
package ecommerce.privaza.shopify.cart3.reviews

import android.content.Context

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.model.integrations.DataPassingModel
import privaza.android.baselib.model.integrations.ReviewlistModel

/**
 * page and perPage are fixed for each instance. Loading the next page means creating a new
 * instance with the page number set on the returned model.
 */
class ReviewList(prodcutId: String, private val page: Int, private val perPage: Int, private val context: Context, type: String) {

    private val productId: String
    private val integration: String


    init {
        this.productId = prodcutId
        this.integration = type
    }


    fun getPage(): Int {
        return page
    }

    fun fetchReviews(): Observable<DataPassingModel> {

        // This is the same preferences file, named after the package, that ReviewWriter writes
        // access_token into.
        val preferences = context.getSharedPreferences(context.packageName, 0)
        var baseUrl = preferences.getString(AppConfig.ReviewSettings.BASE_URL_KEY, "")
        val accessToken = preferences.getString("access_token", "")
        // Values are appended as they are, with no encoding. For example, page 2, perPage 5 and
        // product 123 produce ?page=2&per_page=5&product_id=123&access_token=….
        baseUrl += "?page=" + page + "&per_page=" + perPage + "&product_id=" + productId + "&access_token=" + accessToken


        // Timeouts here are one minute each, half those used for the review submission.
        val httpClient = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()

        val request = Request.Builder()
                .url(baseUrl)
                .get()
                .addHeader("x-plobal-shop-url", AppConfig.clientInfo.getMyshopify_domain())
                .addHeader("x-plobal-integration", integration)
                .build()

        return Observable.create(ObservableOnSubscribe<DataPassingModel> { subscriber ->
            try {
                val response = httpClient.newCall(request).execute()
                var status = response.isSuccessful
                if (status) {
                    val responseJSON = response.body!!.string()
                    var reviewlist: DataPassingModel? = DataPassingModel()
                    val reviews = ArrayList<ReviewlistModel>()

                    // Each field is read with a get method, so any missing key throws a
                    // JSONException. The catch below reports it through onError.
                    val responseObject = JSONObject(responseJSON)
                    val resObject = responseObject.getJSONObject("response")
                    val reviewArray = resObject.getJSONArray("reviews")
                    val jsonObject = resObject.getJSONObject("bottomline")
                    reviewlist!!.setTotalreview(jsonObject.getInt("total_review"))
                    reviewlist.setAvgreview(jsonObject.getDouble("average_score"))
                    for (i in 0 until reviewArray.length()) {
                        val jsonObject = reviewArray.getJSONObject(i)
                        val Id = jsonObject.getString("id")
                        val score = jsonObject.getInt("score")
                        val votes_up = jsonObject.getInt("votes_up")
                        val votes_down = jsonObject.getInt("votes_down")
                        val content = jsonObject.getString("content")
                        val title = jsonObject.getString("title")
                        val created_at = jsonObject.getString("created_at")
                        val productId = jsonObject.getString("product_id")
                        val userObject = jsonObject.getJSONObject("user")
                        val userName = userObject.getString("display_name").toString()


                        reviews.add(ReviewlistModel(Id, score, votes_up, votes_down, content, title, created_at,
                                productId, userName))
                    }
                    // A page with reviews sets the next page number: page 1 with 5 reviews records
                    // 2. An empty page instead sets is_end and leaves the list unset.
                    if (reviews.size > 0) {
                        reviewlist.setPagebumber(getPage() + 1)
                        reviewlist.setReviewlistModels(reviews)
                    } else {
                        reviewlist.setIs_end(true)
                    }
                    reviewlist = postProcess(reviewlist)
                    if (reviewlist != null) {
                        subscriber.onNext(reviewlist)
                    } else {
                        status = false
                    }

                }
                if (!status) {
                    subscriber.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscriber.onError(e)
            }
        })
    }

    /**
     * Returns the model unchanged, so fetchReviews emits exactly what was parsed.
     */
    fun postProcess(response: DataPassingModel): DataPassingModel {
        return response
    }


}
