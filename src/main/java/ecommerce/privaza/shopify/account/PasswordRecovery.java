package ecommerce.privaza.shopify.account;

import kotlin.Unit;

import com.shopify.a.a.d_2;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.h;
import com.shopify.buy3.p;

import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;

import java.util.List;

/**
 * class which handles operations related password recovery
 */
public final class PasswordRecovery {
    /**
     * Both fields are fixed at construction; each request builds a new call from the client.
     */
    private final GraphClient client;
    private final ClientFactory repository;

    public PasswordRecovery(ClientFactory repository,
                            GraphClient client) {
        this.repository = repository;
        this.client = client;
    }

    private static void selectRecoverPayload(Storefront.CustomerRecoverPayloadQuery query) {
        // The recover payload returns no data, so only user errors are selected.
        query.customerUserErrors(customerUserErrorQuery -> selectRecoverUserError(customerUserErrorQuery));
    }

    private static void selectRecoverUserError(
            Storefront.CustomerUserErrorQuery extra) {
        // The error code is not selected, so callers only get messages.
        extra.field().message();

    }

    private static void addRecoverQuery(String email,
                                        Storefront.MutationQuery root) {
        // The email is sent as-is; no format check is done here.
        root.customerRecover(email, payload -> selectRecoverPayload(payload));
    }



    public ServiceCallbacks.MarkerCallback recoverPassword(String email,
                                                             final ServiceCallbacks.ResponseCallback<String> rcallback) {
        p call = client.a(Storefront.mutation(root ->addRecoverQuery(email, root)));
        call.a(repository.getHandler(), graphResponse1 -> handleRecoverResponse(rcallback, graphResponse1));
        return call::a;
    }

    private static Unit handleRecoverResponse(final ServiceCallbacks.ResponseCallback<String> rcallback,
                                                       h graphResponse1) {
        if(graphResponse1 instanceof h.b_2) {
            h.b_2 graphse = (h.b_2) graphResponse1;
            // Top-level GraphQL errors are checked before reading the payload.
            if(!graphse.a().c()) {
                Storefront.Mutation tempModel =(Storefront.Mutation) graphse.a().a();
                // Success here means no user errors, since there is no result field to check.
                if(tempModel.getCustomerRecover()!=null
                        && tempModel.getCustomerRecover().getCustomerUserErrors()!=null
                        && tempModel.getCustomerRecover().getCustomerUserErrors().size()!=0){
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerRecover().getCustomerUserErrors();
                    if(errors!=null && errors.size()>0){
                        rcallback.onError(new Throwable(errors.get(0).getMessage()));
                    }else
                        rcallback.onError(null);
                }else{
                    // An empty string marks success because the mutation returns no value to pass
                    // on.
                    rcallback.onResponse("");
                }
            }else{
                List<d_2> errors = graphse.a().b();
                if(errors!=null && errors.size()>0){
                    rcallback.onError(new Throwable(errors.get(0).a()));
                }else
                    rcallback.onError(null);
            }
        }else{
            h.a_2 graphErr = (h.a_2) graphResponse1;
            rcallback.onError(graphErr.a());
        }
        return Unit.INSTANCE;
    }
}
