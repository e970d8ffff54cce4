/*
 * Creates a Storefront checkout from the cart line items held in SDKUtility, pre-filled with the
 * logged-in customer's email and default address when available. The result goes to a TaskCallback
 * or to a Message sent to replyTo. createCheckout() runs the request off the main thread and
 * handles the result on it. A returned checkout is stored in SDKUtility and in shared preferences
 * before sendSuccess runs. sendSuccess first runs a DiscountTask when an app version is configured
 * and replies only after it finishes, while sendFailure fills in a default error text before
 * replying.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.checkout.CheckoutCreate;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.query.CheckoutFullQuery;

import java.util.ArrayList;
import java.util.HashMap;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.PaymentOptionsModel;

/**
 * Creates a checkout for the cart's line items and reports the result.
 */

public class CheckoutTask2 {
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    /**
     * Passed unchanged to CheckoutCreate.
     */
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Passed unchanged to CheckoutCreate.
     */
    private HashMap<String, String> attributes;
    /**
     * Fallback email, used only when the logged-in customer has no email.
     */
    private String email;
    private SDKUtility sdkUtility;
    /**
     * When non-null, results go here instead of to replyTo.
     */
    private TaskCallback callback;
    /**
     * Saves the checkout's payment options and prepares the zip code in toMailingAddressInput.
     */
    private PlobalFunctions helper;
    private AppSession storage;



    /**
     * Stores the arguments and looks up the shared helpers; nothing is sent until createCheckout()
     * is called.
     */
    public CheckoutTask2(int what, Messenger replyTo, Context context,
                         ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes,
                         String email,TaskCallback callback) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.integrations = integrations;
        this.attributes = attributes;
        this.email = email;
        this.sdkUtility = SDKUtility.getInstance(context);
        this.callback = callback;
        helper = PlobalFunctions.getInstance(context);
        storage = AppSession.getInstance(context);

    }

    /**
     * Reads the customer's details, then subscribes to the create request; the reply comes from
     * handleCheckout or onError.
     */
    public void createCheckout() {
        String customerEmail = "";
        Storefront.MailingAddressInput shippingAddress = null;
        // Any exception while reading the customer is ignored, leaving the email empty and the
        // shipping address null.
        try {
            if (null != SDKUtility.getCustomer() && !TextUtils.isEmpty(SDKUtility.getCustomer().email)) {
                customerEmail = SDKUtility.getCustomer().email;
                if(SDKUtility.getCustomer().defaultAddress!=null){
                    shippingAddress = toMailingAddressInput(SDKUtility.getCustomer().defaultAddress);
                }
            }
        } catch (Exception e) {
        }

        // check if customer email is null then use app's user email if any
        if (TextUtils.isEmpty(customerEmail) && !TextUtils.isEmpty(email)) {
            // For example, a guest with no customer record uses the email passed in; a non-empty
            // customer email takes precedence over it.
            customerEmail = email;
        }
        // Uses the no-cache graph client, while the other tasks in this package use graphClient().
        CheckoutCreate checkoutCreate = new CheckoutCreate(SDKUtility.getNoCacheGraphClient());
        CheckoutFullQuery checkoutFullQuery = new CheckoutFullQuery();

        // The request runs on a new thread and the result is observed on the main thread, where
        // the handlers write preferences and reply.
        checkoutCreate.createCheckout(checkoutFullQuery,
                SDKUtility.CartLineItemList,
                shippingAddress,
                customerEmail, integrations, attributes, context)
                .toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        handleCheckout((CheckoutModel) value);
                    }

                    // Both branches do the same work: store the checkout, persist its id under
                    // checkout_id, save payment options of null for it and send success.
                    public void handleCheckout(CheckoutModel checkout) {
                        if (checkout != null) {
                            if (SDKUtility.getCustomer() == null) {
                                sdkUtility.setCheckoutNew(checkout);
                                SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0); // 0 - for private mode
                                pref.edit();
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("checkout_id", checkout.id);
                                // commit() writes synchronously, so checkout_id is stored before
                                // sendSuccess runs.
                                editor.commit();
                                //save payment options
                                helper.saveCheckoutPayment(sdkUtility.getCheckoutNew().id, (PaymentOptionsModel) null);
                                sendSuccess(checkout);

                            } else {
                                sdkUtility.setCheckoutNew(checkout);
                                //UPDATE PREFERENCE
                                SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0); // 0 - for private mode
                                pref.edit();
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("checkout_id", checkout.id);
                                editor.commit();
                                //save payment options
                                helper.saveCheckoutPayment(sdkUtility.getCheckoutNew().id, (PaymentOptionsModel) null);
                                sendSuccess(checkout);

                            }
                        } else {
                            // A null checkout is reported with the default error message.
                            sendFailure("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A null throwable is reported like an empty message, which sendFailure
                        // turns into the default text.
                        if (e != null)
                            sendFailure(e.getMessage());
                        else
                            sendFailure("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * With an app version configured, replies only after DiscountTask finishes, and both of its
     * outcomes report success. Without one, replies at once with REQUEST_STATUS true.
     */
    private void sendSuccess(CheckoutModel checkout) {
        try {
            if (!TextUtils.isEmpty(AppConfig.appVersion)) {
                Bundle bundle = new Bundle();
                // Bundle for DiscountTask, holding the TAG value and the app version under the
                // configured key.
                bundle.putSerializable("TAG", context.getString(AppResources.StringKeys.tagValue));
                bundle.putString(context.getString(AppResources.StringKeys.appVersionKey), AppConfig.appVersion);
                // success is reported whether this task completes or fails
                new DiscountTask(-1, null, context.getApplicationContext(), bundle, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object object) {
                        try {
                            if (callback == null) {
                                Message msg = Message.obtain(null, what);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                msg.setData(bundle);
                                replyTo.send(msg);
                            } else {
                                // The callback receives null here but an empty string from the
                                // failure path below.
                                callback.onTaskCompleted(null);
                            }
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onTaskFailed(Object object) {
                        try {
                            if (callback == null) {
                                Message msg = Message.obtain(null, what);
                                Bundle bundle = new Bundle();
                                // Only on DiscountTask failure and only for Messenger replies, a
                                // checkout that requires payment adds the requires-login flag.
                                if (checkout != null) {
                                    if (checkout.paymentRequired)
                                        bundle.putBoolean(context.getString(AppResources.StringKeys.requiresLoginKey), true);
                                }
                                bundle.putBoolean("REQUEST_STATUS", true);
                                msg.setData(bundle);
                                replyTo.send(msg);
                            } else {
                                callback.onTaskCompleted("");
                            }
                        } catch (Exception e) {

                        }

                    }
                }).execute();

            } else {
                if (callback == null) {
                    Message msg = Message.obtain(null, what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", true);
                    msg.setData(bundle);
                    replyTo.send(msg);
                } else {
                    callback.onTaskCompleted(null);
                }
            }
        } catch (Exception exception) {
            // Errors such as a failing send are passed to CrashReportTask, which is executed here.
            new CrashReportTask(context, exception, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Fills in the default text for empty input, then replies with REQUEST_STATUS false and the
     * text under the error-message key, or calls onTaskFailed.
     */
    private void sendFailure(String errorMessage) {
        try {
            Logger.debug("appdebug", "Failed to checkout");
            // A null message passes isEmpty and then throws at length(); the catch supplies the
            // same default text.
            try {
                //set default error message
                if(TextUtils.isEmpty(errorMessage) && errorMessage.length()<= 0) {
                    errorMessage = context.getResources().getString(AppResources.StringKeys.defaultErrorMessage);
                }
            } catch (Exception e) {
                errorMessage = context.getResources().getString(AppResources.StringKeys.defaultErrorMessage);
            }

            if (TextUtils.isEmpty(errorMessage)) {
                errorMessage = context.getResources().getString(AppResources.StringKeys.defaultErrorMessage);
            }
            if (callback == null) {
                Message msg = Message.obtain(null, what);
                Bundle bundle = new Bundle();
                bundle.putString(context.getString(AppResources.StringKeys.errorMessageKey), errorMessage);
                bundle.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle);
                replyTo.send(msg);
            } else {
                callback.onTaskFailed(errorMessage);
            }
        } catch (Exception exception) {
            new CrashReportTask(context, exception, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Same field mapping as in AddressTask2, except the pincode passes through
     * helper.convertDigitsToLatin before it becomes the zip.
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
                .setZip(helper.convertDigitsToLatin(address.getPincode()));

    }
}
