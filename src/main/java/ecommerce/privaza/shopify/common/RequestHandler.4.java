package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import ecommerce.privaza.shopify.R;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public class RequestHandler implements Config {
    private static Context mContext;

    /**
     * Answers one config request by replying on msg.replyTo with a new Message that keeps the same
     * what code. The reply always carries TAG set to config_response and REQUEST_STATUS true. A
     * missing bundle or a missing TAG means no reply is sent, so the caller gets no answer at all.
     * Any exception from parsing or sending is caught at the end and reported, and no reply goes
     * out.
     */
    private void _handleConfigRequest(final Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle == null)
                return;
            if (!bundle.containsKey("TAG"))
                return;
            String TAG = bundle.getString("TAG");
            // There is no return at the end of this branch, so the tag checks below still run
            // after this reply. They only send a second reply if another tag resource has the same
            // string value.
            if (TAG.equals(mContext.getResources().getString(R.string.tag_redirection_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                newBundle.putBoolean("REQUEST_STATUS", true);
                // Tells the receiver that the redirection config has finished loading.
                newBundle.putBoolean(mContext.getResources().getString(R.string.tag_redirection_config), false);
                PrefsStore store = PrefsStore.getInstance();
                // If the preference has never been written, this defaults to false, so no
                // redirection is reported.
                boolean needRedirection = store.getBoolean(mContext, mContext.getPackageName(), mContext.getString(R.string.need_redirection), false);
                newBundle.putBoolean(mContext.getResources().getString(R.string.key_need_redirection), needRedirection);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
            }

            if (TAG.equals(mContext.getResources().getString(R.string.tag_variant_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                newBundle.putBoolean("REQUEST_STATUS", true);
                PrefsStore store = PrefsStore.getInstance();
                boolean needRedirection = store.getBoolean(mContext, mContext.getPackageName(), mContext.getString(R.string.need_redirection), false);
                newBundle.putBoolean(mContext.getResources().getString(R.string.key_need_redirection), needRedirection);
                // This defaults to true, so only the default variant is shown until the preference
                // is stored as false.
                boolean showDefaultVariantOnly = store.getBoolean(mContext, mContext.getPackageName(), "show_default_variant_only", true);
                newBundle.putBoolean("show_default_variant_only", showDefaultVariantOnly);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }
            // The category elements and theme are only built when the request sets send_list.
            // Without it the reply holds just TAG and REQUEST_STATUS.
            if (TAG.equals(mContext.getResources().getString(R.string.tag_category_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                final Bundle newBundle = new Bundle();
                boolean isToSend = bundle.getBoolean("send_list");
                if (isToSend) {
                    PlobalFunctions functions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                    // The feature found by id is only the fallback. A non-empty app_feature_id in
                    // the request replaces it, and if that feature's JSON is invalid, new
                    // JSONObject throws and the outer handler catches it.
                    JSONObject categoryFeature = functions.getFeatureById("25");
                    if (bundle.containsKey("app_feature_id")) {
                        String app_feature_id = bundle.getString("app_feature_id");
                        if (!TextUtils.isEmpty(app_feature_id)) {
                            String json = functions.getFeatureJsonById(app_feature_id);
                            categoryFeature = new JSONObject(json);
                        }
                    }
                    if (categoryFeature != null) {
                        PrefsStore store = PrefsStore.getInstance();
                        String layout_id = categoryFeature.isNull("layout_id") ? "" : categoryFeature.getString("layout_id");
                        // For this layout the cached category_json is cleared to an empty string
                        // before the new elements are built, so old category data is not reused.
                        if (layout_id.equalsIgnoreCase("34")) {
                            //reset previous category json
                            store.putString(mContext, mContext.getPackageName(), "category_json", "");
                        }
                        JSONObject elemJson = null;
                        JSONArray configArr = new JSONArray();
                        // If elements_json, configuration or arrangement is missing, configArr
                        // stays an empty array and elemJson may stay null. The layout utility is
                        // still called with those values, so the reply can carry an empty element
                        // list.
                        try {
                            elemJson = categoryFeature.getJSONObject("elements_json").getJSONObject("configuration");
                            configArr = elemJson.getJSONArray("arrangement");
                        } catch (Exception e) {
                            // keep the defaults when the configuration is missing
                        }
                        DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();
                        // The third argument "-1" is passed unchanged to the layout utility.
                        ArrayList<LayoutModel> elements = layoutUtility.getCategoryElementsList(mContext, configArr, "-1");
                        newBundle.putParcelableArrayList(mContext.getString(R.string.key_category_elements), elements);
                        // The theme config is only added when the utility returns one. Receivers
                        // have to treat the key as optional.
                        CategoryConfigModel categoryConfigModel = layoutUtility.getCategoryThemeConfig(elemJson, null);
                        if (categoryConfigModel != null)
                            newBundle.putParcelable(mContext.getString(R.string.key_category_theme_config), categoryConfigModel);

                    }

                }
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                newBundle.putBoolean("REQUEST_STATUS", true);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }

            if (TAG.equals(mContext.getResources().getString(R.string.tag_account_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                // Account settings are read from the shared preferences file named after the
                // package. Login and signup both default to true when they have not been stored.
                final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                boolean needLogin = preferences.getBoolean(mContext.getString(R.string.need_login), true);
                boolean needSignup = preferences.getBoolean(mContext.getString(R.string.need_signup), true);
                newBundle.putBoolean(mContext.getString(R.string.key_need_signup), needSignup);
                // If no language has been saved, the value defaults to the literal "external".
                String language = preferences.getString(mContext.getString(R.string.language), "external");
                newBundle.putString(mContext.getString(R.string.language), language);

                boolean showLanguage = preferences.getBoolean(mContext.getString(R.string.show_language), false);
                newBundle.putBoolean(mContext.getString(R.string.show_language), showLanguage);
                boolean isSupportLiquid = preferences.getBoolean(mContext.getString(R.string.support_liquid), false);
                newBundle.putBoolean(mContext.getString(R.string.support_liquid), isSupportLiquid);
                // The language list is only included when languages are shown. When showLanguage
                // is false, the key is left out rather than set to empty.
                if (showLanguage) {
                    String languagesList = preferences.getString(mContext.getString(R.string.languages_list), "");
                    newBundle.putString(mContext.getString(R.string.languages_list), languagesList);
                }
                // The restart flag is copied from the static AppConfig state when the request is
                // handled, not from preferences.
                newBundle.putBoolean(mContext.getString(R.string.restart_pending), AppConfig.RestartState.restartPending);
                if (AppConfig.RestartState.restartPending) {
                    String languagesResponse = "";
                    if (!TextUtils.isEmpty(languagesResponse)) {
                        try {
                            JSONObject langObj = new JSONObject(languagesResponse);
                            if (!langObj.isNull("languages")) {
                                JSONArray langArr = langObj.getJSONArray("languages");
                                if (langArr.length() > 0) {
                                    newBundle.putString(mContext.getString(R.string.downloaded_languages), langArr.toString());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                String name = preferences.getString(mContext.getString(R.string.saved_name), "");
                String currency = preferences.getString(mContext.getString(R.string.currency), "");
                String rateType = preferences.getString(mContext.getString(R.string.rate_type), "");
                String isoCode = preferences.getString(mContext.getString(R.string.iso_code), "");
                // Stored values that equal the text "null" in any letter case are left out of the
                // reply, the same as absent ones. An empty string still passes and is sent.
                if (name != null && !name.equalsIgnoreCase("null"))
                    newBundle.putString(mContext.getString(R.string.saved_name), name);
                if (currency != null && !currency.equalsIgnoreCase("null"))
                    newBundle.putString(mContext.getString(R.string.currency), currency);
                if (rateType != null && !rateType.equalsIgnoreCase("null"))
                    newBundle.putString(mContext.getString(R.string.rate_type), rateType);
                if (isoCode != null && !isoCode.equalsIgnoreCase("null"))
                    newBundle.putString(mContext.getString(R.string.iso_code), isoCode);
                newBundle.putBoolean(mContext.getString(R.string.key_need_login), needLogin);
                newBundle.putBoolean("REQUEST_STATUS", true);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }

            if (TAG.equals(mContext.getResources().getString(R.string.tag_integrations_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                PlobalFunctions functions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                // When the configuration feature is missing, no integration keys are added, but
                // the reply still reports success and loading false.
                JSONObject configJson = functions.getFeatureById(mContext.getString(R.string.feature_id_configuration));
                if (configJson != null) {
                    // One malformed entry anywhere in the arrangement, such as a missing type,
                    // label or show field, throws and stops the whole parse. In that case neither
                    // integration list is added to the reply, even if some entries had already
                    // been read.
                    try {
                        JSONObject obj = configJson.getJSONObject("elements_json").getJSONObject("integrations");
                        if (obj.has("name")) {
                            newBundle.putString(mContext.getResources().getString(R.string.key_integrations_name), obj.getString("name"));
                        }
                        JSONArray _array = obj.getJSONArray("arrangement");
                        ArrayList<IntegrationsModel> _integrations = new ArrayList<>();
                        for (int i = 0; i < _array.length(); i++) {
                            JSONObject object = _array.getJSONObject(i);
                            String type = object.getString("type");
                            switch (type) {
                                // A note_attributes entry expands into one model per element in
                                // its nested integrations array. It has no show check, so every
                                // element is added.
                                case "note_attributes":
                                    JSONArray arr = object.getJSONArray("integrations");
                                    for (int k = 0; k < arr.length(); k++) {
                                        IntegrationsModel model = new IntegrationsModel();
                                        JSONObject object1 = arr.getJSONObject(k);
                                        if (object1.has("required")) {
                                            model.setRequired(object1.getBoolean("required"));
                                        }
                                        String _type = object1.getString("type");
                                        model.setType(_type);
                                        // Only local_delivery entries get an id, taken from their
                                        // name. Their time-slot details are only set when
                                        // time_slot_api includes a url.
                                        if (_type.equals("local_delivery")) {
                                            if (object1.has("time_slot_api")) {
                                                JSONObject timeSlotJson = object1.getJSONObject("time_slot_api");
                                                if (timeSlotJson.has("url")) {
                                                    CartLocalDeliveryModel cartLocalDeliveryModel = new CartLocalDeliveryModel();
                                                    cartLocalDeliveryModel.setUrl(timeSlotJson.getString("url"));
                                                    model.setDetailsObject(cartLocalDeliveryModel);
                                                }
                                            }
                                            model.setId(object1.getString("name"));
                                        }
                                        _integrations.add(model);
                                    }
                                    break;
                                default:
                                    // Every other type is only added when show is true. Those
                                    // entries need a label field, or getString throws.
                                    if (object.getBoolean("show")) {
                                        IntegrationsModel _model = new IntegrationsModel();
                                        if (object.has("required")) {
                                            _model.setRequired(object.getBoolean("required"));
                                        }
                                        _model.setType(type);
                                        switch (type) {
                                            case "text":
                                                // Text fields default to 3 lines. The value from
                                                // no_of_lines is stored as an Integer in the details
                                                // object.
                                                int number_of_lines = 3;
                                                if (object.has("no_of_lines")) {
                                                    number_of_lines = object.getInt("no_of_lines");
                                                }
                                                _model.setDetailsObject(number_of_lines);
                                                break;
                                            case "checkbox":
                                                if (object.has("attribute_value")) {
                                                    _model.setDefault_values(object.getString("attribute_value"));
                                                }
                                                if (object.has("attribute_id")) {
                                                    _model.setId(object.getString("attribute_id"));
                                                }
                                                if (object.has("error_message")) {
                                                    _model.setError_message(object.getString("error_message"));
                                                }
                                                break;
                                        }
                                        _model.setLabel(object.getString("label"));
                                        _integrations.add(_model);
                                    }
                                    break;
                            }
                        }
                        // Personalizer entries are only read when the static personalizer flag is
                        // on. They are sent under their own key, apart from the other
                        // integrations. Entries with a null type are skipped without raising an
                        // error.
                        if (AppConfig.PersonalizerSettings.personalizerEnabled && obj.has("limespot")) {
                            ArrayList<IntegrationsModel> _limesopt = new ArrayList<>();
                            JSONObject limespotObj = obj.getJSONObject("limespot");
                            JSONArray limespotArr = limespotObj.getJSONArray("arrangement");
                            for (int k = 0; k < limespotArr.length(); k++) {
                                JSONObject limespotArrObj = limespotArr.getJSONObject(k);
                                if (limespotArrObj.getBoolean("show")) {
                                    if (!limespotArrObj.isNull("type")) {
                                        IntegrationsModel limespotModel = new IntegrationsModel();
                                        limespotModel.setType(limespotArrObj.getString("type"));
                                        limespotModel.setLabel(limespotArrObj.getString("label"));
                                        _limesopt.add(limespotModel);
                                    }
                                }
                            }
                            // Empty lists are never put in the bundle. Receivers should expect the
                            // key to be absent rather than an empty list.
                            if (_limesopt.size() > 0)
                                newBundle.putSerializable(mContext.getString(R.string.key_personalizer_integrations), _limesopt);
                        }
                        if (_integrations.size() > 0)
                            newBundle.putSerializable(mContext.getString(R.string.integrations), _integrations);
                    } catch (Exception e) {
                        String error = e.getMessage();
                    }
                }
                newBundle.putBoolean("REQUEST_STATUS", true);
                // Tells the receiver that integrations are no longer loading, even when none could
                // be parsed.
                newBundle.putBoolean(mContext.getResources().getString(R.string.key_integrations_loading), false);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }
            if (TAG.equals(mContext.getResources().getString(R.string.tag_product_detail_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                // Product detail flags are sent as a JSON string under the config_response key,
                // not as separate bundle booleans. This reply has no TAG key. Variant, review and
                // add-to-cart default to true, while description defaults to false.
                JSONObject dataJson = new JSONObject();
                newBundle.putBoolean("REQUEST_STATUS", true);
                final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                boolean showVariant = preferences.getBoolean(mContext.getString(R.string.show_variant), true);
                boolean showReview = preferences.getBoolean(mContext.getString(R.string.show_review), true);
                boolean addToCart = preferences.getBoolean(mContext.getString(R.string.show_add_to_cart), true);
                boolean showDescription = preferences.getBoolean(mContext.getString(R.string.show_description), false);
                dataJson.put(mContext.getString(R.string.show_description), showDescription);
                dataJson.put(mContext.getString(R.string.key_show_variant), showVariant);
                dataJson.put(mContext.getString(R.string.key_show_review), showReview);
                dataJson.put(mContext.getString(R.string.show_add_to_cart), addToCart);
                ArrayList<IntegrationsModel> _integrations = new ArrayList<>();
                //integrations
                String scriptsJson = preferences.getString(mContext.getString(R.string.tag_product_detail_config) + "scripts", "");
                if (!TextUtils.isEmpty(scriptsJson)) {
                    try {
                        JSONObject obj = new JSONObject(scriptsJson);
                        if (!obj.isNull("webviews")) {
                            JSONArray arr = obj.getJSONArray("webviews");
                            if (arr != null && arr.length() > 0) {
                                // Webviews come first in the list, followed by personalizer,
                                // reviews and quantity selector entries. Items are added in this
                                // order, so the list order follows the code order.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject arrObj = arr.getJSONObject(i);
                                    if (arrObj.getBoolean("show")) {
                                        IntegrationsModel integrationsModel = new IntegrationsModel();
                                        integrationsModel.setType("webview");
                                        integrationsModel.setValue(arrObj.getString("link"));
                                        // A webview entry without a position or link throws, and
                                        // this skips the rest of the webviews.
                                        integrationsModel.setPosition(arrObj.getString("position"));
                                        _integrations.add(integrationsModel);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // malformed settings are skipped
                    }
                }
                if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                    String limespot = preferences.getString(mContext.getString(R.string.tag_product_detail_config) + "LIMESPOT", "");
                    if (!TextUtils.isEmpty(limespot)) {
                        try {
                            JSONObject obj = new JSONObject(limespot);
                            if (!obj.isNull("arrangement")) {
                                JSONArray arr = obj.getJSONArray("arrangement");
                                if (arr != null && arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject arrObj = arr.getJSONObject(i);
                                        if (arrObj.getBoolean("show")) {
                                            IntegrationsModel integrationsModel = new IntegrationsModel();
                                            // Personalizer and review entries always get the
                                            // position below_description.
                                            integrationsModel.setPosition("below_description");
                                            integrationsModel.setType(arrObj.getString("type"));
                                            integrationsModel.setLabel(arrObj.getString("label"));
                                            _integrations.add(integrationsModel);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // malformed settings are skipped
                        }
                    }
                }

                //reviews
                String reviews = preferences.getString(mContext.getString(R.string.tag_product_detail_config) + "reviews", "");
                if (!TextUtils.isEmpty(reviews)) {
                    try {
                        JSONObject obj = new JSONObject(reviews);
                        if (!obj.isNull("show")) {
                            boolean show = obj.getBoolean("show");
                            if (show) {
                                IntegrationsModel integrationsModel = new IntegrationsModel();
                                integrationsModel.setType("reviews");
                                // The review provider's type is stored as the model id, while the
                                // model type is the fixed value "reviews".
                                integrationsModel.setId(obj.getString("type"));
                                integrationsModel.setPosition("below_description");
                                _integrations.add(integrationsModel);
                            }
                        }
                    } catch (Exception e) {
                        // malformed settings are skipped
                    }
                }
                //quantity selector
                String quantity = preferences.getString(mContext.getString(R.string.tag_product_detail_config) + "quantity_selector", "");
                if (!TextUtils.isEmpty(quantity)) {
                    try {
                        JSONObject obj = new JSONObject(quantity);
                        // A quantity selector setting without a show field throws, and the entry
                        // is skipped.
                        boolean show = obj.getBoolean("show");
                        if (show) {
                            IntegrationsModel integrationsModel = new IntegrationsModel();
                            integrationsModel.setType("quantity_selector");
                            _integrations.add(integrationsModel);
                        }
                    } catch (Exception e) {
                        // malformed settings are skipped
                    }
                }
                if (_integrations.size() > 0)
                    newBundle.putSerializable(mContext.getResources().getString(R.string.integrations), _integrations);
                newBundle.putString(mContext.getString(R.string.config_response), dataJson.toString());
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }
            if (TAG.equals(mContext.getResources().getString(R.string.tag_search_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                newBundle.putString("TAG", mContext.getString(R.string.config_response));
                final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                //searchanise json

                String searchaniseJson = preferences.getString(mContext.getString(R.string.integrations) + mContext.getString(R.string.tag_search_config), "");
                if (!TextUtils.isEmpty(searchaniseJson)) {
                    try {
                        JSONObject searchanise = new JSONObject(searchaniseJson);
                        if (searchanise.has("searchanise")) {
                            JSONObject searchaniseObj = searchanise.getJSONObject("searchanise");
                            if (searchaniseObj.getBoolean("enabled")) {
                                if (!searchaniseObj.isNull("url")) {
                                    IntegrationsModel model = new IntegrationsModel();
                                    model.setType("searchanise");
                                    model.setDetailsObject(searchaniseObj.getString("url"));
                                    newBundle.putSerializable(mContext.getString(R.string.integrations), model);
                                }

                            }
                        }

                    } catch (Exception e) {
                        // malformed settings are skipped
                    }
                }

                // app_feature_id is always included. It is an empty string when nothing has been
                // stored.
                newBundle.putString("app_feature_id", preferences.getString(mContext.getString(R.string.tag_search_config) + "app_feature_id", ""));
                newBundle.putBoolean("REQUEST_STATUS", true);
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }
            // This reply has no TAG key. Its config_response is always the JSON of an empty
            // object, because dataJson is never filled in.
            if (TAG.equals(mContext.getResources().getString(R.string.tag_personalizer_config))) {
                Message msgNew = Message.obtain(null, msg.what);
                Bundle newBundle = new Bundle();
                JSONObject dataJson = new JSONObject();
                newBundle.putBoolean("REQUEST_STATUS", true);
                final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

                if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                    String limespot = preferences.getString(mContext.getString(R.string.tag_personalizer_config) + "LIMESPOT", "");
                    if (!TextUtils.isEmpty(limespot)) {
                        try {
                            JSONObject obj = new JSONObject(limespot);
                            // The list is created inside this check, and it is only put in the
                            // bundle when at least one entry has show set to true.
                            if (!obj.isNull("arrangement")) {
                                ArrayList<IntegrationsModel> _integrations = new ArrayList<>();
                                JSONArray arr = obj.getJSONArray("arrangement");
                                if (arr != null && arr.length() > 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject arrObj = arr.getJSONObject(i);
                                        if (arrObj.getBoolean("show")) {
                                            IntegrationsModel integrationsModel = new IntegrationsModel();
                                            integrationsModel.setType(arrObj.getString("type"));
                                            integrationsModel.setLabel(arrObj.getString("label"));
                                            _integrations.add(integrationsModel);
                                        }
                                    }
                                    if (_integrations.size() > 0) {
                                        newBundle.putSerializable(mContext.getResources().getString(R.string.integrations), _integrations);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // malformed settings are skipped
                        }
                    }
                }

                newBundle.putString(mContext.getString(R.string.config_response), dataJson.toString());
                msgNew.setData(newBundle);
                msg.replyTo.send(msgNew);
                return;
            }

        } catch (Exception e) {
            // Failures are reported with the class name as their source. Because no reply is sent,
            // the requester has to handle getting no answer.
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }
}
