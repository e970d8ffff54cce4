/*
 * Updates a customer's profile with the Storefront customerUpdate mutation and reports the updated
 * customer through a SuccessCallback. updateCustomer builds the mutation from the access token and
 * input, asking for the customer fields and any customer user errors. It enqueues the mutation on
 * the ClientFactory's handler. handleCustomerUpdateResponse then separates a successful update
 * from rejected input and transport or GraphQL errors, filling a ResponseModel for the caller when
 * there is something to report.
 */
package ecommerce.privaza.shopify.account;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.MutationGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.Error;

import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.service.query.CustomerFields;

import java.util.List;

import privaza.android.baselib.model.ResponseModel;

public final class CustomerUpdater {
    private final ClientFactory repository;
    private final GraphClient client;

    public CustomerUpdater(ClientFactory repository, GraphClient client) {
        this.repository = repository;
        this.client = client;
    }

    private static void buildCustomerUpdateQuery(Storefront.CustomerUpdatePayloadQuery q) {
        // The payload asks for the updated customer, plus user errors with their field, message
        // and code.
        q.customer(new CustomerFields()).customerUserErrors(CustomerUpdater::buildUserErrorQuery);
    }

    private static void buildUserErrorQuery(Storefront.CustomerUserErrorQuery q) {
        q.field().message().code();
    }

    private static void buildCustomerUpdateMutation(String accessToken, Storefront.CustomerUpdateInput input, Storefront.MutationQuery root) {
        root.customerUpdate(accessToken, input, CustomerUpdater::buildCustomerUpdateQuery);
    }

    /**
     * The returned marker is a method reference to call.cancel, so the caller can abort the
     * mutation.
     */
    public ServiceCallbacks.MarkerCallback updateCustomer(String accessToken, Storefront.CustomerUpdateInput input, ServiceCallbacks.SuccessCallback<Storefront.Customer> callback) {
        MutationGraphCall call = client.mutateGraph(Storefront.mutation(root -> buildCustomerUpdateMutation(accessToken, input, root)));
        call.enqueue(repository.getHandler(), result -> handleCustomerUpdateResponse(callback, result));
        return call::cancel;
    }

    /**
     * A transport failure passes its error with a null model. An error list that is present but
     * empty also yields onModelError(null, null).
     */
    private static Unit handleCustomerUpdateResponse(ServiceCallbacks.SuccessCallback callback, GraphCallResult result) {
        ResponseModel model = new ResponseModel();
        if (result instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) result;
            if (!success.getResponse().getHasErrors()) {
                Storefront.Mutation updatedCustomer = (Storefront.Mutation) success.getResponse().getData();
                // A null customer means the input was rejected. The first user error's code name
                // and message are copied into the ResponseModel, so the caller can branch on
                // responseCodeString.
                if (updatedCustomer.getCustomerUpdate().getCustomer() != null) {
                    callback.onSuccess(updatedCustomer.getCustomerUpdate().getCustomer());
                } else {
                    List<Storefront.CustomerUserError> errors = updatedCustomer.getCustomerUpdate().getCustomerUserErrors();
                    if (errors != null && errors.size() > 0) {
                        model.setResponseCodeString(errors.get(0).getCode().name());
                        model.setResponse(errors.get(0).getMessage());
                        callback.onModelError(new Throwable(errors.get(0).getMessage()), model);
                    } else {
                        callback.onModelError(null, null);
                    }
                }
            } else {
                // Top-level GraphQL errors fill only the response message; responseCodeString
                // stays unset in this branch.
                List<Error> errors =  success.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    model.setResponse(errors.get(0).message());
                    callback.onModelError(new Throwable(errors.get(0).message()), model);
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
