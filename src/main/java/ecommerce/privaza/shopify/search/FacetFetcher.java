/*
 * Builds a faceted-search URL from the integration's base URL, an optional filter/sort string, the
 * paging index, an optional collection handle and an optional local-availability term. The URL is
 * built once, when fetch is called. The observable runs a blocking HTTP GET each time it is
 * subscribed to and parses the JSON "facets" array with parseFacets. It emits one list and
 * completes, or it errors when the response is unsuccessful, the list is empty, or an exception is
 * thrown.
 */
package ecommerce.privaza.shopify.search;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.privaza.shopify.config.query.QueryStringBuilder;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;

public class FacetFetcher {


    private static final String TAG = "h";
    private IntegrationsModel integration;
    private Context context = null;
    private String page;
    private String mFilterParams;

    private String sortKey;
    private String collectionHandle;
    private PlobalFunctions preferences;

    public FacetFetcher(Context context, IntegrationsModel integration, String sortKey, String page,String mFilterParams, String collectionHandle) {
        this.context = context;
        this.page = page;
        this.integration = integration;
        this.mFilterParams = mFilterParams;
        this.sortKey = sortKey;
        this.collectionHandle = collectionHandle;
        preferences = PlobalFunctions.getInstance(context);
    }

    /**
     * A non-empty localAvailibility is appended as an extra "q" parameter after the fixed empty
     * one.
     */
    public Observable<ArrayList<FilterModel>> fetch(final String localAvailibility) {
        String params = integration.getUrl();

        String startingIndex = this.page;
        // The same index feeds startIndex, both pageStartIndex copies and page.
        if (TextUtils.isEmpty(startingIndex)) {
            startingIndex = "0";
        }
        if (!TextUtils.isEmpty(mFilterParams)) {
            params = params.concat(QueryStringBuilder.INSTANCE.sortParam(mFilterParams));
        }
        // With page "2" this appends "&q=&startIndex=2&maxResults=6&pageStartIndex=2...&page=2",
        // so each request asks for six results.
        params = params + "&q=" + "&startIndex=" + startingIndex + "&maxResults=6&pageStartIndex=" + startingIndex + "&queryCorrection=true&pageStartIndex=" + startingIndex + "&facets=true&facetsShowUnavailableOptions=false&ResultsTitleStrings=2&ResultsDescriptionStrings=2&page=" + startingIndex;



        if (!TextUtils.isEmpty(collectionHandle)) {
            params = params + "&collection=" + collectionHandle;
        }

        params = !TextUtils.isEmpty(localAvailibility) ? params + "&q=" + localAvailibility : params;



        final OkHttpClient client = new OkHttpClient();

        Logger.debug("Customer URL", params);
        final Request request = new Request.Builder().url(params).get().build();

        // The call executes synchronously inside subscribe, so it blocks whatever thread the
        // caller subscribes on.
        return Observable.create(new ObservableOnSubscribe<ArrayList<FilterModel>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<FilterModel>> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        final String resp = response.body().string();
                        JSONObject jsonresponse = new JSONObject(resp);
                        ArrayList<FilterModel> filters = parseFacets(jsonresponse);
                        // An empty facet list is treated like an HTTP failure and ends in an error
                        // with an empty message.
                        if (filters.size() > 0) {
                            emitter.onNext(filters);
                            emitter.onComplete();
                        } else isSuccess = false;
                    }
                    if (!isSuccess) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }



    /**
     * Each facet takes its name from "title", its type from "type" and its id from "attribute".
     * Each bucket becomes a FilterValueModel that uses "value" as both value and label, stores
     * "count" as position and "selected" as required.
     */
    private ArrayList<FilterModel> parseFacets(JSONObject jsonResponse) {
        ArrayList<FilterModel> filters = new ArrayList<FilterModel>();

        try {
                JSONArray facetArray = jsonResponse.getJSONArray("facets");
                for (int i = 0; i < facetArray.length(); i++) {
                    FilterModel filterItem = new FilterModel();
                    JSONObject bucket = facetArray.optJSONObject(i);
                    filterItem.setName(bucket.optString("title"));
                    filterItem.setType(bucket.optString("type"));
                    filterItem.setId(bucket.optString("attribute"));
                    JSONArray bucketArray = bucket.optJSONArray("buckets");
                    ArrayList<FilterValueModel> values = new ArrayList<>();
                    // This list is never filled, so every facet gets an empty selected-values
                    // list.
                    ArrayList<FilterValueModel> selectedValues = new ArrayList<>();
                    boolean flag = false;
                    // A facet without a "buckets" array is still kept, with no values.
                    if (bucketArray != null)
                        for (int j = 0; j < bucketArray.length(); j++) {
                            JSONObject value = bucketArray.getJSONObject(j);
                            FilterValueModel filterValues = new FilterValueModel();
                            // A price facet with an empty range is left out entirely
                            if (filterItem.getId().equals("price")) {
                                // For example, from 50 and to 50 sets the flag and skips the whole
                                // price facet. A bucket missing either field throws, which ends
                                // parsing of all remaining facets.
                                if (value.getDouble("from") >= value.getDouble("to")) {
                                    flag = true;
                                    break;
                                }
                            }
                            filterValues.setValue(value.optString("value"));
                            filterValues.setLabel(value.optString("value"));
                            filterValues.setPosition(value.optInt("count"));
                            filterValues.setRequired(value.optBoolean("selected"));
                            filterValues.setIs_enabled(true);
                            values.add(filterValues);
                        }
                    if (!flag) {
                        filterItem.setSelectedValues(selectedValues);
                        filterItem.setValues(values);
                        filters.add(filterItem);
                    }
                }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
        // After an exception, the facets added before it are still returned. An empty result makes
        // fetch emit an error.
        return filters;
    }

}
