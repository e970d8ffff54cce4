/*
 * Adds the Large cutting board to the cart twice: once from its page opened out of the All
 * products list, and once from a drawer search for "board". It then checks that the cart holds a
 * single Large line with both units at its price. addLarge does the page's part (Add to cart, the
 * size in the chooser, and the confirming toast), and openDrawer opens the left drawer without
 * animation.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/** The Large Oak Cutting Board chosen on its page, opened from a product list and from a search, goes into the cart at its price. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class VariantFromListAndSearchTest extends BrowseSteps {

    @Test
    public void theLargeBoardFromAListAndFromASearch() throws Exception {
        Activity main = startMainMenu();
        openShop(main);
        tap(main, "All products");
        // The list is built from the intent the main menu started, since Robolectric records the
        // start without creating the screen.
        ProductActivity list = open(Shadows.shadowOf(main).getNextStartedActivity(), ProductActivity.class);
        products(list, 6);
        tap(list, "Oak Cutting Board");
        addLarge(AppStart.openNext(list, ProductDetailsActivity.class, 5000));

        openDrawer(main);
        tap(main, "Search");
        ((EditText) main.findViewById(R.id.search_product_search_edittext)).setText("board");
        AppStart.waitForText(main, "Oak Cutting Board", 10000);
        tap(main, "Oak Cutting Board");
        addLarge(AppStart.openNext(main, ProductDetailsActivity.class, 5000));

        openDrawer(main);
        // The tap is limited to the drawer's list, so only its Cart row matches the text.
        tap(main.findViewById(R.id.menu_layout_7_ListView), "Cart");
        View cart = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("cart").getView();
        AppStart.waitForText(main, "Checkout", 15000);
        Set<String> texts = AppStart.visibleTexts(cart);
        // Both adds merge into one line: Qty 2 × $38.00 = $76.00.
        assertTrue(texts.toString(), texts.containsAll(Set.of("Oak Cutting Board", "Large", "Qty: 2", "$38.00", "Total: $76.00")));
    }

    /** On the board's page: Add to cart, then Large and Add to cart in the variant chooser. */
    private static void addLarge(ProductDetailsActivity page) throws Exception {
        AppStart.waitForText(page, "Solid white oak, oiled by hand.", 20000);
        AppStart.tap(page, "Add to cart");
        idle(500);
        // The page's first fragment is taken to be the chooser dialog.
        View chooser = ((DialogFragment) page.getSupportFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
        tap(chooser, "Large");
        // Clearing the toasts first makes the count below start at zero, so the wait ends on this
        // add's toast and not on an earlier one.
        ShadowToast.reset();
        AppStart.tap(chooser, "Add to cart");
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) idle(50);
        assertEquals("Added to your bag", ShadowToast.getTextOfLatestToast());
        page.finish();
    }

    private static void openDrawer(Activity main) throws InterruptedException {
        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        idle(300);
    }
}
