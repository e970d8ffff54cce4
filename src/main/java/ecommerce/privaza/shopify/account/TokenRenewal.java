package ecommerce.privaza.shopify.account;

import kotlin.Unit;

import com.shopify.a.a.d_2;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.h;
import com.shopify.buy3.p;

import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.service.model.CustomerModel;

import java.util.List;

/**
 * Renews an existing customer access token and maps the result through ModelMapper into an
 * AccessTokenModel.
 */
public final class TokenRenewal {
    private final GraphClient client;
    private final ClientFactory repository;

    public TokenRenewal(ClientFactory repository,
                        GraphClient client) {
        this.repository = repository;
        this.client = client;
    }


    private static void selectAccessToken(Storefront.CustomerAccessTokenQuery query) {
        query.accessToken().expiresAt();
    }

    private static void selectRenewPayload(Storefront.CustomerAccessTokenRenewPayloadQuery query) {
        // The renew payload exposes plain user errors, which have no code, so only field and
        // message are selected.
        query.customerAccessToken(customerAccessTokenQuery -> selectAccessToken(customerAccessTokenQuery))
                .userErrors(userErrorQuery -> selectUserError(userErrorQuery));
    }

    private static void selectUserError(
            Storefront.UserErrorQuery extra) {
        extra.field().message();

    }

    private static void addRenewQuery(String accessToken,
                                      Storefront.MutationQuery root) {
        // The current access token is the only argument to the renew mutation.
        root.customerAccessTokenRenew(accessToken, token -> selectRenewPayload(token));
    }

    public ServiceCallbacks.MarkerCallback renewAccessToken(String accessToken, final ServiceCallbacks.ResponseCallback<CustomerModel.AccessTokenModel> callback) {
        p call = client.a(Storefront
                .mutation(root -> addRenewQuery(accessToken, root)));
        call.a(repository.getHandler(), graphResponse-> handleRenewResponse(callback, graphResponse));
        return call::a;
    }

    private static Unit handleRenewResponse(final ServiceCallbacks.ResponseCallback<CustomerModel.AccessTokenModel> callback,
                                               h graphResponse) {
        if(graphResponse instanceof h.b_2) {
            h.b_2 graphse = (h.b_2) graphResponse;
            // Top-level GraphQL errors take priority over reading the mutation payload.
            if(!graphse.a().c()) {
                Storefront.Mutation tempModel =(Storefront.Mutation) graphse.a().a();
                if(tempModel.getCustomerAccessTokenRenew().getCustomerAccessToken()!=null) {
                    // Success is mapped to the app's own model before the callback, unlike the
                    // login classes that pass the raw token.
                    callback.onResponse(ModelMapper.toAccessTokenModel(tempModel.getCustomerAccessTokenRenew().getCustomerAccessToken()));
                }else if(tempModel.getCustomerAccessTokenRenew()!=null){
                    List<Storefront.UserError> errors = tempModel.getCustomerAccessTokenRenew().getUserErrors();
                    if(errors!=null && errors.size()>0){
                        // Only the message of the first user error reaches the caller; the field
                        // is selected but not used.
                        callback.onError(new Throwable(errors.get(0).getMessage()));
                    }else
                        callback.onError(null);
                }else{
                    // Both an empty error list and a missing payload end in onError with a null
                    // throwable.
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
            // The failure variant's throwable is passed on unchanged.
            callback.onError(graphErr.a());
        }
        return Unit.INSTANCE;
    }
}
