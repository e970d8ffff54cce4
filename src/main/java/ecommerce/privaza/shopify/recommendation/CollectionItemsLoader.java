/*
 * Fetches the item identifiers of one collection from the personalizer service. The constructor
 * keeps the caller's Bundle and takes the item limit from an optional layout model.
 * fetchCollectionItems builds the GET URL and request at call time and returns a cold Observable
 * that makes the blocking call on subscription. parseCollectionItems joins the returned
 * identifiers into one comma-separated string and writes it, with REQUEST_STATUS true, into that
 * same caller Bundle, which the stream then emits. A 401 triggers authentication and one retry,
 * whose outcome reaches the subscriber later through the authentication observer.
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

public class CollectionItemsLoader {
    private static final String TAG = "b";
    private Context context = null;
    private Bundle params;
    private String url;
    private String endpointPath;
    private String collectionId;
    /**
     * The default of 20 applies when the Bundle has no "layout_model"; otherwise the model's
     * original limit replaces it.
     */
    private int limit =20;


    public CollectionItemsLoader(Context context, Bundle bundle, String endpoint) {
        this.context = context;
        this.params = bundle;
        // The lookup key comes from a string resource. A missing entry becomes an empty string,
        // not null.
        if(params.containsKey(this.context.getString(AppResources.StringKeys.sourceIdKey))) {
            this.collectionId = params.getString(this.context.getString(AppResources.StringKeys.sourceIdKey));
        } else {
            this.collectionId = "";
        }
        this.endpointPath = endpoint;
        if(params.containsKey("layout_model")) {
            // The cast expects a LayoutModel under "layout_model"; any other parcelable type
            // throws ClassCastException here, in the constructor.
            LayoutModel layoutModel = (LayoutModel) params.getParcelable("layout_model");
            limit = layoutModel.getOriginalLimit();
        }
    }



    public io.reactivex.Observable<Bundle> fetchCollectionItems(){
        // url is kept in a field because the retry path rebuilds its request from it, so calling
        // this method again overwrites it.
        url = AppConfig.PersonalizerSettings.personalizerEndpoint + this.endpointPath;
        // Example: with limit 20 the URL ends "...&limit=20", and an ID of "123" then adds
        // "&collectionIdentifier=123". An absent or empty ID leaves the collection filter off.
        url = url +"?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active&host=privaza&limit="+limit;
        if(params.containsKey("ID")){
            String idStr = params.getString("ID");
            if(!TextUtils.isEmpty(idStr)) {
                url = url + "&collectionIdentifier="+ idStr;
            }
        }

        // Two-minute connect, write and read timeouts allow slow responses. The first attempt and
        // the retry share this client.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();
        // When no client ID is set yet, the stored one is copied into the shared static, so later
        // requests from any loader send it. An empty stored value leaves the header empty.
        if(TextUtils.isEmpty(AppConfig.PersonalizerSettings.clientId)) {
            //getting the shared preferences
            SharedPreferences prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
            AppConfig.PersonalizerSettings.clientId = prefs.getString("LIMESPOTAUTHENTICATION", "");
        }
        // The header value is fixed now, when the request is built, not when it is sent.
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

                    // This blocks the subscribing thread, so the subscriber must use a non-main
                    // scheduler.
                    Response response = client.newCall(request).execute();
                    boolean status = response.isSuccessful();
                    if (status) {
                        String responseBody = response.body().string();

                        // A null result (empty body, no identifiers, or a parse error) is treated
                        // as a failure, so it takes the same path as an HTTP error.
                        Bundle resultBundle = parseCollectionItems(responseBody);
                        if (resultBundle != null) {
                            e.onNext(resultBundle);
                            // Only this first-attempt success path completes the stream; the retry
                            // path emits without completing.
                            e.onComplete();
                        } else {
                            status = false;
                        }

                    }

                    if (!status){
                        // Only a 401 leads to re-authentication; any other failed status errors at
                        // once.
                        if(response.code() == 401) {
                            final UserAuthenticator userAuthenticator = new UserAuthenticator(context);
                            io.reactivex.Observable<Bundle> authenticationObservable = userAuthenticator.authenticate();
                            // subscribe returns right after this call. The emitter is finished
                            // later by the observer below, which runs on the io scheduler.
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
                                            // A failed authentication is reported as a generic
                                            // error with an empty message, not the original
                                            // throwable.
                                            e.onError(new Throwable(""));
                                        }

                                        @Override
                                        public void onComplete() {
                                        }

                                        // Runs the second request synchronously in the observer;
                                        // the thread policy is relaxed to permit network access,
                                        // and observation runs on the scheduler set above. A
                                        // failed retry HTTP status or any exception is reported
                                        // to the subscriber as an error.
                                        public void retry(Bundle result) {
                                            try {
                                                //create a new Strictmode policy
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                                        .permitAll().build();
                                                //and finally set the new policy
                                                StrictMode.setThreadPolicy(policy);
                                                // The request is rebuilt rather than reused so the
                                                // header reads the client ID as it stands after
                                                // authentication.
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

                                                    Bundle resultBundle = parseCollectionItems(responseBody);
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
     * Expects a JSON array of objects, each with an "Identifier"; a missing Identifier throws, and
     * the method then returns null. Example: [{"Identifier":"7"},{"Identifier":"9"}] gives "7,9".
     * An empty body, an empty array or all-empty identifiers also return null.
     */
    public Bundle parseCollectionItems(String responseStr) {
        try {
            //convert string to json Array
            if (!TextUtils.isEmpty(responseStr)) {
                JSONArray itemsArr = new JSONArray(responseStr);
                String itemIds = "";
                if (itemsArr.length() > 0) {
                    ProductParser.getInstance(context);
                    for (int i = 0; i < itemsArr.length(); i++) {
                        JSONObject obj = itemsArr.getJSONObject(i);
                        // The comma goes before each identifier except when the string so far is
                        // empty, so there is no leading or trailing comma.
                        if(!TextUtils.isEmpty(itemIds)) {
                            itemIds += ",";
                        }
                        itemIds += obj.getString("Identifier");
                    }
                }
                if(!TextUtils.isEmpty(itemIds)) {
                    // The caller's own Bundle is changed and returned, so the ID string and
                    // REQUEST_STATUS stay in it after the call.
                    params.putString(context.getString(AppResources.StringKeys.itemIdsKey), itemIds);
                    params.putBoolean("REQUEST_STATUS", true);
                    return params;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is also sent as a crash report tagged with the app ID and this class's
            // simple name.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return null;
    }
}
