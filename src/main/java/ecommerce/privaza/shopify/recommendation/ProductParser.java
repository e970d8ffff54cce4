/*
 * Converts one product JSON object from the personalizer response into a ProductModel with a
 * single variant, or returns null when the item is unusable or filtered out. The caller's sort
 * type is mapped through string resources to a value that Utility checks to decide whether
 * out-of-stock items may be shown. Prices and the Active flag are copied, along with the image,
 * title, URL and tag fields. The image URL is sized according to the client's ImageConfigModel.
 * The finished model is serialized with Gson into its own JSON field. A single shared instance
 * keeps the Context it was given on first use.
 */
package ecommerce.privaza.shopify.recommendation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.R.DimenIds;
import ecommerce.privaza.shopify.R.StringKeys;
import ecommerce.privaza.shopify.common.ImageUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.PlobalFunctions;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductParser {

    private static final String LOG_TAG = "h";
    private static ProductParser instance = null;
    /**
     * Set only on the first getInstance call. Later calls keep this Context and ignore their
     * argument.
     */
    private static Context context = null;
    private static PlobalFunctions dataManager = null;
    private static Utility utility = null;

    private ProductParser() {
    }

    /**
     * Creates the instance and the function and Utility helpers on the first call only, then
     * returns the same instance every time.
     */
    public static ProductParser getInstance(Context context) {
        if (instance == null) {
            ProductParser.context = context;
            instance = new ProductParser();
            dataManager = PlobalFunctions.getInstance(ProductParser.context.getApplicationContext());
            utility = Utility.getInstance(ProductParser.context);
        }
        return instance;
    }

    /**
     * Returns null for any exception. A missing Price, Active, Title or Identifier field therefore
     * drops only this item instead of failing the whole list.
     */
    public ProductModel toProductModel(JSONObject jsonObject, String sortType) {
        try {
            ProductModel productModel = new ProductModel();
            Gson gsonObject = new Gson();

            String sortTypeValue = "";

            // Five sort types each map to their own resource value. An empty or unmatched sort
            // type leaves the value empty, which keeps out-of-stock items allowed.
            if(!TextUtils.isEmpty(sortType)) {
                if(sortType.equalsIgnoreCase(context.getString(StringKeys.sortTypeA))){
                    sortTypeValue = context.getString(StringKeys.sortValueA);
                }else if(sortType.equalsIgnoreCase(context.getString(StringKeys.sortTypeB))){
                    sortTypeValue = context.getString(StringKeys.sortValueB);
                }else if(sortType.equalsIgnoreCase(context.getString(StringKeys.sortTypeC))){
                    sortTypeValue = context.getString(StringKeys.sortValueC);
                }else if(sortType.equalsIgnoreCase(context.getString(StringKeys.sortTypeD))){
                    sortTypeValue = context.getString(StringKeys.sortValueD);
                }else if(sortType.equalsIgnoreCase(context.getString(StringKeys.sortTypeE))){
                    sortTypeValue = context.getString(StringKeys.sortValueE);
                }else{
                    sortTypeValue = "";
                }
            }

            boolean isOutOfStockAllowed =true;

            if(!TextUtils.isEmpty(sortTypeValue)) {
                isOutOfStockAllowed = Utility.getInstance(context).showOutOfStockProducts(sortTypeValue);
            }

            // Each product gets exactly one variant, built from the top-level price fields.
            int variantCount = 1;

            ArrayList<Variant> variants = new ArrayList<>();

            for (int i = 0; i < variantCount; i++) {
                Variant variant = new Variant();

                float originalprice=0;
                // A null or absent OriginalPrice stays 0, which also skips the discount
                // calculation below.
                if (!jsonObject.isNull("OriginalPrice")) {
                    originalprice = (float)jsonObject.getDouble("OriginalPrice");
                }
                float price = (float)jsonObject.getDouble("Price");

                variant.setOriginal_price(originalprice);
                variant.setPrice(price);
                // Active true means in stock. quantityCheck false marks a purchasable variant, and
                // true marks an unavailable one.
                boolean inventory  = jsonObject.getBoolean("Active");
                if(inventory){
                    variant.setQuantityCheck(false);
                } else {
                    variant.setQuantityCheck(true);
                }

                if(originalprice!=0){
                    // The discount is a percentage of the original price. For example, original 50
                    // and price 40 give (10 * 100) / 50 = 20. A price above the original gives a
                    // negative value.
                    float discount=((originalprice - price) * 100f)/originalprice;
                    variant.setTotal_discount(discount);
                }

                variant.setQuantity(0);

                variants.add(variant);
            }

            // The product counts as out of stock only when every variant has quantityCheck set.
            // With one variant, that means Active was false.
            boolean isOutOfStock = true;

            for (int i = 0; i < variants.size(); i++) {
                if (!variants.get(i).isQuantityCheck()) {
                    isOutOfStock = false;
                    break;
                }
            }

            // Items are dropped only when the sort value disallows out-of-stock products and this
            // item is out of stock.
            if(!isOutOfStockAllowed && isOutOfStock){
                return null;
            }

            if(jsonObject.has("ImageUrl")){
                ImageInfo imageInfo = new ImageInfo();
                String imgStr = jsonObject.getString("ImageUrl");
                imageInfo.setSrc(getResizedImageUrl(context,imgStr));
                productModel.setImageInfo(imageInfo);
            }else {
                ImageInfo imageInfo = new ImageInfo();
                // Without an ImageUrl key, the source is the literal string "empty" rather than
                // null.
                imageInfo.setSrc("empty");
                productModel.setImageInfo(imageInfo);
            }

            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
            String textstyle  = sharedPreferences.getString("apptextstyle","");
            // The "capitalize" text style uppercases the whole title, not just the first letters.
            if(!TextUtils.isEmpty(textstyle) && textstyle.equalsIgnoreCase("capitalize")) {
                productModel.setTitle(jsonObject.getString("Title").toUpperCase());
            } else {
                productModel.setTitle(jsonObject.getString("Title"));
            }

            productModel.setProduct_id(jsonObject.getString("Identifier"));


            // The product URL uses the shop domain when it is set, otherwise the shop URL. It gets
            // an http scheme prefix, and DisplayUrl is appended unchanged.
            if(!jsonObject.isNull("DisplayUrl")) {
                String shopDomain = utility.getShopDomain();
                String url = TextUtils.isEmpty(shopDomain) ? utility.getShop_url() : shopDomain;
                url = "http://"+ url + jsonObject.getString("DisplayUrl");
                productModel.setProductURL(url);
            }

            if(!jsonObject.isNull("Tags")) {
                productModel.setTags(jsonObject.getString("Tags"));
            }

            productModel.setVariantList(variants);
            productModel.setIsOutOfStock(isOutOfStock);
            productModel.setPublished_at("Published");
            // Serialized last so the stored JSON includes every field set above. The JSON field
            // itself is not yet set at this point.
            productModel.setJsonObject(gsonObject.toJson(productModel));
            return productModel;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Derives the requested image size from the imageSize dimension and the client's image config,
     * then passes URL building to ImageUtility.
     */
    private String getResizedImageUrl(Context context, String imageSrc) {
        String resizedImageUrl;
        int widthPixels =  ((int) context.getResources().getDimension(DimenIds.imageSize));
        if(AppConfig.clientInfo.getImageConfigModel()!=null){
            ImageConfigModel config = AppConfig.clientInfo.getImageConfigModel();
            switch (config.getImage_view_type()) {
                case "square":
                    int squareHeight = widthPixels;
                    // A positive half width halves the square side. For example, a 300 px
                    // dimension gives 150 x 150.
                    if(config.getHalf_width_px()>0){
                        squareHeight = widthPixels/2;
                    }

                    // Fill alignment passes "crop_top" to ImageUtility, while other alignments
                    // pass an empty string.
                    if(config.getImage_alignment_type().equals("fill")){
                        resizedImageUrl = ImageUtility.getSizedImageUrl(imageSrc, squareHeight, squareHeight, "crop_top", "");
                    } else {
                        resizedImageUrl = ImageUtility.getSizedImageUrl(imageSrc, squareHeight, squareHeight, "", "");
                    }

                    break;

                case "vertical":
                    int verticalWidth = widthPixels;
                    // Vertical images are 1.5 times as tall as they are wide. A 300 px dimension
                    // gives 300 x 450, or 150 x 225 when halved.
                    int verticalHeight = (int) (verticalWidth * 1.5);
                    if(config.getHalf_width_px()>0){
                        verticalWidth = widthPixels/2;
                        verticalHeight = (int) (verticalWidth * 1.5);
                    }

                    if(config.getImage_alignment_type().equals("fill")){
                        resizedImageUrl = ImageUtility.getSizedImageUrl(imageSrc, verticalWidth, verticalHeight, "crop_top", "");
                    } else {
                        resizedImageUrl = ImageUtility.getSizedImageUrl(imageSrc, verticalWidth, verticalHeight, "", "");
                    }
                    break;

                // Other view types, like a missing config, request a full-width square with the
                // "2x" argument.
                default:
                    resizedImageUrl = ImageUtility.getSizedImageUrl(imageSrc, widthPixels, widthPixels, "", "2x");
            }

        }else{
            resizedImageUrl = ImageUtility.getSizedImageUrl(imageSrc, widthPixels, widthPixels, "", "2x");
        }


        return resizedImageUrl;
    }


}
