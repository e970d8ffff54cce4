/*
 * Links a customer, identified by an access token, to an existing checkout through the Storefront
 * checkoutCustomerAssociateV2 mutation. associateCustomer builds a mutation whose payload selects
 * only the checkout, using CheckoutQueryFields, and enqueues it on the ClientFactory handler.
 * handleAssociateResponse maps a returned checkout to a CheckoutModel for onResponse, while a
 * successful result without one gives onError(null). The returned MarkerCallback cancels the call.
 */
package ecommerce.privaza.shopify.account;

import kotlin.Unit;

import com.shopify.graphql.support.ID;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.MutationGraphCall;

import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;

public final class CustomerAssociateMutations {
    private final ClientFactory apiClient;
    private final GraphClient graphClient;

    public CustomerAssociateMutations(ClientFactory apiClient, GraphClient graphClient) {
        this.apiClient = apiClient;
        this.graphClient = graphClient;
    }

    /**
     * Both the checkout ID and the customer access token are sent as the mutation's arguments,
     * with the token passed as given.
     */
    private static void applyAssociateMutation(ID checkoutId, String customerAccessToken, Storefront.MutationQuery mutationQuery) {
        mutationQuery.checkoutCustomerAssociateV2(checkoutId, customerAccessToken,
                checkoutCustomerAssociatePayloadQuery -> applyAssociatePayloadQuery(checkoutCustomerAssociatePayloadQuery));
    }

    /**
     * No checkoutUserErrors are selected, so the handler has no message to report when the
     * checkout is missing.
     */
    private static void applyAssociatePayloadQuery(Storefront.CheckoutCustomerAssociateV2PayloadQuery checkoutCustomerAssociatePayloadQuery) {
        checkoutCustomerAssociatePayloadQuery.checkout(new CheckoutQueryFields());
    }

    /*
     * Associates a customer to an existing checkout.
     */
    public ServiceCallbacks.MarkerCallback associateCustomer(ID checkoutId, String customerAccessToken, final ServiceCallbacks.ResponseCallback<CheckoutModel> callback) {
        // Only builds the mutation; the request is sent by mutateGraph and enqueue below.
        final Storefront.MutationQuery mutationQuery = Storefront.mutation(mutationQuery1 -> applyAssociateMutation(checkoutId, customerAccessToken, mutationQuery1));
        MutationGraphCall call = graphClient.mutateGraph(mutationQuery);
        // The lambda captures only the callback; the handler is static and keeps no state between
        // calls.
        call.enqueue(apiClient.getHandler(), graphResponse ->
                handleAssociateResponse(callback, graphResponse));

        return call::cancel;
    }

    /**
     * Success is judged only from the data: a null Mutation, a null payload or a null checkout
     * each produce onError(null) with no message.
     */
    private static Unit handleAssociateResponse(ServiceCallbacks.ResponseCallback callback, GraphCallResult graphResponse) {
        if (graphResponse instanceof GraphCallResult.Success) {
            Storefront.Mutation mutation = (Storefront.Mutation) ((GraphCallResult.Success) graphResponse).getResponse().getData();
            // For example, data with a payload but a null checkout reaches the inner else and
            // reports onError(null).
            if (mutation != null && mutation.getCheckoutCustomerAssociateV2() != null) {
                if (mutation.getCheckoutCustomerAssociateV2().getCheckout() != null) {
                    CheckoutModel checkoutModel = ModelMapper.toCheckoutModel(mutation.getCheckoutCustomerAssociateV2().getCheckout());
                    callback.onResponse(checkoutModel);
                } else {
                    callback.onError(null);
                }
            } else {
                callback.onError(null);
            }


        } else {
            // Any response other tha GraphCallResult.Success is cast to GraphCallResult.Failure, and its Throwable is passed on
            // unchanged.
            Throwable throwable = ((GraphCallResult.Failure) graphResponse).getError();
            callback.onError(throwable);
        }
        // Unit.INSTANCE is returned because the listener given to enqueue is a Kotlin function
        // returning Unit.
        return Unit.INSTANCE;
    }
}
