package ecommerce.plobalapps.shopify.checkout;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.service.cart.CheckoutClient;
import ecommerce.plobalapps.shopify.cart.ClientException;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.mapping.Preconditions;
import ecommerce.plobalapps.shopify.service.model.CheckoutModel;
import ecommerce.plobalapps.shopify.service.model.ErrorModel;
import ecommerce.plobalapps.shopify.service.model.LineItem;
import ecommerce.plobalapps.shopify.service.query.CheckoutQueryFields;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Updates the line items on an existing checkout.
 */
public final class LineItemsReplace {

    private final CheckoutClient client;

    public LineItemsReplace(com.shopify.buy3.i graphClient) {
        client = new CheckoutClient(graphClient);
    }

    /**
     * Updates the line items on an existing checkout.
     *
     * @param lineItems       The checkout line items.
     * @param checkoutId      The Checkout checkoutId.
     * @return Rx stream with the updated checkout.
     */
    public Single<CheckoutModel> replaceLineItems(List<LineItem> lineItems, String checkoutId) {
        // The call replaces all line items, so an empty list is rejected rather than clearing the
        // cart.
        Preconditions.checkNotEmpty(lineItems, "lineItems can't be empty");



        final ArrayList<Storefront.CheckoutLineItemInput> inputs = new ArrayList<Storefront.CheckoutLineItemInput>();
        for( int i = 0; i < lineItems.size(); i++) {
            LineItem lineItem =  lineItems.get(i);
            // Unlike CheckoutCreate, no configured default attributes are merged here; only each
            // item's own attributes are sent.
            Storefront.CheckoutLineItemInput scl = new Storefront.CheckoutLineItemInput(lineItem.quantity, new com.shopify.a.a.e_2(lineItem.variantId));
            if (lineItem.customAttributes != null && lineItem.customAttributes.size() > 0) {
                HashMap<String, String> attributes = lineItem.customAttributes;
                Set<String> keySet = attributes.keySet();
                List<Storefront.AttributeInput> customAttributes = new ArrayList<>();
                for (String key : keySet) {
                    customAttributes.add(new Storefront.AttributeInput(key, attributes.get(key)));
                }
                scl.setCustomAttributes(customAttributes);
            }
            inputs.add(scl);
        }

        // The response uses the fixed CheckoutQueryFields set, because this method takes no query
        // definition.
        return client.execute(inputs, checkoutId, (Storefront.CheckoutLineItemsReplacePayloadQueryDefinition) query -> lineItemsReplaceQuery(query))
                .map(ModelMapper::toCheckoutModel).onErrorResumeNext(LineItemsReplace::toServiceError);
    }

    /**
     * Requests the user errors' message and code alongside the checkout.
     */
    private static void lineItemsReplaceQuery(Storefront.CheckoutLineItemsReplacePayloadQuery q) {
        q.checkout(new CheckoutQueryFields()).userErrors(query -> userErrorQuery(query));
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
