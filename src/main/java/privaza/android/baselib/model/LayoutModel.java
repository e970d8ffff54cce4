/*
 * Describes one layout block on a screen: its type and ids, a URL, a name, limits and counts,
 * nested banners, products, child layouts and a category, and flags that track whether requests
 * were sent and whether item decoration was applied. It moves between Android components through a
 * Parcel. writeToParcel writes twenty-three fields in a fixed order. The Parcel constructor and
 * readFromParcel both read them back in that same order; the first builds a new object and the
 * second refills an existing one. The two JSONObject fields are not part of the parcel.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class LayoutModel implements Parcelable {

    /**
     * This class also uses it: layoutModels is rebuilt through it, so parcelling recurses down
     * through every child layout.
     */
    public static final Creator<LayoutModel> CREATOR = new Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel in) {
            return new LayoutModel(in);
        }

        @Override
        public LayoutModel[] newArray(int size) {
            return new LayoutModel[size];
        }
    };

    private String url;
    private ArrayList<BannerModel> list;
    private String name;
    private int limit;
    /**
     * Held separately from limit and parcelled right after it; this class never copies one into
     * the other.
     */
    private int originalLimit;
    private String type;
    private String id;
    private String layout_id;
    private ArrayList<ProductModel> productModel;
    /**
     * Child layouts. Each one is parcelled with all of its own nested lists, so the parcel grows
     * with the whole tree.
     */
    private ArrayList<LayoutModel> layoutModels;
    private CategoryModel categoryModel;
    /**
     * These three flags start false and are parcelled, so a rebuilt copy keeps whether requests
     * were already sent and whether decoration was applied.
     */
    private boolean is_request_sent = false;
    private boolean is_api_request_sent = false;
    private boolean is_item_decorated = false;
    private int shelf_multiplier;
    private int position;
    private int selected_postion;
    private String extra_details;
    private String timer;
    private int rowCount;
    private boolean display_title;
    private boolean cache_disabled;
    private String bg_color;
    /**
     * Neither JSONObject is written by writeToParcel or read back, so a copy built from a parcel
     * has both null.
     */
    private JSONObject configurationBanner, extra_details_object;


    public LayoutModel() {
    }

    /**
     * Must mirror writeToParcel step for step. The order is the url, five ints, four strings, the
     * cache flag, extra details, three typed lists, the category, position, four flags and the
     * last two strings. Any mismatch shifts every later read.
     */
    protected LayoutModel(Parcel in) {
        url = in.readString();
        limit = in.readInt();
        originalLimit = in.readInt();
        shelf_multiplier = in.readInt();
        rowCount = in.readInt();
        selected_postion = in.readInt();
        type = in.readString();
        id = in.readString();
        layout_id = in.readString();
        name = in.readString();
        cache_disabled = in.readByte() != 0;
        extra_details = in.readString();
        list = in.createTypedArrayList(BannerModel.CREATOR);
        productModel = in.createTypedArrayList(ProductModel.CREATOR);
        layoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
        // readParcelable needs a class loader to find the stored class's CREATOR; CategoryModel's
        // own loader can see that class. A null category written by writeParcelable comes back as
        // null.
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
        position = in.readInt();
        is_request_sent = in.readByte() != 0;
        is_api_request_sent = in.readByte() != 0;
        is_item_decorated = in.readByte() != 0;
        display_title = in.readByte() != 0;
        timer = in.readString();
        bg_color = in.readString();
    }

    public JSONObject getExtra_details_object() {
        return extra_details_object;
    }

    public void setExtra_details_object(JSONObject extra_details_object) {
        this.extra_details_object = extra_details_object;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public JSONObject getConfigurationBanner() {
        return configurationBanner;
    }

    public void setConfigurationBanner(JSONObject configurationBanner) {
        this.configurationBanner = configurationBanner;
    }

    public int getOriginalLimit() {
        return originalLimit;
    }

    public void setOriginalLimit(int originalLimit) {
        this.originalLimit = originalLimit;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public boolean isIs_item_decorated() {
        return is_item_decorated;
    }

    public void setIs_item_decorated(boolean is_item_decorated) {
        this.is_item_decorated = is_item_decorated;
    }

    public boolean isIs_request_sent() {
        return is_request_sent;
    }

    public void setIs_request_sent(boolean is_request_sent) {
        this.is_request_sent = is_request_sent;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<BannerModel> getList() {
        return list;
    }

    public void setList(ArrayList<BannerModel> list) {
        this.list = list;
    }

    public ArrayList<ProductModel> getProductModel() {
        return productModel;
    }

    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<LayoutModel> getLayoutModels() {
        return layoutModels;
    }

    public void setLayoutModels(ArrayList<LayoutModel> layoutModels) {
        this.layoutModels = layoutModels;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public boolean isCache_disabled() {
        return cache_disabled;
    }

    public void setCache_disabled(boolean cache_disabled) {
        this.cache_disabled = cache_disabled;
    }

    public boolean isIs_api_request_sent() {
        return is_api_request_sent;
    }

    public void setIs_api_request_sent(boolean is_api_request_sent) {
        this.is_api_request_sent = is_api_request_sent;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getShelf_multiplier() {
        return shelf_multiplier;
    }

    public void setShelf_multiplier(int shelf_multiplier) {
        this.shelf_multiplier = shelf_multiplier;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getSelected_postion() {
        return selected_postion;
    }

    public void setSelected_postion(int selected_postion) {
        this.selected_postion = selected_postion;
    }

    public boolean isDisplay_title() {
        return display_title;
    }

    public void setDisplay_title(boolean display_title) {
        this.display_title = display_title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(limit);
        dest.writeInt(originalLimit);
        dest.writeInt(shelf_multiplier);
        dest.writeInt(rowCount);
        dest.writeInt(selected_postion);
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(layout_id);
        dest.writeString(name);
        dest.writeByte((byte) (cache_disabled ? 1 : 0));
        dest.writeString(extra_details);
        // Each list is written as a length, or as a null marker, followed by each element through
        // its own writeToParcel.
        dest.writeTypedList(list);
        dest.writeTypedList(productModel);
        dest.writeTypedList(layoutModels);
        // writeParcelable records the class name before the data, which is why the read side uses
        // readParcelable with a class loader and not CategoryModel.CREATOR directly.
        dest.writeParcelable(categoryModel, flags);
        dest.writeInt(position);
        dest.writeByte((byte) (is_request_sent ? 1 : 0));
        dest.writeByte((byte) (is_api_request_sent ? 1 : 0));
        dest.writeByte((byte) (is_item_decorated ? 1 : 0));
        dest.writeByte((byte) (display_title ? 1 : 0));
        dest.writeString(timer);
        dest.writeString(bg_color);
    }

    /**
     * Refills this existing object from a Parcel using the same read order as the Parcel
     * constructor, so all three methods must change together. Fields outside the parcel, the two
     * JSONObjects, keep whatever values they already had.
     */
    public void readFromParcel(Parcel in) {
        url = in.readString();
        limit = in.readInt();
        originalLimit = in.readInt();
        shelf_multiplier = in.readInt();
        rowCount = in.readInt();
        selected_postion = in.readInt();
        type = in.readString();
        id = in.readString();
        layout_id = in.readString();
        name = in.readString();
        cache_disabled = in.readByte() != 0;
        extra_details = in.readString();
        // Replaces the current lists with new ones; it does not merge entries into them.
        list = in.createTypedArrayList(BannerModel.CREATOR);
        productModel = in.createTypedArrayList(ProductModel.CREATOR);
        layoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
        position = in.readInt();
        is_request_sent = in.readByte() != 0;
        is_api_request_sent = in.readByte() != 0;
        is_item_decorated = in.readByte() != 0;
        display_title = in.readByte() != 0;
        timer = in.readString();
        bg_color = in.readString();
    }
}
