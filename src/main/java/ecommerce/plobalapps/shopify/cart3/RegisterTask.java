/*
 * Creates a Shopify customer account, either from profile form fields or from explicit arguments,
 * then logs in at once with the same email and password to get an access token and build a
 * CustomerModel. On success the customer and token go into SDKUtility, user details and token
 * renew days are saved through Utility, a user update is broadcast, and the result is reported.
 * After that a CleverTap profile is pushed and a referral broadcast is sent. Failures at either
 * network step go to sendFailure. Results go to the listener when one is set, otherwise as a
 * Message to replyMessenger whose bundle carries "TAG" set to the register tag.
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

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.wishlist.WishListRepository;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.account.CustomerLogin;
import ecommerce.privaza.shopify.account.CustomerRegistration;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.network.ConnectivityChecker;

public class RegisterTask {
    private int requestId;
    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * Read only by collectFormFields.
     */
    ArrayList<FormModel> formFields;
    private SDKUtility sdkUtility;
    /**
     * Set only by collectFormFields, and sendResult stores this field; after register(...) it is
     * still "", so an empty password is saved with the user details.
     */
    private String password = "";
    public TaskCallback listener;

    /**
     * @param context:         context
     * @param formFields:formFields: profile form fields
     */
    public RegisterTask(int requestId, Messenger replyMessenger, Context context, ArrayList<FormModel> formFields, TaskCallback listener) {
        this.requestId = requestId;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.formFields = formFields;
        this.sdkUtility = SDKUtility.getInstance(context);
        this.listener=listener;
    }

    /**
     * Function to get form fields and create user.
     */
    public void collectFormFields() {
        // Fields not found in the form stay "", so they reach createCustomer as empty strings. Ids
        // match case-insensitively, and if an id repeats, the last value wins.
        String firstname = "", lastName = "", email = "", phone = "";
        for (int j = 0; j < formFields.size(); j++) {
            String key = formFields.get(j).getId();
            if (key.equalsIgnoreCase("name")) {
                firstname = formFields.get(j).getValue();
            } else if (key.equalsIgnoreCase("lastName")) {
                lastName = formFields.get(j).getValue();
            } else if (key.equalsIgnoreCase("email")) {
                email = formFields.get(j).getValue();
            } else if (key.equalsIgnoreCase("contact_number")) {
                phone = formFields.get(j).getValue();
            } else if (key.equalsIgnoreCase("password")) {
                password = formFields.get(j).getValue();
            }
        }

        createCustomer(firstname, lastName, email, password, phone);
    }

    /**
     * Skips form parsing and does not update the password field, which therefore stays "" for
     * sendResult.
     */
    public void register(String firstname, String lastName, String email, String password, String phone) {
        createCustomer(firstname, lastName, email, password, phone);
    }

    private void createCustomer(String firstname, final String lastName, final String email, final String password, String phone) {

        Storefront.CustomerCreateInput input = new Storefront.CustomerCreateInput(email, password);
        input.setFirstName(firstname);
        input.setLastName(lastName);
        // A blank phone is left out of the create input instead of being sent empty.
        if (!TextUtils.isEmpty(phone)) {
            input.setPhone(phone);
        }

        CustomerRegistration registration = new CustomerRegistration(ClientFactory.getInstance(), SDKUtility.graphClient());
        registration.registerCustomer(input, new ServiceCallbacks.SuccessCallback<Storefront.Customer>() {
            @Override
            public void onSuccess(final Storefront.Customer customer) {

                if (customer != null) {
                    // The created customer is carried along so ModelMapper can combine it with the
                    // token from the follow-up login.
                    loginAfterRegister(email, password, customer);
                } else {
                    sendFailure("", null);
                }
            }

            @Override
            public void onModelError(Throwable error, ResponseModel model) {
                sendFailure(error.getMessage(),model);
            }
        });
    }

    private void loginAfterRegister(String email, String password, final Storefront.Customer customer) {
        Storefront.CustomerAccessTokenCreateInput input = new Storefront.CustomerAccessTokenCreateInput(email, password);
        new CustomerLogin(ClientFactory.getInstance(), SDKUtility.graphClient()).createAccessToken(input, new ServiceCallbacks.SuccessCallback<Storefront.CustomerAccessToken>() {
            @Override
            public void onSuccess(Storefront.CustomerAccessToken customerAccessToken) {
                // A fresh model is passed so the listener still gets a message through setResponse
                // when no server model exists.
                ResponseModel model = new ResponseModel();
                if (customerAccessToken != null) {
                    CustomerModel customerModel = ModelMapper.toCustomerModel(context, customerAccessToken, customer);
                    if (customerModel != null) {
                        saveCustomer(customerModel);
                    } else {
                        // The account already exists at this point, so the message asks the user
                        // to log in again instead of reporting a failed registration.
                        sendFailure("Registered Successfully. Login Again", model);
                    }
                } else {
                    sendFailure("Registered Successfully. Login Again", model);
                }
            }

            @Override
            public void onModelError(Throwable error, ResponseModel model) {
                sendFailure(error.getMessage(),model);
            }
        });
    }

    /**
     * Same CleverTap profile push as on login: name, email, id and three opt-ins set to true, with
     * any exception caught and reported so registration is unaffected.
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
     * Function to save customer and send result.
     *
     * @param customerModel : Customer Model
     */
    private void saveCustomer(CustomerModel customerModel) {
        // The result is sent before analytics and the referral broadcast. sendResult catches its
        // own exceptions, so both later steps run even when reporting fails.
        SDKUtility.setCustomer(customerModel);
        SDKUtility.setCustomerAccessToken(customerModel.accessToken);
        sendResult(customerModel);
        trackAnalytics(customerModel);
        //request the referral api call
        Intent intent = new Intent("referral_apicall_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Function to send register result.
     *
     * @param customerModel : Customer Model
     */
    public void sendResult(CustomerModel customerModel) {
        // Success needs a non-empty email; otherwise REQUEST_STATUS is false and no message is
        // added. A listener gets onTaskCompleted("") either way.
        try {
            Bundle res = new Bundle();
            // Marks the reply as a registration result for receivers that share a handler with
            // other replies.
            res.putString("TAG", context.getString(AppResources.StringKeys.registerTag));
            if (!TextUtils.isEmpty(customerModel.email)) {
                String email = customerModel.email;
                String firstname = customerModel.firstName;
                String lastName = customerModel.lastName;
                String shopifyId = customerModel.id;
                Utility utility = Utility.getInstance(context);
                utility.storeUserDetails(shopifyId, null, email, firstname, lastName, password,customerModel);
                // store renew days of access token.
                utility.storeRenewDays(customerModel.accessToken);

                //notify listeners that the user changed
                Intent intent = new Intent("user_update_broadcast");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // sync the wishlist when the api token setting is on
                AppConfig.ApiSettings settings = null;
                boolean apiToken = settings.apiToken;
                if( apiToken)
                {
                    boolean sandbox = settings.useSandbox;
                    if (sandbox) {
                        WishlistManager.instance.loadWishlist(context);
                    } else {
                        WishListRepository.INSTANCE.sync(context);
                    }
                }
                res.putBoolean("REQUEST_STATUS", true);
                res.putString(context.getResources().getString(AppResources.StringKeys.messageKey), context.getResources().getString(AppResources.StringKeys.registerSuccess));

            } else {
                res.putBoolean("REQUEST_STATUS", false);
            }
            if (listener == null) {
                Message reply = Message.obtain(null, requestId);
                reply.setData(res);
                replyMessenger.send(reply);
            } else {
                    listener.onTaskCompleted("");
            }

        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Function to send Failure results.
     */
    public void sendFailure(String error, ResponseModel model) {
        // Comparing the constant against error means a null error gives false instead of throwing;
        // isEmpty then turns null or "" into the generic message. A connection-error message
        // becomes the no-internet text when offline, otherwise the generic text.
        Logger.debug("shopify", "Failed to register");
        Bundle res = new Bundle();
        // Status and tag are set before the try, but the bundle is sent only from inside it, so a
        // failure while resolving the message reaches no one.
        res.putBoolean("REQUEST_STATUS", false);
        res.putString("TAG", context.getString(AppResources.StringKeys.registerTag));

        try {
            if (context.getString(AppResources.StringKeys.connectionError).equalsIgnoreCase(error)) {
                if (!ConnectivityChecker.getInstance(context).isOnline()) {
                    error = context.getString(AppResources.StringKeys.noInternet);
                } else {
                    error = context.getResources().getString(AppResources.StringKeys.genericError);
                }
            }
            if (TextUtils.isEmpty(error)) {
                error = context.getResources().getString(AppResources.StringKeys.genericError);
            }

            if (listener == null) {
                Message reply = Message.obtain(null, requestId);
                res.putString(context.getString(AppResources.StringKeys.messageKey), error);
                reply.setData(res);
                replyMessenger.send(reply);
            } else {
                // model is null when the create call returned no customer, and the listener then
                // gets no message text.
                if (model != null) {
                    model.setResponse(error);
                }
                listener.onTaskFailed(model);
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
