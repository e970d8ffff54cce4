/*
 * Loads one page of a customer's orders, requested in reverse order. It reports them as a
 * ConfigModel holding the mapped orders, the cursor for the next page and whether one exists.
 * fetchOrders builds a customer query whose orders field takes a page size, a reverse flag and an
 * optional after-cursor, plus an OrderConnectionFields selection that includes an image query. The
 * call is enqueued on the ClientFactory's handler, and handleOrdersResponse builds the model from
 * the returned connection.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.text.TextUtils;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.Error;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.query.OrderConnectionFields;

import java.util.List;

import privaza.android.baselib.model.ConfigModel;

public final class CustomerOrdersFetcher {
    private Context context;
    private final ClientFactory repository;
    private final GraphClient client;
    private CustomerModel.AccessTokenModel customerIdentifier;

    public CustomerOrdersFetcher(
            Context context,
            ClientFactory repository,
            GraphClient client) {
        this.repository = repository;
        this.client = client;
        this.context = context;
    }

    /**
     * Pass a null or empty cursor for the first page. For each later page, pass the object2 value
     * from the previous response. The returned marker cancels the request.
     */
    public ServiceCallbacks.MarkerCallback fetchOrders(CustomerModel.AccessTokenModel customerIdentifier, String cursor, ServiceCallbacks.ResponseCallback<ConfigModel> callback) {
        this.customerIdentifier = customerIdentifier;
        Storefront.QueryRootQuery root = Storefront.query(query -> buildCustomerQuery(customerIdentifier, cursor, query));
        QueryGraphCall call = client.queryGraph(root);
        call.enqueue(repository.getHandler(), result -> handleOrdersResponse(callback, result));
        return call::cancel;
    }

    private void buildCustomerQuery(CustomerModel.AccessTokenModel customerIdentifier, String cursor, Storefront.QueryRootQuery query) {
        query.customer(customerIdentifier.accessToken, q -> buildOrdersQuery(cursor, q));
    }

    private static void setOrdersArguments(String cursor,
                                           Storefront.CustomerQuery.OrdersArguments args) {
        // A page holds 10 orders. TextUtils.isEmpty treats both null and an empty cursor as no
        // after-cursor, so either starts from the beginning.
        args.first(10)
                .reverse(true)
                .after(TextUtils.isEmpty(cursor) ? null : cursor);
    }

    private void buildOrdersQuery(String cursor, Storefront.CustomerQuery q) {
        // The order image selection comes from ImageQueryGenerator, built from the orderImageQuery
        // string resource.
        q
                .orders(args -> setOrdersArguments(cursor, args),
                        new OrderConnectionFields(ImageQueryGenerator.INSTANCE.getImageQuery(context,context.getString(AppResources.StringKeys.orderImageQuery), -1)));
    }

    /**
     * Error routing matches the other fetchers: a null customer gives an empty-message Throwable,
     * GraphQL errors give the first message or null, and a transport failure passes its error
     * through.
     */
    private Unit handleOrdersResponse(ServiceCallbacks.ResponseCallback callback, GraphCallResult result) {
        if (result instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) result;
            if (!success.getResponse().getHasErrors()) {
                Storefront.Customer customer = ((Storefront.QueryRoot) success.getResponse().getData()).getCustomer();
                if (customer != null) {
                    ConfigModel model = new ConfigModel();
                    List<CustomerModel.OrderModel> orderModels = ModelMapper.toOrderModels(context,customer.getOrders());
                    model.object1= orderModels;

                    Storefront.OrderConnection orders = customer.getOrders();
                    // object2 is the cursor of the last edge. With no edges it stays unset.
                    if (null != orders && null != orders.getEdges() && orders.getEdges().size()>0) {
                        model.object2 = orders.getEdges().get(orders.getEdges().size()-1).getCursor();
                    }
                    // hasNextPage tells the caller whether to fetch again with object2 as the
                    // cursor. For example, 10 edges with hasNextPage true means object2 holds the
                    // tenth edge's cursor and another page exists.
                    model.object3 = customer.getOrders().getPageInfo().getHasNextPage();

                    callback.onResponse(model);
                } else {
                    callback.onError(new Throwable(""));
                }
            } else {
                List<Error> errors =  success.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    callback.onError(new Throwable(errors.get(0).message()));
                } else {
                    callback.onError(null);
                }
            }
        } else {
            callback.onError(((GraphCallResult.Failure) result).getError());
        }
        return Unit.INSTANCE;
    }
}
