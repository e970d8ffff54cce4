package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.privaza.shopify.products.fetch.MultiProductFetcher;
import ecommerce.privaza.shopify.cart2.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.image.ProductMapper;
import ecommerce.privaza.shopify.recommendation.ActivityLogService;
import ecommerce.plobalapps.shopify.services.limespot.NewArrivalLoader;
import ecommerce.plobalapps.shopify.services.limespot.PopularProductsLoader;
import ecommerce.privaza.shopify.recommendation.ProductLoader;
import ecommerce.privaza.shopify.recommendation.RecommendationFetcher;
import ecommerce.privaza.shopify.recommendation.RelatedProductsLoader;
import ecommerce.privaza.shopify.recommendation.UserAuthenticator;
import ecommerce.privaza.shopify.recommendation.UserRegistrar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.ConnectivityChecker;
import privaza.android.baselib.analytics.Logger;

/**
 * This class handles incoming Messenger requests.
 */


public class RequestHandler implements Config {
    private static final String TAG;

    private static Context mContext;

    /**
     * Reads the request type from the message bundle and starts the matching loader. Replies,
     * where there are any, go back to the sender's Messenger with the same what code. A null or
     * unknown request type ends in the outer catch or the default branch, and no reply is sent.
     */
    private void _handleLimeSpotRequest(Message msg) {
        try {
            final Bundle bundle = msg.getData();
            // The bundle key is a string resource, so both sides must use the same resource value.
            // switch on a null String throws, which the outer catch swallows.
            final String serviceType = bundle.getString(mContext.getString(AppResources.StringKeys.keyRequestType));
            // replyTo and what are copied into finals because the observers below run later, after
            // this method has returned, and must still reach the original sender.
            final Messenger replyTo = msg.replyTo;
            final int what = msg.what;

            // Case labels must match the sender's request type strings exactly, including their
            // spelling and case.
            switch (serviceType) {

                // The authentication, user and activity log observers ignore every event, so the
                // sender gets no reply for these three types.
                case "AUTHENTICATION": {
                    UserAuthenticator userAuthenticator = new UserAuthenticator(mContext);
                    // The scheduler calls are the same on every branch here. Keep them identical
                    // when adding a case so results arrive the same way.
                    userAuthenticator.createObservable().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }
                break;

                case "Users": {
                    UserRegistrar userRegistrar = new UserRegistrar(mContext);
                    userRegistrar.createObservable().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }
                break;

                case "ACTIVTY_LOG": {
                    // The whole request bundle goes to the service, unlike the authentication and
                    // user loaders, which get only the context.
                    ActivityLogService activityLogService = new ActivityLogService(mContext, bundle);
                    activityLogService.createObservable().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }

                break;


                // Four request types share one loader. serviceType is passed on so the loader can
                // tell them apart.
                case "Upsell":
                case "CrossSell":
                case "BoughtTogether":
                case "Related": {
                    ProductLoader productLoader = new ProductLoader(mContext, bundle, serviceType);
                    productLoader.createObservable().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        // Each emitted bundle is forwarded as is. A failed send is dropped without
                        // a log.
                        @Override
                        public void onNext(Bundle bundle1) {
                            try {
                                Message message = Message.obtain(null, what);
                                message.setData(bundle1);
                                replyTo.send(message);
                            } catch (Exception ex) {
                            }
                        }

                        // On failure the original request bundle is echoed back with
                        // REQUEST_STATUS false, so the sender can match the reply to its request.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                bundle.putBoolean("REQUEST_STATUS", false);
                                message.setData(bundle);
                                replyTo.send(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                }
                break;

                // Same reply contract as the recommendation cases above: results are forwarded,
                // and a failure echoes the request with REQUEST_STATUS false.
                case "RecentViews": {
                    RelatedProductsLoader relatedProductsLoader = new RelatedProductsLoader(mContext, bundle, serviceType);
                    relatedProductsLoader.createObservable().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle1) {
                            try {
                                Message message = Message.obtain(null, what);
                                message.setData(bundle1);
                                replyTo.send(message);
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                bundle.putBoolean("REQUEST_STATUS", false);
                                message.setData(bundle);
                                replyTo.send(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;

                case "YouMayLike": {
                    RecommendationFetcher youMayLikeFetcher = new RecommendationFetcher(mContext, bundle, serviceType);
                    youMayLikeFetcher.createObservable().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        // The reply depends on the product source the fetcher reports. Results
                        // from the primary or secondary source carry only product ids and are
                        // expanded into full products here. Results from any other source are
                        // forwarded unchanged.
                        @Override
                        public void onNext(Bundle bundle1) {

                            try {
                                // Starts as empty so the equals checks below cannot throw when the
                                // source key is absent. An absent key counts as an "other" source.
                                String productResource = "";
                                if (bundle1.containsKey(mContext.getString(AppResources.StringKeys.keyProductSource)))
                                    productResource = bundle1.getString(mContext.getString(AppResources.StringKeys.keyProductSource));
                                // Results from other sources are passed on as they are
                                if (!productResource.equals(mContext.getString(AppResources.StringKeys.productSourcePrimary))
                                        && !productResource.equals(mContext.getString(AppResources.StringKeys.productSourceSecondary))) {
                                    Message message = Message.obtain(null, what);
                                    message.setData(bundle1);
                                    replyTo.send(message);
                                } else {

                                    // Empty or missing ids skip the network fetch and go straight
                                    // to the cache and error path further down.
                                    String productIds = bundle1.getString(mContext.getString(AppResources.StringKeys.keyProductIds));
                                    if (!TextUtils.isEmpty(productIds)) {
                                        // Read from the app's private preferences, named after the
                                        // package. The default is true when the key was never
                                        // written.
                                        boolean flag = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("show_default_variant_only", true);
                                        // The fetcher gets the source read from the loader's
                                        // result bundle, not from the request.
                                        MultiProductFetcher fetcher = new MultiProductFetcher(SDKUtility.graphClient(), mContext, bundle1.getString(mContext.getString(AppResources.StringKeys.keyProductSource)), flag);
                                        ConfigModel configModel = new ConfigModel();
                                        // Metafields arrive as a JSON array string. Only a
                                        // non-empty array sets object1, so an empty array fetches
                                        // products without metafields. Malformed JSON throws into
                                        // the outer catch, and then no reply is sent.
                                        if (bundle1.containsKey("metafields")) {
                                            String metafields = bundle1.getString("metafields");
                                            JSONArray metaArray = new JSONArray(metafields);
                                            if (metaArray.length() > 0) {
                                                configModel.object1 = getMetafieldIdentifierList(new ArrayList<Storefront.HasMetafieldsIdentifier>(), metaArray);
                                            }
                                        }
                                        // This callback runs after the fetch has completed, so
                                        // bundle1 and the layout model are changed here before the
                                        // single reply is sent.
                                        fetcher.fetchProducts(productIds, configModel).b().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).c(new io.a.f.a_2<ArrayList<ProductModel>>() {
                                            @Override
                                            public void onNext(ArrayList<ProductModel> productModels) {
                                                // Only requests that carry a layout model get
                                                // caching and limit adjustment. Without one, the
                                                // list is attached to the reply as is.
                                                if (bundle1.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = bundle1.getParcelable("layout_model");
                                                    ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                    Gson gson = new Gson();
                                                    // Cache key is the layout type followed by the
                                                    // section id. When the id is empty, the extra
                                                    // details value is used instead. For example, type
                                                    // "grid" with an empty id and extra details 7 gives
                                                    // the key "grid7".
                                                    String sectionID = layoutModel.getId();
                                                    if (TextUtils.isEmpty(sectionID)) {
                                                        sectionID = String.valueOf(layoutModel.getExtra_details());
                                                    }
                                                    // The fresh result is stored on every success. The
                                                    // offline branches in the error handlers read it
                                                    // back under the same key, so any change to the key
                                                    // must be made in all of them.
                                                    helper.saveKeyValue(layoutModel.getType() + sectionID, gson.toJson(productModels));
                                                    int productSize;
                                                    // The limit is always reset from the original limit,
                                                    // never from the current one. This keeps a limit
                                                    // shrunk by an earlier short list from carrying
                                                    // over. For example, original limit 8 with 5
                                                    // products gives 5, 12 products gives 8, and none
                                                    // gives 0.
                                                    if (productModels == null || (productSize = productModels.size()) == 0) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        if (layoutModel.getOriginalLimit() > productSize) {
                                                            layoutModel.setLimit(productSize);
                                                        } else {
                                                            layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                        }
                                                    }
                                                    // The list is set on the layout model parcelled in
                                                    // bundle1. The product list key below also carries
                                                    // it to the sender.
                                                    layoutModel.setProductModel(productModels);
                                                }

                                                // The out-of-stock setting is looked up with the
                                                // source key's resource string, not the source value
                                                // read above.
                                                boolean isOutStockProductDisplayed = Utility.getInstance(mContext)
                                                        .showOutOfStockProducts(mContext.getString(AppResources.StringKeys.keyProductSource));
                                                bundle1.putBoolean(mContext.getResources().getString(AppResources.StringKeys.keyShowOutOfStock), isOutStockProductDisplayed);
                                                // products_end true tells the sender this reply
                                                // holds the complete list and no further pages will
                                                // follow.
                                                bundle1.putBoolean("products_end", true);
                                                bundle1.putParcelableArrayList(mContext.getString(AppResources.StringKeys.keyProductList), productModels);
                                                try {
                                                    Message message = Message.obtain(null, what);
                                                    message.setData(bundle1);
                                                    replyTo.send(message);
                                                } catch (Exception ex) {
                                                }
                                            }

                                            // A failed fetch still produces exactly one reply.
                                            // Whether it carries cached products depends on the
                                            // layout model and on connectivity.
                                            @Override
                                            public void onError(Throwable e) {
                                                try {
                                                    Message message = Message.obtain(null, what);
                                                    ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                                    if (bundle1.containsKey("layout_model")) {
                                                        LayoutModel layoutModel = bundle1.getParcelable("layout_model");
                                                        ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                        String sectionID = layoutModel.getId();
                                                        if (TextUtils.isEmpty(sectionID)) {
                                                            sectionID = String.valueOf(layoutModel.getExtra_details());
                                                        }
                                                        // Offline, the last good result is served from the
                                                        // cache. Online, the failure is treated as real and
                                                        // the cached entry is cleared.
                                                        if (!checker.isOnline()) {
                                                            ProductMapper productMapper = new ProductMapper(mContext);
                                                            String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                            if (!TextUtils.isEmpty(data)) {
                                                                // Cached JSON is always parsed as primary-source
                                                                // products, whichever source the request used.
                                                                ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                                layoutModel.setProductModel(productModels);
                                                                if (productModels == null) {
                                                                    layoutModel.setLimit(0);
                                                                } else {
                                                                    int productSize = productModels.size();
                                                                    // In this path the limit is only lowered to the
                                                                    // cached size, never raised. For example, limit 10
                                                                    // with 4 cached products gives 4, while limit 3 with
                                                                    // 4 products stays 3.
                                                                    if (layoutModel.getLimit() > productSize) {
                                                                        layoutModel.setLimit(productSize);
                                                                    }
                                                                }
                                                                // REQUEST_STATUS true here means cached data was
                                                                // served, not that the request itself succeeded.
                                                                bundle1.putBoolean("REQUEST_STATUS", true);
                                                            } else {
                                                                bundle1.putBoolean("REQUEST_STATUS", false);
                                                            }
                                                        } else {
                                                            // Writing an empty string clears the entry, so a
                                                            // later offline read finds nothing and reports
                                                            // REQUEST_STATUS false instead of serving stale
                                                            // products.
                                                            helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                            bundle1.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                    } else {
                                                        // Without a layout model there is no cache to use,
                                                        // so only an error message chosen by connectivity is
                                                        // returned.
                                                        if (checker.isOnline()) {
                                                            bundle1.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                                        } else {
                                                            bundle1.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                                        }
                                                        bundle1.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                    message.setData(bundle1);
                                                    replyTo.send(message);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    } else {
                                        // No product ids came back, so this takes the same cache
                                        // and error path as a failed fetch, though no network
                                        // request was made.
                                        try {
                                            Message message = Message.obtain(null, what);
                                            ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                            if (bundle1.containsKey("layout_model")) {
                                                LayoutModel layoutModel = bundle1.getParcelable("layout_model");
                                                ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                String sectionID = layoutModel.getId();
                                                if (TextUtils.isEmpty(sectionID)) {
                                                    sectionID = String.valueOf(layoutModel.getExtra_details());
                                                }
                                                if (!checker.isOnline()) {
                                                    ProductMapper productMapper = new ProductMapper(mContext);
                                                    String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                    if (!TextUtils.isEmpty(data)) {
                                                        ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                        layoutModel.setProductModel(productModels);
                                                        if (productModels == null) {
                                                            layoutModel.setLimit(0);
                                                        } else {
                                                            int productSize = productModels.size();
                                                            if (layoutModel.getLimit() > productSize) {
                                                                layoutModel.setLimit(productSize);
                                                            }
                                                        }
                                                        bundle1.putBoolean("REQUEST_STATUS", true);
                                                    } else {
                                                        bundle1.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                } else {
                                                    helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                    bundle1.putBoolean("REQUEST_STATUS", false);
                                                }
                                            } else {
                                                if (checker.isOnline()) {
                                                    bundle1.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                                } else {
                                                    bundle1.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                                }
                                                bundle1.putBoolean("REQUEST_STATUS", false);
                                            }
                                            message.setData(bundle1);
                                            replyTo.send(message);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                        // The loader itself failed. Here the original request bundle, not a result
                        // bundle, is used for the source check and for the reply.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                String productResource = "";
                                if (bundle.containsKey(mContext.getString(AppResources.StringKeys.keyProductSource)))
                                    productResource = bundle.getString(mContext.getString(AppResources.StringKeys.keyProductSource));
                                // Other sources get a plain failure reply. Primary and secondary
                                // sources get the same cache and error handling as a failed
                                // product fetch.
                                if (!productResource.equals(mContext.getString(AppResources.StringKeys.productSourcePrimary))
                                        && !productResource.equals(mContext.getString(AppResources.StringKeys.productSourceSecondary))) {
                                    Message message = Message.obtain(null, what);
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                    message.setData(bundle);
                                    replyTo.send(message);
                                } else {
                                    Message message = Message.obtain(null, what);
                                    ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                    if (bundle.containsKey("layout_model")) {
                                        LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                        ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                        // Same key rule as on success: type followed by the id, or
                                        // by the extra details when the id is empty.
                                        String sectionID = layoutModel.getId();
                                        if (TextUtils.isEmpty(sectionID)) {
                                            sectionID = String.valueOf(layoutModel.getExtra_details());
                                        }
                                        if (!checker.isOnline()) {
                                            ProductMapper productMapper = new ProductMapper(mContext);
                                            String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                            if (!TextUtils.isEmpty(data)) {
                                                ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                layoutModel.setProductModel(productModels);
                                                if (productModels == null) {
                                                    layoutModel.setLimit(0);
                                                } else {
                                                    int productSize = productModels.size();
                                                    if (layoutModel.getLimit() > productSize) {
                                                        layoutModel.setLimit(productSize);
                                                    }
                                                }
                                                bundle.putBoolean("REQUEST_STATUS", true);
                                            } else {
                                                bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                        } else {
                                            helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                    } else {
                                        if (checker.isOnline()) {
                                            bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                        } else {
                                            bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                        }
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                    }
                                    message.setData(bundle);
                                    replyTo.send(message);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;

                // New arrivals always go through the product fetch. Unlike the recommendation
                // case, there is no source check first.
                case "NewArrival": {
                    NewArrivalLoader loader = new NewArrivalLoader(mContext, bundle, serviceType);
                    loader.createObservable().a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        // This parameter shadows the request bundle, so every read and write below
                        // uses the loader's result bundle, which is also what gets sent back.
                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                String productIds = bundle.getString(mContext.getString(AppResources.StringKeys.keyProductIds));
                                if (!TextUtils.isEmpty(productIds)) {
                                    boolean flag = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("show_default_variant_only", true);
                                    MultiProductFetcher fetcher = new MultiProductFetcher(SDKUtility.graphClient(), mContext, bundle.getString(mContext.getString(AppResources.StringKeys.keyProductSource)), flag);
                                    ConfigModel configModel = new ConfigModel();
                                    // An empty metafield array leaves object1 unset. Malformed
                                    // JSON throws into the outer catch, and then no reply is sent.
                                    if (bundle.containsKey("metafields")) {
                                        String metafields = bundle.getString("metafields");
                                        JSONArray metaArray = new JSONArray(metafields);
                                        if (metaArray.length() > 0) {
                                            ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsIdentifiers = new ArrayList<>();
                                            configModel.object1 = getMetafieldIdentifierList(metafieldsIdentifiers, metaArray);
                                            // get(0) is reached only when the array is non-empty,
                                            // and the log line relies on that.
                                            Log.d(TAG, getMetafieldIdentifierList(metafieldsIdentifiers, metaArray).get(0).getNamespace());
                                        }
                                    }
                                    // Caching, limit and reply rules here match the recommendation
                                    // case: store the fresh list, then cap the limit at the
                                    // original limit.
                                    fetcher.fetchProducts(productIds, configModel).b().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).c(new io.a.f.a_2<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onNext(ArrayList<ProductModel> productModels) {
                                            if (bundle.containsKey("layout_model")) {
                                                LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                                ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                Gson gson = new Gson();
                                                String sectionID = layoutModel.getId();
                                                if (TextUtils.isEmpty(sectionID)) {
                                                    sectionID = String.valueOf(layoutModel.getExtra_details());
                                                }
                                                // Cache key is the type followed by the section id,
                                                // or by String.valueOf of the extra details when the
                                                // id is empty. The offline readers below must build
                                                // it the same way.
                                                helper.saveKeyValue(layoutModel.getType() + sectionID, gson.toJson(productModels));
                                                int productSize;
                                                // For example, original limit 6 with 4 products
                                                // gives 4, 9 products gives 6, and none gives 0.
                                                if (productModels == null || (productSize = productModels.size()) == 0) {
                                                    layoutModel.setLimit(0);
                                                } else {
                                                    if (layoutModel.getOriginalLimit() > productSize) {
                                                        layoutModel.setLimit(productSize);
                                                    } else {
                                                        layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                    }
                                                }
                                                layoutModel.setProductModel(productModels);
                                            }

                                            boolean isOutStockProductDisplayed = Utility.getInstance(mContext)
                                                    .showOutOfStockProducts(mContext.getString(AppResources.StringKeys.keyProductSource));
                                            bundle.putBoolean(mContext.getResources().getString(AppResources.StringKeys.keyShowOutOfStock), isOutStockProductDisplayed);
                                            bundle.putBoolean("products_end", true);
                                            bundle.putParcelableArrayList(mContext.getString(AppResources.StringKeys.keyProductList), productModels);
                                            try {
                                                Message message = Message.obtain(null, what);
                                                message.setData(bundle);
                                                replyTo.send(message);
                                            } catch (Exception e) {
                                                // A failed send is only logged. The sender gets
                                                // nothing further for this request.
                                                Logger.debug(TAG, e.getMessage());
                                            }
                                        }

                                        // The fetch failed. Offline, cached products are served
                                        // with REQUEST_STATUS true. Online, the cache entry is
                                        // cleared and the status is false.
                                        @Override
                                        public void onError(Throwable e) {
                                            try {
                                                Message message = Message.obtain(null, what);
                                                ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                                if (bundle.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                                    ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                    String sectionID = layoutModel.getId();
                                                    if (TextUtils.isEmpty(sectionID)) {
                                                        sectionID = String.valueOf(layoutModel.getExtra_details());
                                                    }
                                                    if (!checker.isOnline()) {
                                                        ProductMapper productMapper = new ProductMapper(mContext);
                                                        String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                        if (!TextUtils.isEmpty(data)) {
                                                            ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                            layoutModel.setProductModel(productModels);
                                                            if (productModels == null) {
                                                                layoutModel.setLimit(0);
                                                            } else {
                                                                int productSize = productModels.size();
                                                                // The cached list can only lower the current limit.
                                                                // For example, limit 10 with 3 cached products gives
                                                                // 3.
                                                                if (layoutModel.getLimit() > productSize) {
                                                                    layoutModel.setLimit(productSize);
                                                                }
                                                            }
                                                            bundle.putBoolean("REQUEST_STATUS", true);
                                                        } else {
                                                            bundle.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                    } else {
                                                        // Clearing the cache keeps a later offline request
                                                        // from reporting success with products the failed
                                                        // online request could not refresh.
                                                        helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                        bundle.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                } else {
                                                    if (checker.isOnline()) {
                                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                                    } else {
                                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                                    }
                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                                message.setData(bundle);
                                                replyTo.send(message);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                } else {
                                    // No ids came back from the loader, so cache or error handling
                                    // runs without a network call.
                                    try {
                                        Message message = Message.obtain(null, what);
                                        ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                        if (bundle.containsKey("layout_model")) {
                                            LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                            ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                            String sectionID = layoutModel.getId();
                                            if (TextUtils.isEmpty(sectionID)) {
                                                sectionID = String.valueOf(layoutModel.getExtra_details());
                                            }
                                            if (!checker.isOnline()) {
                                                ProductMapper productMapper = new ProductMapper(mContext);
                                                String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                if (!TextUtils.isEmpty(data)) {
                                                    ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                    layoutModel.setProductModel(productModels);
                                                    if (productModels == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int productSize = productModels.size();
                                                        if (layoutModel.getLimit() > productSize) {
                                                            layoutModel.setLimit(productSize);
                                                        }
                                                    }
                                                    bundle.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                            } else {
                                                helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                        } else {
                                            if (checker.isOnline()) {
                                                bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                            } else {
                                                bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                            }
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                        message.setData(bundle);
                                        replyTo.send(message);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                            }

                        }

                        // The loader failed before any ids were produced. The reply uses the
                        // request bundle, since no result bundle exists.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                if (bundle.containsKey("layout_model")) {
                                    LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                    ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                    String sectionID = layoutModel.getId();
                                    if (TextUtils.isEmpty(sectionID)) {
                                        sectionID = String.valueOf(layoutModel.getExtra_details());
                                    }
                                    if (!checker.isOnline()) {
                                        ProductMapper productMapper = new ProductMapper(mContext);
                                        String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                        if (!TextUtils.isEmpty(data)) {
                                            ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                            layoutModel.setProductModel(productModels);
                                            if (productModels == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int productSize = productModels.size();
                                                if (layoutModel.getLimit() > productSize) {
                                                    layoutModel.setLimit(productSize);
                                                }
                                            }
                                            bundle.putBoolean("REQUEST_STATUS", true);
                                        } else {
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                    } else {
                                        helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                    }
                                } else {
                                    if (checker.isOnline()) {
                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                    } else {
                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                    }
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                }
                                message.setData(bundle);
                                replyTo.send(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;

                // Popular mirrors new arrivals step for step. The only difference is the fallback
                // key, which uses the extra details value directly instead of through
                // String.valueOf.
                case "Popular": {
                    PopularProductsLoader loader = new PopularProductsLoader(mContext, bundle, serviceType);
                    loader.createObservable().a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c()).a(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        // This parameter shadows the request bundle, so both the reads and the
                        // reply use the loader's result.
                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                String productIds = bundle.getString(mContext.getString(AppResources.StringKeys.keyProductIds));
                                // Empty ids skip the fetch and go straight to the cache and error
                                // path.
                                if (!TextUtils.isEmpty(productIds)) {
                                    boolean flag = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("show_default_variant_only", true);
                                    MultiProductFetcher fetcher = new MultiProductFetcher(SDKUtility.graphClient(), mContext, bundle.getString(mContext.getString(AppResources.StringKeys.keyProductSource)), flag);
                                    ConfigModel configModel = new ConfigModel();
                                    // Only a non-empty metafield array sets object1. The log line
                                    // then reads its first entry.
                                    if (bundle.containsKey("metafields")) {
                                        String metafields = bundle.getString("metafields");
                                        JSONArray metaArray = new JSONArray(metafields);
                                        if (metaArray.length() > 0) {
                                            ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsIdentifiers = new ArrayList<>();
                                            configModel.object1 = getMetafieldIdentifierList(metafieldsIdentifiers, metaArray);
                                            Log.d(TAG, getMetafieldIdentifierList(metafieldsIdentifiers, metaArray).get(0).getNamespace());
                                        }
                                    }
                                    fetcher.fetchProducts(productIds, configModel).b().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).c(new io.a.f.a_2<ArrayList<ProductModel>>() {
                                        @Override
                                        public void onNext(ArrayList<ProductModel> productModels) {
                                            if (bundle.containsKey("layout_model")) {
                                                LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                                ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                Gson gson = new Gson();
                                                String sectionID = layoutModel.getId();
                                                if (TextUtils.isEmpty(sectionID)) {
                                                    // Here the fallback is used as it is returned. The
                                                    // key must match the one the offline readers below
                                                    // build.
                                                    sectionID = layoutModel.getExtra_details();
                                                }
                                                // The success path stores the list so the offline
                                                // branches can serve it after a later failure.
                                                helper.saveKeyValue(layoutModel.getType() + sectionID, gson.toJson(productModels));
                                                int productSize;
                                                // For example, original limit 8 with 5 products
                                                // gives 5, 20 products gives 8, and none gives 0.
                                                if (productModels == null || (productSize = productModels.size()) == 0) {
                                                    layoutModel.setLimit(0);
                                                } else {
                                                    if (layoutModel.getOriginalLimit() > productSize) {
                                                        layoutModel.setLimit(productSize);
                                                    } else {
                                                        layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                    }
                                                }
                                                layoutModel.setProductModel(productModels);
                                            }

                                            boolean isOutStockProductDisplayed = Utility.getInstance(mContext)
                                                    .showOutOfStockProducts(mContext.getString(AppResources.StringKeys.keyProductSource));
                                            bundle.putBoolean(mContext.getResources().getString(AppResources.StringKeys.keyShowOutOfStock), isOutStockProductDisplayed);
                                            bundle.putBoolean("products_end", true);
                                            bundle.putParcelableArrayList(mContext.getString(AppResources.StringKeys.keyProductList), productModels);
                                            try {
                                                Message message = Message.obtain(null, what);
                                                message.setData(bundle);
                                                // A failed send is dropped without a log, so the
                                                // sender gets no reply.
                                                replyTo.send(message);
                                            } catch (Exception e) {
                                            }
                                        }

                                        // Same fallback rules as new arrivals: cache when offline,
                                        // clear it when online, and an error message when there is
                                        // no layout model.
                                        @Override
                                        public void onError(Throwable e) {
                                            try {
                                                Message message = Message.obtain(null, what);
                                                ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                                if (bundle.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                                    ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                                    String sectionID = layoutModel.getId();
                                                    if (TextUtils.isEmpty(sectionID)) {
                                                        sectionID = layoutModel.getExtra_details();
                                                    }
                                                    if (!checker.isOnline()) {
                                                        ProductMapper productMapper = new ProductMapper(mContext);
                                                        String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                        if (!TextUtils.isEmpty(data)) {
                                                            ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                            layoutModel.setProductModel(productModels);
                                                            if (productModels == null) {
                                                                layoutModel.setLimit(0);
                                                            } else {
                                                                int productSize = productModels.size();
                                                                // Lowers the limit to the cached size and never
                                                                // raises it. For example, limit 12 with 7 cached
                                                                // products gives 7.
                                                                if (layoutModel.getLimit() > productSize) {
                                                                    layoutModel.setLimit(productSize);
                                                                }
                                                            }
                                                            bundle.putBoolean("REQUEST_STATUS", true);
                                                        } else {
                                                            bundle.putBoolean("REQUEST_STATUS", false);
                                                        }
                                                    } else {
                                                        // Clearing the entry makes later offline requests
                                                        // report REQUEST_STATUS false instead of serving the
                                                        // old list.
                                                        helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                        bundle.putBoolean("REQUEST_STATUS", false);
                                                    }
                                                } else {
                                                    if (checker.isOnline()) {
                                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                                    } else {
                                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                                    }
                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                                message.setData(bundle);
                                                replyTo.send(message);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                } else {
                                    // Empty ids are handled like a failed fetch, though no request
                                    // was sent.
                                    try {
                                        Message message = Message.obtain(null, what);
                                        ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                        if (bundle.containsKey("layout_model")) {
                                            LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                            ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                            String sectionID = layoutModel.getId();
                                            if (TextUtils.isEmpty(sectionID)) {
                                                sectionID = layoutModel.getExtra_details();
                                            }
                                            if (!checker.isOnline()) {
                                                ProductMapper productMapper = new ProductMapper(mContext);
                                                String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                                if (!TextUtils.isEmpty(data)) {
                                                    ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                                    layoutModel.setProductModel(productModels);
                                                    if (productModels == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int productSize = productModels.size();
                                                        if (layoutModel.getLimit() > productSize) {
                                                            layoutModel.setLimit(productSize);
                                                        }
                                                    }
                                                    bundle.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }
                                            } else {
                                                helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                                bundle.putBoolean("REQUEST_STATUS", false);
                                            }
                                        } else {
                                            if (checker.isOnline()) {
                                                bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                            } else {
                                                bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                            }
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                        message.setData(bundle);
                                        replyTo.send(message);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception before the fetch, such as malformed metafield
                                // JSON, is only logged, and no reply reaches the sender.
                                Logger.debug(TAG, e.getMessage());
                            }

                        }

                        // The loader failed. The request bundle carries the status and any error
                        // message back to the sender.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, what);
                                ConnectivityChecker checker = ConnectivityChecker.getInstance(mContext);
                                if (bundle.containsKey("layout_model")) {
                                    LayoutModel layoutModel = bundle.getParcelable("layout_model");
                                    ShopifyDatabaseHelper helper = new ShopifyDatabaseHelper(mContext);
                                    String sectionID = layoutModel.getId();
                                    if (TextUtils.isEmpty(sectionID)) {
                                        sectionID = layoutModel.getExtra_details();
                                    }
                                    if (!checker.isOnline()) {
                                        ProductMapper productMapper = new ProductMapper(mContext);
                                        String data = helper.getKeyValue(layoutModel.getType() + sectionID);
                                        if (!TextUtils.isEmpty(data)) {
                                            ArrayList<ProductModel> productModels = productMapper.parseProducts(data, mContext.getString(AppResources.StringKeys.productSourcePrimary));
                                            layoutModel.setProductModel(productModels);
                                            if (productModels == null) {
                                                layoutModel.setLimit(0);
                                            } else {
                                                int productSize = productModels.size();
                                                if (layoutModel.getLimit() > productSize) {
                                                    layoutModel.setLimit(productSize);
                                                }
                                            }
                                            bundle.putBoolean("REQUEST_STATUS", true);
                                        } else {
                                            bundle.putBoolean("REQUEST_STATUS", false);
                                        }
                                    } else {
                                        // Online with a failing loader means the cache entry is
                                        // cleared and the status is false.
                                        helper.saveKeyValue(layoutModel.getType() + sectionID, "");
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                    }
                                } else {
                                    if (checker.isOnline()) {
                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorRequestFailed));
                                    } else {
                                        bundle.putString(mContext.getString(AppResources.StringKeys.keyErrorMessage), mContext.getString(AppResources.StringKeys.errorNoInternet));
                                    }
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                }
                                message.setData(bundle);
                                replyTo.send(message);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;

                // Unknown request types are ignored, and the sender gets no reply.
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }


}
