/*
 * Follows the drawer's Shop through a menu item with children. Tapping Kitchen starts a
 * SubCategoryActivity. Its first row must be tall enough to tap, and its All kitchen child must
 * start a ProductActivity for collection 302 listing three products.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.SubCategoryActivity;

/** The drawer's Shop lists the store's menu; a menu item with children opens them, a child its collection's products; its rows are of a height a finger can tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class CategoriesTest extends BrowseSteps {

    @Test
    public void shopListsTheMenuAndKitchensChildOpensItsCollection() throws Exception {
        Activity main = startMainMenu();
        openShop(main);
        tap(main, "Kitchen");
        Activity kitchen = open(Shadows.shadowOf(main).getNextStartedActivity(), SubCategoryActivity.class);
        assertTrue(AppStart.waitForText(kitchen, "All kitchen", 10000).contains("Oak Cutting Board"));
        View row = ((ViewGroup) kitchen.findViewById(R.id.explist_itemCategories)).getChildAt(0);
        // Converts 48 dp to pixels with the screen density. At density 2.0 the row must be at
        // least 96 px, and the failure message gives the actual height.
        assertTrue(row.getHeight() + " px", row.getHeight() >= 48 * row.getResources().getDisplayMetrics().density);
        tap(kitchen, "All kitchen");
        Intent list = Shadows.shadowOf(kitchen).getNextStartedActivity();
        // The child row passes its collection under the extra key ID, which the product list
        // reads.
        assertEquals("302", list.getStringExtra("ID"));
        // The list built from that intent must hold exactly three products.
        assertEquals(3, products(open(list, ProductActivity.class), 3).size());
    }
}
