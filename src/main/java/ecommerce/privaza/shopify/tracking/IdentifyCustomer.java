/*
 * Sends a customer identify call as one GET request to the configured endpoint's api/identify
 * path. The JSON payload is Base64-encoded into the data query parameter, and the call is wrapped
 * in an RxJava Observable. The payload always carries the API token, and customer properties are
 * added only for a logged-in user whose customer object is available. On success the constructor's
 * Bundle is emitted back so the caller can continue with the same arguments.
 */
package ecommerce.privaza.shopify.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;

public class IdentifyCustomer {
    private AppSession session;
    private static final String TAG = IdentifyCustomer.class.getSimpleName();
    private Context context = null;
    private Bundle args;

    public IdentifyCustomer(Context context, Bundle args) {
        this.context = context;
        this.args = args;
        session = AppSession.getInstance(context.getApplicationContext());
    }

    public Observable<Bundle> send() {
        String url = AppConfig.KlaviyoSettings.endpoint + "api/identify";
        final JSONObject klaviyoJsonObject = new JSONObject();
        try {
            klaviyoJsonObject.put("token", AppConfig.KlaviyoSettings.apiKey);
            // $id is the session UUID when the settings are initialized, otherwise the customer's
            // own id. The other properties come from the same customer object.
            if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                JSONObject customerPropertiesObject = new JSONObject();
                if(AppConfig.KlaviyoSettings.initialized) {
                    customerPropertiesObject.put("$id", session.getOrCreateUuid());
                } else {
                    customerPropertiesObject.put("$id", SDKUtility.getCustomer().id);
                }
                customerPropertiesObject.put("$email", SDKUtility.getCustomer().email);
                customerPropertiesObject.put("$first_name", SDKUtility.getCustomer().firstName);
                customerPropertiesObject.put("$last_name", SDKUtility.getCustomer().lastName);
                customerPropertiesObject.put("storefront", "pa_mobile_app");
                klaviyoJsonObject.put("properties", customerPropertiesObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 text on a single line so it fits in one query parameter.
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        final String dataParam =  Base64.encodeToString(klaviyoJsonObject.toString().getBytes(),Base64.NO_WRAP);
        url = url + "?data="+ dataParam;
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .get().addHeader("Content-Type", "application/json")
                .build();

        // The request runs only on subscription and blocks the subscribing thread.
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    if (success) {
                        String responseBody = response.body().string();
                        // Success needs both a 2xx status and a body of exactly "1". Anything
                        // else, including "1" with extra whitespace, ends in onError with an
                        // empty-message Throwable.
                        if(responseBody.equals("1")){
                            emitter.onNext(args);
                        }else{
                            success = false;
                        }
                    }
                    if (!success) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
            }
        });

    }
}
