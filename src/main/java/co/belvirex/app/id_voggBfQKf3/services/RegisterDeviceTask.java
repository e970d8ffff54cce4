/*
 * Registers the device token and mac id with the API on a background thread. AsyncTask runs
 * doInBackground, which calls registerDevice to send a form-encoded PUT to "register-device" with
 * app, platform, language and version headers. onPostExecute then passes the ResponseModel to
 * handleResponse on the main thread. Only an HTTP 200 whose JSON body has error 0 calls
 * prefs.handlePermissionResult(true). Any other outcome leaves prefs untouched, including the null
 * result from an empty base URL or a thrown exception.
 */
package co.belvirex.app.id_voggBfQKf3.services;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.network.HttpRequester;

public class RegisterDeviceTask extends AsyncTask {

    private ResponseModel response;
    private String deviceToken = "";
    private String macId = "";
    private Context context;
    private PlobalFunctions prefs;
    private AppHelper appConfig;

    @Override
    protected Object doInBackground(Object[] params) {
        // registerDevice ignores these arguments and sends the token and mac id given to the
        // constructor.
        return registerDevice((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResponse((ResponseModel) o);
    }

    public RegisterDeviceTask(Context context, String deviceToken, String macId) {
        this.deviceToken = deviceToken;
        this.macId = macId;
        this.context = context;
        prefs = PlobalFunctions.getInstance(context);
        appConfig = AppHelper.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    protected ResponseModel registerDevice(String... params) {
        try {
            String baseurl = prefs.getApiBaseUrl(context);
            if (!TextUtils.isEmpty(baseurl)) {


                String url = baseurl + "register-device";
                ContentValues headers = new ContentValues();
                headers.put("App-Id", appConfig.getAppId());
                headers.put("Platform", "ANDROID");
                headers.put("PNS-Type", "FCM");
                headers.put("Code-Version", "121");
                headers.put("Api-Key", appConfig.getApiKey());

                if (AppConfig.RestartState.restartPending && AppConfig.clientInfo.getSelectedLanguage() != null) {
                    // Set the language if it is not empty
                    headers.put("App-Language", AppConfig.clientInfo.getSelectedLanguage().getCountry_code());
                }

                headers.put("Version-No", String.valueOf(67L));
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if ( installer != null  && installer.equals( context.getResources().getString(R.string.installed_from_google) ) ){
                    headers.put("Source",context.getResources().getString(R.string.source_store));
                }else{
                    headers.put("Source",context.getResources().getString(R.string.source_testing));
                }

                // With token T and mac id M the body is "device_token=T&mac_id=M"; the result is
                // also kept in the response field.
                response = HttpRequester.getInstance(context).sendRequest(url, "application/x-www-form-urlencoded", "PUT", "", "device_token=" + deviceToken + "&mac_id=" + macId, headers);
                return response;
            }
        } catch (Exception e) {


        }

        // Reached when the base URL is empty or any step above throws; handleResponse then does
        // nothing.
        return null;
    }

    protected void handleResponse(ResponseModel response) {
        super.onPostExecute(response);

        if (response != null) {
            try {
                if (!TextUtils.isEmpty(response.getResponse())) {

                    JSONObject object = new JSONObject(response.getResponse());

                    int returnVal = object.getInt("error");
                    // Both checks must pass: HTTP 200 with {"error":0} marks the result, while
                    // HTTP 200 with {"error":1} or a non-200 status does not.
                    if (response.getResponse_code() == 200 && returnVal == 0) {
                        prefs.handlePermissionResult(true);
                    }

                }
            } catch (Exception e) {

            }
        }
    }
}
