/*
 * Starts the app, taps a product on the home screen and waits until its product page shows the
 * description. It then checks the two prices in the page's texts. Finally it taps the first image
 * and checks that the full-screen image screen is started with exactly one image URL.
 */
package co.belvirex.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.belvirex.app.id_voggBfQKf3.activities.ProductDetailsActivity;
import co.belvirex.app.id_voggBfQKf3.activities.ProductFullScreenActivity;

/** The product page, from a product on the home screen: its texts and prices, and its images full screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.PHONE)
public class ProductPageTest extends WithServerStandIn {

    @Test
    public void showsTheProductAndOpensItsImages() throws Exception {
        // The start hands back a list of activities, and the second one is the home screen whose
        // product list is tapped next.
        Activity home = AppStart.run(out, 2, 20000).get(1);
        AppStart.tap(home, "Pour-Over Coffee Set");
        ProductDetailsActivity page = AppStart.openNext(home, ProductDetailsActivity.class, 5000);
        // waitForText returns the set of the page's texts once the description appears, so the
        // price checks below read that same set.
        Set<String> texts = AppStart.waitForText(page, "Glass carafe with a ceramic dripper.", 20000);
        // the price and the compare-at price as the lists format them
        assertTrue(texts.toString(), texts.contains("$42.00") && texts.contains("$50.00"));
        // The images layout holds one child view per image, so child 0 is the first image.
        AppStart.tap(((ViewGroup) page.findViewById(R.id.product_details_images_layout)).getChildAt(0));
        Intent fullScreen = AppStart.openNext(page, ProductFullScreenActivity.class, 5000).getIntent();
        // The full-screen activity is given its images through the "imageUrls" extra, and this
        // product has one image.
        assertEquals(1, fullScreen.getStringArrayListExtra("imageUrls").size());
    }
}
