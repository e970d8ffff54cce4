/*
 * Starts the main menu, types a search term on the barcode scanner that the search bar opens, and
 * follows it to the search screen. There the toolbar must show the cart action and hide the search
 * action.
 */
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
import co.belvirex.app.id_voggBfQKf3.vision.barcode.BarcodeCaptureActivity;

/** The base activity's toolbar menu: the home search bar leads to the search screen with its cart action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class OptionsMenuTest extends FromMainMenu {

    @Test
    public void homeSearchBarOpensTheSearchScreenWithTheCartAction() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        // the store's barcode scanner is on: the search bar opens the scanner, whose typed text opens the search screen
        BarcodeCaptureActivity scanner = searchOnTheScanner(main, "mug");
        MainActivityContainer search = AppStart.openNext(scanner, MainActivityContainer.class, 5000);
        AppStart.waitForText(search, "Select from category", 5000);
        // The items are read from the toolbar's own menu, so the asserts check what that toolbar
        // shows on the search screen: cart visible, search hidden.
        Menu menu = ((Toolbar) search.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_cart).isVisible());
        assertFalse(menu.findItem(R.id.action_search).isVisible());
    }
}
