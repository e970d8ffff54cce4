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
 * Updates the shipping address of a checkout.
 */
public final class ShippingAddressUpdate {

    private final CheckoutClient client;

    public ShippingAddressUpdate(com.shopify.buy3.i graphClient) {
        client = new CheckoutClient(graphClient);
    }

    /**
     * Updates the shipping address of a checkout.
     *
     * @param checkoutId      The Checkout checkoutId.
     * @param mailingAddress  The specified address.
     * @param checkoutQueryDefinition Query definition of checkout fields for the response to include.
     * @return Rx stream with the updated checkout.
     */
    public Single<CheckoutModel> updateShippingAddress(final Storefront.CheckoutQueryDefinition checkoutQueryDefinition, final Storefront.MailingAddressInput mailingAddress, String checkoutId) {
        // The checkout id is passed through unchecked here, unlike the other checkout operations,
        // so an empty id reaches the client as is.
        return client.execute(checkoutId, mailingAddress, query -> shippingAddressQuery(checkoutQueryDefinition, query))
                .map(ModelMapper::toCheckoutModel).onErrorResumeNext(ShippingAddressUpdate::toServiceError);
    }

    /**
     * Asks for the checkout fields the caller chose plus each user error's field and message, so
     * address validation failures can come back in the payload.
     */
    private static void shippingAddressQuery(Storefront.CheckoutQueryDefinition checkoutQueryDefinition, Storefront.CheckoutShippingAddressUpdateV2PayloadQuery q) {
        q.checkout(checkoutQueryDefinition)
                .checkoutUserErrors(query -> userErrorQuery(query));
    }

    private static void userErrorQuery(Storefront.CheckoutUserErrorQuery q) {
        q.field().message();
    }


    /**
     * A ClientException becomes an error stream carrying an ErrorModel with its message; any other
     * throwable is re-emitted unchanged.
     */
    private static SingleSource toServiceError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return Single.error(new ErrorModel(error.getMessage()));
        }
        return Single.error(error);
    }
}
