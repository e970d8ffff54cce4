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

import java.util.List;

/**
 * Assign gift card(s) to a checkout.
 */
public final class GiftCardsAppend {

    private final CheckoutClient client;

    public GiftCardsAppend(com.shopify.buy3.i graphClient) {
        client = new CheckoutClient(graphClient);
    }

    /**
     * Assign gift card(s) to a checkout.
     *
     * @param checkoutId      The Checkout checkoutId.
     * @param giftCardCodes   List of the applied gift card codes.
     * @param queryDefinition Query definition of checkout fields for the response to include.
     * @return Rx stream with the retrieved checkout.
     */
    public Single<CheckoutModel> appendGiftCards(String checkoutId, List<String> giftCardCodes, final Storefront.CheckoutQueryDefinition queryDefinition) {
        // Both the id and the code list must be non-empty before anything is sent.
        Preconditions.checkNotEmpty(checkoutId, "checkoutId can't be empty");
        // The Object cast selects the collection overload of checkNotEmpty instead of the string
        // one.
        Preconditions.checkNotEmpty((Object) giftCardCodes, "giftCardCode can't be empty");
        // The codes come first, then the checkout id. The cast selects the gift card append
        // overload of execute.
        return client.execute(giftCardCodes, checkoutId, (Storefront.CheckoutGiftCardsAppendPayloadQueryDefinition) query -> giftCardsAppendQuery(queryDefinition, query))
                .map(ModelMapper::toCheckoutModel).onErrorResumeNext(GiftCardsAppend::toServiceError);
    }

    private static void giftCardsAppendQuery(Storefront.CheckoutQueryDefinition queryDefinition, Storefront.CheckoutGiftCardsAppendPayloadQuery q) {
        q.checkout(queryDefinition);
    }

    private static SingleSource toServiceError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return Single.error(new ErrorModel(error.getMessage()));
        }
        return Single.error(error);
    }
}
