/*
 * Selects the ready flag and each shipping rate, whose fields come from ShippingRateQueryFields.
 */
package ecommerce.plobalapps.shopify.service.query;

import com.shopify.buy3.Storefront.*;

public final class AvailableShippingRatesQueryFields 
    implements AvailableShippingRatesQueryDefinition {
  @Override
  public void define(AvailableShippingRatesQuery query) {
    query
        .ready()
        .shippingRates(new ShippingRateQueryFields());
  }
}
