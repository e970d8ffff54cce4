package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import ecommerce.privaza.shopify.ShopifyResources.StringKeys;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.cart3.WishlistTask;
import ecommerce.privaza.shopify.wishlist.WishListRepository;
import ecommerce.privaza.shopify.wishlist.WishlistManager;

import io.a.h_2;
import io.a.b.a_2;
import io.a.b.b_2;
import java.util.ArrayList;
import java.util.HashMap;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.integrations.WishListOperations;

/**
 * Keeps its context, session, database helper and per-product pending requests in static fields,
 * so they are shared by every instance.
 */
public class RequestHandler implements Config {

    private static Context mContext;
    private static AppSession appDataHandler;
    private static ShopifyDatabaseHelper sqlDataHelper;
    private static HashMap<String, a_2> compositeDisposables;

    /**
     * Handles one wishlist request carried in the message's Bundle, picked by its "TAG": add or
     * remove a product, clear the list, list the items, or do nothing for the no-action tag.
     * Replies go to msg.replyTo as what=10 messages. Any exception thrown on this thread ends up
     * in the crash report at the bottom, including a missing "TAG", which fails at the first
     * equalsIgnoreCase. Callbacks that run later on the observers are not covered by that catch.
     */
    private void _handleWishListRequest(Message msg) {
        new Gson();
        try {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                final String tag = bundle.getString("TAG");
                boolean deleteAfterAddToCart = false;

                if (bundle.containsKey("delete_after_addtocart"))
                    deleteAfterAddToCart = bundle.getBoolean("delete_after_addtocart");

                String variant_id = "";
                if (bundle.containsKey("VARIANT"))
                    variant_id = bundle.getString("VARIANT");
                boolean deleteAfterMessage = false;

                if (bundle.containsKey("delete_after_message")) {
                    deleteAfterMessage = bundle.getBoolean("delete_after_message");
                }
                final boolean finalDeleteAfterMessage = deleteAfterMessage;
                if (tag.equalsIgnoreCase(mContext.getString(StringKeys.wishlist_add))) {
                    final Bundle finalBundle = bundle;

                    final ProductModel productModel = bundle.getParcelable(mContext.getResources().getString(StringKeys.product_model_key));
                    // Cancel any pending wishlist request for the same product.
                    try {
                        // Any earlier pending request whose stored key matches this product id,
                        // ignoring case, is cancelled before a new one starts. It is cancelled
                        // only when that entry's b() is above zero. Errors here are swallowed so
                        // that a failed cancel never blocks the new request.
                        if (compositeDisposables.size() > 0) {
                            for (String key : compositeDisposables.keySet()) {
                                if (key.equalsIgnoreCase(productModel.getProduct_id())) {
                                    a_2 compositeDisposable_tmp = compositeDisposables.get(key);
                                    if (compositeDisposable_tmp != null && compositeDisposable_tmp.b() > 0) {
                                        compositeDisposable_tmp.a();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    // A missing or null "VARIANT" becomes "". The lookup, the product URL and the
                    // database calls then get an empty id instead of null. With no variant the URL
                    // ends in "?variant=".
                    if (TextUtils.isEmpty(variant_id))
                        variant_id = "";
                    final String finalVariantId1 = variant_id;
                    final a_2 compositeDisposable = new a_2();
                    final AppSession appDataHandler = new AppSession();
                    // This is a fresh AppSession that shadows the static field of the same name.
                    // All add and remove calls in this branch go through this local instance,
                    // while clear and list below use the static one.
                    final int isPresentInWishList = appDataHandler.indexInWishListVariant(productModel, finalVariantId1);
                    final Bundle finalBundle1 = finalBundle;
                    final ShopifyDatabaseHelper sqlDataHelper = new ShopifyDatabaseHelper(mContext);
                    // A one-element array so the anonymous observer can write to it while the
                    // captured variable stays final. In the remote path nothing here sets it to
                    // true, and onError only sets it to false. So the block at the isSend check
                    // runs only for the local path, which sets it to true right after saving.
                    final boolean[] isSend = {false};
                    // -1 means the product/variant pair is not in the session list, so the request
                    // adds it. Any other index means it is already there, so the same "add" tag
                    // removes it, which makes the tag act as a toggle.
                    if (isPresentInWishList == -1) {
                        if (AppConfig.ApiSettings.apiToken) {
                            h_2<String> observer = new h_2<String>() {


                                @Override
                                public void onSubscribe(b_2 d) {
                                    try {
                                        compositeDisposable.a(d);
                                        // Stores this request's container under the product id,
                                        // replacing any older entry. The next request for the same
                                        // product can then find and cancel it.
                                        compositeDisposables.put(productModel.getProduct_id(), compositeDisposable);
                                    } catch (Exception e) {
                                        //do nothing
                                    }
                                }

                                @Override
                                public void onNext(String data) {
                                    WishListItem wishListItem = new WishListItem();
                                    wishListItem.setProduct(productModel);
                                    wishListItem.setVariant_id(finalVariantId1);
                                    wishListItem.setIsAvailable_onStore(true);
                                    sqlDataHelper.addWishListItem(productModel.getProduct_id(), productModel.getJsonObject(), wishListItem);
                                    appDataHandler.addWishListItem(wishListItem);
                                    Intent intent = new Intent("wishlist_update_broadcast");
                                    androidx.i.a.a_2.a(mContext).a(intent);

                                    // The price sent is taken from the first variant only; if that
                                    // price is zero or negative, the original price is used. For
                                    // example, price 0.0 and original price 25.0 sends "25.0".
                                    // This needs a non-empty variant list.
                                    float price = ((Variant) productModel.getVariantList().get(0)).getPrice();
                                    PlobalFunctions.getInstance(mContext.getApplicationContext()).setWishlistPrice("" + (price <= 0.0 ? ((Variant) productModel.getVariantList().get(0)).getOriginal_price() : price));
                                    productModel.getProduct_id();
                                    try {
                                        sendCleverTapWishlistAddAnalytics(finalBundle1, productModel, (Variant) productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_add), msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Every reply from this handler uses what=10 with
                                    // "REQUEST_STATUS" true. Position extras are copied back only
                                    // when the caller sent them.
                                    final Message message = Message.obtain(null, 10);
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putBoolean("REQUEST_STATUS", true);
                                    // On the add path this is always -1, because this branch is
                                    // entered only when the lookup returned -1. Receivers get the
                                    // index from before the change, not the new position.
                                    bundle1.putInt("ID", isPresentInWishList);
                                    if (bundle.containsKey("adapter_position"))
                                        bundle1.putInt("adapter_position", bundle.getInt("adapter_position"));
                                    if (bundle.containsKey("product_position"))
                                        bundle1.putInt("product_position", bundle.getInt("product_position"));
                                    boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                                    bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                                    message.setData(bundle1);
                                    try {
                                        msg.replyTo.send(message);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed remote add changes nothing locally and sends no
                                    // reply, so the caller never hears back about this request.
                                    isSend[0] = false;
                                }

                                @Override
                                public void onComplete() {
                                }
                            };
                            // useSandbox picks WishlistManager, which needs a full product URL and
                            // the shared wishlist id. Otherwise the repository is called with the
                            // tag string itself as the operation.
                            if (AppConfig.ApiSettings.useSandbox) {

                                final String productUrl = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + productModel.getProductHandle()+"?variant="+finalVariantId1;

                                WishlistManager.Companion.updateWishlistContext(mContext, productModel.getProduct_id(), finalVariantId1, productUrl, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_ADD)
                                        .a(io.a.a.b.a_2.a())
                                        .b(io.a.i.a_2.c())
                                        .a(observer);
                            } else {
                                // This passes variant_id, which at this point holds the same value
                                // as finalVariantId1.
                                WishListRepository.INSTANCE.updateWishList(mContext, productModel.getProduct_id(), variant_id, mContext.getString(StringKeys.wishlist_add))
                                        .a(io.a.a.b.a_2.a())
                                        .b(io.a.i.a_2.c())
                                        .a(observer);

                            }
                        } else {
                            // Without the remote token the item is only written to the local
                            // database, and then marked as sent so that the session update below
                            // runs.
                            sqlDataHelper.addWishListVariant(productModel.getProduct_id(), productModel.getJsonObject(), variant_id);
                            isSend[0] = true;
                        }
                        if (isSend[0]) {
                            WishListItem wishListItem = new WishListItem();
                            wishListItem.setProduct(productModel);
                            // The local path stores the item in the session with an empty variant
                            // id, while the remote path keeps the requested variant.
                            wishListItem.setVariant_id("");
                            wishListItem.setIsAvailable_onStore(true);
                            appDataHandler.addWishListItem(wishListItem);
                            float price = ((Variant) productModel.getVariantList().get(0)).getPrice();
                            PlobalFunctions.getInstance(mContext.getApplicationContext()).setWishlistPrice("" + (price <= 0.0 ? ((Variant) productModel.getVariantList().get(0)).getOriginal_price() : price));
                            productModel.getProduct_id();
                            try {
                                sendCleverTapWishlistAddAnalytics(finalBundle1, productModel, (Variant) productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_add), msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent intent = new Intent("wishlist_update_broadcast");
                            androidx.i.a.a_2.a(mContext).a(intent);
                        }
                    } else {
                        // Removal of an entry already in the list. When "delete_after_addtocart"
                        // is set, the removal also depends on the stored preference below.
                        if (!deleteAfterAddToCart) {
                            if (AppConfig.ApiSettings.apiToken) {
                                final Bundle finalBundle2 = finalBundle1;

                                h_2<String> observer = new h_2<String>() {
                                    @Override
                                    public void onSubscribe(b_2 d) {

                                    }

                                    @Override
                                    public void onNext(String s) {

                                        sqlDataHelper.removeWishListItem(productModel.getProduct_id(), finalVariantId1);
                                        appDataHandler.removeWishListItem(productModel.getProduct_id(),
                                                finalVariantId1);
                                        boolean isWishListCount = true;
                                        // The remove analytics event is sent unless the caller
                                        // passed the event key set to false; if the key is absent,
                                        // the event is sent.
                                        if (finalBundle2.containsKey(mContext.getString(StringKeys.send_wishlist_event_key)))
                                            isWishListCount = finalBundle2.getBoolean(mContext.getString(StringKeys.send_wishlist_event_key));
                                        if (isWishListCount)
                                            sendCleverTapWishlistAddAnalytics(finalBundle2, productModel, (Variant) productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_remove), msg);
                                        Intent intent = new Intent("wishlist_update_broadcast");
                                        androidx.i.a.a_2.a(mContext).a(intent);

                                        final Message message = Message.obtain(null, 10);
                                        Bundle bundle1 = new Bundle();
                                        bundle1.putBoolean("REQUEST_STATUS", true);
                                        bundle1.putInt("ID", isPresentInWishList);
                                        // The "deleted" marker is added only when the caller asked
                                        // for it with "delete_after_message".
                                        if (finalDeleteAfterMessage)
                                            bundle1.putString("deleted", "deleted");
                                        if (finalBundle2.containsKey("adapter_position"))
                                            bundle1.putInt("adapter_position", finalBundle2.getInt("adapter_position"));
                                        if (finalBundle2.containsKey("product_position"))
                                            bundle1.putInt("product_position", finalBundle2.getInt("product_position"));
                                        boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                                        bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                                        message.setData(bundle1);
                                        try {
                                            msg.replyTo.send(message);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // As with adding, a failed remote removal leaves local data
                                    // unchanged and sends no reply.
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                };
                                if (AppConfig.ApiSettings.useSandbox) {
                                    String productUrl = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + productModel.getProductHandle()+"?variant="+finalVariantId1;
                                    WishlistManager.Companion.updateWishlistContext(mContext, productModel.getProduct_id(), finalVariantId1, productUrl, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_DELETE)
                                            .a(io.a.a.b.a_2.a())
                                            .b(io.a.i.a_2.c())
                                            .a(observer);
                                } else {
                                    WishListRepository.INSTANCE.updateWishList(mContext, productModel.getProduct_id(), finalVariantId1, mContext.getString(StringKeys.wishlist_remove))
                                            .a(io.a.a.b.a_2.a())
                                            .b(io.a.i.a_2.c())
                                            .a(observer);

                                }
                            } else {
                                // Local-only removal. The reply and broadcast for this path come
                                // from the block at the end of the add/remove handling.
                                sqlDataHelper.removeWishListItem(productModel.getProduct_id(), finalVariantId1);
                                appDataHandler.removeWishListItem(productModel.getProduct_id(),
                                        finalVariantId1);
                                boolean isWishListCount = true;
                                if (bundle.containsKey(mContext.getString(StringKeys.send_wishlist_event_key)))
                                    isWishListCount = bundle.getBoolean(mContext.getString(StringKeys.send_wishlist_event_key));
                                if (isWishListCount)
                                    sendCleverTapWishlistAddAnalytics(finalBundle1, productModel, (Variant) productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_remove), msg);
                            }
                        } else {
                            // The preference defaults to true, so the removal goes ahead unless it
                            // was saved as false. When it is false, nothing is removed. With the
                            // token on, no reply is sent either; with it off, the reply below
                            // still goes out.
                            if (mContext.getSharedPreferences(mContext.getPackageName(), 0).getBoolean("delete_after_addtocart", true)) {
                                if (AppConfig.ApiSettings.apiToken) {
                                    final Bundle finalBundle5 = finalBundle1;
                                    h_2<String> observer = new h_2<String>() {
                                        @Override
                                        public void onSubscribe(b_2 d) {

                                        }

                                        @Override
                                        public void onNext(String s) {
                                            sqlDataHelper.removeWishListItem(productModel.getProduct_id(), finalVariantId1);
                                            appDataHandler.removeWishListItem(productModel.getProduct_id(),
                                                    finalVariantId1);
                                            Intent intent = new Intent("wishlist_update_broadcast");
                                            androidx.i.a.a_2.a(mContext).a(intent);
                                            boolean isWishListCount = true;
                                            if (finalBundle5.containsKey(mContext.getString(StringKeys.send_wishlist_event_key)))
                                                isWishListCount = finalBundle5.getBoolean(mContext.getString(StringKeys.send_wishlist_event_key));
                                            if (isWishListCount)
                                                sendCleverTapWishlistAddAnalytics(finalBundle5, productModel, (Variant) productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_remove), msg);

                                            final Message message = Message.obtain(null, 10);
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putBoolean("REQUEST_STATUS", true);
                                            bundle1.putInt("ID", isPresentInWishList);
                                            if (finalBundle5.containsKey("adapter_position"))
                                                bundle1.putInt("adapter_position", finalBundle5.getInt("adapter_position"));
                                            if (finalDeleteAfterMessage)
                                                bundle1.putString("deleted", "deleted");
                                            if (finalBundle5.containsKey("product_position"))
                                                bundle1.putInt("product_position", finalBundle5.getInt("product_position"));
                                            boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                                            bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                                            message.setData(bundle1);
                                            try {
                                                msg.replyTo.send(message);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    };

                                    if (AppConfig.ApiSettings.useSandbox) {

                                        String productUrl = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + productModel.getProductHandle()+"?variant="+finalVariantId1;

                                        WishlistManager.Companion.updateWishlistContext(mContext, productModel.getProduct_id(), finalVariantId1, productUrl, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_DELETE)
                                                .a(io.a.a.b.a_2.a())
                                                .b(io.a.i.a_2.c())
                                                .a(observer);
                                    } else {
                                        WishListRepository.INSTANCE.updateWishList(mContext, productModel.getProduct_id(), finalVariantId1, mContext.getString(StringKeys.wishlist_remove))
                                                .a(io.a.a.b.a_2.a())
                                                .b(io.a.i.a_2.c())
                                                .a(observer);

                                    }
                                } else {
                                    sqlDataHelper.removeWishListItem(productModel.getProduct_id(), finalVariantId1);
                                    appDataHandler.removeWishListItem(productModel.getProduct_id(),
                                            finalVariantId1);
                                    boolean isWishListCount = true;
                                    if (bundle.containsKey(mContext.getString(StringKeys.send_wishlist_event_key)))
                                        isWishListCount = bundle.getBoolean(mContext.getString(StringKeys.send_wishlist_event_key));
                                    if (isWishListCount)
                                        sendCleverTapWishlistAddAnalytics(finalBundle1, productModel, (Variant) productModel.getVariantList().get(0), mContext.getString(StringKeys.event_wishlist_remove), msg);
                                }
                            }
                        }
                    }
                    // Without the remote wishlist the reply is sent right away.
                    if (!AppConfig.ApiSettings.apiToken) {
                        final Message message = Message.obtain(null, 10);
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("REQUEST_STATUS", true);
                        bundle1.putInt("ID", isPresentInWishList);
                        if (bundle.containsKey("adapter_position"))
                            bundle1.putInt("adapter_position", bundle.getInt("adapter_position"));
                        if (bundle.containsKey("product_position"))
                            bundle1.putInt("product_position", bundle.getInt("product_position"));
                        boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                        bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                        message.setData(bundle1);
                        msg.replyTo.send(message);
                        Intent intent = new Intent("wishlist_update_broadcast");
                        androidx.i.a.a_2.a(mContext).a(intent);
                    }
                } else if (!tag.equalsIgnoreCase(mContext.getString(StringKeys.wishlist_no_action))) {
                    if (tag.equalsIgnoreCase(mContext.getString(StringKeys.wishlist_clear))) {

                        // Clear empties the database and the static session list, and sends no
                        // reply or broadcast.
                        new ShopifyDatabaseHelper(mContext).clearWishList();
                        appDataHandler.clearWishList();
                    } else if (tag.equalsIgnoreCase(mContext.getString(StringKeys.wishlist_list))) {
                        if (AppConfig.ApiSettings.apiToken) {
                            final ShopifyDatabaseHelper sqlDataHelper = new ShopifyDatabaseHelper(mContext);
                            appDataHandler.setWishListItems(sqlDataHelper.getWishListItems());
                            final ArrayList<WishListItem> wishListItems = appDataHandler.getWishListItems();

                            // The cached list is sent at once, marked "wishlistUpdated" with TAG
                            // "list", so the screen can show it before the remote fetch finishes.
                            // When the list is empty, this early reply is skipped and only the
                            // fetch runs.
                            if (wishListItems.size() > 0) {
                                final Message message = Message.obtain(null, 10);
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("REQUEST_STATUS", true);
                                boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                                bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                                bundle1.putBoolean("wishlistUpdated", true);
                                bundle1.putString("TAG", "list");
                                bundle1.putParcelableArrayList("products", wishListItems);
                                message.setData(bundle1);
                                msg.replyTo.send(message);
                            }
                            // Runs whether or not the cached list was empty, so the remote list
                            // always gets fetched.
                            _wishListProductGetRequestApi(msg.what, msg.replyTo, mContext);
                        } else {
                            final ShopifyDatabaseHelper sqlDataHelper = new ShopifyDatabaseHelper(mContext);
                            appDataHandler.setWishListItems(sqlDataHelper.getWishListItems());
                            final ArrayList<WishListItem> wishListItems = appDataHandler.getWishListItems();

                            // Local items are refreshed through WishlistTask, which is given the
                            // reply target. An empty list gets an immediate reply with only the
                            // status and the out-of-stock flag, and no "products".
                            if (wishListItems.size() > 0) {
                                WishlistTask wishlistTask = new WishlistTask(msg.what, msg.replyTo, mContext, wishListItems, "");
                                wishlistTask.fetch();
                            } else {
                                boolean isShowOutOfStock = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(StringKeys.show_out_of_stock_setting));
                                final Message message = Message.obtain(null, 10);
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("REQUEST_STATUS", true);
                                bundle1.putBoolean(mContext.getString(StringKeys.show_out_of_stock_key), isShowOutOfStock);
                                message.setData(bundle1);
                                msg.replyTo.send(message);

                            }
                        }

                    }

                }
            }
        } catch (Exception e) {
            // The crash report is sent with an empty string in the fourth argument and this
            // class's simple name.
            new CrashReportTask(mContext, e, AppConfig.appData.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }

    }
}
