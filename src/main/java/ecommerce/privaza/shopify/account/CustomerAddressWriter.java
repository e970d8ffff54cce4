/*
 * Creates or updates a customer's mailing address through Storefront GraphQL mutations and passes
 * the saved address to a ResponseCallback. saveAddress chooses customerAddressCreate or
 * customerAddressUpdate from the address id. Each mutation selects the full address through
 * MailingAddressFields, plus the message and field of customer user errors. The call is enqueued
 * on repository's handler, and its result goes to the matching handle method, which makes one
 * onResponse or onError call. The returned marker cancels the enqueued call.
 */
package ecommerce.privaza.shopify.account;

import android.text.TextUtils;

import kotlin.Unit;

import com.shopify.graphql.support.Error;
import com.shopify.graphql.support.ID;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.MutationGraphCall;

import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.service.query.MailingAddressFields;

import java.util.List;

public final class CustomerAddressWriter {
    private final GraphClient client;
    private final ClientFactory repository;
    private String addressId;

    public CustomerAddressWriter(ClientFactory repository, GraphClient client) {
        this.repository = repository;
        this.client = client;
    }

    /**
     * Returns right away, and the callback runs later through repository's handler. Each branch
     * returns a marker bound to its own call, so invoking it cancels only this request.
     */
    public ServiceCallbacks.MarkerCallback saveAddress(String accessToken,
                                                       String addressId, Storefront.MailingAddressInput input,
                                                       final ServiceCallbacks.ResponseCallback<Storefront.MailingAddress> callback) {
        this.addressId = addressId;
        // Without an address id a new address is created, otherwise the existing one is updated
        if (TextUtils.isEmpty(addressId)) {
            MutationGraphCall call = client.mutateGraph(Storefront.mutation(root -> addCreateAddressQuery(accessToken,
                    input, root)));

            call.enqueue(repository.getHandler(), response -> handleCreateAddressResponse(callback, response));
            return call::cancel;
        } else {
            MutationGraphCall call = client.mutateGraph(Storefront.mutation(root -> addUpdateAddressQuery(accessToken,
                    addressId, input, root)));

            call.enqueue(repository.getHandler(), response -> handleUpdateAddressResponse(callback, response));
            return call::cancel;
        }
    }

    private static void selectCreateAddressPayload(Storefront.CustomerAddressCreatePayloadQuery query) {
        // The handler treats a non-null customerAddress as success and reads getMessage from the
        // user errors, so customerAddress and message must stay in this selection.
        query.customerAddress(new MailingAddressFields()).customerUserErrors(customerUserErrorQuery -> selectAddressUserError(customerUserErrorQuery));
    }

    private static void addCreateAddressQuery(String accessToken,
                                              Storefront.MailingAddressInput input,
                                              Storefront.MutationQuery root) {
        root.customerAddressCreate(accessToken, input, token -> selectCreateAddressPayload(token));
    }

    private static void selectAddressUserError(
            Storefront.CustomerUserErrorQuery extra) {
        extra.message().field();

    }

    /**
     * Checks run in order. A non-Success result is cast to Failure and its error is passed on.
     * GraphQL errors give the first error's message. Otherwise a non-null customerAddress is
     * success. With a null address, the first customer user error becomes the Throwable's message,
     * and a null or empty list gives onError(null).
     */
    private static Unit handleCreateAddressResponse(final ServiceCallbacks.ResponseCallback<Storefront.MailingAddress> callback,
                                                       GraphCallResult graphResponse) {
        if (graphResponse instanceof GraphCallResult.Success) {
            GraphCallResult.Success graphse = (GraphCallResult.Success) graphResponse;
            if (!graphse.getResponse().getHasErrors()) {
                Storefront.Mutation tempModel = (Storefront.Mutation) graphse.getResponse().getData();
                if (tempModel.getCustomerAddressCreate().getCustomerAddress() != null) {
                    callback.onResponse(tempModel.getCustomerAddressCreate().getCustomerAddress());
                } else {
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerAddressCreate().getCustomerUserErrors();
                    if (errors != null && errors.size() > 0) {
                        callback.onError(new Throwable(errors.get(0).getMessage()));
                    } else
                        callback.onError(null);
                }
            } else {
                List<Error> errors = graphse.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    callback.onError(new Throwable(errors.get(0).message()));
                } else
                    callback.onError(null);
            }
        } else {
            GraphCallResult.Failure graphErr = (GraphCallResult.Failure) graphResponse;
            callback.onError(graphErr.getError());
        }
        // Returned because enqueue takes a Kotlin function whose result type is Unit.
        return Unit.INSTANCE;
    }
    private static void selectUpdateAddressPayload(Storefront.CustomerAddressUpdatePayloadQuery query) {
        // This is the same selection as the create payload, so both handlers hand the callback an
        // address with the same fields filled in.
        query.customerAddress(new MailingAddressFields()).customerUserErrors(customerUserErrorQuery -> selectUserErrorMessage(customerUserErrorQuery));
    }

    private static void selectUserErrorMessage(
            Storefront.CustomerUserErrorQuery extra) {
        extra.message().field();

    }

    private static void addUpdateAddressQuery(String accessToken, String addressId,
                                              Storefront.MailingAddressInput input,
                                              Storefront.MutationQuery root) {
        // The plain string id is wrapped in ID because the update mutation takes that type, not a
        // String.
        root.customerAddressUpdate(accessToken, new ID(addressId), input, token -> selectUpdateAddressPayload(token));
    }


    /**
     * Mirrors handleCreateAddressResponse but reads the customerAddressUpdate payload. The two
     * must change together for callers to see the same outcomes from create and update.
     */
    private static Unit handleUpdateAddressResponse(final ServiceCallbacks.ResponseCallback<Storefront.MailingAddress> callback,
                                                       GraphCallResult graphResponse) {
        if (graphResponse instanceof GraphCallResult.Success) {
            GraphCallResult.Success graphse = (GraphCallResult.Success) graphResponse;
            if (!graphse.getResponse().getHasErrors()) {
                Storefront.Mutation tempModel = (Storefront.Mutation) graphse.getResponse().getData();
                if (tempModel.getCustomerAddressUpdate().getCustomerAddress() != null) {
                    callback.onResponse(tempModel.getCustomerAddressUpdate().getCustomerAddress());
                } else {
                    // If the update is rejected with, say, two user errors, the address comes back
                    // null and only the first error's message reaches onError.
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerAddressUpdate().getCustomerUserErrors();
                    if (errors != null && errors.size() > 0) {
                        callback.onError(new Throwable(errors.get(0).getMessage()));
                    } else
                        callback.onError(null);
                }
            } else {
                List<Error> errors = graphse.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    callback.onError(new Throwable(errors.get(0).message()));
                } else
                    callback.onError(null);
            }
        } else {
            GraphCallResult.Failure graphErr = (GraphCallResult.Failure) graphResponse;
            callback.onError(graphErr.getError());
        }
        // Unit satisfies the Kotlin function type that enqueue expects.
        return Unit.INSTANCE;
    }

}
