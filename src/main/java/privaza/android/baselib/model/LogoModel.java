/*
 * Holds a logo's image path, position and type strings and a show flag, and carries them through a
 * Parcel. writeToParcel writes path, position and type, then the flag as one byte. The Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LogoModel implements Parcelable {

    public static final Creator<LogoModel> CREATOR = new Creator<LogoModel>() {
        @Override
        public LogoModel createFromParcel(Parcel in) {
            return new LogoModel(in);
        }

        @Override
        public LogoModel[] newArray(int size) {
            return new LogoModel[size];
        }
    };
    private String logo_path;
    private String position;
    private String type;
    /**
     * Defaults to false until setShow or a parcel read sets it.
     */
    private boolean show;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logo_path);
        dest.writeString(position);
        dest.writeString(type);
        // Written as 1 or 0; the constructor treats any non-zero byte as true.
        dest.writeByte((byte) (show ? 1 : 0));
    }

    public LogoModel() {
    }

    /**
     * The order must stay path, position, type, flag to match writeToParcel.
     */
    protected LogoModel(Parcel in) {
        logo_path = in.readString();
        position = in.readString();
        type = in.readString();
        show = in.readByte() != 0;
    }
}
