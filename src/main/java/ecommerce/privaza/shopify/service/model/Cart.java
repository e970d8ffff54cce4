/*
 * Holds a cart's values and, in static fields, the one current cart and the discount applied to
 * it. Each constructor call copies its arguments into final fields and derives the alias fields
 * and the first-code flags. It then installs the new object as the current cart, so building a
 * Cart for any reason replaces what getInstance returns. The kept discount lives apart from the
 * cart: it outlives a new cart being built and is dropped only by clearDiscount, refresh or clear,
 * and clear also forgets the cart.
 */
package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * A Storefront cart (Cart API) as the app keeps it (built by ModelMapper.toCartModel). The cart
 * built last is the current one (getInstance); the discount the app applied to the cart is kept
 * beside it.
 */
public class Cart implements Serializable {

    /**
     * Set at the end of every constructor call and reset only by clear.
     */
    private static Cart instance;
    /** The discount the app applied to the cart, or null. */
    public static CartDiscount appliedDiscount;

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

    // The same values under the other names callers read them by.
    public final List<CartLine> lineItems;
    public final List<CartDiscountCodeModel> discountCodes;
    public final BigDecimal grandTotal;
    public final BigDecimal shippingPrice;
    /** The first discount code on the cart, "" when there is none. */
    public final String discountCode;
    /** True when the first discount code applies. */
    public final boolean isDiscountApplied;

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
        // The alias fields hold the same references, not copies: a change made to the list through
        // lines also shows through lineItems.
        this.lineItems = lines;
        this.discountCodes = discounts;
        // the order details add it on top of the subtotal less the discounts: the cart's tax
        this.grandTotal = totalTax;
        this.shippingPrice = totalTax;
        // Only the first entry counts: with discounts [(false, "A"), (true, "B")], discountCode is
        // "A" and isDiscountApplied is false. A null list, an empty list or a first entry with a
        // null code gives "" and false.
        boolean hasCode = discounts != null && !discounts.isEmpty() && discounts.get(0).code != null;
        this.discountCode = hasCode ? discounts.get(0).code : "";
        this.isDiscountApplied = hasCode && discounts.get(0).applicable;
        // Runs after every field is set, so replacing the current cart is a side effect of
        // construction: a Cart built only to inspect values still becomes the current one.
        instance = this;
    }

    /** The cart built last, or null. */
    public static Cart getInstance() {
        return instance;
    }

    /**
     * getDiscount, getCartDiscount and getAppliedDiscount all read the same static field, and
     * setDiscount and setCartDiscount both write it. A set replaces any discount already kept,
     * whichever cart is current.
     */
    public static CartDiscount getDiscount() {
        return appliedDiscount;
    }

    public static void setDiscount(CartDiscount cartDiscount) {
        appliedDiscount = cartDiscount;
    }

    public static CartDiscount getCartDiscount() {
        return appliedDiscount;
    }

    public static void setCartDiscount(CartDiscount cartDiscount) {
        appliedDiscount = cartDiscount;
    }

    public static CartDiscount getAppliedDiscount() {
        return appliedDiscount;
    }

    /** Forgets the discount kept for the cart (when the cart is empty). */
    public static void clearDiscount() {
        appliedDiscount = null;
    }

    /** Drops the discount kept for the cart, so it is worked out again from the next cart. */
    public static void refresh() {
        appliedDiscount = null;
    }

    /** Forgets the current cart and its discount (after the order is placed). */
    public static void clear() {
        instance = null;
        appliedDiscount = null;
    }

    /** A discount code entered on the cart and whether it applies. */
    public static class CartDiscountCodeModel implements Serializable {
        public final boolean applicable;
        public final String code;
        public final boolean enabled;

        public CartDiscountCodeModel(boolean applicable, String code) {
            this.applicable = applicable;
            this.code = code;
            // enabled always equals applicable, and neither changes after construction.
            this.enabled = applicable;
        }
    }
}
