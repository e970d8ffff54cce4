/*
 * Selects a shipping rate's title, handle and price amount; used by both checkout-related query
 * builders.
 */
package ecommerce.plobalapps.shopify.service.query;

import com.shopify.buy3.Storefront.*;

final class ShippingRateQueryFields implements ShippingRateQueryDefinition {
  @Override
  public void define(ShippingRateQuery query) {
    query
        .title()
        .handle()
        .price(MoneyV2Query::amount);
  }

}
