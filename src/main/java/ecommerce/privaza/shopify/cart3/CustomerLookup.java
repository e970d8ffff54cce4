/*
 * Starts a password recovery request for one email address and reports the outcome to a waiting
 * component through an Android Messenger. Each reply is a Message whose what code is the one given
 * at construction. It carries a Bundle with a REQUEST_STATUS flag and a user-facing text stored
 * under the key read from the response_message_key string resource.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.account.PasswordRecovery;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.network.ConnectivityChecker;

public class CustomerLookup {

    /**
     * Copied into every reply Message so the receiver can tell which request the reply answers.
     */
    private int what;
    private Messenger messenger = null;
    private Context context = null;
    private String email;

    public CustomerLookup(int what, Messenger messenger, Context context, String email) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.email = email;
    }

    /**
     * Builds a fresh PasswordRecovery with new clients on each call; the result arrives later on
     * the callback, not as a return value.
     */
    public void requestCustomer() {
        PasswordRecovery passwordRecovery = new PasswordRecovery(ClientFactory.create(), SDKUtility.graphClient());
        passwordRecovery.recoverPassword(email, new ServiceCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                String response = (String) data;
                onSuccess(response);
            }

            // The response text is not used; every successful reply carries the same success
            // message.
            public void onSuccess(String response) {
                try {
                    Message msg = Message.obtain(null, what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString(context.getString(AppResources.StringKeys.response_message_key), context.getString(AppResources.StringKeys.request_success_message));
                    msg.setData(bundle);
                    // If sending fails, for example because the receiving handler is gone, the
                    // exception is caught and passed to a crash report instead of reaching the
                    // caller.
                    messenger.send(msg);

                } catch (Exception e) {
                    new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                }
            }

            @Override
            public void onError(Throwable error) {
                try {
                    Message msg = Message.obtain(null, what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    // The message is chosen in order: the exact customer-not-found text, then the
                    // network error text, then any other non-empty text; a null or empty message
                    // falls to the generic error text.
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        String response_error = error.getMessage();
                        // Case-sensitive exact match, so any other wording from the server falls
                        // through to the request-failed message.
                        if (response_error.equals("Could not find customer")) {
                            bundle.putString(context.getString(AppResources.StringKeys.response_message_key), context.getString(AppResources.StringKeys.customer_not_found_message));
                        } else if (response_error.equalsIgnoreCase(context.getString(AppResources.StringKeys.network_error_message))) {
                            String error_message;
                            if (!ConnectivityChecker.getInstance(context).isOnline()) {
                                error_message = context.getString(AppResources.StringKeys.no_internet_message);
                            } else {
                                error_message = context.getResources().getString(AppResources.StringKeys.generic_error_message);
                            }
                            bundle.putString(context.getString(AppResources.StringKeys.response_message_key), error_message);
                        } else {
                            bundle.putString(context.getString(AppResources.StringKeys.response_message_key), context.getString(AppResources.StringKeys.request_failed_message));
                        }
                    } else {
                        bundle.putString(context.getString(AppResources.StringKeys.response_message_key), context.getString(AppResources.StringKeys.generic_error_message));
                    }
                    msg.setData(bundle);
                    messenger.send(msg);
                } catch (Exception e) {
                    new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                }
            }
        });
    }

}
