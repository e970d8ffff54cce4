/*
 * Holds one discount as public mutable fields that callers read and change as the discount goes
 * from entered to applied to used. The constructor seeds applicable and applied from valid, and
 * every other flag starts false until it is set.
 */
package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;

/**
 * A discount entered on the cart or checkout: the amount it takes off, whether it is valid, its
 * code, and how far it has been applied.
 */
public class CartDiscount implements Serializable {

    public String amount;
    public boolean valid;
    public String code;
    public boolean enabled;
    public boolean applicable;
    public boolean applied;
    public boolean automatic;
    public boolean used;
    public boolean shippingDiscount;
    /** Set where the discount's JSON says so: a percentage off, and one taken off the subtotal only. */
    public boolean isPercent;
    public boolean subtotalOnly;

    public CartDiscount(String amount, boolean valid, String code) {
        this.amount = amount;
        this.valid = valid;
        this.code = code;
        // This happens only at construction: a later change to valid leaves applicable and applied
        // as they are, and each setter changes just its own field.
        this.applicable = valid;
        this.applied = valid;
    }

    public boolean isApplicable() {
        return applicable;
    }

    public void setApplicable(boolean applicable) {
        this.applicable = applicable;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public void setShippingDiscount(boolean shippingDiscount) {
        this.shippingDiscount = shippingDiscount;
    }
}
