/*
 * Checks categories layout 4 from start to finish. serveShop installs a configuration whose first
 * entry is a group holding a category tile and a product tile. The test then starts the main menu,
 * opens the Shop and taps the group's second tile in layoutSubCategory. It builds a
 * ProductDetailsActivity from the intent the main screen started, and that screen must show the
 * product's price and title.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/** Categories layout 4 (a column of groups beside the chosen group's tiles): each of a group's tiles opens what it links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CategoriesLayoutFourTest extends BrowseSteps {

    @Test
    public void groupsSecondTileOpensItsProduct() throws Exception {
        // The first argument selects the layout. Inside group 901 the product tile comes second,
        // and the Textiles entry sits outside the group.
        serveShop("4", "{\"configuration\": {\"arrangement\": ["
                        + "{\"type\": \"category\", \"show\": true, \"link_type\": \"group\", \"id\": \"901\", \"title\": \"Pantry\", \"items\": ["
                        + "{\"type\": \"category\", \"show\": true, \"link_type\": \"category\", \"id\": \"305\", \"title\": \"Gift guide\", \"thumbnail_url\": \"\"},"
                        + "{\"type\": \"category\", \"show\": true, \"link_type\": \"product\", \"id\": \"1104\", \"title\": \"Fig Jam\", \"thumbnail_url\": \"\"}]},"
                        + "{\"type\": \"category\", \"show\": true, \"link_type\": \"category\", \"id\": \"303\", \"title\": \"Textiles\", \"thumbnail_url\": \"\"}]}}");
        Activity main = startMainMenu();
        openShop(main);
        // Child 1 of layoutSubCategory is the group's second item, the tile whose link_type is
        // product with id 1104.
        AppStart.tap(((ViewGroup) main.findViewById(R.id.layoutSubCategory)).getChildAt(1));
        Intent figJam = Shadows.shadowOf(main).getNextStartedActivity();
        // Waits up to 10 s for the price, then requires the title among the same shown texts, so
        // both must be on one screen.
        assertTrue(AppStart.waitForText(open(figJam, ProductDetailsActivity.class), "$8.50", 10000).contains("Fig Jam"));
    }
}
