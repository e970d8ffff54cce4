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
 * Exchanges a multipass token for a customer access token and reports the token or the first error
 * through a SuccessCallback.
 */
public final class MultipassLogin {
    private final GraphClient client;
    private final ClientFactory repository;

    public MultipassLogin(ClientFactory repository, GraphClient client) {
        this.repository = repository;
        this.client = client;
    }

    private static void selectMultipassPayload(
            Storefront.CustomerAccessTokenCreateWithMultipassPayloadQuery query) {
        // Both the token and the user errors are selected in one query, so a single response can
        // carry either outcome.
        query.customerAccessToken(customerAccessTokenQuery -> selectAccessToken(customerAccessTokenQuery))
                .customerUserErrors(customerUserErrorQuery -> selectUserError(customerUserErrorQuery));
    }

    private static void selectAccessToken(
            Storefront.CustomerAccessTokenQuery query) {
        query.accessToken().expiresAt();
    }

    private static void selectUserError(Storefront.CustomerUserErrorQuery extra) {
        // The error code is selected because the handler stores its name in the ResponseModel.
        extra.field().message().code();

    }

    private static void addMultipassQuery(String multipassToken,
                                          Storefront.MutationQuery root) {
        // The multipass token is passed straight through as the mutation argument without any
        // local checks.
        root.customerAccessTokenCreateWithMultipass(
                multipassToken, token -> selectMultipassPayload(token));
    }

    public ServiceCallbacks.MarkerCallback loginWithMultipass(String multipassToken, final ServiceCallbacks.SuccessCallback<Storefront.CustomerAccessToken> successCallback) {
        p call = client.a(Storefront
                .mutation(root -> addMultipassQuery(multipassToken, root)));
        call.a(repository.getHandler(), graphResponse-> handleMultipassResponse(successCallback, graphResponse));
        // The marker delegates to the call, letting the caller act on the request after it is
        // enqueued.
        return call::a;
    }

    private static Unit handleMultipassResponse(final ServiceCallbacks.SuccessCallback<Storefront.CustomerAccessToken> successCallback, h graphResponse) {
        if(graphResponse instanceof h.b_2) {
            ResponseModel model = new ResponseModel();
            h.b_2 graphse = (h.b_2) graphResponse;
            // Top-level GraphQL errors are checked first; the mutation payload is only read when
            // there are none.
            if(!graphse.a().c()) {
                Storefront.Mutation tempModel =(Storefront.Mutation) graphse.a().a();
                // The payload is dereferenced here, before the null check on the following branch
                // is reached.
                if(tempModel.getCustomerAccessTokenCreateWithMultipass().getCustomerAccessToken()!=null) {
                    successCallback.onSuccess(tempModel.getCustomerAccessTokenCreateWithMultipass().getCustomerAccessToken());
                }else if(tempModel.getCustomerAccessTokenCreateWithMultipass()!=null){
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerAccessTokenCreateWithMultipass().getCustomerUserErrors();
                    if(errors!=null && errors.size()>0){
                        model.setResponse(errors.get(0).getMessage());
                        // The first user error's message and code name are copied so the caller
                        // gets the failure reason and a comparable code.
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
                    // Top-level errors carry only a message, so no ResponseModel is passed for
                    // them.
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
