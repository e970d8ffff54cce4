/*
 * Carries what a live stream needs for its real-time channel: app id and certificate, channel
 * name, a uid, role and token for the publisher and for the subscriber, and one token for an rtm
 * user. Gson fills it from the JSON keys named in the annotations. Parcelable lets Android copy it
 * through a Parcel, and LiveStreamInfo nests it with writeParcelable. Both readers must consume
 * values in exactly the order writeToParcel produces them.
 */
package privaza.android.baselib.model.livestream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Livestream's Agora Info
 */
public class AgoraInfo implements Parcelable {

    /**
     * SerializedName ties each field to its JSON key, so renaming the field does not change the
     * key; Expose marks it for Gson when Gson is set to honour that annotation.
     */
    @SerializedName("app_id")
    @Expose
    private String appId;
    @SerializedName("app_certificate")
    @Expose
    private String appCertificate;
    @SerializedName("channel_name")
    @Expose
    private String channelName;
    @SerializedName("uid_subscriber")
    @Expose
    private String uidSubscriber;
    @SerializedName("uid_publisher")
    @Expose
    private String uidPublisher;
    /**
     * Roles are Integer rather than int so that a missing JSON value stays null instead of
     * becoming 0.
     */
    @SerializedName("role_publisher")
    @Expose
    private Integer rolePublisher;
    @SerializedName("role_subscriber")
    @Expose
    private Integer roleSubscriber;
    @SerializedName("token_publisher")
    @Expose
    private String tokenPublisher;
    @SerializedName("token_subscriber")
    @Expose
    private String tokenSubscriber;
    @SerializedName("token_rtm_user")
    @Expose
    private String tokenRtmUser;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppCertificate() {
        return appCertificate;
    }

    public void setAppCertificate(String appCertificate) {
        this.appCertificate = appCertificate;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getUidSubscriber() {
        return uidSubscriber;
    }

    public void setUidSubscriber(String uidSubscriber) {
        this.uidSubscriber = uidSubscriber;
    }

    public String getUidPublisher() {
        return uidPublisher;
    }

    public void setUidPublisher(String uidPublisher) {
        this.uidPublisher = uidPublisher;
    }

    public Integer getRolePublisher() {
        return rolePublisher;
    }

    public void setRolePublisher(Integer rolePublisher) {
        this.rolePublisher = rolePublisher;
    }

    public Integer getRoleSubscriber() {
        return roleSubscriber;
    }

    public void setRoleSubscriber(Integer roleSubscriber) {
        this.roleSubscriber = roleSubscriber;
    }

    public String getTokenPublisher() {
        return tokenPublisher;
    }

    public void setTokenPublisher(String tokenPublisher) {
        this.tokenPublisher = tokenPublisher;
    }

    public String getTokenSubscriber() {
        return tokenSubscriber;
    }

    public void setTokenSubscriber(String tokenSubscriber) {
        this.tokenSubscriber = tokenSubscriber;
    }

    public String getTokenRtmUser() {
        return tokenRtmUser;
    }

    public void setTokenRtmUser(String tokenRtmUser) {
        this.tokenRtmUser = tokenRtmUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten values in a fixed order: five strings, the two roles, then three strings. The
     * constructor and readFromParcel read them back by position, so any added, removed or
     * reordered field must change in all three places at once, or every later value is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.appCertificate);
        dest.writeString(this.channelName);
        dest.writeString(this.uidSubscriber);
        dest.writeString(this.uidPublisher);
        // Uses writeValue rather than writeInt because writeValue tags the type and accepts null;
        // writeInt on a null Integer would throw NullPointerException when unboxing.
        dest.writeValue(this.rolePublisher);
        dest.writeValue(this.roleSubscriber);
        dest.writeString(this.tokenPublisher);
        dest.writeString(this.tokenSubscriber);
        dest.writeString(this.tokenRtmUser);
    }

    /**
     * Refills an existing instance in the same sequence as the Parcel constructor and overwrites
     * all ten fields.
     */
    public void readFromParcel(Parcel source) {
        this.appId = source.readString();
        this.appCertificate = source.readString();
        this.channelName = source.readString();
        this.uidSubscriber = source.readString();
        this.uidPublisher = source.readString();
        // readValue returns Object, so the cast is needed; a role written as null is read back as
        // null.
        this.rolePublisher = (Integer) source.readValue(Integer.class.getClassLoader());
        this.roleSubscriber = (Integer) source.readValue(Integer.class.getClassLoader());
        this.tokenPublisher = source.readString();
        this.tokenSubscriber = source.readString();
        this.tokenRtmUser = source.readString();
    }

    public AgoraInfo() {
    }

    /**
     * Called by CREATOR.createFromParcel, and it reads in writeToParcel's order.
     */
    protected AgoraInfo(Parcel in) {
        this.appId = in.readString();
        this.appCertificate = in.readString();
        this.channelName = in.readString();
        this.uidSubscriber = in.readString();
        this.uidPublisher = in.readString();
        this.rolePublisher = (Integer) in.readValue(Integer.class.getClassLoader());
        this.roleSubscriber = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tokenPublisher = in.readString();
        this.tokenSubscriber = in.readString();
        this.tokenRtmUser = in.readString();
    }

    /**
     * Android finds this field by name to rebuild instances, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<AgoraInfo> CREATOR = new Parcelable.Creator<AgoraInfo>() {
        @Override
        public AgoraInfo createFromParcel(Parcel source) {
            return new AgoraInfo(source);
        }

        @Override
        public AgoraInfo[] newArray(int size) {
            return new AgoraInfo[size];
        }
    };

}
