/*
 * Describes one live stream as the server sends it: times as numbers, video and player settings as
 * strings, an id, name, version and status, a list of ArrangementInfo, an embedded AgoraInfo and a
 * list of InfluencerInfo. Gson fills the annotated fields from JSON, and viewType is a local field
 * with a default. The Parcelable methods copy every field to and from a Parcel in one fixed order,
 * with AgoraInfo nested through its own CREATOR, so the object can be handed between Android
 * components.
 */
package privaza.android.baselib.model.livestream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Live Stream info
 */
public class LiveStreamInfo implements Parcelable {

    /**
     * Times are Integer so that an absent JSON value stays null instead of 0; nothing here
     * converts them, so their unit is whatever the server sends.
     */
    @SerializedName("last_modified")
    @Expose
    private Integer lastModified;
    @SerializedName("live_sale_end_time")
    @Expose
    private Integer liveSaleEndTime;
    @SerializedName("start_time")
    @Expose
    private Integer startTime;
    @SerializedName("end_time")
    @Expose
    private Integer endTime;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;
    /**
     * The wss fields, wowzVideoUrl and the host, stream, application and port fields are plain
     * strings kept as received; nothing here checks or combines them.
     */
    @SerializedName("wss_target_name")
    @Expose
    private String wssTargetName;
    @SerializedName("wss_video_url")
    @Expose
    private String wssVideoUrl;
    @SerializedName("wowz_video_url")
    @Expose
    private String wowzVideoUrl;
    @SerializedName("wss_license")
    @Expose
    private String wssLicense;
    @SerializedName("wss_license_android")
    @Expose
    private String wssLicenseAndroid;
    @SerializedName("wss_license_android_package_id")
    @Expose
    private String wssLicenseAndroidPackageId;
    @SerializedName("wss_license_ios")
    @Expose
    private String wssLicenseIos;
    @SerializedName("wss_license_ios_bundle_id")
    @Expose
    private String wssLicenseIosBundleId;
    @SerializedName("wss_code")
    @Expose
    private String wssCode;
    @SerializedName("host_address")
    @Expose
    private String hostAddress;
    @SerializedName("stream_name")
    @Expose
    private String streamName;
    @SerializedName("application_name")
    @Expose
    private String applicationName;
    /**
     * Held as a String, so a caller needing a numeric port must parse it and handle a missing or
     * non-numeric value.
     */
    @SerializedName("port_number")
    @Expose
    private String portNumber;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Bound to the JSON key arrangement but named arrangementInfo, and its accessors are
     * getArrangement and setArrangement. It stays null until Gson or the setter fills it, but
     * reading from a Parcel always leaves it a list.
     */
    @SerializedName("arrangement")
    @Expose
    private List<ArrangementInfo> arrangementInfo = null;
    @SerializedName("agora")
    @Expose
    private AgoraInfo agora;
    /**
     * Also null until set; reading from a Parcel replaces it with a new list.
     */
    @SerializedName("influencers")
    @Expose
    private List<InfluencerInfo> influencers = null;
    /**
     * Unlike every other field it has no SerializedName or Expose, and it starts at 1 unless set;
     * it still travels through the Parcel as the last value.
     */
    private int viewType = 1;


    /**
     * Leaves every field at its initializer: viewType is 1 and all the rest are null.
     */
    public LiveStreamInfo() {
    }

    public Integer getLastModified() {
        return lastModified;
    }

    public void setLastModified(Integer lastModified) {
        this.lastModified = lastModified;
    }

    public Integer getLiveSaleEndTime() {
        return liveSaleEndTime;
    }

    public void setLiveSaleEndTime(Integer liveSaleEndTime) {
        this.liveSaleEndTime = liveSaleEndTime;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }

    public Integer getEndTime() {
        return endTime;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getWssTargetName() {
        return wssTargetName;
    }

    public void setWssTargetName(String wssTargetName) {
        this.wssTargetName = wssTargetName;
    }

    public String getWssVideoUrl() {
        return wssVideoUrl;
    }

    public void setWssVideoUrl(String wssVideoUrl) {
        this.wssVideoUrl = wssVideoUrl;
    }

    public String getWowzVideoUrl() {
        return wowzVideoUrl;
    }

    public void setWowzVideoUrl(String wowzVideoUrl) {
        this.wowzVideoUrl = wowzVideoUrl;
    }

    public String getWssLicense() {
        return wssLicense;
    }

    public void setWssLicense(String wssLicense) {
        this.wssLicense = wssLicense;
    }

    public String getWssLicenseAndroid() {
        return wssLicenseAndroid;
    }

    public void setWssLicenseAndroid(String wssLicenseAndroid) {
        this.wssLicenseAndroid = wssLicenseAndroid;
    }

    public String getWssLicenseAndroidPackageId() {
        return wssLicenseAndroidPackageId;
    }

    public void setWssLicenseAndroidPackageId(String wssLicenseAndroidPackageId) {
        this.wssLicenseAndroidPackageId = wssLicenseAndroidPackageId;
    }

    public String getWssLicenseIos() {
        return wssLicenseIos;
    }

    public void setWssLicenseIos(String wssLicenseIos) {
        this.wssLicenseIos = wssLicenseIos;
    }

    public String getWssLicenseIosBundleId() {
        return wssLicenseIosBundleId;
    }

    public void setWssLicenseIosBundleId(String wssLicenseIosBundleId) {
        this.wssLicenseIosBundleId = wssLicenseIosBundleId;
    }

    public String getWssCode() {
        return wssCode;
    }

    public void setWssCode(String wssCode) {
        this.wssCode = wssCode;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<ArrangementInfo> getArrangement() {
        return arrangementInfo;
    }

    public void setArrangement(List<ArrangementInfo> arrangement) {
        this.arrangementInfo = arrangement;
    }

    public AgoraInfo getAgora() {
        return agora;
    }

    public void setAgora(AgoraInfo agora) {
        this.agora = agora;
    }

    public List<InfluencerInfo> getInfluencers() {
        return influencers;
    }

    public void setInfluencers(List<InfluencerInfo> influencers) {
        this.influencers = influencers;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 26 values whose order is the wire format: four Integer times, fifteen strings, the
     * id, two strings, the arrangement list, the AgoraInfo, the influencer list and finally
     * viewType. The constructor and readFromParcel must read exactly this sequence, so a field
     * change has to be made at the same position in all three methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type and accepts null. A missing lastModified is
        // therefore written as null and read back as null, where writeInt would throw on unboxing.
        dest.writeValue(this.lastModified);
        dest.writeValue(this.liveSaleEndTime);
        dest.writeValue(this.startTime);
        dest.writeValue(this.endTime);
        dest.writeString(this.videoUrl);
        dest.writeString(this.wssTargetName);
        dest.writeString(this.wssVideoUrl);
        dest.writeString(this.wowzVideoUrl);
        dest.writeString(this.wssLicense);
        dest.writeString(this.wssLicenseAndroid);
        dest.writeString(this.wssLicenseAndroidPackageId);
        dest.writeString(this.wssLicenseIos);
        dest.writeString(this.wssLicenseIosBundleId);
        dest.writeString(this.wssCode);
        dest.writeString(this.hostAddress);
        dest.writeString(this.streamName);
        dest.writeString(this.applicationName);
        dest.writeString(this.portNumber);
        dest.writeString(this.name);
        dest.writeValue(this.id);
        dest.writeString(this.version);
        dest.writeString(this.status);
        // writeList writes the size and then each element through writeValue, so each
        // ArrangementInfo must be a value a Parcel can hold, or writing throws.
        dest.writeList(this.arrangementInfo);
        // writeParcelable records the class name before AgoraInfo's own fields, which is how
        // readParcelable later finds AgoraInfo.CREATOR; flags are passed through unchanged.
        dest.writeParcelable(this.agora, flags);
        dest.writeList(this.influencers);
        // Uses writeInt because viewType is a primitive and cannot be null.
        dest.writeInt(this.viewType);
    }

    /**
     * Refills this instance in the same order as the Parcel constructor and overwrites every
     * field. Both lists are replaced by new ones, not appended to.
     */
    public void readFromParcel(Parcel source) {
        this.lastModified = (Integer) source.readValue(Integer.class.getClassLoader());
        this.liveSaleEndTime = (Integer) source.readValue(Integer.class.getClassLoader());
        this.startTime = (Integer) source.readValue(Integer.class.getClassLoader());
        this.endTime = (Integer) source.readValue(Integer.class.getClassLoader());
        this.videoUrl = source.readString();
        this.wssTargetName = source.readString();
        this.wssVideoUrl = source.readString();
        this.wowzVideoUrl = source.readString();
        this.wssLicense = source.readString();
        this.wssLicenseAndroid = source.readString();
        this.wssLicenseAndroidPackageId = source.readString();
        this.wssLicenseIos = source.readString();
        this.wssLicenseIosBundleId = source.readString();
        this.wssCode = source.readString();
        this.hostAddress = source.readString();
        this.streamName = source.readString();
        this.applicationName = source.readString();
        this.portNumber = source.readString();
        this.name = source.readString();
        this.id = (Integer) source.readValue(Integer.class.getClassLoader());
        this.version = source.readString();
        this.status = source.readString();
        // A new list is created first because readList adds into the list it is given; as a result
        // this field is never null after reading.
        this.arrangementInfo = new ArrayList<>();
        source.readList(this.arrangementInfo, ArrangementInfo.class.getClassLoader());
        // The class name written by writeParcelable is resolved with AgoraInfo's class loader, and
        // a null written there is read back as null.
        this.agora = source.readParcelable(AgoraInfo.class.getClassLoader());
        this.influencers = new ArrayList<>();
        source.readList(this.influencers, InfluencerInfo.class.getClassLoader());
        this.viewType = source.readInt();
    }

    /**
     * Called by CREATOR.createFromParcel; it reads the same 26 values in the same order as
     * readFromParcel.
     */
    protected LiveStreamInfo(Parcel in) {
        this.lastModified = (Integer) in.readValue(Integer.class.getClassLoader());
        this.liveSaleEndTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.startTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.endTime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.videoUrl = in.readString();
        this.wssTargetName = in.readString();
        this.wssVideoUrl = in.readString();
        this.wowzVideoUrl = in.readString();
        this.wssLicense = in.readString();
        this.wssLicenseAndroid = in.readString();
        this.wssLicenseAndroidPackageId = in.readString();
        this.wssLicenseIos = in.readString();
        this.wssLicenseIosBundleId = in.readString();
        this.wssCode = in.readString();
        this.hostAddress = in.readString();
        this.streamName = in.readString();
        this.applicationName = in.readString();
        this.portNumber = in.readString();
        this.name = in.readString();
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.version = in.readString();
        this.status = in.readString();
        this.arrangementInfo = new ArrayList<>();
        in.readList(this.arrangementInfo, ArrangementInfo.class.getClassLoader());
        this.agora = in.readParcelable(AgoraInfo.class.getClassLoader());
        this.influencers = new ArrayList<>();
        in.readList(this.influencers, InfluencerInfo.class.getClassLoader());
        this.viewType = in.readInt();
    }

    /**
     * Must stay public, static and named CREATOR, because Android looks it up by that name to
     * rebuild instances and typed arrays.
     */
    public static final Parcelable.Creator<LiveStreamInfo> CREATOR = new Parcelable.Creator<LiveStreamInfo>() {
        @Override
        public LiveStreamInfo createFromParcel(Parcel source) {
            return new LiveStreamInfo(source);
        }

        @Override
        public LiveStreamInfo[] newArray(int size) {
            return new LiveStreamInfo[size];
        }
    };
}
