/*
 * Fetches a single order by its global id and maps it to an OrderModel for a ResponseCallback.
 * fetchOrderById turns a string id into a GraphQL ID and calls fetchOrder. fetchOrder builds a
 * node query whose order fragment uses OrderFields with an image selection, and enqueues it on the
 * ClientFactory's handler. handleOrderResponse maps the returned node through ModelMapper.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.query.OrderFields;

public final class OrderFetcher {
    private final String orderId;
    private final ClientFactory repository;
    private final GraphClient client;
    private final Context context;
    private int imageSize = 240;

    public OrderFetcher(
            ClientFactory repository,
            GraphClient client,
            Context context,
            String orderId) {
        this.repository = repository;
        this.client = client;
        this.context = context;
        this.orderId = orderId;
    }

    /**
     * Wraps the IDutility.getEndPointwithID result for id as a GraphQL ID and delegates to
     * fetchOrder, which returns the cancel marker.
     */
    public ServiceCallbacks.MarkerCallback fetchOrderById(String id, ServiceCallbacks.ResponseCallback<CustomerModel.OrderModel> callback) {
        ID gid = new ID(IDutility.getEndPointwithID("", id));
        return fetchOrder(gid, callback);
    }

    private void buildOrderNodeQuery(ID id, Storefront.QueryRootQuery query) {
        query.node(id, this::buildOnOrderQuery);
    }

    private void buildOnOrderQuery(Storefront.NodeQuery query1) {
        // The order fields come from OrderFields, with an image selection built from the
        // orderImageQuery string resource.
        query1.onOrder(new OrderFields(ImageQueryGenerator.INSTANCE.getImageQuery(context,context.getString(AppResources.StringKeys.orderImageQuery), -1)));
    }

    public ServiceCallbacks.MarkerCallback fetchOrder(ID id, ServiceCallbacks.ResponseCallback<CustomerModel.OrderModel> callback) {
        Storefront.QueryRootQuery root = Storefront.query(query -> buildOrderNodeQuery(id, query));
        QueryGraphCall call = client.queryGraph(root);
        call.enqueue(repository.getHandler(), result -> handleOrderResponse(callback, result));
        return call::cancel;
    }

    /**
     * A missing data root, a missing node, or a null mapper result is reported as onError with an
     * empty-message Throwable. A transport failure passes its own error through.
     */
    private Unit handleOrderResponse(ServiceCallbacks.ResponseCallback callback, GraphCallResult result) {
        if (result instanceof GraphCallResult.Success) {
            Storefront.QueryRoot response = (Storefront.QueryRoot) ((GraphCallResult.Success) result).getResponse().getData();
            if (response == null || response.getNode() == null) {
                callback.onError(new Throwable(""));
                return Unit.INSTANCE;
            }
            // The cast holds only when the id refers to an order, because the query fills only the
            // order fragment.
            Storefront.Order order = (Storefront.Order) response.getNode();
            CustomerModel.OrderModel orderModel = ModelMapper.toOrderModel(context, order);
            if (orderModel != null) {
                callback.onResponse(orderModel);
            } else {
                callback.onError(new Throwable(""));
            }
        } else {
            callback.onError(((GraphCallResult.Failure) result).getError());
        }
        return Unit.INSTANCE;
    }
}
