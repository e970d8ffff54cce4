package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An amount a discount takes off a cart line, with the discount's title where it has one.
 */
public class CartDiscountModel implements Serializable {

    public final BigDecimal amount;
    public final String title;

    public CartDiscountModel(BigDecimal amount, String title) {
        this.amount = amount;
        this.title = title;
    }
}
