package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import privaza.android.baselib.model.ImageInfo;

/**
 * One line of a checkout or order: the variant, its product, quantity, price and attributes.
 */
public class LineItem implements Serializable {

    public final String variantId;
    public final String productId;
    public final String title;
    public final String variantTitle;
    public final int quantity;
    public final List<CheckoutModel.DiscountAllocation> discountAllocations;
    public final BigDecimal price;
    public final ImageInfo image;
    public final HashMap<String, String> customAttributes;
    public final String id;

    public LineItem(String variantId, String productId, String title, String variantTitle, int quantity,
                    List<CheckoutModel.DiscountAllocation> discountAllocations, BigDecimal price, ImageInfo image,
                    HashMap<String, String> customAttributes) {
        this.variantId = variantId;
        this.productId = productId;
        this.title = title;
        this.variantTitle = variantTitle;
        this.quantity = quantity;
        this.discountAllocations = discountAllocations;
        this.price = price;
        this.image = image;
        this.customAttributes = customAttributes;
        this.id = variantId;
    }
}
