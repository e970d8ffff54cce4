/*
 * Builds a filtered, sorted and paged product-list POST from the constructor's settings and
 * returns an Observable that runs the call on subscribe and emits one Bundle of parsed products.
 * loadProducts picks the target and the body format. An integration whose type is not the excluded
 * one gets a JSON body sent to its own URL; otherwise a multipart form goes to the app's API base
 * URL. The Bundle from parseProducts carries the ProductModel list, an end-of-list flag, the next
 * page in TAG and the out-of-stock display setting. An HTTP failure, a nonzero error field or a
 * parse failure ends the stream with onError.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.image.ProductMapper;

import java.util.ArrayList;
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

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

public class ProductFilterRequest {
    private PlobalFunctions settings;
    private Context context = null;
    /**
     * Must hold api_key and app_id, which become the Api-Key and App-Id headers.
     */
    private JSONObject params;
    private String listType;
    /**
     * loadProducts overwrites this field with "1" when it is empty.
     */
    private String page;
    private String sortBy;
    private String filters;
    private CategoryModel category;
    private IntegrationsModel integration;

    public ProductFilterRequest(Context context, JSONObject params, String listType, String page, String sortBy, String filters, CategoryModel category, IntegrationsModel integration) {
        this.params = params;
        this.context = context;
        this.page = page;
        this.sortBy = sortBy;
        this.listType = listType;
        this.filters = filters;
        this.category = category;
        this.integration = integration;
        this.settings = PlobalFunctions.getInstance(context);
    }

    public Observable<Bundle> loadProducts() {
        JSONObject request = new JSONObject();
        // A missing key leaves its header empty; a failure on api_key also skips reading app_id.
        String apiKey = "", appId = "";
        try {
            apiKey = params.getString("api_key");
            appId = params.getString("app_id");
        } catch (Exception e) {
        }
        RequestBody requestBody;
        String url = settings.getApiBaseUrl(context);
        String searchCode = "";
        // With no base URL, url stays empty and only an integration can supply one below.
        if(!TextUtils.isEmpty(url)){
            url += "filters?do=apply_filters&app_key="+AppConfig.clientInfo.getApp_key();

            if(AppConfig.clientInfo.is_preview_app()){
                // Preview apps add the stored preview code to the URL and later to whichever body
                // is built.
                searchCode = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE) .getString(context.getString(AppResources.StringKeys.previewCodePrefKey),"");
                if(!TextUtils.isEmpty(searchCode)){
                    url += "&code="+searchCode;
                }
            }

        }
        if(TextUtils.isEmpty(this.page)){
            this.page = "1";
        }
        // This branch replaces the whole URL, dropping the app_key and code query parameters built
        // above; those values travel in the JSON body instead.
        if (integration != null && !integration.getType().equalsIgnoreCase("instantsearchplus")) {
            url = integration.getUrl();
            try {
                request.put("do", "apply_filters");
                request.put("service", integration.getType());
                if (integration.getDetailsObject() != null) {
                    // Detail keys are copied first, so the fixed fields put afterwards (store_url,
                    // app_key, sort_by, filters, page, code) replace any detail entry with the
                    // same name.
                    JSONObject details = new JSONObject(integration.getDetailsObject().toString());
                    Iterator<String> keys = details.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            request.put(key, details.get(key));
                        } catch (Exception e) {
                        }
                    }

                }
                request.put("store_url", AppConfig.clientInfo.getMyshopify_domain());
                request.put("app_key", AppConfig.clientInfo.getApp_key());
                request.put("sort_by", sortBy);
                request.put("filters", filters);
                request.put("page", this.page);
                if (!TextUtils.isEmpty(searchCode)) {
                    request.put("code", searchCode);
                }

                if (category != null && !TextUtils.isEmpty(category.getCategory_id())) {
                    request.put("collection_id", category.getCategory_id());
                }
                if (category != null && !TextUtils.isEmpty(category.getHandle())) {
                    request.put("collection_handle", category.getHandle());
                }

            } catch (Exception e) {

            }
            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request.toString());
        } else {
            // The form always sends code, empty when no preview code is set, and never sends
            // collection fields or store_url.
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sort_by", sortBy)
                    .addFormDataPart("filters", filters)
                    .addFormDataPart("page",this.page)
                    .addFormDataPart("do","apply_filters")
                    .addFormDataPart("app_key", AppConfig.clientInfo.getApp_key())
                    .addFormDataPart("code",searchCode)
                    .build();
        }
        // Each call to loadProducts builds its own client, with one-minute connect, write and read
        // timeouts.
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES)
                .build();

        final Request request1 = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Api-Key", apiKey)
                .addHeader("App-Id", appId)
                .addHeader("Version-No", String.valueOf(1L))
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "121")
                .build();

        // Nothing is sent until subscription, and each subscription runs the same request again.
        // execute() blocks the subscribing thread, so the subscriber chooses the thread it runs
        // on.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request1).execute();
                    boolean success = response.isSuccessful();
                    if (success) {
                        String res = response.body().string();
                        JSONObject responseJson = new JSONObject(res);
                        // The body must be JSON with an integer error field; only 0 leads to
                        // parsing, and a null Bundle from parseProducts counts as failure.
                        if (responseJson.getInt("error") == 0) {
                            Bundle b = parseProducts(responseJson);
                            if (b != null && !emitter.isDisposed()) {
                                emitter.onNext(b);
                                emitter.onComplete();
                            } else success = false;
                        } else success = false;
                    }
                    // A non-2xx status, a nonzero error field and a failed parse all surface as a
                    // Throwable with an empty message.
                    if (!success && !emitter.isDisposed()) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    private Bundle parseProducts(JSONObject responseJson) {

        Bundle b = null;
        try {
            // Expects products.data as an array plus has_next and next_page; any missing key lands
            // in the catch, which reports a crash and returns null.
            JSONObject products = responseJson.getJSONObject("products");
            JSONArray productArray = products.getJSONArray("data");
            b = new Bundle();
            ProductMapper mapper = new ProductMapper(context);
            Gson gson = new Gson();
            ArrayList<ProductModel> productModels = new ArrayList<>();
            if (productArray != null && productArray.length() > 0) {
                for (int i = 0; i < productArray.length(); i++) {
                    // Products the mapper returns as null are skipped, so the list can be shorter
                    // than data; each kept model also stores its own Gson JSON form.
                    ProductModel pm = mapper.parseProductDetail(productArray.getJSONObject(i), listType);
                    if (pm != null) {
                        pm.setJsonObject(gson.toJson(pm));
                        productModels.add(pm);
                    }
                }
            }

            // products_end is the inverse of has_next: has_next false gives products_end true.
            if (!products.getBoolean("has_next")) {
                b.putBoolean("products_end", true);
            } else {
                b.putBoolean("products_end", false);
            }
            // The out-of-stock flag and the product list use keys read from string resources, so
            // readers must resolve the same resource keys.
            boolean showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(context.getString(AppResources.StringKeys.outOfStockSettingKey));
            b.putBoolean(context.getString(AppResources.StringKeys.showOutOfStockKey), showOutOfStock);
            b.putParcelableArrayList(context.getResources().getString(AppResources.StringKeys.productListKey), productModels);
            // TAG here holds the server's next_page value as a string, not a request tag.
            b.putString("TAG", products.getString("next_page"));

            b.putBoolean("REQUEST_STATUS", true);
            return b;

        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
        return null;

    }
}
