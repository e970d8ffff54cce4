package ecommerce.plobalapps.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.plobalapps.shopify.checkout.CheckoutShippingRates;
import ecommerce.plobalapps.shopify.checkout.CheckoutShippingUpdate;
import ecommerce.plobalapps.shopify.checkout.NodeCheckoutQuery;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.service.model.CartDiscount;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;

import java.io.Serializable;
import java.util.List;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.network.ConnectivityChecker;

/**
 * Either loads the shipping rates or applies one chosen rate, depending on which constructor built
 * it and on the tag.
 */
public class ShippingChargeTask {
    private Context context = null;
    private SDKUtility sdkUtility;
    private Messenger messenger = null;
    private String tag;
    private Bundle extras;
    private TaskCallback callback;
    private CheckoutModel.ShippingLine shippingOption;
    private int messageWhat;

    /**
     * This constructor is for loading rates; shippingOption stays null.
     */
    public ShippingChargeTask(
            int messageWhat,
            Messenger messenger,
            Context context,
            String tag,
            Bundle extras,
            TaskCallback callback
    ){
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        this.sdkUtility = SDKUtility.getInstance(context);
        this.callback = callback;
        this.tag = tag;
        this.extras = extras;
    }

    /**
     * This constructor is for applying an option; extras stays null, so replies carry a null
     * extras bundle.
     */
    public ShippingChargeTask(
            int messageWhat,
            Messenger messenger,
            Context context,
            String tag,
            CheckoutModel.ShippingLine shippingOption,
            TaskCallback callback
    ){
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        this.sdkUtility = SDKUtility.getInstance(context);
        this.callback = callback;
        this.tag = tag;
        this.shippingOption = shippingOption;

    }

    /**
     * Tag and constructor must agree. A non-data tag from the rates constructor reaches
     * applyShippingOption with a null option and throws.
     */
    public void execute(){
        // the data tag asks for the available rates, any other tag applies the chosen option
        if(tag.equalsIgnoreCase(context.getString(AppResources.StringKeys.dataKey))){
            loadShippingRates();
        }else{
            applyShippingOption(shippingOption);
        }
    }

    private void loadShippingRates(){
        if(sdkUtility.getCheckoutNew() != null){
            new CheckoutShippingRates(SDKUtility.getNoCacheGraphClient())
                    .fetchShippingRates(sdkUtility.getCheckoutNew().id)
                    .toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer() {

                        @Override
                        public void onNext(Object o) {
                            handleRates((CheckoutModel.ShippingRatesModel) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            sendError(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }

                        // A null or empty rate list is reported as an error with the default
                        // charge message. Rates are cached on the stored checkout before they are
                        // sent.
                        public void handleRates(CheckoutModel.ShippingRatesModel ratesModel) {
                            if (ratesModel != null && ratesModel.shippingLines.size() > 0) {
                                sdkUtility.getCheckoutNew().shippingRates = ratesModel;
                                sendShippingRates(ratesModel.shippingLines);
                            } else {
                                sendError(null);
                            }
                        }
                    });
        }else{
            sendError(null);
        }
    }

    /**
     * After the update, the checkout is fetched again with the full field set so the stored copy
     * is complete.
     */
    private void applyShippingOption(final CheckoutModel.ShippingLine shippingOption) {
        if(sdkUtility.getCheckoutNew() != null){
            CheckoutShippingUpdate shippingUpdate = new CheckoutShippingUpdate(SDKUtility.getNoCacheGraphClient());
            shippingUpdate.updateShippingLine(sdkUtility.getCheckoutNew().id, shippingOption.handle)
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
                            sendError(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }

                        public void handleResult(CheckoutModel checkoutModelResp) {
                            if(checkoutModelResp != null){
                                NodeCheckoutQuery checkoutQuery = new NodeCheckoutQuery(SDKUtility.getNoCacheGraphClient());
                                checkoutQuery.queryCheckout(checkoutModelResp.id, new CheckoutQueryFields())
                                        .toObservable()
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new io.reactivex.Observer() {

                                            @Override
                                            public void onNext(Object o) {
                                                handleResult((CheckoutModel) o);
                                            }

                                            // If the refresh fails, the update result is stored
                                            // and success is still reported.
                                            @Override
                                            public void onError(Throwable e) {
                                                sdkUtility.setCheckoutNew(checkoutModelResp);
                                                notifyCompleted();
                                            }

                                            @Override
                                            public void onComplete() {

                                            }

                                            @Override
                                            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                                            }

                                            // An unused enabled local discount is rebuilt from the
                                            // chosen option's price and keeps its code and used
                                            // flag.
                                            public void handleResult(CheckoutModel model) {
                                                CartDiscount discount = sdkUtility.getLocalDiscount();
                                                if (discount != null && discount.enabled && !discount.isUsed()) {
                                                    CartDiscount updateDiscount = new CartDiscount(String.valueOf(shippingOption.price), true, discount.code);
                                                    updateDiscount.setUsed(discount.isUsed());
                                                    sdkUtility.setLocalDiscount(updateDiscount);
                                                }
                                                sdkUtility.setCheckoutNew(model);
                                                notifyCompleted();
                                            }
                                        });
                            }else{
                                sendError(context.getResources().getString(AppResources.StringKeys.checkoutNotFoundMessage));
                            }
                        }
                    });
        }else{
            // The text passed here is the throwable's toString, not empty, so it skips the default
            // charge message.
            sendError(String.valueOf(new Throwable()));
        }

    }

    /**
     * The reply carries the discount tag, not the caller's tag, and the callback receives an empty
     * string.
     */
    private void notifyCompleted(){
        try{
            if(callback == null){
                Message discountMessage = Message.obtain(null, messageWhat);
                Bundle discountBundle = new Bundle();
                discountBundle.putString("TAG",context.getString(AppResources.StringKeys.discountTag));
                discountBundle.putBoolean("REQUEST_STATUS",true);
                discountMessage.setData(discountBundle);
                messenger.send(discountMessage);
            }else{
                callback.onTaskCompleted("");
            }
        }catch (Exception e){
            new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }

    /**
     * The extras given to the rates constructor are echoed back so the receiver can match the
     * reply to its request.
     */
    private void sendShippingRates(List<CheckoutModel.ShippingLine> shippingLines){
        try{
            if(callback == null){
                Message shippingRateMessage = Message.obtain(null, messageWhat);
                Bundle shippingRateBundle = new Bundle();
                shippingRateBundle.putString("TAG",context.getString(AppResources.StringKeys.dataKey));
                shippingRateBundle.putSerializable(context.getString(AppResources.StringKeys.dataKey), (Serializable) shippingLines);
                shippingRateBundle.putBundle(context.getString(AppResources.StringKeys.extrasKey), extras);
                shippingRateBundle.putBoolean("REQUEST_STATUS",true);
                shippingRateMessage.setData(shippingRateBundle);
                messenger.send(shippingRateMessage);
            }else{
                callback.onTaskCompleted(shippingLines);
            }
        }catch (Exception e){
            new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }

    /**
     * The resolution order is the reverse of CheckoutSubmitTask: the network text is mapped first,
     * then an empty text becomes the default charge error. If that resolution throws, the generic
     * message is used.
     */
    private void sendError(String errMessage){
        try{
            try{
                if (errMessage == null) errMessage="";
                if (errMessage.equalsIgnoreCase(context.getString(AppResources.StringKeys.networkErrorText))) {
                    if(!ConnectivityChecker.getInstance(context).isOnline()){
                        errMessage = context.getString(AppResources.StringKeys.noInternetMessage);
                    }else{
                        errMessage = context.getResources().getString(AppResources.StringKeys.genericErrorMessage);
                    }
                }
                if (TextUtils.isEmpty(errMessage)) {
                    errMessage = context.getString(AppResources.StringKeys.defaultChargeError);
                }
            }catch (Exception e){
                errMessage = context.getResources().getString(AppResources.StringKeys.genericErrorMessage);
            }
            Logger.debug("appdebug","Failed to get shipping charge");
            if(callback == null){
                Message cartDataMsg = Message.obtain(null, messageWhat);
                Bundle cartBundle = new Bundle();
                cartBundle.putBundle(context.getString(AppResources.StringKeys.extrasKey), extras);
                cartBundle.putString(context.getResources().getString(AppResources.StringKeys.shippingErrorKey), errMessage);
                cartBundle.putBoolean("REQUEST_STATUS",false);
                // The caller's tag is echoed so rate and apply failures can be told apart.
                cartBundle.putString("TAG",tag);
                cartDataMsg.setData(cartBundle);
                messenger.send(cartDataMsg);
            }else{
                callback.onTaskFailed(errMessage);
            }

        }catch (Exception e){
            new CrashReportTask(this.context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }
}
