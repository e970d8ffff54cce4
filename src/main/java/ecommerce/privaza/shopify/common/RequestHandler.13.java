package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.cart3.CustomerDeleteTask;
import ecommerce.privaza.shopify.cart3.CustomerLookup;
import ecommerce.privaza.shopify.cart3.SessionRenewTask;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AnalyticsHelper;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.ConnectivityChecker;

public class RequestHandler implements Config {

    /**
     * This is static, so every handler shares one context. It must be set before any handler here
     * runs.
     */
    private static Context mContext;

    /**
     * Sends an edit-cart analytics event for a change in quantity. It never throws: any failure,
     * including a null context or product, becomes a crash report.
     */
    private void sendCleverTapEditCartAnalytics(ShoppingCartItem shoppingCartItem,int oldQuantity,int newQuantity){
        String product_src = "";
        try{
            AnalyticsHelper appFunction = AnalyticsHelper.getInstance(mContext.getApplicationContext());
            ProductModel productModel = shoppingCartItem.getProduct();
            // If no variant matches the id, the price, variant id and title reads below fail. The
            // whole event is then dropped and goes to the crash report instead.
            Variant variantLineItem = Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(),productModel.getVariantList());
            HashMap<String, Object> prop = new HashMap<String, Object>();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_id), productModel.getProduct_id());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_title), productModel.getTitle());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_price), String.valueOf(variantLineItem.getPrice()));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_variant_id), variantLineItem.getVariants_Id());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_variant_title), variantLineItem.getTitle());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_old_quantity), String.valueOf(oldQuantity));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_new_quantity), ""+String.valueOf(newQuantity));
            String product_url = mContext.getString(AppResources.StringKeys.product_url_host) + mContext.getString(AppResources.StringKeys.product_url_path) + productModel.getProduct_id();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_url), product_url);

            // The image is taken from the variant's first image if there is one. If that src is
            // empty, the product's main image is used. If neither exists, an empty string is sent.
            if(variantLineItem.getImageInfoArrayList() != null && variantLineItem.getImageInfoArrayList().size() > 0) {
                product_src  = variantLineItem.getImageInfoArrayList().get(0).getSrc();
            }
            if(TextUtils.isEmpty(product_src) && productModel.getImageInfo()!= null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())){
                product_src  = productModel.getImageInfo().getSrc();
            }
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_image), product_src);

            // Equal quantities are reported as increased. Only a strictly smaller new quantity
            // counts as decreased.
            if(newQuantity < oldQuantity){
                mContext.getString(AppResources.StringKeys.action_quantity_decreased);
                prop.put(mContext.getString(AppResources.StringKeys.analytics_action), mContext.getString(AppResources.StringKeys.action_quantity_decreased));
            }else{
                mContext.getString(AppResources.StringKeys.action_quantity_increased);
                prop.put(mContext.getString(AppResources.StringKeys.analytics_action), mContext.getString(AppResources.StringKeys.action_quantity_increased));
            }
            prop.put(mContext.getString(AppResources.StringKeys.analytics_source), mContext.getString(AppResources.StringKeys.analytics_source_value));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_platform), mContext.getString(AppResources.StringKeys.analytics_platform_value));
            JSONObject properties = new JSONObject();
            String actionName = mContext.getString(AppResources.StringKeys.event_cart);
            properties.put(mContext.getString(AppResources.StringKeys.event_name), actionName);
            properties.put(mContext.getString(AppResources.StringKeys.event_category),mContext.getString(AppResources.StringKeys.category_edit_cart));
            appFunction.trackEvents(prop, properties);
        }catch (Exception e){
            CrashReportTask crashReportTask = new CrashReportTask(mContext,e, AppConfig.clientInfo.getApp_id(),"",
                    this.getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

    /**
     * Sends a remove-from-cart analytics event. The bundle decides whether this counts as a single
     * line-item removal or a whole-cart removal.
     */
    private void sendCleverTapRemoveCartAnalytics(Bundle bundle, ShoppingCartItem shoppingCartItem){
        String mLineItemType;
        String product_src = "";
        try{
            AnalyticsHelper appFunction = AnalyticsHelper.getInstance(mContext.getApplicationContext());
            ProductModel productModel = shoppingCartItem.getProduct();
            Variant variantLineItem = Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(),productModel.getVariantList());
            HashMap<String, Object> prop = new HashMap<String, Object>();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_id), productModel.getProduct_id());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_title), productModel.getTitle());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_price), String.valueOf(variantLineItem.getPrice()));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_variant_id), variantLineItem.getVariants_Id());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_variant_title), variantLineItem.getTitle());
            // The quantity sent is the item's current quantity at removal, as a string.
            prop.put(mContext.getString(AppResources.StringKeys.analytics_quantity),""+shoppingCartItem.getQuantity());
            String product_url = mContext.getString(AppResources.StringKeys.product_url_host) + mContext.getString(AppResources.StringKeys.product_url_path) + productModel.getProduct_id();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_url), product_url);

            // The image fallback order is the same as in the edit-cart event: variant's first
            // image first, then the product image, then an empty string.
            if(variantLineItem.getImageInfoArrayList() != null && variantLineItem.getImageInfoArrayList().size() > 0) {
                product_src  = variantLineItem.getImageInfoArrayList().get(0).getSrc();
            }
            if(TextUtils.isEmpty(product_src) && productModel.getImageInfo()!= null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())){
                product_src  = productModel.getImageInfo().getSrc();
            }
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_image), product_src);


            prop.put(mContext.getString(AppResources.StringKeys.analytics_source), mContext.getString(AppResources.StringKeys.analytics_source_value));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_platform), mContext.getString(AppResources.StringKeys.analytics_platform_value));
            JSONObject properties = new JSONObject();
            String actionName = mContext.getString(AppResources.StringKeys.event_cart);
            properties.put(mContext.getString(AppResources.StringKeys.event_name), actionName);
            // A line_item_key in the bundle marks the removal of a single line item. Without it
            // the event is categorised as removing the cart.
            if(bundle.containsKey(mContext.getString(AppResources.StringKeys.line_item_key))) {
                mLineItemType = mContext.getString(AppResources.StringKeys.category_remove_line_item);
            }else{
                mLineItemType = mContext.getString(AppResources.StringKeys.category_remove_cart);
            }
            properties.put(mContext.getString(AppResources.StringKeys.event_category),mLineItemType);
            appFunction.trackEvents(prop, properties);
        }catch (Exception e){
            CrashReportTask crashReportTask = new CrashReportTask(mContext,e, AppConfig.clientInfo.getApp_id(),"",
                    this.getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

    /**
     * Sends a wishlist event to analytics, to Facebook when that SDK check passes, and to the
     * personalizer when it is enabled.
     */
    private void sendCleverTapWishlistAddAnalytics(Bundle requestBundle, ProductModel item, Variant selectedVariant,
                                                   String wishlistItemType, Message msg){
        try{
            AnalyticsHelper appFunction = AnalyticsHelper.getInstance(mContext.getApplicationContext());

            HashMap<String, Object> prop = new HashMap<String, Object>();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_action), wishlistItemType);
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_id), item.getProduct_id());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_title), item.getTitle());
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_price), String.valueOf(selectedVariant.getPrice()));
            String product_url = mContext.getString(AppResources.StringKeys.product_url_host) + mContext.getString(AppResources.StringKeys.product_url_path) + item.getProduct_id();
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_url), product_url);
            String product_src = "";
            if(item.getImageInfo() != null && !TextUtils.isEmpty(item.getImageInfo().getSrc())){
                product_src = item.getImageInfo().getSrc();
            }
            prop.put(mContext.getString(AppResources.StringKeys.analytics_product_image), product_src);
            prop.put(mContext.getString(AppResources.StringKeys.analytics_source), mContext.getString(AppResources.StringKeys.analytics_source_value));
            prop.put(mContext.getString(AppResources.StringKeys.analytics_platform), mContext.getString(AppResources.StringKeys.analytics_platform_value));
            // wishlistItemType decides the in_wishlist flag. It is compared without regard to case
            // against wishlist_action_add. Any other value, including null or empty, counts as not
            // in the wishlist.
            if(!TextUtils.isEmpty(wishlistItemType) && wishlistItemType.equalsIgnoreCase(mContext.getString(AppResources.StringKeys.wishlist_action_add)))
                prop.put(mContext.getString(AppResources.StringKeys.analytics_in_wishlist), "true");
            else
                prop.put(mContext.getString(AppResources.StringKeys.analytics_in_wishlist), "false");

            JSONObject properties = new JSONObject();
            String actionName = mContext.getString(AppResources.StringKeys.event_wishlist);
            // The caller may override the event name through the bundle. Otherwise event_wishlist
            // is used.
            if(requestBundle.containsKey(mContext.getString(AppResources.StringKeys.event_name))){
                actionName = requestBundle.getString(mContext.getString(AppResources.StringKeys.event_name));
            }
            properties.put(mContext.getString(AppResources.StringKeys.event_name), actionName);
            properties.put(mContext.getString(AppResources.StringKeys.event_category),mContext.getString(AppResources.StringKeys.category_wishlist));
            appFunction.trackEvents(prop, properties);
            // The Facebook add-to-wishlist event is logged whenever the SDK check passes, for
            // removals as well as adds. A value of -1.0 is passed as the amount.
            if(com.facebook.q.i()){
                Bundle fbParams = new Bundle();
                fbParams.putString("fb_content_id", item.getProduct_id());
                fbParams.putString("Title", item.getTitle());
                if(!TextUtils.isEmpty(item.getProductHandle()))
                    fbParams.putString("Handle", item.getProductHandle());
                appFunction.logEvent("fb_mobile_add_to_wishlist", -1.0, fbParams);
            }
            if(AppConfig.PersonalizerSettings.personalizerEnabled) {
                Bundle limespotBundle = new Bundle();
                String TAG = "LIMESPOT";
                limespotBundle.putString("TAG", TAG);
                limespotBundle.putString(mContext.getString(AppResources.StringKeys.integration_action_key), "ACTIVTY_LOG");
                limespotBundle.putString("ID", item.getProduct_id());
                // Add maps to ItemLike. Every other action maps to ItemUnlike.
                if (!TextUtils.isEmpty(wishlistItemType) && wishlistItemType.equalsIgnoreCase(mContext.getString(AppResources.StringKeys.wishlist_action_add)))
                    limespotBundle.putString("ACTIVTY_LOG", "ItemLike");
                else {
                    limespotBundle.putString("ACTIVTY_LOG", "ItemUnlike");
                }
                // The caller's Message is reused. Its data is replaced by the personalizer bundle
                // before it is passed on, so the original request data is not available after this
                // point.
                msg.setData(limespotBundle);
                _handleIntegrationsRequest(msg);
            }
        }catch (Exception e){
            CrashReportTask crashReportTask = new CrashReportTask(mContext,e, AppConfig.clientInfo.getApp_id(),"",
                    this.getClass().getSimpleName());
            crashReportTask.execute();

        }
    }

    // Replies with a failed status when the device is offline or the request carries no data.
    private void _handleGetCountryList(Message msg) {
        try {
            if (msg.getData() != null) {
                if (!ConnectivityChecker.getInstance(mContext).isOnline()) {
                    String TAG = mContext.getResources().getString(AppResources.StringKeys.country_list_tag);
                    // A new Message is obtained rather than reusing msg, because msg still belongs
                    // to the caller. The reply keeps msg.what so the receiver can match it to its
                    // request.
                    Message localMsg = Message.obtain(null, msg.what);
                    Bundle bundle = new Bundle();
                    // REQUEST_STATUS false together with TAG lets the receiver tell an offline
                    // country-list failure apart from other replies. The error text is taken from
                    // no_internet_message.
                    bundle.putBoolean("REQUEST_STATUS", false);
                    bundle.putString("TAG", TAG);
                    bundle.putString(mContext.getResources().getString(AppResources.StringKeys.error_message_key), mContext.getResources().getString(AppResources.StringKeys.no_internet_message));
                    localMsg.setData(bundle);
                    // The reply goes back through msg.replyTo, so the sender must set a reply
                    // Messenger. Without one this line throws, and the crash report below is the
                    // only trace.
                    msg.replyTo.send(localMsg);
                    return;
                }
            } else {
                // This branch covers a request with no data. Its reply carries only REQUEST_STATUS
                // false, with no TAG and no error message, so receivers must not require those
                // keys.
                Message localMsg = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                localMsg.setData(bundle);
                msg.replyTo.send(localMsg);
                return;
            }

        } catch (Exception e) {
            // Building or running the crash report can itself throw. The inner catch tries once
            // more with that second exception, so no exception leaves this handler.
            try {
                CrashReportTask crashReportTask = new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id() , "",
                        this.getClass().getSimpleName());
                crashReportTask.execute();
            } catch (Exception e1) {
                CrashReportTask crashReportTask = new CrashReportTask(mContext , e1, AppConfig.clientInfo.getApp_id() , "",
                        this.getClass().getSimpleName());
                crashReportTask.execute();
            }

        }
    }

    private void _wishListProductGetRequestApi(int message, Messenger messenger, Context context, String productP) {
    }

    /**
     * Looks up the customer by email to begin password recovery. CustomerLookup replies to
     * msg.replyTo.
     */
    private void _handleForgetPasswordRequest(Message msg) {
        try{
            // getData() on an Android Message never returns null. A missing email key gives a null
            // address, which is passed straight to CustomerLookup. Any exception here is reported
            // and the caller gets no reply.
            String emailAddress = msg.getData().getString(mContext.getString(AppResources.StringKeys.customer_email_key));
            CustomerLookup customerLookup = new CustomerLookup(msg.what, msg.replyTo,  mContext, emailAddress);
            customerLookup.requestCustomer();

        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id() , "",
                    this.getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

    private void _handleRenewSessionRequest(Message msg) {
        // A request without data gets no reply at all. The caller must not wait for one in that
        // case.
        if(msg.getData() == null){
            return;
        }
        SessionRenewTask sessionRenewTask = new SessionRenewTask(msg.what, msg.replyTo, mContext);
        sessionRenewTask.renewSession();
    }

    /**
     * Starts customer deletion for the email given in the request. The task replies through
     * msg.replyTo with the same what code.
     */
    private void _handleDeleteAccountRequest(Message msg) {
        try{
            Bundle bundle = msg.getData();
            String email = "";
            // If the bundle is missing or has no email key, the task still runs, with an empty
            // email.
            if(bundle != null && bundle.containsKey(mContext.getString(AppResources.StringKeys.delete_account_email_key))) {
                email = bundle.getString(mContext.getString(AppResources.StringKeys.delete_account_email_key),"");
            }
            // The reason sent with every account deletion is always the string "1". It is not read
            // from the bundle.
            String reason = String.valueOf(1L);
            CustomerDeleteTask deleteTask = new CustomerDeleteTask(msg.what, msg.replyTo, mContext,email,reason);
            deleteTask.execute();

        } catch (Exception e) {
            CrashReportTask crashReportTask = new CrashReportTask(mContext , e, AppConfig.clientInfo.getApp_id() , "",
                    this.getClass().getSimpleName());
            crashReportTask.execute();
        }
    }

}
