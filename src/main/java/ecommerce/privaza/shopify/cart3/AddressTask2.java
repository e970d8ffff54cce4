/*
 * Creates, updates or deletes one customer address through the Storefront API. The branch is
 * chosen by matching the action string against three string resources. The outcome goes to the
 * TaskCallback or, when there is none, to a Message sent to replyTo. execute() picks the branch,
 * and each branch's response handler decides whether the customer is fetched again through
 * LoginHandler before sendSuccess runs. Null responses and errors go through sendFailure. The
 * address field is shared: the create handler writes the new ids into it, and sendSuccess hands it
 * back to the callback.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks.ResponseCallback;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.account.CustomerAddressDeleter;
import ecommerce.privaza.shopify.account.CustomerAddressWriter;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.network.ConnectivityChecker;

/**
 * Creates, updates or deletes an address of the logged-in customer.
 */

public class AddressTask2 {
    /**
     * Message code for the reply Message; used only when no callback is set.
     */
    private int what;
    /**
     * Receives the reply Message; read only when callback is null.
     */
    private Messenger replyTo = null;
    private Context context = null;
    /**
     * Compared case-insensitively with the create, update and delete action strings, and also used
     * as a bundle key and as the TAG in Messenger replies.
     */
    private String action;
    /**
     * Address sent to the store; the create handler writes the new id and encoded id into it, and
     * sendSuccess returns it to the callback.
     */
    private AddressModel address;
    private SDKUtility sdkUtility;
    /**
     * When non-null, results go here instead of to replyTo.
     */
    private TaskCallback callback;



    /**
     * Only stores the arguments; no request is made until execute() is called.
     */
    public AddressTask2(int what, Messenger replyTo, Context context, AddressModel address, String action, TaskCallback callback) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.action = action;
        this.address = address;
        this.sdkUtility = SDKUtility.getInstance(context);
        this.callback = callback;

    }

    /**
     * Runs the branch whose action string matches, and results arrive later through the
     * ResponseCallback handlers. An action that matches none of the three does nothing and sends
     * no reply.
     */
    public void execute() {
        // Captured by the delete handlers to drop the deleted address from the session.
        AppSession session = AppSession.getInstance(context);
        AddressModel address = this.address;
        if (action.equalsIgnoreCase(context.getResources().getString(AppResources.StringKeys.createAddressAction))) {

            // Without a customer access token the create request is skipped and no reply of any
            // kind is sent.
            if (SDKUtility.getCustomerAccessToken() != null) {
                CustomerAddressWriter writer = new CustomerAddressWriter(ClientFactory.create(),SDKUtility.graphClient());
                // The create call passes an empty id where the update branch passes the address's
                // encoded id.
                writer.saveAddress(SDKUtility.getCustomerAccessToken().token,
                        "", toMailingAddressInput(address), new ResponseCallback() {
                    @Override
                    public void onResponse(Object object) {
                        onAddressCreated((Storefront.MailingAddress) object);
                    }
                    // The parameter shadows the address field, so the field is reached below as
                    // AddressTask2.this.address.
                    public void onAddressCreated(Storefront.MailingAddress address) {
                                if (address != null) {
                                    // returned id is GID,a unique global id in Shopify
                                    String id = address.getId().toString();
                                    if (id.contains("gid://shopify/MailingAddress/")) {
                                        id = id.replace("gid://shopify/MailingAddress/", "");
                                        if (id.contains("?")) {
                                            id = id.split("\\?")[0];
                                        }
                                    }
                                    // set the created address id & encoded id
                                    AddressTask2.this.address.setId(id);
                                    // The encoded id keeps the full GID, which is the value the
                                    // update and delete requests send.
                                    AddressTask2.this.address.setEncoded_id(address.getId().toString());
                                    // without a default address, fetch the customer again before reporting success
                                    if (null == SDKUtility.getCustomer().defaultAddress) {
                                        // The address is reported as saved whether this refetch
                                        // completes or fails.
                                        LoginHandler loginHandler = new LoginHandler(-1, null,
                                                context,context.getString(AppResources.StringKeys.loginProgressMessage), new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object object) {
                                                sendSuccess();
                                            }

                                            @Override
                                            public void onTaskFailed(Object errorMessage) {
                                                sendSuccess();
                                            }
                                        });
                                        // sendSuccess runs only after the refetch ends, so the
                                        // reply follows the refreshed customer data.
                                        loginHandler.fetchCustomer();
                                    }else {
                                        sendSuccess();
                                    }
                                } else {
                                    // null return indicates error
                                    sendFailure("");
                                }
                            }


                    @Override
                    public void onError(Throwable t) {
                        sendFailure(t.getMessage());

                    }
                });
            }

        }
        else if (action.equalsIgnoreCase(context.getResources().getString(AppResources.StringKeys.updateAddressAction))) {


            // Update sends the stored encoded id, so the address must already carry it.
            CustomerAddressWriter writer = new CustomerAddressWriter(ClientFactory.create(),SDKUtility.graphClient());
            writer.saveAddress(SDKUtility.getCustomerAccessToken().token,
                    address.getEncoded_id(), toMailingAddressInput(address), new ResponseCallback() {
                @Override
                public void onResponse(Object object) {
                    onAddressUpdated((Storefront.MailingAddress) object);
                }
                public void onAddressUpdated(Storefront.MailingAddress mailingAddress) {

                    // A null response is reported as a failure with the default message.
                    if (null != mailingAddress) {
                        // Stays empty when the customer or default address is missing, so the
                        // check below takes the plain success path for any address with a
                        // non-empty encoded id.
                        String defaultAddEncodedId = "";
                        if(null !=SDKUtility.getCustomer() && null !=SDKUtility.getCustomer().defaultAddress
                                && null != SDKUtility.getCustomer().defaultAddress.getEncoded_id()) {
                            // Only a customer with a default address is checked. Encoded ids are
                            // compared, so only editing the default address triggers a customer
                            // refresh.
                            defaultAddEncodedId = SDKUtility.getCustomer().defaultAddress.getEncoded_id();
                        }
                            // if user is updating default address fetch the customer again else simple send success
                            if (!defaultAddEncodedId.equals(address.getEncoded_id())) {
                                // send success as user is not updating default address
                                sendSuccess();
                            } else {
                                // update address is default so fetch customer
                                LoginHandler loginHandler = new LoginHandler(-1, null,
                                        context,context.getString(AppResources.StringKeys.loginProgressMessage), new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object object) {
                                        sendSuccess();
                                    }

                                    @Override
                                    public void onTaskFailed(Object errorMessage) {
                                        sendSuccess();
                                    }
                                });
                                loginHandler.fetchCustomer();
                            }
                    } else {
                        sendFailure("");
                    }
                }

                @Override
                public void onError(Throwable t) {
                    sendFailure(t.getMessage());
                }
            });
        }
        else if (action.equalsIgnoreCase(context.getResources().getString(AppResources.StringKeys.deleteAddressAction))) {
            // Delete also sends the encoded id, but the default-address check below compares plain
            // ids instead.
            CustomerAddressDeleter deleter = new CustomerAddressDeleter(ClientFactory.create(),SDKUtility.graphClient());
            deleter.deleteAddress(SDKUtility.getCustomerAccessToken().token,
                    address.getEncoded_id(), new ResponseCallback() {
                @Override
                public void onResponse(Object object) {
                    onAddressDeleted((String) object);
                }
                public void onAddressDeleted(String deletedId) {
                    // A null or empty deleted id counts as a failure and leaves the session
                    // unchanged.
                    if (!TextUtils.isEmpty(deletedId)) {
                        // Stays empty without a default address, so any address with a non-empty
                        // id takes the plain success path.
                        String defaultAddId = "";
                        if(null !=SDKUtility.getCustomer() && null !=SDKUtility.getCustomer().defaultAddress
                                && null != SDKUtility.getCustomer().defaultAddress.getId()) {
                            defaultAddId = SDKUtility.getCustomer().defaultAddress.getId();
                        }

                            // if user is deleting default address fetch the customer again
                            // else simple send success
                            if (!defaultAddId.equals(address.getId())) {
                                // remove address from session
                                session.removeAddress(address.getId());
                                // send success as user is not deleting default address
                                sendSuccess();
                            } else {
                                // delete address is default so fetch customer
                                LoginHandler loginHandler = new LoginHandler(-1, null,
                                        context,context.getString(AppResources.StringKeys.loginProgressMessage),
                                        new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object object) {
                                                // remove the address
                                                session.removeAddress(address.getId());
                                                sendSuccess();
                                            }

                                            @Override
                                            public void onTaskFailed(Object errorMessage) {
                                                // The address is removed from the session however
                                                // the refetch ends, and success is sent afterwards.
                                                session.removeAddress(address.getId());
                                                sendSuccess();
                                            }
                                        });
                                loginHandler.fetchCustomer();
                            }

                    } else {
                        sendFailure("");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    sendFailure(error.getMessage());
                }
            });
        }

    }

    /**
     * Mobile becomes phone, state becomes province and pincode becomes zip; the other fields map
     * to fields of the same name.
     */
    private Storefront.MailingAddressInput toMailingAddressInput(AddressModel address) {
        return new Storefront.MailingAddressInput().setAddress1(address.getAddress1())
                .setAddress2(address.getAddress2())
                .setCity(address.getCity())
                .setCompany(address.getCompany())
                .setCountry(address.getCountry())
                .setFirstName(address.getFirst_name())
                .setLastName(address.getLast_name())
                .setPhone(address.getMobile())
                .setProvince(address.getState())
                .setZip(address.getPincode());
    }

    /**
     * Without a callback, replies with REQUEST_STATUS true, TAG set to the action and the action
     * key mapped to an empty string. With a callback, it passes the updated address. Errors such
     * as a failing send are handed to CrashReportTask, not rethrown.
     */
    private void sendSuccess() {
        try {
            if (callback == null) {
                Message msg = Message.obtain(null, what);
                Bundle bundle = new Bundle();
                bundle.putString(action, "");
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", action);
                msg.setData(bundle);
                replyTo.send(msg);
            } else {
                callback.onTaskCompleted(this.address);
            }

        } catch (Exception exception) {
            new CrashReportTask(context, exception, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Resolves the text to show, then replies like sendSuccess but with REQUEST_STATUS false and
     * the text under the action key, or calls onTaskFailed with it.
     */
    private void sendFailure(String errorMessage) {
        try {
            Logger.debug("appdebug", "Failed to login");

            try {
                if(TextUtils.isEmpty(errorMessage)) {
                    //set default error message
                    errorMessage = context.getResources().getString(AppResources.StringKeys.defaultErrorMessage);
                }
                // The generic network error is narrowed: when offline it becomes the no-internet
                // text, otherwise the default text.
                if (errorMessage.equalsIgnoreCase(context.getString(AppResources.StringKeys.networkErrorMessage))) {
                    if (!ConnectivityChecker.getInstance(context).isOnline()) {
                        errorMessage = context.getString(AppResources.StringKeys.noInternetMessage);
                    } else {
                        errorMessage = context.getResources().getString(AppResources.StringKeys.defaultErrorMessage);
                    }
                }
            } catch (Exception e) {
                // Any failure while resolving the text falls back to the default message.
                errorMessage = context.getResources().getString(AppResources.StringKeys.defaultErrorMessage);
            }
            if (callback == null) {
                Message msg = Message.obtain(null, what);
                Bundle bundle = new Bundle();
                bundle.putString(action, errorMessage);
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putString("TAG", action);
                msg.setData(bundle);
                replyTo.send(msg);
            } else {
                callback.onTaskFailed(errorMessage);
            }

        } catch (Exception exception) {
            new CrashReportTask(context, exception, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }

    }


}
