/*
 * Returns its argument unchanged, or throws NullPointerException with the message text when the
 * argument is null.
 */
package com.shopify.buy3.b;

final class b_2 {
  static <T> T a(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }
}
