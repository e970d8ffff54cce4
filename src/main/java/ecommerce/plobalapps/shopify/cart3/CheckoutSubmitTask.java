package ecommerce.plobalapps.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.checkout.CheckoutShippingUpdate;
import ecommerce.plobalapps.shopify.checkout.GiftCardRemove;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.privaza.shopify.service.query.CheckoutQueryFields2;

import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.network.ConnectivityChecker;

/**
 * Submits the stored checkout using a card token and reports the outcome either through the
 * callback or, when the callback is null, as a Message sent to the messenger.
 */
public class CheckoutSubmitTask {
    private Context context = null;
    private Storefront.CheckoutQueryDefinition checkoutQuery;
    private CheckoutModel.CreditCard checkoutInput;
    private SDKUtility sdkUtility;
    private Messenger messenger = null;
    private TaskCallback callback;
    private int messageWhat;

    /**
     * The bundle must hold the card JSON under the checkout input key. A missing value leaves
     * checkoutInput null, and submitCheckout then fails on checkoutInput.token.
     */
    public CheckoutSubmitTask(
            int messageWhat,
            Messenger messenger,
            Context context,
            Bundle bundle,
            TaskCallback callback
    ){
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        this.sdkUtility = SDKUtility.getInstance(context);
        String checkoutData = bundle.getString(this.context.getString(AppResources.StringKeys.checkoutInputKey));
        this.checkoutInput = new Gson().fromJson(checkoutData, CheckoutModel.CreditCard.class);
        // This is the default field set; submitCheckout swaps it when the stored checkout has no
        // shipping line.
        this.checkoutQuery = new CheckoutQueryFields();
        this.callback = callback;
    }

    /**
     * With no stored checkout, this reports failure at once without any network call. Every path
     * ends in exactly one notifySuccess or notifyFailure, apart from the update pipeline's
     * onComplete, which does nothing.
     */
    public void submitCheckout(){
        final CheckoutModel checkoutModel = sdkUtility.getCheckoutNew();
        if (checkoutModel != null){
            // a checkout without a shipping line is queried with another field set
            if(checkoutModel.shippingLine == null) checkoutQuery = new CheckoutQueryFields2();
            GiftCardRemove cardSubmit = new GiftCardRemove(SDKUtility.graphClient());
            cardSubmit.removeGiftCard(checkoutModel.id, checkoutInput.token, checkoutQuery)
                    .toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((CheckoutModel) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A null or empty throwable message falls back to the default error
                            // text inside notifyFailure.
                            CheckoutSubmitTask.this.notifyFailure(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }

                        // A null response is treated as failure. A response with items and a
                        // shipping line gets a second call, and any other response is stored as it
                        // is.
                        public void handleResult(final CheckoutModel checkoutModelResp) {
                            if(checkoutModelResp != null){
                                // re-apply the shipping line so the stored checkout reflects it
                                if(checkoutModelResp.lineItems != null && checkoutModelResp.lineItems.size() > 0 && checkoutModelResp.shippingLine != null){
                                    CheckoutShippingUpdate shippingUpdate = new CheckoutShippingUpdate(SDKUtility.getNoCacheGraphClient());
                                    // The id is read again from the stored checkout rather than
                                    // from the response. This assumes it still matches
                                    // checkoutModelResp.
                                    shippingUpdate.updateShippingLine(sdkUtility.getCheckoutNew().id, checkoutModelResp.shippingLine.handle)
                                            .toObservable()
                                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                            .subscribe(new io.reactivex.Observer() {

                                                @Override
                                                public void onNext(Object o) {
                                                    handleResult((CheckoutModel) o);
                                                }

                                                // A failed shipping update still counts as success:
                                                // the submit response is stored and reported, so the
                                                // caller never sees this error.
                                                @Override
                                                public void onError(Throwable e) {
                                                    sdkUtility.setCheckoutNew(checkoutModelResp);
                                                    notifySuccess(checkoutModelResp);
                                                }

                                                @Override
                                                public void onComplete() {

                                                }

                                                @Override
                                                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                                                }

                                                // A null update result falls back to the submit
                                                // response, so something is always stored before
                                                // success is reported.
                                                public void handleResult(CheckoutModel model) {
                                                    if(model != null){
                                                        sdkUtility.setCheckoutNew(model);
                                                        notifySuccess(model);
                                                    }else{
                                                        sdkUtility.setCheckoutNew(checkoutModelResp);
                                                        notifySuccess(checkoutModelResp);
                                                    }
                                                }
                                            });
                                }else{
                                    sdkUtility.setCheckoutNew(checkoutModelResp);
                                    notifySuccess(checkoutModelResp);
                                }
                            }else{
                                notifyFailure(null);
                            }
                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }
                    });
        }else{
            notifyFailure(null);
        }
    }

    /**
     * Only the task tag and status go to the messenger; the checkout itself is read from
     * SDKUtility by the receiver. The event is tracked only after the notification is sent without
     * throwing.
     */
    private void notifySuccess(CheckoutModel checkoutModelResp){
        try{
            if(callback == null){
                Message checkoutDataMsg = Message.obtain(null, messageWhat);
                Bundle checkoutBundle = new Bundle();
                checkoutBundle.putString("TAG",context.getString(AppResources.StringKeys.taskTag));
                checkoutBundle.putBoolean("REQUEST_STATUS", true);
                checkoutDataMsg.setData(checkoutBundle);
                messenger.send(checkoutDataMsg);
            }else{
                callback.onTaskCompleted(context.getString(AppResources.StringKeys.taskTag));
            }
            trackCheckoutEvent(checkoutInput);
        }catch (Exception e){
            new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }

    /**
     * Only the last digits, masked with "****", go to analytics. Any failure, including a null
     * card, is reported as a crash and never reaches the caller.
     */
    private void trackCheckoutEvent(CheckoutModel.CreditCard creditCard){
        try{
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(this.context.getApplicationContext());
            HashMap attributes = new HashMap<>();
            attributes.put(this.context.getString(AppResources.StringKeys.cardNumberKey),"****"+creditCard.lastDigits);
            attributes.put(this.context.getString(AppResources.StringKeys.cardExpiryMonthKey),String.valueOf(creditCard.expiryMonth));
            attributes.put(this.context.getString(AppResources.StringKeys.cardExpiryYearKey),String.valueOf(creditCard.expiryYear));
            attributes.put(this.context.getString(AppResources.StringKeys.paymentTypeKey),this.context.getString(AppResources.StringKeys.paymentTypeValue));
            JSONObject data=new JSONObject();
            data.put(this.context.getString(AppResources.StringKeys.analyticsKey), this.context.getString(AppResources.StringKeys.analyticsValue));
            data.put(this.context.getString(AppResources.StringKeys.analyticsTypeKey),this.context.getString(AppResources.StringKeys.analyticsTypeValue));
            plobalFunctions.trackEvents(attributes,data);
        }catch (Exception e){
            new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }

    /**
     * The error text is resolved in this order: empty becomes the default message, then the
     * network text becomes either the offline or the generic message. If the resolution throws,
     * the original text is still sent.
     */
    private void notifyFailure(String errMessage){
        try{
            try{
                if (TextUtils.isEmpty(errMessage)) {
                    errMessage = context.getString(AppResources.StringKeys.defaultErrorMessage);
                }
                // The offline check runs here at report time, so the chosen message reflects
                // connectivity now, not when the request failed.
                if (errMessage.equalsIgnoreCase(context.getString(AppResources.StringKeys.networkErrorText))) {
                    if(!ConnectivityChecker.getInstance(context).isOnline()){
                        errMessage = context.getString(AppResources.StringKeys.noInternetMessage);
                    }else{
                        errMessage = context.getResources().getString(AppResources.StringKeys.genericErrorMessage);
                    }
                }
            }catch (Exception e){
                new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
            }
            if(callback == null){
                Message checkoutDataMsg = Message.obtain(null, messageWhat);
                Bundle checkoutBundle = new Bundle();
                checkoutBundle.putString(context.getString(AppResources.StringKeys.errorMessageKey), errMessage);
                checkoutBundle.putString("TAG",context.getString(AppResources.StringKeys.taskTag));
                checkoutBundle.putBoolean("REQUEST_STATUS", false);
                checkoutDataMsg.setData(checkoutBundle);
                messenger.send(checkoutDataMsg);
            }else{
                callback.onTaskFailed(errMessage);
            }
        }catch (Exception e){
            new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }
}
