/*
 * Submits the cart to the Storefront API as a checkout and reports the result back to the caller.
 * submitCheckout picks one request: a checkout create when there is no discount code, or, when
 * there is one, an update chosen by the order mode. Every request uses the same handlers. On
 * success the checkout is stored in SDKUtility and replyWithCheckout runs. That method first
 * uploads pending tags through uploadAttachments and uploadFiles, then replies. Failures go
 * through replyError. Each reply is sent either to resultCallback or, when that is null, as a
 * Message to replyMessenger.
 */
package ecommerce.plobalapps.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.checkout.AttributesUpdate;
import ecommerce.plobalapps.shopify.checkout.CheckoutCreate;
import ecommerce.plobalapps.shopify.checkout.LineItemsReplace;
import ecommerce.plobalapps.shopify.checkout.ShippingAddressUpdate;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.privaza.shopify.service.query.CheckoutQueryFields2;
import ecommerce.privaza.shopify.cart3.DiscountTask;
import ecommerce.privaza.shopify.cart3.TagCheckoutTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.network.ConnectivityChecker;

public class CheckoutSubmitter {

    /**
     * Used as the what code of every Message sent to replyMessenger.
     */
    private int replyWhat;
    /**
     * Receives every success and failure reply, but only when resultCallback is null.
     */
    private Messenger replyMessenger = null;
    private Context context = null;
    private AddressModel address;
    private String paymentMethod;
    private ArrayList<IntegrationsModel> lineItemIntegrations;
    private HashMap<String, String> noteAttributes;
    private SDKUtility sdkUtility;
    /**
     * Starts as CheckoutQueryFields. The first error whose message equals the fallback query error
     * swaps it for CheckoutQueryFields2. It then keeps that value for the rest of this instance,
     * so the fallback retry happens at most once.
     */
    private Storefront.CheckoutQueryDefinition checkoutQuery;
    /**
     * When non-null, it takes every reply in place of the messenger: onTaskCompleted for success
     * and onTaskFailed with the error text for failure.
     */
    private TaskCallback resultCallback;
    private PlobalFunctions utils;
    private String discountCode;
    private String orderMode;
    /**
     * Filled by the tag uploads with failed tags and the app version error. If it is non-empty
     * when the checkout succeeds, it is passed to resultCallback instead of "success".
     */
    private HashMap<String,Object> responseData;

    public CheckoutSubmitter(int what, Messenger replyTo,
                             Context context,
                             AddressModel address,
                             String paymentMethodName,
                             ArrayList<IntegrationsModel> lineItemAttributes,
                             HashMap<String, String> noteAttributes
            ,String discountCode
    ,String orderMode
    ,TaskCallback taskCallback){
        this.replyWhat = what;
        this.replyMessenger = replyTo;
        this.context = context;
        this.address = address;
        paymentMethod = paymentMethodName;
        this.lineItemIntegrations = lineItemAttributes;
        this.resultCallback = taskCallback;
        this.noteAttributes = noteAttributes;
        sdkUtility = SDKUtility.getInstance(context);
        checkoutQuery = new CheckoutQueryFields();
        utils = PlobalFunctions.getInstance(context);
        this.discountCode = discountCode;
        this.orderMode = orderMode;
        responseData = new HashMap<>();
    }

    /**
     * Starts the task: same as submitCheckout().
     */
    public void start() {
        submitCheckout();
    }

    /**
     * Submits the checkout. Without a discount code a new checkout is created,
     * otherwise the order mode selects the update that is run.
     */
    public void submitCheckout() {

        // Runs on every submission, including the rerun after a fallback query switch, so no local
        // discount is kept from an earlier attempt.
        sdkUtility.setLocalDiscount(null);
        if (TextUtils.isEmpty(discountCode)) {
            // no discount coupon applied
            if (paymentMethod.equalsIgnoreCase(context.getString(AppResources.StringKeys.emailCheckoutMethod))) {
                // An empty string is sent when the customer has no email. SDKUtility.getCustomer()
                // must return a non-null customer here, or the access throws.
                String email = "";
                if(!TextUtils.isEmpty(SDKUtility.getCustomer().email)){
                    email = SDKUtility.getCustomer().email;
                }
                // The Observer is raw, so onNext casts each item to CheckoutModel. Work is
                // subscribed on Schedulers.newThread() and observed on the main thread, so every handler
                // below runs on the main thread.
                new CheckoutCreate(SDKUtility.getNoCacheGraphClient())
                        .createCheckout(checkoutQuery,SDKUtility.CartLineItemList,
                                buildMailingAddress(),email,lineItemIntegrations,noteAttributes,context)
                        .toObservable().subscribeOn(Schedulers.newThread()) .observeOn(AndroidSchedulers.mainThread()) .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        // The raw Observer gets Object items, so each one is cast to the
                        // CheckoutModel the create call emits.
                        onCheckout((CheckoutModel) o);
                    }

                    // A non-null checkout becomes the current checkout before replying. A null one
                    // goes to replyError(""), which turns the empty text into the checkout-failed
                    // message.
                    public void onCheckout(CheckoutModel checkout) {

                        if(checkout != null){
                            sdkUtility.setCheckoutNew(checkout);
                            replyWithCheckout(checkout);
                        }
                        else{
                            replyError("");
                        }

                    }

                    @Override
                    public void onError(Throwable error) {

                        String errorText;
                        if(error != null){

                            // getMessage() may be null, which is treated as an empty message.
                            // The exact, trimmed message is compared with the fallback
                            // string.
                            errorText = error.getMessage() == null ? "" : error.getMessage().trim();

                            // Only this message triggers the retry. The query is switched to
                            // CheckoutQueryFields2 and the whole submission runs again. After the
                            // switch the same error is reported instead of retrying again.
                            if(!(checkoutQuery instanceof CheckoutQueryFields2) && errorText.equals(context.getString(AppResources.StringKeys.fallbackQueryError))){
                                checkoutQuery = new CheckoutQueryFields2();
                                submitCheckout();
                            }
                            else {
                                replyError(errorText);
                            }
                        }
                        else{
                            replyError("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
            } else {
                // This is the same create call as the email branch, but the payment method name
                // fills the argument where that branch passes the customer email.
                new CheckoutCreate(SDKUtility.getNoCacheGraphClient())
                        .createCheckout(checkoutQuery,SDKUtility.CartLineItemList,
                                buildMailingAddress(),paymentMethod,lineItemIntegrations,noteAttributes,context)
                        .toObservable().subscribeOn(Schedulers.newThread()) .observeOn(AndroidSchedulers.mainThread()) .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        onCheckout((CheckoutModel) o);
                    }

                    public void onCheckout(CheckoutModel checkout) {

                        if(checkout != null){
                            sdkUtility.setCheckoutNew(checkout);
                            replyWithCheckout(checkout);
                        }
                        else{
                            replyError("");
                        }

                    }

                    @Override
                    public void onError(Throwable error) {

                        String errorText;
                        if(error != null){

                            errorText = error.getMessage() == null ? "" : error.getMessage().trim();

                            // The fallback test matches the email branch: the retry reruns
                            // submitCheckout, and with discountCode unchanged it comes back to
                            // this same create call.
                            if(!(checkoutQuery instanceof CheckoutQueryFields2) && errorText.equals(context.getString(AppResources.StringKeys.fallbackQueryError))){
                                checkoutQuery = new CheckoutQueryFields2();
                                submitCheckout();
                            }
                            else {
                                replyError(errorText);
                            }
                        }
                        else{
                            replyError("");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
            }
        }
        else {
            // coupon applied
            if (orderMode.equals("Y")) {
                // Order modes "Y" and "N" are matched case-sensitively, while "orderCustom", "ON"
                // and "note" are matched ignoring case. Any other mode starts no request and sends
                // no reply. Mode "Y" replaces the cart line items with the discount code applied.
                new LineItemsReplace(SDKUtility.getNoCacheGraphClient())
                        .replaceLineItems(SDKUtility.CartLineItemList,
                                discountCode)
                        .toObservable()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object o) {
                                onCheckout((CheckoutModel) o);
                            }

                            public void onCheckout(CheckoutModel checkout) {
                                if(checkout != null){
                                    sdkUtility.setCheckoutNew(checkout);
                                    replyWithCheckout(checkout);
                                }
                                else{
                                    replyError("");
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                String errorText;
                                if(error != null){

                                    errorText = error.getMessage() == null ? "" : error.getMessage().trim();

                                    // This call does not take checkoutQuery, but the swap still
                                    // changes the query for later calls on this instance before
                                    // the rerun comes back to this branch.
                                    if(!(checkoutQuery instanceof CheckoutQueryFields2) && errorText.equals(context.getString(AppResources.StringKeys.fallbackQueryError))){
                                        checkoutQuery = new CheckoutQueryFields2();
                                        submitCheckout();
                                    }
                                    else {
                                        replyError(errorText);
                                    }
                                }
                                else{
                                    replyError("");
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });
            } else if (orderMode.equals("N")) {
                // Mode "N" sends the address from buildMailingAddress and the discount code as a
                // shipping address update that uses checkoutQuery.
                new ShippingAddressUpdate(SDKUtility.getNoCacheGraphClient())
                        .updateShippingAddress(checkoutQuery,buildMailingAddress(),discountCode).toObservable()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object o) {
                                onCheckout((CheckoutModel) o);
                            }

                            public void onCheckout(CheckoutModel checkout) {
                                if(checkout != null){
                                    sdkUtility.setCheckoutNew(checkout);
                                    replyWithCheckout(checkout);
                                }
                                else{
                                    replyError("");
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                String errorText;
                                if(error != null){

                                    errorText = error.getMessage() == null ? "" : error.getMessage().trim();

                                    if(!(checkoutQuery instanceof CheckoutQueryFields2) && errorText.equals(context.getString(AppResources.StringKeys.fallbackQueryError))){
                                        checkoutQuery = new CheckoutQueryFields2();
                                        submitCheckout();
                                    }
                                    else {
                                        replyError(errorText);
                                    }
                                }
                                else{
                                    replyError("");
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });
            }
            else if(orderMode.equalsIgnoreCase("orderCustom") || orderMode.equalsIgnoreCase("ON") || orderMode.equalsIgnoreCase("note")) {
                // use note attributes
                new AttributesUpdate(SDKUtility.getNoCacheGraphClient())
                        .updateAttributes(checkoutQuery,noteAttributes,
                                discountCode,lineItemIntegrations,orderMode)
                        .toObservable()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            // The attributes update sends the note attributes, discount code, line
                            // item integrations and order mode. It emits a checkout handled the
                            // same way as in the other branches.
                            @Override
                            public void onNext(Object o) {
                                onCheckout((CheckoutModel) o);
                            }

                            public void onCheckout(CheckoutModel checkout) {
                                if(checkout != null){
                                    sdkUtility.setCheckoutNew(checkout);
                                    replyWithCheckout(checkout);
                                }
                                else{
                                    replyError("");
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                String errorText;
                                if(error != null){

                                    errorText = error.getMessage() == null ? "" : error.getMessage().trim();

                                    // The retry test matches the other branches. The rerun takes
                                    // this branch again because discountCode and orderMode do not
                                    // change.
                                    if(!(checkoutQuery instanceof CheckoutQueryFields2) && errorText.equals(context.getString(AppResources.StringKeys.fallbackQueryError))){
                                        checkoutQuery = new CheckoutQueryFields2();
                                        submitCheckout();
                                    }
                                    else {
                                        replyError(errorText);
                                    }
                                }
                                else{
                                    replyError("");
                                }
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });
            }
        }

    }

    /**
     * Builds the Storefront mailing address from the selected address.
     */
    private Storefront.MailingAddressInput buildMailingAddress() {
        // Builds the address from the AddressModel given to the constructor, so address must be
        // non-null. Phone comes from getMobile, and province comes from getState. The pincode
        // passes through convertDigitsToLatin before it is set as the zip.
        return new Storefront.MailingAddressInput()
                .setAddress1(address.getAddress1()).setAddress2(address.getAddress2())
                .setCity(address.getCity())
                .setCompany(address.getCompany())
                .setCountry(address.getCountry())
                .setFirstName(address.getFirst_name())
                .setLastName(address.getLast_name())
                .setPhone(address.getMobile())
                .setProvince(address.getState())
                .setZip(utils.convertDigitsToLatin(address.getPincode()));
    }

    /**
     * Sends the success reply only after uploadAttachments calls back, so the reply can carry the
     * upload results in responseData. Any exception while starting the uploads is sent as a crash
     * report instead of a reply.
     */
    private void replyWithCheckout(final CheckoutModel checkout) {

        try {
            uploadAttachments(new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {

                    try {
                        if (resultCallback == null) {
                            // reply through the messenger
                            Message msg = Message.obtain(null, replyWhat);
                            Bundle bundle = new Bundle();
                            // The requires-shipping key is added only when the checkout needs
                            // shipping. Otherwise the bundle has no such key.
                            if (checkout != null && checkout.requiresShipping) {
                                bundle.putBoolean(context.getString(AppResources.StringKeys.requiresShippingKey), true);
                            }
                            bundle.putBoolean("REQUEST_STATUS", true);
                            msg.setData(bundle);
                            replyMessenger.send(msg);
                        } else {

                            // With a callback, the caller gets the responseData map when any
                            // upload reported a problem, and the string "success" otherwise.
                            if(responseData.size() > 0){
                                resultCallback.onTaskCompleted(responseData);
                            }
                            else{
                                resultCallback.onTaskCompleted("success");
                            }
                        }
                    }catch(Exception e){}
                }

                @Override
                public void onTaskFailed(Object message) {
                    try {
                        if (resultCallback == null) {
                            // reply through the messenger
                            Message msg = Message.obtain(null, replyWhat);
                            Bundle bundle = new Bundle();
                            if (checkout != null && checkout.requiresShipping) {
                                bundle.putBoolean(context.getString(AppResources.StringKeys.requiresShippingKey), true);
                            }
                            bundle.putBoolean("REQUEST_STATUS", true);
                            msg.setData(bundle);
                            replyMessenger.send(msg);
                        } else {
                            resultCallback.onTaskCompleted("success");
                        }
                    }catch(Exception e){}
                }
            });
        }
        catch(Exception e){
            // Exceptions thrown while the uploads are starting end up here. Nothing is sent to the
            // caller in this case.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Calls back with onTaskCompleted(null) once the pending uploads finish. If
     * AppConfig.appVersion is set, it is sent first through DiscountTask. If
     * AppConfig.recentSearches has entries, they are then sent through uploadFiles. Problems are
     * stored in responseData and are not reported as failures.
     */
    private void uploadAttachments(TaskCallback callback){

        // Nothing is pending in this case, so the checkout reply goes out right away.
        if(TextUtils.isEmpty(AppConfig.appVersion) && AppConfig.recentSearches.size() <= 0)
        {
            callback.onTaskCompleted(null);
        }
        else if(!TextUtils.isEmpty(AppConfig.appVersion)){

            // The app version is sent as the tag value under the tag task name, with no reply
            // messenger.
            Bundle bundle = new Bundle();
            bundle.putSerializable("TAG", context.getString(AppResources.StringKeys.tagTaskName));
            bundle.putString(context.getString(AppResources.StringKeys.tagValueKey), AppConfig.appVersion);
            DiscountTask webServiceCallObj = new DiscountTask(-1, null, context.getApplicationContext(), bundle, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    try {
                        // Files are uploaded only after the version call has finished, so their
                        // results and the version result land in responseData in that order.
                        if (AppConfig.recentSearches.size() > 0) {
                            uploadFiles(new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object result) {

                                    // uploadFiles returns a list of "file: message" strings, one
                                    // per failed upload. Only a non-empty list is stored under the
                                    // failed tags key.
                                    ArrayList<String> list = (ArrayList<String>) result;
                                    if(list.size() > 0){
                                        responseData.put(context.getString(AppResources.StringKeys.failedTagsKey),list);
                                    }

                                    callback.onTaskCompleted(null);
                                }

                                @Override
                                public void onTaskFailed(Object message) {

                                }
                            });
                        } else {
                            callback.onTaskCompleted(null);
                        }
                    }catch(Exception e){}

                }

                @Override
                public void onTaskFailed(Object message) {
                    try {
                        // Records the error as "version: message" and clears AppConfig.appVersion,
                        // so later submissions do not send it again. For example, version "2.1"
                        // failing with "timeout" is stored as "2.1: timeout".
                        responseData.put(context.getString(AppResources.StringKeys.appVersionErrorKey),AppConfig.appVersion+": "+message.toString());
                        AppConfig.appVersion = "";
                        if (AppConfig.recentSearches.size() > 0) {
                            uploadFiles(new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object result) {

                                    ArrayList<String> list = (ArrayList<String>) result;
                                    if(list.size() > 0){
                                        responseData.put(context.getString(AppResources.StringKeys.failedTagsKey),list);
                                    }

                                    callback.onTaskCompleted(null);
                                }

                                @Override
                                public void onTaskFailed(Object message) {

                                }
                            });
                        } else {
                            callback.onTaskCompleted(null);
                        }
                    }catch(Exception e){}

                }
            });
            webServiceCallObj.start();

        }
        else if(AppConfig.recentSearches.size() > 0){
            // Reached when no app version is set but there are files, so only the file uploads
            // run.
            uploadFiles(new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {

                    ArrayList<String> list = (ArrayList<String>) result;
                    if(list.size() > 0){
                        responseData.put(context.getString(AppResources.StringKeys.failedTagsKey),list);
                    }

                    callback.onTaskCompleted(null);
                }

                @Override
                public void onTaskFailed(Object message) {

                }
            });
        }
        else{
            callback.onTaskCompleted(null);
        }
    }

    /**
     * Starts one TagCheckoutTask for each entry in AppConfig.recentSearches, all at once. When the
     * last one finishes, whether it succeeded or failed, callback receives the list of failures.
     * Callers call it only when recentSearches has entries, because with zero tasks the counter
     * never reaches zero and callback is never called.
     */
    private void uploadFiles(TaskCallback callback){

        ArrayList<String> invalidFiles = new ArrayList<>();
        // Works on a copy because failed uploads remove their entries from
        // AppConfig.recentSearches while the tasks are still running.
        final ArrayList<String> multimediaFiles = new ArrayList<String>();

        for(int i=0;i<AppConfig.recentSearches.size();i++){
            multimediaFiles.add(AppConfig.recentSearches.get(i));
        }

        // Counts the unfinished tasks. The atomic decrement makes sure exactly one finishing task
        // sees zero and sends the list.
        final AtomicInteger remaining = new AtomicInteger(multimediaFiles.size());
        for(int i=0;i<multimediaFiles.size();i++) {
            Bundle bundle_Files = new Bundle();
            bundle_Files.putSerializable("TAG", context.getString(AppResources.StringKeys.tagTaskName));
            final String file = multimediaFiles.get(i);
            bundle_Files.putString(context.getString(AppResources.StringKeys.tagValueKey), file);
            final int index = i;
            // Each file is sent as the tag value under the tag task name, with no reply messenger.
            TagCheckoutTask webServiceCall = new TagCheckoutTask(-1, null, context.getApplicationContext(), bundle_Files, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    try {
                        // Completion is signalled when all tasks have finished, in whatever
                        // order they finish.
                        if (remaining.decrementAndGet() == 0) {
                            callback.onTaskCompleted(invalidFiles);
                        }
                    }catch(Exception e){}
                }

                @Override
                public void onTaskFailed(Object message) {
                    try {
                        // A failed file is recorded as "file: message" and removed from
                        // recentSearches. Successful files stay in the list.
                        invalidFiles.add(file+": "+message.toString());

                        AppConfig.recentSearches.remove(file);
                        if (remaining.decrementAndGet() == 0) {
                            callback.onTaskCompleted(invalidFiles);
                        }
                    }catch(Exception e){}
                }
            });
            webServiceCall.start();
        }
    }

    /**
     * Normalizes the error text and sends it as a failure, either to resultCallback.onTaskFailed
     * or as a Message with REQUEST_STATUS false. The text is never sent empty: it becomes the
     * checkout-failed message or the generic message.
     */
    private void replyError(String errorText){


        try {

            Logger.debug("appdebug","Failed to checkout");

            try{
                // The connection error message is replaced based on the device state. Offline
                // gives the no-internet message, and online gives the generic error.
                if(errorText.equalsIgnoreCase(context.getString(AppResources.StringKeys.connectionErrorMessage))){
                    if(!ConnectivityChecker.getInstance(context).isOnline()){
                        errorText = context.getString(AppResources.StringKeys.noInternetMessage);
                    }
                    else{
                        errorText = context.getResources().getString(AppResources.StringKeys.genericErrorMessage);
                    }
                }

                // An empty text, such as the "" sent for a null checkout, becomes the
                // checkout-failed message.
                if(TextUtils.isEmpty(errorText)){
                    errorText = context.getString(AppResources.StringKeys.checkoutFailedMessage);
                }
            }
            catch (Exception e){
                // If the checks above throw, for example on a null text, the generic error message
                // is used.
                errorText = context.getResources().getString(AppResources.StringKeys.genericErrorMessage);
            }

            if(TextUtils.isEmpty(errorText)){
                errorText = context.getResources().getString(AppResources.StringKeys.genericErrorMessage);
            }

            if(resultCallback == null){                // reply the failure through the messenger
                Message msg = Message.obtain(null, replyWhat);
                Bundle bundle = new Bundle();
                bundle.putString(context.getString(AppResources.StringKeys.errorMessageKey),errorText);
                bundle.putBoolean("REQUEST_STATUS", false);
                // The payment method name goes under TAG, so the receiver can tell which method
                // failed.
                bundle.putString("TAG", paymentMethod);
                msg.setData(bundle);
                replyMessenger.send(msg);
            }
            else{
                resultCallback.onTaskFailed(errorText);
            }

        }catch(Exception e) {
            // Exceptions while sending the failure are sent as a crash report. No reply reaches
            // the caller in this case.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
