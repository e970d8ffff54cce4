/*
 * Fetches one fixed URL with an HTTP GET and delivers the response body as a single string through
 * an RxJava Observable. Each subscription builds a fresh OkHttp client and runs the request again
 * on the subscribing thread, then either emits the body and completes or ends with an error.
 */
package ecommerce.plobalapps.shopify.services.webview;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a page's content (GET) and emits it as text, for showing in a web view. A non-2xx status
 * ends with an error.
 */
public class WebContentLoader {

    private final String url;

    public WebContentLoader(String url) {
        this.url = url;
    }

    /**
     * Nothing is sent until subscription; the call blocks, so subscribe on a background scheduler.
     */
    public Observable<String> load() {
        return Observable.create(emitter -> {
            try {
                // Connect and read each get one minute; a timeout throws, and the catch below
                // turns it into an error.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES).build();
                Response response = client.newCall(new Request.Builder().url(url).get().build()).execute();
                // isSuccessful means a status from 200 to 299; any other status ends the stream
                // with an error and the body is never read.
                if (response.isSuccessful()) {
                    emitter.onNext(response.body().string());
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(""));
                }
            } catch (Exception e) {
                // Skips delivery when the subscriber has already disposed.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }
}
