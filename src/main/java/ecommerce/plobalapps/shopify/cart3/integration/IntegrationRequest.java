/*
 * Follows the same blocking, cold-Observable pattern as the other request classes, with some
 * differences. A null request is sent as an empty JSON object, and each header key is copied as a
 * request header. Connect and read timeouts are two minutes each. The body is emitted as raw text
 * without parsing.
 */
package ecommerce.plobalapps.shopify.cart3.integration;

import io.reactivex.Observable;

import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Posts a JSON request to an integration's url with the given headers and emits the response body
 * (the html or data the integration answers with). A non-2xx status ends with an error.
 */
public class IntegrationRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final JSONObject request;
    private final JSONObject headers;

    public IntegrationRequest(String url, JSONObject request, JSONObject headers) {
        this.url = url;
        this.request = request;
        this.headers = headers;
    }

    /**
     * Nothing is sent until subscription; the call blocks, so subscribe on a background scheduler.
     */
    public Observable<String> execute() {
        return Observable.create(emitter -> {
            try {
                Request.Builder builder = new Request.Builder().url(url)
                        .post(RequestBody.create(JSON, request != null ? request.toString() : "{}"));
                // Headers are optional. Each top-level key becomes one header whose value is read
                // with getString; for example, {"X-Token":"abc"} adds the header X-Token: abc.
                if (headers != null) {
                    Iterator<String> keys = headers.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        builder.addHeader(key, headers.getString(key));
                    }
                }
                // These timeouts are twice as long as in the other request classes: two minutes
                // for connect and two for read.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES)
                        .readTimeout(2, TimeUnit.MINUTES).build();
                Response response = client.newCall(builder.build()).execute();
                if (response.isSuccessful()) {
                    // The body is emitted as text, so an empty 2xx body emits an empty string
                    // rather than an error.
                    emitter.onNext(response.body().string());
                    emitter.onComplete();
                } else {
                    // A non-2xx status fails with an empty-message Throwable, and the status code
                    // is lost.
                    emitter.onError(new Throwable(""));
                }
            } catch (Exception e) {
                // After disposal the error is dropped rather than delivered.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Same as execute().
     */
    public Observable<String> getObservable() {
        return execute();
    }

    /**
     * Same as execute().
     */
    public Observable<String> request() {
        return execute();
    }
}
