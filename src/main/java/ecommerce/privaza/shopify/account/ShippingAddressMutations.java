package ecommerce.privaza.shopify.account;

import kotlin.Unit;

import com.shopify.a.a.e_2;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.h;
import com.shopify.buy3.p;

import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;

/**
 * Updates the shipping address of an existing checkout and returns the checkout as read with
 * CheckoutQueryFields.
 */
public class ShippingAddressMutations {
    private final ClientFactory apiClient;
    private final GraphClient graphClient;

    public ShippingAddressMutations(ClientFactory apiClient, GraphClient graphClient) {
        this.apiClient = apiClient;
        this.graphClient = graphClient;
    }

    private static void applyShippingPayloadQuery(Storefront.CheckoutShippingAddressUpdateV2PayloadQuery query) {
        // This selection decides which checkout fields the handler can pass to
        // ModelMapper.toCheckoutModel.
        query.checkout(new CheckoutQueryFields());
    }

    private static void applyShippingAddressMutation(Storefront.MailingAddressInput address, e_2 checkoutId, Storefront.MutationQuery mutationQuery) {
        mutationQuery.checkoutShippingAddressUpdateV2(address, checkoutId, shippingQuery -> applyShippingPayloadQuery(shippingQuery));
    }

    /*
     * This does not dynamic checkout definition
     * Updates the shipping address of an existing checkout.
     */
    public ServiceCallbacks.MarkerCallback updateShippingAddress(e_2 checkoutId, Storefront.MailingAddressInput address, final ServiceCallbacks.ResponseCallback<CheckoutModel> callback) {
        final Storefront.MutationQuery query = Storefront.mutation(mutationQuery -> applyShippingAddressMutation(address, checkoutId, mutationQuery));

        p call = graphClient.a(query);
        call.a(apiClient.getHandler(), graphResponse ->
                handleShippingAddressResponse(callback, graphResponse));

        return call::a;
    }

    /**
     * Has the same shape as handleAssociateResponse: one callback call per response. A missing
     * payload or a missing checkout gives onError(null), and neither GraphQL errors nor
     * checkoutUserErrors are read.
     */
    private static Unit handleShippingAddressResponse(ServiceCallbacks.ResponseCallback callback, h graphResponse) {
        if (graphResponse instanceof h.b_2) {
            Storefront.Mutation mutation = (Storefront.Mutation) ((h.b_2) graphResponse).a().a();
            if (mutation.getCheckoutShippingAddressUpdateV2() != null) {
                if (mutation.getCheckoutShippingAddressUpdateV2().getCheckout() != null) {
                    CheckoutModel checkoutModel = ModelMapper.toCheckoutModel(mutation.getCheckoutShippingAddressUpdateV2().getCheckout());
                    callback.onResponse(checkoutModel);
                } else {
                    callback.onError(null);
                }
            } else {
                callback.onError(null);
            }

        } else {
            // Responses other than h.b_2 are cast to h.a_2, and its Throwable is forwarded
            // unchanged.
            Throwable throwable = ((h.a_2) graphResponse).a();
            callback.onError(throwable);
        }
        return Unit.INSTANCE;
    }


}
