/*
 * Searches a product catalogue over HTTP and turns the JSON reply into a ConfigModel.
 * fetchProducts builds a GET URL from the integration's base URL plus query and page, then returns
 * a cold Observable that runs the call on each subscription and passes the body to parseResponse.
 * parseResponse reads the paging counts and hands each item to parseProduct, which maps options,
 * variants, images and product fields into a ProductModel. The query, page and includeSoldOut
 * values from the constructor steer both the request and the parsing, and fetchProducts fills in
 * an empty page before parseResponse reads it.
 */
package ecommerce.privaza.shopify.products;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.image.ProductMapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

public class ProductSearchClient {
    /**
     * page holds a decimal page number as text; fetchProducts replaces an empty one with "1", and
     * parseResponse parses it, so calling parseResponse with an empty page before fetchProducts
     * throws there and yields null.
     */
    private String query, page, filter;
    private Context context = null;
    private IntegrationsModel integration;
    /**
     * When false, parseProduct returns null for a product with no available variant, and
     * parseResponse leaves it out of the list.
     */
    private boolean includeSoldOut;
    private static final String TAG = "a";


    public ProductSearchClient(Context context, IntegrationsModel integration,String query, String page, String filter, boolean includeSoldOut) {
        this.context = context;
        this.integration = integration;
        this.query = query;
        this.page = page;
        this.filter = filter;
        this.includeSoldOut = includeSoldOut;

    }

    /**
     * The request is built at once but nothing is sent until subscription; each subscriber
     * triggers its own blocking call on the subscribing thread, so on Android it needs a
     * background scheduler, as network calls on the main thread fail.
     */
    public Observable<ConfigModel> fetchProducts() {
        String url = integration.getUrl();
        // An empty or null page becomes the first page, and this also fixes the field for the
        // later page arithmetic in parseResponse.
        if(TextUtils.isEmpty(page)){
            page="1";
        }
        // The base URL is expected to carry a query string already, e.g. base ...?x=1 with query
        // shoes and page 2 gives ...?x=1&q=shoes&page=2.
        url = url+"&q="+ query +"&page="+page;
        Logger.debug("Customer URL", url);
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        return Observable.create(new ObservableOnSubscribe<ConfigModel>() {
            @Override
            public void subscribe(ObservableEmitter<ConfigModel> e) throws Exception {
                try {
                    Response response = null;
                    response = client.newCall(request).execute();
                    // A non-2xx status and a body that parses to null both end in the same onError
                    // with an empty-message Throwable; a parsed body is emitted once with onNext.
                    boolean success = response.isSuccessful();
                    if (success) {
                        String result = response.body().string();
                        ConfigModel configModel = parseResponse(result);
                        if (configModel != null) {
                            e.onNext(configModel);
                        } else success = false;
                    }
                    if (!success) e.onError(new Throwable(""));
                } catch (Exception x) {
                    x.printStackTrace();
                    if (!e.isDisposed()) e.onError(x);
                }
            }
        });
    }

    /**
     * Returns null only for an empty body or when any step throws, such as a missing itemsPerPage
     * or totalItems, a zero itemsPerPage or a non-numeric page; a reply without items still yields
     * a ConfigModel whose status is false.
     */
    public ConfigModel parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                ConfigModel configModel = new ConfigModel();
                JSONObject jResponseObject = new JSONObject();
                JSONObject jOuterObject = new JSONObject(response.trim());
                int itemsPerPage = jOuterObject.getInt("itemsPerPage");
                int totalItems = jOuterObject.getInt("totalItems");
                // Integer division: 45 items at 20 per page gives 2, so page 3 below is reported
                // as the end while page 2 is not.
                int maxPages = totalItems/itemsPerPage;
                boolean requestStatus = false;
                if (jOuterObject.has("items")) {
                    JSONArray jProductArray = jOuterObject.getJSONArray("items");
                    ArrayList<ProductModel> productModelArrayList = new ArrayList<>();
                    // The status turns true and the list is stored only when the array has
                    // entries, even if every product in it was filtered out.
                    if (jProductArray.length() > 0) {
                        for (int i = 0; i < jProductArray.length(); i++) {
                            JSONObject productObject = jProductArray.getJSONObject(i);
                            ProductModel productModel = parseProduct(productObject);
                            if (productModel != null) productModelArrayList.add(productModel);
                        }
                        configModel.object1 = productModelArrayList;
                        requestStatus = true;
                    }
                }

                // jResponseObject is the metadata half of the result; it echoes the query under a
                // key read from string resources, and TAG carries the next page number, e.g. page
                // "2" stores 3.
                jResponseObject.put("REQUEST_STATUS", requestStatus);
                jResponseObject.put(context.getString(AppResources.StringKeys.queryKey), query);
                jResponseObject.put("TAG", Integer.parseInt(page)+1);

                // Tells the caller whether pagination has reached its end
                if (maxPages < Integer.parseInt(page)) {
                    jResponseObject.put("products_end", true);
                } else {
                    jResponseObject.put("products_end", false);
                }
                configModel.object2 = jResponseObject;
                return configModel;
            }

        } catch (Exception x) {
            x.printStackTrace();
            // Failures are sent to the crash reporter with the app id from AppConfig and this
            // class's simple name before null is returned.
            CrashReportTask crt = new CrashReportTask(context,x, AppConfig.clientInfo.getApp_id(),"", getClass().getSimpleName());
            crt.execute();
        }
        return null;
    }

    /**
     * Returns null only for a filtered sold-out product; if any read throws, the exception is
     * printed and the model built so far is returned, so it can lack every field set after the
     * failing step, e.g. a missing variants array gives an almost empty model.
     */
    private ProductModel parseProduct(JSONObject currentProduct) {
        ProductModel productModel = null;
        try {
            productModel = new ProductModel();
            float totalDiscount;
            Gson gson = new Gson();

            ArrayList<ProductOptions> productOptions = new ArrayList<>();
            // Product-level options are plain names; each name's index in the array becomes its
            // position.
            if (currentProduct.has("options")) {
                JSONArray optionNAmes = currentProduct.getJSONArray("options");
                for(int i=0;i < optionNAmes.length(); i++){
                    ProductOptions options = new ProductOptions();
                    options.setPosition(i);
                    options.setName(optionNAmes.getString(i));
                    productOptions.add(options);
                }
            }

            JSONArray variantArray = currentProduct.getJSONArray("variants");
            ArrayList<Variant> variants = new ArrayList<>();
            for (int variantPosition = 0; variantPosition < variantArray.length(); variantPosition++) {
                JSONObject variantJson = variantArray.getJSONObject(variantPosition);
                Variant variant = new Variant();
                if (variantJson.has("title"))
                    variant.setTitle(variantJson.getString("title"));

                if (variantJson.has("id"))
                    variant.setVariants_Id(variantJson.getString("id"));

                float price = 0;
                float original_price = 0;
                if (variantJson.has("price")) {
                    // Prices arrive in minor units as strings and are divided by 100, e.g. "1999"
                    // becomes 19.99.
                    price = Float.parseFloat(variantJson.getString("price")) / 100;
                    variant.setPrice(price);
                }

                // A JSON null reads back as the text "null", which this check skips, leaving
                // original_price at 0 and no discount computed.
                if (variantJson.has("compare_at_price") && !variantJson.getString("compare_at_price").equalsIgnoreCase("null")) {
                    original_price = Float.parseFloat(variantJson.getString("compare_at_price")) / 100;
                    variant.setOriginal_price(original_price);
                }

                if (original_price != 0) {
                    // Discount is a percentage of the compare-at price: price 80 against 100 gives
                    // (100-80)*100/100 = 20.
                    totalDiscount = ((original_price - price) * 100) / original_price;
                    variant.setTotal_discount(totalDiscount);
                }

                // quantityCheck is inverted availability: true marks the variant as unavailable; a
                // missing available key throws and ends parsing of this product.
                if (variantJson.getBoolean("available")) {
                    variant.setQuantityCheck(false);
                }else{
                    variant.setQuantityCheck(true);
                }

                if(!variantJson.isNull("options")){
                    ArrayList<ProductOptions> options = new ArrayList<>();
                    JSONArray optionNAmes = variantJson.getJSONArray("options");
                    for(int i=0;i < optionNAmes.length(); i++){
                        ProductOptions option = new ProductOptions();
                        option.setPosition(i);
                        option.setName(optionNAmes.getString(i));
                        options.add(option);
                    }
                    variant.setOptionList(options);
                }

                variants.add(variant);
            }
            // A product with no variants counts as fully out of stock, since the loop never clears
            // the flag.
            boolean isAllVariantOutOfStock = true;
            for (int i = 0; i < variants.size(); i++) {
                Variant inVariant = variants.get(i);
                if (!inVariant.isQuantityCheck()) {
                    isAllVariantOutOfStock = false;
                    break;
                }
            }
            if(!includeSoldOut){
                if (isAllVariantOutOfStock) return null;
            }
            // imageInfo becomes the cover image from index 0 only; if the first entry is empty no
            // cover is set even when later images exist.
            ImageInfo imageInfo = new ImageInfo();
            ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
            if (currentProduct.has("images")) {
                ProductMapper productMapper = ProductMapper.getInstance(context);
                JSONArray imagesArray = currentProduct.getJSONArray("images");
                for (int i = 0; i < imagesArray.length(); i++) {
                    String urlString = imagesArray.getString(i);
                    if(!TextUtils.isEmpty(urlString)) {
                        if(!urlString.startsWith("https://cdn")){
                            urlString = urlString.replaceAll("//cdn", "https://cdn");
                        }
                        ImageInfo imageinfo = new ImageInfo();
                        imageinfo.setSrc(productMapper.sizeImageUrl(context,urlString));
                        imageinfo.setOriginalSrc(urlString);
                        imageInfoList.add(imageinfo);
                        if (i==0) {
                            imageInfo.setSrc(imageinfo.getSrc());
                            imageInfo.setOriginalSrc(urlString);
                        }
                    }
                }
            }

            if (currentProduct.has("title")) {
                productModel.setTitle(currentProduct.getString("title"));
            }

            if (currentProduct.has("id")) {
                productModel.setProduct_id(currentProduct.getString("id"));
            }

            if (currentProduct.has("vendor")) {
                productModel.setVendor(currentProduct.getString("vendor"));
            }

            if (currentProduct.has("content")) {
                productModel.setDescription(currentProduct.getString("content"));
            }

            if (currentProduct.has("created_at")) {
                productModel.setCreated_at(currentProduct.getString("created_at"));
            }

            if (currentProduct.has("updated_at")) {
                productModel.setUpdated_at(currentProduct.getString("updated_at"));
            }

            if (currentProduct.has("published_at")) {
                productModel.setPublished_at(currentProduct.getString("published_at"));
            }

            if (currentProduct.has("tags")) {
                productModel.setTags(currentProduct.getString("tags"));
            }
            if (currentProduct.has("handle")) {
                productModel.setProductHandle(currentProduct.getString("handle"));
            }

            // Overwrites the raw tags value set above with a comma-joined list, so tags must be
            // JSON array text, e.g. ["a","b"] gives "a,b"; other text throws and the model is
            // returned without the fields set below.
            if (currentProduct.has("tags")) {
                JSONArray jtagsAray = new JSONArray(currentProduct.getString("tags"));
                String tags = "";
                for (int j = 0; j < jtagsAray.length(); j++) {
                    if (TextUtils.isEmpty(tags)) tags = jtagsAray.getString(j);
                    else tags = tags + "," + jtagsAray.getString(j);
                }
                productModel.setTags(tags);
            }

            if(currentProduct.has("productURL")){
                productModel.setProductURL(currentProduct.getString("productURL"));
            }
            productModel.setVariantList(variants);
            if (imageInfo.getSrc() != null ) {
                productModel.setImageInfo(imageInfo);
            }
            if (imageInfoList.size() > 0 ) {
                productModel.setImageInfoList(imageInfoList);
            }
            productModel.setIsOutOfStock(isAllVariantOutOfStock);
            productModel.setOptionList(productOptions);

            // Serialised with Gson after all other setters, so the stored JSON copy reflects the
            // finished model apart from the JSON field itself.
            String json_product = gson.toJson(productModel);
            productModel.setJsonObject(json_product);

        }  catch (Exception x) {
            x.printStackTrace();
        }
        return productModel;
    }
}
