/*
 * Each method wraps either a node query or a mutation with StorefrontObservables, casts or unpacks
 * the result in map, and subscribes on the io scheduler. Only mutateShippingLine checks checkout
 * user errors, which it does through CheckoutClient.checkout.
 */
package ecommerce.plobalapps.shopify.service.cart;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.service.StorefrontObservables;
import ecommerce.privaza.shopify.mapping.Preconditions;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Storefront reads and the shipping-line mutation around one checkout: its available shipping
 * rates, a payment node, and choosing a shipping rate.
 */
public final class StorefrontCheckoutService {
    private final GraphClient graphClient;

    public StorefrontCheckoutService(GraphClient graphClient) {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    /**
     * Queries the checkout node with the given fields and emits its available shipping rates.
     */
    public Single<Storefront.AvailableShippingRates> fetchCheckout(String checkoutId, Storefront.CheckoutQueryDefinition query) {
        // The caller's fields apply through onCheckout, so they are requested only when the node
        // is a checkout. Of the result, only the availableShippingRates field is emitted.
        Storefront.QueryRootQuery queryRoot = Storefront.query(root -> root.node(new ID(checkoutId), node -> node.onCheckout(query)));
        return StorefrontObservables.queryObservable(graphClient.queryGraph(queryRoot))
                .map(root -> ((Storefront.Checkout) root.getNode()).getAvailableShippingRates())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Queries a payment node with the given fields.
     */
    public Single<Storefront.Payment> queryNode(String paymentId, Storefront.NodeQueryDefinition query) {
        Storefront.QueryRootQuery queryRoot = Storefront.query(root -> root.node(new ID(paymentId), query));
        // The caller's definition is applied to the node directly, so it has to select the payment
        // fields itself. A node of another type fails the cast in map and becomes the Single's
        // error.
        return StorefrontObservables.queryObservable(graphClient.queryGraph(queryRoot))
                .map(root -> (Storefront.Payment) root.getNode())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Chooses the shipping rate with the given handle and emits the updated checkout; checkout user
     * errors, where the query selects them, fail the stream with a ClientException.
     */
    public Single<Storefront.Checkout> mutateShippingLine(String checkoutId, String shippingRateHandle,
                                                          Storefront.CheckoutShippingLineUpdatePayloadQueryDefinition query) {
        // The checkout id comes before the rate handle, in both this signature and the mutation
        // call.
        Storefront.MutationQuery mutation = Storefront.mutation(root -> root.checkoutShippingLineUpdate(new ID(checkoutId), shippingRateHandle, query));
        return StorefrontObservables.mutationObservable(graphClient.mutateGraph(mutation))
                .map(m -> CheckoutClient.checkout(m.getCheckoutShippingLineUpdate().getCheckout(), m.getCheckoutShippingLineUpdate().getCheckoutUserErrors()))
                .subscribeOn(Schedulers.io());
    }
}
