/*
 * Holds one image record (ids, source URLs, type, an optional video URL, timestamps and a
 * position) and flattens it into an Android Parcel, so it can move between components or sit
 * inside ProductModel and Variant parcels. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them. CREATOR is the hook Android uses to rebuild instances.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image (or video) of a product or variant.
 */
public class ImageInfo implements Parcelable {

    private String id;
    private String imageId;
    private String src;
    private String originalSrc;
    private String type;
    private String videoUrl;
    private String created_at;
    private String updated_at;
    private int position;

    public ImageInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOriginalSrc() {
        return originalSrc;
    }

    public void setOriginalSrc(String originalSrc) {
        this.originalSrc = originalSrc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sets only the three image identifiers; the other strings stay null and position stays 0.
     */
    public ImageInfo(String imageId, String src, String originalSrc) {
        this.imageId = imageId;
        this.src = src;
        this.originalSrc = originalSrc;
    }

    /**
     * Reads eight strings and then the int position, in the order writeToParcel wrote them.
     * Adding, dropping or moving a field in one method but not the other shifts every later value.
     */
    protected ImageInfo(Parcel in) {
        id = in.readString();
        imageId = in.readString();
        src = in.readString();
        originalSrc = in.readString();
        type = in.readString();
        videoUrl = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        position = in.readInt();
    }

    /**
     * Null strings survive the round trip, because writeString marks a null and readString returns
     * it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imageId);
        dest.writeString(src);
        dest.writeString(originalSrc);
        dest.writeString(type);
        dest.writeString(videoUrl);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeInt(position);
    }

    /**
     * 0 tells Android the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name to unparcel ImageInfo. ProductModel and
     * Variant also pass it to createTypedArrayList when they read their image lists.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
