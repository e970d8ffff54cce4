package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import androidx.appcompat.widget.Toolbar;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;
import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** The product list's toolbar search item opens the search screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ToolbarSearchTest extends BrowseSteps {

    @Test
    public void productListSearchItemOpensTheSearchScreen() throws Exception {
        ProductActivity list = openAllProducts();
        Menu menu = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        menu.performIdentifierAction(R.id.action_search, 0);
        MainActivityContainer search = open(Shadows.shadowOf(list).getNextStartedActivity(), MainActivityContainer.class);
        assertTrue(AppStart.waitForText(search, "Select from category", 5000).contains("Select from category"));
    }
}
