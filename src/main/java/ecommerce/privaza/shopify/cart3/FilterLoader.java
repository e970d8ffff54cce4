/*
 * Fetches the product filters for a collection from a remote filter API and turns the JSON reply
 * into FilterModel objects with their selectable values. loadFilters builds the request at once
 * from the constructor state and the global AppConfig client info. It sends either a multipart
 * form to the app's API base URL or, for any integration other than instantsearchplus, a JSON body
 * to that integration's own URL. The network call runs only when the returned Observable is
 * subscribed. parseFilters then builds the result, creating price ranges for the price filter and
 * copying the item lists of the other filters.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.privaza.shopify.AppResources;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;

public class FilterLoader {

    private Messenger messenger = null;
    private Context context = null;
    private JSONObject params;
    private CategoryModel category;
    /**
     * Serialized current selection; when non-empty it is posted together with the id of filter, so
     * filter must be non-null in that case.
     */
    private String selectedFilters;
    private FilterModel filter;
    private IntegrationsModel integration;
    /**
     * Application-scoped helper that supplies the API base URL and formats the price range labels.
     */
    private PlobalFunctions helper;

    public FilterLoader(Messenger messenger, Context context, JSONObject params, CategoryModel category,
                        String selectedFilters, FilterModel filter, IntegrationsModel integration) {
        this.params = params;
        this.messenger = messenger;
        this.context = context;
        this.category = category;
        this.selectedFilters = selectedFilters;
        this.filter = filter;
        this.integration = integration;
        helper = PlobalFunctions.getInstance(context.getApplicationContext());
    }

    /**
     * Returns a cold Observable: the request is prepared now, but each subscription runs a new
     * blocking call on the subscribing thread. On Android that thread must not be the main thread.
     * It emits one non-empty list and completes, or it signals an error.
     */
    public Observable<ArrayList<FilterModel>> loadFilters() {
        JSONObject filterObject = new JSONObject();
        String api_key = "";
        String app_id = "";

        // If a credential is missing, the header keeps an empty string and the load still goes
        // ahead.
        try {
            api_key = params.getString("api_key");
            app_id = params.getString("app_id");
        } catch (Exception ignored) {
        }
        // One-minute connect, write and read timeouts limit how long a subscription can block.
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
        RequestBody requestBody;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM)
                .addFormDataPart("do", "get_filters")
                .addFormDataPart("app_key", AppConfig.clientInfo.getApp_key());

        // The same parameters go both into the URL query string and into the form parts.
        String apiBaseUrl = helper.getApiBaseUrl(this.context);
        if (!TextUtils.isEmpty(selectedFilters)) {
            builder.addFormDataPart("filters", selectedFilters).addFormDataPart("get_for", filter.getId());
        }
        // The collection, handle and preview code are added only when a base URL is set.
        if (!TextUtils.isEmpty(apiBaseUrl)) {
            apiBaseUrl += "filters?do=get_filters&app_key=" + AppConfig.clientInfo.getApp_key();
            if (category != null) {
                if (!TextUtils.isEmpty(category.getCategory_id())) {
                    apiBaseUrl += "&collection_id=" + category.getCategory_id();
                    builder.addFormDataPart("collection_id", category.getCategory_id());
                    try {
                        // filterObject collects the fields for the JSON body used by the
                        // integration branch; the handle is added only when it is non-empty.
                        filterObject.put("collection_id", category.getCategory_id());
                        if (category.getHandle() != null && !category.getHandle().isEmpty()) {
                            filterObject.put("collection_handle", category.getHandle());
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // Preview builds send the preview code saved in the app's private shared preferences,
            // if one is stored.
            if (AppConfig.clientInfo.is_preview_app()) {
                String code = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(context.getString(AppResources.StringKeys.preview_code_key), "");
                if (!TextUtils.isEmpty(code)) {
                    apiBaseUrl += "&code=" + code;
                    builder.addFormDataPart("code", code);
                }
            }
        }

        // Integrations other than instantsearchplus get a JSON body sent to their own URL
        if (integration != null && !( integration.getType().equalsIgnoreCase("instantsearchplus"))) {
            try {
                // The integration URL replaces the base URL entirely, so the query string built
                // above is not sent.
                apiBaseUrl = integration.getUrl();
                // Order matters: do and service are set first, so keys from the details object can
                // override them. store_url and app_key are written last and take precedence over
                // both.
                filterObject.put("do", "get_filters");
                filterObject.put("service", integration.getType());
                if (integration.getDetailsObject() != null) {
                    // Reparsing the text copy gives a separate JSONObject; a key that fails to
                    // copy is skipped and the rest are still copied.
                    JSONObject payload = new JSONObject(integration.getDetailsObject().toString());
                    Iterator<String> keys = payload.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            filterObject.put(key, payload.get(key));
                        } catch (Exception ignored) {
                        }
                    }
                }
                filterObject.put("store_url", AppConfig.clientInfo.getMyshopify_domain());
                filterObject.put("app_key", AppConfig.clientInfo.getApp_key());
            } catch (Exception ignored) {
            }
            // If building the JSON fails partway, the body still holds every field added before
            // the failure.
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), filterObject.toString());

        } else {
            requestBody = builder.build();
        }

        final Request.Builder requestBuilder = new Request.Builder();
        // Version-No and Code-Version are fixed values sent with every request.
        requestBuilder.addHeader("Api-Key", api_key)
                .addHeader("App-Id", app_id)
                .addHeader("Version-No", String.valueOf(1L))
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "121");
        // The language header is sent only while a restart is pending and a language is selected.
        if (AppConfig.RestartState.restartPending && AppConfig.clientInfo.getSelectedLanguage() != null) {
            requestBuilder.addHeader("App-Language", AppConfig.clientInfo.getSelectedLanguage().getCountry_code());
        }
        requestBuilder.url(apiBaseUrl).post(requestBody);

        Observable<ArrayList<FilterModel>> observable =
                Observable.create(new ObservableOnSubscribe<ArrayList<FilterModel>>() {
                    @Override
                    public void subscribe(ObservableEmitter<ArrayList<FilterModel>> emitter) throws Exception {
                        ArrayList<FilterModel> retArray = null;
                        try {
                            // The Request is built again on each subscription, so subscribing
                            // again repeats the HTTP call with the same body.
                            Response response = client.newCall(requestBuilder.build()).execute();
                            boolean success = response.isSuccessful();
                            if (success) {
                                String response_string = response.body().string();
                                JSONObject jsonObject = null;
                                jsonObject = new JSONObject(response_string);
                                // An HTTP success still counts as a failure when the JSON error
                                // field is non-zero or parsing yields no filters; malformed JSON
                                // or a missing error field throws and goes to onError.
                                int error = jsonObject.getInt("error");
                                if (error == 0) {
                                    retArray = parseFilters(jsonObject);
                                    if (retArray.size() > 0) {

                                        emitter.onNext(retArray);
                                        emitter.onComplete();
                                    } else {
                                        success = false;
                                    }
                                } else {
                                    success = false;
                                }
                            }
                            if (!success) {
                                // Failures that raise no exception reach the subscriber as a
                                // Throwable with an empty message.
                                Throwable th = new Throwable("");
                                emitter.onError(th);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            emitter.onError(e);
                        }
                    }
                });
        return observable;
    }


    /**
     * Walks each entry of the filters object and keeps only entries with show set to true that end
     * up with at least one value. A problem inside one filter's values drops just that filter. A
     * missing filters object, or a missing show, key or label field, stops parsing and files a
     * crash report; the filters gathered so far are still returned.
     */
    private ArrayList<FilterModel> parseFilters(JSONObject filter_json) {
        ArrayList<FilterModel> retArray = new ArrayList<>();
        try {
            JSONObject filters = filter_json.getJSONObject("filters");
            Iterator<?> filter_keys = filters.keys();
            while (filter_keys.hasNext()) {
                JSONObject filter = filters.getJSONObject((String) filter_keys.next());

                boolean show = filter.getBoolean("show");
                if (show) {
                    FilterModel filterModel = new FilterModel();
                    filterModel.setId(filter.getString("key"));
                    filterModel.setName(filter.getString("label"));
                    if (filter.has("select_type")) {
                        filterModel.setType(filter.getString("select_type"));
                    }
                    // display_type defaults to list and is only used to decide whether swatch
                    // colors are read.
                    String display_type = "list";
                    if (filter.has("display_type")) {
                        display_type = filter.getString("display_type");
                    }

                    try {
                        String filter_key = filter.getString("key");
                        ArrayList<FilterValueModel> filter_values = new ArrayList<>();
                        ArrayList<FilterValueModel> selected_filter_values = new ArrayList<>();
                        // The price filter has no items; its values are made as consecutive price
                        // ranges, all sharing the filter key as their id.
                        boolean is_price_filter = filter_key.equals("app_product_price");
                        if (is_price_filter) {
                            double range_start = Double.parseDouble(filter.getString("min_price"));
                            double higher_range = Double.parseDouble(filter.getString("max_price"));
                            if (higher_range > range_start) {
                                int range_counts = filter.getInt("range_count");
                                // Worked example: min_price 0, max_price 100 and range_count 3
                                // give a step of ceil(33.33) = 34 and the values 0.0__34.0,
                                // 34.0__68.0 and 68.0__102.0, so the last range can pass
                                // max_price. When max_price is not above min_price, or range_count
                                // is 0, no range is made and the filter is left out.
                                double range_increment_by = Math.ceil((higher_range - range_start) / range_counts);
                                double range_value = range_start + range_increment_by;
                                for (int i = 0; i < range_counts; i++) {
                                    FilterValueModel filterValueModel = new FilterValueModel();
                                    filterValueModel.setId(filter_key);
                                    // The label formats both ends as product prices around the
                                    // localized separator, while the value keeps the raw doubles.
                                    filterValueModel.setLabel(helper.formatPriceForType(String.valueOf(range_start), "product.price") + " " + context.getString(AppResources.StringKeys.price_range_separator) + " " + helper.formatPriceForType(String.valueOf(range_value), "product.price"));
                                    // String format  start__end
                                    filterValueModel.setValue(range_start + "__" + range_value);
                                    filterValueModel.setIs_enabled(true);
                                    filterValueModel.setPosition(filter_values.size());
                                    filter_values.add(filterValueModel);
                                    range_start = range_value;
                                    range_value = range_value + range_increment_by;
                                }
                            }
                        } else {
                            // Every other filter copies each visible item, using the item's own
                            // key as the value id.
                            JSONObject filter_items = filter.getJSONObject("items");
                            Iterator<?> item_keys = filter_items.keys();
                            while (item_keys.hasNext()) {
                                JSONObject filter_item = filter_items.getJSONObject((String) item_keys.next());
                                boolean item_show = filter_item.getBoolean("show");
                                if (item_show) {
                                    FilterValueModel filterValueModel = new FilterValueModel();
                                    filterValueModel.setId(filter_item.getString("key"));
                                    filterValueModel.setLabel(filter_item.getString("label"));
                                    filterValueModel.setValue(filter_item.getString("value"));
                                    if (display_type.equals("swatch") && filter_item.has("swatch_color")) {
                                        filterValueModel.setDisplay_view(filter_item.getString("swatch_color"));
                                    }
                                    // Items default to enabled; a disabled item is never marked
                                    // selected, even when is_selected is true.
                                    boolean item_enabled = true;
                                    if (filter_item.has("is_enabled")) {
                                        item_enabled = filter_item.getBoolean("is_enabled");
                                    }
                                    filterValueModel.setIs_enabled(item_enabled);
                                    boolean item_selected = false;
                                    if (item_enabled && filter_item.has("is_selected")) {
                                        item_selected = filter_item.getBoolean("is_selected");
                                        // The selected state is also stored on the value through
                                        // setRequired.
                                        filterValueModel.setRequired(item_selected);
                                    }
                                    // The optional mapping turns each key's JSON array into a list
                                    // of strings.
                                    if (filter_item.has("mapping")) {
                                        JSONObject mapping_json = filter_item.getJSONObject("mapping");
                                        Iterator<?> mapping_keys = mapping_json.keys();
                                        HashMap<String, ArrayList<String>> mapping = new HashMap<>();
                                        while (mapping_keys.hasNext()) {
                                            String key = (String) mapping_keys.next();
                                            JSONArray values = mapping_json.getJSONArray(key);
                                            ArrayList<String> valueArray = new ArrayList<>();
                                            for (int i = 0; i < values.length(); i++) {
                                                valueArray.add(values.getString(i));
                                            }
                                            mapping.put(key, valueArray);
                                        }
                                        filterValueModel.setMapping(mapping);
                                    }
                                    // Position counts only visible items, so it equals the item's
                                    // index in filter_values.
                                    filterValueModel.setPosition(filter_values.size());
                                    if (item_selected) {
                                        selected_filter_values.add(filterValueModel);
                                    }
                                    filter_values.add(filterValueModel);
                                }
                            }


                        }
                        // Filters without any visible values or ranges are not added to the
                        // result.
                        if (filter_values.size() > 0) {
                            filterModel.setSelectedValues(selected_filter_values);
                            filterModel.setValues_selected_count(selected_filter_values.size());
                            filterModel.setValues(filter_values);
                            retArray.add(filterModel);
                        }

                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {

            // The crash report does not discard the filters already added to retArray.
            new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }

        return retArray;
    }

}
