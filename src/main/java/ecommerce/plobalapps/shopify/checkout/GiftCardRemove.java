package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.service.cart.CheckoutClient;
import ecommerce.plobalapps.shopify.cart.ClientException;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.mapping.Preconditions;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.model.ErrorModel;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Remove an applied gift card from the Checkout.
 */
public final class GiftCardRemove {

    private final CheckoutClient client;

    public GiftCardRemove(com.shopify.buy3.i graphClient) {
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
    public Single<CheckoutModel> removeGiftCard(String checkoutId, String appliedGiftCardId, final Storefront.CheckoutQueryDefinition queryDefinition) {
        // Both ids must be non-empty. The applied gift card id is the id of the applied card on
        // the checkout, not the card code.
        Preconditions.checkNotEmpty(checkoutId, "checkoutId can't be empty");
        Preconditions.checkNotEmpty(appliedGiftCardId, "appliedGiftCardId can't be empty");
        // The applied gift card id comes first, then the checkout id. The cast selects the remove
        // overload.
        return client.execute(appliedGiftCardId, checkoutId, (Storefront.CheckoutGiftCardRemoveV2PayloadQueryDefinition) query -> giftCardRemoveQuery(queryDefinition, query))
                .map(ModelMapper::toCheckoutModel).onErrorResumeNext(GiftCardRemove::toServiceError);
    }

    private static void giftCardRemoveQuery(Storefront.CheckoutQueryDefinition queryDefinition, Storefront.CheckoutGiftCardRemoveV2PayloadQuery q) {
        q.checkout(queryDefinition);
    }

    private static SingleSource toServiceError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return Single.error(new ErrorModel(error.getMessage()));
        }
        return Single.error(error);
    }
}
