/*
 * Sets the home layout_id to 3 and injects three-digit hex colours into the tab configuration,
 * both by text replacement on the store configuration, then starts the app. It checks that
 * HomeTabsFragment is hosted and that its Featured tab still lists a product, so colour values the
 * parser rejects must not stop the home from rendering.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.belvirex.app.id_voggBfQKf3.cart.HomeTabsFragment;

/**
 * A store whose home feature has layout 3 (HomeTabsFragment), its tab bar coloured in short hex ("#fff"), which
 * Android's colour parser refuses: the home still shows its Featured tab with the server stand-in's products.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends WithServerStandIn {

    @Test
    public void tabsWithShortHexColoursStillShowTheFeaturedTab() throws Exception {
        // Arguments are search and replacement pairs; the second pair inserts the four colour keys
        // just before arrangement, so the rest of that configuration object is left as it was.
        restartWith("\"feature_name\": \"Home\", \"layout_id\": \"1\"", "\"feature_name\": \"Home\", \"layout_id\": \"3\"",
                "\"elements_json\": {\"configuration\": {\"arrangement\"",
                "\"elements_json\": {\"configuration\": {\"bg_color\": \"#fff\", \"text_color\": \"#333\", \"selected_text_color\": \"#000\", \"selected_underline_color\": \"#000\", \"arrangement\"");

        List<Activity> screens = AppStart.run(out, 2, 20000);
        MainMenuTypeSeven main = (MainMenuTypeSeven) screens.get(screens.size() - 1);
        // The product name showing up means the tab's content loaded despite the colours.
        Set<String> texts = AppStart.waitForText(main, "Ceramic Mug", 20000);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeTabsFragment));
        assertTrue(String.valueOf(texts), texts.contains("Featured"));
        assertTrue(String.valueOf(texts), texts.contains("Ceramic Mug"));
    }
}
