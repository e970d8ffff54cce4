/*
 * Registers a new customer account with the Storefront customerCreate mutation and reports either
 * the created customer or the reason it failed. registerCustomer builds the mutation through
 * addCreateCustomerQuery and enqueues it on repository's handler. The mutation selects the
 * customer through CustomerFields, and the field, message and code of customer user errors.
 * handleRegisterResponse makes one onSuccess or onModelError call. The returned marker cancels the
 * request.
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
import ecommerce.privaza.shopify.service.query.CustomerFields;

import java.util.List;

import privaza.android.baselib.model.ResponseModel;

public final class CustomerRegistration {
    private final GraphClient client;
    private final ClientFactory repository;

    public CustomerRegistration(ClientFactory repository, GraphClient client) {
        this.repository = repository;
        this.client = client;
    }

    private static void addCreateCustomerQuery(Storefront.CustomerCreateInput input,
                                               Storefront.MutationQuery root) {
        root.customerCreate(input, cus -> selectCreateCustomerPayload(cus));
    }

    private static void selectCreateCustomerPayload(Storefront.CustomerCreatePayloadQuery query) {
        // The customer passed to onSuccess carries only the fields CustomerFields selects.
        query.customer(new CustomerFields())
                .customerUserErrors(customerUserErrorQuery -> selectCustomerUserError(customerUserErrorQuery));
    }

    private static void selectCustomerUserError(Storefront.CustomerUserErrorQuery extra) {
        // code is required, because the handler calls getCode().name() on the first user error.
        extra.field().message().code();

    }

    public ServiceCallbacks.MarkerCallback registerCustomer(Storefront.CustomerCreateInput input,
                                                             final ServiceCallbacks.SuccessCallback<Storefront.Customer> successCallback) {
        MutationGraphCall call = client.mutateGraph(Storefront
                .mutation(root -> addCreateCustomerQuery(input, root)));
        // Returns at once, and the callback runs later through repository's handler.
        call.enqueue(repository.getHandler(), (graphResponse)-> handleRegisterResponse(successCallback,graphResponse));
        return call::cancel;
    }

    /**
     * Unlike the login handlers, this one also sends a ResponseModel for GraphQL-level errors,
     * holding only the message with no code string. User errors fill both message and code.
     * Transport failures and empty error lists send a null model.
     */
    private static Unit handleRegisterResponse(final ServiceCallbacks.SuccessCallback<Storefront.Customer> successCallback,
                                                          GraphCallResult graphResponse) {
        // One model serves both error branches. Only one branch runs per response, so their values
        // never mix.
        ResponseModel model = new ResponseModel();
        if(graphResponse instanceof GraphCallResult.Success) {
            GraphCallResult.Success graphse = (GraphCallResult.Success) graphResponse;
            if(!graphse.getResponse().getHasErrors()) {
                Storefront.Mutation tempModel =(Storefront.Mutation) graphse.getResponse().getData();
                if(tempModel.getCustomerCreate().getCustomer()!=null) {
                    successCallback.onSuccess(tempModel.getCustomerCreate().getCustomer());
                }else{
                    // A null customer whose error list is null or empty ends in onModelError(null,
                    // null).
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerCreate().getCustomerUserErrors();
                    if(errors!=null && errors.size()>0){
                        model.setResponseCodeString(errors.get(0).getCode().name());
                        model.setResponse(errors.get(0).getMessage());
                        successCallback.onModelError(new Throwable(errors.get(0).getMessage()), model);
                    }else
                        successCallback.onModelError(null, null);
                }
            }else{
                List<Error> errors = graphse.getResponse().getErrors();
                if(errors!=null && errors.size()>0){
                    model.setResponse(errors.get(0).message());
                    successCallback.onModelError(new Throwable(errors.get(0).message()), model);
                }else
                    successCallback.onModelError(null, null);
            }
        }else{
            GraphCallResult.Failure graphErr = (GraphCallResult.Failure) graphResponse;
            successCallback.onModelError(graphErr.getError(), null);
        }
        // Unit is returned to satisfy enqueue's Kotlin callback type.
        return Unit.INSTANCE;
    }
}
