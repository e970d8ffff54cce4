package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import ecommerce.privaza.shopify.AppResources.StringKeys;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.cart3.CartCheckoutHandler;
import ecommerce.privaza.shopify.cart3.CheckoutLoader;
import ecommerce.plobalapps.shopify.cart3.CheckoutSubmitter;
import ecommerce.privaza.shopify.cart3.CheckoutTask2;
import ecommerce.privaza.shopify.cart3.CustomerAccount;
import ecommerce.privaza.shopify.service.model.CheckoutModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppDataHandler;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;

public class RequestHandler implements Config {
    private static AppDataHandler appDataHandler;
    private static Context mContext;
    private static ShopifyDatabaseHelper sqlDataHelper;

    private void _handleCheckoutRequest(Message msg) {
        try {
            Message messageToApp = Message.obtain(null, 16);
            Bundle message = msg.getData();
            String key = message.getString("ID");
            Bundle messageData = new Bundle();
            if (key.equalsIgnoreCase(mContext.getString(StringKeys.request_customer_account))) {
                SharedPreferences prefs = mContext.getSharedPreferences(
                        mContext.getPackageName(), Context.MODE_PRIVATE);
                boolean isLoggedIn = prefs.getBoolean(
                        mContext.getString(StringKeys.pref_login_required_for_checkout), false);
                if (message.containsKey(mContext.getString(StringKeys.key_is_buy_now))) {
                    boolean isBuyNwo = message.getBoolean(mContext
                            .getString(StringKeys.key_is_buy_now));
                    if (isBuyNwo) {
                        isLoggedIn = prefs.getBoolean(mContext
                                .getString(StringKeys.pref_login_required_for_buy_now), false);
                    }
                }
                messageData.putBoolean(mContext
                        .getString(StringKeys.request_customer_account), isLoggedIn);
                Utility utility = Utility.getInstance(mContext);
                String accSettings = Utility.getInstance(mContext)
                        .getCustomerAccountSettings();
                if (!TextUtils.isEmpty(accSettings)) {
                    if (accSettings.equalsIgnoreCase(mContext
                            .getString(StringKeys.account_setting_optional))
                            || accSettings
                            .equalsIgnoreCase(mContext
                                    .getString(StringKeys.account_setting_required))) {
                        messageData.putBoolean(mContext
                                        .getString(StringKeys.key_is_user_logged_in),
                                utility.IsUserLoggedIn());
                    }
                    messageData.putString("TAG", accSettings);
                } else {
                    // No stored account settings: fetch them and answer the app separately
                    final Messenger messenger = msg.replyTo;
                    int what = msg.what;
                    new CustomerAccount(
                            what, messenger, mContext).fetchCustomerAccount().
                            a(AndroidSchedulers.mainThread()).
                            b(Schedulers.c()).
                            a(new Observer<Bundle>() {
                                @Override
                                public void onNext(Bundle bundle) {
                                    try {
                                        Message message = Message.obtain(null, 42);
                                        if (messenger != null) {
                                            message.setData(bundle);
                                            messenger.send(message);
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e("Error", e.getMessage() + "...");
                                    try {
                                        Message message = Message.obtain(null, 42);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        message.setData(bundle);
                                        messenger.send(message);
                                    } catch (RemoteException e1) {
                                        e1.printStackTrace();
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

                messageData.putBoolean("REQUEST_STATUS", true);

                messageData.putString("ID", mContext
                        .getString(StringKeys.request_customer_account));

                messageToApp.setData(messageData);
                msg.replyTo.send(messageToApp);
            } else if (key.equalsIgnoreCase(mContext
                    .getString(StringKeys.request_web_url))) {
                boolean isBuyNow = false;
                if (message.containsKey(mContext.getString(StringKeys.key_is_buy_now))) {
                    isBuyNow = message.getBoolean(mContext
                            .getString(StringKeys.key_is_buy_now));
                }
                CheckoutModel checkoutNew = SDKUtility.getInstance(mContext).getCheckoutNew();
                if (checkoutNew != null) {
                    String checkoutUrl = checkoutNew.checkoutUrl;
                    messageData.putBoolean("REQUEST_STATUS", true);
                    messageData.putString("TAG", checkoutUrl);
                } else if (!TextUtils.isEmpty(Utility.getInstance(mContext).get_Sdk_api_key()) &&
                        !TextUtils.isEmpty(Utility.getInstance(mContext).get_Sdk_App_ID())) {
                    messageData.putBoolean("REQUEST_STATUS", false);
                    messageData.putBoolean("TAG", false);
                } else {
                    ArrayList<ShoppingCartItem> cart = new ArrayList<>();
                    if (isBuyNow) {
                        cart.add(appDataHandler.getPendingCartItem());
                    } else {
                        cart = appDataHandler.getShoppingCart();
                    }
                    if (cart != null && cart.size() > 0) {
                        // Cart content as "variantId:quantity" pairs separated by commas
                        String cartProducts = "";
                        Utility utility = Utility.getInstance(mContext);
                        for (int i = 0; i < cart.size(); i++) {
                            ShoppingCartItem item = cart.get(i);
                            cartProducts += utility.getVariantByVariantId(
                                    item.getVariant_id(),
                                    item.getProduct().getVariantList()).getVariants_Id()
                                    + ":" + item.getQuantity();
                            if (i < cart.size() - 1) {
                                cartProducts += ",";
                            }
                        }

                        String checkoutUrl = "https://" + utility.getShop_url();
                        SharedPreferences pref = mContext.getSharedPreferences(
                                mContext.getPackageName(), Context.MODE_PRIVATE);
                        String cartItem = pref.getString(mContext
                                .getString(StringKeys.pref_cart_url_template), "");
                        if (TextUtils.isEmpty(cartItem)) {
                            checkoutUrl = checkoutUrl + "/cart/"
                                    + cartProducts + "?browsingOnApp=true";
                        } else {
                            checkoutUrl += cartItem.replace("{cart_products}", cartProducts);
                        }

                        messageData.putBoolean("REQUEST_STATUS", true);
                        messageData.putString("TAG", checkoutUrl);
                    } else {
                        messageData.putBoolean("REQUEST_STATUS", false);
                        messageData.putBoolean("TAG", false);
                    }
                }
                messageData.putString("ID", mContext
                        .getString(StringKeys.request_web_url));
                messageToApp.setData(messageData);
                msg.replyTo.send(messageToApp);
            } else if (key.equalsIgnoreCase(mContext
                    .getString(StringKeys.request_checkout_filters))) {
                messageData.putBoolean("REQUEST_STATUS", true);
                messageData.putString("ID", key);
                ArrayList<String> filters = new ArrayList<String>();
                filters.add("thank_you");
                messageData.putSerializable(key, filters);
                messageToApp.setData(messageData);
                msg.replyTo.send(messageToApp);
            } else if (key.equalsIgnoreCase(mContext
                    .getString(StringKeys.request_checkout_options))) {
                messageData.putBoolean("REQUEST_STATUS", true);
                messageData.putString("ID", key);
                JSONObject map = new JSONObject();
                map.put(mContext.getString(StringKeys.key_option_enabled), true);
                messageData.putSerializable(key, map.toString());
                messageToApp.setData(messageData);
                msg.replyTo.send(messageToApp);
            } else if (key.equalsIgnoreCase(mContext.getString(StringKeys.request_load_checkout))) {
                new CheckoutLoader(msg.what, msg.replyTo, mContext, null, false, "", null).load();
            } else {
                messageData.putBoolean("REQUEST_STATUS", false);
                messageToApp.setData(messageData);
                msg.replyTo.send(messageToApp);
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void _handleValidateRequest(Message msg) {
        try {
            Bundle request = msg.getData();
            String tag = "";
            ArrayList<ShoppingCartItem> cart = null;
            if (request.containsKey("TAG")) {
                Utility utility = Utility.getInstance(mContext);
                tag = request.getString("TAG");
                if (tag.equalsIgnoreCase(mContext
                        .getString(StringKeys.tag_buy_now))) {
                    ShoppingCartItem item = request
                            .getParcelable(mContext.getString(StringKeys.key_buy_now_item));
                    appDataHandler.setPendingCartItem(item);
                    cart = new ArrayList<ShoppingCartItem>();
                    cart.add(item);
                    Variant v = utility.getVariantByVariantId(item
                            .getVariant_id(), item.getProduct().getVariantList());
                    boolean isAddedToCart = true;
                    if (request.containsKey("is_added_to_cart")) {
                        isAddedToCart = request.getBoolean("is_added_to_cart");
                    }
                    if (isAddedToCart) {
                        sendCleverTapBuyNowAnalytics(request, item, v);
                    }
                } else {
                    appDataHandler.setPendingCartItem(null);
                    cart = sqlDataHelper.getCartItems();
                }
            } else {
                cart = sqlDataHelper.getCartItems();
            }
            if (request.containsKey("extra_details")) {
                if (cart == null)
                    cart = new ArrayList<ShoppingCartItem>();
                ShoppingCartItem item = request.getParcelable("extra_details");
                cart.add(item);
            }

            // Only sync sources other than Shopify are passed on
            JSONObject syncItem = null;
            if (request.containsKey("sync")) {
                try {
                    String sync = request.getString("sync");
                    JSONObject obj = new JSONObject(sync);
                    if (!obj.getString("type").equalsIgnoreCase("Shopify")) {
                        syncItem = obj;
                    }
                } catch (Exception e) {
                }
            }

            CartCheckoutHandler task = new CartCheckoutHandler(msg.what,
                    msg.replyTo, mContext, cart, syncItem, tag);
            task.submitCart();
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    public ArrayList<ShoppingCartItem> getShoppingCartData() {
        ArrayList<ShoppingCartItem> cart = appDataHandler.getShoppingCart();
        int i = 0;
        ArrayList<ShoppingCartItem> bundles = new ArrayList<ShoppingCartItem>();
        while (i < cart.size()) {
            if (cart.get(i).getProduct().getProduct_type() == null) {
                bundles.add(cart.get(i));
            }
            i++;
        }
        return bundles;
    }

    private void _handlePlaceOrderRequest(Message msgObject) {
        Bundle request = msgObject.getData();
        if (request != null) {
            String requestType = request.getString("TAG");
            if (requestType.
					equalsIgnoreCase(mContext.getString(StringKeys.tag_place_order_with_address))) {
                if (request.containsKey(mContext
                        .getString(StringKeys.key_address))) {
                    ArrayList<String> discountCodes = null;
                    if (request
                            .containsKey(mContext
                                    .getString(StringKeys.key_discount_codes))) {
                        @SuppressWarnings("unchecked")
						ArrayList<String> tmp = (ArrayList<String>) request.
								getSerializable(mContext.getString(StringKeys.key_discount_codes));
                        discountCodes = tmp;
                    }

                    AddressModel model = request
                            .getParcelable(mContext.getResources()
									.getString(StringKeys.key_address));

                    if (model != null) {
                        CheckoutSubmitter task = new CheckoutSubmitter(
                                msgObject.what, msgObject.replyTo, mContext,
                                model, model.getEmail(), discountCodes, null, "", "", null);
                        task.submitCheckout();
                    }
                }
            } else if (requestType
                    .equalsIgnoreCase(mContext.getString(StringKeys.tag_place_order_saved_address))) {
                ArrayList<String> discountCodes = null;
                if (request.containsKey(mContext
                        .getString(StringKeys.key_discount_codes))) {
                    @SuppressWarnings("unchecked")
					ArrayList<String> tmp = (ArrayList<String>) request.
							getSerializable(mContext.getString(StringKeys.key_discount_codes));
                    discountCodes = tmp;
                }
                AddressModel model = appDataHandler.getSelectedAddress();
                CheckoutSubmitter task = new CheckoutSubmitter(msgObject.what,
                        msgObject.replyTo, mContext, model, requestType, discountCodes, null, "", "", null);
                task.submitCheckout();
            } else if (requestType
                    .equalsIgnoreCase(mContext.getString(StringKeys.tag_create_sdk_checkout))) {
                if (!TextUtils.isEmpty(Utility.getInstance(mContext).get_Sdk_api_key()) &&
                        !TextUtils.isEmpty(Utility.getInstance(mContext).get_Sdk_App_ID())) {
                    ArrayList<String> discountCodes = null;
                    if (request.containsKey(mContext
                            .getString(StringKeys.key_discount_codes))) {
                        @SuppressWarnings("unchecked")
						ArrayList<String> tmp = (ArrayList<String>) request.
								getSerializable(mContext.getString(StringKeys.key_discount_codes));
                        discountCodes = tmp;
                    }

                    HashMap<String, Object> orderAttrs = null;
                    if (request.containsKey("order_attributes")) {
                        orderAttrs = (HashMap<String, Object>) request
                                .getSerializable("order_attributes");
                    }

                    String purchaseOption = "";
                    if (request
                            .containsKey(mContext
                                    .getString(StringKeys.key_purchase_option))) {
                        purchaseOption = request
                                .getString(mContext
                                        .getString(StringKeys.key_purchase_option));
                    }

                    CheckoutTask2 task = new CheckoutTask2(msgObject.what,
                            msgObject.replyTo, mContext, discountCodes,
                            orderAttrs, purchaseOption, null);
                    task.createCheckout();
                } else {

                    try {
                        Bundle messageData = new Bundle();
                        Message message = Message.obtain(null, msgObject.what);
                        messageData.putBoolean("REQUEST_STATUS", true);
                        message.setData(messageData);
                        msgObject.replyTo.send(message);
                    } catch (Exception e) {
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }

    private void _handleTrackOrderRequest(Message msg) {
        try {
            Message messageToApp = Message.obtain(null, 17);
            Bundle request = msg.getData();
            String orderID = request.getString("ID");
            Bundle messageData = new Bundle();
            if (orderID
                    .equalsIgnoreCase(mContext.getString(StringKeys.request_customer_account))) {
                messageData.putBoolean("REQUEST_STATUS", true);
                messageData.putString("ID", mContext
                        .getString(StringKeys.request_customer_account));
                messageData.putBoolean("TAG", true);
                String shop_url = Utility.getInstance(mContext)
                        .getShop_url();
                String userLoggedOnline = "https://" + shop_url + "/account/";
                messageData.putString(mContext
                        .getString(StringKeys.request_web_url), userLoggedOnline);
            } else {
                messageData.putBoolean("REQUEST_STATUS", false);
            }
            messageToApp.setData(messageData);
            msg.replyTo.send(messageToApp);
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void _handleGetSortingListRequest(Message msg) {
        try {
            Message messageToApp = Message
                    .obtain(null, 12);
            Bundle messageData = new Bundle();
            messageData.putBoolean("REQUEST_STATUS", true);
            ArrayList<SortItems> listItems = getSortTypes();
            messageData.putSerializable(mContext.getResources()
                    .getString(StringKeys.key_sort_list), listItems);
            messageToApp.setData(messageData);
            msg.replyTo.send(messageToApp);
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private ArrayList<SortItems> getSortTypes() {
        SharedPreferences pref = mContext.getSharedPreferences(
                mContext.getPackageName(), Context.MODE_PRIVATE);
        String strList = pref.getString("sorting", "");

        ArrayList<SortItems> list = new ArrayList<SortItems>();

        if (!TextUtils.isEmpty(strList)) {
            JSONArray array;
            try {
                array = new JSONArray(strList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    SortItems item = new SortItems();
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String sortType = null;
                    if (object.has("sort_type")) {
                        sortType = object.getString("sort_type");
                        item.setSort_by(sortType);
                    }
                    item.setId(id);
                    item.setName(name);
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
