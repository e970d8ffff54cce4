/*
 * Applies a discount code to the stored checkout and reports the outcome either to a TaskCallback
 * or, when none is given, as a message coded with what through the Messenger. The constructor may
 * append a suffix saved in shared preferences to the code. execute picks the query fields and
 * calls applyDiscount, whose observer works out the discount from the returned checkout; on
 * success it stores a CartDiscount locally and replies through handleLocalDiscount. Failures go
 * through sendFailure, which also starts removeDiscount to take the code off the checkout. A
 * failed attempt with the suffixed code is retried once with the plain code.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.Toast;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.R;
import ecommerce.plobalapps.shopify.checkout.DiscountCode;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartDiscount;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.CheckoutModel.DiscountAllocation;
import ecommerce.privaza.shopify.service.model.LineItem;
import ecommerce.privaza.shopify.service.query.CheckoutQueryFields2;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;

public class DiscountTask {

    private Messenger messenger = null;
    private Context context = null;
    private int what;
    /**
     * Set by onError. While it is true, a returned checkout with no recognised discount does not
     * send a second failure; the retry path resets it.
     */
    boolean errored;
    private SDKUtility utility;
    private Storefront.CheckoutQueryDefinition queryDefinition;
    /**
     * The code as received in the Bundle. Failure replies always carry this form.
     */
    private String token;
    private String savedSuffix;
    /**
     * The code actually sent to the checkout. It may carry savedSuffix, and removeDiscount empties
     * it.
     */
    private String currentToken;
    private privaza.android.baselib.callback.TaskCallback callback;
    private int attempts = 0;


    public DiscountTask(int what, Messenger messenger, Context context, Bundle data,privaza.android.baselib.callback.TaskCallback callback) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        utility = SDKUtility.getInstance(context);
        token = data.getString(this.context.getString(R.string.key_code));
        currentToken = token;
        queryDefinition = new CheckoutQueryFields();
        this.callback = callback;
        SharedPreferences prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        savedSuffix = prefs.getString(this.context.getString(R.string.key_code_suffix), "");
        // The suffix is added only when it is non-empty and not already inside the code. With code
        // SAVE and suffix X the task first tries SAVEX, while a code of SAVEX is kept as it is.
        if(!TextUtils.isEmpty(savedSuffix) && !currentToken.contains(savedSuffix)) {
            currentToken += savedSuffix;
        }
    }

    /**
     * Starts the task: same as execute().
     */
    public void start() {
        execute();
    }

    /**
     * With no stored checkout the task fails at once: the empty error becomes the generic message.
     */
    public void execute() {
        CheckoutModel checkoutModel = utility.getCheckoutNew();
        if(checkoutModel == null){
            sendFailure("");
            return;
        }
        // A checkout without an order is queried with CheckoutQueryFields2; otherwise the
        // CheckoutQueryFields set in the constructor stays. A retry from onError makes this choice
        // again.
        if(checkoutModel.order == null){
            queryDefinition = new CheckoutQueryFields2();
        }
        applyDiscount();
    }

    /**
     * Replies with success only when the stored local discount is marked applied, then records an
     * analytics event. The reply sends currentToken, so it may include the saved suffix.
     * Exceptions here are only handed to CrashReportTask.
     */
    private void handleLocalDiscount(){
        try {
            CartDiscount discount = utility.getLocalDiscount();
            // AppConfig.appVersion is set to the discount code. removeDiscount checks this value
            // to decide whether to clear the local discount and the cart.
            AppConfig.appVersion = discount.code;
            if (discount != null && discount.applied) {
                if (callback == null) {
                    Message message = Message.obtain(null, what);
                    Bundle replyData = new Bundle();
                    replyData.putString("TAG", context.getString(R.string.tag_checkout));
                    replyData.putString(context.getString(R.string.key_code), currentToken);
                    replyData.putBoolean("REQUEST_STATUS", true);
                    message.setData(replyData);
                    messenger.send(message);
                } else {
                    callback.onTaskCompleted(currentToken);
                }
                trackDiscount(discount);
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Logs a discount-applied event. The code, amount and checkout source go in the value map, and
     * the category and event name go in a separate JSON object, both passed to trackEvents.
     */
    private void trackDiscount(CartDiscount discount) {
        try {
            PlobalFunctions func = PlobalFunctions.getInstance(context.getApplicationContext());
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put(context.getString(R.string.event_param_code), discount.code);
            values.put(context.getString(R.string.event_param_amount), discount.amount);

            values.put(context.getString(R.string.event_param_source), context.getString(R.string.event_source_checkout));

            JSONObject shareValues = new JSONObject();
            shareValues.put(context.getString(R.string.event_param_category), context.getString(R.string.event_category_checkout));
            shareValues.put(context.getString(R.string.event_param_name), context.getString(R.string.event_discount_applied));

            func.trackEvents(values, shareValues);
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * currentToken is emptied before the checkout check. The removal request runs on the io
     * scheduler and its result comes back on the main thread. Errors from it are ignored.
     */
    private void removeDiscount(){
        currentToken = "";
        if (this.utility.getCheckoutNew() == null) {
            return;
        }
        new DiscountCode(SDKUtility.getNoCacheGraphClient()).removeDiscountCode(this.utility.getCheckoutNew().id,
                queryDefinition).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new
                io.reactivex.Observer<CheckoutModel>() {
                    @Override
                    public void onNext(CheckoutModel checkoutModel) {
                        handleRemoval(checkoutModel);
                    }

                    public void handleRemoval(CheckoutModel checkout){
                        if(checkout != null){

                            utility.setCheckoutNew(checkout);
                            // Local discount and cart are cleared, with a toast, only when
                            // AppConfig.appVersion is non-empty, as handleLocalDiscount leaves it
                            // after storing a code.
                            if(!AppConfig.appVersion.isEmpty()){
                                utility.setLocalDiscount(null);
                                Cart.clear();
                                Toast.makeText(context,context.getResources().getString(R.string.discount_removed),Toast.LENGTH_SHORT).show();
                            }
                            Logger.error("RemoveDiscountCheckout1",""+checkout);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }


    private void applyDiscount() {

        // Sends currentToken for the stored checkout's id. The request runs on the io scheduler
        // and its callbacks arrive on the main thread.
        new DiscountCode(SDKUtility.getNoCacheGraphClient()).applyDiscountCode(this.utility.getCheckoutNew().id, currentToken, queryDefinition).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new
                io.reactivex.Observer<CheckoutModel>() {
                    @Override
                    public void onNext(CheckoutModel checkoutModel) {
                        handleCheckout(checkoutModel);
                    }

                    public void handleCheckout(CheckoutModel checkout){
                        if (checkout != null) {
                            // The returned checkout replaces the stored one before the sum below
                            // reads it back.
                            utility.setCheckoutNew(checkout);
                            float productDiscount = 0.00f;
                            // Adds up the amounts of every DiscountCodeApplication allocation
                            // across all line items. For example, allocations of 2.50 and 1.00
                            // give 3.50. Other allocation types are ignored.
                            if(utility.getCheckoutNew() != null && utility.getCheckoutNew().lineItems.size() > 0) {
                                List<LineItem> lineItemList = utility.getCheckoutNew().lineItems;
                                for (int i = 0; i < lineItemList.size(); i++) {
                                    List<DiscountAllocation> product = lineItemList.get(i).discountAllocations;
                                    if (product != null && product.size() > 0) {
                                        for (int j = 0; j < product.size(); j++) {
                                            DiscountAllocation p = product.get(j);
                                            if (!TextUtils.isEmpty(p.type) && p.type.equals("DiscountCodeApplication")) {
                                                productDiscount += Float.valueOf(p.amount);
                                            }
                                        }
                                    }
                                }
                            }
                            // Precedence: an applied gift card wins, reporting only the first
                            // card's amount as a non-automatic discount. Next comes a positive
                            // code discount, then the code of an automatic cart discount already
                            // held in Cart, even at amount 0; any other code fails.
                            if (checkout.appliedGiftCards != null && checkout.appliedGiftCards.size() > 0) {
                                float discountVal = checkout.appliedGiftCards.get(0).amount.floatValue();
                                CartDiscount cartDiscount = new CartDiscount(String.valueOf(discountVal), true, currentToken);
                                cartDiscount.setAutomatic(false);
                                utility.setLocalDiscount(cartDiscount);
                                handleLocalDiscount();
                            }else if (productDiscount > 0){
                                CartDiscount cartDiscount = new CartDiscount(String.valueOf(productDiscount), true, currentToken);
                                cartDiscount.setAutomatic(true);
                                utility.setLocalDiscount(cartDiscount);
                                // Code-based discounts also set AppConfig.isGuestUser to false;
                                // the gift card branch leaves it as it is.
                                AppConfig.isGuestUser = false;
                                handleLocalDiscount();
                            }
                            else if(Cart.getDiscount()!=null && Cart.getDiscount().automatic && currentToken.equalsIgnoreCase(Cart.getDiscount().code)){
                                // Here productDiscount is 0, so the stored amount is "0.0".
                                CartDiscount cartDiscount = new CartDiscount(String.valueOf(productDiscount), true, currentToken);
                                cartDiscount.setAutomatic(true);
                                utility.setLocalDiscount(cartDiscount);
                                AppConfig.isGuestUser = false;
                                handleLocalDiscount();

                            }
                            else if(!errored){
                                sendFailure(null);
                            }



                        } else {

                            sendFailure(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        errored = true;

                        // Retry once with the plain code when the saved suffix was appended
                        if(!TextUtils.isEmpty(savedSuffix) && currentToken.equals(token + savedSuffix)){
                            // Example: with code SAVE and suffix X, a failed SAVEX attempt is
                            // retried as SAVE. If that also fails, currentToken no longer equals
                            // SAVEX, so the failure is sent.
                            currentToken = token;
                            execute();
                            // errored is cleared right after execute has started the new request;
                            // that request's outcome arrives later on the main thread.
                            errored = false;
                        }
                        if(errored) {

                            // The exception's message is passed on, and sendFailure turns the
                            // request-failed text into a connectivity or server message.
                            if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                                sendFailure(e.getMessage());
                            } else {
                                sendFailure(null);
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }
                });
    }


    /**
     * Starts removeDiscount before building the reply, which also empties currentToken. The reply
     * carries the original token, not currentToken.
     */
    private void sendFailure(String error) {
        try{
            Logger.error("RemoveDiscountCheckout",error+"...");
            Message message = Message.obtain(null, this.what);
            Bundle data = new Bundle();
            removeDiscount();
            // Null or empty input, including the empty string from execute, becomes the generic
            // error.
            if (TextUtils.isEmpty(error)) {
                error = context.getString(R.string.error_generic);
            }

            // The request-failed text becomes a no-internet message when ConnectivityChecker
            // reports offline, and a server error message otherwise.
            if (error.equalsIgnoreCase(context.getString(R.string.error_request_failed))) {
                if(!privaza.android.baselib.network.ConnectivityChecker.getInstance(context).isOnline()){
                    error = context.getString(R.string.error_no_internet);
                }else{
                    error = context.getResources().getString(R.string.error_server);
                }
            }
            if (callback == null) {
                data.putString(context.getString(R.string.key_error_message), error);
                data.putString(context.getString(R.string.key_code), this.token);
                data.putString("TAG", context.getString(R.string.tag_checkout));
                data.putBoolean("REQUEST_STATUS", false);
                message.setData(data);
                this.messenger.send(message);
            } else {
                callback.onTaskFailed(error);
            }



        }catch (Exception e){
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }

    }

}
