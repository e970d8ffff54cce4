package ecommerce.privaza.shopify.account;

import kotlin.Unit;

import com.shopify.a.a.d_2;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.h;
import com.shopify.buy3.p;

import ecommerce.plobalapps.shopify.service.callback.ServiceCallbacks;
import ecommerce.privaza.shopify.mapping.ClientFactory;
import ecommerce.privaza.shopify.service.query.CustomerFields;

import java.util.List;

import privaza.android.baselib.model.ResponseModel;

/**
 * Registers a new customer and reports the created customer or the first error through a
 * SuccessCallback.
 */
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
        // CustomerFields decides which customer fields are filled on success.
        query.customer(new CustomerFields())
                .customerUserErrors(customerUserErrorQuery -> selectCustomerUserError(customerUserErrorQuery));
    }

    private static void selectCustomerUserError(Storefront.CustomerUserErrorQuery extra) {
        // The error code is selected because the handler stores its name in the ResponseModel.
        extra.field().message().code();

    }

    public ServiceCallbacks.MarkerCallback registerCustomer(Storefront.CustomerCreateInput input,
                                                             final ServiceCallbacks.SuccessCallback<Storefront.Customer> successCallback) {
        p call = client.a(Storefront
                .mutation(root -> addCreateCustomerQuery(input, root)));
        call.a(repository.getHandler(), (graphResponse)-> handleRegisterResponse(successCallback,graphResponse));
        return call::a;
    }

    private static Unit handleRegisterResponse(final ServiceCallbacks.SuccessCallback<Storefront.Customer> successCallback,
                                                          h graphResponse) {
        // A single model is shared by both error branches, so the caller gets details for user and
        // top-level errors alike.
        ResponseModel model = new ResponseModel();
        if(graphResponse instanceof h.b_2) {
            h.b_2 graphse = (h.b_2) graphResponse;
            if(!graphse.a().c()) {
                Storefront.Mutation tempModel =(Storefront.Mutation) graphse.a().a();
                if(tempModel.getCustomerCreate().getCustomer()!=null) {
                    successCallback.onSuccess(tempModel.getCustomerCreate().getCustomer());
                }else{
                    List<Storefront.CustomerUserError> errors = tempModel.getCustomerCreate().getCustomerUserErrors();
                    if(errors!=null && errors.size()>0){
                        // The code name lets the caller tell error kinds apart without parsing the
                        // message.
                        model.setResponseCodeString(errors.get(0).getCode().name());
                        model.setResponse(errors.get(0).getMessage());
                        successCallback.onModelError(new Throwable(errors.get(0).getMessage()), model);
                    }else
                        successCallback.onModelError(null, null);
                }
            }else{
                List<d_2> errors = graphse.a().b();
                if(errors!=null && errors.size()>0){
                    // Unlike the login handlers, top-level errors here also fill the model
                    // message.
                    model.setResponse(errors.get(0).a());
                    successCallback.onModelError(new Throwable(errors.get(0).a()), model);
                }else
                    successCallback.onModelError(null, null);
            }
        }else{
            h.a_2 graphErr = (h.a_2) graphResponse;
            // A transport failure gives no model, only the throwable.
            successCallback.onModelError(graphErr.a(), null);
        }
        return Unit.INSTANCE;
    }
}
