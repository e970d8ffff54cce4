/*
 * Holds a store product: its text fields, timestamps, cursor, flags, main image, and lists of
 * images, variants, options, metafields, linked collections and subscriptions. writeToParcel
 * flattens the whole tree into one Parcel, handing nested ImageInfo, Variant, ProductOptions and
 * MetaFieldModel items to their own writeToParcel. The Parcel constructor reads the same sequence
 * back through each type's CREATOR, so both methods must list the fields in identical order.
 * Public fields (isOutOfStock, the selected-language title and description, the two call flags and
 * selectedVariantId) are set directly by callers and also travel in the parcel.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

import privaza.android.baselib.model.integrations.SubscriptionModel;

/**
 * A store product with its variants, options, images and the listing state of the screens that show it.
 */
public class ProductModel implements Parcelable, Cloneable {

    private String product_id;
    private String title;
    private String description;
    private String vendor;
    private String product_type;
    private String product_type_new;
    private String tags;
    private String created_at;
    private String updated_at;
    private String published_at;
    private String productURL;
    private String productHandle;
    /**
     * Kept as text; this class never parses it.
     */
    private String jsonObject;
    private String excludeProperties;
    private String hiddenProductPrice;
    private String cursor;
    private String ratins;
    /**
     * Public and also reachable through isOutOfStock() and setIsOutOfStock, so direct writes and
     * accessor writes change the same field. It is false by default.
     */
    public boolean isOutOfStock;
    private boolean isAllDetailsAvailable;
    private boolean subscriptionOnly;
    /**
     * Public, null until a caller sets it, and written to the parcel right after the three flag
     * bytes.
     */
    public String product_selected_lang_title;
    public String product_selected_lang_description;
    /**
     * Public flags, false on a new ProductModel(), each carried through the parcel as one byte. A
     * product restored from a parcel keeps their values.
     */
    public boolean rating_api_called;
    public boolean language_api_called;
    private ImageInfo imageInfo;
    private ArrayList<ImageInfo> imageInfoList;
    private ArrayList<Variant> variantList;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<MetaFieldModel> metaFieldModelArrayList;
    /**
     * Both string lists go through writeStringList and createStringArrayList, which keep null as
     * null and build new lists on read.
     */
    private ArrayList<String> linked_collection_ids;
    private ArrayList<String> linked_collection_title;
    /**
     * Parcelled with writeValue, which records a type tag before the contents. It works only if
     * every element is a kind Parcel can write, such as Parcelable or Serializable; otherwise
     * writeToParcel throws.
     */
    private ArrayList<SubscriptionModel> subscription;
    private boolean isAvailable;
    /** The variant picked for this product in the cart. */
    public String selectedVariantId = "";

    /**
     * Leaves every reference field null except selectedVariantId, which starts as "", and every
     * boolean false.
     */
    public ProductModel() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProduct_type_new() {
        return product_type_new;
    }

    public void setProduct_type_new(String product_type_new) {
        this.product_type_new = product_type_new;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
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

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getExcludeProperties() {
        return excludeProperties;
    }

    public void setExcludeProperties(String excludeProperties) {
        this.excludeProperties = excludeProperties;
    }

    public String getHiddenProductPrice() {
        return hiddenProductPrice;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setRatins(String ratins) {
        this.ratins = ratins;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public boolean isAllDetailsAvailable() {
        return isAllDetailsAvailable;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    public boolean isSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(boolean subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    /**
     * Returns the stored list, not a copy, so edits through it change this product and any clone
     * that shares the list.
     */
    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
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

    public ArrayList<String> getLinked_collection_ids() {
        return linked_collection_ids;
    }

    public void setLinked_collection_ids(ArrayList<String> linked_collection_ids) {
        this.linked_collection_ids = linked_collection_ids;
    }

    public void setLinked_collection_title(ArrayList<String> linked_collection_title) {
        this.linked_collection_title = linked_collection_title;
    }

    public void setSubscription(ArrayList<SubscriptionModel> subscription) {
        this.subscription = subscription;
    }

    /**
     * Reads in writeToParcel's order: 17 strings, three flag bytes, the two selected-language
     * strings, two more flag bytes, the main image, four typed lists, two string lists, the
     * subscription value, the availability byte and selectedVariantId. One mismatch shifts every
     * later read, which then either throws or yields wrong values.
     */
    protected ProductModel(Parcel in) {
        product_id = in.readString();
        title = in.readString();
        description = in.readString();
        vendor = in.readString();
        product_type = in.readString();
        product_type_new = in.readString();
        tags = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        published_at = in.readString();
        productURL = in.readString();
        productHandle = in.readString();
        jsonObject = in.readString();
        excludeProperties = in.readString();
        hiddenProductPrice = in.readString();
        cursor = in.readString();
        ratins = in.readString();
        // Booleans travel as bytes: writeToParcel writes 1 or 0, and any non-zero byte reads back
        // as true.
        isOutOfStock = in.readByte() != 0;
        isAllDetailsAvailable = in.readByte() != 0;
        subscriptionOnly = in.readByte() != 0;
        product_selected_lang_title = in.readString();
        product_selected_lang_description = in.readString();
        rating_api_called = in.readByte() != 0;
        language_api_called = in.readByte() != 0;
        // readParcelable needs ImageInfo's class loader to resolve the class name that
        // writeParcelable stored. A null image reads back as null.
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        // createTypedArrayList returns null when writeTypedList was given null, and otherwise
        // builds a new list through the given CREATOR. A restored product therefore never shares
        // list objects with the one that was written.
        imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        variantList = in.createTypedArrayList(Variant.CREATOR);
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        metaFieldModelArrayList = in.createTypedArrayList(MetaFieldModel.CREATOR);
        linked_collection_ids = in.createStringArrayList();
        linked_collection_title = in.createStringArrayList();
        // readValue rebuilds whatever writeValue stored and resolves classes through
        // ProductModel's loader. The generic cast is not checked at runtime, so a wrong element
        // type only surfaces when an element is used.
        subscription = (ArrayList<SubscriptionModel>) in.readValue(getClass().getClassLoader());
        isAvailable = in.readByte() != 0;
        // Read last because it is written last. A null written here reads back as null, not "".
        selectedVariantId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(vendor);
        dest.writeString(product_type);
        dest.writeString(product_type_new);
        dest.writeString(tags);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(published_at);
        dest.writeString(productURL);
        dest.writeString(productHandle);
        dest.writeString(jsonObject);
        dest.writeString(excludeProperties);
        dest.writeString(hiddenProductPrice);
        dest.writeString(cursor);
        dest.writeString(ratins);
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeByte((byte) (isAllDetailsAvailable ? 1 : 0));
        dest.writeByte((byte) (subscriptionOnly ? 1 : 0));
        dest.writeString(product_selected_lang_title);
        dest.writeString(product_selected_lang_description);
        dest.writeByte((byte) (rating_api_called ? 1 : 0));
        dest.writeByte((byte) (language_api_called ? 1 : 0));
        // writeParcelable stores ImageInfo's class name before its fields, which is why the reader
        // passes a class loader; flags are passed through unchanged.
        dest.writeParcelable(imageInfo, flags);
        // writeTypedList writes a count (-1 for null) and then each item without its class name,
        // so the reader must supply the matching CREATOR.
        dest.writeTypedList(imageInfoList);
        dest.writeTypedList(variantList);
        dest.writeTypedList(optionList);
        dest.writeTypedList(metaFieldModelArrayList);
        dest.writeStringList(linked_collection_ids);
        dest.writeStringList(linked_collection_title);
        dest.writeValue(subscription);
        dest.writeByte((byte) (isAvailable ? 1 : 0));
        dest.writeString(selectedVariantId);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are in the parcel.
        return 0;
    }

    /**
     * Android finds this public static field by name when it unparcels a ProductModel.
     */
    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    /** Shallow copy (Object.clone): the copy shares the lists with the original. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
