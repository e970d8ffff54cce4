/*
 * Fetches a collection's products from the personalizer endpoint and returns them as a Bundle
 * through an RxJava Observable. fetchProducts builds the URL and the GET request when it is
 * called. It takes the context id from AppConfig or, when that is empty, from the preference that
 * UserAuthenticator writes. The call itself runs only on subscribe. A successful JSON array is
 * turned into ProductModel objects by ProductParser inside parseProducts, which stores them in the
 * caller's Bundle. On a 401 reply UserAuthenticator obtains a fresh context id, and the same URL
 * is then requested once more on an io thread.
 */
package ecommerce.privaza.shopify.recommendation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R.StringKeys;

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

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.ProductModel;

public class ProductLoader {

    private static final String LOG_TAG = "e";
    private Context context = null;
    /**
     * The caller's Bundle supplies the sort type and an optional "ID" entry. parseProducts writes
     * its results into this same object and returns it, so the caller's Bundle is changed in
     * place.
     */
    private Bundle params;
    /**
     * Empty when the bundle lacks the sort-type key. ProductParser then maps it to no sort value
     * and keeps out-of-stock items.
     */
    private String sortType;
    private String collectionHandle;
    /**
     * Assigned by fetchProducts and read again by the 401 retry, so the second request goes to
     * exactly the same URL and query.
     */
    private String url;

    public ProductLoader(Context context, Bundle bundle,String collectionHandle) {
        this.context = context;
        this.params = bundle;
        if(bundle.containsKey(context.getString(StringKeys.sortTypeKey))){
            sortType = bundle.getString(context.getString(StringKeys.sortTypeKey));
        }else{
            sortType="";
        }
        this.collectionHandle = collectionHandle;
    }

    public Observable<Bundle> fetchProducts() {

        // The collection handle is appended directly to the endpoint with no separator added
        // between them.
        url = AppConfig.PersonalizerSettings.personalizerEndpoint + collectionHandle;
        url = url + "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active&host=samplevendor";

        // A non-empty "ID" entry narrows the request with an identifiers parameter. A missing or
        // empty entry leaves the URL unchanged.
        if (params.containsKey("ID")) {
            String collectionId = params.getString("ID");
            if (!TextUtils.isEmpty(collectionId)) {
                url = url + "&identifiers=" + collectionId;
            }
        }

        // Each fetchProducts call builds its own client with two-minute connect, write and read
        // timeouts. The 401 retry reuses this client.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        // An empty in-memory context id is filled from the stored value, and that stored value may
        // itself be empty.
        if(TextUtils.isEmpty(AppConfig.PersonalizerSettings.clientId)){
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
            AppConfig.PersonalizerSettings.clientId = sharedPreferences.getString("LIMESPOTAUTHENTICATION","");
        }

        final Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type","application/json")
                .addHeader("X-Personalizer-Context-ID",AppConfig.PersonalizerSettings.clientId)
                .build();

        // Observable.create defers the work, so the blocking execute call runs on whichever thread
        // subscribes. The emitter only ever receives onNext or onError, never onComplete.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    // A 2xx reply whose body parses to null is treated as a failure. Because its
                    // code is not 401, it ends in the plain error branch below.
                    boolean allIsWell = response.isSuccessful();
                    if (allIsWell) {
                        String result = response.body().string();
                        Bundle responseBundle = parseProducts(result);
                        if (responseBundle != null) {
                            emitter.onNext(responseBundle);
                        } else {
                            allIsWell = false;
                        }
                    }
                    if (!allIsWell) {
                        // On 401, authenticate again and retry the request with the new context id
                        if (response.code() == 401) {
                            // The outer subscribe returns right after this subscription. The later
                            // onNext or onError on the original emitter therefore arrives from the
                            // io thread.
                            UserAuthenticator userAuthenticator = new UserAuthenticator(context);
                            // Authentication results are observed on an io thread, so
                            // retryFetch runs there.
                            userAuthenticator.authenticate().observeOn(Schedulers.io())
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(new Observer<Bundle>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {

                                                }

                                                @Override
                                                public void onNext(Bundle response) {
                                                    // Authentication only emits after parseAuthResponse
                                                    // has stored a new context id in AppConfig, and
                                                    // retryFetch reads that id.
                                                    retryFetch(response);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // An authentication failure is reported with an
                                                    // empty message, and the original cause is not
                                                    // passed on.
                                                    emitter.onError(new Throwable(""));

                                                }

                                                @Override
                                                public void onComplete() {

                                                }

                                                // Repeats the request once. A second 401 or any
                                                // other failure here goes straight to onError, with
                                                // no further retry.
                                                private void retryFetch(Bundle authResponse){
                                                    try {
                                                        // The retry runs on an io thread, and network access is permitted here
                                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                        StrictMode.setThreadPolicy(policy);
                                                        // A new request is built instead of reusing the
                                                        // outer one, because the outer request's header
                                                        // still holds the old context id.
                                                        Request request = new Request.Builder()
                                                                .url(url)
                                                                .get()
                                                                .addHeader("Content-Type","application/json")
                                                                .addHeader("X-Personalizer-Context-ID",AppConfig.PersonalizerSettings.clientId)
                                                                .build();
                                                        Response response = client.newCall(request).execute();
                                                        boolean allIsWell = response.isSuccessful();
                                                        // On the retry, a non-2xx reply or an exception
                                                        // is passed to the subscriber as an error.
                                                        if (allIsWell) {
                                                            String result = response.body().string();
                                                            Bundle responseBundle = parseProducts(result);
                                                            if (responseBundle != null) {
                                                                emitter.onNext(responseBundle);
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
                                            });

                        }else {
                            // Any other non-2xx code, or a 2xx reply that parsed to null, ends the
                            // stream with an empty-message error.
                            emitter.onError(new Throwable(""));
                        }
                    }
                } catch (Exception e) {
                    // I/O exceptions from execute or from reading the body are forwarded unchanged
                    // after the stack trace is printed.
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });

    }

    /**
     * Returns null for an empty or null string, or on any exception, which is also sent as a crash
     * report. Otherwise it returns the constructor's Bundle with REQUEST_STATUS set.
     */
    public Bundle parseProducts(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                // The top level must be a JSON array. An object or malformed text throws and leads
                // to the null return.
                JSONArray jsonArray = new JSONArray(json);
                ArrayList<ProductModel> productModels = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    ProductParser productParser = ProductParser.getInstance(context);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Items that ProductParser rejects come back as null and are skipped. For
                        // example, a three-item array with one filtered-out item yields two
                        // products.
                        ProductModel productModel = productParser.toProductModel(jsonArray.getJSONObject(i),sortType);
                        if (productModel != null) {
                            productModels.add(productModel);
                        }
                    }
                }

                // An array that is empty, or whose items were all rejected, still returns the
                // Bundle with REQUEST_STATUS false and no product list added. fetchProducts then
                // emits it instead of an error.
                if (productModels.size() > 0) {
                    params.putParcelableArrayList(context.getString(StringKeys.productsKey), productModels);
                    params.putBoolean("REQUEST_STATUS",true);
                } else {
                    params.putBoolean("REQUEST_STATUS",false);
                }
                return params;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context,e,AppConfig.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
        return null;
    }

}
