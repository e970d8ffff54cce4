/*
 * Keeps the signed-in customer's wishlist in step with a remote wishlist API through a chain of
 * blocking HTTP calls run as RxJava Observables. Each call starts on a new thread, and its results
 * are delivered on the main thread. loadWishlist registers the user to obtain a regid and
 * sessionid, RegistrationObserver then fetches the user's lists, and an empty result triggers
 * creation of a list. Later update calls rely on state set along that chain: baseUrl,
 * wishListModel and wishlistId. Every request reads the same JSON credentials entry from shared
 * preferences. Outcomes reach the rest of the app through AppSession's wishList or through a local
 * broadcast.
 */
package ecommerce.privaza.shopify.wishlist

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ecommerce.privaza.shopify.cart3.WishlistTask
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.analytics.AppSession
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ProductOptions
import privaza.android.baselib.model.Variant
import privaza.android.baselib.model.WishListItem
import privaza.android.baselib.model.integrations.WishListOperations
import privaza.android.baselib.model.integrations.WishlistModel
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * Wishlist backed by the Swym API
 */
object WishlistManager {

    /**
     * Both fields refer to this same singleton, so Java code can reach it as
     * WishlistManager.instance or WishlistManager.Companion.
     */
    @JvmField val instance = this
    @JvmField val Companion = this

    /**
     * Base url of the wishlist API
     */
    private var baseUrl: String = ""

    /**
     * Registration and session ids
     */
    private lateinit var wishListModel: WishlistModel

    /**
     * retrieved wishlist id
     */
    lateinit var wishlistId : String

    /**
     * Api Client
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build()

    /**
     * Receives the raw response body from buildCreateRequest and records the new list's id so
     * later update calls can target it.
     */
    class CreateListObserver constructor(private val ctx : Context) : Observer<Any> {
        override fun onSubscribe(d: Disposable) {
            Log.d("#data.. ", "created wish list subscribe")
        }

        // The cast holds because buildCreateRequest emits only the response body as a String.
        override fun onNext(t: Any) {
            handleCreateResponse(t as String)
        }

        /**
         * handle create response
         */
        fun handleCreateResponse(response : String) {
            Log.d("#data.. ", "created wish list$response")
            // The "lid" value of the create response becomes the shared wishlistId, which
            // overwrites any id kept from an earlier fetch.
            val responseJson = JSONObject(response)
            wishlistId = responseJson.getString("lid")
            sendUpdateBroadcast(ctx)
        }

        // Nothing is broadcast on failure, so listeners get no update and wishlistId keeps
        // whatever value it had before.
        override fun onError(e: Throwable) {
            Log.d("#data.. ", "created wish list error")

        }

        override fun onComplete() {
            Log.d("#data.. ", "created wish list complete")
        }

    }

    /**
     * observes the registration that provides the session id
     * #Step -1
     */
    class RegistrationObserver constructor(private val ctx : Context) : Observer<Any> {

        override fun onSubscribe(d: Disposable) {}

        /**
         * The cast matches registerUser, whose Observable emits only WishlistModel values.
         */
        override fun onNext(t: Any) {
            val model = t as WishlistModel
            onRegistered(model)
        }

        /**
         * A failed registration stops the chain here, so nothing is fetched and no broadcast is
         * sent.
         */
        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {}

        /**
         * if registration successful
         * #Step-2
         */
        fun onRegistered(wishlistModel: WishlistModel) {
            // The emitted model is not passed on; fetchWishlistItems reads the shared
            // wishListModel that performRegistration assigned before emitting.
            fetchWishlistItems(ctx).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe({ handleFetchedItems(ctx, it) }, { it.printStackTrace() })
        }

        /**
         * once wishlist items are fetched
         */
        private fun handleFetchedItems(ctx: Context, wishlist: ArrayList<WishListItem>) {
            // A non-empty list is stored in the session and handed to WishlistTask, and in that
            // case no broadcast is sent from here.
            if (wishlist.size > 0) {
                AppSession.getInstance(ctx).wishList = wishlist
                WishlistTask(-1, null, ctx, wishlist, "").loadWishlist()
            }
            // An empty list, for example a fetched list with no "listcontents" entries, only
            // notifies listeners. When the server returned "[]", nothing is emitted at all and the
            // broadcast comes from CreateListObserver instead.
            if (wishlist.isEmpty()) {
                sendUpdateBroadcast(ctx)
            }
        }
    }

    /**
     * If the user is not logged in or there is no customer, nothing runs and no broadcast is sent.
     */
    fun loadWishlist(context: Context) {
        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            registerUser(context).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(RegistrationObserver(context))
        }
    }

    /**
     * this just informs observers about the update
     */
    private fun sendUpdateBroadcast(context: Context) {
        // Listeners registered with LocalBroadcastManager for this action are told that wishlist
        // data changed; the intent carries no extras.
        val intent = Intent("update_on_wishlist_api_response")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * create a wish list. Step 3
     */
    private fun createWishlist(context: Context) {
        // This runs from executeFetchItems on the fetch thread and starts a separate subscription,
        // whose result goes to CreateListObserver rather than to the fetch emitter.
        buildCreateRequest(context).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(CreateListObserver(context))
    }

    /**
     * #Step - 1
     */
    private fun registerUser(context: Context): Observable<WishlistModel> {

        // Credentials are kept as a JSON string under "swym" in the preferences file named after
        // the package. They need a "headers" object holding "username" and "password".
        val storeName = context.getPackageName()
        val preferences = context.getSharedPreferences(storeName, 0)
        val swymCredentials = preferences.getString("swym", "")!!

        var regUrl = ""

        // regUrl stays empty unless the user is logged in, a customer exists and the stored
        // credentials contain "headers".
        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            if (!TextUtils.isEmpty(swymCredentials) && JSONObject(swymCredentials).has("headers")) {

                // The base url comes from the credentials' "url" key, with a fixed host as
                // fallback, and is kept in baseUrl, which every later request prefixes.
                baseUrl = JSONObject(swymCredentials).optString("url", "https://swymstore-v3premium-01.swymrelay.com/")
                regUrl = baseUrl + "storeadmin/user/generate-regid?" + "useremail=" +
                        URLEncoder.encode("${SDKUtility.getCustomer().email}", "UTF-8") + "&useragenttype=mobileApp"
            }
        }

        // When registration can't be built, subscribers get an error with an empty message at
        // once.
        if (regUrl.isEmpty()) {
            return Observable.error(Throwable(""))
        }

        val formBody = FormBody.Builder()
                .add("useragenttype", "mobileApp")
                .build()

        // An empty header, from blank or malformed credentials, makes performRegistration fail
        // without making a request.
        val authHeader = buildAuthHeader(swymCredentials)
        val newRequest = Request.Builder()
                .post(formBody)
                .url(regUrl)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Authorization", authHeader)
                .build()

        // The blocking call is deferred until subscription, so it runs on the thread chosen by
        // subscribeOn.
        return Observable.create {
            performRegistration(authHeader, newRequest, it)
        }

    }

    /**
     * performs the call to register the user
     */
    private fun performRegistration(authHeader: String, newRequest: Request,
                                    emitter: ObservableEmitter<WishlistModel>) {
        try {
            if (!TextUtils.isEmpty(authHeader)) {
                val response = getHttpClient().newCall(newRequest).execute()
                if (response.isSuccessful || emitter.isDisposed) {
                    val body = response.body
                    val bodyStr: String = body!!.string()
                    val jobj: JSONObject = JSONObject(bodyStr)

                    // If the body lacks "sessionid" or "regid", nothing is emitted and no error is
                    // raised, so the observer receives nothing.
                    if (jobj.has("sessionid") && jobj.has("regid")) {

                        Log.d("Authentication..", "SessionId received")

                        wishListModel = WishlistModel(jobj.getString("regid"),
                                jobj.getString("sessionid"))

                        // The model is stored before it is emitted, so fetch and create can read
                        // it from the field. Only one item is emitted and onComplete is never
                        // called.
                        emitter.onNext(wishListModel)
                    }

                } else if (!emitter.isDisposed) {
                    emitter.onError(Throwable(""))
                }
            } else if (!emitter.isDisposed) {
                emitter.onError(Throwable(""))
            }
        } catch (e: Exception) {
            // Errors raised after disposal are dropped, which avoids delivering to a subscriber
            // that has gone away.
            e.printStackTrace()
            if (!emitter.isDisposed) emitter.onError(e)
        }

    }


    /**
     * fetch wishlist items for this user.
     * #Step - 2
     */
    fun fetchWishlistItems(context: Context): Observable<ArrayList<WishListItem>> {

        // An empty Observable completes without items, so handleFetchedItems never runs. This
        // happens before any registration or after clearRegistration.
        if (!isRegistered()) {
            return Observable.empty()
        }

        // baseUrl was set by registerUser. The "pid" query value is the credentials' username,
        // URL-encoded.
        var fetchUrl: String = baseUrl + "api/v3/lists/fetch-lists?"
        val storeName = context.getPackageName()
        val preferences = context.getSharedPreferences(storeName, 0)
        val swymCredentials = preferences.getString("swym", "")!!

        // An empty or non-JSON preference value makes this constructor throw synchronously, before
        // any Observable is returned.
        val credentialsJson = JSONObject(swymCredentials)
        if (credentialsJson.has("headers")) {
            val headers = credentialsJson.getJSONObject("headers")
            fetchUrl += "pid=" + URLEncoder.encode(headers.getString("username"), "UTF-8")
        }

        // regid and sessionid come from the latest successful registration.
        var formBody = FormBody.Builder()
                .add("regid", wishListModel.regid)
                .add("sessionid", wishListModel.sessionid)
                .build()

        // Only the emptiness of this header is used here, as the gate checked in
        // executeFetchItems.
        val authHeader = buildAuthHeader(swymCredentials)

        val newRequest = Request.Builder()
                .post(formBody)
                .url(fetchUrl)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build()

        // The request is executed lazily, once per subscription.
        return Observable.create { emitter: ObservableEmitter<ArrayList<WishListItem>> ->
            executeFetchItems(authHeader, newRequest, context, emitter)
        }
    }

    /**
     * Step-2
     */
    private fun executeFetchItems(authHeader: String, newRequest: Request, context: Context,
                                  emitter: ObservableEmitter<ArrayList<WishListItem>>) {
        try {
            if (!TextUtils.isEmpty(authHeader)) {
                val response = getHttpClient().newCall(newRequest).execute()
                if (response.isSuccessful || emitter.isDisposed) {
                    val body = response.body
                    val bodyStr: String = body!!.string()

                    // The body must equal "[]" exactly to be treated as having no lists. In that
                    // case a list is created and this emitter emits nothing.
                    if(bodyStr == "[]"){
                        createWishlist(context)
                    }else {
                        val jArr = JSONArray(bodyStr)
                        // Only the first list in the response is used, and any others are ignored.
                        val wishlistModel = jArr.get(0) as JSONObject
                        // The fetched list's "lid" becomes the shared wishlistId used by update
                        // calls.
                        wishlistId = wishlistModel.getString("lid")
                        val wishListJson = wishlistModel.toString()
                        val wishlist = parseWishlistItems(wishListJson)
                        // This is also assigned in handleFetchedItems for non-empty lists, so the
                        // session holds the parsed list either way.
                        AppSession.getInstance(context).wishList = wishlist
                        emitter.onNext(wishlist)
                    }

                } else if (!emitter.isDisposed) {
                    emitter.onError(Throwable(""))
                }
            } else if (!emitter.isDisposed) {
                emitter.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (!emitter.isDisposed) emitter.onError(e)
        }

    }

    /**
     * creating wishlist for this user
     * #Step - 3
     */
    private fun buildCreateRequest(context: Context): Observable<String> {
        // This is reached only after a fetch, so wishListModel is already initialized. The URL is
        // built the same way as in fetchWishlistItems.
        var createUrl: String = baseUrl + "api/v3/lists/create?"
        val storeName = context.getPackageName()
        val preferences = context.getSharedPreferences(storeName, 0)
        val swymCredentials = preferences.getString("swym", "")!!

        val credentialsJson = JSONObject(swymCredentials)
        if (credentialsJson.has("headers")) {
            val headers = credentialsJson.getJSONObject("headers")
            val pId = headers.getString("username")
            createUrl += "pid=" + URLEncoder.encode(pId, "UTF-8")
        }

        // Every created list gets the fixed name "My Wishlist".
        var formBody = FormBody.Builder()
                .add("regid", wishListModel.regid)
                .add("sessionid", wishListModel.sessionid)
                .add("lname", "My Wishlist")
                .build()

        val authHeader = buildAuthHeader(swymCredentials)

        val newRequest = Request.Builder()
                .post(formBody)
                .url(createUrl)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build()

        return Observable.create { emitter ->
            executeCreateWishlist(authHeader, newRequest, emitter)
        }
    }

    /**
     * Step-3a
     */
    private fun executeCreateWishlist(authHeader: String, newRequest: Request,
                                      emitter: ObservableEmitter<String>) {
        try {
            if (!TextUtils.isEmpty(authHeader)) {
                val response = getHttpClient().newCall(newRequest).execute()
                if (response.isSuccessful || emitter.isDisposed) {
                    val body = response.body
                    val bodyStr: String = body!!.string()

                    // The raw body is emitted unparsed, and CreateListObserver extracts "lid" from
                    // it.
                    emitter.onNext(bodyStr)
                } else if (!emitter.isDisposed) {
                    emitter.onError(Throwable(""))
                }
            } else if (!emitter.isDisposed) {
                emitter.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (!emitter.isDisposed) emitter.onError(e)
        }
    }


    /**
     * update item in wishlist
     * #step-4
     */
    fun updateWishlistContext(context: Context, productId: String, variantId: String,
                              dataURL: String, wishlistId : String,
                              wishListOperations : WishListOperations): Observable<String> {

        // This needs a prior registration: wishListModel is read without an isRegistered check,
        // and an uninitialized lateinit throws.
        var updateUrl: String = baseUrl + "api/v3/lists/update-ctx?"
        val storeName = context.getPackageName()
        val preferences = context.getSharedPreferences(storeName, 0)
        val swymCredentials = preferences.getString("swym", "")!!

        val credentialsJson = JSONObject(swymCredentials)
        if (credentialsJson.has("headers")) {
            val headers = credentialsJson.getJSONObject("headers")
            updateUrl += "pid=" + URLEncoder.encode(headers.getString("username"), "UTF-8")
        }

        // The payload is a one-element array, for example productId "12" and variantId "34" give
        // [{"empi":"12","epi":"34","du":dataURL}].
        val contextArray = JSONArray()
        val jsonObject: JSONObject = JSONObject()
        jsonObject.put("empi", productId)
        jsonObject.put("epi", variantId)
        jsonObject.put("du", dataURL)

        contextArray.put(jsonObject)
        // The lid sent here is the wishlistId parameter, which shadows the shared field. The
        // operation's char becomes the form field name that carries the JSON array.
        val formBody = FormBody.Builder()
                .add("regid", wishListModel.regid)
                .add("sessionid", wishListModel.sessionid)
                .add("lid", wishlistId)
                .add(wishListOperations.char.toString(), contextArray.toString())
                .build()

        val authHeader = buildAuthHeader(swymCredentials)
        val newRequest = Request.Builder()
                .post(formBody)
                .url(updateUrl)
                .addHeader("Content-type", "application/x-www-form-urlencoded")
                .build()

        // The response body is emitted as a raw string for the caller to interpret.
        return Observable.create { emitter ->
            executeUpdateContext(authHeader, newRequest, emitter)
        }
    }

    /**
     * performs the update request
     * Step - B
     */
    private fun executeUpdateContext(authHeader: String, newRequest: Request,
                                     emitter: ObservableEmitter<String>) {
        try {
            if (!TextUtils.isEmpty(authHeader)) {
                val response = getHttpClient().newCall(newRequest).execute()
                if (response.isSuccessful || emitter.isDisposed) {
                    val body = response.body
                    val bodyStr: String = body!!.string()
                    emitter.onNext(bodyStr)
                } else if (!emitter.isDisposed) {
                    emitter.onError(Throwable(""))
                }
            } else if (!emitter.isDisposed) {
                emitter.onError(Throwable(""))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (!emitter.isDisposed) emitter.onError(e)
        }
    }

    /**
     * get HTTP Client
     */
    fun getHttpClient(): OkHttpClient {
        return httpClient
    }

    /**
     * build auth header
     * param @credentials
     */
    private fun buildAuthHeader(credentials: String?): String {
        // Blank credentials, or JSON without "headers", "username" or "password", give an empty
        // header. Callers treat that as a failure.
        if (!TextUtils.isEmpty(credentials)) {
            return try {
                val jsonObject = JSONObject(credentials).getJSONObject("headers")
                val username: String = jsonObject.getString("username")
                val password: String = jsonObject.getString("password")
                val result = "$username:$password"
                // NO_WRAP keeps the header on one line. For example, username "a" and password "b"
                // give "a:b", then "YTpi", then "Basic YTpi".
                val base64 = Base64.encodeToString(result.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                return "Basic $base64"
            } catch (e: Exception) {
                ""
            }
        }
        return ""
    }

    /**
     * parse wish list items
     */
    private fun parseWishlistItems(jsonStr: String): ArrayList<WishListItem> {
        // Empty input or a missing "listcontents" array gives an empty list rather than an error.
        val tempList = ArrayList<WishListItem>()
        if (!TextUtils.isEmpty(jsonStr)) {
            val jsonObject = JSONObject(jsonStr)
            if (jsonObject.has("listcontents")) {
                val jArr = jsonObject.getJSONArray("listcontents")
                val jsonArrSize = jArr.length()
                if (jsonArrSize > 0) {
                    // Each entry becomes one WishListItem whose product has exactly one variant. A
                    // missing "empi", "dt", "epi" or "pr" throws, and executeFetchItems turns that
                    // into onError.
                    for (i in 0 until jsonArrSize) {
                        val itemObj = jArr.getJSONObject(i)

                        val wishListItem = WishListItem()
                        val productModel = ProductModel()
                        productModel.product_id = itemObj.getString("empi")
                        productModel.title = itemObj.getString("dt")

                        val variantId = itemObj.getString("epi")

                        val variant1 = Variant()
                        variant1.variants_Id = variantId
                        // The double is narrowed to Float, so very precise prices can lose digits.
                        variant1.price = itemObj.getDouble("pr").toFloat()
                        // An image is attached only when "iu" is present, not JSON null, and
                        // non-empty.
                        if (!itemObj.isNull("iu")) {
                            val imgUrl = itemObj.getString("iu")
                            if (!TextUtils.isEmpty(imgUrl)) {
                                val imageInfo = ImageInfo()
                                imageInfo.setSrc(imgUrl)
                                productModel.setImageInfo(imageInfo)
                            }
                        }
                        // A non-null "vval1" becomes a single option at position 0, with the raw
                        // value as its name.
                        if (!itemObj.isNull("vval1")) {
                            val options1 = itemObj.getString("vval1")
                            val optionsList1 = ArrayList<ProductOptions>()
                            val productOptions = ProductOptions()
                            productOptions.position = 0
                            productOptions.name = options1
                            optionsList1.add(productOptions)
                            variant1.optionList = optionsList1
                        }

                        val variantList = ArrayList<Variant>()
                        variantList.add(variant1)

                        productModel.variantList = variantList
                        wishListItem.variant_id = variantId
                        wishListItem.product = productModel

                        tempList.add(wishListItem)
                    }

                }
            }
        }
        return tempList
    }

    private fun isRegistered(): Boolean {
        // Registration counts only while regid is non-empty, so clearRegistration is enough to
        // make this false.
        if (::wishListModel.isInitialized) {
            return wishListModel.regid.isNotEmpty()
        }
        return false
    }

    fun clearRegistration() {
        if (::wishListModel.isInitialized) {
            // Only regid is blanked and sessionid stays as it was. Fetches then return empty until
            // registerUser stores a new model.
            wishListModel.regid = ""
        }
    }
}
