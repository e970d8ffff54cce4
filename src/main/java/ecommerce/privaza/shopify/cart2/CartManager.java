/*
 * Adds products to the locally stored cart and reads the cart and wish list back from the local
 * database. addToCart writes through ShopifyDatabaseHelper and checks the returned status string.
 * Only when that string is neither the add-failed text nor the out-of-stock text does it send
 * analytics, update the AppSession cart and fire a local "cart_update_broadcast". Either way it
 * returns a bundle describing the outcome. The two list readers wrap a fresh database query in an
 * Observable that runs on the RxJava IO scheduler, emits one list and completes.
 */
package ecommerce.privaza.shopify.cart2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.common.LibConstants;
import ecommerce.privaza.shopify.common.RequestHandler;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;

public class CartManager {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards; the class
     * holds no other state.
     */
    private static CartManager instance;

    public static CartManager getInstance() {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    /**
     * Returns a bundle with "REQUEST_STATUS" true only when the database insert did not report the
     * cart_add_failed or out-of-stock string; "is_added_to_cart" defaults to true when the caller's
     * data lacks that key.
     */
    public Bundle addToCart(Context context, Message message, ShoppingCartItem cartItem, Bundle data) {

        // A new helper is built on every call, so each add reads and writes the database directly
        // rather than a cached copy.
        ShopifyDatabaseHelper db = new ShopifyDatabaseHelper(context);
        PlobalFunctions.getInstance(context.getApplicationContext());
        Bundle bundle = new Bundle();
        ProductModel selectedProduct = cartItem.getProduct();
        boolean is_product_availabe_in_cart = true ;
        boolean is_Status_success;
        int quantity = cartItem.getQuantity();
        // Quantities of zero or below are stored as 1, for example 0 becomes 1 and 3 stays 3.
        String status = db.addToCart(cartItem, quantity > 1 ? cartItem.getQuantity() : 1);
        // The status is compared case-insensitively against two localized strings; any other text,
        // including an empty one, counts as success.
        if (!status.equalsIgnoreCase(context.getString(R.string.cart_add_failed)) && !status.equalsIgnoreCase(context.getString(AppResources.StringKeys.outOfStock))) {
            selectedProduct.getProduct_type();
            try {
                // The caller's flag only decides whether analytics is sent; it is echoed back in
                // the result, and on the failure path the initial true is returned.
                if (data.containsKey("is_added_to_cart")){
                    is_product_availabe_in_cart = data.getBoolean("is_added_to_cart");
                }else {
                    is_product_availabe_in_cart = true ;
                }
                if (is_product_availabe_in_cart){
                    Utility utility = Utility.getInstance(context);
                    RequestHandler.getInstance(context).sendCleverTapAddToCartAnalytics(message,data, cartItem,
                            utility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList()));
                }
            } catch (Exception e) {
                // analytics errors do not affect the cart result
            }

            // Positions are copied only when the caller supplied them, so the receiver can tell
            // which list row triggered the add; absent keys stay absent in the result.
            if (data.containsKey(LibConstants.ADAPTER_POSITIOM)) {
                bundle.putInt(LibConstants.ADAPTER_POSITIOM, data.getInt(LibConstants.ADAPTER_POSITIOM));
            }
            if (data.containsKey(LibConstants.PRODUCT_POSITION)) {
                bundle.putInt(LibConstants.PRODUCT_POSITION, data.getInt(LibConstants.PRODUCT_POSITION));
            }

            // The in-memory session cart is touched only after a successful database write,
            // keeping the two in step.
            AppSession.getInstance(context.getApplicationContext()).addOrReplaceCartItem(cartItem);


            bundle.putParcelable(context.getResources().getString(R.string.cart_item_key), cartItem);
            // The broadcast carries no extras, so receivers must re-read the cart themselves.
            Intent intent = new Intent("cart_update_broadcast");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            is_Status_success = true ;
        } else {
            is_Status_success = false ;
        }

        // These keys are written on both paths; the raw database status is stored under the key
        // named by add_to_cart_key, the same text that TAG holds.
        bundle.putString("TAG" , context.getResources().getString(R.string.add_to_cart_key) );
        bundle.putBoolean("is_added_to_cart", is_product_availabe_in_cart);
        bundle.putString(context.getResources().getString(R.string.add_to_cart_key), status);
        bundle.putBoolean("REQUEST_STATUS", is_Status_success );
        return bundle;
    }






    /**
     * Each subscription runs a new query on the IO scheduler; nothing is cached between
     * subscribers.
     */
    public Observable<ArrayList<ShoppingCartItem>> getCartItems(Context context) {
        return observeCallable(() -> loadCartItems(context)
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static ArrayList<ShoppingCartItem> loadCartItems(Context context) throws Exception {
        ShopifyDatabaseHelper db = new ShopifyDatabaseHelper(context);
        return db.getCartItems();
    }


    public Observable<ArrayList<WishListItem>> getWishListItems(Context context) {
        return observeCallable(() -> loadWishListItems(context)
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static ArrayList<WishListItem> loadWishListItems(Context context) throws Exception {
        ShopifyDatabaseHelper db = new ShopifyDatabaseHelper(context);
        return db.getWishList();
    }

    /**
     * Calls the callable once per subscription, emits its result and completes. An exception
     * thrown by call reaches the subscriber as onError, and since RxJava 2 rejects null items, a
     * null list would also arrive as an error.
     */
    private <T> Observable<T> observeCallable(Callable<T> callable) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                emitter.onNext(callable.call());
                emitter.onComplete();
            }
        });
    }

}
