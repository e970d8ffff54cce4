package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.service.cart.CheckoutClient;
import ecommerce.plobalapps.shopify.cart.ClientException;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.mapping.Preconditions;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.model.ErrorModel;

import io.a.j_2;
import io.a.n;

/**
 * Remove an applied gift card from the Checkout.
 */
public final class GiftCardRemove {

    private final CheckoutClient client;

    public GiftCardRemove(com.shopify.buy3.GraphClient graphClient) {
        client = new CheckoutClient(graphClient);
    }

    /**
     * Remove an applied gift card from the Checkout.
     *
     * @param checkoutId        The Checkout checkoutId.
     * @param appliedGiftCardId The ID of the AppliedGiftCard to remove from the Checkout.
     * @param queryDefinition   Query definition of checkout fields for the response to include.
     * @return Rx stream with the retrieved checkout.
     */
    public j_2<CheckoutModel> removeGiftCard(String checkoutId, String appliedGiftCardId, final Storefront.CheckoutQueryDefinition queryDefinition) {
        // Both ids must be non-empty. The applied gift card id is the id of the applied card on
        // the checkout, not the card code.
        Preconditions.checkNotEmpty(checkoutId, "checkoutId can't be empty");
        Preconditions.checkNotEmpty(appliedGiftCardId, "appliedGiftCardId can't be empty");
        // The applied gift card id comes first, then the checkout id. The cast selects the remove
        // overload.
        return client.execute(appliedGiftCardId, checkoutId, (Storefront.CheckoutGiftCardRemoveV2PayloadQueryDefinition) query -> giftCardRemoveQuery(queryDefinition, query))
                .b(ModelMapper::toCheckoutModel).c(GiftCardRemove::toServiceError);
    }

    private static void giftCardRemoveQuery(Storefront.CheckoutQueryDefinition queryDefinition, Storefront.CheckoutGiftCardRemoveV2PayloadQuery q) {
        q.checkout(queryDefinition);
    }

    private static n toServiceError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return j_2.a(new ErrorModel(error.getMessage()));
        }
        return j_2.a(error);
    }
}
