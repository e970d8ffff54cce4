/*
 * Opens the drawer's Search on the home screen and types three words in turn, waiting each time
 * for a matching product. For the discounted carafe it checks the compare-at price, the discount
 * label and that the row's heart is laid out. After "board" the mug must be gone. Tapping the
 * board opens its product page with its description.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/** The drawer's Search: typing "mug", "carafe" (discounted: compare-at price, discount, heart), then "board", shows those products; a tap opens the product page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class SearchTest extends WithServerStandIn {

    @Test
    public void typedWordsShowTheirProducts() throws Exception {
        Activity home = AppStart.run(out, 2, 20000).get(1);
        ((DrawerLayout) home.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        AppStart.tap(home, "Search");
        EditText field = home.findViewById(R.id.search_product_search_edittext);
        // A width and height above zero show the field was actually laid out, not just attached.
        assertTrue(field.isShown() && field.getWidth() > 0 && field.getHeight() > 0);

        field.setText("mug");
        Set<String> texts = AppStart.waitForText(home, "Ceramic Mug", 10000);
        assertTrue(texts.toString(), texts.contains("Ceramic Mug") && texts.contains("$14.00"));
        field.setText("carafe");
        texts = AppStart.waitForText(home, "Pour-Over Coffee Set", 10000);
        // The discount label follows from the two prices: (50.00 − 42.00) / 50.00 = 16%.
        assertTrue(texts.toString(), texts.containsAll(Set.of("$42.00", "$50.00", "16% off")));
        // The heart is the parent of the action image in the product's result row, which
        // WishlistTest.row finds by title.
        View heart = (View) WishlistTest.row(home, "Pour-Over Coffee Set").findViewById(R.id.product_action_item_imgView).getParent();
        assertTrue(heart.isShown() && heart.getHeight() > 0);
        field.setText("board");
        texts = AppStart.waitForText(home, "Oak Cutting Board", 10000);
        assertTrue(texts.toString(), texts.contains("Oak Cutting Board"));
        // The mug's absence shows each new word replaces the results instead of adding to them.
        assertFalse(texts.toString(), texts.contains("Ceramic Mug"));

        AppStart.tap(home, "Oak Cutting Board");
        // The result row opens the same product page as the home screen does.
        texts = AppStart.waitForText(AppStart.openNext(home, ProductDetailsActivity.class, 5000), "Solid white oak, oiled by hand.", 10000);
        assertTrue(texts.toString(), texts.contains("Solid white oak, oiled by hand."));
    }
}
