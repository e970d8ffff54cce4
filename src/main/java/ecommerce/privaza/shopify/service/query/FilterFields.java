/*
 * Selects a filter's id, label and type, and for each of its values the id, input, count and label
 * through one static helper.
 */
package ecommerce.privaza.shopify.service.query;

import com.shopify.buy3.Storefront;

public class FilterFields implements Storefront.FilterQueryDefinition {
    private static void addFilterValue(Storefront.FilterValueQuery query){
        query.id().input().count().label();
    }

    @Override
    public void define(Storefront.FilterQuery query) {
        query.id().label().type().values(sub -> addFilterValue(sub));

    }
}
