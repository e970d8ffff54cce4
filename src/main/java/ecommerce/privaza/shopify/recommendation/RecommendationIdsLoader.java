/*
 * Fetches recommended item identifiers from a personalizer endpoint chosen by the caller. The
 * constructor keeps the caller's Bundle and the limit from an optional layout model.
 * fetchRecommendationIds builds the GET URL and request at call time and returns a cold Observable
 * that makes the blocking call on subscription. parseRecommendationIds reads either a bare array
 * or, for the "Popular" endpoint, an object's "Items" array, then writes a comma-joined ID string
 * and REQUEST_STATUS true into the caller's Bundle, which is emitted. A 401 triggers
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

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.LayoutModel;

public class RecommendationIdsLoader {
    private static final String TAG = "c";
    private Context context = null;
    private Bundle params;
    private String url;
    private String endpointPath;
    private String collectionId;
    /**
     * Stays 20 unless the Bundle holds a "layout_model", whose original limit then replaces it.
     */
    private int limit =20;


    public RecommendationIdsLoader(Context context, Bundle bundle, String endpoint) {
        this.context = context;
        this.params = bundle;
        // The key is a string resource; a missing entry becomes an empty string.
        if(params.containsKey(this.context.getString(AppResources.StringKeys.sourceIdKey))) {
            this.collectionId = params.getString(this.context.getString(AppResources.StringKeys.sourceIdKey));
        } else {
            this.collectionId = "";
        }
        this.endpointPath = endpoint;
        if(params.containsKey("layout_model")) {
            // A non-LayoutModel parcelable under this key throws ClassCastException during
            // construction.
            LayoutModel layoutModel = (LayoutModel) params.getParcelable("layout_model");
            limit = layoutModel.getOriginalLimit();
        }
    }



    public io.reactivex.Observable<Bundle> fetchRecommendationIds(){

        // url is a field because the retry rebuilds its request from it; each call to this method
        // overwrites it.
        url = AppConfig.PersonalizerSettings.personalizerEndpoint + this.endpointPath;
        // Only Identifier is requested, and fallbackToPopular=true is always sent. Example: limit
        // 12 with ID "55" ends the URL with "&limit=12&collectionIdentifier=55".
        url = url +"?fields=Identifier&host=privaza&fallbackToPopular=true&limit="+limit;

        if(params.containsKey("ID")){
            String idStr = params.getString("ID");
            if(!TextUtils.isEmpty(idStr)) {
                url = url + "&collectionIdentifier="+ idStr;
            }
        }

        // One-minute timeouts, half those of the other loaders. The same client serves the first
        // attempt and the retry.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
        // Fills the shared static client ID from preferences only when it is still empty, so every
        // loader reading it afterwards sends the stored value.
        if(TextUtils.isEmpty(AppConfig.PersonalizerSettings.clientId)) {
            //getting the shared preferences
            SharedPreferences prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
            AppConfig.PersonalizerSettings.clientId = prefs.getString("LIMESPOTAUTHENTICATION", "");
        }
        // The header takes the client ID as it is now; later changes to the static do not reach
        // this request.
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

                    // This blocks the subscribing thread, so subscribers need a background
                    // scheduler.
                    Response response = client.newCall(request).execute();
                    boolean status = response.isSuccessful();
                    if (status) {
                        String responseBody = response.body().string();

                        // A null parse result is treated as a failed status, so it leads to the
                        // 401 check or an error.
                        Bundle resultBundle = parseRecommendationIds(responseBody);
                        if (resultBundle != null) {
                            // No onComplete is signalled on any path here; subscribers get onNext
                            // alone.
                            e.onNext(resultBundle);
                        } else {
                            status = false;
                        }

                    }

                    if (!status){
                        // Only a 401 starts authentication; any other failed status errors
                        // immediately.
                        if(response.code() == 401) {
                            final UserAuthenticator userAuthenticator = new UserAuthenticator(context);
                            io.reactivex.Observable<Bundle> authenticationObservable = userAuthenticator.authenticate();
                            // The observer below finishes the emitter after this subscribe call
                            // has returned, running on the io scheduler.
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
                                            // An authentication failure reaches the subscriber as
                                            // an error with an empty message, not the original
                                            // cause.
                                            e.onError(new Throwable(""));
                                        }

                                        @Override
                                        public void onComplete() {
                                        }

                                        // A synchronous retry with the refreshed client ID, with
                                        // network allowed on the observing thread through
                                        // StrictMode. Non-2xx responses and exceptions emit
                                        // an error.
                                        public void retry(Bundle result) {
                                            try {
                                                //create a new Strictmode policy
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                        .permitAll().build();
                                                //and finally set the new policy
                                                StrictMode.setThreadPolicy(policy);
                                                // The request is rebuilt so the header carries the
                                                // client ID after authentication has run.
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

                                                    Bundle resultBundle = parseRecommendationIds(responseBody);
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
     * The response shape depends on the endpoint path: "Popular" returns an object whose "Items"
     * array is read, and every other path returns a bare array. A body of the wrong shape throws,
     * and the method returns null. An empty body, an empty array or all-empty identifiers also
     * return null.
     */
    public Bundle parseRecommendationIds(String responseStr) {

        try {
            //convert string to json Array
            if (!TextUtils.isEmpty(responseStr)) {
                JSONArray itemsArr = null;
                if(endpointPath.equals("Popular")) {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    itemsArr = jsonObject.getJSONArray("Items");
                } else {
                    itemsArr = new JSONArray(responseStr);
                }

                String itemsIds ="";
                if (itemsArr != null && itemsArr.length() > 0) {
                    ProductParser.getInstance(context);
                    for (int i = 0; i < itemsArr.length(); i++) {
                        JSONObject obj = itemsArr.getJSONObject(i);
                        // A comma follows every identifier except the last. Example: three items
                        // "1", "2", "3" give "1,2,3". An empty identifier in the middle still gets
                        // its comma, so "1", "", "3" gives "1,,3".
                        itemsIds += obj.getString("Identifier");
                        if(i != itemsArr.length() -1){
                            itemsIds += ",";
                        }
                    }
                }
                if(!TextUtils.isEmpty(itemsIds)) {
                    // The caller's Bundle is modified and returned, so these entries stay in it.
                    params.putString(context.getString(AppResources.StringKeys.itemIdsKey), itemsIds);
                    params.putBoolean("REQUEST_STATUS", true);
                    return params;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also sends a crash report tagged with the app ID and this class's simple name.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return null;
    }
}
