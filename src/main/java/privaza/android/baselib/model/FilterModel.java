/*
 * Holds one filter group: its id, name and type, the full list of value entries, the entries
 * currently picked, a picked-count and an index. Instances move between Android components as a
 * Parcel. writeToParcel writes the seven fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. clone gives a shallow copy, so the
 * copy and the original share the same two lists.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilterModel implements Parcelable, Cloneable {

    /**
     * Android finds this public static field by name to rebuild instances from a Parcel, so it
     * must stay named CREATOR.
     */
    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return new FilterModel(in);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
    private String id;

    private String name;
    private String type;
    private ArrayList<FilterValueModel> values;
    private ArrayList<FilterValueModel> selectedValues;
    /**
     * Only its setter changes it; nothing here recomputes it from selectedValues, so the count and
     * the list can disagree if only one is updated.
     */
    private int values_selected_count = 0;
    private int indexPosition = 0;

    public FilterModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, then two typed lists, then
     * two ints. A new field must be inserted at the same spot in both methods, or every later read
     * shifts.
     */
    protected FilterModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        values = in.createTypedArrayList(FilterValueModel.CREATOR);
        selectedValues = in.createTypedArrayList(FilterValueModel.CREATOR);
        values_selected_count = in.readInt();
        indexPosition = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<FilterValueModel> getValues() {
        return values;
    }

    public void setValues(ArrayList<FilterValueModel> values) {
        this.values = values;
    }

    public int getValues_selected_count() {
        return values_selected_count;
    }

    public void setValues_selected_count(int values_selected_count) {
        this.values_selected_count = values_selected_count;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public ArrayList<FilterValueModel> getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(ArrayList<FilterValueModel> selectedValues) {
        this.selectedValues = selectedValues;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        // A null list is written as a marker that createTypedArrayList turns back into null, so
        // null survives the round trip.
        dest.writeTypedList(values);
        dest.writeTypedList(selectedValues);
        dest.writeInt(values_selected_count);
        dest.writeInt(indexPosition);
    }
}
