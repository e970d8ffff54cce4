/*
 * Fetches product recommendations for one collection from the personalizer endpoint and hands them
 * back, written into the caller's Bundle, through an RxJava Observable. The constructor reads the
 * view type, limit and cache flag from that Bundle. fetch builds the GET URL and a request
 * carrying the static shared client id, then runs it on subscription. parseResponse turns the JSON
 * array into either a comma-joined id string or a list of ProductModel, depending on the view
 * type. A 401 triggers UserAuthenticator and exactly one retry of the same URL.
 */
package ecommerce.privaza.shopify.recommendation;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.privaza.shopify.AppResources;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

public class RecommendationFetcher {

    /**
     * Reassigned on every fetch call. The 401 retry reads this field when it runs, not a local
     * copy.
     */
    private String requestUrl;
    /**
     * This is the caller's Bundle. parseResponse writes results into it and returns the same
     * instance, so the caller's bundle changes in place.
     */
    private Bundle extras;
    private static final String TAG = "i";
    private Context context = null;
    /**
     * Selects the parsing mode. The two id view types produce a comma-joined id string, and any
     * other value produces ProductModel objects.
     */
    private String viewType = "";
    private String collectionId;
    /**
     * Default page size. A layout model in extras replaces it with its original limit.
     */
    private int limit = 20;
    private boolean cacheEnabled;

    public RecommendationFetcher(Context context, Bundle extras, String collectionId) {
        this.context = context;
        this.extras = extras;
        // extras must be non-null. Without the view-type key, viewType stays empty and
        // parseResponse follows the product-model path.
        if (extras.containsKey(this.context.getString(AppResources.StringKeys.key_view_type))) {
            viewType = extras.getString(this.context.getString(AppResources.StringKeys.key_view_type));
        } else {
            viewType = "";
        }
        this.collectionId = collectionId;
        cacheEnabled = true;
        // Caching is on by default. Only a layout model with cache_disabled set turns it off, and
        // the limit comes from that model either way.
        if(extras.containsKey("layout_model")){
            LayoutModel layoutModel = (LayoutModel) extras.getParcelable("layout_model");
            limit = layoutModel.getOriginalLimit();
            if(layoutModel.isCache_disabled()){
                cacheEnabled = false;
            }
        }
    }

    public Observable<Bundle> fetch() {
        // Example: collectionId "abc", limit 20 and caching on give endpoint +
        // "abc?fields=...&limit=20&fallbackToPopular=true".
        requestUrl = AppConfig.PersonalizerSettings.personalizerEndpoint + "" + collectionId;
        requestUrl = requestUrl + "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active&host=examplestore&limit="+limit;
        // With caching off, the fallbackToPopular parameter is omitted entirely rather than sent
        // as false.
        if(cacheEnabled){
            requestUrl = requestUrl +"&fallbackToPopular="+cacheEnabled ;
        }
        // The client has five-minute timeouts and no authenticator, so a 401 reaches the code
        // below and is handled by hand.
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES).build();

        // load clientId if it is not set

        if (TextUtils.isEmpty(AppConfig.PersonalizerSettings.clientId)) {
            // clientId is static and shared by all instances, so it is read from the app's private
            // preferences only while it is empty. A missing entry leaves it empty.
            AppConfig.PersonalizerSettings.clientId = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getString("LIMESPOTAUTHENTICATION", "");
        }
        // This header holds clientId as it is now. The retry builds a fresh request, so it sends
        // whatever clientId holds at retry time.
        final Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.PersonalizerSettings.clientId)
                .build();
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    // execute() blocks the subscribing thread. Each subscription repeats the
                    // request.
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    if (success) {
                        String jsonData = response.body().string();
                        Bundle products = parseResponse(jsonData);
                        if (products != null) {
                            emitter.onNext(products);
                            emitter.onComplete();
                        } else {
                            // A 2xx whose body parses to null counts as a failure. Its status is
                            // not 401, so it ends in the generic onError below.
                            success = false;
                        }
                    }
                    if (!success) {
                        // Only a 401 leads to re-authentication. Every other failing status goes
                        // straight to onError.
                        if (response.code() == 401) {
                            // re-authenticate, then retry the request once
                            UserAuthenticator authenticator = new UserAuthenticator(context);
                            // The authentication work runs on a new thread and its callbacks
                            // arrive on an io thread. The outer emitter is terminated only from
                            // those callbacks, so the outer stream stays open until one of them
                            // fires.
                            authenticator.authenticate()
                                    .observeOn(Schedulers.io())
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Bundle authBundle) {
                                            // This retry runs on an io thread, because the
                                            // observer is subscribed via Schedulers.io().
                                            // StrictMode is relaxed for that thread.
                                            try {
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                final Request request = new Request.Builder()
                                                        .url(requestUrl)
                                                        .get()
                                                        .addHeader("Content-Type", "application/json")
                                                        .addHeader("X-Personalizer-Context-ID", AppConfig.PersonalizerSettings.clientId)
                                                        .build();
                                                // The same client is reused. This inner path does
                                                // not check for 401 again, so a second rejection
                                                // ends in onError with no further attempt.
                                                Response response = client.newCall(request).execute();
                                                boolean success = response.isSuccessful();
                                                // After the retry the stream is completed on
                                                // success and errored on any failure.
                                                if (success) {
                                                    String jsonData = response.body().string();
                                                    Bundle bundle = parseResponse(jsonData);
                                                    if (bundle != null) {
                                                        emitter.onNext(bundle);
                                                        emitter.onComplete();
                                                    } else {
                                                        emitter.onError(new Throwable(""));
                                                    }
                                                } else {
                                                    emitter.onError(new Throwable(""));
                                                }
                                            } catch (Exception e) {
                                                emitter.onError(e);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A failed authentication is reported as an
                                            // empty-message error; the cause e is not forwarded.
                                            emitter.onError(new Throwable(""));
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        } else {
                            emitter.onError(new Throwable(""));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Returns the extras Bundle with results added, or null when the body is empty, has no usable
     * ids, or fails to parse. fetch treats null as a failed request.
     */
    public Bundle parseResponse(String response) {
        try {
            // A null or empty body skips parsing and reaches the final return null.
            if (!TextUtils.isEmpty(response)) {
                String productsFromRes = "";
                // The body must be a top-level JSON array. Any other shape throws and is reported
                // in the catch below.
                JSONArray jsonArray = new JSONArray(response);
                ArrayList<ProductModel> productModels = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    ProductParser parser = ProductParser.getInstance(context);
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject productJson = jsonArray.getJSONObject(index);
                        // For the id view types, Identifier values are joined with commas. For
                        // example, [{"Identifier":"11"},{"Identifier":"22"}] gives "11,22".
                        if (viewType.equals(this.context.getString(AppResources.StringKeys.ids_view_type_primary)) || viewType.equals(this.context.getString(AppResources.StringKeys.ids_view_type_secondary))) {
                            if (!TextUtils.isEmpty(productsFromRes)) {
                                productsFromRes += ",";
                            }
                            productsFromRes += productJson.getString("Identifier");
                        } else {
                            // Entries the parser returns as null are skipped, so one bad entry
                            // does not fail the whole list.
                            ProductModel model = parser.toProductModel(productJson, viewType);
                            if (model != null) {
                                productModels.add(model);
                            }
                        }

                    }
                }
                if (viewType.equals(this.context.getString(AppResources.StringKeys.ids_view_type_primary)) || viewType.equals(this.context.getString(AppResources.StringKeys.ids_view_type_secondary))) {
                    // An empty id string returns null, so fetch fails. An empty product list
                    // instead returns the bundle with REQUEST_STATUS false, and fetch emits it as
                    // a success.
                    if (!TextUtils.isEmpty(productsFromRes)) {

                        extras.putString(this.context.getString(AppResources.StringKeys.key_product_ids), productsFromRes);
                        extras.putBoolean("REQUEST_STATUS", true);
                    } else {
                        return null;
                    }
                } else {
                    if (productModels.size() > 0) {
                        extras.putParcelableArrayList(this.context.getString(AppResources.StringKeys.key_product_list), productModels);
                        extras.putBoolean("REQUEST_STATUS", true);
                    } else {
                        extras.putBoolean("REQUEST_STATUS", false);
                    }
                }
                // The same extras instance is returned, so any keys it held before stay present
                // alongside the new ones.
                return extras;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON or an entry without Identifier lands here. It is sent as a crash
            // report with the app id and class name, and null is returned.
            new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return null;
    }

}
