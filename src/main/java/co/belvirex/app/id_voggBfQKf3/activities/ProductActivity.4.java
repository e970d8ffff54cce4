package co.belvirex.app.id_voggBfQKf3.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import co.belvirex.app.store.R;
import co.belvirex.app.id_voggBfQKf3.features.AppHelper;
import co.belvirex.app.id_voggBfQKf3.features.StoreHelper;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.cart3.ProductFilterRequest;
import ecommerce.plobalapps.shopify.cart3.filters.ShopifyFilterBuilder;
import ecommerce.privaza.shopify.search.BoostCommerceSearch;
import ecommerce.plobalapps.shopify.cart3.search.SearchspringSearch;
import ecommerce.privaza.shopify.config.query.QueryStringBuilder;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.account.CollectionFetcher;
import ecommerce.privaza.shopify.account.CollectionProductsQuery;
import ecommerce.privaza.shopify.account.CollectionSortedQuery;
import ecommerce.plobalapps.shopify.data.callback.Callbacks.QuadResponseCallback;
import ecommerce.plobalapps.shopify.data.callback.Callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.data.client.ShopifyClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.listeners.ScreenCallback;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;

public class ProductActivity extends BaseActivity implements ScreenCallback {


    private String categoryId = "";
    private String sortBy = "";
    private boolean hasError;
    private ArrayList<FilterModel> filters;
    private boolean showOutOfStock = true;
    private String title;
    private boolean filtersApplied = false;
    private String searchQuery = "";
    private ArrayList<Storefront.ProductFilter> productFilters = null;
    private CategoryModel category;
    private PAGridLayoutManager gridLayoutManager2;
    private boolean collectProducts;
    private boolean productsEnd = false;
    private IntegrationsModel integration;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<MetaFieldModel> metaFields;
    private IntegrationsModel appIntegrations;
    public AppHelper appConfig4;
    private LinearLayout linearLayout = null;
    TextView primaryText = null;
    TextView secondaryText = null;
    AlertDialog alertDialog = null;
    ActionClickListener clickListener = null;

    // Builds the filter query for the active search integration, then loads the products of the current category.
    private void loadProducts2() {

        String categoryId = this.categoryId;
        String sort = this.sortBy == null ? "" : this.sortBy;
        IntegrationsModel integration=this.integration;
        String query = this.searchQuery;
        CategoryModel category = this.category;
        String productFilter = "";
        // Reset on every call, so Shopify filters from an earlier load never leak into this one;
        // only the shopify_filters case below fills it.
        productFilters = new ArrayList<>();
        // Filters are only built when the user has applied them; otherwise productFilter stays
        // empty and the unfiltered collection paths below run.
        if (filtersApplied && filters != null) {
            // A null integration takes the same string-query path as instantsearchplus and
            // searchtap, so a missing integration still filters when filtersApplied is set.
            if (integration==null || (integration.getType().equalsIgnoreCase("instantsearchplus")||integration.getType().equalsIgnoreCase("searchtap"))) {
                productFilter = StoreHelper.INSTANCE.buildFilterQuery(this.filters);
            } else {
                String type = integration.getType();
                // An integration type not listed here leaves both productFilter empty and
                // productFilters empty, which falls through to the plain collection load.
                switch (type) {
                    case "shopify_filters":
                        ShopifyFilterBuilder shopifyFilters = new ShopifyFilterBuilder();
                        productFilters = shopifyFilters.buildProductFilters(filters);
                        break;
                    case "boost_commerce":
                        productFilter = BoostCommerceSearch.getSharedInstance().buildFilterQuery(filters);
                        break;
                    case "searchspring":
                        productFilter = SearchspringSearch.getInstance().buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        productFilter = QueryStringBuilder.INSTANCE.buildFilterQuery(filters);
                        break;
                    case "algolia":
                        productFilter = StoreHelper.INSTANCE.buildFilterQuery(this.filters);
                        break;
                }
            }
        }
        // A non-empty string query means a string-based integration produced filters;
        // shopify_filters builds productFilters instead and always lands in the else branch.
        if (!TextUtils.isEmpty(productFilter)) {
            try {
                // Only searchspring and boost_commerce are handled inside this switch; any other
                // type that reaches it with a non-empty filter starts no request.
                if (integration != null && !integration.getType().equals("algolia") && !integration.getType().equals("instantsearchplus")&&!integration.getType().equals("searchtap")) {
                    String type = integration.getType();
                    switch (type) {
                        case "searchspring":
                            SearchspringSearch.getInstance()
                                    .searchCollection(getApplicationContext(), integration, category, query, productFilter, sort, showOutOfStock,getApplicationContext().getString(R.string.source_screen_plp)
                                    ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    // Each subscription is added to disposables so it can be
                                    // released with the activity.
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(Object o) {
                                    onConfigLoaded((ConfigModel) o);

                                }


                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }

                                public void onConfigLoaded(ConfigModel response) {

                                    if (response.object1 != null) {

                                        try {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) response.object1;
                                            JSONObject jsonObject = new JSONObject();
                                            String tag = "1";
                                            if (response.object2 != null) {
                                                jsonObject = (JSONObject) response.object2;
                                                // The extra steps run only when REQUEST_STATUS is
                                                // true; an empty JSON object or a false status skips
                                                // straight to the size check with the default tag
                                                // "1".
                                                if (jsonObject != null && jsonObject.length() > 0 && jsonObject.getBoolean("REQUEST_STATUS")) {
                                                    // Metafield refresh takes priority; replaceProducts
                                                    // runs only when no metafield identifiers are set
                                                    // and appConfig is enabled.
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)
                                                        refreshProducts(products);
                                                    else if (appConfig.isEnabled())
                                                        replaceProducts(products);
                                                    if (collectProducts) {
                                                        loadMoreProducts(products);
                                                    }
                                                    // productsEnd is a field, so without this key the
                                                    // value from the previous page is reused.
                                                    if (jsonObject.has("products_end")) {
                                                        productsEnd = jsonObject.getBoolean("products_end");
                                                    }
                                                    if (jsonObject.has("TAG"))
                                                        tag = jsonObject.getString("TAG");
                                                }
                                            }
                                            // An empty or null product list shows nothing here,
                                            // not the "no products" message; only a null object1
                                            // or a JSON error shows that.
                                            if (products != null && products.size() > 0) {
                                                showProducts(true, "", products, productsEnd, tag);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            });
                            break;
                        case "boost_commerce":
                            BoostCommerceSearch.getSharedInstance()
                                    .searchCollection(getApplicationContext(), integration, category, query, productFilter, sort, showOutOfStock,getApplicationContext().getString(R.string.source_screen_plp)
                                    ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(Object o) {
                                    onConfigLoaded((ConfigModel) o);

                                }


                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }

                                public void onConfigLoaded(ConfigModel response) {

                                    if (response.object1 != null) {

                                        try {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) response.object1;
                                            JSONObject jsonObject = new JSONObject();
                                            String tag = "1";
                                            if (response.object2 != null) {
                                                jsonObject = (JSONObject) response.object2;
                                                if (jsonObject != null && jsonObject.length() > 0 && jsonObject.getBoolean("REQUEST_STATUS")) {
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)
                                                        refreshProducts(products);
                                                    else if (appConfig.isEnabled())
                                                        replaceProducts(products);
                                                    if (collectProducts) {
                                                        loadMoreProducts(products);
                                                    }
                                                    if (jsonObject.has("products_end")) {
                                                        productsEnd = jsonObject.getBoolean("products_end");
                                                    }
                                                    if (jsonObject.has("TAG"))
                                                        tag = jsonObject.getString("TAG");
                                                }
                                            }
                                            if (products != null && products.size() > 0) {
                                                showProducts(true, "", products, productsEnd, tag);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            });
                            break;
                    }
                } else {
                    // The collection field name comes from preferences and defaults to empty,
                    // giving a clause like " AND ( ==123)".
                    String collectionStore = preferences.getString(getString(R.string.filters_collection_key), "");
                    // The collection restriction is appended for a null integration or any type
                    // except searchtap; searchtap sends the filter without it.
                    if (integration == null) {
                        productFilter = productFilter + " AND (" + collectionStore + " ==" + category.getCategory_id() + ")";
                    } else if (!integration.getType().equals("searchtap")) {
                        productFilter = productFilter + " AND (" + collectionStore + " ==" + category.getCategory_id() + ")";
                    }
                    // Device and app details are round-tripped through a string into a fresh
                    // JSONObject to use as the request parameters.
                    String appInfo = appConfig4.buildAppDetails(this).toString();
                    JSONObject params = new JSONObject(appInfo);
                    String source_screen = getString(R.string.source_screen_plp);
                    ProductFilterRequest filterRequest = new ProductFilterRequest(getApplicationContext(), params, source_screen, query, sort, productFilter, category, integration);
                    filterRequest.loadProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(Object o) {
                            onBundleLoaded((Bundle) o);

                        }


                        @Override
                        public void onError(Throwable e) {
                            try {
                                showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        public void onBundleLoaded(Bundle response) {
                            try {
                                // Unlike the searchspring and boost_commerce handlers, this path
                                // shows the "no products" message on a false status.
                                if (response.getBoolean("REQUEST_STATUS")) {
                                    ArrayList<ProductModel> products = response.getParcelableArrayList(getResources().getString(R.string.product_list));
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)
                                        refreshProducts(products);
                                    // A missing product list key gives a null list here;
                                    // showProducts receives it as given.
                                    showProducts(true, "", products,response.getBoolean("products_end"),response.getString("TAG"));
                                } else {
                                    showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (productFilters != null && productFilters.size() > 0) {

                // productFilters is non-empty only after the shopify_filters case, so this check
                // repeats the condition for safety of the cast path.
                if(integration!=null && integration.getType().equalsIgnoreCase("shopify_filters")) {

                    ConfigModel configModel = new ConfigModel();
                    configModel.object1 = metafieldIdentifiers;
                    // configModel carries the metafield identifiers into the query through
                    // object1.
                    CollectionSortedQuery collectionSortedQuery = new CollectionSortedQuery(ShopifyClient.create(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasError);
                    collectionSortedQuery.fetchCollectionWithFilters(productFilters, categoryId, configModel, query, sort, category.getTagsForCategory(), new QuadResponseCallback() {
                        @Override
                        public void onResponse(Object o, Object o2, Object o3, Object o4) {
                            onProductsLoaded((ArrayList<ProductModel>) o, (String) o2, (Boolean) o3, (ConfigModel) o4);
                        }

                        public void onProductsLoaded(ArrayList<ProductModel> list, String tag, Boolean productsEnd, ConfigModel result) {
                            try {
                                // The callback reports "end reached", and showProducts expects
                                // "has more", so the value is inverted; a null productsEnd throws
                                // here and is only logged.
                                boolean hasMoreProducts = !productsEnd;

                                String title = "";
                                boolean shouldRefresh = true;
                                // The title is taken from the response only when the current title
                                // is blank but not null; otherwise an empty title is passed on.
                                if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                    if (result.object2 != null) {
                                        ProductActivity.this.title = String.valueOf(result.object2);
                                        title = ProductActivity.this.title;
                                    }
                                }
                                // A response for a category other than the current one is
                                // discarded, so a late reply after switching categories does not
                                // overwrite the list.
                                if (result.object1 != null && !String.valueOf(result.object1).equals(ProductActivity.this.categoryId))
                                    shouldRefresh = false;
                                // The handle is filled in only if the category has none, so a
                                // known handle is never replaced.
                                if (result != null && result.object4 != null && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                    String handle = String.valueOf(result.object4);
                                    ProductActivity.this.category.setHandle(handle);
                                }
                                // metaFields is always overwritten, so a response without
                                // metafields clears the ones from an earlier load.
                                if (result.object3 != null)
                                    metaFields = (ArrayList<MetaFieldModel>) result.object3;
                                else
                                    metaFields = null;

                                if (shouldRefresh) {

                                    showProducts(true, title, list, hasMoreProducts, tag);
                                }

                            } catch (Exception ne) {
                                try {
                                    ne.printStackTrace();
                                } catch (Exception exe) {
                                    exe.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                            } catch (Exception exe) {
                                exe.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                // The unfiltered path chooses by appIntegrations, not the integration field used
                // above for filters.
                String currentIntegration = "";
                if (appIntegrations != null) {
                    currentIntegration = appIntegrations.getType();
                }
                ConfigModel configModel = new ConfigModel();
                configModel.object1 = metafieldIdentifiers;
                // A category known only by its handle is first resolved to an id; with a null
                // category this branch is skipped and the else branch dereferences it.
                if (category != null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                    switch (currentIntegration) {
                        case "algolia":
                            // Always true here, since the outer condition already requires an
                            // empty category id.
                            if (TextUtils.isEmpty(category.getCategory_id())) {
                                CollectionFetcher collectionByHandle = new CollectionFetcher(ShopifyClient.create(), SDKUtility.graphClient(), getApplicationContext());
                                collectionByHandle.fetchCollectionByHandle(category.getHandle(), configModel, new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object object) {
                                        onConfigLoaded((ConfigModel) object);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                    }


                                    public void onConfigLoaded(ConfigModel result) {
                                        try {
                                            if (result.object4 != null) {
                                                String handle = String.valueOf(result.object4);
                                                category.setHandle(handle);
                                            }
                                            if (result.object3 != null)
                                                metaFields = (ArrayList<MetaFieldModel>) result.object3;
                                            else
                                                metaFields = null;
                                            loadCategoryProducts(category, query);
                                        } catch (Exception ne) {
                                        }
                                    }
                                });
                            } else {
                                loadCategoryProducts(category, query);
                            }
                            break;

                        default:

                            CollectionProductsQuery collectionProductsQuery = new CollectionProductsQuery(ShopifyClient.create(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasError);
                            collectionProductsQuery.fetchCollectionProducts(category.getHandle(), configModel, query, new QuadResponseCallback() {
                                @Override
                                public void onResponse(Object o, Object o2, Object o3, Object o4) {
                                    onProductsLoaded((ArrayList<ProductModel>) o, (String) o2, (Boolean) o3, (ConfigModel) o4);
                                }

                                public void onProductsLoaded(ArrayList<ProductModel> list, String tag, Boolean productsEnd, ConfigModel result) {
                                    try {
                                        boolean hasMoreProducts = !productsEnd;

                                        // The resolved id is stored on both the activity and the
                                        // category so later page loads and refreshes use it.
                                        if (result.object1 != null) {
                                            ProductActivity.this.categoryId = String.valueOf(result.object1);
                                            category.setCategory_id(ProductActivity.this.categoryId);
                                        }
                                        if (result.object3 != null)
                                            metaFields = (ArrayList<MetaFieldModel>) result.object3;
                                        else
                                            metaFields = null;

                                        // String.valueOf turns a null title into the text "null".
                                        showProducts(true, String.valueOf(result.object2), list, hasMoreProducts, tag);
                                    } catch (Exception ne) {
                                        ne.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                    } catch (Exception ne) {
                                        ne.printStackTrace();
                                    }
                                }
                            });
                    }
                } else {
                    switch (currentIntegration) {
                        case "algolia":
                            // Algolia needs the handle; when it is missing it is fetched by id
                            // first, and products load only after that succeeds.
                            if (TextUtils.isEmpty(category.getHandle())) {
                                CollectionFetcher fetcher = new CollectionFetcher(ShopifyClient.create(), SDKUtility.graphClient(), getApplicationContext());
                                fetcher.fetchCollection(categoryId, configModel, new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object object) {
                                        onConfigLoaded((ConfigModel) object);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {

                                    }


                                    public void onConfigLoaded(ConfigModel result) {
                                        try {
                                            if (result.object4 != null) {
                                                String handle = String.valueOf(result.object4);
                                                category.setHandle(handle);
                                            }
                                            if (result.object3 != null)
                                                metaFields = (ArrayList<MetaFieldModel>) result.object3;
                                            else
                                                metaFields = null;
                                            loadCategoryProducts(category, query);
                                        } catch (Exception ne) {
                                        }
                                    }
                                });
                            } else {
                                loadCategoryProducts(category, query);
                            }
                            break;

                        default:

                            CollectionSortedQuery collectionSortedQuery = new CollectionSortedQuery(ShopifyClient.create(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasError);
                            // Default collection load by id, with the category tags, search query
                            // and sort order applied.
                            collectionSortedQuery.fetchCollectionWithTags(categoryId, configModel, query, sort, category.getTagsForCategory(), new QuadResponseCallback() {
                                @Override
                                public void onResponse(Object o, Object o2, Object o3, Object o4) {
                                    onProductsLoaded((ArrayList<ProductModel>) o, (String) o2, (Boolean) o3, (ConfigModel) o4);
                                }

                                public void onProductsLoaded(ArrayList<ProductModel> list, String tag, Boolean productsEnd, ConfigModel result) {
                                    try {
                                        boolean hasMoreProducts = !productsEnd;
                                        String title = "";
                                        boolean shouldRefresh = true;
                                        if (ProductActivity.this.title != null && TextUtils.isEmpty(ProductActivity.this.title.trim())) {
                                            if (result.object2 != null) {
                                                ProductActivity.this.title = String.valueOf(result.object2);
                                                title = ProductActivity.this.title;
                                            }
                                        }
                                        // Same stale-response guard as the filtered path: a result
                                        // for another category id is not shown.
                                        if (result.object1 != null && !String.valueOf(result.object1).equals(ProductActivity.this.categoryId))
                                            shouldRefresh = false;

                                        if (result != null && result.object4 != null && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                            String handle = String.valueOf(result.object4);
                                            ProductActivity.this.category.setHandle(handle);
                                        }
                                        if (result.object3 != null)
                                            metaFields = (ArrayList<MetaFieldModel>) result.object3;
                                        else
                                            metaFields = null;

                                        if (shouldRefresh)
                                            showProducts(true, title, list, hasMoreProducts, tag);

                                    } catch (Exception ne) {
                                        try {
                                            ne.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null,false,"");
                                    } catch (Exception ne) {
                                        ne.printStackTrace();
                                    }
                                }
                            });
                    }
                }
            }
        }
    }

}
