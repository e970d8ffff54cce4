package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;

/**
 * A discount entered on the cart: the amount it takes off, whether it is valid, and its code.
 */
public class CartDiscount implements Serializable {

    public String amount;
    public boolean valid;
    public String code;

    public CartDiscount(String amount, boolean valid, String code) {
        this.amount = amount;
        this.valid = valid;
        this.code = code;
    }
}
