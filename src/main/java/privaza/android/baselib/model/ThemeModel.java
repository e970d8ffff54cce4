/*
 * Describes the app's look and navigation settings: colors kept as strings, a nested logo model, a
 * layout type, drawer, tab-bar and header toggles, and a submenu depth. It is a mutable Parcelable
 * bean whose Parcel constructor mirrors writeToParcel field by field. The nested LogoModel is
 * parceled inline in the same stream through its own CREATOR, so its format is part of this one.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeModel implements Parcelable {

    /**
     * Colors are held as raw strings; this class neither parses nor validates them, so their
     * format is whatever the caller sets.
     */
    private String bg_color;
    private String text_color;
    private String secondary_bg_color;
    private String secondary_text_color;
    private String icon_color;
    private LogoModel logoModel;
    private boolean showText;
    private String layout_type;
    private boolean drawer;
    private boolean hide_tabbar;
    /**
     * A plain int with no range check; it is zero until set.
     */
    private int submenu_levels;
    private boolean show_cart_on_header;
    private boolean show_search_on_top;

    public boolean isShow_cart_on_header() {
        return show_cart_on_header;
    }

    public void setShow_cart_on_header(boolean show_cart_on_header) {
        this.show_cart_on_header = show_cart_on_header;
    }

    public String getSecondary_bg_color() {
        return secondary_bg_color;
    }

    public void setSecondary_bg_color(String secondary_bg_color) {
        this.secondary_bg_color = secondary_bg_color;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public void setIcon_color(String icon_color) {
        this.icon_color = icon_color;
    }

    public LogoModel getLogoModel() {
        return logoModel;
    }

    public void setLogoModel(LogoModel logoModel) {
        this.logoModel = logoModel;
    }

    public String getSecondary_text_color() {
        return secondary_text_color;
    }

    public void setSecondary_text_color(String secondary_text_color) {
        this.secondary_text_color = secondary_text_color;
    }

    public boolean isShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public void setLayout_type(String layout_type) {
        this.layout_type = layout_type;
    }

    public boolean getDrawer() {
        return drawer;
    }

    public void setDrawer(boolean drawer) {
        this.drawer = drawer;
    }

    public int getSubmenu_levels() {
        return submenu_levels;
    }

    public void setSubmenu_levels(int submenu_levels) {
        this.submenu_levels = submenu_levels;
    }

    public boolean getHide_tabbar() {
        return hide_tabbar;
    }

    public void setHide_tabbar(boolean hide_tabbar) {
        this.hide_tabbar = hide_tabbar;
    }

    public boolean isShow_search_on_top() {
        return show_search_on_top;
    }

    public void setShow_search_on_top(boolean show_search_on_top) {
        this.show_search_on_top = show_search_on_top;
    }

    public ThemeModel() {
    }

    /**
     * Reads in writeToParcel's order: five color strings, the logo, showText, layout type, drawer,
     * hide_tabbar and submenu levels. A mismatch in order on either side shifts every later read.
     */
    protected ThemeModel(Parcel in) {
        this.bg_color = in.readString();
        this.text_color = in.readString();
        this.secondary_bg_color = in.readString();
        this.secondary_text_color = in.readString();
        this.icon_color = in.readString();
        // Uses LogoModel's class loader so the nested parcelable can be resolved; a logo written
        // as null reads back as null.
        this.logoModel = in.readParcelable(LogoModel.class.getClassLoader());
        // Any nonzero byte reads back as true, matching the 1 or 0 that writeToParcel stores.
        this.showText = in.readByte() != 0;
        this.layout_type = in.readString();
        this.drawer = in.readByte() != 0;
        this.hide_tabbar = in.readByte() != 0;
        this.submenu_levels = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as one byte, 1 or 0, to match the readByte() != 0 checks in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bg_color);
        dest.writeString(text_color);
        dest.writeString(secondary_bg_color);
        dest.writeString(secondary_text_color);
        dest.writeString(icon_color);
        // writeParcelable stores the logo's class name followed by its own fields inline, so
        // LogoModel's write and read order is part of this stream as well.
        dest.writeParcelable(logoModel, flags);
        dest.writeByte((byte) (showText ? 1 : 0));
        dest.writeString(layout_type);
        dest.writeByte((byte) (drawer ? 1 : 0));
        dest.writeByte((byte) (hide_tabbar ? 1 : 0));
        dest.writeInt(submenu_levels);
    }

    /**
     * Android finds this static field by name to unparcel ThemeModel, so its name and type must
     * stay as they are.
     */
    public static final Parcelable.Creator<ThemeModel> CREATOR = new Parcelable.Creator<ThemeModel>() {
        @Override
        public ThemeModel createFromParcel(Parcel source) {
            return new ThemeModel(source);
        }

        @Override
        public ThemeModel[] newArray(int size) {
            return new ThemeModel[size];
        }
    };
}
