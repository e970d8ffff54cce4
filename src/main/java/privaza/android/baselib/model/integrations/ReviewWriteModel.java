/*
 * Collects one review before it is sent: the shop's identifiers, the reviewed product's title,
 * description, page and image URLs, the reviewer's email and display name, and the review's title,
 * text and score, each set through its own setter. Being Serializable, an instance can be passed
 * whole where Java serialization is used, such as Intent extras.
 */
package privaza.android.baselib.model.integrations;

import java.io.Serializable;

/**
 * A product review the shopper writes.
 */
public class ReviewWriteModel implements Serializable {

    /**
     * Only ever set here: setAppkey has no matching getter in this class.
     */
    private String appkey;
    private String domain;
    private String sku;
    /**
     * The product fields describe what is reviewed, so the review can be tied to its product.
     */
    private String product_title;
    private String product_description;
    private String product_url;
    private String product_image_url;
    private String email;
    private String display_name;
    private String review_content;
    private String review_title;
    /**
     * Boxed, so a review whose score was never set holds null rather than 0.
     */
    private Integer review_score;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getProduct_title() {
        return product_title;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public String getProduct_description() {
        return product_description;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }

    public String getProduct_url() {
        return product_url;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public String getProduct_image_url() {
        return product_image_url;
    }

    public void setProduct_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getReview_content() {
        return review_content;
    }

    public void setReview_content(String review_content) {
        this.review_content = review_content;
    }

    public String getReview_title() {
        return review_title;
    }

    public void setReview_title(String review_title) {
        this.review_title = review_title;
    }

    public Integer getReview_score() {
        return review_score;
    }

    /**
     * Accepts any Integer, null included; no range is enforced here.
     */
    public void setReview_score(Integer review_score) {
        this.review_score = review_score;
    }
}
