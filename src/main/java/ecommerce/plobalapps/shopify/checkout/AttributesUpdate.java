package ecommerce.plobalapps.shopify.checkout;

import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.service.cart.CheckoutClient;
import ecommerce.plobalapps.shopify.cart.ClientException;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.model.ErrorModel;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import privaza.android.baselib.model.IntegrationsModel;

/**
 * Updates a Checkout's attributes.
 */
public final class AttributesUpdate {

    private final CheckoutClient client;

    public AttributesUpdate(com.shopify.buy3.i graphClient) {
        client = new CheckoutClient(graphClient);
    }

    /**
     * Updates a checkout's attributes.
     *
     * @param checkoutQueryDefinition Query definition of checkout fields for the response to include.
     * @param localAttributes  The checkout CustomAttr.
     * @param checkoutId      The Checkout checkoutId.
     * @return Rx stream with the updated checkout.
     */
    public Single<CheckoutModel> updateAttributes(final Storefront.CheckoutQueryDefinition checkoutQueryDefinition, HashMap<String, String> localAttributes, String checkoutId, ArrayList<IntegrationsModel> integrationsModels, String allowAttributes) {
        Storefront.CheckoutAttributesUpdateV2Input checkoutAttributesUpdateInput =
                new Storefront.CheckoutAttributesUpdateV2Input();
        // allowAttributes must not be null. "ON" sends both attributes and note, "orderCustom"
        // only attributes, and "note" only the note. Any other value sends an empty update.
        if(allowAttributes.equalsIgnoreCase("ON")) {
            List<Storefront.AttributeInput> customAttributes = new ArrayList<>();
            // localAttributes must not be null in this branch and the "orderCustom" branch.
            for (Map.Entry<String, String> attribute : localAttributes.entrySet()) {
                customAttributes.add(new Storefront.AttributeInput(attribute.getKey(), attribute.getValue()));
            }
            String orderNote = "";
            // The last "note" integration wins. With none, an empty note is sent and clears any
            // existing note.
            for( int i = 0; i < integrationsModels.size(); i++) {
                IntegrationsModel model =  integrationsModels.get(i);
                boolean equals = TextUtils.equals(model.getType(), "note");
                if (equals) {
                    orderNote = model.getValue();
                }
            }
            checkoutAttributesUpdateInput.setCustomAttributes(customAttributes);
            checkoutAttributesUpdateInput.setNote(orderNote);
        } else if(allowAttributes.equalsIgnoreCase("orderCustom")) {
            List<Storefront.AttributeInput> customAttributes = new ArrayList<>();
            for (Map.Entry<String, String> attribute : localAttributes.entrySet()) {
                customAttributes.add(new Storefront.AttributeInput(attribute.getKey(), attribute.getValue()));
            }
            checkoutAttributesUpdateInput.setCustomAttributes(customAttributes);
        } else if(allowAttributes.equalsIgnoreCase("note")) {
            String orderNote = "";
            for( int i = 0; i < integrationsModels.size(); i++) {
                IntegrationsModel model =  integrationsModels.get(i);
                boolean equals = TextUtils.equals(model.getType(), "note");
                if (equals) {
                    orderNote = model.getValue();
                }
            }
            checkoutAttributesUpdateInput.setNote(orderNote);
        }
        // The update input is passed before the checkout id.
        return client.execute(checkoutAttributesUpdateInput, checkoutId, query -> attributesUpdateQuery(checkoutQueryDefinition, query))
                .map(ModelMapper::toCheckoutModel).onErrorResumeNext(AttributesUpdate::toServiceError);
    }

    private static void attributesUpdateQuery(Storefront.CheckoutQueryDefinition checkoutQueryDefinition, Storefront.CheckoutAttributesUpdateV2PayloadQuery q) {
        q.checkout(checkoutQueryDefinition)
                .checkoutUserErrors(query -> userErrorQuery(query));
    }

    private static void userErrorQuery(Storefront.CheckoutUserErrorQuery q) {
        q.message().code();
    }

    private static SingleSource toServiceError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return Single.error(new ErrorModel(error.getMessage()));
        }
        return Single.error(error);
    }
}
