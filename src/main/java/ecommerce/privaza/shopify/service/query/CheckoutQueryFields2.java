/*
 * Builds the field selection for a checkout in a Storefront GraphQL query. define receives a
 * CheckoutQuery and chains scalar fields onto it. Each nested selection is filled by a private
 * static helper that is given the sub-query builder. Line items follow connection → edge → node
 * down to the variant, its image, custom attributes and per-item discount allocations. Discount
 * applications follow the same path, with typed fragments for code, automatic and script discounts
 * and for money or percentage values. The helpers keep no state.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public final class CheckoutQueryFields2 implements Storefront.CheckoutQueryDefinition {
    @Override
    public void define(Storefront.CheckoutQuery query) {
        // Most money fields here select only amount, leaving the currency to the checkout-level
        // currencyCode at the start of the chain. Discount allocations select amount and currency
        // for each allocation.
        query.webUrl().ready().requiresShipping().currencyCode().email()
                .lineItems(args -> limitLineItems(args),
                        sub -> addLineItemConnection(sub))
                .totalPrice(Storefront.MoneyV2Query::amount)
                .paymentDue(Storefront.MoneyV2Query::amount)
                .note()
                .customAttributes(sub -> addCustomAttribute(sub))
                .appliedGiftCards(sub -> addAppliedGiftCard(sub))
                .totalTax(Storefront.MoneyV2Query::amount)
                .taxesIncluded().taxExempt()
                .order(sub -> addOrder(sub))
                .subtotalPrice(Storefront.MoneyV2Query::amount)
                .shippingDiscountAllocations(sub -> addAllocationDetails(sub))
                .customAttributes(sub -> addAttribute(sub))
                .discountApplications(
                        args -> limitDiscountApplications(args),
                        sub -> addDiscountApplicationConnection(sub))
                .shippingAddress(sub -> addMailingAddress(sub))
                .shippingLine(sub -> sub.title().handle().price(Storefront.MoneyV2Query::amount));
    }

    /**
     * Caps the line-item connection at its first 250 edges. No pageInfo or cursor is selected, so
     * a checkout with more items returns only those 250.
     */
    private static void limitLineItems(Storefront.CheckoutQuery.LineItemsArguments args) {
        args.first(250);
    }

    private static void addLineItemConnection(Storefront.CheckoutLineItemConnectionQuery query) {
        query.edges(sub -> addLineItemEdge(sub));
    }

    private static void addLineItemEdge(Storefront.CheckoutLineItemEdgeQuery query) {
        query.node(sub -> addLineItem(sub));
    }

    private static void addLineItem(Storefront.CheckoutLineItemQuery query) {
        query.customAttributes(sub -> addLineItemAttribute(sub))
                .variant(sub -> addVariant(sub))
                .quantity()
                .title()
                .discountAllocations(sub -> addDiscountAllocation(sub));
    }

    private static void addLineItemAttribute(Storefront.AttributeQuery query) {
        query.key().value();
    }

    private static void addImage(Storefront.ImageQuery query) {
        query.id().url().url();
    }

    /**
     * The variant brings its price amount, its product's productType, its title and an image
     * selected through addImage.
     */
    private static void addVariant(Storefront.ProductVariantQuery query) {
        query.price(Storefront.MoneyV2Query::amount)
                .product(Storefront.ProductQuery::productType)
                .title()
                .image(sub -> addImage(sub));
    }

    /**
     * Per-line discount: the allocated amount with its currency, plus the discount application
     * that produced it.
     */
    private static void addDiscountAllocation(Storefront.DiscountAllocationQuery query) {
        query.allocatedAmount(sub -> addMoney(sub))
                .discountApplication(sub -> addDiscountApplicationDetails(sub));
    }

    private static void addMoney(Storefront.MoneyV2Query query) {
        query.amount().currencyCode();
    }

    /**
     * Only the fragment matching the application's concrete type is filled in a response. A code
     * discount returns its code, while an automatic or script discount returns its title.
     */
    private static void addDiscountApplicationDetails(Storefront.DiscountApplicationQuery query) {
        query.targetType()
                .targetSelection()
                .allocationMethod()
                .onDiscountCodeApplication(Storefront.DiscountCodeApplicationQuery::code)
                .onAutomaticDiscountApplication(Storefront.AutomaticDiscountApplicationQuery::title)
                .onScriptDiscountApplication(Storefront.ScriptDiscountApplicationQuery::title);
    }

    private static void addCustomAttribute(Storefront.AttributeQuery query) {
        query.key().value();
    }

    /**
     * For each applied gift card: the amount used, the remaining balance and the last characters
     * of the card code.
     */
    private static void addAppliedGiftCard(Storefront.AppliedGiftCardQuery query) {
        query.amountUsed(Storefront.MoneyV2Query::amount)
                .balance(Storefront.MoneyV2Query::amount)
                .lastCharacters();
    }

    /**
     * Selects the order the checkout produced: processing time, order number, currency and name.
     */
    private static void addOrder(Storefront.OrderQuery query) {
        query.processedAt().orderNumber().currencyCode().name();
    }


    /**
     * Shipping-level allocations take the amount with currency and the application's target type,
     * target selection and allocation method, without the code or title fragments.
     */
    private static void addAllocationDetails(Storefront.DiscountAllocationQuery query) {
        query.allocatedAmount(sub -> addMoneyAmounts(sub))
                .discountApplication(sub -> addDiscountTargets(sub));
    }

    private static void addMoneyAmounts(Storefront.MoneyV2Query query) {
        query.amount().amount().currencyCode();
    }

    private static void addDiscountTargets(Storefront.DiscountApplicationQuery query) {
        query.targetType().targetSelection().allocationMethod();
    }

    private static void addAttribute(Storefront.AttributeQuery query) {
        query.key().value();
    }

    /**
     * Only the first 10 discount applications are requested. As with line items, no page info is
     * selected, so any beyond ten are not returned.
     */
    private static void limitDiscountApplications(Storefront.CheckoutQuery.DiscountApplicationsArguments query) {
        query.first(10);
    }

    private static void addDiscountApplicationConnection(Storefront.DiscountApplicationConnectionQuery query) {
        query.edges(sub -> addDiscountApplicationEdge(sub));
    }

    private static void addDiscountApplicationEdge(Storefront.DiscountApplicationEdgeQuery query) {
        query.node(sub -> addDiscountApplication(sub));
    }

    /**
     * Every application gets its allocation method and value. The DiscountCodeApplication fragment
     * also adds the code, whether it is applicable, and its own target and value fields.
     */
    private static void addDiscountApplication(Storefront.DiscountApplicationQuery query) {
        query.allocationMethod()
                .onDiscountCodeApplication(sub -> addDiscountCodeApplication(sub))
                .value(sub -> addPricingValue(sub));
    }

    private static void addDiscountCodeApplication(Storefront.DiscountCodeApplicationQuery query) {
        query.allocationMethod().applicable().code().targetSelection().targetType().value(sub -> addPricingValueFields(sub));
    }

    /**
     * PricingValue is a union: onMoneyV2 yields a fixed amount and onPricingPercentageValue a
     * percentage, and a response fills only the branch matching its type.
     */
    private static void addPricingValue(Storefront.PricingValueQuery query) {
        query.onMoneyV2(Storefront.MoneyV2Query::amount)
                .onPricingPercentageValue(Storefront.PricingPercentageValueQuery::percentage);
    }

    private static void addPricingValueFields(Storefront.PricingValueQuery query) {
        query.onMoneyV2(Storefront.MoneyV2Query::amount)
                .onPricingPercentageValue(Storefront.PricingPercentageValueQuery::percentage);

    }

    /**
     * Shipping address takes name, company, both address lines, city, province, country, zip and
     * phone, but not provinceCode or formattedArea as MailingAddressFields does.
     */
    private static void addMailingAddress(Storefront.MailingAddressQuery query) {
        query.zip().city().province().country().phone().firstName().lastName().company().address1().address2();
    }

}
