/*
 * Drives the main menu, the product list and the product page through their lifecycles by hand
 * with activity controllers, so pause, stop, restart and destroy run in the order Android uses
 * when one screen covers another. A product is hearted on its page and the test backs out twice to
 * the main menu. It then opens the drawer and expects the Wishlist row to show a count of 1.
 * heartOnItsPage and wishlistRowInTheDrawer are static so other tests can reuse them.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/** A heart on a product page opened from a list: back on the main menu, the drawer's Wishlist row counts the wishlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ProductPageHeartDrawerTest extends BrowseSteps {

    @Test
    public void theDrawerCountsAProductHeartedOnItsPage() throws Exception {
        List<ActivityController<? extends Activity>> screens = AppStart.runScreens(out, AppStart.launchIntent(), 2, 20000);
        // The last controller started is the main menu, the screen the taps run on.
        ActivityController<? extends Activity> menu = screens.get(screens.size() - 1);
        Activity main = menu.get();
        openShop(main);
        slide(main);
        heartOnItsPage(menu, "Linen Tea Towel");
        assertEquals(Set.of("Wishlist", "1"), wishlistRowInTheDrawer(main));
    }

    /** From the Shop screen (the drawer shut): All products, the product's page, its heart; then back twice, each screen's lifecycle as Android runs it. */
    static void heartOnItsPage(ActivityController<? extends Activity> menu, String title) throws Exception {
        tap(menu.get(), "All products");
        // The covered screen pauses before the next one is built and stops only after that one is
        // set up, matching how one activity covers another.
        menu.pause();
        ActivityController<ProductActivity> list = Robolectric.buildActivity(ProductActivity.class, AppStart.waitForNextActivity(menu.get(), 5000)).setup();
        menu.stop();
        products(list.get(), 6);
        tap(list.get(), title);
        list.pause();
        ActivityController<ProductDetailsActivity> page = Robolectric.buildActivity(ProductDetailsActivity.class, AppStart.waitForNextActivity(list.get(), 5000)).setup();
        list.stop();

        View heart = page.get().findViewById(R.id.product_details_wishlist_imageView);
        SignInSteps.idleUntil(() -> AppStart.visibleTexts(page.get().getWindow().getDecorView()).contains(title) && heart.isShown());
        AppStart.tap(heart);
        // The heart's tag changes to like once the wishlist change takes effect, and the test
        // waits for that before going back.
        SignInSteps.idleUntil(() -> "like".equals(heart.getTag()));
        assertEquals("like", heart.getTag());

        back(page, list);
        back(list, menu);
    }

    /** The back key on the top screen: it finishes, and the screen below comes back. */
    private static void back(ActivityController<? extends Activity> top, ActivityController<? extends Activity> below) throws Exception {
        top.get().onBackPressed();
        assertTrue(top.get().isFinishing());
        top.pause();
        // The screen below restarts and resumes before the top one stops and is destroyed, the
        // order Android uses when returning to a screen.
        below.restart().resume();
        top.stop().destroy();
    }

    /** Opens the drawer with the toolbar's button; returns the shown Wishlist row's texts. */
    static Set<String> wishlistRowInTheDrawer(Activity main) throws Exception {
        AppStart.tap(drawerButton(main));
        slide(main);
        View row = WishlistTest.row(main.findViewById(R.id.menu_layout_7_ListView), "Wishlist");
        // A row can exist in the list yet be hidden or unmeasured, so it must be shown and have a
        // non-zero size before its texts are trusted.
        assertTrue("the drawer's Wishlist row isn't shown", row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        return AppStart.visibleTexts(row);
    }
}
