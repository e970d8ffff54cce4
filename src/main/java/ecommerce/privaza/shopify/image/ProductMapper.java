/*
 * Turns the store's catalog JSON into the app's product, variant, option, image, banner and
 * cart-line models. The product builders (parseProduct, parseProductDetail and
 * parseProductSummary, reached directly or through filterProducts and parseProducts) read the
 * top-level fields first. They then pass the images, variants and options arrays to shared
 * helpers, and finally drop the product when the active stock filter hides out-of-stock items.
 * Filters arrive as display names, are compared with string resources and are turned into a stock
 * key, whose setting is read through Utility. Most methods read a static Context that getInstance
 * or the public constructor must set before any parse call.
 */
package ecommerce.privaza.shopify.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources.DimenIds;
import ecommerce.privaza.shopify.AppResources.StringKeys;
import ecommerce.privaza.shopify.common.ImageUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

/**
 * Keeps no state besides the static context, so the singleton and any instance built with the
 * public constructor all read the same Context.
 */
public class ProductMapper {

    /**
     * Created lazily by getInstance and never reset, so every later getInstance call returns this
     * same object.
     */
    private static ProductMapper instance = null;
    /**
     * Static, so a write through the public constructor also changes the context the singleton
     * sees. The parse methods read string resources, preferences, dimensions and Utility through
     * it, and they fail on the null if they are called before it is set.
     */
    private static Context context = null;

    /**
     * Writes the given context straight into the static field, replacing whatever getInstance
     * stored there.
     */
    public ProductMapper(Context context){
        this.context = context;
    }
    /**
     * Only the first call stores a context, and it stores the application context rather than the
     * caller's. Later calls return the existing instance and do nothing with their argument.
     */
    public static ProductMapper getInstance(Context context1) {
        if (instance == null) {
           context = context1.getApplicationContext();
            instance = new ProductMapper();
        }
        return instance;
    }

    /**
     * Used by getInstance, which assigns the static context itself just before calling this.
     */
    private ProductMapper() {
    }

    /**
     * Feed entry point: productFeed is passed as true, so products without a publish date are
     * dropped.
     */
    public ProductModel parseProduct(JSONObject jsonProductObjet, String filter) {
        return parseProduct(jsonProductObjet, filter, true);
    }

    /**
     * Returns null when productFeed is set and the product is unpublished, when the stock filter
     * hides it, or when any step throws. Images are parsed before variants because parseVariants
     * attaches each variant's images by image id. Variants are parsed before the out-of-stock flag
     * because that flag is derived from them.
     */
    public ProductModel parseProduct(JSONObject jsonProductObjet, String filter, boolean productFeed) {
        ProductModel product = null;
        try {
            String title = "";
            String handle = "";
            String description = "";
            String created_at = "";
            String id = "";
            String product_type = "";
            String published_at = "";
            String updated_at = "";
            String tags = "";
            String vendor = "";
            Utility utility = null;
            utility = Utility.getInstance(context);
            product = new ProductModel();
            // body_html is copied only when the key exists. Only the literal "// <![CDATA[" opener
            // and "]]>" closer are removed, and everything between them is kept.
            if(jsonProductObjet.has("body_html")) {
                description = jsonProductObjet.optString("body_html").replace("// <![CDATA[", "").replace("]]>", "");
                product.setDescription(description);
            }
            created_at = jsonProductObjet.optString("created_at");
            id = jsonProductObjet.optString("id");
            product_type = jsonProductObjet.optString("product_type");
            published_at = jsonProductObjet.optString("published_at");

            // optString turns a JSON null into the text "null", so that text, an empty value and a
            // missing key all count as unpublished here.
            if (productFeed) {
                if (TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")) {
                    return null;
                }
            }
            // isNull is true for a missing key and for a JSON null alike, so each of these fields
            // stays "" instead of holding the text "null".
            if(!jsonProductObjet.isNull("title")) {
                title = jsonProductObjet.optString("title");
            }
            if(!jsonProductObjet.isNull("updated_at")) {
                updated_at = jsonProductObjet.optString("updated_at");
            }
            if(!jsonProductObjet.isNull("vendor")) {
                vendor = jsonProductObjet.optString("vendor");
            }

            if(!jsonProductObjet.isNull("tags")) {
                tags = jsonProductObjet.optString("tags");
            }

            if(!jsonProductObjet.isNull("handle")) {
                handle = jsonProductObjet.optString("handle");
            }
            ArrayList<ImageInfo> imageList = new ArrayList<>();
            // getString renders a JSON null as "null", and that is how a null images value is told
            // apart from an array. An empty or null array leaves the empty list in place, so the
            // product gets an empty image list rather than null.
            if ((jsonProductObjet.has("images") && !jsonProductObjet.getString("images").equals("null"))) {
                if (jsonProductObjet.getJSONArray("images").length() > 0)
                    imageList = parseImages(jsonProductObjet.getJSONArray("images"));
            }

            // variants is required: getJSONArray throws when it is missing, and the catch returns
            // null. An empty array makes parseVariants return null, and the size() call below then
            // fails into the same catch.
            JSONArray JSONVariants_array = jsonProductObjet.getJSONArray("variants");
            // The filter is still the display name at this point. parseVariants maps it to a stock
            // key itself, which is why the remapping of filter further down must stay after this
            // call. priceDiv is false, so prices are used as given.
            ArrayList<Variant> variantList = parseVariants(JSONVariants_array, imageList, false, filter);
            // The product counts as out of stock only when every variant has its quantity check
            // set and a quantity of 0 or less. The first variant that fails that test clears the
            // flag. For example, variants (check=true, qty=0) and (check=false, qty=0) give false
            // because the second one has no check.
            boolean isOutofStock = true;

            for (int i = 0; i < variantList.size(); i++) {
                if (variantList.get(i).isQuantityCheck() && !(variantList.get(i).getQuantity() > 0)) {

                } else {
                    isOutofStock = false;
                    break;
                }
            }
            product.setIsOutOfStock(isOutofStock);
            // options is required as well. parseOptions returns null for an empty array, and that
            // null is stored as the option list.
            ArrayList<ProductOptions> optionList = parseOptions(jsonProductObjet.getJSONArray("options"));
            ImageInfo productImage = null;
            // The featured image is stored only when present and not null, which uses the same
            // "null"-text test as images.
            if((jsonProductObjet.has("image") && !jsonProductObjet.getString("image").equals("null"))) {
                productImage = parseImage(jsonProductObjet.getJSONObject("image"));
                product.setImageInfo(productImage);
            }
            // Set to false by each of the three product builders in this class.
            product.setIsAllDetailsAvailable(false);
            product.setOptionList(optionList);
            product.setVariantList(variantList);
            product.setCreated_at(created_at);
            product.setProduct_id(id);
            product.setPublished_at(published_at);
            product.setTitle(title);
            product.setTags(tags);
            product.setUpdated_at(updated_at);
            product.setVendor(vendor);
            product.setImageInfoList(imageList);
            Gson gson1 = new Gson();

            product.setProductHandle(handle);

            // An empty shop domain falls back to the shop URL from Utility.
            String storeName = utility.getShopDomain();
            // The URL is the chosen host, then /products/, then the handle. For example, handle
            // "red-hat" ends in "/products/red-hat", and an empty handle leaves the path ending in
            // "/products/".
            String url = "http://" +(TextUtils.isEmpty(storeName) ? utility.getShop_url():storeName)  + "/products/" + handle;
            product.setProductURL(url);
            // Turns the display name into its stock key by case-insensitive comparison with the
            // four name resources. A non-empty name that matches none of them becomes "", which
            // the next line treats as showing out-of-stock products.
            if(!TextUtils.isEmpty(filter)) {
                if(filter.equalsIgnoreCase(context.getString(StringKeys.secondFilterName)))
                    filter = context.getString(StringKeys.secondFilterStockKey);
                else if(filter.equalsIgnoreCase(context.getString(StringKeys.fourthFilterName)))
                    filter = context.getString(StringKeys.fourthFilterStockKey);
                else if(filter.equalsIgnoreCase(context.getString(StringKeys.thirdFilterName)))
                    filter = context.getString(StringKeys.thirdFilterStockKey);
                else if(filter.equalsIgnoreCase(context.getString(StringKeys.firstFilterName)))
                    filter = context.getString(StringKeys.firstFilterStockKey);
                else
                    filter ="";
            }
            // With no stock key, out-of-stock products are shown. Otherwise the Utility setting
            // for that key decides.
            boolean showOutOfStockProducts = (!TextUtils.isEmpty(filter))?utility.showOutOfStockProducts(filter):true;
            // The product is kept when out-of-stock products are shown or when it is in stock.
            // Only a hidden setting combined with out of stock drops it.
            boolean filterValue = (showOutOfStockProducts) || !isOutofStock;

            if(!filterValue) {
                return null;
            }
            // Serialized after every other setter and after the filter check, so the stored JSON
            // carries the final field values and no serialization is spent on dropped products.
            String jsonObject1 =  gson1.toJson(product);
            product.setJsonObject(jsonObject1);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return product;
    }

    /**
     * Returns null for an empty array. If an entry lacks values, getJSONArray throws, the loop
     * stops, and the options parsed before that entry are returned.
     */
    private ArrayList<ProductOptions> parseOptions(JSONArray jsonProduct_Options_array) {
        ArrayList<ProductOptions> optionsList = null;
        int options_len = 0;
        JSONArray option_value_Json = null;
        int option_value_len = 0;
        options_len = jsonProduct_Options_array.length();
        if (options_len != 0) {
            try {
                optionsList = new ArrayList<>(options_len);
                for (int jPosition = 0; jPosition < options_len; jPosition++) {
                    // Entries that are not objects are skipped without being reported.
                    if (jsonProduct_Options_array.get(jPosition) instanceof JSONObject) {
                        JSONObject options_JSON_Object = jsonProduct_Options_array
                                .getJSONObject(jPosition);
                        ProductOptions options = new ProductOptions();
                        String opt_Id = options_JSON_Object.optString("id");
                        String name = options_JSON_Object.optString("name");
                        String productId = options_JSON_Object.optString("product_id");

                        ArrayList<String> option_values = new ArrayList<>();
                        option_value_Json = options_JSON_Object
                                .getJSONArray("values");
                        if (option_value_Json != null) {
                            option_value_len = option_value_Json.length();
                            if (option_value_len != 0) {
                                for (int jValuestop = 0; jValuestop < option_value_len; jValuestop++) {
                                    option_values.add(option_value_Json
                                            .optString(jValuestop));
                                }
                            }
                        }
                        options.setProduct_id(productId);
                        options.setOptions_id(opt_Id);
                        options.setName(name);
                        // Position is the index in the raw array, so a skipped entry leaves a gap:
                        // [object, 5, object] gives positions 0 and 2.
                        options.setPosition(jPosition);
                        options.setValues(option_values);
                        optionsList.add(options);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
            }
        }
        return optionsList;
    }

    /**
     * Returns a list sized to the input, which is empty for an empty array. Non-object entries are
     * skipped, and an exception stops the loop while keeping the images parsed so far.
     */
    public ArrayList<ImageInfo> parseImages(JSONArray imageArray) {
        int images_len = imageArray.length();
        ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>(images_len);
        if (images_len != 0) {
            try {
                for (int i = 0; i < images_len; i++) {
                    if (imageArray.get(i) instanceof JSONObject) {
                        final JSONObject jsonObjectImage = imageArray.getJSONObject(i);
                        ImageInfo productImage = parseImage(jsonObjectImage);
                        imageList.add(productImage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
            }
        }
        return imageList;
    }

    /**
     * parse the image json
     */
    private ImageInfo parseImage(JSONObject jsonObjectImage) {
        // Setters run only after every read succeeds. A non-numeric position makes getInt throw,
        // and the image is then returned with no fields set.
        ImageInfo productImage = new ImageInfo();
        try {
            final String created_at = (!jsonObjectImage.isNull("created_at")) ? jsonObjectImage.optString("created_at"): "";
            // The feed key is "id". When it is missing or empty, "imageId" is tried instead, which
            // lets the same parser read the imageInfoList objects handled by parseProductSummary.
            String imageId = (!jsonObjectImage.isNull("id")) ? jsonObjectImage.optString("id"): "";
            if(TextUtils.isEmpty(imageId)) {
                imageId = (!jsonObjectImage.isNull("imageId")) ? jsonObjectImage.getString("imageId"): "";
            }
            // position defaults to 0 when the key is absent or null.
            final int position = (!jsonObjectImage.isNull("position")) ? jsonObjectImage.getInt("position"):0;
            final String product_id = (!jsonObjectImage.isNull("product_id")) ? jsonObjectImage.optString("product_id"): "";
            final String updated_at = (!jsonObjectImage.isNull("updated_at")) ? jsonObjectImage.optString("updated_at"): "";
            String src = (!jsonObjectImage.isNull("src")) ? jsonObjectImage.optString("src"): "";
            productImage.setUpdated_at(updated_at);
            productImage.setCreated_at(created_at);
            productImage.setImageId(imageId);
            productImage.setPosition(position);
            productImage.setSrc(src);
        } catch (JSONException e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
        }

        return productImage;
    }
    /**
     * Performs the same reads as parseImage and shares its failure behavior: a bad position leaves
     * the image empty.
     */
    public ImageInfo parseImageSized(JSONObject jsonObjectImage) {
        ImageInfo productImage = new ImageInfo();
        try {
            final String created_at = (!jsonObjectImage.isNull("created_at")) ? jsonObjectImage.optString("created_at"): "";
            String imageId = (!jsonObjectImage.isNull("id")) ? jsonObjectImage.optString("id"): "";
            if(TextUtils.isEmpty(imageId)) {
                imageId = (!jsonObjectImage.isNull("imageId")) ? jsonObjectImage.getString("imageId"): "";
            }
            final int position = (!jsonObjectImage.isNull("position")) ? jsonObjectImage.getInt("position"):0;
            final String product_id = (!jsonObjectImage.isNull("product_id")) ? jsonObjectImage.optString("product_id"): "";
            final String updated_at = (!jsonObjectImage.isNull("updated_at")) ? jsonObjectImage.optString("updated_at"): "";
            String src = (!jsonObjectImage.isNull("src")) ? jsonObjectImage.optString("src"): "";
            productImage.setUpdated_at(updated_at);
            productImage.setCreated_at(created_at);
            // Unlike parseImage, the product id is stored as this image's id.
            productImage.setId(product_id);
            productImage.setImageId(imageId);
            productImage.setPosition(position);
            // The src is stored already rewritten by sizeImageUrl, using the static context,
            // rather than as the raw URL.
            productImage.setSrc(sizeImageUrl(context, src));
        } catch (JSONException e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
        }

        return productImage;
    }

    /**
     * Passes "" as the default variant. A variant whose id is missing or null also reads as "", so
     * that variant is still flagged as default.
     */
    public ArrayList<Variant> parseVariants(JSONArray jsonVariantArray, ArrayList<ImageInfo> imageList, boolean priceDiv,
                                            String filter) {
        return parseVariants(jsonVariantArray, imageList, priceDiv, filter, "");
    }

    /**
     * Parses feed variant objects in order and returns null for an empty array. An exception
     * outside the two inner try blocks stops the loop and returns the variants added so far. With
     * priceDiv set, prices are treated as cents: "1999" becomes 19.99.
     */
    public ArrayList<Variant> parseVariants(JSONArray jsonVariantArray, ArrayList<ImageInfo> imageList, boolean priceDiv,
                                            String filter, String defaultVariant) {

        Variant productVariant;
        int variant_len = 0;
        variant_len = jsonVariantArray.length();
        Utility utility = Utility.getInstance(context);
        ArrayList<Variant> variantList = null;
        if (variant_len != 0) {
            try {
                variantList = new ArrayList<Variant>(variant_len);
                for (int i = 0; i < variant_len; i++) {
                    ArrayList<ProductOptions> Options = new ArrayList<>();
                    // getJSONObject throws on a non-object entry, which ends the whole loop
                    // through the outer catch.
                    final JSONObject jsonObjectVariants = jsonVariantArray.getJSONObject(i);
                    productVariant = new Variant();

                    String barcode = jsonObjectVariants.isNull("barcode") ? "": jsonObjectVariants.optString("barcode");
                    String strCompareAtPrice = jsonObjectVariants.isNull("compare_at_price") ? "": jsonObjectVariants.getString("compare_at_price");
                    float compareAtPrice = 0;
                    // A malformed compare price is reported and leaves compareAtPrice at 0, so the
                    // variant gets no discount rather than being dropped.
                    try {
                        if (!TextUtils.isEmpty(strCompareAtPrice))
                            compareAtPrice = Float.parseFloat(strCompareAtPrice);
                        if (priceDiv)
                            compareAtPrice = compareAtPrice / 100;
                    } catch (Exception e) {
                        e.printStackTrace();
                        new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
                    }
                    String created_at = jsonObjectVariants.isNull("created_at") ? "": jsonObjectVariants.optString("created_at");
                    String variants_Id = jsonObjectVariants.isNull("id") ? "": jsonObjectVariants.optString("id");
                    // has is used instead of isNull, so a JSON null here becomes the text "null".
                    // That text fails the inventory comparison below in the same way "" does.
                    String inventoryManagement = jsonObjectVariants.has("inventory_management") ? jsonObjectVariants.getString("inventory_management") : "";
                    String imageId = "";
                    String option1 = "";
                    String option2 = "";
                    String option3 = "";
                    int position = 0;
                    position = jsonObjectVariants.isNull("position") ? 0 : jsonObjectVariants.optInt("position");
                    String strPrice = jsonObjectVariants.isNull("price") ? "" : jsonObjectVariants.getString("price");
                    float price = 0;
                    String product_id = jsonObjectVariants.optString("product_id");
                    boolean requires_shipping = jsonObjectVariants.isNull("requires_shipping") ? false : jsonObjectVariants.getBoolean("requires_shipping");
                    String sku = jsonObjectVariants.isNull("sku") ? "" : jsonObjectVariants.optString("sku");
                    option1 = jsonObjectVariants.isNull("option1") ? "" : jsonObjectVariants.optString("option1");
                    option2 = jsonObjectVariants.isNull("option2") ? "" : jsonObjectVariants.optString("option2");
                    option3 = jsonObjectVariants.isNull("option3") ? "" : jsonObjectVariants.optString("option3");
                    String weight_unit = "";
                    float weight = 0;
                    // Weight and price share one try block. A bad weight aborts it before the
                    // price is read, so that variant keeps price 0 and weight_unit "".
                    try {
                        weight = jsonObjectVariants.isNull("weight") ? 0 : Float.parseFloat(jsonObjectVariants.optString("weight"));
                        weight_unit = jsonObjectVariants.isNull("weight_unit") ? "" : jsonObjectVariants.optString("weight_unit");
                        if (!TextUtils.isEmpty(strPrice))
                            price = Float.parseFloat(strPrice);
                        if (priceDiv)
                            price = price / 100;
                    } catch (Exception e) {
                        e.printStackTrace();
                        new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
                    }
                    boolean taxable = jsonObjectVariants.isNull("taxable") ? false : jsonObjectVariants.getBoolean("taxable");
                    // Tax is set to 0 only when taxable is true. Otherwise the Variant's own
                    // defaults are left in place.
                    if (taxable) {
                        productVariant.setTaxable(taxable);
                        productVariant.setProductTax(0);
                    }
                    String title = jsonObjectVariants.isNull("title") ? "" : jsonObjectVariants.optString("title");
                    String updated_at = jsonObjectVariants.isNull("updated_at") ? "" : jsonObjectVariants.optString("updated_at");
                    int quantity = 0;
                    // getInt throws on a non-numeric quantity, and that ends the whole loop
                    // through the outer catch.
                    quantity = jsonObjectVariants.isNull("inventory_quantity") ? 0 : jsonObjectVariants.getInt("inventory_quantity");
                    imageId = jsonObjectVariants.isNull("image_id") ? "" : jsonObjectVariants.optString("image_id");

                    // option1 to option3 become entries at positions 0, 1 and 2. Empty values and
                    // the text "null" are skipped, so a variant with only option1 "Red" gets a
                    // single entry at position 0.
                    if (!TextUtils.isEmpty(option1)) {
                        if (!option1.equalsIgnoreCase("null")) {
                            ProductOptions option = new ProductOptions();
                            option.setPosition(0);
                            option.setName(option1);
                            Options.add(option);
                        }
                    }
                    if (!TextUtils.isEmpty(option2)) {
                        if (!option2.equalsIgnoreCase("null")) {
                            ProductOptions option = new ProductOptions();
                            option.setPosition(1);
                            option.setName(option2);
                            Options.add(option);
                        }
                    }
                    if (!TextUtils.isEmpty(option3)) {
                        if (!option3.equalsIgnoreCase("null")) {
                            ProductOptions option = new ProductOptions();
                            option.setPosition(2);
                            option.setName(option3);
                            Options.add(option);
                        }
                    }
                    // When the variant names an image id, it gets every product image whose id
                    // matches case-insensitively, or an empty list when none match. With no image
                    // id, or a null or empty product image list, the variant's image list is left
                    // unset.
                    if (!TextUtils.isEmpty(imageId)) {
                        if (imageList != null) {
                            if (imageList.size() > 0) {
                                ArrayList<ImageInfo> imageListNew = new ArrayList<ImageInfo>();
                                for (int j = 0; j < imageList.size(); j++) {
                                    ImageInfo tempImage = imageList.get(j);
                                    if (!TextUtils.isEmpty(tempImage.getImageId())
                                            && tempImage.getImageId().equalsIgnoreCase(imageId)) {
                                        imageListNew.add(tempImage);
                                    }
                                }
                                productVariant.setImageInfoArrayList(imageListNew);
                            }
                        }
                    }

                    productVariant.setOptionList(Options);
                    productVariant.setProduct_id(product_id);
                    productVariant.setPosition(position);
                    productVariant.setCreated_at(created_at);
                    productVariant.setBarcode(barcode);
                    productVariant.setSku(sku);
                    productVariant.setTitle(title);
                    productVariant.setWeight_unit(weight_unit);
                    productVariant.setWeight(weight);
                    productVariant.setVariants_Id(variants_Id);
                    // Marks the variant matching defaultVariant as selected, as the other
                    // overloads do.
                    if(variants_Id.equals(defaultVariant)) {
                        productVariant.setDefaultSelected(true);
                    }
                    productVariant.setUpdated_at(updated_at);
                    // The quantity check is set only when inventory_management equals the literal
                    // here, ignoring case, and the policy is deny with a quantity of 0 or less.
                    // Every other combination clears it, so untracked variants never count as out
                    // of stock.
                    if ((!TextUtils.isEmpty(inventoryManagement)) && inventoryManagement.equalsIgnoreCase("Shopify")) {

                        String inventory_policy_deny = jsonObjectVariants
                                .optString("inventory_policy");
                        if (inventory_policy_deny.equalsIgnoreCase("deny")) {
                            if (quantity > 0) {
                                productVariant.setQuantityCheck(false);
                            } else {
                                productVariant.setQuantityCheck(true);
                            }
                        } else {
                            productVariant.setQuantityCheck(false);
                        }
                    } else {
                        productVariant.setQuantityCheck(false);
                    }

                    productVariant.setQuantity(quantity);
                    productVariant.setOriginal_price(compareAtPrice);
                    productVariant.setPrice(price);

                    // The discount is the percentage below the compare-at price. For example,
                    // compare 50 and price 40 give (50 - 40) * 100 / 50 = 20. A compare price of
                    // 0, whether missing or unparsable, skips the division, and a price above the
                    // compare price gives a negative value.
                    if (compareAtPrice != 0) {
                        float total = ((compareAtPrice - price) * 100);
                        float total_discount = total / compareAtPrice;
                        productVariant.setTotal_discount(total_discount);
                    }
                    productVariant.setShippingRequires(requires_shipping);
                    // Shipping charges are set to 0 only when shipping is required. Otherwise the
                    // Variant default stays.
                    if (requires_shipping)
                        productVariant.setShippingCharges(0);
                    String stockFilterKey = "";
                    // Only the second, third and fourth filter names map to a stock key here. The
                    // first filter name and any other value leave the key empty, and an empty key
                    // keeps every variant.
                    if (!TextUtils.isEmpty(filter)) {
                        if(filter.equalsIgnoreCase(context.getString(StringKeys.secondFilterName)))
                            stockFilterKey = context.getString(StringKeys.secondFilterStockKey);
                        else if(filter.equalsIgnoreCase(context.getString(StringKeys.fourthFilterName)))
                            stockFilterKey = context.getString(StringKeys.fourthFilterStockKey);
                        else if(filter.equalsIgnoreCase(context.getString(StringKeys.thirdFilterName)))
                            stockFilterKey = context.getString(StringKeys.thirdFilterStockKey);
                    }
                    boolean showOutOfStockProducts = (!TextUtils.isEmpty(stockFilterKey))?utility.showOutOfStockProducts(stockFilterKey):true;
                    // A variant is skipped only when its key's setting hides out-of-stock items
                    // and the variant is checked with a quantity below 1. For example, check=true
                    // and qty=0 with the setting off is skipped, while check=false and qty=0 is
                    // kept.
                    boolean filterValue = (showOutOfStockProducts) || !(productVariant.isQuantityCheck() && productVariant.getQuantity() < 1);
                    if(!filterValue) {
                        continue;
                    }
                    variantList.add(productVariant);

                }
            } catch (Exception e) {
                e.printStackTrace();
                new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
            }
        }
        return variantList;
    }
    /**
     * Detail form of parseVariants. Prices are never divided, a variant without compare_at_price
     * falls back to defaultCompareAtPrice, and options can come from an option_values array.
     * defaultCompareAtPrice must not be null, because isEmpty is called on it whenever a variant
     * lacks its own value.
     */
    public ArrayList<Variant> parseVariants(String defaultCompareAtPrice, JSONArray jsonVariantArray, ArrayList<ImageInfo> imageList,
                                            String filter, String defaultVariant) {

        Variant productVariant;
        int variant_len = 0;
        variant_len = jsonVariantArray.length();
        Utility utility = Utility.getInstance(context);
        ArrayList<Variant> variantList = null;
        if (variant_len != 0) {
            try {
                variantList = new ArrayList<Variant>(variant_len);

                for (int i = 0; i < variant_len; i++) {
                    ArrayList<ProductOptions> Options = new ArrayList<>();
                    final JSONObject jsonObjectVariants = jsonVariantArray.getJSONObject(i);
                    productVariant = new Variant();
                    String barcode = jsonObjectVariants.isNull("barcode") ? "": jsonObjectVariants.optString("barcode");
                    // Example: a product-level value of "50.00" and a variant with a null
                    // compare_at_price give a compareAtPrice of 50.0.
                    String strCompareAtPrice = jsonObjectVariants.isNull("compare_at_price") ? (!defaultCompareAtPrice.isEmpty()?defaultCompareAtPrice:"") : jsonObjectVariants.getString("compare_at_price");
                    float compareAtPrice = 0;
                    try {
                        if (!TextUtils.isEmpty(strCompareAtPrice))
                            compareAtPrice = Float.parseFloat(strCompareAtPrice);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
                    }
                    String created_at = jsonObjectVariants.isNull("created_at") ? "": jsonObjectVariants.optString("created_at");
                    String variants_Id = jsonObjectVariants.isNull("id") ? "": jsonObjectVariants.optString("id");
                    String inventoryManagement = jsonObjectVariants.has("inventory_management") ? jsonObjectVariants.getString("inventory_management") : "";
                    String imageId = "";

                    String option1 = "";
                    String option2 = "";
                    String option3 = "";
                    int position = 0;
                    position = jsonObjectVariants.isNull("position") ? 0 : jsonObjectVariants.optInt("position");
                    String strPrice = jsonObjectVariants.isNull("price") ? "" : jsonObjectVariants.getString("price");
                    float price = 0;
                    String product_id = jsonObjectVariants.optString("product_id");
                    boolean requires_shipping = jsonObjectVariants.isNull("requires_shipping") ? false : jsonObjectVariants.getBoolean("requires_shipping");
                    String sku = jsonObjectVariants.isNull("sku") ? "" : jsonObjectVariants.optString("sku");
                    option1 = jsonObjectVariants.isNull("option1") ? "" : jsonObjectVariants.optString("option1");
                    option2 = jsonObjectVariants.isNull("option2") ? "" : jsonObjectVariants.optString("option2");
                    option3 = jsonObjectVariants.isNull("option3") ? "" : jsonObjectVariants.optString("option3");
                    String weight_unit = "";
                    float weight = 0;
                    try {
                        weight = jsonObjectVariants.isNull("weight") ? 0 : Float.parseFloat(jsonObjectVariants.optString("weight"));
                        weight_unit = jsonObjectVariants.isNull("weight_unit") ? "" : jsonObjectVariants.optString("weight_unit");
                        if (!TextUtils.isEmpty(strPrice))
                            price = Float.parseFloat(strPrice);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
                    }
                    boolean taxable = jsonObjectVariants.isNull("taxable") ? false : jsonObjectVariants.getBoolean("taxable");
                    if (taxable) {
                        productVariant.setTaxable(taxable);
                        productVariant.setProductTax(0);
                    }
                    String title = jsonObjectVariants.isNull("title") ? "" : jsonObjectVariants.optString("title");
                    String updated_at = jsonObjectVariants.isNull("updated_at") ? "" : jsonObjectVariants.optString("updated_at");
                    int quantity = 0;
                    quantity = jsonObjectVariants.isNull("inventory_quantity") ? 0 : jsonObjectVariants.getInt("inventory_quantity");
                    imageId = jsonObjectVariants.isNull("image_id") ? "" : jsonObjectVariants.optString("image_id");

                    if (!TextUtils.isEmpty(option1)) {
                        if (!option1.equalsIgnoreCase("null")) {
                            ProductOptions option = new ProductOptions();
                            option.setPosition(0);
                            option.setName(option1);
                            Options.add(option);
                        }
                    }
                    if (!TextUtils.isEmpty(option2)) {
                        if (!option2.equalsIgnoreCase("null")) {
                            ProductOptions option = new ProductOptions();
                            option.setPosition(1);
                            option.setName(option2);
                            Options.add(option);
                        }
                    }
                    if (!TextUtils.isEmpty(option3)) {
                        if (!option3.equalsIgnoreCase("null")) {
                            ProductOptions option = new ProductOptions();
                            option.setPosition(2);
                            option.setName(option3);
                            Options.add(option);
                        }
                    }
                    // When option1 is empty or the text "null" and option_values holds entries,
                    // these replace anything collected from option2 and option3. Each name is
                    // taken from the entry's value field, and getString throws when that field is
                    // missing.
                    if(TextUtils.isEmpty(option1) || (!TextUtils.isEmpty(option1) && option1.equalsIgnoreCase("null"))) {
                        if(jsonObjectVariants.has("option_values")) {
                            JSONArray option_value_JSON_array = jsonObjectVariants.getJSONArray("option_values");
                            if(option_value_JSON_array!=null) {
                                if(option_value_JSON_array.length() > 0) {
                                    Options.clear();
                                    ProductOptions option = null;
                                    for(int pValue = 0; pValue < option_value_JSON_array.length(); pValue++) {
                                        JSONObject optionItem = option_value_JSON_array.getJSONObject(pValue);
                                        option = new ProductOptions();
                                        // Every entry from this variant gets position i + 1, the
                                        // variant's index plus one, so the third variant's values
                                        // all have position 3.
                                        option.setPosition((i+1));
                                        option.setName(optionItem.getString("value"));
                                        Options.add(option);
                                    }
                                }
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(imageId)) {
                        if (imageList != null) {
                            if (imageList.size() > 0) {
                                ArrayList<ImageInfo> imageListNew = new ArrayList<ImageInfo>();
                                for (int j = 0; j < imageList.size(); j++) {
                                    ImageInfo tempImage = imageList.get(j);
                                    if (!TextUtils.isEmpty(tempImage.getImageId())
                                            && tempImage.getImageId().equalsIgnoreCase(imageId)) {
                                        imageListNew.add(tempImage);
                                    }
                                }
                                productVariant.setImageInfoArrayList(imageListNew);
                            }
                        }
                    }

                    productVariant.setOptionList(Options);
                    productVariant.setProduct_id(product_id);
                    productVariant.setPosition(position);
                    productVariant.setCreated_at(created_at);
                    productVariant.setBarcode(barcode);
                    productVariant.setSku(sku);
                    productVariant.setTitle(title);
                    productVariant.setWeight_unit(weight_unit);
                    productVariant.setWeight(weight);
                    productVariant.setVariants_Id(variants_Id);
                    if(variants_Id.equals(defaultVariant)) {
                        productVariant.setDefaultSelected(true);
                    }
                    productVariant.setUpdated_at(updated_at);
                    if ((!TextUtils.isEmpty(inventoryManagement)) && inventoryManagement.equalsIgnoreCase("Shopify")) {

                        String inventory_policy_deny = jsonObjectVariants
                                .optString("inventory_policy");
                        // Here a deny policy sets the check whatever the quantity is. The stock
                        // tests that read it also require a quantity below 1 before treating the
                        // variant as out of stock.
                        if (inventory_policy_deny.equalsIgnoreCase("deny")) {
                            if (quantity > 0) {
                                productVariant.setQuantityCheck(true);
                            } else {
                                productVariant.setQuantityCheck(true);
                            }
                        } else {
                            productVariant.setQuantityCheck(false);
                        }
                    } else {
                        productVariant.setQuantityCheck(false);
                    }

                    productVariant.setQuantity(quantity);
                    productVariant.setOriginal_price(compareAtPrice);
                    productVariant.setPrice(price);

                    if (compareAtPrice != 0) {
                        float total = ((compareAtPrice - price) * 100);
                        float total_discount = total / compareAtPrice;
                        productVariant.setTotal_discount(total_discount);
                    }
                    productVariant.setShippingRequires(requires_shipping);
                    if (requires_shipping)
                        productVariant.setShippingCharges(0);
                    String stockFilterKey = "";
                    // This uses the same three-name mapping as the feed overload, so the first
                    // filter name keeps every variant here too.
                    if (!TextUtils.isEmpty(filter)) {
                        if(filter.equalsIgnoreCase(context.getString(StringKeys.secondFilterName)))
                            stockFilterKey = context.getString(StringKeys.secondFilterStockKey);
                        else if(filter.equalsIgnoreCase(context.getString(StringKeys.fourthFilterName)))
                            stockFilterKey = context.getString(StringKeys.fourthFilterStockKey);
                        else if(filter.equalsIgnoreCase(context.getString(StringKeys.thirdFilterName)))
                            stockFilterKey = context.getString(StringKeys.thirdFilterStockKey);
                    }
                    boolean showOutOfStockProducts = (!TextUtils.isEmpty(stockFilterKey))?utility.showOutOfStockProducts(stockFilterKey):true;
                    boolean filterValue = (showOutOfStockProducts) || !(productVariant.isQuantityCheck() && productVariant.getQuantity() < 1);
                    if(!filterValue) {
                        continue;
                    }
                    variantList.add(productVariant);

                }
            } catch (Exception e) {
                e.printStackTrace();
                new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
            }
        }
        return variantList;
    }

    /**
     * Trims each tag and replaces inner spaces with hyphens, so " Summer Sale " becomes
     * "Summer-Sale". Case is kept, so callers lower-case beforehand. An empty array returns null,
     * and a null element stops the loop and returns the tags built before it.
     */
    public ArrayList<String> toTagList(String[] tagsSplitted) {
        ArrayList<String> tags = null;
        try {
            if (tagsSplitted.length > 0) {
                tags = new ArrayList<>();
                for (int k = 0; k < tagsSplitted.length; k++) {
                    String tag = tagsSplitted[k].trim().replace(" ", "-");
                    tags.add(tag);
                }

            } else {
                new ArrayList<>();

            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
        }
        return tags;
    }

    /**
     * parse the tags from the path
     */
    private ArrayList<String> parseTagsFromPath(String path) {
        // Takes the fourth slash-separated segment as a +-joined tag list. For example,
        // "/collections/all/red+blue" splits into "", "collections", "all" and "red+blue", which
        // gives the tags red and blue. Returns null for an empty path or one with fewer than four
        // segments.
        ArrayList<String> tags = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                String[] slugs = path.split("/");
                if (slugs.length >= 4) {
                    // Lower-cased before splitting, so every resulting tag is lower case.
                    String tagsInUpperCase = slugs[3].toLowerCase();
                    // + is a regex metacharacter, which is why it is escaped in the split pattern.
                    String[] tagsSplitted = tagsInUpperCase.split("\\+");

                    tags = toTagList(tagsSplitted);
                } else {
                    new ArrayList<>();
                }
            }
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
        }
        return tags;

    }

    /**
     * set the category tags
     */
    public void setCategoryTags(CategoryModel cModel, String path) {
        // A null result, from an empty or short path, leaves the category's existing tags
        // untouched.
        ArrayList<String> tags = parseTagsFromPath(path);
        if (tags != null) {
            cModel.setTagsForCategory(tags);
        }
    }

    /**
     * get the difference bw the dates
     */
    public static long elapsedTime(Date dateStart, Date dateStop, TimeUnit timeUnit) {

        // TimeUnit.convert truncates toward zero, so 90,000 ms in MINUTES gives 1, and a stop date
        // before the start date gives a negative value.
        long diff = dateStop.getTime() - dateStart.getTime();
        return timeUnit.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * parse the product detail
     */
    public ProductModel parseProductDetail(JSONObject product, String filter) {
        // Returns null when the product is unpublished, hidden by the stock filter, has no
        // variants left, or when anything throws. Images, variants and options are read through
        // getString and then re-parsed, so each one may arrive either as a JSON array or as a
        // string holding one.
        ProductModel productModel = new ProductModel();
        try {
            Utility utility = null;
            utility = Utility.getInstance(context);
            // product_id is required: getString throws when it is missing, and the method returns
            // null.
            String productId = product.getString("product_id");
            String productTitle = product.isNull("title") ? "" : product.getString("title");
            String productHandle = product.isNull("handle") ? "" : product.getString("handle");
            String originalPrice = "";
            JSONObject all = null;
            // The product-level compare_at_price under "all" becomes the fallback for variants
            // that lack one.
            if (!product.isNull("all")) {
                all = product.getJSONObject("all");
                originalPrice = all.isNull("compare_at_price") ? "" : all.getString("compare_at_price");
            }
            String publishedAt = product.isNull("published_at") ? "" : product.getString("published_at");
            if (TextUtils.isEmpty(publishedAt) || publishedAt.equalsIgnoreCase("null")) {
                return null;
            }
            String vendor = product.isNull("vendor") ? "" : product.getString("vendor");
            String productType = product.isNull("type") ? "" : product.getString("type");
            String createdAt = product.isNull("created_at") ? "" : product.optString("created_at");
            String tags = product.isNull("tags") ? "" : product.optString("tags");

            // A present images value that is null or empty leaves imagesList null, while a missing
            // key gives an empty list. parseVariants skips image matching on null, and the null is
            // also stored as the product's image list.
            ArrayList<ImageInfo> imagesList = null;
            if ((product.has("images"))) {
                String images = product.getString("images");
                if (!TextUtils.isEmpty(images) && !images.equals("null")) {
                    imagesList = new ArrayList<>();
                    JSONArray ImagesJSONArray = new JSONArray(images);
                    int images_len = ImagesJSONArray.length();
                    for (int i1 = 0; i1 < images_len; i1++) {
                        JSONObject imagesJSONObject = ImagesJSONArray.getJSONObject(i1);
                        ImageInfo productImage = parseImage(imagesJSONObject);
                        imagesList.add(productImage);
                    }
                }
            }
            else {
                imagesList = new ArrayList<>();
            }
            String variants = product.getString("variants");
            // When present, variant_id names the variant to select by default. Otherwise "" is
            // passed.
            ArrayList<Variant> variantList = parseVariants(originalPrice, new JSONArray(variants), imagesList, filter, (product.has("variant_id") ? product.getString("variant_id") : ""));
            // An empty variants array makes parseVariants return null, and this loop then throws,
            // so such a product yields null. The out-of-stock rule is the same as in parseProduct.
            boolean isOutofStock = true;

            for (int i = 0; i < variantList.size(); i++) {
                if (variantList.get(i).isQuantityCheck() && !(variantList.get(i).getQuantity() > 0)) {

                } else {
                    isOutofStock = false;
                    break;
                }
            }
            // Remapped only after parseVariants has run, because parseVariants needs the display
            // name.
            if(!TextUtils.isEmpty(filter)) {
                if(filter.equalsIgnoreCase(context.getString(StringKeys.secondFilterName)))
                    filter = context.getString(StringKeys.secondFilterStockKey);
                else if(filter.equalsIgnoreCase(context.getString(StringKeys.fourthFilterName)))
                    filter = context.getString(StringKeys.fourthFilterStockKey);
                else if(filter.equalsIgnoreCase(context.getString(StringKeys.thirdFilterName)))
                    filter = context.getString(StringKeys.thirdFilterStockKey);
                else if(filter.equalsIgnoreCase(context.getString(StringKeys.firstFilterName)))
                    filter = context.getString(StringKeys.firstFilterStockKey);
                else
                    filter ="";
            }
            boolean showOutOfStockProducts = (!TextUtils.isEmpty(filter))?utility.showOutOfStockProducts(filter):true;
            if((!showOutOfStockProducts) && isOutofStock) {
                return null;
            }
            // Finds the first variant flagged as default and takes that variant's first image as
            // the product image.
            int posDefault = -1;
            for (int i = 0; i < variantList.size(); i++) {
                Variant variant = variantList.get(i);
                if(variant.isDefaultSelected()) {
                    posDefault = i;
                    ArrayList<ImageInfo> imageInfoForDefaultVariant = variant.getImageInfoArrayList();
                    if(imageInfoForDefaultVariant != null && imageInfoForDefaultVariant.size() > 0) {
                        ImageInfo imageInfo = imageInfoForDefaultVariant.get(0);
                        productModel.setImageInfo(imageInfo);
                    }
                    break;
                }
            }
            // Moves the default variant to the front of the list. A default at index 2 of [A, B,
            // C] gives [C, A, B].
            if(posDefault != -1) {
                Variant tempVariant = variantList.get(posDefault);
                variantList.remove(posDefault);
                variantList.add(0, tempVariant);
            }
            else {
                //Making First Selected
                Variant variant = variantList.get(0);
                // When the list is empty because every variant was filtered out, get(0) throws and
                // the catch returns null.
                variant.setDefaultSelected(true);
                ArrayList<ImageInfo> imageInfoForDefaultVariant = variant.getImageInfoArrayList();
                if(imageInfoForDefaultVariant != null && imageInfoForDefaultVariant.size() > 0) {
                    ImageInfo imageInfo = imageInfoForDefaultVariant.get(0);
                    productModel.setImageInfo(imageInfo);
                }
            }
            // The featured image is used only when no variant image was taken. Here it is a URL
            // string, stored sized through sizeImageUrl, with the unsized URL kept as the original
            // source.
            if(productModel.getImageInfo() == null) {
                if(product.has("image") && !product.getString("image").equals("null")) {
                    String featuredImage = product.getString("image");
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrc(sizeImageUrl(context, featuredImage));
                    imageInfo.setOriginalSrc(featuredImage);
                    productModel.setImageInfo(imageInfo);
                }
            }

            productModel.setIsOutOfStock(isOutofStock);
            String options = product.getString("options");
            ArrayList<ProductOptions> optionList = parseOptions(new JSONArray(options));
            productModel.setIsAllDetailsAvailable(false);
            productModel.setOptionList(optionList);
            productModel.setVariantList(variantList);
            productModel.setCreated_at(createdAt);
            productModel.setProduct_id(productId);
            productModel.setPublished_at(publishedAt);
            productModel.setTitle(productTitle);
            productModel.setVendor(vendor);
            productModel.setTags(tags);
            productModel.setProductHandle(productHandle);
            productModel.setImageInfoList(imagesList);

            // Always built with https and the shop URL, unlike the http URL built from the shop
            // domain by parseProduct and parseProductSummary.
            String url = "https://" + utility.getShop_url()
                    + "/products/" + productHandle;
            productModel.setProductURL(url);
            return productModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * filter the products
     */
    public ArrayList<ProductModel> filterProducts(String filter, ArrayList<String> tags, String json) {
        // Returns null when the JSON is invalid or the products array is missing or empty. A null
        // tags list turns tag matching off, and an empty list keeps every product whatever its
        // tags.
        ArrayList<ProductModel> products = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            JSONArray jsonArrayProducts = jsonObject.optJSONArray("products");
            if (jsonArrayProducts != null) {
                if (jsonArrayProducts.length() > 0) {
                    products = new ArrayList<>(jsonArrayProducts.length());
                    for (int i = 0; i < jsonArrayProducts.length(); i++) {
                        JSONObject product = jsonArrayProducts.getJSONObject(i);
                        // Tag matching runs before parseProduct, so products rejected by their
                        // tags are never parsed.
                        if (tags != null) {
                            String productTags = "";
                            if (!product.isNull("tags")) {
                                productTags = product.optString("tags");
                            }
                            if (!TextUtils.isEmpty(productTags)) {
                                // Product tags are lower-cased, split on commas and normalized by
                                // toTagList, so "Red, Summer Sale" gives red and summer-sale.
                                // Requested tags must already be in that form to match.
                                String productsTags = productTags.toLowerCase();
                                String[] tagsSplitted = productsTags.split(",");
                                ArrayList<String> productTagList = toTagList(tagsSplitted);
                                int tagCountFound = 0;
                                for (int j = 0; j < tags.size(); j++) {
                                    if (productTagList.contains(tags.get(j))) {
                                        tagCountFound++;
                                    }
                                }

                                // Matching is all-of. With tags [red, sale], a product tagged only
                                // red is skipped.
                                if (tagCountFound != tags.size()) {
                                    continue;
                                }
                            } else if (tags.size() > 0) {
                                continue;
                            }
                        }
                        // Uses the feed overload, so unpublished and stock-hidden products are
                        // left out as well.
                        ProductModel model = parseProduct(product, filter);
                        if (model != null) {
                            products.add(model);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
        }
        return products;
    }

    /**
     * parse the banners
     */
    public ArrayList<BannerModel> parseBanners(String bannerJson) {

        // Builds a banner and a matching category from each entry that has an image src. Only
        // JSONException is caught, and it stops parsing and returns the banners built so far.
        ArrayList<BannerModel> alBanners = new ArrayList<BannerModel>();
        JSONArray jsonArray;
        try {
            Utility utility =Utility.getInstance(context);
            jsonArray = new JSONArray(bannerJson);

            for (int i = 0; i < jsonArray.length(); i++) {
                CategoryModel categoryModel = new CategoryModel();

                JSONObject jobj = jsonArray.getJSONObject(i);
                String bannerID = jobj.isNull("banner_id") ? "" : jobj.getString("banner_id");
                String publishedAt = jobj.isNull("published_at") ? "" : jobj.getString("published_at");
                String bannerName = jobj.isNull("banner_name") ? "" : jobj.getString("banner_name");
                String bannerUrl = jobj.isNull("banner_url") ? "" : jobj.getString("banner_url");
                String linkType = jobj.isNull("link_type") ? "" : jobj.getString("link_type");
                // imageInfo and categoryModel are nested objects. A present one that lacks src or
                // sortOrder throws a JSONException.
                String bannerImgUrl = jobj.isNull("imageInfo") ? "" : jobj.getJSONObject("imageInfo").getString("src");
                String sortOrder = jobj.isNull("categoryModel") ? "" : jobj.getJSONObject("categoryModel").getString("sortOrder");

                BannerModel bannerModel;
                // Entries with no image src are skipped entirely.
                if (!TextUtils.isEmpty(bannerImgUrl)) {
                    bannerModel = new BannerModel();
                    bannerModel.setType_of_banner(linkType);
                    if (bannerModel.getType_of_banner() != null) {
                        // One ImageInfo instance is shared by the category and the banner.
                        ImageInfo ImageInfo = new ImageInfo();
                        ImageInfo.setSrc(bannerImgUrl);
                        categoryModel.setImageInfo(ImageInfo);
                        bannerModel.setImageInfo(ImageInfo);
                        bannerModel.setBanner_id(bannerID);
                        bannerModel.setParent_id(bannerID);
                        bannerModel.setBanner_name(bannerName);
                        bannerModel.setIsAvailable(true);
                        // Position is the array index and counts skipped entries, so if entry 1
                        // has no image the banners get positions 0 and 2.
                        bannerModel.setPosition(i);
                        bannerModel.setPublished_at(publishedAt);

                        // Relative banner URLs are appended to the shop URL exactly as given, with
                        // no separator added.
                        if(bannerUrl.startsWith("http://") || bannerUrl.startsWith("https://")) {
                            bannerModel.setBanner_url(bannerUrl);
                        } else {
                            bannerModel.setBanner_url(utility.getShop_url() + bannerUrl);
                        }
                        // The category reuses the banner's id, name, position and publish date.
                        // Its tags come from the banner URL before any prefix, so
                        // "/collections/x/red+blue" yields red and blue.
                        categoryModel.setCategory_id(bannerID);
                        categoryModel.setCategory_name(bannerName);
                        categoryModel.setIsAvailable(true);
                        categoryModel.setPosition(i);
                        categoryModel.setPublished_at(publishedAt);
                        categoryModel.setSortOrder(sortOrder);
                        // To Set Tags
                        setCategoryTags(categoryModel, bannerUrl);
                        bannerModel.setCategoryModel(categoryModel);
                        alBanners.add(bannerModel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
        return alBanners;
    }

    /**
     * Parses a top-level JSON array of product summaries and drops the ones parseProductSummary
     * rejects. Empty input gives an empty list, and a failure partway through returns the products
     * parsed before it.
     */
    public  ArrayList<ProductModel> parseProducts(String responseJsonString, String filter) {
        ArrayList<ProductModel> products = new ArrayList<>();
        // Reads the private preferences named after the package. show_default_variant_only
        // defaults to true, and when true every variant is kept.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean showDefaultVariantOnly = pref.getBoolean("show_default_variant_only", true);
        try {
            if (!TextUtils.isEmpty(responseJsonString)) {

                JSONArray productArray =  new JSONArray(responseJsonString);
                for(int i = 0;i < productArray.length();i++){
                    ProductModel model = parseProductSummary(productArray.getJSONObject(i), filter, showDefaultVariantOnly);
                    if(model != null){
                        products.add(model);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Reads summary JSON keyed by names such as product_id, productHandle, imageInfoList,
     * variantList, optionList and isOutOfStock. The out-of-stock flag is read as stored rather
     * than derived from variants. Returns null when the product is unpublished, hidden by the
     * stock filter, or when anything throws.
     */
    public ProductModel parseProductSummary(JSONObject object, String filter, boolean showDefaultVariantOnly) {
        try{
            Utility utility = Utility.getInstance(context);
            ProductModel product = new ProductModel();
            if(object.has("product_type")){
                product.setProduct_type(object.getString("product_type"));
            }if(object.has("product_type_new")){
                product.setProduct_type_new(object.getString("product_type_new"));
            }

            String description = object.optString("description");
            String created_at = object.optString("created_at");
            String id = object.optString("product_id");
            String published_at = object.optString("published_at");
            if(TextUtils.isEmpty(published_at) || published_at.equalsIgnoreCase("null")){
                return  null;
            }
            String title = object.isNull("title") ? "": object.optString("title");
            String updated_at = object.isNull("updated_at") ? "": object.optString("updated_at");
            String vendor = object.isNull("vendor") ? "": object.optString("vendor");
            String tags = object.isNull("tags") ? "": object.optString("tags");
            String handle = object.isNull("productHandle") ? "": object.optString("productHandle");
            String jsonObject = object.isNull("jsonObject") ? "": object.optString("jsonObject");

            // cursor is set first and type second, both through setCursor, so when both are
            // present the stored cursor holds the type value.
            if(!object.isNull("cursor")){
                String strCursor = object.optString("cursor");
                product.setCursor(strCursor);
            }

            if(!object.isNull("type")){
                String strType = object.getString("type");
                product.setCursor(strType);
            }

            ArrayList<ImageInfo> imageList = null;
            // A null imageInfoList reads as the text "null" and is skipped. A missing or empty one
            // ends up as the empty list created just below.
            if((object.has("imageInfoList") && object.getString("imageInfoList") != null && !object.getString("imageInfoList").equals("null"))) {
                if (object.getJSONArray("imageInfoList").length() > 0) {
                    imageList = parseImages(object.getJSONArray("imageInfoList"));
                }
            }

            if(imageList == null){
                imageList = new ArrayList<>();
            }

            // variantList is required: its absence throws, and the method returns null.
            JSONArray variantJSONArray = object.getJSONArray("variantList");
            ImageInfo productImage = null;
            // A missing or null flag means out of stock.
            boolean isOutofStock = object.isNull("isOutOfStock") ? true: object.getBoolean("isOutOfStock");
            // Uses the overload that takes showDefaultVariantOnly. When that flag is true, it
            // keeps every variant regardless of the stock filter.
            ArrayList<Variant> variantList = parseVariants(variantJSONArray, imageList, false, filter, showDefaultVariantOnly);
            // The first filter name is not mapped here, so it becomes "", which shows out-of-stock
            // products.
            if(!TextUtils.isEmpty(filter)){
                if(filter.equalsIgnoreCase(context.getString(StringKeys.secondFilterName)))
                    filter = context.getString(StringKeys.secondFilterStockKey);
                else if(filter.equalsIgnoreCase(context.getString(StringKeys.fourthFilterName)))
                    filter = context.getString(StringKeys.fourthFilterStockKey);
                else if(filter.equalsIgnoreCase(context.getString(StringKeys.thirdFilterName)))
                    filter = context.getString(StringKeys.thirdFilterStockKey);
                else
                    filter="";
            }
            boolean showOutOfStockProducts = (TextUtils.isEmpty(filter))?true:utility.showOutOfStockProducts(filter);
            product.setIsOutOfStock(isOutofStock);
            // optionList is optional. Without it, the product's option list is left unset.
            if(!object.isNull("optionList")) {
                ArrayList<ProductOptions> optionList = parseOptions(object.getJSONArray("optionList"));
                product.setOptionList(optionList);}

            if((object.has("imageInfo") && !object.getString("imageInfo").equals("null"))) {
                productImage = parseImage(object.getJSONObject("imageInfo"));
                product.setImageInfo(productImage);
            }

            product.setIsAllDetailsAvailable(false);
            product.setVariantList(variantList);
            product.setCreated_at(created_at);
            product.setDescription(description);
            product.setProduct_id(id);
            product.setPublished_at(published_at);
            product.setTitle(title);
            product.setTags(tags);
            product.setUpdated_at(updated_at);
            product.setVendor(vendor);
            product.setImageInfoList(imageList);
            product.setJsonObject(jsonObject);
            product.setProductHandle(handle);

            String shopdomine=utility.getShopDomain();
            String url = "http://" + (TextUtils.isEmpty(shopdomine) ? utility.getShop_url() : shopdomine) + "/products/" + handle;
            product.setProductURL(url);
            // The model is filled before this check, but only its outcome matters: a hidden
            // setting combined with out of stock returns null.
            if(!showOutOfStockProducts && isOutofStock){
                return null;
            }
            return product;

        }catch (Exception ignore){
            // The exception is neither logged nor reported, and the method falls through to return
            // null.
            ignore.getMessage();
        }
        return null;
    }

    /**
     * Each object in the array becomes one discount line. Non-object entries are skipped, and a
     * null or empty array gives an empty list. Objects with neither key still yield an empty line
     * model.
     */
    public List<CartLineDetailsModel> parseCartLines(JSONArray jsonArray) throws JSONException{
        List<CartLineDetailsModel> items = new ArrayList<>();
        if(jsonArray != null) {
            if(jsonArray.length() > 0){
                for(int i = 0;i < jsonArray.length();i++) {
                    CartLineDetailsModel detailsModel = new CartLineDetailsModel();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if(jsonObject != null) {
                        // has is also true for a JSON null, and getDouble then throws the
                        // JSONException out to the caller.
                        if (jsonObject.has("discountedAmount")) {
                            detailsModel.setDiscountedAmount(jsonObject.getDouble("discountedAmount"));
                        }
                        if(jsonObject.has("title") && !jsonObject.isNull("title")) {
                            detailsModel.setDiscountTile(jsonObject.getString("title"));
                        }
                        items.add(detailsModel);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Reads the summary shape, taking original_price, variants_Id, quantity, quantityCheck,
     * optionList and imageInfoArrayList as stored. Inventory rules and image matching are
     * therefore not recomputed. When showDefaultVariantOnly is true every variant is kept;
     * otherwise the stock filter applies.
     */
    public ArrayList<Variant> parseVariants(JSONArray jsonVariantArray, ArrayList<ImageInfo> arrayListImages, boolean priceDiv, String filter, boolean showDefaultVariantOnly){
        Variant productVariant;
        int variant_len = 0;
        variant_len = jsonVariantArray.length();
        Utility utility = Utility.getInstance(context);
        ArrayList<Variant> variantList = null;
        if (variant_len != 0) {
            try {
                variantList = new ArrayList<Variant>(variant_len);
                for (int i = 0; i < variant_len; i++) {
                    ArrayList<ProductOptions> Options = new ArrayList<>();
                    final JSONObject jsonObjectVariants = jsonVariantArray.getJSONObject(i);
                    productVariant = new Variant();
                    String barcode = jsonObjectVariants.isNull("barcode") ? "": jsonObjectVariants.optString("barcode");
                    // The compare price comes from original_price here rather than
                    // compare_at_price, and priceDiv still divides it by 100 when set.
                    String strCompareAtPrice = jsonObjectVariants.isNull("original_price") ? "": jsonObjectVariants.getString("original_price");
                    float compareAtPrice = 0;
                    try{
                        if(!TextUtils.isEmpty(strCompareAtPrice))
                            compareAtPrice = Float.parseFloat(strCompareAtPrice);
                        if(priceDiv) {
                            compareAtPrice = compareAtPrice / 100;
                        }

                    }catch (Exception e) {
                        e.printStackTrace();
                        new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
                    }
                    String created_at = jsonObjectVariants.isNull("created_at") ? "": jsonObjectVariants.optString("created_at");
                    String variants_Id = jsonObjectVariants.isNull("variants_Id") ? "": jsonObjectVariants.optString("variants_Id");
                    int position = jsonObjectVariants.isNull("position") ? 0 : jsonObjectVariants.optInt("position");
                    String strPrice = jsonObjectVariants.isNull("price")? ""
                            : jsonObjectVariants.getString("price");
                    float price = 0;
                    String product_id = jsonObjectVariants.isNull("product_id") ? "" : jsonObjectVariants.optString("product_id");
                    boolean requires_shipping = jsonObjectVariants.isNull("requires_shipping") ? false : jsonObjectVariants.getBoolean("requires_shipping");
                    String sku = jsonObjectVariants.isNull("sku") ? "" : jsonObjectVariants.optString("sku");

                    String weight_unit = "";
                    float weight = 0;
                    try {
                        weight = jsonObjectVariants.isNull("weight") ? 0 : Float.parseFloat(jsonObjectVariants.optString("weight"));
                        weight_unit = jsonObjectVariants.isNull("weight_unit") ? "" : jsonObjectVariants.optString("weight_unit");
                        if (!TextUtils.isEmpty(strPrice))
                            price = Float.parseFloat(strPrice);
                        if (priceDiv)
                            price = price / 100;
                    } catch (Exception e) {
                        e.printStackTrace();
                        new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
                    }
                    boolean taxable = jsonObjectVariants.isNull("taxable") ? false : jsonObjectVariants.getBoolean("taxable");
                    if (taxable) {
                        productVariant.setTaxable(taxable);
                        productVariant.setProductTax(0);
                    }
                    String title = jsonObjectVariants.isNull("title") ? "" : jsonObjectVariants.optString("title");
                    String updated_at = jsonObjectVariants.isNull("updated_at") ? "" : jsonObjectVariants.optString("updated_at");
                    int quantity = jsonObjectVariants.isNull("quantity") ? 0 : jsonObjectVariants.getInt("quantity");
                    String imageId = jsonObjectVariants.isNull("image_id") ? "" : jsonObjectVariants.optString("image_id");
                    // Each stored option keeps its own position, or 0 when that key is absent. A
                    // missing name throws and ends the whole loop through the outer catch.
                    if(!jsonObjectVariants.isNull("optionList")) {
                        JSONArray optionArray = jsonObjectVariants.getJSONArray("optionList");
                        for(int opt = 0; opt < optionArray.length(); opt++) {
                            ProductOptions option = new ProductOptions();
                            JSONObject optionObject = optionArray.getJSONObject(opt);
                            if(optionObject.has("position")) {
                                option.setPosition(optionObject.getInt("position"));
                            }
                            else {
                                option.setPosition(0);
                            }
                            option.setName(optionObject.getString("name"));
                            Options.add(option);
                        }
                    }

                    // Stored variant images keep only src and imageId. Either key missing throws
                    // and ends the loop.
                    if(!jsonObjectVariants.isNull("imageInfoArrayList")) {
                        JSONArray imageInfoArray = jsonObjectVariants.getJSONArray("imageInfoArrayList");
                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
                        for(int imageIndex = 0; imageIndex < imageInfoArray.length(); imageIndex++) {
                            JSONObject imageItem = imageInfoArray.getJSONObject(imageIndex);
                            ImageInfo image = new ImageInfo();
                            image.setSrc(imageItem.getString("src"));
                            image.setImageId(imageItem.getString("imageId"));
                            imageInfoArrayList.add(image);
                        }
                        productVariant.setImageInfoArrayList(imageInfoArrayList);
                    }

                    productVariant.setOptionList(Options);

                    productVariant.setProduct_id(product_id);

                    productVariant.setPosition(position);
                    productVariant.setCreated_at(created_at);
                    productVariant.setBarcode(barcode);
                    productVariant.setSku(sku);
                    productVariant.setTitle(title);
                    productVariant.setWeight_unit(weight_unit);
                    productVariant.setWeight(weight);
                    productVariant.setVariants_Id(variants_Id);
                    productVariant.setUpdated_at(updated_at);
                    // Reads as false unless the value is boolean true or the string "true" in any
                    // case.
                    boolean quantityCheck = jsonObjectVariants.isNull("quantityCheck") ? false : (jsonObjectVariants.optBoolean("quantityCheck") ? true : false);
                    if(!quantityCheck) {
                        productVariant.setQuantityCheck(false);
                    } else {
                        productVariant.setQuantityCheck(true);
                    }
                    productVariant.setQuantity(quantity);
                    productVariant.setOriginal_price(compareAtPrice);
                    productVariant.setPrice(price);

                    if(compareAtPrice != 0) {
                        float total = ((compareAtPrice - price) * 100);
                        float total_discount = total / compareAtPrice;
                        productVariant.setTotal_discount(total_discount);
                    }
                    productVariant.setShippingRequires(requires_shipping);
                    if(requires_shipping) {
                        productVariant.setShippingCharges(0);
                    }
                    String stockFilterKey = "";
                    // All four filter names map here, unlike in the two feed overloads.
                    if(!TextUtils.isEmpty(filter)) {
                        if(filter.equalsIgnoreCase(context.getString(StringKeys.secondFilterName)))
                            stockFilterKey = context.getString(StringKeys.secondFilterStockKey);
                        else if(filter.equalsIgnoreCase(context.getString(StringKeys.fourthFilterName)))
                            stockFilterKey = context.getString(StringKeys.fourthFilterStockKey);
                        else if(filter.equalsIgnoreCase(context.getString(StringKeys.thirdFilterName)))
                            stockFilterKey = context.getString(StringKeys.thirdFilterStockKey);
                        else if(filter.equalsIgnoreCase(context.getString(StringKeys.firstFilterName)))
                            stockFilterKey = context.getString(StringKeys.firstFilterStockKey);
                    }
                    boolean showOutOfStockProducts = (!TextUtils.isEmpty(stockFilterKey))?utility.showOutOfStockProducts(stockFilterKey):true;
                    boolean filterValue = (showOutOfStockProducts) || !(productVariant.isQuantityCheck() && productVariant.getQuantity() < 1);
                    // filterValue is computed either way but consulted only when
                    // showDefaultVariantOnly is false.
                    if(showDefaultVariantOnly) {
                        variantList.add(productVariant);
                    } else {
                        if(!filterValue) {
                            continue;
                        }
                        variantList.add(productVariant);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(),"", this.getClass().getSimpleName());
            }
        }
        return variantList;
    }


    /**
     * Chooses a target size and hands the URL to ImageUtility.getSizedImageUrl. Vertical layouts
     * ask for a height 1.5 times the width and square ones for equal sides, while fill alignment
     * adds crop_top. Without a config, or for any other view type, the base size is used with
     * "2x".
     */
    public String sizeImageUrl(Context context, String src) {
        // getDimension returns pixels as a float, and the cast truncates it, so 180.6 becomes 180.
        int imageSize = (int) context.getResources().getDimension(DimenIds.productImageSize);
        String string = "";

        if(AppConfig.clientInfo.getImageConfigModel() != null) {
            ImageConfigModel configModel = AppConfig.clientInfo.getImageConfigModel();
            switch (configModel.getImage_view_type()) {

                case "vertical":
                    // A positive half_width_px replaces the base size with half of itself. For
                    // example, 720 gives 360, and the vertical height is then (int) (360 * 1.5) =
                    // 540.
                    if (configModel.getHalf_width_px() > 0)
                        imageSize = configModel.getHalf_width_px() / 2;
                    // The alignment type is compared case-sensitively, so only the exact text
                    // "fill" adds crop_top.
                    if(configModel.getImage_alignment_type().equals("fill")) {
                        string = ImageUtility.getSizedImageUrl(src, imageSize, (int) (imageSize * 1.5), "crop_top", "");
                    } else {
                        string = ImageUtility.getSizedImageUrl(src, imageSize, (int) (imageSize * 1.5), "", "");
                    }
                    break;
                case "square":
                    if (configModel.getHalf_width_px() > 0)
                        imageSize = configModel.getHalf_width_px() / 2;
                    if (configModel.getImage_alignment_type().equals("fill")) {
                        string = ImageUtility.getSizedImageUrl(src, imageSize, imageSize, "crop_top", "");
                    } else {
                        string = ImageUtility.getSizedImageUrl(src, imageSize, imageSize, "", "");
                    }
                    break;
                // Any view type other than vertical or square takes the same square, 2x request as
                // the no-config branch.
                default:
                    string = ImageUtility.getSizedImageUrl(src, imageSize, imageSize, "", "2x");
                    break;
            }
        }
        else {
            string = ImageUtility.getSizedImageUrl(src, imageSize, imageSize, "", "2x");
        }
        return string;
    }

}
