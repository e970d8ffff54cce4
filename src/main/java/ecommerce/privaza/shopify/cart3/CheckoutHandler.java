/*
 * Pays for the cached checkout with a credit card in a chain of asynchronous steps. The card JSON
 * from the Bundle is vaulted at the shop's card vault URL, and the resulting token goes to
 * ensureCheckout. ensureCheckout re-queries the checkout until it is complete, counting attempts
 * in the shared retryCount field, and then calls submitCheckout. submitCheckout sends
 * completeWithCreditCard and then either finishes, starts a CheckoutStatusPoller, or reports an
 * error. Failures end in sendResult, which normalizes the message, and success ends in
 * notifyCompleted, which replies after one second. Both reply through the callback if one is set,
 * or otherwise through the Messenger.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.checkout.NodeCheckoutQuery;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.account.CheckoutRequest;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.PaymentModel;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.privaza.shopify.service.query.CheckoutQueryFields2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import kotlin.Unit;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.network.ConnectivityChecker;

public class CheckoutHandler {
    private Messenger messenger = null;
    private Context context = null;
    private int messageWhat;
    private String query;
    private TaskCallback callback;
    private CheckoutModel.ShippingAddress address;
    private SDKUtility sdkUtility;
    /**
     * Never reset, so it counts re-queries over the whole life of this instance.
     */
    private int retryCount = 0;

    public CheckoutHandler(int messageWhat, Messenger messenger, Context context, Bundle b, CheckoutModel.ShippingAddress address, TaskCallback callback) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        // JSON for the card fields, parsed by Gson into a CreditCard in createCheckout.
        query = b.getString(this.context.getString(AppResources.StringKeys.key_checkout_data));
        this.callback = callback;
        this.address = address;
    }

    /**
     * Starts the task: same as createCheckout().
     */
    public void start() {
        createCheckout();
    }

    /**
     * Exceptions here are handed to CrashReportTask and reported through sendResult(null), which
     * becomes the default error.
     */
    public void createCheckout() {
        try {
            Gson gson = new Gson();
            com.shopify.buy3.CreditCard creditCardRequest = gson.fromJson(query, com.shopify.buy3.CreditCard.class);
            // The vault result is delivered to handleCartResult on the ClientFactory handler.
            new com.shopify.buy3.CardClient().vault(creditCardRequest, sdkUtility.getShop().cardVaultUrl).enqueue(ClientFactory.getInstance().getHandler(), this::handleCartResult);
        }catch (Exception e){
            sendResult(null);
            new CrashReportTask(context,e, AppConfig.clientInfo.getApp_id(),"",getClass().getSimpleName());
        }
    }

    /**
     * Returns Unit because it is passed as a Kotlin function reference to enqueue.
     */
    private Unit handleCartResult(com.shopify.buy3.CardVaultResult result) {
        if (result instanceof com.shopify.buy3.CardVaultResult.Success) {
            String checkoutToken = ((com.shopify.buy3.CardVaultResult.Success) result).getToken();
            if (!TextUtils.isEmpty(checkoutToken)) {
                this.ensureCheckout(checkoutToken);
            } else {
                // A success with an empty token ends the flow with this fixed text as the error
                // message.
                sendResult("Cart is Invalid");
            }
        } else {
            com.shopify.buy3.CardVaultResult.Failure errorResult = (com.shopify.buy3.CardVaultResult.Failure) result;
            sendResult(errorResult.getError().getMessage());
        }

        return Unit.INSTANCE;
    }

    private void ensureCheckout(String checkoutToken){
        CheckoutModel checkoutModel = sdkUtility.getCheckoutNew();
        // A cached checkout already marked complete skips the remote query entirely.
        if(checkoutModel.complete) {
            submitCheckout(checkoutToken, checkoutModel);
        }else{
            NodeCheckoutQuery checkoutQuery = new NodeCheckoutQuery(SDKUtility.getNoCacheGraphClient());
            // The query runs on the io scheduler and its results are observed on the main thread,
            // so handleCheckout and the following submit run there.
            checkoutQuery.queryCheckout(checkoutModel.id, new CheckoutQueryFields()).toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer(){

                        @Override
                        public void onNext(Object response) {
                            CheckoutModel checkout = (CheckoutModel)response;
                            handleCheckout(checkout);
                        }

                        // re-query an incomplete checkout, submitting anyway after three retries
                        public void handleCheckout(CheckoutModel checkout){
                            if(checkout != null){
                                if(checkout.complete) {
                                    // Only a complete fetched checkout replaces the cached one.
                                    sdkUtility.setCheckoutNew(checkout);
                                    submitCheckout(checkoutToken, checkout);
                                }else{
                                    // Trace: incomplete responses seen with retryCount 0, 1 and 2
                                    // each increment it and query again; the fourth incomplete
                                    // response sees 3 and submits. Each retry re-reads the cached
                                    // checkout, so a cache that has become complete submits
                                    // immediately.
                                    if(retryCount > 2)
                                        submitCheckout(checkoutToken, checkout);
                                    else {
                                        retryCount++;
                                        ensureCheckout(checkoutToken);
                                    }
                                }
                            }else
                                submitCheckout(checkoutToken, checkoutModel);
                        }

                        @Override
                        public void onError(Throwable error) {
                            submitCheckout(checkoutToken, checkoutModel);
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

    private void submitCheckout(String checkoutToken,CheckoutModel checkoutModel) {

        try
        {
            // An address given to the constructor wins. Otherwise the checkout's shipping address
            // is used and stays in the field. If both are null, the builder below throws, and the
            // catch reports the default error.
            if(address == null)
                address = checkoutModel.shippingAddress;

            Storefront.MailingAddressInput mailingAddressInput = new Storefront.MailingAddressInput().setAddress1(address.address1).setAddress2(address.address2).setCity(address.city)
                    .setCompany(address.company).setCountry(address.country).setFirstName(address.firstName).setLastName(address.lastName).setPhone(address.phone)
                    .setProvince(address.province).setZip(address.zip);
            // Date.toString has one-second resolution, so two submissions within the same second
            // get equal keys. The same key goes both to the request and into the payment input.
            String idempotencyKey = Calendar.getInstance().getTime().toString();


            // INR stays the currency unless an enum constant's name exactly equals the client
            // currency, compared case-sensitively; for example "USD" selects CurrencyCode.USD.
            Storefront.CurrencyCode currencyCode = Storefront.CurrencyCode.INR;
            Storefront.CurrencyCode[] currencys = Storefront.CurrencyCode.values();
            for (Storefront.CurrencyCode cc:currencys) {
                if(cc.toString().equals(AppConfig.clientInfo.getCurrency()))
                {
                    currencyCode =cc;
                    break;
                }
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
            boolean isShopForeign = sharedPreferences.getBoolean(context.getString(AppResources.StringKeys.pref_foreign_currency),false);
            // The foreign-currency preference overrides the loop's choice with the shipping
            // currency code parsed by fromGraphQl.
            if(isShopForeign)
                currencyCode = Storefront.CurrencyCode.fromGraphQl(AppConfig.clientInfo.shippingCurrencyCode);

            // The amount is what the checkout leaves due (its total less applied gift cards), as
            // the API gives it.
            final Storefront.MoneyInput money = new Storefront.MoneyInput(checkoutModel.paymentDue, currencyCode);
            Storefront.CreditCardPaymentInputV2 paymentInputV2 = new Storefront.CreditCardPaymentInputV2(money,idempotencyKey,mailingAddressInput,checkoutToken);

            CheckoutQueryFields checkoutQueryFields = new CheckoutQueryFields();
            Storefront.CheckoutQueryDefinition queryDefinition = checkoutQueryFields;
            // Without a discount code, CheckoutQueryFields2 defines the returned checkout fields
            // instead of CheckoutQueryFields.
            if(checkoutModel.discountCode == null)
                queryDefinition = new CheckoutQueryFields2();

            CheckoutRequest request = new CheckoutRequest(ClientFactory.getInstance(),SDKUtility.graphClient());
            request.completeWithCreditCard(new com.shopify.graphql.support.ID(checkoutModel.id),idempotencyKey,paymentInputV2,queryDefinition,new ServiceCallbacks.ResponseCallback(){

                @Override
                public void onResponse(Object response) {
                    // The response's object2 is taken as the PaymentModel, and object1, if
                    // present, as the updated checkout.
                    handleConfig((ConfigModel) response);
                }

                public void handleConfig(ConfigModel config){
                    try{
                        PaymentModel paymentModel = (PaymentModel)config.object2;
                        // A completed payment with a status key succeeds. A completed payment
                        // without one ends as the default error. An incomplete payment is polled.
                        // A non-empty error message hands the whole PaymentModel to the callback.
                        if(TextUtils.isEmpty(paymentModel.errorMessage)){
                            if(paymentModel.completed) {
                                if(!TextUtils.isEmpty(paymentModel.statusKey)){
                                    if(config.object1 != null){
                                        CheckoutModel checkout = (CheckoutModel) config.object1;
                                        sdkUtility.setCheckoutNew(checkout);
                                    }
                                    notifyCompleted();
                                }else
                                    sendResult("");
                            }
                            else{
                                // The poller tracks the checkout id from the payment response. Its
                                // success path caches object1 from this response, not anything
                                // returned by the poll.
                                CheckoutStatusPoller poller = new CheckoutStatusPoller(context,paymentModel.checkoutId,context.getString(AppResources.StringKeys.checkout_status), new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object resultObj) {
                                        if(config.object1 != null){
                                            CheckoutModel checkout1 = (CheckoutModel) config.object1;
                                            sdkUtility.setCheckoutNew(checkout1);
                                        }
                                        notifyCompleted();
                                    }

                                    @Override
                                    public void onTaskFailed(Object resultObj) {
                                        // A PaymentModel goes to the callback, or its error
                                        // message to the Messenger, and a String
                                        // becomes an error message. Anything else, including null,
                                        // is treated as success.
                                        if (resultObj != null && resultObj instanceof PaymentModel) {
                                            if (callback != null)
                                                callback.onTaskFailed(resultObj);
                                            else
                                                sendResult(((PaymentModel) resultObj).errorMessage);
                                        }
                                        else if (resultObj != null && resultObj instanceof String)
                                            sendResult((String) resultObj);
                                        else
                                            notifyCompleted();
                                    }
                                });
                                poller.poll();
                            }
                        }else{
                            callback.onTaskFailed(paymentModel);
                        }
                    }catch (Exception e){
                        sendResult(null);
                        new CrashReportTask(context,e, AppConfig.clientInfo.getApp_id(),"",getClass().getSimpleName());
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // An error without a throwable becomes an empty message, which sendResult
                    // turns into the default error.
                    if (error != null)
                        sendResult(error.getMessage());
                    else
                        sendResult("");
                }
            });
        }catch (Exception e){
            sendResult(null);
            // Any exception while building or sending the request ends as sendResult(null).
            new CrashReportTask(context,e, AppConfig.clientInfo.getApp_id(),"",getClass().getSimpleName());
        }
    }

    /**
     * Success is only a message equal to the payment_success resource. Any other message is
     * replaced by no_internet when it equals network_error ignoring case or when the device is
     * offline, and is then replaced by default_error if empty. For example, null while online
     * gives default_error, and null while offline gives no_internet.
     */
    private void sendResult(String message){
        try{
            Message msg = null;
            boolean completed = false;
            if(context.getString(AppResources.StringKeys.payment_success).equals(message)){
                completed = true;
            }else{
                ConnectivityChecker checker = ConnectivityChecker.getInstance(context);
                if(context.getString(AppResources.StringKeys.network_error).equalsIgnoreCase(message) || !checker.isOnline()){
                    message = context.getString(AppResources.StringKeys.no_internet);
                }
                if(TextUtils.isEmpty(message))
                    message = context.getResources().getString(AppResources.StringKeys.default_error);
            }
            if(callback == null){
                msg = Message.obtain(null, messageWhat);
                Bundle b = new Bundle();
                // The Messenger reply always uses the add action tag and the error-message key,
                // even on success.
                b.putString(context.getString(AppResources.StringKeys.key_error_message), message);
                b.putBoolean("REQUEST_STATUS",completed);
                b.putString("TAG", context.getString(AppResources.StringKeys.action_add));
                msg.setData(b);
                messenger.send(msg);
            }else {
                if(completed)
                    callback.onTaskCompleted("");
                else
                  callback.onTaskFailed(message);
            }

        }catch(Exception e){

        }
    }

    /**
     * The no-argument Handler binds to the current thread's Looper, so this must be called on a
     * thread that has one. The reply is posted after 1000 ms.
     */
    private void notifyCompleted() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    if (callback == null) {
                        Message msg = Message.obtain(null, messageWhat);
                        Bundle b = new Bundle();
                        b.putString("TAG", context.getString(AppResources.StringKeys.action_add));
                        b.putBoolean("REQUEST_STATUS", true);
                        msg.setData(b);
                        messenger.send(msg);
                    }else{
                        callback.onTaskCompleted("");
                    }
                }catch(Exception e){

                }
            }
        },1000);
    }
}
