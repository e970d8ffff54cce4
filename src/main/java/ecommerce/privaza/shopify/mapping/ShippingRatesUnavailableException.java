/*
 * Unchecked exception with no extra state, built with or without a message.
 */
package ecommerce.privaza.shopify.mapping;

public class ShippingRatesUnavailableException extends RuntimeException {
  public ShippingRatesUnavailableException() {
  }

  public ShippingRatesUnavailableException(String message) {
    super(message);
  }
}
