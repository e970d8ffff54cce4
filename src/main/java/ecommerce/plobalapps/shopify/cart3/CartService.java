/*
 * Keeps the local cart, stored through ShopifyDatabaseHelper and mirrored in AppSession, in step
 * with a server-side cart reached through CartRepository. Results go back either as
 * android.os.Message replies on a Messenger, tagged with the constructor's what code, or through a
 * TaskCallback. A typical load runs loadProducts or fetchCartFromServer, which fetches variant
 * data for the ids in tag, marks each local item available or not, and then creates, refreshes or
 * re-fills the server cart. Successful server responses mostly end in saveCart, which caches the
 * cart in SDKUtility and writes its lines back to the database. Each network call is an RxJava
 * chain that works off the main thread and delivers on it; tag, cartItems and callback are shared
 * mutable fields rewritten by several methods.
 */
package ecommerce.plobalapps.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.R;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartLine;
import ecommerce.privaza.shopify.products.fetch.VariantFetcher;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.cart4.CartRepository;
import ecommerce.privaza.shopify.search.ProductListRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.analytics.PrefsStore;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.ResponseHandler;

/**
 * Each instance carries one reply target (what plus messenger) and one tag, so every chained call
 * started from it reports to the same receiver.
 */
public class CartService extends ResponseHandler {
    /**
     * Message code used for every reply this instance sends through messenger.
     */
    private int what;
    private Messenger messenger = null;
    /**
     * Comma-separated variant ids passed to VariantFetcher.fetchVariants; set by the first
     * constructor or rebuilt by collectVariantIds.
     */
    private String tag;
    private Context context = null;
    private SDKUtility sdkUtility;
    PrefsStore preferenceHelper = PrefsStore.getInstance();
    /**
     * Only used by loadProducts: requestJson must hold a "url" entry, and extras is forwarded
     * unchanged to ProductListRequest. When requestJson is null, loadProducts falls back to the
     * variant fetch.
     */
    private JSONObject requestJson, extras;
    /**
     * Set by updateCartItems and clearCart; applyCartDiscounts calls it whenever it is non-null,
     * so a callback left from an earlier call also fires on later discount updates of this
     * instance.
     */
    TaskCallback callback;
    /**
     * Scratch list reassigned by most methods from the database or from AppSession; its contents
     * reflect whichever call ran last, so read it only right after assigning it.
     */
    ArrayList<ShoppingCartItem> cartItems;

    /**
     * Form used for the variant-fetch path: tag is the variant id list that fetchCartFromServer
     * sends.
     */
    public CartService(int what, Messenger messenger, Context context, String tag) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.tag = tag;
        sdkUtility = SDKUtility.getInstance(context);
    }

    /**
     * Form used for the product-list path of loadProducts; tag stays null here, so
     * fetchCartFromServer on this instance passes a null tag unless collectVariantIds runs first.
     */
    public CartService(int what, Messenger messenger, Context context, JSONObject requestJson, JSONObject extras) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.requestJson = requestJson;
        this.extras = extras;
        sdkUtility = SDKUtility.getInstance(context);
    }
    /**
     * messenger stays null and what stays 0 here, so results reach the caller only through a
     * TaskCallback.
     */
    public CartService(Context context) {
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
    }

    /*
     * Loads the cart products from the request url when one is given,
     * otherwise fetches the cart variants from the server.
     * */
    public void loadProducts() {
        // A request JSON selects the product-list path; its results are applied with isRequireOnly
        // true, so the receiver gets only a status reply and no server-cart step follows.
        if (requestJson != null) {
            try {
                // Every {shop_url} placeholder is replaced with the configured shop domain. A
                // missing "url" key throws JSONException, which the outer catch turns into a
                // failure reply.
                String url = requestJson.getString("url").replace("{shop_url}", AppConfig.clientInfo.getMyshopify_domain());
                new ProductListRequest(context, url, extras)
                        .fetchProducts()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new io.reactivex.observers.DisposableObserver() {
                            @Override
                            public void onNext(Object response) {
                                try {
                                    // The cast expects an ArrayList of ProductModel; a
                                    // ClassCastException here is only printed, and no reply is
                                    // sent.
                                    applyProducts((ArrayList<ProductModel>) response, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    sendCartError();
                                } catch (Exception e1) {
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {
                sendCartError();
            }
        } else {
            // Without a request JSON the variant fetch runs with sync false, which after updating
            // availability goes on to create or refresh the server cart.
            fetchCartFromServer(false);
        }
    }

    /**
     * Sends a failure reply with REQUEST_STATUS false under the instance's what code.
     */
    public void sendCartError() {
        Logger.debug("shopify", "Failed to get the cart response");
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString("TAG", context.getString(R.string.tag_cart));
        data.putBoolean("REQUEST_STATUS", false);
        // This second put replaces the cart tag written above, so receivers see TAG "list".
        data.putString("TAG", "list");
        msg.setData(data);
        try {
            // A send failure, including one from a null messenger, lands in the catch below.
            messenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportTask crashReportTask = new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());

        }
    }

    /*
     * Syncs the local cart with the given products and, when isRequireOnly is set,
     * only reports the request status.
     * */
    public void applyProducts(ArrayList<ProductModel> products, boolean isRequireOnly) {
        try {
            // Runs first so the database and AppSession hold the new availability before the
            // status reply; with isRequireOnly false the sync itself sends the full cart list
            // instead.
            syncCartWithProducts(products, isRequireOnly);

            if (isRequireOnly) {

                // Only the product-list path asks for this reply, which carries REQUEST_STATUS
                // true and no item list.
                Message msg = Message.obtain(null, what);
                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", isRequireOnly);
                msg.setData(data);

                messenger.send(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReportTask crashReportTask = new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Marks every cart item as available when its variant is found in the given products
     * and stores the result in the local cart.
     */
    private void syncCartWithProducts(ArrayList<ProductModel> products, boolean isRequireOnly) {


        try {
            AppSession sessionHandler = AppSession.getInstance(context);
            ShopifyDatabaseHelper cart = new ShopifyDatabaseHelper(context);

            // Items come from AppSession, but the session and the reply are afterwards refilled
            // from the database, so changes made on these objects reach receivers only through the
            // updateCartItem writes.
            cartItems = sessionHandler.getShoppingCart();
            Gson gson = new Gson();
            ArrayList<ShoppingCartItem> product2 = new ArrayList<ShoppingCartItem>();
            if (cartItems != null && cartItems.size() > 0) {
                // Each cart item is matched by variant id against every variant of every product.
                // Example: an item with variant A and products P1 [X, A] and P2 [A] matches P1 at
                // index 1; the break ends only the P1 variant loop, so P2 is still scanned and its
                // match at index 0 is applied last.
                for (int cartpos = 0; cartpos < cartItems.size(); cartpos++) {

                    ShoppingCartItem cartItem = cartItems.get(cartpos);

                    String variantId = cartItem.getVariant_id();
                    boolean isMatched = false;
                    if (products.size() > 0) {
                        for (int pPos = 0; pPos < products.size(); pPos++) {
                            ProductModel productModel = products.get(pPos);
                            ArrayList<Variant> variants = productModel.getVariantList();
                            for (int i = 0; i < variants.size(); i++) {
                                Variant variant = variants.get(i);
                                if (variantId.equals(variant.getVariants_Id())) {
                                    String cAttr = "";
                                    try {
                                        // Custom attributes are serialized to a JSON object string
                                        // so the row keeps them; a failure leaves cAttr empty.
                                        if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                                            cAttr = sessionHandler.toJsonObject(cartItem.getCustomAttributes()).toString();
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Stores the full fetched product, with all its variants, and
                                    // marks the row available.
                                    cart.updateCartItem(cartItem.getProduct().getProduct_id(), variantId, gson.toJson(productModel), true, cAttr);


                                    isMatched = true;

                                    try {
                                        // The item gets a clone trimmed to the matched variant,
                                        // keeping the item's own product_type when it has one; if
                                        // cloning fails the item gets the full product.
                                        ProductModel clone = (ProductModel) productModel.clone();
                                        ArrayList<Variant> variants1 = new ArrayList<>();
                                        variants1.add(variant);
                                        if (cartItem.getProduct() != null) {
                                            String product_type = cartItem.getProduct().getProduct_type();
                                            if (!TextUtils.isEmpty(product_type)) {
                                                clone.setProduct_type(product_type);
                                            }
                                        }

                                        clone.setVariantList(variants1);
                                        cartItem.setProduct(clone);
                                    } catch (Exception e) {
                                        cartItem.setProduct(productModel);
                                    }

                                    if (cartItem.getProduct() != null) {
                                        cartItem.setVariant_id(variant.getVariants_Id());
                                        // i is the variant's position in the full product's list,
                                        // not in the trimmed clone, whose only entry sits at 0.
                                        cartItem.setVariantIndex(i);

                                        break;
                                    }
                                }
                            }


                        }
                    }

                    // Unmatched items keep their stored product JSON but are marked unavailable;
                    // an unmatched item with no product gets no database write.
                    if (!isMatched) {
                        if (cartItem.getProduct() != null) {
                            String cAttr = "";
                            try {
                                if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                                    cAttr = sessionHandler.toJsonObject(cartItem.getCustomAttributes()).toString();
                                }
                            } catch (Exception e) {
                            }
                            cart.updateCartItem(cartItem.getProduct().getProduct_id(), variantId, gson.toJson(cartItem.getProduct()), false, cAttr);
                        }
                    }

                    cartItem.setAvailableForSale(isMatched);

                    product2.add(cartItem);


                }
            }

            // AppSession is refreshed from the database so later reads see the rows written above.
            sessionHandler.setShoppingCart(cart.getCartItems());
            // The variant-fetch path sends the whole updated cart here; the product-list path
            // leaves the reply to applyProducts.
            if (!isRequireOnly) {
                Message msg = Message.obtain(null, what);
                Bundle data = new Bundle();
                data.putParcelableArrayList("list", cart.getCartItems());
                data.putBoolean("REQUEST_STATUS", true);
                data.putString("TAG", context.getString(R.string.tag_cart));
                msg.setData(data);
                messenger.send(msg);
            }
        } catch (Exception e) {
            // Any failure, such as a null product list with a non-empty cart, ends here: a crash
            // report is sent and no reply reaches the messenger.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Applies the server cart lines to the local cart and reports the updated cart.
     */
    private void applyCartDiscounts(List<CartLine> list) {


        try {
            AppSession sessionHandler = AppSession.getInstance(context);
            ShopifyDatabaseHelper cart = new ShopifyDatabaseHelper(context);
            cartItems = sessionHandler.getShoppingCart();
            if (cartItems != null && cartItems.size() > 0) {
                // Filled by updateCartLine in the first pass and read by updateAvailQuantity in
                // the second, so the two loops must keep this order.
                HashMap<String, Integer> map = new HashMap<>();
                // With no server lines, or an empty local cart, the database is left as it is, but
                // the reply below is still sent.
                if (list.size() > 0) {
                    cart.resetCartLineItemIds();
                    for (int i = 0; i < list.size(); i++) {
                        cart.updateCartLine(list.get(i), context, map);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        cart.updateAvailQuantity(list.get(i), map);
                    }

                    // Runs after both passes, once every line has been applied.
                    cart.removeUnavailableCartItems();
                }
            }

            // The reply carries rows re-read from the database, not the server lines themselves.
            cartItems = cart.getCartItems();
            sessionHandler.setShoppingCart(cartItems);
            if (callback != null) {
                // Hands the callback the cached server cart from SDKUtility rather than the local
                // list.
                callback.onTaskCompleted(sdkUtility.getCart());
            }
            Message msg = Message.obtain(null, what);
            Bundle data = new Bundle();
            data.putParcelableArrayList("list", cartItems);
            // update_cart_discount_ui marks the reply that follows a server cart response, unlike
            // the plain list reply from syncCartWithProducts.
            data.putBoolean("update_cart_discount_ui", true);
            data.putBoolean("REQUEST_STATUS", true);
            data.putString("TAG", context.getString(R.string.tag_cart));
            msg.setData(data);
            messenger.send(msg);
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Creating cart from local cart
     */
    private void createCart(List<ShoppingCartItem> cartItems) {
        // Builds a new server cart from the given local items; success saves its id and goes
        // through saveCart, failure sends a failure reply.
        CartRepository repository = new CartRepository(context, SDKUtility.getNoCacheGraphClient());
        repository.createCart(cartItems, "", null, null)
                .toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Cart>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Cart response) {
                        handleCart(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.error("ShopifyCartCreateErr", e.getMessage());

                        sendCartError();
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void handleCart(Cart response) {

                        Logger.error("ShopifyCart", "CreateSuccess");
                        // Storing the id under pref_cart_id makes the next
                        // fetchCartFromServer(false) refresh this cart instead of creating another
                        // one.
                        preferenceHelper.putString(context, context.getPackageName(), context.getResources().getString(R.string.pref_cart_id), response.id);
                        saveCart(response);
                    }
                });
    }

    /**
     * Updates the cart lines on the server
     */
    public void updateCartItems(final List<ShoppingCartItem> cartItems, final boolean enableCallback, final TaskCallback callback) {
        // Stored in the field so a later applyCartDiscounts also reports to it.
        this.callback = callback;
        CartRepository repository = new CartRepository(context, SDKUtility.getNoCacheGraphClient());
        repository.updateLines(cartItems)
                .toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Cart>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Cart response) {
                        handleCart(response);

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        Logger.error("ShopifyCartLineUpdatErr", e.getMessage());
                        if (callback != null) {
                            callback.onTaskFailed("failed");
                        }

                    }

                    @Override
                    public void onComplete() {

                    }

                    private void handleCart(Cart response) {
                        if (response != null) {
                            Logger.error("ShopifyCart", "CartUpdateSuccess...." + response.lines.size() + "...." + cartItems.size());

                            sdkUtility.setCart(response);
                            // Without enableCallback the local cart is re-synced: variant ids are
                            // collected into tag, the variants are fetched with sync true, and
                            // that fetch's onComplete re-adds the database items through
                            // insertCartItems. With enableCallback the caller gets the response
                            // directly, so callback must then be non-null.
                            if (!enableCallback) {
                                collectVariantIds();
                                fetchCartFromServer(true);
                            } else {
                                callback.onTaskCompleted(response);
                            }
                        }
                    }
                });
    }



    /**
     * Reads the cart saved on the server. A found cart is cached, emptied and re-filled from the
     * local database, so local items replace the server lines; a fetch error or null cart builds a
     * new server cart from the AppSession items, and with no items nothing happens.
     */
    public void refreshCart() {
        CartRepository cartRepository = new CartRepository(context, SDKUtility.getNoCacheGraphClient());
        cartRepository.fetchCart()
                .toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Cart>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Cart response) {
                        handleCart(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.error("ShopifyCartFetchErr", e.getMessage());

                        AppSession sessionHandler = AppSession.getInstance(context);


                        cartItems = sessionHandler.getShoppingCart();

                        if (cartItems != null && cartItems.size() > 0) {
                            createCart(cartItems);
                        }

                    }

                    @Override
                    public void onComplete() {

                    }

                    private void handleCart(Cart response) {
                        if (response != null) {
                            sdkUtility.setCart(response);

                            removeAllCartItems();
                        } else {
                            AppSession sessionHandler = AppSession.getInstance(context);


                            cartItems = sessionHandler.getShoppingCart();

                            if (cartItems != null && cartItems.size() > 0) {
                                createCart(cartItems);
                            }

                        }


                    }
                });

    }

    /**
     * Called only from refreshCart after a non-null cart was cached, which the loop below reads.
     * The cache is cleared while the removal runs and restored only on failure; on success
     * insertCartItems and saveCart set it again.
     */
    private void removeAllCartItems() {
        final Cart previousCart = sdkUtility.getCart();
        List<ID> cartLineIds = new ArrayList<>();

        for (int i = 0; i < sdkUtility.getCart().lines.size(); i++) {
            cartLineIds.add(new ID(sdkUtility.getCart().lines.get(i).id));
            Logger.error("CartRemoveId" + i, sdkUtility.getCart().lines.get(i).id + "...." + sdkUtility.getCart().lines.get(i).merchandiseId);
        }
        sdkUtility.setCart(null);
        CartRepository repository = new CartRepository(context, SDKUtility.getNoCacheGraphClient());
        repository.removeLines(cartLineIds)
                .toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Cart>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Cart response) {
                        handleCart(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        sdkUtility.setCart(previousCart);
                        Logger.error("ShopifyCartRemoveErr", e.getMessage());
                        String msg = e.getMessage();
                        if (msg.contains("The merchandise line with id")) {

                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    private void handleCart(Cart response) {
                        Logger.error("ShopifyCart", "CartRemoveSuccess");
                        // The removal response is not cached; the cart returned by the following
                        // add is.
                        insertCartItems();
                    }
                });

    }

    /**
     * Removes every server line, then either re-syncs or reports "removed". Needs a cached cart in
     * SDKUtility, since the loop reads its lines.
     */
    public void clearCart(TaskCallback callback) {
        final Cart previousCart = sdkUtility.getCart();
        // The callback passed in replaces any callback already set, for example by
        // updateCartItems. The onError and handleCart code below uses the passed-in
        // parameter, not the field.
        this.callback = callback;
        List<ID> cartLineIds = new ArrayList<>();
        cartLineIds.clear();
        for (int i = 0; i < sdkUtility.getCart().lines.size(); i++) {
            cartLineIds.add(new ID(sdkUtility.getCart().lines.get(i).id));
            Logger.error("CartRemoveId" + i, sdkUtility.getCart().lines.get(i).id + "...." + sdkUtility.getCart().lines.get(i).merchandiseId);
        }
        // Cleared while the removal runs; onError puts previousCart back.
        sdkUtility.setCart(null);
        CartRepository repository = new CartRepository(context, SDKUtility.getNoCacheGraphClient());
        repository.removeLines(cartLineIds)
                .toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Cart>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Cart response) {
                        handleCart(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        sdkUtility.setCart(previousCart);
                        if (callback != null) {
                            callback.onTaskFailed("fail");
                        }
                        Logger.error("ShopifyCartRemoveBIdErr", e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }

                    private void handleCart(Cart response) {
                        if (response != null) {
                            ShopifyDatabaseHelper cart = new ShopifyDatabaseHelper(context);
                            AppSession sessionHandler = AppSession.getInstance(context);
                            // Only server lines were removed and the database rows are untouched,
                            // so a non-empty local cart is re-synced and re-added through
                            // fetchCartFromServer(true) and insertCartItems.
                            sessionHandler.setShoppingCart(cart.getCartItems());
                            Logger.error("ShopifyCart", "CartRemoveByIdSuccess..." + sessionHandler.getShoppingCart().size());
                            if (sessionHandler.getShoppingCart().size() > 0) {
                                collectVariantIds();
                                fetchCartFromServer(true);
                            } else {
                                // Empty local cart: discount totals are recomputed from the
                                // removal response, and the callback gets the string "removed"
                                // rather than a Cart.
                                sdkUtility.calculateDiscountAmount(response);
                                if (callback != null) {
                                    callback.onTaskCompleted("removed");
                                }
                            }
                        }

                    }
                });

    }

    /**
     * Adds every database item as a line to the current server cart and saves the result through
     * saveCart. With no items nothing is sent and no reply follows.
     */
    private void insertCartItems() {
        AppSession sessionHandler = AppSession.getInstance(context);
        ShopifyDatabaseHelper cart = new ShopifyDatabaseHelper(context);
        // Reads the database, not AppSession, so it sees rows written by syncCartWithProducts.
        cartItems = cart.getCartItems();
        if (cartItems != null && cartItems.size() > 0) {
            CartRepository repository = new CartRepository(context, SDKUtility.getNoCacheGraphClient());
            repository.addLines(cartItems)
                    .toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<Cart>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(Cart response) {
                            handleCart(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Set only when a variant named in the error matches a local item;
                            // only then is the cart refreshed.
                            boolean hasOtherError = false;
                            Logger.error("ShopifyCartInsertErr", e.getMessage());
                            // Marks the variants named in the error message as unavailable and refetches the cart
                            try {

                                String message = e.getMessage();
                                String[] split = message.split("\\.");

                                for (int vi = 0; vi < split.length; vi++) {
                                    String vId = split[vi];
                                    //gid://shopify/ProductVariant/12
                                    vId = vId.split("gid://shopify/ProductVariant/")[1].split("\\s+")[0];

                                    Log.e("VariantId", vId);

                                    for (int i = 0; i < cartItems.size(); i++) {
                                        ShoppingCartItem shoppingCartItem = cartItems.get(i);
                                        if (vId.trim().equals(shoppingCartItem.getVariant_id())) {
                                            hasOtherError = true;
                                            String cAttr = "";
                                            try {
                                                if (shoppingCartItem.getCustomAttributes() != null && shoppingCartItem.getCustomAttributes().size() > 0) {
                                                    cAttr = sessionHandler.toJsonObject(shoppingCartItem.getCustomAttributes()).toString();
                                                }
                                            } catch (Exception ee) {
                                            }

                                            // Marks the matching row unavailable with its stored
                                            // product JSON, the same write syncCartWithProducts
                                            // makes for unmatched items.
                                            cart.updateCartItem(shoppingCartItem.getProduct().getProduct_id(), vId.trim(), new Gson().toJson(shoppingCartItem.getProduct()), false, cAttr);
                                        }
                                    }


                                }

                                // The session is refreshed from the database before refreshCart,
                                // whose fallback paths read AppSession.
                                if (hasOtherError) {
                                    sessionHandler.setShoppingCart(cart.getCartItems());
                                    refreshCart();

                                }


                            } catch (Exception eee) {
                                eee.printStackTrace();
                            }

                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                            Logger.error("onComplete", "onComplete");
                        }

                        private void handleCart(Cart response) {
                            if (response != null) {
                                Logger.error("ShopifyCart", "CartInsertSuccess..." + response.lines.size());

                                saveCart(response);

                            }
                        }
                    });
        }
    }

    /**
     * Adds only the given new items to the server cart. A null or empty list does nothing, and the
     * callback is not called.
     */
    public void addCartItems(ArrayList<ShoppingCartItem> newCartItems, final TaskCallback callback) {

        if (newCartItems != null && newCartItems.size() > 0) {
            CartRepository cartRepository = new CartRepository(context, SDKUtility.getNoCacheGraphClient());
            io.reactivex.Single<Cart> cartRequest = cartRepository.addLines(newCartItems);
            // The cached cart is cleared before the add request is subscribed and is set again
            // on success. A failed add puts the previous cart back.
            final Cart previousCart = sdkUtility.getCart();
            // The cached cart is read into previousCart before being cleared, so onError can
            // restore it.
            sdkUtility.setCart(null);
            cartRequest.toObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<Cart>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(Cart response) {
                            handleCart(response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            sdkUtility.setCart(previousCart);
                            Logger.error("ShopifyCartInsertErrdir", e.getMessage());
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onTaskFailed("error");
                            }

                        }

                        @Override
                        public void onComplete() {
                            Logger.error("onComplete", "onComplete");
                        }

                        private void handleCart(Cart response) {
                            if (response != null) {
                                Logger.error("ShopifyCart", "CartInsertSuccess..." + response.lines.size());

                                // The cart is cached and the callback answered before saveCart,
                                // which repeats the caching and discount step, writes the lines
                                // into the database and sends the update reply.
                                sdkUtility.setCart(response);
                                sdkUtility.calculateDiscountAmount(response);
                                if (callback != null) {
                                    callback.onTaskCompleted(response);
                                }
                                saveCart(response);

                            }
                        }
                    });
        }
    }

    /**
     * Caches the server cart, recomputes its discount totals and writes its lines into the local
     * database; successful create, add and insert responses end here. applyCartDiscounts reads the
     * lines back from the cache, so setCart must come first.
     */
    public void saveCart(Cart response) {
        sdkUtility.setCart(response);
        sdkUtility.calculateDiscountAmount(response);
        applyCartDiscounts(sdkUtility.getCart().lines);
    }

    /**
     * Sends the buyer identity to the server cart. With refresh false the returned cart is cached
     * and applied as saveCart does; with refresh true it is not cached and refreshCart rebuilds
     * the cart.
     */
    public void updateBuyer(final boolean refresh) {
        CartRepository repository = new CartRepository(context, SDKUtility.getNoCacheGraphClient());
        repository.updateBuyerIdentity()
                .toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Cart>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Cart response) {
                        handleCart(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error("ShopifyCartBuyerUpdtErr", e.getMessage());

                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        Logger.error("BuyerUpdate", "onComplete");
                    }

                    private void handleCart(Cart response) {
                        if (response != null) {
                            Logger.error("ShopifyCart", "cartBuyerUpdateSuccess");
                            if (!refresh) {
                                sdkUtility.setCart(response);
                                sdkUtility.calculateDiscountAmount(response);
                                applyCartDiscounts(sdkUtility.getCart().lines);
                            } else {
                                refreshCart();
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the variants listed in tag and syncs local availability with them; onNext sends the
     * cart list reply. The follow-up step runs in onComplete, so it is skipped when the fetch
     * fails.
     */
    public void fetchCartFromServer(final boolean sync) {
        // The logged-in flag is read when the call starts, not when the fetch completes.
        boolean email = preferenceHelper.getBoolean(context, context.getPackageName(), context.getString(R.string.pref_customer_logged_in), false);
        VariantFetcher shopifyVariantFetcher = new VariantFetcher(SDKUtility.getNoCacheGraphClient(), context);
        io.reactivex.observers.DisposableObserver resultObserver = shopifyVariantFetcher.fetchVariants(tag)
                .toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object response) {
                        try {
                            applyProducts((ArrayList<ProductModel>) response, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            sendCartError();
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onComplete() {
                        // sync true re-adds the local items to the existing server cart; callers
                        // in this class that pass it run collectVariantIds first so tag matches
                        // the database.
                        if (sync) {
                            insertCartItems();
                        } else {
                            AppSession sessionHandler = AppSession.getInstance(context);

                            cartItems = sessionHandler.getShoppingCart();

                            // No saved cart id: a new server cart is created from the AppSession
                            // items, or nothing happens when there are none. With a saved id,
                            // logged-in customers update the buyer identity and then refresh;
                            // others refresh directly.
                            if (preferenceHelper.getString(context, context.getPackageName(), context.getResources().getString(R.string.pref_cart_id), "").isEmpty()) {
                                if (cartItems != null && cartItems.size() > 0) {

                                    createCart(cartItems);
                                }
                            } else {
                                if (email) {
                                    updateBuyer(true);
                                } else {
                                    refreshCart();
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Rebuilds tag from the database items: each item's variant id plus every variant_id listed in
     * its pa_linked_products attribute. Example: items with variants 1 and 2, where item 2 has
     * pa_linked_products [{"variant_id":"3"}], give a tag holding 1, 2 and 3 joined by commas, in
     * HashSet order rather than cart order. An empty database leaves tag unchanged.
     */
    public void collectVariantIds() {
        Set<String> strings = new HashSet<>();
        ShopifyDatabaseHelper cart = new ShopifyDatabaseHelper(context);
        cartItems = cart.getCartItems();
        LinkedHashMap<String, String> customAttributes;
        for (int i = 0; i < cartItems.size(); i++) {
            ProductModel product = cartItems.get(i).getProduct();
            strings.add(cartItems.get(i).getVariant_id());
            customAttributes = cartItems.get(i).getCustomAttributes();
            LinkedHashMap<String, String> updatedCustomerAttributes = new LinkedHashMap<>();
            boolean isUpdate = false;
            // An exclude key drops that attribute, compared without case, from a local copy used
            // only for the linked-products check below; the item itself is not changed. If the
            // excluded key is pa_linked_products, that item's linked variants are not added.
            if (product.getExcludeProperties() != null) {
                String excludePropertyKey = product.getExcludeProperties();
                if (!TextUtils.isEmpty(excludePropertyKey)) {
                    for (Map.Entry<String, String> stringStringEntry : customAttributes.entrySet()) {
                        String key = stringStringEntry.getKey();
                        String value = stringStringEntry.getValue();

                        if (!excludePropertyKey.equalsIgnoreCase(key)) {
                            updatedCustomerAttributes.put(key, value);
                        }
                    }
                    isUpdate = true;
                }
            }

            if (isUpdate) {
                customAttributes = updatedCustomerAttributes;
            }

            if (customAttributes != null && customAttributes.containsKey("pa_linked_products")) {
                try {
                    String pa_linked_products = customAttributes.get("pa_linked_products");
                    JSONArray jsonArray = new JSONArray(pa_linked_products);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        // getString throws when an entry lacks variant_id, and the catch then
                        // skips the rest of that item's array; ids already added stay in the set.
                        String variant_id = jsonObject.getString("variant_id");
                        if (!TextUtils.isEmpty(variant_id)) {
                            strings.add(variant_id);
                        }
                    }
                } catch (Exception e) {
                }

            }
            // Rejoined on every pass, so only the value after the last item matters; duplicates
            // are already merged by the set.
            tag = TextUtils.join(",", strings);
        }
    }
}
