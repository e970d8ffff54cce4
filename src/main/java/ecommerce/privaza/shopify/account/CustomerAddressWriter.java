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
import ecommerce.privaza.shopify.service.query.MailingAddressFields;

import java.util.List;

/**
 * Creates or updates a customer mailing address, picking the mutation by whether an address id is
 * given.
 */
public final class CustomerAddressWriter {
    private final GraphClient client;
    private final ClientFactory repository;
    /**
     * Set on each save but never read by the shown code, so concurrent saves on one instance
     * overwrite it.
     */
    private String addressId;

    public CustomerAddressWriter(ClientFactory repository, GraphClient client) {
        this.repository = repository;
        this.client = client;
    }

    public ServiceCallbacks.MarkerCallback saveAddress(String accessToken,
                                                       String addressId, Storefront.MailingAddressInput input,
                                                       final ServiceCallbacks.ResponseCallback<Storefront.MailingAddress> callback) {
        // The address id is kept on the instance before the request is sent.
        this.addressId = addressId;
        // Without an address id a new address is created, otherwise the existing one is updated
        if (TextUtils.isEmpty(addressId)) {
            p call = client.a(Storefront.mutation(root -> addCreateAddressQuery(accessToken,
                    input, root)));

            // Create and update each have their own handler because the payload getters differ.
            call.a(repository.getHandler(), response -> handleCreateAddressResponse(callback, response));
            return call::a;
        } else {
            p call = client.a(Storefront.mutation(root -> addUpdateAddressQuery(accessToken,
                    addressId, input, root)));

            call.a(repository.getHandler(), response -> handleUpdateAddressResponse(callback, response));
            return call::a;
        }
    }

    private static void selectCreateAddressPayload(Storefront.CustomerAddressCreatePayloadQuery query) {
        // MailingAddressFields decides which address fields are filled on the object passed to the
        // callback.
        query.customerAddress(new MailingAddressFields()).customerUserErrors(customerUserErrorQuery -> selectAddressUserError(customerUserErrorQuery));
    }

    private static void addCreateAddressQuery(String accessToken,
                                              Storefront.MailingAddressInput input,
                                              Storefront.MutationQuery root) {
        // The access token identifies the customer the new address belongs to.
        root.customerAddressCreate(accessToken, input, token -> selectCreateAddressPayload(token));
    }

    private static void selectAddressUserError(
            Storefront.CustomerUserErrorQuery extra) {
        // Only message and field are selected; the error code is not requested for address errors.
        extra.message().field();

    }

    private static Unit handleCreateAddressResponse(final ServiceCallbacks.ResponseCallback<Storefront.MailingAddress> callback,
                                                       h graphResponse) {
        if (graphResponse instanceof h.b_2) {
            h.b_2 graphse = (h.b_2) graphResponse;
            // Top-level GraphQL errors are handled before the mutation payload is read.
            if (!graphse.a().c()) {
                Storefront.Mutation tempModel = (Storefront.Mutation) graphse.a().a();
                // A non-null address means success; otherwise the first user error, if any, is
                // reported.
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
                List<d_2> errors = graphse.a().b();
                if (errors != null && errors.size() > 0) {
                    callback.onError(new Throwable(errors.get(0).a()));
                } else
                    callback.onError(null);
            }
        } else {
            h.a_2 graphErr = (h.a_2) graphResponse;
            callback.onError(graphErr.a());
        }
        return Unit.INSTANCE;
    }
    private static void selectUpdateAddressPayload(Storefront.CustomerAddressUpdatePayloadQuery query) {
        // Uses the same address field selection as create, so both paths return the same shape.
        query.customerAddress(new MailingAddressFields()).customerUserErrors(customerUserErrorQuery -> selectUserErrorMessage(customerUserErrorQuery));
    }

    private static void selectUserErrorMessage(
            Storefront.CustomerUserErrorQuery extra) {
        extra.message().field();

    }

    private static void addUpdateAddressQuery(String accessToken, String addressId,
                                              Storefront.MailingAddressInput input,
                                              Storefront.MutationQuery root) {
        // The plain string id is wrapped in e_2 because the update mutation takes that type, not a
        // String.
        root.customerAddressUpdate(accessToken, new e_2(addressId), input, token -> selectUpdateAddressPayload(token));
    }


    private static Unit handleUpdateAddressResponse(final ServiceCallbacks.ResponseCallback<Storefront.MailingAddress> callback,
                                                       h graphResponse) {
        if (graphResponse instanceof h.b_2) {
            h.b_2 graphse = (h.b_2) graphResponse;
            if (!graphse.a().c()) {
                Storefront.Mutation tempModel = (Storefront.Mutation) graphse.a().a();
                // Success is decided only by a non-null address in the update payload.
                if (tempModel.getCustomerAddressUpdate().getCustomerAddress() != null) {
                    callback.onResponse(tempModel.getCustomerAddressUpdate().getCustomerAddress());
                } else {
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerAddressUpdate().getCustomerUserErrors();
                    if (errors != null && errors.size() > 0) {
                        callback.onError(new Throwable(errors.get(0).getMessage()));
                    } else
                        callback.onError(null);
                }
            } else {
                List<d_2> errors = graphse.a().b();
                if (errors != null && errors.size() > 0) {
                    // Only the first top-level error message is passed on.
                    callback.onError(new Throwable(errors.get(0).a()));
                } else
                    callback.onError(null);
            }
        } else {
            h.a_2 graphErr = (h.a_2) graphResponse;
            callback.onError(graphErr.a());
        }
        return Unit.INSTANCE;
    }

}
