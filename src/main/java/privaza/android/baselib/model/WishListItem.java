/*
 * Records a product saved to a wish list, together with the chosen variant index and id, a
 * position and an availability flag. It is a Parcelable bean whose Parcel constructor reads the
 * five fields in the order writeToParcel writes them, and CREATOR lets the framework rebuild an
 * item from a parcel.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WishListItem implements Parcelable {

    private int variantIndex;
    /**
     * Starts as "" so the getter returns non-null for a default-constructed item; a parcel round
     * trip still returns null if null was written.
     */
    private String variant_id = "";
    private int position;
    private boolean isAvailable_onStore;
    private ProductModel mProduct;

    public WishListItem() {
    }

    /**
     * Order is index, variant id, position, availability byte, then product; the product comes
     * last and is read with ProductModel's class loader so its CREATOR can be found.
     */
    protected WishListItem(Parcel in) {
        this.variantIndex = in.readInt();
        this.variant_id = in.readString();
        this.position = in.readInt();
        this.isAvailable_onStore = in.readByte() != 0;
        this.mProduct = in.readParcelable(ProductModel.class.getClassLoader());
    }

    public ProductModel getProduct() {
        return mProduct;
    }

    public void setProduct(ProductModel mProduct) {
        this.mProduct = mProduct;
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

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public boolean isAvailable_onStore() {
        return isAvailable_onStore;
    }

    public void setIsAvailable_onStore(boolean isAvailable_onStore) {
        this.isAvailable_onStore = isAvailable_onStore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.variantIndex);
        dest.writeString(this.variant_id);
        dest.writeInt(this.position);
        // Availability is stored as one byte, 1 or 0, and the Parcel constructor treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.isAvailable_onStore ? 1 : 0));
        dest.writeParcelable(this.mProduct, flags);
    }

    /**
     * Android looks up this field by name to unparcel WishListItem, so its name and type must not
     * change.
     */
    public static final Creator<WishListItem> CREATOR = new Creator<WishListItem>() {
        @Override
        public WishListItem createFromParcel(Parcel in) {
            return new WishListItem(in);
        }

        @Override
        public WishListItem[] newArray(int size) {
            return new WishListItem[size];
        }
    };
}
