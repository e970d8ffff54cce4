package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.a.AppEventsLogger;
import com.facebook.q;

import ecommerce.privaza.shopify.AppResources;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.ClientCredentials;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import ecommerce.privaza.shopify.recommendation.ActivityLogService;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Sends app events to the analytics backends through PlobalFunctions, and to Facebook and
 * CleverTap directly. Every method catches all exceptions, so a logging failure never reaches the
 * caller. Only the banner and screen methods report the failure.
 */
public class PAEventLogger {
    private static PAEventLogger paEventLogger;

    /**
     * The context isn't used. The lazy init isn't synchronized, so two threads calling at once
     * could each create an instance. That is harmless, since the class has no state.
     */
    public static PAEventLogger getInstance(Context context){
        if(paEventLogger==null){
            paEventLogger = new PAEventLogger();
        }

        return paEventLogger;
    }


    /**
     * Send Search Analytics, plus a Facebook search event when the Facebook SDK is ready
     */
    public void sendSearchAnalytics(Context context, String searchKeyword){
        try {

            HashMap<String,Object> analytics = new HashMap<String,Object>();

            PlobalFunctions sdkClientLogs = PlobalFunctions.getInstance(context.getApplicationContext());

            analytics.put(context.getString(AppResources.StringKeys.search_keyword_key), searchKeyword);
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put(context.getString(AppResources.StringKeys.event_category_key), context.getString(AppResources.StringKeys.search_event_category));
            jsonObject1.put(context.getString(AppResources.StringKeys.event_action_key), context.getString(AppResources.StringKeys.search_event_action));
            analytics.put(context.getString(AppResources.StringKeys.event_count_key), String.valueOf(1));
            analytics.put(context.getString(AppResources.StringKeys.platform_key), context.getString(AppResources.StringKeys.platform_value));
            analytics.put(context.getString(AppResources.StringKeys.app_type_key), context.getString(AppResources.StringKeys.app_type_value));

            sdkClientLogs.trackEvents(analytics,jsonObject1);

            // The Facebook event is sent only once that SDK reports it is initialized. The -1.0
            // value is passed through to logEvent as given.
            if(q.i()) {
                Bundle fb = new Bundle();
                fb.putString("fb_search_string", searchKeyword);
                sdkClientLogs.logEvent("fb_mobile_search", -1.0, fb);
            }

        }catch (Exception e){

        }
    }



    /**
     * Share Product Analytics send the following details
     * Product Id
     * Product Title
     * Product Price
     * Product SEO URL
     * Product Image URL
     */
    public void logProductShareAnalytics(Context context,ProductModel productDetails, String source){

        try{

            // The first variant supplies the price. A product with no variants throws here, and no
            // share event is sent at all.
            Variant model=productDetails.getVariantList().get(0);

            PlobalFunctions sdkClientLogs = PlobalFunctions.getInstance(context.getApplicationContext());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(context.getString(AppResources.StringKeys.event_category_key), source);
            jsonObject.put(context.getString(AppResources.StringKeys.event_action_key), context.getString(AppResources.StringKeys.share_event_action));

            HashMap<String,Object> map1 = new HashMap<>();
            map1.put(context.getString(AppResources.StringKeys.product_id_key),productDetails.getProduct_id());
            map1.put(context.getString(AppResources.StringKeys.product_title_key), productDetails.getTitle());
            map1.put(context.getString(AppResources.StringKeys.product_price_key), String.valueOf(model.getPrice()));
            // The share URL is built from the product id rather than a handle. For example,
            // store_url plus product_url_path plus id "123" gives the URL ending in "123".
            String seourl = context.getString(AppResources.StringKeys.store_url)+context.getString(AppResources.StringKeys.product_url_path) + productDetails.getProduct_id();
            map1.put(context.getString(AppResources.StringKeys.product_url_key), seourl);

            String image="";
            if(productDetails.getImageInfo()!=null && !TextUtils.isEmpty(productDetails.getImageInfo().getSrc())) image = productDetails.getImageInfo().getSrc();
            map1.put(context.getString(AppResources.StringKeys.product_image_key), image);

            sdkClientLogs.trackEvents(map1,jsonObject);

            if(AppConfig.PersonalizerSettings.personalizerEnabled) {
                Bundle fb1 = new Bundle();
                fb1.putString("TAG", "LIMESPOT");
                fb1.putString(context.getString(AppResources.StringKeys.request_type_key), "ACTIVTY_LOG");
                fb1.putString("ID", productDetails.getProduct_id());
                fb1.putString("SOURCE PAGE", source);
                fb1.putString("ACTIVTY_LOG", "ItemShare");

                // This call is fire-and-forget. Results and errors are ignored, and the Disposable
                // isn't kept, so the request can't be cancelled.
                new ActivityLogService(context,fb1).postActivityLog()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Bundle result) {
                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });

            }

        }catch(Exception e){

        }

    }


    /**
     * Send Category Analytics, plus a Facebook content view event when the Facebook SDK is ready
     */
    public void sendCategoryAnalytics(Context context, CategoryModel categoryModel, CategoryModel subCategoryModel){
        try {
            PlobalFunctions sdkClientLogs = PlobalFunctions.getInstance(context.getApplicationContext());
            HashMap<String, Object> analytics = new HashMap<String, Object>();
            Bundle mBundle = new Bundle();



            analytics.put(context.getString(AppResources.StringKeys.category_id_key), categoryModel.getCategory_id());
            analytics.put(context.getString(AppResources.StringKeys.category_name_key), categoryModel.getCategory_name());
            if (subCategoryModel != null) {
                // Only the first child of the given subcategory is reported, not the subcategory
                // itself. An empty child list throws and the event is lost.
                subCategoryModel = subCategoryModel.getSubCategories().get(0);
                analytics.put(context.getString(AppResources.StringKeys.sub_category_id_key), subCategoryModel.getCategory_id());
                analytics.put(context.getString(AppResources.StringKeys.sub_category_name_key), subCategoryModel.getCategory_name());
                mBundle.putString("sub_category_id", subCategoryModel.getCategory_id());
                mBundle.putString("sub_category_name", subCategoryModel.getCategory_name());
            }

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put(context.getString(AppResources.StringKeys.event_category_key), context.getString(AppResources.StringKeys.category_event_category));
            // subCategoryModel was reassigned above, so a subcategory whose first child is null is
            // treated as a plain category view here.
            if (subCategoryModel != null) {
                jsonObject1.put(context.getString(AppResources.StringKeys.event_action_key), context.getString(AppResources.StringKeys.sub_category_event_action));
            } else {
                jsonObject1.put(context.getString(AppResources.StringKeys.event_action_key), context.getString(AppResources.StringKeys.category_event_action));
            }

            sdkClientLogs.trackEvents(analytics, jsonObject1);

            if(q.i()) {
                Bundle fb = new Bundle();
                fb.putString("fb_content_type", context.getString(AppResources.StringKeys.link_type_collection));
                fb.putString("fb_content_id", categoryModel.getCategory_id());
                fb.putString("Title", categoryModel.getCategory_name());
                if (!TextUtils.isEmpty(categoryModel.getHandle()))
                    fb.putString("Handle", categoryModel.getHandle());
                sdkClientLogs.logEvent("fb_mobile_content_view", -1.0, fb);
            }
        }catch (Exception e){

        }
    }

    /**
     * Send Banner Analytics
     */
    public void sendBannerPromoAnalytics(Context context,String screenName, BannerModel banner, int position){
        try {
            PlobalFunctions sdkClientLogs=PlobalFunctions.getInstance(context.getApplicationContext());
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put(context.getString(AppResources.StringKeys.event_category_key), context.getString(AppResources.StringKeys.banner_event_category));


            String catToCheck;
            // A null screenName throws here, which the catch below reports through
            // CrashReportTask.
            if (screenName.equals(context.getString(AppResources.StringKeys.primary_banner_type))) {
                catToCheck = context.getString(AppResources.StringKeys.primary_banner_action);
                context.getString(AppResources.StringKeys.primary_banner_action);
            } else if (screenName.equals(context.getString(AppResources.StringKeys.secondary_banner_type))) {
                catToCheck = context.getString(AppResources.StringKeys.secondary_banner_action);
                context.getString(AppResources.StringKeys.secondary_banner_action);
            } else {
                context.getString(AppResources.StringKeys.banner_action);
                catToCheck = context.getString(AppResources.StringKeys.banner_action);
            }

            jsonObject1.put(context.getString(AppResources.StringKeys.event_action_key), catToCheck);
            HashMap<String,Object> params = new HashMap<>();
            params.put(context.getString(AppResources.StringKeys.banner_placement_key), screenName);


            // Unknown link types fall back to "Product". Collection and category map to the same
            // name, and so do the two page types. A null banner type throws, which is caught and
            // reported as a crash.
            String offerTypeName="";
            if (banner.getType_of_banner().equalsIgnoreCase(context.getString(AppResources.StringKeys.link_type_collection)))
                offerTypeName = "Collection";
            else if (banner.getType_of_banner().equalsIgnoreCase(context.getString(AppResources.StringKeys.link_type_category)))
                offerTypeName = "Collection";
            else if (banner.getType_of_banner().equalsIgnoreCase(context.getString(AppResources.StringKeys.link_type_page)))
                offerTypeName = "Page";
            else if (banner.getType_of_banner().equalsIgnoreCase(context.getString(AppResources.StringKeys.link_type_web_page)))
                offerTypeName = "Page";
            else if (banner.getType_of_banner().equalsIgnoreCase(context.getString(AppResources.StringKeys.link_type_product)))
                offerTypeName = "Product";
            else if(banner.getType_of_banner().equalsIgnoreCase("feature_link"))
                offerTypeName = "feature link";
            else
                offerTypeName = "Product";


            // Grid and card banners go as one named event with an ordered map. All other
            // placements fill params with the banner fields. Both paths still reach trackEvents
            // below with the shared keys.
            if(screenName.equals(context.getString(AppResources.StringKeys.grid_banner_type)) || screenName.equals(context.getString(AppResources.StringKeys.card_banner_type))) {
                String gridBannerEvent, cleverTapValue;

                if(screenName.equals(context.getString(AppResources.StringKeys.card_banner_type))) {
                    gridBannerEvent = "Card Banner Clicked";
                    cleverTapValue = context.getString(AppResources.StringKeys.card_banner_action);
                } else {
                    gridBannerEvent = "Grid Banner Clicked";
                    cleverTapValue = context.getString(AppResources.StringKeys.grid_banner_action);
                }

                LinkedHashMap<String, Object> eventMap = new LinkedHashMap<>();
                eventMap.put("ID", banner.getBanner_id());
                eventMap.put("LinkType Name", banner.getType_of_banner());
                eventMap.put("LinkType", offerTypeName);
                eventMap.put("Name", banner.getBanner_name());
                // Position is reported 1-based, so index 0 is sent as "1".
                eventMap.put("Position", String.valueOf(position + 1));
                eventMap.put("Type", screenName);
                sdkClientLogs.trackEvent(gridBannerEvent, eventMap);

            }else{

                String catToCheck1;
                if (screenName.equals(context.getString(AppResources.StringKeys.primary_banner_type))) {
                    catToCheck1 = context.getString(AppResources.StringKeys.primary_banner_action);
                } else if (screenName.equals(context.getString(AppResources.StringKeys.secondary_banner_type))) {
                    catToCheck1 = context.getString(AppResources.StringKeys.secondary_banner_action);
                }
                else {
                    catToCheck1 = context.getString(AppResources.StringKeys.banner_action);
                }

                jsonObject1.put(context.getString(AppResources.StringKeys.event_action_key), catToCheck1);
                params.put(context.getString(AppResources.StringKeys.banner_placement_key), screenName);
                params.put(context.getString(AppResources.StringKeys.banner_link_type_key), offerTypeName);
                params.put(context.getString(AppResources.StringKeys.banner_link_type_name_key), banner.getType_of_banner());
                params.put(context.getString(AppResources.StringKeys.banner_id_key), banner.getBanner_id());
                params.put(context.getString(AppResources.StringKeys.banner_name_key), banner.getBanner_name());
                params.put(context.getString(AppResources.StringKeys.banner_position_key), String.valueOf(position + 1));
                params.put(context.getString(AppResources.StringKeys.platform_key), context.getString(AppResources.StringKeys.platform_value));
                params.put(context.getString(AppResources.StringKeys.app_type_key), context.getString(AppResources.StringKeys.app_type_value));
                params.put(context.getString(AppResources.StringKeys.event_count_key), String.valueOf(1));

            }

            // These keys are always added, whichever branch ran. Putting them in again only
            // overwrites the same values.
            params.put(context.getString(AppResources.StringKeys.platform_key), context.getString(AppResources.StringKeys.platform_value));
            params.put(context.getString(AppResources.StringKeys.app_type_key), context.getString(AppResources.StringKeys.app_type_value));
            params.put(context.getString(AppResources.StringKeys.event_count_key), String.valueOf(1));

            sdkClientLogs.trackEvents(params,jsonObject1);

        }catch (Exception e){
                new CrashReportTask(context, e, ClientCredentials.appId, ClientCredentials.apiKey, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Select Address Analytics Events
     */
    public void sendSelectAddressAnalytics(Context context, AddressModel addressModel, float total_amount){
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
            HashMap<String,Object> analytics = new HashMap<>();

            // Missing name or address parts come out as the text "null" in the joined strings.
            analytics.put(context.getString(AppResources.StringKeys.customer_name_key), addressModel.getFirst_name() + " " + addressModel.getLast_name());
            analytics.put(context.getString(AppResources.StringKeys.company_key), addressModel.getCompany());
            analytics.put(context.getString(AppResources.StringKeys.address_key), addressModel.getAddress1() + " " + addressModel.getAddress2());
            analytics.put(context.getString(AppResources.StringKeys.city_key), addressModel.getCity());
            analytics.put(context.getString(AppResources.StringKeys.state_key), addressModel.getState());
            analytics.put(context.getString(AppResources.StringKeys.country_key), addressModel.getCountry());
            analytics.put(context.getString(AppResources.StringKeys.pincode_key), addressModel.getPincode());
            analytics.put(context.getString(AppResources.StringKeys.mobile_key), addressModel.getMobile());
            analytics.put(context.getString(AppResources.StringKeys.total_amount_key), String.valueOf(total_amount));

            analytics.put(context.getString(AppResources.StringKeys.platform_key), context.getString(AppResources.StringKeys.platform_value));
            analytics.put(context.getString(AppResources.StringKeys.app_type_key), context.getString(AppResources.StringKeys.app_type_value));

            JSONObject event = new JSONObject();
            event.put(context.getString(AppResources.StringKeys.event_category_key), context.getString(AppResources.StringKeys.address_event_category));
            event.put(context.getString(AppResources.StringKeys.event_action_key), context.getString(AppResources.StringKeys.address_event_action));
            plobalFunctions.trackEvents(analytics, event);
        } catch (Exception ix) {}

    }

    /**
     * Send analytics for the selected shipping line
     */
    public void sendSelectedShippingAnalytics(Context context, CheckoutModel.ShippingLine shippingDetails, float total_amount){
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
            HashMap analytics = new HashMap();
            analytics.put(context.getString(AppResources.StringKeys.shipping_title_key), shippingDetails.title);
            analytics.put(context.getString(AppResources.StringKeys.shipping_price_key), String.valueOf(shippingDetails.price));
            analytics.put(context.getString(AppResources.StringKeys.total_amount_key), String.valueOf(total_amount));

            analytics.put(context.getString(AppResources.StringKeys.platform_key), context.getString(AppResources.StringKeys.platform_value));
            analytics.put(context.getString(AppResources.StringKeys.app_type_key), context.getString(AppResources.StringKeys.app_type_value));

            JSONObject event = new JSONObject();
            event.put(context.getString(AppResources.StringKeys.event_category_key), context.getString(AppResources.StringKeys.shipping_event_category));
            event.put(context.getString(AppResources.StringKeys.event_action_key), context.getString(AppResources.StringKeys.shipping_event_action));
            plobalFunctions.trackEvents(analytics, event);
        } catch (Exception ix) {}
    }

    /**
     * Logging Payment Mode Details and sent to Analytics
     */
    public void sendPaymentModeAnalytics(Context context, PaymentOptionsModel paymentOptionsModel, float total_amount){
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
                    HashMap analytics = new HashMap();
                    analytics.put(context.getString(AppResources.StringKeys.payment_mode_key), paymentOptionsModel.getName());
                    analytics.put(context.getString(AppResources.StringKeys.total_amount_key), String.valueOf(total_amount));

                    analytics.put(context.getString(AppResources.StringKeys.app_type_key), context.getString(AppResources.StringKeys.app_type_value));
                    analytics.put(context.getString(AppResources.StringKeys.platform_key), context.getString(AppResources.StringKeys.platform_value));

                    JSONObject event = new JSONObject();
                    event.put(context.getString(AppResources.StringKeys.event_category_key), context.getString(AppResources.StringKeys.payment_mode_event_category));
                    event.put(context.getString(AppResources.StringKeys.event_action_key), context.getString(AppResources.StringKeys.payment_mode_event_action));
                    plobalFunctions.trackEvents(analytics, event);

        } catch (Exception ix) {
        }
    }


    public void sendPaymentFailAnalytics(Context context, String total_amount,PaymentOptionsModel paymentOptionsModel){
        try{
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
            String mode="";
           // A null payment option is reported as an empty mode, not omitted.
           if(paymentOptionsModel!=null) mode = paymentOptionsModel.getName();
            HashMap analytics = new HashMap();
            analytics.put(context.getString(AppResources.StringKeys.payment_mode_key), mode);
            analytics.put(context.getString(AppResources.StringKeys.total_amount_key), total_amount);
            analytics.put(context.getString(AppResources.StringKeys.platform_key), context.getString(AppResources.StringKeys.platform_value));

            analytics.put(context.getString(AppResources.StringKeys.app_type_key), context.getString(AppResources.StringKeys.app_type_value));
            JSONObject event = new JSONObject();
            event.put(context.getString(AppResources.StringKeys.event_category_key), context.getString(AppResources.StringKeys.payment_failed_event_category));
            event.put(context.getString(AppResources.StringKeys.event_action_key),context.getString(AppResources.StringKeys.payment_failed_event_action));
            plobalFunctions.trackEvents(analytics, event);

            if(q.i()) {

                Bundle mData = new Bundle();
                AppSession appSession = AppSession.getInstance(context);
                ShoppingCartItem pendingCartItem = appSession.getPendingCartItem();
                List<ShoppingCartItem> items;
                // When a single pending item exists it takes the place of the whole cart, so a
                // buy-now flow reports only that item.
                if (pendingCartItem == null) { // whole shopping cart
                    items = appSession.getShoppingCart();
                } else { // single pending item
                    items = new ArrayList<>();
                    items.add(pendingCartItem);
                }

                int quantity = 0;
                for (int i = 0; i < items.size(); i++) {
                    ShoppingCartItem item = items.get(i);
                    quantity += item.getQuantity();
                }

                mData.putString("Quantity", String.valueOf(quantity));

                if (paymentOptionsModel != null)
                    mData.putString("Payment Mode", paymentOptionsModel.getName());

               // This counts cart lines, not units. For example, two lines with quantities 3 and 1
               // give fb_num_items "2" and Quantity "4".
               int totalAmountInItems = items.size();
               mData.putString("fb_num_items", String.valueOf(totalAmountInItems));

                // total_amount must parse as a float. If it doesn't, parseFloat throws and the
                // Facebook event is dropped silently, although the tracked event above has already
                // gone out.
                plobalFunctions.logEvent("Purchase Failed", Float.parseFloat(total_amount),mData);
            }

        }catch (Exception e){
        }
    }

    public void sendPaymentSuccessAnalytics(Context context, JSONObject response, PaymentOptionsModel paymentOptionsModel, String screenName, LinkedHashMap<Integer, Bundle> productEventBundles){
        try {
            Logger.debugLegacy("##success_analytics",response.toString());
            SDKUtility utility = SDKUtility.getInstance(context);
            CheckoutModel checkoutModel = utility.getCheckoutNew();
            String giftCardTotal=null;
            // Gift card amounts are summed as BigDecimal so that no float rounding creeps in. For
            // example, 10.50 plus 4.25 gives "14.75". The total is reported only when at least one
            // gift card is present.
            if (checkoutModel.giftCards != null && checkoutModel.giftCards.size() > 0 ) {
                //calculate giftcard total amount
                List<CheckoutModel.CreditCard> creditCards = checkoutModel.giftCards;
                BigDecimal giftCardAmount = new BigDecimal(0.0);
                for(int i=0;i<creditCards.size();i++) {
                    giftCardAmount = giftCardAmount.add(checkoutModel.giftCards.get(i).amount);
                    Logger.debugLegacy("##_loop_"+i,giftCardAmount.toString());
                }

                giftCardTotal= giftCardAmount.toString();
                Logger.debugLegacy("##_giftcard_total",giftCardTotal);
            }

            float font_display_discount = utility.getLocalDiscount();
            ArrayList<OrderDetailsItemModel> orderdetailList = utility.getOrderDetailsFromCheckOut().getParcelableArrayList(context.getString(AppResources.StringKeys.order_details_list_key));
            float discount = -1;

            // If several order lines carry the discount label, the last one wins. If none does,
            // discount stays at -1. A null orderdetailList throws and the whole method is skipped.
            for (OrderDetailsItemModel item : orderdetailList) {
                if (item.getName().equalsIgnoreCase(context.getString(AppResources.StringKeys.discount_label))) {
                    discount = item.getAmount();
                }
            }


            PlobalFunctions sdkClientLogs = PlobalFunctions.getInstance(context);
            HashMap<String, Object> analytics = new HashMap<String, Object>();

            // getString throws if the response has no order id, so nothing at all is sent in that
            // case.
            String id = response.getString(context.getString(AppResources.StringKeys.response_order_id_key));

            analytics.put(context.getString(AppResources.StringKeys.order_id_key), id);

            if (paymentOptionsModel != null)
                analytics.put(context.getString(AppResources.StringKeys.payment_mode_key), paymentOptionsModel.getName());



            if(response.has(context.getString(AppResources.StringKeys.order_reference_key))) {
                analytics.put(context.getString(AppResources.StringKeys.order_reference_key), response.getString(context.getString(AppResources.StringKeys.order_reference_key)));
            }

            if(response.has(context.getString(AppResources.StringKeys.discount_code_key)) ){
                analytics.put(context.getString(AppResources.StringKeys.discount_code_key), response.getString(context.getString(AppResources.StringKeys.discount_code_key)));
            }else{

                // The applied discount code is used only when the response has none of its own and
                // the cart still lists discount codes.
                if(Cart.appliedDiscount != null && !Cart.getInstance().discountCodes.isEmpty()){
                    analytics.put(context.getString(AppResources.StringKeys.discount_code_key), Cart.appliedDiscount.code);
                }
            }

            if(giftCardTotal!=null)
                analytics.put(context.getString(AppResources.StringKeys.gift_card_total_key), giftCardTotal);

            if(response.has(context.getString(AppResources.StringKeys.total_amount_key))) {
                analytics.put(context.getString(AppResources.StringKeys.total_amount_key), response.getString(context.getString(AppResources.StringKeys.total_amount_key)));
            }

            analytics.put(context.getString(AppResources.StringKeys.platform_key), context.getString(AppResources.StringKeys.platform_value));
            analytics.put(context.getString(AppResources.StringKeys.app_type_key), context.getString(AppResources.StringKeys.app_type_value));

            JSONObject cleverTapEvent = new JSONObject();
            cleverTapEvent.put(context.getString(AppResources.StringKeys.event_category_key), context.getString(AppResources.StringKeys.payment_success_event_category));
            cleverTapEvent.put(context.getString(AppResources.StringKeys.event_action_key),screenName);

            sdkClientLogs.trackEventsWithBundles(analytics,cleverTapEvent,productEventBundles);
            if(q.i()) {

                AppEventsLogger logger = sdkClientLogs.getEventLogger();

                Bundle mData = new Bundle();
                AppSession appSession = AppSession.getInstance(context);
                ShoppingCartItem pendingCartItem = appSession.getPendingCartItem();
                List<ShoppingCartItem> items;
                if (pendingCartItem == null) { // whole shopping cart
                    items = appSession.getShoppingCart();
                } else { // single pending item
                    items = new ArrayList<>();
                    items.add(pendingCartItem);
                }

                int quantity = 0;
                for (int i = 0; i < items.size(); i++) {
                    ShoppingCartItem item = items.get(i);
                    quantity += item.getQuantity();
                }

                mData.putString("Quantity", String.valueOf(quantity));

                if (paymentOptionsModel != null)
                    mData.putString("Payment Mode", paymentOptionsModel.getName());

               mData.putString("fb_num_items", String.valueOf(items.size()));
                mData.putString("fb_currency", AppConfig.clientInfo.getCurrency());

                // The purchase value is read again from the response here. If the response has no
                // total amount key, getString throws and the catch below drops the Facebook
                // purchase event, even though the tracked event above was already sent. An unknown
                // currency code also makes Currency.getInstance throw.
                logger.logPurchase(new BigDecimal(response.getString(context.getString(AppResources.StringKeys.total_amount_key))), Currency.getInstance(AppConfig.clientInfo.getCurrency()),mData);

            }
        }catch (Exception e){
        }
    }


    public void trackScreen(Context context,String screenName){
        try {

            PlobalFunctions sdkClientLogs=PlobalFunctions.getInstance(context.getApplicationContext());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(context.getString(AppResources.StringKeys.event_category_key), screenName);
            jsonObject.put(context.getString(AppResources.StringKeys.event_action_key), context.getString(AppResources.StringKeys.screen_view_event_action));
            HashMap<String,Object> params = new HashMap<>();
            params.put(context.getString(AppResources.StringKeys.platform_key), context.getString(AppResources.StringKeys.platform_value));
            // Screen views go through sendAnalytics, not trackEvents, and carry only the platform
            // key.
            sdkClientLogs.sendAnalytics(params,jsonObject);
        } catch (Exception ix) {
            // The crash report here uses the client app id with an empty key, unlike the banner
            // method, which uses ClientCredentials.
            new CrashReportTask(context, ix, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    public void setUsersNotification(Context context, boolean pushNotification){
        try {
            CleverTapAPI cleverTap = AppSession.getCleverTap(context);
            CustomerModel customerModel = SDKUtility.getInstance(context).getCustomer();

            HashMap<String, Object> profileUpdate = new HashMap<>();
            // Name, email and identity come from the stored customer. A null customer throws and
            // the profile is not updated.
            profileUpdate.put("Name", customerModel.firstName + " " + customerModel.lastName);
            profileUpdate.put("Email", customerModel.email);
            profileUpdate.put("Identity", customerModel.id);
            profileUpdate.put("MSG-email", true);
            // Only push is driven by the argument. Email and SMS are always switched on.
            profileUpdate.put("MSG-push", pushNotification);//Enable push notifications
            profileUpdate.put("MSG-sms", true);
            cleverTap.a(profileUpdate);

            // This loop has no effect, except that a null value throws after the profile is
            // already sent.
            for(Map.Entry m : profileUpdate.entrySet()){
                m.getKey().toString();
                m.getValue().toString();
            }
        }catch (Exception e){

        }
    }

    public void sendReOrderAnalytics(Context context, String id){
        try {

            PlobalFunctions sdkClientLogs=PlobalFunctions.getInstance(context);
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("Order ID", id);
            sdkClientLogs.trackEvent("Repeat Order", map);

        }catch (Exception e){
        }
    }

    public void sendFeatureLinkedEvent(Context context, String banner_id,String eventName,String screenName){
        try{
            PlobalFunctions sdkClientLogs = PlobalFunctions.getInstance(context);
            LinkedHashMap<String, Object> params = new LinkedHashMap<>();
            params.put("ID", banner_id);
            params.put("LinkType", "feature_link");
            params.put("Name", eventName);
            params.put("Source", screenName);
            // The same click is sent to three sinks under two name styles, for example "Wish List
            // Clicked" for trackEvent and "wish_list_clicked" for the bundle and map loggers.
            String eventName1 = eventName+" Clicked";
            sdkClientLogs.trackEvent(eventName1,params);

            Bundle mBundle = new Bundle();
            mBundle.putString("item_id", banner_id);
            mBundle.putString("link_type", "feature_link");
            mBundle.putString("item_name", eventName);
            mBundle.putString("source", screenName);
            // Example: "Wish List" becomes "wish_list_clicked". Only single spaces are replaced,
            // and the case is lowered before the suffix is added, so this name differs from the
            // "Wish List Clicked" name sent through trackEvent above.
            String eventName2 = eventName.toLowerCase().replace(" ","_")+"_clicked";
            sdkClientLogs.logEventBundle(eventName2, mBundle);

            Map<String,Object> mapParams =  new HashMap<>();
            mapParams.put("af_content_id", banner_id);
            mapParams.put("link_type", "feature_link");
            // The name here is the lowercased, underscored form, while the earlier two maps keep
            // eventName as given.
            mapParams.put("name", eventName.toLowerCase().replace(" ","_"));
            mapParams.put("source", screenName);
            sdkClientLogs.logEventMap(eventName2,mapParams);

        }catch(Exception e){

        }
    }
}
