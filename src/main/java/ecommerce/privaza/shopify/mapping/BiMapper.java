package ecommerce.privaza.shopify.mapping;

/**
 * Function of two arguments; used as the accumulator in Preconditions.reduce.
 */
public interface BiMapper<T, U, R> {
  /**
   * Applies this function to the given arguments.
   *
   * @param t the first function argument
   * @param u the second function argument
   * @return the function result
   */
  R apply(T t, U u);
}
