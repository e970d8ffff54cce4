/*
 * Fetches one page of a collection's products, sorted by sortKey and narrowed by filter, and posts
 * the result to the Messenger using messageWhat. The page number is sent back as the TAG and
 * decides the end-of-list and featured flags. The query callback forwards only the product list;
 * the end cursor, the end flag and the returned ConfigModel are ignored. A missing graph client or
 * a query error leads to sendEmptyResult. On a first page while online, that path still reports
 * success with an empty list; otherwise it reports a products_error failure.
 */
package ecommerce.privaza.shopify.cart3;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.account.CollectionSortedQuery;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;

import java.util.ArrayList;

import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.analytics.AppSession;
import privaza.android.baselib.analytics.CrashReportTask;
import privaza.android.baselib.analytics.Logger;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.ConnectivityChecker;
import privaza.android.baselib.network.ResponseHandler;

public class ProductListTask extends ResponseHandler {
    private int messageWhat;
    private Context context = null;
    private Messenger messenger = null;
    private String pageNumber;
    private String collectionId;
    private String sortKey;
    private Bundle extras;
    private String filter;
    private Utility utility;
    private SDKUtility sdkUtility;
    private boolean featuredOnly;
    private AppSession database;

    public ProductListTask(int messageWhat, Messenger messenger, Context context, String collectionId, String sortKey, String pageNumber, Bundle bundle, String filter, boolean featuredOnly) {
        this.messageWhat = messageWhat;
        this.messenger = messenger;
        this.context = context;
        this.sortKey = sortKey;
        this.collectionId = collectionId;
        this.pageNumber = pageNumber;
        this.extras = bundle;
        this.filter = filter;
        utility = Utility.getInstance(context);
        sdkUtility = SDKUtility.getInstance(this.context);
        database = AppSession.getInstance(this.context);
        this.featuredOnly = featuredOnly;
    }

    public void execute() {
        // Without a graph client no query is attempted, and the empty-result path replies at once.
        if (SDKUtility.graphClient() != null) {
            final ConfigModel configModel = new ConfigModel();
            // featuredOnly and the products resource string are passed to the query object. The
            // ConfigModel created here is filled by the query and handed back as the fourth
            // response value.
            new CollectionSortedQuery(ClientFactory.getInstance(), SDKUtility.graphClient(), context, context.getString(R.string.products), featuredOnly).fetchCollectionSorted(collectionId, configModel, sortKey, filter, new ServiceCallbacks.QuadResponseCallback() {
                @Override
                public void onResponse(Object o, Object o2, Object o3, Object o4) {
                    handleProducts((ArrayList<ProductModel>) o, (String) o2, (Boolean) o3, (ConfigModel) o4);
                }

                // endCursor, isProductEnd and the returned ConfigModel are dropped here, so paging
                // relies only on pageNumber and the list size.
                public void handleProducts(ArrayList<ProductModel> products, String endCursor, Boolean isProductEnd, final ConfigModel configModel) {
                    sendProducts(products);
                }

                @Override
                public void onError(Throwable throwable) {
                    sendEmptyResult();
                }
            });
        } else {
            sendEmptyResult();
        }
    }

    private void sendProducts(ArrayList<ProductModel> products) {
        try {
            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            // pageNumber must parse as an int. Otherwise the exception goes to CrashReportTask and
            // no message is sent.
            int current_page = Integer.parseInt(pageNumber);
            // Example: an empty list on page "3" sets products_end true, while an empty list on
            // page "1" sets it false.
            if (products.size() == 0 && current_page > 1) {
                bundle.putBoolean("products_end", true);
            } else {
                bundle.putBoolean("products_end", false);
            }

            // is_featured_product is set only when products exist or the page is beyond 1. An
            // empty first page leaves it absent.
            if (products.size() > 0 || current_page > 1) {
                bundle.putBoolean("is_featured_product", true);
            }
            bundle.putParcelableArrayList(context.getResources().getString(R.string.product_list), products);

            // The TAG carries the page number string so the receiver can match the reply to the
            // request.
            bundle.putString("TAG", pageNumber);
            bundle.putBoolean("REQUEST_STATUS", true);
            message.setData(bundle);
            messenger.send(message);
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    private void sendEmptyResult() {
        try {
            Logger.debug("appdebug", "Failed to get customer details");
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            String message = "";
            boolean status = false;
            try {
                // Pages below 2 while online are treated as an empty but successful result. Any
                // later page, or a page fetched while offline, becomes a failure.
                int page = Integer.parseInt(pageNumber);

                ConnectivityChecker connectivityChecker = ConnectivityChecker.getInstance(context);

                if (page < 2) {
                    if (!connectivityChecker.isOnline()) {
                        message = context.getResources().getString(R.string.products_error);
                    } else {
                        // This marks the caller's extras bundle with has_json_error. If extras is
                        // null, the put throws and the inner catch turns the reply into the
                        // products_error failure.
                        extras.putString(context.getString(R.string.has_json_error), context.getString(R.string.products));
                        bundle.putString(context.getString(R.string.life_of_catch), "no_api_call");
                        bundle.putBoolean("products_end", true);
                        bundle.putParcelableArrayList(context.getString(R.string.product_list), new ArrayList<ProductModel>());
                        status = true;
                    }
                } else {
                    message = context.getResources().getString(R.string.products_error);
                }
            } catch (Exception e) {
                // Parse errors and any other errors in the branch above fall back to the
                // products_error reason with status false.
                message = context.getResources().getString(R.string.products_error);

            }
            // failure_reason is always present; it is an empty string on the online first-page
            // success.
            bundle.putString(context.getResources().getString(R.string.failure_reason), message);
            bundle.putBoolean("REQUEST_STATUS", status);
            msg.setData(bundle);
            messenger.send(msg);
        } catch (Exception e) {
            new CrashReportTask(context, e, AppConfig.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
