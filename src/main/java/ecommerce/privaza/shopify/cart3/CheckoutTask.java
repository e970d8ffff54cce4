package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.R;
import ecommerce.plobalapps.shopify.checkout.DiscountCode;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartDiscount;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.privaza.shopify.service.query.CheckoutQueryFields2;

import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.TaskCallback;

/**
 * Removes any discount code from the current checkout, then reports the payment step as done or
 * failed.
 */
public class CheckoutTask {
    private Messenger messenger = null;
    private Context context = null;
    private SDKUtility sdkUtility;
    private int messageWhat;
    private Storefront.CheckoutQueryDefinition checkoutQuery;
    private String checkoutToken;
    private String discountCode;
    private int statusCode = 0;
    private TaskCallback callback;

    public CheckoutTask(int messageWhat, Messenger messenger, Context context, Bundle bundle, TaskCallback callback) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        // The value read under the discount_code key is kept as checkoutToken and sent back under
        // the same key on failure.
        checkoutToken = bundle.getString(this.context.getString(R.string.discount_code));
        this.callback = callback;
        checkoutQuery = new CheckoutQueryFields();
    }

    public void execute() {

        // Reads the local discount code before removal, for analytics only; it stays null when
        // there is no code.
        if (sdkUtility.getLocalDiscount() != null) {
            CartDiscount cartDiscount = sdkUtility.getLocalDiscount();
            if (!TextUtils.isEmpty(cartDiscount.code)) {
                discountCode = cartDiscount.code;
            }
        }

        // A checkout with no details is queried with the alternate field set.
        if (sdkUtility.getCheckoutNew().details == null) {
            checkoutQuery = new CheckoutQueryFields2();
        }
        new DiscountCode(SDKUtility.graphClient()).removeDiscountCode(sdkUtility.getCheckoutNew().id, checkoutQuery)
                .toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onNext(Object checkoutModelAsync) {
                        handleCheckoutResult((CheckoutModel) checkoutModelAsync);
                    }


                    public void handleCheckoutResult(CheckoutModel checkoutModel) {
                        // A null result still counts as success, but the stored checkout and local
                        // discount are left as they were.
                        if (checkoutModel != null) {
                            sdkUtility.setCheckoutNew(checkoutModel);
                            sdkUtility.setLocalDiscount(null);
                            // Runs after the checkout is replaced and the local discount cleared,
                            // so the refresh sees the new state.
                            Cart.refresh();
                        }
                        sendSuccess();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                            sendFailure(throwable.getMessage());
                        } else {
                            sendFailure(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }
                });
    }

    /**
     * Track the event, then report success to the callback or messenger
     */
    private void sendSuccess() {
        try {
            // Analytics runs first and catches its own errors, so a tracking failure never blocks
            // the success reply.
            sendAnalytics();
            if (callback == null) {
                Message message = Message.obtain(null, messageWhat);
                Bundle bundle = new Bundle();

                bundle.putString("TAG", context.getString(R.string.payment));
                bundle.putBoolean("REQUEST_STATUS", true);
                message.setData(bundle);
                messenger.send(message);
            } else {
                callback.onTaskCompleted(context.getString(R.string.payment));
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Send analytics event
     */
    private void sendAnalytics() {
        try {
            PlobalFunctions functions = PlobalFunctions.getInstance(context.getApplicationContext());
            HashMap<String, Object> params = new HashMap<>();
            params.put(context.getString(R.string.checkoutTokenAnalytics), checkoutToken);
            params.put(context.getString(R.string.discountcode), discountCode);
            params.put(context.getString(R.string.source), context.getString(R.string.success));
            JSONObject customJson = new JSONObject();
            customJson.put(context.getString(R.string.event_category), context.getString(R.string.event_orders));
            customJson.put(context.getString(R.string.event_action), context.getString(R.string.created));
            functions.trackEvents(params, customJson);
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * On checkout failure send the message back to the caller
     */
    private void sendFailure(String message) {
        try {
            // Empty or null reasons fall back to the generic checkout failure text.
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.checkout_failure_message);
            }
            if (callback == null) {
                Message msg = Message.obtain(null, messageWhat);
                Bundle bundle = new Bundle();
                bundle.putString(context.getString(R.string.reason), message);
                bundle.putString(context.getString(R.string.discount_code), checkoutToken);
                bundle.putString("TAG", context.getString(R.string.payment));
                bundle.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle);
                messenger.send(msg);
            } else {
                callback.onTaskFailed(message);
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
