/*
 * Holds one gallery image record: its URL, status, the owner's email and id, timestamps, a user
 * name and two like counts. It implements Serializable, but customer_details is transient, so a
 * serialized copy comes back with that field null. Several fields have setters only, so nothing in
 * this class reads them back.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * An image a customer posted to the store's gallery.
 */
public class CustomerImageModel implements Serializable {

    /**
     * ints default to 0 when never set.
     */
    private int id;
    private String app_key;
    private String image_url;
    private String status;
    private String customer_email;
    /**
     * customer_id, deleted_at and customer_details have setters but no getters here.
     */
    private int customer_id;
    private String created_at;
    private String updated_at;
    private String deleted_at;
    private String userName;
    /**
     * Both like counts start at 0 and change only through their setters; nothing here keeps them
     * consistent with each other.
     */
    private int image_likes_count;
    private int my_image_likes_count;
    /**
     * Java serialization skips transient fields, so a deserialized copy has this null; org.json's
     * JSONObject does not implement Serializable.
     */
    private transient JSONObject customer_details;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public void setCustomer_email(String customer_email) {
        this.customer_email = customer_email;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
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

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getImage_likes_count() {
        return image_likes_count;
    }

    public void setImage_likes_count(int image_likes_count) {
        this.image_likes_count = image_likes_count;
    }

    public int getMy_image_likes_count() {
        return my_image_likes_count;
    }

    public void setMy_image_likes_count(int my_image_likes_count) {
        this.my_image_likes_count = my_image_likes_count;
    }

    public void setCustomer_details(JSONObject customer_details) {
        this.customer_details = customer_details;
    }
}
