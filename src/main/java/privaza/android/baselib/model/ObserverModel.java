/*
 * Pairs an on string with an action string and an enabled flag, all public, and carries them
 * through a Parcel as two strings followed by one byte for the flag.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ObserverModel implements Parcelable {

    public static final Creator<ObserverModel> CREATOR = new Creator<ObserverModel>() {
        @Override
        public ObserverModel createFromParcel(Parcel in) {
            return new ObserverModel(in);
        }

        @Override
        public ObserverModel[] newArray(int size) {
            return new ObserverModel[size];
        }
    };
    public String on;
    public String action;
    public boolean enabled;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(on);
        dest.writeString(action);
        // The flag goes last as a byte of 1 or 0; the constructor reads it last and takes any
        // non-zero byte as true.
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public ObserverModel() {
    }

    protected ObserverModel(Parcel in) {
        on = in.readString();
        action = in.readString();
        enabled = in.readByte() != 0;
    }
}
