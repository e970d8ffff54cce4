package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.service.cart.CheckoutClient;
import ecommerce.plobalapps.shopify.cart.ClientException;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.model.ErrorModel;

import io.a.j_2;
import io.a.n;

/**
 * Updates the email on an existing checkout.
 */
public class EmailUpdate {
        private final CheckoutClient client;

        public EmailUpdate(com.shopify.buy3.GraphClient graphClient) {
            client = new CheckoutClient(graphClient);
        }

        /**
         * Updates the email on an existing checkout.
         *
         * @param checkoutId The Checkout id.
         * @param email The email to update checkout with.
         * @param checkoutQueryDefinition Query definition of checkout fields for the response to include.
         */
        public j_2<CheckoutModel> updateEmail(String checkoutId, String email, final Storefront.CheckoutQueryDefinition checkoutQueryDefinition) {
            // Neither the id nor the email is checked first. The cast selects the email update
            // overload of execute.
            return client.execute(checkoutId, email, (Storefront.CheckoutEmailUpdateV2PayloadQueryDefinition) query -> emailUpdateQuery(checkoutQueryDefinition, query))
                    .b(ModelMapper::toCheckoutModel).c(EmailUpdate::toServiceError);
        }

        private static void emailUpdateQuery(Storefront.CheckoutQueryDefinition checkoutQueryDefinition, Storefront.CheckoutEmailUpdateV2PayloadQuery q) {
            q.checkout(checkoutQueryDefinition);
        }

        /**
         * A ClientException becomes an ErrorModel error with its message; any other throwable is
         * emitted again as it is.
         */
        private static n toServiceError(Throwable error) throws Exception {
            if (error instanceof ClientException) {
                return j_2.a(new ErrorModel(error.getMessage()));
            }
            return j_2.a(error);
        }
    }
