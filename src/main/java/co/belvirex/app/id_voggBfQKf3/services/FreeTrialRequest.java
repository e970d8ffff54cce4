/*
 * Sends a free-trial request to the API's "userrequest" endpoint and reports the outcome to a
 * caller through a Messenger. The constructor stores the reply Messenger, the message code what
 * and a Bundle of inputs. submitFreeTrial reads email, phone, code and a JSON string of app
 * details from that Bundle, adds headers and posts a JSON body. This object is handed to
 * AsyncRequestSender as its handler, so the onSuccess and onFailure overrides of ResponseHandler
 * each send back a Message stamped with what and a REQUEST_STATUS flag.
 */
package co.belvirex.app.id_voggBfQKf3.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import co.belvirex.app.store.R;

import ecommerce.plobalapps.shopify.common.Utility;

import org.apache.http.Header;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.network.AsyncRequestSender;
import privaza.android.baselib.network.ResponseHandler;

public class FreeTrialRequest extends ResponseHandler{

    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * The what value of every reply Message this object sends, for both success and failure.
     */
    private int what;
    private Bundle params = null;
    private Utility utility;

    public FreeTrialRequest(int what, Messenger messenger, Context context, Bundle params) {
        this.what = what;
        this.replyMessenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
        this.params = params;
    }
    public void submitFreeTrial(){
        try {
            // The Bundle keys for email, phone and code are string resources, so the caller must
            // store values under those same resource strings; a missing key yields an empty
            // string.
            String email = params.getString(context.getString(R.string.email), "");
            String phone = params.getString(context.getString(R.string.id_phone), "");
            String code = params.getString(context.getString(R.string.preview_activity_preview_code), "");
            // app_details must be a JSON object with api_key and app_id. If it is absent, the
            // empty default makes the JSONObject constructor throw, and the catch ends the method
            // with nothing posted and no reply sent.
            String app_details = params.getString("app_details", "");
            JSONObject app_detailsJson =new JSONObject(app_details);

            AsyncRequestSender requestSender = new AsyncRequestSender(this);
            requestSender.addHeader("Api-Key",app_detailsJson.getString("api_key"));
            requestSender.addHeader("App-Id", app_detailsJson.getString("app_id"));

            requestSender.addHeader("sdk", "true");
            requestSender.addHeader("Code-Version", "121");
            requestSender.addHeader("Version-No", String.valueOf(67L));
            requestSender.addHeader("Platform","ANDROID");

            // Source gets the store value only when the installer package equals the
            // installed_from_google resource; a null installer, as for an app installed outside a
            // store, gets the testing value.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if ( installer != null  && installer.equals( context.getResources().getString(R.string.installed_from_google) ) ){
                requestSender.addHeader("Source",context.getResources().getString(R.string.source_store));
            }else{
                requestSender.addHeader("Source",context.getResources().getString(R.string.source_testing));
            }

            PlobalFunctions prefs_loaclzn=PlobalFunctions.getInstance(context);
            String URL = prefs_loaclzn.getApiBaseUrl(context);

            // With no base URL configured nothing is posted and no reply Message is ever sent, so
            // the caller hears nothing back.
            if (!TextUtils.isEmpty(URL)) {
                URL += "userrequest";
                // The body reuses the resource strings as keys for email and phone, and fixes type
                // to free_trial_request.
                JSONObject response = new JSONObject();
                response.put(context.getString(R.string.email),email);
                response.put(context.getString(R.string.id_phone),phone);
                response.put("type","free_trial_request");
                response.put("code",code);
                requestSender.post(context, URL, response.toString());

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {

        try {

            String response = new String(bytes);

            Logger.debug("Contact US - ", response);

            // Message.obtain with a null target is enough here, because Messenger.send delivers
            // the message to the Messenger's own handler.
            Message message = Message.obtain(null, what);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", true);
            // The raw body goes back under RESPONSE next to REQUEST_STATUS true, without any
            // parsing.
            data.putString("RESPONSE", response);

            message.setData(data);

            if (replyMessenger != null) {
                replyMessenger.send(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName());
        }



    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        try {
            Logger.debug("CountryHandler faileure - ", new String(bytes));

            Message message = Message.obtain(null, what);
            Bundle data = new Bundle();
            // A failure reply carries only REQUEST_STATUS false, with no RESPONSE entry.
            data.putBoolean("REQUEST_STATUS", false);

            message.setData(data);

            if (replyMessenger != null) {
                replyMessenger.send(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),
                    "", getClass().getSimpleName());
        }

    }
}
