/*
 * Walks an address connection from its edges to each node and selects the same twelve address
 * fields as MailingAddressFields. No cursor or page info is selected, so the caller's first
 * argument alone decides how many addresses arrive.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public final class MailingAddressConnectionFields implements Storefront.MailingAddressConnectionQueryDefinition {
    private static void addEdge(Storefront.MailingAddressEdgeQuery query) {
        query.node(sub -> addAddress(sub));

    }

    private static void addAddress(Storefront.MailingAddressQuery query) {
        query.address1().address2().city().company().country().firstName().formattedArea().lastName().province().phone().provinceCode().zip();

    }

    @Override
    public void define(Storefront.MailingAddressConnectionQuery query) {
        query.edges(sub -> addEdge(sub));
    }
}
