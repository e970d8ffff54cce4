package com.shopify.buy3.b;

public enum a_2 {
  VISA,
  MASTERCARD,
  DISCOVER,
  AMERICAN_EXPRESS,
  JCB;

  // Looks up a brand by name, ignoring case and surrounding blanks; "AMEX" is accepted as well.
  public static a_2 a(String name) {
    // Throws NullPointerException with this message on null input; an unknown name gives null, not
    // an exception.
    b_2.a(name, "name is null");
    for (a_2 brand : a_2.values()) {
      if (brand.name().equalsIgnoreCase(name.trim())) {
        return brand;
      }
    }
    if ("AMEX".equalsIgnoreCase(name.trim())) {
      return AMERICAN_EXPRESS;
    }
    return null;
  }
}
