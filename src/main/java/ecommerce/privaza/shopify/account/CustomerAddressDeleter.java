/*
 * Deletes one saved customer address through the Storefront GraphQL API and reports the result to
 * a ResponseCallback. deleteAddress builds the customerAddressDelete mutation through
 * addDeleteAddressQuery and enqueues it on the handler from repository. The mutation selects the
 * deleted id and the message and field of any customer user errors. handleDeleteAddressResponse
 * later turns the reply into exactly one onResponse or onError call, and the returned marker
 * cancels the enqueued call.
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

import java.util.List;

public final class CustomerAddressDeleter {
    private final GraphClient client;
    private final ClientFactory repository;
    private String addressId;

    public CustomerAddressDeleter(ClientFactory repository, GraphClient client) {
        this.repository = repository;
        this.client = client;
    }

    /**
     * Returns at once, and the callback runs later through repository's handler. Invoking the
     * returned marker calls cancel on this request only.
     */
    public ServiceCallbacks.MarkerCallback deleteAddress(String accessToken,
                                              String addressId, final ServiceCallbacks.ResponseCallback<String> callback) {
        this.addressId = addressId;
        MutationGraphCall call = client.mutateGraph(Storefront
                .mutation(root -> addDeleteAddressQuery(addressId, accessToken, root)));
        call.enqueue(repository.getHandler(), response-> handleDeleteAddressResponse(callback, response));
        return call::cancel;
    }

    private static void selectDeletePayload(Storefront.CustomerAddressDeletePayloadQuery query) {
        query.deletedCustomerAddressId().customerUserErrors(customerUserErrorQuery -> selectDeleteUserError(customerUserErrorQuery));
    }

    private static void selectDeleteUserError(
            Storefront.CustomerUserErrorQuery extra) {
        extra.message().field();

    }

    private static void addDeleteAddressQuery(String addressId,
                                              String accessToken, Storefront.MutationQuery root) {
        // The id is wrapped in ID because the delete mutation takes that type, not a String.
        root.customerAddressDelete(new ID(addressId), accessToken, token -> selectDeletePayload(token));
    }


    /**
     * Checks run in order: a transport failure first, then GraphQL errors, then the payload. Only
     * the first entry of any error list reaches the callback, so a reply with two user errors
     * reports only the first message. A null or empty list gives onError(null).
     */
    private static Unit handleDeleteAddressResponse(final ServiceCallbacks.ResponseCallback<String> callback, GraphCallResult graphResponse) {
        if(graphResponse instanceof GraphCallResult.Success) {
            GraphCallResult.Success graphse = (GraphCallResult.Success) graphResponse;
            if(!graphse.getResponse().getHasErrors()) {
                Storefront.Mutation tempModel =(Storefront.Mutation) graphse.getResponse().getData();
                // TextUtils.isEmpty treats both a null id and an empty id as no deletion, so
                // either one falls through to the user errors.
                if(!TextUtils.isEmpty(tempModel.getCustomerAddressDelete().getDeletedCustomerAddressId())) {
                    callback.onResponse(tempModel.getCustomerAddressDelete().getDeletedCustomerAddressId());
                }else{
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerAddressDelete().getCustomerUserErrors();
                    if(errors!=null && errors.size()>0){
                        callback.onError(new Throwable(errors.get(0).getMessage()));
                    }else
                        callback.onError(null);
                }
            }else{
                List<Error> errors = graphse.getResponse().getErrors();
                if(errors!=null && errors.size()>0){
                    callback.onError(new Throwable(errors.get(0).message()));
                }else
                    callback.onError(null);
            }
        }else{
            GraphCallResult.Failure graphErr = (GraphCallResult.Failure) graphResponse;
            callback.onError(graphErr.getError());
        }
        // Unit is returned because enqueue takes a Kotlin function whose result type is Unit.
        return Unit.INSTANCE;
    }
}
