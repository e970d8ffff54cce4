/*
 * Builds the field selection for a checkout query with the Storefront query builder. define is the
 * entry point, and each private helper fills in one nested object when it is passed as a lambda to
 * that field's builder method. Line items and discount applications are paged connections: their
 * argument helpers cap the page size, and their connection helpers go from edges to node before
 * selecting fields. Discount data is selected at three levels (each line item, the whole checkout,
 * and shipping), and each level has its own helpers. The class has no fields, so define depends
 * only on the query object it receives.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public final class CheckoutFullQuery implements Storefront.CheckoutQueryDefinition {
    @Override
    public void define(Storefront.CheckoutQuery query) {
        // Each chained call adds one field. Money fields given MoneyV2Query::amount select only
        // the amount and no currency of their own, so the checkout-level currencyCode is the only
        // currency selected at this level.
        query.webUrl()
                .ready()
                .requiresShipping()
                .currencyCode()
                .email()
                .lineItems(args -> lineItemsArgs(args), lineItems -> lineItemConnectionFields(lineItems))
                .totalPrice(Storefront.MoneyV2Query::amount)
                .paymentDue(Storefront.MoneyV2Query::amount)
                .note()
                .customAttributes(attr -> attributeFields(attr))
                .appliedGiftCards(gift -> appliedGiftCardFields(gift))
                .totalTax(Storefront.MoneyV2Query::amount)
                .taxesIncluded()
                .taxExempt()
                .order(order -> orderFields(order))
                .discountApplications(args -> discountApplicationsArgs(args), discounts -> discountApplicationConnectionFields(discounts))
                .shippingDiscountAllocations(alloc -> discountAllocationDetailFields(alloc))
                .subtotalPrice(Storefront.MoneyV2Query::amount);
    }

    /**
     * Asks for at most the first 250 line items. No pageInfo or cursor is selected, so items
     * beyond 250 can't be reached with this query.
     */
    private static void lineItemsArgs(Storefront.CheckoutQuery.LineItemsArguments args) {
        args.first(250);
    }

    /**
     * Only edges are selected, with each edge unwrapped to its node in lineItemEdgeFields.
     */
    private static void lineItemConnectionFields(Storefront.CheckoutLineItemConnectionQuery conn) {
        conn.edges(edge -> lineItemEdgeFields(edge));
    }

    private static void lineItemEdgeFields(Storefront.CheckoutLineItemEdgeQuery edge) {
        edge.node(node -> lineItemFields(node));
    }

    /**
     * Discounts for each item come from discountAllocations, which also selects the type of the
     * discount application that produced each allocation.
     */
    private static void lineItemFields(Storefront.CheckoutLineItemQuery item) {
        item.customAttributes(attr -> attributeKeyValueFields(attr))
                .variant(variant -> variantSummaryFields(variant))
                .quantity()
                .title()
                .discountAllocations(alloc -> discountAllocationFields(alloc));
    }

    private static void attributeKeyValueFields(Storefront.AttributeQuery attr) {
        attr.key()
                .value();
    }

    /**
     * Supplies the id and URL of the variant image shown for each line item.
     */
    private static void imageFields(Storefront.ImageQuery img) {
        img.id()
                .url()
                .url();
    }

    /**
     * The parent product is reduced to its productType alone.
     */
    private static void variantSummaryFields(Storefront.ProductVariantQuery variant) {
        variant.price(Storefront.MoneyV2Query::amount)
                .product(p -> p.productType())
                .title()
                .image(img -> imageFields(img));
    }

    /**
     * Pairs the allocated money, with its own currency, with the discount application it came
     * from.
     */
    private static void discountAllocationFields(Storefront.DiscountAllocationQuery alloc) {
        alloc.allocatedAmount(amount -> moneyAmountFields(amount))
                .discountApplication(app -> discountApplicationTypeFields(app));
    }

    private static void moneyAmountFields(Storefront.MoneyV2Query amount) {
        amount.amount()
                .currencyCode();
    }

    /**
     * DiscountApplication is an interface, and each on... fragment applies only when the concrete
     * type matches: a code discount adds code, while automatic and script discounts add title. A
     * given application therefore returns at most one of code or title.
     */
    private static void discountApplicationTypeFields(Storefront.DiscountApplicationQuery app) {
        app.targetType()
                .targetSelection()
                .allocationMethod()
                .onDiscountCodeApplication(Storefront.DiscountCodeApplicationQuery::code)
                .onAutomaticDiscountApplication(Storefront.AutomaticDiscountApplicationQuery::title)
                .onScriptDiscountApplication(Storefront.ScriptDiscountApplicationQuery::title);
    }

    /**
     * Selects the same key and value as attributeKeyValueFields, here for the checkout's own
     * custom attributes.
     */
    private static void attributeFields(Storefront.AttributeQuery attr) {
        attr.key()
                .value();
    }

    /**
     * For each applied gift card, selects only the amount used, the remaining balance and its last
     * characters.
     */
    private static void appliedGiftCardFields(Storefront.AppliedGiftCardQuery gift) {
        gift.amountUsed(Storefront.MoneyV2Query::amount)
                .balance(Storefront.MoneyV2Query::amount)
                .lastCharacters();
    }

    private static void orderFields(Storefront.OrderQuery order) {
        order.processedAt()
                .orderNumber()
                .currencyCode();
    }

    /**
     * Caps checkout-level discount applications at 10.
     */
    private static void discountApplicationsArgs(Storefront.CheckoutQuery.DiscountApplicationsArguments args) {
        args.first(10);
    }

    private static void discountApplicationConnectionFields(Storefront.DiscountApplicationConnectionQuery conn) {
        conn.edges(edge -> discountApplicationEdgeFields(edge));
    }

    private static void discountApplicationEdgeFields(Storefront.DiscountApplicationEdgeQuery edge) {
        edge.node(node -> discountApplicationDetailFields(node));
    }

    /**
     * Full field set for a code discount, reached only through the onDiscountCodeApplication
     * fragment in discountApplicationDetailFields.
     */
    private static void discountCodeApplicationFields(Storefront.DiscountCodeApplicationQuery discount) {
        discount.allocationMethod()
                .applicable()
                .code()
                .targetSelection()
                .targetType()
                .value(value -> pricingValueAmountFields(value));
    }

    /**
     * PricingValue has two shapes, and both fragments are requested so that either can be read. A
     * fixed-amount discount fills only the MoneyV2 amount, and a percentage discount fills only
     * percentage.
     */
    private static void pricingValueFields(Storefront.PricingValueQuery value) {
        value.onMoneyV2(Storefront.MoneyV2Query::amount)
                .onPricingPercentageValue(Storefront.PricingPercentageValueQuery::percentage);
    }

    /**
     * value is selected both here and inside the code-discount fragment. For code discounts the
     * response therefore carries value from both selections, while other types get only this one.
     */
    private static void discountApplicationDetailFields(Storefront.DiscountApplicationQuery node) {
        node.allocationMethod()
                .onDiscountCodeApplication(d -> discountCodeApplicationFields(d))
                .value(value -> pricingValueFields(value));
    }

    private static void pricingValueAmountFields(Storefront.PricingValueQuery value) {
        value.onMoneyV2(Storefront.MoneyV2Query::amount)
                .onPricingPercentageValue(Storefront.PricingPercentageValueQuery::percentage);
    }

    /**
     * Used for shippingDiscountAllocations. Unlike discountAllocationFields, it leaves out the
     * code and title fragments and keeps only the target and allocation method of the application.
     */
    private static void discountAllocationDetailFields(Storefront.DiscountAllocationQuery allocation) {
        allocation.allocatedAmount(amount -> moneyFields(amount))
                .discountApplication(app -> discountApplicationBasicFields(app));
    }

    private static void discountApplicationBasicFields(Storefront.DiscountApplicationQuery app) {
        app.targetType()
                .targetSelection()
                .allocationMethod();
    }

    /**
     * Amount and currency of each shipping discount allocation.
     */
    private static void moneyFields(Storefront.MoneyV2Query amount) {
        amount.amount()
                .amount()
                .currencyCode();
    }
}
