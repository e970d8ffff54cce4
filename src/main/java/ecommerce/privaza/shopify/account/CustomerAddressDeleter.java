package ecommerce.privaza.shopify.account;

import android.text.TextUtils;

import kotlin.Unit;

import com.shopify.a.a.d_2;
import com.shopify.a.a.e_2;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.h;
import com.shopify.buy3.p;

import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;

import java.util.List;

/**
 * Deletes a customer address by id and reports the deleted id or the first error.
 */
public final class CustomerAddressDeleter {
    private final GraphClient client;
    private final ClientFactory repository;
    /**
     * Set on each delete but never read by the shown code.
     */
    private String addressId;

    public CustomerAddressDeleter(ClientFactory repository, GraphClient client) {
        this.repository = repository;
        this.client = client;
    }

    public ServiceCallbacks.MarkerCallback deleteAddress(String accessToken,
                                              String addressId, final ServiceCallbacks.ResponseCallback<String> callback) {
        this.addressId = addressId;
        p call = client.a(Storefront
                .mutation(root -> addDeleteAddressQuery(addressId, accessToken, root)));
        call.a(repository.getHandler(), response-> handleDeleteAddressResponse(callback, response));
        return call::a;
    }

    private static void selectDeletePayload(Storefront.CustomerAddressDeletePayloadQuery query) {
        // Only the deleted id and user errors are selected; no address data comes back.
        query.deletedCustomerAddressId().customerUserErrors(customerUserErrorQuery -> selectDeleteUserError(customerUserErrorQuery));
    }

    private static void selectDeleteUserError(
            Storefront.CustomerUserErrorQuery extra) {
        extra.message().field();

    }

    private static void addDeleteAddressQuery(String addressId,
                                              String accessToken, Storefront.MutationQuery root) {
        // The id is wrapped in e_2 because the delete mutation takes that type, not a String.
        root.customerAddressDelete(new e_2(addressId), accessToken, token -> selectDeletePayload(token));
    }


    private static Unit handleDeleteAddressResponse(final ServiceCallbacks.ResponseCallback<String> callback, h graphResponse) {
        if(graphResponse instanceof h.b_2) {
            h.b_2 graphse = (h.b_2) graphResponse;
            if(!graphse.a().c()) {
                Storefront.Mutation tempModel =(Storefront.Mutation) graphse.a().a();
                // An empty or null deleted id counts as failure, so only a non-empty id is
                // reported as success.
                if(!TextUtils.isEmpty(tempModel.getCustomerAddressDelete().getDeletedCustomerAddressId())) {
                    callback.onResponse(tempModel.getCustomerAddressDelete().getDeletedCustomerAddressId());
                }else{
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerAddressDelete().getCustomerUserErrors();
                    if(errors!=null && errors.size()>0){
                        // Only the first user error's message is passed to the caller.
                        callback.onError(new Throwable(errors.get(0).getMessage()));
                    }else
                        callback.onError(null);
                }
            }else{
                List<d_2> errors = graphse.a().b();
                if(errors!=null && errors.size()>0){
                    callback.onError(new Throwable(errors.get(0).a()));
                }else
                    callback.onError(null);
            }
        }else{
            h.a_2 graphErr = (h.a_2) graphResponse;
            callback.onError(graphErr.a());
        }
        return Unit.INSTANCE;
    }
}
