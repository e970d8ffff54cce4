/*
 * Wraps one blocking OkHttp POST in a cold RxJava Observable. Each subscription builds the request
 * from the stored url and payload, uses a new client with one-minute connect and read timeouts,
 * and parses the whole body as a JSON object.
 */
package ecommerce.plobalapps.shopify.cart3.hooks;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts a cart hook's JSON payload to the hook's url and emits the JSON object it answers with. A
 * non-2xx status or a body that is not a JSON object ends with an error.
 */
public class ActionRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final JSONObject payload;

    public ActionRequest(String url, JSONObject payload) {
        this.url = url;
        this.payload = payload;
    }

    /**
     * Nothing is sent until subscription; the call blocks, so subscribe on a background scheduler.
     */
    public Observable<JSONObject> execute() {
        return Observable.create(emitter -> {
            try {
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(JSON, payload.toString())).build();
                // A new client is built for every call, so no connection pool or cache is shared
                // between calls.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES).build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    // A 2xx body that is not a JSON object throws a JSONException here, and the
                    // catch turns it into onError.
                    emitter.onNext(new JSONObject(response.body().string()));
                    emitter.onComplete();
                } else {
                    // A non-2xx status ends with a Throwable whose message is empty, and the
                    // status code is not passed on.
                    emitter.onError(new Throwable(""));
                }
            } catch (Exception e) {
                // Once the subscriber has disposed, onError is skipped, so a cancelled call's
                // failure is dropped instead of going to RxJava's global error handler.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Same as execute().
     */
    public Observable<JSONObject> fetch() {
        return execute();
    }
}
