package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.service.cart.StorefrontCheckoutService;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.mapping.Preconditions;
import ecommerce.privaza.shopify.mapping.RetryPolicy;
import ecommerce.privaza.shopify.mapping.ShippingRatesUnavailableException;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.query.AvailableShippingRatesQueryFields;

import io.reactivex.Single;

import java.util.concurrent.TimeUnit;

/** Fetches currently available checkout shipping rates. */
public final class CheckoutShippingRates {
    private final StorefrontCheckoutService api;

    public CheckoutShippingRates(com.shopify.buy3.i client) {
        this.api = new StorefrontCheckoutService(client);
    }

    /**
     * Rates may not be ready on the first read, so the checkout is polled: a not-ready result
     * becomes an error that the retry policy catches, up to 10 more tries.
     */
    public Single<CheckoutModel.ShippingRatesModel> fetchShippingRates(String checkoutId) {
        Preconditions.checkNotEmpty(checkoutId, "checkoutId can't be empty");
        // Retry starts at a 500 ms base with a 1.2 factor, so with a growing delay the waits run
        // about 500, 600 and 720 ms.
        return api
                .fetchCheckout(checkoutId, CheckoutShippingRates::addShippingRateFields)
                .map(ModelMapper::toShippingRatesModel)
                .flatMap(CheckoutShippingRates::unwrapShippingRates)
                .retryWhen(RetryPolicy.create(500L, TimeUnit.MILLISECONDS, 1.2f)
                        .maxRetries(10)
                        .retryOn(CheckoutShippingRates::isRetryable)
                        .build());
    }

    private static void addShippingRateFields(Storefront.CheckoutQuery query) {
        query.availableShippingRates(new AvailableShippingRatesQueryFields());
    }

    /**
     * Turns "not available yet" into a ShippingRatesUnavailableException so it goes through the
     * retry path rather than reaching the caller as an empty success.
     */
    private static io.reactivex.SingleSource unwrapShippingRates(CheckoutModel.ShippingRatesModel rates) throws Exception {
        return rates.available
                ? Single.just(rates)
                : Single.error(new ShippingRatesUnavailableException("Shipping rates not available yet"));
    }

    /**
     * Only the unavailable-rates case and the two named client failure types are retried; any
     * other error ends the stream at once.
     */
    private static boolean isRetryable(Throwable throwable) throws Exception {
        return throwable instanceof ShippingRatesUnavailableException
                || throwable instanceof com.shopify.buy3.k.b_2
                || throwable instanceof com.shopify.buy3.k.c_2;
    }
}
