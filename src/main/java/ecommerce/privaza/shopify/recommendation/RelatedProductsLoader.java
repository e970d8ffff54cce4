/*
 * Fetches full related-product records from a personalizer endpoint and turns them into product
 * models. The constructor keeps the caller's Bundle and the source ID. fetchRelatedProducts builds
 * the GET URL, leaving out the item given as "ID", and returns a cold Observable that makes the
 * blocking call on subscription. parseProducts converts each JSON object through ProductParser and
 * stores the list with REQUEST_STATUS in the caller's Bundle, which is emitted. A 401 triggers
 * authentication and one retry, which finishes the stream later from the authentication observer.
 */
package ecommerce.privaza.shopify.recommendation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;

import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.ProductModel;

public class RelatedProductsLoader {
    private static final String TAG = "d";
    private Context context = null;
    private Bundle params;
    private String url;
    private String endpointPath;
    /**
     * Passed to the product parser with each item, so every model built in one call gets the same
     * source ID; an empty string when the Bundle has none.
     */
    private String sourceId;


    public RelatedProductsLoader(Context context, Bundle bundle, String endpoint) {
        this.context = context;
        this.params = bundle;
        if(params.containsKey(this.context.getString(AppResources.StringKeys.sourceIdKey))) {
            this.sourceId = params.getString(this.context.getString(AppResources.StringKeys.sourceIdKey));
        } else {
            this.sourceId = "";
        }
        this.endpointPath = endpoint;
    }



    public io.reactivex.Observable<Bundle> fetchRelatedProducts(){

        // url is a field because the retry rebuilds its request from it; a later call to this
        // method overwrites it.
        url = AppConfig.PersonalizerSettings.personalizerEndpoint + this.endpointPath;
        // Unlike the other loaders, no limit is sent. Example: ID "42" appends
        // "&excludedItemIdentifier=42", so that item is left out of the results.
        url = url +"?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active&host=privaza";

        if(params.containsKey("ID")){
            String idStr = params.getString("ID");
            if(!TextUtils.isEmpty(idStr)) {
                url = url + "&excludedItemIdentifier="+ idStr;
            }
        }

        // Two-minute timeouts. The first attempt and the retry share this client.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();
        // Fills the shared static client ID from preferences only when it is still empty, so later
        // requests from any loader send the stored value.
        if(TextUtils.isEmpty(AppConfig.PersonalizerSettings.clientId)) {
            //getting the shared preferences
            SharedPreferences prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
            AppConfig.PersonalizerSettings.clientId = prefs.getString("LIMESPOTAUTHENTICATION", "");
        }
        // The header takes the client ID now; a value set later does not reach this request.
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.PersonalizerSettings.clientId)
                .build();
        
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Bundle> e) throws Exception {
                try {
                    // This blocks the subscribing thread, so subscribers must use a background
                    // scheduler.
                    Response response = client.newCall(request).execute();
                    boolean status = response.isSuccessful();
                    if (status) {
                        String responseBody = response.body().string();

                        // parseProducts returns null only for an empty body or a parse error,
                        // which are then treated as a failed status. An empty product list is
                        // still emitted here as a Bundle with REQUEST_STATUS false.
                        Bundle resultBundle = parseProducts(responseBody);
                        if (resultBundle != null) {
                            // No onComplete follows on any path, so subscribers see the result
                            // only through onNext.
                            e.onNext(resultBundle);
                        } else {
                            status = false;
                        }

                    }
                    if (!status){
                        // Only a 401 leads to authentication; any other failure status errors at
                        // once.
                        if(response.code() == 401) {
                            final UserAuthenticator userAuthenticator = new UserAuthenticator(context);
                            io.reactivex.Observable<Bundle> authenticationObservable = userAuthenticator.authenticate();
                            // subscribe returns right after this call; the observer below, running
                            // on the io scheduler, emits the final result or error.
                            authenticationObservable.observeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                    .subscribe(new Observer<Bundle>() {
                                        @Override
                                        public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                        }

                                        @Override
                                        public void onNext(Bundle value) {
                                            retry(value);
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            // An authentication failure is reported as an error
                                            // with an empty message, not the original cause.
                                            e.onError(new Throwable(""));
                                        }

                                        @Override
                                        public void onComplete() {
                                        }

                                        // A synchronous second attempt after authentication, with
                                        // the thread policy relaxed to allow network on the
                                        // observing thread. A failed status or any exception is
                                        // reported to the subscriber as an error.
                                        public void retry(Bundle result) {
                                            try {
                                                //create a new Strictmode policy
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                        .permitAll().build();
                                                //and finally set the new policy
                                                StrictMode.setThreadPolicy(policy);
                                                // The request is rebuilt so its header reads the
                                                // client ID set by authentication.
                                                final Request request = new Request.Builder()
                                                        .url(url)
                                                        .get()
                                                        .addHeader("Content-Type", "application/json")
                                                        .addHeader("X-Personalizer-Context-ID", AppConfig.PersonalizerSettings.clientId)
                                                        .build();
                                                Response response = client.newCall(request).execute();
                                                boolean status = response.isSuccessful();
                                                if (status) {
                                                    String responseBody = response.body().string();

                                                    Bundle resultBundle = parseProducts(responseBody);
                                                    if (resultBundle != null) {
                                                        e.onNext(resultBundle);
                                                    } else {
                                                        e.onError(new Throwable(""));
                                                    }

                                                } else {
                                                    e.onError(new Throwable(""));
                                                }
                                            } catch (Exception exe){
                                                e.onError(exe);
                                            }
                                        }
                                    });
                        } else {
                            e.onError(new Throwable(""));
                        }
                    }
                } catch (Exception exe){
                    exe.printStackTrace();
                    e.onError(exe);
                }
            }
        });
    }

    /**
     * Expects a bare JSON array of product objects; a body of any other shape throws, and the
     * method returns null. Each object goes through the parser with sourceId, and items the parser
     * returns null for are skipped. Example: three objects, one rejected, store a list of two with
     * REQUEST_STATUS true.
     */
    public Bundle parseProducts(String responseStr) {

        try {
            //convert string to json Array
            if (!TextUtils.isEmpty(responseStr)) {
                JSONArray itemsArr = new JSONArray(responseStr);

                ArrayList<ProductModel> products = new ArrayList<>();
                if (itemsArr != null && itemsArr.length() > 0) {
                    ProductParser parser = ProductParser.getInstance(context);
                    for (int i = 0; i < itemsArr.length(); i++) {
                        JSONObject obj = itemsArr.getJSONObject(i);
                        ProductModel productModel = parser.toProductModel(obj, sourceId);

                        if (productModel != null) {
                            products.add(productModel);
                        }
                    }
                }

                // An empty list still returns the Bundle, with REQUEST_STATUS false, so callers
                // must check that flag rather than rely on an error.
                if (products.size() > 0) {
                    // The list is written into the caller's own Bundle under the products key, so
                    // it stays there after the call.
                    params.putParcelableArrayList(context.getString(AppResources.StringKeys.productsKey), products);
                    params.putBoolean("REQUEST_STATUS", true);

                } else {
                    params.putBoolean("REQUEST_STATUS", false);
                }
                return params;

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also sends a crash report tagged with the app ID and this class's simple name.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return null;
    }
}
