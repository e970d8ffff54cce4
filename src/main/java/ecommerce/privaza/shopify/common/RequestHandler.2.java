package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.algolia.AlgoliaSearchManager;
import ecommerce.privaza.shopify.image.ProductMapper;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.account.CollectionFetcher;
import ecommerce.privaza.shopify.account.CollectionSortedQuery;
import ecommerce.privaza.shopify.products.fetch.MultiProductFetcher;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.callbacks.TaskListener;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.ConnectivityChecker;

public class RequestHandler implements Config {

    private static Context mContext;

    private void _handleProductIdsRequest(final Message requestMessage) {
        try {
            final Bundle data = requestMessage.getData();
            if (data == null) return;
            final Messenger mClient = requestMessage.replyTo;

            final LayoutModel layoutModel = data.getParcelable("layout_model");
            // The layout model must be present, because a missing parcelable makes this call
            // throw, and the outer catch then drops the request without any reply. A non-empty id
            // fetches from the network; an empty id goes straight to the cache.
            if (!TextUtils.isEmpty(layoutModel.getId())) {

                // Defaults to true when the preference has never been written.
                boolean showDefaultVariantOnly = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("show_default_variant_only", true);

                final MultiProductFetcher productFetcher = new MultiProductFetcher(SDKUtility.graphClient(), mContext, mContext.getString(R.string.currency), showDefaultVariantOnly);
                ConfigModel configModel = new ConfigModel();
                // Metafields arrive as a JSON array string. An empty array leaves
                // configModel.object1 unset, so no metafield identifiers are requested.
                if (data.containsKey("metafields")) {
                    final String metafieldsStr = data.getString("metafields");
                    JSONArray metafieldsArray = new JSONArray(metafieldsStr);
                    if (metafieldsArray.length() > 0) {
                        ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifierList = new ArrayList<>();
                        metafieldIdentifierList = getMetafieldIdentifierList(metafieldIdentifierList, metafieldsArray);

                        configModel.object1 = metafieldIdentifierList;
                    }

                }
                // Network work runs on the io scheduler, and results are delivered on the main
                // thread, where the reply Messenger is used.
                productFetcher.fetchProductsByIds(layoutModel.getId(), configModel).b().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<ArrayList<ProductModel>>() {
                            @Override
                            public void onNext(ArrayList<ProductModel> value) {

                                try {
                                    ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                    Gson gson2 = new Gson();
                                    // Caches the fresh result under the layout id before replying.
                                    // The onError branch and the no-id branch read this key back
                                    // as their fallback.
                                    databaseHelper.saveKeyValue(layoutModel.getId(), gson2.toJson(value));

                                    // Every reply to the client uses message code 55 and the
                                    // "layout_model" key. REQUEST_STATUS tells the client whether
                                    // any products could be supplied.
                                    Message msg = Message.obtain(null, 55);
                                    layoutModel.setProductModel(value);

                                    // An empty or null result sets the limit to 0, so the layout
                                    // renders no items instead of empty slots.
                                    if (value == null || value.size() == 0) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int size = value.size();
                                        // Only lowers the limit, never raises it. A layout with a
                                        // limit of 8 and 3 returned products shows 3, and one with
                                        // 20 products keeps 8.
                                        if (layoutModel.getLimit() > size) {
                                            layoutModel.setLimit(size);
                                        }
                                    }

                                    Bundle data = new Bundle();
                                    data.putParcelable("layout_model", layoutModel);

                                    data.putBoolean("REQUEST_STATUS", true);
                                    msg.setData(data);
                                    mClient.send(msg);

                                } catch (Exception e) {
                                    // Failures while building the reply are reported as crashes,
                                    // and the client then receives no message for this request.
                                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {

                                // Fall back to the cached products of this layout
                                try {
                                    Message msg = Message.obtain(null, 55);
                                    Bundle data = new Bundle();

                                    ProductMapper productMapper = new ProductMapper(mContext);
                                    ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                    String resString = databaseHelper.getKeyValue(layoutModel.getId());
                                    data.putParcelable("layout_model", layoutModel);

                                    // An empty cache entry answers with REQUEST_STATUS false, so
                                    // the client still gets a reply, but without products.
                                    if (!TextUtils.isEmpty(resString)) {
                                        ArrayList<ProductModel> models = productMapper.parseProducts(resString, mContext.getString(R.string.currency));
                                        layoutModel.setProductModel(models);
                                        // Only a null parse result sets the limit to 0. An empty
                                        // parsed list leaves the limit above its size, because the
                                        // size check only lowers the limit when it is greater.
                                        if (models == null) {
                                            layoutModel.setLimit(0);
                                        } else {
                                            int size = models.size();
                                            if (layoutModel.getLimit() > size) {
                                                layoutModel.setLimit(size);
                                            }
                                        }
                                        data.putBoolean("REQUEST_STATUS", true);
                                    } else {
                                        data.putBoolean("REQUEST_STATUS", false);
                                    }

                                    msg.setData(data);
                                    mClient.send(msg);
                                } catch (Exception e) {
                                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }

                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } else {
                // Looks up the cache with the empty id itself, so this only returns products if
                // something was saved under that key.
                try {
                    Message msg = Message.obtain(null, 55);
                    Bundle bundle = new Bundle();

                    ProductMapper productMapper = new ProductMapper(mContext);
                    ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                    String resString = databaseHelper.getKeyValue(layoutModel.getId());

                    bundle.putParcelable("layout_model", layoutModel);

                    if (!TextUtils.isEmpty(resString)) {
                        ArrayList<ProductModel> models = productMapper.parseProducts(resString, mContext.getString(R.string.currency));
                        layoutModel.setProductModel(models);

                        if (models == null) {
                            layoutModel.setLimit(0);
                        } else {
                            int size = models.size();
                            if (layoutModel.getLimit() > size) {
                                layoutModel.setLimit(size);
                            }
                        }
                        bundle.putBoolean("REQUEST_STATUS", true);
                    } else {
                        bundle.putBoolean("REQUEST_STATUS", false);
                    }

                    msg.setData(bundle);
                    mClient.send(msg);
                } catch (Exception e) {
                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Loads one collection's products for a layout. It uses the Storefront sorted query when no
     * integration is enabled, and otherwise uses Algolia.
     */
    private void _handleCategoryProductRequest(final Message requestMessage) {

        try {
            final Bundle data = requestMessage.getData();
            if (data == null) return;
            final LayoutModel layoutModel = data.getParcelable("layout_model");

            final CategoryModel categoryModel = layoutModel.getCategoryModel();
            final String collectionId = categoryModel.getCategory_id();
            final String sort_order = categoryModel.getSortOrder();
            // Writes the currency into the incoming request bundle. Nothing later in this method
            // reads that bundle entry.
            data.putString(mContext.getString(R.string.currency_key), mContext.getString(R.string.currency));
            final Messenger mClient = requestMessage.replyTo;

            ConfigModel configModel = new ConfigModel();
            if (data.containsKey("metafields")) {
                final String metafieldsStr = data.getString("metafields");
                JSONArray metafieldsArray = new JSONArray(metafieldsStr);
                if (metafieldsArray.length() > 0) {
                    ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifierList = new ArrayList<>();
                    metafieldIdentifierList = getMetafieldIdentifierList(metafieldIdentifierList, metafieldsArray);

                    configModel.object1 = metafieldIdentifierList;
                }

            }

            // The settings key is built from "global" plus the two integration resource strings.
            // When the preference is missing, the empty default skips integrations entirely.
            final String res = (mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE)).getString("global" + mContext.getString(R.string.integrations_prefix) + mContext.getString(R.string.integrations_suffix), "");
            IntegrationsModel integrationsModel = null;

            // Use the first enabled integration from the stored settings
            if (!TextUtils.isEmpty(res)) {

                try {

                    JSONObject object = new JSONObject(res);
                    Iterator<String> iterator = object.keys();

                    // Picks the first key whose "enabled" is true, in the JSONObject's iteration
                    // order. An entry that has no "enabled" field throws, and the catch below then
                    // ends the scan with whatever was found so far, possibly nothing.
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject obj = object.getJSONObject(key);

                        if (obj.getBoolean("enabled")) {
                            integrationsModel = new IntegrationsModel();
                            integrationsModel.setType(key);
                            integrationsModel.setUrl(obj.optString("url"));
                            integrationsModel.setDetailsObject(obj);
                            break;
                        }

                    }
                } catch (Exception e) {

                }


            }
            // Copied into a final local so the anonymous callbacks below can capture it.
            final IntegrationsModel finalIntegrationsModel = integrationsModel;
            if (finalIntegrationsModel == null) {

                final CollectionSortedQuery sortedQuery = new CollectionSortedQuery(ClientFactory.create(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.currency), true);
                String after = null;
                String initial_load = "";
                // Requests five more items than the layout shows, so a full page still fills it if
                // some items are dropped later. For example, an original limit of 10 gives a page
                // size of 15.
                int pageSize = layoutModel.getOriginalLimit() + 5;
                sortedQuery.fetchCollectionWithPageSize(collectionId, configModel, initial_load, sort_order, after, pageSize, new ServiceCallbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {
                    @Override
                    public void onResponse(ArrayList<ProductModel> list, String nextPageCursor, Boolean requestStatus, ConfigModel configModel) {

                        try {

                            ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                            Gson gson2 = new Gson();
                            // Overwrites the cached list for this layout on every successful page.
                            // A null list is saved as its JSON form, not as an empty entry.
                            databaseHelper.saveKeyValue(layoutModel.getId(), gson2.toJson(list));
                            Message msg = Message.obtain(null, 55);
                            Bundle data = new Bundle();

                            layoutModel.setProductModel(list);

                            if (list == null) {
                                layoutModel.setLimit(0);
                            } else {
                                int size = list.size();
                                // Clamps against the original limit, not the current limit, so a
                                // layout that was shrunk by an earlier short result can grow back.
                                // For example, with an original limit of 10, a first result of 4
                                // items sets the limit to 4, and a later result of 12 items sets
                                // it back to 10.
                                if (layoutModel.getOriginalLimit() > size) {
                                    layoutModel.setLimit(size);
                                } else {
                                    layoutModel.setLimit(layoutModel.getOriginalLimit());
                                }
                            }

                            data.putParcelable("layout_model", layoutModel);
                            data.putParcelableArrayList(mContext.getResources().getString(R.string.products_key), list);
                            // Passes the next-page cursor back to the client under "TAG" so it can
                            // request the following page.
                            data.putString("TAG", nextPageCursor);

                            data.putBoolean("REQUEST_STATUS", true);
                            msg.setData(data);
                            mClient.send(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            Message msg = Message.obtain(null, 55);
                            Bundle data = new Bundle();
                            // Online: drop the cache; offline: serve the cached products
                            if (ConnectivityChecker.getInstance(mContext).isOnline()) {
                                ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                databaseHelper.saveKeyValue(layoutModel.getId(), "");
                                data.putBoolean("REQUEST_STATUS", false);
                            } else {
                                ProductMapper productMapper = new ProductMapper(mContext);
                                ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                String resString = databaseHelper.getKeyValue(layoutModel.getId());
                                if (!TextUtils.isEmpty(resString)) {
                                    ArrayList<ProductModel> productModels = productMapper.parseProducts(resString, mContext.getString(R.string.currency));

                                    layoutModel.setProductModel(productModels);
                                    if (productModels == null) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int size = productModels.size();
                                        // Unlike the success paths, this offline path clamps
                                        // against the current limit and can only lower it. A limit
                                        // that was shrunk earlier stays shrunk.
                                        if (layoutModel.getLimit() > size) {
                                            layoutModel.setLimit(size);
                                        }
                                    }
                                    data.putBoolean("REQUEST_STATUS", true);
                                } else {
                                    data.putBoolean("REQUEST_STATUS", false);
                                }
                            }
                            data.putParcelable("layout_model", layoutModel);
                            msg.setData(data);
                            mClient.send(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // A blank handle costs an extra collection fetch. If that fetch fails, onError
                // does nothing and the client gets no reply.
                if (TextUtils.isEmpty(categoryModel.getHandle())) {

                    // The Algolia request needs the collection handle, so fetch it first
                    CollectionFetcher collectionFetcher = new CollectionFetcher(ClientFactory.create(), SDKUtility.graphClient(), mContext);
                    collectionFetcher.fetchCollection(collectionId, configModel, new ServiceCallbacks.ResponseCallback<ConfigModel>() {
                        @Override
                        public void onResponse(ConfigModel config) {
                            try {
                                // The handle is only set when the fetch returns one. Otherwise
                                // Algolia is still called with the blank handle.
                                if (config.object4 != null) {
                                    String handle = String.valueOf(config.object4);
                                    categoryModel.setHandle(handle);
                                }
                                callAlgoliaMerchandaiseProducts(mClient, categoryModel, "", sort_order, finalIntegrationsModel, mContext.getString(R.string.currency), configModel, layoutModel);
                            } catch (Exception e) {

                            }
                        }
                        @Override
                        public void onError(Throwable t) {

                        }
                    });
                } else {
                    callAlgoliaMerchandaiseProducts(mClient, categoryModel, "", sort_order, finalIntegrationsModel, mContext.getString(R.string.currency), configModel, layoutModel);
                }

            }

        } catch (Exception e) {

        }
    }

    /**
     * Fetches a collection page from Algolia. It then, when metafield identifiers were requested,
     * enriches the products before caching them and replying to the client.
     */
    private void callAlgoliaMerchandaiseProducts(final Messenger mClient, CategoryModel categoryModel,
                                                 String cursor, String sort_order,
                                                 IntegrationsModel integrationsModel,
                                                 String currency, final ConfigModel mainConfigModel, final LayoutModel layoutModel) {
        // Uses the same page size as the Storefront path, the original limit plus 5, so both
        // sources return the same number of items for a layout.
        AlgoliaSearchManager
                .getInstance()
                .getProducts(mContext, categoryModel.getCategory_id(), categoryModel.getHandle(), sort_order, integrationsModel, cursor, currency, layoutModel.getOriginalLimit() + 5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new Observer<ConfigModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ConfigModel value) {

                        try {
                            JSONObject algoliaResponse = null;
                            if (value.object2 != null) {
                                algoliaResponse = (JSONObject) value.object2;
                            }
                            // An empty or missing response object, or a REQUEST_STATUS of false,
                            // sends nothing to the client.
                            if (algoliaResponse != null && algoliaResponse.length() > 0) {
                                boolean request_status = algoliaResponse.getBoolean("REQUEST_STATUS");
                                if (request_status) {
                                    ArrayList<ProductModel> list = null;
                                    String nextPageCursor = "";
                                    if (value.object1 != null) {
                                        list = (ArrayList<ProductModel>) value.object1;
                                    }

                                    if (algoliaResponse.has("TAG")) {
                                        nextPageCursor = algoliaResponse.getString("TAG");
                                    }

                                    ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsIdentifiers = null;
                                    if (mainConfigModel.object1 != null && (mainConfigModel.object1 instanceof ArrayList)) {
                                        metafieldsIdentifiers = (ArrayList<Storefront.HasMetafieldsIdentifier>) mainConfigModel.object1;
                                    }
                                    // Metafields are fetched in a second step for the Algolia
                                    // products. The reply is sent only when that step returns a
                                    // non-null result.
                                    if (metafieldsIdentifiers != null && metafieldsIdentifiers.size() > 0) {
                                        RequestHandlerNew.INSTANCE.fetchMetafieldsForIntegrations(mContext, list, null, true, false, metafieldsIdentifiers, new TaskListener() {
                                            public void onTaskStarted() {

                                            }

                                            @Override
                                            public void onTaskCompleted(Object obj) {
                                                if (obj != null) {
                                                    try {
                                                        ArrayList<ProductModel> products = (ArrayList<ProductModel>) obj;
                                                        ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                                        Gson gson2 = new Gson();
                                                        databaseHelper.saveKeyValue(layoutModel.getId(), gson2.toJson(products));

                                                        Message msg = Message.obtain(null, 55);
                                                        Bundle data = new Bundle();

                                                        layoutModel.setProductModel(products);
                                                        if (products == null) {
                                                            layoutModel.setLimit(0);
                                                        } else {
                                                            int size = products.size();
                                                            if (layoutModel.getOriginalLimit() > size) {
                                                                layoutModel.setLimit(size);
                                                            } else {
                                                                layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                            }
                                                        }

                                                        data.putParcelable("layout_model", layoutModel);
                                                        data.putParcelableArrayList(mContext.getResources().getString(R.string.products_key), products);
                                                        // The cursor is sent blank on this path, so the
                                                        // client cannot page further after a
                                                        // metafield-enriched result.
                                                        data.putString("TAG", "");

                                                        data.putBoolean("REQUEST_STATUS", true);
                                                        msg.setData(data);
                                                        mClient.send(msg);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            // A failed metafield fetch sends no reply, so the
                                            // client keeps waiting.
                                            @Override
                                            public void onTaskFailed(Object error) {

                                            }
                                        });

                                    } else {
                                        try {
                                            ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                            Gson gson2 = new Gson();
                                            databaseHelper.saveKeyValue(layoutModel.getId(), gson2.toJson(list));

                                            Message msg = Message.obtain(null, 55);
                                            Bundle data = new Bundle();

                                            layoutModel.setProductModel(list);
                                            if (list == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int size = list.size();
                                                if (layoutModel.getOriginalLimit() > size) {
                                                    layoutModel.setLimit(size);
                                                } else {
                                                    layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                }
                                            }

                                            data.putParcelable("layout_model", layoutModel);
                                            data.putParcelableArrayList(mContext.getResources().getString(R.string.products_key), list);
                                            data.putString("TAG", nextPageCursor);

                                            data.putBoolean("REQUEST_STATUS", true);
                                            msg.setData(data);
                                            mClient.send(msg);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            Message msg = Message.obtain(null, 55);
                            Bundle data = new Bundle();
                            // Online: drop the cache; offline: serve the cached products
                            if (ConnectivityChecker.getInstance(mContext).isOnline()) {
                                ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                databaseHelper.saveKeyValue(layoutModel.getId(), "");
                                data.putBoolean("REQUEST_STATUS", false);
                            } else {
                                ProductMapper productMapper = new ProductMapper(mContext);
                                ShopifyDatabaseHelper databaseHelper = new ShopifyDatabaseHelper(mContext);
                                String resString = databaseHelper.getKeyValue(layoutModel.getId());
                                if (!TextUtils.isEmpty(resString)) {
                                    ArrayList<ProductModel> productModels = productMapper.parseProducts(resString, mContext.getString(R.string.currency));

                                    layoutModel.setProductModel(productModels);
                                    if (productModels == null) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int size = productModels.size();
                                        if (layoutModel.getLimit() > size) {
                                            layoutModel.setLimit(size);
                                        }
                                    }
                                    data.putBoolean("REQUEST_STATUS", true);
                                } else {
                                    data.putBoolean("REQUEST_STATUS", false);
                                }
                            }
                            data.putParcelable("layout_model", layoutModel);
                            msg.setData(data);
                            mClient.send(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
