/*
 * Single-argument function that Preconditions.mapAll applies to each collection element.
 */
package ecommerce.privaza.shopify.mapping;

public interface Mapper<T, R> {
  R apply(T input);
}
