package co.belvirex.app.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import androidx.appcompat.widget.Toolbar;
import co.belvirex.app.id_voggBfQKf3.activities.MainActivityContainer;

/** The base activity's toolbar menu: the home search bar opens the search screen with its cart action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class OptionsMenuTest extends FromMainMenu {

    @Test
    public void homeSearchBarOpensTheSearchScreenWithTheCartAction() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        main.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout).performClick();
        MainActivityContainer search = (MainActivityContainer) follow(main);
        AppStart.waitForText(search, "Select from category", 5000);
        Menu menu = ((Toolbar) search.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_cart).isVisible());
        assertFalse(menu.findItem(R.id.action_search).isVisible());
    }
}
