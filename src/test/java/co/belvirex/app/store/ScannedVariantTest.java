/*
 * Types a candle variant's barcode on the barcode screen and waits for the candle's product page
 * at $24.00. It taps Add to cart, confirms in the variant chooser and expects the "Added to your
 * bag" toast. It then opens the cart and checks that the line is the Large variant at $24.00 with
 * the same total.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.vision.barcode.BarcodeCaptureActivity;

/** The Large candle's barcode typed on the barcode screen opens the candle at Large's price; Add to cart adds Large. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ScannedVariantTest extends FromMainMenu {

    @Test
    public void theScannedLargeCandleIsAdded() throws Exception {
        MainMenuTypeSeven main = startMainMenu();
        // The digits are typed into the scanner's search rather than read from a camera.
        BarcodeCaptureActivity scanner = searchOnTheScanner(main, "0850001011");
        ProductDetailsActivity page = AppStart.openNext(scanner, ProductDetailsActivity.class, 10000);
        Set<String> texts = AppStart.waitForText(page, "Pure beeswax with a cotton wick.", 10000);
        assertTrue(texts.toString(), texts.contains("Beeswax Candle") && texts.contains("$24.00"));

        // the variant chooser opens at Large
        AppStart.tap(page, "Add to cart");
        // Gives the chooser dialog half a second to appear before it is looked up.
        idle(500);
        // The chooser is taken as the page's first fragment, so it must be the only or earliest
        // one.
        View chooser = ((DialogFragment) page.getSupportFragmentManager().getFragments().get(0)).getDialog().getWindow().getDecorView();
        ShadowToast.reset();
        AppStart.tap(chooser, "Add to cart");
        // Polls at most 100 times, 50 ms each, which is about 5 s, for the confirmation toast.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) idle(50);
        assertEquals("Added to your bag", ShadowToast.getTextOfLatestToast());
        // Finishing the page brings the main menu back, so its drawer can open the cart.
        page.finish();

        openDrawerItem(main, "Cart");
        AppStart.waitForText(main, "Checkout", 15000);
        texts = AppStart.visibleTexts(main.getSupportFragmentManager().findFragmentByTag("cart").getView());
        // "Large" in the cart's texts shows that the scanned variant, not just the product, was
        // added; one item at $24.00 gives the same total.
        assertTrue(texts.toString(), texts.containsAll(Set.of("Beeswax Candle", "Large", "$24.00", "Total: $24.00")));
    }
}
