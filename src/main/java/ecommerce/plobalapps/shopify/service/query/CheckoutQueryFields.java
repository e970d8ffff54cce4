/*
 * Builds the field selection for a Storefront checkout query. define selects the checkout-level
 * flags, contact details and totals, and the first 250 line items with their variants, images and
 * discount allocations. It also selects custom attributes, applied gift cards, tax flags, the
 * order, the shipping address, the available shipping rates and the chosen shipping line. Static
 * helpers are passed as method references into the builder, and the last two selections reuse
 * AvailableShippingRatesQueryFields and ShippingRateQueryFields.
 */
package ecommerce.plobalapps.shopify.service.query;

import com.shopify.buy3.Storefront.*;

public final class CheckoutQueryFields implements CheckoutQueryDefinition {

  @Override
  public void define(CheckoutQuery query) {
    // The monetary totals select only the amount, and the currency is read once from the
    // checkout-level currencyCode.
    query
            .webUrl()
            .ready()
            .note()
            .requiresShipping()
            .currencyCode()
            .email()
            .lineItems(CheckoutQueryFields::limitLineItems, CheckoutQueryFields::addLineItemEdges)
            .totalPrice(MoneyV2Query::amount)
            .paymentDue(MoneyV2Query::amount)
            .note()
            .customAttributes(CheckoutQueryFields::addAttributeFields)
            .appliedGiftCards(CheckoutQueryFields::addGiftCardFields)
            .totalTax(MoneyV2Query::amount)
            .taxesIncluded()
            .taxExempt()
            .order(CheckoutQueryFields::addOrderFields)
            .subtotalPrice(MoneyV2Query::amount)
            .shippingAddress(CheckoutQueryFields::addAddressFields)
            .customAttributes(CheckoutQueryFields::addCheckoutAttributeFields)
            .availableShippingRates(new AvailableShippingRatesQueryFields())
            .shippingDiscountAllocations(CheckoutQueryFields::addPlainDiscountAllocationFields)
            .shippingLine(new ShippingRateQueryFields());
  }

  /**
   * Requests at most the first 250 line items.
   */
  private static void limitLineItems(CheckoutQuery.LineItemsArguments args) {
    args.first(250);
  }

  private static void addLineItemEdges(CheckoutLineItemConnectionQuery query) {
    query.edges(CheckoutQueryFields::addLineItemNode);
  }

  private static void addLineItemNode(CheckoutLineItemEdgeQuery query) {
    query.node(CheckoutQueryFields::addLineItemFields);
  }
  /**
   * Each line item brings its attributes, variant, quantity, title and discount allocations.
   */
  private static void addLineItemFields(CheckoutLineItemQuery query) {
    query
            .customAttributes(CheckoutQueryFields::addLineItemAttributeFields)
            .variant(CheckoutQueryFields::addVariantFields)
            .quantity()
            .title()
            .discountAllocations(CheckoutQueryFields::addDiscountAllocationFields);
  }

  private static void addLineItemAttributeFields(AttributeQuery query) {
    query
            .key()
            .value();
  }

  /**
   * Selects the image id and URL.
   */
  private static void addImageFields(ImageQuery query) {
    query.id().url().url();
  }

  /**
   * Selects the variant's price amount, the product's type, the variant title and its image.
   */
  private static void addVariantFields(ProductVariantQuery query) {
    query
            .price(MoneyV2Query::amount)
            .product(p -> p.productType())
            .title()
            .image(CheckoutQueryFields::addImageFields);
  }

  /**
   * Selects the allocated amount with its currency, plus how the discount was applied.
   */
  private static void addDiscountAllocationFields(DiscountAllocationQuery query) {
    query
            .allocatedAmount(CheckoutQueryFields::addMoneyFields)
            .discountApplication(CheckoutQueryFields::addDiscountApplicationFields);
  }

  /**
   * Every application gets the common target and allocation fields, but only automatic and script
   * applications also get a title, so other application types come back without one.
   */
  private static void addDiscountApplicationFields(DiscountApplicationQuery query) {
    query
            .targetType()
            .targetSelection()
            .allocationMethod()
            .onAutomaticDiscountApplication(q -> q.title())
            .onScriptDiscountApplication(q->q.title());
  }

  private static void addMoneyFields(MoneyV2Query query) {
    query.amount().currencyCode();
  }

  private static void addAttributeFields(AttributeQuery query) {
    query
            .key()
            .value();
  }

  /**
   * Selects the amount used and the balance as amounts only, plus the card's last characters.
   */
  private static void addGiftCardFields(AppliedGiftCardQuery query) {
    query
            .amountUsed(MoneyV2Query::amount)
            .balance(MoneyV2Query::amount)
            .lastCharacters();
  }

  /**
   * Selects the order's processing time, number, currency, name and both status fields.
   */
  private static void addOrderFields(OrderQuery query) {
    query
            .processedAt()
            .orderNumber()
            .currencyCode()
            .name()
            .financialStatus()
            .fulfillmentStatus();
  }

  /**
   * Selects the recipient's name, company and phone, and the full postal address.
   */
  private static void addAddressFields(MailingAddressQuery query) {
    query
            .zip()
            .city()
            .province()
            .country()
            .phone()
            .firstName()
            .lastName()
            .company()
            .address1()
            .address2();
  }
  private static void addCheckoutAttributeFields(AttributeQuery query) {
    query
            .key()
            .value();
  }

  /**
   * Used for shipping discount allocations; unlike addDiscountAllocationFields, it selects no
   * application titles.
   */
  private static void addPlainDiscountAllocationFields(DiscountAllocationQuery query) {
    query.allocatedAmount(CheckoutQueryFields::addPlainMoneyFields)
            .discountApplication(CheckoutQueryFields::addPlainDiscountApplicationFields);
  }

  private static void addPlainDiscountApplicationFields(DiscountApplicationQuery query) {
    query.targetType().targetSelection().allocationMethod();
  }

  private static void addPlainMoneyFields(MoneyV2Query query) {
    query.amount().amount().currencyCode();
  }
}
