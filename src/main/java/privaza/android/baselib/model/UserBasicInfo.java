/*
 * Keeps the current user's profile and session values in static fields, so every caller in the
 * process shares a single copy and no instance is ever needed. The comma-separated favorite string
 * is turned into favoriteList only when splitFavoriteNumber is called.
 */
package privaza.android.baselib.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class UserBasicInfo {

    /**
     * Most string fields start as "", so their getters return non-null values until set, while
     * category and favorite start as null.
     */
    private static String fbUserName = "";
    private static String fbUserId = "";
    private static String fbUserEmail = "";

    public static String category;
    public static String favorite;

    /**
     * This static reference keeps the Bitmap reachable for the life of the process until it is
     * replaced or set to null.
     */
    public static Bitmap userProfilePicture;
    private static String userScore = "";
    private static String fbAccessToken="";
    private static String plobalUserId="";
    /**
     * Public and static; it stays null until splitFavoriteNumber runs.
     */
    public static ArrayList<String> favoriteList;
    private static String plobalAccessToken = "";

    public static String getPlobalUserId() {
        return plobalUserId;
    }

    public static void setPlobalUserId(String plobalUserId) {
        UserBasicInfo.plobalUserId = plobalUserId;
    }

    public static String getFavorite() {
        return favorite;
    }

    public static void setFavorite(String favorite) {
        UserBasicInfo.favorite = favorite;
    }

    public static String getFbUserName() {
        return fbUserName;
    }

    public static void setFbUserName(String fbUserName) {
        UserBasicInfo.fbUserName = fbUserName;
    }

    public static String getFbUserId() {
        return fbUserId;
    }

    public static void setFbUserId(String fbUserId) {
        UserBasicInfo.fbUserId = fbUserId;
    }

    public static String getFbUserEmail() {
        return fbUserEmail;
    }

    public static void setFbUserEmail(String fbUserEmail) {
        UserBasicInfo.fbUserEmail = fbUserEmail;
    }

    public static String getFbAccessToken() {
        return fbAccessToken;
    }

    public static void setFbAccessToken(String fbAccessToken) {
        UserBasicInfo.fbAccessToken = fbAccessToken;
    }

    public static String getCategory() {
        return category;
    }

    public static void setCategory(String category) {
        UserBasicInfo.category = category;
    }

    /**
     * Splits favorite on commas into a new favoriteList, replacing any earlier list. favorite must
     * be non-null, since split is called on it directly. Example: "3,8,12" gives ["3","8","12"];
     * "3,8," gives ["3","8"] because String.split drops trailing empty strings; "" gives a list
     * holding one empty string.
     */
    public static void splitFavoriteNumber(){
        String [] favorites = getFavorite().split(",");
        favoriteList= new ArrayList<>();
        for(int i = 0 ; i<favorites.length ; i++){
            favoriteList.add(favorites[i]);
        }
    }

    public static Bitmap getUserProfilePicture() {
        return userProfilePicture;
    }

    public static void setUserProfilePicture(Bitmap userProfilePicture) {
        UserBasicInfo.userProfilePicture = userProfilePicture;
    }

    public static String getUserScore() {
        return userScore;
    }

    public static void setUserScore(String userScore) {
        UserBasicInfo.userScore = userScore;
    }

    public static String getPlobalAccessToken() {
        return plobalAccessToken;
    }

    public static void setPlobalAccessToken(String plobalAccessToken) {
        UserBasicInfo.plobalAccessToken = plobalAccessToken;
    }
}
