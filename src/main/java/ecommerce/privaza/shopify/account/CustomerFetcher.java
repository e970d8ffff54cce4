/*
 * Fetches a customer's profile from an AccessTokenModel and returns it through a ResponseCallback.
 * fetchCustomer saves the identifier in a shared field, queries the customer with the
 * CustomerFields selection, and enqueues the call on the ClientFactory's handler.
 * handleCustomerResponse maps the result with toCustomerModelWithToken, using the identifier the
 * lambda restored just before.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.Error;

import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.model.CustomerModel;
import ecommerce.privaza.shopify.service.query.CustomerFields;

import java.util.List;

public final class CustomerFetcher {
    private Context context;
    private final ClientFactory repository;
    private final GraphClient client;
    /**
     * Set again from each call's response callback just before the response handler reads it, so
     * each result is mapped with the token of its own call.
     */
    private CustomerModel.AccessTokenModel customerIdentifier;

    public CustomerFetcher(Context context, ClientFactory repository, GraphClient client) {
        this.repository = repository;
        this.client = client;
        this.context = context;
    }

    /**
     * Returns a marker whose call cancels the request. Both lambdas capture the customerIdentifier
     * parameter, so the query is built and the result is mapped with the same identifier.
     */
    public ServiceCallbacks.MarkerCallback fetchCustomer(CustomerModel.AccessTokenModel customerIdentifier, ServiceCallbacks.ResponseCallback<CustomerModel> callback) {
        this.customerIdentifier = customerIdentifier;
        Storefront.QueryRootQuery root = Storefront.query(query -> buildCustomerQuery(customerIdentifier, query));
        QueryGraphCall call = client.queryGraph(root);
        call.enqueue(repository.getHandler(), result -> {
            this.customerIdentifier = customerIdentifier;
            return handleCustomerResponse(callback, result);
        });
        return call::cancel;
    }

    private static void buildCustomerQuery(CustomerModel.AccessTokenModel customerIdentifier, Storefront.QueryRootQuery query) {
        // customerIdentifier.accessToken supplies the token argument, and CustomerFields decides
        // which customer fields come back.
        query.customer(customerIdentifier.accessToken, new CustomerFields());
    }

    /**
     * A null customer gives onError with an empty-message Throwable. GraphQL errors give the first
     * message, or null when the list is empty, and a transport failure passes its error through.
     * It returns Unit.INSTANCE for the Kotlin callback.
     */
    private Unit handleCustomerResponse(ServiceCallbacks.ResponseCallback callback, GraphCallResult result) {
        if (result instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) result;
            if (!success.getResponse().getHasErrors()) {
                Storefront.Customer customer = ((Storefront.QueryRoot) success.getResponse().getData()).getCustomer();
                if (customer != null) {
                    callback.onResponse(ModelMapper.toCustomerModelWithToken(context,customerIdentifier, customer));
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
