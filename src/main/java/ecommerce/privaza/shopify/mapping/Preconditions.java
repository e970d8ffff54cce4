/*
 * Argument checks and collection helpers. Each check returns its argument so it can be used
 * inline. A check throws NullPointerException for null and IllegalArgumentException for empty,
 * with the message built by String.valueOf. mapAll and reduce run these checks before walking a
 * collection in its iteration order.
 */
package ecommerce.privaza.shopify.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Preconditions {
  public static <I, T extends Collection<I>> T checkNotEmpty(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    } else if (reference.isEmpty()) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    } else {
      return reference;
    }
  }

  public static String checkNotEmpty(String reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    } else if (reference.isEmpty()) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    } else {
      return reference;
    }
  }

  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    } else {
      return reference;
    }
  }

  /**
   * Returns a new list the same size as source; null elements are passed to the transformer as
   * they are.
   */
  public static <T, R> List<R> mapAll(Collection<T> source, Mapper<T, R> transformer) {
    checkNotNull(source, "source == null");
    checkNotNull(transformer, "transformer == null");
    List<R> result = new ArrayList<>();

    for (T item : source) {
      result.add(transformer.apply(item));
    }

    return result;
  }

  /**
   * Same as mapAll: the results of transformer for each element, in order.
   */
  public static <T, R> List<R> mapItems(Collection<T> source, Mapper<T, R> transformer) {
    return mapAll(source, transformer);
  }

  /**
   * Folds from the left starting at initial: reduce(0, [1, 2, 3], sum) gives ((0 + 1) + 2) + 3 =
   * 6, and an empty source returns initial unchanged.
   */
  public static <T, R> R reduce(R initial, Collection<T> source, BiMapper<R, T, R> accumulator) {
    checkNotNull(source, "source == null");
    checkNotNull(accumulator, "accumulator == null");
    R result = initial;

    for (T item : source) {
      result = accumulator.apply(result, item);
    }

    return result;
  }
}
