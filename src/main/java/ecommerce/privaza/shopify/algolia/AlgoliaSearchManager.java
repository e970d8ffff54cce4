/*
 * Runs Algolia searches for two screens, free-text suggestions and collection product listings,
 * and turns the raw JSON results into a ConfigModel. One shared instance keeps the client, the
 * current query and page, the out-of-stock flag, the custom filter rules and the last facet list;
 * each public search method writes these fields first, then builds IndexQuery lists from them. The
 * query is sent only when the returned Observable is subscribed. The response is then split by
 * index name into product hits, collection hits and facets, which fill object1, object2, object3
 * and object5.
 */
package ecommerce.privaza.shopify.algolia;

import android.content.Context;
import android.text.TextUtils;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.IndexQuery;
import com.algolia.search.saas.Query;
import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.image.ProductMapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class AlgoliaSearchManager {


    private static final String TAG = "a";
    /**
     * Lazily created by getInstance and cleared by reset; every caller that goes through
     * getInstance shares the state below.
     */
    private static AlgoliaSearchManager instance;
    /**
     * Built once by initClient and kept for the life of this instance, so later calls with other
     * keys still use the first app id and key.
     */
    private Client searchClient;
    /**
     * Set by each public search method and read later by the query builders and by
     * parseProductHits, so a second call overwrites the values an earlier, still pending call will
     * read. page holds a decimal string, "0" when none is given.
     */
    private String query, page;
    /**
     * includeProducts is not changed anywhere in this class, so product hits are always parsed.
     * showOutOfStock is recomputed at the start of each search by updateOutOfStockSetting.
     */
    private boolean includeProducts = true, showOutOfStock;
    /**
     * Per-filter display rules keyed by facet name, read by isValueAllowed and setFilterPosition;
     * null means every facet value is kept in facet order.
     */
    private JSONObject customFilters = null;
    /**
     * Grows with the key of each object-valued entry of every setCustomFilters call, plus a single
     * "*" added by the suggestion builder; sent as the attributes to retrieve on product
     * suggestion queries.
     */
    private List<String> attributesToRetrieve = new ArrayList<>();
    /**
     * Replaced with a new list on each parseFacets call and filled by the recursive
     * parseFacetValues.
     */
    private ArrayList<FilterModel> filters = new ArrayList<>();


    /**
     * Synchronized, so two threads cannot both see null and create two instances.
     */
    public static synchronized AlgoliaSearchManager getInstance() {
        if (instance == null) {
            instance = new AlgoliaSearchManager();
        }
        return instance;
    }

    /**
     * Returns null when the integration has no details object or when "suggestion_section" is
     * missing or not an array; otherwise a cold Observable that emits one ConfigModel or an error.
     */
    public Observable<ConfigModel> getSuggestions(Context context, String query, IntegrationsModel apiKeys, String pageNumber, String selectedOutOfStockSetting, String filterQuery) {
        // Must run before the queries are built, because buildSuggestionQueries reads
        // showOutOfStock.
        updateOutOfStockSetting(context, selectedOutOfStockSetting);
        this.query = query;
        this.page = pageNumber;
        // Null or empty page numbers become "0", the first page.
        if (TextUtils.isEmpty(pageNumber)) {
            this.page = "0";
        }
        JSONObject detailsObject = (JSONObject) apiKeys.getDetailsObject();
        if (detailsObject != null) {
            initClient(detailsObject);
            try {
                // Each enabled entry of "suggestion_section" becomes one index query, for example
                // a products index and a collections index searched together.
                List<IndexQuery> listQuery = buildSuggestionQueries(detailsObject.getJSONArray("suggestion_section"), filterQuery);
                Client.MultipleQueriesStrategy searchStrategy = Client.MultipleQueriesStrategy.NONE;
                // Observable.create defers the network call until subscription; listQuery is
                // already built here, so field changes made after this return do not alter it.
                return Observable.create((ObservableOnSubscribe<ConfigModel>) emitter -> runSuggestionSearch(context, listQuery, searchStrategy, emitter));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        Logger.debug(TAG, "<<<<<< param object null >>>>> ");
        return null;
    }

    /**
     * Same flow as getSuggestions, but for a single collection: the query text is emptied and
     * paging, sort and facets come from the caller.
     */
    public Observable<ConfigModel> getCollectionProducts(Context context, String collectionId, String filters, String selectedSort, IntegrationsModel apiKeys, String pageNumber, String selectedOutOfStockSetting, int limit) {
        updateOutOfStockSetting(context, selectedOutOfStockSetting);
        this.page = pageNumber;
        // An empty query text makes the search match every record, so results are narrowed only by
        // the collection filter built later.
        query = "";
        if (TextUtils.isEmpty(pageNumber)) {
            this.page = "0";
        }
        JSONObject detailsObject = (JSONObject) apiKeys.getDetailsObject();
        if (detailsObject != null) {
            initClient(detailsObject);
            try {
                // A missing "settings" object throws JSONException, caught below, and null is
                // returned.
                JSONObject settings = detailsObject.getJSONObject("settings");
                // Forces the entry to pass the "enabled" check in buildProductQueries; this also
                // writes into the details object held by apiKeys.
                settings.put("enabled", true);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(settings);
                // The single-element array means exactly one index query is built, with its name
                // possibly replaced by a sort replica.
                List<IndexQuery> listQuery = buildProductQueries(jsonArray, collectionId, filters, selectedSort, limit);
                Client.MultipleQueriesStrategy searchStrategy = Client.MultipleQueriesStrategy.NONE;
                return Observable.create((ObservableOnSubscribe<ConfigModel>) emitter -> runProductSearch(context, listQuery, searchStrategy, emitter));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        Logger.debug(TAG, "<<<<<< param object null >>>>> ");
        return null;
    }


    /**
     * Starts the asynchronous multi-index search; the completion handler fires later on the
     * client's callback thread and forwards to onSuggestionResponse. Only exceptions thrown while
     * starting the request reach the catch.
     */
    private void runSuggestionSearch(Context context, List list, Client.MultipleQueriesStrategy searchStrategy, ObservableEmitter emitter) throws Exception {
        try {
            CompletionHandler callback = (results, error) -> onSuggestionResponse(emitter, context, results, error);
            searchClient.multipleQueriesAsync(list, searchStrategy, callback);


        } catch (Exception e) {
            e.printStackTrace();
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }

    }


    /**
     * Emits nothing once the subscriber has disposed. A null results object becomes a generic
     * error; the AlgoliaException argument is not read, so only whether results is null decides
     * the branch.
     */
    private void onSuggestionResponse(ObservableEmitter emitter, Context context, JSONObject results, AlgoliaException error) {
        if (!emitter.isDisposed()) {
            if (results != null) {
                Logger.debug(TAG, "request response >>>>> " + results.toString());
                // optJSONArray gives null when "results" is absent; parseSearchResponse then fails
                // internally and returns null, which is reported as "Search result null".
                JSONArray jsonArray = results.optJSONArray("results");
                ConfigModel o = parseSearchResponse(context, jsonArray);
                if (o != null) {
                    emitter.onNext(o);
                } else {
                    emitter.onError(new Throwable("Search result " + "null"));
                }
            } else {
                emitter.onError(new Throwable("Search Json result null"));
            }
        }

    }

    /**
     * Identical to runSuggestionSearch except that responses go to onProductResponse.
     */
    private void runProductSearch(Context context, List list, Client.MultipleQueriesStrategy searchStrategy, ObservableEmitter emitter) throws Exception {
        try {
            CompletionHandler callback = (results, error) -> onProductResponse(emitter, context, results, error);
            searchClient.multipleQueriesAsync(list, searchStrategy, callback);


        } catch (Exception e) {
            e.printStackTrace();
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    /**
     * Same handling as onSuggestionResponse; both share parseSearchResponse, so product and
     * suggestion results are shaped alike.
     */
    private void onProductResponse(ObservableEmitter emitter, Context context, JSONObject results, AlgoliaException error) {
        if (!emitter.isDisposed()) {
            if (results != null) {
                Logger.debug(TAG, "request response >>>>> " + results.toString());
                JSONArray jsonArray = results.optJSONArray("results");
                ConfigModel o = parseSearchResponse(context, jsonArray);
                if (o != null) {
                    emitter.onNext(o);
                } else {
                    emitter.onError(new Throwable("Search result " + "null"));
                }
            } else {
                emitter.onError(new Throwable("Search Json result null"));
            }

        }
    }


    /**
     * Entries that are not objects or lack "index_name" throw JSONException, are logged and
     * skipped, so the returned list can be shorter than the array, or empty.
     */
    private List<IndexQuery> buildSuggestionQueries(JSONArray jsonArray, String filterQuery) {
        List<IndexQuery> listQuery = new ArrayList<>();
        if (jsonArray != null && 0 < jsonArray.length()) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Entries without an "enabled" key count as disabled.
                    if (obj != null && obj.optBoolean("enabled", false)) {
                        String indexName = obj.getString("index_name");

                        Logger.debug(TAG, "indexName >> " + indexName);
                        // Non-product indexes, such as collections, get only the query text with
                        // the engine's default paging and attributes.
                        Query indexQuery = new Query(query);
                        // Matching is a case-insensitive substring test, so "shop_Products_v2" is
                        // treated as a product index.
                        if (indexName.toLowerCase().contains("products")) {
                            Logger.debug(TAG, "indexName CONTAINS products");
                            // page must hold a decimal integer, otherwise parseInt throws
                            // NumberFormatException, which the JSONException handler here does not
                            // catch. Suggestions show 6 hits per page.
                            indexQuery.setPage(Integer.parseInt(page)).setHitsPerPage(6);


                            // For example, filterQuery "vendor:Acme" with out-of-stock hidden
                            // becomes "vendor:Acme AND inventory_quantity > 0", and an empty one
                            // becomes just "inventory_quantity > 0".
                            if (!showOutOfStock) {
                                Logger.debug(TAG, "Do not get out of stock products");
                                //add in stock filter
                                filterQuery = TextUtils.isEmpty(filterQuery) ? "inventory_quantity > 0" : (filterQuery + " AND inventory_quantity > 0");
                            }

                            // Distinct 1 keeps a single hit per distinct group, so several records
                            // of one product show as one result.
                            indexQuery.setDistinct(1);
                            // "*" is added once, so all attributes are requested alongside any
                            // custom filter keys collected by setCustomFilters.
                            if (!attributesToRetrieve.contains("*")) {
                                attributesToRetrieve.add("*");
                            }
                            indexQuery.setAttributesToRetrieve(attributesToRetrieve.toArray(new String[0]));


                            // Enables search analytics and returns up to 1000 values per facet, so
                            // facet lists are not cut at the engine's default size.
                            indexQuery.setAnalytics(true);
                            indexQuery.setMaxValuesPerFacet(1000);
                            if (!TextUtils.isEmpty(filterQuery)) {
                                indexQuery.setFilters(filterQuery);
                            }

                        }

                        // Each IndexQuery pairs the index name with its Query; the list order is
                        // the order results come back in.
                        listQuery.add(new IndexQuery(indexName, indexQuery));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return listQuery;
    }

    /**
     * Builds the product listing query for one collection; the same skip-on-JSONException rule as
     * buildSuggestionQueries applies.
     */
    private List<IndexQuery> buildProductQueries(JSONArray jsonArray, String collectionId, String filters, String selectedSort, int limit) {
        List<IndexQuery> listQuery = new ArrayList<>();
        if (jsonArray != null && 0 < jsonArray.length()) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj != null && obj.optBoolean("enabled", false)) {
                        String indexName = obj.getString("index_name");
                        // Sorting is done by querying a replica index whose name is the base name
                        // plus a suffix, for example "products" with "PRICE-ASC" becomes
                        // "products_price_asc".
                        indexName = applySortSuffix(indexName, selectedSort);
                        Logger.debug(TAG, "indexName >> " + indexName);
                        Query indexQuery = new Query(query);
                        if (indexName.toLowerCase().contains("products")) {
                            // Hits per page comes straight from limit, so a zero or negative limit
                            // goes to the engine unchanged.
                            indexQuery.setPage(Integer.parseInt(page)).setHitsPerPage(limit);

                            // For example, collectionId 42 with out-of-stock hidden gives
                            // "collection_ids:42 AND inventory_available:true".
                            String collectionFilter = "collection_ids:" + collectionId;
                            if (!showOutOfStock) {
                                Logger.debug(TAG, "Do not get out of stock products");
                                //add in stock filter
                                collectionFilter += " AND inventory_available:true";
                            }
                            indexQuery.setClickAnalytics(true);
                            indexQuery.setGetRankingInfo(true);
                            // The filters string from the caller names the facets to count; its
                            // values come back under "facets" and are parsed by parseFacets.
                            indexQuery.setFacets(filters);
                            indexQuery.setFilters(collectionFilter);
                            indexQuery.setDistinct(1);
                        }

                        listQuery.add(new IndexQuery(indexName, indexQuery));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return listQuery;
    }


    /**
     * Returns null when results is null or any element is not an object, because the thrown
     * exception is caught here. If several results match "products", the last one wins.
     */
    public ConfigModel parseSearchResponse(Context context, JSONArray results) {
        try {
            ConfigModel responseObject = new ConfigModel();
            JSONObject product_obj = new JSONObject(), collection_obj = new JSONObject();

            // Results that match neither index kind are ignored.
            if (0 < results.length()) {
                for (int j = 0; j < results.length(); j++) {
                    JSONObject obj = results.getJSONObject(j);
                    // The index name comes from each result's "index" field; a missing field gives
                    // "" and the result is skipped.
                    String indexName = obj.optString("index", "");
                    if (indexName.toLowerCase().contains("products")) {
                        product_obj = results.getJSONObject(j);
                    } else if (indexName.toLowerCase().contains("collections")) {
                        collection_obj = results.getJSONObject(j);
                    }
                }
            }
            // Collections are parsed before products. If no products result was found, product_obj
            // stays an empty object, so parseProductHits logs a JSONException and sets neither
            // object1 nor object2.
            parseCollectionHits(collection_obj, responseObject);
            parseProductHits(context, product_obj, responseObject);
            return responseObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills object1 with the parsed products and object2 with paging info. A missing "page",
     * "nbPages", "nbHits" or "hits" throws before object2 is set, but parseFacets still runs
     * afterwards.
     */
    private void parseProductHits(Context context, JSONObject product_obj, ConfigModel responseObject) {
        JSONObject productPageObj = new JSONObject();
        try {
            int page = product_obj.getInt("page"), nbPage = product_obj.getInt("nbPages"),
                    nbHits = product_obj.getInt("nbHits");

            JSONArray jproducts = product_obj.getJSONArray("hits");
            // The query stored in the shared field, "" for collection listings, goes back to the
            // caller under a key read from string resources.
            productPageObj.put(context.getString(AppResources.StringKeys.search_query_key), query);
            productPageObj.put("totalItems", nbHits);
            // REQUEST_STATUS is true only when the page had at least one hit, even if every hit
            // was later dropped by parseProduct.
            if (includeProducts) {

                if (0 < jproducts.length()) {
                    ArrayList<ProductModel> mProducts = new ArrayList<>();

                    for (int i = 0; i < jproducts.length(); i++) {
                        JSONObject productJson = jproducts.getJSONObject(i);
                        ProductModel product = parseProduct(context, productJson);
                        if (product != null) {
                            mProducts.add(product);
                        }
                    }
                    productPageObj.put("REQUEST_STATUS", true);
                    responseObject.object1 = mProducts;

                    // The result ends on the last page or beyond it: page 2 of 3 gives 2 >= 2, so
                    // it ends; page 0 of 3 does not; nbPages 0 gives 0 >= -1, so it ends.
                    boolean isProductEnd = page >= nbPage - 1 ? true : false;
                    productPageObj.put("products_end", isProductEnd);
                    // TAG holds the next page to ask for, page + 1, or the same page once the end
                    // is reached; for example page 0 of 3 stores 1.
                    int pageNumber = isProductEnd ? page : page + 1;

                    productPageObj.put("TAG", pageNumber);
                } else {
                    productPageObj.put("REQUEST_STATUS", false);
                }
                responseObject.object2 = productPageObj;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the product parsing above failed; a missing "facets" object is caught
        // inside parseFacets.
        parseFacets(product_obj, responseObject);
    }

    /**
     * collection_obj is created empty by parseSearchResponse when no collection result exists, so
     * getJSONArray throws and the caught JSONException leaves object3 unset.
     */
    private void parseCollectionHits(JSONObject collection_obj, ConfigModel responseObject) {
        if (collection_obj != null) {
            try {
                // object3 is set only when there is at least one collection hit.
                JSONArray jcategory = collection_obj.getJSONArray("hits");
                if (0 < jcategory.length()) {
                    responseObject.object3 = parseCategories(jcategory);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Logger.debug(TAG, "Algolia collection obj  is null");
        }
    }

    /**
     * Returns null for a hidden out-of-stock hit and for a hit missing any of handle, title, id,
     * published_at, created_at or variants_count, so callers must skip nulls. Each product gets a
     * single Variant built from the hit's top-level fields.
     */
    private ProductModel parseProduct(Context context, JSONObject product_json) {
        try {
            ProductModel product = new ProductModel();
            ProductMapper productMapper = new ProductMapper(context);
            Gson gson = new Gson();

            // A hit without "inventory_available" counts as in stock.
            boolean inventoryAvailability = product_json.optBoolean("inventory_available", true);
            // The hit is kept when out-of-stock products are shown or when this hit is in stock.
            if (showOutOfStock || inventoryAvailability) {
                if (!product_json.isNull("product_image")) {
                    String sizedImageUrl = product_json.getString("product_image");
                    if (!TextUtils.isEmpty(sizedImageUrl)) {
                        ImageInfo imageInfo = new ImageInfo();
                        // The resized URL is used for display and the raw "product_image" value is
                        // kept as the original source.
                        sizedImageUrl = productMapper.sizeImageUrl(context, sizedImageUrl);
                        imageInfo.setSrc(sizedImageUrl);
                        imageInfo.setOriginalSrc(product_json.getString("product_image"));
                        product.setImageInfo(imageInfo);
                    }
                }
                String handle = product_json.getString("handle");
                product.setTitle(product_json.getString("title"));
                product.setProduct_id(product_json.getString("id"));
                product.setPublished_at(product_json.getString("published_at"));
                product.setProductHandle(handle);
                product.setIsOutOfStock(!inventoryAvailability);

                try {
                    JSONArray tagJsonArray = product_json.getJSONArray("tags");
                    if (0 < tagJsonArray.length()) {
                        StringBuilder tagsBuilder = new StringBuilder();
                        for (int i = 0; i < tagJsonArray.length(); i++) {
                            // Tags are joined with a trailing comma, for example ["sale","new"]
                            // becomes "sale,new,". A missing or malformed tags array is logged and
                            // leaves tags unset.
                            tagsBuilder.append(tagJsonArray.get(i));
                            tagsBuilder.append(",");
                        }
                        product.setTags(tagsBuilder.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                product.setProductURL("https://" +
                        Utility.getInstance(context).getShop_url()
                        + "/products/" + handle);

                Variant variant = new Variant();
                String product_id = product_json.getString("id");

                // The variant id is the record's objectID when present, otherwise the product id.
                variant.setVariants_Id(product_json.has("objectID") ? product_json.getString("objectID") : product_id);
                variant.setProduct_id(product_json.getString("id"));
                variant.setTitle(product_json.getString("title"));

                double price = getNumber(product_json, "price");
                variant.setPrice((float) price);

                variant.setCreated_at(product_json.getString("created_at"));
                // A missing or non-numeric compare_at_price reads as 0, which skips the discount
                // below.
                double original_price = getNumber(product_json, "compare_at_price");

                variant.setOriginal_price((float) original_price);

                // The compare price is the base: price 75 with compare price 100 gives (100 - 75)
                // * 100 / 100 = 25 percent. A price above the compare price gives a negative
                // discount.
                if (original_price != 0) {
                    float total_discount = (float) ((original_price - price) * 100 / original_price);
                    variant.setTotal_discount(total_discount);
                }
                // The variant quantity is the hit's variants_count, not a stock count.
                variant.setQuantity(product_json.getInt("variants_count"));
                ArrayList<Variant> variants = new ArrayList<>();
                variants.add(variant);

                product.setVariantList(variants);
                // Serialized after every field is set, so the stored JSON holds the finished
                // product, and before setJsonObject, so it does not contain its own copy.
                String object = gson.toJson(product);
                product.setJsonObject(object);
                return product;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when the key is absent or when the value is anything but an Integer or a Double,
     * for example a Long or a numeric string.
     */
    private double getNumber(JSONObject object, String key) {
        double number = 0;
        try {
            if (object.has(key)) {
                Object n = object.get(key);
                if (n instanceof Integer) {
                    number = (int) n;
                } else if (n instanceof Double) {
                    number = (double) n;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Each hit must have "title" and "objectID"; the first hit without them ends parsing, and the
     * categories built so far are returned.
     */
    private List<CategoryModel> parseCategories(JSONArray jcategory) {
        CategoryModel category_model;
        List<CategoryModel> collections = new ArrayList<>();
        try {
            if (0 < jcategory.length()) {
                for (int i = 0; i < jcategory.length(); i++) {
                    category_model = new CategoryModel();
                    JSONObject category_json = jcategory.getJSONObject(i);
                    category_model.setCategory_name(category_json.getString("title"));
                    category_model.setCategory_id(category_json.getString("objectID"));
                    collections.add(category_model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return collections;
    }

    /**
     * Maps the label the user picked to the stored setting value by comparing it
     * case-insensitively with four resource labels. An empty or unmatched label passes "" to
     * Utility, which decides the flag.
     */
    private void updateOutOfStockSetting(Context context, String selectedOutOfStockSetting) {
        String actualSetting = "";
        //string in list different from setting shop it value
        if (!TextUtils.isEmpty(selectedOutOfStockSetting)) {
            if (selectedOutOfStockSetting.equalsIgnoreCase(context.getString(AppResources.StringKeys.stock_option_label_second))) {
                actualSetting = context.getString(AppResources.StringKeys.stock_setting_value_second);
            } else if (selectedOutOfStockSetting.equalsIgnoreCase(context.getString(AppResources.StringKeys.stock_option_label_fourth))) {
                actualSetting = context.getString(AppResources.StringKeys.stock_setting_value_fourth);
            } else if (selectedOutOfStockSetting.equalsIgnoreCase(context.getString(AppResources.StringKeys.stock_option_label_third))) {
                actualSetting = context.getString(AppResources.StringKeys.stock_setting_value_third);
            } else if (selectedOutOfStockSetting.equalsIgnoreCase(context.getString(AppResources.StringKeys.stock_option_label_first))) {
                actualSetting = context.getString(AppResources.StringKeys.stock_setting_value_first);
            }
        }
        // Sets the shared flag read by both query builders and by parseProduct.
        showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(actualSetting);
    }

    /**
     * Missing app_id or api_key fall back to "".
     */
    public void initClient(JSONObject apiKeys) {
        if (searchClient == null) {
            Logger.debug(TAG, "CLIENT NULL create new reference <<<");
            String APP_ID = apiKeys.optString("app_id", "");
            String API_KEY = apiKeys.optString("api_key", "");
            searchClient = new Client(APP_ID, API_KEY);

        }
    }


    /**
     * Clears only the static reference: the next getInstance builds a fresh instance with no
     * client and default fields, while code still holding the old instance keeps its state.
     */
    public void reset() {
        if (instance != null) {
            instance = null;
        }
    }


    /**
     * Unknown or empty sort keys leave the name unchanged, so the base index and its default
     * ranking are used.
     */
    private String applySortSuffix(String indexName, String sortBy) {
        if (!TextUtils.isEmpty(sortBy)) {
            switch (sortBy) {
                case "VENDOR-DESC":
                    indexName = indexName + "_vendor_desc";
                    break;
                case "INVENTORY_QUANTITY-DESC":
                    indexName = indexName + "_inventory_quantity_desc";
                    break;
                case "TITLE-DESC":
                    indexName = indexName + "_title_desc";
                    break;
                case "BEST_SELLING-DESC":
                    indexName = indexName + "_recently_ordered_count_desc";
                    break;
                case "PRICE-DESC":
                    indexName = indexName + "_price_desc";
                    break;
                case "PRICE_RATIO-ASC":
                    indexName = indexName + "_price_ratio_asc";
                    break;
                case "CREATED-DESC":
                    indexName = indexName + "_published_at_desc";
                    break;
                case "GRAMS-DESC":
                    indexName = indexName + "_grams_desc";
                    break;
                case "TITLE-ASC":
                    indexName = indexName + "_title_asc";
                    break;
                case "PRICE-ASC":
                    indexName = indexName + "_price_asc";
                    break;
                case "VENDOR-ASC":
                    indexName = indexName + "_vendor_asc";
                    break;
                case "GRAMS-ASC":
                    indexName = indexName + "_grams_asc";
                    break;
                case "CREATED-ASC":
                    indexName = indexName + "_published_at_asc";
                    break;
                default:
                    break;
            }
        }
        return indexName;
    }


    /**
     * Builds object5 as the list of filters to show, sorted by position. A result without a
     * "facets" object throws, is caught, and leaves object5 unset; "facets_stats" is optional and
     * only needed for the price slider.
     */
    private void parseFacets(JSONObject jsonObject, ConfigModel configModel) {
        try {
            JSONObject facetsObj = jsonObject.getJSONObject("facets");
            JSONObject facetStatsObject = jsonObject.optJSONObject("facets_stats");
            // A fresh list on each call, so filters from an earlier response never mix into this
            // one.
            filters = new ArrayList<>();
            parseFacetValues(facetsObj, null, facetStatsObject);
            if (filters.size() > 0) {

                // Sorted by indexPosition, which is the custom "position" when configured,
                // otherwise the order in which filters were added.
                Collections.sort(filters, new FilterPositionComparator());
            }
            configModel.object5 = filters;
            Logger.debugLegacy(TAG, "setFiltersList size : " + filters.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with filterModel null on the top-level facets object, where each object-valued key
     * becomes a new filter. It then recurses into that object with the filter set, where each
     * plain value is a count for one facet value.
     */
    private void parseFacetValues(JSONObject jsonObject, FilterModel filterModel, JSONObject facetStatsObject) {

        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String facetValueKey = keys.next();

            // At the top level a non-object value has no filter to attach to and is only logged;
            // inside a facet every value is a count and goes to parseCountFacet.
            JSONObject innerJson = jsonObject.optJSONObject(facetValueKey);
            if (innerJson != null) {
                Logger.debugLegacy(TAG, "setFacets inner json >> " + facetValueKey);

                filterModel = new FilterModel();
                filterModel.setId(facetValueKey);
                filterModel.setName(facetValueKey);
                filterModel.setSelectedValues(new ArrayList<>());
                filterModel.setValues(new ArrayList<>());

                if ("price".equalsIgnoreCase(facetValueKey)) {
                    filterModel.setType("slider");
                    parsePriceFacet(facetValueKey, facetStatsObject, filterModel);
                } else {
                    filterModel.setType("select");
                    // The recursive call adds one FilterValueModel per facet value to this
                    // filterModel.
                    parseFacetValues(innerJson, filterModel, facetStatsObject);
                }
                // Filters whose values were all rejected by isValueAllowed are dropped. With
                // customFilters set this also means setFilterPosition only sees ids that
                // customFilters contains.
                if (filterModel.getValues().size() > 0) {
                    setFilterPosition(filterModel, filters.size());
                    filters.add(filterModel);
                }
            } else {
                Logger.debugLegacy(TAG, "setFacets: not a json object >> " + facetValueKey);
                if (filterModel != null) {
                    parseCountFacet(facetValueKey, jsonObject, filterModel);
                }
            }
        }
    }

    /**
     * Adds a single slider value "min,max" from facets_stats, for example min 10 and max 250 give
     * "10,250" with position -1. Without stats, or without a price entry, the filter gets no value
     * and is dropped.
     */
    private FilterModel parsePriceFacet(String key, JSONObject facetStatsObject, FilterModel filterModel) {
        if (facetStatsObject != null) {
            JSONObject priceObject = facetStatsObject.optJSONObject(key);
            if (priceObject != null) {
                String minVal = priceObject.optString("min");
                String maxVal = priceObject.optString("max");
                String label = minVal + ",";
                label += maxVal;
                filterModel = addFilterValue(label, label, -1, filterModel);
            }
        } else {
            Logger.debug(TAG, "FACET STATS NULL");
        }
        return filterModel;
    }

    /**
     * Adds one facet value whose position is its hit count; a non-integer count throws
     * JSONException, and the value is skipped.
     */
    private FilterModel parseCountFacet(String key, JSONObject innerJson, FilterModel filterModel) {
        try {
            // For example, key "Red" with count 4 gives value "Red", label "Red [4]" and position
            // 4.
            String label = key + " [" + innerJson.getInt(key) + "]";
            filterModel = addFilterValue(key, label, innerJson.getInt(key), filterModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filterModel;
    }

    /**
     * The value is added only when isValueAllowed accepts it for this filter's id.
     */
    private FilterModel addFilterValue(String value, String label, int position, FilterModel filterModel) {
        FilterValueModel valueModel = new FilterValueModel();
        valueModel.setValue(value);
        valueModel.setLabel(label);
        valueModel.setPosition(position);
        valueModel.setRequired(false);
        if (isValueAllowed(filterModel.getId(), value)) {
            ArrayList<FilterValueModel> values = filterModel.getValues();
            values.add(valueModel);
            filterModel.setValues(values);
        }

        return filterModel;
    }


    /**
     * With no custom filter rules every value is allowed. With rules, a facet missing from them or
     * with "show" not true is hidden, price is always allowed once shown, and an empty or missing
     * options array allows every value.
     */
    private boolean isValueAllowed(String label, String value) {
        try {
            if (customFilters != null) {
                if (customFilters.has(label)) {
                    JSONObject filterObj = customFilters.getJSONObject(label);
                    if (filterObj.optBoolean("show", false)) {
                        if (label.equalsIgnoreCase("price")) {
                            return true;
                        } else {
                            JSONArray options = filterObj.optJSONArray("options");
                            if (options != null && options.length() > 0) {
                                // Matching is case-insensitive against the serialized array:
                                // options ["Red","Blue"] become ["red","blue"], so value "RED"
                                // matches "\"red\"".
                                String allowedOptions = options.toString().toLowerCase();
                                return allowedOptions.contains("\"" + value.toLowerCase() + "\"");

                            } else {
                                Logger.debug(TAG, "customFiltersValidation >> options empty show all options");
                                return true;
                            }
                        }

                    } else {
                        Logger.debug(TAG, "customFiltersValidation >> don't show filter >>" + label);
                        return false;
                    }
                } else {
                    Logger.debug(TAG, "customFiltersValidation >> doesn't have " + label);
                    return false;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Should be called before a suggestion search so the filter keys are already in the attributes
     * to retrieve; rules also change which facet values later parses keep.
     */
    public void setCustomFilters(JSONObject customFilters) {
        this.customFilters = customFilters;
        collectCustomFilterKeys();
    }


    /**
     * Only keys whose value is a JSON object are added, and keys are added again on every call, so
     * the list can hold duplicates.
     */
    private void collectCustomFilterKeys() {
        if (customFilters != null) {
            Iterator<String> keys = customFilters.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (customFilters.optJSONObject(key) != null) {
                    attributesToRetrieve.add(key);
                }
            }
        }
    }

    /**
     * defaultPosition is the count of filters already added, so without rules filters keep their
     * facet order: 0, 1, 2 and so on.
     */
    private void setFilterPosition(FilterModel filter, int defaultPosition) {
        if (customFilters != null) {
            // Non-null here because isValueAllowed accepted a value for this id, and it only does
            // so when customFilters has the key.
            JSONObject jsonObject = customFilters.optJSONObject(filter.getId());
            int value = jsonObject.optInt("position", defaultPosition);
            Logger.debugLegacy(TAG, "setFilterPosition: value >> " + value + "defaultPosition >> " + defaultPosition);
            filter.setIndexPosition(value);
        } else {
            filter.setIndexPosition(defaultPosition);
        }
    }



    /**
     * Orders filters by ascending indexPosition for Collections.sort.
     */
    static class FilterPositionComparator implements Comparator<FilterModel> {

        @Override
        public int compare(FilterModel o1, FilterModel o2) {
            return comparePosition(o1, o2);
        }

        public int comparePosition(FilterModel o1, FilterModel o2) {
            // Subtraction gives the sign Comparator expects: positions 1 and 3 give -2, so 1 sorts
            // first.
            return o1.getIndexPosition() - o2.getIndexPosition();
        }
    }
}
