/*
 * Holds the pair of ids that a wishlist registration yields, regid and sessionid. The constructor
 * sets both, and each can be replaced through its setter; unlike the review and subscription
 * models, the class is not Serializable.
 */
package privaza.android.baselib.model.integrations;

/**
 * The shopper's registration with the wishlist service.
 */
public class WishlistModel {

    private String regid;
    private String sessionid;

    public String getRegid() {
        return regid;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public WishlistModel(String regid, String sessionid) {
        this.regid = regid;
        this.sessionid = sessionid;
    }
}
