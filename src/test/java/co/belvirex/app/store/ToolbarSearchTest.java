/*
 * Opens the full product list and taps the search action in its toolbar, expecting the search
 * screen that offers categories.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** The product list's toolbar search item opens the search screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ToolbarSearchTest extends BrowseSteps {

    @Test
    public void productListSearchItemOpensTheSearchScreen() throws Exception {
        ProductActivity list = openAllProducts();
        // the search icon the toolbar shows
        AppStart.tap(list.findViewById(R.id.toolbar).findViewById(R.id.action_search));
        // Robolectric only records the intent the list started. The search screen is created from
        // that intent so that its texts can be awaited.
        MainActivityContainer search = open(Shadows.shadowOf(list).getNextStartedActivity(), MainActivityContainer.class);
        assertTrue(AppStart.waitForText(search, "Select from category", 5000).contains("Select from category"));
    }
}
