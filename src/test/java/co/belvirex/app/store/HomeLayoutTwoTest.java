package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.cart.HomeFragment2;

/**
 * The home feature in layout 2 (HomeFragment2), opened in its container as a linked home feature is,
 * shows a collection section from the server stand-in's products. The stand-in's home feature is
 * layout 1, so the test sets layout 2 and an arrangement in the feature JSON the app stores.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLayoutTwoTest extends WithServerStandIn {

    @Test
    public void layoutTwoShowsTheFeaturedCollectionsProducts() throws Exception {
        List<Activity> screens = AppStart.run(out, 2, 20000);
        assertTrue(screens.get(screens.size() - 1) instanceof MainMenuTypeSeven);

        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        String key = app.getString(R.string.review_client_details);
        JSONObject reply = new JSONObject(prefs.getString(key, ""));
        JSONArray features = reply.getJSONObject("app").getJSONArray("features");
        JSONObject home = null;
        for (int i = 0; i < features.length(); i++) {
            if (features.getJSONObject(i).getString("app_feature_id").equals("home")) home = features.getJSONObject(i);
        }
        JSONObject section = new JSONObject().put("type", "productcollection").put("id", "301").put("name", "Featured")
                .put("layout_id", "horizontal_scroll").put("limit", 4);
        home.put("layout_id", app.getString(R.string.layout_id_home_2));
        home.put("elements_json", new JSONObject().put("configuration", new JSONObject().put("arrangement", new JSONArray().put(section))));
        prefs.edit().putString(key, reply.toString()).commit();

        JSONObject featureDetails = new JSONObject(home.toString()).put("container_id", "8");
        Intent intent = new Intent(app, MainActivityContainer.class).putExtra("feature_details", featureDetails.toString());
        MainActivityContainer container = Robolectric.buildActivity(MainActivityContainer.class, intent).setup().get();

        Set<String> texts = AppStart.waitForText(container, "Ceramic Mug", 20000);
        assertTrue(container.getSupportFragmentManager().findFragmentByTag("8") instanceof HomeFragment2);
        assertTrue(String.valueOf(texts), texts.contains("Featured"));
        assertTrue(String.valueOf(texts), texts.contains("Ceramic Mug"));
        assertTrue(String.valueOf(texts), texts.contains("Pour-Over Coffee Set"));
    }
}
