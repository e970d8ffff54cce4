package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.AppResources;
import ecommerce.privaza.shopify.cart3.FilterLoader;
import ecommerce.plobalapps.shopify.cart3.ProductByBarcodeTask;
import ecommerce.plobalapps.shopify.cart3.catalog.ShopifyFilterLoader;
import ecommerce.privaza.shopify.tracking.IdentifyCustomer;
import ecommerce.privaza.shopify.tracking.TrackEvent;
import ecommerce.privaza.shopify.search.BoostCommerceSearch;
import ecommerce.privaza.shopify.search.FacetFetcher;
import ecommerce.privaza.shopify.search.ProductSearch2;

import io.a.h_2;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;

public class RequestHandler implements Config {

    private static Context mContext;
    private static final String TAG;
    /**
     * Adds one identifier per array entry to the given list and returns that same list. Each
     * entry's first key becomes the key and that key's string value becomes the namespace, so an
     * entry {"a":"b"} adds ("a","b"). An empty object makes keys().next() throw, which ends the
     * loop and leaves earlier entries in place.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> getMetafieldIdentifierList(ArrayList<Storefront.HasMetafieldsIdentifier> hasMetafieldsIdentifiers, JSONArray productMetafldData){
        try{
            for(int i = 0; i<productMetafldData.length(); i++){
                JSONObject metaModel = productMetafldData.getJSONObject(i);
                if(metaModel != null){
                    String key = metaModel.keys().next();
                    String namespace = metaModel.getString(key);
                    hasMetafieldsIdentifiers.add(new Storefront.HasMetafieldsIdentifier(key,namespace));
                }
            }
        }catch (Exception e){
           // Any failure stops the walk at that entry; the list still holds whatever was added
           // before it.
           Logger.debug(TAG, e.getMessage());
        }
        return hasMetafieldsIdentifiers;
    }
    /**
     * Routes tracking requests by the request type stored under requestTypeKey. A missing type
     * makes the switch throw on null, and the outer catch drops the request without a reply.
     */
    private void _handleKlaviyoRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            String request = bundle.getString(mContext.getString(AppResources.StringKeys.requestTypeKey));
            switch (request) {
                case "ACTIVTY_LOG":
                    /*
                        logEvents
                     */
                    Utility utility = Utility.getInstance(mContext);
                    // Tracking is skipped only when Klaviyo is uninitialized and no user is logged
                    // in; either one alone lets the event go out.
                    if (!AppConfig.KlaviyoSettings.initialized && !utility.IsUserLoggedIn()) {
                        return;
                    } else new TrackEvent(mContext, bundle).send()
                            .a(io.a.a.b.a_2.a())
                            .b(io.a.i.a_2.c())
                            .a(new h_2<Bundle>() {
                                @Override
                                public void onSubscribe(io.a.b.b_2 d) {

                                }

                                @Override
                                public void onNext(Bundle b) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                // The type string must match exactly, including its space and case; any other
                // value falls through the switch and does nothing.
                case "User Login":
                    new IdentifyCustomer(mContext, bundle).send()
                            .a(io.a.a.b.a_2.a())
                            .b(io.a.i.a_2.c())
                            .a(new h_2<Bundle>() {
                                @Override
                                public void onSubscribe(io.a.b.b_2 d) {

                                }

                                @Override
                                public void onNext(Bundle b) {
                                    // Forward the returned activity log as a tracking request
                                    if (b.containsKey(mContext.getString(AppResources.StringKeys.activityLogKey))) {
                                        // The response bundle is reused as a new ACTIVTY_LOG
                                        // request, so keys already in it travel with the forwarded
                                        // event.
                                        String activityLogData = b.getString(mContext.getString(AppResources.StringKeys.activityLogKey));
                                        b.putString("TAG", "klaviyo");
                                        b.putString(mContext.getString(AppResources.StringKeys.requestTypeKey), "ACTIVTY_LOG");
                                        b.putString("ACTIVTY_LOG", activityLogData);
                                        // Replaces the data of the incoming message before
                                        // re-entering the handler, so the recursive call reads the
                                        // rewritten bundle rather than the login request.
                                        msg.setData(b);
                                        _handleKlaviyoRequest(msg);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
            }
        } catch (Exception ignored) {
        }
    }


    /*
    FILTERS
     */

    private void _handleFilterRequest(Message message) {
        try {
            final Bundle bundle = message.getData();
            final Messenger client = message.replyTo;
            String app_details = bundle.getString("app_details");
            JSONObject appDetailsData = new JSONObject(app_details);
            CategoryModel categoryModel = null;
            if (bundle.containsKey(mContext.getString(AppResources.StringKeys.categoryKey))) {
                categoryModel = bundle.getParcelable(mContext.getString(AppResources.StringKeys.categoryKey));
            }
            String searchString = "";
            if (bundle.containsKey(mContext.getString(AppResources.StringKeys.searchKey))) {
                searchString = bundle.getString(mContext.getString(AppResources.StringKeys.searchKey));
            }
            // filterValue stays empty, and filterModel stays null, unless the bundle carries a
            // non-empty filter value; the model is read only in that case.
            String filterValue = "";
            FilterModel filterModel = null;
            if (bundle.containsKey(mContext.getString(AppResources.StringKeys.filterValueKey))) {
                filterValue = bundle.getString(mContext.getString(AppResources.StringKeys.filterValueKey));
                if (!TextUtils.isEmpty(filterValue)) {
                    filterModel = bundle.getParcelable(mContext.getString(AppResources.StringKeys.filterModelKey));
                }
            }
            IntegrationsModel integrationsModel = null;
            // Only the presence of the integration key decides the path; a null value under that
            // key still goes to the integration branch, where getType() then throws and is caught
            // there.
            if (bundle.containsKey(mContext.getString(AppResources.StringKeys.integrationKey))) {
                integrationsModel = (IntegrationsModel) bundle.getSerializable(mContext.getString(AppResources.StringKeys.integrationKey));
                integrationFilterRequest(message, integrationsModel, appDetailsData, categoryModel, filterValue, filterModel, searchString);
            } else {
                nonIntegrationFilterRequest(message, appDetailsData, categoryModel, filterValue, filterModel, integrationsModel);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Dispatches by integration type. Algolia and unknown types share the generic loader, and the
     * integration model is still passed so that loader receives it.
     */
    private void integrationFilterRequest(Message message, IntegrationsModel integrationsModel, JSONObject appDetailsData, CategoryModel categoryModel, String filterValue, FilterModel filterModel, String searchString) {
        try {
            final Messenger client = message.replyTo;
            String type = integrationsModel.getType();
            switch (type) {
                case "searchspring":
                    searchSpringFilterRequest(message, categoryModel, integrationsModel);
                    break;
                case "algolia":
                    nonIntegrationFilterRequest(message, appDetailsData, categoryModel, filterValue, filterModel, integrationsModel);
                    break;
                case "shopify_filters":
                    shopifyFilterRequest(message, categoryModel);
                    break;
                case "boost_commerce":
                    boostCommerceFilterRequest(message, categoryModel, integrationsModel);
                    break;
                case "searchanise":
                    // With no category the handle is empty, so facets come from the search string
                    // alone.
                    String handle = categoryModel != null ? categoryModel.getHandle() : "";
                    FacetFetcher facetsHandler = new FacetFetcher(mContext, integrationsModel, mContext.getString(AppResources.StringKeys.pageKey), "", "", handle);
                    facetsHandler.fetch(searchString)
                            .a(io.a.a.b.a_2.a())
                            .b(io.a.i.a_2.b())
                            .a(new h_2<ArrayList<FilterModel>>() {
                                @Override
                                public void onSubscribe(io.a.b.b_2 d) {

                                }

                                @Override
                                public void onNext(ArrayList<FilterModel> filterModels) {
                                    try {
                                        // Every filter reply uses what = 33, TAG set to
                                        // resultsKey, and REQUEST_STATUS; the client tells success
                                        // from failure by the status flag, and the list is present
                                        // only when it is true.
                                        Message msg = Message.obtain(null,
                                                33);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", true);
                                        bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                        bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringKeys.resultsKey), filterModels);
                                        msg.setData(bundle);
                                        // replyTo is not checked for null; a missing reply
                                        // messenger makes send throw, and the catch discards the
                                        // result.
                                        client.send(msg);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        Message msg = Message.obtain(null,
                                                33);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("REQUEST_STATUS", false);
                                        bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                        msg.setData(bundle);
                                        client.send(msg);
                                    } catch (Exception e1) {
                                    }

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                default:
                    nonIntegrationFilterRequest(message, appDetailsData, categoryModel, filterValue, filterModel, integrationsModel);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loader receives the reply messenger and sends its own results, so nothing is sent back
     * from here.
     */
    private void shopifyFilterRequest(Message message, CategoryModel categoryModel) {
        new ShopifyFilterLoader(message.replyTo, mContext, categoryModel).loadFilters();
    }

    /**
     * Generic path used without an integration, for Algolia, and for unrecognized types.
     * integrationsModel may be null here.
     */
    private void nonIntegrationFilterRequest(final Message message, JSONObject appDetailsData, CategoryModel categoryModel, String filterValue, FilterModel filterModel, IntegrationsModel integrationsModel) {
        try {
            final Messenger client = message.replyTo;
            FilterLoader filterLoader = new FilterLoader(message.replyTo, mContext, appDetailsData, categoryModel, filterValue, filterModel, integrationsModel);
            filterLoader.loadFilters()
                    .a(io.a.a.b.a_2.a())
                    .b(io.a.i.a_2.b())
                    .a(new h_2<ArrayList<FilterModel>>() {
                        @Override
                        public void onSubscribe(io.a.b.b_2 d) {

                        }

                        @Override
                        public void onNext(ArrayList<FilterModel> filterModels1) {
                            try {
                                Message msg = Message.obtain(null,
                                        33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringKeys.resultsKey), filterModels1);
                                msg.setData(bundle);
                                client.send(msg);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message msg = Message.obtain(null,
                                        33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                msg.setData(bundle);
                                client.send(msg);
                            } catch (Exception e1) {
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Filters come from a category search for page "1"; object5 of the result must hold an
     * ArrayList of FilterModel or the cast throws and no reply is sent.
     */
    private void searchSpringFilterRequest(Message message, CategoryModel categoryModel, IntegrationsModel integrationsModel) {
        try {
            final Messenger client = message.replyTo;
            ProductSearch2 searchService = ProductSearch2.getInstance();
            searchService.searchByCategory(mContext, integrationsModel, categoryModel, "1", "", "", true, mContext.getString(AppResources.StringKeys.sessionTagKey)).a(io.a.a.b.a_2.a())
                    .b(io.a.i.a_2.b())
                    .a(new h_2<ConfigModel>() {
                        @Override
                        public void onSubscribe(io.a.b.b_2 d) {

                        }

                        @Override
                        public void onNext(ConfigModel configModel) {
                            try {
                                Message msg = Message.obtain(null,
                                        33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringKeys.resultsKey), (ArrayList<FilterModel>) configModel.object5);
                                msg.setData(bundle);
                                client.send(msg);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        // On error this path sends nothing, unlike the generic and Searchanise
                        // paths, so the client gets no failure reply.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
        }

    }

    /**
     * Same page "1" category search and object5 cast as the SearchSpring path, using the shared
     * Boost Commerce instance.
     */
    private void boostCommerceFilterRequest(Message message, CategoryModel categoryModel, IntegrationsModel integrationsModel) {
        try {
            final Messenger client = message.replyTo;
            BoostCommerceSearch searchService = BoostCommerceSearch.getSharedInstance();
            searchService.searchCollection(mContext, integrationsModel, categoryModel, "1", "", "", true, mContext.getString(AppResources.StringKeys.sessionTagKey)).a(io.a.a.b.a_2.a())
                    .b(io.a.i.a_2.b())
                    .a(new h_2<ConfigModel>() {
                        @Override
                        public void onSubscribe(io.a.b.b_2 d) {

                        }

                        @Override
                        public void onNext(ConfigModel configModel) {
                            try {
                                Message msg = Message.obtain(null,
                                        33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG", mContext.getString(AppResources.StringKeys.resultsKey));
                                bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringKeys.resultsKey), (ArrayList<FilterModel>) configModel.object5);
                                msg.setData(bundle);
                                client.send(msg);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        // No failure reply is sent here either; the client only hears about
                        // successful loads.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
        }

    }

    /*
        QR Code
     */

    private void _handleQRCodeRequest(Message message) {
        try {
            Bundle bundle = message.getData();
            if (bundle != null) {
                String qrCode = bundle.getString(mContext.getString(AppResources.StringKeys.searchKey));
                final Messenger client = message.replyTo;
                // The task gets the original what, the reply messenger and the full bundle, and
                // replies to the client itself.
                new ProductByBarcodeTask(message.what, message.replyTo, mContext, qrCode, bundle, true).fetchProducts();
            } else {
                try {
                    Message msg = Message.obtain(null,
                            7);
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("REQUEST_STATUS", false);
                    msg.setData(bundle1);
                    message.replyTo.send(msg);
                } catch (Exception e) {
                    // Failure to send the error reply is reported as a crash with the app id and
                    // this class name, because the client cannot be told.
                    new CrashReportTask(mContext, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception ignored) {
        }
    }

}
