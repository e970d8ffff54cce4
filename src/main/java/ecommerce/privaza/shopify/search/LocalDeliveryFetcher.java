/*
 * Loads the delivery times available for the date selected on the integration's
 * CartLocalDeliveryModel. The request goes to that model's URL, with the shop's myshopify domain
 * and the date as query parameters. On subscribe, a blocking GET runs, and parseDates writes the
 * outcome into the caller's Bundle, which is then emitted. A missing body, invalid JSON or a
 * failed request becomes an error, unless the subscriber has already disposed.
 */
package ecommerce.privaza.shopify.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

import ecommerce.privaza.shopify.AppResources;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;

public class LocalDeliveryFetcher {


    private static final String TAG = "b";
    private IntegrationsModel integration;
    /**
     * This is the caller's Bundle. parseDates writes into it and returns this same object.
     */
    private Bundle extras;
    private Context context = null;

    public LocalDeliveryFetcher(Context context, IntegrationsModel integration, Bundle extras) {
        this.context = context;
        this.integration = integration;
        this.extras = extras;
    }

    public Observable<Bundle> fetch() {

        // The details object must be a CartLocalDeliveryModel. Otherwise fetch itself throws a
        // ClassCastException before any Observable exists.
        CartLocalDeliveryModel localDeliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();
        // The domain and date are concatenated without URL encoding.
        String url = localDeliveryModel.getUrl() + "?url=" + AppConfig.clientInfo.getMyshopify_domain() + "&date=" + localDeliveryModel.getSelected_date();
        Logger.debug("Customer URL", url);
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).get().build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    Bundle bundle = null;
                    if (isSuccess) {
                        final String resp = response.body().string();
                        bundle = parseDates(resp);
                        if (bundle != null) {
                            emitter.onNext(bundle);
                        } else isSuccess = false;
                    }
                    // The disposed check keeps RxJava from routing an error to its global handler
                    // after the subscriber has gone.
                    if (!isSuccess && !emitter.isDisposed()) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    /**
     * A non-empty array, for example ["10:00","12:00"], stores both times on the delivery model
     * and under the time-list key, with REQUEST_STATUS true. An empty array sets REQUEST_STATUS
     * false plus a no-times message, and still returns the Bundle. Null is returned only for empty
     * input or a parse failure, and fetch turns that into an error.
     */
    public Bundle parseDates(String jsonResponse) {
        if (TextUtils.isEmpty(jsonResponse)) return null;
        try {
            JSONArray jsonArray = new JSONArray(jsonResponse);
            if (jsonArray.length() > 0) {
                ArrayList<String> timeList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    timeList.add(jsonArray.getString(i));
                }
                // The delivery model is fetched again here so that the times are also cached on
                // the integration's details object.
                CartLocalDeliveryModel localDeliveryModel = (CartLocalDeliveryModel) integration.getDetailsObject();
                localDeliveryModel.setTimeListArrayList(timeList);
                extras.putBoolean("REQUEST_STATUS", true);
                extras.putStringArrayList(context.getString(AppResources.StringKeys.deliveryTimeListKey), timeList);
            } else {
                extras.putBoolean("REQUEST_STATUS", false);
                extras.putString(context.getString(AppResources.StringKeys.messageKey), context.getString(AppResources.StringKeys.noDeliveryTimesMessage));
            }
            return extras;
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        // Null tells fetch that parsing failed, so it signals an error instead of emitting.
        return null;
    }

}
