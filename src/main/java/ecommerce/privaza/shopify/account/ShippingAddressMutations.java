/*
 * Replaces the shipping address of a checkout through the Storefront
 * checkoutShippingAddressUpdateV2 mutation and reports the updated checkout. updateShippingAddress
 * builds the mutation from the address input and checkout ID, selects only the checkout through
 * CheckoutQueryFields, and enqueues it on the ClientFactory handler. handleShippingAddressResponse
 * maps the returned checkout to a CheckoutModel, and the MarkerCallback that updateShippingAddress
 * returns cancels the call.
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

public class ShippingAddressMutations {
    private final ClientFactory apiClient;
    private final GraphClient graphClient;

    public ShippingAddressMutations(ClientFactory apiClient, GraphClient graphClient) {
        this.apiClient = apiClient;
        this.graphClient = graphClient;
    }

    /**
     * Only the checkout is selected from the payload; user errors are not requested, so failures
     * reach the caller without a message.
     */
    private static void applyShippingPayloadQuery(Storefront.CheckoutShippingAddressUpdateV2PayloadQuery query) {
        query.checkout(new CheckoutQueryFields());
    }

    private static void applyShippingAddressMutation(Storefront.MailingAddressInput address, ID checkoutId, Storefront.MutationQuery mutationQuery) {
        // The mutation takes the address before the checkout ID, the reverse of the public
        // method's parameter order.
        mutationQuery.checkoutShippingAddressUpdateV2(address, checkoutId, shippingQuery -> applyShippingPayloadQuery(shippingQuery));
    }

    /*
     * This does not dynamic checkout definition
     * Updates the shipping address of an existing checkout.
     */
    public ServiceCallbacks.MarkerCallback updateShippingAddress(ID checkoutId, Storefront.MailingAddressInput address, final ServiceCallbacks.ResponseCallback<CheckoutModel> callback) {
        // The lambda captures address and checkoutId, and the query is fully built before
        // mutateGraph sends it.
        final Storefront.MutationQuery query = Storefront.mutation(mutationQuery -> applyShippingAddressMutation(address, checkoutId, mutationQuery));

        MutationGraphCall call = graphClient.mutateGraph(query);
        // The response is handled later on the handler from apiClient, so the method returns
        // before the address is updated.
        call.enqueue(apiClient.getHandler(), graphResponse ->
                handleShippingAddressResponse(callback, graphResponse));

        return call::cancel;
    }

    private static Unit handleShippingAddressResponse(ServiceCallbacks.ResponseCallback callback, GraphCallResult graphResponse) {
        if (graphResponse instanceof GraphCallResult.Success) {
            Storefront.Mutation mutation = (Storefront.Mutation) ((GraphCallResult.Success) graphResponse).getResponse().getData();
            // Null data, a null payload and a null checkout all end in onError(null); for example,
            // a payload returned without a checkout gives the caller no message.
            if (mutation != null && mutation.getCheckoutShippingAddressUpdateV2() != null) {
                if (mutation.getCheckoutShippingAddressUpdateV2().getCheckout() != null) {
                    // The mapping sees only the checkout fields that CheckoutQueryFields selected.
                    CheckoutModel checkoutModel = ModelMapper.toCheckoutModel(mutation.getCheckoutShippingAddressUpdateV2().getCheckout());
                    callback.onResponse(checkoutModel);
                } else {
                    callback.onError(null);
                }
            } else {
                callback.onError(null);
            }

        } else {
            // Responses other tha GraphCallResult.Success are cast to GraphCallResult.Failure, and its Throwable is forwarded
            // unchanged.
            Throwable throwable = ((GraphCallResult.Failure) graphResponse).getError();
            callback.onError(throwable);
        }
        return Unit.INSTANCE;
    }


}
