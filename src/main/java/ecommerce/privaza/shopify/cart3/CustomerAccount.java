/*
 * Builds an RxJava Observable that, when subscribed, runs a blocking OkHttp GET against a URL
 * taken from the Utility singleton and passes the body to parseCustomerAccount. The parser rejects
 * HTML or empty bodies, reads "customer_account" from the JSON, and saves it. It then compares the
 * stored account setting with resource strings to either record the current login flag or
 * broadcast a logout. The resulting Bundle carries REQUEST_STATUS and ID, plus TAG on success; a
 * null result or a failed request becomes onError.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;

/**
 * Fetches the store's customer account setting and applies it to the current login state.
 */
public class CustomerAccount {
    private static final String TAG = "ba";
    private int code;
    private Messenger messenger = null;
    private Context context = null;
    private Utility utility;

    public CustomerAccount(int code, Messenger messenger, Context context) {
        super();
        this.code = code;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
    }


    /**
     * The Request is built once per call here, but nothing is sent until subscription, and
     * execute() blocks whichever thread subscribes; each new subscription issues a fresh call with
     * the same request.
     */
    public Observable<Bundle> fetchCustomerAccount() {
        Logger.debug("Customer URL", utility.getURL(22));
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(utility.getURL(22))
                .get()
                .build();
        final OkHttpClient finalClient = client;
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
                                @Override
                                public void subscribe(ObservableEmitter<Bundle> subscriber) throws Exception {
                                    try {
                                        Response response = finalClient.newCall(request).execute();
                                        boolean success = response.isSuccessful();
                                        // Only a parse that throws yields null; a Bundle with
                                        // REQUEST_STATUS false is still delivered through onNext,
                                        // so subscribers must check that flag as well as handle
                                        // onError.
                                        if (success) {
                                            String strResponse = response.body().string();
                                            Bundle bundle = parseCustomerAccount(strResponse);
                                            if (bundle != null) {
                                                subscriber.onNext(bundle);
                                            } else {
                                                success = false;
                                            }
                                        }
                                        // in case request is failed
                                        if (!success) {
                                            // Reached for a non-2xx response or a null parse
                                            // result, with an empty-message Throwable, so the
                                            // cause is not distinguishable here.
                                            subscriber.onError(new Throwable(""));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        subscriber.onError(e);
                                    }
                                }
                            }
        );
    }


    public Bundle parseCustomerAccount(String strResponse) {
        try {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(strResponse)) {
                // Pattern.quote makes "html" literal and find() matches anywhere, so a JSON body
                // whose values merely contain "HTML" in any case is also treated as a failure.
                Pattern pattern = Pattern.compile(Pattern.quote("html"), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(strResponse);
                boolean isStrHTML = matcher.find();
                if (!isStrHTML) {

                    JSONObject responseObj = new JSONObject(strResponse);

                    // isNull is true both when the key is absent and when its value is JSON null;
                    // getString converts non-string values, e.g. 42 becomes "42".
                    if (!responseObj.isNull("customer_account")) {
                        String customer_account_settings1 = responseObj.getString("customer_account");
                        String customer_account_id = customer_account_settings1;

                        PlobalFunctions.getInstance(context).saveBasicDetails(customer_account_id);
                        // The setting compared below comes from Utility, read after the id is
                        // saved, not from the response body.
                        String customer_account_settings = Utility.getInstance(context).getCustomerAccountSettings();
                        boolean check_user_login_before_checkout = Utility.getInstance(context).IsUserLoggedIn();
                        if (!TextUtils.isEmpty(customer_account_settings)) {
                            // Guest or disabled settings copy the current login state into the
                            // bundle. A logged-in setting with a logged-in user sends
                            // "logout_broadcast" instead. Any other non-empty setting does
                            // neither, yet REQUEST_STATUS is still set true.
                            if (customer_account_settings.equalsIgnoreCase(context.getString(AppResources.StringKeys.guestAccount)) || customer_account_settings.equalsIgnoreCase(context.getString(AppResources.StringKeys.disabledAccount))) {
                                bundle.putBoolean(context.getString(AppResources.StringKeys.loggedInFlag), check_user_login_before_checkout);

                            } else if (customer_account_settings.equalsIgnoreCase(context.getString(AppResources.StringKeys.loggedInAccount))) {
                                if (check_user_login_before_checkout) {
                                    Intent intent = new Intent("logout_broadcast");
                                    context.sendBroadcast(intent);
                                }
                            }

                            bundle.putBoolean("REQUEST_STATUS", true);
                            bundle.putString("TAG", customer_account_id);
                        } else {
                            // A present id with no stored setting counts as failure, even though
                            // the id was already saved above.
                            bundle.putBoolean("REQUEST_STATUS", false);
                        }
                    } else {
                        bundle.putBoolean("REQUEST_STATUS", false);
                    }

                } else {
                    bundle.putBoolean("REQUEST_STATUS", false);
                }

            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            // ID is added on every non-exception path, failures included.
            bundle.putString("ID", context.getString(AppResources.StringKeys.userId));
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
            return null;
        }
    }


}
