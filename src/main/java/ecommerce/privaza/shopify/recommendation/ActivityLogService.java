/*
 * Sends one user-activity event to the personalizer ActivityLogs endpoint. postActivityLog reads
 * the caller's Bundle and stored preferences, then builds the JSON body and POST request right
 * away. It returns a cold Observable that makes the blocking call only when subscribed.
 * parseResponse turns a successful reply into a Bundle holding REQUEST_STATUS. On a 401,
 * refreshAuthentication starts a background re-authentication, but the stream still ends with an
 * error. The header carries the shared static client ID as it was when postActivityLog ran; the
 * check for an empty ID happens later, at subscription.
 */
package ecommerce.privaza.shopify.recommendation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;

/**
 * Holds the Context and the event Bundle given at construction. Each call to postActivityLog reads
 * them again, so changes made to the Bundle before a call appear in that call's event.
 */
public class ActivityLogService {
    private static final String TAG = "a";
    private Context context = null;
    private Bundle params;
    private Utility utility;

    public ActivityLogService(Context context, Bundle params) {
        this.context = context;
        this.params = params;
        this.utility = Utility.getInstance(context);
    }

    public io.reactivex.Observable<Bundle> postActivityLog() {

        // "ActivityLogs" is appended directly, so the configured endpoint must already end with
        // any separator it needs.
        String url = AppConfig.PersonalizerSettings.personalizerEndpoint + "ActivityLogs";
        //getting the shared preferences
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // The empty default means a missing stored user ID just leaves UserID out of the body.
        String limespotUserId = prefs.getString("limespot_UserID", "");
        JSONObject postObject = new JSONObject();
        // Every field is written inside this one try. If any step throws, the catch only prints
        // the stack trace, and the fields added before that point are still posted.
        try {
            String activityType = params.getString("ACTIVTY_LOG");
            postObject.put("Event", activityType);
            String id = params.getString("ID");
            // The reference is optional: a null or empty ID leaves ReferenceIdentifier out.
            if(!TextUtils.isEmpty(id)) {
                postObject.put("ReferenceIdentifier",id);
            }

            // PersonaID is sent only when the user is flagged as logged in and a customer object
            // is also available, so a logged-in flag without a loaded customer adds nothing.
            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                postObject.put("PersonaID", SDKUtility.getCustomer().id);
            }
            //LimeSpot
            if (!TextUtils.isEmpty(limespotUserId)) {
                postObject.put("UserID", limespotUserId);
            }

            //Screen resolution
            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();

            // Example: a 1080 by 1920 display is sent as the string "1080 x 1920".
            postObject.put("ScreenResolution", displaymetrics.widthPixels + " x " + displaymetrics.heightPixels);

            if(params.containsKey("SOURCE PAGE")){
                String sourcePage = params.getString("SOURCE PAGE");
                String page = "";
                // The caller's page name is compared with localized string resources, so it must
                // match those resource strings exactly. Both collection screens report
                // "Collection". A name that matches none of them leaves page empty, and SourcePage
                // is omitted.
                if(sourcePage.equals(context.getString(AppResources.StringKeys.collectionPage)) || sourcePage.equals(context.getString(AppResources.StringKeys.collectionListPage))){
                    page = "Collection";
                }  else if(sourcePage.equals(context.getString(AppResources.StringKeys.homePage))){
                    page = "Home";
                } else if(sourcePage.equals(context.getString(AppResources.StringKeys.productPage))){
                    page = "Product";
                } else if(sourcePage.equals(context.getString(AppResources.StringKeys.cartPage))){
                    page = "Cart";
                }
                if(!TextUtils.isEmpty(page)){
                    postObject.put("SourcePage", page);
                }
            }
            // Two switches turn the caller's source name into the label the server receives. The
            // first maps each known name to an index, and the second maps the index to a label.
            // Example: "Related" gives 5 and is sent as "RelatedItems"; "Upsell" gives 0 and is
            // sent unchanged. An unknown name keeps -1, reaches the default empty label, and no
            // Source field is written.
            if(params.containsKey("SOURCE")){
                String source = params.getString("SOURCE");
                int pageIndex = -1;
                switch(source){
                    case "RecentViews":
                        pageIndex = 6;
                        break;
                    case "Popular":
                        pageIndex = 7;
                        break;
                    case "CrossSell":
                        pageIndex = 1;
                        break;
                    case "NewArrival":
                        pageIndex = 3;
                        break;
                    case "Related":
                        pageIndex = 5;
                        break;
                    case "BoughtTogether":
                        pageIndex = 4;
                        break;
                    case "YouMayLike":
                        pageIndex = 2;
                        break;
                    case "Upsell":
                        pageIndex = 0;
                        break;
                }
                String page;
                switch (pageIndex){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 0:
                        page = source;
                        break;
                    case 5:
                        page = "RelatedItems";
                        break;
                    case 6:
                        page = "RecentlyViewedItems";
                        break;
                    case 7:
                        page = "PopularItems";
                        break;
                    default:
                        page = "";
                        break;
                }
                if(!TextUtils.isEmpty(page)){
                    postObject.put("Source", page);
                }
            }
            // Only the two time-spend events carry a value. It is read from the Bundle under a key
            // equal to the event name, so "ItemTimeSpend" reads params.getString("ItemTimeSpend"),
            // and it is sent as a string.
            if (activityType.equals("ItemTimeSpend") || activityType.equals(("CollectionTimeSpend"))) {
                postObject.put("IntData", params.getString(activityType));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new client with default timeouts is made per call. The body below is serialized now,
        // so later edits to the Bundle do not reach this request.
        final OkHttpClient client = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, postObject.toString());
        final Request activtyRequest = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.PersonalizerSettings.clientId)
                .build();
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Bundle> e) throws Exception {
                try {
                    // With no client ID, no call is made and the stream fails at once.
                    if (!TextUtils.isEmpty(AppConfig.PersonalizerSettings.clientId)) {
                        // execute blocks the subscribing thread, so subscribers need a background
                        // scheduler.
                        Response response = client.newCall(activtyRequest).execute();
                        boolean status = response.isSuccessful();

                        if (status) {
                            String responseBody = response.body().string();
                            // parseResponse returns null for an empty body, and that case is
                            // handled like a failed status.
                            Bundle resultBundle = parseResponse(responseBody);
                            if (resultBundle != null) {
                                // No onComplete follows, so subscribers receive the result through
                                // onNext alone.
                                e.onNext(resultBundle);
                            } else {
                                status = false;
                            }
                        }
                        if (!status) {
                            // On a 401, authentication is refreshed in the background but this
                            // POST is not repeated; the subscriber still receives an error.
                            if (response.code() == 401) {
                                refreshAuthentication();
                            }
                            e.onError(new Throwable(""));
                        }
                    } else {
                        e.onError(new Throwable(""));
                    }

                } catch (Exception exe) {
                    exe.printStackTrace();
                    e.onError(exe);
                }
            }
        });
    }

    /**
     * Subscribes to an authentication request on a new thread and observes it on the main thread.
     * Its result and any error are not passed back to postActivityLog's subscriber.
     */
    private void refreshAuthentication() {
        UserAuthenticator userAuthenticator = new UserAuthenticator(context);
        io.reactivex.Observable<Bundle> authenticationObservable = userAuthenticator.authenticate();
        authenticationObservable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new Observer<Bundle>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(Bundle value) {
                        handleResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResult(Bundle result) {

                    }
                });
    }

    /**
     * Reads the whole body with Boolean.parseBoolean, which is true only for "true" in any letter
     * case. Any other non-empty text, such as "1", yields REQUEST_STATUS false but still a
     * non-null Bundle, which the caller emits as a success. Only an empty or null body returns
     * null.
     */
    public Bundle parseResponse(String responseStr) {
        try {
            if (!TextUtils.isEmpty(responseStr)) {
                Boolean status = Boolean.parseBoolean(responseStr);
                Bundle results = new Bundle();
                results.putBoolean("REQUEST_STATUS", status);
                return results;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Besides printing, the exception is sent as a crash report tagged with the app ID and
            // this class's simple name.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

        return null;
    }
}
