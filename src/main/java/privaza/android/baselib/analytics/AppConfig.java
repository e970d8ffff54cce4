package privaza.android.baselib.analytics;

import android.graphics.Typeface;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.CustomerImageModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.MenuModel;
import privaza.android.baselib.model.ProductListingConfigModel;

/**
 * Process-wide state of the running app: the store's client details from the init reply, the
 * listing display settings, the open feature fragments and the integration switches. Everything is
 * static and lives as long as the process.
 */
public class AppConfig {

    public static ClientBasicInfo clientInfo = new ClientBasicInfo();
    public static ProductListingConfigModel productListingConfig;
    public static JSONObject appSettings;
    public static Typeface customTypeface;

    public static Stack<Fragment> fragmentStack = new Stack<>();
    public static SparseArray<Fragment> fragmentCache = new SparseArray<>();
    public static ArrayList<MenuModel> menus = new ArrayList<>();
    public static ArrayList<IntegrationsModel> integrations = new ArrayList<>();
    public static ArrayList<CustomerImageModel> customerImages = new ArrayList<>();
    public static ArrayList<String> recentSearches = new ArrayList<>();
    public static HashMap<String, String> queryParams = new HashMap<>();

    /** Paging of the customer image gallery: the page to load next and the last page. */
    public static int startPage = 1;
    public static int offset = 0;
    public static int cartCount = 0;

    /** Holds the discount code applied to the current cart. */
    public static String appVersion = "";
    public static String apiVersionLabel = "";
    public static final String dialListKey = "dial_list";
    public static String discountCode = "";
    public static String lastScreen = "";
    public static String searchQuery = "";
    public static String campaignId = "";
    public static String currency = "";
    public static String language = "";

    /** Preference key of the last-modified time of the live stream list. */
    public static final String livestreaming_last_modified = "livestreaming_last_modified";

    public static boolean isConfigured;
    public static boolean isConfiguredFlag;
    public static boolean isGuestUser;
    public static boolean isLoggedIn;
    public static boolean isMaintenance;
    public static boolean isUpdating;
    public static boolean isSearching;

    public static PersonalizerSettings personalizerSettings = new PersonalizerSettings();

    /** Swym wishlist API switches, set from the wishlist integration. */
    public static class ApiSettings {
        public static boolean apiToken;
        public static boolean useSandbox;
        public static boolean wishlistRequiresLogin;
        public static boolean serverWishlistEnabled;
        public static String apiPrefix = "";
    }

    /** Preference keys of base URLs that integrations bring. */
    public static class BaseUrls {
        public static final String baseUrl = ReviewSettings.BASE_URL_KEY;
    }

    public static class ReviewSettings {
        public static final String BASE_URL_KEY = "reviews_base_url";
    }

    public static class KlaviyoSettings {
        public static boolean enabled;
        public static boolean initialized;
        public static String endpoint = "";
        public static String apiKey = "";
    }

    /** The sign-in kinds the store's login settings show (login_register integrations' social_login arrangement). */
    public static class LoginOptions {
        public static boolean facebook;
        public static boolean google;
        public static boolean otpLogin;

        public static void read(JSONObject integrations) {
            JSONObject socialLogin = integrations == null ? null : integrations.optJSONObject("social_login");
            JSONArray arrangement = socialLogin == null ? null : socialLogin.optJSONArray("arrangement");
            facebook = google = otpLogin = false;
            for (int i = 0; arrangement != null && i < arrangement.length(); i++) {
                JSONObject item = arrangement.optJSONObject(i);
                String type = item == null ? "" : item.optString("type");
                boolean show = item != null && item.optBoolean("show");
                if (type.equals("facebook")) facebook = show;
                else if (type.equals("google")) google = show;
                else if (type.equals("otp_login")) otpLogin = show;
            }
        }
    }

    public static class NostoSettings {
        public static String TOKEN_PARAM = "";
    }

    /** LimeSpot personalizer: endpoint, the context id it issued and the tracking switch. */
    public static class PersonalizerSettings {
        public static String clientId = "";
        public static boolean personalizerEnabled;
        public static boolean trackingEnabled;
        public static boolean personalizerReady;
        public static String personalizerEndpoint = "";
        public static String sessionId = "";
        public static String userKey = "";
    }

    /** Remote display configuration (price templates, additional labels) once loaded. */
    public static class RemoteConfig {
        public static JSONObject configJson;
        public static boolean loaded;
    }

    /** Set when a language or currency change needs the screens rebuilt. */
    public static class RestartState {
        public static boolean restartPending;
        public static final String restartKey = "restart_pending";
    }

    public static class Wishlist {
        public static boolean syncEnabled;
    }

    public static class WishlistSettings {
        public static boolean isAccountWishlist;
    }
}
