/*
 * Holds one checkout or order line as built from the given values, and exposes several of them a
 * second time under other field names. The alias fields are assigned the very same references, so
 * the discount list and attribute map read through either name are one object. options, by
 * contrast, is a list of texts built once from the attributes at construction.
 */
package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import privaza.android.baselib.model.ImageInfo;

/**
 * One line of a checkout or order: the variant, its product, quantity, price and attributes.
 */
public class LineItem implements Serializable {

    public final String variantId;
    public final String productId;
    public String title;
    public final String variantTitle;
    public int quantity;
    public final List<CheckoutModel.DiscountAllocation> discountAllocations;
    public BigDecimal price;
    public final ImageInfo image;
    public final HashMap<String, String> customAttributes;
    public final String id;

    // The same values under the other names callers read them by.
    public final String variant;
    public final ImageInfo imageInfo;
    public final List<CheckoutModel.DiscountAllocation> discountLineItem;
    public final HashMap<String, String> properties;
    /** The custom attributes as "key: value" texts, in the map's order. */
    public final List<String> options;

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
        // id always takes the variant id; there is no separate line id.
        this.id = variantId;
        this.variant = variantTitle;
        this.imageInfo = image;
        this.discountLineItem = discountAllocations;
        this.properties = customAttributes;
        this.options = new ArrayList<>();
        // A null map leaves options empty; an entry "size" to "M" gives "size: M", and a null
        // value gives "size: null". Later changes to the map are not reflected in options.
        if (customAttributes != null) {
            for (String key : customAttributes.keySet()) {
                options.add(key + ": " + customAttributes.get(key));
            }
        }
    }
}
