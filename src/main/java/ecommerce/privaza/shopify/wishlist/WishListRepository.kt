/*
 * Reads and changes the signed-in customer's remote wish list, using a base URL and Basic
 * credentials kept as JSON under the "swym" entry of the app's private SharedPreferences.
 * fetchWishList and updateWishList each build their URL, auth header and OkHttp client eagerly.
 * Each then returns an Observable that makes the blocking call only when subscribed. sync connects
 * fetchWishList to WishListObserver, and parseWishList maps the fetch reply into WishListItem
 * objects. buildAuthHeader derives the Authorization value that both requests send.
 */
package ecommerce.privaza.shopify.wishlist

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ProductOptions
import privaza.android.baselib.model.Variant
import privaza.android.baselib.model.WishListItem
import java.util.concurrent.TimeUnit

object WishListRepository {
    /**
     * Does nothing unless the user is logged in and a customer object exists; the URL builders use
     * the same check to add user parameters.
     */
    fun sync(context: Context) {
        val isLoggedIn = Utility.getInstance(context).IsUserLoggedIn()
        val isCustomerNull = SDKUtility.getCustomer() == null
        if (isLoggedIn && !isCustomerNull) {
            val observer = WishListObserver(context)
            // subscribeOn moves the blocking execute() onto a new thread, and observeOn delivers
            // the list to the observer on the main thread. Where subscribeOn sits in the chain
            // makes no difference, because it applies to the source.
            fetchWishList(context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(observer)
        }
    }

    /**
     * Emits one non-empty list or fails: an empty wish list, a non-2xx status, a missing auth
     * header and a JSON error all arrive as onError.
     */
    fun fetchWishList(context: Context): Observable<ArrayList<WishListItem>> {
        val timeOut: Long = 2
        val timeUnit = TimeUnit.MINUTES
        val httpClientFetch = OkHttpClient.Builder()
                .connectTimeout(timeOut, timeUnit)
                .writeTimeout(timeOut, timeUnit)
                .readTimeout(timeOut, timeUnit)
                .build()
        var url = ""
        val preferences = context.getSharedPreferences(
                context.packageName,
                Context.MODE_PRIVATE
        )
        val swymResponseString = preferences.getString("swym", "")!!
        if (!TextUtils.isEmpty(swymResponseString)) {
            // This parse runs at call time, outside the Observable, so an invalid stored string
            // throws JSONException from this method instead of going through onError.
            val swymResponse = JSONObject(swymResponseString)

            if (swymResponse.has("url")) {
                val swymUrl = swymResponse.getString("url")
                // The stored url is used as a plain prefix and needs its trailing slash: a value
                // "X/" gives "X/wishlist".
                url = "${swymUrl}wishlist"
            }
        }

        val isLoggedIn = Utility.getInstance(context).IsUserLoggedIn()
        val isCustomerNull = SDKUtility.getCustomer() == null
        if (isLoggedIn && !isCustomerNull) {
            url = "$url?useremail=${SDKUtility.getCustomer().email}&user_id=${SDKUtility.getCustomer().id}"
        }

        var authHeader = buildAuthHeader(context, swymResponseString)

        // Request.Builder.url needs an absolute http or https URL, so a missing stored url makes
        // this throw before any Observable is returned.
        val fetchRequest = Request.Builder()
                .get()
                .url(url)
                .addHeader("Authorization", authHeader)
                .build()

        return Observable.create(
                ObservableOnSubscribe<ArrayList<WishListItem>> { emitter ->
                    try {
                        // An empty header means no credentials were stored or they failed to
                        // parse; the subscription then fails without contacting the server.
                        if (!TextUtils.isEmpty(authHeader)) {
                            val response = httpClientFetch.newCall(fetchRequest).execute()
                            var resultStatus = response.isSuccessful
                            if (resultStatus) {
                                //valid response
                                val body = response.body
                                val wishResponse = body!!.string()
                                // A JSONException from parsing, such as a metadata entry that
                                // lacks a required key, is caught below and reported as onError.
                                val wishlistItems = parseWishList(context, wishResponse)
                                if (wishlistItems.size > 0) {
                                    emitter.onNext(wishlistItems)
                                } else {
                                    resultStatus = false
                                }
                            }
                            if (!resultStatus) {
                                val t = Throwable("")
                                emitter.onError(t)
                            }
                        } else {
                            val t = Throwable("")
                            emitter.onError(t)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emitter.onError(e)
                    }
                }
        )
    }

    /**
     * Adds or removes one variant. A type equal to the wishlist_add string chooses the
     * add-wishlist path, and any other value chooses remove-wishlist. The Observable emits an
     * empty string when the reply holds a non-empty items array; everything else ends in onError.
     */
    @Throws(JSONException::class)
    fun updateWishList(context: Context, productId: String, variantID: String, type: String): Observable<String> {
        val timeOut: Long = 2
        val timeUnit = TimeUnit.MINUTES
        val httpClientFetch = OkHttpClient.Builder()
                .connectTimeout(timeOut, timeUnit)
                .writeTimeout(timeOut, timeUnit)
                .readTimeout(timeOut, timeUnit)
                .build()

        var baseUrl = ""
        val preferences = context.getSharedPreferences(
                context.packageName,
                Context.MODE_PRIVATE
        )
        val swymResponseString = preferences.getString("swym", "")!!
        if (!TextUtils.isEmpty(swymResponseString)) {
            // As in fetchWishList, a malformed stored string throws here at call time, which is
            // what the @Throws declaration covers.
            val swymResponse = JSONObject(swymResponseString)

            if (swymResponse.has("url")) {
                baseUrl = swymResponse.getString("url")
            }
        }
        if (type == context.getString(AppResources.Strings.wishlist_add)) {
            baseUrl = "${baseUrl}add-wishlist"
        } else {
            baseUrl = "${baseUrl}remove-wishlist"
        }

        val isLoggedIn = Utility.getInstance(context).IsUserLoggedIn()
        val isCustomerNull = SDKUtility.getCustomer() == null
        if (isLoggedIn && !isCustomerNull) {
            // The product and variant ids go into the query string only for a logged-in customer,
            // while the form body below always carries the variant.
            baseUrl = "$baseUrl?useremail=${SDKUtility.getCustomer().email}&user_id=${SDKUtility.getCustomer().id}&product_id=${productId}&variant_id=${variantID}"
        }

        // The form field wraps the single variant id in brackets, so variant 42 gives the value
        // [42].
        val body = FormBody.Builder()
                .addEncoded("epis", "[$variantID]")
                .build()


        var authHeader = buildAuthHeader(context, swymResponseString)

        val updateRequest = Request.Builder()
                .post(body)
                .url(baseUrl)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Authorization", authHeader)
                .build()

        return Observable.create(
                ObservableOnSubscribe<String> { emitter ->
                    try {
                        if (!TextUtils.isEmpty(authHeader)) {
                            val response = httpClientFetch.newCall(updateRequest).execute()
                            var resultStatus = response.isSuccessful
                            if (resultStatus) {
                                //valid response
                                val body = response.body
                                val updateResponse = body!!.string()
                                // A reply that is not a JSON object throws here and is reported by
                                // the catch as onError.
                                val updateResponseObject = JSONObject(updateResponse)
                                // Success depends on a present, non-empty items array; a 2xx
                                // status alone is not enough.
                                if (!updateResponseObject.isNull("items")) {
                                    val items: JSONArray = updateResponseObject.getJSONArray("items")
                                    if (items.length() > 0) {
                                        // Every emit is guarded by isDisposed, so a subscriber
                                        // that has already disposed receives nothing.
                                        if (!emitter.isDisposed) {
                                            emitter.onNext("")
                                        }
                                    } else {
                                        resultStatus = false
                                    }
                                } else {
                                    resultStatus = false
                                }
                            }
                            if (!resultStatus) {
                                if (!emitter.isDisposed) {
                                    val t = Throwable("")
                                    emitter.onError(t)
                                }
                            }
                        } else {
                            if (!emitter.isDisposed) {
                                val t = Throwable("")
                                emitter.onError(t)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (!emitter.isDisposed) {
                            emitter.onError(e)
                        }
                    }
                }
        )
    }

    @Throws(JSONException::class)
    private fun parseWishList(context: Context, wishResponse: String): ArrayList<WishListItem> {
        val wishList = ArrayList<WishListItem>()
        if (!TextUtils.isEmpty(wishResponse)) {
            val item = JSONObject(wishResponse)
            if (item.has("metadata")) {
                val metadata = item.getJSONArray("metadata")
                val size = metadata.length()
                if (size > 0) {
                    for (i in 0..size - 1) {
                        // empi, title, epi and pr are read with getters that throw, so one entry
                        // missing any of them aborts the whole parse.
                        val productItem = metadata.getJSONObject(i)
                        val wishlist = WishListItem()
                        val productModel = ProductModel()
                        //id
                        val productId = productItem.getString("empi")
                        //set product id
                        productModel.product_id = productId

                        val productName = productItem.getString("title")

                        productModel.title = productName

                        val productVariant = productItem.getString("epi")
                        val product_variant = Variant()
                        product_variant.variants_Id = productVariant
                        val productVariant_price = productItem.getDouble("pr").toFloat()
                        product_variant.setPrice(productVariant_price)
                        // iu and vval1 are optional: isNull covers both an absent key and a JSON
                        // null, and an empty iu leaves imageInfo unset.
                        if (!productItem.isNull("iu")) {
                            val productImage = productItem.getString("iu")
                            if (!TextUtils.isEmpty(productImage)) {
                                val image = ImageInfo()
                                image.src = productImage
                                productModel.imageInfo = image
                            }
                        }
                        if (!productItem.isNull("vval1")) {
                            val productVariantOptionValue = productItem.getString("vval1")
                            val productVarientOptions = ArrayList<ProductOptions>()
                            val productVarientOption = ProductOptions()
                            // Only one option is built, at position 0, and its name is set from
                            // the vval1 value.
                            productVarientOption.position = 0

                            productVarientOption.name = productVariantOptionValue
                            productVarientOptions.add(productVarientOption)
                            product_variant.optionList = productVarientOptions
                        }
                        val variants = ArrayList<Variant>()
                        variants.add(product_variant)
                        productModel.variantList = variants
                        wishlist.variant_id = productVariant
                        wishlist.product = productModel
                        wishList.add(wishlist)
                    }
                }
            }
        }
        return wishList
    }

    /**
     * Returns "Basic " plus the Base64 of username:password taken from the stored headers object.
     * It returns an empty string when the input is empty, lacks headers, or fails to parse, since
     * every exception is swallowed. For example, username u and password p give u:p, which encodes
     * as dTpw, so the header is Basic dTpw.
     */
    private fun buildAuthHeader(context: Context, swymResponseString: String?): String {
        var authHeader = ""
        try {
            if (!TextUtils.isEmpty(swymResponseString)) {
                val swymResponse = JSONObject(swymResponseString)
                if (swymResponse.has("headers")) {
                    val headers = swymResponse.getJSONObject("headers")
                    val username = headers.getString("username")!!
                    val password = headers.getString("password")!!
                    val concatenated = username + ":" + password
                    val data = concatenated.toByteArray(charset("UTF-8"))
                    // NO_WRAP keeps the encoded value on a single line; Android's default flags
                    // would append a newline, which a header value cannot contain.
                    authHeader = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)
                }
            }
        } catch (exception: Exception) {

        }
        return authHeader
    }
}
