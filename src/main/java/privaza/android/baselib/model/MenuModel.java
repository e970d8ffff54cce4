/*
 * Plain holder for a menu item's feature id, active and inactive colors, and badge text and
 * background color. The fields are public and also have getters and setters, so both routes read
 * and write the same storage. The class is not Parcelable.
 */
package privaza.android.baselib.model;

public class MenuModel {

    /**
     * Public, so callers may bypass the setters; neither route checks the color strings.
     */
    public  String featureId;
    public  String activeColor;
    public  String inactiveColor;
    public String  badgeText;
    public String badgeBgColor;

    public String getBadgeBgColor() {
        return badgeBgColor;
    }

    public void setBadgeBgColor(String badgeBgColor) {
        this.badgeBgColor = badgeBgColor;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public String getActiveColor() {
        return activeColor;
    }

    public void setActiveColor(String activeColor) {
        this.activeColor = activeColor;
    }

    public String getInactiveColor() {
        return inactiveColor;
    }

    public void setInactiveColor(String inactiveColor) {
        this.inactiveColor = inactiveColor;
    }
}
