/*
 * Sends an authenticated POST whose body is always an empty JSON object and returns the reply body
 * as an RxJava Observable of String. send builds the client and a request carrying a Basic
 * Authorization header made from the app API key and token held by Utility. The call runs only
 * when the Observable is subscribed. On a 401, the inner authenticator offers the same credential,
 * and it stops when the failed request already carried that credential.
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

public class EmptyBodyPostRequest extends ResponseHandler {
    public final String label;
    private String url;
    private Utility utility;
    private Context context = null;

    public EmptyBodyPostRequest(Context context, String url, String response_label) {
        this.context = context;
        utility = Utility.getInstance(context);
        label = response_label;
        this.url = url;
    }

    public Observable<String> send() {

        // Each send call builds a new client with one-minute connect, write and read timeouts. The
        // authenticator below is attached so that OkHttp consults it when the server answers 401.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES).authenticator(new BasicAuthenticator()).build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();

        // An empty JSONObject serializes to "{}", so the posted body is always those two
        // characters.
        RequestBody body = RequestBody.create(JSON, String.valueOf(json));

        // The header value is "Basic " plus Base64 of "key:token". NO_WRAP keeps the encoding on
        // one line, as a header value needs.
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Authorization", "Basic " + Base64.encodeToString((utility.getApp_api_key() + ":" + utility.getApp_token()).getBytes(), Base64.NO_WRAP))
                .build();
        // Nothing is sent until subscription. execute() then blocks the subscribing thread, so
        // subscribers need a background scheduler. Each new subscription repeats the POST.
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
            // Key and token are read again here. If they changed after the request was built, the
            // header differs and OkHttp retries once with the new value. A second 401 then matches
            // and ends the retries.
            if (credential.equals(response.request().header("Authorization"))) {
                return null; // If we already failed with these credentials, don't retry.
            }

            return response.request().newBuilder()
                    .header("Authorization", credential)
                    .build();
        }
    }
}
