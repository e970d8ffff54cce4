/*
 * Asks the Storefront API to start password recovery for an email address through the
 * customerRecover mutation. recoverPassword builds the mutation through addRecoverQuery, selecting
 * only the field and message of customer user errors. It enqueues the call on repository's handler
 * and returns a marker that cancels it. handleRecoverResponse treats the absence of user errors as
 * success and otherwise reports the first error.
 */
package ecommerce.privaza.shopify.account;

import kotlin.Unit;

import com.shopify.graphql.support.Error;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.MutationGraphCall;

import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;

import java.util.List;

/**
 * class which handles operations related password recovery
 */
public final class PasswordRecovery {
    private final GraphClient client;
    private final ClientFactory repository;

    public PasswordRecovery(ClientFactory repository,
                            GraphClient client) {
        this.repository = repository;
        this.client = client;
    }

    private static void selectRecoverPayload(Storefront.CustomerRecoverPayloadQuery query) {
        // The payload selects nothing but user errors, so a successful reply carries no data to
        // hand on.
        query.customerUserErrors(customerUserErrorQuery -> selectRecoverUserError(customerUserErrorQuery));
    }

    private static void selectRecoverUserError(
            Storefront.CustomerUserErrorQuery extra) {
        extra.field().message();

    }

    private static void addRecoverQuery(String email,
                                        Storefront.MutationQuery root) {
        // The email is sent as given, with no check here.
        root.customerRecover(email, payload -> selectRecoverPayload(payload));
    }



    public ServiceCallbacks.MarkerCallback recoverPassword(String email,
                                                             final ServiceCallbacks.ResponseCallback<String> rcallback) {
        // Returns at once, and the callback runs later through repository's handler.
        MutationGraphCall call = client.mutateGraph(Storefront.mutation(root ->addRecoverQuery(email, root)));
        call.enqueue(repository.getHandler(), graphResponse1 -> handleRecoverResponse(rcallback, graphResponse1));
        return call::cancel;
    }

    /**
     * Success depends on the absence of user errors, not on a returned value. A null payload, a
     * null list or an empty list all lead to onResponse with an empty string.
     */
    private static Unit handleRecoverResponse(final ServiceCallbacks.ResponseCallback<String> rcallback,
                                                       GraphCallResult graphResponse1) {
        if(graphResponse1 instanceof GraphCallResult.Success) {
            GraphCallResult.Success graphse = (GraphCallResult.Success) graphResponse1;
            if(!graphse.getResponse().getHasErrors()) {
                Storefront.Mutation tempModel =(Storefront.Mutation) graphse.getResponse().getData();
                if(tempModel.getCustomerRecover()!=null
                        && tempModel.getCustomerRecover().getCustomerUserErrors()!=null
                        && tempModel.getCustomerRecover().getCustomerUserErrors().size()!=0){
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerRecover().getCustomerUserErrors();
                    if(errors!=null && errors.size()>0){
                        // With one or more user errors, only the first message reaches onError.
                        rcallback.onError(new Throwable(errors.get(0).getMessage()));
                    }else
                        rcallback.onError(null);
                }else{
                    rcallback.onResponse("");
                }
            }else{
                List<Error> errors = graphse.getResponse().getErrors();
                if(errors!=null && errors.size()>0){
                    rcallback.onError(new Throwable(errors.get(0).message()));
                }else
                    rcallback.onError(null);
            }
        }else{
            // Any non-Success result is cast to Failure, and its error is forwarded unchanged.
            GraphCallResult.Failure graphErr = (GraphCallResult.Failure) graphResponse1;
            rcallback.onError(graphErr.getError());
        }
        // Unit satisfies the Kotlin function type that enqueue expects.
        return Unit.INSTANCE;
    }
}
