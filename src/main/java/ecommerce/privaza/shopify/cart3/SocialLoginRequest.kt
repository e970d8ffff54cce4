/*
 * Signs a customer in, or updates them, through the backend's social-login endpoint and yields the
 * result as an RxJava Observable of CustomerModel. login builds the JSON body from the customer's
 * fields and the client config, plus headers from app_details. It appends a stored preview code
 * for preview builds and prepares a blocking OkHttp call that runs only when the Observable is
 * subscribed. parseCustomer reads the password from the reply and writes it into the same customer
 * object given to the constructor, and that object is what gets emitted.
 */
package ecommerce.privaza.shopify.cart3

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.service.model.CustomerModel
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.PlobalFunctions
import java.util.concurrent.TimeUnit
import java.nio.charset.StandardCharsets

class SocialLoginRequest(private val mContext: Context,private val app_details:JSONObject,private val customer:CustomerModel,private val type:String) {

    private val plobalFunctions:PlobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext)

    fun login(): io.reactivex.Observable<CustomerModel> {
        var api_key = ""
        var app_id = ""
        // The keys are read in nested tries, so a missing app_id leaves only that one empty. A
        // missing api_key skips the app_id read as well. Headers are still added with empty values
        // in both cases.
        try {
            api_key = app_details.getString("api_key")
            try {
                app_id = app_details.getString("app_id")
            }catch (e:Exception){

            }
        }catch (e:Exception){

        }

        var base_url = plobalFunctions.getBaseUrl(mContext)
        base_url += "social-login"
        var params = JSONObject()

        val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()

        try {
            params.put("fb_user_id",customer.id)
            params.put("email",customer.email)
            params.put("first_name",customer.firstName)
            params.put("last_name",customer.lastName)
            params.put("app_key",AppConfig.clientInfo.app_key)
        }catch (e:Exception){

        }

        // The stored preview code is sent both as a query parameter and as a code field in the
        // body. An empty or absent code adds neither.
        if(AppConfig.clientInfo.is_preview_app){
            val sharedPref = mContext.getSharedPreferences(
                    mContext.packageName, Context.MODE_PRIVATE)
            val preview_code  = sharedPref.getString(mContext.getString(AppResources.StringKeys.preview_code_key), "")
            if(!TextUtils.isEmpty(preview_code)){
                base_url += "?code=" + preview_code
                params.put("code",preview_code)
            }
        }
        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()
        val builder = Request.Builder()
        builder.addHeader("Api-Key", api_key).addHeader("App-Id", app_id).addHeader("Version-No", "1").addHeader("Platform", "ANDROID").addHeader("Code-Version","121")
        builder.addHeader("Content-Type", "application/json")
        var method = "POST"

        // UPDATE switches the method to PUT and adds the password as Base64 with newlines
        // stripped, written twice in a row. For example, the Base64 text abc= is sent as abc=abc=.
        // Any other type stays a POST with no password field.
        if(!TextUtils.isEmpty(type) && type == "UPDATE") {
            val password = customer.password
            val passwordEncoded = Base64.encodeToString(password.toByteArray(), Base64.DEFAULT).replace("\n", "")
            params.put("password", passwordEncoded + passwordEncoded)
            method = "PUT"
        }

        val body = RequestBody.create(JSON, params.toString())
        builder.url(base_url).method(method,body)

        // execute blocks the subscribing thread. The emitter sends at most one value and never
        // calls onComplete. An HTTP failure or a non-zero error field ends with an error whose
        // message is empty.
        return io.reactivex.Observable.create(io.reactivex.ObservableOnSubscribe<CustomerModel> { subscribe ->
            try {
                val response = client.newCall(builder.build()).execute()
                if(response.isSuccessful){
                    // A reply without an error key makes getInt throw, which the catch below
                    // passes to onError.
                    val object_data = JSONObject(response.body!!.string())
                    if(object_data.getInt("error") == 0){
                        val errorMessage = ""
                        parseCustomer(object_data)?.run {
                            subscribe.onNext(this)
                        }?:run{
                            subscribe.onError(Throwable(errorMessage))
                        }
                    }else{
                        subscribe.onError(Throwable(""))
                    }
                }else{
                    subscribe.onError(Throwable(""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                subscribe.onError(e)
            }
        })
    }

    /**
     * Returns the constructor's customer with its password replaced, or null when data or its
     * password is absent or cannot be decoded. For a returned value of length 8, only its first 4
     * characters are Base64-decoded as UTF-8.
     */
    fun parseCustomer(jsonObject:JSONObject):CustomerModel?{
        try {
            if (!jsonObject.isNull("data")) {
                val jsonCustomer = jsonObject.getJSONObject("data")
                if(!jsonCustomer.isNull("password")){
                    val password = jsonCustomer.getString("password")
                    var password_part_1 = ""
                    // Only the first half of the returned value is decoded as the password
                    password_part_1 = password.substring(0, password.length / 2)
                    password_part_1 = String(Base64.decode(password_part_1.toByteArray(), Base64.DEFAULT), StandardCharsets.UTF_8)
                    customer.password = password_part_1
                    return customer
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }
}
