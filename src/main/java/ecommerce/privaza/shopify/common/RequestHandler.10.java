package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.cart2.AndroidDB;
import ecommerce.privaza.shopify.cart2.CartManager;
import ecommerce.plobalapps.shopify.cart3.CartService;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class RequestHandler implements Config {
    public static String cartOperation;
    private static AppSession appDataHandler;
    private static Context mContext;

    // Handles cart requests by their TAG: adding, editing, removing, clearing and syncing cart items.
    private void _handleCartRequest(final Message message) {
        final Messenger messenger = message.replyTo;
        int what = message.what;
        try {
            final Bundle data = message.getData();
            if (data == null) {
                return;
            }
            String string = data.getString("TAG");
            PlobalFunctions.getInstance(mContext.getApplicationContext());
            final Utility instance = Utility.getInstance(mContext);
            Logger.error("TAG_handleCartRequest", string);
            // The TAG is compared without regard to case against the string resources, so a sender
            // may use any casing; only the first matching branch runs.
            if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_add_to_cart))) {
                cartOperation = mContext.getString(AppResources.string.tag_add_to_cart);
                final ShoppingCartItem shoppingCartItem = data.getParcelable(mContext.getResources().getString(AppResources.string.key_cart_item));
                Boolean isFromScript = data.getBoolean("IS_FROM_SCRIPT", false);
                // An avail quantity of -1 and available-for-sale true are set before the add,
                // overriding whatever values the sender put on the item.
                shoppingCartItem.setAvailQuantity(-1);
                shoppingCartItem.setAvailableForSale(true);
                // A null selling plan id is turned into an empty string, so the cart layer never
                // receives null for it.
                if(shoppingCartItem.getSelling_plan_id() == null){
                    // set default selling plan as empty
                    shoppingCartItem.setSelling_plan_id("");
                }

                final Message replyMessage = Message.obtain(null, 9);
                // Script-originated adds first need a stored cart id and a live SDK cart; if
                // either is missing, the method returns without sending any reply.
                if (!isFromScript) {
                    Bundle bundle = data;
                    Context context = mContext;
                    Bundle addToCart = CartManager.getInstance().addToCart(context, replyMessage, shoppingCartItem, bundle);
                    replyMessage.setData(addToCart);
                    message.replyTo.send(replyMessage);
                } else {
                    String cartPref = PrefsStore.getInstance().getString(mContext, mContext.getPackageName(), mContext.getResources().getString(AppResources.string.pref_cart_id), "");
                    SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                    if (cartPref.isEmpty() || sdkUtility.getCart() == null) return;
                    ArrayList<ShoppingCartItem> newItems = new ArrayList<>();
                    newItems.add(shoppingCartItem);
                    new CartService(mContext).addCartItems(newItems, new TaskCallback() {
                        public void onTaskCompleted(Object obj) {
                            try {
                                // The local add and the reply happen only after the remote add
                                // finishes, and the order details are refreshed after that.
                                Bundle addToCart = CartManager.getInstance().addToCart(mContext, replyMessage, shoppingCartItem,data);
                                replyMessage.setData(addToCart);
                                message.replyTo.send(replyMessage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            RequestHandler.this.handleOrderDetailRequest(message);
                        }

                        public void onTaskStarted() {
                        }

                        public void onTaskFailed(Object obj) {
                            try {
                                // On failure the reply message is sent with no data bundle.
                                message.replyTo.send(replyMessage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_sync_cart))) {
                AndroidDB androidDB = new AndroidDB(mContext);
                appDataHandler.setCartItems(androidDB.getAllCartItems());
                ArrayList syncItems = new ArrayList();
                ArrayList<ShoppingCartItem> sessionItems = appDataHandler.getCartItems();
                for (int i = 0; i < sessionItems.size(); i++) {
                    // Only items whose product has a null product type are synced; items with any
                    // product type, even an empty one, are left out.
                    if (sessionItems.get(i).getProduct().getProduct_type() == null) {
                        syncItems.add(sessionItems.get(i));
                    }
                }
                if (syncItems.size() > 0) {
                    // Stays null when no "sync" key is present, when its "type" is "Shopify" in
                    // any casing, or when the JSON cannot be parsed. In each of those cases the
                    // variant-id lookup below is used.
                    JSONObject syncObject = null;
                    if (data.containsKey("sync")) {
                        try {
                            String syncString = data.getString("sync");
                            JSONObject parsedSync = new JSONObject(syncString);
                            // A Shopify-typed sync object is ignored on purpose, so those carts
                            // take the variant-id path below instead of the sync-object path.
                            if (!parsedSync.getString("type").equalsIgnoreCase("Shopify")) {
                                syncObject = parsedSync;
                            }
                        } catch (Exception e) {
                            // unreadable sync data falls back to loading the products by variant ids
                        }
                    }
                    if (syncObject == null) {
                        // The set drops duplicate variant ids, so a variant that is in the cart
                        // and also linked by another item is requested only once.
                        HashSet hashSet = new HashSet();
                        String variantIds = "";
                        for (int i = 0; i < syncItems.size(); i++) {
                            ProductModel product = ((ShoppingCartItem) syncItems.get(i)).getProduct();
                            hashSet.add(((ShoppingCartItem) syncItems.get(i)).getVariant_id());
                            LinkedHashMap<String, String> customAttributes = ((ShoppingCartItem) syncItems.get(i)).getCustomAttributes();
                            // Only one attribute key is excluded: the whole excludeProperties
                            // string is compared, ignoring case, with each key. A value such as
                            // "a,b" is not split into separate keys.
                            if (product.getExcludeProperties() != null) {
                                String excludeProperties = product.getExcludeProperties();
                                if (!TextUtils.isEmpty(excludeProperties)) {
                                    LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                                    boolean excluded = false;
                                    for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                                        String key = entry.getKey();
                                        String value = entry.getValue();
                                        if (!excludeProperties.equalsIgnoreCase(key)) {
                                            linkedHashMap.put(key, value);
                                        } else {
                                            excluded = true;
                                        }
                                    }
                                    // The filtered copy replaces the item's attributes only when a
                                    // key was actually dropped; otherwise the original map is
                                    // kept.
                                    if (excluded) {
                                        customAttributes = linkedHashMap;
                                    }
                                }
                            }
                            // "pa_linked_products" must hold a JSON array of objects with a
                            // "variant_id". Malformed JSON is skipped for this item only. Empty
                            // ids are never added.
                            if (customAttributes != null && customAttributes.containsKey("pa_linked_products")) {
                                try {
                                    JSONArray linkedProducts = new JSONArray(customAttributes.get("pa_linked_products"));
                                    for (int j = 0; j < linkedProducts.length(); j++) {
                                        String linkedVariantId = linkedProducts.getJSONObject(j).getString("variant_id");
                                        if (!TextUtils.isEmpty(linkedVariantId)) {
                                            hashSet.add(linkedVariantId);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            // The join is rebuilt on every pass, so after the last item it holds
                            // every collected id. Example: ids 11, 12 and linked 13 give
                            // "11,12,13", in the HashSet's own order.
                            variantIds = TextUtils.join(",", hashSet);
                        }
                        new CartService(message.what, message.replyTo, mContext, variantIds).loadProducts();
                        // Returning here means the sync-object path below runs only when a
                        // non-Shopify sync object was parsed.
                        return;
                    }
                    JSONArray productsArray = new JSONArray();
                    for (int i = 0; i < syncItems.size(); i++) {
                        JSONObject itemObject = new JSONObject();
                        itemObject.put("product_id", ((ShoppingCartItem) syncItems.get(i)).getProduct().getProduct_id());
                        itemObject.put("variant_id", ((ShoppingCartItem) syncItems.get(i)).getVariant_id());
                        productsArray.put(itemObject);
                        ProductModel itemProduct = ((ShoppingCartItem) syncItems.get(i)).getProduct();
                        LinkedHashMap<String, String> itemAttributes = ((ShoppingCartItem) syncItems.get(i)).getCustomAttributes();
                        if (itemProduct.getExcludeProperties() != null) {
                            String itemExcludeProperties = itemProduct.getExcludeProperties();
                            if (!TextUtils.isEmpty(itemExcludeProperties)) {
                                LinkedHashMap<String, String> filteredAttributes = new LinkedHashMap<>();
                                boolean itemExcluded = false;
                                for (Map.Entry<String, String> attribute : itemAttributes.entrySet()) {
                                    String attributeKey = attribute.getKey();
                                    String attributeValue = attribute.getValue();
                                    if (!itemExcludeProperties.equalsIgnoreCase(attributeKey)) {
                                        filteredAttributes.put(attributeKey, attributeValue);
                                    } else {
                                        itemExcluded = true;
                                    }
                                }
                                if (itemExcluded) {
                                    itemAttributes = filteredAttributes;
                                }
                            }
                        }
                        if (itemAttributes != null && itemAttributes.containsKey("pa_linked_products")) {
                            try {
                                JSONArray linkedArray = new JSONArray(itemAttributes.get("pa_linked_products"));
                                for (int j = 0; j < linkedArray.length(); j++) {
                                    JSONObject linkedProduct = linkedArray.getJSONObject(j);
                                    // Linked entries are forwarded whole, as their original JSON
                                    // objects, and only when they carry a non-empty "product_id".
                                    if (!TextUtils.isEmpty(linkedProduct.getString("product_id"))) {
                                        productsArray.put(linkedProduct);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        JSONObject productsObject = new JSONObject();
                        productsObject.put("json_data", productsArray);
                        new CartService(message.what, message.replyTo, mContext, syncObject, productsObject).loadProducts();
                    }
                    return;
                } else {
                    // An empty sync list is answered at once with REQUEST_STATUS false, so the
                    // caller is not left waiting.
                    Bundle emptyBundle = new Bundle();
                    Message obtain = Message.obtain(null, message.what);
                    emptyBundle.putString("TAG", mContext.getString(AppResources.string.tag_sync_cart));
                    emptyBundle.putBoolean("REQUEST_STATUS", false);
                    obtain.setData(emptyBundle);
                    try {
                        message.replyTo.send(obtain);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // The crash report here is only constructed; unlike the other crash
                        // reports in this method, execute() is not called on it.
                        new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
                    }
                }
            } else if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_edit_cart))) {
                cartOperation = mContext.getString(AppResources.string.tag_edit_cart);
                final Bundle editBundle = new Bundle();
                boolean editStatus = true;

                ShoppingCartItem editCartItem = data.getParcelable(mContext.getResources().getString(AppResources.string.key_cart_item));
                if(editCartItem.getSelling_plan_id() == null){
                    // set default selling plan as empty
                    editCartItem.setSelling_plan_id("");
                }
                AndroidDB editDb = new AndroidDB(mContext);
                // The item's own quantity is kept as the previous count, and the bundle's "ID" is
                // the new count. Both are passed to the edit analytics.
                int availQuantity = editCartItem.getQuantity();
                int requestedQuantity = data.getInt("ID");
                ProductModel editProduct = editCartItem.getProduct();
                // The availability result is computed before the update and handed to it, so the
                // update can use the stock level as it was before the change.
                int checkAvailablityof = editDb.checkAvailability(editCartItem);
                String editResult = editDb.updateCartItem(editCartItem, requestedQuantity, editCartItem.getSelling_plan_id(),checkAvailablityof);
                // Any result other than the failure string counts as success. Only then is the
                // session item replaced and the positions echoed back.
                if (!editResult.equalsIgnoreCase(mContext.getString(AppResources.string.cart_operation_failed))) {
                    appDataHandler.putCartItem(editCartItem);
                    Variant variantByVariantId = instance.getVariantByVariantId(editCartItem.getVariant_id(), editCartItem.getProduct().getVariantList());
                    if (variantByVariantId.getPrice() <= 0.0) {
                        variantByVariantId.getOriginal_price();
                    }
                    sendCleverTapEditCartAnalytics(editCartItem, availQuantity, requestedQuantity);
                    if (data.containsKey("adapter_position")) {
                        editBundle.putInt("adapter_position", data.getInt("adapter_position"));
                    }
                    if (data.containsKey("product_position")) {
                        editBundle.putInt("product_position", data.getInt("product_position"));
                    }
                } else {
                    editStatus = false;
                }
                editBundle.putString("TAG", mContext.getString(AppResources.string.tag_edit_cart));
                editBundle.putString(mContext.getString(AppResources.string.tag_edit_cart), editResult);
                if (data.containsKey("FROM")) {
                    editBundle.putString("FROM", data.getString("FROM"));
                }
                ArrayList editedItems = new ArrayList();
                editedItems.add(editCartItem);
                SDKUtility editSdkUtility = SDKUtility.getInstance(mContext);
                // With no remote cart, or one with no line items, the reply is sent at once.
                // Otherwise it waits for the remote cart to be cleared, and success and failure
                // both reply.
                if (editSdkUtility.getCart() == null || editSdkUtility.getCart().lineItems.size() <= 0) {
                    try {
                        Message obtain = Message.obtain(null, 9);
                        editBundle.putBoolean("update_cart_discount_ui", true);
                        editBundle.putBoolean("REQUEST_STATUS", editStatus);
                        obtain.setData(editBundle);
                        message.replyTo.send(obtain);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    handleOrderDetailRequest(message);
                } else {
                    boolean finalEditStatus = editStatus;
                    new CartService(mContext).clearCart(new TaskCallback() {

                        @Override
                        public void onTaskStarted() {

                        }

                        @Override
                        public void onTaskCompleted(Object response) {
                            try {
                                Message obtain = Message.obtain(null, 9);
                                editBundle.putBoolean("update_cart_discount_ui", true);
                                editBundle.putBoolean("REQUEST_STATUS", finalEditStatus);
                                obtain.setData(editBundle);
                                message.replyTo.send(obtain);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(message);
                        }

                        @Override
                        public void onTaskFailed(Object response) {
                            try {
                                Message obtain = Message.obtain(null, 9);
                                editBundle.putBoolean("REQUEST_STATUS", finalEditStatus);
                                obtain.setData(editBundle);
                                message.replyTo.send(obtain);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(message);
                        }
                    });
                }

            } else if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_add_items_to_cart))) {
                final Bundle addBundle = new Bundle();
                final ArrayList addedItems = new ArrayList();
                final ArrayList parcelableArrayList = data.getParcelableArrayList(mContext.getResources().getString(AppResources.string.key_cart_item));
                AndroidDB addDb = new AndroidDB(mContext);
                boolean addStatus = true;
                // Holds only the result of the last item. REQUEST_STATUS turns false if any item
                // failed.
                String addResult="";
                for (int i = 0; i < parcelableArrayList.size(); i++) {
                    ShoppingCartItem cartItem = (ShoppingCartItem) parcelableArrayList.get(i);
                    ProductModel product = cartItem.getProduct();
                    // A quantity of zero or below is raised to 1. Example: 0 becomes 1, and 3
                    // stays 3.
                    int availableQuantity = cartItem.getQuantity() > 1 ? cartItem.getQuantity() : 1;
                    addResult = addDb.addCartItem(cartItem, availableQuantity);

                    if (!addResult.equalsIgnoreCase(mContext.getString(AppResources.string.cart_operation_failed))) {
                        Variant variant = null;
                        // A variant is looked up only for items with a null product type;
                        // otherwise null is passed to the analytics.
                        if (product.getProduct_type() == null) {
                            variant = instance.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
                        }

                        // A failing analytics call is reported but does not stop the item from
                        // being added to the session.
                        try {
                            sendCleverTapAddToCartAnalytics(message,data,cartItem,variant);
                        } catch (Exception e) {
                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                        appDataHandler.putCartItem(cartItem);
                        addedItems.add(cartItem);
                    } else {
                        addStatus = false;
                    }
                }

                // added items that have no remote cart line yet
                ArrayList<ShoppingCartItem> tempParcerableArray = new ArrayList<>();
                if (addedItems.size() > 0) {
                    for (int i = 0; i < addedItems.size(); i++) {
                        ShoppingCartItem item = ((ShoppingCartItem) addedItems.get(i));
                        if(item.getCartLineItemId()== null || item.getCartLineItemId().isEmpty()){
                            tempParcerableArray.add(item);
                        }

                    }

                }
                SDKUtility addSdkUtility = SDKUtility.getInstance(mContext);
                // The remote add is attempted only when the SDK cart already has line items.
                if (addSdkUtility.getCart() != null && addSdkUtility.getCart().lineItems.size() > 0) {

                    CartService service = new CartService(mContext);
                    String finalResult = addResult;
                    boolean finalAddStatus = addStatus;
                    service.addCartItems(tempParcerableArray, new TaskCallback() {
                        public void onTaskStarted() {
                        }

                        public void onTaskCompleted(Object obj) {
                            try {
                                addBundle.putParcelableArrayList(mContext.getResources().getString(AppResources.string.key_cart_item),addedItems);
                                addBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_add_items_to_cart));
                                addBundle.putString(mContext.getResources().getString(AppResources.string.tag_add_items_to_cart), finalResult);
                                Message obtain = Message.obtain(null, 9);
                                addBundle.putBoolean("REQUEST_STATUS", finalAddStatus);
                                obtain.setData(addBundle);
                                message.replyTo.send(obtain);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(message);
                        }

                        public void onTaskFailed(Object obj) {
                            try {

                                addBundle.putParcelableArrayList(mContext.getResources().getString(AppResources.string.key_cart_item),addedItems);
                                addBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_add_items_to_cart));
                                addBundle.putString(mContext.getResources().getString(AppResources.string.tag_add_items_to_cart), finalResult);
                                Message obtain = Message.obtain(null, 9);
                                addBundle.putBoolean("REQUEST_STATUS", finalAddStatus);
                                obtain.setData(addBundle);
                                message.replyTo.send(obtain);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(message);
                        }
                    });
                }
                // This reply is sent whether or not the remote add above was started, and it does
                // not wait for that add to finish.
                addBundle.putParcelableArrayList(mContext.getResources().getString(AppResources.string.key_cart_item),addedItems);
                addBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_add_items_to_cart));
                addBundle.putString(mContext.getResources().getString(AppResources.string.tag_add_items_to_cart), addResult);
                Message obtain = Message.obtain(null, 9);
                addBundle.putBoolean("REQUEST_STATUS", addStatus);
                obtain.setData(addBundle);
                message.replyTo.send(obtain);
            } else {

                if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_clear_cart))) {
                    Bundle clearBundle = new Bundle();
                    AndroidDB clearDb = new AndroidDB(mContext);
                    clearBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_clear_cart));
                    boolean clearStatus = true;
                    // Items are deleted only when the keep flag is present and false. If the key
                    // is absent, nothing is deleted and the reply still reports success.
                    if (data.containsKey(mContext.getString(AppResources.string.key_keep_cart_items)) ? !data.getBoolean(mContext.getString(AppResources.string.key_keep_cart_items)) : false) {

                        // clear all items from the local database and the session
                        if (!clearDb.deleteAllCartItems()) {
                            clearStatus = false;
                        } else {
                            appDataHandler.clearCartItems();
                            clearStatus = true;
                        }
                    }
                    Message obtain = Message.obtain(null, 9);
                    clearBundle.putBoolean("REQUEST_STATUS", clearStatus);
                    obtain.setData(clearBundle);
                    message.replyTo.send(obtain);
                } else if (string.equalsIgnoreCase(mContext.getString(AppResources.string.tag_remove_from_cart))) {
                    final Bundle removeBundle = new Bundle();
                    final ShoppingCartItem removeItem = data.getParcelable(mContext.getResources().getString(AppResources.string.key_cart_item));

                    AndroidDB removeDb = new AndroidDB(mContext);

                    // Returns -1 when the item is not in the session. In that case nothing is
                    // deleted, REQUEST_STATUS stays false, and a reply is still sent.
                    int indexOfElementByCartId = appDataHandler.getIndexOfCartItem(removeItem);
                    String sourceScreen = "";
                    boolean removeStatus = false;
                    if (indexOfElementByCartId != -1) {
                        Variant removeVariant = instance.getVariantByVariantId(removeItem.getVariant_id(), removeItem.getProduct().getVariantList());
                        removeDb.deleteCartItem(removeItem);
                        if (data.containsKey("source_screen")) {
                            sourceScreen = data.getString("source_screen");
                        }
                        // remove the item from the session when no source screen is given or it is the cart screen
                        if (TextUtils.isEmpty(sourceScreen) || sourceScreen.equals(mContext.getString(AppResources.string.screen_cart))) {
                            appDataHandler.removeCartItem(indexOfElementByCartId);
                        }
                        // The reply carries the item's former session index under "ID".
                        removeBundle.putInt("ID", indexOfElementByCartId);
                        if (removeVariant.getPrice() <= 0.0) {
                            removeVariant.getOriginal_price();
                        }
                        try {
                            if (data.containsKey("adapter_position")) {
                                removeBundle.putInt("adapter_position", data.getInt("adapter_position"));
                            }
                            if (data.containsKey("product_position")) {
                                removeBundle.putInt("product_position", data.getInt("product_position"));
                            }
                            sendCleverTapRemoveCartAnalytics(data,removeItem);
                            // This broadcast goes only to screens other than the cart screen. It
                            // is the reverse of the session-removal rule above.
                            if(TextUtils.isEmpty(sourceScreen)|| !sourceScreen.equals(mContext.getString(AppResources.string.screen_cart))) {
                                // Trigger cart update broadcast event
                                Intent remove_item_intent = new Intent("cart_update_broadcast");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(remove_item_intent);
                            }
                        } catch (Exception e) {
                            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                        removeStatus = true;
                    }
                    SDKUtility removeSdkUtility = SDKUtility.getInstance(mContext);
                    // With no SDK cart the reply goes out at once. Otherwise the remote cart is
                    // cleared first, and both outcomes reply without a follow-up order-detail
                    // request.
                    if (removeSdkUtility.getCart() == null) {
                        try {
                            Message obtain = Message.obtain(null, 9);
                            removeBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_remove_from_cart));
                            removeBundle.putBoolean("REQUEST_STATUS", removeStatus);
                            obtain.setData(removeBundle);
                            message.replyTo.send(obtain);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final boolean finalRemoveStatus = removeStatus;
                        new CartService(mContext).clearCart(new TaskCallback() {
                            public void onTaskStarted() {
                            }

                            public void onTaskCompleted(Object obj) {
                                try {
                                    Message obtain = Message.obtain(null, 9);
                                    removeBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_remove_from_cart));
                                    removeBundle.putBoolean("update_cart_discount_ui", true);
                                    removeBundle.putBoolean("REQUEST_STATUS", finalRemoveStatus);
                                    obtain.setData(removeBundle);
                                    message.replyTo.send(obtain);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }


                            public void onTaskFailed(Object obj) {
                                try {
                                    Message obtain = Message.obtain(null, 9);
                                    removeBundle.putString("TAG", mContext.getResources().getString(AppResources.string.tag_remove_from_cart));
                                    removeBundle.putBoolean("REQUEST_STATUS", finalRemoveStatus);
                                    obtain.setData(removeBundle);
                                    message.replyTo.send(obtain);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                            }

                        });
                    }
                }
            }
        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

}
