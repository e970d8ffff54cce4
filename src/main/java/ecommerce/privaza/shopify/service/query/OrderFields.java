/*
 * Defines the fields fetched for one order: status, URLs, total, dates, its successful
 * fulfillments with tracking and fulfilled line items, and its ordered line items. Nested
 * selections are built by helpers passed as lambdas. The instance helpers are needed because
 * variant selections reuse the ImageQueryDefinition given to the constructor. Every connection is
 * capped at its first 250 entries, and none selects page info.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public final class OrderFields implements Storefront.OrderQueryDefinition {
    /**
     * Shared by both variant selections, so variants under fulfillments and under the order's own
     * line items get the same image fields.
     */
    private final Storefront.ImageQueryDefinition imageDefinition;

    public OrderFields(Storefront.ImageQueryDefinition imageDefinition){
        this.imageDefinition = imageDefinition;
    }

    @Override
    public void define(Storefront.OrderQuery query) {
        OrderFields self = this;

        // Only totalPrice carries a currency code; the line-item prices further down select the
        // amount alone.
        query.orderNumber()
                .name()
                .customerUrl()
                .financialStatus()
                .fulfillmentStatus()
                .statusUrl()
                .totalPrice(sub -> addMoney(sub))
                .processedAt()
                .email()
                .canceledAt()
                .successfulFulfillments(args -> limitSuccessfulFulfillments(args),
                        sub -> self.addFulfillment(sub))
                .lineItems(args -> limitLineItems(args),
                        sub -> self.addOrderLineItemConnection(sub));
    }
    private static void addMoney(Storefront.MoneyV2Query query) {
		query.amount().currencyCode();
	}
    /**
     * Each successful fulfillment gives the tracking URL and number, the tracking company and its
     * line items. The path runs fulfillment → connection → edge (with cursor) → fulfilled item →
     * the order line item it refers to.
     */
    private void addFulfillment(Storefront.FulfillmentQuery query) {
        OrderFields self = this;
        query.trackingInfo(sub -> addTrackingInfo(sub))
                .trackingCompany()
                .fulfillmentLineItems(args -> limitFulfillmentLineItems(args),
                        sub -> self.addFulfillmentLineItemConnection(sub));
    }

    private static void addTrackingInfo(Storefront.FulfillmentTrackingInfoQuery query) {
        query.url().number();
    }

    private static void limitSuccessfulFulfillments(Storefront.OrderQuery.SuccessfulFulfillmentsArguments args) {
        args.first(250);
    }

    private static void limitFulfillmentLineItems(Storefront.FulfillmentQuery.FulfillmentLineItemsArguments args) {
        args.first(250);
    }

    private void addFulfillmentLineItemConnection(Storefront.FulfillmentLineItemConnectionQuery query) {
        OrderFields self = this;
        query.edges(sub -> self.addFulfillmentLineItemEdge(sub));
    }

    private void addFulfillmentLineItemEdge(Storefront.FulfillmentLineItemEdgeQuery query) {
        OrderFields self = this;
        query.cursor()
                .node(sub -> self.addFulfillmentLineItem(sub));
    }

    private void addFulfillmentLineItem(Storefront.FulfillmentLineItemQuery query) {
        OrderFields self = this;
        query.quantity()
                .lineItem(sub -> self.addOrderLineItemDetails(sub));
    }

    /**
     * Fulfilled items reach the underlying order line item for both quantity and currentQuantity,
     * plus both totals and a variant whose product gives title and vendor.
     */
    private void addOrderLineItemDetails(Storefront.OrderLineItemQuery query) {
        OrderFields self = this;
        query.quantity()
                .currentQuantity()
                .title()
                .discountedTotalPrice(Storefront.MoneyV2Query::amount)
                .originalTotalPrice(Storefront.MoneyV2Query::amount)
                .variant(sub -> self.addVariantDetails(sub));
    }

    private static void addProduct(Storefront.ProductQuery query) {
        query.title().vendor();
    }
    /**
     * Unlike addVariant, this variant selection also asks for the product's vendor.
     */
    private void addVariantDetails(Storefront.ProductVariantQuery query) {
        query.title().image(imageDefinition).price(Storefront.MoneyV2Query::amount).product(sub -> addProduct(sub));
    }

    private void addOrderLineItemConnection(Storefront.OrderLineItemConnectionQuery query) {
        OrderFields self = this;
        query.edges(sub -> self.addOrderLineItemEdge(sub));
    }

    private void addOrderLineItemEdge(Storefront.OrderLineItemEdgeQuery query) {
        OrderFields self = this;
        query.node(sub -> self.addOrderLineItem(sub));
    }

    /**
     * Order-level line items select title, quantity and both totals, but not currentQuantity,
     * which only the fulfillment path requests.
     */
    private void  addOrderLineItem(Storefront.OrderLineItemQuery query) {
        OrderFields self = this;
        query.title()
                .quantity()
                .originalTotalPrice(Storefront.MoneyV2Query::amount)
                .discountedTotalPrice(Storefront.MoneyV2Query::amount)
                .variant(sub -> self.addVariant(sub));
    }

    private static void limitLineItems(Storefront.OrderQuery.LineItemsArguments args) {
        args.first(250);
    }

    /**
     * Variant for the order's own line items: image, price amount, title and the product title
     * only.
     */
    private void addVariant(Storefront.ProductVariantQuery query) {
        query.image(imageDefinition).price(Storefront.MoneyV2Query::amount).title().product(Storefront.ProductQuery::title);
    }
}
