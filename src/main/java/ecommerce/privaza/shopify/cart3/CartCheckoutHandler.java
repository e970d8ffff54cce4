/*
 * Turns a list of shopping-cart items into checkout line items and reports the outcome
 * asynchronously through an Android Messenger. submitCart picks one of three routes. Without an
 * SDK key and app id it reports success with no lines. With a config object it posts product and
 * variant ids to a URL and matches the returned product models in mapLineItems. Otherwise it
 * creates a remote cart, or adds to or updates the existing one, and maps the returned cart lines
 * in mapCartLines or mapCheckoutLines. Results reach the caller as a Message built by sendSuccess
 * or sendError, and the shared stockAvailable flag set during mapping picks the out-of-stock error
 * text.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.cart4.CartRepository;
import ecommerce.privaza.shopify.search.ProductListRequest;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.service.model.Cart;
import ecommerce.privaza.shopify.service.model.CartLine;
import ecommerce.privaza.shopify.service.model.LineItem;
import ecommerce.plobalapps.shopify.cart3.CartService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.ConnectivityChecker;

/**
 * Holds one checkout request's inputs, fixed at construction. The exception is stockAvailable: it
 * is only ever set to false, so an instance that is used again keeps a false value from an earlier
 * run.
 */
public class CartCheckoutHandler {
    /**
     * Messenger for communicating with the service.
     */
    private Messenger messenger = null;
    /**
     * The what code of every Message sent back, whether it reports success or failure, so the
     * receiver can tell this request's replies apart.
     */
    private int messageWhat;
    private Context context = null;
    /**
     * Items to check out. Each needs a non-null product, and on the existing-cart route each
     * item's selling plan id has equals called on it. The mapping code reads and changes these
     * same objects (setProduct, setHas_discount_allocation).
     */
    private ArrayList<ShoppingCartItem> cartItems;
    /**
     * When non-null, selects the product-list route. It must then hold a "url" string, in which a
     * {shop_url} placeholder is replaced with the shop domain.
     */
    private JSONObject config;
    private SDKUtility sdkUtility;
    /**
     * Compared case-insensitively with the mode_new_cart string both when choosing create versus
     * edit and when choosing the error text.
     */
    private String mode;


    /**
     * Stores the request inputs and does no network work. Nothing starts until submitCart is
     * called.
     */
    public CartCheckoutHandler(int messageWhat, Messenger messenger, Context context, ArrayList<ShoppingCartItem> cartItems, JSONObject config, String mode) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        this.cartItems = cartItems;
        this.config = config;
        // Shared SDK helper whose getCart() tells whether a remote cart already exists and what
        // lines it holds.
        this.sdkUtility = SDKUtility.getInstance(context);
        this.mode = mode;
        // Normalizing null or empty to "" lets the later equalsIgnoreCase and isEmpty calls run on
        // mode without a null check.
        if (TextUtils.isEmpty(this.mode)) {
            this.mode = "";
        }
    }

    /**
     * Starts the checkout and returns at once on the network routes, and the outcome arrives later
     * as a Message. Rx results are observed on the main thread. CartService callbacks go straight
     * to mapCartLines.
     */
    public void submitCart() {

        Utility utility = Utility.getInstance(context);
        String sdkApiKey = utility.get_Sdk_api_key();
        String appID = utility.get_Sdk_App_ID();
        // Both the SDK key and the app id must be non-empty. Otherwise the caller gets a success
        // message with an empty checkout URL, and the stored line item list is left as it was,
        // because sendSuccess only stores a non-null list.
        if (!TextUtils.isEmpty(sdkApiKey) && !TextUtils.isEmpty(appID)) {
            if (config == null) {
                ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
                HashSet<String> variant_id_list = new HashSet<>();
                // Collects each item's variant id and the variant ids of its linked products into
                // a set, so duplicates collapse. For example, two items with variant 11, one
                // linking variant 12, give {11, 12}.
                for (int i = 0; i < this.cartItems.size(); i++) {
                    ShoppingCartItem tempItem = this.cartItems.get(i);
                    ProductModel tempProduct = tempItem.getProduct();
                    String variant_id = tempItem.getVariant_id();
                    variant_id_list.add(variant_id);
                    LinkedHashMap<String, String> filteredAttr = new LinkedHashMap<String, String>();
                    cartItems.add(tempItem);
                    LinkedHashMap<String, String> customAttributes = tempItem.getCustomAttributes();
                    boolean hasExcludedProprties = false;
                    // The product may name one custom attribute key to drop, matched without
                    // regard to case. For example, an exclusion "Gift" removes key "gift" and
                    // copies the other entries in their original order.
                    if (tempProduct.getExcludeProperties() != null && !TextUtils.isEmpty(tempProduct.getExcludeProperties())) {
                        String excluded_prty = tempProduct.getExcludeProperties();
                        hasExcludedProprties = true;
                        {
                            for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                                String key = entry.getKey();
                                String value = entry.getValue();
                                if (excluded_prty.equalsIgnoreCase(key)) {
                                    continue;
                                }
                                filteredAttr.put(key, value);
                            }
                        }
                    }
                    // With no exclusion the item's own map object is used directly rather than a
                    // filtered copy.
                    if (!hasExcludedProprties) {
                        filteredAttr = customAttributes;
                    }

                    // pa_linked_products holds a JSON array of objects. A parse error or a missing
                    // variant_id ends the reading of that array silently, and any ids read before
                    // the failure stay in the set.
                    if (filteredAttr != null && filteredAttr.containsKey("pa_linked_products")) {
                        try {
                            String linkedItems = filteredAttr.get("pa_linked_products");
                            JSONArray jsonArray = new JSONArray(linkedItems);
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(k);
                                String varId = jsonObject.getString("variant_id");
                                if (!TextUtils.isEmpty(varId)) {
                                    variant_id_list.add(varId);
                                }
                            }

                        } catch (Exception e) {
                        }
                    }
                }
                // Joins the set with commas, for example "11,12". HashSet gives no fixed order.
                String variant_ids = TextUtils.join(",", variant_id_list);
                // In new-cart mode, or while there is no SDK cart yet, a fresh cart is created from
                // every selected item. Otherwise the existing SDK cart is edited.
                if (mode.equalsIgnoreCase(context.getString(AppResources.StringKeys.mode_new_cart)) || sdkUtility.getCart() == null) {
                    // Creation sends the full item list. createCart later picks a mapper by
                    // comparing the number of returned lines with the number of items.
                    createCart(this.cartItems);
                } else {
                    ArrayList<ShoppingCartItem> itemsToAdd = new ArrayList<>();
                    // Only when the item count differs from the cart's line count does it search
                    // for items that have no line. Equal counts go straight to an update of all
                    // items.
                    if (this.cartItems.size() != sdkUtility.getCart().lines.size()) {

                        for (int i = 0; i < this.cartItems.size(); i++) {
                            boolean itemFound = false;
                            ShoppingCartItem cartItem = this.cartItems.get(i);

                            for (int j = 0; j < sdkUtility.getCart().lines.size(); j++) {
                                // Cart lines carry GIDs, so the prefixes are stripped to compare
                                // with the items' bare ids. A match needs both the variant and the
                                // selling plan to agree, so the same variant on a different plan
                                // counts as missing.
                                String variantGiDId = sdkUtility.getCart().lines.get(j).variantGid.replace("gid://shopify/ProductVariant/", "");
                                String sellingPlanGrpId = sdkUtility.getCart().lines.get(j).sellingPlanGid.replace("gid://shopify/SellingPlan/", "");
                                if (cartItem.getVariant_id().equals(variantGiDId) && cartItem.getSelling_plan_id().equals(sellingPlanGrpId)) {
                                    itemFound = true;
                                    break;
                                }

                            }

                            if (!itemFound) {
                                itemsToAdd.add(cartItem);
                            }

                        }

                        // Only the unmatched items are sent to addCartItems. The callback still
                        // maps the full item list, so every item, old or new, must appear among
                        // the returned lines.
                        if (itemsToAdd.size() > 0) {

                            new CartService(context).addCartItems(itemsToAdd, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object responseObject) {
                                    // The response is cast to Cart, and the lines come back with
                                    // the checkout URL that sendSuccess passes on.
                                    Cart cart = (Cart) responseObject;
                                    mapCartLines(CartCheckoutHandler.this.cartItems, cart.lines, cart.checkoutUrl);
                                }

                                @Override
                                public void onTaskFailed(Object errorObject) {
                                    // -1000 makes sendError choose a cart create, update or
                                    // out-of-stock message rather than the generic one.
                                    sendError(-1000);
                                }
                            });
                        } else {
                            // Counts differ but every item already has a line (for example, the
                            // cart holds extra lines), so all items are sent as an update instead.
                            new CartService(context).updateCartItems(CartCheckoutHandler.this.cartItems, true, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object responseObject) {
                                    Cart cart = (Cart) responseObject;
                                    mapCartLines(CartCheckoutHandler.this.cartItems, cart.lines, cart.checkoutUrl);
                                }

                                @Override
                                public void onTaskFailed(Object errorObject) {
                                    sendError(-1000);
                                }
                            });
                        }

                    } else {

                        // Equal counts skip the per-item search and send every item as an update.
                        new CartService(context).updateCartItems(CartCheckoutHandler.this.cartItems, true, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object responseObject) {
                                Cart cart = (Cart) responseObject;
                                mapCartLines(CartCheckoutHandler.this.cartItems, cart.lines, cart.checkoutUrl);
                            }

                            @Override
                            public void onTaskFailed(Object errorObject) {
                                sendError(-1000);
                            }
                        });


                    }
                }
            } else {
                // A JSON error while building the request body or reading "url" lands in the outer
                // catch, and no message is sent for this call.
                try {
                    ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
                    // Request body entries. For each item, its linked-product objects that have a
                    // non-empty product_id are added whole, with all their keys, before the item's
                    // own {product_id, variant_id} object.
                    JSONArray productsArray = new JSONArray();
                    for (int i = 0; i < this.cartItems.size(); i++) {
                        JSONObject productObj = new JSONObject();
                        ShoppingCartItem tempItem = this.cartItems.get(i);
                        productObj.put("product_id", tempItem.getProduct().getProduct_id());
                        productObj.put("variant_id", tempItem.getVariant_id());
                        // This local list holds the same item objects as the field and is what
                        // mapLineItems matches against the fetched products.
                        cartItems.add(tempItem);
                        ProductModel tempProduct = tempItem.getProduct();
                        LinkedHashMap<String, String> filteredAttr = new LinkedHashMap<String, String>();
                        LinkedHashMap<String, String> customAttributes = tempItem.getCustomAttributes();
                        boolean hasExcludedProprties = false;
                        if (tempProduct.getExcludeProperties() != null && !TextUtils.isEmpty(tempProduct.getExcludeProperties())) {
                            String excluded_prty = tempProduct.getExcludeProperties();
                            hasExcludedProprties = true;
                            {
                                for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();
                                    if (excluded_prty.equalsIgnoreCase(key)) {
                                        continue;
                                    }
                                    filteredAttr.put(key, value);
                                }
                            }
                        }
                        if (!hasExcludedProprties) {
                            filteredAttr = customAttributes;
                        }

                        if (filteredAttr != null && filteredAttr.containsKey("pa_linked_products")) {
                            try {
                                String linkedItems = filteredAttr.get("pa_linked_products");
                                JSONArray jsonArray = new JSONArray(linkedItems);
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    String proId = jsonObject.getString("product_id");
                                    if (!TextUtils.isEmpty(proId)) {
                                        productsArray.put(jsonObject);
                                    }
                                }

                            } catch (Exception e) {
                            }
                        }
                        // Order example: item A linking product L gives [L, A]. Item B then
                        // follows as [L, A, B].
                        productsArray.put(productObj);
                    }

                    JSONObject jsonObject = new JSONObject();
                    // Wraps the array as {"json_data": [...]} for ProductListRequest.
                    jsonObject.put("json_data", productsArray);
                    String url = config.getString("url");
                    // The shop domain comes from AppConfig.clientInfo. A URL without the
                    // placeholder is used unchanged.
                    url = url.replace("{shop_url}", AppConfig.clientInfo.getMyshopify_domain());
                    // The fetch runs on the io scheduler, and results are delivered on the Android
                    // main thread, so mapLineItems and the Messenger send run there.
                    new ProductListRequest(context, url, jsonObject)
                            .fetchProducts()
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe(new io.reactivex.observers.DisposableObserver() {
                                @Override
                                public void onNext(Object o) {
                                    // The emitted object is cast unchecked to a list of
                                    // ProductModel.
                                    onProducts((ArrayList<ProductModel>) o);
                                }

                                public void onProducts(ArrayList<ProductModel> lProductModels) {
                                    try {
                                        // mapLineItems reports its own failures as -4000. This
                                        // catch only prints anything that escapes it.
                                        mapLineItems(cartItems, lProductModels);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        // A fetch failure reports -4000, which sendError turns
                                        // into the no-internet text when offline and the generic
                                        // failure text otherwise.
                                        sendError(-4000);
                                    } catch (Exception e1) {
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } catch (Exception e) {
                }
            }

        } else {
            // No SDK credentials: success with null lines and an empty checkout URL.
            sendSuccess(null, "");
        }


    }

    /**
     * Cleared when a cart creation fails or a cart line reports no available quantity. sendError
     * reads it in new-cart mode to choose between the out-of-stock and the create-failed text.
     */
    boolean stockAvailable = true;


    /**
     * Creates a remote cart through CartRepository with a no-cache GraphQL client. The Single is
     * turned into an Observable, the work runs on a new thread and the result is delivered on the
     * main thread.
     */
    private void createCart(List<ShoppingCartItem> cartItems) {
        CartRepository cartRepository =
                new CartRepository(context, SDKUtility.getNoCacheGraphClient());
        cartRepository.createCart(cartItems, "",null, null)
                .toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleCart((Cart) o);
                    }

                    // Cart creation can return more lines than were requested (for example, linked
                    // products). In that case the lines are checked in aggregate by
                    // mapCheckoutLines, and otherwise each item is matched to a line in
                    // mapCartLines.
                    public void handleCart(Cart cart) {
                        Logger.verbose("ShopifyCart", "CreateSuccess");
                        if (cart.lines.size() > cartItems.size()) {
                            mapCheckoutLines(cart.lines, cart.checkoutUrl, cartItems);
                        } else {
                            mapCartLines(CartCheckoutHandler.this.cartItems, cart.lines,  cart.checkoutUrl);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A create error clears stockAvailable before reporting -1000. In new-cart
                        // mode while online, sendError then shows the out-of-stock message for any
                        // creation failure.
                        t.printStackTrace();
                        Logger.error("ShopifyCartCreateErr", t.getMessage());
                        try {
                            stockAvailable = false;
                            sendError(-1000);
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds line items from products fetched by ProductListRequest. For each item it filters
     * attributes, adds lines for linked products, then finds the item's own variant. Success needs
     * every item's variant found, and the list is sent with an empty checkout URL.
     */
    private void mapLineItems(ArrayList<ShoppingCartItem> cartItems, ArrayList<ProductModel> productModels) {
        //Process Product for Variant
        List<LineItem> lineItems = new ArrayList<>();
        // Set to false when an item's variant is not found. That stops the loop, and an error is
        // sent instead of the partial list.
        boolean isSuccess = true;
        try {
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem cartItem = cartItems.get(i);
                LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
                ProductModel productModel = cartItem.getProduct();
                LinkedHashMap<String, String> filteredAttr = new LinkedHashMap<String, String>();
                LinkedHashMap<String, String> customAttributes = cartItem.getCustomAttributes();
                boolean hasExcludedProprties = false;
                if (productModel.getExcludeProperties() != null && !TextUtils.isEmpty(productModel.getExcludeProperties())) {
                    String excluded_prty = productModel.getExcludeProperties();
                    hasExcludedProprties = true;
                    {
                        for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (excluded_prty.equalsIgnoreCase(key)) {
                                continue;
                            }
                            filteredAttr.put(key, value);
                        }
                    }
                }
                if (!hasExcludedProprties) {
                    filteredAttr = customAttributes;
                }

                // Empty or null attribute maps skip both linked-product handling and attribute
                // copying, so the item's line gets an empty attribute map.
                if (filteredAttr != null
                        && filteredAttr.size() > 0) {

                    // Unlike in submitCart, a malformed pa_linked_products value here throws to
                    // the outer catch and the whole request fails with -4000.
                    if (filteredAttr.containsKey("pa_linked_products")) {

                        String linkedItems = filteredAttr.get("pa_linked_products");
                        JSONArray jsonArray = new JSONArray(linkedItems);
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            String linkedProId = jsonObject.getString("product_id");
                            String linkedVanId = jsonObject.getString("variant_id");
                            for (int j = 0; j < productModels.size(); j++) {
                                ProductModel linkedProduct = productModels.get(j);
                                if (linkedProduct.getProduct_id().equals(linkedProId)) {
                                    // A linked product's line takes the parent item's quantity and
                                    // carries no attributes.
                                    int qty = cartItem.getQuantity();
                                    for (int k1 = 0; k1 < linkedProduct.getVariantList().size(); k1++) {
                                        Variant var = linkedProduct.getVariantList().get(k1);
                                        if (linkedVanId.equals(var.getVariants_Id())) {
                                            //Stock level Check
                                            if (var.isQuantityCheck()) {
                                                continue;
                                            }

                                            String first;
                                            String linkedVariantId = linkedVanId;
                                            // The line id comes from IDutility.getEndPointwithID
                                            // given the variant GID prefix and the bare linked
                                            // variant id, trimmed.
                                            first = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", linkedVariantId).trim();

                                            LineItem lineItem = new LineItem(first,
                                                    linkedProduct.getProduct_id(),
                                                    linkedProduct.getTitle(), var.getTitle(), qty, null,
                                                    new BigDecimal(var.getPrice()), null, null);
                                            lineItems.add(lineItem);
                                            break;
                                        }

                                    }
                                }
                            }

                        }
                    }

                    // Visible attributes exclude hide_from_display and pa_linked_products. For
                    // example, {color: red, hide_from_display: x, pa_linked_products: [...]}
                    // becomes {color: red}.
                    for (String key : filteredAttr.keySet()) {

                        if (key.equals("hide_from_display")) {
                            continue;

                        }

                        if (key.equals("pa_linked_products")) {
                            continue;
                        }

                        String value = filteredAttr.get(key);
                        attributes.put(key, value);
                    }
                }


                // Tracks whether this item's own variant produced a line. Only that, not linked
                // lines, decides success.
                boolean isVFound = false;
                //PRoducts
                for (int j = 0; j < productModels.size(); j++) {
                    ProductModel productModel1 = productModels.get(j);
                    if (productModel1.getProduct_id().equals(productModel.getProduct_id())) {
                        String variantId = cartItem.getVariant_id();
                        int qty = cartItem.getQuantity();
                        //Variants
                        for (int k = 0; k < productModel1.getVariantList().size(); k++) {
                            Variant var = productModel1.getVariantList().get(k);
                            if (variantId.equals(var.getVariants_Id())) {
                                //Stock level Check
                                if (var.isQuantityCheck()) {
                                    continue;
                                }

                                String first;
                                first = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId).trim();
                                // Replaces the item's product with the fetched model, which
                                // changes the shared item object held in the field list as well.
                                cartItem.setProduct(productModel1);
                                LineItem lineItem = new LineItem(first,
                                        productModel1.getProduct_id(),
                                        productModel1.getTitle(), var.getTitle(), qty,
                                        null, new BigDecimal(var.getPrice()), null, attributes);
                                lineItems.add(lineItem);
                                isVFound = true;
                                break;
                            }

                        }
                    }
                }
                // Stops at the first unmatched item. Lines already built are discarded, because
                // only the error is sent.
                if (!isVFound) {
                    isSuccess = false;
                    break;
                }
            }

            // The product-list route has no remote cart, so the checkout URL sent is empty.
            if (isSuccess && lineItems != null && lineItems.size() > 0) {
                sendSuccess(lineItems, "");
            } else {
                sendError(-1000);
            }
        } catch (Exception e) {
            sendError(-4000);
            return;
        }
    }

    /**
     * Maps the items to lines of the remote cart. The list named productModels holds CartLine
     * objects. Each item must match a line by product, variant, selling plan and discount flag.
     * Its requested quantity must not exceed the line's quantity, and the line must have stock.
     * The checkout URL is sent on success.
     */
    private void mapCartLines(ArrayList<ShoppingCartItem> cartItems, List<CartLine> productModels, String checkoutUrl) {
        //Process Product for Variant
        List<LineItem> lineItems = new ArrayList<>();
        boolean isSuccess = true;
        try {
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingCartItem cartItem = cartItems.get(i);
                LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
                ProductModel productModel = cartItem.getProduct();

                LinkedHashMap<String, String> filteredAttr = new LinkedHashMap<String, String>();
                LinkedHashMap<String, String> customAttributes = cartItem.getCustomAttributes();
                boolean hasExcludedProprties = false;
                if (productModel.getExcludeProperties() != null && !TextUtils.isEmpty(productModel.getExcludeProperties())) {
                    String excluded_prty = productModel.getExcludeProperties();
                    hasExcludedProprties = true;
                    {
                        for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (excluded_prty.equalsIgnoreCase(key)) {
                                continue;
                            }
                            filteredAttr.put(key, value);
                        }
                    }
                }
                if (!hasExcludedProprties) {
                    filteredAttr = customAttributes;
                }

                if (filteredAttr != null
                        && filteredAttr.size() > 0) {

                    if (filteredAttr.containsKey("pa_linked_products")) {

                        String linkedItems = filteredAttr.get("pa_linked_products");
                        JSONArray jsonArray = new JSONArray(linkedItems);
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            String linkedProId = jsonObject.getString("product_id");
                            String linkedVanId = jsonObject.getString("variant_id");
                            for (int j = 0; j < productModels.size(); j++) {
                                CartLine cartLine = productModels.get(j);
                                // Prefixes are stripped so the line's ids compare with the bare
                                // ids in the linked-product JSON and on the item.
                                String proID = cartLine.productGid.replace("gid://shopify/Product/", "");
                                String variantID = cartLine.variantGid.replace("gid://shopify/ProductVariant/", "");
                                String sellingPlanId = cartLine.sellingPlanGid.replace("gid://shopify/SellingPlan/", "");
                                if (proID.equals(linkedProId)) {
                                    int qty = cartItem.getQuantity();
                                    // A linked line matches on product and variant, and its
                                    // selling plan must equal the parent item's plan. The line
                                    // item uses the cart line's quantity and price rather than the
                                    // parent's quantity.
                                    if (linkedVanId.equals(variantID) && sellingPlanId.equals(cartItem.getSelling_plan_id())) {

                                        String first;
                                        String linkedVariantId = linkedVanId;
                                        first = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", linkedVariantId).trim();

                                        LineItem lineItem;

                                        // The product id is kept in GID form here, whereas
                                        // mapLineItems passes the bare product id.
                                        lineItem = new LineItem(first, cartLine.productGid,
                                                cartLine.productTitle,
                                                cartLine.variantTitle,
                                                cartLine.quantity, null,
                                                cartLine.price, null, null);

                                        lineItems.add(lineItem);
                                        break;
                                    }

                                }

                            }

                        }
                    }

                    // Same visible-attribute filter as mapLineItems, applied to the filtered map.
                    for (String key : filteredAttr.keySet()) {

                        if (key.equals("hide_from_display")) {
                            continue;

                        }

                        if (key.equals("pa_linked_products")) {
                            continue;
                        }

                        String value = filteredAttr.get(key);
                        attributes.put(key, value);
                    }
                }
                // Only the item's own line decides success. Linked lines that do not match are
                // simply left out.
                boolean isVFound = false;

                //PRoducts
                for (int j = 0; j < productModels.size(); j++) {
                    CartLine cartLine = productModels.get(j);
                    String proID = cartLine.productGid.replace("gid://shopify/Product/", "");
                    String variantID = cartLine.variantGid.replace("gid://shopify/ProductVariant/", "");
                    String sellingPlanId = cartLine.sellingPlanGid.replace("gid://shopify/SellingPlan/", "");
                    if (proID.equals(productModel.getProduct_id())) {
                        String variantId = cartItem.getVariant_id();
                        int qty = cartItem.getQuantity();
                        //Variants
                        int hasDiscountAllocation = 0;
                        // A matching line with discount allocations marks the item with the flag. An item
                        // flagged before, matched against a line that has no discounts, then fails
                        // the flag comparison and is not matched.
                        if (cartLine.discountAllocations.size() > 0 && variantId.equals(variantID)
                                && sellingPlanId.equals(cartItem.getSelling_plan_id())) {
                            hasDiscountAllocation = 1;
                            cartItem.setHas_discount_allocation(1);
                        }
                        // Example: an item flagged 0, checked first against a discounted line of
                        // its variant and plan, is flagged 1, compares 1 with 1 and matches. The
                        // same variant and plan on an undiscounted line, checked first, gives 0
                        // with 0 and matches that line instead.
                        if (variantId.equals(variantID) && sellingPlanId.equals(cartItem.getSelling_plan_id()) &&
                                cartItem.getHas_discount_allocation() == hasDiscountAllocation) {
                            // Stock problems fail the whole request but the remaining items are still mapped
                            if (!cartLine.quantityAvailable) {
                                stockAvailable = false;
                                isSuccess = false;
                            } else {
                                // For example, requesting 3 when the line holds 2 fails the
                                // request, yet the line is still added and the loop continues.
                                if (cartItem.getQuantity() > cartLine.quantity) {
                                    isSuccess = false;
                                }
                            }

                            String first;
                            first = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId).trim();
                            // The line id is rebuilt from the item's variant id, while quantity,
                            // price and titles come from the cart line, so the reported quantity
                            // is what the cart holds.
                            LineItem lineItem = new LineItem(first,
                                    cartLine.productGid,
                                    cartLine.productTitle,
                                    cartLine.variantTitle,
                                    cartLine.quantity,
                                    null,
                                    cartLine.price,
                                    null, attributes);
                            lineItems.add(lineItem);
                            isVFound = true;
                            break;
                        }
                    }
                }
                // An item with no matching line ends the loop at once and the request is reported
                // as -1000.
                if (!isVFound) {
                    isSuccess = false;
                    break;
                }
            }

            // Success requires every item matched with enough stock, and at least one line built.
            if (isSuccess && lineItems != null && lineItems.size() > 0) {
                sendSuccess(lineItems,  checkoutUrl);
            } else {
                sendError(-1000);
            }
        } catch (Exception e) {
            sendError(-4000);
            return;
        }
    }

    /**
     * Validates a newly created cart that has more lines than items. It checks the summed line
     * quantity against the summed item quantity and per-line stock instead of matching items one
     * by one. Each line is then turned into a line item, with item attributes attached by variant.
     */
    private void mapCheckoutLines(List<CartLine> productModels, String checkoutUrl, List<ShoppingCartItem> cartItems) {
        //Process Product for Variant
        List<LineItem> lineItems = new ArrayList<>();
        boolean isSuccess = true;
        LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
        int totalQty = 0;
        int selectedQty = 0;
        boolean attrFound = false;
        LinkedHashMap<String, LinkedHashMap<String, String>> itemAttributes = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        // Each item's attributes are kept by its variant id, while quantities are summed.
        // attrFound becomes true if any item had visible attributes.
        for (int i = 0; i < cartItems.size(); i++) {
            ShoppingCartItem cartItem = cartItems.get(i);
            // selectedQty ends up holding the sum of all item quantities, and that is what the
            // total below is compared against.
            selectedQty += cartItem.getQuantity();
            // A new map for each item, so the maps stored per variant are separate objects.
            attributes = new LinkedHashMap<String, String>();
            ProductModel productModel = cartItem.getProduct();

            LinkedHashMap<String, String> filteredAttr = new LinkedHashMap<String, String>();
            LinkedHashMap<String, String> customAttributes = cartItem.getCustomAttributes();
            boolean hasExcludedProprties = false;
            if (productModel.getExcludeProperties() != null && !TextUtils.isEmpty(productModel.getExcludeProperties())) {
                String excluded_prty = productModel.getExcludeProperties();
                hasExcludedProprties = true;
                {
                    for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (excluded_prty.equalsIgnoreCase(key)) {
                            continue;
                        }
                        filteredAttr.put(key, value);
                    }
                }
            }
            if (!hasExcludedProprties) {
                filteredAttr = customAttributes;
            }

            // Unlike the other mappers, an empty attribute map is still stored for the item's
            // variant.
            if (filteredAttr != null) {

                for (String key : filteredAttr.keySet()) {

                    if (key.equals("hide_from_display")) {
                        continue;

                    }

                    if (key.equals("pa_linked_products")) {
                        continue;
                    }

                    String value = filteredAttr.get(key);
                    attributes.put(key, value);
                }
                if (attributes.size() > 0) {
                    attrFound = true;
                }
                // Two items with the same variant id share one key, so the later item's attributes
                // replace the earlier ones.
                itemAttributes.put(cartItem.getVariant_id(), attributes);

            }

        }

        // Sums line quantities. The first line without available quantity clears stockAvailable
        // and stops the loop, so the request fails regardless of totals.
        for (int i = 0; i < productModels.size(); i++) {
            CartLine cartLine = productModels.get(i);
            if (!cartLine.quantityAvailable) {
                totalQty += cartLine.quantity;
                isSuccess = false;
                stockAvailable = isSuccess;
                break;

            }
            totalQty += cartLine.quantity;

        }


        if (isSuccess) {
            // For example, with lines of 2 and 1 and a selected quantity total of 4, the total is
            // 3, which is less than 4, so the error is -1000.
            if (totalQty < selectedQty) {
                sendError(-1000);
            } else {
                for (int i = 0; i < productModels.size(); i++) {
                    CartLine cartLine1 = productModels.get(i);
                    LineItem lineItem;
                    if (attrFound) {
                        // Each line gets the attributes of the item with its variant, and a line
                        // no item has (a linked product) none. Line GIDs are used as they stand
                        // here, not rebuilt from the bare id.
                        lineItem = new LineItem(cartLine1.variantGid,
                                cartLine1.productGid, cartLine1.productTitle, cartLine1.variantTitle, cartLine1.quantity, null, cartLine1.price,
                                null, itemAttributes.get(cartLine1.variantGid.replace("gid://shopify/ProductVariant/", "")));


                    } else {
                        // When no item had visible attributes, every line is sent with null
                        // attributes.
                        lineItem = new LineItem(cartLine1.variantGid,
                                cartLine1.productGid, cartLine1.productTitle, cartLine1.variantTitle, cartLine1.quantity, null, cartLine1.price,
                                null, null);
                    }
                    lineItems.add(lineItem);
                }


                // An empty line list, for example a cart returned with no lines, is reported as
                // -4000.
                if (lineItems != null && lineItems.size() > 0) {
                    sendSuccess(lineItems, checkoutUrl);
                } else
                    sendError(-4000);

            }
        } else {
            // A stock failure reports -1000. In new-cart mode while online, the cleared
            // stockAvailable flag selects the out-of-stock text.
            sendError(-1000);
        }


    }


    /**
     * Reports success: it stores the lines in the static SDKUtility.CartLineItemList and sends a
     * Bundle with REQUEST_STATUS true, the checkout tag, the success key set to "true" and
     * CheckoutUrl. The parameter named checkoutId carries the checkout URL.
     */
    private void sendSuccess(List<LineItem> lineItems, String checkoutId) {
        try {


            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            if (lineItems != null) {
                // A null list keeps whatever line list was stored before, which the no-credentials
                // route relies on.
                SDKUtility.CartLineItemList = lineItems;
            }
            try {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", context.getResources().getString(AppResources.StringKeys.cart_checkout_tag));
                String msgKey = context.getResources().getString(AppResources.StringKeys.key_request_success);
                bundle.putString(msgKey, "true");
                bundle.putString("CheckoutUrl", checkoutId);
                msg.setData(bundle);
                // A failed send, or a failed resource lookup, is passed to CrashReportTask, and
                // the caller gets no message.
                messenger.send(msg);
            } catch (Exception e) {
                new CrashReportTask(context, e,
                        AppConfig.clientInfo.getApp_id()
                        , "", this.getClass().getSimpleName()).execute();

            }
        } catch (Exception e) {
            new CrashReportTask(context, e,
                    AppConfig.clientInfo.getApp_id()
                    , "", this.getClass().getSimpleName());
        }
    }

    /**
     * Chooses the error text in this order: offline gives no-internet. Otherwise new-cart mode
     * with -1000 gives out-of-stock if stockAvailable is false, else create-failed. Any other
     * -1000 gives update-failed, and other codes give the generic text. Example: online, new-cart,
     * stock cleared, -1000 gives the out-of-stock text.
     */
    private void sendError(int statusCode) {
        try {
            Logger.debug("appdebug", "Failed to login");
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            String errorMsg = null;
            // If the connectivity check or a resource lookup throws, the fallback ignores both
            // connectivity and stock. New-cart with -1000 gives create-failed, an empty mode with
            // -1000 gives update-failed, and all else gives the generic text.
            try {
                boolean isOnline = ConnectivityChecker.getInstance(context).isOnline();
                if (!isOnline) {
                    errorMsg = context.getResources().getString(AppResources.StringKeys.msg_no_internet);
                } else if (mode.equalsIgnoreCase(context.getString(AppResources.StringKeys.mode_new_cart)) &&
                        statusCode == -1000) {
                    if(!stockAvailable){
                        errorMsg = context.getResources().getString(AppResources.StringKeys.msg_out_of_stock);
                    }else {
                        errorMsg = context.getResources().getString(AppResources.StringKeys.msg_cart_create_failed);
                    }

                } else if (statusCode == -1000) {
                    errorMsg = context.getResources().getString(AppResources.StringKeys.msg_cart_update_failed);
                } else {
                    errorMsg = context.getResources().getString(AppResources.StringKeys.msg_request_failed);
                }
            } catch (Exception e) {
                if (mode.equalsIgnoreCase(context.getString(AppResources.StringKeys.mode_new_cart)) &&
                        statusCode == -1000) {
                    errorMsg = context.getResources().getString(AppResources.StringKeys.msg_cart_create_failed);
                } else if (mode.isEmpty() && statusCode == -1000) {
                    errorMsg = context.getResources().getString(AppResources.StringKeys.msg_cart_update_failed);
                } else {
                    errorMsg = context.getResources().getString(AppResources.StringKeys.msg_request_failed);
                }
            }
            // The error Bundle carries the same tag as success, the text under the error-message
            // key and REQUEST_STATUS false. It carries no CheckoutUrl.
            bundle.putString("TAG", context.getResources().getString(AppResources.StringKeys.cart_checkout_tag));
            bundle.putString(context.getResources().getString(AppResources.StringKeys.key_error_message), errorMsg);

            bundle.putBoolean("REQUEST_STATUS", false);
            msg.setData(bundle);
            messenger.send(msg);
        } catch (Exception e) {
            new CrashReportTask(context, e,
                    AppConfig.clientInfo.getApp_id()
                    , "", this.getClass().getSimpleName());
        }
    }
}
