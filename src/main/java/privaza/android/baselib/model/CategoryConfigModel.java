/*
 * Holds display settings for a category: five flags, a title line limit, two thumbnail strings and
 * a ThemeModel. It can be copied with clone or through a Parcel, and each accessor only reads or
 * writes its own field. The parcel writer and the Parcel constructor must keep the same order.
 * That order is the theme first, then the five flags as bytes, then thumbnail_type, the line count
 * and thumbnail_view_type.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryConfigModel implements Parcelable, Cloneable {
    private boolean is_Subcategories_on_plp, show_thumbnail_on_root, show_thumbnail_on_children, show_sub_title, show_title;
    private int title_max_line_count;
    private String thumbnail_view_type, thumbnail_type;
    private ThemeModel theme_model;

    public String getThumbnail_type() {
        return thumbnail_type;
    }

    public void setThumbnail_type(String thumbnail_type) {
        this.thumbnail_type = thumbnail_type;
    }

    public ThemeModel getTheme_model() {
        return theme_model;
    }

    public void setTheme_model(ThemeModel theme_model) {
        this.theme_model = theme_model;
    }

    public boolean isShow_thumbnail_on_root() {
        return show_thumbnail_on_root;
    }

    public void setShow_thumbnail_on_root(boolean show_thumbnail_on_root) {
        this.show_thumbnail_on_root = show_thumbnail_on_root;
    }

    public boolean isShow_thumbnail_on_children() {
        return show_thumbnail_on_children;
    }

    public void setShow_thumbnail_on_children(boolean show_thumbnail_on_children) {
        this.show_thumbnail_on_children = show_thumbnail_on_children;
    }

    public String getThumbnail_view_type() {
        return thumbnail_view_type;
    }

    public void setThumbnail_view_type(String thumbnail_view_type) {
        this.thumbnail_view_type = thumbnail_view_type;
    }

    public int getTitle_max_line_count() {
        return title_max_line_count;
    }

    public void setTitle_max_line_count(int title_max_line_count) {
        this.title_max_line_count = title_max_line_count;
    }

    public boolean isShow_sub_title() {
        return show_sub_title;
    }

    public void setShow_sub_title(boolean show_sub_title) {
        this.show_sub_title = show_sub_title;
    }

    public boolean isShow_title() {
        return show_title;
    }

    public void setShow_title(boolean show_title) {
        this.show_title = show_title;
    }

    public CategoryConfigModel() {
    }

    /**
     * super.clone copies fields one by one, so the copy shares the same ThemeModel object with the
     * original, and a change made to that theme through either shows in both. Because the class
     * implements Cloneable, the catch that returns null is not reached.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {

            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name first, so a null theme_model comes back as null;
        // ThemeModel must implement Parcelable.
        dest.writeParcelable(this.theme_model, flags);
        // Each flag becomes one byte, 1 or 0, in this fixed order: is_Subcategories_on_plp,
        // show_thumbnail_on_root, show_thumbnail_on_children, show_sub_title, show_title.
        dest.writeByte(this.is_Subcategories_on_plp ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_thumbnail_on_root ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_thumbnail_on_children ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_sub_title ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show_title ? (byte) 1 : (byte) 0);
        // thumbnail_type is written before title_max_line_count even though the fields are
        // declared in another order; the reader follows this write order, not the declaration
        // order.
        dest.writeString(this.thumbnail_type);
        dest.writeInt(this.title_max_line_count);
        dest.writeString(this.thumbnail_view_type);
    }

    protected CategoryConfigModel(Parcel in) {
        this.theme_model = in.readParcelable(ThemeModel.class.getClassLoader());
        // Any non-zero byte reads as true, and these five reads must match the five writeByte
        // calls one for one.
        this.is_Subcategories_on_plp = in.readByte() != 0;
        this.show_thumbnail_on_root = in.readByte() != 0;
        this.show_thumbnail_on_children = in.readByte() != 0;
        this.show_sub_title = in.readByte() != 0;
        this.show_title = in.readByte() != 0;
        this.thumbnail_type = in.readString();
        this.title_max_line_count = in.readInt();
        this.thumbnail_view_type = in.readString();
    }

    public static final Creator<CategoryConfigModel> CREATOR = new Creator<CategoryConfigModel>() {
        @Override
        public CategoryConfigModel createFromParcel(Parcel source) {
            return new CategoryConfigModel(source);
        }

        @Override
        public CategoryConfigModel[] newArray(int size) {
            return new CategoryConfigModel[size];
        }
    };

    public boolean isIs_Subcategories_on_plp() {
        return is_Subcategories_on_plp;
    }

    public void setIs_Subcategories_on_plp(boolean is_Subcategories_on_plp) {
        this.is_Subcategories_on_plp = is_Subcategories_on_plp;
    }
}
