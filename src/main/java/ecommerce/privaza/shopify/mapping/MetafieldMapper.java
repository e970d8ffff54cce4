/*
 * Converts Storefront product data into the app's ProductModel lists, and turns a ProductModel
 * back into a JSON object. One instance is shared per process, and its first getInstance call
 * captures the application context that the mapping methods pass to ModelMapper and Utility. The
 * setters store collectionId, includeVariants and titlePrefix on that shared instance, so they
 * must be called before the mapping methods that read them, and they stay in force for every later
 * caller. The list methods skip null entries. The product, node and variant list builders return
 * null rather than an empty list when given nothing or when a step throws.
 */
package ecommerce.privaza.shopify.mapping;

import android.content.Context;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

public class MetafieldMapper {
    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static MetafieldMapper instance;
    /**
     * Passed to ModelMapper by toProductList and toProductModels; false until setIncludeVariants
     * is called.
     */
    private boolean includeVariants;
    /**
     * Collection ID handed to ModelMapper by toProductList and toProductModels; null until
     * setCollectionId is called.
     */
    private String collectionId;
    /**
     * A product title must start with this prefix for toAvailableProducts to keep it.
     */
    private String titlePrefix;
    /**
     * Application context from the first getInstance call, used to read string resources and to
     * build models.
     */
    private static Context appContext;

    private MetafieldMapper() {
    }

    /**
     * Returns the shared instance; only the first call's context is stored, and the contexts of
     * later calls are ignored.
     */
    public static MetafieldMapper getInstance(Context context) {
        if (instance == null) {
            instance = new MetafieldMapper();
            // Keeping the application context rather than the caller's means the static field
            // never holds on to a shorter-lived Context such as an Activity.
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Set the Collection ID for which the products are needed to be loaded.
     */
    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * Set if the variant information is needed for the products or not.
     */
    public void setIncludeVariants(boolean includeVariants) {
        this.includeVariants = includeVariants;
    }

    /**
     * Stores the prefix that toAvailableProducts tests titles against with String.startsWith.
     */
    public void setTitlePrefix(String prefix) {
        titlePrefix = prefix;
    }

    /**
     * Maps one page of products into a ConfigModel: object1 holds the ProductModel list, object2
     * whether another page exists, and object3 the last edge's cursor for the next request. Each
     * product is built with the default collection ID resource and with variants included,
     * whatever setCollectionId and setIncludeVariants hold.
     */
    public ConfigModel toConfigModel(Storefront.ProductConnection productConnection) {
        ConfigModel configModel = new ConfigModel();
        // Stays true when productConnection is null, so a missing page reads as having more.
        Boolean hasNext = true;
        ArrayList<ProductModel> productModels = new ArrayList<>();
        // Stays empty when there are no edges or when the last edge is null.
        String end_curser = "";
        if (productConnection != null) {
            for (int i = 0; i < productConnection.getEdges().size(); i++) {
                if (productConnection.getEdges().get(i) != null) {
                    Storefront.Product node = productConnection.getEdges().get(i).getNode();
                    ProductModel productModel = ModelMapper.toProductModel(appContext, node,
                            appContext.getString(AppResources.StringKeys.default_collection_id), null, true);
                    // ModelMapper may return null; such products are dropped, but the end-cursor
                    // step below still runs for them.
                    if (productModel != null) {
                        productModel.setCursor(productConnection.getEdges().get(i).getCursor());
                        productModels.add(productModel);
                    }
                    // Only the final index sets the end cursor; with three edges, i == 2 takes
                    // edge 2's cursor.
                    if (i == productConnection.getEdges().size() - 1) {
                        end_curser = productConnection.getEdges().get(i).getCursor();
                    }
                }
            }
            hasNext = productConnection.getPageInfo().getHasNextPage();
        }
        configModel.object1 = productModels;
        configModel.object2 = hasNext;
        configModel.object3 = end_curser;
        return configModel;
    }

    /**
     * Builds light ProductModels holding only title, ID and one image, for products that are
     * available for sale and whose title starts with titlePrefix.
     */
    public ArrayList<ProductModel> toAvailableProducts(Storefront.ProductConnection productConnection) {
        ArrayList<ProductModel> productModels = new ArrayList<>();
        if (productConnection != null) {
            for (int i = 0; i < productConnection.getEdges().size(); i++) {
                if (productConnection.getEdges().get(i) != null) {

                    Storefront.Product node = productConnection.getEdges().get(i).getNode();
                    // Check whether the product is available for sale or not.
                    if (node.getAvailableForSale()) {
                        ProductModel productModel = new ProductModel();
                        productModel.setTitle(node.getTitle());
                        // The match is case-sensitive: with prefix "Gift", a title "Gift Card" is
                        // kept and "gift card" is not.
                        if (productModel.getTitle().startsWith(titlePrefix)) {
                            Storefront.ImageConnection imageConnection = node.getImages();
                            int size = 0;
                            // When the edges are null, size stays zero and the image source stays
                            // empty.
                            if (imageConnection.getEdges() != null)
                                size = imageConnection.getEdges().size();
                            ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>(size);
                            String imageSrc = "";
                            if (size != 0) {
                                // The loop only runs for index 0, so just the first image's URL is
                                // used; a failure reading it leaves imageSrc empty.
                                for (int j = 0; j < 1; j++) {
                                    try {
                                        imageSrc = imageConnection.getEdges().get(j).getNode().getUrl();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                            // An ImageInfo is always added, so the list holds exactly one entry
                            // even when the product has no image.
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.setSrc(imageSrc);
                            imageInfoArrayList.add(imageInfo);
                            String id = node.getId().toString();
                            if (id.contains("gid://shopify/Product/")) {
                                id = id.replace("gid://shopify/Product/", "");
                            }
                            productModel.setProduct_id(id);
                            productModel.setImageInfoList(imageInfoArrayList);
                            productModels.add(productModel);
                        }
                    }
                }
            }
        }

        return productModels;
    }

    /**
     * Builds the same light ProductModels as toAvailableProducts, but it filters on variant stock
     * and the show-out-of-stock setting instead of on the title.
     */
    public ArrayList<ProductModel> toInStockProducts(Storefront.ProductConnection productConnection) {
        ArrayList<ProductModel> productModels = new ArrayList<>();

        // When this is true, no product is filtered out.
        boolean outOfStock = Utility.getInstance(appContext).showOutOfStockProducts(appContext.getString(AppResources.StringKeys.show_out_of_stock_products));
        if (productConnection != null) {
            for (int i = 0; i < productConnection.getEdges().size(); i++) {
                if (productConnection.getEdges().get(i) != null) {
                    Storefront.Product node = productConnection.getEdges().get(i).getNode();
                    List<Storefront.ProductVariantEdge> variants = node.getVariants().getEdges();
                    boolean addProduct = true;
                    // One unavailable variant drops the product when out-of-stock items are
                    // hidden. For example, with variants available and unavailable and the setting
                    // off, the product is skipped. A product with no variants is always kept.
                    for (int j = 0; j < variants.size(); j++) {
                        if (!variants.get(j).getNode().getAvailableForSale()) {
                            if (!outOfStock) {
                                addProduct = false;
                            }
                        }
                    }


                    if (addProduct) {
                        ProductModel productModel = new ProductModel();
                        productModel.setTitle(node.getTitle());
                        Storefront.ImageConnection imageConnection = node.getImages();
                        int size = 0;
                        if (imageConnection.getEdges() != null)
                            size = imageConnection.getEdges().size();

                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>(size);
                        String imageSrc = "";
                        if (size != 0) {
                            for (int j = 0; j < 1; j++) {
                                try {
                                    imageSrc = imageConnection.getEdges().get(j).getNode().getUrl();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setSrc(imageSrc);
                        imageInfoArrayList.add(imageInfo);
                        // Same prefix strip as toAvailableProducts, giving the bare ID.
                        String id = node.getId().toString();
                        if (id.contains("gid://shopify/Product/")) {
                            id = id.replace("gid://shopify/Product/", "");
                        }
                        productModel.setProduct_id(id);
                        productModel.setImageInfoList(imageInfoArrayList);
                        productModels.add(productModel);

                    }

                }
            }
        }
        return productModels;
    }

    /**
     * Serialises a ProductModel into a JSON object, writing the same value under both id and
     * product_id. Any exception while filling stops the work and returns the object with whatever
     * keys were already put, so a caller can receive a partial result without any error.
     */
    public JSONObject toJson(ProductModel model) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", model.getTitle());
            jsonObject.put("id", model.getProduct_id());
            jsonObject.put("product_id", model.getProduct_id());
            jsonObject.put("vendor", model.getVendor());
            jsonObject.put("description", model.getDescription());
            jsonObject.put("created_at", model.getCreated_at());
            jsonObject.put("productHandle", model.getProductHandle());
            jsonObject.put("updated_at", model.getUpdated_at());
            jsonObject.put("published_at", model.getPublished_at());
            jsonObject.put("productURL", model.getProductURL());
            jsonObject.put("tags", model.getTags());
            jsonObject.put("type", model.getProduct_type());
            // Collection IDs are flattened to a comma list: [a, b] prints as "[a, b]" and becomes
            // "a,b". The key is left out when there are none.
            if (model.getLinked_collection_ids() != null && model.getLinked_collection_ids().size() > 0)
                jsonObject.put("collection_ids", model.getLinked_collection_ids().toString().replace("[", "")
                        .replace("]", "").replace(", ", ","));

            if (model.getMetaFieldModelArrayList() != null && model.getMetaFieldModelArrayList().size() > 0) {
                ArrayList<MetaFieldModel> fieldModelArrayList = model.getMetaFieldModelArrayList();
                JSONArray jsonArray = new JSONArray();
                for (int j = 0; j < fieldModelArrayList.size(); j++) {
                    JSONObject jsonObject1 = new JSONObject();
                    MetaFieldModel fieldModel = fieldModelArrayList.get(j);
                    jsonObject1.put("namespace", fieldModel.namespace);
                    jsonObject1.put("key", fieldModel.key);
                    jsonObject1.put("value", fieldModel.value);
                    jsonArray.put(jsonObject1);
                }
                jsonObject.put("metafields", jsonArray);
            }

            // The variant list and the option lists are walked without null checks; if any of them
            // is null, the exception ends the fill early through the catch below.
            ArrayList<Variant> variantArrayList = model.getVariantList();
            JSONArray variantArray = new JSONArray();

            for (int i = 0; i < variantArrayList.size(); i++) {
                Variant variant = variantArrayList.get(i);
                JSONObject variantObject = new JSONObject();

                variantObject.put("title", variant.getTitle());
                variantObject.put("variants_Id", variant.getVariants_Id());
                variantObject.put("price", variant.getPrice());

                // Fall back to the price when the original price is missing.
                float original_price = variant.getOriginal_price();
                // Prices under 1 are replaced by the current price, so original 0 and price 40
                // give 40 under both original-price keys.
                if (variant.getOriginal_price() < 1) {
                    original_price = variant.getPrice();
                }
                variantObject.put("original_price", (double) original_price);
                variantObject.put("original_line_price", (double) original_price);
                variantObject.put("line_price", variant.getPrice());
                variantObject.put("sku", variant.getSku());
                boolean availabe = true;
                // A variant counts as unavailable only when quantity tracking is on and the
                // quantity is below 1; untracked variants always count as available.
                if (variant.isQuantityCheck() && variant.getQuantity() < 1) {
                    availabe = false;
                }
                variantObject.put("availableForSale", availabe);

                ArrayList<ImageInfo> imageInfoArrayList = variant.getImageInfoArrayList();
                JSONArray imageArray = new JSONArray();

                // Only the first variant image is written, so the array holds at most one entry.
                if (imageInfoArrayList != null && imageInfoArrayList.size() > 0) {
                    ImageInfo imageInfo = imageInfoArrayList.get(0);

                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("src", imageInfo.getSrc());
                    jsonObject1.put("image_id", imageInfo.getImageId());

                    imageArray.put(jsonObject1);
                }
                variantObject.put("imageInfoArray", imageArray);

                // Uses the raw original price, not the fallback above: original 50 and price 40
                // give (50 - 40) * 100 / 50 = 20. With an original price of 0 the key is omitted,
                // which avoids dividing by zero.
                float actual_price = variant.getOriginal_price();
                float saving_price = variant.getPrice();
                if (actual_price != 0) {
                    float discount_price = (actual_price - saving_price) * 100 / actual_price;
                    variantObject.put("discounted_price", discount_price);
                }
                ArrayList<ProductOptions> variantOptions = variant.getOptionList();

                JSONArray optionsArray = new JSONArray();

                for (int j = 0; j < variantOptions.size(); j++) {
                    ProductOptions option = variantOptions.get(j);

                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("position", option.getPosition());
                    jsonObject1.put("name", option.getName());

                    optionsArray.put(jsonObject1);
                }

                variantObject.put("optionList", optionsArray);
                // Putting at index i keeps the variants in list order.
                variantArray.put(i, variantObject);
            }


            jsonObject.put("variantList", variantArray);
            JSONArray imageListArray = new JSONArray();
            for (int i = 0; i < model.getImageInfoList().size(); i++) {
                JSONObject jsonObject1 = new JSONObject();
                ImageInfo image = (ImageInfo) model.getImageInfoList().get(i);

                jsonObject1.put("created_at", image.getCreated_at());
                jsonObject1.put("updated_at", image.getUpdated_at());
                jsonObject1.put("originalSrc", image.getOriginalSrc());
                jsonObject1.put("src", image.getSrc());
                jsonObject1.put("videoUrl", image.getVideoUrl());
                jsonObject1.put("id", image.getId());
                jsonObject1.put("imageId", image.getImageId());

                imageListArray.put(jsonObject1);

            }
            // imageInfoList is written only when the model has at least one image, while
            // optionList below is always written, even when empty.
            if (imageListArray.length() > 0)
                jsonObject.put("imageInfoList", imageListArray);

            ArrayList<ProductOptions> options = model.getOptionList();
            JSONArray optionsArray = new JSONArray();
            for (int j = 0; j < options.size(); j++) {
                ProductOptions option = options.get(j);

                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("position", option.getPosition());
                jsonObject1.put("name", option.getName());

                optionsArray.put(jsonObject1);
            }
            jsonObject.put("optionList", optionsArray);


            // The single main image goes under imageInfo only when it is present.
            ImageInfo image = model.getImageInfo();
            JSONObject jsonObject1 = new JSONObject();
            if (image != null) {
                jsonObject1.put("created_at", image.getCreated_at());
                jsonObject1.put("updated_at", image.getUpdated_at());
                jsonObject1.put("originalSrc", image.getOriginalSrc());
                jsonObject1.put("src", image.getSrc());
                jsonObject1.put("videoUrl", image.getVideoUrl());
                jsonObject1.put("id", image.getId());
                jsonObject1.put("imageId", image.getImageId());

                jsonObject.put("imageInfo", jsonObject1);
            }
        } catch (Exception e) {
        }

        return jsonObject;
    }

    /**
     * Maps Storefront products through ModelMapper using the stored collectionId and
     * includeVariants, skipping null entries and null results. Returns null for a null or empty
     * list, or when mapping throws.
     */
    public ArrayList<ProductModel> toProductList(List<Storefront.Product> edges) {
        try {
            ArrayList<ProductModel> products = new ArrayList<>();
            if (edges != null && edges.size() > 0) {
                for (int i = 0; i < edges.size(); i++) {
                    if (edges.get(i) != null) {
                        Storefront.Product node = edges.get(i);
                        ProductModel productModel = ModelMapper.toProductModel(appContext, node, collectionId, null,
                                includeVariants);
                        if (productModel != null)
                            products.add(productModel);
                    }
                }
                return products;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Works like toProductList but takes generic nodes. Each non-null node is cast to
     * Storefront.Product, so any other node type throws, and the catch turns the whole result into
     * null.
     */
    public ArrayList<ProductModel> toProductModels(List<Storefront.Node> edges) {
        try {
            ArrayList<ProductModel> products = new ArrayList<>();
            if (edges != null && edges.size() > 0) {
                for (int i = 0; i < edges.size(); i++) {
                    if (edges.get(i) != null) {
                        Storefront.Product node = (Storefront.Product) edges.get(i);
                        ProductModel productModel = ModelMapper.toProductModel(appContext, node, collectionId, null,
                                includeVariants);
                        if (productModel != null)
                            products.add(productModel);
                    }
                }
                return products;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Each node must be a Storefront.ProductVariant. Its parent product supplies the title,
     * availability, handle, tags and type, and the variant supplies the ID and images. A cast
     * failure or any other exception returns null for the whole list, as does an empty input.
     */
    public ArrayList<ProductModel> toVariantProductModels(List<Storefront.Node> edges) {
        // Builds one product model per variant node.
        try {
            ArrayList<ProductModel> products = new ArrayList<>();
            Gson gson = new Gson();
            if (edges != null && edges.size() > 0) {
                for (int i = 0; i < edges.size(); i++) {
                    Storefront.ProductVariant productVariant = (Storefront.ProductVariant) edges.get(i);
                    if (productVariant != null) {
                        Storefront.Product node = productVariant.getProduct();
                        Variant variant = ModelMapper.toVariant(appContext, 0, productVariant, false);

                        ProductModel model = new ProductModel();
                        ArrayList<Variant> variantArrayList = new ArrayList<>();
                        variantArrayList.add(variant);
                        model.setVariantList(variantArrayList);
                        model.setProduct_id(variant.getProduct_id());
                        model.setTitle(node.getTitle());
                        model.setIsAvailable(node.getAvailableForSale());
                        model.setProductHandle(node.getHandle());
                        // Tags are stored in the list's toString form, such as "[sale, new]".
                        model.setTags(node.getTags().toString());
                        model.setPublished_at("published_at");
                        model.setImageInfoList(variant.getImageInfoArrayList());
                        if (node.getProductType() != null)
                            model.setProduct_type_new(node.getProductType());
                        // Serialised last so that the stored JSON includes every field set above.
                        model.setJsonObject(gson.toJson(model));
                        products.add(model);

                    }
                }
                return products;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }


    /**
     * Copies key, namespace and value from each non-null metafield; returns null rather than an
     * empty list for a null or empty input.
     */
    public ArrayList<MetaFieldModel> toMetaFieldModels(List<Storefront.Metafield> edges){
        if (edges != null && edges.size() > 0) {
            ArrayList<MetaFieldModel> metaFieldModels = new ArrayList<>();
            for (int i = 0; i < edges.size(); i++) {
                Storefront.Metafield metafield = edges.get(i);
                if (metafield != null) {
                    MetaFieldModel model = new MetaFieldModel();
                    model.key = metafield.getKey();
                    model.namespace = metafield.getNamespace();
                    model.value = metafield.getValue();
                    metaFieldModels.add(model);
                }
            }
            return metaFieldModels;
        }
        return null;
    }

}
