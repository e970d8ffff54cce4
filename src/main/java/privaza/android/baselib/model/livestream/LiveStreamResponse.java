/*
 * Wraps the server's livestreaming JSON array as a list of LiveStreamInfo, read through
 * getLiveStreamList.
 */
package privaza.android.baselib.model.livestream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Live Stream response
 */
public class LiveStreamResponse {

    /**
     * Stays null when the key is absent.
     */
    @SerializedName("livestreaming")
    @Expose
    private List<LiveStreamInfo> livestreaming = null;

    public List<LiveStreamInfo> getLiveStreamList() {
        return livestreaming;
    }

    public void setLiveStreamList(List<LiveStreamInfo> livestreaming) {
        this.livestreaming = livestreaming;
    }

}
