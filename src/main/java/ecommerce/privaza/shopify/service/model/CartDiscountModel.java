/*
 * Pairs the amount a discount takes off a cart line with the title that names it, both fixed at
 * construction.
 */
package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An amount a discount takes off a cart line. code holds the title of an automatic or custom
 * discount and is null for a code discount (see ModelMapper.toCartModel).
 */
public class CartDiscountModel implements Serializable {

    public final BigDecimal amount;
    public final String code;

    public CartDiscountModel(BigDecimal amount, String code) {
        this.amount = amount;
        this.code = code;
    }
}
