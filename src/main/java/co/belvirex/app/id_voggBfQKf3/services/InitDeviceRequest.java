package co.belvirex.app.id_voggBfQKf3.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import co.belvirex.app.store.R;

import ecommerce.privaza.shopify.cart3.CountryFetcher;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.CountryModel;
import privaza.android.baselib.network.AsyncRequestSender;
import privaza.android.baselib.network.ResponseHandler;

/**
 * Sends the init GET and replies to replyMessenger with what = 1 in both outcomes, also turning
 * server flags into force-update or maintenance local broadcasts.
 */
public class InitDeviceRequest extends ResponseHandler {

    private static final String TAG = "b";
    private Messenger replyMessenger = null;
    private Context context;
    private JSONObject params;
    private String code;

    public InitDeviceRequest(Messenger messenger, Context context, JSONObject params) {
        this.params = params;
        this.replyMessenger = messenger;
        this.context = context;
    }

    /**
     * A non-empty code is sent as the first query parameter, ahead of device_token and mac_id.
     */
    public InitDeviceRequest(Messenger messenger, Context context, JSONObject params, String code) {
        this.params = params;
        this.replyMessenger = messenger;
        this.context = context;
        this.code=code;
    }

    public void sendInitRequest() {
        try {
            AsyncRequestSender requestSender = new AsyncRequestSender(this);
            requestSender.addHeader("Api-Key",params.getString("api_key"));
            requestSender.addHeader("App-Id", params.getString("app_id"));
            requestSender.addHeader("sdk", "true");
            requestSender.addHeader("Code-Version", "121");
            requestSender.addHeader("PNS-Type","FCM");
            // App-Language is sent only while a restart is pending and a language is selected.
            if (AppConfig.RestartState.restartPending && AppConfig.clientInfo.getSelectedLanguage() != null) {
                // Set the language if it is not empty
                requestSender.addHeader("App-Language", AppConfig.clientInfo.getSelectedLanguage().getCountry_code());
            }
            requestSender.addHeader("Version-No", String.valueOf(67L));
            requestSender.addHeader("Platform","ANDROID");

            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if ( installer != null  && installer.equals( context.getResources().getString(R.string.installed_from_google) ) ){
                requestSender.addHeader("Source",context.getResources().getString(R.string.source_store));
            }else{
                requestSender.addHeader("Source",context.getResources().getString(R.string.source_testing));
            }

            PlobalFunctions prefs_loaclzn=PlobalFunctions.getInstance(context.getApplicationContext());
            String gcmregid = prefs_loaclzn.getRegistrationId();
            String macId = prefs_loaclzn.getMacId();

            String URL = prefs_loaclzn.getApiBaseUrl(context);

            if (!TextUtils.isEmpty(URL)) {
                // Both branches build the same query; only the separator before device_token
                // differs, so that the first parameter takes "?". Values are appended unencoded,
                // so a null token or id becomes the text "null".
                if(!TextUtils.isEmpty(this.code)){
                    URL += "init?code=" + code;
                    URL+="&device_token="+gcmregid+"&mac_id="+macId;
                }else {
                    URL += "init";
                    URL+="?device_token="+gcmregid+"&mac_id="+macId;
                }

                // An empty base URL or any exception here means no request and no reply, and the
                // exception is dropped.
                requestSender.get(URL);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        try {

            Logger.debug(TAG, "onFailure");

            // The reply is sent even when the body is null, in which case it carries only
            // REQUEST_STATUS false.
            Message message = Message.obtain(null, 1);

            Bundle data = new Bundle();
            if (responseBytes != null){

                if (!TextUtils.isEmpty(new String(responseBytes))) {
                    try {
                        String response = new String(responseBytes);
                        data.putString("RESPONSE", response);

                        JSONObject jsonObject = new JSONObject(response);
                        int error_ = jsonObject.getInt("error");
                        int status_code = jsonObject.getInt("status");

                        // A force update needs HTTP 426 together with body status 426 and error 1.
                        // For any other HTTP code, body status 404 or 200 with error 1 signals
                        // maintenance.
                        if (statusCode == 426){
                            if(status_code == 426 && error_==1){
                                String message_update = jsonObject.getString("message");

                                Intent intent = new Intent("force_update_broadcast");
                                intent.putExtra("extra_details", message_update);
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                        else{
                            if((status_code==404 || status_code==200) && error_==1){
                                String message_update = jsonObject.getString("message");

                                Intent intent = new Intent("force_maintenance_broadcast");
                                intent.putExtra("extra_details", message_update);
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    } catch (Exception e) {
                        CrashReportTask crashReportTask = new CrashReportTask(context, e,
                                ClientCredentials.appId, ClientCredentials.apiKey, "");
                        crashReportTask.execute(new String[0]);
                    }

                }else{
                    data.putString("RESPONSE", context.getResources().getString(R.string.preview_fail_msg));
                }
            }
            data.putBoolean("REQUEST_STATUS", false);
            message.setData(data);
            // A null replyMessenger throws here and the outer catch drops the reply without
            // notice.
            replyMessenger.send(message);

        } catch (Exception e) {
        }

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        try {
            // 1. fetch the country api
            Bundle bundle = new Bundle();
            bundle.putString(context.getResources().getString(R.string.tag_all_countries_api), context.getResources().getString(R.string.tag_all_countries_api));

            io.reactivex.observers.DisposableObserver countrySubscriber = new io.reactivex.observers.DisposableObserver() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {
                    onCountriesLoaded((ArrayList) o);
                }

                public void onCountriesLoaded(ArrayList<CountryModel> countryModels) {

                }
            };

            CountryFetcher countryFetcher = new CountryFetcher(context,bundle);

            countryFetcher.fetchCountries().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(countrySubscriber);

            String response = new String(responseBytes);
            if (!TextUtils.isEmpty(response)) {

                // The reply is sent before the body is parsed, so a parse failure below cannot
                // withhold it. An empty body sends no reply at all.
                Message message = Message.obtain(null, 1);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", true);
                data.putString("RESPONSE", response);
                message.setData(data);
                replyMessenger.send(message);

                JSONObject jsonObject = new JSONObject(response);

                int error = jsonObject.getInt("error");
                int status_code = jsonObject.getInt("status");

                // On success the HTTP code is not checked; only body status and error pick the
                // broadcast.
                if(status_code==426 && error==1){
                    String message_update = jsonObject.getString("message");

                    Intent intent = new Intent("force_update_broadcast");
                    intent.putExtra("extra_details", message_update);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                else{
                    if((status_code==404 || status_code==200) && error==1){
                        String message_update = jsonObject.getString("message");

                        Intent intent = new Intent("force_maintenance_broadcast");
                        intent.putExtra("extra_details", message_update);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }

            }

        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(context, e,
                    ClientCredentials.appId, ClientCredentials.apiKey, "");
            crashReportTask.execute(new String[0]);
        }
    }
}
