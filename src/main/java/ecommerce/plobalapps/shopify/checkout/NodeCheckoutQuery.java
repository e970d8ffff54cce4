package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.service.cart.CheckoutClient;
import ecommerce.plobalapps.shopify.cart.ClientException;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.model.ErrorModel;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Fetches checkout object.
 */
public final class NodeCheckoutQuery {

    private final CheckoutClient client;

    public NodeCheckoutQuery(com.shopify.buy3.i graphClient) {
        client = new CheckoutClient(graphClient);
    }

    /**
     * Returns checkout object.
     *
     * @param checkoutId The Checkout checkoutId.
     * @param checkoutQueryDefinition Query definition of checkout fields for the response to include.
     * @return Rx stream with the retrieved checkout.
     */
    public Single<CheckoutModel> queryCheckout(String checkoutId, final Storefront.CheckoutQueryDefinition checkoutQueryDefinition) {
        // The checkout is fetched through the generic node query; the cast selects that overload.
        return client.execute(checkoutId, (Storefront.NodeQueryDefinition) query -> nodeQuery(checkoutQueryDefinition, query))
                .map(ModelMapper::toCheckoutModel).onErrorResumeNext(NodeCheckoutQuery::toServiceError);
    }

    /**
     * Checkout fields apply only when the node turns out to be a Checkout.
     */
    private static void nodeQuery(Storefront.CheckoutQueryDefinition checkoutQueryDefinition, Storefront.NodeQuery q) {
        q.onCheckout(checkoutQueryDefinition);
    }

    /**
     * Wraps a ClientException's message in an ErrorModel and re-emits other errors unchanged.
     */
    private static SingleSource toServiceError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return Single.error(new ErrorModel(error.getMessage()));
        }
        return Single.error(error);
    }
}
