/*
 * Keeps one process-wide store of Shopify storefront state: the GraphQL clients, the signed-in
 * customer and their access token, and the cart, checkout, addresses, discounts and order fields
 * that callers set. getInstance must run before initializeBuyClient or getNoCacheGraphClient,
 * because both read the application context it captures. initializeBuyClient restores the customer
 * from shared preferences and then either builds a caching client or reuses the no-cache one.
 * getOrderDetailsFromCheckOut and getOrderDetailsFromCart turn the stored checkout or cart into
 * price rows and a total quantity in a Bundle, and also hand the rows to AppSession.
 * calculateDiscountAmount totals line discounts and records the result through Cart.setDiscount,
 * which the cart summary then reads.
 */
package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import kotlin.Unit;

import com.google.gson.Gson;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.HttpCachePolicy;

import ecommerce.privaza.shopify.R.StringKeys;
import ecommerce.privaza.shopify.service.model.BillingAddress;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartDiscount;
import ecommerce.privaza.shopify.service.model.CartDiscountModel;
import ecommerce.privaza.shopify.service.model.CartLine;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.CheckoutModel.CreditCard;
import ecommerce.privaza.shopify.service.model.CheckoutModel.ShippingAddress;
import ecommerce.privaza.shopify.service.model.CheckoutModel.ShippingLine;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.model.CustomerModel.AccessTokenModel;
import ecommerce.privaza.shopify.service.model.LineItem;
import ecommerce.privaza.shopify.service.model.ShopModel;
import ecommerce.plobalapps.shopify.common.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.OrderDetailsItemModel;

public class SDKUtility {

    /**
     * Created on the first getInstance call and returned by every later call, which ignores its
     * own context argument.
     */
    private static SDKUtility instance = null;
    /**
     * Holds the application context rather than the caller's context, because it lives in a static
     * field for the life of the process.
     */
    private static Context myContext;
    /**
     * Returned by graphClient(); set by initializeBuyClient and reset to null by clearSDK.
     */
    private static GraphClient graphClient;
    public static final int ERROR_TYPE_SOLD_OUT=-1000;
    public static final int ERROR_TYPE_DEFAULT=-4000;
    /**
     * Customer and token are static, so the static getters reach them without an instance;
     * clearCustomer nulls both.
     */
    private static CustomerModel customer=null;
    /**
     * Built on first use by getNoCacheGraphClient and then reused until clearSDK drops it.
     */
    private static GraphClient noCacheGraphClient;
    private static AccessTokenModel customerAccessToken=null;

    /**
     * Boxed Boolean that starts as false, so getTaxIncluded returns false rather than null until
     * set.
     */
    private Boolean isTaxIncluded=false;

    public String getSubtotalprice() {
        return subtotalprice;
    }

    public void setSubtotalprice(String subtotalprice) {
        this.subtotalprice = subtotalprice;
    }

    /**
     * Kept as a string and starts at "0" rather than null.
     */
    private String subtotalprice="0";


    private String totalTax=null;


    private String cardEnd=null;

    private String guestEmail=null;
    private String shippingRate=null;

    private String shippingMethod=null;

    private String orderName=null;

    private String orderId=null;

    private BillingAddress billingAddress;


    private ShippingAddress shippingAddress;



    private Cart cart;
    private ShopModel shop;
    private CartDiscount localDiscount;
    private CartDiscount discounfFromWeb;

    public static List<LineItem> CartLineItemList;


    /**
     * Passing an Activity is fine, since only its application context is kept; that context is
     * stored only when the instance is first created.
     */
    public static SDKUtility getInstance(Context context) {
        if (instance == null) {
            myContext = context.getApplicationContext();
            instance = new SDKUtility();
        }
        return instance;
    }

    private SDKUtility() {
    }

    /**
     * Restores the saved login, then builds the client that graphClient() returns; call it after
     * getInstance and again after clearSDK.
     */
    public void initializeBuyClient() {

        Utility utility = Utility.getInstance(myContext);
        String shop_url = utility.getShop_url();
        utility.getApp_api_key();

        SharedPreferences sharedPref = myContext.getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE);

        Gson pGson = new Gson();
        // The saved token JSON gates everything below: without it, a saved customer object is not
        // restored either.
        String mJson = sharedPref.getString("CUSTOMERNEWTOKEN", "");
        if (!TextUtils.isEmpty(mJson)) {
            // Only fills fields that are still null, so a token or customer already held in memory
            // is kept over the stored copy.
            if (getCustomerAccessToken() == null) {
                AccessTokenModel tokenResponse = pGson.fromJson(mJson, AccessTokenModel.class);
                setCustomerAccessToken(tokenResponse);
            }
            if (getCustomer() == null) {
                String objectJson = sharedPref.getString("CUSTOMERNEWOBJECT", "");
                if (!TextUtils.isEmpty(objectJson)) {
                    CustomerModel customer = pGson.fromJson(objectJson, CustomerModel.class);
                    SDKUtility.setCustomer(customer);
                }
            }
        }

        try {
            // With caching enabled, a separate client with a cache-first policy is built;
            // otherwise graphClient becomes the same object as the no-cache client.
            if(utility.isSDKCacheEnable())
            {
                final OkHttpClient client = createOkHttpClient();
                // The last argument is the selected language's country code only when a restart is
                // pending and that language has a non-empty source type and a country code; in
                // every other case it is null.
                graphClient = GraphClient.Companion.build(myContext, shop_url, utility.get_Sdk_api_key(), builder -> {
                    builder.httpClient(client);
                    builder.httpCache(myContext.getCacheDir(), cacheBuilder -> {
                        // The cache lives in the app's cache directory with a cap of 10 * 1024 *
                        // 1024 = 10,485,760 bytes; cached answers are served first and expire
                        // after 20 minutes.
                        cacheBuilder.setCacheMaxSizeBytes(10 * 1024 * 1024);
                        cacheBuilder.setDefaultCachePolicy(HttpCachePolicy.Default.CACHE_FIRST.expireAfter(20L, TimeUnit.MINUTES));
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                }, AppConfig.RestartState.restartPending && AppConfig.clientInfo.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.clientInfo.getSelectedLanguage().getSource_type()) && AppConfig.clientInfo.getSelectedLanguage().getCountry_code() != null ? AppConfig.clientInfo.getSelectedLanguage().getCountry_code() : null);
            }else {
               graphClient=getNoCacheGraphClient();

            }
        } catch (Exception e) {
        }

    }

    public String getShippingRate() {
        return shippingRate;
    }

    public void setShippingRate(String shippingRate) {
        this.shippingRate = shippingRate;
    }


    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Each of connect, read and write gets a one-minute timeout, passed as 60,000 milliseconds.
     */
    private static OkHttpClient createOkHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS)
                .readTimeout(TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS)
                .writeTimeout(TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Clears only the in-memory fields; the preferences entries stay, so a later
     * initializeBuyClient restores the same customer and token.
     */
    public void clearCustomer(){
        customer=null;

        customerAccessToken=null;
    }
    public static AccessTokenModel getCustomerAccessToken() {

        return customerAccessToken;
    }

    public static void setCustomerAccessToken(AccessTokenModel customerAccessToken) {
        SDKUtility.customerAccessToken = customerAccessToken;
    }

    /**
     * checkoutNew feeds getOrderDetailsFromCheckOut and is reset by clearCheckOut; checkoutOld is
     * only stored and returned.
     */
    private CheckoutModel checkoutNew;
    private CheckoutModel checkoutOld;

    public CheckoutModel getCheckoutNew() {
        return checkoutNew;
    }

    public void setCheckoutNew(CheckoutModel checkoutNew) {
        this.checkoutNew = checkoutNew;
    }

    public CheckoutModel getCheckoutOld() {
        return checkoutOld;
    }

    public void setCheckoutOld(CheckoutModel checkoutOld) {
        this.checkoutOld = checkoutOld;
    }

    public String getGuestEmail() {
        return guestEmail;
    }

    public void setGuestEmail(String guestEmail) {
        this.guestEmail = guestEmail;
    }

    public Boolean getTaxIncluded() {
        return isTaxIncluded;
    }

    public void setTaxIncluded(Boolean taxIncluded) {
        isTaxIncluded = taxIncluded;
    }

    public String getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(String totalTax) {
        this.totalTax = totalTax;
    }


    public void setBillingAddress(BillingAddress billingAddress){
        this.billingAddress=billingAddress;
    }

    public BillingAddress getBillingAddress(){
        return billingAddress;
    }

    public void setShippingAddress(ShippingAddress shippingAddress){
        this.shippingAddress=shippingAddress;
    }

    public ShippingAddress getShippingAddress(){
        return shippingAddress;
    }


    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public CartDiscount getLocalDiscount() {
        return localDiscount;
    }

    public void setLocalDiscount(CartDiscount localDiscount) {
        this.localDiscount = localDiscount;
    }

    public CartDiscount getDiscounfFromWeb() {
        return discounfFromWeb;
    }

    public void setDiscounfFromWeb(CartDiscount discounfFromWeb) {
        this.discounfFromWeb = discounfFromWeb;
    }


    public static CustomerModel getCustomer() {
        return customer;
    }

    public static void setCustomer(CustomerModel customer) {
        SDKUtility.customer = customer;
    }

    /**
     * Returns null until initializeBuyClient has set a client, and again after clearSDK.
     */
    public static GraphClient graphClient() {
        return graphClient;
    }

    /**
     * Builds the client on the first call and returns the same one afterwards; if building throws,
     * the method returns null and the next call tries again.
     */
    public static GraphClient getNoCacheGraphClient(){
        try {
            if(noCacheGraphClient==null){

                final OkHttpClient client = createOkHttpClient();

                Utility utility = Utility.getInstance(myContext);
                String shop_url = utility.getShop_url();
                String _Sdk_api_key = utility.get_Sdk_api_key();

                // Uses the same HTTP client, shop URL, SDK key and language rule as the caching
                // client, with a 10 MiB cache but no default cache policy set.
                noCacheGraphClient= GraphClient.Companion.build(myContext, shop_url, _Sdk_api_key, builder -> {
                    builder.httpClient(client);
                    builder.httpCache(myContext.getCacheDir(), cacheBuilder -> {
                        cacheBuilder.setCacheMaxSizeBytes(10*1024*1024);
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                },AppConfig.RestartState.restartPending && AppConfig.clientInfo.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.clientInfo.getSelectedLanguage().getSource_type()) && AppConfig.clientInfo.getSelectedLanguage().getCountry_code() != null ? AppConfig.clientInfo.getSelectedLanguage().getCountry_code() : null);
            }
        }catch (Exception ignored){

        }

        return noCacheGraphClient;
    }

    /**
     * Resets only checkoutNew; checkoutOld and the other order fields are left as they are.
     */
    public void clearCheckOut(){
        checkoutNew=null;
    }

    /**
     * Resets the discounts, card ending, guest email and shipping choice; addresses, totals, order
     * name and order id are kept.
     */
    public void clearWebCheckoutdata(){
        localDiscount=null;
        discounfFromWeb=null;
        cardEnd=null;
        guestEmail=null;
        shippingRate=null;
        shippingMethod=null;
    }

    public void clearCart(){
        cart=null;
    }

    /**
     * Drops both clients so that the next initializeBuyClient or getNoCacheGraphClient call builds
     * new ones, for example with a different shop or key.
     */
    public void clearSDK(){
        graphClient=null;
        noCacheGraphClient=null;
    }

    public ShopModel getShop() {
        return shop;
    }

    public void setShop(ShopModel shop) {
        this.shop = shop;
    }

    /**
     * Builds the order summary from checkoutNew: each row's isAdd flag marks it as added to or
     * subtracted from the total. With no checkout, the Bundle is returned empty; if any step
     * throws, a crash report is sent and the partly filled Bundle is returned.
     */
    public Bundle getOrderDetailsFromCheckOut() {

        Bundle data = new Bundle();
        try {
        CheckoutModel checkOut = getCheckoutNew();
        Gson pGson = new Gson();

        if (checkOut != null) {

            // Taken from this instance's localDiscount, not from Cart.getDiscount as in the cart
            // summary.
            CartDiscount localDiscount=getLocalDiscount();

            ArrayList<OrderDetailsItemModel> prices = new ArrayList<>();

            if (checkOut.discount != null) {
                // The whole checkout discount goes into the Bundle as JSON under its own key,
                // apart from the price rows.
                String disSerialised = pGson.toJson(checkOut.discount);
                data.putString(myContext.getString(StringKeys.key_checkout_discount), disSerialised);
            }

            if (checkOut.subtotalPrice != null) {
                OrderDetailsItemModel appItemCart = new OrderDetailsItemModel();
                appItemCart.setName(myContext.getString(StringKeys.subtotal));
                float price = Float.parseFloat(String.valueOf(checkOut.subtotalPrice));
                // The subtotal row shows the price before the local discount: subtotalPrice 90 with
                // an applied discount of "10" gives a row of 100, and the discount row below
                // subtracts the 10 again.
                if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.valid) {
                    float discountAmount = Float.parseFloat(localDiscount.amount);
                    if (localDiscount.isApplied())
                        price = price + discountAmount;
                }

                appItemCart.setAmount(price);
                appItemCart.setIsAdd(true);
                prices.add(appItemCart);
            }

            if (checkOut.shippingLine != null) {
                ShippingLine shippingLine = checkOut.shippingLine;
                float shipFee =0.0f;
                if(shippingLine!=null)
                shipFee=Float.parseFloat(String.valueOf(shippingLine.price));
                // The test passes zero, so a free shipping line still adds a shipping row with
                // amount 0.
                if (shipFee > -1) {
                    OrderDetailsItemModel appItemCart = new OrderDetailsItemModel();
                    appItemCart.setId(myContext.getString(StringKeys.key_shipping));
                    appItemCart.setName(myContext.getString(StringKeys.shipping));
                    appItemCart.setAmount(shipFee);
                    appItemCart.setIsAdd(true);
                    prices.add(appItemCart);
                }
            }

            if (checkOut.payments != null) {
                List<CreditCard> payments = checkOut.payments;
                if (payments.size() > 0) {
                    // Each non-null payment becomes a subtract row whose name is the card's JSON
                    // and whose amount is the card's amount, so two cards give two rows.
                    for (int i = 0; i < payments.size(); i++) {
                        CreditCard lastCard = payments.get(i);
                        if (lastCard != null) {
                            String cardSerialised = pGson.toJson(lastCard);
                            OrderDetailsItemModel appItemCart = new OrderDetailsItemModel();
                            appItemCart.setId(myContext.getString(StringKeys.key_payment));
                            appItemCart.setName(cardSerialised);
                            appItemCart.setIsAdd(false);
                            appItemCart.setAmount(lastCard.amount.floatValue());
                            prices.add(appItemCart);
                        }
                    }
                }
            }

            // The same validity test as for the subtotal row, so the discount added back there is
            // subtracted here; the row's name holds the discount as JSON.
            if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.valid) {
                String disSerialised = pGson.toJson(localDiscount);
                OrderDetailsItemModel appItemCart = new OrderDetailsItemModel();
                appItemCart.setId(myContext.getString(StringKeys.key_discount));
                appItemCart.setName(disSerialised);
                appItemCart.setIsAdd(false);
                appItemCart.setAmount(Float.parseFloat(localDiscount.amount));
                prices.add(appItemCart);
            }

            // Tax gets a row only when it is above zero and not already inside the prices: a
            // taxAmount of 5 with taxIncluded false adds a row of 5, while 0 or taxIncluded true
            // adds none.
            if (checkOut.taxAmount != null && Float.parseFloat(String.valueOf(checkOut.taxAmount)) > 0 && !checkOut.taxIncluded) {
                OrderDetailsItemModel appItemCart = new OrderDetailsItemModel();
                appItemCart.setName(myContext.getString(StringKeys.tax));
                appItemCart.setAmount(Float.parseFloat(String.valueOf(checkOut.taxAmount)));
                appItemCart.setIsAdd(true);
                prices.add(appItemCart);

            }

            // The same rows go to AppSession and into the Bundle, so both hold one list.
            AppSession.getInstance(myContext).setOrderDetails(prices);
            data.putParcelableArrayList(myContext.getString(StringKeys.key_order_details), prices);

            if (checkOut.lineItems != null) {
                List<LineItem> lineItems = checkOut.lineItems;
                data.putSerializable(myContext.getString(StringKeys.key_line_items), (Serializable) lineItems);
                // Sums each line's quantity: lines with quantities 2 and 3 give "5", and an empty
                // list gives "0".
                int totalQuantity = 0;
                for (int i = 0; i < lineItems.size(); i++) {
                    totalQuantity = totalQuantity + lineItems.get(i).quantity;
                }
                data.putString(myContext.getString(StringKeys.key_total_quantity), String.valueOf(totalQuantity));
            }

            if(!TextUtils.isEmpty(checkOut.note)){
                data.putString(myContext.getString(StringKeys.key_note), checkOut.note);
            }
        }
    } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(myContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
            crashReportTask.execute();
    }
        return data;
    }

    public String getCardEnd() {
        return cardEnd;
    }

    public void setCardEnd(String cardEnd) {
        this.cardEnd = cardEnd;
    }

    /**
     * Builds the order summary from the stored cart in the same row format as the checkout
     * version, without shipping or payment rows. The discount comes from the static
     * Cart.getDiscount, which calculateDiscountAmount sets. With no cart, the Bundle is returned
     * empty.
     */
    public Bundle getOrderDetailsFromCart() {
        Bundle data = new Bundle();
        try {
            Cart cartModel = getCart();
            Gson pGson = new Gson();
            if (cartModel != null) {

                CartDiscount localDiscount=Cart.getDiscount();
                ArrayList<OrderDetailsItemModel> prices = new ArrayList<>();
                if (cartModel.subtotal != null) {
                    OrderDetailsItemModel appItemCart = new OrderDetailsItemModel();
                    appItemCart.setName(myContext.getString(StringKeys.subtotal));
                    // Unlike the checkout summary, the subtotal is shown as given, with no
                    // discount added back.
                    float price = Float.parseFloat(String.valueOf(cartModel.subtotal));
                    appItemCart.setAmount(price);
                    appItemCart.setIsAdd(true);
                    prices.add(appItemCart);
                }

                if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code) && localDiscount.valid) {
                    String disSerialised = pGson.toJson(localDiscount);
                    OrderDetailsItemModel appItemCart = new OrderDetailsItemModel();
                    appItemCart.setId(myContext.getString(StringKeys.key_discount));
                    // The discount row is named with the localized discount label, not with the
                    // discount's JSON as in the checkout summary.
                    appItemCart.setName(myContext.getResources().getString(StringKeys.discount));
                    appItemCart.setIsAdd(false);
                    appItemCart.setAmount(Float.parseFloat(localDiscount.amount));
                    prices.add(appItemCart);
                }

                // Row is labelled with the tax string and marked as added; its amount comes from
                // shippingPrice, which holds the cart's tax. Only positive values are listed.
                if (cartModel.shippingPrice!=null && Float.parseFloat(String.valueOf(cartModel.shippingPrice))>0) {
                    OrderDetailsItemModel appItemCart = new OrderDetailsItemModel();
                    appItemCart.setName(myContext.getString(StringKeys.tax));
                    appItemCart.setAmount(cartModel.shippingPrice.floatValue());
                    appItemCart.setIsAdd(true);
                    prices.add(appItemCart);

                }

                // As in the checkout summary, AppSession and the Bundle get the same list of rows.
                AppSession.getInstance(myContext).setOrderDetails(prices);
                data.putParcelableArrayList(myContext.getString(StringKeys.key_order_details), prices);

                if (cartModel.lineItems != null) {
                    List<CartLine> lineItems = cartModel.lineItems;
                    data.putSerializable(myContext.getString(StringKeys.key_line_items), (Serializable) lineItems);
                    int totalQuantity = 0;
                    // Total quantity is the sum of the cart lines' quantities, stored as a string.
                    for (int i = 0; i < lineItems.size(); i++) {
                        totalQuantity = totalQuantity + lineItems.get(i).quantity;
                    }
                    data.putString(myContext.getString(StringKeys.key_total_quantity), String.valueOf(totalQuantity));
                }
            }
    } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(myContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
            crashReportTask.execute();
    }
        return data;
    }



    /**
     * Adds up the line discounts that carry no code and records a CartDiscount through
     * Cart.setDiscount; the returned float is that sum. For lines with discounts of 2.5 with no
     * code and 1 with code "X", the result is 2.5.
     */
    public float calculateDiscountAmount(Cart cartModel) {
        float discountAmount=0f;
        if (cartModel != null && cartModel.lineItems.size() > 0) {
            List<CartDiscountModel> discountList;
            List<CartLine> cartLineArrayList = cartModel.lineItems;
            for (int i = 0; i < cartLineArrayList.size(); i++) {
                discountList = cartLineArrayList.get(i).discounts;
                if (discountList != null && discountList.size() > 0) {
                    for (int j = 0; j < discountList.size(); j++) {
                        CartDiscountModel cartDiscount = discountList.get(j);
                        // Discounts with a code are left out of the sum, so only discounts with no
                        // code count toward the amount.
                        if (cartDiscount.code == null)
                            discountAmount += cartDiscount.amount.floatValue();
                    }

                }
            }
        }

        // A positive sum takes its code from the first cart-level discount when that one is
        // enabled and has a non-empty code; otherwise the code is empty.
        if (discountAmount > 0) {
            CartDiscount cartDiscount=null;
            if(cartModel.discounts!=null && cartModel.discounts.size()>0 && !cartModel.discounts.get(0).code.isEmpty() && cartModel.discounts.get(0).enabled){
                cartDiscount = new CartDiscount(String.valueOf(discountAmount), true, cartModel.discounts.get(0).code);
            }else{
                AppConfig.appVersion="";
                cartDiscount = new CartDiscount(String.valueOf(discountAmount), true, "");
            }
            cartDiscount.setApplied(true);
            Cart.setDiscount(cartDiscount);
        }else if(discountAmount<=0 && cartModel.discounts.size()>0 && cartModel.discounts.get(0).enabled){
            CartDiscount cartDiscount = new CartDiscount(String.valueOf("0"), true, cartModel.discounts.get(0).code);
            cartDiscount.setAutomatic(true);
            cartDiscount.setApplied(true);
            Cart.setDiscount(cartDiscount);
        } else{
            AppConfig.appVersion="";
            CartDiscount cartDiscount = new CartDiscount(String.valueOf("0"), false, "");
            cartDiscount.setApplied(true);
            Cart.setDiscount(cartDiscount);
        }
        // The amount returned is the raw sum, which matches the amount string stored in the new
        // discount whenever the sum is above zero.
        return discountAmount;
    }

}
