/*
 * Loads the signed-in customer with a fresh network fetch, stores the customer and their addresses
 * in shared app state, and reports the outcome once. The reply goes through the TaskCallback when
 * one was given, or else as a Message on the reply Messenger carrying the request tag and a
 * REQUEST_STATUS flag. fetchCustomer starts the work, and its anonymous response callback routes
 * to onLoginSuccess, saveAddresses or onLoginFailed. saveAddresses is the success reply point for
 * both a freshly loaded and a cached customer. When no access token is stored, fetchCustomer
 * returns without sending any reply.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.account.CustomerFetcher;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.network.ConnectivityChecker;

public class LoginHandler {

    private SDKUtility sdkUtility;
    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * What code for the reply Message, used only when callback is null.
     */
    private int messageWhat;
    /**
     * When non-null, every reply goes here instead of to replyMessenger.
     */
    private TaskCallback callback;
    private String requestTag;

    public LoginHandler(int messageWhat, Messenger replyMessenger, Context context, String requestTag, TaskCallback callback) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.sdkUtility = SDKUtility.getInstance(context);
        this.callback = callback;
        this.requestTag = requestTag;
    }

    public void fetchCustomer() {
        // The token only gates the fetch; it is read again when the request is made.
        CustomerModel.AccessTokenModel token = SDKUtility.getCustomerAccessToken();
        if (token != null) {
            // Captured before the request so onError can fall back to the customer cached at call
            // time.
            final CustomerModel customer = SDKUtility.getCustomer();
            CustomerFetcher cf = new CustomerFetcher(context, ClientFactory.create(), SDKUtility.getNoCacheGraphClient());
            cf.fetchCustomer(SDKUtility.getCustomerAccessToken(), new ServiceCallbacks.ResponseCallback() {

                @Override
                public void onResponse(Object data) {
                    // A null result goes to onCustomerLoaded, which treats it as a failure with an
                    // empty message.
                    onCustomerLoaded((CustomerModel) data);
                }

                @Override
                public void onError(Throwable error) {
                    // Fall back to the cached customer's addresses when the request fails
                    if (customer == null) {
                        onLoginFailed(error.getMessage());
                    } else if (customer.addressBook.addresses == null || customer.addressBook.addresses.size() <= 0) {
                        onLoginFailed(error.getMessage());
                    } else {
                        saveAddresses(customer.addressBook.addresses, customer.defaultAddress);
                    }
                }

                public void onCustomerLoaded(CustomerModel customerModel) {
                    if (customerModel != null) {
                        Logger.debug("Login success", customerModel.email);
                        onLoginSuccess(customerModel);
                    } else {
                        onLoginFailed("");
                    }
                }


            });
        }
    }

    private void onLoginSuccess(CustomerModel customerModel) {
        // Updates the cached customer and the stored user details before the addresses;
        // addressBook must be non-null here for the address step to run.
        SDKUtility.setCustomer(customerModel);
        Utility.getInstance(context).storeUserDetails(customerModel.id, null, customerModel.email, customerModel.firstName, customerModel.lastName, "", customerModel);
        saveAddresses(customerModel.addressBook.addresses, customerModel.defaultAddress);

    }

    private void saveAddresses(List<AddressModel> addressList, AddressModel defaultAddress) {
        try {
            // Default marking needs a non-empty default id and compares only the text before the
            // first '/', so ids 'abc/1' and 'abc/2' both compare as 'abc'; the break flags just
            // the first match.
            if (addressList != null && defaultAddress != null && !TextUtils.isEmpty(defaultAddress.getId())) {
                try {
                    // Mark the address whose id matches the default address as default
                    String defaultId = defaultAddress.getId().split("/")[0];
                    for (int i = 0; i < addressList.size(); i++) {
                        AddressModel address = addressList.get(i);
                        if (defaultId.equals(address.getId().split("/")[0])) {
                            address.setIsDefault(true);
                            break;
                        }
                    }
                } catch (Exception e) {

                }

            }
            // A null list is stored as an empty one and still replied to. Reversal mutates the
            // caller's list in place.
            if (addressList != null && addressList.size() > 0)
                Collections.reverse(addressList);
            AppSession.getInstance(context).setAddresses(addressList != null ? addressList : new ArrayList<AddressModel>());
            // Exactly one reply is sent: a Message with status true when there is no callback,
            // otherwise onTaskCompleted with an empty string.
            if (callback == null) {
                Message msgObj = Message.obtain(null, messageWhat);
                Bundle bundle = new Bundle();
                bundle.putString("TAG", requestTag);
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", requestTag);
                msgObj.setData(bundle);
                replyMessenger.send(msgObj);
            } else {
                callback.onTaskCompleted("");
            }
        } catch (Exception e) {
            // A failure in storing or replying is reported as a crash, and then no reply is sent.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    private void onLoginFailed(String error) {

        try {
            Logger.debug("appdebug", "Failed to login");

            try {
                // Only the generic request-failed text is replaced, by a no-internet message when
                // offline or a server-error message otherwise; other text passes through
                // unchanged. A null error makes equalsIgnoreCase throw, and the inner catch
                // swallows it so the reply still goes out.
                if (error.equalsIgnoreCase(context.getString(AppResources.StringKeys.requestFailedMessage))) {
                    if(!ConnectivityChecker.getInstance(context).isOnline()){
                        error = context.getString(AppResources.StringKeys.noInternetMessage);
                    }else {
                        error = context.getResources().getString(AppResources.StringKeys.serverErrorMessage);
                    }
                }
            } catch (Exception e) {

            }
            if (callback == null) {
                // This path carries only status false and the tag; the resolved error text reaches
                // callers only through callback.onTaskFailed.
                Message msgObj = Message.obtain(null, messageWhat);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putString("TAG", requestTag);
                msgObj.setData(bundle);
                replyMessenger.send(msgObj);
            } else {
                callback.onTaskFailed(error);
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
