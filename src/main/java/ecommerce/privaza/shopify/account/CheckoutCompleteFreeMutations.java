/*
 * Sends the Storefront checkoutCompleteFree mutation for one checkout ID and turns the
 * asynchronous result into a single callback call. completeFree builds the mutation through
 * applyCompleteFreeMutation and applyFreePayloadQuery. Those request the checkout fields chosen by
 * CheckoutQueryFields plus each user error's field and message, and completeFree then enqueues the
 * call on the handler supplied by the ClientFactory. handleCompleteFreeResponse runs when the call
 * finishes and wraps a returned checkout as a CheckoutModel inside a ConfigModel. The returned
 * MarkerCallback cancels the enqueued call.
 */
package ecommerce.privaza.shopify.account;

import kotlin.Unit;

import com.shopify.graphql.support.Error;
import com.shopify.graphql.support.ID;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.MutationGraphCall;

import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;
import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;

import java.util.List;

import privaza.android.baselib.model.ConfigModel;

public final class CheckoutCompleteFreeMutations {
    /**
     * Supplies the handler on which handleCompleteFreeResponse is run; it is read again on every
     * completeFree call.
     */
    private final ClientFactory apiClient;
    /**
     * Builds and sends each mutation; one instance serves every completeFree call made on this
     * object.
     */
    private final GraphClient graphClient;

    public CheckoutCompleteFreeMutations(ClientFactory apiClient, GraphClient graphClient) {
        this.apiClient = apiClient;
        this.graphClient = graphClient;
    }

    /**
     * Adds checkoutCompleteFree to the mutation root with the checkout ID as its only argument, so
     * no payment input is sent.
     */
    private static void applyCompleteFreeMutation(ID checkoutId, Storefront.MutationQuery mutationQuery) {
        mutationQuery.checkoutCompleteFree(checkoutId,
                payloadQuery -> applyFreePayloadQuery(payloadQuery));
    }

    private static void applyFreePayloadQuery(Storefront.CheckoutCompleteFreePayloadQuery payloadQuery) {
        payloadQuery.checkout(new CheckoutQueryFields());
        // The handler reads only the first user error's message, so message() has to stay in this
        // selection for that text to reach onError.
        payloadQuery.checkoutUserErrors(userErrorQuery -> userErrorQuery.field().message());
    }

    /*
     * This does not dynamic checkout definition
     * Completes a checkout that needs no payment.
     */
    public ServiceCallbacks.MarkerCallback completeFree(ID checkoutId, final ServiceCallbacks.ResponseCallback<ConfigModel> callback) {
        // Only builds the GraphQL mutation document; nothing is sent until mutateGraph and enqueue
        // below.
        final Storefront.MutationQuery query = Storefront.mutation(mutationQuery -> applyCompleteFreeMutation(checkoutId, mutationQuery));
        MutationGraphCall call = graphClient.mutateGraph(query);
        // enqueue returns at once, so completeFree finishes before any response and the callback
        // fires later on the ClientFactory's handler.
        call.enqueue(apiClient.getHandler(), graphResponse ->
                handleCompleteFreeResponse(callback, graphResponse));

        // The caller holds this as its only handle on the in-flight call; invoking it cancels the
        // enqueued mutation.
        return call::cancel;
    }

    /**
     * Each response calls the callback exactly once. A returned checkout goes to onResponse. A
     * payload without a checkout reports the first checkoutUserErrors message, or null if there is
     * none. No payload gives onError(null). When c() is true, the first entry of b() is reported.
     * A GraphCallResult.Failure passes its Throwable on.
     */
    private static Unit handleCompleteFreeResponse(ServiceCallbacks.ResponseCallback callback, GraphCallResult graphResponse) {
        if (graphResponse instanceof GraphCallResult.Success) {
            GraphCallResult.Success successResponse = (GraphCallResult.Success) graphResponse;
            // Only a response without GraphQL-level errors is read as Mutation data; a response
            // that has errors is reported from the error list below instead.
            if (!successResponse.getResponse().getHasErrors()) {
                Storefront.Mutation mutation = (Storefront.Mutation) successResponse.getResponse().getData();
                // Both the payload and its checkout must be present; for example, a payload with a
                // null checkout and two user errors gives onError with the first error's message.
                if (mutation.getCheckoutCompleteFree() != null && mutation.getCheckoutCompleteFree().getCheckout() != null) {
                    ConfigModel configModel = new ConfigModel();
                    CheckoutModel checkoutModel = ModelMapper.toCheckoutModel(mutation.getCheckoutCompleteFree().getCheckout());
                    // object1 holds the mapped checkout and object2 is left unset, unlike the
                    // credit card flow which also fills object2.
                    configModel.object1 = checkoutModel;
                    callback.onResponse(configModel);
                } else {
                    if (mutation.getCheckoutCompleteFree() != null) {
                        List<Storefront.CheckoutUserError> checkoutUserErrors = mutation.getCheckoutCompleteFree().getCheckoutUserErrors();
                        if (checkoutUserErrors != null && checkoutUserErrors.size() > 0) {
                            callback.onError(new Throwable(checkoutUserErrors.get(0).getMessage()));
                        } else {
                            callback.onError(null);
                        }
                    } else {
                        callback.onError(null);
                    }
                }
            } else {
                // GraphQL errors take precedence over any payload: the first Error's message is
                // wrapped in a new Throwable, and a null or empty list gives onError(null).
                List errorsItems = successResponse.getResponse().getErrors();
                if (errorsItems != null && errorsItems.size() > 0) {
                    callback.onError(new Throwable(((Error) errorsItems.get(0)).message()));
                } else {
                    callback.onError(null);
                }
            }
        } else {
            // Any result that is not Success is cast to Failure, and its Throwable is passed on
            // unchanged.
            Throwable throwable = ((GraphCallResult.Failure) graphResponse).getError();
            callback.onError(throwable);
        }
        // Unit.INSTANCE is returned because enqueue takes a Kotlin function whose result is Unit.
        return Unit.INSTANCE;
    }
}
