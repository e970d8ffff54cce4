package ecommerce.privaza.shopify.account;

import kotlin.Unit;

import com.shopify.a.a.d_2;
import com.shopify.a.a.e_2;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.h;
import com.shopify.buy3.p;

import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;

import java.util.List;

/**
 * Completes a checkout with a tokenized payment and reports only the checkout. The payment is used
 * to check the idempotency key and is not passed to the callback.
 */
public final class TokenizedPaymentMutations {
    private final ClientFactory apiClient;
    private final GraphClient graphClient;
    private String idempotencyKey;

    public TokenizedPaymentMutations(ClientFactory apiClient, GraphClient graphClient) {
        this.apiClient = apiClient;
        this.graphClient = graphClient;
    }

    public ServiceCallbacks.MarkerCallback completeWithTokenizedPayment(e_2 checkoutId, String idempotencyKey, Storefront.TokenizedPaymentInputV3 tokenizedPayment, final Storefront.CheckoutQueryDefinition query, final ServiceCallbacks.ResponseCallback<CheckoutModel> callback) {
        this.idempotencyKey = idempotencyKey;
        Storefront.MutationQuery mutationQuery = Storefront.mutation(mutationQuery1 -> applyTokenizedPaymentMutation(checkoutId, tokenizedPayment, query, mutationQuery1));

        p call = graphClient.a(mutationQuery);
        // As in CheckoutRequest, the comparison uses the idempotencyKey parameter captured by this
        // lambda, not the field, so a later call cannot change it.
        call.a(apiClient.getHandler(), graphResponse -> handleTokenizedPaymentResponse(idempotencyKey, callback, graphResponse));


        return call::a;
    }

    private static void applyTokenizedPaymentMutation(e_2 checkoutId,
                                                      Storefront.TokenizedPaymentInputV3 tokenizedPayment, Storefront.CheckoutQueryDefinition query,
                                                      Storefront.MutationQuery mutationQuery1) {
        mutationQuery1.checkoutCompleteWithTokenizedPaymentV3(checkoutId, tokenizedPayment,
                payload1 -> applyTokenizedPayloadQuery(query, payload1));
    }


    private static void applyTokenizedPayloadQuery(Storefront.CheckoutQueryDefinition query, Storefront.CheckoutCompleteWithTokenizedPaymentV3PayloadQuery payload1) {
        payload1.payment(query1 -> applyPaymentQuery(query1)).checkout(query)
                .checkoutUserErrors(payload -> applyUserErrorQuery(payload));
    }

    private static void applyUserErrorQuery(Storefront.CheckoutUserErrorQuery payload) {
        payload.field().message();
    }

    private static void applyPaymentQuery(Storefront.PaymentQuery query1) {
        // idempotencyKey must stay selected because the handler compares it with the key sent.
        // ready is selected too but is not read in this class.
        query1.idempotencyKey().ready();
    }


    private static Unit handleTokenizedPaymentResponse(String idempotencyKey, ServiceCallbacks.ResponseCallback callback, h graphResponse) {
        if (graphResponse instanceof h.b_2) {
            h.b_2 successResponse = (h.b_2) graphResponse;
            if (!successResponse.a().c()) {
                Storefront.Mutation mutation = (Storefront.Mutation) successResponse.a().a();
                // A returned payment with a different key counts as a failure and is reported
                // through the user error branch.
                if (mutation.getCheckoutCompleteWithTokenizedPaymentV3() != null && mutation.getCheckoutCompleteWithTokenizedPaymentV3().getPayment() != null
                        && mutation.getCheckoutCompleteWithTokenizedPaymentV3().getPayment().getIdempotencyKey().equals(idempotencyKey)) {
                    CheckoutModel checkoutModel = ModelMapper.toCheckoutModel(mutation.getCheckoutCompleteWithTokenizedPaymentV3().getCheckout());
                    callback.onResponse(checkoutModel);
                } else {
                    if (mutation.getCheckoutCompleteWithTokenizedPaymentV3() != null) {
                        List<Storefront.CheckoutUserError> checkoutUserErrors = mutation.getCheckoutCompleteWithTokenizedPaymentV3().getCheckoutUserErrors();
                        if (checkoutUserErrors != null && checkoutUserErrors.size() > 0) {
                            // Only the first user error is reported; the rest are dropped.
                            callback.onError(new Throwable(checkoutUserErrors.get(0).getMessage()));
                        } else {
                            callback.onError(null);
                        }
                    } else {
                        callback.onError(null);
                    }
                }
            } else {
                List errorsItems = successResponse.a().b();
                if (errorsItems != null && errorsItems.size() > 0) {
                    // Only the first top-level error is reported; an empty or null list gives
                    // onError(null).
                    callback.onError(new Throwable(((d_2) errorsItems.get(0)).a()));
                } else {
                    callback.onError(null);
                }
            }
        } else {
            Throwable throwable = ((h.a_2) graphResponse).a();
            callback.onError(throwable);
        }
        return Unit.INSTANCE;
    }
}
