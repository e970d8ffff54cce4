package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.cart2.CartManager;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.cart3.WishlistTask;
import ecommerce.privaza.shopify.wishlist.WishListRepository;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;

public class RequestHandler implements Config {

    private static Context mContext;
    private static AppSession appDataHandler;

    /**
     * Loads the wishlist and cart from the database, restores saved shop details and tells the
     * caller the setup is done.
     */
    private void initLibData(Message msg) {
        // These client flags are always set to true before the stored data is loaded.
        AppConfig.clientInfo.setIs_myaccount_webview(true);
        AppConfig.clientInfo.setIs_dependant_product_options(true);
        initFromDatabase();

        try {
            SharedPreferences prefs = mContext.getSharedPreferences(
                    mContext.getPackageName(), mContext.MODE_PRIVATE);
            String shopDetails = prefs.getString("SHOP_RESPONSE","");
            // An empty or missing saved shop response is skipped rather than passed on.
            if (!TextUtils.isEmpty(shopDetails))
                PlobalFunctions.getInstance(mContext).saveShopDetails(shopDetails);

            // The reply reuses the request's what, so the caller can match it to its request.
            Message respMsg = Message.obtain(null, msg.what);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", true);
            respMsg.setData(data);
            msg.replyTo.send(respMsg);
        } catch (Exception e) {
            // A failure in reading preferences or sending the reply is reported as a crash and no
            // reply is sent.
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Starts both loads without waiting; the session lists are filled in later, when each result
     * arrives, and errors are ignored.
     */
    private void initFromDatabase() {
        CartManager manager = CartManager.getInstance();

        manager
                .getWishListItems(mContext)
                .a(AndroidSchedulers.mainThread())
                .a(new io.a.f.a_2<ArrayList<WishListItem>>(){

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ArrayList<WishListItem> wishListItems) {
                        appDataHandler.setWishList(wishListItems);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

        manager
                .getCartItems(mContext)
                .a(AndroidSchedulers.mainThread())
                .a(new io.a.f.a_2<ArrayList<ShoppingCartItem>>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ArrayList<ShoppingCartItem> shoppingCartItems) {
                        appDataHandler.setShoppingCart(shoppingCartItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }


    @SuppressWarnings("unchecked")
    private void _wishListProductGetRequestApi(final int id, final Messenger replyTo, final Context context) {
        Observer<ArrayList<WishListItem>> observer = new Observer<ArrayList<WishListItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<WishListItem> wishlistItems) {
                try {
                    // A non-empty list is handed to WishlistTask, which takes over the reply to
                    // replyTo.
                    if (wishlistItems.size() > 0) {
                        new WishlistTask(id, replyTo, context, wishlistItems, "").loadWishlist();
                    } else {
                        boolean outofstockflag = Utility.getInstance(
                                mContext).showOutOfStockProducts(
                                mContext.getString(R.string.show_out_of_stock_products));
                        // The empty-list, exception and error paths all send the same reply: what
                        // 10, REQUEST_STATUS false, and the out-of-stock display setting.
                        Message respMsg = Message.obtain(null, 10);
                        Bundle data = new Bundle();
                        data.putBoolean("REQUEST_STATUS", false);
                        data.putBoolean(mContext.getString(R.string.out_of_stock),
                                outofstockflag);
                        respMsg.setData(data);
                        replyTo.send(respMsg);
                    }

                } catch (Exception e) {
                    boolean outofstockflag = Utility.getInstance(mContext)
                            .showOutOfStockProducts(
                                    mContext.getString(R.string.show_out_of_stock_products));
                    Message respMsg = Message.obtain(null, 10);
                    Bundle data = new Bundle();
                    data.putBoolean("REQUEST_STATUS", false);
                    data.putBoolean(mContext.getString(R.string.out_of_stock),
                            outofstockflag);
                    respMsg.setData(data);
                    // The reply is sent from inside a catch block, so a failed send is caught here
                    // and printed.
                    try {
                        replyTo.send(respMsg);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable e) {

                boolean outofstockflag = Utility.getInstance(mContext)
                        .showOutOfStockProducts(
                                mContext.getString(R.string.show_out_of_stock_products));
                Message respMsg = Message.obtain(null, 10);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", false);
                data.putBoolean(mContext.getString(R.string.out_of_stock),
                        outofstockflag);
                respMsg.setData(data);
                try {
                    replyTo.send(respMsg);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }
        };

        AppConfig.ApiSettings settings = null;

        if (settings.useSandbox) {
            WishlistManager.INSTANCE
                    .fetchWishlistItems(context)
                    .a(AndroidSchedulers.mainThread())
                    .b(Schedulers.c())
                    .a(observer);
        } else {
            WishListRepository.INSTANCE
                    .fetchWishList(context)
                    .a(AndroidSchedulers.mainThread())
                    .b(Schedulers.c())
                    .a(observer);
        }
    }

    /**
     * Ends a checkout: clears the saved checkout id and type and, when asked, the cart, then
     * reports the result with what 9.
     */
    private void _handleCompleteCheckoutRequest(Message receivedMsg) {
        try {
            Messenger replyTo = receivedMsg.replyTo;
            Bundle data = receivedMsg.getData();
            // Returns without sending any reply, so the caller gets no response for a message
            // without data.
            if (data==null)
                return;
            // Stays true on the branch that keeps the cart, so that path always reports success.
            boolean success = true;
            String request = data.getString("TAG");
            PlobalFunctions.getInstance(mContext.getApplicationContext());
            // Only the complete-checkout tag is handled here; any other tag returns without a
            // reply.
            if(!request.equalsIgnoreCase(mContext.getString(R.string.completeCheckoutTag)))
                return;

            Bundle responseData = new Bundle();
            // Defaults to true, so a request without completedKey only clears the stored checkout
            // and never clears the cart.
            boolean empty_cart = true;
            if(data.containsKey(mContext.getString(R.string.completedKey))){

                // The flag read under completedKey goes straight into empty_cart, so a true value
                // leaves the stored cart alone and only drops the checkout; a false value also
                // clears the cart.
                empty_cart = data.getBoolean(mContext.getString(R.string.completedKey));
            }
            ShopifyDatabaseHelper shopifyDatabaseHelper = new ShopifyDatabaseHelper(mContext);
            if(!empty_cart) {
                // The in-memory cart, the saved checkout keys and the SDK checkout are cleared
                // only if the database clear succeeded; otherwise the reply carries false and the
                // checkout is left as it was.
                success = shopifyDatabaseHelper.clearCart();
                if(success) {
                    appDataHandler.clearShoppingCart();
                    SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(
                            mContext.getPackageName(), mContext.MODE_PRIVATE).edit();
                    // The checkout id and type are removed together so that no half-saved checkout
                    // is left behind.
                    editor.remove("checkout_id");
                    editor.remove("checkout_type");
                    editor.commit();
                    sdkUtility.clearCheckOut();
                }
            } else {
                SharedPreferences.Editor editor = mContext.getSharedPreferences(
                        mContext.getPackageName(), mContext.MODE_PRIVATE).edit();
                editor.remove("checkout_id");
                editor.remove("checkout_type");
                editor.commit();
                SDKUtility.getInstance(mContext).clearCheckOut();
            }


            // Replies with what 9 whatever the incoming what was.
            Message respMessage = Message.obtain(null,9);
            responseData.putBoolean("REQUEST_STATUS",success);
            respMessage.setData(responseData);
            replyTo.send(respMessage);


        } catch (Exception e) {
            new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


}
