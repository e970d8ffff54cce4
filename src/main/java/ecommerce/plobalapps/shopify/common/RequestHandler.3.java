package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import ecommerce.plobalapps.shopify.R.StringKeys;
import ecommerce.plobalapps.shopify.api.checkout.CheckoutData;
import ecommerce.privaza.shopify.cart3.OrderHistoryTask;
import ecommerce.privaza.shopify.cart3.CheckoutTask;
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitTask;
import ecommerce.plobalapps.shopify.cart3.ShippingChargeTask;
import ecommerce.privaza.shopify.cart3.CheckoutHandler;
import ecommerce.privaza.shopify.cart3.CustomerAccount;
import ecommerce.privaza.shopify.cart3.DiscountTask;
import ecommerce.privaza.shopify.cart3.TagCheckoutTask;
import ecommerce.plobalapps.shopify.cart3.GooglePayProcessor;
import ecommerce.privaza.shopify.cart3.CustomerDetailsFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;

public class RequestHandler implements Config {

    private static Context mContext;

    private void _handleCustomerDetailsRequest(Message msg) {
        if (msg.getData() != null) {
            if (Utility.getInstance(mContext).IsUserLoggedIn()) {
                new CustomerDetailsFetcher(msg.what,
                        msg.replyTo,
                        mContext).start();
            } else {
                try {
                    // The not-logged-in reply always uses what 50 rather than the request's what.
                    // It carries an empty customer details string and a false status.
                    Message reply = Message.obtain(null, 50);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    // The key for the customer details is read from string resources, so both
                    // sides must resolve the same resource.
                    data.putString(mContext.getResources().getString(StringKeys.customer_details), "");
                    reply.setData(data);
                    msg.replyTo.send(reply);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Called to send the product description.
     */
    private void _handlePDPDescriptionRequest(Message msg) {
        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String product_config = sharedPref.getString(mContext.getString(StringKeys.product_config), "");
        try {
            Message reply = Message.obtain(null, 50);
            Bundle data = new Bundle();
            ProductModel productModel = msg.getData().getParcelable("product");
            String description = productModel.getDescription();
            // The translated description replaces the default only when all three hold: a restart
            // is pending, the language call has run for this product, and the translated text is
            // non-empty.
            if (AppConfig.RestartState.restartPending && productModel.language_api_called && !TextUtils.isEmpty(productModel.product_selected_lang_description)) {
                description = productModel.product_selected_lang_description;
            }
            boolean isProductConfigApplied = false;
            data.putBoolean("REQUEST_STATUS", true);
            if (!TextUtils.isEmpty(product_config)) {
                try {
                    Utility utility = Utility.getInstance(mContext);
                    JSONObject jsonObject = new JSONObject(product_config);
                    if (jsonObject.has("view")) {
                        String pageHandle = jsonObject.getString("view");
                        // An empty "view" or the value "default" (any case) leaves the description
                        // as it is, so the default_css step below may still run.
                        if (!TextUtils.isEmpty(pageHandle) && !pageHandle.equalsIgnoreCase("default")) {
                            String shopUrl = utility.getShop_url();
                            shopUrl = TextUtils.isEmpty(shopUrl) ? utility.getShopDomain() : shopUrl;
                            //https://<shop_url>/products/<handle>?view=<template>
                            description = "https://" + shopUrl + "/products/" + productModel.getProductHandle() + "?view=" + pageHandle;
                            isProductConfigApplied = true;
                            data.putBoolean(mContext.getResources().getString(StringKeys.product_config_applied), isProductConfigApplied);
                        }
                    }
                    // The view template and default_css are mutually exclusive. Once the
                    // description is a URL, it must not also be wrapped in CSS.
                    if (!isProductConfigApplied) {
                        if (jsonObject.has("default_css")) {
                            String def_css = jsonObject.getString("default_css");
                            // Wrapping happens only if the template contains the placeholder
                            // string. Every occurrence of the placeholder is replaced with the
                            // current description.
                            if (!TextUtils.isEmpty(def_css) && def_css.contains(mContext.getString(StringKeys.description_placeholder))) {
                                description = def_css.replace(mContext.getString(StringKeys.description_placeholder), description);
                                data.putBoolean(mContext.getString(StringKeys.default_css_applied), true);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed product_config still sends a reply, but with REQUEST_STATUS
                    // false and whatever description was built before the failure.
                    data.putBoolean("REQUEST_STATUS", false);
                    e.printStackTrace();
                }
            }
            data.putString(mContext.getResources().getString(StringKeys.product_description), description);
            reply.setData(data);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            // Any failure here, such as a missing "product" parcelable or a null replyTo, sends no
            // reply at all, so the caller gets nothing back.
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName())
                    .execute();
        }
    }

    /**
     * Called to send the customer order list.
     */
    private void _handleMyOrderRequest(Message msg) {
        // The order history task replies on its own through msg.replyTo with the request's what.
        if (msg.getData() != null)
            new OrderHistoryTask(msg.what, msg.replyTo, mContext).start();
    }

    /**
     * Called to send the customer card details.
     */
    private void _handleCardDetailsRequest(Message msg) {
        Bundle bundle = msg.getData();
        String tag;
        if (bundle != null) {
            tag = bundle.getString("TAG");
            // Only the card details tag starts the checkout handler; any other tag sends no reply.
            if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_card_details))) {
                new CheckoutHandler(msg.what, msg.replyTo, mContext, bundle, null, null).start();
            }
        }
    }

    /**
     * Called to get the google pay payment details.
     */
    private void _handleGooglePayRequest(Message msg) {
        Bundle bundle = msg.getData();
        // A request without data is dropped without a reply.
        if (bundle != null) {
            new GooglePayProcessor(msg.what,
                    msg.replyTo,
                    mContext,
                    bundle).start();
        }
    }


    /**
     * Handles the checkout and shipping requests chosen by the TAG of the message data.
     */
    private void _handleShippingChargeRequest(Message msg) {
        try {
            String tag;
            Bundle bundle = msg.getData();
            if (bundle != null) {
                tag = bundle.getString("TAG");
                if (!TextUtils.isEmpty(tag)) {
                    if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_payment_options))) {
                        // For payment options, the incoming bundle is replaced by the order
                        // details taken from the current checkout.
                        bundle = SDKUtility.getInstance(mContext).getOrderDetailsFromCheckOut();
                        new ShippingChargeTask(msg.what, msg.replyTo, mContext, tag, bundle, null).start();
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_shipping_rate))) {
                        String jsonBundle = bundle.getString(mContext.getString(StringKeys.tag_shipping_rate));
                        // The shipping rate arrives as JSON under the tag_shipping_rate key and is
                        // turned back into a CheckoutData.ShippingRate with Gson.
                        CheckoutData.ShippingRate shippingRate = new Gson().fromJson(jsonBundle, CheckoutData.ShippingRate.class);
                        new ShippingChargeTask(msg.what, msg.replyTo, mContext, tag, shippingRate, null).start();
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_order_details))) {
                        Message reply = Message.obtain(null, msg.what);
                        bundle = SDKUtility.getInstance(mContext).getOrderDetailsFromCheckOut();
                        Bundle b = new Bundle();
                        b.putBoolean("REQUEST_STATUS", true);
                        b.putString("TAG", mContext.getString(StringKeys.tag_order_details));
                        b.putBundle(mContext.getString(StringKeys.tag_order_details), bundle);
                        reply.setData(b);
                        msg.replyTo.send(reply);
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_checkout_currency))) {
                        Message message = Message.obtain(null, msg.what);
                        Bundle bundle1 = new Bundle();
                        try {
                            SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                            // "-1" is sent as the currency when there is no checkout or no chosen
                            // shipping rate, and the status is still true.
                            String currency = "-1";
                            CheckoutData checkoutNew = sdkUtility.getCheckoutNew();
                            if (checkoutNew != null && checkoutNew.shippingRate != null) {
                                currency = checkoutNew.shippingRate.currencyCode;
                            }
                            bundle1.putBoolean("REQUEST_STATUS", true);
                            bundle1.putString(mContext.getString(StringKeys.tag_checkout_currency), currency);
                            bundle1.putString("TAG", mContext.getString(StringKeys.tag_checkout_currency));
                            message.setData(bundle1);
                            msg.replyTo.send(message);
                        } catch (Exception e) {
                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                                    getClass().getSimpleName())
                                    .execute();
                        }
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_shop_features))) {
                        Message message = Message.obtain(null, msg.what);
                        Bundle bundle1 = new Bundle();
                        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        String shop_response = sharedPref.getString("SHOP_RESPONSE", "");
                        if (!TextUtils.isEmpty(shop_response)) {
                            try {
                                boolean status;
                                JSONObject jObj = new JSONObject(shop_response);
                                JSONObject shop = jObj.getJSONObject("shop");
                                // The gift card flag is added only when the shop JSON has a
                                // non-null value for it.
                                if (!shop.isNull("has_gift_cards")) {
                                    status = shop.getBoolean("has_gift_cards");
                                    bundle1.putBoolean(mContext.getString(StringKeys.has_gift_cards), status);
                                }
                                // A locally stored "plobal_has_discounts" flag takes priority over
                                // the shop's "has_discounts". When the shop value is null or
                                // absent, no discount flag is put in the reply.
                                if (sharedPref.contains("plobal_has_discounts")) {
                                    status = sharedPref.getBoolean("plobal_has_discounts", false);
                                    bundle1.putBoolean(mContext.getString(StringKeys.has_discounts), status);
                                } else {
                                    if (!shop.isNull("has_discounts")) {
                                        status = shop.getBoolean("has_discounts");
                                        bundle1.putBoolean(mContext.getString(StringKeys.has_discounts), status);
                                    }
                                }
                                // When parsing fails, REQUEST_STATUS is never set, but the reply
                                // below is still sent with the shop setting and TAG.
                                bundle1.putBoolean("REQUEST_STATUS", true);
                            } catch (Exception e) {
                                new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                                        getClass().getSimpleName())
                                        .execute();
                            }
                        } else {
                            bundle1.putBoolean("REQUEST_STATUS", false);
                        }
                        // The shop_setting string is always included, even when the stored shop
                        // response is empty.
                        bundle1.putString(mContext.getString(StringKeys.shop_setting), sharedPref.getString(mContext.getString(StringKeys.shop_setting), ""));
                        bundle1.putString("TAG", mContext.getString(StringKeys.tag_shop_features));
                        message.setData(bundle1);
                        msg.replyTo.send(message);
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName())
                    .execute();
        }
    }


    /**
     * Sends the active payment options, or the shop's gift card and discount flags, chosen by the TAG of the message data.
     */
    private void _handlePaymentOperationRequest(Message msg) {
        Bundle bundle = msg.getData();
        String tag = "";
        if (bundle != null) {
            tag = bundle.getString("TAG");
            Message reply = Message.obtain(null, msg.what);
            try {
                SDKUtility sdkUtility = null;
                bundle = new Bundle();
                // An unknown tag still replies, with an empty bundle.
                if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_payment_options))) {
                    CheckoutData checkoutNew = null;
                    ArrayList<PaymentOptionsModel> payment_models = new ArrayList<>();
                    sdkUtility = SDKUtility.getInstance(mContext);
                    checkoutNew = sdkUtility.getCheckoutNew();
                    // With no checkout, the reply bundle stays empty and carries no status or TAG.
                    if (checkoutNew != null) {
                        SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        String jsonResponseString = sharedPref.getString(mContext.getString(StringKeys.payment_gateways), "");
                        if (!TextUtils.isEmpty(jsonResponseString)) {
                            JSONArray transactionDetails_array = new JSONArray(jsonResponseString);
                            String label = "";
                            for (int i = 0; i < transactionDetails_array.length(); i++) {
                                String id;
                                String status;
                                JSONObject pay_modes = transactionDetails_array.getJSONObject(i);
                                id = pay_modes.getString("id");
                                status = pay_modes.getString("status");
                                // The label is reset for each gateway so that one entry's Google
                                // Pay key does not carry over to the next.
                                label = "";
                                if (pay_modes.has("android_pay_key")) {
                                    label = pay_modes.getString("android_pay_key");
                                    // the google pay gateway is listed only when the preview activity launches the app
                                    if (!mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
                                        continue;
                                    }
                                }
                                // A gateway is offered only if it is active (any case) and its id
                                // differs from the excluded gateway id resource.
                                if (!(id.equalsIgnoreCase(mContext.getString(StringKeys.excluded_gateway_id))) && (status.equalsIgnoreCase("active"))) {
                                    PaymentOptionsModel paymentModel = new PaymentOptionsModel();
                                    paymentModel.setName(pay_modes.getString("Label"));
                                    paymentModel.setId(id);
                                    paymentModel.setLabel(label);
                                    payment_models.add(paymentModel);
                                }
                            }
                            // The reply is built on the checkout's order details, which replaces
                            // the empty bundle created above.
                            bundle = sdkUtility.getOrderDetailsFromCheckOut();
                            bundle.putBoolean("REQUEST_STATUS", true);
                            bundle.putString("TAG", mContext.getString(StringKeys.tag_payment_options));
                            bundle.putParcelableArrayList(mContext.getString(StringKeys.tag_payment_options), payment_models);
                        } else {
                            // No stored gateway list counts as a failure rather than an empty list
                            // of options.
                            bundle.putBoolean("REQUEST_STATUS", false);
                            bundle.putString("TAG", mContext.getString(StringKeys.tag_payment_options));
                        }
                    }
                } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_shop_features))) {
                    SharedPreferences sharedPref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String shop_response = sharedPref.getString("SHOP_RESPONSE", "");
                    if (!TextUtils.isEmpty(shop_response)) {
                        try {
                            boolean status;
                            JSONObject jObj = new JSONObject(shop_response);
                            JSONObject shop = jObj.getJSONObject("shop");
                            if (!shop.isNull("has_gift_cards")) {
                                status = shop.getBoolean("has_gift_cards");
                                bundle.putBoolean(mContext.getString(StringKeys.has_gift_cards), status);
                            }
                            // This follows the same precedence as the shop features branch of the
                            // shipping handler: the stored flag wins over the shop JSON.
                            if (sharedPref.contains("plobal_has_discounts")) {
                                status = sharedPref.getBoolean("plobal_has_discounts", false);
                                bundle.putBoolean(mContext.getString(StringKeys.has_discounts), status);
                            } else {
                                if (!shop.isNull("has_discounts")) {
                                    status = shop.getBoolean("has_discounts");
                                    bundle.putBoolean(mContext.getString(StringKeys.has_discounts), status);
                                }
                            }
                            bundle.putBoolean("REQUEST_STATUS", true);
                        } catch (Exception e) {
                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                                    getClass().getSimpleName())
                                    .execute();
                        }
                    } else {
                        bundle.putBoolean("REQUEST_STATUS", false);
                    }
                    bundle.putString("TAG", mContext.getString(StringKeys.tag_shop_features));
                }
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                        getClass().getSimpleName())
                        .execute();
            }
        } else {// no request data
            // A request without data still gets a reply, carrying a false status.
            try {
                Message reply = Message.obtain(null, msg.what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                reply.setData(b);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                        getClass().getSimpleName())
                        .execute();
            }
        }
    }


    /**
     * Called to send the customer account details
     */
    private void _handleCustomerAccountRequest(Message msg) {
        try {
            // The messenger is captured before subscribing, because the callbacks run later.
            final Messenger replyTo = msg.replyTo;
            new CustomerAccount(msg.what, replyTo, mContext)
                    .asObservable()
                    .a(AndroidSchedulers.mainThread())
                    .b(Schedulers.b())
                    .a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                // Results are always sent with what 42, whatever the request's
                                // what was.
                                Message reply = Message.obtain(null, 42);
                                // The bundle is sent only when the caller gave a reply messenger;
                                // otherwise it is silently dropped.
                                if (replyTo != null) {
                                    reply.setData(bundle);
                                    replyTo.send(reply);
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // An error is reported to the caller as a false status under the
                                // same what 42.
                                Message reply = Message.obtain(null, 42);
                                Bundle data = new Bundle();
                                data.putBoolean("REQUEST_STATUS", false);
                                reply.setData(data);
                                replyTo.send(reply);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "",
                    getClass().getSimpleName())
                    .execute();
        }
    }



    /**
     * Gift card related operations
     */
    private void handleGiftCardRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String tag = bundle.getString("TAG");
            // TAG selects the task: apply goes to TagCheckoutTask, remove goes to
            // CheckoutSubmitTask, and any other tag sends no reply.
            if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_apply))) {
                new TagCheckoutTask(msg.what, msg.replyTo, mContext, bundle, null).start();
            } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_remove))) {
                new CheckoutSubmitTask(msg.what, msg.replyTo, mContext, bundle, null).start();
            }
        }
    }


    /**
     * Coupon related operations
     */
    private void handleCouponRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String tag = bundle.getString("TAG");
            // Apply starts a DiscountTask, remove starts a CheckoutTask, and any other tag is
            // ignored without a reply.
            if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_apply))) {
                new DiscountTask(msg.what, msg.replyTo, mContext, bundle, null).start();
            } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.tag_remove))) {
                new CheckoutTask(msg.what, msg.replyTo, mContext, bundle, null).start();
            }
        }
    }


}
