/*
 * Keeps the customer's access token alive by renewing it when its expiry is close, and broadcasts
 * a logout when renewal is not possible. When the configured customer account type equals the
 * accounts_password string, renewal is skipped and a logout is broadcast at once. Otherwise, for a
 * logged-in user, the day gap between now and the token's expiry is compared with the stored
 * renew_days value. If the gap is within that limit, a renewal request is sent. A new non-empty
 * token is persisted and installed in SDKUtility. An empty response, an error or a failed store
 * each broadcast a logout.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.image.ProductMapper;
import ecommerce.privaza.shopify.account.TokenRenewal;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;

public class SessionRenewTask {
    private static final String LOG_TAG = "ap";
    private Messenger messenger = null;
    private Context context = null;
    private int messageWhat;
    private Utility utility;

    static String getLogTag(){
        return LOG_TAG;
    }

    public SessionRenewTask(int messageWhat, Messenger messenger, Context context) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
    }

    /**
     * Function to renew the existing session
     */
    public void renewSession() {
        // Both the null and empty checks come before equals, so an unset customer account type
        // goes to the renewal branch.
        if (!TextUtils.isEmpty(AppConfig.clientInfo.getCustomer_account()) && AppConfig.clientInfo.getCustomer_account().equals(context.getString(R.string.accounts_password))) {
            broadcastLogout();
        } else {
            if (utility.IsUserLoggedIn()) {
                CustomerModel.AccessTokenModel model = SDKUtility.getCustomerAccessToken();
                String halfDaysLimit = utility.getUserDetailsByKey("renew_days");
                // The gap is measured in whole days from the current time to model.expiresAt and
                // truncated to an int. This line needs a non-null token model for a logged-in
                // user.
                int dayDifference = (int) ProductMapper.elapsedTime(Calendar.getInstance().getTime(), model.expiresAt, TimeUnit.DAYS);

                Logger.debug(LOG_TAG, "Day Difference From Today : " + dayDifference);
                Logger.debug(LOG_TAG, "Half Days Count : " + halfDaysLimit);
                // renew_days must hold an integer string for the parse to succeed. Example: a gap
                // of 3 with renew_days "7" sends a renewal, while a gap of 10 does not.
                if (dayDifference <= Integer.parseInt(halfDaysLimit)) {
                    Logger.debug(LOG_TAG, "Sent Renew token request");
                    new TokenRenewal(ClientFactory.getInstance(), SDKUtility.graphClient()).renewAccessToken(model.accessToken, new ServiceCallbacks.ResponseCallback() {
                        @Override
                        public void onResponse(Object o) {
                            handleRenewedToken((CustomerModel.AccessTokenModel) o);
                        }

                        public void handleRenewedToken(CustomerModel.AccessTokenModel accessTokenModel) {
                            // A null response or an empty token string counts as failure and logs
                            // the user out.
                            if (accessTokenModel != null && !TextUtils.isEmpty(accessTokenModel.accessToken)) {
                                try {
                                    Logger.debug(LOG_TAG, "Token renewed successfully");
                                    Gson gson = new Gson();
                                    String jsonString = gson.toJson(accessTokenModel);
                                    // The new token is saved as JSON under CUSTOMERNEWTOKEN before
                                    // the renew days are stored and the in-memory token is
                                    // replaced. An exception at any of these steps triggers a
                                    // logout.
                                    utility.storeUserDetailsByKeyValuePair("CUSTOMERNEWTOKEN", jsonString);
                                    utility.storeRenewDays(accessTokenModel);
                                    SDKUtility.setCustomerAccessToken(accessTokenModel);
                                } catch (Exception e) {
                                    broadcastLogout();
                                }
                            } else {
                                broadcastLogout();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Any network or query error during renewal ends the session instead
                            // of retrying.
                            broadcastLogout();
                        }
                    });
                } else {
                    // No request is made when expiry is further away than the limit, and the
                    // current token stays in use.
                    Logger.debug(LOG_TAG, "Renewed token ignored as not required");
                }
            }
        }
    }

    /**
     * broadcast logout
     */
    private void broadcastLogout() {
        try {
            Logger.debug(LOG_TAG, "Failed to renew session");
            // Receivers registered for the logout_broadcast action handle the actual sign-out.
            Intent broadcastIntent = new Intent("logout_broadcast");
            context.sendBroadcast(broadcastIntent);


        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
