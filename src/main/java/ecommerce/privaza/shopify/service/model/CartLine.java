/*
 * Holds one cart line's values in final fields and copies several of them into alias fields that
 * point at the same strings and list, so every name a caller reads gives the same value. The only
 * derived values are discountApplied, taken from whether the discount list has entries, and
 * quantityAvailable, which repeats availableForSale.
 */
package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * One line of a Storefront cart: ids are the Storefront gids.
 */
public class CartLine implements Serializable {

    public final String lineItemId;
    public final String sellingPlanGid;
    public final String variantGid;
    public final String productGid;
    public final String productTitle;
    public final String variantTitle;
    public final int quantity;
    public final BigDecimal price;
    public final List<CartDiscountModel> discounts;
    public final HashMap<String, String> attributes;
    public final boolean soldOut;
    public final boolean availableForSale;
    public final String subscriptionString;

    // The same values under the other names callers read them by.
    public final String id;
    public final String merchandiseId;
    public final String variantId;
    public final String productId;
    public final String sellingPlanId;
    public final List<CartDiscountModel> lineDetails;
    public final List<CartDiscountModel> discountAllocations;
    public final boolean quantityAvailable;
    /** True when a discount applies to this line. */
    public final boolean discountApplied;

    public CartLine(String lineItemId, String sellingPlanGid, String variantGid, String productGid,
                    String productTitle, String variantTitle, int quantity, BigDecimal price,
                    List<CartDiscountModel> discounts, HashMap<String, String> attributes, boolean soldOut,
                    boolean availableForSale, String subscriptionString) {
        this.lineItemId = lineItemId;
        this.sellingPlanGid = sellingPlanGid;
        this.variantGid = variantGid;
        this.productGid = productGid;
        this.productTitle = productTitle;
        this.variantTitle = variantTitle;
        this.quantity = quantity;
        this.price = price;
        this.discounts = discounts;
        this.attributes = attributes;
        this.soldOut = soldOut;
        this.availableForSale = availableForSale;
        this.subscriptionString = subscriptionString;
        this.id = lineItemId;
        // merchandiseId and variantId both hold variantGid, so code that reads either name sees
        // one value.
        this.merchandiseId = variantGid;
        this.variantId = variantGid;
        this.productId = productGid;
        this.sellingPlanId = sellingPlanGid;
        // lineDetails, discountAllocations and discounts are one list object, not copies.
        this.lineDetails = discounts;
        this.discountAllocations = discounts;
        // Holds availableForSale as a boolean; no stock count is kept on the line.
        this.quantityAvailable = availableForSale;
        // A null or empty list gives false, and any entry gives true, even one whose amount is
        // zero.
        this.discountApplied = discounts != null && !discounts.isEmpty();
    }
}
