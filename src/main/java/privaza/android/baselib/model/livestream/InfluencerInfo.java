/*
 * Gson fills name and designation from the JSON keys given in @SerializedName; @Expose keeps both
 * when Gson handles only exposed fields, and with no setters they are read-only to callers.
 */
package privaza.android.baselib.model.livestream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A host of a live stream.
 */
public class InfluencerInfo implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("designation")
    @Expose
    private String designation;

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }
}
