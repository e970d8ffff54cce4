/*
 * Adds the code from the Bundle as a gift card to the stored checkout and reports success or
 * failure. The report goes to a TaskCallback when one is given, or otherwise as a message coded
 * with what through the Messenger. execute picks the query fields and sends the append request.
 * When a checkout comes back, it is stored, an analytics event is recorded for the credit card
 * entry the request added (if any), and sendResult replies. A missing checkout, a null result or a
 * request error each go to sendFailure.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.checkout.GiftCardsAppend;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.CheckoutModel.CreditCard;
import ecommerce.privaza.shopify.service.query.CheckoutQueryFields2;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;

public class TagCheckoutTask {

    private Messenger messenger = null;
    private Context context = null;
    private int what;
    private SDKUtility utility;
    private Storefront.CheckoutQueryDefinition queryDefinition;
    /**
     * The code from the Bundle. It is sent as the only gift card and returned in every reply.
     */
    private String token;
    private privaza.android.baselib.callback.TaskCallback callback;

    public TagCheckoutTask(int what, Messenger messenger, Context context, Bundle data,
privaza.android.baselib.callback.TaskCallback callback) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        utility = SDKUtility.getInstance(context);
        token = data.getString(this.context.getString(R.string.key_code));
        queryDefinition = new CheckoutQueryFields();
        this.callback = callback;
    }
    /**
     * Starts the task: same as execute().
     */
    public void start() {
        execute();
    }


    public void execute() {
        // With no stored checkout the task fails at once with the generic message.
        if (this.utility.getCheckoutNew() != null) {
            CheckoutModel checkoutModel = utility.getCheckoutNew();
            // A checkout without an order is queried with CheckoutQueryFields2; otherwise the
            // constructor's CheckoutQueryFields is used.
            if(checkoutModel.order == null){
                queryDefinition = new CheckoutQueryFields2();
            }
            List<String>  giftCards = new ArrayList<String>();
            giftCards.add(token);
            List<CreditCard> cardList = utility.getCheckoutNew().creditCards != null ? utility.getCheckoutNew().creditCards : new ArrayList<CreditCard>();
            // The card count before the request. If the response has more cards, the entry at this
            // index is reported; for example, 1 card before and 2 after reports the card at index
            // 1.
            final int previousCreditCardsCount = cardList.size();
            // Runs on the io scheduler with callbacks on the main thread. onComplete and
            // onSubscribe do nothing.
            new GiftCardsAppend(SDKUtility.getNoCacheGraphClient()).appendGiftCards(checkoutModel.id, giftCards, queryDefinition).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer<CheckoutModel>() {
                @Override
                public void onNext(CheckoutModel checkoutModel) {
                    handleResult(checkoutModel);
                }

                public void handleResult(CheckoutModel checkout){
                    if(checkout != null){
                        utility.setCheckoutNew(checkout);
                        // Only the entry added by this request is reported
                        if(checkout.creditCards != null && checkout.creditCards.size() > previousCreditCardsCount){
                            saveCreditCard(checkout.creditCards.get(previousCreditCardsCount));
                        }
                        sendResult(checkout);

                    }else{
                        sendFailure(null);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A null exception message falls through to the generic error in sendFailure.
                    sendFailure(e.getMessage());
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                }
            });
        }else{
            sendFailure(null);
        }
    }

    /**
     * Success reply with token and REQUEST_STATUS true under the checkout tag. Exceptions are only
     * handed to CrashReportTask.
     */
    private void sendResult(CheckoutModel result){
        try {
            if (callback == null) {
                Message message = Message.obtain(null, what);
                Bundle replyData = new Bundle();
                replyData.putString("TAG", context.getString(R.string.tag_checkout));
                replyData.putString(context.getString(R.string.key_code), this.token);
                replyData.putBoolean("REQUEST_STATUS", true);
                message.setData(replyData);
                messenger.send(message);
            } else {
                callback.onTaskCompleted(token);
            }
        }catch (Exception e){
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Logs a gift-card-applied event with the card's last digits behind a **** prefix, its expiry
     * month and year as text, and the checkout source.
     */
    private void saveCreditCard(CreditCard creditCard) {
        try {
            PlobalFunctions func = PlobalFunctions.getInstance(context.getApplicationContext());
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put(context.getString(R.string.event_param_last_digits), "****" + creditCard.lastDigits);
            values.put(context.getString(R.string.event_param_expiry_month), String.valueOf(creditCard.expiryMonth));
            values.put(context.getString(R.string.event_param_expiry_year), String.valueOf(creditCard.expiryYear));
            values.put(context.getString(R.string.event_param_source), context.getString(R.string.event_source_checkout));

            JSONObject shareValues = new JSONObject();
            shareValues.put(context.getString(R.string.event_param_category), context.getString(R.string.event_category_checkout));
            shareValues.put(context.getString(R.string.event_param_name), context.getString(R.string.event_gift_card_applied));

            func.trackEvents(values, shareValues);
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * As in DiscountTask, a null or empty error is replaced with the generic message; unlike it,
     * no discount is removed.
     */
    private void sendFailure(String error) {
        try{
            // The request-failed check runs before the empty check and only on non-null input. It
            // gives the no-internet message when offline and a server error otherwise.
            if (error != null && error.equalsIgnoreCase(context.getString(R.string.error_request_failed))) {
                if(!privaza.android.baselib.network.ConnectivityChecker.getInstance(context).isOnline()){
                    error = context.getString(R.string.error_no_internet);
                }else{
                    error = context.getResources().getString(R.string.error_server);
                }
            }
            if(TextUtils.isEmpty(error)){
                error = context.getString(R.string.error_generic);
            }
            if (callback == null) {
                Message message = Message.obtain(null, what);
                Bundle replyData = new Bundle();
                replyData.putString(context.getString(R.string.key_error_message), error);
                replyData.putString(context.getString(R.string.key_code), this.token);
                replyData.putString("TAG", context.getString(R.string.tag_checkout));
                replyData.putBoolean("REQUEST_STATUS", false);
                message.setData(replyData);
                messenger.send(message);
            } else {
                callback.onTaskFailed(error);
            }
        }catch (Exception e){
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

}
