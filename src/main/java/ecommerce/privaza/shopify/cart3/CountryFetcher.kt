/*
 * Fetches the country list over HTTP as an RxJava Observable and turns the JSON into CountryModel
 * objects, filtered by region data cached in shared preferences. fetchCountries builds an
 * authenticated GET that runs only on subscription, in runCountriesRequest, which parses the body
 * through parseCountries and parseCountry. A call whose extras carry the all-countries key only
 * stores the raw response in utility.allCountriesResponse. A later response holding a country code
 * of "*" reads its names back from there, so the all-countries call has to come first.
 */
package ecommerce.privaza.shopify.cart3

import android.content.Context
import android.os.Bundle
import android.util.Base64
import ecommerce.privaza.shopify.AppResources
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.model.CountryModel
import privaza.android.baselib.network.ResponseHandler
import java.io.IOException
import java.util.concurrent.TimeUnit

class CountryFetcher constructor(private var context: Context, private val extras: Bundle?): ResponseHandler() {
    private val utility: Utility = Utility.getInstance(context)

    /**
     * Returns an Observable that emits one list or an error. The request is repeated for each
     * subscription, and execute blocks, so it must be subscribed off the main thread.
     */
    fun fetchCountries(): Observable<ArrayList<CountryModel>> {
        var URL = utility.getURL(24)
        // One-minute timeouts; the authenticator retries a 401 only if the credential it builds
        // differs from the header already sent.
        val okHttpClient = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .authenticator(BasicAuthenticator()).build()
        if(extras != null){
            // The presence of the key, not its value, points the request at the static countries
            // JSON on the CDN.
            if(extras.containsKey(context.resources.getString(AppResources.StringKeys.allCountriesKey))){
                // cdn url
                URL = System.getProperty("plobal.cdn.base", "https://cdn.example") + "/assets/json/countries.json"
            }
        }
        val requestBuilder = Request.Builder()
        requestBuilder.url(URL).get()
        // The api key and token are joined by a colon; NO_WRAP keeps the Base64 free of line
        // breaks, which a header value cannot hold.
        val data = (utility.app_api_key + ":" + utility.app_token).toByteArray(
            Charsets.UTF_8
        )
        val base64 = Base64.encodeToString(data,Base64.NO_WRAP)
        requestBuilder.addHeader("Authorization", "Basic $base64")
        return Observable.create { subscriber ->
            runCountriesRequest(okHttpClient, requestBuilder, subscriber)
        }
    }

    inner class BasicAuthenticator: Authenticator
    {
        // OkHttp calls this on a 401. Returning null stops retrying and leaves the 401, which
        // runCountriesRequest reports through onError.
        @Throws(IOException::class)
        override fun authenticate(route: Route?, response: Response): Request? {
            val data = (utility.app_api_key + ":" + utility.app_token).toByteArray(
                Charsets.UTF_8
            )
            val base64 = Base64.encodeToString(data,Base64.NO_WRAP)
            val credential = "Basic $base64"
            return if (credential == response.request.header("Authorization")) {
                null // If we already failed with these credentials, don't retry.
            } else response.request.newBuilder()
                .header("Authorization", credential)
                .build()
        }
    }

    companion object {
        private const val TAG = "ShopHandler"
    }

    /**
     * A non-2xx status, a failed call, or any exception from parsing, including one from malformed
     * region data, reaches the subscriber as onError.
     */
    private fun runCountriesRequest(client: OkHttpClient, request: Request.Builder, subscriber: ObservableEmitter<ArrayList<CountryModel>>) {

        try {
            var succeeded = false
            val response = client.newCall(request.build()).execute()
            if (response.isSuccessful) {
                succeeded = true
                val countries = parseCountries(response.body!!.string())
                if (countries != null) {
                    // emit the countries; the stream is not completed here
                    subscriber.onNext(countries)
                } else {
                    succeeded = false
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

    /**
     * There are three paths. An all-countries response is cached and an empty list is returned. A
     * response with a code of "*" is answered from the cached names. Anything else is read from
     * its countries array. Errors inside the try end parsing and return the countries built so
     * far.
     */
    @Throws(JSONException::class)
    private fun parseCountries(s: String): ArrayList<CountryModel> {
        val countries = arrayListOf<CountryModel>()
        val packageName = context.packageName
        // Mode 0 is private. With the filter flag on, only countries named as keys of the cached
        // region data are kept; if no region data is stored, the map stays empty and every country
        // is dropped.
        val preferences = context.getSharedPreferences(packageName,0)

        val isAddressUsesRegionDataFilterSuccess: Boolean = preferences.getBoolean(context.getString(AppResources.StringKeys.regionFilterSuccessKey),false)
        val cachedRegionData = preferences.getString(context.getString(AppResources.StringKeys.regionDataKey),null)
        var regionDataMap = LinkedHashMap<String,ArrayList<String>>()

        // Each value must be an array of at least two strings. Otherwise the exception escapes
        // this method, since it is outside the try, and becomes onError.
        if(isAddressUsesRegionDataFilterSuccess && cachedRegionData != null){
            val regionDataJson = JSONObject(cachedRegionData)
            val keysIterator = regionDataJson.keys()
            while(keysIterator.hasNext()){
                val key = keysIterator.next()
                val value = regionDataJson.get(key) as JSONArray
                val fetchedRegionData = arrayListOf<String>()
                fetchedRegionData.add(value.getString(0))
                fetchedRegionData.add(value.getString(1))
                regionDataMap[key] = fetchedRegionData
            }
        }

        try {
            if(extras != null){
                if(extras.containsKey(context.resources.getString(AppResources.StringKeys.allCountriesKey))){
                    utility.allCountriesResponse = s
                    return countries
                }
            }
            // This is a literal match without spaces, so a code written as "code": "*" falls
            // through to the countries branch.
            if (s.contains("\"code\":\"*\"")) {

                // countries list already available in utility no need to parse
                val jsonString = utility.allCountriesResponse
                // Must hold a JSON array of names from an earlier all-countries call. Entries get
                // only a name and an empty province list, with no id, code or tax.
                val jsonArray = JSONArray(jsonString)
                val countriesCount = jsonArray.length()
                for (i in 0 until countriesCount) {
                    val string = jsonArray.getString(i)
                    // Example: with the filter on and region keys Canada and France, the list
                    // Canada, Germany, France becomes Canada and France; with the filter off, all
                    // three are kept.
                    if(isAddressUsesRegionDataFilterSuccess && regionDataMap.keys.contains(string)){
                        val country = CountryModel()
                        country.name = string
                        val provinces = arrayListOf<CountryModel>()
                        country.provinces = provinces
                        countries.add(country)
                    } else {
                        if(!isAddressUsesRegionDataFilterSuccess){
                            val country = CountryModel()
                            country.name = string
                            val provinces = arrayListOf<CountryModel>()
                            country.provinces = provinces
                            countries.add(country)
                        }
                    }
                }
            } else {

                val jObj = JSONObject(s)
                // Without a countries key, the empty list is still emitted as a success.
                if (jObj.has("countries")) {
                    val countriesJsonArray = jObj.getJSONArray("countries")
                    val countriesCount = countriesJsonArray.length()
                    for (i in 0 until countriesCount) {
                        val jsonCountry = countriesJsonArray.getJSONObject(i)
                        val string = jsonCountry.getString("name")
                        if(isAddressUsesRegionDataFilterSuccess && regionDataMap.keys.contains(string)){
                            val country = parseCountry(jsonCountry,string)
                            countries.add(country)
                        } else {
                            if(!isAddressUsesRegionDataFilterSuccess){
                                val country = parseCountry(jsonCountry,string)
                                countries.add(country)
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return countries
    }

    /**
     * Maps one country and its optional provinces; id, tax, code and tax_name are required, and
     * each province also needs country_id, name and tax_type. A missing field throws to
     * parseCountries, which drops this country and all after it.
     */
    @Throws(JSONException::class)
    private fun parseCountry(jObj: JSONObject, s: String): CountryModel {
        val country = CountryModel()
        val id = jObj.getLong("id")
        val tax = jObj.getDouble("tax")
        val code = jObj.getString("code")
        val tax_name = jObj.getString("tax_name")
        country.id = id
        country.name = s
        country.tax = tax
        country.code = code
        country.tax_name = tax_name

        if (jObj.has("provinces")) {
            val provinces = jObj.getJSONArray("provinces")
            val list = arrayListOf<CountryModel>()
            for (i in 0 until provinces.length()) {
                // A non-object element throws ClassCastException, which parseCountries also
                // catches.
                val province = provinces[i] as JSONObject
                val model = CountryModel()
                val province_id = province.getLong("id")
                val country_id = province.getLong("country_id")
                val province_name = province.getString("name")
                val code = province.getString("code")
                val p_tax = province.getDouble("tax")
                val tax_name = province.getString("tax_name")
                val tax_type = province.getString("tax_type")
                model.id = province_id
                model.country_id = country_id
                model.name = province_name
                model.code = code
                model.tax = p_tax
                model.tax_name = tax_name
                model.tax_type = tax_type
                list.add(model)
            }
            country.provinces = list
        }

        return country
    }
}
