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
 * Applies or removes discount code to the checkout.
 */
public final class DiscountCode {
    private final CheckoutClient client;

    public DiscountCode(com.shopify.buy3.i graphClient) {
        client = new CheckoutClient(graphClient);
    }

    /**
     * Applies a discount code to the checkout.
     *
     * @param checkoutId      The Checkout checkoutId.
     * @param discountCode    The specified discount code.
     * @param checkoutQueryDefinition Query definition of checkout fields for the response to include.
     * @return Rx stream with the updated checkout.
     */
    public Single<CheckoutModel> applyDiscountCode(String checkoutId, String discountCode, final Storefront.CheckoutQueryDefinition checkoutQueryDefinition) {
        // Only the checkout id is checked; the discount code is sent as given, even if empty.
        Preconditions.checkNotEmpty(checkoutId, "checkoutId can't be empty");
        // The argument order is code first, then checkout id. The cast selects the apply overload
        // of execute.
        return client.execute(discountCode, checkoutId, (Storefront.CheckoutDiscountCodeApplyV2PayloadQueryDefinition) query -> applyDiscountQuery(checkoutQueryDefinition, query))
                .map(ModelMapper::toCheckoutModel).onErrorResumeNext(DiscountCode::toApplyError);
    }

    private static void applyDiscountQuery(Storefront.CheckoutQueryDefinition checkoutQueryDefinition, Storefront.CheckoutDiscountCodeApplyV2PayloadQuery q) {
        q.checkout(checkoutQueryDefinition);
    }

    /**
     * Maps a ClientException to an ErrorModel error with the same message and passes other errors
     * through. It mirrors toServiceError.
     */
    private static SingleSource toApplyError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return Single.error(new ErrorModel(error.getMessage()));
        }
        return Single.error(error);
    }

    /**
     * Removes the applied discount code to the checkout.
     *
     * @param checkoutId      The Checkout checkoutId.
     * @param checkoutQueryDefinition Query definition of checkout fields for the response to include.
     * @return Rx stream with the updated checkout.
     */
    public Single<CheckoutModel> removeDiscountCode(String checkoutId, final Storefront.CheckoutQueryDefinition checkoutQueryDefinition) {
        Preconditions.checkNotEmpty(checkoutId, "checkoutId can't be empty");
        // The cast selects the remove overload, which takes only the checkout id.
        return client.execute(checkoutId, (Storefront.CheckoutDiscountCodeRemovePayloadQueryDefinition) query -> removeDiscountQuery(checkoutQueryDefinition, query))
                .map(ModelMapper::toCheckoutModel).onErrorResumeNext(DiscountCode::toServiceError);
    }

    /**
     * Only checkout fields are requested, so no user errors come back in the payload.
     */
    private static void removeDiscountQuery(Storefront.CheckoutQueryDefinition checkoutQueryDefinition, Storefront.CheckoutDiscountCodeRemovePayloadQuery q) {
        q.checkout(checkoutQueryDefinition);
    }

    private static SingleSource toServiceError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return Single.error(new ErrorModel(error.getMessage()));
        }
        return Single.error(error);
    }

}
