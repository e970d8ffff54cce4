/*
 * Obtains a personalizer context id by posting shop, session and customer details to the
 * UserAuthentication endpoint. authenticate assembles the JSON body and the request when it is
 * called, and sends the request on subscribe. A successful reply is handled by parseAuthResponse,
 * which updates AppConfig's context id. It also stores that id, its expiry and the user id in the
 * app's preferences. ProductLoader relies on this update before it repeats a request that got a
 * 401. A failed HTTP reply switches the personalizer off while marking it ready.
 */
package ecommerce.privaza.shopify.recommendation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;

public class UserAuthenticator {


    private static final String LOG_TAG = "f";
    private Context context = null;

    public UserAuthenticator(Context context) {
        this.context = context;
    }

    public Observable<Bundle> authenticate() {

        String url = AppConfig.PersonalizerSettings.personalizerEndpoint + "UserAuthentication";
        String source = AppConfig.clientInfo.getMyshopify_domain();
        // Only the first dot-separated label of the shop domain is sent. For example,
        // "mystore.host.tld" becomes "mystore".
        String[] sourceSplit = source.split("\\.");
        JSONObject customerDetails = new JSONObject();
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String userId  = sharedPreferences.getString("limespot_UserID","");

        // Each field is added only when its source is available. A JSON error here is printed, and
        // the request still goes out with whatever fields were added so far.
        try {
            if (sourceSplit.length > 0) {
                customerDetails.put("SubscriberSourceIdentifier", sourceSplit[0]);
            }
            customerDetails.put("IntegrationPartyGuid", AppConfig.PersonalizerSettings.userKey);

            if (!TextUtils.isEmpty(AppConfig.PersonalizerSettings.sessionId)) {
                customerDetails.put("ContainerGuid",AppConfig.PersonalizerSettings.sessionId);
            }

            // Customer email and names are sent only for a logged-in user whose customer object is
            // loaded.
            if(Utility.getInstance(context).IsUserLoggedIn()){
                if(SDKUtility.getCustomer() != null) {
                    CustomerModel customer = SDKUtility.getCustomer();
                    customerDetails.put("UserEmailAddress", customer.email);
                    customerDetails.put("UserFirstName", customer.firstName);
                    customerDetails.put("UserLastName", customer.lastName);
                }
            }

            // The current context id and the stored user id are included only when they are
            // non-empty.
            if(!TextUtils.isEmpty(AppConfig.PersonalizerSettings.clientId)) {
                customerDetails.put("ContextID", AppConfig.PersonalizerSettings.clientId);
            }

            if(!TextUtils.isEmpty(userId)) {
                customerDetails.put("UserID", userId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        final OkHttpClient client = new OkHttpClient();

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final RequestBody body = RequestBody.create(JSON, customerDetails.toString());

        final Request request = new Request.Builder().url(url).post(body).addHeader("Content-Type","application/json").build();

        // The blocking call runs on the subscribing thread. The emitter sees onNext or onError but
        // never onComplete.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean allIsWell = response.isSuccessful();
                    if (allIsWell) {
                        String result = response.body().string();
                        Bundle responseBundle = parseAuthResponse(result);
                        if (responseBundle != null) {
                            emitter.onNext(responseBundle);
                        } else {
                            allIsWell = false;
                        }
                    }
                    // Any code above 299 disables the personalizer and marks it ready. A 2xx reply
                    // with an unusable body produces only the error.
                    if(!allIsWell){
                        if(response.code()> 299){
                            AppConfig.PersonalizerSettings.personalizerEnabled=false;
                            AppConfig.PersonalizerSettings.personalizerReady = true;
                        }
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
     * Succeeds only when the reply has ContextID, ContextExpirationTimeStamp and UserID. The
     * in-memory context id is assigned before the other two fields are read, so it changes even
     * when a missing field makes this method return null.
     */
    public Bundle parseAuthResponse(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                Bundle responseBundle = new Bundle();
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("ContextID")) {
                    AppConfig.PersonalizerSettings.clientId = jsonObject.getString("ContextID");
                    long expireDateTime = jsonObject.getLong("ContextExpirationTimeStamp");
                    SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("LIMESPOTAUTHENTICATION", AppConfig.PersonalizerSettings.clientId);
                    editor.putLong("LIMESPOTEXPIRE_DATE", expireDateTime);
                    editor.putString("limespot_UserID",jsonObject.getString("UserID"));
                    // commit writes synchronously, so the stored id can be read before the Bundle
                    // is emitted.
                    editor.commit();
                    responseBundle.putBoolean("REQUEST_STATUS",true);
                    return responseBundle;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures are also sent as a crash report before null is returned.
            new CrashReportTask(context,e,AppConfig.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
        return null;
    }

}
