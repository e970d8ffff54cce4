/*
 * Fills the cart from two product pages, then opens it from the toolbar's cart icon and checks the
 * lines and totals in the right-hand drawer.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/** The toolbar's cart icon opens the cart in the right-hand drawer with the lines and totals the drawer's Cart shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ToolbarCartTest extends FromMainMenu {

    @Test
    public void theToolbarsCartShowsTheTwoLinesAndTheirTotals() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        // Each pass opens the product page from the main menu and waits for it to load and for the
        // add to finish. It then finishes the page, so the next tap lands on the main menu again.
        for (String title : new String[]{"Pour-Over Coffee Set", "Wool Throw Blanket"}) {
            AppStart.tap(main, title);
            ProductDetailsActivity page = AppStart.openNext(main, ProductDetailsActivity.class, 5000);
            idle(3000);
            AppStart.tap(page, "Add to cart");
            idle(2000);
            page.finish();
        }
        AppStart.tap(main.findViewById(R.id.main_menu_7_cart_relativeLayout));
        // The drawer reaches its open state only when frames are drawn, so slide runs before the
        // cart's views are read.
        slide(main);
        View cart = main.findViewById(R.id.main_menu_7_right_frame_container);
        AppStart.waitForText(main, "Total: $131.00", 15000);
        Set<String> texts = AppStart.visibleTexts(cart);
        // the lines and totals of the drawer's Cart (CartTest): compare-at subtotal 50 + 110, the discount, 42 + 89
        assertTrue(texts.toString(), texts.containsAll(Set.of("Pour-Over Coffee Set", "Wool Throw Blanket", "$42.00", "$89.00", "Edit")));
        // The rest follows from those prices: two lines, 160 before the discount, 160 − 131 = 29
        // off, and 131 to pay.
        assertTrue(texts.toString(), texts.containsAll(Set.of("2 items", "$160.00", "$29.00", "Total: $131.00")));
    }
}
