/*
 * Reads feature settings cached as JSON strings in the app's shared preferences and turns them
 * into ConfigModel results for order, login, register, guest login, checkout, product list and
 * home screen features. Each get…Config method returns a cold Observable: nothing is read until
 * subscription, each subscription reads the preferences again, and the subscriber gets one
 * ConfigModel followed by completion, or an error. The login, register and guest methods share
 * getWebviews, which in turn uses getObservers to build IntegrationsModel lists. The two directive
 * properties build Storefront in-context country directives from the selected currency or the
 * shipping country held in AppConfig.clientInfo.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.AppResources
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privaza.android.baselib.analytics.AppConfig
import privaza.android.baselib.analytics.PlobalFunctions
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ObserverModel

object GetConfigHandlerNew {
    /**
     * Builds the order screen config. object1 gets the parsed "tracking" JSON, object2 always gets
     * the extra-data object (possibly empty), object3 gets the cancel-order "enabled" flag, and
     * object4 gets the filtered order actions. Any malformed stored JSON or wrongly typed field
     * ends the stream with onError instead of a value.
     */
    fun getMyOrderConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(ObservableOnSubscribe<ConfigModel> { e ->
            try {
                // The preferences file is named after the package and opened in mode 0 (private);
                // every method in this object reads the same file.
                val sharedPrefs = mContext.getSharedPreferences(mContext.getPackageName(), 0)
                val tracking_string = sharedPrefs.getString("tracking", "")
                val integrationModel = ConfigModel()
                // A missing key yields "", so object1 is only set when the tracking string is
                // stored; an unparseable string throws and goes to onError.
                if (!TextUtils.isEmpty(tracking_string)) {
                    integrationModel.object1 = JSONObject(tracking_string)
                }

                //Extra config data
                val extraDataObject = JSONObject()
                // The reorder object is nested under the same key inside the extra-data object
                // that becomes object2.
                val reorder_string = sharedPrefs.getString("reorder", "")
                if (!TextUtils.isEmpty(reorder_string)) {
                    extraDataObject.put("reorder", JSONObject(reorder_string))
                }

                // orderTrackingType has to be known before the order_actions loop below, because
                // that loop uses it to drop tracking links, so this block must stay ahead of that
                // loop.
                var orderTrackingType = ""
                val cancelorder_string = sharedPrefs.getString("cancelorder", "")
                // object3 stays unset when there is no cancel-order string or the object has no
                // "enabled" key; a non-boolean "enabled" throws.
                if (!TextUtils.isEmpty(cancelorder_string)) {
                    val cancelOrderObj = JSONObject(cancelorder_string)
                    if (cancelOrderObj.has("enabled")) {
                        integrationModel.object3 = cancelOrderObj.getBoolean("enabled")
                    }
                }

                val order_tracking_string = sharedPrefs.getString("order_tracking", "")
                if (!TextUtils.isEmpty(order_tracking_string)) {
                    val trackingObj = JSONObject(order_tracking_string)
                    if (trackingObj.has("type")) {
                        orderTrackingType = trackingObj.getString("type")
                    }
                    // "order_tracking" is written whenever the tracking string exists, even
                    // without a "type" key, in which case its value is "".
                    extraDataObject.put("order_tracking", orderTrackingType)
                }

                // Keeps only fulfillment actions whose "enabled" is true. For example,
                // [{enabled:true},{enabled:false},{}] keeps just the first. An element that is not
                // a JSON object makes getJSONObject throw.
                val fulfillment_actions_str = sharedPrefs.getString("fulfillment_actions", "")
                if (!TextUtils.isEmpty(fulfillment_actions_str)) {
                    val fulfillment_actions_arr = JSONArray(fulfillment_actions_str)
                    val tempArray = JSONArray()
                    var i = 0
                    val len = fulfillment_actions_arr.length()
                    // The len > 0 guard makes this do-while behave like an ordinary for loop;
                    // without the guard an empty array would throw on getJSONObject(0).
                    if (len > 0) {
                        do {
                            val jObj = fulfillment_actions_arr.getJSONObject(i++)
                            if (jObj.has("enabled") && jObj.getBoolean("enabled")) {
                                tempArray.put(jObj)
                            }
                        } while (i < len)
                    }
                    // The key is left out entirely rather than stored as an empty array when
                    // nothing is enabled.
                    if (tempArray.length() > 0) {
                        extraDataObject.put("fulfillment_actions", tempArray)
                    }
                }
                // object2 is assigned even when no extra data was added, so consumers see an empty
                // JSONObject, not an unset field.
                integrationModel.object2 = extraDataObject

                // Keeps enabled order actions but drops those whose link_type is "tracking" when
                // the order tracking type is "fulfillment_wise". With type "fulfillment_wise" and
                // actions [{enabled:true,link_type:"tracking"},{enabled:true,link_type:"cancel"}],
                // only the second ends up in object4.
                val order_actions_str = sharedPrefs.getString("order_actions", "")
                if (!TextUtils.isEmpty(order_actions_str)) {
                    val tempObjArray = JSONArray()
                    val order_actions_arr = JSONArray(order_actions_str)
                    var i = 0
                    val len = order_actions_arr.length()
                    if (len > 0) {
                        do {
                            val jObj = order_actions_arr.getJSONObject(i++)
                            if (jObj.has("enabled") && jObj.getBoolean("enabled")) {
                                // The isEmpty check lets tracking links through when no tracking
                                // type was stored; the "enabled" and "link_type" reads happen only
                                // after has() confirms the key exists.
                                if(jObj.has("link_type") && !TextUtils.isEmpty(orderTrackingType) && jObj.getString("link_type").equals("tracking")
                                    && orderTrackingType.equals("fulfillment_wise")){
                                    //Not Allowed
                                }else {
                                    tempObjArray.put(jObj)
                                }
                            }
                        } while (i < len)
                    }
                    // object4 stays unset when every action is filtered out.
                    if (tempObjArray.length() > 0) {
                        integrationModel.object4 = tempObjArray
                    }
                }
                e.onNext(integrationModel)
                e.onComplete()
            } catch (ex: Exception) {
                // The trace is printed and the same exception is passed to the subscriber, so
                // callers handle failures in their onError path.
                ex.printStackTrace()
                e.onError(ex)
            }
        })
    }


    /**
     * Reads the login config stored under the concatenation of two resource strings. object1 and
     * object2 take the "app_name" and "is_native" booleans, object6 takes
     * "hide_email_login_option", and object3 takes the visible webviews under
     * integrations.scripts.webviews.
     */
    fun getLoginConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(ObservableOnSubscribe<ConfigModel> { e ->
            try {
                val configModel = ConfigModel()
                val sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), 0)
                val jsonString = sharedPref.getString(mContext.getString(AppResources.StringKeys.prefConfig) + mContext.getString(AppResources.StringKeys.prefLogin), "")
                if (!TextUtils.isEmpty(jsonString)) {
                    val jsonObject = JSONObject(jsonString)
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case leaves the field unset; a non-boolean value throws from
                    // getBoolean.
                    if (!jsonObject.isNull("app_name")) {
                        val appName = jsonObject.getBoolean("app_name")
                        configModel.object1 = appName
                    }
                    if (!jsonObject.isNull("is_native")) {
                        val loginIsNative = jsonObject.getBoolean("is_native")
                        configModel.object2 = loginIsNative
                    }
                    if (!jsonObject.isNull("hide_email_login_option")) {
                        val hide_email_login_option = jsonObject.getBoolean("hide_email_login_option")
                        configModel.object6 = hide_email_login_option
                    }
                    // Each level of integrations → scripts → webviews is checked for presence
                    // before it is read, so a missing level just leaves object3 unset. A level
                    // that exists but is the wrong type throws.
                    if (!jsonObject.isNull("integrations")) {
                        val integrationjObj = jsonObject.getJSONObject("integrations")
                        if (!integrationjObj.isNull("scripts")) {
                            val scriptsjObj = integrationjObj.getJSONObject("scripts")
                            if (!scriptsjObj.isNull("webviews")) {
                                val arrangementJsonArray = scriptsjObj.getJSONArray("webviews")
                                if (arrangementJsonArray != null && arrangementJsonArray.length() > 0) {
                                    val integrationListTemp = getWebviews(arrangementJsonArray)
                                    // object3 is only assigned when at least one webview has
                                    // "show" true.
                                    if (integrationListTemp.size > 0) {
                                        configModel.object3 = integrationListTemp
                                    }
                                }
                            }
                        }
                    }
                }

                e.onNext(configModel)
                e.onComplete()
            } catch (ex: Exception) {
                ex.printStackTrace()
                e.onError(ex)
            }
        })
    }

    /**
     * Same parsing as getLoginConfig, applied to the register preference key, except that there is
     * no hide_email_login_option, so object6 is never set here.
     */
    fun getRegisterConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(ObservableOnSubscribe<ConfigModel> { e ->
            try {
                val configModel = ConfigModel()
                val sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), 0)
                val jsonString = sharedPref.getString(mContext.getString(AppResources.StringKeys.prefConfig) + mContext.getString(AppResources.StringKeys.prefRegister), "")
                if (!TextUtils.isEmpty(jsonString)) {
                    val jsonObject = JSONObject(jsonString)
                    if (!jsonObject.isNull("app_name")) {
                        val appName = jsonObject.getBoolean("app_name")
                        configModel.object1 = appName
                    }
                    if (!jsonObject.isNull("is_native")) {
                        val loginIsNative = jsonObject.getBoolean("is_native")
                        configModel.object2 = loginIsNative
                    }
                    if (!jsonObject.isNull("integrations")) {
                        val integrationjObj = jsonObject.getJSONObject("integrations")
                        if (!integrationjObj.isNull("scripts")) {
                            val scriptsjObj = integrationjObj.getJSONObject("scripts")
                            if (!scriptsjObj.isNull("webviews")) {
                                val arrangementJsonArray = scriptsjObj.getJSONArray("webviews")
                                if (arrangementJsonArray != null && arrangementJsonArray.length() > 0) {
                                    val integrationListTemp = getWebviews(arrangementJsonArray)
                                    if (integrationListTemp.size > 0) {
                                        configModel.object3 = integrationListTemp
                                    }
                                }
                            }
                        }
                    }
                }
                e.onNext(configModel)
                e.onComplete()
            } catch (ex: Exception) {
                ex.printStackTrace()
                e.onError(ex)
            }
        })
    }

    /**
     * Same parsing as getRegisterConfig, applied to the guest-login preference key.
     */
    fun getGuestLoginConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(ObservableOnSubscribe<ConfigModel> { e ->
            try {
                val configModel = ConfigModel()
                val sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), 0)
                val jsonString = sharedPref.getString(mContext.getString(AppResources.StringKeys.prefConfig) + mContext.getString(AppResources.StringKeys.prefGuestLogin), "")
                if (!TextUtils.isEmpty(jsonString)) {
                    val jsonObject = JSONObject(jsonString)
                    if (!jsonObject.isNull("app_name")) {
                        val appName = jsonObject.getBoolean("app_name")
                        configModel.object1 = appName
                    }
                    if (!jsonObject.isNull("is_native")) {
                        val loginIsNative = jsonObject.getBoolean("is_native")
                        configModel.object2 = loginIsNative
                    }
                    if (!jsonObject.isNull("integrations")) {
                        val integrationjObj = jsonObject.getJSONObject("integrations")
                        if (!integrationjObj.isNull("scripts")) {
                            val scriptsjObj = integrationjObj.getJSONObject("scripts")
                            if (!scriptsjObj.isNull("webviews")) {
                                val arrangementJsonArray = scriptsjObj.getJSONArray("webviews")
                                if (arrangementJsonArray != null && arrangementJsonArray.length() > 0) {
                                    val integrationListTemp = getWebviews(arrangementJsonArray)
                                    if (integrationListTemp.size > 0) {
                                        configModel.object3 = integrationListTemp
                                    }
                                }
                            }
                        }
                    }
                }
                e.onNext(configModel)
                e.onComplete()
            } catch (ex: Exception) {
                ex.printStackTrace()
                e.onError(ex)
            }
        })
    }

    //builds webview integration models for the entries marked to show
    @Throws(JSONException::class)
    fun getWebviews(arrangementJsonArray: JSONArray): ArrayList<IntegrationsModel> {
        // Every element must be an object with a boolean "show", and shown entries must have a
        // "link"; otherwise a JSONException escapes to the calling Observable's onError. For
        // example, [{show:true,link:"a",id:"1"},{show:false}] yields one model with id "1", type
        // "webview" and value "a".
        val tempDataList = ArrayList<IntegrationsModel>()
        var i = 0
        val len = arrangementJsonArray.length()
        if (len > 0) {
            do {
                val currJobj = arrangementJsonArray.getJSONObject(i++)
                val displayStatus = currJobj.getBoolean("show")
                if (displayStatus) {
                    val currModel = IntegrationsModel()
                    if (currJobj.has("id")) {
                        val id = currJobj.getString("id")
                        currModel.setIntegration_id(id)
                    }
                    currModel.setType("webview")
                    val link = currJobj.getString("link")
                    currModel.setValue(link)
                    // "position" and "id" are optional; when they are absent the model keeps
                    // whatever IntegrationsModel holds by default.
                    if (currJobj.has("position")) {
                        val position = currJobj.getString("position")
                        currModel.setPosition(position)
                    }
                    //adding observer
                    if (!currJobj.isNull("observer")) {
                        val observerArray = currJobj.getJSONArray("observer")
                        val observerList: ArrayList<ObserverModel>?
                        observerList = getObservers(observerArray)
                        // getObservers returns null for an empty array and may return an empty
                        // list when all observers are disabled; both cases leave the model's
                        // observer list unset.
                        if (observerList != null && observerList.size > 0) {
                            currModel.setObserverModelArrayList(observerList)
                        }
                    }
                    tempDataList.add(currModel)
                }
            } while (i < len)
        }
        return tempDataList
    }

    /**
     * Builds the enabled observers from an array where each element needs a boolean "enabled", and
     * enabled ones also need "on" and "action" strings. It returns null for an empty array, which
     * differs from a non-empty array with every observer disabled; that case returns an empty
     * list. For example, [{enabled:true,on:"load",action:"x"},{enabled:false}] gives one
     * ObserverModel.
     */
    @Throws(JSONException::class)
    fun getObservers(observerJSONArray: JSONArray): ArrayList<ObserverModel>? {
        var tempDataList: ArrayList<ObserverModel>? = null
        if (observerJSONArray.length() > 0) {
            tempDataList = ArrayList()
            var j = 0
            val len = observerJSONArray.length()
            do {
                val observerModel = ObserverModel()
                val observerObj = observerJSONArray.getJSONObject(j++)
                val enabled = observerObj.getBoolean("enabled")
                if (enabled) {
                    observerModel.on = observerObj.getString("on")
                    observerModel.action = observerObj.getString("action")
                    tempDataList.add(observerModel)
                }
            } while (j < len)
        }
        return tempDataList
    }

    /**
     * Builds one webview IntegrationsModel from a single integration object, or returns null when
     * "show" is false or when any required read fails, such as a missing "show", "link" or
     * "position". Exceptions are swallowed here, so callers only ever see null for a bad entry.
     */
    fun getIntegrationModel(mContext: Context, singleIntegrationJsonObject: JSONObject): IntegrationsModel? {
        try {
            val displayStatus = singleIntegrationJsonObject.getBoolean("show")
            if (displayStatus) {
                val currModel = IntegrationsModel()
                if (singleIntegrationJsonObject.has("id")) {
                    currModel.setIntegration_id(singleIntegrationJsonObject.getString("id"))
                }
                // Version defaults to "" when it is absent or JSON null, so setVersion is always
                // called with a non-null string.
                var versionIfAny = ""
                if (!singleIntegrationJsonObject.isNull("version")) {
                    versionIfAny = singleIntegrationJsonObject.getString("version")
                }
                if (singleIntegrationJsonObject.has("title")) {
                    currModel.setLabel(singleIntegrationJsonObject.getString("title"))
                }
                currModel.setVersion(versionIfAny)
                currModel.setType("webview")
                val link = singleIntegrationJsonObject.getString("link")
                currModel.setValue(link)
                val position = singleIntegrationJsonObject.getString("position")
                currModel.setPosition(position)
                // The details object collects only those of the four optional keys that are
                // present and non-null. For example, an input with only icon_path:"i.png" stores
                // the string {"icon_path":"i.png"}.
                val jsonObject = JSONObject()
                if (!singleIntegrationJsonObject.isNull("replace_link_macro")) {
                    jsonObject.put("replace_link_macro", singleIntegrationJsonObject.getString("replace_link_macro"))
                }
                if (!singleIntegrationJsonObject.isNull("icon_path")) {
                    jsonObject.put("icon_path", singleIntegrationJsonObject.getString("icon_path"))
                }
                if (!singleIntegrationJsonObject.isNull("align_variant_name")) {
                    jsonObject.put("align_variant_name", singleIntegrationJsonObject.getString("align_variant_name"))
                }
                if (!singleIntegrationJsonObject.isNull("replace_language_macro")) {
                    jsonObject.put("replace_language_macro", singleIntegrationJsonObject.getString("replace_language_macro"))
                }
                currModel.setDetailsObject(jsonObject.toString())
                return currModel
            }
        } catch (ex: Exception) {
        }
        return null
    }

    /**
     * Builds the checkout config. object1 gets one IntegrationsModel per shown webview in the
     * stored scripts JSON, each carrying only its observers, and object2 gets the parsed checkout
     * config JSON. The two parts are parsed independently, so a failure in one does not stop the
     * other.
     */
    fun getCheckoutConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(ObservableOnSubscribe<ConfigModel> { e ->
            try {
                val sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), 0)
                val jsonString = sharedPref.getString(mContext.getString(AppResources.StringKeys.prefCheckout) + "scripts", "")
                val tempDataList = ArrayList<IntegrationsModel>()
                // This inner try swallows parse errors, so entries added before a bad element stay
                // in tempDataList. For example, if the second of three webviews lacks "show", only
                // the first is kept and the stream still emits normally.
                try {
                    if (!TextUtils.isEmpty(jsonString)) {
                        val jsonObject = JSONObject(jsonString)
                        if (!jsonObject.isNull("webviews")) {
                            val arrangementJsonArray = jsonObject.getJSONArray("webviews")
                            if (arrangementJsonArray != null && arrangementJsonArray.length() > 0) {
                                var i = 0
                                val len = arrangementJsonArray.length()
                                if (len > 0) {
                                    do {
                                        val currJobj = arrangementJsonArray.getJSONObject(i++)
                                        val displayStatus = currJobj.getBoolean("show")
                                        if (displayStatus) {
                                            val currModel = IntegrationsModel()
                                            var observerModelArrayList: ArrayList<ObserverModel>? = null
                                            if (!currJobj.isNull("observer")) {
                                                val observerArray = currJobj.getJSONArray("observer")
                                                observerModelArrayList = getObservers(observerArray)
                                                if (observerModelArrayList != null && observerModelArrayList.size > 0) {
                                                    currModel.setObserverModelArrayList(observerModelArrayList)
                                                }
                                            }
                                            tempDataList.add(currModel)
                                        }
                                    } while (i < len)
                                }
                            }
                        }
                    }
                } catch (ex: Exception) {
                }

                val configModel = ConfigModel()
                // A stored string that fails to parse is ignored and object2 stays unset instead
                // of failing the stream.
                val cssString = sharedPref.getString(mContext.getString(AppResources.StringKeys.prefCheckout) + mContext.getString(AppResources.StringKeys.prefConfig), "")
                if (!TextUtils.isEmpty(cssString)) {
                    try {
                        val cssObject = JSONObject(cssString)
                        configModel.object2 = cssObject
                    } catch (ex: Exception) {
                    }
                }
                // object1 stays unset when no webview was shown, rather than holding an empty
                // list.
                if (tempDataList.size > 0) {
                    configModel.object1 = tempDataList
                }
                e.onNext(configModel)
                e.onComplete()
            } catch (ex: Exception) {
                ex.printStackTrace()
                e.onError(ex)
            }
        })
    }

    /**
     * Builds the product list config. object1 gets the first enabled integration from the
     * product-list integrations JSON, and object2 gets the first enabled one from the
     * global-feature integrations JSON. In both cases the entry's key becomes the model type.
     */
    fun getPLPConfig(mContext: Context): Observable<ConfigModel> {
        return Observable.create(ObservableOnSubscribe<ConfigModel> { e ->
            try {
                val configModel = ConfigModel()
                val sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), 0)

                val jsonString = sharedPref.getString(mContext.getString(AppResources.StringKeys.prefProductList) + mContext.getString(AppResources.StringKeys.prefIntegrations), "")
                if (!TextUtils.isEmpty(jsonString)) {
                    val rootjObj = JSONObject(jsonString)
                    val temp = rootjObj.keys()
                    // Each value must be an object with a boolean "enabled", or the stream errors.
                    // The loop stops at the first enabled entry in the order keys() yields, so
                    // later enabled entries are ignored.
                    while (temp.hasNext()) {
                        val key = temp.next()
                        val jsonObject = rootjObj.getJSONObject(key)
                        if (jsonObject.getBoolean("enabled")) {
                            val model = IntegrationsModel()
                            model.setType(key)
                            if (!jsonObject.isNull("url")) {
                                model.setUrl(jsonObject.optString("url"))
                            }
                            if (jsonObject.has("siteId")) {
                                model.setSiteId(jsonObject.getString("siteId"))
                            }
                            // The "filters" object must itself contain a boolean "enabled" when
                            // present; "param" is stored as its JSON string form.
                            if(jsonObject.has("filters")){
                                val filterObject = jsonObject.getJSONObject("filters")
                                model.setFilterEnabled(filterObject.getBoolean("enabled"))
                            }
                            if(jsonObject.has("param")){
                                model.setDetailsObject(jsonObject.getJSONObject("param").toString())
                            }

                            //putting model to configmodel
                            configModel.object1 = model
                            break
                        }
                    }
                }

                // The global key is prefixed with the literal "global" ahead of the two resource
                // strings.
                val globalStr = sharedPref.getString("global" + mContext.getString(
                        AppResources.StringKeys.prefGlobalFeature) + mContext.getString(AppResources.StringKeys.prefIntegrations), "")
                if (!TextUtils.isEmpty(globalStr)) {
                    val rootjObj = JSONObject(globalStr)
                    val temp = rootjObj.keys()
                    while (temp.hasNext()) {
                        val key = temp.next()
                        val jsonObject = rootjObj.getJSONObject(key)
                        if (jsonObject.getBoolean("enabled")) {
                            val model = IntegrationsModel()
                            model.setType(key)
                            // optString returns "" for a missing "url", so the URL is always set
                            // here, unlike the isNull check in the product-list loop above.
                            model.setUrl(jsonObject.optString("url"))
                            // The whole enabled entry object is passed as the details, not only a
                            // "param" sub-object.
                            model.setDetailsObject(jsonObject)

                            //putting model to configmodel
                            configModel.object2 = model
                            break
                        }
                    }
                }
                e.onNext(configModel)
                e.onComplete()
            } catch (ex: Exception) {
                ex.printStackTrace()
                e.onError(ex)
            }
        })
    }


    /**
     * Looks up the app feature JSON for appFeatureId through PlobalFunctions and puts its
     * elements_json.configuration object into object1. If either level is absent, object1 stays
     * unset and an empty ConfigModel is still emitted.
     */
    fun getHomeScreen51Config(mContext: Context, appFeatureId: String): Observable<ConfigModel> {
        return Observable.create(ObservableOnSubscribe<ConfigModel> { e ->
            try {
                val configModel = ConfigModel()
                val plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext)
                val featurejObj = plobalFunctions.getAppFeatureJson(appFeatureId)
                if (featurejObj.has("elements_json")) {
                    val rootjObj = featurejObj.getJSONObject("elements_json")
                    if(rootjObj.has("configuration")){
                        configModel.object1 = rootjObj.getJSONObject("configuration")
                    }
                }
                e.onNext(configModel)
                e.onComplete()
            } catch (ex: Exception) {
                ex.printStackTrace()
                e.onError(ex)
            }
        })
    }

    /**
     * Returns a single in-context directive for the country of the selected currency, or an empty
     * list when that country code does not resolve to a Storefront.CountryCode. The property is
     * recomputed on every read, so it follows currency changes.
     */
    val incontextDirective: List<Storefront.Directive>
        get() {
            val directive = Storefront.InContextDirective()
            val currencyModel = AppConfig.clientInfo.getSelectedCurrency()
            directive.country = Storefront.CountryCode.fromGraphQl(currencyModel?.countryCode)
            return if (directive.country != null) listOf(directive) else emptyList()
        }

    /**
     * Picks the directive country in this order. With no shipping country code, the selected
     * currency's country is used. With a code other than "invalid" (case-insensitive), that code
     * is used. With "invalid", no country is set. For example, shippingCountryCode "INVALID"
     * yields an empty list, while "" falls back to the currency's country.
     */
    val incontextDirectiveForShipping: List<Storefront.Directive>
        get() {
            val directive = Storefront.InContextDirective()
            if (AppConfig.clientInfo.shippingCountryCode.isNullOrEmpty()) {
                val currencyModel = AppConfig.clientInfo.getSelectedCurrency()
                directive.country = Storefront.CountryCode.fromGraphQl(currencyModel?.countryCode)
            } else if (!AppConfig.clientInfo.shippingCountryCode.equals("invalid", ignoreCase = true)) {
                directive.country = Storefront.CountryCode.fromGraphQl(AppConfig.clientInfo
                        .shippingCountryCode)
            } else {
                directive.country = null
            }
            // A null country from any branch, including an unrecognised code, gives an empty list
            // instead of a directive without a country.
            return if (directive.country != null) listOf(directive) else emptyList()
        }
}
