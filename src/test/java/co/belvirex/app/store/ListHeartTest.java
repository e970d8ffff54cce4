/*
 * Opens the shop's All products list, waits for its products, hearts one card and goes back. It
 * then opens the wishlist from the main menu's drawer and checks that the product is listed with
 * its price. The heart's effect is only seen after returning to the main menu, so the check shows
 * the wishlist is shared between screens.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;

/** The heart on a product list's card adds the product to the wishlist, as on the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ListHeartTest extends BrowseSteps {

    @Test
    public void aHeartOnAListCardAddsTheProductToTheWishlist() throws Exception {
        Activity main = startMainMenu();
        openShop(main);
        tap(main, "All products");
        ProductActivity list = open(Shadows.shadowOf(main).getNextStartedActivity(), ProductActivity.class);
        // Called so the list holds six products before the card is looked up by name.
        products(list, 6);
        AppStart.tap((View) WishlistTest.row(list, "Linen Tea Towel").findViewById(R.id.product_action_item_imgView).getParent());
        idle(1000);
        // Back closes the list and returns to the main menu, where the wishlist is read.
        list.getOnBackPressedDispatcher().onBackPressed();
        idle(300);

        ((DrawerLayout) main.findViewById(R.id.main_menu_7_drawer_layout)).openDrawer(GravityCompat.START, false);
        idle(100);
        AppStart.tap(main, "Wishlist");
        Set<String> texts = AppStart.waitForText(main, "Linen Tea Towel", 10000);
        assertTrue(texts.toString(), texts.contains("Linen Tea Towel") && texts.contains("$12.00"));
    }
}
