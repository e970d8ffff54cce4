/*
 * Selects a payment's idempotency key, next action URL, ready flag and error message, and from its
 * checkout only the completion time, currency and email.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public final class PaymentFields implements Storefront.PaymentQueryDefinition {
    @Override
    public void define(Storefront.PaymentQuery query) {
        query.idempotencyKey()
                .nextActionUrl()
                .ready()
                .checkout(sub -> addCheckout(sub))
                .errorMessage();
    }

    private static void addCheckout(Storefront.CheckoutQuery query) {
        query.completedAt().currencyCode().email();
    }
}
