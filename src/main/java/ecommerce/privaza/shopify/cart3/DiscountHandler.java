/*
 * Applies a discount code to the cart held by SDKUtility and reports the outcome through an
 * Android Messenger or, when one is given, a TaskCallback. After construction, applyDiscount
 * chooses between two remote cart requests: one with the entered code, possibly joined with a
 * saved code, and one with an empty code that clears discounts. The coded reply is judged by line
 * discount flags and the computed amount, and a zero amount falls back to a price-rule lookup that
 * accepts shipping-only codes. State is shared through the SDKUtility cart and local discount and
 * the static Cart discount. A success report ends by syncing cart lines to the local database and
 * session, while a failure with no discount amount starts a code-less fetch.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.cart4.CartRepository;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartDiscount;
import ecommerce.privaza.shopify.service.model.CartLine;
import ecommerce.plobalapps.shopify.service.query.CartQueryFields;
import ecommerce.plobalapps.shopify.cart3.JsonObjectPostRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.network.ConnectivityChecker;

/**
 * One instance serves one request: currentCode, retried and discountAmount change during the
 * asynchronous flow, so reusing an instance carries that state into the next call.
 */
public class DiscountHandler {

    private Messenger messenger = null;
    private Context context = null;
    /**
     * Message code used for both the success and failure Message, so the receiver can match the
     * reply to its request.
     */
    private int what;
    private int retryCount = 0;
    /**
     * Set only from the coded cart reply and stays 0 until then; sendFailure treats 0 or less as a
     * sign that the cart must be fetched again without a code.
     */
    float discountAmount = 0;
    private SDKUtility sdkUtility;
    private String discountCode;

    /**
     * Read with getBoolean, which yields false when the key is absent; fetchCart uses it to decide
     * whether a held local discount is pushed to checkout.
     */
    private Boolean useDiscountRules;
    /**
     * Snapshot of the static cart discount taken in applyDiscount before any request; it is the
     * discount tracked when the new code is not applied.
     */
    private CartDiscount currentDiscount;

    /**
     * The code actually sent: the entered code, the entered code with the saved code appended, or
     * empty once fetchCart clears discounts.
     */
    private String currentCode;
    /**
     * Filled only when no local discount existed at construction; compared against currentCode to
     * detect the joined form.
     */
    private String savedCode;
    /**
     * Limits the coded request to one retry without the saved code; set before each retry decision
     * and cleared only in onError when a retry was started.
     */
    boolean retried;

    private Storefront.CartQueryDefinition cartQuery;
    private TaskCallback callback;

    /**
     * The bundle must not be null, since the entered code is read from it by a resource-string
     * key; the rules flag is read the same way.
     */
    public DiscountHandler(int what, Messenger messenger, Context context, Bundle bundle, TaskCallback callback) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        discountCode = bundle.getString(this.context.getString(AppResources.StringKeys.discountCodeKey));
        try {
            useDiscountRules = bundle.getBoolean(this.context.getString(AppResources.StringKeys.useRulesKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentCode = discountCode;
        cartQuery = new CartQueryFields(context);
        this.callback = callback;
        if (sdkUtility.getLocalDiscount() == null) {
            // A previously saved code is applied together with the new one
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            savedCode = sharedPreferences.getString(context.getString(AppResources.StringKeys.savedCodeKey),
                    "");
            // Example: entered SUMMER with saved VIP gives currentCode SUMMERVIP; if the entered
            // code already contains VIP, or no code was passed, currentCode stays as entered.
            if (!TextUtils.isEmpty(savedCode) && currentCode != null && !currentCode.contains(savedCode)) {
                currentCode = currentCode + savedCode;
            }
        }
    }

    /**
     * The choice rests on the entered code, not currentCode, so a null or empty entry always goes
     * to fetchCart and clears discounts; a retry calls this again and retakes the snapshot.
     */
    public void applyDiscount() {
        Logger.error("DiscountApplied", discountCode + "....");
        currentDiscount = Cart.getCartDiscount();
        if (discountCode != null && !discountCode.isEmpty()) {
            fetchCartWithCode();
        } else {
            fetchCart();
        }
    }

    /**
     * Success is decided by the static cart discount being marked applied; otherwise the call
     * still completes, with an empty code. REQUEST_STATUS is true in both branches, so the
     * receiver tells applied from not applied by the code value.
     */
    private void notifyDiscountResult() {
        try {
            CartDiscount cartDiscount = Cart.getCartDiscount();
            sdkUtility.setLocalDiscount(null);
            if (cartDiscount != null && cartDiscount.applied) {
                if (callback == null) {
                    Message msg = Message.obtain(null, what);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", context.getString(AppResources.StringKeys.discountTag));
                    bundle.putString(context.getString(AppResources.StringKeys.discountCodeKey), discountCode);
                    bundle.putBoolean("REQUEST_STATUS", true);
                    msg.setData(bundle);
                    messenger.send(msg);
                } else {
                    callback.onTaskCompleted(discountCode);
                }
                trackDiscount(cartDiscount, true);
            } else {
                if (callback == null) {
                    Message msg = Message.obtain(null, what);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", context.getString(AppResources.StringKeys.discountTag));
                    bundle.putString(context.getString(AppResources.StringKeys.discountCodeKey), "");
                    bundle.putBoolean("REQUEST_STATUS", true);
                    msg.setData(bundle);
                    messenger.send(msg);
                } else {
                    callback.onTaskCompleted("");
                }
                // Tracks the snapshot taken in applyDiscount, not the discount read above.
                trackDiscount(currentDiscount, false);
            }
            // Lines are synced in both branches; any exception here, as from a null cart, goes to
            // the crash report instead of reaching the caller.
            updateCartItems(sdkUtility.getCart().lineItems);
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }

    /**
     * Sends one analytics event with code, amount and an applied or not-applied status; a null
     * discount throws inside the try and ends in a crash report instead of an event.
     */
    private void trackDiscount(CartDiscount discount, boolean success) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context.getApplicationContext());
            HashMap<String, Object> propertiesMap = new HashMap<>();
            propertiesMap.put(context.getString(AppResources.StringKeys.codeKey), discount.code);
            propertiesMap.put(context.getString(AppResources.StringKeys.amountKey), discount.amount);
            if (success) {
                propertiesMap.put(context.getString(AppResources.StringKeys.statusKey), context.getString(AppResources.StringKeys.appliedStatus));
            } else {
                propertiesMap.put(context.getString(AppResources.StringKeys.statusKey), context.getString(AppResources.StringKeys.notAppliedStatus));
            }
            JSONObject attributesObject = new JSONObject();
            attributesObject.put(context.getString(AppResources.StringKeys.eventKey), context.getString(AppResources.StringKeys.eventValue));
            attributesObject.put(context.getString(AppResources.StringKeys.categoryKey), context.getString(AppResources.StringKeys.categoryValue));
            plobalFunctions.trackEvents(propertiesMap, attributesObject);
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }

    /**
     * Requests the cart with an empty code, which drops any discount, and resets currentCode so
     * later checks see no code; reached from applyDiscount for an empty entry and from sendFailure
     * after a refused code.
     */
    private void fetchCart() {
        currentCode = "";
        CartRepository repository = new CartRepository(context, SDKUtility.getNoCacheGraphClient());
        repository.applyDiscountCode(currentCode).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Cart>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Cart cart) {
                onCartLoaded(cart);
            }

            @Override
            public void onError(Throwable e) {
                // By the time this runs, discountCode is empty or already cleared by sendFailure,
                // so this failure does not start yet another fetchCart.
                sendFailure(e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            // A null cart ends the flow without any message to the caller.
            public void onCartLoaded(Cart cart) {
                if (cart != null) {
                    // The held code is passed to CheckoutTask before the local discount is cleared
                    // below; the order matters because the bundle reads the code from that local
                    // discount.
                    if (useDiscountRules) {
                        if (sdkUtility.getCheckoutNew() != null && sdkUtility.getLocalDiscount() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("TAG", context.getString(AppResources.StringKeys.checkoutTag));
                            bundle.putString(context.getString(AppResources.StringKeys.discountCodeKey), sdkUtility.getLocalDiscount().code);
                            CheckoutTask task = new CheckoutTask(-1, null, context, bundle, null);
                            task.execute();
                        }
                    }
                    sdkUtility.setCart(cart);
                    sdkUtility.setLocalDiscount(null);
                    sdkUtility.calculateDiscountAmount(cart);
                    notifyDiscountResult();
                }
            }
        });
    }

    /**
     * Sends currentCode, which may carry the saved code appended; the reply is then judged by
     * line-level flags and the computed amount.
     */
    private void fetchCartWithCode() {
        CartRepository repository = new CartRepository(context, SDKUtility.getNoCacheGraphClient());
        repository.applyDiscountCode(currentCode).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Cart>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Cart cart) {
                onDiscountCartLoaded(cart);
            }

            @Override
            public void onError(Throwable e) {
                // Marks that a failure is to be reported unless a retry starts below.
                retried = true;
                // Retry once with the entered code alone when the saved code was appended
                if (!TextUtils.isEmpty(savedCode)) {
                    // Retries only when currentCode is exactly the joined form; after the retry
                    // currentCode no longer matches, so a second error reports failure, and
                    // clearing retried keeps this callback silent while the retry runs.
                    if (currentCode.equals(discountCode + savedCode)) {
                        currentCode = discountCode;
                        applyDiscount();
                        retried = false;
                    }
                }
                if (retried) {
                    if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                        sendFailure(e.getMessage());
                    } else {
                        sendFailure((String) null);
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            // A discounted line with an amount above 0 succeeds; a discounted line with amount 0
            // may be a shipping code, so price rules are checked; no discounted line allows one
            // retry without the saved code, otherwise failure.
            public void onDiscountCartLoaded(Cart cart) {
                if (cart != null) {
                    sdkUtility.setCart(cart);
                    discountAmount = sdkUtility.calculateDiscountAmount(cart);
                    boolean lineDiscounted = false;
                    // Scans the cart just stored from this reply and stops at the first discounted
                    // line.
                    for (int i = 0; i < sdkUtility.getCart().lines.size(); i++) {
                        if (sdkUtility.getCart().lines.get(i).discountApplied) {
                            lineDiscounted = true;
                            break;
                        }
                    }
                    if (lineDiscounted) {
                        if (discountAmount > 0) {
                            notifyDiscountResult();
                        } else {
                            checkDiscountRules();
                        }
                    } else {
                        // Example: SUMMERVIP yields no discounted line, so currentCode becomes
                        // SUMMER and the request runs again; if SUMMER also yields none, retried
                        // is already true and failure is sent.
                        if (!retried) {
                            retried = true;
                            if (!TextUtils.isEmpty(savedCode)) {
                                if (currentCode.equals(discountCode + savedCode)) {
                                    currentCode = discountCode;
                                    applyDiscount();
                                } else {
                                    sendFailure((String) null);
                                }
                            } else {
                                sendFailure((String) null);
                            }
                        } else {
                            sendFailure((String) null);
                        }
                    }
                } else {
                    sendFailure((String) null);
                }
            }
        });

    }

    /**
     * Posts currentCode to the store's discount script endpoint, keyed by the shop domain, and
     * accepts the code only when it belongs to a price rule whose target is the shipping line.
     */
    private void checkDiscountRules() {
        JSONObject jsonObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("discount_data", currentCode);
            jsonObject.put("json_data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String discountScriptURL = "https://scripts.example/discount-scripts/read-discount?store=" + AppConfig.clientInfo.getMyshopify_domain();
        JsonObjectPostRequest request = new JsonObjectPostRequest(context, jsonObject, discountScriptURL);
        // The request runs on a new thread and results return on the main thread, where the
        // callbacks change shared cart state.
        request.post().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer() {

                    @Override
                    public void onNext(Object value) {
                        handleReadDiscount((JSONObject) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendFailure((String) null);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // A code with a zero amount is accepted when it is a shipping discount
                    public void handleReadDiscount(JSONObject response) {
                        Logger.verbose("READ_DISCOUNT", "Response -> " + response);
                        try {
                            // Expected shape is data.shop.priceRules.edges[].node, each with a
                            // target and discountCodes.edges[].node.code; a missing data object
                            // throws and is reported as failure in the catch.
                            JSONObject dataObject = response.getJSONObject("data");
                            // If shop, priceRules or edges is missing, the method returns without
                            // reporting success or failure.
                            if (dataObject.has("shop")) {
                                JSONObject shopObject = dataObject.getJSONObject("shop");
                                if (shopObject.has("priceRules")) {
                                    JSONObject priceRulesObject = shopObject.getJSONObject("priceRules");
                                    if (priceRulesObject.has("edges")) {
                                        JSONArray edgesArray = priceRulesObject.getJSONArray("edges");
                                        boolean matched = false;
                                        for (int i = 0; i < edgesArray.length(); i++) {
                                            JSONObject pricingRule = edgesArray.getJSONObject(i);
                                            if (pricingRule.has("node")) {
                                                String target = "";
                                                JSONObject nodeObject = pricingRule.getJSONObject("node");
                                                if (nodeObject.has("target")) {
                                                    target = nodeObject.getString("target");
                                                }
                                                if (nodeObject.has("discountCodes")) {
                                                    JSONObject discountsObject = nodeObject.getJSONObject("discountCodes");
                                                    if (discountsObject.has("edges")) {
                                                        JSONArray edgesArray1 = discountsObject.getJSONArray("edges");
                                                        for (int i1 = 0; i1 < edgesArray1.length(); i1++) {
                                                            JSONObject discountObject = edgesArray1.getJSONObject(i1);
                                                            if (discountObject.has("node")) {
                                                                JSONObject nodeDiscountObject = discountObject.getJSONObject("node");
                                                                if (nodeDiscountObject.has("code")) {
                                                                    String code = nodeDiscountObject.getString("code");
                                                                    // Codes compare without regard to case; a matching
                                                                    // code on a rule with another target does not count,
                                                                    // so the search goes on.
                                                                    if (code.equalsIgnoreCase(currentCode) && target.equalsIgnoreCase("SHIPPING_LINE")) {
                                                                        matched = true;
                                                                        // The amount is zero because a shipping saving is
                                                                        // not part of the line amount; the discount goes
                                                                        // into the static Cart holder because
                                                                        // notifyDiscountResult reads it from there.
                                                                        CartDiscount discount = new CartDiscount("0",true,currentCode);
                                                                        discount.setShippingDiscount(true);
                                                                        discount.setApplied(true);
                                                                        Cart.setCartDiscount(discount);
                                                                        notifyDiscountResult();
                                                                    }
                                                                }
                                                            }
                                                            // Breaking both loops after the first match keeps
                                                            // notifyDiscountResult to a single call.
                                                            if (matched) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (matched) {
                                                break;
                                            }
                                        }
                                        // Also reached when the edges array is empty.
                                        if (!matched) {
                                            sendFailure((String) null);
                                        }
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            sendFailure((String) null);
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Example: a null or empty message becomes the default error; a message equal to the
     * connection error text becomes the offline text when no network is seen, otherwise the
     * generic error.
     */
    private void sendFailure(String error) {
        try {
            Message msg = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            if (TextUtils.isEmpty(error)) {
                error = context.getString(AppResources.StringKeys.defaultErrorMessage);
            }
            if (error.equalsIgnoreCase(context.getString(AppResources.StringKeys.connectionErrorText))) {
                if (!ConnectivityChecker.getInstance(context).isOnline()) {
                    error = context.getString(AppResources.StringKeys.offlineMessage);
                } else {
                    error = context.getResources().getString(AppResources.StringKeys.genericErrorMessage);
                }
            }
            if (callback == null) {
                bundle.putString(context.getString(AppResources.StringKeys.errorMessageKey), error);
                // Carries the entered code so the receiver knows which code was refused; it is
                // read before the reset below clears it.
                bundle.putString(context.getString(AppResources.StringKeys.discountCodeKey), discountCode);
                bundle.putString("TAG", context.getString(AppResources.StringKeys.discountTag));
                bundle.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle);
                messenger.send(msg);
            } else {
                callback.onTaskFailed(error);
            }
            // A discountAmount above 0 keeps the cart as it is; the non-empty check stops the
            // failure path of fetchCart from coming back here into another fetch.
            if (discountAmount <= 0 && !TextUtils.isEmpty(discountCode)) {
                // the cart is fetched again without the refused code: its reply names no code
                discountCode = "";
                fetchCart();
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "",getClass().getSimpleName());
        }
    }

    /**
     * Lines are written with their ids reset first and one id map shared across all writes, then
     * unavailable items are removed. An empty list skips the database step, so stored items stay,
     * yet the discount amount is recomputed and the session cart is still reloaded from the
     * database.
     */
    public void updateCartItems(List<CartLine> cartLines) {
        ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(context);
        HashMap<String, Integer> cartIds = new HashMap<>();
        if (cartLines.size() > 0) {
            helper.resetCartLineItemIds();
            for (int i = 0; i < cartLines.size(); i++) {
                helper.updateCartLine(cartLines.get(i), context, cartIds);
            }
            helper.removeUnavailableCartItems();
        }
        if (sdkUtility.getCart() != null) {
            sdkUtility.calculateDiscountAmount(sdkUtility.getCart());
        }
        // Putting the database items into the AppSession instance lets other screens read the
        // updated cart.
        ArrayList<ShoppingCartItem> shoppingCartItems = helper.getCartItems();
        AppSession.getInstance(context).setShoppingCart(shoppingCartItems);
        AppSession appSession = new AppSession();
        appSession.setShoppingCart(helper.getCartItems());
    }
}
