/*
 * Holds the app's API credentials and a few shared flags as static fields. The credentials are
 * read once from JVM system properties when the class loads.
 */
package privaza.android.baselib.analytics;

/**
 * The app's credentials for the app maker's API, sent as the App-Id and Api-Key headers. They are
 * settings of the build: the JVM system properties {@code plobal.app.id} and {@code plobal.api.key}
 * give them (empty when unset).
 */
public class ClientCredentials {

    public static String appId = System.getProperty("plobal.app.id", "");
    public static String apiKey = System.getProperty("plobal.api.key", "");

    /** The same two credentials under the names other callers use. */
    public static final String CLIENT_ID = appId;
    /**
     * These finals copy appId and apiKey when the class loads. Assigning appId or apiKey later
     * leaves them unchanged.
     */
    public static final String CLIENT_KEY = apiKey, key = apiKey;

    /** Checkout layout id from the store settings. */
    public static String accessToken = "";

    public static boolean debugMode;
}
