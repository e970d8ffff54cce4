/*
 * Represents one cart line: the product, the chosen variant and quantity, stock and sale flags,
 * custom attributes in an ordered map, and selling-plan and subscription details. Most state is
 * set and read through plain accessors. The Parcel constructor and writeToParcel move the product,
 * variant, position, quantity, note, flags and custom attributes in one fixed order, and CREATOR
 * lets the framework rebuild an item from that parcel.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.List;

public class ShoppingCartItem implements Parcelable {

    private ProductModel product;
    private List<CartLineDetailsModel> cartLineDetailsModel;
    /**
     * The variant is stored both as an index and as an id; the class keeps no link between them,
     * so callers must keep the two consistent.
     */
    private int variantIndex;
    private String variant_id;
    private String line_item_unique_id;
    private int position;
    private int quantity;
    private int avail_quantity;
    private String extra_display_note;
    private boolean isAvailableForSale;
    /**
     * A LinkedHashMap keeps attributes in insertion order, and that order also survives parceling
     * because the map is written as a Serializable.
     */
    private LinkedHashMap<String, String> customAttributes;
    private boolean isOutOfStock;
    private String selling_plan_id;
    private int has_discount_allocation;
    private String cartLineItemId;
    /**
     * selling_plan_name and subscriptionString default to "" and subscriptionOnly to "0", so their
     * getters return non-null values until a setter stores null.
     */
    private String selling_plan_name = "";

    private String subscriptionString="";
    private String subscriptionOnly = "0";

    public List<CartLineDetailsModel> getCartLineDetailsModel() {
        return cartLineDetailsModel;
    }

    public void setCartLineDetailsModel(List<CartLineDetailsModel> cartLineDetailsModel) {
        this.cartLineDetailsModel = cartLineDetailsModel;
    }

    public int getHas_discount_allocation() {
        return has_discount_allocation;
    }

    public void setHas_discount_allocation(int has_discount_allocation) {
        this.has_discount_allocation = has_discount_allocation;
    }

    public String getCartLineItemId() {
        return cartLineItemId;
    }

    public void setCartLineItemId(String cartLineItemId) {
        this.cartLineItemId = cartLineItemId;
    }

    public String getSelling_plan_name() {
        return selling_plan_name;
    }

    public void setSelling_plan_name(String selling_plan_name) {
        this.selling_plan_name = selling_plan_name;
    }

    public ShoppingCartItem() {

    }

    /**
     * Reads in writeToParcel's order: product, variant index and id, unique id, position,
     * quantity, note, sale flag, attributes, stock flag. A change to either method needs the same
     * change at the same place in the other.
     */
    protected ShoppingCartItem(Parcel in) {
        // Passing ProductModel's class loader lets readParcelable find ProductModel's CREATOR; a
        // product written as null comes back as null.
        this.product = in.readParcelable(ProductModel.class.getClassLoader());
        this.variantIndex = in.readInt();
        this.variant_id = in.readString();
        this.line_item_unique_id = in.readString();
        this.position = in.readInt();
        this.quantity = in.readInt();
        this.extra_display_note = in.readString();
        // Booleans travel as a single byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        this.isAvailableForSale = in.readByte() != 0;
        // readSerializable returns an Object, so this raw cast is unchecked; it holds for parcels
        // produced by writeToParcel, which writes a LinkedHashMap here.
        this.customAttributes = (LinkedHashMap)in.readSerializable();
        this.isOutOfStock = in.readByte() != 0;
    }

    public String getSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(String subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    public String getSubscriptionString() {
        return subscriptionString;
    }

    public void setSubscriptionString(String subscriptionString) {
        this.subscriptionString = subscriptionString;
    }

    public String getSelling_plan_id() {
        return selling_plan_id;
    }

    public void setSelling_plan_id(String selling_plan_id) {
        this.selling_plan_id = selling_plan_id;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean outOfStock) {
        this.isOutOfStock = outOfStock;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Returns avail_quantity, a count kept apart from the chosen quantity; this class never
     * compares the two.
     */
    public int getAvailQuantity() {
        return avail_quantity;
    }

    public void setAvailQuantity(int quantity) {
        this.avail_quantity = quantity;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public LinkedHashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(LinkedHashMap<String, String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public String getExtra_display_note() {
        return extra_display_note;
    }

    public void setExtra_display_note(String extra_display_note) {
        this.extra_display_note = extra_display_note;
    }

    public String getLine_item_unique_id() {
        return line_item_unique_id;
    }

    public void setLine_item_unique_id(String line_item_unique_id) {
        this.line_item_unique_id = line_item_unique_id;
    }

    public boolean isAvailableForSale() {
        return isAvailableForSale;
    }

    public void setAvailableForSale(boolean availableForSale) {
        isAvailableForSale = availableForSale;
    }

    /**
     * Android looks up this static field by name to unparcel ShoppingCartItem, so its name and
     * type must stay fixed.
     */
    public static final Creator<ShoppingCartItem> CREATOR = new Creator<ShoppingCartItem>() {
        @Override
        public ShoppingCartItem createFromParcel(Parcel in) {
            return new ShoppingCartItem(in);
        }

        @Override
        public ShoppingCartItem[] newArray(int size) {
            return new ShoppingCartItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the product's class name before its fields, which is what lets
        // readParcelable pick the right CREATOR on the way back.
        dest.writeParcelable(product, flags);
        dest.writeInt(variantIndex);
        dest.writeString(variant_id);
        dest.writeString(line_item_unique_id);
        dest.writeInt(position);
        dest.writeInt(quantity);
        dest.writeString(extra_display_note);
        dest.writeByte((byte) (isAvailableForSale ? 1 : 0));
        // writeSerializable uses Java serialization, so every key and value in the map must be
        // serializable; String keys and values are.
        dest.writeSerializable(customAttributes);
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
    }
}
