/*
 * Holds one option of a product (its ids, name, position and list of values, each with a
 * translated counterpart) as a plain mutable bean that can be passed between Android components as
 * a Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, and CREATOR joins the two so the framework can rebuild instances from a parcel.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductOptions implements Parcelable {

    private String options_id;
    private String variant_id;
    private String name;
    private String translated_name;
    private int position;
    private String product_id;
    /**
     * values and translated_values are two separate lists; nothing here checks that they have the
     * same length or matching order.
     */
    private ArrayList<String> values;
    private ArrayList<String> translated_values;

    public String getOptions_id() {
        return options_id;
    }

    public void setOptions_id(String options_id) {
        this.options_id = options_id;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public String getTranslated_name() {
        return translated_name;
    }

    public void setTranslated_name(String translated_name) {
        this.translated_name = translated_name;
    }

    public ArrayList<String> getTranslated_values() {
        return translated_values;
    }

    public void setTranslated_values(ArrayList<String> translated_values) {
        this.translated_values = translated_values;
    }

    public ProductOptions(){
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them; adding, removing or reordering
     * a field on one side but not the other shifts every later read and yields a garbled object.
     */
    protected ProductOptions(Parcel in) {
        this.options_id = in.readString();
        this.variant_id = in.readString();
        this.name = in.readString();
        this.translated_name = in.readString();
        this.position = in.readInt();
        this.product_id = in.readString();
        // createStringArrayList returns null for a list that was written as null, so both lists
        // come back from a round trip as null, not as empty lists.
        this.values = in.createStringArrayList();
        this.translated_values = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(options_id);
        dest.writeString(variant_id);
        dest.writeString(name);
        dest.writeString(translated_name);
        dest.writeInt(position);
        dest.writeString(product_id);
        dest.writeStringList(values);
        dest.writeStringList(translated_values);
    }

    /**
     * Android finds this public static field by its name when unparceling ProductOptions, so its
     * name and type must stay as they are.
     */
    public static final Parcelable.Creator<ProductOptions> CREATOR = new Parcelable.Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel source) {
            return new ProductOptions(source);
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };
}
