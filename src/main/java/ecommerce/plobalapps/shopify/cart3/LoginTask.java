/*
 * Signs a customer in with email and password against the Shopify Storefront API and reports the
 * outcome either as a Messenger reply or through a TaskCallback. execute starts a chain of
 * asynchronous callbacks: an access token is created, the customer is fetched with that token,
 * and, when a checkout is stored, that checkout is associated with the customer before saving.
 * Saving writes the customer and token into SDKUtility, stores user details through Utility,
 * broadcasts a user update and sends the reply. Any failure in the chain goes to sendFailure,
 * which turns connection errors into an offline or generic message.
 */
package ecommerce.plobalapps.shopify.cart3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.wishlist.WishListRepository;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.account.CustomerAssociateMutations;
import ecommerce.privaza.shopify.account.CustomerByTokenFetcher;
import ecommerce.privaza.shopify.account.CustomerLogin;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.network.ConnectivityChecker;

public class LoginTask {

    /**
     * When non-null, results go only to this callback and replyMessenger is ignored; when null,
     * replyMessenger must be set, or the send throws and is only reported as a crash.
     */
    public TaskCallback listener;

    /**
     * Becomes the what value of every reply Message, so the receiver can match the reply to its
     * request.
     */
    private int requestId;
    private Messenger replyMessenger = null;
    private Context context = null;
    private String email;
    /**
     * Kept after the token request because sendResult hands it to storeUserDetails on success.
     */
    private String password;
    private SDKUtility sdkUtility;
    /**
     * Used in the fetch callback for storeRenewDays; sendResult looks up its own Utility instance.
     */
    Utility utility = null;

    public LoginTask(int requestId, Messenger replyMessenger, Context context, String email, String password, TaskCallback listener) {
        this.requestId = requestId;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.email = email;
        this.password = password;
        this.sdkUtility = SDKUtility.getInstance(context);
        this.listener= listener;
        utility = Utility.getInstance(context);
    }

    /**
     * Returns at once; the outcome arrives later on the callbacks, and each call starts a separate
     * request chain that reports to the same listener or messenger.
     */
    public void execute(){
        loginWithCredentials();
    }

    /**
     * The catch covers only exceptions thrown while the request is built and sent; in that case a
     * crash report is filed and neither the listener nor the messenger hears anything.
     */
    private void loginWithCredentials() {

        try {
            Storefront.CustomerAccessTokenCreateInput input = new Storefront.CustomerAccessTokenCreateInput(email, password);
            CustomerLogin customerLogin = new CustomerLogin(ClientFactory.getInstance(), SDKUtility.getNoCacheGraphClient());
            customerLogin.createAccessToken(input,new ServiceCallbacks.SuccessCallback<Storefront.CustomerAccessToken>() {
                @Override
                public void onSuccess(Storefront.CustomerAccessToken customerAccessToken) {
                    handleAccessToken(customerAccessToken);
                }

                @Override
                public void onModelError(Throwable error, ResponseModel model) {
                    // getMessage() may be null; sendFailure falls back to the generic error
                    // message in that case.
                    sendFailure(error.getMessage(),model);
                }
            });
        } catch (Exception e){
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }

    }

    /**
     * Second round trip, which turns the token into a CustomerModel. Saving starts before
     * storeRenewDays and trackAnalytics; with a stored checkout, saving and the reply happen in a
     * later callback, so analytics may be pushed before the caller is told of success.
     */
    private void handleAccessToken(Storefront.CustomerAccessToken customerAccessToken) {

        new CustomerByTokenFetcher(context, ClientFactory.getInstance(), SDKUtility.getNoCacheGraphClient())
                .fetchCustomerByToken(customerAccessToken, new ServiceCallbacks.SuccessCallback<CustomerModel>() {
                    @Override
                    public void onSuccess(CustomerModel customerModel) {
                        if (customerModel != null ){
                            Logger.debug("Login success", customerModel.email);

                            //link the existing checkout to the customer before saving
                            if (sdkUtility.getCheckoutNew() != null)
                                fetchCheckout(customerModel);
                            else
                                saveCustomer(customerModel);

                            // store renew days of access token.
                            utility.storeRenewDays(customerModel.accessToken);
                            //track Analytics
                            trackAnalytics(customerModel);
                        } else {
                            // A null model with an empty message makes sendFailure use the generic
                            // error, and a listener gets onTaskFailed(null).
                            sendFailure("", null);
                        }
                    }

                    @Override
                    public void onModelError(Throwable error, ResponseModel model) {
                        sendFailure(error.getMessage(),model);
                    }
                });
    }

    /**
     * Pushes a CleverTap profile with name, email, id and the three messaging opt-ins set to true,
     * then logs each entry. Name is first and last name joined by a space, so "Ana" and null give
     * "Ana null". Any exception here, including one from a null value in the logging loop, is
     * caught and reported, so it never changes the login outcome.
     */
    private void trackAnalytics(CustomerModel customerModel) {
        try {
            CleverTapAPI clevertap = AppSession.getCleverTap(context);
            Map<String, Object> propertiesMap = new HashMap<String, Object>();
            propertiesMap.put("Name", customerModel.firstName + " " + customerModel.lastName); // String
            propertiesMap.put("Email", customerModel.email); // Email address of the user
            propertiesMap.put("Identity", customerModel.id); // String or number
            propertiesMap.put("MSG-email", true); // Enable email notifications
            propertiesMap.put("MSG-push", true); // Enable push notifications
            propertiesMap.put("MSG-sms", true); // Enable sms notifications

            // push the profile to CleverTap
            clevertap.pushProfile(propertiesMap);

            Logger.debug("Analytics", "Analytics : Clevertap");
            Set<Map.Entry<String, Object>> entrySet = propertiesMap.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                Logger.debug("Analytics", entry.getKey().toString() + " : " + entry.getValue().toString() );
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * The customer and token go into SDKUtility before the reply, so code that reacts to the
     * broadcast or callback already sees the new session.
     */
    private void saveCustomer(CustomerModel customerModel) {
        SDKUtility.setCustomer(customerModel);
        SDKUtility.setCustomerAccessToken(customerModel.accessToken);
        sendResult(customerModel);
    }

    /**
     * Success needs a non-empty email; otherwise the bundle carries the generic error and
     * REQUEST_STATUS false. A listener gets onTaskCompleted("") in both cases, since only the
     * messenger path carries the bundle.
     */
    private void sendResult(CustomerModel customerModel) {
        try {
            Bundle res = new Bundle();
            if(!TextUtils.isEmpty(customerModel.email)) {

                Utility utility = Utility.getInstance(context);
                String shopifyId = customerModel.id;
                String email = customerModel.email;
                String firstname = customerModel.firstName;
                String lastName = customerModel.lastName;
                // clear local image data of the previous user.
                utility.clearLocalImageData();
                // The second argument is always null here, and the password is the one given to
                // the constructor.
                utility.storeUserDetails(shopifyId, null, email, firstname, lastName, password,customerModel);


                //notify listeners that the user changed
                Intent intent = new Intent("user_update_broadcast");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // sync the wishlist when the api token setting is on
                AppConfig.ApiSettings settings = null;
                boolean apiToken = settings.apiToken;
                if( apiToken) {
                    boolean sandbox = settings.useSandbox;
                    if (sandbox) {
                        WishlistManager.instance.loadWishlist(context);
                    } else {
                        WishListRepository.INSTANCE.sync(context);
                    }
                }

                // The key is itself a localized resource string, so the receiver must read the
                // message with the same resource.
                res.putString(context.getResources().getString(AppResources.StringKeys.messageKey), context.getResources().getString(AppResources.StringKeys.loginSuccess));
                res.putBoolean("REQUEST_STATUS", true);

            } else {
                res.putString(context.getResources().getString(AppResources.StringKeys.messageKey), context.getResources().getString(AppResources.StringKeys.genericError));
                res.putBoolean("REQUEST_STATUS", false);
            }

            // The listener takes precedence; the messenger is used only when no listener was
            // given.
            if (listener == null) {
                Message reply = Message.obtain(null, requestId);
                reply.setData(res);
                replyMessenger.send(reply);
            } else {
                listener.onTaskCompleted("");
            }
        } catch (Exception e){
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Normalizes the error text before reporting it. If it equals the connection-error string, the
     * device's connectivity decides: offline gives the no-internet message, online gives the
     * generic one. An empty message becomes the generic one, and a null message makes
     * equalsIgnoreCase throw, so the inner catch also picks the generic one.
     */
    private void sendFailure(String error, ResponseModel model) {
        try {
            Logger.debug("appdebug", "Failed to login");
            Bundle res = new Bundle();
            try {
                if (error.equalsIgnoreCase(context.getString(AppResources.StringKeys.connectionError))) {
                    if (!ConnectivityChecker.getInstance(context).isOnline()) {
                        error = context.getString(AppResources.StringKeys.noInternet);
                    } else {
                        error = context.getResources().getString(AppResources.StringKeys.genericError);
                    }
                }

                if (TextUtils.isEmpty(error)) {
                    error = context.getResources().getString(AppResources.StringKeys.genericError);
                }
            } catch (Exception e) {
                error = context.getResources().getString(AppResources.StringKeys.genericError);
            }
            if (listener == null) {
                Message reply = Message.obtain(null, requestId);
                res.putString(context.getResources().getString(AppResources.StringKeys.messageKey), error);
                res.putBoolean("REQUEST_STATUS", false);

                reply.setData(res);
                replyMessenger.send(reply);
            } else {
                // model is null on the null-customer path, so the listener then receives no
                // message text at all.
                if (model != null) {
                    model.setResponse(error);
                }
                listener.onTaskFailed(model);
            }
        } catch (Exception e){
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Associates the stored checkout with the new customer's token. Success and error both end in
     * saveCustomer, so a failed association never fails the login; only success replaces the
     * stored checkout with the returned one.
     */
    private void fetchCheckout(CustomerModel customerModel){
        String checkoutId = sdkUtility.getCheckoutNew().id;
        CustomerAssociateMutations mStoreAddressInfo = new CustomerAssociateMutations(ClientFactory.getInstance(), SDKUtility.getNoCacheGraphClient());
        mStoreAddressInfo.associateCustomer( new ID(checkoutId), customerModel.accessToken.token, new ServiceCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // The response is expected to be a CheckoutModel.
                handleCheckoutResponse((CheckoutModel) response);
            }

            public void handleCheckoutResponse(CheckoutModel checkoutNew) {
                sdkUtility.setCheckoutNew(checkoutNew);
                saveCustomer(customerModel);
            }

            @Override
            public void onError(Throwable t) {
                //save customer
                saveCustomer(customerModel);
            }

        });
    }

}
