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
 * Dissociates the logged in customer to the checkout.
 */
public final class CustomerDisassociate {

    private final CheckoutClient client;

    public CustomerDisassociate(com.shopify.buy3.i graphClient) {
        client = new CheckoutClient(graphClient);
    }

    /**
     * Dissociates the logged in customer to the checkout.
     *
     * @param checkoutId      The Checkout checkoutId.
     * @param checkoutQueryDefinition Query definition of checkout fields for the response to include.
     * @return Rx stream with the update checkout.
     */
    public Single<CheckoutModel> disassociateCustomer(String checkoutId, final Storefront.CheckoutQueryDefinition checkoutQueryDefinition) {
        // An empty checkout id fails fast before any request is made.
        Preconditions.checkNotEmpty(checkoutId, "checkoutId can't be empty");
        // The cast picks the disassociate overload of execute, since several overloads take an id
        // and a lambda.
        return client.execute(checkoutId, (Storefront.CheckoutCustomerDisassociateV2PayloadQueryDefinition) query -> disassociateQuery(checkoutQueryDefinition, query))
                .map(ModelMapper::toCheckoutModel).onErrorResumeNext(CustomerDisassociate::toServiceError);
    }

    /**
     * No user errors are requested, so failures surface only through the error stream.
     */
    private static void disassociateQuery(Storefront.CheckoutQueryDefinition checkoutQueryDefinition, Storefront.CheckoutCustomerDisassociateV2PayloadQuery q) {
        q.checkout(checkoutQueryDefinition);
    }

    /**
     * A ClientException becomes an ErrorModel error carrying its message; other errors pass
     * through unchanged.
     */
    private static SingleSource toServiceError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return Single.error(new ErrorModel(error.getMessage()));
        }
        return Single.error(error);
    }
}
