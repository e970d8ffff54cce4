package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.cart.ClientException;
import ecommerce.plobalapps.shopify.service.cart.StorefrontCheckoutService;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.plobalapps.shopify.service.model.ErrorModel;
import ecommerce.plobalapps.shopify.service.model.PaymentModel;

import io.reactivex.Single;

/** Reads a Shopify payment node and maps it to a payment model. */
public final class PaymentFetch {
    private final StorefrontCheckoutService api;

    public PaymentFetch(com.shopify.buy3.i client) {
        this.api = new StorefrontCheckoutService(client);
    }

    /**
     * The caller's PaymentQueryDefinition decides which payment fields are read; paymentId is not
     * checked here before the node query.
     */
    public Single<PaymentModel> fetchPayment(String paymentId, Storefront.PaymentQueryDefinition query) {
        return api
                .queryNode(paymentId, payment -> addPaymentFields(query, payment))
                .map(ModelMapper::toPaymentModel)
                .onErrorResumeNext(PaymentFetch::mapError);
    }

    private static void addPaymentFields(Storefront.PaymentQueryDefinition query, Storefront.NodeQuery node) {
        node.onPayment(query);
    }

    /**
     * Only ClientException becomes an ErrorModel; any other failure passes through unchanged.
     */
    private static io.reactivex.SingleSource mapError(Throwable throwable) throws Exception {
        return Single.error(throwable instanceof ClientException ? new ErrorModel(throwable.getMessage()) : throwable);
    }
}
