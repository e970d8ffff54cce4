/*
 * Keeps the running app's in-memory shopping state in one AppSession created by getInstance. Its
 * instance lists hold the cart, wishlist, collections, banners, addresses and order details,
 * alongside public static flags that every instance shares. Getters hand out the live lists, so
 * callers that add or remove through them change the session directly, while setters swap in a
 * caller's list. Cart lines are matched by variant id and wishlist entries by product id and
 * optionally variant id. The clear and reset methods empty lists in place and drop flags, and
 * clearSession runs all of them.
 */
package privaza.android.baselib.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.clevertap.android.sdk.CleverTapAPI;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.StoreModel;
import privaza.android.baselib.model.WishListItem;

/**
 * What the app holds in memory while it runs: the cart, the wishlist, the collections and banners
 * loaded for the screens, the customer's addresses, and the loading state of each list.
 */
public class AppSession {

    /**
     * These static flags belong to the class, not the instance, so a second AppSession made with
     * the public constructor still sees and changes the same values. dataLoaded and notifyEnabled
     * are also read and written through instance methods.
     */
    public static boolean authenticated;
    public static boolean checkoutStarted;
    public static boolean dataLoaded;
    public static boolean guestMode;
    public static boolean loggingEnabled;
    public static boolean notifyEnabled;
    public static boolean offlineMode;
    public static boolean promoApplied;
    public static boolean refreshing;
    public static boolean reviewsLoaded;
    public static boolean syncing;
    public static boolean trialMode;
    public static int currentPage;
    public static int totalPages;
    public static JSONArray categoriesJson;
    public static JSONArray productsJson;

    private static AppSession instance;
    private static Context appContext;

    private ArrayList<ShoppingCartItem> shoppingCart = new ArrayList<>();
    private ArrayList<WishListItem> wishList = new ArrayList<>();
    private ArrayList<CategoryModel> topCategories = new ArrayList<>();
    private ArrayList<CategoryModel> allCategories = new ArrayList<>();
    private ArrayList<CategoryModel> featuredCategories = new ArrayList<>();
    private ArrayList<CategoryModel> menuCategories = new ArrayList<>();
    private ArrayList<CategoryModel> subCategories = new ArrayList<>();
    private ArrayList<BannerModel> homeBanners = new ArrayList<>();
    private ArrayList<BannerModel> sliderBanners = new ArrayList<>();
    private ArrayList<BannerModel> horizontalBanners = new ArrayList<>();
    private ArrayList<BannerModel> verticalBanners = new ArrayList<>();
    private List<AddressModel> addresses = new ArrayList<>();
    private ArrayList<OrderDetailsItemModel> orderDetails = new ArrayList<>();
    private ShoppingCartItem pendingCartItem;
    private AddressModel selectedAddress;
    private String storeId = "";
    private boolean cartLoaded;
    private boolean listingLoaded;
    private boolean wishListLoaded;
    private boolean cartUpdated;
    private boolean wishListUpdated;
    private boolean cartSyncing;
    private boolean ready;

    public AppSession() {
    }

    /** The session of the running app. */
    public static AppSession getInstance(Context context) {
        // Only the first call stores a context, and it keeps the application context rather than
        // the caller's, so the session does not hold a screen alive; later calls ignore their
        // argument. getOrCreateUuid reads appContext, so getInstance must have run first.
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new AppSession();
        }
        return instance;
    }

    public static CleverTapAPI getCleverTap(Context context) {
        return CleverTapAPI.getDefaultInstance(context);
    }

    /** Points CleverTap at the account of the store the shopper switched to. */
    public static void initCleverTap(Context context, StoreModel store) {
        // Account id and token both come from the given store, which must not be null.
        CleverTapAPI.changeCredentials(store.getClevertap_account_id(), store.getClevertap_token());
    }

    // ---- cart --------------------------------------------------------------------------------

    public ArrayList<ShoppingCartItem> getShoppingCart() {
        return shoppingCart;
    }

    public void setShoppingCart(ArrayList<ShoppingCartItem> shoppingCart) {
        // Stores the caller's list itself, so later changes the caller makes to that list show up
        // in the cart.
        this.shoppingCart = shoppingCart;
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        return getShoppingCart();
    }

    public void setCartItems(ArrayList<ShoppingCartItem> items) {
        setShoppingCart(items);
    }

    public ShoppingCartItem getPendingCartItem() {
        return pendingCartItem;
    }

    public void setPendingCartItem(ShoppingCartItem pendingCartItem) {
        this.pendingCartItem = pendingCartItem;
    }

    private static boolean sameLine(ShoppingCartItem a, ShoppingCartItem b) {
        // Lines match on variant id alone; a null variant id on either side never matches, so
        // putCartItem always appends such an item.
        return a.getVariant_id() != null && a.getVariant_id().equals(b.getVariant_id());
    }

    /** Position of the cart line for the same variant, or -1. */
    public int indexOfCartItem(ShoppingCartItem item) {
        // A linear scan that returns the first match, so with duplicate variants only the earliest
        // line is found.
        for (int i = 0; i < shoppingCart.size(); i++) {
            if (sameLine(shoppingCart.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int getCartItemIndex(ShoppingCartItem item) {
        return indexOfCartItem(item);
    }

    public int getIndexOfCartItem(ShoppingCartItem item) {
        return indexOfCartItem(item);
    }

    /** Replaces the cart line of the same variant, or adds the item as a new line. */
    public void putCartItem(ShoppingCartItem item) {
        // The new item replaces the old line whole and keeps its position; quantities are not
        // added. Example: cart [v1, v2] and an item for v2 gives [v1, new v2], while an item for
        // v3 gives [v1, v2, v3].
        int index = indexOfCartItem(item);
        if (index == -1) {
            shoppingCart.add(item);
        } else {
            shoppingCart.set(index, item);
        }
    }

    public void addOrReplaceCartItem(ShoppingCartItem item) {
        putCartItem(item);
    }

    public void clearShoppingCart() {
        shoppingCart.clear();
    }

    public void clearCartItems() {
        shoppingCart.clear();
    }

    /** Quantity in the cart of the item's variant, or -1 when it is not in the cart. */
    public int getQuantityInCart(ShoppingCartItem item) {
        int index = indexOfCartItem(item);
        // -1 tells a variant missing from the cart apart from a line that holds quantity 0.
        return index == -1 ? -1 : shoppingCart.get(index).getQuantity();
    }

    /** Quantity in the cart of the product's variant at the given index. */
    public int getCartQuantity(ProductModel product, int variantIndex) {
        int quantity = 0;
        // variantIndex must not be negative: the size check passes for it and get throws. An index
        // past the end leaves variantId null, and the method returns 0, not -1.
        String variantId = product.getVariantList() != null && product.getVariantList().size() > variantIndex
                ? product.getVariantList().get(variantIndex).getVariants_Id() : null;
        for (ShoppingCartItem item : shoppingCart) {
            // Sums every matching line, so duplicates brought in through setShoppingCart count
            // too: lines for v2 with quantities 2 and 1 give 3.
            if (variantId != null && variantId.equals(item.getVariant_id())) {
                quantity += item.getQuantity();
            }
        }
        return quantity;
    }

    public void removeCartItem(int index) {
        // Out-of-range indexes, including the -1 from indexOfCartItem, are ignored.
        if (index >= 0 && index < shoppingCart.size()) {
            shoppingCart.remove(index);
        }
    }

    public boolean getCartLoaded() {
        return cartLoaded;
    }

    public void setCartLoaded(boolean cartLoaded) {
        this.cartLoaded = cartLoaded;
    }

    public boolean isCartUpdated() {
        return cartUpdated;
    }

    public void setCartUpdated(boolean cartUpdated) {
        this.cartUpdated = cartUpdated;
    }

    public void setCartSyncing(boolean cartSyncing) {
        this.cartSyncing = cartSyncing;
    }

    // ---- wishlist ----------------------------------------------------------------------------

    public ArrayList<WishListItem> getWishList() {
        return wishList;
    }

    public void setWishList(ArrayList<WishListItem> wishList) {
        this.wishList = wishList;
    }

    public ArrayList<WishListItem> getWishListItems() {
        return getWishList();
    }

    public void setWishListItems(ArrayList<WishListItem> items) {
        setWishList(items);
    }

    /** Position of the product in the wishlist, or -1. */
    public int indexInWishList(ProductModel product) {
        for (int i = 0; i < wishList.size(); i++) {
            ProductModel item = wishList.get(i).getProduct();
            // Compares product ids only, so the first entry of any variant of that product is
            // found; entries without a product or product id are skipped.
            if (item != null && item.getProduct_id() != null && item.getProduct_id().equals(product.getProduct_id())) {
                return i;
            }
        }
        return -1;
    }

    public int getLocalWishlistIndex(ProductModel product) {
        return indexInWishList(product);
    }

    /** Position of the product's given variant in the wishlist, or -1. */
    public int indexInWishListVariant(ProductModel product, String variantId) {
        for (int i = 0; i < wishList.size(); i++) {
            WishListItem item = wishList.get(i);
            if (item.getProduct() != null && item.getProduct().getProduct_id() != null
                    && item.getProduct().getProduct_id().equals(product.getProduct_id())
                    && (variantId == null || variantId.equals(item.getVariant_id()))) {
                return i;
            }
        }
        return -1;
    }

    public int getWishlistIndex(ProductModel product, String variantId) {
        return indexInWishListVariant(product, variantId);
    }

    public int findWishlistIndex(ProductModel product, String variantId) {
        return indexInWishListVariant(product, variantId);
    }

    public int findLocalWishlistIndex(ProductModel product) {
        return indexInWishList(product);
    }

    /** Removes the wishlist entries of the product's given variant. */
    public void removeWishListItem(String productId, String variantId) {
        // The iterator removes while looping, which a for-each with wishList.remove could not do
        // without a ConcurrentModificationException. Every matching entry goes, not just the
        // first. A null productId removes nothing, and a null variantId removes all variants of
        // the product.
        for (Iterator<WishListItem> it = wishList.iterator(); it.hasNext(); ) {
            WishListItem item = it.next();
            if (item.getProduct() != null && productId != null && productId.equals(item.getProduct().getProduct_id())
                    && (variantId == null || variantId.equals(item.getVariant_id()))) {
                it.remove();
            }
        }
    }

    public void addToWishList(WishListItem item) {
        // Appends without looking for an existing entry, so duplicates can arise;
        // addOrReplaceWishListItem avoids them.
        wishList.add(item);
    }

    public void addWishListItem(WishListItem item) {
        addToWishList(item);
    }

    /** Replaces the entry of the same product, or adds the item when the product is not listed. */
    public void addOrReplaceWishListItem(WishListItem item) {
        // Matching is by product only, so an item for another variant of a listed product replaces
        // that entry; an item without a product is always appended.
        int index = item.getProduct() != null ? indexInWishList(item.getProduct()) : -1;
        if (index == -1) {
            wishList.add(item);
        } else {
            wishList.set(index, item);
        }
    }

    public void clearWishList() {
        wishList.clear();
    }

    public boolean getWishListLoaded() {
        return wishListLoaded;
    }

    public void setWishListLoaded(boolean wishListLoaded) {
        this.wishListLoaded = wishListLoaded;
    }

    public boolean isWishListUpdated() {
        return wishListUpdated;
    }

    public void setWishListUpdated(boolean wishListUpdated) {
        this.wishListUpdated = wishListUpdated;
    }

    // ---- collections and banners -------------------------------------------------------------

    public ArrayList<CategoryModel> getTopCategories() {
        return topCategories;
    }

    public void setTopCategories(ArrayList<CategoryModel> topCategories) {
        this.topCategories = topCategories;
    }

    public ArrayList<CategoryModel> getAllCategories() {
        return allCategories;
    }

    public ArrayList<CategoryModel> getFeaturedCategories() {
        return featuredCategories;
    }

    public ArrayList<CategoryModel> getMenuCategories() {
        return menuCategories;
    }

    public ArrayList<CategoryModel> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(ArrayList<CategoryModel> subCategories) {
        this.subCategories = subCategories;
    }

    public ArrayList<BannerModel> getHomeBanners() {
        return homeBanners;
    }

    public void setHomeBanners(ArrayList<BannerModel> homeBanners) {
        this.homeBanners = homeBanners;
    }

    public ArrayList<BannerModel> getSliderBanners() {
        return sliderBanners;
    }

    public void setSliderBanners(ArrayList<BannerModel> sliderBanners) {
        this.sliderBanners = sliderBanners;
    }

    public ArrayList<BannerModel> getHorizontalBanners() {
        return horizontalBanners;
    }

    public ArrayList<BannerModel> getVerticalBanners() {
        return verticalBanners;
    }

    public boolean getListingLoaded() {
        return listingLoaded;
    }

    public void setListingLoaded(boolean listingLoaded) {
        this.listingLoaded = listingLoaded;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean loaded) {
        dataLoaded = loaded;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** Drops the loaded collections and banners so the screens load them again. */
    public void resetSession() {
        // The lists are cleared in place rather than replaced, so adapters holding them from the
        // getters see them empty; the cart, wishlist and addresses are left alone. Clearing the
        // static dataLoaded affects every instance.
        topCategories.clear();
        allCategories.clear();
        featuredCategories.clear();
        menuCategories.clear();
        subCategories.clear();
        homeBanners.clear();
        sliderBanners.clear();
        horizontalBanners.clear();
        verticalBanners.clear();
        listingLoaded = false;
        dataLoaded = false;
        ready = false;
    }

    // ---- customer ----------------------------------------------------------------------------

    public List<AddressModel> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<AddressModel> addresses) {
        this.addresses = addresses;
    }

    public void removeAddress(String id) {
        // Removes every address with that id; a null id removes nothing. The list from
        // setAddresses must allow removal, or Iterator.remove throws
        // UnsupportedOperationException.
        for (Iterator<AddressModel> it = addresses.iterator(); it.hasNext(); ) {
            if (id != null && id.equals(it.next().getId())) {
                it.remove();
            }
        }
    }

    public AddressModel getSelectedAddress() {
        return selectedAddress;
    }

    public void setSelectedAddress(AddressModel selectedAddress) {
        this.selectedAddress = selectedAddress;
    }

    public ArrayList<OrderDetailsItemModel> getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(ArrayList<OrderDetailsItemModel> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public void setLoggedIn(boolean loggedIn) {
        // Login state lives in AppConfig, not in this session.
        AppConfig.isLoggedIn = loggedIn;
    }

    /** Forgets the loading state of the lists. */
    public void clearSessionData() {
        // Only these flags are reset; cartSyncing and ready keep their values, and the lists are
        // untouched.
        cartLoaded = false;
        listingLoaded = false;
        wishListLoaded = false;
        cartUpdated = false;
        wishListUpdated = false;
    }

    /** Forgets the customer's addresses and wishlist. */
    public void clearUserData() {
        addresses.clear();
        selectedAddress = null;
        wishList.clear();
    }

    public void clearCartData() {
        shoppingCart.clear();
        // The pending item is dropped with the cart, so it does not outlive the lines it was meant
        // for.
        pendingCartItem = null;
    }

    public void clearCheckoutData() {
        orderDetails.clear();
    }

    public void clearCachedData() {
        resetSession();
    }

    /** Forgets everything of the signed-out customer. */
    public void clearSession() {
        // The steps touch mostly separate state, so their order matters little; clearCachedData
        // also resets listingLoaded, dataLoaded and ready. Static flags such as authenticated and
        // guestMode are not reset.
        clearSessionData();
        clearUserData();
        clearCartData();
        clearCheckoutData();
        clearCachedData();
        setLoggedIn(false);
    }

    /** An id for this installation, made once and kept in the app's preferences. */
    public String getOrCreateUuid() {
        // The preferences file is named after the package. An empty stored value counts as
        // missing, so the first call writes a random UUID with apply, which saves in the
        // background. Every later call returns that same text until the app's data is cleared.
        SharedPreferences prefs = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
        String uuid = prefs.getString("device_uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    // ---- conversions -------------------------------------------------------------------------

    public JSONObject toJsonObject(LinkedHashMap<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            try {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Entries go in the map's order. An exception stops the loop, keeps the
                    // entries already put, and is logged instead of thrown.
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                Logger.error("AppSession", "attributes: " + e.getMessage());
            }
        }
        return json;
    }

    public LinkedHashMap<String, String> toStringMap(JSONObject json) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // json must not be null, since keys() is called on it without a check. optString turns
        // non-string values into text, so 5 becomes "5".
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
