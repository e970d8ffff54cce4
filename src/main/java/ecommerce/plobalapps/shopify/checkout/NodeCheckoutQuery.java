package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.service.cart.CheckoutClient;
import ecommerce.plobalapps.shopify.cart.ClientException;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.model.ErrorModel;

import io.a.j_2;
import io.a.n;

/**
 * Fetches checkout object.
 */
public final class NodeCheckoutQuery {

    private final CheckoutClient client;

    public NodeCheckoutQuery(com.shopify.buy3.GraphClient graphClient) {
        client = new CheckoutClient(graphClient);
    }

    /**
     * Returns checkout object.
     *
     * @param checkoutId The Checkout checkoutId.
     * @param checkoutQueryDefinition Query definition of checkout fields for the response to include.
     * @return Rx stream with the retrieved checkout.
     */
    public j_2<CheckoutModel> queryCheckout(String checkoutId, final Storefront.CheckoutQueryDefinition checkoutQueryDefinition) {
        // The checkout is fetched through the generic node query; the cast selects that overload.
        return client.execute(checkoutId, (Storefront.NodeQueryDefinition) query -> nodeQuery(checkoutQueryDefinition, query))
                .b(ModelMapper::toCheckoutModel).c(NodeCheckoutQuery::toServiceError);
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
    private static n toServiceError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return j_2.a(new ErrorModel(error.getMessage()));
        }
        return j_2.a(error);
    }
}
