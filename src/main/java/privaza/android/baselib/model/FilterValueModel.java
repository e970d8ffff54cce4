/*
 * Describes one selectable value inside a filter group: display label, input type, current value,
 * range bounds, default and display hints, an enabled flag, a count and a map from string keys to
 * string lists. It moves between Android components as a Parcel. writeToParcel and the Parcel
 * constructor mirror each other field for field. FilterModel rebuilds its lists of these entries
 * through CREATOR.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterValueModel implements Parcelable {

    /**
     * FilterModel's createTypedArrayList calls rebuild each list entry through this field, so it
     * must stay public, static and named CREATOR.
     */
    public static final Creator<FilterValueModel> CREATOR = new Creator<FilterValueModel>() {
        @Override
        public FilterValueModel createFromParcel(Parcel in) {
            return new FilterValueModel(in);
        }

        @Override
        public FilterValueModel[] newArray(int size) {
            return new FilterValueModel[size];
        }
    };



    private String label;
    private String input_type;
    /**
     * Starts as an empty string only for objects built with the no-arg constructor. The Parcel
     * constructor overwrites it with whatever was written, which is null if setValue(null) ran
     * before parcelling.
     */
    private String value = "";
    private String id;
    private boolean required;
    private String default_values;
    private String display_view;
    private String range_low;
    private String range_high;
    private int position;
    /**
     * Parcelled through Java serialization, so every key and every list inside must be
     * serializable; HashMap, ArrayList and String are.
     */
    private HashMap<String, ArrayList<String>> mapping;
    private boolean is_enabled;
    private int count;


    /**
     * Field order here must match writeToParcel exactly. Each boolean takes one byte, and any
     * non-zero byte reads as true.
     */
    protected FilterValueModel(Parcel in) {
        label = in.readString();
        input_type = in.readString();
        value = in.readString();
        id = in.readString();
        required = in.readByte() != 0;
        default_values = in.readString();
        display_view = in.readString();
        range_low = in.readString();
        range_high = in.readString();
        position = in.readInt();
        // readSerializable returns Object, so this cast is unchecked. The runtime value is
        // whatever writeSerializable stored: a HashMap or null.
        mapping = (HashMap<String, ArrayList<String>>) in.readSerializable();
        is_enabled = in.readByte() != 0;
        count = in.readInt();
    }

    public FilterValueModel() {
    }

    public HashMap<String, ArrayList<String>> getMapping() {
        return mapping;
    }

    public void setMapping(HashMap<String, ArrayList<String>> mapping) {
        this.mapping = mapping;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDefault_values() {
        return default_values;
    }

    public void setDefault_values(String default_values) {
        this.default_values = default_values;
    }

    public String getDisplay_view() {
        return display_view;
    }

    public void setDisplay_view(String display_view) {
        this.display_view = display_view;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isIs_enabled() {
        return is_enabled;
    }

    /** The same flag as a plain getter, so Kotlin callers can write it as the property is_enabled. */
    public boolean getIs_enabled() {
        return is_enabled;
    }

    public void setIs_enabled(boolean is_enabled) {
        this.is_enabled = is_enabled;
    }

    public String getRange_low() {
        return range_low;
    }

    public void setRange_low(String range_low) {
        this.range_low = range_low;
    }

    public String getRange_high() {
        return range_high;
    }

    public void setRange_high(String range_high) {
        this.range_high = range_high;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(input_type);
        dest.writeString(value);
        dest.writeString(id);
        // true becomes 1 and false becomes 0, matching the != 0 test on the read side.
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeString(default_values);
        dest.writeString(display_view);
        dest.writeString(range_low);
        dest.writeString(range_high);
        dest.writeInt(position);
        // Java serialization writes the whole nested map of lists in one call, and a null map is
        // read back as null.
        dest.writeSerializable(mapping);
        dest.writeByte((byte) (is_enabled ? 1 : 0));
        // count is written last and read last; a new field added after it leaves every earlier
        // position unchanged.
        dest.writeInt(count);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
