/*
 * Opens the home screen as the second activity that AppStart.run reaches, then adds two products
 * from their detail pages, checking the confirmation toast each time. The first page's Add to cart
 * adds directly; the second opens a variant chooser dialog whose own Add to cart button does the
 * adding. The toast count is reset before each add, so waitForToast waits for the new toast. Both
 * cart badges must then read 2.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;

/** Two products added to the cart from their pages: one through the cart request, one through the variant chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class AddToCartTest extends WithServerStandIn {

    @Test
    public void twoProductsAddedFromTheirPages() throws Exception {
        // run follows at most two screens; index 1 is the screen reached after the launcher.
        Activity home = AppStart.run(out, 2, 20000).get(1);

        // a product with one variant is added by request 9 with TAG "add"
        AppStart.tap(home, "Pour-Over Coffee Set");
        ProductDetailsActivity page = AppStart.openNext(home, ProductDetailsActivity.class, 5000);
        AppStart.waitForText(page, "Glass carafe with a ceramic dripper.", 20000);
        // Resetting here makes the count zero, so the wait below stops only for the toast this tap
        // causes.
        ShadowToast.reset();
        AppStart.tap(page, "Add to cart");
        waitForToast();
        assertEquals("Added to your bag", ShadowToast.getTextOfLatestToast());

        // a product with options is added through the variant chooser
        AppStart.tap(home, "Ceramic Mug");
        page = AppStart.openNext(home, ProductDetailsActivity.class, 5000);
        AppStart.waitForText(page, "Wheel-thrown stoneware mug, 12 oz.", 20000);
        AppStart.tap(page, "Add to cart");
        // The chooser is the page's first fragment, shown as a dialog.
        DialogFragment chooser = (DialogFragment) page.getSupportFragmentManager().getFragments().get(0);
        // Reset after the chooser opens, so the wait ends only on the second add's toast.
        ShadowToast.reset();
        AppStart.tap(chooser.getDialog().getWindow().getDecorView(), "Add to cart");
        waitForToast();
        assertEquals("Added to your bag", ShadowToast.getTextOfLatestToast());

        // the cart badges: the page's toolbar and the main menu
        assertEquals("2", ((TextView) page.findViewById(R.id.cart_custom_menu_textView)).getText().toString());
        assertEquals("2", ((TextView) home.findViewById(R.id.main_menu_7_cart_count_textView)).getText().toString());
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms per round, so it waits
     * about 5 s of real time at most. It returns without failing if no toast came; the assert that
     * follows then fails.
     */
    private static void waitForToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
