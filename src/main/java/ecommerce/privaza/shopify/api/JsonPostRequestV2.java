/*
 * Sends a JSON object given at construction as an authenticated POST and exposes the response body
 * through an RxJava Observable of String. The request, with a Basic Authorization header derived
 * from the Utility API key and token, is built when send is called but executed only on
 * subscription. Successful responses emit their body; other statuses and thrown exceptions become
 * errors. The nested authenticator answers a 401 with a fresh credential unless the rejected
 * request already had that exact header.
 */
package ecommerce.privaza.shopify.api;

import android.content.Context;
import android.util.Base64;

import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONObject;

import privaza.android.baselib.network.ResponseHandler;

public class JsonPostRequestV2 extends ResponseHandler {
    public final String label;
    private String url;
    private Utility utility;
    /**
     * Turned into text with toString() inside send, so its contents at that moment are posted. It
     * must not be null by then.
     */
    private JSONObject body;
    private Context context = null;

    public JsonPostRequestV2(Context context, String url, String response_label, JSONObject body) {
        this.context = context;
        utility = Utility.getInstance(context);
        label = response_label;
        this.url = url;
        this.body = body;
    }

    public Observable<String> send() {

        // This client is new for every send call, with one-minute connect, write and read
        // timeouts. It routes 401 responses to the authenticator below.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES).authenticator(new BasicAuthenticator()).build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        RequestBody requestBody = RequestBody.create(JSON, body.toString());

        // Base64 with NO_WRAP turns "key:token" into a single-line token after "Basic ", as an
        // HTTP header requires.
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Authorization", "Basic " + Base64.encodeToString((utility.getApp_api_key() + ":" + utility.getApp_token()).getBytes(), Base64.NO_WRAP))
                .build();
        // The returned Observable is cold: each subscription executes the same request again.
        // execute() blocks, so a background scheduler is needed.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    if (success) {
                        String jsonData = response.body().string();
                        if (jsonData != null) {
                            emitter.onNext(jsonData);
                        } else {
                            success = false;
                        }
                    }
                    if (!success) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });


    }

    class BasicAuthenticator implements Authenticator {
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            String credential = "Basic " + Base64.encodeToString((utility.getApp_api_key() + ":" + utility.getApp_token()).getBytes(), Base64.NO_WRAP);
            // Comparing against the rejected request's header limits retries. If key or token
            // changed since the request was built, one retry goes out with the new credential, and
            // a 401 on that retry returns null.
            if (credential.equals(response.request().header("Authorization"))) {
                return null; // If we already failed with these credentials, don't retry.
            }

            return response.request().newBuilder()
                    .header("Authorization", credential)
                    .build();
        }
    }
}
