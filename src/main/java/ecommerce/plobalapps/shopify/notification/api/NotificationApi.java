/*
 * Every call goes through the private get(), which runs one blocking OkHttp call on a new client
 * per subscription and emits the body text. Inbox calls build the notifications URL with app_id
 * and an optional last_id, and parse the body as JSON. The parsed JSON is then mapped either to a
 * notification list or to a ConfigModel holding the list and the unread count. fetchContent uses
 * only the url given at construction.
 */
package ecommerce.plobalapps.shopify.notification.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.NotificationModel;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ConfigModel;

/**
 * The app's notification inbox (feature "31") on the app maker's API, and plain downloads of the
 * content behind a notification or webview link.
 *
 * Inbox requests go to {base url}notifications with the client credential headers, and answer
 * {"notifications": [...], "unread_count": n}.
 */
public class NotificationApi {

    private final Context context;
    private final String url;

    /**
     * url is the content link for fetchContent(); the inbox calls ignore it.
     */
    public NotificationApi(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Downloads the content at the link and emits it as text.
     */
    public Observable<String> fetchContent() {
        // No client credential headers are sent with content downloads.
        return get(new Request.Builder().url(url).get().build());
    }

    /**
     * Loads the first inbox page; object1 holds the notifications, object2 the unread count.
     */
    public Observable<ConfigModel> pullNotifications() {
        // The empty id means no last_id is sent, so this is the same request as
        // fetchNotifications("").
        return inbox("").map(this::toConfigModel);
    }

    /**
     * Same request as pullNotifications(), read for its unread count (object2).
     */
    public Observable<ConfigModel> fetchNotificationCount() {
        // The same request and parsing run here, so the notification list is also downloaded and
        // decoded.
        return pullNotifications();
    }

    /**
     * One inbox page: the notifications older than lastNotificationId, or the newest ones when it
     * is empty.
     */
    public Observable<ArrayList<NotificationModel>> fetchNotifications(String lastNotificationId) {
        return inbox(lastNotificationId).map(this::toNotifications);
    }

    private Observable<JSONObject> inbox(String lastNotificationId) {
        // "notifications" is appended directly to the base url, so the base must end with a slash.
        // A base ending in v1/ gives v1/notifications, while one ending in v1 would give
        // v1notifications.
        Uri.Builder uri = Uri.parse(PlobalFunctions.getInstance(context).getBaseUrl(context) + "notifications").buildUpon()
                .appendQueryParameter("app_id", AppConfig.clientInfo.getApp_id());
        // TextUtils.isEmpty covers both null and "", and either one leaves out last_id.
        if (!TextUtils.isEmpty(lastNotificationId)) {
            uri.appendQueryParameter("last_id", lastNotificationId);
        }
        Request request = new Request.Builder().url(uri.build().toString()).get()
                .addHeader("api-key", ClientCredentials.apiKey)
                .addHeader("app-id", ClientCredentials.appId)
                .build();
        // A 2xx body that is not a JSON object fails here with the JSONException from the
        // constructor.
        return get(request).map(JSONObject::new);
    }

    private ArrayList<NotificationModel> toNotifications(JSONObject response) {
        // A missing notifications field, or one that is not an array, gives an empty list rather
        // than an error.
        String list = response.optJSONArray("notifications") != null ? response.optJSONArray("notifications").toString() : "[]";
        // The result is copied into a new ArrayList because Arrays.asList returns a fixed-size
        // list.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(list, NotificationModel[].class)));
    }

    private ConfigModel toConfigModel(JSONObject response) {
        ConfigModel model = new ConfigModel();
        model.object1 = toNotifications(response);
        // unread_count defaults to 0 when it is absent or not numeric, and it is stored boxed as
        // an Integer in object2.
        model.object2 = response.optInt("unread_count", 0);
        return model;
    }

    private static Observable<String> get(Request request) {
        return Observable.create(emitter -> {
            try {
                // A new client is built for every call, with one-minute connect and read timeouts.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(1, TimeUnit.MINUTES).build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    emitter.onNext(response.body().string());
                    emitter.onComplete();
                } else {
                    // A non-2xx status emits an error with an empty message.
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
}
