/*
 * Holds how an image is shown: a view type string, an alignment type string and a pixel width. It
 * carries them through a Parcel in that order. toString renders the three values as one
 * single-quoted, JSON-like string.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageConfigModel implements Parcelable {

    public static final Creator<ImageConfigModel> CREATOR = new Creator<ImageConfigModel>() {
        @Override
        public ImageConfigModel createFromParcel(Parcel in) {
            return new ImageConfigModel(in);
        }

        @Override
        public ImageConfigModel[] newArray(int size) {
            return new ImageConfigModel[size];
        }
    };
    private String image_view_type;
    private String image_alignment_type;
    /**
     * A plain int, so it reads 0 until set.
     */
    private int half_width_px;

    public ImageConfigModel() {
    }

    /**
     * Reads the two strings and then the int, the same order writeToParcel uses.
     */
    protected ImageConfigModel(Parcel in) {
        image_view_type = in.readString();
        image_alignment_type = in.readString();
        half_width_px = in.readInt();
    }

    public String getImage_view_type() {
        return image_view_type;
    }

    public void setImage_view_type(String image_view_type) {
        this.image_view_type = image_view_type;
    }

    public String getImage_alignment_type() {
        return image_alignment_type;
    }

    public void setImage_alignment_type(String image_alignment_type) {
        this.image_alignment_type = image_alignment_type;
    }

    public int getHalf_width_px() {
        return half_width_px;
    }

    public void setHalf_width_px(int half_width_px) {
        this.half_width_px = half_width_px;
    }

    @Override
    public String toString() {
        return "{image_view_type:'" + image_view_type + "',image_alignment_type:'" + image_alignment_type + "',half_width_px:'" + half_width_px + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_view_type);
        dest.writeString(image_alignment_type);
        dest.writeInt(half_width_px);
    }
}
