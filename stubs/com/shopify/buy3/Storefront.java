// Stand-in for the Shopify Mobile Buy SDK (com.shopify.mobilebuysdk:buy3), which is not served:
// the Storefront GraphQL API classes, on the served com.shopify.graphql.support library, holding
// only the types, fields, arguments and enum values that this app uses (field and type names are
// those of Shopify's public Storefront GraphQL API).
// - Storefront.query(...)/mutation(...) and the *Query builders append GraphQL text: each field
//   selector appends its name, its arguments (strings quoted, input objects as GraphQL object
//   literals) and its nested selection; on<Type>(...) appends an inline fragment "... on Type";
//   queries of types that implement Node select "id" and those of interfaces/unions "__typename"
//   by themselves. toString() of the root builder is the request text; the optional directives
//   (Storefront.InContextDirective) are written after "query".
// - Response classes (QueryRoot, Mutation, Product, ...) read the JSON "data" object of a reply:
//   every selected field is kept under its name and returned typed by its getter; interfaces and
//   unions pick the class named by "__typename"; enums map unknown names to UNKNOWN_VALUE.
// Transport: see GraphClient.
package com.shopify.buy3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Input;
import com.shopify.graphql.support.Query;
import com.shopify.graphql.support.SchemaViolationError;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Storefront {
    public static QueryRootQuery query(QueryRootQueryDefinition queryDef) {
        return query(Collections.<Directive>emptyList(), queryDef);
    }

    public static QueryRootQuery query(List<? extends Directive> directives, QueryRootQueryDefinition queryDef) {
        StringBuilder queryString = root("query", directives);
        QueryRootQuery query = new QueryRootQuery(queryString);
        queryDef.define(query);
        queryString.append('}');
        return query;
    }

    public static MutationQuery mutation(MutationQueryDefinition queryDef) {
        return mutation(Collections.<Directive>emptyList(), queryDef);
    }

    public static MutationQuery mutation(List<? extends Directive> directives, MutationQueryDefinition queryDef) {
        StringBuilder queryString = root("mutation", directives);
        MutationQuery query = new MutationQuery(queryString);
        queryDef.define(query);
        queryString.append('}');
        return query;
    }

    private static StringBuilder root(String operation, List<? extends Directive> directives) {
        if (directives.isEmpty()) {
            return new StringBuilder(operation.equals("query") ? "{" : "mutation{");
        }
        StringBuilder queryString = new StringBuilder(operation);
        for (Directive directive : directives) {
            queryString.append(' ').append(directive.toString());
        }
        return queryString.append('{');
    }

    /** A directive written after the operation name, such as @inContext. */
    public interface Directive {
    }

    /** @inContext(country: ...): prices and availability in the given country's context. */
    public static class InContextDirective implements Directive {
        private CountryCode country;

        public CountryCode getCountry() {
            return country;
        }

        public void setCountry(CountryCode country) {
            this.country = country;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder("@inContext");
            if (country != null) {
                builder.append("(country:").append(country).append(')');
            }
            return builder.toString();
        }
    }

    /** An input object that writes itself as a GraphQL object literal. */
    interface InputValue {
        void appendTo(StringBuilder _queryBuilder);
    }

    static void appendValue(StringBuilder _queryBuilder, Object value) {
        if (value == null) {
            _queryBuilder.append("null");
        } else if (value instanceof String || value instanceof ID || value instanceof DateTime) {
            Query.appendQuotedString(_queryBuilder, value.toString());
        } else if (value instanceof InputValue) {
            ((InputValue) value).appendTo(_queryBuilder);
        } else if (value instanceof List) {
            _queryBuilder.append('[');
            String separator = "";
            for (Object item : (List<?>) value) {
                _queryBuilder.append(separator);
                appendValue(_queryBuilder, item);
                separator = ",";
            }
            _queryBuilder.append(']');
        } else {
            _queryBuilder.append(value.toString());
        }
    }

    /** Writes {name:value,...}; an undefined Input is left out, a defined one writes its value. */
    static void appendObject(StringBuilder _queryBuilder, Object... namesAndValues) {
        _queryBuilder.append('{');
        String separator = "";
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value instanceof Input) {
                if (!((Input<?>) value).isDefined()) {
                    continue;
                }
                value = ((Input<?>) value).getValue();
            }
            _queryBuilder.append(separator).append(namesAndValues[i]).append(':');
            appendValue(_queryBuilder, value);
            separator = ",";
        }
        _queryBuilder.append('}');
    }

    /** Base of the response classes: reads each field of the JSON object by the type its class gives. */
    abstract static class Response<T extends Response<T>> extends AbstractResponse<T> {
        abstract String fieldType(String fieldName);

        void read(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                String type = fieldType(getFieldName(key));
                if (type == null) {
                    throw new SchemaViolationError(this, key, field.getValue());
                }
                responseData.put(key, value(type, field.getValue(), key));
            }
        }

        private Object value(String type, JsonElement value, String key) throws SchemaViolationError {
            if (value.isJsonNull()) {
                return null;
            }
            if (type.startsWith("[")) {
                List<Object> list = new ArrayList<>();
                JsonArray array = jsonAsArray(value, key);
                for (JsonElement element : array) {
                    list.add(value(type.substring(1, type.length() - 1), element, key));
                }
                return list;
            }
            switch (type) {
                case "String":
                case "URL":
                case "HTML":
                case "Decimal":
                    return jsonAsString(value, key);
                case "JSON":
                    return value.isJsonPrimitive() ? value.getAsString() : value.toString();
                case "ID":
                    return new ID(jsonAsString(value, key));
                case "Int":
                    return jsonAsInteger(value, key);
                case "Float":
                    return jsonAsDouble(value, key);
                case "Boolean":
                    return jsonAsBoolean(value, key);
                case "DateTime":
                    return new DateTime(jsonAsString(value, key));
                default:
                    try {
                        return create(type, value);
                    } catch (RuntimeException e) {
                        throw new SchemaViolationError(this, key, value);
                    }
            }
        }

        public boolean unwrapsToObject(String key) {
            Object value = responseData.get(key);
            if (value instanceof List && !((List<?>) value).isEmpty()) {
                value = ((List<?>) value).get(0);
            }
            return value instanceof AbstractResponse;
        }
    }

    static Object create(String type, JsonElement value) throws SchemaViolationError {
        switch (type) {
            case "QueryRoot": return new QueryRoot(value.getAsJsonObject());
            case "Mutation": return new Mutation(value.getAsJsonObject());
            case "AppliedGiftCard": return new AppliedGiftCard(value.getAsJsonObject());
            case "Attribute": return new Attribute(value.getAsJsonObject());
            case "AutomaticDiscountApplication": return new AutomaticDiscountApplication(value.getAsJsonObject());
            case "AvailableShippingRates": return new AvailableShippingRates(value.getAsJsonObject());
            case "Cart": return new Cart(value.getAsJsonObject());
            case "CartAutomaticDiscountAllocation": return new CartAutomaticDiscountAllocation(value.getAsJsonObject());
            case "CartCustomDiscountAllocation": return new CartCustomDiscountAllocation(value.getAsJsonObject());
            case "CartDiscountAllocation": return UnknownCartDiscountAllocation.create(value.getAsJsonObject());
            case "CartBuyerIdentity": return new CartBuyerIdentity(value.getAsJsonObject());
            case "CartBuyerIdentityUpdatePayload": return new CartBuyerIdentityUpdatePayload(value.getAsJsonObject());
            case "CartCost": return new CartCost(value.getAsJsonObject());
            case "CartCreatePayload": return new CartCreatePayload(value.getAsJsonObject());
            case "CartDiscountCode": return new CartDiscountCode(value.getAsJsonObject());
            case "CartDiscountCodesUpdatePayload": return new CartDiscountCodesUpdatePayload(value.getAsJsonObject());
            case "CartLinesAddPayload": return new CartLinesAddPayload(value.getAsJsonObject());
            case "CartLinesRemovePayload": return new CartLinesRemovePayload(value.getAsJsonObject());
            case "CartLinesUpdatePayload": return new CartLinesUpdatePayload(value.getAsJsonObject());
            case "CartLineConnection": return new CartLineConnection(value.getAsJsonObject());
            case "CartLineEdge": return new CartLineEdge(value.getAsJsonObject());
            case "CartLine": return new CartLine(value.getAsJsonObject());
            case "Merchandise": return UnknownMerchandise.create(value.getAsJsonObject());
            case "CartUserError": return new CartUserError(value.getAsJsonObject());
            case "Checkout": return new Checkout(value.getAsJsonObject());
            case "CheckoutAttributesUpdateV2Payload": return new CheckoutAttributesUpdateV2Payload(value.getAsJsonObject());
            case "CheckoutCompleteFreePayload": return new CheckoutCompleteFreePayload(value.getAsJsonObject());
            case "CheckoutCompleteWithCreditCardV2Payload": return new CheckoutCompleteWithCreditCardV2Payload(value.getAsJsonObject());
            case "CheckoutCompleteWithTokenizedPaymentV3Payload": return new CheckoutCompleteWithTokenizedPaymentV3Payload(value.getAsJsonObject());
            case "CheckoutCreatePayload": return new CheckoutCreatePayload(value.getAsJsonObject());
            case "CheckoutCustomerAssociateV2Payload": return new CheckoutCustomerAssociateV2Payload(value.getAsJsonObject());
            case "CheckoutCustomerDisassociateV2Payload": return new CheckoutCustomerDisassociateV2Payload(value.getAsJsonObject());
            case "CheckoutDiscountCodeApplyV2Payload": return new CheckoutDiscountCodeApplyV2Payload(value.getAsJsonObject());
            case "CheckoutDiscountCodeRemovePayload": return new CheckoutDiscountCodeRemovePayload(value.getAsJsonObject());
            case "CheckoutEmailUpdateV2Payload": return new CheckoutEmailUpdateV2Payload(value.getAsJsonObject());
            case "CheckoutGiftCardRemoveV2Payload": return new CheckoutGiftCardRemoveV2Payload(value.getAsJsonObject());
            case "CheckoutGiftCardsAppendPayload": return new CheckoutGiftCardsAppendPayload(value.getAsJsonObject());
            case "CheckoutLineItemsReplacePayload": return new CheckoutLineItemsReplacePayload(value.getAsJsonObject());
            case "CheckoutShippingAddressUpdateV2Payload": return new CheckoutShippingAddressUpdateV2Payload(value.getAsJsonObject());
            case "CheckoutShippingLineUpdatePayload": return new CheckoutShippingLineUpdatePayload(value.getAsJsonObject());
            case "CheckoutLineItemConnection": return new CheckoutLineItemConnection(value.getAsJsonObject());
            case "CheckoutLineItemEdge": return new CheckoutLineItemEdge(value.getAsJsonObject());
            case "CheckoutLineItem": return new CheckoutLineItem(value.getAsJsonObject());
            case "CheckoutUserError": return new CheckoutUserError(value.getAsJsonObject());
            case "Collection": return new Collection(value.getAsJsonObject());
            case "CollectionConnection": return new CollectionConnection(value.getAsJsonObject());
            case "CollectionEdge": return new CollectionEdge(value.getAsJsonObject());
            case "Country": return new Country(value.getAsJsonObject());
            case "Currency": return new Currency(value.getAsJsonObject());
            case "Customer": return new Customer(value.getAsJsonObject());
            case "CustomerAccessToken": return new CustomerAccessToken(value.getAsJsonObject());
            case "CustomerAccessTokenCreatePayload": return new CustomerAccessTokenCreatePayload(value.getAsJsonObject());
            case "CustomerAccessTokenCreateWithMultipassPayload": return new CustomerAccessTokenCreateWithMultipassPayload(value.getAsJsonObject());
            case "CustomerAccessTokenRenewPayload": return new CustomerAccessTokenRenewPayload(value.getAsJsonObject());
            case "CustomerAddressCreatePayload": return new CustomerAddressCreatePayload(value.getAsJsonObject());
            case "CustomerAddressDeletePayload": return new CustomerAddressDeletePayload(value.getAsJsonObject());
            case "CustomerAddressUpdatePayload": return new CustomerAddressUpdatePayload(value.getAsJsonObject());
            case "CustomerCreatePayload": return new CustomerCreatePayload(value.getAsJsonObject());
            case "CustomerRecoverPayload": return new CustomerRecoverPayload(value.getAsJsonObject());
            case "CustomerUpdatePayload": return new CustomerUpdatePayload(value.getAsJsonObject());
            case "CustomerUserError": return new CustomerUserError(value.getAsJsonObject());
            case "DiscountAllocation": return new DiscountAllocation(value.getAsJsonObject());
            case "DiscountApplication": return UnknownDiscountApplication.create(value.getAsJsonObject());
            case "DiscountApplicationConnection": return new DiscountApplicationConnection(value.getAsJsonObject());
            case "DiscountApplicationEdge": return new DiscountApplicationEdge(value.getAsJsonObject());
            case "DiscountCodeApplication": return new DiscountCodeApplication(value.getAsJsonObject());
            case "ScriptDiscountApplication": return new ScriptDiscountApplication(value.getAsJsonObject());
            case "ExternalVideo": return new ExternalVideo(value.getAsJsonObject());
            case "Filter": return new Filter(value.getAsJsonObject());
            case "FilterValue": return new FilterValue(value.getAsJsonObject());
            case "Fulfillment": return new Fulfillment(value.getAsJsonObject());
            case "FulfillmentLineItemConnection": return new FulfillmentLineItemConnection(value.getAsJsonObject());
            case "FulfillmentLineItemEdge": return new FulfillmentLineItemEdge(value.getAsJsonObject());
            case "FulfillmentLineItem": return new FulfillmentLineItem(value.getAsJsonObject());
            case "FulfillmentTrackingInfo": return new FulfillmentTrackingInfo(value.getAsJsonObject());
            case "Image": return new Image(value.getAsJsonObject());
            case "ImageConnection": return new ImageConnection(value.getAsJsonObject());
            case "ImageEdge": return new ImageEdge(value.getAsJsonObject());
            case "Localization": return new Localization(value.getAsJsonObject());
            case "MailingAddress": return new MailingAddress(value.getAsJsonObject());
            case "MailingAddressConnection": return new MailingAddressConnection(value.getAsJsonObject());
            case "MailingAddressEdge": return new MailingAddressEdge(value.getAsJsonObject());
            case "Media": return UnknownMedia.create(value.getAsJsonObject());
            case "MediaConnection": return new MediaConnection(value.getAsJsonObject());
            case "MediaEdge": return new MediaEdge(value.getAsJsonObject());
            case "MediaImage": return new MediaImage(value.getAsJsonObject());
            case "Metafield": return new Metafield(value.getAsJsonObject());
            case "MoneyV2": return new MoneyV2(value.getAsJsonObject());
            case "Node": return UnknownNode.create(value.getAsJsonObject());
            case "Order": return new Order(value.getAsJsonObject());
            case "OrderConnection": return new OrderConnection(value.getAsJsonObject());
            case "OrderEdge": return new OrderEdge(value.getAsJsonObject());
            case "OrderLineItem": return new OrderLineItem(value.getAsJsonObject());
            case "OrderLineItemConnection": return new OrderLineItemConnection(value.getAsJsonObject());
            case "OrderLineItemEdge": return new OrderLineItemEdge(value.getAsJsonObject());
            case "Page": return new Page(value.getAsJsonObject());
            case "PageConnection": return new PageConnection(value.getAsJsonObject());
            case "PageEdge": return new PageEdge(value.getAsJsonObject());
            case "PageInfo": return new PageInfo(value.getAsJsonObject());
            case "Payment": return new Payment(value.getAsJsonObject());
            case "PaymentSettings": return new PaymentSettings(value.getAsJsonObject());
            case "PricingPercentageValue": return new PricingPercentageValue(value.getAsJsonObject());
            case "PricingValue": return UnknownPricingValue.create(value.getAsJsonObject());
            case "Product": return new Product(value.getAsJsonObject());
            case "ProductConnection": return new ProductConnection(value.getAsJsonObject());
            case "ProductEdge": return new ProductEdge(value.getAsJsonObject());
            case "ProductOption": return new ProductOption(value.getAsJsonObject());
            case "ProductVariant": return new ProductVariant(value.getAsJsonObject());
            case "ProductVariantConnection": return new ProductVariantConnection(value.getAsJsonObject());
            case "ProductVariantEdge": return new ProductVariantEdge(value.getAsJsonObject());
            case "SelectedOption": return new SelectedOption(value.getAsJsonObject());
            case "SellingPlan": return new SellingPlan(value.getAsJsonObject());
            case "SellingPlanAllocation": return new SellingPlanAllocation(value.getAsJsonObject());
            case "SellingPlanAllocationConnection": return new SellingPlanAllocationConnection(value.getAsJsonObject());
            case "SellingPlanAllocationEdge": return new SellingPlanAllocationEdge(value.getAsJsonObject());
            case "SellingPlanAllocationPriceAdjustment": return new SellingPlanAllocationPriceAdjustment(value.getAsJsonObject());
            case "SellingPlanConnection": return new SellingPlanConnection(value.getAsJsonObject());
            case "SellingPlanEdge": return new SellingPlanEdge(value.getAsJsonObject());
            case "SellingPlanFixedAmountPriceAdjustment": return new SellingPlanFixedAmountPriceAdjustment(value.getAsJsonObject());
            case "SellingPlanFixedPriceAdjustment": return new SellingPlanFixedPriceAdjustment(value.getAsJsonObject());
            case "SellingPlanPercentagePriceAdjustment": return new SellingPlanPercentagePriceAdjustment(value.getAsJsonObject());
            case "SellingPlanPriceAdjustment": return new SellingPlanPriceAdjustment(value.getAsJsonObject());
            case "SellingPlanPriceAdjustmentValue": return UnknownSellingPlanPriceAdjustmentValue.create(value.getAsJsonObject());
            case "SellingPlanGroup": return new SellingPlanGroup(value.getAsJsonObject());
            case "SellingPlanGroupConnection": return new SellingPlanGroupConnection(value.getAsJsonObject());
            case "SellingPlanGroupEdge": return new SellingPlanGroupEdge(value.getAsJsonObject());
            case "SellingPlanGroupOption": return new SellingPlanGroupOption(value.getAsJsonObject());
            case "SellingPlanOption": return new SellingPlanOption(value.getAsJsonObject());
            case "ShippingRate": return new ShippingRate(value.getAsJsonObject());
            case "Shop": return new Shop(value.getAsJsonObject());
            case "ShopPolicy": return new ShopPolicy(value.getAsJsonObject());
            case "ShopPolicyWithDefault": return new ShopPolicyWithDefault(value.getAsJsonObject());
            case "UserError": return new UserError(value.getAsJsonObject());
            case "Video": return new Video(value.getAsJsonObject());
            case "VideoSource": return new VideoSource(value.getAsJsonObject());
            case "CardBrand": return CardBrand.fromGraphQl(value.getAsString());
            case "CartErrorCode": return CartErrorCode.fromGraphQl(value.getAsString());
            case "CheckoutErrorCode": return CheckoutErrorCode.fromGraphQl(value.getAsString());
            case "CountryCode": return CountryCode.fromGraphQl(value.getAsString());
            case "CropRegion": return CropRegion.fromGraphQl(value.getAsString());
            case "CurrencyCode": return CurrencyCode.fromGraphQl(value.getAsString());
            case "CustomerErrorCode": return CustomerErrorCode.fromGraphQl(value.getAsString());
            case "DiscountApplicationAllocationMethod": return DiscountApplicationAllocationMethod.fromGraphQl(value.getAsString());
            case "DiscountApplicationTargetSelection": return DiscountApplicationTargetSelection.fromGraphQl(value.getAsString());
            case "DiscountApplicationTargetType": return DiscountApplicationTargetType.fromGraphQl(value.getAsString());
            case "FilterType": return FilterType.fromGraphQl(value.getAsString());
            case "MediaHost": return MediaHost.fromGraphQl(value.getAsString());
            case "OrderFinancialStatus": return OrderFinancialStatus.fromGraphQl(value.getAsString());
            case "OrderFulfillmentStatus": return OrderFulfillmentStatus.fromGraphQl(value.getAsString());
            case "PaymentTokenType": return PaymentTokenType.fromGraphQl(value.getAsString());
            case "ProductCollectionSortKeys": return ProductCollectionSortKeys.fromGraphQl(value.getAsString());
            case "UnitSystem": return UnitSystem.fromGraphQl(value.getAsString());
            case "WeightUnit": return WeightUnit.fromGraphQl(value.getAsString());
            default: throw new IllegalArgumentException(type);
        }
    }

    public interface QueryRootQueryDefinition {
        void define(QueryRootQuery _queryBuilder);
    }

    public static class QueryRootQuery extends Query<QueryRootQuery> {
        QueryRootQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public QueryRootQuery cart(ID id, CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append("(id:");
            appendValue(_queryBuilder, id);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class CollectionArguments extends Arguments {
            CollectionArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public CollectionArguments id(ID value) {
                if (value != null) {
                    startArgument("id");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }

            public CollectionArguments handle(String value) {
                if (value != null) {
                    startArgument("handle");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface CollectionArgumentsDefinition {
            void define(CollectionArguments args);
        }

        public QueryRootQuery collection(CollectionQueryDefinition queryDef) {
            return collection(args -> {}, queryDef);
        }

        public QueryRootQuery collection(CollectionArgumentsDefinition argsDef, CollectionQueryDefinition queryDef) {
            startField("collection");
            CollectionArguments args = new CollectionArguments(_queryBuilder);
            argsDef.define(args);
            CollectionArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new CollectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition queryDef) {
            startField("customer");
            _queryBuilder.append("(customerAccessToken:");
            appendValue(_queryBuilder, customerAccessToken);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery localization(LocalizationQueryDefinition queryDef) {
            startField("localization");
            _queryBuilder.append('{');
            queryDef.define(new LocalizationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery node(ID id, NodeQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append("(id:");
            appendValue(_queryBuilder, id);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new NodeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery nodes(List<ID> ids, NodeQueryDefinition queryDef) {
            startField("nodes");
            _queryBuilder.append("(ids:");
            appendValue(_queryBuilder, ids);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new NodeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class PagesArguments extends Arguments {
            PagesArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public PagesArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface PagesArgumentsDefinition {
            void define(PagesArguments args);
        }

        public QueryRootQuery pages(PageConnectionQueryDefinition queryDef) {
            return pages(args -> {}, queryDef);
        }

        public QueryRootQuery pages(PagesArgumentsDefinition argsDef, PageConnectionQueryDefinition queryDef) {
            startField("pages");
            PagesArguments args = new PagesArguments(_queryBuilder);
            argsDef.define(args);
            PagesArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new PageConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class ProductArguments extends Arguments {
            ProductArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public ProductArguments handle(String value) {
                if (value != null) {
                    startArgument("handle");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface ProductArgumentsDefinition {
            void define(ProductArguments args);
        }

        public QueryRootQuery product(ProductQueryDefinition queryDef) {
            return product(args -> {}, queryDef);
        }

        public QueryRootQuery product(ProductArgumentsDefinition argsDef, ProductQueryDefinition queryDef) {
            startField("product");
            ProductArguments args = new ProductArguments(_queryBuilder);
            argsDef.define(args);
            ProductArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new ProductQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery productRecommendations(ID productId, ProductQueryDefinition queryDef) {
            startField("productRecommendations");
            _queryBuilder.append("(productId:");
            appendValue(_queryBuilder, productId);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new ProductQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class ProductsArguments extends Arguments {
            ProductsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public ProductsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }

            public ProductsArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }

            public ProductsArguments query(String value) {
                if (value != null) {
                    startArgument("query");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface ProductsArgumentsDefinition {
            void define(ProductsArguments args);
        }

        public QueryRootQuery products(ProductConnectionQueryDefinition queryDef) {
            return products(args -> {}, queryDef);
        }

        public QueryRootQuery products(ProductsArgumentsDefinition argsDef, ProductConnectionQueryDefinition queryDef) {
            startField("products");
            ProductsArguments args = new ProductsArguments(_queryBuilder);
            argsDef.define(args);
            ProductsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new ProductConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery shop(ShopQueryDefinition queryDef) {
            startField("shop");
            _queryBuilder.append('{');
            queryDef.define(new ShopQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public String toString() {
            return _queryBuilder.toString();
        }
    }

    @SuppressWarnings("unchecked")
    public static class QueryRoot extends Response<QueryRoot> {
        public QueryRoot() {
        }

        public QueryRoot(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "QueryRoot";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cart": return "Cart";
                case "collection": return "Collection";
                case "customer": return "Customer";
                case "localization": return "Localization";
                case "node": return "Node";
                case "nodes": return "[Node]";
                case "pages": return "PageConnection";
                case "product": return "Product";
                case "productRecommendations": return "[Product]";
                case "products": return "ProductConnection";
                case "shop": return "Shop";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public Collection getCollection() {
            return (Collection) get("collection");
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }

        public Localization getLocalization() {
            return (Localization) get("localization");
        }

        public Node getNode() {
            return (Node) get("node");
        }

        public List<Node> getNodes() {
            return (List<Node>) get("nodes");
        }

        public PageConnection getPages() {
            return (PageConnection) get("pages");
        }

        public Product getProduct() {
            return (Product) get("product");
        }

        public List<Product> getProductRecommendations() {
            return (List<Product>) get("productRecommendations");
        }

        public ProductConnection getProducts() {
            return (ProductConnection) get("products");
        }

        public Shop getShop() {
            return (Shop) get("shop");
        }
    }

    public interface MutationQueryDefinition {
        void define(MutationQuery _queryBuilder);
    }

    public static class MutationQuery extends Query<MutationQuery> {
        MutationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MutationQuery cartBuyerIdentityUpdate(ID cartId, CartBuyerIdentityInput buyerIdentity, CartBuyerIdentityUpdatePayloadQueryDefinition queryDef) {
            startField("cartBuyerIdentityUpdate");
            _queryBuilder.append("(cartId:");
            appendValue(_queryBuilder, cartId);
            _queryBuilder.append(",buyerIdentity:");
            appendValue(_queryBuilder, buyerIdentity);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartBuyerIdentityUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class CartCreateArguments extends Arguments {
            CartCreateArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public CartCreateArguments input(CartInput value) {
                if (value != null) {
                    startArgument("input");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface CartCreateArgumentsDefinition {
            void define(CartCreateArguments args);
        }

        public MutationQuery cartCreate(CartCreatePayloadQueryDefinition queryDef) {
            return cartCreate(args -> {}, queryDef);
        }

        public MutationQuery cartCreate(CartCreateArgumentsDefinition argsDef, CartCreatePayloadQueryDefinition queryDef) {
            startField("cartCreate");
            CartCreateArguments args = new CartCreateArguments(_queryBuilder);
            argsDef.define(args);
            CartCreateArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new CartCreatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class CartDiscountCodesUpdateArguments extends Arguments {
            CartDiscountCodesUpdateArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, false);
            }

            public CartDiscountCodesUpdateArguments discountCodes(List<String> value) {
                if (value != null) {
                    startArgument("discountCodes");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface CartDiscountCodesUpdateArgumentsDefinition {
            void define(CartDiscountCodesUpdateArguments args);
        }

        public MutationQuery cartDiscountCodesUpdate(ID cartId, CartDiscountCodesUpdatePayloadQueryDefinition queryDef) {
            return cartDiscountCodesUpdate(cartId, args -> {}, queryDef);
        }

        public MutationQuery cartDiscountCodesUpdate(ID cartId, CartDiscountCodesUpdateArgumentsDefinition argsDef, CartDiscountCodesUpdatePayloadQueryDefinition queryDef) {
            startField("cartDiscountCodesUpdate");
            _queryBuilder.append("(cartId:");
            appendValue(_queryBuilder, cartId);
            CartDiscountCodesUpdateArguments args = new CartDiscountCodesUpdateArguments(_queryBuilder);
            argsDef.define(args);
            CartDiscountCodesUpdateArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new CartDiscountCodesUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery cartLinesAdd(List<CartLineInput> lines, ID cartId, CartLinesAddPayloadQueryDefinition queryDef) {
            startField("cartLinesAdd");
            _queryBuilder.append("(lines:");
            appendValue(_queryBuilder, lines);
            _queryBuilder.append(",cartId:");
            appendValue(_queryBuilder, cartId);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartLinesAddPayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery cartLinesRemove(ID cartId, List<ID> lineIds, CartLinesRemovePayloadQueryDefinition queryDef) {
            startField("cartLinesRemove");
            _queryBuilder.append("(cartId:");
            appendValue(_queryBuilder, cartId);
            _queryBuilder.append(",lineIds:");
            appendValue(_queryBuilder, lineIds);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartLinesRemovePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery cartLinesUpdate(ID cartId, List<CartLineUpdateInput> lines, CartLinesUpdatePayloadQueryDefinition queryDef) {
            startField("cartLinesUpdate");
            _queryBuilder.append("(cartId:");
            appendValue(_queryBuilder, cartId);
            _queryBuilder.append(",lines:");
            appendValue(_queryBuilder, lines);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartLinesUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutAttributesUpdateV2(ID checkoutId, CheckoutAttributesUpdateV2Input input, CheckoutAttributesUpdateV2PayloadQueryDefinition queryDef) {
            startField("checkoutAttributesUpdateV2");
            _queryBuilder.append("(checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(",input:");
            appendValue(_queryBuilder, input);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutAttributesUpdateV2PayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutCompleteFree(ID checkoutId, CheckoutCompleteFreePayloadQueryDefinition queryDef) {
            startField("checkoutCompleteFree");
            _queryBuilder.append("(checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutCompleteFreePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutCompleteWithCreditCardV2(ID checkoutId, CreditCardPaymentInputV2 payment, CheckoutCompleteWithCreditCardV2PayloadQueryDefinition queryDef) {
            startField("checkoutCompleteWithCreditCardV2");
            _queryBuilder.append("(checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(",payment:");
            appendValue(_queryBuilder, payment);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutCompleteWithCreditCardV2PayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutCompleteWithTokenizedPaymentV3(ID checkoutId, TokenizedPaymentInputV3 payment, CheckoutCompleteWithTokenizedPaymentV3PayloadQueryDefinition queryDef) {
            startField("checkoutCompleteWithTokenizedPaymentV3");
            _queryBuilder.append("(checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(",payment:");
            appendValue(_queryBuilder, payment);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutCompleteWithTokenizedPaymentV3PayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutCreate(CheckoutCreateInput input, CheckoutCreatePayloadQueryDefinition queryDef) {
            startField("checkoutCreate");
            _queryBuilder.append("(input:");
            appendValue(_queryBuilder, input);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutCreatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutCustomerAssociateV2(ID checkoutId, String customerAccessToken, CheckoutCustomerAssociateV2PayloadQueryDefinition queryDef) {
            startField("checkoutCustomerAssociateV2");
            _queryBuilder.append("(checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(",customerAccessToken:");
            appendValue(_queryBuilder, customerAccessToken);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutCustomerAssociateV2PayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutCustomerDisassociateV2(ID checkoutId, CheckoutCustomerDisassociateV2PayloadQueryDefinition queryDef) {
            startField("checkoutCustomerDisassociateV2");
            _queryBuilder.append("(checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutCustomerDisassociateV2PayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutDiscountCodeApplyV2(String discountCode, ID checkoutId, CheckoutDiscountCodeApplyV2PayloadQueryDefinition queryDef) {
            startField("checkoutDiscountCodeApplyV2");
            _queryBuilder.append("(discountCode:");
            appendValue(_queryBuilder, discountCode);
            _queryBuilder.append(",checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutDiscountCodeApplyV2PayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutDiscountCodeRemove(ID checkoutId, CheckoutDiscountCodeRemovePayloadQueryDefinition queryDef) {
            startField("checkoutDiscountCodeRemove");
            _queryBuilder.append("(checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutDiscountCodeRemovePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutEmailUpdateV2(ID checkoutId, String email, CheckoutEmailUpdateV2PayloadQueryDefinition queryDef) {
            startField("checkoutEmailUpdateV2");
            _queryBuilder.append("(checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(",email:");
            appendValue(_queryBuilder, email);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutEmailUpdateV2PayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutGiftCardRemoveV2(ID appliedGiftCardId, ID checkoutId, CheckoutGiftCardRemoveV2PayloadQueryDefinition queryDef) {
            startField("checkoutGiftCardRemoveV2");
            _queryBuilder.append("(appliedGiftCardId:");
            appendValue(_queryBuilder, appliedGiftCardId);
            _queryBuilder.append(",checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutGiftCardRemoveV2PayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutGiftCardsAppend(List<String> giftCardCodes, ID checkoutId, CheckoutGiftCardsAppendPayloadQueryDefinition queryDef) {
            startField("checkoutGiftCardsAppend");
            _queryBuilder.append("(giftCardCodes:");
            appendValue(_queryBuilder, giftCardCodes);
            _queryBuilder.append(",checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutGiftCardsAppendPayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutLineItemsReplace(List<CheckoutLineItemInput> lineItems, ID checkoutId, CheckoutLineItemsReplacePayloadQueryDefinition queryDef) {
            startField("checkoutLineItemsReplace");
            _queryBuilder.append("(lineItems:");
            appendValue(_queryBuilder, lineItems);
            _queryBuilder.append(",checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutLineItemsReplacePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutShippingAddressUpdateV2(MailingAddressInput shippingAddress, ID checkoutId, CheckoutShippingAddressUpdateV2PayloadQueryDefinition queryDef) {
            startField("checkoutShippingAddressUpdateV2");
            _queryBuilder.append("(shippingAddress:");
            appendValue(_queryBuilder, shippingAddress);
            _queryBuilder.append(",checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutShippingAddressUpdateV2PayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery checkoutShippingLineUpdate(ID checkoutId, String shippingRateHandle, CheckoutShippingLineUpdatePayloadQueryDefinition queryDef) {
            startField("checkoutShippingLineUpdate");
            _queryBuilder.append("(checkoutId:");
            appendValue(_queryBuilder, checkoutId);
            _queryBuilder.append(",shippingRateHandle:");
            appendValue(_queryBuilder, shippingRateHandle);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CheckoutShippingLineUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input, CustomerAccessTokenCreatePayloadQueryDefinition queryDef) {
            startField("customerAccessTokenCreate");
            _queryBuilder.append("(input:");
            appendValue(_queryBuilder, input);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenCreatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAccessTokenCreateWithMultipass(String multipassToken, CustomerAccessTokenCreateWithMultipassPayloadQueryDefinition queryDef) {
            startField("customerAccessTokenCreateWithMultipass");
            _queryBuilder.append("(multipassToken:");
            appendValue(_queryBuilder, multipassToken);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenCreateWithMultipassPayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAccessTokenRenew(String customerAccessToken, CustomerAccessTokenRenewPayloadQueryDefinition queryDef) {
            startField("customerAccessTokenRenew");
            _queryBuilder.append("(customerAccessToken:");
            appendValue(_queryBuilder, customerAccessToken);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenRenewPayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address, CustomerAddressCreatePayloadQueryDefinition queryDef) {
            startField("customerAddressCreate");
            _queryBuilder.append("(customerAccessToken:");
            appendValue(_queryBuilder, customerAccessToken);
            _queryBuilder.append(",address:");
            appendValue(_queryBuilder, address);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAddressCreatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAddressDelete(ID id, String customerAccessToken, CustomerAddressDeletePayloadQueryDefinition queryDef) {
            startField("customerAddressDelete");
            _queryBuilder.append("(id:");
            appendValue(_queryBuilder, id);
            _queryBuilder.append(",customerAccessToken:");
            appendValue(_queryBuilder, customerAccessToken);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAddressDeletePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAddressUpdate(String customerAccessToken, ID id, MailingAddressInput address, CustomerAddressUpdatePayloadQueryDefinition queryDef) {
            startField("customerAddressUpdate");
            _queryBuilder.append("(customerAccessToken:");
            appendValue(_queryBuilder, customerAccessToken);
            _queryBuilder.append(",id:");
            appendValue(_queryBuilder, id);
            _queryBuilder.append(",address:");
            appendValue(_queryBuilder, address);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAddressUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerCreate(CustomerCreateInput input, CustomerCreatePayloadQueryDefinition queryDef) {
            startField("customerCreate");
            _queryBuilder.append("(input:");
            appendValue(_queryBuilder, input);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerCreatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerRecover(String email, CustomerRecoverPayloadQueryDefinition queryDef) {
            startField("customerRecover");
            _queryBuilder.append("(email:");
            appendValue(_queryBuilder, email);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerRecoverPayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerUpdate(String customerAccessToken, CustomerUpdateInput customer, CustomerUpdatePayloadQueryDefinition queryDef) {
            startField("customerUpdate");
            _queryBuilder.append("(customerAccessToken:");
            appendValue(_queryBuilder, customerAccessToken);
            _queryBuilder.append(",customer:");
            appendValue(_queryBuilder, customer);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public String toString() {
            return _queryBuilder.toString();
        }
    }

    @SuppressWarnings("unchecked")
    public static class Mutation extends Response<Mutation> {
        public Mutation() {
        }

        public Mutation(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Mutation";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cartBuyerIdentityUpdate": return "CartBuyerIdentityUpdatePayload";
                case "cartCreate": return "CartCreatePayload";
                case "cartDiscountCodesUpdate": return "CartDiscountCodesUpdatePayload";
                case "cartLinesAdd": return "CartLinesAddPayload";
                case "cartLinesRemove": return "CartLinesRemovePayload";
                case "cartLinesUpdate": return "CartLinesUpdatePayload";
                case "checkoutAttributesUpdateV2": return "CheckoutAttributesUpdateV2Payload";
                case "checkoutCompleteFree": return "CheckoutCompleteFreePayload";
                case "checkoutCompleteWithCreditCardV2": return "CheckoutCompleteWithCreditCardV2Payload";
                case "checkoutCompleteWithTokenizedPaymentV3": return "CheckoutCompleteWithTokenizedPaymentV3Payload";
                case "checkoutCreate": return "CheckoutCreatePayload";
                case "checkoutCustomerAssociateV2": return "CheckoutCustomerAssociateV2Payload";
                case "checkoutCustomerDisassociateV2": return "CheckoutCustomerDisassociateV2Payload";
                case "checkoutDiscountCodeApplyV2": return "CheckoutDiscountCodeApplyV2Payload";
                case "checkoutDiscountCodeRemove": return "CheckoutDiscountCodeRemovePayload";
                case "checkoutEmailUpdateV2": return "CheckoutEmailUpdateV2Payload";
                case "checkoutGiftCardRemoveV2": return "CheckoutGiftCardRemoveV2Payload";
                case "checkoutGiftCardsAppend": return "CheckoutGiftCardsAppendPayload";
                case "checkoutLineItemsReplace": return "CheckoutLineItemsReplacePayload";
                case "checkoutShippingAddressUpdateV2": return "CheckoutShippingAddressUpdateV2Payload";
                case "checkoutShippingLineUpdate": return "CheckoutShippingLineUpdatePayload";
                case "customerAccessTokenCreate": return "CustomerAccessTokenCreatePayload";
                case "customerAccessTokenCreateWithMultipass": return "CustomerAccessTokenCreateWithMultipassPayload";
                case "customerAccessTokenRenew": return "CustomerAccessTokenRenewPayload";
                case "customerAddressCreate": return "CustomerAddressCreatePayload";
                case "customerAddressDelete": return "CustomerAddressDeletePayload";
                case "customerAddressUpdate": return "CustomerAddressUpdatePayload";
                case "customerCreate": return "CustomerCreatePayload";
                case "customerRecover": return "CustomerRecoverPayload";
                case "customerUpdate": return "CustomerUpdatePayload";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CartBuyerIdentityUpdatePayload getCartBuyerIdentityUpdate() {
            return (CartBuyerIdentityUpdatePayload) get("cartBuyerIdentityUpdate");
        }

        public CartCreatePayload getCartCreate() {
            return (CartCreatePayload) get("cartCreate");
        }

        public CartDiscountCodesUpdatePayload getCartDiscountCodesUpdate() {
            return (CartDiscountCodesUpdatePayload) get("cartDiscountCodesUpdate");
        }

        public CartLinesAddPayload getCartLinesAdd() {
            return (CartLinesAddPayload) get("cartLinesAdd");
        }

        public CartLinesRemovePayload getCartLinesRemove() {
            return (CartLinesRemovePayload) get("cartLinesRemove");
        }

        public CartLinesUpdatePayload getCartLinesUpdate() {
            return (CartLinesUpdatePayload) get("cartLinesUpdate");
        }

        public CheckoutAttributesUpdateV2Payload getCheckoutAttributesUpdateV2() {
            return (CheckoutAttributesUpdateV2Payload) get("checkoutAttributesUpdateV2");
        }

        public CheckoutCompleteFreePayload getCheckoutCompleteFree() {
            return (CheckoutCompleteFreePayload) get("checkoutCompleteFree");
        }

        public CheckoutCompleteWithCreditCardV2Payload getCheckoutCompleteWithCreditCardV2() {
            return (CheckoutCompleteWithCreditCardV2Payload) get("checkoutCompleteWithCreditCardV2");
        }

        public CheckoutCompleteWithTokenizedPaymentV3Payload getCheckoutCompleteWithTokenizedPaymentV3() {
            return (CheckoutCompleteWithTokenizedPaymentV3Payload) get("checkoutCompleteWithTokenizedPaymentV3");
        }

        public CheckoutCreatePayload getCheckoutCreate() {
            return (CheckoutCreatePayload) get("checkoutCreate");
        }

        public CheckoutCustomerAssociateV2Payload getCheckoutCustomerAssociateV2() {
            return (CheckoutCustomerAssociateV2Payload) get("checkoutCustomerAssociateV2");
        }

        public CheckoutCustomerDisassociateV2Payload getCheckoutCustomerDisassociateV2() {
            return (CheckoutCustomerDisassociateV2Payload) get("checkoutCustomerDisassociateV2");
        }

        public CheckoutDiscountCodeApplyV2Payload getCheckoutDiscountCodeApplyV2() {
            return (CheckoutDiscountCodeApplyV2Payload) get("checkoutDiscountCodeApplyV2");
        }

        public CheckoutDiscountCodeRemovePayload getCheckoutDiscountCodeRemove() {
            return (CheckoutDiscountCodeRemovePayload) get("checkoutDiscountCodeRemove");
        }

        public CheckoutEmailUpdateV2Payload getCheckoutEmailUpdateV2() {
            return (CheckoutEmailUpdateV2Payload) get("checkoutEmailUpdateV2");
        }

        public CheckoutGiftCardRemoveV2Payload getCheckoutGiftCardRemoveV2() {
            return (CheckoutGiftCardRemoveV2Payload) get("checkoutGiftCardRemoveV2");
        }

        public CheckoutGiftCardsAppendPayload getCheckoutGiftCardsAppend() {
            return (CheckoutGiftCardsAppendPayload) get("checkoutGiftCardsAppend");
        }

        public CheckoutLineItemsReplacePayload getCheckoutLineItemsReplace() {
            return (CheckoutLineItemsReplacePayload) get("checkoutLineItemsReplace");
        }

        public CheckoutShippingAddressUpdateV2Payload getCheckoutShippingAddressUpdateV2() {
            return (CheckoutShippingAddressUpdateV2Payload) get("checkoutShippingAddressUpdateV2");
        }

        public CheckoutShippingLineUpdatePayload getCheckoutShippingLineUpdate() {
            return (CheckoutShippingLineUpdatePayload) get("checkoutShippingLineUpdate");
        }

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() {
            return (CustomerAccessTokenCreatePayload) get("customerAccessTokenCreate");
        }

        public CustomerAccessTokenCreateWithMultipassPayload getCustomerAccessTokenCreateWithMultipass() {
            return (CustomerAccessTokenCreateWithMultipassPayload) get("customerAccessTokenCreateWithMultipass");
        }

        public CustomerAccessTokenRenewPayload getCustomerAccessTokenRenew() {
            return (CustomerAccessTokenRenewPayload) get("customerAccessTokenRenew");
        }

        public CustomerAddressCreatePayload getCustomerAddressCreate() {
            return (CustomerAddressCreatePayload) get("customerAddressCreate");
        }

        public CustomerAddressDeletePayload getCustomerAddressDelete() {
            return (CustomerAddressDeletePayload) get("customerAddressDelete");
        }

        public CustomerAddressUpdatePayload getCustomerAddressUpdate() {
            return (CustomerAddressUpdatePayload) get("customerAddressUpdate");
        }

        public CustomerCreatePayload getCustomerCreate() {
            return (CustomerCreatePayload) get("customerCreate");
        }

        public CustomerRecoverPayload getCustomerRecover() {
            return (CustomerRecoverPayload) get("customerRecover");
        }

        public CustomerUpdatePayload getCustomerUpdate() {
            return (CustomerUpdatePayload) get("customerUpdate");
        }
    }

    public interface AppliedGiftCardQueryDefinition {
        void define(AppliedGiftCardQuery _queryBuilder);
    }

    public static class AppliedGiftCardQuery extends Query<AppliedGiftCardQuery> {
        AppliedGiftCardQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public AppliedGiftCardQuery amountUsed(MoneyV2QueryDefinition queryDef) {
            startField("amountUsed");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public AppliedGiftCardQuery balance(MoneyV2QueryDefinition queryDef) {
            startField("balance");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public AppliedGiftCardQuery lastCharacters() {
            startField("lastCharacters");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class AppliedGiftCard extends Response<AppliedGiftCard> implements Node {
        public AppliedGiftCard() {
        }

        public AppliedGiftCard(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "AppliedGiftCard";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "amountUsed": return "MoneyV2";
                case "balance": return "MoneyV2";
                case "id": return "ID";
                case "lastCharacters": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MoneyV2 getAmountUsed() {
            return (MoneyV2) get("amountUsed");
        }

        public MoneyV2 getBalance() {
            return (MoneyV2) get("balance");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getLastCharacters() {
            return (String) get("lastCharacters");
        }
    }

    public interface AttributeQueryDefinition {
        void define(AttributeQuery _queryBuilder);
    }

    public static class AttributeQuery extends Query<AttributeQuery> {
        AttributeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public AttributeQuery key() {
            startField("key");
            return this;
        }

        public AttributeQuery value() {
            startField("value");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Attribute extends Response<Attribute> {
        public Attribute() {
        }

        public Attribute(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Attribute";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "key": return "String";
                case "value": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getKey() {
            return (String) get("key");
        }

        public String getValue() {
            return (String) get("value");
        }
    }

    public interface AutomaticDiscountApplicationQueryDefinition {
        void define(AutomaticDiscountApplicationQuery _queryBuilder);
    }

    public static class AutomaticDiscountApplicationQuery extends Query<AutomaticDiscountApplicationQuery> {
        AutomaticDiscountApplicationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public AutomaticDiscountApplicationQuery allocationMethod() {
            startField("allocationMethod");
            return this;
        }

        public AutomaticDiscountApplicationQuery targetSelection() {
            startField("targetSelection");
            return this;
        }

        public AutomaticDiscountApplicationQuery targetType() {
            startField("targetType");
            return this;
        }

        public AutomaticDiscountApplicationQuery title() {
            startField("title");
            return this;
        }

        public AutomaticDiscountApplicationQuery value(PricingValueQueryDefinition queryDef) {
            startField("value");
            _queryBuilder.append('{');
            queryDef.define(new PricingValueQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class AutomaticDiscountApplication extends Response<AutomaticDiscountApplication> implements DiscountApplication {
        public AutomaticDiscountApplication() {
        }

        public AutomaticDiscountApplication(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "AutomaticDiscountApplication";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "allocationMethod": return "DiscountApplicationAllocationMethod";
                case "targetSelection": return "DiscountApplicationTargetSelection";
                case "targetType": return "DiscountApplicationTargetType";
                case "title": return "String";
                case "value": return "PricingValue";
                case "__typename": return "String";
                default: return null;
            }
        }

        public DiscountApplicationAllocationMethod getAllocationMethod() {
            return (DiscountApplicationAllocationMethod) get("allocationMethod");
        }

        public DiscountApplicationTargetSelection getTargetSelection() {
            return (DiscountApplicationTargetSelection) get("targetSelection");
        }

        public DiscountApplicationTargetType getTargetType() {
            return (DiscountApplicationTargetType) get("targetType");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public PricingValue getValue() {
            return (PricingValue) get("value");
        }
    }

    public interface AvailableShippingRatesQueryDefinition {
        void define(AvailableShippingRatesQuery _queryBuilder);
    }

    public static class AvailableShippingRatesQuery extends Query<AvailableShippingRatesQuery> {
        AvailableShippingRatesQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public AvailableShippingRatesQuery ready() {
            startField("ready");
            return this;
        }

        public AvailableShippingRatesQuery shippingRates(ShippingRateQueryDefinition queryDef) {
            startField("shippingRates");
            _queryBuilder.append('{');
            queryDef.define(new ShippingRateQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class AvailableShippingRates extends Response<AvailableShippingRates> {
        public AvailableShippingRates() {
        }

        public AvailableShippingRates(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "AvailableShippingRates";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "ready": return "Boolean";
                case "shippingRates": return "[ShippingRate]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Boolean getReady() {
            return (Boolean) get("ready");
        }

        public List<ShippingRate> getShippingRates() {
            return (List<ShippingRate>) get("shippingRates");
        }
    }

    public interface CartQueryDefinition {
        void define(CartQuery _queryBuilder);
    }

    public static class CartQuery extends Query<CartQuery> {
        CartQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public CartQuery attributes(AttributeQueryDefinition queryDef) {
            startField("attributes");
            _queryBuilder.append('{');
            queryDef.define(new AttributeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartQuery buyerIdentity(CartBuyerIdentityQueryDefinition queryDef) {
            startField("buyerIdentity");
            _queryBuilder.append('{');
            queryDef.define(new CartBuyerIdentityQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartQuery checkoutUrl() {
            startField("checkoutUrl");
            return this;
        }

        public CartQuery cost(CartCostQueryDefinition queryDef) {
            startField("cost");
            _queryBuilder.append('{');
            queryDef.define(new CartCostQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartQuery discountAllocations(CartDiscountAllocationQueryDefinition queryDef) {
            startField("discountAllocations");
            _queryBuilder.append('{');
            queryDef.define(new CartDiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartQuery discountCodes(CartDiscountCodeQueryDefinition queryDef) {
            startField("discountCodes");
            _queryBuilder.append('{');
            queryDef.define(new CartDiscountCodeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class LinesArguments extends Arguments {
            LinesArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public LinesArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface LinesArgumentsDefinition {
            void define(LinesArguments args);
        }

        public CartQuery lines(CartLineConnectionQueryDefinition queryDef) {
            return lines(args -> {}, queryDef);
        }

        public CartQuery lines(LinesArgumentsDefinition argsDef, CartLineConnectionQueryDefinition queryDef) {
            startField("lines");
            LinesArguments args = new LinesArguments(_queryBuilder);
            argsDef.define(args);
            LinesArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new CartLineConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Cart extends Response<Cart> implements Node {
        public Cart() {
        }

        public Cart(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Cart";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "attributes": return "[Attribute]";
                case "buyerIdentity": return "CartBuyerIdentity";
                case "checkoutUrl": return "URL";
                case "cost": return "CartCost";
                case "discountAllocations": return "[CartDiscountAllocation]";
                case "discountCodes": return "[CartDiscountCode]";
                case "id": return "ID";
                case "lines": return "CartLineConnection";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<Attribute> getAttributes() {
            return (List<Attribute>) get("attributes");
        }

        public CartBuyerIdentity getBuyerIdentity() {
            return (CartBuyerIdentity) get("buyerIdentity");
        }

        public String getCheckoutUrl() {
            return (String) get("checkoutUrl");
        }

        public CartCost getCost() {
            return (CartCost) get("cost");
        }

        public List<CartDiscountAllocation> getDiscountAllocations() {
            return (List<CartDiscountAllocation>) get("discountAllocations");
        }

        public List<CartDiscountCode> getDiscountCodes() {
            return (List<CartDiscountCode>) get("discountCodes");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public CartLineConnection getLines() {
            return (CartLineConnection) get("lines");
        }
    }

    public interface CartAutomaticDiscountAllocationQueryDefinition {
        void define(CartAutomaticDiscountAllocationQuery _queryBuilder);
    }

    public static class CartAutomaticDiscountAllocationQuery extends Query<CartAutomaticDiscountAllocationQuery> {
        CartAutomaticDiscountAllocationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartAutomaticDiscountAllocationQuery discountedAmount(MoneyV2QueryDefinition queryDef) {
            startField("discountedAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartAutomaticDiscountAllocationQuery title() {
            startField("title");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartAutomaticDiscountAllocation extends Response<CartAutomaticDiscountAllocation> implements CartDiscountAllocation {
        public CartAutomaticDiscountAllocation() {
        }

        public CartAutomaticDiscountAllocation(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartAutomaticDiscountAllocation";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "discountedAmount": return "MoneyV2";
                case "title": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MoneyV2 getDiscountedAmount() {
            return (MoneyV2) get("discountedAmount");
        }

        public String getTitle() {
            return (String) get("title");
        }
    }

    public interface CartCustomDiscountAllocationQueryDefinition {
        void define(CartCustomDiscountAllocationQuery _queryBuilder);
    }

    public static class CartCustomDiscountAllocationQuery extends Query<CartCustomDiscountAllocationQuery> {
        CartCustomDiscountAllocationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartCustomDiscountAllocationQuery discountedAmount(MoneyV2QueryDefinition queryDef) {
            startField("discountedAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartCustomDiscountAllocationQuery title() {
            startField("title");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartCustomDiscountAllocation extends Response<CartCustomDiscountAllocation> implements CartDiscountAllocation {
        public CartCustomDiscountAllocation() {
        }

        public CartCustomDiscountAllocation(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartCustomDiscountAllocation";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "discountedAmount": return "MoneyV2";
                case "title": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MoneyV2 getDiscountedAmount() {
            return (MoneyV2) get("discountedAmount");
        }

        public String getTitle() {
            return (String) get("title");
        }
    }

    public interface CartDiscountAllocationQueryDefinition {
        void define(CartDiscountAllocationQuery _queryBuilder);
    }

    public static class CartDiscountAllocationQuery extends Query<CartDiscountAllocationQuery> {
        CartDiscountAllocationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public CartDiscountAllocationQuery discountedAmount(MoneyV2QueryDefinition queryDef) {
            startField("discountedAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartDiscountAllocationQuery onCartAutomaticDiscountAllocation(CartAutomaticDiscountAllocationQueryDefinition queryDef) {
            startInlineFragment("CartAutomaticDiscountAllocation");
            queryDef.define(new CartAutomaticDiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartDiscountAllocationQuery onCartCustomDiscountAllocation(CartCustomDiscountAllocationQueryDefinition queryDef) {
            startInlineFragment("CartCustomDiscountAllocation");
            queryDef.define(new CartCustomDiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    public interface CartDiscountAllocation {
        String getGraphQlTypeName();
        MoneyV2 getDiscountedAmount();
    }

    @SuppressWarnings("unchecked")
    public static class UnknownCartDiscountAllocation extends Response<UnknownCartDiscountAllocation> implements CartDiscountAllocation {
        public UnknownCartDiscountAllocation(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public static CartDiscountAllocation create(JsonObject fields) throws SchemaViolationError {
            switch (fields.getAsJsonPrimitive("__typename").getAsString()) {
                case "CartAutomaticDiscountAllocation": return new CartAutomaticDiscountAllocation(fields);
                case "CartCustomDiscountAllocation": return new CartCustomDiscountAllocation(fields);
                default: return new UnknownCartDiscountAllocation(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "discountedAmount": return "MoneyV2";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MoneyV2 getDiscountedAmount() {
            return (MoneyV2) get("discountedAmount");
        }
    }

    public interface CartBuyerIdentityQueryDefinition {
        void define(CartBuyerIdentityQuery _queryBuilder);
    }

    public static class CartBuyerIdentityQuery extends Query<CartBuyerIdentityQuery> {
        CartBuyerIdentityQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartBuyerIdentityQuery countryCode() {
            startField("countryCode");
            return this;
        }

        public CartBuyerIdentityQuery customer(CustomerQueryDefinition queryDef) {
            startField("customer");
            _queryBuilder.append('{');
            queryDef.define(new CustomerQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartBuyerIdentity extends Response<CartBuyerIdentity> {
        public CartBuyerIdentity() {
        }

        public CartBuyerIdentity(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartBuyerIdentity";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "countryCode": return "CountryCode";
                case "customer": return "Customer";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CountryCode getCountryCode() {
            return (CountryCode) get("countryCode");
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }
    }

    public interface CartBuyerIdentityUpdatePayloadQueryDefinition {
        void define(CartBuyerIdentityUpdatePayloadQuery _queryBuilder);
    }

    public static class CartBuyerIdentityUpdatePayloadQuery extends Query<CartBuyerIdentityUpdatePayloadQuery> {
        CartBuyerIdentityUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartBuyerIdentityUpdatePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartBuyerIdentityUpdatePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartBuyerIdentityUpdatePayload extends Response<CartBuyerIdentityUpdatePayload> {
        public CartBuyerIdentityUpdatePayload() {
        }

        public CartBuyerIdentityUpdatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartBuyerIdentityUpdatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cart": return "Cart";
                case "userErrors": return "[CartUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }
    }

    public interface CartCostQueryDefinition {
        void define(CartCostQuery _queryBuilder);
    }

    public static class CartCostQuery extends Query<CartCostQuery> {
        CartCostQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartCostQuery subtotalAmount(MoneyV2QueryDefinition queryDef) {
            startField("subtotalAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartCostQuery totalAmount(MoneyV2QueryDefinition queryDef) {
            startField("totalAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartCostQuery totalDutyAmount(MoneyV2QueryDefinition queryDef) {
            startField("totalDutyAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartCostQuery totalTaxAmount(MoneyV2QueryDefinition queryDef) {
            startField("totalTaxAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartCost extends Response<CartCost> {
        public CartCost() {
        }

        public CartCost(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartCost";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "subtotalAmount": return "MoneyV2";
                case "totalAmount": return "MoneyV2";
                case "totalDutyAmount": return "MoneyV2";
                case "totalTaxAmount": return "MoneyV2";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MoneyV2 getSubtotalAmount() {
            return (MoneyV2) get("subtotalAmount");
        }

        public MoneyV2 getTotalAmount() {
            return (MoneyV2) get("totalAmount");
        }

        public MoneyV2 getTotalDutyAmount() {
            return (MoneyV2) get("totalDutyAmount");
        }

        public MoneyV2 getTotalTaxAmount() {
            return (MoneyV2) get("totalTaxAmount");
        }
    }

    public interface CartCreatePayloadQueryDefinition {
        void define(CartCreatePayloadQuery _queryBuilder);
    }

    public static class CartCreatePayloadQuery extends Query<CartCreatePayloadQuery> {
        CartCreatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartCreatePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartCreatePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartCreatePayload extends Response<CartCreatePayload> {
        public CartCreatePayload() {
        }

        public CartCreatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartCreatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cart": return "Cart";
                case "userErrors": return "[CartUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }
    }

    public interface CartDiscountCodeQueryDefinition {
        void define(CartDiscountCodeQuery _queryBuilder);
    }

    public static class CartDiscountCodeQuery extends Query<CartDiscountCodeQuery> {
        CartDiscountCodeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartDiscountCodeQuery applicable() {
            startField("applicable");
            return this;
        }

        public CartDiscountCodeQuery code() {
            startField("code");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartDiscountCode extends Response<CartDiscountCode> {
        public CartDiscountCode() {
        }

        public CartDiscountCode(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartDiscountCode";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "applicable": return "Boolean";
                case "code": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Boolean getApplicable() {
            return (Boolean) get("applicable");
        }

        public String getCode() {
            return (String) get("code");
        }
    }

    public interface CartDiscountCodesUpdatePayloadQueryDefinition {
        void define(CartDiscountCodesUpdatePayloadQuery _queryBuilder);
    }

    public static class CartDiscountCodesUpdatePayloadQuery extends Query<CartDiscountCodesUpdatePayloadQuery> {
        CartDiscountCodesUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartDiscountCodesUpdatePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartDiscountCodesUpdatePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartDiscountCodesUpdatePayload extends Response<CartDiscountCodesUpdatePayload> {
        public CartDiscountCodesUpdatePayload() {
        }

        public CartDiscountCodesUpdatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartDiscountCodesUpdatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cart": return "Cart";
                case "userErrors": return "[CartUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }
    }

    public interface CartLinesAddPayloadQueryDefinition {
        void define(CartLinesAddPayloadQuery _queryBuilder);
    }

    public static class CartLinesAddPayloadQuery extends Query<CartLinesAddPayloadQuery> {
        CartLinesAddPayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartLinesAddPayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLinesAddPayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartLinesAddPayload extends Response<CartLinesAddPayload> {
        public CartLinesAddPayload() {
        }

        public CartLinesAddPayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartLinesAddPayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cart": return "Cart";
                case "userErrors": return "[CartUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }
    }

    public interface CartLinesRemovePayloadQueryDefinition {
        void define(CartLinesRemovePayloadQuery _queryBuilder);
    }

    public static class CartLinesRemovePayloadQuery extends Query<CartLinesRemovePayloadQuery> {
        CartLinesRemovePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartLinesRemovePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLinesRemovePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartLinesRemovePayload extends Response<CartLinesRemovePayload> {
        public CartLinesRemovePayload() {
        }

        public CartLinesRemovePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartLinesRemovePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cart": return "Cart";
                case "userErrors": return "[CartUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }
    }

    public interface CartLinesUpdatePayloadQueryDefinition {
        void define(CartLinesUpdatePayloadQuery _queryBuilder);
    }

    public static class CartLinesUpdatePayloadQuery extends Query<CartLinesUpdatePayloadQuery> {
        CartLinesUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartLinesUpdatePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLinesUpdatePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartLinesUpdatePayload extends Response<CartLinesUpdatePayload> {
        public CartLinesUpdatePayload() {
        }

        public CartLinesUpdatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartLinesUpdatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cart": return "Cart";
                case "userErrors": return "[CartUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }
    }

    public interface CartLineConnectionQueryDefinition {
        void define(CartLineConnectionQuery _queryBuilder);
    }

    public static class CartLineConnectionQuery extends Query<CartLineConnectionQuery> {
        CartLineConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartLineConnectionQuery edges(CartLineEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new CartLineEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartLineConnection extends Response<CartLineConnection> {
        public CartLineConnection() {
        }

        public CartLineConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartLineConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[CartLineEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<CartLineEdge> getEdges() {
            return (List<CartLineEdge>) get("edges");
        }
    }

    public interface CartLineEdgeQueryDefinition {
        void define(CartLineEdgeQuery _queryBuilder);
    }

    public static class CartLineEdgeQuery extends Query<CartLineEdgeQuery> {
        CartLineEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartLineEdgeQuery node(CartLineQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new CartLineQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartLineEdge extends Response<CartLineEdge> {
        public CartLineEdge() {
        }

        public CartLineEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartLineEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "CartLine";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CartLine getNode() {
            return (CartLine) get("node");
        }
    }

    public interface CartLineQueryDefinition {
        void define(CartLineQuery _queryBuilder);
    }

    public static class CartLineQuery extends Query<CartLineQuery> {
        CartLineQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public CartLineQuery attributes(AttributeQueryDefinition queryDef) {
            startField("attributes");
            _queryBuilder.append('{');
            queryDef.define(new AttributeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLineQuery discountAllocations(CartDiscountAllocationQueryDefinition queryDef) {
            startField("discountAllocations");
            _queryBuilder.append('{');
            queryDef.define(new CartDiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLineQuery merchandise(MerchandiseQueryDefinition queryDef) {
            startField("merchandise");
            _queryBuilder.append('{');
            queryDef.define(new MerchandiseQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLineQuery quantity() {
            startField("quantity");
            return this;
        }

        public CartLineQuery sellingPlanAllocation(SellingPlanAllocationQueryDefinition queryDef) {
            startField("sellingPlanAllocation");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartLine extends Response<CartLine> implements Node {
        public CartLine() {
        }

        public CartLine(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartLine";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "attributes": return "[Attribute]";
                case "discountAllocations": return "[CartDiscountAllocation]";
                case "id": return "ID";
                case "merchandise": return "Merchandise";
                case "quantity": return "Int";
                case "sellingPlanAllocation": return "SellingPlanAllocation";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<Attribute> getAttributes() {
            return (List<Attribute>) get("attributes");
        }

        public List<CartDiscountAllocation> getDiscountAllocations() {
            return (List<CartDiscountAllocation>) get("discountAllocations");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public Merchandise getMerchandise() {
            return (Merchandise) get("merchandise");
        }

        public Integer getQuantity() {
            return (Integer) get("quantity");
        }

        public SellingPlanAllocation getSellingPlanAllocation() {
            return (SellingPlanAllocation) get("sellingPlanAllocation");
        }
    }

    public interface MerchandiseQueryDefinition {
        void define(MerchandiseQuery _queryBuilder);
    }

    public static class MerchandiseQuery extends Query<MerchandiseQuery> {
        MerchandiseQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public MerchandiseQuery onProductVariant(ProductVariantQueryDefinition queryDef) {
            startInlineFragment("ProductVariant");
            queryDef.define(new ProductVariantQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    public interface Merchandise {
        String getGraphQlTypeName();
    }

    @SuppressWarnings("unchecked")
    public static class UnknownMerchandise extends Response<UnknownMerchandise> implements Merchandise {
        public UnknownMerchandise(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public static Merchandise create(JsonObject fields) throws SchemaViolationError {
            switch (fields.getAsJsonPrimitive("__typename").getAsString()) {
                case "ProductVariant": return new ProductVariant(fields);
                default: return new UnknownMerchandise(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "__typename": return "String";
                default: return null;
            }
        }
    }

    public interface CartUserErrorQueryDefinition {
        void define(CartUserErrorQuery _queryBuilder);
    }

    public static class CartUserErrorQuery extends Query<CartUserErrorQuery> {
        CartUserErrorQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartUserErrorQuery code() {
            startField("code");
            return this;
        }

        public CartUserErrorQuery field() {
            startField("field");
            return this;
        }

        public CartUserErrorQuery message() {
            startField("message");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CartUserError extends Response<CartUserError> {
        public CartUserError() {
        }

        public CartUserError(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CartUserError";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "code": return "CartErrorCode";
                case "field": return "[String]";
                case "message": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CartErrorCode getCode() {
            return (CartErrorCode) get("code");
        }

        public List<String> getField() {
            return (List<String>) get("field");
        }

        public String getMessage() {
            return (String) get("message");
        }
    }

    public interface CheckoutQueryDefinition {
        void define(CheckoutQuery _queryBuilder);
    }

    public static class CheckoutQuery extends Query<CheckoutQuery> {
        CheckoutQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public CheckoutQuery appliedGiftCards(AppliedGiftCardQueryDefinition queryDef) {
            startField("appliedGiftCards");
            _queryBuilder.append('{');
            queryDef.define(new AppliedGiftCardQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery availableShippingRates(AvailableShippingRatesQueryDefinition queryDef) {
            startField("availableShippingRates");
            _queryBuilder.append('{');
            queryDef.define(new AvailableShippingRatesQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery completedAt() {
            startField("completedAt");
            return this;
        }

        public CheckoutQuery currencyCode() {
            startField("currencyCode");
            return this;
        }

        public CheckoutQuery customAttributes(AttributeQueryDefinition queryDef) {
            startField("customAttributes");
            _queryBuilder.append('{');
            queryDef.define(new AttributeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class DiscountApplicationsArguments extends Arguments {
            DiscountApplicationsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public DiscountApplicationsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface DiscountApplicationsArgumentsDefinition {
            void define(DiscountApplicationsArguments args);
        }

        public CheckoutQuery discountApplications(DiscountApplicationConnectionQueryDefinition queryDef) {
            return discountApplications(args -> {}, queryDef);
        }

        public CheckoutQuery discountApplications(DiscountApplicationsArgumentsDefinition argsDef, DiscountApplicationConnectionQueryDefinition queryDef) {
            startField("discountApplications");
            DiscountApplicationsArguments args = new DiscountApplicationsArguments(_queryBuilder);
            argsDef.define(args);
            DiscountApplicationsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new DiscountApplicationConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery email() {
            startField("email");
            return this;
        }

        public class LineItemsArguments extends Arguments {
            LineItemsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public LineItemsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface LineItemsArgumentsDefinition {
            void define(LineItemsArguments args);
        }

        public CheckoutQuery lineItems(CheckoutLineItemConnectionQueryDefinition queryDef) {
            return lineItems(args -> {}, queryDef);
        }

        public CheckoutQuery lineItems(LineItemsArgumentsDefinition argsDef, CheckoutLineItemConnectionQueryDefinition queryDef) {
            startField("lineItems");
            LineItemsArguments args = new LineItemsArguments(_queryBuilder);
            argsDef.define(args);
            LineItemsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new CheckoutLineItemConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery note() {
            startField("note");
            return this;
        }

        public CheckoutQuery order(OrderQueryDefinition queryDef) {
            startField("order");
            _queryBuilder.append('{');
            queryDef.define(new OrderQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery paymentDue(MoneyV2QueryDefinition queryDef) {
            startField("paymentDue");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery ready() {
            startField("ready");
            return this;
        }

        public CheckoutQuery requiresShipping() {
            startField("requiresShipping");
            return this;
        }

        public CheckoutQuery shippingAddress(MailingAddressQueryDefinition queryDef) {
            startField("shippingAddress");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery shippingDiscountAllocations(DiscountAllocationQueryDefinition queryDef) {
            startField("shippingDiscountAllocations");
            _queryBuilder.append('{');
            queryDef.define(new DiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery shippingLine(ShippingRateQueryDefinition queryDef) {
            startField("shippingLine");
            _queryBuilder.append('{');
            queryDef.define(new ShippingRateQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery subtotalPrice(MoneyV2QueryDefinition queryDef) {
            startField("subtotalPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery taxExempt() {
            startField("taxExempt");
            return this;
        }

        public CheckoutQuery taxesIncluded() {
            startField("taxesIncluded");
            return this;
        }

        public CheckoutQuery totalPrice(MoneyV2QueryDefinition queryDef) {
            startField("totalPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery totalTax(MoneyV2QueryDefinition queryDef) {
            startField("totalTax");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutQuery webUrl() {
            startField("webUrl");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Checkout extends Response<Checkout> implements Node {
        public Checkout() {
        }

        public Checkout(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Checkout";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "appliedGiftCards": return "[AppliedGiftCard]";
                case "availableShippingRates": return "AvailableShippingRates";
                case "completedAt": return "DateTime";
                case "currencyCode": return "CurrencyCode";
                case "customAttributes": return "[Attribute]";
                case "discountApplications": return "DiscountApplicationConnection";
                case "email": return "String";
                case "id": return "ID";
                case "lineItems": return "CheckoutLineItemConnection";
                case "note": return "String";
                case "order": return "Order";
                case "paymentDue": return "MoneyV2";
                case "ready": return "Boolean";
                case "requiresShipping": return "Boolean";
                case "shippingAddress": return "MailingAddress";
                case "shippingDiscountAllocations": return "[DiscountAllocation]";
                case "shippingLine": return "ShippingRate";
                case "subtotalPrice": return "MoneyV2";
                case "taxExempt": return "Boolean";
                case "taxesIncluded": return "Boolean";
                case "totalPrice": return "MoneyV2";
                case "totalTax": return "MoneyV2";
                case "webUrl": return "URL";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<AppliedGiftCard> getAppliedGiftCards() {
            return (List<AppliedGiftCard>) get("appliedGiftCards");
        }

        public AvailableShippingRates getAvailableShippingRates() {
            return (AvailableShippingRates) get("availableShippingRates");
        }

        public DateTime getCompletedAt() {
            return (DateTime) get("completedAt");
        }

        public CurrencyCode getCurrencyCode() {
            return (CurrencyCode) get("currencyCode");
        }

        public List<Attribute> getCustomAttributes() {
            return (List<Attribute>) get("customAttributes");
        }

        public DiscountApplicationConnection getDiscountApplications() {
            return (DiscountApplicationConnection) get("discountApplications");
        }

        public String getEmail() {
            return (String) get("email");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public CheckoutLineItemConnection getLineItems() {
            return (CheckoutLineItemConnection) get("lineItems");
        }

        public String getNote() {
            return (String) get("note");
        }

        public Order getOrder() {
            return (Order) get("order");
        }

        public MoneyV2 getPaymentDue() {
            return (MoneyV2) get("paymentDue");
        }

        public Boolean getReady() {
            return (Boolean) get("ready");
        }

        public Boolean getRequiresShipping() {
            return (Boolean) get("requiresShipping");
        }

        public MailingAddress getShippingAddress() {
            return (MailingAddress) get("shippingAddress");
        }

        public List<DiscountAllocation> getShippingDiscountAllocations() {
            return (List<DiscountAllocation>) get("shippingDiscountAllocations");
        }

        public ShippingRate getShippingLine() {
            return (ShippingRate) get("shippingLine");
        }

        public MoneyV2 getSubtotalPrice() {
            return (MoneyV2) get("subtotalPrice");
        }

        public Boolean getTaxExempt() {
            return (Boolean) get("taxExempt");
        }

        public Boolean getTaxesIncluded() {
            return (Boolean) get("taxesIncluded");
        }

        public MoneyV2 getTotalPrice() {
            return (MoneyV2) get("totalPrice");
        }

        public MoneyV2 getTotalTax() {
            return (MoneyV2) get("totalTax");
        }

        public String getWebUrl() {
            return (String) get("webUrl");
        }
    }

    public interface CheckoutAttributesUpdateV2PayloadQueryDefinition {
        void define(CheckoutAttributesUpdateV2PayloadQuery _queryBuilder);
    }

    public static class CheckoutAttributesUpdateV2PayloadQuery extends Query<CheckoutAttributesUpdateV2PayloadQuery> {
        CheckoutAttributesUpdateV2PayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutAttributesUpdateV2PayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutAttributesUpdateV2PayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutAttributesUpdateV2Payload extends Response<CheckoutAttributesUpdateV2Payload> {
        public CheckoutAttributesUpdateV2Payload() {
        }

        public CheckoutAttributesUpdateV2Payload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutAttributesUpdateV2Payload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutCompleteFreePayloadQueryDefinition {
        void define(CheckoutCompleteFreePayloadQuery _queryBuilder);
    }

    public static class CheckoutCompleteFreePayloadQuery extends Query<CheckoutCompleteFreePayloadQuery> {
        CheckoutCompleteFreePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutCompleteFreePayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutCompleteFreePayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutCompleteFreePayload extends Response<CheckoutCompleteFreePayload> {
        public CheckoutCompleteFreePayload() {
        }

        public CheckoutCompleteFreePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutCompleteFreePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutCompleteWithCreditCardV2PayloadQueryDefinition {
        void define(CheckoutCompleteWithCreditCardV2PayloadQuery _queryBuilder);
    }

    public static class CheckoutCompleteWithCreditCardV2PayloadQuery extends Query<CheckoutCompleteWithCreditCardV2PayloadQuery> {
        CheckoutCompleteWithCreditCardV2PayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutCompleteWithCreditCardV2PayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutCompleteWithCreditCardV2PayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutCompleteWithCreditCardV2PayloadQuery payment(PaymentQueryDefinition queryDef) {
            startField("payment");
            _queryBuilder.append('{');
            queryDef.define(new PaymentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutCompleteWithCreditCardV2Payload extends Response<CheckoutCompleteWithCreditCardV2Payload> {
        public CheckoutCompleteWithCreditCardV2Payload() {
        }

        public CheckoutCompleteWithCreditCardV2Payload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutCompleteWithCreditCardV2Payload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "payment": return "Payment";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }

        public Payment getPayment() {
            return (Payment) get("payment");
        }
    }

    public interface CheckoutCompleteWithTokenizedPaymentV3PayloadQueryDefinition {
        void define(CheckoutCompleteWithTokenizedPaymentV3PayloadQuery _queryBuilder);
    }

    public static class CheckoutCompleteWithTokenizedPaymentV3PayloadQuery extends Query<CheckoutCompleteWithTokenizedPaymentV3PayloadQuery> {
        CheckoutCompleteWithTokenizedPaymentV3PayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutCompleteWithTokenizedPaymentV3PayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutCompleteWithTokenizedPaymentV3PayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutCompleteWithTokenizedPaymentV3PayloadQuery payment(PaymentQueryDefinition queryDef) {
            startField("payment");
            _queryBuilder.append('{');
            queryDef.define(new PaymentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutCompleteWithTokenizedPaymentV3Payload extends Response<CheckoutCompleteWithTokenizedPaymentV3Payload> {
        public CheckoutCompleteWithTokenizedPaymentV3Payload() {
        }

        public CheckoutCompleteWithTokenizedPaymentV3Payload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutCompleteWithTokenizedPaymentV3Payload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "payment": return "Payment";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }

        public Payment getPayment() {
            return (Payment) get("payment");
        }
    }

    public interface CheckoutCreatePayloadQueryDefinition {
        void define(CheckoutCreatePayloadQuery _queryBuilder);
    }

    public static class CheckoutCreatePayloadQuery extends Query<CheckoutCreatePayloadQuery> {
        CheckoutCreatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutCreatePayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutCreatePayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutCreatePayload extends Response<CheckoutCreatePayload> {
        public CheckoutCreatePayload() {
        }

        public CheckoutCreatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutCreatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutCustomerAssociateV2PayloadQueryDefinition {
        void define(CheckoutCustomerAssociateV2PayloadQuery _queryBuilder);
    }

    public static class CheckoutCustomerAssociateV2PayloadQuery extends Query<CheckoutCustomerAssociateV2PayloadQuery> {
        CheckoutCustomerAssociateV2PayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutCustomerAssociateV2PayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutCustomerAssociateV2PayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutCustomerAssociateV2Payload extends Response<CheckoutCustomerAssociateV2Payload> {
        public CheckoutCustomerAssociateV2Payload() {
        }

        public CheckoutCustomerAssociateV2Payload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutCustomerAssociateV2Payload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutCustomerDisassociateV2PayloadQueryDefinition {
        void define(CheckoutCustomerDisassociateV2PayloadQuery _queryBuilder);
    }

    public static class CheckoutCustomerDisassociateV2PayloadQuery extends Query<CheckoutCustomerDisassociateV2PayloadQuery> {
        CheckoutCustomerDisassociateV2PayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutCustomerDisassociateV2PayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutCustomerDisassociateV2PayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutCustomerDisassociateV2Payload extends Response<CheckoutCustomerDisassociateV2Payload> {
        public CheckoutCustomerDisassociateV2Payload() {
        }

        public CheckoutCustomerDisassociateV2Payload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutCustomerDisassociateV2Payload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutDiscountCodeApplyV2PayloadQueryDefinition {
        void define(CheckoutDiscountCodeApplyV2PayloadQuery _queryBuilder);
    }

    public static class CheckoutDiscountCodeApplyV2PayloadQuery extends Query<CheckoutDiscountCodeApplyV2PayloadQuery> {
        CheckoutDiscountCodeApplyV2PayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutDiscountCodeApplyV2PayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutDiscountCodeApplyV2PayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutDiscountCodeApplyV2Payload extends Response<CheckoutDiscountCodeApplyV2Payload> {
        public CheckoutDiscountCodeApplyV2Payload() {
        }

        public CheckoutDiscountCodeApplyV2Payload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutDiscountCodeApplyV2Payload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutDiscountCodeRemovePayloadQueryDefinition {
        void define(CheckoutDiscountCodeRemovePayloadQuery _queryBuilder);
    }

    public static class CheckoutDiscountCodeRemovePayloadQuery extends Query<CheckoutDiscountCodeRemovePayloadQuery> {
        CheckoutDiscountCodeRemovePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutDiscountCodeRemovePayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutDiscountCodeRemovePayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutDiscountCodeRemovePayload extends Response<CheckoutDiscountCodeRemovePayload> {
        public CheckoutDiscountCodeRemovePayload() {
        }

        public CheckoutDiscountCodeRemovePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutDiscountCodeRemovePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutEmailUpdateV2PayloadQueryDefinition {
        void define(CheckoutEmailUpdateV2PayloadQuery _queryBuilder);
    }

    public static class CheckoutEmailUpdateV2PayloadQuery extends Query<CheckoutEmailUpdateV2PayloadQuery> {
        CheckoutEmailUpdateV2PayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutEmailUpdateV2PayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutEmailUpdateV2PayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutEmailUpdateV2Payload extends Response<CheckoutEmailUpdateV2Payload> {
        public CheckoutEmailUpdateV2Payload() {
        }

        public CheckoutEmailUpdateV2Payload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutEmailUpdateV2Payload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutGiftCardRemoveV2PayloadQueryDefinition {
        void define(CheckoutGiftCardRemoveV2PayloadQuery _queryBuilder);
    }

    public static class CheckoutGiftCardRemoveV2PayloadQuery extends Query<CheckoutGiftCardRemoveV2PayloadQuery> {
        CheckoutGiftCardRemoveV2PayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutGiftCardRemoveV2PayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutGiftCardRemoveV2PayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutGiftCardRemoveV2Payload extends Response<CheckoutGiftCardRemoveV2Payload> {
        public CheckoutGiftCardRemoveV2Payload() {
        }

        public CheckoutGiftCardRemoveV2Payload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutGiftCardRemoveV2Payload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutGiftCardsAppendPayloadQueryDefinition {
        void define(CheckoutGiftCardsAppendPayloadQuery _queryBuilder);
    }

    public static class CheckoutGiftCardsAppendPayloadQuery extends Query<CheckoutGiftCardsAppendPayloadQuery> {
        CheckoutGiftCardsAppendPayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutGiftCardsAppendPayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutGiftCardsAppendPayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutGiftCardsAppendPayload extends Response<CheckoutGiftCardsAppendPayload> {
        public CheckoutGiftCardsAppendPayload() {
        }

        public CheckoutGiftCardsAppendPayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutGiftCardsAppendPayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutLineItemsReplacePayloadQueryDefinition {
        void define(CheckoutLineItemsReplacePayloadQuery _queryBuilder);
    }

    public static class CheckoutLineItemsReplacePayloadQuery extends Query<CheckoutLineItemsReplacePayloadQuery> {
        CheckoutLineItemsReplacePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutLineItemsReplacePayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutLineItemsReplacePayloadQuery userErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutLineItemsReplacePayload extends Response<CheckoutLineItemsReplacePayload> {
        public CheckoutLineItemsReplacePayload() {
        }

        public CheckoutLineItemsReplacePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutLineItemsReplacePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "userErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getUserErrors() {
            return (List<CheckoutUserError>) get("userErrors");
        }
    }

    public interface CheckoutShippingAddressUpdateV2PayloadQueryDefinition {
        void define(CheckoutShippingAddressUpdateV2PayloadQuery _queryBuilder);
    }

    public static class CheckoutShippingAddressUpdateV2PayloadQuery extends Query<CheckoutShippingAddressUpdateV2PayloadQuery> {
        CheckoutShippingAddressUpdateV2PayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutShippingAddressUpdateV2PayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutShippingAddressUpdateV2PayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutShippingAddressUpdateV2Payload extends Response<CheckoutShippingAddressUpdateV2Payload> {
        public CheckoutShippingAddressUpdateV2Payload() {
        }

        public CheckoutShippingAddressUpdateV2Payload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutShippingAddressUpdateV2Payload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutShippingLineUpdatePayloadQueryDefinition {
        void define(CheckoutShippingLineUpdatePayloadQuery _queryBuilder);
    }

    public static class CheckoutShippingLineUpdatePayloadQuery extends Query<CheckoutShippingLineUpdatePayloadQuery> {
        CheckoutShippingLineUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutShippingLineUpdatePayloadQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutShippingLineUpdatePayloadQuery checkoutUserErrors(CheckoutUserErrorQueryDefinition queryDef) {
            startField("checkoutUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutShippingLineUpdatePayload extends Response<CheckoutShippingLineUpdatePayload> {
        public CheckoutShippingLineUpdatePayload() {
        }

        public CheckoutShippingLineUpdatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutShippingLineUpdatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "checkoutUserErrors": return "[CheckoutUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public List<CheckoutUserError> getCheckoutUserErrors() {
            return (List<CheckoutUserError>) get("checkoutUserErrors");
        }
    }

    public interface CheckoutLineItemConnectionQueryDefinition {
        void define(CheckoutLineItemConnectionQuery _queryBuilder);
    }

    public static class CheckoutLineItemConnectionQuery extends Query<CheckoutLineItemConnectionQuery> {
        CheckoutLineItemConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutLineItemConnectionQuery edges(CheckoutLineItemEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutLineItemEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutLineItemConnection extends Response<CheckoutLineItemConnection> {
        public CheckoutLineItemConnection() {
        }

        public CheckoutLineItemConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutLineItemConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[CheckoutLineItemEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<CheckoutLineItemEdge> getEdges() {
            return (List<CheckoutLineItemEdge>) get("edges");
        }
    }

    public interface CheckoutLineItemEdgeQueryDefinition {
        void define(CheckoutLineItemEdgeQuery _queryBuilder);
    }

    public static class CheckoutLineItemEdgeQuery extends Query<CheckoutLineItemEdgeQuery> {
        CheckoutLineItemEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutLineItemEdgeQuery node(CheckoutLineItemQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutLineItemQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutLineItemEdge extends Response<CheckoutLineItemEdge> {
        public CheckoutLineItemEdge() {
        }

        public CheckoutLineItemEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutLineItemEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "CheckoutLineItem";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CheckoutLineItem getNode() {
            return (CheckoutLineItem) get("node");
        }
    }

    public interface CheckoutLineItemQueryDefinition {
        void define(CheckoutLineItemQuery _queryBuilder);
    }

    public static class CheckoutLineItemQuery extends Query<CheckoutLineItemQuery> {
        CheckoutLineItemQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public CheckoutLineItemQuery customAttributes(AttributeQueryDefinition queryDef) {
            startField("customAttributes");
            _queryBuilder.append('{');
            queryDef.define(new AttributeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutLineItemQuery discountAllocations(DiscountAllocationQueryDefinition queryDef) {
            startField("discountAllocations");
            _queryBuilder.append('{');
            queryDef.define(new DiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CheckoutLineItemQuery quantity() {
            startField("quantity");
            return this;
        }

        public CheckoutLineItemQuery title() {
            startField("title");
            return this;
        }

        public CheckoutLineItemQuery variant(ProductVariantQueryDefinition queryDef) {
            startField("variant");
            _queryBuilder.append('{');
            queryDef.define(new ProductVariantQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutLineItem extends Response<CheckoutLineItem> implements Node {
        public CheckoutLineItem() {
        }

        public CheckoutLineItem(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutLineItem";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "customAttributes": return "[Attribute]";
                case "discountAllocations": return "[DiscountAllocation]";
                case "id": return "ID";
                case "quantity": return "Int";
                case "title": return "String";
                case "variant": return "ProductVariant";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<Attribute> getCustomAttributes() {
            return (List<Attribute>) get("customAttributes");
        }

        public List<DiscountAllocation> getDiscountAllocations() {
            return (List<DiscountAllocation>) get("discountAllocations");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public Integer getQuantity() {
            return (Integer) get("quantity");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public ProductVariant getVariant() {
            return (ProductVariant) get("variant");
        }
    }

    public interface CheckoutUserErrorQueryDefinition {
        void define(CheckoutUserErrorQuery _queryBuilder);
    }

    public static class CheckoutUserErrorQuery extends Query<CheckoutUserErrorQuery> {
        CheckoutUserErrorQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CheckoutUserErrorQuery code() {
            startField("code");
            return this;
        }

        public CheckoutUserErrorQuery field() {
            startField("field");
            return this;
        }

        public CheckoutUserErrorQuery message() {
            startField("message");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CheckoutUserError extends Response<CheckoutUserError> {
        public CheckoutUserError() {
        }

        public CheckoutUserError(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CheckoutUserError";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "code": return "CheckoutErrorCode";
                case "field": return "[String]";
                case "message": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CheckoutErrorCode getCode() {
            return (CheckoutErrorCode) get("code");
        }

        public List<String> getField() {
            return (List<String>) get("field");
        }

        public String getMessage() {
            return (String) get("message");
        }
    }

    public interface CollectionQueryDefinition {
        void define(CollectionQuery _queryBuilder);
    }

    public static class CollectionQuery extends Query<CollectionQuery> {
        CollectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public CollectionQuery handle() {
            startField("handle");
            return this;
        }

        public CollectionQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition queryDef) {
            startField("metafields");
            _queryBuilder.append("(identifiers:");
            appendValue(_queryBuilder, identifiers);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new MetafieldQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class ProductsArguments extends Arguments {
            ProductsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public ProductsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }

            public ProductsArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }

            public ProductsArguments reverse(Boolean value) {
                if (value != null) {
                    startArgument("reverse");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }

            public ProductsArguments sortKey(ProductCollectionSortKeys value) {
                if (value != null) {
                    startArgument("sortKey");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }

            public ProductsArguments filters(List<ProductFilter> value) {
                if (value != null) {
                    startArgument("filters");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface ProductsArgumentsDefinition {
            void define(ProductsArguments args);
        }

        public CollectionQuery products(ProductConnectionQueryDefinition queryDef) {
            return products(args -> {}, queryDef);
        }

        public CollectionQuery products(ProductsArgumentsDefinition argsDef, ProductConnectionQueryDefinition queryDef) {
            startField("products");
            ProductsArguments args = new ProductsArguments(_queryBuilder);
            argsDef.define(args);
            ProductsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new ProductConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CollectionQuery title() {
            startField("title");
            return this;
        }

        public CollectionQuery updatedAt() {
            startField("updatedAt");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Collection extends Response<Collection> implements Node {
        public Collection() {
        }

        public Collection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Collection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "handle": return "String";
                case "id": return "ID";
                case "metafields": return "[Metafield]";
                case "products": return "ProductConnection";
                case "title": return "String";
                case "updatedAt": return "DateTime";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public List<Metafield> getMetafields() {
            return (List<Metafield>) get("metafields");
        }

        public ProductConnection getProducts() {
            return (ProductConnection) get("products");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public DateTime getUpdatedAt() {
            return (DateTime) get("updatedAt");
        }
    }

    public interface CollectionConnectionQueryDefinition {
        void define(CollectionConnectionQuery _queryBuilder);
    }

    public static class CollectionConnectionQuery extends Query<CollectionConnectionQuery> {
        CollectionConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CollectionConnectionQuery edges(CollectionEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new CollectionEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CollectionConnection extends Response<CollectionConnection> {
        public CollectionConnection() {
        }

        public CollectionConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CollectionConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[CollectionEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<CollectionEdge> getEdges() {
            return (List<CollectionEdge>) get("edges");
        }
    }

    public interface CollectionEdgeQueryDefinition {
        void define(CollectionEdgeQuery _queryBuilder);
    }

    public static class CollectionEdgeQuery extends Query<CollectionEdgeQuery> {
        CollectionEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CollectionEdgeQuery node(CollectionQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new CollectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CollectionEdge extends Response<CollectionEdge> {
        public CollectionEdge() {
        }

        public CollectionEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CollectionEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "Collection";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Collection getNode() {
            return (Collection) get("node");
        }
    }

    public interface CountryQueryDefinition {
        void define(CountryQuery _queryBuilder);
    }

    public static class CountryQuery extends Query<CountryQuery> {
        CountryQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CountryQuery currency(CurrencyQueryDefinition queryDef) {
            startField("currency");
            _queryBuilder.append('{');
            queryDef.define(new CurrencyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CountryQuery isoCode() {
            startField("isoCode");
            return this;
        }

        public CountryQuery name() {
            startField("name");
            return this;
        }

        public CountryQuery unitSystem() {
            startField("unitSystem");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Country extends Response<Country> {
        public Country() {
        }

        public Country(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Country";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "currency": return "Currency";
                case "isoCode": return "CountryCode";
                case "name": return "String";
                case "unitSystem": return "UnitSystem";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Currency getCurrency() {
            return (Currency) get("currency");
        }

        public CountryCode getIsoCode() {
            return (CountryCode) get("isoCode");
        }

        public String getName() {
            return (String) get("name");
        }

        public UnitSystem getUnitSystem() {
            return (UnitSystem) get("unitSystem");
        }
    }

    public interface CurrencyQueryDefinition {
        void define(CurrencyQuery _queryBuilder);
    }

    public static class CurrencyQuery extends Query<CurrencyQuery> {
        CurrencyQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CurrencyQuery isoCode() {
            startField("isoCode");
            return this;
        }

        public CurrencyQuery name() {
            startField("name");
            return this;
        }

        public CurrencyQuery symbol() {
            startField("symbol");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Currency extends Response<Currency> {
        public Currency() {
        }

        public Currency(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Currency";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "isoCode": return "CurrencyCode";
                case "name": return "String";
                case "symbol": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CurrencyCode getIsoCode() {
            return (CurrencyCode) get("isoCode");
        }

        public String getName() {
            return (String) get("name");
        }

        public String getSymbol() {
            return (String) get("symbol");
        }
    }

    public interface CustomerQueryDefinition {
        void define(CustomerQuery _queryBuilder);
    }

    public static class CustomerQuery extends Query<CustomerQuery> {
        CustomerQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public class AddressesArguments extends Arguments {
            AddressesArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public AddressesArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface AddressesArgumentsDefinition {
            void define(AddressesArguments args);
        }

        public CustomerQuery addresses(MailingAddressConnectionQueryDefinition queryDef) {
            return addresses(args -> {}, queryDef);
        }

        public CustomerQuery addresses(AddressesArgumentsDefinition argsDef, MailingAddressConnectionQueryDefinition queryDef) {
            startField("addresses");
            AddressesArguments args = new AddressesArguments(_queryBuilder);
            argsDef.define(args);
            AddressesArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerQuery defaultAddress(MailingAddressQueryDefinition queryDef) {
            startField("defaultAddress");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerQuery email() {
            startField("email");
            return this;
        }

        public CustomerQuery firstName() {
            startField("firstName");
            return this;
        }

        public CustomerQuery id() {
            startField("id");
            return this;
        }

        public CustomerQuery lastName() {
            startField("lastName");
            return this;
        }

        public class OrdersArguments extends Arguments {
            OrdersArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public OrdersArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }

            public OrdersArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }

            public OrdersArguments reverse(Boolean value) {
                if (value != null) {
                    startArgument("reverse");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface OrdersArgumentsDefinition {
            void define(OrdersArguments args);
        }

        public CustomerQuery orders(OrderConnectionQueryDefinition queryDef) {
            return orders(args -> {}, queryDef);
        }

        public CustomerQuery orders(OrdersArgumentsDefinition argsDef, OrderConnectionQueryDefinition queryDef) {
            startField("orders");
            OrdersArguments args = new OrdersArguments(_queryBuilder);
            argsDef.define(args);
            OrdersArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new OrderConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerQuery phone() {
            startField("phone");
            return this;
        }

        public CustomerQuery tags() {
            startField("tags");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Customer extends Response<Customer> {
        public Customer() {
        }

        public Customer(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Customer";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "addresses": return "MailingAddressConnection";
                case "defaultAddress": return "MailingAddress";
                case "email": return "String";
                case "firstName": return "String";
                case "id": return "ID";
                case "lastName": return "String";
                case "orders": return "OrderConnection";
                case "phone": return "String";
                case "tags": return "[String]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MailingAddressConnection getAddresses() {
            return (MailingAddressConnection) get("addresses");
        }

        public MailingAddress getDefaultAddress() {
            return (MailingAddress) get("defaultAddress");
        }

        public String getEmail() {
            return (String) get("email");
        }

        public String getFirstName() {
            return (String) get("firstName");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getLastName() {
            return (String) get("lastName");
        }

        public OrderConnection getOrders() {
            return (OrderConnection) get("orders");
        }

        public String getPhone() {
            return (String) get("phone");
        }

        public List<String> getTags() {
            return (List<String>) get("tags");
        }
    }

    public interface CustomerAccessTokenQueryDefinition {
        void define(CustomerAccessTokenQuery _queryBuilder);
    }

    public static class CustomerAccessTokenQuery extends Query<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAccessTokenQuery accessToken() {
            startField("accessToken");
            return this;
        }

        public CustomerAccessTokenQuery expiresAt() {
            startField("expiresAt");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerAccessToken extends Response<CustomerAccessToken> {
        public CustomerAccessToken() {
        }

        public CustomerAccessToken(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerAccessToken";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "accessToken": return "String";
                case "expiresAt": return "DateTime";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getAccessToken() {
            return (String) get("accessToken");
        }

        public DateTime getExpiresAt() {
            return (DateTime) get("expiresAt");
        }
    }

    public interface CustomerAccessTokenCreatePayloadQueryDefinition {
        void define(CustomerAccessTokenCreatePayloadQuery _queryBuilder);
    }

    public static class CustomerAccessTokenCreatePayloadQuery extends Query<CustomerAccessTokenCreatePayloadQuery> {
        CustomerAccessTokenCreatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition queryDef) {
            startField("customerAccessToken");
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAccessTokenCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerAccessTokenCreatePayload extends Response<CustomerAccessTokenCreatePayload> {
        public CustomerAccessTokenCreatePayload() {
        }

        public CustomerAccessTokenCreatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerAccessTokenCreatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "customerAccessToken": return "CustomerAccessToken";
                case "customerUserErrors": return "[CustomerUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return (CustomerAccessToken) get("customerAccessToken");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }
    }

    public interface CustomerAccessTokenCreateWithMultipassPayloadQueryDefinition {
        void define(CustomerAccessTokenCreateWithMultipassPayloadQuery _queryBuilder);
    }

    public static class CustomerAccessTokenCreateWithMultipassPayloadQuery extends Query<CustomerAccessTokenCreateWithMultipassPayloadQuery> {
        CustomerAccessTokenCreateWithMultipassPayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAccessTokenCreateWithMultipassPayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition queryDef) {
            startField("customerAccessToken");
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAccessTokenCreateWithMultipassPayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerAccessTokenCreateWithMultipassPayload extends Response<CustomerAccessTokenCreateWithMultipassPayload> {
        public CustomerAccessTokenCreateWithMultipassPayload() {
        }

        public CustomerAccessTokenCreateWithMultipassPayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerAccessTokenCreateWithMultipassPayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "customerAccessToken": return "CustomerAccessToken";
                case "customerUserErrors": return "[CustomerUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return (CustomerAccessToken) get("customerAccessToken");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }
    }

    public interface CustomerAccessTokenRenewPayloadQueryDefinition {
        void define(CustomerAccessTokenRenewPayloadQuery _queryBuilder);
    }

    public static class CustomerAccessTokenRenewPayloadQuery extends Query<CustomerAccessTokenRenewPayloadQuery> {
        CustomerAccessTokenRenewPayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAccessTokenRenewPayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition queryDef) {
            startField("customerAccessToken");
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAccessTokenRenewPayloadQuery userErrors(UserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new UserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerAccessTokenRenewPayload extends Response<CustomerAccessTokenRenewPayload> {
        public CustomerAccessTokenRenewPayload() {
        }

        public CustomerAccessTokenRenewPayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerAccessTokenRenewPayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "customerAccessToken": return "CustomerAccessToken";
                case "userErrors": return "[UserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return (CustomerAccessToken) get("customerAccessToken");
        }

        public List<UserError> getUserErrors() {
            return (List<UserError>) get("userErrors");
        }
    }

    public interface CustomerAddressCreatePayloadQueryDefinition {
        void define(CustomerAddressCreatePayloadQuery _queryBuilder);
    }

    public static class CustomerAddressCreatePayloadQuery extends Query<CustomerAddressCreatePayloadQuery> {
        CustomerAddressCreatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAddressCreatePayloadQuery customerAddress(MailingAddressQueryDefinition queryDef) {
            startField("customerAddress");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAddressCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerAddressCreatePayload extends Response<CustomerAddressCreatePayload> {
        public CustomerAddressCreatePayload() {
        }

        public CustomerAddressCreatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerAddressCreatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "customerAddress": return "MailingAddress";
                case "customerUserErrors": return "[CustomerUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MailingAddress getCustomerAddress() {
            return (MailingAddress) get("customerAddress");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }
    }

    public interface CustomerAddressDeletePayloadQueryDefinition {
        void define(CustomerAddressDeletePayloadQuery _queryBuilder);
    }

    public static class CustomerAddressDeletePayloadQuery extends Query<CustomerAddressDeletePayloadQuery> {
        CustomerAddressDeletePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAddressDeletePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAddressDeletePayloadQuery deletedCustomerAddressId() {
            startField("deletedCustomerAddressId");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerAddressDeletePayload extends Response<CustomerAddressDeletePayload> {
        public CustomerAddressDeletePayload() {
        }

        public CustomerAddressDeletePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerAddressDeletePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "customerUserErrors": return "[CustomerUserError]";
                case "deletedCustomerAddressId": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }

        public String getDeletedCustomerAddressId() {
            return (String) get("deletedCustomerAddressId");
        }
    }

    public interface CustomerAddressUpdatePayloadQueryDefinition {
        void define(CustomerAddressUpdatePayloadQuery _queryBuilder);
    }

    public static class CustomerAddressUpdatePayloadQuery extends Query<CustomerAddressUpdatePayloadQuery> {
        CustomerAddressUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAddressUpdatePayloadQuery customerAddress(MailingAddressQueryDefinition queryDef) {
            startField("customerAddress");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAddressUpdatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerAddressUpdatePayload extends Response<CustomerAddressUpdatePayload> {
        public CustomerAddressUpdatePayload() {
        }

        public CustomerAddressUpdatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerAddressUpdatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "customerAddress": return "MailingAddress";
                case "customerUserErrors": return "[CustomerUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MailingAddress getCustomerAddress() {
            return (MailingAddress) get("customerAddress");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }
    }

    public interface CustomerCreatePayloadQueryDefinition {
        void define(CustomerCreatePayloadQuery _queryBuilder);
    }

    public static class CustomerCreatePayloadQuery extends Query<CustomerCreatePayloadQuery> {
        CustomerCreatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerCreatePayloadQuery customer(CustomerQueryDefinition queryDef) {
            startField("customer");
            _queryBuilder.append('{');
            queryDef.define(new CustomerQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerCreatePayload extends Response<CustomerCreatePayload> {
        public CustomerCreatePayload() {
        }

        public CustomerCreatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerCreatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "customer": return "Customer";
                case "customerUserErrors": return "[CustomerUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }
    }

    public interface CustomerRecoverPayloadQueryDefinition {
        void define(CustomerRecoverPayloadQuery _queryBuilder);
    }

    public static class CustomerRecoverPayloadQuery extends Query<CustomerRecoverPayloadQuery> {
        CustomerRecoverPayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerRecoverPayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerRecoverPayload extends Response<CustomerRecoverPayload> {
        public CustomerRecoverPayload() {
        }

        public CustomerRecoverPayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerRecoverPayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "customerUserErrors": return "[CustomerUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }
    }

    public interface CustomerUpdatePayloadQueryDefinition {
        void define(CustomerUpdatePayloadQuery _queryBuilder);
    }

    public static class CustomerUpdatePayloadQuery extends Query<CustomerUpdatePayloadQuery> {
        CustomerUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerUpdatePayloadQuery customer(CustomerQueryDefinition queryDef) {
            startField("customer");
            _queryBuilder.append('{');
            queryDef.define(new CustomerQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerUpdatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerUpdatePayload extends Response<CustomerUpdatePayload> {
        public CustomerUpdatePayload() {
        }

        public CustomerUpdatePayload(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerUpdatePayload";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "customer": return "Customer";
                case "customerUserErrors": return "[CustomerUserError]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }
    }

    public interface CustomerUserErrorQueryDefinition {
        void define(CustomerUserErrorQuery _queryBuilder);
    }

    public static class CustomerUserErrorQuery extends Query<CustomerUserErrorQuery> {
        CustomerUserErrorQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerUserErrorQuery code() {
            startField("code");
            return this;
        }

        public CustomerUserErrorQuery field() {
            startField("field");
            return this;
        }

        public CustomerUserErrorQuery message() {
            startField("message");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class CustomerUserError extends Response<CustomerUserError> {
        public CustomerUserError() {
        }

        public CustomerUserError(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "CustomerUserError";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "code": return "CustomerErrorCode";
                case "field": return "[String]";
                case "message": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public CustomerErrorCode getCode() {
            return (CustomerErrorCode) get("code");
        }

        public List<String> getField() {
            return (List<String>) get("field");
        }

        public String getMessage() {
            return (String) get("message");
        }
    }

    public interface DiscountAllocationQueryDefinition {
        void define(DiscountAllocationQuery _queryBuilder);
    }

    public static class DiscountAllocationQuery extends Query<DiscountAllocationQuery> {
        DiscountAllocationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public DiscountAllocationQuery allocatedAmount(MoneyV2QueryDefinition queryDef) {
            startField("allocatedAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public DiscountAllocationQuery discountApplication(DiscountApplicationQueryDefinition queryDef) {
            startField("discountApplication");
            _queryBuilder.append('{');
            queryDef.define(new DiscountApplicationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class DiscountAllocation extends Response<DiscountAllocation> {
        public DiscountAllocation() {
        }

        public DiscountAllocation(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "DiscountAllocation";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "allocatedAmount": return "MoneyV2";
                case "discountApplication": return "DiscountApplication";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MoneyV2 getAllocatedAmount() {
            return (MoneyV2) get("allocatedAmount");
        }

        public DiscountApplication getDiscountApplication() {
            return (DiscountApplication) get("discountApplication");
        }
    }

    public interface DiscountApplicationQueryDefinition {
        void define(DiscountApplicationQuery _queryBuilder);
    }

    public static class DiscountApplicationQuery extends Query<DiscountApplicationQuery> {
        DiscountApplicationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public DiscountApplicationQuery allocationMethod() {
            startField("allocationMethod");
            return this;
        }

        public DiscountApplicationQuery targetSelection() {
            startField("targetSelection");
            return this;
        }

        public DiscountApplicationQuery targetType() {
            startField("targetType");
            return this;
        }

        public DiscountApplicationQuery value(PricingValueQueryDefinition queryDef) {
            startField("value");
            _queryBuilder.append('{');
            queryDef.define(new PricingValueQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public DiscountApplicationQuery onAutomaticDiscountApplication(AutomaticDiscountApplicationQueryDefinition queryDef) {
            startInlineFragment("AutomaticDiscountApplication");
            queryDef.define(new AutomaticDiscountApplicationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public DiscountApplicationQuery onDiscountCodeApplication(DiscountCodeApplicationQueryDefinition queryDef) {
            startInlineFragment("DiscountCodeApplication");
            queryDef.define(new DiscountCodeApplicationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public DiscountApplicationQuery onScriptDiscountApplication(ScriptDiscountApplicationQueryDefinition queryDef) {
            startInlineFragment("ScriptDiscountApplication");
            queryDef.define(new ScriptDiscountApplicationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    public interface DiscountApplication {
        String getGraphQlTypeName();
        DiscountApplicationAllocationMethod getAllocationMethod();
        DiscountApplicationTargetSelection getTargetSelection();
        DiscountApplicationTargetType getTargetType();
        PricingValue getValue();
    }

    @SuppressWarnings("unchecked")
    public static class UnknownDiscountApplication extends Response<UnknownDiscountApplication> implements DiscountApplication {
        public UnknownDiscountApplication(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public static DiscountApplication create(JsonObject fields) throws SchemaViolationError {
            switch (fields.getAsJsonPrimitive("__typename").getAsString()) {
                case "AutomaticDiscountApplication": return new AutomaticDiscountApplication(fields);
                case "DiscountCodeApplication": return new DiscountCodeApplication(fields);
                case "ScriptDiscountApplication": return new ScriptDiscountApplication(fields);
                default: return new UnknownDiscountApplication(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "allocationMethod": return "DiscountApplicationAllocationMethod";
                case "targetSelection": return "DiscountApplicationTargetSelection";
                case "targetType": return "DiscountApplicationTargetType";
                case "value": return "PricingValue";
                case "__typename": return "String";
                default: return null;
            }
        }

        public DiscountApplicationAllocationMethod getAllocationMethod() {
            return (DiscountApplicationAllocationMethod) get("allocationMethod");
        }

        public DiscountApplicationTargetSelection getTargetSelection() {
            return (DiscountApplicationTargetSelection) get("targetSelection");
        }

        public DiscountApplicationTargetType getTargetType() {
            return (DiscountApplicationTargetType) get("targetType");
        }

        public PricingValue getValue() {
            return (PricingValue) get("value");
        }
    }

    public interface DiscountApplicationConnectionQueryDefinition {
        void define(DiscountApplicationConnectionQuery _queryBuilder);
    }

    public static class DiscountApplicationConnectionQuery extends Query<DiscountApplicationConnectionQuery> {
        DiscountApplicationConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public DiscountApplicationConnectionQuery edges(DiscountApplicationEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new DiscountApplicationEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class DiscountApplicationConnection extends Response<DiscountApplicationConnection> {
        public DiscountApplicationConnection() {
        }

        public DiscountApplicationConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "DiscountApplicationConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[DiscountApplicationEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<DiscountApplicationEdge> getEdges() {
            return (List<DiscountApplicationEdge>) get("edges");
        }
    }

    public interface DiscountApplicationEdgeQueryDefinition {
        void define(DiscountApplicationEdgeQuery _queryBuilder);
    }

    public static class DiscountApplicationEdgeQuery extends Query<DiscountApplicationEdgeQuery> {
        DiscountApplicationEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public DiscountApplicationEdgeQuery node(DiscountApplicationQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new DiscountApplicationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class DiscountApplicationEdge extends Response<DiscountApplicationEdge> {
        public DiscountApplicationEdge() {
        }

        public DiscountApplicationEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "DiscountApplicationEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "DiscountApplication";
                case "__typename": return "String";
                default: return null;
            }
        }

        public DiscountApplication getNode() {
            return (DiscountApplication) get("node");
        }
    }

    public interface DiscountCodeApplicationQueryDefinition {
        void define(DiscountCodeApplicationQuery _queryBuilder);
    }

    public static class DiscountCodeApplicationQuery extends Query<DiscountCodeApplicationQuery> {
        DiscountCodeApplicationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public DiscountCodeApplicationQuery allocationMethod() {
            startField("allocationMethod");
            return this;
        }

        public DiscountCodeApplicationQuery applicable() {
            startField("applicable");
            return this;
        }

        public DiscountCodeApplicationQuery code() {
            startField("code");
            return this;
        }

        public DiscountCodeApplicationQuery targetSelection() {
            startField("targetSelection");
            return this;
        }

        public DiscountCodeApplicationQuery targetType() {
            startField("targetType");
            return this;
        }

        public DiscountCodeApplicationQuery value(PricingValueQueryDefinition queryDef) {
            startField("value");
            _queryBuilder.append('{');
            queryDef.define(new PricingValueQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class DiscountCodeApplication extends Response<DiscountCodeApplication> implements DiscountApplication {
        public DiscountCodeApplication() {
        }

        public DiscountCodeApplication(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "DiscountCodeApplication";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "allocationMethod": return "DiscountApplicationAllocationMethod";
                case "applicable": return "Boolean";
                case "code": return "String";
                case "targetSelection": return "DiscountApplicationTargetSelection";
                case "targetType": return "DiscountApplicationTargetType";
                case "value": return "PricingValue";
                case "__typename": return "String";
                default: return null;
            }
        }

        public DiscountApplicationAllocationMethod getAllocationMethod() {
            return (DiscountApplicationAllocationMethod) get("allocationMethod");
        }

        public Boolean getApplicable() {
            return (Boolean) get("applicable");
        }

        public String getCode() {
            return (String) get("code");
        }

        public DiscountApplicationTargetSelection getTargetSelection() {
            return (DiscountApplicationTargetSelection) get("targetSelection");
        }

        public DiscountApplicationTargetType getTargetType() {
            return (DiscountApplicationTargetType) get("targetType");
        }

        public PricingValue getValue() {
            return (PricingValue) get("value");
        }
    }

    public interface ScriptDiscountApplicationQueryDefinition {
        void define(ScriptDiscountApplicationQuery _queryBuilder);
    }

    public static class ScriptDiscountApplicationQuery extends Query<ScriptDiscountApplicationQuery> {
        ScriptDiscountApplicationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ScriptDiscountApplicationQuery allocationMethod() {
            startField("allocationMethod");
            return this;
        }

        public ScriptDiscountApplicationQuery targetSelection() {
            startField("targetSelection");
            return this;
        }

        public ScriptDiscountApplicationQuery targetType() {
            startField("targetType");
            return this;
        }

        public ScriptDiscountApplicationQuery title() {
            startField("title");
            return this;
        }

        public ScriptDiscountApplicationQuery value(PricingValueQueryDefinition queryDef) {
            startField("value");
            _queryBuilder.append('{');
            queryDef.define(new PricingValueQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ScriptDiscountApplication extends Response<ScriptDiscountApplication> implements DiscountApplication {
        public ScriptDiscountApplication() {
        }

        public ScriptDiscountApplication(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ScriptDiscountApplication";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "allocationMethod": return "DiscountApplicationAllocationMethod";
                case "targetSelection": return "DiscountApplicationTargetSelection";
                case "targetType": return "DiscountApplicationTargetType";
                case "title": return "String";
                case "value": return "PricingValue";
                case "__typename": return "String";
                default: return null;
            }
        }

        public DiscountApplicationAllocationMethod getAllocationMethod() {
            return (DiscountApplicationAllocationMethod) get("allocationMethod");
        }

        public DiscountApplicationTargetSelection getTargetSelection() {
            return (DiscountApplicationTargetSelection) get("targetSelection");
        }

        public DiscountApplicationTargetType getTargetType() {
            return (DiscountApplicationTargetType) get("targetType");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public PricingValue getValue() {
            return (PricingValue) get("value");
        }
    }

    public interface ExternalVideoQueryDefinition {
        void define(ExternalVideoQuery _queryBuilder);
    }

    public static class ExternalVideoQuery extends Query<ExternalVideoQuery> {
        ExternalVideoQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public ExternalVideoQuery host() {
            startField("host");
            return this;
        }

        public ExternalVideoQuery originUrl() {
            startField("originUrl");
            return this;
        }

        public ExternalVideoQuery previewImage(ImageQueryDefinition queryDef) {
            startField("previewImage");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ExternalVideo extends Response<ExternalVideo> implements Node, Media {
        public ExternalVideo() {
        }

        public ExternalVideo(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ExternalVideo";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "host": return "MediaHost";
                case "id": return "ID";
                case "originUrl": return "URL";
                case "previewImage": return "Image";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MediaHost getHost() {
            return (MediaHost) get("host");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getOriginUrl() {
            return (String) get("originUrl");
        }

        public Image getPreviewImage() {
            return (Image) get("previewImage");
        }
    }

    public interface FilterQueryDefinition {
        void define(FilterQuery _queryBuilder);
    }

    public static class FilterQuery extends Query<FilterQuery> {
        FilterQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FilterQuery id() {
            startField("id");
            return this;
        }

        public FilterQuery label() {
            startField("label");
            return this;
        }

        public FilterQuery type() {
            startField("type");
            return this;
        }

        public FilterQuery values(FilterValueQueryDefinition queryDef) {
            startField("values");
            _queryBuilder.append('{');
            queryDef.define(new FilterValueQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Filter extends Response<Filter> {
        public Filter() {
        }

        public Filter(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Filter";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "id": return "String";
                case "label": return "String";
                case "type": return "FilterType";
                case "values": return "[FilterValue]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getId() {
            return (String) get("id");
        }

        public String getLabel() {
            return (String) get("label");
        }

        public FilterType getType() {
            return (FilterType) get("type");
        }

        public List<FilterValue> getValues() {
            return (List<FilterValue>) get("values");
        }
    }

    public interface FilterValueQueryDefinition {
        void define(FilterValueQuery _queryBuilder);
    }

    public static class FilterValueQuery extends Query<FilterValueQuery> {
        FilterValueQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FilterValueQuery count() {
            startField("count");
            return this;
        }

        public FilterValueQuery id() {
            startField("id");
            return this;
        }

        public FilterValueQuery input() {
            startField("input");
            return this;
        }

        public FilterValueQuery label() {
            startField("label");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class FilterValue extends Response<FilterValue> {
        public FilterValue() {
        }

        public FilterValue(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "FilterValue";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "count": return "Int";
                case "id": return "String";
                case "input": return "JSON";
                case "label": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Integer getCount() {
            return (Integer) get("count");
        }

        public String getId() {
            return (String) get("id");
        }

        public String getInput() {
            return (String) get("input");
        }

        public String getLabel() {
            return (String) get("label");
        }
    }

    public interface FulfillmentQueryDefinition {
        void define(FulfillmentQuery _queryBuilder);
    }

    public static class FulfillmentQuery extends Query<FulfillmentQuery> {
        FulfillmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public class FulfillmentLineItemsArguments extends Arguments {
            FulfillmentLineItemsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public FulfillmentLineItemsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface FulfillmentLineItemsArgumentsDefinition {
            void define(FulfillmentLineItemsArguments args);
        }

        public FulfillmentQuery fulfillmentLineItems(FulfillmentLineItemConnectionQueryDefinition queryDef) {
            return fulfillmentLineItems(args -> {}, queryDef);
        }

        public FulfillmentQuery fulfillmentLineItems(FulfillmentLineItemsArgumentsDefinition argsDef, FulfillmentLineItemConnectionQueryDefinition queryDef) {
            startField("fulfillmentLineItems");
            FulfillmentLineItemsArguments args = new FulfillmentLineItemsArguments(_queryBuilder);
            argsDef.define(args);
            FulfillmentLineItemsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new FulfillmentLineItemConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public FulfillmentQuery trackingCompany() {
            startField("trackingCompany");
            return this;
        }

        public class TrackingInfoArguments extends Arguments {
            TrackingInfoArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public TrackingInfoArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface TrackingInfoArgumentsDefinition {
            void define(TrackingInfoArguments args);
        }

        public FulfillmentQuery trackingInfo(FulfillmentTrackingInfoQueryDefinition queryDef) {
            return trackingInfo(args -> {}, queryDef);
        }

        public FulfillmentQuery trackingInfo(TrackingInfoArgumentsDefinition argsDef, FulfillmentTrackingInfoQueryDefinition queryDef) {
            startField("trackingInfo");
            TrackingInfoArguments args = new TrackingInfoArguments(_queryBuilder);
            argsDef.define(args);
            TrackingInfoArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new FulfillmentTrackingInfoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Fulfillment extends Response<Fulfillment> {
        public Fulfillment() {
        }

        public Fulfillment(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Fulfillment";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "fulfillmentLineItems": return "FulfillmentLineItemConnection";
                case "trackingCompany": return "String";
                case "trackingInfo": return "[FulfillmentTrackingInfo]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public FulfillmentLineItemConnection getFulfillmentLineItems() {
            return (FulfillmentLineItemConnection) get("fulfillmentLineItems");
        }

        public String getTrackingCompany() {
            return (String) get("trackingCompany");
        }

        public List<FulfillmentTrackingInfo> getTrackingInfo() {
            return (List<FulfillmentTrackingInfo>) get("trackingInfo");
        }
    }

    public interface FulfillmentLineItemConnectionQueryDefinition {
        void define(FulfillmentLineItemConnectionQuery _queryBuilder);
    }

    public static class FulfillmentLineItemConnectionQuery extends Query<FulfillmentLineItemConnectionQuery> {
        FulfillmentLineItemConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FulfillmentLineItemConnectionQuery edges(FulfillmentLineItemEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new FulfillmentLineItemEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class FulfillmentLineItemConnection extends Response<FulfillmentLineItemConnection> {
        public FulfillmentLineItemConnection() {
        }

        public FulfillmentLineItemConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "FulfillmentLineItemConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[FulfillmentLineItemEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<FulfillmentLineItemEdge> getEdges() {
            return (List<FulfillmentLineItemEdge>) get("edges");
        }
    }

    public interface FulfillmentLineItemEdgeQueryDefinition {
        void define(FulfillmentLineItemEdgeQuery _queryBuilder);
    }

    public static class FulfillmentLineItemEdgeQuery extends Query<FulfillmentLineItemEdgeQuery> {
        FulfillmentLineItemEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FulfillmentLineItemEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public FulfillmentLineItemEdgeQuery node(FulfillmentLineItemQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new FulfillmentLineItemQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class FulfillmentLineItemEdge extends Response<FulfillmentLineItemEdge> {
        public FulfillmentLineItemEdge() {
        }

        public FulfillmentLineItemEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "FulfillmentLineItemEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cursor": return "String";
                case "node": return "FulfillmentLineItem";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public FulfillmentLineItem getNode() {
            return (FulfillmentLineItem) get("node");
        }
    }

    public interface FulfillmentLineItemQueryDefinition {
        void define(FulfillmentLineItemQuery _queryBuilder);
    }

    public static class FulfillmentLineItemQuery extends Query<FulfillmentLineItemQuery> {
        FulfillmentLineItemQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FulfillmentLineItemQuery lineItem(OrderLineItemQueryDefinition queryDef) {
            startField("lineItem");
            _queryBuilder.append('{');
            queryDef.define(new OrderLineItemQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public FulfillmentLineItemQuery quantity() {
            startField("quantity");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class FulfillmentLineItem extends Response<FulfillmentLineItem> {
        public FulfillmentLineItem() {
        }

        public FulfillmentLineItem(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "FulfillmentLineItem";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "lineItem": return "OrderLineItem";
                case "quantity": return "Int";
                case "__typename": return "String";
                default: return null;
            }
        }

        public OrderLineItem getLineItem() {
            return (OrderLineItem) get("lineItem");
        }

        public Integer getQuantity() {
            return (Integer) get("quantity");
        }
    }

    public interface FulfillmentTrackingInfoQueryDefinition {
        void define(FulfillmentTrackingInfoQuery _queryBuilder);
    }

    public static class FulfillmentTrackingInfoQuery extends Query<FulfillmentTrackingInfoQuery> {
        FulfillmentTrackingInfoQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FulfillmentTrackingInfoQuery number() {
            startField("number");
            return this;
        }

        public FulfillmentTrackingInfoQuery url() {
            startField("url");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class FulfillmentTrackingInfo extends Response<FulfillmentTrackingInfo> {
        public FulfillmentTrackingInfo() {
        }

        public FulfillmentTrackingInfo(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "FulfillmentTrackingInfo";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "number": return "String";
                case "url": return "URL";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getNumber() {
            return (String) get("number");
        }

        public String getUrl() {
            return (String) get("url");
        }
    }

    public interface ImageQueryDefinition {
        void define(ImageQuery _queryBuilder);
    }

    public static class ImageQuery extends Query<ImageQuery> {
        ImageQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ImageQuery altText() {
            startField("altText");
            return this;
        }

        public ImageQuery id() {
            startField("id");
            return this;
        }

        public ImageQuery originalSrc() {
            startField("originalSrc");
            return this;
        }

        public class UrlArguments extends Arguments {
            UrlArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public UrlArguments transform(ImageTransformInput value) {
                if (value != null) {
                    startArgument("transform");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface UrlArgumentsDefinition {
            void define(UrlArguments args);
        }

        public ImageQuery url() {
            return url(args -> {});
        }

        public ImageQuery url(UrlArgumentsDefinition argsDef) {
            startField("url");
            UrlArguments args = new UrlArguments(_queryBuilder);
            argsDef.define(args);
            UrlArguments.end(args);
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Image extends Response<Image> {
        public Image() {
        }

        public Image(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Image";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "altText": return "String";
                case "id": return "ID";
                case "originalSrc": return "URL";
                case "url": return "URL";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getAltText() {
            return (String) get("altText");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getOriginalSrc() {
            return (String) get("originalSrc");
        }

        public String getUrl() {
            return (String) get("url");
        }
    }

    public interface ImageConnectionQueryDefinition {
        void define(ImageConnectionQuery _queryBuilder);
    }

    public static class ImageConnectionQuery extends Query<ImageConnectionQuery> {
        ImageConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ImageConnectionQuery edges(ImageEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new ImageEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ImageConnection extends Response<ImageConnection> {
        public ImageConnection() {
        }

        public ImageConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ImageConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[ImageEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<ImageEdge> getEdges() {
            return (List<ImageEdge>) get("edges");
        }
    }

    public interface ImageEdgeQueryDefinition {
        void define(ImageEdgeQuery _queryBuilder);
    }

    public static class ImageEdgeQuery extends Query<ImageEdgeQuery> {
        ImageEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ImageEdgeQuery node(ImageQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ImageEdge extends Response<ImageEdge> {
        public ImageEdge() {
        }

        public ImageEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ImageEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "Image";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Image getNode() {
            return (Image) get("node");
        }
    }

    public interface LocalizationQueryDefinition {
        void define(LocalizationQuery _queryBuilder);
    }

    public static class LocalizationQuery extends Query<LocalizationQuery> {
        LocalizationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public LocalizationQuery availableCountries(CountryQueryDefinition queryDef) {
            startField("availableCountries");
            _queryBuilder.append('{');
            queryDef.define(new CountryQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public LocalizationQuery country(CountryQueryDefinition queryDef) {
            startField("country");
            _queryBuilder.append('{');
            queryDef.define(new CountryQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Localization extends Response<Localization> {
        public Localization() {
        }

        public Localization(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Localization";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "availableCountries": return "[Country]";
                case "country": return "Country";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<Country> getAvailableCountries() {
            return (List<Country>) get("availableCountries");
        }

        public Country getCountry() {
            return (Country) get("country");
        }
    }

    public interface MailingAddressQueryDefinition {
        void define(MailingAddressQuery _queryBuilder);
    }

    public static class MailingAddressQuery extends Query<MailingAddressQuery> {
        MailingAddressQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public MailingAddressQuery address1() {
            startField("address1");
            return this;
        }

        public MailingAddressQuery address2() {
            startField("address2");
            return this;
        }

        public MailingAddressQuery city() {
            startField("city");
            return this;
        }

        public MailingAddressQuery company() {
            startField("company");
            return this;
        }

        public MailingAddressQuery country() {
            startField("country");
            return this;
        }

        public MailingAddressQuery countryCode() {
            startField("countryCode");
            return this;
        }

        public MailingAddressQuery firstName() {
            startField("firstName");
            return this;
        }

        public MailingAddressQuery formattedArea() {
            startField("formattedArea");
            return this;
        }

        public MailingAddressQuery lastName() {
            startField("lastName");
            return this;
        }

        public MailingAddressQuery phone() {
            startField("phone");
            return this;
        }

        public MailingAddressQuery province() {
            startField("province");
            return this;
        }

        public MailingAddressQuery provinceCode() {
            startField("provinceCode");
            return this;
        }

        public MailingAddressQuery zip() {
            startField("zip");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class MailingAddress extends Response<MailingAddress> implements Node {
        public MailingAddress() {
        }

        public MailingAddress(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "MailingAddress";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "address1": return "String";
                case "address2": return "String";
                case "city": return "String";
                case "company": return "String";
                case "country": return "String";
                case "countryCode": return "String";
                case "firstName": return "String";
                case "formattedArea": return "String";
                case "id": return "ID";
                case "lastName": return "String";
                case "phone": return "String";
                case "province": return "String";
                case "provinceCode": return "String";
                case "zip": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getAddress1() {
            return (String) get("address1");
        }

        public String getAddress2() {
            return (String) get("address2");
        }

        public String getCity() {
            return (String) get("city");
        }

        public String getCompany() {
            return (String) get("company");
        }

        public String getCountry() {
            return (String) get("country");
        }

        public String getCountryCode() {
            return (String) get("countryCode");
        }

        public String getFirstName() {
            return (String) get("firstName");
        }

        public String getFormattedArea() {
            return (String) get("formattedArea");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getLastName() {
            return (String) get("lastName");
        }

        public String getPhone() {
            return (String) get("phone");
        }

        public String getProvince() {
            return (String) get("province");
        }

        public String getProvinceCode() {
            return (String) get("provinceCode");
        }

        public String getZip() {
            return (String) get("zip");
        }
    }

    public interface MailingAddressConnectionQueryDefinition {
        void define(MailingAddressConnectionQuery _queryBuilder);
    }

    public static class MailingAddressConnectionQuery extends Query<MailingAddressConnectionQuery> {
        MailingAddressConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MailingAddressConnectionQuery edges(MailingAddressEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class MailingAddressConnection extends Response<MailingAddressConnection> {
        public MailingAddressConnection() {
        }

        public MailingAddressConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "MailingAddressConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[MailingAddressEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<MailingAddressEdge> getEdges() {
            return (List<MailingAddressEdge>) get("edges");
        }
    }

    public interface MailingAddressEdgeQueryDefinition {
        void define(MailingAddressEdgeQuery _queryBuilder);
    }

    public static class MailingAddressEdgeQuery extends Query<MailingAddressEdgeQuery> {
        MailingAddressEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MailingAddressEdgeQuery node(MailingAddressQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class MailingAddressEdge extends Response<MailingAddressEdge> {
        public MailingAddressEdge() {
        }

        public MailingAddressEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "MailingAddressEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "MailingAddress";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MailingAddress getNode() {
            return (MailingAddress) get("node");
        }
    }

    public interface MediaQueryDefinition {
        void define(MediaQuery _queryBuilder);
    }

    public static class MediaQuery extends Query<MediaQuery> {
        MediaQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public MediaQuery onExternalVideo(ExternalVideoQueryDefinition queryDef) {
            startInlineFragment("ExternalVideo");
            queryDef.define(new ExternalVideoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MediaQuery onMediaImage(MediaImageQueryDefinition queryDef) {
            startInlineFragment("MediaImage");
            queryDef.define(new MediaImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MediaQuery onVideo(VideoQueryDefinition queryDef) {
            startInlineFragment("Video");
            queryDef.define(new VideoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    public interface Media {
        String getGraphQlTypeName();
    }

    @SuppressWarnings("unchecked")
    public static class UnknownMedia extends Response<UnknownMedia> implements Media {
        public UnknownMedia(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public static Media create(JsonObject fields) throws SchemaViolationError {
            switch (fields.getAsJsonPrimitive("__typename").getAsString()) {
                case "ExternalVideo": return new ExternalVideo(fields);
                case "MediaImage": return new MediaImage(fields);
                case "Video": return new Video(fields);
                default: return new UnknownMedia(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "__typename": return "String";
                default: return null;
            }
        }
    }

    public interface MediaConnectionQueryDefinition {
        void define(MediaConnectionQuery _queryBuilder);
    }

    public static class MediaConnectionQuery extends Query<MediaConnectionQuery> {
        MediaConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MediaConnectionQuery edges(MediaEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new MediaEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class MediaConnection extends Response<MediaConnection> {
        public MediaConnection() {
        }

        public MediaConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "MediaConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[MediaEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<MediaEdge> getEdges() {
            return (List<MediaEdge>) get("edges");
        }
    }

    public interface MediaEdgeQueryDefinition {
        void define(MediaEdgeQuery _queryBuilder);
    }

    public static class MediaEdgeQuery extends Query<MediaEdgeQuery> {
        MediaEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MediaEdgeQuery node(MediaQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new MediaQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class MediaEdge extends Response<MediaEdge> {
        public MediaEdge() {
        }

        public MediaEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "MediaEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "Media";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Media getNode() {
            return (Media) get("node");
        }
    }

    public interface MediaImageQueryDefinition {
        void define(MediaImageQuery _queryBuilder);
    }

    public static class MediaImageQuery extends Query<MediaImageQuery> {
        MediaImageQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public MediaImageQuery image(ImageQueryDefinition queryDef) {
            startField("image");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class MediaImage extends Response<MediaImage> implements Node, Media {
        public MediaImage() {
        }

        public MediaImage(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "MediaImage";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "id": return "ID";
                case "image": return "Image";
                case "__typename": return "String";
                default: return null;
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public Image getImage() {
            return (Image) get("image");
        }
    }

    public interface MetafieldQueryDefinition {
        void define(MetafieldQuery _queryBuilder);
    }

    public static class MetafieldQuery extends Query<MetafieldQuery> {
        MetafieldQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public MetafieldQuery key() {
            startField("key");
            return this;
        }

        public MetafieldQuery namespace() {
            startField("namespace");
            return this;
        }

        public MetafieldQuery value() {
            startField("value");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Metafield extends Response<Metafield> implements Node {
        public Metafield() {
        }

        public Metafield(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Metafield";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "id": return "ID";
                case "key": return "String";
                case "namespace": return "String";
                case "value": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getKey() {
            return (String) get("key");
        }

        public String getNamespace() {
            return (String) get("namespace");
        }

        public String getValue() {
            return (String) get("value");
        }
    }

    public interface MoneyV2QueryDefinition {
        void define(MoneyV2Query _queryBuilder);
    }

    public static class MoneyV2Query extends Query<MoneyV2Query> {
        MoneyV2Query(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MoneyV2Query amount() {
            startField("amount");
            return this;
        }

        public MoneyV2Query currencyCode() {
            startField("currencyCode");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class MoneyV2 extends Response<MoneyV2> implements PricingValue {
        public MoneyV2() {
        }

        public MoneyV2(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "MoneyV2";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "amount": return "Decimal";
                case "currencyCode": return "CurrencyCode";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getAmount() {
            return (String) get("amount");
        }

        public CurrencyCode getCurrencyCode() {
            return (CurrencyCode) get("currencyCode");
        }
    }

    public interface NodeQueryDefinition {
        void define(NodeQuery _queryBuilder);
    }

    public static class NodeQuery extends Query<NodeQuery> {
        NodeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
            startField("id");
        }

        public NodeQuery onAppliedGiftCard(AppliedGiftCardQueryDefinition queryDef) {
            startInlineFragment("AppliedGiftCard");
            queryDef.define(new AppliedGiftCardQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onCart(CartQueryDefinition queryDef) {
            startInlineFragment("Cart");
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onCartLine(CartLineQueryDefinition queryDef) {
            startInlineFragment("CartLine");
            queryDef.define(new CartLineQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onCheckout(CheckoutQueryDefinition queryDef) {
            startInlineFragment("Checkout");
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onCheckoutLineItem(CheckoutLineItemQueryDefinition queryDef) {
            startInlineFragment("CheckoutLineItem");
            queryDef.define(new CheckoutLineItemQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onCollection(CollectionQueryDefinition queryDef) {
            startInlineFragment("Collection");
            queryDef.define(new CollectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onExternalVideo(ExternalVideoQueryDefinition queryDef) {
            startInlineFragment("ExternalVideo");
            queryDef.define(new ExternalVideoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onMailingAddress(MailingAddressQueryDefinition queryDef) {
            startInlineFragment("MailingAddress");
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onMediaImage(MediaImageQueryDefinition queryDef) {
            startInlineFragment("MediaImage");
            queryDef.define(new MediaImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onMetafield(MetafieldQueryDefinition queryDef) {
            startInlineFragment("Metafield");
            queryDef.define(new MetafieldQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onOrder(OrderQueryDefinition queryDef) {
            startInlineFragment("Order");
            queryDef.define(new OrderQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onPage(PageQueryDefinition queryDef) {
            startInlineFragment("Page");
            queryDef.define(new PageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onPayment(PaymentQueryDefinition queryDef) {
            startInlineFragment("Payment");
            queryDef.define(new PaymentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onProduct(ProductQueryDefinition queryDef) {
            startInlineFragment("Product");
            queryDef.define(new ProductQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onProductOption(ProductOptionQueryDefinition queryDef) {
            startInlineFragment("ProductOption");
            queryDef.define(new ProductOptionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onProductVariant(ProductVariantQueryDefinition queryDef) {
            startInlineFragment("ProductVariant");
            queryDef.define(new ProductVariantQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onShopPolicy(ShopPolicyQueryDefinition queryDef) {
            startInlineFragment("ShopPolicy");
            queryDef.define(new ShopPolicyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onVideo(VideoQueryDefinition queryDef) {
            startInlineFragment("Video");
            queryDef.define(new VideoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    public interface Node {
        String getGraphQlTypeName();
        ID getId();
    }

    @SuppressWarnings("unchecked")
    public static class UnknownNode extends Response<UnknownNode> implements Node {
        public UnknownNode(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public static Node create(JsonObject fields) throws SchemaViolationError {
            switch (fields.getAsJsonPrimitive("__typename").getAsString()) {
                case "AppliedGiftCard": return new AppliedGiftCard(fields);
                case "Cart": return new Cart(fields);
                case "CartLine": return new CartLine(fields);
                case "Checkout": return new Checkout(fields);
                case "CheckoutLineItem": return new CheckoutLineItem(fields);
                case "Collection": return new Collection(fields);
                case "ExternalVideo": return new ExternalVideo(fields);
                case "MailingAddress": return new MailingAddress(fields);
                case "MediaImage": return new MediaImage(fields);
                case "Metafield": return new Metafield(fields);
                case "Order": return new Order(fields);
                case "Page": return new Page(fields);
                case "Payment": return new Payment(fields);
                case "Product": return new Product(fields);
                case "ProductOption": return new ProductOption(fields);
                case "ProductVariant": return new ProductVariant(fields);
                case "ShopPolicy": return new ShopPolicy(fields);
                case "Video": return new Video(fields);
                default: return new UnknownNode(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "id": return "ID";
                case "__typename": return "String";
                default: return null;
            }
        }

        public ID getId() {
            return (ID) get("id");
        }
    }

    public interface OrderQueryDefinition {
        void define(OrderQuery _queryBuilder);
    }

    public static class OrderQuery extends Query<OrderQuery> {
        OrderQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public OrderQuery canceledAt() {
            startField("canceledAt");
            return this;
        }

        public OrderQuery currencyCode() {
            startField("currencyCode");
            return this;
        }

        public OrderQuery customerUrl() {
            startField("customerUrl");
            return this;
        }

        public OrderQuery email() {
            startField("email");
            return this;
        }

        public OrderQuery financialStatus() {
            startField("financialStatus");
            return this;
        }

        public OrderQuery fulfillmentStatus() {
            startField("fulfillmentStatus");
            return this;
        }

        public class LineItemsArguments extends Arguments {
            LineItemsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public LineItemsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface LineItemsArgumentsDefinition {
            void define(LineItemsArguments args);
        }

        public OrderQuery lineItems(OrderLineItemConnectionQueryDefinition queryDef) {
            return lineItems(args -> {}, queryDef);
        }

        public OrderQuery lineItems(LineItemsArgumentsDefinition argsDef, OrderLineItemConnectionQueryDefinition queryDef) {
            startField("lineItems");
            LineItemsArguments args = new LineItemsArguments(_queryBuilder);
            argsDef.define(args);
            LineItemsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new OrderLineItemConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderQuery name() {
            startField("name");
            return this;
        }

        public OrderQuery orderNumber() {
            startField("orderNumber");
            return this;
        }

        public OrderQuery processedAt() {
            startField("processedAt");
            return this;
        }

        public OrderQuery statusUrl() {
            startField("statusUrl");
            return this;
        }

        public class SuccessfulFulfillmentsArguments extends Arguments {
            SuccessfulFulfillmentsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public SuccessfulFulfillmentsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface SuccessfulFulfillmentsArgumentsDefinition {
            void define(SuccessfulFulfillmentsArguments args);
        }

        public OrderQuery successfulFulfillments(FulfillmentQueryDefinition queryDef) {
            return successfulFulfillments(args -> {}, queryDef);
        }

        public OrderQuery successfulFulfillments(SuccessfulFulfillmentsArgumentsDefinition argsDef, FulfillmentQueryDefinition queryDef) {
            startField("successfulFulfillments");
            SuccessfulFulfillmentsArguments args = new SuccessfulFulfillmentsArguments(_queryBuilder);
            argsDef.define(args);
            SuccessfulFulfillmentsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new FulfillmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderQuery totalPrice(MoneyV2QueryDefinition queryDef) {
            startField("totalPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Order extends Response<Order> implements Node {
        public Order() {
        }

        public Order(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Order";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "canceledAt": return "DateTime";
                case "currencyCode": return "CurrencyCode";
                case "customerUrl": return "URL";
                case "email": return "String";
                case "financialStatus": return "OrderFinancialStatus";
                case "fulfillmentStatus": return "OrderFulfillmentStatus";
                case "id": return "ID";
                case "lineItems": return "OrderLineItemConnection";
                case "name": return "String";
                case "orderNumber": return "Int";
                case "processedAt": return "DateTime";
                case "statusUrl": return "URL";
                case "successfulFulfillments": return "[Fulfillment]";
                case "totalPrice": return "MoneyV2";
                case "__typename": return "String";
                default: return null;
            }
        }

        public DateTime getCanceledAt() {
            return (DateTime) get("canceledAt");
        }

        public CurrencyCode getCurrencyCode() {
            return (CurrencyCode) get("currencyCode");
        }

        public String getCustomerUrl() {
            return (String) get("customerUrl");
        }

        public String getEmail() {
            return (String) get("email");
        }

        public OrderFinancialStatus getFinancialStatus() {
            return (OrderFinancialStatus) get("financialStatus");
        }

        public OrderFulfillmentStatus getFulfillmentStatus() {
            return (OrderFulfillmentStatus) get("fulfillmentStatus");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public OrderLineItemConnection getLineItems() {
            return (OrderLineItemConnection) get("lineItems");
        }

        public String getName() {
            return (String) get("name");
        }

        public Integer getOrderNumber() {
            return (Integer) get("orderNumber");
        }

        public DateTime getProcessedAt() {
            return (DateTime) get("processedAt");
        }

        public String getStatusUrl() {
            return (String) get("statusUrl");
        }

        public List<Fulfillment> getSuccessfulFulfillments() {
            return (List<Fulfillment>) get("successfulFulfillments");
        }

        public MoneyV2 getTotalPrice() {
            return (MoneyV2) get("totalPrice");
        }
    }

    public interface OrderConnectionQueryDefinition {
        void define(OrderConnectionQuery _queryBuilder);
    }

    public static class OrderConnectionQuery extends Query<OrderConnectionQuery> {
        OrderConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public OrderConnectionQuery edges(OrderEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new OrderEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderConnectionQuery pageInfo(PageInfoQueryDefinition queryDef) {
            startField("pageInfo");
            _queryBuilder.append('{');
            queryDef.define(new PageInfoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class OrderConnection extends Response<OrderConnection> {
        public OrderConnection() {
        }

        public OrderConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "OrderConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[OrderEdge]";
                case "pageInfo": return "PageInfo";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<OrderEdge> getEdges() {
            return (List<OrderEdge>) get("edges");
        }

        public PageInfo getPageInfo() {
            return (PageInfo) get("pageInfo");
        }
    }

    public interface OrderEdgeQueryDefinition {
        void define(OrderEdgeQuery _queryBuilder);
    }

    public static class OrderEdgeQuery extends Query<OrderEdgeQuery> {
        OrderEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public OrderEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public OrderEdgeQuery node(OrderQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new OrderQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class OrderEdge extends Response<OrderEdge> {
        public OrderEdge() {
        }

        public OrderEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "OrderEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cursor": return "String";
                case "node": return "Order";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public Order getNode() {
            return (Order) get("node");
        }
    }

    public interface OrderLineItemQueryDefinition {
        void define(OrderLineItemQuery _queryBuilder);
    }

    public static class OrderLineItemQuery extends Query<OrderLineItemQuery> {
        OrderLineItemQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public OrderLineItemQuery currentQuantity() {
            startField("currentQuantity");
            return this;
        }

        public OrderLineItemQuery customAttributes(AttributeQueryDefinition queryDef) {
            startField("customAttributes");
            _queryBuilder.append('{');
            queryDef.define(new AttributeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderLineItemQuery discountedTotalPrice(MoneyV2QueryDefinition queryDef) {
            startField("discountedTotalPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderLineItemQuery originalTotalPrice(MoneyV2QueryDefinition queryDef) {
            startField("originalTotalPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderLineItemQuery quantity() {
            startField("quantity");
            return this;
        }

        public OrderLineItemQuery title() {
            startField("title");
            return this;
        }

        public OrderLineItemQuery variant(ProductVariantQueryDefinition queryDef) {
            startField("variant");
            _queryBuilder.append('{');
            queryDef.define(new ProductVariantQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class OrderLineItem extends Response<OrderLineItem> {
        public OrderLineItem() {
        }

        public OrderLineItem(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "OrderLineItem";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "currentQuantity": return "Int";
                case "customAttributes": return "[Attribute]";
                case "discountedTotalPrice": return "MoneyV2";
                case "originalTotalPrice": return "MoneyV2";
                case "quantity": return "Int";
                case "title": return "String";
                case "variant": return "ProductVariant";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Integer getCurrentQuantity() {
            return (Integer) get("currentQuantity");
        }

        public List<Attribute> getCustomAttributes() {
            return (List<Attribute>) get("customAttributes");
        }

        public MoneyV2 getDiscountedTotalPrice() {
            return (MoneyV2) get("discountedTotalPrice");
        }

        public MoneyV2 getOriginalTotalPrice() {
            return (MoneyV2) get("originalTotalPrice");
        }

        public Integer getQuantity() {
            return (Integer) get("quantity");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public ProductVariant getVariant() {
            return (ProductVariant) get("variant");
        }
    }

    public interface OrderLineItemConnectionQueryDefinition {
        void define(OrderLineItemConnectionQuery _queryBuilder);
    }

    public static class OrderLineItemConnectionQuery extends Query<OrderLineItemConnectionQuery> {
        OrderLineItemConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public OrderLineItemConnectionQuery edges(OrderLineItemEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new OrderLineItemEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class OrderLineItemConnection extends Response<OrderLineItemConnection> {
        public OrderLineItemConnection() {
        }

        public OrderLineItemConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "OrderLineItemConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[OrderLineItemEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<OrderLineItemEdge> getEdges() {
            return (List<OrderLineItemEdge>) get("edges");
        }
    }

    public interface OrderLineItemEdgeQueryDefinition {
        void define(OrderLineItemEdgeQuery _queryBuilder);
    }

    public static class OrderLineItemEdgeQuery extends Query<OrderLineItemEdgeQuery> {
        OrderLineItemEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public OrderLineItemEdgeQuery node(OrderLineItemQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new OrderLineItemQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class OrderLineItemEdge extends Response<OrderLineItemEdge> {
        public OrderLineItemEdge() {
        }

        public OrderLineItemEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "OrderLineItemEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "OrderLineItem";
                case "__typename": return "String";
                default: return null;
            }
        }

        public OrderLineItem getNode() {
            return (OrderLineItem) get("node");
        }
    }

    public interface PageQueryDefinition {
        void define(PageQuery _queryBuilder);
    }

    public static class PageQuery extends Query<PageQuery> {
        PageQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public PageQuery body() {
            startField("body");
            return this;
        }

        public PageQuery bodySummary() {
            startField("bodySummary");
            return this;
        }

        public PageQuery createdAt() {
            startField("createdAt");
            return this;
        }

        public PageQuery handle() {
            startField("handle");
            return this;
        }

        public PageQuery onlineStoreUrl() {
            startField("onlineStoreUrl");
            return this;
        }

        public PageQuery title() {
            startField("title");
            return this;
        }

        public PageQuery updatedAt() {
            startField("updatedAt");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Page extends Response<Page> implements Node {
        public Page() {
        }

        public Page(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Page";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "body": return "HTML";
                case "bodySummary": return "String";
                case "createdAt": return "DateTime";
                case "handle": return "String";
                case "id": return "ID";
                case "onlineStoreUrl": return "URL";
                case "title": return "String";
                case "updatedAt": return "DateTime";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getBody() {
            return (String) get("body");
        }

        public String getBodySummary() {
            return (String) get("bodySummary");
        }

        public DateTime getCreatedAt() {
            return (DateTime) get("createdAt");
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getOnlineStoreUrl() {
            return (String) get("onlineStoreUrl");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public DateTime getUpdatedAt() {
            return (DateTime) get("updatedAt");
        }
    }

    public interface PageConnectionQueryDefinition {
        void define(PageConnectionQuery _queryBuilder);
    }

    public static class PageConnectionQuery extends Query<PageConnectionQuery> {
        PageConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public PageConnectionQuery edges(PageEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new PageEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class PageConnection extends Response<PageConnection> {
        public PageConnection() {
        }

        public PageConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "PageConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[PageEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<PageEdge> getEdges() {
            return (List<PageEdge>) get("edges");
        }
    }

    public interface PageEdgeQueryDefinition {
        void define(PageEdgeQuery _queryBuilder);
    }

    public static class PageEdgeQuery extends Query<PageEdgeQuery> {
        PageEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public PageEdgeQuery node(PageQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new PageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class PageEdge extends Response<PageEdge> {
        public PageEdge() {
        }

        public PageEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "PageEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "Page";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Page getNode() {
            return (Page) get("node");
        }
    }

    public interface PageInfoQueryDefinition {
        void define(PageInfoQuery _queryBuilder);
    }

    public static class PageInfoQuery extends Query<PageInfoQuery> {
        PageInfoQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public PageInfoQuery hasNextPage() {
            startField("hasNextPage");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class PageInfo extends Response<PageInfo> {
        public PageInfo() {
        }

        public PageInfo(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "PageInfo";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "hasNextPage": return "Boolean";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Boolean getHasNextPage() {
            return (Boolean) get("hasNextPage");
        }
    }

    public interface PaymentQueryDefinition {
        void define(PaymentQuery _queryBuilder);
    }

    public static class PaymentQuery extends Query<PaymentQuery> {
        PaymentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public PaymentQuery checkout(CheckoutQueryDefinition queryDef) {
            startField("checkout");
            _queryBuilder.append('{');
            queryDef.define(new CheckoutQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public PaymentQuery errorMessage() {
            startField("errorMessage");
            return this;
        }

        public PaymentQuery idempotencyKey() {
            startField("idempotencyKey");
            return this;
        }

        public PaymentQuery nextActionUrl() {
            startField("nextActionUrl");
            return this;
        }

        public PaymentQuery ready() {
            startField("ready");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Payment extends Response<Payment> implements Node {
        public Payment() {
        }

        public Payment(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Payment";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "checkout": return "Checkout";
                case "errorMessage": return "String";
                case "id": return "ID";
                case "idempotencyKey": return "String";
                case "nextActionUrl": return "URL";
                case "ready": return "Boolean";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Checkout getCheckout() {
            return (Checkout) get("checkout");
        }

        public String getErrorMessage() {
            return (String) get("errorMessage");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getIdempotencyKey() {
            return (String) get("idempotencyKey");
        }

        public String getNextActionUrl() {
            return (String) get("nextActionUrl");
        }

        public Boolean getReady() {
            return (Boolean) get("ready");
        }
    }

    public interface PaymentSettingsQueryDefinition {
        void define(PaymentSettingsQuery _queryBuilder);
    }

    public static class PaymentSettingsQuery extends Query<PaymentSettingsQuery> {
        PaymentSettingsQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public PaymentSettingsQuery acceptedCardBrands() {
            startField("acceptedCardBrands");
            return this;
        }

        public PaymentSettingsQuery cardVaultUrl() {
            startField("cardVaultUrl");
            return this;
        }

        public PaymentSettingsQuery countryCode() {
            startField("countryCode");
            return this;
        }

        public PaymentSettingsQuery currencyCode() {
            startField("currencyCode");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class PaymentSettings extends Response<PaymentSettings> {
        public PaymentSettings() {
        }

        public PaymentSettings(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "PaymentSettings";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "acceptedCardBrands": return "[CardBrand]";
                case "cardVaultUrl": return "URL";
                case "countryCode": return "CountryCode";
                case "currencyCode": return "CurrencyCode";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<CardBrand> getAcceptedCardBrands() {
            return (List<CardBrand>) get("acceptedCardBrands");
        }

        public String getCardVaultUrl() {
            return (String) get("cardVaultUrl");
        }

        public CountryCode getCountryCode() {
            return (CountryCode) get("countryCode");
        }

        public CurrencyCode getCurrencyCode() {
            return (CurrencyCode) get("currencyCode");
        }
    }

    public interface PricingPercentageValueQueryDefinition {
        void define(PricingPercentageValueQuery _queryBuilder);
    }

    public static class PricingPercentageValueQuery extends Query<PricingPercentageValueQuery> {
        PricingPercentageValueQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public PricingPercentageValueQuery percentage() {
            startField("percentage");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class PricingPercentageValue extends Response<PricingPercentageValue> implements PricingValue {
        public PricingPercentageValue() {
        }

        public PricingPercentageValue(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "PricingPercentageValue";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "percentage": return "Float";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Double getPercentage() {
            return (Double) get("percentage");
        }
    }

    public interface PricingValueQueryDefinition {
        void define(PricingValueQuery _queryBuilder);
    }

    public static class PricingValueQuery extends Query<PricingValueQuery> {
        PricingValueQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public PricingValueQuery onMoneyV2(MoneyV2QueryDefinition queryDef) {
            startInlineFragment("MoneyV2");
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public PricingValueQuery onPricingPercentageValue(PricingPercentageValueQueryDefinition queryDef) {
            startInlineFragment("PricingPercentageValue");
            queryDef.define(new PricingPercentageValueQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    public interface PricingValue {
        String getGraphQlTypeName();
    }

    @SuppressWarnings("unchecked")
    public static class UnknownPricingValue extends Response<UnknownPricingValue> implements PricingValue {
        public UnknownPricingValue(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public static PricingValue create(JsonObject fields) throws SchemaViolationError {
            switch (fields.getAsJsonPrimitive("__typename").getAsString()) {
                case "MoneyV2": return new MoneyV2(fields);
                case "PricingPercentageValue": return new PricingPercentageValue(fields);
                default: return new UnknownPricingValue(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "__typename": return "String";
                default: return null;
            }
        }
    }

    public interface ProductQueryDefinition {
        void define(ProductQuery _queryBuilder);
    }

    public static class ProductQuery extends Query<ProductQuery> {
        ProductQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public ProductQuery availableForSale() {
            startField("availableForSale");
            return this;
        }

        public class CollectionsArguments extends Arguments {
            CollectionsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public CollectionsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface CollectionsArgumentsDefinition {
            void define(CollectionsArguments args);
        }

        public ProductQuery collections(CollectionConnectionQueryDefinition queryDef) {
            return collections(args -> {}, queryDef);
        }

        public ProductQuery collections(CollectionsArgumentsDefinition argsDef, CollectionConnectionQueryDefinition queryDef) {
            startField("collections");
            CollectionsArguments args = new CollectionsArguments(_queryBuilder);
            argsDef.define(args);
            CollectionsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new CollectionConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductQuery createdAt() {
            startField("createdAt");
            return this;
        }

        public ProductQuery descriptionHtml() {
            startField("descriptionHtml");
            return this;
        }

        public ProductQuery featuredImage(ImageQueryDefinition queryDef) {
            startField("featuredImage");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductQuery handle() {
            startField("handle");
            return this;
        }

        public class ImagesArguments extends Arguments {
            ImagesArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public ImagesArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface ImagesArgumentsDefinition {
            void define(ImagesArguments args);
        }

        public ProductQuery images(ImageConnectionQueryDefinition queryDef) {
            return images(args -> {}, queryDef);
        }

        public ProductQuery images(ImagesArgumentsDefinition argsDef, ImageConnectionQueryDefinition queryDef) {
            startField("images");
            ImagesArguments args = new ImagesArguments(_queryBuilder);
            argsDef.define(args);
            ImagesArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new ImageConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class MediaArguments extends Arguments {
            MediaArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public MediaArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface MediaArgumentsDefinition {
            void define(MediaArguments args);
        }

        public ProductQuery media(MediaConnectionQueryDefinition queryDef) {
            return media(args -> {}, queryDef);
        }

        public ProductQuery media(MediaArgumentsDefinition argsDef, MediaConnectionQueryDefinition queryDef) {
            startField("media");
            MediaArguments args = new MediaArguments(_queryBuilder);
            argsDef.define(args);
            MediaArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new MediaConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition queryDef) {
            startField("metafields");
            _queryBuilder.append("(identifiers:");
            appendValue(_queryBuilder, identifiers);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new MetafieldQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductQuery onlineStoreUrl() {
            startField("onlineStoreUrl");
            return this;
        }

        public ProductQuery options(ProductOptionQueryDefinition queryDef) {
            startField("options");
            _queryBuilder.append('{');
            queryDef.define(new ProductOptionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductQuery productType() {
            startField("productType");
            return this;
        }

        public ProductQuery publishedAt() {
            startField("publishedAt");
            return this;
        }

        public ProductQuery requiresSellingPlan() {
            startField("requiresSellingPlan");
            return this;
        }

        public class SellingPlanGroupsArguments extends Arguments {
            SellingPlanGroupsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public SellingPlanGroupsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface SellingPlanGroupsArgumentsDefinition {
            void define(SellingPlanGroupsArguments args);
        }

        public ProductQuery sellingPlanGroups(SellingPlanGroupConnectionQueryDefinition queryDef) {
            return sellingPlanGroups(args -> {}, queryDef);
        }

        public ProductQuery sellingPlanGroups(SellingPlanGroupsArgumentsDefinition argsDef, SellingPlanGroupConnectionQueryDefinition queryDef) {
            startField("sellingPlanGroups");
            SellingPlanGroupsArguments args = new SellingPlanGroupsArguments(_queryBuilder);
            argsDef.define(args);
            SellingPlanGroupsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanGroupConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductQuery tags() {
            startField("tags");
            return this;
        }

        public ProductQuery title() {
            startField("title");
            return this;
        }

        public ProductQuery updatedAt() {
            startField("updatedAt");
            return this;
        }

        public class VariantsArguments extends Arguments {
            VariantsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public VariantsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface VariantsArgumentsDefinition {
            void define(VariantsArguments args);
        }

        public ProductQuery variants(ProductVariantConnectionQueryDefinition queryDef) {
            return variants(args -> {}, queryDef);
        }

        public ProductQuery variants(VariantsArgumentsDefinition argsDef, ProductVariantConnectionQueryDefinition queryDef) {
            startField("variants");
            VariantsArguments args = new VariantsArguments(_queryBuilder);
            argsDef.define(args);
            VariantsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new ProductVariantConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductQuery vendor() {
            startField("vendor");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Product extends Response<Product> implements Node {
        public Product() {
        }

        public Product(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Product";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "availableForSale": return "Boolean";
                case "collections": return "CollectionConnection";
                case "createdAt": return "DateTime";
                case "descriptionHtml": return "HTML";
                case "featuredImage": return "Image";
                case "handle": return "String";
                case "id": return "ID";
                case "images": return "ImageConnection";
                case "media": return "MediaConnection";
                case "metafields": return "[Metafield]";
                case "onlineStoreUrl": return "URL";
                case "options": return "[ProductOption]";
                case "productType": return "String";
                case "publishedAt": return "DateTime";
                case "requiresSellingPlan": return "Boolean";
                case "sellingPlanGroups": return "SellingPlanGroupConnection";
                case "tags": return "[String]";
                case "title": return "String";
                case "updatedAt": return "DateTime";
                case "variants": return "ProductVariantConnection";
                case "vendor": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Boolean getAvailableForSale() {
            return (Boolean) get("availableForSale");
        }

        public CollectionConnection getCollections() {
            return (CollectionConnection) get("collections");
        }

        public DateTime getCreatedAt() {
            return (DateTime) get("createdAt");
        }

        public String getDescriptionHtml() {
            return (String) get("descriptionHtml");
        }

        public Image getFeaturedImage() {
            return (Image) get("featuredImage");
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public ImageConnection getImages() {
            return (ImageConnection) get("images");
        }

        public MediaConnection getMedia() {
            return (MediaConnection) get("media");
        }

        public List<Metafield> getMetafields() {
            return (List<Metafield>) get("metafields");
        }

        public String getOnlineStoreUrl() {
            return (String) get("onlineStoreUrl");
        }

        public List<ProductOption> getOptions() {
            return (List<ProductOption>) get("options");
        }

        public String getProductType() {
            return (String) get("productType");
        }

        public DateTime getPublishedAt() {
            return (DateTime) get("publishedAt");
        }

        public Boolean getRequiresSellingPlan() {
            return (Boolean) get("requiresSellingPlan");
        }

        public SellingPlanGroupConnection getSellingPlanGroups() {
            return (SellingPlanGroupConnection) get("sellingPlanGroups");
        }

        public List<String> getTags() {
            return (List<String>) get("tags");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public DateTime getUpdatedAt() {
            return (DateTime) get("updatedAt");
        }

        public ProductVariantConnection getVariants() {
            return (ProductVariantConnection) get("variants");
        }

        public String getVendor() {
            return (String) get("vendor");
        }
    }

    public interface ProductConnectionQueryDefinition {
        void define(ProductConnectionQuery _queryBuilder);
    }

    public static class ProductConnectionQuery extends Query<ProductConnectionQuery> {
        ProductConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ProductConnectionQuery edges(ProductEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new ProductEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductConnectionQuery filters(FilterQueryDefinition queryDef) {
            startField("filters");
            _queryBuilder.append('{');
            queryDef.define(new FilterQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductConnectionQuery pageInfo(PageInfoQueryDefinition queryDef) {
            startField("pageInfo");
            _queryBuilder.append('{');
            queryDef.define(new PageInfoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ProductConnection extends Response<ProductConnection> {
        public ProductConnection() {
        }

        public ProductConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ProductConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[ProductEdge]";
                case "filters": return "[Filter]";
                case "pageInfo": return "PageInfo";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<ProductEdge> getEdges() {
            return (List<ProductEdge>) get("edges");
        }

        public List<Filter> getFilters() {
            return (List<Filter>) get("filters");
        }

        public PageInfo getPageInfo() {
            return (PageInfo) get("pageInfo");
        }
    }

    public interface ProductEdgeQueryDefinition {
        void define(ProductEdgeQuery _queryBuilder);
    }

    public static class ProductEdgeQuery extends Query<ProductEdgeQuery> {
        ProductEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ProductEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public ProductEdgeQuery node(ProductQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new ProductQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ProductEdge extends Response<ProductEdge> {
        public ProductEdge() {
        }

        public ProductEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ProductEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "cursor": return "String";
                case "node": return "Product";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public Product getNode() {
            return (Product) get("node");
        }
    }

    public interface ProductOptionQueryDefinition {
        void define(ProductOptionQuery _queryBuilder);
    }

    public static class ProductOptionQuery extends Query<ProductOptionQuery> {
        ProductOptionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public ProductOptionQuery name() {
            startField("name");
            return this;
        }

        public ProductOptionQuery values() {
            startField("values");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ProductOption extends Response<ProductOption> implements Node {
        public ProductOption() {
        }

        public ProductOption(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ProductOption";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "id": return "ID";
                case "name": return "String";
                case "values": return "[String]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getName() {
            return (String) get("name");
        }

        public List<String> getValues() {
            return (List<String>) get("values");
        }
    }

    public interface ProductVariantQueryDefinition {
        void define(ProductVariantQuery _queryBuilder);
    }

    public static class ProductVariantQuery extends Query<ProductVariantQuery> {
        ProductVariantQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public ProductVariantQuery availableForSale() {
            startField("availableForSale");
            return this;
        }

        public ProductVariantQuery compareAtPrice(MoneyV2QueryDefinition queryDef) {
            startField("compareAtPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery currentlyNotInStock() {
            startField("currentlyNotInStock");
            return this;
        }

        public ProductVariantQuery image(ImageQueryDefinition queryDef) {
            startField("image");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition queryDef) {
            startField("metafields");
            _queryBuilder.append("(identifiers:");
            appendValue(_queryBuilder, identifiers);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new MetafieldQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery price(MoneyV2QueryDefinition queryDef) {
            startField("price");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery product(ProductQueryDefinition queryDef) {
            startField("product");
            _queryBuilder.append('{');
            queryDef.define(new ProductQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery selectedOptions(SelectedOptionQueryDefinition queryDef) {
            startField("selectedOptions");
            _queryBuilder.append('{');
            queryDef.define(new SelectedOptionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class SellingPlanAllocationsArguments extends Arguments {
            SellingPlanAllocationsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public SellingPlanAllocationsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface SellingPlanAllocationsArgumentsDefinition {
            void define(SellingPlanAllocationsArguments args);
        }

        public ProductVariantQuery sellingPlanAllocations(SellingPlanAllocationConnectionQueryDefinition queryDef) {
            return sellingPlanAllocations(args -> {}, queryDef);
        }

        public ProductVariantQuery sellingPlanAllocations(SellingPlanAllocationsArgumentsDefinition argsDef, SellingPlanAllocationConnectionQueryDefinition queryDef) {
            startField("sellingPlanAllocations");
            SellingPlanAllocationsArguments args = new SellingPlanAllocationsArguments(_queryBuilder);
            argsDef.define(args);
            SellingPlanAllocationsArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery sku() {
            startField("sku");
            return this;
        }

        public ProductVariantQuery title() {
            startField("title");
            return this;
        }

        public ProductVariantQuery weight() {
            startField("weight");
            return this;
        }

        public ProductVariantQuery weightUnit() {
            startField("weightUnit");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ProductVariant extends Response<ProductVariant> implements Node, Merchandise {
        public ProductVariant() {
        }

        public ProductVariant(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ProductVariant";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "availableForSale": return "Boolean";
                case "compareAtPrice": return "MoneyV2";
                case "currentlyNotInStock": return "Boolean";
                case "id": return "ID";
                case "image": return "Image";
                case "metafields": return "[Metafield]";
                case "price": return "MoneyV2";
                case "product": return "Product";
                case "selectedOptions": return "[SelectedOption]";
                case "sellingPlanAllocations": return "SellingPlanAllocationConnection";
                case "sku": return "String";
                case "title": return "String";
                case "weight": return "Float";
                case "weightUnit": return "WeightUnit";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Boolean getAvailableForSale() {
            return (Boolean) get("availableForSale");
        }

        public MoneyV2 getCompareAtPrice() {
            return (MoneyV2) get("compareAtPrice");
        }

        public Boolean getCurrentlyNotInStock() {
            return (Boolean) get("currentlyNotInStock");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public Image getImage() {
            return (Image) get("image");
        }

        public List<Metafield> getMetafields() {
            return (List<Metafield>) get("metafields");
        }

        public MoneyV2 getPrice() {
            return (MoneyV2) get("price");
        }

        public Product getProduct() {
            return (Product) get("product");
        }

        public List<SelectedOption> getSelectedOptions() {
            return (List<SelectedOption>) get("selectedOptions");
        }

        public SellingPlanAllocationConnection getSellingPlanAllocations() {
            return (SellingPlanAllocationConnection) get("sellingPlanAllocations");
        }

        public String getSku() {
            return (String) get("sku");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public Double getWeight() {
            return (Double) get("weight");
        }

        public WeightUnit getWeightUnit() {
            return (WeightUnit) get("weightUnit");
        }
    }

    public interface ProductVariantConnectionQueryDefinition {
        void define(ProductVariantConnectionQuery _queryBuilder);
    }

    public static class ProductVariantConnectionQuery extends Query<ProductVariantConnectionQuery> {
        ProductVariantConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ProductVariantConnectionQuery edges(ProductVariantEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new ProductVariantEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ProductVariantConnection extends Response<ProductVariantConnection> {
        public ProductVariantConnection() {
        }

        public ProductVariantConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ProductVariantConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[ProductVariantEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<ProductVariantEdge> getEdges() {
            return (List<ProductVariantEdge>) get("edges");
        }
    }

    public interface ProductVariantEdgeQueryDefinition {
        void define(ProductVariantEdgeQuery _queryBuilder);
    }

    public static class ProductVariantEdgeQuery extends Query<ProductVariantEdgeQuery> {
        ProductVariantEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ProductVariantEdgeQuery node(ProductVariantQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new ProductVariantQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ProductVariantEdge extends Response<ProductVariantEdge> {
        public ProductVariantEdge() {
        }

        public ProductVariantEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ProductVariantEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "ProductVariant";
                case "__typename": return "String";
                default: return null;
            }
        }

        public ProductVariant getNode() {
            return (ProductVariant) get("node");
        }
    }

    public interface SelectedOptionQueryDefinition {
        void define(SelectedOptionQuery _queryBuilder);
    }

    public static class SelectedOptionQuery extends Query<SelectedOptionQuery> {
        SelectedOptionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SelectedOptionQuery name() {
            startField("name");
            return this;
        }

        public SelectedOptionQuery value() {
            startField("value");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SelectedOption extends Response<SelectedOption> {
        public SelectedOption() {
        }

        public SelectedOption(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SelectedOption";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "name": return "String";
                case "value": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getName() {
            return (String) get("name");
        }

        public String getValue() {
            return (String) get("value");
        }
    }

    public interface SellingPlanQueryDefinition {
        void define(SellingPlanQuery _queryBuilder);
    }

    public static class SellingPlanQuery extends Query<SellingPlanQuery> {
        SellingPlanQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanQuery id() {
            startField("id");
            return this;
        }

        public SellingPlanQuery name() {
            startField("name");
            return this;
        }

        public SellingPlanQuery options(SellingPlanOptionQueryDefinition queryDef) {
            startField("options");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanOptionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanQuery priceAdjustments(SellingPlanPriceAdjustmentQueryDefinition queryDef) {
            startField("priceAdjustments");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanPriceAdjustmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlan extends Response<SellingPlan> {
        public SellingPlan() {
        }

        public SellingPlan(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlan";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "id": return "ID";
                case "name": return "String";
                case "options": return "[SellingPlanOption]";
                case "priceAdjustments": return "[SellingPlanPriceAdjustment]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getName() {
            return (String) get("name");
        }

        public List<SellingPlanOption> getOptions() {
            return (List<SellingPlanOption>) get("options");
        }

        public List<SellingPlanPriceAdjustment> getPriceAdjustments() {
            return (List<SellingPlanPriceAdjustment>) get("priceAdjustments");
        }
    }

    public interface SellingPlanAllocationQueryDefinition {
        void define(SellingPlanAllocationQuery _queryBuilder);
    }

    public static class SellingPlanAllocationQuery extends Query<SellingPlanAllocationQuery> {
        SellingPlanAllocationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanAllocationQuery priceAdjustments(SellingPlanAllocationPriceAdjustmentQueryDefinition queryDef) {
            startField("priceAdjustments");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationPriceAdjustmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanAllocationQuery sellingPlan(SellingPlanQueryDefinition queryDef) {
            startField("sellingPlan");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanAllocation extends Response<SellingPlanAllocation> {
        public SellingPlanAllocation() {
        }

        public SellingPlanAllocation(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanAllocation";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "priceAdjustments": return "[SellingPlanAllocationPriceAdjustment]";
                case "sellingPlan": return "SellingPlan";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<SellingPlanAllocationPriceAdjustment> getPriceAdjustments() {
            return (List<SellingPlanAllocationPriceAdjustment>) get("priceAdjustments");
        }

        public SellingPlan getSellingPlan() {
            return (SellingPlan) get("sellingPlan");
        }
    }

    public interface SellingPlanAllocationConnectionQueryDefinition {
        void define(SellingPlanAllocationConnectionQuery _queryBuilder);
    }

    public static class SellingPlanAllocationConnectionQuery extends Query<SellingPlanAllocationConnectionQuery> {
        SellingPlanAllocationConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanAllocationConnectionQuery edges(SellingPlanAllocationEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanAllocationConnection extends Response<SellingPlanAllocationConnection> {
        public SellingPlanAllocationConnection() {
        }

        public SellingPlanAllocationConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanAllocationConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[SellingPlanAllocationEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<SellingPlanAllocationEdge> getEdges() {
            return (List<SellingPlanAllocationEdge>) get("edges");
        }
    }

    public interface SellingPlanAllocationEdgeQueryDefinition {
        void define(SellingPlanAllocationEdgeQuery _queryBuilder);
    }

    public static class SellingPlanAllocationEdgeQuery extends Query<SellingPlanAllocationEdgeQuery> {
        SellingPlanAllocationEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanAllocationEdgeQuery node(SellingPlanAllocationQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanAllocationEdge extends Response<SellingPlanAllocationEdge> {
        public SellingPlanAllocationEdge() {
        }

        public SellingPlanAllocationEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanAllocationEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "SellingPlanAllocation";
                case "__typename": return "String";
                default: return null;
            }
        }

        public SellingPlanAllocation getNode() {
            return (SellingPlanAllocation) get("node");
        }
    }

    public interface SellingPlanAllocationPriceAdjustmentQueryDefinition {
        void define(SellingPlanAllocationPriceAdjustmentQuery _queryBuilder);
    }

    public static class SellingPlanAllocationPriceAdjustmentQuery extends Query<SellingPlanAllocationPriceAdjustmentQuery> {
        SellingPlanAllocationPriceAdjustmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanAllocationPriceAdjustmentQuery compareAtPrice(MoneyV2QueryDefinition queryDef) {
            startField("compareAtPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanAllocationPriceAdjustmentQuery perDeliveryPrice(MoneyV2QueryDefinition queryDef) {
            startField("perDeliveryPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanAllocationPriceAdjustmentQuery price(MoneyV2QueryDefinition queryDef) {
            startField("price");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanAllocationPriceAdjustmentQuery unitPrice(MoneyV2QueryDefinition queryDef) {
            startField("unitPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanAllocationPriceAdjustment extends Response<SellingPlanAllocationPriceAdjustment> {
        public SellingPlanAllocationPriceAdjustment() {
        }

        public SellingPlanAllocationPriceAdjustment(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanAllocationPriceAdjustment";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "compareAtPrice": return "MoneyV2";
                case "perDeliveryPrice": return "MoneyV2";
                case "price": return "MoneyV2";
                case "unitPrice": return "MoneyV2";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MoneyV2 getCompareAtPrice() {
            return (MoneyV2) get("compareAtPrice");
        }

        public MoneyV2 getPerDeliveryPrice() {
            return (MoneyV2) get("perDeliveryPrice");
        }

        public MoneyV2 getPrice() {
            return (MoneyV2) get("price");
        }

        public MoneyV2 getUnitPrice() {
            return (MoneyV2) get("unitPrice");
        }
    }

    public interface SellingPlanConnectionQueryDefinition {
        void define(SellingPlanConnectionQuery _queryBuilder);
    }

    public static class SellingPlanConnectionQuery extends Query<SellingPlanConnectionQuery> {
        SellingPlanConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanConnectionQuery edges(SellingPlanEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanConnection extends Response<SellingPlanConnection> {
        public SellingPlanConnection() {
        }

        public SellingPlanConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[SellingPlanEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<SellingPlanEdge> getEdges() {
            return (List<SellingPlanEdge>) get("edges");
        }
    }

    public interface SellingPlanEdgeQueryDefinition {
        void define(SellingPlanEdgeQuery _queryBuilder);
    }

    public static class SellingPlanEdgeQuery extends Query<SellingPlanEdgeQuery> {
        SellingPlanEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanEdgeQuery node(SellingPlanQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanEdge extends Response<SellingPlanEdge> {
        public SellingPlanEdge() {
        }

        public SellingPlanEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "SellingPlan";
                case "__typename": return "String";
                default: return null;
            }
        }

        public SellingPlan getNode() {
            return (SellingPlan) get("node");
        }
    }

    public interface SellingPlanFixedAmountPriceAdjustmentQueryDefinition {
        void define(SellingPlanFixedAmountPriceAdjustmentQuery _queryBuilder);
    }

    public static class SellingPlanFixedAmountPriceAdjustmentQuery extends Query<SellingPlanFixedAmountPriceAdjustmentQuery> {
        SellingPlanFixedAmountPriceAdjustmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanFixedAmountPriceAdjustmentQuery adjustmentAmount(MoneyV2QueryDefinition queryDef) {
            startField("adjustmentAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanFixedAmountPriceAdjustment extends Response<SellingPlanFixedAmountPriceAdjustment> implements SellingPlanPriceAdjustmentValue {
        public SellingPlanFixedAmountPriceAdjustment() {
        }

        public SellingPlanFixedAmountPriceAdjustment(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanFixedAmountPriceAdjustment";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "adjustmentAmount": return "MoneyV2";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MoneyV2 getAdjustmentAmount() {
            return (MoneyV2) get("adjustmentAmount");
        }
    }

    public interface SellingPlanFixedPriceAdjustmentQueryDefinition {
        void define(SellingPlanFixedPriceAdjustmentQuery _queryBuilder);
    }

    public static class SellingPlanFixedPriceAdjustmentQuery extends Query<SellingPlanFixedPriceAdjustmentQuery> {
        SellingPlanFixedPriceAdjustmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanFixedPriceAdjustmentQuery price(MoneyV2QueryDefinition queryDef) {
            startField("price");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanFixedPriceAdjustment extends Response<SellingPlanFixedPriceAdjustment> implements SellingPlanPriceAdjustmentValue {
        public SellingPlanFixedPriceAdjustment() {
        }

        public SellingPlanFixedPriceAdjustment(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanFixedPriceAdjustment";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "price": return "MoneyV2";
                case "__typename": return "String";
                default: return null;
            }
        }

        public MoneyV2 getPrice() {
            return (MoneyV2) get("price");
        }
    }

    public interface SellingPlanPercentagePriceAdjustmentQueryDefinition {
        void define(SellingPlanPercentagePriceAdjustmentQuery _queryBuilder);
    }

    public static class SellingPlanPercentagePriceAdjustmentQuery extends Query<SellingPlanPercentagePriceAdjustmentQuery> {
        SellingPlanPercentagePriceAdjustmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanPercentagePriceAdjustmentQuery adjustmentPercentage() {
            startField("adjustmentPercentage");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanPercentagePriceAdjustment extends Response<SellingPlanPercentagePriceAdjustment> implements SellingPlanPriceAdjustmentValue {
        public SellingPlanPercentagePriceAdjustment() {
        }

        public SellingPlanPercentagePriceAdjustment(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanPercentagePriceAdjustment";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "adjustmentPercentage": return "Int";
                case "__typename": return "String";
                default: return null;
            }
        }

        public Integer getAdjustmentPercentage() {
            return (Integer) get("adjustmentPercentage");
        }
    }

    public interface SellingPlanPriceAdjustmentQueryDefinition {
        void define(SellingPlanPriceAdjustmentQuery _queryBuilder);
    }

    public static class SellingPlanPriceAdjustmentQuery extends Query<SellingPlanPriceAdjustmentQuery> {
        SellingPlanPriceAdjustmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanPriceAdjustmentQuery adjustmentValue(SellingPlanPriceAdjustmentValueQueryDefinition queryDef) {
            startField("adjustmentValue");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanPriceAdjustmentValueQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanPriceAdjustment extends Response<SellingPlanPriceAdjustment> {
        public SellingPlanPriceAdjustment() {
        }

        public SellingPlanPriceAdjustment(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanPriceAdjustment";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "adjustmentValue": return "SellingPlanPriceAdjustmentValue";
                case "__typename": return "String";
                default: return null;
            }
        }

        public SellingPlanPriceAdjustmentValue getAdjustmentValue() {
            return (SellingPlanPriceAdjustmentValue) get("adjustmentValue");
        }
    }

    public interface SellingPlanPriceAdjustmentValueQueryDefinition {
        void define(SellingPlanPriceAdjustmentValueQuery _queryBuilder);
    }

    public static class SellingPlanPriceAdjustmentValueQuery extends Query<SellingPlanPriceAdjustmentValueQuery> {
        SellingPlanPriceAdjustmentValueQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public SellingPlanPriceAdjustmentValueQuery onSellingPlanFixedAmountPriceAdjustment(SellingPlanFixedAmountPriceAdjustmentQueryDefinition queryDef) {
            startInlineFragment("SellingPlanFixedAmountPriceAdjustment");
            queryDef.define(new SellingPlanFixedAmountPriceAdjustmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanPriceAdjustmentValueQuery onSellingPlanFixedPriceAdjustment(SellingPlanFixedPriceAdjustmentQueryDefinition queryDef) {
            startInlineFragment("SellingPlanFixedPriceAdjustment");
            queryDef.define(new SellingPlanFixedPriceAdjustmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanPriceAdjustmentValueQuery onSellingPlanPercentagePriceAdjustment(SellingPlanPercentagePriceAdjustmentQueryDefinition queryDef) {
            startInlineFragment("SellingPlanPercentagePriceAdjustment");
            queryDef.define(new SellingPlanPercentagePriceAdjustmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    public interface SellingPlanPriceAdjustmentValue {
        String getGraphQlTypeName();
    }

    @SuppressWarnings("unchecked")
    public static class UnknownSellingPlanPriceAdjustmentValue extends Response<UnknownSellingPlanPriceAdjustmentValue> implements SellingPlanPriceAdjustmentValue {
        public UnknownSellingPlanPriceAdjustmentValue(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public static SellingPlanPriceAdjustmentValue create(JsonObject fields) throws SchemaViolationError {
            switch (fields.getAsJsonPrimitive("__typename").getAsString()) {
                case "SellingPlanFixedAmountPriceAdjustment": return new SellingPlanFixedAmountPriceAdjustment(fields);
                case "SellingPlanFixedPriceAdjustment": return new SellingPlanFixedPriceAdjustment(fields);
                case "SellingPlanPercentagePriceAdjustment": return new SellingPlanPercentagePriceAdjustment(fields);
                default: return new UnknownSellingPlanPriceAdjustmentValue(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "__typename": return "String";
                default: return null;
            }
        }
    }

    public interface SellingPlanGroupQueryDefinition {
        void define(SellingPlanGroupQuery _queryBuilder);
    }

    public static class SellingPlanGroupQuery extends Query<SellingPlanGroupQuery> {
        SellingPlanGroupQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanGroupQuery name() {
            startField("name");
            return this;
        }

        public SellingPlanGroupQuery options(SellingPlanGroupOptionQueryDefinition queryDef) {
            startField("options");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanGroupOptionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class SellingPlansArguments extends Arguments {
            SellingPlansArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public SellingPlansArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    appendValue(_queryBuilder, value);
                }
                return this;
            }
        }

        public interface SellingPlansArgumentsDefinition {
            void define(SellingPlansArguments args);
        }

        public SellingPlanGroupQuery sellingPlans(SellingPlanConnectionQueryDefinition queryDef) {
            return sellingPlans(args -> {}, queryDef);
        }

        public SellingPlanGroupQuery sellingPlans(SellingPlansArgumentsDefinition argsDef, SellingPlanConnectionQueryDefinition queryDef) {
            startField("sellingPlans");
            SellingPlansArguments args = new SellingPlansArguments(_queryBuilder);
            argsDef.define(args);
            SellingPlansArguments.end(args);
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanGroup extends Response<SellingPlanGroup> {
        public SellingPlanGroup() {
        }

        public SellingPlanGroup(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanGroup";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "name": return "String";
                case "options": return "[SellingPlanGroupOption]";
                case "sellingPlans": return "SellingPlanConnection";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getName() {
            return (String) get("name");
        }

        public List<SellingPlanGroupOption> getOptions() {
            return (List<SellingPlanGroupOption>) get("options");
        }

        public SellingPlanConnection getSellingPlans() {
            return (SellingPlanConnection) get("sellingPlans");
        }
    }

    public interface SellingPlanGroupConnectionQueryDefinition {
        void define(SellingPlanGroupConnectionQuery _queryBuilder);
    }

    public static class SellingPlanGroupConnectionQuery extends Query<SellingPlanGroupConnectionQuery> {
        SellingPlanGroupConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanGroupConnectionQuery edges(SellingPlanGroupEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanGroupEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanGroupConnection extends Response<SellingPlanGroupConnection> {
        public SellingPlanGroupConnection() {
        }

        public SellingPlanGroupConnection(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanGroupConnection";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "edges": return "[SellingPlanGroupEdge]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<SellingPlanGroupEdge> getEdges() {
            return (List<SellingPlanGroupEdge>) get("edges");
        }
    }

    public interface SellingPlanGroupEdgeQueryDefinition {
        void define(SellingPlanGroupEdgeQuery _queryBuilder);
    }

    public static class SellingPlanGroupEdgeQuery extends Query<SellingPlanGroupEdgeQuery> {
        SellingPlanGroupEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanGroupEdgeQuery node(SellingPlanGroupQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanGroupQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanGroupEdge extends Response<SellingPlanGroupEdge> {
        public SellingPlanGroupEdge() {
        }

        public SellingPlanGroupEdge(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanGroupEdge";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "node": return "SellingPlanGroup";
                case "__typename": return "String";
                default: return null;
            }
        }

        public SellingPlanGroup getNode() {
            return (SellingPlanGroup) get("node");
        }
    }

    public interface SellingPlanGroupOptionQueryDefinition {
        void define(SellingPlanGroupOptionQuery _queryBuilder);
    }

    public static class SellingPlanGroupOptionQuery extends Query<SellingPlanGroupOptionQuery> {
        SellingPlanGroupOptionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanGroupOptionQuery name() {
            startField("name");
            return this;
        }

        public SellingPlanGroupOptionQuery values() {
            startField("values");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanGroupOption extends Response<SellingPlanGroupOption> {
        public SellingPlanGroupOption() {
        }

        public SellingPlanGroupOption(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanGroupOption";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "name": return "String";
                case "values": return "[String]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getName() {
            return (String) get("name");
        }

        public List<String> getValues() {
            return (List<String>) get("values");
        }
    }

    public interface SellingPlanOptionQueryDefinition {
        void define(SellingPlanOptionQuery _queryBuilder);
    }

    public static class SellingPlanOptionQuery extends Query<SellingPlanOptionQuery> {
        SellingPlanOptionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanOptionQuery name() {
            startField("name");
            return this;
        }

        public SellingPlanOptionQuery value() {
            startField("value");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class SellingPlanOption extends Response<SellingPlanOption> {
        public SellingPlanOption() {
        }

        public SellingPlanOption(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "SellingPlanOption";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "name": return "String";
                case "value": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getName() {
            return (String) get("name");
        }

        public String getValue() {
            return (String) get("value");
        }
    }

    public interface ShippingRateQueryDefinition {
        void define(ShippingRateQuery _queryBuilder);
    }

    public static class ShippingRateQuery extends Query<ShippingRateQuery> {
        ShippingRateQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ShippingRateQuery handle() {
            startField("handle");
            return this;
        }

        public ShippingRateQuery price(MoneyV2QueryDefinition queryDef) {
            startField("price");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShippingRateQuery title() {
            startField("title");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ShippingRate extends Response<ShippingRate> {
        public ShippingRate() {
        }

        public ShippingRate(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ShippingRate";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "handle": return "String";
                case "price": return "MoneyV2";
                case "title": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public MoneyV2 getPrice() {
            return (MoneyV2) get("price");
        }

        public String getTitle() {
            return (String) get("title");
        }
    }

    public interface ShopQueryDefinition {
        void define(ShopQuery _queryBuilder);
    }

    public static class ShopQuery extends Query<ShopQuery> {
        ShopQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ShopQuery name() {
            startField("name");
            return this;
        }

        public ShopQuery paymentSettings(PaymentSettingsQueryDefinition queryDef) {
            startField("paymentSettings");
            _queryBuilder.append('{');
            queryDef.define(new PaymentSettingsQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShopQuery privacyPolicy(ShopPolicyQueryDefinition queryDef) {
            startField("privacyPolicy");
            _queryBuilder.append('{');
            queryDef.define(new ShopPolicyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShopQuery refundPolicy(ShopPolicyQueryDefinition queryDef) {
            startField("refundPolicy");
            _queryBuilder.append('{');
            queryDef.define(new ShopPolicyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShopQuery shippingPolicy(ShopPolicyQueryDefinition queryDef) {
            startField("shippingPolicy");
            _queryBuilder.append('{');
            queryDef.define(new ShopPolicyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShopQuery subscriptionPolicy(ShopPolicyWithDefaultQueryDefinition queryDef) {
            startField("subscriptionPolicy");
            _queryBuilder.append('{');
            queryDef.define(new ShopPolicyWithDefaultQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShopQuery termsOfService(ShopPolicyQueryDefinition queryDef) {
            startField("termsOfService");
            _queryBuilder.append('{');
            queryDef.define(new ShopPolicyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Shop extends Response<Shop> {
        public Shop() {
        }

        public Shop(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Shop";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "name": return "String";
                case "paymentSettings": return "PaymentSettings";
                case "privacyPolicy": return "ShopPolicy";
                case "refundPolicy": return "ShopPolicy";
                case "shippingPolicy": return "ShopPolicy";
                case "subscriptionPolicy": return "ShopPolicyWithDefault";
                case "termsOfService": return "ShopPolicy";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getName() {
            return (String) get("name");
        }

        public PaymentSettings getPaymentSettings() {
            return (PaymentSettings) get("paymentSettings");
        }

        public ShopPolicy getPrivacyPolicy() {
            return (ShopPolicy) get("privacyPolicy");
        }

        public ShopPolicy getRefundPolicy() {
            return (ShopPolicy) get("refundPolicy");
        }

        public ShopPolicy getShippingPolicy() {
            return (ShopPolicy) get("shippingPolicy");
        }

        public ShopPolicyWithDefault getSubscriptionPolicy() {
            return (ShopPolicyWithDefault) get("subscriptionPolicy");
        }

        public ShopPolicy getTermsOfService() {
            return (ShopPolicy) get("termsOfService");
        }
    }

    public interface ShopPolicyQueryDefinition {
        void define(ShopPolicyQuery _queryBuilder);
    }

    public static class ShopPolicyQuery extends Query<ShopPolicyQuery> {
        ShopPolicyQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public ShopPolicyQuery body() {
            startField("body");
            return this;
        }

        public ShopPolicyQuery handle() {
            startField("handle");
            return this;
        }

        public ShopPolicyQuery title() {
            startField("title");
            return this;
        }

        public ShopPolicyQuery url() {
            startField("url");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ShopPolicy extends Response<ShopPolicy> implements Node {
        public ShopPolicy() {
        }

        public ShopPolicy(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ShopPolicy";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "body": return "String";
                case "handle": return "String";
                case "id": return "ID";
                case "title": return "String";
                case "url": return "URL";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getBody() {
            return (String) get("body");
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getUrl() {
            return (String) get("url");
        }
    }

    public interface ShopPolicyWithDefaultQueryDefinition {
        void define(ShopPolicyWithDefaultQuery _queryBuilder);
    }

    public static class ShopPolicyWithDefaultQuery extends Query<ShopPolicyWithDefaultQuery> {
        ShopPolicyWithDefaultQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ShopPolicyWithDefaultQuery body() {
            startField("body");
            return this;
        }

        public ShopPolicyWithDefaultQuery handle() {
            startField("handle");
            return this;
        }

        public ShopPolicyWithDefaultQuery id() {
            startField("id");
            return this;
        }

        public ShopPolicyWithDefaultQuery title() {
            startField("title");
            return this;
        }

        public ShopPolicyWithDefaultQuery url() {
            startField("url");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class ShopPolicyWithDefault extends Response<ShopPolicyWithDefault> {
        public ShopPolicyWithDefault() {
        }

        public ShopPolicyWithDefault(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "ShopPolicyWithDefault";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "body": return "String";
                case "handle": return "String";
                case "id": return "ID";
                case "title": return "String";
                case "url": return "URL";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getBody() {
            return (String) get("body");
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getUrl() {
            return (String) get("url");
        }
    }

    public interface UserErrorQueryDefinition {
        void define(UserErrorQuery _queryBuilder);
    }

    public static class UserErrorQuery extends Query<UserErrorQuery> {
        UserErrorQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public UserErrorQuery field() {
            startField("field");
            return this;
        }

        public UserErrorQuery message() {
            startField("message");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class UserError extends Response<UserError> {
        public UserError() {
        }

        public UserError(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "UserError";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "field": return "[String]";
                case "message": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public List<String> getField() {
            return (List<String>) get("field");
        }

        public String getMessage() {
            return (String) get("message");
        }
    }

    public interface VideoQueryDefinition {
        void define(VideoQuery _queryBuilder);
    }

    public static class VideoQuery extends Query<VideoQuery> {
        VideoQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public VideoQuery previewImage(ImageQueryDefinition queryDef) {
            startField("previewImage");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public VideoQuery sources(VideoSourceQueryDefinition queryDef) {
            startField("sources");
            _queryBuilder.append('{');
            queryDef.define(new VideoSourceQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class Video extends Response<Video> implements Node, Media {
        public Video() {
        }

        public Video(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "Video";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "id": return "ID";
                case "previewImage": return "Image";
                case "sources": return "[VideoSource]";
                case "__typename": return "String";
                default: return null;
            }
        }

        public ID getId() {
            return (ID) get("id");
        }

        public Image getPreviewImage() {
            return (Image) get("previewImage");
        }

        public List<VideoSource> getSources() {
            return (List<VideoSource>) get("sources");
        }
    }

    public interface VideoSourceQueryDefinition {
        void define(VideoSourceQuery _queryBuilder);
    }

    public static class VideoSourceQuery extends Query<VideoSourceQuery> {
        VideoSourceQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public VideoSourceQuery format() {
            startField("format");
            return this;
        }

        public VideoSourceQuery url() {
            startField("url");
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    public static class VideoSource extends Response<VideoSource> {
        public VideoSource() {
        }

        public VideoSource(JsonObject fields) throws SchemaViolationError {
            read(fields);
        }

        public String getGraphQlTypeName() {
            return "VideoSource";
        }

        String fieldType(String fieldName) {
            switch (fieldName) {
                case "format": return "String";
                case "url": return "String";
                case "__typename": return "String";
                default: return null;
            }
        }

        public String getFormat() {
            return (String) get("format");
        }

        public String getUrl() {
            return (String) get("url");
        }
    }

    public enum CardBrand {
        VISA, MASTERCARD, DISCOVER, AMERICAN_EXPRESS, DINERS_CLUB, JCB, UNKNOWN_VALUE;

        public static CardBrand fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum CartErrorCode {
        INVALID, LESS_THAN, INVALID_MERCHANDISE_LINE, MISSING_DISCOUNT_CODE, MISSING_NOTE, UNKNOWN_VALUE;

        public static CartErrorCode fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum CheckoutErrorCode {
        BLANK, INVALID, TOO_LONG, PRESENT, LESS_THAN, GREATER_THAN_OR_EQUAL_TO, LESS_THAN_OR_EQUAL_TO, ALREADY_COMPLETED, LOCKED, NOT_SUPPORTED, BAD_DOMAIN, INVALID_FOR_COUNTRY,
        INVALID_FOR_COUNTRY_AND_PROVINCE, INVALID_STATE_IN_COUNTRY, INVALID_PROVINCE_IN_COUNTRY, INVALID_REGION_IN_COUNTRY, SHIPPING_RATE_EXPIRED, GIFT_CARD_UNUSABLE, GIFT_CARD_DISABLED, GIFT_CARD_CODE_INVALID, GIFT_CARD_ALREADY_APPLIED, GIFT_CARD_CURRENCY_MISMATCH, GIFT_CARD_EXPIRED, GIFT_CARD_DEPLETED,
        GIFT_CARD_NOT_FOUND, CART_DOES_NOT_MEET_DISCOUNT_REQUIREMENTS_NOTICE, DISCOUNT_EXPIRED, DISCOUNT_DISABLED, DISCOUNT_LIMIT_REACHED, DISCOUNT_NOT_FOUND, CUSTOMER_ALREADY_USED_ONCE_PER_CUSTOMER_DISCOUNT_NOTICE, EMPTY, NOT_ENOUGH_IN_STOCK, MISSING_PAYMENT_INPUT, TOTAL_PRICE_MISMATCH, LINE_ITEM_NOT_FOUND,
        UNABLE_TO_APPLY, EXPIRED_QUEUE_TOKEN, INVALID_QUEUE_TOKEN, THROTTLED_DURING_CHECKOUT, UNKNOWN_VALUE;

        public static CheckoutErrorCode fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum CountryCode {
        AC, AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS,
        AT, AU, AW, AX, AZ, BA, BB, BD, BE, BF, BG, BH,
        BI, BJ, BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW,
        BY, BZ, CA, CC, CD, CF, CG, CH, CI, CK, CL, CM,
        CN, CO, CR, CU, CV, CW, CX, CY, CZ, DE, DJ, DK,
        DM, DO, DZ, EC, EE, EG, EH, ER, ES, ET, FI, FJ,
        FK, FM, FO, FR, GA, GB, GD, GE, GF, GG, GH, GI,
        GL, GM, GN, GP, GQ, GR, GS, GT, GU, GW, GY, HK,
        HM, HN, HR, HT, HU, ID, IE, IL, IM, IN, IO, IQ,
        IR, IS, IT, JE, JM, JO, JP, KE, KG, KH, KI, KM,
        KN, KP, KR, KW, KY, KZ, LA, LB, LC, LI, LK, LR,
        LS, LT, LU, LV, LY, MA, MC, MD, ME, MF, MG, MH,
        MK, ML, MM, MN, MO, MP, MQ, MR, MS, MT, MU, MV,
        MW, MX, MY, MZ, NA, NC, NE, NF, NG, NI, NL, NO,
        NP, NR, NU, NZ, OM, PA, PE, PF, PG, PH, PK, PL,
        PM, PN, PR, PS, PT, PW, PY, QA, RE, RO, RS, RU,
        RW, SA, SB, SC, SD, SE, SG, SH, SI, SJ, SK, SL,
        SM, SN, SO, SR, SS, ST, SV, SX, SY, SZ, TA, TC,
        TD, TF, TG, TH, TJ, TK, TL, TM, TN, TO, TR, TT,
        TV, TW, TZ, UA, UG, UM, US, UY, UZ, VA, VC, VE,
        VG, VI, VN, VU, WF, WS, XK, YE, YT, ZA, ZM, ZW,
        ZZ, UNKNOWN_VALUE;

        public static CountryCode fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum CropRegion {
        CENTER, TOP, BOTTOM, LEFT, RIGHT, UNKNOWN_VALUE;

        public static CropRegion fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum CurrencyCode {
        ADP, AED, AFA, AFN, ALL, AMD, ANG, AOA, ARS, ATS, AUD, AWG,
        AYM, AZM, AZN, BAM, BBD, BDT, BEF, BGL, BGN, BHD, BIF, BMD,
        BND, BOB, BOV, BRL, BSD, BTN, BWP, BYB, BYN, BYR, BZD, CAD,
        CDF, CHE, CHF, CHW, CLF, CLP, CNY, COP, COU, CRC, CSD, CUC,
        CUP, CVE, CYP, CZK, DEM, DJF, DKK, DOP, DZD, EEK, EGP, ERN,
        ESP, ETB, EUR, FIM, FJD, FKP, FRF, GBP, GEL, GHC, GHS, GIP,
        GMD, GNF, GRD, GTQ, GWP, GYD, HKD, HNL, HRK, HTG, HUF, IDR,
        IEP, ILS, INR, IQD, IRR, ISK, ITL, JMD, JOD, JPY, KES, KGS,
        KHR, KMF, KPW, KRW, KWD, KYD, KZT, LAK, LBP, LKR, LRD, LSL,
        LTL, LUF, LVL, LYD, MAD, MDL, MGA, MGF, MKD, MMK, MNT, MOP,
        MRO, MRU, MTL, MUR, MVR, MWK, MXN, MXV, MYR, MZM, MZN, NAD,
        NGN, NIO, NLG, NOK, NPR, NZD, OMR, PAB, PEN, PGK, PHP, PKR,
        PLN, PTE, PYG, QAR, ROL, RON, RSD, RUB, RUR, RWF, SAR, SBD,
        SCR, SDD, SDG, SEK, SGD, SHP, SIT, SKK, SLE, SLL, SOS, SRD,
        SRG, SSP, STD, STN, SVC, SYP, SZL, THB, TJS, TMM, TMT, TND,
        TOP, TPE, TRL, TRY, TTD, TWD, TZS, UAH, UGX, USD, USN, USS,
        UYI, UYU, UZS, VEB, VED, VEF, VES, VND, VUV, WST, XAD, XAF,
        XAG, XAU, XBA, XBB, XBC, XBD, XCD, XCG, XDR, XFO, XFU, XOF,
        XPD, XPF, XPT, XSU, XTS, XUA, XXX, YER, YUM, ZAR, ZMK, ZMW,
        ZWD, ZWG, ZWL, ZWN, ZWR, UNKNOWN_VALUE;

        public static CurrencyCode fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum CustomerErrorCode {
        BLANK, INVALID, TAKEN, TOO_LONG, TOO_SHORT, UNIDENTIFIED_CUSTOMER, CUSTOMER_DISABLED, PASSWORD_STARTS_OR_ENDS_WITH_WHITESPACE, CONTAINS_HTML_TAGS, CONTAINS_URL, TOKEN_INVALID, ALREADY_ENABLED,
        NOT_FOUND, BAD_DOMAIN, INVALID_MULTIPASS_REQUEST, UNKNOWN_VALUE;

        public static CustomerErrorCode fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum DiscountApplicationAllocationMethod {
        ACROSS, EACH, ONE, UNKNOWN_VALUE;

        public static DiscountApplicationAllocationMethod fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum DiscountApplicationTargetSelection {
        ALL, ENTITLED, EXPLICIT, UNKNOWN_VALUE;

        public static DiscountApplicationTargetSelection fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum DiscountApplicationTargetType {
        LINE_ITEM, SHIPPING_LINE, UNKNOWN_VALUE;

        public static DiscountApplicationTargetType fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum FilterType {
        BOOLEAN, LIST, PRICE_RANGE, UNKNOWN_VALUE;

        public static FilterType fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum MediaHost {
        VIMEO, YOUTUBE, UNKNOWN_VALUE;

        public static MediaHost fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum OrderFinancialStatus {
        AUTHORIZED, PAID, PARTIALLY_PAID, PARTIALLY_REFUNDED, PENDING, REFUNDED, VOIDED, UNKNOWN_VALUE;

        public static OrderFinancialStatus fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum OrderFulfillmentStatus {
        FULFILLED, IN_PROGRESS, ON_HOLD, OPEN, PARTIALLY_FULFILLED, PENDING_FULFILLMENT, RESTOCKED, SCHEDULED, UNFULFILLED, UNKNOWN_VALUE;

        public static OrderFulfillmentStatus fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum PaymentTokenType {
        APPLE_PAY, GOOGLE_PAY, SHOPIFY_PAY, STRIPE_VAULT_TOKEN, VAULT, UNKNOWN_VALUE;

        public static PaymentTokenType fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum ProductCollectionSortKeys {
        BEST_SELLING, COLLECTION_DEFAULT, CREATED, ID, MANUAL, PRICE, RELEVANCE, TITLE, UNKNOWN_VALUE;

        public static ProductCollectionSortKeys fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum UnitSystem {
        IMPERIAL_SYSTEM, METRIC_SYSTEM, UNKNOWN_VALUE;

        public static UnitSystem fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public enum WeightUnit {
        GRAMS, KILOGRAMS, OUNCES, POUNDS, UNKNOWN_VALUE;

        public static WeightUnit fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return UNKNOWN_VALUE;
            }
        }

        public String toString() {
            return this == UNKNOWN_VALUE ? "" : name();
        }
    }

    public static class AttributeInput implements Serializable, InputValue {
        private String key;
        private String value;

        public AttributeInput(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public AttributeInput setKey(String key) {
            this.key = key;
            return this;
        }

        public String getValue() {
            return value;
        }

        public AttributeInput setValue(String value) {
            this.value = value;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "key", key, "value", value);
        }
    }

    public static class CartBuyerIdentityInput implements Serializable, InputValue {
        private Input<CountryCode> countryCode = Input.undefined();

        public CartBuyerIdentityInput() {
        }

        public CountryCode getCountryCode() {
            return countryCode.getValue();
        }

        public Input<CountryCode> getCountryCodeInput() {
            return countryCode;
        }

        public CartBuyerIdentityInput setCountryCode(CountryCode countryCode) {
            this.countryCode = Input.optional(countryCode);
            return this;
        }

        public CartBuyerIdentityInput setCountryCodeInput(Input<CountryCode> countryCode) {
            this.countryCode = countryCode == null ? Input.undefined() : countryCode;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "countryCode", countryCode);
        }
    }

    public static class CartInput implements Serializable, InputValue {
        private Input<CartBuyerIdentityInput> buyerIdentity = Input.undefined();
        private Input<List<String>> discountCodes = Input.undefined();
        private Input<List<CartLineInput>> lines = Input.undefined();

        public CartInput() {
        }

        public CartBuyerIdentityInput getBuyerIdentity() {
            return buyerIdentity.getValue();
        }

        public Input<CartBuyerIdentityInput> getBuyerIdentityInput() {
            return buyerIdentity;
        }

        public CartInput setBuyerIdentity(CartBuyerIdentityInput buyerIdentity) {
            this.buyerIdentity = Input.optional(buyerIdentity);
            return this;
        }

        public CartInput setBuyerIdentityInput(Input<CartBuyerIdentityInput> buyerIdentity) {
            this.buyerIdentity = buyerIdentity == null ? Input.undefined() : buyerIdentity;
            return this;
        }

        public List<String> getDiscountCodes() {
            return discountCodes.getValue();
        }

        public Input<List<String>> getDiscountCodesInput() {
            return discountCodes;
        }

        public CartInput setDiscountCodes(List<String> discountCodes) {
            this.discountCodes = Input.optional(discountCodes);
            return this;
        }

        public CartInput setDiscountCodesInput(Input<List<String>> discountCodes) {
            this.discountCodes = discountCodes == null ? Input.undefined() : discountCodes;
            return this;
        }

        public List<CartLineInput> getLines() {
            return lines.getValue();
        }

        public Input<List<CartLineInput>> getLinesInput() {
            return lines;
        }

        public CartInput setLines(List<CartLineInput> lines) {
            this.lines = Input.optional(lines);
            return this;
        }

        public CartInput setLinesInput(Input<List<CartLineInput>> lines) {
            this.lines = lines == null ? Input.undefined() : lines;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "buyerIdentity", buyerIdentity, "discountCodes", discountCodes, "lines", lines);
        }
    }

    public static class CartLineInput implements Serializable, InputValue {
        private ID merchandiseId;
        private Input<List<AttributeInput>> attributes = Input.undefined();
        private Input<Integer> quantity = Input.undefined();
        private Input<ID> sellingPlanId = Input.undefined();

        public CartLineInput(ID merchandiseId) {
            this.merchandiseId = merchandiseId;
        }

        public ID getMerchandiseId() {
            return merchandiseId;
        }

        public CartLineInput setMerchandiseId(ID merchandiseId) {
            this.merchandiseId = merchandiseId;
            return this;
        }

        public List<AttributeInput> getAttributes() {
            return attributes.getValue();
        }

        public Input<List<AttributeInput>> getAttributesInput() {
            return attributes;
        }

        public CartLineInput setAttributes(List<AttributeInput> attributes) {
            this.attributes = Input.optional(attributes);
            return this;
        }

        public CartLineInput setAttributesInput(Input<List<AttributeInput>> attributes) {
            this.attributes = attributes == null ? Input.undefined() : attributes;
            return this;
        }

        public Integer getQuantity() {
            return quantity.getValue();
        }

        public Input<Integer> getQuantityInput() {
            return quantity;
        }

        public CartLineInput setQuantity(Integer quantity) {
            this.quantity = Input.optional(quantity);
            return this;
        }

        public CartLineInput setQuantityInput(Input<Integer> quantity) {
            this.quantity = quantity == null ? Input.undefined() : quantity;
            return this;
        }

        public ID getSellingPlanId() {
            return sellingPlanId.getValue();
        }

        public Input<ID> getSellingPlanIdInput() {
            return sellingPlanId;
        }

        public CartLineInput setSellingPlanId(ID sellingPlanId) {
            this.sellingPlanId = Input.optional(sellingPlanId);
            return this;
        }

        public CartLineInput setSellingPlanIdInput(Input<ID> sellingPlanId) {
            this.sellingPlanId = sellingPlanId == null ? Input.undefined() : sellingPlanId;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "merchandiseId", merchandiseId, "attributes", attributes, "quantity", quantity, "sellingPlanId", sellingPlanId);
        }
    }

    public static class CartLineUpdateInput implements Serializable, InputValue {
        private ID id;
        private Input<List<AttributeInput>> attributes = Input.undefined();
        private Input<Integer> quantity = Input.undefined();
        private Input<ID> sellingPlanId = Input.undefined();

        public CartLineUpdateInput(ID id) {
            this.id = id;
        }

        public ID getId() {
            return id;
        }

        public CartLineUpdateInput setId(ID id) {
            this.id = id;
            return this;
        }

        public List<AttributeInput> getAttributes() {
            return attributes.getValue();
        }

        public Input<List<AttributeInput>> getAttributesInput() {
            return attributes;
        }

        public CartLineUpdateInput setAttributes(List<AttributeInput> attributes) {
            this.attributes = Input.optional(attributes);
            return this;
        }

        public CartLineUpdateInput setAttributesInput(Input<List<AttributeInput>> attributes) {
            this.attributes = attributes == null ? Input.undefined() : attributes;
            return this;
        }

        public Integer getQuantity() {
            return quantity.getValue();
        }

        public Input<Integer> getQuantityInput() {
            return quantity;
        }

        public CartLineUpdateInput setQuantity(Integer quantity) {
            this.quantity = Input.optional(quantity);
            return this;
        }

        public CartLineUpdateInput setQuantityInput(Input<Integer> quantity) {
            this.quantity = quantity == null ? Input.undefined() : quantity;
            return this;
        }

        public ID getSellingPlanId() {
            return sellingPlanId.getValue();
        }

        public Input<ID> getSellingPlanIdInput() {
            return sellingPlanId;
        }

        public CartLineUpdateInput setSellingPlanId(ID sellingPlanId) {
            this.sellingPlanId = Input.optional(sellingPlanId);
            return this;
        }

        public CartLineUpdateInput setSellingPlanIdInput(Input<ID> sellingPlanId) {
            this.sellingPlanId = sellingPlanId == null ? Input.undefined() : sellingPlanId;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "id", id, "attributes", attributes, "quantity", quantity, "sellingPlanId", sellingPlanId);
        }
    }

    public static class CheckoutAttributesUpdateV2Input implements Serializable, InputValue {
        private Input<List<AttributeInput>> customAttributes = Input.undefined();
        private Input<String> note = Input.undefined();

        public CheckoutAttributesUpdateV2Input() {
        }

        public List<AttributeInput> getCustomAttributes() {
            return customAttributes.getValue();
        }

        public Input<List<AttributeInput>> getCustomAttributesInput() {
            return customAttributes;
        }

        public CheckoutAttributesUpdateV2Input setCustomAttributes(List<AttributeInput> customAttributes) {
            this.customAttributes = Input.optional(customAttributes);
            return this;
        }

        public CheckoutAttributesUpdateV2Input setCustomAttributesInput(Input<List<AttributeInput>> customAttributes) {
            this.customAttributes = customAttributes == null ? Input.undefined() : customAttributes;
            return this;
        }

        public String getNote() {
            return note.getValue();
        }

        public Input<String> getNoteInput() {
            return note;
        }

        public CheckoutAttributesUpdateV2Input setNote(String note) {
            this.note = Input.optional(note);
            return this;
        }

        public CheckoutAttributesUpdateV2Input setNoteInput(Input<String> note) {
            this.note = note == null ? Input.undefined() : note;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "customAttributes", customAttributes, "note", note);
        }
    }

    public static class CheckoutBuyerIdentityInput implements Serializable, InputValue {
        private CountryCode countryCode;

        public CheckoutBuyerIdentityInput(CountryCode countryCode) {
            this.countryCode = countryCode;
        }

        public CountryCode getCountryCode() {
            return countryCode;
        }

        public CheckoutBuyerIdentityInput setCountryCode(CountryCode countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "countryCode", countryCode);
        }
    }

    public static class CheckoutCreateInput implements Serializable, InputValue {
        private Input<CheckoutBuyerIdentityInput> buyerIdentity = Input.undefined();
        private Input<List<AttributeInput>> customAttributes = Input.undefined();
        private Input<String> email = Input.undefined();
        private Input<List<CheckoutLineItemInput>> lineItems = Input.undefined();
        private Input<String> note = Input.undefined();
        private Input<MailingAddressInput> shippingAddress = Input.undefined();

        public CheckoutCreateInput() {
        }

        public CheckoutBuyerIdentityInput getBuyerIdentity() {
            return buyerIdentity.getValue();
        }

        public Input<CheckoutBuyerIdentityInput> getBuyerIdentityInput() {
            return buyerIdentity;
        }

        public CheckoutCreateInput setBuyerIdentity(CheckoutBuyerIdentityInput buyerIdentity) {
            this.buyerIdentity = Input.optional(buyerIdentity);
            return this;
        }

        public CheckoutCreateInput setBuyerIdentityInput(Input<CheckoutBuyerIdentityInput> buyerIdentity) {
            this.buyerIdentity = buyerIdentity == null ? Input.undefined() : buyerIdentity;
            return this;
        }

        public List<AttributeInput> getCustomAttributes() {
            return customAttributes.getValue();
        }

        public Input<List<AttributeInput>> getCustomAttributesInput() {
            return customAttributes;
        }

        public CheckoutCreateInput setCustomAttributes(List<AttributeInput> customAttributes) {
            this.customAttributes = Input.optional(customAttributes);
            return this;
        }

        public CheckoutCreateInput setCustomAttributesInput(Input<List<AttributeInput>> customAttributes) {
            this.customAttributes = customAttributes == null ? Input.undefined() : customAttributes;
            return this;
        }

        public String getEmail() {
            return email.getValue();
        }

        public Input<String> getEmailInput() {
            return email;
        }

        public CheckoutCreateInput setEmail(String email) {
            this.email = Input.optional(email);
            return this;
        }

        public CheckoutCreateInput setEmailInput(Input<String> email) {
            this.email = email == null ? Input.undefined() : email;
            return this;
        }

        public List<CheckoutLineItemInput> getLineItems() {
            return lineItems.getValue();
        }

        public Input<List<CheckoutLineItemInput>> getLineItemsInput() {
            return lineItems;
        }

        public CheckoutCreateInput setLineItems(List<CheckoutLineItemInput> lineItems) {
            this.lineItems = Input.optional(lineItems);
            return this;
        }

        public CheckoutCreateInput setLineItemsInput(Input<List<CheckoutLineItemInput>> lineItems) {
            this.lineItems = lineItems == null ? Input.undefined() : lineItems;
            return this;
        }

        public String getNote() {
            return note.getValue();
        }

        public Input<String> getNoteInput() {
            return note;
        }

        public CheckoutCreateInput setNote(String note) {
            this.note = Input.optional(note);
            return this;
        }

        public CheckoutCreateInput setNoteInput(Input<String> note) {
            this.note = note == null ? Input.undefined() : note;
            return this;
        }

        public MailingAddressInput getShippingAddress() {
            return shippingAddress.getValue();
        }

        public Input<MailingAddressInput> getShippingAddressInput() {
            return shippingAddress;
        }

        public CheckoutCreateInput setShippingAddress(MailingAddressInput shippingAddress) {
            this.shippingAddress = Input.optional(shippingAddress);
            return this;
        }

        public CheckoutCreateInput setShippingAddressInput(Input<MailingAddressInput> shippingAddress) {
            this.shippingAddress = shippingAddress == null ? Input.undefined() : shippingAddress;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "buyerIdentity", buyerIdentity, "customAttributes", customAttributes, "email", email, "lineItems", lineItems, "note", note, "shippingAddress", shippingAddress);
        }
    }

    public static class CheckoutLineItemInput implements Serializable, InputValue {
        private Integer quantity;
        private ID variantId;
        private Input<List<AttributeInput>> customAttributes = Input.undefined();

        public CheckoutLineItemInput(Integer quantity, ID variantId) {
            this.quantity = quantity;
            this.variantId = variantId;
        }

        public Integer getQuantity() {
            return quantity;
        }

        public CheckoutLineItemInput setQuantity(Integer quantity) {
            this.quantity = quantity;
            return this;
        }

        public ID getVariantId() {
            return variantId;
        }

        public CheckoutLineItemInput setVariantId(ID variantId) {
            this.variantId = variantId;
            return this;
        }

        public List<AttributeInput> getCustomAttributes() {
            return customAttributes.getValue();
        }

        public Input<List<AttributeInput>> getCustomAttributesInput() {
            return customAttributes;
        }

        public CheckoutLineItemInput setCustomAttributes(List<AttributeInput> customAttributes) {
            this.customAttributes = Input.optional(customAttributes);
            return this;
        }

        public CheckoutLineItemInput setCustomAttributesInput(Input<List<AttributeInput>> customAttributes) {
            this.customAttributes = customAttributes == null ? Input.undefined() : customAttributes;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "quantity", quantity, "variantId", variantId, "customAttributes", customAttributes);
        }
    }

    public static class CreditCardPaymentInputV2 implements Serializable, InputValue {
        private MoneyInput paymentAmount;
        private String idempotencyKey;
        private MailingAddressInput billingAddress;
        private String vaultId;

        public CreditCardPaymentInputV2(MoneyInput paymentAmount, String idempotencyKey, MailingAddressInput billingAddress, String vaultId) {
            this.paymentAmount = paymentAmount;
            this.idempotencyKey = idempotencyKey;
            this.billingAddress = billingAddress;
            this.vaultId = vaultId;
        }

        public MoneyInput getPaymentAmount() {
            return paymentAmount;
        }

        public CreditCardPaymentInputV2 setPaymentAmount(MoneyInput paymentAmount) {
            this.paymentAmount = paymentAmount;
            return this;
        }

        public String getIdempotencyKey() {
            return idempotencyKey;
        }

        public CreditCardPaymentInputV2 setIdempotencyKey(String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
            return this;
        }

        public MailingAddressInput getBillingAddress() {
            return billingAddress;
        }

        public CreditCardPaymentInputV2 setBillingAddress(MailingAddressInput billingAddress) {
            this.billingAddress = billingAddress;
            return this;
        }

        public String getVaultId() {
            return vaultId;
        }

        public CreditCardPaymentInputV2 setVaultId(String vaultId) {
            this.vaultId = vaultId;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "paymentAmount", paymentAmount, "idempotencyKey", idempotencyKey, "billingAddress", billingAddress, "vaultId", vaultId);
        }
    }

    public static class CustomerAccessTokenCreateInput implements Serializable, InputValue {
        private String email;
        private String password;

        public CustomerAccessTokenCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public CustomerAccessTokenCreateInput setEmail(String email) {
            this.email = email;
            return this;
        }

        public String getPassword() {
            return password;
        }

        public CustomerAccessTokenCreateInput setPassword(String password) {
            this.password = password;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "email", email, "password", password);
        }
    }

    public static class CustomerCreateInput implements Serializable, InputValue {
        private String email;
        private String password;
        private Input<String> firstName = Input.undefined();
        private Input<String> lastName = Input.undefined();
        private Input<String> phone = Input.undefined();

        public CustomerCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public CustomerCreateInput setEmail(String email) {
            this.email = email;
            return this;
        }

        public String getPassword() {
            return password;
        }

        public CustomerCreateInput setPassword(String password) {
            this.password = password;
            return this;
        }

        public String getFirstName() {
            return firstName.getValue();
        }

        public Input<String> getFirstNameInput() {
            return firstName;
        }

        public CustomerCreateInput setFirstName(String firstName) {
            this.firstName = Input.optional(firstName);
            return this;
        }

        public CustomerCreateInput setFirstNameInput(Input<String> firstName) {
            this.firstName = firstName == null ? Input.undefined() : firstName;
            return this;
        }

        public String getLastName() {
            return lastName.getValue();
        }

        public Input<String> getLastNameInput() {
            return lastName;
        }

        public CustomerCreateInput setLastName(String lastName) {
            this.lastName = Input.optional(lastName);
            return this;
        }

        public CustomerCreateInput setLastNameInput(Input<String> lastName) {
            this.lastName = lastName == null ? Input.undefined() : lastName;
            return this;
        }

        public String getPhone() {
            return phone.getValue();
        }

        public Input<String> getPhoneInput() {
            return phone;
        }

        public CustomerCreateInput setPhone(String phone) {
            this.phone = Input.optional(phone);
            return this;
        }

        public CustomerCreateInput setPhoneInput(Input<String> phone) {
            this.phone = phone == null ? Input.undefined() : phone;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "email", email, "password", password, "firstName", firstName, "lastName", lastName, "phone", phone);
        }
    }

    public static class CustomerUpdateInput implements Serializable, InputValue {
        private Input<String> firstName = Input.undefined();
        private Input<String> lastName = Input.undefined();
        private Input<String> password = Input.undefined();
        private Input<String> phone = Input.undefined();

        public CustomerUpdateInput() {
        }

        public String getFirstName() {
            return firstName.getValue();
        }

        public Input<String> getFirstNameInput() {
            return firstName;
        }

        public CustomerUpdateInput setFirstName(String firstName) {
            this.firstName = Input.optional(firstName);
            return this;
        }

        public CustomerUpdateInput setFirstNameInput(Input<String> firstName) {
            this.firstName = firstName == null ? Input.undefined() : firstName;
            return this;
        }

        public String getLastName() {
            return lastName.getValue();
        }

        public Input<String> getLastNameInput() {
            return lastName;
        }

        public CustomerUpdateInput setLastName(String lastName) {
            this.lastName = Input.optional(lastName);
            return this;
        }

        public CustomerUpdateInput setLastNameInput(Input<String> lastName) {
            this.lastName = lastName == null ? Input.undefined() : lastName;
            return this;
        }

        public String getPassword() {
            return password.getValue();
        }

        public Input<String> getPasswordInput() {
            return password;
        }

        public CustomerUpdateInput setPassword(String password) {
            this.password = Input.optional(password);
            return this;
        }

        public CustomerUpdateInput setPasswordInput(Input<String> password) {
            this.password = password == null ? Input.undefined() : password;
            return this;
        }

        public String getPhone() {
            return phone.getValue();
        }

        public Input<String> getPhoneInput() {
            return phone;
        }

        public CustomerUpdateInput setPhone(String phone) {
            this.phone = Input.optional(phone);
            return this;
        }

        public CustomerUpdateInput setPhoneInput(Input<String> phone) {
            this.phone = phone == null ? Input.undefined() : phone;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "firstName", firstName, "lastName", lastName, "password", password, "phone", phone);
        }
    }

    public static class HasMetafieldsIdentifier implements Serializable, InputValue {
        private String namespace;
        private String key;

        public HasMetafieldsIdentifier(String namespace, String key) {
            this.namespace = namespace;
            this.key = key;
        }

        public String getNamespace() {
            return namespace;
        }

        public HasMetafieldsIdentifier setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public String getKey() {
            return key;
        }

        public HasMetafieldsIdentifier setKey(String key) {
            this.key = key;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "namespace", namespace, "key", key);
        }
    }

    public static class ImageTransformInput implements Serializable, InputValue {
        private Input<CropRegion> crop = Input.undefined();
        private Input<Integer> maxHeight = Input.undefined();
        private Input<Integer> maxWidth = Input.undefined();
        private Input<Integer> scale = Input.undefined();

        public ImageTransformInput() {
        }

        public CropRegion getCrop() {
            return crop.getValue();
        }

        public Input<CropRegion> getCropInput() {
            return crop;
        }

        public ImageTransformInput setCrop(CropRegion crop) {
            this.crop = Input.optional(crop);
            return this;
        }

        public ImageTransformInput setCropInput(Input<CropRegion> crop) {
            this.crop = crop == null ? Input.undefined() : crop;
            return this;
        }

        public Integer getMaxHeight() {
            return maxHeight.getValue();
        }

        public Input<Integer> getMaxHeightInput() {
            return maxHeight;
        }

        public ImageTransformInput setMaxHeight(Integer maxHeight) {
            this.maxHeight = Input.optional(maxHeight);
            return this;
        }

        public ImageTransformInput setMaxHeightInput(Input<Integer> maxHeight) {
            this.maxHeight = maxHeight == null ? Input.undefined() : maxHeight;
            return this;
        }

        public Integer getMaxWidth() {
            return maxWidth.getValue();
        }

        public Input<Integer> getMaxWidthInput() {
            return maxWidth;
        }

        public ImageTransformInput setMaxWidth(Integer maxWidth) {
            this.maxWidth = Input.optional(maxWidth);
            return this;
        }

        public ImageTransformInput setMaxWidthInput(Input<Integer> maxWidth) {
            this.maxWidth = maxWidth == null ? Input.undefined() : maxWidth;
            return this;
        }

        public Integer getScale() {
            return scale.getValue();
        }

        public Input<Integer> getScaleInput() {
            return scale;
        }

        public ImageTransformInput setScale(Integer scale) {
            this.scale = Input.optional(scale);
            return this;
        }

        public ImageTransformInput setScaleInput(Input<Integer> scale) {
            this.scale = scale == null ? Input.undefined() : scale;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "crop", crop, "maxHeight", maxHeight, "maxWidth", maxWidth, "scale", scale);
        }
    }

    public static class MailingAddressInput implements Serializable, InputValue {
        private Input<String> address1 = Input.undefined();
        private Input<String> address2 = Input.undefined();
        private Input<String> city = Input.undefined();
        private Input<String> company = Input.undefined();
        private Input<String> country = Input.undefined();
        private Input<String> firstName = Input.undefined();
        private Input<String> lastName = Input.undefined();
        private Input<String> phone = Input.undefined();
        private Input<String> province = Input.undefined();
        private Input<String> zip = Input.undefined();

        public MailingAddressInput() {
        }

        public String getAddress1() {
            return address1.getValue();
        }

        public Input<String> getAddress1Input() {
            return address1;
        }

        public MailingAddressInput setAddress1(String address1) {
            this.address1 = Input.optional(address1);
            return this;
        }

        public MailingAddressInput setAddress1Input(Input<String> address1) {
            this.address1 = address1 == null ? Input.undefined() : address1;
            return this;
        }

        public String getAddress2() {
            return address2.getValue();
        }

        public Input<String> getAddress2Input() {
            return address2;
        }

        public MailingAddressInput setAddress2(String address2) {
            this.address2 = Input.optional(address2);
            return this;
        }

        public MailingAddressInput setAddress2Input(Input<String> address2) {
            this.address2 = address2 == null ? Input.undefined() : address2;
            return this;
        }

        public String getCity() {
            return city.getValue();
        }

        public Input<String> getCityInput() {
            return city;
        }

        public MailingAddressInput setCity(String city) {
            this.city = Input.optional(city);
            return this;
        }

        public MailingAddressInput setCityInput(Input<String> city) {
            this.city = city == null ? Input.undefined() : city;
            return this;
        }

        public String getCompany() {
            return company.getValue();
        }

        public Input<String> getCompanyInput() {
            return company;
        }

        public MailingAddressInput setCompany(String company) {
            this.company = Input.optional(company);
            return this;
        }

        public MailingAddressInput setCompanyInput(Input<String> company) {
            this.company = company == null ? Input.undefined() : company;
            return this;
        }

        public String getCountry() {
            return country.getValue();
        }

        public Input<String> getCountryInput() {
            return country;
        }

        public MailingAddressInput setCountry(String country) {
            this.country = Input.optional(country);
            return this;
        }

        public MailingAddressInput setCountryInput(Input<String> country) {
            this.country = country == null ? Input.undefined() : country;
            return this;
        }

        public String getFirstName() {
            return firstName.getValue();
        }

        public Input<String> getFirstNameInput() {
            return firstName;
        }

        public MailingAddressInput setFirstName(String firstName) {
            this.firstName = Input.optional(firstName);
            return this;
        }

        public MailingAddressInput setFirstNameInput(Input<String> firstName) {
            this.firstName = firstName == null ? Input.undefined() : firstName;
            return this;
        }

        public String getLastName() {
            return lastName.getValue();
        }

        public Input<String> getLastNameInput() {
            return lastName;
        }

        public MailingAddressInput setLastName(String lastName) {
            this.lastName = Input.optional(lastName);
            return this;
        }

        public MailingAddressInput setLastNameInput(Input<String> lastName) {
            this.lastName = lastName == null ? Input.undefined() : lastName;
            return this;
        }

        public String getPhone() {
            return phone.getValue();
        }

        public Input<String> getPhoneInput() {
            return phone;
        }

        public MailingAddressInput setPhone(String phone) {
            this.phone = Input.optional(phone);
            return this;
        }

        public MailingAddressInput setPhoneInput(Input<String> phone) {
            this.phone = phone == null ? Input.undefined() : phone;
            return this;
        }

        public String getProvince() {
            return province.getValue();
        }

        public Input<String> getProvinceInput() {
            return province;
        }

        public MailingAddressInput setProvince(String province) {
            this.province = Input.optional(province);
            return this;
        }

        public MailingAddressInput setProvinceInput(Input<String> province) {
            this.province = province == null ? Input.undefined() : province;
            return this;
        }

        public String getZip() {
            return zip.getValue();
        }

        public Input<String> getZipInput() {
            return zip;
        }

        public MailingAddressInput setZip(String zip) {
            this.zip = Input.optional(zip);
            return this;
        }

        public MailingAddressInput setZipInput(Input<String> zip) {
            this.zip = zip == null ? Input.undefined() : zip;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "address1", address1, "address2", address2, "city", city, "company", company, "country", country, "firstName", firstName, "lastName", lastName, "phone", phone, "province", province, "zip", zip);
        }
    }

    public static class MetafieldFilter implements Serializable, InputValue {
        private String namespace;
        private String key;
        private String value;

        public MetafieldFilter(String namespace, String key, String value) {
            this.namespace = namespace;
            this.key = key;
            this.value = value;
        }

        public String getNamespace() {
            return namespace;
        }

        public MetafieldFilter setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public String getKey() {
            return key;
        }

        public MetafieldFilter setKey(String key) {
            this.key = key;
            return this;
        }

        public String getValue() {
            return value;
        }

        public MetafieldFilter setValue(String value) {
            this.value = value;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "namespace", namespace, "key", key, "value", value);
        }
    }

    public static class MoneyInput implements Serializable, InputValue {
        private String amount;
        private CurrencyCode currencyCode;

        public MoneyInput(String amount, CurrencyCode currencyCode) {
            this.amount = amount;
            this.currencyCode = currencyCode;
        }

        public String getAmount() {
            return amount;
        }

        public MoneyInput setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public CurrencyCode getCurrencyCode() {
            return currencyCode;
        }

        public MoneyInput setCurrencyCode(CurrencyCode currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "amount", amount, "currencyCode", currencyCode);
        }
    }

    public static class PriceRangeFilter implements Serializable, InputValue {
        private Input<Double> max = Input.undefined();
        private Input<Double> min = Input.undefined();

        public PriceRangeFilter() {
        }

        public Double getMax() {
            return max.getValue();
        }

        public Input<Double> getMaxInput() {
            return max;
        }

        public PriceRangeFilter setMax(Double max) {
            this.max = Input.optional(max);
            return this;
        }

        public PriceRangeFilter setMaxInput(Input<Double> max) {
            this.max = max == null ? Input.undefined() : max;
            return this;
        }

        public Double getMin() {
            return min.getValue();
        }

        public Input<Double> getMinInput() {
            return min;
        }

        public PriceRangeFilter setMin(Double min) {
            this.min = Input.optional(min);
            return this;
        }

        public PriceRangeFilter setMinInput(Input<Double> min) {
            this.min = min == null ? Input.undefined() : min;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "max", max, "min", min);
        }
    }

    public static class ProductFilter implements Serializable, InputValue {
        private Input<Boolean> available = Input.undefined();
        private Input<PriceRangeFilter> price = Input.undefined();
        private Input<MetafieldFilter> productMetafield = Input.undefined();
        private Input<String> productType = Input.undefined();
        private Input<String> productVendor = Input.undefined();
        private Input<MetafieldFilter> variantMetafield = Input.undefined();
        private Input<VariantOptionFilter> variantOption = Input.undefined();

        public ProductFilter() {
        }

        public Boolean getAvailable() {
            return available.getValue();
        }

        public Input<Boolean> getAvailableInput() {
            return available;
        }

        public ProductFilter setAvailable(Boolean available) {
            this.available = Input.optional(available);
            return this;
        }

        public ProductFilter setAvailableInput(Input<Boolean> available) {
            this.available = available == null ? Input.undefined() : available;
            return this;
        }

        public PriceRangeFilter getPrice() {
            return price.getValue();
        }

        public Input<PriceRangeFilter> getPriceInput() {
            return price;
        }

        public ProductFilter setPrice(PriceRangeFilter price) {
            this.price = Input.optional(price);
            return this;
        }

        public ProductFilter setPriceInput(Input<PriceRangeFilter> price) {
            this.price = price == null ? Input.undefined() : price;
            return this;
        }

        public MetafieldFilter getProductMetafield() {
            return productMetafield.getValue();
        }

        public Input<MetafieldFilter> getProductMetafieldInput() {
            return productMetafield;
        }

        public ProductFilter setProductMetafield(MetafieldFilter productMetafield) {
            this.productMetafield = Input.optional(productMetafield);
            return this;
        }

        public ProductFilter setProductMetafieldInput(Input<MetafieldFilter> productMetafield) {
            this.productMetafield = productMetafield == null ? Input.undefined() : productMetafield;
            return this;
        }

        public String getProductType() {
            return productType.getValue();
        }

        public Input<String> getProductTypeInput() {
            return productType;
        }

        public ProductFilter setProductType(String productType) {
            this.productType = Input.optional(productType);
            return this;
        }

        public ProductFilter setProductTypeInput(Input<String> productType) {
            this.productType = productType == null ? Input.undefined() : productType;
            return this;
        }

        public String getProductVendor() {
            return productVendor.getValue();
        }

        public Input<String> getProductVendorInput() {
            return productVendor;
        }

        public ProductFilter setProductVendor(String productVendor) {
            this.productVendor = Input.optional(productVendor);
            return this;
        }

        public ProductFilter setProductVendorInput(Input<String> productVendor) {
            this.productVendor = productVendor == null ? Input.undefined() : productVendor;
            return this;
        }

        public MetafieldFilter getVariantMetafield() {
            return variantMetafield.getValue();
        }

        public Input<MetafieldFilter> getVariantMetafieldInput() {
            return variantMetafield;
        }

        public ProductFilter setVariantMetafield(MetafieldFilter variantMetafield) {
            this.variantMetafield = Input.optional(variantMetafield);
            return this;
        }

        public ProductFilter setVariantMetafieldInput(Input<MetafieldFilter> variantMetafield) {
            this.variantMetafield = variantMetafield == null ? Input.undefined() : variantMetafield;
            return this;
        }

        public VariantOptionFilter getVariantOption() {
            return variantOption.getValue();
        }

        public Input<VariantOptionFilter> getVariantOptionInput() {
            return variantOption;
        }

        public ProductFilter setVariantOption(VariantOptionFilter variantOption) {
            this.variantOption = Input.optional(variantOption);
            return this;
        }

        public ProductFilter setVariantOptionInput(Input<VariantOptionFilter> variantOption) {
            this.variantOption = variantOption == null ? Input.undefined() : variantOption;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "available", available, "price", price, "productMetafield", productMetafield, "productType", productType, "productVendor", productVendor, "variantMetafield", variantMetafield, "variantOption", variantOption);
        }
    }

    public static class TokenizedPaymentInputV3 implements Serializable, InputValue {
        private MoneyInput paymentAmount;
        private String idempotencyKey;
        private MailingAddressInput billingAddress;
        private String paymentData;
        private PaymentTokenType type;
        private String identifier;

        public TokenizedPaymentInputV3(MoneyInput paymentAmount, String idempotencyKey, MailingAddressInput billingAddress, String paymentData, PaymentTokenType type) {
            this.paymentAmount = paymentAmount;
            this.idempotencyKey = idempotencyKey;
            this.billingAddress = billingAddress;
            this.paymentData = paymentData;
            this.type = type;
        }

        public MoneyInput getPaymentAmount() {
            return paymentAmount;
        }

        public TokenizedPaymentInputV3 setPaymentAmount(MoneyInput paymentAmount) {
            this.paymentAmount = paymentAmount;
            return this;
        }

        public String getIdempotencyKey() {
            return idempotencyKey;
        }

        public TokenizedPaymentInputV3 setIdempotencyKey(String idempotencyKey) {
            this.idempotencyKey = idempotencyKey;
            return this;
        }

        public MailingAddressInput getBillingAddress() {
            return billingAddress;
        }

        public TokenizedPaymentInputV3 setBillingAddress(MailingAddressInput billingAddress) {
            this.billingAddress = billingAddress;
            return this;
        }

        public String getPaymentData() {
            return paymentData;
        }

        public TokenizedPaymentInputV3 setPaymentData(String paymentData) {
            this.paymentData = paymentData;
            return this;
        }

        public PaymentTokenType getType() {
            return type;
        }

        public TokenizedPaymentInputV3 setType(PaymentTokenType type) {
            this.type = type;
            return this;
        }

        public TokenizedPaymentInputV3 setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "paymentAmount", paymentAmount, "idempotencyKey", idempotencyKey, "billingAddress", billingAddress, "paymentData", paymentData, "type", type, "identifier", identifier);
        }
    }

    public static class VariantOptionFilter implements Serializable, InputValue {
        private String name;
        private String value;

        public VariantOptionFilter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public VariantOptionFilter setName(String name) {
            this.name = name;
            return this;
        }

        public String getValue() {
            return value;
        }

        public VariantOptionFilter setValue(String value) {
            this.value = value;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            appendObject(_queryBuilder, "name", name, "value", value);
        }
    }
}
