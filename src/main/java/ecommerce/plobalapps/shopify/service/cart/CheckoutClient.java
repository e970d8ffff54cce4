/*
 * Every mutation method builds a Storefront mutation through mutate(), which sends it through the
 * GraphClient and subscribes on the io scheduler. The method then unpacks the matching payload and
 * passes its checkout and error list to checkout(). checkout() throws ClientException when the
 * list is non-empty, and that throw inside map becomes a failed Single. The execute overloads
 * differ only in their parameter types, so the query definition type decides which mutation runs.
 * StorefrontCheckoutService reuses checkout() for the shipping-line mutation.
 */
package ecommerce.plobalapps.shopify.service.cart;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.service.StorefrontObservables;
import ecommerce.privaza.shopify.cart.ClientException;
import ecommerce.privaza.shopify.mapping.Preconditions;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Runs the Storefront checkout mutations (and the checkout node query) and emits the checkout they
 * return. Checkout user errors in a payload fail the stream with one ClientException holding all
 * their messages.
 */
public final class CheckoutClient {
    private final GraphClient graphClient;

    public CheckoutClient(GraphClient graphClient) {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    public Single<Storefront.Checkout> execute(Storefront.CheckoutCreateInput input,
                                               Storefront.CheckoutCreatePayloadQueryDefinition query) {
        return mutate(root -> root.checkoutCreate(input, query))
                .map(m -> checkout(m.getCheckoutCreate().getCheckout(), m.getCheckoutCreate().getCheckoutUserErrors()));
    }

    public Single<Storefront.Checkout> execute(Storefront.CheckoutAttributesUpdateV2Input input, String checkoutId,
                                               Storefront.CheckoutAttributesUpdateV2PayloadQueryDefinition query) {
        return mutate(root -> root.checkoutAttributesUpdateV2(new ID(checkoutId), input, query))
                .map(m -> checkout(m.getCheckoutAttributesUpdateV2().getCheckout(), m.getCheckoutAttributesUpdateV2().getCheckoutUserErrors()));
    }

    /**
     * Two overloads take a single checkout id, this one and the discount remove; only the query
     * definition type tells them apart, and the node query is a third with the same shape.
     */
    public Single<Storefront.Checkout> execute(String checkoutId,
                                               Storefront.CheckoutCustomerDisassociateV2PayloadQueryDefinition query) {
        return mutate(root -> root.checkoutCustomerDisassociateV2(new ID(checkoutId), query))
                .map(m -> checkout(m.getCheckoutCustomerDisassociateV2().getCheckout(), m.getCheckoutCustomerDisassociateV2().getCheckoutUserErrors()));
    }

    /**
     * Three overloads take two Strings, and their order differs: discount code then checkout id
     * here, checkout id then email, and gift card id then checkout id. Swapping the arguments
     * still compiles.
     */
    public Single<Storefront.Checkout> execute(String discountCode, String checkoutId,
                                               Storefront.CheckoutDiscountCodeApplyV2PayloadQueryDefinition query) {
        // The caller's query is wrapped so that it also selects checkoutUserErrors { message }, so
        // a refused discount code fails the stream even when the caller asked only for the
        // checkout.
        return mutate(root -> root.checkoutDiscountCodeApplyV2(discountCode, new ID(checkoutId), q -> query.define(q.checkoutUserErrors(e -> e.message()))))
                .map(m -> checkout(m.getCheckoutDiscountCodeApplyV2().getCheckout(), m.getCheckoutDiscountCodeApplyV2().getCheckoutUserErrors()));
    }

    public Single<Storefront.Checkout> execute(String checkoutId,
                                               Storefront.CheckoutDiscountCodeRemovePayloadQueryDefinition query) {
        return mutate(root -> root.checkoutDiscountCodeRemove(new ID(checkoutId), query))
                .map(m -> checkout(m.getCheckoutDiscountCodeRemove().getCheckout(), m.getCheckoutDiscountCodeRemove().getCheckoutUserErrors()));
    }

    public Single<Storefront.Checkout> execute(String checkoutId, String email,
                                               Storefront.CheckoutEmailUpdateV2PayloadQueryDefinition query) {
        return mutate(root -> root.checkoutEmailUpdateV2(new ID(checkoutId), email, query))
                .map(m -> checkout(m.getCheckoutEmailUpdateV2().getCheckout(), m.getCheckoutEmailUpdateV2().getCheckoutUserErrors()));
    }

    public Single<Storefront.Checkout> execute(String appliedGiftCardId, String checkoutId,
                                               Storefront.CheckoutGiftCardRemoveV2PayloadQueryDefinition query) {
        // The applied gift card id comes first, both in this signature and in the mutation call.
        return mutate(root -> root.checkoutGiftCardRemoveV2(new ID(appliedGiftCardId), new ID(checkoutId), query))
                .map(m -> checkout(m.getCheckoutGiftCardRemoveV2().getCheckout(), m.getCheckoutGiftCardRemoveV2().getCheckoutUserErrors()));
    }

    public Single<Storefront.Checkout> execute(List<String> giftCardCodes, String checkoutId,
                                               Storefront.CheckoutGiftCardsAppendPayloadQueryDefinition query) {
        // the caller asks for the checkout only; the errors are asked for here, so that a refused code fails the stream
        return mutate(root -> root.checkoutGiftCardsAppend(giftCardCodes, new ID(checkoutId), q -> query.define(q.checkoutUserErrors(e -> e.message()))))
                .map(m -> checkout(m.getCheckoutGiftCardsAppend().getCheckout(), m.getCheckoutGiftCardsAppend().getCheckoutUserErrors()));
    }

    public Single<Storefront.Checkout> execute(List<Storefront.CheckoutLineItemInput> lineItems, String checkoutId,
                                               Storefront.CheckoutLineItemsReplacePayloadQueryDefinition query) {
        // This payload names its error list getUserErrors rather than getCheckoutUserErrors, but
        // the list goes through checkout() in the same way.
        return mutate(root -> root.checkoutLineItemsReplace(lineItems, new ID(checkoutId), query))
                .map(m -> checkout(m.getCheckoutLineItemsReplace().getCheckout(), m.getCheckoutLineItemsReplace().getUserErrors()));
    }

    public Single<Storefront.Checkout> execute(String checkoutId, Storefront.MailingAddressInput shippingAddress,
                                               Storefront.CheckoutShippingAddressUpdateV2PayloadQueryDefinition query) {
        // The address comes second in this signature but first in the mutation call.
        return mutate(root -> root.checkoutShippingAddressUpdateV2(shippingAddress, new ID(checkoutId), query))
                .map(m -> checkout(m.getCheckoutShippingAddressUpdateV2().getCheckout(), m.getCheckoutShippingAddressUpdateV2().getCheckoutUserErrors()));
    }

    /**
     * Queries the checkout as a node; fails when the id names no checkout.
     */
    public Single<Storefront.Checkout> execute(String checkoutId, Storefront.NodeQueryDefinition query) {
        Storefront.QueryRootQuery queryRoot = Storefront.query(root -> root.node(new ID(checkoutId), query));
        // The node is cast to Checkout inside map, so an error from a node of another type or from
        // a missing node becomes the Single's error.
        return StorefrontObservables.queryObservable(graphClient.queryGraph(queryRoot))
                .map(root -> (Storefront.Checkout) root.getNode())
                .subscribeOn(Schedulers.io());
    }

    private Single<Storefront.Mutation> mutate(Storefront.MutationQueryDefinition definition) {
        // subscribeOn(Schedulers.io()) puts the subscription, and with it the start of the
        // GraphClient call, on an io thread.
        return StorefrontObservables.mutationObservable(graphClient.mutateGraph(Storefront.mutation(definition)))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Package-private and static so that StorefrontCheckoutService can apply the same check. A
     * null or empty list counts as no errors, and the checkout is then returned as it is, even if
     * it is null.
     */
    static Storefront.Checkout checkout(Storefront.Checkout checkout, List<Storefront.CheckoutUserError> errors) throws ClientException {
        if (errors != null && !errors.isEmpty()) {
            throw new ClientException(Preconditions.mapItems(errors, Storefront.CheckoutUserError::getMessage));
        }
        return checkout;
    }
}
