/*
 * Carries one key and value metadata entry, with its value type and namespace, all as strings in
 * public fields. It moves between components as a Parcel, writing key, value, value type and
 * namespace in that order and reading them back the same way through CREATOR.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MetaFieldModel implements Parcelable {

    public String key;
    public String value;
    public String valueType;
    public String namespace;

    public MetaFieldModel(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(valueType);
        dest.writeString(namespace);
    }

    public static final Creator<MetaFieldModel> CREATOR = new Creator<MetaFieldModel>() {
        @Override
        public MetaFieldModel createFromParcel(Parcel in) {
            return new MetaFieldModel(in);
        }

        @Override
        public MetaFieldModel[] newArray(int size) {
            return new MetaFieldModel[size];
        }
    };

    /**
     * Reads the four strings in the order writeToParcel writes them. All four are strings, so
     * swapping any two would silently swap their contents with no error.
     */
    protected  MetaFieldModel(Parcel in){
        this.key = in.readString();
        this.value = in.readString();
        this.valueType = in.readString();
        this.namespace = in.readString();
    }
}
