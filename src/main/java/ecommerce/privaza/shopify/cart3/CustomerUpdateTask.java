/*
 * Updates the signed-in customer's first name, last name and password through the Storefront API.
 * It reports the result to a TaskCallback or, when none is given, to the caller's Messenger. start
 * calls updateCustomer, which sets only the non-empty fields. After a successful update without a
 * password, refreshCustomer re-fetches the customer, stores the profile and access token in
 * SDKUtility, reports success and sends a local "user_update_broadcast". Both notifySuccess and
 * notifyFailure pick the callback over the Messenger.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.account.CustomerFetcher;
import ecommerce.privaza.shopify.account.CustomerUpdater;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.network.ConnectivityChecker;

public class CustomerUpdateTask {
    private Messenger replyMessenger = null;
    private Context context = null;
    private SDKUtility sdkUtility ;
    private int messageWhat;
    private String email,firstName,lastName,phone,password;
    private TaskCallback callback;


    public CustomerUpdateTask(int messageWhat,Messenger mess, Context context,String email,String firstName,String lastName,String phone,String password,TaskCallback callback) {
        this.messageWhat = messageWhat;
        replyMessenger = mess;
        this.context = context;
        this.email=email;
        this.firstName=firstName;
        this.lastName=lastName;
        this.phone=phone;
        this.password=password;
        sdkUtility=SDKUtility.getInstance(this.context);
        this.callback=callback;

    }
    /**
     * Starts the task: same as updateCustomer().
     */
    public void start() {
        updateCustomer();
    }

    /**
     * Precondition: SDKUtility must already hold a customer access token, since its accessToken
     * field is read here without a check.
     */
    public void updateCustomer(){
        // Only non-empty values are set on the input; for example, a blank lastName with a
        // firstName of "Ann" sets only the first name.
        Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput();
        if (!TextUtils.isEmpty(firstName))
            input.setFirstName(firstName);
        if(!TextUtils.isEmpty(lastName))
            input.setLastName(lastName);
        if(!TextUtils.isEmpty(password))
            input.setPassword(password);
        CustomerUpdater customerUpdater = new CustomerUpdater(ClientFactory.create(), SDKUtility.graphClient());
        customerUpdater.updateCustomer(SDKUtility.getCustomerAccessToken().accessToken, input, new ServiceCallbacks.SuccessCallback<Storefront.Customer>() {
            @Override
            public void onSuccess(Storefront.Customer response) {
                // A password change needs no profile refresh
                if(TextUtils.isEmpty(password))
                refreshCustomer();
                else
                    notifySuccess();
            }

            @Override
            public void onModelError(Throwable error, ResponseModel model) {
                notifyFailure(error.getMessage());
            }
        });
    }
    /**
     * Re-reads the customer after a profile update. The stored access token is replaced by the one
     * on the returned model, so later requests use it.
     */
    private void refreshCustomer(){
        if(SDKUtility.getCustomerAccessToken()!=null){
            SDKUtility.getCustomer();
            CustomerFetcher customerFetcher=new CustomerFetcher(this.context, ClientFactory.create(),SDKUtility.graphClient());
            customerFetcher.fetchCustomer(SDKUtility.getCustomerAccessToken(),new ServiceCallbacks.ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleCustomer((CustomerModel) response);
                }

                public void handleCustomer(CustomerModel customer) {
                    if(customer!=null) {
                        SDKUtility.setCustomer(customer);
                        SDKUtility.setCustomerAccessToken(customer.customerAccessToken);
                        notifySuccess();
                        // Listeners hear user_update_broadcast only on this refresh path, after
                        // success has been reported; an update that included a password reports
                        // success without it.
                        Intent intent = new Intent("user_update_broadcast");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        notifyFailure("failed");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    notifyFailure(error.getMessage());
                }
            });
        }else{
            notifyFailure("failed");
        }
    }
    private void notifySuccess(){
        try {
            // The callback, when present, receives "succress"; otherwise the Messenger gets
            // REQUEST_STATUS true with the task's message what.
            if(callback==null) {
                Message msg = Message.obtain(null, this.messageWhat);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                msg.setData(bundle);
                replyMessenger.send(msg);
            }
            else
                callback.onTaskCompleted("succress");

        }catch (Exception e){
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
    private void notifyFailure(String error){
        try {
            Logger.debug("appdebug", "Failed to login");
            try {
                // An empty or null message becomes the generic text, and a network-error message
                // becomes the no-internet text when offline and the generic text otherwise. Any
                // exception while checking also yields the generic text.
                if (TextUtils.isEmpty(error)) {
                    error = context.getResources().getString(AppResources.StringKeys.generic_error_message);
                }
                if (error.equalsIgnoreCase(context.getString(AppResources.StringKeys.network_error_message))) {
                    if (!ConnectivityChecker.getInstance(context).isOnline()) {
                        error = context.getString(AppResources.StringKeys.no_internet_message);
                    } else {
                        error = context.getResources().getString(AppResources.StringKeys.generic_error_message);
                    }
                }
            } catch (Exception e) {
                error = context.getResources().getString(AppResources.StringKeys.generic_error_message);
            }
            // The Messenger reply carries only REQUEST_STATUS false, so the normalised error text
            // reaches only a callback.
            if(callback==null) {
                Message msg = Message.obtain(null, this.messageWhat);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle);
                replyMessenger.send(msg);
            }
            else{
                callback.onTaskFailed(error);
            }
        }catch (Exception e){
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }

    }


}
