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
import ecommerce.privaza.shopify.service.query.PaymentFields;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;

import java.util.List;

import privaza.android.baselib.model.ConfigModel;

/**
 * Completes a checkout with a credit card payment. Success is reported only when the returned
 * payment carries the same idempotency key that was sent.
 */
public final class CheckoutRequest {
    private final ClientFactory apiClient;
    private final GraphClient graphClient;
    private String idempotencyKey;

    public CheckoutRequest(ClientFactory apiClient, GraphClient graphClient) {
        this.apiClient = apiClient;
        this.graphClient = graphClient;
    }

    public ServiceCallbacks.MarkerCallback completeWithCreditCard(e_2 checkoutId, String idempotencyKey,
                                                                  Storefront.CreditCardPaymentInputV2 card,
                                                                  final Storefront.CheckoutQueryDefinition query,
                                                                  final ServiceCallbacks.ResponseCallback<ConfigModel> callback) {
        this.idempotencyKey = idempotencyKey;
        final Storefront.MutationQuery mutationQuery = Storefront.mutation(mutationQueryForCredit -> applyCreditCardMutation(checkoutId, card, query, mutationQueryForCredit));
        p call = graphClient.a(mutationQuery);
        // The handler compares against the idempotencyKey parameter captured here, not the field.
        // A later call that overwrites the field therefore does not change what an earlier pending
        // call is checked against.
        call.a(apiClient.getHandler(), graphResponse ->
                handleCreditCardResponse(idempotencyKey, callback, graphResponse));

        return call::a;
    }


    private static void applyCreditCardMutation(e_2 checkoutId, Storefront.CreditCardPaymentInputV2 card, Storefront.CheckoutQueryDefinition query, Storefront.MutationQuery mutationQueryForCredit) {
        mutationQueryForCredit.checkoutCompleteWithCreditCardV2(checkoutId, card,
                payloadQuery -> applyCreditCardPayloadQuery(query, payloadQuery));

    }


    private static void applyCreditCardPayloadQuery(Storefront.CheckoutQueryDefinition query, Storefront.CheckoutCompleteWithCreditCardV2PayloadQuery payloadQuery) {
        // The handler depends on each part of this selection. It reads the payment's idempotency
        // key, maps both checkout and payment, and reports getMessage of the first user error.
        payloadQuery.payment(new PaymentFields()).checkout(query)
                .checkoutUserErrors(userErrorQuery -> applyUserErrorQuery(userErrorQuery));
    }

    private static void applyUserErrorQuery(Storefront.CheckoutUserErrorQuery userErrorQuery) {
        userErrorQuery.field().message();
    }

    private static Unit handleCreditCardResponse(String idempotencyKey, ServiceCallbacks.ResponseCallback callback, h graphResponse) {
        if (graphResponse instanceof h.b_2) {
            h.b_2 successResponse = (h.b_2) graphResponse;
            if (!successResponse.a().c()) {
                Storefront.Mutation mutation = (Storefront.Mutation) successResponse.a().a();
                // A payment whose key differs from the one sent falls through to the error branch,
                // the same as a missing payload. For example, sending "k1" and getting back "k2"
                // is reported as an error, using the first user error message if there is one.
                if (mutation.getCheckoutCompleteWithCreditCardV2() != null && mutation.getCheckoutCompleteWithCreditCardV2().getPayment() != null
                        && mutation.getCheckoutCompleteWithCreditCardV2().getPayment().getIdempotencyKey().equals(idempotencyKey)) {
                    // object1 holds the CheckoutModel and object2 the result of
                    // ModelMapper.toPaymentModel.
                    ConfigModel configModel = new ConfigModel();
                    CheckoutModel checkoutModel = ModelMapper.toCheckoutModel(mutation.getCheckoutCompleteWithCreditCardV2().getCheckout());
                    Object paymentModel = ModelMapper.toPaymentModel(mutation.getCheckoutCompleteWithCreditCardV2().getPayment());
                    configModel.object1 = checkoutModel;
                    configModel.object2 = paymentModel;
                    callback.onResponse(configModel);
                } else {
                    if (mutation.getCheckoutCompleteWithCreditCardV2() != null) {
                        List<Storefront.CheckoutUserError> checkoutUserErrors = mutation.getCheckoutCompleteWithCreditCardV2().getCheckoutUserErrors();
                        if (checkoutUserErrors != null && checkoutUserErrors.size() > 0) {
                            // Only the first user error is reported.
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
                    // Only the first top-level error is reported, as a Throwable built from its
                    // a() text.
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
