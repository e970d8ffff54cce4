/*
 * Stores a shopping app's wish list, cart lines, saved addresses and a small string key/value
 * store in one local SQLite database, which the constructor opens writable and which the data
 * methods share through one field. Cart rows have no single natural key: a row is found by product
 * id, variant id, selling plan id and a discount-allocation flag, plus the exact JSON text of its
 * custom attributes when there are any. Each cart method rebuilds that key in its own way, so add,
 * update, remove and lookup only reach the same row when the pieces match. Server cart lines
 * (CartLine) are merged in through updateCartLine, which draws on cachedCartQuantity and
 * sumCartQuantity for quantities; updateAvailQuantity then marks short or unsellable rows.
 * resetCartLineItemIds and removeUnavailableCartItems clear and prune rows by their line item id.
 * Readers rebuild model objects from the stored product JSON through ProductMapper.
 */
package ecommerce.privaza.shopify.cart2;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.image.ProductMapper;
import ecommerce.privaza.shopify.service.model.CartLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.LocaleHelper;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

/**
 * SQLiteOpenHelper subclass whose column names live in final String fields further down; onCreate
 * and the query methods both build their SQL from them.
 */
public class ShopifyDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Writable handle obtained once in the constructor; every wish list, cart, address and
     * key/value method runs its SQL through it instead of reopening the database.
     */
    private SQLiteDatabase database;
    /**
     * Application context used for localized result strings, crash reports, ProductMapper,
     * AppSession and Utility lookups.
     */
    private Context appContext;

    public ShopifyDatabaseHelper(Context applicationContext) {
        // Schema version 7: when a database with an older version number is opened, onUpgrade runs
        // and drops and recreates all four tables.
        super(applicationContext, "Shopify.db", null, 7);
        // Opening here runs onCreate or onUpgrade synchronously inside the constructor; neither of
        // those paths reads appContext, which is assigned only on the next line.
        database = this.getWritableDatabase();
        this.appContext = applicationContext;

        // When a restart is pending and a locale has been chosen, that locale is pushed into the
        // application's resources, so the strings later returned through appContext.getString come
        // in that language.
        if (AppConfig.RestartState.restartPending &&
                (LocaleHelper.locale != null)) {
            Resources res = applicationContext.getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = LocaleHelper.locale;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }

    /**
     * Creates the four tables from SQL strings built out of the column-name fields; since all four
     * statements share one try block, a failure in any of them skips the rest and is only logged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            // Wish list rows are keyed in practice by product id plus variant id; the availability
            // flag defaults to 1 when an insert leaves it out.
            String CREATE_WISHLIST_TABLE = "CREATE TABLE " + wishListTable + " (" +
                    "" + wishListIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "" + wishListProductIdColumn + " TEXT," +
                    "" + wishListProductJsonColumn + " TEXT," +
                    "" + wishListVariantIdColumn + " TEXT," +
                    "" + wishListAvailableColumn + " INTEGER DEFAULT 1" + ");";

            // Quantity, variant index and avail_quantity are TEXT columns that readers turn back
            // into numbers with Integer.parseInt. avail_quantity defaults to -1, and
            // updateAvailQuantity writes -1, 0 or a line quantity into it. line_item_Id and
            // custom_attributes default to '', and the cart queries compare against that empty
            // string.
            String CREATE_CART_TABLE = "CREATE TABLE " + cartTable + " (" +
                    "" + cartIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "" + cartLineItemIdColumn + " TEXT DEFAULT ''," +
                    "" + cartProductIdColumn + " TEXT," +
                    "" + cartJsonColumn + " TEXT," +
                    "" + cartQuantityColumn + " TEXT," +
                    "" + cartVariantIndexColumn + " TEXT," +
                    "" + cartVariantIdColumn + " TEXT," +
                    "" + cartCustomAttributesColumn + " TEXT DEFAULT ''," +
                    "" + cartAvailableColumn + " INTEGER DEFAULT 1," +
                    "" + cartHasDiscountAllocationColumn + " INTEGER DEFAULT 0," +
                    "" + cartLineDetailJsonColumn + " TEXT DEFAULT ''," +
                    "" + cartSellingPlanIdColumn + " TEXT DEFAULT '' , " +
                    "" + cartSubscriptionStringColumn + " TEXT ," +
                    "" + cartPlanNameColumn + " TEXT ," +
                    "" + cartSubscriptionOnlyColumn + " TEXT , " +
                    "" + cartAvailQuantityColumn + " TEXT DEFAULT -1" + ");";
            // Address columns are named literally here and in the address methods below. USER_ID
            // holds the value passed as the user key, which getAddresses calls email.
            String CREATE_ADDRESS_TABLE = "CREATE TABLE Address (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "USER_ID TEXT," +
                    "FIRST_NAME TEXT," +
                    "LAST_NAME TEXT," +
                    "ADDRESS_1 TEXT," +
                    "ADDRESS_2 TEXT," +
                    "CITY TEXT," +
                    "STATE TEXT," +
                    "ZIPCODE TEXT," +
                    "PHONE TEXT," +
                    "COUNTRY TEXT," +
                    "COMPANY TEXT" + "," +
                    "IS_DEFAULT INTEGER DEFAULT 0" + ");";
            // The key column has no unique constraint; saveKeyValue keeps one row per key by
            // updating an existing row before it will insert.
            String CREATE_KEY_VALUE_TABLE = "CREATE TABLE " + keyValueTable + " (" +
                    "" + keyValueIdColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "" + keyValueKeyColumn + " TEXT," +
                    "" + keyValueValueColumn + " TEXT" + ");";


            // Run in this order inside one try block, so an exception skips the statements after
            // it.
            db.execSQL(CREATE_WISHLIST_TABLE);
            db.execSQL(CREATE_CART_TABLE);
            db.execSQL(CREATE_ADDRESS_TABLE);
            db.execSQL(CREATE_KEY_VALUE_TABLE);
        } catch (Exception e) {
            Logger.log("debug", "Shopify database tables not created");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored data, including the wish list, cart, addresses
        // and key/values. These table names are literals and must stay equal to the name fields
        // below.
        db.execSQL("DROP TABLE IF EXISTS WishList");
        db.execSQL("DROP TABLE IF EXISTS Cart");
        db.execSQL("DROP TABLE IF EXISTS Address");
        db.execSQL("DROP TABLE IF EXISTS key_value");
        onCreate(db);
    }


    /**
     * Wish list column names; the product id and variant id columns together identify a row for
     * save and remove.
     */
    private final String wishListTable = "WishList";
    private final String wishListIdColumn = "Id";
    private final String wishListVariantIdColumn = "variant_id";
    private final String wishListProductIdColumn = "productId";
    private final String wishListProductJsonColumn = "productJson";
    private final String wishListAvailableColumn = "is_avail_for_sale";


    /**
     * Cart column names. Product id, variant id, selling plan id, discount flag and custom
     * attributes together form the composite key the cart methods match on.
     */
    private final String cartTable = "Cart";
    private final String cartIdColumn = "Id";
    private final String cartLineItemIdColumn = "line_item_Id";
    private final String cartProductIdColumn = "productId";
    private final String cartJsonColumn = "cart_json";
    private final String cartQuantityColumn = "quantity";
    private final String cartVariantIndexColumn = "variant_index";
    /**
     * Same column name as the wish list's availability column, but in a different table.
     */
    private final String cartAvailableColumn = "is_avail_for_sale";
    private final String cartLineDetailJsonColumn = "line_detail_json";
    private final String cartSellingPlanIdColumn = "selling_plan_id";
    private final String cartHasDiscountAllocationColumn = "has_discount_allocation";
    private final String cartPlanNameColumn = "plan_name";
    private final String cartSubscriptionStringColumn = "subscription_string";
    private final String cartSubscriptionOnlyColumn = "subscription_only";
    /**
     * Holds "-1" when no shortage is marked, "0" when the line is not for sale, or the server line
     * quantity when updateAvailQuantity finds the stored sum below the cached one.
     */
    private final String cartAvailQuantityColumn = "avail_quantity";
    private final String cartVariantIdColumn = "variant_id";
    private final String cartCustomAttributesColumn = "custom_attributes";

    /**
     * Key/value table columns; the value is stored as plain text.
     */
    private final String keyValueTable = "key_value";
    private final String keyValueIdColumn = "id";
    private final String keyValueKeyColumn = "key";
    private final String keyValueValueColumn = "value";


    /**
     * Upserts one wish list entry keyed by product id and variant id, always marking it available
     * (1). An existing row gets its JSON replaced; otherwise a new row is inserted. All errors are
     * swallowed.
     */
    public void saveWishList(String id, String json, String variantId) {
        try {
            String selectQuery = " SELECT * FROM " + wishListTable + " where " + wishListProductIdColumn + " =? AND " + wishListVariantIdColumn + " =?";
            // String.valueOf keeps the bind arguments non-null, because rawQuery rejects null bind
            // values; a null id is bound as the text "null".
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(id), String.valueOf(variantId)});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {
                    ContentValues ctv = new ContentValues();
                    ctv.put(wishListProductIdColumn, id);
                    ctv.put(wishListProductJsonColumn, json);
                    ctv.put(wishListVariantIdColumn, variantId);
                    ctv.put(wishListAvailableColumn, 1);
                    try {
                        // Updates every row with this product and variant pair, so duplicates made
                        // elsewhere all receive the same JSON.
                        database.update(wishListTable, ctv, wishListProductIdColumn + "=? AND " + wishListVariantIdColumn + "=?", new String[]{String.valueOf(id), String.valueOf(variantId)});
                    } catch (Exception e) {
                        new CrashReportTask(appContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        Logger.log("debug", "WishList Table not updated");
                    }
                }
            } else {
                ContentValues ctv = new ContentValues();
                ctv.put(wishListProductIdColumn, id);
                ctv.put(wishListProductJsonColumn, json);
                ctv.put(wishListVariantIdColumn, variantId);
                ctv.put(wishListAvailableColumn, 1);
                try {
                    // Insert failures are only logged; the caller gets no signal.
                    database.insert(wishListTable, null, ctv);
                } catch (Exception e) {
                    Logger.log("error", "not inserted");
                }
                cursor.close();
            }
            // Closing is placed after both branches so the cursor is released whether an update or
            // an insert happened.
            cursor.close();
        } catch (Exception e) {

        }
    }

    /**
     * @param id          productId
     * @param json        productJson
     * @param wishListItem including flag specifying whether the item is available for sale on the store and variantId
     */
    public void saveWishListItem(String id, String json, WishListItem wishListItem) {
        // Same upsert as saveWishList, except the availability flag comes from the item (1 when
        // available on the store, 0 otherwise). The variant id is read before the try, so a null
        // item throws out of the method instead of being swallowed.
        String variantId = wishListItem.getVariant_id();
        try {
            String selectQuery = " SELECT * FROM " + wishListTable + " where " + wishListProductIdColumn + " =? AND " + wishListVariantIdColumn + " =?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(id), String.valueOf(variantId)});
            // Evaluated once and used by both the update and the insert branch, so both store the
            // same flag.
            boolean availOnStore = wishListItem.isAvailable_onStore();
            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {
                    ContentValues ctv = new ContentValues();
                    ctv.put(wishListProductIdColumn, id);
                    ctv.put(wishListProductJsonColumn, json);
                    ctv.put(wishListVariantIdColumn, variantId);
                    // Stored as 1/0 because getWishList treats only 1 as available.
                    if (availOnStore) {
                        ctv.put(wishListAvailableColumn, 1);
                    } else {
                        ctv.put(wishListAvailableColumn, 0);
                    }
                    try {
                        database.update(wishListTable, ctv, wishListProductIdColumn + "=? AND " + wishListVariantIdColumn + "=?", new String[]{String.valueOf(id), String.valueOf(variantId)});
                    } catch (Exception e) {
                        new CrashReportTask(appContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        Logger.log("debug", "WishList Table not updated");
                    }
                }
            } else {
                ContentValues ctv = new ContentValues();
                ctv.put(wishListProductIdColumn, id);
                ctv.put(wishListProductJsonColumn, json);
                ctv.put(wishListVariantIdColumn, variantId);
                if (availOnStore) {
                    ctv.put(wishListAvailableColumn, 1);
                } else {
                    ctv.put(wishListAvailableColumn, 0);
                }
                try {
                    database.insert(wishListTable, null, ctv);
                } catch (Exception e) {
                    Logger.log("error", "not inserted");
                }
                cursor.close();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Reads every wish list row into WishListItem objects. A row that fails to parse is skipped
     * and its exception printed, so the list can be shorter than the table.
     */
    public ArrayList<WishListItem> getWishList() {
        ArrayList<WishListItem> wishListProducts = new ArrayList<WishListItem>();
        // One mapper is created per call and reused for every row.
        ProductMapper productMapper = new ProductMapper(appContext);
        String selectQuery = "select * from " + wishListTable;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null) {
            // On a fresh cursor moveToNext lands on the first row, so this check and the do/while
            // together visit each row once.
            if (cursor.moveToNext()) {
                do {
                    try {
                        String productJson = cursor.getString(cursor.getColumnIndex(wishListProductJsonColumn));
                        WishListItem wishListItem = new WishListItem();
                        ProductModel productModel = null;
                        // Default availability, overwritten below from the stored flag once the
                        // row's columns are read.
                        wishListItem.setIsAvailable_onStore(true);

                        // A null stored JSON leaves productModel null, which sends the row to the
                        // id-only fallback product further down.
                        if (productJson != null) {
                            JSONObject jsonObject = new JSONObject(productJson);
                            // A JSON parse error here throws to the row-level catch and the row is
                            // dropped.
                            productModel = productMapper.parseProductSummary(jsonObject, "", false);
                        }
                        String variantId = cursor.getString(cursor.getColumnIndex(wishListVariantIdColumn));
                        String productId = cursor.getString(cursor.getColumnIndex(wishListProductIdColumn));
                        // Null or empty variant ids both become "" on the returned item.
                        variantId = TextUtils.isEmpty(variantId) ? "" : variantId;

                        boolean availableOnStore = true;
                        // Only a stored 1 counts as available; 0 or any other value gives false.
                        availableOnStore = cursor.getInt(cursor.getColumnIndex(wishListAvailableColumn)) == 1 ? true : false;
                        wishListItem.setIsAvailable_onStore(availableOnStore);
                        wishListItem.setVariant_id(variantId);
                        if (productModel != null) {

                            // Keeps the raw stored JSON on the parsed model alongside its parsed
                            // fields.
                            productModel.setJsonObject(productJson);
                            wishListItem.setProduct(productModel);
                        } else {
                            // Fallback when there is no JSON or the mapper returned null: a bare
                            // product carrying only the stored product id.
                            ProductModel product = new ProductModel();
                            product.setProduct_id(productId);
                            wishListItem.setProduct(product);
                        }
                        wishListProducts.add(wishListItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

        }
        // Called unconditionally after the null check above.
        cursor.close();
        return wishListProducts;

    }


    /**
     * Deletes wish list rows matching both product id and variant id; errors are swallowed, and
     * nothing reports how many rows went.
     */
    public void removeWishListItem(String productId, String variantId) {
        try {
            String deleteQuery = "delete from " + wishListTable + " where " + wishListProductIdColumn + "=? AND " + wishListVariantIdColumn + "=?";
            database.execSQL(deleteQuery, new Object[]{String.valueOf(productId), String.valueOf(variantId)});
            return;
        } catch (Exception e) {
        }

    }

    /**
     * Empties the whole wish list table; any SQL error is ignored.
     */
    public void clearWishList() {

        try {
            String deleteQuery = "delete from " + wishListTable;
            database.execSQL(deleteQuery);
            return;
        } catch (Exception e) {

        }
    }

    /**
     * Sets an absolute quantity, not an added one, on the cart row matching the item's key, and
     * returns a localized message describing the outcome. The stock check refuses only when the
     * variant tracks quantity, the stock is below the request, and the request is not lower than
     * the current quantity, so reducing an over-stock line is still allowed. Example: stock 3,
     * current 5, request 4 → 5 <= 4 is false, so it updates; stock 3, current 2, request 4 →
     * refused with outOfStock.
     */
    public String updateCartQuantity(ShoppingCartItem cartItem, int quantity, String sellingPlanId, int hasDiscountAllocation) {
        ProductModel product = cartItem.getProduct();
        String updateCartSql;
        Object[] updateCartArgs;
        AppSession session = AppSession.getInstance(appContext);
        // This call sits outside the try; if it returns null, the first access on the next line
        // throws inside the try and the method returns quantityUpdateFailed.
        Variant variant = Utility.getInstance(appContext).getVariantByVariantId(cartItem.getVariant_id(), product.getVariantList());
        try {
            if (variant.isQuantityCheck()) {
                if (variant.getQuantity() < quantity) {
                    if (cartItem.getQuantity() <= quantity) {
                        return appContext.getString(AppResources.StringKeys.outOfStock);

                    }
                }
            }
            // Serializes the item's custom attributes to JSON text; an empty map or a
            // serialization error leaves "", which selects the attribute-free WHERE clause below.
            String attributes = "";
            try {
                if ((cartItem.getCustomAttributes() != null) && (cartItem.getCustomAttributes().size() > 0)) {
                    attributes = session.toJsonObject(cartItem.getCustomAttributes()).toString();
                }
            } catch (Exception e) {
            }

            // Without attributes the WHERE clause leaves custom_attributes out, so it matches rows
            // with that product, variant, plan and discount flag whatever attributes they hold.
            if (TextUtils.isEmpty(attributes) || (attributes.equals("{}"))) {
                // Quantity and the discount flag are ints concatenated straight into the SQL; the
                // ids and plan id are passed as bind arguments.
                updateCartSql = "UPDATE " + cartTable + " SET " + cartQuantityColumn + "='" + quantity + "'  WHERE " + cartProductIdColumn + "=? AND " + cartVariantIdColumn + "=? AND "+cartSellingPlanIdColumn+"=? AND "+cartHasDiscountAllocationColumn+"="+hasDiscountAllocation;
                updateCartArgs = new Object[]{String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()), String.valueOf(sellingPlanId)};
            } else {
                // With attributes, the stored attribute text must equal this JSON exactly,
                // including key order, for the row to match.
                updateCartSql = "UPDATE " + cartTable + " SET " + cartQuantityColumn + "='" + quantity + "'  WHERE " + cartProductIdColumn + "=? AND " + cartVariantIdColumn + "=? AND "+cartSellingPlanIdColumn+"=? AND "+cartHasDiscountAllocationColumn+"="+hasDiscountAllocation+" AND " + cartCustomAttributesColumn + "=?;";
                updateCartArgs = new Object[]{String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()), String.valueOf(sellingPlanId), attributes};
            }
            // Logs the SQL text built above, which still carries the bind placeholders.
            Log.v("Query",updateCartSql);
        } catch (Exception e) {
            return appContext.getString(AppResources.StringKeys.quantityUpdateFailed);
        }
        try {
            // execSQL does not report how many rows changed, so a key that matches nothing still
            // counts as success and returns product_update_to_cart.
            database.execSQL(updateCartSql, updateCartArgs);
            // Keeps the in-memory item equal to the stored quantity, so later comparisons against
            // cartItem.getQuantity() see the new value.
            cartItem.setQuantity(quantity); // to maintain the same in both table and the list
            Log.v("QUANTITY_UPDATE","QUANTITY Passed : "+quantity+" AND Quanity set : "+ cartItem.getQuantity());
            return appContext.getString(AppResources.StringKeys.product_update_to_cart);
        } catch (Exception e) {
            try {
                Logger.log("debug", "cart Table not updated");
            } catch (Exception err) {
            }
        }
        // Reached only when execSQL throws.
        return appContext.getString(AppResources.StringKeys.quantityUpdateFailed);
    }


    /**
     * Refreshes the stored product JSON and the availability flag for rows with this product and
     * variant. The WHERE clause is narrowed by the exact attribute text only when attributes are
     * non-empty and not "{}". Selling plan and discount flag are not part of it, so every plan row
     * of that variant is updated.
     */
    public void updateCartItem(String id, String variantId, String json, boolean available, String customAttributeJsonString) {
        try {
            ContentValues ctv = new ContentValues();
            ctv.put(cartJsonColumn, json);
            if (available) {
                ctv.put(cartAvailableColumn, 1);
            } else {
                ctv.put(cartAvailableColumn, 0);
            }
            // The "{}" comparison ignores case; it is the serialized form of an empty attribute
            // map.
            if (!TextUtils.isEmpty(customAttributeJsonString) && !customAttributeJsonString.equalsIgnoreCase("{}")) {
                database.update(cartTable, ctv, cartProductIdColumn + " = ? AND " + cartVariantIdColumn + " = ? AND " + cartCustomAttributesColumn+ " = ?", new String[]{String.valueOf(id), String.valueOf(variantId), customAttributeJsonString});
            } else {
                database.update(cartTable, ctv, cartProductIdColumn + " = ? AND " + cartVariantIdColumn + " = ?", new String[]{String.valueOf(id), String.valueOf(variantId)});
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception err) {

            }
        }
    }

    /**
     * Clears the line item id on every cart row. SQLite column names are case-insensitive, so
     * Line_item_Id names the line_item_Id column.
     */
    public void resetCartLineItemIds() {
        String sql = "UPDATE " + cartTable + " Set Line_item_Id = ''";
        database.execSQL(sql);

    }

    /**
     * Deletes rows whose line item id is still '' and which are neither flagged unavailable nor
     * marked with avail_quantity 0. After resetCartLineItemIds, a row gets a non-empty id again
     * only through updateCartLine or addToCart; this delete removes the rest, but keeps
     * unavailable and zero-stock rows.
     */
    public void removeUnavailableCartItems() {
        String deleteQuery = "delete from " + cartTable + " where " + cartLineItemIdColumn + "='' And " + cartAvailableColumn +" != 0" + " And "+ cartAvailQuantityColumn +" != 0";
        database.execSQL(deleteQuery);
        return;

    }

    /**
     * Merges one server cart line into the table. It strips the Shopify gid prefixes so ids match
     * the plain ids stored by addToCart, then looks for a row with the same product, variant, plan
     * and attributes whose discount flag matches or whose avail_quantity is 0. A match is updated
     * with the server's line id, discount details and quantity, and avail_quantity is reset to -1.
     * With no match, the row found by findCartItemByLine is used as a template and a new row is
     * inserted; if there is no template row, nothing is stored. The map is shared across calls for
     * one cart so quantity sums are cached per variant and plan.
     */
    public void updateCartLine(CartLine cartLine, Context context, HashMap<String, Integer> variantIdSellingPlanIdVsQuantity) {

        ContentValues ctv;
        Cursor cursor = null;
        try {
            AppSession session = AppSession.getInstance(this.appContext);
            // The discount flag is 1 when the line has any detail entries and 0 otherwise; it
            // takes part in matching and is written back.
            int discountAvailable = cartLine.lineDetails.size() > 0 ? 1 : 0;
            // new String(...) on a null id throws, which the outer catch only logs, so a line with
            // a missing id is skipped.
            String variantId = new String(cartLine.variantId).replace("gid://shopify/ProductVariant/", "");
            String sPlanId = new String(cartLine.sellingPlanId).replace("gid://shopify/SellingPlan/", "");
            String productId = new String(cartLine.productId).replace("gid://shopify/Product/", "");
            // Fallback quantity used only on the insert path when the server quantity is 0; it is
            // the table sum the first time this variant and plan key is seen in the map, and 0 on
            // later calls.
            int quantity = cachedCartQuantity(cartLine, variantIdSellingPlanIdVsQuantity);


            String attributes = "";
            try {
                // Copying into a LinkedHashMap keeps the source map's iteration order, and the
                // resulting JSON text is compared as an exact string against the stored
                // attributes.
                attributes = session.toJsonObject(new LinkedHashMap<>(cartLine.attributes)).toString();
            } catch (Exception e) {
                // empty attributes
            }

            String selectQ;
            String[] selectArgs;
            if (TextUtils.isEmpty(attributes) || attributes.equals("{}")) {
                // The OR is parenthesized so it groups only the discount flag test with
                // avail_quantity = 0; without the parentheses AND binds first and the id tests
                // would apply to just one side.
                selectQ = " SELECT * FROM " + cartTable + " where " + cartProductIdColumn + " =? AND " + cartVariantIdColumn + "=? AND " + cartSellingPlanIdColumn + "=? AND ("+cartHasDiscountAllocationColumn +"="+discountAvailable+" OR "+cartAvailQuantityColumn+ " = 0)";
                selectArgs = new String[]{productId, variantId, sPlanId};
            } else {
                selectQ = " SELECT * FROM " + cartTable + " where " + cartProductIdColumn + " =? AND " + cartVariantIdColumn + "=? AND " + cartCustomAttributesColumn + "=? AND " + cartSellingPlanIdColumn + "=? AND ("+cartHasDiscountAllocationColumn +"="+discountAvailable+" OR "+cartAvailQuantityColumn+ " = 0)";
                selectArgs = new String[]{productId, variantId, attributes, sPlanId};
            }

            // When the select throws, the outer catch runs and close on the cursor below is
            // skipped.
            cursor = database.rawQuery(selectQ, selectArgs);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {
                    //variant already present in cart
                    try {
                        ctv = new ContentValues();
                        ctv.put(cartProductIdColumn, productId);
                        ctv.put(cartVariantIdColumn, variantId);
                        ctv.put(cartHasDiscountAllocationColumn, discountAvailable);
                        // An empty detail list writes "" so readers, which skip empty text, do not
                        // try to parse it.
                        if (cartLine.lineDetails.size() > 0) {
                            ctv.put(cartLineDetailJsonColumn, cartLine.lineDetails.toString());
                        } else {
                            ctv.put(cartLineDetailJsonColumn, "");
                        }
                        // A server quantity of 0 leaves the stored quantity untouched on an
                        // existing row.
                        if (cartLine.quantity != 0) {
                            ctv.put(cartQuantityColumn, cartLine.quantity);

                        }
                        // Writing the line id here is what keeps this row out of
                        // removeUnavailableCartItems after resetCartLineItemIds.
                        ctv.put(cartLineItemIdColumn, cartLine.lineItemId);
                        // SubScription
                        ctv.put(cartSubscriptionStringColumn, cartLine.subscriptionString);
                        ctv.put(cartSellingPlanIdColumn, sPlanId);
                        // Clears any earlier shortage mark; updateAvailQuantity may set it again
                        // afterwards.
                        ctv.put(cartAvailQuantityColumn, "-1");
                        if ((TextUtils.isEmpty(attributes)) || (attributes.equals("{}"))) {
                            // This WHERE clause repeats the select's conditions, so the update
                            // reaches exactly the rows the select counted.
                            database.update(cartTable, ctv, cartProductIdColumn + " = ? AND " + cartVariantIdColumn + " = ? AND " + cartSellingPlanIdColumn+" = ? AND (" + cartHasDiscountAllocationColumn+"="+discountAvailable+" OR "+cartAvailQuantityColumn+ " = 0)", new String[]{productId, variantId, sPlanId});
                        } else {
                            // Rewrites the attribute column with the same text it was matched on.
                            ctv.put(cartCustomAttributesColumn, attributes);
                            database.update(cartTable, ctv, cartProductIdColumn + " = ? AND " + cartVariantIdColumn + " = ? AND " + cartCustomAttributesColumn + " = ? AND " + cartSellingPlanIdColumn+" = ? AND (" + cartHasDiscountAllocationColumn+"="+discountAvailable+" OR "+cartAvailQuantityColumn+ " = 0)", new String[]{productId, variantId, attributes, sPlanId});
                        }
                    } catch (Exception e) {
                        Log.e("cartUpdateErrorDb", e.getMessage());

                        new CrashReportTask(appContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        Log.d("debug", "cart Table not updated to insert list");
                    }
                }
            } else {
                // The template is looked up by product, variant and plan alone, so a row with
                // other attributes or another discount flag can supply product JSON, variant index
                // and plan fields.
                ShoppingCartItem newCartItem = findCartItemByLine(cartLine);
                if (newCartItem != null){
                    // insert item line
                    Gson gson = new Gson();
                    ctv = new ContentValues();
                    ctv.put(cartProductIdColumn, productId);
                    // Product JSON comes from Gson-serializing the template's product, not from
                    // the server line.
                    String productJson = gson.toJson(newCartItem.getProduct());
                    ctv.put(cartJsonColumn, productJson);
                    ctv.put(cartSellingPlanIdColumn, sPlanId);
                    ctv.put(cartHasDiscountAllocationColumn, discountAvailable);
                    // Left out when there are no details, so the column keeps its '' default.
                    if (cartLine.lineDetails != null && cartLine.lineDetails.size() >0){
                        ctv.put(cartLineDetailJsonColumn, cartLine.lineDetails.toString());
                    }

                    ctv.put(cartPlanNameColumn,  newCartItem.getSelling_plan_name());
                    ctv.put(cartSubscriptionStringColumn, newCartItem.getSubscriptionString());
                    ctv.put(cartSubscriptionOnlyColumn, newCartItem.getSubscriptionOnly());
                    ctv.put(cartAvailQuantityColumn, "-1");
                    ctv.put(cartVariantIdColumn, variantId);
                    ctv.put(cartVariantIndexColumn, newCartItem.getVariantIndex());

                    // With no server quantity, the cached table sum from cachedCartQuantity is
                    // used, which is 0 when this key was already counted earlier in the same
                    // merge.
                    if (cartLine.quantity != 0) {
                        ctv.put(cartQuantityColumn, cartLine.quantity);
                    } else {
                        ctv.put(cartQuantityColumn, quantity);
                    }
                    // A Boolean in ContentValues is bound as 1 or 0, matching the flag readers
                    // compare with 1.
                    ctv.put(cartAvailableColumn, newCartItem.isAvailableForSale());
                    ctv.put(cartLineItemIdColumn, cartLine.lineItemId);
                    if ((!TextUtils.isEmpty(attributes)) && (!attributes.equals("{}"))) {
                        ctv.put(cartCustomAttributesColumn, attributes);
                    }
                    try {
                        // Insert failures are only logged; the method still closes the cursor and
                        // returns normally.
                        database.insert(cartTable, null, ctv);

                    } catch (Exception e) {
                        Log.d("error", "not inserted");
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("UpdateError", e.getMessage());
        }
    }

    /**
     * Returns the summed stored quantity for the line's variant and plan the first time their
     * concatenated key appears in the map, records it there, and returns 0 on any later call with
     * that key. Example: rows of variant 111, no plan, with quantities 2 and 3 → first call stores
     * "111" → 5 and returns 5; the next call returns 0. Errors are printed and return 0.
     */
    public int cachedCartQuantity(CartLine cartLine, HashMap<String, Integer> variantIdSellingPlanIdVsQuantity) {
        int quantity = 0;
        try {
            String variantId = new String(cartLine.variantId).replace("gid://shopify/ProductVariant/", "");
            String sPlanId = new String(cartLine.sellingPlanId).replace("gid://shopify/SellingPlan/", "");
            String productId = new String(cartLine.productId).replace("gid://shopify/Product/", "");
            // The key is variantId + sPlanId with no separator.
            if (!variantIdSellingPlanIdVsQuantity.containsKey(variantId+sPlanId)){
                // get total quantity in the table
                quantity = sumCartQuantity(productId, variantId, sPlanId);
                variantIdSellingPlanIdVsQuantity.put(variantId+sPlanId, quantity);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return quantity;
    }

    /**
     * Writes avail_quantity for the rows matching this line's key: "0" when the line is not for
     * sale, the server line quantity when the current table sum is below the cached sum for this
     * variant and plan, and "-1" otherwise. Example: cached 5, and updateCartLine has since stored
     * 3 → 3 < 5, so "3" is written. The map is expected to hold the key, as cachedCartQuantity
     * puts it there; a missing key makes the unboxing below throw to the caller. Unlike
     * updateCartLine, the WHERE clause needs the discount flag to match exactly.
     */
    public void updateAvailQuantity(CartLine cartLine, HashMap<String, Integer> variantIdSellingPlanIdVsQuantity) {
        AppSession session = AppSession.getInstance(appContext);
        String variantId = new String(cartLine.variantId).replace("gid://shopify/ProductVariant/", "");
        String sPlanId = new String(cartLine.sellingPlanId).replace("gid://shopify/SellingPlan/", "");
        String productId = new String(cartLine.productId).replace("gid://shopify/Product/", "");
        int discountAvailable = cartLine.lineDetails.size() > 0 ? 1 : 0;
        // Summed after the merge, so it reflects quantities updateCartLine has just written.
        int quantity = sumCartQuantity(productId, variantId, sPlanId);
        String qty = "-1";
        if (!cartLine.availableForSale){
            qty = "0";
        } else if (variantIdSellingPlanIdVsQuantity != null){
            if (quantity < variantIdSellingPlanIdVsQuantity.get(variantId+sPlanId)){
                qty = String.valueOf(cartLine.quantity);
            }
        }

        String attributes = "";
        try{
            attributes = session.toJsonObject(new LinkedHashMap<>(cartLine.attributes)).toString();
        }catch (Exception err){

        }
        // Only avail_quantity changes; the attribute column is written back with the same text it
        // is matched on.
        ContentValues ctv = new ContentValues();
        ctv.put(cartAvailQuantityColumn, qty);
        if (!TextUtils.isEmpty(attributes) && !attributes.equals("{}")){
            ctv.put(cartCustomAttributesColumn, attributes);
            database.update(cartTable, ctv, cartProductIdColumn + " = ? AND " + cartVariantIdColumn + " = ? AND "+cartSellingPlanIdColumn+" = ? AND "+cartHasDiscountAllocationColumn+" = "+discountAvailable +" AND "+cartCustomAttributesColumn+" = ?", new String[]{productId, variantId, sPlanId, attributes});
        } else {
            database.update(cartTable, ctv, cartProductIdColumn + " = ? AND " + cartVariantIdColumn + " = ? AND "+cartSellingPlanIdColumn+" = ? AND "+cartHasDiscountAllocationColumn+" = "+discountAvailable, new String[]{productId, variantId, sPlanId});
        }
    }


    /**
     *
     * @param cartItem reference object | The line item data to be added to the db
     * @param quantity value to be updated in quantity column
     * @return String describing the result of adding the item to the cart
     */
    public String addToCart(ShoppingCartItem cartItem, int quantity) {
        // Adds to the cart with additive quantity. When a row with the same product, variant,
        // plan, discount flag and attributes exists, the new amount is added to its quantity and
        // the stock check runs against the total. Otherwise a new row is inserted after checking
        // the requested amount alone, and the new row id is stored on the item. It returns
        // cartAdded even when the update or insert fails or an exception is caught, and returns
        // outOfStock only from the two stock checks. Example: existing 2, adding 3, tracked stock
        // 4 → 5 > 4, so outOfStock and the row is unchanged.
        String updateCartSql;
        Object[] updateCartArgs;
        Cursor cursor = null;
        ProductModel product;
        try {
            product = cartItem.getProduct();
            int variantIndex = cartItem.getVariantIndex();
            AppSession session = AppSession.getInstance(appContext);
            // Resolves the item's variant from the product's variant list; its id is what gets
            // stored, and its quantity drives the stock checks.
            Variant variant = Utility.getInstance(appContext).getVariantByVariantId(cartItem.getVariant_id(), product.getVariantList());
            String attributes = "";
            try {
                if ((cartItem.getCustomAttributes() != null) && (cartItem.getCustomAttributes().size() > 0)) {
                    attributes = session.toJsonObject(cartItem.getCustomAttributes()).toString();
                }
            } catch (Exception e) {
                // empty
            }
            String selectQ;
            String[] selectArgs;
            if (TextUtils.isEmpty(attributes) || attributes.equals("{}")) {
                selectQ = " SELECT * FROM " + cartTable + " where " + cartProductIdColumn + " =? AND " + cartVariantIdColumn + "=? AND "+cartSellingPlanIdColumn+ "=? AND "+cartHasDiscountAllocationColumn+"="+cartItem.getHas_discount_allocation();
                selectArgs = new String[]{String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()), String.valueOf(cartItem.getSelling_plan_id())};
            } else {
                selectQ = " SELECT * FROM " + cartTable + " where " + cartProductIdColumn + " =? AND " + cartVariantIdColumn + "=? AND "+cartSellingPlanIdColumn+"=? AND "+cartCustomAttributesColumn+"=? AND "+cartHasDiscountAllocationColumn+"="+cartItem.getHas_discount_allocation();
                selectArgs = new String[]{String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()), String.valueOf(cartItem.getSelling_plan_id()), attributes};
            }

            cursor = database.rawQuery(selectQ, selectArgs);

            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {

                    //variant already present in cart
                    int existingQnty = Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartQuantityColumn)));
                    int newQuantity = quantity + existingQnty;
                    if (variant.isQuantityCheck()) {
                        if (variant.getQuantity() < newQuantity) {
                            return appContext.getString(AppResources.StringKeys.outOfStock);
                        }
                    }
                    if ((TextUtils.isEmpty(attributes)) || (attributes.equals("{}"))) {
                        // The SET clause rewrites product id and variant id with the same values
                        // used in WHERE, so only quantity really changes.
                        updateCartSql = "UPDATE " + cartTable + " SET " + cartProductIdColumn + "=?,"+cartQuantityColumn+"='" + String.valueOf(newQuantity) + "',"+ cartVariantIdColumn + "=?" +
                                " WHERE "+cartProductIdColumn+"=? AND "+cartVariantIdColumn+"=? AND "+cartSellingPlanIdColumn+"=? AND "+cartHasDiscountAllocationColumn+"="+cartItem.getHas_discount_allocation();
                        updateCartArgs = new Object[]{String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()), String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()), String.valueOf(cartItem.getSelling_plan_id())};
                    } else {

                        updateCartSql = "UPDATE " + cartTable + " SET " + cartProductIdColumn + "=?,"+cartQuantityColumn+"='" + String.valueOf(newQuantity) + "',"+ cartVariantIdColumn + "=?" +
                                " WHERE "+cartProductIdColumn+"=? AND "+cartVariantIdColumn+"=? AND "+cartSellingPlanIdColumn+"=? AND "+cartCustomAttributesColumn+"=? AND "+cartHasDiscountAllocationColumn+"="+cartItem.getHas_discount_allocation();
                        updateCartArgs = new Object[]{String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()), String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()), String.valueOf(cartItem.getSelling_plan_id()), attributes};
                    }

                    try {

                        database.execSQL(updateCartSql, updateCartArgs);
                        // Keeps the caller's item in step with the stored total.
                        cartItem.setQuantity(newQuantity); // to maintain the same in both table and the list
                    } catch (Exception e) {
                        Logger.log("debug", "cart Table not updated");
                    }
                    return appContext.getString(AppResources.StringKeys.cartAdded);
                }
            } else {
                // A new line is checked against the requested quantity only, since there is no
                // existing amount to add.
                if (variant.isQuantityCheck()) {
                    if (variant.getQuantity() < quantity) {
                        return appContext.getString(AppResources.StringKeys.outOfStock);
                    }
                }

                ContentValues ctv = new ContentValues();
                ctv.put(cartProductIdColumn, product.getProduct_id());
                // Clears the product's raw JSON before Gson serializes it, so the stored JSON does
                // not embed that string; this also changes the caller's product object.
                product.setJsonObject("");
                Gson gson = new Gson();
                String productJson = gson.toJson(product);
                ctv.put(cartJsonColumn, productJson);
                ctv.put(cartQuantityColumn, quantity);
                // Stored from the item as given; later merges reset it through updateCartLine and
                // updateAvailQuantity.
                ctv.put(cartAvailQuantityColumn, cartItem.getAvailQuantity());
                ctv.put(cartVariantIndexColumn, variantIndex);
                ctv.put(cartHasDiscountAllocationColumn, cartItem.getHas_discount_allocation());
                ctv.put(cartSellingPlanIdColumn, cartItem.getSelling_plan_id());
                ctv.put(cartPlanNameColumn, cartItem.getSelling_plan_name());
                ctv.put(cartSubscriptionStringColumn, cartItem.getSubscriptionString());
                ctv.put(cartSubscriptionOnlyColumn, cartItem.getSubscriptionOnly());
                // Only set when present, otherwise the column keeps '' and the row counts as
                // unsynced for removeUnavailableCartItems.
                if (cartItem.getCartLineItemId() != null){
                    ctv.put(cartLineItemIdColumn, cartItem.getCartLineItemId());
                }
                if (cartItem.getCartLineDetailsModel()!=null && cartItem.getCartLineDetailsModel().size()>0){
                    ctv.put(cartLineDetailJsonColumn, cartItem.getCartLineDetailsModel().toString());
                }
                if (cartItem.isAvailableForSale()) {
                    ctv.put(cartAvailableColumn, 1);
                } else {
                    ctv.put(cartAvailableColumn, 0);
                }
                ctv.put(cartVariantIdColumn, variant.getVariants_Id());
                try {
                    if ((!TextUtils.isEmpty(attributes))&&(!attributes.equals("{}"))) {
                        ctv.put(cartCustomAttributesColumn, attributes);
                    }
                    // insert returns -1 on failure, which then becomes the item's unique id "-1".
                    long uniqueKey = database.insert(cartTable, null, ctv);
                    cartItem.setLine_item_unique_id(String.valueOf(uniqueKey));

                } catch (Exception e) {
                    Logger.log("error", "not inserted");
                }
                cursor.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Also reached after caught exceptions, so callers cannot tell a failed add from a
        // successful one.
        return appContext.getString(AppResources.StringKeys.cartAdded);
    }

    /**
     * return total quantity for the item in the table
     *
     * @param productId
     * @param variantId
     * @param sellingPlanId
     * @return int quantity
     */
    public int sumCartQuantity(String productId, String variantId, String sellingPlanId) {

        // Totals the quantity over every row with this product, variant and plan, across
        // attributes and discount flags. Example: rows holding "2" and "3" give 5. A non-numeric
        // quantity stops the loop, and the total reached so far is returned.
        int quantity = 0;
        String selectQuery = "select * from  " + cartTable + " where  " + cartProductIdColumn + "  =? AND " + cartVariantIdColumn + " = ? AND " + cartSellingPlanIdColumn + " = ?";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(productId), String.valueOf(variantId), String.valueOf(sellingPlanId)});
        if (cursor != null) {
            try {
                if ((cursor.getCount() > 0) && (cursor.moveToNext())) {
                    do {
                        quantity += Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartQuantityColumn)));
                    }
                    while (cursor.moveToNext());
                }
            } catch (Exception e) {
            }
        }
        cursor.close();
        return quantity;
    }


    /**
     * Rebuilds every cart row as a ShoppingCartItem, parsing the stored product JSON and line
     * details through ProductMapper. A row that throws while being read is dropped, so the list
     * can hold fewer items than the table.
     */
    public ArrayList<ShoppingCartItem> getCartItems() {
        ProductMapper productMapper = new ProductMapper(appContext);
        ArrayList<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
        AppSession session = AppSession.getInstance(appContext);
        String selectQuery = "select * from " + cartTable;
        Cursor cursor = database.rawQuery(selectQuery, null);
        Gson gson = new Gson();
        if (cursor != null) {
            if (cursor.moveToNext()) {
                do {
                    try {
                        ShoppingCartItem cartItem = new ShoppingCartItem();
                        // A null or malformed product JSON throws to the row-level catch and the
                        // row is left out.
                        JSONObject productObject = new JSONObject(cursor.getString(cursor.getColumnIndex(cartJsonColumn)));

                        ProductModel product = productMapper.parseProductSummary(productObject, "", false);
                        if (product != null) {
                            cartItem.setProduct(product);
                            product.setJsonObject(cursor.getString(cursor.getColumnIndex(cartJsonColumn)));
                        }
                        // Empty detail text, the column default, skips parsing.
                        if (cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)) != null && !cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)).isEmpty()) {
                            List<CartLineDetailsModel> cartLineDetails = productMapper.parseCartLines(new JSONArray(cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn))));
                            if (cartLineDetails != null) {
                                cartItem.setCartLineDetailsModel(cartLineDetails);
                            }
                        }
                        // These integer columns are stored as text; a row where any of them is
                        // null or not a number is dropped by the catch below.
                        cartItem.setQuantity(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartQuantityColumn))));
                        cartItem.setAvailQuantity(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartAvailQuantityColumn))));
                        cartItem.setVariantIndex(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartVariantIndexColumn))));
                        cartItem.setSelling_plan_id(cursor.getString(cursor.getColumnIndex(cartSellingPlanIdColumn)));
                        cartItem.setSelling_plan_name(cursor.getString(cursor.getColumnIndex(cartPlanNameColumn)));
                        cartItem.setSubscriptionString(cursor.getString(cursor.getColumnIndex(cartSubscriptionStringColumn)));
                        cartItem.setSubscriptionOnly(cursor.getString(cursor.getColumnIndex(cartSubscriptionOnlyColumn)));
                        cartItem.setHas_discount_allocation(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartHasDiscountAllocationColumn))));
                        cartItem.setCartLineItemId(cursor.getString(cursor.getColumnIndex(cartLineItemIdColumn)));
                        cartItem.setVariant_id(cursor.getString(cursor.getColumnIndex(cartVariantIdColumn)));
                        boolean availableForSale = false;

                        availableForSale = cursor.getInt(cursor.getColumnIndex(cartAvailableColumn)) == 1 ? true : false;
                        cartItem.setAvailableForSale(availableForSale);
                        // The autoincrement row id becomes the item's unique line id, the same
                        // value addToCart records after an insert.
                        cartItem.setLine_item_unique_id(String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartIdColumn)))));
                        try {
                            String attributes = cursor.getString(cursor.getColumnIndex(cartCustomAttributesColumn));
                            // Attribute text is turned back into a string map; a parse failure
                            // keeps the row but leaves its attributes unset.
                            if (!TextUtils.isEmpty(attributes)) {
                                cartItem.setCustomAttributes(session.toStringMap(new JSONObject(attributes)));
                            }
                        } catch (Exception e) {

                        }
                        cartItems.add(cartItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return cartItems;
    }

    /**
     * Returns the discount flag of the first row matching the item's product, variant and plan
     * whose attributes equal the item's JSON or are empty; 0 when nothing matches. With no
     * attributes the argument stays "{}", so only rows with the '' default or a stored "{}" match.
     */
    public int getHasDiscountAllocation(ShoppingCartItem cartItem) {
        int hasDiscountAllocation = 0;
        AppSession session = AppSession.getInstance(appContext);
        String attributes = "{}";
        try {
            if ((cartItem.getCustomAttributes() != null) && (cartItem.getCustomAttributes().size() > 0)) {
                attributes = session.toJsonObject(cartItem.getCustomAttributes()).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Strips the Shopify gid prefixes so ids in either form match the plain stored ids.
        String variantId = new String(cartItem.getVariant_id()).replace("gid://shopify/ProductVariant/", "");
        String sellingPlanId = new String(cartItem.getSelling_plan_id()).replace("gid://shopify/SellingPlan/", "");
        String productId = new String(cartItem.getProduct().getProduct_id()).replace("gid://shopify/Product/", "");
        String selectQ = " SELECT * FROM " + cartTable + " where " + cartProductIdColumn + " =? AND " + cartVariantIdColumn + "=? AND (" + cartCustomAttributesColumn + "=? OR " + cartCustomAttributesColumn + "=''" + ") AND " + cartSellingPlanIdColumn + "=?";

        Cursor cursor = database.rawQuery(selectQ, new String[]{productId, variantId, attributes, sellingPlanId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try{
                 hasDiscountAllocation = cursor.getInt(cursor.getColumnIndex(cartHasDiscountAllocationColumn));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        return hasDiscountAllocation;
    }

    /**
     * Finds the first row with the line's product, variant and plan, ignoring attributes and
     * discount flag, and rebuilds it as an item; returns null when no row matches. If reading a
     * column throws after the item is created, the partly filled item is returned.
     */
    public ShoppingCartItem findCartItemByLine(CartLine cartLine) {
        ProductMapper productMapper = new ProductMapper(appContext);
        ShoppingCartItem cartItem = null;
        AppSession session = AppSession.getInstance(appContext);
        String variantId = new String(cartLine.variantId).replace("gid://shopify/ProductVariant/", "");
        String sellingPlanId = new String(cartLine.sellingPlanId).replace("gid://shopify/SellingPlan/", "");
        String productId = new String(cartLine.productId).replace("gid://shopify/Product/", "");
        // Not ordered, so with several matching rows the one returned is whichever SQLite yields
        // first.
        String selectQ = " SELECT * FROM " + cartTable + " where " + cartProductIdColumn + " =? AND " + cartVariantIdColumn + "=? AND " + cartSellingPlanIdColumn + "=?";

        Cursor cursor = database.rawQuery(selectQ, new String[]{productId, variantId, sellingPlanId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    cartItem = new ShoppingCartItem();
                    JSONObject productObject = new JSONObject(cursor.getString(cursor.getColumnIndex(cartJsonColumn)));

                    ProductModel product = productMapper.parseProductSummary(productObject, "", false);
                    if (product != null) {
                        cartItem.setProduct(product);
                        product.setJsonObject(cursor.getString(cursor.getColumnIndex(cartJsonColumn)));
                    }
                    if (cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)) != null && !cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)).isEmpty()) {
                        List<CartLineDetailsModel> cartLineDetails = productMapper.parseCartLines(new JSONArray(cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn))));
                        if (cartLineDetails != null) {
                            cartItem.setCartLineDetailsModel(cartLineDetails);
                        }
                    }
                    cartItem.setQuantity(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartQuantityColumn))));
                    cartItem.setAvailQuantity(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartAvailQuantityColumn))));
                    cartItem.setVariantIndex(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartVariantIndexColumn))));
                    cartItem.setSelling_plan_id(cursor.getString(cursor.getColumnIndex(cartSellingPlanIdColumn)));
                    cartItem.setSelling_plan_name(cursor.getString(cursor.getColumnIndex(cartPlanNameColumn)));
                    cartItem.setSubscriptionString(cursor.getString(cursor.getColumnIndex(cartSubscriptionStringColumn)));
                    cartItem.setSubscriptionOnly(cursor.getString(cursor.getColumnIndex(cartSubscriptionOnlyColumn)));
                    cartItem.setHas_discount_allocation(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartHasDiscountAllocationColumn))));
                    cartItem.setCartLineItemId(cursor.getString(cursor.getColumnIndex(cartLineItemIdColumn)));
                    cartItem.setVariant_id(cursor.getString(cursor.getColumnIndex(cartVariantIdColumn)));
                    boolean availableForSale = false;

                    availableForSale = cursor.getInt(cursor.getColumnIndex(cartAvailableColumn)) == 1 ? true : false;
                    cartItem.setAvailableForSale(availableForSale);
                    cartItem.setLine_item_unique_id(String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartIdColumn)))));
                    try {
                        String attributes = cursor.getString(cursor.getColumnIndex(cartCustomAttributesColumn));
                        if (!TextUtils.isEmpty(attributes)) {
                            cartItem.setCustomAttributes(session.toStringMap(new JSONObject(attributes)));
                        }
                    } catch (Exception e) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        return cartItem;
    }

    /**
     * Finds the first row with this variant and the exact attribute JSON; null when nothing
     * matches. An empty or null map gives "", which matches rows stored with the column's ''
     * default.
     */
    public ShoppingCartItem findCartItemByAttributes(String variantId, LinkedHashMap<String, String> attributeMap) {
        ProductMapper productMapper = new ProductMapper(appContext);
        ShoppingCartItem cartItem = null;
        AppSession session = AppSession.getInstance(appContext);
        String attributes = "";
        try {
            if ((attributeMap != null) && (attributeMap.size() > 0)) {
                attributes = session.toJsonObject(attributeMap).toString();
            }
        } catch (Exception e) {
        }
        // Product id, plan and discount flag are not part of the match.
        String selectQ = " SELECT * FROM " + cartTable + " where " + cartVariantIdColumn + " =? AND " + cartCustomAttributesColumn + "=?";

        Cursor cursor = database.rawQuery(selectQ, new String[]{String.valueOf(variantId), attributes});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    cartItem = new ShoppingCartItem();
                    JSONObject productObject = new JSONObject(cursor.getString(cursor.getColumnIndex(cartJsonColumn)));

                    ProductModel product = productMapper.parseProductSummary(productObject, "", false);
                    if (product != null) {
                        cartItem.setProduct(product);
                        product.setJsonObject(cursor.getString(cursor.getColumnIndex(cartJsonColumn)));
                    }
                    if (cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)) != null && !cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn)).isEmpty()) {
                        List<CartLineDetailsModel> cartLineDetails = productMapper.parseCartLines(new JSONArray(cursor.getString(cursor.getColumnIndex(cartLineDetailJsonColumn))));
                        if (cartLineDetails != null) {
                            cartItem.setCartLineDetailsModel(cartLineDetails);
                        }
                    }
                    cartItem.setQuantity(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartQuantityColumn))));
                    cartItem.setAvailQuantity(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartAvailQuantityColumn))));
                    cartItem.setVariantIndex(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartVariantIndexColumn))));
                    cartItem.setSelling_plan_id(cursor.getString(cursor.getColumnIndex(cartSellingPlanIdColumn)));
                    cartItem.setSelling_plan_name(cursor.getString(cursor.getColumnIndex(cartPlanNameColumn)));
                    cartItem.setSubscriptionString(cursor.getString(cursor.getColumnIndex(cartSubscriptionStringColumn)));
                    cartItem.setSubscriptionOnly(cursor.getString(cursor.getColumnIndex(cartSubscriptionOnlyColumn)));
                    cartItem.setHas_discount_allocation(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartHasDiscountAllocationColumn))));
                    cartItem.setCartLineItemId(cursor.getString(cursor.getColumnIndex(cartLineItemIdColumn)));
                    cartItem.setVariant_id(cursor.getString(cursor.getColumnIndex(cartVariantIdColumn)));
                    boolean availableForSale = false;

                    availableForSale = cursor.getInt(cursor.getColumnIndex(cartAvailableColumn)) == 1 ? true : false;
                    cartItem.setAvailableForSale(availableForSale);
                    cartItem.setLine_item_unique_id(String.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartIdColumn)))));
                    try {
                        String cartAttributes = cursor.getString(cursor.getColumnIndex(cartCustomAttributesColumn));
                        if (!TextUtils.isEmpty(cartAttributes)) {
                            cartItem.setCustomAttributes(session.toStringMap(new JSONObject(cartAttributes)));
                        }
                    } catch (Exception e) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
        return cartItem;
    }

    /**
     * Deletes the row or rows matching the item's key. The ids are used as stored on the item,
     * without stripping gid prefixes. With no attributes the WHERE clause leaves custom_attributes
     * out, so rows of that product, variant, plan and flag are removed whatever attributes they
     * carry.
     */
    public void removeCartItem(ShoppingCartItem cartItem) {
        try {
            String productId = cartItem.getProduct().getProduct_id();
            String variantId = cartItem.getVariant_id();
            String query;
            Object[] queryArgs;
            AppSession session = AppSession.getInstance(appContext);
            String attributes = "";
            try {
                if ((cartItem.getCustomAttributes() != null) && (cartItem.getCustomAttributes().size() > 0)) {
                    attributes = session.toJsonObject(cartItem.getCustomAttributes()).toString();
                }
            } catch (Exception e) {
            }

            if (TextUtils.isEmpty(attributes) || (attributes.equals("{}"))) {
                // The discount flag is concatenated into the SQL as an int; the ids are bound.
                query = "delete from " + cartTable + " where " + cartProductIdColumn + "  =? AND " + cartVariantIdColumn + "=? AND " + cartSellingPlanIdColumn + "=? AND "+cartHasDiscountAllocationColumn+" = " + cartItem.getHas_discount_allocation();
                queryArgs = new Object[]{String.valueOf(productId), String.valueOf(variantId), String.valueOf(cartItem.getSelling_plan_id())};
            } else {
                query = "delete from " + cartTable + " where " + cartProductIdColumn + "  =? AND " + cartVariantIdColumn + "=? AND " + cartSellingPlanIdColumn + "=? AND " + cartCustomAttributesColumn + "=? AND "+cartHasDiscountAllocationColumn+" = " + cartItem.getHas_discount_allocation();
                queryArgs = new Object[]{String.valueOf(productId), String.valueOf(variantId), String.valueOf(cartItem.getSelling_plan_id()), attributes};
            }

            database.execSQL(query, queryArgs);
        } catch (Exception e) {
            // Errors are only logged, so callers cannot tell whether anything was deleted.
            Log.e("DEleteError", e.getMessage());

        }
    }

    /**
     * Deletes all cart rows; returns false only when the statement throws.
     */
    public boolean clearCart() {

        try {
            String deleteAllQuery = "delete from " + cartTable;
            database.execSQL(deleteAllQuery);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Inserts one address and returns its new row id, or -1 when the address is null or the insert
     * fails or throws.
     */
    public long insertAddress(AddressModel address) {
        long row = -1;

        if (address != null) {
            try {
                ContentValues ctv = new ContentValues();
                ctv.put("USER_ID", address.getUser_id());
                ctv.put("FIRST_NAME", address.getFirst_name());
                ctv.put("LAST_NAME", address.getLast_name());
                ctv.put("ADDRESS_1", address.getAddress1());
                ctv.put("ADDRESS_2", address.getAddress2());
                ctv.put("CITY", address.getCity());
                ctv.put("STATE", address.getState());
                ctv.put("ZIPCODE", address.getPincode());
                ctv.put("PHONE", address.getMobile());
                ctv.put("COUNTRY", address.getCountry());
                ctv.put("COMPANY", address.getCompany());
                if (address.isDefault()) {
                    // Stored as text "1"/"0"; the column's INTEGER affinity converts it to a
                    // number, so the reader's getInt comparison with 1 still works.
                    ctv.put("IS_DEFAULT", "1");
                } else {
                    ctv.put("IS_DEFAULT", "0");
                }
                row = database.insert("Address", null, ctv);
            } catch (Exception e) {

                new CrashReportTask(appContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
            }
        }
        return row;
    }

    public boolean deleteAddress(String addressId, String userId) {
        // Requires both the user key and the row id, so one user's call cannot delete another
        // user's row with the same id.
        int row = database.delete("Address", "USER_ID = ?" + " AND Id=?", new String[]{String.valueOf(userId), String.valueOf(addressId)});
        if (row > 0) {
            return true;
        }
        return false;
    }

    /**
     * Updates the address row identified by user key and id, and returns true when at least one
     * row changed. COMPANY and USER_ID are not written, so they keep their stored values. A null
     * address throws.
     */
    public boolean updateAddress(AddressModel address) {
        ContentValues ctv = new ContentValues();
        ctv.put("FIRST_NAME", address.getFirst_name());
        ctv.put("LAST_NAME", address.getLast_name());
        ctv.put("ADDRESS_1", address.getAddress1());
        ctv.put("ADDRESS_2", address.getAddress2());
        ctv.put("CITY", address.getCity());
        ctv.put("STATE", address.getState());
        ctv.put("ZIPCODE", address.getPincode());
        ctv.put("PHONE", address.getMobile());
        ctv.put("COUNTRY", address.getCountry());
        if (address.isDefault()) {
            ctv.put("IS_DEFAULT", 1);
        } else {
            ctv.put("IS_DEFAULT", 0);
        }
        int row = database.update("Address", ctv, "USER_ID = ?" + " AND Id=?", new String[]{String.valueOf(address.getUser_id()), String.valueOf(address.getId())});
        if (row <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the addresses stored under the given user key: all of them when addressId is -1,
     * otherwise only the row with that id. An empty list comes back when nothing matches.
     */
    public ArrayList<AddressModel> getAddresses(long addressId, String email) {
        ArrayList<AddressModel> addressList = new ArrayList<AddressModel>();
        String query = "SELECT * FROM Address WHERE " +
                "USER_ID = ? ";
        if (addressId != -1) {
            // addressId is a long, so concatenating it can only add digits (and a minus sign) to
            // the SQL.
            query += " AND Id=" + addressId + ";";
        }

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(email)});
        if (cursor.moveToFirst()) {
            do {
                AddressModel address = new AddressModel();
                address.setId(cursor.getString(cursor.getColumnIndex("Id")));
                address.setFirst_name(cursor.getString(cursor.getColumnIndex("FIRST_NAME")));
                address.setLast_name(cursor.getString(cursor.getColumnIndex("LAST_NAME")));
                address.setAddress1(cursor.getString(cursor.getColumnIndex("ADDRESS_1")));
                address.setAddress2(cursor.getString(cursor.getColumnIndex("ADDRESS_2")));
                address.setCity(cursor.getString(cursor.getColumnIndex("CITY")));
                address.setState(cursor.getString(cursor.getColumnIndex("STATE")));
                address.setPincode(cursor.getString(cursor.getColumnIndex("ZIPCODE")));
                address.setMobile(cursor.getString(cursor.getColumnIndex("PHONE")));
                address.setCountry(cursor.getString(cursor.getColumnIndex("COUNTRY")));
                address.setUser_id(cursor.getString(cursor.getColumnIndex("USER_ID")));
                address.setCompany(cursor.getString(cursor.getColumnIndex("COMPANY")));
                // Email is filled from USER_ID, the column the lookup used as the email key.
                address.setEmail(cursor.getString(cursor.getColumnIndex("USER_ID")));
                if (cursor.getInt(cursor.getColumnIndex("IS_DEFAULT")) == 1) {
                    address.setIsDefault(true);
                } else {
                    address.setIsDefault(false);
                }
                addressList.add(address);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return addressList;
    }

    /**
     * Stores a value under a key with commas removed, updating an existing row or inserting a new
     * one. Because getKeyValue strips commas the same way, "a,b" and "ab" refer to the same entry.
     * Errors are swallowed.
     */
    public void saveKeyValue(String key, String value) {
        try {
            key = key.replace(",", "");

            String selectQuery = " SELECT * FROM " + keyValueTable + " where " + keyValueKeyColumn + " =?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{key});
            if ((cursor != null) && (cursor.getCount() > 0)) {
                if (cursor.moveToFirst()) {
                    ContentValues ctv = new ContentValues();
                    ctv.put(keyValueValueColumn, value);
                    try {
                        // Updates every row with this key, so any duplicates all receive the new
                        // value.
                        database.update(keyValueTable, ctv, keyValueKeyColumn + "=?", new String[]{key});
                    } catch (Exception e) {
                        new CrashReportTask(appContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        Logger.log("debug", "key_value Table not updated");
                    }
                }
            } else {
                ContentValues ctv = new ContentValues();
                ctv.put(keyValueKeyColumn, key);
                ctv.put(keyValueValueColumn, value);
                try {
                    database.insert(keyValueTable, null, ctv);
                } catch (Exception e) {
                    Logger.log("error", "not inserted");
                }
                cursor.close();
            }
            cursor.close();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the value stored under the comma-stripped key, or "" when there is none or the query
     * fails. If several rows share the key, the loop keeps overwriting and the last one read wins;
     * a stored null comes back as null.
     */
    public String getKeyValue(String key) {
        String returnValue = "";
        try {
            key = key.replace(",", "");
            String selectQuery = "select * from  " + keyValueTable + " where  " + keyValueKeyColumn + " = ?;";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{key});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    do {
                        returnValue = cursor.getString(cursor.getColumnIndex(keyValueValueColumn));
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return returnValue;
    }

    /**
     * Deletes all key/value rows; returns false only when the statement throws.
     */
    public boolean clearKeyValues() {
        try {
            String deleteAllQuery = "delete from " + keyValueTable;
            database.execSQL(deleteAllQuery);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
