package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * A Storefront cart (Cart API) as the app keeps it (built by ModelMapper.toCartModel).
 */
public class Cart implements Serializable {

    public final String id;
    public final String customerId;
    public final List<CartDiscountCodeModel> discounts;
    public final List<CartLine> lines;
    public final String checkoutUrl;
    public final BigDecimal subtotal;
    public final BigDecimal total;
    public final HashMap<String, String> attributes;
    public final BigDecimal totalTax;
    public final BigDecimal totalDuties;

    public Cart(String id, String customerId, List<CartDiscountCodeModel> discounts, List<CartLine> lines,
                String checkoutUrl, BigDecimal subtotal, BigDecimal total, HashMap<String, String> attributes,
                BigDecimal totalTax, BigDecimal totalDuties) {
        this.id = id;
        this.customerId = customerId;
        this.discounts = discounts;
        this.lines = lines;
        this.checkoutUrl = checkoutUrl;
        this.subtotal = subtotal;
        this.total = total;
        this.attributes = attributes;
        this.totalTax = totalTax;
        this.totalDuties = totalDuties;
    }

    /** A discount code entered on the cart and whether it applies. */
    public static class CartDiscountCodeModel implements Serializable {
        public final boolean applicable;
        public final String code;

        public CartDiscountCodeModel(boolean applicable, String code) {
            this.applicable = applicable;
            this.code = code;
        }
    }
}
