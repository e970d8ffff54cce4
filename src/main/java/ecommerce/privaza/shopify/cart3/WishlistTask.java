/*
 * Refreshes a page of wishlist items against the store. The constructor turns the items into one
 * comma-separated product id list, loadWishlist fetches those products in a single request, and
 * updateWishlist merges the results back into the items. Items whose product came back take the
 * fresh product; the rest are marked unavailable. Items are then written to the database and to
 * AppSession. The caller is told by Message when what is not -1, or by local broadcast otherwise.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.image.ProductMapper;
import ecommerce.privaza.shopify.products.fetch.MultiProductFetcher;
import ecommerce.privaza.shopify.AppResources;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.network.ResponseHandler;

/**
 * Refreshes the wishlist items with the products currently returned by the store.
 */

public class WishlistTask extends ResponseHandler {

    /**
     * -1 means no Messenger reply: failures are then silent and success goes out as a broadcast.
     */
    private int what;
    private Messenger replyTo = null;
    /**
     * Page number as text. "0" clears the stored wishlist when sync is on, and makes the session
     * entries replace existing ones instead of being appended.
     */
    private String page;
    private Context context = null;
    private Utility utility;
    /**
     * The caller's list; its items are updated in place and returned in the reply.
     */
    private ArrayList<WishListItem> items;
    /**
     * Ids of all items, without duplicates, sent in a single fetch.
     */
    private String productIds = "";

    public WishlistTask(int what, Messenger replyTo, Context context,ArrayList<WishListItem> items,String page) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.utility = Utility.getInstance(context);

        // The HashSet drops duplicate ids, so items 10, 20, 10 send "10" and "20" once each, in no
        // fixed order.
        HashSet<String> idSet = new HashSet<>();
        // send comma separated product's id to fetch products in 1 single network call
        for (int i = 0; i < items.size(); i++) {
            idSet.add(items.get(i).getProduct().getProduct_id());
        }
        this.productIds = TextUtils.join(",", idSet);
        this.items = items;
        this.page = page;
        // A null or empty page is treated as the first page.
        if(TextUtils.isEmpty(page)) {
            this.page = "0";
        }
    }

    /**
     * Fetches on the io scheduler and handles the result on the main thread, passing an empty
     * ConfigModel.
     */
    public  void loadWishlist() {
        MultiProductFetcher fetcher = new MultiProductFetcher(SDKUtility.graphClient(),context,"",false);
        ConfigModel configModel = new ConfigModel();
        fetcher.fetchProductsByIds(productIds,configModel)
                .toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleProducts((ArrayList<ProductModel>) value);
                    }

                    public void handleProducts(ArrayList<ProductModel> products) {
                        // Exceptions while merging are only printed; they do not reach onError, so
                        // no failure reply is sent for them.
                        try {

                            WishlistTask.this.onProductsLoaded(products);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Errors from sendFailure itself are swallowed.
                        try {
                            sendFailure();
                        } catch (Exception ex) {
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Replies with REQUEST_STATUS false and the page number; when what is -1 nothing is sent.
     */
    public void sendFailure() {
        Logger.debug("shopify", "Failed to get the wishlist response");
        try {
            if(what != -1) {
                Message msg = Message.obtain(null, what);
                Bundle bundle = new Bundle();
                bundle.putString("pageNumber", page);
                bundle.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle);
                replyTo.send(msg);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());

        }

    }

    /**
     * Reports any error escaping updateWishlist instead of throwing it to the observer.
     */
    public void onProductsLoaded(ArrayList<ProductModel> products) {
        try {
            updateWishlist(products);

        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Each item is matched by product id, ignoring case, by scanning the returned products in a
     * nested loop.
     */
    private void updateWishlist(ArrayList<ProductModel> products) {

        // Products returned by the store replace the ones in the wishlist items; items whose
        // product was not returned are marked unavailable. Every item is then saved to the
        // database and to the session.

        try {
            Gson gson = new Gson();
            ArrayList<WishListItem> itemList = buildItems(products);
            AppSession storage = AppSession.getInstance(context);
            ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(context);
            // Clearing happens only for page 0 with sync enabled, so later pages add to what page
            // 0 wrote.
            if (AppConfig.Wishlist.syncEnabled && page.equalsIgnoreCase("0")) {
                // clear previous wishlist in case of first page wishlist items
                helper.clearWishList();
            }
            // mark present items in DB/Shared Preferences
            for (int i = 0; i < items.size(); i++) {

                boolean found = false;
                WishListItem item = items.get(i);

                for (int j = 0; j < itemList.size(); j++) {

                    WishListItem itemNew = itemList.get(j);
                    // For example, an item with id 10 matches a returned product 10 and takes its
                    // product and availability; the inner loop stops at the first match.
                    if (item.getProduct().getProduct_id().equalsIgnoreCase(itemNew.getProduct().getProduct_id())) {
                        found = true;
                        item.setIsAvailable_onStore(itemNew.isAvailable_onStore());
                        item.setProduct(itemNew.getProduct());

                        break;
                    }
                }
                // product of the wishlist item was not returned by the store
                if (!found) {
                    item.setIsAvailable_onStore(false);
                    try {
                        ProductModel product = item.getProduct();
                        JSONObject jsonObject;
                        // Reuses the stored JSON when present; otherwise the product is serialised
                        // with Gson and that JSON is also kept on the product.
                        if(!TextUtils.isEmpty(product.getJsonObject())) {
                            jsonObject = new JSONObject(product.getJsonObject());
                        }else {
                            String resultString = gson.toJson(product);
                            product.setJsonObject(resultString);
                            jsonObject = new JSONObject(resultString);
                        }

                        // mark the product as unavailable in its json
                        jsonObject.put("published_at", "Unavailable");

                        String jStr = jsonObject.toString();
                        // The database gets the altered JSON, while the product keeps its JSON
                        // without the published_at change.
                        helper.saveWishListItem(product.getProduct_id(), jStr,item);
                    } catch (Exception e) {
                        // A failure here skips saving this item and moves on to the next one.
                        e.printStackTrace();
                    }
                } else {
                    //save into DB
                    ProductModel product = item.getProduct();
                    // Found items are saved with the JSON of the product returned by the store.
                    helper.saveWishListItem(product.getProduct_id(), product.getJsonObject(),item);
                }
            }
            // update shared preferences (session)
            // If pagination is zero set it so else add to wishlist

            if (page.equalsIgnoreCase("0")) {
                // replace to avoid duplicacy
                for (int i = items.size() - 1; i >= 0; i--) {
                    // Walks from the last item to the first, adding or replacing each entry in the
                    // session.
                    storage.addOrReplaceWishListItem(items.get(i));
                }
            } else {
                for (int i = items.size() - 1; i >= 0; i--) {
                    // Later pages are added to the session, again from the last item to the first.
                    storage.addToWishList(items.get(i));
                }
            }
            // Read before replying so the receiver knows whether out-of-stock products should be
            // shown.
            boolean showOutOfStock = utility.showOutOfStockProducts(context.getString(AppResources.StringKeys.outOfStockConfigKey));
            if(what != -1) {
                Message msg = Message.obtain(null, what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putBoolean("wishlistUpdated", true);
                // The session's updated flag and full list are set only in this branch; the
                // broadcast path leaves the session as the loops above left it.
                storage.setWishListUpdated(true);
                bundle.putString("TAG", "list");
                bundle.putString("pageNumber", page);
                bundle.putBoolean(context.getString(AppResources.StringKeys.outOfStockBundleKey), showOutOfStock);
                // Items are sent as parcelables, carrying the updates made above.
                bundle.putParcelableArrayList("products", items);
                msg.setData(bundle);
                storage.setWishList(items);
                replyTo.send(msg);
            }else{
                // no messenger to reply to, so broadcast the api response
                Intent intent = new Intent("update_on_wishlist_api_response");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            // Sent after either reply path.
            Intent intent = new Intent("wishlist_update_broadcast");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } catch (Exception e) {
            // An error anywhere above stops the method, so none of the later steps run.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }


    }

    /**
     * Wraps each returned product in an item marked available; null or empty input gives an empty
     * list.
     */
    private ArrayList<WishListItem> buildItems(ArrayList<ProductModel> products) {
        ArrayList<WishListItem> itemList = new ArrayList<>();

        try {

            ProductMapper mapper = new ProductMapper(context);
            if(products != null && products.size()>0) {
                int productSize = products.size();
                for (int i = 0; i < productSize; i++) {

                    ProductModel product = products.get(i);
                    WishListItem item = new WishListItem();
                    item.setIsAvailable_onStore(true);
                    item.setProduct(product);
                    itemList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }


        return itemList;
    }

}
