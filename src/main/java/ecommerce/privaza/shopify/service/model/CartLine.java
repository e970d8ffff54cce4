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
    }
}
