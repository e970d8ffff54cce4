package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import ecommerce.privaza.shopify.ResourceIds.StringKeys;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartLine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Answers request messages by building a reply Bundle and sending it back through the request's
 * replyTo messenger. Context and session are static, so every instance shares them.
 */
public class RequestHandler implements Config {

    private static Context mContext = null;
    private static AppSession appDataHandler = null;

    /**
     * Replies with a stored token as a JSON object under the value key. A refresh request gets the
     * customer token; any other request gets the guest token. A missing preference yields ""
     * rather than no reply.
     */
    private void _handleProductTitleRequest(final Message msg) {
        try {
            Bundle data = msg.getData();
            boolean isRefresh = data.getBoolean(mContext.getString(StringKeys.isRefreshKey), false);

            Message reply = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(StringKeys.responseKey));
            JSONObject jsonObject = new JSONObject();

            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            sharedPreferences.getBoolean(mContext.getString(StringKeys.cacheEnabledKey), true);
            if (isRefresh) {
                String Token = sharedPreferences.getString(mContext.getString(StringKeys.tokenKey), "");
                jsonObject.put(mContext.getString(StringKeys.valueKey), Token);
            } else {
                String guestToken = sharedPreferences.getString(mContext.getString(StringKeys.guestTokenKey), "");
                jsonObject.put(mContext.getString(StringKeys.valueKey), guestToken);
            }

            bundle.putString(mContext.getString(StringKeys.responseKey), jsonObject.toString());
            reply.setData(bundle);
            // Any failure, including a null replyTo, is only reported as a crash, so the caller
            // gets no reply at all.
            msg.replyTo.send(reply);

        } catch (Exception e) {
            CrashReportTask task = new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
            task.execute();
        }
    }


    /**
     * Builds the price breakdown rows in display order: subtotal, an optional linked-products row,
     * discount, then an optional grand total. The reply always uses what 27 and carries the
     * request's own Bundle with the rows added.
     */
    private void handleOrderDetailRequest(Message msg) {

        try {
            Bundle data = msg.getData();
            if (data != null) {
                Message reply = Message.obtain(null, 27);
                data.getString("TAG");
                ArrayList<ShoppingCartItem> carts = appDataHandler.getShoppingCart();
                ArrayList<OrderDetailsItemModel> orderDetails = new ArrayList<>();
                orderDetails.clear();

                OrderDetailsItemModel itotal = new OrderDetailsItemModel();
                OrderDetailsItemModel idiscount = new OrderDetailsItemModel();
                OrderDetailsItemModel itax = new OrderDetailsItemModel();

                itotal.setName(mContext.getString(StringKeys.subtotalLabel));
                idiscount.setName(mContext.getString(StringKeys.discountLabel));
                itax.setName(mContext.getString(StringKeys.totalLabel));
                idiscount.setIsAdd(false);

                itotal.setIsAdd(true);
                itax.setIsAdd(true);
                if (carts != null && carts.size() > 0) {

                    float discount = 0.00f;
                    Cart cart = SDKUtility.getInstance(mContext).getCart();
                    // Discounts come from the cart's line discounts when it has lines. Only
                    // otherwise is the applied cart-level discount used, so the two are never
                    // summed together.
                    if(cart != null && cart.lines.size() > 0){
                        for(CartLine lineItem : cart.lines){
                            if (lineItem.discounts != null && lineItem.discounts.size() > 0) {
                                for(CartLine.CartDiscountModel cartDiscountModel : lineItem.discounts){
                                    discount += cartDiscountModel.amount.floatValue();
                                }

                            }
                        }
                    }else {
                        if(Cart.getAppliedDiscount() != null && Cart.getAppliedDiscount().applied){
                            discount = Float.parseFloat(Cart.getAppliedDiscount().amount);
                        }
                    }



                    float added_discount = 0.00f;
                    Utility utility = Utility.getInstance(mContext);

                    float originalTotal = 0.00f;
                    float subPrice = 0.00f;

                    double extraAmount = 0.0;
                    int size = carts.size();
                    for (int counter = 0; counter < size; counter++) {
                        try {
                            ShoppingCartItem shoppingCart = carts.get(counter);
                            ProductModel product = shoppingCart.getProduct();

                            Variant nvariant = utility.getVariantByVariantId(shoppingCart.getVariant_id(), shoppingCart.getProduct().getVariantList());
                            float itemSubtotal = 0.00f;
                            float actualSubscriptionPrice = 0.00f;

                            // A line counts as a subscription only when it has both a selling plan
                            // id and subscription data. Its subtotal stays at the full variant
                            // price, and the plan saving goes into the discount.
                            if (shoppingCart.getSelling_plan_id() != null && !shoppingCart.getSelling_plan_id().isEmpty() && !shoppingCart.getSubscriptionString().isEmpty()) {
                                JSONObject subscriptionData = new JSONObject(shoppingCart.getSubscriptionString());
                                actualSubscriptionPrice = nvariant.getPrice();
                                itemSubtotal = actualSubscriptionPrice;
                                // For example, a variant price of 20, a plan price of 16 and a
                                // quantity of 3 add (20 - 16) * 3 = 12 to the discount.
                                discount = discount + ((actualSubscriptionPrice - Float.parseFloat(subscriptionData.getString("price"))) * shoppingCart.getQuantity());
                            } else {
                                itemSubtotal = nvariant.getPrice();
                            }

                            float itemTotal = shoppingCart.getQuantity() * itemSubtotal;
                            subPrice += itemTotal;
                            // The compare-at price is used only when it is positive and above the
                            // selling price. For example, an original price of 25, a price of 20
                            // and a quantity of 2 give 50, against an item total of 40.
                            float itemOriginalTotal = nvariant.getOriginal_price() > 0 && nvariant.getOriginal_price() > itemSubtotal ? (nvariant.getOriginal_price() * shoppingCart.getQuantity()) : (itemSubtotal * shoppingCart.getQuantity());
                            originalTotal += itemOriginalTotal;

                            // This step uses the remote config entry "cart.subtotal" to add an
                            // extra amount to the subtotal row. It is computed per line from that
                            // line's original total.
                            if(AppConfig.RemoteConfig.loaded && AppConfig.RemoteConfig.configJson != null && AppConfig.RemoteConfig.configJson.has("cart.subtotal")){
                                try {
                                    JSONObject jsonObject = AppConfig.RemoteConfig.configJson.getJSONObject("cart.subtotal");
                                    String configType = "";
                                    String format = "";
                                    String addedValue = "0";

                                    if (!jsonObject.isNull("type")) {
                                        configType = jsonObject.getString("type");
                                    }
                                    if (!jsonObject.isNull("format")) {
                                        format = jsonObject.getString("format");
                                    }
                                    if (!jsonObject.isNull("value")) {
                                        addedValue= jsonObject.getString("value");
                                    }
                                    double totalDisountAdded = 0.0;
                                    // The type only takes effect when format is non-empty. The
                                    // "text" type and unknown types add 0.
                                    if(!TextUtils.isEmpty(format)){
                                        switch (configType){
                                            case "percentage":
                                                // For example, a line original total of 50 with a
                                                // value of 10 adds 50 / 100 * 10 = 5.
                                                totalDisountAdded = (double) (itemOriginalTotal / 100) * Float.parseFloat(addedValue);
                                                break;

                                            case "multiply":
                                                totalDisountAdded = (double) itemOriginalTotal * Float.parseFloat(addedValue);
                                                break;

                                            case "text":
                                                break;
                                        }
                                    }
                                    extraAmount += totalDisountAdded;
                                }catch (Exception e){
                                    // a malformed subtotal config adds nothing
                                }

                            }

                            float added_del_discount = 0;

                            LinkedHashMap<String, String> customAttributes = shoppingCart.getCustomAttributes();
                            if (customAttributes != null) {
                                // Attributes whose key matches the excluded property name,
                                // ignoring case, are dropped before pricing. The map is replaced
                                // only when something was removed.
                                if (product.getExcludeProperties() != null && !TextUtils.isEmpty(product.getExcludeProperties())) {
                                    String toBeRemoved = product.getExcludeProperties();
                                    LinkedHashMap<String, String> customAttributes2 = new LinkedHashMap();
                                    boolean changed = false;
                                    String key;
                                    String value;
                                    for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                                        key = entry.getKey();
                                        value = entry.getValue();
                                        if (!toBeRemoved.equalsIgnoreCase(key)) {
                                            customAttributes2.put(key, value);
                                        } else {
                                            changed = true;
                                        }
                                    }
                                    if (changed) {
                                        customAttributes = customAttributes2;
                                    }
                                }

                                try {
                                    if (customAttributes.containsKey("pa_linked_products")) {
                                        String linkedJSON = customAttributes.get("pa_linked_products");

                                        // Each linked product with an id and a non-null price adds
                                        // price * qty. This sum is kept across all lines and shown
                                        // as its own positive row, not as part of the discount.
                                        JSONArray jsonArray = new JSONArray(linkedJSON);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            if (!TextUtils.isEmpty(jsonObject.getString("product_id")) && !jsonObject.isNull("price")) {
                                                String price = jsonObject.getString("price");
                                                String qty = jsonObject.getString("qty");
                                                if (!TextUtils.isEmpty(price)) {
                                                    added_discount = added_discount + (Float.parseFloat(price) * Float.parseFloat(qty));
                                                }
                                            }
                                        }
                                    }
                                    if (customAttributes.containsKey("line_item_discounted_amount")) {
                                        String amount = customAttributes.get("line_item_discounted_amount");
                                        if (!TextUtils.isEmpty(amount)) {
                                            // The stored amount is per unit, so it is multiplied
                                            // by the line quantity. For example, 2.5 with a
                                            // quantity of 4 gives 10.
                                            added_del_discount = Float.parseFloat(amount) * shoppingCart.getQuantity();
                                        }
                                    }
                                } catch (Exception e) {
                                    // unparsable attribute values are skipped
                                }
                            }
                            // An explicit line discount takes precedence. The compare-at saving is
                            // added only when no positive line discount exists, so one line never
                            // contributes both.
                            if (added_del_discount > 0) {
                                discount = discount + added_del_discount;
                            } else if (itemOriginalTotal > itemTotal) {
                                discount = discount + (itemOriginalTotal - itemTotal);
                            }
                        } catch (Exception e) {
                            data.putBoolean("REQUEST_STATUS", false);
                            e.printStackTrace();
                            CrashReportTask task = new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                            task.execute();
                        }
                    }
                    // The subtotal row shows the larger of the compare-at total and the selling
                    // total, so the discount row accounts for the difference.
                    if (originalTotal > subPrice) {
                        itotal.setAmount(originalTotal);
                    } else {
                        itotal.setAmount(subPrice);
                    }
                    itotal.setExtra_amount(extraAmount);
                    idiscount.setAmount(discount);
                    orderDetails.add(itotal);

                    // This row appears only when linked products added a positive amount.
                    if (added_discount > 0) {
                        OrderDetailsItemModel add_discount = new OrderDetailsItemModel();
                        add_discount.setName(mContext.getString(StringKeys.discountAddedLabel));
                        add_discount.setIsAdd(true);
                        add_discount.setAmount(added_discount);
                        orderDetails.add(add_discount);
                    }
                    orderDetails.add(idiscount);

                    float grandTotal = 0.0f;
                    SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                    if(sdkUtility.getCart() != null){
                        BigDecimal cart_grand_total = sdkUtility.getCart().grandTotal;
                        if(cart_grand_total != null && cart_grand_total.floatValue() > 0){
                            grandTotal = cart_grand_total.floatValue();
                        }
                    }
                    // The grand total row comes from the SDK cart, not from the sums above. It is
                    // added only when that value is positive; otherwise the reply has no total
                    // row.
                    if (grandTotal > 0) {
                        itax.setAmount(grandTotal);
                        orderDetails.add(itax);
                    }

                } else {
                    itotal.setAmount(0.00f);
                    idiscount.setAmount(0.00f);
                    orderDetails.add(itotal);
                    orderDetails.add(idiscount);
                }
                data.putParcelableArrayList(mContext.getString(StringKeys.orderDetailsKey), orderDetails);
                data.putString("TAG", mContext.getString(StringKeys.orderDetailsKey));
                data.putBoolean("REQUEST_STATUS", true);
                reply.setData(data);
                msg.replyTo.send(reply);
            } else {
                Message reply = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                reply.setData(bundle);
                msg.replyTo.send(reply);
            }

        } catch (Exception e) {
            // If reporting the crash itself fails, that second exception is reported instead of
            // being thrown.
            try {
                CrashReportTask task = new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                task.execute();
            } catch (Exception f) {
                new CrashReportTask(mContext, f, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Answers from the cached shop response when present. Otherwise the request is handed to the
     * shop request handler.
     */
    private void handleContactUsRequest(Message msg) {
        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String shopInfo = sharedPreferences.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(shopInfo)) {
                Message reply = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();

                String address = "";
                String phone = "";
                String email = "";
                String customer_email = "";
                try {
                    JSONObject jsonObject = new JSONObject(shopInfo);
                    JSONObject shop = jsonObject.getJSONObject("shop");
                    if (!shop.isNull("phone")) {
                        phone = shop.getString("phone");
                    }
                    if (!shop.isNull("email")) {
                        email = shop.getString("email");
                    }
                    if (!shop.isNull("customer_email")) {
                        customer_email = shop.getString("customer_email");
                    }
                    // The address is built as address1, then "<br>" city, then " " zip, then
                    // "<br>" province, then "<br>" country. For example, city "A" and zip "1" give
                    // "...<br>A 1".
                    if (!shop.isNull("address1")) {
                        address = shop.getString("address1");
                    }
                    if (!shop.isNull("city")) {
                        address = address + "<br>" + shop.getString("city");
                    }
                    if (!shop.isNull("zip")) {
                        address = address + " " + shop.getString("zip");
                    }
                    if (!shop.isNull("province")) {
                        address = address + "<br>" + shop.getString("province");
                    }
                    if (!shop.isNull("country_name")) {
                        address = address + "<br>" + shop.getString("country_name");
                    }

                    // Only non-empty fields are added, keyed by their display labels. The JSON
                    // travels under "TAG", not under a response key.
                    JSONObject jsonAdd = new JSONObject();
                    if (!TextUtils.isEmpty(address)) {
                        jsonAdd.put(mContext.getResources().getString(StringKeys.addressLabel), address);
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        jsonAdd.put(mContext.getResources().getString(StringKeys.phoneLabel), phone);
                    }
                    if (!TextUtils.isEmpty(email)) {
                        jsonAdd.put(mContext.getResources().getString(StringKeys.emailLabel), email);
                    }
                    if (!TextUtils.isEmpty(customer_email)) {
                        jsonAdd.put(mContext.getResources().getString(StringKeys.customerEmailLabel), customer_email);
                    }
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", jsonAdd.toString());


                } catch (Exception e) {
                    // A malformed cached response still gets a reply, with a failure status.
                    bundle.putBoolean("REQUEST_STATUS", false);
                    CrashReportTask task = new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                    task.execute();
                }
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } else {
                _handleShopRequest(msg);
            }
        } catch (Exception e) {
            CrashReportTask task = new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
            task.execute();
        }
    }

}
