/*
 * Defines a page of orders. Each edge gets its cursor and a node built by a new OrderFields that
 * shares the image definition passed in. pageInfo carries hasNextPage, and together with the
 * cursor it tells whether, and from where, another page can be requested.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public final class OrderConnectionFields implements Storefront.OrderConnectionQueryDefinition {
    private Storefront.ImageQueryDefinition imageDefinition;

    public OrderConnectionFields(Storefront.ImageQueryDefinition imageDefinition){
        this.imageDefinition = imageDefinition;
    }

    private void addOrderEdge(Storefront.OrderEdgeQuery query) {
        query.cursor()
                .node(new OrderFields(imageDefinition));
    }


    private static void addPageInfo(Storefront.PageInfoQuery query) {
        query.hasNextPage();
    }
    @Override
    public void define(Storefront.OrderConnectionQuery query) {
        OrderConnectionFields self = this;
        query.edges(sub -> self.addOrderEdge(sub))
                .pageInfo(sub -> addPageInfo(sub));
    }
}
