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

import privaza.android.baselib.model.ResponseModel;

/**
 * Sends the Storefront customerAccessTokenCreate mutation and reports the token or the first error
 * through a SuccessCallback.
 */
public final class CustomerLogin {
    private final GraphClient client;
    private final ClientFactory repository;

    public CustomerLogin(ClientFactory repository,
                         GraphClient client) {
        this.repository = repository;
        this.client = client;
    }

    private static void addCreateTokenQuery(Storefront.CustomerAccessTokenCreateInput input,
                                            Storefront.MutationQuery root) {
        // The selection set decides which payload fields come back; fields not selected here stay
        // unset on the returned objects.
        root.customerAccessTokenCreate(input, customerAccessis -> selectCreateTokenPayload(customerAccessis));
    }

    private static void selectCreateTokenPayload(Storefront.CustomerAccessTokenCreatePayloadQuery query) {
        query.customerAccessToken(customerAccessToken -> selectAccessToken(customerAccessToken)).customerUserErrors(customerUserErrorQuery -> selectUserError(customerUserErrorQuery));
    }

    private static void selectAccessToken(Storefront.CustomerAccessTokenQuery query) {
        // Only the token and its expiry are requested, so callers get nothing else on the
        // CustomerAccessToken.
        query.accessToken().expiresAt();
    }

    private static void selectUserError(
            Storefront.CustomerUserErrorQuery extra) {
        // The code is selected because the response handler reads it into the ResponseModel;
        // dropping it from the selection breaks error reporting.
        extra.field().message().code();

    }

    public ServiceCallbacks.MarkerCallback createAccessToken(Storefront.CustomerAccessTokenCreateInput input, final ServiceCallbacks.SuccessCallback<Storefront.CustomerAccessToken> successCallback) {
        p call = client.a(Storefront
                .mutation(root -> addCreateTokenQuery(input, root)));
        call.a(repository.getHandler(), (graphResponse)-> handleCreateTokenResponse(successCallback, graphResponse));
        // The returned marker delegates to the call, so the caller can act on the request after it
        // is enqueued.
        return call::a;
    }

    private static Unit handleCreateTokenResponse(final ServiceCallbacks.SuccessCallback<Storefront.CustomerAccessToken> successCallback, h graphResponse) {
        // Any response that is not the success variant is treated as the failure variant and cast
        // directly.
        if(graphResponse instanceof h.b_2) {
            ResponseModel model = new ResponseModel();
            h.b_2 graphse = (h.b_2) graphResponse;
            // Top-level GraphQL errors take priority over the payload; the payload is only read
            // when there are none.
            if(!graphse.a().c()) {
                Storefront.Mutation tempModel =(Storefront.Mutation) graphse.a().a();
                // The payload is dereferenced here before the null check in the next branch, so
                // that later check never guards anything.
                if(tempModel.getCustomerAccessTokenCreate().getCustomerAccessToken()!=null) {
                    successCallback.onSuccess(tempModel.getCustomerAccessTokenCreate().getCustomerAccessToken());
                }else if(tempModel.getCustomerAccessTokenCreate()!=null){
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerAccessTokenCreate().getCustomerUserErrors();
                    if(errors!=null && errors.size()>0){
                        model.setResponse(errors.get(0).getMessage());
                        // Only the first user error is reported, with its message and code name
                        // copied into the model.
                        model.setResponseCodeString(errors.get(0).getCode().name());
                        successCallback.onModelError(new Throwable(errors.get(0).getMessage()),model);
                    }else
                    successCallback.onModelError(null, null);
                }else{
                    successCallback.onModelError(null,null);
                }
            }else{
                List<d_2> errors = graphse.a().b();
                if(errors!=null && errors.size()>0){
                    successCallback.onModelError(new Throwable(errors.get(0).a()), null);
                }else
                    successCallback.onModelError(null,null);
            }
        }else{
            h.a_2 graphErr = (h.a_2) graphResponse;
            successCallback.onModelError(graphErr.a(), null);
        }
        return Unit.INSTANCE;
    }

}
