/*
 * Runs a paged product search for an integration and parses the response into a ConfigModel. fetch
 * builds the URL: it uses the details object's own URL with the enabled result sections when the
 * details say "enabled", and the integration URL otherwise, then adds availability, filter/sort
 * and paging parameters. On subscribe the GET runs blocking, and parseConfig fills object1 with
 * products, object2 with a JSONObject of status and paging values, object3 with categories and
 * object4 with suggestions. Instance state carries between calls: parseConfig advances startIndex
 * so the next fetch on the same instance requests the following page. itemsRequested, set in
 * fetch, decides whether products are parsed.
 */
package ecommerce.privaza.shopify.search;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.config.query.QueryStringBuilder;
import ecommerce.privaza.shopify.image.ProductMapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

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
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

public class SearchConfigFetcher {

    private static final String TAG = "i";
    private IntegrationsModel integration;
    private Context context = null;
    private String query;
    /**
     * Only ever set to true and never reset, so once products have been requested, later responses
     * from this instance are always parsed for products.
     */
    private boolean itemsRequested = false;
    /**
     * startIndex is the paging cursor. parseConfig overwrites it with the next page's index after
     * each response.
     */
    private String startIndex, availability;
    private String mFilterParams;

    public SearchConfigFetcher(Context context, IntegrationsModel integration, String query, String startIndex, String mFilterParams, String availability) {
        this.context = context;
        this.integration = integration;
        this.query = query;
        this.startIndex = startIndex;
        this.availability = availability;
        this.mFilterParams = mFilterParams;
    }

    /**
     * localAvailibility is appended as-is with no separator, so it has to carry its own leading
     * "&" and parameter name.
     */
    public Observable<ConfigModel> fetch(final String localAvailibility) {

        String url = integration.getUrl();
        if (TextUtils.isEmpty(startIndex)) {
            startIndex = "0";
        }
        try {
            // The details object is stringified and parsed as JSON, so its string form has to be a
            // JSON object.
            if (integration.getDetailsObject() != null) {

                String detailsObject = String.valueOf(integration.getDetailsObject());
                JSONObject jsonObject = new JSONObject(detailsObject);

                // For example, enabled sections "keywords" and "products" add
                // "&suggestions=true&items=true" and mark items as requested. If no "products"
                // section is enabled, items stay unrequested unless an earlier fetch set the flag.
                if (jsonObject.has("enabled") && jsonObject.getBoolean("enabled")) {

                    url = jsonObject.getString("url");
                    url += "&q=" + Uri.encode(query) + "&startIndex=" + startIndex + "&output=jsonp";

                    if (jsonObject.has("showing_sections")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("showing_sections");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // A section without an "enabled" boolean throws and jumps to the
                            // catch. Whatever was appended before that stays in the URL.
                            if (jsonArray.getJSONObject(i).getBoolean("enabled")) {

                                switch (jsonArray.getJSONObject(i).getString("type")) {
                                    case "keywords":
                                        url += "&suggestions=true";
                                        break;
                                    case "categories":
                                        url += "&categories=true";
                                        break;
                                    case "products":
                                        url += "&items=true";
                                        itemsRequested = true;
                                        break;
                                }
                            }
                        }
                    }

                } else {
                    // Without enabled details, the base URL is used and products are always
                    // requested.
                    itemsRequested = true;
                    url += "&q=" + Uri.encode(query) + "&startIndex=" + startIndex;
                }
            } else {
                itemsRequested = true;
                url += "&q=" + Uri.encode(query) + "&startIndex=" + startIndex;
            }

        } catch (Exception e) {

        }
        // This is reached even after a parsing exception above, so the request goes out with the
        // URL as far as it was built.
        if (!TextUtils.isEmpty(localAvailibility)) {
            url += localAvailibility;
        }
        if (!TextUtils.isEmpty(mFilterParams)) {
            url = url.concat(QueryStringBuilder.INSTANCE.sortParam(mFilterParams));
        }
        // With startIndex "12", both pageStartIndex copies and page are also "12".
        url = url + "&pageStartIndex=" + startIndex + "&queryCorrection=true&pageStartIndex=" + startIndex + "&facets=true&facetsShowUnavailableOptions=false&ResultsTitleStrings=2&ResultsDescriptionStrings=2&page=" + startIndex;

        Logger.debug("Customer URL", url);
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).get().build();

        return Observable.create(new ObservableOnSubscribe<ConfigModel>() {
            @Override
            public void subscribe(ObservableEmitter<ConfigModel> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        final String resp = response.body().string();
                        ConfigModel configModel = parseConfig(resp);
                        // A null ConfigModel means parsing failed and is reported as an error with
                        // an empty message.
                        if (null != configModel && !emitter.isDisposed()) {
                            emitter.onNext(configModel);
                        } else {
                            isSuccess = false;
                        }
                    }
                    if (!isSuccess && !emitter.isDisposed()) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Example: startIndex 0, itemsPerPage 10 and totalItems 25 give a next index of 10 with
     * products_end false. A later response at 20 gives 30, which is at least 25, so products_end
     * is true. It returns null for empty input or any parsing exception.
     */
    public ConfigModel parseConfig(String jsonResponse) {

        if (TextUtils.isEmpty(jsonResponse)) return null;

        try {

            ConfigModel configModel = new ConfigModel();
            JSONObject responseObject = new JSONObject(jsonResponse);
            JSONObject extraBundle = new JSONObject();
            // A missing startIndex, itemsPerPage or totalItems throws, so the method returns null
            // and fetch errors.
            int startIndex = responseObject.getInt("startIndex");
            int itemsPerPage = responseObject.getInt("itemsPerPage");
            int totalItems = responseObject.getInt("totalItems");
            startIndex += itemsPerPage;

            // this.startIndex still holds the requested index here, because it is only overwritten
            // below. Suggestions and categories are therefore read only for the first page.
            if (this.startIndex.equals("0")) {

                if (responseObject.has("suggestions")) {
                    JSONArray suggestionArray = responseObject.getJSONArray("suggestions");

                    if (null != suggestionArray && suggestionArray.length() > 0) {
                        configModel.object4 = parseSuggestions(suggestionArray);
                    }

                }

                if (responseObject.has("categories")) {
                    JSONArray categoryArray = responseObject.getJSONArray("categories");

                    if (null != categoryArray && categoryArray.length() > 0) {
                        configModel.object3 = parseCategories(categoryArray);
                    }

                }

            }

            // The cursor advances before "items" is read, so it stays advanced even if reading
            // items throws afterwards.
            this.startIndex = String.valueOf(startIndex);
            JSONArray jsonArray = responseObject.getJSONArray("items");
            extraBundle.put(context.getString(AppResources.StringKeys.searchQueryKey), query);
            extraBundle.put("totalItems", totalItems);
            // When items were not requested, object1 and object2 are left unset. The query and
            // totalItems put into extraBundle are then never attached.
            if (this.itemsRequested) {
                if (jsonArray.length() > 0) {

                    ArrayList<ProductModel> productModels = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        ProductModel productModel = parseProduct(jsonArray.getJSONObject(i));
                        // Products that parseProduct rejects are dropped but still count toward
                        // paging, so a page can hold fewer than itemsPerPage products.
                        if (null != productModel) {
                            productModels.add(productModel);
                        }
                    }

                    extraBundle.put("REQUEST_STATUS", true);
                    configModel.object1 = productModels;

                    if (startIndex >= totalItems) {
                        extraBundle.put("products_end", true);
                    } else {
                        extraBundle.put("products_end", false);
                    }
                    // "TAG" carries the next start index as a string.
                    extraBundle.put("TAG", this.startIndex);
                    configModel.object2 = extraBundle;
                } else {
                    // An empty items array yields REQUEST_STATUS false and leaves object1 unset.
                    extraBundle.put("REQUEST_STATUS", false);
                    configModel.object2 = extraBundle;
                }

            }
            return configModel;
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return null;
    }

    /**
     * Returns null when any field access throws, or when out-of-stock products are hidden and this
     * product counts as out of stock.
     */
    private ProductModel parseProduct(JSONObject productObject) {

        try {
            ProductModel productModel = new ProductModel();
            ProductMapper productMapper = new ProductMapper(context);
            Gson gson = new Gson();
            String stockAvailability = "";

            // Maps the configured availability option to the key used for the out-of-stock setting
            if (!TextUtils.isEmpty(availability)) {

                if (availability.equalsIgnoreCase(context.getString(AppResources.StringKeys.availabilityOptionFirst))) {
                    stockAvailability = context.getString(AppResources.StringKeys.outOfStockKeyFirst);
                } else if (availability.equalsIgnoreCase(context.getString(AppResources.StringKeys.availabilityOptionSecond))) {
                    stockAvailability = context.getString(AppResources.StringKeys.outOfStockKeySecond);
                } else if (availability.equalsIgnoreCase(context.getString(AppResources.StringKeys.availabilityOptionThird))) {
                    stockAvailability = context.getString(AppResources.StringKeys.outOfStockKeyThird);
                } else if (availability.equalsIgnoreCase(context.getString(AppResources.StringKeys.availabilityOptionFourth))) {
                    stockAvailability = context.getString(AppResources.StringKeys.outOfStockKeyFourth);
                }
            }

            // Out-of-stock products are shown unless the availability matches one of the four
            // configured options and that option's setting says otherwise.
            boolean showOutOfStock = true;

            if (!TextUtils.isEmpty(stockAvailability)) {
                showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(stockAvailability);
            }

            JSONArray variantsArray = productObject.getJSONArray("shopify_variants");
            ArrayList<Variant> shopify_variants = new ArrayList<>();

            if (null != variantsArray && variantsArray.length() > 0) {
                for (int j = 0; j < variantsArray.length(); j++) {
                    JSONObject variantObject = variantsArray.getJSONObject(j);
                    Variant variant = new Variant();
                    float originalPrice = (float) variantObject.getDouble("list_price");
                    float price = (float) variantObject.getDouble("price");
                    JSONObject optionObject = variantObject.getJSONObject("options");
                    // Only the option values are kept, each as a ProductOptions with position 0.
                    // The option keys are discarded.
                    Iterator<String> iter = optionObject.keys();
                    ArrayList<ProductOptions> productOptions = new ArrayList<>();

                    while (iter.hasNext()) {
                        String key = iter.next();

                        ProductOptions options = new ProductOptions();
                        options.setPosition(0);
                        options.setName(optionObject.getString(key));
                        productOptions.add(options);

                    }

                    variant.setVariants_Id(variantObject.getString("variant_id"));
                    variant.setOptionList(productOptions);
                    variant.setPosition(j);
                    variant.setOriginal_price(originalPrice);
                    variant.setPrice(price);
                    // The availability flag is read under either spelling of its key
                    if (variantObject.has("avaliable")){
                        String availability = variantObject.getString("avaliable");
                        // "1" or "-1" clears quantityCheck, and any other value sets it. A variant
                        // with neither key keeps the Variant default.
                        if (availability.equals("1") || availability.equals("-1")) {
                            variant.setQuantityCheck(false);
                        } else {
                            variant.setQuantityCheck(true);
                        }
                    } else if (variantObject.has("available")) {
                        String availability = variantObject.getString("available");
                        if (availability.equals("1") || availability.equals("-1")) {
                            variant.setQuantityCheck(false);
                        } else {
                            variant.setQuantityCheck(true);
                        }
                    }
                    // Example: list price 50 and price 40 give a discount of 20 percent. A zero
                    // list price is skipped to avoid dividing by zero.
                    if (originalPrice != 0.0) {
                        variant.setTotal_discount((originalPrice - price) * 100 / originalPrice);
                    }
                    variant.setQuantity(0);
                    shopify_variants.add(variant);
                }
            }

            // A product is out of stock unless at least one variant has quantityCheck cleared.
            // This includes the case of no variants at all.
            boolean isOutOfStock = true;
            for (int i = 0; i < shopify_variants.size(); i++) {

                if (!shopify_variants.get(i).isQuantityCheck()) {
                    isOutOfStock = false;
                    break;
                }
            }

            if (!showOutOfStock && isOutOfStock) {
                return null;
            }

            // Gallery URLs are stored unchanged as both src and original src.
            if (!productObject.isNull("shopify_images")) {

                JSONArray shopify_images = productObject.getJSONArray("shopify_images");
                if (null != shopify_images && shopify_images.length() > 0) {
                    ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                    for (int i = 0; i < shopify_images.length(); i++) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setSrc(shopify_images.getString(i));
                        imageInfo.setOriginalSrc(shopify_images.getString(i));
                        imageInfoList.add(imageInfo);
                    }
                    productModel.setImageInfoList(imageInfoList);
                }
            }

            // The main image's src is resized through ProductMapper, while the original URL is
            // kept as original src.
            if (!productObject.isNull("image_link")) {
                String imageString = productObject.getString("image_link");

                if (!TextUtils.isEmpty(imageString)) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrc(productMapper.sizeImageUrl(context, imageString));
                    imageInfo.setOriginalSrc(imageString);
                    productModel.setImageInfo(imageInfo);
                }
            }

            if (productObject.has("tags")) {
                // For example, "sale[:ATTR:]new" is stored as "sale,new".
                productModel.setTags(TextUtils.join(",", productObject.getString("tags").split(Pattern.quote("[:ATTR:]"))));
            }

            // When there is no image_link, the first gallery image becomes the main image. Its src
            // is resized in place, and because original src is set after that, both end up holding
            // the resized URL. The gallery entry shares the same object.
            if (null == productModel.getImageInfo() && null != productModel.getImageInfoList() && productModel.getImageInfoList().size() > 0) {
                ImageInfo imageInfo = productModel.getImageInfoList().get(0);
                imageInfo.setSrc(productMapper.sizeImageUrl(context, imageInfo.getSrc()));
                imageInfo.setOriginalSrc(imageInfo.getSrc());

                productModel.setImageInfo(imageInfo);
            }

            productModel.setTitle(productObject.getString("title"));
            productModel.setProduct_id(productObject.getString("product_id"));
            productModel.setProductURL(productObject.getString("link"));
            productModel.setVariantList(shopify_variants);
            productModel.setIsOutOfStock(isOutOfStock);
            productModel.setPublished_at("Integration");

            // The JSON snapshot is taken after all fields are set, so it includes the variants and
            // images.
            productModel.setJsonObject(gson.toJson(productModel));
            return productModel;

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Each entry maps "title" to the name and "category_id" to the id. A JSONException stops the
     * loop and returns the categories parsed so far.
     */
    private List<CategoryModel> parseCategories(JSONArray categoryArray) {

        List<CategoryModel> categoryModelList = new ArrayList<>();

        try {
            if (categoryArray.length() > 0) {
                for (int k = 0; k < categoryArray.length(); k++) {
                    CategoryModel categoryModel = new CategoryModel();
                    JSONObject categoryObject = categoryArray.getJSONObject(k);

                    categoryModel.setCategory_name(categoryObject.getString("title"));
                    categoryModel.setCategory_id(categoryObject.getString("category_id"));

                    categoryModelList.add(categoryModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categoryModelList;
    }

    /**
     * Each element is converted with toString. A JSONException propagates to parseConfig, which
     * then returns null for the whole response.
     */
    private ArrayList<String> parseSuggestions(JSONArray suggestionArray) throws JSONException {

        ArrayList<String> suggestions = new ArrayList<>();

        for (int k = 0; k < suggestionArray.length(); k++) {
            suggestions.add(suggestionArray.get(k).toString());
        }

        return suggestions;
    }
}
