/*
 * Holds a cart's local-delivery choice as plain mutable state: a list of time strings, a url, and
 * the selected date, display date and time, with no checks linking them. Serializable lets the
 * whole object be written with Java serialization.
 */
package privaza.android.baselib.model.integrations;

import java.io.Serializable;
import java.util.ArrayList;

public class CartLocalDeliveryModel implements Serializable {

    /**
     * Kept fixed so that objects serialized earlier still deserialize after fields change;
     * changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID  = -1488186317184287748L;

    /**
     * An ArrayList of Strings is itself serializable, so the object stays serializable; it stays
     * null until set.
     */
    private ArrayList<String> timeListArrayList;
    private String url;
    private String selected_display_date;
    private String selected_date;
    private String selected_time;

    public String getSelected_display_date() {
        return selected_display_date;
    }

    public void setSelected_display_date(String selected_display_date) {
        this.selected_display_date = selected_display_date;
    }

    public ArrayList<String> getTimeListArrayList() {
        return timeListArrayList;
    }

    public void setTimeListArrayList(ArrayList<String> timeListArrayList) {
        this.timeListArrayList = timeListArrayList;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSelected_date() {
        return selected_date;
    }

    public void setSelected_date(String selected_date) {
        this.selected_date = selected_date;
    }

    public String getSelected_time() {
        return selected_time;
    }

    public void setSelected_time(String selected_time) {
        this.selected_time = selected_time;
    }
}
