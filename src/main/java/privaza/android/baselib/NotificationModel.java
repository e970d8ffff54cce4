/*
 * A mutable bean for one inbox notification: each private field has a getter and a setter that
 * read and write it directly, with no checks or conversions. The setters accept null and any
 * value, so callers must check what they read.
 */
package privaza.android.baselib;

/**
 * A notification of the app's inbox, and where tapping it leads.
 */
public class NotificationModel {

    private String id;
    private String type;
    private String title;
    private String message;
    private String image_url;
    /**
     * timestamp is a primitive, so it reads 0 until set, while the string fields read null until
     * set.
     */
    private long timestamp;
    /**
     * redirection_id and redirection_value are stored as given; nothing here ties their values to
     * type.
     */
    private String redirection_id;
    private String redirection_value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRedirection_id() {
        return redirection_id;
    }

    public void setRedirection_id(String redirection_id) {
        this.redirection_id = redirection_id;
    }

    public String getRedirection_value() {
        return redirection_value;
    }

    public void setRedirection_value(String redirection_value) {
        this.redirection_value = redirection_value;
    }
}
