/*
 * Posts the logged-in customer's email and names, together with the stored user id, to the
 * personalizer's Users endpoint. The request is built when registerUser is called, including the
 * context-id header taken from AppConfig, and it is sent on subscribe. A 2xx reply emits an empty
 * Bundle without reading the body. Any other reply or exception ends in an error.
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

public class UserRegistrar {

    private static final String LOG_TAG = "g";
    private Context context = null;

    public UserRegistrar(Context context) {
        this.context = context;
    }

    public Observable<Bundle> registerUser() {
        String url = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Read from the same preference that UserAuthenticator.parseAuthResponse writes. When it
        // is empty, no Identifier is sent.
        String userId  = sharedPreferences.getString("limespot_UserID","");
        url = AppConfig.PersonalizerSettings.personalizerEndpoint + "Users";

        JSONObject customerDetails = new JSONObject();

        try {
            // Customer fields are included only for a logged-in user with a loaded customer.
            // Otherwise the body can be an empty JSON object.
            if(Utility.getInstance(context).IsUserLoggedIn()){
                if(SDKUtility.getCustomer() != null) {
                    CustomerModel customer = SDKUtility.getCustomer();
                    customerDetails.put("EmailAddress", customer.email);
                    customerDetails.put("FirstName", customer.firstName);
                    customerDetails.put("LastName", customer.lastName);
                }
            }

            if(!TextUtils.isEmpty(userId)) {
                customerDetails.put("Identifier", userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final OkHttpClient client = new OkHttpClient();

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final RequestBody body = RequestBody.create(JSON, customerDetails.toString());

        // The context id is read here, so an id obtained after registerUser is called is not used
        // by this request.
        final Request request = new Request.Builder()
                .url(url)
                .post(body).addHeader("Content-Type","application/json")
                .addHeader("X-Personalizer-Context-ID",AppConfig.PersonalizerSettings.clientId)
                .build();


        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean allIsWell = response.isSuccessful();
                    if (allIsWell) {
                        // Success carries no data: an empty Bundle is emitted and the response
                        // body is never read.
                        Bundle responseBundle = new Bundle();
                        if (response.code()>= 200 && response.code()< 300) {
                            emitter.onNext(responseBundle);
                        } else {
                            allIsWell = false;
                        }
                    }
                    if(!allIsWell){
                        // Failure is signalled with an empty message. Network exceptions are
                        // forwarded unchanged by the catch below.
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });

    }

}
