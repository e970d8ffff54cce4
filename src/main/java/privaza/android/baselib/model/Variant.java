/*
 * Describes one purchasable variant of a product: ids, SKU, barcode, timestamps, float prices and
 * weight, int quantity, position, tax and shipping charges, five flags, images, options,
 * metafields and two untyped subscription objects. It travels inside ProductModel's parcel through
 * writeTypedList and Variant.CREATOR, so writeToParcel and the Parcel constructor must keep the
 * same field order. The two Object fields go through Parcel.writeValue, which limits what they may
 * hold.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * One purchasable variant of a product: price, stock, options, images and shipping data.
 */
public class Variant implements Parcelable {

    private String variants_Id;
    private String product_id;
    private String title;
    private String sku;
    private String barcode;
    private String created_at;
    private String updated_at;
    private String weight_unit;
    /**
     * Stored as floats, so a price such as 19.99 is kept as the nearest binary float and parcelled
     * as those same 4 bytes.
     */
    private float price;
    private float original_price;
    private float total_discount;
    private float weight;
    /**
     * Whole numbers that stay 0 until set.
     */
    private int quantity;
    private int position;
    private int productTax;
    private int shippingCharges;
    /**
     * The five flags are false until set and travel as one byte each.
     */
    private boolean quantityCheck;
    private boolean defaultSelected;
    private boolean hasSubscription;
    private boolean taxable;
    private boolean shippingRequires;
    /**
     * Any of these lists may be null; writeTypedList and createTypedArrayList carry a null list
     * through as null.
     */
    private ArrayList<ImageInfo> imageInfoArrayList;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<MetaFieldModel> metaFieldModelArrayList;
    /**
     * Typed Object so any value can be attached, but writeToParcel passes it to writeValue. That
     * call accepts null, strings, boxed primitives, Parcelable, Serializable, lists and maps, and
     * throws for anything else.
     */
    private Object sellingPlanAllocationConnection;
    private Object variantSubscriptionPlanModel;

    /**
     * Leaves strings, lists and objects null, numbers 0 and flags false.
     */
    public Variant() {
    }

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWeight_unit(String weight_unit) {
        this.weight_unit = weight_unit;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProductTax(int productTax) {
        this.productTax = productTax;
    }

    public int getShippingCharges() {
        return shippingCharges;
    }

    public void setShippingCharges(int shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public boolean isShippingRequires() {
        return shippingRequires;
    }

    public void setShippingRequires(boolean shippingRequires) {
        this.shippingRequires = shippingRequires;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this variant.
     */
    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<MetaFieldModel> getMetaFieldModelArrayList() {
        return metaFieldModelArrayList;
    }

    public void setMetaFieldModelArrayList(ArrayList<MetaFieldModel> metaFieldModelArrayList) {
        this.metaFieldModelArrayList = metaFieldModelArrayList;
    }

    public Object getSellingPlanAllocationConnection() {
        return sellingPlanAllocationConnection;
    }

    public void setSellingPlanAllocationConnection(Object sellingPlanAllocationConnection) {
        this.sellingPlanAllocationConnection = sellingPlanAllocationConnection;
    }

    public Object getVariantSubscriptionPlanModel() {
        return variantSubscriptionPlanModel;
    }

    public void setVariantSubscriptionPlanModel(Object variantSubscriptionPlanModel) {
        this.variantSubscriptionPlanModel = variantSubscriptionPlanModel;
    }

    /**
     * Reads in writeToParcel's order: eight strings, four floats, four ints, five flag bytes,
     * three typed lists, then the two values. Any reordering misaligns every later field.
     */
    protected Variant(Parcel in) {
        variants_Id = in.readString();
        product_id = in.readString();
        title = in.readString();
        sku = in.readString();
        barcode = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        weight_unit = in.readString();
        price = in.readFloat();
        original_price = in.readFloat();
        total_discount = in.readFloat();
        weight = in.readFloat();
        quantity = in.readInt();
        position = in.readInt();
        productTax = in.readInt();
        shippingCharges = in.readInt();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        quantityCheck = in.readByte() != 0;
        defaultSelected = in.readByte() != 0;
        hasSubscription = in.readByte() != 0;
        taxable = in.readByte() != 0;
        shippingRequires = in.readByte() != 0;
        // Each list is rebuilt through its element type's CREATOR. ImageInfo, ProductOptions and
        // MetaFieldModel must each read back exactly what they wrote, or this read and every later
        // one is misaligned.
        imageInfoArrayList = in.createTypedArrayList(ImageInfo.CREATOR);
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        metaFieldModelArrayList = in.createTypedArrayList(MetaFieldModel.CREATOR);
        // readValue rebuilds whatever writeValue stored, resolving Parcelable or Serializable
        // classes through Variant's class loader; the (Object) cast changes nothing.
        sellingPlanAllocationConnection = (Object) in.readValue(getClass().getClassLoader());
        variantSubscriptionPlanModel = (Object) in.readValue(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(variants_Id);
        dest.writeString(product_id);
        dest.writeString(title);
        dest.writeString(sku);
        dest.writeString(barcode);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(weight_unit);
        dest.writeFloat(price);
        dest.writeFloat(original_price);
        dest.writeFloat(total_discount);
        dest.writeFloat(weight);
        dest.writeInt(quantity);
        dest.writeInt(position);
        dest.writeInt(productTax);
        dest.writeInt(shippingCharges);
        dest.writeByte((byte) (quantityCheck ? 1 : 0));
        dest.writeByte((byte) (defaultSelected ? 1 : 0));
        dest.writeByte((byte) (hasSubscription ? 1 : 0));
        dest.writeByte((byte) (taxable ? 1 : 0));
        dest.writeByte((byte) (shippingRequires ? 1 : 0));
        dest.writeTypedList(imageInfoArrayList);
        dest.writeTypedList(optionList);
        dest.writeTypedList(metaFieldModelArrayList);
        // writeValue throws if the object is of a type Parcel cannot write. That would abort the
        // whole ProductModel parcel that contains this variant.
        dest.writeValue(sellingPlanAllocationConnection);
        dest.writeValue(variantSubscriptionPlanModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Also used by ProductModel's parcel constructor through
     * createTypedArrayList(Variant.CREATOR).
     */
    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel in) {
            return new Variant(in);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}
