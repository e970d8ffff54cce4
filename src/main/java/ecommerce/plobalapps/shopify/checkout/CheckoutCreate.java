/*
 * Builds and sends a checkout create request from cart line items and returns the created checkout
 * as a CheckoutModel. Each line item carries its own custom attributes, followed by default item
 * attributes read from the app config JSON in SharedPreferences. The order level gets the caller's
 * global attributes, then default order attributes from the same source. It also gets a note from
 * the integration list, the email, a buyer country and an optional shipping address. The shipping
 * address decides which response selection and error mapper are used, and both map ClientException
 * to ErrorModel.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.service.cart.CheckoutClient;
import ecommerce.privaza.shopify.cart.ClientException;
import ecommerce.privaza.shopify.mapping.ModelMapper;
import ecommerce.privaza.shopify.mapping.Preconditions;
import ecommerce.privaza.shopify.service.model.CheckoutModel;
import ecommerce.privaza.shopify.service.model.ErrorModel;
import ecommerce.privaza.shopify.service.model.LineItem;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import privaza.android.baselib.ResourceIds;
import privaza.android.baselib.analytics.AppConfig;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Creates a new checkout.
 */
public final class CheckoutCreate {

    private final CheckoutClient client;

    public CheckoutCreate(com.shopify.buy3.GraphClient graphClient) {
        client = new CheckoutClient(graphClient);
    }

    /**
     * Creates a new checkout.
     *
     * @param checkoutQueryDefinition Query definition of checkout fields for the response to include.
     * @param lineItems    The checkout line items.
     * @return Rx stream with the created checkout.
     */
    public Single<CheckoutModel> createCheckout(final Storefront.CheckoutQueryDefinition checkoutQueryDefinition, final List<LineItem> lineItems, Storefront.MailingAddressInput mailingAddressInput, String emailId, ArrayList<IntegrationsModel> integrations, HashMap<String, String> globalAttributes, Context context) {
        // The line item list is checked as non-empty before any work is done.
        Preconditions.checkNotEmpty(lineItems, "lineItems can't be empty");
        HashMap<String, String> itemCustomAttr = null;
        HashMap<String, String> orderCustomeAttr = null;
        // Default attributes are read only when a Context is given; a null Context or a null Pair
        // leaves both default maps null, so only caller data is sent.
        if (context != null) {
            Pair<HashMap<String, String>, HashMap<String, String>> defaultAttributes = readDefaultAttributes(context);
            if (defaultAttributes != null) {
                itemCustomAttr = defaultAttributes.first;
                orderCustomeAttr = defaultAttributes.second;
            }
        }
        final List<Storefront.CheckoutLineItemInput> inputs = new ArrayList<Storefront.CheckoutLineItemInput>();
        for (int i = 0; i < lineItems.size(); i++) {
            LineItem lineItem = lineItems.get(i);
            // Each input carries the quantity and the variant ID wrapped as a GraphQL ID, in the
            // same order as the list.
            Storefront.CheckoutLineItemInput checkoutLineItemInput = new Storefront.CheckoutLineItemInput(lineItem.quantity, new com.shopify.graphql.support.ID(lineItem.variantId));
            List<Storefront.AttributeInput> customAttributes = new ArrayList<>();
            // The line item's own attributes go first, so any defaults below come after them in
            // the list.
            if (lineItem.customAttributes != null && lineItem.customAttributes.size() > 0) {
                HashMap<String, String> attributes = lineItem.customAttributes;
                Set<String> keySet = attributes.keySet();
                for (String key : keySet) {
                    customAttributes.add(new Storefront.AttributeInput(key, attributes.get(key)));
                }
            }
            // The same default item attributes are appended to every line item, and keys are not
            // de-duplicated: an item with "gift"="yes" plus a default "gift"="no" sends both
            // entries.
            if (itemCustomAttr != null) {
                Iterator<String> iterator = itemCustomAttr.keySet().iterator();
                for (; iterator.hasNext(); ) {
                    String key = iterator.next();
                    Object value = itemCustomAttr.get(key);
                    // The map comes from Gson as String to Object, so JSON numbers arrive as
                    // Double and booleans as Boolean; only String values are sent.
                    if (value instanceof String) {
                        try {
                            customAttributes.add(new Storefront.AttributeInput(key, String.valueOf(value)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // An item with no attributes at all gets no custom attribute list set.
            if (!customAttributes.isEmpty()) {
                checkoutLineItemInput.setCustomAttributes(customAttributes);
            }
            inputs.add(checkoutLineItemInput);
        }
        List<Storefront.AttributeInput> orderCustomAttributes = new ArrayList<>();
        // Order attributes are the caller's global ones first, followed by the defaults.
        if (globalAttributes != null && globalAttributes.size() > 0) {
            Set<String> globalKeySet = globalAttributes.keySet();
            for (String key : globalKeySet) {
                orderCustomAttributes.add(new Storefront.AttributeInput(key, globalAttributes.get(key)));
            }
        }
        if (orderCustomeAttr != null) {
            Iterator<String> iterator = orderCustomeAttr.keySet().iterator();
            for (; iterator.hasNext(); ) {
                String str = iterator.next();
                // The stored config is parsed into Object values; a non-string value fails the
                // cast inside the try, so that entry is skipped.
                Object str2 = orderCustomeAttr.get(str);
                try {
                    orderCustomAttributes.add(new Storefront.AttributeInput(str, (String) str2));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        String orderNote = "";
        String type = "";
        String note_value = "";
        // The last integration of type "note" decides the note, and an empty value means no note
        // is set below.
        if (integrations != null && integrations.size() > 0) {
            for (int i = 0; i < integrations.size(); i++) {
                IntegrationsModel model = integrations.get(i);
                type = model.getType();
                switch (type) {
                    case "note":
                        note_value = model.getValue();
                        orderNote = note_value;
                        break;
                }
            }
        }
        com.shopify.buy3.Storefront.CheckoutCreateInput checkoutCreateInput = new Storefront.CheckoutCreateInput()
                .setLineItems(inputs);
        // Each optional field is set only when it has content, so empty lists and empty strings
        // are left out of the request.
        if (orderCustomAttributes.size() > 0) {
            checkoutCreateInput.setCustomAttributes(orderCustomAttributes);
        }
        if (!TextUtils.isEmpty(orderNote)) {
            checkoutCreateInput.setNote(orderNote);
        }
        if (!TextUtils.isEmpty(emailId)) {
            checkoutCreateInput.setEmail(emailId);
        }
        // A buyer country is set only when the configured shipping country code is non-empty and
        // is not "invalid"; the code must be one that CountryCode.fromGraphQl accepts.
        if (!TextUtils.isEmpty(AppConfig.clientInfo.getShippingCountryCode()) && !AppConfig.clientInfo.getShippingCountryCode().equalsIgnoreCase("invalid")) {
            checkoutCreateInput.setBuyerIdentity(new Storefront.CheckoutBuyerIdentityInput(Storefront.CountryCode.fromGraphQl(AppConfig.clientInfo.getShippingCountryCode())));
        }
        // With an address, the address is added to the input. Both branches ask for the same
        // checkout fields and user error field and message, and both map errors the same way.
        if (mailingAddressInput != null) {
            checkoutCreateInput.setShippingAddress(mailingAddressInput);
            return client.execute(checkoutCreateInput, query -> createCheckoutQuery(checkoutQueryDefinition, query))
                    .map(ModelMapper::toCheckoutModel).onErrorResumeNext(CheckoutCreate::toServiceError);
        } else {
            return client.execute(checkoutCreateInput, query -> createCheckoutQueryNoAddress(checkoutQueryDefinition, query))
                    .map(ModelMapper::toCheckoutModel).onErrorResumeNext(CheckoutCreate::toCreateError);
        }
    }

    /**
     * The response selection used when no shipping address is given: the caller's checkout fields
     * plus the field and message of each user error.
     */
    private static void createCheckoutQueryNoAddress(Storefront.CheckoutQueryDefinition checkoutQueryDefinition, Storefront.CheckoutCreatePayloadQuery q) {
        q.checkout(checkoutQueryDefinition)
                .checkoutUserErrors(query -> createUserErrorQuery(query));
    }

    private static void createUserErrorQuery(Storefront.CheckoutUserErrorQuery q) {
        q.field().message();
    }

    /**
     * Does the same as toServiceError and serves the no-address branch.
     */
    private static SingleSource toCreateError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return Single.error(new ErrorModel(error.getMessage()));
        }
        return Single.error(error);
    }

    private static void createCheckoutQuery(final Storefront.CheckoutQueryDefinition checkoutQueryDefinition, Storefront.CheckoutCreatePayloadQuery q) {
        q.checkout(checkoutQueryDefinition)
                .checkoutUserErrors(query -> userErrorQuery(query));
    }

    private static void userErrorQuery(Storefront.CheckoutUserErrorQuery q) {
        q.field().message();
    }

    private static SingleSource toServiceError(Throwable error) throws Exception {
        if (error instanceof ClientException) {
            return Single.error(new ErrorModel(error.getMessage()));
        }
        return Single.error(error);
    }

    /**
     * Returns null when the config is missing, unparsable, has a non-zero "error", or lacks any
     * level down to "global". Returns Pair(null, null) when "default_attributes" is null.
     * Otherwise returns a Pair of item map and order map, either of which may be null.
     */
    private Pair<HashMap<String, String>, HashMap<String, String>> readDefaultAttributes(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The config JSON is stored in the package-named preferences under the key read from the
        // searchQuery string resource.
        String app_config = settings.getString(context.getResources().getString(ResourceIds.StringIds.searchQuery), "");
        try {
            if (!TextUtils.isEmpty(app_config)) {
                JSONObject jsonObj = new JSONObject(app_config);
                // getInt throws when "error" is missing or not a number, and the outer catch then
                // makes the method return null.
                int error = jsonObj.getInt("error");
                if (error == 0) {
                    JSONObject appJsonObj = jsonObj.getJSONObject("app");
                    if (!appJsonObj.isNull("dependency_json")) {
                        JSONObject dependencyJsonObj = appJsonObj.getJSONObject("dependency_json");
                        if (!dependencyJsonObj.isNull("ecomm")) {
                            JSONObject ecommObj = dependencyJsonObj.getJSONObject("ecomm");
                            if (!ecommObj.isNull("settings")) {
                                JSONObject setings = ecommObj.getJSONObject("settings");
                                // Unlike the levels above, which use isNull, this level uses has,
                                // so an explicit JSON null for "global" makes getJSONObject throw
                                // and the result null.
                                if (setings.has("global")) {
                                    JSONObject globalObj = setings.getJSONObject("global");
                                    if (!globalObj.isNull("default_attributes")) {
                                        HashMap lineItemAttrHashMap = null;
                                        HashMap orderAttrHashMap = null;
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<HashMap<String, Object>>() {
                                        }.getType();
                                        JSONObject attributesJson = globalObj.getJSONObject("default_attributes");
                                        try {
                                            // optJSONObject gives null for a missing or non-object
                                            // entry, which leaves that side of the Pair null.
                                            JSONObject itemAttr = attributesJson.optJSONObject("lineitem_attributes");
                                            JSONObject orderAttr = attributesJson.optJSONObject("order_attributes");
                                            if (itemAttr != null) {
                                                lineItemAttrHashMap = gson.fromJson(itemAttr.toString(), type);
                                            }
                                            if (orderAttr != null) {
                                                orderAttrHashMap = gson.fromJson(orderAttr.toString(), type);

                                            }
                                            return new Pair<>(lineItemAttrHashMap, orderAttrHashMap);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        return new Pair<>(null, null);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
