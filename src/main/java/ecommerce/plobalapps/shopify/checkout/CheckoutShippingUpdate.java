package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.cart.ClientException;
import ecommerce.plobalapps.shopify.service.cart.StorefrontCheckoutService;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.mapping.Preconditions;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.model.ErrorModel;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;

import io.reactivex.Single;

/**
 * Selects a shipping rate on a checkout and maps the updated checkout.
 */
public final class CheckoutShippingUpdate {
    private final StorefrontCheckoutService api;

    public CheckoutShippingUpdate(com.shopify.buy3.i client) {
        this.api = new StorefrontCheckoutService(client);
    }

    /**
     * Checks both arguments before any request is built, so an empty id or rate handle fails at
     * once instead of reaching the server.
     */
    public Single<CheckoutModel> updateShippingLine(String checkoutId, String shippingRateHandle) {
        Preconditions.checkNotEmpty(checkoutId, "checkoutId can't be empty");
        Preconditions.checkNotEmpty(shippingRateHandle, "shippingRateHandle can't be empty");
        // Only ClientException becomes an ErrorModel carrying its message; any other failure
        // passes downstream as it was thrown.
        return api
                .mutateShippingLine(checkoutId, shippingRateHandle, CheckoutShippingUpdate::addShippingLineFields)
                .map(ModelMapper::toCheckoutModel)
                .onErrorResumeNext(CheckoutShippingUpdate::mapError);
    }

    /**
     * Requests the checkout fields from CheckoutQueryFields on the mutation payload, so the mapper
     * gets the checkout as it stands after the rate is applied.
     */
    private static void addShippingLineFields(Storefront.CheckoutShippingLineUpdatePayloadQuery query) {
        query.checkout(new CheckoutQueryFields());
    }

    private static io.reactivex.SingleSource mapError(Throwable throwable) throws Exception {
        return Single.error(throwable instanceof ClientException ? new ErrorModel(throwable.getMessage()) : throwable);
    }
}
