/*
 * Checks categories layout 2, a grid of tiles. After the Shop opens, no retry button is shown in
 * the grid's container and the grid sits at the top of it. Tapping Textiles starts a
 * ProductActivity that lists that collection's products.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** Categories layout 2 (a grid of tiles): the tiles start at the top of the page, with no empty error text or retry button above them, and a tile opens its collection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CategoriesLayoutTwoTest extends BrowseSteps {

    @Test
    public void tilesStartAtTheTopAndOpenTheirCollection() throws Exception {
        serveShop("2", "{\"configuration\": {\"layout\": \"grid\", \"arrangement\": ["
                        + "{\"type\": \"category\", \"show\": true, \"link_type\": \"category\", \"id\": \"302\", \"title\": \"Kitchenware\", \"thumbnail_url\": \"\"},"
                        + "{\"type\": \"category\", \"show\": true, \"link_type\": \"category\", \"id\": \"303\", \"title\": \"Textiles\", \"thumbnail_url\": \"\"}]}}");
        Activity main = startMainMenu();
        openShop(main);
        View tiles = main.findViewById(R.id.recyclerview_itemCategories);
        // Searches the grid's parent, so a retry button placed beside or above the grid is found.
        // isShown is false when the button or any ancestor is not visible.
        assertFalse(((View) tiles.getParent()).findViewById(R.id.error_screen_retry_btn).isShown());
        // getTop is measured from the parent, so 0 means nothing in that container is laid out
        // above the grid.
        assertEquals(0, tiles.getTop());
        tap(main, "Textiles");
        // Waits up to 10 s for one product of collection 303, then requires the other in the same
        // texts.
        assertTrue(AppStart.waitForText(open(Shadows.shadowOf(main).getNextStartedActivity(), ProductActivity.class), "Wool Throw Blanket", 10000).contains("Linen Tea Towel"));
    }
}
