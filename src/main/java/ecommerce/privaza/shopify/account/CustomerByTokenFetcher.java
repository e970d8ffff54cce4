/*
 * Fetches a customer's profile with a customer access token and delivers it as a CustomerModel
 * through a SuccessCallback. fetchCustomerByToken records the token in a shared field, builds a
 * customer query with the CustomerFields selection, and enqueues it on the ClientFactory's
 * handler. When the result arrives, the lambda stores that call's token again, and
 * handleCustomerByTokenResponse then reads the field to map the customer.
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

public final class CustomerByTokenFetcher {
    private Context context;
    private final ClientFactory repository;
    private final GraphClient client;
    /**
     * Set to each call's own token on the handler when its response arrives, just before it is
     * read.
     */
    private Storefront.CustomerAccessToken accessToken;

    public CustomerByTokenFetcher(Context context, ClientFactory repository, GraphClient client) {
        this.repository = repository;
        this.client = client;
        this.context = context;
    }

    /**
     * Returns a marker whose call cancels the request. Both lambdas capture the accessToken
     * parameter, so the query and the mapping each use the token passed to this call.
     */
    public ServiceCallbacks.MarkerCallback fetchCustomerByToken(Storefront.CustomerAccessToken accessToken, ServiceCallbacks.SuccessCallback<CustomerModel> callback) {
        this.accessToken = accessToken;
        Storefront.QueryRootQuery root = Storefront.query(query -> buildCustomerByTokenQuery(accessToken, query));
        QueryGraphCall call = client.queryGraph(root);
        call.enqueue(repository.getHandler(), result -> {
            this.accessToken = accessToken;
            return handleCustomerByTokenResponse(callback, result);
        });
        return call::cancel;
    }

    private static void buildCustomerByTokenQuery(Storefront.CustomerAccessToken accessToken, Storefront.QueryRootQuery query) {
        // Only the raw token string goes into the query; the whole token object is kept for the
        // mapping step.
        query.customer(accessToken.getAccessToken(), new CustomerFields());
    }

    /**
     * Every error goes to onModelError with a null model. A null customer gives an empty-message
     * Throwable, GraphQL errors give the first message or null when the list is empty, and a
     * transport failure passes its own error through.
     */
    private Unit handleCustomerByTokenResponse(ServiceCallbacks.SuccessCallback callback, GraphCallResult result) {
        if (result instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) result;
            if (!success.getResponse().getHasErrors()) {
                Storefront.Customer customer = ((Storefront.QueryRoot) success.getResponse().getData()).getCustomer();
                if (customer != null) {
                    // ModelMapper receives both the token and the customer, so the resulting
                    // CustomerModel is tied to the token used for this request.
                    callback.onSuccess(ModelMapper.toCustomerModel(context,accessToken, customer));
                } else {
                    callback.onModelError(new Throwable(""), null);
                }
            } else {
                List<Error> errors =  success.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    callback.onModelError(new Throwable(errors.get(0).message()), null);
                } else {
                    callback.onModelError(null, null);
                }
            }
        } else {
            callback.onModelError(((GraphCallResult.Failure) result).getError(), null);
        }
        return Unit.INSTANCE;
    }
}
