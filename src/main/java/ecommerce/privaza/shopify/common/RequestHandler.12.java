package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.cart3.LogoutHandler;
import ecommerce.plobalapps.shopify.cart3.LoginTask;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.ConnectivityChecker;

public class RequestHandler implements Config {

    // current context
    private static Context mContext;
    // session data handler, cleared on logout
    private static AppSession appDataHandler;

    // handles native login requests: login status, login settings and email/password login
    private void _handleNativeLoginRequest(Message message) {
        try {
            Bundle bundle = message.getData();
            if (null != bundle) {
                if (bundle.containsKey("TAG")) {
                    String TAG = bundle.getString("TAG");
                    // TAG is compared without case; a bundle with a null TAG value throws here and
                    // is caught below and reported.
                    if (TAG.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringKeys.userLoginStatus))) {
                        String savedAccessToken;
                        Utility utility = Utility.getInstance(mContext);
                        Bundle params = new Bundle();
                        // The saved access token is read again through a second lookup; it is only
                        // added to the reply when non-empty.
                        savedAccessToken = Utility.getInstance(mContext).getCustomerAccountSettings();
                        if (!TextUtils.isEmpty(savedAccessToken))
                            params.putString(mContext.getString(AppResources.StringKeys.customerAccessToken), savedAccessToken);
                        // The reply for login status always uses what 8, regardless of the
                        // incoming message's what.
                        Message msg = Message.obtain(null, 8);

                        params.putString("TAG", mContext.getResources()
                                .getString(AppResources.StringKeys.userLoginStatus));
                        params.putBoolean("REQUEST_STATUS", true);
                        // REQUEST_STATUS is always true here; the logged-in flag carries the
                        // actual result.
                        params.putBoolean(mContext.getString(AppResources.StringKeys.userLoginStatus), utility.IsUserLoggedIn());
                        msg.setData(params);
                        // replyTo must be set on the incoming message, otherwise this throws and
                        // the error is only reported.
                        message.replyTo.send(msg);

                    } else if (TAG.equalsIgnoreCase(mContext.getResources()
                            .getString(AppResources.StringKeys.nativeLoginSettings))) {
                        try {
                            String newMessage;
                            String urlFormat = mContext.getString(AppResources.StringKeys.loginMessageFormat);
                            // The message format is filled with the client name as its single
                            // argument.
                            newMessage = String.format(urlFormat, AppConfig.clientInfo.getName());
                            // This reply echoes the incoming what so the caller can match it to
                            // its request.
                            Message msg = Message.obtain(null, message.what);
                            Bundle params = new Bundle();
                            params.putBoolean("REQUEST_STATUS", true);
                            params.putString("TAG", mContext.getString(AppResources.StringKeys.nativeLoginSettings));

                            JSONObject responseObject = new JSONObject();
                            boolean loggedInStatus = false;
                            SharedPreferences data = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                            loggedInStatus = data.getBoolean(mContext.getString(AppResources.StringKeys.loggedInPreference), false);
                            // A stored logged-in flag counts only when a non-empty token differing
                            // from the default token is also present; otherwise the user is
                            // reported as logged out.
                            if (loggedInStatus) {
                                String access_token = Utility.getInstance(mContext).getCustomerAccountSettings();
                                if (!TextUtils.isEmpty(access_token)) {
                                    if (!access_token.equalsIgnoreCase(mContext.getString(AppResources.StringKeys.defaultAccessToken))) {
                                        loggedInStatus = true;
                                    } else {
                                        loggedInStatus = false;
                                    }
                                } else {
                                    loggedInStatus = false;
                                }
                            }
                            responseObject.put(mContext.getString(AppResources.StringKeys.isLoggedInKey), loggedInStatus);
                            // Native login is always reported as enabled in this reply.
                            responseObject.put(mContext.getString(AppResources.StringKeys.nativeLoginEnabledKey), true);
                            responseObject.put(mContext.getString(AppResources.StringKeys.messageKey), newMessage);
                            params.putString(mContext.getString(AppResources.StringKeys.nativeLoginSettings), responseObject.toString());
                            msg.setData(params);
                            message.replyTo.send(msg);

                        } catch (Exception e) {
                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                                    .execute(new String[0]);
                        }
                    }

                } else {

                    // log in only when a connection is available
                    if (ConnectivityChecker.getInstance(mContext).isOnline()) {
                        String username = bundle.getString("EMAIL");
                        String password = bundle.getString("PASSWORD");
                        // The login task replies to the caller itself on completion; nothing is
                        // sent from here on this path.
                        LoginTask loginTask = new LoginTask(message.what, message.replyTo, mContext,
                                username, password, null);
                        loginTask.execute();
                    } else {
                        // report that no connection is available
                        Message msg = Message.obtain(null, message.what);
                        Bundle params = new Bundle();
                        // Offline requests get an immediate failure reply with the no-connection
                        // message under the error key.
                        params.putBoolean("REQUEST_STATUS", false);
                        params.putString(mContext.getResources()
                                .getString(AppResources.StringKeys.errorMessageKey), mContext.getResources().getString(AppResources.StringKeys.noConnectionMessage));
                        msg.setData(params);
                        message.replyTo.send(msg);
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }
    }

    // logout: clears the SDK, session data, database tables and shared preferences
    private void _handlePreviewLogoutRequest(Message message) {
        try {
            Bundle bundle = message.getData();
            // Read but not used in the steps below.
            boolean isFromPreviewMain = bundle.getBoolean("isFromPreviewMain", false);
            // The reply uses what 24 and REQUEST_STATUS false, even when every clear step
            // succeeds.
            Message msg = Message.obtain(null, 24);
            Bundle params = new Bundle();
            params.putBoolean("REQUEST_STATUS", false);
            // Clearing runs in order SDK, session data, database tables, then preferences; an
            // exception in any step skips the remaining steps and the reply.
            SDKUtility.getInstance(mContext).clearSDK();

            appDataHandler.clearSessionData();
            appDataHandler.clearUserData();
            appDataHandler.clearCartData();
            appDataHandler.clearCheckoutData();
            appDataHandler.clearCachedData();
            appDataHandler.setLoggedIn(false);

            ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
            databaseHelper.clearCartItems();
            databaseHelper.clearSavedItems();
            databaseHelper.clearRecentItems();

            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Clears every key in the app's default preferences file, including the logged-in flag
            // read by the native login settings path.
            editor.clear();
            // commit writes synchronously so the cleared state is on disk before the logout
            // handler starts.
            editor.commit();
            SharedPreferences cachingPreferences = mContext.getSharedPreferences("caching",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor cachingEditor = cachingPreferences.edit();
            cachingEditor.clear();
            cachingEditor.commit();
            // The logout handler gets the same what and replyTo, so the caller may receive a reply
            // from it as well as the one sent below.
            new LogoutHandler(message.what, message.replyTo, mContext, "").start();
            msg.setData(params);
            message.replyTo.send(msg);
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }
    }

    //sorting logics for product arrayList on basis of Discount
    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> listItems) {
        ArrayList<ProductModel> listItemsSorted = new ArrayList<>();
        ArrayList<ProductModel> listItemsOutOfStock = new ArrayList<>();
        for (int i = 0; i < listItems.size(); i++) {
            ProductModel item = listItems.get(i);
            ArrayList<Variant> variantList = item.getVariantList();
            // Every product must have at least one variant; an empty or null list throws here, and
            // unlike the sorting pass this loop has no catch.
            float originalPrice = variantList.get(0).getOriginal_price();
            float sellingPrice = variantList.get(0).getPrice();
            float percentageDiscount = 0;
            // A zero original price leaves the discount at 0, so the product goes to the tail list
            // instead of dividing by zero.
            if (originalPrice != 0) {
                // Percentage off the original price of the first variant; original 80 and selling
                // 60 gives (80 - 60) * 100 / 80 = 25.
                percentageDiscount = (originalPrice - sellingPrice) * 100 / originalPrice;
            }
            // Only products with a positive discount are ranked; zero or negative discounts keep
            // their input order and are appended after the ranked ones.
            if (percentageDiscount > 0)
                listItemsSorted.add(listItems.get(i));
            else
                listItemsOutOfStock.add(listItems.get(i));
        }
        // Bubble sort with a full inner pass on every outer step: n items take (n - 1) * (n - 1)
        // comparisons; 5 items take 16.
        for (int i = 1; i < listItemsSorted.size(); i++) {
            for (int j = 0; j < listItemsSorted.size() - 1; j++) {
                ProductModel itemJ = listItemsSorted.get(j);
                ArrayList<Variant> variantListJ = itemJ.getVariantList();
                ProductModel itemJP = listItemsSorted.get(j + 1);
                ArrayList<Variant> variantListJP = itemJP.getVariantList();
                // Pairs where either product has no variants are never swapped, so such a product
                // stays where it is relative to its neighbour.
                if (variantListJ != null && variantListJ.size() > 0 && variantListJP != null &&
                        variantListJP.size() > 0) {
                    try {
                        float originalPriceJ = variantListJ.get(0).getOriginal_price();
                        float sellingPriceJ = variantListJ.get(0).getPrice();
                        float percentageDiscountJ = 0;
                        if (originalPriceJ != 0) {
                            percentageDiscountJ = (originalPriceJ - sellingPriceJ) * 100 / originalPriceJ;
                        }

                        float originalPriceJP = variantListJP.get(0).getOriginal_price();
                        float sellingPriceJP = variantListJP.get(0).getPrice();
                        float percentageDiscountJP = 0;
                        if (originalPriceJP != 0) {
                            percentageDiscountJP = (originalPriceJP - sellingPriceJP) * 100 / originalPriceJP;
                        }

                        // Swapping when the left discount is smaller moves larger discounts
                        // forward, giving highest discount first; equal discounts are not swapped,
                        // so their order is kept.
                        if (percentageDiscountJ < percentageDiscountJP) {
                            ProductModel temp = listItemsSorted.get(j);
                            listItemsSorted.set(j, listItemsSorted.get(j + 1));
                            listItemsSorted.set(j + 1, temp);
                        }
                    } catch (Exception e) {

                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                                .execute(new String[0]);
                    }
                }
            }
        }
        // Products without a positive discount always follow the ranked ones, in their original
        // relative order.
        listItemsSorted.addAll(listItemsOutOfStock);
        return listItemsSorted;
    }

    //Sorting here happen on the basis of the price
    public ArrayList<ProductModel> sortOnPrice(ArrayList<ProductModel> listItems,
                                               boolean isHighToLow) {
        try {
            int size = listItems.size();
            // Sorts the caller's list in place and returns that same list, so the caller's list
            // also changes.
            for (int i = 1; i < size; i++) {
                for (int j = 0; j < size - 1; j++) {
                    ProductModel itemJ = listItems.get(j);
                    ArrayList<Variant> variantListJ = itemJ.getVariantList();
                    ProductModel itemJP = listItems.get(j + 1);
                    ArrayList<Variant> variantListJP = itemJP.getVariantList();
                    // A product with a null or empty variant list is skipped in comparisons and
                    // can stop the ordering from being total around it.
                    if (variantListJ != null && variantListJ.size() > 0 && variantListJP != null &&
                            variantListJP.size() > 0) {
                        try {
                            float sellingPriceJ = variantListJ.get(0).getPrice();
                            float sellingPriceJP = variantListJP.get(0).getPrice();
                            // Only the first variant's selling price is compared; equal prices are
                            // never swapped, keeping their input order.
                            if (isHighToLow) {
                                if (sellingPriceJ < sellingPriceJP) {
                                    ProductModel temp = listItems.get(j);
                                    listItems.set(j, listItems.get(j + 1));
                                    listItems.set(j + 1, temp);
                                }
                            } else {
                                if (sellingPriceJ > sellingPriceJP) {
                                    ProductModel temp = listItems.get(j);
                                    listItems.set(j, listItems.get(j + 1));
                                    listItems.set(j + 1, temp);
                                }
                            }
                        } catch (Exception e) {

                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                                    .execute(new String[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {

            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }

        return listItems;
    }

    // sorts products by published date, newest first
    public ArrayList<ProductModel> sortOnCreatedDate(ArrayList<ProductModel> listItems) {
        int size = listItems.size();
        for (int i = 1; i < size; i++) {
            for (int j = 0; j < size - 1; j++) {
                // The time zone and formatter are rebuilt for every comparison; a SimpleDateFormat
                // instance is not thread-safe, so sharing one would need care.
                TimeZone utc = TimeZone.getTimeZone("UTC");
                // The pattern expects values like 2020-01-02T10:00:00+0000; a value that does not
                // match throws ParseException, which is reported and leaves that pair unswapped.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                sdf.setTimeZone(utc);
                try {
                    // Pairs where either published date is null or empty are left as they are.
                    if (!TextUtils.isEmpty(listItems.get(j).getPublished_at())
                            && !TextUtils.isEmpty(listItems.get(j + 1).getPublished_at())
                            ) {
                        Date dateProd1 = sdf.parse(listItems.get(j).getPublished_at()
                        );
                        Date dateProd2 = sdf.parse(listItems.get(j + 1).getPublished_at()
                        );
                        // Swapping when the left date is earlier puts the newest product first;
                        // equal dates keep their order.
                        if (dateProd1.compareTo(dateProd2) < 0) {
                            ProductModel temp = listItems.get(j);
                            listItems.set(j, listItems.get(j + 1));
                            listItems.set(j + 1, temp);
                        }
                    }
                } catch (Exception e) {

                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                            .execute(new String[0]);
                }
            }
        }
        return listItems;
    }

    //sending buy now analytics information to the clevertap
    private void sendCleverTapBuyNowAnalytics(Bundle data, ShoppingCartItem shoppingCartItem,
                                              Variant variant) {
        try {

            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel product = shoppingCartItem.getProduct();
            HashMap eventTags = new HashMap<String, Object>();
            eventTags.put(mContext.getString(AppResources.StringKeys.productIdKey), product.getProduct_id());
            eventTags.put(mContext.getString(AppResources.StringKeys.productTitleKey), product.getTitle());
            // The price is sent as a string in the event tags but as a number in the logged events
            // below.
            eventTags.put(mContext.getString(AppResources.StringKeys.productPriceKey), String.valueOf(variant.getPrice()));
            eventTags.put(mContext.getString(AppResources.StringKeys.variantIdKey), variant.getVariants_Id());
            eventTags.put(mContext.getString(AppResources.StringKeys.variantTitleKey), variant.getTitle());
            String companyBaseUrlWithMerchant = mContext.getString(AppResources.StringKeys.productUrlBase)
                    + mContext.getString(AppResources.StringKeys.productUrlPath);
            // The product URL is the base plus the path plus the product id appended directly.
            String productIdToUrl = companyBaseUrlWithMerchant + product.getProduct_id();
            eventTags.put(mContext.getString(AppResources.StringKeys.productUrlKey), productIdToUrl);
            String imageUrl = "";
            // The first variant image wins; the product image is the fallback, and an empty string
            // is sent when neither has a source.
            if (variant.getImageInfoArrayList() != null && variant.getImageInfoArrayList().size() > 0)
                imageUrl = ((ImageInfo) variant.getImageInfoArrayList().get(0)).getSrc();
            if (TextUtils.isEmpty(imageUrl)) {
                if (product.getImageInfo() != null) {
                    if (!TextUtils.isEmpty(product.getImageInfo().getSrc())) {
                        imageUrl = product.getImageInfo().getSrc();
                    }
                }
            }
            eventTags.put(mContext.getString(AppResources.StringKeys.productImageKey), imageUrl);
            eventTags.put(mContext.getString(AppResources.StringKeys.eventCategoryKey), mContext.getString(AppResources.StringKeys.eventCategoryName));
            eventTags.put(mContext.getString(AppResources.StringKeys.eventActionKey), mContext.getString(AppResources.StringKeys.eventActionName));

            JSONObject propObj = new JSONObject();
            // Buy-now always uses the default event source; add-to-cart below lets the caller
            // override it.
            String source = mContext.getString(AppResources.StringKeys.defaultEventSource);
            propObj.put(mContext.getString(AppResources.StringKeys.eventSourceKey), source);
            propObj.put(mContext.getString(AppResources.StringKeys.eventNameKey), mContext.getString(AppResources.StringKeys.buyNowEvent));
            plobalFunctions.trackEvents(eventTags, propObj);

            if (com.facebook.q.i()) {
                Bundle fbAddParams = new Bundle();
                fbAddParams.putString("Variant Name", variant.getTitle());
                fbAddParams.putString("Variant Id", variant.getVariants_Id());
                fbAddParams.putString("Title", product.getTitle());
                fbAddParams.putString("fb_content_id", product.getProduct_id());
                plobalFunctions.logEvent("Buy Now", variant.getPrice(), fbAddParams);

                Bundle fbPaymentAddParams = new Bundle();
                // The quantity is fixed at 1 for buy now.
                fbPaymentAddParams.putString("Quantity", String.valueOf(1));
                fbPaymentAddParams.putString("fb_num_items", String.valueOf(1));
                plobalFunctions.logEvent("fb_mobile_initiated_checkout", variant.getPrice(), fbPaymentAddParams);
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }
    }

    //Sending AddToCart analytics to all tools for tracking exact data
    public void sendCleverTapAddToCartAnalytics(Message message, Bundle data, ShoppingCartItem shoppingCartItem, Variant variant) {
        try {
            // The position is read but not used.
            if (data.containsKey("ID")) {
                int position = data.getInt("ID");
            }
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel product = shoppingCartItem.getProduct();
            HashMap eventTags = new HashMap<String, Object>();
            eventTags.put(mContext.getString(AppResources.StringKeys.productIdKey), product.getProduct_id());
            eventTags.put(mContext.getString(AppResources.StringKeys.productTitleKey), product.getTitle());
            eventTags.put(mContext.getString(AppResources.StringKeys.productPriceKey), String.valueOf(variant.getPrice()));
            eventTags.put(mContext.getString(AppResources.StringKeys.variantIdKey), variant.getVariants_Id());
            eventTags.put(mContext.getString(AppResources.StringKeys.variantTitleKey), variant.getTitle());
            String companyBaseUrlWithMerchant = mContext.getString(AppResources.StringKeys.productUrlBase)
                    + mContext.getString(AppResources.StringKeys.productUrlPath);
            String productIdToUrl = companyBaseUrlWithMerchant + product.getProduct_id();
            eventTags.put(mContext.getString(AppResources.StringKeys.productUrlKey), productIdToUrl);
            String imageUrl = "";
            if (variant.getImageInfoArrayList() != null && variant.getImageInfoArrayList().size() > 0)
                imageUrl = ((ImageInfo) variant.getImageInfoArrayList().get(0)).getSrc();
            if (TextUtils.isEmpty(imageUrl)) {
                if (product.getImageInfo() != null) {
                    if (!TextUtils.isEmpty(product.getImageInfo().getSrc())) {
                        imageUrl = product.getImageInfo().getSrc();
                    }
                }
            }
            eventTags.put(mContext.getString(AppResources.StringKeys.productImageKey), imageUrl);
            eventTags.put(mContext.getString(AppResources.StringKeys.eventCategoryKey), mContext.getString(AppResources.StringKeys.eventCategoryName));
            eventTags.put(mContext.getString(AppResources.StringKeys.eventActionKey), mContext.getString(AppResources.StringKeys.eventActionName));

            JSONObject propObj = new JSONObject();
            String source = mContext.getString(AppResources.StringKeys.defaultEventSource);
            // The caller's bundle may override the event source under the same key.
            if (data.containsKey(mContext.getString(AppResources.StringKeys.eventSourceKey))) {
                source = data.getString(mContext.getString(AppResources.StringKeys.eventSourceKey));
            }
            propObj.put(mContext.getString(AppResources.StringKeys.eventSourceKey), source);
            propObj.put(mContext.getString(AppResources.StringKeys.eventNameKey), mContext.getString(AppResources.StringKeys.addToCartEvent));
            plobalFunctions.trackEvents(eventTags, propObj);


            if (com.facebook.q.i()) {
                Bundle fbAddParams = new Bundle();
                fbAddParams.putString("Variant Name", variant.getTitle());
                fbAddParams.putString("Variant Id", variant.getVariants_Id());
                fbAddParams.putString("Title", product.getTitle());
                fbAddParams.putString("fb_content_id", product.getProduct_id());
                plobalFunctions.logEvent("fb_mobile_add_to_cart", variant.getPrice(), fbAddParams);
            }

            // Each enabled integration replaces the message data before handling it, so the
            // message ends holding the last integration's bundle.
            if (AppConfig.PersonalizerSettings.personalizerEnabled) {
                Bundle activtyParams = new Bundle();
                activtyParams.putString("TAG", "LIMESPOT");
                activtyParams.putString(mContext.getString(AppResources.StringKeys.integrationActionKey), "ACTIVTY_LOG");
                activtyParams.putString("ID", shoppingCartItem.getProduct().getProduct_id());
                activtyParams.putString("ACTIVTY_LOG", "ItemAddToCart");
                // Source fields are copied only when the caller supplied them.
                if (data.containsKey("SOURCE"))
                    activtyParams.putString("SOURCE", data.getString("SOURCE"));
                if (data.containsKey("SOURCE PAGE"))
                    activtyParams.putString("SOURCE PAGE", data.getString("SOURCE PAGE"));

                // A null message skips integration forwarding while tracking above still happens.
                if (message != null) {
                    message.setData(activtyParams);
                    _handleIntegrationsRequest(message);
                }
            }

            if (AppConfig.KlaviyoSettings.enabled) {
                Bundle activtyParams = new Bundle();
                activtyParams.putString("TAG", "klaviyo");
                activtyParams.putString(mContext.getString(AppResources.StringKeys.integrationActionKey), "ACTIVTY_LOG");
                activtyParams.putParcelable("OBJECT", product);
                activtyParams.putParcelable("EXTRA", variant);
                activtyParams.putString("ACTIVTY_LOG", "Added to Cart");
                if (message != null) {
                    message.setData(activtyParams);
                    _handleIntegrationsRequest(message);
                }
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute(new String[0]);
        }
    }

}
