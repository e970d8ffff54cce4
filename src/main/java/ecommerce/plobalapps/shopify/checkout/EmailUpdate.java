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
 * Updates the email on an existing checkout.
 */
public class EmailUpdate {
        private final CheckoutClient client;

        public EmailUpdate(com.shopify.buy3.i graphClient) {
            client = new CheckoutClient(graphClient);
        }

        /**
         * Updates the email on an existing checkout.
         *
         * @param checkoutId The Checkout id.
         * @param email The email to update checkout with.
         * @param checkoutQueryDefinition Query definition of checkout fields for the response to include.
         */
        public Single<CheckoutModel> updateEmail(String checkoutId, String email, final Storefront.CheckoutQueryDefinition checkoutQueryDefinition) {
            // Neither the id nor the email is checked first. The cast selects the email update
            // overload of execute.
            return client.execute(checkoutId, email, (Storefront.CheckoutEmailUpdateV2PayloadQueryDefinition) query -> emailUpdateQuery(checkoutQueryDefinition, query))
                    .map(ModelMapper::toCheckoutModel).onErrorResumeNext(EmailUpdate::toServiceError);
        }

        private static void emailUpdateQuery(Storefront.CheckoutQueryDefinition checkoutQueryDefinition, Storefront.CheckoutEmailUpdateV2PayloadQuery q) {
            q.checkout(checkoutQueryDefinition);
        }

        /**
         * A ClientException becomes an ErrorModel error with its message; any other throwable is
         * emitted again as it is.
         */
        private static SingleSource toServiceError(Throwable error) throws Exception {
            if (error instanceof ClientException) {
                return Single.error(new ErrorModel(error.getMessage()));
            }
            return Single.error(error);
        }
    }
