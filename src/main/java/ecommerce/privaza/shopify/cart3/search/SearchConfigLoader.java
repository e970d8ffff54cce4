/*
 * Builds a product-search request from an integration URL, runs it with OkHttp inside an RxJava
 * Observable, and turns the JSON reply into a ConfigModel. load() reads the integration's details
 * object and sets the keyword, category and product flags. parseConfig consults those flags later,
 * so load() must run first or only metadata comes back. parseConfig keeps categories and keywords
 * only for the first page and writes the next offset back into paginationStart. It hands each
 * result item to parseProduct, which drops out-of-stock items when the collection's setting hides
 * them, so one instance carries state from one page to the next.
 */
package ecommerce.privaza.shopify.cart3.search;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.image.ProductMapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class SearchConfigLoader {
    private Context context = null;
    private String term = "";
    /**
     * Offset of the page to fetch. load() turns an empty value into "0", and parseConfig
     * overwrites it with the next page's offset whenever the reply has a meta block.
     */
    private String paginationStart = "";
    private String collection = "";
    private IntegrationsModel integration;
    private static final String TAG = SearchConfigLoader.class.getSimpleName();
    /**
     * Section switches filled by load(). Nothing here sets them back to false, so once one is
     * turned on it stays on for the instance's life.
     */
    private boolean hasKeywords = false;
    private boolean hasCategories = false;
    private boolean hasProducts = false;

    public SearchConfigLoader(Context context, IntegrationsModel integration, String term, String paginationStart, String collection) {
        this.context = context;
        this.integration = integration;
        this.term = term;
        this.paginationStart = paginationStart;
        this.collection = collection;
    }

    /**
     * The URL and request are built when load() is called, but the network call runs only when the
     * returned Observable is subscribed. It then blocks the subscribing thread. It emits one
     * ConfigModel on success; a non-2xx status or a body parseConfig rejects gives onError with an
     * empty-message Throwable.
     */
    public Observable<ConfigModel> load() {
        String url = integration.getUrl();
        // An empty or null offset means the first page, which is also what lets parseConfig keep
        // categories and keywords.
        if(TextUtils.isEmpty(paginationStart)){
            paginationStart = "0";
        }
        // The term is URL encoded before it is appended, and the integration URL must already
        // contain a query string because this adds with "&".
        url = url + "&term=" + Uri.encode(term) + "&paginationStartsFrom=" + paginationStart;
        try{
            // Products only is the result when details are missing, when "enabled" is absent or
            // false, or when there is no showing_sections list. When the list exists, only entries
            // whose own enabled is true switch on their type. Unknown types are ignored, so a list
            // with nothing enabled leaves all three flags false.
            if(integration.getDetailsObject()!=null){
                // Goes through the string form so a fresh JSONObject can be built from whatever
                // getDetailsObject returns.
                String discoveryConfig = String.valueOf(integration.getDetailsObject());
                JSONObject detailsObject = new JSONObject(discoveryConfig);
                if(detailsObject.has("enabled") && detailsObject.getBoolean("enabled")){
                    if(detailsObject.has("showing_sections")){
                        JSONArray showingSectionsArray = detailsObject.getJSONArray("showing_sections");
                        for(int i=0; i<showingSectionsArray.length(); i++){
                            // An entry lacking enabled or type throws JSONException into the catch
                            // below. That turns products on, while flags set by earlier entries
                            // stay set.
                            if(showingSectionsArray.getJSONObject(i).getBoolean("enabled")){
                                String type = showingSectionsArray.getJSONObject(i).getString("type");
                                switch(type){
                                    case "keywords":
                                        hasKeywords = true;
                                        break;
                                    case "categories":
                                        hasCategories = true;
                                        break;
                                    case "products":
                                        hasProducts = true;
                                        break;
                                }
                            }
                        }
                    }else{
                        hasProducts = true;
                    }
                }else{
                    hasProducts = true;
                }
            }else{
                hasProducts = true;
            }
        } catch (Exception e){
            // A details object that cannot be parsed falls back to products only.
            hasProducts = true;
        }
        Logger.debug("Customer URL", url);
        // A new client with default timeouts is made for each load() call.
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        return Observable.create(new ObservableOnSubscribe<ConfigModel>() {
            @Override
            public void subscribe(ObservableEmitter<ConfigModel> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    if (success) {
                        String responseBody = response.body().string();
                        // parseConfig returns null for an empty body or any parse error, and that
                        // is reported through the same onError path as an HTTP failure.
                        ConfigModel model = parseConfig(responseBody);
                        if (model != null) {
                            emitter.onNext(model);
                        } else {
                            success = false;
                        }
                    }

                    if (!success) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
            }
        });


    }

    /**
     * Returns null when the body is empty or null, or when any JSON step throws; in that case a
     * crash report is also started. Otherwise object1 holds products, object2 the metadata
     * JSONObject, object3 categories and object4 keywords. Each list is set only when its source
     * data is non-empty, while object2 is always set.
     */
    public ConfigModel parseConfig(String responseBody) {
        try {
            if (!TextUtils.isEmpty(responseBody)) {
                ConfigModel model = new ConfigModel();
                JSONObject configJsonObject = new JSONObject(responseBody);
                JSONObject metaDataObject = new JSONObject();
                // Categories and keywords are only shown with the first page
                if(paginationStart.equalsIgnoreCase("0")){
                    if(hasCategories){
                        if (configJsonObject.has("categories")) {
                            JSONArray discoveryCategories = configJsonObject.getJSONArray("categories");
                            if (discoveryCategories != null && discoveryCategories.length() > 0) {
                                List<CategoryModel> categories = parseCategories(discoveryCategories);
                                model.object3 = categories;
                            }
                        }
                    }
                    if(hasKeywords){
                        if (configJsonObject.has("autoComplete")) {
                            JSONArray autoCompleteArray = configJsonObject.getJSONArray("autoComplete");
                            if (autoCompleteArray != null && autoCompleteArray.length() > 0) {
                                List<String> autoCompleteList = parseKeywords(autoCompleteArray);
                                model.object4 = autoCompleteList;
                            }
                        }
                    }
                }
                // Worked example: paginationStartFrom 20, noOfResults 10 and totalResultsFound 30
                // give a next offset of 30, and 30 >= 30 sets products_end to true. With a total
                // of 45 it would be false. A meta block missing any of the three ints throws, so
                // the whole reply becomes null.
                if(configJsonObject.has("meta")) {
                    JSONObject metaJsonObject = configJsonObject.getJSONObject("meta");
                    int startingIndex = metaJsonObject.getInt("paginationStartFrom");
                    int noOfResults = metaJsonObject.getInt("noOfResults");
                    int totalResultsFound = metaJsonObject.getInt("totalResultsFound");
                    startingIndex = startingIndex + noOfResults;
                    paginationStart = String.valueOf(startingIndex);
                    if(startingIndex >= totalResultsFound){
                        metaDataObject.put("products_end", true);
                    }else{
                        metaDataObject.put("products_end", false);
                    }
                    metaDataObject.put("totalItems", totalResultsFound);
                }

                // TAG carries the offset after the meta update, that is the next page's start, or
                // the requested offset when the reply has no meta.
                metaDataObject.put("TAG", paginationStart);
                metaDataObject.put(context.getString(AppResources.StringKeys.searchTermKey), term);
                if(hasProducts){
                    if(configJsonObject.has("result")){
                        JSONArray resultJsonArray = configJsonObject.getJSONArray("result");
                        metaDataObject.put(context.getString(AppResources.StringKeys.searchTermKey), term);
                        // An empty result array leaves object1 unset, and items that parseProduct
                        // rejects are skipped rather than failing the page.
                        if(resultJsonArray.length() > 0) {
                            ArrayList<ProductModel> productModels = new ArrayList();
                            for (int i = 0; i < resultJsonArray.length(); i++) {
                                ProductModel mProduct = parseProduct(resultJsonArray.getJSONObject(i));
                                if (mProduct != null) {
                                    productModels.add(mProduct);
                                }
                            }
                            if (productModels.size() > 0) {
                                model.object1 = productModels;
                            }
                            model.object2 = metaDataObject;
                        }
                    }

                }
                // REQUEST_STATUS true marks a reply parsed without error. Assigning object2 here
                // covers the paths where products are off or the result key is absent.
                metaDataObject.put("REQUEST_STATUS", true);
                model.object2 = metaDataObject;

                // Uses the offset as updated above. For example, a first page with meta 0 + 10
                // gives "10", so if no products were kept, products_end is forced to true over the
                // meta-based value. Only an offset still equal to "0" skips this check.
                if(!paginationStart.equalsIgnoreCase("0")) {
                    if (model.object1 == null) {
                        metaDataObject.put("products_end", true);
                    }
                }
                return model;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reports the exception through CrashReportTask and then falls through to return null.
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return null;
    }

    /**
     * Each entry goes through toString, so non-string entries become their JSON text, and literal
     * <b> and </b> tags are stripped. For example, "<b>sho</b>es" becomes "shoes". Order and
     * duplicates are kept.
     */
    private ArrayList<String> parseKeywords(JSONArray autoCompleteArray) throws JSONException {
        ArrayList<String> autoCompleteList = new ArrayList<>();
        for(int i=0; i<autoCompleteArray.length(); i++) {
            String keyword = autoCompleteArray.get(i).toString();
            keyword = keyword.replace("<b>","");
            keyword = keyword.replace("</b>","");
            autoCompleteList.add(keyword);
        }
        return autoCompleteList;
    }

    /**
     * Keeps only entries whose type equals Category, ignoring case. The id is itemGroupId with
     * "category_" removed, for example "category_42" gives "42", and it stays unset when
     * itemGroupId is absent. Because name is read before the type check, a missing name on any
     * entry throws; the catch then returns the categories gathered so far.
     */
    private List<CategoryModel> parseCategories(JSONArray discoveryCategories) {
        List<CategoryModel> categories = new ArrayList<>();
        try {
            if (discoveryCategories.length() > 0) {
                for (int i = 0; i < discoveryCategories.length(); i++) {
                    CategoryModel categoryModel = new CategoryModel();
                    JSONObject discoveryObject = discoveryCategories.getJSONObject(i);
                    categoryModel.setCategory_name(discoveryObject.getString("name"));
                    if (discoveryObject.has("type")
                            && !TextUtils.isEmpty(discoveryObject.getString("type"))
                            && discoveryObject.getString("type").equalsIgnoreCase("Category")) {
                        if (discoveryObject.has("itemGroupId")) {
                            categoryModel.setCategory_id(discoveryObject.getString("itemGroupId").replace("category_", ""));
                        }
                        categories.add(categoryModel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Returns null when the item is out of stock and the collection's setting hides such items. It
     * also returns null when inStock, price, name or itemGroupId is missing or malformed, since
     * getString and parseFloat throw into the catch.
     */
    private ProductModel parseProduct(JSONObject jsonObject) {
        try {
            ProductModel mProduct = new ProductModel();
            ProductMapper productMapper = new ProductMapper(context);
            Gson gson = new Gson();
            // Picks the out-of-stock visibility setting that belongs to the collection type
            String configKey = "";
            // An empty or unmatched collection leaves configKey empty, and then out-of-stock items
            // are shown.
            if (!TextUtils.isEmpty(collection)) {
                if (collection.equalsIgnoreCase(context.getString(AppResources.StringKeys.collectionTypeFirst))) {
                    configKey = context.getString(AppResources.StringKeys.outOfStockKeyFirst);
                } else if (collection.equalsIgnoreCase(context.getString(AppResources.StringKeys.collectionTypeSecond))) {
                    configKey = context.getString(AppResources.StringKeys.outOfStockKeySecond);
                } else if (collection.equalsIgnoreCase(context.getString(AppResources.StringKeys.collectionTypeThird))) {
                    configKey = context.getString(AppResources.StringKeys.outOfStockKeyThird);
                } else if (collection.equalsIgnoreCase(context.getString(AppResources.StringKeys.collectionTypeFourth))) {
                    configKey = context.getString(AppResources.StringKeys.outOfStockKeyFourth);
                }
            }

            boolean showOutOfStockProduct = true;
            if (!TextUtils.isEmpty(configKey)) {
                showOutOfStockProduct = Utility.getInstance(context).showOutOfStockProducts(configKey);
            }
            boolean is_out_of_stock = true;
            // Only a non-empty inStock other than "yes" (in any case) counts as out of stock, so
            // an empty value counts as in stock.
            if(TextUtils.isEmpty(jsonObject.getString("inStock"))
                    || jsonObject.getString("inStock").equalsIgnoreCase("yes")){
                is_out_of_stock = false;
            }
            // The item is kept when the setting shows out-of-stock products or when the item is in
            // stock. Only the pair hidden-by-setting and out-of-stock drops it.
            if (showOutOfStockProduct || !is_out_of_stock) {
                ArrayList<Variant> variantList = new ArrayList<>();
                // The price becomes the single variant, so an empty price leaves the variant list
                // empty.
                if (!TextUtils.isEmpty(jsonObject.getString("price"))) {
                    Variant variant = new Variant();
                    variant.setPrice(Float.parseFloat(jsonObject.getString("price")));
                    variantList.add(variant);
                }

                // isNull guards both a missing key and a JSON null, so image is optional, unlike
                // the fields read with getString.
                if(!jsonObject.isNull("image")) {
                    String imageUrl = jsonObject.getString("image");
                    if(!TextUtils.isEmpty(imageUrl)) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setSrc(productMapper.sizeImageUrl(context, imageUrl));
                        mProduct.setImageInfo(imageInfo);
                    }
                }

                if(mProduct.getImageInfo() == null && (mProduct.getImageInfoList()!=null && mProduct.getImageInfoList().size()>0)){
                    ImageInfo product_image_object = mProduct.getImageInfoList().get(0);
                    product_image_object.setSrc(productMapper.sizeImageUrl(context, product_image_object.getSrc()));
                    mProduct.setImageInfo(product_image_object);
                }
                mProduct.setTitle(jsonObject.getString("name"));
                mProduct.setProduct_id(jsonObject.getString("itemGroupId"));
                // The imageUrl field, when present, is stored as the product URL.
                if(jsonObject.has("imageUrl")){
                    mProduct.setProductURL(jsonObject.getString("imageUrl"));
                }
                if(jsonObject.has("tags")){
                    mProduct.setTags(jsonObject.getString("tags"));
                }
                mProduct.setIsOutOfStock(is_out_of_stock);
                mProduct.setVariantList(variantList);
                mProduct.setPublished_at("Integration");
                // Serialised after every setter so the stored JSON copy reflects the finished
                // model.
                mProduct.setJsonObject(gson.toJson(mProduct));
                return mProduct;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
