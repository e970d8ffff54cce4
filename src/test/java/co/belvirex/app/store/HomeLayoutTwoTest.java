/*
 * Switches the home feature's layout_id from 1 to 2 by text replacement on the store
 * configuration, runs the app from launch, and checks that the main menu hosts HomeFragment2 with
 * the Featured heading and two product names. The fragment check and the text checks together tie
 * the content to the layout-2 fragment.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.belvirex.app.id_voggBfQKf3.cart.HomeFragment2;

/**
 * A store whose home feature has layout 2 (HomeFragment2): served from a copy of store.json, the main menu's
 * home shows its Featured collection section with the server stand-in's products.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLayoutTwoTest extends WithServerStandIn {

    @Test
    public void layoutTwoShowsTheFeaturedCollectionsProducts() throws Exception {
        restartWith("\"feature_name\": \"Home\", \"layout_id\": \"1\"", "\"feature_name\": \"Home\", \"layout_id\": \"2\"");

        // run starts the app and returns the screens it opened within 20 s; the last one is cast
        // to MainMenuTypeSeven, so any other final screen fails with a ClassCastException.
        List<Activity> screens = AppStart.run(out, 2, 20000);
        MainMenuTypeSeven main = (MainMenuTypeSeven) screens.get(screens.size() - 1);
        // Waiting for a product name makes sure the collection has loaded before the fragments and
        // texts are checked.
        Set<String> texts = AppStart.waitForText(main, "Ceramic Mug", 20000);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment2));
        assertTrue(String.valueOf(texts), texts.contains("Featured"));
        assertTrue(String.valueOf(texts), texts.contains("Ceramic Mug"));
        assertTrue(String.valueOf(texts), texts.contains("Pour-Over Coffee Set"));
    }
}
