/*
 * Carries one banner's data (text fields, an ImageInfo, a CategoryModel, a position and an
 * availability flag) and lets Android copy it between components through Parcelable. Each getter
 * and setter only reads or writes one field. The type_of_banner pair reads and writes link_type. A
 * Parcel holds values without names, so writeToParcel and the Parcel constructor must list the
 * fields in the same order with the same types. CREATOR calls that constructor when the system
 * rebuilds the object.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BannerModel implements Parcelable{
    /**
     * All fifteen strings start null, and writeString accepts null, so an unset field reads back
     * as null rather than as an empty string.
     */
    private String banner_name, banner_id, parent_id, updated_at, description, published_at, banner_url, web_url, view_type, image_type, start_time, end_time, link_type, tags, extraDetails;
    private ImageInfo imageInfo;
    /**
     * position defaults to 0, so a banner never given a position looks the same as one placed at
     * 0.
     */
    private int position;
    private boolean isAvailable;
    private CategoryModel categoryModel;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    /**
     * Backed by link_type, which is the field the parcel writes and reads under that name.
     */
    public String getType_of_banner() {
        return link_type;
    }

    public void setType_of_banner(String link_type) {
        this.link_type = link_type;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public String getView_type() {
        return view_type;
    }

    public void setView_type(String view_type) {
        this.view_type = view_type;
    }

    public String getImage_type() {
        return image_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public String getExtraDetails() {
        return extraDetails;
    }

    public void setExtraDetails(String extraDetails) {
        this.extraDetails = extraDetails;
    }

    public BannerModel() {
    }

    /**
     * Android calls createFromParcel to rebuild a banner and newArray to make typed arrays; the
     * Parcelable contract needs this public static field named CREATOR.
     */
    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(banner_id);
        dest.writeString(parent_id);
        dest.writeString(banner_name);
        // writeParcelable records the class name before the object, so a null imageInfo is written
        // too and read back as null; ImageInfo must implement Parcelable.
        dest.writeParcelable(imageInfo, flags);
        dest.writeInt(position);
        dest.writeString(published_at);
        dest.writeString(updated_at);
        dest.writeString(description);
        dest.writeString(view_type);
        dest.writeString(banner_url);
        dest.writeString(web_url);
        dest.writeString(link_type);
        dest.writeString(image_type);
        // The boolean goes out as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isAvailable ? 1 : 0));
        dest.writeString(tags);
        dest.writeParcelable(categoryModel, flags);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(extraDetails);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing the order on only one
     * side shifts every later read, e.g. swapping published_at and updated_at would silently
     * exchange the two dates.
     */
    protected BannerModel(Parcel in) {
        banner_id = in.readString();
        parent_id = in.readString();
        banner_name = in.readString();
        // The ImageInfo class loader lets the parcel find the nested class named in the data when
        // rebuilding it.
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        position = in.readInt();
        published_at = in.readString();
        updated_at = in.readString();
        description = in.readString();
        view_type = in.readString();
        banner_url = in.readString();
        web_url = in.readString();
        link_type = in.readString();
        image_type = in.readString();
        isAvailable = in.readByte() != 0;
        tags = in.readString();
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
        start_time = in.readString();
        end_time = in.readString();
        extraDetails = in.readString();
    }
}
