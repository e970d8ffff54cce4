/*
 * Polls the payment state of one checkout and reports the outcome to a TaskCallback. Each poll
 * fetches the payment on a new background thread and handles the result on the main thread. A
 * ready payment with an order id completes the task. A ready payment without one fails with its
 * error message. A payment that is not ready and has no error code triggers another poll 500 ms
 * later, and an error code fails the task with the whole model. Polling therefore continues for as
 * long as the payment stays not ready with no error code.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R;
import ecommerce.plobalapps.shopify.checkout.PaymentFetch;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.PaymentModel;
import ecommerce.privaza.shopify.service.query.PaymentFields;

import privaza.android.baselib.callback.TaskCallback;

public class CheckoutStatusPoller {
    private String checkoutId;
    private String statusKey;
    private Context context;
    private SDKUtility sdkUtility;
    private TaskCallback callback;

    public CheckoutStatusPoller(Context context, String checkoutId, String key, TaskCallback callback) {
        this.checkoutId = checkoutId;
        this.context = context;
        this.callback = callback;
        sdkUtility = SDKUtility.getInstance(context);
        this.statusKey = key;
    }

    /**
     * fetch payment
     */
    public void poll() {
        // Uses the no-cache GraphQL client so each repeat poll asks the server again. Results are
        // observed on the main thread, so the Handlers created below bind to the main looper.
        new PaymentFetch(SDKUtility.getNoCacheGraphClient())
                .fetchPayment(checkoutId, new PaymentFields()).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.Observer() {
            @Override
            public void onNext(Object paymentModel) {
                handlePaymentStatus((PaymentModel) paymentModel);
            }

            // Chooses among three outcomes: complete, fail, or schedule another poll. Any
            // exception thrown inside is swallowed, so no callback fires for that poll.
            public void handlePaymentStatus(PaymentModel model) {
                try {
                    if (model.isReady) {
                        if (!TextUtils.isEmpty(model.orderId)) {
                            // Success carries no payload. The callback only learns that an order
                            // id exists.
                            callback.onTaskCompleted(null);
                        } else {
                            // Failures here pass a String, while the error-code branch below
                            // passes the PaymentModel, so onTaskFailed receivers must handle both
                            // types.
                            callback.onTaskFailed(model.errorMessage);
                        }
                    } else {

                        /*Payment is still in pending state to fetch Status again*/
                        if (statusKey.equals(context.getString(R.string.credit_debit_card)) && TextUtils.isEmpty(model.errorCode)) {
                            // For the card method, this repoll runs only while no error code is
                            // set. With an error code, control falls through to the else branch
                            // and fails with the model.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Each retry calls poll() again, which builds a new fetch
                                        // and a new subscription. Exceptions from starting it are
                                        // dropped.
                                        poll();
                                    } catch (Exception e) {
                                    }
                                }
                            }, 500);
                        } else {

                            // Any payment method stops polling and fails with the whole model
                            // once an error code appears.
                            if (TextUtils.isEmpty(model.errorCode)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            poll();
                                        } catch (Exception e) {
                                        }
                                    }
                                }, 500);
                            } else {
                                callback.onTaskFailed(model);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable e) {
                // Transport or query errors report only the throwable's message, which may be
                // null.
                callback.onTaskFailed(e.getMessage());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            }
        });

    }
}
