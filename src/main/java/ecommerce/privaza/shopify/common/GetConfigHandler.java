/*
 * Builds the configuration for one page on demand from the app's private SharedPreferences and,
 * for the category, home and cart pages, feature JSON taken from PlobalFunctions. The configId
 * given at construction selects one branch of buildConfig, which fills some of object1 to object3;
 * an unrecognised id yields an empty model. sendRequest wraps that build in an Observable, so the
 * work runs again on every subscription, on the subscribing thread, and anything thrown becomes
 * onError. The helpers only write into the model they are passed or return values; the handler's
 * fields never change after construction.
 */
package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

/**
 * Answers a screen's request for its page configuration with one ConfigModel, built from what
 * Utility.storeEcomm saved from the init reply and from the app features. A page whose settings
 * are not stored gets an empty ConfigModel: every caller treats a null part as "leave as it is".
 *
 * category tab: object1 theme config, object2 category elements, object3 layout id.
 * search: object1 search integration, object2 {app_feature_id, filter}, object3 filter integration.
 * product list: object1 {filter, show_default_variant_only}.
 * cart: object2 cart integrations, object3 {has_discount_coupon, has_gift_card}.
 * contactUs, more_page_configuration: object1 the stored configuration text.
 * home_page: object1 the home layouts of the feature named by app_feature_id.
 * checkout_complete_page: object1 the checkout's show_track_order flag, object3 its payment_success settings.
 */
public class GetConfigHandler {

    private final Context context;
    private final String configId;
    private final JSONObject request;

    public GetConfigHandler(Context context, String configId, JSONObject request) {
        // Keeps the application context, so the handler never holds on to a shorter-lived context
        // such as an Activity.
        this.context = context.getApplicationContext();
        this.configId = configId;
        // A null request becomes an empty object, so the optString reads of app_feature_id below
        // return "" instead of throwing.
        this.request = request != null ? request : new JSONObject();
    }

    /**
     * Builds the configuration on subscription and emits it once.
     */
    public Observable<ConfigModel> sendRequest() {
        return Observable.create(emitter -> {
            try {
                // Malformed stored JSON, such as the payment_success text or a search integrations
                // entry, throws inside buildConfig and reaches the subscriber as onError.
                emitter.onNext(buildConfig());
                emitter.onComplete();
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    private ConfigModel buildConfig() throws Exception {
        // Every branch reads the same preferences file, named after the package and opened in
        // private mode.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        ConfigModel config = new ConfigModel();
        if (configId.equals(context.getString(AppResources.string.category_tab))) {
            addCategoryConfig(config);
        } else if (configId.equals(context.getString(AppResources.string.search))) {
            String search = context.getString(AppResources.StringKeys.searchPrefix);
            String integrations = context.getString(AppResources.StringKeys.integrationsKey);
            // The key here is the integrations key followed by the search prefix, while the filter
            // integration read below uses search prefix, integrations prefix and then the
            // integrations key, so the two reads hit different entries.
            config.object1 = firstEnabledIntegration(prefs.getString(integrations + search, ""));
            JSONObject settings = new JSONObject();
            settings.put("app_feature_id", prefs.getString(search + "app_feature_id", ""));
            settings.put(context.getString(AppResources.string.filter),
                    prefs.getBoolean(search + context.getString(AppResources.StringKeys.filtersShow), false));
            config.object2 = settings;
            config.object3 = firstEnabledIntegration(prefs.getString(search
                    + context.getString(AppResources.StringKeys.integrationsPrefix) + integrations, ""));
        } else if (configId.equals(context.getString(AppResources.string.product))) {
            JSONObject settings = new JSONObject();
            settings.put(context.getString(AppResources.string.filter),
                    prefs.getBoolean(context.getString(AppResources.StringKeys.filtersShow), false));
            // Unlike the filter flag, this flag defaults to true when it was never stored.
            settings.put("show_default_variant_only", prefs.getBoolean("show_default_variant_only", true));
            config.object1 = settings;
        } else if (configId.equals(context.getString(AppResources.string.cart))) {
            ArrayList<IntegrationsModel> integrations = cartIntegrations();
            // object2 stays null when no cart integrations are found, so an empty list is never
            // handed on.
            if (integrations.size() > 0) {
                config.object2 = integrations;
            }
            JSONObject discounts = new JSONObject();
            discounts.put(context.getString(AppResources.string.has_discount_coupon), prefs.getBoolean("cart_pa_has_discounts", false));
            discounts.put(context.getString(AppResources.string.has_gift_card), prefs.getBoolean("cart_pa_has_gift_cards", false));
            config.object3 = discounts;
        } else if (configId.equals("home_page")) {
            addHomeConfig(config);
        } else if (configId.equals("checkout_complete_page")) {
            // Here object1 holds a Boolean rather than a JSON object.
            config.object1 = prefs.getBoolean(context.getString(AppResources.StringKeys.showTrackOrderEnabled), false);
            String paymentSuccess = prefs.getString("payment_success", "");
            if (!TextUtils.isEmpty(paymentSuccess)) {
                config.object3 = new JSONObject(paymentSuccess);
            }
        } else if (configId.equals("contactUs") || configId.equals("more_page_configuration")) {
            // For these two pages the preference key is the configId itself, and an empty stored
            // value leaves object1 null.
            String stored = prefs.getString(configId, "");
            if (!TextUtils.isEmpty(stored)) {
                config.object1 = stored;
            }
        }
        return config;
    }

    /**
     * The category feature ("25", or the one named by app_feature_id): its arrangement as category
     * elements, its theme and its layout id.
     */
    private void addCategoryConfig(ConfigModel config) throws Exception {
        PlobalFunctions functions = PlobalFunctions.getInstance(context);
        // Feature "25" is the default; a non-empty app_feature_id in the request replaces it with
        // that feature's JSON.
        JSONObject feature = functions.getFeatureById("25");
        String appFeatureId = request.optString("app_feature_id", "");
        if (!TextUtils.isEmpty(appFeatureId)) {
            feature = new JSONObject(functions.getFeatureJsonById(appFeatureId));
        }
        // Only the default lookup can leave feature null, because the replacement is built with a
        // constructor.
        if (feature == null) {
            return;
        }
        JSONObject configuration = null;
        JSONArray arrangement = new JSONArray();
        // A missing elements_json, configuration or arrangement leaves the arrangement empty and,
        // when configuration itself is missing, passes null to getCategoryThemeConfig.
        try {
            configuration = feature.getJSONObject("elements_json").getJSONObject("configuration");
            arrangement = configuration.getJSONArray("arrangement");
        } catch (Exception e) {
        }
        DynamicLayoutUtility layouts = DynamicLayoutUtility.getInstance();
        // object2 is always set here, even to an empty list when there is no arrangement.
        ArrayList<LayoutModel> elements = layouts.getCategoryElementsList(context, arrangement, "-1");
        config.object2 = elements;
        CategoryConfigModel theme = layouts.getCategoryThemeConfig(configuration, null);
        if (theme != null) {
            config.object1 = theme;
        }
        // isNull is true both for a missing layout_id and for a JSON null, and either gives "".
        config.object3 = feature.isNull("layout_id") ? "" : feature.getString("layout_id");
    }

    /**
     * The home feature named by app_feature_id: its arrangement as home layouts.
     */
    private void addHomeConfig(ConfigModel config) throws Exception {
        // A null feature or any missing key throws inside the try below and leaves the arrangement
        // empty, so object1 is still set to whatever getArrangementList returns for it.
        JSONObject feature = PlobalFunctions.getInstance(context).getAppFeatureJson(request.optString("app_feature_id", ""));
        JSONArray arrangement = new JSONArray();
        try {
            arrangement = feature.getJSONObject("elements_json").getJSONObject("configuration").getJSONArray("arrangement");
        } catch (Exception e) {
        }
        config.object1 = DynamicLayoutUtility.getInstance().getArrangementList(context, arrangement);
    }

    /**
     * The note attributes, text and checkbox fields the configuration feature lists for the cart.
     */
    private ArrayList<IntegrationsModel> cartIntegrations() {
        ArrayList<IntegrationsModel> result = new ArrayList<>();
        try {
            // Any exception in the scan ends it early, but the models added so far are still
            // returned.
            JSONObject feature = PlobalFunctions.getInstance(context)
                    .getFeatureById(context.getString(AppResources.string.feature_id_configuration));
            if (feature == null) {
                return result;
            }
            // Each arrangement entry is either a note_attributes group or a single field.
            JSONArray arrangement = feature.getJSONObject("elements_json").getJSONObject("integrations").getJSONArray("arrangement");
            for (int i = 0; i < arrangement.length(); i++) {
                JSONObject item = arrangement.getJSONObject(i);
                String type = item.getString("type");
                // A note_attributes group adds one model per nested field and does not consult
                // show; every other entry is added only when its show flag is true.
                if (type.equals("note_attributes")) {
                    JSONArray fields = item.getJSONArray("integrations");
                    for (int k = 0; k < fields.length(); k++) {
                        JSONObject field = fields.getJSONObject(k);
                        IntegrationsModel model = new IntegrationsModel();
                        if (field.has("required")) {
                            model.setRequired(field.getBoolean("required"));
                        }
                        model.setType(field.getString("type"));
                        // For local_delivery the id comes from name, and a delivery model is
                        // attached only when time_slot_api exists and contains a url.
                        if (field.getString("type").equals("local_delivery")) {
                            if (field.has("time_slot_api") && field.getJSONObject("time_slot_api").has("url")) {
                                CartLocalDeliveryModel delivery = new CartLocalDeliveryModel();
                                delivery.setUrl(field.getJSONObject("time_slot_api").getString("url"));
                                model.setDetailsObject(delivery);
                            }
                            model.setId(field.getString("name"));
                        }
                        result.add(model);
                    }
                } else if (item.getBoolean("show")) {
                    IntegrationsModel model = new IntegrationsModel();
                    if (item.has("required")) {
                        model.setRequired(item.getBoolean("required"));
                    }
                    model.setType(type);
                    if (type.equals("text")) {
                        // The details of a text field is its line count, 3 when no_of_lines is
                        // absent.
                        model.setDetailsObject(item.has("no_of_lines") ? item.getInt("no_of_lines") : 3);
                    } else if (type.equals("checkbox")) {
                        if (item.has("attribute_value")) {
                            model.setDefault_values(item.getString("attribute_value"));
                        }
                        if (item.has("attribute_id")) {
                            model.setId(item.getString("attribute_id"));
                        }
                        if (item.has("error_message")) {
                            model.setError_message(item.getString("error_message"));
                        }
                    }
                    // label is required for every non-group entry; if it is absent, the scan ends
                    // here.
                    model.setLabel(item.getString("label"));
                    result.add(model);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The first enabled entry of a stored integrations object ({"name": {"enabled": true, ...}}),
     * as GetConfigHandlerNew.getPLPConfig reads it; null when there is none.
     */
    private static IntegrationsModel firstEnabledIntegration(String json) throws Exception {
        // An empty or never-stored value returns null, so the matching object slot stays unset.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject root = new JSONObject(json);
        // Scans in the object's key order and stops at the first entry whose enabled is true; a
        // missing or non-boolean enabled counts as false. Example:
        // {"a":{"enabled":false},"b":{"enabled":true,"url":"u"}} gives type "b", url "u" and the
        // text of b's object as details.
        Iterator<String> keys = root.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A value that is not a JSON object throws, and that exception propagates out of
            // buildConfig.
            JSONObject item = root.getJSONObject(key);
            if (item.optBoolean("enabled")) {
                IntegrationsModel model = new IntegrationsModel();
                model.setType(key);
                // isNull covers both a missing url and a JSON null, so the url is set only when a
                // real value is present.
                if (!item.isNull("url")) {
                    model.setUrl(item.optString("url"));
                }
                model.setDetailsObject(item.toString());
                return model;
            }
        }
        return null;
    }
}
