/*
 * Extends MainMenuTypeSeven with static state shared across the process: a reference to the last
 * created instance, alive and on-screen flags, and two one-shot notes for feature screens.
 * onCreate records the start feature id from the launch intent's feature_json extra.
 * showFeatureFragment records the chosen entry's feature id before it hands the fragment to the
 * parent menu.
 */
package co.belvirex.app.store;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * The default main menu: the drawer menu of MainMenuTypeSeven, which also tells the feature screens
 * which menu entry opened them (hasMenuPosition / selectedFeatureId) and which start feature is
 * still pending (hasPendingFeature / pendingFeature). The screens clear these flags once they have
 * acted on them.
 */
public class MainMenuTypeThree extends MainMenuTypeSeven {

    public static boolean isMainMenuAlive;
    public static boolean isOnMainScreen;
    public static boolean hasMenuPosition;
    public static String selectedFeatureId = "";
    public static boolean hasPendingFeature;
    public static String pendingFeature = "";
    private static MainMenuTypeThree instance;

    public static MainMenuTypeThree getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isMainMenuAlive = true;
        try {
            if (getIntent().hasExtra("feature_json")) {
                // Only the feature_id field of the JSON is kept. The flag is set after the parse,
                // so unparsable JSON or a missing feature_id leaves both pending fields as they
                // were.
                pendingFeature = new JSONObject(getIntent().getStringExtra("feature_json")).getString("feature_id");
                hasPendingFeature = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void showFeatureFragment(Fragment fragment, JSONObject feature) {
        try {
            // The id is recorded before delegating, so the fragment can read which entry opened
            // it. A feature with no feature_id keeps the old id and flag, but the fragment is
            // still shown.
            selectedFeatureId = feature.getString("feature_id");
            hasMenuPosition = true;
        } catch (Exception e) {
        }
        super.showFeatureFragment(fragment, feature);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isMainMenuAlive = false;
    }
}
