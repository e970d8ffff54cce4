/*
 * Builds a request with the caller's HTTP method, the JSON body and a shop header read from
 * AppConfig.clientInfo. The request runs blocking on a new client with one-minute timeouts. A 2xx
 * body is parsed into a JSONObject and emitted, and any failure becomes onError.
 */
package ecommerce.plobalapps.shopify.cart3.request;

import android.content.Context;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;

/**
 * Sends a JSON body with the given method (POST, PUT) and the shop domain header, and emits the
 * JSON object the server answers with. A non-2xx status ends with an error.
 */
public class JsonApiRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final String url;
    private final JSONObject body;
    private final Context context;
    private final String method;

    public JsonApiRequest(String url, JSONObject body, Context context, String method) {
        this.url = url;
        this.body = body;
        this.context = context;
        this.method = method;
    }

    /**
     * Nothing is sent until subscription; the call blocks, so subscribe on a background scheduler.
     */
    public Observable<JSONObject> fetch() {
        return Observable.create(emitter -> {
            try {
                Request request = new Request.Builder().url(url)
                        .addHeader("x-plobal-shop-url", AppConfig.clientInfo.getMyshopify_domain())
                        .method(method, RequestBody.create(JSON, body.toString())).build();
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES).build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    // A 2xx body that is not a JSON object fails with the parse exception.
                    emitter.onNext(new JSONObject(response.body().string()));
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(""));
                }
            } catch (Exception e) {
                // After disposal the error is dropped.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }
}
