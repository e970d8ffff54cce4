/*
 * Completes the stored checkout with a Google Pay tokenized payment and replies through a
 * Messenger. processPayment reads the checkout saved in SDKUtility by the checkout flow and builds
 * a mailing address, an amount and a payment input from it. It then sends them to
 * TokenizedPaymentMutations. A successful response is saved back to SDKUtility, and a success
 * message follows 4000 ms later. Errors and exceptions go through replyError, which always sends
 * REQUEST_STATUS false with the Google Pay tag.
 */
package ecommerce.plobalapps.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.account.TokenizedPaymentMutations;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.privaza.shopify.service.query.CheckoutQueryFields2;

import java.util.Calendar;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.network.ConnectivityChecker;

public class GooglePayProcessor {

    private int replyWhat;
    private Messenger replyMessenger = null;
    private Context context = null;
    private SDKUtility sdkUtility;
    private String tag;

    public GooglePayProcessor(int what, Messenger replyTo,
                              Context context,
                              Bundle data) {
        this.replyWhat = what;
        this.replyMessenger = replyTo;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        tag = data.getString("TAG");
    }

    /**
     * Starts the task: same as processPayment().
     */
    public void start() {
        processPayment();
    }

    /**
     * Completes the checkout with a Google Pay tokenized payment.
     */
    public void processPayment() {
        try {
            // Works on the checkout stored by the submitter. A missing checkout or shipping
            // address throws and ends in the outer catch, which sends an error reply.
            CheckoutModel checkout = sdkUtility.getCheckoutNew();
            CheckoutModel.ShippingAddress shippingAddress = checkout.shippingAddress;
            // The billing address given to the payment is copied field by field from the
            // checkout's shipping address.
            Storefront.MailingAddressInput mailingAddress = new Storefront.MailingAddressInput()
                    .setAddress1(shippingAddress.address1)
                    .setAddress2(shippingAddress.address2)
                    .setCity(shippingAddress.city)
                    .setCompany(shippingAddress.company)
                    .setCountry(shippingAddress.country)
                    .setFirstName(shippingAddress.firstName)
                    .setLastName(shippingAddress.lastName)
                    .setPhone(shippingAddress.phone)
                    .setProvince(shippingAddress.province)
                    .setZip(shippingAddress.zip);
            // The key is the text form of the current time. The same key is passed both to the
            // payment input and to the mutation call.
            String idempotencyKey = Calendar.getInstance().getTime().toString();

            // INR is used unless a CurrencyCode constant's name exactly equals the configured
            // currency. For example, "USD" picks USD, but "usd" matches nothing and stays INR.
            Storefront.CurrencyCode currencyCode = Storefront.CurrencyCode.INR;
            for(Storefront.CurrencyCode code : Storefront.CurrencyCode.values()){
                if(code.toString().equals(AppConfig.clientInfo.getCurrency())){
                    currencyCode = code;
                    break;
                }
            }

            // The amount charged is the checkout total as text, in the currency chosen above.
            Storefront.MoneyInput moneyInput = new Storefront.MoneyInput(checkout.totalPrice.toString(),
                    currencyCode);

            Storefront.TokenizedPaymentInputV3 paymentInput = new Storefront.TokenizedPaymentInputV3
                    (moneyInput, idempotencyKey, mailingAddress,"google_pay", Storefront.PaymentTokenType.GOOGLE_PAY)
                    .setIdentifier(AppConfig.clientInfo.getAndroid_pay_key());

            Storefront.CheckoutQueryDefinition checkoutQuery;

            // A checkout without a shipping line is queried with CheckoutQueryFields2, and one
            // with a shipping line uses CheckoutQueryFields.
            if(checkout.shippingLine == null){
                checkoutQuery = new CheckoutQueryFields2();
            }
            else{
                checkoutQuery = new CheckoutQueryFields();
            }

            // payment submission
            new TokenizedPaymentMutations(ClientFactory.getInstance(),SDKUtility.graphClient())
                    .completeWithTokenizedPayment(new ID(checkout.id), idempotencyKey, paymentInput,
                            checkoutQuery, new ServiceCallbacks.ResponseCallback() {
                        @Override
                        public void onResponse(Object data) {
                            // The response object is cast to CheckoutModel before handling.
                            onCheckoutResponse((CheckoutModel) data);
                        }

                        public void onCheckoutResponse(final CheckoutModel checkout) {
                            try{
                                // The Handler is bound to the Looper of the thread running this
                                // callback. The success reply is sent 4000 ms later. It reports
                                // REQUEST_STATUS true even when the response checkout is null, in
                                // which case the stored checkout is left unchanged.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(checkout != null){
                                                sdkUtility.setCheckoutNew(checkout);
                                            }
                                            // reply through the messenger
                                            Message msg = Message.obtain(null, replyWhat);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("REQUEST_STATUS", true);
                                            msg.setData(bundle);
                                            replyMessenger.send(msg);
                                        }catch(Exception e){

                                        }
                                    }
                                },4000);

                            }catch(Exception e){
                                try{
                                    // replyError(null) sends the generic error text.
                                    replyError(null);

                                    new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                                }catch(Exception ex){
                                    replyError(null);
                                    new CrashReportTask(context, ex, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Passes the error message on. A null message, like the "" for a null
                            // error, ends as the generic error text in replyError.
                            if(error != null){
                                replyError(error.getMessage());
                            }else{
                                replyError("");
                            }
                        }
                    });

        }catch(Exception e){
            replyError("");
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Builds a failure Message with REQUEST_STATUS false, the Google Pay tag, and the error text
     * under the payment error key.
     */
    private void replyError(String errorText){

        try {

            Message msg = Message.obtain(null, replyWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG",context.getString(AppResources.StringKeys.googlePayTag));
            ConnectivityChecker checker = ConnectivityChecker.getInstance(context);

            // When the device is offline, the no-internet message replaces any text. So does text
            // equal to the connection error message, ignoring case. A null text never matches,
            // because equalsIgnoreCase returns false for null.
            if(context.getString(AppResources.StringKeys.connectionErrorMessage).equalsIgnoreCase(errorText) || !checker.isOnline()){
                errorText = context.getString(AppResources.StringKeys.noInternetMessage);
            }

            // Null or empty text becomes the generic error message, so the reply always carries
            // some text.
            if(TextUtils.isEmpty(errorText))
                errorText = context.getResources().getString(AppResources.StringKeys.genericErrorMessage);

            bundle.putString(context.getString(AppResources.StringKeys.paymentErrorKey),errorText);
            msg.setData(bundle);
            replyMessenger.send(msg);

        }catch(Exception e){
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
