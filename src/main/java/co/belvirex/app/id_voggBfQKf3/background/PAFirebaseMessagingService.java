package co.belvirex.app.id_voggBfQKf3.background;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.activities.HandleNotificationActivity;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import co.belvirex.app.id_voggBfQKf3.services.RegisterDeviceTask;

import com.clevertap.android.sdk.n;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ecommerce.plobalapps.shopify.notification.api.NotificationApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ConfigModel;

public class PAFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = PAFirebaseMessagingService.class.getSimpleName();
    private NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.error(LOG_TAG, "From: " + remoteMessage.a());
        if (remoteMessage == null)
            return;
        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Logger.error(LOG_TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                Map<String,String> payload = remoteMessage.getData();
                IntercomPushClient in_client = new IntercomPushClient();

                if (in_client.isIntercomPush(payload)) {
                    in_client.handlePush(getApplication(), payload);
                } else {
                    handlePayload(remoteMessage.getData(), "");
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "Exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        PlobalFunctions appManger = PlobalFunctions.getInstance(getApplicationContext());
        String macId = appManger.getMacId();

        if (!TextUtils.isEmpty(s)) {
            AppSession.getCleverTap(this).a(s, true);
            appManger.saveRegistrationId(s);
            StoreHelper.instance.createNotificationChannels(this);
            if (!TextUtils.isEmpty(macId))
                new RegisterDeviceTask(getApplicationContext(), s, macId).execute();
        }
    }

    private void handlePayload(Map<String,String> data, String senderId) {
        String from = senderId;

        Logger.error(LOG_TAG, "push json: " + data.toString());

        String message = "", imageUrl = "", deepLink = "",
                notification_id = "", trigger_id = "", app_feature_id = "", feature_id = "";
        String wzrk_cid = "", wzrk_acts = "", coupon_code = "", product_id = "", variant_id = "";
        boolean navigateToLivePage = false;

        try {
            JSONObject json = new JSONObject();
            String title = getResources().getString(R.string.app_name);
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
                switch (entry.getKey()) {
                    case "wzrk_id":
                        String pushId = entry.getValue();
                        if (pushId.contains("_")) {
                            pushId = pushId.split("_")[0];
                        }
                        json.put("Campaign id", pushId);
                        break;
                    case "wzrk_cid":
                        wzrk_cid = entry.getValue();
                        break;
                    case "message":
                    case "nm":
                        String messageString = entry.getValue();
                        message = messageString;
                        json.put("message", messageString);
                        break;
                    case "title":
                    case "nt":
                        String titleString = entry.getValue();
                        title = titleString;
                        json.put("title", titleString);
                        break;
                    case "wzrk_acct_id":
                        String id = entry.getValue();
                        break;
                    case "wzrk_bp":
                        String imagePath = entry.getValue();
                        json.put("image_url", imagePath);
                        imageUrl = imagePath;
                        break;
                    case "wzrk_acts":
                        wzrk_acts = entry.getValue();
                        break;
                    case "wzrk_dl":
                        String deepLinkUrl = entry.getValue();
                        if (deepLinkUrl.contains("/live"))
                            navigateToLivePage = true;
                        json.put("target_url", entry.getValue());
                        deepLink = entry.getValue();
                        break;
                    case "coupon_code":
                        coupon_code = entry.getValue();
                        break;
                    case "product_id":
                        product_id = entry.getValue();
                        break;
                    case "variant_Id":
                        variant_id = entry.getValue();
                        break;
                    case "notification_id":
                        notification_id = entry.getValue();
                        json.put("notification_id", notification_id);
                        break;
                    case "trigger_id":
                        trigger_id = entry.getValue();
                        json.put("trigger_id", trigger_id);
                        break;
                    case "app_feature_id":
                        app_feature_id = entry.getValue();
                        json.put("app_feature_id", app_feature_id);
                        break;
                    case "feature_id":
                        feature_id = entry.getValue();
                        json.put("feature_id", feature_id);
                        break;
                    case "stream_id":
                        String stream_id = entry.getValue();
                        json.put("stream_id", stream_id);
                        break;
                }
            }
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            long timestamp = cal.getTimeInMillis();
            json.put("notification_received_time", TimeUnit.MILLISECONDS.toSeconds(timestamp));
            Intent resultIntent = new Intent(getApplicationContext(), HandleNotificationActivity.class);
            resultIntent.putExtra("json", json.toString());
            resultIntent.putExtra("extra_details", bundle);
            if (!json.isNull("target_url"))
                resultIntent.putExtra("target_url", json.getString("target_url"));

            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            resultIntent.putExtra("live_streaming_redirect", navigateToLivePage);

            PlobalFunctions manager = PlobalFunctions.getInstance(getApplicationContext());
            boolean appInFront = manager.booleanPreference(false, false);
            boolean notify = TextUtils.isEmpty(message) && TextUtils.isEmpty(imageUrl) ? false : true;
            notify = notify && appInFront;
            if (notify) {
                n.a(getApplicationContext()).c(bundle);

                if (TextUtils.isEmpty(imageUrl))
                    showNotification(getApplicationContext(), title, message, from, resultIntent, wzrk_cid, wzrk_acts, coupon_code, product_id, variant_id, deepLink);
                else
                    showNotificationWithImage(getApplicationContext(), title, message, from, resultIntent, imageUrl,
                            wzrk_cid, wzrk_acts, coupon_code, product_id, variant_id, deepLink);
                if (!manager.isAppInFront(this)) {
                    fetchConfig();
                }
            }
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Exception: " + e.getMessage());
        }
    }

    private void showNotification(Context context, String title,
                                  String subject, String senderId,
                                  Intent intent, String wzrk_cid,
                                  String wzrk_acts, String coupon_code,
                                  String product_id, String variant_id,
                                  String deepLink) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, subject, senderId, intent, null, wzrk_cid, wzrk_acts, coupon_code, product_id, variant_id, deepLink);
    }


    private void showNotificationWithImage(Context context, String title,
                                           String subject, String senderId, Intent intent, String imageUrl, String wzrk_cid,
                                           String wzrk_acts, String coupon_code, String product_id, String variant_id, String deepLink) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationHelper.showNotification(title, subject, senderId, intent, imageUrl, wzrk_cid, wzrk_acts, coupon_code, product_id, variant_id, deepLink);
    }

    private void fetchConfig() {
        try {
            PlobalFunctions appManager = PlobalFunctions.getInstance(getApplicationContext());
            if (appManager.getFeatureById("31") == null) {

                AppConfig.isLoggedIn = false;
            } else {
                AppConfig.isLoggedIn = true;
                NotificationApi api = new NotificationApi(getApplicationContext(), "");
                api.fetchNotificationCount()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new io.reactivex.observers.DisposableObserver<ConfigModel>() {
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onNext(ConfigModel o) {
                                handleConfig(o);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            public void handleConfig(ConfigModel configModel) {

                            }
                        });
            }
        } catch (Exception e){

        }
    }
}
